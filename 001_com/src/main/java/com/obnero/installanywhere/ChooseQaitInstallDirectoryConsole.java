package com.obnero.installanywhere;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.io.File;

/**
 * Used to prompt the user for the qait install directory.
 * Defaults to the value of $QAIT_DEFAULT_INSTALL_DIR$.
 */
public class ChooseQaitInstallDirectoryConsole extends CustomCodeConsoleAction {

    protected ConsoleUtils cu;
    protected ResourceManager rm;

    /**
     * the default dir
     */
    protected String defaultValue;

    public boolean setup() {
        //Acquire the console utils proxy
        cu = (ConsoleUtils) consoleProxy.getService(ConsoleUtils.class);
        rm = ResourceManager.getInstance();
        rm.loadResourceBundle("com.obnero.installanywhere.resources.InstallerResources");

        // Set the default value offered at the prompt
        String qaitDefaultInstallDir =
                this.consoleProxy.substitute("$QAIT_DEFAULT_INSTALL_DIR$");

        if (qaitDefaultInstallDir != null) {
            this.defaultValue = qaitDefaultInstallDir;
        }
        else {
            this.defaultValue = "";
        }

        //always do this action
        return true;
    }

    /**
     * Returns the title of this action.
     */
    public String getTitle() {
        ResourceManager rm = ResourceManager.getInstance();
        rm.loadResourceBundle(
                "com.obnero.installanywhere.resources.InstallerResources");

        return rm.getString("choosedirectory.qait.title");
    }

    /**
     * executeConsoleAction is called when the install has reached this
     * action in the installation sequence.
     */
    public void executeConsoleAction() throws PreviousRequestException {

        boolean keepGoing = false;

        while (keepGoing == false) {
            String resultString =
                    cu.promptAndGetValueWithDefaultValue(
                    rm.getString("choosedirectory.qait.prompt.console"), this.defaultValue);

            // check to see that we have a valid directory and that we can
            // if it doesn't exist, create it
            // write to it.

            File qaitInstallDir = new File(resultString);

            if (!qaitInstallDir.exists()) {
                boolean badness = false;

                File highestDir = qaitInstallDir;

                while (highestDir != null && highestDir.exists() == false) {
                    // it doesn't exist.  Go back a level and check again.
                    highestDir = highestDir.getParentFile();
                }

                badness = !(qaitInstallDir.mkdirs() && qaitInstallDir.exists());

                File tmpdirs = qaitInstallDir;

                while (tmpdirs != null && !tmpdirs.equals(highestDir)) {
                    tmpdirs.delete();
                    tmpdirs = tmpdirs.getParentFile();
                }

                if (badness) {
                    String title =
                            rm.getString(
                            "choosedirectory.exception.create.label");

                    //display a message to the user
                    cu.wprintln(title);
                    cu.wprintln("\n");
                }
                else {
                    keepGoing = true;
                }
            }
            else if (!verifyDirectory(qaitInstallDir)) {
                String bodyText = rm.getString("choosedirectory.exception.isfile");
                cu.wprintln(bodyText);
                cu.wprintln("\n");
            }
            else if (!qaitInstallDir.isAbsolute()) {
                String bodyText =
                        rm.getString(
                        "choosedirectory.exception.relative");
                cu.wprintln(bodyText);
                cu.wprintln("\n");
            }
            else if (!qaitInstallDir.canWrite()) {
                String body = rm.getString(
                        "choosedirectory.exception.notwriteable.label");
                cu.wprintln(body);
                cu.wprintln("\n");
            }
            else {
                keepGoing = true;
            }

            if (keepGoing) {
                // set QAIT_USER_INSTALL_DIR with this user selection
                this.consoleProxy.setVariable("$QAIT_USER_INSTALL_DIR$",
                        qaitInstallDir.getAbsolutePath());
            }

            this.defaultValue = resultString;
        }
    }

    /**
     * This method will check the passed directory.
     * The file must be a directory and the directory
     * must exist. If these conditions are true then
     * return true else return false.
     */
    private boolean verifyDirectory(File dir) {
        boolean dirVerified = false;

        if (dir.exists() && dir.isDirectory()) {
            dirVerified = true;
        }

        return dirVerified;
    }
}
