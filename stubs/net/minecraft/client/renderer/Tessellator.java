// Stand-in for the host game's Tessellator (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL11;

/**
 * Collects vertices between startDrawing and draw and sends them with GL11 immediate mode.
 * Colour, texture coordinates and normal are only sent when the caller set them for this batch,
 * so otherwise the current GL colour applies.
 */
public class Tessellator {
    public static final Tessellator instance = new Tessellator();

    private static final int STRIDE = 12; // x y z u v r g b a nx ny nz
    private float[] data = new float[STRIDE * 1024];
    private int count;
    private int mode;
    private boolean isDrawing;
    private boolean hasColor, hasTexture, hasNormal;
    private float u, v, r, g, b, a, nx, ny, nz;

    public void startDrawingQuads() {
        startDrawing(GL11.GL_QUADS);
    }

    public void startDrawing(int mode) {
        if (isDrawing) throw new IllegalStateException("Already tesselating!");
        this.isDrawing = true;
        this.mode = mode;
        this.count = 0;
        this.hasColor = this.hasTexture = this.hasNormal = false;
    }

    public int draw() {
        if (!isDrawing) throw new IllegalStateException("Not tesselating!");
        isDrawing = false;
        GL11.glBegin(mode);
        for (int i = 0; i < count; i++) {
            int o = i * STRIDE;
            if (hasTexture) GL11.glTexCoord2f(data[o + 3], data[o + 4]);
            if (hasColor) GL11.glColor4f(data[o + 5], data[o + 6], data[o + 7], data[o + 8]);
            if (hasNormal) GL11.glNormal3f(data[o + 9], data[o + 10], data[o + 11]);
            GL11.glVertex3f(data[o], data[o + 1], data[o + 2]);
        }
        GL11.glEnd();
        int n = count;
        count = 0;
        return n * 4 * STRIDE;
    }

    public void setColorOpaque_F(float red, float green, float blue) {
        setColorRGBA_F(red, green, blue, 1.0F);
    }

    public void setColorRGBA_F(float red, float green, float blue, float alpha) {
        hasColor = true;
        r = clamp(red);
        g = clamp(green);
        b = clamp(blue);
        a = clamp(alpha);
    }

    /** rgb as 0xRRGGBB, alpha 0..255. */
    public void setColorRGBA_I(int rgb, int alpha) {
        setColorRGBA_F((rgb >> 16 & 255) / 255.0F, (rgb >> 8 & 255) / 255.0F, (rgb & 255) / 255.0F,
                Math.max(0, Math.min(255, alpha)) / 255.0F);
    }

    public void setNormal(float x, float y, float z) {
        hasNormal = true;
        nx = x;
        ny = y;
        nz = z;
    }

    public void addVertexWithUV(double x, double y, double z, double texU, double texV) {
        hasTexture = true;
        u = (float) texU;
        v = (float) texV;
        addVertex(x, y, z);
    }

    public void addVertex(double x, double y, double z) {
        if (!isDrawing) throw new IllegalStateException("Not tesselating!");
        if ((count + 1) * STRIDE > data.length) data = java.util.Arrays.copyOf(data, data.length * 2);
        int o = count++ * STRIDE;
        data[o] = (float) x;
        data[o + 1] = (float) y;
        data[o + 2] = (float) z;
        data[o + 3] = u;
        data[o + 4] = v;
        data[o + 5] = r;
        data[o + 6] = g;
        data[o + 7] = b;
        data[o + 8] = a;
        data[o + 9] = nx;
        data[o + 10] = ny;
        data[o + 11] = nz;
    }

    private static float clamp(float f) {
        return f < 0 ? 0 : Math.min(1, f);
    }
}
