// Local replacement for the music service NcmApi talks to (not the real service): a small HTTP server on 127.0.0.1
// that answers the calls NcmApi makes (eapi search and song url, the lyric GET, the weapi account, playlist and QR
// calls) from the few local songs in /local/music/data/catalog.json, and serves their MP3 files and covers.
// The eapi body is decrypted with the key the eapi format uses, so searches see the query. A weapi body is sealed
// with a random key under RSA and can't be read here, so weapi calls are answered by their path alone: there is one
// local playlist, and the QR sign-in never signs in (its check answers "waiting" until the code expires).
package local.music;

import local.LocalServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class MusicServer {
    /** The AES-ECB key of the eapi format: needed to read the request. */
    private static final String EAPI_KEY = "e89zgcqt8slpwft8";
    private static final String SEPARATOR = "-36cd479b6b5-";
    /** A QR code is "waiting" for this long after it was issued, then expired. */
    private static final long QR_LIFETIME_MS = 120_000L;

    private static HttpServer server;
    private static String base;
    private static JsonObject catalog;
    private static volatile long qrIssuedAt;

    private MusicServer() {
    }

    /** Starts the server once on a free loopback port and returns its base URL, e.g. http://127.0.0.1:PORT */
    public static synchronized String start() throws IOException {
        if (server == null) {
            try (InputStream in = resource("catalog.json")) {
                catalog = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            server = LocalServer.serve("Local music server", MusicServer::handle);
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return base;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("/song/") || path.startsWith("/cover/")) {
                file(exchange, path.substring(path.lastIndexOf('/') + 1));
            } else if (path.startsWith("/eapi/")) {
                json(exchange, eapi("/api/" + path.substring("/eapi/".length()), decrypt(form(body, "params"))));
            } else if (path.equals("/api/song/lyric")) {
                json(exchange, lyric(query(exchange, "id")));
            } else if (path.startsWith("/weapi/")) {
                json(exchange, weapi(exchange, path.substring("/weapi".length())));
            } else {
                json(exchange, code(404, "no such call"));
            }
        } catch (Exception e) {
            JsonObject error = code(400, String.valueOf(e.getMessage()));
            json(exchange, error);
        } finally {
            exchange.close();
        }
    }

    // ---- eapi: readable requests

    private static JsonObject eapi(String path, JsonObject data) {
        if (path.equals("/api/cloudsearch/pc")) {
            String words = data.has("s") ? data.get("s").getAsString().trim().toLowerCase(Locale.ROOT) : "";
            int offset = data.has("offset") ? data.get("offset").getAsInt() : 0;
            int limit = data.has("limit") ? data.get("limit").getAsInt() : 30;
            JsonArray found = new JsonArray();
            int matched = 0;
            for (JsonObject song : songs()) {
                String text = (str(song, "name") + " " + str(song, "artist") + " " + str(song, "album")).toLowerCase(Locale.ROOT);
                if (!words.isEmpty() && text.contains(words)) {
                    if (matched >= offset && found.size() < limit) {
                        found.add(song(song));
                    }
                    matched++;
                }
            }
            JsonObject result = new JsonObject();
            result.add("songs", found);
            result.addProperty("songCount", matched);
            JsonObject out = code(200, null);
            out.add("result", result);
            return out;
        }
        if (path.equals("/api/song/enhance/player/url/v1")) {
            JsonArray ids = JsonParser.parseString(data.get("ids").getAsString()).getAsJsonArray();
            JsonArray list = new JsonArray();
            for (int i = 0; i < ids.size(); i++) {
                long id = ids.get(i).getAsLong();
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                JsonObject song = find(id);
                if (song != null) {
                    item.addProperty("url", base + "/song/" + id + ".mp3");
                    item.addProperty("type", "mp3");
                    item.addProperty("br", 24000);
                    item.addProperty("size", size(id + ".mp3"));
                } else {
                    item.add("url", null);
                }
                list.add(item);
            }
            JsonObject out = code(200, null);
            out.add("data", list);
            return out;
        }
        return code(404, "no such call");
    }

    private static JsonObject lyric(String id) {
        JsonObject song = id == null ? null : find(Long.parseLong(id.trim()));
        JsonObject out = code(200, null);
        JsonObject lrc = new JsonObject();
        lrc.addProperty("lyric", song == null ? "" : str(song, "lrc"));
        out.add("lrc", lrc);
        JsonObject tlyric = new JsonObject();
        tlyric.addProperty("lyric", "");
        out.add("tlyric", tlyric);
        return out;
    }

    // ---- weapi: answered by path, the body can't be read

    private static JsonObject weapi(HttpExchange exchange, String path) {
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        switch (path) {
            case "/register/anonimous": {
                exchange.getResponseHeaders().add("Set-Cookie", "MUSIC_A=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
                return code(200, null);
            }
            case "/login/qrcode/unikey": {
                qrIssuedAt = System.currentTimeMillis();
                JsonObject out = code(200, null);
                out.addProperty("unikey", UUID.randomUUID().toString());
                return out;
            }
            case "/login/qrcode/client/login":
                // Never signs in: the code waits for a scan that this replacement can't receive.
                return System.currentTimeMillis() - qrIssuedAt > QR_LIFETIME_MS
                        ? code(800, "QR code expired") : code(801, "waiting for a scan");
            case "/w/nuser/account/get": {
                JsonObject out = code(200, null);
                out.add("account", null);
                out.add("profile", null);
                return out;
            }
            case "/personalized/playlist": {
                JsonObject list = catalog.getAsJsonObject("playlist");
                JsonObject item = new JsonObject();
                item.addProperty("id", list.get("id").getAsLong());
                item.addProperty("name", str(list, "name"));
                item.addProperty("picUrl", base + "/cover/" + str(list, "cover"));
                item.addProperty("trackCount", songs().length);
                item.addProperty("copywriter", str(list, "copywriter"));
                JsonArray result = new JsonArray();
                result.add(item);
                JsonObject out = code(200, null);
                out.add("result", result);
                return out;
            }
            case "/homepage/block/page": {
                JsonObject data = new JsonObject();
                data.add("blocks", new JsonArray());
                JsonObject out = code(200, null);
                out.add("data", data);
                return out;
            }
            case "/v6/playlist/detail": {
                JsonArray trackIds = new JsonArray();
                for (JsonObject song : songs()) {
                    JsonObject id = new JsonObject();
                    id.addProperty("id", song.get("id").getAsLong());
                    trackIds.add(id);
                }
                JsonObject playlist = new JsonObject();
                playlist.addProperty("id", catalog.getAsJsonObject("playlist").get("id").getAsLong());
                playlist.add("trackIds", trackIds);
                JsonObject out = code(200, null);
                out.add("playlist", playlist);
                return out;
            }
            case "/v3/song/detail": {
                // The only list that asks is the local playlist, whose ids are all the songs in order.
                JsonArray list = new JsonArray();
                for (JsonObject song : songs()) {
                    list.add(song(song));
                }
                JsonObject out = code(200, null);
                out.add("songs", list);
                return out;
            }
            default:
                // The account calls (daily songs, own playlists, likes, heartbeat) need a sign-in.
                return code(301, "needs sign-in");
        }
    }

    // ---- catalog

    private static JsonObject[] songs() {
        JsonArray array = catalog.getAsJsonArray("songs");
        JsonObject[] out = new JsonObject[array.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.get(i).getAsJsonObject();
        }
        return out;
    }

    private static JsonObject find(long id) {
        for (JsonObject song : songs()) {
            if (song.get("id").getAsLong() == id) {
                return song;
            }
        }
        return null;
    }

    /** A song in the shape NcmApi's Song.list reads: id, name, ar, al, dt, fee. */
    private static JsonObject song(JsonObject entry) {
        JsonObject out = new JsonObject();
        out.addProperty("id", entry.get("id").getAsLong());
        out.addProperty("name", str(entry, "name"));
        JsonArray ar = new JsonArray();
        JsonObject artist = new JsonObject();
        artist.addProperty("name", str(entry, "artist"));
        ar.add(artist);
        out.add("ar", ar);
        JsonObject al = new JsonObject();
        al.addProperty("name", str(entry, "album"));
        al.addProperty("picUrl", base + "/cover/" + str(entry, "cover"));
        out.add("al", al);
        out.addProperty("dt", entry.get("dt").getAsLong());
        out.addProperty("fee", 0);
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    // ---- protocol helpers

    /** Reads the JSON out of an eapi params value: hex, AES-ECB, then "path-SEP-json-SEP-digest". */
    private static JsonObject decrypt(String hex) throws Exception {
        if (hex == null) throw new IOException("no params");
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(EAPI_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        String plain = new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        int from = plain.indexOf(SEPARATOR);
        int to = plain.lastIndexOf(SEPARATOR);
        if (from < 0 || to <= from) throw new IOException("bad params");
        return JsonParser.parseString(plain.substring(from + SEPARATOR.length(), to)).getAsJsonObject();
    }

    private static String form(byte[] body, String name) {
        return field(new String(body, StandardCharsets.UTF_8), name);
    }

    private static String query(HttpExchange exchange, String name) {
        String raw = exchange.getRequestURI().getRawQuery();
        return raw == null ? null : field(raw, name);
    }

    private static String field(String encoded, String name) {
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static JsonObject code(int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        if (message != null) out.addProperty("message", message);
        return out;
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = MusicServer.class.getResourceAsStream("/local/music/data/" + name);
        if (in == null) throw new IOException("missing " + name);
        return in;
    }

    private static long size(String name) {
        try (InputStream in = resource(name)) {
            return in.readAllBytes().length;
        } catch (IOException e) {
            return 0L;
        }
    }

    private static void json(HttpExchange exchange, JsonObject body) throws IOException {
        LocalServer.send(exchange, 200, "application/json;charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange exchange, String name) throws IOException {
        if (name.contains("..") || name.isEmpty()) {
            LocalServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        InputStream in = MusicServer.class.getResourceAsStream("/local/music/data/" + name);
        if (in == null) {
            LocalServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] data;
        try {
            data = in.readAllBytes();
        } finally {
            in.close();
        }
        LocalServer.send(exchange, 200, name.endsWith(".mp3") ? "audio/mpeg" : "image/jpeg", data);
    }

}
