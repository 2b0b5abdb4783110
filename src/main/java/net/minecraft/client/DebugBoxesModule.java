/*
 * Each frame, render draws wireframe boxes (optionally filled) around loaded entities within 32
 * blocks, coloured by category. It then draws floating name labels above dropped items within 20
 * blocks. applySettings copies ModuleSettings values into the public static fields at the start of
 * every render call, so a value written directly to a field is overwritten by any matching
 * setting. getColorForEntity decides both whether an entity is drawn and its colour, with -1
 * meaning skip. Labels are collected during the box pass and drawn afterwards in a separate GL
 * state block, because boxes need texturing off and text needs it on.
 */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.monster.IMob;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntityArrow;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.AxisAlignedBB;

import org.lwjgl.opengl.GL11;

public class DebugBoxesModule {
    /**
     * Master switch; render returns at once while this is false.
     */
    public static boolean isEnabled = false;

    // Entity types
    public static boolean showPlayers = true;
    public static boolean showArrows = true;
    public static boolean showSnowballs = true;
    public static boolean showEnderPearls = true;
    public static boolean showItems = true;
    public static boolean showMobs = true;
    public static boolean showAnimals = true;
    public static boolean showSelf = false;
    public static boolean showItemNames = true;
    /**
     * Read by buildItemLabel: "Name" and "Count x Name" pick those forms, and any other value,
     * including this default, gives the "Name xCount" form.
     */
    public static String itemNameDisplay = "Name + Count";
    /**
     * Read by drawItemLabel: "Bold", "Bold Shadow" and "Normal" are recognised, and null or any
     * other value draws the text with a shadow.
     */
    public static String itemNameStyle = "Shadow";
    public static boolean showNameBackground = true;
    public static boolean highlightValuable = true;

    // Colors
    public static int playerColor = 0xFF29B6F6;
    /**
     * Colours are packed ARGB ints. Box colours contribute only their RGB bytes in render, and
     * label colours get their alpha byte forced to 0xFF in renderItemLabel.
     */
    public static int arrowColor = 0xFFFFEB3B;
    public static int snowballColor = 0xFFFFFFFF;
    public static int pearlColor = 0xFF9C27B0;
    public static int itemColor = 0xFFB0BEC5;
    public static int mobColor = 0xFFF44336;
    public static int animalColor = 0xFF8BC34A;
    public static int itemNameColor = 0xFFFFFFFF;
    public static int valuableNameColor = 0xFF8B0000;
    public static int nameBackgroundColor = 0xFF000000;
    /**
     * These two override itemColor for dropped golden apples and diamonds in getColorForItem, and
     * no setting changes them.
     */
    private static final int GOLDEN_APPLE_COLOR = 0xFFFFEB3B;
    private static final int DIAMOND_COLOR = 0xFF2196F3;

    // Appearance
    public static float lineWidth = 2.0f;
    public static boolean showFill = false;
    /**
     * When true, both passes disable depth testing so boxes and labels show through terrain. When
     * false, boxes test and write depth, while labels test depth but never write it.
     */
    public static boolean ignoreDepth = true;
    /**
     * Alpha of the translucent faces when showFill is on; outlines always use alpha 1. This value
     * is not clamped.
     */
    public static float fillAlpha = 0.20f;
    /**
     * The ranges noted on these three are enforced where they are used, by clamp, which also turns
     * NaN or infinity into the lower bound.
     */
    public static float nameScale = 1.0f; // 0.5..2
    public static float nameHeight = 0.35f; // 0..1.5
    public static float nameBackgroundAlpha = 0.35f;// 0..1

    /**
     * Culling compares squared distances so no square root is needed per entity: 32 gives 1024 and
     * 20 gives 400.
     */
    private static final double RENDER_DISTANCE = 32.0D;
    private static final double ITEM_LABEL_DISTANCE = 20.0D;
    private static final double RENDER_DISTANCE_SQ =
            RENDER_DISTANCE * RENDER_DISTANCE;
    private static final double ITEM_LABEL_DISTANCE_SQ =
            ITEM_LABEL_DISTANCE * ITEM_LABEL_DISTANCE;
    /**
     * Per-frame label cap; item entities past the 48th in range still get a box but no label.
     */
    private static final int MAX_ITEM_LABELS = 48;
    /**
     * Arrows ignore their bounding box and get a fixed 0.16-block cube centred on their
     * interpolated position, with 0.16 being twice the half width on every axis.
     */
    private static final double ARROW_HALF_WIDTH = 0.08D;
    private static final double ARROW_HEIGHT = 0.16D;
    /**
     * Boxes with any side above 6 blocks, or any side zero or negative, are not drawn at all.
     */
    private static final double MAX_BOX_SIZE = 6.0D;

    /**
     * Coordinates are made camera-relative by subtracting RenderManager.renderPosX/Y/Z, so this
     * must run with a current matrix that expects that space. partialTicks, between 0 and 1,
     * interpolates each entity between its last and current tick positions.
     */
    public static void render(float partialTicks) {
        if (!isEnabled) return;
        Minecraft mc = Minecraft.getMinecraft();
        if (mc.theWorld == null || mc.thePlayer == null) return;
        // Settings are re-read on every call, so a changed setting shows up on the next frame.
        applySettings();
        GL11.glPushMatrix();
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Turning the depth mask off as well keeps the boxes out of the depth buffer for anything
        // drawn after them.
        if (ignoreDepth) {
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(false);
        } else {
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(true);
        }
        // A null list means labels are off, so no items are collected; when on, the list starts
        // with capacity 16, the smaller of 48 and 16.
        List<EntityItem> labels = showItemNames
                ? new ArrayList<EntityItem>(Math.min(MAX_ITEM_LABELS, 16))
                : null;
        for (Object obj : mc.theWorld.loadedEntityList) {
            Entity entity = (Entity) obj;
            // The local player is skipped unless showSelf is on and the camera is not in first
            // person (thirdPersonView 0).
            if (entity == mc.thePlayer &&
                    (!showSelf || mc.gameSettings.thirdPersonView == 0)) {
                continue;
            }
            // Culling uses current rather than interpolated positions. For example, an offset of
            // (20, 10, 20) gives distSq 900, which is at most 1024, so the entity is drawn, while
            // (24, 0, 24) gives 1152 and is skipped.
            double dx = entity.posX - mc.thePlayer.posX;
            double dy = entity.posY - mc.thePlayer.posY;
            double dz = entity.posZ - mc.thePlayer.posZ;
            double distSq = (dx * dx) + (dy * dy) + (dz * dz);
            if (distSq > RENDER_DISTANCE_SQ) continue;
            // The local player bypasses getColorForEntity, so showPlayers does not hide it once
            // the showSelf check has let it through.
            int color = entity == mc.thePlayer
                    ? playerColor
                    : getColorForEntity(entity);
            // -1 means the entity's category is hidden or unsupported.
            if (color == -1) continue;
            // RGB bytes are scaled to 0..1 and the alpha byte is dropped. For example, 0xFF29B6F6
            // gives r = 41/255 ≈ 0.161, g = 182/255 ≈ 0.714 and b = 246/255 ≈ 0.965.
            float r = ((color >> 16) & 0xFF) / 255.0f;
            float g = ((color >> 8) & 0xFF) / 255.0f;
            float b = (color & 0xFF) / 255.0f;
            renderEntityBox(entity, partialTicks, r, g, b);
            // Only items that already got a box can get a label, so showItems must be on. They
            // must also be within 20 blocks, and collection stops once 48 are held.
            if (labels != null && labels.size() < MAX_ITEM_LABELS &&
                    entity instanceof EntityItem && distSq <= ITEM_LABEL_DISTANCE_SQ) {
                labels.add((EntityItem) entity);
            }
        }
        // Restores a fixed state (depth test and mask on, blend off, lighting and texturing on)
        // rather than the state that existed before, whatever ignoreDepth was.
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glPopMatrix();
        // Labels are drawn after the pop so they run with their own state and their own matrix
        // push.
        if (labels != null && !labels.isEmpty()) {
            renderItemLabels(mc, labels, partialTicks);
        }
    }

    /**
     * The font comes from the Minecraft instance, or from RenderManager if that is null; without
     * either, nothing is drawn. The depth mask stays off for all labels, and the colour is reset
     * to opaque white at the end so the last tint does not carry into later drawing.
     */
    private static void renderItemLabels(Minecraft mc,
                                         List<EntityItem> items, float partialTicks) {
        FontRenderer font = mc.fontRenderer != null
                ? mc.fontRenderer
                : RenderManager.instance.getFontRenderer();
        if (font == null) return;
        GL11.glPushMatrix();
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glDepthMask(false);
        if (ignoreDepth) {
            GL11.glDisable(GL11.GL_DEPTH_TEST);
        } else {
            GL11.glEnable(GL11.GL_DEPTH_TEST);
        }
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        for (EntityItem item : items) {
            renderItemLabel(font, item, partialTicks);
        }
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        GL11.glPopMatrix();
    }

    /**
     * Dead items and null or empty stacks are skipped. The label sits above the item's
     * interpolated top, is turned toward the camera, gets an optional background quad and then has
     * its text drawn at y 0.
     */
    private static void renderItemLabel(FontRenderer font,
                                        EntityItem item, float partialTicks) {
        if (item == null || item.isDead) return;
        ItemStack stack = item.getEntityItem();
        if (stack == null || stack.getItem() == null ||
                stack.stackSize <= 0) {
            return;
        }
        String label = buildItemLabel(stack);
        if (label == null || label.length() == 0) return;
        // Interpolation example: lastTickPosX 10, posX 11 and partialTicks 0.25 give 10.25 before
        // the camera position is subtracted.
        double x = item.lastTickPosX +
                ((item.posX - item.lastTickPosX) * partialTicks) -
                RenderManager.renderPosX;
        // The label's base is lifted by the item's height plus nameHeight clamped to 0..1.5.
        double y = item.lastTickPosY +
                ((item.posY - item.lastTickPosY) * partialTicks) -
                RenderManager.renderPosY +
                item.height + clamp(nameHeight, 0.0f, 1.5f);
        double z = item.lastTickPosZ +
                ((item.posZ - item.lastTickPosZ) * partialTicks) -
                RenderManager.renderPosZ;
        int textWidth = font.getStringWidth(label);
        // Integer halving centres the text: a width of 41 gives halfWidth 20, so the text spans
        // -20 to 21.
        int halfWidth = textWidth / 2;
        int color = highlightValuable && isValuableItem(stack)
                ? valuableNameColor
                : itemNameColor;
        color |= 0xFF000000;
        // 0.016666668 is 1/60, so with nameScale 1 the scale is about 0.0267 blocks per text
        // pixel, and a 9-pixel line is about 0.24 blocks tall.
        float scale = 0.016666668f * clamp(nameScale, 0.5f, 2.0f) * 1.6f;
        RenderManager renderManager = RenderManager.instance;
        GL11.glPushMatrix();
        GL11.glTranslated(x, y, z);
        GL11.glNormal3f(0.0f, 1.0f, 0.0f);
        // Rotating by negative yaw and then by pitch faces the label toward the camera. The
        // negative X and Y scale then makes text run left to right with y growing downward, as on
        // screen.
        GL11.glRotatef(-renderManager.playerViewY, 0.0f, 1.0f, 0.0f);
        GL11.glRotatef(renderManager.playerViewX, 1.0f, 0.0f, 0.0f);
        GL11.glScalef(-scale, -scale, scale);
        // The background is skipped when its alpha would be near zero.
        if (showNameBackground && nameBackgroundAlpha > 0.001f) {
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            int bg = nameBackgroundColor;
            float bgRed = ((bg >> 16) & 0xFF) / 255.0f;
            float bgGreen = ((bg >> 8) & 0xFF) / 255.0f;
            float bgBlue = (bg & 0xFF) / 255.0f;
            Tessellator tessellator = Tessellator.instance;
            tessellator.startDrawingQuads();
            tessellator.setColorRGBA_F(
                    bgRed, bgGreen, bgBlue,
                    clamp(nameBackgroundAlpha, 0.0f, 1.0f));
            // The quad extends 2 pixels past the text on each side and from y -2 to 9 around the
            // line drawn at y 0. For example, halfWidth 20 gives x from -22 to 22.
            tessellator.addVertex(-halfWidth - 2.0D, -2.0D, 0.0D);
            tessellator.addVertex(-halfWidth - 2.0D, 9.0D, 0.0D);
            tessellator.addVertex(halfWidth + 2.0D, 9.0D, 0.0D);
            tessellator.addVertex(halfWidth + 2.0D, -2.0D, 0.0D);
            tessellator.draw();
            // Texturing is turned back on before the text is drawn, since it was off only for the
            // quad.
            GL11.glEnable(GL11.GL_TEXTURE_2D);
        }
        drawItemLabel(font, label, -halfWidth, color);
        GL11.glPopMatrix();
    }

    /**
     * "Bold" draws one plain pass shifted one pixel right. "Bold Shadow" draws a shadowed pass and
     * then a plain pass at that same shifted x.
     */
    private static void drawItemLabel(FontRenderer font, String label,
                                      int x, int color) {
        String style = itemNameStyle == null ? "Shadow" : itemNameStyle;
        if ("Bold".equals(style) || "Bold Shadow".equals(style)) {
            if ("Bold Shadow".equals(style)) {
                font.drawStringWithShadow(label, x + 1, 0, color);
            }
            font.drawString(label, x + 1, 0, color);
        } else if ("Normal".equals(style)) {
            font.drawString(label, x, 0, color);
        } else {
            font.drawStringWithShadow(label, x, 0, color);
        }
    }

    /**
     * For a stack named "Diamond" of size 5, the modes give "Diamond", "5 x Diamond", or "Diamond
     * x5" by default. A null or empty name returns null, and the caller then draws nothing.
     */
    private static String buildItemLabel(ItemStack stack) {
        String name = stack.getDisplayName();
        if (name == null || name.length() == 0) return null;
        if ("Name".equals(itemNameDisplay)) return name;
        if ("Count x Name".equals(itemNameDisplay)) {
            return stack.stackSize + " x " + name;
        }
        return name + " x" + stack.stackSize;
    }

    /**
     * Affects only the label colour, and only when highlightValuable is on. Box colours for items
     * come from getColorForItem instead.
     */
    private static boolean isValuableItem(ItemStack stack) {
        if (stack == null) return false;
        Item item = stack.getItem();
        return item == Items.golden_apple ||
                item == Items.diamond ||
                item == Items.emerald ||
                item == Items.nether_star ||
                item == Items.ender_pearl ||
                item == Items.enchanted_book ||
                item == Items.iron_ingot ||
                item == Items.gold_ingot;
    }

    /**
     * NaN and both infinities map to min: clamp(NaN, 0.5, 2) and clamp(+Infinity, 0.5, 2) both
     * give 0.5, while clamp(3, 0.5, 2) gives 2.
     */
    private static float clamp(float value, float min, float max) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return min;
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Checks run in order and the first match wins, so players are never tested by name. The name
     * tests are substring matches on the lowercased simple class name. Items with showItems off
     * fall through and return -1, because EntityItem is not a living entity. Invisible living
     * entities are hidden.
     */
    private static int getColorForEntity(Entity entity) {
        if (entity instanceof EntityPlayer) {
            return showPlayers ? playerColor : -1;
        }
        String cls = entity.getClass().getSimpleName().toLowerCase();
        if (showArrows && (cls.contains("arrow") || cls.contains("entityarrow"))) {
            return arrowColor;
        }
        if (showSnowballs && (cls.contains("snowball") || cls.contains("entitysnowball"))) {
            return snowballColor;
        }
        if (showEnderPearls && (cls.contains("enderpearl") || cls.contains("entityenderpearl"))) {
            return pearlColor;
        }
        if (showItems && entity instanceof EntityItem) {
            return getColorForItem((EntityItem) entity);
        }
        // Living entities implementing IMob count as mobs, and every other non-player living
        // entity falls under the animal colour.
        if (entity instanceof EntityLivingBase) {
            if (entity.isInvisible()) return -1;
            if (entity instanceof IMob) {
                return showMobs ? mobColor : -1;
            }
            return showAnimals ? animalColor : -1;
        }
        return -1;
    }

    /**
     * A null stack still gets the generic item colour.
     */
    private static int getColorForItem(EntityItem item) {
        ItemStack stack = item.getEntityItem();
        if (stack == null) return itemColor;
        Item i = stack.getItem();
        if (i == Items.golden_apple) return GOLDEN_APPLE_COLOR;
        if (i == Items.diamond) return DIAMOND_COLOR;
        return itemColor;
    }

    /**
     * The entity's bounding box is shifted by the gap between its interpolated and current
     * positions, so the box moves smoothly between ticks. For example, aabb.minX = posX - 0.3
     * gives minX = x - 0.3 - renderPosX.
     */
    private static void renderEntityBox(Entity entity, float partialTicks,
                                        float r, float g, float b) {
        double x = entity.lastTickPosX +
                ((entity.posX - entity.lastTickPosX) * partialTicks);
        double y = entity.lastTickPosY +
                ((entity.posY - entity.lastTickPosY) * partialTicks);
        double z = entity.lastTickPosZ +
                ((entity.posZ - entity.lastTickPosZ) * partialTicks);
        double minX;
        double minY;
        double minZ;
        double width;
        double height;
        double depth;
        if (entity instanceof EntityArrow) {
            minX = x - RenderManager.renderPosX - ARROW_HALF_WIDTH;
            minY = y - RenderManager.renderPosY - ARROW_HALF_WIDTH;
            minZ = z - RenderManager.renderPosZ - ARROW_HALF_WIDTH;
            width = ARROW_HALF_WIDTH * 2.0D;
            height = ARROW_HEIGHT;
            depth = ARROW_HALF_WIDTH * 2.0D;
        } else {
            AxisAlignedBB aabb = entity.boundingBox;
            minX = x + (aabb.minX - entity.posX) - RenderManager.renderPosX;
            minY = y + (aabb.minY - entity.posY) - RenderManager.renderPosY;
            minZ = z + (aabb.minZ - entity.posZ) - RenderManager.renderPosZ;
            width = aabb.maxX - aabb.minX;
            height = aabb.maxY - aabb.minY;
            depth = aabb.maxZ - aabb.minZ;
        }
        if (width <= 0 || height <= 0 || depth <= 0 ||
                width > MAX_BOX_SIZE || height > MAX_BOX_SIZE ||
                depth > MAX_BOX_SIZE) {
            return;
        }
        // The fill is drawn before the outline so the opaque edges land on top of the translucent
        // faces.
        if (showFill) {
            GL11.glColor4f(r, g, b, fillAlpha);
            drawFilledBox(minX, minY, minZ, width, height, depth);
        }
        GL11.glLineWidth(lineWidth);
        GL11.glColor4f(r, g, b, 1.0f);
        drawBoxOutline(minX, minY, minZ, width, height, depth);
    }

    /**
     * Draws the 12 edges as 24 vertices in line-pair mode: the bottom rectangle, the top
     * rectangle, then the four vertical edges.
     */
    private static void drawBoxOutline(double x, double y, double z,
                                       double width, double height, double depth) {
        double maxX = x + width;
        double maxY = y + height;
        double maxZ = z + depth;
        GL11.glBegin(GL11.GL_LINES);
        GL11.glVertex3d(x, y, z);
        GL11.glVertex3d(maxX, y, z);
        GL11.glVertex3d(maxX, y, z);
        GL11.glVertex3d(maxX, y, maxZ);
        GL11.glVertex3d(maxX, y, maxZ);
        GL11.glVertex3d(x, y, maxZ);
        GL11.glVertex3d(x, y, maxZ);
        GL11.glVertex3d(x, y, z);
        GL11.glVertex3d(x, maxY, z);
        GL11.glVertex3d(maxX, maxY, z);
        GL11.glVertex3d(maxX, maxY, z);
        GL11.glVertex3d(maxX, maxY, maxZ);
        GL11.glVertex3d(maxX, maxY, maxZ);
        GL11.glVertex3d(x, maxY, maxZ);
        GL11.glVertex3d(x, maxY, maxZ);
        GL11.glVertex3d(x, maxY, z);
        GL11.glVertex3d(x, y, z);
        GL11.glVertex3d(x, maxY, z);
        GL11.glVertex3d(maxX, y, z);
        GL11.glVertex3d(maxX, maxY, z);
        GL11.glVertex3d(maxX, y, maxZ);
        GL11.glVertex3d(maxX, maxY, maxZ);
        GL11.glVertex3d(x, y, maxZ);
        GL11.glVertex3d(x, maxY, maxZ);
        GL11.glEnd();
    }

    /**
     * Draws six quads of four vertices each, in this order: the maxZ face, the minZ face, the minX
     * face, the maxX face, the top and the bottom.
     */
    private static void drawFilledBox(double x, double y, double z,
                                      double width, double height, double depth) {
        double maxX = x + width;
        double maxY = y + height;
        double maxZ = z + depth;
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex3d(x, y, maxZ);
        GL11.glVertex3d(maxX, y, maxZ);
        GL11.glVertex3d(maxX, maxY, maxZ);
        GL11.glVertex3d(x, maxY, maxZ);
        GL11.glVertex3d(x, y, z);
        GL11.glVertex3d(x, maxY, z);
        GL11.glVertex3d(maxX, maxY, z);
        GL11.glVertex3d(maxX, y, z);
        GL11.glVertex3d(x, y, z);
        GL11.glVertex3d(x, y, maxZ);
        GL11.glVertex3d(x, maxY, maxZ);
        GL11.glVertex3d(x, maxY, z);
        GL11.glVertex3d(maxX, y, z);
        GL11.glVertex3d(maxX, maxY, z);
        GL11.glVertex3d(maxX, maxY, maxZ);
        GL11.glVertex3d(maxX, y, maxZ);
        GL11.glVertex3d(x, maxY, z);
        GL11.glVertex3d(x, maxY, maxZ);
        GL11.glVertex3d(maxX, maxY, maxZ);
        GL11.glVertex3d(maxX, maxY, z);
        GL11.glVertex3d(x, y, z);
        GL11.glVertex3d(maxX, y, z);
        GL11.glVertex3d(maxX, y, maxZ);
        GL11.glVertex3d(x, y, maxZ);
        GL11.glEnd();
    }

    /**
     * Settings of mod "DebugBoxes" are matched by type and exact name, and any other names are
     * ignored. Slider doubles are narrowed to float. Mode strings are copied as they are, so an
     * unrecognised mode falls to the default branches in buildItemLabel and drawItemLabel.
     */
    private static void applySettings() {
        for (ModuleSettings.Setting setting : ModuleSettings.getSettingsByMod("DebugBoxes")) {
            if (setting.type == ModuleSettings.SettingType.COLOR) {
                if (setting.name.equals("Player Color")) playerColor = setting.colorValue;
                else if (setting.name.equals("Arrow Color")) arrowColor = setting.colorValue;
                else if (setting.name.equals("Snowball Color")) snowballColor = setting.colorValue;
                else if (setting.name.equals("Pearl Color")) pearlColor = setting.colorValue;
                else if (setting.name.equals("Item Color")) itemColor = setting.colorValue;
                else if (setting.name.equals("Mob Color")) mobColor = setting.colorValue;
                else if (setting.name.equals("Animal Color")) animalColor = setting.colorValue;
                else if (setting.name.equals("Item Name Color")) itemNameColor = setting.colorValue;
                else if (setting.name.equals("Valuable Name Color")) valuableNameColor = setting.colorValue;
                else if (setting.name.equals("Name Background Color")) nameBackgroundColor = setting.colorValue;
            } else if (setting.type == ModuleSettings.SettingType.CHECKBOX) {
                if (setting.name.equals("Show Players")) showPlayers = setting.checkValue;
                else if (setting.name.equals("Show Arrows")) showArrows = setting.checkValue;
                else if (setting.name.equals("Show Snowballs")) showSnowballs = setting.checkValue;
                else if (setting.name.equals("Show Pearls")) showEnderPearls = setting.checkValue;
                else if (setting.name.equals("Show Items")) showItems = setting.checkValue;
                else if (setting.name.equals("Show Mobs")) showMobs = setting.checkValue;
                else if (setting.name.equals("Show Animals")) showAnimals = setting.checkValue;
                else if (setting.name.equals("Show Self")) showSelf = setting.checkValue;
                else if (setting.name.equals("Show Item Names")) showItemNames = setting.checkValue;
                else if (setting.name.equals("Show Name Background")) showNameBackground = setting.checkValue;
                else if (setting.name.equals("Highlight Valuable")) highlightValuable = setting.checkValue;
                else if (setting.name.equals("Show Fill")) showFill = setting.checkValue;
                else if (setting.name.equals("Ignore Depth")) ignoreDepth = setting.checkValue;
            } else if (setting.type == ModuleSettings.SettingType.MODE) {
                if (setting.name.equals("Item Name Display")) {
                    itemNameDisplay = setting.currentMode;
                } else if (setting.name.equals("Item Name Style")) {
                    itemNameStyle = setting.currentMode;
                }
            } else if (setting.type == ModuleSettings.SettingType.SLIDER) {
                if (setting.name.equals("Line Width")) {
                    lineWidth = (float) setting.sliderValue;
                } else if (setting.name.equals("Fill Alpha")) {
                    fillAlpha = (float) setting.sliderValue;
                } else if (setting.name.equals("Name Scale")) {
                    nameScale = (float) setting.sliderValue;
                } else if (setting.name.equals("Name Height")) {
                    nameHeight = (float) setting.sliderValue;
                } else if (setting.name.equals("Name Background Alpha")) {
                    nameBackgroundAlpha = (float) setting.sliderValue;
                }
            }
        }
    }
}
