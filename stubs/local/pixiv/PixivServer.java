// Local replacement for the picture site PixivApi talks to (not the real site): a small HTTP server on 127.0.0.1 that
// answers the ajax calls PixivApi makes (top page, discovery, ranking, tag search, work details and pages, related
// works, author profile, ugoira meta) from the few local works in /local/pixiv/data/works.json, and serves their
// JPEG pictures and the ugoira zip. Nobody is signed in here: calls that need an account answer with an error.
package local.pixiv;

import local.LocalServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PixivServer {
    private static final Pattern WORK = Pattern.compile("/ajax/illust/(\\d+)(/pages|/ugoira_meta|/recommend/init)?");
    private static final Pattern USER = Pattern.compile("/ajax/user/(\\d+)(/profile/all|/profile/illusts|/illusts/bookmarks)?");
    /** Picture names: "t<id>..." thumbnails as the lists ask for them, "p<id>_<page>.jpg" pages. */
    private static final Pattern THUMB = Pattern.compile("(\\d+)_(square|master)1200\\.jpg");

    private static HttpServer server;
    private static String base;
    private static JsonObject data;

    private PixivServer() {
    }

    /** Starts the server once on a free loopback port and returns its base URL, e.g. http://127.0.0.1:PORT */
    public static synchronized String start() throws IOException {
        if (server == null) {
            try (InputStream in = resource("works.json")) {
                data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            server = LocalServer.serve("Local picture server", PixivServer::handle);
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return base;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            exchange.getRequestBody().readAllBytes();
            if (path.startsWith("/img/")) {
                picture(exchange, path.substring(path.lastIndexOf('/') + 1));
            } else if (path.equals("/robots.txt")) {
                LocalServer.send(exchange, 200, "text/plain", "User-agent: *\n".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/")) {
                LocalServer.send(exchange, 200, "text/html;charset=UTF-8",
                        "<!doctype html><title>Local pictures</title><p>Local picture server</p>".getBytes(StandardCharsets.UTF_8));
            } else if (exchange.getRequestMethod().equals("POST")) {
                reply(exchange, fail("Sign in first"));
            } else if (path.equals("/ranking.php")) {
                reply(exchange, ranking(exchange));
            } else {
                reply(exchange, ajax(exchange, path));
            }
        } catch (Exception e) {
            reply(exchange, fail(String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    private static JsonObject ajax(HttpExchange exchange, String path) {
        if (path.equals("/ajax/top/illust")) {
            JsonObject body = thumbnails(all());
            JsonObject page = new JsonObject();
            JsonObject recommend = new JsonObject();
            recommend.add("ids", ids(all()));
            page.add("recommend", recommend);
            JsonArray byTag = new JsonArray();
            for (String tag : new String[] { "abstract" }) {
                JsonObject shelf = new JsonObject();
                shelf.addProperty("tag", tag);
                shelf.add("ids", ids(tagged(tag)));
                byTag.add(shelf);
            }
            page.add("recommendByTag", byTag);
            body.add("page", page);
            body.add("tagTranslation", new JsonObject());
            return ok(body);
        }
        if (path.equals("/ajax/discovery/artworks")) {
            JsonObject body = thumbnails(all());
            body.add("recommendedIllusts", ids(all()));
            return ok(body);
        }
        if (path.startsWith("/ajax/follow_latest/")) {
            return fail("Sign in to see the works of the artists you follow");
        }
        if (path.startsWith("/ajax/search/artworks/")) {
            String word = param(exchange, "word");
            int page = Math.max(1, intParam(exchange, "p", 1));
            List<JsonObject> found = search(word == null ? "" : word);
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * 60; i < found.size() && i < page * 60; i++) {
                list.add(tile(found.get(i)));
            }
            JsonObject box = new JsonObject();
            box.add("data", list);
            box.addProperty("total", found.size());
            JsonObject body = new JsonObject();
            body.add("illustManga", box);
            return ok(body);
        }
        if (path.equals("/ajax/illust/recommend/illusts")) {
            JsonArray list = new JsonArray();
            for (String id : params(exchange, "illust_ids[]")) {
                JsonObject work = find(Long.parseLong(id));
                if (work != null) list.add(tile(work));
            }
            JsonObject body = new JsonObject();
            body.add("illusts", list);
            return ok(body);
        }
        Matcher m = WORK.matcher(path);
        if (m.matches()) {
            JsonObject work = find(Long.parseLong(m.group(1)));
            if (work == null) return fail("This work was deleted or doesn't exist");
            String part = m.group(2);
            if (part == null) return ok(detail(work));
            if (part.equals("/pages")) return ok(pages(work));
            if (part.equals("/ugoira_meta")) return ugoira(work);
            JsonArray related = new JsonArray();
            for (JsonObject other : all()) {
                if (other != work) related.add(tile(other));
            }
            JsonObject body = new JsonObject();
            body.add("illusts", related);
            body.add("nextIds", new JsonArray());
            return ok(body);
        }
        m = USER.matcher(path);
        if (m.matches()) {
            long id = Long.parseLong(m.group(1));
            JsonObject user = data.getAsJsonObject("user");
            if (m.group(2) != null && m.group(2).equals("/illusts/bookmarks")) return fail("Sign in to see bookmarks");
            if (id != user.get("id").getAsLong()) return fail("No such user");
            if (m.group(2) == null) {
                JsonObject body = new JsonObject();
                body.addProperty("userId", String.valueOf(id));
                body.addProperty("name", user.get("name").getAsString());
                body.addProperty("image", base + "/img/" + user.get("avatar").getAsString());
                body.addProperty("imageBig", base + "/img/" + user.get("avatar").getAsString());
                body.addProperty("isFollowed", false);
                return ok(body);
            }
            if (m.group(2).equals("/profile/all")) {
                JsonObject illusts = new JsonObject(), manga = new JsonObject();
                for (JsonObject work : all()) {
                    (type(work) == 1 ? manga : illusts).add(String.valueOf(id(work)), JsonNull.INSTANCE);
                }
                JsonObject body = new JsonObject();
                body.add("illusts", illusts);
                body.add("manga", manga);
                return ok(body);
            }
            JsonObject works = new JsonObject();
            for (String wanted : params(exchange, "ids[]")) {
                JsonObject work = find(Long.parseLong(wanted));
                if (work != null) works.add(wanted, tile(work));
            }
            JsonObject body = new JsonObject();
            body.add("works", works);
            return ok(body);
        }
        return fail("Not found");
    }

    /** ranking.php answers without the ajax envelope. */
    private static JsonObject ranking(HttpExchange exchange) {
        int page = Math.max(1, intParam(exchange, "p", 1));
        JsonObject out = new JsonObject();
        if (page > 1) {
            out.addProperty("error", "No more pages");
            return out;
        }
        JsonArray contents = new JsonArray();
        int rank = 1;
        for (JsonObject work : all()) {
            JsonObject row = new JsonObject();
            row.addProperty("illust_id", id(work));
            row.addProperty("title", work.get("title").getAsString());
            row.addProperty("user_id", data.getAsJsonObject("user").get("id").getAsLong());
            row.addProperty("user_name", data.getAsJsonObject("user").get("name").getAsString());
            row.addProperty("url", base + "/img/c/240x480/" + id(work) + "_master1200.jpg");
            row.addProperty("width", size(work, 0, 0));
            row.addProperty("height", size(work, 0, 1));
            row.addProperty("illust_page_count", String.valueOf(pageCount(work)));
            row.addProperty("illust_type", String.valueOf(type(work)));
            row.addProperty("is_bookmarked", false);
            row.addProperty("is_masked", false);
            row.addProperty("rank", rank++);
            contents.add(row);
        }
        out.add("contents", contents);
        out.addProperty("next", false);
        out.addProperty("rank_total", contents.size());
        return out;
    }

    private static JsonObject detail(JsonObject work) {
        JsonObject user = data.getAsJsonObject("user");
        JsonObject body = new JsonObject();
        body.addProperty("id", String.valueOf(id(work)));
        body.addProperty("title", work.get("title").getAsString());
        body.addProperty("description", work.get("description").getAsString());
        body.addProperty("userId", String.valueOf(user.get("id").getAsLong()));
        body.addProperty("userName", user.get("name").getAsString());
        body.addProperty("createDate", work.get("date").getAsString());
        body.addProperty("illustType", type(work));
        body.addProperty("pageCount", pageCount(work));
        body.addProperty("width", size(work, 0, 0));
        body.addProperty("height", size(work, 0, 1));
        body.addProperty("xRestrict", 0);
        body.addProperty("aiType", 1);
        body.addProperty("bookmarkCount", 3);
        body.addProperty("likeCount", 5);
        body.addProperty("viewCount", 42);
        body.add("bookmarkData", JsonNull.INSTANCE);
        body.addProperty("likeData", false);
        JsonArray tags = new JsonArray();
        for (JsonElement tag : work.getAsJsonArray("tags")) {
            JsonObject t = new JsonObject();
            t.addProperty("tag", tag.getAsString());
            tags.add(t);
        }
        JsonObject tagPage = new JsonObject();
        tagPage.add("tags", tags);
        body.add("tags", tagPage);
        JsonObject urls = new JsonObject();
        urls.addProperty("regular", pageUrl(work, 0));
        body.add("urls", urls);
        return body;
    }

    private static JsonArray pages(JsonObject work) {
        JsonArray pages = new JsonArray();
        for (int i = 0; i < pageCount(work); i++) {
            JsonObject page = new JsonObject();
            JsonObject urls = new JsonObject();
            urls.addProperty("regular", pageUrl(work, i));
            page.add("urls", urls);
            page.addProperty("width", size(work, i, 0));
            page.addProperty("height", size(work, i, 1));
            pages.add(page);
        }
        return pages;
    }

    private static JsonObject ugoira(JsonObject work) {
        if (type(work) != 2) return fail("Not an animation");
        JsonArray frames = new JsonArray();
        for (int i = 0; i < work.get("frames").getAsInt(); i++) {
            JsonObject frame = new JsonObject();
            frame.addProperty("file", String.format("%06d.jpg", i));
            frame.addProperty("delay", work.get("delay").getAsInt());
            frames.add(frame);
        }
        JsonObject body = new JsonObject();
        body.addProperty("src", base + "/img/ugoira" + id(work) + ".zip");
        body.addProperty("mime_type", "image/jpeg");
        body.add("frames", frames);
        return ok(body);
    }

    // ---- works

    private static List<JsonObject> all() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("works")) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<JsonObject> tagged(String tag) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject work : all()) {
            for (JsonElement t : work.getAsJsonArray("tags")) {
                if (t.getAsString().equals(tag)) out.add(work);
            }
        }
        return out;
    }

    /** Works whose title or a tag holds every word of the search. */
    private static List<JsonObject> search(String word) {
        List<JsonObject> out = new ArrayList<>();
        String[] words = word.trim().toLowerCase(Locale.ROOT).split("\\s+");
        if (word.trim().isEmpty()) return out;
        for (JsonObject work : all()) {
            StringBuilder text = new StringBuilder(work.get("title").getAsString());
            for (JsonElement t : work.getAsJsonArray("tags")) text.append(' ').append(t.getAsString());
            String haystack = text.toString().toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) all &= haystack.contains(w);
            if (all) out.add(work);
        }
        return out;
    }

    private static JsonObject find(long id) {
        for (JsonObject work : all()) {
            if (id(work) == id) return work;
        }
        return null;
    }

    /** A work tile in the shape the ajax lists use. */
    private static JsonObject tile(JsonObject work) {
        JsonObject user = data.getAsJsonObject("user");
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(id(work)));
        o.addProperty("title", work.get("title").getAsString());
        o.addProperty("userId", String.valueOf(user.get("id").getAsLong()));
        o.addProperty("userName", user.get("name").getAsString());
        o.addProperty("url", base + "/img/c/250x250_80_a2/" + id(work) + "_square1200.jpg");
        o.addProperty("width", size(work, 0, 0));
        o.addProperty("height", size(work, 0, 1));
        o.addProperty("pageCount", pageCount(work));
        o.addProperty("xRestrict", 0);
        o.addProperty("aiType", 1);
        o.addProperty("illustType", type(work));
        o.add("bookmarkData", JsonNull.INSTANCE);
        o.addProperty("isMasked", false);
        JsonArray tags = new JsonArray();
        for (JsonElement t : work.getAsJsonArray("tags")) tags.add(t.getAsString());
        o.add("tags", tags);
        return o;
    }

    private static JsonObject thumbnails(List<JsonObject> works) {
        JsonArray illust = new JsonArray();
        for (JsonObject work : works) illust.add(tile(work));
        JsonObject thumbs = new JsonObject();
        thumbs.add("illust", illust);
        JsonObject body = new JsonObject();
        body.add("thumbnails", thumbs);
        return body;
    }

    private static JsonArray ids(List<JsonObject> works) {
        JsonArray out = new JsonArray();
        for (JsonObject work : works) out.add(String.valueOf(id(work)));
        return out;
    }

    private static long id(JsonObject work) {
        return work.get("id").getAsLong();
    }

    private static int type(JsonObject work) {
        return work.get("type").getAsInt();
    }

    private static int pageCount(JsonObject work) {
        return work.getAsJsonArray("pages").size();
    }

    private static int size(JsonObject work, int page, int axis) {
        return work.getAsJsonArray("pages").get(page).getAsJsonArray().get(axis).getAsInt();
    }

    private static String pageUrl(JsonObject work, int page) {
        return base + "/img/img-master/p" + id(work) + "_" + page + ".jpg";
    }

    // ---- http helpers

    private static JsonObject ok(JsonElement body) {
        JsonObject out = new JsonObject();
        out.addProperty("error", false);
        out.addProperty("message", "");
        out.add("body", body);
        return out;
    }

    private static JsonObject fail(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("error", true);
        out.addProperty("message", message);
        out.add("body", new JsonArray());
        return out;
    }

    private static String param(HttpExchange exchange, String name) {
        List<String> all = params(exchange, name);
        return all.isEmpty() ? null : all.get(0);
    }

    private static int intParam(HttpExchange exchange, String name, int fallback) {
        try {
            return Integer.parseInt(param(exchange, name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static List<String> params(HttpExchange exchange, String name) {
        List<String> out = new ArrayList<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                out.add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = PixivServer.class.getResourceAsStream("/local/pixiv/data/" + name);
        if (in == null) throw new IOException("missing " + name);
        return in;
    }

    private static void picture(HttpExchange exchange, String name) throws IOException {
        Matcher thumb = THUMB.matcher(name);
        String file = thumb.matches() ? "t" + thumb.group(1) + ".jpg" : name;
        InputStream in = file.contains("..") ? null : PixivServer.class.getResourceAsStream("/local/pixiv/data/" + file);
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
        LocalServer.send(exchange, 200, file.endsWith(".zip") ? "application/zip" : "image/jpeg", bytes);
    }

    private static void reply(HttpExchange exchange, JsonObject body) throws IOException {
        LocalServer.send(exchange, 200, "application/json;charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

}
