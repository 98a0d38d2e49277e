/*
 * Checks that the Java VM picked for the install can actually run code, by launching a verifier
 * program with that VM in a child process. setupUI resolves which java executable to test,
 * swapping in the installer's own running VM when the chosen one sits in the bundled JRE folder.
 * panelIsDisplayed extracts the verifier JAR and a temp file, builds the command line, disables
 * navigation and starts a background VerifierRunnable. That thread waits for the process, deletes
 * both files, then moves the wizard forward or back with a dialog. The static thread reference and
 * shutdown flag, guarded by the class object's monitor, are shared with a shutdown hook that
 * interrupts the thread and waits for its cleanup.
 */
package com.obnero.installanywhere;

import com.obnero.installanywhere.util.ProcessPump;
import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.BorderLayout;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 *
 * A custom code panel for IA that verifies that the Java VM chosen on the VM
 * selection panel is suitable by attempting to use the Java VM to execute
 * code.
 *
 */
public class VerifyJavaVMPanel extends CustomCodePanel {

    // thread running the verifier; guarded by the class monitor
    private static Thread _verifyingThread;

    // set to true when the shutdown hook runs
    private static boolean _runningShutdown;

    /**
     * Home of the VM under test, two levels above the executable (for example /opt/jre/bin/java
     * gives /opt/jre); passed to the verifier as its last argument.
     */
    private File _verifierJavaHome;
    private File _verifierJavaExecutable;
    /**
     * Set by extractVerifier and deleted and nulled after every run or setup failure, so each
     * display of the panel writes the JAR out again.
     */
    private File _verifierJarFile;
    /**
     * File the verifier process writes its result to; its first line must equal _verifierTimestamp
     * for a pass.
     */
    private File _verifierTempFile;
    /**
     * Launch time in milliseconds as a string, sent on the command line and compared against the
     * temp file after exit.
     */
    private String _verifierTimestamp;
    private JTextArea _textArea;
    /**
     * True once createPanel has built the widgets, so setupUI builds them only on its first call.
     */
    private boolean setupUI = false;
    
    /**
     * Each call resets the static shutdown flag and registers another shutdown hook before
     * building a read-only, word-wrapped text area that fills the panel.
     */
    public void createPanel() {
        _runningShutdown = false;
        // The hook lets a running verification be interrupted and its files removed if the
        // installer quits mid-check.
        Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownHook()));

        this._textArea = new JTextArea();
        this._textArea.setEditable(false);     
        this._textArea.setLineWrap(true);
        this._textArea.setWrapStyleWord(true);
        this._textArea.setFont(UIManager.getFont("Tree.font"));
        
        JScrollPane scroller = new JScrollPane(_textArea);
        scroller.setBorder(new EmptyBorder(0, 0, 0, 0));
        this.setLayout(new BorderLayout());
        this.add(scroller, BorderLayout.CENTER);
        this.setupUI = true;
    }

    /**
     * Resolves the executable and Java home that panelIsDisplayed will use; the result is always
     * true.
     */
    public boolean setupUI(CustomCodePanelProxy cppx) {

    	if (!setupUI)
    		createPanel();
    	
        ResourceManager resources = ResourceManager.getInstance();
        this._textArea.setText(resources.getString("verifyjavavm.text"));

        // we don't check whether the VM folder exists: we just assume it does
        File installDir = new File(cppx.substitute("$USER_INSTALL_DIR$"));

        String vmDirName = cppx.substitute("$OBNERO_VM_VERIFY_BUNDLE$");
        File jreDir = new File(installDir, vmDirName);

        // check if the directory containing the chosen executable is the
        // same directory as the bundled JRE. if that is the case, then we
        // use the Java VM that InstallAnywhere itself was executed with.
        _verifierJavaExecutable = 
            new File(customCodePanelProxy.substitute("$JAVA_EXECUTABLE$"));
        // The executable's grandparent is its JRE root, e.g. <install>/jre/bin/java gives
        // <install>/jre, which is then compared with the bundled folder under the install
        // directory.
        File chosenJreDir = _verifierJavaExecutable.getParentFile().getParentFile();
        System.out.println(
	    "*** bundled JRE: " + jreDir.getAbsolutePath());
        System.out.println(
	    "*** chosen JRE: " + chosenJreDir.getAbsolutePath());
        // File.equals compares the abstract path names, so a match depends on both paths being
        // spelled the same way.
        if (chosenJreDir.equals(jreDir)) {
            // java.home is the VM running the installer itself, so its bin folder holds the
            // executable to test instead.
            File javaBinDir = new File(System.getProperty("java.home"), "bin");
            String rawPlatformID = 
                customCodePanelProxy.substitute("$OBNERO_PLATFORM$");
            int platformID = PlatformActionProxy.getPlatformID(rawPlatformID);
            if (PlatformActionProxy.isWindowsPlatform(platformID)) {
                _verifierJavaExecutable =
                    new File(javaBinDir, "java.exe");
            } else {
                _verifierJavaExecutable =
                    new File(javaBinDir, "java");
            }
        }
        // Derived after the possible swap, so it always matches the executable that will be
        // launched.
        _verifierJavaHome = _verifierJavaExecutable.getParentFile().getParentFile();
        System.out.println(
	    "*** verifying Java executable: " + _verifierJavaExecutable.getAbsolutePath());
    	return true;
    }

    public String getTitle() {
        return ResourceManager.getInstance().getString("verifyjavavm.title");
    }
    
    /**
     * Runs the verification each time the panel is shown; on setup failure it cleans up, shows an
     * error and returns to the previous panel without starting a thread.
     */
    public void panelIsDisplayed() {

        File installDir = new File(customCodePanelProxy.substitute("$USER_INSTALL_DIR$"));

        try {
            extractVerifier(installDir);
        } catch (IOException ex) {
            // Partial files are removed and fields nulled so the next attempt extracts a fresh
            // copy.
            ex.printStackTrace();
            if (_verifierJarFile != null) {
                _verifierJarFile.delete();
                _verifierJarFile = null;
            }
            if (_verifierTempFile != null) {
                _verifierTempFile.delete();
                _verifierTempFile = null;
            }
            ResourceManager resources = ResourceManager.getInstance();	
            ZGStandardDialog dialog = new ZGStandardDialog(
                resources.getString("verifyjavavm.error.cantsetup.title"),
                resources.getString("verifyjavavm.error.cantsetup.label"),
                resources.getString("verifyjavavm.error.cantsetup.detail"));
            dialog.setAlertLevel(1);
            dialog.show();

            // send the user back to reselect the Java VM
            customCodePanelProxy.setVariable("$OBNERO_RESELECTING_VERIFY$", "true");
            // The GUIAccess class object is looked up once by name and cached in guiAccessClass
            // for later calls.
            GUIAccess guiAccess = (GUIAccess) customCodePanelProxy.getService(guiAccessClass == null ? (guiAccessClass = classForName("com.zerog.ia.api.pub.GUIAccess")) : guiAccessClass);
            guiAccess.goPrevious();            
            return;
        }

        String verifyExes = _verifierJavaExecutable.getAbsolutePath();

        // replace java with javaw on Windows platforms, in order to hide the console
        String rawPlatformID = customCodePanelProxy.substitute("$OBNERO_PLATFORM$");
        int platformID = PlatformActionProxy.getPlatformID(rawPlatformID);
        if (PlatformActionProxy.isWindowsPlatform(platformID)) {
            File javaExecutableFile = new File(verifyExes);
            File javawFile = new File(javaExecutableFile.getParent(), "javaw.exe");
            System.out.println("*** java parent: " + javaExecutableFile.getParent());
            System.out.println("*** java path: " + javaExecutableFile.getPath());
            System.out.println("*** javaw: " + javawFile.getAbsolutePath());
            // javaw.exe is used only if it exists and is readable beside java.exe; otherwise the
            // console executable is kept.
            if (javawFile.canRead()) {
                verifyExes = javawFile.getAbsolutePath();
            }
            System.out.println("*** revised java executable: " + verifyExes);
        }
        
        // The version variable selects a resource key, e.g. a value X gives
        // "verifyjavavm.class.X", whose resource string is the verifier's main class name.
        String versionKey = "verifyjavavm.class." + customCodePanelProxy.substitute("$OBNERO_VM_VERIFY_VERSION$");

        // a timestamp lets us check that the results come from this run
        _verifierTimestamp = String.valueOf((new Date()).getTime());

        // Command layout: executable, -classpath, verifier JAR, main class, then three program
        // arguments in fixed order: temp file path, timestamp, Java home.
        List commandList = new ArrayList();
        commandList.add(verifyExes);
        commandList.add("-classpath");
        commandList.add(this._verifierJarFile.getAbsolutePath());
        commandList.add(ResourceManager.getInstance().getString(versionKey));
        commandList.add(this._verifierTempFile.getAbsolutePath());
        commandList.add(String.valueOf(_verifierTimestamp));
        commandList.add(this._verifierJavaHome.getAbsolutePath());

        String[] command = (String[]) commandList.toArray(new String[commandList.size()]);

        // disable navigation while the verifier runs
        this.setNavigationButtonsEnabled(false);

        System.out.print("*** attempting to execute command: ");
        for (int i = 0; i < command.length; i++) {
            System.out.print(command[i] + " ");
        }
        System.out.println();

        // The thread is published under the same class-object monitor the shutdown hook takes, so
        // the hook sees either no thread or a started one.
        synchronized (verifyPanelClass == null ? (verifyPanelClass = classForName("com.obnero.installanywhere.VerifyJavaVMPanel")) : verifyPanelClass) {
            VerifyJavaVMPanel._verifyingThread = 
                new Thread(new VerifierRunnable(command));
            VerifyJavaVMPanel._verifyingThread.start();
        } 
    }

    // the JAR file containing the Java verifier classes is only written out
    // when it is missing or unreadable, or no temp file exists yet.
    private void extractVerifier(File installDir) throws IOException {

        // Extraction happens when the JAR field is null or unreadable, or no temp file exists;
        // after any finished run both fields are null, so this branch is taken again.
        if ((this._verifierJarFile == null || !this._verifierJarFile.canRead()) || this._verifierTempFile == null) {
            // get string for whatever locale we're in, so we get the right name
            // of the verifier JAR. the forward slash is used as the separator
            // when reading the verifier JAR file as a resource.
            ResourceManager resources = ResourceManager.getInstance();
            String separator = File.separator;
            // The on-disk path is built with the platform separator, while the resource lookup
            // below uses "/" with a leading slash.
            this._verifierJarFile = new File(installDir, resources.getStringFormatted("verifyjavavm.extract.jar", separator));

            // get reference to the jar file
            separator = "/";
            InputStream jarFileStream = resources.getResourceAsStream("/" + resources.getStringFormatted("verifyjavavm.extract.jar", separator));

            // create a temp file for the verifier to write to
            this._verifierTempFile = File.createTempFile("jcverify", ".dat");

            // createFileFromStream closes jarFileStream, so it is not reused here.
            VerifyJavaVMPanel.createFileFromStream(jarFileStream, this._verifierJarFile);
        }
    }

    /**
     * Copies the stream into the file in 4096-byte chunks until read returns -1, replacing any
     * existing file; the output is closed before the input, and both close even if the copy
     * throws.
     */
    private static void createFileFromStream(InputStream in, File file) throws IOException {
        // make sure the parent directory exists
        File parent = file.getParentFile();
        parent.mkdirs();

        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            try {
                byte buffer[] = new byte[4096];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Next and Previous are always toggled together.
     */
    private void setNavigationButtonsEnabled(boolean enabled) {
        GUIAccess guiAccess = (GUIAccess) customCodePanelProxy.getService(guiAccessClass == null ? (guiAccessClass = classForName("com.zerog.ia.api.pub.GUIAccess")) : guiAccessClass);
        guiAccess.setNextButtonEnabled(enabled);
        guiAccess.setPreviousButtonEnabled(enabled);            
    }

    /**
     * A non-static inner class, so it reads and clears the panel's file and timestamp fields
     * directly from the background thread.
     */
    private class VerifierRunnable implements Runnable {

        private String[] _command;

        public VerifierRunnable(String[] command) {
            this._command = command;
        }

        public void run() {
            Process process = null;
            boolean verifyFailed = false;

            try {
                // If the process cannot be started, the block below clears the shared thread,
                // deletes the files and, unless the installer is quitting, shows an error and
                // returns to the previous panel.
                process = Runtime.getRuntime().exec(_command);
            } catch (IOException ex) {
                ex.printStackTrace();

                boolean runningShutdown;

                synchronized (verifyPanelClass == null ? (verifyPanelClass = classForName("com.obnero.installanywhere.VerifyJavaVMPanel")) : verifyPanelClass) {
                    runningShutdown = _runningShutdown;
                    _verifyingThread = null;
                    // Thread.interrupted clears any interrupt the shutdown hook may have
                    // delivered, so it does not leak into later code on this thread.
                    Thread.interrupted();
                }

                if (_verifierJarFile != null) {
                    _verifierJarFile.delete();
                    _verifierJarFile = null;
                }
                if (_verifierTempFile != null) {
                    _verifierTempFile.delete();
                    _verifierTempFile = null;
                }

                if (!runningShutdown) {
                    setNavigationButtonsEnabled(true);
                    ResourceManager resources = ResourceManager.getInstance();
                    ZGStandardDialog dialog = new ZGStandardDialog(
                        resources.getString("verifyjavavm.error.cantrun.title"),
                        resources.getString("verifyjavavm.error.cantrun.label"),
                        resources.getString("verifyjavavm.error.cantrun.detail"));
                    dialog.setAlertLevel(1);
                    dialog.show();

                    CustomCodePanel.customCodePanelProxy.setVariable("$OBNERO_RESELECTING_VERIFY$", "true");
                    GUIAccess guiAccess = (GUIAccess) CustomCodePanel.customCodePanelProxy.getService(guiAccessClass == null ? (guiAccessClass = classForName("com.zerog.ia.api.pub.GUIAccess")) : guiAccessClass);
                    guiAccess.goPrevious();
                }
                return;
            }

            try {
                // Both output streams are drained on their own threads so the child cannot block
                // on a full pipe while waitFor waits.
                Thread inputPump = new Thread(new ProcessPump(process.getInputStream()));
                Thread errorPump = new Thread(new ProcessPump(process.getErrorStream()));
                inputPump.start();
                errorPump.start();
                // An interrupt from the shutdown hook ends this wait with InterruptedException,
                // which is counted as a failed verification.
                int returnCode = process.waitFor();
                // A nonzero exit code fails immediately; the temp file is read only after a zero
                // exit.
                if (returnCode != 0) {
                    verifyFailed = true;
                } else {
                    // we also need to check that the timestamp matches, so we
                    // know that the results were written by this run
                    BufferedReader reader = new BufferedReader(new FileReader(_verifierTempFile));
                    String timestamp = reader.readLine();
                    reader.close();
                    // An empty file (readLine returns null) or a timestamp left by an earlier run,
                    // e.g. "1000" when "2000" was sent, both count as failure.
                    if (timestamp == null || !timestamp.equals(_verifierTimestamp)) {
                        verifyFailed = true;
                        System.out.println("*** timestamps did not match: found" + timestamp + " and expected " + _verifierTimestamp);
                    }
                }
                System.out.println("*** return code was: " + returnCode + "\n");
            } catch (IOException ex) {
                ex.printStackTrace();
                verifyFailed = true;
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                verifyFailed = true;
            } finally {

                boolean runningShutdown;

                // Runs on every outcome after a successful start, so shutdown state is read and
                // the thread reference cleared exactly once per run.
                synchronized (verifyPanelClass == null ? (verifyPanelClass = classForName("com.obnero.installanywhere.VerifyJavaVMPanel")) : verifyPanelClass) {
                    // we assign the private static Thread to null and clear
                    // any pending interrupt status
                    runningShutdown = _runningShutdown;
                    _verifyingThread = null;
                    Thread.interrupted();
                } 

                // make sure that the Java verifier process is killed, but
                // only if it is still running
                if (process != null) {
                    try {
                        // exitValue throws IllegalThreadStateException while the process is still
                        // running, as after an interrupted wait, and only then is it destroyed.
                        process.exitValue();
                    } catch (IllegalThreadStateException ex) {
                        process.destroy();
                    }       
                }

                // we have all the info we need, so delete the temporary file
                // and jar file
                if (_verifierJarFile != null) {
                    _verifierJarFile.delete();
                    _verifierJarFile = null;
                }
                if (_verifierTempFile != null) {
                    _verifierTempFile.delete();
                    _verifierTempFile = null;
                }

                // During shutdown no dialogs or navigation happen; the hook is waiting on this
                // thread to finish.
                if (!runningShutdown) {
                    // we only mess with the UI if we are not quitting the app.
                    setNavigationButtonsEnabled(true);
                    if (!verifyFailed) {
                        ((GUIAccess) CustomCodePanel.customCodePanelProxy.getService(guiAccessClass == null ? (guiAccessClass = classForName("com.zerog.ia.api.pub.GUIAccess")) : guiAccessClass)).goNext();
                    } else {
                        final String exitCriteria =
                            CustomCodePanel.customCodePanelProxy.substitute("$OBNERO_VM_VERIFY_FORCE$");
                        // The Boolean constructor yields true only for "true" in any letter case;
                        // any other text, or null, means false.
                        final boolean exitForced = new Boolean(exitCriteria).booleanValue();

                        final int alertLevel;
                        String messageKey;
                        // A forced check shows an error at level 1 and sends the user back to
                        // reselect; otherwise a warning at level 0 is shown and the wizard moves
                        // on.
                        if (exitForced) {
                            alertLevel = 1;
                            messageKey = "verifyjavavm.error.invalidvm.title.error";
                        } else {
                            alertLevel = 0;
                            messageKey = "verifyjavavm.error.invalidvm.title.warning";
                        }

                        final String bigMessage =
                            CustomCodePanel.customCodePanelProxy.substitute("$OBNERO_VM_VERIFY_MESSAGE$");

                        ResourceManager resources = ResourceManager.getInstance();
                        String title = resources.getString(messageKey);
                        ZGStandardDialog dialog;
                        // The variable holds a resource key, not text; when empty, the
                        // two-argument dialog without detail is used.
                        if (bigMessage == null || bigMessage.length() == 0) {
                            dialog = new ZGStandardDialog(title, resources.getString("verifyjavavm.error.invalidvm.label"));
                        } else {
                            dialog = new ZGStandardDialog(title, resources.getString("verifyjavavm.error.invalidvm.label"), resources.getString(bigMessage));
                        }
                        dialog.setAlertLevel(alertLevel);
                        dialog.show();

                        GUIAccess guiAccess = (GUIAccess) CustomCodePanel.customCodePanelProxy.getService(guiAccessClass == null ? (guiAccessClass = classForName("com.zerog.ia.api.pub.GUIAccess")) : guiAccessClass);
                        if (exitForced) {
                            customCodePanelProxy.setVariable("$OBNERO_RESELECTING_VERIFY$", "true");
                            guiAccess.goPrevious();
                        } else {
                            guiAccess.goNext();
                        }
                    }
                } // end if !runningShutdown
            }
        }

    } // end private class VerifierRunnable

    /**
     * Marks the installer as shutting down, interrupts any running verifier thread and joins it so
     * its file deletion finishes before the VM exits.
     */
    private static class ShutdownHook implements Runnable {
        public void run() {
            Thread threadForCleanup = null;
            synchronized (verifyPanelClass == null ? (verifyPanelClass = classForName("com.obnero.installanywhere.VerifyJavaVMPanel")) : verifyPanelClass) {
                _runningShutdown = true;
                // The thread is captured under the lock because the verifier thread nulls
                // _verifyingThread under the same monitor.
                if (_verifyingThread != null) {
                    threadForCleanup = _verifyingThread;
                    _verifyingThread.interrupt();
                }
            }
            if (threadForCleanup != null) {
                // wait for the verifying thread to finish its cleanup
                try {
                    // Joining happens outside the lock, since the verifier thread must take that
                    // lock itself in its finally block.
                    threadForCleanup.join();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    } // end private ShutdownHook

    // cached class objects, looked up by name
    static Class guiAccessClass;
    /**
     * Class object used as the shared monitor for _verifyingThread and _runningShutdown, filled in
     * on first use.
     */
    static Class verifyPanelClass;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so callers inside
     * expressions need no try block.
     */
    static Class classForName(String classname) {
	try {
	    return Class.forName(classname);
	} catch (ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }

} // end public class VerifyJavaVMPanel extends CustomCodePanel
