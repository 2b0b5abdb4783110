/*
 * Shows the cosmetics GUI as a card floating in the world and lets the player work it by looking
 * at it. openCosmetics builds the GuiCosmetics and places the card. Every frame, renderInWorld
 * resizes the card and moves it while it is being dragged. It then turns the look ray into a GUI
 * pointer in aim, paints the GUI into an offscreen texture and draws that texture on a quad in the
 * card's plane. takeMouse runs between frames and acts on the onCard, onBar and pointer values
 * left by the last aim. All state is static, so there is one card at a time; close only starts a
 * fade, and renderInWorld drops the card when the fade ends or the world changes.
 */
package net.minecraft.client.gui;

import java.nio.ByteBuffer;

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
 * The cosmetics screen shown on a card that floats in the world ahead of the
 * player.
 *
 * The screen is painted into a framebuffer every frame and that texture is
 * drawn onto the card. The pointer is found by intersecting the camera's look
 * ray with the card's plane; clicks, the wheel and keys are passed on to the
 * screen as if it were a normal GuiScreen.
 */
public final class VisionScreen
{
    // Where the card opens: straight ahead along the look, this far away.
    private static final double DISTANCE      = 2.2;

    // How many blocks of the world the game's full GUI width is laid across.
    // A bigger number makes the card, and everything on it, bigger in the world.
    private static final double SCREEN_WIDTH_BLOCKS = 5.0;

    private static final double BAR           = 0.08;   // drag tab, above the card
    /**
     * Pitch limit: looking straight down gives asin(1) = 90°, which face clamps to 60°, so the
     * card never lies flat.
     */
    private static final double MAX_TILT      = Math.toRadians(60);

    // While dragging, the mouse wheel moves the card nearer or farther, within
    // these bounds.
    private static final double MIN_DISTANCE  = 1.0;
    private static final double MAX_DISTANCE  = 8.0;
    /**
     * A positive wheel value multiplies the held distance by this and a negative one divides by
     * it: 2.2 becomes 2.53 pushed out, or about 1.91 pulled in.
     */
    private static final double WHEEL_STEP    = 1.15;

    /**
     * Fade lengths used by shown(): 0.22 s to come in, 0.14 s to go.
     */
    private static final float  OPEN_SECONDS  = 0.22F;
    private static final float  CLOSE_SECONDS = 0.14F;

    private static final int GL_DEPTH_COMPONENT24 = 0x81A6;

    /**
     * Sentinel for no pointer on the card; it is compared exactly, and when passed to the GUI as
     * -10000 it lies far outside the card's bounds.
     */
    private static final float NOWHERE = -10000.0F;

    /**
     * Created in openCosmetics and set to null by renderInWorld once the card is gone, which is
     * why most entry points check it.
     */
    private static GuiCosmetics screen;
    private static boolean active, closing;
    /**
     * System.nanoTime of the last open or close, from which shown() measures the fade.
     */
    private static long changedAt;
    /**
     * World the card was opened in; a different one in renderInWorld drops the card at once.
     */
    private static World world;

    /* The card, re-derived every frame from the look ray. */
    private static int boundsX, boundsY, boundsW = 1, boundsH = 1;
    private static double perUnit = 0.01;                   /* blocks per GUI unit */
    private static double topX, topY, topZ;                 /* world point of the middle of the card's top edge */
    private static double rightX, rightZ;                   /* horizontal axis */
    private static double upX, upY, upZ;                    /* vertical axis */
    private static double normalX, normalY, normalZ;        /* card normal, along the look direction */
    /**
     * Pointer in the GUI's own coordinates, set by aim each frame and sent with every event to the
     * screen.
     */
    private static float mouseX = NOWHERE, mouseY = NOWHERE;
    private static boolean onCard, onBar, dragging;
    private static double grabAcross, grabDown, grabDistance;   /* where the card is held, and at what distance */
    /**
     * Mouse button pressed on the card and not yet released, or -1; only one is tracked at a time.
     */
    private static int heldButton = -1;
    /**
     * Minecraft.getSystemTime at that press, so mouseClickMove is told how long the button has
     * been held.
     */
    private static long pressedAt;
    private static double reachDistance = Double.MAX_VALUE; // how far the touched part of the card is

    /**
     * -1 until createFramebuffer first runs; paint recreates these whenever the wanted size
     * changes.
     */
    private static int framebuffer = -1, depthBuffer = -1, texture = -1;
    private static int framebufferWidth, framebufferHeight;

    private VisionScreen() {}

    // ================================================================ lifecycle

    public static boolean openCosmetics(Minecraft mc)
    {
        // The GUI is painted offscreen, so without framebuffer support nothing opens and false is
        // returned.
        if (mc.thePlayer == null || mc.theWorld == null || !OpenGlHelper.framebufferSupported) return false;
        // An open card is kept; one that is fading out is replaced by a fresh screen below.
        if (active && !closing) return true;

        screen = new GuiCosmetics(null);
        screen.inWorld = true;
        // resize must come before place, because place uses the card height derived from the
        // bounds set here.
        resize(mc);

        world = mc.theWorld;
        place(mc);
        // Resetting drag and button state keeps leftovers from a fading card out of the new one.
        active = true; closing = false; dragging = false; heldButton = -1;
        changedAt = System.nanoTime();
        return true;
    }

    public static void close()
    {
        if (!active || closing) return;
        // The release of a held button is sent first, so the GUI is not left with a button stuck
        // down.
        if (heldButton >= 0 && screen != null) screen.mouseMovedOrUp((int) mouseX, (int) mouseY, heldButton);
        heldButton = -1; dragging = false;
        // screen stays set for the fade-out; renderInWorld clears it when shown() reaches zero.
        closing = true;
        changedAt = System.nanoTime();
        if (screen != null) screen.onGuiClosed();
        // Undoes the key repeat that renderInWorld turns on while a text field has focus.
        Keyboard.enableRepeatEvents(false);
    }

    public static boolean shownInWorld() { return active; }

    /**
     * Unlike shownInWorld, this is false during the fade-out, when input is no longer taken.
     */
    public static boolean usable() { return active && !closing; }

    private static float shown()
    {
        float t = (System.nanoTime() - changedAt) / 1.0E9F;
        // Ramps 0 to 1 while opening and 1 to 0 while closing, clamped at the ends: 0.11 s after
        // opening gives 0.5, and so does 0.07 s after closing.
        return closing ? Math.max(0.0F, 1.0F - t / CLOSE_SECONDS) : Math.min(1.0F, t / OPEN_SECONDS);
    }

    // ============================================================ the card

    /** Where the GUI's painted part lives on the screen, and how big it is in blocks. */
    private static void resize(Minecraft mc)
    {
        ScaledResolution res = new ScaledResolution(mc, mc.displayWidth, mc.displayHeight);
        int screenW = res.getScaledWidth(), screenH = res.getScaledHeight();
        // The screen is laid out again only when the Minecraft instance or the scaled size
        // changes.
        if (screen.mc != mc || screen.width != screenW || screen.height != screenH)
        {
            screen.setWorldAndResolution(mc, screenW, screenH);
        }

        int[] bounds = screen.bounds();
        boundsX = bounds[0]; boundsY = bounds[1];
        // Kept at least 1 so the card and its texture never have zero size.
        boundsW = Math.max(1, bounds[2]); boundsH = Math.max(1, bounds[3]);

        // The game's whole GUI width spans SCREEN_WIDTH_BLOCKS of the world.
        perUnit = SCREEN_WIDTH_BLOCKS / (double) screenW;
    }

    /**
     * Card size in blocks: with a scaled GUI 480 wide, perUnit is 5/480 ≈ 0.0104, so a GUI
     * footprint 240 wide gives a card about 2.5 blocks wide.
     */
    private static double cardW() { return boundsW * perUnit; }
    private static double cardH() { return boundsH * perUnit; }

    /** Where and which way, from the player's eyes plus a look vector. */
    private static void place(Minecraft mc)
    {
        Vec3 look = mc.thePlayer.getLook(1.0F);
        face(look);

        // The card's centre is DISTANCE blocks along the look ray from the eye; the top edge is
        // then set half the card's height up the up axis from it.
        double centreX = RenderManager.renderPosX + look.xCoord * DISTANCE;
        double centreY = RenderManager.renderPosY + look.yCoord * DISTANCE;
        double centreZ = RenderManager.renderPosZ + look.zCoord * DISTANCE;

        topX = centreX + upX * (cardH() / 2.0);
        topY = centreY + upY * (cardH() / 2.0);
        topZ = centreZ + upZ * (cardH() / 2.0);
    }

    /** Card axes facing back along the look vector, tilt limited to MAX_TILT. */
    private static void face(Vec3 look)
    {
        // For a look of (0, 0, 1), yaw and pitch are 0, giving right = (-1, 0), up = (0, 1, 0) and
        // normal = (0, 0, 1).
        double yaw   = Math.atan2(-look.xCoord, look.zCoord);
        // look.y is clamped to [-1, 1] before asin so rounding cannot give NaN, then the pitch is
        // limited to ±MAX_TILT.
        double pitch = Math.max(-MAX_TILT, Math.min(MAX_TILT, Math.asin(Math.max(-1.0, Math.min(1.0, -look.yCoord)))));

        // The right axis is horizontal, so it has no Y part and no Y term of it appears anywhere.
        rightX = -Math.cos(yaw);
        rightZ = -Math.sin(yaw);

        upX = -Math.sin(yaw) * Math.sin(pitch);
        upY =  Math.cos(pitch);
        upZ =  Math.cos(yaw) * Math.sin(pitch);

        // Unit normal pointing along the look, away from the viewer; right and up are both
        // perpendicular to it, so hit can read offsets along them directly.
        normalX = -Math.sin(yaw) * Math.cos(pitch);
        normalY = -Math.sin(pitch);
        normalZ =  Math.cos(yaw) * Math.cos(pitch);
    }

    /** For dragging: keep the card where the drag grabbed it. */
    private static void follow(Vec3 look)
    {
        face(look);
        // Unlike place, the point on the look ray here is the grabbed spot itself, at the held
        // distance.
        double centreX = RenderManager.renderPosX + look.xCoord * grabDistance;
        double centreY = RenderManager.renderPosY + look.yCoord * grabDistance;
        double centreZ = RenderManager.renderPosZ + look.zCoord * grabDistance;

        // Steps back from the grabbed spot by its offset (across, down) to find the top edge, so
        // the same spot on the card stays under the look ray.
        topX = centreX - rightX * grabAcross - upX * (-grabDown);
        topY = centreY - upY * (-grabDown);
        topZ = centreZ - rightZ * grabAcross - upZ * (-grabDown);
    }

    /** The look ray measured against the card: across, down from the top edge, and how far away. */
    private static double[] hit(Vec3 look)
    {
        // Cosine of the angle between look and normal; near zero, the ray runs along the plane and
        // gives no usable hit.
        double denom = look.xCoord * normalX + look.yCoord * normalY + look.zCoord * normalZ;
        if (Math.abs(denom) < 1.0E-4) return null;

        double eyeX = RenderManager.renderPosX, eyeY = RenderManager.renderPosY, eyeZ = RenderManager.renderPosZ;
        // Ray–plane distance: the eye-to-top vector projected on the normal, divided by the look's
        // part along it; zero or less means the plane is behind the eye.
        double distance = ((topX - eyeX) * normalX + (topY - eyeY) * normalY + (topZ - eyeZ) * normalZ) / denom;
        if (distance <= 0.0) return null;

        double x = eyeX + look.xCoord * distance - topX;
        double y = eyeY + look.yCoord * distance - topY;
        double z = eyeZ + look.zCoord * distance - topZ;
        // Projects the hit's offset from the top edge's middle onto the axes: across along right,
        // and down as minus the up part, so points below the top edge are positive.
        return new double[] { x * rightX + z * rightZ, -(x * upX + y * upY + z * upZ), distance };
    }

    /** Where the pointer is now on the card, in GUI coordinates. */
    private static void aim(Vec3 look)
    {
        // Cleared first, so every early return leaves no stale hover or reach.
        onCard = false; onBar = false;
        reachDistance = Double.MAX_VALUE;
        double[] hit = hit(look);
        if (hit == null) { mouseX = mouseY = NOWHERE; return; }

        double halfW = cardW() / 2.0;
        boolean across = Math.abs(hit[0]) <= halfW;
        boolean overCard = across && hit[1] >= 0.0 && hit[1] < cardH();
        // The grab zone is the 0.12 blocks above the top edge, wider than the tab that draw
        // paints.
        boolean overBar  = across && hit[1] >= -BAR * 1.5 && hit[1] < 0.0;   // a forgiving grab

        // With a button held, the pointer keeps tracking past the card's edge, so a drag inside
        // the GUI can continue.
        if (!overCard && !overBar && heldButton < 0)
        {
            mouseX = mouseY = NOWHERE;
            return;
        }
        // reach is recorded only on the card or bar, not while tracking a held button outside
        // them.
        if (overCard || overBar) reachDistance = hit[2];

        // Without a pointer there is no cursor on the card.
        if (!Spatial.hasPointer(3))
        {
            mouseX = mouseY = NOWHERE;
            return;
        }

        // across = -halfW maps to boundsX and +halfW to boundsX + boundsW; 0.52 blocks down at
        // perUnit 0.0104 gives boundsY + 50, and over the bar mouseY falls above boundsY.
        mouseX = (float) (boundsX + (hit[0] + halfW) / perUnit);
        mouseY = (float) (boundsY + (hit[1]) / perUnit);
        onCard = overCard; onBar = overBar;
        // follow uses this distance, so a drag started now holds the card where it was touched.
        if (overCard || overBar) grabDistance = hit[2];
    }

    /** How far along the look ray the card was touched; MAX_VALUE if not touched or while closing. */
    public static double reach()
    {
        return closing ? Double.MAX_VALUE : reachDistance;
    }

    /** True while the card is being dragged or a button is held on it. */
    public static boolean holding()
    {
        return !closing && (dragging || heldButton >= 0);
    }

    /** Whether the card's GUI currently wants the keyboard (a text field has focus). */
    public static boolean typing()
    {
        return active && !closing && screen != null && screen.typing();
    }

    /** The player clicked outside the card: take the focus off the text fields. */
    public static void blur()
    {
        // Acts only with a focused text field and no held button, sending a left click at -10000,
        // -10000, far outside the GUI.
        if (active && !closing && heldButton < 0 && screen != null && screen.typing())
        {
            screen.mouseClicked(-10000, -10000, 0);
        }
    }

    /** How far the card's centre is from the player's eyes. */
    public static double depth()
    {
        // The centre lies half the unscaled card height down the up axis from the top edge; draw's
        // open/close scaling is not counted.
        double x = topX - upX * (cardH() / 2.0) - RenderManager.renderPosX;
        double y = topY - upY * (cardH() / 2.0) - RenderManager.renderPosY;
        double z = topZ - upZ * (cardH() / 2.0) - RenderManager.renderPosZ;
        return Math.sqrt(x * x + y * y + z * z);
    }

    // =============================================== a block must not come between

    /** Does the segment meet the card's panel or its drag bar? */
    public static boolean crosses(double ax, double ay, double az, double bx, double by, double bz, double margin)
    {
        // margin widens every side; the down range starts at -BAR, so the strip above the top edge
        // counts as well.
        double halfW = cardW() / 2.0 + margin;
        return Spatial.segmentHits(ax, ay, az, bx, by, bz,
            topX, topY, topZ, rightX, rightZ, upX, upY, upZ, normalX, normalY, normalZ,
            -halfW, halfW, -BAR - margin, cardH() + margin);
    }

    // ========================================================== talk to the GUI

    /**
     * Mouse events for the card.
     *
     * @return true when the click, the wheel or the drag belongs to the card.
     */
    public static boolean takeMouse(Minecraft mc)
    {
        // Nothing is taken while a GUI screen is open, the game lacks focus, or the card is fading
        // or gone.
        if (!active || closing || mc.currentScreen != null || !mc.inGameHasFocus || screen == null) return false;

        boolean handled = false;

        // The wheel is read before the button because one event can carry both; while dragging it
        // moves the card instead of scrolling the GUI.
        int wheel = Mouse.getEventDWheel();
        if (wheel != 0)
        {
            if (dragging)
            {
                // Scales the held distance once per event and clamps it to [1, 8]; follow applies
                // it on the next frame.
                grabDistance = Math.max(MIN_DISTANCE, Math.min(MAX_DISTANCE,
                    grabDistance * (wheel > 0 ? WHEEL_STEP : 1.0 / WHEEL_STEP)));
                handled = true;
            }
            else if (onCard)
            {
                screen.wheel(wheel);
                handled = true;
            }
        }

        // A negative button means the event changes no button, so only the wheel result is
        // returned.
        int button = Mouse.getEventButton();
        if (button < 0) return handled;

        if (Mouse.getEventButtonState())
        {
            // A left press on the bar starts a drag unless a GUI button is already held.
            if (button == 0 && onBar && heldButton < 0)
            {
                dragging = true;
                double[] hit = hit(mc.thePlayer.getLook(1.0F));
                // The grab offset is measured again from the current look; if the ray misses, the
                // middle of the bar is used.
                grabAcross = hit == null ? 0.0 : hit[0];
                grabDown = hit == null ? -BAR / 2.0 : hit[1];
                return true;
            }
            // A press while another button is held falls through to blur, which then does nothing.
            if (onCard && heldButton < 0)
            {
                heldButton = button;
                pressedAt = Minecraft.getSystemTime();
                screen.mouseClicked((int) mouseX, (int) mouseY, button);
                return true;
            }
            // A click outside the card takes the focus off the text fields.
            blur();
            // A press outside the card is left to the game unless its wheel part was used.
            return handled;
        }
        // Releases are taken only when they end a drag or the held GUI button; others reach the
        // game.
        if (button == 0 && dragging)
        {
            dragging = false;
            return true;
        }
        if (button == heldButton)
        {
            heldButton = -1;
            if (screen != null) screen.mouseMovedOrUp((int) mouseX, (int) mouseY, button);
            return true;
        }
        return handled;
    }

    /**
     * Keyboard events for the card. Only Escape, or any key while a text field
     * has the focus, goes to the card.
     *
     * @return true when the event must not reach Minecraft.
     */
    public static boolean takeKey(Minecraft mc)
    {
        if (!active || closing || mc.currentScreen != null || screen == null) return false;
        int key = Keyboard.getEventKey();
        boolean down = Keyboard.getEventKeyState();
        // Any other key returns false and is left to Minecraft.
        if (!screen.typing() && key != Keyboard.KEY_ESCAPE) return false;
        // Only presses reach keyTyped, but releases are consumed too, so the game never sees the
        // release of a key it did not see pressed.
        if (down) screen.keyTyped(Keyboard.getEventCharacter(), key);
        return true;
    }

    // ================================================================ render

    public static void renderInWorld(EntityRenderer renderer, float partialTicks)
    {
        if (!active) return;
        Minecraft mc = Minecraft.getMinecraft();

        // Leaving or changing worlds drops the card at once, with no fade and no onGuiClosed.
        if (mc.thePlayer == null || mc.theWorld != world)
        {
            active = false; closing = false; screen = null;     // world changed under us
            return;
        }

        float open = shown();
        // The fade-out has ended, so the card is dropped and the next open starts fresh.
        if (closing && open <= 0.0F)
        {
            active = false; closing = false; screen = null;
            return;
        }

        // Done every frame, so a window or GUI scale change is applied before the card is aimed
        // and painted.
        resize(mc);

        Vec3 look = mc.thePlayer.getLook(partialTicks);
        // follow runs before aim, so the pointer is measured against the card's new position.
        if (dragging && mc.currentScreen == null) follow(look);
        if (mc.currentScreen == null && !closing) aim(look);
        else
        {
            // With a GUI screen open or during the fade-out, the card shows no hover and reports
            // no touch.
            onCard = false; onBar = false;
            reachDistance = Double.MAX_VALUE;
            mouseX = mouseY = NOWHERE;
        }

        // A held button drags across the GUI as the pointer moves.
        if (heldButton >= 0 && mouseX != NOWHERE)
        {
            // The last argument is the milliseconds since the press.
            screen.mouseClickMove((int) mouseX, (int) mouseY, heldButton, Minecraft.getSystemTime() - pressedAt);
        }

        Keyboard.enableRepeatEvents(screen.typing());

        // Ease-out cubic: at shown 0.5, the card is 0.875 of the way open.
        float eased = 1.0F - (1.0F - open) * (1.0F - open) * (1.0F - open);
        // paint must come first, because draw samples the texture it fills.
        paint(mc, partialTicks);
        renderer.disableLightmap(partialTicks);
        draw(eased);
    }

    /** Draw the GUI, as a normal screen would be drawn, into the buffer. */
    private static void paint(Minecraft mc, float partialTicks)
    {
        // The buffer is sized by the GUI's footprint times the display's scale
        // factor, capped at 4096.
        int guiScale = new ScaledResolution(mc, mc.displayWidth, mc.displayHeight).getScaleFactor();
        // For example, a 240×160 footprint at scale factor 2 gives a 480×320 buffer; a change on
        // either side recreates it.
        int wantW = Math.min(4096, boundsW * guiScale), wantH = Math.min(4096, boundsH * guiScale);
        if (framebuffer < 0 || wantW != framebufferWidth || wantH != framebufferHeight)
        {
            createFramebuffer(wantW, wantH);
        }

        // Project the GUI's bounds onto the whole buffer.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glPushMatrix();
        GL11.glLoadIdentity();
        // Bottom and top are swapped so GUI y grows downward; with the -2000 translate, drawing at
        // z = 0 sits midway in the 1000..3000 range.
        GL11.glOrtho(boundsX, boundsX + boundsW, boundsY + boundsH, boundsY, 1000.0, 3000.0);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        GL11.glLoadIdentity();
        GL11.glTranslatef(0.0F, 0.0F, -2000.0F);

        OpenGlHelper.func_153171_g(OpenGlHelper.field_153198_e, framebuffer);
        GL11.glViewport(0, 0, framebufferWidth, framebufferHeight);
        // Cleared to transparent black, so only what the GUI draws carries alpha.
        GL11.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glDisable(GL11.GL_FOG);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glAlphaFunc(GL11.GL_GREATER, 0.1F);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

        boolean separateBlend = GLContext.getCapabilities().OpenGL20;
        // Colour blends as usual, but alpha keeps the larger of source and destination, so
        // translucent layers never lower the coverage later blended onto the world.
        if (separateBlend) GL20.glBlendEquationSeparate(GL14.GL_FUNC_ADD, GL14.GL_MAX);

        // The pointer comes from aim; NOWHERE becomes -10000, away from every element.
        screen.drawScreen((int) mouseX, (int) mouseY, partialTicks);

        if (separateBlend) GL14.glBlendEquation(GL14.GL_FUNC_ADD);

        // The game's own target is bound again before the pops restore matrices and state.
        if (OpenGlHelper.isFramebufferEnabled())
        {
            mc.getFramebuffer().bindFramebuffer(true);
        }
        else
        {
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
     * Draws the tab and then the textured card in world space, sized and faded by open.
     */
    private static void draw(float open)
    {
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glDisable(GL11.GL_FOG);
        GL11.glDisable(GL11.GL_LIGHTING);
        Spatial.panelDepth();
        GL11.glEnable(GL11.GL_BLEND);

        // Scale grows from 0.94 to 1 as the card opens, and sink lowers it: fully shut it sits
        // 0.06 × cardH/2 + 0.06 blocks lower, fully open not at all.
        double scale = 0.94 + 0.06 * open;
        double halfW = (cardW() / 2.0) * scale;
        double sink  = (1.0 - scale) * (cardH() / 2.0) + (1.0 - open) * 0.06;
        double top   = sink, bottom = sink + cardH() * scale;

        // The grab tab: a thin slab that brightens when it can be taken.
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Lit while the pointer is on the bar or the card is dragged: brighter, more opaque, and
        // 1.0 block wide instead of 0.7.
        boolean tabLit = onBar || dragging;
        GL11.glColor4f(tabLit ? 0.85F : 0.55F, tabLit ? 0.87F : 0.58F, tabLit ? 0.90F : 0.62F, (tabLit ? 0.85F : 0.45F) * open);
        double tabW = tabLit ? 0.50 : 0.35;
        // The tab runs from BAR to BAR - 0.025 above the drawn top, inside the zone aim accepts.
        quad(-tabW, top - BAR, tabW, top - BAR + 0.025, false);

        // The GUI, as a premultiplied texture mapped onto the card.
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        // Colour and alpha both scale by open, which keeps the premultiplied texture consistent
        // while fading.
        GL11.glColor4f(open, open, open, open);
        GL11.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
        quad(-halfW, top, halfW, bottom, true);

        GL11.glPopAttrib();
    }

    /**
     * Corners are given in card offsets: across along the right axis, down from the top edge.
     */
    private static void quad(double leftA, double topA, double rightA, double bottomA, boolean textured)
    {
        Tessellator t = Tessellator.instance;
        t.startDrawingQuads();
        // v is 1 at the top and 0 at the bottom because, under paint's flipped projection, buffer
        // row 0 holds the GUI's bottom.
        corner(t, leftA, topA,    0.0, 1.0);
        corner(t, leftA, bottomA, 0.0, 0.0);
        corner(t, rightA, bottomA, 1.0, 0.0);
        corner(t, rightA, topA,   1.0, 1.0);
        t.draw();
    }

    private static void corner(Tessellator t, double across, double down, double u, double v)
    {
        // Positions are made relative to RenderManager.renderPos, the same origin hit uses for the
        // eye.
        t.addVertexWithUV(topX - RenderManager.renderPosX + rightX * across - upX * down,
            topY - RenderManager.renderPosY - upY * down,
            topZ - RenderManager.renderPosZ + rightZ * across - upZ * down, u, v);
    }

    private static void createFramebuffer(int w, int h)
    {
        // The old texture, depth buffer and framebuffer are released before new ones are made at
        // the new size.
        if (framebuffer >= 0)
        {
            OpenGlHelper.func_153174_h(framebuffer);
            OpenGlHelper.func_153184_g(depthBuffer);
            TextureUtil.deleteTexture(texture);
        }
        framebufferWidth = w; framebufferHeight = h;

        texture = TextureUtil.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        // Storage only, with no pixel data; paint fills it each frame, and linear filtering
        // smooths it on the card.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, w, h, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);

        // A 24-bit depth buffer of the same size goes with the colour texture.
        depthBuffer = OpenGlHelper.func_153185_f();
        OpenGlHelper.func_153176_h(OpenGlHelper.field_153199_f, depthBuffer);
        OpenGlHelper.func_153186_a(OpenGlHelper.field_153199_f, GL_DEPTH_COMPONENT24, w, h);

        // The texture and depth buffer made above are attached to the new framebuffer that paint
        // draws into.
        framebuffer = OpenGlHelper.func_153165_e();
        OpenGlHelper.func_153171_g(OpenGlHelper.field_153198_e, framebuffer);
        OpenGlHelper.func_153188_a(OpenGlHelper.field_153198_e, OpenGlHelper.field_153200_g, GL11.GL_TEXTURE_2D, texture, 0);
        OpenGlHelper.func_153190_b(OpenGlHelper.field_153198_e, OpenGlHelper.field_153201_h,
            OpenGlHelper.field_153199_f, depthBuffer);
    }
}
