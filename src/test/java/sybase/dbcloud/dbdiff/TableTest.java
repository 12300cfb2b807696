/*
 * Checks how table differences become ALTER statements, and when they become comment blocks
 * because the change cannot be expressed. Each test compares two scripts with Reloads.script and
 * asserts the exact output, including the order of steps. For example, something must be
 * unclustered before another thing is clustered, and a changed index is dropped before it is
 * recreated. The table helper builds a CREATE TABLE in the reload scripts' layout: the first item
 * indented four spaces, each later one on its own line led by three spaces and a comma.
 */
package sybase.dbcloud.dbdiff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TableTest
{
    @TempDir
    Path dir;

    /**
     * Target of the foreign keys below; it is identical on both sides, so it adds nothing unless
     * its comment changes.
     */
    private static final String PARENT =
        "CREATE TABLE \"DBA\".\"parent\" (\n" +
        "    \"id\"                             integer NOT NULL\n" +
        "   ,PRIMARY KEY (\"id\" ASC) \n" +
        ")";

    private static String table( String name, String... lines )
    {
        // For example, table("c", "\"b\" integer NULL") gives the CREATE TABLE header ending in
        // "(", then four spaces and the column, then ")" on its own line.
        return "CREATE TABLE \"DBA\".\"" + name + "\" (\n    " + String.join( "\n   ,", lines ) + "\n)";
    }

    @Test
    void tableIsAlteredInPlace() throws IOException
    {
        // Database 1's t has column old and an ascending index on pid. Database 2 drops old, makes
        // qty bigint NOT NULL DEFAULT 0, adds note with a comment, turns the index DESC and adds a
        // foreign key to parent.
        String reload1 = Reloads.script(
            PARENT,
            table( "t", "\"id\" integer NOT NULL", "\"qty\" integer NULL", "\"old\" char(10) NULL",
                   "\"pid\" integer NULL", "PRIMARY KEY (\"id\" ASC) " ),
            "CREATE INDEX \"ix_pid\" ON \"DBA\".\"t\"\n    ( \"pid\" ASC )" );
        String reload2 = Reloads.script(
            PARENT,
            table( "t", "\"id\" integer NOT NULL", "\"qty\" bigint NOT NULL DEFAULT 0",
                   "\"pid\" integer NULL", "\"note\" varchar(20) NULL", "PRIMARY KEY (\"id\" ASC) " ),
            "COMMENT ON COLUMN \"DBA\".\"t\".\"note\" IS \n\t'a note'",
            "CREATE INDEX \"ix_pid\" ON \"DBA\".\"t\"\n    ( \"pid\" DESC )",
            "ALTER TABLE \"DBA\".\"t\"\n    ADD FOREIGN KEY \"fk_parent\" (\"pid\" ASC)\n    REFERENCES \"DBA\".\"parent\" (\"id\")" );

        // Type, nullability and default of qty each get their own ALTER. The new column is
        // followed by its comment, then the foreign key. The changed index is not altered but
        // dropped and created again, last of all.
        assertEquals(
            "ALTER TABLE \"DBA\".\"t\" DROP \"old\";\n" +
            "ALTER TABLE \"DBA\".\"t\" ALTER \"qty\" bigint;\n" +
            "ALTER TABLE \"DBA\".\"t\" ALTER \"qty\" NOT NULL;\n" +
            "ALTER TABLE \"DBA\".\"t\" ALTER \"qty\" SET DEFAULT 0;\n" +
            "ALTER TABLE \"DBA\".\"t\" ADD \"note\" varchar(20) NULL;\n" +
            "COMMENT ON COLUMN \"DBA\".\"t\".\"note\" IS 'a note';\n" +
            "ALTER TABLE \"DBA\".\"t\"\n    ADD FOREIGN KEY \"fk_parent\" (\"pid\" ASC)\n    REFERENCES \"DBA\".\"parent\" (\"id\");\n" +
            "DROP INDEX \"DBA\".\"t\".\"ix_pid\";\n" +
            "CREATE INDEX \"ix_pid\" ON \"DBA\".\"t\"\n    ( \"pid\" DESC );\n",
            Reloads.script( dir, reload1, reload2 ) );

        // a foreign key is kept when a column of the name it references is dropped
        String key = "ALTER TABLE \"DBA\".\"c\"\n    ADD FOREIGN KEY \"fk\" (\"b\" ASC)\n    REFERENCES \"DBA\".\"parent\" (\"id\")";
        // c loses its column id, the name of the column the key references in parent, yet no DROP
        // FOREIGN KEY is written.
        assertEquals( "ALTER TABLE \"DBA\".\"c\" DROP \"id\";\n",
            Reloads.script( dir, Reloads.script( PARENT, table( "c", "\"id\" integer NULL", "\"b\" integer NULL" ), key ),
                Reloads.script( PARENT, table( "c", "\"b\" integer NULL" ), key ) ) );

        // a changed or dropped primary key comment is written once
        String comment = "COMMENT ON PRIMARY KEY ON \"DBA\".\"parent\" IS \n\t";
        // The new text from database 2 is used. When only database 1 has the comment, IS NULL
        // removes it.
        assertEquals( "COMMENT ON PRIMARY KEY ON \"DBA\".\"parent\" IS 'new';\n",
            Reloads.script( dir, Reloads.script( PARENT, comment + "'old'" ), Reloads.script( PARENT, comment + "'new'" ) ) );
        assertEquals( "COMMENT ON PRIMARY KEY ON \"DBA\".\"parent\" IS NULL;\n",
            Reloads.script( dir, Reloads.script( PARENT, comment + "'old'" ), Reloads.script( PARENT ) ) );
    }

    @Test
    void unnamedCheckGoneDropsAndAddsAllChecks() throws IOException
    {
        // Database 1's t has an unnamed check on column a, a check named cb on column b, and an
        // unnamed table check a < b.
        String reload1 = Reloads.script( table( "t", "\"a\" integer NULL check(a > 0)",
            "\"b\" integer NULL CONSTRAINT \"cb\" check(b > 0)", "check(a < b)" ) );

        // Removing the unnamed table check needs DROP CHECK on the table, which drops every check.
        // So the column checks that database 2 keeps are added back afterwards.
        assertEquals(
            "ALTER TABLE \"DBA\".\"t\" DROP CHECK;\n" +
            "ALTER TABLE \"DBA\".\"t\" ALTER \"a\" ADD check(a > 0);\n" +
            "ALTER TABLE \"DBA\".\"t\" ALTER \"b\" ADD CONSTRAINT \"cb\" check(b > 0);\n",
            Reloads.script( dir, reload1, Reloads.script( table( "t", "\"a\" integer NULL check(a > 0)",
                "\"b\" integer NULL CONSTRAINT \"cb\" check(b > 0)" ) ) ) );

        // a named one is dropped by name, and an unnamed column check drops that column's checks
        assertEquals(
            "ALTER TABLE \"DBA\".\"t\" ALTER \"a\" DROP CHECK;\n" +
            "ALTER TABLE \"DBA\".\"t\" ALTER \"b\" DROP CONSTRAINT \"cb\";\n" +
            "ALTER TABLE \"DBA\".\"t\" ALTER \"a\" ADD check(a > 1);\n",
            Reloads.script( dir, reload1, Reloads.script( table( "t", "\"a\" integer NULL check(a > 1)",
                "\"b\" integer NULL", "check(a < b)" ) ) ) );

        // a condition may hold parentheses
        assertEquals(
            "ALTER TABLE \"DBA\".\"t\" ALTER \"b\" DROP CHECK;\n" +
            "ALTER TABLE \"DBA\".\"t\" ALTER \"s\" DROP CONSTRAINT \"cs\";\n" +
            "ALTER TABLE \"DBA\".\"t\" ALTER \"b\" ADD check(length(b) > 5);\n" +
            "ALTER TABLE \"DBA\".\"t\" ALTER \"s\" ADD CONSTRAINT \"cs\" check(s in ('a','b','c'));\n",
            Reloads.script( dir,
                Reloads.script( table( "t", "\"b\" varchar(10) NULL check(length(b) > 0)",
                    "\"s\" char(1) NULL CONSTRAINT \"cs\" check(s in ('a','b'))" ) ),
                Reloads.script( table( "t", "\"b\" varchar(10) NULL check(length(b) > 5)",
                    "\"s\" char(1) NULL CONSTRAINT \"cs\" check(s in ('a','b','c'))" ) ) ) );
    }

    @Test
    void clusteredKeyOrIndexUnclustersTheTableFirst() throws IOException
    {
        // Clustered index on b that database 1 starts with in each case.
        String index = "CREATE CLUSTERED INDEX \"ix_b\" ON \"DBA\".\"t\"\n    ( \"b\" ASC )";
        String reload1 = Reloads.script( table( "t", "\"a\" integer NOT NULL", "\"b\" integer NULL" ), index );

        // The index gives up clustering first so the new primary key can be clustered. The index,
        // plain in database 2, is then dropped and recreated.
        assertEquals(
            "ALTER INDEX \"ix_b\" ON \"DBA\".\"t\" NONCLUSTERED;\n" +
            "ALTER TABLE \"DBA\".\"t\" ADD PRIMARY KEY CLUSTERED (\"a\" ASC);\n" +
            "DROP INDEX \"DBA\".\"t\".\"ix_b\";\n" +
            "CREATE INDEX \"ix_b\" ON \"DBA\".\"t\"\n    ( \"b\" ASC );\n",
            Reloads.script( dir, reload1, Reloads.script(
                table( "t", "\"a\" integer NOT NULL", "\"b\" integer NULL", "PRIMARY KEY CLUSTERED (\"a\" ASC) " ),
                index.replace( "CLUSTERED ", "" ) ) ) );

        // The key stays clustered on both sides, but creating the new clustered index requires the
        // key to be unclustered beforehand.
        assertEquals(
            "ALTER INDEX PRIMARY KEY ON \"DBA\".\"t\" NONCLUSTERED;\n" +
            "CREATE CLUSTERED INDEX \"ix_b\" ON \"DBA\".\"t\"\n    ( \"b\" ASC );\n",
            Reloads.script( dir,
                Reloads.script( table( "t", "\"a\" integer NOT NULL", "\"b\" integer NULL", "PRIMARY KEY CLUSTERED (\"a\" ASC) " ) ),
                Reloads.script( table( "t", "\"a\" integer NOT NULL", "\"b\" integer NULL", "PRIMARY KEY CLUSTERED (\"a\" ASC) " ), index ) ) );

        // Foreign key present on both sides; database 2 adds ON DELETE CASCADE CLUSTERED to it.
        String key = "ALTER TABLE \"DBA\".\"t\"\n    ADD FOREIGN KEY \"fk_p\" (\"b\" ASC)\n    REFERENCES \"DBA\".\"parent\" (\"id\")";
        String table = table( "t", "\"a\" integer NOT NULL", "\"b\" integer NULL" );
        // The changed key is dropped and added again. Because it becomes clustered, the index is
        // unclustered first, and the index itself is recreated last.
        assertEquals(
            "ALTER INDEX \"ix_b\" ON \"DBA\".\"t\" NONCLUSTERED;\n" +
            "ALTER TABLE \"DBA\".\"t\" DROP FOREIGN KEY \"fk_p\";\n" +
            key + "\n    ON DELETE CASCADE CLUSTERED;\n" +
            "DROP INDEX \"DBA\".\"t\".\"ix_b\";\n" +
            "CREATE INDEX \"ix_b\" ON \"DBA\".\"t\"\n    ( \"b\" ASC );\n",
            Reloads.script( dir, Reloads.script( PARENT, table, index, key ),
                Reloads.script( PARENT, table, index.replace( "CLUSTERED ", "" ), key + "\n    ON DELETE CASCADE CLUSTERED" ) ) );
    }

    @Test
    void whatCannotBeAlteredIsWrittenAsComments() throws IOException
    {
        // Same columns, different dbspace after IN.
        String dbspace1 = table( "t", "\"a\" integer NULL" ) + " IN \"system\"";
        String dbspace2 = table( "t", "\"a\" integer NULL" ) + " IN \"other\"";
        // There is no ALTER for a dbspace change, so the output is only a comment block quoting
        // both definitions and ending with an empty line.
        assertEquals( "// Can't modify dbspace for table \"DBA\".\"t\"\n" +
            "// (\"ALTER TABLE ... [ IN dbspace-name ]\" not supported)\n" +
            "// Database 1:\n// " + dbspace1.replace( "\n", "\n// " ) + "\n" +
            "// Database 2:\n// " + dbspace2.replace( "\n", "\n// " ) + "\n\n",
            Reloads.script( dir, Reloads.script( dbspace1 ), Reloads.script( dbspace2 ) ) );
        // With database 2 first, the quoted definitions swap: database 2's is labelled and printed
        // before database 1's.
        assertTrue( Reloads.script( dir, Reloads.script( dbspace1 ), Reloads.script( dbspace2 ), false )
            .contains( "// Database 2:\n// " + dbspace2.replace( "\n", "\n// " ) + "\n// Database 1:\n" ) );

        // Global temporary table whose commit action is the only difference between the sides.
        String temp1 = "CREATE GLOBAL TEMPORARY TABLE \"DBA\".\"g\" (\n    \"x\" integer NOT NULL\n) ON COMMIT DELETE ROWS";
        String temp2 = temp1.replace( "DELETE", "PRESERVE" );
        assertEquals( "// Can't modify commit action for global temporary table \"DBA\".\"g\"\n" +
            "// (\"ALTER TABLE ... [ ON COMMIT ... ROWS | NOT TRANSACTIONAL ] [ SHARE BY ALL ]\" not supported)\n" +
            "// Database 1:\n// " + temp1.replace( "\n", "\n// " ) + "\n" +
            "// Database 2:\n// " + temp2.replace( "\n", "\n// " ) + "\n\n",
            Reloads.script( dir, Reloads.script( temp1 ), Reloads.script( temp2 ) ) );

        // Same columns in another order. ADD only appends columns, so a reordering cannot be
        // scripted and is reported as a comment block instead.
        String order1 = table( "t", "\"a\" integer NULL", "\"b\" integer NULL" );
        String order2 = table( "t", "\"b\" integer NULL", "\"a\" integer NULL" );
        assertEquals( "// Can't reorder columns for table \"DBA\".\"t\"\n" +
            "// (\"ALTER TABLE ... ADD column-name ... \" adds columns to end of table only)\n" +
            "// Database 1:\n// " + order1.replace( "\n", "\n// " ) + "\n" +
            "// Database 2:\n// " + order2.replace( "\n", "\n// " ) + "\n\n",
            Reloads.script( dir, Reloads.script( order1 ), Reloads.script( order2 ) ) );
    }
}
