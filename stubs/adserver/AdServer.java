// Stand-in for the AdZone ad server (it can't be had here): a small local HTTP server that answers
// a placement id with that placement's creative, the file <placementId>.html in a folder of
// creatives, and 404 for an unknown placement.
// Start: java stubs/adserver/AdServer.java [port] [creatives folder]
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdServer {
    /** The port in the app's adZoneHost string resource */
    public static final int PORT = 18432;
    public static final String CREATIVES = "stubs/adserver/creatives";

    private final HttpServer server;
    private final File creatives;

    public AdServer(int port, File creatives) throws IOException {
        this.creatives = creatives;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::answer);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String placementId = queryParameter(exchange.getRequestURI().getRawQuery(), "placementId");
        File creative = placementId != null && placementId.matches("[A-Za-z0-9_-]+")
                ? new File(creatives, placementId + ".html") : null;
        byte[] body;
        int status;
        if (creative != null && creative.isFile()) {
            body = Files.readAllBytes(creative.toPath());
            status = 200;
        } else {
            body = ("No creative for placement " + placementId).getBytes(StandardCharsets.UTF_8);
            status = 404;
        }
        System.out.println("AdServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/html; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String queryParameter(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        File creatives = new File(args.length > 1 ? args[1] : CREATIVES);
        new AdServer(port, creatives).start();
        System.out.println("AdServer: serving " + creatives + " on http://localhost:" + port);
    }
}
