/*
 * Runs the licence command line in-process against a database file in a temporary folder, and once
 * as a separate JVM to read its exit code and output. The first test captures System.out to read
 * the list output, and checks that a refused add leaves no database file behind. restoreOut puts
 * the real stream back after each test.
 */
package com.obnero.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.obnero.licensing.util.I18n;

/** The licence command line on a licence database. */
public class CommandLineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final PrintStream stdout = System.out;

    @After
    public void restoreOut() {
        System.setOut(stdout);
    }

    @Test
    public void listsAnEmptyDatabaseAndRefusesALicenceItCannotValidate() throws Exception {
        File db = new File(tmp.getRoot(), "dratafen.licenses");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        // The database file does not exist yet. Its list output is compared with the I18n text, so
        // the assertion does not hard-code the wording.
        new CommandLine(null, db.getPath(), null).execute(new String[] {"list"});
        assertTrue(out.toString(), out.toString().contains(I18n.get("info.licenses.empty")));

        File licence = tmp.newFile("t1.lic");
        FileWriter w = new FileWriter(licence);
        // A licence file with the usual keys and a signature value that cannot be verified.
        w.write("serial_number=T-1\nproduct=dratafen.suite\ntype=purchase\nlicense_version=7.0\n"
                + "obnero.license.signature=c2lnbmF0dXJl\n");
        w.close();
        try {
            new CommandLine(null, db.getPath(), null).execute(new String[] {"add", licence.getPath()});
            fail("a licence that cannot be validated was added");
        } catch (LicensingException e) {
            // The exception message is expected to be the notValid text with the validator's
            // reason filled in.
            assertEquals(I18n.get("error.license.notValid", "LicenseProperties is not valid"), e.getMessage());
        }
        assertFalse("the database was written", db.exists());
    }

    /** Without a server configuration, server and test are unavailable commands: a command-line error. */
    @Test
    public void serverCommandWithoutAServerConfigurationExitsTwo() throws Exception {
        File java = new File(System.getProperty("java.home"), "bin/java");
        // The database location is passed as a system property and no server configuration is
        // given. stderr is merged into stdout so both can be read from one stream.
        Process p = new ProcessBuilder(java.getPath(), "-Dlicensing.database=" + new File(tmp.getRoot(), "db"),
            "-cp", System.getProperty("java.class.path"), CommandLine.class.getName(),
            "server", "localhost", "8133", "licensing").redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        // Exit code 2 marks a command-line error, and the output names the refused command.
        assertEquals(out, 2, p.waitFor());
        assertTrue(out, out.startsWith("Invalid command: server"));
    }
}
