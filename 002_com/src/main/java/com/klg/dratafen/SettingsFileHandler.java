/*
 * Runs the Swing side of run settings: menu actions create fresh settings for a J2SE or J2EE kind
 * and a function number, save, save as, load a file, or start the wizard. Each action either calls
 * the shared instance from getInstance or works directly with RunSettingsMgr. After new or loaded
 * settings become current, the "loadSettings" action is fired. Validation of a J2SE configuration
 * first checks that the JVM path can be executed. It then writes the current settings to a
 * temporary .jpl file and runs the launcher in validate-only mode, turning its exit code and
 * captured text into an error dialog, a warning entry or a confirmation.
 */
package com.klg.dratafen;

import com.klg.dratafen.components.JPFileDialog;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.configurations.J2SEConfiguration;
import com.klg.dratafen.configurations.J2SEConfigurationManager;
import com.klg.dratafen.connection.JPViewerAgent;
import com.klg.dratafen.launchpad.LaunchpadEditor;
import com.klg.dratafen.util.EnvironmentBuilder;
import com.klg.dratafen.wizard.SettingsWizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
this class handles creating, loading, saving and validating the run settings
*/
public class SettingsFileHandler
{

	/**
	 * Save file names are compared in lower case before the suffix is added, so "run.JPL" is kept
	 * as it is and "run" becomes "run.jpl".
	 */
	public static final String DOT_JPL_SUFFIX = ".jpl";

	/**
	 the single instance of this class
	 */
	private static SettingsFileHandler instance = null;
	/**
	 * Created lazily in vmVersionSupportCode and reused by later calls; it is not created when the
	 * launcher returns a warning, because warnings go to the message list instead.
	 */
	private JPDetailsDialog _detailsDialog = null;

	/**
		return the handle to the run dialog
	*/
	public static SettingsFileHandler getInstance()
	{
		// The first call builds the instance through DrataFen.app.createRunDialog rather than a
		// constructor here; later calls return that same object.
		if (instance == null)
			instance = DrataFen.app.createRunDialog();
		return instance;
	}


	/**
	 * The six Show actions differ only in the kind flag (true for J2SE) and the function number
	 * they pass to showNewHelper.
	 */
	public static class ShowNewMemoryJ2SEAction extends JPAction
	{
		public final static String ACTION_NAME = "memoryJ2SESettings";

		public ShowNewMemoryJ2SEAction()
		{
			super(ACTION_NAME, true);
		}

		public void actionPerformed(ActionEvent e)
		{
			// function 0: memory
			getInstance().showNewHelper(true, 0);
		}
	} 

	public static class ShowNewCoverageJ2SEAction extends JPAction
	{
		public final static String ACTION_NAME = "coverageJ2SESettings";

		public ShowNewCoverageJ2SEAction()
		{
			super(ACTION_NAME, true);
		}

		public void actionPerformed(ActionEvent e)
		{
			// function 2: coverage
			getInstance().showNewHelper(true, 2);
		}
	}

	public static class ShowNewPerformanceJ2SEAction extends JPAction
	{
		public final static String ACTION_NAME = "performanceJ2SESettings";

		public ShowNewPerformanceJ2SEAction()
		{
			super(ACTION_NAME, true);
		}

		public void actionPerformed(ActionEvent e)
		{
			// function 1: performance
			getInstance().showNewHelper(true, 1);
		}
	}

	public static class ShowNewMemoryJ2EEAction extends JPAction
	{
		public final static String ACTION_NAME = "memoryJ2EESettings";

		public ShowNewMemoryJ2EEAction()
		{
			super(ACTION_NAME, true);
		}

		public void actionPerformed(ActionEvent e)
		{
			// Uses the same function numbers as the J2SE actions: 0 memory, 2 coverage, 1
			// performance.
			getInstance().showNewHelper(false, 0);
		}
	} 

	public static class ShowNewCoverageJ2EEAction extends JPAction
	{
		public final static String ACTION_NAME = "coverageJ2EESettings";

		public ShowNewCoverageJ2EEAction()
		{
			super(ACTION_NAME, true);
		}

		public void actionPerformed(ActionEvent e)
		{
			getInstance().showNewHelper(false, 2);
		}
	}

	public static class ShowNewPerformanceJ2EEAction extends JPAction
	{
		public final static String ACTION_NAME = "performanceJ2EESettings";

		public ShowNewPerformanceJ2EEAction()
		{
			super(ACTION_NAME, true);
		}

		public void actionPerformed(ActionEvent e)
		{
			getInstance().showNewHelper(false, 1);
		}
	}


	//Replaces the current settings with new ones for the given kind and function
	void showNewHelper(boolean j2se, int function)
	{
		try
		{
			DrataFen.app.setWaitCursor(true);
			// Runs before newSettings so the user can save modified settings before they are
			// replaced; the method returns nothing, so this continues whatever the answer.
			isNewSettingsOK();
			RunSettingsMgr.getInstance().setCachedSettings();
			RunSettingsMgr.getInstance().newSettings();

			RunSettings settings = RunSettingsMgr.getInstance().getCurrentSettings();
			settings.setIsJ2SE(j2se);
			settings.setFunction(function);

			// Fired only after the kind and function are set on the current settings, so
			// "loadSettings" handlers see the final values.
			JPApplication.getActionManager().invokeAction("loadSettings", new ActionEvent(this, 0, null));
		}
		finally
		{
			// Restores the cursor even when a step above throws.
			DrataFen.app.setWaitCursor(false);
		}
	}


	public static class SaveAction extends JPAction
	{
		public final static String ACTION_NAME = "saveSettings";

		public SaveAction()
		{
			super(ACTION_NAME, true);
		}

		public void actionPerformed(ActionEvent e)
		{
			// Reuses the file of the current settings; the save dialog appears only when there is
			// none.
			File settingsFile = RunSettingsMgr.getInstance().getSettingsFile();

			if (settingsFile == null)
				settingsFile = showSaveSettingsFileDialog();

			String fileName = settingsFile == null ? null : settingsFile.getAbsolutePath();

			if (fileName != null)
			{
				if (!fileName.toLowerCase().endsWith(DOT_JPL_SUFFIX))
					fileName = fileName + DOT_JPL_SUFFIX;
			}

			if (fileName != null)
			{
				try
				{
					RunSettingsMgr.getInstance().saveSettings(fileName);
					// Skipped when saveSettings throws, so only successfully saved files enter the
					// history.
					RunSettingsMgr.getInstance().updateHistory(fileName);
				}
				catch (Exception ex)
				{
					StringBuffer errorMsg = new StringBuffer(JPResourceManager.getInstance().getString("saveErrorLabel"));

					// "{0}" becomes the file name and "{1}" becomes the exception message, or
					// nothing when it is null; for example "Cannot save {0}: {1}" with
					// "/tmp/a.jpl" and a null message gives "Cannot save /tmp/a.jpl: ".
					int fileNamePos = errorMsg.indexOf("{0}");
					errorMsg.replace(fileNamePos, fileNamePos + 3, fileName);
					int messagePos = errorMsg.indexOf("{1}");
					if (ex.getMessage() == null)
						errorMsg.replace(messagePos, messagePos + 3, "");
					else
						errorMsg.replace(messagePos, messagePos + 3, ex.getMessage());

					JOptionPane.showMessageDialog(JPApplication.appl.getFrame(), errorMsg.toString(),
					JPResourceManager.getInstance().getString("saveErrorTitle"), JOptionPane.ERROR_MESSAGE);
				}
			}
			// True only when no file was chosen; a save that failed with an error still leaves it
			// false.
			cancelled = fileName == null;
		}
	}


	static public class SaveAsAction extends JPAction
	{
		public final static String ACTION_NAME = "saveAsSettings";

		public SaveAsAction()
		{
			super(ACTION_NAME, true);
		}

		public void actionPerformed(ActionEvent e)
		{

			// Always asks for a file, ignoring any file the current settings already have.
			File settingsFile = showSaveSettingsFileDialog();

			String fileName = settingsFile == null ? null : settingsFile.getAbsolutePath();

			if (fileName != null)
			{
				if (!fileName.toLowerCase().endsWith(DOT_JPL_SUFFIX))
					fileName = fileName + DOT_JPL_SUFFIX;
			}

			if (fileName != null)
			{
				try
				{
					// Unlike SaveAction, a successful save here does not update the history.
					RunSettingsMgr.getInstance().saveSettings(fileName);
				}
				catch (Exception ex)
				{
					StringBuffer errorMsg = new StringBuffer(JPResourceManager.getInstance().getString("saveErrorLabel"));

					int fileNamePos = errorMsg.indexOf("{0}");
					errorMsg.replace(fileNamePos, fileNamePos + 3, fileName);
					int messagePos = errorMsg.indexOf("{1}");
					if (ex.getMessage() == null)
						errorMsg.replace(messagePos, messagePos + 3, "");
					else
						errorMsg.replace(messagePos, messagePos + 3, ex.getMessage());

					JOptionPane.showMessageDialog( JPApplication.appl.getFrame(), errorMsg.toString(),
					JPResourceManager.getInstance().getString("saveErrorTitle"), JOptionPane.ERROR_MESSAGE);
				}
			}
			// The title is refreshed whether the dialog was cancelled, the save failed or it
			// succeeded.
			JPApplication.appl.updateTitle();
			cancelled = fileName == null;		
		}
	}

	public static class LoadSettingsAction extends JPAction
	{
		public final static String ACTION_NAME = "loadSettingsFile";

		public LoadSettingsAction()
		{
			super(ACTION_NAME);
			setEnabled(true);
		}

		public void actionPerformed(ActionEvent e)
		{
			// A null name makes loadHelper ask the user for a file.
			getInstance().loadHelper(null);
		}
	}

	/**
	Loads a settings file; with a null name the user is asked to pick one.
	*/
	void loadHelper(String historyFilename)
	{
		File settingsFile = null;
		try
		{
			DrataFen.app.setWaitCursor(true);
			String settingsFileName = null;
			// A history name skips the dialog; cancelling the dialog returns early, and the
			// finally block still restores the cursor.
			if (historyFilename == null)
			{
				settingsFile = showLoadSettingsFileDialog();
				if (settingsFile == null)
					return;

				settingsFileName = settingsFile.getAbsolutePath();

			}
			else
				settingsFileName = new File(historyFilename).getAbsolutePath();
			// The current settings are cached before loadSettings replaces them.
			RunSettingsMgr.getInstance().setCachedSettings();
			boolean fileLoaded = false;
			try
			{
				RunSettingsMgr.getInstance().loadSettings(settingsFileName);
				fileLoaded = true;
			}
			catch (Exception e)
			{
				String errorText = JPResourceManager.getInstance().getMessage("RDloadError", settingsFileName);
				errorText += e.getMessage();
				JOptionPane.showMessageDialog(DrataFen.app.getFrame(), errorText, JPResourceManager.getInstance().getTitle("loadError"), JOptionPane.ERROR_MESSAGE);
			}
			// History and the "loadSettings" action are reached only when loading did not throw;
			// after a failure only the error dialog is shown.
			if (fileLoaded)
			{
				RunSettingsMgr.getInstance().updateHistory(settingsFileName);
				JPApplication.getActionManager().invokeAction("loadSettings", new ActionEvent(this, 0, null));
			}
		}
		finally
		{
			DrataFen.app.setWaitCursor(false);
		}
	}

	/**
	 * The text is a resource key resolved through getLabel, not literal message text.
	 */
	private static void MessageBox( Component frame, String text )
	{
		JOptionPane.showMessageDialog(
			       	frame,
				JPResourceManager.getInstance().getLabel(text),
				JPResourceManager.getInstance().getString("mainTitle"),
				JOptionPane.WARNING_MESSAGE
			      	);
	}

	/**
	 * A single key goes to the one-key overload; otherwise each key's label goes on its own line,
	 * with a trailing newline after the last one.
	 */
	private static void MessageBox( Component frame, Vector messageKeys )
	{
		int numPrompts = messageKeys.size();
		if ( numPrompts == 1 )
		{
			MessageBox( frame, (String)messageKeys.elementAt(0) );
			return;
		}

		StringBuffer theMessage;
	
		theMessage = new StringBuffer();

		for (int i=0;i<numPrompts;i++)
		{
			String key = (String)messageKeys.elementAt(i); 
			theMessage.append( JPResourceManager.getInstance().getLabel( key ) );
			theMessage.append('\n');
		}
		
		JOptionPane.showMessageDialog(
				frame,
				theMessage.toString(),
				JPResourceManager.getInstance().getString("mainTitle"),
				JOptionPane.WARNING_MESSAGE
			      	);
	}

	/**
	 * These codes are the launcher exit statuses interpreted by vmVersionSupportCode.
	 */
	public static final int RETURN_CODE_OK				= 0; // 0 is good (by convention)
	public static final int RETURN_CODE_ERROR			= 1;
	public static final int RETURN_CODE_WARNING			= 2;
	public static final int RETURN_CODE_CONFIRM			= 3;

	// return codes for the various messages that jprun can send 
	public static final int RETURN_CODE_LICENSE_ERROR		=10;
	/**
	 * Codes 14 and 15 are handled like 1: they are shown as errors and reported back as
	 * RETURN_CODE_ERROR.
	 */
	public static final int RETURN_CODE_VALIDATION_FAILED		=14;
	public static final int RETURN_CODE_JVM_NOT_SUPPORTED		=15;

	/**
	Build a message and present it in a MessageBox  
	*/
	public boolean isValidConfiguration( )
	{
		// Only J2SE settings are checked; for J2EE settings no keys are collected and the method
		// returns true.
		RunSettings settings = RunSettingsMgr.getInstance().getCurrentSettings();
		Vector messageKeys = new Vector();

		if ( settings.isJ2SE() )
		{
			String jvmPath = ((J2SEConfiguration)J2SEConfigurationManager.getInstance().getActiveConfiguration()).getJVM();
			// The version check runs only for an executable path. An ERROR result returns false at
			// once without the message box, because vmVersionSupportCode has already shown its own
			// dialog.
			if ( vmPathOk( jvmPath ) )
			{
				if (vmVersionSupportCode( settings ) == RETURN_CODE_ERROR)
					return false; // warnings are ok
			}
			else messageKeys.addElement( "CannotExecuteJVM" );

			// The VM type is checked even when the path failed, so both keys can appear together
			// in one message box.
			boolean vmtype_ok = settings.getVM().getType() != VMSettings.VMType.VMERROR;
			if ( !vmtype_ok ) messageKeys.addElement( "BadVMType" );
		}

		if ( messageKeys.size() > 0 )
		{
			MessageBox( DrataFen.app.getTopFrame(), messageKeys );
			return false;
		}
		
		return true;
	}

	public boolean vmPathOk( String path )
	{
		// Null, empty and whitespace-only paths fail; for example "  " trims to "".
		if ((path == null) || path.trim().equals("")) 
			return false;

		if (!SystemInterface.canExecute(path)) 
			return false;
		
		return true;
	}

	/**
	 * Splits the launcher's captured text into a leading message and the detail text that follows
	 * the marker.
	 */
	private static final String JPRUN_DIALOG_TEXT_SEPARATOR = "$$##JPRunSeparatorString##$$";

	/**
	run the vm version checker passing it the appropriate arguments
	*/
	public int vmVersionSupportCode( RunSettings runsettings )
	{
		JPResourceManager rm = JPResourceManager.getInstance();

		// if we're not checking the vm, just return OK
		if ( !JPApplication.VMCHECK )
			return RETURN_CODE_OK;

		String jplfile;
		// The temporary settings file is created in the configured temporary-files directory with
		// the .jpl suffix that the launcher reads through -jp_input.
		jplfile = SystemInterface.createTempFile( 
				DrataFen.app.getOptions().getGeneralOptions().getTemporaryFilesDirectory(), 
				DOT_JPL_SUFFIX );

		
		// run the launcher in validate-only mode
		String args[] = new String[] { 
					    Run.getLauncherCommand(),
					    "-jp_validate_only=true",
					    "-jp_input=" + jplfile,
					    "-jp_exit_prompt=never"
					    };
		
		try 
		{
			// The previous parameter file is deleted and the new one registered before the
			// settings are written into it.
			JPViewerAgent.deleteParamFile();
			JPViewerAgent.setParamFile(jplfile);
			// If writing fails, an error dialog is shown and ERROR is returned without starting
			// the launcher.
			JPLauncherFile.writeFile( jplfile, runsettings );
		}
		catch (JPLauncherFileException ex)
		{
			String msgtitle = rm.getTitle( "JPRunJPLCreateError" );
			String msgtext = rm.getLabel( "JPRunJPLCreateError" );
			JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), msgtext, msgtitle, JOptionPane.ERROR_MESSAGE);
			return RETURN_CODE_ERROR;
		}

		
		Process process;
		int code = 0;
		try 
		{
			String[] envvars = EnvironmentBuilder.getInstance().getParentEnvironment();
			Runtime rt = Runtime.getRuntime();
			String workingDir = ((J2SEConfiguration)J2SEConfigurationManager.getInstance().getActiveConfiguration()).getWorkingDir();
			File workingDirFile = new File( workingDir );

			// A working directory that does not exist is replaced by null, so the launcher
			// inherits this process's directory.
			if ( !workingDirFile.exists() ) 
			{
				workingDirFile = null; //passing null into the exec imples leaves the working directory unchanged (takes it from parent process: dratafen)
			}
			process = rt.exec(args,
					  envvars,
					  workingDirFile
					 );

			// keeps only what arrives on the first stream (stderr)
			JPStringBufferStreamSink sink = new JPStringBufferStreamSink()
							{
							public void store(char b,int stream) { if ( stream == 0 ) { _buffer.append(b); } }
							public void store(char[] b,int len,int stream) { if ( stream == 0 ) { _buffer.append(b,0,len); } }
							public void store(String s,int stream) { if ( stream == 0 ) { _buffer.append(s); } }
							}
			;
			sink.setStorageMethod( 2 );

			InputStream[] inputstreams = new InputStream[] { process.getErrorStream(), process.getInputStream() };

			// The output streams are drained before waitFor, so the child process cannot block on
			// a full pipe while this thread waits.
			JPStreamReader.dumpStreamToSink( sink, inputstreams, true );

			// A zero exit code skips all handling below and is returned as it is.
			code = process.waitFor();

			if ( code != 0 )
			{
				String message = sink.toString();

				String failMessage;
				String parseErrors = null;

				// For example, "Bad VM" + separator + "details" gives failMessage "Bad VM" and
				// parseErrors "Bad VMdetails". Without the separator the whole text is failMessage
				// and parseErrors stays null.
				int index = message.indexOf(JPRUN_DIALOG_TEXT_SEPARATOR);
				if (index < 0)
				{
					failMessage = message;
				}
				else
				{
					if (index > 0)
					{
						failMessage = message.substring(0,index);
					}
					else
					{
						// no leading message, fall back to a generic one
						if (code == RETURN_CODE_LICENSE_ERROR)
						{
							// A license failure with no leading text is turned into ERROR, so the
							// error branch below shows it.
							failMessage = rm.getLabel("JPRunLicenseError") + "\n";
							code = RETURN_CODE_ERROR;
						}
						else
						{
							failMessage = rm.getLabel("JPRunUnknownError") + "\n";
						}
					}
					
					parseErrors = failMessage + message.substring(index + JPRUN_DIALOG_TEXT_SEPARATOR.length());
				}

				// For codes outside the branches below, such as 10 with leading text, the dialog
				// is built but not shown, and the code is returned unchanged.
				if ((_detailsDialog == null) && (code != RETURN_CODE_WARNING))
					_detailsDialog = new JPDetailsDialog(DrataFen.app.getTopFrame(), true);

				if ((code == RETURN_CODE_ERROR) || (code == RETURN_CODE_VALIDATION_FAILED) || (code == RETURN_CODE_JVM_NOT_SUPPORTED))
				{
					// type 0: error
					_detailsDialog.setType(0);
					// Errors are shown in the details dialog, and every such code is reported as
					// RETURN_CODE_ERROR.
					_detailsDialog.setText(failMessage, parseErrors);
					_detailsDialog.setVisible(true);
					code = RETURN_CODE_ERROR;
				}
				else if (code == RETURN_CODE_WARNING)
				{
					// message level 3: warning
					SystemMessageList.getInstance().addToMessageList(
						new FormattedMsgJDK15((byte) 3, failMessage));
				}
				else if (code == RETURN_CODE_CONFIRM)
				{
					// type 2: confirmation
					_detailsDialog.setType(2);
					_detailsDialog.setText(failMessage, parseErrors);
					_detailsDialog.setVisible(true);

					// A confirmed prompt becomes WARNING and a refused one becomes ERROR, so
					// isValidConfiguration proceeds only on confirmation.
					if (_detailsDialog.wasConfirmed())
					{
						code = RETURN_CODE_WARNING;
					}
					else
					{
						code = RETURN_CODE_ERROR;
					}
				}
			}

			return code;

		}
		catch (Throwable t)
		{
			// Any Throwable from starting, reading or waiting for the launcher ends in this probe
			// error dialog and ERROR.
			String msgtitle = rm.getTitle( "JPRunVMProbeError" );
			String msgtext = rm.getLabel( "JPRunVMProbeError" );
			JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), msgtext, msgtitle, JOptionPane.ERROR_MESSAGE);
			return RETURN_CODE_ERROR;
		}
	}

	// Offers to save modified settings before they are replaced
	public static void isNewSettingsOK()
	{
		// The prompt appears only when the settings or the configuration were modified. Answering
		// Yes runs SaveAction through the action manager, with the launchpad as the event source;
		// answering No discards nothing here.
		if (RunSettingsMgr.getInstance().isSettingsModified() || RunSettingsMgr.getInstance().isConfigurationModified())
		{
			String msg = JPResourceManager.getInstance().getLabel("RDrestoreDefaultsConfirm");
			String title = JPResourceManager.getInstance().getTitle("RDrestoreDefaultsConfirm");
			int ret = JOptionPane.showConfirmDialog(DrataFen.app.getTopFrame(), msg, title, JOptionPane.YES_NO_OPTION);
			if (JOptionPane.YES_OPTION == ret) {
				// save the settings
				JPApplication.getActionManager().invokeAction(SaveAction.ACTION_NAME, new ActionEvent(LaunchpadEditor.getLaunchpad(), 0, null));
			}
		}
	}

	private static File showLoadSettingsFileDialog()
	{
		// Both file dialogs share the "jplDirectoryDialog" key; callers treat a null result as a
		// cancellation.
		JPFileDialog dialog = new JPFileDialog(DrataFen.app.getTopFrame(), "jplDirectoryDialog");
		return dialog.showDialog(JPFileDialog.OPEN, "RDjplLoad", JPResourceManager.getInstance().getLabel("RDjplLoadExtensions"), JPResourceManager.getInstance().getLabel("RDjplDescriptions"));
	}

	private static File showSaveSettingsFileDialog()
	{
		JPFileDialog dialog = new JPFileDialog(DrataFen.app.getTopFrame(), "jplDirectoryDialog");
		return dialog.showDialog(JPFileDialog.SAVE, "RDjplSave", JPResourceManager.getInstance().getLabel("RDjplSaveExtensions"), JPResourceManager.getInstance().getLabel("RDjplDescriptions"));
	}

    public static int showSaveSettingsOnExitDialog()
	{
	// The checkbox below is offered only when the autosave option is already on.
	boolean needToPromptOnSave = DrataFen.app.getOptions().getGeneralOptions().getAutosaveSessionSettings();
	
	// Create the dialog title
	StringBuffer retval = new StringBuffer(JPResourceManager.getInstance().getTitle("saveSettingsOnExitDialog")).append(' ');
	// attach the target name (minus its first character)
	retval.append(RunSettingsMgr.getInstance().getSettingsFileLabel().substring(1));
	String dialogTitle = retval.toString();
	
	JPanel contentPane = new JPanel(new BorderLayout());
	contentPane.add(new JPLabel("saveSettingsOnExitDialog", SwingConstants.LEFT), BorderLayout.NORTH);
	if (needToPromptOnSave)
	{
		contentPane.add(Box.createVerticalStrut(10), BorderLayout.CENTER);
		
	    final JCheckBox dontask = new JCheckBox(JPResourceManager.getInstance().getString("saveSettingsOnExitDialogPrompt"));
	    dontask.addChangeListener(new ChangeListener()
			{
			    public void stateChanged(ChangeEvent e)
			    {
				boolean selected = dontask.isSelected();
				// Each toggle writes the option immediately, before the dialog is closed and
				// regardless of the button chosen.
				DrataFen.app.getOptions().getGeneralOptions().setAutosaveSessionSettings(selected);
			    }
			});
	    contentPane.add(dontask, BorderLayout.SOUTH);
	}
		
	// Returns the JOptionPane value of the button pressed, from the yes/no/cancel set, or the
	// closed value when the dialog is dismissed.
	return JOptionPane.showConfirmDialog(DrataFen.app.getTopFrame(),
					     contentPane,
					     dialogTitle,
					     JOptionPane.YES_NO_CANCEL_OPTION,
					     JOptionPane.WARNING_MESSAGE);
    }

	/**
	 Implementation of the JPAction.
	 It starts the SettingsWizard by
	 creating an instance of the SettingsWizard object and calling start()
 	*/
	static public class RunWizardAction extends JPAction
	{
		/**
		 The command name associated with this action
		 */
		public final static String ACTION_NAME = "runWizard";
		
		public RunWizardAction()
		{
			super(ACTION_NAME, true);
		}
		
		public void actionPerformed(ActionEvent ae)
		{
			// Each invocation builds a new wizard, so no wizard state carries over between runs.
			SettingsWizard wizard = new SettingsWizard();
			wizard.start();
		}
	}
}
