/*
 * Opens HTTP connections to a host through whichever route reaches it, remembering the working
 * route per host. The first request for a host calls find, which tries candidates in order:
 * non-direct proxies from the default ProxySelector, the Windows registry proxy, a direct
 * connection, then proxies on fixed local ports that accept a TCP connection. Each candidate is
 * tested by fetching the host's robots.txt. The first that answers is cached in chosen, so later
 * opens for that host skip probing. failed() clears the whole cache, so every host is probed again
 * on its next open.
 */
package net.minecraft.client.milltina.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Route {

    /**
     * Sent only on the robots.txt probe; the connection handed back to the caller gets no header
     * set here.
     */
    private static final String UA =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/130.0.0.0 Safari/537.36";

    /**
     * Maps a host name to the proxy whose probe last succeeded. It is concurrent so open can read
     * it without taking the lock that find holds.
     */
    private static final Map<String, Proxy> chosen = new ConcurrentHashMap<String, Proxy>();

    private Route() {
    }

    /** Open a connection that knows how to get out; the first time for a host also finds the road. */
    public static HttpURLConnection open(String url) throws IOException {
        URL target = new URL(url);
        // Fast path with no lock; a miss falls through to the synchronized find.
        Proxy known = chosen.get(target.getAuthority());
        if (known != null) return (HttpURLConnection) target.openConnection(known);
        return find(target);
    }

    /** The chosen road stopped working; forget all of them and choose again next time. */
    public static void failed() {
        if (!chosen.isEmpty()) {
            System.out.println("[Net] lost the route, looking again");
        }
        // Runs whether or not anything was cached, and drops the entries for every host, not just
        // the one that failed.
        chosen.clear();
    }

    private static synchronized HttpURLConnection find(URL target) throws IOException {
        // Checked again under the lock: two threads that both missed in open queue here, and the
        // second reuses the first one's result instead of probing again.
        Proxy known = chosen.get(target.getAuthority());
        if (known != null) return (HttpURLConnection) target.openConnection(known);

        // Built from scheme and authority, so the probe goes to the target's host and port.
        String probe = target.getProtocol() + "://" + target.getAuthority() + "/robots.txt";
        IOException last = null;
        for (Proxy road : candidates(probe)) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(probe).openConnection(road);
                // A direct attempt gets 5 s to connect and a proxy 3 s; each gets 8 s to read.
                c.setConnectTimeout(road == Proxy.NO_PROXY ? 5000 : 3000);
                c.setReadTimeout(8000);
                c.setRequestProperty("User-Agent", UA);
                // Any HTTP status counts as reaching the host, even 404 or 500, except a 407,
                // 502, 503 or 504 that an HTTP proxy gives for a plain-http target; those and an
                // IOException move on to the next candidate.
                int code = c.getResponseCode();
                // For codes of 400 and above the body is on the error stream, which can be null,
                // hence the check before closing.
                InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
                if (in != null) in.close();
                if (road.type() == Proxy.Type.HTTP && target.getProtocol().equals("http")
                        && (code == 407 || code == 502 || code == 503 || code == 504)) {
                    throw new IOException("proxy answered HTTP " + code);
                }
                // The road is cached before the real connection is made. openConnection does not
                // connect, so the caller still sets its own timeouts and does the I/O.
                chosen.put(target.getAuthority(), road);
                System.out.println("[Net] reaching " + target.getAuthority() + " " + describe(road) + " (HTTP " + code + ")");
                return (HttpURLConnection) target.openConnection(road);
            } catch (IOException e) {
                System.out.println("[Net] " + target.getAuthority() + " " + describe(road) + " failed: " + e);
                last = e;
            }
        }
        // The caller sees the failure of the last candidate tried.
        throw last != null ? last : new IOException("can't reach " + target.getAuthority());
    }

    private static String describe(Proxy road) {
        if (road == Proxy.NO_PROXY || road.type() == Proxy.Type.DIRECT) return "directly";
        return "through " + road.type() + " " + road.address();
    }

    /**
     * Order sets priority, since find takes the first road that answers. add skips any proxy equal
     * to one already listed, comparing type and address.
     */
    private static List<Proxy> candidates(String probe) {
        List<Proxy> list = new ArrayList<Proxy>();
        try {
            // Direct entries are skipped here because NO_PROXY is added once, at a fixed place
            // after the system proxies.
            for (Proxy p : ProxySelector.getDefault().select(URI.create(probe))) {
                if (p.type() != Proxy.Type.DIRECT) add(list, p);
            }
        } catch (RuntimeException ignored) {
            // no default selector here; nothing lost
        }

        Proxy sys = windowsProxy();
        if (sys != null) add(list, sys);

        list.add(Proxy.NO_PROXY);

        for (int[] port : new int[][]{{7890, 0}, {7897, 0}, {10809, 0}, {7891, 1}, {10808, 1},
                                       {1080, 1}, {20171, 0}, {2080, 0}}) {
            if (listening(port[0])) {
                add(list, new Proxy(port[1] == 0 ? Proxy.Type.HTTP : Proxy.Type.SOCKS,
                        new InetSocketAddress("127.0.0.1", port[0])));
            }
        }
        return list;
    }

    private static void add(List<Proxy> list, Proxy p) {
        if (!list.contains(p)) list.add(p);
    }

    /**
     * Only shows that something accepts a TCP connection on the port; whether it behaves as a
     * proxy is settled later by the probe.
     */
    private static boolean listening(int port) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress("127.0.0.1", port), 250);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    /**
     * The proxy the system itself uses, read from the registry. Windows only; null anywhere else
     * or when there is nothing.
     */
    private static Proxy windowsProxy() {
        // Returns before spawning reg on any system whose os.name does not start with Windows.
        if (!System.getProperty("os.name", "").startsWith("Windows")) return null;
        String enable = regValue("ProxyEnable");
        // endsWith("1") matches a DWORD as reg prints it, such as 0x1.
        if (enable == null || !enable.toLowerCase(Locale.ROOT).endsWith("1")) return null;
        String server = regValue("ProxyServer");
        if (server == null || server.isEmpty()) return null;

        Proxy.Type type = Proxy.Type.HTTP;
        String address = server;
        // Form such as "http=a:80;https=b:443". The outer loop runs over kinds in priority order,
        // so this example yields b:443 as HTTP even though http comes first in the string.
        if (server.contains("=")) {
            // a per-protocol list; take the https entry, else http, else socks
            address = null;
            for (String kind : new String[]{"https", "http", "socks"}) {
                for (String part : server.split(";")) {
                    int eq = part.indexOf('=');
                    // Skips parts with no "=" or with nothing before it.
                    if (eq <= 0) continue;
                    if (part.substring(0, eq).trim().equalsIgnoreCase(kind)) {
                        address = part.substring(eq + 1).trim();
                        type = kind.equals("socks") ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
                        break;
                    }
                }
                if (address != null) break;
            }
            if (address == null) return null;
        }
        String host = address.replaceFirst("^[a-zA-Z0-9]+://", "");
        int colon = host.lastIndexOf(':');
        if (colon <= 0) return null;
        try {
            int port = Integer.parseInt(host.substring(colon + 1).replaceAll("/.*", "").trim());
            // Left unresolved, so no DNS lookup happens while building the candidate list.
            return new Proxy(type, InetSocketAddress.createUnresolved(host.substring(0, colon).trim(), port));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String regValue(String name) {
        try {
            // stderr is merged into stdout, so a missing value prints an error line that never
            // starts with the name, and the method returns null.
            Process p = new ProcessBuilder("reg", "query",
                    "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings", "/v", name)
                    .redirectErrorStream(true).start();
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = r.readLine()) != null) {
                    String t = line.trim();
                    if (t.startsWith(name + " ") || t.startsWith(name + "\t")) {
                        // Rows read "Name  TYPE  data"; the limit of 3 keeps spaces inside the
                        // data.
                        String[] parts = t.split("\\s+", 3);
                        return parts.length == 3 ? parts[2].trim() : null;
                    }
                }
            } finally {
                // Runs on the early return too, so the reader is closed and the process destroyed
                // either way.
                r.close();
                p.destroy();
            }
        } catch (IOException e) {
            System.out.println("[Net] can't read the Windows proxy: " + e);
        }
        return null;
    }
}
