package com.obnero.licensing.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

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
        server = new RefusingLicenseServer(0, "/licensing");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void validatorReportsTheServersRefusal() throws Exception {
        File home = tmp.newFolder("home");
        File conf = new File(new File(home, "config"), "server-config.dat");
        conf.getParentFile().mkdir();
        new ServerConf(conf, false).setPrimaryServer(new ServerAddress("localhost", server.getPort(), null));

        LicenseValidator validator = new LicenseValidator("Profiler", home.getPath(), tmp.getRoot().getPath());
        assertNull(validator.checkForValidProduct());
        assertEquals(LicenseManager.ERROR_LICENSE_DENIED, validator.queryLicenseManager().getErrorCode());
        String errors = validator.getFullErrorMessage();
        assertTrue(errors, errors.contains("No license for dratafen.profiler is available"));
        assertTrue("the server was contacted", validator.queryLicenseManager().hasConnectionToServerEverSucceeded());
        validator.deleteLogFile();
    }
}
