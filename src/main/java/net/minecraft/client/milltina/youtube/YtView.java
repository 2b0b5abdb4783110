package net.minecraft.client.milltina.youtube;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.milltina.music.MusicFont;
import net.minecraft.client.milltina.pixiv.Scroller;
import net.minecraft.client.milltina.web.WebCommand;
import net.minecraft.client.renderer.Tessellator;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

/**
 * The YouTube panel: header, sidebar and video grid, and the watch
 * page with the player, its details and the related videos in a column
 * beside it. The player can also grow to fill the whole window, and
 * "Theater Mode" eases the related column out so the player, title and
 * description take the full width.
 */
final class YtView {

	static final int DEFAULT_W = 460;
	static final int DEFAULT_H = 270;
	static final int MIN_W = 400;
	static final int MIN_H = 220;
	static final int MAX_W = 1000;
	static final int MAX_H = 600;

	private static final int SIDE_W = 104;
	private static final int TOP_H = 28;
	private static final int HEAD_H = 62;

	private static final float SEARCH_X = SIDE_W + 12.0F;
	private static final float SEARCH_Y = 5.0F;
	private static final int ACCOUNT_W = 96;
	private static final int RELATED_W = 156;

	/** YouTube red and the accent blue. */
	private static final int RED = 0xFF0033;
	private static final int ACCENT = 0x3EA6FF;

	/*
	 * Two palettes, blended by the eased theme value into the live
	 * colors below.
	 * Indexed: BG, LINE, TEXT, DIM, NAV, FAINT, INK, TILE, TOAST.
	 */
	private static final int[] LIGHT = {
		0xFFFFFF, 0xE8E9EC, 0x0F0F0F, 0x606060,
		0x3F4550, 0xA4AAB3, 0x000000, 0xEFF0F2, 0xF1F2F4
	};
	private static final int[] DARK = {
		0x0F0F0F, 0x272727, 0xF1F1F1, 0xAAAAAA,
		0xB0B6BF, 0x5A5F67, 0xFFFFFF, 0x1F1F1F, 0x212121
	};
	private int BG, LINE, TEXT, DIM,
			NAV, FAINT, INK, TILE, TOAST;
	/** The palette mix: -1 until the first frame, then eased toward the theme. */
	private float darkT = -1.0F;

	private static final int P_HOME = 1, P_SUBS = 2, P_HISTORY = 3,
			P_LIKED = 4, P_LATER = 5, P_SEARCH = 6, P_CHANNEL = 7, P_LOGIN = 8;

	/* Hit kinds. */
	private static final int K_VIDEO = 1, K_RETRY = 2, K_BROWSER_LOGIN = 3, K_BACK = 4,
			K_CLOSE = 5, K_CHANNEL = 6, K_LOGIN = 7, K_LOGOUT = 8, K_THEME = 9,
			K_AVATAR = 10, K_FULL = 11, K_WEB = 12, K_MORE_TEXT = 13, K_NONE = 14,
			K_MENU_PAGE = 15, K_HOME = 16, K_REFRESH = 17, K_THEATER = 18;

	/** When the refresh arrow was last clicked; drives its spin. */
	private long refreshAt;

	/** Size in logical pixels, clamped by size(). */
	int W = DEFAULT_W;
	int H = DEFAULT_H;

	private float SEARCH_W = 248;

	private final Yt yt = Yt.get();
	private final MusicFont font = MusicFont.get();
	final YtPlayer player = new YtPlayer();

	// ------------------------------------------------------------ pages

	private Page page = new Page(P_HOME, "Home");

	private final List<Page> backStack = new ArrayList<Page>();

	/** Seconds on the current page — drives card entrance animation. */
	private float pageTime = 10.0F;

	// ------------------------------------------------------------- ui

	private final List<Hit> hits = new ArrayList<Hit>();

	private final Map<String, String[]> wraps = new HashMap<String, String[]>();

	private float content;

	private float clipTop = -1E9F;

	private float clipBottom = 1E9F;

	private final Scroller listScroll = new Scroller();

	private final Scroller sideScroll = new Scroller();

	private final Scroller watchScroll = new Scroller();

	volatile boolean wantBrowserLogin;

	private boolean menuOpen;

	// ---------------------------------------------------------- search

	private String query = "";

	private boolean searchFocused;

	private boolean selectAll;

	// ----------------------------------------------------------- watch

	private Video watching;

	private boolean watchOpen;

	private float watchT;

	private float watchTime;

	private float watchContent;

	private float mainHeight;

	private boolean descOpen;

	private final List<Visit> watchHistory = new ArrayList<Visit>();

	/** Full-window player. */
	boolean full;

	/** Eased 0..1 from the small player to the full window. */
	private float fullT;

	/** Eased 0..1 between the side-by-side layout and the wide player. */
	private float theaterT;

	/** Right edge of the watch page's main column; the related column starts here. */
	private float watchMainR = 304;

	/** Where the player was last drawn, for forwarding the mouse. */
	private float playerX, playerY, playerW, playerH;

	private boolean overPlayer;

	private boolean playerHeld;

	private int lastPlayerX = -1, lastPlayerY = -1;

	private float alpha = 1.0F;

	// ------------------------------------------------------ animation

	private long lastFrame;

	private float dt;

	private float time;

	/** Sidebar highlight, sliding between rows. */
	private float navY = -1;

	private final float[] hover = new float[1024];

	private float mouseX = -1000;

	private float mouseY = -1000;

	// ---------------------------------------------------------- input

	private int dragging;

	private static final int DRAG_THUMB = 1, DRAG_TOUCH = 2;

	private Scroller held;

	private float pressX, pressY, pressTarget, grab;

	private boolean moved;

	private boolean pressSide;

	void size(int width, int height) {
		W = Math.max(MIN_W, Math.min(MAX_W, width));
		H = Math.max(MIN_H, Math.min(MAX_H, height));
		/*
		 * The field grows with the window, capped so it never reaches
		 * the account button.
		 */
		SEARCH_W = Math.min(360, W - SIDE_W - 12 - ACCOUNT_W);
	}

	/** Panel opened: replays the entrance and picks up a browser sign-in. */
	void opened() {
		pageTime = 0.0F;
		lastFrame = 0L;

		if (!yt.loggedIn() && WebCommand.browserRunning()) {
			yt.signInFromBrowser(Minecraft.getMinecraft(), true, null);
		}
	}

	void hidden() {
		player.pause();
		player.mouseLeft();
	}

	/** Escape steps back instead of closing while overlays are open. */
	boolean back() {

		if (full) {
			full = false;
			return true;
		}

		if (menuOpen) {
			menuOpen = false;
			return true;
		}

		if (searchFocused) {
			searchFocused = false;
			return true;
		}

		if (watchOpen) {
			closeWatch();
			return true;
		}

		if (!backStack.isEmpty()) {
			goBack();
			return true;
		}

		return false;
	}

	/** The chat field must stop taking keystrokes here. */
	boolean typing() {
		return searchFocused;
	}

	/** How far the full player holds, for the panel's fade out. */
	float fullAmount() {
		return smoothInOut(fullT);
	}

	// ------------------------------------------------------------ draw

	/** Draws the whole panel with the mouse at (mx, my). */
	void draw(float mx, float my, float opacity) {
		long now = System.nanoTime();
		dt = lastFrame == 0L ? 0.016F : Math.min(0.1F, (now - lastFrame) / 1.0E9F);
		lastFrame = now;
		time += dt;
		pageTime += dt;
		alpha = opacity;
		mouseX = mx;
		mouseY = my;

		if (wantBrowserLogin) {
			wantBrowserLogin = false;
			WebCommand.openUrl(Minecraft.getMinecraft(), 
					"https://accounts.google.com/ServiceLogin?service=youtube&continue=https://www.youtube.com/");
			return;
		}

		if (dragging == DRAG_THUMB) {
			held.dragThumb(my, grab);
		} else if (dragging == DRAG_TOUCH && held != null) {

			if (!moved && (Math.abs(my - pressY) > 4.0F || Math.abs(mx - pressX) > 4.0F)) {
				moved = true;
				held.hold();
				pressTarget = held.target;
				pressY = my;
			}

			if (moved) {
				held.holdAt(pressTarget - (my - pressY));
			}
		}

		watchT = clamp(watchT + (watchOpen ? 1 : -1) * dt / 0.24F);

		if (!watchOpen && watchT <= 0.0F && watching != null) {
			watching = null;
			player.stop();
			full = false;
		}

		fullT = clamp(fullT + (full ? 1 : -1) * dt / 0.28F);
		theaterT = clamp(theaterT + (YtModule.check("Theater Mode", false) ? 1 : -1) * dt / 0.25F);

		// reset GL state left behind by whatever drew before
		GL11.glDisable(GL11.GL_ALPHA_TEST);
		GL11.glDisable(GL11.GL_CULL_FACE);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		/*
		 * Palette first, everything after paints with it. The first
		 * frame jumps so a light theme never flashes dark, later frames
		 * ease over.
		 */
		final float wantDark = YtModule.check("Dark Mode", false) ? 1.0F : 0.0F;
		darkT = darkT < 0.0F ? wantDark : ease(darkT, wantDark, 9.0F);
		palette(darkT);

		hits.clear();
		playerW = 0.0F;

		// a sign-in that completed while on the sign-in page returns to Home
		if (page.kind == P_LOGIN && yt.loggedIn()) {
			backStack.clear();
			show(new Page(P_HOME, "Home"));
		}

		rect(0, 0, W, H, BG, 255);

		float side = smoothInOut(watchT);

		if (side < 0.999F) {
			rect(SIDE_W - 1, TOP_H, SIDE_W, H, LINE, 255);
			drawMain();
			drawSidebar();
		}
		if (side > 0.001F) {

			if (side < 0.999F) {
				hits.clear();
			}

			drawWatch(side);
		}

		// the header comes last so it stays above the watch page
		if (fullT < 0.999F) {
			drawHeader();

			// no account menu without an account
			if (menuOpen && !yt.loggedIn()) {
				menuOpen = false;
			}

			if (menuOpen) {
				drawMenu();
			}
		}

		pointPlayer();
		drawNotice();

		// what the panel renders after us expects these defaults
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
	}

	/** Bakes both palettes toward the eased theme value into the live colors. */
	private void palette(float t) {
		BG = blend(LIGHT[0], DARK[0], t);
		LINE = blend(LIGHT[1], DARK[1], t);
		TEXT = blend(LIGHT[2], DARK[2], t);
		DIM = blend(LIGHT[3], DARK[3], t);
		NAV = blend(LIGHT[4], DARK[4], t);
		FAINT = blend(LIGHT[5], DARK[5], t);
		INK = blend(LIGHT[6], DARK[6], t);
		TILE = blend(LIGHT[7], DARK[7], t);
		TOAST = blend(LIGHT[8], DARK[8], t);
	}

	// ---------------------------------------------------------- header

	private void drawHeader() {
		rect(0, 0, W, TOP_H, BG, 255);
		rect(0, TOP_H - 1, W, TOP_H, LINE, 255);

		// brand mark
		rect(10, 8, 26, 20, RED, 255);
		triangle(16, 11, 16, 17, 21.5F, 14.0F, 0xFFFFFF, 255);
		text("YouTube", 29, 9, TEXT, 255, 1.05F);
		hits.add(new Hit(6, 3, 29 + font.width("YouTube", 1.05F) + 4 - 6, 22, K_HOME, null));

		drawSearchField(SEARCH_X, SEARCH_Y, SEARCH_W);

		float ax = W - 8;

		if (yt.loggedIn()) {
			float s = 18;
			float avX = ax - s;
			float avY = (TOP_H - s) / 2.0F;
			float h = hover(766, pointerFree() && in(avX - 2, avY - 2, s + 4, s + 4) || menuOpen);
			avatar(yt.avatar, yt.name, avX, avY, s);
			frame(avX - 1.5F, avY - 1.5F, s + 3, s + 3, ACCENT, (int) (255 * h));
			hits.add(new Hit(avX - 2, avY - 2, s + 4, s + 4, K_AVATAR, null));
			themeSwitch(avX - 18, TOP_H / 2.0F);
			refreshButton(avX - 36, TOP_H / 2.0F);
		} else {
			float bw = 44;

			button(ax - bw, 6, bw, 16, yt.checking ? "..." : "Sign in", true, 760, K_LOGIN, null);
			themeSwitch(ax - bw - 14, TOP_H / 2.0F);
			refreshButton(ax - bw - 32, TOP_H / 2.0F);
		}
	}

	/** Refresh button; the arrow spins once after a click. */
	private void refreshButton(float cx, float cy) {
		float h = hover(768, pointerFree() && in(cx - 8, cy - 8, 16, 16));

		rect(cx - 8, cy - 8, cx + 8, cy + 8, INK, (int) (16 * h));

		int color = blend(DIM, TEXT, h);
		float phase = (System.currentTimeMillis() - refreshAt) / 450.0F;

		GL11.glPushMatrix();

		if (phase < 1.0F) {
			GL11.glTranslatef(cx, cy, 0);
			GL11.glRotatef(360 * smooth(phase), 0, 0, 1);
			GL11.glTranslatef(-cx, -cy, 0);
		}

		// the arc
		rect(cx - 3, cy - 5, cx + 1, cy - 4, color, 255);
		rect(cx - 4, cy - 4, cx - 3, cy - 3, color, 255);
		rect(cx - 5, cy - 3, cx - 4, cy + 3, color, 255);
		rect(cx - 4, cy + 3, cx - 3, cy + 4, color, 255);
		rect(cx - 3, cy + 4, cx + 3, cy + 5, color, 255);
		rect(cx + 3, cy + 3, cx + 4, cy + 4, color, 255);
		rect(cx + 4, cy - 1, cx + 5, cy + 3, color, 255);

		// arrow head
		triangle(cx + 1, cy - 7.5F, cx + 1, cy - 1.5F, cx + 4.5F, cy - 4.5F, color, 255);

		GL11.glPopMatrix();

		hits.add(new Hit(cx - 8, cy - 8, 16, 16, K_REFRESH, null));
	}

	/** The account menu under the avatar. */
	private void drawMenu() {
		String name = yt.name == null ? "Signed in" : yt.name;
		String[] items = { "Subscriptions", "History", "Liked videos", darkT > 0.5F ? "Light mode" : "Dark mode", "Sign out" };
		int[] kinds = { K_MENU_PAGE, K_MENU_PAGE, K_MENU_PAGE, K_THEME, K_LOGOUT };
		int[] data = { P_SUBS, P_HISTORY, P_LIKED, 0, 0 };

		float mw = 120, mh = menuHeight();
		float mx = W - 8 - mw, my = TOP_H + 2;

		// swallows taps on the panel that miss a row
		hits.add(new Hit(mx, my, mw, mh, K_NONE, null));

		rect(mx + 2, my + 2, mx + mw + 2, my + mh + 2, 0, 40);
		rect(mx, my, mx + mw, my + mh, BG, 255);
		frame(mx, my, mw, mh, LINE, 255);

		avatar(yt.avatar, name, mx + 8, my + 7, 20);
		text(font.trim(name, mw - 42, 0.85F), mx + 33, my + 12, TEXT, 255, 0.85F);

		rect(mx + 6, my + 32, mx + mw - 6, my + 33, LINE, 255);

		float y = my + 35;

		for (int i = 0; i < items.length; i++) {
			float h = hover(770 + i, in(mx + 1, y, mw - 2, 15));
			rect(mx + 1, y, mx + mw - 1, y + 15, INK, (int) (12 * h));
			text(items[i], mx + 10, y + 4, kinds[i] == K_LOGOUT ? DIM : TEXT, 255, 0.8F);
			hits.add(new Hit(mx + 1, y, mw - 2, 15, kinds[i], data[i]));
			y += 15;
		}
	}

	private float menuHeight() {
		return 18 + 95;
	}

	/** Whether a press belongs to the menu rather than closing it. */
	private boolean inMenu(float mx, float my) {
		float mw = 120;

		return mx >= W - 8 - mw && mx < W - 8 && my >= TOP_H + 2 && my < TOP_H + 2 + menuHeight();
	}

	/*
	 * Theme toggle: the sun fades out as the moon fades in, easing with
	 * the theme value.
	 */
	private void themeSwitch(float cx, float cy) {
		float h = hover(761, pointerFree() && in(cx - 8, cy - 8, 16, 16));

		rect(cx - 8, cy - 8, cx + 8, cy + 8, INK, (int) (16 * h));

		int color = blend(DIM, TEXT, h);
		float d = darkT;
		float sun = 1.0F - smooth(clamp(d * 2));
		float moon = smooth(clamp(d * 2 - 1));

		if (sun > 0.01F) {
			float s = 0.7F + 0.3F * sun;
			int a = (int) (255 * sun);

			for (float[] r : new float[][] {
					{ -2, -4, 0, -3 }, { -3, -3, -1, -2 }, { -4, -2, -2, 1 },
					{ 3, 0, 4, 1 }, { -4, 1, -1, 2 }, { 2, 1, 4, 2 },
					{ -3, 2, 3, 3 }, { -2, 3, 2, 4 }
			}) {
				rect(cx + r[0] * s, cy + r[1] * s, cx + r[2] * s, cy + r[3] * s, color, a);
			}
		}

		if (moon > 0.01F) {
			float s = 0.7F + 0.3F * moon;
			int a = (int) (255 * moon);
			float body = 2 * s, horn = 0.6F * s, far = 4.5F * s;

			rect(cx - body, cy - body, cx + body, cy + body, color, a);
			rect(cx - horn, cy - far - horn, cx + horn, cy - far + horn, color, a);
			rect(cx - horn, cy + far - horn, cx + horn, cy + far + horn, color, a);
			rect(cx - far - horn, cy - horn, cx - far + horn, cy + horn, color, a);
			rect(cx + far - horn, cy - horn, cx + far + horn, cy + horn, color, a);
		}

		hits.add(new Hit(cx - 8, cy - 8, 16, 16, K_THEME, null));
	}

	// --------------------------------------------------------- sidebar

	private List<Nav> navItems() {
		List<Nav> list = new ArrayList<Nav>();
		list.add(new Nav(new Page(P_HOME, "Home")));
		list.add(new Nav(new Page(P_SUBS, "Subscriptions")));
		list.add(new Nav("YOU"));
		list.add(new Nav(new Page(P_HISTORY, "History")));
		list.add(new Nav(new Page(P_LIKED, "Liked videos")));
		list.add(new Nav(new Page(P_LATER, "Watch later")));
		return list;
	}

	private void drawSidebar() {
		List<Nav> items = navItems();
		float top = TOP_H + 6;
		float bottom = H - 6;
		float gap = 0;

		for (Nav it : items) {
			gap += it.header ? 18 : 15;
		}

		sideScroll.update(Math.max(0, gap - (bottom - top)), dt);

		float y = top - sideScroll.pos;
		float pill = -1;

		for (Nav it : items) {

			if (!it.header && it.page.same(page)) {
				pill = y;
			}

			y += it.header ? 18 : 15;
		}

		navY = pill < 0 ? -1 : navY < 0 ? pill : ease(navY, pill, 18.0F);
		clipTop = top;
		clipBottom = bottom;

		if (navY >= 0) {
			rect(4, navY, SIDE_W - 8, navY + 15, INK, (int) (235 * fadeEdge(navY, 15, top, bottom)));
		}

		y = top - sideScroll.pos;
		int id = 700;

		for (Nav it : items) {
			float hh = it.header ? 18 : 15;
			float fade = fadeEdge(y, hh, top, bottom);

			if (it.header) {
				text(it.label, 10, y + 7, FAINT, (int) (255 * fade), 0.8F);
			} else {
				boolean hit = pointerFree() && fade > 0.5F && in(0, y, SIDE_W - 1, hh) && mouseY >= top && mouseY < bottom;
				float h = hover(id++, hit);
				float under = navY < 0 ? 0 : clamp(1 - Math.abs(navY - y) / hh);
				rect(4, y, SIDE_W - 8, y + hh, INK, (int) (9 * h * (1 - under) * fade));
				text(font.trim(it.label, 78, 0.9F), 12, y + 3.5F, blend(NAV, BG, under), (int) (255 * fade), 0.9F);
			}

			y += hh;
		}

		clipTop = -1E9F;
		clipBottom = 1E9F;
	}

	// ------------------------------------------------------ main view

	private void drawMain() {
		// the header slides in as the page opens
		float show = smooth(Math.min(1, pageTime / 0.28F));
		float slide = (1 - show) * 10;

		float left = SIDE_W + 12;
		float head = left;

		if (!backStack.isEmpty()) {
			float h = hover(762, pointerFree() && in(SIDE_W + 6, 31, 16, 18));
			rect(SIDE_W + 6, 31, SIDE_W + 22, 49, INK, (int) (14 * h));
			chevronLeft(SIDE_W + 14, 40, blend(DIM, TEXT, h), 255);
			hits.add(new Hit(SIDE_W + 6, 31, 16, 18, K_BACK, null));
			head += 15;
		}

		boolean feed = page.kind == P_HOME || page.kind == P_SUBS || page.kind == P_HISTORY
				|| page.kind == P_LIKED || page.kind == P_LATER;

		if (page.kind == P_LOGIN || feed && !yt.loggedIn()) {
			text(page.kind == P_LOGIN ? "Sign in" : page.title, head + slide, 32, TEXT, (int) (255 * show), 1.3F);
			rect(left, HEAD_H - 1, W - 12, HEAD_H, LINE, 255);
			drawLogin(show);
			return;
		}

		Yt.Feed view = feed(page);
		List<Video> videos = view.snapshot();
		float column = W - 12 - head;
		String sub = view.loading && videos.isEmpty() ? "Loading..." : videos.size() + " videos";
		String title = page.title;

		if (page.kind == P_CHANNEL) {
			YtApi.Channel c = view.channel;
			avatar(c == null ? null : c.avatar, title, head + slide, 33, 26);
			head += 32;
			column = W - 12 - head;

			if (c != null) {
				title = c.name.isEmpty() ? title : c.name;
				sub = c.subscribers;
			}
		} else if (page.kind == P_SEARCH) {
			sub = "Results for \u201c" + page.key + "\u201d";
		}

		text(font.trim(title, column, 1.3F), head + slide, 32, TEXT, (int) (255 * show), 1.3F);
		text(font.trim(sub, column, 0.8F), head + slide, 47, DIM, (int) (255 * show), 0.8F);

		rect(left, HEAD_H - 1, W - 12, HEAD_H, LINE, 255);

		float viewTop = HEAD_H + 1;
		float viewBottom = H - 1;

		listScroll.update(Math.max(0, content - (viewBottom - viewTop)), dt);

		clipTop = viewTop;
		clipBottom = viewBottom;

		float follow = (1 - show) * 8;
		float mainTop = viewTop + 8 - listScroll.pos + follow;

		mainTop = grid(videos, left, mainTop, W - 12, page.kind != P_CHANNEL);

		float centerX = (left + (W - 12)) / 2.0F;

		if (view.loading) {
			loadingDots(centerX, mainTop + 10);
			mainTop += 24;
		} else if (view.error != null) {
			centered(font.trim("Couldn't load: " + view.error, (W - 12) - left - 50, 0.75F), centerX, mainTop + 2, DIM, 255, 0.75F);
			button(centerX - 20, mainTop + 13, 40, 13, "Retry", false, 763, K_RETRY, view);
			mainTop += 34;
		} else if (videos.isEmpty()) {
			hint("Nothing here", viewTop, viewBottom);
		}

		content = mainTop + listScroll.pos - follow - viewTop + 4;

		if (view.more && !view.loading && view.error == null && content - listScroll.pos
				- (viewBottom - viewTop) < 260.0F) {
			yt.more(view);
		}

		clipTop = -1E9F;
		clipBottom = 1E9F;

		listScroll.drawBar(W - 5, viewTop, viewBottom, content, ACCENT, INK, alpha, mainBarHot());
	}

	private void drawLogin(float show) {
		float cx = (SIDE_W + W) / 2.0F;
		float y = HEAD_H + 26 + (1 - show) * 6;
		int a = (int) (255 * show);
		boolean windows = System.getProperty("os.name", "").startsWith("Windows");

		centered("Sign in to see your feed, subscriptions and history", cx, y, TEXT, a, 1.0F);
		y += 16;

		if (windows) {
			centered("The panel uses the YouTube account of the in-game browser.", cx, y, DIM, a, 0.78F);
			centered("Not signed in there yet? The sign-in page opens; sign in,", cx, y + 10, DIM, a, 0.78F);
			centered("then open this panel again.", cx, y + 20, DIM, a, 0.78F);
			y += 38;

			if (yt.checking) {
				loadingDots(cx, y + 8);
			} else {
				button(cx - 55, y, 110, 16, "Use the browser's account", true, 764, K_BROWSER_LOGIN, null);
			}
		} else {
			centered("Signing in needs the in-game browser (Windows).", cx, y, DIM, a, 0.78F);
		}

		centered("Search works without signing in.", cx, H - 30, FAINT, a, 0.72F);
	}

	// ----------------------------------------------------------- grid

	/** Draws a video grid; returns the y below it. */
	private float grid(List<Video> videos, float left, float top, float right, boolean meta) {
		float gap = 8;
		int cols = Math.max(2, (int) ((right - left + gap) / (100.0F + gap) + 0.3F));
		float cardW = (right - left - gap * (cols - 1)) / cols;
		float thumbH = cardW * 9.0F / 16.0F;
		float card = thumbH + 36;
		int first = Math.max(0, (int) ((clipTop - top) / card) - 1) * cols;

		for (int i = first; i < videos.size(); i++) {
			float cx = left + (i % cols) * (cardW + gap);
			float cy = top + (i / cols) * card;

			if (cy > clipBottom) {
				break;
			}

			if (cy + card < clipTop) {
				continue;
			}

			float enter = smooth(clamp((pageTime - Math.min(i, 12) * 0.02F) / 0.25F));
			drawCard(i % 600, cx, cy + (1 - enter) * 8, cardW, thumbH, videos.get(i), enter, meta);
		}

		return top + ((videos.size() + cols - 1) / cols) * card;
	}

	private void drawCard(int id, float x, float y, float w, float thumbH, Video video, float fade, boolean meta) {
		float h = hover(id, pointerFree() && inClip() && in(x, y, w, thumbH + 34));
		int a = (int) (255 * fade);

		rect(x, y, x + w, y + thumbH, TILE, a);

		Yt.Picture picture = yt.picture(video.thumb());

		if (picture != null) {
			image(picture.texture, x, y, w, thumbH, fade);
		}

		rect(x, y, x + w, y + thumbH, 0xFFFFFF, (int) (16 * h * fade));
		badge(video, x + w, y + thumbH, fade);

		float tx = x;
		float tw = w;

		if (meta && video.avatar != null) {
			avatar(video.avatar, video.channel, x, y + thumbH + 4, 12);
			tx = x + 16;
			tw = w - 16;
		}

		String[] lines = wrap(video.title, tw, 0.72F, 2);
		float ty = y + thumbH + 4;

		for (String line : lines) {
			text(line, tx, ty, blend(TEXT, ACCENT, h * 0.5F), a, 0.72F);
			ty += 8;
		}

		if (!video.channel.isEmpty()) {
			text(font.trim(video.channel, tw, 0.62F), tx, ty + 1, DIM, a, 0.62F);
			ty += 7.5F;
		}

		text(font.trim(video.meta, tw, 0.62F), tx, ty + 1, DIM, a, 0.62F);
		addHit(x, y, w, thumbH + 34, K_VIDEO, video);
	}

	private void badge(Video video, float rightX, float bottomY, float fade) {

		if (video.duration.isEmpty()) {
			return;
		}

		boolean live = video.live();
		String label = live ? "LIVE" : video.duration;
		float w = font.width(label, 0.6F) + 5;

		rect(rightX - w - 3, bottomY - 12, rightX - 3, bottomY - 3, live ? RED : 0x000000, (int) ((live ? 255 : 190) * fade));
		text(label, rightX - w - 0.5F, bottomY - 10.2F, 0xFFFFFF, (int) (255 * fade), 0.6F);
	}

	/** The feed behind a page. */
	private Yt.Feed feed(final Page p) {
		final YtApi api = yt.api;

		switch (p.kind) {
			case P_SEARCH:
				return yt.feed("search:" + p.key, p.title, new Yt.Loader() {
					@Override
					public YtApi.Chunk load(String token) throws IOException {
						return api.search(p.key, token);
					}
				});
			case P_CHANNEL: {
				final Yt.Feed[] self = {null};
				Yt.Feed feed = yt.feed("channel:" + p.key, p.title, new Yt.Loader() {
					@Override
					public YtApi.Chunk load(String token) throws IOException {

						if (token != null) {
							return api.browse(null, token);
						}

						YtApi.Channel info = new YtApi.Channel();
						YtApi.Chunk chunk = api.channel(p.key, info);

						if (self[0] != null) {
							self[0].channel = info;
						}

						return chunk;
					}
				});
				self[0] = feed;
				return feed;
			}
			default: {
				final String id = p.kind == P_SUBS ? "FEsubscriptions"
						: p.kind == P_HISTORY ? "FEhistory"
						: p.kind == P_LIKED ? "VLLL"
						: p.kind == P_LATER ? "VLWL" : "FEwhat_to_watch";
				return yt.feed("browse:" + id, p.title, new Yt.Loader() {
					@Override
					public YtApi.Chunk load(String token) throws IOException {
						return api.browse(id, token);
					}
				});
			}
		}
	}

	// ----------------------------------------------------------- watch

	private void drawWatch(float watch) {
		float keep = alpha;
		alpha = keep * watch;

		float slide = (1 - watch) * 12;

		GL11.glPushMatrix();
		GL11.glTranslatef(0, slide, 0);

		rect(0, TOP_H, W, H, BG, 255);

		Video video = watching;

		if (video == null) {
			GL11.glPopMatrix();
			alpha = keep;
			return;
		}

		watchTime += dt;

		Yt.WatchState state = yt.watch(video.id);
		YtApi.Watch info = state.watch;

		float fullZ = smoothInOut(fullT);
		float viewH = H - TOP_H;
		float reveal = smoothInOut(theaterT);
		float mainW = (W - 156.0F) * (1 - reveal) + W * reveal;
		watchMainR = mainW;

		watchScroll.update(Math.max(0, watchContent - viewH), dt);

		float relY = TOP_H - watchScroll.pos;

		float pin = Math.max(-watchScroll.pos, Math.min(0, viewH - mainHeight));
		float enter = smooth(clamp(watchTime / 0.25F));
		float relBot = relY;

		clipTop = TOP_H;
		clipBottom = H;

		if (reveal < 0.6F) {
			float sideA = alpha;
			alpha = sideA * (1 - reveal / 0.6F);
			relBot = drawRelated(state, mainW, relY + (1 - enter) * 8);
			alpha = sideA;
		}

		float playerY = TOP_H + pin + (1 - enter) * 8;

		// cover the main column so the related column never shows through
		rect(0, TOP_H, mainW, H, BG, 255);
		mainHeight = drawPlayerColumn(video, info, state, mainW, playerY) - playerY + 8;

		watchContent = Math.max(relBot - relY + 8, mainHeight);

		clipTop = -1E9F;
		clipBottom = 1E9F;

		if (reveal < 0.999F) {
			rect(mainW, TOP_H, mainW + 1, H, LINE, (int) (255 * (1 - reveal)));
		}

		watchScroll.drawBar(W - 4, TOP_H + 4, H - 4, watchContent, ACCENT, INK, alpha,
				watchScroll.onBar(mouseX, mouseY) || held == watchScroll && dragging == DRAG_THUMB);

		if (fullZ > 0.001F) {
			drawFullPlayer(fullZ);
		}

		GL11.glPopMatrix();
		alpha = keep;
	}

	/** The always 16:9 player plus everything that belongs to the video. */
	private float drawPlayerColumn(Video video, YtApi.Watch info, Yt.WatchState state, float mainW, float playerY) {
		float mainX = 10;
		float mainR = mainW - 10;
		float mainWidth = mainR - mainX;

		float playerHeight = mainWidth * 9.0F / 16.0F;

		// once the full player has taken over, it draws the picture itself
		if (smoothInOut(fullT) < 0.999F) {
			drawPlayer(mainX, playerY, mainWidth, playerHeight);
		}

		float textY = playerY + playerHeight + 6;
		String titleText = info != null ? info.title : video.title;

		for (String line : wrap(titleText, mainWidth, 1.05F, 2)) {
			text(line, mainX, textY, TEXT, 255, 1.05F);
			textY += 11;
		}

		// channel row
		textY += 3;

		float actions = mainR - 76;
		String channel = info != null ? info.channel : video.channel;
		String avatar = info != null && info.avatar != null ? info.avatar : video.avatar;
		float nameW = Math.min(mainWidth - 156, font.width(channel, 0.85F));
		float h = hover(804, pointerFree() && inClip() && in(mainX, textY, nameW + 30, 22));

		avatar(avatar, channel, mainX, textY, 22);
		text(font.trim(channel, mainWidth - 156, 0.85F), mainX + 28, textY + 2, blend(TEXT, ACCENT, h), 255, 0.85F);

		if (info != null && !info.subscribers.isEmpty()) {
			text(font.trim(info.subscribers, mainWidth - 156, 0.62F), mainX + 28, textY + 12, DIM, 255, 0.62F);
		}

		addHit(mainX, textY, nameW + 30, 22, K_CHANNEL, null);

		button(actions - 48, textY + 3, 44, 15, "Theater", YtModule.check("Theater Mode", false), 809, K_THEATER, null);
		button(actions, textY + 3, 34, 15, "Full", false, 805, K_FULL, null);
		button(actions + 38, textY + 3, 38, 15, "Web", false, 806, K_WEB, null);

		textY += 28;

		/*
		 * Description, wrapped to the column: three lines until a click
		 * expands it; it grows downward with the page.
		 */
		String meta = info == null ? video.meta : (info.views + "  " + info.date).trim();
		List<String> desc = new ArrayList<String>();

		if (info != null) {
			for (String line : info.description.split("\n")) {
				String[] rows = line.trim().isEmpty() ? new String[] { " " } : wrap(line, mainWidth - 12, 0.68F, 50);

				for (String row : rows) {
					desc.add(row);
				}
			}
		}

		int shown = descOpen ? desc.size() : Math.min(3, desc.size());
		float descHeight = 16 + shown * 9 + (desc.size() > 3 ? 12 : 0) + 4;
		boolean over = pointerFree() && inClip() && in(mainX, textY, mainWidth, descHeight);
		float hover = hover(807, over);

		rect(mainX, textY, mainR, textY + descHeight, INK, (int) (10 + 6 * hover));
		text(font.trim(meta, mainWidth - 12, 0.72F), mainX + 6, textY + 5, TEXT, 255, 0.72F);

		float dy = textY + 16;

		for (int i = 0; i < shown; i++) {
			text(desc.get(i), mainX + 6, dy, DIM, 255, 0.68F);
			dy += 9;
		}

		if (desc.size() > 3) {
			text(descOpen ? "Show less" : "...more", mainX + 6, dy + 1, TEXT, 255, 0.68F);
		}

		if (desc.size() > 3) {
			addHit(mainX, textY, mainWidth, descHeight, K_MORE_TEXT, null);
		}

		if (info == null && state.error == null) {
			loadingDots(mainX + mainWidth / 2.0F, textY + descHeight / 2.0F + 4);
		} else if (state.error != null) {
			text(font.trim("Couldn't load: " + state.error, mainWidth - 12, 0.68F), mainX + 6, textY + 16, DIM, 255, 0.68F);
		}

		return textY + descHeight;
	}

	/** The player: video when available, dots while it starts. */
	private void drawPlayer(float x, float y, float w, float h) {
		rect(x, y, x + w, y + h, 0x000000, 255);

		String error = YtPlayer.ready();

		if (!error.isEmpty()) {
			centered(font.trim(error, w - 12, 0.75F), x + w / 2.0F, y + h / 2.0F - 3, 0xB0B0B0, 255, 0.75F);
			return;
		}

		float scale = MusicFont.ppu() > 0 ? MusicFont.ppu() : 2.0F;
		int pw = Math.round(w * scale);
		int ph = Math.round(h * scale);

		if (player.videoId() == null || !player.videoId().equals(watching.id)) {
			player.play(watching.id, pw, ph);
		} else {
			player.fit(pw, ph);
		}

		int texture = player.frame();

		if (texture > 0) {
			image(texture, x, y, w, h, 1.0F);
		} else {
			loadingDots(x + w / 2.0F, y + h / 2.0F);
		}

		if (y + h > clipTop && y < clipBottom) {
			playerX = x;
			playerY = y;
			playerW = w;
			playerH = h;
		}
	}

	/**
	 * Grows the player from its place in the column to fill the window
	 * over a black backdrop, with a button to leave.
	 */
	private void drawFullPlayer(float opacity) {
		float mainX = 10;
		float mainY = 36;
		float mainR = watchMainR - 10;
		float smallW = mainR - mainX;

		float maxW = W;
		float maxH = maxW * 9 / 16.0F;

		if (maxH > H) {
			maxH = H;
			maxW = maxH * 16 / 9.0F;
		}

		float fx = mainX + ((W - maxW) / 2.0F - mainX) * opacity;
		float fy = mainY + ((H - maxH) / 2.0F - mainY) * opacity;
		float fw = smallW + (maxW - smallW) * opacity;
		float fh = fw * 9.0F / 16.0F;

		// once it mostly covers the page, only the full player takes taps
		if (opacity > 0.5F) {
			hits.clear();
		}

		rect(0, 0, W, H, 0x000000, (int) (255 * opacity));

		drawPlayer(fx, fy, fw, fh);

		if (opacity > 0.9F) {
			float h = hover(808, pointerFree() && in(6, 6, 18, 18));

			rect(6, 6, 24, 24, 0x000000, (int) ((60 + 100 * h) * (overPlayer || h > 0.01F ? 1 : 0.4F)));
			chevronLeft(15, 15, 0xFFFFFF, 255);
			hits.add(new Hit(6, 6, 18, 18, K_CLOSE, null));
		}
	}

	/** The related column beside the player; returns the y below it. */
	private float drawRelated(Yt.WatchState state, float mainW, float relY) {
		float rx = mainW + 8;
		float rr = W - 8;
		float rw = rr - rx;
		float y = relY + 8;
		List<Video> related;

		synchronized (state.related) {
			related = new ArrayList<Video>(state.related);
		}

		float small = 62;
		float thumb = small * 9.0F / 16.0F;
		float card = thumb + 6;
		int first = Math.max(0, (int) ((clipTop - y) / card) - 1);

		for (int i = first; i < related.size(); i++) {
			float cy = y + i * card;

			if (cy > clipBottom) {
				break;
			}

			Video video = related.get(i);
			float h = hover(i % 600, pointerFree() && inClip() && in(rx, cy, rw, thumb));

			rect(rx - 3, cy - 2, rr + 3, cy + thumb + 2, INK, (int) (8 * h));
			rect(rx, cy, rx + small, cy + thumb, TILE, 255);

			Yt.Picture picture = yt.picture(video.thumb());

			if (picture != null) {
				image(picture.texture, rx, cy, small, thumb, 1.0F);
			}

			badge(video, rx + small, cy + thumb, 1.0F);

			float tx = rx + small + 5;
			float tw = rr - tx;
			float ty = cy;

			for (String line : wrap(video.title, tw, 0.66F, 2)) {
				text(line, tx, ty, TEXT, 255, 0.66F);
				ty += 7.5F;
			}

			text(font.trim(video.channel, tw, 0.58F), tx, ty + 1, DIM, 255, 0.58F);
			text(font.trim(video.meta, tw, 0.58F), tx, ty + 8, DIM, 255, 0.58F);

			addHit(rx, cy, rw, thumb, K_VIDEO, video);
		}

		float bottomY = y + related.size() * card;

		if (state.watch == null && state.error == null || state.relatedLoading) {
			loadingDots(rx + rw / 2.0F, bottomY + 10);
			bottomY += 24;
		}

		if (state.relatedNext != null && !state.relatedLoading && bottomY - H < 200.0F) {
			yt.moreRelated(state);
		}

		return bottomY;
	}

	// ----------------------------------------------------- immersion

	/**
	 * Forwards the mouse to the player, converted to the pixels the
	 * player renders at.
	 */
	private void pointPlayer() {
		boolean inside = playerW > 0 && pointerFree() && !menuOpen && in(playerX, playerY, playerW, playerH);

		if (inside || playerHeld) {
			int px = (int) ((mouseX - playerX) / playerW * player.pixelW());
			int py = (int) ((mouseY - playerY) / playerH * player.pixelH());

			if (px != lastPlayerX || py != lastPlayerY) {
				player.mouseMove(px, py, playerHeld);
				lastPlayerX = px;
				lastPlayerY = py;
			}

		} else if (overPlayer) {
			player.mouseLeft();
			lastPlayerX = -1;
		}

		overPlayer = inside;
	}

	// ----------------------------------------------------------- toast

	private void drawNotice() {
		String msg = yt.notice;
		long since = System.currentTimeMillis() - yt.noticeAt;

		if (msg == null || msg.isEmpty() || since > 3200) {
			return;
		}

		float fade = clamp(Math.min(since / 150.0F, (3200 - since) / 300.0F));
		float w = Math.min(W - 40, font.width(msg, 0.8F) + 16);
		float x = (W - w) / 2.0F;
		float y = H - 26 + (1 - fade) * 6;

		rect(x, y, x + w, y + 16, TOAST, (int) (245 * fade));
		rect(x, y, x + 2, y + 16, RED, (int) (255 * fade));
		text(font.trim(msg, w - 14, 0.8F), x + 9, y + 4.5F, TEXT, (int) (255 * fade), 0.8F);
	}

	// ----------------------------------------------------------- input

	boolean press(float mx, float my, int button) {
		mouseX = mx;
		mouseY = my;

		if (mx < 0 || my < 0 || mx >= W || my >= H) {
			searchFocused = false;
			return false;
		}

		if (button == 3) {
			back();
			return true;
		}

		if (button != 0) {
			return true;
		}

		if (menuOpen && !inMenu(mx, my)) {
			menuOpen = false;
			return true;
		}

		if (playerW > 0 && !menuOpen && in(playerX, playerY, playerW, playerH) && !(full && in(6, 6, 18, 18))) {
			int px = (int) ((mouseX - playerX) / playerW * player.pixelW());
			int py = (int) ((mouseY - playerY) / playerH * player.pixelH());
			player.mouseButton(px, py, true);
			playerHeld = true;
			searchFocused = false;
			return true;
		}

		if (full) {
			startTouch(null, false, mx, my);
			return true;
		}

		if (my < TOP_H || menuOpen) {
			selectAll = false;
			searchFocused = my < TOP_H && in(SEARCH_X, SEARCH_Y, SEARCH_W, 18);

			if (!searchFocused) {
				startTouch(null, false, mx, my);
			}

			return true;
		}

		searchFocused = false;

		if (watchOpen) {

			if (watchScroll.onBar(mx, my)) {
				startThumb(watchScroll, my);
			} else {
				startTouch(watchScroll, false, mx, my);
			}

			return true;
		}

		if (mx < SIDE_W) {

			if (sideScroll.onBar(mx, my)) {
				startThumb(sideScroll, my);
			} else {
				startTouch(my >= TOP_H + 6 && my < H - 6 ? sideScroll : null, true, mx, my);
			}

			return true;
		}

		if (listScroll.onBar(mx, my)) {
			startThumb(listScroll, my);
		} else {
			startTouch(my >= HEAD_H ? listScroll : null, false, mx, my);
		}

		return true;
	}

	private void startThumb(Scroller s, float my) {
		dragging = DRAG_THUMB;
		held = s;
		float top = s.thumbY();
		float h = s.thumbH();
		grab = my >= top && my < top + h ? my - top : h / 2.0F;
		s.dragThumb(my, grab);
	}

	private void startTouch(Scroller s, boolean side, float mx, float my) {
		dragging = DRAG_TOUCH;
		held = s;
		pressSide = side;
		pressX = mx;
		pressY = my;
		moved = false;
	}

	void release(int button) {

		if (button != 0) {
			return;
		}

		if (playerHeld) {
			playerHeld = false;
			// guarded against a zero-size player rectangle
			int px = (int) ((mouseX - playerX) / Math.max(1, playerW) * player.pixelW());
			int py = (int) ((mouseY - playerY) / Math.max(1, playerH) * player.pixelH());
			player.mouseButton(px, py, false);
			return;
		}

		if (dragging == DRAG_TOUCH) {

			if (moved && held != null) {
				held.letGo();
			} else if (pressSide && pressY >= TOP_H + 6 && pressY < H - 6) {
				tapSidebar(pressY);
			} else if (!moved) {
				tap(pressX, pressY);
			}
		}

		dragging = 0;
		held = null;
	}

	private void tapSidebar(float my) {
		float y = TOP_H + 6 - sideScroll.pos;

		for (Nav it : navItems()) {
			float h = it.header ? 18 : 15;

			if (!it.header && my >= y && my < y + h) {
				backStack.clear();
				show(it.page);
				return;
			}

			y += h;
		}
	}

	private void tap(float mx, float my) {

		for (int i = hits.size() - 1; i >= 0; i--) {
			Hit hit = hits.get(i);

			if (mx >= hit.x && mx < hit.x + hit.w && my >= hit.y && my < hit.y + hit.h) {
				act(hit);
				return;
			}
		}
	}

	private void act(Hit hit) {
		Minecraft mc = Minecraft.getMinecraft();

		switch (hit.kind) {
			case K_VIDEO:
				openWatch((Video) hit.data);
				break;
			case K_RETRY:
				yt.retry((Yt.Feed) hit.data);
				break;
			case K_BROWSER_LOGIN:
				yt.signInFromBrowser(mc, false, new Runnable() {
					@Override
					public void run() {
						wantBrowserLogin = true;
					}
				});
				break;
			case K_BACK:
				goBack();
				break;
			case K_CLOSE:
				closeWatch();
				break;
			case K_HOME: {
				/*
				 * Fresh start: back stack and watch page go, then Home
				 * if another page is showing — or just scroll to the top.
				 */
				menuOpen = false;
				searchFocused = false;
				watchOpen = false;
				watchHistory.clear();
				backStack.clear();

				Page home = new Page(P_HOME, "Home");

				if (home.same(page)) {
					listScroll.target = 0;
				} else {
					show(home);
				}

				break;
			}
			case K_CHANNEL: {
				Video video = watching;
				YtApi.Watch channel = video == null ? null : yt.watch(video.id).watch;
				String id = channel != null && channel.channelId != null ? channel.channelId
						: video == null ? null : video.channelId;
				String name = channel != null ? channel.channel : video == null ? "" : video.channel;

				if (id != null) {
					watchOpen = false;
					Page page = new Page(P_CHANNEL, name);
					page.key = id;
					open(page);
				}

				break;
			}
			case K_LOGIN:
				watchOpen = false;

				if (page.kind != P_LOGIN) {
					open(new Page(P_LOGIN, "Sign in"));
				}

				break;
			case K_LOGOUT:
				menuOpen = false;
				watchOpen = false;
				yt.logout();
				backStack.clear();
				show(new Page(P_HOME, "Home"));
				break;
			case K_MENU_PAGE: {
				int kind = ((Integer) hit.data).intValue();
				String title = kind == P_SUBS ? "Subscriptions" : kind == P_HISTORY ? "History" : "Liked videos";
				menuOpen = false;
				watchOpen = false;
				open(new Page(kind, title));
				break;
			}
			case K_THEME:
				YtModule.toggleDark();
				break;
			case K_THEATER:
				YtModule.toggleTheater();
				break;
			case K_AVATAR:
				menuOpen = !menuOpen;
				break;
			case K_FULL:
				full = !full;
				break;
			case K_WEB:

				if (watching != null) {
					player.pause();
					WebCommand.openUrl(mc, "https://www.youtube.com/watch?v=" + watching.id);
				}

				break;
			case K_MORE_TEXT:
				descOpen = !descOpen;
				break;
			case K_REFRESH:
				refreshAt = System.currentTimeMillis();
				menuOpen = false;
				yt.refresh();

				// the list restarts from the top; the watch page keeps its place
				if (!watchOpen) {
					pageTime = 0.0F;
					listScroll.reset();
					content = 0.0F;
				}

				break;
			case K_NONE:
				break;
		}
	}

	// ------------------------------------------------------- watching

	private void openWatch(Video video) {

		if (watchOpen && watching != null) {

			if (watching.id.equals(video.id)) {
				return;
			}

			watchHistory.add(new Visit(watching, watchScroll.target, watchContent, mainHeight));

			if (watchHistory.size() > 40) {
				watchHistory.remove(0);
			}

		} else {
			watchHistory.clear();
		}

		showWatch(video);
	}

	private void showWatch(Video video) {
		watching = video;
		watchOpen = true;
		watchTime = 0.0F;
		descOpen = false;
		mainHeight = 0.0F;
		watchScroll.reset();
		searchFocused = false;
		yt.retryWatch(video.id);
		yt.watch(video.id);
	}

	private void closeWatch() {

		if (!watchHistory.isEmpty()) {
			Visit back = watchHistory.remove(watchHistory.size() - 1);
			showWatch(back.video);
			watchContent = back.content;
			mainHeight = back.side;
			watchScroll.pos = back.scroll;
			watchScroll.target = back.scroll;
			watchTime = 1.0F;
			return;
		}

		watchOpen = false;
	}

	void wheel(float mx, float my, int turn) {
		float step = -Math.signum(turn) * 50.0F;

		if (full) {
			// the full player ignores the wheel
		} else if (watchOpen) {
			watchScroll.push(step);
		} else if (mx < SIDE_W) {
			sideScroll.push(step * 0.6F);
		} else {
			listScroll.push(step);
		}
	}

	// ------------------------------------------------------- keyboard

	boolean key(char ch, int code) {

		if (typing()) {

			if (code == Keyboard.KEY_RETURN || code == Keyboard.KEY_NUMPADENTER) {
				search();
			} else if (code == Keyboard.KEY_BACK) {
				if (selectAll || GuiScreen.isCtrlKeyDown()) {
					query = "";
					selectAll = false;
				} else if (!query.isEmpty()) {
					query = query.substring(0, query.length() - 1);
				}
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

		if (watchOpen) {

			if (code == Keyboard.KEY_SPACE || code == Keyboard.KEY_K) {
				player.toggle();
				return true;
			}

			if (code == Keyboard.KEY_LEFT || code == Keyboard.KEY_J) {
				player.seekBy(code == Keyboard.KEY_J ? -10 : -5);
				return true;
			}

			if (code == Keyboard.KEY_RIGHT || code == Keyboard.KEY_L) {
				player.seekBy(code == Keyboard.KEY_L ? 10 : 5);
				return true;
			}

			if (code == Keyboard.KEY_F) {
				full = !full;
				return true;
			}

			if (code == Keyboard.KEY_T) {
				YtModule.toggleTheater();
				return true;
			}
		}

		return false;
	}

	private void type(String text) {

		if (text == null) {
			return;
		}

		String clean = text.replace('\n', ' ').replace('\r', ' ');
		query = (selectAll ? "" : query) + clean;

		if (query.length() > 100) {
			query = query.substring(0, 100);
		}

		selectAll = false;
	}

	void searchFor(String text) {
		query = text;
		search();
	}

	private void search() {
		String q = query.trim();

		if (q.isEmpty()) {
			return;
		}

		searchFocused = false;
		watchOpen = false;
		menuOpen = false;

		Page page = new Page(P_SEARCH, q);
		page.key = q;
		open(page);
	}

	private void open(Page target) {

		if (!target.same(page)) {
			page.scroll = listScroll.target;
			page.content = content;
			backStack.add(page);

			if (backStack.size() > 30) {
				backStack.remove(0);
			}
		}

		show(target);
	}

	private void goBack() {

		if (!backStack.isEmpty()) {
			Page back = backStack.remove(backStack.size() - 1);
			show(back);
			content = back.content;
			listScroll.pos = back.scroll;
			listScroll.target = back.scroll;
			pageTime = 1.0F;
		}
	}

	private void show(Page target) {
		boolean same = target.same(page);
		page = target;

		if (!same) {
			pageTime = 0.0F;
			listScroll.reset();
			content = 0.0F;
		}
	}

	private static final class Page {

		final int kind;

		final String title;

		/** Feed key: search query or channel id. */
		String key = "";

		float scroll;

		float content;

		Page(int kind, String title) {
			this.kind = kind;
			this.title = title;
		}

		boolean same(Page other) {
			return other != null && other.kind == kind && other.key.equals(key);
		}

	}

	// --------------------------------------------------------- watch nav

	/** One step of the watch breadcrumb; scroll restored on back. */
	private static final class Visit {

		final Video video;

		final float scroll;

		final float content;

		final float side;

		Visit(Video video, float scroll, float content, float side) {
			this.video = video;
			this.scroll = scroll;
			this.content = content;
			this.side = side;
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

	// ---------------------------------------------------------- search UI

	private void drawSearchField(float x, float y, float w) {
		float h = hover(765, in(x, y, w, 18) || searchFocused);

		rect(x, y, x + w, y + 18, INK, (int) (10 + 8 * h));
		rect(x, y + 17, x + w, y + 18, searchFocused ? ACCENT : LINE, 255);

		magnifier(x + 6, y + 5, searchFocused ? TEXT : DIM);

		float tx = x + 20;

		if (query.isEmpty()) {
			text("Search", tx, y + 5, FAINT, 255, 0.9F);
		} else {
			String shown = query;

			while (shown.length() > 1 && font.width(shown, 0.9F) > w - 28) {
				shown = shown.substring(1);
			}

			if (selectAll) {
				rect(tx - 1, y + 3, tx + font.width(shown, 0.9F) + 1, y + 15, ACCENT, 90);
			}

			text(shown, tx, y + 5, TEXT, 255, 0.9F);
			tx += font.width(shown, 0.9F);
		}

		if (searchFocused && time % 1.0F < 0.55F) {
			rect(tx + 1, y + 4, tx + 2, y + 14, TEXT, 220);
		}
	}

	// ---------------------------------------------------------- helpers

	private void avatar(String url, String name, float x, float y, float size) {
		rect(x, y, x + size, y + size, TILE, 255);

		Yt.Picture picture = yt.picture(url);

		if (picture != null) {
			image(picture.texture, x, y, size, size, 1.0F);
		} else if (name != null && !name.isEmpty()) {
			float s = size / 16.0F;
			centered(name.substring(0, 1), x + size / 2.0F, y + size / 2.0F - 4 * s, DIM, 255, s);
		}
	}

	private void frame(float x, float y, float w, float h, int color, int a) {
		rect(x, y, x + w, y + 1, color, a);
		rect(x, y + h - 1, x + w, y + h, color, a);
		rect(x, y + 1, x + 1, y + h - 1, color, a);
		rect(x + w - 1, y + 1, x + w, y + h - 1, color, a);
	}

	private void addHit(float x, float y, float w, float h, int kind, Object data) {
		float top = Math.max(y, clipTop);
		float bottom = Math.min(y + h, clipBottom);

		if (bottom > top) {
			hits.add(new Hit(x, top, w, bottom - top, kind, data));
		}
	}

	private boolean mainBarHot() {
		return listScroll.onBar(mouseX, mouseY) || held == listScroll && dragging == DRAG_THUMB;
	}

	/** False while a drag is under way or the player holds the mouse. */
	private boolean pointerFree() {
		return (dragging == 0 || dragging == DRAG_TOUCH && !moved) && !playerHeld;
	}

	private boolean in(float x, float y, float w, float h) {
		return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
	}

	private boolean inClip() {
		return mouseY >= clipTop && mouseY < clipBottom;
	}

	private float hover(int id, boolean on) {
		hover[id] = ease(hover[id], on ? 1.0F : 0.0F, 16.0F);
		return hover[id];
	}

	/** Frame-rate independent ease toward the target. */
	private float ease(float value, float target, float rate) {
		return value + (target - value) * (1.0F - (float) Math.exp(-rate * dt));
	}

	private static float smooth(float t) {
		float u = 1 - clamp(t);
		return 1 - u * u * u;
	}

	private static float smoothInOut(float t) {
		float u = clamp(t);
		return u < 0.5F ? 4 * u * u * u : 1 - (float) Math.pow(-2 * u + 2, 3) / 2.0F;
	}

	private static float clamp(float v) {
		return Math.max(0.0F, Math.min(1.0F, v));
	}

	/** 0 with the edge still outside the clip, 1 once fully inside. */
	private static float fadeEdge(float y, float h, float top, float bottom) {

		if (y + h < top || y > bottom) {
			return 0;
		}

		return clamp(Math.min((y - top) / 8 + 1, (bottom - (y + h)) / 8 + 1));
	}

	private static int blend(int a, int b, float k) {
		int r = (int) ((a >> 16 & 255) + ((b >> 16 & 255) - (a >> 16 & 255)) * k);
		int g = (int) ((a >> 8 & 255) + ((b >> 8 & 255) - (a >> 8 & 255)) * k);
		int bl = (int) ((a & 255) + ((b & 255) - (a & 255)) * k);
		return r << 16 | g << 8 | bl;
	}

	private String[] wrap(String text, float width, float scale, int lines) {
		String key = text + '\u0000' + (int) width + '\u0000' + scale + '\u0000' + lines;
		String[] cached = wraps.get(key);

		if (cached != null) {
			return cached;
		}

		List<String> out = new ArrayList<String>();
		String rest = text.trim();

		while (!rest.isEmpty() && out.size() < lines) {

			if (out.size() == lines - 1 || font.width(rest, scale) <= width) {
				out.add(font.trim(rest, width, scale));
				break;
			}

			int cut = rest.length();

			while (cut > 1 && font.width(rest.substring(0, cut), scale) > width) {
				cut--;
			}

			int space = rest.lastIndexOf(' ', cut);

			if (space > cut - 10 && space > 0) {
				cut = space;
			}

			out.add(rest.substring(0, cut).trim());
			rest = rest.substring(cut).trim();
		}

		String[] result = out.toArray(new String[out.size()]);

		if (wraps.size() > 800) {
			wraps.clear();
		}

		wraps.put(key, result);
		return result;
	}

	private void hint(String text, float top, float bottom) {
		float fade = smooth(Math.min(1.0F, pageTime / 0.3F));
		centered(text, (SIDE_W + W) / 2.0F, (top + bottom) / 2.0F - 4 + (1 - fade) * 6, DIM, (int) (255 * fade), 0.85F);
	}

	private void loadingDots(float cx, float cy) {
		for (int i = 0; i < 3; i++) {
			float wave = (float) Math.sin(time * 6 - i * 0.8F) * 0.5F + 0.5F;
			float radius = 1.5F + wave * 1.2F;
			float x = cx - 8 + i * 8;

			rect(x - radius, cy - radius, x + radius, cy + radius, DIM, (int) (110 + 145 * wave));
		}
	}

	private void button(float x, float y, float w, float h, String label, boolean primary, int id, int kind, Object data) {
		float hover = hover(id, pointerFree() && in(x, y, w, h));

		if (primary) {
			rect(x, y, x + w, y + h, ACCENT, (int) (200 + 55 * hover));
		} else {
			rect(x, y, x + w, y + h, INK, (int) (14 + 16 * hover));
		}

		centered(label, x + w / 2.0F, y + h / 2.0F - 3.5F, primary ? 0xFFFFFF : blend(DIM, TEXT, hover), 255, h >= 15 ? 0.78F : 0.72F);
		addHit(x, y, w, h, kind, data);
	}

	private void text(String text, float x, float y, int color, int a, float scale) {
		float height = 8 * scale;

		if (y + height <= clipTop || y >= clipBottom) {
			return;
		}

		if (y < clipTop || y + height > clipBottom) {
			a = (int) (a * clamp(Math.min((y + height - clipTop) / height, (clipBottom - y) / height)));
		}

		a *= alpha;

		if (a < 3) {
			return;
		}

		font.draw(text, x, y, a << 24 | color & 0xFFFFFF, scale);
	}

	private void centered(String text, float cx, float y, int color, int a, float scale) {
		text(text, cx - font.width(text, scale) / 2.0F, y, color, a, scale);
	}

	private void rect(float x1, float y1, float x2, float y2, int color, int a) {
		float top = Math.max(y1, clipTop);
		float bottom = Math.min(y2, clipBottom);

		a = (int) (Math.max(0, Math.min(255, a)) * alpha);

		if (a <= 0 || x2 <= x1 || bottom <= top) {
			return;
		}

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

	/** A filled triangle; enough to draw an arrow. */
	private void triangle(float x1, float y1, float x2, float y2, float x3, float y3, int color, int a) {
		a *= alpha;

		if (a <= 0) {
			return;
		}

		// triangles are drawn whole or not at all, never sliced by the clip
		float low = Math.min(y1, Math.min(y2, y3));
		float high = Math.max(y1, Math.max(y2, y3));

		if (low < clipTop || high > clipBottom) {
			return;
		}

		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glColor4f((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F, a / 255.0F);

		Tessellator tes = Tessellator.instance;
		tes.startDrawing(GL11.GL_TRIANGLES);
		tes.addVertex(x1, y1, 0);
		tes.addVertex(x2, y2, 0);
		tes.addVertex(x3, y3, 0);
		tes.draw();

		GL11.glEnable(GL11.GL_TEXTURE_2D);
	}

	private void image(int texture, float x, float y, float w, float h, float fade) {

		if (texture <= 0 || fade <= 0.01F) {
			return;
		}

		// the edges are snapped, not the size, so neighbouring tiles meet
		float right = MusicFont.snap(x + w);
		float left = MusicFont.snap(x);
		float bottom = MusicFont.snap(y + h);
		float top = MusicFont.snap(y);
		float span = bottom - top;

		// nothing to draw for a zero-height quad
		if (span <= 0.0F) {
			return;
		}

		float v1 = (Math.max(top, clipTop) - top) / span;
		float v2 = (Math.min(bottom, clipBottom) - top) / span;

		if (v2 <= v1) {
			return;
		}

		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
		GL11.glColor4f(1.0F, 1.0F, 1.0F, fade * alpha);

		Tessellator tes = Tessellator.instance;
		tes.startDrawingQuads();
		tes.addVertexWithUV(left, bottom, 0, 0, v2);
		tes.addVertexWithUV(right, bottom, 0, 1, v2);
		tes.addVertexWithUV(right, top, 0, 1, v1);
		tes.addVertexWithUV(left, top, 0, 0, v1);
		tes.draw();
	}

	private void chevronLeft(float cx, float cy, int color, int a) {
		for (int i = 0; i < 5; i++) {
			rect(cx + 1.5F - i, cy - 5 + i, cx + 3 - i, cy - 3.5F + i, color, a);
			rect(cx + 1.5F - i, cy + 3.5F - i, cx + 3 - i, cy + 5 - i, color, a);
		}
	}

	private void magnifier(float x, float y, int color) {
		rect(x + 1, y, x + 5, y + 1, color, 255);
		rect(x + 1, y + 5, x + 5, y + 6, color, 255);
		rect(x, y + 1, x + 1, y + 5, color, 255);
		rect(x + 5, y + 1, x + 6, y + 5, color, 255);
		rect(x + 5, y + 5, x + 6.5F, y + 6.5F, color, 255);
		rect(x + 6, y + 6, x + 8, y + 8, color, 255);
	}

	private static final class Hit {

		final float x;

		final float y;

		final float w;

		final float h;

		final int kind;

		final Object data;

		Hit(float x, float y, float w, float h, int kind, Object data) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			this.kind = kind;
			this.data = data;
		}

	}

}
