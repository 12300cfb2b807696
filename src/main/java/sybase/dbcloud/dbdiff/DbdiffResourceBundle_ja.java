/*
 * Supplies the Japanese text for dbdiff's user-facing messages, using the same keys as the French
 * bundle, as a ListResourceBundle. ResourceBundle.getBundle selects it for a Japanese locale
 * through the _ja suffix. getContents hands the superclass the key/value array on the first
 * lookup. After that, strings come from the superclass's cached map, and keys absent here fall
 * back to the parent bundle chain.
 */
package sybase.dbcloud.dbdiff;

import java.util.ListResourceBundle;

/**
 * ResourceBundle containing language-specific strings.
 * This is the Japanese version.
 * Contains commonly language-dependent strings seen by users.
 */
public class DbdiffResourceBundle_ja extends ListResourceBundle {
    /**
     * Unlike the French table, the Japanese characters appear literally rather than as Unicode
     * escapes. javac must therefore read this file with the encoding it was saved in, or the
     * compiled strings will not match the intended text. Rows are {key, value} pairs: a repeated
     * key keeps its last row, and a null entry throws NullPointerException when the superclass
     * builds its map. In the COMMENT_MODIFYING_ values, the newline escape puts the object name,
     * marker {0}, on the first line and the quoted ALTER clause on the second. The escaped double
     * quotes place literal quote marks inside the Java string.
     */
    static final Object[][] contents= {
            {"INFO_USAGE", 
                "用途 : \n" +
                "    dbdiff [options...]\n" +
                "Options:\n" +
                "  -c1 conn-string1    最初のデータベースの接続文字列 \n" +
                "  -c2 conn-string2    2 番目のデータベースの接続文字列 \n" +
                "  -d                  データベース間の差異の出力リスト \n" +
                "  -f  outfile         出力ファイル (デフォルトは is diff.sql) \n" +
                "  -nogenerate         既存の reload[N].sql を使用 \n" +
                "  -noclean            終了時に reload[N].sql を削除しない\n" +
                "   -s                  SQL スクリプトを出力して最初のデータベースを 2 番目のデータベース (デフォルト) に変換 \n" 
            },
            {"ERRM_UNKNOWN_OPTION", "不明なオプション : '{0}'"},
            {"ERRM_C1_AND_C2_MUST_BE_SPECIFIED", "-c1 と -c2 を指定する必要があります"},
            {"ERRM_BOTH_D_AND_S_SPECIFIED", "-d と -s の片方のみ指定できます"},
            {"ERRM_CANT_DELETE_RELOAD_SCRIPT", "再ロードスクリプト '{0}' を削除できません"},
            {"ERRM_CANT_GENERATE_RELOAD_SCRIPT", "再ロードスクリプト '{0}' を生成できません"},
            {"ERRM_CANT_WRITE_OUTPUT", "ファイル '{0}' への書き込み中にエラーが発生しました"},
            {"ERRM_UNHANDLED_STATEMENT", "データベース {0} の未処理文 :"},
            {"ERRM_UNHANDLED_STATEMENTS_DETECTED", "未処理文が検出されました。出力のコメントを参照してください"},
            {"DIFFHEADER_ONLY_IN_DATABASE_N", "データベース {0} にのみ : {1} {2}"},
            {"DIFFHEADER_DIFFERS_BETWEEN_DATABASES", "{0} {1} と {2} {3} が異なっています"},
            
            {"TABLE_TYPE_TABLE", "テーブル"},
            {"TABLE_TYPE_GBLTEMP", "グローバルテンポラリテーブル"},
            {"TABLE_TYPE_PROXY", "プロキシテーブル"},        
            {"VIEW_TYPE_VIEW", "ビュー"},
            {"VIEW_TYPE_MATVIEW", "マテリアライズドビュー"},
            {"INDEX_TYPE_PKEY", "プライマリーキー"},
            {"INDEX_TYPE_FKEY", "外部キー"},
            {"INDEX_TYPE_UNIQUE", "一意性制約"},
            {"INDEX_TYPE_INDEX", "インデックス"},        
            {"TXTINDEX_TYPE_TXTINDEX", "テキストインデックス"},
            {"TXTCONFIG_TYPE_TXTCONFIG", "テキスト設定オブジェクト"},
            {"TRIGGER_TYPE_TRIGGER", "トリガー"},
            {"PROC_TYPE_PROC", "プロシージャー"},
            {"PROC_TYPE_FUNC", "ファンクション"},
            {"PROC_TYPE_REMPROC", "リモートプロシージャー"},
            {"EVENT_TYPE_EVENT", "イベント"}, 
            {"DOMAIN_TYPE_DOMAIN", "ドメイン"},
            {"SEQUENCEGEN_TYPE_SEQUENCEGEN", "シーケンスジェネレーター"},
            {"SPATIALREFSYS_TYPE_SPATIALREFSYS", "空間参照系"},
            {"UNITOFMEASURE_TYPE_UNITOFMEASURE", "測定単位"},
            {"EXTENV_TYPE_EXTENV", "外部環境"},
            {"EXTENVOBJ_TYPE_EXTENVOBJ", "外部環境オブジェクト"},
            {"JAVACLASS_TYPE_JAVACLASS", "Java クラス"},
            {"JARFILE_TYPE_JARFILE", "JAR ファイル"},
            {"USER_TYPE_USER", "ユーザー"},
            {"USER_TYPE_GROUP", "グループ"},
            {"USER_TYPE_PUBLISHER", "パブリッシャー"},
            {"USER_TYPE_REMOTE", "リモートユーザー"},
            {"USER_TYPE_CONSOLIDATED", "統合ユーザー"},
            {"LOGINPOL_TYPE_LOGINPOL", "ログインポリシー"},
            {"LOGINMAP_TYPE_INTEGRATED", "統合化ログイン"},
            {"LOGINMAP_TYPE_KERBEROS", "Kerberos ログイン"},
            {"SRMSGTYPE_TYPE_SRMSGTYPE", "SQL Remote メッセージタイプ"},
            {"MLUSER_TYPE_MLUSER", "Mobile Link ユーザー"},
            {"PUB_TYPE_PUB", "パブリケーション"},
            {"SRSUB_TYPE_SRSUB", "SQL Remote サブスクリプション"},
            {"MLSUB_TYPE_MLSUB", "同期サブスクリプション"},
            {"SYNCPROF_TYPE_SYNCPROF", "同期プロファイル"},  
            {"DBSPACE_TYPE_DBSPACE", "DB 領域"},
            {"REMSERVER_TYPE_REMSERVER", "リモートサーバー"},
            {"DIRSERVER_TYPE_DIRSERVER", "ディレクトリサーバー"},
            {"EXTLOGIN_TYPE_EXTLOGIN", "外部ログイン"},
            {"WEBSERVICE_TYPE_WEBSERVICE", "Web サービス"},
            {"MIRRORSERVER_TYPE_MIRRORSERVER", "ミラーサーバー"},
            {"MIRROROPTION_TYPE_MIRROROPTION", "ミラーオプション"},
            {"DBOPTION_TYPE_DBOPTION", "データベースオプション"},
            {"MESSAGE_TYPE_MESSAGE", "メッセージ"},
            
            {"COMMENT_DATABASE_N", "データベース {0} :"},
            
            {"COMMENT_MODIFYING_DBSPACE_NOT_SUPPORTED", 
                "dbspace {0}\n" +
                "(\"ALTER DBSPACE を変更できません...[ AS filename ]\" はサポートされていません)"
            },
            {"COMMENT_MODIFYING_DOMAIN_NOT_SUPPORTED", 
                "ドメイン {0}\n" +
                "(\"ALTER DOMAIN を変更できません...[ data-type [ [ NOT ] NULL ] [ DEFAULT default-value ]" +
                                   " [ CHECK ( condition ) ] ]\" はサポートされていません)"
            },
            {"COMMENT_MODIFYING_SERVER_NOT_SUPPORTED", 
                "リモートサーバー {0}\n" +
                "(\"ALTER SERVER の読み込み専用属性を変更できません...[ [ NOT ] READ ONLY ]\" はサポートされていません)"
            },
            {"COMMENT_MODIFYING_TABLE_NOT_SUPPORTED", 
                "テーブル {0}\n" +
                "(\"ALTER TABLE の dbspace を変更できません...[ IN dbspace-name ]\" はサポートされていません)"
            },
            {"COMMENT_MODIFYING_GBLTEMPTABLE_NOT_SUPPORTED", 
                "グローバルテンポラリテーブル {0}\n" +
                "(\"ALTER TABLE のコミットアクションを変更できません...[ ON COMMIT ..." +
                "ROWS | NOT TRANSACTIONAL ] [ SHARE BY ALL ]\" はサポートされていません)"
            },
            {"COMMENT_MODIFYING_COLUMN_ORDER_NOT_SUPPORTED", 
                "テーブル {0}\n" +
                "(\"ALTER TABLE のカラムの順序を変更できません...ADD column-name ... \" はカラムをテーブルの最後にのみ追加します)"
            },
            {"COMMENT_MODIFYING_PUBLICATION_NOT_SUPPORTED", 
                "パブリケーション {0}\n" +
                "(\"ALTER PUBLICATION の同期タイプを変更できません...[ WITH SCRIPTED " +
                "UPLOAD | FOR DOWNLOAD ONLY ]\" はサポートされていません)"
            }
    };
    
    /**
     * Required by ListResourceBundle, which calls it itself when a key or the key set is first
     * requested. The superclass casts each key to String as it builds its map. Every value here is
     * a String, so getString succeeds for any key in the table.
     */
    @Override
    public Object[][] getContents() {
        // Hands back the shared static array, not a copy. The superclass reads it once and caches
        // the result, so edits to the array after the first lookup never show up through this
        // bundle.
        return contents;
    }
}
