/*
 * Central client state for the music feature: one lazily created singleton holds the API client,
 * the player, the logged-in account, and caches for song lists, the recommended shelf and cover
 * textures. Screens read volatile fields and holder objects (Shelf, SongList, Cover) that jobs on
 * a three-thread daemon pool fill in, so callers poll instead of blocking. Cover images are
 * decoded and blurred off-thread, but they become GL textures only inside cover(), which must run
 * on the render thread. The per-frame and world hooks restore the previous session from last.json
 * once and write it back as playback changes.
 */
package net.minecraft.client.milltina.music;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.SoundCategory;
import net.minecraft.client.renderer.texture.TextureUtil;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/** Shared client singleton: owns the API client, the one player and a cache of fetched song lists (typically playlists). */
public final class Music {

    /**
     * Created by get() and then kept for the rest of the game; peek() and the static hooks read it
     * without creating it.
     */
    private static Music instance;

    /** Returns the singleton, creating it on first use. */
    public static Music get() {
        if (instance == null) {
            // The music folder under the game data directory also holds last.json, which
            // restoreLast and autosave read and write.
            File dir = new File(Minecraft.getMinecraft().mcDataDir, "music");
            instance = new Music(new NcmApi(new File(dir, "login.properties")));
        }
        return instance;
    }

    /** The singleton, but only if something already created it. */
    public static Music peek() {
        return instance;
    }

    public final NcmApi api;
    public final MusicPlayer player;

    /**
     * Three daemon threads run every network and file job here, so at most three run at once and
     * the pool never keeps the JVM from exiting.
     */
    private final ExecutorService network = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "Music network");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Zero means no known account; loggedIn() tests this value, while api.loggedIn() decides
     * whether a refresh is attempted at all.
     */
    public volatile long uid;
    public volatile String nickname;
    /**
     * Replaced whole rather than mutated, so a reader on another thread sees either the old or the
     * new list; heartbeat and leaveHeartbeat treat element 0 as the liked list.
     */
    public volatile List<Playlist> playlists = Collections.emptyList(); // liked songs list first
    /**
     * Copy-on-write like playlists: toggleLike builds a new set and swaps it in, so isLiked never
     * sees a half-updated set.
     */
    private volatile Set<Long> liked = Collections.emptySet();
    /**
     * Null means no shelf yet; recommended() starts a fetch when it finds null or a shelf with an
     * error.
     */
    private volatile Shelf recommended;

    /** True while a heartbeat fetch is in flight. */
    public volatile boolean heartbeatBusy;
    /** Latest transient status message and when it was posted. */
    public volatile String notice = "";
    public volatile long noticeAt;

    /**
     * Guarded by synchronizing on the map itself, because list() and refresh() run on the caller's
     * thread while loaders finish on the pool.
     */
    private final Map<String, SongList> lists = new LinkedHashMap<String, SongList>();
    /** Cover cache, key = url+size, in access order (LRU). */
    private final Map<String, Cover> covers = new LinkedHashMap<String, Cover>(64, 0.75f, true);

    /**
     * Static, so frame() attempts the session restore at most once per game run, even before any
     * instance exists.
     */
    private static boolean restoreTried;

    private Music(NcmApi api) {
        this.api = api;
        this.player = new MusicPlayer(api, new AlAudioOut());
        // Restoring comes before refreshAccount, so the saved queue is already in the player
        // before any network job is queued.
        restoreLast();
        refreshAccount();
    }

    public boolean loggedIn() {
        return uid != 0;
    }

    /** Reloads account, playlists and liked songs in the background. */
    public void refreshAccount() {
        // With no stored session there is nothing to fetch, and uid keeps whatever value it had.
        if (!api.loggedIn()) {
            return;
        }
        network.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Object[] info = api.account();
                    if (info == null) {
                        uid = 0; // session expired
                        return;
                    }
                    long acc = (Long) info[0];
                    nickname = (String) info[1];
                    // A different account invalidates the shelf built for the previous one, so the
                    // next recommended() call fetches again.
                    if (uid != acc) {
                        recommended = null;
                    }
                    uid = acc;
                    // uid is set before the playlists arrive, so loggedIn() can briefly be true
                    // while playlists is still empty; heartbeat checks for both.
                    playlists = api.playlists(acc);
                    liked = new HashSet<Long>(api.likedIds(acc));
                } catch (IOException ignored) {
                    // network down: keep showing last data
                }
            }
        });
    }

    /** Drops the cached shelf and song lists, then reloads the account. */
    public void refresh() {
        recommended = null;
        // Clearing makes each later list() call start a new load; SongList objects already handed
        // out keep their data.
        synchronized (lists) {
            lists.clear();
        }
        refreshAccount();
    }

    public void logout() {
        api.logout();
        uid = 0;
        nickname = null;
        playlists = Collections.emptyList();
        liked = Collections.emptySet();
        recommended = null;
        // Only these two account-bound keys are dropped; playlist:<id> entries stay cached.
        synchronized (lists) {
            lists.remove("daily");
            lists.remove("liked");
        }
    }

    /** Recommended shelf, cached until it fails or is cleared. */
    public Shelf recommended() {
        Shelf s = recommended;
        // A shelf that is still loading is returned as is, so repeated calls during a fetch start
        // no second request; only an error triggers a retry.
        if (s == null || s.error != null) {
            s = new Shelf();
            recommended = s;
            final Shelf shelf = s;
            network.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (api.loggedIn()) {
                            // First the home feed blocks, best effort: any failure falls through to the
                            // plain recommended feed below.
                            try {
                                Map<String, List<Playlist>> decks = api.homeBlocks();
                                // The first HOME_BLOCKS row decides the path: if its deck is
                                // absent, the whole home result is discarded and the plain feed is
                                // used.
                                List<Playlist> daily = decks.get(NcmApi.HOME_BLOCKS[0][0]);
                                if (daily != null) {
                                    Map<String, List<Playlist>> more = new LinkedHashMap<String, List<Playlist>>();
                                    for (int i = 1; i < NcmApi.HOME_BLOCKS.length; i++) {
                                        List<Playlist> deck = decks.get(NcmApi.HOME_BLOCKS[i][0]);
                                        if (deck != null) {
                                            // Each deck is looked up by the first column of its
                                            // HOME_BLOCKS row and stored under the second column,
                                            // in row order.
                                            more.put(NcmApi.HOME_BLOCKS[i][1], deck);
                                        }
                                    }
                                    // more is set before items, and the finally clears loading
                                    // after the return, so a poller that sees loading false sees
                                    // both fields.
                                    shelf.more = more;
                                    shelf.items = daily;
                                    return;
                                }
                            } catch (IOException ignored) {
                                // fall through to the plain feed
                            }
                        }
                        shelf.items = api.recommendedPlaylists();
                    } catch (IOException e) {
                        // Some exceptions carry no message, so toString supplies the class name
                        // instead of showing null.
                        shelf.error = e.getMessage() == null ? e.toString() : e.getMessage();
                    } finally {
                        shelf.loading = false;
                    }
                }
            });
        }
        return s;
    }

    /**
     * Polled by screens: loading stays true until the fetch job ends, after which either
     * items/more or error is filled in.
     */
    public static final class Shelf {
        public volatile List<Playlist> items = Collections.emptyList();
        /** Extra feed decks beyond the first one (title to playlists); authenticated home feed only. */
        public volatile Map<String, List<Playlist>> more = Collections.emptyMap();
        public volatile boolean loading = true;
        public volatile String error;
    }

    /**
     * Starts a heartbeat station: seeded by the current song if it is liked, otherwise by a random liked song.
     * The seed song leads, followed by the station's songs.
     */
    public void heartbeat() {
        // heartbeatBusy keeps a second press from queuing another fetch while one is running; only
        // the job's finally resets it.
        if (!loggedIn() || playlists.isEmpty() || heartbeatBusy) {
            return;
        }
        final Song cur = player.current();
        final long song;
        final Song seed;
        if (cur != null && isLiked(cur)) {
            song = cur.id;
            seed = cur; // liked music can start stations outright
        } else {
            List<Long> pool = new ArrayList<Long>(liked);
            if (pool.isEmpty()) {
                notice("Like a few songs first");
                return;
            }
            // Picks uniformly among the liked ids; with ids {5, 9, 12}, each has a one in three
            // chance.
            song = pool.get(new Random().nextInt(pool.size()));
            seed = null;
        }
        // The first playlist is treated as the liked list and is sent along with the seed.
        final long listId = playlists.get(0).id;
        heartbeatBusy = true;
        network.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Song> batch = api.heartbeat(song, listId);
                    Song seedSong = seed;
                    if (seedSong == null) {
                        // A random seed has only an id, so its details are fetched; if nothing
                        // comes back, the station plays without it.
                        List<Song> resolved = api.songs(Collections.singletonList(song));
                        seedSong = resolved.isEmpty() ? null : resolved.get(0);
                    }
                    List<Song> next = new ArrayList<Song>();
                    if (seedSong != null) {
                        next.add(seedSong);
                    }
                    for (Song s : batch) {
                        // The seed already leads, so a copy of it inside the batch is skipped:
                        // batch [7, 3, 8] with seed 3 gives [3, 7, 8].
                        if (s.id != song) {
                            next.add(s);
                        }
                    }
                    if (next.isEmpty()) {
                        notice("Heartbeat found nothing");
                    } else {
                        // This label is what inHeartbeat() compares with player.source.
                        player.continueWith(next, "Heartbeat");
                    }
                } catch (IOException e) {
                    notice("Heartbeat failed: " + (e.getMessage() == null ? e.toString() : e.getMessage()));
                } finally {
                    heartbeatBusy = false;
                }
            }
        });
    }

    /** Whether a heartbeat takeover is actually on air, as opposed to some other list that happens to end. */
    public boolean inHeartbeat() {
        return "Heartbeat".equals(player.source) && player.current() != null;
    }

    /**
     * Leaves a heartbeat: resumes the liked playlist. The current song leads and the list wraps once.
     */
    public void leaveHeartbeat() {
        if (!loggedIn() || playlists.isEmpty() || heartbeatBusy) {
            return;
        }
        final Playlist likedList = playlists.get(0);
        final Song now = player.current();
        heartbeatBusy = true;
        network.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Song> all = api.playlistSongs(likedList.id);
                    List<Song> rotated = new ArrayList<Song>();
                    int at = -1;
                    // Finds the first entry with the playing song's id; the loop does not run when
                    // nothing is playing.
                    for (int i = 0; now != null && i < all.size(); i++) {
                        if (all.get(i).id == now.id) {
                            at = i;
                            break;
                        }
                    }
                    // Rotates so the current song leads and the rest follow once: [A, B, C, D]
                    // with C playing becomes [C, D, A, B].
                    if (at >= 0) {
                        rotated.addAll(all.subList(at, all.size()));
                        rotated.addAll(all.subList(0, at));
                    } else {
                        if (now != null) {
                            rotated.add(now); // resumed from outside the list: keep the song, join the list
                        }
                        rotated.addAll(all);
                    }
                    // Reached only when nothing is playing and the liked playlist is empty.
                    if (rotated.isEmpty()) {
                        notice("No liked songs");
                        return;
                    }
                    player.continueWith(rotated, likedList.name);
                    notice("Heartbeat off");
                } catch (IOException e) {
                    notice("Couldn't load liked songs: " + (e.getMessage() == null ? e.toString() : e.getMessage()));
                } finally {
                    heartbeatBusy = false;
                }
            }
        });
    }

    /** Posts a status line and stamps its time. */
    public void notice(String text) {
        notice = text;
        // Wall-clock milliseconds, so a message's age is the current time minus noticeAt.
        noticeAt = System.currentTimeMillis();
    }

    public boolean isLiked(Song song) {
        return song != null && liked.contains(song.id);
    }

    /** Heart toggled locally right away, pushed upstream in the background. */
    public void toggleLike(final Song song) {
        if (song == null || !loggedIn()) {
            return;
        }
        // The new state is computed from the local set, so the server is sent the opposite of what
        // the heart showed before the click.
        final boolean like = !isLiked(song);
        Set<Long> next = new HashSet<Long>(liked);
        if (like) {
            next.add(song.id);
        } else {
            next.remove(song.id);
        }
        // Swapped in before the request, so the heart flips at once; a failed request leaves the
        // local set changed anyway.
        liked = next;
        network.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    api.like(song.id, like);
                } catch (IOException ignored) {
                    // transient failure; the local heart still matches intent
                }
            }
        });
    }

    /** Result holder for an async song list fetch; the screen polls loading/songs. */
    public static final class SongList {
        public final String title;
        public volatile List<Song> songs = Collections.emptyList();
        /**
         * Cleared in the loader's finally, after songs or error is set, so a poller seeing false
         * has the final values.
         */
        public volatile boolean loading = true;
        public volatile String error;

        SongList(String title) {
            this.title = title;
        }
    }

    /**
     * Runs on a pool thread; an IOException becomes the list's error text, and any other exception
     * still ends loading through the finally but leaves error null.
     */
    public interface Loader {
        List<Song> load() throws IOException;
    }

    /**
     * Returns the cached list for {@code key}, or runs {@code loader} in the background and caches the result.
     * A failed list or {@code forceRefresh} loads again.
     */
    public SongList list(String key, String title, final Loader loader, boolean forceRefresh) {
        final SongList list;
        synchronized (lists) {
            SongList existing = lists.get(key);
            // A list that is still loading has no error, so it is returned and shared instead of
            // starting a duplicate load.
            if (existing != null && !forceRefresh && existing.error == null) {
                return existing;
            }
            list = new SongList(title);
            // The new holder replaces the old entry under the lock before its job starts, so later
            // callers get this one; a holder handed out earlier stays as it was.
            lists.put(key, list);
        }
        network.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    list.songs = loader.load();
                } catch (IOException e) {
                    list.error = e.getMessage() == null ? e.toString() : e.getMessage();
                } finally {
                    list.loading = false;
                }
            }
        });
        return list;
    }

    public SongList playlist(final long id, String name) {
        // Keyed by id alone, so two names for the same playlist share one cache entry, which keeps
        // the first title.
        return list("playlist:" + id, name, new Loader() {
            @Override
            public List<Song> load() throws IOException {
                return api.playlistSongs(id);
            }
        }, false);
    }

    /** Runs a job on the shared network pool; error handling is the caller's job. */
    public void background(Runnable job) {
        network.execute(job);
    }

    /**
     * Cover art at the given size. Returns the cover once its texture is uploaded (the upload happens here, so
     * call from the render thread); otherwise null, starting the download on first request.
     */
    public Cover cover(final String url, final int size) {
        if (url == null) {
            return null;
        }
        // Size is part of the key, so each size is fetched and cached separately: url u at size 60
        // becomes u?param=60y60, which is also the address downloaded.
        final String key = url + "?param=" + size + "y" + size;
        final Cover c;
        synchronized (covers) {
            Cover existing = covers.get(key);
            if (existing != null) {
                // pixels becomes non-null only when fetch finishes, so the upload happens on the
                // first call after the download, on the thread calling cover().
                if (existing.pixels != null) {
                    existing.upload();
                }
                // Returns null while the download runs, and also for a cover whose download
                // failed, since its texture stays 0; that entry is not fetched again until it is
                // trimmed.
                return existing.texture > 0 ? existing : null;
            }
            c = new Cover();
            covers.put(key, c);
            // Trimming runs under the lock and only when a new key is added, before its download
            // starts.
            trimCovers();
        }
        network.execute(new Runnable() {
            @Override
            public void run() {
                c.load(key);
            }
        });
        return null;
    }

    /** Keeps the cover cache bounded: count and raw RGBA bytes, oldest dropped, so it can't leak the heap. */
    private void trimCovers() {
        // Covers not yet loaded have width and height 0 and add no bytes; a 1000x1000 cover counts
        // 4,000,000.
        long bytes = 0;
        for (Cover c : covers.values()) {
            bytes += (long) c.width * c.height * 4;
        }
        // Nothing is dropped until the cache exceeds 200 entries or 48 MiB; then entries are
        // removed until it is at most 160 and 40 MiB, and this slack keeps trimming from running
        // on every insert.
        if (covers.size() <= 200 && bytes <= 48L * 1024 * 1024) {
            return;
        }
        // The map is in access order (get moves an entry to the end), so the iterator starts at
        // the least recently requested cover.
        Iterator<Map.Entry<String, Cover>> it = covers.entrySet().iterator();
        while ((covers.size() > 160 || bytes > 40L * 1024 * 1024) && it.hasNext()) {
            Cover old = it.next().getValue();
            bytes -= (long) old.width * old.height * 4;
            // The textures are freed together with the entry; this needs the GL context, which
            // cover(), the only caller, is documented to have.
            if (old.texture > 0) {
                TextureUtil.deleteTexture(old.texture);
            }
            if (old.blurTexture > 0) {
                TextureUtil.deleteTexture(old.blurTexture);
            }
            it.remove();
        }
    }

    /**
     * Filled in two stages: fetch on a pool thread decodes the image and prepares the pixel
     * buffers and the accent, then upload on the render thread turns them into textures.
     */
    public static final class Cover {
        /** Side of the blurred copy, in pixels. */
        private static final int BLUR = 32;

        /** Full-resolution GPU texture, uploaded lazily on first use from the render thread. */
        public int texture;
        /** The BLUR x BLUR blurred copy of the cover. */
        public int blurTexture;
        /** Saturated accent colour picked from the cover. */
        public int accent = 0xE5484D;

        /**
         * Volatile and written last in fetch, so once another thread sees it non-null, the width,
         * height, blur buffer and accent written before it are visible too.
         */
        private volatile ByteBuffer pixels; // filled on the network thread, consumed once upload() is called
        private ByteBuffer blurPixels;
        private int width, height;

        /**
         * Downsamples the cover to 32x32 (sampling every second pixel of each cell) and box-blurs each colour
         * plane, returning RGBA bytes.
         */
        private static ByteBuffer blur(int[] rgb, int w, int h) {
            // Works on a fixed 32x32 grid, the same side as BLUR.
            final int n = 32 * 32;
            float[][] planes = new float[3][n];
            for (int y = 0; y < 32; y++) {
                // Each cell covers rows y*h/32 up to (y+1)*h/32, at least one row: for h = 300,
                // cell 0 spans rows 0-8 and, stepping by 2, samples rows 0, 2, 4, 6 and 8. Below
                // 32 rows, cells reuse a single row, so count is never zero.
                int y0 = y * h / 32;
                int y1 = Math.max(y0 + 1, (y + 1) * h / 32);
                for (int x = 0; x < 32; x++) {
                    int x0 = x * w / 32;
                    int x1 = Math.max(x0 + 1, (x + 1) * w / 32);
                    float r = 0;
                    float g = 0;
                    float b = 0;
                    int count = 0;
                    for (int yy = y0; yy < y1; yy += 2) {
                        for (int xx = x0; xx < x1; xx += 2) {
                            int v = rgb[yy * w + xx];
                            r += v >> 16 & 0xFF;
                            g += v >> 8 & 0xFF;
                            b += v & 0xFF;
                            count++;
                        }
                    }
                    planes[0][y * 32 + x] = r / count;
                    planes[1][y * 32 + x] = g / count;
                    planes[2][y * 32 + x] = b / count;
                }
            }
            float[] tmp = new float[n];
            for (float[] plane : planes) {
                for (int pass = 0; pass < 2; pass++) {
                    for (int y = 0; y < 32; y++) {
                        for (int x = 0; x < 32; x++) {
                            float sum = 0;
                            // A 5-tap box filter with clamped edges: pass 0 averages x-2..x+2
                            // along the row, pass 1 along the column; at x = 0 the taps read
                            // columns 0, 0, 0, 1, 2.
                            for (int t = -2; t <= 2; t++) {
                                int xx = pass == 0 ? Math.max(0, Math.min(31, x + t)) : x;
                                int yy = pass == 1 ? Math.max(0, Math.min(31, y + t)) : y;
                                sum += plane[yy * 32 + xx];
                            }
                            tmp[y * 32 + x] = sum / 5f;
                        }
                    }
                    // tmp is copied back after each pass, so the vertical pass reads the
                    // horizontally blurred values.
                    System.arraycopy(tmp, 0, plane, 0, n);
                }
            }
            ByteBuffer buf = BufferUtils.createByteBuffer(n * 4);
            for (int i = 0; i < n; i++) {
                // The (byte) -1 alpha is 0xFF, fully opaque; channel values 0-255 keep their low
                // eight bits through the cast.
                buf.put((byte) planes[0][i]).put((byte) planes[1][i]).put((byte) planes[2][i]).put((byte) -1);
            }
            // Flipped so the GL upload reads from position 0 up to the written limit.
            buf.flip();
            return buf;
        }

        void load(String key) {
            try {
                fetch(key);
            } catch (IOException e) {
                // Failures are only logged; the cache entry stays without pixels, and cover()
                // keeps returning null for it.
                System.out.println("[Music] cover failed: " + key + " " + e);
            }
        }

        private void fetch(String key) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(key).openConnection();
            // Ten-second timeouts keep a stalled host from holding one of the three pool threads
            // indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            BufferedImage img;
            try {
                img = ImageIO.read(in);
            } finally {
                in.close();
            }
            // ImageIO returns null for a format it cannot decode; the cover then never gets a
            // texture.
            if (img == null) {
                return;
            }
            int w = img.getWidth();
            int h = img.getHeight();
            // getRGB yields packed ARGB ints row by row, which the loop splits into RGBA bytes
            // with full alpha.
            int[] rgb = img.getRGB(0, 0, w, h, null, 0, w);
            ByteBuffer buf = BufferUtils.createByteBuffer(w * h * 4);
            // Accent: weighted average of every seventh pixel, favouring saturated midtones.
            double tr = 0;
            double tg = 0;
            double tb = 0;
            double tw = 0;
            for (int i = 0; i < rgb.length; i++) {
                int v = rgb[i];
                int r = v >> 16 & 0xFF;
                int gr = v >> 8 & 0xFF;
                int b = v & 0xFF;
                buf.put((byte) r).put((byte) gr).put((byte) b).put((byte) -1);
                // Every pixel goes into the texture buffer, but only every seventh one feeds the
                // accent average.
                if (i % 7 != 0) {
                    continue;
                }
                float[] hsb = Color.RGBtoHSB(r, gr, b, null);
                // Weight is saturation squared times closeness of brightness to 0.65, plus 0.01 so
                // grey covers still average: a pixel with saturation 1 and brightness 0.65 weighs
                // 1.01, a grey one 0.01. The brightness factor is at least 0.35, so tw stays
                // positive.
                double wt = hsb[1] * hsb[1] * (1 - Math.abs(hsb[2] - 0.65)) + 0.01;
                tr += r * wt;
                tg += gr * wt;
                tb += b * wt;
                tw += wt;
            }
            buf.flip();
            float[] hsb = Color.RGBtoHSB((int) (tr / tw), (int) (tg / tw), (int) (tb / tw), null);
            // The average is pushed to a vivid colour: saturation is scaled by 1.4 and held within
            // 0.45-0.85, and brightness is raised to at least 0.75, so a saturation of 0.2 becomes
            // 0.45; the mask drops the alpha byte that HSBtoRGB sets.
            accent = Color.HSBtoRGB(hsb[0], Math.max(0.45f, Math.min(0.85f, hsb[1] * 1.4f)), Math.max(0.75f, hsb[2]))
                    & 0xFFFFFF;
            width = w;
            height = h;
            blurPixels = blur(rgb, w, h);
            // Published last; see the comment on the pixels field.
            pixels = buf;
        }

        void upload() {
            ByteBuffer buf = pixels;
            if (buf == null) {
                return;
            }
            // Cleared before the textures are made, so a second call returns at once and each
            // buffer is uploaded only once.
            pixels = null;
            texture = make(buf, width, height);
            if (blurPixels != null) {
                blurTexture = make(blurPixels, BLUR, BLUR);
                blurPixels = null;
            }
        }

        private static int make(ByteBuffer buf, int w, int h) {
            int id = TextureUtil.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            // An alignment of 4 matches RGBA rows at 4 bytes per pixel, so any width unpacks
            // without padding problems.
            GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, w, h, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
            return id;
        }
    }

    /** Called before the game's sound engine unloads: gives up the player's audio. */
    public static void beforeSoundUnload() {
        AlAudioOut.soundEngineDown();
        if (instance != null) {
            instance.player.releaseAudio();
        }
    }

    public static void afterSoundLoad() {
        AlAudioOut.soundEngineUp();
    }

    /**
     * Per-frame hook: once in a world, restores the last session if one was saved; syncs the master volume
     * into the player and autosaves.
     */
    public static void frame(Minecraft mc) {
        if (instance == null) {
            // Without an instance, the restore is tried at most once, only inside a world and only
            // when the module is enabled.
            if (restoreTried || mc.theWorld == null || !MusicModule.enabled) {
                return;
            }
            restoreTried = true;
            // With no saved file, no instance is created here; get() elsewhere still creates one
            // on demand.
            if (!new File(new File(mc.mcDataDir, "music"), "last.json").isFile()) {
                return;
            }
            get();
        }
        // Runs every frame for an existing instance, so changes to the game's master volume reach
        // the player right away.
        instance.player.master = mc.gameSettings.getSoundLevel(SoundCategory.MASTER);
        MusicModule.apply(instance.player);
        instance.autosave(false);
    }

    /** Pauses playback and saves the session when leaving a world. */
    public static void leftWorld() {
        if (instance != null) {
            instance.player.pause();
            instance.autosave(true);
        }
    }

    /**
     * Snapshot of the last written state; -1 differs from the 0 stored when no song plays, so the
     * first call with nothing playing still records state.
     */
    private long savedSong = -1L;
    private boolean savedPaused;
    private long savedAt;

    /** Writes the queue and position to last.json when something changed, at most every 10 s while playing. */
    private void autosave(boolean force) {
        Song song = player.current();
        long songId = song == null ? 0 : song.id;
        boolean paused = player.paused();
        long now = System.currentTimeMillis();
        // Skips when nothing changed and either playback is paused or under 10 s has passed since
        // the last write, so a playing song is rewritten every 10 s to keep its position current.
        if (!force && songId == savedSong && paused == savedPaused && (paused || now - savedAt < 10000)) {
            return;
        }
        savedSong = songId;
        savedPaused = paused;
        savedAt = now;
        // The snapshot is updated even with no song, but the file keeps its previous contents.
        if (song == null) {
            return;
        }
        List<Song> queue = player.queue();
        int index = Math.max(0, player.index());
        // keep at most 1000 songs around the current one
        int from = Math.max(0, Math.min(index - 500, queue.size() - 1000));
        // Index 700 in 2000 songs gives from 200, to 1200 and a saved index of 500; index 1900
        // gives from 1000 (the last 1000 songs) and 900; a queue under 1000 songs is kept whole.
        int to = Math.min(queue.size(), from + 1000);
        JsonArray songs = new JsonArray();
        for (int i = from; i < to; i++) {
            songs.add(save(queue.get(i)));
        }
        // An empty queue with a current song still saves that one song, at index 0.
        if (songs.size() == 0) {
            songs.add(save(song));
            from = 0;
            index = 0;
        }
        final JsonObject root = new JsonObject();
        root.addProperty("index", index - from);
        root.addProperty("position", player.position());
        root.addProperty("source", player.source);
        root.add("songs", songs);
        final File file = new File(new File(Minecraft.getMinecraft().mcDataDir, "music"), "last.json");
        // The JSON is built on the calling thread from one snapshot; only the file write goes to
        // the pool.
        network.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    file.getParentFile().mkdirs();
                    Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                    try {
                        writer.write(root.toString());
                    } finally {
                        writer.close();
                    }
                } catch (IOException ignored) {
                    // the next autosave tries again
                }
            }
        });
    }

    /**
     * cover is left out when null; the other fields are written as they are.
     */
    private static JsonObject save(Song song) {
        JsonObject json = new JsonObject();
        json.addProperty("id", song.id);
        json.addProperty("name", song.name);
        json.addProperty("artists", song.artists);
        json.addProperty("album", song.album);
        if (song.cover != null) {
            json.addProperty("cover", song.cover);
        }
        json.addProperty("duration", song.durationMs);
        json.addProperty("fee", song.fee);
        return json;
    }

    /** Loads the queue saved in last.json into the player, paused. */
    private void restoreLast() {
        File file = new File(new File(Minecraft.getMinecraft().mcDataDir, "music"), "last.json");
        if (!file.isFile()) {
            return;
        }
        try {
            InputStream in = new FileInputStream(file);
            JsonObject root;
            try {
                root = new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
            } finally {
                in.close();
            }
            List<Song> songs = new ArrayList<Song>();
            for (JsonElement element : root.getAsJsonArray("songs")) {
                JsonObject s = element.getAsJsonObject();
                songs.add(new Song(NcmApi.number(s, "id"), NcmApi.string(s, "name"), NcmApi.string(s, "artists"),
                        NcmApi.string(s, "album"), NcmApi.string(s, "cover"), NcmApi.number(s, "duration"),
                        (int) NcmApi.number(s, "fee")));
            }
            String source = NcmApi.string(root, "source");
            // The index is relative to the saved window, as autosave wrote it.
            player.restore(songs, (int) NcmApi.number(root, "index"), NcmApi.number(root, "position"), source);
            Song current = player.current();
            // Seeding the snapshot with the restored song as paused means the next autosave writes
            // nothing if the player reports that song, paused.
            savedSong = current == null ? -1L : current.id;
            savedPaused = true;
        } catch (IOException | RuntimeException ignored) {
            // unreadable or malformed file: start with an empty player
        }
    }

    /**
     * Returns a new ArrayList holding the same Song objects; the songs themselves are shared.
     */
    static List<Song> copy(List<Song> list) {
        return new ArrayList<Song>(list);
    }
}
