/*
 * Shows the shared MusicView as a card floating in the world. Each frame renderInWorld paints the
 * view into an offscreen framebuffer texture and draws that texture on a quad whose pose is held
 * in static fields: an anchor at the top edge's centre plus right, up and normal axes. The same
 * frame, aim casts the look ray onto that plane to find the crosshair's point on the card, the
 * drag bar or a resize grip. takeMouse and takeKey read the current LWJGL event and turn it into
 * wheel steps, drags, resizes, view presses or a close. The render and input entry points do
 * nothing until open has set active; close starts a timed fade, and rendering clears active once
 * the fade reaches zero.
 */
package net.minecraft.client.milltina.music;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Spatial;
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

/**
 * The music card shown in the world.
 *
 * <p>The whole {@link MusicView} is painted into a texture, and that texture is
 * drawn on a panel in front of the player. The card can be aimed at with the
 * crosshair, clicked, typed into, dragged by its bar and resized by its grips.</p>
 */
public final class VisionMusic
{
    /** Blocks from the player's eye to the card. */
    private static final double DISTANCE = 2.3D;

    /** Card pixels per block. */
    private static final double UNITS = 164.2857142857143D;

    /** Height of the drag bar's zone above the card, in blocks. */
    private static final double BAR = 0.08D;

    /** How far the grips reach past the card edges, in blocks. */
    private static final double GRIP = 0.15D;

    /**
     * Bit flags, so one grip zone can hold two: below the left corner, grip is LEFT | BOTTOM,
     * which is 5.
     */
    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    private static final int BOTTOM = 4;

    /**
     * Kept in a music folder under the game's data directory; see saveFile.
     */
    private static final String SAVE_FILE = "card3d.txt";

    /** The render texture is sized up to multiples of this. */
    private static final int TEXTURE_STEP = 256;

    /** Budget for the texture, in pixels. */
    private static final double PIXEL_BUDGET = 6_000_000D;

    /** Largest texture side, in pixels. */
    private static final int MAX_PIXELS = 4096;

    /** How far the card tips to face the camera. */
    private static final double MAX_TILT = Math.toRadians(60.0D);

    /**
     * Bounds for the grab distance under the wheel and for the remembered view distance.
     */
    private static final double MIN_DISTANCE = 1.0D;
    private static final double MAX_DISTANCE = 8.0D;

    /** Multiplied or divided per wheel step. */
    private static final double WHEEL_STEP = 1.15D;

    /**
     * Fade lengths used by shown(); closing is shorter than opening.
     */
    private static final float OPEN_SECONDS = 0.25F;
    private static final float CLOSE_SECONDS = 0.16F;

    /** GL_DEPTH_COMPONENT24. */
    private static final int GL_DEPTH_COMPONENT24 = 33190;

    /** Whether the card is shown at all. Outlives the fade-out so it can animate. */
    private static boolean active;

    /** Fading away; {@link #usable()} is false. */
    private static boolean closing;

    /**
     * System.nanoTime() of the last placement or close, from which shown() measures the fade.
     */
    private static long changedAt;

    /** The world the card is in; a card does not exist in another one. */
    private static World world;

    /** The card's pose: where the centre of the TOP edge is, and the basis on it. */
    private static double topX;
    /**
     * With topX and topZ, moved by place, follow and stretch; quad corners and hit tests are
     * measured from this point.
     */
    private static double topY;
    private static double topZ;

    /**
     * The right axis has no Y part, so the card's width always stays level.
     */
    private static double rightX;
    private static double rightZ;
    private static double upX;
    private static double upY;
    private static double upZ;

    /**
     * Unit normal of the card's plane, used by hit to intersect the look ray.
     */
    private static double normalX;
    private static double normalY;
    private static double normalZ;

    /** How far the card centre is from the eye, set at open and after a move or resize. */
    private static double viewDistance = DISTANCE;

    /** The card's size in view points; the panel is this over {@link #UNITS}. */
    private static int viewW = 460;
    /**
     * Defaults until loadSize reads a saved size; resizing keeps the height within 220 to 600
     * points.
     */
    private static int viewH = 270;

    /**
     * Makes the size file be read only once, on the first open.
     */
    private static boolean sizeLoaded;

    /** Which grips the cursor is inside (the flags above), and which are dragged. */
    private static int grip;
    /**
     * Grip flags being dragged; nonzero means a resize is in progress, which stops aim from
     * picking and stops paint from shrinking the framebuffer.
     */
    private static int stretching;

    /** The crosshair on the card, in view points. {@code -1000} is off it. */
    private static float mouseX = -1000.0F;
    /**
     * The -1000 sentinel is passed to the view as a cursor far outside any control.
     */
    private static float mouseY = -1000.0F;

    /**
     * Crosshair on the card's face, and on the drag-bar zone just above its top edge; both are
     * cleared whenever no screen-free aim runs.
     */
    private static boolean onCard;
    private static boolean onBar;

    /** The drag bar is lit: aimed at or being dragged. */
    private static boolean barHover;

    /** Being moved, with the grabbed point on the card and its distance from the eye. */
    private static boolean dragging;
    /**
     * Grab point in blocks across from the top centre and down from the top edge; follow puts this
     * point back on the look ray.
     */
    private static double grabAcross;
    private static double grabDown;
    private static double grabDistance;

    /** A press that started on the card; its release goes to the card too. */
    private static boolean pressedOnCard;

    /** GPU buffers, made lazily and kept across open and close. */
    private static int framebuffer = -1;
    /**
     * Together with framebuffer and texture, -1 until createFramebuffer first runs.
     */
    private static int depthBuffer = -1;
    private static int texture = -1;
    /**
     * Size of the current texture, always a multiple of TEXTURE_STEP once made.
     */
    private static int framebufferWidth;
    private static int framebufferHeight;

    /** How much of the framebuffer the last paint used. */
    private static int paintWidth = 1;
    /**
     * With paintWidth, the painted corner of the texture that quad maps; it may be smaller than
     * the framebuffer.
     */
    private static int paintHeight = 1;

    private VisionMusic() {}

    /** The card's size on the panel, in blocks. */
    private static double cardW() {
        return viewW / UNITS;
    }

    /**
     * With the default 270-point height, 270 / UNITS is about 1.64 blocks; the default width of
     * 460 points gives 2.8 blocks.
     */
    private static double cardH() {
        return viewH / UNITS;
    }

    static boolean isActive() {
        return active;
    }

    /** Still true while the card fades out. */
    public static boolean shownInWorld() {
        return active;
    }

    /** Showing and not fading out. */
    public static boolean usable() {
        return active && !closing;
    }

    /**
     * Puts the card up, searching for the query if one is given. Fails without a
     * player, a world or framebuffer support.
     */
    static boolean open(final Minecraft minecraft, final String query) {
        // takeMouse needs a player and a world to aim with, and paint needs framebuffer objects.
        if(minecraft.thePlayer == null || minecraft.theWorld == null
                || !OpenGlHelper.framebufferSupported) {
            return false;
        }

        // Closes any open screen, because takeMouse and takeKey ignore events while a screen is
        // showing.
        minecraft.displayGuiScreen(null);

        if(!sizeLoaded) {
            sizeLoaded = true;
            loadSize();
        }

        // The view is sized before opened and searchFor, so those run at the card's current size.
        MusicView view = GuiMusic.view();
        view.size(viewW, viewH);
        view.opened();
        if(query != null) {
            view.searchFor(query);
        }

        // renderInWorld drops the card once the game's world is no longer this one.
        world = minecraft.theWorld;
        /* Only a hidden or fading card is placed anew; an open one stays where it is. */
        if(!active || closing) {
            place(minecraft);
            changedAt = System.nanoTime();
        }
        // Any drag or resize left over from before is cancelled; the press flag is not touched
        // here.
        active = true;
        closing = false;
        dragging = false;
        stretching = 0;

        return true;
    }

    /** Begins fading the card out. */
    static void close() {
        // A second close during the fade would restart the clock and the fade, so it is ignored.
        if(!active || closing) {
            return;
        }

        /* Let go of a held press before the view is hidden. */
        GuiMusic.view().release(0);
        pressedOnCard = false;

        closing = true;
        dragging = false;
        // A resize cut off by closing still keeps its size, just as its release would.
        if(stretching != 0) {
            stretching = 0;
            saveSize();
        }
        changedAt = System.nanoTime();

        Keyboard.enableRepeatEvents(false);
    }

    /** 1 the card is there, 0 it is gone, ramping in and out. */
    private static float shown() {
        // Seconds since changedAt. For example, 0.1 s into an open gives 0.1 / 0.25 = 0.4, and
        // 0.08 s into a close gives 1 - 0.08 / 0.16 = 0.5.
        final float seconds = (System.nanoTime() - changedAt) / 1_000_000_000.0F;
        return closing ? Math.max(0.0F, 1.0F - seconds / CLOSE_SECONDS) : Math.min(1.0F, seconds / OPEN_SECONDS);
    }

    /** Puts the card in front of the eye. */
    private static void place(final Minecraft minecraft) {
        // The partial-tick argument is 1, so placement uses this tick's full look.
        final Vec3 look = minecraft.thePlayer.getLook(1.0F);
        face(look);

        /* The card's centre sits on the look ray; the top edge is half its height above. */
        final double centreX = RenderManager.renderPosX + look.xCoord * DISTANCE;
        final double centreY = RenderManager.renderPosY + look.yCoord * DISTANCE;
        final double centreZ = RenderManager.renderPosZ + look.zCoord * DISTANCE;

        // The centre lies on the look ray DISTANCE blocks out, and the stored anchor is half a
        // card height above it along up; follow, depth and measureDistance undo this offset.
        topX = centreX + upX * cardH() / 2.0D;
        topY = centreY + upY * cardH() / 2.0D;
        topZ = centreZ + upZ * cardH() / 2.0D;
        viewDistance = DISTANCE;
    }

    /**
     * Derives the basis from the look direction: yaw turns the card, pitch tips
     * it toward the camera, up to {@link #MAX_TILT}.
     */
    private static void face(final Vec3 look) {
        // Yaw is recovered from the horizontal look; tilt is asin of -y clamped to ±60°. Looking
        // level, tilt is 0, up is (0, 1, 0) and the normal is the horizontal look. Looking
        // straight down, asin(1) is 90°, cut to 60°.
        final double yaw = Math.atan2(-look.xCoord, look.zCoord);
        final double tilt = Math.max(-MAX_TILT,
                Math.min(MAX_TILT, Math.asin(Math.max(-1.0D, Math.min(1.0D, -look.yCoord)))));

        // Right, up and normal stay unit length and mutually square for any yaw and tilt, which
        // hit relies on when it projects onto them.
        rightX = -Math.cos(yaw);
        rightZ = -Math.sin(yaw);
        upX = -Math.sin(yaw) * Math.sin(tilt);
        upY = Math.cos(tilt);
        upZ = Math.cos(yaw) * Math.sin(tilt);
        normalX = -Math.sin(yaw) * Math.cos(tilt);
        normalY = -Math.sin(tilt);
        normalZ = Math.cos(yaw) * Math.cos(tilt);
    }

    /**
     * Carries the card along the look ray at the grab distance, keeping the
     * grabbed point under the crosshair.
     */
    private static void follow(final Vec3 look) {
        face(look);

        // grabDistance is set by aim on the grab and changed by the wheel, so scrolling pushes the
        // card along the ray.
        final double centreX = RenderManager.renderPosX + look.xCoord * grabDistance;
        final double centreY = RenderManager.renderPosY + look.yCoord * grabDistance;
        final double centreZ = RenderManager.renderPosZ + look.zCoord * grabDistance;

        /* The basis has moved; the pick-up point's across and height did not. */
        topX = centreX - rightX * grabAcross + upX * grabDown;
        topY = centreY + upY * grabDown;
        topZ = centreZ - rightZ * grabAcross + upZ * grabDown;
    }

    /**
     * Where the look ray meets the card's plane.
     *
     * @return {across, down, distance}, or null when it misses.
     */
    private static double[] hit(final Vec3 direction) {
        // Cosine between the ray and the normal; near zero the ray runs along the plane and meets
        // it nowhere useful.
        final double facing = direction.xCoord * normalX + direction.yCoord * normalY
                + direction.zCoord * normalZ;

        if(Math.abs(facing) < 1E-4D) {
            return null;
        }

        final double eyeX = RenderManager.renderPosX;
        final double eyeY = RenderManager.renderPosY;
        final double eyeZ = RenderManager.renderPosZ;

        // Ray–plane distance: the anchor's offset along the normal divided by the ray's rate along
        // it. It is in blocks when the direction has unit length, as a look vector does.
        final double distance = ((topX - eyeX) * normalX + (topY - eyeY) * normalY
                + (topZ - eyeZ) * normalZ) / facing;
        // A plane behind the eye, or through it, counts as a miss.
        if(distance <= 0.0D) {
            return null;
        }

        final double vectorX = eyeX + direction.xCoord * distance - topX;
        final double vectorY = eyeY + direction.yCoord * distance - topY;
        final double vectorZ = eyeZ + direction.zCoord * distance - topZ;

        // Across is projected on right using only X and Z, as right has no Y; down is the negated
        // projection on up, so positive values go down the card from the top edge.
        return new double[] { vectorX * rightX + vectorZ * rightZ,
                -(vectorX * upX + vectorY * upY + vectorZ * upZ), distance };
    }

    /** Every frame: where the crosshair is on the card, the bar or a grip. */
    private static void aim(final Vec3 direction) {
        // Cleared first, so every early return leaves no hover and no reach.
        onCard = false;
        onBar = false;
        grip = 0;
        reachDistance = Double.MAX_VALUE;

        final double[] at = hit(direction);
        // During a resize nothing is picked, so the grips shown come from stretching instead.
        if(at == null || stretching != 0) {
            mouseX = -1000.0F;
            mouseY = -1000.0F;
            return;
        }

        final double cardW = cardW();
        final double cardH = cardH();

        // Across is measured from the centre, so half a width is added: across 0 on a 460-point
        // card gives mouseX 230.
        mouseX = (float) ((at[0] + cardW / 2.0D) * UNITS);
        mouseY = (float) (at[1] * UNITS);

        final boolean beside = Math.abs(at[0]) <= cardW / 2.0D;
        final boolean onCard = beside && at[1] >= 0.0D && at[1] < cardH;
        final boolean onBar = beside && at[1] >= -BAR - 0.04D && at[1] < 0.0D;

        /* Grips count only off the card and the bar, with nothing held. */
        int grip = 0;
        // The side grips are GRIP-wide strips beyond each side edge, and the bottom grip spans the
        // width plus both strips below the card; the vertical limits run from the bar's top to
        // GRIP below the card.
        if(!onCard && !onBar && !dragging && !pressedOnCard && at[1] >= -BAR && at[1] < cardH + GRIP) {
            if(at[0] < -cardW / 2.0D && at[0] >= -cardW / 2.0D - GRIP) {
                grip |= LEFT;
            }
            else if(at[0] > cardW / 2.0D && at[0] <= cardW / 2.0D + GRIP) {
                grip |= RIGHT;
            }
            if(at[1] >= cardH && Math.abs(at[0]) <= cardW / 2.0D + GRIP) {
                grip |= BOTTOM;
            }
        }

        /* Any part of the card that is hit sets the reach. */
        if(onCard || onBar || grip != 0) {
            // Anything of the card under the crosshair reports its distance through reach(), even
            // when the cursor is then withheld.
            reachDistance = at[2];

            /* Without pointer 2 the card takes no cursor. */
            if(!Spatial.hasPointer(2)) {
                mouseX = -1000.0F;
                mouseY = -1000.0F;
                return;
            }
        }

        VisionMusic.onCard = onCard;
        VisionMusic.onBar = onBar;
        VisionMusic.grip = grip;
        // The drag and press paths in takeMouse read these flags, and a drag starts from this
        // stored distance.
        if(onCard || onBar) {
            /* Kept for a drag that starts from here. */
            grabDistance = at[2];
        }
    }

    /** The distance to the part of the card the crosshair hits; MAX_VALUE when none. */
    private static double reachDistance = Double.MAX_VALUE;

    /**
     * A fading card reports no reach.
     */
    public static double reach() {
        return closing ? Double.MAX_VALUE : reachDistance;
    }

    /** The card is being held: dragged, resized or pressed. */
    public static boolean holding() {
        // A card that is fading never counts as held, even if a flag was left set.
        return !closing && (dragging || pressedOnCard || stretching != 0);
    }

    /** The card has a field being typed in. */
    public static boolean typing() {
        return active && !closing && GuiMusic.view().typing();
    }

    /**
     * Takes the focus off the card's field by a press outside it.
     *
     * @see MusicView#press
     */
    public static void blur() {
        // A press at (-1, -1) lands outside every control. It is skipped while a press on the card
        // is held, whose release is still owed to the view.
        if(active && !closing && !pressedOnCard) {
            GuiMusic.view().press(-1.0F, -1.0F, 0);
        }
    }

    /**
     * Whether the segment between two points runs into the card.
     *
     * @param margin how far past the card's border still counts.
     */
    public static boolean crosses(final double ax, final double ay, final double az,
            final double bx, final double by, final double bz, final double margin) {
        // Half the width plus the margin gives the sideways bound; vertically the test runs from
        // the bar zone above the top edge to the card's bottom, each widened by the margin.
        final double across = cardW() / 2.0D + margin;

        return Spatial.segmentHits(ax, ay, az, bx, by, bz,
                topX, topY, topZ, rightX, rightZ, upX, upY, upZ, normalX, normalY, normalZ,
                -across, across, -BAR - margin, cardH() + margin);
    }

    /** The distance from the eye to the card's centre. */
    public static double depth() {
        // The centre is half a card height below the stored anchor along up, the inverse of the
        // offset made in place.
        final double centreX = topX - upX * cardH() / 2.0D - RenderManager.renderPosX;
        final double centreY = topY - upY * cardH() / 2.0D - RenderManager.renderPosY;
        final double centreZ = topZ - upZ * cardH() / 2.0D - RenderManager.renderPosZ;

        return Math.sqrt(centreX * centreX + centreY * centreY + centreZ * centreZ);
    }

    /**
     * Resizes the card toward the crosshair while a grip is held; the side edge
     * opposite the grip stays where it is.
     */
    private static void stretch(final Vec3 direction) {
        // A miss leaves the size unchanged for this frame.
        final double[] at = hit(direction);
        if(at == null) {
            return;
        }

        double left = -cardW() / 2.0D;
        double right = cardW() / 2.0D;
        int viewW = VisionMusic.viewW;

        // Left and right exclude each other, like the side grips in aim. Example on a 460-point
        // card (edges at -1.4 and 1.4): crosshair at -1.7 gives round(3.1 × UNITS) = 509 points,
        // and the left edge becomes about -1.698 blocks.
        if((stretching & LEFT) != 0) {
            viewW = clampW((int) Math.round((right - at[0]) * UNITS));
            left = right - viewW / UNITS;
        }
        else if((stretching & RIGHT) != 0) {
            viewW = clampW((int) Math.round((at[0] - left) * UNITS));
            right = left + viewW / UNITS;
        }
        if((stretching & BOTTOM) != 0) {
            // The anchor stays put, so a bottom resize moves only the lower edge; the crosshair's
            // down value becomes the new height, clamped to 220 to 600 points.
            viewH = Math.max(220, Math.min(600, (int) Math.round(at[1] * UNITS)));
        }

        /* The top edge's centre moves to the middle of the new sides. */
        final double across = (left + right) / 2.0D;
        // Continuing the example, the sides' midpoint is (-1.698 + 1.4) / 2 ≈ -0.149, so the
        // anchor shifts that far along right and the untouched right edge keeps its place in the
        // world.
        topX += rightX * across;
        topZ += rightZ * across;
        VisionMusic.viewW = viewW;
    }

    /** Keeps a width within 400 to 1000 points. */
    private static int clampW(final int width) {
        // Shared by stretch and loadSize, so a saved width obeys the same bounds as a dragged one.
        return Math.max(400, Math.min(1000, width));
    }

    /** One line, "width height"; a missing or unreadable file keeps the current size. */
    private static void loadSize() {
        final File where = saveFile();
        if(!where.isFile()) {
            return;
        }

        try {
            // Only the first line is read; it is trimmed and split on whitespace, so "500 300"
            // gives 500 by 300, while other token counts are ignored.
            final List<String> lines = Files.readAllLines(where.toPath(), StandardCharsets.UTF_8);
            final String line = (lines.isEmpty() ? "" : lines.get(0)).trim();
            final String[] parts = line.split("\\s+");

            if(parts.length == 2) {
                viewW = clampW(Integer.parseInt(parts[0]));
                // The height uses the same 220 to 600 bounds as stretch.
                viewH = Math.max(220, Math.min(600, Integer.parseInt(parts[1])));
            }
        }
        catch(final IOException | NumberFormatException e) {
            System.err.println("[Music] Reading " + SAVE_FILE + " failed: " + e);
        }
    }

    /** Writes the size as one line, "width height". */
    private static void saveSize() {
        final File where = saveFile();

        try {
            where.getParentFile().mkdirs();
            Files.write(where.toPath(), Collections.singletonList(viewW + " " + viewH),
                    StandardCharsets.UTF_8);
        }
        catch(final IOException e) {
            System.err.println("[Music] Saving " + SAVE_FILE + " failed: " + e);
        }
    }

    private static File saveFile() {
        // Built each call from the game's current data directory.
        return new File(new File(Minecraft.getMinecraft().mcDataDir, "music"), SAVE_FILE);
    }

    /**
     * Handles the current mouse event for the card: the wheel, drags, resizes
     * and presses.
     *
     * @return whether the event was for the card and must go no further.
     */
    public static boolean takeMouse(final Minecraft minecraft) {
        // No effect while fading, while a screen is open or while the game window lacks input
        // focus.
        if(!active || closing || minecraft.currentScreen != null || !minecraft.inGameHasFocus) {
            return false;
        }

        final MusicView view = GuiMusic.view();
        boolean taken = false;

        // With dragging, one wheel step up takes a grab distance of 2.3 to 2.645 and one step down
        // takes it to 2.0, always kept within 1 to 8 blocks.
        final int wheel = Mouse.getEventDWheel();
        if(wheel != 0) {
            if(dragging) {
                /* The wheel moves a dragged card nearer or farther. */
                grabDistance = Math.max(MIN_DISTANCE, Math.min(MAX_DISTANCE,
                        grabDistance * (wheel > 0 ? WHEEL_STEP : 1.0D / WHEEL_STEP)));
                taken = true;
            }
            else if(stretching != 0) {
                taken = true;
            }
            else if(onCard) {
                view.wheel(mouseX, mouseY, wheel);
                taken = true;
            }
        }

        final int button = Mouse.getEventButton();
        // A negative button means the event carries no button, such as pure motion or a wheel
        // step.
        if(button < 0) {
            return taken;
        }

        /* The player key's button is not handled here. */
        if(button - 100 == MusicModule.playerKey) {
            return taken;
        }

        // Presses are checked in order: the bar with the left button starts a drag, then a grip
        // with the left button starts a resize, then the card face takes any button.
        if(Mouse.getEventButtonState()) {
            if(button == 0 && onBar) {
                dragging = true;
                // The grab offsets come from a fresh hit of this tick's look. If it misses, the
                // grab falls back to the top centre, 0.04 blocks up into the bar zone.
                final double[] at = hit(minecraft.thePlayer.getLook(1.0F));

                /* Where on the card the grab happened. */
                grabAcross = at == null ? 0.0D : at[0];
                grabDown = at == null ? -0.04D : at[1];
                return true;
            }

            /* A press on a grip starts a resize. */
            if(button == 0 && grip != 0) {
                stretching = grip;
                return true;
            }

            if(onCard) {
                pressedOnCard = true;
                view.press(mouseX, mouseY, button);
                return true;
            }

            /* A press off the card takes the focus off its field. */
            view.press(-1.0F, -1.0F, button);
            return taken;
        }
        else {
            /* Releases end a drag, a resize or a press on the card. */
            if(button == 0 && dragging) {
                dragging = false;
                // After a drag or a resize the view distance is measured again, so density() fits
                // the texture to the card's new range.
                measureDistance();
                return true;
            }

            if(button == 0 && stretching != 0) {
                stretching = 0;
                measureDistance();
                saveSize();
                return true;
            }

            // The release goes to the view with whichever button ended the press, even one
            // different from the one that started it.
            if(pressedOnCard) {
                pressedOnCard = false;
                view.release(button);
                return true;
            }
        }

        return taken;
    }

    /**
     * Keys for the card while no screen is open. Escape or the player key closes
     * it when no field is being typed in; while typing, keys go to the field.
     */
    public static boolean takeKey(final Minecraft minecraft) {
        // Keys are ignored while fading and while a screen is open.
        if(!active || closing || minecraft.currentScreen != null) {
            return false;
        }

        final MusicView view = GuiMusic.view();
        final int key = Keyboard.getEventKey();
        final boolean down = Keyboard.getEventKeyState();

        // Repeats and key-up events cannot close. The KEY_NONE check stops a player key of 0 from
        // matching events that carry no key code.
        if(down && !Keyboard.isRepeatEvent() && !view.typing()
                && (key == Keyboard.KEY_ESCAPE
                || key != Keyboard.KEY_NONE && key == MusicModule.playerKey)) {
            /* Escape first goes back in the view; the card closes only when it cannot. */
            if(key != Keyboard.KEY_ESCAPE || !view.back()) {
                close();
            }
            return true;
        }

        // Outside a field, every other key goes on to the game.
        if(!view.typing()) {
            return false;
        }

        // While typing, all key events are kept from the game; only presses are passed on, with
        // their character.
        if(down) {
            view.key(Keyboard.getEventCharacter(), key);
        }
        return true;
    }

    /** Remembers how far the card's centre now is from the eye. */
    private static void measureDistance() {
        final double centreX = topX - upX * cardH() / 2.0D - RenderManager.renderPosX;
        final double centreY = topY - upY * cardH() / 2.0D - RenderManager.renderPosY;
        final double centreZ = topZ - upZ * cardH() / 2.0D - RenderManager.renderPosZ;

        // Never below 1 block, which also keeps density() from dividing by a distance near zero.
        viewDistance = Math.max(MIN_DISTANCE, Math.sqrt(centreX * centreX + centreY * centreY
                + centreZ * centreZ));
    }

    /** Draws the card into the world. */
    public static void renderInWorld(final EntityRenderer renderer, final float partialTicks) {
        if(!active) {
            return;
        }

        final Minecraft minecraft = Minecraft.getMinecraft();
        // Without a player, or in another world, the card is dropped at once with no fade.
        if(minecraft.thePlayer == null || minecraft.theWorld != world) {
            /* Left the world around it: the card goes. */
            active = false;
            return;
        }

        final float shown = shown();
        // The card stops being active only here, once the close fade has reached zero.
        if(closing && shown <= 0.0F) {
            active = false;
            closing = false;
            return;
        }

        Music.frame(minecraft);
        final Vec3 look = minecraft.thePlayer.getLook(partialTicks);

        /* It is moved and resized only with no screen open. */
        if(dragging && minecraft.currentScreen == null) {
            follow(look);
        }
        else if(stretching != 0 && minecraft.currentScreen == null) {
            stretch(look);
        }

        // Nothing is aimed at while a screen is open or while fading, and reach() then reports
        // none.
        if(minecraft.currentScreen != null || closing) {
            onCard = false;
            onBar = false;
            grip = 0;
            reachDistance = Double.MAX_VALUE;
        }
        else {
            aim(look);
        }

        final MusicView view = GuiMusic.view();
        // Set every frame, because stretch may have changed the size.
        view.size(viewW, viewH);

        /* Key repeat while a field is being typed in. */
        Keyboard.enableRepeatEvents(view.typing());

        // Ease-out cubic of the fade: a shown value of 0.4 gives 1 - 0.6³ = 0.784.
        final float eased = 1.0F - (1.0F - shown) * (1.0F - shown) * (1.0F - shown);

        /* The cursor reaches the view only on the card or during a press on it. */
        paint(minecraft, view, onCard || pressedOnCard ? mouseX : -1000.0F,
                onCard || pressedOnCard ? mouseY : -1000.0F, eased);

        // Turns off the lightmap so the world's light does not tint the card.
        renderer.disableLightmap(partialTicks);

        draw(eased);
    }

    /**
     * The card's scale, view points to texture pixels: from its size on screen,
     * within the pixel budget and the texture limit.
     */
    private static float density(final Minecraft minecraft) {
        // The FOV is clamped to 30–110 degrees, then screen pixels per block at the view distance
        // are divided by UNITS and scaled by 1.3. Example: a 1080-pixel screen at FOV 70 and
        // distance 2.3 gives about 2.65, rounded to half steps as 2.5.
        final double vFov = Math.toRadians(Math.max(30.0D, Math.min(110.0D, minecraft.gameSettings.fovSetting)));
        final double at = Math.max(2.0D, Math.min(4.0D,
                minecraft.displayHeight / 2.0D / (viewDistance * Math.tan(vFov / 2.0D)) / UNITS * 1.3D));
        final double density = Math.round(at * 2.0D) / 2.0D;

        // Largest scale under both the pixel budget and the side limit: for 460 by 270 points,
        // sqrt(6,000,000 / 124,200) ≈ 6.95 and 4096 / 460 ≈ 8.9, so 6.95, floored to 6.5.
        final double scale = Math.min(
                Math.sqrt(PIXEL_BUDGET / ((double) viewW * viewH)),
                (double) MAX_PIXELS / Math.max(viewW, viewH));

        return (float) Math.min(density, Math.floor(scale * 2.0D) / 2.0D);
    }

    private static void paint(final Minecraft minecraft, final MusicView view, final float mx,
            final float my, final float alpha) {
        final float density = density(minecraft);

        // At density 2.5, a 460 by 270 card paints 1150 by 675 pixels.
        paintWidth = Math.round(viewW * density);
        paintHeight = Math.round(viewH * density);

        // Rounded up to whole steps of 256: 1150 becomes 1280 and 675 becomes 768.
        final int textureW = (paintWidth + TEXTURE_STEP - 1) / TEXTURE_STEP * TEXTURE_STEP;
        final int textureH = (paintHeight + TEXTURE_STEP - 1) / TEXTURE_STEP * TEXTURE_STEP;

        /* Grown whenever needed, but refitted to the size only once no resize is going on. */
        final boolean resizing = stretching != 0;
        // While a resize runs, the buffer is only grown, never shrunk, so it is not rebuilt on
        // every small drag; on release the next paint fits it to the stepped size.
        if(framebuffer < 0 || paintWidth > framebufferWidth || paintHeight > framebufferHeight
                || !resizing && (textureW != framebufferWidth || textureH != framebufferHeight)) {
            createFramebuffer(textureW, textureH);
        }

        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);

        /* An orthographic frame in view points. */
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glPushMatrix();
        GL11.glLoadIdentity();
        // View points map to the painted viewport with y running down. Drawing at z 0 is moved to
        // depth 2000, inside the 1000 to 3000 range.
        GL11.glOrtho(0.0D, viewW, viewH, 0.0D, 1000.0D, 3000.0D);

        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        GL11.glLoadIdentity();
        GL11.glTranslatef(0.0F, 0.0F, -2000.0F);

        OpenGlHelper.func_153171_g(OpenGlHelper.field_153198_e, framebuffer);
        GL11.glViewport(0, 0, paintWidth, paintHeight);
        // Cleared to fully transparent, so anything the view leaves unpainted stays see-through on
        // the card.
        GL11.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);

        GL11.glDisable(GL11.GL_FOG);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        // The view is drawn in order with no depth test and no depth writes.
        GL11.glDepthMask(false);

        /* Alpha blends by max, so the texture keeps the coverage. */
        final boolean separate = GLContext.getCapabilities().OpenGL20;
        if(separate) {
            // Colour still adds, while alpha keeps the largest value drawn, so layered translucent
            // parts do not build up beyond the strongest coverage.
            GL20.glBlendEquationSeparate(GL14.GL_FUNC_ADD, GL14.GL_MAX);
        }

        /* No screen backdrop on the card. */
        view.screenBackdrop = false;

        /* Glyphs at the texture's pixel scale. */
        MusicFont.pixels(paintWidth / (float) viewW, true);
        view.draw(mx, my, 1.0F);
        MusicFont.pixels(0.0F, false);

        if(separate) {
            GL14.glBlendEquation(GL14.GL_FUNC_ADD);
        }

        /* Back onto the game's framebuffer. */
        if(OpenGlHelper.isFramebufferEnabled()) {
            minecraft.getFramebuffer().bindFramebuffer(true);
        }
        else {
            // The same binding call as above, with 0 in place of the card's framebuffer, and a
            // viewport covering the whole display.
            OpenGlHelper.func_153171_g(OpenGlHelper.field_153198_e, 0);
            GL11.glViewport(0, 0, minecraft.displayWidth, minecraft.displayHeight);
        }

        // Popped in reverse order of the pushes, the attributes last.
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glPopMatrix();
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPopMatrix();
        GL11.glPopAttrib();
    }

    private static void draw(final float alpha) {
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        // With culling off, the card's quads show from either side.
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glDisable(GL11.GL_FOG);
        GL11.glDisable(GL11.GL_LIGHTING);

        Spatial.panelDepth();

        GL11.glEnable(GL11.GL_BLEND);

        /* The card grows from 94% as it fades in, and slides down a little while faded. */
        final double present = 0.94D + 0.06D * alpha;

        final double halfW = cardW() / 2.0D * present;
        final double bottom = (1.0D - present) * cardH() / 2.0D + (1.0D - alpha) * 0.06D;
        final double top = bottom + cardH() * present;

        /* The drag bar above the card. */
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        barHover = onBar || dragging;
        final float lit = (barHover ? 0.85F : 0.45F) * alpha;
        GL11.glColor4f(barHover ? 0.85F : 0.55F, barHover ? 0.87F : 0.58F, barHover ? 0.9F : 0.62F, lit);
        final double halfBar = barHover ? 0.5D : 0.35D;
        // A 0.025-block strip at the top of the bar zone, 0.7 blocks wide, or 1 block wide while
        // lit.
        quad(-halfBar, bottom - BAR, halfBar, bottom - BAR + 0.025D, false);

        /* The resize grips; the dragged ones stay lit while resizing. */
        final int shown = stretching != 0 ? stretching : grip;
        if(shown != 0) {
            // Each lit grip is drawn as a 0.03-block strip outside the card's edge.
            final double grip = 0.03D;
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 0.75F * alpha);
            if((shown & LEFT) != 0) {
                quad(-halfW - grip, bottom, -halfW, top, false);
            }
            if((shown & RIGHT) != 0) {
                quad(halfW, bottom, halfW + grip, top, false);
            }
            if((shown & BOTTOM) != 0) {
                quad(-halfW, top, halfW, top + grip, false);
            }
        }

        /* The painted texture, blended as premultiplied alpha. */
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        // Every channel is scaled by the fade, so the premultiplied colour and the coverage fade
        // together.
        GL11.glColor4f(alpha, alpha, alpha, alpha);
        GL11.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
        quad(-halfW, bottom, halfW, top, true);

        GL11.glPopAttrib();
    }

    /** A rectangle on the card, in blocks across and down from the top edge's centre. */
    private static void quad(final double left, final double bottom, final double right, final double top,
            final boolean textured) {
        /* The drawn region is the top-left-anchored part of the framebuffer that was painted. */
        final double u = textured ? paintWidth / (double) framebufferWidth : 1.0D;
        final double v = textured ? paintHeight / (double) framebufferHeight : 1.0D;

        final Tessellator t = Tessellator.instance;
        t.startDrawingQuads();
        // v = 0 goes on the lower edge, matching paint's y-down projection into a framebuffer
        // whose rows start at the bottom.
        corner(t, left, bottom, 0.0D, v);
        corner(t, left, top, 0.0D, 0.0D);
        corner(t, right, top, u, 0.0D);
        corner(t, right, bottom, u, v);
        t.draw();
    }

    private static void corner(final Tessellator tessellator, final double across, final double down,
            final double u, final double v) {
        // Positions are made relative to the render position; across runs along right and down
        // runs against up from the anchor.
        tessellator.addVertexWithUV(
                topX - RenderManager.renderPosX + rightX * across - upX * down,
                topY - RenderManager.renderPosY - upY * down,
                topZ - RenderManager.renderPosZ + rightZ * across - upZ * down,
                u, v);
    }

    private static void createFramebuffer(final int width, final int height) {
        // Skipped on the first call, when framebuffer is still -1; afterwards the old texture is
        // deleted along with the old buffers.
        if(framebuffer >= 0) {
            OpenGlHelper.func_153174_h(framebuffer);
            OpenGlHelper.func_153184_g(depthBuffer);
            TextureUtil.deleteTexture(texture);
        }

        framebufferWidth = width;
        framebufferHeight = height;

        texture = TextureUtil.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        // Both filters are linear without mipmaps, so the texture is complete with only level 0
        // allocated.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        // A null buffer allocates storage without filling it; paint clears it before drawing.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA,
                GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);

        depthBuffer = OpenGlHelper.func_153185_f();
        OpenGlHelper.func_153176_h(OpenGlHelper.field_153199_f, depthBuffer);

        /* A 24-bit depth buffer. */
        OpenGlHelper.func_153186_a(OpenGlHelper.field_153199_f, GL_DEPTH_COMPONENT24, width,
                height);

        framebuffer = OpenGlHelper.func_153165_e();
        OpenGlHelper.func_153171_g(OpenGlHelper.field_153198_e, framebuffer);
        OpenGlHelper.func_153188_a(OpenGlHelper.field_153198_e, OpenGlHelper.field_153200_g,
                GL11.GL_TEXTURE_2D, texture, 0);
        OpenGlHelper.func_153190_b(OpenGlHelper.field_153198_e, OpenGlHelper.field_153201_h,
                OpenGlHelper.field_153199_f, depthBuffer);
    }
}
