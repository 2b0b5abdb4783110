// Local replacement for the project's outside servers: a small HTTP server on 127.0.0.1 that
// serves the files under /local/ on the classpath: the update feed update.json and the plain pages under
// web/pages/ that the browser runs open.
package local;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class LocalServer {
    private static HttpServer server;

    private LocalServer() {
    }

    /** Starts the server once on a free loopback port and returns its base URL, e.g. http://127.0.0.1:PORT/ */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = serve("Local server", exchange -> {
                String path = exchange.getRequestURI().getPath();
                InputStream in = path.contains("..") ? null : LocalServer.class.getResourceAsStream("/local" + path);
                if (in == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = in.readAllBytes();
                    in.close();
                    send(exchange, 200, path.endsWith(".json") ? "application/json"
                            : path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream", body);
                }
                exchange.close();
            });
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A started HTTP server on a free loopback port whose pooled daemon threads, called name, run handler. */
    public static HttpServer serve(String name, HttpHandler handler) throws IOException {
        HttpServer started = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        started.createContext("/", handler);
        started.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        }));
        started.start();
        return started;
    }

    /** Answers with status, content type and body (no body when it is empty). */
    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Starts the local replacements and points each outside address the code reads from a system property at them, unless already set. */
    public static void useForUnsetProperties() throws IOException {
        String base = start();
        setUnset("milltina.updateFeed", base + "update.json");
        System.out.println("[local] pages for .web: " + base + "web/pages/index.html");
        String music = local.music.MusicServer.start();
        setUnset("milltina.music.web", music);
        setUnset("milltina.music.pc", music);
        setUnset("milltina.pixiv", local.pixiv.PixivServer.start());
        String video = local.video.VideoServer.start();
        setUnset("milltina.youtube", video);
        setUnset("milltina.youtube.images", video);
    }

    private static void setUnset(String name, String value) {
        if (System.getProperty(name) == null) {
            System.setProperty(name, value);
        }
    }
}
