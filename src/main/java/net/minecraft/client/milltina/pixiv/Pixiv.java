/*
 * Shared state of the picture panel: the PixivApi with its session, the signed-in name and avatar,
 * feeds of works loaded chunk by chunk on a background pool, work details, author profiles, the
 * running ugoira and a bounded cache of picture textures. Network work runs on the pool; textures
 * are uploaded on the render thread the first time a loaded picture is asked for.
 */
package net.minecraft.client.milltina.pixiv;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.milltina.web.WebCommand;
import net.minecraft.client.renderer.texture.TextureUtil;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/** The panel's data: one instance for the whole game, made by get(). */
final class Pixiv {

    private static Pixiv instance;

    static Pixiv get() {
        if (instance == null) instance = new Pixiv();
        return instance;
    }

    final PixivApi api = new PixivApi();

    /** the signed-in user's name and avatar url, null until known */
    volatile String name, avatar;
    /** true while a sign-in from the browser is being checked */
    volatile boolean checking;
    /** a short message the view fades out, and when it was set */
    volatile String notice = "";
    volatile long noticeAt;

    private final ExecutorService network = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "Pixiv network");
        thread.setDaemon(true);
        return thread;
    });

    private final Map<String, Feed> feeds = new HashMap<>();
    private final Map<Long, DetailState> details = new HashMap<>();
    private final Map<Long, PixivApi.User> users = new HashMap<>();
    /** access-ordered, so trimming drops the least recently drawn picture first */
    private final Map<String, Picture> pictures = new LinkedHashMap<>(64, 0.75f, true);
    private Feed home;
    private Ugoira ugoira;

    private Pixiv() {
    }

    boolean loggedIn() { return api.loggedIn(); }

    void notice(String text) {
        notice = text;
        noticeAt = System.currentTimeMillis();
    }

    // ---- feeds ------------------------------------------------------------------------------

    /** loads one chunk of works; chunk counts from 0 and size is the number of works already held */
    interface Loader {
        PixivApi.Chunk load(int chunk, int size) throws IOException;
    }

    /** A list of works that grows chunk by chunk; the home feed holds sections instead. */
    static final class Feed {
        final String title;
        final List<Work> works = Collections.synchronizedList(new ArrayList<>());
        /** bumped whenever works change, so views rebuild their filtered copy */
        volatile int version;
        volatile int total = -1;
        volatile boolean loading = true, more;
        volatile String error;
        /** the home rows; null for ordinary feeds and until home has loaded */
        volatile List<PixivApi.Section> sections;
        private final Loader loader;
        private int chunks;

        Feed(String title, Loader loader) { this.title = title; this.loader = loader; }

        List<Work> snapshot() {
            synchronized (works) { return new ArrayList<>(works); }
        }
    }

    /** The feed cached under key, or a new one whose first chunk starts loading now. */
    Feed feed(String key, String title, Loader loader) {
        Feed feed;
        synchronized (feeds) {
            feed = feeds.get(key);
            if (feed != null) return feed;
            feed = new Feed(title, loader);
            feeds.put(key, feed);
        }
        load(feed);
        return feed;
    }

    /** Asks for the next chunk when the feed has more and is idle. */
    void more(Feed feed) {
        synchronized (feed) {
            if (!feed.more || feed.loading || feed.error != null || feed.loader == null) return;
            feed.loading = true;
        }
        load(feed);
    }

    /** Tries the failed step again: the next chunk of a feed, or the whole home. */
    void retry(Feed feed) {
        if (feed == null) return;
        feed.error = null;
        if (feed == home) { home = null; home(); return; }
        feed.loading = true;
        load(feed);
    }

    private void load(final Feed feed) {
        network.execute(() -> {
            try {
                PixivApi.Chunk chunk = feed.loader.load(feed.chunks, feed.works.size());
                feed.chunks++;
                feed.works.addAll(chunk.works);
                if (chunk.total >= 0) feed.total = chunk.total;
                feed.more = chunk.more;
                feed.version++;
            } catch (IOException | RuntimeException e) {
                feed.error = message(e);
            } finally {
                feed.loading = false;
            }
        });
    }

    /** The "for you" rows of the top page, loaded once. */
    Feed home() {
        Feed h = home;
        if (h != null) return h;
        final Feed made = new Feed("For you", null);
        home = made;
        network.execute(() -> {
            try {
                made.sections = api.home();
                made.version++;
            } catch (IOException | RuntimeException e) {
                made.error = message(e);
            } finally {
                made.loading = false;
            }
        });
        return made;
    }

    // ---- details, users, ugoira -------------------------------------------------------------

    /** A work's detail as far as it has loaded: detail is null until then, error set on failure. */
    static final class DetailState {
        volatile PixivApi.Detail detail;
        volatile String error;
    }

    DetailState detail(final long id) {
        final DetailState state;
        synchronized (details) {
            DetailState known = details.get(id);
            if (known != null) return known;
            state = new DetailState();
            details.put(id, state);
        }
        network.execute(() -> {
            try {
                state.detail = api.detail(id);
            } catch (IOException | RuntimeException e) {
                state.error = message(e);
            }
        });
        return state;
    }

    /** Forgets a failed detail, so the next detail(id) asks again. */
    void retryDetail(long id) {
        synchronized (details) {
            DetailState known = details.get(id);
            if (known != null && known.error != null) details.remove(id);
        }
    }

    /** An author's profile, or null while it loads (and after a failure). */
    PixivApi.User user(final long id) {
        synchronized (users) {
            if (users.containsKey(id)) return users.get(id);
            users.put(id, null);
        }
        network.execute(() -> {
            try {
                PixivApi.User u = api.user(id);
                synchronized (users) { users.put(id, u); }
            } catch (IOException | RuntimeException e) {
                System.out.println("[Pixiv] user " + id + ": " + e);
            }
        });
        return null;
    }

    /** The animation of work id; only one plays at a time, and asking for another stops the last. */
    Ugoira ugoira(long id) {
        Ugoira running = ugoira;
        if (running != null && running.id == id) return running;
        if (running != null) running.release();
        final Ugoira made = new Ugoira(id);
        ugoira = made;
        network.execute(() -> made.load(api));
        return made;
    }

    /** Stops and frees the running animation (on the render thread). */
    void stopUgoira() {
        Ugoira running = ugoira;
        ugoira = null;
        if (running != null) running.release();
    }

    // ---- account ----------------------------------------------------------------------------

    /**
     * Takes the PHPSESSID of the in-game browser's session. When there is none, a quiet call
     * stays silent, otherwise needLogin (if any) is run so the view can open the login page.
     */
    void signInFromBrowser(final Minecraft mc, final boolean quiet, final Runnable needLogin) {
        if (checking) return;
        checking = true;
        network.execute(() -> {
            try {
                String session = WebCommand.browserCookie(mc.mcDataDir, "https://www.pixiv.net", "PHPSESSID");
                if (!PixivApi.looksSignedIn(session)) {
                    if (needLogin != null) needLogin.run();
                    else if (!quiet) notice("Not signed in to pixiv in the browser");
                    return;
                }
                api.session = session;
                clearLists();
                refreshNow();
            } catch (IOException | RuntimeException e) {
                if (!quiet) notice("Sign-in: " + message(e));
            } finally {
                checking = false;
            }
        });
    }

    void logout() {
        api.session = null;
        name = null;
        avatar = null;
        clearLists();
        notice("Signed out");
    }

    /** Drops every cached list and profile, and reloads the account's name. */
    void refresh() {
        clearLists();
        if (loggedIn()) network.execute(this::refreshNow);
    }

    private void refreshNow() {
        try {
            String[] me = api.me();
            name = me[0].isEmpty() ? null : me[0];
            avatar = me[1];
        } catch (IOException | RuntimeException e) {
            notice("Account: " + message(e));
        }
    }

    private void clearLists() {
        synchronized (feeds) { feeds.clear(); }
        synchronized (details) { details.clear(); }
        synchronized (users) { users.clear(); }
        home = null;
    }

    // ---- bookmarks, likes, follows ----------------------------------------------------------

    /** Adds or removes the bookmark of work id, keeping the shown detail and tile in step. */
    void toggleBookmark(final long id, final PixivApi.Detail detail, final Work work) {
        final long had = detail != null ? detail.bookmarkId : work != null ? work.bookmarkId : 0;
        network.execute(() -> {
            try {
                long now;
                if (had == 0) {
                    now = api.bookmark(id);
                    if (now == 0) now = -1;
                } else {
                    // A tile that only knows "bookmarked" (-1) learns the bookmark id from the detail.
                    long mark = had > 0 ? had : api.detail(id).bookmarkId;
                    if (mark > 0) api.unbookmark(mark);
                    now = 0;
                }
                if (detail != null) detail.bookmarkId = now;
                if (work != null) work.bookmarkId = now;
                notice(now == 0 ? "Bookmark removed" : "Bookmarked");
            } catch (IOException | RuntimeException e) {
                notice("Bookmark: " + message(e));
            }
        });
    }

    void toggleFollow(final PixivApi.User user) {
        if (user == null) return;
        network.execute(() -> {
            try {
                synchronized (user) {
                    if (user.followed) api.unfollow(user.id);
                    else api.follow(user.id);
                    user.followed = !user.followed;
                    notice(user.followed ? "Following " + user.name : "Unfollowed " + user.name);
                }
            } catch (IOException | RuntimeException e) {
                notice("Follow: " + message(e));
            }
        });
    }

    void like(final PixivApi.Detail detail) {
        if (detail == null || detail.liked) return;
        network.execute(() -> {
            try {
                synchronized (detail) {
                    if (detail.liked) return;
                    api.like(detail.id);
                    detail.liked = true;
                    detail.likeCount++;
                }
            } catch (IOException | RuntimeException e) {
                notice("Like: " + message(e));
            }
        });
    }

    // ---- pictures ---------------------------------------------------------------------------

    /** A decoded picture; texture is 0 until uploaded on the render thread. */
    static final class Picture {
        int texture;
        int width, height;
        private volatile ByteBuffer pixels;
        private volatile boolean failed;
    }

    /** A list thumbnail (the size only says how sharp it is drawn; the square crop is fixed). */
    Picture thumb(String url, int size) { return picture(url); }

    /** A full page image. */
    Picture big(String url) { return picture(url); }

    /** An avatar picture. */
    Picture avatar(String url) { return picture(url); }

    /** The texture once loaded and uploaded (call on the render thread), else null. */
    private Picture picture(final String url) {
        if (url == null || url.isEmpty()) return null;
        final Picture pic;
        synchronized (pictures) {
            Picture known = pictures.get(url);
            if (known != null) {
                if (known.pixels != null) upload(known);
                return known.texture > 0 ? known : null;
            }
            pic = new Picture();
            pictures.put(url, pic);
            trim();
        }
        network.execute(() -> {
            try {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(PixivApi.picture(url)));
                if (image == null) throw new IOException("not an image");
                int w = image.getWidth(), h = image.getHeight();
                int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
                ByteBuffer buf = BufferUtils.createByteBuffer(w * h * 4);
                for (int p : argb) {
                    buf.put((byte) (p >> 16)).put((byte) (p >> 8)).put((byte) p).put((byte) (p >>> 24));
                }
                buf.flip();
                pic.width = w;
                pic.height = h;
                pic.pixels = buf;
            } catch (IOException | RuntimeException e) {
                pic.failed = true;
                System.out.println("[Pixiv] picture " + url + ": " + e);
            }
        });
        return null;
    }

    private static void upload(Picture pic) {
        ByteBuffer buf = pic.pixels;
        pic.pixels = null;
        int id = TextureUtil.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, pic.width, pic.height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
        pic.texture = id;
    }

    /** Keeps at most 160 pictures, dropping the least recently used (called under the lock, on the render thread). */
    private void trim() {
        Iterator<Picture> it = pictures.values().iterator();
        while (pictures.size() > 160 && it.hasNext()) {
            Picture old = it.next();
            if (old.texture > 0) TextureUtil.deleteTexture(old.texture);
            it.remove();
        }
    }

    private static String message(Exception e) {
        return e.getMessage() == null ? e.toString() : e.getMessage();
    }
}
