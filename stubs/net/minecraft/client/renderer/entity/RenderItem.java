// Stand-in for the host game's RenderItem (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.EnchantGlintModule;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

import org.lwjgl.opengl.GL11;

/**
 * Items drawn plainly: each item kind gets its own colour (from its name), shown as a bordered
 * square with the item's initial in GUIs and as a small spinning cube for dropped items.
 * Enchanted stacks get a violet shimmer unless the project's glint setting hides it.
 */
public class RenderItem extends Render {

    public void renderItemAndEffectIntoGUI(FontRenderer font, TextureManager textures, ItemStack stack, int x, int y) {
        if (stack == null || stack.getItem() == null) return;
        int rgb = colourOf(stack.getItem());
        boolean lit = GL11.glIsEnabled(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        rect(x + 1, y + 1, x + 15, y + 15, darker(rgb), 1.0F);
        rect(x + 2, y + 2, x + 14, y + 14, rgb, 1.0F);
        if (glint(stack)) {
            float pulse = 0.25F + 0.15F * (float) Math.sin(System.currentTimeMillis() / 300.0);
            rect(x + 2, y + 2, x + 14, y + 14, 0x8040FF, pulse);
        }
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        if (font != null) {
            String name = stack.getDisplayName();
            String initial = name == null || name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase();
            font.drawStringWithShadow(initial, x + 5, y + 4, 0xFFFFFF);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }
        if (lit) GL11.glEnable(GL11.GL_LIGHTING);
    }

    @Override
    public void doRender(Entity entity, double x, double y, double z, float yaw, float partialTicks) {
        if (!(entity instanceof EntityItem)) return;
        ItemStack stack = ((EntityItem) entity).getEntityItem();
        if (stack == null || stack.getItem() == null) return;
        EntityItem item = (EntityItem) entity;
        float age = item.age + partialTicks;
        float bob = (float) Math.sin(age / 10.0F + item.hoverStart) * 0.1F + 0.1F;
        float spin = (age / 20.0F + item.hoverStart) * (180.0F / (float) Math.PI);
        int rgb = colourOf(stack.getItem());
        GL11.glPushMatrix();
        GL11.glTranslated(x, y + bob + 0.125, z);
        GL11.glRotatef(spin, 0.0F, 1.0F, 0.0F);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        cube(0.125F, rgb, glint(stack));
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glPopMatrix();
    }

    private static boolean glint(ItemStack stack) {
        NBTTagCompound tag = stack.getTagCompound();
        return tag != null && tag.hasKey("ench") && !EnchantGlintModule.hidesGlint(stack);
    }

    private static int colourOf(Item item) {
        float hue = (item.getUnlocalizedName().hashCode() & 0xFFFF) / 65535.0F;
        return java.awt.Color.HSBtoRGB(hue, 0.55F, 0.85F) & 0xFFFFFF;
    }

    private static int darker(int rgb) {
        return (rgb >> 1) & 0x7F7F7F;
    }

    private static void rect(int x0, int y0, int x1, int y1, int rgb, float alpha) {
        Tessellator t = Tessellator.instance;
        t.startDrawingQuads();
        t.setColorRGBA_F((rgb >> 16 & 255) / 255.0F, (rgb >> 8 & 255) / 255.0F, (rgb & 255) / 255.0F, alpha);
        t.addVertex(x0, y1, 0.0D);
        t.addVertex(x1, y1, 0.0D);
        t.addVertex(x1, y0, 0.0D);
        t.addVertex(x0, y0, 0.0D);
        t.draw();
    }

    /** A cube of half size s; side faces shaded darker than the top. */
    private static void cube(float s, int rgb, boolean glint) {
        float r = (rgb >> 16 & 255) / 255.0F, g = (rgb >> 8 & 255) / 255.0F, b = (rgb & 255) / 255.0F;
        if (glint) {
            r = Math.min(1.0F, r + 0.2F);
            b = Math.min(1.0F, b + 0.3F);
        }
        Tessellator t = Tessellator.instance;
        t.startDrawingQuads();
        t.setColorRGBA_F(r, g, b, 1.0F);
        t.addVertex(-s, s, -s); t.addVertex(-s, s, s); t.addVertex(s, s, s); t.addVertex(s, s, -s);
        t.setColorRGBA_F(r * 0.5F, g * 0.5F, b * 0.5F, 1.0F);
        t.addVertex(-s, -s, -s); t.addVertex(s, -s, -s); t.addVertex(s, -s, s); t.addVertex(-s, -s, s);
        t.setColorRGBA_F(r * 0.8F, g * 0.8F, b * 0.8F, 1.0F);
        t.addVertex(-s, -s, -s); t.addVertex(-s, s, -s); t.addVertex(s, s, -s); t.addVertex(s, -s, -s);
        t.addVertex(-s, -s, s); t.addVertex(s, -s, s); t.addVertex(s, s, s); t.addVertex(-s, s, s);
        t.setColorRGBA_F(r * 0.65F, g * 0.65F, b * 0.65F, 1.0F);
        t.addVertex(-s, -s, -s); t.addVertex(-s, -s, s); t.addVertex(-s, s, s); t.addVertex(-s, s, -s);
        t.addVertex(s, -s, -s); t.addVertex(s, s, -s); t.addVertex(s, s, s); t.addVertex(s, -s, s);
        t.draw();
    }
}
