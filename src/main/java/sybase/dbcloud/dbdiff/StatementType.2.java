package sybase.dbcloud.dbdiff;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The STATEMENT TYPE of the SAStatement.
 */
enum StatementType {
	;

	private static final Map<ObjectType, StatementType> PRIMARY_STMT_TYPE_MAP;
	static {
		PRIMARY_STMT_TYPE_MAP = new EnumMap<>(ObjectType.class);
		for ( StatementType stmtType : StatementType.values() ) {
			if ( stmtType.otype != null && stmtType.isPrimary ) {
				StatementType st = PRIMARY_STMT_TYPE_MAP.put(stmtType.otype, stmtType);
				// A second primary statement type for the same ObjectType would silently replace
				// the first in the map.
				assert st == null;
			}
		}
		// Every ObjectType must have exactly one primary statement type; EnumMap key order follows
		// declaration order, so this compares the complete key set with ObjectType.values().
		assert( Arrays.equals(PRIMARY_STMT_TYPE_MAP.keySet().toArray(new ObjectType[PRIMARY_STMT_TYPE_MAP.size()]),
				ObjectType.values() ) );
	}

	static StatementType getPrimaryStatementType(final ObjectType ot) {
		return PRIMARY_STMT_TYPE_MAP.get(ot);
	}

	static class Constants {
		// whitespace and comments
		static final String REG_WC = "(?:\\s+|//[^\\n]*\\n|--[^\\n]*\\n|/\\*(?:[^*]|\\*[^/])*\\*/)"; //whitespace component
		static final String REG_WC0 = "(?:(?:\\s+|//[^\\n]*\\n|--[^\\n]*\\n|/\\*(?:[^*]|\\*[^/])*\\*/)*)"; //zero or more whitespace components
		static final String REG_WC1 = "(?:(?:\\s+|//[^\\n]*\\n|--[^\\n]*\\n|/\\*(?:[^*]|\\*[^/])*\\*/)+)"; //at least one whitespace component
		// basic tokens
		static final String REG_UI = "(?:[^ \t\r\n\"./()]+)"; //unquoted identifier
		/**
		 * Doubled quotes inside a quoted identifier are not supported; the first inner quote ends
		 * the name.
		 */
		static final String REG_DQI = "(?:\"(?:[^\"])+\")"; //double quoted identifier
		static final String REG_DQI1C = REG_DQI+"(?:,"+REG_DQI+")*"; //one or more double quoted identifiers, comma separated
		/**
		 * Two single quotes inside a string stand for one quote and do not end the string.
		 */
		static final String REG_SQS = "(?:'(?:''|[^'])*')"; //SQL single quoted string
		static final String REG_NUM = "(?:[0-9]+)"; //number
		static final String REG_SK = "(?:[A-Z]+)"; //capitalized keyword
		static final String REG_SK0S = "(?: "+REG_SK+")*"; //sequence of capitalized keywords, white space separated
		static final String REG_SK1S = REG_SK+REG_SK0S; //one or more sequence of capitalized keywords, white space separated
		static final String REG_SK1C = REG_SK+"(?:,"+REG_SK+")*"; //one or more keywords, comma separated
		static final String REG_AUTH = "(?:GROUP|DBA|RESOURCE|REMOTE DBA|BACKUP|VALIDATE|PROFILE|READFILE|READCLIENTFILE|WRITECLIENTFILE)";
		static final String REG_AUTH1C = REG_AUTH+"(?:,"+REG_AUTH+")*";
		static final String REG_DQCNWO = REG_DQI+"(?: (?:ASC|DESC))?"; //double quoted column name with order
		static final String REG_DQCNWO1C = REG_DQCNWO+"(?:,"+REG_DQCNWO+")*";
		static final String REG_TP = "(?:SELECT|INSERT|DELETE|UPDATE|ALTER|REFERENCES)"; //table permission
		static final String REG_CP = "(?:SELECT|UPDATE|REFERENCE)";
		static final String REG_TP1C = REG_TP+"(?:,"+REG_TP+")*";

		static final String REG_MLOPT = REG_SK+"="+REG_SQS; //mirror log option
		static final String REG_MLOPT1C = REG_MLOPT+"(?:,"+REG_MLOPT+")*";

		// groups
		static final String CAP_UI = "("+REG_UI+")"; //unquoted identifier
		static final String CAP_DQI = "("+REG_DQI+")"; //double quoted identifier
		static final String CAP_DQI1C = "("+REG_DQI1C+")"; //double quoted identifier, one or more comma separated
		static final String CAP_SQS = "("+REG_SQS+")"; //SQL single quoted string
		static final String CAP_NUM = "("+REG_NUM+")";
		static final String CAP_SK = "("+REG_SK+")"; //capitalized keyword
		static final String CAP_SK1S = "("+REG_SK1S+")";
		static final String CAP_SK1C = "("+REG_SK1C+")";
		static final String CAP_AUTH1C = "("+REG_AUTH1C+")";
		static final String CAP_DQCNWO1C = "("+REG_DQCNWO1C+")";

		static final String CAP_CP = "("+REG_CP+")"; //column permission

		static final String CAP_MLOPT1C = "("+REG_MLOPT1C+")";

		static final String CAP2_OWNER_DOT_NAME = CAP_DQI+"\\."+CAP_DQI; //owner.name
		static final String CAP3_OWNER_DOT_NAME_DOT_NAME = CAP_DQI+"\\."+CAP_DQI+"\\."+CAP_DQI; //owner.name.name
		/**
		 * Comments may sit between owner, dot and name; an unquoted owner needs at least one
		 * preceding whitespace component so it cannot run into the previous keyword.
		 */
		static final String CAP4_OWNER_DOT_NAME_WITH_COMMENTS = "(?:"+REG_WC0+
				CAP_DQI+"|"+REG_WC1+CAP_UI+")"+REG_WC0+"\\."+REG_WC0+"(?:"+
						CAP_DQI+"|"+CAP_UI+")"; //owner [comments] . name
		/**
		 * Alternatives are tried in order; the reluctant keyword sequence lets a following "("
		 * variant or later pattern text claim the tokens.
		 */
		static final String CAP_DATATYPE = "("+
				REG_SK+"(?: "+REG_SK+")*?|"+
				REG_SK+"\\("+REG_NUM+"(?: CHAR)?\\)|"+
				REG_SK+"\\("+REG_NUM+","+REG_NUM+"\\)|"+
				"ST_[A-Z]+(?:\\(SRID="+REG_NUM+"\\))?|"+ // spatial extensions
				REG_DQI+")"; //may have spaces inside (BIGINT UNSIGNED...), "(?: (?:[A-Z]+))*?" is reluctant matching

		static final Pattern PAT_DQI = Pattern.compile(REG_DQI, Pattern.CASE_INSENSITIVE);

	}

	/**
	 * Collects every double-quoted name in order, ignoring separators and ASC/DESC; input with no
	 * quoted names gives an empty list.
	 */
	static List<ObjectName> parseColumnNames(String doubleQuotedColumnNames) {
		List<ObjectName> lst = new ArrayList<>();
		Matcher m = Constants.PAT_DQI.matcher(doubleQuotedColumnNames);
		while ( m.find() ) {
			lst.add(ObjectName.getInstance(m.group()));
		}
		return lst;
	}

	/**
	 * A null list gives null, and an empty list gives an empty string; e.g. ["a","b"] with ", "
	 * gives "a, b".
	 */
	static String buildColumnNames(List<ObjectName> columnNames, String separator) {
		if ( columnNames == null ) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for ( ObjectName on : columnNames ) {
			if ( sb.length() > 0 ) {
				sb.append(separator);
			}
			sb.append(on);
		}
		return sb.toString();
	}

	final ObjectType otype;
	final boolean isPrimary;
	final Pattern pattern;
	final CreateAction createAction;
	final AlterAction alterAction;
	final DropAction dropAction;
	private StatementType(ObjectType otype, boolean isPrimary, String regexp,
			CreateAction createAction, AlterAction alterAction, DropAction dropAction) {
		this.otype = otype;
		this.isPrimary = isPrimary;
		// DOTALL lets "." cross the line breaks of multi-line statements; a null regexp leaves the
		// type without a pattern.
		this.pattern = regexp != null ? Pattern.compile(regexp, Pattern.DOTALL | Pattern.CASE_INSENSITIVE) : null;
		this.createAction = createAction;
		this.alterAction = alterAction;
		this.dropAction = dropAction;
	}

	void addStatement(Dbdiff dbdiff, SASchema schema, Matcher matcher, String sql) {
		addStatementFromName(schema, matcher, sql);
	}

	void doCreate(Dbdiff dbdiff, SASchema schema, SASchema common, SAStatement stmt) throws IOException {
		createAction.doCreate(dbdiff, schema, common, stmt);
	}

	void doAlter(Dbdiff dbdiff,
			SASchema oldSchema, SAStatement oldStmt,
			SASchema newSchema, SAStatement newStmt) throws IOException {
		alterAction.doAlter(dbdiff, oldSchema, oldStmt, newSchema, newStmt);
	}

	void doDrop(Dbdiff dbdiff, SASchema schema, SAStatement stmt, boolean force) throws IOException {
		dropAction.doDrop(dbdiff, schema, stmt, force);
	}

	boolean mustBeReexecuted(Dbdiff dbdiff,
			SASchema oldSchema, SAStatement oldStmt,
			SASchema newSchema, SAStatement newStmt) {
		// Only called for statements that match in both schemas; the question is whether an
		// unchanged dependent statement must be re-run because its primary changes.
		assert oldStmt.equals(newStmt);
		if ( oldStmt.stype.isPrimary ) {
			return false;
		}

		SAStatement oPrimary = oldSchema.getPrimaryStatement(oldStmt);
		SAStatement nPrimary = newSchema.getPrimaryStatement(newStmt);
		// Both schemas must agree on whether a primary exists, and below, on whether it is
		// identical.
		assert (oPrimary == null) == (nPrimary == null);

		if ( oPrimary == null ) {
			return false;
		}

		assert oPrimary.isIdentical() == nPrimary.isIdentical();

		// Re-execute only when the primary statement differs and is altered by dropping and re-creating it.
		return !oPrimary.isIdentical() && oPrimary.stype.alterAction == AlterAction.DROP_AND_RECREATE;
	}

	void clearFlags(SAStatement stmt) {
		stmt.setToBeReexecuted(false);
		stmt.setToBeDropped(false);
		stmt.setToBeAlteredByDropAndRecreate(false);
		stmt.setHasBeenDropped(false);
	}

	ObjectName getCandidateObjectName(ObjectGroup group, Set<ObjectGroup.Flags> flags, SAStatement stmt) {
		// The default candidate name ignores group flags, so it must only be used when no flags
		// apply.
		assert flags.isEmpty();
		return stmt.oname; //default implementation
	}

	void addStatementFromName(SASchema schema, Matcher m, String sql) {
		assert( m.groupCount() == 1 );
		String s = m.group(1);
		assert( s != null );
		ObjectName oname = ObjectName.getInstance(s);
		// A primary statement has no primary name of its own; a non-primary statement uses its own
		// name as the primary's name.
		schema.addStatement(this, otype, oname, isPrimary ? null : oname, sql, null);
	}

	void addStatementFromOwnerName(SASchema schema, Matcher m, String sql) {
		assert( m.groupCount() == 2 );
		String owner = m.group(1);
		assert( owner != null );
		String name = m.group(2);
		assert( name != null );
		OwnedObjectName oname = OwnedObjectName.getInstance(owner, name);
		schema.addStatement(this, otype, oname, isPrimary ? null : oname, sql, null);
	}

	void addStatementFromDefinition(SASchema schema, Matcher m, String sql) {
		assert( m.groupCount() == 4 );
		String owner1 = m.group(1);
		String owner2 = m.group(2);
		// The pattern offers two alternatives for each part, quoted or unquoted, and exactly one
		// must match; an unquoted match is quoted so both forms yield the same ObjectName.
		assert( (owner1 == null) != (owner2 == null) );
		owner1 = owner1 != null ? owner1 : Utils.addDoubleQuotes(owner2);
		String name1 = m.group(3);
		String name2 = m.group(4);
		assert( (name1 == null) != (name2 == null) );
		name1 = name1 != null ? name1 : Utils.addDoubleQuotes(name2);
		OwnedObjectName oname = OwnedObjectName.getInstance(owner1, name1);
		schema.addStatement(this, otype, oname, null, sql, null);
	}

	void addStatementFromCommentOrSource(SASchema schema, Matcher m, String sql) {
		assert( m.groupCount() == 2 );
		String sqlKeywords = m.group(1);
		assert( sqlKeywords != null );
		String objectNameContext = m.group(2);
		assert( objectNameContext != null );

		// Comments on an unknown login are not recorded at all.
		if ( sqlKeywords.equals("UNKNOWN LOGIN") ) {
			return;
		}

		ObjectType ot = null;
		ObjectName primaryONameG = null;
		// One keyword string can stand for several object types; the first type whose primary
		// statement exists in the schema wins, so the order of decodeCommentSQLKeywords decides
		// ambiguous cases.
		for ( ObjectType ots : ObjectType.decodeCommentSQLKeywords(sqlKeywords) ) {
			StatementType parentStmtType = StatementType.getPrimaryStatementType(ots);
			primaryONameG = ots.getPrimaryObjectNameFromCommentObjectName(objectNameContext);
			if ( schema.getStatement(parentStmtType, primaryONameG) != null ) {
				ot = ots;
				break;
			}
		}

		// A Java class comment may refer to a class installed through a jar rather than a
		// statement of its own; it is then attached to the set-byte-code SQL of that jar, keyed by
		// the same text.
		if ( ot == null && sqlKeywords.equals("JAVA CLASS") ) {
			//search for owner.JavaClass in the "setByteCodeSQLs"
			boolean found = false;
			for ( SAStatement ps : schema.getStatements(StatementType.INSTALL_JAVA_UPDATE_JAR) ) {
				SAInstallJarFileStatement s = (SAInstallJarFileStatement)ps;
				for ( String sql2 : s.setByteCodeSQLsMap.keySet() ) {
					if ( ObjectName.getInstance(sql2).equals(primaryONameG) ) {
						s.setCommentSQLsMap.put(sql2, Utils.stripTrailingWhitespace(sql));
						found = true;
						break;
					}
				}
			}
			// Every Java class comment is expected to match some installed jar class.
			assert found;
			return;
		}

		assert ot != null;
		assert primaryONameG != null;

		// The comment's name is prefixed with its object's keywords so comments on same-named
		// objects of different types stay distinct.
		ObjectName oname = ObjectName.getInstance(ot.sqlKeywordsForComment + ' ' + primaryONameG);

		schema.addStatement(this, ot, oname, primaryONameG, sql, objectNameContext);
	}

	/**
	 * Tables and views share one namespace, so any existing object of these types with the same
	 * name is dropped before creating; hasBeenDropped keeps each one from being dropped twice.
	 */
	private static void prepareToCreateTableOrView(Dbdiff dbdiff, SASchema schema, SAStatement stmt) throws IOException {
		SAStatement parentStmt;
		for ( StatementType ptype : EnumSet.of(CREATE_TABLE, CREATE_GLOBAL_TEMPORARY_TABLE, CREATE_EXISTING_TABLE, CREATE_VIEW, CREATE_MATERIALIZED_VIEW) ) {
			if ( ((parentStmt = schema.getStatement(ptype, stmt.oname)) != null) && !parentStmt.hasBeenDropped() ) {
				ptype.doDrop(dbdiff, schema, parentStmt, true);
				parentStmt.setHasBeenDropped(true);
			}
		}
	}

	/**
	 * Procedures and functions share one namespace, and existing ones with the same name are
	 * dropped in the same way.
	 */
	private static void prepareToCreateProcedureOrFunction(Dbdiff dbdiff, SASchema schema, SAStatement stmt) throws IOException {
		SAStatement parentStmt;
		for ( StatementType ptype : EnumSet.of(CREATE_PROCEDURE, CREATE_FUNCTION) ) {
			if ( ((parentStmt = schema.getStatement(ptype, stmt.oname)) != null) && !parentStmt.hasBeenDropped() ) {
				ptype.doDrop(dbdiff, schema, parentStmt, true);
				parentStmt.setHasBeenDropped(true);
			}
		}
	}

	enum CreateAction {
		CREATE {
			@Override
			void doCreate(Dbdiff dbdiff, SASchema schema, SASchema common, SAStatement stmt) throws IOException {
				dbdiff.writeStatement(stmt.sql);
			}
		},
		CUSTOM {
			@Override
			void doCreate(Dbdiff dbdiff, SASchema schema, SASchema common, SAStatement stmt) throws IOException {
				// CUSTOM is only a marker; constants using it must override doCreate, and reaching
				// this means one did not.
				AssertionError ae = new AssertionError("doCreate( Dbdiff, SASchema, SASchema, SAStatement ) not overridden");
				throw ae;
			}
		},
		;

		abstract void doCreate(Dbdiff dbdiff, SASchema schema, SASchema common, SAStatement stmt) throws IOException;
	}

	enum AlterAction {
		NOT_APPLICABLE {
			@Override
			void doAlter(Dbdiff dbdiff,
					SASchema oldSchema, SAStatement oldStmt,
					SASchema newSchema, SAStatement newStmt) throws IOException {
				// Differences in letter case only are tolerated; any other difference is a hard
				// failure because this type has no way to alter.
				if ( oldStmt.sql.toLowerCase().equals(newStmt.sql.toLowerCase()) ) {
					return;
				}
				AssertionError ae = new AssertionError("doAlter( Dbdiff, SASchema, SAStatement, SASchema, SAStatement ) not applicable");
				throw ae;
			}
		},
		ALTER {
			@Override
			void doAlter(Dbdiff dbdiff,
					SASchema oldSchema, SAStatement oldStmt,
					SASchema newSchema, SAStatement newStmt) throws IOException {
				// Rewrites the leading six characters, which assumes the statement text begins
				// with "CREATE" (six letters); e.g. "CREATE VIEW v" becomes "ALTER VIEW v".
				dbdiff.writeStatement("ALTER"+newStmt.sql.substring(6));
			}
		},
		REPLACE {
			@Override
			void doAlter(Dbdiff dbdiff,
					SASchema oldSchema, SAStatement oldStmt,
					SASchema newSchema, SAStatement newStmt) throws IOException {
				// Same six-character prefix rule as ALTER: "CREATE PROCEDURE p" becomes "CREATE OR
				// REPLACE PROCEDURE p".
				dbdiff.writeStatement("CREATE OR REPLACE"+newStmt.sql.substring(6));
			}
		},
		REEXECUTE {
			@Override
			void doAlter(Dbdiff dbdiff,
					SASchema oldSchema, SAStatement oldStmt,
					SASchema newSchema, SAStatement newStmt) throws IOException {
				dbdiff.writeStatement(newStmt.sql);
			}
		},
		DROP_AND_RECREATE {
			@Override
			void doAlter(Dbdiff dbdiff,
					SASchema oldSchema, SAStatement oldStmt,
					SASchema newSchema, SAStatement newStmt) throws IOException {
				// The old object may already have been dropped as the parent of another statement
				// being recreated; dropping it twice would emit a second DROP for an object that
				// no longer exists.
				if ( !oldStmt.hasBeenDropped() ) {
					// A non-empty setuser means the drop must run as the object's owner, so the
					// drop is wrapped in that SETUSER and a bare "SETUSER" that switches back.
					boolean setuser = !oldStmt.setuser.isEmpty();
					if ( setuser ) {
						dbdiff.writeStatement(oldStmt.setuser);
					}
					oldStmt.stype.doDrop(dbdiff, oldSchema, oldStmt, true);
					if ( setuser ) {
						dbdiff.writeStatement("SETUSER");
					}
					oldStmt.setHasBeenDropped(true);
				}
				// Recreation always follows, whether or not the drop happened in this call.
				REEXECUTE.doAlter(dbdiff, oldSchema, oldStmt, newSchema, newStmt);
			}
		},
		CUSTOM {
			@Override
			void doAlter(Dbdiff dbdiff,
					SASchema oldSchema, SAStatement oldStmt,
					SASchema newSchema, SAStatement newStmt) throws IOException {
				AssertionError ae = new AssertionError("doAlter( Dbdiff, SASchema, SAStatement, SASchema, SAStatement ) not overridden");
				throw ae;
			}
		},
		;
		abstract void doAlter(Dbdiff dbdiff,
				SASchema oldSchema, SAStatement oldStmt,
				SASchema newSchema, SAStatement newStmt) throws IOException;
	}

	enum DropAction {
		NOP {
			@Override
			void doDrop(Dbdiff dbdiff, SASchema schema, SAStatement stmt, boolean force) throws IOException {
			}
		},
		DROP {
			@Override
			void doDrop(Dbdiff dbdiff, SASchema schema, SAStatement stmt, boolean force) throws IOException {
				dbdiff.writeStatement("DROP "+stmt.otype.sqlKeywords+' '+stmt.oname);
			}
		},
		CUSTOM {
			@Override
			void doDrop(Dbdiff dbdiff, SASchema schema, SAStatement stmt, boolean force) throws IOException {
				AssertionError ae = new AssertionError("doDrop( Dbdiff, SASchema, SAStatement, boolean ) not overridden");
				throw ae;
			}
		},
		;
		abstract void doDrop(Dbdiff dbdiff, SASchema schema, SAStatement stmt, boolean force) throws IOException;
	}
}
