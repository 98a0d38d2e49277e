package com.klg.dratafen.integration;

import com.obnero.integration.Management;

import java.io.File;

public class IDEManage extends Management
{

    private static IDEManage _instance = null;

    public static synchronized
    IDEManage getManager() throws IllegalStateException {
        // Callers must call setHomes before getManager.
        if (_instance == null) {
            throw new IllegalStateException();
        }
        return(_instance);
    }

    /**
     * Set the home directories for this manager in one call.
     * @param ide_home the normal IDE inital directory.
     * @param studio_home the normal Studio initial directory.
     */
    public static void setHomes(File ide_home, File studio_home)
    {
        // The data directory defaults to the IDE home.
        setHomes( ide_home, studio_home, ide_home );
    }

    public static void setHomes(File ide_home, File studio_home, File data_home)
    {
        // Only the first call creates and configures the instance; later calls change nothing.
        if (_instance == null) {
            _instance = new IDEManage();
            _instance.setHomesHelper(ide_home, studio_home, data_home);
        }
    }

}
