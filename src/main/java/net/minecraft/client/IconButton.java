/*
 * A 24-pixel square button drawn as a dark backing, a hover fill that grows from the centre, and a
 * glyph drawn through MenuIcon. The caller positions it through x and y, may set dimmed, and calls
 * draw once per frame with the mouse position. The fill eases toward 1 while contains reports the
 * pointer inside and toward 0 otherwise, stepped by the real time since the previous draw rather
 * than by frame count.
 */
package net.minecraft.client;

import net.minecraft.client.gui.Gui;

import org.lwjgl.opengl.GL11;

public final class IconButton {
    public static final int SIZE = 24;
    private static final int ICON = 14;

    private static final int BACK        = 0xFF111111;
    private static final int ICON_COLOR  = 0xFFDDDDDD;
    private static final int DIM_ICON_COLOR = 0xFF5A5A5A;
    private final char glyph;
    private final int fillColor;
    private final boolean darkIconOnFill;
    public int x;
    public int y;
    public boolean dimmed;
    private float fill;
    /**
     * Seeded at construction, so the first draw measures the time since the button was built.
     */
    private long lastNanos = System.nanoTime();

    public IconButton(char glyph, int fillColor, boolean darkIconOnFill) {
        this.glyph = glyph;
        this.fillColor = fillColor;
        this.darkIconOnFill = darkIconOnFill;
    }

    /**
     * Half-open bounds: with x = 10 the columns 10 through 33 hit and 34 does not.
     */
    public boolean contains(int mouseX, int mouseY) {
        return mouseX >= x && mouseX < x + SIZE && mouseY >= y && mouseY < y + SIZE;
    }

    public void draw(int mouseX, int mouseY, float partialTicks) {
        long now = System.nanoTime();
        // Seconds between this draw and the last one.
        float dt = (now - lastNanos) / 1_000_000_000f;
        lastNanos = now;
        // A backwards clock falls back to about one 60 fps frame, and long gaps are capped at 0.1
        // s so a stalled frame makes one bounded step.
        if (dt < 0f) {
            dt = 0.016f;
        }
        if (dt > 0.1f) {
            dt = 0.1f;
        }

        float target = contains(mouseX, mouseY) ? 1f : 0f;
        // At 60 fps dt is about 0.0167, so alpha is about 0.267 and fill goes from 0 to 0.267 in
        // one frame; any dt of 0.0625 s or more gives alpha 1 and jumps straight to the target.
        float alpha = Math.min(1f, 16f * dt);
        fill += (target - fill) * alpha;
        // The exponential approach never reaches its target exactly, so the ends snap, which lets
        // fill reach 0 and skip the fill quad.
        if (fill < 0.005f) {
            fill = 0f;
        }
        if (fill > 0.995f) {
            fill = 1f;
        }

        Gui.drawRect(x, y, x + SIZE, y + SIZE, BACK);
        if (fill > 0f) {
            // The square keeps its centre at 12 and its side is SIZE times fill: at fill 0.5 half
            // is 6, spanning 6 to 18 inside the button.
            float half = (SIZE * fill) / 2f;
            float mid = SIZE / 2f;
            fillRect(x + mid - half, y + mid - half, x + mid + half, y + mid + half, fillColor);
        }

        // (24 - 14) / 2 = 5 pixels of inset centres the 14-pixel icon.
        int pad = (SIZE - ICON) / 2;
        int base = dimmed ? DIM_ICON_COLOR : ICON_COLOR;
        // With darkIconOnFill the icon colour moves toward the backing colour as fill grows,
        // reaching it at full fill.
        int color = darkIconOnFill ? blend(base, BACK, fill) : base;
        MenuIcon.draw(glyph, x + pad, y + pad, ICON, color, partialTicks);
    }

    /**
     * Takes float corners, so the growing square can sit on fractional positions; texturing is
     * turned off for the flat colour, and the colour and texture state are put back afterwards.
     */
    private static void fillRect(float x1, float y1, float x2, float y2, int color) {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // The colour is ARGB; the unsigned shift keeps alpha in 0 to 255.
        GL11.glColor4f(((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f,
                (color & 0xFF) / 255f, (color >>> 24) / 255f);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(x1, y2);
        GL11.glVertex2f(x2, y2);
        GL11.glVertex2f(x2, y1);
        GL11.glVertex2f(x1, y1);
        GL11.glEnd();
        GL11.glColor4f(1f, 1f, 1f, 1f);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * Linear blend per RGB channel with the result forced opaque: t = 0 gives from, t = 1 gives
     * to.
     */
    private static int blend(int from, int to, float t) {
        return 0xFF000000
                | (Math.round(((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * t) << 16)
                | (Math.round(((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * t) << 8)
                | Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
    }
}
