package com.klg.dratafen.coverage;

import com.dratafen.datasource.session.SnapshotSessionException;
import com.klg.commonconsole.logging.JPLogger;
import com.klg.commonconsole.logging.SimplestFormatter;
import com.klg.dratafen.JplFileFormatException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is the main class for the supplement jpcovbaseline
 * command.
 */
public class BaseLine {


    //------------------------------------------------------------------
    // Constants
    //------------------------------------------------------------------


    private static final String JP_OPTION_PREFIX       = "-";

    /**
     * If dratafen.home is unset, the string concatenation yields a path beginning with "null".
     */
    private static final String JPLAUCHER_EXE          =
	System.getProperty("dratafen.home") + "/bin/jplauncher";

    private static final String JPL_EXPORT_ARG         =
	"-jp_export_expanded_jpl=";

    private static final String HELP_OPT               = "-jp_help";

    private static final String JPL_DEBUG_PROPERTY     = "-jp_debug";
    private static final String JPL_DEBUG_ON_VALUE     = "debug";

    private static final String JP_VERBOSE_OPT         = "-jp_verbose";
    private static final String TEMP_JPL_PREFIX        = "JPCovBaseLine";
    private static final String TEMP_JPL_SUFFIX        = ".jpl";

    private static final String JPLAUNCHER_OCCURANCE    = "jplauncher";
    private static final String JPCOVBASELINE_OCCURANCE = "jpcovbaseline";
    

    //------------------------------------------------------------------
    // Private members
    //------------------------------------------------------------------


    /** Temporary JPL file name */
    private static File tmpJpl = null;

    private static String output = null;


    /** Current Logger */
    private final static Logger LOG =
      Logger.getLogger( JPLogger.COV_BASELINE.getName() );


    /*
     * Main function of the program
     */
    public static void main(  String[] args ) {

        // Starts as failure and becomes 0 only after the baseline is dumped; the finally block
        // calls System.exit only for a nonzero code, so success returns from main normally.
        int exitCode     = 1;
        

        try {
            ResourceManager.loadBundle( 
                "com.klg.dratafen.coverage.Baseline" );
            
            initLogging();

            // Every path that leaves the first try without loading this file throws
            // FailureException, so it is non-null when the dumper uses it.
            CoverageJplFile jplFile = null;
            try {
                // verify the command line
                if( !parseCommandLine( args ) )
                    throw new FailureException() ;

                jplFile = new CoverageJplFile( tmpJpl.getAbsolutePath() );
                jplFile.load();

                // change verbosity level
                if( Boolean.valueOf( 
                    jplFile.getProperty( JP_VERBOSE_OPT ) ).booleanValue() )
                    LOG.setLevel( Level.INFO );

                // change debug level
                String jpl_debug_on =
                    jplFile.getProperty( JPL_DEBUG_PROPERTY );

                // Checked after the verbose option, so debug (FINE) overrides verbose (INFO) when
                // both are set.
                if( jpl_debug_on != null && 
                    jpl_debug_on.equals(JPL_DEBUG_ON_VALUE) )
                    LOG.setLevel( Level.FINE );

                LOG.fine( "temporary JPL file=" + tmpJpl.getAbsolutePath() );


            } catch( java.io.IOException e ) {
                // something happened during the temporary JPL creation
                LOG.fine( e.getMessage() );
                LOG.severe( ResourceManager.getString(
                    "Baseline.exception.TempJplCreation") );
                throw new FailureException() ;
            } catch( java.lang.InterruptedException e ) {
                // JPLauncher failed 
                LOG.severe( e.getMessage() );
                LOG.severe( ResourceManager.getString(
                    "Baseline.exception.JPLauncherInterruption") );    
                throw new FailureException() ;
            } catch( JplFileFormatException e ) {
                // Bad JPl file
                LOG.fine( e.getMessage() );
                LOG.severe( ResourceManager.getString(
                    "Baseline.exception.JplFormat") );    
                throw new FailureException() ;
            }
            
            try {
                // Dump the baseline
                BaselineDumper dumper = 
                   new BaselineDumper( output, LOG );
                dumper.dumpBaseline( jplFile );
                exitCode = 0;
            } catch( java.io.IOException e ) {
                // Something happened on the output stream
                LOG.fine( e.getMessage() );
                LOG.severe( ResourceManager.getString(
                    "BaselineDumper.exception.OutputIO") );                       
                throw new FailureException() ;
            } catch( SnapshotException e ) {
                // The exception message is used as a resource key, not as display text.
                LOG.severe( ResourceManager.getString( e.getMessage() ) );    
                throw new FailureException() ;
            } catch( SnapshotSessionException e ) {
                LOG.severe( ResourceManager.getString(
                    e.getDeepestKnownMessage() ) );
                throw new FailureException() ;
            }

        } catch( FailureException e ) {
            // silently catch
        } catch(  Throwable e ) {
            // If the exception is not caught, write a stack trace
            LOG.log( Level.SEVERE, ResourceManager.getString(
              "Baseline.exception.Unknown") );
            e.printStackTrace();
        } finally {

            // Deleted here as well as through deleteOnExit so the file is removed before
            // System.exit runs.
            if (tmpJpl != null) {
                LOG.fine("Deleting " + tmpJpl);
                tmpJpl.delete();
            }

            if( exitCode != 0 ) {
                LOG.severe( ResourceManager.getString("Baseline.error.ExitError" ) ); 
                System.exit( exitCode );
            }
            
       }


    }

    /**
     * Initialize logging to use SimplestFormatter if possible
     */
    private static void initLogging() {
        // WARNING by default hides the FINE and INFO messages until -jp_verbose or -jp_debug
        // raises the level.
        LOG.setLevel( Level.WARNING );
        boolean stdoutHandlerMissing = true;
        Logger rootLogger = Logger.getLogger( "" );

        // Keeps only the first ConsoleHandler and gives it the simple formatter; every other root
        // handler is removed, including any further ConsoleHandlers.
        Handler handlers[] = rootLogger.getHandlers();
        for( int i=0; i<handlers.length; i++ ) {
            Handler currentHandler = handlers[i];
            if( stdoutHandlerMissing && 
                currentHandler instanceof java.util.logging.ConsoleHandler ) {
                stdoutHandlerMissing = false;
                currentHandler.setFormatter( new SimplestFormatter() );

            } else {
                // remove unexpected handler
                rootLogger.removeHandler( currentHandler );
            }
        }

        // add a console handler if none was found
        if( stdoutHandlerMissing ) {
            Handler logHandler = new ConsoleHandler();
            logHandler.setFormatter( new SimplestFormatter() );
            rootLogger.addHandler( logHandler );
        }
    }

    /**
     * Show the Base line program usage.
     */
    private static void showUsage() {
      // Logged at SEVERE so usage still shows under the default WARNING level.
      LOG.severe( ResourceManager.getString("Baseline.Usage.Command") );
      LOG.severe( ResourceManager.getString("Baseline.Usage.Options") );
    }

    /**
     * Parse the command line arguments and initialize internal flags.
     *
     * @param args the command line arguments
     */
    private static boolean parseCommandLine( String[] args )
      throws IOException, InterruptedException
    {
        // do we want to display the help on exit?
        boolean need_help = false;

        // show HELP when we have no option
        if( args.length == 0 )
          need_help = true;

        // One slot for the launcher path plus one per argument; the export option is written into
        // the last slot.
        String[] args_array = new String[args.length+1];
        args_array[0] = JPLAUCHER_EXE;

        int args_array_index = 1;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];

            // The help flag is never forwarded; any other dash argument goes to the launcher, and
            // the first plain argument is taken as the output file.
            if( arg.equals( HELP_OPT ) ) {
                need_help = true;
            } else if( arg.startsWith( JP_OPTION_PREFIX ) ) {

                // options are passed on to JPLauncher
                args_array[args_array_index++] = arg;

            } else if( output != null ) {
                // more than one output file was given
                LOG.severe( ResourceManager.getString(
                    "Baseline.error.TooMuchOutput" ) );

                // A second output file fails at once, even if -jp_help was also given.
                showUsage();
                return false;
            } else {
                output = args[i];
            }
        }

        // Help is checked only after every argument has been scanned, so -jp_help anywhere
        // suppresses the launch.
        if( need_help )
        {
            // display some help
            showUsage();
            return false;
        }

        if( output == null ) {
            LOG.severe( ResourceManager.getString(
                "Baseline.error.NoOutput" ) );
            showUsage();
            return false;
        }
        
        // create a temporary file
        tmpJpl = File.createTempFile( TEMP_JPL_PREFIX, TEMP_JPL_SUFFIX );
        // deleteOnExit is a fallback if main never reaches its finally block.
        tmpJpl.deleteOnExit();        

        // add export expanded JPL option to JPLauncher arguments
        args_array[args.length] = JPL_EXPORT_ARG +
                                  tmpJpl.getAbsolutePath();

        // launch the JPLauncher command in order to create expanded JPL
        Process process = Runtime.getRuntime().exec( args_array );

        // Stdout is discarded on a separate thread and stderr is read until end of stream before
        // waitFor, so the launcher cannot stall on a full pipe.
        final java.io.InputStream stdout = process.getInputStream();
        Thread drainer = new Thread() {
            public void run() {
                try {
                    byte[] buf = new byte[4096];
                    while( stdout.read( buf ) != -1 ) {
                        // discard
                    }
                    stdout.close();
                } catch (IOException e) {
                    LOG.fine( e.getMessage() );
                }
            }
        };
        drainer.setDaemon( true );
        drainer.start();

        BufferedReader reader = 
          new BufferedReader( new InputStreamReader( process.getErrorStream() ) );

        try {
            String line;
            while( (line = reader.readLine()) != null) {
                // The launcher's messages are relayed with its name replaced, so users see this
                // command's name.
                String fixedLine = line.replaceAll(JPLAUNCHER_OCCURANCE, JPCOVBASELINE_OCCURANCE);
                LOG.severe(fixedLine);
            }
            reader.close();
        } catch (IOException e) {
           // A read failure is logged only at FINE; the exit code still decides the result.
           LOG.fine( e.getMessage() );
        }

        int exitCode = process.waitFor();
        if( exitCode != 0 ) {
            LOG.severe( ResourceManager.getString(
              "Baseline.error.JPLauncherError" ) );
            return false;
        }

        return true;
    }

  /**
   * Thrown after the error is already logged; main catches it silently and exits with code 1.
   */
  private static class FailureException extends Exception {
    // marker exception used to abort with an error exit code
    public FailureException() {
      super() ;
    }
  }



}
