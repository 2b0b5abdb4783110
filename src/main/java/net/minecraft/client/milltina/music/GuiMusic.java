/*
 * Full-screen screen that hosts one static MusicView card laid out in 460x270 units. Each frame it
 * advances Music, dims and blurs the world, fits the card to the window and draws it through a GL
 * transform. An eased open or close fraction drives the dimming, a slight rise and the scale.
 * Mouse positions are mapped back into card units for the view, and close() starts a timed
 * close-out; drawScreen removes the screen once that reaches zero.
 */
package net.minecraft.client.milltina.music;

import net.minecraft.client.GuiBackgroundBlur;
import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

public final class GuiMusic extends GuiScreen {

    /** Fraction of the window the card fills outside immersive mode. */
    private static final float FILL = 0.88f;

    private static final float OPEN_SECONDS = 0.22f, CLOSE_SECONDS = 0.14f;

    /**
     * This is static, so the view and its state live on across screens; view() creates it on first
     * use.
     */
    private static MusicView view;

    /** Laid out in game units; drawn scaled to screen pixels. */
    private float scale = 1f, left, top;

    private long openedAt, closingAt;

    static MusicView view() {
        if (view == null) { view = new MusicView(Music.get()); }
        return view;
    }

    public GuiMusic(final String searchOnOpen) {
        final MusicView v = view();
        v.size(460, 270);
        v.opened();
        if (searchOnOpen != null) { v.searchFor(searchOnOpen); }
    }

    @Override
    public void initGui() {
        Keyboard.enableRepeatEvents(true);
        // Only the first call sets the start time, so initGui on a window resize does not replay
        // the opening.
        if (openedAt == 0) { openedAt = System.nanoTime(); }
    }

    @Override
    public void onGuiClosed() {
        Keyboard.enableRepeatEvents(false);
    }

    /** The game keeps running while this screen is open. */
    @Override
    public boolean doesGuiPauseGame() { return false; }

    /**
     * Fits the card to the window every frame, so resizing it stays
     * centered, and entering immersive mode grows the actual layout.
     */
    private void layout() {
        scale = scaleFor(view().immersiveAmount());
        left = (width - 460 * scale) / 2f;
        top = (height - 270 * scale) / 2f;
    }

    /**
     * The fill grows from {@link #FILL} to the whole window as the immersive
     * amount goes from 0 to 1.
     */
    private float scaleFor(final float immersive) {
        final float fill = FILL + (1f - FILL) * immersive;
        // Example: an 854x480 window at fill 0.88 gives 1.634 and 1.564, so the scale is 1.564,
        // clamped to 0.5-4.
        return Math.max(0.5f, Math.min(4f, Math.min(width * fill / 460,
                height * fill / 270)));
    }

    /** 0 = just opening / closed, 1 = fully open. */
    private float shown() {
        final long now = System.nanoTime();
        if (closingAt != 0) {
            // The close fraction runs from 1 down to 0 over 0.14 s.
            return 1f - Math.min(1f, (now - closingAt) / 1e9f / CLOSE_SECONDS);
        }
        return Math.min(1f, (now - openedAt) / 1e9f / OPEN_SECONDS);
    }

    @Override
    public void drawScreen(final int mouseX, final int mouseY, final float partialTicks) {
        Music.frame(mc);
        final float shown = shown();
        if (closingAt != 0 && shown <= 0f) { mc.displayGuiScreen(null); return; }
        // Ease-out so the motion starts fast and settles.
        final float eased = 1f - (1f - shown) * (1f - shown) * (1f - shown);
        if (mc.theWorld != null) { GuiBackgroundBlur.drawClickGuiBlur(mc, width, height); }
        // The dim alpha peaks at 90. Cubic ease example: shown 0.5 gives eased 1 - 0.125 = 0.875.
        drawRect(0, 0, width, height, ((int) (90 * eased)) << 24);
        final MusicView music = view();
        music.size(460, 270);
        music.screenBackdrop = true;
        music.drawScreenBackdrop(width, height, music.immersiveAmount() * eased);
        layout();
        // px is the number of physical pixels per GUI unit.
        final float px = (float) mc.displayWidth / width;
        final float immersive = music.immersiveAmount();
        final boolean immersiveMoving = immersive > 0f && immersive < 1f;
        GL11.glPushMatrix();
        if (eased >= 1f && !immersiveMoving) {
            // Snap the card edge onto a screen pixel.
            left = Math.round(left * px) / px;
            top = Math.round(top * px) / px;
            GL11.glTranslatef(left, top, 0f);
            GL11.glScalef(scale, scale, 1f);
            MusicFont.pixels(scale * px, true);
        } else {
            // While opening or changing immersive mode, scale the layout about
            // its own center with a slight rise.
            final float grow = (1f - eased) * 10f;
            // The card grows from 96.5% to full size as eased goes from 0 to 1.
            final float scaleEased = 0.965f + 0.035f * eased;
            GL11.glTranslatef(width / 2f, height / 2f + grow, 0f);
            GL11.glScalef(scale * scaleEased, scale * scaleEased, 1f);
            // Moving back by half of 460x270 puts the card's center at the point the scale was
            // applied around.
            GL11.glTranslatef(-230f, -135f, 0f);
            // Text is sized for the scale the layout is heading to, not the scale of this frame.
            MusicFont.pixels(scaleFor(music.immersiveWanted() ? 1f : 0f) * px, false);
        }
        music.draw(unitX(), unitY(), eased);
        MusicFont.pixels(0f, false);
        GL11.glPopMatrix();
    }

    /**
     * Mouse gives physical pixels; these are turned into GUI units and then into card units with
     * the layout from the last frame.
     */
    private float unitX() { return (Mouse.getX() * width / (float) mc.displayWidth - left) / scale; }

    /**
     * Mouse Y counts up from the bottom, so it is flipped to screen Y before subtracting top.
     */
    private float unitY() {
        final float screenY = height - Mouse.getY() * height / (float) mc.displayHeight - 1;
        return (screenY - top) / scale;
    }

    @Override
    protected void mouseClicked(final int mouseX, final int mouseY, final int button) {
        // Input is ignored once the close-out has started.
        if (closingAt != 0) { return; }
        // press reports whether the view used the click.
        if (!view().press(unitX(), unitY(), button) && button == 0
                && !view().immersiveOpen()) {
            // A left click on empty space closes the screen, unless immersive mode is open.
            close();
        }
    }

    @Override
    protected void mouseMovedOrUp(final int mouseX, final int mouseY, final int state) {
        // Only nonnegative states are passed to the view's release.
        if (state >= 0) { view().release(state); }
    }

    @Override
    public void handleMouseInput() {
        super.handleMouseInput();
        final int wheel = Mouse.getEventDWheel();
        if (wheel != 0) { view().wheel(unitX(), unitY(), wheel); }
    }

    @Override
    protected void keyTyped(final char typed, final int key) {
        if (closingAt != 0) { return; }
        final MusicView v = view();
        if (key == Keyboard.KEY_ESCAPE && !v.typing()) {
            // Escape goes back first and closes only when there is nothing to go back to.
            if (!v.back()) { close(); }
            return;
        }
        // The view gets first claim on every other key.
        if (v.key(typed, key)) { return; }
        // The player key also closes the screen.
        if (key == MusicModule.playerKey && key != Keyboard.KEY_NONE) { close(); }
    }

    /** Plays the close-out instead of vanishing. */
    public void close() {
        if (closingAt == 0) {
            // closingAt is set back in time so the close starts from the current fraction. For
            // example, shown 0.6 sets it 0.4 * 0.14 s = 56 ms back, and shown() then returns 1 -
            // 0.056 / 0.14 = 0.6.
            closingAt = System.nanoTime()
                    - (long) ((1f - shown()) * CLOSE_SECONDS * 1e9f);
        }
    }
}
