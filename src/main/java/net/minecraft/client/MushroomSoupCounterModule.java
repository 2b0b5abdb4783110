/*
 * Draws a HUD counter of the mushroom stews in the player's main inventory, summing stack sizes
 * every frame. render() and renderEmptyPreview() both require the enabled flag plus a live player
 * and world, refresh the style fields from the settings list through applySettings(), take a
 * position from getRenderPosition() and pass it to renderSoupCounter(). That method wraps one
 * style drawer in a pushed, optionally scaled GL matrix. The entry points split the cases:
 * render() draws only when stews exist, and the preview draws only when none exist, using a count
 * of 13. getWidth() and getHeight() report the scaled size.
 */
package net.minecraft.client;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * Mushroom-soup counter HUD module.
 *
 * The counter scans the player inventory each frame and draws the
 * total number of mushroom stews next to the hotbar.
 *
 * The module is disabled by default; style and appearance are read
 * from the "MushroomSoupCounter" settings on every render.
 */
public class MushroomSoupCounterModule
{
    /**
     * The constructor is private, so code outside the class reaches the module through this field.
     */
    public static MushroomSoupCounterModule instance = new MushroomSoupCounterModule();

    /**
     * Picked by name from the Style setting; the setting's mode string must equal one of these
     * constant names exactly, otherwise applySettings falls back to ICON.
     */
    public enum DisplayStyle
    {
        ICON,          // boxed mushroom stew icon + count
        ICON_ONLY,     // stew icon + count, no box
        SOUP_TEXT,     // "Soup:N"
        SOUP_BRACKET,  // "Soup[N]"
        SOUP_EQUALS,   // "Soup = N"
        COUNT_ONLY,    // just "N"
    }

    public boolean        isEnabled        = false;
    public int            posX             = -1;   // -1 = anchored to hotbar
    /**
     * Only read when posX is not -1; with posX at -1 the Y position comes from the hotbar anchor
     * plus offsetY, whatever posY holds.
     */
    public int            posY             = -1;
    public int            offsetX          = 8;    // offset used when anchored
    public int            offsetY          = 0;

    public boolean        showBackground   = true;
    public boolean        showOutline      = false;
    public int            outlineColor     = 0xFFFFFF;
    /**
     * Clamped to 0..1 when turned into the background colour, so out-of-range slider values cannot
     * wrap the alpha byte.
     */
    public float          backgroundAlpha  = 0.5F;
    /**
     * Scaling pivots on the counter's top-left corner, so that corner stays put while the rest
     * grows or shrinks.
     */
    public float          scale            = 1.0F;
    public DisplayStyle   currentStyle     = DisplayStyle.ICON;

    private static RenderItem itemRenderer = new RenderItem();

    /** Count used for the text colour; temporarily set to 13 while the empty preview renders. */
    private int lastSoupCount = 0;

    private MushroomSoupCounterModule() {}

    /**
     * Main per-frame render. Draws nothing when the inventory holds
     * no mushroom stews.
     */
    public void render(Minecraft minecraft, ScaledResolution resolution)
    {
        if (!this.isEnabled) return;
        if (minecraft.thePlayer == null) return;
        if (minecraft.theWorld == null) return;

        // Settings are re-read every frame, so a changed setting shows on the next frame without
        // any reload step.
        this.applySettings();

        int soups = this.countMushroomSoups(minecraft.thePlayer.inventory);
        if (soups == 0)
        {
            // Reset so the text colour never reflects stews that are no longer in the inventory.
            this.lastSoupCount = 0;
            return;
        }

        this.lastSoupCount = soups;
        int[] xy = this.getRenderPosition(resolution);
        this.renderSoupCounter(minecraft, xy[0], xy[1], soups);
    }

    /**
     * Picker-preview rendering. Shows the counter even when the
     * inventory holds no mushroom stews.
     */
    public void renderEmptyPreview(Minecraft minecraft, ScaledResolution resolution)
    {
        if (!this.isEnabled) return;
        if (minecraft == null || resolution == null) return;
        if (minecraft.thePlayer == null || minecraft.theWorld == null) return;

        this.applySettings();

        // Real stews are drawn by render(); the preview only fills the empty case.
        if (this.countMushroomSoups(minecraft.thePlayer.inventory) > 0) return;

        // For an empty preview show a count of 13.
        int savedCount = this.lastSoupCount;
        // The text styles colour their text from lastSoupCount rather than the count passed in, so
        // it must be set before drawing; 13 falls in the white band.
        this.lastSoupCount = 13;
        try
        {
            int[] xy = this.getRenderPosition(resolution);
            this.renderSoupCounter(minecraft, xy[0], xy[1], this.lastSoupCount);
        }
        finally
        {
            // Restored in finally so an exception during drawing cannot leave the preview value
            // behind for render().
            this.lastSoupCount = savedCount;
        }
    }

    private void applySettings()
    {
        // Settings with unknown names are ignored; if a name appears twice, the later entry wins.
        for (ModuleSettings.Setting s : ModuleSettings.getSettingsByMod("MushroomSoupCounter"))
        {
            if (s.name.equals("Style") && s.type == ModuleSettings.SettingType.MODE)
            {
                // valueOf throws on a name with no matching constant or a null mode, and the catch
                // turns either case into ICON.
                try { this.currentStyle = DisplayStyle.valueOf(s.currentMode); }
                catch (Exception e) { this.currentStyle = DisplayStyle.ICON; }
            }
            else if (s.name.equals("Show Background")) this.showBackground = s.checkValue;
            else if (s.name.equals("Outline"))         this.showOutline = s.checkValue;
            else if (s.name.equals("Outline Color") && s.type == ModuleSettings.SettingType.COLOR)
                this.outlineColor = s.colorValue;
            else if (s.name.equals("Background Alpha")) this.backgroundAlpha = (float) s.sliderValue;
            else if (s.name.equals("Scale"))            this.scale = (float) s.sliderValue;
        }
    }

    /**
     * Anchored X is screen centre + 88 + offsetX; with a scaled width of 427 and offsetX 8 that
     * gives 213 + 88 + 8 = 309. Y is 0 at the top or screenH - 22 at the bottom, so a height of
     * 240 gives 218.
     */
    public int[] getRenderPosition(ScaledResolution resolution)
    {
        int screenW = resolution.getScaledWidth();
        int screenH = resolution.getScaledHeight();
        int x = screenW / 2;
        int y = 0;
        boolean hudPos;
        // Any Throwable while reading the flag falls back to the bottom placement.
        try { hudPos = Minecraft.HUD_POSITION; }
        catch (Throwable t) { hudPos = false; }
        y = hudPos ? 0 : (screenH - 22);

        int renderX = (this.posX == -1) ? (x + 72 + 16 + this.offsetX) : this.posX;
        int renderY = (this.posX == -1) ? (y + this.offsetY)         : this.posY;
        return new int[]{ renderX, renderY };
    }

    private void renderSoupCounter(Minecraft minecraft, int x, int y, int soups)
    {
        GL11.glPushMatrix();
        if (this.scale != 1.0F)
        {
            // Translate, scale, translate back scales about (x, y): at scale 2 a point at x + 10
            // is drawn at x + 20.
            GL11.glTranslatef((float) x, (float) y, 0.0F);
            GL11.glScalef(this.scale, this.scale, 1.0F);
            GL11.glTranslatef(-x, -y, 0.0F);
        }
        // Reset to opaque white so the textured and item draws below are not tinted by an earlier
        // colour.
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        switch (this.currentStyle)
        {
            case ICON:         this.renderIconStyle    (minecraft, x, y, soups); break;
            case ICON_ONLY:    this.renderIconOnlyStyle(minecraft, x, y, soups); break;
            case SOUP_TEXT:    this.renderTextStyle    (minecraft, x, y, "Soup:" + soups); break;
            case SOUP_BRACKET: this.renderTextStyle    (minecraft, x, y, "Soup[" + soups + "]"); break;
            case SOUP_EQUALS:  this.renderTextStyle    (minecraft, x, y, "Soup = " + soups); break;
            case COUNT_ONLY:   this.renderTextStyle    (minecraft, x, y, String.valueOf(soups)); break;
        }

        GL11.glDisable(GL11.GL_BLEND);
        // Pairs with the push at the top; every style path returns here, so the matrix stack stays
        // balanced.
        GL11.glPopMatrix();
    }

    /**
     * Vanilla-styled 24×24 box + 16×16 stew icon + colored count.
     */
    private void renderIconStyle(Minecraft minecraft, int x, int y, int soups)
    {
        if (this.showBackground)
        {
            // Covers the same 24×24 square, from x - 1 to x + 23, as the texture drawn next.
            Gui.drawRect(x - 1, y - 1, x + 23, y + 23, this.getBackgroundColor());
        }
        minecraft.getTextureManager().bindTexture(new ResourceLocation("textures/gui/widgets.png"));
        // Draws the 24×24 region at texel (0, 22) of the widgets texture over the square.
        this.drawTexturedModalRect(x - 1, y - 1, 0, 22, 24, 24);

        ItemStack stewStack = new ItemStack(Items.mushroom_stew);
        if (stewStack != null)
        {
            GL11.glEnable(GL12.GL_RESCALE_NORMAL);
            RenderHelper.enableGUIStandardItemLighting();
            // The 16×16 item sits at x + 3 to x + 19, whose centre x + 11 matches the box centre.
            itemRenderer.renderItemAndEffectIntoGUI(minecraft.fontRenderer, minecraft.getTextureManager(), stewStack, x + 3, y + 3);
            // A single stew shows only the icon; the number appears from 2 upward.
            if (soups > 1)
            {
                this.renderColoredItemCount(minecraft.fontRenderer, x + 3, y + 3, String.valueOf(soups), this.getCountColor(soups));
            }
            RenderHelper.disableStandardItemLighting();
            GL11.glDisable(GL12.GL_RESCALE_NORMAL);
        }
    }

    private void renderIconOnlyStyle(Minecraft minecraft, int x, int y, int soups)
    {
        ItemStack stewStack = new ItemStack(Items.mushroom_stew);
        if (stewStack != null)
        {
            GL11.glEnable(GL12.GL_RESCALE_NORMAL);
            RenderHelper.enableGUIStandardItemLighting();
            // No box here, so the item is drawn right at (x, y), matching the width of 16 from
            // getWidth().
            itemRenderer.renderItemAndEffectIntoGUI(minecraft.fontRenderer, minecraft.getTextureManager(), stewStack, x, y);
            if (soups > 1)
            {
                this.renderColoredItemCount(minecraft.fontRenderer, x, y, String.valueOf(soups), this.getCountColor(soups));
            }
            RenderHelper.disableStandardItemLighting();
            GL11.glDisable(GL12.GL_RESCALE_NORMAL);
        }
    }

    private void renderTextStyle(Minecraft minecraft, int x, int y, String text)
    {
        int textW  = minecraft.fontRenderer.getStringWidth(text);
        int textH  = minecraft.fontRenderer.FONT_HEIGHT;
        // With a font height of 9 the box is 13 tall, and the drawn background spans y - 2 to y +
        // 15.
        int boxH   = textH + 4;

        if (this.showBackground)
        {
            Gui.drawRect(x - 2, y - 2, x + textW + 2, y + boxH + 2, this.getBackgroundColor());
        }
        if (this.showOutline)
        {
            // Forces full alpha onto the RGB outline colour, so a colour stored without alpha is
            // still visible.
            this.drawOutlineRect(x - 2, y - 2, x + textW + 2, y + boxH + 2, 0xFF000000 | (this.outlineColor & 0x00FFFFFF));
        }
        // boxH - textH is always 4, so this is y + 2 + 1 = y + 3.
        int textY = y + Math.max(0, (boxH - textH) / 2) + 1;
        minecraft.fontRenderer.drawStringWithShadow(text, x, textY, this.getCountColor(this.lastSoupCount));
    }

    private void drawOutlineRect(int x1, int y1, int x2, int y2, int color)
    {
        // Four 1-pixel strips inside the rectangle's bounds: top, bottom, left, right; the corners
        // are drawn twice.
        Gui.drawRect(x1, y1,     x2,     y1 + 1, color);
        Gui.drawRect(x1, y2 - 1, x2,     y2,     color);
        Gui.drawRect(x1, y1,     x1 + 1, y2,     color);
        Gui.drawRect(x2 - 1, y1, x2,     y2,     color);
    }

    private int getBackgroundColor()
    {
        // At 0.5 the product is 127.5 and the cast truncates it to 127.
        int alpha = (int)(Math.max(0.0F, Math.min(1.0F, this.backgroundAlpha)) * 255.0F);
        // RGB stays zero, giving black at the computed alpha.
        return alpha << 24;
    }

    /**
     * Soup-count text color:
     *
     *   &lt; 7   → red
     *   7-12  → yellow
     *   &gt;= 13 → white
     */
    private int getCountColor(int soups)
    {
        // For example, 6 is red, 7 and 12 are yellow, and 13 is white.
        if (soups < 7)  return 0xFF5555;
        if (soups < 13) return 0xFFFF55;
        return 0xFFFFFF;
    }

    private void drawTexturedModalRect(int x, int y, int u, int v, int w, int h)
    {
        float z = 0.0F;
        // Texture coordinates are divided by 256, so u and v are pixel positions in a
        // 256-pixel-wide texture: v 22..46 becomes 0.0859..0.1797.
        float tx = 1.0F / 256.0F;
        float ty = 1.0F / 256.0F;
        Tessellator tessellator = Tessellator.instance;
        tessellator.startDrawingQuads();
        // Vertices go bottom-left, bottom-right, top-right, top-left, one quad per call.
        tessellator.addVertexWithUV(x + 0, y + h, z, u * tx, (v + h) * ty);
        tessellator.addVertexWithUV(x + w, y + h, z, (u + w) * tx, (v + h) * ty);
        tessellator.addVertexWithUV(x + w, y + 0, z, (u + w) * tx, v * ty);
        tessellator.addVertexWithUV(x + 0, y + 0, z, u * tx, v * ty);
        tessellator.draw();
    }

    private void renderColoredItemCount(FontRenderer fr, int x, int y, String text, int color)
    {
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_BLEND);
        // Right-aligns the text so it ends at x + 17, and y + 9 puts it in the lower half of the
        // 16-pixel icon.
        fr.drawStringWithShadow(text, x + 19 - 2 - fr.getStringWidth(text), y + 9, color);
        // Lighting and depth are switched back on because the caller disables item lighting right
        // after this returns.
        GL11.glEnable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    /**
     * Total mushroom stews across all slots of the player's main inventory.
     */
    public int countMushroomSoups(InventoryPlayer inv)
    {
        // Only main inventory slots count; empty slots are skipped, and each stack adds its full
        // size, so 20 single stews give 20.
        int total = 0;
        for (int i = 0; i < inv.mainInventory.length; ++i)
        {
            ItemStack st = inv.mainInventory[i];
            if (st != null && st.getItem() == Items.mushroom_stew) total += st.stackSize;
        }
        return total;
    }

    /** Width of the rendered counter at the current scale. */
    public int getWidth()
    {
        // Text widths are measured on a sample count of 64 rather than the live count, so the
        // reported width stays fixed while the count changes and leaves out the 2-pixel background
        // padding.
        int nom;
        switch (this.currentStyle)
        {
            case ICON:         nom = 24; break;
            case ICON_ONLY:    nom = 16; break;
            case SOUP_TEXT:    nom = Minecraft.getMinecraft().fontRenderer.getStringWidth("Soup:64"); break;
            case SOUP_BRACKET: nom = Minecraft.getMinecraft().fontRenderer.getStringWidth("Soup[64]"); break;
            case SOUP_EQUALS:  nom = Minecraft.getMinecraft().fontRenderer.getStringWidth("Soup = 64"); break;
            case COUNT_ONLY:   nom = Minecraft.getMinecraft().fontRenderer.getStringWidth("64"); break;
            default:           nom = 24; break;
        }
        // Math.round of a float: ICON at scale 1.5 gives 24 × 1.5 = 36.
        return Math.round(nom * this.scale);
    }

    public int getHeight()
    {
        int nom;
        switch (this.currentStyle)
        {
            case ICON:         nom = 24; break;
            case ICON_ONLY:    nom = 16; break;
            case SOUP_TEXT:
            case SOUP_BRACKET:
            case SOUP_EQUALS:
            // With a font height of 9 this is 13, and at scale 1.5 the result 19.5 rounds to 20.
            case COUNT_ONLY:   nom = Minecraft.getMinecraft().fontRenderer.FONT_HEIGHT + 4; break;
            default:           nom = 24; break;
        }
        return Math.round(nom * this.scale);
    }

    public void toggle()
    {
        // Only flips the flag; the settings are applied on the next render call.
        this.isEnabled = !this.isEnabled;
    }
}
