package com.klg.dratafen.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dratafen.ant.DrataFenJava;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.integration.ConfigTemplateDumper;
import com.klg.dratafen.integration.JPRunner;
import com.klg.dratafen.integration.OtherServerModule;
import com.klg.dratafen.standin.agent.TestInstall;
import com.obnero.integration.Configuration;
import com.obnero.integration.IntegrationException;
import com.obnero.integration.Management;
import com.obnero.integration.Module;
import com.obnero.integration.ModuleRunner;
import com.obnero.integration.ModuleSetupDescription;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Lists and runs an integration saved for a test module, and one of the default module, through the
 * jpasrun program of an install tree that holds the modules, as a user and the J2EE integration
 * mode of the Ant tasks run it.
 */
public class JPRunnerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    private File startup;

    /**
     * An application server integration that writes the server's start command, the launcher with
     * the options of the run, to the file its setup names.
     */
    public static class EchoModule extends Module {
        public String getName() {
            return "echo";
        }

        public String getVisibleName() {
            return "Echo Server";
        }

        public boolean doProductInstallsExist() {
            return true;
        }

        public ModuleSetupDescription[] getModuleSetupDescriptions() {
            return new ModuleSetupDescription[] {
                new ModuleSetupDescription(JPRunner.S_JPL, "JPL File", JPRunner.CLASS_FILE),
                new ModuleSetupDescription(JPRunner.S_START, "Startup Script", JPRunner.CLASS_FILE)};
        }

        public HashMap[] getDefaultSetupValues() {
            return new HashMap[] {new HashMap()};
        }

        public Configuration createConfiguration(String configName, HashMap configValues) {
            return new Configuration(getName(), configName, configValues);
        }

        public void activate(Configuration config) throws IntegrationException {
            try {
                Files.write(new File(JPRunner.getValue(config, JPRunner.S_START)).toPath(),
                        ("jplauncher" + JPRunner.getCommonOptions(this, config, false) + "\n").getBytes());
            } catch (IOException e) {
                throw new IntegrationException(e.getMessage());
            }
        }

        public void deactivate(Configuration config) {
        }

        public ModuleRunner getModuleRunner() {
            return null;
        }
    }

    /**
     * An install tree with the programs and the module, and an integration "demo" of the module
     * saved by its administrator: the JPL file is the one the run is given.
     */
    @Before
    public void installAndSave() throws Exception {
        home = tmp.newFolder("home");
        File bin = new File(home, "bin");
        bin.mkdirs();
        // the launcher from behind its licence check
        File installed = new File(TestInstall.home(), "bin");
        for (String name : new String[] {"jpmain", "jpasrun", "jplauncher", "jpagent.jar", "libjpnative.so"}) {
            Files.createSymbolicLink(new File(bin, name).toPath(), new File(installed, name).toPath());
        }
        String name = EchoModule.class.getName().replace('.', '/') + ".class";
        File module = new File(home, "modules/test/echo/" + name);
        module.getParentFile().mkdirs();
        try (InputStream in = EchoModule.class.getClassLoader().getResourceAsStream(name)) {
            Files.copy(in, module.toPath());
        }

        startup = new File(tmp.getRoot(), "startServer.sh");
        HashMap values = new HashMap();
        values.put(JPRunner.S_JPL, "%DRATAFEN_JPL%");
        values.put(JPRunner.S_START, startup.getPath());
        save(new EchoModule().createConfiguration("demo", values));
    }

    /** Saves the integration where jpasrun -jp_admin=true keeps them. */
    private void save(Configuration config) {
        File admin = new File(home, JPApplication.getUserDirectory().substring(System.getProperty("user.home").length() + 1));
        Management.reset();
        Management.setHomes(admin, admin, home);
        Management.getInstance().getLocalActivatedConfigurations();
        assertTrue(Management.getInstance().addConfiguration(config));
        Management.reset();
    }

    @Test
    public void listsTheSavedIntegrations() throws Exception {
        Process run = new ProcessBuilder(new File(home, "bin/jpasrun").getPath(), "-jp_admin=true")
                .redirectErrorStream(true).start();
        String out = new String(run.getInputStream().readAllBytes());
        assertEquals(out, 0, run.waitFor());
        assertTrue(out, out.matches("(?s).*\n Echo Server +1:  demo\n.*"));
    }

    @Test
    public void antIntegrationModeRunsTheIntegrationWithTheExportedSettings() throws Exception {
        File jpl = new File(tmp.getRoot(), "run.jpl");
        File build = tmp.newFile("build.xml");
        Files.write(build.toPath(), ("<project name='t' default='run'>"
                + "<taskdef name='jpjava' classname='" + DrataFenJava.class.getName() + "'/>"
                + "<target name='run'>"
                + "<jpjava home='" + home + "' classname='demo.Main' exportjpl='" + jpl + "' analysistype='performance'>"
                + "<performance/><integration integrationid='demo' admin='true'/></jpjava>"
                + "</target></project>").getBytes());
        Project project = new Project();
        DefaultLogger logger = new DefaultLogger();
        logger.setErrorPrintStream(System.err);
        logger.setOutputPrintStream(System.out);
        logger.setMessageOutputLevel(Project.MSG_INFO);
        project.addBuildListener(logger);
        project.init();
        ProjectHelper.configureProject(project, build);
        project.executeTarget("run");

        String command = new String(Files.readAllBytes(startup.toPath()));
        assertTrue(command, command.contains(" -jp_function=performance "));
        assertTrue(command, command.contains(" -jp_input=" + jpl + "\n"));
    }

    /**
     * A run not in batch mode asks for the integration's variables; when standard input has ended
     * it is cancelled instead of asking again and again.
     */
    @Test
    public void runWithStandardInputEndedIsCancelled() throws Exception {
        Process run = new ProcessBuilder(new File(home, "bin/jpasrun").getPath(), "-jp_admin=true", "demo")
                .redirectErrorStream(true).start();
        run.getOutputStream().close();
        if (!run.waitFor(60, TimeUnit.SECONDS)) {
            run.destroyForcibly();
            fail("jpasrun still runs");
        }
        String out = new String(run.getInputStream().readAllBytes());
        assertEquals(out, 2, run.exitValue());
        assertTrue(out, out.contains("Run cancelled."));
    }

    /**
     * An integration of the install tree's default module, run in batch mode with standard input
     * closed as the Ant J2EE integration mode runs it, writes the server's start script; the
     * script, run as the user runs it, starts the server's main class through the launcher.
     */
    @Test
    public void batchRunOfTheDefaultModuleWritesTheStartScriptThatRunsTheLauncher() throws Exception {
        Files.createSymbolicLink(new File(home, "modules/other").toPath(),
                new File(System.getProperty("dratafen.home"), "modules/other").toPath());
        File script = new File(tmp.getRoot(), "startOther.sh");
        HashMap answers = new HashMap();
        answers.put(JPRunner.S_MAINCLASS, "demo.Main");
        answers.put(JPRunner.S_CLASSPATH, tmp.getRoot().getPath());
        answers.put(JPRunner.S_JVM, System.getProperty("java.home") + "/bin/java");
        answers.put(JPRunner.S_WORKING, tmp.getRoot().getPath());
        answers.put(JPRunner.S_JPL, "%DRATAFEN_JPL%");
        answers.put(JPRunner.S_START, script.getPath());
        // the setup dialogs save a value for each key the module describes
        Module module = new OtherServerModule();
        HashMap values = new HashMap();
        for (ModuleSetupDescription setup : module.getModuleSetupDescriptions()) {
            if (answers.containsKey(setup.getKeyName())) {
                values.put(setup.getKeyName(), answers.get(setup.getKeyName()));
            }
        }
        save(module.createConfiguration("other", values));
        File jpl = new File(tmp.getRoot(), "run.jpl");
        Files.write(jpl.toPath(), "-jp_function=performance\n".getBytes());

        ProcessBuilder batch = new ProcessBuilder(new File(home, "bin/jpasrun").getPath(), "-jp_admin=true",
                "-jp_batch=true", "other").redirectErrorStream(true);
        batch.environment().put("DRATAFEN_JPL", jpl.getPath());
        Process run = batch.start();
        run.getOutputStream().close();
        String out = new String(run.getInputStream().readAllBytes());
        assertEquals(out, 0, run.waitFor());
        assertFalse(out, out.contains("Exception"));

        // sh -x shows each command of the script as it runs it
        Process start = new ProcessBuilder("sh", "-x", script.getPath()).redirectErrorStream(true).start();
        start.getOutputStream().close();
        String trace = new String(start.getInputStream().readAllBytes());
        start.waitFor();
        assertTrue(trace, trace.startsWith("+ cd " + tmp.getRoot() + "\n+ " + new File(home, "bin/jplauncher")
                + " -jp_is_application=false "));
        assertTrue(trace, trace.contains(" -jp_input=" + jpl + " -classpath " + tmp.getRoot() + " demo.Main\n"));
    }

    @Test
    public void templateOfAModuleNamesItAndEachSetupKey() throws Exception {
        File template = new File(tmp.getRoot(), "echo.properties");
        new ConfigTemplateDumper(new EchoModule()).writeTemplate(template);
        Properties read = new Properties();
        try (InputStream in = new FileInputStream(template)) {
            read.load(in);
        }
        assertEquals("echo", read.getProperty("module.name"));
        assertEquals("", read.getProperty(JPRunner.S_JPL));
        assertEquals("", read.getProperty(JPRunner.S_START));
        assertEquals(4, read.size());
    }
}
