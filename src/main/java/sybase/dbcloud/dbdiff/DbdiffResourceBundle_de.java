package sybase.dbcloud.dbdiff;

import java.util.ListResourceBundle;

/**
 * German messages for dbdiff
 */
public class DbdiffResourceBundle_de extends ListResourceBundle
{

    /**
     * Every key here must match a key in the English table exactly. A misspelled key would not
     * override anything, and the English text would appear instead. Each translation must keep the
     * placeholder numbers of its English text, even where word order changes. For example, "{0}
     * {1} und {2} {3} unterscheiden sich." still expects the first database's object type and name
     * as {0} and {1}. Several texts put the substituted value in double quotes where the English
     * puts it in single quotes or none. The usage text lists the same options as the English one,
     * and its column alignment differs because of longer German words.
     */
    static final Object contents[][] =
    {
        { 
          "INFO_USAGE",
          "Syntax:\n" +
          "    dbdiff [Optionen...]\n" +
          "Optionen:\n" +
          "  -c1 Verbindungszeichenfolge1    Verbindungszeichenfolge f\u00fcr die erste Datenbank\n" +
          "  -c2 Verbindungszeichenfolge2    Verbindungszeichenfolge f\u00fcr die zweite Datenbank\n" +
          "  -d                  Ausgabeliste der Differenzmengen zwischen Datenbanken\n" +
          "  -f  Ausgabedatei         Ausgabedatei (Standardwert diff.sql)\n" +
          "  -nogenerate         Vorhandene Datei reload[N].sql verwenden\n" +
          "  -noclean            Datei reload[N].sql nicht beim Beenden l\u00f6schen\n" +
          "  -s                  SQL-Skript ausgeben, um die erste Datenbank in die zweite Datenbank zu konvertieren (Standardwert)\n" },

        { "ERRM_UNKNOWN_OPTION",                      "Unbekannte Option: '{0}'" },
        { "ERRM_C1_AND_C2_MUST_BE_SPECIFIED",         "Die Optionen -c1 und -c2 m\u00fcssen beide angegeben werden." },
        { "ERRM_BOTH_D_AND_S_SPECIFIED",              "Es kann nur eine der Optionen -d und -s angegeben werden." },
        { "ERRM_CANT_DELETE_RELOAD_SCRIPT",           "Reload-Skript \"{0}\" kann nicht gel\u00f6scht werden." },
        { "ERRM_CANT_GENERATE_RELOAD_SCRIPT",         "Reload-Skript \"{0}\" kann nicht generiert werden." },
        { "ERRM_CANT_WRITE_OUTPUT",                   "Fehler beim Schreiben der Datei \"{0}\"" },
        { "ERRM_UNHANDLED_STATEMENT",                 "Nicht verarbeitete Anweisung in Datenbank \"{0}\":" },
        { "ERRM_UNHANDLED_STATEMENTS_DETECTED",       "Nicht verarbeitete Anweisungen erkannt (siehe Kommentare in der Ausgabe)." },

        { "DIFFHEADER_ONLY_IN_DATABASE_N",            "Nur in Datenbank \"{0}\": {1} {2}" },
        { "DIFFHEADER_DIFFERS_BETWEEN_DATABASES",     "{0} {1} und {2} {3} unterscheiden sich." },

        { "TABLE_TYPE_TABLE",                         "Tabelle" },
        { "TABLE_TYPE_GBLTEMP",                       "Globale tempor\u00e4re Tabelle" },
        { "TABLE_TYPE_PROXY",                         "Proxy-Tabelle" },

        { "VIEW_TYPE_VIEW",                           "Ansicht" },
        { "VIEW_TYPE_MATVIEW",                        "Materialisierte Ansicht" },

        { "INDEX_TYPE_PKEY",                          "Prim\u00e4rschl\u00fcssel" },
        { "INDEX_TYPE_FKEY",                          "Fremdschl\u00fcssel" },
        { "INDEX_TYPE_UNIQUE",                        "Eindeutigkeits-Integrit\u00e4tsregel" },
        { "INDEX_TYPE_INDEX",                         "Index" },

        { "TXTINDEX_TYPE_TXTINDEX",                   "Textindex" },

        { "TXTCONFIG_TYPE_TXTCONFIG",                 "Textkonfigurationsobjekt" },

        { "TRIGGER_TYPE_TRIGGER",                     "Trigger" },

        { "PROC_TYPE_PROC",                           "Prozedur" },
        { "PROC_TYPE_FUNC",                           "Funktion" },
        { "PROC_TYPE_REMPROC",                        "Entfernte Prozedur" },

        { "EVENT_TYPE_EVENT",                         "Ereignis" },

        { "DOMAIN_TYPE_DOMAIN",                       "Dom\u00e4ne" },

        { "SEQUENCEGEN_TYPE_SEQUENCEGEN",             "Sequenzgenerator" },

        { "SPATIALREFSYS_TYPE_SPATIALREFSYS",         "R\u00e4umliches Bezugssystem" },

        { "UNITOFMEASURE_TYPE_UNITOFMEASURE",         "Ma\u00dfeinheit" },

        { "EXTENV_TYPE_EXTENV",                       "Externe Umgebung" },

        { "EXTENVOBJ_TYPE_EXTENVOBJ",                 "Externes Umgebungsobjekt" },

        { "JAVACLASS_TYPE_JAVACLASS",                 "Java-Klasse" },

        { "JARFILE_TYPE_JARFILE",                     "JAR-Datei" },

        { "USER_TYPE_USER",                           "Benutzer" },
        { "USER_TYPE_GROUP",                          "Gruppe" },
        { "USER_TYPE_PUBLISHER",                      "Publikationseigent\u00fcmer" },
        { "USER_TYPE_REMOTE",                         "Entfernter Benutzer" },
        { "USER_TYPE_CONSOLIDATED",                   "Konsolidierter Benutzer" },

        { "LOGINPOL_TYPE_LOGINPOL",                   "Login-Richtlinie" },

        { "LOGINMAP_TYPE_INTEGRATED",                 "Integriertes Login" },
        { "LOGINMAP_TYPE_KERBEROS",                   "Kerberos-Login" },

        { "SRMSGTYPE_TYPE_SRMSGTYPE",                 "SQL Remote-Nachrichtentyp" },

        { "MLUSER_TYPE_MLUSER",                       "MobiLink-Benutzer" },

        { "PUB_TYPE_PUB",                             "Publikation" },

        { "SRSUB_TYPE_SRSUB",                         "SQL Remote-Subskription" },
        { "MLSUB_TYPE_MLSUB",                         "Synchronisationssubskription" },

        { "SYNCPROF_TYPE_SYNCPROF",                   "Synchronisationsprofil" },

        { "DBSPACE_TYPE_DBSPACE",                     "DBSpace" },

        { "REMSERVER_TYPE_REMSERVER",                 "Fremdserver" },

        { "DIRSERVER_TYPE_DIRSERVER",                 "Verzeichnisserver" },

        { "EXTLOGIN_TYPE_EXTLOGIN",                   "Externes Login" },

        { "WEBSERVICE_TYPE_WEBSERVICE",               "Webdienst" },

        { "MIRRORSERVER_TYPE_MIRRORSERVER",           "Spiegelserver" },

        { "MIRROROPTION_TYPE_MIRROROPTION",           "Spiegelserveroption" },

        { "DBOPTION_TYPE_DBOPTION",                   "Datenbankoption" },

        { "MESSAGE_TYPE_MESSAGE",                     "Nachricht" },

        { "COMMENT_DATABASE_N",                       "Datenbank \"{0}\":" },

        { "COMMENT_MODIFYING_DBSPACE_NOT_SUPPORTED",
          "DBSpace \"{0}\" kann nicht ge\u00e4ndert werden.\n" +
          "(\"ALTER DBSPACE ... [ AS Dateiname ]\" wird nicht unterst\u00fctzt.)" },

        { "COMMENT_MODIFYING_DOMAIN_NOT_SUPPORTED",
          "Dom\u00e4ne \"{0}\" kann nicht ge\u00e4ndert werden.\n" +
          "(\"ALTER DOMAIN ... [ Datentyp [ [ NOT ] NULL ] [ DEFAULT Standardwert ] [ CHECK ( Bedingung ) ] ]\" wird nicht unterst\u00fctzt.)" },

        { "COMMENT_MODIFYING_SERVER_NOT_SUPPORTED",
          "Schreibschutzattribut f\u00fcr Fremdserver \"{0}\" kann nicht ge\u00e4ndert werden.\n" +
          "(\"ALTER SERVER ... [ [ NOT ] READ ONLY ]\" wird nicht unterst\u00fctzt.)" },

        { "COMMENT_MODIFYING_TABLE_NOT_SUPPORTED",
          "DBSpace f\u00fcr Tabelle \"{0}\" kann nicht ge\u00e4ndert werden.\n" +
          "(\"ALTER TABLE ... [ IN DBSpace-Name ]\" wird nicht unterst\u00fctzt.)" },

        { "COMMENT_MODIFYING_GBLTEMPTABLE_NOT_SUPPORTED",
          "Commit-Aktion f\u00fcr globale tempor\u00e4re Tabelle \"{0}\" kann nicht ge\u00e4ndert werden.\n" +
          "(\"ALTER TABLE ... [ ON COMMIT ... ROWS | NOT TRANSACTIONAL ] [ SHARE BY ALL ]\" wird nicht unterst\u00fctzt.)" },

        { "COMMENT_MODIFYING_COLUMN_ORDER_NOT_SUPPORTED",
          "Spalten f\u00fcr Tabelle \"{0}\" kann nicht neu sortiert werden.\n" +
          "(Mit \"ALTER TABLE ... ADD Spaltenname ... \" werden nur Spalten am Ende der Tabelle hinzugef\u00fcgt.)" },

        { "COMMENT_MODIFYING_PUBLICATION_NOT_SUPPORTED",
          "Synchronisationstyp f\u00fcr Publikation \"{0}\" kann nicht ge\u00e4ndert werden.\n" +
          "(\"ALTER PUBLICATION ... [ WITH SCRIPTED UPLOAD | FOR DOWNLOAD ONLY ]\" wird nicht unterst\u00fctzt.)" }
    };

    /**
     * As with the English bundle, ListResourceBundle reads this array when this instance is first
     * queried and answers later lookups from its own map.
     */
    @Override
    public Object[][] getContents()
    {
        // The shared static table is returned directly on every call, so all instances of the
        // German bundle use the same pairs.
        return contents;
    }
}
