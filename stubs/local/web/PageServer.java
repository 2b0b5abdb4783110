// Local replacement for the web pages the browser runs open: a small HTTP server on 127.0.0.1 that serves the plain
// pages under /local/web/pages/ on the classpath (stubs/local/web/pages/) as HTML.
package local.web;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class PageServer {
    private static HttpServer server;

    private PageServer() {
    }

    /**
     * Starts the server once and returns its base URL, e.g. http://127.0.0.1:PORT/. The port is the system property
     * milltina.web.pagesPort, or a free one when it is unset or 0.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            int port = Integer.getInteger("milltina.web.pagesPort", 0);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/")) {
                    path = "/index.html";
                }
                InputStream in = path.contains("..") ? null
                        : PageServer.class.getResourceAsStream("/local/web/pages" + path);
                if (in == null) {
                    byte[] body = ("<!doctype html><title>Not found</title><p>No page " + escape(path) + " here.</p>")
                            .getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                    exchange.sendResponseHeaders(404, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                } else {
                    byte[] body;
                    try (InputStream page = in) {
                        body = page.readAllBytes();
                    }
                    exchange.getResponseHeaders().set("Content-Type",
                            path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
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

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Serves the pages until the process is stopped, printing the address to open with .web. */
    public static void main(String[] args) throws IOException {
        System.out.println("Local pages at " + start() + "  (second page: " + start() + "second.html)");
    }
}
