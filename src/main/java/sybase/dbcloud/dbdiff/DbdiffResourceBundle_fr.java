/*
 * Supplies the French text for dbdiff's user-facing messages as key/value pairs that
 * ListResourceBundle turns into a lookup table. ResourceBundle.getBundle picks this class for a
 * French locale by its _fr suffix. The superclass calls getContents once, when the first key is
 * requested, and serves later lookups from its own cached map. Keys missing here are looked up in
 * the parent bundle chain. The entries cover the command-line usage text, error messages, headers
 * for reported differences, labels for kinds of database object, and notes on which ALTER changes
 * cannot be expressed in the generated script.
 */
package sybase.dbcloud.dbdiff;

import java.util.ListResourceBundle;

/**
 * ResourceBundle containing language-specific strings.
 * This is the French version.
 * Contains commonly language-dependent strings seen by users.
 */
public class DbdiffResourceBundle_fr extends ListResourceBundle {
    /**
     * Each row is a two-element {key, value} pair. ListResourceBundle copies the rows into a hash
     * map, so if a key repeats, the later row wins, and a null key or value throws
     * NullPointerException when that map is built. Accented letters are written as Unicode
     * escapes, which keeps the source pure ASCII so it compiles to the same strings under any
     * source encoding. Markers such as {0} and {1} are left unfilled here; the code that formats
     * the text supplies them. Embedded newline escapes make INFO_USAGE and the COMMENT_ values
     * span several output lines. The usage columns line up only through the padding spaces inside
     * each literal.
     */
    static final Object[][] contents= {
            {"INFO_USAGE", 
                "Syntaxe :\n" +
                "    dbdiff [options...]\n" +
                "Options :\n" +
                "  -c1 cha\u00eene_conn1    cha\u00eene de connexion \u00e0 la premi\u00E8re base de donn\u00E9es\n" +
                "  -c2 cha\u00eene_conn2    cha\u00eene de connexion \u00e0 la seconde base de donn\u00E9es\n" +
                "  -d                  liste des diff\u00E9rences entre les bases de donn\u00E9es\n" +
                "  -f  fichier_r\u00E9s         fichier de r\u00E9sultat (diff.sql par d\u00E9faut)\n" +
                "  -nogenerate         utiliser le fichier reload[N].sql existant\n" +                
                "  -noclean            ne pas supprimer reload[N].sql \u00E0 la fin\n" +
                "  -s                  produire un script SQL qui convertit la premi\u00E8re base" +
                                  " de donn\u00E9es en seconde base de donn\u00E9es (par d\u00E9faut)\n"
            },
            {"ERRM_UNKNOWN_OPTION", "Option inconnue : '{0}'"},
            {"ERRM_C1_AND_C2_MUST_BE_SPECIFIED", "Les options -c1 et -c2 doivent \u00EAtre sp\u00E9cifi\u00E9es toutes les deux"},
            {"ERRM_BOTH_D_AND_S_SPECIFIED", "Seule l'option -d ou -s peut \u00EAtre sp\u00E9cifi\u00E9e"},
            {"ERRM_CANT_DELETE_RELOAD_SCRIPT", "Impossible de supprimer le script de rechargement '{0}'"},
            {"ERRM_CANT_GENERATE_RELOAD_SCRIPT", "Impossible de g\u00E9n\u00E9rer le script de rechargement '{0}'"},
            {"ERRM_CANT_WRITE_OUTPUT", "Erreur d'\u00E9criture du fichier '{0}'"},
            {"ERRM_UNHANDLED_STATEMENT", "Instruction non g\u00E9r\u00E9e dans la base de donn\u00E9es {0} :"},
            {"ERRM_UNHANDLED_STATEMENTS_DETECTED", "Instructions non g\u00E9r\u00E9es d\u00E9tect\u00E9es ; consulter les commentaires dans le r\u00E9sultat"},
            {"DIFFHEADER_ONLY_IN_DATABASE_N", "Uniquement dans la base de donn\u00E9es {0} : {1} {2}"},
            {"DIFFHEADER_DIFFERS_BETWEEN_DATABASES", "{0} {1} et {2} {3} sont diff\u00E9rentes"},
            
            {"TABLE_TYPE_TABLE", "Table"},
            {"TABLE_TYPE_GBLTEMP", "Table temporaire globale"},
            {"TABLE_TYPE_PROXY", "Table proxy"},        
            {"VIEW_TYPE_VIEW", "Affichage"},
            {"VIEW_TYPE_MATVIEW", "Vue mat\u00E9rialis\u00E9e"},
            {"INDEX_TYPE_PKEY", "Cl\u00E9 primaire"},
            {"INDEX_TYPE_FKEY", "Cl\u00E9 \u00E9trang\u00E8re"},
            {"INDEX_TYPE_UNIQUE", "Contrainte d'unicit\u00E9"},
            {"INDEX_TYPE_INDEX", "Index"},        
            {"TXTINDEX_TYPE_TXTINDEX", "Index textuel"},
            {"TXTCONFIG_TYPE_TXTCONFIG", "Objet de configuration de texte"},
            {"TRIGGER_TYPE_TRIGGER", "Trigger"},
            {"PROC_TYPE_PROC", "Proc\u00E9dure"},
            {"PROC_TYPE_FUNC", "Fonction"},
            {"PROC_TYPE_REMPROC", "Proc\u00E9dure distante"},
            {"EVENT_TYPE_EVENT", "Ev\u00E9nement"}, 
            {"DOMAIN_TYPE_DOMAIN", "Domaine"},
            {"SEQUENCEGEN_TYPE_SEQUENCEGEN", "G\u00E9n\u00E9rateur de s\u00E9quence"},
            {"SPATIALREFSYS_TYPE_SPATIALREFSYS", "Syst\u00E8me de r\u00E9f\u00E9rence spatiale"},
            {"UNITOFMEASURE_TYPE_UNITOFMEASURE", "Unit\u00E9 de mesure"},
            {"EXTENV_TYPE_EXTENV", "Environnement externe"},
            {"EXTENVOBJ_TYPE_EXTENVOBJ", "Objet d'environnement externe"},
            {"JAVACLASS_TYPE_JAVACLASS", "Classe Java"},
            {"JARFILE_TYPE_JARFILE", "Fichier JAR"},
            {"USER_TYPE_USER", "Utilisateur"},
            {"USER_TYPE_GROUP", "Groupe"},
            {"USER_TYPE_PUBLISHER", "Editeur"},
            {"USER_TYPE_REMOTE", "Utilisateur distant"},
            {"USER_TYPE_CONSOLIDATED", "Utilisateur consolid\u00E9"},
            {"LOGINPOL_TYPE_LOGINPOL", "Strat\u00E9gie de login"},
            {"LOGINMAP_TYPE_INTEGRATED", "Login int\u00E9gr\u00E9"},
            {"LOGINMAP_TYPE_KERBEROS", "Login Kerberos"},
            {"SRMSGTYPE_TYPE_SRMSGTYPE", "Type de message SQL Remote"},
            {"MLUSER_TYPE_MLUSER", "Utilisateur MobiLink"},
            {"PUB_TYPE_PUB", "Publication"},
            {"SRSUB_TYPE_SRSUB", "Souscription SQL Remote"},
            {"MLSUB_TYPE_MLSUB", "Souscription de synchronisation"},
            {"SYNCPROF_TYPE_SYNCPROF", "Profil de synchronisation"},  
            {"DBSPACE_TYPE_DBSPACE", "Dbspace"},
            {"REMSERVER_TYPE_REMSERVER", "Serveur distant"},
            {"DIRSERVER_TYPE_DIRSERVER", "Serveur d'acc\u00E8s aux r\u00E9pertoires"},
            {"EXTLOGIN_TYPE_EXTLOGIN", "Login externe"},
            {"WEBSERVICE_TYPE_WEBSERVICE", "Service Web"},
            {"MIRRORSERVER_TYPE_MIRRORSERVER", "Serveur miroir"},
            {"MIRROROPTION_TYPE_MIRROROPTION", "Option de miroir"},
            {"DBOPTION_TYPE_DBOPTION", "Option de base de donn\u00E9es"},
            {"MESSAGE_TYPE_MESSAGE", "Message"},
            
            {"COMMENT_DATABASE_N", "Base de donn\u00E9es {0} :"},
            
            {"COMMENT_MODIFYING_DBSPACE_NOT_SUPPORTED", 
                "Impossible de modifier le dbspace {0}\n" +
                "(\"ALTER DBSPACE ... [ AS nom_fich ]\" n'est pas prise en charge)"
            },
            {"COMMENT_MODIFYING_DOMAIN_NOT_SUPPORTED", 
                "Impossible de modifier le domaine {0}\n" +
                "(\"ALTER DOMAIN ... [ type_donn\u00E9es [ [ NOT ] NULL ] [ DEFAULT valeur_d\u00E9faut]" +
                                   " [ CHECK ( condition ) ] ]\" n'est pas prise en charge)"
            },
            {"COMMENT_MODIFYING_SERVER_NOT_SUPPORTED", 
                "Impossible de modifier l'attribut en lecture seule du serveur distant {0}\n" +
                "(\"ALTER SERVER ... [ [ NOT ] READ ONLY ]\" n'est pas prise en charge)"
            },
            {"COMMENT_MODIFYING_TABLE_NOT_SUPPORTED", 
                "Impossible de modifier le dbspace de la table {0}\n" +
                "(\"ALTER TABLE ... [ IN nom_dbspace ]\" n'est pas prise en charge)"
            },
            {"COMMENT_MODIFYING_GBLTEMPTABLE_NOT_SUPPORTED", 
                "Impossible de modifier l'action de validation de la table temporaire {0}\n" +
                "(\"ALTER TABLE ... [ ON COMMIT ... ROWS | NOT TRANSACTIONAL ] [ SHARE BY ALL ]\" " +
                "n'est pas prise en charge)"
            },
            {"COMMENT_MODIFYING_COLUMN_ORDER_NOT_SUPPORTED", 
                "Impossible de r\u00E9organiser les colonnes de la table {0}\n" +
                "(\"ALTER TABLE ... ADD nom_colonne ... \" ajoute des colonnes en fin de table uniquement)"
            },
            {"COMMENT_MODIFYING_PUBLICATION_NOT_SUPPORTED", 
                "Impossible de modifier le type de synchronisation de la publication {0}\n" +
                "(\"ALTER PUBLICATION ... [ WITH SCRIPTED UPLOAD | FOR DOWNLOAD ONLY ]\" " +
                "n'est pas prise en charge)"
            }
    };
    
    /**
     * Overrides the one abstract method ListResourceBundle requires. The superclass calls it
     * itself, rather than callers doing so, the first time a key is looked up or the key set is
     * requested. While building its map, the superclass casts each first element to String, so
     * every key must be a String. Every value in this table is also a String, so getString works
     * for any key present, while getStringArray on one of them would fail with a
     * ClassCastException.
     */
    @Override
    public Object[][] getContents() {
        // Returns the static array itself rather than a copy, so all instances of this bundle
        // share one table. The superclass reads the array only once and keeps its own map, so
        // changing array elements after the first lookup would not alter the strings this bundle
        // returns.
        return contents;
    }
}
