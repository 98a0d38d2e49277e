/*
 * Console step that warns when the install location conflicts with an existing installation and
 * lets the user go back or continue. executeConsoleAction asks ModuleManager about the directory
 * holding $OBNERO_UNINSTALLER$. On a conflict, it prompts until the user answers yes or no. The
 * verify flag links this step with setup, so a completed check is not run again on the next setup
 * call.
 */
package com.obnero.installanywhere;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.io.File;

public class VerifyVersionConsole extends CustomCodeConsoleAction
{
    /**
     * Cleared after a completed check and set again by the next setup call.
     */
    private boolean verify = true;
    
    /**
     * Returns false once, right after a completed check, and resets the flag; otherwise returns
     * true. Trace: flag true, setup gives true; the check passes and the flag becomes false; the
     * next setup gives false and the flag is true again; the one after gives true.
     */
    public boolean setup()
    {
        if (!verify)
        {
            verify = true;
            
            return false;
        }
        
        return true;
    }
    
    public void executeConsoleAction() throws PreviousRequestException
    {
        ModuleManager manager = ModuleManager.getInstance();
        File installDirectory = new File(consoleProxy.substitute("$OBNERO_UNINSTALLER$")).getParentFile();
        
        if (manager.isInstallConflict(installDirectory))
        {
            ResourceManager resources = ResourceManager.getInstance();
            ConsoleUtils utils = (ConsoleUtils) consoleProxy.getService(ConsoleUtils.class);
            
            utils.wprintln(resources.getString("verifyversion.error.badpath.label"));
            
            String yesSelected = resources.getString("verifyversion.console.yes.label.short.selected");
            String yesUnselected = resources.getString("verifyversion.console.yes.label.short.unselected");
            String noSelected = resources.getString("verifyversion.console.no.label.short.selected");
            String noUnselected = resources.getString("verifyversion.console.no.label.short.unselected");
            
            while (true)
            {
                // The prompt shows yes unselected and no selected, so no is offered as the
                // default; the selected and unselected forms of each answer are both accepted
                // below.
                String responseShort = utils.promptAndGetValue(resources.getStringFormatted("verifyversion.error.badpath.console", new String[] { yesUnselected, noSelected }), false);
                
                // An empty or missing answer goes back to the previous step.
                if ((responseShort == null) || (responseShort.length() == 0))
                {
                    throw new PreviousRequestException();
                }
                
                // A yes answer leaves the loop. An answer matching neither yes nor no falls
                // through and prompts again.
                if (responseShort.equals(yesUnselected) || responseShort.equals(yesSelected))
                {
                    // continue with the installation.
                    break;
                }

                // go back to the previous step.
                if (responseShort.equals(noUnselected) || responseShort.equals(noSelected))
                {
                    throw new PreviousRequestException();
                }
            }
        }
        
        // Reached when there is no conflict or after yes. A PreviousRequestException skips this
        // line, so going back leaves the check active.
        verify = false;
    }
}
