/*
 * Gives each group of differences its object types and an ordered list of statement types, each
 * paired with a set of flags, all built once when the enum is initialised. The constructor looks
 * up the display name through Utils.messageFormat, copies the given entries in order, then appends
 * a bare COMMENT entry and a bare SOURCE entry when at least one of the group's object types
 * supports them. Lists and sets are wrapped unmodifiable, so these tables don't change after class
 * initialisation.
 */
package sybase.dbcloud.dbdiff;

import static sybase.dbcloud.dbdiff.StatementType.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The groups of an object map, in the order that differences are listed. Each group holds the
 * object types it is about and the statement types whose statements make its objects' definitions,
 * each with the flags that say how. COMMENT and SOURCE statements come last in every group that
 * has types supporting them; they belong to the objects of the group's own types, so a statement
 * type listed for objects of another group's type asks for its comment (and source) with flags.
 */
public enum ObjectGroup
{
	/**
	 * ALTER_TABLE_ADD_FOREIGN_KEY is listed twice, once with FOREIGN_TABLE and once with
	 * PRIMARY_TABLE, so one foreign key statement counts in the definitions of both the table that
	 * has it and the table it references; only the FOREIGN_TABLE entry also asks for the comment.
	 */
	TABLE("TABLE_TYPE_TABLE", EnumSet.of(ObjectType.TABLE, ObjectType.GBLTEMP_TABLE, ObjectType.PROXY_TABLE),
			withFlags(CREATE_TABLE), withFlags(CREATE_GLOBAL_TEMPORARY_TABLE), withFlags(CREATE_EXISTING_TABLE),
			withFlags(COMMENT_ON_COLUMN), withFlags(COMMENT_ON_PRIMARY_KEY), withFlags(ALTER_INDEX_PRIMARY_KEY_RENAME),
			withFlags(ALTER_TABLE_ADD_UNIQUE, Flags.COMMENT), withFlags(ALTER_TABLE_ADD_CONSTRAINT_UNIQUE, Flags.COMMENT), withFlags(ALTER_INDEX_RENAME),
			withFlags(ALTER_TABLE_ADD_FOREIGN_KEY, Flags.FOREIGN_TABLE, Flags.COMMENT), withFlags(ALTER_TABLE_RENAME_CONSTRAINT),
			withFlags(ALTER_TABLE_ADD_FOREIGN_KEY, Flags.PRIMARY_TABLE),
			withFlags(CREATE_INDEX, Flags.COMMENT), withFlags(CREATE_TEXT_INDEX, Flags.COMMENT), withFlags(CREATE_TRIGGER, Flags.COMMENT, Flags.SOURCE),
			withFlags(GRANT_PERMS)),
	/**
	 * CREATE_INDEX, CREATE_TEXT_INDEX and CREATE_TRIGGER carry the same flags here as under TABLE,
	 * so indexes and triggers on a view count in its definition as they do for a table.
	 */
	VIEW("VIEW_TYPE_VIEW", EnumSet.of(ObjectType.VIEW, ObjectType.MATERIALIZED_VIEW),
			withFlags(CREATE_VIEW), withFlags(CREATE_MATERIALIZED_VIEW), withFlags(ALTER_VIEW_DISABLE),
			withFlags(ALTER_MATERIALIZED_VIEW_ADD_PCTFREE), withFlags(ALTER_MATERIALIZED_VIEW_ENCRYPTED),
			withFlags(ALTER_MATERIALIZED_VIEW_DISABLE_USE_IN_OPTIIMIZATION), withFlags(ALTER_MATERIALIZED_VIEW_DISABLE),
			withFlags(ALTER_MATERIALIZED_VIEW_IMMEDIATE_REFRESH),
			withFlags(CREATE_INDEX, Flags.COMMENT), withFlags(CREATE_TEXT_INDEX, Flags.COMMENT), withFlags(CREATE_TRIGGER, Flags.COMMENT, Flags.SOURCE),
			withFlags(GRANT_PERMS)),
	/**
	 * CREATE_TABLE and CREATE_GLOBAL_TEMPORARY_TABLE enter here with PRIMARY_KEY_ONLY, so a
	 * table's primary key counts as an index; the unique constraint and foreign key statements
	 * carry rename flags here, where TABLE gives them COMMENT instead.
	 */
	INDEX("INDEX_TYPE_INDEX", EnumSet.of(ObjectType.INDEX, ObjectType.FOREIGN_KEY, ObjectType.UNIQUE_CONSTRAINT_UNNAMED, ObjectType.UNIQUE_CONSTRAINT_NAMED),
			withFlags(CREATE_TABLE, Flags.PRIMARY_KEY_ONLY), withFlags(CREATE_GLOBAL_TEMPORARY_TABLE, Flags.PRIMARY_KEY_ONLY), withFlags(ALTER_INDEX_PRIMARY_KEY_RENAME),
			withFlags(ALTER_TABLE_ADD_UNIQUE), withFlags(ALTER_TABLE_ADD_CONSTRAINT_UNIQUE, Flags.UNIQUE_CONSTRAINT_RENAME_INDEX),
			withFlags(ALTER_TABLE_ADD_FOREIGN_KEY, Flags.FOREIGN_TABLE, Flags.FOREIGN_KEY_RENAME_CONSTRAINT),
			withFlags(CREATE_INDEX)),
	/**
	 * CREATE_TEXT_INDEX has no flags here, while the same statement type under TABLE and VIEW
	 * carries COMMENT.
	 */
	TEXT_INDEX("TXTINDEX_TYPE_TXTINDEX", EnumSet.of(ObjectType.TEXT_INDEX), withFlags(CREATE_TEXT_INDEX)),
	TEXT_CONFIGURATION("TXTCONFIG_TYPE_TXTCONFIG", EnumSet.of(ObjectType.TEXT_CONFIGURATION),
			withFlags(CREATE_TEXT_CONFIGURATION), withFlags(ALTER_TEXT_CONFIGURATION_TERM_BREAKER),
			withFlags(ALTER_TEXT_CONFIGURATION_MINIMUM_TERM_LENGTH), withFlags(ALTER_TEXT_CONFIGURATION_MAXIMUM_TERM_LENGTH),
			withFlags(ALTER_TEXT_CONFIGURATION_PREFILTER), withFlags(ALTER_TEXT_CONFIGURATION_STOPLIST)),
	TRIGGER("TRIGGER_TYPE_TRIGGER", EnumSet.of(ObjectType.TRIGGER), withFlags(CREATE_TRIGGER)),
	PROCEDURE("PROC_TYPE_PROC", EnumSet.of(ObjectType.PROCEDURE, ObjectType.FUNCTION),
			withFlags(CREATE_PROCEDURE), withFlags(CREATE_FUNCTION), withFlags(GRANT_EXECUTE)),
	EVENT("EVENT_TYPE_EVENT", EnumSet.of(ObjectType.EVENT), withFlags(CREATE_EVENT), withFlags(ALTER_EVENT_ADD_SCHEDULE)),
	DOMAIN("DOMAIN_TYPE_DOMAIN", EnumSet.of(ObjectType.DOMAIN), withFlags(CREATE_DOMAIN)),
	SEQUENCE("SEQUENCEGEN_TYPE_SEQUENCEGEN", EnumSet.of(ObjectType.SEQUENCE), withFlags(CREATE_SEQUENCE), withFlags(GRANT_USAGE_ON_SEQUENCE)),
	SPATIAL_REFERENCE_SYSTEM("SPATIALREFSYS_TYPE_SPATIALREFSYS", EnumSet.of(ObjectType.SPATIAL_REFERENCE_SYSTEM),
			withFlags(CREATE_SPATIAL_REFERENCE_SYSTEM)),
	SPATIAL_UNIT_OF_MEASURE("UNITOFMEASURE_TYPE_UNITOFMEASURE", EnumSet.of(ObjectType.SPATIAL_UNIT_OF_MEASURE),
			withFlags(CREATE_SPATIAL_UNIT_OF_MEASURE)),
	EXTERNAL_ENVIRONMENT("EXTENV_TYPE_EXTENV", EnumSet.of(ObjectType.EXTERNAL_ENVIRONMENT), withFlags(ALTER_EXTERNAL_ENVIRONMENT)),
	EXTERNAL_ENVIRONMENT_OBJECT("EXTENVOBJ_TYPE_EXTENVOBJ", EnumSet.of(ObjectType.EXTERNAL_ENVIRONMENT_OBJECT), withFlags(INSTALL_EXTERNAL_OBJECT)),
	JAVA_CLASS("JAVACLASS_TYPE_JAVACLASS", EnumSet.of(ObjectType.JAVA_CLASS), withFlags(INSTALL_JAVA)),
	JAVA_JAR("JARFILE_TYPE_JARFILE", EnumSet.of(ObjectType.JAVA_JAR), withFlags(INSTALL_JAVA_UPDATE_JAR)),
	/**
	 * GRANT_MEMBERSHIP_IN_GROUP appears twice, with GROUP and with MEMBER, so one membership
	 * counts under both users; GRANT_PERMS carries GRANTEE here, while TABLE and VIEW list it with
	 * no flags.
	 */
	USER("USER_TYPE_USER", EnumSet.of(ObjectType.USER),
			withFlags(GRANT_CONNECT), withFlags(ALTER_USER_LOGIN_POLICY), withFlags(REVOKE_MEMBERSHIP_IN_GROUP_PUBLIC),
			withFlags(GRANT_MEMBERSHIP_IN_GROUP, Flags.GROUP), withFlags(GRANT_MEMBERSHIP_IN_GROUP, Flags.MEMBER),
			withFlags(GRANT_PUBLISH), withFlags(GRANT_CONSOLIDATE), withFlags(GRANT_REMOTE), withFlags(CREATE_EXTERNLOGIN),
			withFlags(GRANT_CREATE), withFlags(GRANT_USAGE_ON_SEQUENCE), withFlags(GRANT_PERMS, Flags.GRANTEE), withFlags(GRANT_EXECUTE),
			withFlags(CREATE_SUBSCRIPTION), withFlags(SET_REMOTE_OPTION), withFlags(GRANT_INTEGRATED_LOGIN), withFlags(GRANT_KERBEROS_LOGIN),
			withFlags(SET_PUBLIC_OPTION), withFlags(SET_NON_PUBLIC_OPTION)),
	LOGIN_POLICY("LOGINPOL_TYPE_LOGINPOL", EnumSet.of(ObjectType.LOGIN_POLICY),
			withFlags(CREATE_LOGIN_POLICY), withFlags(ALTER_LOGIN_POLICY_ROOT), withFlags(ALTER_USER_LOGIN_POLICY)),
	/**
	 * Both object types share one display key, so integrated and Kerberos mappings show the same
	 * type name unless a subgroup gives another.
	 */
	LOGIN_MAPPING("LOGINMAP_TYPE_INTEGRATED", EnumSet.of(ObjectType.INTEGRATED_LOGIN, ObjectType.KERBEROS_LOGIN),
			withFlags(GRANT_INTEGRATED_LOGIN), withFlags(GRANT_KERBEROS_LOGIN)),
	REMOTE_TYPE("SRMSGTYPE_TYPE_SRMSGTYPE", EnumSet.of(ObjectType.REMOTE_TYPE), withFlags(CREATE_REMOTE_TYPE), withFlags(SET_REMOTE_OPTION)),
	SYNCHRONIZATION_USER("MLUSER_TYPE_MLUSER", EnumSet.of(ObjectType.SYNCHRONIZATION_USER),
			withFlags(CREATE_SYNCHRONIZATION_USER), withFlags(CREATE_SYNCHRONIZATION_SUBSCRIPTION)),
	PUBLICATION("PUB_TYPE_PUB", EnumSet.of(ObjectType.PUBLICATION),
			withFlags(CREATE_PUBLICATION), withFlags(ALTER_PUBLICATION), withFlags(CREATE_SUBSCRIPTION),
			withFlags(CREATE_SYNCHRONIZATION_SUBSCRIPTION_TO_PUBLICATION), withFlags(CREATE_SYNCHRONIZATION_SUBSCRIPTION)),
	SUBSCRIPTION("SRSUB_TYPE_SRSUB", EnumSet.of(ObjectType.SUBSCRIPTION), withFlags(CREATE_SUBSCRIPTION)),
	SYNCHRONIZATION_SUBSCRIPTION("MLSUB_TYPE_MLSUB", EnumSet.of(ObjectType.SYNCHRONIZATION_SUBSCRIPTION),
			withFlags(CREATE_SYNCHRONIZATION_SUBSCRIPTION)),
	SYNCHRONIZATION_PROFILE("SYNCPROF_TYPE_SYNCPROF", EnumSet.of(ObjectType.SYNCHRONIZATION_PROFILE), withFlags(CREATE_SYNCHRONIZATION_PROFILE)),
	DBSPACE("DBSPACE_TYPE_DBSPACE", EnumSet.of(ObjectType.DBSPACE), withFlags(CREATE_DBSPACE), withFlags(GRANT_CREATE)),
	REMOTE_SERVER("REMSERVER_TYPE_REMSERVER", EnumSet.of(ObjectType.REMOTE_SERVER),
			withFlags(CREATE_REMOTE_SERVER), withFlags(CALL_SA_UNLOAD_DEFINE_CAPABILITY), withFlags(CREATE_EXTERNLOGIN)),
	DIRECTORY_SERVER("DIRSERVER_TYPE_DIRSERVER", EnumSet.of(ObjectType.DIRECTORY_SERVER),
			withFlags(CREATE_DIRECTORY_SERVER), withFlags(CREATE_EXTERNLOGIN)),
	EXTERNLOGIN("EXTLOGIN_TYPE_EXTLOGIN", EnumSet.of(ObjectType.EXTERNLOGIN), withFlags(CREATE_EXTERNLOGIN)),
	SERVICE("WEBSERVICE_TYPE_WEBSERVICE", EnumSet.of(ObjectType.SERVICE), withFlags(CREATE_SERVICE)),
	MIRROR_SERVER("MIRRORSERVER_TYPE_MIRRORSERVER", EnumSet.of(ObjectType.MIRROR_SERVER),
			withFlags(CREATE_MIRROR_SERVER), withFlags(ALTER_MIRROR_SERVER)),
	MIRROR_OPTION("MIRROROPTION_TYPE_MIRROROPTION", EnumSet.of(ObjectType.MIRROR_OPTION), withFlags(SET_MIRROR_OPTION)),
	/**
	 * PUBLIC_OPTION and NON_PUBLIC_OPTION share a display key and so a displayTypeName; they stay
	 * apart because ObjectDefinition compares groups by identity.
	 */
	PUBLIC_OPTION("DBOPTION_TYPE_DBOPTION", EnumSet.of(ObjectType.PUBLIC_OPTION), withFlags(SET_PUBLIC_OPTION)),
	NON_PUBLIC_OPTION("DBOPTION_TYPE_DBOPTION", EnumSet.of(ObjectType.NON_PUBLIC_OPTION), withFlags(SET_NON_PUBLIC_OPTION)),
	MESSAGE("MESSAGE_TYPE_MESSAGE", EnumSet.of(ObjectType.MESSAGE), withFlags(CREATE_MESSAGE)),
	;

	/**
	 * How a statement type's statements enter a group's definitions.
	 */
	enum Flags {
		/** Grants on tables and views, split by grantee into the users' definitions. */
		GRANTEE,
		/** Only the primary key of a table, as an ALTER TABLE ... ADD. */
		PRIMARY_KEY_ONLY,
		/** With the rename of the named unique constraint's index. */
		UNIQUE_CONSTRAINT_RENAME_INDEX,
		/** With the rename of the foreign key's constraint. */
		FOREIGN_KEY_RENAME_CONSTRAINT,
		/** With the comment on the statement's object. */
		COMMENT,
		/** With the preserved source of the statement's object. */
		SOURCE,
		/** A membership under its group. */
		GROUP,
		/** A membership under its member. */
		MEMBER,
		/** A foreign key under the table that has it. */
		FOREIGN_TABLE,
		/** A foreign key under the table that it references. */
		PRIMARY_TABLE,
	}

	/**
	 * One entry of a group's list; a statement type may head several entries in one group, each
	 * with its own flags, as ALTER_TABLE_ADD_FOREIGN_KEY does in TABLE.
	 */
	static class StatementTypeWithFlags {
		final StatementType stype;
		final Set<Flags> flags;

		StatementTypeWithFlags(StatementType stype, Set<Flags> flags) {
			this.stype = stype;
			this.flags = Collections.unmodifiableSet(flags);
		}
	}

	/**
	 * Builds the set with EnumSet.noneOf and Collections.addAll rather than EnumSet.copyOf, which
	 * throws on an empty collection, so a call with no flags, such as withFlags(COMMENT), yields
	 * an empty set.
	 */
	private static StatementTypeWithFlags withFlags(StatementType stype, Flags... flags) {
		Set<Flags> set = EnumSet.noneOf(Flags.class);
		Collections.addAll(set, flags);
		return new StatementTypeWithFlags(stype, set);
	}

	/**
	 * Looked up from displayTypeKey; ObjectDefinition uses it where there is no subgroup.
	 */
	final String displayTypeName;
	final Set<ObjectType> objectTypes;
	/**
	 * The entries given at the constant, in that order, followed by any appended COMMENT and
	 * SOURCE entries.
	 */
	final List<StatementTypeWithFlags> stypesWithFlags;

	ObjectGroup(String displayTypeKey, Set<ObjectType> objectTypes, StatementTypeWithFlags... stypesWithFlags) {
		// Resolved once, when the constants are created, so every reader sees that same string.
		this.displayTypeName = Utils.messageFormat(displayTypeKey);
		this.objectTypes = Collections.unmodifiableSet(objectTypes);
		// Copied into an ArrayList so that the COMMENT and SOURCE entries can be appended after
		// the given ones.
		List<StatementTypeWithFlags> list = new ArrayList<StatementTypeWithFlags>();
		Collections.addAll(list, stypesWithFlags);
		boolean hasComments = false;
		boolean hasSources = false;
		// One supporting type is enough: in VIEW, if MATERIALIZED_VIEW supports comments and VIEW
		// doesn't, hasComments still ends true.
		for (ObjectType ot : objectTypes) {
			hasComments |= ot.isCommentSupported;
			hasSources |= ot.isSourceSupported;
		}
		// Appended after every given entry, COMMENT before SOURCE, with no flags; a group that is
		// given one entry and whose types support both ends up with three.
		if (hasComments) {
			list.add(withFlags(COMMENT));
		}
		if (hasSources) {
			list.add(withFlags(SOURCE));
		}
		// From here on, every group's list and each entry's flag set are read-only.
		this.stypesWithFlags = Collections.unmodifiableList(list);
	}
}
