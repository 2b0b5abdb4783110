/*
 * Shows the shared YtView as an animated panel laid out in a fixed 460 by 270 reference space,
 * scaled to fit 90% of the screen, growing to the whole window while the view's full player
 * holds. Open and close are timestamps turned into one 0 to 1 value by shown(); drawScreen eases
 * it for the dimming and the card rising into place. The mouse is mapped into reference units
 * and passed to the view; clicks it does not use, ESC with nothing to go back from, and the panel
 * key start the close animation.
 */
package net.minecraft.client.milltina.youtube;

import net.minecraft.client.GuiBackgroundBlur;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.milltina.music.MusicFont;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

public final class GuiYoutube extends GuiScreen {
    private static final float FILL = 0.90f;
    private static final float OPEN_SECONDS = 0.22f;
    private static final float CLOSE_SECONDS = 0.14f;

    /** Kept across screen instances, so the feed, the watch page and the player live on. */
    private static YtView view;

    static YtView view() {
        if (view == null) view = new YtView();
        return view;
    }

    private float scale = 1f;
    private float left, top;

    private long openedAt;
    private long closingAt;

    public GuiYoutube(String query) {
        YtView v = view();
        v.size(460, 270);
        v.opened();
        if (query != null) v.searchFor(query);
    }

    @Override
    public void initGui() {
        Keyboard.enableRepeatEvents(true);
        if (openedAt == 0L) openedAt = System.nanoTime();
    }

    /** Leaving the screen pauses the player. */
    @Override
    public void onGuiClosed() {
        Keyboard.enableRepeatEvents(false);
        view().hidden();
    }

    @Override
    public boolean doesGuiPauseGame() {
        return false;
    }

    /** The fill grows from FILL to the whole window as the full player comes in. */
    private void layout() {
        float fill = FILL + (1f - FILL) * view().fullAmount();
        scale = Math.max(0.5f, Math.min(4f, Math.min(width * fill / 460f, height * fill / 270f)));
        left = (width - 460f * scale) / 2f;
        top = (height - 270f * scale) / 2f;
    }

    /** 0 sitting closed, 1 fully open. */
    private float shown() {
        long now = System.nanoTime();
        if (closingAt != 0L) {
            return 1f - Math.min(1f, (now - closingAt) / 1_000_000_000f / CLOSE_SECONDS);
        }
        return Math.min(1f, (now - openedAt) / 1_000_000_000f / OPEN_SECONDS);
    }

    @Override
    public void drawScreen(int mx, int my, float partialTick) {
        float open = shown();
        if (closingAt != 0L && open <= 0f) {
            mc.displayGuiScreen(null);
            return;
        }
        YtView v = view();
        v.size(460, 270);
        float e = 1f - (1f - open) * (1f - open) * (1f - open);

        if (mc.theWorld != null) GuiBackgroundBlur.drawClickGuiBlur(mc, width, height);
        drawRect(0, 0, width, height, ((int) (90 * e)) << 24);

        layout();
        float rawPerScaled = mc.displayWidth / (float) width;

        GL11.glPushMatrix();
        if (e >= 1f) {
            left = Math.round(left * rawPerScaled) / rawPerScaled;
            top = Math.round(top * rawPerScaled) / rawPerScaled;
            GL11.glTranslatef(left, top, 0f);
            GL11.glScalef(scale, scale, 1f);
            MusicFont.pixels(scale * rawPerScaled, true);
        } else {
            float rise = (1f - e) * 10f;
            float grow = 0.965f + 0.035f * e;
            GL11.glTranslatef(width / 2f, height / 2f + rise, 0f);
            GL11.glScalef(scale * grow, scale * grow, 1f);
            GL11.glTranslatef(-230f, -135f, 0f);
            MusicFont.pixels(scale * rawPerScaled, false);
        }
        v.draw(unitX(), unitY(), e);
        MusicFont.pixels(0f, false);
        GL11.glPopMatrix();
    }

    private float unitX() {
        return (Mouse.getX() * width / (float) mc.displayWidth - left) / scale;
    }

    private float unitY() {
        float my = height - Mouse.getY() * height / (float) mc.displayHeight - 1f;
        return (my - top) / scale;
    }

    @Override
    protected void mouseClicked(int x, int y, int button) {
        if (closingAt != 0L) return;
        if (!view().press(unitX(), unitY(), button) && button == 0) close();
    }

    @Override
    protected void mouseMovedOrUp(int x, int y, int button) {
        if (button >= 0) view().release(button);
    }

    @Override
    public void handleMouseInput() {
        super.handleMouseInput();
        int dwheel = Mouse.getEventDWheel();
        if (dwheel != 0) view().wheel(unitX(), unitY(), dwheel);
    }

    @Override
    protected void keyTyped(char c, int keyCode) {
        if (closingAt != 0L) return;
        YtView v = view();
        if (keyCode == Keyboard.KEY_ESCAPE && !v.typing()) {
            if (!v.back()) close();
            return;
        }
        if (v.key(c, keyCode)) return;
        if (keyCode == YtModule.panelKey && keyCode != 0) close();
    }

    /** Plays the close-out instead of vanishing. */
    public void close() {
        if (closingAt == 0L) closingAt = System.nanoTime() - (long) ((1f - shown()) * CLOSE_SECONDS * 1_000_000_000f);
    }
}
