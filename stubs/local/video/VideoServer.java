// Local replacement for the video site YtApi and YtPlayer talk to (not the real site): a small HTTP server on 127.0.0.1
// that answers the JSON calls YtApi makes (search, browse of the home feed and the channel, next for the watch page,
// the account menu) from the few local videos in /local/video/data/videos.json, serves their thumbnails at
// /vi/<id>/mqdefault.jpg, and the embed page /embed/<id> that plays the video's WebM file. Nobody is signed in here:
// the account feeds come back empty and the account menu has no account.
package local.video;

import local.LocalServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class VideoServer {
    private static HttpServer server;
    private static String base;
    private static JsonObject data;

    private VideoServer() {
    }

    /** Starts the server once on a free loopback port and returns its base URL, e.g. http://127.0.0.1:PORT */
    public static synchronized String start() throws IOException {
        if (server == null) {
            try (InputStream in = resource("videos.json")) {
                data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            server = LocalServer.serve("Local video server", VideoServer::handle);
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return base;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("/youtubei/v1/")) {
                JsonObject request = body.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                json(exchange, api(path.substring("/youtubei/v1/".length()), request));
            } else if (path.startsWith("/vi/")) {
                String[] parts = path.split("/");
                JsonObject video = parts.length > 2 ? find(parts[2]) : null;
                file(exchange, video == null ? null : "t" + video.get("file").getAsString().substring(1) + ".jpg", "image/jpeg");
            } else if (path.startsWith("/embed/")) {
                embed(exchange, find(path.substring("/embed/".length())));
            } else if (path.startsWith("/media/")) {
                JsonObject video = find(path.substring("/media/".length()).replace(".webm", ""));
                file(exchange, video == null ? null : video.get("file").getAsString() + ".webm", "video/webm");
            } else if (path.equals("/avatar.jpg")) {
                file(exchange, "avatar.jpg", "image/jpeg");
            } else if (path.equals("/robots.txt")) {
                LocalServer.send(exchange, 200, "text/plain", "User-agent: *\n".getBytes(StandardCharsets.UTF_8));
            } else {
                LocalServer.send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            JsonObject error = new JsonObject();
            JsonObject inner = new JsonObject();
            inner.addProperty("code", 400);
            inner.addProperty("message", String.valueOf(e.getMessage()));
            error.add("error", inner);
            LocalServer.send(exchange, 400, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static JsonObject api(String endpoint, JsonObject request) {
        JsonObject channel = data.getAsJsonObject("channel");
        if (request.has("continuation")) {
            // Every list fits in one chunk, so a continuation has nothing more.
            return new JsonObject();
        }
        switch (endpoint) {
            case "search": {
                String query = request.has("query") ? request.get("query").getAsString().trim().toLowerCase(Locale.ROOT) : "";
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject video : videos()) {
                    String text = (video.get("title").getAsString() + " " + channel.get("name").getAsString()).toLowerCase(Locale.ROOT);
                    if (!query.isEmpty() && text.contains(query)) found.add(video);
                }
                return list("videoRenderer", found);
            }
            case "browse": {
                String id = request.has("browseId") ? request.get("browseId").getAsString() : "";
                if (id.equals("FEwhat_to_watch")) {
                    return list("videoRenderer", videos());
                }
                if (id.equals(channel.get("id").getAsString())) {
                    JsonObject out = list("gridVideoRenderer", videos());
                    out.add("header", channelHeader());
                    return out;
                }
                // Subscriptions, history, liked and watch later belong to an account.
                return new JsonObject();
            }
            case "next": {
                JsonObject video = find(request.has("videoId") ? request.get("videoId").getAsString() : "");
                if (video == null) return new JsonObject();
                return watch(video);
            }
            default:
                // account/account_menu: no account is signed in here.
                return new JsonObject();
        }
    }

    /** The renderers YtApi walks for a list: one renderer of {@code kind} per video. */
    private static JsonObject list(String kind, List<JsonObject> videos) {
        JsonArray items = new JsonArray();
        for (JsonObject video : videos) {
            JsonObject item = new JsonObject();
            item.add(kind, renderer(video));
            items.add(item);
        }
        JsonObject section = new JsonObject();
        section.add("contents", items);
        JsonObject out = new JsonObject();
        JsonObject contents = new JsonObject();
        contents.add("itemSectionRenderer", section);
        out.add("contents", contents);
        return out;
    }

    private static JsonObject renderer(JsonObject video) {
        JsonObject channel = data.getAsJsonObject("channel");
        JsonObject r = new JsonObject();
        r.addProperty("videoId", video.get("id").getAsString());
        r.add("title", runs(video.get("title").getAsString()));
        JsonObject owner = runs(channel.get("name").getAsString());
        JsonObject endpoint = new JsonObject();
        JsonObject browse = new JsonObject();
        browse.addProperty("browseId", channel.get("id").getAsString());
        endpoint.add("browseEndpoint", browse);
        owner.getAsJsonArray("runs").get(0).getAsJsonObject().add("navigationEndpoint", endpoint);
        r.add("ownerText", owner);
        r.add("lengthText", simple(video.get("duration").getAsString()));
        r.add("shortViewCountText", simple(video.get("views").getAsString()));
        r.add("publishedTimeText", simple(video.get("age").getAsString()));
        JsonObject thumbLink = new JsonObject();
        thumbLink.add("thumbnail", thumbnail(base + "/avatar.jpg"));
        r.add("channelThumbnailSupportedRenderers", wrap("channelThumbnailWithLinkRenderer", thumbLink));
        r.add("thumbnail", thumbnail(base + "/vi/" + video.get("id").getAsString() + "/mqdefault.jpg"));
        return r;
    }

    private static JsonObject watch(JsonObject video) {
        JsonObject channel = data.getAsJsonObject("channel");
        JsonObject primary = new JsonObject();
        primary.add("title", runs(video.get("title").getAsString()));
        JsonObject viewCount = new JsonObject();
        viewCount.add("viewCount", simple(video.get("views").getAsString()));
        primary.add("viewCount", wrap("videoViewCountRenderer", viewCount));
        primary.add("dateText", simple(video.get("age").getAsString()));

        JsonObject owner = new JsonObject();
        JsonObject title = runs(channel.get("name").getAsString());
        JsonObject endpoint = new JsonObject();
        JsonObject browse = new JsonObject();
        browse.addProperty("browseId", channel.get("id").getAsString());
        endpoint.add("browseEndpoint", browse);
        title.getAsJsonArray("runs").get(0).getAsJsonObject().add("navigationEndpoint", endpoint);
        owner.add("title", title);
        owner.add("thumbnail", thumbnail(base + "/avatar.jpg"));
        owner.add("subscriberCountText", simple(channel.get("subscribers").getAsString()));

        JsonObject secondary = new JsonObject();
        JsonObject description = new JsonObject();
        description.addProperty("content", video.get("description").getAsString());
        secondary.add("attributedDescription", description);
        secondary.add("owner", wrap("videoOwnerRenderer", owner));

        List<JsonObject> others = new ArrayList<>();
        for (JsonObject other : videos()) {
            if (other != video) others.add(other);
        }
        JsonObject related = list("compactVideoRenderer", others);

        JsonArray results = new JsonArray();
        results.add(wrap("videoPrimaryInfoRenderer", primary));
        results.add(wrap("videoSecondaryInfoRenderer", secondary));
        JsonObject twoColumn = new JsonObject();
        JsonObject resultsBox = new JsonObject();
        resultsBox.add("contents", results);
        twoColumn.add("results", wrap("results", resultsBox));
        twoColumn.add("secondaryResults", wrap("secondaryResults", related));
        JsonObject out = new JsonObject();
        out.add("contents", wrap("twoColumnWatchNextResults", twoColumn));
        return out;
    }

    private static JsonObject channelHeader() {
        JsonObject channel = data.getAsJsonObject("channel");
        JsonObject header = new JsonObject();
        JsonObject titleModel = new JsonObject();
        JsonObject titleText = new JsonObject();
        titleText.addProperty("content", channel.get("name").getAsString());
        titleModel.add("text", titleText);
        header.add("title", wrap("dynamicTextViewModel", titleModel));
        JsonObject avatar = new JsonObject();
        JsonObject image = new JsonObject();
        JsonArray sources = new JsonArray();
        JsonObject source = new JsonObject();
        source.addProperty("url", base + "/avatar.jpg");
        sources.add(source);
        image.add("sources", sources);
        avatar.add("image", image);
        header.add("image", wrap("avatarViewModel", avatar));
        JsonArray parts = new JsonArray();
        for (String text : new String[] { "@localchannel", channel.get("subscribers").getAsString() }) {
            JsonObject part = new JsonObject();
            JsonObject content = new JsonObject();
            content.addProperty("content", text);
            part.add("text", content);
            parts.add(part);
        }
        JsonObject row = new JsonObject();
        row.add("metadataParts", parts);
        JsonArray rows = new JsonArray();
        rows.add(row);
        JsonObject metadata = new JsonObject();
        metadata.add("metadataRows", rows);
        header.add("metadata", wrap("contentMetadataViewModel", metadata));
        return wrap("pageHeaderRenderer", wrap("content", wrap("pageHeaderViewModel", header)));
    }

    /** The page YtPlayer opens: the video filling a black page, playing at once. */
    private static void embed(HttpExchange exchange, JsonObject video) throws IOException {
        if (video == null) {
            LocalServer.send(exchange, 404, "text/html;charset=UTF-8", "<!doctype html><p>Video unavailable</p>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String id = video.get("id").getAsString();
        String page = "<!doctype html><html><head><meta charset=utf-8><title>" + video.get("title").getAsString()
                + "</title><style>html,body{margin:0;height:100%;background:#000;overflow:hidden}"
                + "video{width:100%;height:100%;object-fit:contain}</style></head><body>"
                + "<video src=\"/media/" + id + ".webm\" autoplay muted loop playsinline></video>"
                + "<script>document.querySelector('video').onclick=function(){this.paused?this.play():this.pause()}</script>"
                + "</body></html>";
        LocalServer.send(exchange, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers

    private static List<JsonObject> videos() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("videos")) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject find(String id) {
        for (JsonObject video : videos()) {
            if (video.get("id").getAsString().equals(id)) return video;
        }
        return null;
    }

    private static JsonObject simple(String text) {
        JsonObject out = new JsonObject();
        out.addProperty("simpleText", text);
        return out;
    }

    private static JsonObject runs(String text) {
        JsonObject run = new JsonObject();
        run.addProperty("text", text);
        JsonArray runs = new JsonArray();
        runs.add(run);
        JsonObject out = new JsonObject();
        out.add("runs", runs);
        return out;
    }

    private static JsonObject thumbnail(String url) {
        JsonObject thumb = new JsonObject();
        thumb.addProperty("url", url);
        thumb.addProperty("width", 160);
        thumb.addProperty("height", 90);
        JsonArray list = new JsonArray();
        list.add(thumb);
        JsonObject out = new JsonObject();
        out.add("thumbnails", list);
        return out;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject out = new JsonObject();
        out.add(key, value);
        return out;
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = VideoServer.class.getResourceAsStream("/local/video/data/" + name);
        if (in == null) throw new IOException("missing " + name);
        return in;
    }

    private static void file(HttpExchange exchange, String name, String type) throws IOException {
        InputStream in = name == null ? null : VideoServer.class.getResourceAsStream("/local/video/data/" + name);
        if (in == null) {
            LocalServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] bytes;
        try {
            bytes = in.readAllBytes();
        } finally {
            in.close();
        }
        LocalServer.send(exchange, 200, type, bytes);
    }

    private static void json(HttpExchange exchange, JsonObject body) throws IOException {
        LocalServer.send(exchange, 200, "application/json;charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

}
