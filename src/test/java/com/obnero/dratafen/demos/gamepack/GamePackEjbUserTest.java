/*
 * Runs the shipped web application from a temporary copy whose configuration names the EJB user
 * manager instead of the JDBC one. Users are then signed up over HTTP and read back through JNDI.
 * The container is started once before the class and stopped after all of its tests.
 */
package com.obnero.dratafen.demos.gamepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import javax.naming.InitialContext;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.obnero.dratafen.demos.gamepack.ejb.user.EJBUser;
import com.obnero.dratafen.demos.gamepack.ejb.user.EJBUserHome;
import com.obnero.dratafen.demos.gamepack.host.GamePackServer;

/** The gamepack with the EJB user manager, whose users live in the in-VM EJB container. */
public class GamePackEjbUserTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static Server server;

    @BeforeClass
    public static void startContainer() throws Exception {
        // The files are copied because the configuration is rewritten, and the shipped folder must
        // stay unchanged.
        Path webapp = folder.getRoot().toPath();
        // This is a relative path resolved against the working directory, so the test expects to
        // run from the project root.
        Path shipped = Paths.get("013_gamepack/src/main/webapp");
        try (Stream<Path> files = Files.walk(shipped)) {
            // Files.walk lists each directory before its contents, so every folder exists before
            // the files in it are copied. The root itself is skipped because the temporary folder
            // already exists.
            for (Path file : (Iterable<Path>) files::iterator) {
                if (!file.equals(shipped)) {
                    // The relative path goes through toString so that it resolves on the target
                    // folder's file system.
                    Files.copy(file, webapp.resolve(shipped.relativize(file).toString()));
                }
            }
        }
        Path config = webapp.resolve("WEB-INF/gamepack.xml");
        // This is a plain text replacement of the class name. If the name is not found, the file
        // is written back unchanged and the JDBC manager stays.
        Files.writeString(config, Files.readString(config).replace("framework.user.JDBCUserManager", "framework.user.EJBUserManager"));
        // Port 0 lets the operating system choose a free port.
        server = GamePackServer.start(0, webapp.toString());
    }

    @AfterClass
    public static void stopContainer() throws Exception {
        server.stop();
    }

    @Test
    public void theConfigPageSwitchesTheUserManagerAndASignupGoesThroughTheContainer() throws Exception {
        GamePackClient ada = new GamePackClient(server);
        assertEquals(302, ada.signup("ada", "Ada", "pw").statusCode());
        // Sent from ada's logged-in session. The returned page is expected to show the chosen
        // option as checked.
        String config = ada.post("config", "UserManager", "Make multiple EJB calls").body();
        assertTrue(config.contains("value=\"Make multiple EJB calls\" checked>"));

        GamePackClient dan = new GamePackClient(server);
        assertEquals(302, dan.signup("dan", "Dan", "pw").statusCode());
        assertEquals(10, dan.points());
        // A lookup through the default InitialContext reaches the same in-VM container the web
        // application uses, so the user written by the HTTP signup can be read directly.
        EJBUserHome home = (EJBUserHome) new InitialContext().lookup("game/EJBUser");
        EJBUser user = home.findByPrimaryKey("dan");
        assertEquals("Dan", user.getName());
        assertEquals("pw", user.getPassword());

        // A fresh client has no session, so a 302 here shows that the password stored by the EJB
        // path works for login.
        assertEquals(302, new GamePackClient(server).post("login", "userid", "dan", "password", "pw").statusCode());
        // A second signup with an existing id is refused with a message instead of a redirect.
        assertTrue(dan.signup("dan", "Dan", "pw").body().contains("User Id already in use"));
    }
}
