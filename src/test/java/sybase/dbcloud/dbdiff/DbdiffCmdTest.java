/*
 * Runs the command-line entry point end to end as a separate JVM, with a fresh temporary directory
 * as its working directory. It then checks the exit code, the captured standard output and error,
 * and the files left behind. Each run or runIn call overwrites the shared exitCode, out and err
 * fields, so assertions must read them before the next run. PATH starts with the stubs directory
 * so programs there are found first. With -nogenerate, tests supply reload1.sql and reload2.sql
 * themselves.
 */
package sybase.dbcloud.dbdiff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs DbdiffCmd as a user does, in a child process, with the dbunload stand-in on PATH.
 */
class DbdiffCmdTest
{
    /**
     * Resolved against the test JVM's working directory, so tests must start where stubs lives.
     * Being absolute, it stays valid in the child process, which runs in the temp dir.
     */
    private static final Path STUBS = Paths.get( "stubs" ).toAbsolutePath();

    @TempDir
    Path dir;

    private int exitCode;
    private String out;
    private String err;

    private void run( String... args ) throws IOException, InterruptedException
    {
        runIn( "en", args );
    }

    /**
     * Uses the same java executable and class path as the test JVM, enables assertions, and sets
     * user.language to pick the message language. Each argument stays one list element, so an
     * argument holding spaces is not split.
     */
    private void runIn( String language, String... args ) throws IOException, InterruptedException
    {
        List<String> cmd = new ArrayList<>( Arrays.asList(
            Paths.get( System.getProperty( "java.home" ), "bin", "java" ).toString(), "-ea",
            "-Duser.language=" + language, "-cp", System.getProperty( "java.class.path" ),
            DbdiffCmd.class.getName() ) );
        cmd.addAll( Arrays.asList( args ) );
        // Output goes to files rather than pipes, so the child never blocks on a full pipe while
        // waitFor waits. The files are read only after it has exited.
        ProcessBuilder pb = new ProcessBuilder( cmd ).directory( dir.toFile() )
            .redirectOutput( dir.resolve( "stdout" ).toFile() ).redirectError( dir.resolve( "stderr" ).toFile() );
        pb.environment().put( "PATH", STUBS + File.pathSeparator + System.getenv( "PATH" ) );
        exitCode = pb.start().waitFor();
        out = Files.readString( dir.resolve( "stdout" ) );
        err = Files.readString( dir.resolve( "stderr" ) );
    }

    /**
     * Copies the sample scripts to the names the command reads under -nogenerate. Files.copy fails
     * if a target already exists, so each test calls this at most once.
     */
    private void writeReloads() throws IOException
    {
        Files.copy( STUBS.resolve( "db1.sql" ), dir.resolve( "reload1.sql" ) );
        Files.copy( STUBS.resolve( "db2.sql" ), dir.resolve( "reload2.sql" ) );
    }

    private String read( String name ) throws IOException
    {
        return Files.readString( dir.resolve( name ), StandardCharsets.UTF_8 );
    }

    @Test
    void optionAndOutputErrors() throws Exception
    {
        run();
        assertNotEquals( 0, exitCode );
        assertTrue( err.contains( "Both -c1 and -c2 must be specified" ), err );

        // -nogenerate waives the connection requirement, so the unknown option is what fails. Its
        // message and the usage go to standard output.
        run( "-nogenerate", "-x" );
        assertNotEquals( 0, exitCode );
        assertTrue( out.startsWith( "Unknown option: '-x'" ) && out.contains( "Usage:" ), out );

        run( "-nogenerate", "-d", "-s" );
        assertNotEquals( 0, exitCode );
        assertTrue( err.contains( "Only one of -d and -s can be specified" ), err );

        writeReloads();
        Files.writeString( dir.resolve( "reload1.sql" ), "call mystery()" + Dbdiff.LINE_SEPARATOR + "go" + Dbdiff.LINE_SEPARATOR,
                           StandardOpenOption.APPEND );
        // An unhandled statement only warns: the exit code is 0, diff.sql is still written, and
        // with -nogenerate the supplied reload file stays in place.
        run( "-nogenerate" );
        assertEquals( 0, exitCode, err );
        assertTrue( err.contains( "Unhandled statements detected" ), err );
        assertTrue( read( "diff.sql" ).contains( "CREATE TABLE \"DBA\".\"invoice\"" ) );
        assertTrue( Files.exists( dir.resolve( "reload1.sql" ) ) );

        run( "-nogenerate", "-f", "no/such/dir/out.sql" );
        assertNotEquals( 0, exitCode );
        assertTrue( err.contains( "Error writing file 'no/such/dir/out.sql'" ), err );

        // Under user.language=de the same failure is reported in German, with the file name in
        // double quotes instead of single ones.
        runIn( "de", "-nogenerate", "-f", "no/such/dir/out.sql" );
        assertNotEquals( 0, exitCode );
        assertTrue( err.contains( "Fehler beim Schreiben der Datei \"no/such/dir/out.sql\"" ), err );
    }

    @Test
    void comparesTwoDatabasesUnloadedByDbunload() throws Exception
    {
        // a connection string may hold spaces
        String c1 = "dbf=" + Files.copy( STUBS.resolve( "db1.sql" ), dir.resolve( "data base 1.sql" ) );
        String c2 = "DBF=" + STUBS.resolve( "db2.sql" );

        // Without -noclean, both generated reload scripts are removed once diff.sql is written.
        run( "-c1", c1, "-c2", c2 );
        assertEquals( 0, exitCode, err );
        assertTrue( read( "diff.sql" ).contains( "ALTER TABLE \"DBA\".\"customer\" ADD \"email\" varchar(80) NULL" + Dbdiff.LINE_SEPARATOR + "go" ) );
        assertFalse( Files.exists( dir.resolve( "reload1.sql" ) ) || Files.exists( dir.resolve( "reload2.sql" ) ) );

        // -d writes the difference list instead of a script, -f picks the output file, and
        // -noclean keeps the reload scripts.
        run( "-c1", c1, "-c2", c2, "-d", "-f", "out.txt", "-noclean" );
        assertEquals( 0, exitCode, err );
        assertTrue( read( "out.txt" ).contains( "Only in database 2: Table \"DBA\".\"invoice\"" ) );
        assertTrue( Files.exists( dir.resolve( "reload1.sql" ) ) && Files.exists( dir.resolve( "reload2.sql" ) ) );
    }

    @Test
    void verboseEchoesStatementsObjectMapsAndScript() throws Exception
    {
        writeReloads();
        run( "-nogenerate", "-Xverbose" );
        assertEquals( 0, exitCode, err );
        assertTrue( err.contains( "stmt: CREATE TABLE \"DBA\".\"invoice\"" ), err );

        // Begin, End, Begin, End: each database's object map, then the script
        String nl = Dbdiff.LINE_SEPARATOR;
        // Four markers give five parts. Parts 1 and 3 follow a Begin and hold database 1's and
        // database 2's maps, and part 4, after the last End, must end with exactly diff.sql's
        // text.
        String[] parts = out.split( "object map dump: " );
        assertEquals( 5, parts.length, out );
        assertTrue( parts[1].contains( nl + "PROCEDURE" + nl + "    \"DBA\".\"old_proc\"" + nl ) && !parts[3].contains( "old_proc" ), out );
        // invoice exists only in database 2 and must lie between the TABLE and VIEW headings,
        // indented four spaces under its group.
        int invoice = parts[3].indexOf( nl + "    \"DBA\".\"invoice\"" + nl );
        assertTrue( parts[3].indexOf( nl + "TABLE" + nl ) < invoice && invoice < parts[3].indexOf( nl + "VIEW" + nl )
                    && !parts[1].contains( "invoice" ), out );
        assertTrue( parts[4].endsWith( nl + read( "diff.sql" ) ), out );
    }

    @Test
    void failedUnloadStopsBeforeDatabase2() throws Exception
    {
        // missing.sql does not exist in the temp dir, so unloading database 1 fails. The run stops
        // before database 2 is unloaded or diff.sql is written.
        run( "-c1", "dbf=missing.sql", "-c2", "dbf=" + STUBS.resolve( "db2.sql" ) );
        assertNotEquals( 0, exitCode );
        assertTrue( err.contains( "Can't generate reload script 'reload1.sql'" ), err );
        assertFalse( Files.exists( dir.resolve( "reload2.sql" ) ) );
        assertFalse( Files.exists( dir.resolve( "diff.sql" ) ) );
    }
}
