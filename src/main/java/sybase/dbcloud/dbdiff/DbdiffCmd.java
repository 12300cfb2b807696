/*
 * Runs a schema comparison from the command line. It parses the arguments into Options and, unless
 * -nogenerate is given, runs dbunload against each connection string to produce reload1.sql and
 * reload2.sql. It hands both scripts to Dbdiff.diff and writes either a list of differences (-d)
 * or a conversion script to the output file. The two reload files have fixed relative names, so
 * they land in the working directory. They are deleted before generation and again at the end
 * unless -noclean or -nogenerate is set. The failures handled here print a message from
 * Utils.messageFormat and end the process through System.exit with status -1.
 */
package sybase.dbcloud.dbdiff;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

//-----------------------------------------------------------------------------
// Standalone command-line interface to dbdiff
//-----------------------------------------------------------------------------
public class DbdiffCmd
{

    //------------------------------------------------------------------------
    // Name of files containing schema extracted for database 1 and 2
    //------------------------------------------------------------------------
    private static final String RELOAD_FILE_NAME_1 = "reload1.sql";
    /**
     * Both names are relative paths, resolved against the current working directory. Two runs
     * started in the same directory therefore read and delete the same files.
     */
    private static final String RELOAD_FILE_NAME_2 = "reload2.sql";
    
    //------------------------------------------------------------------------
    // Default name of output file
    //------------------------------------------------------------------------
    private static final String OUTPUT_FILE_NAME = "diff.sql";

    //------------------------------------------------------------------------
    // Delimiters to place between statements/comments in output file
    //------------------------------------------------------------------------
    private static final String DIFFS_STMT_DELIMITER = ";" + Dbdiff.LINE_SEPARATOR;
    /**
     * In script form, a statement followed by this delimiter gets a line separator, then "go" on
     * its own line, then a blank line. The -d listing instead just ends each entry with a
     * semicolon and a line separator.
     */
    private static final String SCRIPT_STMT_DELIMITER = Dbdiff.LINE_SEPARATOR + "go" + Dbdiff.LINE_SEPARATOR + Dbdiff.LINE_SEPARATOR;
    /**
     * Two line separators in a row leave one blank line between consecutive comment blocks in the
     * script.
     */
    private static final String SCRIPT_COMMENT_DELIMITER = Dbdiff.LINE_SEPARATOR + Dbdiff.LINE_SEPARATOR;

    //------------------------------------------------------------------------
    // Handle command line interface
    //------------------------------------------------------------------------
    public static void main( String[] args )
    {
        //---------------------------------
        // Parse options
        //---------------------------------
        Options options = new Options( args );

        //---------------------------------
        // Create instance of Dbdiff
        //---------------------------------
        Dbdiff dbdiff = new Dbdiff( options.Xverbose );

        //---------------------------------
        // Connect to two databases and
        // generate schema to use for comparison
        //---------------------------------
        Writer writer = null;
        // Holds the status passed to System.exit at the end; only an output write failure sets it
        // to -1 below.
        int exitCode = 0;
        // With -nogenerate, whatever reload files already exist are used as input. Options also
        // sets noclean in that case, so those files are not deleted at the end.
        if ( !options.nogenerate )
        {
            // Both old scripts are removed before either is regenerated. The || chain
            // short-circuits, so the first step that fails ends the sequence, and only that step's
            // own message has been printed.
            if ( !cleanReload( RELOAD_FILE_NAME_1 )
              || !cleanReload( RELOAD_FILE_NAME_2 )
              || !generateReload( 1, options.c1, RELOAD_FILE_NAME_1 )
              || !generateReload( 2, options.c2, RELOAD_FILE_NAME_2 ))
            {
                // This exit happens before the try block, so the cleanup in finally does not run.
                // If only the second generation failed, reload1.sql stays on disk.
                System.exit( -1 );
            }
        }
        // An IOException from diffing, opening the output or writing is caught below. The finally
        // block then closes the writer first and removes the reload files second.
        try
        {
            //---------------------------------
            // Obtain differences
            //---------------------------------
            dbdiff.diff( "1", RELOAD_FILE_NAME_1, "2", RELOAD_FILE_NAME_2 );

            //---------------------------------
            // Open output
            //---------------------------------
            writer = new BufferedWriter( new FileWriter( new File( options.f )));

            //---------------------------------
            // Output differences if -d specified, otherwise
            // give script to fix differences in first specified
            // database
            //---------------------------------
            if ( options.d )
            {
                // Each difference entry is terminated with DIFFS_STMT_DELIMITER.
                dbdiff.writeDiffs( true, writer, DIFFS_STMT_DELIMITER );
            } else
            {
                // A true result leads only to a warning on stderr. The exit status stays 0, so
                // unhandled statements do not make the run fail.
                if ( dbdiff.writeScript( true, writer, SCRIPT_STMT_DELIMITER, SCRIPT_COMMENT_DELIMITER, null ))
                {
                    //---------------------------------
                    // Warn about statements that weren't handled
                    //---------------------------------
                    System.err.println( Utils.messageFormat( "ERRM_UNHANDLED_STATEMENTS_DETECTED" ));
                }
            }
        } catch( IOException e )
        {
            //---------------------------------
            // Couldn't write output
            //---------------------------------
            System.err.println( Utils.messageFormat( "ERRM_CANT_WRITE_OUTPUT", options.f ));
            // The status is recorded instead of exiting here, so the finally block still closes
            // the writer and deletes the reload files.
            System.err.println( e.getLocalizedMessage() );
            exitCode = -1;
        } finally
        {
            //---------------------------------
            // Close output
            //---------------------------------
            if ( writer != null )
            {
                // A failure on close, when the last output is flushed, is reported like a failed
                // write; the reload cleanup below still runs.
                try
                {
                    // Closing a BufferedWriter flushes whatever is still buffered, so a write
                    // error can first surface here.
                    writer.close();
                } catch( IOException excForClose )
                {
                    // This reports only when no earlier write error was recorded. A failed write
                    // followed by a failed close therefore prints one message pair, not two.
                    if ( exitCode == 0 )
                    {
                        System.err.println( Utils.messageFormat( "ERRM_CANT_WRITE_OUTPUT", options.f ));
                        System.err.println( excForClose.getLocalizedMessage() );
                        exitCode = -1;
                    }
                }
            }

            //---------------------------------
            // Delete reload files
            //---------------------------------
            if ( !options.noclean
              && ( !cleanReload( RELOAD_FILE_NAME_1 )
                || !cleanReload( RELOAD_FILE_NAME_2 )))
            {
                //---------------------------------
                // Error is already signalled; exit now with error status
                //---------------------------------
                System.exit( -1 );
            }
        }
        
        //---------------------------------
        // Return error status if set above
        //---------------------------------
        System.exit( exitCode );
    }

    //------------------------------------------------------------------------
    // Delete reload script name specified
    //------------------------------------------------------------------------
    private static boolean cleanReload( String filename )
    {
        File file = new File( filename );
        // A file that does not exist counts as success. Calling this both before generation and at
        // the end is harmless when nothing was produced.
        if ( file.exists() && !file.delete() )
        {
            System.err.println( Utils.messageFormat( "ERRM_CANT_DELETE_RELOAD_SCRIPT", filename ));
            return false;
        }
        return true;
    }

    //------------------------------------------------------------------------
    // Create reload script for connection string specified, adding server name
    // and charset if not specified
    //------------------------------------------------------------------------
    private static boolean generateReload( int databaseNumber, String connectionParms, String filename )
    {
        //---------------------------------
        // Add server name if missing
        //---------------------------------
        if ( !hasConnectionParameter( connectionParms, "EngineName", "eng", "ServerName", "server" ))
        {
            // Each database gets its own server name, dbdiff1 or dbdiff2. For example, number 2
            // with "uid=u1;dbf=a.db" becomes "uid=u1;dbf=a.db;server=dbdiff2".
            connectionParms = connectionParms + ";server=dbdiff" + databaseNumber;
        }

        // Add charset if missing
        if ( !hasConnectionParameter( connectionParms, "CharSet", "cs" ))
        {
            // For example, "uid=u1;eng=x" becomes "uid=u1;eng=x;charset=UTF-8". A string already
            // containing cs= or charset=, in any letter case, is left alone.
            connectionParms = connectionParms + ";charset=UTF-8";
        }

        //----------------------------------------------------------------------------
        // Build unload command
        //----------------------------------------------------------------------------
        String[] cmd = { "dbunload", "-q", "-qr", "-m", "-n", "-y", "-r", filename, "-c", connectionParms };
        // The target file name is placed directly after -r, and the completed connection string
        // directly after -c.
        try
        {
            //---------------------------------
            // Execute unload
            //---------------------------------
            Runtime rt = Runtime.getRuntime();
            // Each argument is passed as it is, so the connection string reaches dbunload whole,
            // spaces included.
            Process proc = rt.exec( cmd );

            //---------------------------------
            // Wait for command to complete
            //---------------------------------
            int exitCode = proc.waitFor();
            // A nonzero exit status from dbunload is the only failure signal checked. The contents
            // of the produced file are not inspected.
            if ( exitCode != 0 )
            {
                //---------------------------------
                // Have error status; let the user know
                //---------------------------------
                System.err.println( Utils.messageFormat( "ERRM_CANT_GENERATE_RELOAD_SCRIPT", filename ));
                return false;
            }
            return true;
        } catch( IOException iox )
        {
            //---------------------------------
            // Got I/O exception executing
            //---------------------------------
            System.err.println( Utils.messageFormat( "ERRM_CANT_GENERATE_RELOAD_SCRIPT", filename ));
            System.err.println( iox.getLocalizedMessage() );
            // Runtime.exec throws IOException when the program cannot be started, for example when
            // dbunload is not on the search path.
            return false;
        } catch( InterruptedException ie )
        {
            //---------------------------------
            // Got thread interrupted exception executing
            //---------------------------------
            System.err.println( Utils.messageFormat( "ERRM_CANT_GENERATE_RELOAD_SCRIPT", filename ));
            System.err.println( ie.getLocalizedMessage() );
            return false;
        }
    }

    //------------------------------------------------------------------------
    // Returns true if connection string specified contains one of the
    // option names specified
    //------------------------------------------------------------------------
    private static boolean hasConnectionParameter( String connectionParms, String... tests )
    {
        // Matching ignores case and requires the name to be followed by '=', either at the very
        // start or right after a ';'. For example, "UID=u1;ENG=demo" matches "eng". In contrast,
        // "uid=u1;myserver=x" does not match "server", because ";myserver=" does not contain
        // ";server=".
        String tmp = connectionParms.toLowerCase();
        for ( String test : tests )
        {
            test = test.toLowerCase();
            if ( tmp.startsWith( test+'=') || tmp.contains( ";"+test+'=' ))
            {
                return true;
            }
        }
        return false;
    }
    
    //------------------------------------------------------------------------
    // Supported options
    //------------------------------------------------------------------------
    private static class Options
    {
        /**
         * Both connection strings stay empty unless given. The constructor rejects empty ones
         * unless -nogenerate is set.
         */
        private String c1 = "";
        private String c2 = "";
        private boolean d = false;
        /**
         * Defaults to diff.sql in the working directory when -f is not given.
         */
        private String f = OUTPUT_FILE_NAME;
        private boolean nogenerate = false;
        private boolean noclean = false;
        private boolean s = false;
        /**
         * Passed to the Dbdiff constructor in main.
         */
        private boolean Xverbose = false;
        
        //------------------------------------------------------------------------
        // Constructor; takes command line options
        //------------------------------------------------------------------------
        private Options( String[] args )
        {
            // Options that take a value consume the next argument through the pre-increment, so
            // the loop skips it. For ["-c1","a","-d"], c1 becomes "a" and the next option read is
            // -d. Because the next argument is taken as-is, "-c1 -d" stores "-d" as the connection
            // string.
            final int max = args.length;
            for ( int i = 0 ; i < max ; i++ )
            {
                String arg = args[i];
                if ( arg.equals( "-c1" ))
                {
                    // A value-taking option given as the last argument has nothing after it, so
                    // showUsage ends the process.
                    if ( i < max-1 )
                    {
                        c1 = args[++i];
                    } else
                    {
                        showUsage();
                    }
                } else if ( arg.equals( "-c2" ))
                {
                    if ( i < max-1 )
                    {
                        c2 = args[++i];
                    } else
                    {
                        showUsage();
                    }
                } else if ( arg.equals( "-d" ))
                {
                    d = true;
                    // -d and -s each check the other after setting their own flag. The conflict is
                    // therefore caught in either order.
                    if ( s )
                    {
                        System.err.println( Utils.messageFormat( "ERRM_BOTH_D_AND_S_SPECIFIED" ));
                        System.exit( -1 );
                    }
                } else if ( arg.equals( "-f" ))
                {
                    if ( i < max-1 )
                    {
                        f = args[++i];
                    } else
                    {
                        showUsage();
                    }
                } else if ( arg.equals( "-nogenerate" ))
                {
                    // Setting noclean here keeps the reused reload files from being deleted at the
                    // end of the run.
                    nogenerate = true;
                    noclean = true;
                } else if ( arg.equals( "-noclean" ))
                {
                    noclean = true;
                } else if ( arg.equals( "-s" ))
                {
                    s = true;
                    if ( d )
                    {
                        System.err.println( Utils.messageFormat( "ERRM_BOTH_D_AND_S_SPECIFIED" ));
                        System.exit( -1 );
                    }
                } else if ( arg.equals( "-Xverbose" ))
                {
                    Xverbose = true;
                } else
                {
                    // Matching is exact and case-sensitive, so "-D" counts as unknown. This
                    // message goes to stdout, and showUsage then exits with -1.
                    System.out.println( Utils.messageFormat( "ERRM_UNKNOWN_OPTION", arg ));
                    showUsage();
                }
            }

            //---------------------------------
            // Check that required arguments were specified
            //---------------------------------
            if ( !nogenerate && ( c1.isEmpty() || c2.isEmpty() ))
            {
                System.err.println( Utils.messageFormat( "ERRM_C1_AND_C2_MUST_BE_SPECIFIED" ));
                System.exit( -1 );
            }
        }

        //------------------------------------------------------------------------
        // Show usage
        //------------------------------------------------------------------------
        private static void showUsage()
        {
            // showUsage never returns; the process always exits with status -1 after printing
            // usage, even when usage was not asked for.
            System.out.println( Utils.messageFormat( "INFO_USAGE" ));
            System.exit( -1 );
        }
    }
}
