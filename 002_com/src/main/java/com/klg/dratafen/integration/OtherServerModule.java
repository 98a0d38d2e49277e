package com.klg.dratafen.integration;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.util.OSUtilities;
import com.obnero.integration.Configuration;
import com.obnero.integration.IntegrationException;
import com.obnero.integration.Module;
import com.obnero.integration.ModuleRunner;
import com.obnero.integration.ModuleSetupDescription;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

/**
 * The integration of an application server that no other module knows, "_Other Server", which
 * the console takes for a configuration whose server it cannot tell. The user gives the server's
 * main class, class path and arguments; activating a configuration writes the startup script
 * that runs the server under the launcher with the options of the run. The build puts it in the
 * install tree's modules/other/server/, where the module manager finds it.
 */
public class OtherServerModule extends Module {

    public String getName() {
        return "_Other Server";
    }

    public String getVisibleName() {
        return JPResourceManager.getInstance().getString("OtherServer");
    }

    public boolean doProductInstallsExist() {
        return true;
    }

    public ModuleSetupDescription[] getModuleSetupDescriptions() {
        JPResourceManager rm = JPResourceManager.getInstance();
        return new ModuleSetupDescription[] {
            new ModuleSetupDescription(JPRunner.S_MAINCLASS, rm.getString("MainClass"), JPRunner.CLASS_MAINCLASSJAR),
            new ModuleSetupDescription(JPRunner.S_CLASSPATH, rm.getString("Classpath"), JPRunner.CLASS_STRING),
            new ModuleSetupDescription(JPRunner.S_PARAM, rm.getString("ProgramArguments") + ",O", JPRunner.CLASS_STRING),
            new ModuleSetupDescription(JPRunner.S_JVM, rm.getString("JVM"), JPRunner.CLASS_FILE),
            new ModuleSetupDescription(JPRunner.S_JOPTIONS, rm.getString("JVMArguments") + ",O", JPRunner.CLASS_STRING),
            new ModuleSetupDescription(JPRunner.S_WORKING, rm.getString("WorkingDirectory"), JPRunner.CLASS_DIRECTORY),
            new ModuleSetupDescription(JPRunner.S_JPL, rm.getString("SettingsFile") + ",DRATAFEN_JPL", JPRunner.CLASS_FILE),
            new ModuleSetupDescription(JPRunner.S_START, rm.getString("OtherServerStartup"), JPRunner.CLASS_FILE)};
    }

    public HashMap[] getDefaultSetupValues() {
        HashMap defaults = new HashMap();
        defaults.put(JPRunner.S_JVM, new File(System.getProperty("java.home"), "bin/java").getPath());
        return new HashMap[] {defaults};
    }

    public Configuration createConfiguration(String configName, HashMap configValues) throws IntegrationException {
        JPResourceManager rm = JPResourceManager.getInstance();
        String[] required = {JPRunner.S_MAINCLASS, JPRunner.S_CLASSPATH, JPRunner.S_JVM, JPRunner.S_WORKING, JPRunner.S_START};
        for (int i = 0; i < required.length; i++) {
            if (configValues.get(required[i]) == null) {
                throw new IntegrationException(rm.getString("JPIEIncomFieldM"));
            }
        }
        if (!new File((String) configValues.get(JPRunner.S_WORKING)).isDirectory()) {
            throw new IntegrationException(rm.getString("JPIEWorkingDir"));
        }
        return new Configuration(getName(), configName, configValues);
    }

    /**
     * Writes the startup script: the launcher with the options of the run, the server's VM
     * options, class path, main class and arguments, run in its working directory.
     */
    public void activate(Configuration config) throws IntegrationException {
        String options = JPRunner.getValue(config, JPRunner.S_JOPTIONS);
        String args = JPRunner.getValue(config, JPRunner.S_PARAM);
        File script = new File(JPRunner.getValue(config, JPRunner.S_START));
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(script));
            bw.write((OSUtilities.isUnix ? "cd \"" : "cd /d \"") + JPRunner.getValue(config, JPRunner.S_WORKING) + "\"");
            bw.newLine();
            bw.write(JPRunner.getRunCommand() + JPRunner.getCommonOptions(this, config) + (options == null ? "" : " " + options)
                     + " -classpath \"" + JPRunner.getValue(config, JPRunner.S_CLASSPATH) + "\" "
                     + JPRunner.getValue(config, JPRunner.S_MAINCLASS) + (args == null ? "" : " " + args));
            bw.newLine();
            JPRunner.closeShell(bw);
            bw.close();
        } catch (IOException e) {
            throw new IntegrationException(e.getMessage());
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException ignored) {
                }
            }
        }
        script.setExecutable(true);
    }

    public void deactivate(Configuration config) {
    }

    public ModuleRunner getModuleRunner() {
        return null;
    }
}
