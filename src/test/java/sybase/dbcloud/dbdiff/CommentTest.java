package sybase.dbcloud.dbdiff;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A COMMENT ON statement is named after its object's keywords and name, and so belongs to that
 * object.
 */
class CommentTest
{
    /**
     * Handed to Reloads.script; JUnit gives each test a fresh temporary directory.
     */
    @TempDir
    Path dir;

    private static final String TABLE =
        "CREATE TABLE \"DBA\".\"t\" (\n" +
        "    \"a\"                              integer NOT NULL\n" +
        "   ,\"b\"                              long varchar NULL\n" +
        ")";
    private static final String INDEX = "CREATE INDEX \"ix\" ON \"DBA\".\"t\"\n    ( \"a\" ASC )";
    private static final String TEXT_INDEX =
        "CREATE TEXT INDEX \"ti\" ON \"DBA\".\"t\"\n    ( \"b\" ) CONFIGURATION \"DBA\".\"default_char\"";

    /**
     * A table, an index and a text index, each followed by a COMMENT ON with the given literal, so
     * the comments can vary while the objects stay the same.
     */
    private static String commented( String table, String index, String textIndex )
    {
        return Reloads.script(
            TABLE, "COMMENT ON TABLE \"DBA\".\"t\" IS \n\t" + table,
            INDEX, "COMMENT ON INDEX \"DBA\".\"t\".\"ix\" IS \n\t" + index,
            TEXT_INDEX, "COMMENT ON TEXT INDEX \"ti\" ON \"DBA\".\"t\" IS \n\t" + textIndex );
    }

    @Test
    void changedCommentsAloneAreSetAgain() throws IOException
    {
        // Only the three COMMENT ON statements are written, since the objects themselves are
        // unchanged.
        assertEquals(
            "COMMENT ON TABLE \"DBA\".\"t\" IS \n\t'new';\n" +
            "COMMENT ON INDEX \"DBA\".\"t\".\"ix\" IS \n\t'new';\n" +
            "COMMENT ON TEXT INDEX \"ti\" ON \"DBA\".\"t\" IS \n\t'new';\n",
            Reloads.script( dir, commented( "'t'", "'i'", "'ti'" ), commented( "'new'", "'new'", "'new'" ) ) );
    }

    @Test
    void commentGoesWithItsObject() throws IOException
    {
        String reload1 = commented( "'t'", "'i'", "'ti'" );

        // The index stays but its comment is gone, so the comment is cleared with IS NULL.
        assertEquals(
            "COMMENT ON INDEX \"DBA\".\"t\".\"ix\" IS NULL;\n",
            Reloads.script( dir, reload1, Reloads.script(
                TABLE, "COMMENT ON TABLE \"DBA\".\"t\" IS \n\t't'",
                INDEX,
                TEXT_INDEX, "COMMENT ON TEXT INDEX \"ti\" ON \"DBA\".\"t\" IS \n\t'ti'" ) ) );

        // With the index gone, dropping it is enough; no COMMENT ON is written for its comment.
        assertEquals(
            "DROP INDEX \"DBA\".\"t\".\"ix\";\n",
            Reloads.script( dir, reload1, Reloads.script(
                TABLE, "COMMENT ON TABLE \"DBA\".\"t\" IS \n\t't'",
                TEXT_INDEX, "COMMENT ON TEXT INDEX \"ti\" ON \"DBA\".\"t\" IS \n\t'ti'" ) ) );
    }
}
