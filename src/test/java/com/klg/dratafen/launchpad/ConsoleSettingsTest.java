/*
 * Drives the running console's Swing windows from the test thread to make launch settings, then
 * checks the JPL files written and read back. start brings up the console once through
 * ConsoleHarness, starts ConsoleFailures watching and finds where DemoProgram's classes were
 * loaded from. nothingFailed checks for failures after each test. Actions are posted with
 * invokeLater so the test thread stays free to wait, through ConsoleWindows, for the window they
 * open, and all reading and typing of text fields happens on the event thread. Tests run in name
 * order on one console, so state made by one test, such as the J2SE application, is there for
 * later ones.
 */
package com.klg.dratafen.launchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.klg.dratafen.ConsoleFailures;
import com.klg.dratafen.ConsoleHarness;
import com.klg.dratafen.ConsoleWindows;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.RunSettings;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.SettingsFileHandler;
import com.klg.dratafen.components.BrowseButton;
import com.klg.dratafen.configurations.ui.J2SEManageApplicationsDialog;
import com.klg.dratafen.standin.agent.DemoProgram;
import com.klg.dratafen.standin.agent.LauncherTest;
import com.klg.dratafen.wizard.ClasspathTableDialog;
import com.klg.dratafen.wizard.CodeChooser;
import com.klg.dratafen.wizard.FilterPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

/**
 * Launch settings on the console started from behind its licence check: settings of each analysis
 * made in the Launchpad for a J2SE program and for a J2EE application (on an integration of the
 * install tree's default server module), and by the settings wizard, saved as JPL files and
 * loaded back. The program and the integration are made in the console's dialogs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConsoleSettingsTest
{
    /**
     * The demo program's class name, typed as the main class in every form and expected after
     * application= and in filter lines.
     */
    static final String MAIN = DemoProgram.class.getName();

    /**
     * The index of each name is the function number that RunSettings.getFunction is expected to
     * return, so memory is 0 and coverage is 2. Each name also prefixes the action name and the
     * saved file's name.
     */
    static final String[] FUNCTIONS = {"memory", "performance", "coverage"};

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Where DemoProgram was loaded from. It is typed into class path tables and expected back as
     * jvm_args_2.
     */
    static String classPath;

    static JPResourceManager resources;

    @BeforeClass
    public static void start ()
        throws Exception
    {
        ConsoleHarness.start();
        ConsoleFailures.watch();
        resources = JPResourceManager.getInstance();
        // Going through the URI turns an escaped location, such as a space written as %20, into a
        // plain file path.
        classPath = new File(DemoProgram.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    @After
    public void nothingFailed ()
    {
        // Runs after every test, pairing with the watch started in start.
        ConsoleFailures.check();
    }

    /** The editable text fields showing in the container, in their order. */
    static List<JTextField> fields (Container container)
    {
        List<JTextField> fields = new ArrayList<JTextField>();
        // Searches depth first in component order, which is the order type fills them. A hidden,
        // disabled or read-only text field is skipped and, being a JTextField, is not searched
        // further. This must run on the event thread.
        for (Component c : container.getComponents()) {
            if (c instanceof JTextField && c.isShowing() && c.isEnabled() && ((JTextField) c).isEditable()) {
                fields.add((JTextField) c);
            }
            else if (c instanceof Container) {
                fields.addAll(fields((Container) c));
            }
        }
        return fields;
    }

    /** The fields, read on the event thread. */
    static List<JTextField> fieldsNow (Container container)
        throws Exception
    {
        List<JTextField> fields = new ArrayList<JTextField>();
        // Copies the fields on the event thread so the waiting lambdas can count them from the
        // test thread.
        SwingUtilities.invokeAndWait(() -> fields.addAll(fields(container)));
        return fields;
    }

    /** Types the values into the container's editable text fields, the first ones in order. */
    static void type (Container container, String... values)
        throws Exception
    {
        // Values go into the first values.length fields found by fields. More values than fields
        // makes get throw, which invokeAndWait passes back wrapped in an
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> fields = fields(container);
            for (int i = 0; i < values.length; i++) {
                fields.get(i).setText(values[i]);
            }
        });
    }

    /** The class path's "..." button in the container (the second of its table buttons) gives the path. */
    static void giveClassPath (Container container)
        throws Exception
    {
        // Posted without waiting because the click opens the class path dialog, which the test
        // thread then finds and fills.
        SwingUtilities.invokeLater(() -> {
            List<JButton> tables = new ArrayList<JButton>();
            // tables.add always returns true, so the predicate is always false. find therefore
            // never stops early and collects every "..." button that is not a BrowseButton, in
            // order, and get(1) is the second of them.
            ConsoleWindows.find(container, JButton.class, b -> "...".equals(b.getText()) && !(b instanceof BrowseButton) && !tables.add(b));
            tables.get(1).doClick();
        });
        ClasspathTableDialog table = ConsoleWindows.window(ClasspathTableDialog.class);
        // Row 0, column 1 of the dialog's table receives the class path before OK is pressed.
        SwingUtilities.invokeAndWait(() -> ConsoleWindows.find(table, JTable.class, t -> true).setValueAt(classPath, 0, 1));
        ConsoleWindows.press(table, resources.getLabel("ok"));
        ConsoleWindows.closed(table);
    }

    static Dialog launchpad ()
        throws Exception
    {
        // The title prefix comes from the DrataFenSettings message with an empty argument, so the
        // Launchpad is found whatever settings name follows it.
        String prefix = resources.getMessage("DrataFenSettings", "");
        return ConsoleWindows.dialog("the Launchpad", d -> d.getTitle() != null && d.getTitle().startsWith(prefix));
    }

    /** Runs the action that makes new settings, not saving the changed ones it replaces. */
    static Dialog newSettings (String action)
        throws Exception
    {
        // A one-element array, so the lambda on the event thread can hand the flag back.
        boolean[] changed = new boolean[1];
        SwingUtilities.invokeAndWait(() -> changed[0] = RunSettingsMgr.getInstance().isSettingsModified()
            || RunSettingsMgr.getInstance().isConfigurationModified());
        SwingUtilities.invokeLater(() -> ConsoleHarness.click(action));
        // The action is expected to ask, under the RDrestoreDefaultsConfirm title, only when the
        // current settings or configuration were changed. Answering "No" drops those changes.
        if (changed[0]) {
            ConsoleWindows.press(ConsoleWindows.dialog(resources.getTitle("RDrestoreDefaultsConfirm")), "No");
        }
        return launchpad();
    }

    /**
     * Save As in the Launchpad, OK, then Session > Load Settings File: the settings loaded, as the
     * Launchpad they open in shows them.
     */
    static RunSettings saveAsAndLoadBack (Dialog launchpad, File jpl)
        throws Exception
    {
        ConsoleWindows.press(launchpad, JPResourceManager.getInstance().getLabel("RDsaveAs"));
        ConsoleWindows.choose(jpl);
        // Saving may finish after the press returns, so the file is polled until it has content
        // before OK closes the Launchpad.
        ConsoleHarness.waitFor("the saved settings", () -> jpl.length() > 0);
        ConsoleWindows.press(launchpad, resources.getLabel("ok"));
        ConsoleWindows.closed(launchpad);

        // Loading the same file opens a new Launchpad. The settings are read from the manager on
        // the event thread while it is up, and the manager's settings file must be the absolute
        // form of jpl.
        SwingUtilities.invokeLater(() -> ConsoleHarness.click(SettingsFileHandler.LoadSettingsAction.ACTION_NAME));
        ConsoleWindows.choose(jpl);
        Dialog loaded = launchpad();
        RunSettings[] settings = new RunSettings[1];
        SwingUtilities.invokeAndWait(() -> settings[0] = RunSettingsMgr.getInstance().getCurrentSettings());
        assertEquals(jpl.getAbsoluteFile(), RunSettingsMgr.getInstance().getSettingsFile());
        // Cancel closes the loaded Launchpad, and the returned settings are those read while it
        // was open.
        ConsoleWindows.press(loaded, resources.getLabel("cancel"));
        ConsoleWindows.closed(loaded);
        return settings[0];
    }

    static String read (File file)
        throws Exception
    {
        // ISO-8859-1 maps each byte to one char, so any file content decodes without error. The
        // callers then search for whole lines between \n characters.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void j2seSettingsOfEachAnalysisAreSavedAsJplAndLoadedBack ()
        throws Exception
    {
        // the program, added in Session > Manage J2SE Applications
        SwingUtilities.invokeLater(() -> ConsoleHarness.click(J2SEManageApplicationsDialog.ManageJ2SEApplicationsAction.ACTION_NAME));
        // Add shows a form with four editable fields, filled in order with the name Demo, the main
        // class, the working directory and the running JVM's java executable.
        Dialog manage = ConsoleWindows.window(J2SEManageApplicationsDialog.class);
        ConsoleWindows.press(manage, resources.getString("Add"));
        ConsoleHarness.waitFor("the new application", () -> fieldsNow(manage).size() == 4);
        type(manage, "Demo", MAIN, tmp.getRoot().getPath(), System.getProperty("java.home") + "/bin/java");
        giveClassPath(manage);
        ConsoleWindows.press(manage, resources.getLabel("apply"));
        // No editable field left means Apply saved the application.
        ConsoleHarness.waitFor("the saved application", () -> fieldsNow(manage).isEmpty());
        ConsoleWindows.press(manage, resources.getLabel("close"));
        ConsoleWindows.closed(manage);

        // For each function, a new Launchpad is opened through the action named
        // <function>J2SESettings, saved as <function>.jpl and loaded back.
        for (int function = 0; function < 3; function++) {
            File jpl = new File(tmp.getRoot(), FUNCTIONS[function] + ".jpl");
            RunSettings loaded = saveAsAndLoadBack(newSettings(FUNCTIONS[function] + "J2SESettings"), jpl);
            String saved = read(jpl);
            // Each key has a newline on both sides so it matches a whole line, not the start of a
            // longer value. The file content is the failure message.
            assertTrue(saved, saved.contains("\n-jp_function=" + FUNCTIONS[function] + "\n"));
            assertTrue(saved, saved.contains("\napplication=" + MAIN + "\n"));
            assertTrue(saved, saved.contains("\njvm_args_2=" + classPath + "\n"));
            assertTrue(saved, saved.contains("\nconsole_configuration_name=Demo\n"));
            assertTrue(loaded.isJ2SE());
            assertEquals(function, loaded.getFunction());
        }
    }

    @Test
    public void j2eeSettingsOnAnIntegrationOfTheDefaultServerAreSavedAsJplAndLoadedBack ()
        throws Exception
    {
        // the integration, made in Session > Integrate with the default server module, then the
        // application on it
        SwingUtilities.invokeLater(() -> ConsoleHarness.click("JPASIntegrate"));
        // The dialog's Add first shows six editable fields for the integration. After Apply, the
        // first tab is selected, and Add there shows one field, the application's name.
        Dialog manage = ConsoleWindows.dialog(resources.getTitle("ManageJ2EEApplicationsDisplay"));
        ConsoleWindows.press(manage, resources.getString("Add"));
        ConsoleHarness.waitFor("the new integration", () -> fieldsNow(manage).size() == 6);
        type(manage, "demo", MAIN, classPath, System.getProperty("java.home") + "/bin/java", tmp.getRoot().getPath(),
             new File(tmp.getRoot(), "startDemo.sh").getPath());
        ConsoleWindows.press(manage, resources.getLabel("apply"));
        ConsoleHarness.waitFor("the saved integration", () -> fieldsNow(manage).isEmpty());
        SwingUtilities.invokeAndWait(() -> ConsoleWindows.find(manage, JTabbedPane.class, t -> true).setSelectedIndex(0));
        ConsoleWindows.press(manage, resources.getString("Add"));
        ConsoleHarness.waitFor("the new application", () -> fieldsNow(manage).size() == 1);
        type(manage, "DemoServer");
        ConsoleWindows.press(manage, resources.getLabel("apply"));
        ConsoleHarness.waitFor("the saved application", () -> fieldsNow(manage).isEmpty());
        ConsoleWindows.press(manage, resources.getLabel("close"));
        ConsoleWindows.closed(manage);

        File jpl = new File(tmp.getRoot(), "server.jpl");
        // Only memory settings are made here, so the loaded function is expected to be 0.
        RunSettings loaded = saveAsAndLoadBack(newSettings("memoryJ2EESettings"), jpl);
        String saved = read(jpl);
        assertTrue(saved, saved.contains("\n-jp_is_application=false\n"));
        assertTrue(saved, saved.contains("\n-jp_function=memory\n"));
        assertTrue(saved, saved.contains("\nconsole_app_server=_Other Server\n"));
        assertTrue(saved, saved.contains("\nconsole_integration_id=demo\n"));
        assertFalse(loaded.isJ2SE());
        assertEquals(0, loaded.getFunction());
    }

    @Test
    public void wizardSavesTheSettingsItMakesForANewApplication ()
        throws Exception
    {
        // The wizard's pages are stepped through with Next: a first page, the analysis (coverage),
        // the program type (J2SE), a new configuration, the main class and working directory with
        // the class path, the JVM, the configuration name, the filters and the settings file.
        SwingUtilities.invokeLater(() -> ConsoleHarness.click(SettingsFileHandler.RunWizardAction.ACTION_NAME));
        Dialog wizard = ConsoleWindows.dialog(resources.getString("WizardTitle"));
        String next = JPResourceManager.getInstance().getString("next");
        ConsoleWindows.press(wizard, next);
        choose(wizard, "coverageChoice");
        ConsoleWindows.press(wizard, next);
        choose(wizard, "j2seChoice");
        ConsoleWindows.press(wizard, next);
        // the J2SE test made an application: a new one
        choose(wizard, "WizCreateNewConfiguration");
        ConsoleWindows.press(wizard, next);
        // The application page is recognised by its two editable fields.
        ConsoleHarness.waitFor("the application page", () -> fieldsNow(wizard).size() == 2);
        type(wizard, MAIN, tmp.getRoot().getPath());
        giveClassPath(wizard);
        ConsoleWindows.press(wizard, next);
        // the Java virtual machine, then the name of the configuration
        ConsoleWindows.press(wizard, next);
        // The name page is recognised by a single, empty editable field.
        ConsoleHarness.waitFor("the configuration page", () -> fieldsNow(wizard).size() == 1
            && fieldsNow(wizard).get(0).getText().isEmpty());
        type(wizard, "WizardDemo");
        ConsoleWindows.press(wizard, next);
        // the filters, then the settings file
        ConsoleWindows.press(wizard, next);
        File jpl = new File(tmp.getRoot(), "wizard.jpl");
        // The settings file page is recognised by a single field already holding a .jpl path,
        // which is then replaced with wizard.jpl.
        ConsoleHarness.waitFor("the settings file page", () -> fieldsNow(wizard).size() == 1
            && fieldsNow(wizard).get(0).getText().endsWith(".jpl"));
        type(wizard, jpl.getPath());
        ConsoleWindows.press(wizard, next);
        ConsoleWindows.press(wizard, resources.getString("finished"));
        ConsoleWindows.closed(wizard);

        String saved = read(jpl);
        assertTrue(saved, saved.contains("\n-jp_function=coverage\n"));
        assertTrue(saved, saved.contains("\napplication=" + MAIN + "\n"));
        assertTrue(saved, saved.contains("\nconsole_configuration_name=WizardDemo\n"));
    }

    @Test
    public void jplWithoutAConfigurationNameIsLoadedAndGetsTheNameOfItsNewConfiguration ()
        throws Exception
    {
        // settings as jplauncher -jp_export_jpl writes them (from behind its licence check), with a
        // filter and a trigger
        File jpl = new File(tmp.getRoot(), "exported.jpl");
        // The launcher writes the JPL from these options, with the filter given only as MAIN* and
        // the program's class path given through -cp.
        LauncherTest.run("-jp_function=coverage", "-jp_collect_data=" + MAIN + "*:include",
            "-jp_trigger=" + MAIN + ".fib():entry(1;1;all):take_snapshot", "-jp_working_dir=" + tmp.newFolder("exported").getPath(),
            "-jp_java=" + System.getProperty("java.home") + "/bin/java", "-jp_export_jpl=" + jpl, "-cp", classPath, MAIN);

        // loaded, and the name of the configuration made for it written back into the file
        SwingUtilities.invokeLater(() -> ConsoleHarness.click(SettingsFileHandler.LoadSettingsAction.ACTION_NAME));
        ConsoleWindows.choose(jpl);
        // A JPL without console_configuration_name makes the console offer a new configuration.
        // Yes accepts it, and the file is then expected to carry that configuration's name,
        // DemoProgram's simple name.
        ConsoleWindows.press(ConsoleWindows.dialog(resources.getTitle("NewConfigurationCreated")), "Yes");
        Dialog loaded = launchpad();
        ConsoleWindows.press(loaded, resources.getLabel("cancel"));
        ConsoleWindows.closed(loaded);
        String saved = read(jpl);
        // No closing \n here, so any value starting with the simple name passes.
        assertTrue(saved, saved.contains("\nconsole_configuration_name=" + DemoProgram.class.getSimpleName()));
        // The collect filter, given as MAIN*:include, is expected back in the full
        // MAIN*.*():include form, while the trigger comes back unchanged.
        assertTrue(saved, saved.contains("\n-jp_collect_data=" + MAIN + "*.*():include\n"));
        assertTrue(saved, saved.contains("\n-jp_trigger=" + MAIN + ".fib():entry(1;1;all):take_snapshot\n"));
        // the class path is the program's, not an argument of its JVM
        assertFalse(saved, saved.contains("=classpath"));
    }

    /** A directory chosen for a filter gives the package of the class in it, cut at that directory. */
    @Test
    public void codeChooserGivesThePackageOfTheChosenDirectory ()
        throws Exception
    {
        // The folder is named after the class's last package segment, st.
        File st = tmp.newFolder("st");
        // ClassWriter(0) computes no frames or maxima, and the class written has no fields or
        // methods.
        ClassWriter cw = new ClassWriter(0);
        cw.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, "org/example/test/st/A", null, "java/lang/Object", null);
        Files.write(new File(st, "A.class").toPath(), cw.toByteArray());
        String[] spec = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            CodeChooser chooser = new CodeChooser(0);
            // The chooser is given the directory, not the class file.
            chooser.setSelectedFile(st);
            spec[0] = chooser.getSelectedCode()[0].getSpec();
        });
        // The expected spec is the class's package, ending at st, the name of the chosen
        // directory.
        assertEquals("org.example.test.st", spec[0]);
    }

    @Test
    public void generatedFiltersHoldEveryPackageOfAJarWithAJarInIt ()
        throws Exception
    {
        // classes before and after a nested jar, whose class is in a package of its own
        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        // The inner jar holds one entry, beta/B.class, with no bytes. Only the entry paths carry
        // the packages expected.
        try (ZipOutputStream zip = new ZipOutputStream(inner)) {
            zip.putNextEntry(new ZipEntry("beta/B.class"));
        }
        File jar = tmp.newFile("outer.jar");
        // The nested jar sits between alpha and gamma, so the packages are found before, inside
        // and after it.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
            zip.putNextEntry(new ZipEntry("alpha/A.class"));
            zip.putNextEntry(new ZipEntry("lib/inner.jar"));
            zip.write(inner.toByteArray());
            zip.putNextEntry(new ZipEntry("gamma/C.class"));
        }
        Vector<String> elements = new Vector<String>();
        elements.add(jar.getPath());

        // Generate Defaults of the J2SE and the J2EE filters, coverage's
        List<String> specs = new ArrayList<String>();
        // The filter panels are made and filled on the event thread, and the J2SE panel is given
        // demo.Main as its main class.
        SwingUtilities.invokeAndWait(() -> {
            FilterPanel j2se = new FilterPanel(new RunSettings(2), 8, "demo.Main", 2);
            new J2SEFilterGenerator(j2se).generateFilterDefaults(elements);
            FilterPanel j2ee = new FilterPanel(new RunSettings(2), 8, 2);
            new J2EEFilterGenerator(j2ee).generateFilterDefaults(elements);
            for (FilterPanel panel : new FilterPanel[] {j2se, j2ee}) {
                StringBuilder rows = new StringBuilder();
                // Column 1 of every row is joined with spaces, giving one string per panel.
                for (int i = 0; i < panel.getTable().getRowCount(); i++) {
                    rows.append(panel.getTable().getValueAt(i, 1)).append(' ');
                }
                specs.add(rows.toString());
            }
        });
        // Both generators must list all three packages.
        for (String rows : specs) {
            assertTrue(rows, rows.contains("alpha.") && rows.contains("beta.") && rows.contains("gamma."));
        }
        // the J2SE filters keep the main class's on top
        assertTrue(specs.get(0), specs.get(0).startsWith("demo.*.*() "));
    }

    /** Picks the radio button with the text of the key. */
    static void choose (Dialog dialog, String key)
        throws Exception
    {
        // Polls until a radio button with the key's text is in the dialog, clicking it in the same
        // poll. find and click are separate event-thread tasks, and the poll ends once the click
        // is made.
        String text = resources.getString(key);
        ConsoleHarness.waitFor(text, () -> {
            JRadioButton[] button = new JRadioButton[1];
            SwingUtilities.invokeAndWait(() -> button[0] = ConsoleWindows.find(dialog, JRadioButton.class, b -> text.equals(b.getText())));
            if (button[0] != null) {
                SwingUtilities.invokeAndWait(() -> button[0].doClick());
            }
            return button[0] != null;
        });
    }
}
