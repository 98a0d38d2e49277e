/*
 * Prepares and starts DrataFen integrations with application-server modules. A saved Configuration
 * is chosen on the console (main) or passed in by the GUI (Run, DrataFenRun); its %VAR%
 * placeholders and JPL file are resolved or prompted for. startApp then initializes the module's
 * runner, adds generated options, activates or deactivates the module and records the last run.
 * Launch command lines are built by getCommonOptions, getCommonOptionsArray, getValue,
 * stripDrataFenParam and the command-array helpers. Static fields share state across calls (GUI,
 * batch and command-line flags, product id, option list, JPL path, envProperties), while
 * setModConfig must precede the variable, optional-key and startApp steps because they read config
 * and modSetupList.
 */
package com.klg.dratafen.integration;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.commonconsole.logging.LogConfigurator;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.Run;
import com.klg.dratafen.SystemInterface;
import com.klg.dratafen.util.OSUtilities;
import com.obnero.integration.Configuration;
import com.obnero.integration.IntegrationException;
import com.obnero.integration.Management;
import com.obnero.integration.Module;
import com.obnero.integration.ModuleRunner;
import com.obnero.integration.ModuleRunnerException;
import com.obnero.integration.ModuleSetupDescription;
import com.obnero.dratafen.licensing.LicenseValidator;
import com.obnero.licensing.LicenseProperties;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Builds the options and command lines that launch DrataFen under an application server, runs saved
 * integration configurations from the console or GUI, and reports integration messages. Much of
 * its state is static and shared by every caller: the GUI mode, the option list, the JPL path and
 * envProperties.
 */
@SuppressWarnings({"unchecked", "static-access"})
public class JPRunner{

  // ---------------------------------------------------------
  // BEGIN Hidden Options
  // ---------------------------------------------------------

  public static final String ADMIN_OPT = "-jp_admin=";
  // Printed by Deprecated as the replacement form when the old -admin flag is used; BATCH_OPT_HELP
  // plays the same role for -batch.
  public static final String ADMIN_OPT_HELP = "-jp_admin=[true|false]";
  private static final String BATCH_OPT = "-jp_batch=";
  private static final String BATCH_OPT_HELP = "-jp_batch=[true|false]";

  // Matched exactly in main, so any text after -jp_help makes the argument fall through to the
  // configuration-name branch, where a leading dash is reported as an invalid argument.
  private static final String HELP_OPT = "-jp_help";

  // boolean option values
  public static final String BOOL_ARG_TRUE = "true";
  // getBooleanArg accepts only these two exact spellings after the '='; anything else, such as
  // "TRUE" or "yes", ends the process through ArgError.
  public static final String BOOL_ARG_FALSE = "false";

  // deprecated options
  public static final String OLD_ADMIN_OPT = "-admin";
  // The old -list and -ind forms stop argument parsing at once, so options after them are never
  // read; -ind also needs a number glued to the prefix, as in -ind2.
  private static final String OLD_LIST_OPT = "-list";
  private static final String OLD_BATCH_OPT = "-batch";
  private static final String OLD_NUM_PREFIX = "-ind";

  // to be called from scripts to pass options to internal jplauncher script
  public static final String JPLAUNCHER_OPT = "-jp_launcher_args=";
  // Environment variable read by getCommonOptions and getCommonOptionsArray when main has not
  // stored a -jp_launcher_args= value in envProperties under this name.
  private static final String JPLAUNCHER_ENVVAR = "JPASRUN_LAUNCHER_ARGS";

  // server class filter option
  private static final String JPSERVER_CLASSES_OPT = "-jp_server_classes=";

  // Placed first in both getCommonOptions and getCommonOptionsArray, and removed again by
  // stripDrataFenParam together with the console-attached, local-only and server-classes flags.
  public static final String JPAPPSERVER_OPT = "-jp_is_application=false";

  // internal use only, flag passed to jre by running in terminal window
  public static final String JPCONSOLE_ATTACTED_OPT = "-jp_console_attached=true";

  // internal use only, flag passed to jre that desktop agent only supports "local JVM" profiling
  public static final String JPLOCAL_ONLY_OPT = "-jp_local_only=true";

  // delimiter used within the jpoptions String
  public static final String LIST_CLASS_DELIMITER = "^%$^";

  public static final String DEBUG_OPT1 = "-jp_debug";
  // The bare form sets INFO-level logging; the '=' form passes its value on to LogConfigurator,
  // and an empty value after '=' prints usage and exits with status 1.
  public static final String DEBUG_OPT2 = "-jp_debug=";

  // QA ONLY:
  public static final String RUN_CONFIG_OPT = "-jp_run_config=";

  // ---------------------------------------------------------
  // END Hidden Options
  // ---------------------------------------------------------

  public static final String S_RESTORE = "restore";
  public static final String S_CLOSE = "close";
  public static final String S_BYPASS = "bypass";
  public static final String S_HOME = "home";
  public static final String S_START = "startup";
  public static final String S_PARAM = "param";
  public static final String S_JOPTIONS = "joptions";
  public static final String S_DRATAFEN_OPTIONS = "jpoptions";
  public static final String S_JPL = "jpl";
  public static final String S_SERVER = "server";
  public static final String S_JVM = "jvm";
  public static final String S_NO_JPLAUNCHER = "nojplauncher";
  public static final String S_NODE = "node";
  public static final String S_EXPORT = "export";
  public static final String S_TEMP = "tmpDir";
  public static final String S_NOQUOTES = "noQuotes";
  public static final String S_WORKING = "workingdir";
  public static final String S_DOMAIN = "domain";
  public static final String S_CLASSPATH = "classpath";
  public static final String S_MAINCLASS = "mainclass";
  public static final String S_FILTER = "filter";
  public static final String S_HELP = "help";
  public static final String CANCEL = "cancel";

  // Type tags filled in by the static initializer; getAllModuleSetupDescriptions gives CLASS_LIST
  // to the added jpoptions entry.
  public static Class CLASS_STRING = null;
  public static Class CLASS_FILE = null;
  public static Class CLASS_ARRAYS = null;
  public static Class CLASS_LIST = null;
  public static Class CLASS_BOOLEAN= null;
  public static Class CLASS_DIRECTORY= null;
  public static Class CLASS_MAINCLASSJAR = null;

  // Message keys that handleExceptionMsg recognises at the start of a message; most are followed
  // directly by a path and expanded through the matching "1" and "2" resource strings.
  public static final String E_NOSETUP    = "JPIENoSetup";
  public static final String E_MISSINGDIR    = "JPIEMissingDir";
  public static final String E_MISSINGSTART    = "JPIEMissingStart";
  public static final String E_PRODUCTDIR = "JPIEProductDir";
  public static final String E_JPROBEUSERDIR = "JPIEJProbeUserDir";
  public static final String E_WORKINGDIR = "JPIEWorkingDir";
  public static final String E_MISSINGSCRIPT = "JPIEMissingScript";
  public static final String E_OPEN4WRITE = "JPIEOpen4Write";
  public static final String E_OPEN4READ = "JPIEOpen4Read";
  public static final String E_CONTAINSPACE = "JPIEContainSpace";
  public static final String E_EXPORTREAD = "JPIEExportRead";
  public static final String E_EXPORTWRITE = "JPIEExportWrite";
  public static final String W_WRITESCRIPT = "JPIWWriteScript";
  public static final String W_ADMINSERVER = "JPIWAdminServer";
  public static final String I_EXPORT = "JPIIExprt";
  public static final String E_CORRUPTEDXML = "JPIECorruptedXML";
  public static final String E_NOTMODIFIED = "JPIENotModified";
  public static final String MSG_PREFIX = "JPI";
  public static final String WARN_PREFIX = "JPIW";
  public static final String INFO_PREFIX = "JPII";

  // MODE_NA leaves the dialog type to the message prefix (JPIW warning, JPII information, anything
  // else error); the other modes force the type.
  public static final int MODE_NA = 0;
  public static final int MODE_ERROR = 1;
  public static final int MODE_WARNING = 2;
  public static final int MODE_INFORMATION = 3;

  public static final String CAT_TIER_ONE = "tier1";
  public static final String CAT_TIER_TWO = "tier2";
  public static final String CAT_TIER_THREE = "tier3";

  // Name of the file in the management local home that saveLastRun writes and getLastRun reads; it
  // holds one serialized String, the configuration name.
  private static final String LAST_CONFIG_FILE = "lastRun";
  private static final String NO_CONFIG = "No previous integration saved.";

  // Static, so the most recent constructor decides it for every static caller; handleExceptionMsg
  // shows a dialog when true and prints to the console when false.
  private static boolean GUI_MODE = true;
  // Set by -jp_batch=true or -batch; when true, console warnings do not wait for Enter and
  // getUnresolvedVars is asked only for unresolved required variables.
  private static boolean SILENT_MODE = false;
  // Created lazily by the first getInstance call; later calls return it unchanged, so the guiMode
  // passed to a later getInstance(boolean) has no effect.
  private static JPRunner _instance = null;
  // JPL path that getValue returns for the jpl key whenever productID is not 4; set by DrataFenRun
  // and UpdateJPL.
  private static String dratafenJPL = null;

  private static Management manager = null;

  private Configuration config = null;
  private Module  mod = null;
  // Maps a setup key to the environment-variable name found inside its %...% value; rebuilt on
  // every getUnresolvedVars call and walked by promptUnresolvedVars.
  private HashMap unresolvedVars = new HashMap();
  // Holds mixed keys: getUnresolvedVars stores setup key to variable name, promptUnresolvedVars
  // stores variable name to entered value, and main stores the launcher arguments under
  // JPLAUNCHER_ENVVAR. getValue looks variable names up here before the process environment.
  public static HashMap envProperties = new HashMap();
  private Module[] modList;
  private ModuleSetupDescription[] modSetupList; // module's normal setup
  // True in admin mode; getConfigurationFromNum and printConfigurations then leave out global
  // configurations, so numbering covers local ones only.
  private boolean overlapHome = false;
  // lastRun is the configuration of the last successful setup run; lastSaved is the object last
  // written, which lets saveLastRun skip writing the same object twice.
  private static Configuration lastRun = null;
  private static Configuration lastSaved = null;
  // Set only after the lastRun file was read successfully, so getLastRun reads the file at most
  // once even when the stored name no longer matches a configuration.
  private boolean readSaved = false;
  // Any value of the DRATAFEN_QA environment variable or the dratafen.qa system property enables
  // it, including an empty one.
  final static boolean QA_MODE_ACTIVE =
    System.getenv("DRATAFEN_QA") != null ||
    System.getProperty("dratafen.qa") != null;

  // Starts at 4 and is replaced from JPApplication only by the no-argument constructor; jpl
  // handling in getUnresolvedVars, checkNull, getValue, Run and main branches on whether it equals
  // 4.
  private static int productID = 4;
  // Static list shared with DrataFenRun's caller: startApp appends generated connection-file,
  // snapshot-dir and function options to it, and the option builders emit every entry.
  private static List dratafenOptionList = null;
  // Set to true only by main; it selects a plain shell instead of jpsyscon for command arrays and
  // console output in ASRunErrorHandler.
  private static boolean commandline = false;
  private static final Logger INIT_LOG = Logger.getLogger(JPLogger.INIT.getName());


  static {
      // Class.forName on core runtime classes; a ClassNotFoundException is swallowed and would
      // leave the remaining tags null.
      try {
          CLASS_STRING = Class.forName("java.lang.String");
          CLASS_FILE = Class.forName("java.io.File");
          CLASS_DIRECTORY = Class.forName("java.io.FileDescriptor");
          CLASS_BOOLEAN = Class.forName("java.lang.Boolean");
          CLASS_ARRAYS = Class.forName("java.util.Arrays");
          CLASS_LIST = Class.forName("java.util.List");
          CLASS_MAINCLASSJAR = Class.forName("java.lang.StringBuffer");
      } catch( ClassNotFoundException cne ) {}
  }

  /**
   * Returns the instance of the JPRunner.
   *
   * @return JPRunner instance reference
   */
  public static JPRunner getInstance() {
    if (_instance == null) {
        _instance = new JPRunner();
    }
    return _instance;
  }

  /**
   * Returns the instance of the JPRunner.
   *
   * @param guiMode a boolean; true indicates gui mode; false for command line mode
   * @return JPRunner instance reference
   */
  public static JPRunner getInstance(boolean guiMode) {
    if (_instance == null) {
        _instance = new JPRunner(guiMode);
    }
    return _instance;
  }

  /**
   * Creates a JPRunner instance. To get the existing instance if any use
   * getInstance() or getInstance(boolean isGUI) instead.
   */
  private JPRunner () {
      try {
          // Assigns the static manager through the instance, so the static lookups such as
          // getConfigurationFromName and getNameFromConfiguration use whatever the last
          // constructor obtained.
          this.manager = Management.getInstance();
      } catch (IllegalStateException ise) {
      }
    init();

    productID = JPApplication.getProductID();

    // The no-argument form always means GUI mode and, unlike the boolean constructor, loads no
    // console resource bundle.
    GUI_MODE = true;
  }

  /**
   * Creates a JPRunner instance. To get the existing instance if any use
   * getInstance() or getInstance(boolean isGUI) instead.
   *
   * @param guiMode a boolean; true indicates gui mode; false for command line mode
   */
  private JPRunner (boolean guiMode) {
      try {
          this.manager = Management.getInstance();
      } catch (IllegalStateException ise) {
      }

      // The boolean constructor keeps the current productID (4 unless the no-argument constructor
      // ran first) and loads the console resources used by main's messages.
      init();

      GUI_MODE = guiMode;

      JPResourceManager.getInstance().readProperties("com.klg.dratafen.Console");

  }

  private void init() {
      // Caches the installed modules once; getModuleFromConfig searches only this cached array, so
      // modules installed later are not found by this instance.
      modList = manager.getInstalledModules();
      if (modList == null) {
        return;
      }

  }

  public String getHelpFile(Module mod) {
    // Reads the "help" entry from the first default-setup map only; other maps are not consulted.
    return (String)mod.getDefaultSetupValues()[0].get(S_HELP);
  }

  public void setModConfig(Module mod, Configuration config) {
    this.mod = mod;
    this.config = config;
    // Also refreshes modSetupList with the module's descriptions plus the added jpoptions entry,
    // which checkOptional and retrieveLabelTxt search.
    modSetupList = getAllModuleSetupDescriptions(mod);
  }

  private HashMap getUnresolvedVars(boolean includeResolved) {
    // Both maps are cleared first, so values entered in an earlier prompt or stored by main in
    // envProperties are discarded before the new scan.
    unresolvedVars.clear();
    envProperties.clear();
    HashMap setupValues = config.getSetupValues();
    Object [] keys = setupValues.keySet().toArray();
    String key = null;
    String value = null;
    boolean optional = false;
    for (int i = 0; i < keys.length; i++) {
      key = (String)keys[i];
      value = (String)setupValues.get(key);
      optional = checkOptional(key);
      // A value counts as a variable only if it is wrapped in '%' and longer than two characters,
      // so "%%" is skipped; the jpl key is scanned only when productID is 4. For "%SERVER_HOME%"
      // the name SERVER_HOME is taken.
      if (((key.compareTo(S_JPL) != 0) || (productID == 4 )) &&
               value.startsWith("%") && value.endsWith("%") && value.length() > 2) {
        String con = value.substring(1,value.length()-1);
        String envValue = SystemInterface.getenv(con);
        // Every placeholder is recorded in envProperties under its setup key, whether or not it
        // resolves.
        envProperties.put(key,con);

        // With includeResolved every placeholder is returned, optional ones too; otherwise only
        // those whose variable is unset or empty and whose key is not optional. Example:
        // SERVER_HOME set to /opt/srv gives nothing in the second case.
        if (includeResolved || ((envValue == null) || (envValue.compareTo("") == 0)) ){
          if (includeResolved || !optional)
            unresolvedVars.put(key, con);
        }
      }
    }
    return unresolvedVars;
  }

  // A key is optional when a setup description with that key name ends with ",O", as in "Server
  // home,O"; a key with no description is treated as required.
  public boolean checkOptional(String key) {
    boolean optional = false;
    String description = "";
    int len = modSetupList.length;
    for(int i=0;i<len;i++) {
      if (modSetupList[i].getKeyName().compareTo(key) == 0) {
        description = modSetupList[i].getKeyDescription();
        if(description.endsWith(",O"))  {
          optional = true;
          break;
        }
      }
    }
    return optional;
  }

  private void setOverlapHome (boolean value) {
    overlapHome = value;
  }

  // Asks on the console for each unresolved variable and stores the answer in envProperties under
  // the variable name. It returns false on "cancel" or end of input and true otherwise, including
  // when reading stdin fails.
  private boolean promptUnresolvedVars() {

   // A new reader is wrapped around System.in on each call; the prompt order follows the key order
   // of the unresolvedVars HashMap.
   BufferedReader in  = new BufferedReader(new InputStreamReader (System.in));
    Object[] keys = unresolvedVars.keySet().toArray();
    System.out.println("Specify the following parameters: (\"cancel\" to cancel)");
    try {
        String value = null;
        for (int i = 0; i < keys.length; i++) {
          value = (String)unresolvedVars.get(keys[i]);
          String label = retrieveLabelTxt((String)keys[i], modSetupList);

          String input = null;
          int goon = 0;

            boolean optional = checkOptional((String)keys[i]);
            // The current environment value of the variable is offered as the default; an empty
            // answer accepts it, and for optional keys an empty answer is accepted even when there
            // is no default, storing null.
            String env = SystemInterface.getenv(value);
            // Blank answers repeat the prompt while the key is required and has no default; end of
            // input clears envProperties and reports cancellation.
            while ((input == null) || (input.trim().compareTo("") == 0)) {
              System.out.print(label);
              if(optional)
                System.out.print(" (Optional) " );
              if(env != null) {
                System.out.print(" [\"" );
                System.out.print(env);
                System.out.print("\" as default]" );
              }
              input = in.readLine();
              if (input == null) {
                envProperties.clear();
                return false;
              }
              if((optional || env != null) && input !=null && input.trim().compareTo("") == 0) {
                envProperties.put(value,env);
                goon = 1;
                break;
              }
            }
            if(goon == 1) continue;
            // The literal answer "cancel" drops every value entered so far by clearing
            // envProperties and returns false, which callers treat as a cancelled run.
            if (input.compareTo(CANCEL) == 0) {
              for (int j = 0; j < i; j++) {
                value = (String)unresolvedVars.get(keys[j]);
                envProperties.clear();
             }
              return false;
            } else {
              // Answers are stored under the variable name, not the setup key, which is the name
              // getValue looks up for %VAR% and $VAR values.
              envProperties.put(value, input);
            }
        }
    } catch (java.io.IOException e) {
    }
    return true;
  }

  // Returns the description text before its first comma, so "Server home,O" gives "Server home";
  // null when no description has that key.
  public static String retrieveLabelTxt(String key, ModuleSetupDescription[] mod) {
    int len = mod.length;
    for (int i = 0; i < len; i++) {
        if (mod[i].getKeyName().compareTo(key) == 0) {
            String descr = mod[i].getKeyDescription();
            int ind = descr.indexOf(",");
            if (ind < 0) {
                return descr;
            } else {
                return descr.substring(0,ind);
            }
        }
    }
    return null;
  }

  public static void handleExceptionMsg(String m) {
      handleExceptionMsg(m, null, MODE_NA);
  }

  public static void handleExceptionMsg(String m, int mode) {
      handleExceptionMsg(m, null, mode);
  }

  public static void handleExceptionMsg(String m, Component comp) {
      handleExceptionMsg(m, comp, MODE_NA);
  }

  // Builds the shown text from the message form, picks a dialog type and title, then shows a
  // dialog in GUI mode or prints to the console otherwise.
  public static void handleExceptionMsg(String m, Component comp, int mode) {

    StringBuffer mess = new StringBuffer(200);
    // The specific keys are tested before the general MSG_PREFIX branch because they all start
    // with "JPI". Example: "JPIEMissingDir/opt/srv" becomes resource JPIEMissingDir1, a space,
    // "/opt/srv", then resource JPIEMissingDir2.
    if(m.startsWith(JPRunner.E_MISSINGDIR)) {
        extractMsg(mess,m,E_MISSINGDIR,false);
    } else if (m.startsWith(JPRunner.E_MISSINGSTART)) {
        extractMsg(mess,m,E_MISSINGSTART,true);
    } else if(m.startsWith(JPRunner.E_MISSINGSCRIPT)) {
        extractMsg(mess,m,E_MISSINGSCRIPT,true);
    } else if (m.startsWith(E_NOTMODIFIED)) {
        extractMsg(mess,m,E_NOTMODIFIED,false);
    } else if (m.startsWith(E_OPEN4WRITE)) {
        extractMsg(mess,m,E_OPEN4WRITE,true);
    } else if (m.startsWith(E_OPEN4READ)) {
        extractMsg(mess,m,E_OPEN4READ,true);
    } else if (m.startsWith(E_EXPORTREAD)) {
        extractMsg(mess,m,E_EXPORTREAD,true);
    } else if (m.startsWith(E_EXPORTWRITE)) {
        extractMsg(mess,m,E_EXPORTWRITE,true);
    } else if (m.startsWith(W_WRITESCRIPT)) {
        extractMsg(mess,m,W_WRITESCRIPT,false);
    } else if (m.startsWith(W_ADMINSERVER)) {
        mess.append(JPResourceManager.getInstance().getString(W_ADMINSERVER));
    } else if (m.startsWith(JPRunner.E_JPROBEUSERDIR)) {
        mess.append(JPResourceManager.getInstance().getString(E_JPROBEUSERDIR));
    } else if (m.startsWith(JPRunner.I_EXPORT)) {
        extractMsg(mess,m,I_EXPORT,true);
    } else if (m.startsWith(MSG_PREFIX)) {
        // Any other JPI-prefixed message is used whole as a resource key; text without that prefix
        // is shown as given.
        mess.append(JPResourceManager.getInstance().getString(m));
    } else {
        mess.append(m);
    }
    int type = JOptionPane.INFORMATION_MESSAGE;
    switch (mode) {
        case MODE_ERROR : type = JOptionPane.ERROR_MESSAGE;
            break;
        case MODE_WARNING : type = JOptionPane.WARNING_MESSAGE;
            break;
        case MODE_INFORMATION : type = JOptionPane.INFORMATION_MESSAGE;
            break;
        // With MODE_NA the prefix decides: "JPIWAdminServer" gives a warning, "JPIIExprt..."
        // information, and plain text or JPIE keys an error.
        default : if (m.startsWith(WARN_PREFIX)) {
                type = JOptionPane.WARNING_MESSAGE;
            } else if (m.startsWith(INFO_PREFIX)) {
                type = JOptionPane.INFORMATION_MESSAGE;
            } else {
                type = JOptionPane.ERROR_MESSAGE;
            }
            break;
    }

    String title = "";
    switch (type) {
        case JOptionPane.INFORMATION_MESSAGE :
            title = JPResourceManager.getInstance().getString("JPIASInfoT");
            break;
        case JOptionPane.WARNING_MESSAGE :
            title = JPResourceManager.getInstance().getString("JPIASWarningT");
            break;
        default:
            title = JPResourceManager.getInstance().getString("JPIASErrorT");
    }
    IntegrationUtilities.LOG.fine(mess.toString());
    if (GUI_MODE) {
        if (comp == null) {
            // A null component centres the dialog on the main integration window.
            JOptionPane.showMessageDialog(JPIntegrate.getMainComponent(), mess.toString(), title, type);

        } else {
            JOptionPane.showMessageDialog(comp, mess.toString(), title, type);
        }
    } else {
        System.out.println("");
        System.out.print(title);
        System.out.println(":");
        System.out.println(mess.toString());
        System.out.println("");
        // On the console only warnings pause for Enter, and batch mode skips the pause; the line
        // read is discarded.
        if (type == JOptionPane.WARNING_MESSAGE && !SILENT_MODE) {
            BufferedReader in  = new BufferedReader(new InputStreamReader (System.in));
            System.out.println(JPResourceManager.getInstance().getString("JPIASRPress"));
            try {
                String input = in.readLine();
            } catch (IOException ioe) {
                 IntegrationUtilities.LOG.log(Level.FINE,ioe.getMessage(), ioe);
            }
        }
    }
  }


  // Appends one jpoptions description of type CLASS_LIST after the module's own ones, so three
  // module descriptions give an array of four; a module with none gives an array of one.
  public static ModuleSetupDescription[] getAllModuleSetupDescriptions(Module mod) {
    ModuleSetupDescription[] base = getAllModuleSetupDescriptionsBasic(mod);
    int size = (base == null) ? 1 : (base.length + 1);
    ModuleSetupDescription[] setup = new ModuleSetupDescription[size];
    if (base != null)
      System.arraycopy(base, 0, setup, 0, base.length);

    setup[size-1] = new ModuleSetupDescription(S_DRATAFEN_OPTIONS,JPResourceManager.getInstance().getString("JPIASOptions"), CLASS_LIST);

    return setup;
  }

  // Copies the module's array into a new one of the same length, giving an empty array when the
  // module returns null.
  public static ModuleSetupDescription[] getAllModuleSetupDescriptionsBasic(Module mod) {
    ModuleSetupDescription[] base = mod.getModuleSetupDescriptions();
    int size = (base == null) ? 0 : base.length;
    ModuleSetupDescription[] setup = new ModuleSetupDescription[size];
    if (base != null)
      System.arraycopy(base, 0, setup, 0, base.length);

    return setup;
  }

  // Passes the command-line flag through to SystemInterface and gives each call a fresh
  // ASRunErrorHandler; any error it records is not reported back to the caller.
  public static void execute(String command, String [] args, boolean useParentEnvp) {
    IntegrationUtilities.LOG.finest("Entering JPRunner.execute(useParentEnvp)");
    IntegrationUtilities.logExecuteArguments(command, args);
    if (JPRunner.isCommandline()) {
        SystemInterface.execute(command,args,useParentEnvp,true,new ASRunErrorHandler());
    } else {
        SystemInterface.execute(command,args,useParentEnvp,false,new ASRunErrorHandler());
    }
    IntegrationUtilities.LOG.finest("Leaving JPRunner.execute(useParentEnvp)");
  }

  public static void execute(String command, String [] args, boolean useParentEnvp, boolean wait) {
    IntegrationUtilities.LOG.finest("Entering JPRunner.execute(useParentEnvp,wait)");
    IntegrationUtilities.logExecuteArguments(command, args);
    if (JPRunner.isCommandline()) {
        SystemInterface.execute(command,args,useParentEnvp,wait,true,new ASRunErrorHandler());
    } else {
        SystemInterface.execute(command,args,useParentEnvp,wait,false,new ASRunErrorHandler());
    }
    IntegrationUtilities.LOG.finest("Leaving JPRunner.execute(useParentEnvp,wait)");
  }

  // Returns false when the handler recorded an error message or an exception was thrown, and true
  // otherwise; a handler that is never called leaves errorMessage null.
  public static boolean executeAndWait(String command, String [] args, boolean useParentEnvp, boolean wait) {
    try {
        IntegrationUtilities.LOG.finest("Entering JPRunner.executeAndWait(useParentEnvp,wait)");
        IntegrationUtilities.logExecuteArguments(command, args);

        ASRunErrorHandler handler = new ASRunErrorHandler();
        if (JPRunner.isCommandline()) {
            SystemInterface.executeAndWait(command,args,useParentEnvp,wait,true,handler);
        } else {
            SystemInterface.executeAndWait(command,args,useParentEnvp,wait,false,handler);
        }
        if (handler.errorMessage != null) {
            return false;
        }
        IntegrationUtilities.LOG.finest("Leaving JPRunner.executeAndWait(useParentEnvp,wait)");
    } catch (Exception e) {
        IntegrationUtilities.LOG.log(Level.SEVERE, e.getMessage(),e);
        return false;
    }
    return true;
  }

  private static void extractMsg(StringBuffer mess, String m, String key, boolean needSpace) {
    // The key is removed by length, so the remainder is the path; needSpace adds a space between
    // the path and the closing resource text.
    String path = m.substring(key.length());
    mess.append(JPResourceManager.getInstance().getString(key+"1"));
    mess.append(" ");
    mess.append(path);
    if (needSpace) {
        mess.append(" ");
    }
    mess.append(JPResourceManager.getInstance().getString(key+"2"));



  }

  // With setupOnly the runner is initialized, generated options are merged and the module is
  // activated; without it the module is deactivated. A runner exception or IntegrationException
  // shows a message and returns false before lastRun is recorded.
  private boolean startApp(boolean setupOnly) {
    ModuleRunner run = mod.getModuleRunner();
    if (run != null) {
        try {
            run.initialize(config);
        } catch (ModuleRunnerException mre) {
            handleExceptionMsg(mre.getMessage());
            return false;
        }
    }
    try {
        if (setupOnly) {
            // set arguments from jpoptions
            List options = new ArrayList();
            String optListStr = (String)config.getSetupValues().get(S_DRATAFEN_OPTIONS);
            if (optListStr != null) {
                // StringTokenizer treats each of the characters ^, %, $ as a separate delimiter,
                // so "-a^%$^-b" yields "-a" and "-b", and empty tokens are dropped.
                StringTokenizer st = new StringTokenizer(optListStr, LIST_CLASS_DELIMITER);
                while (st.hasMoreTokens()) {
                    options.add(st.nextToken());
                }
            }
            if (dratafenOptionList != null) {
                for (int i=0; i < dratafenOptionList.size(); i++) {
                    String theOption = (String)dratafenOptionList.get(i);
                    String key = null;
                    if (theOption.indexOf("=") > 0) {
                        // The key is the text before the first '='; an option without '=' is
                        // compared whole, so "-jp_debug" hides any configured option that starts
                        // with "-jp_debug".
                        key = theOption.substring(0,theOption.indexOf("="));
                    } else {
                        key = theOption;
                    }
                    boolean addSelect = true;
                    // An option from dratafenOptionList is dropped when a configured option starts
                    // with its key. For example, configured "-jp_function=memory" hides a passed
                    // "-jp_function=performance".
                    for (int j=0; j < options.size(); j++) {
                        if (((String)options.get(j)).startsWith(key)) {
                            addSelect = false;
                        }
                    }
                    if (addSelect) {
                        options.add(theOption);
                    }
                }
            } else {
                // A missing list is replaced by an empty one so that the generated options below
                // can be appended and later emitted by getCommonOptions.
                dratafenOptionList = new ArrayList();
            }
            String snapshot = null;
            String connection = null;
            String function = null;
            // Only whether each of the three option kinds is present matters for the steps below;
            // the scanned list holds both configured and passed options.
            for (int i=options.size()-1; i >=0; i--) {
                String theOption = (String)options.get(i);
                if (theOption.startsWith("-jp_snapshot_dir=")) {
                    snapshot = theOption;
                } else if (theOption.startsWith("-jp_connection_file=")) {
                    connection = theOption;
                } else if (theOption.startsWith("-jp_function=")) {
                    function = theOption;
                }

            }

            // add connection file if not present
            boolean noQuotes = mod.getDefaultSetupValues()[0].containsKey(JPRunner.S_NOQUOTES);
            // When no connection file is given, a temp file is created and its option is appended
            // to the shared static dratafenOptionList, which getCommonOptions and
            // getCommonOptionsArray later emit.
            if (connection == null) {
                try {
                    String tmpDir = getValue(config,S_TEMP);
                    File f = null;
                    if (tmpDir != null) {
                        // createTempFile builds the name from prefix, random digits and suffix, so
                        // in a configured temp directory the file ends in "properties" without a
                        // dot, while the default temp directory gets ".properties".
                        f = File.createTempFile("jpcm", "properties", new File(tmpDir));
                    } else {
                        f = File.createTempFile("jpcm", ".properties");
                    }
                    String theOption = null;
                    // Paths are wrapped in double quotes when they contain a space after the first
                    // character and the module did not ask for noQuotes, for example
                    // "-jp_connection_file=\"C:\Temp Files\jpcm1.properties\"".
                    if (f.getAbsolutePath().indexOf(' ') > 0 && !noQuotes) {
                        theOption = "-jp_connection_file=\"" + f.getAbsolutePath() + "\"";
                    } else {
                        theOption = "-jp_connection_file=" + f.getAbsolutePath();
                    }
                    dratafenOptionList.add(theOption);
                } catch (IOException ioe) {
                    handleExceptionMsg(JPResourceManager.getInstance().getString("JPIASCMNoCreateConnFile"));
                    return false;
                }
            }

            // add snapshot directory if not present
            if (snapshot == null) {
                try {
                    // The temp file is created and deleted only to learn the default temp
                    // directory, which becomes the snapshot directory.
                    File f = File.createTempFile("dratafen", ".tmp");
                    f.delete();
                    String theOption = null;
                    if (f.getParent().indexOf(' ') > 0 && !noQuotes) {
                        theOption = "-jp_snapshot_dir=\"" + f.getParent() + "\"";
                    } else {
                        theOption = "-jp_snapshot_dir=" + f.getParent();
                    }
                    dratafenOptionList.add(theOption);
                } catch (IOException ioe) {
                    handleExceptionMsg(JPResourceManager.getInstance().getString("JPIASCMNoTempDir"));
                    return false;
                }
            }

            // add function if not present
            if (function == null) {
                // get property file to determine if valid
                String inputFile = getValue(config,S_JPL);
                String theOption = null;
                if (inputFile == null) {
                    theOption = "-jp_function=none";
                } else {
                    try {
                        Properties props = new Properties();
                        FileInputStream fin = new FileInputStream(inputFile);
                        try {
                            props.load(fin);
                        } finally {
                            fin.close();
                        }
                        String type = (String)props.get("-jp_function");
                        if (type != null && (type.equals("performance") || type.equals("memory") || type.equals("coverage")) ) {
                            theOption = "-jp_function=" + type;
                        } else {
                            theOption = "-jp_function=none";
                        }
                    } catch ( IOException ioe ) {
                        theOption = "-jp_function=none";
                    }
                }
                dratafenOptionList.add(theOption);
            }
            // activate and deactivate both receive the same config whose values may have been
            // replaced by the prompts in Run or main.
            mod.activate(config);
        } else {
            mod.deactivate(config);
        }
    } catch (IntegrationException  ie) {
        handleExceptionMsg(ie.getMessage());
        return false;
    }
    if (run != null) {
        try {
            run.finalize(config);
        } catch (ModuleRunnerException mre) {
            handleExceptionMsg(mre.getMessage());
            return false;
        }
    }
    // Only a successful setup run becomes lastRun and is written to disk; deactivation leaves it
    // unchanged.
    if (setupOnly) {
        this.lastRun = config;
        saveLastRun();
    }
    return true;
  }


  // Runs the given script as the command with the arguments "/bin/chmod", "+x" and the directory
  // path, waiting for it to end; the boolean result is ignored.
  public static void updatePermission(File dir, File script) {
    IntegrationUtilities.LOG.finest("Entering JPRunner.updatePermission()");
    int size = 0;
    String [] args = new String[3];
    args[size++] =  "/bin/chmod";
    args[size++] =  "+x";
    args[size++] =  dir.getAbsolutePath();
    executeAndWait(script.getAbsolutePath(), args, true,true);
    IntegrationUtilities.LOG.finest("Leaving JPRunner.updatePermission()");
  }

  // Exit codes: 0 after a successful run or a listing, 1 for usage and lookup errors, 2 when the
  // user cancels, 3 when startApp fails. An exception inside is printed and logged without a
  // chosen exit code.
  public static void main(String[] args) {
    int configIndex = -1;
    JPRunner.isCommandline(true);
    try {
        // At most four arguments are accepted in total, options and configuration included.
        if (args.length > 4) {
            Usage();
            System.exit(1);
        }

        boolean admin = false;
        boolean list = false;
        boolean indexed = false;
        boolean setSelf = false;
        String debugValue = null;
        String configFile = null;

        // Options are read left to right; the first argument that is not a known option is taken
        // as the configuration and ends parsing, as do -ind and -list.
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith(ADMIN_OPT)) {
                admin = getBooleanArg(args[i]);
            } else if (args[i].startsWith(BATCH_OPT)){
                SILENT_MODE = getBooleanArg(args[i]);
            } else if (args[i].compareTo(OLD_ADMIN_OPT) == 0) {
                Deprecated(OLD_ADMIN_OPT, ADMIN_OPT_HELP);
                admin = true;
            } else if (args[i].compareTo(OLD_BATCH_OPT) == 0) {
                Deprecated(OLD_BATCH_OPT,BATCH_OPT_HELP);
                SILENT_MODE = true;
            } else if (args[i].compareTo(HELP_OPT) == 0) {
                Usage();
                System.exit(1);
            } else if (args[i].startsWith(JPLAUNCHER_OPT)){
                String jplauncherValue = args[i].substring(JPLAUNCHER_OPT.length());
                envProperties.put(JPLAUNCHER_ENVVAR, jplauncherValue);
            } else if (args[i].startsWith(OLD_NUM_PREFIX)){
                Deprecate("JPIASRDeprecateInd");
                indexed = true;
                configIndex = i;
                break;
            } else if (args[i].compareTo(OLD_LIST_OPT) == 0){
                Deprecate("JPIASRDeprecateList");
                list = true;
                break;
            } else if (args[i].startsWith(DEBUG_OPT2)) {
                debugValue = args[i].substring(DEBUG_OPT2.length());
                if (debugValue.trim().equalsIgnoreCase("")) {
                    Usage();
                    System.exit(1);
                } else if (debugValue.trim().startsWith("logfile")) {
                    // A "logfile" value is prefixed with the INFO level so LogConfigurator gets
                    // both a level and the log file setting.
                    System.setProperty("dratafen.debug", JPLogger.INTEGRATION.getLogPrefix() + Level.INFO + "," + debugValue.trim());
                } else {
                    System.setProperty("dratafen.debug", JPLogger.INTEGRATION.getLogPrefix() + debugValue.trim());
                }
                LogConfigurator.configLogs();
                // The property exists only for the configLogs call, so later code does not see it.
                System.clearProperty("dratafen.debug");
                IntegrationUtilities.LOG.fine("Debug Log property value=" + debugValue.trim());
                setSelf = true;
            } else if (args[i].trim().equalsIgnoreCase(DEBUG_OPT1)) {
                debugValue = Level.INFO.toString();
                System.setProperty("dratafen.debug", JPLogger.INTEGRATION.getLogPrefix() + debugValue);
                LogConfigurator.configLogs();
                System.clearProperty("dratafen.debug");
                IntegrationUtilities.LOG.fine("Debug Log property value =" + JPLogger.INTEGRATION.getLogPrefix() + Level.INFO);
                setSelf = true;
            } else if ((QA_MODE_ACTIVE && (args[i].startsWith(RUN_CONFIG_OPT)))) {
                configFile = args[i].substring(RUN_CONFIG_OPT.length());
                System.out.println("Loading config from: " + configFile);
            } else {
                configIndex = i;
                break;
            }
        }
        // Logging is configured once: by a debug option or, without one, here with defaults.
        if (setSelf == false) {
            LogConfigurator.configLogs();
        }
        String upperDir = JPApplication.getDrataFenInstallDirectory();
        if (upperDir == null) {
            System.out.println("Error: DrataFen product directory cannot be determined.  Run with -Djprobe.home=<DrataFen_install_dir>");
            System.out.println("");
            System.exit(1);
        }
        java.io.File f = new java.io.File(upperDir);
        try {
            f = f.getCanonicalFile();
        } catch (IOException ioe) {
            IntegrationUtilities.LOG.log(Level.FINE,ioe.getMessage(), ioe);
        }
        File global = f;
        // The local home mirrors the user directory's path below user.home, placed under the
        // install directory. For example, with install /opt/dratafen, user.home /home/user and user
        // dir /home/user/.dratafen, local is /opt/dratafen/.dratafen. The user directory must lie under
        // user.home.
        File local = new File(global, JPApplication.getUserDirectory().substring(System.getProperty("user.home").length() + 1));

        File modLocation = new java.io.File(global, "modules");
        File dir = null;
        // Admin runs use the local copy under the install directory as the user home, and
        // setOverlapHome later limits listing and numbering to local configurations.
        if (admin) {
            dir = local;
        } else {
            dir = new File(JPApplication.getUserDirectory());
        }
        if (!modLocation.exists()) {
            System.out.println(JPResourceManager.getInstance().getString("JPIEModulesDir"));
            System.exit(1);
        }
        // The three homes must be set before getInstance(false), whose constructor asks Management
        // for the installed modules.
        Management.setHomes(local, dir, global);

        JPRunner asrun = JPRunner.getInstance(false);
        if (admin) {
            asrun.setOverlapHome(true);
        }

        // && binds tighter than ||: a configuration is run when listing was not asked for and an
        // argument named one, or when a QA config file was given; otherwise the saved
        // configurations are listed.
        if (!list && configIndex != -1 || (QA_MODE_ACTIVE && configFile != null)) {
            Configuration con = null;
            if (QA_MODE_ACTIVE && configFile != null) {
                con = ConfigPropertiesLoader.load(new BufferedInputStream(new FileInputStream(configFile)));
            } else if (indexed) {
                int theIndex = -1;
                try {
                    // The number follows the prefix directly, so "-ind3" selects the third entry
                    // of printConfigurations' numbering.
                    theIndex = (new Integer(args[configIndex].substring(OLD_NUM_PREFIX.length()))).intValue();
                    con = asrun.getConfigurationFromNum(theIndex);
                } catch (NumberFormatException nfe) {
                    IntegrationUtilities.LOG.log(Level.FINE,nfe.getMessage(), nfe);
                    System.out.println("Configuration #" + args[configIndex].substring(OLD_NUM_PREFIX.length())  + " not valid.");
                    System.exit(1);
                }
                if (con == null) {
                    System.out.print("Configuration #");
                    System.out.print(theIndex);
                    System.out.println(" not found.");
                    System.exit(1);
                }
            } else {
                // A plain argument is first matched as a name, including a global label suffix,
                // and then as a number, so "2" means entry 2 unless a local configuration is named
                // "2".
                con = getConfigurationFromName(args[configIndex]);
                if (con == null) {
                    try {
                        con = asrun.getConfigurationFromNum((new Integer(args[configIndex])).intValue());
                    } catch (NumberFormatException nfe) {
                        IntegrationUtilities.LOG.log(Level.FINE,nfe.getMessage(), nfe);
                        con = null;
                    }
                    if (con == null) {
                        // An unknown argument starting with '-' is treated as a mistyped option
                        // and reported with usage rather than as a missing configuration.
                        if (args[configIndex].startsWith("-")) {
                            ArgError(args[configIndex]);
                            Usage();
                            System.exit(1);
                        }
                        System.out.print("\nConfiguration ");
                        System.out.print(args[configIndex]);
                        System.out.println(" not found.");
                        System.exit(1);
                    }
                }
            }

            Management.getInstance().getInstalledModuleNames();

            Module mod = asrun.getModuleFromConfig(con);
            if (mod == null) {
                System.out.print("Associated module ");
                System.out.print(con.getAssociatedModule());
                System.out.println(" is missing.");
                System.exit(1);
            }
            asrun.setModConfig(mod, con);
            // Interactive runs prompt for every placeholder, resolved and optional ones too,
            // showing current values as defaults; batch runs prompt only for unresolved required
            // ones. The prompt is skipped when there is nothing to ask.
            if ((asrun.getUnresolvedVars(!SILENT_MODE).size() > 0) && (asrun.promptUnresolvedVars() == false)) {
                    System.out.println("Run cancelled.");
                    System.exit(2);
            }

            // prompt for the JPL file until an existing one is given
            if (productID == 4 && asrun.checkOptional(S_JPL)==false) {
                HashMap setup = asrun.config.getSetupValues();
                String file = getValue(asrun.config,S_JPL);
                File jplFile = new File("");
                if (file != null) {
                    jplFile = new File(file);
                }
                while( !jplFile.isFile() ) {
                    BufferedReader in  = new BufferedReader(new InputStreamReader (System.in));
                    System.out.println();
                    System.out.println(JPResourceManager.getInstance().getString("JPINoJPLLabel"));
                    System.out.println();
                    System.out.print(JPRunner.retrieveLabelTxt(S_JPL,asrun.modSetupList) + " ");
                    try {
                        String input = in.readLine();
                        // End of input or the answer "cancel" ends the run with exit code 2; any
                        // other answer is retried until it names an existing file.
                        if (input == null || input.compareTo(CANCEL) == 0) {
                            System.out.println("Run cancelled.");
                            System.exit(2);
                        }
                        jplFile = new File((input == null) ? "" : input);
                    }catch (IOException ioe) {
                        IntegrationUtilities.LOG.log(Level.FINE,ioe.getMessage(), ioe);
                    }
                }
                // The absolute path replaces the configured jpl value in the configuration's setup
                // map, which startApp and getValue read afterwards.
                setup.put(S_JPL,jplFile.getAbsolutePath());
            }

            if (asrun.startApp(true)) {
                try {
                    // After a successful start the process waits ten seconds before exiting with
                    // 0.
                    Thread.sleep(10000);
                } catch (InterruptedException ie) {
                    IntegrationUtilities.LOG.log(Level.FINE,ie.getMessage(), ie);
                }
                System.exit(0);
            } else {
                System.exit(3);
            }
        } else {
            // list the saved configurations
            asrun.printConfigurations();
            System.exit(0);
        }

    } catch (Exception e) {
        System.out.println(e.getMessage());
        e.printStackTrace();
        IntegrationUtilities.LOG.log(Level.SEVERE,e.getMessage(),e);

    }
  }

  private static void Deprecate(String message) {
    // Creates the console application when none exists, so JPResourceManager can supply the
    // message text; Deprecated, ArgError and Usage do the same.
    if (JPApplication.appl == null) {
      new JPApplication(4, "com.klg.dratafen.Console", false);
    }
    System.err.print(JPResourceManager.getInstance().getString("JPIASRProg"));
    System.err.print(": ");
    System.err.println(JPResourceManager.getInstance().getString(message));
  }

  private static void Deprecated(String oldArg, String newArg) {
    if (JPApplication.appl == null) {
      new JPApplication(4, "com.klg.dratafen.Console", false);
    }
    System.err.print(JPResourceManager.getInstance().getString("JPIASRProg"));
    System.err.print(": ");
    System.err.print(oldArg);
    System.err.print(JPResourceManager.getInstance().getString("JPIASDeprecated"));
    System.err.print(newArg);
    System.err.println("");
  }

  // The value after the first '=' must be exactly "true" or "false"; "-jp_admin=yes" goes to
  // ArgError, which prints usage and exits with 1.
  private static boolean getBooleanArg( String optionWithBooleanValue) {
    int index = optionWithBooleanValue.indexOf('=');
    try {
      String value = optionWithBooleanValue.substring(index+1);
      if (value.equals(BOOL_ARG_TRUE))
        return true;
      if (value.equals(BOOL_ARG_FALSE))
        return false;
    }
    catch (IndexOutOfBoundsException e) {
      // fall through - just means the substring
      // couldn't be found.
    }
    ArgError(optionWithBooleanValue);
    return false;
  }

  // Compares the text after the first '=' with the comparator; with no '=', indexOf gives -1 and
  // the whole string is compared, so ("on", "on") is true as well as ("-x=on", "on").
  static boolean getSpecialArg(String optionValue, String comparator) {
    // compare the value after '=' with the comparator
    int index = optionValue.indexOf('=');
    try {
      String value = optionValue.substring(index+1);
      if (comparator.equals(value))
        return true;
    } catch (IndexOutOfBoundsException e) {
      // fall through - just means the substring couldn't be found.
    }
    return false;
  }

  private static void ArgError(String arg) {
    if (JPApplication.appl == null) {
      new JPApplication(4, "com.klg.dratafen.Console", false);
    }
    System.err.print(JPResourceManager.getInstance().getString("JPIASRProg"));
    System.err.print(": ");

    System.err.print(JPResourceManager.getInstance().getString("JPIASInvalidArg"));
    System.err.println(arg);
    System.err.println("");
    Usage();
    System.exit(1);
  }

  private static void Usage() {
    if (JPApplication.appl == null) {
      new JPApplication(4, "com.klg.dratafen.Console", false);
    }
    System.err.println(JPResourceManager.getInstance().getString("JPIASRUsage"));
    System.err.println(JPResourceManager.getInstance().getString("JPUsageNote"));
    System.err.println(JPResourceManager.getInstance().getString("JPIASRDetail"));
    System.err.println(JPResourceManager.getInstance().getString("JPIASRAdminUsage"));
    System.err.println(JPResourceManager.getInstance().getString("JPIASRBatchUsage"));
    System.err.println(JPResourceManager.getInstance().getString("JPIASRDebugUsage1"));
    System.err.println(JPResourceManager.getInstance().getString("JPIASRDebugUsage2"));
    System.err.println(JPResourceManager.getInstance().getString("JPIASRDebugUsage3"));
  }

  // Configurations are matched by identity against the global list; a global one gets the
  // localized global label appended, which getConfigurationFromName strips again, so the two
  // round-trip.
  public static String getNameFromConfiguration(Configuration con) {
    if (con == null) {
        return null;
    }
    Configuration[] configs = manager.getGlobalActivatedConfigurations();
    if (configs != null) {
        for (int i = 0; i < configs.length; i++) {
            if (configs[i] == con) {
                StringBuffer sb = new StringBuffer();
                sb.append(con.getName());
                sb.append(JPResourceManager.getInstance().getString("JPIASGlobalLabel"));
                return sb.toString();
            }
        }
    }
    return con.getName();
  }

  public static Configuration getConfigurationFromName(String input) {
    boolean globalDesig = false;
    Configuration con = null;
    Configuration[] configs = null;
    String label = JPResourceManager.getInstance().getString("JPIASGlobalLabel");
    if (input == null) {
        return null;
    }
    if (input.endsWith(label)) {
        globalDesig = true;
        // The name is cut at the first occurrence of the label, and only global configurations are
        // searched for it; a name without the label is looked up among local ones only.
        input = input.substring(0,input.indexOf(label));
    }
    if (!globalDesig) {
        configs = manager.getLocalActivatedConfigurations();
    } else {
        configs = manager.getGlobalActivatedConfigurations();
    }
    if (configs != null) {
        int len = configs.length;
        for (int i = 0; i < len; i++) {
            if (configs[i].getName().compareTo(input) == 0) {
                con = configs[i];
                break;
            }
        }
    }
    return con;
  }

  // Numbers are 1-based, local configurations first and then global ones. With 2 locals and 3
  // globals, 4 gives globals[1]; 0 or 6 give null, and in admin mode only 1 and 2 are valid.
  private Configuration getConfigurationFromNum(int num) {
    Configuration[] locals = null;
    Configuration[] globals = null;
    int sizeL = 0;
    int sizeG = 0;

    if (num < 1)
      return null;

    locals = manager.getLocalActivatedConfigurations();
    if (!overlapHome)
      globals = manager.getGlobalActivatedConfigurations();
    if (locals !=null)
      sizeL = locals.length;
    if (globals != null)
      sizeG = globals.length;
    if (num > (sizeL + sizeG))
      return null;
    if (num <= sizeL)
      return locals[num-1];
    else
      return globals[num-sizeL - 1];
  }

  private void printConfigurations() {
    Configuration[] locals = null;
    Configuration[] globals = null;
    Module mod = null;
    int count = 1;
    locals = manager.getLocalActivatedConfigurations();
    if (!overlapHome) {
       globals = manager.getGlobalActivatedConfigurations();
    }
    // The message appears only when both lists are null; empty arrays print just the header.
    if ((globals == null) && (locals == null)) {
        System.out.println(NO_CONFIG);
        return;
    }
    System.out.println(" Application Server             Ind  Name");
    System.out.println(" ------------------             ---  ----");
    if (locals !=null) {
        for (int i = 0; i < locals.length; i++) {
            // count advances for every configuration, even one printOneConfig skips because its
            // module is missing, so the numbers shown stay in step with getConfigurationFromNum.
            printOneConfig(count++,locals[i],false);
        }
    }
    if (globals !=null) {
        globals = manager.getGlobalActivatedConfigurations();
        for (int i = 0; i < globals.length; i++) {
            printOneConfig(count++,globals[i],true);
        }
    }
  }

  // Pads the module name to 30 characters and right-aligns the number in 3; module "Tomcat" and
  // number 7 print " Tomcat", 24 spaces, two spaces, "7:  " and the name, plus the global label
  // when global.
  private void printOneConfig(int num, Configuration con, boolean global) {
    Module mod = getModuleFromConfig(con);
    if (mod != null) {
        String name = mod.getVisibleName();
        int nameLen = name.length();
        String label = JPResourceManager.getInstance().getString("JPIASGlobalLabel");
        System.out.print(" " + name);
        for (int i = 0; i < 30 - nameLen; i++) {
            System.out.print(" ");
        }
        int len = 3 - String.valueOf(num).length();
        for (int i = 0; i < len; i++) {
            System.out.print(" ");
        }
        System.out.print(num);
        System.out.print(":  ");
        System.out.print(con.getName());
        if (global) {
            System.out.print(" ");
            System.out.print(label);
        }
        System.out.println("");
    }
  }

  // Matches the configuration's associated module name against the cached modList; null for a null
  // configuration, a missing name or no match.
  public Module getModuleFromConfig(Configuration con) {
    if (con == null) {
        return null;
    }
    String name = con.getAssociatedModule();
    if (name == null) {
        return null;
    }
    int len = modList.length;
    for (int i = 0; i<len; i++) {
        if (name.compareTo(modList[i].getName()) == 0) {
            return modList[i];
        }
    }
    return null;
  }

  // Writes the name from getNameFromConfiguration, with the global label for globals, as one
  // serialized String into the local home; a file that cannot be created, is a directory or is not
  // writable is silently skipped.
  private void saveLastRun() {
    if (lastRun == null) {
        return;
    }
    if ((lastSaved == lastRun) && (lastSaved != null)) {
        return;
    }
    try {
        File mFile = new File(manager.getLocalHome(), LAST_CONFIG_FILE);
        if (!mFile.exists()) {
            if (!mFile.createNewFile()) {
              return;
            }
        }
        if ((mFile.isDirectory() == true) || (mFile.canWrite() == false)){
            return;
        }
        FileOutputStream fs = new FileOutputStream(mFile);
        ObjectOutputStream os = new ObjectOutputStream(fs);

        os.writeObject(getNameFromConfiguration(lastRun));
        os.flush();
        os.close();
        fs.close();
        lastSaved = lastRun;
    } catch (java.io.IOException ie) {
        return;
    }
  }

  // A known lastRun is looked up again by name so the returned object is the management's current
  // one; null if the configuration no longer exists.
  public Configuration getLastRun() {
    if (lastRun != null) {
        String lastRunName = getNameFromConfiguration(lastRun);
        if (lastRunName == null) {
            lastRunName = lastRun.getName();
        }
        lastRun = getConfigurationFromName(lastRunName);
        return lastRun;
    }
    if (readSaved) {
        return null;
    }
    File mFile = new File(manager.getLocalHome(), LAST_CONFIG_FILE);
    if ((!mFile.exists()) || (mFile.isDirectory() == true) || (mFile.canRead() == false)){
        return null;
    }
    FileInputStream fis = null;
    try {
        fis = new FileInputStream(mFile);
        ObjectInputStream ois = new ObjectInputStream(fis);

        // The file must contain a serialized String; any other object type makes the cast fail
        // with a ClassCastException, which these handlers do not catch.
        String tempName = (String)ois.readObject();
        ois.close();
        fis.close();
        readSaved = true;
        lastRun = getConfigurationFromName(tempName);
        return lastRun;
    } catch (java.io.IOException e) {
        return null;
    } catch (ClassNotFoundException cne) {
        return null;
    } finally {
        if (fis != null) {
            try {
                fis.close();
            } catch (java.io.IOException e) {
            }
        }
    }
  }

 /**
  * <p>Initiates the DrataFen Application Server integration.</p>
  *
  * @param module The module to run, or null to look it up from the configuration
  * @param con An Application Server module configuration
  * @param setupOnly A boolean, true activates the configuration and passes DrataFen options; false deactivates the configuration
  * @param varPrompt A boolean, true asks for all environment variable settings, including resolved and optional ones
  * @return boolean indicator of success of the launch
  */

 public boolean Run(Module module, Configuration con, boolean setupOnly, boolean varPrompt) {
    // Fails with a message when no module is passed and the configuration's module is not
    // installed; either way setModConfig fills config and modSetupList before the prompts.
    Module mod = null;

    if (con == null) {
        return false;
    }
    if (module == null) {
        mod = getModuleFromConfig(con);

        if (mod == null) {
            StringBuffer msg = new StringBuffer(200);
            msg.append(JPResourceManager.getInstance().getString("JPIRunner01"));
            msg.append(" ");
            msg.append(con.getAssociatedModule());
            msg.append(" ");
            msg.append(JPResourceManager.getInstance().getString("JPIRunner02"));
            if (GUI_MODE) {
                handleExceptionMsg(msg.toString());
            } else {
                System.out.println(msg.toString());
            }
            return false;
        }
        setModConfig(mod, con);
    } else {
        mod = module;
        setModConfig(mod, con);
    }
    // varPrompt selects all placeholders or only unresolved required ones; a non-empty result
    // opens the variable dialog in GUI mode or the console prompt, and cancelling either stops the
    // run.
    HashMap vars = getUnresolvedVars(varPrompt);
    // Handle unresolved vars
    if (!vars.isEmpty()) {
        if (GUI_MODE) {
            EnvVarDialog evd = new EnvVarDialog(mod);
            evd.setVarList(vars);
            evd.setVisible(true);
            if (!evd.getStatus()) {
                return false;
            } else {
                evd.dispose();
            }
         } else {
            if (!promptUnresolvedVars()) {
                return false;
            }
        }
    }
    // ask for the JPL file until an existing one is given
    if (productID == 4 && checkOptional(S_JPL) == false) {
        HashMap setup = config.getSetupValues();
        String file = getValue(config,S_JPL);
        File jplFile = new File((file == null) ? "" : file);
        while( !jplFile.isFile() ) {
            if (GUI_MODE) {
                JOptionPane.showMessageDialog(null, JPResourceManager.getInstance().getString("JPINoJPLLabel"), JPResourceManager.getInstance().getString("JPINoJPLTitle"), JOptionPane.ERROR_MESSAGE);
                JFileChooser fc = new JFileChooser();
                fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fc.setDialogTitle(JPResourceManager.getInstance().getString("JPLNoJPLOpen"));
                int result = fc.showOpenDialog(null);
                if (result == JFileChooser.APPROVE_OPTION) {
                    jplFile = fc.getSelectedFile();
                } else {
                    return false;
                }
            } else {
                BufferedReader in  = new BufferedReader(new InputStreamReader (System.in));
                System.out.println();
                System.out.println(JPResourceManager.getInstance().getString("JPINoJPLLabel"));
                System.out.println();
                System.out.print(JPRunner.retrieveLabelTxt(S_JPL,modSetupList) + " ");
                try {
                    String input = in.readLine();
                    if (input == null) {
                        return false;
                    }
                    jplFile = new File((input == null) ? "" : input);
                }catch (IOException ioe) {
                }
            }
        }
        // The chosen file's absolute path replaces the setup value before startApp runs with it.
        setup.put(S_JPL,jplFile.getAbsolutePath());
    }
    return (startApp(setupOnly));
 }


  /**
  * <p>Initiates the DrataFen Application Server integration.</p>
  *
  * @param conf An Application Server module configuration
  * @param dratafenJPL Path to the JPL file
  * @param dratafenOptionList List of DrataFen options
  * @return boolean indicator of success of the launch
  */
  public boolean DrataFenRun(Module module, Configuration conf, String dratafenJPL, List dratafenOptionList) {
    // Both values go into static fields through the instance, so they stay in effect for later
    // calls; the option list object is the caller's own and startApp appends generated options to
    // it.
    this.dratafenJPL = dratafenJPL;
    this.dratafenOptionList = dratafenOptionList;
    // Always a setup run that prompts for every placeholder, resolved ones included.
    return ( Run(module, conf,true,true));

  }

  /**
  * <p>Updates the JPL file for the integration</p>
  *
  * @param jplFile Path to the JPL file
  */
  public static void UpdateJPL(String jplFile) {
    dratafenJPL = jplFile;
  }

  /**
  * Strips an option from the list of DrataFen options.
  *
  * @param option DrataFen option to remove
  * @param con Script configuration (associated options will be strip in addition to the passed in option, e.g. jpl file, java path, etc.)
  * @return String
  */
  public static String stripDrataFenParam(String option, Configuration con){
    // build up the command table and iterate through them
    String stripped;

    stripped = stripDrataFenParamHelper(option,"-jp_input=");
    stripped = stripDrataFenParamHelper(stripped,"-jp_java_exe=");
    stripped = stripDrataFenParamHelper(stripped,"-jp_java=");
    stripped = stripDrataFenParamHelper(stripped,"-jp_socket=");
    stripped = stripDrataFenParamHelper(stripped,"-jp_cm=");
    stripped = stripDrataFenParamHelper(stripped,"-jp_connection_type=");
    stripped = stripDrataFenParamHelper(stripped,"-jp_snapshot_dir=");
    stripped = stripDrataFenParamHelper(stripped,"-jp_connection_file=");
    stripped = stripDrataFenParamHelper(stripped,"-jp_exit_prompt=");
    stripped = stripDrataFenParamHelper(stripped,JPCONSOLE_ATTACTED_OPT);
    stripped = stripDrataFenParamHelper(stripped,JPLOCAL_ONLY_OPT);
    stripped = stripDrataFenParamHelper(stripped,JPAPPSERVER_OPT);
    stripped = stripDrataFenParamHelper(stripped,JPSERVER_CLASSES_OPT);

    // The whole resolved joptions string is used as one key, so it is removed only where that
    // exact text appears.
    stripped = stripDrataFenParamHelper(stripped,getValue(con,S_JOPTIONS));  // lastly, strip out the configured joptions

    if(stripped == null){
      return " ";
    }else{
      return stripped.toString();
    }
  }

 /**
 * Helper function to strip outs used dratafenOptions
 *
 * @param option String that contains an option which might be removed
 * @param key The key of the option to be removed
 * @return String
 */
  private static String stripDrataFenParamHelper(String option, String key){
    if(option==null || key==null){
      return option;
    }

    String tmp = option.trim();
    String tmpKey = key.trim();
    if(tmpKey.length() == 0){
      return option;
    }

    int start = tmp.indexOf(tmpKey);
    while(start >= 0){

      //first char after end of key
      int end = start + tmpKey.length();

      //iterate through until find a white space char to mark the
      // end of the word
      String t = tmp.replace('\n',' ');

      //Skip over any portion in quotes
      boolean inQuotes=false;
      // Quote state is counted from the string start up to the match, so a key found inside a
      // quoted region keeps scanning until the quotes close.
      for(int x=0;x<start;x++){
          if (t.charAt(x)=='"') inQuotes=!inQuotes;
      }
      int y;
      for(y=end;y<t.length();y++){
          if (t.charAt(y)=='"') inQuotes=!inQuotes;
          end=y;
          if (inQuotes) continue;
          if (Character.isWhitespace(t.charAt(y))){
              break;
          }
      }

      StringBuffer b = new StringBuffer(t);
      // end holds the index of the delimiting whitespace, or the last character when the key's
      // word ends the string; deleting through end+1 removes that character too.
      b.delete(start,end+1);

      tmp = b.toString();
      start = tmp.indexOf(tmpKey);

    }
    return tmp;
  }

  /**
  * <p>Verify that the command line parameter IS NOT NULL</P>
  *
  * @param optionKey command line option
  * @param textKey   text for error message
  * @param setupValues Options to check
  * @exception IntegrationException
  */
  public static void checkNull(String optionKey, String textKey, HashMap setupValues)
                                      throws IntegrationException{
    // A missing or blank value fails with textKey plus the incomplete-field text. The exception is
    // jpl outside product 4, which is filled with the placeholder "%DRATAFEN_JPL%".
    if (setupValues != null && ( (!setupValues.containsKey(optionKey)) ||
             (((String)setupValues.get(optionKey)).trim().compareTo("") == 0)  )) {
        if (optionKey.compareTo(S_JPL) == 0 && (productID != 4)) {
            setupValues.put(S_JPL, "%DRATAFEN_JPL%");
            return;
        }
        StringBuffer sb = new StringBuffer(100);
        sb.append(textKey);
        sb.append(" ");
        sb.append(JPResourceManager.getInstance().getString("JPIEIncomFieldS"));
        throw new IntegrationException(sb.toString());
    }
    // For product 4 a given jpl path is made absolute against the current directory, unless it is
    // the placeholder.
    if ((optionKey.compareTo(S_JPL)==0) && (productID == 4) && (setupValues.get(S_JPL).equals("%DRATAFEN_JPL%") == false)){
        setupValues.put(S_JPL, (new File((String)setupValues.get(S_JPL))).getAbsolutePath());
    }
    String byp = (String)setupValues.get(S_BYPASS);
    boolean bypass = false;
    if (byp != null && byp.indexOf("true") >= 0)
        bypass = true;
    if ((optionKey.compareTo("jvm") == 0) && (!bypass) ) {
        String path = (String)setupValues.get(S_JPL);
        if (path != null){
            File jplFile = null;
            jplFile = new File(path);
            if ( (!jplFile.exists())|| ( (path.startsWith("%") && path.endsWith("%")) ) ){
                jplFile = null;
            }
        }
    }
  }

  /**
  * <p>Returns the command that runs the jplauncher script of the installed product</P>
  *
  * @return product string
  */
  public static String getRunCommand() {
    // The existing comment's example shows the result; the home directory from JPApplication is
    // used as returned, without canonicalisation.
    IntegrationUtilities.LOG.finest("Entering JPRunner.getRunCommand()");
    String quote = "";
    // On Windows the whole path is quoted because the home may contain spaces. For example,
    // "C:\JProbe\jplauncher" on Windows and /opt/dratafen/jplauncher elsewhere.
    boolean unix = OSUtilities.isUnix;
    if (! unix) {
        quote = "\"";
    }
    String command = JPApplication.getHome();
    command = quote + command;
    String slash = "\\";
    if (unix)
      slash = "/";

    command = command + slash;

    command = command + "jplauncher";
    if (! unix) {
        command = command + "\"";
    }
    IntegrationUtilities.LOG.fine("Run command for script :" + command);
    IntegrationUtilities.LOG.finest("Leaving JPRunner.getRunCommand()");
    return command;
  }

  // Uses isNotAS true, so the server-classes, -jp_java and -jp_input values are wrapped in double
  // quotes.
  public static String getCommonOptions(Module mod, Configuration con) {
      return ( getCommonOptions(mod, con, true));
  }

  /**
  * <p>Returns the string that is a set of options needed to launch DrataFen under the application server</P>
  *
  * @return String
  */
  public static String getCommonOptions(Module mod, Configuration con, boolean isNotAS) {
    IntegrationUtilities.LOG.finest("Entering JPRunner.getCommonOptions()");
    StringBuffer sb = new StringBuffer(200);
    sb.append(" ");
    sb.append(JPAPPSERVER_OPT);
    sb.append(" ");
    sb.append(JPCONSOLE_ATTACTED_OPT);
    // Launcher arguments given on main's command line take precedence over the
    // JPASRUN_LAUNCHER_ARGS environment variable.
    String launcherValue = (String)envProperties.get(JPLAUNCHER_ENVVAR);
    if (launcherValue == null)
        launcherValue = SystemInterface.getenv(JPLAUNCHER_ENVVAR);
    if (launcherValue != null) {
      sb.append(" ");
      sb.append(launcherValue);
    }
    // set using jpoptions
    String optListStr = (String)con.getSetupValues().get(S_DRATAFEN_OPTIONS);

    if (optListStr != null) {
        StringBuilder optListStrBuilder = new StringBuilder();
        // The configured jpoptions are not added to the returned string. They go into
        // DRATAFEN_ENGINE_OPTIONS as space-separated, single-quoted tokens.
        StringTokenizer st = new StringTokenizer(optListStr, LIST_CLASS_DELIMITER);
        while (st.hasMoreTokens()) {
            optListStrBuilder.append(" '");
            String tempDynaOption = st.nextToken();
            //to allow single quotes in the options
            if (tempDynaOption.indexOf("'") != -1) {
              StringBuffer quoted = new StringBuffer();
              char[] c = tempDynaOption.toCharArray();
              for (int i=0;i<tempDynaOption.length();i++) {
                if (c[i] == '\'')
                  quoted.append("'\"'\"'");
                quoted.append(c[i]);
              }
              tempDynaOption = quoted.toString();
            }
            optListStrBuilder.append(tempDynaOption + "'");
        }
        IntegrationUtilities.LOG.info("Setting DRATAFEN_ENGINE_OPTIONS :" + optListStrBuilder.toString());
        // The variable is set on every call, empty when the configuration has no jpoptions, so a
        // previous call's value does not carry over.
        SystemInterface.setenv("DRATAFEN_ENGINE_OPTIONS", optListStrBuilder.toString());
    } else {
        IntegrationUtilities.LOG.info("--- NO DRATAFEN OPTIONS SPECIFIED");
        SystemInterface.setenv("DRATAFEN_ENGINE_OPTIONS", "");
    }

    //apply the DrataFen option list
    if (dratafenOptionList != null) {
        for (int i=0; i < dratafenOptionList.size(); i++) {
            sb.append(" " + (String)dratafenOptionList.get(i));
        }
    }


    HashMap[] defaults = mod.getDefaultSetupValues();
    // Only the first default-setup map is consulted for the class filter and the nojplauncher
    // flag.
    String className = (String)defaults[0].get(S_FILTER);
    if (className != null) {
        sb.append(" ");
        sb.append(JPSERVER_CLASSES_OPT);
        if (isNotAS){
            sb.append("\"");
        }
        sb.append(className);
        if (isNotAS) {
            sb.append("\"");
        }
    }

    if (con != null) {
        String jrev = getValue(con, S_JVM);
        if (jrev != null) {
            sb.append(" -jp_java=");
            if (isNotAS) {
                sb.append("\"");
            }
            sb.append(jrev);
            if (isNotAS) {
                sb.append("\"");
            }
        }
        sb.append(" -jp_input=");
        if (isNotAS) {
            sb.append("\"");
        }
        sb.append(getValue(con,S_JPL));
        if (isNotAS) {
            sb.append("\"");
        }
    }
    String pathCmd = (String)defaults[0].get(S_NO_JPLAUNCHER);
    // The local-only flag is added only when the module's nojplauncher default is exactly "true"
    // and a desktop license is in use.
    if((pathCmd != null) && (pathCmd.compareTo("true") == 0) && isUsingDesktopLicense()) {
        sb.append(" ");
        sb.append(JPLOCAL_ONLY_OPT);
    }

    IntegrationUtilities.LOG.fine("DrataFen Common Options :" + sb.toString());
    IntegrationUtilities.LOG.finest("Leaving JPRunner.getCommonOptions()");
    return sb.toString();
  }

  // Counts the elements first and then fills them in the same order: application flag, launcher
  // arguments, jpoptions tokens, dratafenOptionList entries, server classes, -jp_java, -jp_input,
  // local-only flag. Unlike getCommonOptions it adds no console flag and passes jpoptions as
  // elements.
  public static String[] getCommonOptionsArray(Module mod, Configuration con, boolean isNotAS) {
    IntegrationUtilities.LOG.finest("Entering JPRunner.getCommonOptionsArray()");
    String opt=null;
    int jplauncherColumn=0;
    int classColumn=0;
    int jvmColumn=0;
    int noJplauncherColumn=0;
    List aList=null;
    // room for the application flag and the JPL input option
    int size = 2;
    HashMap[] defaults = mod.getDefaultSetupValues();
    String tempnoQuotes = (String)defaults[0].get(JPRunner.S_NOQUOTES);
    boolean noQuotes=false;
    // Values are left unquoted when the module sets noQuotes to "true" or isNotAS is true, which
    // is the opposite of isNotAS in getCommonOptions, where it adds quotes.
    if ((tempnoQuotes!=null)&&(tempnoQuotes.compareTo("true")==0))
          noQuotes=true;
    else if (isNotAS)
          noQuotes = true;
    //apply JPASRUN_LAUNCHER_ARGS
    String launcherValue = (String)envProperties.get(JPLAUNCHER_ENVVAR);
    if (launcherValue == null)
        launcherValue = SystemInterface.getenv(JPLAUNCHER_ENVVAR);
    if (launcherValue != null) {
      jplauncherColumn=1;
      size++;
    }

    // set using jpoptions
    String optListStr = (String)con.getSetupValues().get(S_DRATAFEN_OPTIONS);
    if (optListStr != null) {
        IntegrationUtilities.LOG.fine("DrataFen Options from configuration :" + optListStr);
        aList = new ArrayList();
        StringTokenizer st = new StringTokenizer(optListStr, LIST_CLASS_DELIMITER);
        while (st.hasMoreTokens()) {
            opt = st.nextToken();
            size++;
            aList.add(opt);
        }
    }

    //apply the DrataFen option list
    if (dratafenOptionList != null) {
        size += dratafenOptionList.size();
    }


    String className = (String)defaults[0].get(S_FILTER);
    if (className != null) {
        classColumn=1;
        size++;
    }
    opt=null;

    if (con != null) {
        opt = getValue(con, S_JVM);
        if (opt != null) { //not null, fill column
          // jvmColumn and noJplauncherColumn only serve as flags (greater than zero); the elements
          // are placed by the running elemNum, not by these indexes.
          jvmColumn = size;
          size++;
        }
    }

    String pathCmd = (String)defaults[0].get(S_NO_JPLAUNCHER);
    if((pathCmd != null) && (pathCmd.compareTo("true") == 0) && isUsingDesktopLicense()) {
        noJplauncherColumn = size;
        size++;
    }


    int elemNum =0;
    String cmds[] = new String[size];
    cmds[elemNum++] =  JPAPPSERVER_OPT;
    if (jplauncherColumn==1)
      cmds[elemNum++] =  launcherValue;
    if (aList != null)
      for (int i=0;i<aList.size();i++)
          cmds[elemNum++] =  (String)aList.get(i);
    if (dratafenOptionList != null) {
      IntegrationUtilities.LOG.fine("DrataFen Options Tokens are :");
      for (int i=0; i < dratafenOptionList.size(); i++) {
          cmds[elemNum++] =  (String)dratafenOptionList.get(i);
          IntegrationUtilities.LOG.fine(i + " : " + (String)dratafenOptionList.get(i));
      }
    }
    if (classColumn==1) {
      if (noQuotes)
         cmds[elemNum] =  JPSERVER_CLASSES_OPT +className;
      else
         cmds[elemNum] =  JPSERVER_CLASSES_OPT +"\"" + className + "\"";
      elemNum++;
    }
    if (jvmColumn>0) {
      if (noQuotes)
        cmds[elemNum] =  "-jp_java=" + opt;
      else
        cmds[elemNum] =  "-jp_java=\"" + opt+"\"";
      elemNum++;
    }

    // The -jp_input element is always present, so every array has at least the application flag
    // and this input option.
    if (noQuotes)
        cmds[elemNum] =  "-jp_input=" +getValue(con,S_JPL);
    else
        cmds[elemNum] =  "-jp_input=\"" +getValue(con,S_JPL)+"\"";
    elemNum++;
    if (noJplauncherColumn>0)
        cmds[elemNum] =  JPLOCAL_ONLY_OPT;
    if (cmds != null) {
        IntegrationUtilities.LOG.fine("Common Options Array for DrataFen:");
        for (int i=0;i<cmds.length;i++) {
            IntegrationUtilities.LOG.fine(i + " : " + cmds[i]);
        }
    }
    IntegrationUtilities.LOG.finest("Leaving JPRunner.getCommonOptionsArray()");
    return cmds;
  }


   // Appends lines that keep the console open until Enter: on Windows always, using pause on NT
   // and SET /P otherwise; on Unix only outside command-line mode.
   public static void closeShell(BufferedWriter fw) throws IOException {
       if (! OSUtilities.isUnix) {
            fw.write("@echo off");
            fw.newLine();
            if (OSUtilities.isWindowsNT()) {
                fw.write("echo Press ENTER to close...");
                fw.newLine();
                fw.write("pause > nul");
            } else {
                fw.write("SET /P DRATAFEN_CLOSE =Press ENTER to close...");
            }

            fw.newLine();
        } else {
            if (! JPRunner.isCommandline()) {
              fw.write("echo \"Press ENTER to close...\"");
              fw.newLine();
              fw.write("read junk");
              fw.newLine();
            }

        }

    }

  /**
  * Returns a configuration value with environment variables resolved
  *
  * @param con Module configuration
  * @param key The key of the configuration
  * @return String
  */
  public static String getValue(Configuration con, String key) {
    // Resolves a setup value. For jpl outside product 4, the static dratafenJPL is returned instead.
    // Variables are looked up first in envProperties (console answers) and then in the process
    // environment, and the result is null when neither has them.
    IntegrationUtilities.LOG.finest("Entering JPRunner.getValue()");
    IntegrationUtilities.LOG.fine("Configuration Key :"+key);
    if (key.compareTo("jpl") == 0 && (productID != 4)) {
        IntegrationUtilities.LOG.finest("Leaving JPRunner.getValue()-- dratafenJPL");
        return dratafenJPL;
    }
    HashMap con_map = con.getSetupValues();
    String value = (String) con_map.get(key);
    if (value == null) {
        IntegrationUtilities.LOG.finest("Leaving JPRunner.getValue()-- null");
        return null;
    }
    if (OSUtilities.isUnix) {
        if (value.startsWith("%") && value.endsWith("%")) {
            value = "$" + value.substring(1,value.length() - 1);
        }
    }
    // For the classpath key only $CLASSPATH or %CLASSPATH% inside the value are replaced by the
    // process CLASSPATH, with its own self-references removed; with CLASSPATH "/x",
    // "$CLASSPATH:/opt/a.jar" gives "/x:/opt/a.jar".
    if (key.compareTo(S_CLASSPATH) == 0) {
        // beware of the system classpath
        String jvm_classpath = SystemInterface.getenv("CLASSPATH");
        if (jvm_classpath == null)
            jvm_classpath = "";
        jvm_classpath = jvm_classpath.replaceAll("%CLASSPATH%","");
        jvm_classpath = jvm_classpath.replaceAll("\\$CLASSPATH","");
        // replaceAll treats a backslash in the replacement as an escape, so on Windows backslashes
        // after the first character are doubled first; "C:\lib" is inserted as "C:\lib".
        if (!OSUtilities.isUnix && jvm_classpath != null){
            StringBuffer c = new StringBuffer(jvm_classpath);
            int index = c.toString().indexOf('\\');
            while (index > 0) {
                c.insert(index,'\\');
                index = c.toString().indexOf('\\',index + 2);
            }
            jvm_classpath = c.toString();
        }
        if(value.indexOf("$CLASSPATH")>=0) {
            value = value.replaceAll("\\$CLASSPATH",jvm_classpath);
        } else {
            if (value.indexOf("%CLASSPATH%")>=0) {
                value = value.replaceAll("%CLASSPATH%",jvm_classpath);
            }
        }
    } else if (value.startsWith("%") && value.endsWith("%")){
        // A variable found neither in envProperties nor in the environment turns the value into
        // null.
        String temp = (String)envProperties.get(value.substring(1,value.length() -1));
        if (temp == null){
            temp = SystemInterface.getenv(value.substring(1,value.length() - 1));
            value = temp;
        } else {
            value = temp;
        }
    } else if (value.startsWith("$")) {
        String temp = (String)envProperties.get(value.substring(1));
        if (temp == null) {
            temp = SystemInterface.getenv(value.substring(1));
            value = temp;
        } else {
            value = temp;
        }
    }
    IntegrationUtilities.LOG.fine("Configuration Value :"+value);
    IntegrationUtilities.LOG.finest("Leaving JPRunner.getValue()-- value");
    return value;
  }

  // Replaces the first "_Server_Directory" with the server-directory variable and prepends
  // CLASSPATH; "_Server_Directory/lib/x.jar" gives "CLASSPATH=$CLASSPATH:$SERVER_DIR/lib/x.jar" on
  // Unix and "set CLASSPATH=%CLASSPATH%;%SERVER_DIR%\lib\x.jar" on Windows.
  public static String createPath(String module) {
        String keyword = "_Server_Directory";
        int index = module.indexOf(keyword);
        String C = "CLASSPATH=";
        String path = "";
        if (OSUtilities.isUnix) {
            if (index >=0) {
                module = module.substring(0,index) + "$SERVER_DIR" + module.substring(index+keyword.length());
            }
            path = C + "$CLASSPATH:" + module;
        } else {
            // Slash replacement keeps the length, so the index found in the original string still
            // points at the keyword.
            String temp = module.replace('/','\\');
            if (index >=0) {
                temp = temp.substring(0,index) + "%SERVER_DIR%" + temp.substring(index+keyword.length());
            }
            path = "set " + C + "%CLASSPATH%;"+ temp;
        }
        return path;
  }

  // Replaces every "_Server_Directory" with the platform's server-directory variable; on Unix it
  // also removes all double quotes, so "-Dp=\"a b\"" becomes -Dp=a b.
  public static String fixVMArgs(String args) {
        String module = " " + args + " ";
        String keyword = "_Server_Directory";
        int index = module.indexOf(keyword);

        while (index != -1) {
            if (OSUtilities.isUnix) {
                module = module.substring(0,index) + "$SERVER_DIR" + module.substring(index+keyword.length());
            } else {
                module = module.substring(0,index) + "%SERVER_DIR%" + module.substring(index+keyword.length());
            }
            index = module.indexOf(keyword);
        }

        if (OSUtilities.isUnix) {
            index = module.indexOf('\"');
            while (index >= 0) {
                module = module.substring(0,index) + module.substring(index+1);
                index = module.indexOf('\"');
            }
        }
        return module.trim();
  }

  // Wraps each space-separated token in double quotes unless it has quotes itself or lies inside a
  // quoted run. Example: -Xmx512m -Dp="a b" becomes "-Xmx512m" -Dp="a b". Runs of spaces collapse
  // to one.
  public static String quoteOptions(String options) {
        StringTokenizer tok = new StringTokenizer(options," ");
        String newOptions = "";
        int i = 0;
        boolean setQuote = false;
        while (tok.hasMoreTokens()) {
            if (i>0) {
                newOptions = newOptions + " ";
            }
            i++;
            String theToken = tok.nextToken();
            //search for matching quotes
            int quoteCount = 0;
            int stopIndex = 0;
            while ((stopIndex = theToken.indexOf("\"",stopIndex)) >=0 ) {
                stopIndex++;
                quoteCount++;
            }
            if (theToken.indexOf("\"") >=0 ) {
                newOptions = newOptions + theToken;
                // Only an odd number of quotes in a token opens or closes a quoted run; a token
                // like "x" with two quotes leaves the state as it was.
                if ((quoteCount % 2) == 1) {
                   setQuote = !setQuote;
                }
            } else if (setQuote) {
                newOptions = newOptions + theToken;
            } else {
                newOptions = newOptions + "\"" + theToken + "\"";
            }
        }
        return newOptions;
  }

  public static void isCommandline(boolean mode) {
    commandline = mode;
  }

  public static boolean isCommandline() {
    return commandline;
  }
    /**
     * Determine if checked out offering was a desktop license or not
     * @return boolean true if using desktop license
     */
    static boolean isUsingDesktopLicense() {
        IntegrationUtilities.LOG.finest("Calling JPRuner.isUsingDesktopLicense()");
        if (!JPRunner.isCommandline() && (productID != 4)) {
          //Get the desktop license type from the DrataFen application class instance
          return DrataFen.app.isUsingDesktopLicense();
        } else {

          //If this is running from the command line validate the
          //licensing information directly.
          LicenseProperties currentLp = new LicenseProperties();
          return LicenseValidator.isDesktopLicense(currentLp);
        }
    }

    // GUI mode wraps the command in jpsyscon; command-line mode runs it through cmd.exe /c or
    // /bin/sh. Arguments are split on whitespace runs, so "a  b" gives "a" and "b" and quoted
    // spaces are split too.
    public static String[] getCmdStringAsArray(String cmd, String args) {
        IntegrationUtilities.LOG.finest("Entering JPRunner.getCmdStringAsArray()");
        String[] arg = null;
        ArrayList theArgs = new ArrayList();

        if (!JPRunner.isCommandline()) {
            sysconCommand(cmd, true, theArgs);
        } else {
            if (OSUtilities.isWindows) {
                theArgs.add("cmd.exe");
                theArgs.add("/c");
            } else {
                theArgs.add("/bin/sh");
            }
            theArgs.add(cmd);
        }
        if (args != null && !args.equals("")) {
            String [] temp = args.trim().split("\\s+");
            for (int i = 0; i < temp.length; i++) {
              theArgs.add(temp[i]);
            }
        }
        IntegrationUtilities.logCommandAndArguments(theArgs);
        arg = new String[theArgs.size()];
        arg = (String[])theArgs.toArray(arg);
        IntegrationUtilities.LOG.finest("Leaving JPRunner.getCmdStringAsArray()");
        return arg;
    }

    // Same wrapping as getCmdStringAsArray, but the arguments are appended as given, so each
    // element may contain spaces.
    public static String[] getCmdArrayAsArray(String cmd, String [] args) {
        IntegrationUtilities.LOG.finest("Entering JPRunner.getCmdArrayAsArray()");
        String[] arg = null;
        ArrayList theArgs = new ArrayList();

        if (!JPRunner.isCommandline()) {
            sysconCommand(cmd, true, theArgs);
        } else {
            if (OSUtilities.isWindows) {
                theArgs.add("cmd.exe");
                theArgs.add("/c");
            } else {
                theArgs.add("/bin/sh");
            }
            theArgs.add(cmd);
        }
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
              theArgs.add(args[i]);
            }
        }
        IntegrationUtilities.logCommandAndArguments(theArgs);
        arg = new String[theArgs.size()];
        arg = (String[])theArgs.toArray(arg);
        IntegrationUtilities.LOG.finest("Leaving JPRunner.getCmdArrayAsArray()");
        return arg;
    }

    // With custom true it appends the jpsyscon executable, its fixed options and "-e" followed by
    // the command to theArgs; with false it only converts theArgs. The caller's list is filled in
    // place as well as returned.
    public static String [] sysconCommand(String cmd, boolean custom, ArrayList theArgs) {
        IntegrationUtilities.LOG.finest("Entering JPRunner.sysconCommand()");
        if (custom) {
            // locate the jpsyscon executable
            String sysconExe = System.getProperty("jpsyscon");
            // The jpsyscon system property overrides the executable in the DrataFen home. With
            // neither set, a null element is added.
            if (sysconExe == null) {
                // Without the jpsyscon property and without a home directory, sysconExe stays null
                // and a null first element is added.
                String dir = JPApplication.getHome();
                if (dir != null) {
                    sysconExe = dir + System.getProperty("file.separator") + "jpsyscon";
                    if (OSUtilities.isWindows) {
                        sysconExe = sysconExe + ".exe";
                    }
                }
            }
            theArgs.add(sysconExe);
            theArgs.add("-w");
            theArgs.add("80");
            theArgs.add("-h");
            theArgs.add("40");
            theArgs.add("-sl");
            theArgs.add("1000");
            theArgs.add("-p");
            if (JPApplication.appl.getUnresolvedProductID() == 4) {
                theArgs.add("always");
            } else {
                // An exit prompt of "error" or an empty one becomes "always"; for product 4 it is
                // always "always".
                String exit = Run.getExitPromptArgument();
                if (exit.equalsIgnoreCase("error") || exit.equalsIgnoreCase("")) {
                    exit = "always";
                }
                theArgs.add(exit);
            }
            theArgs.add("-i");
            theArgs.add(JPApplication.appl.getName());
            theArgs.add("-e");
            theArgs.add(cmd);
        }
        String[] ret = new String[theArgs.size()];
        IntegrationUtilities.LOG.finest("Leaving JPRunner.sysconCommand()");
        return (String[])theArgs.toArray(ret);
    }

    // Always uses a plain shell, never jpsyscon, whatever the command-line flag; arguments are
    // split on whitespace as in getCmdStringAsArray.
    public static String [] getCommandExecuteAndWait(String cmd, String args) {
        IntegrationUtilities.LOG.finest("Entering JPRunner.getCommandExecuteAndWait()");
        String[] arg = null;
        ArrayList theArgs = new ArrayList();
        if (OSUtilities.isWindows) {
            theArgs.add("cmd.exe");
            theArgs.add("/c");
        } else {
            theArgs.add("/bin/sh");
        }
        theArgs.add(cmd);
        if (args != null && !args.equals("")) {
            String [] temp = args.trim().split("\\s+");
            for (int i = 0; i < temp.length; i++) {
              theArgs.add(temp[i]);
            }
        }
        IntegrationUtilities.logCommandAndArguments(theArgs);
        arg = new String[theArgs.size()];
        arg = (String[])theArgs.toArray(arg);
        IntegrationUtilities.LOG.finest("Leaving JPRunner.getCommandExecuteAndWait()");
        return arg;
    }


  // Records the return code and a localized message that executeAndWait checks; errorMessage stays
  // null until handleError is called.
  public static class ASRunErrorHandler extends Run.RunErrorHandler {
    public String errorMessage = null;
    public int returnCode = 0;
    public void handleError(int returnCode, Exception e) {
        IntegrationUtilities.LOG.finest("Entering JPRunner.ASRunErrorHandler.HandleError");
        this.returnCode = returnCode;
        // Without an exception only the return code is reported and logged; nothing is shown to
        // the user here.
        if (e == null) {
            errorMessage = JPResourceManager.getInstance().getMessage("RunError", Integer.toString(returnCode));
            IntegrationUtilities.LOG.severe(errorMessage);
        } else {
            IntegrationUtilities.LOG.log(Level.SEVERE,e.getMessage() + "\n\n Return code: " + returnCode,e);
            if (e instanceof IOException) {
                errorMessage = JPResourceManager.getInstance().getString("RunIOException");
            } else {
                errorMessage = JPResourceManager.getInstance().getString("RunErrorException") +
                              "\n\n" + e.getMessage();
            }
            // With an exception the GUI gets the base handler's handling, while command-line runs
            // only print the message.
            if (!JPRunner.isCommandline()) {
                super.handleError(returnCode, e);
            } else {
                System.out.println(errorMessage);
            }
        }
        IntegrationUtilities.LOG.finest("Leaving JPRunner.ASRunErrorHandler.HandleError");
    }
  }
}
