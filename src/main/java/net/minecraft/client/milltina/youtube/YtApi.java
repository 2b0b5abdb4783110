/*
 * Talks to YouTube's innertube JSON endpoints and turns the replies into Video lists and small
 * header records for the player UI. Each request method (search, browse, channel, watch,
 * relatedMore, me) builds a body and sends it through call. call adds the client context and, when
 * cookies is set, the cookie and SAPISIDHASH headers, then returns the parsed response object.
 * Video lists come out of chunk, whose recursive walk turns each recognised renderer that yields a
 * Video into one and keeps the last continuation token it meets. Header fields are picked out with
 * first, all and text. picture fetches raw image bytes on its own, without session headers.
 */
package net.minecraft.client.milltina.youtube;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.milltina.net.Route;

/**
 * YouTube's internal innertube API ({@code POST /youtubei/v1/<endpoint>},
 * {@code WEB} client). One generic JSON-in, {@link JsonObject}-out call.
 *
 * <p>Everything returned here is walked for the renderers this player
 * understands:
 * <ul>
 *   <li>{@code videoRenderer} and its grid, compact and playlist variants;</li>
 *   <li>{@code lockupViewModel}, the newer WEB layout.</li>
 * </ul>
 * Continuation tokens are collected by the same walk, so every chunk carries the
 * token for the next one.
 */
final class YtApi {

    /**
     * Used as the request base URL, as the Origin, Referer and X-Origin values, and inside the
     * hash input of authorization, so all of these change together.
     */
    private static final String SITE = System.getProperty("milltina.youtube", "https://www.youtube.com");
    private static final String UA =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 "
                    + "(KHTML, like Gecko) Chrome/130.0.0.0 Safari/537.36";
    /**
     * Sent both in the body context and in the X-Youtube-Client-Version header; both read this one
     * constant, so they stay in step.
     */
    private static final String CLIENT_VERSION = "2.20251101.00.00";

    /** Search filter: videos only. */
    private static final String VIDEOS_ONLY = "EgIQAQ==";

    /** Browse params selecting a channel's "Videos" tab. */
    private static final String CHANNEL_VIDEOS = "EgZ2aWRlb3PyBgQKAjoA";

    /**
     * call copies this into a local once per request, so the null check and the Cookie and
     * Authorization headers all see the same value even if another thread changes it mid-request.
     */
    volatile String cookies; // raw Cookie header; null = not signed in

    /**
     * Only checks that a header is stored; nothing here asks the server whether it is accepted.
     * looksSignedIn is the check on the header's content.
     */
    boolean loggedIn() {
        return cookies != null;
    }

    /** Whether a Cookie header carries a SAPISID and a session id cookie. */
    static boolean looksSignedIn(String cookie) {
        // The null test comes first because sapisid splits the string and needs a non-null cookie.
        return cookie != null && sapisid(cookie) != null
                && (hasCookie(cookie, "SID") || hasCookie(cookie, "__Secure-3PSID"));
    }

    /** Whether a non-null Cookie header has a cookie with exactly this name. */
    private static boolean hasCookie(String cookie, String name) {
        for (String pair : cookie.split(";")) {
            if (pair.trim().startsWith(name + "=")) {
                return true;
            }
        }
        return false;
    }

    /** A parsed chunk of videos plus the token for the next one ({@code null} = end). */
    static final class Chunk {
        final List<Video> videos;
        final String next;

        Chunk(List<Video> videos, String next) {
            this.videos = videos;
            this.next = next;
        }
    }

    // ---- browsing -------------------------------------------------------

    /** {@code continuation} non-null continues a previous search. */
    Chunk search(String query, String continuation) throws IOException {
        // With a continuation only the token is sent, so query is ignored and the search filter is
        // not repeated; the token alone selects the next page.
        JsonObject body = new JsonObject();
        if (continuation != null) {
            body.addProperty("continuation", continuation);
        } else {
            body.addProperty("query", query);
            body.addProperty("params", VIDEOS_ONLY);
        }
        return chunk(call("search", body));
    }

    /**
     * One {@code /browse} page. With no {@code continuation} it fetches
     * {@code browseId}; with one it fetches the next chunk, and {@code browseId}
     * is not sent.
     */
    Chunk browse(String browseId, String continuation) throws IOException {
        JsonObject body = new JsonObject();
        if (continuation != null) {
            body.addProperty("continuation", continuation);
        } else {
            body.addProperty("browseId", browseId);
        }
        return chunk(call("browse", body));
    }

    /** A channel's identity header, filled in by {@link #channel}. */
    static final class Channel {
        /**
         * id and avatar may stay null, while name and subscribers default to "" so the UI can show
         * them without null checks; if the response has no header, only id is filled in.
         */
        String id, name = "", avatar, subscribers = "";
    }

    /**
     * One page of a channel's videos, plus the token for the next. Name, avatar and
     * subscriber count come off the {@code pageHeaderViewModel} header.
     */
    Chunk channel(String channelId, Channel info) throws IOException {
        // Always fetches the first page of the Videos tab; there is no continuation parameter
        // here.
        JsonObject body = new JsonObject();
        body.addProperty("browseId", channelId);
        body.addProperty("params", CHANNEL_VIDEOS);
        JsonObject response = call("browse", body);
        // Set only after call returned, so a failed request leaves info untouched.
        info.id = channelId;

        // first searches the whole response depth-first, so the first pageHeaderViewModel in
        // document order is the one used.
        JsonObject header = first(response, "pageHeaderViewModel");
        if (header != null) {
            JsonObject title = first(header, "dynamicTextViewModel");
            String name = title == null ? null : text(obj(title, "text"));
            info.name = name == null ? "" : name;

            // Takes the last entry of the avatar's image sources, or null when there are none.
            info.avatar = firstImage(first(header, "avatarViewModel"));

            // Skip the "@handle" part; the first remaining one is taken as the
            // subscriber count.
            List<String> rows = new ArrayList<String>();
            // all flattens each metadataParts array into single parts across every row; for parts
            // "@chan", "1.2M subscribers", "300 videos" the handle is dropped and "1.2M
            // subscribers" is kept.
            for (JsonObject row : all(obj(header, "metadata"), "metadataParts")) {
                String text = text(obj(row, "text"));
                if (text != null && !text.startsWith("@")) {
                    rows.add(text);
                }
            }
            info.subscribers = rows.isEmpty() ? "" : rows.get(0);
        }
        // The same response also yields the first chunk of videos, so header and videos cost one
        // request.
        return chunk(response);
    }

    // ---- watch page -----------------------------------------------------

    /**
     * What a watch page shows besides the video itself — title, views,
     * description, channel and related videos — from one {@code /next} call.
     */
    static final class Watch {
        /**
         * Text fields default to "" and are set through nz; id, channelId, avatar and relatedNext
         * stay null when the response lacks them.
         */
        String id, title = "", views = "", date = "", channel = "", channelId,
                avatar, subscribers = "", description = "";
        final List<Video> related = new ArrayList<Video>();
        String relatedNext;
    }

    /**
     * Each section of the /next response is optional: a missing renderer leaves the matching Watch
     * fields at their defaults instead of failing.
     */
    Watch watch(String id) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("videoId", id);
        JsonObject response = call("next", body);

        Watch watch = new Watch();
        watch.id = id;

        JsonObject primary = first(response, "videoPrimaryInfoRenderer");
        if (primary != null) {
            watch.title = nz(text(obj(primary, "title")));
            JsonObject viewCount = first(primary, "videoViewCountRenderer");
            // The view count sits in a nested renderer, so it is looked up under primary rather
            // than read directly.
            watch.views = nz(viewCount == null ? null : text(obj(viewCount, "viewCount")));
            watch.date = nz(text(obj(primary, "dateText")));
        }

        JsonObject owner = first(response, "videoOwnerRenderer");
        if (owner != null) {
            watch.channel = nz(text(obj(owner, "title")));
            JsonObject endpoint = first(owner, "browseEndpoint");
            // The channel id comes from the first browseEndpoint inside the owner renderer, or
            // stays null.
            watch.channelId = endpoint == null ? null : str(endpoint, "browseId");
            watch.avatar = lastThumb(obj(owner, "thumbnail"));
            watch.subscribers = nz(text(obj(owner, "subscriberCountText")));
        }

        JsonObject secondary = first(response, "videoSecondaryInfoRenderer");
        JsonObject description = secondary == null ? null : obj(secondary, "attributedDescription");
        // Only attributedDescription.content is read; if the secondary renderer or that field is
        // absent the description is "".
        watch.description = description == null ? "" : nz(str(description, "content"));

        JsonObject secondaryResults = first(response, "secondaryResults");
        if (secondaryResults != null) {
            // Only the secondaryResults subtree is walked, so videos elsewhere in the response do
            // not end up in related; a null relatedNext means there is no further page.
            Chunk related = chunk(secondaryResults);
            watch.related.addAll(related.videos);
            watch.relatedNext = related.next;
        }
        return watch;
    }

    /** The next chunk of {@link Watch#related}, by its continuation token. */
    Chunk relatedMore(String continuation) throws IOException {
        JsonObject body = new JsonObject();
        // Only the token is sent, with no videoId; the token alone identifies the related list.
        body.addProperty("continuation", continuation);
        return chunk(call("next", body));
    }

    // ---- account --------------------------------------------------------

    /** {name, avatarUrl} of the signed-in account, or throws if there is none. */
    String[] me() throws IOException {
        // The body is empty apart from the context that call adds; the request only identifies an
        // account through the session headers.
        JsonObject response = call("account/account_menu", new JsonObject());
        JsonObject header = first(response, "activeAccountHeaderRenderer");
        // A response without this header is treated as signed out.
        if (header == null) {
            throw new IOException("not signed in");
        }
        // Element 0 is the account name ("" if missing), element 1 the avatar url or null.
        return new String[]{
                nz(text(obj(header, "accountName"))),
                lastThumb(obj(header, "accountPhoto")),
        };
    }

    // ---- parsing --------------------------------------------------------

    static Chunk chunk(JsonElement json) {
        List<Video> videos = new ArrayList<Video>();
        // A one-element array serves as a mutable out-parameter shared by every level of the
        // recursion; it stays null when no continuation is found, which ends paging.
        String[] token = new String[]{null};
        collect(json, videos, token);
        return new Chunk(videos, token[0]);
    }

    /** Walks anything, picking out video renderers and the next-page token. */
    private static void collect(JsonElement node, List<Video> out, String[] token) {
        if (node == null) {
            return;
        }
        if (node.isJsonArray()) {
            for (JsonElement element : node.getAsJsonArray()) {
                collect(element, out, token);
            }
            return;
        }
        if (!node.isJsonObject()) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : node.getAsJsonObject().entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            // Primitives can be neither renderers nor containers of renderers.
            if (!value.isJsonObject() && !value.isJsonArray()) {
                continue;
            }

            Video video = null;
            if (key.equals("videoRenderer") || key.equals("gridVideoRenderer")
                    || key.equals("compactVideoRenderer") || key.equals("playlistVideoRenderer")) {
                // A matched renderer's subtree is not walked further, so anything nested inside it
                // is not collected separately.
                video = fromRenderer(value.getAsJsonObject());
            } else if (key.equals("lockupViewModel")) {
                video = fromLockup(value.getAsJsonObject());
            } else if (key.equals("continuationItemRenderer")) {
                // A later token overwrites an earlier one, so the last continuationItemRenderer in
                // walk order wins.
                JsonObject endpoint = first(value.getAsJsonObject(), "continuationCommand");
                String found = endpoint == null ? null : str(endpoint, "token");
                if (found != null) {
                    token[0] = found;
                }
                continue;
            } else if (key.equals("reelShelfRenderer") || key.equals("shortsLockupViewModel")
                    || key.equals("reelItemRenderer") || key.equals("adSlotRenderer")
                    || key.equals("frameworkUpdates")) {
                // The whole subtree is dropped, including any continuation token nested in it.
                continue; // shorts and ads never make the grid
            } else {
                // Unknown keys are descended into, which finds renderers at any depth of the
                // response.
                collect(value, out, token);
                continue;
            }

            // Parsers return null for entries without an id or for non-video lockups, and those
            // are dropped.
            if (video != null) {
                out.add(video);
            }
        }
    }

    private static Video fromRenderer(JsonObject renderer) {
        String id = str(renderer, "videoId");
        // A renderer without videoId yields no Video.
        if (id == null) {
            return null;
        }
        // Byline fallback order is ownerText, then shortBylineText, then longBylineText; the
        // channel id comes from the first browseEndpoint in whichever was found.
        JsonObject byline = obj(renderer, "ownerText");
        if (byline == null) {
            byline = obj(renderer, "shortBylineText");
        }
        if (byline == null) {
            byline = obj(renderer, "longBylineText");
        }
        JsonObject channelEndpoint = byline == null ? null : first(byline, "browseEndpoint");

        String duration = text(obj(renderer, "lengthText"));
        if (duration == null) {
            // Without lengthText the duration is read from the time badge among the thumbnail
            // overlays; thumbnailOverlays is an array, which first walks.
            JsonObject badge = first(obj(renderer, "thumbnailOverlays"), "thumbnailOverlayTimeStatusRenderer");
            duration = badge == null ? null : text(obj(badge, "text"));
        }
        String views = text(obj(renderer, "shortViewCountText"));
        if (views == null) {
            views = text(obj(renderer, "viewCountText"));
        }
        String age = text(obj(renderer, "publishedTimeText"));
        // Views "10K views" and age "2 days ago" give "10K views · 2 days ago"; only one of them
        // gives that one alone; neither gives "".
        String meta = views == null ? nz(age) : age == null ? views : views + " · " + age;

        JsonObject channelThumb = first(renderer, "channelThumbnailWithLinkRenderer");
        // Title and channel name are null when their nodes are missing; Video receives them as
        // they are.
        return new Video(id, text(obj(renderer, "title")), text(byline),
                channelEndpoint == null ? null : str(channelEndpoint, "browseId"),
                duration, meta,
                channelThumb == null ? null : lastThumb(obj(channelThumb, "thumbnail")));
    }

    /** The lockup layout renderer. Only video lockups are turned into videos. */
    private static Video fromLockup(JsonObject lockup) {
        String type = str(lockup, "contentType");
        String id = str(lockup, "contentId");
        // Only an exact LOCKUP_CONTENT_TYPE_VIDEO type is accepted; playlists and other lockups
        // return null.
        if (id == null || type == null || !type.equals("LOCKUP_CONTENT_TYPE_VIDEO")) {
            return null;
        }
        JsonObject metadata = first(lockup, "lockupMetadataViewModel");
        String title = metadata == null ? null : text(obj(metadata, "title"));

        // metadataRows[0] = channel; metadataRows[1] = views + age.
        List<String> cells = new ArrayList<String>();
        JsonObject contentMeta = metadata == null ? null : first(metadata, "contentMetadataViewModel");
        JsonArray rows = contentMeta == null ? null : arr(contentMeta, "metadataRows");
        if (rows != null) {
            for (JsonElement row : rows) {
                // Each row joins its non-empty parts with " · ", and a row without parts still
                // adds "" so row indexes stay aligned: rows ["Chan"] and ["1K views", "3 days
                // ago"] give cells "Chan" and "1K views · 3 days ago".
                JsonArray parts = arr(row.getAsJsonObject(), "metadataParts");
                StringBuilder line = new StringBuilder();
                if (parts != null) {
                    for (JsonElement part : parts) {
                        String text = text(obj(part.getAsJsonObject(), "text"));
                        if (text != null && !text.isEmpty()) {
                            if (line.length() > 0) {
                                line.append(" · ");
                            }
                            line.append(text);
                        }
                    }
                }
                cells.add(line.toString());
            }
        }

        // Uses the first avatarViewModel under the metadata, taking the last of its image sources.
        String avatar = firstImage(metadata == null ? null : first(metadata, "avatarViewModel"));

        JsonObject endpoint = metadata == null ? null : first(metadata, "browseEndpoint");

        JsonObject badge = first(obj(lockup, "contentImage"), "thumbnailBadgeViewModel");
        // The badge text is read as a plain string, not through text, since it is not a runs or
        // simpleText node here.
        String duration = badge == null ? null : str(badge, "text");

        if (cells.size() == 1) {
            // A single row is used as the views line, with no channel.
            return new Video(id, title, "", null, duration, cells.get(0), avatar);
        }
        // With no rows the channel and meta are both ""; rows beyond the second are ignored.
        return new Video(id, title, cells.isEmpty() ? "" : cells.get(0),
                endpoint == null ? null : str(endpoint, "browseId"),
                duration, cells.size() > 1 ? cells.get(1) : "", avatar);
    }

    // ---- http -----------------------------------------------------------

    private JsonObject call(String endpoint, JsonObject body) throws IOException {
        JsonObject client = new JsonObject();
        client.addProperty("clientName", "WEB");
        client.addProperty("clientVersion", CLIENT_VERSION);
        client.addProperty("hl", "zh-CN");
        JsonObject context = new JsonObject();
        context.add("client", client);
        // The context is added to the caller's body object itself; JsonObject.add replaces an
        // existing key, so reusing a body does not duplicate it.
        body.add("context", context);

        // prettyPrint=false asks for compact JSON, which is parsed in one go below.
        HttpURLConnection con = Route.open(SITE + "/youtubei/v1/" + endpoint + "?prettyPrint=false");
        // Connect timeout is 8 s and read timeout 15 s.
        con.setConnectTimeout(8000);
        con.setReadTimeout(15000);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("User-Agent", UA);
        con.setRequestProperty("Content-Type", "application/json");
        con.setRequestProperty("Origin", SITE);
        con.setRequestProperty("Referer", SITE + "/");
        con.setRequestProperty("X-Youtube-Client-Name", "1");
        con.setRequestProperty("X-Youtube-Client-Version", CLIENT_VERSION);

        String session = cookies;
        if (session != null) {
            con.setRequestProperty("Cookie", session);
            // authorization returns "" when the cookie has no SAPISID, and the header is then sent
            // empty.
            con.setRequestProperty("Authorization", authorization(session));
            con.setRequestProperty("X-Origin", SITE);
            con.setRequestProperty("X-Goog-AuthUser", "0");
        }

        OutputStream out;
        try {
            // getOutputStream opens the connection, so a connect failure surfaces here and is
            // reported to Route before it is rethrown.
            out = con.getOutputStream();
        } catch (IOException e) {
            Route.failed();
            throw e;
        }
        try {
            out.write(body.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }

        int status = con.getResponseCode();
        // For 4xx and 5xx the error stream is read so the server's error message can become the
        // exception text.
        InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
        if (in == null) {
            throw new IOException("HTTP " + status);
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            char[] buf = new char[16384];
            int n;
            // Reads until read returns -1 at end of stream.
            while ((n = reader.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
        } finally {
            reader.close();
        }

        JsonElement parsed = new JsonParser().parse(sb.toString());
        // Status 400 with {"error":{"message":"X"}} throws "X"; a 200 whose top level is not an
        // object throws "HTTP 200".
        if (status >= 400 || !parsed.isJsonObject()) {
            JsonObject error = parsed.isJsonObject() ? obj(parsed.getAsJsonObject(), "error") : null;
            throw new IOException(error != null && str(error, "message") != null
                    ? str(error, "message") : ("HTTP " + status));
        }
        return parsed.getAsJsonObject();
    }

    /**
     * The {@code Authorization} header for session cookies: a SHA-1 of
     * {@code timestamp + " " + SAPISID + " " + origin}.
     */
    private static String authorization(String cookie) {
        // The result is "SAPISIDHASH ts_hex SAPISID1PHASH ts_hex SAPISID3PHASH ts_hex", or "" when
        // there is no SAPISID or hashing fails.
        String sapisid = sapisid(cookie);
        if (sapisid == null) {
            return "";
        }
        // The timestamp is in whole seconds and appears both in the hashed text and in front of
        // the hex.
        long ts = System.currentTimeMillis() / 1000L;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((ts + " " + sapisid + " " + SITE).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff makes the byte unsigned, so byte -1 prints as "ff", not as a negative
                // number.
                hex.append(String.format("%02x", b & 0xff));
            }
            String hash = ts + "_" + hex;
            return "SAPISIDHASH " + hash + " SAPISID1PHASH " + hash + " SAPISID3PHASH " + hash;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Needs a non-null cookie. SAPISID= returns at once; __Secure-3PAPISID= is used only when
     * SAPISID is absent, the last one found winning: "a=1; __Secure-3PAPISID=x; SAPISID=y" gives
     * "y".
     */
    private static String sapisid(String cookie) {
        String fallback = null;
        for (String pair : cookie.split(";")) {
            String trimmed = pair.trim();
            if (trimmed.startsWith("SAPISID=")) {
                return trimmed.substring("SAPISID=".length());
            }
            if (trimmed.startsWith("__Secure-3PAPISID=")) {
                fallback = trimmed.substring("__Secure-3PAPISID=".length());
            }
        }
        return fallback;
    }

    /**
     * Sends no cookies and takes only status 200; any other status throws, and the whole body is
     * read into memory.
     */
    static byte[] picture(String url) throws IOException {
        HttpURLConnection con = Route.open(url);
        con.setConnectTimeout(8000);
        con.setReadTimeout(20000);
        con.setRequestProperty("User-Agent", UA);
        int status;
        try {
            // getResponseCode connects and sends the request, so a connection failure lands here
            // and is reported to Route.
            status = con.getResponseCode();
        } catch (IOException e) {
            Route.failed();
            throw e;
        }
        if (status != 200) {
            throw new IOException("HTTP " + status);
        }
        InputStream in = con.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(32768);
            byte[] buf = new byte[16384];
            int n;
            // Reads until read returns -1 at end of stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // ---- json helpers ---------------------------------------------------

    /** First descendant keyed {@code name} whose value is an object, depth-first. */
    static JsonObject first(JsonElement node, String name) {
        // Gson keeps object keys in document order, so "first" means the first match in that
        // order. A key that matches but holds an array or primitive is searched into rather than
        // returned.
        if (node == null) {
            return null;
        }
        if (node.isJsonArray()) {
            for (JsonElement element : node.getAsJsonArray()) {
                JsonObject found = first(element, name);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        if (!node.isJsonObject()) {
            return null;
        }
        for (Map.Entry<String, JsonElement> entry : node.getAsJsonObject().entrySet()) {
            if (entry.getKey().equals(name) && entry.getValue().isJsonObject()) {
                return entry.getValue().getAsJsonObject();
            }
            JsonObject found = first(entry.getValue(), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Every object keyed {@code name} anywhere under {@code node}. */
    static List<JsonObject> all(JsonElement node, String name) {
        // Matches come back in document order; an empty list means none was found.
        List<JsonObject> out = new ArrayList<JsonObject>();
        all(node, name, out);
        return out;
    }

    private static void all(JsonElement node, String name, List<JsonObject> out) {
        if (node == null) {
            return;
        }
        if (node.isJsonArray()) {
            for (JsonElement element : node.getAsJsonArray()) {
                all(element, name, out);
            }
        } else if (node.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : node.getAsJsonObject().entrySet()) {
                // A matched object is not descended into, so same-named keys nested inside it are
                // not collected. A matched primitive falls to the last branch, where the recursion
                // does nothing.
                if (entry.getKey().equals(name) && entry.getValue().isJsonObject()) {
                    out.add(entry.getValue().getAsJsonObject());
                } else if (entry.getKey().equals(name) && entry.getValue().isJsonArray()) {
                    // An array under the key contributes each of its objects.
                    for (JsonElement element : entry.getValue().getAsJsonArray()) {
                        if (element.isJsonObject()) {
                            out.add(element.getAsJsonObject());
                        }
                    }
                } else {
                    all(entry.getValue(), name, out);
                }
            }
        }
    }

    /** A YouTube text node: {@code simpleText}, or {@code content}, or {@code runs[].text}. */
    static String text(JsonObject node) {
        // simpleText wins over content, and content over runs; runs present but without any text
        // gives "" rather than null.
        if (node == null) {
            return null;
        }
        String simple = str(node, "simpleText");
        if (simple != null) {
            return simple;
        }
        String content = str(node, "content");
        if (content != null) {
            return content;
        }
        JsonArray runs = arr(node, "runs");
        if (runs != null) {
            StringBuilder sb = new StringBuilder();
            for (JsonElement run : runs) {
                String text = run.isJsonObject() ? str(run.getAsJsonObject(), "text") : null;
                if (text != null) {
                    sb.append(text);
                }
            }
            return sb.toString();
        }
        return null;
    }

    /** Last thumbnail url in a {@code thumbnails}-style node. */
    private static String lastThumb(JsonObject thumbnail) {
        // Takes the last entry of the thumbnails array; null when the node, the array or its
        // entries are missing.
        JsonArray thumbs = thumbnail == null ? null : arr(thumbnail, "thumbnails");
        if (thumbs == null || thumbs.size() == 0) {
            return null;
        }
        return fixUrl(str(thumbs.get(thumbs.size() - 1).getAsJsonObject(), "url"));
    }

    /** Last source url of an avatar's image node. */
    private static String firstImage(JsonObject avatarField) {
        JsonObject image = avatarField == null ? null : obj(avatarField, "image");
        JsonArray sources = image == null ? null : arr(image, "sources");
        if (sources == null || sources.size() == 0) {
            return null;
        }
        return fixUrl(str(sources.get(sources.size() - 1).getAsJsonObject(), "url"));
    }

    private static String fixUrl(String url) {
        // Protocol-relative urls ("//host/a.jpg") get "https:" prefixed; any other url, and null,
        // pass through unchanged.
        return url == null ? null : url.startsWith("//") ? "https:" + url : url;
    }

    static JsonObject obj(JsonObject parent, String key) {
        // Missing parents, missing keys and values of the wrong type all give null, so lookups can
        // be chained through absent branches without checks.
        JsonElement value = parent == null ? null : parent.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject parent, String key) {
        JsonElement value = parent == null ? null : parent.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : null;
    }

    static String str(JsonObject parent, String key) {
        JsonElement value = parent == null ? null : parent.get(key);
        // getAsString also turns numbers and booleans into their string form.
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    /**
     * Turns a missing text into "" for the fields shown directly in the UI.
     */
    private static String nz(String value) {
        return value == null ? "" : value;
    }
}
