package com.obnero.integration;

/**
 * defines methods for all classes that implements the
 * <code>ModuleRunner</code> interface. Most importantly
 * an <code>initialize</code> and a <code>finalize</code> method
 * which are called during deploying the modules in the module
 * home directory.
 */
public interface ModuleRunner {

   /**
    * This method will find the configuration parameters for the
    * given module. It's called just before the modules doGeneration() method.
    * The interface will specify the configuration specific to the current
    * <code>ModuleRunner</code>.
    *
    * @param config a map containing all configuration data for the module
    * @exception ModuleRunnerException thrown if an error occurs
    * @see com.obnero.integration.ModuleRunner#finalize
    * @see com.obnero.integration.ModuleRunnerException
    * @see com.obnero.integration.Module#doGeneration
    */
   public void initialize(Configuration config) throws ModuleRunnerException;

   /**
    * Persist changes to the configuration parameters (e.g. to java policy file)
    * This method is called immediately after <code>Module#doGeneration</code> returns.
    * Thus the <tt>finalize()</tt> method has the chance to analyze the Module's outcome.
    *
    * @param config a map containing all configuration data for the module
    * @exception ModuleRunnerException thrown if an error occurs
    * @see com.obnero.integration.ModuleRunner#initialize
    * @see com.obnero.integration.ModuleRunnerException
    * @see com.obnero.integration.Module#doGeneration
    */
   public void finalize(Configuration config) throws ModuleRunnerException;
}
