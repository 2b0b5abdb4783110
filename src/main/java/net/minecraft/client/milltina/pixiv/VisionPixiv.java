/*
 * Floats an interactive panel on a textured quad in the 3D world in front of the player. open()
 * places it and close() starts a timed fade-out. Each frame renderInWorld() moves or resizes the
 * card as needed, hit-tests the look ray with aim(), paints the view into an offscreen framebuffer
 * and draws that texture into the scene. takeMouse() and takeKey() then read the hit-test state
 * aim() left in the static fields, so they rely on the most recent render pass. The pose lives in
 * a top-edge anchor plus right, up and normal vectors, all shared static state on the render
 * thread.
 */
package net.minecraft.client.milltina.pixiv;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Spatial;
import net.minecraft.client.milltina.music.MusicFont;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.texture.TextureUtil;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GLContext;

public final class VisionPixiv {

    private static final double DISTANCE   = 2.3;        // metres in front of the face
    private static final double UNITS      = 164.2857142857143;   // card units per metre
    private static final double BAR        = 0.08;       // drag bar height, below the card
    private static final double GRIP       = 0.15;       // invisible handle band around the card
    /**
     * Bit flags for the rims; grip and stretching OR them, so a corner such as LEFT|BOTTOM is 5.
     */
    private static final int    LEFT       = 1;
    private static final int    RIGHT      = 2;
    private static final int    BOTTOM     = 4;

    /**
     * Holds the last card size as one line "width height" in card units, in a folder under the
     * game's data directory.
     */
    private static final String  SAVE_FILE   = "card3d.txt";
    /**
     * Framebuffer sizes are rounded up to multiples of this, so small size changes reuse the same
     * texture.
     */
    private static final int     TEXTURE_STEP = 256;
    /**
     * density() caps painted pixels so viewW*viewH*density² stays within this budget; MAX_PIXELS
     * caps the longer side.
     */
    private static final double  PIXEL_BUDGET = 6000000.0;
    private static final int     MAX_PIXELS   = 4096;
    /**
     * Pitch limit for the card's surface, so looking straight up or down still gives a readable
     * card tilted at most 60 degrees.
     */
    private static final double  MAX_TILT     = Math.toRadians(60);
    private static final double  MIN_DISTANCE = 1.0;
    private static final double  MAX_DISTANCE = 8.0;
    /**
     * Factor per wheel event, applied by sign only: one step out from 2.3 m gives 2.645 m.
     */
    private static final double  WHEEL_STEP   = 1.15;

    private static final float OPEN_SECONDS  = 0.25f;
    private static final float CLOSE_SECONDS = 0.16f;

    /** GL_DEPTH_COMPONENT24 */
    private static final int GL_DEPTH_COMPONENT24 = 0x81A6;

    private static boolean active;      // we are in the world AND still on screen
    private static boolean closing;     // we are on screen, just shrinking away
    /**
     * System.nanoTime() when the latest open or close began; shown() measures the animation from
     * it.
     */
    private static long    changedAt;

    private static World   world;       // the world the card lives in; the card dies with it

    /**
     * The pose is anchored at the top edge, so stretching the bottom edge only changes viewH and
     * leaves the anchor alone.
     */
    private static double topX, topY, topZ;   // the middle of the card's top edge, in world space
    private static double rightX, rightZ;     // horizontal component of the surface's unit vector "right"
    private static double upX, upY, upZ;      // measured against the plane after the tilt is clamped
    private static double normalX, normalY, normalZ;
    /**
     * Feeds density(); it is reset by place() and re-measured when a drag or stretch ends.
     */
    private static double viewDistance = DISTANCE;   // metres from the card's centre to the eye

    private static int  viewW = 460;          // card size, in card units
    private static int  viewH = 270;
    private static boolean sizeLoaded;
    private static int   grip;                // bits LEFT/RIGHT/BOTTOM of the rim the ray is over
    private static int   stretching;          // bits, nonzero while an edge is being pulled
    /**
     * -1000 places the pointer far outside any card, which is how the view is told there is no
     * pointer.
     */
    private static float mouseX = -1000, mouseY = -1000;   // card units, handed to the view
    private static boolean onCard, onBar;
    private static boolean barHover;                        // re-read every frame while the card is shown
    private static boolean dragging;                        // holding the bar, moving the card
    private static double  grabAcross, grabDown;            // bar hit, read back into the card
    private static double  grabDistance;                    // metres from the eye; the wheel changes it
    private static boolean pressedOnCard;

    /**
     * -1 means no framebuffer has been made yet; paint() creates it on first use.
     */
    private static int offscreen = -1;    // framebuffer every frame is rendered into
    private static int depthbuffer = -1;
    private static int albedo = -1;
    /**
     * Allocated texture size, a multiple of TEXTURE_STEP, always at least paintW by paintH after
     * paint().
     */
    private static int capturedW, capturedH;
    private static int paintW = 1;        // the part of the texture the frame is painted into
    private static int paintH = 1;

    private VisionPixiv() {}

    /**
     * For example, the default 460 units make a card 2.8 metres wide.
     */
    private static double cardW() { return viewW / UNITS; }
    private static double cardH() { return viewH / UNITS; }

    static boolean isActive() { return active; }

    /** Whether the card shows in front of the player in the 3D world. */
    public static boolean shownInWorld() { return active; }

    /** Can it be acted on this frame? Becomes false the moment the dismissal starts. */
    public static boolean usable() { return active && !closing; }

    /** Brings the card up, either where it last was or in front of the player. */
    static boolean open(Minecraft mc, String query) {
        // Without framebuffer support there is nothing to paint into, so the card cannot open.
        if (mc.thePlayer == null || mc.theWorld == null || !OpenGlHelper.framebufferSupported) return false;
        mc.displayGuiScreen(null);
        // The saved size is read only once per run; later opens keep whatever size is in memory.
        if (!sizeLoaded) {
            sizeLoaded = true;
            loadSize();
        }
        final PixivView view = GuiPixiv.view();
        view.size(viewW, viewH);
        view.opened();
        if (query != null) view.searchFor(query);

        world = mc.theWorld;
        // A card already fully open keeps its pose and animation; a closed or closing one is
        // placed afresh in front of the eye and its opening animation restarts.
        if (!active || closing) {
            place(mc);
            changedAt = System.nanoTime();
        }
        active  = true;
        closing = false;
        dragging = false;
        stretching = 0;
        return true;
    }

    /** Starts sliding the card out, whatever it was doing. */
    static void close() {
        // Calling close() twice, or on a hidden card, does nothing, so the close timer is not
        // restarted.
        if (!active || closing) return;
        GuiPixiv.view().release(0);   // lift a press that is still held on the way out
        pressedOnCard = false;
        closing   = true;
        dragging  = false;
        // A stretch cut short by closing still saves its size, as a normal release would.
        if (stretching != 0) { stretching = 0; saveSize(); }
        changedAt = System.nanoTime();
        Keyboard.enableRepeatEvents(false);
    }

    /** 0..1: rises while opening, falls while closing. */
    private static float shown() {
        // For example, 0.125 s after opening this gives 0.5; 0.08 s into closing it gives 0.5 as
        // well.
        float t = (System.nanoTime() - changedAt) / 1e9f;
        return closing ? Math.max(0, 1 - t / CLOSE_SECONDS) : Math.min(1, t / OPEN_SECONDS);
    }

    /**
     * Centres the card DISTANCE metres along the look vector from the camera, then shifts the
     * anchor up half the card height so the centre lands on that point.
     */
    private static void place(Minecraft mc) {
        Vec3 look = mc.thePlayer.getLook(1.0f);
        face(look);
        double cx = RenderManager.renderPosX + look.xCoord * DISTANCE;
        double cy = RenderManager.renderPosY + look.yCoord * DISTANCE;
        double cz = RenderManager.renderPosZ + look.zCoord * DISTANCE;
        topX = cx + upX * cardH() / 2;
        topY = cy + upY * cardH() / 2;
        topZ = cz + upZ * cardH() / 2;
        viewDistance = DISTANCE;
    }

    /** Derives the whole orientation from where the camera is looking, with a clamped tilt. */
    private static void face(Vec3 look) {
        // Yaw comes from the horizontal part of look; pitch is asin(-y), clamped first to asin's
        // domain and then to ±MAX_TILT. Unclamped, the normal equals the look vector, so the card
        // faces the eye square on; right is horizontal (for look along +z it is -x).
        double yaw   = Math.atan2(-look.xCoord, look.zCoord);
        double pitch = Math.max(-MAX_TILT, Math.min(MAX_TILT, Math.asin(Math.max(-1, Math.min(1, -look.yCoord)))));
        rightX  = -Math.cos(yaw);
        rightZ  = -Math.sin(yaw);
        upX     = -Math.sin(yaw) * Math.sin(pitch);
        upY     = Math.cos(pitch);
        upZ     = Math.cos(yaw) * Math.sin(pitch);
        normalX = -Math.sin(yaw) * Math.cos(pitch);
        normalY = -Math.sin(pitch);
        normalZ =  Math.cos(yaw) * Math.cos(pitch);
    }

    /** The point the card sits at while it follows the eye. */
    private static void follow(Vec3 look) {
        face(look);
        // Puts the grabbed point of the card (grabAcross, grabDown) back on the look ray at
        // grabDistance, then solves for the top anchor. topY has no right term because right is
        // horizontal.
        double cx = RenderManager.renderPosX + look.xCoord * grabDistance;
        double cy = RenderManager.renderPosY + look.yCoord * grabDistance;
        double cz = RenderManager.renderPosZ + look.zCoord * grabDistance;
        topX = cx - rightX * grabAcross + upX * grabDown;
        topY = cy                       + upY * grabDown;
        topZ = cz - rightZ * grabAcross + upZ * grabDown;
    }

    /** Where the ray meets the card's plane, in metres on the card, and how far along it; null if it doesn't. */
    private static double[] hit(Vec3 ray) {
        // A ray nearly parallel to the plane gives no hit, which also avoids dividing by a tiny
        // number.
        double facing = ray.xCoord * normalX + ray.yCoord * normalY + ray.zCoord * normalZ;
        if (Math.abs(facing) < 0.0001) return null;
        double originX = RenderManager.renderPosX;
        double originY = RenderManager.renderPosY;
        double originZ = RenderManager.renderPosZ;
        double along = ((topX - originX) * normalX + (topY - originY) * normalY + (topZ - originZ) * normalZ) / facing;
        // The plane behind the camera does not count.
        if (along <= 0) return null;

        double dx = originX + ray.xCoord * along - topX;
        double dy = originY + ray.yCoord * along - topY;
        double dz = originZ + ray.zCoord * along - topZ;
        // Returns across (from the centre line, along right) and down (from the top edge, positive
        // towards the bottom edge), plus along, which is in metres when ray is a unit vector.
        return new double[] {
                dx * rightX + dz * rightZ,
                -(dx * upX + dy * upY + dz * upZ),
                along
        };
    }

    /** Hit-tests the card for this frame; takeMouse() reads the result. */
    private static void aim(Vec3 ray) {
        // State is cleared first, so every early return leaves the card not hovered and reach
        // unset.
        onCard  = false;
        onBar   = false;
        grip    = 0;
        reach   = Double.MAX_VALUE;
        double[] p = hit(ray);
        // While stretching, stretch() owns the ray and the view must not react to it.
        if (p == null || stretching != 0) {
            // while an edge is being stretched the view gets no pointer
            mouseX = -1000;
            mouseY = -1000;
            return;
        }

        final double cw = cardW() / 2;
        final double ch = cardH();

        // Card units with the origin at the top-left corner: across = -cw gives mouseX 0, and down
        // = cardH() gives mouseY = viewH.
        mouseX = (float) ((p[0] + cw) * UNITS);
        mouseY = (float) (p[1] * UNITS);
        final boolean overX = Math.abs(p[0]) <= cw;
        final boolean card = overX && p[1] >= 0     && p[1] < ch;
        // The bar is the strip at negative down values, past the top edge on the side away from
        // the card body.
        final boolean bar  = overX && p[1] >= -0.12 && p[1] < 0;

        int band = 0;
        // Rims are only offered when the ray is outside the card and bar and nothing is being
        // held; LEFT and RIGHT exclude each other, BOTTOM can join either at a corner.
        if (!card && !bar && !dragging && !pressedOnCard && p[1] >= -BAR && p[1] < ch + GRIP) {
            if (p[0] < -cw && p[0] >= -cw - GRIP) band |= LEFT;
            else if (p[0] > cw && p[0] <= cw + GRIP) band |= RIGHT;
            if (p[1] >= ch && Math.abs(p[0]) <= cw + GRIP) band |= BOTTOM;
        }

        // reach is set whenever the card or a rim is under the ray, even when the pointer is then
        // withheld, so the world still sees the card as the nearest thing.
        if (card || bar || band != 0) {
            reach = p[2];
            if (!Spatial.hasPointer(4)) {
                // the card has no pointer now: it neither looks nor clicks
                mouseX = -1000;
                mouseY = -1000;
                return;
            }
        }

        onCard = card;
        onBar  = bar;
        grip   = band;
        // Only card or bar hits record grabDistance, so it holds the hit distance at the moment a
        // bar press starts a drag.
        if (card || bar) grabDistance = p[2];
    }

    /**
     * Written by aim() each frame; it stays Double.MAX_VALUE when nothing of the card is hit.
     */
    private static double reach = Double.MAX_VALUE;

    /** Distance to the card along the ray, or Double.MAX_VALUE when it is not hit. */
    public static double reach() { return closing ? Double.MAX_VALUE : reach; }

    /** Whether the card owns the left button until it is released, wherever the ray points meanwhile. */
    public static boolean holding() { return !closing && (dragging || pressedOnCard || stretching != 0); }

    /** Whether keys belong to a field on it. */
    public static boolean typing() {
        return active && !closing && GuiPixiv.view().typing();
    }

    /** Lifts the field's attention, as clicking away from it. */
    public static void blur() {
        // Sent as a press outside the card; it is skipped while a press on the card is held, so
        // that press is not broken.
        if (active && !closing && !pressedOnCard)
            GuiPixiv.view().press(-1, -1, 0);
    }

    /** Whether a segment meets the card, widened by the given margin. */
    public static boolean crosses(double ox, double oy, double oz, double dx, double dy, double dz, double reach) {
        // The test box covers the card from the bar strip above the top edge down to the bottom
        // edge, widened by reach on every side.
        double w = cardW() / 2 + reach;
        return Spatial.segmentHits(ox, oy, oz, dx, dy, dz,
                topX, topY, topZ,
                rightX, rightZ, upX, upY, upZ, normalX, normalY, normalZ,
                -w, w, -BAR - reach, cardH() + reach);
    }

    /** How far the card's centre floats in front of the camera. */
    public static double depth() {
        // Same centre as in measureDistance(), but the raw distance without the MIN_DISTANCE
        // clamp.
        double cx = topX - upX * cardH() / 2 - RenderManager.renderPosX;
        double cy = topY - upY * cardH() / 2 - RenderManager.renderPosY;
        double cz = topZ - upZ * cardH() / 2 - RenderManager.renderPosZ;
        return Math.sqrt(cx * cx + cy * cy + cz * cz);
    }

    /** While an edge is held, the opposite edge stays where it is; the size follows the ray. */
    private static void stretch(Vec3 ray) {
        // Width is measured from the fixed opposite edge to the hit point and clamped; the anchor
        // then moves to the new centre so that edge stays put. Example: at 460 units (edges ±1.4
        // m) with the left edge pulled to -1.6 m, w = round(3.0 × UNITS) = 493, left ≈ -1.601, and
        // the anchor shifts about 0.1 m against right.
        double[] p = hit(ray);
        if (p == null) return;

        double left  = -cardW() / 2;
        double right =  cardW() / 2;

        int w = viewW;
        if ((stretching & LEFT) != 0) {
            w = clampW((int) Math.round((right - p[0]) * UNITS));
            left = right - w / UNITS;
        } else if ((stretching & RIGHT) != 0) {
            w = clampW((int) Math.round((p[0] - left) * UNITS));
            right = left + w / UNITS;
        }

        if ((stretching & BOTTOM) != 0)
            viewH = Math.max(220, Math.min(600, (int) Math.round(p[1] * UNITS)));

        double centre = (left + right) / 2;
        topX += rightX * centre;
        topZ += rightZ * centre;
        viewW = w;
    }

    /**
     * Width range in card units, shared by stretching and loading.
     */
    private static int clampW(int w) { return Math.max(400, Math.min(1000, w)); }

    /** The last size anyone set. */
    private static void loadSize() {
        final File file = saveFile();
        if (!file.isFile()) return;
        try {
            final List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            // Exactly two whitespace-separated numbers on the first line are required; anything
            // else leaves the current size alone.
            final String[] cells = (lines.isEmpty() ? "" : lines.get(0)).trim().split("\\s+");
            if (cells.length != 2) return;
            viewW = clampW(Integer.parseInt(cells[0]));
            viewH = Math.max(220, Math.min(600, Integer.parseInt(cells[1])));
        } catch (IOException | NumberFormatException e) {
            System.err.println("[Pixiv] Reading " + SAVE_FILE + " failed: " + e);
        }
    }

    private static void saveSize() {
        final File file = saveFile();
        try {
            // Creates the folder on first save; write errors are only logged.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), Collections.singletonList(viewW + " " + viewH), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("[Pixiv] Saving " + SAVE_FILE + " failed: " + e);
        }
    }

    private static File saveFile() {
        return new File(new File(Minecraft.getMinecraft().mcDataDir, "pixiv"), SAVE_FILE);
    }

    /**
     * Handles the current mouse event for the card.
     *
     * @return true if this frame's mouse belongs to the card and the world must not see it.
     */
    public static boolean takeMouse(Minecraft mc) {
        // Only plain in-game play with focus is handled; with a screen open the card takes
        // nothing.
        if (!active || closing || mc.currentScreen != null || !mc.inGameHasFocus) return false;

        final PixivView view = GuiPixiv.view();
        boolean taken = false;

        // The wheel is handled before the button, so one event can carry both; while stretching it
        // is swallowed and does nothing.
        final int clicks = Mouse.getEventDWheel();
        if (clicks != 0) {
            if (dragging) {
                // the wheel moves the held card nearer or further
                grabDistance = Math.max(MIN_DISTANCE,
                        Math.min(MAX_DISTANCE, grabDistance * (clicks > 0 ? WHEEL_STEP : 1 / WHEEL_STEP)));
                taken = true;
            } else if (stretching != 0) {
                taken = true;
            } else if (onCard) {
                // scrolls the page under the ray
                view.wheel(mouseX, mouseY, clicks);
                taken = true;
            }
        }

        final int button = Mouse.getEventButton();
        if (button < 0) return taken;
        // panelKey is compared as button minus 100, the game's key code for a mouse button, so
        // that press falls through to the key binding that toggles the card.
        if (button - 100 == PixivModule.panelKey) return taken;   // it closes the card, not on it

        if (Mouse.getEventButtonState()) {
            // Press priority: the bar with the left button starts a drag, then a hovered rim
            // starts a stretch, then any button on the card goes to the view.
            if (button == 0 && onBar) {
                dragging = true;
                // The ray is taken again here to record where on the card the bar was grabbed;
                // follow() keeps that point under the ray.
                final double[] p = hit(mc.thePlayer.getLook(1f));
                grabAcross = p != null ? p[0] : 0;
                grabDown   = p != null ? p[1] : -BAR / 2;
                return true;
            }
            if (button == 0 && grip != 0) {
                stretching = grip;
                return true;
            }
            if (onCard) {
                pressedOnCard = true;
                view.press(mouseX, mouseY, button);
                return true;
            }
            // pressed off the card: the view sees a press outside of it
            view.press(-1, -1, button);
            // The world still gets the click, since taken stays false unless the wheel was used.
            return taken;
        }

        // Ends of drag and stretch re-measure the distance, so density() reflects where the card
        // was left.
        if (button == 0 && dragging) {
            dragging = false;
            measureDistance();
            return true;
        }
        if (button == 0 && stretching != 0) {
            stretching = 0;
            measureDistance();
            saveSize();
            return true;
        }
        // The first release of any button ends a press held on the card.
        if (pressedOnCard) {
            pressedOnCard = false;
            view.release(button);
            return true;
        }
        return taken;
    }

    /**
     * Handles the current key event: Escape or the panel key close the card, a focused field takes the rest.
     *
     * @return true if the world must not see this event.
     */
    public static boolean takeKey(Minecraft mc) {
        if (!active || closing || mc.currentScreen != null) return false;

        final PixivView view = GuiPixiv.view();
        final int key = Keyboard.getEventKey();
        final boolean down = Keyboard.getEventKeyState();

        // key != 0 keeps an unbound panel key (code 0) from matching; repeats are ignored so
        // holding Escape cannot close right after stepping back.
        if (down && !Keyboard.isRepeatEvent() && !view.typing()
                && (key == Keyboard.KEY_ESCAPE || (key != 0 && key == PixivModule.panelKey))) {
            if (key != Keyboard.KEY_ESCAPE || !view.back()) close();   // Escape first steps back a page
            return true;
        }

        // While a field is focused every key event is taken, key-ups included, but only presses
        // are passed to the view.
        if (!view.typing()) return false;
        if (down) view.key(Keyboard.getEventCharacter(), key);
        return true;
    }

    /** How far in front of the eye the card now floats. */
    private static void measureDistance() {
        final double cx = topX - upX * cardH() / 2 - RenderManager.renderPosX;
        final double cy = topY - upY * cardH() / 2 - RenderManager.renderPosY;
        final double cz = topZ - upZ * cardH() / 2 - RenderManager.renderPosZ;
        // Distance from the eye to the card's centre, kept at least MIN_DISTANCE for density().
        viewDistance = Math.max(MIN_DISTANCE, Math.sqrt(cx * cx + cy * cy + cz * cz));
    }


    /** Paints the card's view and draws it into the world. */
    public static void renderInWorld(EntityRenderer renderer, float partial) {
        if (!active) return;
        final Minecraft mc = Minecraft.getMinecraft();
        // Any change of world hides the card at once, with no closing animation.
        if (mc.thePlayer == null || mc.theWorld != world) {
            // the world went away; no vanishing animation either
            active = false;
            return;
        }

        final float shown = shown();
        // The card is deactivated only after the close animation has reached zero.
        if (closing && shown <= 0) {
            active  = false;
            closing = false;
            return;
        }

        final Vec3 look = mc.thePlayer.getLook(partial);

        // The pose is moved before aim(), so this frame's hit-test and drawing use the card where
        // the ray now puts it.
        if (dragging && mc.currentScreen == null) follow(look);
        else if (stretching != 0 && mc.currentScreen == null) stretch(look);

        // The card is hit-tested once per frame, here.
        if (mc.currentScreen == null && !closing) aim(look);
        else {
            // With a screen open or while closing the card is not hit-testable, so hover and reach
            // are reset by hand.
            onCard = false;
            onBar  = false;
            grip   = 0;
            reach  = Double.MAX_VALUE;
        }

        final PixivView view = GuiPixiv.view();
        view.size(viewW, viewH);

        // Repeat events stay on while a field owns the keys: held text and Backspace need them.
        Keyboard.enableRepeatEvents(view.typing());

        // cubic ease-out of the open/close progress
        final float ease = 1 - (1 - shown) * (1 - shown) * (1 - shown);

        // the view only sees the pointer while it is over the card or a press on it is held
        final float mx = (onCard || pressedOnCard) ? mouseX : -1000;
        final float my = (onCard || pressedOnCard) ? mouseY : -1000;

        paint(mc, view, mx, my, ease);

        // The lightmap is turned off before the card is drawn, so its texture is not tinted by
        // world lighting.
        renderer.disableLightmap(partial);

        draw(ease);
    }

    /**
     * Example at 1080 pixels tall, 70° field of view and 2.3 m: 540 / (2.3 × tan 35°) / UNITS ×
     * 1.3 ≈ 2.65, rounded to 2.5. The budget for 460×270 allows sqrt(6e6/124200) ≈ 6.95 and
     * 4096/460 ≈ 8.9, floored in half steps to 6.5, so 2.5 is used.
     */
    private static float density(Minecraft mc) {
        // screen pixels per card unit at the card's distance, with some headroom, in half steps
        final double fovy = Math.toRadians(Math.max(30, Math.min(110, mc.gameSettings.fovSetting)));
        final double seen = mc.displayHeight / 2.0 / (viewDistance * Math.tan(fovy / 2)) / UNITS * 1.3;
        final double wanted = Math.round(Math.max(2.0, Math.min(4.0, seen)) * 2.0) / 2.0;

        // what the pixel budget and the texture size limit allow, rounded down in half steps
        final double allowed = Math.floor(Math.min(Math.sqrt(PIXEL_BUDGET / ((double) viewW * viewH)),
                (double) MAX_PIXELS / Math.max(viewW, viewH)) * 2.0) / 2.0;

        return (float) Math.min(wanted, allowed);
    }

    private static void paint(Minecraft mc, PixivView view, float mx, float my, float ease) {
        final float density = density(mc);
        // At density 2.5 and 460×270 this paints 1150×675 pixels inside a 1280×768 texture.
        paintW = Math.round(viewW * density);
        paintH = Math.round(viewH * density);
        final int needW = (paintW + TEXTURE_STEP - 1) / TEXTURE_STEP * TEXTURE_STEP;
        final int needH = (paintH + TEXTURE_STEP - 1) / TEXTURE_STEP * TEXTURE_STEP;
        // The framebuffer is rebuilt when it is missing or too small; if the rounded size merely
        // differs it is rebuilt only when no stretch is running, so a drag that shrinks the card
        // does not reallocate every frame.
        if (offscreen < 0
                || paintW > capturedW || paintH > capturedH
                || (stretching == 0 && (needW != capturedW || needH != capturedH)))
            createFramebuffer(needW, needH);

        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glPushMatrix();
        GL11.glLoadIdentity();
        // The projection works in card units with y growing downwards, while the viewport maps
        // them onto paintW by paintH pixels. Translating to -2000 puts z=0 midway between the near
        // and far planes.
        GL11.glOrtho(0, viewW, viewH, 0, 1000, 3000);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        GL11.glLoadIdentity();
        GL11.glTranslatef(0, 0, -2000);

        OpenGlHelper.func_153171_g(OpenGlHelper.field_153198_e, offscreen);
        GL11.glViewport(0, 0, paintW, paintH);
        GL11.glClearColor(0, 0, 0, 0);
        // Clearing to transparent black leaves every pixel the view does not paint see-through in
        // the world.
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glDisable(GL11.GL_FOG);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(false);

        // colour adds as usual, alpha keeps the highest value written
        final boolean separateAlpha = GLContext.getCapabilities().OpenGL20;
        // With separate equations, overlapping translucent layers cannot lower the texture's
        // alpha, which the world pass uses for blending.
        if (separateAlpha) GL20.glBlendEquationSeparate(GL14.GL_FUNC_ADD, GL14.GL_MAX);

        view.zoomInCard = true;
        // The font gets the paint pixels per card unit for the duration of the view's draw and is
        // reset afterwards.
        MusicFont.pixels((float) paintW / viewW, true);
        view.draw(mx, my, 1.0f);
        MusicFont.pixels(0, false);

        if (separateAlpha) GL14.glBlendEquation(GL14.GL_FUNC_ADD);

        // Restores the game's own render target, or the default framebuffer and full-window
        // viewport when the game draws without one.
        if (OpenGlHelper.isFramebufferEnabled())
            mc.getFramebuffer().bindFramebuffer(true);
        else {
            OpenGlHelper.func_153171_g(OpenGlHelper.field_153198_e, 0);
            GL11.glViewport(0, 0, mc.displayWidth, mc.displayHeight);
        }
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glPopMatrix();
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPopMatrix();
        GL11.glPopAttrib();
    }

    /**
     * alpha is the eased open/close progress from renderInWorld(); it scales size, offset and
     * opacity together.
     */
    private static void draw(float alpha) {
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glDisable(GL11.GL_FOG);
        GL11.glDisable(GL11.GL_LIGHTING);
        Spatial.panelDepth();
        GL11.glEnable(GL11.GL_BLEND);

        // the card grows slightly and drops into place while it opens
        final double scale = 0.94 + 0.06 * alpha;
        final double w   = cardW() / 2 * scale;
        final double bot = (1 - scale) * cardH() / 2 + (1 - alpha) * 0.06;
        final double top = bot + cardH() * scale;

        // Bar and rim marks are untextured quads using ordinary alpha blending.
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        // the drag bar, brighter and wider while hovered or held
        barHover = onBar || dragging;
        final float bar = (barHover ? 0.85f : 0.45f) * alpha;
        GL11.glColor4f(barHover ? 0.85f : 0.55f, barHover ? 0.87f : 0.58f, barHover ? 0.9f : 0.62f, bar);
        final double barHalf = barHover ? 0.5 : 0.35;
        quad(-barHalf, bot - BAR, barHalf, bot - BAR + 0.025, false);

        // highlight the rim being held or hovered
        final int band = stretching != 0 ? stretching : grip;
        if (band != 0) {
            final double mark = 0.03;
            GL11.glColor4f(1, 1, 1, 0.75f * alpha);
            if ((band & LEFT)   != 0) quad(-w - mark, bot, -w, top, false);
            if ((band & RIGHT)  != 0) quad(w, bot, w + mark, top, false);
            if ((band & BOTTOM) != 0) quad(-w, top, w, top + mark, false);
        }

        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, albedo);
        // Multiplying all four channels by alpha, with GL_ONE as the source factor, fades the
        // texture evenly, treating its colour as already weighted by its alpha.
        GL11.glColor4f(alpha, alpha, alpha, alpha);
        GL11.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
        quad(-w, bot, w, top, true);

        GL11.glPopAttrib();
    }

    /**
     * Corners are in metres on the card: x across from the centre line, y down from the top edge.
     */
    private static void quad(double x0, double y0, double x1, double y1, boolean textured) {
        // textured quads only sample the painted part of the texture
        final double sU = textured ? (double) paintW / capturedW : 1;
        final double sV = textured ? (double) paintH / capturedH : 1;
        Tessellator inst = Tessellator.instance;
        inst.startDrawingQuads();
        // The painted rows come out upside down in the texture because the ortho projection flips
        // y, so the upper edge samples v = sV and the lower edge v = 0.
        corner(inst, x0, y0, 0, sV);
        corner(inst, x0, y1, 0, 0);
        corner(inst, x1, y1, sU, 0);
        corner(inst, x1, y0, sU, sV);
        inst.draw();
    }

    private static void corner(Tessellator tessellator, double u, double v, double tx, double ty) {
        // Vertices are relative to the render position, the origin the world pass draws in.
        tessellator.addVertexWithUV(topX - RenderManager.renderPosX + rightX * u - upX * v,
                                    topY - RenderManager.renderPosY             - upY * v,
                                    topZ - RenderManager.renderPosZ + rightZ * u - upZ * v, tx, ty);
    }

    private static void createFramebuffer(int width, int height) {
        // An earlier set of objects is released before new ones are made, so resizing does not
        // leave old ones behind.
        if (offscreen >= 0) {
            OpenGlHelper.func_153174_h(offscreen);
            OpenGlHelper.func_153184_g(depthbuffer);
            TextureUtil.deleteTexture(albedo);
        }
        capturedW = width;
        capturedH = height;

        albedo = TextureUtil.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, albedo);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        // A null buffer allocates the texture without filling it; paint() clears it before every
        // use.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0,
                          GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);

        // A 24-bit depth buffer of the same size is made for the framebuffer, then the texture and
        // that buffer are attached to it.
        depthbuffer = OpenGlHelper.func_153185_f();
        OpenGlHelper.func_153176_h(OpenGlHelper.field_153199_f, depthbuffer);
        OpenGlHelper.func_153186_a(OpenGlHelper.field_153199_f, GL_DEPTH_COMPONENT24, width, height);

        offscreen = OpenGlHelper.func_153165_e();
        OpenGlHelper.func_153171_g(OpenGlHelper.field_153198_e, offscreen);
        OpenGlHelper.func_153188_a(OpenGlHelper.field_153198_e, OpenGlHelper.field_153200_g,
                                   GL11.GL_TEXTURE_2D, albedo, 0);
        OpenGlHelper.func_153190_b(OpenGlHelper.field_153198_e, OpenGlHelper.field_153201_h,
                                   OpenGlHelper.field_153199_f, depthbuffer);
    }
}
