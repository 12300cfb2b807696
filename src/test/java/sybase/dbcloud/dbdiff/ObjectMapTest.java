/*
 * Tests how Dbdiff groups reload-script statements into named objects and how it lists their
 * differences as text. Reloads writes the two scripts into the temp directory and runs the
 * comparison. Statements that depend on another object, such as grants and foreign keys, are filed
 * under that object. So a changed grant shows as a difference in both the table it covers and the
 * user it names. Expected listings mark database 1's lines with "<", put "---" between the sides,
 * mark database 2's lines with ">", and end each entry with an empty line.
 */
package sybase.dbcloud.dbdiff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ObjectMapTest
{
    @TempDir
    Path dir;

    /**
     * Shared statements; Reloads.script turns their embedded \n into the platform line separator.
     */
    private static final String USER = "GRANT CONNECT TO \"clerk\" IDENTIFIED BY 'pw'";
    private static final String T = "CREATE TABLE \"DBA\".\"t\" (\n    \"a\" integer NOT NULL\n)";
    private static final String OLD = "CREATE TABLE \"DBA\".\"old\" (\n    \"a\" integer NOT NULL\n)";
    private static final String PROC = "CREATE PROCEDURE \"DBA\".\"p\"()\nBEGIN\n  select 1\nEND";

    @Test
    void differencesAreListedGroupByGroup() throws IOException
    {
        // Database 1 has table old, view v selecting 1, and only SELECT granted. Database 2 lacks
        // old, changes v, and grants SELECT,UPDATE.
        String reload1 = Reloads.script( USER, T, OLD, "CREATE VIEW \"DBA\".\"v\" AS select 1", PROC,
            "GRANT SELECT ON \"DBA\".\"t\" TO \"clerk\"" );
        String reload2 = Reloads.script( USER, T, "CREATE VIEW \"DBA\".\"v\" AS select 2", PROC,
            "GRANT SELECT,UPDATE ON \"DBA\".\"t\" TO \"clerk\"" );

        // Entries come in the order tables, views, users, each headed by the type and name of both
        // sides. Procedure p is the same on both sides and is absent. The changed grant appears
        // under both table t and user clerk.
        assertEquals(
            "Only in database 1: Table \"DBA\".\"old\"\n" +
            "< CREATE TABLE \"DBA\".\"old\" (\n<     \"a\" integer NOT NULL\n< );\n\n" +
            "Table \"DBA\".\"t\" and Table \"DBA\".\"t\" differ\n" +
            "< CREATE TABLE \"DBA\".\"t\" (\n<     \"a\" integer NOT NULL\n< );\n" +
            "< GRANT SELECT ON \"DBA\".\"t\" TO \"clerk\";\n" +
            "---\n" +
            "> CREATE TABLE \"DBA\".\"t\" (\n>     \"a\" integer NOT NULL\n> );\n" +
            "> GRANT SELECT,UPDATE ON \"DBA\".\"t\" TO \"clerk\";\n\n" +
            "View \"DBA\".\"v\" and View \"DBA\".\"v\" differ\n" +
            "< CREATE VIEW \"DBA\".\"v\" AS select 1;\n---\n> CREATE VIEW \"DBA\".\"v\" AS select 2;\n\n" +
            "User \"clerk\" and User \"clerk\" differ\n" +
            "< GRANT CONNECT TO \"clerk\" IDENTIFIED BY 'pw';\n< GRANT SELECT ON \"DBA\".\"t\" TO \"clerk\";\n---\n" +
            "> GRANT CONNECT TO \"clerk\" IDENTIFIED BY 'pw';\n> GRANT SELECT,UPDATE ON \"DBA\".\"t\" TO \"clerk\";\n\n",
            Reloads.diffs( dir, reload1, reload2 ) );

        // database 2 first: each side keeps its own database's name
        String diffs = Reloads.diffs( dir, reload1, reload2, false );
        // With database 2 first, the entry still says "Only in database 1", but its lines now
        // carry ">" because database 1's side is printed second.
        assertTrue( diffs.startsWith( "Only in database 1: Table \"DBA\".\"old\"\n> CREATE TABLE" ), diffs );
    }

    @Test
    void subscriptionsAreListedUnderTheirNames() throws IOException
    {
        String remote = "CREATE SUBSCRIPTION TO \"DBA\".\"pub1\" %sFOR \"u3\"";
        // Database 1 has the subscription without a value and with east; database 2 has it with
        // east and west. So east matches and the other two each appear once.
        String remote1 = Reloads.script( String.format( remote, "" ), String.format( remote, "('east') " ) );
        String remote2 = Reloads.script( String.format( remote, "('east') " ), String.format( remote, "('west') " ) );
        String diffs = Reloads.diffs( dir, remote1, remote2 );
        // A parenthesized value becomes a fourth name part, so subscriptions with and without one
        // are different objects.
        assertTrue( diffs.endsWith(
            "Only in database 1: SQL Remote subscription \"DBA\".\"pub1\".\"u3\"\n" +
            "< CREATE SUBSCRIPTION TO \"DBA\".\"pub1\" FOR \"u3\";\n\n" +
            "Only in database 2: SQL Remote subscription \"DBA\".\"pub1\".\"u3\".\"('west')\"\n" +
            "> CREATE SUBSCRIPTION TO \"DBA\".\"pub1\" ('west') FOR \"u3\";\n\n" ), diffs );

        // a synchronization subscription renamed differs from itself
        String sync = "CREATE SYNCHRONIZATION SUBSCRIPTION \"%s\" \n\tTO \"DBA\".\"pub\" FOR \"ml\"";
        // Both are keyed by publication pub and user ml, so the quoted names sub1 and sub2 do not
        // split them into two objects.
        diffs = Reloads.diffs( dir, Reloads.script( String.format( sync, "sub1" ) ), Reloads.script( String.format( sync, "sub2" ) ) );
        assertTrue( diffs.endsWith(
            "Synchronization subscription \"DBA\".\"pub\".\"ml\" and Synchronization subscription \"DBA\".\"pub\".\"ml\" differ\n" +
            "< " + String.format( sync, "sub1" ).replace( "\n", "\n< " ) + ";\n---\n" +
            "> " + String.format( sync, "sub2" ).replace( "\n", "\n> " ) + ";\n\n" ), diffs );
    }

    @Test
    void objectMapGivesEachObjectsDefinitionUnderItsGroup() throws IOException
    {
        String function = "CREATE FUNCTION \"DBA\".\"f\"()\nRETURNS integer\nBEGIN\n  RETURN 1\nEND";
        // The second script is empty, so the map read with true holds the first script's objects.
        Map<ObjectGroup, Map<ObjectName, ObjectDefinition>> map =
            Reloads.diff( dir, Reloads.script( PROC, function, "GRANT EXECUTE ON \"DBA\".\"f\" TO \"clerk\"",
                "GRANT CONNECT,DBA,GROUP TO \"staff\"", T, OLD,
                "ALTER TABLE \"DBA\".\"t\"\n    ADD FOREIGN KEY \"fk\" (\"a\" ASC)\n    REFERENCES \"DBA\".\"old\" (\"a\")",
                "ALTER TABLE \"DBA\".\"t\" RENAME CONSTRAINT \"fk\" TO \"fk_old\"" ), "" )
                   .getObjectMap( true );

        // A function is filed under PROCEDURE but displays as Function. The grant on f follows its
        // definition, whose \n have become Reloads.NL.
        ObjectDefinition f = map.get( ObjectGroup.PROCEDURE ).get( OwnedObjectName.getInstance( "\"DBA\"", "\"f\"" ) );
        assertEquals( "Function", f.displayTypeName );
        assertEquals( Arrays.asList( function.replace( "\n", Reloads.NL ),
                                     "GRANT EXECUTE ON \"DBA\".\"f\" TO \"clerk\"" ), f.sqls );
        assertEquals( "Procedure", map.get( ObjectGroup.PROCEDURE ).get( ObjectName.getInstance( "\"DBA\".\"p\"" ) ).displayTypeName );
        // CONNECT,DBA,GROUP makes staff display as Group, and USER holds exactly two entries.
        assertEquals( "Group", map.get( ObjectGroup.USER ).get( ObjectName.getInstance( "\"staff\"" ) ).displayTypeName );
        assertEquals( 2, map.get( ObjectGroup.USER ).size() );
        // a renamed foreign key goes with its own table
        assertTrue( map.get( ObjectGroup.TABLE ).get( OwnedObjectName.getInstance( "\"DBA\"", "\"t\"" ) ).sqls
                       .contains( "ALTER TABLE \"DBA\".\"t\" RENAME CONSTRAINT \"fk\" TO \"fk_old\"" ) );
    }
}
