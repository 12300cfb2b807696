/*
 * Describes each database object type: the SQL keywords derived from its constant name, the
 * keywords used in COMMENT ON statements, whether comments and source are supported, and how a
 * COMMENT ON object name is split into an ObjectName. The constructor chain fills these fields. A
 * static block then groups the types by comment keywords, so decodeCommentSQLKeywords can map
 * keywords back to candidate types. Name parsing goes through CommentObjectNameFormat, and
 * JAVA_CLASS and TEXT_INDEX override it.
 */
package sybase.dbcloud.dbdiff;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Database object types, with the keywords used for them in SQL and {@code COMMENT ON} statements.
 */
enum ObjectType
{
	DBSPACE(CommentObjectNameFormat.NAME),
	/**
	 * Constants built with no arguments have no name format, so isCommentSupported is false and
	 * getPrimaryObjectNameFromCommentObjectName fails its assertion for them.
	 */
	DOMAIN,
	DIRECTORY_SERVER,
	EVENT(CommentObjectNameFormat.NAME, true),
	EXTERNAL_ENVIRONMENT(CommentObjectNameFormat.NAME),
	EXTERNAL_ENVIRONMENT_OBJECT(CommentObjectNameFormat.NAME),
	EXTERNLOGIN,
	FOREIGN_KEY(CommentObjectNameFormat.OWNER_NAME_NAME),
	/**
	 * The third argument replaces the comment keywords, so several types share one key; here
	 * FUNCTION is commented on as PROCEDURE.
	 */
	FUNCTION(CommentObjectNameFormat.OWNER_NAME, true, "PROCEDURE"),
	GBLTEMP_TABLE(CommentObjectNameFormat.OWNER_NAME, false, "TABLE"),
	INDEX(CommentObjectNameFormat.OWNER_NAME_NAME),
	INTEGRATED_LOGIN(CommentObjectNameFormat.NAME),
	/**
	 * Uses the CUSTOM format: the whole comment name, with single quotes removed, becomes a plain
	 * ObjectName.
	 */
	JAVA_CLASS(CommentObjectNameFormat.CUSTOM) {
		@Override
		@SuppressWarnings("deprecation")
		ObjectName getPrimaryObjectNameFromCommentObjectName(final String commentName) {
			return ObjectName.getInstance(Utils.removeSingleQuotes(commentName));
		}
	},
	JAVA_JAR(CommentObjectNameFormat.NAME),
	KERBEROS_LOGIN(CommentObjectNameFormat.NAME),
	LOGIN_POLICY(CommentObjectNameFormat.NAME),
	MATERIALIZED_VIEW(CommentObjectNameFormat.OWNER_NAME, true),
	MESSAGE,
	MIRROR_SERVER(CommentObjectNameFormat.NAME),
	MIRROR_OPTION,
	PUBLIC_OPTION,
	NON_PUBLIC_OPTION,
	PROCEDURE(CommentObjectNameFormat.OWNER_NAME, true),
	PROXY_TABLE(CommentObjectNameFormat.OWNER_NAME, false, "TABLE"),
	PUBLICATION(CommentObjectNameFormat.OWNER_NAME),
	REMOTE_SERVER,
	REMOTE_TYPE(CommentObjectNameFormat.NAME),
	SEQUENCE(CommentObjectNameFormat.OWNER_NAME),
	SERVICE(CommentObjectNameFormat.NAME),
	SPATIAL_REFERENCE_SYSTEM(CommentObjectNameFormat.NAME),
	SPATIAL_UNIT_OF_MEASURE(CommentObjectNameFormat.NAME),
	SUBSCRIPTION,
	SYNCHRONIZATION_PROFILE(CommentObjectNameFormat.NAME),
	SYNCHRONIZATION_SUBSCRIPTION,
	SYNCHRONIZATION_USER,
	TABLE(CommentObjectNameFormat.OWNER_NAME),
	TEXT_CONFIGURATION(CommentObjectNameFormat.OWNER_NAME),
	TEXT_INDEX(CommentObjectNameFormat.CUSTOM) {
		@Override
		@SuppressWarnings("deprecation")
		/**
		 * @param commentName Text index name, in the format {@code "indexName" ON "owner"."table"}.
		 */
		TripleObjectName getPrimaryObjectNameFromCommentObjectName(final String commentName) {
			// Example: for "ix" ON "own"."tab", indexEnd is 3. The owner separator is searched
			// from 9, past the ON separator, and found at 12. This gives index "ix", owner
			// substring(8, 13) = "own" and table "tab".
			final int indexEnd = commentName.indexOf("\" ON \"", 1);
			final int ownerEnd = commentName.indexOf("\".\"", indexEnd + 6);
			final String indexName = commentName.substring(0, indexEnd + 1);
			return TripleObjectName.getInstance(commentName.substring(indexEnd + 5, ownerEnd + 1), commentName.substring(ownerEnd + 2), indexName);
		}
	},
	TRIGGER(CommentObjectNameFormat.OWNER_NAME_NAME, true),
	UNIQUE_CONSTRAINT_UNNAMED(CommentObjectNameFormat.OWNER_NAME_NAME, false, "INDEX"),
	UNIQUE_CONSTRAINT_NAMED(CommentObjectNameFormat.OWNER_NAME_NAME, false, "INDEX"),
	USER(CommentObjectNameFormat.NAME),
	VIEW(CommentObjectNameFormat.OWNER_NAME, true),
	;

	/**
	 * Keywords for {@code COMMENT ON} statements. */
	final String sqlKeywordsForComment;

	private static final Map<String, Set<ObjectType>> COMMENT_SQL_KEYWORD_MAP;

	static {
		// Runs after every constant is constructed. Each type is added to the set for its comment
		// keywords, so TABLE, GBLTEMP_TABLE and PROXY_TABLE share the TABLE key, and INDEX and
		// both UNIQUE_CONSTRAINT types share INDEX. Types without comment support are entered too.
		COMMENT_SQL_KEYWORD_MAP = new HashMap<String, Set<ObjectType>>();
		for (final ObjectType ot: ObjectType.values()) {
			Set<ObjectType> sot;
			if ((sot = COMMENT_SQL_KEYWORD_MAP.get(ot.sqlKeywordsForComment)) == null) {
				COMMENT_SQL_KEYWORD_MAP.put(ot.sqlKeywordsForComment, (sot = EnumSet.<ObjectType>noneOf(ObjectType.class)));
			}
			sot.add(ot);
		}
	}

	/**
	 * Keywords used to build SQL statements, derived from the constant name with underscores
	 * replaced by spaces.
	 */
	final String sqlKeywords;
	/**
	 * Null when comments are not supported, which is what isCommentSupported records.
	 */
	final CommentObjectNameFormat commentObjectNameFormat;
	final boolean isCommentSupported;
	/** Whether source is supported for this object type. */
	final boolean isSourceSupported; 

	ObjectType() {
		this(null, false, null);
	}

	ObjectType(CommentObjectNameFormat cnonformat) {
		this(cnonformat, false, null);
	}

	ObjectType(CommentObjectNameFormat cnonformat, boolean isSourceSupported) {
		this(cnonformat, isSourceSupported, null);
	}

	/**
	 * For example, MATERIALIZED_VIEW gets sqlKeywords MATERIALIZED VIEW; without an override the
	 * same string also serves as its comment keywords.
	 */
	ObjectType(CommentObjectNameFormat cnonformat, boolean isSourceSupported, String sqlKeywordsForComment) {
		this.sqlKeywords = this.name().replace('_', ' ');
		this.sqlKeywordsForComment = (sqlKeywordsForComment != null) ? sqlKeywordsForComment : this.sqlKeywords;
		this.commentObjectNameFormat = cnonformat;
		this.isCommentSupported = (cnonformat != null);
		this.isSourceSupported = isSourceSupported;
	}

	/**
	 * Delegates to the type's name format. With assertions enabled, a type lacking a format fails
	 * here. CUSTOM types must override this method, or the format throws AssertionError.
	 */
	@SuppressWarnings("deprecation")
	ObjectName getPrimaryObjectNameFromCommentObjectName(String commentName) {
		assert (commentObjectNameFormat != null);
		return commentObjectNameFormat.getPrimaryObjectName(commentName);
	}

	enum CommentObjectNameFormat {
		NAME {
			@Override
			ObjectName getPrimaryObjectName(final String commentName) {
				return ObjectName.getInstance(commentName);
			}
		},
		OWNER_NAME {
			@SuppressWarnings("deprecation")
			@Override
			OwnedObjectName getPrimaryObjectName(final String commentName) {
				// Searching from 1 skips the opening quote. For "own"."tab", ownerEnd is 4, so the
				// owner is "own" and the name is "tab". Without the separator ownerEnd is -1,
				// which gives an empty owner.
				final int ownerEnd = commentName.indexOf("\".\"", 1);
				return OwnedObjectName.getInstance(commentName.substring(0, ownerEnd + 1), commentName.substring(ownerEnd + 2));
			}
		},
		OWNER_NAME_NAME {
			@SuppressWarnings("deprecation")
			@Override
			TripleObjectName getPrimaryObjectName(final String commentName) {
				final int ownerEnd = commentName.indexOf("\".\"", 1);
				// The second separator is searched past the first. For "o"."t"."i", ownerEnd is 2
				// and nameEnd is 6, giving "o", "t" and "i".
				final int nameEnd = commentName.indexOf("\".\"", ownerEnd + 3);
				return TripleObjectName.getInstance(commentName.substring(0, ownerEnd + 1), commentName.substring(ownerEnd + 2, nameEnd + 1), commentName.substring(nameEnd + 2));
			}
		},
		CUSTOM {
			@Override
			ObjectName getPrimaryObjectName(final String commentName) {
				throw new AssertionError("CommentObjectNameFormat.getPrimaryObjectName() not overridden");
			}
		},
		;
		abstract ObjectName getPrimaryObjectName(String commentName);
	}

	/**
	 * Returns the object types whose {@code COMMENT ON} keywords are the given ones, or an empty set if none.
	 */
	static Set<ObjectType> decodeCommentSQLKeywords(final String commentObjectName) {
		// For known keywords this returns the set stored in the map itself, not a copy.
		final Set<ObjectType> results = COMMENT_SQL_KEYWORD_MAP.get(commentObjectName);
		return (results != null) ? results : Collections.<ObjectType>emptySet();
	}
}
