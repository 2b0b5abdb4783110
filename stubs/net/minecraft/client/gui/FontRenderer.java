// Stand-in for the host game's FontRenderer (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * Readable text from a system sans-serif font: glyphs are drawn with java.awt into 256-character pages (16 x 16
 * cells), uploaded as GL textures on first use and drawn as quads at half pixel size, so a line is 9 GUI units.
 * Supports the section-sign colour codes (0-9, a-f, r) and a drop shadow.
 */
public class FontRenderer
{
    /** Font folder variant chosen by the project's font style ("" = default). */
    public static String fontVariant = "";
    /** Bumped on every reload; text measured against an older value must be measured again. */
    public static int generation;
    /** Set by callers while they compile a display list that holds text. */
    public static boolean outerListCompiling;
    public static boolean textCacheEnabled = true;
    /** TrueType renderer of a font variant; this stand-in draws every variant with the system font. */
    public static Object ttfRenderer;
    public static boolean useNovolineFont;

    private static final int CELL = 32;
    private static final int PAGE = CELL * 16;
    private static final int[] COLORS = new int[32];

    public int FONT_HEIGHT = 9;
    private Font font;
    private FontMetrics metrics;
    /** Java's logical font, for characters the main font lacks (e.g. CJK when the system has such fonts). */
    private Font fallback;
    private FontMetrics fallbackMetrics;
    private int ascent;
    private final Map<Integer, Integer> pages = new HashMap<Integer, Integer>();
    private final Map<Character, Integer> advances = new HashMap<Character, Integer>();

    static
    {
        for (int i = 0; i < 32; ++i)
        {
            int base = (i >> 3 & 1) * 85;
            int r = (i >> 2 & 1) * 170 + base;
            int g = (i >> 1 & 1) * 170 + base;
            int b = (i & 1) * 170 + base;
            if (i == 6) r += 85;
            if (i >= 16) { r /= 4; g /= 4; b /= 4; }
            COLORS[i] = (r & 255) << 16 | (g & 255) << 8 | b & 255;
        }
    }

    public FontRenderer()
    {
        this.load();
    }

    private void load()
    {
        this.font = new Font(System.getProperty("milltina.font", "DejaVu Sans"), Font.PLAIN, 15);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = probe.createGraphics();
        g.setFont(this.font);
        this.metrics = g.getFontMetrics();
        this.fallback = new Font(Font.DIALOG, Font.PLAIN, 15);
        this.fallbackMetrics = g.getFontMetrics(this.fallback);
        g.dispose();
        this.ascent = this.metrics.getAscent();
    }

    /** Drops the glyph pages and measures again (the font variant changed). */
    public void reloadFontVariant()
    {
        for (int tex : this.pages.values())
        {
            GL11.glDeleteTextures(tex);
        }
        this.pages.clear();
        this.advances.clear();
        this.load();
        ++generation;
    }

    public boolean getUnicodeFlag()
    {
        return false;
    }

    public void beginBatch()
    {
    }

    public void endBatch()
    {
    }

    /** Advance of one character in pixels of the glyph page (two per GUI unit). */
    private int advance(char c)
    {
        Integer a = this.advances.get(c);
        if (a == null)
        {
            a = this.font.canDisplay(c) ? this.metrics.charWidth(c)
                    : this.fallback.canDisplay(c) ? this.fallbackMetrics.charWidth(c) : this.metrics.charWidth('?');
            this.advances.put(c, a);
        }
        return a;
    }

    private int page(int index)
    {
        Integer tex = this.pages.get(index);
        if (tex != null) return tex;
        BufferedImage img = new BufferedImage(PAGE, PAGE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(this.font);
        g.setColor(Color.WHITE);
        for (int i = 0; i < 256; ++i)
        {
            char c = (char) (index << 8 | i);
            if (Character.isISOControl(c) || Character.isSurrogate(c)) continue;
            boolean own = this.font.canDisplay(c);
            g.setFont(own || !this.fallback.canDisplay(c) ? this.font : this.fallback);
            String s = own || this.fallback.canDisplay(c) ? String.valueOf(c) : "?";
            g.drawString(s, (i & 15) * CELL + 2, (i >> 4) * CELL + this.ascent + 2);
        }
        g.dispose();
        int[] argb = img.getRGB(0, 0, PAGE, PAGE, null, 0, PAGE);
        ByteBuffer buf = BufferUtils.createByteBuffer(PAGE * PAGE * 4);
        for (int p : argb)
        {
            buf.put((byte) (p >> 16)).put((byte) (p >> 8)).put((byte) p).put((byte) (p >>> 24));
        }
        buf.flip();
        int id = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, PAGE, PAGE, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
        this.pages.put(index, id);
        return id;
    }

    public int drawStringWithShadow(String text, int x, int y, int color)
    {
        return this.drawString(text, x, y, color, true);
    }

    public int drawStringWithShadow(String text, float x, float y, int color)
    {
        return this.drawString(text, x, y, color, true);
    }

    public int drawString(String text, int x, int y, int color)
    {
        return this.drawString(text, x, y, color, false);
    }

    /** Draws the text (and first its shadow when asked); returns the x after the text. */
    public int drawString(String text, float x, float y, int color, boolean shadow)
    {
        if (text == null) return 0;
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_TEXTURE_BIT | GL11.GL_CURRENT_BIT);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        int end;
        if (shadow)
        {
            this.render(text, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | color & 0xFF000000, true);
            end = this.render(text, x, y, color, false) + 1;
        }
        else
        {
            end = this.render(text, x, y, color, false);
        }
        GL11.glPopAttrib();
        return end;
    }

    private int render(String text, float x, float y, int color, boolean shadow)
    {
        float alpha = (color >> 24 & 255) / 255.0F;
        int current = color;
        float px = x * 2.0F;
        int bound = -1;
        GL11.glPushMatrix();
        GL11.glScalef(0.5F, 0.5F, 1.0F);
        GL11.glColor4f((current >> 16 & 255) / 255.0F, (current >> 8 & 255) / 255.0F, (current & 255) / 255.0F, alpha);
        for (int i = 0; i < text.length(); ++i)
        {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length())
            {
                int code = "0123456789abcdef".indexOf(Character.toLowerCase(text.charAt(i + 1)));
                if (code >= 0)
                {
                    current = COLORS[shadow ? code + 16 : code];
                }
                else if (Character.toLowerCase(text.charAt(i + 1)) == 'r')
                {
                    current = shadow ? (color & 0xFCFCFC) >> 2 : color;
                }
                GL11.glColor4f((current >> 16 & 255) / 255.0F, (current >> 8 & 255) / 255.0F, (current & 255) / 255.0F, alpha);
                ++i;
                continue;
            }
            int tex = this.page(c >> 8);
            if (tex != bound)
            {
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, tex);
                bound = tex;
            }
            float u = ((c & 15) * CELL) / (float) PAGE;
            float v = ((c >> 4 & 15) * CELL) / (float) PAGE;
            float s = CELL / (float) PAGE;
            float top = y * 2.0F - 2.0F;
            GL11.glBegin(GL11.GL_QUADS);
            GL11.glTexCoord2f(u, v);
            GL11.glVertex2f(px - 2.0F, top);
            GL11.glTexCoord2f(u, v + s);
            GL11.glVertex2f(px - 2.0F, top + CELL);
            GL11.glTexCoord2f(u + s, v + s);
            GL11.glVertex2f(px - 2.0F + CELL, top + CELL);
            GL11.glTexCoord2f(u + s, v);
            GL11.glVertex2f(px - 2.0F + CELL, top);
            GL11.glEnd();
            px += this.advance(c);
        }
        GL11.glPopMatrix();
        return (int) Math.ceil(px / 2.0F);
    }

    /** Width in GUI units, colour codes not counted. */
    public int getStringWidth(String text)
    {
        if (text == null) return 0;
        int px = 0;
        for (int i = 0; i < text.length(); ++i)
        {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length())
            {
                ++i;
                continue;
            }
            px += this.advance(c);
        }
        return (px + 1) / 2;
    }

    /** The longest start of the text that fits in the width. */
    public String trimStringToWidth(String text, int width)
    {
        StringBuilder out = new StringBuilder();
        int px = 0;
        for (int i = 0; i < text.length(); ++i)
        {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length())
            {
                out.append(c).append(text.charAt(++i));
                continue;
            }
            px += this.advance(c);
            if ((px + 1) / 2 > width) break;
            out.append(c);
        }
        return out.toString();
    }
}
