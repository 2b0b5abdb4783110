// Stand-in for the host game's Gui (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.gui;

import net.minecraft.util.ResourceLocation;
import org.lwjgl.opengl.GL11;

/** Base of every screen and HUD element: flat and gradient rectangles, textured quads and text, in GUI units. */
public class Gui
{
    public static final ResourceLocation icons = new ResourceLocation("textures/gui/icons.png");
    protected float zLevel;

    /** Fills the rectangle between two corners (any order) with an ARGB colour. */
    public static void drawRect(int left, int top, int right, int bottom, int color)
    {
        if (left < right) { int t = left; left = right; right = t; }
        if (top < bottom) { int t = top; top = bottom; bottom = t; }
        float a = (color >> 24 & 255) / 255.0F;
        float r = (color >> 16 & 255) / 255.0F;
        float g = (color >> 8 & 255) / 255.0F;
        float b = (color & 255) / 255.0F;
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(r, g, b, a);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex3f(left, bottom, 0.0F);
        GL11.glVertex3f(right, bottom, 0.0F);
        GL11.glVertex3f(right, top, 0.0F);
        GL11.glVertex3f(left, top, 0.0F);
        GL11.glEnd();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);
    }

    /** Vertical gradient from startColor (top) to endColor (bottom), both ARGB. */
    protected void drawGradientRect(int left, int top, int right, int bottom, int startColor, int endColor)
    {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glShadeModel(GL11.GL_SMOOTH);
        GL11.glBegin(GL11.GL_QUADS);
        color(startColor);
        GL11.glVertex3f(right, top, this.zLevel);
        GL11.glVertex3f(left, top, this.zLevel);
        color(endColor);
        GL11.glVertex3f(left, bottom, this.zLevel);
        GL11.glVertex3f(right, bottom, this.zLevel);
        GL11.glEnd();
        GL11.glShadeModel(GL11.GL_FLAT);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    private static void color(int c)
    {
        GL11.glColor4f((c >> 16 & 255) / 255.0F, (c >> 8 & 255) / 255.0F, (c & 255) / 255.0F, (c >> 24 & 255) / 255.0F);
    }

    public void drawCenteredString(FontRenderer font, String text, int x, int y, int color)
    {
        font.drawStringWithShadow(text, x - font.getStringWidth(text) / 2, y, color);
    }

    public void drawString(FontRenderer font, String text, int x, int y, int color)
    {
        font.drawStringWithShadow(text, x, y, color);
    }

    /** Draws a width x height part of the bound 256x256 texture, taken from (u, v). */
    public void drawTexturedModalRect(int x, int y, int u, int v, int width, int height)
    {
        float f = 0.00390625F;
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(u * f, (v + height) * f);
        GL11.glVertex3f(x, y + height, this.zLevel);
        GL11.glTexCoord2f((u + width) * f, (v + height) * f);
        GL11.glVertex3f(x + width, y + height, this.zLevel);
        GL11.glTexCoord2f((u + width) * f, v * f);
        GL11.glVertex3f(x + width, y, this.zLevel);
        GL11.glTexCoord2f(u * f, v * f);
        GL11.glVertex3f(x, y, this.zLevel);
        GL11.glEnd();
    }

    /** Draws a width x height part of the bound texture of size texWidth x texHeight, taken from (u, v). */
    public static void func_146110_a(int x, int y, float u, float v, int width, int height, float texWidth, float texHeight)
    {
        float fu = 1.0F / texWidth;
        float fv = 1.0F / texHeight;
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(u * fu, (v + height) * fv);
        GL11.glVertex3f(x, y + height, 0.0F);
        GL11.glTexCoord2f((u + width) * fu, (v + height) * fv);
        GL11.glVertex3f(x + width, y + height, 0.0F);
        GL11.glTexCoord2f((u + width) * fu, v * fv);
        GL11.glVertex3f(x + width, y, 0.0F);
        GL11.glTexCoord2f(u * fu, v * fv);
        GL11.glVertex3f(x, y, 0.0F);
        GL11.glEnd();
    }
}
