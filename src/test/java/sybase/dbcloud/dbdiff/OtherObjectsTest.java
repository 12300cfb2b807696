/*
 * Checks the generated script for login policies, remote servers, options, publications and
 * synchronization subscriptions. It also checks the START/STOP SYNCHRONIZATION SCHEMA CHANGE block
 * that wraps changes to synchronized tables. Each test builds two reload scripts with
 * Reloads.script, compares them in a temp directory and asserts the exact script text, with "\n"
 * for line breaks and ";" after each statement. Publications come from the publication helper, so
 * the two sides differ only in options and articles.
 */
package sybase.dbcloud.dbdiff;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OtherObjectsTest
{
    @TempDir
    Path dir;

    private static final String T =
        "CREATE TABLE \"DBA\".\"t\" (\n    \"a\" integer NOT NULL\n   ,\"b\" integer NULL\n)";
    private static final String U =
        "CREATE TABLE \"DBA\".\"u\" (\n    \"c\" integer NOT NULL\n)";

    /**
     * Options go straight before "(" with no space added, and each article sits on its own
     * tab-indented line. For example, publication("", "TABLE \"DBA\".\"t\"") gives three lines:
     * the header ending in "(", a tab and the article, then ")".
     */
    private static String publication( String options, String... articles )
    {
        return "CREATE PUBLICATION \"DBA\".\"pub\" " + options + "(\n\t" + String.join( ",\n\t", articles ) + "\n)";
    }

    @Test
    void otherObjectsAreBroughtOver() throws IOException
    {
        // Database 1 sets two options and a login policy with max_connections. Database 2 drops
        // both options, lowers password_life_time, lacks max_connections, uses another server
        // class, and adds u with column c to the publication.
        String reload1 = Reloads.script(
            "GRANT CONNECT TO \"clerk\" IDENTIFIED BY 'pw'",
            "CREATE LOGIN POLICY \"lp\"\n    password_life_time=180\n    max_connections=5",
            "CREATE SERVER \"rs\" CLASS 'ODBC' USING 'dsn=a'",
            "SET OPTION \"PUBLIC\".\"blocking\"='Off'",
            "SET OPTION \"clerk\".\"blocking\"='Off'",
            T, U,
            publication( "", "TABLE \"DBA\".\"t\"" ) );
        String reload2 = Reloads.script(
            "GRANT CONNECT TO \"clerk\" IDENTIFIED BY 'pw'",
            "CREATE LOGIN POLICY \"lp\"\n    password_life_time=90",
            "CREATE SERVER \"rs\" CLASS 'JDBC' USING 'dsn=b'",
            T, U,
            publication( "", "TABLE \"DBA\".\"t\"", "TABLE \"DBA\".\"u\" (\"c\")" ) );

        // A policy setting missing in database 2 is reset with DEFAULT, and the settings are
        // listed with max_connections first rather than in database 1's order. Options only in
        // database 1 are reset: the user's to an empty value, the PUBLIC one to 'On'.
        assertEquals(
            "ALTER LOGIN POLICY \"lp\"\n    max_connections = DEFAULT\n    password_life_time = 90;\n" +
            "ALTER SERVER \"rs\" CLASS 'JDBC' USING 'dsn=b';\n" +
            "ALTER PUBLICATION \"DBA\".\"pub\" ADD TABLE \"DBA\".\"u\" (\"c\");\n" +
            "SET OPTION \"clerk\".\"blocking\"=;\n" +
            "SET OPTION \"PUBLIC\".\"blocking\"='On';\n",
            Reloads.script( dir, reload1, reload2 ) );
    }

    @Test
    void publicationArticlesAreDroppedAndAltered() throws IOException
    {
        // Database 2 adds FOR DOWNLOAD ONLY, drops article u, and narrows t's column list and
        // WHERE condition.
        String reload1 = Reloads.script( T, U,
            publication( "", "TABLE \"DBA\".\"t\" (\"a\",\"b\") WHERE \"a\" > 0", "TABLE \"DBA\".\"u\"" ) );
        String reload2 = Reloads.script( T, U,
            publication( "FOR DOWNLOAD ONLY", "TABLE \"DBA\".\"t\" (\"a\") WHERE \"a\" > 1" ) );
        String script = Reloads.script( dir, reload1, reload2 );

        // The synchronization type change cannot be scripted, so it becomes a comment block
        // quoting both definitions, followed by an empty line. The article changes are still
        // scripted, the drop before the alter.
        assertEquals(
            "// Can't modify synchronization type for publication \"DBA\".\"pub\"\n" +
            "// (\"ALTER PUBLICATION ... [ WITH SCRIPTED UPLOAD | FOR DOWNLOAD ONLY ]\" not supported)\n" +
            "// Database 1:\n// " + publication( "", "TABLE \"DBA\".\"t\" (\"a\",\"b\") WHERE \"a\" > 0", "TABLE \"DBA\".\"u\"" ).replace( "\n", "\n// " ) + "\n" +
            "// Database 2:\n// " + publication( "FOR DOWNLOAD ONLY", "TABLE \"DBA\".\"t\" (\"a\") WHERE \"a\" > 1" ).replace( "\n", "\n// " ) + "\n\n" +
            "ALTER PUBLICATION \"DBA\".\"pub\" DROP TABLE \"DBA\".\"u\";\n" +
            "ALTER PUBLICATION \"DBA\".\"pub\" ALTER TABLE \"DBA\".\"t\" (\"a\") WHERE \"a\" > 1;\n",
            script );
    }

    @Test
    void synchronizedTablesAreChangedInsideASchemaChange() throws IOException
    {
        // Prefix of the subscription statement; the tests append a quoted version or replace the
        // whole statement.
        String subscription = "CREATE SYNCHRONIZATION SUBSCRIPTION \"sub\" \n\tTO \"DBA\".\"pub\" FOR \"ml\" SCRIPT VERSION ";
        String reload1 = Reloads.script( T, U,
            publication( "", "TABLE \"DBA\".\"t\"", "TABLE \"DBA\".\"u\"" ),
            "CREATE SYNCHRONIZATION USER \"ml\" \n\tTYPE 'tcpip'",
            subscription + "'v1'" );
        // Database 2 removes column b from the published table t and moves the script version to
        // v2.
        String reload2 = Reloads.script( T.replace( "   ,\"b\" integer NULL\n", "" ), U,
            publication( "", "TABLE \"DBA\".\"t\"", "TABLE \"DBA\".\"u\"" ),
            "CREATE SYNCHRONIZATION USER \"ml\" \n\tTYPE 'tcpip'",
            subscription + "'v2'" );

        // Since t is published and subscribed, the column drop is wrapped in a schema change that
        // lists only t. The change opens with the new version on sub and closes after the
        // subscription itself is altered.
        assertEquals(
            "START SYNCHRONIZATION SCHEMA CHANGE FOR TABLES\n\t\"DBA\".\"t\"\n" +
            "SET SCRIPT VERSION = 'v2' ON SUBSCRIPTION \"sub\";\n" +
            "ALTER TABLE \"DBA\".\"t\" DROP \"b\";\n" +
            "ALTER SYNCHRONIZATION SUBSCRIPTION \"sub\"\n\tSET SCRIPT VERSION = 'v2';\n" +
            "STOP SYNCHRONIZATION SCHEMA CHANGE;\n",
            Reloads.script( dir, reload1, reload2 ) );
        // database 2 turned into 1 starts the schema change too
        assertEquals( Reloads.script( dir, reload2, reload1 ), Reloads.script( dir, reload1, reload2, false ) );

        // without a script version, the subscription is found by publication and user
        String noVersion = "CREATE SYNCHRONIZATION SUBSCRIPTION \"sub\" \n\tTO \"DBA\".\"pub\" FOR \"ml\"";
        // With no version on either side, the schema change sets '' and the subscription gets SET
        // SCRIPT VERSION = NULL on a single line.
        assertEquals(
            "START SYNCHRONIZATION SCHEMA CHANGE FOR TABLES\n\t\"DBA\".\"t\"\n" +
            "SET SCRIPT VERSION = '' ON SUBSCRIPTION \"sub\";\n" +
            "ALTER TABLE \"DBA\".\"t\" DROP \"b\";\n" +
            "ALTER SYNCHRONIZATION SUBSCRIPTION \"sub\" SET SCRIPT VERSION = NULL;\n" +
            "STOP SYNCHRONIZATION SCHEMA CHANGE;\n",
            Reloads.script( dir, reload1.replace( subscription + "'v1'", noVersion ),
                reload2.replace( subscription + "'v2'", noVersion ) ) );

        // a subscription of the same publication and user under another name is renamed
        assertEquals(
            "ALTER SYNCHRONIZATION SUBSCRIPTION \"sub1\"\n\tRENAME \"sub2\"\n\tTYPE 'https';\n",
            Reloads.script( dir, reload1.replace( subscription + "'v1'", noVersion.replace( "sub", "sub1" ) + "\n\tTYPE 'http'" ),
                reload1.replace( subscription + "'v1'", noVersion.replace( "sub", "sub2" ) + "\n\tTYPE 'https'" ) ) );

        // a publication subscribed to with no user names its tables alone
        String toPublication = "CREATE SYNCHRONIZATION SUBSCRIPTION \n\tTO \"DBA\".\"pub\"\n\tTYPE 'tcpip'";
        // Here the START statement is closed by ";" right after the table list, with no SET SCRIPT
        // VERSION following it.
        assertEquals(
            "START SYNCHRONIZATION SCHEMA CHANGE FOR TABLES\n\t\"DBA\".\"t\";\n" +
            "ALTER TABLE \"DBA\".\"t\" DROP \"b\";\n" +
            "STOP SYNCHRONIZATION SCHEMA CHANGE;\n",
            Reloads.script( dir, Reloads.script( T, U, publication( "", "TABLE \"DBA\".\"t\"" ), toPublication ),
                Reloads.script( T.replace( "   ,\"b\" integer NULL\n", "" ), U, publication( "", "TABLE \"DBA\".\"t\"" ), toPublication ) ) );

        // without a synchronization subscription, no schema change is started
        assertEquals( "ALTER TABLE \"DBA\".\"t\" DROP \"b\";\n",
            Reloads.script( dir, Reloads.script( T, U, publication( "", "TABLE \"DBA\".\"t\"" ) ),
                Reloads.script( T.replace( "   ,\"b\" integer NULL\n", "" ), U, publication( "", "TABLE \"DBA\".\"t\"" ) ) ) );
    }
}
