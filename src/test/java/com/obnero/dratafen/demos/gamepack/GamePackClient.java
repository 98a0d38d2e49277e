/*
 * Wraps Java's HttpClient with a cookie manager, so that one instance keeps one session across
 * requests to the embedded server. The base URL is built once from the server's first connector
 * port and the application's context path. get, getBytes and post append a relative path to that
 * base, and signup, points, find and count build on them for the tests.
 */
package com.obnero.dratafen.demos.gamepack;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import com.obnero.dratafen.demos.gamepack.host.GamePackServer;

/** A browser of the gamepack in the test's container: one player with its session cookie. */
class GamePackClient {
    /**
     * Each client owns its own CookieManager, so two GamePackClient objects are two separate
     * sessions even against the same server.
     */
    private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    private final String base;

    GamePackClient(Server server) {
        // Assumes the first connector is a ServerConnector. With port 0 the real port is known
        // only after start, so the client must be built after the server is running.
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
            + GamePackServer.CONTEXT_PATH + "/";
    }

    HttpResponse<String> get(String path) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    HttpResponse<byte[]> getBytes(String path) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    /** Posts a form of name, value pairs. */
    HttpResponse<String> post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments alternate name, value. Only the values are URL-encoded, so names must already
        // be form-safe. An odd count throws ArrayIndexOutOfBoundsException on form[i + 1].
        // Example: ("userid", "a b") gives userid=a+b.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        return http.send(HttpRequest.newBuilder(URI.create(base + path))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    HttpResponse<String> signup(String id, String name, String password) throws Exception {
        // The password is sent twice, the second time as the re-entered confirmation field.
        return post("signup", "userid", id, "username", name, "password", password, "reenterpassword", password);
    }

    /** The player's points as the game hall shows them. */
    int points() throws Exception {
        // Reads the digits after "Points: " on the game-hall page. If that text is absent, find
        // returns null and parseInt throws NumberFormatException.
        return Integer.parseInt(find(get("jsp/gamepack/gamehall_left.jsp").body(), "Points: (\\d+)"));
    }

    static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // Returns group 1 of the first match only, or null when nothing matches, so the regex must
        // contain a capturing group.
        return m.find() ? m.group(1) : null;
    }

    /**
     * Counts non-overlapping matches, for example the clickable board cells in a page.
     */
    static int count(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }
}
