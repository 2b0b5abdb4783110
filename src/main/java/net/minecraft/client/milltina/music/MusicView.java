/*
 * The music card, laid out in W x H units: a top bar with the search field and the account button,
 * a sidebar with Home, Search and the account's playlists, a scrolling page (home shelf, search
 * results, a playlist's songs or the QR sign-in) and a player bar with cover, title, controls,
 * progress and volume. The immersive view grows over the card with the cover and the lyrics that
 * scroll with the playing line. GuiMusic and VisionMusic share one instance: draw records the hit
 * areas that press, release and wheel read on the next event, and all network work goes through
 * Music's pool, so drawing only polls.
 */
package net.minecraft.client.milltina.music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.renderer.Tessellator;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

/** The music app: browsing, search, playlists, the player bar and the immersive lyrics view. */
public final class MusicView {

    /*
     * Two palettes, blended by the eased Dark Mode value.
     * Indexed: BG, LINE, TEXT, DIM, HOVER, FIELD, TRACK, COVER.
     */
    public static final int[] LIGHT = {
            0xFFFFFF, 0xE6E7EA, 0x16181C, 0x6B7079, 0xF1F2F4, 0xEDEEF0, 0xDCDDE1, 0xE2E3E7
    };
    public static final int[] DARK = {
            0x17181B, 0x2A2C31, 0xF1F2F4, 0x9DA2AB, 0x232529, 0x26282D, 0x3A3D44, 0x2E3036
    };
    private static final int RED = 0xE5484D;

    private static final int SIDE_W = 96, TOP_H = 26, BAR_H = 40, ROW_H = 20;
    private static final float SEARCH_X = SIDE_W + 8, SEARCH_W = 170;

    private static final int P_HOME = 0, P_SEARCH = 1, P_LIST = 2, P_LOGIN = 3;

    /* Hit kinds. */
    private static final int K_HOME = 1, K_SEARCH_PAGE = 2, K_PLAYLIST = 3, K_SONG = 4, K_FIELD = 5,
            K_LOGIN = 6, K_LOGOUT = 7, K_THEME = 8, K_PREV = 9, K_TOGGLE = 10, K_NEXT = 11, K_SEEK = 12,
            K_VOLUME = 13, K_MODE = 14, K_IMMERSIVE = 15, K_BACK = 16, K_LIKE = 17, K_RETRY = 18;

    private final Music music;
    private final MusicFont font = MusicFont.get();

    /** Size in units, set every frame by the host. */
    private int W = 460, H = 270;

    /** True when the host draws the immersive backdrop behind the card (drawScreenBackdrop). */
    public boolean screenBackdrop;

    private int page = P_HOME;
    /** Pages to go back to. */
    private final List<Object[]> backStack = new ArrayList<Object[]>();
    /** The list page's list and the origin its songs are played from. */
    private Music.SongList list;
    private String listOrigin = "";
    /** The playlist the list page shows, 0 for a search. */
    private long listId;

    /** The home shelf; asked for again only on open and on Retry, since asking retries a failed one. */
    private Music.Shelf shelf;

    private String query = "";
    private boolean searchFocused;

    /** QR sign-in state: the key, the last status and when it was last polled. */
    private volatile String qrKey;
    private volatile String qrStatus = "";
    private volatile boolean qrBusy;
    private long qrPolledAt;

    private boolean immersive;
    private float immersiveT;
    private float darkT = -1;
    private int BG, LINE, TEXT, DIM, HOVER, FIELD, TRACK, COVER;

    private float scroll, scrollTarget, contentH;
    private float lyricScroll = -1;

    private float alpha = 1;
    private float mouseX, mouseY;
    private long lastFrame;
    private float dt;

    /** Drag of the progress (K_SEEK) or volume (K_VOLUME) bar, 0 when none. */
    private int dragging;
    private final float[] seekBar = new float[4], volumeBar = new float[4];

    /** Hit areas of the last frame: x1, y1, x2, y2, kind, index. */
    private final List<float[]> hits = new ArrayList<float[]>();
    private final List<Object> hitData = new ArrayList<Object>();

    /** Clip of the scrolling page. */
    private float clipTop = 0, clipBottom = 10000;

    public MusicView(Music music) {
        this.music = music;
    }

    // ------------------------------------------------------------ state

    public void size(int width, int height) {
        W = Math.max(300, width);
        H = Math.max(180, height);
    }

    /** The app came on screen: the account and the shelf are refreshed if stale. */
    public void opened() {
        lastFrame = 0;
        shelf = music.recommended();
    }

    /** Opens the search page and runs {@code text}; an empty text only opens the page. */
    public void searchFor(String text) {
        query = text == null ? "" : text.trim();
        immersive = false;
        go(P_SEARCH);
        runSearch();
    }

    public float immersiveAmount() {
        return immersiveT * immersiveT * (3 - 2 * immersiveT);
    }

    public boolean immersiveWanted() {
        return immersive;
    }

    public boolean immersiveOpen() {
        return immersive || immersiveT > 0;
    }

    /** The search field has the keyboard. */
    public boolean typing() {
        return searchFocused;
    }

    /** Escape: leaves the immersive view, the field or the page; false when nothing is left. */
    public boolean back() {
        if (immersive) {
            immersive = false;
            return true;
        }
        if (searchFocused) {
            searchFocused = false;
            return true;
        }
        if (!backStack.isEmpty()) {
            Object[] last = backStack.remove(backStack.size() - 1);
            page = (Integer) last[0];
            list = (Music.SongList) last[1];
            listOrigin = (String) last[2];
            listId = (Long) last[3];
            scroll = scrollTarget = 0;
            return true;
        }
        return false;
    }

    private void go(int next) {
        if (page != next || next == P_LIST) {
            backStack.add(new Object[] { page, list, listOrigin, listId });
            if (backStack.size() > 20) backStack.remove(0);
        }
        page = next;
        scroll = scrollTarget = 0;
    }

    private void runSearch() {
        if (query.isEmpty()) {
            list = null;
            return;
        }
        final String q = query;
        list = music.list("search:" + q, q, new Music.Loader() {
            @Override
            public List<Song> load() throws java.io.IOException {
                return music.api.search(q, 0);
            }
        }, true);
        listOrigin = "Search: " + q;
        listId = 0;
    }

    private void openPlaylist(Playlist playlist) {
        go(P_LIST);
        list = music.playlist(playlist.id, playlist.name);
        listId = playlist.id;
        listOrigin = playlist.name == null ? "" : playlist.name;
    }

    private Music.Loader playlistLoader(final long id) {
        return new Music.Loader() {
            @Override
            public List<Song> load() throws java.io.IOException {
                return music.api.playlistSongs(id);
            }
        };
    }

    private void openLogin() {
        go(P_LOGIN);
        qrKey = null;
        qrStatus = "Getting a code...";
        requestQr();
    }

    private void requestQr() {
        if (qrBusy) return;
        qrBusy = true;
        music.background(new Runnable() {
            @Override
            public void run() {
                try {
                    qrKey = music.api.qrKey();
                    qrStatus = "Scan the code with the music app";
                } catch (Exception e) {
                    qrStatus = "Couldn't get a code: " + e.getMessage();
                } finally {
                    qrBusy = false;
                }
            }
        });
    }

    /** Polls the QR state every two seconds while the sign-in page shows. */
    private void pollQr() {
        final String key = qrKey;
        long now = System.currentTimeMillis();
        if (key == null || qrBusy || now - qrPolledAt < 2000) return;
        qrPolledAt = now;
        qrBusy = true;
        music.background(new Runnable() {
            @Override
            public void run() {
                try {
                    int code = music.api.qrCheck(key);
                    if (code == 800) {
                        qrKey = null;
                        qrStatus = "The code expired";
                    } else if (code == 801) {
                        qrStatus = "Waiting for a scan";
                    } else if (code == 802) {
                        qrStatus = "Scanned, confirm on the phone";
                    } else if (code == 803) {
                        qrKey = null;
                        qrStatus = "Signed in";
                        music.refreshAccount();
                    } else {
                        qrStatus = "Sign-in answered " + code;
                    }
                } catch (Exception e) {
                    qrStatus = "Sign-in failed: " + e.getMessage();
                } finally {
                    qrBusy = false;
                }
            }
        });
    }

    // ------------------------------------------------------------ input

    /** A click at (mx, my); true when it landed on the card. */
    public boolean press(float mx, float my, int button) {
        boolean onCard = mx >= 0 && my >= 0 && mx <= W && my <= H;
        if (button != 0) return onCard;
        for (int i = hits.size() - 1; i >= 0; i--) {
            float[] h = hits.get(i);
            if (mx >= h[0] && mx < h[2] && my >= h[1] && my < h[3]) {
                if ((int) h[4] != K_FIELD) searchFocused = false;
                act((int) h[4], (int) h[5], hitData.get(i), mx);
                return true;
            }
        }
        searchFocused = false;
        return onCard;
    }

    public void release(int button) {
        if (dragging == K_SEEK) {
            MusicPlayer player = music.player;
            Song song = player.current();
            if (song != null) player.seek((long) (barFraction(seekBar) * song.durationMs));
        } else if (dragging == K_VOLUME) {
            MusicModule.store(music.player);
        }
        dragging = 0;
    }

    public void wheel(float mx, float my, int amount) {
        if (inside(volumeBar, mx, my, 4)) {
            MusicModule.setVolume(music.player, clamp(music.player.volume + Math.signum(amount) * 0.05F));
            MusicModule.store(music.player);
            return;
        }
        if (immersive) {
            return;
        }
        scrollTarget -= Math.signum(amount) * ROW_H * 3;
    }

    /** A key; true when the view used it. */
    public boolean key(char typed, int code) {
        if (searchFocused) {
            if (code == Keyboard.KEY_RETURN || code == Keyboard.KEY_NUMPADENTER) {
                searchFocused = false;
                searchFor(query);
            } else if (code == Keyboard.KEY_BACK) {
                if (!query.isEmpty()) query = query.substring(0, query.length() - 1);
            } else if (code == Keyboard.KEY_ESCAPE) {
                searchFocused = false;
            } else if (typed >= 32 && typed != 127 && query.length() < 60) {
                query += typed;
            }
            return true;
        }
        MusicPlayer player = music.player;
        switch (code) {
            case Keyboard.KEY_SPACE:
                player.toggle();
                return true;
            case Keyboard.KEY_LEFT:
                player.seek(Math.max(0, player.position() - 5000));
                return true;
            case Keyboard.KEY_RIGHT:
                player.seek(player.position() + 5000);
                return true;
            case Keyboard.KEY_UP:
            case Keyboard.KEY_DOWN:
                MusicModule.setVolume(player, clamp(player.volume + (code == Keyboard.KEY_UP ? 0.05F : -0.05F)));
                MusicModule.store(player);
                return true;
            default:
                if (typed == '/' || code == Keyboard.KEY_F && Keyboard.isKeyDown(Keyboard.KEY_LCONTROL)) {
                    searchFocused = true;
                    return true;
                }
                return false;
        }
    }

    private void act(int kind, int index, Object data, float mx) {
        MusicPlayer player = music.player;
        switch (kind) {
            case K_HOME:
                immersive = false;
                if (page != P_HOME) go(P_HOME);
                break;
            case K_SEARCH_PAGE:
            case K_FIELD:
                immersive = false;
                searchFocused = true;
                if (page != P_SEARCH) {
                    go(P_SEARCH);
                    runSearch();
                }
                break;
            case K_PLAYLIST:
                immersive = false;
                openPlaylist((Playlist) data);
                break;
            case K_SONG:
                if (list != null && index < list.songs.size()) {
                    player.play(list.songs, index, listOrigin);
                }
                break;
            case K_LOGIN:
                immersive = false;
                openLogin();
                break;
            case K_LOGOUT:
                music.logout();
                break;
            case K_THEME:
                MusicModule.toggleDark();
                break;
            case K_PREV:
                player.previous();
                break;
            case K_TOGGLE:
                player.toggle();
                break;
            case K_NEXT:
                player.next();
                break;
            case K_SEEK:
            case K_VOLUME:
                dragging = kind;
                drag(mx);
                break;
            case K_MODE:
                player.cycleMode();
                MusicModule.store(player);
                break;
            case K_IMMERSIVE:
                immersive = !immersive;
                break;
            case K_BACK:
                back();
                break;
            case K_LIKE:
                music.toggleLike((Song) data);
                break;
            case K_RETRY:
                if (page == P_HOME) shelf = music.recommended();
                else if (page == P_SEARCH) runSearch();
                else if (page == P_LOGIN) requestQr();
                else if (list != null && listId != 0) list = music.list("playlist:" + listId, list.title,
                        playlistLoader(listId), true);
                break;
            default:
                break;
        }
    }

    /** Follows a held bar with the mouse. */
    private void drag(float mx) {
        if (dragging == K_VOLUME) {
            MusicModule.setVolume(music.player, barFraction(volumeBar, mx));
        } else if (dragging == K_SEEK) {
            seekBar[3] = clamp((mx - seekBar[0]) / Math.max(1, seekBar[2] - seekBar[0]));
        }
    }

    private float barFraction(float[] bar) {
        return bar[3];
    }

    private float barFraction(float[] bar, float mx) {
        return clamp((mx - bar[0]) / Math.max(1, bar[2] - bar[0]));
    }

    private static boolean inside(float[] bar, float mx, float my, float pad) {
        return mx >= bar[0] - pad && mx <= bar[2] + pad && my >= bar[1] - pad && my <= bar[1] + pad;
    }

    // ------------------------------------------------------------ draw

    /**
     * The blurred cover behind the card, over the whole screen in screen units, while the immersive
     * view is open.
     */
    public void drawScreenBackdrop(int width, int height, float amount) {
        if (amount <= 0.01F) return;
        Music.Cover cover = cover(music.player.current(), 200);
        float saved = alpha;
        float savedTop = clipTop, savedBottom = clipBottom;
        alpha = 1;
        clipTop = 0;
        clipBottom = height;
        rect(0, 0, width, height, 0x000000, (int) (150 * amount));
        if (cover != null && cover.blurTexture > 0) {
            image(cover.blurTexture, 0, 0, width, height, amount * 0.8F);
        }
        alpha = saved;
        clipTop = savedTop;
        clipBottom = savedBottom;
    }

    /** Draws the card with the mouse at (mx, my) in card units. */
    public void draw(float mx, float my, float opacity) {
        long now = System.nanoTime();
        dt = lastFrame == 0 ? 0.016F : Math.min(0.1F, (now - lastFrame) / 1e9F);
        lastFrame = now;
        alpha = opacity;
        mouseX = mx;
        mouseY = my;
        hits.clear();
        hitData.clear();

        float toDark = MusicModule.check("Dark Mode", false) ? 1 : 0;
        darkT = darkT < 0 ? toDark : darkT + (toDark - darkT) * (1 - (float) Math.exp(-9 * dt));
        BG = mix(LIGHT[0], DARK[0], darkT);
        LINE = mix(LIGHT[1], DARK[1], darkT);
        TEXT = mix(LIGHT[2], DARK[2], darkT);
        DIM = mix(LIGHT[3], DARK[3], darkT);
        HOVER = mix(LIGHT[4], DARK[4], darkT);
        FIELD = mix(LIGHT[5], DARK[5], darkT);
        TRACK = mix(LIGHT[6], DARK[6], darkT);
        COVER = mix(LIGHT[7], DARK[7], darkT);

        immersiveT = clamp(immersiveT + (immersive ? 1 : -1) * dt / 0.3F);
        if (dragging != 0) drag(mx);

        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        clipTop = 0;
        clipBottom = H;

        float imm = immersiveAmount();
        if (imm < 1) {
            rect(0, 0, W, H, BG, 245);
            drawTop();
            drawSide();
            drawPage();
            drawBar();
        }
        if (imm > 0) {
            float saved = alpha;
            alpha *= imm;
            hits.clear();
            hitData.clear();
            drawImmersive();
            alpha = saved;
        }
        drawNotice();
        GL11.glColor4f(1, 1, 1, 1);
    }

    private void drawTop() {
        rect(0, TOP_H - 1, W, TOP_H, LINE, 255);
        text("\u266B Music", 10, 9, RED, 255, 0.95F);

        float fx = SEARCH_X, fy = 5, fw = Math.min(SEARCH_W, W - SIDE_W - 120);
        rect(fx, fy, fx + fw, fy + 16, FIELD, 255);
        if (searchFocused) rect(fx, fy + 15, fx + fw, fy + 16, RED, 255);
        String shown = query.isEmpty() && !searchFocused ? "Search songs" : query;
        boolean caret = searchFocused && (System.currentTimeMillis() / 500) % 2 == 0;
        text(font.trim(shown, fw - 12, 0.72F) + (caret ? "|" : ""), fx + 6, fy + 5,
                query.isEmpty() && !searchFocused ? DIM : TEXT, 255, 0.72F);
        hit(fx, fy, fx + fw, fy + 16, K_FIELD, 0, null);

        if (!backStack.isEmpty()) {
            button("<", fx + fw + 6, fy, 16, K_BACK);
        }

        float right = W - 8;
        String account = music.loggedIn() ? (music.nickname == null ? "Account" : music.nickname) + "  \u00D7" : "Sign in";
        float aw = font.width(account, 0.72F) + 12;
        button(account, right - aw, fy, aw, music.loggedIn() ? K_LOGOUT : K_LOGIN);
        button(darkT > 0.5F ? "\u2600" : "\u263E", right - aw - 22, fy, 16, K_THEME);
    }

    private void drawSide() {
        rect(SIDE_W - 1, TOP_H, SIDE_W, H - BAR_H, LINE, 255);
        float y = TOP_H + 6;
        y = sideItem("Home", y, page == P_HOME, K_HOME, null);
        y = sideItem("Search", y, page == P_SEARCH, K_SEARCH_PAGE, null);
        List<Playlist> own = music.playlists;
        if (!own.isEmpty()) {
            text("My playlists", 10, y + 6, DIM, 255, 0.62F);
            y += 18;
            for (Playlist p : own) {
                if (y > H - BAR_H - 16) break;
                boolean on = page == P_LIST && list != null && p.name != null && p.name.equals(list.title);
                y = sideItem(p.name == null ? "" : p.name, y, on, K_PLAYLIST, p);
            }
        } else if (!music.loggedIn()) {
            sideItem("Sign in", y, page == P_LOGIN, K_LOGIN, null);
        }
    }

    private float sideItem(String label, float y, boolean on, int kind, Object data) {
        boolean over = mouseX >= 4 && mouseX < SIDE_W - 4 && mouseY >= y && mouseY < y + 16;
        if (on || over) rect(4, y, SIDE_W - 4, y + 16, on ? TRACK : HOVER, 255);
        text(font.trim(label, SIDE_W - 20, 0.72F), 10, y + 4.5F, on ? TEXT : DIM, 255, 0.72F);
        hit(4, y, SIDE_W - 4, y + 16, kind, 0, data);
        return y + 18;
    }

    private void drawPage() {
        float x = SIDE_W + 8, top = TOP_H, bottom = H - BAR_H, w = W - SIDE_W - 16;
        float max = Math.max(0, contentH - (bottom - top - 8));
        scrollTarget = Math.max(0, Math.min(max, scrollTarget));
        scroll += (scrollTarget - scroll) * (1 - (float) Math.exp(-14 * dt));
        clipTop = top;
        clipBottom = bottom;
        float y = top + 8 - scroll;
        float start = y;

        if (page == P_HOME) {
            y = drawHome(x, y, w);
        } else if (page == P_SEARCH) {
            if (query.isEmpty()) {
                y = message(x, y, "Type in the field above and press Enter to search.", false);
            } else {
                text("Results for \"" + font.trim(query, w - 80, 0.85F) + "\"", x, y, TEXT, 255, 0.85F);
                y = drawSongs(x, y + 16, w, "No songs found for \"" + query + "\".");
            }
        } else if (page == P_LIST) {
            text(list == null ? "" : font.trim(list.title == null ? "" : list.title, w, 0.85F), x, y, TEXT, 255, 0.85F);
            y = drawSongs(x, y + 16, w, "This playlist is empty.");
        } else if (page == P_LOGIN) {
            y = drawLogin(x, y, w);
        }

        contentH = y - start;
        clipTop = 0;
        clipBottom = H;
    }

    private float drawHome(float x, float y, float w) {
        text(music.loggedIn() && music.nickname != null ? "Hello, " + music.nickname : "Recommended playlists",
                x, y, TEXT, 255, 0.85F);
        y += 16;
        if (shelf == null) shelf = music.recommended();
        List<Playlist> items = shelf == null ? Collections.<Playlist>emptyList() : shelf.items;
        if (items.isEmpty()) {
            if (shelf != null && shelf.error != null) return message(x, y, "Couldn't load: " + shelf.error, true);
            return message(x, y, shelf == null || shelf.loading ? "Loading..." : "Nothing to show yet.", false);
        }
        int columns = Math.max(2, (int) (w / 82));
        float tile = (w - (columns - 1) * 8) / columns;
        for (int i = 0; i < items.size(); i++) {
            Playlist p = items.get(i);
            float tx = x + (i % columns) * (tile + 8);
            float ty = y + (i / columns) * (tile + 24);
            boolean over = mouseX >= tx && mouseX < tx + tile && mouseY >= ty && mouseY < ty + tile + 20
                    && mouseY >= clipTop && mouseY < clipBottom;
            rect(tx, ty, tx + tile, ty + tile, COVER, 255);
            Music.Cover c = p.cover == null ? null : music.cover(p.cover, 120);
            if (c != null) image(c.texture, tx, ty, tile, tile, over ? 0.85F : 1);
            text(font.trim(p.name == null ? "" : p.name, tile, 0.66F), tx, ty + tile + 4, over ? RED : TEXT, 255, 0.66F);
            if (p.tag != null) text(font.trim(p.tag, tile, 0.56F), tx, ty + tile + 12, DIM, 255, 0.56F);
            hitClipped(tx, ty, tx + tile, ty + tile + 20, K_PLAYLIST, i, p);
        }
        return y + ((items.size() + columns - 1) / columns) * (tile + 24);
    }

    private float drawSongs(float x, float y, float w, String empty) {
        Music.SongList l = list;
        if (l == null) return y;
        if (l.loading && l.songs.isEmpty()) return message(x, y, "Loading...", false);
        if (l.error != null) return message(x, y, "Couldn't load: " + l.error, true);
        if (l.songs.isEmpty()) return message(x, y, empty, false);
        Song playing = music.player.current();
        List<Song> songs = l.songs;
        for (int i = 0; i < songs.size(); i++) {
            Song s = songs.get(i);
            if (y + ROW_H >= clipTop && y < clipBottom) {
                boolean now = playing != null && playing.id == s.id;
                boolean over = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + ROW_H
                        && mouseY >= clipTop && mouseY < clipBottom;
                if (over) rect(x - 4, y, x + w + 4, y + ROW_H, HOVER, 255);
                text(now ? "\u25B6" : String.valueOf(i + 1), x, y + 6, now ? RED : DIM, 255, 0.62F);
                float nameW = w * 0.5F;
                text(font.trim(s.name, nameW - 26, 0.72F), x + 22, y + 3, now ? RED : TEXT, 255, 0.72F);
                text(font.trim(s.artists, nameW - 26, 0.6F), x + 22, y + 12, DIM, 255, 0.6F);
                text(font.trim(s.album == null ? "" : s.album, w * 0.3F, 0.62F), x + nameW, y + 7, DIM, 255, 0.62F);
                text(time(s.durationMs), x + w - 26, y + 7, DIM, 255, 0.62F);
                hitClipped(x - 4, y, x + w + 4, y + ROW_H, K_SONG, i, s);
                boolean liked = music.isLiked(s);
                if (music.loggedIn()) {
                    text(liked ? "\u2665" : "\u2661", x + w - 40, y + 6, liked ? RED : DIM, 255, 0.7F);
                    hitClipped(x + w - 44, y, x + w - 30, y + ROW_H, K_LIKE, i, s);
                }
            }
            y += ROW_H;
        }
        return y;
    }

    private float drawLogin(float x, float y, float w) {
        pollQr();
        text("Sign in", x, y, TEXT, 255, 0.9F);
        y += 18;
        text(font.trim(qrStatus, w, 0.72F), x, y, DIM, 255, 0.72F);
        y += 14;
        String key = qrKey;
        if (key != null) {
            text("Open this link with the music app:", x, y, DIM, 255, 0.62F);
            y += 11;
            text(font.trim(NcmApi.qrContent(key), w, 0.62F), x, y, TEXT, 255, 0.62F);
            y += 14;
        } else if (!qrBusy) {
            button("New code", x, y, font.width("New code", 0.72F) + 12, K_RETRY);
            y += 20;
        }
        return y;
    }

    /** A centred message in the page; with retry a button under it. */
    private float message(float x, float y, String text, boolean retry) {
        float w = W - SIDE_W - 16;
        centered(font.trim(text, w - 10, 0.75F), x + w / 2, y + 20, DIM, 255, 0.75F);
        if (retry) {
            float bw = font.width("Retry", 0.72F) + 14;
            button("Retry", x + (w - bw) / 2, y + 34, bw, K_RETRY);
        }
        return y + 56;
    }

    private void drawBar() {
        float top = H - BAR_H;
        rect(0, top, W, top + 1, LINE, 255);
        MusicPlayer player = music.player;
        Song song = player.current();

        rect(8, top + 6, 36, top + 34, COVER, 255);
        Music.Cover cover = cover(song, 60);
        if (cover != null) image(cover.texture, 8, top + 6, 28, 28, 1);
        hit(8, top + 6, 36, top + 34, K_IMMERSIVE, 0, null);

        float infoW = Math.min(130, W * 0.28F);
        if (song != null) {
            text(font.trim(song.name, infoW, 0.75F), 42, top + 9, TEXT, 255, 0.75F);
            String status = player.status();
            String sub = status.isEmpty() || status.equals("Loading") ? song.artists : status;
            text(font.trim(sub, infoW, 0.62F), 42, top + 21, DIM, 255, 0.62F);
        } else {
            text("Nothing playing", 42, top + 15, DIM, 255, 0.72F);
        }

        float cx = W / 2.0F;
        button("|\u25C0", cx - 38, top + 5, 18, K_PREV);
        button(player.paused() || song == null ? "\u25B6" : "||", cx - 10, top + 5, 20, K_TOGGLE);
        button("\u25B6|", cx + 20, top + 5, 18, K_NEXT);
        button(player.mode.label, cx + 44, top + 5, font.width(player.mode.label, 0.72F) + 10, K_MODE);

        // progress
        float px1 = cx - 110, px2 = cx + 110, py = top + 30;
        long position = player.position();
        long duration = song == null ? 0 : song.durationMs;
        float fraction = dragging == K_SEEK ? seekBar[3] : duration > 0 ? position / (float) duration : 0;
        seekBar[0] = px1;
        seekBar[1] = py;
        seekBar[2] = px2;
        if (dragging != K_SEEK) seekBar[3] = fraction;
        text(time(dragging == K_SEEK ? (long) (fraction * duration) : position), px1 - 28, py - 3, DIM, 255, 0.58F);
        text(time(duration), px2 + 6, py - 3, DIM, 255, 0.58F);
        rect(px1, py - 1, px2, py + 1, TRACK, 255);
        rect(px1, py - 1, px1 + (px2 - px1) * player.loaded(), py + 1, TRACK, 255);
        rect(px1, py - 1, px1 + (px2 - px1) * fraction, py + 1, RED, 255);
        if (song != null) hit(px1 - 2, py - 5, px2 + 2, py + 5, K_SEEK, 0, null);

        // volume
        float vx1 = W - 78, vx2 = W - 14, vy = top + 20;
        volumeBar[0] = vx1;
        volumeBar[1] = vy;
        volumeBar[2] = vx2;
        text("\u266A", vx1 - 10, vy - 4, DIM, 255, 0.7F);
        rect(vx1, vy - 1, vx2, vy + 1, TRACK, 255);
        rect(vx1, vy - 1, vx1 + (vx2 - vx1) * player.volume, vy + 1, DIM, 255);
        rect(vx1 + (vx2 - vx1) * player.volume - 1.5F, vy - 3, vx1 + (vx2 - vx1) * player.volume + 1.5F, vy + 3, TEXT, 255);
        hit(vx1 - 2, vy - 5, vx2 + 2, vy + 5, K_VOLUME, 0, null);
    }

    private void drawImmersive() {
        MusicPlayer player = music.player;
        Song song = player.current();
        Music.Cover cover = cover(song, 200);
        // Added first, so every control drawn after it wins; a click elsewhere stays on the view.
        hit(0, 0, W, H, 0, 0, null);
        if (!screenBackdrop) {
            rect(0, 0, W, H, 0x101114, 255);
            if (cover != null && cover.blurTexture > 0) image(cover.blurTexture, 0, 0, W, H, 0.6F);
        }
        rect(0, 0, W, H, 0x000000, 70);
        float size = Math.min(W * 0.34F, H - 90);
        float cx = 24, cy = (H - 40 - size) / 2;
        rect(cx, cy, cx + size, cy + size, 0x2E3036, 255);
        if (cover != null) image(cover.texture, cx, cy, size, size, 1);
        hit(cx, cy, cx + size, cy + size, K_IMMERSIVE, 0, null);
        if (song != null) {
            text(font.trim(song.name, size, 0.85F), cx, cy + size + 6, 0xFFFFFF, 255, 0.85F);
            text(font.trim(song.artists, size, 0.66F), cx, cy + size + 17, 0xC8CBD0, 255, 0.66F);
        }

        // lyrics, the playing line centred
        float lx = cx + size + 24, lw = W - lx - 16, mid = (H - 40) / 2.0F;
        Lyrics lyrics = player.lyrics();
        if (lyrics == null || lyrics.lines.isEmpty()) {
            text(song == null ? "Nothing playing" : "No lyrics", lx, mid - 4, 0xC8CBD0, 255, 0.8F);
        } else {
            int current = Math.max(0, lyrics.indexAt(player.position()));
            float spacing = 20;
            float target = current * spacing;
            lyricScroll = lyricScroll < 0 ? target : lyricScroll + (target - lyricScroll) * (1 - (float) Math.exp(-8 * dt));
            clipTop = 8;
            clipBottom = H - 44;
            for (int i = 0; i < lyrics.lines.size(); i++) {
                float ly = mid + i * spacing - lyricScroll;
                if (ly < clipTop - spacing || ly > clipBottom) continue;
                Lyrics.Line line = lyrics.lines.get(i);
                boolean on = i == current;
                float distance = Math.abs(ly - mid) / (H / 2.0F);
                int a = on ? 255 : (int) (150 * (1 - Math.min(0.8F, distance)));
                text(font.trim(line.text, lw, on ? 0.9F : 0.78F), lx, ly - 4, 0xFFFFFF, a, on ? 0.9F : 0.78F);
                if (line.translation != null) {
                    text(font.trim(line.translation, lw, 0.6F), lx, ly + 6, 0xC8CBD0, a, 0.6F);
                }
            }
            clipTop = 0;
            clipBottom = H;
        }

        // controls
        float by = H - 30, bx = W / 2.0F;
        int saveText = TEXT, saveHover = HOVER;
        TEXT = 0xFFFFFF;
        HOVER = 0x3A3D44;
        button("|\u25C0", bx - 38, by, 18, K_PREV);
        button(player.paused() || song == null ? "\u25B6" : "||", bx - 10, by, 20, K_TOGGLE);
        button("\u25B6|", bx + 20, by, 18, K_NEXT);
        TEXT = saveText;
        HOVER = saveHover;
        long duration = song == null ? 0 : song.durationMs;
        float fraction = duration > 0 ? player.position() / (float) duration : 0;
        float px1 = 24, px2 = W - 24, py = H - 8;
        seekBar[0] = px1;
        seekBar[1] = py;
        seekBar[2] = px2;
        if (dragging != K_SEEK) seekBar[3] = fraction;
        rect(px1, py - 1, px2, py + 1, 0x5A5D64, 200);
        rect(px1, py - 1, px1 + (px2 - px1) * (dragging == K_SEEK ? seekBar[3] : fraction), py + 1, 0xFFFFFF, 230);
        if (song != null) hit(px1, py - 5, px2, py + 5, K_SEEK, 0, null);
    }

    private void drawNotice() {
        String notice = music.notice;
        long age = System.currentTimeMillis() - music.noticeAt;
        if (notice == null || notice.isEmpty() || age > 2600) return;
        int a = (int) (230 * Math.min(1, (2600 - age) / 300.0F));
        float w = font.width(notice, 0.7F) + 16;
        float y = H - BAR_H - 26;
        rect(W / 2.0F - w / 2, y, W / 2.0F + w / 2, y + 16, 0x222326, a);
        centered(notice, W / 2.0F, y + 4.5F, 0xFFFFFF, a, 0.7F);
    }

    // ------------------------------------------------------------ helpers

    private Music.Cover cover(Song song, int size) {
        return song == null || song.cover == null ? null : music.cover(song.cover, size);
    }

    private void button(String label, float x, float y, float w, int kind) {
        boolean over = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + 16;
        if (over) rect(x, y, x + w, y + 16, HOVER, 255);
        centered(label, x + w / 2, y + 4.5F, TEXT, 255, 0.72F);
        hit(x, y, x + w, y + 16, kind, 0, null);
    }

    private void hit(float x1, float y1, float x2, float y2, int kind, int index, Object data) {
        hits.add(new float[] { x1, y1, x2, y2, kind, index });
        hitData.add(data);
    }

    /** A hit area inside the scrolling page, cut to its clip. */
    private void hitClipped(float x1, float y1, float x2, float y2, int kind, int index, Object data) {
        y1 = Math.max(y1, clipTop);
        y2 = Math.min(y2, clipBottom);
        if (y2 > y1) hit(x1, y1, x2, y2, kind, index, data);
    }

    private void text(String text, float x, float y, int color, int a, float scale) {
        float height = 8 * scale;
        if (text == null || text.isEmpty() || y + height <= clipTop || y >= clipBottom) return;
        a = (int) (Math.max(0, Math.min(255, a)) * alpha);
        if (a < 3) return;
        font.draw(text, x, y, (a << 24) | (color & 0xFFFFFF), scale);
    }

    private void centered(String text, float cx, float y, int color, int a, float scale) {
        text(text, cx - font.width(text, scale) / 2, y, color, a, scale);
    }

    private void rect(float x1, float y1, float x2, float y2, int color, int a) {
        float top = Math.max(y1, clipTop);
        float bottom = Math.min(y2, clipBottom);
        a = (int) (Math.max(0, Math.min(255, a)) * alpha);
        if (a <= 0 || x2 <= x1 || bottom <= top) return;
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F, a / 255.0F);
        Tessellator tes = Tessellator.instance;
        tes.startDrawingQuads();
        tes.addVertex(x1, bottom, 0);
        tes.addVertex(x2, bottom, 0);
        tes.addVertex(x2, top, 0);
        tes.addVertex(x1, top, 0);
        tes.draw();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    private void image(int texture, float x, float y, float w, float h, float fade) {
        if (texture <= 0 || fade * alpha <= 0.01F || h <= 0) return;
        float top = Math.max(y, clipTop), bottom = Math.min(y + h, clipBottom);
        if (bottom <= top) return;
        float v1 = (top - y) / h, v2 = (bottom - y) / h;
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glColor4f(1, 1, 1, fade * alpha);
        Tessellator tes = Tessellator.instance;
        tes.startDrawingQuads();
        tes.addVertexWithUV(x, bottom, 0, 0, v2);
        tes.addVertexWithUV(x + w, bottom, 0, 1, v2);
        tes.addVertexWithUV(x + w, top, 0, 1, v1);
        tes.addVertexWithUV(x, top, 0, 0, v1);
        tes.draw();
    }

    private static String time(long ms) {
        long s = Math.max(0, ms) / 1000;
        return s / 60 + ":" + (s % 60 < 10 ? "0" : "") + s % 60;
    }

    private static float clamp(float v) {
        return Math.max(0, Math.min(1, v));
    }

    private static int mix(int a, int b, float t) {
        int r = (int) ((a >> 16 & 255) + ((b >> 16 & 255) - (a >> 16 & 255)) * t);
        int g = (int) ((a >> 8 & 255) + ((b >> 8 & 255) - (a >> 8 & 255)) * t);
        int bl = (int) ((a & 255) + ((b & 255) - (a & 255)) * t);
        return r << 16 | g << 8 | bl;
    }
}
