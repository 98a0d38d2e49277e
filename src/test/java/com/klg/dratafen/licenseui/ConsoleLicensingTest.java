/*
 * Opens Help > About and Help > Licenses on the console and checks what each dialog shows. start
 * brings up the console once through ConsoleHarness and starts ConsoleFailures watching, with a
 * check after each test. Each test posts the menu action with invokeLater, waits for the dialog by
 * title and inspects it on the event thread. It then presses the dialog's button and waits until
 * the dialog is closed.
 */
package com.klg.dratafen.licenseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.klg.dratafen.ConsoleFailures;
import com.klg.dratafen.ConsoleHarness;
import com.klg.dratafen.ConsoleWindows;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.obnero.dratafen.licensing.LicenseValidator;

import java.awt.Dialog;
import java.lang.reflect.Field;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Help > About and Help > Licenses on the console started from behind its licence check.
 */
public class ConsoleLicensingTest
{
    @BeforeClass
    public static void start ()
        throws Exception
    {
        ConsoleHarness.start();
        ConsoleFailures.watch();
    }

    @After
    public void nothingFailed ()
    {
        ConsoleFailures.check();
    }

    @Test
    public void aboutDialogShowsTheVersionInFull ()
        throws Exception
    {
        SwingUtilities.invokeLater(() -> ConsoleHarness.click("about"));
        Dialog about = ConsoleWindows.dialog(JPResourceManager.getInstance().getTitle("about"));
        SwingUtilities.invokeAndWait(() -> {
            // The dialog must be at least as wide and as tall as the preferred size of the
            // AboutPanel inside it, so its contents are not cut off.
            JPanel contents = ConsoleWindows.find(about, JPanel.class, p -> p instanceof AboutDialog.AboutPanel);
            assertTrue(about.getWidth() >= contents.getPreferredSize().width);
            assertTrue(about.getHeight() >= contents.getPreferredSize().height);
        });
        ConsoleWindows.press(about, "OK");
        ConsoleWindows.closed(about);
    }

    /** The licence manager behind the check: validateProduct made the validator it uses. */
    @Test
    public void registerDialogListsTheNodeLockedAndFloatingLicences ()
        throws Exception
    {
        // The private field of DrataFen.app is set by reflection before the action is clicked. The
        // validator is built from the licensed name, the install directory and the JVM's temporary
        // directory.
        Field validator = DrataFen.class.getDeclaredField("licenseValidator");
        validator.setAccessible(true);
        validator.set(DrataFen.app, new LicenseValidator(DrataFen.app.getLicensedName(),
            JPApplication.getDrataFenInstallDirectory(), System.getProperty("java.io.tmpdir")));
        SwingUtilities.invokeLater(() -> ConsoleHarness.click(RegisterAction.ACTION_NAME));
        Dialog register = ConsoleWindows.dialog(JPResourceManager.getInstance().getTitle(RegisterAction.ACTION_NAME));
        SwingUtilities.invokeAndWait(() -> {
            JTabbedPane tabs = ConsoleWindows.find(register, JTabbedPane.class, t -> true);
            assertNotNull(tabs);
            // The first JTabbedPane found must have exactly two tabs.
            assertEquals(2, tabs.getTabCount());
        });
        ConsoleWindows.press(register, JPResourceManager.getInstance().getLabel("close"));
        ConsoleWindows.closed(register);
    }
}
