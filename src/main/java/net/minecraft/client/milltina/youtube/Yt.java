/*
 * Shared state of the video panel: the YtApi with its session cookies, the signed-in name and
 * avatar, feeds of videos loaded chunk by chunk through continuation tokens, watch pages with their
 * related column, and a bounded cache of thumbnail textures. Network work runs on a background
 * pool; textures are uploaded on the render thread the first time a loaded picture is asked for.
 */
package net.minecraft.client.milltina.youtube;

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
final class Yt {

    private static Yt instance;

    static Yt get() {
        if (instance == null) instance = new Yt();
        return instance;
    }

    final YtApi api = new YtApi();

    /** the signed-in account's name and avatar url, null until known */
    volatile String name, avatar;
    /** true while a sign-in from the browser is being checked */
    volatile boolean checking;
    /** a short message the view fades out, and when it was set */
    volatile String notice = "";
    volatile long noticeAt;

    private final ExecutorService network = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "YouTube network");
        thread.setDaemon(true);
        return thread;
    });

    private final Map<String, Feed> feeds = new HashMap<>();
    private final Map<String, WatchState> watches = new HashMap<>();
    /** access-ordered, so trimming drops the least recently drawn picture first */
    private final Map<String, Picture> pictures = new LinkedHashMap<>(64, 0.75f, true);

    private Yt() {
    }

    boolean loggedIn() { return api.loggedIn(); }

    void notice(String text) {
        notice = text;
        noticeAt = System.currentTimeMillis();
    }

    // ---- feeds ------------------------------------------------------------------------------

    /** loads one chunk; token is null for the first and the previous chunk's next token after */
    interface Loader {
        YtApi.Chunk load(String token) throws IOException;
    }

    /** A list of videos that grows chunk by chunk. */
    static final class Feed {
        final String title;
        final List<Video> videos = Collections.synchronizedList(new ArrayList<>());
        volatile boolean loading = true, more;
        volatile String error;
        /** the channel header, for channel feeds once their first chunk is in */
        volatile YtApi.Channel channel;
        private final Loader loader;
        private volatile String next;

        Feed(String title, Loader loader) { this.title = title; this.loader = loader; }

        List<Video> snapshot() {
            synchronized (videos) { return new ArrayList<>(videos); }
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
            if (!feed.more || feed.loading || feed.error != null) return;
            feed.loading = true;
        }
        load(feed);
    }

    /** Tries the failed chunk again. */
    void retry(Feed feed) {
        if (feed == null) return;
        feed.error = null;
        feed.loading = true;
        load(feed);
    }

    private void load(final Feed feed) {
        network.execute(() -> {
            try {
                YtApi.Chunk chunk = feed.loader.load(feed.next);
                // A token seen before would load the same chunk again, so it ends the feed.
                boolean fresh = chunk.next != null && !chunk.next.equals(feed.next);
                feed.videos.addAll(chunk.videos);
                feed.next = chunk.next;
                feed.more = fresh;
            } catch (IOException | RuntimeException e) {
                feed.error = message(e);
            } finally {
                feed.loading = false;
            }
        });
    }

    // ---- watch pages ------------------------------------------------------------------------

    /** A watch page as far as it has loaded: watch is null until then, error set on failure. */
    static final class WatchState {
        volatile YtApi.Watch watch;
        volatile String error;
        final List<Video> related = Collections.synchronizedList(new ArrayList<>());
        volatile String relatedNext;
        volatile boolean relatedLoading;
    }

    WatchState watch(final String id) {
        final WatchState state;
        synchronized (watches) {
            WatchState known = watches.get(id);
            if (known != null) return known;
            state = new WatchState();
            watches.put(id, state);
        }
        network.execute(() -> {
            try {
                YtApi.Watch w = api.watch(id);
                state.related.addAll(w.related);
                state.relatedNext = w.relatedNext;
                state.watch = w;
            } catch (IOException | RuntimeException e) {
                state.error = message(e);
            }
        });
        return state;
    }

    /** Forgets a failed watch page, so the next watch(id) asks again. */
    void retryWatch(String id) {
        synchronized (watches) {
            WatchState known = watches.get(id);
            if (known != null && known.error != null) watches.remove(id);
        }
    }

    /** Loads the next chunk of the related column. */
    void moreRelated(final WatchState state) {
        final String token = state.relatedNext;
        if (token == null || state.relatedLoading) return;
        state.relatedLoading = true;
        network.execute(() -> {
            try {
                YtApi.Chunk chunk = api.relatedMore(token);
                state.related.addAll(chunk.videos);
                state.relatedNext = token.equals(chunk.next) ? null : chunk.next;
            } catch (IOException | RuntimeException e) {
                state.relatedNext = null;
                notice("Related: " + message(e));
            } finally {
                state.relatedLoading = false;
            }
        });
    }

    // ---- account ----------------------------------------------------------------------------

    /**
     * Takes the cookies of the in-game browser's session. When they hold no sign-in, a quiet call
     * stays silent, otherwise needLogin (if any) is run so the view can open the login page.
     */
    void signInFromBrowser(final Minecraft mc, final boolean quiet, final Runnable needLogin) {
        if (checking) return;
        checking = true;
        network.execute(() -> {
            try {
                String cookies = WebCommand.browserCookies(mc.mcDataDir, "https://www.youtube.com");
                if (!YtApi.looksSignedIn(cookies)) {
                    if (needLogin != null) needLogin.run();
                    else if (!quiet) notice("Not signed in to YouTube in the browser");
                    return;
                }
                api.cookies = cookies;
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
        api.cookies = null;
        name = null;
        avatar = null;
        clearLists();
        notice("Signed out");
    }

    /** Drops every cached list and watch page, and reloads the account's name. */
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
        synchronized (watches) { watches.clear(); }
    }

    // ---- pictures ---------------------------------------------------------------------------

    /** A decoded picture; texture is 0 until uploaded on the render thread. */
    static final class Picture {
        int texture;
        int width, height;
        private volatile ByteBuffer pixels;
        private volatile boolean failed;
    }

    /** A thumbnail or avatar once loaded and uploaded (call on the render thread), else null. */
    Picture picture(final String url) {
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
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(YtApi.picture(url)));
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
                System.out.println("[YouTube] picture " + url + ": " + e);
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
