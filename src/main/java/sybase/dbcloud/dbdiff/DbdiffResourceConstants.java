/*
 * Declares the string keys that name each dbdiff message, and each constant's value is identical
 * to its own name. A key stored in a bundle table therefore reads the same as the constant used to
 * fetch it. Bundles statically import these constants to build their {key, text} rows, and each
 * constant declared here has a matching row in the zh_CN table.
 */
package sybase.dbcloud.dbdiff;

/**
 * The interface holds only constants, so its fields are implicitly public static final. Classes
 * reach them by static import rather than by implementing the interface.
 */
interface DbdiffResourceConstants
{
    /**
     *  INFO message : Usage
     */
    static final String INFO_USAGE                          = "INFO_USAGE";

    /*
     * ERROR messages
     */

    static final String ERRM_UNKNOWN_OPTION = "ERRM_UNKNOWN_OPTION";
    /**
     * Takes no placeholders, and its text names both the -c1 and -c2 options.
     */
    static final String ERRM_C1_AND_C2_MUST_BE_SPECIFIED = "ERRM_C1_AND_C2_MUST_BE_SPECIFIED";
    /**
     * Takes no placeholders, and its zh_CN text says that only one of -d and -s may be given.
     */
    static final String ERRM_BOTH_D_AND_S_SPECIFIED = "ERRM_BOTH_D_AND_S_SPECIFIED";
    /**
     * Both reload-script keys take one placeholder, {0}, which is the script's name.
     */
    static final String ERRM_CANT_DELETE_RELOAD_SCRIPT = "ERRM_CANT_DELETE_RELOAD_SCRIPT";
    static final String ERRM_CANT_GENERATE_RELOAD_SCRIPT = "ERRM_CANT_GENERATE_RELOAD_SCRIPT";
    /**
     * {0} is the name of the file that could not be written.
     */
    static final String ERRM_CANT_WRITE_OUTPUT = "ERRM_CANT_WRITE_OUTPUT";

    /**
     * {0} identifies the database that holds the statement, and the text ends in a colon.
     */
    static final String ERRM_UNHANDLED_STATEMENT = "ERRM_UNHANDLED_STATEMENT";

    /**
     * Takes no placeholders, and its zh_CN text points the reader to comments in the output.
     */
    static final String ERRM_UNHANDLED_STATEMENTS_DETECTED = "ERRM_UNHANDLED_STATEMENTS_DETECTED";

    /*
     * "DIFF" messages
     */

    static final String DIFFHEADER_ONLY_IN_DATABASE_N    = "DIFFHEADER_ONLY_IN_DATABASE_N";
    /**
     * Takes four placeholders, {0} {1} differs from {2} {3}, where the only-in header takes three.
     */
    static final String DIFFHEADER_DIFFERS_BETWEEN_DATABASES = "DIFFHEADER_DIFFERS_BETWEEN_DATABASES";

    /**
     * The keys from here to MESSAGE_TYPE_MESSAGE carry plain nouns with no placeholders.
     */
    static final String TABLE_TYPE_TABLE  = "TABLE_TYPE_TABLE";
    static final String TABLE_TYPE_GBLTEMP = "TABLE_TYPE_GBLTEMP";
    static final String TABLE_TYPE_PROXY  = "TABLE_TYPE_PROXY";
    static final String VIEW_TYPE_VIEW    = "VIEW_TYPE_VIEW";
    static final String VIEW_TYPE_MATVIEW = "VIEW_TYPE_MATVIEW";
    static final String INDEX_TYPE_PKEY   = "INDEX_TYPE_PKEY";
    static final String INDEX_TYPE_FKEY   = "INDEX_TYPE_FKEY";
    static final String INDEX_TYPE_UNIQUE = "INDEX_TYPE_UNIQUE";
    static final String INDEX_TYPE_INDEX  = "INDEX_TYPE_INDEX";
    static final String TXTINDEX_TYPE_TXTINDEX  = "TXTINDEX_TYPE_TXTINDEX";
    static final String TXTCONFIG_TYPE_TXTCONFIG  = "TXTCONFIG_TYPE_TXTCONFIG";
    static final String TRIGGER_TYPE_TRIGGER = "TRIGGER_TYPE_TRIGGER";
    static final String PROC_TYPE_PROC    = "PROC_TYPE_PROC";
    /**
     * Procedures, functions and remote procedures share the PROC_TYPE prefix but each gets its own
     * key and text.
     */
    static final String PROC_TYPE_FUNC    = "PROC_TYPE_FUNC";
    static final String PROC_TYPE_REMPROC = "PROC_TYPE_REMPROC";
    static final String EVENT_TYPE_EVENT  = "EVENT_TYPE_EVENT";
    static final String DOMAIN_TYPE_DOMAIN  = "DOMAIN_TYPE_DOMAIN";
    static final String SEQUENCEGEN_TYPE_SEQUENCEGEN  = "SEQUENCEGEN_TYPE_SEQUENCEGEN";
    static final String SPATIALREFSYS_TYPE_SPATIALREFSYS  = "SPATIALREFSYS_TYPE_SPATIALREFSYS";
    static final String UNITOFMEASURE_TYPE_UNITOFMEASURE  = "UNITOFMEASURE_TYPE_UNITOFMEASURE";
    static final String EXTENV_TYPE_EXTENV	= "EXTENV_TYPE_EXTENV";
    static final String EXTENVOBJ_TYPE_EXTENVOBJ	= "EXTENVOBJ_TYPE_EXTENVOBJ";
    static final String JAVACLASS_TYPE_JAVACLASS  = "JAVACLASS_TYPE_JAVACLASS";
    static final String JARFILE_TYPE_JARFILE  = "JARFILE_TYPE_JARFILE";

    /**
     * Group, publisher, remote and consolidated each have their own key rather than sharing
     * USER_TYPE_USER.
     */
    static final String USER_TYPE_USER    = "USER_TYPE_USER";
    static final String USER_TYPE_GROUP   = "USER_TYPE_GROUP";
    static final String USER_TYPE_PUBLISHER= "USER_TYPE_PUBLISHER";
    static final String USER_TYPE_REMOTE  = "USER_TYPE_REMOTE";
    static final String USER_TYPE_CONSOLIDATED  = "USER_TYPE_CONSOLIDATED";
    static final String LOGINPOL_TYPE_LOGINPOL  = "LOGINPOL_TYPE_LOGINPOL";
    static final String LOGINMAP_TYPE_INTEGRATED    = "LOGINMAP_TYPE_INTEGRATED";
    static final String LOGINMAP_TYPE_KERBEROS  = "LOGINMAP_TYPE_KERBEROS";

    static final String SRMSGTYPE_TYPE_SRMSGTYPE  = "SRMSGTYPE_TYPE_SRMSGTYPE";
    static final String MLUSER_TYPE_MLUSER    = "MLUSER_TYPE_MLUSER";
    static final String PUB_TYPE_PUB       = "PUB_TYPE_PUB";
    static final String SRSUB_TYPE_SRSUB   = "SRSUB_TYPE_SRSUB";
    static final String MLSUB_TYPE_MLSUB   = "MLSUB_TYPE_MLSUB";
    static final String SYNCPROF_TYPE_SYNCPROF  = "SYNCPROF_TYPE_SYNCPROF";

    static final String DBSPACE_TYPE_DBSPACE  = "DBSPACE_TYPE_DBSPACE";

    static final String REMSERVER_TYPE_REMSERVER  = "REMSERVER_TYPE_REMSERVER";
    static final String DIRSERVER_TYPE_DIRSERVER  = "DIRSERVER_TYPE_DIRSERVER";
    static final String EXTLOGIN_TYPE_EXTLOGIN  = "EXTLOGIN_TYPE_EXTLOGIN";
    static final String WEBSERVICE_TYPE_WEBSERVICE  = "WEBSERVICE_TYPE_WEBSERVICE";

    static final String MIRRORSERVER_TYPE_MIRRORSERVER  = "MIRRORSERVER_TYPE_MIRRORSERVER";
    static final String MIRROROPTION_TYPE_MIRROROPTION  = "MIRROROPTION_TYPE_MIRROROPTION";

    static final String DBOPTION_TYPE_DBOPTION  = "DBOPTION_TYPE_DBOPTION";

    static final String MESSAGE_TYPE_MESSAGE  = "MESSAGE_TYPE_MESSAGE";

    /*
     * "Comment" messages
     */

    static final String COMMENT_DATABASE_N = "COMMENT_DATABASE_N";
    /**
     * Each COMMENT_MODIFYING key takes one placeholder, {0}, which is the object's name. Its text
     * spans two lines: what cannot be changed, then a quoted SQL clause in parentheses.
     */
    static final String COMMENT_MODIFYING_DBSPACE_NOT_SUPPORTED = "COMMENT_MODIFYING_DBSPACE_NOT_SUPPORTED";
    static final String COMMENT_MODIFYING_DOMAIN_NOT_SUPPORTED = "COMMENT_MODIFYING_DOMAIN_NOT_SUPPORTED";
    static final String COMMENT_MODIFYING_SERVER_NOT_SUPPORTED = "COMMENT_MODIFYING_SERVER_NOT_SUPPORTED";
    static final String COMMENT_MODIFYING_TABLE_NOT_SUPPORTED = "COMMENT_MODIFYING_TABLE_NOT_SUPPORTED";
    static final String COMMENT_MODIFYING_GBLTEMPTABLE_NOT_SUPPORTED = "COMMENT_MODIFYING_GBLTEMPTABLE_NOT_SUPPORTED";
    /**
     * Unlike its siblings, this text says that ADD places new columns at the end of the table,
     * rather than saying a clause is unsupported.
     */
    static final String COMMENT_MODIFYING_COLUMN_ORDER_NOT_SUPPORTED = "COMMENT_MODIFYING_COLUMN_ORDER_NOT_SUPPORTED";
    static final String COMMENT_MODIFYING_PUBLICATION_NOT_SUPPORTED = "COMMENT_MODIFYING_PUBLICATION_NOT_SUPPORTED";
}
