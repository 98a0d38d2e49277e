// Stand-in for the floating-licence server, which cannot be had: it speaks the client's HTTP
// protocol on this machine's loopback interface and refuses every licence request.
package com.obnero.licensing.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Properties;

/**
 * A licence server that never issues a licence. The licensing client posts to
 * {@code http://<host>:<port><file>/server}:
 * <ul>
 * <li>a licence request ({@code application/obnero-licensing-license-request},
 * {@code key=value} lines): answered {@code response.class=LicenseDenied} with
 * a message naming the requested product;</li>
 * <li>a licence return or a connection test: answered 200 with no body.</li>
 * </ul>
 * {@code <file>/} serves a page with the number of refused requests (the
 * client's "View Usage" button). It listens on the loopback address only;
 * clients find it through their {@code server-config.dat}
 * ({@code primary.host=localhost}, {@code primary.port}, {@code primary.file}).
 *
 * <p>Usage: {@code java com.obnero.licensing.standin.RefusingLicenseServer [port [file]]}
 * (defaults 8133 and /licensing; port 0 picks a free port).</p>
 */
public class RefusingLicenseServer {

    private static final String REQUEST_TYPE = "application/obnero-licensing-license-request";

    private final HttpServer server;
    private volatile int refused = 0;

    public RefusingLicenseServer(int port, String file) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(file + "/server", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.createContext(file + "/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, "text/html", "<html><body><h1>License server stand-in</h1><p>No licenses are issued; "
                        + refused + " request(s) refused.</p></body></html>");
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Returns the port the server listens on. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        Properties request = new Properties();
        InputStream body = exchange.getRequestBody();
        request.load(body);
        body.close();

        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || !REQUEST_TYPE.equals(type)) {
            // a licence return or a connection test
            send(exchange, "text/plain", "");
            return;
        }
        synchronized (this) {
            refused++;
        }
        send(exchange, "application/obnero-licensing-license-response",
                "response.class=LicenseDenied\n"
                + "response.code=3\n"
                + "response.message=No license for " + request.getProperty("product", "(no product)")
                + " is available from this stand-in license server\n");
    }

    private static void send(HttpExchange exchange, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes("ISO-8859-1");
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8133;
        String file = (args.length > 1) ? args[1] : "/licensing";
        RefusingLicenseServer server = new RefusingLicenseServer(port, file);
        server.start();
        System.out.println("License server stand-in (refuses every request) at http://localhost:"
                + server.getPort() + file);
    }
}
