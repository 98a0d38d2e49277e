package com.klg.dratafen.components;

import com.klg.dratafen.ClassReader;
import com.klg.dratafen.ConsoleMainFrame;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

/**
 * JPFileDialog is a generic file dialog.
 * <p>
 * Call one of the supplied constructors to create an instance specific to your use.
 * <p>
 * Once created, you may change the title of the dialog box by calling the
 * setTitle method.<br>
 * To display the dialog, call the showDialog method -- pass in a file
 * save and load type, the dialog box's title, the extension and description lists
 * and an optional default file name.<br>
 * If the user canceled the dialog, null is returned.<br>
 * If the user clicked the OK button, the selected file is returned.
 * This method verifies the user's response if the file already exists,
 * or whether the entered file actually exists, depending on the save and load setting.
 * If either of these conditions are false the user is prompted with an appropriate
 * message.<br>
 * To retrieve the last directory, used while retrieving the file, call the
 * getDirectoryString method.
 * <p>
 */
public class JPFileDialog extends JFileChooser implements ItemListener {

	static Class consoleMainFrameClass;

	public static final int SAVE = 100;
	public static final int OPEN = 101;
	public static final int LOAD = 102;
	public static final int EXPORT = 103;
	public static final int TABLES = 104;
	public static final int MULTI_OPEN = 105;

	String name;

	/**
	* Name of most recent selected directory.
	*/
	String directory;

	/**
	* Name of most recent selected extension.
	*/
	String extension;

	/**
	* Show main classes only.
	*/
	JPCheckbox show_main_classes_box;
	/**
	* Show main classes only.
	*/
	boolean show_main_classes = true;

	/**
	* Ask for confirmation before overwriting an existing file.
	*/
	boolean warnOnFileExists;

	/**
	* Parent frame.
	*/
	ConsoleMainFrame frame;
	/**
	* Directory used when none is stored in the ini file.
	*/
	String defaultDirectory;


	/**
	* JPFileDialog constructor.
	*/
	public JPFileDialog(Component dialogParent, String name, boolean warnOnFileExists, String nkey, String defaultDirectory) {

		// The starting directory comes from the ini entry nkey in section name, or
		// defaultDirectory when nothing is stored.
		super(new File(JPIniFileManager.getInstance().getIniDirectory(name, nkey, defaultDirectory)));
		// The ConsoleMainFrame class is loaded once and cached. frame stays null when dialogParent
		// has no such ancestor and is filled in before the dialog is shown.
		frame = (ConsoleMainFrame)JPUtil.getAncestor((consoleMainFrameClass == null ? consoleMainFrameClass = loadClass("com.klg.dratafen.ConsoleMainFrame") : consoleMainFrameClass), dialogParent);
		this.name = name;
		this.warnOnFileExists = warnOnFileExists;
		this.defaultDirectory = defaultDirectory;

		// Use defined File icons
		setFileView(JPConsole.instance.getFileView());

	}

	/**
	* JPFileDialog constructor.
	*/
	public JPFileDialog(Component dialogParent, String name, boolean warnOnFileExists) {

		this(dialogParent, name, warnOnFileExists, "fileChooserDir", System.getProperty("user.dir"));

 	}

	/**
	* JPFileDialog constructor.
	*/
	public JPFileDialog(Component dialogParent, String name) {

		this(dialogParent, name, true);

 	}

	/**
	* JPFileDialog constructor.
	*/
	public JPFileDialog(Component dialogParent, boolean warnOnFileExists) {

		this(dialogParent, "FileDialog", warnOnFileExists);

 	}

	/**
	* Returns selected directory.
	* @return String
	*/
	public String getDirectoryString() {
		return directory;
	}

	/**
	* Set dialog title
	*/
	public void setTitle(String key) {
		setDialogTitle(JPResourceManager.getInstance().getTitle(key));
	}

	/**
	* Display dialog and return selected file full-name
	*/
	public File showDialog(int dialogType, String dialogTitle, String extensionList, String descriptionList) {
		return showDialog(dialogType, dialogTitle, extensionList, descriptionList, null);
	}

	/**
	* Display dialog and return selected file full-name
	*/
	public File showDialog(int dialogType, String dialogTitle, String extensionList, String descriptionList, String filter) {

		String labelKey = "openFileChooser";
		String nkey = "fileChooserDir";

		switch(dialogType) {

			case EXPORT:
			case TABLES:
				labelKey = "saveTableButton";
				setApproveButtonToolTipText(JPResourceManager.getInstance().getTooltip("saveTable"));
				setMultiSelectionEnabled(false);
				setFileSelectionMode(FILES_ONLY);
				setDialogType(SAVE_DIALOG);
				break;

			case SAVE:
				setDialogType(SAVE_DIALOG);
				labelKey = "saveFileChooser";
				break;

			case MULTI_OPEN:
				setDialogType(OPEN_DIALOG);
				labelKey = "openFileChooser";
				break;

			default:
				setDialogType(OPEN_DIALOG);
				labelKey = "openFileChooser";
				setMultiSelectionEnabled(false);
				break;

		}

		int chooserType = getDialogType();
		setTitle(dialogTitle);

		DrataFen app = DrataFen.app;

		String defaultFilter = JPIniFileManager.getInstance().getIniString(name, "defaultFilter", "");

		// Snapshot files default to the temporary directory
		if (name.equals("snapshotFileDirectory")) {

			// A null default lets a missing entry be detected. The fallback order is the stored
			// directory, then the temporary-files directory, then the working directory.
			String defDir = JPIniFileManager.getInstance().getIniDirectory(name, nkey, null);
			if (defDir == null || !(new File(defDir)).exists()) {
				defDir = app.getOptions().getGeneralOptions().getTemporaryFilesDirectory();
				if (defDir == null || !(new File(defDir)).exists()) {
					defDir = System.getProperty("user.dir");
				}
			}
			setCurrentDirectory(new File(defDir));

			// Here filter is a suggested file name. Any directory part is dropped and the name is
			// placed under defDir: "a/b/out.txt" with "/" becomes defDir + "/out.txt".
			if (filter != null) {
				String s = System.getProperty("file.separator");
				int idx = filter.lastIndexOf(s);
				if (idx != -1) {
					filter = filter.substring(idx + 1);
				}
				filter = defDir + s + filter;
			}

		}
		else {
			setCurrentDirectory(new File(JPIniFileManager.getInstance().getIniDirectory(name, nkey, defaultDirectory)));
		}

		String extensions[] = (extensionList == null ? new String[0] : extensionList.split(","));
		String descriptions[] = (descriptionList == null ? new String[0] : descriptionList.split(","));

		Filter dframe;
		Filter lastFilter = null;
		Filter defaultFilterDescription = null;
		boolean found = false;
		boolean show_options_box = false;

		// Add Filter filters
		for(int i = 0; i < extensions.length; i++) {

			// Each comma-separated entry can hold several extensions joined by ';'. For example,
			// "java;class" makes one filter for both. Descriptions are paired by position, so
			// descriptionList needs at least as many entries as extensionList.
			dframe = new Filter(extensions[i].split(";"), descriptions[i]);
			dframe.dialog = this;
			if (show_options_box == false) {
				// The accessory checkbox appears only if some filter holds "class". Keys are
				// stored lower-case, so the argument must be lower-case.
				show_options_box = dframe.hasExtension("class");
			}
			addChoosableFileFilter(lastFilter = dframe);
			// The first match wins. A saved description (the full text written at 313) must match
			// exactly. Without one, the first description containing "DrataFen" is used.
			if (found == false) {
				if (defaultFilter.length() == 0) {
					// Use DrataFen as default selection
					found = dframe.getDescription().indexOf("DrataFen") >= 0;
				}
				else {
					found = defaultFilter.equals(dframe.getDescription());
				}
				if (found == true) {
					defaultFilterDescription = dframe;
				}
			}

		}

		if (show_options_box == true) {
			show_main_classes_box = new JPCheckbox("showMainClassesOnly");
			show_main_classes_box.readIniValue(name, false, true);
			show_main_classes_box.addItemListener(this);
			setAccessory(show_main_classes_box);
			show_main_classes = show_main_classes_box.isSelected();
		}

		// When no filter matched the default, the last one added is selected.
		if (extensionList != null && descriptionList != null) {
			// Select the last added filter unless a default one was found
			if (lastFilter != null && found == false) {
				setFileFilter(lastFilter);
			}
			else {
				setFileFilter(defaultFilterDescription);
			}
		}

		setApproveButtonText(JPResourceManager.getInstance().getLabel(labelKey));
		
		if (filter != null) {
			setSelectedFile(new File(filter));
		}

		if (frame == null) {
			 frame = app.getTopFrame();
		}
		// A null button text leaves the approve label set just above in place.
		if (showDialog(frame, null) != JFileChooser.APPROVE_OPTION) {
			return null;
		}

		File file = getSelectedFile();

		// In DIRECTORIES_ONLY mode with nothing selected, the current directory is the result.
		if (file == null && getFileSelectionMode() == DIRECTORIES_ONLY) {
			file = getCurrentDirectory();
		}

		if (file == null) {
			return null;
		}

		// In FILES_ONLY mode, a directory result is treated like a cancel.
		if (getFileSelectionMode() == JFileChooser.FILES_ONLY && file.isDirectory()) {
			return null;
		}

		if (getFileFilter() instanceof Filter) {
			// The accept-all filter is not a Filter, so no extension is appended for it.
			extension = ((Filter)getFileFilter()).getExtension();
		}
		else {
			extension = null;
		}
		// The directory and filter are stored before the overwrite and existence checks, so a
		// re-shown dialog opens where the user last was.
		directory = file.isDirectory() ? file.getAbsolutePath() : file.getParent();
		JPIniFileManager.getInstance().setIniValue(name, "fileChooserDir", directory);
		JPIniFileManager.getInstance().setIniValue(name, "defaultFilter", getFileFilter().getDescription());

		// Save or export?
		if (chooserType == SAVE_DIALOG || dialogType == TABLES) {
			// The filter's first extension is appended only when the name has no dot. "report"
			// with filter "csv;txt" becomes "report.csv", while "report.v2" is kept as typed.
			if (file.getName().indexOf(".") == -1 && extension != null) {
				String path = file.getPath() + "." + extension;
				file = new File(path);
			}
			if (warnOnFileExists == true && file.exists()) {
				String message = JPResourceManager.getInstance().getMessage("fileExists", file.getPath());
				int result = JOptionPane.showConfirmDialog(frame, message, JPResourceManager.getInstance().getTitle(dialogTitle), JOptionPane.YES_NO_OPTION);
				if (result == JOptionPane.NO_OPTION) {
					// Answering No shows the dialog again. The lists are passed as null so no
					// filters are added a second time; the filters already on the chooser stay.
					// Closing the confirmation returns CLOSED_OPTION, not NO_OPTION, so the file
					// is accepted.
					return showDialog(dialogType, dialogTitle, null, null);
				}
			}
		}
		else {
			// A missing file in an open dialog shows an error, then the dialog again.
			if (chooserType == OPEN_DIALOG) {
				if (!file.exists()) {
					String message = JPResourceManager.getInstance().getMessage("fileNotFound", file.getPath());
					String title = JPResourceManager.getInstance().getTitle("invalidFile");
					JOptionPane.showMessageDialog(frame, message, title, javax.swing.JOptionPane.ERROR_MESSAGE);
					return showDialog(dialogType, dialogTitle, null, null);
				}
			}
		}

		return file;

	}

	/**
	 * @see java.awt.event.ItemListener#itemStateChanged(ItemEvent)
	 */
	public void itemStateChanged(ItemEvent event) {

		// The choice is persisted and show_main_classes, read by Filter.accept, is updated.
		// Rescanning refilters the listing at once.
		show_main_classes_box.writeIniValue(name);
		show_main_classes = show_main_classes_box.isSelected();
		rescanCurrentDirectory();

	}

	/***********************************************************************************************
	*
	*     Inner Class 		JPFileView
	*
	***********************************************************************************************/

	/**
	 * The JPFileView alows to customize file icons and descriptions.
	 * <p>
	 */
	public static class JPFileView extends FileView {

		/**
		 * File icons for the various extensions supported with this dialog.
		 */
		private Hashtable icons = new Hashtable(5);

		/**
		 * Descriptions for each file name.
		 */
		private Hashtable fileDescriptions = new Hashtable(5);

		/**
		 * Descriptions for each extension type.
		 */
		private Hashtable typeDescriptions = new Hashtable(5);

		/**
		 * JPFileView constructor.
		 * <p>
		 */
		public JPFileView() {

			// "class" is registered first. An entry for "class" in the extension list with a
			// non-null icon replaces it.
			putIcon("class", JPResourceManager.getInstance().getIcon("classFile") );

			String[] exts = DrataFen.getExtensionList().split(",");
			for (int i = 0; i < exts.length; i++) {
				putIcon(exts[i], DrataFen.getIconForExtension(exts[i]));
			}

		}

		// ==========================================================
		// Overridden FileView Methods
		// ==========================================================

		/**
		 * Returns null so that the default file name is used.
		 * @param f Description of Parameter
		 * @return The Type value
		 */
		public String getName(File f) {
		    return null;
		}

		/**
		 * Returns Description of given file
		 * @param f Description of Parameter
		 * @return The Description value
		 */
		public String getDescription(File f) {
		    // Nothing in this class fills fileDescriptions, so this returns null and the chooser
		    // uses its default.
		    return (String) fileDescriptions.get(f);
		}

		/**
		 * Returns TypeDescription of given file
		 * @param f Description of Parameter
		 * @return The JPTypeDescription value
		 */
		public String getTypeDescription(File f) {

		    // typeDescriptions is never filled either, so the default type text is used.
		    return (String) typeDescriptions.get(getExtension(f));

		}

		/**
		 * Returns Extension of given file
		 * @param f Description of Parameter
		 * @return The Extension value
		 */
		public String getExtension(File f) {

			String ext = null;
			String s = f.getName();
			if (s != null) {
				// "a.tar.gz" gives "gz", ".profile" gives "profile", and "name." gives "". Results
				// are lower-cased to match the icon keys.
				int i = s.lastIndexOf('.');
				if (i >= 0) {
					ext = s.substring(i + 1);
				}
				if (ext != null) {
					ext = ext.toLowerCase();
				}
			}
			return ext;

		}

		/**
		 * Adds the Icon for the specified extension.
		 * @param extension Description of Parameter
		 * @param icon Description of Parameter
		 */
		public void putIcon(String extension, Icon icon) {
			// Null icons are skipped, so getIcon returns null and the look-and-feel icon is shown.
			if (icon != null) {
				icons.put(extension, icon);
			}
		}

		/**
		 * Returns Iocn for the given file.
		 * @param f Description of Parameter
		 * @return The Icon value
		 */
		public Icon getIcon(File f) {

			String e = getExtension(f);
			return (e != null ? (Icon) icons.get(e) : null);

		}

		/**
		 * Returns TRUE for directories.
		 * @param f Description of Parameter
		 * @return The Traversable value
		 */
		public Boolean isTraversable(File f) {
			return (f.isDirectory() ? Boolean.TRUE : Boolean.FALSE);
		}

	} // End of Internal Class JPFileView

	/***********************************************************************************************
	*
	*     Inner Class 		Filter
	*
	***********************************************************************************************/

	static class Filter extends FileFilter {

		/**
		 * Keys are lower-cased extensions; the value is only a marker.
		 */
		private Hashtable filters = null;
		private String description = null;
		private String fullDescription = null;
		private boolean useExtensionsInDescription = true;

		/**
		 * The first extension added, kept in its original case.
		 */
		String extension;

		/**
		 * Must be set before the chooser lists files, because accept reads
		 * dialog.show_main_classes.
		 */
		JPFileDialog dialog;

		/**
		 * Filter constructor. Creates a filter for the given extensions. Extensions should be added
		 * individually or as an array.
		 * @param filters Description of Parameter
		 * @param description Description of Parameter
		 */
		public Filter(String[] filters, String description) {
	    	this.filters = new Hashtable(filters.length);
	    	for (int i = 0; i < filters.length; i++) {
				//add filters one by one
				addExtension(filters[i]);
			}
	    	setDescription(description);
		}

		/**
		 * Return true if this file should be shown in the directory pane,
		 * false if it shouldn't.
		 * @param f Description of Parameter
		 * @return The Accepted value
		 */
		public boolean accept(File f) {
			if(f == null) {
				return false;
			}
			if (f.isDirectory()) {
				return true;
			}

			String ext = getExtension(f);
			// This getExtension returns null when the dot is first or last, so ".class" and "x."
			// never match.
			if (ext != null && filters.get(getExtension(f)) != null) {
				// Every listed .class file is parsed to test for a main method while this option
				// is on.
				if (dialog.show_main_classes && ext.equals("class") && !(new ClassReader(f)).hasMain()) {
					return false;
				}
				return true;
			}

			return false;
	    }

		/**
	     * Return the first extension of this filter.
		 * @return The Extension value
		 */
	    public String getExtension() {
			return extension;
		}

		/**
	     * Return the extension portion of the file's name .
		 * @param f Description of Parameter
		 * @return The Extension value
		 */
	    public String getExtension(File f) {
			if (f != null) {
				String filename = f.getName();
				int i = filename.lastIndexOf('.');
				if (i > 0 && i < filename.length() - 1) {
					return filename.substring(i+1).toLowerCase();
				};
			}
			return null;
		}

		/**
	     * Add a filetype "dot" extension to filter against.
	     * For example: the following code will create a filter that filters
	     * out all files except those that end in ".jpg" and ".tif":
	     *
	     * filter.addExtension("jpg");
	     * filter.addExtension("tif");
		 * @param extension the extension to be added
		 */
	    public void addExtension(String extension) {
			if (this.extension == null) {
				this.extension = extension;
			}
			if (filters == null) {
				filters = new Hashtable(5);
			}
			filters.put(extension.toLowerCase(), this);
			// Clears the cached description so the new extension appears in it.
			fullDescription = null;
		}

		/**
	     * Returns true if given extension is part of Filter
		 * @param extension the extension to check
		 * @return The extension value, boolean
		 */
	    public boolean hasExtension(String extension) {
			Enumeration extensions = (filters != null ? filters.keys() : null);
			if (extensions != null) {
				while(extensions.hasMoreElements()) {
					String ext = (String)extensions.nextElement();
					if (ext.equals(extension)) {
						return true;
					}
				}
				return false;
			}
			return false;
		}

		/**
	     * Return the full description of this filter or the
	     * complete description of the contained extensions.
		 * @return The Description value
		 */
		public String getDescription() {

			String ext;

			// The result is cached until addExtension or setDescription clears it.
			if(fullDescription == null) {

				if (description == null || isExtensionListInDescription()) {
					if(description != null) {
						fullDescription = description;
					}
				    // Description "Java files" with keys java and class gives "Java files (.java,
				    // class)". Only the first key gets a dot, and key order follows the Hashtable,
				    // not insertion.
				    fullDescription += " (";
				    Enumeration extensions = filters.keys();
				    if(extensions != null) {
						fullDescription += "." + (String) extensions.nextElement();
						while (extensions.hasMoreElements()) {
							ext = (String) extensions.nextElement();
					    	fullDescription += ", " + ext;
						}
				    }
				    fullDescription += ")";
				}
				else {
					fullDescription = description;
				}

			}
			return fullDescription;

		}

		/**
	     * Sets the description for the filter
		 * @param key Description of Parameter
		 */
		public void setDescription(String key) {
		    // The constructor's description is a resource key; the stored text is its resolved
		    // label.
		    description = JPResourceManager.getInstance().getLabel(key);
		    fullDescription = null;
		}

		/**
	     * Determines whether the extension list should be
	     * shown in the description
		 * @return The ExtensionListInDescription value
		 */
		public boolean isExtensionListInDescription() {
			return useExtensionsInDescription;
		}

	} // End of Internal Class Filter

	/**
	 * @see java.lang.Class#forName(String)
	 */
	static Class loadClass(String className) {

		try {
			try {
				// ClassNotFoundException is wrapped in an unchecked NoClassDefFoundError so
				// callers need no throws clause.
				return Class.forName(className);
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError().initCause(e);
			}
		}
		catch (Throwable t) {
			throw rethrow(t);
		}

	}

	/**
	 * Force the JVM to throw an exception without catching it.
	 * <p>
	 * By declaring the return value from the method as <code>RuntimeException</code>, this method
	 * can be used in the throw clause to satisfy the compiler but it will never be executed!
	 * <p>
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		// The cast to T is erased, so any Throwable leaves unchanged and undeclared. The return
		// type only lets callers write "throw rethrow(t)".
		throw (T)t;
	}


}
