/*
 * Shows a shared PixivView as an animated panel laid out in a fixed 460 by 270 reference space,
 * scaled to fit 90% of the screen. Open and close are timestamps turned into one 0 to 1 value by
 * shown(); drawScreen eases it and uses it for the dimming and for the card rising into place.
 * When the view is zoomed, a full-screen picture overlay is drawn over the panel, and clicks,
 * wheel and keys go to paging or leave the zoom. Otherwise the mouse is mapped into reference
 * units and passed to the view, and clicks it does not use, ESC with nothing to go back from, and
 * the panel key start the close animation.
 */
package net.minecraft.client.milltina.pixiv;

import net.minecraft.client.GuiBackgroundBlur;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.milltina.music.MusicFont;
import net.minecraft.client.renderer.Tessellator;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

public final class GuiPixiv extends GuiScreen {
    // share of the screen the panel may fill
    private static final float FILL = 0.90f;
    private static final float OPEN_SECONDS = 0.22f;
    private static final float CLOSE_SECONDS = 0.14f;

    /**
     * Created lazily and kept across screen instances, so search results and state persist between
     * openings.
     */
    private static PixivView view;

    static PixivView view() {
        if (view == null) view = new PixivView();
        return view;
    }

    // screen pixels per reference unit
    private float scale = 1f;
    // where the reference space sits; rounded to a real pixel once fully open
    private float left, top;

    private long openedAt;
    private long closingAt;
    // how far into the zoom the viewer is, eased toward the real state
    private float zoomT;
    private long lastFrame;

    public GuiPixiv(String query) {
        PixivView v = view();
        v.size(460, 270);
        v.opened();
        // A null query keeps whatever the view already held.
        if (query != null) v.searchFor(query);
    }

    @Override
    public void initGui() {
        Keyboard.enableRepeatEvents(true);
        // initGui runs again whenever the window is resized, so openedAt is set only once and the
        // open animation does not restart.
        if (openedAt == 0L) openedAt = System.nanoTime();
    }

    @Override
    public void onGuiClosed() {
        Keyboard.enableRepeatEvents(false);
        // the view is shared across openings; don't come back zoomed
        view().zoom = false;
    }

    @Override
    public boolean doesGuiPauseGame() {
        return false;
    }

    private void layout() {
        // Example 960 by 540: min(960*0.9/460 = 1.878, 540*0.9/270 = 1.8) gives 1.8, clamped to
        // [0.5, 4]. That makes left (960-828)/2 = 66 and top (540-486)/2 = 27.
        float fit = Math.min(width * FILL / 460f, height * FILL / 270f);
        scale = Math.max(0.5f, Math.min(4f, fit));
        left = (width - 460f * scale) / 2f;
        top = (height - 270f * scale) / 2f;
    }

    /** 0 sitting closed, 1 fully open; opening, closing and usable are all one number. */
    private float shown() {
        long now = System.nanoTime();
        if (closingAt != 0L) {
            // close() back-dates closingAt, so this value starts from how open the panel was when
            // closing began.
            return 1f - Math.min(1f, (now - closingAt) / 1_000_000_000f / CLOSE_SECONDS);
        }
        return Math.min(1f, (now - openedAt) / 1_000_000_000f / OPEN_SECONDS);
    }

    @Override
    public void drawScreen(int mx, int my, float partialTick) {
        float open = shown();
        // The screen is removed only once the close animation has fully run down.
        if (closingAt != 0L && open <= 0f) {
            mc.displayGuiScreen(null);
            return;
        }

        long now = System.nanoTime();
        // The first frame assumes 16 ms, and long stalls are capped at 0.1 s so the zoom easing
        // does not jump.
        float frame = lastFrame == 0L ? 0.016f : Math.min(0.1f, (now - lastFrame) / 1_000_000_000f);
        lastFrame = now;
        PixivView v = view();
        v.size(460, 270);
        // reset each frame before the view draws
        v.zoomInCard = false;
        // Exponential approach at rate 14 per second: a 16 ms frame covers 1 - e^-0.224, about 20%
        // of the remaining gap.
        zoomT += ((v.zoom ? 1f : 0f) - zoomT) * (1f - (float) Math.exp(-14f * frame));

        // Cubic ease-out: open 0.5 gives 0.875.
        float e = 1f - (1f - open) * (1f - open) * (1f - open);

        if (mc.theWorld != null) GuiBackgroundBlur.drawClickGuiBlur(mc, width, height);
        drawRect(0, 0, width, height, ((int) (90 * e)) << 24);

        layout();

        // the body is drawn in raw pixels, where the reference space is small and fixed; keep that
        // space an exact number of them wide so the text underneath stays whole
        float rawPerScaled = mc.displayWidth / (float) width;

        GL11.glPushMatrix();
        if (e >= 1f) {
            // Snaps to a whole raw pixel. With 2 raw per scaled pixel, left 66.3 becomes
            // round(132.6)/2 = 66.5.
            left = Math.round(left * rawPerScaled) / rawPerScaled;
            top = Math.round(top * rawPerScaled) / rawPerScaled;
            GL11.glTranslatef(left, top, 0f);
            GL11.glScalef(scale, scale, 1f);
            MusicFont.pixels(scale * rawPerScaled, true);
        } else {
            // the open moment: the card rises and settles
            float rise = (1f - e) * 10f;
            float grow = 0.965f + 0.035f * e;
            GL11.glTranslatef(width / 2f, height / 2f + rise, 0f);
            GL11.glScalef(scale * grow, scale * grow, 1f);
            // Half of 460 by 270, so the card scales about its own centre.
            GL11.glTranslatef(-230f, -135f, 0f);
            MusicFont.pixels(scale * rawPerScaled, false);
        }
        boolean magnifying = zoomT > 0.02f;
        // While magnifying, the view gets a far-off mouse so nothing under the overlay reacts to
        // hover.
        v.draw(magnifying ? -1000f : unitX(), magnifying ? -1000f : unitY(), e);
        MusicFont.pixels(0f, false);
        GL11.glPopMatrix();

        // The overlay fades with both the zoom state and the panel's own opening or closing.
        if (magnifying) drawZoom(v, zoomT * e, rawPerScaled);
    }

    // the zoomed picture, fit to the whole screen on a dark sheet, with a page tag for sets
    private void drawZoom(PixivView v, float k, float rawPerScaled) {
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        fill(0, 0, width, height, 0x000000, 0.88f * k);

        Pixiv.Picture pic = v.zoomPicture();
        if (pic != null) {
            // Example: a 1000 by 1500 picture on 960 by 540 gives min(0.9216, 0.3456), so it is
            // fitted by height.
            float fit = Math.min(width * 0.96f / pic.width, height * 0.96f / pic.height);
            // grows slightly as it fades in
            fit *= 0.94f + 0.06f * k;
            float w = pic.width * fit;
            float h = pic.height * fit;
            float x = Math.round((width - w) / 2f * rawPerScaled) / rawPerScaled;
            float y = Math.round((height - h) / 2f * rawPerScaled) / rawPerScaled;
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, pic.texture);
            GL11.glColor4f(1f, 1f, 1f, k);
            Tessellator t = Tessellator.instance;
            t.startDrawingQuads();
            // The v coordinate of 1 is at the bottom edge, so the texture is drawn upright.
            t.addVertexWithUV(x, y + h, 0.0, 0.0, 1.0);
            t.addVertexWithUV(x + w, y + h, 0.0, 1.0, 1.0);
            t.addVertexWithUV(x + w, y, 0.0, 1.0, 0.0);
            t.addVertexWithUV(x, y, 0.0, 0.0, 0.0);
            t.draw();
        }

        MusicFont font = MusicFont.get();
        int pages = v.zoomPages();
        if (pages > 1) {
            // Pages are shown 1-based.
            String tag = (v.zoomPage() + 1) + " / " + pages;
            float tagScale = 1f;
            float tagWidth = font.width(tag, tagScale) + 12f;
            fill(width / 2f - tagWidth / 2f, height - 18f,
                    width / 2f + tagWidth / 2f, height - 5f, 0x000000, 0.6f * k);
            MusicFont.pixels(rawPerScaled, false);
            font.draw(tag, width / 2f - font.width(tag, tagScale) / 2f, height - 15f,
                    (((int) (255 * k)) << 24) | 0xFFFFFF, tagScale);
            MusicFont.pixels(0f, false);
        }
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        // Leaves texturing on and the colour white so later drawing is not tinted.
        GL11.glColor4f(1f, 1f, 1f, 1f);
    }

    /**
     * rgb is packed 0xRRGGBB and alpha is passed separately. Texturing is switched off for the
     * quad and switched back on afterwards.
     */
    private static void fill(float x1, float y1, float x2, float y2, int rgb, float alpha) {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f((rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f,
                (rgb & 0xFF) / 255f, alpha);
        Tessellator t = Tessellator.instance;
        t.startDrawingQuads();
        t.addVertex(x1, y2, 0.0);
        t.addVertex(x2, y2, 0.0);
        t.addVertex(x2, y1, 0.0);
        t.addVertex(x1, y1, 0.0);
        t.draw();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    private float screenX() {
        // Converts LWJGL raw window pixels into scaled GUI units.
        return Mouse.getX() * width / (float) mc.displayWidth;
    }

    // mouse position in the panel's reference space
    private float unitX() {
        return (screenX() - left) / scale;
    }

    private float unitY() {
        // LWJGL counts y from the bottom, so it is flipped before mapping into reference units.
        float my = height - Mouse.getY() * height / (float) mc.displayHeight - 1f;
        return (my - top) / scale;
    }

    @Override
    protected void mouseClicked(int x, int y, int button) {
        // Input is ignored once closing has begun.
        if (closingAt != 0L) return;
        PixivView v = view();

        // while zoomed, left clicks near the edges turn pages; any other click leaves the zoom
        if (v.zoom) {
            float sx = screenX();
            // The outer 20% of the screen width on each side turns pages, only for sets with more
            // than one page.
            if (button == 0 && v.zoomPages() > 1 && sx < width * 0.2f) v.turnPage(-1);
            else if (button == 0 && v.zoomPages() > 1 && sx > width * 0.8f) v.turnPage(1);
            else v.zoom = false;
            return;
        }

        // A left click the view does not handle closes the panel; other buttons do nothing.
        if (!v.press(unitX(), unitY(), button) && button == 0) close();
    }

    @Override
    protected void mouseMovedOrUp(int x, int y, int button) {
        // A negative button means a plain move, so only real releases reach the view.
        if (button >= 0) view().release(button);
    }

    @Override
    public void handleMouseInput() {
        super.handleMouseInput();
        int dwheel = Mouse.getEventDWheel();
        if (dwheel == 0) return;
        PixivView v = view();
        // Wheel up goes to the previous page.
        if (v.zoom) v.turnPage(dwheel > 0 ? -1 : 1);
        else v.wheel(unitX(), unitY(), dwheel);
    }

    @Override
    protected void keyTyped(char c, int keyCode) {
        if (closingAt != 0L) return;
        PixivView v = view();
        // ESC steps back inside the view first, and closes only when there is nothing to go back from
        if (keyCode == Keyboard.KEY_ESCAPE && !v.typing()) {
            if (!v.back()) close();
            return;
        }
        if (v.key(c, keyCode)) return;
        // the key that opened the panel also closes it
        if (keyCode == PixivModule.panelKey && keyCode != 0) close();
    }

    public void close() {
        // Starts the close from the current openness: at shown 0.6, closingAt becomes now minus
        // 0.4 * 0.14 s, and shown() continues from 0.6 down. Later calls do nothing.
        if (closingAt == 0L) closingAt = System.nanoTime() - (long) ((1f - shown()) * CLOSE_SECONDS * 1_000_000_000f);
    }
}
