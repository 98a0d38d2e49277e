/*
 * Tests that the install tree's module templates let SVRConvert turn a .svr file into a working
 * module, and that the install tree's own default module writes a usable startup script.
 * installModule copies the templates from the tree named by the dratafen.home property into a
 * temporary home, runs SVRConvert through a linked jpmain, compiles the generated source with the
 * system Java compiler and puts the classes and properties under home/modules/test/module. Each
 * test then points Management at a home, picks a module from getInstalledModules and activates a
 * configuration, checking the script it writes line by line. Management's homes are set through
 * static calls, so each test resets them before setHomes, and the After method resets them again.
 */
package com.klg.dratafen.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.integration.JPRunner;
import com.obnero.integration.Configuration;
import com.obnero.integration.IntegrationException;
import com.obnero.integration.Management;
import com.obnero.integration.Module;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The install tree's module templates: SVRConvert turns a .svr file into a module that compiles,
 * is found where modules are installed and writes the server's startup script.
 */
public class ModuleTemplateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Converts svr with SVRConvert, run as a program of an install tree home that holds the
     * templates of this project's install tree, compiles the module and installs it with its
     * properties in home/modules/test/module/.
     */
    public static void installModule(File home, File svr, String moduleName) throws Exception {
        new File(home, "bin").mkdirs();
        File installed = new File(System.getProperty("dratafen.home"));
        // Only jpmain is linked; SVRConvert is started through it and reads the templates from the
        // modules directory of that home.
        Files.createSymbolicLink(new File(home, "bin/jpmain").toPath(), new File(installed, "bin/jpmain").toPath());
        File modules = new File(home, "modules");
        modules.mkdirs();
        // The templates go into home/modules, where SVRConvert also writes moduleName.java and
        // moduleName.properties, which are read below.
        for (String template : new String[] {"ModuleTemplate.src", "ModuleTemplate.properties"}) {
            Files.copy(new File(installed, "modules/" + template).toPath(), new File(modules, template).toPath());
        }
        // SVRConvert takes the .svr path and the module name; stderr is merged into stdout so a
        // failed assertion shows everything the program printed.
        Process run = new ProcessBuilder(new File(home, "bin/jpmain").getPath(),
                "com.klg.dratafen.integration.SVRConvert", svr.getPath(), moduleName)
                .redirectErrorStream(true).start();
        String out = new String(run.getInputStream().readAllBytes());
        assertEquals(out, 0, run.waitFor());
        // Success needs both exit code 0 and the closing message as the last printed line.
        assertTrue(out, out.endsWith("Conversion succeeded.\n"));

        File dir = new File(modules, "test/module");
        dir.mkdirs();
        // The compiler returns 0 on success; this JVM's class path supplies Module, JPRunner and
        // the other types the generated source refers to, and -d puts the classes under
        // home/modules/test/module.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp",
                System.getProperty("java.class.path"), "-d", dir.getPath(),
                new File(modules, moduleName + ".java").getPath()));
        // The properties go beside the classes; the visible name and setup labels checked in the
        // test come from them.
        Files.copy(new File(modules, moduleName + ".properties").toPath(),
                new File(dir, moduleName + ".properties").toPath());
    }

    /**
     * Clears the homes and modules set by a test so they do not carry into the next one.
     */
    @After
    public void forgetModules() {
        Management.reset();
    }

    @Test
    public void convertedModuleIsFoundAndWritesTheStartupScriptOfTheServer() throws Exception {
        File server = tmp.newFolder("server");
        File svr = tmp.newFile("demo.svr");
        // _Server_Directory stands in the .svr entries for the server directory; in the script it
        // becomes $SERVER_DIR, e.g. "_Server_Directory/lib/server.jar" turns into
        // "$CLASSPATH:$SERVER_DIR/lib/server.jar", with SERVER_DIR set from the S_HOME value on
        // the first line.
        Files.write(svr.toPath(), String.join("\n",
                "_Server_Name=Demo Server",
                "_Program_Name=demo.Server",
                "_Program_Arguments=start",
                "_Prepend_To_Classpath=_Server_Directory/lib/server.jar",
                "_Prepend_To_VMArguments=-Dserver.home=_Server_Directory",
                "_Suggested_Filters=demo.*",
                "_Working_Directory=_Server_Directory/bin", "").getBytes());
        File home = tmp.newFolder("home");
        installModule(home, svr, "DemoModule");

        File admin = tmp.newFolder("admin");
        // The same admin folder serves as both of the first two homes, and home is the one
        // DemoModule was installed into.
        Management.reset();
        Management.setHomes(admin, admin, home);
        Module[] modules = Management.getInstance().getInstalledModules();
        // Exactly one module is found, since DemoModule is the only one installed under this home.
        assertEquals(1, modules.length);
        Module module = modules[0];
        assertEquals("DemoModule", module.getName());
        assertEquals("Demo Server", module.getVisibleName());
        // a working directory is given, so it is no setup key; the texts come from the properties
        assertEquals(7, module.getModuleSetupDescriptions().length);
        assertEquals("Demo Server directory", JPRunner.retrieveLabelTxt(JPRunner.S_HOME, module.getModuleSetupDescriptions()));
        // _Suggested_Filters becomes the default S_FILTER value, which reappears in the launch
        // line as -jp_server_classes="demo.*".
        assertEquals("demo.*", module.getDefaultSetupValues()[0].get(JPRunner.S_FILTER));

        File script = new File(tmp.getRoot(), "startServer.sh");
        HashMap values = new HashMap();
        values.put(JPRunner.S_HOME, server.getPath());
        values.put(JPRunner.S_START, script.getPath());
        Configuration config = module.createConfiguration("demo", values);
        // Only S_HOME and S_START are given; activate writes the script to the S_START path.
        module.activate(config);

        List<String> lines = Files.readAllLines(script.toPath());
        assertEquals("SERVER_DIR=" + server, lines.get(0));
        assertEquals("CLASSPATH=$CLASSPATH:$SERVER_DIR/lib/server.jar", lines.get(1));
        // The working directory "_Server_Directory/bin" becomes a cd into the server's bin,
        // written with the literal server path.
        assertEquals("cd \"" + server + "/bin\"", lines.get(2));
        String launch = lines.get(3);
        assertTrue(launch, launch.startsWith(JPRunner.getRunCommand() + " -jp_is_application=false "));
        assertTrue(launch, launch.contains(" -jp_server_classes=\"demo.*\" "));
        // _Prepend_To_VMArguments becomes -Dserver.home=$SERVER_DIR, and _Program_Name and
        // _Program_Arguments end the line as "demo.Server start".
        assertTrue(launch, launch.endsWith(" -Dserver.home=$SERVER_DIR -classpath \"$CLASSPATH\" demo.Server start"));
        assertTrue(script.canExecute());
    }

    /** The module the build installs, which the console takes for a server it cannot tell. */
    @Test
    public void installTreesDefaultModuleWritesTheStartupScriptOfAnyServer() throws Exception {
        File admin = tmp.newFolder("admin");
        Management.reset();
        // Points Management at the project's own install tree so its installed modules are listed.
        Management.setHomes(admin, admin, new File(System.getProperty("dratafen.home")));
        Module module = null;
        // Keeps the last module named "_Other Server"; if none is installed, module stays null and
        // the test fails at activate.
        for (Module m : Management.getInstance().getInstalledModules()) {
            module = "_Other Server".equals(m.getName()) ? m : module;
        }

        File script = new File(tmp.getRoot(), "startServer.sh");
        HashMap values = new HashMap();
        values.put(JPRunner.S_MAINCLASS, "demo.Server");
        values.put(JPRunner.S_CLASSPATH, "lib/server.jar");
        values.put(JPRunner.S_PARAM, "start");
        values.put(JPRunner.S_JVM, "/usr/bin/java");
        values.put(JPRunner.S_WORKING, tmp.getRoot().getPath());
        values.put(JPRunner.S_START, script.getPath());
        module.activate(module.createConfiguration("demo", values));

        List<String> lines = Files.readAllLines(script.toPath());
        // With no server directory setting, the script begins directly with the cd into S_WORKING.
        assertEquals("cd \"" + tmp.getRoot() + "\"", lines.get(0));
        assertTrue(lines.get(1), lines.get(1).startsWith(JPRunner.getRunCommand() + " -jp_is_application=false "));
        assertTrue(lines.get(1), lines.get(1).endsWith(" -classpath \"lib/server.jar\" demo.Server start"));

        // createConfiguration checks that the working directory exists; a missing one raises
        // IntegrationException with the JPIEWorkingDir resource text.
        values.put(JPRunner.S_WORKING, new File(tmp.getRoot(), "none").getPath());
        try {
            module.createConfiguration("demo", values);
            // Reached only when no exception was thrown; AssertionError is not caught by the
            // IntegrationException handler.
            throw new AssertionError("a configuration whose working directory is missing");
        } catch (IntegrationException e) {
            assertEquals(JPResourceManager.getInstance().getString("JPIEWorkingDir"), e.getMessage());
        }
    }
}
