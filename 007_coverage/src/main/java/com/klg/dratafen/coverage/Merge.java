/*
 * Command-line tool that merges coverage snapshots, plus a menu action that opens the merge
 * dialog. `main` checks the licence, then parses `-jp` options into flags. It treats the last
 * remaining plain argument as the output file and every earlier one as a snapshot name, then hands
 * everything to `SnapshotMerger`. The `Action` listens to the program run model and is enabled
 * only while at least two snapshots of type 2 exist.
 */
package com.klg.dratafen.coverage;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.commonconsole.logging.LogConfigurator;
import com.klg.commonconsole.logging.LogUtil;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.LicenseChecker;
import com.klg.dratafen.ProgramRunModelEvent;
import com.klg.dratafen.ProgramRunSnapshotModelListener;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.coverage.merge.MergeLog;
import com.klg.dratafen.coverage.merge.SnapshotMerger;
import com.klg.dratafen.report.Arguments;

import java.awt.event.ActionEvent;
import java.util.Vector;
import java.util.logging.Logger;

public class Merge {

    static {
        // Runs once when the class is first initialised, so the native library is loaded before
        // `main` or `mergeSnapshots` can execute.
        JPApplication.loadLibrary(JPApplication.LIBRARY);
    }
    
    private final static Logger INIT_LOG = Logger.getLogger(JPLogger.INIT.getName());

    
    /**
     * Each name keeps its trailing '=' because `parseOption` and `parseBooleanOption` put
     * everything up to and including '=' into the option name, and `main` compares against that
     * exact text.
     */
    private static final String VERBOSE_OPT            = "-jp_verbose=";
    private static final String OVERWRITE_OPT          = "-jp_overwrite_output="; 
    private static final String QUIET_OPT              = "-jp_quiet="; 
    private static final String DEBUG_OPT              = "-jp_debug=";
    private static final String CONSOLIDATE_OPT        = "-jp_consolidate=";
    private static final String RETAIN_CONFLICTING_OPT = "-jp_retain_conflicts=";
    private static final String MERGE_EXECUTION_LOGS_OPT    = "-jp_merge_execution_logs=";  

    /**
     * Has no '=' and is tested with `equals` before the prefix branch, so it is never passed to
     * `parseOption`.
     */
    private static final String HELP_OPT = "-jp_help";

    // command line argument values
    private static final String OVERWRITE_ARG_PROMPT    = "prompt";
    /**
     * Compared against the value after `parseOption` has lowercased it, so "NEVER" and "never"
     * both select keep.
     */
    private static final String OVERWRITE_ARG_KEEP      = "never";
    private static final String OVERWRITE_ARG_OVERWRITE = "always";
    private static final String BOOLEAN_ARG_TRUE        = "true";
    private static final String BOOLEAN_ARG_FALSE       = "false";

    // find occurrences of this character 
    private static final int EQUAL = (int)'=';


    /**
     * Any argument that starts with this prefix is handled as an option, even if it also names a
     * file.
     */
    private static String DRATAFEN_OPTION_PREFIX = "-jp";

    /**
     * Passes straight through to `SnapshotMerger`; `overwrite` uses the codes 0 = always, 1 =
     * prompt, 2 = keep that `main` builds, and `main` passes a null listener.
     */
    public static String mergeSnapshots(String[] names,
                                        String   output,
                                        int      overwrite,
                                        boolean  consolidate,
                                        boolean  retain_conflicts,
                                        boolean  merge_execution_logs,
                                        SnapshotMerger.SnapshotMergeListener listener)
    {
        return SnapshotMerger.mergeSnapshot(names, 
                                            output, 
                                            overwrite, 
                                            consolidate, 
                                            retain_conflicts, 
                                            merge_execution_logs, 
                                            listener);
    }


    public static void usage()
    {
        MergeLog.log(4, "Merge.cmdlineUsage");
    } 



    public static void main(String[] args) {
    
        LogConfigurator.configLogs();

        INIT_LOG.info("starting jpcovmerge");
        LogUtil.logArgs(args);

        JPApplication.setIsViewer(false);

        // The bundles come first: the licence check's messages are read from them.
        JPResourceManager.getInstance().readProperties("com.klg.dratafen.ConsoleConfiguration");
        JPResourceManager.getInstance().readProperties("com.klg.dratafen.Console");

        // Check our license
        LicenseChecker lc = new LicenseChecker();
        // The check runs before any argument is read, and a failure exits with status 2 without
        // calling `releaseLicense`.
        if (!lc.validateProduct(5)) {
            System.exit(2);
        }    	
    	
        // Parsing below works only on the array returned here, not on the original arguments.
        args = Arguments.transformArgs(args, JPResourceManager.getInstance().getResourceString("CMDLINEInputArgLabel", "-jp_input"));

        // Level 4 is set before parsing so that option errors and the usage text are printed; the
        // final level is chosen after the loop.
        MergeLog.setLogStream(System.err, System.out);
        MergeLog.setLevel(4);
 
        INIT_LOG.info("analyzing args");
        // flags
        boolean verbose = false, 
                quiet   = false, 
                debug   = false,
                consolidate = false,
                retain_conflicting = false,
                merge_execution_logs = true;

        // overwrite settings: 1 = prompt, 2 = keep, 0 = always overwrite
        int overwrite_arg = 1;
		
        // use this to decrement as we parse options
		int numThreads = args.length-1;
		// the last remaining argument is the output file
        String output_filename = null;

        // loop through arguments
		for(int i = 0; i < args.length; i++) 
		{
			// help
			if(args[i].equals(HELP_OPT)) 
			{
				usage();
				lc.releaseLicense();			    
				System.exit(0);
			} 
			// any dratafen options
			else if (args[i].startsWith(DRATAFEN_OPTION_PREFIX))
			{
				StringBuffer option = new StringBuffer();
				StringBuffer value  = new StringBuffer();

				try {
					// Throws for an option with no '=', which lands in the catch below together
					// with unknown names and bad boolean values.
					parseOption(args[i], option, value);

					
					
					// -jp_overwrite_output=#
					if (option.toString().equals(OVERWRITE_OPT)) {
					    // prompt, never, always
					    String tmp = value.toString();
					    // Values outside prompt/never/always fall back to a boolean: "true" maps
					    // to 0 (always overwrite), "false" to 2 (keep), and anything else throws.
					    if      (tmp.equals(OVERWRITE_ARG_PROMPT))
					        overwrite_arg = 1;
					    else if (tmp.equals(OVERWRITE_ARG_KEEP))
					        overwrite_arg = 2;
					    else if (tmp.equals(OVERWRITE_ARG_OVERWRITE))
					        overwrite_arg = 0;
					    else {
					        // get a boolean result
					        boolean result = parseBooleanOption(args[i], new StringBuffer());
					        overwrite_arg  = (result == true)?
					            0 :
	                            2;
					    }
					}
					// -jp_option={true,false}:
					else {
					    StringBuffer name = new StringBuffer();
					    // `name` receives the text up to and including '=', so it can be compared
					    // with the `*_OPT` constants.
					    boolean result = parseBooleanOption(args[i], name);
					    String str = name.toString();
					    if (str.equals(VERBOSE_OPT)) verbose       = result;
					    else if (str.equals(QUIET_OPT)) quiet         = result;
					    else if (str.equals(DEBUG_OPT)) debug         = result;
					    else if (str.equals(CONSOLIDATE_OPT)) consolidate = result;
					    else if (str.equals(RETAIN_CONFLICTING_OPT)) retain_conflicting = result;
					    else if (str.equals(MERGE_EXECUTION_LOGS_OPT)) merge_execution_logs = result;
					    else throw new InvalidCommandOptionException();
					}
					
				} catch (InvalidCommandOptionException icoe) {
					// An invalid option logs an error, prints usage and exits with status 0, the
					// same status as `-jp_help`.
					MergeLog.log(
							2,
							"Merge.errorOptionInvalid",
							args[i]); // error option
					usage();
					lc.releaseLicense();			    
					System.exit(0);
				}
				
				// Consumed arguments are counted off and nulled so the copy loop below skips them.
				numThreads--;
				args[i] = null;
			} 
			// otherwise must be either snapshot name(s) or the output file
			else if (args[i].length() < 1 || args[i].matches("^\\s+$"))
			{
			    // skip spaces and empty string arg...
			    numThreads--;
			    args[i] = null;
			}
			else
			{
			    // Every plain argument overwrites this, so the last one wins; it still counts
			    // toward `numThreads`, whose initial `args.length - 1` reserves one slot for it.
			    output_filename = args[i];
			} 
		}

        String[] snapNames = null;

        // Initialize snapNames.
        if (numThreads < 1) {
            // `numThreads` is the number of non-null arguments minus one. A value of 0 means only
            // an output file was given, so an error is logged; -1 means nothing was left, so only
            // usage is shown.
            if (numThreads == 0) {
                MergeLog.log(2,
						 "Merge.errorArgumentsMissing");
            }
            usage();
            lc.releaseLicense();			    
            System.exit(0);
        }
        else {
            snapNames = new String[numThreads];
	
            // Populate snapNames
	        int snapNum   = 0;
	        int argNum    = 0;
            // Copies the first `numThreads` non-null arguments, which leaves out the last one, the
            // output. Example: {a, b, -jp_quiet=true, out} gives `numThreads` 2, `snapNames` {a,
            // b} and output out.
            while (snapNum < numThreads) {
                if (args[argNum] != null)
	                snapNames[snapNum++] = args[argNum];
                argNum++;
            }
        }

		// Debug takes precedence over verbose, which takes precedence over the default level 4.
		if (debug)
			MergeLog.setLevel(8);
		else if (verbose) 
			MergeLog.setLevel(5);
		else if (!quiet)
		    MergeLog.setLevel(4);

        // call interface to merge snapshots
        INIT_LOG.info("merging snapshots");
		// The returned string is not used here.
		mergeSnapshots(snapNames, 
		               output_filename, 
		               overwrite_arg, 
		               consolidate, 
		               retain_conflicting, 
		               merge_execution_logs, 
		               null); 
		lc.releaseLicense();			    
    }

	
	
	//-------------------------------------------------------------------------
	/**
	 * From a String representing a DrataFen command line option,
	 * parse the string for the option and value (assuming there's 
	 * no error).  The value pattern is of the form OPTION = VALUE.
	 */
	private static void parseOption(String str, StringBuffer option, StringBuffer value) 
	throws InvalidCommandOptionException
	{
		// check for the '=' sign
		int index = str.indexOf(EQUAL);
		// An option with no '=' cannot be split into a name and a value, so it is rejected.
		if (index < 0)
		    throw new InvalidCommandOptionException();
		
		// option is everything up to and including '='; value is what's left over
		option.append(str.substring(0, index+1));
		// Only the value is lowercased; the option name keeps its case and must match a constant
		// exactly.
		value.append(str.substring(index+1, str.length()).toLowerCase());
	}
	

	/**
	 * Test to see if this is a true/false option.
	 * Return boolean 'true/false' and result in 'option'.
	 */
	private static boolean parseBooleanOption(String arg, StringBuffer option) 
	throws InvalidCommandOptionException
	{
		int index = arg.indexOf(EQUAL);
		
		// Returns without appending, which leaves the caller's name buffer empty.
		if (index < 0) 
		    return false; // default value

		option.append(arg.substring(0, index+1));
		String str = arg.substring(index+1, arg.length()).toLowerCase();
		
		if (str.equals(BOOLEAN_ARG_TRUE))  return true;
		if (str.equals(BOOLEAN_ARG_FALSE)) return false;
		
		// Any value other than true or false, after lowercasing, counts as an invalid option.
		throw new InvalidCommandOptionException();
	}


	//-------------------------------------------------------------------------
    // Inner classes
    
	/**
	 * Signals an invalid command line option.
	 */
	private static class InvalidCommandOptionException extends Exception
	{
	}


	/**
	 * Menu action that opens `MergeDialog`; its enabled state follows the snapshot list.
	 */
	static class Action extends JPAction implements ProgramRunSnapshotModelListener {
	    public static final String ACTION_NAME = "merge"; // NOI18N
	      
	    Action() {
	      super(ACTION_NAME, false);
	      // Registers itself during construction, so snapshot events start updating `setEnabled`
	      // from then on.
	      DrataFen.app.getProgramRunModel().addProgramRunSnapshotModelListener(this);
	    }
	      
	    public void actionPerformed( ActionEvent evt ) {
	      (new MergeDialog()).setVisible( true );
	    }
	      
	    /**
	     * Adding, removing or renaming a snapshot, or setting the current snapshot, re-runs the
	     * enablement check; the other events are ignored.
	     */
	    public void snapshotAdded(ProgramRunModelEvent e) {
	      currentSnapshotChanged();
	    }
	      
	    public void snapshotRemoved(ProgramRunModelEvent e) {
	      currentSnapshotChanged();
	    }
	      
	    public void snapshotAllRemoved(ProgramRunModelEvent e) {}
	    public void snapshotSaved(ProgramRunModelEvent e) {}
	    public void snapshotClosed(ProgramRunModelEvent e) {}
	      
	    public void snapshotRenamed( ProgramRunModelEvent evt ) {
	      currentSnapshotChanged();
	    }

	    public void currentSnapshotSet(ProgramRunModelEvent e) {
	      currentSnapshotChanged();
	    }

	    public void currentSnapshotDataChanged(ProgramRunModelEvent e) {} 
	      
	    public void currentSnapshotChanged() {
	      // Iterates over a clone of the list.
	      Vector v = (Vector)DrataFen.app.getSnapshotList().clone();
	      int numSessions = 0;
	      for (int i = 0; i < v.size(); i++) {
	        // Because of short-circuit evaluation, the counter only increases for type 2
	        // snapshots; the second one enables the action and returns, and otherwise it is
	        // disabled.
	        if  ((((Snapshot)v.get(i)).getType() == 2) &&
	             (++numSessions == 2)) {
	          setEnabled( true ); 
	          return; 
	        }
	      }
	      setEnabled( false );
	    }
	}
	
}
