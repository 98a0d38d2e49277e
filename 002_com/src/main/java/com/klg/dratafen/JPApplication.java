/*
 * Keeps one process-wide application instance together with global settings: flags read from
 * system properties and launcher arguments, the product id, shared number formats, a table of file
 * extensions and icons, and paths under the install directory. The constructor stores itself in
 * appl, loads resource bundles and picks an action manager, and static getters such as
 * getActionManager read through appl, so they work only after construction. Open windows live in a
 * Vector, and addListeners and removeListeners walk their component trees to register buttons with
 * the action manager. setFrame must run before setWaitCursor, which counts nested busy calls to
 * show or hide the main frame's glass pane. exit writes each window's ini settings, stops help and
 * the viewer agent, then ends the process.
 */
package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.components.JPCheckboxMenuItem;
import com.klg.dratafen.components.JPMenu;
import com.klg.dratafen.components.JPMenuBar;
import com.klg.dratafen.components.JPMenuButton;
import com.klg.dratafen.components.JPPopupMenu;
import com.klg.dratafen.connection.JPViewerAgent;
import com.klg.dratafen.util.OSUtilities;
import com.obnero.dratafen.licensing.LicenseValidator;
import com.obnero.licensing.util.HostUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Observable;
import java.util.SortedSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;

public class JPApplication extends Observable {

    private static final Logger GENERAL_LOG = Logger.getLogger(JPLogger.GENERAL.getName());

    private static final Logger INIT_LOG = Logger.getLogger(JPLogger.INIT.getName());
    
	/**
	 * Assigned in the constructor; getActionManager dereferences it, so calling that before any
	 * instance exists throws NullPointerException.
	 */
	public static JPApplication appl = null;

	protected String name = null;

	protected JPJavaHelp help = null;
	
	protected JPActionManager actionManager = null;

	/** A Vector of loaded parent windows. */
	protected Vector windows = new Vector();
  
	/**
	 * Null until setFrame; getFrame, updateTitle and setWindowTitle(FrameInterface) check for
	 * that, but setStatusText does not.
	 */
	private ConsoleMainFrame frame = null;

	/**
	 * Assigned only by setFrame, and setWaitCursor uses it unchecked, so on a viewer setFrame has
	 * to run first.
	 */
	private Component frameGlassPane = null;

	/**
	 * Depth of setWaitCursor(true) calls not yet matched by setWaitCursor(false); the glass pane
	 * is shown only while it is above zero.
	 */
	private int busyCount;

	protected Hashtable popupCache = null;

	/**
	 * While false, createResourcePopup builds a new popup on every call and popupCache stays null.
	 */
	protected boolean use_popup_cache = false;

	public static final String JPL_EXTENSION = "jpl";

	public static final String frameTypeSuffix = "FrameType";

	public static final String LIBRARY = System.getProperty("library") != null 
		? System.getProperty("library") : "jpnative";

	/**
	 * VISIBLE_COMMAND_NAME below differs only in never choosing the Windows launcher name.
	 */
	public static final String COMMAND_NAME = System.getProperty("command") != null 
		? System.getProperty("command") 
		: System.getProperty("os.name").startsWith("Windows") 
		? "jplauncherw" : "jplauncher";

	public static final String VISIBLE_COMMAND_NAME = System.getProperty("command") != null 
		? System.getProperty("command") 
		: "jplauncher";

	public static String DRATAFEN_HOME = null;
	static {
		// Read once at class load; the constructor exits when it is null, and getHome and the
		// other path getters simply concatenate it.
		DRATAFEN_HOME = System.getProperty("dratafen.home");
	}

	/**
	 * True only for the exact string "true"; "TRUE" or "yes" give false.
	 */
	public static final boolean REDIRECT_ERR = 
		(System.getProperty("noerr") != null 
		 && System.getProperty("noerr").equals("true")) 
		? true : false;

	public static boolean NOSPLASH = 
		(System.getProperty("nosplash") != null 
		 && System.getProperty("nosplash").equals("true")) 
		? true : false;

	public static boolean REGISTER_ONLY = 
		(System.getProperty("register_only") != null 
		 && System.getProperty("register_only").equals("true")) 
		? true : false;

	/**
	 * Defaults to true; only the exact values "false" or "no" turn it off, and setUserSettings may
	 * override it later.
	 */
	public static boolean VMCHECK = 
		(System.getProperty("vmcheck") == null 
		 || (!System.getProperty("vmcheck").equals("false")
		 && !System.getProperty("vmcheck").equals("no")));

	/**
	 * Value of the dratafen.findfast system property, or null when it is not set.
	 */ 
	public static final String SAI_FIND_FAST
	= System.getProperty("dratafen.findfast");
  
	/**
	 * Removes each -jp_register=, -jp_splash_screen= and -jp_check_vm= argument and applies its
	 * value to the matching flag; values other than true or false drop the argument but leave the
	 * flag alone. Example: {"-jp_splash_screen=false", "app"} sets NOSPLASH to true and returns
	 * {"app"}. Null or empty arrays come back unchanged, and elements must be non-null.
	 */
	public static String[] setUserSettings(String[] args) {

		int length = args == null ? 0 : args.length;
  
		if (length > 0) {
  
			ArrayList vcopy = new ArrayList(length);
  
			for (int i = 0; i < length; i++) {
  
				String arg = args[i];
  
				if (arg.startsWith("-jp_register=")) {
  
					if (getUserSetting(arg).equals("true")) {
						REGISTER_ONLY = true;
					} else if (getUserSetting(arg).equals("false")) {
						REGISTER_ONLY = false;
					}
  
				} else if (arg.startsWith("-jp_splash_screen=")) {
  
					if (getUserSetting(arg).equals("true")) {
						// Inverted on purpose: the argument says whether to show the splash, while
						// NOSPLASH says whether to hide it.
						NOSPLASH = false;
					} else if (getUserSetting(arg).equals("false")) {
						NOSPLASH = true;
					}
  
				} else if (arg.startsWith("-jp_check_vm=")) {
  
					if (getUserSetting(arg).equals("true")) {
						VMCHECK = true;
					} else if (getUserSetting(arg).equals("false")) {
						VMCHECK = false;
					}
  
				} else {
					vcopy.add(arg);
				}
			}
  
			// When nothing was removed, toArray fills the caller's own array in place; otherwise a
			// new array of the exact size is returned.
			if (args.length != vcopy.size()) {
				args = new String[vcopy.size()];
			}
  
			args = (String[]) vcopy.toArray(args);
		}
  
		return args;
  
	}

	/**
	 * Returns the text after the first '='; without an '=' indexOf gives -1, so the whole argument
	 * comes back.
	 */
	public static String getUserSetting(String arg) {
		int index = arg.indexOf('=');
		return arg.substring(index + 1);
	}

	/**
	 * A tool product reports its secondary id, profiler by default; getUnresolvedProductID gives
	 * the raw value.
	 */
	public static int getProductID() {
		if (productID == PRODUCT_ID_TOOL) {
			return secondaryID;
		}
		return productID;
	}

	public static int getUnresolvedProductID() {
		return productID;
	}

	public static final int PRODUCT_ID_UNKNOWN = 0;

	public static final int PRODUCT_ID_PROFILER = 1;

	public static final int PRODUCT_ID_COVERAGE = 2;

	public static final int PRODUCT_ID_MEMORY_DEBUGGER = 3;

	public static final int PRODUCT_ID_TOOL = 4;

	public static final int PRODUCT_ID_COMBINED = 5;

	/**
	 * Indexed by the PRODUCT_ID constants, so the order must match them; index 4, the tool id,
	 * maps to "AppServer".
	 */
	public static final String[] PRODUCT_ID_TO_NAME_MAP = {
	"Unknown",
		"Profiler",
		"Coverage",
		"MemoryDebugger",
		"AppServer",
		"DrataFenConsole"
	};
  
	public static final String PRODUCT_MEMORY_DEBUGGER_FULL_NAME = "Memory Debugger";
  
	protected static int productID = PRODUCT_ID_UNKNOWN;
 
	protected static int secondaryID = PRODUCT_ID_PROFILER;

	protected static boolean isViewer = true;

	protected Vector resources = new Vector();

	/**
	 * id must lie in 0..5 or the array lookup throws; it sets the static productID but only this
	 * instance's name.
	 */
	public void setProductID(int id) {
		productID = id;
		name = PRODUCT_ID_TO_NAME_MAP[id];
	}

	public static String getProductName(int id) {
		return PRODUCT_ID_TO_NAME_MAP[id];
	}

	public static boolean isViewer() {
		return isViewer;
	}

	public static void setIsViewer(boolean isViewer) {
		JPApplication.isViewer = isViewer;
	}

	/**
	 * appl is set before anything else so the static getters can reach this instance. The process
	 * exits with status 1 when dratafen.home, ConsoleConfiguration or resFile cannot be found. A
	 * missing SystemMessages is not checked.
	 */
	public JPApplication(int prodID, String resFile, boolean isViewer) {

		// Static, so the flag is shared by every caller of isViewer() from here on.
		JPApplication.isViewer = isViewer;
  
		appl = this;

		// Runs before the home check, so name is already set even in a run that then exits.
		setProductID(prodID);
		if (DRATAFEN_HOME == null) {
			System.err.println("You must set the dratafen.home system property (-Djprobe.home=<dratafen root dir>)");
			System.exit(1);
		}
  
		INIT_LOG.fine("reading properties from: SystemMessages.properties");

		JPResourceManager.getInstance().readProperties("com.klg.dratafen.SystemMessages");
		if (!JPResourceManager.getInstance().readProperties("com.klg.dratafen.ConsoleConfiguration")) {
			System.err.println("ConsoleConfiguration.properties was not found");
			System.exit(1);
		}
		if (!JPResourceManager.getInstance().readProperties(resFile)) {
			System.err.println(resFile + ".properties was not found");
			System.exit(1);
		}
  
		// fraction_digits is already 1 from its field initializer, so values print with exactly
		// one fraction digit: 2 becomes "2.0" and 3.14159 becomes "3.1" in an English locale.
		decimal_format = (DecimalFormat) DecimalFormat.getInstance();
		decimal_format.setMaximumFractionDigits(fraction_digits);
		decimal_format.setMinimumFractionDigits(fraction_digits);

		if (isViewer) {
			actionManager = new JPAsyncActionManager();
		} else {
			actionManager = new JPActionManager();
		}
	}

	public String getName() {
		return name;
	}

	public String getLicensedName() {
		return getName();
	}

	public String getFullName() {
		if (productID == PRODUCT_ID_MEMORY_DEBUGGER) {
			return PRODUCT_MEMORY_DEBUGGER_FULL_NAME;
		}
		return getName();
	}

	public static void centerWindowOnScreen(Window comp) {

		centerAndSizeWindowOnScreen(comp, 1.0, 1.0, true);

	}

	/**
	 * With keepSmaller the preferred size is only capped at the scaled desktop size; otherwise the
	 * scaled size is forced. The window is then centred but never placed left of or above the
	 * desktop origin. Example: desktop 1920x1080 at 0,0, preferred 2400x800, scale 1.0 and
	 * keepSmaller gives 1920x800 at x 0, y 140.
	 */
	public static void centerAndSizeWindowOnScreen(Window comp, 
		double scalex, double scaley, boolean keepSmaller) {

		Rectangle deskbounds = SystemInterface.getDesktopBounds();
		Rectangle bounds = new Rectangle(comp.getPreferredSize());
		if (keepSmaller) {
  
			bounds.width = Math.min(bounds.width, (int) (deskbounds.width * scalex));
			bounds.height = Math.min(bounds.height, (int) (deskbounds.height * scaley));
  
		} else {
  
			bounds.width = (int) (deskbounds.width * scalex);
			bounds.height = (int) (deskbounds.height * scaley);
		}

		bounds.x = Math.max(deskbounds.x,
			deskbounds.x + (deskbounds.width - bounds.width) / 2);
		bounds.y = Math.max(deskbounds.y,
			deskbounds.y + (deskbounds.height - bounds.height) / 2);

		comp.setBounds(bounds);
  
	}

	static Window wait_dialog;

	static Frame wait_frame;

	/**
	 * Centred on the full screen size, unlike centerAndSizeWindowOnScreen, which uses the desktop
	 * bounds; the owner frame is kept so closeWaitDialog can dispose it as well.
	 */
	public static void displayWaitDialog(String image) {
		wait_frame = new Frame();
		wait_dialog = new Window(wait_frame);
		// Looked up through a class of this program, so the class path is searched; image should
		// be an absolute path starting with "/".
		URL url = JPApplication.class.getResource(image);
		JLabel picture = new JLabel(new ImageIcon(url));
		wait_dialog.add(picture);
		wait_dialog.pack();
		Dimension size = wait_dialog.getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		wait_dialog.setLocation((screenSize.width - size.width) / 2,
			(screenSize.height - size.height) / 2);
		wait_dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		wait_dialog.setVisible(true);
	}

	/**
	 * Does nothing when no dialog is showing; clearing both fields lets a later displayWaitDialog
	 * start fresh.
	 */
	public static void closeWaitDialog() {
		if (wait_dialog != null) {
			wait_dialog.dispose();
		}
		if (wait_frame != null) {
			wait_frame.dispose();
		}
    
		wait_dialog = null;
		wait_frame = null;
	}

	/**
	 * Shared and static, set in the static block below to one fraction digit, so 0.1234 formats as
	 * "12.3%".
	 */
	protected static NumberFormat percent_format = NumberFormat.getPercentInstance();

	public static NumberFormat getPercentFormat() {
		return percent_format;
	}

	protected DecimalFormat decimal_format;

	protected int fraction_digits = 1;

	/**
	 * No fraction digits and locale grouping, so 1234567 becomes "1,234,567" in an English locale;
	 * both formatNumericValue overloads use this one instance.
	 */
	protected static DecimalFormat longFormat;

	static {
		percent_format.setMaximumFractionDigits(1);
		percent_format.setMinimumFractionDigits(1);
		longFormat = (DecimalFormat) DecimalFormat.getInstance();
		longFormat.setMinimumIntegerDigits(1);
		longFormat.setMinimumFractionDigits(0);
		longFormat.setMaximumFractionDigits(0);
	}

	public DecimalFormat getDecimalFormat() {
		return decimal_format;
	}

	public static String formatNumericValue(long value) {
		return longFormat.format(value);
	}

	public String formatNumericValue(int value) {
		return longFormat.format(value);
	}

	public static final int INVALID_TYPE = -1;

	/**
	 * A missing properties file is only logged; the help object is made once by the factory and
	 * reused on later calls.
	 */
	public void setHelpFiles(String filepath) {

		INIT_LOG.fine("setting help files");

		if (filepath != null) {
			if (!JPResourceManager.getInstance().readProperties(filepath)) {
	  			INIT_LOG.warning("WARNING: could not read " + filepath);
			}
		}

    	if (help == null) {
			help = JPHelpFactory.getHelp();
    	}
	}

	public void setupHelpFiles() {
    }

	/**
	 * You can override this method if you like
	 */
	public String getConfigDirectory() {
		return getUserDirectory();
	}

	public static String getIniFileDirectory() {
		return getUserDirectory();
	}

	/**
	 * Returns the per-user, per-host DrataFen settings directory, creating it
	 * if needed, or null if it cannot be used.
	 */
	public static String getUserDirectory() {

		/* begin calculating the path */
		StringBuffer buf = new StringBuffer();
		buf.append(System.getProperty("user.home"));
		buf.append(File.separator);
		buf.append(".dratafen");
		buf.append(File.separator);
		buf.append(LicenseValidator.DRATAFEN_MAJOR_VERSION);
		buf.append(".");
		buf.append(LicenseValidator.DRATAFEN_MINOR_VERSION);
		java.io.File jpdir = new java.io.File(buf.toString());

		SortedSet names = HostUtils.getValidHostNames();
		String dirName = "localhost";
		int numNames = names.size();

		if (numNames > 0) {
			for (Iterator itr = names.iterator(); itr.hasNext(); ) {
				// Names are lowercased before the test, so "LocalHost" is skipped too; the first
				// other name in the set's sorted order wins.
				String name = ((String) itr.next()).toLowerCase();
				/* choose the first non-localhost name */
				if (!name.equals("localhost")) {
					dirName = name;
					break;
				}
			}
		}

		java.io.File file = new java.io.File(jpdir, dirName);
		// Cuts the home prefix and its separator for the log messages, so "/home/u/.dratafen/..."
		// becomes ".dratafen/...".
		String dirPath = file.getAbsolutePath().substring(
			System.getProperty("user.home").length()+1);

		/* TRY TO CREATE THE DIRECTORY */
		boolean directoryExists = true;
		if (!file.exists()) {
			try {
				// Attempt to create the directory and any missing parents
				file.mkdirs();
			} catch (SecurityException se) {
	  
				// We could not create the directory
				GENERAL_LOG.log(Level.WARNING,
					"WARNING: could not create $HOME/" + dirPath + " directory", se);
				return null;
			}
			// mkdirs reports failure by returning false, which is ignored, so isDirectory decides
			// the result instead.
			directoryExists = file.isDirectory();
		} else if (!file.isDirectory()) {

			//  The file exists but it is not a directory
			GENERAL_LOG.log(Level.WARNING,
				"WARNING: $HOME/" + dirPath + " is not a directory");
			return null;
	  
		} else {
	
			boolean current_permissions = true;
			
			// The permission check is made only on Unix and only for a directory that already
			// existed.
			if (OSUtilities.isUnix) {

				try {

					/*
					 *  NOTE: verify the directory has the correct permissions.
					 * 	We require all three permissions to be set.
					 */
					boolean canRead = file.canRead();
					boolean canWrite = file.canWrite();
					boolean canExecute = SystemInterface.canExecute(file.toString());
					boolean permission = canRead && canWrite && canExecute;
					if (permission == false) {
						current_permissions = false;
					}
	  
				} catch (SecurityException se) {
	
					GENERAL_LOG.log(Level.WARNING,
						"WARNING: Could not access $HOME/" + dirPath + " directory", se);
					return null;
				}
			}

			if (!current_permissions) {
				directoryExists = false;
			}
		}
		String result = null;
		if (directoryExists) {
			result = file.getPath();
		}
		return result;
	}

	/**
	 * Returns the live Vector, so changes made by callers affect findWindow, getListeners and
	 * exit.
	 */
	public Vector getWindows() {
		return windows;
	}

	public static String getDrataFenInstallDirectory() {

		return DRATAFEN_HOME;
	}

	public static String getHome() {
		return DRATAFEN_HOME + OSUtilities.FILE_SEPARATOR + "bin";
	}

	public static String getDrataFenDemoDirectory() {
		return DRATAFEN_HOME + OSUtilities.FILE_SEPARATOR + "demos";
	}

	public static String getSupportDirectory() {

		String home = getHome();
		return home + OSUtilities.FILE_SEPARATOR + "support";
 
	}

	/**
	 * Together with getLibSuffix this forms the platform file name: loadLibrary("jpnative") loads
	 * <home>/bin/libjpnative.so on Linux, libjpnative.dylib on macOS and jpnative.dll on Windows.
	 */
	private static String getLibPrefix() {
		if (OSUtilities.isUnix) {
			return "lib";
		}
		return "";
	}

	private static String getLibSuffix() {
		if (OSUtilities.isUnix) {
			if (OSUtilities.isHPUXOnRISC()) {
	     	 	return ".sl";
			}
			if (OSUtilities.isMacOSX()) {
				return ".dylib";
			}
			return ".so";
		}
		return ".dll";
	}

	/**
	 * System.load needs the absolute path built here and throws UnsatisfiedLinkError when the file
	 * is missing or cannot be loaded.
	 */
	public static void loadLibrary(String lib) {
		System.load(getHome() + OSUtilities.FILE_SEPARATOR
		     + getLibPrefix() + lib + getLibSuffix());
	}

	/**
	 * Returns null instead of an empty bar when the resource manager has no menu bar defined under
	 * res.
	 */
	public JPMenuBar createMenuBar(String res) {

		if (JPResourceManager.getInstance().getMenuBar(res) == null) {
			return null;
		}

		return new JPMenuBar(res);
	}

	public interface UpdateListener extends EventListener {
	}

	public JPJavaHelp getHelp() {
		return help;
	}

	public ConsoleMainFrame getFrame() {
		return frame;
	}
  
	public static JPActionManager getActionManager() {
		return appl.actionManager;
	}
  
	public void addAction(JPAction action) {
		getActionManager().addAction(action);
	}
  
	public JPAction getAction(String name) {
		return getActionManager().getAction(name);
	}

	/**
	 * Keyed by the autoboxed type; registering the same type again replaces its extension, and a
	 * null icon keeps any icon registered before.
	 */
	public static final void registerExtension(int type, String extension,
		Icon icon) {
		extensions.put(type, extension);
    
		if (icon != null) {
			icons.put(type, icon);
		}
	}

	/**
	 * Expects a leading dot, because each entry is compared as "." plus its extension; after
	 * registerExtension(7, "jpl", icon), ".jpl" gives 7 and "jpl" gives INVALID_TYPE.
	 */
	public static final int getTypeForSuffix(String extension) {
		Enumeration e = extensions.keys();
		while (e.hasMoreElements()) {
			Integer type = (Integer) e.nextElement();
			String suffix = getSuffixForType(type.intValue());
			if (suffix.compareTo(extension) == 0) {
				return type.intValue();
			}
		}
		return INVALID_TYPE;
	}

	public static final String getSuffixForType(int type) {
		String extension = getExtensionForType(type);
		return extension != null ? "." + extension : "";
	}

	public static final String getExtensionForType(int type) {
		return (String) extensions.get(type);
	}

	public static Icon getIconForType(int type) {
		return (Icon) icons.get(type);
	}

	/**
	 * Adds the dot itself; an unknown extension looks up INVALID_TYPE and so yields null.
	 */
	public static Icon getIconForExtension(String extension) {
		return getIconForType(getTypeForSuffix("." + extension));
	}

	/**
	 * Joins the extensions without dots in Hashtable order, which is not insertion order; returns
	 * null when none are registered.
	 */
	public static final String getExtensionList() {

		Enumeration e = extensions.elements();
		if (!e.hasMoreElements()) {
			return null;
		}
		StringBuffer list = new StringBuffer((String) e.nextElement());
		while (e.hasMoreElements()) {
			list.append(",").append((String) e.nextElement());
		}
		return list.toString();
	}

	protected static Hashtable extensions = new Hashtable();

	protected static Hashtable icons = new Hashtable();

	public JPPopupMenu createResourcePopup(String resName) {

		JPPopupMenu result = null;
    
		// The cache table is made lazily and only when caching is on; a cached popup is returned
		// as the same shared instance.
		if (use_popup_cache) {
			if (popupCache == null) {
				popupCache = new Hashtable();
			}
			result = (JPPopupMenu) popupCache.get(resName);
		}

		if (result == null) {
			result = new JPPopupMenu(resName);
			if (use_popup_cache) {
				popupCache.put(resName, result);
			}
		}
		return result;
	}

	/**
	 * Searches only the main frame; getListeners below searches every registered window and drops
	 * duplicates.
	 */
	public java.util.EventListener getListener(Class eventType) {
		return (EventListener) JPUtil.getChild(frame, eventType);
	}

	public java.util.EventListener[] getListeners(Class eventType) {
		Vector listeners = new Vector();

		for (int i = 0; i < windows.size(); i++) {

			java.util.EventListener child = (EventListener) JPUtil.getChild((Container) windows
					.elementAt(i), eventType);

			if (child != null) {
				JPUtil.addUnique(listeners, child);
			}
		}

		EventListener[] result = new EventListener[listeners.size()];
		listeners.copyInto(result);
		return result;
	}

	/**
	 * Calls must be paired: true, true, false keeps the wait cursor, and only the second false
	 * hides the glass pane; non-viewer applications ignore the call.
	 */
	public synchronized void setWaitCursor(boolean busy) {
		if (!isViewer) {
			return;
		}
		if (busy) {
			if (busyCount == 0) {
				frameGlassPane.setVisible(true);
				frameGlassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
			busyCount++;
		} else {
			busyCount--;
			if (busyCount == 0) {
				frameGlassPane.setVisible(false);
				frameGlassPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}

	}

	/**
	 * Returns the first window whose name matches exactly, or null.
	 */
	public FrameInterface findWindow(String name) {
		for (int i = 0; i < windows.size(); i++) {
			FrameInterface frame = (FrameInterface) windows.elementAt(i);
			if (frame.getName().equals(name)) {
				return frame;
			}
  
		}
		return null;
	}

	public FrameInterface findWindowByTitle(String title) {

		// The given title goes through the resource manager before it is compared with each
		// window's title.
		title = JPResourceManager.getInstance().getTitle(title);
		for (int i = 0; i < windows.size(); i++) {
			FrameInterface frame = (FrameInterface) windows.elementAt(i);
			if (frame.getTitle().equals(title)) {
				return frame;
			}
		}
		return null;
	}

	public void setFrame(ConsoleMainFrame m) {
		frame = m;
		frameGlassPane = frame.getGlassPane();
		// A visible glass pane with a mouse listener receives the mouse events, so components
		// under it get none while the wait cursor is shown.
		frameGlassPane.addMouseListener(new MouseAdapter() {
                                        });

                frameGlassPane.addKeyListener(new KeyAdapter() {
                                              });

	}


	public ConsoleMainFrame getTopFrame() {
		return frame;

	}
  
	public Component getGlassPane() { 
		return frameGlassPane; 
	}
  
	public void addWindow(FrameInterface w) {
    
		JPUtil.addUnique(windows, w);
	}

	/**
	 * Walks the tree depth first and registers each button under its non-empty action command,
	 * skipping JPMenuButton. A JMenu's items sit in its popup menu rather than among its children,
	 * so that popup is walked explicitly.
	 */
	public void addListeners(Container cont) {

		Component[] components = cont.getComponents();

		for (int i = 0; i < components.length; i++) {

			if (components[i] instanceof AbstractButton && 
				!(components[i] instanceof JPMenuButton)) {

				String action = ((AbstractButton) components[i]).getActionCommand();
				if (action != null && action.length() > 0) {
					getActionManager().addComponent((AbstractButton) components[i], action);
				}
			}

			if (components[i] instanceof Container) {
				addListeners((Container) components[i]);
			}
			if (components[i] instanceof JMenu) {
				addListeners(((JMenu) components[i]).getPopupMenu());
			}

		}
	}
  
	/**
	 * Unlike addListeners this removes every AbstractButton, with no check on action command or
	 * JPMenuButton.
	 */
	public void removeListeners(Container cont) {

		Component[] components = cont.getComponents();

		for (int i = 0; i < components.length; i++) {

			if (components[i] instanceof AbstractButton) {
				getActionManager().removeComponent((AbstractButton) components[i]);
			}

			if (components[i] instanceof Container) {
				removeListeners((Container) components[i]);
			}
			if (components[i] instanceof JMenu) {
				removeListeners(((JMenu) components[i]).getPopupMenu());
			}
		}
	}
  
	public void removeWindow(FrameInterface w) {
		// Listeners are removed before the window leaves the list; the cast needs every window to
		// be a Container.
		removeListeners((Container) w);
		windows.removeElement(w);
	}

	/**
	 * Updates the entry for frame in the main frame's Window menu, so only windows listed there
	 * are affected.
	 */
	public void setWindowTitle(FrameInterface frame) {
		if (getFrame() != null) {
			setWindowTitle(getFrame(), frame);
		}
	}

	/**
	 * Sets the main frame title to include the project name.
	 */
	public void updateTitle() {
		updateTitle(null);
	}
  
	/**
	 * Sets the main frame title to include the project name and the
	 * snapshot name.
	 *
	 * @param snapshotFile
	 */
	public void updateTitle(String snapshotFile) {
		// Project "demo" and snapshot "s1" give "demo  -  s1  -  " followed by the base title;
		// missing parts are left out, and setTitle runs only when the text changes.
		ConsoleMainFrame frame = getFrame();
		if (frame != null) {
			String projectName = RunSettingsMgr.getInstance().getSettingsFileLabel();
			StringBuffer sb = new StringBuffer();
			if (projectName != null && projectName.length() > 0) {
				sb.append(projectName);
				sb.append("  -  ");
			}
			if (snapshotFile != null && snapshotFile.length() > 0) {
				sb.append(snapshotFile);
				sb.append("  -  ");
			}
			sb.append(frame.baseTitle);
			String title = sb.toString();
			if (!title.equals(frame.getTitle())) {
				frame.setTitle(title);
			}
		}
	}
  
	protected void setWindowTitle(FrameInterface parentFrame, FrameInterface frame) {

		if (parentFrame.getMenubar() != null) {
			// The Window menu is found by its user data "window", and each item by the frame it
			// stands for.
			JPMenu jpm = parentFrame.getMenubar().getMenuByUserData("window");
  
			if (jpm != null) {
    
				JPCheckboxMenuItem jpi = (JPCheckboxMenuItem) jpm.getItemByUserData(frame);
    
				if (jpi != null) {
					jpi.setText(frame.getTitle());
				}
			}

		}
	}

	public void setStatusText(String text) {
		// The text is looked up as a label first; getFrame must not be null here.
		getFrame().setStatusText(JPResourceManager.getInstance().getLabel(text));
	}

	/**
	 * Call this to exit the program. Writes the ini settings of every
	 * window before shutting down.
	 */
	public void exit(int status) {

		// Each window writes its ini settings before help and the viewer agent stop; getHelp is
		// used unchecked, so setHelpFiles must have run first.
		for (int i = 0; i < windows.size(); i++) {
			((FrameInterface) windows.elementAt(i)).writeIni();
		}  
  
  		getHelp().quit();
		
  		JPViewerAgent.quit();

		DrataFenExit.exit(status);
    
   }
}
