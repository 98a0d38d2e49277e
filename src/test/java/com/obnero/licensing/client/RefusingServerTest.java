/*
 * Starts a licence server on its own port, points a copied install's server configuration at it
 * through the console's licence-server panel, and then checks that a validator reads that
 * configuration, reaches the server and reports a licence denial. The server is started before and
 * stopped after each test. The panel writes config/server-config.dat under the copied home, and
 * the second validator works from that same home.
 */
package com.obnero.licensing.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.klg.dratafen.licenseui.DrataFenLicenseServerPanel;
import com.obnero.dratafen.licensing.LicenseValidator;
import com.obnero.licensing.common.ServerAddress;
import com.obnero.licensing.standin.RefusingLicenseServer;

/** The floating-licence client asks the licence server named by server-config.dat. */
public class RefusingServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private RefusingLicenseServer server;

    @Before
    public void startServer() throws Exception {
        // The test never hard-codes a port. It reads the actual one back with getPort() for the
        // panel's field and for the expected address.
        server = new RefusingLicenseServer(0, "/licensing");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Set Server in the console's licence dialog on a copy of the install tree. */
    @Test
    public void validatorReportsTheServersRefusal() throws Exception {
        // The install named by the dratafen.home system property is copied into the temporary
        // folder, so the panel's write changes only the copy.
        File home = new File(tmp.getRoot(), "home");
        Path install = Paths.get(System.getProperty("dratafen.home"));
        // Files.walk visits a directory before its contents. The first path is the install root
        // itself, which resolves to home, so home and each subdirectory exist before the files
        // under them are copied.
        try (Stream<Path> files = Files.walk(install)) {
            // Casting the method reference to Iterable lets a plain for-each loop run over the
            // stream. The checked IOException from Files.copy can then leave the method directly
            // instead of being wrapped inside a lambda.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, home.toPath().resolve(install.relativize(file).toString()));
            }
        }
        // This validator only supplies the licence manager the panel works on. The empty Runnable
        // gives the panel a callback that does nothing.
        LicenseValidator dialogs = new LicenseValidator("Profiler", home.getPath(), tmp.getRoot().getPath());
        JPanel panel = new DrataFenLicenseServerPanel(dialogs.queryLicenseManager(), () -> { });
        // the host, port and application fields, then the Set Server button
        JPanel fields = (JPanel) panel.getComponent(0);
        ((JTextField) fields.getComponent(1)).setText("localhost");
        ((JTextField) fields.getComponent(3)).setText(String.valueOf(server.getPort()));
        ((JButton) ((JPanel) panel.getComponent(1)).getComponent(0)).doClick();
        // The saved primary server must be localhost at the server's port, with the third part
        // null.
        assertEquals(new ServerAddress("localhost", server.getPort(), null),
            new ServerConf(new File(home, "config/server-config.dat"), true).getPrimaryServer());

        // A separate validator on the same home and temporary folder checks the product after the
        // configuration file was written.
        LicenseValidator validator = new LicenseValidator("Profiler", home.getPath(), tmp.getRoot().getPath());
        assertNull(validator.checkForValidProduct());
        assertEquals(LicenseManager.ERROR_LICENSE_DENIED, validator.queryLicenseManager().getErrorCode());
        String errors = validator.getFullErrorMessage();
        assertTrue(errors, errors.contains("No license for dratafen.profiler is available"));
        assertTrue("the server was contacted", validator.queryLicenseManager().hasConnectionToServerEverSucceeded());
        validator.deleteLogFile();
    }
}
