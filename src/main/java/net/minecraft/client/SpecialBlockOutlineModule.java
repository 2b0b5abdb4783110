/*
 * Outlines, and optionally fills, each block within a 24-block ball around the player whose id
 * matches an enabled type among WEB, FIRE and the three torch ids, each type in its own color.
 * Each frame render reads the module settings, rebuilds a cached block list and a compiled GL
 * display list when the world or a type toggle changed or 250 ms have passed, then replays the
 * list shifted by the negative render position. cachedBlocks, displayList and the last* fields are
 * shared static state: rebuildCache fills them, buildDisplayList compiles from cachedBlocks, and
 * clearCache empties them and frees the list when the module is off, there is no world or player,
 * or every type is disabled.
 */
package net.minecraft.client;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.world.World;

import org.lwjgl.opengl.GL11;

public class SpecialBlockOutlineModule
{
    /**
     * When false, each render call clears the cache and draws nothing.
     */
    public static boolean isEnabled = false;

    /**
     * Type toggles; applySettings may overwrite them every frame, and a change forces a cache
     * rebuild.
     */
    public static boolean showWeb = true;
    public static boolean showFlintFire = true;
    public static boolean showTorchFire = false;

    /**
     * Colors are 0xAARRGGBB but only the RGB bytes are used: lines draw at alpha 1 and fills at
     * fillAlpha.
     */
    public static int webColor = 0xFFE0E0E0;       // light gray
    public static int flintFireColor = 0xFFFF6B00;  // orange
    public static int torchFireColor = 0xFFFFD700;  // gold

    public static float lineWidth = 2.0F;
    /**
     * lineWidth is applied at draw time each frame, but showFill, fillAlpha and the colors are
     * compiled into the display list, so changes to them appear at the next rebuild, at most 250
     * ms later.
     */
    public static boolean showFill = false;
    public static float fillAlpha = 0.15F;

    /**
     * Scan radius in blocks, tested as squared distance from the player's block so the region is a
     * ball; 24 squared is 576.
     */
    private static final int RADIUS = 24;
    private static final int RADIUS_SQ = RADIUS * RADIUS;
    private static final int STEP = 1;
    /**
     * Age in milliseconds after which the cache is rebuilt even when nothing changed.
     */
    private static final long CACHE_REFRESH_MS = 250L;
    /**
     * Cap on tracked blocks; beyond it only the nearest MAX_RENDER are kept.
     */
    private static final int MAX_RENDER = 2000;

    private static final List<TrackedBlock> cachedBlocks = new ArrayList<TrackedBlock>();
    /**
     * Held weakly so the cache does not keep a world reachable; a cleared reference reads as a
     * different world and forces a rebuild.
     */
    private static WeakReference<World> cachedWorldRef = null;
    private static long lastCacheUpdateMs = Long.MIN_VALUE;
    /**
     * GL display list name, 0 when none is allocated or after clearCache frees it.
     */
    private static int displayList = 0;
    /**
     * Toggle values the current cache was built with, compared in shouldRefreshCache to spot a
     * change.
     */
    private static boolean lastShowWeb = false;
    private static boolean lastShowFlintFire = false;
    private static boolean lastShowTorchFire = false;

    private static final Comparator<TrackedBlock> BY_DISTANCE = new Comparator<TrackedBlock>()
    {
        @Override
        public int compare(TrackedBlock a, TrackedBlock b)
        {
            // Subtraction cannot overflow because distSq lies between 0 and 576; e.g. 9 against 25
            // gives -16, so the nearer block sorts first.
            return a.distSq - b.distSq;
        }
    };

    /**
     * Ids are resolved through the block registry once at class load; getColorForBlock compares
     * scanned ids against them.
     */
    private static final int WEB = Block.getIdFromBlock(Block.getBlockById(30));
    private static final int FIRE = Block.getIdFromBlock(Block.getBlockById(51));
    private static final int TORCH = Block.getIdFromBlock(Block.getBlockById(50));
    private static final int REDSTONE_TORCH = Block.getIdFromBlock(Block.getBlockById(75));
    private static final int REDSTONE_TORCH_ON = Block.getIdFromBlock(Block.getBlockById(76));

    public static void render(float partialTicks)
    {
        if (isEnabled)
        {
            Minecraft mc = Minecraft.getMinecraft();
            if (mc.theWorld == null || mc.thePlayer == null)
            {
                // With no world or player the cache is dropped, so a later world never sees a list
                // built for the old one.
                clearCache();
                return;
            }

            // Settings are read before the toggle check so a type turned on in settings takes
            // effect this frame.
            applySettings();
            if (!showWeb && !showFlintFire && !showTorchFire)
            {
                clearCache();
                return;
            }

            // Flooring picks the block containing the player for negative coordinates too, e.g.
            // -0.5 gives -1 rather than 0.
            int centerX = (int)Math.floor(mc.thePlayer.posX);
            int centerY = (int)Math.floor(mc.thePlayer.posY);
            int centerZ = (int)Math.floor(mc.thePlayer.posZ);
            long now = System.currentTimeMillis();

            if (shouldRefreshCache(mc.theWorld, now))
            {
                rebuildCache(mc.theWorld, centerX, centerY, centerZ, now);
            }

            // displayList is 0 here only when glGenLists failed, and nothing is drawn then.
            if (cachedBlocks.isEmpty() || displayList == 0)
            {
                return;
            }

            // glPopAttrib restores the texture, lighting, depth, blend and line state changed
            // below.
            GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LINE_BIT | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
            GL11.glPushMatrix();

            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glDepthFunc(GL11.GL_LEQUAL);
            // The depth test stays on, so outlines behind terrain are hidden, but depth writes are
            // off so the translucent boxes do not hide one another or later geometry.
            GL11.glDepthMask(false);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glLineWidth(lineWidth);

            // Vertices are in world block coordinates; translating by the negative render position
            // makes them camera-relative, e.g. block x 100 with renderPosX 99.5 draws at 0.5.
            GL11.glTranslated(-RenderManager.renderPosX, -RenderManager.renderPosY, -RenderManager.renderPosZ);
            GL11.glCallList(displayList);

            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }
        else
        {
            clearCache();
        }
    }

    private static void buildDisplayList()
    {
        // The list name is reused across rebuilds; glNewList with GL_COMPILE replaces its
        // contents.
        if (displayList == 0)
        {
            displayList = GL11.glGenLists(1);
            // glGenLists returns 0 on failure; displayList stays 0 and render skips drawing.
            if (displayList == 0) return;
        }

        GL11.glNewList(displayList, GL11.GL_COMPILE);

        // Fill quads are compiled before the lines, so outlines draw on top of the fill.
        if (showFill)
        {
            GL11.glBegin(GL11.GL_QUADS);
            for (TrackedBlock block : cachedBlocks)
            {
                // RGB bytes are scaled to 0..1, e.g. 0xFFFF6B00 gives 1.0, 107/255 (about 0.42)
                // and 0.0.
                GL11.glColor4f(((block.color >> 16) & 0xFF) / 255.f,
                               ((block.color >> 8) & 0xFF) / 255.f,
                               (block.color & 0xFF) / 255.f,
                               fillAlpha);
                emitFilledBox(block.x, block.y, block.z);
            }
            GL11.glEnd();
        }

        GL11.glBegin(GL11.GL_LINES);
        for (TrackedBlock block : cachedBlocks)
        {
            GL11.glColor4f(((block.color >> 16) & 0xFF) / 255.f,
                           ((block.color >> 8) & 0xFF) / 255.f,
                           (block.color & 0xFF) / 255.f,
                           1.0f);
            emitBoxOutline(block.x, block.y, block.z);
        }
        GL11.glEnd();

        GL11.glEndList();
    }

    private static boolean shouldRefreshCache(World world, long now)
    {
        World cachedWorld = cachedWorldRef != null ? cachedWorldRef.get() : null;

        // The world check must come first: after clearCache the reference is null and
        // lastCacheUpdateMs is Long.MIN_VALUE, where the subtraction below would overflow to a
        // negative value; this branch returns before that.
        if (cachedWorld != world)
        {
            return true;
        }

        if (lastShowWeb != showWeb || lastShowFlintFire != showFlintFire || lastShowTorchFire != showTorchFire)
        {
            return true;
        }

        return now - lastCacheUpdateMs >= CACHE_REFRESH_MS;
    }

    private static void rebuildCache(World world, int centerX, int centerY, int centerZ, long now)
    {
        cachedBlocks.clear();

        // Y is clamped to 0..255, so a player at y 10 scans y 0 to 34.
        int minY = Math.max(0, centerY - RADIUS);
        int maxY = Math.min(255, centerY + RADIUS);

        for (int x = centerX - RADIUS; x <= centerX + RADIUS; x++)
        {
            int dx = x - centerX;
            int dx2 = dx * dx;

            if (dx2 > RADIUS_SQ) continue;

            for (int z = centerZ - RADIUS; z <= centerZ + RADIUS; z++)
            {
                int dz = z - centerZ;
                int distSqXZ = dx2 + dz * dz;

                // Columns outside the circle in the x-z plane are skipped before any y work, e.g.
                // dx 20 and dz 15 give 625, above 576.
                if (distSqXZ > RADIUS_SQ) continue;

                for (int y = minY; y <= maxY; y++)
                {
                    int dy = y - centerY;
                    int distSq = distSqXZ + dy * dy;

                    if (distSq > RADIUS_SQ) continue;

                    int blockId = Block.getIdFromBlock(world.getBlock(x, y, z));
                    int color = getColorForBlock(blockId);

                    // -1 means the block is not an enabled type.
                    if (color != -1)
                    {
                        cachedBlocks.add(new TrackedBlock(x, y, z, color, distSq));
                    }
                }
            }
        }

        // Sorting happens only over the cap; otherwise blocks stay in scan order by x, then z,
        // then y.
        if (cachedBlocks.size() > MAX_RENDER)
        {
            Collections.sort(cachedBlocks, BY_DISTANCE);
            cachedBlocks.subList(MAX_RENDER, cachedBlocks.size()).clear();
        }

        // Compiled from the final list, after any trimming.
        buildDisplayList();

        // Bookkeeping is updated only after a full rebuild, recording the world, time and toggles
        // it was built for.
        cachedWorldRef = new WeakReference<World>(world);
        lastCacheUpdateMs = now;
        lastShowWeb = showWeb;
        lastShowFlintFire = showFlintFire;
        lastShowTorchFire = showTorchFire;
    }

    private static void clearCache()
    {
        cachedBlocks.clear();
        if (displayList != 0)
        {
            GL11.glDeleteLists(displayList, 1);
            displayList = 0;
        }
        cachedWorldRef = null;
        // Resets to never built, so the next enabled render rebuilds.
        lastCacheUpdateMs = Long.MIN_VALUE;
        lastShowWeb = false;
        lastShowFlintFire = false;
        lastShowTorchFire = false;
    }

    private static int getColorForBlock(int id)
    {
        // Checks run in this order and the first enabled match wins.
        if (showWeb && id == WEB)
        {
            return webColor & 0x00FFFFFF;
        }
        if (showFlintFire && id == FIRE)
        {
            return flintFireColor & 0x00FFFFFF;
        }
        if (showTorchFire && (id == TORCH || id == REDSTONE_TORCH || id == REDSTONE_TORCH_ON))
        {
            return torchFireColor & 0x00FFFFFF;
        }
        return -1;
    }

    private static void emitBoxOutline(double x, double y, double z)
    {
        // Twelve edges as 24 vertices for GL_LINES: four at y, four at y1, then the four
        // verticals.
        double x1 = x + 1, y1 = y + 1, z1 = z + 1;
        GL11.glVertex3d(x, y, z); GL11.glVertex3d(x1, y, z);
        GL11.glVertex3d(x1, y, z); GL11.glVertex3d(x1, y, z1);
        GL11.glVertex3d(x1, y, z1); GL11.glVertex3d(x, y, z1);
        GL11.glVertex3d(x, y, z1); GL11.glVertex3d(x, y, z);
        GL11.glVertex3d(x, y1, z); GL11.glVertex3d(x1, y1, z);
        GL11.glVertex3d(x1, y1, z); GL11.glVertex3d(x1, y1, z1);
        GL11.glVertex3d(x1, y1, z1); GL11.glVertex3d(x, y1, z1);
        GL11.glVertex3d(x, y1, z1); GL11.glVertex3d(x, y1, z);
        GL11.glVertex3d(x, y, z); GL11.glVertex3d(x, y1, z);
        GL11.glVertex3d(x1, y, z); GL11.glVertex3d(x1, y1, z);
        GL11.glVertex3d(x1, y, z1); GL11.glVertex3d(x1, y1, z1);
        GL11.glVertex3d(x, y, z1); GL11.glVertex3d(x, y1, z1);
    }

    private static void emitFilledBox(double x, double y, double z)
    {
        // Six faces of four vertices each for GL_QUADS, covering the unit cube from (x, y, z) to
        // (x1, y1, z1).
        double x1 = x + 1, y1 = y + 1, z1 = z + 1;
        GL11.glVertex3d(x, y, z1);
        GL11.glVertex3d(x1, y, z1);
        GL11.glVertex3d(x1, y1, z1);
        GL11.glVertex3d(x, y1, z1);
        GL11.glVertex3d(x, y, z);
        GL11.glVertex3d(x, y1, z);
        GL11.glVertex3d(x1, y1, z);
        GL11.glVertex3d(x1, y, z);
        GL11.glVertex3d(x, y, z);
        GL11.glVertex3d(x, y, z1);
        GL11.glVertex3d(x, y1, z1);
        GL11.glVertex3d(x, y1, z);
        GL11.glVertex3d(x1, y, z);
        GL11.glVertex3d(x1, y1, z);
        GL11.glVertex3d(x1, y1, z1);
        GL11.glVertex3d(x1, y, z1);
        GL11.glVertex3d(x, y1, z);
        GL11.glVertex3d(x, y1, z1);
        GL11.glVertex3d(x1, y1, z1);
        GL11.glVertex3d(x1, y1, z);
        GL11.glVertex3d(x, y, z);
        GL11.glVertex3d(x1, y, z);
        GL11.glVertex3d(x1, y, z1);
        GL11.glVertex3d(x, y, z1);
    }

    private static void applySettings()
    {
        // Settings are matched by type and exact name; a missing setting leaves its field
        // unchanged, and this runs every frame before drawing.
        for (ModuleSettings.Setting s : ModuleSettings.getSettingsByMod("SpecialBlockOutline"))
        {
            if (s.type == ModuleSettings.SettingType.COLOR)
            {
                if (s.name.equals("Web Color"))
                {
                    webColor = s.colorValue;
                }
                else if (s.name.equals("Flint Fire Color"))
                {
                    flintFireColor = s.colorValue;
                }
                else if (s.name.equals("Torch Fire Color"))
                {
                    torchFireColor = s.colorValue;
                }
            }
            else if (s.type == ModuleSettings.SettingType.CHECKBOX)
            {
                if (s.name.equals("Show Web"))
                {
                    showWeb = s.checkValue;
                }
                else if (s.name.equals("Show Flint Fire"))
                {
                    showFlintFire = s.checkValue;
                }
                else if (s.name.equals("Show Torch Fire"))
                {
                    showTorchFire = s.checkValue;
                }
                else if (s.name.equals("Show Fill"))
                {
                    showFill = s.checkValue;
                }
            }
            else if (s.type == ModuleSettings.SettingType.SLIDER)
            {
                if (s.name.equals("Line Width"))
                {
                    // Slider values are narrowed to float.
                    lineWidth = (float)s.sliderValue;
                }
                else if (s.name.equals("Fill Alpha"))
                {
                    fillAlpha = (float)s.sliderValue;
                }
            }
        }
    }

    /**
     * Immutable record of one matched block: its coordinates, the color chosen at scan time and
     * its squared distance from the player's block, which BY_DISTANCE sorts on.
     */
    private static final class TrackedBlock
    {
        private final int x;
        private final int y;
        private final int z;
        private final int color;
        private final int distSq;

        private TrackedBlock(int x, int y, int z, int color, int distSq)
        {
            this.x = x;
            this.y = y;
            this.z = z;
            this.color = color;
            this.distSq = distSq;
        }
    }
}
