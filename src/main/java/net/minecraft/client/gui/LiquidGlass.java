/*
 * Makes a panel look like curved glass. It copies framebuffer pixels into one shared texture, then
 * draws a subdivided quad grid whose texture lookups are pushed outward near the edges, so the
 * image behind appears bent at the rim. The public draw methods pick a backdrop, set GL state and
 * draw in layers: a base pass (one pass, or five frost taps), two channel-masked colour-fringe
 * passes, a tint, an optional inner lens, then highlights, rim glow and outlines. The attribute
 * stack restores the GL state afterwards. Every backdrop made here samples the same static
 * texture. A draw with a null backdrop copies into it, overwriting that region of any earlier
 * snapshot.
 */
package net.minecraft.client.gui;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * Draws a refracting glass surface by resampling a copy of the screen behind
 * it through a bevelled grid, with frosting, a colour split, a tint and an
 * optional inner magnifying lens.
 */
public final class LiquidGlass {
    /**
     * Where the glass pulls its image from: binds a texture and maps gui
     * coordinates onto it.
     */
    public interface Backdrop {
        /**
         * Bind the source texture that {@link #u}/{@link #v} address. Called
         * once before sampling. @return false when there is nothing to
         * sample, in which case the draw is skipped.
         */
        boolean bind();

        /** Texture coordinate for a gui-space point. */
        float u(float guiX, float guiY);

        /**
         * Texture v for a gui-space point; the partner of u. Both are fed the same displaced gui
         * point.
         */
        float v(float guiX, float guiY);

        /**
         * True when the backdrop is drawn in a single refracted pass instead
         * of the offset frost taps.
         */
        boolean soft();

        /**
         * Called after the textured passes over a rect, before its tint, so
         * the backdrop can paint over that rect.
         */
        void reapply(float x0, float y0, float x1, float y1);
    }

    /** A glass surface's refraction character. */
    public static final class Look {
        /** Bevel ring width, px — the refraction band. */
        final float band;
        /** How hard the rim bends the image, px. */
        final float pull;
        /** Offset of the frosting taps, px. */
        final float frost;
        /** Darkening wash alpha. */
        final float tint;
        /** Magnification of the inner lens. */
        final float zoom;
        /** Rim pull of the inner lens. */
        final float lensPull;
        /** Top highlight strength. */
        final float highlight;
        /** White wash over the inner lens. */
        final float lensLight;
        /** Outline alpha. */
        final float outline;

        /**
         * Stores the values as given; nothing is range-checked. A band below 1 is raised to 1
         * later, when a Slab is built.
         */
        public Look(float band, float pull, float frost, float tint,
                    float zoom, float lensPull, float highlight, float lensLight, float outline) {
            this.band = band;
            this.pull = pull;
            this.frost = frost;
            this.tint = tint;
            this.zoom = zoom;
            this.lensPull = lensPull;
            this.highlight = highlight;
            this.lensLight = lensLight;
            this.outline = outline;
        }
    }

    /** Panels: heavy frosting, deep band. */
    public static final Look PANEL = new Look(16f, 12f, 2.5f, 0.30f, 1.16f, 8f, 0.10f, 0.14f, 0.12f);
    /** Cards: like panels with a heavier tint. */
    public static final Look CARD = new Look(16f, 12f, 2.5f, 0.38f, 1.16f, 8f, 0.10f, 0.14f, 0.12f);
    /** Buttons: a narrower band and a shallower pull. */
    public static final Look BUTTON = new Look(9f, 7f, 2.0f, 0.30f, 1.12f, 6f, 0.12f, 0.14f, 0.12f);

    private static final int STEPS = 8;

    /** Backdrop texture, lazily created and sized to the display. */
    private static int texture = -1;
    /**
     * Pixel size the texture was last allocated at, so ensureTexture reallocates only when the
     * display size changes.
     */
    private static int texWidth;
    private static int texHeight;

    /**
     * Static-only utility; never instantiated.
     */
    private LiquidGlass() {
    }

    /** The standard backdrop: the screen region behind each draw, copied on bind. */
    private static final ScreenCopy SCREEN = new ScreenCopy();
    /** A full-screen capture taken by {@link #snapshot}. */
    private static final ScreenCopy SNAPSHOT = new ScreenCopy();

    /**
     * Capture the whole window into the backdrop texture. Draws given the
     * result sample it without copying the screen again.
     */
    public static Backdrop snapshot(Minecraft mc) {
        int dw = mc.displayWidth, dh = mc.displayHeight;
        // Gui units are window pixels divided by this factor; for example, scale 2 makes a
        // 640-pixel-wide window 320 gui units wide.
        float scale = new ScaledResolution(mc, dw, dh).getScaleFactor();
        // The texture bit is pushed so that binding the backdrop texture here does not leak into
        // the caller's state.
        GL11.glPushAttrib(GL11.GL_TEXTURE_BIT);
        OpenGlHelper.setActiveTexture(OpenGlHelper.defaultTexUnit);
        ensureTexture(dw, dh);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        // Copies the whole window, from its bottom-left origin, into texture offset (0,0); the
        // texture was just sized to the display, so the copy fits exactly.
        GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, dw, dh);
        GL11.glPopAttrib();
        // The snapshot spans the full window and is marked taken, so its bind() never copies again
        // and soft() picks the single-pass draw.
        SNAPSHOT.guiWidth = dw / scale;
        SNAPSHOT.guiHeight = dh / scale;
        SNAPSHOT.x0 = 0;
        SNAPSHOT.y0 = 0;
        SNAPSHOT.x1 = dw;
        SNAPSHOT.y1 = dh;
        SNAPSHOT.taken = true;
        return SNAPSHOT;
    }

    /** Wraps a backdrop and darkens every reapplied rect by {@code black} alpha. */
    public static Backdrop shaded(final Backdrop inner, final float black) {
        return new Backdrop() {
            public boolean bind() {
                return inner.bind();
            }

            public float u(float x, float y) {
                return inner.u(x, y);
            }

            public float v(float x, float y) {
                return inner.v(x, y);
            }

            public boolean soft() {
                return inner.soft();
            }

            public void reapply(float x0, float y0, float x1, float y1) {
                inner.reapply(x0, y0, x1, y1);
                // The darkening goes after the inner backdrop's own reapply and before draw's
                // tint, so it lies over whatever the inner backdrop paints.
                rect(x0, y0, x1, y1, 0f, black);
            }
        };
    }

    /**
     * Backdrop over the shared screen texture. Coordinates are the gui
     * position over the full display extent; when not yet taken, binding
     * copies only the pixel region {@code x0..x1, y0..y1}.
     */
    private static final class ScreenCopy implements Backdrop {
        /**
         * Display extent in gui units; dividing by these maps any gui point into the 0..1 texture
         * range.
         */
        float guiWidth, guiHeight;
        /**
         * Region in window pixels, bottom-left origin, spanning x0..x1 and y0..y1 exclusive of the
         * upper bounds.
         */
        int x0, y0, x1, y1;
        boolean taken;

        public boolean bind() {
            // Empty after clamping, for example when the padded rect lies fully off-screen; there
            // is nothing to sample.
            if (x1 <= x0 || y1 <= y0) {
                return false;
            }
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
            if (!taken) {
                // Source and destination offsets are equal because the texture mirrors the window
                // layout; only the padded region is refreshed, and the rest keeps older pixels.
                GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, x0, y0, x0, y0, x1 - x0, y1 - y0);
            }
            return true;
        }

        public float u(float guiX, float guiY) {
            return guiX / guiWidth;
        }

        public float v(float guiX, float guiY) {
            // Flipped because texture rows start at the window bottom while gui y grows downward:
            // guiY 0 gives v 1, the top row.
            return 1f - guiY / guiHeight;
        }

        public boolean soft() {
            return taken;
        }

        public void reapply(float x0, float y0, float x1, float y1) {}
    }

    /**
     * Refract the backdrop through a glass rect, with an optional smaller inner
     * magnifier. Does nothing when the rect is narrower or shorter than 2 px.
     */
    public static void draw(Minecraft mc,
                            float left, float top, float right, float bottom,
                            float[] mag, float magT, Look look) {
        // A null backdrop makes the full overload copy the screen region behind the rect.
        draw(mc, left, top, right, bottom, mag, magT, look, null);
    }

    /**
     * Refract the backdrop through a glass rect, with an optional smaller inner
     * magnifier. Does nothing when the rect is narrower or shorter than 2 px.
     *
     * @param backdrop where the glass gets its image, or {@code null} for the
     *                 screen region behind the rect
     */
    public static void draw(Minecraft mc,
                            float left, float top, float right, float bottom,
                            float[] mag, float magT, Look look, Backdrop backdrop) {
        if (right - left < 2f || bottom - top < 2f) {
            return;
        }
        int dw = mc.displayWidth, dh = mc.displayHeight;
        // For example, scale 2 gives free 0.5, so "1.5 * free" below is 1.5 screen pixels whatever
        // the gui scale.
        float scale = new ScaledResolution(mc, dw, dh).getScaleFactor();
        // One screen pixel in gui units.
        float free = 1f / scale;

        // Everything enabled, disabled or set below is undone by the matching pop, on the early
        // return and at the end alike.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_ENABLE_BIT
                | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_LIGHTING_BIT | GL11.GL_TEXTURE_BIT);
        OpenGlHelper.setActiveTexture(OpenGlHelper.defaultTexUnit);

        if (backdrop == null) {
            ensureTexture(dw, dh);
            // Copy the rect padded by how far the refraction and frost can sample outward.
            float pad = look.pull + look.frost + 2f;
            SCREEN.guiWidth = dw / scale;
            SCREEN.guiHeight = dh / scale;
            // Floor on the low side and ceil on the high side widen the region to whole pixels. y
            // is flipped: with dh 480, scale 2, top 10, bottom 50 and pad 16.5, y0 = 480 - 133 =
            // 347 and y1 = 480 + 13, clamped to 480.
            SCREEN.x0 = clampInt((int) Math.floor((left - pad) * scale), 0, dw);
            SCREEN.x1 = clampInt((int) Math.ceil((right + pad) * scale), 0, dw);
            SCREEN.y0 = clampInt(dh - (int) Math.ceil((bottom + pad) * scale), 0, dh);
            SCREEN.y1 = clampInt(dh - (int) Math.floor((top - pad) * scale), 0, dh);
            backdrop = SCREEN;
        }
        if (!backdrop.bind()) {
            // Pops before returning so the attribute stack stays balanced.
            GL11.glPopAttrib();
            return;
        }

        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_FOG);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glDepthMask(false); // the lens stamps no depth over the panel
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glShadeModel(GL11.GL_SMOOTH);
        // Modulate multiplies the texture by the vertex colour, so the per-vertex alpha set by the
        // grid controls how strongly each pass blends.
        GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);

        // Zoom 1 leaves the middle unmagnified; only the bevel band bends.
        Slab slab = new Slab(left, top, right, bottom, look.band, look.pull, 1.0f);
        // 1.5 screen pixels of opposed channel offset.
        float rip = 1.5f * free;
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        if (backdrop.soft()) {
            // Full alpha in one pass replaces what is behind with the refracted capture.
            slab.drawTextured(backdrop, 0f, 0f, 1f, false, 0f);
        } else {
            // Frost: five offset taps, each blended in at 1/n so they average evenly.
            float spread = look.frost * 0.7071f;
            // Scaling by 0.7071 puts each diagonal tap frost units from the centre, since the
            // offset has length spread times root 2.
            float[][] frost = {
                    {0f, 0f, 0.20f}, {spread, spread, 0.20f}, {-spread, -spread, 0.20f},
                    {spread, -spread, 0.20f}, {-spread, spread, 0.20f}
            };
            // Running weights: the first tap draws at 0.2/0.2 = 1, then 0.5, 1/3, 1/4 and 1/5.
            // Each blend over the previous result leaves every tap with a final share of 1/5.
            float sum = 0f;
            for (float[] step : frost) {
                sum += step[2];
                slab.drawTextured(backdrop, step[0], step[1], step[2] / sum, false, 0f);
            }
        }
        colourSplit(slab, backdrop, 1f, rip);
        GL11.glDisable(GL11.GL_TEXTURE_2D);

        // The backdrop may paint over the rect here, before the darkening wash at the look's tint
        // alpha.
        backdrop.reapply(left, top, right, bottom);
        rect(left, top, right, bottom, 0f, look.tint);

        // Inner magnifier, drawn over the tint.
        Slab lens = null;
        // mag is read as {left, top, right, bottom}. magT acts as a fade factor, and values at or
        // below 0.003 skip the lens entirely.
        if (mag != null && magT > 0.003f) {
            float lw = mag[2] - mag[0];
            float lh = mag[3] - mag[1];
            // The band is capped at 90% of half the lens's shorter side. For example, PANEL's 16
            // times 1.4 = 22.4 against a 30 by 20 lens gives min(22.4, 9) = 9.
            float band = Math.min(look.band * 1.4f, Math.min(lw, lh) * 0.5f * 0.9f);
            // Zoom above 1 divides each stop's offset from the centre, so lookups gather nearer
            // the middle and the content appears magnified.
            lens = new Slab(mag[0], mag[1], mag[2], mag[3], band, look.lensPull, look.zoom);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            lens.drawTextured(backdrop, 0f, 0f, magT, false, 0f);
            colourSplit(lens, backdrop, magT, rip);
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            backdrop.reapply(mag[0], mag[1], mag[2], mag[3]);
            // A lighter black wash (45% of the tint) and a white wash, both scaled by magT, so the
            // lens fades in and out smoothly.
            rect(mag[0], mag[1], mag[2], mag[3], 0f, look.tint * 0.45f * magT);
            rect(mag[0], mag[1], mag[2], mag[3], 1f, look.lensLight * magT);
        }

        float gw = look.highlight;
        // With PANEL's highlight of 0.10, this strip is white at alpha 0.055, and the shade at the
        // bottom is black at 0.05.
        rect(left, top, right, top + 1.5f * free, 1f, gw * 0.55f);              // top specular
        gradient(left, top, right, top + look.band * 0.9f, gw * 0.10f, 0f);     // inner falloff
        rect(left, bottom - 1.2f * free, right, bottom, 0f, gw * 0.50f);        // bottom shade
        slab.drawRimGlow(gw * 0.18f);
        if (lens != null) {
            lens.drawRimGlow(gw * 0.18f * magT);
        }
        // One screen pixel wide; the lens outline below is 1.4 pixels wide, at alpha 0.45 times
        // magT.
        outline(left, top, right, bottom, free, 1f, look.outline);
        if (lens != null) {
            outline(mag[0], mag[1], mag[2], mag[3], 1.4f * free, 1f, 0.45f * magT);
        }

        GL11.glShadeModel(GL11.GL_FLAT);
        GL11.glColorMask(true, true, true, true);
        GL11.glColor4f(1f, 1f, 1f, 1f);
        GL11.glPopAttrib();
    }

    /**
     * One chromatic-split pass: redraw the refracted lookup with red and blue
     * pushed in opposite directions, restricted to those channels so the pass
     * only adds colour fringes.
     */
    private static void colourSplit(Slab slab, Backdrop backdrop, float alpha, float rip) {
        // Writes only red, then only blue, each with the opposite rip sign, so red and blue
        // fringes split in opposite directions while green keeps the base pass. All channels are
        // re-enabled for the untextured passes that follow.
        GL11.glColorMask(true, false, false, false);
        slab.drawTextured(backdrop, 0f, 0f, alpha, true, rip);
        GL11.glColorMask(false, false, true, false);
        slab.drawTextured(backdrop, 0f, 0f, alpha, true, -rip);
        GL11.glColorMask(true, true, true, true);
    }

    /**
     * A grid over a rect whose texture lookups are scaled by the zoom and bent
     * outward within a bevel band along each edge. Each grid stop carries its
     * bevel rim weight from {@link #bevel}. Used for the textured passes and
     * the rim glow.
     */
    private static final class Slab {
        /**
         * cx and cy hold the centre; hx and hy hold the half extents used to measure each stop's
         * distance to its nearest edge.
         */
        final float left, top, right, bottom, cx, cy, hx, hy, band, pull, zoom;
        final float xs[], ys[], us[], vs[];
        final float bx[], by[]; // per-stop rim weight

        Slab(float left, float top, float right, float bottom, float band,
             float pull, float zoom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            cx = (left + right) * 0.5f;
            cy = (top + bottom) * 0.5f;
            hx = (right - left) * 0.5f;
            hy = (bottom - top) * 0.5f;
            // At least 1, so bevel never divides by zero.
            this.band = Math.max(band, 1f);
            this.pull = pull;
            this.zoom = zoom;
            xs = stops(left, right, this.band);
            ys = stops(top, bottom, this.band);
            bx = new float[xs.length];
            by = new float[ys.length];
            us = new float[xs.length];
            vs = new float[ys.length];
            for (int i = 0; i < xs.length; i++) {
                float d = xs[i] - cx;
                // hx - |d| is the distance from this stop to the nearer side edge.
                bx[i] = bevel(hx - Math.abs(d), this.band);
                // Lookup is the centre, plus the offset divided by zoom, plus an outward push. For
                // example, width 100, band 16, pull 12, zoom 1: the left edge stop gets u = 50 -
                // 50 - 12 = -12, and the stop at x 8 (bevel 0.125) gets 6.5.
                us[i] = cx + d / zoom + Math.signum(d) * bx[i] * pull;
            }
            for (int j = 0; j < ys.length; j++) {
                float d = ys[j] - cy;
                by[j] = bevel(hy - Math.abs(d), this.band);
                vs[j] = cy + d / zoom + Math.signum(d) * by[j] * pull;
            }
        }

        /**
         * Grid stops for one axis on [lo, hi]: evenly spaced stops across the
         * band at each end (8 runs for a band of 12 px or more, else 5),
         * skipping any that would not increase.
         */
        private static float[] stops(float lo, float hi, float band) {
            // Capped at half the extent, so the two end bands meet at most in the middle.
            float eff = Math.min(band, (hi - lo) * 0.5f);
            int runs = eff >= 12f ? 8 : 5;
            // Room for both ends' runs + 1 stops; duplicates are dropped below.
            float[] s = new float[runs * 2 + 2];
            int k = 0;
            for (int i = 0; i <= runs; i++) {
                s[k++] = lo + eff * i / runs;
            }
            for (int i = runs; i >= 0; i--) {
                float p = hi - eff * i / runs;
                // Drops a far-end stop that fails to exceed the last one. Span 100 with band 16
                // yields 18 stops; span 20 yields eff 10 with five runs, and the shared stop at 10
                // is dropped, leaving 11.
                if (p > s[k - 1] + 1e-4f) {
                    s[k++] = p;
                }
            }
            float[] out = new float[k];
            System.arraycopy(s, 0, out, 0, k);
            return out;
        }

        private static float bevel(float dist, float band) {
            // Clamped to 0..1 and cubed: 1 on the edge, 0 at band distance and beyond, so bending
            // concentrates at the rim. Half a band in gives 0.125.
            float f = 1f - dist / band;
            f = f < 0f ? 0f : f > 1f ? 1f : f;
            return f * f * f;
        }

        /** Rim weight for a vertex: 1 on an edge, 0 past the band. */
        private float rim(int i, int j) {
            // Max rather than sum keeps corners at most 1, taking the stronger axis.
            return Math.max(bx[i], by[j]);
        }

        /**
         * Draw the grid sampling the backdrop, shifted by (dx, dy) in gui px.
         * With {@code pinch}, lookups are pushed further along the rim by
         * {@code rip} (its sign picks the direction) and the alpha is scaled
         * by the rim weight.
         */
        void drawTextured(Backdrop backdrop, float dx, float dy,
                          float alphaScale, boolean pinch, float rip) {
            Tessellator tess = Tessellator.instance;
            tess.startDrawingQuads();
            // Each cell emits its corners in the same winding as rect; culling is off during draw
            // anyway.
            for (int j = 0; j + 1 < ys.length; j++) {
                for (int i = 0; i + 1 < xs.length; i++) {
                    vertex(tess, i, j + 1, backdrop, dx, dy, alphaScale, pinch, rip);
                    vertex(tess, i + 1, j + 1, backdrop, dx, dy, alphaScale, pinch, rip);
                    vertex(tess, i + 1, j, backdrop, dx, dy, alphaScale, pinch, rip);
                    vertex(tess, i, j, backdrop, dx, dy, alphaScale, pinch, rip);
                }
            }
            tess.draw();
        }

        private void vertex(Tessellator tess, int i, int j, Backdrop backdrop,
                            float dx, float dy, float alphaScale, boolean pinch, float rip) {
            // dx and dy shift the lookup in gui units before the backdrop maps it to texture
            // coordinates.
            float u = us[i] + dx;
            float v = vs[j] + dy;
            float a = alphaScale;
            if (pinch) {
                float rim = rim(i, j);
                // Signed outward push this stop already has; its sign gives the outward direction.
                float bxi = Math.signum(xs[i] - cx) * bx[i] * pull;
                float byj = Math.signum(ys[j] - cy) * by[j] * pull;
                float sign = Math.signum(rip);
                float amt = Math.abs(rip);
                // Adds 10% of that push plus rim times the rip size, flipped by rip's sign. At the
                // left edge with pull 12 and rip 0.75, u moves by -1.95 in the red pass and +1.95
                // in the blue.
                u += sign * (bxi * 0.10f + Math.signum(bxi) * rim * amt);
                v += sign * (byj * 0.10f + Math.signum(byj) * rim * amt);
                // Interior stops have rim 0, so the fringe pass fades to nothing inside the band.
                a *= rim;
            }
            tess.setColorRGBA_F(1f, 1f, 1f, a);
            tess.addVertexWithUV(xs[i], ys[j], 0.0, backdrop.u(u, v), backdrop.v(u, v));
        }

        /**
         * Draw the grid untextured in white, with alpha {@code content} at the
         * rim fading by the rim weight to nothing inside the band.
         */
        void drawRimGlow(float content) {
            // A zero or negative alpha would draw an invisible grid; skipped.
            if (content <= 0f) {
                return;
            }
            Tessellator tess = Tessellator.instance;
            tess.startDrawingQuads();
            for (int j = 0; j + 1 < ys.length; j++) {
                for (int i = 0; i + 1 < xs.length; i++) {
                    glow(tess, i, j + 1, content);
                    glow(tess, i + 1, j + 1, content);
                    glow(tess, i + 1, j, content);
                    glow(tess, i, j, content);
                }
            }
            tess.draw();
        }

        private void glow(Tessellator tess, int i, int j, float content) {
            tess.setColorRGBA_F(1f, 1f, 1f, content * rim(i, j));
            tess.addVertex(xs[i], ys[j], 0.0);
        }
    }

    // ==================== helpers ====================

    private static void rect(float x0, float y0, float x1, float y1, float rgb, float a) {
        // Zero alpha or an empty or inverted rect draws nothing.
        if (a <= 0f || x1 <= x0 || y1 <= y0) {
            return;
        }
        Tessellator tess = Tessellator.instance;
        tess.startDrawingQuads();
        tess.setColorRGBA_F(rgb, rgb, rgb, a);
        tess.addVertex(x0, y1, 0);
        tess.addVertex(x1, y1, 0);
        tess.addVertex(x1, y0, 0);
        tess.addVertex(x0, y0, 0);
        tess.draw();
    }

    /** Vertical gradient (top -> bottom), fading quadratically from topA to bottomA. */
    private static void gradient(float x0, float y0, float x1, float y1, float topA, float bottomA) {
        if (y1 <= y0) {
            return;
        }
        Tessellator tess = Tessellator.instance;
        tess.startDrawingQuads();
        // Four flat-alpha bands with smooth shading approximate the quadratic: halfway down, the
        // alpha is bottomA plus a quarter of the difference.
        int bands = 4;
        for (int i = 0; i < bands; i++) {
            float t0 = (float) i / bands;
            float t1 = (float) (i + 1) / bands;
            // (1 - t) squared runs from 1 at the top to 0 at the bottom, so the fade drops fastest
            // near the top.
            float a0 = bottomA + (topA - bottomA) * (1f - t0) * (1f - t0);
            float a1 = bottomA + (topA - bottomA) * (1f - t1) * (1f - t1);
            float by0 = y0 + (y1 - y0) * t0;
            float by1 = y0 + (y1 - y0) * t1;
            // Colour is set before each pair so the lower edge takes a1 and the upper edge a0, and
            // shading interpolates between them.
            tess.setColorRGBA_F(1f, 1f, 1f, a1);
            tess.addVertex(x0, by1, 0);
            tess.addVertex(x1, by1, 0);
            tess.setColorRGBA_F(1f, 1f, 1f, a0);
            tess.addVertex(x1, by0, 0);
            tess.addVertex(x0, by0, 0);
        }
        tess.draw();
    }

    /** Hollow outline in four straight segments, at a uniform {@code w} width. */
    private static void outline(float x0, float y0, float x1, float y1, float w, float rgb, float a) {
        // Top and bottom span the full width, and the sides are trimmed by w, so no corner is
        // covered twice and darkened by double blending.
        rect(x0, y0, x1, y0 + w, rgb, a);
        rect(x0, y1 - w, x1, y1, rgb, a);
        rect(x0, y0 + w, x0 + w, y1 - w, rgb, a);
        rect(x1 - w, y0 + w, x1, y1 - w, rgb, a);
    }

    private static int clampInt(int v, int lo, int hi) {
        // Inclusive bounds; hi itself is returned for values above it.
        return v < lo ? lo : (v > hi ? hi : v);
    }

    private static void ensureTexture(int w, int h) {
        // Same size as before: the existing storage is reused.
        if (texture != -1 && texWidth == w && texHeight == h) {
            return;
        }
        if (texture == -1) {
            // The texture name is generated once; later resizes reallocate storage under the same
            // name.
            texture = GL11.glGenTextures();
        }
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        // A null buffer allocates uninitialised storage. An RGB format samples with alpha 1, so
        // only the vertex alpha controls blending.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGB8, w, h, 0,
                GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        // Linear filtering smooths the fractional lookups produced by the bevel, frost and fringe
        // offsets.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        // Clamp to edge: an off-screen tap holds the edge colour instead of
        // wrapping to the opposite side of the capture.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        // Recorded only after allocation, so a later size change is detected.
        texWidth = w;
        texHeight = h;
    }
}
