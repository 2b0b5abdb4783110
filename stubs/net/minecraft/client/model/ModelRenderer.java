// Stand-in for the host game's ModelRenderer (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.Tessellator;

import org.lwjgl.opengl.GL11;

/**
 * One posable model part: boxes around a pivot (rotationPoint), turned by rotateAngleX/Y/Z in
 * radians. Vertices get X first, then Y, then Z (the GL calls run Z, Y, X). Each box is
 * textured with the usual box unwrap starting at the part's texture offset:
 * top and bottom in the first row, then the right, front, left and back sides.
 */
public class ModelRenderer {
    public float rotationPointX, rotationPointY, rotationPointZ;
    public float rotateAngleX, rotateAngleY, rotateAngleZ;
    /** Flips the texture left to right (a left limb using a right limb's texture). */
    public boolean mirror;
    public boolean showModel = true;
    public boolean isHidden;

    private final ModelBase base;
    private final int textureOffsetX, textureOffsetY;
    private final List<float[]> boxes = new ArrayList<>();

    public ModelRenderer(ModelBase base, int textureOffsetX, int textureOffsetY) {
        this.base = base;
        this.textureOffsetX = textureOffsetX;
        this.textureOffsetY = textureOffsetY;
    }

    /** A box from (x, y, z) of size w x h x d pixels, grown by inflate on every side. */
    public void addBox(float x, float y, float z, int w, int h, int d, float inflate) {
        boxes.add(new float[] {x, y, z, w, h, d, inflate, mirror ? 1 : 0});
    }

    public void setRotationPoint(float x, float y, float z) {
        rotationPointX = x;
        rotationPointY = y;
        rotationPointZ = z;
    }

    /** Applies this part's pivot and rotation to the current matrix, so what is drawn next follows the part. */
    public void postRender(float scale) {
        GL11.glTranslatef(rotationPointX * scale, rotationPointY * scale, rotationPointZ * scale);
        float deg = 180.0F / (float) Math.PI;
        if (rotateAngleZ != 0.0F) GL11.glRotatef(rotateAngleZ * deg, 0.0F, 0.0F, 1.0F);
        if (rotateAngleY != 0.0F) GL11.glRotatef(rotateAngleY * deg, 0.0F, 1.0F, 0.0F);
        if (rotateAngleX != 0.0F) GL11.glRotatef(rotateAngleX * deg, 1.0F, 0.0F, 0.0F);
    }

    /** Draws the boxes with the currently bound texture; scale is the size of one pixel (usually 1/16). */
    public void render(float scale) {
        if (!showModel || isHidden) return;
        GL11.glPushMatrix();
        postRender(scale);
        Tessellator t = Tessellator.instance;
        t.startDrawingQuads();
        for (float[] b : boxes) box(t, b, scale);
        t.draw();
        GL11.glPopMatrix();
    }

    private void box(Tessellator t, float[] b, float s) {
        float g = b[6];
        int w = (int) b[3], h = (int) b[4], d = (int) b[5];
        float x0 = (b[0] - g) * s, y0 = (b[1] - g) * s, z0 = (b[2] - g) * s;
        float x1 = (b[0] + w + g) * s, y1 = (b[1] + h + g) * s, z1 = (b[2] + d + g) * s;
        // mirrored: the x sides swap places, so each side's texture lands on the other side
        float sx = 1.0F;
        if (b[7] != 0) { float tmp = x0; x0 = x1; x1 = tmp; sx = -1.0F; }
        int u = textureOffsetX, v = textureOffsetY;
        // front (-z): texture left edge is the part's -x side (its right, seen from the front)
        face(t, 0, 0, -1, x0, y0, z0, x1, y0, z0, x1, y1, z0, x0, y1, z0, u + d, v + d, u + d + w, v + d + h);
        // back (+z)
        face(t, 0, 0, 1, x1, y0, z1, x0, y0, z1, x0, y1, z1, x1, y1, z1, u + d + d + w, v + d, u + d + d + w + w, v + d + h);
        // right side (the x0 side): texture runs from back to front
        face(t, -sx, 0, 0, x0, y0, z1, x0, y0, z0, x0, y1, z0, x0, y1, z1, u, v + d, u + d, v + d + h);
        // left side (the x1 side): texture runs from front to back
        face(t, sx, 0, 0, x1, y0, z0, x1, y0, z1, x1, y1, z1, x1, y1, z0, u + d + w, v + d, u + d + d + w, v + d + h);
        // top (-y, the model's y points down): the texture's lower edge meets the front
        face(t, 0, -1, 0, x0, y0, z1, x1, y0, z1, x1, y0, z0, x0, y0, z0, u + d, v, u + d + w, v + d);
        // bottom (+y)
        face(t, 0, 1, 0, x0, y1, z0, x1, y1, z0, x1, y1, z1, x0, y1, z1, u + d + w, v, u + d + w + w, v + d);
    }

    /**
     * A quad whose corners a, b, c, e take the texture's top-left, top-right, bottom-right and
     * bottom-left; the order is turned round where needed so the quad faces along the outward normal.
     */
    private void face(Tessellator t, float nx, float ny, float nz,
                      float ax, float ay, float az, float bx, float by, float bz,
                      float cx, float cy, float cz, float ex, float ey, float ez,
                      int u0, int v0, int u1, int v1) {
        float tw = base.textureWidth, th = base.textureHeight;
        float du0 = u0 / tw, du1 = u1 / tw, dv0 = v0 / th, dv1 = v1 / th;
        // normal of the quad as given: (b - a) x (c - a)
        float px = bx - ax, py = by - ay, pz = bz - az, qx = cx - ax, qy = cy - ay, qz = cz - az;
        float crx = py * qz - pz * qy, cry = pz * qx - px * qz, crz = px * qy - py * qx;
        t.setNormal(nx, ny, nz);
        if (crx * nx + cry * ny + crz * nz >= 0) {
            t.addVertexWithUV(ax, ay, az, du0, dv0);
            t.addVertexWithUV(bx, by, bz, du1, dv0);
            t.addVertexWithUV(cx, cy, cz, du1, dv1);
            t.addVertexWithUV(ex, ey, ez, du0, dv1);
        } else {
            t.addVertexWithUV(ex, ey, ez, du0, dv1);
            t.addVertexWithUV(cx, cy, cz, du1, dv1);
            t.addVertexWithUV(bx, by, bz, du1, dv0);
            t.addVertexWithUV(ax, ay, az, du0, dv0);
        }
    }
}
