/*
 * Starts, attaches to and aborts profiled program runs, and provides the Swing actions that
 * trigger them. For a J2SE run, RunAction calls runProgram, which calls runLauncher: it writes the
 * run settings to a temporary .jpl file, builds the argument list (launcher command, launcher
 * options, then any connection options) and starts the process through SystemInterface.execute. A
 * J2EE run writes jpas.jpl to the user directory and hands it to JPRunner.DrataFenRun. When
 * auto-connect is on, a connection properties file is created before the launch and passed as
 * -jp_connection_file; after a successful start, ConnectionFileWaiter watches it with a viewer
 * agent set to ATTACH_TO_RCM. The static connectionFile is shared with RunErrorHandler, which
 * writes an end-and-error marker into that file when the launch fails.
 */
package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.configurations.J2EEConfiguration;
import com.klg.dratafen.configurations.J2EEConfigurationManager;
import com.klg.dratafen.configurations.J2SEConfiguration;
import com.klg.dratafen.configurations.J2SEConfigurationManager;
import com.klg.dratafen.connection.JPViewerAgent;
import com.klg.dratafen.integration.JPIntegrate;
import com.klg.dratafen.integration.JPRunner;
import com.klg.dratafen.messages.JPMessage;
import com.klg.dratafen.options.Options;
import com.klg.dratafen.options.SessionOptions;
import com.klg.dratafen.proxy.ConnectionFileWaiter;
import com.klg.dratafen.util.OSUtilities;
import com.obnero.integration.Configuration;
import com.obnero.integration.Module;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class Run 
{
	/**
	 * Logs the first argument and the working directory just before each launcher process is
	 * started.
	 */
	private final static Logger GENERAL_LOG = Logger.getLogger(JPLogger.GENERAL.getName());


	/**
	 * Prefixes the command name with the application home and the platform separator, so a home of
	 * /opt/app gives /opt/app/ followed by the name; with no home the bare name is returned.
	 */
	public static String getLauncherCommand()
	{
		String launch = JPApplication.COMMAND_NAME;
		String home = JPApplication.getHome();
		if (home!=null)
		{
			launch = home + System.getProperty("file.separator") + launch;
		}
		return launch;
	}

	
	/**
	 * Same construction as getLauncherCommand but with the visible command name; runLauncher uses
	 * this form for J2SE runs.
	 */
	public static String getVisibleLauncherCommand()
	{
		String launch = JPApplication.VISIBLE_COMMAND_NAME;
		String home = JPApplication.getHome();
		if (home!=null)
		{
			launch = home + System.getProperty("file.separator") + launch;
		}
		return launch;
	}

	
	/**
	 * construct the params the launcher needs
	 */
	private static String[] getLauncherParameters(String inputFile)
	{
		String[] params;
		int pCount=0;
		int pIdx=0;
		
		pCount= (DrataFen.app.isUsingDesktopLicense()) ? 3 : 2;
		params = new String[pCount];
		
		params[pIdx++] = JP_OPTION_RESIZE + "=" + JP_OPTION_TRUE;
		params[pIdx++] = JP_OPTION_INPUT + "=" + inputFile;
		
		if (DrataFen.app.isUsingDesktopLicense())
		{
			params[pIdx++] = JP_OPTION_CONSOLE_ATTACHED + "=" + JP_OPTION_TRUE;
		}

		return params;
	}
	
	/**
	 * Maps the session option 2, 1 or 0 to always, never or error; any other value fails the
	 * assertion when assertions are enabled, and otherwise yields an empty string.
	 */
	public static String getExitPromptArgument() {
        String promptExit;
        
    	switch (DrataFen.app.getOptions().getSessionOptions().getPromptOnSessionExit()) {
    	case 2:
    		promptExit = JP_OPTION_ALWAYS;
    		break;
    	case 1:
    		promptExit = Run.JP_OPTION_NEVER;
    		break;
    	case 0:
    		promptExit = Run.JP_OPTION_ERROR;
    		break;
    	default:
    		assert false: "Unexpected value for prompt on exit option";
    		promptExit = "";
    		break;
    	}
    	
    	return promptExit;
	}


	/**
	 * Write the run settings to the launcher file.
	 */
	public static boolean writeLauncherFile(RunSettings settings, String launcherFile) {
        
        // Clears the previously recorded parameter file before recording the new one. If writing
        // fails, an error dialog is shown and false is returned, and callers then abandon the
        // launch.
        JPViewerAgent.deleteParamFile();
        try
        {
        	JPViewerAgent.setParamFile(launcherFile);
            JPLauncherFile.writeFile(launcherFile, settings);
        }
        catch (JPLauncherFileException e)
        {
            String message = JPResourceManager.getInstance().getLabel("runWriteFailed");
            String title = JPResourceManager.getInstance().getTitle("runWriteFailed");
            JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), message, title, JOptionPane.ERROR_MESSAGE );
            return false;
        }
        
        return true;
	}
    
        
    /**
     * Returns false only when the temporary .jpl file cannot be created or written. Once the
     * process is handed to execute it returns true; later failures reach RunErrorHandler
     * asynchronously instead.
     */
    private static boolean runLauncher(RunSettings settings, boolean isJ2SE, String[] params)
    {
        String[] command;
        String inputFile;
        String[] launcherParams;
        int argCount;
        String workingDir;
        
        
        if (isJ2SE)
        {
            command = JPViewerAgent.sysconCommand(Run.getVisibleLauncherCommand(), true);
        }
        else
        {
            command = JPViewerAgent.sysconCommand(Run.getLauncherCommand(), false);
        }
        
                
        // The settings are always written to a fresh .jpl file in the configured temporary
        // directory; a null path aborts the run before anything is started.
        inputFile = SystemInterface.createTempFile(
                         DrataFen.app.getOptions().getGeneralOptions().getTemporaryFilesDirectory(), 
                         ".jpl");
        
        if (inputFile == null) {
            return false;
        }

        if (!writeLauncherFile(settings, inputFile)) {
            return false;
        }
        
        launcherParams = Run.getLauncherParameters(inputFile);
        // The final argument order is command tokens, then launcher options, then caller options;
        // for example, a one-token command, two launcher options and two connection options give
        // five arguments.
        argCount = command.length + launcherParams.length;
        
        if (params != null)
        {
            argCount += params.length;
        }
        
        String[] args = new String[argCount];
                
        System.arraycopy(command, 0, args, 0, command.length);
        System.arraycopy(launcherParams, 0, args, command.length, launcherParams.length);
        if (params != null)
        {
            System.arraycopy(params, 0, args, command.length+launcherParams.length, params.length);
        }
        
        // The working directory comes from the active J2SE configuration, and only when the
        // settings themselves are J2SE; a null or empty value falls back to the current directory.
        workingDir = null;
        if (settings.isJ2SE())
        {
            workingDir = ((J2SEConfiguration)(J2SEConfigurationManager.getInstance().getActiveConfiguration())).getWorkingDir();
        }
        if ((workingDir == null) || (workingDir.length() == 0))
        {
            workingDir = ".";
        }
        
        // The level check avoids building the log text when INFO is disabled.
        if (GENERAL_LOG.isLoggable(Level.INFO))
        {
            StringBuffer sb = new StringBuffer(128);
            
            sb.append("starting ")
              .append(args[0])
              .append(" in: ")
              .append(workingDir);
            
            GENERAL_LOG.info(sb.toString());
        }
        
        SystemInterface.execute(workingDir, 
                                args, true, false, 
                                new RunErrorHandler());
        return true;
    }

    /**
     * Holds the connection file of the most recent launch or attach. Each of runProgram,
     * attachToRunningJVM and the J2EE branch of RunAction overwrites it, and RunErrorHandler reads
     * it to signal a failed launch, so it only ever refers to the latest attempt.
     */
    private static String connectionFile;
    /**
     * If the connection file cannot be created, a warning is queued on the event thread, but the
     * program is still launched, just without connection options and without a waiter.
     */
    public static void runProgram(RunSettings settings) {
    	String[] connection_args = null;
    	
    	SessionOptions options = DrataFen.app.getOptions().getSessionOptions();

        connectionFile = null;
        if (options.getAutoConnectToEngine()) {
            connectionFile = createConnectionFile(null);
            if (connectionFile == null) {
               // Show warning
              SwingUtilities.invokeLater(new Runnable() {
                 public void run() {
                     String message = JPResourceManager.getInstance().getString("runConnFileFailed");
                     String title = JPResourceManager.getInstance().getTitle("launchWarning");
                     JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), message, title,
                         JOptionPane.WARNING_MESSAGE);
                  }
               });
            }
            else {
               connection_args = new String[2];
               connection_args[0] = JP_OPTION_CONN_TYPE+"="+JP_OPTION_LOCAL;
               connection_args[1] = JP_OPTION_CONN_FILE+"="+connectionFile;
            }
        }

        // Passing true selects the visible launcher command; if the launch fails here, no waiter
        // is started.
        if (!runLauncher(settings, true, connection_args))
        {
            return;
        }
        
		if (options.getAutoConnectToEngine() && (connectionFile != null))
		{
            JPViewerAgent agentForCM = createViewerAgentForCM(settings);
            ConnectionFileWaiter.startWaiting(connectionFile, agentForCM);
		}
    }

	
	/**
	 * Set by the AttachToJVMAction constructor from SystemInterface.canAttachJVM, alongside
	 * enabling that action.
	 */
	public static boolean canAttachToJVM=false;
	/**
	 * Unlike runProgram, this path creates a connection file whatever the auto-connect option
	 * says, and failure to create it is an error that stops the attach. A Throwable from execute
	 * shows a dialog and skips the waiter; otherwise the waiter is started with default
	 * RunSettings.
	 */
	public static void attachToRunningJVM(String jvmId)
	{
		connectionFile = createConnectionFile(null);
		if (connectionFile == null) 
		{
			// Show error
			SwingUtilities.invokeLater(new Runnable() {
     	 	   public void run() {
             	String message = JPResourceManager.getInstance().getString("runConnFileFailed");
             	String title = JPResourceManager.getInstance().getTitle("launchWarning");
    		  	JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), message, title,
        	 	             		            JOptionPane.ERROR_MESSAGE);
      	 	    }
    	 	});        
        	return;
		}


    	// The resulting arguments are the jpattach path under the home directory,
    	// -jp_connection_file=<path>, and the target JVM id, run from the current directory.
    	String[] args = new String[3];
    	args[0]= DrataFen.getHome() + File.separator + "jpattach";
		args[1]=JP_OPTION_CONN_FILE +"="+connectionFile;
    	args[2]=jvmId;
		
    	try
		{
			SystemInterface.execute(".", args, true, false, new RunErrorHandler());
		}
		catch (Throwable t)
		{
		 	 String message = JPResourceManager.getInstance().getString("attachToJVMFailed");
			 String title = JPResourceManager.getInstance().getTitle("attachToJVMFailed");
			 JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), message, title,
			  	             		            JOptionPane.ERROR_MESSAGE);
			 return ;
		}

        JPViewerAgent agentForCM = createViewerAgentForCM(new RunSettings());
        ConnectionFileWaiter.startWaiting(connectionFile, agentForCM);

	}
	
    /**
     * Mutates the settings it is given, setting the remote type to ATTACH_TO_RCM and the snapshot
     * directory to the temporary files directory, so callers' settings objects are changed too.
     */
    private static JPViewerAgent createViewerAgentForCM(RunSettings settings)
    {
		settings.getRemote().setRemoteType(RemoteSettings.RemoteType.ATTACH_TO_RCM);
		String tempdir = DrataFen.app.getOptions().getGeneralOptions().
								getTemporaryFilesDirectory();
		settings.getVM().setSnapshotDir(tempdir);
        return JPConsole.instance.createViewerAgent(settings);
    }
    
    public static void attachToSession(RunSettings settings)
    {
    	// Creates an agent from the settings and attaches with no progress meter.
    	JPViewerAgent agent = JPConsole.instance.createViewerAgent(settings);
    	
    	attachToSession(agent, null);
    }
    
    public static void attachToSession(JPViewerAgent agent, JPProgressMeterUpdater meter) 
    {
        // The message list is cleared before the agent starts; a meter is installed only if one is
        // supplied.
        assert (agent != null): "Agent must not be null, otherwise use attachToSession(RunSettings) instead";
        
        SystemMessageList.getInstance().clearMessageList();
        
        if (meter != null) {
        	agent.setProgressMeterUpdater(meter);
        }
        agent.start();
    }

    
    

    /**
     * A null dirName means the configured temporary files directory. The file is created as
     * jpcm*.properties and its absolute path is returned; an IOException gives null, which every
     * caller shown treats as failure.
     */
    public static String createConnectionFile(String dirName) {
        String tempDir = (dirName!=null) ? dirName : 
                         DrataFen.app.getOptions().getGeneralOptions().getTemporaryFilesDirectory();
        File connFile=null;
        
        try 
        {
            connFile = JPUtil.createTempFile("jpcm", CONN_FILE_SUFFIX, tempDir);
         }
        catch (IOException e)
        {
            return null;
        }
        return connFile.getAbsolutePath();
    }
    
	/**
	 * Option names for the connection type and connection file, each passed as name=value.
	 */
	public static final String JP_OPTION_CONN_TYPE    = "-jp_connection_type";
	public static final String JP_OPTION_CONN_FILE    = "-jp_connection_file";

	
    public static final String JP_OPTION_EXIT_PROMPT = "-p";
	public static final String JP_OPTION_INPUT = "-jp_input";
	public static final String JP_OPTION_RESIZE = "-jp_resize";
	public static final String JP_OPTION_CONSOLE_ATTACHED = "-jp_console_attached";


    public static final String JP_OPTION_TRUE = "true";
    public static final String JP_OPTION_FALSE = "false";
    public static final String JP_OPTION_LOCAL = "local";
     
    /**
     * The three values getExitPromptArgument chooses between.
     */
    public static final String JP_OPTION_ERROR = "error";
    public static final String JP_OPTION_NEVER = "never";
    public static final String JP_OPTION_ALWAYS = "always";

    private static final String CONN_FILE_PREFIX = "jpcm";
    private static final String CONN_FILE_SUFFIX = ".properties";

    
    /**
     * Passed to SystemInterface.execute for both launcher and jpattach processes; handleError
     * builds a message, unblocks any connection-file waiter and reports on the event thread.
     */
    public static class RunErrorHandler
                   implements SystemInterface.ExecuteProcessThreadListener
    {
        public RunErrorHandler()
        {
        }

        public void handleError(int status, final Exception ex)
        {
            // With no exception, the status code is formatted into the RunError message (status 3
            // gives RunError with "3"). An IOException gives a fixed text; any other exception
            // appends a blank line and its message.
            String message = null;
        
            if (ex == null)
            {
                message = JPResourceManager.getInstance().getMessage("RunError", Integer.toString(status));
            }
            else if (ex instanceof IOException)
            {
                message = JPResourceManager.getInstance().getString("RunIOException");
            }
            else
            {
                StringBuffer sb = new StringBuffer();
                sb.append(JPResourceManager.getInstance().getString("RunErrorException"))
                  .append("\n\n")
                  .append(ex.getMessage());
                message = sb.toString();
            }
            
            // Overwrites the connection file with an end flag and a LauncherError entry so the
            // waiter stops. A write failure is ignored, and the error dialog is still shown.
            if ((DrataFen.app.getOptions().getSessionOptions().getAutoConnectToEngine()) &&
                (connectionFile != null))
            {
                // Tell whoever is waiting on the connection file that the launcher failed
                try
                {
                    FileOutputStream fos = new FileOutputStream(connectionFile);
                    
                    fos.write("Connection.File.End=true\n".getBytes());
                    fos.write("Connection.File.Error=LauncherError".getBytes());
                    
                    fos.close();
                }
                catch (IOException e)
                {
                }
            }                
                
            final String errorMessage = message;
            
            // UI work is deferred to the event thread: the current viewer agent, if any, is marked
            // disconnected before the dialog appears.
            SwingUtilities.invokeLater
            (
                new Runnable() 
                {
                    public void run() 
                    {
                        JPViewerAgent viewerAgent = DrataFen.app.getViewerAgent();
                        
                        if (viewerAgent != null)
                        {
                            viewerAgent.setProgramState(JPViewerAgent.DISCONNECTED);
                        }
                        
                        JOptionPane.showMessageDialog(
                            DrataFen.app.getTopFrame(),
                            errorMessage, 
                            JPResourceManager.getInstance().getTitle("JPRunError"), 
                            JOptionPane.ERROR_MESSAGE);
                    }
                }
            );
        }
    }
    
    /** Class for RunAction **/
    public static class RunAction extends JPAction
    {
        public static final String ACTION_NAME = "run";

        RunAction()
        {

            super(ACTION_NAME, true);

        }

        /**
         * First requires an active configuration for the run kind (index -1 means none and shows
         * RunNoSettings), then stops silently if SettingsFileHandler rejects the configuration.
         * J2SE runs go through runProgram; J2EE runs are handled inline below.
         */
        public void actionPerformed(ActionEvent event)
        {
            String inputFile;
            RunSettings settings;
            boolean validSettings = true;
			
            settings = RunSettingsMgr.getInstance().getCurrentSettings();
            
			// Find out if there are any settings
            if (settings.isJ2SE())
            {
                if (J2SEConfigurationManager.getInstance().getActiveConfigurationIndex() == -1)
                {
                    validSettings = false;
                }
            }
            else
            {
                if (J2EEConfigurationManager.getInstance().getActiveConfigurationIndex() == -1)
                {
                    validSettings = false;
                }
            }
    		if (!validSettings)
            {
                String  msg;
                String  title;
            
                msg = JPResourceManager.getInstance().getLabel("RunNoSettings");
                title = JPResourceManager.getInstance().getTitle("RunNoSettings");
                
                JOptionPane.showMessageDialog(JPApplication.appl.getTopFrame(), msg, title, JOptionPane.ERROR_MESSAGE);
                
                return;
            }
            
            if (!SettingsFileHandler.getInstance().isValidConfiguration())
            {
                return;
            }

            if (settings.isJ2SE())
            {                
                runProgram(settings);
            }
            else
            {
				Options options;
                options = DrataFen.app.getOptions();

                SystemMessageList.getInstance().clearMessageList();
            
                
                // The user directory is created if absent so that the fixed jpas.jpl file,
                // rewritten on every J2EE run, can be placed in it.
                File launcherFile = new File(JPApplication.getUserDirectory());
            
                if ( !(launcherFile.exists()) )
                {
                    launcherFile.mkdir();
                }
                
                inputFile = (new File(launcherFile, "jpas.jpl")).getAbsolutePath();
                if (!Run.writeLauncherFile(settings, inputFile))
                {
                    return;
                }

                // writeLauncherFile has just recorded jpas.jpl as the parameter file; the J2EE
                // path resets that record to null.
                JPViewerAgent.setParamFile(null);

	            // Reset so that RunErrorHandler does not see a connection file from an earlier
	            // run.
	            connectionFile = null;
            
            	List params;
            
            	params = new ArrayList();
        
                if (options.getSessionOptions().getAutoConnectToEngine())
                {
                    connectionFile = Run.createConnectionFile(null);
                    
                    if (connectionFile == null) 
                    {
                        Runnable errorWarningDisplay = new Runnable() 
                        {
                            public void run() 
                            {
                                String message = JPResourceManager.getInstance().getString("runConnFileFailed");
                                String title   = JPResourceManager.getInstance().getTitle("launchWarning");
                                
                                JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), message, title,
                                                              JOptionPane.WARNING_MESSAGE);
                            }
                        };
                        SwingUtilities.invokeLater(errorWarningDisplay);                    
                    }
                    else
                    {
                        params.add(JP_OPTION_CONN_TYPE+"="+JP_OPTION_LOCAL);

                        String connection = connectionFile;
                        // On non-Unix systems the path is wrapped in double quotes before being
                        // joined with the option name.
                        if (!OSUtilities.isUnix)
                        {
                            connection = "\"" + connectionFile + "\"";
                        }

                        params.add(JP_OPTION_CONN_FILE+"="+connection);
                   }
                }

				// The application server module and the integration configuration are looked up by
				// the names stored in the active J2EE configuration.
				J2EEConfiguration config = (J2EEConfiguration)J2EEConfigurationManager.getInstance().getActiveConfiguration();
				Module product = JPIntegrate.getInstance().getModuleFromName(config.getApplicationServerName());
	            Configuration ic = JPRunner.getConfigurationFromName(config.getIntegrationID());
                
                // The waiter is started only when DrataFenRun reports success and a connection file
                // was created.
                boolean result = JPRunner.getInstance().DrataFenRun(product, ic, inputFile, params);
                
                if (result) 
                {
					if (options.getSessionOptions().getAutoConnectToEngine() &&
                        (connectionFile!=null))
					{
                        JPViewerAgent agentForCM = createViewerAgentForCM(settings);
                        ConnectionFileWaiter.startWaiting(connectionFile, agentForCM);
                    }
                }
            }
        }
    }
    

    public static class AttachToJVMAction extends JPAction
    {
		public static final String ACTION_NAME = "attachToJVM";

		/**
		 * The action is enabled only when SystemInterface reports that attaching is possible, and
		 * the same result is kept in canAttachToJVM.
		 */
		AttachToJVMAction()
        {
            super(ACTION_NAME);

		    canAttachToJVM = SystemInterface.canAttachJVM();
		    setEnabled(canAttachToJVM);
        }

		public void actionPerformed(ActionEvent event)
        {
            // A null map and an empty map both lead to the same "no running JVMs" message.
            Map AttachTargets = SystemInterface.listAttachTargets();
	        if (AttachTargets == null) 
    		{
                String message = JPResourceManager.getInstance().getLabel("AttachNoRunningJVMs");
                String title = JPResourceManager.getInstance().getTitle("AttachNoRunningJVMs");
                JOptionPane.showMessageDialog(JPApplication.appl.getTopFrame(), message, title, 
                                JOptionPane.INFORMATION_MESSAGE);
                	return;
            }
            if ( AttachTargets.size()==0) {
                // there are no running java processes
                String message = JPResourceManager.getInstance().getLabel("AttachNoRunningJVMs");
                String title = JPResourceManager.getInstance().getTitle("AttachNoRunningJVMs");
                JOptionPane.showMessageDialog(JPApplication.appl.getTopFrame(), message, title, 
                                JOptionPane.INFORMATION_MESSAGE);
                return;
            }		

            // The map's entries are given to the dialog for selection; the button index and
            // selected id are read after setVisible returns.
            Set JavaPi = AttachTargets.entrySet();
        
      		AttachToRunningJVMDialog attachDialog = new AttachToRunningJVMDialog(JavaPi);
        
            attachDialog.pack();
            attachDialog.setVisible(true);
        
            // Only button index 0 with a JVM selected proceeds; every other index cancels.
            cancelled = (attachDialog.getButtonIndex() != 0 || attachDialog.getSelectedJVMId() == null);
            if (cancelled)
            {
                return;
            }

            // Stale system messages are cleared before the attach starts.
            SystemMessageList.getInstance().clearMessageList();

            Run.attachToRunningJVM(attachDialog.getSelectedJVMId());
        }
    }


    public static class KillAction extends JPAction
    {
        public static final String ACTION_NAME = "killRun";

        public KillAction()
        {
            super(ACTION_NAME);
        }

        public void actionPerformed(ActionEvent event)
        {
            String message;
            String title;
            String checkboxString;
            Object[] msgArgs = new Object[2];
            // Starts at YES_OPTION, so with the prompt turned
            // off the kill goes ahead as if Yes had been chosen.
            int response = JOptionPane.YES_OPTION;
            // The preference is stored in the ProgramRun section as PromptOnAbortRun and defaults
            // to true when absent.
            boolean promptOnAbort = JPIniFileManager.getInstance().getIniBoolean("ProgramRun", "PromptOnAbortRun", true);
            
            if (promptOnAbort)
            {
                checkboxString = JPResourceManager.getInstance().getString("DontShowMeAgain");
                JCheckBox dontShow = new JCheckBox(checkboxString);
                
                message = JPResourceManager.getInstance().getString("AbortRun");
                title = JPResourceManager.getInstance().getTitle("AbortRun");
                
                msgArgs[0] = message;
                msgArgs[1] = dontShow;
                
                response = JOptionPane.showConfirmDialog(DrataFen.app.getFrame(), msgArgs, title, JOptionPane.YES_NO_CANCEL_OPTION);
                // Cancel or closing the prompt leaves the stored preference alone; Yes or No saves
                // the checkbox, so No with the box ticked still turns the prompt off for later kills.
                if (response != JOptionPane.CANCEL_OPTION && response != JOptionPane.CLOSED_OPTION)
                {
                    promptOnAbort = !dontShow.isSelected();
                    JPIniFileManager.getInstance().setIniValue("ProgramRun", "PromptOnAbortRun", promptOnAbort);
                }
            }
    
            // Only Yes (or a suppressed prompt) leads to an abort; the abort is sent only when a
            // viewer agent exists and reports its program alive, otherwise nothing happens.
            if (response == JOptionPane.YES_OPTION)
            {       
                JPViewerAgent viewerAgent = DrataFen.app.getViewerAgent();

                if (viewerAgent != null)
                {
                    if (viewerAgent.isProgramAlive())
                    {
                        viewerAgent.send(JPMessage.PROGRAM_ABORT);
                    }
                }
            }
      }
   }
}
