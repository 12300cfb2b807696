/*
 * Holds the English text for the message keys, stored as key/text pairs that ListResourceBundle
 * serves through getContents. It covers the usage text, the ERRM_ error keys that DbdiffCmd passes
 * to Utils.messageFormat, headers for reported differences, and display names for each kind of
 * schema object. It also has COMMENT_ texts that explain changes a generated script cannot
 * express. Localized variants such as DbdiffResourceBundle_de carry the same keys with translated
 * text.
 */
package sybase.dbcloud.dbdiff;

import java.util.ListResourceBundle;

/**
 * English messages for dbdiff
 */
public class DbdiffResourceBundle extends ListResourceBundle
{

    /**
     * Each row is a {key, text} pair. A key must appear once, since ListResourceBundle loads the
     * rows into a map and a later duplicate would replace an earlier one. Numbered placeholders
     * are filled from the arguments in order: DIFFHEADER_DIFFERS_BETWEEN_DATABASES takes four ({0}
     * to {3}), DIFFHEADER_ONLY_IN_DATABASE_N takes three, and most ERRM_ and COMMENT_ texts take
     * one. Embedded line breaks are written as "\n" inside the text, not taken from
     * Dbdiff.LINE_SEPARATOR. Any change to the set of keys or placeholders has to be mirrored in
     * each localized variant.
     */
    static final Object contents[][] =
    {
        { 
          "INFO_USAGE",
          "Usage:\n" +
          "    dbdiff [options...]\n" +
          "Options:\n" +
          "  -c1 conn-string1    connection string for first database\n" +
          "  -c2 conn-string2    connection string for second database\n" +
          "  -d                  output list of differences between databases\n" +
          "  -f  outfile         output file (default is diff.sql)\n" +
          "  -nogenerate         use existing reload[N].sql\n" +
          "  -noclean            don't delete reload[N].sql at termination\n" +
          "  -s                  output SQL script to convert first database to second database (default)\n" },

        { "ERRM_UNKNOWN_OPTION",                      "Unknown option: '{0}'" },
        { "ERRM_C1_AND_C2_MUST_BE_SPECIFIED",         "Both -c1 and -c2 must be specified" },
        { "ERRM_BOTH_D_AND_S_SPECIFIED",              "Only one of -d and -s can be specified" },
        { "ERRM_CANT_DELETE_RELOAD_SCRIPT",           "Can't delete reload script '{0}'" },
        { "ERRM_CANT_GENERATE_RELOAD_SCRIPT",         "Can't generate reload script '{0}'" },
        { "ERRM_CANT_WRITE_OUTPUT",                   "Error writing file '{0}'" },
        { "ERRM_UNHANDLED_STATEMENT",                 "Unhandled statement in database {0}:" },
        { "ERRM_UNHANDLED_STATEMENTS_DETECTED",       "Unhandled statements detected; see comments in output" },

        { "DIFFHEADER_ONLY_IN_DATABASE_N",            "Only in database {0}: {1} {2}" },
        { "DIFFHEADER_DIFFERS_BETWEEN_DATABASES",     "{0} {1} and {2} {3} differ" },

        { "TABLE_TYPE_TABLE",                         "Table" },
        { "TABLE_TYPE_GBLTEMP",                       "Global temporary table" },
        { "TABLE_TYPE_PROXY",                         "Proxy table" },

        { "VIEW_TYPE_VIEW",                           "View" },
        { "VIEW_TYPE_MATVIEW",                        "Materialized view" },

        { "INDEX_TYPE_PKEY",                          "Primary key" },
        { "INDEX_TYPE_FKEY",                          "Foreign key" },
        { "INDEX_TYPE_UNIQUE",                        "Unique constraint" },
        { "INDEX_TYPE_INDEX",                         "Index" },

        { "TXTINDEX_TYPE_TXTINDEX",                   "Text index" },

        { "TXTCONFIG_TYPE_TXTCONFIG",                 "Text configuration object" },

        { "TRIGGER_TYPE_TRIGGER",                     "Trigger" },

        { "PROC_TYPE_PROC",                           "Procedure" },
        { "PROC_TYPE_FUNC",                           "Function" },
        { "PROC_TYPE_REMPROC",                        "Remote procedure" },

        { "EVENT_TYPE_EVENT",                         "Event" },

        { "DOMAIN_TYPE_DOMAIN",                       "Domain" },

        { "SEQUENCEGEN_TYPE_SEQUENCEGEN",             "Sequence generator" },

        { "SPATIALREFSYS_TYPE_SPATIALREFSYS",         "Spatial reference system" },

        { "UNITOFMEASURE_TYPE_UNITOFMEASURE",         "Unit of measure" },

        { "EXTENV_TYPE_EXTENV",                       "External environment" },

        { "EXTENVOBJ_TYPE_EXTENVOBJ",                 "External environment object" },

        { "JAVACLASS_TYPE_JAVACLASS",                 "Java class" },

        { "JARFILE_TYPE_JARFILE",                     "Jar file" },

        { "USER_TYPE_USER",                           "User" },
        { "USER_TYPE_GROUP",                          "Group" },
        { "USER_TYPE_PUBLISHER",                      "Publisher" },
        { "USER_TYPE_REMOTE",                         "Remote user" },
        { "USER_TYPE_CONSOLIDATED",                   "Consolidated user" },

        { "LOGINPOL_TYPE_LOGINPOL",                   "Login policy" },

        { "LOGINMAP_TYPE_INTEGRATED",                 "Integrated login" },
        { "LOGINMAP_TYPE_KERBEROS",                   "Kerberos login" },

        { "SRMSGTYPE_TYPE_SRMSGTYPE",                 "SQL Remote message type" },

        { "MLUSER_TYPE_MLUSER",                       "MobiLink user" },

        { "PUB_TYPE_PUB",                             "Publication" },

        { "SRSUB_TYPE_SRSUB",                         "SQL Remote subscription" },
        { "MLSUB_TYPE_MLSUB",                         "Synchronization subscription" },

        { "SYNCPROF_TYPE_SYNCPROF",                   "Synchronization profile" },

        { "DBSPACE_TYPE_DBSPACE",                     "Dbspace" },

        { "REMSERVER_TYPE_REMSERVER",                 "Remote server" },

        { "DIRSERVER_TYPE_DIRSERVER",                 "Directory server" },

        { "EXTLOGIN_TYPE_EXTLOGIN",                   "External login" },

        { "WEBSERVICE_TYPE_WEBSERVICE",               "Web service" },

        { "MIRRORSERVER_TYPE_MIRRORSERVER",           "Mirror server" },

        { "MIRROROPTION_TYPE_MIRROROPTION",           "Mirror option" },

        { "DBOPTION_TYPE_DBOPTION",                   "Database option" },

        { "MESSAGE_TYPE_MESSAGE",                     "Message" },

        { "COMMENT_DATABASE_N",                       "Database {0}:" },

        { "COMMENT_MODIFYING_DBSPACE_NOT_SUPPORTED",
          "Can't modify dbspace {0}\n" +
          "(\"ALTER DBSPACE ... [ AS filename ]\" not supported)" },

        { "COMMENT_MODIFYING_DOMAIN_NOT_SUPPORTED",
          "Can't modify domain {0}\n" +
          "(\"ALTER DOMAIN ... [ data-type [ [ NOT ] NULL ] [ DEFAULT default-value ] [ CHECK ( condition ) ] ]\" not supported)" },

        { "COMMENT_MODIFYING_SERVER_NOT_SUPPORTED",
          "Can't modify read-only attribute for remote server {0}\n" +
          "(\"ALTER SERVER ... [ [ NOT ] READ ONLY ]\" not supported)" },

        { "COMMENT_MODIFYING_TABLE_NOT_SUPPORTED",
          "Can't modify dbspace for table {0}\n" +
          "(\"ALTER TABLE ... [ IN dbspace-name ]\" not supported)" },

        { "COMMENT_MODIFYING_GBLTEMPTABLE_NOT_SUPPORTED",
          "Can't modify commit action for global temporary table {0}\n" +
          "(\"ALTER TABLE ... [ ON COMMIT ... ROWS | NOT TRANSACTIONAL ] [ SHARE BY ALL ]\" not supported)" },

        { "COMMENT_MODIFYING_COLUMN_ORDER_NOT_SUPPORTED",
          "Can't reorder columns for table {0}\n" +
          "(\"ALTER TABLE ... ADD column-name ... \" adds columns to end of table only)" },

        { "COMMENT_MODIFYING_PUBLICATION_NOT_SUPPORTED",
          "Can't modify synchronization type for publication {0}\n" +
          "(\"ALTER PUBLICATION ... [ WITH SCRIPTED UPLOAD | FOR DOWNLOAD ONLY ]\" not supported)" }
    };

    /**
     * ListResourceBundle calls this lazily, when a bundle instance is first asked for a key, and
     * then answers lookups from its own map. Adding a key to the array is therefore enough to make
     * it available.
     */
    @Override
    public Object[][] getContents()
    {
        // The same static array is returned on every call, so all instances of this bundle read
        // one shared table.
        return contents;
    }
}
