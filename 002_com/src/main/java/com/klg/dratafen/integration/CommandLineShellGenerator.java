/*
 * Writes a launcher script, a shell script on Unix and a batch file otherwise. The script can
 * change to a given directory, runs jplauncher to export a jpl file under the user's home, then
 * opens that file with the console application. The constructor picks the default script path in
 * the install bin directory; createScript2 writes the script and returns its path. The script path
 * is a static field, so the last constructor call or profile directory decides where every
 * instance writes.
 */
package com.klg.dratafen.integration;

import com.klg.dratafen.JPApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class CommandLineShellGenerator {
    
    private boolean isUnix;
    /**
     * Fixed path that generated scripts pass to -jp_export_jpl and then open.
     */
    private final static File JPL_FILE = new File(System.getProperty("user.home"), ".dratafen/ide/ideIntegration.jpl");
    private final static File SCRIPT_HOME = new File(JPApplication.DRATAFEN_HOME, "bin");
    
    private final static String SCRIPT_UNIX = "jp_ide.sh";
    private final static String SCRIPT_WIN = "jp_ide.bat";

    private static File SCRIPT_FILE;
    
    public CommandLineShellGenerator(boolean isUnix) {
        this.isUnix = isUnix;
        if (this.isUnix) {
            SCRIPT_FILE = new File(SCRIPT_HOME, SCRIPT_UNIX);
        }
        else {
            SCRIPT_FILE = new File(SCRIPT_HOME, SCRIPT_WIN);
        }
    }
    
    public String createScript2(String moduleFile, String profileFile) {
        if (isUnix) {
            createShell2(moduleFile, profileFile);
        }
        else {
            createBatch2(moduleFile, profileFile);
        }
        
        return getScriptPath();
    }

    public String getScriptPath() {
        // Makes sure the directory of the exported jpl file exists before the script is used.
        // Errors here are ignored.
        try {
            if (!JPL_FILE.getParentFile().exists())
                JPL_FILE.getParentFile().mkdirs();
        }
        catch (Exception e) {
            // ignore (we'll fail later)
        }
        return SCRIPT_FILE.getAbsolutePath();
    }
    
    protected void createBatch2(String moduleFile, String profileFile) {
        // A non-null profileFile is used as a directory. The script goes there instead of the bin
        // directory, and getScriptPath then returns that path.
        if (profileFile != null)
            SCRIPT_FILE = new File(profileFile, SCRIPT_WIN);
        PrintWriter out = getWriter(SCRIPT_FILE);
        out.println("@echo off");
        out.println("@setlocal");
        out.println("echo Starting DrataFen...");
        out.println();
        out.print("SET PATH=");
        out.println(JPApplication.getHome());
        out.print("SET DRATAFEN=");
        String binDir = new File(JPApplication.getDrataFenInstallDirectory(), "bin").getAbsolutePath();
        out.println(binDir);
        out.println("SET dratafen_app=jpconsole.exe");
        out.println("SET dratafen_debug=");
        out.println();
        // moduleFile becomes the working directory, and cd /d also switches the drive.
        if (moduleFile != null) {
            out.print("cd /d \"");
            out.print(moduleFile);
            out.print("\"");
            out.println();
        }
        out.print("jplauncher -jp_is_application=true");
        out.print(" -jp_export_jpl=\"");
        out.print(getAbsoluteJPLFile());
        // %* forwards the batch file's own arguments to jplauncher.
        out.println("\" %*");
        out.println();
        out.print("%dratafen_app% \"");
        out.print(getAbsoluteJPLFile());
        out.println("\"");
        out.println();
        out.close();
    }
    
    protected void createShell2(String moduleFile, String profileFile) {
        if (profileFile != null)
            SCRIPT_FILE = new File(profileFile, SCRIPT_UNIX);
        PrintWriter out = getWriter(SCRIPT_FILE);
        out.println("#!/bin/sh");
        out.println();
        out.println("echo \"Starting DrataFen...\"");
        out.println("echo \"(ignore the following errors)\"");
        out.println();
        out.println("DRATAFEN_DEBUG=1");
        out.println("export DRATAFEN_DEBUG");
        out.print("PATH=");
        out.print(JPApplication.getHome());
        out.println(":$PATH");
        out.print("dratafen=");
        out.print(new File(JPApplication.getDrataFenInstallDirectory(), "bin").getAbsolutePath());
        out.println();
        // moduleFile becomes the working directory before jplauncher runs.
        if (moduleFile != null) {
            out.print("cd \"");
            out.print(moduleFile);
            out.print("\"");
            out.println();
        }
        out.println();
        out.println("#Variables");
        out.println("dratafen_app=jpconsole");
        out.println();
        out.print("jplauncher ");
        out.print("-jp_is_application=true ");
        out.print("-jp_export_jpl=\"");
        out.print(getAbsoluteJPLFile());
        // $* forwards the script's arguments to jplauncher.
        out.println("\" $*");
        out.println();
        out.print("$dratafen_app \"");
        out.print(getAbsoluteJPLFile());
        out.println("\"");
        out.close();
        // The writer is closed before /bin/chmod +x runs, so the file is complete when its mode
        // changes.
        String[] cmds = new String[3];
        int index = 0;
        cmds[index++] = "/bin/chmod";
        cmds[index++] ="+x";
        cmds[index++] = SCRIPT_FILE.getAbsolutePath();            
        JPRunner.executeAndWait(SCRIPT_HOME.getAbsolutePath(), cmds, true, true);
    }

    protected String getAbsoluteJPLFile() {
        return JPL_FILE.getAbsolutePath();
    }

    protected PrintWriter getWriter(File file) {
        // Returns null if the file cannot be opened. Output is buffered and reaches the file only
        // once the caller flushes or closes the writer.
        PrintWriter pw = null;
        try {
            pw =
                new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file))));
        }
        catch (IOException e) {
            e.printStackTrace(System.err);
        }
        return pw;
    }
}
