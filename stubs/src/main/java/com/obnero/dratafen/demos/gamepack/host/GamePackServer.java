/*
 * Host stand-in: the application server for the gamepack demo web application. It runs the web
 * application from a directory in an embedded Jetty 9.4 servlet container (with JSP support) and,
 * as an application server would, puts the in-VM EJB container (EjbContainer) in JNDI.
 *
 * Usage: GamePackServer [port [web application directory]]
 * (defaults 8080 and 013_gamepack/src/main/webapp); the application is at /gamepack/.
 */
package com.obnero.dratafen.demos.gamepack.host;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

public class GamePackServer {

    public static final String CONTEXT_PATH = "/gamepack";

    private GamePackServer() {
    }

    /**
     * Starts the container on localhost at the given port (0 takes a free one) with the web
     * application in webappDir, and returns it started.
     */
    public static Server start(int port, String webappDir) throws Exception {
        // The game images are drawn without a display
        System.setProperty("java.awt.headless", "true");
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.eclipse.jetty.jndi.InitialContextFactory");
        EjbContainer.bindHomes(new InitialContext());

        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);

        // The annotation configuration starts the JSP engine's initializer
        Configuration.ClassList.setServerDefault(server).addBefore(
            "org.eclipse.jetty.webapp.JettyWebXmlConfiguration", "org.eclipse.jetty.annotations.AnnotationConfiguration");
        WebAppContext context = new WebAppContext(webappDir, CONTEXT_PATH);
        // The application's classes come from the class path this program runs with
        context.setParentLoaderPriority(true);
        context.setThrowUnavailableOnStartupException(true);
        server.setHandler(context);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8080;
        String webappDir = (args.length > 1) ? args[1] : "013_gamepack/src/main/webapp";
        Server server = start(port, webappDir);
        System.out.println("Gamepack running at http://localhost:" + port + CONTEXT_PATH + "/");
        server.join();
    }
}
