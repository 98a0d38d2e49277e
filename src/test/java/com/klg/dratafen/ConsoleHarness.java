package com.klg.dratafen;

import com.klg.commonconsole.logging.LogConfigurator;
import com.klg.commonconsole.logging.LogUtil;
import com.klg.dratafen.integration.JPIntegrate;
import com.klg.dratafen.integration.TierOneModuleFilter;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Assume;

/**
 * Starts the console as JPConsole.main does, from behind its licence check: the same classes and
 * steps in the same order, on a thread of their own as main runs on the main thread. Where
 * startMainWindow calls validateProduct, the harness goes on as a valid licence does (JPIntegrate in
 * GUI mode); it does not take the single-instance port, so test runs side by side don't meet there.
 * The user is a new one (user.home is a fresh folder), so main runs the settings wizard; the harness
 * cancels it as the user would, which also turns it off.
 * <p>
 * One console per JVM: the first start builds it, later ones return it. Tests needing it are named
 * Console*Test (the build runs those with a display, a JVM each), call
 * <code>ConsoleHarness.start()</code> (it skips them without a display) and then drive it on the
 * event thread, e.g. <code>ConsoleHarness.invoke("options")</code> runs a menu item's action.
 * Usage errors of the arguments, which main shows in a message box, fail the start.
 */
public final class ConsoleHarness
{
    private static JPConsole console;

    private ConsoleHarness ()
    {
    }

    /**
     * The started console; args are the command line of its first start (a snapshot or JPL file).
     */
    public static synchronized JPConsole start (final String... args)
        throws Exception
    {
        Assume.assumeFalse("the console needs a display", GraphicsEnvironment.isHeadless());
        if (console != null) {
            return console;
        }
        System.setProperty("user.home", Files.createTempDirectory("console-user").toString());
        final CountDownLatch started = new CountDownLatch(1);
        final Throwable[] failure = new Throwable[1];
        Thread main = new Thread("main") {
            public void run ()
            {
                try {
                    main(args, started);
                }
                catch (Throwable t) {
                    failure[0] = t;
                    started.countDown();
                }
            }
        };
        main.start();
        if (!started.await(120, TimeUnit.SECONDS)) {
            throw new AssertionError("the console did not start");
        }
        if (failure[0] != null) {
            throw new AssertionError("the console did not start", failure[0]);
        }
        // the wizard main runs after the start, for a new user: cancelled as the user would
        waitFor("the end of the wizard", () -> {
            if (main.getState() == Thread.State.WAITING) {
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
                            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                        }
                    }
                });
            }
            return !main.isAlive();
        });
        console = JPConsole.instance;
        return console;
    }

    /**
     * Runs the named action (a menu item's or toolbar button's) as a click does, on the event
     * thread, and waits for it. One that opens a modal dialog waits until the dialog closes: post
     * it with <code>SwingUtilities.invokeLater(() -> ConsoleHarness.click(action))</code> instead.
     */
    public static void invoke (String action)
        throws Exception
    {
        SwingUtilities.invokeAndWait(() -> click(action));
    }

    /**
     * A click on the item of the named action: its action event reaches the action manager.
     */
    public static void click (String action)
    {
        JPApplication.getActionManager().actionPerformed(
            new ActionEvent(console.getFrame(), ActionEvent.ACTION_PERFORMED, action));
    }

    /**
     * Waits up to a minute for condition.
     */
    public static void waitFor (String what, Callable<Boolean> condition)
        throws Exception
    {
        for (int i = 0; i < 600; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * JPConsole.main's steps, with startMainWindow's in place of its call; started is counted down
     * where main would run the wizard.
     */
    private static void main (String[] args, CountDownLatch started)
    {
        boolean logsOn = LogConfigurator.configLogs();
        DrataFen.logInitMessage("Console");
        LogUtil.logArgs(args);

        args = JPApplication.setUserSettings(args);

        if (!JPApplication.NOSPLASH && !JPApplication.REGISTER_ONLY) {
            JPApplication.displayWaitDialog("/com/klg/dratafen/images/DrataFenSuite_splash.gif");
        }

        JPConsole instance = new JPConsole();
        instance.setLoggingEnabled(logsOn);

        boolean delayWizard = !JPIniFileManager.getInstance().getIniBoolean("Wizard", "WizardDisabled", false);

        ConsoleMainFrame mainFrame = new ConsoleMainFrame("main", instance.getAction("exit"));
        instance.setFrame(mainFrame);
        instance.updateTitle();
        instance.installMainPanelInFrame();
        mainFrame.pack();
        DrataFen.setMainWindowLocation(mainFrame);
        instance.updateMenuBars();

        SettingsFileHandler.getInstance();

        startMainWindow(instance, args, !delayWizard);
        started.countDown();

        if (delayWizard) {
            DrataFen.runWizard();
        }
    }

    /**
     * JPConsole.startMainWindow from behind validateProduct: what a valid licence leads to there,
     * then the rest of its steps.
     */
    private static void startMainWindow (JPConsole instance, String[] args, boolean showWelcome)
    {
        JPApplication.closeWaitDialog();
        instance.getFrame().setVisible(true);

        JPIntegrate.setMode(false, true, true, instance.isUsingDesktopLicense() ? new TierOneModuleFilter() : null);

        if (System.getProperty("port") != null || args.length == 0 || !args[0].toLowerCase().endsWith("jpl")) {
            RunSettingsMgr.getInstance().loadJPL();
        }

        Vector usageErrors = new Vector();
        String tempDir = instance.getOptions().getGeneralOptions().getTemporaryFilesDirectory();
        if (tempDir != null && !JPUtil.isDirectory(tempDir, ".")) {
            usageErrors.add(JPResourceManager.getInstance().getLabel("invalidTempDir"));
        }
        if (System.getProperty("port") == null && args.length > 0) {
            String arg = args[0].toLowerCase();
            if (arg.endsWith(JPConsole.getSuffixForType(0)) || arg.endsWith(JPConsole.getSuffixForType(1))
                || arg.endsWith(JPConsole.getSuffixForType(2))) {
                if (Snapshot.open(new File(args[0]), false)) {
                    showWelcome = false;
                }
                else {
                    usageErrors.add(JPResourceManager.getInstance().getLabel("snapshotNotFound") + args[0]);
                }
            }
            else if (arg.endsWith("jpl")) {
                try {
                    RunSettingsMgr.getInstance().loadSettings(args[0]);
                    showWelcome = false;
                    JPApplication.getActionManager().invokeAction("openSettings");
                }
                catch (Exception e) {
                    usageErrors.add(e.getMessage());
                }
            }
            else {
                usageErrors.add(JPResourceManager.getInstance().getLabel("invalidArgument"));
            }
        }
        if (usageErrors.size() > 0) {
            StringBuffer message = new StringBuffer();
            for (int i = 0; i < usageErrors.size(); i++) {
                message.append((String) usageErrors.elementAt(i)).append("\n\n");
            }
            throw new AssertionError(message);
        }
        if (instance.getOptions().getGeneralOptions().getShowWelcomeScreen() && showWelcome) {
            JPApplication.getActionManager().addAction(new WelcomeDialog.Action());
            JPApplication.getActionManager().invokeAction("welcome");
        }
        instance.programStateChanged();
    }
}
