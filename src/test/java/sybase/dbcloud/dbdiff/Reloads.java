package sybase.dbcloud.dbdiff;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Runs Dbdiff on two reload scripts given as text, as DbdiffCmd does.
 */
final class Reloads
{
    /**
     * Tests write "\n" and swap it for the separator both on the way in and on the way out, so
     * expectations hold on every platform.
     */
    static final String NL = Dbdiff.LINE_SEPARATOR;

    private Reloads()
    {
    }

    /**
     * Joins statements into a reload script, each followed by a "go" line; "\n" stands for the
     * line separator.
     */
    static String script( String... statements )
    {
        StringBuilder sb = new StringBuilder();
        // Each statement is followed by a "go" line and an empty line. With no statements the
        // result is "".
        for ( String statement : statements ) {
            sb.append( statement.replace( "\n", NL ) ).append( NL ).append( "go" ).append( NL ).append( NL );
        }
        return sb.toString();
    }

    static Dbdiff diff( Path dir, String reload1, String reload2 ) throws IOException
    {
        // The fixed names are overwritten on each call, so one test may diff several pairs in the
        // same directory.
        Path file1 = Files.writeString( dir.resolve( "reload1.sql" ), reload1, StandardCharsets.UTF_8 );
        Path file2 = Files.writeString( dir.resolve( "reload2.sql" ), reload2, StandardCharsets.UTF_8 );
        Dbdiff dbdiff = new Dbdiff( false );
        // "1" and "2" are the names shown as "database 1" and "database 2".
        dbdiff.diff( "1", file1.toString(), "2", file2.toString() );
        return dbdiff;
    }

    /**
     * The script that turns database 1 into database 2 (2 into 1 when not db1First), each
     * statement followed by ";" and each comment block by an empty line, with "\n" as the line
     * separator.
     */
    static String script( Path dir, String reload1, String reload2 ) throws IOException
    {
        return script( dir, reload1, reload2, true );
    }

    static String script( Path dir, String reload1, String reload2, boolean db1First ) throws IOException
    {
        StringWriter writer = new StringWriter();
        // ";" plus the separator ends each statement, and an empty line follows each comment
        // block.
        diff( dir, reload1, reload2 ).writeScript( db1First, writer, ";" + NL, NL + NL, null );
        return writer.toString().replace( NL, "\n" );
    }

    /**
     * The list of differences, database 1's side first unless not db1First, statements ending
     * with ";".
     */
    static String diffs( Path dir, String reload1, String reload2 ) throws IOException
    {
        return diffs( dir, reload1, reload2, true );
    }

    static String diffs( Path dir, String reload1, String reload2, boolean db1First ) throws IOException
    {
        StringWriter writer = new StringWriter();
        diff( dir, reload1, reload2 ).writeDiffs( db1First, writer, ";" + NL );
        return writer.toString().replace( NL, "\n" );
    }
}
