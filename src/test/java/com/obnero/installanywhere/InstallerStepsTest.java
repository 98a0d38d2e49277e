/*
 * Drives installer actions, panels and console steps through CustomCodeRunner. The runner takes a
 * command word, a properties file of installer variables, a target directory and step class names
 * run in the given order, and its return value is the exit code checked here. setUp resets the
 * ModuleManager singleton and writes a fresh variables file for each test, and tests append
 * further lines to it. Console steps are fed through a replaced System.in and System.out, which
 * are restored after each test. Verifier classes and the panel run in separate JVMs started by
 * java().
 */
package com.obnero.installanywhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.obnero.installanywhere.host.CustomCodeRunner;
import com.raldaro.installanywhere.JavaAgentConfigSilent;
import com.raldaro.installanywhere.SPIConfigAction;
import com.raldaro.installanywhere.SelectFoglight5HomeDirectoryConsole;

/** The installer steps, run by the example host as the installer framework would run them. */
public class InstallerStepsTest {
    /**
     * The full install sequence. Resources load first, licensing comes before module detection and
     * selection, and completion comes last.
     */
    private static final String[] INSTALL = {
        ResourceLoaderAction.class.getName(), LicenseExternallyAction.class.getName(),
        DetectModulesAction.class.getName(), SelectDefaultModulesAction.class.getName(),
        SetInstallationBundlesAction.class.getName(), InstallModulesAction.class.getName(),
        CreateScriptAction.class.getName(), InstallModulesCompleteAction.class.getName() };
    /**
     * The uninstall run reuses three of the install classes. The assertions after it show the
     * command word making them remove the modules file and the script.
     */
    private static final String[] UNINSTALL = {
        ResourceLoaderAction.class.getName(), InstallModulesAction.class.getName(),
        CreateScriptAction.class.getName() };

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Captured when the test object is built, so restoreConsole can put back the real streams
     * after a test replaces them.
     */
    private final InputStream stdin = System.in;
    private final PrintStream stdout = System.out;
    private File variables;
    private File target;

    @Before
    public void setUp() throws Exception {
        // one installer run per test, as each runs in its own VM
        ModuleManager.getInstance().setLicensedComponentList(new ArrayList());
        ModuleManager.getInstance().setInstallComponentList(null);
        target = new File(tmp.getRoot(), "product");
        variables = tmp.newFile("variables.properties");
        FileWriter w = new FileWriter(variables);
        // The base variables, including three install bundles. Placeholders between dollar signs
        // are expected to be replaced with the target directory.
        w.write("PRODUCT_NAME=DrataFen\n"
            + "OBNERO_PLATFORM=LINUX\n"
            + "OBNERO_MODULES_PATH=modules.xml\n"
            + "OBNERO_UNINSTALLER=$USER_INSTALL_DIR$/Uninstall/Uninstall DrataFen\n"
            + "OBNERO_ENV_HOME_NAME=DRATAFEN_HOME\n"
            + "OBNERO_ENV_SCRIPT=dratafenenv\n"
            + "INSTALL_BUNDLES=console,profiler,coverage\n");
        w.close();
    }

    @After
    public void restoreConsole() {
        System.setIn(stdin);
        System.setOut(stdout);
    }

    @Test
    public void installsTheLicensedModulesAndUninstallsThem() throws Exception {
        // Only this test appends a licence line. Without one, the abort test below shows the
        // install ending with 1.
        Files.write(variables.toPath(), "OBNERO_LICENSE=unlicensed\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
        // the framework puts its uninstaller here
        new File(target, "Uninstall").mkdirs();

        assertEquals(0, CustomCodeRunner.run("install", variables, target, INSTALL));
        File modules = new File(target, "Uninstall/modules.xml");
        String document = new String(Files.readAllBytes(modules.toPath()), "UTF-8");
        // (?s) lets .* cross line breaks, and [^>]* keeps the id and the installed attribute
        // inside the same tag.
        assertTrue(document, document.matches("(?s).*id=\"profiler\"[^>]*installed=\"true\".*"));
        // memory is no bundle of this installer, so it is not licensed
        assertTrue(document, document.matches("(?s).*id=\"memory\"[^>]*installed=\"false\".*"));
        assertTrue(new File(target, "dratafenenv.sh").isFile());

        // The uninstall is expected to remove both the modules file and the generated script.
        assertEquals(0, CustomCodeRunner.run("uninstall", variables, target, UNINSTALL));
        assertFalse(modules.exists());
        assertFalse(new File(target, "dratafenenv.sh").exists());
    }

    @Test
    public void abortsWhenNoBundleIsLicensed() throws Exception {
        new File(target, "Uninstall").mkdirs();

        // Exit code 1, and no modules file, when no bundle is licensed.
        assertEquals(1, CustomCodeRunner.run("install", variables, target, INSTALL));
        assertFalse(new File(target, "Uninstall/modules.xml").exists());
    }

    @Test
    public void anAbortStopsTheRunWithItsCode() throws Exception {
        // An agent host containing a space is expected to abort the run with -1. The script step
        // after it never runs, so no script appears.
        Files.write(variables.toPath(), "AGENT_HOST=no host\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);

        assertEquals(-1, CustomCodeRunner.run("install", variables, target, new String[] {
            ResourceLoaderAction.class.getName(), JavaAgentConfigSilent.class.getName(), CreateScriptAction.class.getName() }));
        assertFalse(new File(target, "dratafenenv.sh").exists());
    }

    @Test
    public void spiConfigWritesItsFileUnderTheTarget() throws Exception {
        // The first magic folder is set to the install directory, so the action looks for its file
        // under the target. Two comma-separated hosts are each expected to get a corbaloc
        // reference on port 9999.
        Files.write(variables.toPath(), "USER_MAGIC_FOLDER_1=$USER_INSTALL_DIR$\nAGENT_HOST=hostA,hostB\nAGENT_PORT=9999\n".getBytes(),
            java.nio.file.StandardOpenOption.APPEND);
        File refs = new File(target, "cache/SPINetwork/SPINetwork/0/ORBInitRefs.xml");
        refs.getParentFile().mkdirs();
        // The file must already exist with an empty Rows element for the action to fill in.
        Files.write(refs.toPath(), "<Properties><Rows/></Properties>".getBytes());

        assertEquals(0, CustomCodeRunner.run("install", variables, target, new String[] { SPIConfigAction.class.getName() }));
        String document = new String(Files.readAllBytes(refs.toPath()), "UTF-8");
        assertTrue(document, document.contains("corbaloc::1.2@hostA:9999/JBoss/Naming/root")
            && document.contains("corbaloc::1.2@hostB:9999/JBoss/Naming/root"));
    }

    @Test
    public void writesTheScriptWithTheVariablesSubstituted() throws Exception {
        assertEquals(0, CustomCodeRunner.run("install", variables, target, new String[] {
            ResourceLoaderAction.class.getName(), CreateScriptAction.class.getName() }));

        String script = new String(Files.readAllBytes(new File(target, "dratafenenv.sh").toPath()));
        // The home variable named in the variables file is expected to be written with the
        // target's absolute path in quotes, followed by an export line.
        assertTrue(script, script.contains("DRATAFEN_HOME=\"" + target.getAbsolutePath() + "\"\nexport DRATAFEN_HOME"));
    }

    @Test
    public void refusesADirectoryThatDoesNotExist() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        // A single input line naming a path that does not exist.
        System.setIn(new ByteArrayInputStream((new File(tmp.getRoot(), "missing").getPath() + "\n").getBytes()));

        // the input ends after the refused answer, which counts as going back
        assertEquals(CustomCodeRunner.PREVIOUS, CustomCodeRunner.run("install", variables, target, new String[] {
            SelectFoglight5HomeDirectoryConsole.class.getName() }));
        // The message is looked up through ResourceManager, so the assertion does not depend on
        // the message text or language.
        assertTrue(out.toString(), out.toString().contains(
            ResourceManager.getInstance().getString("error.exception.isfile")));
    }

    @Test
    public void consoleDirectoryChoiceTakesADirectoryWhoseParentsAreMissing() throws Exception {
        // relative, so no parent of it exists
        File missing = new File("dratafen-" + System.nanoTime(), "product");
        System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
        System.setIn(new ByteArrayInputStream((missing.getPath() + "\n").getBytes()));

        // Exit 0 shows the console step accepted the directory even though its parents are
        // missing.
        assertEquals(0, CustomCodeRunner.run("install", variables, target, new String[] {
            ChooseDirectoryConsole.class.getName() }));
        // the check leaves nothing behind
        assertFalse(missing.getAbsoluteFile().getParentFile().exists());
    }

    @Test(timeout = 60000)
    public void commandWithMuchOutputFinishes() throws Exception {
        File output = tmp.newFile("output.txt");
        // 1 << 20 is 1,048,576 zero bytes for cat to print, more than an OS pipe buffer usually
        // holds. The step only finishes if the command's output is read while it runs, and the 60
        // s timeout turns a hang into a failure.
        Files.write(output.toPath(), new byte[1 << 20]);
        Files.write(variables.toPath(), ("COMMAND_TO_EXECUTE=cat " + output.getPath() + "\n").getBytes(),
            java.nio.file.StandardOpenOption.APPEND);

        assertEquals(0, CustomCodeRunner.run("install", variables, target, new String[] {
            ExecuteCommandAction.class.getName() }));
    }

    @Test
    public void verifierWritesTheTimestampOnlyWhenTheVMPasses() throws Exception {
        File result = tmp.newFile("verify.dat");
        String home = System.getProperty("java.home");

        // The verifier is given a result file, the text 12345 and a Java home. On success it is
        // expected to exit 0 and write that text as the file's first line.
        assertEquals(0, verify(VerifyJava140PlusVM.class, result, home));
        assertEquals("12345", Files.readAllLines(result.toPath()).get(0));

        // no tools.jar in an empty Java home
        assertEquals(1, verify(VerifyJava122PlusJDK.class, tmp.newFile("other.dat"), tmp.newFolder("jdk").getPath()));
    }

    @Test
    public void verifyPanelPassesThisJavaVM() throws Exception {
        // the panel's window needs a display; this test VM is headless, the installer's VM is not
        Assume.assumeTrue("the panel needs a display", System.getenv("DISPLAY") != null);
        Files.write(variables.toPath(), "OBNERO_VM_VERIFY_VERSION=140\nOBNERO_VM_VERIFY_BUNDLE=jre\n".getBytes(),
            java.nio.file.StandardOpenOption.APPEND);

        // the panel goes on by itself when the verifier, extracted from the build's JAR, passes
        assertEquals(0, java(CustomCodeRunner.class.getName(), "install", variables.getPath(), target.getPath(),
            ResourceLoaderAction.class.getName(), VerifyJavaVMPanel.class.getName()));
    }

    /**
     * Runs a verifier's main in a child JVM with the result path, the text to write and the Java
     * home as arguments.
     */
    private static int verify(Class verifier, File result, String javaHome) throws Exception {
        return java(verifier.getName(), result.getPath(), "12345", javaHome);
    }

    /** Runs a class of the test class path in a new VM and returns its exit code. */
    private static int java(String... mainAndArgs) throws Exception {
        // The child uses the same java executable and class path as the test JVM, so both test and
        // main classes are reachable. inheritIO sends its output to the test's own console, not to
        // any replaced System.out.
        ArrayList command = new ArrayList();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.addAll(java.util.Arrays.asList(mainAndArgs));
        Process p = new ProcessBuilder(command).inheritIO().start();
        // waitFor returns false if the child is still running. It is then killed before the
        // failure, so it does not outlive the test.
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("no exit within 60 s: " + command);
        }
        return p.exitValue();
    }
}
