package net.minecraft.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.minecraft.util.Session;

/**
 * Signs this client in to the network server and holds the resulting token.
 *
 * <p>The sign-in replays the Minecraft sessionserver handshake with a nonce from
 * the server, so the server can check that the player is the account named in
 * the request.
 *
 * <p>Everything here fails quiet. No token means no round-trip; there is no error
 * dialog, and the console only hears about an outright refusal.
 */
public final class MilltinaNet {
    private static final byte[] URL_ENC = {};
    private static final byte[] VERSION_ENC = {};

    /** Class-file name prefixes that are this client's own. */
    private static final String[] OWN = {"net/minecraft/", "com/yumegod/", "com/tortaren/"};

    /** The current token, or null before sign-in / after it lapses. */
    private static volatile String token;

    /** When the current token stops working, in epoch millis. */
    private static volatile long expiry;

    /** The name the current token was signed for. */
    private static volatile String signedName = "";

    /** Earliest time of the next sign-in attempt, in epoch millis. */
    private static volatile long nextTry;

    /** Incremented after every sign-in attempt, whether or not it worked. */
    private static volatile int attempts;

    /**
     * Set when the server refused us on purpose: the build is not accepted, or
     * this player is banned.
     */
    private static volatile boolean refused;

    /** Cookie handed back with a 403 answer, replayed on every following request. */
    private static volatile String wafCookie;

    private static boolean started;

    private static boolean jarChecked;
    private static File jar;
    /** SHA-256 of this jar, sent as the build. Empty when not running from a jar. */
    private static String jarSha = "";

    /** True when one of our classes does not resolve back to this jar. */
    private static boolean shadowed;

    private MilltinaNet() {}

    /** Starts the sign-in loop. Idempotent. */
    static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        return;
                    }
                    try {
                        Minecraft mc = Minecraft.getMinecraft();
                        if (mc == null || mc.getSession() == null) {
                            continue;
                        }
                        ensure(mc);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }, "Milltina-Net");
        t.setDaemon(true);
        t.start();
    }

    /** The token to send, or null when there is none yet or it has lapsed. */
    public static String token() {
        String t = token;
        if (t == null || System.currentTimeMillis() >= expiry) {
            return null;
        }
        return t;
    }

    /**
     * True once the server has refused this build or this player outright.
     */
    public static boolean refused() {
        return refused;
    }

    /**
     * Waits up to {@code ms} for a token, then hands back whatever there is.
     * Gives up early once a sign-in attempt has finished without one, or once
     * the server has refused us.
     */
    public static String await(long ms) {
        long deadline = System.currentTimeMillis() + ms;
        int tried = attempts;
        while (true) {
            String t = token();
            if (t != null) {
                return t;
            }
            if (refused) {
                return null;
            }
            // Stop once an attempt has finished since we started waiting.
            if (attempts != tried || System.currentTimeMillis() >= deadline) {
                return null;
            }
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }

    /**
     * One authenticated POST. Returns the raw response body, or null on any failure.
     */
    public static String fetch(String action, long waitMs) {
        String t = await(waitMs);
        if (t == null) {
            return null;
        }
        JsonObject body = new JsonObject();
        body.addProperty("action", action);
        body.addProperty("token", t);
        String r = post(body.toString(), 10000);
        if (r == null) {
            return null;
        }
        try {
            JsonElement pe = new JsonParser().parse(r);
            if (!pe.isJsonObject()) {
                return null;
            }
            // The server rejected the token - drop it so it is not sent again.
            if (pe.getAsJsonObject().has("auth")) {
                invalidate(t);
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        return r;
    }

    /** Drops {@code t} if it is still the current token, so the next sign-in pass replaces it. */
    static void invalidate(String t) {
        if (t != null && t.equals(token)) {
            token = null;
        }
    }

    private static void ensure(Minecraft mc) {
        Session session = mc.getSession();
        String name = session.getUsername() == null ? "" : session.getUsername();
        long now = System.currentTimeMillis();
        if (token() != null && name.equals(signedName)) {
            return;
        }
        if (now < nextTry) {
            return;
        }
        token = null;
        nextTry = now + 60000L;

        try {
            signIn(mc, session, name);
        } catch (Throwable ignored) {
            // Fail quiet - see the class comment.
        } finally {
            attempts++;
        }
    }

    private static void signIn(Minecraft mc, Session session, String name) throws Exception {
        checkJar();

        JsonObject challenge = new JsonObject();
        challenge.addProperty("action", "challenge");
        String cr = post(challenge.toString(), 8000);
        if (cr == null) {
            return;
        }
        String nonce = new JsonParser().parse(cr).getAsJsonObject().get("nonce").getAsString();

        // The Mojang handshake: join with the nonce as server id, so sessionserver
        // can vouch for the account when the server checks it.
        GameProfile profile = session.func_148256_e();
        String effective = profile != null && profile.getName() != null ? profile.getName() : name;
        String accessToken = session.getToken();
        boolean premium = false;
        if (profile != null && profile.getId() != null
                && accessToken != null && accessToken.length() > 1 && !"0".equals(accessToken)) {
            try {
                mc.func_152347_ac().joinServer(profile, accessToken, nonce);
                premium = true;
            } catch (Exception ignored) {
                // Not premium; the server is told so below.
            }
        }

        JsonObject hello = new JsonObject();
        hello.addProperty("action", "hello");
        hello.addProperty("nonce", nonce);
        hello.addProperty("name", effective);
        hello.addProperty("premium", premium);
        hello.addProperty("build", jarSha);
        hello.addProperty("proof", jar == null ? "" : hmac(nonce, jar));
        hello.addProperty("version", StringObf.decode(VERSION_ENC));
        hello.addProperty("shadow", shadowed);
        JsonArray agents = new JsonArray();
        for (String a : agents()) {
            agents.add(new JsonPrimitive(a));
        }
        hello.add("agents", agents);

        String hr = post(hello.toString(), 20000);
        if (hr == null) {
            return;
        }
        JsonObject out = new JsonParser().parse(hr).getAsJsonObject();
        long nowMs = System.currentTimeMillis();
        if (out.has("") && out.get("").getAsBoolean() && out.has("token")) {
            long ttl = out.has("ttl") ? out.get("ttl").getAsLong() : 86400L;
            // Re-sign a little before expiry so there is never a gap.
            expiry = nowMs + Math.max(600L, ttl - 600L) * 1000L;
            signedName = name;
            refused = false;
            token = out.get("token").getAsString();
            return;
        }
        String why = out.has("why") ? out.get("why").getAsString() : "";
        if ("build".equals(why) || "banned".equals(why)) {
            if (!refused) {
                System.err.println("[Milltina] network sign-in refused (" + why + ")");
            }
            refused = true;
            nextTry = nowMs + 30L * 60000L;
        }
    }

    // ---- build proof ----------------------------------------------------

    private static void checkJar() {
        if (jarChecked) {
            return;
        }
        jarChecked = true;
        try {
            URL src = MilltinaNet.class.getProtectionDomain().getCodeSource().getLocation();
            File f;
            try {
                f = new File(src.toURI());
            } catch (Exception e) {
                f = new File(URLDecoder.decode(src.getPath(), "UTF-8"));
            }
            if (!f.isFile()) {
                return; // not running from a jar
            }
            jarSha = hex(digest(f, MessageDigest.getInstance("SHA-256"), null));
            jar = f;

            // Does every class of ours resolve back to this jar?
            String self = "jar:" + src + "!/";
            ClassLoader cl = MilltinaNet.class.getClassLoader();
            ZipFile zf = new ZipFile(f);
            try {
                Enumeration<? extends ZipEntry> entries = zf.entries();
                while (entries.hasMoreElements() && !shadowed) {
                    String name = entries.nextElement().getName();
                    if (!name.endsWith(".class") || !own(name)) {
                        continue;
                    }
                    URL from = cl.getResource(name);
                    if (from == null || !from.toString().startsWith(self)) {
                        shadowed = true;
                    }
                }
            } finally {
                zf.close();
            }
        } catch (Throwable t) {
            jar = null;
            jarSha = "";
        }
    }

    private static boolean own(String name) {
        for (String p : OWN) {
            if (name.startsWith(p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The agents attached to this JVM, by file name.
     */
    private static List<String> agents() {
        List<String> out = new ArrayList<String>();
        try {
            for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
                String path;
                if (arg.startsWith("-javaagent:")) {
                    path = arg.substring("-javaagent:".length());
                } else if (arg.startsWith("-agentlib:") || arg.startsWith("-agentpath:")) {
                    path = arg.substring(arg.indexOf(':') + 1);
                } else {
                    continue;
                }
                int eq = path.indexOf('=');
                if (eq >= 0) {
                    path = path.substring(0, eq);
                }
                out.add(new File(path).getName());
            }
        } catch (Throwable ignored) {
        }
        return out;
    }

    /**
     * HMAC-SHA256 of the jar bytes, keyed with the nonce.
     */
    private static String hmac(String nonce, File f) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(nonce.getBytes("UTF-8"), "HmacSHA256"));
        return hex(digest(f, null, mac));
    }

    /** Exactly one of {@code md} and {@code mac} is non-null. */
    private static byte[] digest(File f, MessageDigest md, Mac mac) throws Exception {
        InputStream in = new FileInputStream(f);
        try {
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) {
                if (md != null) {
                    md.update(buf, 0, n);
                } else {
                    mac.update(buf, 0, n);
                }
            }
        } finally {
            in.close();
        }
        return md != null ? md.digest() : mac.doFinal();
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
        }
        return sb.toString();
    }

    /** One timeout-bounded HTTP POST. Returns the body, or null on any non-2xx / error. */
    static String post(String bodyStr, int readTimeoutMs) {
        // A 403 that sets a cookie gets one retry with that cookie.
        for (int attempt = 0; attempt < 2; attempt++) {
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) new URL(StringObf.decode(URL_ENC)).openConnection();
                c.setRequestMethod("POST");
                c.setConnectTimeout(4000);
                c.setReadTimeout(readTimeoutMs);
                c.setUseCaches(false);
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                String waf = wafCookie;
                if (waf != null) {
                    c.setRequestProperty("Cookie", waf);
                }
                OutputStream os = c.getOutputStream();
                os.write(bodyStr.getBytes("UTF-8"));
                os.flush();
                os.close();
                int code = c.getResponseCode();
                if (code < 200 || code >= 300) {
                    String challenge = TitleCommand.cookies(c.getHeaderFields().get("Set-Cookie"));
                    if (code == 403 && challenge != null) {
                        wafCookie = challenge;
                        continue;
                    }
                    return null;
                }
                StringBuilder resp = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    resp.append(line).append('\n');
                }
                br.close();
                return resp.toString();
            } catch (Exception e) {
                return null;
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }
        return null;
    }
}
