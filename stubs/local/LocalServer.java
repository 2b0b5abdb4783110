// Local replacement for the project's outside servers: a small HTTP server on 127.0.0.1 that
// serves the files under /local/ on the classpath: the update feed update.json and the plain pages under
// web/pages/ that the browser runs open.
package local;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class LocalServer {
    private static HttpServer server;

    private LocalServer() {
    }

    /** Starts the server once on a free loopback port and returns its base URL, e.g. http://127.0.0.1:PORT/ */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                InputStream in = path.contains("..") ? null : LocalServer.class.getResourceAsStream("/local" + path);
                if (in == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = in.readAllBytes();
                    in.close();
                    exchange.getResponseHeaders().set("Content-Type", path.endsWith(".json") ? "application/json"
                            : path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            });
            server.setExecutor(null);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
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
