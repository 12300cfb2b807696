/*
 * Classifies a database object into a display subgroup by testing its SQL statements against
 * regular expressions, with the branch chosen by its ObjectGroup. Each constant holds a display
 * type name in displayTypeName, obtained from Utils.messageFormat with a fixed key.
 * getObjectSubgroup is the entry point. It uses StatementType patterns together with the three
 * patterns declared at the end.
 */
package sybase.dbcloud.dbdiff;

import java.util.List;
import java.util.regex.Pattern;

import static sybase.dbcloud.dbdiff.StatementType.Constants.*;

/**
 * Display subgroups of an {@link ObjectGroup}, derived from the statements of an object.
 */
public enum ObjectSubgroup
{
	TABLE_BASE(Utils.messageFormat("TABLE_TYPE_TABLE")),
	TABLE_GBLTEMP(Utils.messageFormat("TABLE_TYPE_GBLTEMP")),
	TABLE_PROXY(Utils.messageFormat("TABLE_TYPE_PROXY")),
	VIEW_VIEW(Utils.messageFormat("VIEW_TYPE_VIEW")),
	VIEW_MATVIEW(Utils.messageFormat("VIEW_TYPE_MATVIEW")),
	INDEX_PKEY(Utils.messageFormat("INDEX_TYPE_PKEY")),
	INDEX_FKEY(Utils.messageFormat("INDEX_TYPE_FKEY")),
	INDEX_UNIQUE(Utils.messageFormat("INDEX_TYPE_UNIQUE")),
	INDEX_INDEX(Utils.messageFormat("INDEX_TYPE_INDEX")),
	PROCEDURE_PROC(Utils.messageFormat("PROC_TYPE_PROC")),
	PROCEDURE_FUNC(Utils.messageFormat("PROC_TYPE_FUNC")),
	PROCEDURE_REMPROC(Utils.messageFormat("PROC_TYPE_REMPROC")),
	USER_USER(Utils.messageFormat("USER_TYPE_USER")),
	USER_GROUP(Utils.messageFormat("USER_TYPE_GROUP")),
	USER_PUBLISHER(Utils.messageFormat("USER_TYPE_PUBLISHER")),
	USER_REMOTE(Utils.messageFormat("USER_TYPE_REMOTE")),
	USER_CONSOLIDATED(Utils.messageFormat("USER_TYPE_CONSOLIDATED")),
	LOGIN_MAPPING_INTEGRATED(Utils.messageFormat("LOGINMAP_TYPE_INTEGRATED")),
	LOGIN_MAPPING_KERBEROS(Utils.messageFormat("LOGINMAP_TYPE_KERBEROS")),
	;

	/**
	 * Returns the subgroup for an object of the given group. TABLE, VIEW, INDEX, PROCEDURE and
	 * LOGIN_MAPPING test only the first statement, so the list must be non-empty for them. USER
	 * scans every statement, and any other group yields null. Within a branch the checks run in
	 * order, the first match wins, and the plain subtype is the fallback.
	 */
	@SuppressWarnings("deprecation")
	static ObjectSubgroup getObjectSubgroup(ObjectGroup group, List<String> statements) {
		switch (group) {
			case TABLE:
				{
				String statement = statements.get(0);
				// Proxy tables are tested before global temporary tables; a first statement
				// matching neither is a base table.
				if (StatementType.CREATE_EXISTING_TABLE.pattern.matcher(statement).find()) {
					return TABLE_PROXY;
				}
				else if (StatementType.CREATE_GLOBAL_TEMPORARY_TABLE.pattern.matcher(statement).find()) {
					return TABLE_GBLTEMP;
				}
				return TABLE_BASE;
				}
			case VIEW:
				if (StatementType.CREATE_MATERIALIZED_VIEW.pattern.matcher(statements.get(0)).find()) {
					return VIEW_MATVIEW;
				}
				return VIEW_VIEW;
			case INDEX:
				{
				String statement = statements.get(0);
				// Primary key is tested first, then foreign key, then both UNIQUE forms; any other
				// first statement is an ordinary index.
				if (PAT_PKEY.matcher(statement).find()) {
					return INDEX_PKEY;
				}
				else if (StatementType.ALTER_TABLE_ADD_FOREIGN_KEY.pattern.matcher(statement).find()) {
					return INDEX_FKEY;
				}
				else if (StatementType.ALTER_TABLE_ADD_UNIQUE.pattern.matcher(statement).find()
						|| StatementType.ALTER_TABLE_ADD_CONSTRAINT_UNIQUE.pattern.matcher(statement).find()) {
					return INDEX_UNIQUE;
				}
				return INDEX_INDEX;
				}
			case PROCEDURE:
				{
				String statement = statements.get(0);
				// A function match wins over the remote procedure pattern, which looks for a
				// trailing AT clause.
				if (StatementType.CREATE_FUNCTION.pattern.matcher(statement).find()) {
					return PROCEDURE_FUNC;
				}
				else if (PAT_REMPROC.matcher(statement).find()) {
					return PROCEDURE_REMPROC;
				}
				return PROCEDURE_PROC;
				}
			case USER:
				// The first statement matching any of the four grants decides. Within one
				// statement, consolidate beats remote, remote beats publish, and publish beats
				// group. An empty list or no match gives USER_USER.
				for (String statement: statements) {
					if (StatementType.GRANT_CONSOLIDATE.pattern.matcher(statement).find()) {
						return USER_CONSOLIDATED;
					}
					else if (StatementType.GRANT_REMOTE.pattern.matcher(statement).find()) {
						return USER_REMOTE;
					}
					else if (StatementType.GRANT_PUBLISH.pattern.matcher(statement).find()) {
						return USER_PUBLISHER;
					}
					else if (PAT_GROUP.matcher(statement).find()) {
						return USER_GROUP;
					}
				}
				return USER_USER;
			case LOGIN_MAPPING:
				// Only the Kerberos pattern is tested; any other first statement is an integrated
				// mapping.
				if (StatementType.GRANT_KERBEROS_LOGIN.pattern.matcher(statements.get(0)).find()) {
					return LOGIN_MAPPING_KERBEROS;
				}
				return LOGIN_MAPPING_INTEGRATED;
			default:
				return null;
		}
	}

	final String displayTypeName;

	ObjectSubgroup(String displayTypeName) {
		this.displayTypeName = displayTypeName;
	}

	/**
	 * Anchored at the start of the statement and case-insensitive. It accepts an optional
	 * CONSTRAINT name and an optional CLUSTERED before the parenthesized column list.
	 */
	static final Pattern PAT_PKEY = Pattern.compile(
			"\\AALTER TABLE " + CAP2_OWNER_DOT_NAME + " ADD (?:CONSTRAINT " + CAP_DQI + " )?PRIMARY KEY (CLUSTERED )?\\(" + CAP_DQCNWO1C + "\\)",
			Pattern.CASE_INSENSITIVE
			);
	/**
	 * Matches a {@code GRANT CONNECT} statement whose granted permissions include {@code GROUP}.
	 */
	static final Pattern PAT_GROUP = Pattern.compile(
			"\\AGRANT CONNECT(?:," + CAP_AUTH1C + ")?,GROUP",
			Pattern.CASE_INSENSITIVE
			);
	/**
	 * Matches a trailing {@code AT '<location>'} clause of a remote procedure, allowing whitespace
	 * and comments between {@code AT} and the quoted location.
	 */
	static final Pattern PAT_REMPROC = Pattern.compile(
			"AT" + REG_WC1 + REG_SQS + "\\z",
			Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
}
