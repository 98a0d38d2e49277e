package com.obnero.integration;

import java.util.HashMap;

/**
 * This class allows a programmer to seamlessly integrate DrataFen Profiler line of
 * products into their local runtime.  The Module represents an abstract class that
 * programmers derive their own modules from.  By implementing the abstract
 * methods, a new product can be plugged into the integration momudule scheme.
 */
public abstract class Module {
    /** A back pointer to the {@link Management} when there is one */
    private Management mManagement;

    /**
     * Gets the contractual module or jar file name
     * @return the module or jar file name
     */
    public abstract String getName();

    /**
     * Returns a user friendly name for the module independent of the
     * underlying file name.
     * @return the user friendly name for the module
     */
    public abstract String getVisibleName();
    
    /**
     * Returns true if products that this module supports have been found
     * @return true if products that this module supports have been found
     */
    public abstract boolean doProductInstallsExist();

    /**
     * Gets the array of {@link ModuleSetupDescription} values
     * @return this module's setup descriptions
     */
    public abstract ModuleSetupDescription[] getModuleSetupDescriptions();

    /**
     * Gets an array of {@link HashMap} objects that contain the default <tag, value> pairs
     * for each product installation that this module supports.
     * @return an array of {@link HashMap} objects
     */
    public abstract HashMap[] getDefaultSetupValues();

    /**
     * Creates a {@link com.obnero.integration.Configuration} object from the passed arguments.
     * @param configName sets in Configuration name
     * @param configValues the setup parameter values of the configuration
     * @return a configuration object
     */
    public abstract Configuration createConfiguration (String configName, HashMap configValues) throws IntegrationException;

    /**
     * Activates the integration support for the specified configuration
     * @param config a {@link com.obnero.integration.Configuration}
     */
    public abstract void activate (Configuration config) throws IntegrationException;

    /**
     * Deactivates the integration support for the specified configuration
     * @param config a {@link com.obnero.integration.Configuration}
     */
    public abstract void deactivate (Configuration config) throws IntegrationException;

    /**
     * Returns a {@link ModuleRunner} associated with this repository module
     * @return a {@link ModuleRunner}
     */
    public abstract ModuleRunner getModuleRunner();

    /**
     * Sets the back pointer to the {@link Management}
     * @param mm the {@link Management} in control of this module
     */
    public void setManagement(Management mm) {
		// Management.getInstalledModules calls this on every module found. Until then,
		// getManagement returns null.
		this.mManagement = mm;
    }

    /**
     * Gets the back pointer to the {@link Management}
     * @return the {@link Management} in control of this module, or null
     * @see #setManagement(Management)
     */
    public Management getManagement() {
	return mManagement;
    }

    /**
     * Gets metadata information about the module.
     * @return an array of Strings containing meta information about this
     * module, or null.  <b>Note</b> This method is not abstract because
     * not all modules will have meta information associated with them.
     */
    public String[] getMetadata() {
	// This default suits modules without metadata, so callers must handle a null result.
	return null;
    }

    /**
     * Convenience method for returning the {@link Module Module}'s
     * {@link #getName() name}.  Required for this class to function
     * as a valid candidate to display on a JList.
     * @return the module name
     */
    public String toString() {
        // The JList shows the file name, not getVisibleName. Management needs both getName and
        // getVisibleName to be non-null, since it lower-cases the first and sorts by the second.
        return getName();
    }
}
