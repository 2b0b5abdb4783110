/*
 * Fetches Pixiv's web ajax endpoints and turns the JSON into Work tiles, Chunk pages, Section
 * rows, Detail, User and UgoiraMeta objects, and sends bookmark, like and follow posts. Every
 * request is built by open, which gets the connection from Route and attaches the PHPSESSID cookie
 * read from the shared session field. read turns each reply into text or an IOException, and get
 * then unwraps the {error, message, body} envelope. Posts need a csrf token scraped from the front
 * page and cached in the token field; a failed reply makes them fetch a fresh token and try once
 * more. The lenient helpers obj, arr, str, num and bool let every parser tolerate missing or
 * wrongly typed fields.
 */
package net.minecraft.client.milltina.pixiv;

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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.milltina.net.Route;

/** Pixiv's web ajax endpoints, reached through Route and signed in with the PHPSESSID cookie. */
final class PixivApi {

    /**
     * Prefixed to every ajax path, and also sent as the Origin of posts and the base of the
     * Referer.
     */
    private static final String SITE = System.getProperty("milltina.pixiv", "https://www.pixiv.net");
    /**
     * A desktop browser user agent, sent with every ajax request and with picture downloads.
     */
    private static final String UA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130.0.0.0 Safari/537.36";
    /**
     * Matches a "token" key followed by 32 lowercase hex digits, whether the quotes are plain or
     * backslash-escaped as inside a JSON string embedded in the page; group 1 is the token.
     */
    private static final Pattern TOKEN = Pattern.compile("token\\\\?\"\\s*:\\s*\\\\?\"([0-9a-f]{32})");

    /** path segment of the square thumbnail crop */
    static final String SQUARE = "/c/250x250_80_a2/";

    /**
     * The PHPSESSID cookie value, set from outside this class; null means signed out. open and
     * userId copy it into a local once, so each request uses a single value even if it changes
     * meanwhile.
     */
    volatile String session;
    /**
     * Cached csrf token: null until the first post, and replaced whenever token(true) scrapes a
     * new one.
     */
    private volatile String token;

    boolean loggedIn() { return session != null; }

    /** the session reads "<userId>_<hash>"; the part before the underscore is the user id */
    long userId() {
        String data = session;
        if (data == null) return 0L;
        // For "12345_abc", the underscore is at index 5, so the result is 12345. With no
        // underscore, an underscore at index 0, or a non-numeric prefix, the result is 0, and that
        // 0 then goes into request paths such as the one bookmarks builds.
        int slash = data.indexOf('_');
        try { return slash > 0 ? Long.parseLong(data.substring(0, slash)) : 0L; }
        catch (NumberFormatException none) { return 0L; }
    }

    /**
     * The whole string must match: "12345_abc" passes, while "abc", "_abc", "12345_" and null do
     * not.
     */
    static boolean looksSignedIn(String data) { return data != null && data.matches("[0-9]+_[A-Za-z0-9]+"); }

    // -------------------------------------------------------------------------------------------
    // one page of works, whether more can be fetched, and the total if known (-1 otherwise)
    // -------------------------------------------------------------------------------------------

    static final class Chunk {
        /**
         * The works of this page, already filtered by the parser that built it.
         */
        final List<Work> works;
        /**
         * Whether the caller should ask for the next page or offset.
         */
        final boolean more;
        /**
         * Total count reported by the server, or -1 when the endpoint gives none.
         */
        final int total;
        Chunk(List<Work> works, boolean more, int total) { this.works = works; this.more = more; this.total = total; }
    }

    /** a titled row of works - "Recommended" or "#tag" */
    static final class Section {
        final String title;
        final List<Work> works;
        Section(String title, List<Work> works) { this.title = title; this.works = works; }
    }

    /** 推荐 home: the top page's recommended row plus one row per recommended tag */
    List<Section> home() throws IOException {
        // The top page returns each work once under thumbnails; the recommended row and each tag
        // row only list ids, which are resolved through this pool.
        JsonObject body = get("/ajax/top/illust?mode=all&lang=zh").getAsJsonObject();
        Map<String, Work> pool = thumbnails(body);
        JsonObject translations = obj(body, "tagTranslation");
        JsonObject page = obj(body, "page");
        List<Section> shelves = new ArrayList<>();

        JsonObject recommend = obj(page, "recommend");
        // The recommended row is added even when it comes out empty, as long as the recommend
        // object is present; tag rows below are kept only when non-empty.
        if (recommend != null) shelves.add(new Section("Recommended", pick(pool, arr(recommend, "ids"))));

        JsonArray byTag = arr(page, "recommendByTag");
        if (byTag != null) for (JsonElement el : byTag) {
            JsonObject shelf = el.getAsJsonObject();
            String tag = str(shelf, "tag");
            List<Work> row = pick(pool, arr(shelf, "ids"));
            if (!row.isEmpty()) shelves.add(new Section("#" + translated(translations, tag), row));
        }
        return shelves;
    }

    /** 发现: what pixiv recommends for this account */
    Chunk discovery() throws IOException {
        // Discovery has no paging, so the Chunk always reports more as true and its total as -1.
        JsonObject body = get("/ajax/discovery/artworks?mode=all&limit=60&lang=zh").getAsJsonObject();
        Map<String, Work> pool = thumbnails(body);
        JsonArray order = arr(body, "recommendedIllusts");
        // ids missing from the thumbnails are skipped; with no order at all, every thumbnail is used
        List<Work> ids = new ArrayList<>();
        if (order != null) for (JsonElement el : order) {
            // Entries of the order list may be objects carrying illustId or bare ids; both are
            // looked up in the pool as strings.
            Work match = pool.get(el.isJsonObject() ? str(el.getAsJsonObject(), "illustId") : el.getAsString());
            if (match != null) ids.add(match);
        }
        // This fallback relies on the pool keeping the server's order, because thumbnails builds a
        // LinkedHashMap.
        if (ids.isEmpty()) ids.addAll(pool.values());
        return new Chunk(ids, true, -1);
    }

    /** 关注: new works from followed users, newest first */
    Chunk following(int page) throws IOException {
        JsonObject body = get("/ajax/follow_latest/illust?p=" + page + "&mode=all&lang=zh").getAsJsonObject();
        JsonObject box = obj(body, "page");
        List<Work> works = pick(thumbnails(body), arr(box, "ids"));
        // more holds only when the page object is present and carries isLastPage set to false.
        boolean more = box != null && box.has("isLastPage") && !box.get("isLastPage").getAsBoolean();
        // An empty page also ends paging, even when the server did not mark it as the last one.
        return new Chunk(works, more && !works.isEmpty(), -1);
    }

    /** 排行榜: one page of a ranking mode */
    Chunk ranking(String mode, int page) throws IOException {
        // Only these four modes get the content=illust filter; any other mode string is sent
        // without it.
        boolean illustOnly = mode.equals("daily") || mode.equals("weekly") || mode.equals("monthly") || mode.equals("rookie");
        // ranking.php does not use the ajax envelope, so the raw reply is read and its own "error"
        // key is checked instead.
        JsonObject body = getRaw("/ranking.php?mode=" + mode + (illustOnly ? "&content=illust" : "")
                + "&p=" + page + "&format=json").getAsJsonObject();
        if (body.has("error")) throw new IOException(str(body, "error"));

        List<Work> works = new ArrayList<>();
        JsonArray contents = arr(body, "contents");
        if (contents != null) for (JsonElement el : contents) {
            JsonObject work = el.getAsJsonObject();
            String url = str(work, "url");
            if (url == null || bool(work, "is_masked")) continue;       // masked works are skipped
            // switch the ranking thumbnail to the square crop
            url = url.replaceFirst("/c/[^/]+/", SQUARE).replace("_master1200", "_square1200");
            // Ranking rows have no xRestrict or aiType, so those positions get 0. They also give
            // only a bookmarked flag and no bookmark id, so a bookmarked work carries -1 where
            // work() would put the bookmark's id.
            works.add(new Work(num(work, "illust_id"), str(work, "title"), num(work, "user_id"), str(work, "user_name"),
                    url, (int) num(work, "width"), (int) num(work, "height"), (int) num(work, "illust_page_count"),
                    0, 0, (int) num(work, "illust_type"), bool(work, "is_bookmarked") ? -1L : 0L));
        }
        JsonElement next = body.get("next");
        // Paging continues only while "next" is a number; any other value, or none, ends it.
        boolean more = next != null && next.isJsonPrimitive() && next.getAsJsonPrimitive().isNumber();
        return new Chunk(works, more, (int) num(body, "rank_total"));
    }

    /** 收藏: the signed-in user's public bookmarks, 48 per page */
    Chunk bookmarks(int offset) throws IOException {
        // The user id comes from the session, and the limit of 48 sets the page size; offset
        // counts the works already fetched.
        JsonObject body = get("/ajax/user/" + userId()
                + "/illusts/bookmarks?tag=&offset=" + offset + "&limit=48&rest=show&lang=zh").getAsJsonObject();
        List<Work> works = new ArrayList<>();
        JsonArray list = arr(body, "works");
        if (list != null) for (JsonElement el : list) {
            Work work = work(el.getAsJsonObject());
            if (work != null) works.add(work);
        }
        int total = (int) num(body, "total");
        // With offset 96, 48 works returned and a total of 150: 96 + 48 = 144 < 150, so more is
        // true. At offset 144 with 6 returned, 150 is not below 150, so paging stops.
        return new Chunk(works, list != null && list.size() > 0 && offset + list.size() < total, total);
    }

    /** tag search, newest first */
    Chunk search(String word, int page, boolean safeOnly) throws IOException {
        // The encoded word is used both as a path segment and as the word parameter.
        String slug = encode(word);
        JsonObject body = get("/ajax/search/artworks/" + slug + "?word=" + slug
                + "&order=date_d&mode=" + (safeOnly ? "safe" : "all") + "&p=" + page + "&s_mode=s_tag&type=all&lang=zh").getAsJsonObject();
        JsonObject box = obj(body, "illustManga");
        List<Work> works = new ArrayList<>();
        int total = 0;
        if (box != null) {
            total = (int) num(box, "total");
            JsonArray list = arr(box, "data");
            if (list != null) for (JsonElement el : list) {
                Work work = work(el.getAsJsonObject());
                if (work != null) works.add(work);
            }
        }
        // The check treats each page as 60 works. With a total of 200, page 3 gives 180 < 200 and
        // continues, while page 4 gives 240 and stops. Paging also stops at page 1000 and on any
        // empty page.
        return new Chunk(works, !works.isEmpty() && page * 60 < total && page < 1000, total);
    }

    /** ids of all of a user's illustrations and manga, highest id first */
    List<Long> userWorkIds(long user) throws IOException {
        // The profile's illusts and manga objects are keyed by work id; only the keys are used
        // here.
        JsonObject profile = get("/ajax/user/" + user + "/profile/all?lang=zh").getAsJsonObject();
        List<Long> ids = new ArrayList<>();
        for (String kind : new String[] { "illusts", "manga" }) {
            JsonElement map = profile.get(kind);
            if (map == null || !map.isJsonObject()) continue;
            for (Map.Entry<String, JsonElement> entry : map.getAsJsonObject().entrySet())
                try { ids.add(Long.parseLong(entry.getKey())); } catch (NumberFormatException first) { }
        }
        // Sorted descending, so a caller can take slices of this list and pass them to userWorks
        // in batches.
        Collections.sort(ids, Collections.<Long>reverseOrder());
        return ids;
    }

    /** details for a batch of works, in the order you asked */
    List<Work> userWorks(long user, List<Long> ids) throws IOException {
        StringBuilder query = new StringBuilder();
        // "ids%5B%5D" is the percent-encoded "ids[]"; the trailing "&" joins the fixed parameters
        // appended after it.
        for (Long id : ids) query.append("ids%5B%5D=").append(id).append('&');
        JsonObject works = obj(get("/ajax/user/" + user
                + "/profile/illusts?" + query + "work_category=illustManga&is_first_page=0&lang=zh").getAsJsonObject(), "works");
        List<Work> out = new ArrayList<>();
        if (works == null) return out;
        // Walking the requested ids, rather than the reply's keys, keeps the caller's order; ids
        // that are absent, not objects, or rejected by work() are dropped.
        for (Long id : ids) {
            JsonElement raw = works.get(String.valueOf(id));
            Work work = raw == null || !raw.isJsonObject() ? null : work(raw.getAsJsonObject());
            if (work != null) out.add(work);
        }
        return out;
    }

    // -------------------------------------------------------------------------------------------
    // related works: the first batch and the ones that follow it
    // -------------------------------------------------------------------------------------------

    /** 相关作品 first batch; <code>next</code> collects the ids of the rest, in order */
    List<Work> related(long id, List<String> next) throws IOException {
        // The caller owns next and gets the remaining ids appended in the server's order; this
        // batch is limited to 18 works.
        JsonObject body = get("/ajax/illust/" + id + "/recommend/init?limit=18&lang=zh").getAsJsonObject();
        JsonArray ids = arr(body, "nextIds");
        if (ids != null) for (JsonElement el : ids) next.add(el.getAsString());
        return works(arr(body, "illusts"));
    }

    /** the works for the given ids from the list collected by {@link #related} */
    List<Work> relatedMore(List<String> next) throws IOException {
        StringBuilder query = new StringBuilder();
        // The caller decides how many of the collected ids to pass; each becomes an "illust_ids[]"
        // parameter, percent-encoded.
        for (String id : next) query.append("illust_ids%5B%5D=").append(id).append('&');
        return works(arr(get("/ajax/illust/recommend/illusts?" + query + "lang=zh").getAsJsonObject(), "illusts"));
    }

    private static List<Work> works(JsonArray list) {
        List<Work> out = new ArrayList<>();
        if (list != null) for (JsonElement el : list) {
            Work work = el.isJsonObject() ? work(el.getAsJsonObject()) : null;
            // num returns 0 for a missing or unreadable id, so id > 0 drops tiles that could not
            // be keyed.
            if (work != null && work.id > 0) out.add(work);
        }
        return out;
    }

    // -------------------------------------------------------------------------------------------
    // one work, opened
    // -------------------------------------------------------------------------------------------

    /** everything the detail page of a work shows */
    static final class Detail {
        /**
         * Text fields start as empty strings and pageCount as 1, so a sparse reply still gives
         * usable values.
         */
        long id; String title = "", description = ""; long userId; String userName = "";
        String date = ""; int type, pageCount = 1, width, height, xRestrict, aiType;
        long bookmarkCount, likeCount, viewCount;
        /** id of your bookmark on this work, 0 when not bookmarked */
        volatile long bookmarkId;
        /**
         * Volatile like bookmarkId, so a value written on one thread is seen by readers on
         * another.
         */
        volatile boolean liked;
        final List<String> tags = new ArrayList<>();
        final Map<String, String> tagNames = new LinkedHashMap<>(); // original tag -> English name
        final List<Object[]> pages = new ArrayList<>();             // {source url, width, height}
    }

    /** the work's metadata, tags and page list */
    Detail detail(long id) throws IOException {
        JsonObject body = get("/ajax/illust/" + id + "?lang=zh").getAsJsonObject();
        Detail d = new Detail();
        d.id = id;
        d.title = nz(str(body, "title"));
        d.description = plain(nz(str(body, "description")));
        d.userId = num(body, "userId");
        d.userName = nz(str(body, "userName"));
        String date = nz(str(body, "createDate"));
        // Keeps characters 0-9 and 11-15, the date and the hour:minute, joined by a space in place
        // of index 10 and dropping everything after; a string shorter than 16 characters is kept
        // unchanged.
        d.date = date.length() >= 16 ? date.substring(0, 10) + " " + date.substring(11, 16) : date;
        d.type = (int) num(body, "illustType");
        // A missing or zero pageCount becomes 1, which sends the work down the single-page
        // shortcut below.
        d.pageCount = Math.max(1, (int) num(body, "pageCount"));
        d.width = (int) num(body, "width");
        d.height = (int) num(body, "height");
        d.xRestrict = (int) num(body, "xRestrict");
        d.aiType = (int) num(body, "aiType");
        d.bookmarkCount = num(body, "bookmarkCount");
        d.likeCount = num(body, "likeCount");
        d.viewCount = num(body, "viewCount");
        JsonObject mark = obj(body, "bookmarkData");
        // bookmarkId is non-zero only when a bookmarkData object is present and holds an id.
        d.bookmarkId = mark == null ? 0 : num(mark, "id");
        // liked holds only when likeData is the boolean true.
        d.liked = bool(body, "likeData");

        JsonObject tagPage = obj(body, "tags");
        JsonArray tags = tagPage == null ? null : arr(tagPage, "tags");
        if (tags != null) for (JsonElement el : tags) {
            JsonObject tag = el.getAsJsonObject();
            String original = str(tag, "tag");
            if (original == null) continue;
            d.tags.add(original);
            JsonObject tr = obj(tag, "translation");
            String english = tr == null ? null : str(tr, "en");
            // tagNames gets only tags with a non-empty English translation; every tag still goes
            // into tags, in reply order.
            if (english != null && !english.isEmpty()) d.tagNames.put(original, english);
        }

        // A single page uses the body's own regular url and size, saving the second request; if
        // that url is missing, the page list is fetched instead.
        if (d.pageCount == 1) {
            JsonObject urls = obj(body, "urls");
            String regular = urls == null ? null : str(urls, "regular");
            if (regular != null) { d.pages.add(new Object[] { regular, d.width, d.height }); return d; }
        }
        // many pages - or a body that gave none - asks the page list
        JsonElement listed = get("/ajax/illust/" + id + "/pages?lang=zh");
        // A reply that is not an array leaves pages empty, and pages without a regular url are
        // skipped.
        if (listed.isJsonArray()) for (JsonElement el : listed.getAsJsonArray()) {
            JsonObject page = el.getAsJsonObject();
            JsonObject urls = obj(page, "urls");
            String regular = urls == null ? null : str(urls, "regular");
            if (regular != null) d.pages.add(new Object[] { regular, (int) num(page, "width"), (int) num(page, "height") });
        }
        return d;
    }

    // -------------------------------------------------------------------------------------------
    // bookmarks and likes
    // -------------------------------------------------------------------------------------------

    /** add a bookmark (restrict 0, no tags) - returns its bookmark id */
    long bookmark(long id) throws IOException {
        JsonObject ask = new JsonObject();
        ask.addProperty("illust_id", String.valueOf(id));
        // restrict 0 and an empty tag list, as in the comment above; the comment text is always
        // empty.
        ask.addProperty("restrict", 0);
        ask.addProperty("comment", "");
        ask.add("tags", new JsonArray());
        JsonElement got = post("/ajax/illusts/bookmarks/add", ask.toString(), "application/json; charset=utf-8");
        // The new bookmark id comes from last_bookmark_id; a reply body that is not an object
        // gives 0.
        return got == null || !got.isJsonObject() ? 0 : num(got.getAsJsonObject(), "last_bookmark_id");
    }

    // removal is sent as a form, not JSON
    void unbookmark(long bookmarkId) throws IOException {
        // Takes the bookmark id, such as Detail.bookmarkId, not the work id.
        post("/ajax/illusts/bookmarks/delete", "bookmark_id=" + bookmarkId, "application/x-www-form-urlencoded; charset=utf-8");
    }

    /**
     * Any reply content is ignored; a failure still throws through post and unwrap.
     */
    void like(long id) throws IOException {
        JsonObject ask = new JsonObject();
        ask.addProperty("illust_id", String.valueOf(id));
        post("/ajax/illusts/like", ask.toString(), "application/json; charset=utf-8");
    }

    // -------------------------------------------------------------------------------------------
    // users: yourself and anyone else
    // -------------------------------------------------------------------------------------------

    /** the signed-in user's name and avatar url */
    String[] me() throws IOException {
        // Relies on userId, so without a readable session this asks for user 0.
        User mine = user(userId());
        return new String[] { mine.name, mine.avatar };
    }

    /** one author's profile */
    static final class User {
        long id; String name = "", avatar;
        volatile boolean followed;
    }

    /** any author's name, avatar, and whether you already follow them */
    User user(long id) throws IOException {
        JsonObject body = get("/ajax/user/" + id + "?full=0&lang=zh").getAsJsonObject();
        User u = new User();
        u.id = id;
        u.name = nz(str(body, "name"));
        // The larger image is preferred; when neither key is present, the avatar is null.
        u.avatar = str(body, "imageBig") != null ? str(body, "imageBig") : str(body, "image");
        u.followed = bool(body, "isFollowed");
        return u;
    }

    /** 关注 */
    void follow(long id) throws IOException {
        // These php endpoints are posted as forms through postForm, which checks an error flag in
        // the body instead of the ajax envelope.
        postForm("/bookmark_add.php", "mode=add&type=user&user_id=" + id + "&tag=&restrict=0&format=json");
    }

    /** 取关 */
    void unfollow(long id) throws IOException {
        postForm("/rpc_group_setting.php", "mode=del&type=bookuser&id=" + id);
    }

    // -------------------------------------------------------------------------------------------
    // ugoira: the zip source plus each frame's file name and delay
    // -------------------------------------------------------------------------------------------

    /** an ugoira's frame list - source, file names, and delays in ms */
    static final class UgoiraMeta {
        String src;
        final List<String> files = new ArrayList<>();
        final List<Integer> delays = new ArrayList<>();
    }

    UgoiraMeta ugoira(long id) throws IOException {
        JsonObject body = get("/ajax/illust/" + id + "/ugoira_meta?lang=zh").getAsJsonObject();
        UgoiraMeta meta = new UgoiraMeta();
        meta.src = str(body, "src");
        JsonArray frames = arr(body, "frames");
        if (frames != null) for (JsonElement el : frames) {
            JsonObject frame = el.getAsJsonObject();
            meta.files.add(str(frame, "file"));
            // A missing or zero delay becomes 20 ms; 100 stays 100.
            meta.delays.add((int) Math.max(20, num(frame, "delay"))); // at least 20 ms per frame
        }
        // A reply without a source or without any frame is treated as a failure, so callers always
        // get at least one file and delay.
        if (meta.src == null || meta.files.isEmpty()) throw new IOException("no frames");
        return meta;
    }

    // -------------------------------------------------------------------------------------------
    // the transport: requests carry the session cookie, posts also the csrf token
    // -------------------------------------------------------------------------------------------

    private void postForm(String path, String form) throws IOException {
        IOException last = null;
        // Only a failure while reading the reply is retried; an exception while opening the
        // connection or writing the form leaves at once.
        for (int attempt = 0; attempt < 2; attempt++) {
            HttpURLConnection post = open(SITE + path);
            post.setRequestMethod("POST");
            post.setDoOutput(true);
            post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            post.setRequestProperty("Origin", SITE);
            // The first attempt uses the cached token, the second one scraped fresh from the front
            // page.
            post.setRequestProperty("x-csrf-token", token(attempt > 0));

            OutputStream out = post.getOutputStream();
            try { out.write(form.getBytes("UTF-8")); } finally { out.close(); }

            try {
                String answer = read(post);
                // a successful status can still carry an error flag in the body
                JsonElement got = null;
                // A body that does not parse as JSON counts as success.
                try { got = new JsonParser().parse(answer); } catch (RuntimeException slurred) { }
                // An error flag becomes an IOException, which is caught below and leads to the
                // second attempt.
                if (got != null && got.isJsonObject() && bool(got.getAsJsonObject(), "error"))
                    throw new IOException(nz(str(got.getAsJsonObject(), "message")));
                return;
            } catch (IOException retry) { last = retry; }
        }
        // Reached only after both attempts failed, so last holds the second failure.
        throw last;
    }

    /** the common case: ajax answers {error, message, body} */
    private JsonElement get(String path) throws IOException { return unwrap(getRaw(path)); }

    private static JsonElement unwrap(JsonElement reply) throws IOException {
        // Every ajax reply must be a JSON object; an array or primitive at the top level is
        // rejected.
        if (!reply.isJsonObject()) throw new IOException("unexpected reply");
        JsonObject wrapped = reply.getAsJsonObject();
        if (bool(wrapped, "error")) {
            String why = str(wrapped, "message");
            // The server's message becomes the exception text when it has one, otherwise a fixed
            // fallback.
            throw new IOException(why == null || why.isEmpty() ? "pixiv said no" : why);
        }
        JsonElement body = wrapped.get("body");
        // A missing body becomes an empty object, so callers that call getAsJsonObject on the
        // result still get an object.
        return body == null ? new JsonObject() : body;
    }

    /** the reply as parsed JSON, without unwrapping - ranking uses this directly */
    private JsonElement getRaw(String path) throws IOException {
        HttpURLConnection get = open(SITE + path);
        get.setRequestProperty("Accept", "application/json");
        // No envelope check here; get adds one, and ranking does its own.
        return new JsonParser().parse(read(get));
    }

    /** posts with the x-csrf-token taken from the site's front page */
    private JsonElement post(String path, String body, String type) throws IOException {
        IOException last = null;
        // The token is refreshed only on the second pass, so a stale cached token costs one failed
        // request.
        for (int attempt = 0; attempt < 2; attempt++) {
            // on a failed first attempt, fetch a fresh token before trying once more
            HttpURLConnection post = open(SITE + path);
            post.setRequestMethod("POST");
            post.setDoOutput(true);
            post.setRequestProperty("Content-Type", type);
            post.setRequestProperty("Accept", "application/json");
            post.setRequestProperty("Origin", SITE);
            post.setRequestProperty("x-csrf-token", token(attempt > 0));

            byte[] payload = body.getBytes("UTF-8");
            OutputStream out = post.getOutputStream();
            try { out.write(payload); } finally { out.close(); }

            // Both HTTP errors raised by read and error flags found by unwrap are caught here and
            // retried.
            try { return unwrap(new JsonParser().parse(read(post))); }
            catch (IOException retry) { last = retry; }
        }
        throw last;
    }

    private String token(boolean refresh) throws IOException {
        String known = token;
        // The cached token is reused unless a refresh is forced.
        if (known != null && !refresh) return known;
        HttpURLConnection page = open(SITE + "/");
        page.setRequestProperty("Accept", "text/html");
        // The front page is fetched with the session cookie, so the token found belongs to that
        // session.
        Matcher found = TOKEN.matcher(read(page));
        if (!found.find()) throw new IOException("no token on the page, log in again");
        // The new token is cached for later posts as well as returned.
        return token = found.group(1);
    }

    private HttpURLConnection open(String url) throws IOException {
        // Route supplies the connection; timeouts are 8 s to connect and 15 s to read.
        HttpURLConnection http = Route.open(url);
        http.setConnectTimeout(8000);
        http.setReadTimeout(15000);
        http.setRequestProperty("User-Agent", UA);
        http.setRequestProperty("Referer", SITE + "/");
        http.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.9,ja;q=0.8,en;q=0.7");
        String data = session;
        // Without a session no cookie is sent, so requests go out signed out.
        if (data != null) http.setRequestProperty("Cookie", "PHPSESSID=" + data);
        return http;
    }

    private static String read(HttpURLConnection http) throws IOException {
        int code;
        try { code = http.getResponseCode(); }
        catch (IOException ioe) {
            // nothing answered at all: report it to Route
            Route.failed();
            throw ioe;
        }
        // Codes of 400 and above are read from the error stream, so their body can supply the
        // exception text.
        InputStream stream = code >= 400 ? http.getErrorStream() : http.getInputStream();
        // Neither stream may be available; the status code then becomes the message.
        if (stream == null) throw new IOException("HTTP " + code);

        // read the body first, then judge the code - an error reply's JSON message becomes the exception text
        StringBuilder text = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        try {
            char[] buffer = new char[8192];
            int n;
            while ((n = in.read(buffer)) > 0) text.append(buffer, 0, n);
        } finally { in.close(); }

        String body = text.toString();
        // A 403 whose body is {"message":"denied"} throws "denied"; a non-JSON body or one without
        // a message throws "HTTP 403". The IOException thrown inside the try is not a
        // RuntimeException, so it passes the catch.
        if (code >= 400) {
            try {
                JsonElement error = new JsonParser().parse(body);
                String message = error.isJsonObject() ? str(error.getAsJsonObject(), "message") : null;
                if (message != null && !message.isEmpty()) throw new IOException(message);
            } catch (RuntimeException notJson) { /* not JSON: fall through to the status code */ }
            throw new IOException("HTTP " + code);
        }
        return body;
    }

    /** raw image bytes, fetched with the same user agent and referer */
    static byte[] picture(String url) throws IOException {
        // Image requests carry no cookie, wait up to 20 s to read, and accept only status 200.
        HttpURLConnection http = Route.open(url);
        http.setConnectTimeout(8000);
        http.setReadTimeout(20000);
        http.setRequestProperty("User-Agent", UA);
        http.setRequestProperty("Referer", SITE + "/");
        int code;
        try { code = http.getResponseCode(); }
        catch (IOException ioe) { Route.failed(); throw ioe; }
        if (code != 200) throw new IOException("HTTP " + code);
        InputStream in = http.getInputStream();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(65536);
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
            // The whole image is held in memory; the buffer starts at 64 KiB and grows as needed.
            return bytes.toByteArray();
        } finally { in.close(); }
    }

    // -------------------------------------------------------------------------------------------
    // lenient JSON helpers: a missing or wrongly shaped value reads as null, 0 or false
    // -------------------------------------------------------------------------------------------

    /** the body's thumbnails.illust works, keyed by id */
    private static Map<String, Work> thumbnails(JsonObject body) {
        // Keeps server order; a repeated id replaces the earlier work but keeps its first
        // position.
        Map<String, Work> out = new LinkedHashMap<>();
        JsonObject thumbs = obj(body, "thumbnails");
        JsonArray illusts = thumbs == null ? null : arr(thumbs, "illust");
        if (illusts != null) for (JsonElement el : illusts) {
            Work w = work(el.getAsJsonObject());
            if (w != null) out.put(String.valueOf(w.id), w);
        }
        return out;
    }

    private static List<Work> pick(Map<String, Work> pool, JsonArray ids) {
        List<Work> out = new ArrayList<>();
        if (ids != null) for (JsonElement id : ids) {
            // Ids not found in the pool are dropped, so a row can be shorter than its id list.
            Work w = pool.get(id.getAsString());
            if (w != null) out.add(w);
        }
        return out;
    }

    /** reads a work tile as the ajax endpoints send it: thumbnails, bookmarks, search, profiles */
    static Work work(JsonObject o) {
        String url = str(o, "url");
        // A null return means the tile is left out of the list being built.
        if (url == null || url.isEmpty() || bool(o, "isMasked")) return null; // no url or masked: nothing to show
        JsonObject mark = obj(o, "bookmarkData");
        // The bookmark field is the bookmarkData id, or 0 when there is none; the arguments follow
        // the same positions ranking fills in.
        return new Work(num(o, "id"), str(o, "title"), num(o, "userId"), str(o, "userName"), url,
                (int) num(o, "width"), (int) num(o, "height"), (int) num(o, "pageCount"),
                (int) num(o, "xRestrict"), (int) num(o, "aiType"), (int) num(o, "illustType"),
                mark == null ? 0 : num(mark, "id"));
    }

    /** the tag followed by its Chinese or else English translation, e.g. "猫 · Cat" */
    private static String translated(JsonObject translations, String tag) {
        // A Chinese translation is preferred, then English; without either, the tag is returned
        // alone and a null tag becomes "".
        JsonObject tr = translations == null || tag == null ? null : obj(translations, tag);
        if (tr != null) for (String lang : new String[] { "zh", "en" }) {
            String word = str(tr, lang);
            if (word != null && !word.isEmpty()) return tag + " · " + word;
        }
        return tag == null ? "" : tag;
    }

    /**
     * Each of these helpers returns null for a null object, a missing key, or a value of another
     * JSON type.
     */
    static JsonObject obj(JsonObject o, String key) { JsonElement e = o == null ? null : o.get(key); return e != null && e.isJsonObject() ? e.getAsJsonObject() : null; }
    static JsonArray arr(JsonObject o, String key) { JsonElement e = o == null ? null : o.get(key); return e != null && e.isJsonArray() ? e.getAsJsonArray() : null; }
    /**
     * Any primitive is returned as a string, so a numeric field reads as its digits.
     */
    static String str(JsonObject o, String key) { JsonElement e = o == null ? null : o.get(key); return e != null && e.isJsonPrimitive() ? e.getAsString() : null; }

    static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) return 0L;
        // Accepts numbers or numeric strings: " 42 " gives 42, while "abc" or "1.5" as a string
        // gives 0.
        try { return e.getAsJsonPrimitive().isNumber() ? e.getAsLong() : Long.parseLong(e.getAsString().trim()); }
        catch (RuntimeException wrongShape) { return 0L; }
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        // Only a real boolean true counts; the string "true" or the number 1 reads as false.
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() && e.getAsBoolean();
    }

    private static String nz(String s) { return s == null ? "" : s; }

    /** strips the description's HTML down to plain text */
    private static String plain(String html) {
        // Line breaks are turned into newlines before the tags are stripped; otherwise they would
        // be lost with the other tags. Entities are decoded afterwards.
        return html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]+>", "")
                .replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&nbsp;", " ").trim();
    }

    static String encode(String word) {
        // URLEncoder writes a space as "+", which is not a space in a path segment, so "blue sky"
        // becomes "blue%20sky"; a literal "+" is already "%2B" and is unaffected.
        try { return URLEncoder.encode(word, "UTF-8").replace("+", "%20"); }
        catch (UnsupportedEncodingException never) { throw new IllegalStateException(never); }
    }
}
