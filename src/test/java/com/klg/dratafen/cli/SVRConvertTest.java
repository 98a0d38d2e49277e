/*
 * Runs SVRConvert through a jpmain linked from the install tree, against small hand-written
 * templates in home/modules, so each placeholder's replacement can be checked line by line in the
 * generated TomcatModule.java and TomcatModule.properties. The .svr file gives a server name, a
 * main class, arguments holding quotes, a two-entry class path and a working directory under the
 * server directory.
 */
package com.klg.dratafen.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Converts a .svr server file into a module's source and properties with SVRConvert, run as a
 * program of an install tree whose modules/ holds the templates.
 */
public class SVRConvertTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void serverFileBecomesTheSourceAndPropertiesOfAModule() throws Exception {
        File home = tmp.newFolder("home");
        new File(home, "bin").mkdirs();
        Files.createSymbolicLink(new File(home, "bin/jpmain").toPath(),
                new File(System.getProperty("dratafen.home"), "bin/jpmain").toPath());
        File modules = new File(home, "modules");
        modules.mkdirs();
        // Each template line holds one placeholder (ModuleTemplate, SERVER_NAME, PROGRAM_ARGS,
        // PREPEND_CLASSPATH, WORKING_DIR, NUM_SETUP), so an output line's index shows which
        // placeholder made it.
        Files.write(new File(modules, "ModuleTemplate.src").toPath(), String.join("\n",
                "public class ModuleTemplate extends Module {",
                "    String server = \"SERVER_NAME\";",
                "    String args = PROGRAM_ARGS;",
                "    void classpath() {",
                "PREPEND_CLASSPATH",
                "    }",
                "    File dir = new File(WORKING_DIR);",
                "    ModuleSetupDescription[] setup = new ModuleSetupDescription[NUM_SETUP];",
                "    ModuleSetupDescription working = new ModuleSetupDescription(JPRunner.S_WORKING, \"Dir\", null);",
                "}", "").getBytes());
        Files.write(new File(modules, "ModuleTemplate.properties").toPath(),
                "module=ModuleTemplate\nserver=SERVER_NAME\n".getBytes());
        File svr = new File(tmp.getRoot(), "tomcat.svr");
        Files.write(svr.toPath(), String.join("\n",
                "_Server_Name=Tomcat 9",
                "_Program_Name=org.apache.catalina.startup.Bootstrap",
                "_Program_Arguments=start \"x\"",
                "_Prepend_To_Classpath=_Server_Directory/bin/bootstrap.jar;;_Server_Directory/bin/juli.jar",
                "_Working_Directory=_Server_Directory/bin", "").getBytes());

        Process run = new ProcessBuilder(new File(home, "bin/jpmain").getPath(),
                "com.klg.dratafen.integration.SVRConvert", svr.getPath(), "TomcatModule")
                .redirectErrorStream(true).start();
        String out = new String(run.getInputStream().readAllBytes());
        assertEquals(out, 0, run.waitFor());
        assertTrue(out, out.endsWith("Conversion succeeded.\n"));

        List<String> source = Files.readAllLines(new File(modules, "TomcatModule.java").toPath());
        assertEquals("public class TomcatModule extends Module {", source.get(0));
        assertEquals("    String server = \"Tomcat 9\";", source.get(1));
        // The arguments are wrapped in JPRunner.fixVMArgs and quoted as a Java string, so start
        // "x" becomes "start \"x\"".
        assertEquals("    String args = JPRunner.fixVMArgs( \"start \\\"x\\\"\");", source.get(2));
        assertEquals("\t  bw.write( JPRunner.createPath( \"_Server_Directory/bin/bootstrap.jar\" ) );", source.get(4));
        assertEquals("\t  bw.write( JPRunner.createPath( \"_Server_Directory/bin/juli.jar\" ) );", source.get(6));
        // The _Server_Directory prefix of the working directory becomes the homeDir variable,
        // giving new File(homeDir, "bin").
        assertEquals("    File dir = new File(homeDir, \"bin\");", source.get(9));
        // a working directory is given, so its setup entry is left out
        assertEquals("    ModuleSetupDescription[] setup = new ModuleSetupDescription[7];", source.get(10));
        assertEquals("}", source.get(11));
        // The properties file gets the same replacements of the module name and the server name.
        assertEquals(List.of("module=TomcatModule", "server=Tomcat 9"),
                Files.readAllLines(new File(modules, "TomcatModule.properties").toPath()));
    }
}
