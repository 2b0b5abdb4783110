package net.minecraft.client.milltina.pixiv;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.milltina.music.MusicFont;
import net.minecraft.client.milltina.web.WebCommand;
import net.minecraft.client.renderer.Tessellator;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

/** The pixiv panel: header, sidebar, work lists and the work viewer,
 *  drawn with the music GUI's font and flat GL primitives. */
final class PixivView {

    static final int DEFAULT_W = 460, DEFAULT_H = 270;
    static final int MIN_W = 400, MIN_H = 220, MAX_W = 1000, MAX_H = 600;

    private static final int SIDE_W = 104, TOP_H = 28;

    private static final int HEAD_H = 62;
    private static final int ACCOUNT_W = 96, INFO_W = 150;

    /** Current panel size, clamped by size(). */
    int W = DEFAULT_W, H = DEFAULT_H;

    // The search field sits right of the sidebar; its width follows the panel width.
    private static final float SEARCH_X = SIDE_W + 12;
    private static final float SEARCH_Y = 5;
    private float SEARCH_W = 248;

    void size(int w, int h) {
        W = Math.max(MIN_W, Math.min(MAX_W, w));
        H = Math.max(MIN_H, Math.min(MAX_H, h));
        SEARCH_W = Math.min(360, W - SIDE_W - 12 - ACCOUNT_W);
    }

    private boolean menuOpen;
    private static final int ACCENT = 0x0096FA;
    private static final int MARK = 0xFF4060;

    // Light and dark values of the same colour roles; the drawn colours
    // blend between them by the eased dark-mode progress.
    private static final int[] LIGHT = {
        0xFFFFFF, 0xE8E9EC, 0x16181C, 0x6E7580,
        0x3F4550, 0xA4AAB3, 0x000000, 0xEFF0F2, 0xF1F2F4};
    private static final int[] DARK = {
        0x000000, 0x1C1D20, 0xF0F2F5, 0x8C939D,
        0xB0B6BF, 0x5A5F67, 0xFFFFFF, 0x15161A, 0x1A1B1F};
    private int BG, LINE, TEXT, DIM, NAV, FAINT, INK, TILE, TOAST;
    private float darkT = -1;

    // Page kinds.
    private static final int P_HOME = 1, P_DISCOVER = 2, P_FOLLOWING = 3, P_BOOKMARKS = 4;
    private static final int P_RANKING = 5, P_SEARCH = 6, P_USER = 7, P_SECTION = 8, P_LOGIN = 9;

    /** Ranking modes and their sidebar labels. */
    private static final String[] RANKS = {
        "daily", "weekly", "monthly", "rookie", "original", "male", "female"};
    private static final String[] RANK_NAMES = {
        "Daily", "Weekly", "Monthly", "Rookie", "Original",
        "Popular with men", "Popular with women"};

    /** All actions the panel can perform, as plain ints for the hit rects. */
    private static final int K_WORK = 1, K_MARK = 2, K_SECTION = 3, K_RETRY = 4;
    private static final int K_BROWSER_LOGIN = 5, K_BACK = 6, K_PREV = 7, K_NEXT = 8;
    private static final int K_ZOOM = 9, K_ARTIST = 10, K_TAG = 11, K_V_MARK = 12;
    private static final int K_V_LIKE = 13, K_V_WEB = 14, K_CLOSE = 15;
    private static final int K_LOGIN = 16, K_LOGOUT = 17, K_THEME = 18, K_AVATAR = 19;
    private static final int K_PROFILE = 20, K_MENU_BOOKMARKS = 21, K_MENU_FOLLOWING = 22;
    private static final int K_FOLLOW = 23, K_USER = 24, K_NONE = 25, K_HOME = 26;
    private static final int K_REFRESH = 27;

    private static final class Hit {
        final float x, y, w, h;
        final int kind;
        /** Kind-specific payload: Work, Detail, User, section index, Feed,
         *  page index or the tag string. */
        Object data;
        Hit(float x, float y, float w, float h, int kind, Object data) {
            this.x = x; this.y = y; this.w = w; this.h = h; this.kind = kind; this.data = data;
        }
    }
    private final List<Hit> hits = new ArrayList<Hit>();

    // ---- backend + state -------------------------------------------------

    private final Pixiv pixiv = Pixiv.get();
    private final MusicFont font = MusicFont.get();

    private Page page;
    private final List<Page> backStack = new ArrayList<Page>();
    private float pageTime = 10;

    /** Wrapped text is cached per string, width, scale and line count. */
    private final Map<String, String[]> wraps = new HashMap<String, String[]>();

    private float content;
    private float clipTop = -1e9f, clipBottom = 1e9f;

    private final Scroller listScroll = new Scroller();
    private final Scroller sideScroll = new Scroller();
    private final Scroller infoScroll = new Scroller();

    /** The filtered list last laid out, plus the inputs it was built from,
     *  so it is only rebuilt when the feed or the R-18 setting changes. */
    private Pixiv.Feed shownFeed;
    private int shownVersion = -1, shownSize = -1;
    private boolean shownAdult;
    private List<Work> shown = new ArrayList<Work>();

    /** Set from the sign-in callback; the login screen is opened on the
     *  next drawn frame. */
    volatile boolean wantBrowserLogin;

    private String query = "";
    private boolean searchFocused, selectAll;
    private Work viewing;
    private int viewPage;
    private boolean viewerOpen;
    /** 0 closed to 1 shown. */
    private float viewerT;
    private float infoContent, infoHeight;
    private float viewerTime;
    /** Works left by opening another work from inside the viewer, so
     *  closing returns to them; capped at 40 entries. */
    private final List<Visit> viewerHistory = new ArrayList<Visit>();
    private static final class Visit {
        final Work work; final float scroll, content, side;

        Visit(Work work, float scroll, float content, float side) {
            this.work = work; this.scroll = scroll; this.content = content; this.side = side;
        }
    }
    boolean zoom, zoomInCard;
    private float alpha = 1;

    // ---- frame state -------------------------------------------------------

    private long lastFrame;
    private float dt, time;
    /** Eased y of the active sidebar row, -1 when none is active. */
    private float navY = -1;

    // Hover progress per slot.
    private final float[] hover = new float[64 * 16];

    private float mouseX = -1000, mouseY = -1000;

    /** 0 idle, DRAG_THUMB while dragging a scrollbar thumb, DRAG_TOUCH
     *  while a press may still become a drag or a tap. */
    private int dragging;
    private static final int DRAG_THUMB = 1;
    private static final int DRAG_TOUCH = 2;
    private Scroller held;
    private float grab;
    private boolean moved;
    private float pressX, pressY;
    private float pressTarget;
    private boolean pressSide;

    PixivView() {
        page = pixiv.loggedIn()
            ? new Page(P_HOME, "For you") : ranking(0);
    }

    void opened() {
        pageTime = 0;
        lastFrame = 0;
        zoom = false;
        if (!pixiv.loggedIn() && WebCommand.browserRunning()) {
            pixiv.signInFromBrowser(Minecraft.getMinecraft(), true, null);
        }
    }

    /** Handles Escape-style back: layers close before the page does. */
    boolean back() {
        if (zoom) { zoom = false; return true; }
        if (menuOpen) { menuOpen = false; return true; }
        if (searchFocused) { searchFocused = false; return true; }
        if (viewerOpen) { closeWork(); return true; }
        if (!backStack.isEmpty()) { goBack(); return true; }
        return false;
    }

    /** True while the search field owns keystrokes. */
    boolean typing() {
        return searchFocused;
    }

    boolean viewerOpen() {
        return viewerOpen;
    }

    // ---- drawing -------------------------------------------------------------

    /** Draws one frame; alpha fades the whole panel. */
    void draw(float mx, float my, float alpha) {
        long now = System.nanoTime();
        dt = lastFrame == 0 ? 0.016f : Math.min(0.1f, (now - lastFrame) / 1e9f);
        lastFrame = now;
        time += dt;
        pageTime += dt;
        this.alpha = alpha;

        boolean zooming = zoom && zoomInCard;
        mouseX = zooming ? -1000 : mx;
        mouseY = zooming ? -1000 : my;

        if (wantBrowserLogin) {
            wantBrowserLogin = false;
            WebCommand.openLogin(Minecraft.getMinecraft());
            return;
        }

        if (dragging == DRAG_THUMB) {
            held.dragThumb(my, grab);
        } else if (dragging == DRAG_TOUCH && held != null) {
            // A press turns into a drag once it moves more than 4px.
            if (!moved && (Math.abs(my - pressY) > 4 || Math.abs(mx - pressX) > 4)) {
                moved = true;
                held.hold();
                pressTarget = held.target;
                pressY = my;
            }
            if (moved) held.holdAt(pressTarget - (my - pressY));
        }

        viewerT = clamp(viewerT + (viewerOpen ? 1 : -1) * dt / 0.24f);
        if (!viewerOpen && viewerT <= 0 && viewing != null) {
            viewing = null;
            pixiv.stopUgoira();
        }

        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        boolean dark = PixivModule.check("Dark Mode", false);
        darkT = darkT < 0 ? (dark ? 1 : 0)
            : ease(darkT, dark ? 1 : 0, 9f);
        palette(darkT);

        hits.clear();

        // A finished sign-in leaves the login page for the front page.
        if (page.kind == P_LOGIN && pixiv.loggedIn()) {
            backStack.clear();
            show(new Page(P_HOME, "For you"));
        }

        rect(0, 0, W, H, BG, 255);

        float t = smoothInOut(viewerT);
        if (t < 0.999f) {
            rect(SIDE_W - 1, TOP_H, SIDE_W, H, LINE, 255);
            drawMain();
            drawSidebar();
        }
        if (t > 0.001f) {
            if (t < 0.999f) hits.clear(); // no page clicks mid-transition
            drawViewer(t);
        }
        drawHeader();

        if (menuOpen && !pixiv.loggedIn()) menuOpen = false;
        if (menuOpen) drawMenu();
        if (zoom && zoomInCard) drawCardZoom();
        drawNotice();

        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f(1, 1, 1, 1);
    }

    /** Blends every colour role between its light and dark value. */
    private void palette(float t) {
        BG      = blend(LIGHT[0], DARK[0], t);
        LINE    = blend(LIGHT[1], DARK[1], t);
        TEXT    = blend(LIGHT[2], DARK[2], t);
        DIM     = blend(LIGHT[3], DARK[3], t);
        NAV     = blend(LIGHT[4], DARK[4], t);
        FAINT   = blend(LIGHT[5], DARK[5], t);
        INK     = blend(LIGHT[6], DARK[6], t);
        TILE    = blend(LIGHT[7], DARK[7], t);
        TOAST   = blend(LIGHT[8], DARK[8], t);
    }

    // ---- sidebar ---------------------------------------------------------------

    private static final class Page {
        final int kind;
        final String title;
        String key = "";
        long id;
        /** Saved scroll position and content height, restored on back. */
        float scroll, content;

        Page(int kind, String title) { this.kind = kind; this.title = title; }

        boolean same(Page o) {
            return o != null && o.kind == kind && o.id == id && o.key.equals(key);
        }
    }

    private static final class Nav {
        final String label;
        final Page page;
        final boolean header;

        Nav(Page page) {
            this.label = page.title;
            this.page = page;
            this.header = false;
        }

        Nav(String header) {
            this.label = header;
            this.page = null;
            this.header = true;
        }
    }

    private List<Nav> navItems() {
        List<Nav> out = new ArrayList<Nav>();
        out.add(new Nav(new Page(P_HOME, "For you")));
        out.add(new Nav(new Page(P_DISCOVER, "Discover")));
        out.add(new Nav(new Page(P_FOLLOWING, "Following")));
        out.add(new Nav(new Page(P_BOOKMARKS, "Bookmarks")));
        out.add(new Nav("RANKING"));
        for (int i = 0; i < RANKS.length; i++) out.add(new Nav(ranking(i)));
        return out;
    }

    private static Page ranking(int i) {
        Page p = new Page(P_RANKING, RANK_NAMES[i]);
        p.key = RANKS[i];
        return p;
    }

    /** The top bar: wordmark, search field, and the account, theme and
     *  refresh controls on the right. */
    private void drawHeader() {
        rect(0, 0, W, TOP_H, BG, 255);
        rect(0, TOP_H - 1, W, TOP_H, LINE, 255);

        text("pixiv", 12, 8, ACCENT, 255, 1.35f);
        hits.add(new Hit(6, 3, font.width("pixiv", 1.35f) + 12, 22, K_HOME, null));

        drawSearchField(SEARCH_X, SEARCH_Y, SEARCH_W);

        float rightL = W - 8;
        if (pixiv.loggedIn()) {
            float size = 18;
            float ax = rightL - size;
            float ay = (TOP_H - size) / 2f;
            float avatarHot = hover(766, pointerFree() && in(ax - 2, ay - 2, size + 4, size + 4) || menuOpen);
            avatar(pixiv.avatar, pixiv.name, ax, ay, size);
            // Accent frame around the avatar while hovered or the menu is open.
            rect(ax - 1.5f, ay - 1.5f, ax + size + 1.5f, ay - 0.5f, ACCENT, (int) (255 * avatarHot));
            rect(ax - 1.5f, ay + size + 0.5f, ax + size + 1.5f, ay + size + 1.5f, ACCENT, (int) (255 * avatarHot));
            rect(ax - 1.5f, ay - 0.5f, ax - 0.5f, ay + size + 0.5f, ACCENT, (int) (255 * avatarHot));
            rect(ax + size + 0.5f, ay - 0.5f, ax + size + 1.5f, ay + size + 0.5f, ACCENT, (int) (255 * avatarHot));
            hits.add(new Hit(ax - 2, ay - 2, size + 4, size + 4, K_AVATAR, null));
            themeSwitch(ax - 18, 14);
            refreshButton(ax - 36, 14);
        } else {
            float bw = 44, bh = 16;
            button(rightL - bw, (TOP_H - bh) / 2f, bw, bh,
                pixiv.checking ? "..." : "Log in", true, 760, K_LOGIN, null);
            themeSwitch(rightL - bw - 14, 14);
            refreshButton(rightL - bw - 32, 14);
        }
    }

    /** Refresh icon; it spins once over 450ms after a press. */
    private void refreshButton(float cx, float cy) {
        float hot = hover(768, pointerFree() && in(cx - 8, cy - 8, 16, 16));
        rect(cx - 8, cy - 8, cx + 8, cy + 8, INK, (int) (16 * hot));
        int col = blend(DIM, TEXT, hot);
        float spin = (System.currentTimeMillis() - refreshAt) / 450f;
        GL11.glPushMatrix();
        if (spin < 1) {
            GL11.glTranslatef(cx, cy, 0);
            GL11.glRotatef(360 * smooth(spin), 0, 0, 1);
            GL11.glTranslatef(-cx, -cy, 0);
        }
        // Open ring with an arrowhead at its upper end.
        rect(cx - 3, cy - 5, cx + 1, cy - 4, col, 255);
        rect(cx - 4, cy - 4, cx - 3, cy - 3, col, 255);
        rect(cx - 5, cy - 3, cx - 4, cy + 3, col, 255);
        rect(cx - 4, cy + 3, cx - 3, cy + 4, col, 255);
        rect(cx - 3, cy + 4, cx + 3, cy + 5, col, 255);
        rect(cx + 3, cy + 3, cx + 4, cy + 4, col, 255);
        rect(cx + 4, cy - 1, cx + 5, cy + 3, col, 255);
        triangle(cx + 1, cy - 7.5f, cx + 1, cy - 1.5f, cx + 4.5f, cy - 4.5f, col, 255);
        GL11.glPopMatrix();
        hits.add(new Hit(cx - 8, cy - 8, 16, 16, K_REFRESH, null));
    }

    private long refreshAt;

    /** The account menu below the header avatar. */
    private void drawMenu() {
        String nick = pixiv.name == null ? "Signed in" : pixiv.name;
        String[] labels = {
            "Profile", "Bookmarks", "Following",
            darkT > 0.5f ? "Light mode" : "Dark mode", "Log out"};
        int[] acts = {K_PROFILE, K_MENU_BOOKMARKS, K_MENU_FOLLOWING,
            K_THEME, K_LOGOUT};
        float w = 120, rowH = 15;
        float x = W - 8 - w, y = TOP_H + 2;
        float h = 34 + labels.length * rowH + 4;
        // The whole panel is one inert hit; the rows are added above it.
        hits.add(new Hit(x, y, w, h, K_NONE, null));
        rect(x + 2, y + 2, x + w + 2, y + h + 2, 0, 40);
        rect(x, y, x + w, y + h, BG, 255);
        rect(x, y, x + w, y + 1, LINE, 255);
        rect(x, y + h - 1, x + w, y + h, LINE, 255);
        rect(x, y, x + 1, y + h, LINE, 255);
        rect(x + w - 1, y, x + w, y + h, LINE, 255);
        avatar(pixiv.avatar, nick, x + 8, y + 7, 20);
        text(font.trim(nick, w - 42, 0.85f), x + 33, y + 8, TEXT, 255, 0.85f);
        text("ID " + pixiv.api.userId(), x + 33, y + 18, FAINT, 255, 0.62f);
        rect(x + 6, y + 32, x + w - 6, y + 33, LINE, 255);
        float ry = y + 35;
        for (int i = 0; i < labels.length; i++) {
            float rh = hover(750 + i, in(x + 1, ry, w - 2, rowH));
            rect(x + 1, ry, x + w - 1, ry + rowH, INK, (int) (12 * rh));
            text(labels[i], x + 10, ry + 4, acts[i] == K_LOGOUT ? DIM : TEXT, 255, 0.8f);
            hits.add(new Hit(x + 1, ry, w - 2, rowH, acts[i], null));
            ry += rowH;
        }
    }

    /** Follow is an accent fill; Following is a quiet ink fill. */
    private void followButton(PixivApi.User user, float x, float y, float w, float h) {
        float hot = hover(772, pointerFree() && inClip() && in(x, y, w, h));
        if (user.followed) {
            rect(x, y, x + w, y + h, INK, (int) (14 + hot * 14));
            centered("Following", x + w / 2, y + h / 2 - 3, blend(DIM, TEXT, hot), 255, 0.75f);
        } else {
            rect(x, y, x + w, y + h, ACCENT, (int) (215 + hot * 40));
            centered("Follow", x + w / 2, y + h / 2 - 3, 0xFFFFFF, 255, 0.75f);
        }
        addHit(x, y, w, h, K_FOLLOW, user);
    }

    /** Square avatar on a TILE ground, or the name's initial while the
     *  picture is not loaded. */
    private void avatar(String url, String name, float x, float y, float size) {
        rect(x, y, x + size, y + size, TILE, 255);
        Pixiv.Picture emblem = pixiv.avatar(url);
        if (emblem != null) {
            image(emblem.texture, x, y, size, size, 0, 0, 1, 1, 1);
        } else if (name != null && !name.isEmpty()) {
            String initial = name.substring(0, 1);
            float s = size / 16;
            centered(initial, x + size / 2, y + size / 2 - 4 * s, DIM, 255, s);
        }
    }

    /** The scrolling navigation column with an eased active-row marker. */
    private void drawSidebar() {
        List<Nav> items = navItems();
        float viewTop = TOP_H + 6, viewBottom = H - 6, seat = 96;
        float contentH = 0;
        for (Nav item : items) contentH += item.header ? 18 : 15;
        sideScroll.update(Math.max(0, contentH - (viewBottom - viewTop)), dt);

        float sy = viewTop - sideScroll.pos;
        float activeY = -1;
        for (Nav item : items) {
            if (!item.header && item.page.same(page)) activeY = sy;
            sy += item.header ? 18 : 15;
        }
        navY = activeY < 0 ? -1 : navY < 0 ? activeY : ease(navY, activeY, 18f);

        clipTop = viewTop;
        clipBottom = viewBottom;
        if (navY >= 0) {
            rect(4, navY, seat, navY + 15, INK, (int) (235 * fadeEdge(navY, 15, viewTop, viewBottom)));
        }

        float y = viewTop - sideScroll.pos;
        int hoverSlot = 700;
        for (Nav nav : items) {
            float ih = nav.header ? 18 : 15;
            float edge = fadeEdge(y, ih, viewTop, viewBottom);
            if (nav.header) {
                text(nav.label, 10, y + 7, FAINT, (int) (255 * edge), 0.8f);
                y += ih;
                continue;
            }
            boolean sliding = pointerFree() && edge > 0.5f && in(0, y, SIDE_W - 1, ih) && mouseY >= viewTop && mouseY < viewBottom;
            float h = hover(hoverSlot++, sliding);
            float on = navY < 0 ? 0 : clamp(1 - Math.abs(navY - y) / ih);
            rect(4, y, seat, y + ih, INK, (int) (9 * h * (1 - on) * edge));
            text(font.trim(nav.label, 78, 0.9f), 12, y + 3.5f,
                blend(NAV, BG, on), (int) (255 * edge), 0.9f);
            y += ih;
        }
        clipTop = -1e9f;
        clipBottom = 1e9f;
        sideScroll.drawBar(SIDE_W - 5, viewTop, viewBottom, contentH,
            ACCENT, INK, alpha, sideScroll.onBar(mouseX, mouseY) || held == sideScroll && dragging == DRAG_THUMB);
    }

    /** Theme toggle: a crescent in light mode fading into a sun in dark
     *  mode as darkT moves. */
    private void themeSwitch(float sx, float cy) {
        float puck = 16;
        float hot = hover(761, pointerFree() && in(sx - puck / 2, cy - puck / 2, puck, puck));
        rect(sx - puck / 2, cy - puck / 2, sx + puck / 2, cy + puck / 2, INK, (int) (16 * hot));
        int col = blend(DIM, TEXT, hot);

        float darkness = darkT;
        float moonA = 1 - smooth(clamp(darkness * 2));      // fades out over 0-0.5
        float sunA = smooth(clamp(darkness * 2 - 1));       // fades in over 0.5-1
        if (moonA > 0.01f) {
            float s = 0.7f + 0.3f * moonA;
            float a = 255 * moonA;
            int ca = (int) a;
            float[][] parts = {
                {-2, -4, 0, -3}, {-3, -3, -1, -2}, {-4, -2, -2, 1},
                {3, 0, 4, 1}, {-4, 1, -1, 2}, {2, 1, 4, 2},
                {-3, 2, 3, 3}, {-2, 3, 2, 4}};
            for (float[] r : parts) {
                rect(sx + r[0] * s, cy + r[1] * s, sx + r[2] * s, cy + r[3] * s, col, ca);
            }
        }
        if (sunA > 0.01f) {
            float s = 0.7f + 0.3f * sunA;
            float a = 255 * sunA;
            int ca = (int) a;
            // Square core with four straight and four diagonal ray dots.
            rect(sx - 2 * s, cy - 2 * s, sx + 2 * s, cy + 2 * s, col, ca);
            float ray = 4.5f * s, diag = 3.3f * s, tip = 0.6f * s;
            rect(sx - tip, cy - ray - tip, sx + tip, cy - ray + tip, col, ca);
            rect(sx - tip, cy + ray - tip, sx + tip, cy + ray + tip, col, ca);
            rect(sx - ray - tip, cy - tip, sx - ray + tip, cy + tip, col, ca);
            rect(sx + ray - tip, cy - tip, sx + ray + tip, cy + tip, col, ca);
            rect(sx - diag - tip, cy - diag - tip, sx - diag + tip, cy - diag + tip, col, ca);
            rect(sx + diag - tip, cy - diag - tip, sx + diag + tip, cy - diag + tip, col, ca);
            rect(sx - diag - tip, cy + diag - tip, sx - diag + tip, cy + diag + tip, col, ca);
            rect(sx + diag - tip, cy + diag - tip, sx + diag + tip, cy + diag + tip, col, ca);
        }

        hits.add(new Hit(sx - puck / 2, cy - puck / 2, puck, puck, K_THEME, null));
    }

    // ---- page body ----------------------------------------------------------

    private void drawMain() {
        float appear = smooth(Math.min(1, pageTime / 0.28f));
        float dx = (1 - appear) * 10;
        float left = SIDE_W + 12;
        if (!backStack.isEmpty()) {
            float bh = hover(762, pointerFree() && in(SIDE_W + 6, TOP_H + 3, 16, 18));
            rect(SIDE_W + 6, TOP_H + 3, SIDE_W + 22, TOP_H + 21, INK, (int) (14 * bh));
            chevronLeft(SIDE_W + 14, TOP_H + 12, blend(DIM, TEXT, bh));
            hits.add(new Hit(SIDE_W + 6, TOP_H + 3, 16, 18, K_BACK, null));
            left = SIDE_W + 27;
        }

        boolean personal = page.kind == P_HOME || page.kind == P_DISCOVER
            || page.kind == P_FOLLOWING || page.kind == P_BOOKMARKS;
        if (page.kind == P_LOGIN || personal && !pixiv.loggedIn()) {
            // Personal pages show the sign-in hints while logged out.
            text(page.kind == P_LOGIN ? "Log in" : page.title, left + dx, TOP_H + 4, TEXT, (int) (255 * appear), 1.3f);
            rect(SIDE_W + 12, TOP_H + 33, W - 12, TOP_H + 34, LINE, 255);
            drawLogin(appear);
            return;
        }
        if (page.kind == P_HOME) {
            drawHome(left, appear, dx);
            return;
        }

        Pixiv.Feed feed = feedFor(page);
        List<Work> works = shownWorks(feed);
        String sub;
        if (feed.loading && works.isEmpty()) {
            sub = "Loading...";
        } else if (page.kind == P_SEARCH && feed.total >= 0) {
            sub = count(feed.total) + " works for \u201c" + page.key + "\u201d";
        } else if (page.kind == P_BOOKMARKS && feed.total >= 0) {
            sub = count(feed.total) + " bookmarks";
        } else if (page.kind == P_USER && feed.total >= 0) {
            sub = count(feed.total) + " works";
        } else {
            sub = works.size() + " works";
        }

        // User pages show the artist's avatar beside the title and, for
        // other accounts, a follow button on the right.
        float titleW = W - 12 - left;
        if (page.kind == P_USER) {
            PixivApi.User who = pixiv.user(page.id);
            avatar(who == null ? null : who.avatar, page.title, left + dx, TOP_H + 5, 26);
            left += 32;
            titleW = W - 12 - left - 64;
            if (who != null && pixiv.loggedIn() && who.id != pixiv.api.userId()) {
                followButton(who, W - 12 - 56, TOP_H + 9, 56, 16);
            }
        }
        text(font.trim(page.title, titleW, 1.3f), left + dx, TOP_H + 4, TEXT, (int) (255 * appear), 1.3f);
        text(font.trim(sub, titleW, 0.8f), left + dx, TOP_H + 19, DIM, (int) (255 * appear), 0.8f);
        rect(SIDE_W + 12, TOP_H + 33, W - 12, TOP_H + 34, LINE, 255);

        float gridTop = TOP_H + 35;
        float gridBottom = H - 1;
        listScroll.update(Math.max(0, content - (gridBottom - gridTop)), dt);
        clipTop = gridTop;
        clipBottom = gridBottom;

        float cardShift = (1 - appear) * 8;
        float gx1 = SIDE_W + 12, gx2 = W - 12;
        float cy = gridTop + 8 - listScroll.pos + cardShift;
        boolean ranked = page.kind == P_RANKING;
        float afterGrid = grid(works, works.size(), gx1, cy, gx2, ranked, 0);
        float mid = (gx1 + gx2) / 2;

        if (feed.loading) {
            loadingDots(mid, afterGrid + 10);
            afterGrid += 24;
        } else if (feed.error != null) {
            centered(font.trim("Couldn't load: " + feed.error, gx2 - gx1 - 50, 0.75f), mid, afterGrid + 2, DIM, 255, 0.75f);
            button(mid - 20, afterGrid + 13, 40, 13, "Retry", false, 763, K_RETRY, feed);
            afterGrid += 34;
        } else if (works.isEmpty()) {
            hint("Nothing here", gridTop, gridBottom);
        } else if (!feed.more) {
            centered("That's all", mid, afterGrid + 4, FAINT, 255, 0.7f);
            afterGrid += 18;
        }

        // Content height without the scroll offset and the entrance shift.
        content = afterGrid + listScroll.pos - cardShift - gridTop + 4;

        // Load the next chunk once less than 260px of content remain below the view.
        if (feed.more && !feed.loading && feed.error == null
            && content - listScroll.pos - (gridBottom - gridTop) < 260) {
            pixiv.more(feed);
        }

        clipTop = -1e9f;
        clipBottom = 1e9f;

        listScroll.drawBar(W - 5, gridTop, gridBottom, content, ACCENT, INK,
            alpha, mainBarHot());
    }

    /** The personal front page: one shelf per section, each with a
     *  See-all link when it holds more than fits. */
    private void drawHome(float left, float appear, float dx) {
        float edge1 = SIDE_W + 12, edge2 = W - 12;
        Pixiv.Feed feed = pixiv.home();
        String greeting = pixiv.name != null ? "Picked for " + pixiv.name : "Picked for you";
        text("For you", left + dx, TOP_H + 4, TEXT, (int) (255 * appear), 1.3f);
        text(font.trim(greeting, edge2 - left, 0.8f), left + dx, TOP_H + 19, DIM, (int) (255 * appear), 0.8f);
        rect(SIDE_W + 12, TOP_H + 33, W - 12, TOP_H + 34, LINE, 255);

        float top = TOP_H + 35, bottom = H - 1;
        if (feed.loading && feed.sections == null) {
            loadingDots((edge1 + edge2) / 2, (top + bottom) / 2);
            return;
        }
        if (feed.error != null && feed.sections == null) {
            centered(font.trim("Couldn't load: " + feed.error, edge2 - edge1, 0.8f),
                (edge1 + edge2) / 2, (top + bottom) / 2 - 10, DIM, 255, 0.8f);
            button((edge1 + edge2) / 2 - 20, (top + bottom) / 2 + 4, 40, 13,
                "Retry", false, 763, K_RETRY, feed);
            return;
        }
        List<PixivApi.Section> sections = feed.sections;
        if (sections == null) return;

        listScroll.update(Math.max(0, content - (bottom - top)), dt);
        clipTop = top;
        clipBottom = bottom;
        float cardShift = (1 - appear) * 8;
        float y = top + 8 - listScroll.pos + cardShift;
        int cols = columns(edge1, edge2);
        boolean adult = adultShown();
        int slot = 0;

        for (int s = 0; s < sections.size(); s++) {
            PixivApi.Section section = sections.get(s);
            // A section left empty by the R-18 filter is skipped.
            List<Work> shelf = filter(section.works, adult);
            if (shelf.isEmpty()) continue;
            // The first shelf shows two rows, the others one.
            int per = s == 0 ? cols * 2 : cols;
            text(font.trim(section.title, edge2 - edge1 - 50, 1.0f), edge1, y, TEXT, 255, 1.0f);
            if (shelf.size() > per) {
                float lw = font.width("See all", 0.75f);
                float lh = hover(780 + s % 40, pointerFree() && inClip()
                    && in(edge2 - lw - 4, y - 2, lw + 4, 12));
                text("See all", edge2 - lw, y + 1.5f, blend(DIM, ACCENT, lh), 255, 0.75f);
                addHit(edge2 - lw - 4, y - 2, lw + 4, 12, K_SECTION, s);
            }
            float shelfTop = y + 15;
            float after = grid(shelf, per, edge1, shelfTop, edge2, false, slot);
            slot += per;
            y = after + 6;
        }

        content = y + listScroll.pos - cardShift - top + 4;
        clipTop = -1e9f;
        clipBottom = 1e9f;
        listScroll.drawBar(W - 5, top, bottom, content, ACCENT, INK,
            alpha, mainBarHot());
    }

    /** Sign-in hints: on Windows a button that takes the in-game
     *  browser's account, elsewhere the cookie command. */
    private void drawLogin(float appear) {
        float y = TOP_H + 60 + (1 - appear) * 6;
        float mid = (SIDE_W + W) / 2f;

        int a = (int) (255 * appear);
        boolean windows = System.getProperty("os.name", "").startsWith("Windows");
        centered("Sign in to see picks, follows and bookmarks", mid, y, TEXT, a, 1.0f);
        float ly = y + 16;
        if (windows) {
            centered("The panel uses the pixiv account of the in-game browser.", mid, ly, DIM, a, 0.78f);
            centered("Not signed in there yet? The login page opens; sign in,", mid, ly + 10, DIM, a, 0.78f);
            centered("then open this panel again.", mid, ly + 20, DIM, a, 0.78f);
            float by = ly + 38;
            if (pixiv.checking) {
                loadingDots(mid, by + 8);
            } else {
                button(mid - 55, by, 110, 16, "Use the browser's account", true, 764, K_BROWSER_LOGIN, null);
            }
        } else {
            centered("Copy the PHPSESSID cookie of a signed-in pixiv page and type", mid, ly, DIM, a, 0.78f);
            centered(".pixiv cookie <value> in chat.", mid, ly + 10, DIM, a, 0.78f);
        }

        centered("Ranking and search work without signing in.", mid, H - 30, FAINT, a, 0.72f);
    }

    /** Columns of about 60px with a 6px gap, at least four. */
    private int columns(float left, float right) {
        float gap = 6;
        return Math.max(4, (int) ((right - left + gap) / (60 + gap) + 0.3f));
    }

    private float grid(List<Work> works, int lanes, float left, float top, float right, boolean ranked, int offset) {
        return grid(works, lanes, left, top, right, ranked, offset,
            columns(left, right), true, pageTime);
    }

    /**
     * Lays out up to lanes works in cols columns and returns the y below
     * the last row. ranked numbers the tiles; large tiles carry title and
     * artist captions under the cover.
     */
    private float grid(List<Work> works, int lanes, float left, float top, float right,
                       boolean ranked, int offset, int cols, boolean large, float appear) {
        float gap = large ? 6 : 4;
        float cell = (right - left - gap * (cols - 1)) / cols;
        float tile = large ? cell + 25 : cell + gap;
        int max = Math.min(lanes, works.size());

        // Only the rows the clip can see are walked.
        int start = Math.max(0, (int) ((clipTop - top) / tile) - 1) * cols;
        for (int n = start; n < max; n++) {
            float x = left + (n % cols) * (cell + gap);
            float y = top + (n / cols) * tile;
            if (y > clipBottom) break;
            if (y + tile < clipTop) continue;
            float enter = smooth(clamp((appear - Math.min(n, 15) * 0.018f) / 0.25f));
            drawTile((offset + n) % 600, x, y + (1 - enter) * 8, cell, works.get(n),
                ranked ? n + 1 : 0, enter, large);
        }
        int rows = (max + cols - 1) / cols;
        return top + rows * tile;
    }

    /** One work tile: square cover with rank, R-18, AI, animation and
     *  page-count marks, a bookmark heart, and optional captions. */
    private void drawTile(int slot, float x, float y, float size, Work work, int rank, float enter, boolean labels) {
        float h = labels ? size + 22 : size;
        boolean hot = pointerFree() && inClip() && in(x, y, size, h);
        float lift = hover(slot, hot);
        int a = (int) (255 * enter);

        rect(x, y, x + size, y + size, TILE, a);
        Pixiv.Picture cover = pixiv.thumb(work.thumb, (int) (size * ppu()));
        if (cover != null) image(cover.texture, x, y, size, size, 0, 0, 1, 1, enter);
        rect(x, y, x + size, y + size, 0xFFFFFF, (int) (16 * lift * enter));  // hover wash

        float tl = x + 3;                                   // top-left marks
        if (rank > 0) {
            String n = String.valueOf(rank);
            float rw = Math.max(9, font.width(n, 0.65f) + 5);
            rect(tl, y + 3, tl + rw, y + 12, rank <= 3 ? ACCENT : 0, rank <= 3 ? a : (int) (160 * enter));
            centered(n, tl + rw / 2, y + 4.5f, 0xFFFFFF, a, 0.65f);
            tl += rw + 2;
        }
        if (work.xRestrict > 0) {
            String r = work.xRestrict == 2 ? "R-18G" : "R-18";
            float rw = font.width(r, 0.6f) + 5;
            rect(tl, y + 3, tl + rw, y + 12, 0xFF3B5C, a);
            text(r, tl + 2.5f, y + 4.8f, 0xFFFFFF, a, 0.6f);
            tl += rw + 2;
        }
        if (work.aiType == 2) {
            rect(tl, y + 3, tl + font.width("AI", 0.6f) + 5, y + 12, 0, (int) (160 * enter));
            text("AI", tl + 2.5f, y + 4.8f, 0xFFFFFF, a, 0.6f);
        }
        if (work.type == 2) {                               // play mark for animations
            float cx = x + size / 2, cy = y + size / 2;
            rect(cx - 7, cy - 7, cx + 7, cy + 7, 0, (int) (120 * enter));
            triangle(cx - 2.5f, cy - 4, cx - 2.5f, cy + 4, cx + 4, cy, 0xFFFFFF, a);
        }
        if (work.pageCount > 1) {
            String pc = String.valueOf(work.pageCount);    // page count with a stacked-sheets mark
            float mw = font.width(pc, 0.6f) + 11;
            float mx = x + size - 3 - mw, my = y + 3;
            rect(mx, my, mx + mw, my + 9, 0, (int) (150 * enter));
            rect(mx + 3, my + 3, mx + 6, my + 7, 0xFFFFFF, a);
            rect(mx + 4, my + 2, mx + 7, my + 3, 0xFFFFFF, (int) (150 * enter));
            rect(mx + 6, my + 2, mx + 7, my + 6, 0xFFFFFF, (int) (150 * enter));
            text(pc, mx + 8.5f, my + 1.8f, 0xFFFFFF, a, 0.6f);
        }
        // Bookmark heart in the lower right corner: always shown when
        // bookmarked, otherwise on hover for tiles of at least 50px.
        boolean bookmarked = work.bookmarkId != 0;
        float bx = x + size - 12, by = y + size - 11;
        boolean showHeart = size >= 50;
        if (bookmarked || lift > 0.02f && showHeart) {
            float shown = bookmarked ? 1 : lift;
            boolean barHot = hot && in(bx - 3, by - 3, 14, 13);
            if (!bookmarked) {
                rect(bx - 2, by - 2, bx + 11, by + 10, 0, (int) (90 * shown * enter));
            }
            heart(bx + 4.5f, by + 4, bookmarked ? MARK : barHot ? 0xFFFFFF : 0xE6E6E6,
                (int) (255 * shown * enter));
        }
        addHit(x, y, size, h, K_WORK, work);
        if (pixiv.loggedIn() && showHeart) {
            addHit(bx - 3, by - 3, 14, 13, K_MARK, work);
        }

        if (!labels) return;
        String[] title = wrap(work.title, size, 0.7f, 1);
        text(title.length > 0 ? title[0] : "", x, y + size + 3.5f, blend(TEXT, ACCENT, lift * 0.6f), a, 0.7f);
        text(font.trim(work.userName, size, 0.62f), x, y + size + 12.5f, DIM, a, 0.62f);
    }

    // ---- feeds ----------------------------------------------------------------

    private Pixiv.Feed feedFor(Page p) {
        PixivApi api = pixiv.api;
        switch (p.kind) {
            case P_DISCOVER:
                return pixiv.feed("discover", p.title, new Pixiv.Loader() {
                    @Override
                    public PixivApi.Chunk load(int chunk, int size) throws IOException {
                        return api.discovery();
                    }
                });
            case P_FOLLOWING:
                return pixiv.feed("following", p.title, new Pixiv.Loader() {
                    @Override
                    public PixivApi.Chunk load(int chunk, int size) throws IOException {
                        return api.following(chunk + 1);
                    }
                });
            case P_BOOKMARKS:
                return pixiv.feed("bookmarks", p.title, new Pixiv.Loader() {
                    @Override
                    public PixivApi.Chunk load(int chunk, int size) throws IOException {
                        return api.bookmarks(chunk * 48);
                    }
                });
            case P_RANKING:
                return pixiv.feed("ranking:" + p.key, p.title, new Pixiv.Loader() {
                    @Override
                    public PixivApi.Chunk load(int chunk, int size) throws IOException {
                        return api.ranking(p.key, chunk + 1);
                    }
                });
            case P_SEARCH: {
                boolean safe = !adultShown();
                return pixiv.feed("search:" + safe + ":" + p.key, p.title, new Pixiv.Loader() {
                    @Override
                    public PixivApi.Chunk load(int chunk, int size) throws IOException {
                        return api.search(p.key, chunk + 1, safe);
                    }
                });
            }
            case P_USER:
                return userFeed(p.id, p.title);
            case P_SECTION: {
                // A home section's works, served as a single chunk.
                List<PixivApi.Section> sections = pixiv.home().sections;
                List<Work> works = sections != null && p.id < sections.size()
                    ? sections.get((int) p.id).works : new ArrayList<Work>();
                return pixiv.feed("section:" + p.title, p.title, new Pixiv.Loader() {
                    @Override
                    public PixivApi.Chunk load(int chunk, int size) {
                        return new PixivApi.Chunk(works, false, works.size());
                    }
                });
            }
            default:
                return pixiv.feed("ranking:daily", "Daily", new Pixiv.Loader() {
                    @Override
                    public PixivApi.Chunk load(int chunk, int size) throws IOException {
                        return api.ranking("daily", chunk + 1);
                    }
                });
        }
    }

    /** An artist's works: the id list is fetched once, then loaded 48 at a time. */
    private Pixiv.Feed userFeed(long user, String title) {
        PixivApi api = pixiv.api;
        return pixiv.feed("user:" + user, title, new Pixiv.Loader() {
            private List<Long> ids;

            @Override
            public PixivApi.Chunk load(int chunk, int size) throws IOException {
                if (ids == null) {
                    ids = api.userWorkIds(user);
                }
                int from = Math.min(chunk * 48, ids.size());
                int to = Math.min(from + 48, ids.size());
                List<Work> works = from >= to ? new ArrayList<Work>() : api.userWorks(user, ids.subList(from, to));
                return new PixivApi.Chunk(works, to < ids.size(), ids.size());
            }
        });
    }

    /** Related works: the first call returns works plus ids still to
     *  load; later calls load those ids 18 at a time. */
    private Pixiv.Feed relatedFeed(long id) {
        PixivApi api = pixiv.api;
        return pixiv.feed("related:" + id, "Related works", new Pixiv.Loader() {
            private final List<String> next = new ArrayList<String>();

            @Override
            public PixivApi.Chunk load(int chunk, int size) throws IOException {
                if (chunk == 0) {
                    List<Work> works = api.related(id, next);
                    return new PixivApi.Chunk(works, !next.isEmpty(), -1);
                }
                List<String> batch = new ArrayList<String>(next.subList(0, Math.min(18, next.size())));
                List<Work> works = batch.isEmpty() ? new ArrayList<Work>() : api.relatedMore(batch);
                next.subList(0, batch.size()).clear();
                return new PixivApi.Chunk(works, !next.isEmpty(), -1);
            }
        });
    }

    private static boolean adultShown() {
        return PixivModule.check("Show R-18", false);
    }

    /** The filtered list for a feed, rebuilt only when the feed, its
     *  version, its size or the R-18 setting changed. */
    private List<Work> shownWorks(Pixiv.Feed feed) {
        boolean adult = adultShown();
        int size = feed.works.size();
        if (feed != shownFeed || feed.version != shownVersion || size != shownSize
            || adult != shownAdult) {
            shownFeed = feed;
            shownVersion = feed.version;
            shownSize = size;
            shownAdult = adult;
            shown = filter(feed.snapshot(), adult);
        }
        return shown;
    }

    /** Drops restricted works unless adult works are shown. */
    private static List<Work> filter(List<Work> works, boolean adult) {
        if (adult) return works;
        List<Work> out = new ArrayList<Work>(works.size());
        for (Work work : works) {
            if (work.xRestrict == 0) out.add(work);
        }
        return out;
    }

    // ---- the viewer -----------------------------------------------------------

    /** The work viewer: pages stacked in the left column with related
     *  works below them, the info column on the right. t is the eased
     *  open progress; the viewer fades and slides in with it. */
    private void drawViewer(float t) {
        float keep = alpha;
        alpha = keep * t;

        float shift = (1 - t) * 12;
        GL11.glPushMatrix();
        GL11.glTranslatef(0, shift, 0);
        rect(0, TOP_H, W, H, BG, 255);

        Work w = viewing;
        if (w == null) { GL11.glPopMatrix(); alpha = keep; return; }
        viewerTime += dt;
        Pixiv.DetailState state = pixiv.detail(w.id);
        PixivApi.Detail d = state.detail;

        float mediaW = W - INFO_W;
        float infoH = H - TOP_H;
        infoScroll.update(Math.max(0, infoContent - infoH), dt);
        clipTop = TOP_H;
        clipBottom = H;
        float panelTop = TOP_H - infoScroll.pos;

        float frame = smooth(clamp(viewerTime / 0.25f));
        float gy = panelTop + 8 + (1 - frame) * 8;
        float maxW = mediaW - 16, maxH = infoH - 16;
        Ugoira ugoi = w.type == 2 || d != null && d.type == 2
            ? pixiv.ugoira(w.id) : null;

        if (d == null) {
            // Placeholder: the faded thumbnail and loading dots, or the error.
            rect(8, gy, 8 + maxW, gy + maxH, TILE, 255);
            if (state.error != null) {
                centered(font.trim("Couldn't load: " + state.error, maxW - 10, 0.8f), mediaW / 2f, gy + maxH / 2 - 4, DIM, 255, 0.8f);
            } else {
                Pixiv.Picture thumb = pixiv.thumb(w.thumb, 200);
                if (thumb != null) {
                    float side = Math.min(maxW, maxH) * 0.5f;
                    image(thumb.texture, mediaW / 2f - side / 2, gy + maxH / 2 - side / 2, side, side, 0, 0, 1, 1, 0.35f);
                }
                loadingDots(mediaW / 2f, gy + maxH / 2);
            }
            gy += maxH + 6;
        } else {
            for (int i = 0; i < d.pages.size(); i++) {
                Object[] page = d.pages.get(i);
                int pw = (Integer) page[1];
                int ph = (Integer) page[2];
                float scale = pw > 0 && ph > 0 ? Math.min(maxW / pw, maxH / ph) : 0;
                float drawW = scale > 0 ? pw * scale : maxW;
                float drawH = scale > 0 ? ph * scale : maxH;
                float x = 8 + (maxW - drawW) / 2;
                if (gy + drawH > TOP_H && gy < H) {
                    rect(x, gy, x + drawW, gy + drawH, TILE, 255);
                    Pixiv.Picture img = pixiv.big((String) page[0]);
                    // The first page of an animation shows its current frame once available.
                    int frameTex = i == 0 && ugoi != null ? ugoi.frame() : 0;
                    if (frameTex > 0) {
                        image(frameTex, x, gy, drawW, drawH, 0, 0, 1, 1, 1);
                        addHit(x, gy, drawW, drawH, K_ZOOM, i);
                    } else if (img != null) {
                        image(img.texture, x, gy, drawW, drawH, 0, 0, 1, 1, 1);
                        addHit(x, gy, drawW, drawH, K_ZOOM, i);
                        if (ugoi != null && !ugoi.failed) loadingDots(x + drawW / 2, gy + drawH / 2);
                    } else {
                        loadingDots(x + drawW / 2, gy + drawH / 2);
                    }
                    if (d.pages.size() > 1) {
                        String mark = (i + 1) + " / " + d.pages.size();
                        float mw = font.width(mark, 0.62f) + 8;
                        rect(x + drawW - mw - 4, gy + 4, x + drawW - 4, gy + 13, 0, 140);
                        text(mark, x + drawW - mw, gy + 5.5f, 0xFFFFFF, 255, 0.62f);
                    }
                } else if (gy < H + infoH && gy + drawH > TOP_H - infoH) {
                    pixiv.big((String) page[0]); // preload pages within a screen of the view
                }
                gy += drawH + 6;
            }
        }

        // Related works below the pages.
        float relX = 12, relRight = mediaW - 12, relY = gy + 6;
        text("Related works", relX, relY, TEXT, 255, 1.0f);
        relY += 15;
        Pixiv.Feed related = relatedFeed(w.id);
        List<Work> relList = filter(related.snapshot(), adultShown());
        int relCols = Math.max(3, (int) ((relRight - relX + 6) / (60 + 6) + 0.3f));
        float relBottom = grid(relList, relList.size(), relX, relY, relRight, false, 0, relCols, true, viewerTime);
        float relMid = (relX + relRight) / 2;
        if (related.loading) {
            loadingDots(relMid, relBottom + 10);
            relBottom += 24;
        } else if (related.error != null) {
            centered(font.trim("Couldn't load: " + related.error, relRight - relX, 0.75f), relMid, relBottom + 2, DIM, 255, 0.75f);
            button(relMid - 20, relBottom + 13, 40, 13, "Retry", false, 808, K_RETRY, related);
            relBottom += 34;
        } else if (relList.isEmpty()) {
            text("None yet", relX, relBottom, FAINT, 255, 0.75f);
            relBottom += 14;
        }
        if (related.more && !related.loading && related.error == null
            && relBottom - H < 260) {
            pixiv.more(related);
        }

        // The scroll extent is the taller of the page column and the info column.
        infoContent = Math.max(relBottom - panelTop + 8, infoHeight);

        // The info column scrolls with the viewer but stops once its own
        // content has scrolled fully into view.
        float infoY = TOP_H + Math.max(-infoScroll.pos, Math.min(0, infoH - infoHeight)) + (1 - frame) * 8;
        infoHeight = drawInfo(w, d, mediaW, infoY) - infoY + 10;
        clipTop = -1e9f;
        clipBottom = 1e9f;

        rect(mediaW, TOP_H, mediaW + 1, H, LINE, 255);
        {
            float cx1 = 6, cy1 = TOP_H + 6;
            float bh = hover(803, pointerFree() && in(cx1, cy1, 18, 18));
            rect(cx1, cy1, cx1 + 18, cy1 + 18, 0, (int) (90 + bh * 80));
            chevronLeft(cx1 + 9, cy1 + 9, 0xFFFFFF, 255);
            addHit(cx1, cy1, 18, 18, K_CLOSE, null);
        }

        infoScroll.drawBar(W - 4, TOP_H + 4, H - 4, infoContent, ACCENT, INK,
            alpha, infoScroll.onBar(mouseX, mouseY) || held == infoScroll && dragging == DRAG_THUMB);
        GL11.glPopMatrix();
        alpha = keep;
    }

    /** The info column: title, artist, stats, badges, bookmark, like and
     *  open-page buttons, tags, description and more works by the artist.
     *  Returns the y below the last drawn element. */
    private float drawInfo(Work w, PixivApi.Detail d, float x0, float y) {
        float x = x0 + 10, right = W - 10, colW = right - x;
        y += 10;

        String[] title = wrap(d != null ? d.title : w.title, colW, 1.05f, 3);
        for (String l : title) { text(l, x, y, TEXT, 255, 1.05f); y += 11; }
        y += 3;

        String name = d != null ? d.userName : w.userName;
        long uid = d != null ? d.userId : w.userId;
        PixivApi.User who = pixiv.user(uid);
        float aw = Math.min(colW - 28, font.width(name, 0.85f));
        float hot = hover(804, pointerFree() && inClip() && in(x, y, aw + 30, 22));
        avatar(who == null ? null : who.avatar, name, x, y, 22);
        text(font.trim(name, colW - 28, 0.85f), x + 28, y + 7, blend(TEXT, ACCENT, hot), 255, 0.85f);
        addHit(x, y, aw + 30, 22, K_ARTIST, null);
        y += 27;

        if (who != null && pixiv.loggedIn() && who.id != pixiv.api.userId()) {
            followButton(who, x, y, colW, 15);
            y += 20;
        }

        if (d != null) {
            text(d.date, x, y, FAINT, 255, 0.68f);
            y += 10;
            String metrics = count(d.bookmarkCount) + " bookmarks  \u00B7  "
                + count(d.likeCount) + " likes  \u00B7  " + count(d.viewCount) + " views";
            for (String line : wrap(metrics, colW, 0.66f, 2)) {
                text(line, x, y, DIM, 255, 0.66f);
                y += 8.5f;
            }
            y += 4;

            float bx = x;        // badge row
            if (d.xRestrict > 0) {
                String r = d.xRestrict == 2 ? "R-18G" : "R-18";
                float rw = font.width(r, 0.62f) + 6;
                rect(bx, y, bx + rw, y + 10, 0xFF3B5C, 255);
                text(r, bx + 3, y + 2, 0xFFFFFF, 255, 0.62f);
                bx += rw + 3;
            }
            if (d.aiType == 2) {
                String ai = "AI-generated";
                float aw2 = font.width(ai, 0.62f) + 6;
                rect(bx, y, bx + aw2, y + 10, INK, 30);
                text(ai, bx + 3, y + 2, DIM, 255, 0.62f);
                bx += aw2 + 3;
            }
            if (bx > x) y += 14;

            // One bookmark button whose label and fill follow the state.
            boolean marked = d.bookmarkId != 0;
            float bh = hover(805, pointerFree() && inClip() && in(x, y, colW, 18));
            if (marked) rect(x, y, right, y + 18, MARK, (int) (215 + bh * 40));
            else rect(x, y, right, y + 18, INK, (int) (12 + bh * 14));
            String mark = marked ? "Bookmarked" : "Bookmark";
            float tw = font.width(mark, 0.82f) + 13;
            heart(x + colW / 2 - tw / 2 + 4, y + 9, marked ? 0xFFFFFF : MARK, 255);
            text(mark, x + colW / 2 - tw / 2 + 13, y + 5, marked ? 0xFFFFFF : TEXT, 255, 0.82f);
            addHit(x, y, colW, 18, K_V_MARK, d);
            y += 22;

            // Like and Open page side by side.
            float hw = (colW - 4) / 2;
            float lh = hover(806, pointerFree() && inClip() && in(x, y, hw, 15));
            rect(x, y, x + hw, y + 15, d.liked ? ACCENT : INK,
                d.liked ? 230 : (int) (12 + lh * 14));
            centered(d.liked ? "Liked" : "Like", x + hw / 2, y + 4, d.liked ? 0xFFFFFF : TEXT, 255, 0.75f);
            addHit(x, y, hw, 15, K_V_LIKE, d);

            float oh = hover(807, pointerFree() && inClip() && in(x + hw + 4, y, hw, 15));
            rect(x + hw + 4, y, right, y + 15, INK, (int) (12 + oh * 14));
            centered("Open page", x + hw + 4 + hw / 2, y + 4, TEXT, 255, 0.75f);
            addHit(x + hw + 4, y, hw, 15, K_V_WEB, d);
            y += 22;

            // Tags flow into lines; each opens a search for the tag.
            float tx = x;
            int hs = 810;
            for (String tag : d.tags) {
                String label = d.tagNames.containsKey(tag)
                    ? "#" + tag + "  " + d.tagNames.get(tag) : "#" + tag;
                label = font.trim(label, colW - 6, 0.66f);
                float pw = font.width(label, 0.66f) + 7;
                if (tx + pw > right && tx > x) { tx = x; y += 13; }
                float th = hover(hs++ % 1000, pointerFree() && inClip() && in(tx, y, pw, 11));
                rect(tx, y, tx + pw, y + 11, INK, (int) (10 + th * 16));
                text(label, tx + 3.5f, y + 2.5f, blend(ACCENT, TEXT, 0.25f * (1 - th)), 255, 0.66f);
                addHit(tx, y, pw, 11, K_TAG, tag);
                tx += pw + 3;
            }
            y += 18;

            if (!d.description.isEmpty()) {
                for (String paragraph : d.description.split("\n")) {
                    for (String line : wrap(paragraph, colW, 0.68f, 6)) {
                        text(line, x, y, DIM, 255, 0.68f);
                        y += 9;
                    }
                }
                y += 4;
            }
        } else {
            loadingDots(x + colW / 2, y + 20);
            y += 40;
        }

        long more = d != null ? d.userId : w.userId;
        if (more > 0) {
            y += 6;
            rect(x, y - 4, right, y - 3, LINE, 255);
            float rowY = y + 4;
            // "More by" header with a See-all link to the artist page,
            // then up to 12 other works by the artist.
            float seeW = font.width("See all", 0.68f);
            text(font.trim("More by " + name, colW - seeW - 8, 0.82f), x, rowY, TEXT, 255, 0.82f);
            float sh = hover(809, pointerFree() && inClip()
                && in(right - seeW - 3, rowY - 2, seeW + 3, 11));
            text("See all", right - seeW, rowY + 1, blend(DIM, ACCENT, sh), 255, 0.68f);
            addHit(right - seeW - 3, rowY - 2, seeW + 3, 11, K_ARTIST, null);
            y = rowY + 13;
            Pixiv.Feed mine = userFeed(more, name);
            List<Work> sideList = new ArrayList<Work>();
            for (Work candidate : filter(mine.snapshot(), adultShown())) {
                if (candidate.id != w.id && sideList.size() < 12) sideList.add(candidate);
            }
            if (!sideList.isEmpty()) {
                y = grid(sideList, 12, x, y, right, false, 560, 3, false, viewerTime);
            } else if (mine.loading) {
                loadingDots(x + colW / 2, y + 10);
                y += 22;
            } else {
                text("No other works", x, y, FAINT, 255, 0.7f);
                y += 12;
            }
        }

        return y;
    }

    /** Full-panel zoom of the current page over a dark scrim. */
    private void drawCardZoom() {
        // Nothing underneath may be clicked while zoomed.
        hits.clear();
        rect(0, 0, W, H, 0, 240);

        Pixiv.Picture cover = zoomPicture();
        if (cover != null) {
            float pad = 4;
            float scale = Math.min((W - pad * 2) / cover.width, (H - pad * 2) / cover.height);
            float w = cover.width * scale, h = cover.height * scale;
            image(cover.texture, (W - w) / 2, (H - h) / 2, w, h, 0, 0, 1, 1, 1);
        } else {
            loadingDots(W / 2f, H / 2f);
        }

        int pages = zoomPages();
        if (pages > 1) {
            String mark = (viewPage + 1) + " / " + pages;
            float mw = font.width(mark, 0.75f) + 10;
            rect(W / 2f - mw / 2, H - 16, W / 2f + mw / 2, H - 4, 0, 170);
            centered(mark, W / 2f, H - 13.5f, 0xFFFFFF, 255, 0.75f);
        }
    }

    /** The picture for the zoomed page: the running animation frame for
     *  the first page of an animation, otherwise the page image. */
    Pixiv.Picture zoomPicture() {
        PixivApi.Detail d = viewing == null ? null : pixiv.detail(viewing.id).detail;
        if (d == null || d.pages.isEmpty()) return null;
        if (viewPage == 0 && (d.type == 2 || viewing.type == 2)) {
            Ugoira ugo = pixiv.ugoira(viewing.id);
            int frame = ugo.frame();
            if (frame > 0) {
                Pixiv.Picture pic = new Pixiv.Picture();
                pic.texture = frame;
                pic.width = ugo.width;
                pic.height = ugo.height;
                return pic;
            }
        }
        return pixiv.big((String) d.pages.get(Math.max(0, Math.min(d.pages.size() - 1, viewPage)))[0]);
    }

    int zoomPage() {
        return viewPage;
    }

    int zoomPages() {
        PixivApi.Detail d = viewing == null ? null : pixiv.detail(viewing.id).detail;
        return d == null ? 1 : Math.max(1, d.pages.size());
    }

    void turnPage(int dir) {
        viewPage = Math.max(0, Math.min(zoomPages() - 1, viewPage + dir));
    }

    // ---- ephemeral notices ------------------------------------------------------------

    /** Pixiv's current notice as a toast: fades in over 150ms and out
     *  over the last 300ms of its 3.2s. */
    private void drawNotice() {
        String text = pixiv.notice;
        long age = System.currentTimeMillis() - pixiv.noticeAt;
        if (text == null || text.isEmpty() || age > 3200) return;
        float show = clamp(Math.min(age / 150f, (3200 - age) / 300f));
        float tw = Math.min(W - 40, font.width(text, 0.8f) + 16);
        float x = (W - tw) / 2;
        float y = H - 26 + (1 - show) * 6;
        rect(x, y, x + tw, y + 16, TOAST, (int) (245 * show));
        rect(x, y, x + 2, y + 16, ACCENT, (int) (255 * show));
        text(font.trim(text, tw - 14, 0.8f), x + 9, y + 4.5f, TEXT, (int) (255 * show), 0.8f);
    }

    // ---- input -------------------------------------------------------------------------

    /** Returns false when the press is outside the panel. */
    boolean press(float mx, float my, int mouseButton) {
        mouseX = mx;
        mouseY = my;
        if (mx < 0 || my < 0 || mx >= W || my >= H) {
            searchFocused = false;
            return false;
        }
        if (mouseButton == 3) { back(); return true; } // the mouse's Back key
        if (mouseButton != 0) return true;

        // A click outside the open menu only closes it.
        if (menuOpen && !inMenu(mx, my)) {
            menuOpen = false;
            return true;
        }

        if (my >= TOP_H && !menuOpen) {
            searchFocused = false;
            if (zoom && zoomInCard) {
                if (zoomPages() > 1 && mx < W * 0.2f) turnPage(-1);
                else if (zoomPages() > 1 && mx > W * 0.8f) turnPage(1);
                else zoom = false;
                return true;
            }
            if (viewerOpen) {
                if (infoScroll.onBar(mx, my)) startThumb(infoScroll, my);
                else startTouch(infoScroll, false, mx, my);
                return true;
            }

            if (mx < SIDE_W) {
                if (sideScroll.onBar(mx, my)) startThumb(sideScroll, my);
                else startTouch(my >= TOP_H + 6 && my < H - 6 ? sideScroll : null, true, mx, my);
                return true;
            }
            if (listScroll.onBar(mx, my)) startThumb(listScroll, my);
            else startTouch(my >= TOP_H + 34 ? listScroll : null, false, mx, my);
            return true;
        }

        // Header, or inside the open menu.
        selectAll = false;
        searchFocused = my < TOP_H && in(SEARCH_X, SEARCH_Y, SEARCH_W, 18);
        if (!searchFocused) startTouch(null, false, mx, my);
        return true;
    }

    /** Bounds of the account menu. */
    private boolean inMenu(float mx, float my) {
        return mx >= W - 8 - 120 && mx < W - 8
            && my >= TOP_H + 2 && my < TOP_H + 2 + 34 + 5 * 15 + 4;
    }

    /** Grabs the thumb where pressed, or by its middle when the press is
     *  elsewhere on the bar. */
    private void startThumb(Scroller s, float my) {
        dragging = DRAG_THUMB;
        held = s;
        float thumbTop = s.thumbY();
        float thumbH = s.thumbH();
        grab = my >= thumbTop && my < thumbTop + thumbH ? my - thumbTop : thumbH / 2;
        s.dragThumb(my, grab);
    }

    /** A press that becomes a drag of s once it moves, or a tap on release. */
    private void startTouch(Scroller s, boolean side, float mx, float my) {
        dragging = DRAG_TOUCH;
        held = s;
        pressSide = side;
        pressX = mx;
        pressY = my;
        moved = false;
    }

    /** A release without movement is a tap at the press position. */
    void release(int mouseButton) {
        if (mouseButton != 0) return;
        if (dragging == DRAG_TOUCH) {
            if (moved) held.letGo();
            else if (pressSide && pressY >= TOP_H + 6 && pressY < H - 6) tapSidebar(pressY);
            else tap(pressX, pressY);
        }
        dragging = 0;
        held = null;
    }

    private void tapSidebar(float my) {
        float y = TOP_H + 6 - sideScroll.pos;
        for (Nav nav : navItems()) {
            float ih = nav.header ? 18 : 15;
            if (!nav.header && my >= y && my < y + ih) {
                backStack.clear();
                show(nav.page);
                return;
            }
            y += ih;
        }
    }

    private void tap(float mx, float my) {
        // Newest hit wins: later hits are drawn over earlier ones.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit h = hits.get(i);
            if (mx < h.x || mx >= h.x + h.w || my < h.y || my >= h.y + h.h) continue;
            act(h);
            return;
        }
    }

    private void act(Hit h) {
        Minecraft mc = Minecraft.getMinecraft();
        switch (h.kind) {
            case K_LOGIN:
                viewerOpen = false;
                if (page.kind != P_LOGIN) open(new Page(P_LOGIN, "Log in"));
                return;
            case K_LOGOUT:
                menuOpen = false;
                viewerOpen = false;
                pixiv.logout();
                backStack.clear();
                show(ranking(0));
                return;
            case K_THEME:
                PixivModule.toggleDark();
                return;
            case K_REFRESH:
                refreshAt = System.currentTimeMillis();
                menuOpen = false;
                pixiv.refresh();
                if (!viewerOpen) {
                    pageTime = 0;
                    listScroll.reset();
                    content = 0;
                }
                return;
            case K_AVATAR:
                menuOpen = !menuOpen;
                return;
            case K_MENU_BOOKMARKS:
                menuOpen = false;
                viewerOpen = false;
                open(new Page(P_BOOKMARKS, "Bookmarks"));
                return;
            case K_MENU_FOLLOWING:
                menuOpen = false;
                viewerOpen = false;
                open(new Page(P_FOLLOWING, "Following"));
                return;
            case K_PROFILE:
                menuOpen = false;
                viewerOpen = false;
                Page mine = new Page(P_USER, pixiv.name == null ? "Profile" : pixiv.name);
                mine.id = pixiv.api.userId();
                open(mine);
                return;
            case K_HOME:
                menuOpen = false;
                searchFocused = false;
                zoom = false;
                viewerOpen = false;
                backStack.clear();
                // Already on the landing page: scroll it back to the top.
                Page landing = pixiv.loggedIn() ? new Page(P_HOME, "For you") : ranking(0);
                if (landing.same(page)) listScroll.target = 0;
                else show(landing);
                return;
            case K_RETRY:
                pixiv.retry((Pixiv.Feed) h.data);
                return;
            case K_BROWSER_LOGIN:
                // The login screen is opened from the next drawn frame.
                pixiv.signInFromBrowser(mc, false, new Runnable() {
                    @Override
                    public void run() { wantBrowserLogin = true; }
                });
                return;
            case K_BACK:
                goBack();
                return;
            case K_PREV:
                turnPage(-1);
                return;
            case K_NEXT:
                turnPage(1);
                return;
            case K_ZOOM:
                viewPage = h.data == null ? 0 : (Integer) h.data;
                zoom = true;
                return;
            case K_ARTIST:
                Work cur = viewing;
                PixivApi.Detail artistCard = cur == null ? null : pixiv.detail(cur.id).detail;
                long who = artistCard != null ? artistCard.userId : cur == null ? 0 : cur.userId;
                String name = artistCard != null ? artistCard.userName : cur == null ? "" : cur.userName;
                if (who > 0) {
                    viewerOpen = false;
                    Page author = new Page(P_USER, name);
                    author.id = who;
                    open(author);
                }
                return;
            case K_TAG:
                viewerOpen = false;
                query = (String) h.data;
                search();
                return;
            case K_WORK:
                openWork((Work) h.data);
                return;
            case K_MARK:
                Work tapped = (Work) h.data;
                pixiv.toggleBookmark(tapped.id, null, tapped);
                return;
            case K_FOLLOW:
                pixiv.toggleFollow((PixivApi.User) h.data);
                return;
            case K_SECTION:
                // See all opens the home section as a page of its own.
                int at = (Integer) h.data;
                List<PixivApi.Section> all = pixiv.home().sections;
                if (all != null && at < all.size()) {
                    Page shelf = new Page(P_SECTION, all.get(at).title);
                    shelf.id = at;
                    open(shelf);
                }
                return;
            case K_V_MARK:
                PixivApi.Detail card = (PixivApi.Detail) h.data;
                pixiv.toggleBookmark(card.id, card, viewing);
                return;
            case K_V_LIKE:
                pixiv.like((PixivApi.Detail) h.data);
                return;
            case K_V_WEB:
                WebCommand.openUrl(mc, "https://www.pixiv.net/artworks/" + ((PixivApi.Detail) h.data).id);
                return;
            case K_CLOSE:
                closeWork();
                return;
            case K_NONE:
                return;
            default:
                return;
        }
    }

    /** Returns to the previous work in the viewer history, or closes the viewer. */
    private void closeWork() {
        if (!viewerHistory.isEmpty()) {
            Visit visit = viewerHistory.remove(viewerHistory.size() - 1);
            showWork(visit.work);
            infoContent = visit.content;
            infoHeight = visit.side;
            infoScroll.pos = visit.scroll;
            infoScroll.target = visit.scroll;
            viewerTime = 1;
        } else {
            viewerOpen = false;
        }
    }

    /** Opening from inside the viewer remembers the current work;
     *  opening from anywhere else starts a fresh history. */
    private void openWork(Work work) {
        boolean fromWork = viewerOpen && viewing != null;
        if (fromWork && viewing.id == work.id) return;
        if (fromWork) {
            viewerHistory.add(new Visit(viewing, infoScroll.target, infoContent, infoHeight));
            if (viewerHistory.size() > 40) viewerHistory.remove(0);
        } else {
            viewerHistory.clear();
        }
        showWork(work);
    }

    private void showWork(Work work) {
        if (viewing != null && viewing.id != work.id) pixiv.stopUgoira();
        infoHeight = 0;
        viewing = work;
        viewPage = 0;
        viewerTime = 0;
        zoom = false;
        viewerOpen = true;
        infoScroll.reset();
        searchFocused = false;
        pixiv.retryDetail(work.id);
        pixiv.detail(work.id);
    }

    /** One wheel notch scrolls 50px; the sidebar scrolls at 60% of that. */
    void wheel(float mx, float my, int delta) {
        float push = -Math.signum(delta) * 50;
        if (zoom && zoomInCard) {
            turnPage(delta > 0 ? -1 : 1);
            return;
        }
        if (viewerOpen) infoScroll.push(push);
        else if (mx < SIDE_W) sideScroll.push(push * 0.6f);
        else listScroll.push(push);
    }

    /** Search field keyboard: typing appends, Backspace deletes (or
     *  clears with Ctrl or a selection), Ctrl+A selects all, Ctrl+V
     *  pastes, Enter searches. While zoomed, Left/A and Right/D turn
     *  pages. Returns true when the key belonged to the panel. */
    boolean key(char ch, int code) {
        if (typing()) {
            if (code == Keyboard.KEY_RETURN || code == Keyboard.KEY_NUMPADENTER) search();
            else if (code == Keyboard.KEY_BACK) {
                if (selectAll || GuiScreen.isCtrlKeyDown()) query = "";
                else if (!query.isEmpty()) query = query.substring(0, query.length() - 1);
                selectAll = false;
            } else if (GuiScreen.isCtrlKeyDown() && code == Keyboard.KEY_A) {
                selectAll = true;
            } else if (GuiScreen.isCtrlKeyDown() && code == Keyboard.KEY_V) {
                type(GuiScreen.getClipboardString());
            } else if (code == Keyboard.KEY_ESCAPE) {
                searchFocused = false;
            } else if (ch >= 32 && ch != 127) {
                type(String.valueOf(ch));
            }
            return true;
        }
        if (!zoom) return false;
        if (code == Keyboard.KEY_LEFT || code == Keyboard.KEY_A) { turnPage(-1); return true; }
        if (code == Keyboard.KEY_RIGHT || code == Keyboard.KEY_D) { turnPage(1); return true; }
        return false;
    }

    /** Appends text with line breaks turned into spaces, replacing a
     *  select-all; the query is capped at 80 characters. */
    private void type(String in) {
        if (in == null) return;
        String clean = in.replace('\n', ' ').replace('\r', ' ');
        query = (selectAll ? "" : query) + clean;
        if (query.length() > 80) query = query.substring(0, 80);
        selectAll = false;
    }

    void searchFor(String tag) {
        query = tag;
        search();
    }

    private void search() {
        String term = query.trim();
        if (term.isEmpty()) return;
        searchFocused = false;
        viewerOpen = false;
        menuOpen = false;
        Page p = new Page(P_SEARCH, term);
        p.key = term;
        open(p);
    }

    /** Opens a page, pushing the current one with its scroll state onto
     *  the back stack (at most 30 entries). */
    private void open(Page p) {
        if (!p.same(page)) {
            page.scroll = listScroll.target;
            page.content = content;
            backStack.add(page);
            if (backStack.size() > 30) backStack.remove(0);
        }
        show(p);
    }

    private void goBack() {
        if (!backStack.isEmpty()) {
            Page prev = backStack.remove(backStack.size() - 1);
            show(prev);
            content = prev.content;
            listScroll.pos = prev.scroll;
            listScroll.target = prev.scroll;
            pageTime = 1;
        }
    }

    private void show(Page p) {
        boolean changed = !p.same(page);
        page = p;
        if (changed) {
            pageTime = 0;
            listScroll.reset();
            content = 0;
        }
    }

    private void addHit(float x, float y, float w, float h, int kind, Object data) {
        // Only the part inside the clip may be clicked.
        float t = Math.max(y, clipTop), b = Math.min(y + h, clipBottom);
        if (b > t) hits.add(new Hit(x, t, w, b - t, kind, data));
    }

    // ---- helpers ---------------------------------------------------------------------

    private static String count(long n) {
        if (n >= 1_000_000) return String.format(Locale.ROOT, "%.1fM", n / 1_000_000.0);
        if (n >= 10_000) return String.format(Locale.ROOT, "%.1fk", n / 1000.0);
        return String.valueOf(n);
    }

    /** Screen pixels per GUI unit, 2 when the font reports none. */
    private static float ppu() {
        return MusicFont.ppu() > 0 ? MusicFont.ppu() : 2;
    }

    private boolean in(float x, float y, float w, float h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /** True while the pointer is inside the current vertical clip. */
    private boolean inClip() {
        return mouseY >= clipTop && mouseY < clipBottom;
    }

    private boolean mainBarHot() {
        return listScroll.onBar(mouseX, mouseY) || held == listScroll && dragging == DRAG_THUMB;
    }

    /** No hover once a press has turned into a drag. */
    private boolean pointerFree() {
        return dragging == 0 || dragging == DRAG_TOUCH && !moved;
    }

    /** The search field: faint fill, baseline in the accent colour while
     *  focused, the query's tail when it is too long, and a blinking caret. */
    private void drawSearchField(float x, float y, float w) {
        float hot = hover(765, in(x, y, w, 18) || searchFocused);
        rect(x, y, x + w, y + 18, INK, (int) (10 + hot * 8));
        rect(x, y + 17, x + w, y + 18, searchFocused ? ACCENT : LINE, 255);

        magnifier(x + 6, y + 5, searchFocused ? TEXT : DIM);

        float tx = x + 20;
        if (query.isEmpty()) {
            text("Search tags", tx, y + 5, FAINT, 255, 0.9f);
        } else {
            String shown = query;
            while (shown.length() > 1 && font.width(shown, 0.9f) > w - 28) shown = shown.substring(1);
            if (selectAll) rect(tx - 1, y + 3, tx + font.width(shown, 0.9f) + 1, y + 15, ACCENT, 90);
            text(shown, tx, y + 5, TEXT, 255, 0.9f);
            tx += font.width(shown, 0.9f);
        }
        if (searchFocused && time % 1f < 0.55f) rect(tx + 1, y + 4, tx + 2, y + 14, TEXT, 220);
    }

    private void magnifier(float x, float y, int color) {
        rect(x + 1, y, x + 5, y + 1, color, 255);
        rect(x + 1, y + 5, x + 5, y + 6, color, 255);
        rect(x, y + 1, x + 1, y + 5, color, 255);
        rect(x + 5, y + 1, x + 6, y + 5, color, 255);
        rect(x + 5, y + 5, x + 6.5f, y + 6.5f, color, 255);
        rect(x + 6, y + 6, x + 8, y + 8, color, 255);
    }

    /** Eases the hover progress of a slot toward 1 or 0. */
    private float hover(int index, boolean active) {
        hover[index] = ease(hover[index], active ? 1 : 0, 16f);
        return hover[index];
    }

    /** Frame-rate independent exponential approach toward a target. */
    private float ease(float cur, float to, float perSecond) {
        return cur + (to - cur) * (1 - (float) Math.exp(-perSecond * dt));
    }

    /** Cubic ease-out. */
    private static float smooth(float t) {
        t = clamp(t);
        float k = 1 - t;
        return 1 - k * k * k;
    }

    /** Cubic ease-in-out. */
    private static float smoothInOut(float t) {
        t = clamp(t);
        return t < 0.5f ? 4 * t * t * t
            : (float) (1 - Math.pow(-2 * t + 2, 3) / 2);
    }

    private static float clamp(float v) {
        return Math.max(0, Math.min(1, v));
    }

    /** Opacity for a row near the edges of a scrolled view: fades out
     *  over 8px past either edge. */
    private static float fadeEdge(float y, float height, float top, float bottom) {
        if (y + height < top || y > bottom) return 0;
        float fromTop = (y - top) / 8 + 1;
        float fromBottom = (bottom - (y + height)) / 8 + 1;
        return clamp(Math.min(fromTop, fromBottom));
    }

    /** Linear per-channel blend between two RGB colours at t. */
    private static int blend(int a, int b, float t) {
        int r = (int) ((a >> 16 & 0xFF) + ((b >> 16 & 0xFF) - (a >> 16 & 0xFF)) * t);
        int g = (int) ((a >> 8 & 0xFF) + ((b >> 8 & 0xFF) - (a >> 8 & 0xFF)) * t);
        int bl = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return r << 16 | g << 8 | bl;
    }

    /** Word-wraps text into at most maxLines lines, the last one trimmed
     *  to fit. Results are cached; the cache is cleared past 600 entries. */
    private String[] wrap(String s, float maxW, float size, int maxLines) {
        String key = s + '\u0000' + (int) maxW + '\u0000' + size + '\u0000' + maxLines;
        String[] cached = wraps.get(key);
        if (cached != null) return cached;

        List<String> lines = new ArrayList<String>();
        String rest = s.trim();
        while (!rest.isEmpty() && lines.size() < maxLines) {
            if (lines.size() == maxLines - 1 || font.width(rest, size) <= maxW) {
                lines.add(font.trim(rest, maxW, size));
                break;
            }
            // Longest prefix that fits, moved back to a space within 10 characters.
            int cut = rest.length();
            while (cut > 1 && font.width(rest.substring(0, cut), size) > maxW) cut--;
            int space = rest.lastIndexOf(' ', cut);
            if (space > cut - 10 && space > 0) cut = space;
            lines.add(rest.substring(0, cut).trim());
            rest = rest.substring(cut).trim();
        }
        String[] out = lines.toArray(new String[lines.size()]);
        if (wraps.size() > 600) wraps.clear();
        wraps.put(key, out);
        return out;
    }

    private void hint(String text, float top, float bottom) {
        float show = smooth(Math.min(1, pageTime / 0.3f));
        centered(text, (SIDE_W + W) / 2f, (top + bottom) / 2 - 4 + (1 - show) * 6, DIM, (int) (255 * show), 0.85f);
    }

    /** Three pulsing squares. */
    private void loadingDots(float cx, float y) {
        for (int i = 0; i < 3; i++) {
            float wave = (float) Math.sin(time * 6f - i * 0.8f) * 0.5f + 0.5f;
            float r = 1.5f + wave * 1.2f;
            float x = cx - 8 + i * 8;
            rect(x - r, y - r, x + r, y + r, DIM, (int) (110 + wave * 145));
        }
    }

    /** A filled button: accent or quiet ink, with a hover slot and a hit. */
    private void button(float x, float y, float w, float h, String text, boolean accent, int slot, int kind, Object data) {
        float hot = hover(slot, pointerFree() && in(x, y, w, h));
        if (accent) rect(x, y, x + w, y + h, ACCENT, (int) (200 + hot * 55));
        else rect(x, y, x + w, y + h, INK, (int) (14 + hot * 16));
        centered(text, x + w / 2, y + h / 2 - 3.5f * (h >= 15 ? 1.1f : 1f), accent ? 0xFFFFFF : blend(DIM, TEXT, hot), 255, h >= 15 ? 0.82f : 0.75f);
        addHit(x, y, w, h, kind, data);
    }

    // ---- clipped primitives ---------------------------------------------------------------

    private void text(String s, float x, float y, int color, int opacity, float scale) {
        float height = 8 * scale;
        if (y + height <= clipTop || y >= clipBottom) return;
        if (y < clipTop || y + height > clipBottom) {
            opacity *= clamp(Math.min((y + height - clipTop) / height, (clipBottom - y) / height));
        }
        int a = (int) (opacity * alpha);
        if (a < 3) return;
        font.draw(s, x, y, a << 24 | color & 0xFFFFFF, scale);
    }

    private void centered(String s, float cx, float y, int color, int opacity, float scale) {
        text(s, cx - font.width(s, scale) / 2, y, color, opacity, scale);
    }

    private void rect(float x1, float y1, float x2, float y2, int color, int opacity) {
        float top = Math.max(y1, clipTop);
        float bottom = Math.min(y2, clipBottom);
        int a = (int) (Math.max(0, Math.min(255, opacity)) * alpha);
        if (a <= 0 || x2 <= x1 || bottom <= top) return;
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f((color >> 16 & 0xFF) / 255f, (color >> 8 & 0xFF) / 255f, (color & 0xFF) / 255f, a / 255f);
        Tessellator t = Tessellator.instance;
        t.startDrawingQuads();
        t.addVertex(x1, bottom, 0);
        t.addVertex(x2, bottom, 0);
        t.addVertex(x2, top, 0);
        t.addVertex(x1, top, 0);
        t.draw();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /** Drawn only when fully inside the clip. */
    private void triangle(float x1, float y1, float x2, float y2, float x3, float y3, int color, int opacity) {
        int a = (int) (opacity * alpha);
        if (a <= 0) return;
        float minY = Math.min(y1, Math.min(y2, y3));
        float maxY = Math.max(y1, Math.max(y2, y3));
        if (minY < clipTop || maxY > clipBottom) return;
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f((color >> 16 & 0xFF) / 255f, (color >> 8 & 0xFF) / 255f, (color & 0xFF) / 255f, a / 255f);
        Tessellator t = Tessellator.instance;
        t.startDrawing(GL11.GL_TRIANGLES);
        t.addVertex(x1, y1, 0);
        t.addVertex(x2, y2, 0);
        t.addVertex(x3, y3, 0);
        t.draw();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /** A texture inside the clip: the V range is remapped to the slice
     *  actually drawn, so a partly visible image is cut, not squashed. */
    private void image(int texture, float x, float y, float w, float h, float u1, float v1, float u2, float v2, float opacity) {
        if (texture <= 0 || opacity <= 0.01f) return;
        float right = MusicFont.snap(x + w), left = MusicFont.snap(x);
        float bottom = MusicFont.snap(y + h), top = MusicFont.snap(y);
        float full = bottom - top;
        float clippedTop = Math.max(top, clipTop);
        float clippedBottom = Math.min(bottom, clipBottom);
        if (clippedBottom <= clippedTop || full <= 0) return;
        float vTop = v1 + (v2 - v1) * (clippedTop - top) / full;
        float vBottom = v1 + (v2 - v1) * (clippedBottom - top) / full;
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glColor4f(1, 1, 1, opacity * alpha);
        Tessellator t = Tessellator.instance;
        t.startDrawingQuads();
        t.addVertexWithUV(left, clippedBottom, 0, u1, vBottom);
        t.addVertexWithUV(right, clippedBottom, 0, u2, vBottom);
        t.addVertexWithUV(right, clippedTop, 0, u2, vTop);
        t.addVertexWithUV(left, clippedTop, 0, u1, vTop);
        t.draw();
    }

    /** A left-pointing chevron of five stepped squares per arm. */
    private void chevronLeft(float x, float y, int color) {
        chevronLeft(x, y, color, 255);
    }

    private void chevronLeft(float x, float y, int color, int opacity) {
        for (int i = 0; i < 5; i++) {
            rect(x + 1.5f - i, y - 5 + i, x + 3 - i, y - 3.5f + i, color, opacity);
            rect(x + 1.5f - i, y + 3.5f - i, x + 3 - i, y + 5 - i, color, opacity);
        }
    }

    private void chevronRight(float x, float y, int color, int opacity) {
        for (int i = 0; i < 5; i++) {
            rect(x - 3 + i, y - 5 + i, x - 1.5f + i, y - 3.5f + i, color, opacity);
            rect(x - 3 + i, y + 3.5f - i, x - 1.5f + i, y + 5 - i, color, opacity);
        }
    }

    /** A small pixel heart built from horizontal bands. */
    private void heart(float cx, float cy, int color, int opacity) {
        rect(cx - 4, cy - 3, cx - 1, cy - 2, color, opacity);
        rect(cx + 1, cy - 3, cx + 4, cy - 2, color, opacity);
        rect(cx - 5, cy - 2, cx + 5, cy + 1, color, opacity);
        rect(cx - 4, cy + 1, cx + 4, cy + 2, color, opacity);
        rect(cx - 3, cy + 2, cx + 3, cy + 3, color, opacity);
        rect(cx - 2, cy + 3, cx + 2, cy + 4, color, opacity);
        rect(cx - 1, cy + 4, cx + 1, cy + 5, color, opacity);
    }
}
