/*
 * Checks one generated script that mixes the main kinds of change. An unhandled statement in
 * database 1 becomes a leading comment block. A table in another user's schema is created between
 * SETUSER statements. A changed view is replaced with CREATE OR REPLACE, and a procedure only in
 * database 1 is dropped. The orders table is identical on both sides and produces nothing.
 */
package sybase.dbcloud.dbdiff;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptTest
{
    @TempDir
    Path dir;

    private static final String ORDERS =
        "CREATE TABLE \"DBA\".\"orders\" (\n" +
        "    \"id\"                             integer NOT NULL\n" +
        "   ,PRIMARY KEY (\"id\" ASC) \n" +
        ")";

    @Test
    void scriptCreatesDropsAndAltersWhatDiffers() throws IOException
    {
        String reload1 = Reloads.script(
            ORDERS,
            "CREATE VIEW \"DBA\".\"v\" AS select 1",
            "CREATE PROCEDURE \"DBA\".\"p\"()\nBEGIN\n  select 1\nEND",
            "call mystery()" );
        String reload2 = Reloads.script(
            ORDERS,
            "SETUSER \"clerk\"",
            "CREATE TABLE \"clerk\".\"notes\" (\n    \"n\"                              integer NULL\n)",
            "SETUSER",
            "CREATE VIEW \"DBA\".\"v\" AS select 2" );

        // The comment for the unhandled statement comes first, then the creation, then the
        // replacement, with the drop last.
        assertEquals(
            "// Unhandled statement in database 1:\n" +
            "// call mystery()\n\n" +
            "SETUSER \"clerk\";\n" +
            "CREATE TABLE \"clerk\".\"notes\" (\n    \"n\"                              integer NULL\n);\n" +
            "SETUSER;\n" +
            "CREATE OR REPLACE VIEW \"DBA\".\"v\" AS select 2;\n" +
            "DROP PROCEDURE \"DBA\".\"p\";\n",
            Reloads.script( dir, reload1, reload2 ) );
    }
}
