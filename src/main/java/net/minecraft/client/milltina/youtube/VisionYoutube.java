/*
 * Keeps one floating card in the 3D world in front of the player, paints a YtView into an
 * off-screen texture each frame and draws that texture as a quad on the card. The card's position
 * is its upper-edge centre (topX/Y/Z) plus a right/up/normal basis built by face, and both aim and
 * draw work in card units: across from the centre, and down from the upper edge. Each frame
 * renderInWorld moves or resizes the card, then casts the look ray against it through aim to find
 * the card pixel under the crosshair, the bar above it or an edge grip. takeMouse and takeKey then
 * route input to dragging, stretching or the view. open must run first; close starts a fade, and
 * renderInWorld clears active when the fade ends.
 */
package net.minecraft.client.milltina.youtube;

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

public final class VisionYoutube {
    private static final double DISTANCE = 2.3D;
    /**
     * Card pixels per world unit, so the default 460 by 270 card is 2.8 by about 1.64 world units.
     */
    private static final double UNITS = 164.2857142857143D;
    /**
     * Gap above the card's upper edge at which the drag bar strip starts; grips may start this far
     * above the edge too.
     */
    private static final double BAR = 0.08D;
    /**
     * Width of the band beside the left and right edges and below the card in which aim reports a
     * grip.
     */
    private static final double GRIP = 0.15D;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    private static final int BOTTOM = 4;
    private static final String SAVE_FILE = "card3d.txt";
    private static final int TEXTURE_STEP = 256;
    private static final double PIXEL_BUDGET = 6000000.0D;
    private static final int MAX_PIXELS = 4096;
    private static final double MAX_TILT = Math.toRadians(60.0D);
    private static final double MIN_DISTANCE = 1.0D;
    private static final double MAX_DISTANCE = 8.0D;
    private static final double WHEEL_STEP = 1.15D;
    private static final float OPEN_SECONDS = 0.25F;
    private static final float CLOSE_SECONDS = 0.16F;
    private static final int GL_DEPTH_COMPONENT24 = 33190;
    /**
     * active stays true through the close fade; closing marks the fade, and renderInWorld clears
     * both once shown() reaches 0.
     */
    private static boolean active;
    private static boolean closing;
    /**
     * System.nanoTime() when the last open or close began; shown() measures the fade from it.
     */
    private static long changedAt;
    private static World world;
    /**
     * World position of the centre of the card's upper edge; hit, corner and follow all measure
     * from this point.
     */
    private static double topX, topY, topZ;
    /**
     * The right vector has no Y part, so moving the card sideways in stretch never changes topY.
     */
    private static double rightX, rightZ;
    private static double upX, upY, upZ;
    private static double normalX, normalY, normalZ;
    /**
     * Distance from the eye to the card centre; density uses it to pick the paint resolution.
     */
    private static double viewDistance = DISTANCE;
    /**
     * Card size in view pixels, clamped to 400..1000 wide and 220..600 high when stretched or
     * loaded.
     */
    private static int viewW = 460;
    private static int viewH = 270;
    private static boolean sizeLoaded;
    /**
     * Bitmask of edge handles under the crosshair: 1 left, 2 right, 4 below; a corner gives 5 or
     * 6.
     */
    private static int grip;
    /**
     * Grip mask taken at the press that began a resize; nonzero until the left button is released
     * or the card closes.
     */
    private static int stretching;
    /**
     * Crosshair position in view pixels; -1000 on both axes means off the card.
     */
    private static float mouseX = -1000.0F;
    private static float mouseY = -1000.0F;
    private static boolean onCard;
    private static boolean onBar;
    private static boolean barHover;
    private static boolean dragging;
    /**
     * Point on the card that was grabbed, as across from the centre and down from the upper edge;
     * follow keeps it on the look ray at grabDistance.
     */
    private static double grabAcross;
    private static double grabDown;
    private static double grabDistance;
    /**
     * Set while a button pressed on the card is held, so its release goes to the view even if the
     * ray has left the card.
     */
    private static boolean pressedOnCard;
    /**
     * -1 means no framebuffer yet, which makes paint create one.
     */
    private static int framebuffer = -1;
    private static int depthBuffer = -1;
    private static int texture = -1;
    private static int framebufferWidth;
    private static int framebufferHeight;
    /**
     * Size in pixels of the region actually painted, which can be smaller than the framebuffer it
     * sits in.
     */
    private static int paintWidth = 1;
    private static int paintHeight = 1;

    private VisionYoutube() {
    }

    private static double cardW() {
        return viewW / UNITS;
    }

    private static double cardH() {
        return viewH / UNITS;
    }

    static boolean isActive() {
        return active;
    }

    public static boolean shownInWorld() {
        return active;
    }

    public static boolean usable() {
        return active && !closing;
    }

    /**
     * Returns false without changes when there is no player or world or framebuffers are
     * unsupported. The size file is read only on the first open. The card is moved in front of the
     * player only when it is not already shown or is fading out, so reopening a visible card keeps
     * it where it is.
     */
    static boolean open(Minecraft mc, String search) {
        if (mc.thePlayer == null || mc.theWorld == null || !OpenGlHelper.framebufferSupported) {
            return false;
        } else {
            mc.displayGuiScreen(null);
            if (!sizeLoaded) {
                sizeLoaded = true;
                loadSize();
            }

            YtView view = GuiYoutube.view();
            view.size(viewW, viewH);
            view.opened();
            if (search != null) {
                view.searchFor(search);
            }

            world = mc.theWorld;
            if (!active || closing) {
                place(mc);
                changedAt = System.nanoTime();
            }

            active = true;
            closing = false;
            dragging = false;
            stretching = 0;
            pressedOnCard = false;
            return true;
        }
    }

    /**
     * Releases button 0 in the view so nothing stays held, and saves the size if a resize was in
     * progress. The card stays drawn while shown() fades it out.
     */
    static void close() {
        if (active && !closing) {
            GuiYoutube.view().release(0);
            GuiYoutube.view().hidden();
            closing = true;
            dragging = false;
            if (stretching != 0) {
                stretching = 0;
                saveSize();
            }

            changedAt = System.nanoTime();
            Keyboard.enableRepeatEvents(false);
        }
    }

    /**
     * Fades in over 0.25 s and out over 0.16 s; for example 0.1 s after open gives 0.4, and 0.08 s
     * into closing gives 0.5.
     */
    private static float shown() {
        float seconds = (float)(System.nanoTime() - changedAt) / 1.0E9F;
        return closing ? Math.max(0.0F, 1.0F - seconds / CLOSE_SECONDS) : Math.min(1.0F, seconds / OPEN_SECONDS);
    }

    /**
     * Puts the card's centre 2.3 units along the look ray, facing the player, then sets topX/Y/Z
     * half a card height up from that centre.
     */
    private static void place(Minecraft mc) {
        Vec3 look = mc.thePlayer.getLook(1.0F);
        face(look);
        double centerX = RenderManager.renderPosX + look.xCoord * 2.3D;
        double centerY = RenderManager.renderPosY + look.yCoord * 2.3D;
        double centerZ = RenderManager.renderPosZ + look.zCoord * 2.3D;
        topX = centerX + upX * (cardH() / 2.0D);
        topY = centerY + upY * (cardH() / 2.0D);
        topZ = centerZ + upZ * (cardH() / 2.0D);
        viewDistance = 2.3D;
    }

    /**
     * Builds the card basis from yaw and pitch. Looking along +Z gives spin 0 and tilt 0, so right
     * is (-1,0,0), up is (0,1,0) and the normal is (0,0,1), pointing away from the eye. Pitch is
     * clamped to ±60°, so a card placed while looking straight down is tilted at most 60°.
     */
    private static void face(Vec3 look) {
        double spin = Math.atan2(-look.xCoord, look.zCoord);
        double tilt = Math.max(-MAX_TILT, Math.min(MAX_TILT, Math.asin(Math.max(-1.0D, Math.min(1.0D, -look.yCoord)))));
        rightX = -Math.cos(spin);
        rightZ = -Math.sin(spin);
        upX = -Math.sin(spin) * Math.sin(tilt);
        upY = Math.cos(tilt);
        upZ = Math.cos(spin) * Math.sin(tilt);
        normalX = -Math.sin(spin) * Math.cos(tilt);
        normalY = -Math.sin(tilt);
        normalZ = Math.cos(spin) * Math.cos(tilt);
    }

    /**
     * Moves the card so the grabbed point lies on the look ray at grabDistance; the point sits
     * grabAcross to the right of the top centre and grabDown below it, so both offsets are undone
     * here.
     */
    private static void follow(Vec3 look) {
        face(look);
        double pointX = RenderManager.renderPosX + look.xCoord * grabDistance;
        double pointY = RenderManager.renderPosY + look.yCoord * grabDistance;
        double pointZ = RenderManager.renderPosZ + look.zCoord * grabDistance;
        topX = pointX - rightX * grabAcross + upX * grabDown;
        topY = pointY + upY * grabDown;
        topZ = pointZ - rightZ * grabAcross + upZ * grabDown;
    }

    // Returns {across from the card centre, down from the top edge, distance along the look ray}, or null.
    private static double[] hit(Vec3 look) {
        // Ray-plane intersection: a ray nearly parallel to the card gives null, and so does a
        // plane behind the eye (reach <= 0). After place, looking straight on gives reach 2.3,
        // across 0 and down cardH()/2.
        double facing = look.xCoord * normalX + look.yCoord * normalY + look.zCoord * normalZ;
        if (Math.abs(facing) < 1.0E-4D) {
            return null;
        } else {
            double eyeX = RenderManager.renderPosX;
            double eyeY = RenderManager.renderPosY;
            double eyeZ = RenderManager.renderPosZ;
            double reach = ((topX - eyeX) * normalX + (topY - eyeY) * normalY + (topZ - eyeZ) * normalZ) / facing;
            if (reach <= 0.0D) {
                return null;
            } else {
                double x = eyeX + look.xCoord * reach - topX;
                double y = eyeY + look.yCoord * reach - topY;
                double z = eyeZ + look.zCoord * reach - topZ;
                return new double[] { x * rightX + z * rightZ, -(x * upX + y * upY + z * upZ), reach };
            }
        }
    }

    /**
     * Clears all hover state first, so every exit path leaves it consistent. Nothing is hit-tested
     * while stretching, and reachDistance stays at its maximum.
     */
    private static void aim(Vec3 look) {
        onCard = false;
        onBar = false;
        grip = 0;
        reachDistance = Double.MAX_VALUE;
        double[] hit = hit(look);
        if (hit != null && stretching == 0) {
            double halfW = cardW() / 2.0D;
            double h = cardH();
            // For example across 0 on a 460-pixel card gives mouseX 230; negative down values,
            // which lie above the card, give negative mouseY.
            mouseX = (float)((hit[0] + halfW) * UNITS);
            mouseY = (float)(hit[1] * UNITS);
            boolean inside = Math.abs(hit[0]) <= halfW;
            boolean card = inside && hit[1] >= 0.0D && hit[1] < h;
            // The bar's hit strip reaches 0.12 above the edge, wider than the 0.08 where the bar
            // is drawn.
            boolean bar = inside && hit[1] >= -0.12D && hit[1] < 0.0D;
            int grips = 0;
            // Grips are not offered while dragging or while a card press is held.
            if (!card && !bar && !dragging && !pressedOnCard) {
                if (hit[1] >= -BAR && hit[1] < h + GRIP) {
                    if (hit[0] < -halfW && hit[0] >= -halfW - GRIP) {
                        grips |= LEFT;
                    } else if (hit[0] > halfW && hit[0] <= halfW + GRIP) {
                        grips |= RIGHT;
                    }

                    if (hit[1] >= h && Math.abs(hit[0]) <= halfW + GRIP) {
                        grips |= BOTTOM;
                    }
                }
            }

            // Anything hit reports its distance through reach(); when Spatial.hasPointer(5) is
            // false the crosshair is treated as off the card and the hover flags stay cleared.
            if (card || bar || grips != 0) {
                reachDistance = hit[2];
                if (!Spatial.hasPointer(5)) {
                    mouseX = -1000.0F;
                    mouseY = -1000.0F;
                    return;
                }
            }

            onCard = card;
            onBar = bar;
            grip = grips;
            // grabDistance is refreshed only over the card or bar, so a drag starts at the
            // distance where the bar was pressed.
            if (card || bar) {
                grabDistance = hit[2];
            }
        } else {
            mouseX = -1000.0F;
            mouseY = -1000.0F;
        }
    }

    private static double reachDistance = Double.MAX_VALUE;

    /**
     * Distance along the look ray to the hit card, bar or grip; Double.MAX_VALUE while closing or
     * when nothing is hit.
     */
    public static double reach() {
        return closing ? Double.MAX_VALUE : reachDistance;
    }

    public static boolean holding() {
        return !closing && (dragging || pressedOnCard || stretching != 0);
    }

    public static boolean typing() {
        return active && !closing && GuiYoutube.view().typing();
    }

    public static void blur() {
        // Sends a press at (-1,-1), outside the view, unless a press on the card is being held.
        if (active && !closing && !pressedOnCard) {
            GuiYoutube.view().press(-1.0F, -1.0F, 0);
        }
    }

    /**
     * Passes the card frame to Spatial.segmentHits with its bounds grown by pad on every side:
     * across ±(half width + pad), down from -BAR - pad to the card height + pad, so the bar strip
     * counts as part of the card.
     */
    public static boolean crosses(double ax, double ay, double az, double bx, double by, double bz, double pad) {
        double halfW = cardW() / 2.0D + pad;
        return Spatial.segmentHits(ax, ay, az, bx, by, bz, topX, topY, topZ, rightX, rightZ, upX, upY, upZ, normalX, normalY, normalZ, -halfW, halfW, -BAR - pad, cardH() + pad);
    }

    /**
     * Distance from the eye to the card centre, computed like measureDistance but without its
     * lower limit of 1.
     */
    public static double depth() {
        double x = topX - upX * (cardH() / 2.0D) - RenderManager.renderPosX;
        double y = topY - upY * (cardH() / 2.0D) - RenderManager.renderPosY;
        double z = topZ - upZ * (cardH() / 2.0D) - RenderManager.renderPosZ;
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * A left grip sets the width from the hit to the fixed right edge. On a 460-pixel card, right
     * is 1.4, and a hit at -2.0 gives round(3.4 × 164.29) = 559 pixels and a new left edge at
     * -1.903. A bottom grip sets the height from the upper edge to the hit, so the upper edge
     * never moves.
     */
    private static void stretch(Vec3 look) {
        double[] hit = hit(look);
        if (hit != null) {
            double left = -cardW() / 2.0D;
            double right = cardW() / 2.0D;
            int w = viewW;
            if ((stretching & LEFT) != 0) {
                w = clampW((int)Math.round((right - hit[0]) * UNITS));
                left = right - w / UNITS;
            } else if ((stretching & RIGHT) != 0) {
                w = clampW((int)Math.round((hit[0] - left) * UNITS));
                right = left + w / UNITS;
            }

            if ((stretching & BOTTOM) != 0) {
                viewH = Math.max(220, Math.min(600, (int)Math.round(hit[1] * UNITS)));
            }

            // Shift the card so the edge opposite the dragged one stays in place.
            double middle = (left + right) / 2.0D;
            // In that example middle is -0.251, so the card shifts that far along right and the
            // right edge stays at its old place.
            topX += rightX * middle;
            topZ += rightZ * middle;
            viewW = w;
        }
    }

    private static int clampW(int w) {
        return Math.max(400, Math.min(1000, w));
    }

    private static void loadSize() {
        File file = saveFile();
        if (file.isFile()) {
            try {
                List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
                // Only a first line of exactly two whitespace-separated numbers is used; an empty
                // file or any other count leaves the defaults, and a bad number is logged.
                String[] parts = (lines.isEmpty() ? "" : lines.get(0)).trim().split("\\s+");
                if (parts.length == 2) {
                    viewW = clampW(Integer.parseInt(parts[0]));
                    viewH = Math.max(220, Math.min(600, Integer.parseInt(parts[1])));
                }
            } catch (IOException | NumberFormatException e) {
                System.err.println("[YouTube] Reading card3d.txt failed: " + e);
            }
        }
    }

    private static void saveSize() {
        File file = saveFile();

        try {
            // The result of mkdirs is ignored; a failure to create the folder shows up as an
            // IOException from the write, which is logged.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), Collections.singletonList(viewW + " " + viewH), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("[YouTube] Saving card3d.txt failed: " + e);
        }
    }

    private static File saveFile() {
        return new File(new File(Minecraft.getMinecraft().mcDataDir, "youtube"), "card3d.txt");
    }

    public static boolean takeMouse(Minecraft minecraft) {
        if (active && !closing && minecraft.currentScreen == null && minecraft.inGameHasFocus) {
            YtView view = GuiYoutube.view();
            // Wheel steps are taken before the button, since one mouse event can carry both.
            int wheel = Mouse.getEventDWheel();
            boolean handled = false;
            if (wheel != 0) {
                if (dragging) {
                    // Each wheel event scales the drag distance by 1.15, for example 2.3 to 2.645
                    // on wheel up, clamped to 1..8.
                    grabDistance = Math.max(MIN_DISTANCE, Math.min(MAX_DISTANCE, grabDistance * (wheel > 0 ? WHEEL_STEP : 1.0D / WHEEL_STEP)));
                    handled = true;
                } else if (stretching != 0) {
                    handled = true;
                } else if (onCard) {
                    view.wheel(mouseX, mouseY, wheel);
                    handled = true;
                }
            }

            int button = Mouse.getEventButton();
            // A negative button means the event has no button change, so only the wheel result is
            // returned.
            if (button < 0) {
                return handled;
            } else if (button - 100 == YtModule.panelKey) {
                return handled;
            } else if (Mouse.getEventButtonState()) {
                if (button == 0 && onBar) {
                    dragging = true;
                    double[] hit = hit(minecraft.thePlayer.getLook(1.0F));
                    grabAcross = hit == null ? 0.0D : hit[0];
                    // With no hit, the grab falls back to the centre of the bar, half of BAR above
                    // the upper edge.
                    grabDown = hit == null ? -BAR * 0.5D : hit[1];
                    return true;
                } else if (button == 0 && grip != 0) {
                    stretching = grip;
                    return true;
                } else if (onCard) {
                    pressedOnCard = true;
                    view.press(mouseX, mouseY, button);
                    return true;
                } else {
                    // A press away from the card is still reported to the view at (-1,-1) but
                    // returns only the wheel result, so the game also sees the click.
                    view.press(-1.0F, -1.0F, button);
                    return handled;
                }
            } else if (button == 0 && dragging) {
                dragging = false;
                // Updating viewDistance after a drag or resize lets density pick a resolution
                // suited to the new distance.
                measureDistance();
                return true;
            } else if (button == 0 && stretching != 0) {
                stretching = 0;
                measureDistance();
                saveSize();
                return true;
            } else if (pressedOnCard) {
                pressedOnCard = false;
                view.release(button);
                return true;
            } else {
                return handled;
            }
        } else {
            return false;
        }
    }

    public static boolean takeKey(Minecraft minecraft) {
        if (active && !closing && minecraft.currentScreen == null) {
            YtView view = GuiYoutube.view();
            int key = Keyboard.getEventKey();
            boolean down = Keyboard.getEventKeyState();
            // Key 1 is Escape in LWJGL. It closes the card only if view.back() returns false,
            // while the panel key always closes it; key != 0 keeps an unbound panel key from
            // matching. Neither does anything while the view is typing.
            if (down && !Keyboard.isRepeatEvent() && !view.typing() && (key == Keyboard.KEY_ESCAPE || key != 0 && key == YtModule.panelKey)) {
                if (key != 1 || !view.back()) {
                    close();
                }

                return true;
            } else if (!view.typing()) {
                return false;
            } else {
                // While the view is typing every key event is consumed, but only key-down events
                // are forwarded with their character.
                if (down) {
                    view.key(Keyboard.getEventCharacter(), key);
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Lower limit of 1 keeps density's screen-size estimate finite when the card is right at the
     * eye.
     */
    private static void measureDistance() {
        double x = topX - upX * (cardH() / 2.0D) - RenderManager.renderPosX;
        double y = topY - upY * (cardH() / 2.0D) - RenderManager.renderPosY;
        double z = topZ - upZ * (cardH() / 2.0D) - RenderManager.renderPosZ;
        viewDistance = Math.max(MIN_DISTANCE, Math.sqrt(x * x + y * y + z * z));
    }

    public static void renderInWorld(EntityRenderer renderer, float partialTicks) {
        if (active) {
            Minecraft minecraft = Minecraft.getMinecraft();
            // A changed world or a missing player switches the card off at once, with no fade.
            if (minecraft.thePlayer != null && minecraft.theWorld == world) {
                float shown = shown();
                if (closing && shown <= 0.0F) {
                    active = false;
                    closing = false;
                } else {
                    Vec3 look = minecraft.thePlayer.getLook(partialTicks);
                    // The card moves or resizes only with no screen open; stretch runs before aim,
                    // whose hit test then sees the new size.
                    if (dragging && minecraft.currentScreen == null) {
                        follow(look);
                    } else if (stretching != 0 && minecraft.currentScreen == null) {
                        stretch(look);
                    }

                    if (minecraft.currentScreen == null && !closing) {
                        aim(look);
                    } else {
                        onCard = false;
                        onBar = false;
                        grip = 0;
                        reachDistance = Double.MAX_VALUE;
                    }

                    YtView view = GuiYoutube.view();
                    view.size(viewW, viewH);
                    Keyboard.enableRepeatEvents(view.typing());
                    // Cubic ease-out of the fade: shown 0.5 gives 0.875.
                    float ease = 1.0F - (1.0F - shown) * (1.0F - shown) * (1.0F - shown);
                    // The view sees the real crosshair only when it is on the card or a card press
                    // is held; otherwise it gets -1000.
                    paint(minecraft, view, !onCard && !pressedOnCard ? -1000.0F : mouseX, !onCard && !pressedOnCard ? -1000.0F : mouseY, ease);
                    renderer.disableLightmap(partialTicks);
                    // paint must come first because draw samples the texture it fills.
                    draw(ease);
                }
            } else {
                active = false;
            }
        }
    }

    private static float density(Minecraft minecraft) {
        // Pixels per view pixel. For a 1080-pixel-high display at FOV 70 and distance 2.3, the
        // screen has about 335 pixels per unit, so ideal is 335 / 164.29 × 1.3 ≈ 2.65, rounded to
        // 2.5.
        double degrees = Math.toRadians(Math.max(30.0D, Math.min(110.0D, minecraft.gameSettings.fovSetting)));
        double ideal = Math.max(2.0D, Math.min(4.0D, (minecraft.displayHeight / 2.0D) / (viewDistance * Math.tan(degrees / 2.0D)) / UNITS * 1.3D));
        // shrink keeps the painted area within 6,000,000 pixels and growth keeps the longer side
        // within 4096 pixels; for 460 by 270 these are 6.95 and 8.9, so the cap floors to 6.5.
        double shrink = Math.sqrt(PIXEL_BUDGET / ((double)viewW * viewH));
        double growth = 4096.0D / Math.max(viewW, viewH);
        return (float)Math.min(Math.round(ideal * 2.0D) / 2.0D, Math.floor(Math.min(shrink, growth) * 2.0D) / 2.0D);
    }

    private static void paint(Minecraft minecraft, YtView view, float mx, float my, float shown) {
        float density = density(minecraft);
        paintWidth = Math.round(viewW * density);
        paintHeight = Math.round(viewH * density);
        // Framebuffer sizes are rounded up to multiples of 256, so 1150 by 675 paint pixels need
        // 1280 by 768.
        int wanted = ((paintWidth + TEXTURE_STEP - 1) / TEXTURE_STEP) * TEXTURE_STEP;
        int wantedHeight = ((paintHeight + TEXTURE_STEP - 1) / TEXTURE_STEP) * TEXTURE_STEP;
        // Creates a framebuffer when there is none or the paint no longer fits. Outside a resize
        // it also creates one when the rounded size differs, which shrinks it again; during a
        // resize it only ever grows.
        if (framebuffer < 0 || paintWidth > framebufferWidth || paintHeight > framebufferHeight || stretching == 0 && (wanted != framebufferWidth || wantedHeight != framebufferHeight)) {
            createFramebuffer(wanted, wantedHeight);
        }

        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glPushMatrix();
        GL11.glLoadIdentity();
        // Maps view pixels, y downward, onto the whole paint viewport, so the view draws in its
        // own units whatever the density.
        GL11.glOrtho(0.0D, viewW, viewH, 0.0D, 1000.0D, 3000.0D);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        GL11.glLoadIdentity();
        GL11.glTranslatef(0.0F, 0.0F, -2000.0F);
        OpenGlHelper.func_153171_g(OpenGlHelper.field_153198_e, framebuffer);
        GL11.glViewport(0, 0, paintWidth, paintHeight);
        GL11.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glDisable(GL11.GL_FOG);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(false);
        boolean modern = GLContext.getCapabilities().OpenGL20;
        if (modern) {
            GL20.glBlendEquationSeparate(32774, 32776);
        }

        // Font scale is set to paint pixels per view pixel for the view's text, then reset after
        // drawing.
        MusicFont.pixels((float)paintWidth / viewW, true);
        view.draw(mx, my, 1.0F);
        MusicFont.pixels(0.0F, false);
        if (modern) {
            GL14.glBlendEquation(GL14.GL_FUNC_ADD);
        }

        // Rebinds the game's own framebuffer, or the default one with a full-window viewport,
        // before the pushed matrices and state are restored.
        if (OpenGlHelper.isFramebufferEnabled()) {
            minecraft.getFramebuffer().bindFramebuffer(true);
        } else {
            OpenGlHelper.func_153171_g(OpenGlHelper.field_153198_e, 0);
            GL11.glViewport(0, 0, minecraft.displayWidth, minecraft.displayHeight);
        }

        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glPopMatrix();
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPopMatrix();
        GL11.glPopAttrib();
    }

    private static void draw(float shown) {
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glDisable(GL11.GL_FOG);
        GL11.glDisable(GL11.GL_LIGHTING);
        Spatial.panelDepth();
        GL11.glEnable(GL11.GL_BLEND);
        // At shown 0 the card is drawn at 94% size and 0.06 units lower, growing to full size in
        // place as shown reaches 1.
        double spread = 0.94D + 0.06D * shown;
        double halfW = cardW() / 2.0D * spread;
        // Despite its name, bottom is the drawn upper edge's distance down from topX/Y/Z, and top
        // is the lower edge.
        double bottom = (1.0D - spread) * cardH() / 2.0D + (1.0D - shown) * 0.06D;
        double top = bottom + cardH() * spread;
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        barHover = onBar || dragging;
        float barAlpha = (barHover ? 0.85F : 0.45F) * shown;
        GL11.glColor4f(barHover ? 0.85F : 0.55F, barHover ? 0.87F : 0.58F, barHover ? 0.9F : 0.62F, barAlpha);
        double barHalf = barHover ? 0.5D : 0.35D;
        // The bar is a strip 0.025 tall starting BAR above the card, and it widens from ±0.35 to
        // ±0.5 when hovered or dragged.
        quad(-barHalf, bottom - BAR, barHalf, bottom - BAR + 0.025D, false);
        // During a resize the grip being dragged stays lit even though aim then reports none.
        int handles = stretching != 0 ? stretching : grip;
        if (handles != 0) {
            double v = 0.03D;
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 0.75F * shown);
            if ((handles & LEFT) != 0) {
                quad(-halfW - v, bottom, -halfW, top, false);
            }

            if ((handles & RIGHT) != 0) {
                quad(halfW, bottom, halfW + v, top, false);
            }

            if ((handles & BOTTOM) != 0) {
                quad(-halfW, top, halfW, top + v, false);
            }
        }

        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        // All four colour channels are scaled by shown, so the texture's colour and alpha fade
        // together.
        GL11.glColor4f(shown, shown, shown, shown);
        GL11.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
        quad(-halfW, bottom, halfW, top, true);
        GL11.glPopAttrib();
    }

    private static void quad(double leftU, double bottomV, double rightU, double topV, boolean tex) {
        // Texture coordinates cover only the painted part of the framebuffer, for example
        // 1150/1280 ≈ 0.9 across; plain quads use 1.
        double u = tex ? paintWidth / (double)framebufferWidth : 1.0D;
        double v = tex ? paintHeight / (double)framebufferHeight : 1.0D;
        Tessellator tessellator = Tessellator.instance;
        tessellator.startDrawingQuads();
        // The upper edge gets v at its largest, which holds the view's top row because paint's
        // projection puts y 0 at the top of the viewport.
        corner(tessellator, leftU, bottomV, 0.0D, v);
        corner(tessellator, leftU, topV, 0.0D, 0.0D);
        corner(tessellator, rightU, topV, u, 0.0D);
        corner(tessellator, rightU, bottomV, u, v);
        tessellator.draw();
    }

    /**
     * Turns card coordinates, across from the centre along right and down from the upper edge
     * against up, into a position relative to the render origin.
     */
    private static void corner(Tessellator tessellator, double xC, double yC, double u, double v) {
        tessellator.addVertexWithUV(
            topX - RenderManager.renderPosX + rightX * xC - upX * yC,
            topY - RenderManager.renderPosY - upY * yC,
            topZ - RenderManager.renderPosZ + rightZ * xC - upZ * yC,
            u,
            v
        );
    }

    private static void createFramebuffer(int width, int height) {
        // Deletes the previous texture, depth buffer and framebuffer before making new ones, so
        // resizing never keeps two sets.
        if (framebuffer >= 0) {
            OpenGlHelper.func_153174_h(framebuffer);
            OpenGlHelper.func_153184_g(depthBuffer);
            TextureUtil.deleteTexture(texture);
        }

        // Stored sizes let quad scale texture coordinates to the painted part.
        framebufferWidth = width;
        framebufferHeight = height;
        texture = TextureUtil.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        // Allocates the texture at full framebuffer size with no pixel data; paint fills it.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer)null);
        depthBuffer = OpenGlHelper.func_153185_f();
        OpenGlHelper.func_153176_h(OpenGlHelper.field_153199_f, depthBuffer);
        OpenGlHelper.func_153186_a(OpenGlHelper.field_153199_f, GL_DEPTH_COMPONENT24, width, height);
        framebuffer = OpenGlHelper.func_153165_e();
        OpenGlHelper.func_153171_g(OpenGlHelper.field_153198_e, framebuffer);
        OpenGlHelper.func_153188_a(OpenGlHelper.field_153198_e, OpenGlHelper.field_153200_g, GL11.GL_TEXTURE_2D, texture, 0);
        OpenGlHelper.func_153190_b(OpenGlHelper.field_153198_e, OpenGlHelper.field_153201_h, OpenGlHelper.field_153199_f, depthBuffer);
    }
}
