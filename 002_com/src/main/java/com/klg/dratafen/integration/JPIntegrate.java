/*
 * Runs the application server integration tool, either as a command-line program through main or
 * as a panel embedded in the DrataFen J2EE applications dialog. setMode builds the single shared
 * instance once. It sets the module manager homes, loads the installed modules and the global and
 * local activated configurations, and picks a runner. setVisible then either runs the blocking
 * text menu loop (TXTMainMenu, then process exit) or builds the Swing content once (createContent,
 * wrapped by GUIStartIntegrate in standalone mode) and shows the frame. Most state is static and
 * shared with ChooseConfigDialog and SetupDialog. The module combo's selected index is used
 * directly as an index into modList.
 */
package com.klg.dratafen.integration;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.commonconsole.logging.LogConfigurator;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPJavaHelp;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.configurations.ui.J2EEManageApplicationsDialog;
import com.obnero.integration.Configuration;
import com.obnero.integration.Management;
import com.obnero.integration.Module;
import com.obnero.integration.ModuleFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Java Probe Application Server Integration main program
 */

//-------------------------------------------------------------------------------------------------
public class JPIntegrate implements ActionListener, ItemListener
//-------------------------------------------------------------------------------------------------
{
	
	//----------------------------------------------------------------------------------------------
	// Various constants
	//----------------------------------------------------------------------------------------------
	public static final String	GUI_OPT		= "-jp_gui=";
	/**
	 * Help forms of the options are only printed by Deprecated when an old option such as -gui is
	 * used.
	 */
	public static final String	GUI_OPT_HELP= GUI_OPT + "[true|false]";
	public static final String	OLD_GUI_OPT	= "-gui";
	public static final String	ADMIN_OPT 	= "-jp_admin=";
	public static final String	ADMIN_OPT_HELP	= ADMIN_OPT + "[true|false]";
	public static final String	OLD_ADMIN_OPT	= "-admin";
	public static final String	HELP_OPT	= "-jp_help";
	/**
	 * getBooleanArg accepts exactly these lower-case strings after '='; anything else, including
	 * "TRUE", ends the process through ArgError.
	 */
	public static final String	BOOL_ARG_TRUE = "true";		// boolean argument string for true
	public static final String	BOOL_ARG_FALSE = "false";	// boolean argument string for false
    /**
     * Not used by any shown method.
     */
    public static final String DRATAFEN_AS_JPL = "jpas.jpl";
	// Result codes of the text prompts
	public static final int	OK = 0;
	/**
	 * Of these result codes, TXTMainMenu checks only TERMINATE; any other value returned by
	 * SetupPrompt or ChoosePrompt just redisplays the menu.
	 */
	public static final int	CANCEL = 1;
	public static final int TERMINATE = 2;

	//----------------------------------------------------------------------------------------------
	// Command strings
	//----------------------------------------------------------------------------------------------
	private final static String MAIN_CREATE_CMD   = "MAIN_CREATE";
	/**
	 * Sent by the standalone Close button and by GUIStartIntegrate's window listener, so both
	 * paths run the same unsaved-changes check in actionPerformed.
	 */
	private final static String MAIN_CANCEL_CMD  = "MAIN_CANCEL";
	private final static String MAIN_LASTRUN_CMD = "MAIN_LASTRUN";
	
	//----------------------------------------------------------------------------------------------
	// Static instance of ourselves ("Singleton" pattern)
	//----------------------------------------------------------------------------------------------
	private static JPIntegrate	_instance = null;
	
	//----------------------------------------------------------------------------------------------
	// Static references to the dialogs
	//----------------------------------------------------------------------------------------------
	private static SetupDialog  _setup = null;

	//----------------------------------------------------------------------------------------------
	// Split pane which divides the select module and the setup module
	//----------------------------------------------------------------------------------------------
	private static JSplitPane _content = null;
        
	//----------------------------------------------------------------------------------------------
	// Dialog hidden on close
	//----------------------------------------------------------------------------------------------
    private static JDialog _dialog = null;

	//----------------------------------------------------------------------------------------------
	// Stand alone JFrame
	//----------------------------------------------------------------------------------------------
	private static JFrame _frame = null;

	//----------------------------------------------------------------------------------------------
	// Are we being controlled by new integration GUI
	//----------------------------------------------------------------------------------------------
	private static boolean withDrataFen = false;

	//----------------------------------------------------------------------------------------------
	// Are we operating in GUI mode
	//----------------------------------------------------------------------------------------------
	private static boolean guiMode = false;

	//----------------------------------------------------------------------------------------------
	// Are we operating in Administrator mode
	//----------------------------------------------------------------------------------------------
	private static boolean adminMode = false;

	//----------------------------------------------------------------------------------------------
	// Do we have a bad construction? (Can't really be going into normal mode!)
	//----------------------------------------------------------------------------------------------
	private static boolean badConstruct = false;

	//----------------------------------------------------------------------------------------------
	// Frame created status, do we have to create a frame or was it already created
	//----------------------------------------------------------------------------------------------
	private static boolean frameCreated = false;

	//----------------------------------------------------------------------------------------------
	// Flag to indicate no modules were found
	//----------------------------------------------------------------------------------------------
	private static boolean noModules	= false;

	//----------------------------------------------------------------------------------------------
	// Instance of the runner
	//----------------------------------------------------------------------------------------------
	private		JPRunner			runner;

	//----------------------------------------------------------------------------------------------
	// Module lists on which the configuration are built
	//----------------------------------------------------------------------------------------------
	private Module[]				modList;	// The modules installed

	//----------------------------------------------------------------------------------------------
	// Names of the modules having at least one configuration
	//----------------------------------------------------------------------------------------------
	private static HashSet			configExist = new HashSet();

	//----------------------------------------------------------------------------------------------
	// Global and local activated configurations
	//----------------------------------------------------------------------------------------------
	private static Configuration[]	globalConfig, localConfig;

	//----------------------------------------------------------------------------------------------
	// QA mode flag
	//----------------------------------------------------------------------------------------------
	private static boolean          qaMode = false;

	//----------------------------------------------------------------------------------------------
	// Reader for the console
	//----------------------------------------------------------------------------------------------
	private BufferedReader			inReader;

	//----------------------------------------------------------------------------------------------
	// Main selected module (combobox) and configuration (texfield)
	//----------------------------------------------------------------------------------------------
	private JComboBox				modCombo;
	/**
	 * Also the frame's default button; setEnablePanel(true) restores that after the Add flow
	 * disables the panel.
	 */
	private JButton				createBtn;
	/**
	 * Right-hand pane of the split that holds the SetupDialog panel; RefreshDetail revalidates it
	 * after the setup content changes.
	 */
	private JScrollPane			detail = null;
	
	//----------------------------------------------------------------------------------------------
	// Last run execution
	//----------------------------------------------------------------------------------------------
	private JTextField				lrModule;
	/**
	 * The last-run fields and button exist only when createContent ran without DrataFen, so
	 * UpdateLastRun must only be called in that mode.
	 */
	private JTextField				lrConfig;
	private JButton				lrBtn;
	
	/**
	 * Help ID attached to the standalone frame and help button by enableHelp.
	 */
	private static final String	INTEGRATE_HELP = "Tool_AppServer_Integration";
	private JButton			standaloneCloseButton;
	private JButton			standaloneHelpButton;
        /**
         * Host dialog whose titles are changed on Copy and Add; null in standalone mode, where it
         * is never dereferenced because each use is guarded by withDrataFen.
         */
        private J2EEManageApplicationsDialog dialogOwner;
	
	/**
	 * Loaded only by loadHelpSet; enableHelp dereferences it, so it must be set before
	 * GUIStartIntegrate runs.
	 */
	private JPJavaHelp			help;

	//----------------------------------------------------------------------------------------------
	//
	// Constructors / Initializers
	//
	//----------------------------------------------------------------------------------------------

	/**
	 * Empty construction
	 */
	private JPIntegrate()
	{
	}

	/**
	 * Set the mode of the application: administrator, guimode
	 */
	public static void setMode(
		boolean admin, boolean withDrataFen, boolean guiMode, ModuleFilter filter)
	{
		// Does nothing once an instance exists or after a failed attempt, so the first call's
		// flags and filter stick for the life of the process.
		File globalhome;
		File userhome;
        // A missing install directory marks the construction as bad; getInstance then returns null
        // and setVisible exits or returns early.
        if ( _instance == null && !badConstruct) {
			String drataFenInstallDirectory = 
				JPApplication.getDrataFenInstallDirectory();
			if (drataFenInstallDirectory == null) {
				System.out.println(
					"Error: DrataFen product directory cannot be determined.  Run with -Djprobe.home=<DrataFen_install_dir>");
				badConstruct = true;
    	         return;
			}
			globalhome = new File(drataFenInstallDirectory);
			try {
				// Canonicalising resolves links and relative segments; on failure the plain path
				// is still usable, so the error is ignored.
				globalhome = globalhome.getCanonicalFile();
			} catch (IOException e) {
				// ignored -- globalhome will not be canonical
			}
            File 	homedir = globalhome;
			// Mirrors the user directory under the install directory: with user.home "/home/u"
			// (length 7) and user directory "/home/u/.app", substring(8) gives ".app", so the
			// result is <install>/.app.
			File  usernamefile = new File( homedir,
            JPApplication.getUserDirectory().substring(
                System.getProperty("user.home").length() + 1));
			// Administrators work on the copy under the install directory; other users work in
			// their own user directory.
			if (admin) {
                   userhome = usernamefile;
           	} else {
                   userhome = new File(JPApplication.getUserDirectory());
        }
        _instance = new JPIntegrate();
	// These are static fields written through the instance, so they are visible to every static
	// helper such as UpdateConfigExist.
	_instance.withDrataFen = withDrataFen;
	_instance.guiMode = guiMode;
	_instance.adminMode = admin;
	// The positions map to init's parameters as: mirrored directory first, user home second,
	// canonical install directory third (init's prefsroot).
	_instance.init(usernamefile, userhome, globalhome, filter);
		// The frame must exist before init's error dialog and before setVisible; main replaces it
		// afterwards.
		if (guiMode) {
			_frame = new JFrame();
			_frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		}
	}
  }

  

  
  /**
   * Reloads the module manager with a new filter while keeping its current homes; requires setMode
   * to have created the instance, since modList is written through _instance.
   */
  public static void resetModuleManager(ModuleFilter filter) {
	
	File globalhome, prefsroot, localhome;
	try {
		// The three homes are read before reset because Management.reset discards the current
		// manager and setHomes needs them again.
		globalhome = Management.getInstance().getGlobalHome();
		localhome  = Management.getInstance().getLocalHome();
		prefsroot  = Management.getInstance().getModuleRoot();
		Management.reset();
		Management.setHomes(globalhome, localhome, prefsroot, filter);
		_instance.modList = Management.getInstance().getInstalledModules();
		globalConfig = Management.getInstance().getGlobalActivatedConfigurations();
		// Recomputes localConfig and the set of modules with configurations so the "(+)" marks and
		// lists follow the new module set.
		UpdateConfiguration();
    } catch (IllegalStateException ise) {}
  }
  
  
  
	//----------------------------------------------------------------------------------------------
	/**
	 * initialize applet or standalone
	 * @param globalhome: the module manager global home
	 * @param userhome: the user's local home directory
	 */

	private void init(File globalhome, File userhome, File prefsroot, ModuleFilter filter)
	{
		Management management = null;

		// Homes must be set before Management.getInstance, which otherwise raises
		// IllegalStateException.
		Management.setHomes(globalhome, userhome, prefsroot, filter);

		try {
			management = Management.getInstance();
		} catch (java.lang.IllegalStateException ise) {
			management = null;
		}

		// ------ Initialize global variables
        this.modList = management.getInstalledModules();

		// With no installed modules, text mode prints a message and exits, standalone GUI mode
		// shows an error dialog and exits, and the DrataFen-hosted mode only sets noModules so
		// setVisible can show a warning.
		if ( null == this.modList ) {	
			if ( !guiMode ) {
				System.out.println("");
				System.out.println(JPResourceManager.getInstance().getString("JPIENoModule"));
				Exit();
			}
			if (!withDrataFen) {
				JOptionPane.showMessageDialog(_frame, "No modules are installed", "Application Server Integration Error", JOptionPane.OK_OPTION);
				Exit();
			}
			noModules = true;
			return;
		}

		// ------ Retrieve and register the runners
		if (withDrataFen) {
			// Hosted mode takes the runner as already configured; standalone passes guiMode so the
			// runner knows whether it may use dialogs.
			this.runner = JPRunner.getInstance();
		} else {
			this.runner = JPRunner.getInstance(guiMode);
		}
	
		// ----- Retrieve the global and local associated configurations
		globalConfig = management.getGlobalActivatedConfigurations();
		// Global configurations are loaded once here; UpdateConfiguration refreshes only the local
		// ones plus the module name set.
		UpdateConfiguration();
	}

	//----------------------------------------------------------------------------------------------
	//
	// Main 
	// 
	//----------------------------------------------------------------------------------------------

	/**
	 * The main program
	 */
	static public void main(String args[])
	{
		boolean		gui = false;
		boolean		admin = false;
		boolean		debugConfigured = false;

		// Every option takes one argument slot, so more than three arguments cannot be a valid
		// combination of gui, admin and debug.
		if ( args.length > 3 ) {
			Usage();
			return;
		}

		for ( int i=0; i<args.length; ++i ) {
			if (args[i].startsWith(GUI_OPT)) {
				gui = getBooleanArg(args[i]);
			}
			else if (args[i].startsWith(ADMIN_OPT)) {
				// The special "qa" value is honoured only when the runner's QA switch is on; it
				// turns on both QA mode and admin mode.
				if (JPRunner.QA_MODE_ACTIVE &&
					JPRunner.getSpecialArg(args[i], "qa"))
				{
					qaMode = true;
					admin = true;
				} else {
					admin = getBooleanArg(args[i]);
				}
			}
			else if (args[i].compareTo(OLD_GUI_OPT) == 0) {
				Deprecated(OLD_GUI_OPT, GUI_OPT_HELP);
				gui = true;
			}
			else if (args[i].compareTo(OLD_ADMIN_OPT) == 0) {
				Deprecated(OLD_ADMIN_OPT, ADMIN_OPT_HELP);
				admin = true;
			}
			else if (args[i].compareTo(HELP_OPT) == 0) {
				Usage();
				return;
			}
		// set up debugging
			else if (args[i].startsWith("-jp_debug=")) {
				String jpDebugOpt = args[i].substring("-jp_debug=".length());	
				// An empty value such as "-jp_debug=" prints usage and exits with status 1.
				if ( jpDebugOpt.trim().equalsIgnoreCase("")){
					Usage();
					System.exit(1);
				}
			
				// A value beginning "logfile" names only an output, so the INFO level is
				// prepended; other values are passed through as given after the integration log
				// prefix.
				if (jpDebugOpt.trim().startsWith("logfile"))
				{
				  System.setProperty("dratafen.debug", 
				  	JPLogger.INTEGRATION.getLogPrefix() + Level.INFO + ","+jpDebugOpt.trim());
				}
				else {
				  System.setProperty("dratafen.debug", 
				  	JPLogger.INTEGRATION.getLogPrefix() + jpDebugOpt.trim());
				}
				// The property exists only long enough for LogConfigurator.configLogs to read it,
				// then it is cleared so it does not leak to later configuration.
				LogConfigurator.configLogs();
				System.clearProperty("dratafen.debug");
				IntegrationUtilities.LOG.fine( "Debug Log property value=" + jpDebugOpt.trim());
				debugConfigured = true;
				continue;
			} 
			else if (args[i].startsWith("-jp_debug")) {
				IntegrationUtilities.setLogLevel(Level.INFO);
				System.setProperty("dratafen.debug", 
					JPLogger.INTEGRATION.getLogPrefix() + Level.INFO);
				LogConfigurator.configLogs();
				System.clearProperty("dratafen.debug");
				IntegrationUtilities.LOG.fine( "Debug Log property value ="+
					JPLogger.INTEGRATION.getLogPrefix()+ Level.INFO);
				debugConfigured = true;
				continue;
			}
			else {
				ArgError(args[i]);
				return;
			}
		}
		// Logging is configured exactly once: by a debug option above, or with defaults here.
		if (!debugConfigured) {
			LogConfigurator.configLogs();
		}

		// ------ Set the mode first
		if ( JPApplication.appl == null ) {
			// The resource manager used for messages needs a JPApplication, so one is created when
			// none exists, passing the GUI flag.
			new JPApplication(4, "com.klg.dratafen.Console", gui);
		}
		if (!gui) 
			JPRunner.isCommandline(true);
			
		// Standalone launch: DrataFen control is off and no module filter is applied.
		setMode(admin, false, gui, null);
		JPIntegrate instance = JPIntegrate.getInstance();
		// A null instance means setMode hit a bad construction, such as an undeterminable install
		// directory.
		if ( instance == null )
			System.exit(1);

 		
		if ( gui ) {
			// Must precede setVisible because GUIStartIntegrate calls enableHelp, which
			// dereferences help.
			instance.loadHelpSet();
			// This replaces the frame setMode created. The new frame also uses
			// DO_NOTHING_ON_CLOSE, so closing is routed to the cancel command.
			_frame = new JFrame();
			_frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		}
		
		instance.setVisible(true);

	}


	//----------------------------------------------------------------------------------------------
	/**
	 * Get instance: 	retrieve the only instance of the JPIntegrate
	 * 					If error -> bad construction then return NULL
	 */
	public static JPIntegrate getInstance() 
	{
		// Never creates an instance; it returns null until setMode has succeeded.
		if (!badConstruct) 
        {
        	if (_instance == null) 
                ;
        }
        return _instance;
	}
	
	//----------------------------------------------------------------------------------------------
	/**
	 * gets the name of an icon to use for the animation
	 */
	protected String getIconKey() {
		// Same resource key as the frame icon loaded in GUIStartIntegrate.
		return "JPIAS";
	}


	public void setVisible(boolean visible)
	{
		setVisible(null, null, visible);
	}

	/**
	 * Method to set this dialog visible or not
	 */
	public void setVisible(Module mod, Configuration config, boolean visible)
	{
		// The guard order matters: a bad construction is checked first, then the no-modules case,
		// and only then is mode-specific UI touched. This keeps the frame from being used when
		// init returned early.
		if ( badConstruct ) {
			if (!withDrataFen) {
				Exit();
			}
			return;
		}
		
		if (noModules) {
			JOptionPane.showMessageDialog(_frame, JPResourceManager.getInstance().getString("JPIWNoModuleM"), JPResourceManager.getInstance().getString("JPIWAST"), JOptionPane.CANCEL_OPTION);
			return;
		}
		
		// Text mode never returns normally: TXTStartIntegrate loops on the menu and then exits the
		// process.
		if (!guiMode) {
			TXTStartIntegrate();
			return;
		}
		
		// Standalone widgets and listeners are built only once; later calls reuse them.
		if (!frameCreated) {
			GUIStartIntegrate();
			frameCreated = true;
		}

		// Container.add first detaches the split pane from any other parent, and with the frame's
		// BorderLayout and no constraint it goes back to the center.
		_frame.getContentPane().add(_content);
		_frame.pack();
		// With both a module and a configuration, the combo and config list jump to that
		// configuration; with only a module, just that module's list is shown. With neither, the
		// current selection stays.
		if (mod != null && config != null) {	// set to the specified config
			SelectModule(mod);	        
			ChooseConfigDialog.getInstance().UpdateWithMod(mod, config);
		} else {
			if (mod != null) {
				SelectModule(mod);
				ChooseConfigDialog.getInstance().UpdateWithMod(mod);
			}
		}
		// Only a change of visibility is acted on; hiding hides the frame, showing shows it
		// because frameCreated is set by this point.
		if (_frame.isVisible() == visible) {
			return;
		}
		if (!visible) {
			_frame.setVisible(false);
			return;
		}
		if (frameCreated) {
			_frame.setVisible(true);
			return;
		}
	}

	//----------------------------------------------------------------------------------------------
	/**
         This is where the Integrate Java Help set is loaded.
	 */
	private void loadHelpSet() {
	// Loads the help set and its properties at most once; later calls keep the existing helper.
	if (help == null) {
			help = new AppServerIntegrationHelp();
			JPResourceManager.getInstance().readProperties("com.klg.dratafen.integration.DrataFenAppServerHelp");
		}
	}


	//
	// Stuff for DrataFen
	//

	public static JSplitPane getMainComponent() { 
	    // Null until createContent has run.
	    return _content;
	}

    public static JFrame getFrame() {
        return _frame;
    }

        
        /**
         * Builds the left selection side (module combo, configuration chooser, buttons, and in
         * standalone mode the last-run area) and the right setup detail, joined in a horizontal
         * split. A hosting dialog passes itself as the owner; GUIStartIntegrate passes null.
         */
        public JSplitPane createContent(J2EEManageApplicationsDialog dialog) {
            dialogOwner = dialog;
            JPanel aspanel 		  = new JPanel();
		JScrollPane scasp = new JScrollPane(aspanel);
		detail = new JScrollPane();
		scasp.setPreferredSize(new Dimension(360, 400));
		scasp.setMinimumSize(new Dimension(360, 400));
		detail.setPreferredSize(new Dimension(580, 530));

		//-------------------------------------------------------------------------------------
		// Buttons
		//-------------------------------------------------------------------------------------
		createBtn = new JButton();
		String add = JPResourceManager.getInstance().getString("Add");
		// removeMnemonic strips the mnemonic marker from the label and is given the button, so the
		// label text is set only after that processing.
		add = JPUtil.removeMnemonic(add, createBtn);
		createBtn.setText(add);
		createBtn.setActionCommand(MAIN_CREATE_CMD);
		createBtn.addActionListener(this);
		
		JPPanel bottom = new JPPanel(); 
        bottom.setLayout(new FlowLayout(FlowLayout.LEFT));
        bottom.add(createBtn); 
        bottom.add(ChooseConfigDialog.getInstance().getRemoveButton());
        /* The copy button also notifies this listener */
           JButton selBtn = ChooseConfigDialog.getInstance().getCopyButton(); 
		   selBtn.addActionListener(this);
			bottom.add(selBtn);
        // The Run button is added only in standalone mode.
        if (!withDrataFen) {
            bottom.add(ChooseConfigDialog.getInstance().getRunButton());
        }
		//-------------------------------------------------------------------------------------
		// First part of the config panel
		//-------------------------------------------------------------------------------------
			
		JPanel sSelect = new JPanel(new BorderLayout());
		sSelect.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
			JPResourceManager.getInstance().getString("JPIASComboBox")));
		Management		management = null;
		try {
			management = Management.getInstance();
		} catch (java.lang.IllegalStateException ise) {
			management = null;
		}
		// The combo lists visible names in Management's order, and the Add handler,
		// itemStateChanged and getSelectedModule use its index directly on modList, so both arrays
		// are taken to be in the same order.
		String[] namelist = management.getInstalledModuleVisibleNames();
		modCombo = new JComboBox(namelist);
		modCombo.addItemListener(this);
		sSelect.add(modCombo);

		//-------------------------------------------------------------------------------------
		// Components of the config panel
		//-------------------------------------------------------------------------------------
		_setup = new SetupDialog(SetupDialog.AS_MODE);
		JPanel setup = _setup.getPanel();
		ChooseConfigDialog.setSetupDialog( _setup );
		JPanel choose = ChooseConfigDialog.getInstance().getPanel();

		//-------------------------------------------------------------------------------------
		// Selection criteria
		//-------------------------------------------------------------------------------------
		itemStateChanged(null);
		
		
			
		JPanel sConfig = new JPanel(new BorderLayout());
		sConfig.add(choose, BorderLayout.CENTER);

		// default mode content
		if (!withDrataFen) {

			//-------------------------------------------------------------------------------------
			// Last execution area 
			//-------------------------------------------------------------------------------------
			JPanel sLastRun = new JPanel(new GridLayout(0, 1));
			sLastRun.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				JPResourceManager.getInstance().getString("JPIASLastRun")));
			lrModule = new JTextField(20);
			lrConfig = new JTextField(20);

			lrModule.setEditable(false);
			lrConfig.setEditable(false);

			lrBtn = new JButton();
			String run = JPResourceManager.getInstance().getString("JPIASRun");
			run = JPUtil.removeMnemonic(run, lrBtn);
			lrBtn.setText(run);
			lrBtn.setActionCommand(MAIN_LASTRUN_CMD);
			lrBtn.addActionListener(this);

			JPanel lastModulePanel = new JPanel();
			lastModulePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			lastModulePanel.add(lrModule);

			JPanel lastConfigPanel = new JPanel();
			lastConfigPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			lastConfigPanel.add(lrConfig);
			lastConfigPanel.add(lrBtn);

			sLastRun.add(lastModulePanel);
			sLastRun.add(lastConfigPanel);

			// Needs the runner from init; fills the fields with the last-run configuration or
			// clears them and disables Run.
			UpdateLastRun();
			sConfig.add(sLastRun, BorderLayout.SOUTH);
		}
		
		//-------------------------------------------------------------------------------------
		// Put everything together
		//-------------------------------------------------------------------------------------

		aspanel.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
		aspanel.setLayout(new BorderLayout());
		aspanel.add(sSelect, BorderLayout.NORTH);
		aspanel.add(sConfig, BorderLayout.CENTER);
		aspanel.add(bottom, BorderLayout.SOUTH);

		detail.setViewportView(setup);
		_content = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scasp, detail);
        return _content;
    }

	private void GUIStartIntegrate() {
    	
		// Closing the window is treated like the Close button, so unsaved setup changes are
		// checked and the frame is not closed directly (the close operation is
		// DO_NOTHING_ON_CLOSE).
		_frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent event) {
			actionPerformed(new ActionEvent(this, 0, MAIN_CANCEL_CMD));
			}
		});


		// Standalone mode has no owner dialog; dialogOwner stays null and is only used when
		// withDrataFen.
		_content = createContent(null);

		//-------------------------------------------------------------------------------------
		// bottom of the screen
		//-------------------------------------------------------------------------------------
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		standaloneCloseButton = new JButton();
		String close = JPResourceManager.getInstance().getString("closeButtonLabel");
		close = JPUtil.removeMnemonic(close, standaloneCloseButton);
		standaloneCloseButton.setText(close);
	
		standaloneCloseButton.setActionCommand(MAIN_CANCEL_CMD);
		standaloneCloseButton.addActionListener(this);

		standaloneHelpButton = new JButton();
		String help = JPResourceManager.getInstance().getString("helpLabel");
		help = JPUtil.removeMnemonic(help, standaloneHelpButton);
		standaloneHelpButton.setText(help);

		buttonPanel.add(standaloneCloseButton);
		buttonPanel.add(standaloneHelpButton);
		// Requires loadHelpSet to have run; the help button is wired only when help is available.
		enableHelp(_frame, INTEGRATE_HELP);

		_frame.getContentPane().add(_content, BorderLayout.CENTER);
		_frame.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		// set default button
		_frame.getRootPane().setDefaultButton(createBtn);
		
		//-------------------------------------------------------------------------------------
		// General display characteristics
		//-------------------------------------------------------------------------------------
		String title = JPResourceManager.getInstance().getString("JPIASTitle");
		if (getAdminMode()) {
			title = title + " " + JPResourceManager.getInstance().getString("JPIASTitleAdmin");
		}
		_frame.setTitle(title);
		_frame.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = _frame.getSize();
		// Centres the packed frame: on a 1920x1080 screen a 940x560 frame goes to x = 960 - 470 =
		// 490, y = 540 - 280 = 260.
		_frame.setBounds(screenSize.width / 2 - frameSize.width / 2, screenSize.height / 2 - frameSize.height / 2, frameSize.width, frameSize.height);
		ImageIcon icon = JPResourceManager.getInstance().getIcon("JPIAS");
		_frame.setIconImage(icon.getImage());

		_frame.setResizable(false);

	}

	static private void Usage()
	{
		// Usage may run before main creates a JPApplication (for example from an argument error),
		// so it creates one for the resource manager.
		if ( JPApplication.appl == null ) {
			new JPApplication(4, "com.klg.dratafen.Console", false);
		}
		JPResourceManager res = JPResourceManager.getInstance();
		System.err.println(res.getString("JPIASUsage"));
		System.err.println(res.getString("JPUsageNote"));
		System.err.println(res.getString("JPIASAdminUsage"));
		System.err.println(res.getString("JPIASGuiUsage"));
		System.err.println(res.getString("JPIASRDebugUsage1"));
		System.err.println(res.getString("JPIASRDebugUsage2"));
		System.err.println(res.getString("JPIASRDebugUsage3"));
	}

	static private void Deprecated(String opt, String newopt)
        {
		if ( JPApplication.appl == null ) {
			new JPApplication(4, "com.klg.dratafen.Console", false);
		}
		System.err.print(JPResourceManager.getInstance().getString("JPIASIProg"));
		System.err.print(": ");
		System.err.print(opt);
		System.err.print(JPResourceManager.getInstance().getString("JPIASDeprecated"));
		System.err.print(newopt);
		System.err.println("");
        }

	/**
	 * Reads the text after the first '='; for "-jp_gui=true" that is "true". Any value other than
	 * exactly "true" or "false" goes to ArgError, which exits the process, so the final return is
	 * not reached.
	 */
	static private boolean getBooleanArg(String str) {
		int i = str.indexOf('=');
		try {
			String value = str.substring(i+1);
			if (value.equals(BOOL_ARG_TRUE))
				return true;
			if (value.equals(BOOL_ARG_FALSE))
				return false;
		} catch (IndexOutOfBoundsException ex) {
		}
		ArgError(str);
		return false;
	}
	
	/**
	 * Prints the program name, the invalid argument and the full usage, then exits with status 1.
	 */
	static private void ArgError(String c )
        {
		if ( JPApplication.appl == null ) {
			new JPApplication(4, "com.klg.dratafen.Console", false);
		}
		System.err.print(JPResourceManager.getInstance().getString("JPIASIProg"));
		System.err.print(": ");
		System.err.print(JPResourceManager.getInstance().getString("JPIASInvalidArg"));
		System.err.println(c);
		System.err.println("");
		Usage();
		System.exit(1);
        }

    private void Exit() {
		System.exit(0);
    }

    //----------------------------------------------------------------------------------------------
    //
    // public methods 
    //
    //----------------------------------------------------------------------------------------------

	/**
	 * Get the admin mode status
	 */
	static public boolean getAdminMode() 
    { 
        return adminMode; 
    }
	static public boolean getQAMode() 
    { 
        return qaMode; 
    }

	/**
	 * Re-validate the right panel
	 */
	public void RefreshDetail() 
	{
		// Null until createContent has built the detail pane.
		if ( detail != null )
			detail.validate();
	}          

	/**
	 * Select the name of the Module in the combo box
	 */
    public void SelectModule(Module m) 
    {
		// Selecting a visible name fires itemStateChanged, which reloads the chooser for that
		// module.
		modCombo.setSelectedItem(m.getVisibleName());
    }	

	/**
	 * Enable or disable the panel (checkbox, select mod)
	 */
	public void setEnablePanel(boolean b) 
	{
		// Disabled while a setup is being edited so another module or Add cannot be chosen
		// mid-edit; uses _frame, so it is for the GUI modes only.
		modCombo.setEnabled(b);
		createBtn.setEnabled(b);
		if (standaloneCloseButton != null) {
			standaloneCloseButton.setEnabled(b);
		}
		if (b) {
			_frame.getRootPane().setDefaultButton(createBtn);
		}
	}
	
	/**
	 * Re-initialize the last run panel
	 */
	public void UpdateLastRun()
	{
		// A null last run leaves both fields empty and disables the Run button so it cannot run a
		// missing configuration.
		Configuration last = runner.getLastRun();

		if ( last == null ) {
			lrModule.setText("");
			lrConfig.setText("");
			lrBtn.setEnabled(false);
		} else {
			lrModule.setText(last.getAssociatedModule());
			lrConfig.setText(	JPRunner.getNameFromConfiguration(last));
			lrBtn.setEnabled(true);
		}

	}

	/**
	 * Retrieve the local configurations and refresh the set of modules having
	 * configurations (shown with "+" in the text menu)
	 */
	public static void UpdateConfiguration() {

		// Local configurations are reread on every call, unlike the global ones, because the setup
		// and chooser steps change them.
		localConfig = Management.getInstance().getLocalActivatedConfigurations();
		UpdateConfigExist();
	}

	/**
	 * Update the configuration exist information
	 */
	private static void UpdateConfigExist()
	{
		// Rebuilt from scratch so names of deleted configurations disappear; in admin mode only
		// local configurations count toward the "(+)" marks.
		configExist.clear();
		if ( !adminMode && (globalConfig != null) ) {
			UpdateConfigExistHelper(globalConfig);
		}
		if ( localConfig != null ) {
			UpdateConfigExistHelper(localConfig);
		}
	}
	
	/**
	 * Helper function of UpdateConfigExist
	 */
	private static void UpdateConfigExistHelper(Configuration[] list)
	{
		String str;
		// Each entry contributes its associated module name; the set drops repeats, so a module
		// with many configurations is stored once.
		for ( int i = 0; i < list.length; ++i ) {
			str = list[i].getAssociatedModule();	
			if (!configExist.contains(str)) {
				configExist.add(str);
			}
		}
	}
	
	/**
	 * Get the global configurations on the given module
	 */
	public static Vector getGlobalConfigOnModule(Module module) {
		return getConfigOnModule(globalConfig, module);
	}
	
	/**
	 * Get the local configurations on the given module
	 */
	public static Vector getLocalConfigOnModule(Module module) {
		return getConfigOnModule(localConfig, module);
	}

	/**
	 * Get the configurations on the given module from the given set of configurations
	 */
	private static Vector getConfigOnModule(Configuration[] configlist, 
										Module module) {
		Vector result = new Vector();
		String modulename, configmodulename;
		modulename = module.getName();
		// Matching is an exact, case-sensitive comparison of the associated module name with
		// Module.getName; null or empty input gives an empty Vector, never null.
		if ( configlist != null && configlist.length >=1 ) {
			int size = configlist.length;
			for ( int i = 0; i < size; ++i ) {
				configmodulename = configlist[i].getAssociatedModule(); 
				if (configmodulename.compareTo(modulename) == 0) {
					result.add(configlist[i]);
				}
			}
			return result;
		} else return result;
	}

	//----------------------------------------------------------------------------------------------
	//
	// Text based integration mainline 
	//
	//----------------------------------------------------------------------------------------------
	private void TXTStartIntegrate()
	{
		// Create console reader
		inReader  = new BufferedReader(new InputStreamReader(System.in));

		// ------ Main loop. Stay in this loop as long as TXTMainMenu return true
		while (TXTMainMenu()); 
		Exit();
	}

	/**
	 * Main menu prompting
	 * @return Return false to terminate, true to continue
	 */
	private boolean TXTMainMenu()
	{
		int 			minnum = 1, maxnum, choice = -1, i;
		Configuration 	lastrun;
		String 			answer;

		// ------ Retrieve the lastrun config
		lastrun = runner.getLastRun();

		// ------ Print out
		JPResourceManager res = JPResourceManager.getInstance();
		System.out.println("");
		System.out.println(res.getString("JPIASIntro1"));
		System.out.print(" ");System.out.println(res.getString("JPIASIntro2"));
		System.out.println("");
		System.out.println(res.getString("JPIASIntro3"));
		System.out.println(res.getString("JPIASIntro4"));
		System.out.println("");
		if (getAdminMode()) {
			System.out.println(res.getString("JPIASIntro5Admin")); 
			System.out.println(res.getString("JPIASIntro6Admin"));
			System.out.println(res.getString("JPIASIntro7Admin")); 
		} else {
			System.out.println(res.getString("JPIASIntro5Dev"));
			System.out.println(res.getString("JPIASIntro6Dev"));
			System.out.println(res.getString("JPIASIntro7Dev"));
		}
		System.out.println("");
		System.out.println(res.getString("JPIASPrompt01"));
		System.out.println("");

		maxnum = modList.length;
		for (i=0; i< maxnum; ++i)
		{
			System.out.print(i+1); System.out.print(": "); 
			System.out.print(modList[i].getVisibleName());
			if (configExist.contains(modList[i].getName())) {
				System.out.println(" (+)");
			} else {
				System.out.println("");
			}
		}
		System.out.println("");
		if ( lastrun != null ) {
			System.out.println(res.getString("JPIASPrompt02"));
			System.out.println("");
			System.out.print("0: "); System.out.print(lastrun.getAssociatedModule());
			System.out.print(" - "); System.out.println(lastrun);
			minnum = 0;
		}

		// ------ Main prompt
		answer = null;
		maxnum = modList.length;

		for (;;)
		{ try {
			System.out.println("");
			System.out.print(res.getString("JPIASPrompt03"));System.out.print(" ");
			System.out.print(minnum);System.out.print(" - ");
			System.out.print(maxnum);System.out.print(" [q ");
			System.out.print(res.getString("JPIASPrompt04"));System.out.print("]: (");
			System.out.print(minnum);System.out.print(" ");
			System.out.print(res.getString("JPIASPrompt05"));System.out.print("  ");

			// At end of input readLine returns null, trim then throws, and the handler below logs
			// it and ends the menu.
			answer = inReader.readLine().trim().toLowerCase();
			if (answer.compareTo("q") == 0) 
				return false; // done!!!!!!!!!!
	
			// Pressing Enter picks the lowest allowed number: 0 (rerun the last configuration)
			// when one exists, otherwise 1. For example with three modules and a last run, the
			// range shown is 0 - 3 and Enter reruns.
			if (answer.compareTo("") == 0) {
				choice = minnum;
				break;
			}
			// Non-numeric or out-of-range answers silently redisplay the prompt without reprinting
			// the module list.
			try { choice = Integer.parseInt(answer);
			} catch (NumberFormatException nfe) {
				continue;
			}

			if ((choice < minnum) ||
			    (choice > maxnum)) 
				continue;

			break;
		} 
		catch (Exception e)
		{
			IntegrationUtilities.LOG.log(Level.SEVERE, e.getMessage(), e);
			System.out.println(res.getString("JPIASPgmTerminated"));
			return false;		// Terminate

		}
		} // for
		

		if (choice == 0) 
		{	// do last run
			// A true result from Run leads to a ten-second pause and then the end of the menu (the
			// process exits); false redisplays the menu.
			if ( runner.Run(null, lastrun, true, false) == true )
			{	
				try {Thread.sleep(10000);} catch (InterruptedException e) {
					IntegrationUtilities.LOG.log(Level.FINE, e.getMessage(), e);
				}
				return false;
			}
			return true;
		}
		else
		{ 	
			// ---- Has one or more config already exist? 
		String modulename = modList[choice-1].getName();

		
			    // The dialog is built for the chosen module before either branch; the
			    // existing-configuration branch then works through ChooseConfigDialog.getInstance.
			    new ChooseConfigDialog(modList[choice-1]);
				// Modules without any configuration go straight to the setup prompt to create one;
				// those with configurations get the choice prompt.
				if (!configExist.contains(modulename))
				{	
					// In QA mode only, an answer starting with "y" writes a template and ends the
					// menu. If the read fails, answer still holds the menu choice, which never
					// starts with "y".
					if (qaMode) {
						System.out.print("Do you want to create a config properties file template? [y/n]\n[n] > ");
						try {
							answer = inReader.readLine().trim().toLowerCase();
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
						if (answer.startsWith("y")) {
							ChooseConfigDialog.createConfigPropertiesTemplate(modList[choice-1]);
							return false;
						}
					}
				
					choice = new SetupDialog(modList[choice-1], null).SetupPrompt();
					if ( choice == TERMINATE) 
						return false; // this doesn't count as an actual command to execute
					// The prompt may have created or removed configurations, so the "(+)" marks
					// are recomputed before the menu is shown again.
					UpdateConfiguration();
				} 
				else // -- if config already exist
				{	
					choice = ChooseConfigDialog.getInstance().ChoosePrompt();
					if ( choice == TERMINATE) 
						return false;
					UpdateConfiguration();
				}
				return true;

		}
	}

	


    public void setDisplayTitle() {
        // Only a hosting dialog has a title to refresh; standalone mode ignores this call.
        if (withDrataFen) {
            dialogOwner.setTitle(dialogOwner.getDisplayTitle());
        }
    }
    
	//----------------------------------------------------------------------------------------------
	//
	// Event processing for GUI mode 
	//
	//----------------------------------------------------------------------------------------------
	/**
	 * Process the event: 	1. Copy button -> update the titles
	 * 						2. "Add" -> display the setup panel for the selected module
	 * 						3. Last run button -> run the last configuration
	 * 						4. Close button -> close dialog!
	 **/
	
	public void actionPerformed(ActionEvent event)
	{

		String command = event.getActionCommand();
		if (command.equals(ChooseConfigDialog.CHOOSE_COPY_CMD)) {
                        if (withDrataFen) {
                            dialogOwner.setTitle(dialogOwner.getCopyTitle());
                            dialogOwner.setIntegrationsTabTitle(dialogOwner.getCopyTitle());
                        }
		} else if (command.equals(MAIN_CREATE_CMD)) { //add on select Module
                    if (withDrataFen) {
                        dialogOwner.setTitle(dialogOwner.getCreateTitle());
                        dialogOwner.setIntegrationsTabTitle(dialogOwner.getCreateTitle());
                    }
                    // The combo index picks the module from modList, relying on both being in the
                    // same order.
                    Module mod = modList[modCombo.getSelectedIndex()];
                    _setup.setOperation(SetupDialog.ADD_OPERATION);
                    // In the add operation the setup panel opens for the module with no existing
                    // configuration; both the main panel and the chooser are then disabled until
                    // the setup finishes.
                    _setup.GUIDisplaySetup(mod, null, false);
                    RefreshDetail();
                    setEnablePanel(false);
                    ChooseConfigDialog.getInstance().setEnablePanel(false, true);
		} else if (command.equals(MAIN_LASTRUN_CMD)) {
                   // Same runner call as the text menu's rerun choice; the button is disabled by
                   // UpdateLastRun when there is no last run.
                   Configuration config = runner.getLastRun();
                   runner.Run(null, config, true, false);
		} else if ( command.equals(MAIN_CANCEL_CMD)) {
                    // from close button on appserver dialog
                   // prompt for confirmation if unsaved configuration exists
                   
                   int enabled = JPApplication.getUnresolvedProductID();
                   
                   // Setup's own cancel handling is invoked first; if the setup is still dirty
                   // afterwards, closing is abandoned and the window stays.
                   if (_setup.getDirty() || (enabled != 4 && !_setup.getDisplayOnly())) {
                       _setup.actionPerformed(new ActionEvent(this, 0, SetupDialog.SETUP_CANCEL_CMD));
                       if (_setup.getDirty()) 
                          return;
                   }
                   // Standalone mode ends the process here; the hosted mode goes on to save the
                   // help window bounds and hide the UI.
                   if (!withDrataFen) {
                      Exit();  
                   }
                   if (help != null) {
                      help.saveBounds();
                   }
                   setVisible(false);
                   if (_dialog != null) {
                       _dialog.setVisible(false); 
                       _dialog = null;
                   }
		}
	}
	
	public void itemStateChanged(ItemEvent anItem)
	{
		// Ignores its event, so createContent can call it with null to initialise the chooser.
		ChooseConfigDialog.getInstance().UpdateWithMod(
			modList[modCombo.getSelectedIndex()]);
	}

	public Module getSelectedModule(){
		return modList[modCombo.getSelectedIndex()];
	}

	public Configuration getSelectedConfiguration(){
		return ChooseConfigDialog.getInstance().getSelectedConfiguration();
	}

	public String[] ListConfigString(Module m){
		if ( m == null )
			return null;
		// Delegates name building to ChooseConfigDialog; null module gives null.
		return ChooseConfigDialog.getInstance().ComputeNames(m);
	}

	public Configuration[] ListConfig(Module m){
		if ( m == null )
			return null;
		// Global configurations come first, then local ones: with two global and one local, the
		// result has length 3 and the local one at index 2. When there are none, null is returned
		// instead of an empty array.
		Vector vglobal = getGlobalConfigOnModule(m);
		Vector vlocal = getLocalConfigOnModule(m);
		int lenglobal = vglobal.size();
		int lenlocal = vlocal.size();
		if (lenglobal + lenlocal == 0)
			return null;
		Configuration[] result = new Configuration[lenglobal + lenlocal];
		int i;
		for (i=0; i<lenglobal; i++)
			result[i] = (Configuration) vglobal.elementAt(i);
		for (i=0; i<lenlocal; i++)
			result[i+lenglobal] = (Configuration) vlocal.elementAt(i);
		return result;
	}


	//----------------------------------------------------------------------------------------------
	//
	// Accessor for the app server
	//
	//----------------------------------------------------------------------------------------------
	
	public Module[] getAppServers() {
		return modList;
	}

	public String[] getAppServerNames() {
		Management management = null;
		try {
			management = Management.getInstance();
		} catch (java.lang.IllegalStateException ise) {
			// A Management that is not set up yields null rather than an exception.
			return null;
		}
		return management.getInstalledModuleNames();
	}

	public String[] getAppServerVisibleNames() {
		Management management = null;
		try {
			management = Management.getInstance();
		} catch (java.lang.IllegalStateException ise) {
			return null;
		}
		return management.getInstalledModuleVisibleNames();
	}

	public Module getModuleFromName(String modname) {
		// A null modList means init found no modules, so there is nothing to look up.
		if ( modList == null )
			return null;
		Management management = null;
		try {
			management = Management.getInstance();
		} catch (java.lang.IllegalStateException ise) {
			return null;
		}
		return management.getModuleFromName(modname);
	}

	// 'Smart' locator for module name
	// Takes full versioned modulename from DrataFen .jpd headers (eg, "WebLogic 5.1.0"
	// and associates them to DrataFen's shorter modulename (eg, "WebLogic5"), and
	// eliminates case considerations)
	public Module getClosestModuleFromName(String smodulename) {
		// First tries an exact lookup of the lower-cased name; only if that fails are the prefix
		// and token heuristics below used.
		Module mod = getModuleFromName(smodulename.toLowerCase());
		if (mod != null)
			return mod;
		int idx = 0;
		// Finds the first digit; for "WebLogic 5.1.0" that is index 9, with the first period at
		// index 10.
		for (idx=0; idx<smodulename.length(); idx++) {
	 	  	if (Character.isDigit(smodulename.charAt(idx)))
				break;
		}
		if (idx < smodulename.length()) { 
			// there's a digit in there
			int periodIdx = smodulename.indexOf('.',idx);
			// First candidate runs up to the first period, or through the first digit: "weblogic
			// 5" in the example. The second candidate stops before the digit: "weblogic".
			String tryModuleName = smodulename.substring(0,idx+1).trim().toLowerCase();
			if (periodIdx != -1) // there's a period, too
				tryModuleName = smodulename.substring(0,periodIdx).trim().toLowerCase();
			String tryModuleName2 = smodulename.substring(0,idx).trim().toLowerCase();
			Management management = null;
			try {
				management = Management.getInstance();
			} catch (java.lang.IllegalStateException ise) {
				return null;
			}
			String[] modnames =  management.getInstalledModuleNames();
			// Scans from the last module backwards, so later modules win ties. It assumes the
			// names array is in modList's order. "weblogic5" does not start with "weblogic 5", so
			// the example matches only in the second, looser pass.
			for (int i=modList.length-1; i>= 0; i--) { 
				if (modnames[i].toLowerCase().startsWith(tryModuleName)) {
					return modList[i];
				}
			}
			for (int i=modList.length-1; i>= 0; i--) { // try again with a more liberal search
				if (modnames[i].toLowerCase().startsWith(tryModuleName2)) {
					return modList[i];
				}
			}
		}
		// Fallback for names with no digit or no prefix match: the first token split on ",.;-() "
		// must occur inside a module name, e.g. "tomcat" from "Tomcat-server". An empty name gives
		// no token.
		StringTokenizer st = new StringTokenizer(smodulename, ",.;-() ");
		String tokenString = null;
		if (st.hasMoreTokens()) {
			tokenString = st.nextToken().toLowerCase();
		}
		for (int i=modList.length-1; i >= 0 && tokenString != null; i--) { // try to match on tokens
			if (modList[i].getName().toLowerCase().indexOf(tokenString) != -1) { 
				return modList[i];
			}
		}
		// Last resort is the module named "_Other Server"; the result is null if it is not
		// installed.
		return getModuleFromName("_Other Server");	// default to Other Server
	}

	private void enableHelp(Component comp, String helpID) {
		// Dereferences help, so loadHelpSet must have run; when the help set is unavailable, the
		// frame and help button are left without help.
		if (help.isHelpAvailable()) {  
			help.enableHelp(comp, helpID);
			help.enableButtonHelp(helpID, standaloneHelpButton); 
		}
	}
    
}
