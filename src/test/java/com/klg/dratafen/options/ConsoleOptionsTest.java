/*
 * Applies one change in Tools > Options and checks it both in the running console's options and in
 * DrataFenConsole.ini under the user's ini directory. The single test starts the console itself
 * and unticks the warn-on-unsaved-snapshots box, then presses Apply and waits for the saved line.
 * It checks the getter, closes the dialog with OK and checks for failures.
 */
package com.klg.dratafen.options;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.klg.dratafen.ConsoleFailures;
import com.klg.dratafen.ConsoleHarness;
import com.klg.dratafen.ConsoleWindows;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Tools > Options on the console started from behind its licence check: a change applied in the
 * dialog is in force and saved in the user's ini file.
 */
public class ConsoleOptionsTest
{
    @Test
    public void appliedChangeIsSavedInTheUsersIniFile ()
        throws Exception
    {
        ConsoleHarness.start();
        ConsoleFailures.watch();
        JPResourceManager resources = JPResourceManager.getInstance();
        SwingUtilities.invokeLater(() -> ConsoleHarness.click(Options.Action.ACTION_NAME));
        Dialog dialog = ConsoleWindows.dialog(resources.getString("OptionsDialogTitle"));
        String warn = resources.getString("WarnOnUnsavedSnapshots");
        SwingUtilities.invokeAndWait(() -> {
            JCheckBox box = ConsoleWindows.find(dialog, JCheckBox.class, b -> warn.equals(b.getText()));
            // The box is expected ticked before the click, so the click sets the option to false,
            // the value then looked for in the file and through the getter.
            assertTrue(box.isSelected());
            box.doClick();
        });
        ConsoleWindows.press(dialog, JPResourceManager.getInstance().getLabel("apply"));

        File ini = new File(JPApplication.getIniFileDirectory(), "DrataFenConsole.ini");
        // The file is polled because it may be written after Apply returns. exists is checked
        // first so the lines are read only once the file is there.
        ConsoleHarness.waitFor("the option in the ini file",
            () -> ini.exists() && Files.readAllLines(ini.toPath()).contains("WarnOnUnsavedSnapshots=false"));
        assertFalse(JPConsole.instance.getOptions().getGeneralOptions().getWarnOnUnsavedSnapshots());
        ConsoleWindows.press(dialog, JPResourceManager.getInstance().getLabel("ok"));
        ConsoleWindows.closed(dialog);
        ConsoleFailures.check();
    }
}
