package com.obnero.integration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Class Management provides the main control for the integration
 * lifecycle and access to the various services provided by the
 * module API.
 * This class is a singleton class.
 * <p>
 * Instances of {@link com.obnero.integration.Module} provide
 * access to the service framework and provide execution specific
 * control of the module.  Instances of class {@link com.obnero.integration.Configuration}
 * provide the module and product configuration settings and provide all necessary
 * assets to support the activation and management of a specific configuration.
 */
public class Management {

    /**
     * Implements the singleton pattern for this classes
     */
    protected static Management _instance = null;

    /**
     * Directory where the home information for all users is stored
     */
    private File globalHome = null;

    /**
     * Directory where the current users home information is stored
     */
    private File localHome = null;

    /**
      * The root of the module repository.  
      */
    private File moduleRoot = null;

    /**
     * The {@link ModuleLoader} for this classes
     */
    private ModuleLoader mLoader  = null;

    /**
     * List of all activated configurations for all users
     */
    private Vector globalConfigList = new Vector();

    /**
     * List of the current user's activated configurations
     */
    private Vector localConfigList = new Vector();

    /**
     * Alphabetically sorted list of activated configurations for the current user
     */
    private SortedSet localNameList = new TreeSet(Collator.getInstance());

    /**
     * Array of all modules as reported by the {@link ModuleLoader}
     */
    private Module[] modList = null;

    /**
     * Maps module name strings to their corresponding Module object
     */
    private HashMap name2Mod = new HashMap();

    /**
     * Shortcut list of all module names as reported by the {@link ModuleLoader}
     */
    private String[] nameList = null;

    /**
     * User friendly names for all detected modules, shortcut list of the
     * getVisibleName() method of all lmodules
     */
    private String[] visibleNameList = null;

    // Reference to the current thread created to extract the module names
    // into the two arrays
    private Thread mThread = null;

    /**
     * True when the globally activated configurations has been read
     */
    private boolean globalRead = false;

    /**
     * True when the locally activated configurations has been read
     */
    private boolean localRead = false;

    /**
     * Pointer to global configuration file
     */
    private File globalConfigFile;

    /**
     * Pointer to local configuration file
     */
    private File localConfigFile;

    /**
     * Name of the configuration file
     */
    public static final String CONFIG_FILE = "activated.config";

    /**
     * Default directory name for where modules will reside
     */
    public static final String MODULE_DIR = "modules";
    
    // Whether the globalHome and localHome directories point to the same file,
    // and if so, do not call readConfiguration()
    private boolean overlapHome = false;

    /**
     * Protected constructor for singleton pattern
     */
    protected Management() { }

    /**
     * Returns the singleton instance of this class
     * @return Management the singleton instance of this class
     * @exception java.lang.IllegalStateException
     */
    public static synchronized Management getInstance() throws IllegalStateException {
        // setHomes must run first. After reset() this throws again until setHomes is called.
        if (_instance == null) {
            // currently global and local Homes have not been set!
            throw new IllegalStateException();
        }
        return _instance;
    }

    /**
	 * Clears the current singleton instance so a new one can be set with a
	 * future call to {@link #setHomes(File, File)}
	 */
    public static synchronized void reset() {
		_instance = null;
	}

    /**
     * Static delegating method to both home directories to an actual
     * instance
     * @param globalHome
     * @param localHome
     */
    public static void setHomes(File globalHome, File localHome) {
	// The module root defaults to the global home.
	setHomes(globalHome, localHome, globalHome);
    }


    /**
     * Static delegating method to both home directories to an actual
     * instance
     * @param globalHome
     * @param localHome
     * @param moduleRoot the module root
     */
    public static void setHomes(File globalHome, File localHome, File moduleRoot) {
	setHomes(globalHome, localHome, moduleRoot, null);
    }

    /**
     * Static delegating method to both home directories to an actual
     * instance
     * @param globalHome
     * @param localHome
     * @param moduleRoot the module root
     * @param mFilter the ModuleFilter to filter modules from possible selection
     */
    public static void setHomes(File globalHome, File localHome, File moduleRoot, ModuleFilter mFilter) {
	// Only the first call takes effect, even if the directories differ; later calls are ignored
	// until reset() clears the instance.
	if (_instance == null) {
	    _instance = new Management();
	    _instance.setHomesHelper(globalHome, localHome, moduleRoot, mFilter);
	}
    }

    /**
     * Getter method for the ModuleLoader
     */
    public ModuleLoader getModuleLoader() {
	return mLoader;
    }

    /**
     * Sets the global and locale home directories
     * @param globalHome The global home directory to set
     * @param localHome The local home directory to set
     */
    protected void setHomesHelper(File globalHome, File localHome) {
	setHomesHelper(globalHome, localHome, globalHome);
    }

    /**
     * Sets the global, local, and module root directories
     * @param globalHome The global home directory to set
     * @param localHome The local home directory to set
     * @param moduleRoot the root of where to search for modules
     */
    protected void setHomesHelper(File globalHome, File localHome,File moduleRoot) {
	setHomesHelper(globalHome, localHome, moduleRoot, null);
    }

    /**
     * Sets the global, local, moduleRoot directories and a ModuleFilter.
     * The mFilter provides a way to hide modules which a particular
     * user or application doesn't want to provide visibility.
     * @param globalHome The global home directory to set
     * @param localHome The local home directory to set
     * @param moduleRoot the root of where to search for modules
     * @param mFilter the ModuleFilter to filter modules from being
     * selected in the installed list.
     */
    protected void setHomesHelper(File globalHome, File localHome, File moduleRoot, ModuleFilter mFilter) {
	// These fields must be set before openConfigFile runs. It compares its argument with localHome
	// by reference to decide whether it may create missing directories and files.
	this.globalHome = globalHome;
	this.localHome = localHome;
	this.moduleRoot = moduleRoot;



	//Set up module loader to get modules ...

	mLoader = new ModuleLoader(this.moduleRoot, mFilter);

	// When both homes are the same directory, globalConfigFile stays null and global lookups are
	// answered from the local list.
	if (globalHome.equals(localHome))
	    overlapHome = true;
	else
	    globalConfigFile = openConfigFile(globalHome);

	localConfigFile = openConfigFile(localHome);
	// The instance stays in place with localConfigFile null; the loader has already been set.
	if (localConfigFile == null) {
	    System.out.println("File access error: The local config file cannot be opened.");
	    return;
	}
    }

    // Convenience methods

    /**
     * Getter method for the global home directory
     * @return globalHome The global home directory
     */
    public File getGlobalHome() {
        return globalHome;
    }

    /**
     * Getter method for the local home directory
     * @return localHome The local home directory
     */
    public File getLocalHome() {
        return localHome;
    }

    /**
      * Getter method for the module root directory
      * @return moduleRoot The root directory of the module repository
      */
    public File getModuleRoot() {
	return moduleRoot;
    }


    /**
      * Extracts all module names for quick access
      */
    private void extractModuleNames() {
		//Set up module name lists for quick access
		nameList = new String[modList.length];
		visibleNameList = new String[modList.length];

		// The arrays exist before the thread starts, so the name getters never return null arrays
		// once this has run. They join the thread before reading so the entries are complete.
		mThread = new Thread() {
			public void run() {
			    //Add HashMap references
			    for (int i = 0; i < modList.length; i++) {
					String name = modList[i].getName();
					name2Mod.put(name, modList[i]);
					// Each module is stored under its exact name and its lower-cased name. "MyMod"
					// is therefore found by "MyMod" or "mymod", but not by "MYMOD".
					name2Mod.put(name.toLowerCase(), modList[i]);
					nameList[i] = name;
					visibleNameList[i] = modList[i].getVisibleName();
			    }
			}	    
		    };
		mThread.start();
    }

	/**
	 * Looks up an installed module by its name or its lower-case name
	 * 
	 * @param name the module name
	 * @return the matching module, or null if none is known
	 */
    public Module getModuleFromName(String name){
    	// Lookup is exact on the given string. Entries exist only after getInstalledModules has
    	// found modules.
    	if (mThread != null && mThread.isAlive()) {
    	    try {
    			mThread.join();
    	    }catch (InterruptedException e) {}
    	}
    	return (Module)name2Mod.get(name);
    }
    
    /**
     * Returns all integration modules detected in the module search path.
     * The search path is defined by the repository directory
     * @return an array of detected modules or null if none are found
     */
    public Module[] getInstalledModules () {
		// Only a non-empty result is cached; while none are found, every call rescans.
		if (modList != null)
		    return modList;
	
		ArrayList tList = mLoader.findModules();
		
		if (tList == null || tList.size() == 0) { 
		    return null;
		}
	
		//Set pointer to management to all modules
		for (int i = 0; i < tList.size(); i++)
		    ((Module) tList.get(i)).setManagement(this);
		
		//sort the modules by their visible names
		Collections.sort(tList, new Comparator() {
				public int compare(Object o1, Object o2) {
				    Module m1 = (Module) o1;
				    Module m2 = (Module) o2;
				    // Uses plain String order, so upper-case names sort before lower-case ones.
				    // getVisibleName must not return null here.
				    return m1.getVisibleName().compareTo(m2.getVisibleName());
				}
		    });
	
		// tList is non-empty here, so the array has exactly its size with no trailing null.
		modList = (Module[]) tList.toArray(new Module[1]);
	
		extractModuleNames();
	
		return modList;
	}

    /**
     * Returns the names of the installed modules
     * @return an array of module names or null if no modules are detected
     */
    public String[] getInstalledModuleNames() {
		// Waits for extractModuleNames so the array is fully filled. Before a successful
		// getInstalledModules this returns null. An interrupt ends the wait early.
		if (mThread != null && mThread.isAlive()) {
		    try {
				mThread.join();
		    }catch (InterruptedException e) {}
		}
		return nameList;
    }

    /**
     * Returns the visible names of the installed modules
     * @return an array of module visible names or null if no modules are detected
     */
    public String[] getInstalledModuleVisibleNames() {
		// Same wait as getInstalledModuleNames.
		if (mThread != null && mThread.isAlive()) {
		    try {
			mThread.join();
		    }catch (InterruptedException e) {}
		}
		return visibleNameList;
    }

    /**
     * Returns all activated configurations for all users
     * @return an array of global activated configurations or null if none are found
     */
    public Configuration[] getGlobalActivatedConfigurations() {
		// With both homes equal, the global and local lists are one and the same.
		if (overlapHome)
		    return getLocalActivatedConfigurations();
	
		if (globalConfigFile == null) 
		    return null;
		// The file is read only once. A failed or empty read still marks it as read, so later
		// changes to the file are not seen.
		if (!globalRead) {
		    globalConfigList = readConfiguration(globalConfigFile);
		    globalRead = true;
		}
		if (globalConfigList == null)
		    globalConfigList = new Vector();
		
		// An empty list is reported as null, never as a zero-length array.
		if (globalConfigList.isEmpty())
		    return null;
	
		return (Configuration[]) globalConfigList.toArray(new Configuration[1]);
    }

    /**
     * Returns all activated configurations for the current user
     * @return an array of locally activated configurations or null if none are found
     */
    public Configuration[] getLocalActivatedConfigurations() {
		// Read once, like the global list. Reading also fills localNameList with the file's names.
		if (!localRead) {
		    localConfigList = readConfiguration(localConfigFile); 
		    localRead = true;
		}
		if (localConfigList == null)
		    localConfigList = new Vector();
		
		if (localConfigList.isEmpty())
		    return null;
	
		return (Configuration[]) localConfigList.toArray(new Configuration[1]);
    }

    /**
     * Attempts to add passed Configuration to an internal list of configurations.
     * Performs a test in each configuration in the list checking to make sure that
     * it doesn't already contain a configuration with the same name.
     * @param newConfig The Configuration object to add to the configuration list.
     * @return true if no name mate is found and the configuration file was updated.
     */
    public boolean addConfiguration(Configuration newConfig) {
	    if (newConfig == null)
	    	return false;
	    getLocalActivatedConfigurations();
	    // Duplicate names are detected through localNameList's Collator ordering, not equals. It
	    // holds the file's names only after getLocalActivatedConfigurations has read the file.
	    if (localNameList.contains(newConfig.getName()))
	    	return false;
	    if (!localConfigList.add(newConfig))
	    	return false;
	    localNameList.add(newConfig.getName());
	    // saveConfiguration rewrites the whole file from localConfigList. If it fails, the
	    // configuration stays in both in-memory lists.
	    return saveConfiguration();
    }

    /**
     * Removes the requested configuration from vector of locally activated
     * configurations and writes out file again.
     * @param config the Configuration object to remove.
     * @return true if the configuration file was updated successfully
     */
    public boolean removeConfiguration(Configuration config) {
		// Configuration does not override equals, so only the same instance, such as one taken
		// from getLocalActivatedConfigurations, is removed.
		if (!localConfigList.remove(config))
		    return false;
		localNameList.remove(config.getName());
		return saveConfiguration();
    }

    /**
     * Attempts to locate the requested configuration file and return a 
     * pointer to the File.  If the local home directory or configuration file
     * doesn't exist, this method will attempt to create it.  An existing
     * configuration file must be a readable file.
     * @param home The home directory where the configuration file is saved
     * @return a reference to the configuration file or null if an error occurs
     */
    private File openConfigFile(File home) {

        // Only the local home and its file may be created; for any other home, a missing directory
        // or file yields null. An existing home must be readable, and an existing file must be a
        // readable regular file.
        File returnFile = new File(home, CONFIG_FILE);

        // Determine if the home directory currently exists.  If not,
        // will try to create one.
        if (!home.exists()) {
			// Home directory does not exist, attempt to create it
			if (home == localHome) {
			    if (!home.mkdirs()) {
				return null;
			    }
			}
			else {
			    return null;
			}
	    }
        else
			if (!home.canRead()) {
			    return null;
			}

        //Once we get here, the directory must exist and be valid, but we need to
        // see if the configuration data file is there.
        if (!returnFile.exists()) {
	    	if (home == localHome) {
	    	    try {
		    		boolean result = returnFile.createNewFile();
		    		if (!result) {
		    		    return null;
		    		}
	    	    }catch (IOException e) {
		    		System.out.println("IOException raised: Method openConfigFile of com.obnero.integration.Management");
		    		e.printStackTrace();
		    		return null;
	    	    }
	    	}else {
	    	    return null;
	    	}
        }else {
	        //The file exists, see if it is valid and we have read access
		    if (!returnFile.isFile()
		   	|| !returnFile.canRead()) {
		        return null;
		    }
        }
        return returnFile;
    }

    /**
     * Tries to read the configuration file and build a vector of configurations
     * @param file the File to read as a configuration file
     * @return Vector containing the configurations found in the named file or null if none are found
     */
    private Vector readConfiguration(File file) {
        FileInputStream fStream = null;
        ObjectInputStream oStream = null;
        Vector configs = new Vector();
        Integer size = null;

        // Check to see if the configuration file is actually
        // written before trying to read it
        if (file == null)
	    	return null;
	
        // An empty file is what openConfigFile creates, so it means there are no configurations
        // yet.
        if(file.length() == 0)
	    	return null;

        try {
	    	fStream = new FileInputStream(file);
	    	oStream = new ObjectInputStream(fStream);

	    	// The file layout is an Integer count followed by that many serialized Configuration
	    	// objects, as saveConfiguration writes them.
	    	size = (Integer) oStream.readObject();
	    	
	    	if (size.intValue() == 0) {
		    	return null;
	    	}
	    	
	    	for (int i = 0; i < size.intValue(); i++) {
		    	Object object = oStream.readObject();
		    	configs.add(object);
		    	
		    	// This is a reference comparison. Names are collected only when reading the local
		    	// file, which keeps localNameList in step with localConfigList.
		    	if (file == localConfigFile) {
		    	    localNameList.add(((Configuration) object).getName());
		    	}
	    	}
	    	
	    	oStream.close();
	    	fStream.close();
	    	return configs;
	    	
        }catch(ClassNotFoundException x) {
        	System.out.println("Error: Corrupted configuration file.");
	    	x.printStackTrace();
        }catch(IOException x) {
	    	System.out.println("Error: Corrupted configuration file.");
        	x.printStackTrace();
        }finally {
        	try { if (oStream != null) oStream.close(); } catch (IOException e) {}
        	try { if (fStream != null) fStream.close(); } catch (IOException e) {}
        }
        // Any read or class error gives null, which callers treat as no configurations.
        return null;
    }

    /**
     * Writes a list of configurations to the configuration file.
     * @return false if file could not be updated
     */
    private boolean saveConfiguration() {
        // A non-writable file leaves the in-memory change in place and returns false.
        if (localConfigFile == null || !localConfigFile.canWrite())
	    	return false;
        FileOutputStream fStream = null;
        ObjectOutputStream oStream = null;
        try {
	    	// Opening the stream truncates the file. The count is written first so
	    	// readConfiguration knows how many objects follow.
	    	fStream = new FileOutputStream(localConfigFile);
	    	oStream = new ObjectOutputStream(fStream);
	    	oStream.writeObject(new Integer(localConfigList.size()));
	    	for (Iterator it = localConfigList.iterator(); it.hasNext();) {
				oStream.writeObject(it.next());
				oStream.flush();
	    	}        
	    	oStream.close();
	    	fStream.close();
        }catch (IOException x) {
        	System.out.println("File access error: configuration not saved");
        	x.printStackTrace();
        	return false;
        }finally {
        	try { if (oStream != null) oStream.close(); } catch (IOException e) {}
        	try { if (fStream != null) fStream.close(); } catch (IOException e) {}
        }
        return true;
    }
}
