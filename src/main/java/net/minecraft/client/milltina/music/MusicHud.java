/*
 * Draws a floating "now playing" card each frame from render. render pulls the current song,
 * lyrics and cover from Music and MusicPlayer, eases fade, accent, theme and the lyric crossfade
 * by real frame time, and paints with raw GL quads and MusicFont. Each frame render records the
 * card's on-screen rectangle in static fields that startDrag hit-tests. chatDrag then moves the
 * stored position, kept as a screen fraction, until the left button is released. endDrag or
 * resetPosition writes the position to a properties file that load reads once, on the first
 * render. All state is static and shared across calls.
 */
package net.minecraft.client.milltina.music;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.Tessellator;

import org.lwjgl.input.Mouse;

import static org.lwjgl.opengl.GL11.*;

/**
 * The "Now Playing" card drawn over the game. It shows while the module is
 * enabled, a song is loaded, and neither the player screen, the 3D player
 * nor the debug screen is open.
 *
 * Layout is one anchor that scales: the width is fixed, and the card grows
 * downward only while lyrics show. The box reserves that lyric space even
 * before a lyric arrives, so the card's position never jumps as lyrics start.
 */
public final class MusicHud {
    private MusicHud() {
    }

    /**
     * Unscaled card size; everything is drawn under glScalef(scale), so on screen the card is
     * CARD_W * scale wide, e.g. 150 * 1.5 = 225.
     */
    private static final float CARD_W = 150f;
    private static final float CARD_H = 32f;

    // Position is a fraction of the screen, not pixels, so it survives
    // window resizes. -1 means "anchored to the top right" and is the default.
    private static float posX = -1;
    private static float posY = -1;
    /**
     * Set on the first load attempt, so the properties file is read at most once per session.
     */
    private static boolean loaded;

    /**
     * grabX/grabY hold the cursor's offset inside the card at press time, so dragging keeps that
     * point under the cursor instead of snapping the corner to it.
     */
    private static boolean dragging;
    private static float grabX, grabY;
    /**
     * Last frame's card rectangle in scaled screen units, written by render and read by startDrag;
     * boxShown goes false below 0.05 fade, so an almost invisible card cannot be grabbed.
     */
    private static float boxX, boxY, boxW, boxH;
    private static boolean boxShown;

    // Fade animation, eased over real time.
    private static float shown;
    /**
     * nanoTime of the previous render; 0 before the first frame, which then uses a fixed dt of
     * 0.016 s.
     */
    private static long lastFrame;

    // Lyric crossfade state: which line is shown, and progress 0..1.
    private static int lyricIndex = -1;
    private static String lyricOld = "", lyricNow = "";
    private static String transOld = "", transNow = "";
    /**
     * lyricIndex -1 means no current line, and lyricMove 1 means no crossfade is running.
     */
    private static float lyricMove = 1;

    // Cached fits of each text line.
    private static final Line NAME = new Line();
    private static final Line SUB = new Line();
    /**
     * Each slot has its own cache so alternating old and new text does not force a refit every
     * frame.
     */
    private static final Line LYRIC_NOW = new Line();
    private static final Line LYRIC_OLD = new Line();
    private static final Line TRANS_NOW = new Line();
    private static final Line TRANS_OLD = new Line();

    // Accent eases instead of snapping on track change.
    private static int accent = 0xE5484D;
    // The card's own theme, eased on its own clock so it keeps animating
    // after the Music app closes to the game.
    private static float dark = -1;
    /**
     * Written by render every frame before lyricLine reads them, since lyricLine takes no color
     * arguments.
     */
    private static int textColor = 0x16181C;
    private static int dimColor = 0x6E7580;

    public static void render(Minecraft mc, ScaledResolution screen) {
        Music.frame(mc);
        load(mc);

        Music music = Music.peek();
        Song song = music == null ? null : music.player.current();
        long now = System.nanoTime();
        // dt is clamped to 0.1 s, so after a 2 s stall the animations advance as if only 0.1 s had
        // passed instead of jumping.
        float dt = lastFrame == 0 ? 0.016f : Math.min(0.1f, (now - lastFrame) / 1e9f);
        lastFrame = now;

        boolean wanted = MusicModule.enabled && song != null
                && !(mc.currentScreen instanceof GuiMusic)
                && !VisionMusic.isActive()
                && !mc.gameSettings.showDebugInfo;
        // Framerate-independent ease.
        shown += ((wanted ? 1f : 0f) - shown) * (1f - (float) Math.exp(-10 * dt));
        // With dt 0.016 the ease factor is 1 - e^-0.16 ≈ 0.148, closing about 15% of the gap per
        // frame; the exp form gives the same rate per second at any frame rate.
        boxShown = shown > 0.05f;
        // A non-null song implies music was non-null, so music is dereferenced safely below.
        if (shown < 0.01f || song == null) {
            return;
        }

        MusicFont font = MusicFont.get();
        MusicPlayer player = music.player;
        float scale = (float) MusicModule.slider("HUD Scale", 1);
        boolean lyricsOn = MusicModule.check("HUD Lyrics", true);
        boolean translationOn = MusicModule.check("Translation", true);

        // Track the current lyric line, looking slightly ahead.
        Lyrics lyrics = player.lyrics();
        // Looking 150 ms ahead starts each line change slightly before its timestamp; a negative
        // index is treated as no line.
        int line = lyrics.indexAt(player.position() + 150);
        // On a line change the shown text becomes the outgoing text and the crossfade restarts
        // from 0.
        if (line != lyricIndex) {
            lyricOld = lyricNow;
            transOld = transNow;
            lyricIndex = line;
            Lyrics.Line found = line < 0 ? null : lyrics.lines.get(line);
            lyricNow = found == null ? "" : found.text;
            transNow = found == null || found.translation == null ? "" : found.translation;
            lyricMove = 0;
        }
        // The crossfade lasts 0.28 s: at 60 fps each frame adds about 0.057, reaching 1 after
        // roughly 17 frames.
        lyricMove = Math.min(1, lyricMove + dt / 0.28f);

        boolean showLyrics = lyricsOn && !lyrics.lines.isEmpty();
        // Reserve the space whenever lyrics are enabled AND the song has any,
        // even before the first line lands, so nothing jumps.
        float lyricH = showLyrics ? (translationOn ? 22 : 14) : 0;
        float w = CARD_W;
        // With translation the lyric area adds two rows, e.g. 32 + 22 = 54 units tall; without it
        // 32 + 14 = 46.
        float h = CARD_H + lyricH;

        int sw = screen.getScaledWidth();
        int sh = screen.getScaledHeight();
        // Default anchor sits 4 units from the top right: on a 427-wide screen at scale 1, x = 427
        // - 150 - 4 = 273.
        float x = posX < 0 ? sw - w * scale - 4 : posX * sw;
        float y = posY < 0 ? 4 : posY * sh;
        // The clamp keeps the whole card on screen; because h includes the lyric area, a card near
        // the bottom is pushed up when lyrics are present.
        x = Math.max(0, Math.min(sw - w * scale, x));
        y = Math.max(0, Math.min(sh - h * scale, y));
        boxX = x;
        boxY = y;
        boxW = w * scale;
        boxH = h * scale;

        // Accent eases toward the cover.
        Music.Cover cover = music.cover(song.cover, 100);
        // With no cover yet the target is the current accent, so the color holds still until one
        // arrives.
        int target = cover == null ? accent : cover.accent;
        accent = mix(accent, target, 1f - (float) Math.exp(-4 * dt));
        // Ease out of the fade: shown 0.5 gives a = 1 - 0.25 = 0.75.
        float a = 1f - (1f - shown) * (1f - shown); // ease out

        glPushMatrix();
        // Prevent pixel shimmer: when fully shown, round the position to a whole
        // framebuffer pixel. Only the fade animation keeps a fractional offset,
        // where blending hides it.
        float sf = screen.getScaleFactor();
        // Example: x = 273.3 with scale factor 2 gives round(546.6) / 2 = 273.5, a whole
        // framebuffer pixel.
        boolean crisp = a >= 0.999f;
        if (crisp) {
            glTranslatef(Math.round(x * sf) / sf, Math.round(y * sf) / sf, 0);
        } else {
            // While fading, the card slides in from up to 6 units to the right.
            glTranslatef(x + (1f - a) * 6f, y, 0);
        }
        glScalef(scale, scale, 1);
        // Rasterize glyphs at the card's real on-screen size.
        MusicFont.pixels(scale * sf, crisp);
        // Alpha test is off so faint fade pixels are not discarded; it is re-enabled after
        // drawing.
        glDisable(GL_ALPHA_TEST);
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

        // Card theme also eases on its own clock, so the fade-out after the
        // Music app closes still animates.
        float toDark = MusicModule.check("Dark Mode", false) ? 1 : 0;
        // The -1 sentinel makes the first frame take the target theme directly instead of easing
        // from light.
        dark = dark < 0 ? toDark : dark + (toDark - dark) * (1f - (float) Math.exp(-9 * dt));
        int cardBg = mix(MusicView.LIGHT[0], MusicView.DARK[0], dark);
        int cardTrack = mix(MusicView.LIGHT[6], MusicView.DARK[6], dark);
        int cardCover = mix(MusicView.LIGHT[7], MusicView.DARK[7], dark);
        textColor = mix(MusicView.LIGHT[2], MusicView.DARK[2], dark);
        dimColor = mix(MusicView.LIGHT[3], MusicView.DARK[3], dark);

        // Background alpha tops out at 235, leaving the card slightly translucent.
        rect(0, 0, w, h, cardBg, (int) (235 * a));
        // Cover.
        rect(5, 4, 29, 28, cardCover, (int) (255 * a));
        if (cover != null) {
            image(cover.texture, 5, 4, 24, a);
        }
        // Track text.
        int textA = (int) (255 * a);
        // Alpha goes in the top byte: textA 255 with 0x16181C gives 0xFF16181C.
        font.draw(NAME.fit(font, song.name, w - 40, 0.85f), 34, 5, (textA << 24) | textColor, 0.85f);
        // Paused takes priority; an empty or "Loading" status falls back to the artists.
        String status = player.paused() ? "Paused" : (player.status().isEmpty() || player.status().equals("Loading") ? song.artists : player.status());
        font.draw(SUB.fit(font, status, w - 40, 0.7f), 34, 16, (textA << 24) | dimColor, 0.7f);
        // Progress.
        float progress = song.durationMs <= 0 ? 0 : (float) player.position() / song.durationMs;
        rect(34, 26, w - 6, 27, cardTrack, (int) (28 * a));
        // The track runs from 34 to w - 6 = 144, and a full fill of (w - 40) = 110 ends exactly
        // there.
        rect(34, 26, 34 + (w - 40) * Math.min(1, progress), 27, accent, textA);

        if (showLyrics) {
            // Cubic ease out: lyricMove 0.5 gives 1 - 0.125 = 0.875.
            float ease = 1 - (1 - lyricMove) * (1 - lyricMove) * (1 - lyricMove);
            // Lyric rows start just under the divider.
            float row = 33;
            rect(0, 32, w, 32.5f, cardTrack, (int) (16 * a));
            // Outgoing line fades up and away, the new one rises to its place,
            // both inside the fixed box, always centered.
            if (ease < 1 && !lyricOld.isEmpty()) {
                // The old line rises up to 6 units and fades as ease grows, while the new line
                // rises from 6 units below into place.
                lyricLine(font, LYRIC_OLD, lyricOld, TRANS_OLD, transOld, w, row - ease * 6, a * (1 - ease), translationOn);
            }
            lyricLine(font, LYRIC_NOW, lyricNow, TRANS_NOW, transNow, w, row + (1 - ease) * 6, a * ease, translationOn);
            // Warm the glyphs the next row transition is about to need.
            if (line + 1 < lyrics.lines.size()) {
                Lyrics.Line coming = lyrics.lines.get(line + 1);
                font.prepare(coming.text, 0.82f, 2);
                if (translationOn) {
                    font.prepare(coming.translation, 0.68f, 2);
                }
            }
        }

        // Restores the texture, alpha test and white color changed above before popping the
        // matrix.
        glEnable(GL_TEXTURE_2D);
        glEnable(GL_ALPHA_TEST);
        glColor4f(1, 1, 1, 1);
        glPopMatrix();
        // Clears the glyph pixel size set before drawing.
        MusicFont.pixels(0, false);
    }

    /**
     * Draws one centered lyric row and its translation 10 units lower at 80% alpha. Rows with an
     * alpha byte below 4 or empty text are skipped.
     */
    private static void lyricLine(MusicFont font, Line main, String lyric, Line tran, String translation,
                                  float w, float y, float a, boolean translationOn) {
        int af = (int) (255 * a);
        if (af < 4 || lyric.isEmpty()) {
            return;
        }
        font.draw(main.fit(font, lyric, w - 12, 0.82f),
                (w - main.width) / 2, y + 2, (af << 24) | textColor, 0.82f);
        if (translationOn && !translation.isEmpty()) {
            font.draw(tran.fit(font, translation, w - 12, 0.68f),
                    (w - tran.width) / 2, y + 12, ((int) (af * 0.8f) << 24) | dimColor, 0.68f);
        }
    }

    /**
     * One fitted text line with its measured width cached. The fit is redone
     * only when the input, the scale, or the budget change, or while the
     * glyphs are not yet ready.
     */
    private static final class Line {
        private String text, out = "";
        private float max, scale, width;
        private boolean done;

        String fit(MusicFont font, String source, float budget, float s) {
            // A new fit happens when the budget, scale or text changes, or on every call until
            // done is true; the identity test skips equals for the same string instance.
            if (!done || budget != max || s != scale || source != text && !source.equals(text)) {
                out = font.trim(source, budget, s);
                width = font.width(out, s);
                // Done needs the source glyphs ready and, when trim returned a different string,
                // the glyphs of "..." as well.
                done = font.ready(source) && (out == source || font.ready("..."));
                text = source;
                max = budget;
                scale = s;
            }
            return out;
        }
    }

    // -- dragging ---------------------------------------------------------

    public static boolean startDrag(int mx, int my) {
        // Half-open hit test against the rectangle from the last render; true means the press
        // started a drag.
        if (!boxShown || mx < boxX || mx >= boxX + boxW || my < boxY || my >= boxY + boxH) {
            return false;
        }
        dragging = true;
        grabX = mx - boxX;
        grabY = my - boxY;
        return true;
    }

    /**
     * Polls the left button directly so a release still ends the drag. Position is stored as a
     * fraction clamped only at 0, e.g. (300 - 20) / 427 ≈ 0.656; render clamps the far edges.
     */
    public static void chatDrag(Minecraft mc, int mx, int my) {
        if (!dragging) {
            return;
        }
        // Stop dragging once the left button is released.
        if (!Mouse.isButtonDown(0)) {
            endDrag();
            return;
        }
        ScaledResolution screen = new ScaledResolution(mc, mc.displayWidth, mc.displayHeight);
        posX = Math.max(0, (mx - grabX) / screen.getScaledWidth());
        posY = Math.max(0, (my - grabY) / screen.getScaledHeight());
    }

    /**
     * Saves only when a drag was active, so repeated calls write the file once.
     */
    public static void endDrag() {
        if (dragging) {
            dragging = false;
            save();
        }
    }

    /** Snap back to the default top-right anchor. */
    static void resetPosition() {
        // -1 on both axes selects the default top-right anchor in render.
        posX = -1;
        posY = -1;
        save();
    }

    // -- persistence ------------------------------------------------------

    private static java.io.File file() {
        // Resolves to music/hud.properties under the game data directory.
        return new java.io.File(new java.io.File(Minecraft.getMinecraft().mcDataDir,
                "music"), "hud.properties");
    }

    private static void load(Minecraft mc) {
        if (loaded) {
            return;
        }
        // Marked before reading, so a missing or broken file is not retried every frame.
        loaded = true;
        java.io.File file = file();
        if (!file.isFile()) {
            return;
        }
        java.util.Properties props = new java.util.Properties();
        try {
            java.io.InputStream in = new java.io.FileInputStream(file);
            try {
                props.load(in);
            } finally {
                in.close();
            }
            // Missing keys default to -1; a bad number is caught below, possibly after posX was
            // already set.
            posX = Float.parseFloat(props.getProperty("x", "-1"));
            posY = Float.parseFloat(props.getProperty("y", "-1"));
        } catch (Exception e) {
            // Lose the position, not the session.
        }
    }

    private static void save() {
        java.util.Properties props = new java.util.Properties();
        props.setProperty("x", String.valueOf(posX));
        props.setProperty("y", String.valueOf(posY));
        try {
            java.io.File file = file();
            // Creates the music directory on first save.
            file.getParentFile().mkdirs();
            java.io.OutputStream out = new java.io.FileOutputStream(file);
            try {
                props.store(out, "Music HUD place, share of the screen; -1 is the default");
            } finally {
                out.close();
            }
        } catch (java.io.IOException e) {
            // The HUD still works for the session; only the next launch is lost.
        }
    }

    // -- drawing ----------------------------------------------------------

    private static int mix(int a, int b, float t) {
        // Per-channel linear blend with +0.5 rounding that drops any alpha byte, e.g.
        // mix(0x000000, 0xFFFFFF, 0.5) gives 127.5 + 0.5 = 128 per channel, 0x808080.
        int r = (int) (((a >> 16) & 255) + (((b >> 16) & 255) - ((a >> 16) & 255)) * t + 0.5f);
        int green = (int) (((a >> 8) & 255) + (((b >> 8) & 255) - ((a >> 8) & 255)) * t + 0.5f);
        int blue = (int) ((a & 255) + ((b & 255) - (a & 255)) * t + 0.5f);
        return (r << 16) | (green << 8) | blue;
    }

    /**
     * Flat fill: texturing is turned off for the quad and back on after; alpha is an int clamped
     * to 255 and skipped at 0 or below.
     */
    private static void rect(float x1, float y1, float x2, float y2, int rgb, int alpha) {
        if (alpha <= 0) {
            return;
        }
        glDisable(GL_TEXTURE_2D);
        glColor4f(((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f,
                Math.min(255, alpha) / 255f);
        Tessellator t = Tessellator.instance;
        t.startDrawingQuads();
        t.addVertex(x1, y2, 0);
        t.addVertex(x2, y2, 0);
        t.addVertex(x2, y1, 0);
        t.addVertex(x1, y1, 0);
        t.draw();
        glEnable(GL_TEXTURE_2D);
    }

    /**
     * Texture ids of 0 or below are skipped; the quad maps the full texture (UV 0..1) and, unlike
     * rect, takes alpha as a 0..1 float.
     */
    private static void image(int texture, float x, float y, float size, float alpha) {
        if (texture <= 0) {
            return;
        }
        glEnable(GL_TEXTURE_2D);
        glBindTexture(GL_TEXTURE_2D, texture);
        glColor4f(1, 1, 1, alpha);
        Tessellator t = Tessellator.instance;
        t.startDrawingQuads();
        t.addVertexWithUV(x, y + size, 0, 0, 1);
        t.addVertexWithUV(x + size, y + size, 0, 1, 1);
        t.addVertexWithUV(x + size, y, 0f, 1, 0f);
        t.addVertexWithUV(x, y, 0, 0, 0);
        t.draw();
    }
}
