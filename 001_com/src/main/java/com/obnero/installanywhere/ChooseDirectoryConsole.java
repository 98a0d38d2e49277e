package com.obnero.installanywhere;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.InstallerResources;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.io.File;

/**
 * Used to prompt the user for the install directory.
 */
public class ChooseDirectoryConsole extends CustomCodeConsoleAction {

    protected ConsoleUtils cu;
    protected ResourceManager rm;

    public boolean setup() {
        //Acquire the console utils proxy
        cu = (ConsoleUtils) consoleProxy.getService(ConsoleUtils.class);
        rm = ResourceManager.getInstance();
        rm.loadResourceBundle("com.obnero.installanywhere.resources.InstallerResources");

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

        return rm.getString("choosedirectory.title");
    }

    /**
     * executeConsoleAction is called when the install has reached this
     * action in the installation sequence.
     */
    public void executeConsoleAction() throws PreviousRequestException {

        boolean keepGoing = false;

        while (keepGoing == false) {
            String resultString = cu.promptAndGetValue(
                    rm.getString("choosedirectory.label.console"), true);

            // check to see that we have a valid directory and that we can
            // if it doesn't exist, create it
            // write to it.

            File installDir = new File(resultString);

            if (!installDir.exists()) {
                boolean badness = false;

                File highestDir = installDir;
                while (highestDir != null && highestDir.exists() == false) {
                    // it doesn't exist.  Go back a level and check again.
                    highestDir = highestDir.getParentFile();
                }

                badness = !(installDir.mkdirs() && installDir.exists());

                File tmpdirs = installDir;
                while (tmpdirs != null && !tmpdirs.equals(highestDir)) {
                    tmpdirs.delete();
                    tmpdirs = tmpdirs.getParentFile();
                }

                if (badness) {
                    String title = rm.getString(
                            "choosedirectory.exception.create.label");
                    //display a message to the user
                    cu.wprintln(title);
                    cu.wprintln("\n");
                }
                else {
                    keepGoing = true;
                }
            }
            else if (!verifyDirectory(installDir)) {
                String bodyText = rm.getString(
                        "choosedirectory.exception.isfile");
                cu.wprintln(bodyText);
                cu.wprintln("\n");
            }
            else if (!installDir.isAbsolute()) {
                String bodyText = rm.getString(
                        "choosedirectory.exception.relative");
                cu.wprintln(bodyText);
                cu.wprintln("\n");
            }
            else if (!installDir.canWrite()) {
                String body = rm.getString(
                        "choosedirectory.exception.notwriteable.label");
                cu.wprintln(body);
                cu.wprintln("\n");
            }
            else {
                keepGoing = true;
            }

            if (keepGoing) {
                // get InstallerResources handle
                InstallerResources installerResources =
                        (InstallerResources)
                        consoleProxy.getService(InstallerResources.class);

                installerResources.setInstallDirectory(installDir.getAbsolutePath());
            }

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
