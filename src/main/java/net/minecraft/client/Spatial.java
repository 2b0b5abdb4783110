/*
 * Routes mouse and keyboard events among six in-world panels and draws them, each panel reached by
 * index through switch helpers that call the matching Vision class. focus picks the panel that has
 * the pointer: an active panel being held, else the active one with the smallest reach. takeMouse
 * and takeKey use focus and the typing state to choose which panels see an event and whether it is
 * consumed. renderInWorld sets RenderManager's render position from the interpolated view entity,
 * then renderPanels records activity changes in wasActive and lastUsed and draws all panels
 * deepest first. coversLabel and segmentHits test whether a camera-to-label line crosses a shown
 * panel.
 */
package net.minecraft.client;

import net.minecraft.client.gui.VisionScreen;
import net.minecraft.client.milltina.music.VisionMusic;
import net.minecraft.client.milltina.pixiv.VisionPixiv;
import net.minecraft.client.milltina.web.VisionWeb;
import net.minecraft.client.milltina.youtube.VisionYoutube;
import net.minecraft.client.renderer.ActiveRenderInfo;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.EntityLivingBase;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

public final class Spatial
{
    /**
     * Panel indices 0 to 5 index wasActive and are what the dispatch helpers switch on. Every
     * helper sends any index other than the five named cases, MUSIC included, to the music panel
     * through its default branch, so a new panel needs a case in each helper and a larger COUNT.
     */
    public static final int CLICKGUI = 0;
    public static final int WEB = 1;
    public static final int MUSIC = 2;
    public static final int SCREEN = 3;
    public static final int PIXIV = 4;
    public static final int YOUTUBE = 5;

    private static final int COUNT = 6;
    /**
     * Activity of each panel as seen on the previous renderPanels call, used to detect a panel
     * turning active; only renderPanels writes it.
     */
    private static final boolean[] wasActive = new boolean[COUNT];
    /**
     * Index of the panel most recently pressed in takeMouse or newly activated in renderPanels; -1
     * until either happens.
     */
    private static int lastUsed = -1;
    /**
     * Margin handed to every panel's crosses check in coversLabel.
     */
    private static final double LABEL_MARGIN = 0.5D;

    private Spatial() {}

    /**
     * CLICKGUI and WEB report activity through isActive, the other four through usable; anyShown
     * uses shownInWorld for those four, so anyActive and anyShown can differ.
     */
    private static boolean active(int index)
    {
        switch (index)
        {
            case CLICKGUI: return VisionClickGui.isActive();
            case WEB: return VisionWeb.isActive();
            case SCREEN: return VisionScreen.usable();
            case PIXIV: return VisionPixiv.usable();
            case YOUTUBE: return VisionYoutube.usable();
            default: return VisionMusic.usable();
        }
    }

    private static double reach(int index)
    {
        switch (index)
        {
            case CLICKGUI: return VisionClickGui.reach();
            case WEB: return VisionWeb.reach();
            case SCREEN: return VisionScreen.reach();
            case PIXIV: return VisionPixiv.reach();
            case YOUTUBE: return VisionYoutube.reach();
            default: return VisionMusic.reach();
        }
    }

    private static boolean holding(int index)
    {
        switch (index)
        {
            case CLICKGUI: return VisionClickGui.holding();
            case WEB: return VisionWeb.holding();
            case SCREEN: return VisionScreen.holding();
            case PIXIV: return VisionPixiv.holding();
            case YOUTUBE: return VisionYoutube.holding();
            default: return VisionMusic.holding();
        }
    }

    private static boolean typing(int index)
    {
        switch (index)
        {
            case CLICKGUI: return VisionClickGui.typing();
            case WEB: return VisionWeb.typing();
            case SCREEN: return VisionScreen.typing();
            case PIXIV: return VisionPixiv.typing();
            case YOUTUBE: return VisionYoutube.typing();
            default: return VisionMusic.typing();
        }
    }

    private static boolean takeMouse(int index, Minecraft mc)
    {
        switch (index)
        {
            case CLICKGUI: return VisionClickGui.takeMouse(mc);
            case WEB: return VisionWeb.takeMouse(mc);
            case SCREEN: return VisionScreen.takeMouse(mc);
            case PIXIV: return VisionPixiv.takeMouse(mc);
            case YOUTUBE: return VisionYoutube.takeMouse(mc);
            default: return VisionMusic.takeMouse(mc);
        }
    }

    private static boolean takeKey(int index, Minecraft mc)
    {
        switch (index)
        {
            case CLICKGUI: return VisionClickGui.takeKey(mc);
            case WEB: return VisionWeb.takeKey(mc);
            case SCREEN: return VisionScreen.takeKey(mc);
            case PIXIV: return VisionPixiv.takeKey(mc);
            case YOUTUBE: return VisionYoutube.takeKey(mc);
            default: return VisionMusic.takeKey(mc);
        }
    }

    private static void blur(int index)
    {
        switch (index)
        {
            case CLICKGUI: VisionClickGui.blur(); break;
            case WEB: VisionWeb.blur(); break;
            case SCREEN: VisionScreen.blur(); break;
            case PIXIV: VisionPixiv.blur(); break;
            case YOUTUBE: VisionYoutube.blur(); break;
            default: VisionMusic.blur(); break;
        }
    }

    private static double depth(int index)
    {
        switch (index)
        {
            case CLICKGUI: return VisionClickGui.depth();
            case WEB: return VisionWeb.depth();
            case SCREEN: return VisionScreen.depth();
            case PIXIV: return VisionPixiv.depth();
            case YOUTUBE: return VisionYoutube.depth();
            default: return VisionMusic.depth();
        }
    }

    private static void render(int index, EntityRenderer renderer, float partialTicks)
    {
        switch (index)
        {
            case CLICKGUI: VisionClickGui.renderInWorld(renderer, partialTicks); break;
            case WEB: VisionWeb.renderInWorld(renderer, partialTicks); break;
            case SCREEN: VisionScreen.renderInWorld(renderer, partialTicks); break;
            case PIXIV: VisionPixiv.renderInWorld(renderer, partialTicks); break;
            case YOUTUBE: VisionYoutube.renderInWorld(renderer, partialTicks); break;
            default: VisionMusic.renderInWorld(renderer, partialTicks); break;
        }
    }

    /**
     * The panel that has the pointer: an active panel being held, otherwise the active panel with
     * the smallest reach, or -1 if no panel is active.
     */
    public static int focus()
    {
        // A held panel wins regardless of reach; when several are held, the lowest index wins.
        for (int i = 0; i < COUNT; ++i)
        {
            if (active(i) && holding(i))
            {
                return i;
            }
        }

        int best = -1;
        double bestReach = Double.MAX_VALUE;

        for (int i = 0; i < COUNT; ++i)
        {
            if (active(i))
            {
                double d = reach(i);

                // Strict less-than keeps the lower index on equal reach, e.g. WEB and SCREEN both
                // at 2.5 give WEB; a reach not below Double.MAX_VALUE, such as infinity or NaN, is
                // never picked.
                if (d < bestReach)
                {
                    bestReach = d;
                    best = i;
                }
            }
        }

        return best;
    }

    /** Whether the pointer belongs to that panel, or to no panel at all. */
    public static boolean hasPointer(int index)
    {
        int f = focus();
        // f is -1 only when no panel qualifies for focus, and then every index has the pointer.
        return f < 0 || f == index;
    }

    /** Whether any panel is active. */
    private static boolean anyActive()
    {
        for (int i = 0; i < COUNT; ++i)
        {
            if (active(i))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Offer the current mouse event to the panels. With a focused panel, only that panel gets the
     * event; otherwise every active panel is offered it. Returns whether the event was taken.
     */
    public static boolean takeMouse(Minecraft mc)
    {
        if (!anyActive())
        {
            return false;
        }

        int focus = focus();
        // getEventButton is -1 for movement and wheel events, so only a button going down counts
        // as a press.
        boolean pressed = Mouse.getEventButton() >= 0 && Mouse.getEventButtonState();

        if (Mouse.getEventButton() >= 0 && !Mouse.getEventButtonState())
        {
            // A button release clears the key binding whose code is the button number minus 100,
            // Minecraft's code for mouse buttons, whatever the panels then do with the event.
            KeyBinding.setKeyBindState(Mouse.getEventButton() - 100, false);
        }

        if (focus >= 0)
        {
            // A left-button press with a player present also swings the held item.
            if (pressed && Mouse.getEventButton() == 0 && mc.thePlayer != null)
            {
                mc.thePlayer.swingItem();
            }

            // A press moves focus; every other active panel is blurred.
            if (pressed)
            {
                lastUsed = focus;

                for (int i = 0; i < COUNT; ++i)
                {
                    if (i != focus && active(i))
                    {
                        blur(i);
                    }
                }
            }

            // Only the focused panel sees the event, and its answer is returned.
            return takeMouse(focus, mc);
        }

        // Since anyActive was true, focus is -1 here only when no active panel reported a reach
        // below Double.MAX_VALUE.
        boolean taken = false;

        // No panel has the pointer: every active panel is offered the event, in a fixed order.
        int[] order = new int[] {MUSIC, PIXIV, YOUTUBE, WEB, SCREEN, CLICKGUI};

        for (int i : order)
        {
            if (active(i))
            {
                // |= does not short-circuit, so every active panel in this order is called even
                // after one has taken the event.
                taken |= takeMouse(i, mc);
            }
        }

        // Any button event counts as taken on this path, so only movement and wheel events that no
        // panel took reach the caller.
        return taken || Mouse.getEventButton() >= 0;
    }

    /**
     * A panel being typed in gets the key first. Escape goes to that panel, or else, when pressed,
     * to the focused panel. Any other key is offered to each active panel until one takes it.
     */
    public static boolean takeKey(Minecraft mc)
    {
        if (!anyActive())
        {
            return false;
        }

        // Lowest-index active panel that is typing; the loop stops as soon as one is found.
        int typing = -1;

        for (int i = 0; i < COUNT && typing < 0; ++i)
        {
            if (active(i) && typing(i))
            {
                typing = i;
            }
        }

        if (Keyboard.getEventKey() == Keyboard.KEY_ESCAPE)
        {
            if (typing >= 0)
            {
                // The typing panel gets Escape on both press and release.
                return takeKey(typing, mc);
            }

            if (!Keyboard.getEventKeyState())
            {
                // With no typing panel, an Escape release is not consumed.
                return false;
            }

            int focus = focus();

            if (focus < 0)
            {
                return false;
            }

            // Repeats of a held Escape are consumed without reaching the panel, so the focused
            // panel sees only the first press.
            if (Keyboard.isRepeatEvent())
            {
                return true;
            }

            return takeKey(focus, mc);
        }

        if (typing >= 0 && takeKey(typing, mc))
        {
            return true;
        }

        for (int i = 0; i < COUNT; ++i)
        {
            // The typing panel is skipped so it is not offered the same key twice; the others are
            // tried by index and the first taker ends the search.
            if (i != typing && active(i) && takeKey(i, mc))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Depth state for drawing a panel: the depth test always passes while depth is still written,
     * and nearly transparent fragments are discarded.
     */
    public static void panelDepth()
    {
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        // GL_ALWAYS with the depth mask on makes the panel overwrite the depth buffer wherever it
        // draws, so later geometry is depth tested against the panel rather than what lay behind
        // it.
        GL11.glDepthFunc(GL11.GL_ALWAYS);
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        // With 8-bit alpha, 0 and 1/255 (about 0.0039) fail the 0.004 threshold and are discarded,
        // while 2/255 (about 0.0078) passes.
        GL11.glAlphaFunc(GL11.GL_GREATER, 0.004F);
    }

    /**
     * Whether the line from the camera to a world label crosses a panel that is shown in the world.
     */
    public static boolean coversLabel(double worldX, double worldY, double worldZ)
    {
        if (!anyShown())
        {
            return false;
        }

        // Camera position is the render position plus the ActiveRenderInfo offset.
        double cameraX = RenderManager.renderPosX + ActiveRenderInfo.objectX;
        double cameraY = RenderManager.renderPosY + ActiveRenderInfo.objectY;
        double cameraZ = RenderManager.renderPosZ + ActiveRenderInfo.objectZ;
        // Because cameraX already includes renderPosX, dirX reduces to worldX minus objectX: the
        // label coordinates are relative to the render position, and the segment runs from the
        // camera at parameter 0 to the label at parameter 1.
        double dirX = RenderManager.renderPosX + worldX - cameraX;
        double dirY = RenderManager.renderPosY + worldY - cameraY;
        double dirZ = RenderManager.renderPosZ + worldZ - cameraZ;

        // Stops at the first panel crossed; CLICKGUI and WEB count as shown while active, the
        // others while shownInWorld.
        return (VisionClickGui.isActive() && VisionClickGui.crosses(cameraX, cameraY, cameraZ, dirX, dirY, dirZ, LABEL_MARGIN))
                || (VisionWeb.isActive() && VisionWeb.crosses(cameraX, cameraY, cameraZ, dirX, dirY, dirZ, LABEL_MARGIN))
                || (VisionMusic.shownInWorld() && VisionMusic.crosses(cameraX, cameraY, cameraZ, dirX, dirY, dirZ, LABEL_MARGIN))
                || (VisionScreen.shownInWorld() && VisionScreen.crosses(cameraX, cameraY, cameraZ, dirX, dirY, dirZ, LABEL_MARGIN))
                || (VisionPixiv.shownInWorld() && VisionPixiv.crosses(cameraX, cameraY, cameraZ, dirX, dirY, dirZ, LABEL_MARGIN))
                || (VisionYoutube.shownInWorld() && VisionYoutube.crosses(cameraX, cameraY, cameraZ, dirX, dirY, dirZ, LABEL_MARGIN));
    }

    /**
     * Whether a segment crosses a panel's plane strictly between its ends, at a point whose panel
     * coordinates lie within the given bounds.
     */
    public static boolean segmentHits(
            double sx, double sy, double sz, double dx, double dy, double dz,
            double px, double py, double pz, double rx, double rz,
            double ux2, double uy, double uz2, double fx, double fy, double fz,
            double uMin, double uMax, double vMin, double vMax)
    {
        // denom is the dot product of the segment direction with f, the normal of the plane
        // through p; below 1e-6 the segment is treated as parallel and never hits.
        double denom = dx * fx + dy * fy + dz * fz;

        if (Math.abs(denom) < 1.0E-6D)
        {
            return false;
        }

        // t is where the line meets that plane; e.g. s at the origin, d = (0, 0, 4), p = (0, 0, 2)
        // and f = (0, 0, 1) give t = 2 / 4 = 0.5.
        double t = ((px - sx) * fx + (py - sy) * fy + (pz - sz) * fz) / denom;

        // Both ends are excluded, so a plane passing through the camera or through the label
        // itself does not count.
        if (t <= 0.0D || t >= 1.0D)
        {
            return false;
        }

        double hx = sx + dx * t - px;
        double hy = sy + dy * t - py;
        double hz = sz + dz * t - pz;
        // u uses only rx and rz, so that axis has no vertical part; v is the negated projection on
        // (ux2, uy, uz2), so it grows opposite that vector. In the example the hit equals p,
        // giving u = v = 0, a hit when 0 lies in both ranges.
        double u = hx * rx + hz * rz;
        double v = -(hx * ux2 + hy * uy + hz * uz2);

        return u >= uMin && u <= uMax && v >= vMin && v <= vMax;
    }

    public static void renderInWorld(EntityRenderer renderer, float partialTicks)
    {
        EntityLivingBase view = Minecraft.getMinecraft().renderViewEntity;

        // The render position is overwritten only when a panel is shown, otherwise the value
        // already there stays; e.g. lastTickPosX 10, posX 12 and partialTicks 0.5 give 11.
        if (view != null && anyShown())
        {
            // Interpolated position of the view entity for this frame.
            RenderManager.renderPosX = view.lastTickPosX + (view.posX - view.lastTickPosX) * partialTicks;
            RenderManager.renderPosY = view.lastTickPosY + (view.posY - view.lastTickPosY) * partialTicks;
            RenderManager.renderPosZ = view.lastTickPosZ + (view.posZ - view.lastTickPosZ) * partialTicks;
        }

        // Runs even when nothing is shown, which keeps wasActive current every frame.
        renderPanels(renderer, partialTicks);
    }

    private static boolean anyShown()
    {
        // Uses shownInWorld where anyActive uses usable, so a panel can take input without being
        // shown, or be shown without taking input.
        return VisionClickGui.isActive() || VisionWeb.isActive()
                || VisionMusic.shownInWorld() || VisionScreen.shownInWorld()
                || VisionPixiv.shownInWorld() || VisionYoutube.shownInWorld();
    }

    private static void renderPanels(EntityRenderer renderer, float partialTicks)
    {
        // order starts as the identity, and depths holds every panel's depth, active or not.
        int[] order = new int[COUNT];
        double[] depths = new double[COUNT];

        for (int i = 0; i < COUNT; ++i)
        {
            boolean active = active(i);

            // A panel inactive on the previous call and active now becomes lastUsed.
            if (active && !wasActive[i])
            {
                lastUsed = i;
            }

            wasActive[i] = active;
            order[i] = i;
            depths[i] = depth(i);
        }

        // Sort by depth, deepest first.
        for (int i = 1; i < COUNT; ++i)
        {
            // Insertion sort by descending depth; swapping only on strictly greater keeps equal
            // depths in index order. E.g. depths CLICKGUI 1, WEB 3, MUSIC 2 and the rest 0 give
            // WEB, MUSIC, CLICKGUI, then SCREEN, PIXIV, YOUTUBE.
            for (int j = i; j > 0 && depths[order[j]] > depths[order[j - 1]]; --j)
            {
                int t = order[j];
                order[j] = order[j - 1];
                order[j - 1] = t;
            }
        }

        for (int i : order)
        {
            // Drawn back to front, and every index is passed to render, active or not.
            render(i, renderer, partialTicks);
        }
    }
}
