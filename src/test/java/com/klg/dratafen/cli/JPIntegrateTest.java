package com.klg.dratafen.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Sets up an integration of the install tree's default module with jpintegrate in text mode, as a
 * new user (a user.home of its own) answering each prompt on standard input, and lists it with
 * jpasrun.
 */
public class JPIntegrateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Process start(File user, String program) throws IOException {
        ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("dratafen.home"), "bin/" + program).getPath())
                .redirectErrorStream(true);
        builder.environment().put("DRATAFEN_JAVA_OPTS", "-Duser.home=" + user);
        return builder.start();
    }

    /** Reads what the program writes up to its next prompt: a setting's "> " or the menu's ")  ". */
    private static void untilPrompt(InputStream in, StringBuilder all) throws IOException {
        StringBuilder out = new StringBuilder();
        while (!out.toString().endsWith("> ") && !out.toString().endsWith(")  ")) {
            int c = in.read();
            if (c < 0) {
                throw new AssertionError("no prompt after:\n" + all + out);
            }
            out.append((char) c);
        }
        all.append(out);
    }

    @Test(timeout = 120000)
    public void textModeSavesAnIntegrationOfTheDefaultModuleThatJpasrunLists() throws Exception {
        File user = tmp.newFolder("user");
        String dir = tmp.getRoot().getPath();
        // the server of the menu, the name, main class, class path, no arguments, the JVM, no JVM
        // arguments, working directory, the settings file by its variable, the script, one
        // option added to the list, then save and quit
        String[] answers = {"1", "demo", "demo.Main", dir, "", System.getProperty("java.home") + "/bin/java", "",
                dir, "var", dir + "/startDemo.sh", "a", "-jp_function=memory", "", "Y", "q"};
        Process integrate = start(user, "jpintegrate");
        StringBuilder all = new StringBuilder();
        OutputStream typed = integrate.getOutputStream();
        for (String answer : answers) {
            untilPrompt(integrate.getInputStream(), all);
            all.append(answer).append('\n');
            typed.write((answer + "\n").getBytes());
            typed.flush();
        }
        typed.close();
        all.append(new String(integrate.getInputStream().readAllBytes()));
        assertEquals(all.toString(), 0, integrate.waitFor());
        String out = all.toString();
        assertTrue(out, out.contains("\n7 = Settings file : [%DRATAFEN_JPL%]\n"));
        assertTrue(out, out.contains("\n9 = DrataFen options : [-jp_function=memory]\n"));
        assertTrue(out, out.contains("\nConfiguration demo was saved.\n"));

        Process list = start(user, "jpasrun");
        String listed = new String(list.getInputStream().readAllBytes());
        assertEquals(listed, 0, list.waitFor());
        assertTrue(listed, listed.matches("(?s).*\n Other Server +1:  demo\n.*"));
    }

    /** Input that ends at a setting's prompt ends the program, as input that ends at the menu does. */
    @Test(timeout = 120000)
    public void inputEndingAtASettingEndsTheProgram() throws Exception {
        Process integrate = start(tmp.newFolder("user"), "jpintegrate");
        OutputStream typed = integrate.getOutputStream();
        typed.write("1\n".getBytes());
        typed.close();
        String out = new String(integrate.getInputStream().readAllBytes());
        assertEquals(out, 0, integrate.waitFor());
    }
}
