/*
 * Builds a fixed station model once on the CPU and draws it in three passes each frame. The
 * constructor runs build(), which fills Part vertex buffers and flat light-record arrays from a
 * seeded Random, so every instance gets the same layout. draw() turns those buffers into GL
 * display lists on its first call and reuses them until release() deletes them. Each draw computes
 * a placement matrix from the orbit phase, then renders the lit bodies and solid shuttles under
 * it, then the unlit window lists, then an additive billboard pass whose world positions come from
 * the same matrix through applyMat. placement() and pace() are static and need no GL state.
 */
package net.minecraft.client;

import java.nio.FloatBuffer;
import java.util.Random;

import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * A procedurally built space station drawn in the sky: a hub along X with a
 * spinning habitat ring in the Y/Z plane, lit windows, nav lights and
 * commuting shuttles. The static geometry is compiled to display lists on
 * first draw.
 */
final class SpaceStation {

    /**
     * Converts model units to world units in placement and in every billboard size; e.g. the
     * ring's outer radius 1.035 becomes about 14.5.
     */
    private static final float SCALE = 14f; // model-to-world scale
    /**
     * Only the translation column uses it: pos is a unit vector, so the station centre always sits
     * exactly 30 from the origin, and draw's cull and pace both divide it back out.
     */
    private static final float DIST = 30f; // distance of the station from the origin
    /**
     * draw adds this to halfFov, so with halfFov 35 a station centre up to about 87 degrees off
     * the look direction still counts as visible.
     */
    private static final double HULL_CONE = Math.toDegrees(Math.asin(0.756)) + 3; // bounding cone half-angle plus margin, degrees
    static final float ORBIT = 360f;
    static final float RING_TURN = 50f;
    static final float ROLL = 240f;

    // Inward lean of the station axis from the orbit tangent, degrees.
    private static final float LEAN = 35f;
    private static final float NORMAL_AZ = 30f, NORMAL_EL = 20f; // orbital-normal direction, degrees

    // Light kinds: 0 red nav, 1 green nav, 2 strobe, 3 pulsing ring beacon,
    // 4 runway marker, 5 docking port light.
    private static final int NAV_RED = 0, NAV_GREEN = 1, STROBE = 2, BEACON = 3, RUNWAY = 4, PORT = 5;
    /**
     * Indexed by the kind stored in each light record, so its order must match the constants
     * above; glows scales each entry by the current intensity.
     */
    private static final float[][] LIGHT_COLOR = {
            {1f, 0.15f, 0.1f}, {0.1f, 1f, 0.3f}, {1f, 1f, 1f},
            {1f, 0.6f, 0.1f}, {0.6f, 0.8f, 1f}, {0.3f, 1f, 0.5f}};
    /**
     * Billboard half-size per kind in model units; glows multiplies by SCALE, so a strobe is 0.035
     * × 14 = 0.49 world units and grows to twice that at full flash.
     */
    private static final float[] LIGHT_SIZE = {0.022f, 0.022f, 0.035f, 0.020f, 0.012f, 0.012f};
    /**
     * Stored as the vertex colour of window quads but dropped by compile for uncolored parts; draw
     * scales it into glColor4f before calling the window lists.
     */
    private static final float[] WINDOW = {1f, 0.82f, 0.5f}; // warm interior glow
    private static final int SHUTTLES = 3;
    /**
     * Length of one shuttle run in units of the shuttleTime passed to draw; a run flies for 88% of
     * it and stays docked for the rest.
     */
    private static final float SHUTTLE_CYCLE = 28f;

    private static double[] pt(double x, double y, double z) { return new double[] {x, y, z}; }
    /**
     * Returns p + d·s as a new array; build chains it to step a point along several unit axes, and
     * also uses it to mix two directions.
     */
    private static double[] add(double[] p, double[] d, double s) {
        return new double[] {p[0] + d[0] * s, p[1] + d[1] * s, p[2] + d[2] * s};
    }
    private static double[] neg(double[] v) { return new double[] {-v[0], -v[1], -v[2]}; }
    /**
     * Right-handed cross product; cross(X, radial(t)) gives (0, -sin t, cos t), the unit tangent
     * of the ring at angle t.
     */
    private static double[] cross(double[] a, double[] b) {
        return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }
    private static double dot(double[] a, double[] b) { return a[0] * b[0] + a[1] * b[1] + a[2] * b[2]; }
    /**
     * There is no zero check, so a zero vector gives NaN components; callers must pass a non-zero
     * vector, and billboard's 0.99 test keeps its cross product away from zero.
     */
    private static double[] norm(double[] v) {
        double l = Math.sqrt(dot(v, v));
        return new double[] {v[0] / l, v[1] / l, v[2] / l};
    }

    /**
     * Growable buffer of quads: each vertex is 9 floats (pos, normal, rgb).
     * Compiled to one gl list per part (hull, ring, and each lit-window group).
     */
    static final class Part {
        /**
         * Holds 1024 vertices at first (9216 / 9); doubling keeps the length a multiple of 9, so a
         * vertex never straddles the end.
         */
        float[] data = new float[96 * 96];
        /**
         * Vertex count, not quad or float count; compile and drawShuttles read n × 9 floats, and
         * drawShuttles resets it to 0 to reuse the buffer.
         */
        int n;

        void vert(double[] p, double[] nrm, float[] c) {
            // Checks room for the whole next vertex, not just one float, so the nine writes below
            // always land inside data.
            if ((n + 1) * 9 > data.length) {
                float[] bigger = new float[data.length * 2];
                System.arraycopy(data, 0, bigger, 0, data.length);
                data = bigger;
            }
            int k = n * 9;
            data[k] = (float) p[0];
            data[k + 1] = (float) p[1];
            data[k + 2] = (float) p[2];
            data[k + 3] = (float) nrm[0];
            data[k + 4] = (float) nrm[1];
            data[k + 5] = (float) nrm[2];
            data[k + 6] = c[0];
            data[k + 7] = c[1];
            data[k + 8] = c[2];
            n++;
        }

        /**
         * Appends four vertices that share one normal and colour, so every quad is flat-shaded;
         * corners must be given in order around the quad for GL_QUADS.
         */
        void quad(double[] a, double[] b, double[] c, double[] d, double[] nrm, float[] col) {
            vert(a, nrm, col);
            vert(b, nrm, col);
            vert(c, nrm, col);
            vert(d, nrm, col);
        }
    }

    // ---- cached model space: hull along X, ring in the Y/Z plane ----
    /** The central hub and its structure. */
    final Part hull = new Part();
    /** The annular habitat ring (rotated about +X by the spin angle when drawn). */
    final Part ring = new Part();
    /** Lit windows on the hub deck bands. */
    final Part hullWindows = new Part();
    /**
     * Lit ring windows in four random groups, so each group can be dimmed on
     * its own schedule.
     */
    final Part[] ringWindows = new Part[] {new Part(), new Part(), new Part(), new Part()};
    /** Hull lights, 5 floats each: x, y, z, kind, phase. */
    float[] hullLights = new float[0];
    /** Ring lights, 5 floats each: x, y, z, kind, phase, in unspun ring space. */
    float[] ringLights = new float[0];

    /** Compiled gl display lists: hull+ring bodies, and each window group. -1 = not yet built. */
    private int hullList = -1;
    /**
     * Same -1 sentinel as hullList; compileAll and release always set all seven lists together, so
     * draw only tests hullList.
     */
    private int ringList = -1;
    private int hullWinList = -1;
    private final int[] ringWinList = {-1, -1, -1, -1};
    private final FloatBuffer buf = BufferUtils.createFloatBuffer(16);
    /**
     * Shared by every vec() call, so a returned buffer is only valid until the next vec(); each
     * glLight call reads it before the next one is made.
     */
    private final FloatBuffer lightBuf = BufferUtils.createFloatBuffer(4);
    /**
     * Scratch geometry for one shuttle, rebuilt in the solid pass instead of being compiled, since
     * its pose changes every frame.
     */
    private final Part shuttleBody = new Part();

    /**
     * Builds CPU-side arrays only; the display lists wait for the first draw.
     */
    SpaceStation() {
        build();
    }

    /**
     * An oriented box with the given rotated axes and half-extents.
     */
    private static void box(Part part, double[] c, double[] ax, double[] ay, double[] az, double hx, double hy, double hz, float[] col) {
        // For each axis the two faces lie at plus and minus its half-extent and span the other two
        // axes in cyclic order, giving 6 quads (24 vertices). The axes must be unit and mutually
        // perpendicular for the result to be a true box; e.g. hx = 1.475 along X makes a box 2.95
        // long.
        double[][] axes = {ax, ay, az};
        double[] hv = {hx, hy, hz};
        for (int a = 0; a < 3; a++) {
            double[] n = axes[a];
            double[] u = axes[(a + 1) % 3];
            double[] v = axes[(a + 2) % 3];
            double hu = hv[(a + 1) % 3];
            double hvv = hv[(a + 2) % 3];
            for (int s = -1; s <= 1; s += 2) {
                // s is -1 then +1; f is the face centre, and the normal is flipped to -n for the s
                // = -1 face.
                double[] f = add(c, n, s * hv[a]);
                part.quad(
                        add(add(f, u, -hu), v, -hvv),
                        add(add(f, u, hu), v, -hvv),
                        add(add(f, u, hu), v, hvv),
                        add(add(f, u, -hu), v, hvv),
                        s > 0 ? n : neg(n), col);
            }
        }
    }

    private static final double[] X = {1, 0, 0};
    private static final double[] Y = {0, 1, 0};
    private static final double[] Z = {0, 0, 1};

    /**
     * Unit vector in the Y/Z plane: t = 0 gives +Y and t = π/2 gives +Z; every ring and cylinder
     * angle in build goes through it.
     */
    private static double[] radial(double t) { return new double[] {0, Math.cos(t), Math.sin(t)}; }

    /**
     * An axis-aligned (along X) cylinder with caps.
     */
    private static void cylinder(Part part, double x0, double x1, double r, int seg, float[] col) {
        // Each segment adds three quads: a side facet whose normal points at its mid-angle, and
        // one cap wedge at each end.
        for (int i = 0; i < seg; i++) {
            double t0 = 2 * Math.PI * i / seg;
            double t1 = 2 * Math.PI * (i + 1) / seg;
            double[] r0 = radial(t0);
            double[] r1 = radial(t1);
            double[] rm = radial((t0 + t1) / 2);
            part.quad(
                    add(pt(x0, 0, 0), r0, r), add(pt(x1, 0, 0), r0, r),
                    add(pt(x1, 0, 0), r1, r), add(pt(x0, 0, 0), r1, r), rm, col);
            // Repeating the centre point turns the quad into a triangle, so each cap is a fan of
            // seg wedges, with normal +X at x1 and -X at x0; the two caps list their rim points in
            // opposite order.
            part.quad(pt(x1, 0, 0), pt(x1, 0, 0), add(pt(x1, 0, 0), r1, r), add(pt(x1, 0, 0), r0, r), X, col);
            part.quad(pt(x0, 0, 0), pt(x0, 0, 0), add(pt(x0, 0, 0), r0, r), add(pt(x0, 0, 0), r1, r), neg(X), col);
        }
    }

    private static float[] grey(float b) { return new float[] {b, b, b * 0.98f}; }

    /**
     * Append emitter records {x, y, z, trigger, phase} for gl rendering.
     */
    private float[] lights(float[] list, float x, float y, float z, int trigger, float phase) {
        // Copies the whole array to add one 5-float record and returns the new array, so callers
        // must store the result; the kind is kept as a float and cast back to int in glows.
        float[] larger = new float[list.length + 5];
        System.arraycopy(list, 0, larger, 0, list.length);
        larger[list.length] = x;
        larger[list.length + 1] = y;
        larger[list.length + 2] = z;
        larger[list.length + 3] = trigger;
        larger[list.length + 4] = phase;
        return larger;
    }

    private void build() {
        // The fixed seed makes every build identical, but each layout choice depends on how many
        // random values came before it, so adding, removing or reordering any r call reshuffles
        // everything built after it.
        Random r = new Random(908);

        // ---- the habitat ring: annular tube in the Y/Z plane on four spokes ----
        double ringR = 0.965, ringOut = 1.035, ringHalf = 0.070;
        int seg = 96;
        for (int i = 0; i < seg; i++) {
            double t0 = 2 * Math.PI * i / seg, t1 = 2 * Math.PI * (i + 1) / seg;
            double[] r0 = radial(t0), r1 = radial(t1), rm = radial((t0 + t1) / 2);
            // Every eighth segment is a dark 0.42 seam; the rest cycle 0.6, 0.63, 0.66, because (i
            // % 3) / 2f is 0, 0.5 or 1.
            float[] shade = (i % 8 == 0) ? grey(0.42f) : grey(0.6f + 0.06f * (i % 3) / 2f);
            // outer shell
            ring.quad(
                    add(pt(-ringHalf, 0, 0), r0, ringOut), add(pt(ringHalf, 0, 0), r0, ringOut),
                    add(pt(ringHalf, 0, 0), r1, ringOut), add(pt(-ringHalf, 0, 0), r1, ringOut), rm, shade);
            // inner shell, darker
            ring.quad(
                    add(pt(-ringHalf, 0, 0), r1, ringR), add(pt(ringHalf, 0, 0), r1, ringR),
                    add(pt(ringHalf, 0, 0), r0, ringR), add(pt(-ringHalf, 0, 0), r0, ringR),
                    neg(rm), grey(0.35f));
            // side caps closing the tube
            ring.quad(add(pt(ringHalf, 0, 0), r0, ringR), add(pt(ringHalf, 0, 0), r0, ringOut),
                    add(pt(ringHalf, 0, 0), r1, ringOut), add(pt(ringHalf, 0, 0), r1, ringR), X, shade);
            // The -X cap lists r1 before r0, the reverse of the +X cap, and takes normal -X, so
            // the two caps face opposite ways.
            ring.quad(add(pt(-ringHalf, 0, 0), r1, ringR), add(pt(-ringHalf, 0, 0), r1, ringOut),
                    add(pt(-ringHalf, 0, 0), r0, ringOut), add(pt(-ringHalf, 0, 0), r0, ringR), neg(X), shade);
        }
        // 4 ring spokes from hub to habitat rim
        for (int s = 0; s < 4; s++) {
            double[] direction = radial(s * Math.PI / 2);
            double[] side = cross(X, direction);
            // Centred 0.5325 out with half-length 0.4325, each spoke runs from radius 0.1, inside
            // the 0.105 sleeve, to 0.965, exactly the inner shell.
            box(ring, add(pt(0, 0, 0), direction, 0.5325), direction, side, X,
                    0.4325, 0.014, 0.014, grey(0.55f));
        }
        // central sleeve around the ring hub
        cylinder(ring, -0.11, 0.11, 0.105, 24, grey(0.66f));

        // window rows on both ring side faces, some left dark
        for (int side = -1; side <= 1; side += 2) {
            // Three concentric rows at radius 0.98, 1.00 and 1.02 on each side face, with 240
            // slots per row before the random skip.
            for (double d : new double[] {0.98, 1.00, 1.02}) {
                for (int i = 0; i < 240; i++) {
                    // One nextFloat per slot decides whether it stays dark, about 25% of the time;
                    // only lit slots then draw nextInt(4) for their dimming group.
                    if (r.nextFloat() < 0.25f) {continue;}
                    double t = 2 * Math.PI * (i + 0.5) / 240;
                    double[] rr = radial(t);
                    double[] tt = cross(X, rr);
                    // The 0.0015 outward offset lifts each window just off the side cap so the two
                    // coplanar surfaces do not fight in the depth test.
                    double[] c = add(pt(side * (ringHalf + 0.0015), 0, 0), rr, d);
                    windowQuad(ringWindows[r.nextInt(4)], c, tt, rr, 0.0045, 0.0030);
                }
            }
        }
        // window rows on the ring's outer face
        for (double py : new double[] {-0.045, -0.015, 0.015, 0.045}) {
            for (int i = 0; i < 240; i++) {
                if (r.nextFloat() < 0.3f) {continue;}
                double t = 2 * Math.PI * (i + 0.5) / 240;
                double[] rr = radial(t);
                double[] tt = cross(X, rr);
                double[] c = add(pt(py, 0, 0), rr, ringOut + 0.0015);
                // Passing X as the second axis makes these windows 0.009 along the tangent and
                // 0.012 along X.
                windowQuad(ringWindows[r.nextInt(4)], c, tt, X, 0.0045, 0.0060);
            }
        }
        // random surface boxes on the ring's outer face
        for (int i = 0; i < 140; i++) {
            double t = r.nextDouble() * Math.PI * 2;
            double[] rr = radial(t);
            double[] tt = cross(X, rr);
            // h is a half-height, so centring the box h above ringOut puts its bottom face exactly
            // on the outer shell.
            double h = 0.004 + r.nextDouble() * 0.008;
            double[] base = add(pt((r.nextDouble() - 0.5) * 0.12, 0, 0), rr, ringOut + h);
            box(ring, base, X, rr, tt, 0.006 + r.nextDouble() * 0.012, h,
                    0.006 + r.nextDouble() * 0.014, grey(0.45f + r.nextFloat() * 0.3f));
        }
        // 8 pulsing beacons around the rim, alternating phase
        for (int i = 0; i < 8; i++) {
            double[] rr = radial(i * Math.PI / 4);
            // Beacons sit at radius 1.05, just beyond the shell; a phase of 0.5 flips the sign of
            // the sine in intensity, so neighbouring beacons pulse in turn.
            ringLights = lights(ringLights, 0, (float) (rr[1] * 1.05), (float) (rr[2] * 1.05), BEACON, (i % 2) * 0.5f);
        }

        // ---- central hub deck along X ----
        cylinder(hull, -0.20, 0.20, 0.070, 20, grey(0.5f));
        // four longerons running the length of the hub
        for (int s = -1; s <= 1; s += 2) {
            for (int u = -1; u <= 1; u += 2) {
                // Centred at x 0.025 with half-length 1.475, the four longerons run from x -1.45
                // to 1.5 at the corners of a square 0.09 across.
                box(hull, pt(0.025, s * 0.045, u * 0.045), X, Y, Z, 1.475, 0.008, 0.008, grey(0.58f));
            }
        }
        // evenly spaced transverse ribs tying the longerons together
        for (double x = -1.4; x <= 1.46; x += 0.15) {
            // Each rib has a half-length of 0.045, so it spans exactly between two longerons at
            // ±0.045.
            for (int s = -1; s <= 1; s += 2) {
                // ribs along Y
                box(hull, pt(x, 0, s * 0.045), Y, X, Z, 0.045, 0.006, 0.006, grey(0.52f));
                // ribs along Z
                box(hull, pt(x, s * 0.045, 0), Z, X, Y, 0.045, 0.006, 0.006, grey(0.52f));
            }
        }
        // habitat deck bands with varied panel colours
        double[][] deckBands = {{0.30, 0.52}, {0.58, 0.80}, {0.86, 1.08}, {1.14, 1.36}};
        // Four bands, each 0.22 long with 0.06 gaps, cover x 0.30 to 1.36 and end where the
        // docking collar neck starts.
        for (int b = 0; b < deckBands.length; b++) {
            // alternate between light grey and warm tan outer panels
            float[] bandCol = (b % 2 == 0) ? grey(0.74f) : new float[] {0.72f, 0.68f, 0.58f};
            cylinder(hull, deckBands[b][0], deckBands[b][1], 0.085, 20, bandCol);

            // rows of lit windows around the band
            for (int i = 0; i < 16; i++) {
                double t = 2 * Math.PI * (i + 0.5) / 16;
                double[] rr = radial(t);
                double[] tt = cross(X, rr);
                // Slots start 0.020 into the band and step 0.028 while still 0.015 short of its
                // end; for the first band that gives x 0.320 to 0.488, seven slots in each of the
                // 16 columns.
                double x = deckBands[b][0] + 0.020;
                while (x < deckBands[b][1] - 0.015) {
                    if (r.nextFloat() >= 0.30f) { // sparse: ~70% of potential window slots are lit
                        windowQuad(hullWindows, add(pt(x, 0, 0), rr, 0.0865),
                                X, tt, 0.0060, 0.0040);
                    }
                    x += 0.028;
                }
            }
        }
        // docking collar toward +X
        cylinder(hull, 1.36, 1.46, 0.060, 16, grey(0.62f));
        cylinder(hull, 1.46, 1.50, 0.100, 24, grey(0.45f)); // big docking collar mouth
        for (int i = 0; i < 8; i++) {
            double[] rr = radial(i * Math.PI / 4);
            // Eight port lights circle the collar mouth at its 0.10 radius, 0.005 in front of its
            // face at x 1.50.
            hullLights = lights(hullLights, 1.505f, (float) (rr[1] * 0.10), (float) (rr[2] * 0.10), PORT, 0);
        }
        // side truss stubs carrying dark blue panel arrays
        double[] trussXs = {-0.55, -0.85, -1.15};
        for (double tx : trussXs) {
            for (int s = -1; s <= 1; s += 2) {
                // Each stub runs along Y from 0.045 at the longeron to 0.105, next to where the
                // panel array starts.
                box(hull, pt(tx, s * 0.075, 0), Y, X, Z, 0.030, 0.006, 0.006, grey(0.50f));
                int windowCols = 3;
                int windowRows = 10;
                for (int row = 0; row < windowRows; row++) {
                    for (int col = 0; col < windowCols; col++) {
                        // Row centres run from y 0.127 to 0.613 on a 0.054 pitch, and the panels
                        // are 0.05 tall, leaving 0.004 gaps; the outer edge reaches 0.638.
                        double py = 0.100 + 0.054 * (row + 0.5);
                        // Columns sit at tx - 0.06, tx and tx + 0.06, and each is 0.056 wide.
                        double px = tx - 0.09 + 0.06 * (col + 0.5);
                        // This float pt scales the panel colour between 0.85 and 1.15; pt(...) on
                        // the next line still calls the point helper, because Java keeps method
                        // and local variable names apart.
                        float pt = 0.85f + r.nextFloat() * 0.30f;
                        box(hull, pt(px, s * py, 0), X, Y, Z, 0.028, 0.025, 0.002,
                                new float[] {0.07f * pt, 0.10f * pt, 0.26f * pt});
                    }
                }
            }
        }
        // The nav lights sit at y ±0.645 on the -0.85 array, just past the 0.638 panel edge, red
        // on +Y and green on -Y.
        hullLights = lights(hullLights, -0.85f, 0.645f, 0, NAV_RED, 0);
        hullLights = lights(hullLights, -0.85f, -0.645f, 0, NAV_GREEN, 0);
        // Phases 0, 0.25 and 0.5 offset the flashes by a quarter and a half of the strobe cycle,
        // so the tip pair, the +X strobe and the -X strobe fire at different moments.
        hullLights = lights(hullLights, -1.15f, 0.645f, 0, STROBE, 0.25f);
        hullLights = lights(hullLights, -1.15f, -0.645f, 0, STROBE, 0.25f);
        hullLights = lights(hullLights, 1.520f, 0, 0, STROBE, 0);
        hullLights = lights(hullLights, -1.58f, 0, 0, STROBE, 0.5f);
        // flat paneled wings at either side along Z, with their mounting struts
        for (int s = -1; s <= 1; s += 2) {
            // py is again an X position: six panels centred from 0.595 to 1.045 on a 0.09 pitch,
            // each 0.08 long along X and spanning z 0.10 to 0.42.
            for (int p = 0; p < 6; p++) {
                double py = 0.55 + 0.09 * (p + 0.5);
                box(hull, pt(py, 0, s * 0.26), X, Y, Z, 0.040, 0.002, 0.160, grey(0.86f));
            }
            // The strut spans z 0.045 to 0.105, from a longeron to the panels' inner edge at 0.10.
            box(hull, pt(0.82, 0, s * 0.075), Z, X, Y, 0.030, 0.006, 0.006, grey(0.50f));
        }

        // ---- runway marker lights along the hub ----
        for (int i = 0; i < 26; i++) {
            // Twenty-six lights spaced evenly from x 0.20 to 1.45 get phases 0 to 1 in step with
            // their position, which lets intensity run one pulse from the first light to the last.
            hullLights = lights(hullLights, 0.20f + 1.25f * i / 25f, 0.058f, 0, RUNWAY, i / 25f);
        }
        // antenna mast and dish at the -X end
        cylinder(hull, -1.5, -1.45, 0.015, 8, grey(0.5f));
        // The dish is a frustum from radius 0.02 at x -1.5 to 0.20 at x -1.6, built twice with
        // opposite winding: a lighter face whose normal leans toward -X and a darker one leaning
        // toward +X, so both sides shade.
        for (int i = 0; i < 24; i++) {
            double t0 = 2 * Math.PI * i / 24, t1 = 2 * Math.PI * (i + 1) / 24;
            double[] r0 = radial(t0), r1 = radial(t1), rm = radial((t0 + t1) / 2);
            hull.quad(add(pt(-1.5, 0, 0), r0, 0.020), add(pt(-1.6, 0, 0), r0, 0.200),
                    add(pt(-1.6, 0, 0), r1, 0.200), add(pt(-1.5, 0, 0), r1, 0.020),
                    norm(add(neg(X), rm, 0.45)), grey(0.8f));
            hull.quad(add(pt(-1.5, 0, 0), r1, 0.020), add(pt(-1.6, 0, 0), r1, 0.200),
                    add(pt(-1.6, 0, 0), r0, 0.200), add(pt(-1.5, 0, 0), r0, 0.020),
                    norm(add(X, rm, -0.45)), grey(0.55f));
        }

        // ---- dense surface detail on the deck bands ----
        for (int i = 0; i < 240; i++) {
            // Each box picks a band, an angle and an X inside that band; h is again a half-height,
            // so the box rests on the 0.085 band surface.
            double[] band = deckBands[r.nextInt(deckBands.length)];
            double t = r.nextDouble() * Math.PI * 2;
            double[] rr = radial(t);
            double[] tt = cross(X, rr);
            double h = 0.003 + r.nextDouble() * 0.010;
            double x = band[0] + r.nextDouble() * (band[1] - band[0]);
            float[] c = (r.nextFloat() < 0.15f) ? new float[] {0.78f, 0.60f, 0.25f} : grey(0.45f + r.nextFloat() * 0.35f);
            box(hull, add(pt(x, 0, 0), rr, 0.085 + h), X, rr, tt,
                    0.005 + r.nextDouble() * 0.016, h, 0.004 + r.nextDouble() * 0.012, c);
        }
        // loose structure boxes on the keel, outside the deck bands
        for (int i = 0; i < 90; i++) {
            // About 41% of draws land in the rejected range 0.25 to 1.4, the deck-band span, so
            // roughly 53 of the 90 tries place a box; rejected tries still use up their random
            // value.
            double x = -1.4 + r.nextDouble() * 2.8;
            if (x > 0.25 && x < 1.4) {continue;}
            // Angles π/4 + kπ/2 point along the four diagonals, the same directions as the
            // longerons; the box base sits 0.045 from the axis.
            double t = Math.PI / 2 * r.nextInt(4) + Math.PI / 4;
            double[] rr = radial(t);
            double[] tt = cross(X, rr);
            double h = 0.006 + r.nextDouble() * 0.015;
            box(hull, add(pt(x, 0, 0), rr, 0.045 + h), X, rr, tt,
                    0.010 + r.nextDouble() * 0.030, h, 0.008 + r.nextDouble() * 0.020,
                    r.nextFloat() < 0.2f ? (new float[] {0.78f, 0.60f, 0.25f}) : grey(0.40f + r.nextFloat() * 0.40f));
        }
    }

    /**
     * A flat lit window quad centred at c, with half-sizes l along t and w along rr.
     */
    private static void windowQuad(Part part, double[] c, double[] t, double[] rr, double l, double w) {
        // n = t × rr is only stored; windows are compiled without normals and drawn with lighting
        // off, so its direction has no effect.
        double[] n = cross(t, rr);
        part.quad(
                add(add(c, t, -l), rr, -w), add(add(c, t, l), rr, -w),
                add(add(c, t, l), rr, w), add(add(c, t, -l), rr, w), n, WINDOW);
    }

    /**
     * Column-major station model matrix for the given orbit phase (0..1) and
     * spin angle (radians): the station sits DIST out on a circular orbit in
     * the plane normal to the NORMAL_AZ/NORMAL_EL direction, its X axis leans
     * LEAN degrees inward from the orbit tangent, its other axes are spun by
     * the given angle about X, and it is scaled by SCALE.
     */
    static double[] placement(double orbit, double turn) {
        double az = Math.toRadians(NORMAL_AZ), el = Math.toRadians(NORMAL_EL);
        // A unit vector from azimuth 30 and elevation 20 degrees: its Y is sin 20°, and at azimuth
        // 0 it points toward -Z.
        double[] normal = {Math.sin(az) * Math.cos(el), Math.sin(el), -Math.cos(az) * Math.cos(el)};
        // Subtracting normal times normal[1] removes the normal's share of +Y, since dot(Y,
        // normal) = normal[1]; with eastField this gives an orthonormal basis of the orbit plane.
        double[] southField = norm(add(pt(0, 1, 0), normal, -normal[1]));
        double[] eastField = cross(normal, southField);
        // The -π/3 offset puts phase 0 at 60 degrees from southField toward -eastField, and phase
        // 0.25 at 30 degrees toward +eastField.
        double arc = 2 * Math.PI * orbit - Math.PI / 3;
        double[] pos = add(add(pt(0, 0, 0), southField, Math.cos(arc)), eastField, Math.sin(arc));
        // The derivative of pos with respect to arc, so it is a unit vector along the direction of
        // travel.
        double[] arcTangent = add(add(pt(0, 0, 0), southField, -Math.sin(arc)), eastField, Math.cos(arc));
        double[] inward = neg(pos);
        double side = Math.toRadians(LEAN);
        // Mixing the tangent and inward directions by the cosine and sine of 35 degrees tilts the
        // hub axis toward the orbit centre; norm only guards against rounding, since both inputs
        // are unit and perpendicular.
        double[] forward = norm(add(add(pt(0, 0, 0), arcTangent, Math.cos(side)), inward, Math.sin(side)));
        // lateral is perpendicular to the orbit plane, and up completes a right-handed frame with
        // forward.
        double[] lateral = norm(cross(inward, arcTangent));
        double[] up = cross(forward, lateral);
        // Rotating lateral toward up by turn spins the whole station about its own X axis; spunUp
        // is rebuilt from forward so the frame stays orthonormal.
        double[] spunLateral = add(add(pt(0, 0, 0), lateral, Math.cos(turn)), up, Math.sin(turn));
        double[] spunUp = cross(forward, spunLateral);
        double s = SCALE;
        // The columns hold the model X, Y and Z axes times SCALE, then the translation pos × DIST,
        // in the column-major order that glMultMatrix and applyMat expect.
        return new double[] {
                forward[0] * s, forward[1] * s, forward[2] * s, 0,
                spunLateral[0] * s, spunLateral[1] * s, spunLateral[2] * s, 0,
                spunUp[0] * s, spunUp[1] * s, spunUp[2] * s, 0,
                pos[0] * DIST, pos[1] * DIST, pos[2] * DIST, 1
        };
    }

    /**
     * Pace factor for the given orbit phase: 1 while the station's elevation
     * is above -10 degrees, rising linearly to 5 at -40 degrees and below.
     */
    static double pace(double orbit) {
        // Element 13 is the world Y of the centre, so dividing by DIST gives a value in [-1, 1]
        // for asin; the spin does not move the translation, so 0 is passed. peak is the depression
        // below the horizon.
        double peak = -Math.toDegrees(Math.asin(placement(orbit, 0)[13] / DIST));
        // E.g. an elevation of -25 degrees gives peak 25, then (25 - 10) / 30 = 0.5 and a pace of
        // 3.
        return 1 + 4 * Math.min(1, Math.max(0, (peak - 10) / 30));
    }

    private static double[] applyMat(double[] m, double x, double y, double z) {
        // Reads m as column-major with w = 1, so elements 12 to 14 add the translation; this maps
        // a station-model point into the frame where placement is applied.
        return new double[] {
                m[0] * x + m[4] * y + m[8] * z + m[12],
                m[1] * x + m[5] * y + m[9] * z + m[13],
                m[2] * x + m[6] * y + m[10] * z + m[14]};
    }

    /**
     * Compile a part to a gl display list (GL_COMPILE only). Colored parts
     * emit per-vertex colors and normals; uncolored (window) parts take the
     * current GL color when the list is called.
     */
    private static int compile(Part part, boolean colored) {
        // Needs a current GL context, which is why compileAll is only reached from draw.
        int list = GL11.glGenLists(1);
        Tessellator t = Tessellator.instance;
        // GL_COMPILE records the Tessellator's output into the list without drawing it now.
        GL11.glNewList(list, GL11.GL_COMPILE);
        t.startDrawingQuads();
        for (int i = 0; i < part.n; i++) {
            int k = i * 9;
            // Window parts skip colour and normal, so their list takes whatever glColor is current
            // when it is called; draw relies on this to dim each window group.
            if (colored) {
                t.setColorOpaque_F(part.data[k + 6], part.data[k + 7], part.data[k + 8]);
                t.setNormal(part.data[k + 3], part.data[k + 4], part.data[k + 5]);
            }
            t.addVertex(part.data[k], part.data[k + 1], part.data[k + 2]);
        }
        t.draw();
        GL11.glEndList();
        return list;
    }

    /** Free the station display lists. */
    void release() {
        // A list still at -1 was never built and is skipped; resetting every id to -1 afterwards
        // makes the next draw compile all parts again.
        int[] lists = {hullList, ringList, hullWinList,
                ringWinList[0], ringWinList[1], ringWinList[2], ringWinList[3]};
        for (int i = 0; i < lists.length; i++) {
            if (lists[i] != -1) {GL11.glDeleteLists(lists[i], 1);}
        }
        hullList = ringList = hullWinList = -1;
        for (int i = 0; i < 4; i++) {ringWinList[i] = -1;}
    }

    /**
     * Builds all seven lists together; draw's single hullList check depends on that.
     */
    private void compileAll() {
        hullList = compile(hull, true);
        ringList = compile(ring, true);
        hullWinList = compile(hullWindows, false);
        for (int g = 0; g < 4; g++) {ringWinList[g] = compile(ringWindows[g], false);}
    }

    /**
     * Draw the station at the given orbit phase (0..1). The body is lit by
     * two directional lights (sun and planet) plus a faint global ambient;
     * windows are drawn unlit, then lights and shuttle glows in an additive
     * textured pass. The hull is skipped when outside the view cone given by
     * look and halfFov (degrees).
     */
    void draw(double orbit, double turn, double fore, double time, double shuttleTime, float sun, double[] sunDir, float[] sunTint, double[] earthDir, float earthPhase, float[] earthTint, int sky, double[] look, double halfFov) {
        if (hullList == -1) {compileAll();}
        // placement receives fore as its spin, which turns the whole station about its axis, while
        // turn below spins only the ring and its lights.
        double[] placement = placement(orbit, fore);
        // View-cone cull against the station's bounding cone.
        double cosOff = (placement[12] * look[0] + placement[13] * look[1] + placement[14] * look[2]) / DIST;
        // The clamp keeps acos defined when rounding pushes the dot product just past ±1.
        boolean visible = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosOff))))
                < halfFov + HULL_CONE;
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_LEQUAL);
        GL11.glDepthMask(true);
        // Two directional lights: light 0 from the sun, light 1 from the
        // planet; neither has ambient or specular terms.
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_LIGHT0);
        GL11.glEnable(GL11.GL_LIGHT1);
        GL11.glEnable(GL11.GL_COLOR_MATERIAL);
        // With colour material on, the per-vertex colours and later glColor4f calls set both
        // ambient and diffuse reflectance.
        GL11.glColorMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_AMBIENT_AND_DIFFUSE);
        // Needed because the model matrix scales by 14; without renormalising, transformed normals
        // would be 14 long and the lighting would saturate.
        GL11.glEnable(GL11.GL_NORMALIZE);
        // w = 0 makes the light directional, coming from sunDir rather than from a point.
        GL11.glLight(GL11.GL_LIGHT0, GL11.GL_POSITION, vec((float) sunDir[0], (float) sunDir[1], (float) sunDir[2], 0));
        GL11.glLight(GL11.GL_LIGHT0, GL11.GL_DIFFUSE, vec(
                sunTint[0] * sun * 1.1f, sunTint[1] * sun * 1.1f, sunTint[2] * sun * 1.1f, 1));
        GL11.glLight(GL11.GL_LIGHT0, GL11.GL_AMBIENT, vec(0, 0, 0, 1));
        GL11.glLight(GL11.GL_LIGHT0, GL11.GL_SPECULAR, vec(0, 0, 0, 1));
        GL11.glLight(GL11.GL_LIGHT1, GL11.GL_POSITION, vec((float) earthDir[0], (float) earthDir[1], (float) earthDir[2], 0));
        // E.g. an earthPhase of 0.5 under full sun gives 1.2 times earthTint.
        float lift = 2.4f * earthPhase * sun;
        GL11.glLight(GL11.GL_LIGHT1, GL11.GL_DIFFUSE, vec(
                earthTint[0] * lift, earthTint[1] * lift, earthTint[2] * lift, 1));
        GL11.glLight(GL11.GL_LIGHT1, GL11.GL_AMBIENT, vec(0, 0, 0, 1));
        GL11.glLight(GL11.GL_LIGHT1, GL11.GL_SPECULAR, vec(0, 0, 0, 1));
        // faint global ambient with a cool tint
        GL11.glLightModel(GL11.GL_LIGHT_MODEL_AMBIENT,
                vec(0.035f * sun, 0.035f * sun, 0.045f * sun, 1));
        GL11.glPushMatrix();
        buf.clear();
        for (int c = 0; c < 16; c++) {buf.put((float) placement[c]);}
        buf.flip();
        // Multiplies onto the current modelview, so everything until the matching pop is drawn in
        // station model space.
        GL11.glMultMatrix(buf);
        if (visible) {
            GL11.glCallList(hullList);
            // the spinning ring
            GL11.glPushMatrix();
            // The ring geometry is centred on the X axis, so rotating about X spins it in place
            // around the hub.
            GL11.glRotatef((float) Math.toDegrees(turn), 1, 0, 0);
            GL11.glCallList(ringList);
            GL11.glPopMatrix();
        }
        // The solid shuttles use the lit state under the station matrix and are drawn even when
        // the hull is culled.
        drawShuttles(shuttleTime, time, true, null, 0);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_COLOR_MATERIAL);
        // window glow: unlit warm quads; each ring group dims to a quarter
        // brightness for one cycle in four, fading out and back in
        if (visible) {
            GL11.glColor4f(WINDOW[0] * 0.9f * sun, WINDOW[1] * 0.9f * sun, WINDOW[2] * 0.9f * sun, 1);
            GL11.glCallList(hullWinList);
            GL11.glPushMatrix();
            GL11.glRotatef((float) Math.toDegrees(turn), 1, 0, 0);
            for (int g = 0; g < 4; g++) {
                // Each group's clock advances one unit every 9 time units, offset by 1.37 per
                // group; a group dims during units where floor(life) + g is a multiple of 4.
                double life = time / 9 + g * 1.37;
                double cycle = life - Math.floor(life);
                // In a dim unit the factor falls from 1 to 0 over the first tenth, stays at 0, and
                // rises back over the last tenth; at cycle 0.5 the brightness is 0.25 × 0.9 × sun
                // = 0.225 × sun.
                float bright = (0.25f + 0.75f * (((int) Math.floor(life) + g) % 4 == 0
                        ? (float) Math.max(0, Math.max(1 - cycle * 10, (cycle - 0.9) * 10)) : 1)) * 0.9f * sun;
                GL11.glColor4f(WINDOW[0] * bright, WINDOW[1] * bright, WINDOW[2] * bright, 1);
                GL11.glCallList(ringWinList[g]);
            }
            GL11.glPopMatrix();
        }
        // The glow pass below transforms station points itself through applyMat, so it runs in the
        // caller's frame.
        GL11.glPopMatrix();
        GL11.glDisable(GL11.GL_LIGHT0);
        GL11.glDisable(GL11.GL_LIGHT1);
        GL11.glDisable(GL11.GL_NORMALIZE);
        // With depth writes off, overlapping billboards do not cut into each other, while the
        // still-enabled depth test lets the station hide lights behind it.
        GL11.glDepthMask(false);
        // ---- emissive additive pass: nav/beacon lights + shuttle glows ----
        GL11.glEnable(GL11.GL_BLEND);
        // Each glow adds its colour to what is already drawn.
        OpenGlHelper.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ONE, GL11.GL_ZERO);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, sky);
        Tessellator t = Tessellator.instance;
        t.startDrawingQuads();
        if (visible) {
            // hull lights are not spun; ring lights spin with the ring about model +X
            glows(t, placement, hullLights, 0, time, sun);
            glows(t, placement, ringLights, turn, time, sun);
        }
        drawShuttles(shuttleTime, time, false, t, sun, placement);
        t.draw();
        // Restores ordinary alpha blending.
        OpenGlHelper.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        // glClear obeys the depth mask, so writes are turned on only for the clear.
        GL11.glDepthMask(true);
        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT); // drop the depth written by the station
        GL11.glDepthMask(false);
        // Leaves depth writes off, blending and texturing on, and the colour white for whatever
        // draws next.
        GL11.glColor4f(1, 1, 1, 1);
    }

    /**
     * Fills and flips the shared lightBuf and returns that same buffer every time.
     */
    private FloatBuffer vec(float x, float y, float z, float w) {
        lightBuf.clear();
        lightBuf.put(x).put(y).put(z).put(w).flip();
        return lightBuf;
    }

    /** Pulse/beacon intensity (0..1) of one emitter record at the given clock. */
    private static float intensity(int trigger, float phase, double time) {
        switch (trigger) {
            case STROBE: {
                // Over the 2-unit period each flash lasts 0.06 units, once at cycle 0 and again
                // 0.2 units later; the rest of the cycle is 0.
                double cycle = (time / 2 + phase) % 1; // 2s strobe, double flash
                return (cycle < 0.03 || (cycle > 0.10 && cycle < 0.13)) ? 1f : 0f;
            }
            case BEACON: {
                // Cubing keeps the sign, so the max clips the negative half: each beacon is dark
                // for half of its 1.25-unit period, and its peaks are sharpened.
                double swell = Math.sin(2 * Math.PI * (time * 0.8 + phase));
                return (float) Math.max(0, swell * swell * swell); // pulsing beacons
            }
            case RUNWAY: {
                // a bright pulse running along the marker line every 2.2s,
                // over a dim standing line
                double ride = time / 2.2 % 1 - phase;
                if (ride < 0) {ride += 1;}
                return (float) (0.12 + 0.88 * Math.exp(-ride * ride / 0.004));
            }
            case PORT:
                // Swings between 0.2 and 1.0 with a period of 2π/3, about 2.1 time units.
                return (float) (0.6 + 0.4 * Math.sin(time * 3));
            default:
                // Reached by NAV_RED and NAV_GREEN.
                return 0.9f; // steady running lights
        }
    }

    /** Emit billboard quads for a flattened emitter list under the station model. */
    private static void glows(Tessellator t, double[] place, float[] arr, double turn, double time, float sun) {
        double cs = Math.cos(turn), sn = Math.sin(turn);
        for (int i = 0; i < arr.length; i += 5) {
            int trigger = (int) arr[i + 3];
            float luma = intensity(trigger, arr[i + 4], time) * sun;
            // Skips lights that are off, which for strobes is most of each cycle, so no empty
            // quads are emitted.
            if (luma <= 0.01f) {continue;}
            // rotate the light by the ring's spin about X
            double my = arr[i + 1] * cs - arr[i + 2] * sn;
            double mz = arr[i + 1] * sn + arr[i + 2] * cs;
            double[] world = applyMat(place, arr[i], my, mz);
            float[] col = LIGHT_COLOR[trigger];
            t.setColorRGBA_F(col[0] * luma, col[1] * luma, col[2] * luma, 1);
            // Sizes are in world units; a strobe grows to 1 + luma times its base, e.g. from 0.49
            // to 0.98 at full flash with sun 1.
            double size = LIGHT_SIZE[trigger] * SCALE * (trigger == STROBE ? 1 + luma : 1);
            billboard(t, world, size);
        }
    }

    private static void billboard(Tessellator t, double[] c, double s) {
        // Faces the quad toward the origin of the current frame, which is treated as the eye; n is
        // the view ray to the centre c.
        double[] n = norm(c);
        // Crossing with Y degenerates when n is nearly vertical, so X is used there instead; u and
        // v come out unit and perpendicular to n.
        double[] u = Math.abs(n[1]) > 0.99 ? norm(cross(n, X)) : norm(cross(n, Y));
        double[] v = cross(u, n);
        // Each row gives the corner's u and v sign and then its texture coordinates, so s is a
        // half-size and the full texture covers the quad.
        double[][] corners = {{-1, -1, 0, 1}, {1, -1, 1, 1}, {1, 1, 1, 0}, {-1, 1, 0, 0}};
        for (int i = 0; i < 4; i++) {
            t.addVertexWithUV(
                    c[0] + (u[0] * corners[i][0] + v[0] * corners[i][1]) * s,
                    c[1] + (u[1] * corners[i][0] + v[1] * corners[i][1]) * s,
                    c[2] + (u[2] * corners[i][0] + v[2] * corners[i][1]) * s,
                    corners[i][2], corners[i][3]);
        }
    }

    /** A shuttle's fixed start point off the +X end. */
    private static double[] shuttleStart(int id) {
        // Start points sit 3.4 out along +X on a circle of radius 0.35 about the axis, 2.1 radians
        // apart per id.
        double off = id * 2.1 + 0.4;
        return pt(3.4, 0.35 * Math.sin(off), 0.35 * Math.cos(off));
    }

    /**
     * Deterministic shuttle run (model space): a smoothstep from the start
     * point to the docking collar, repeating every SHUTTLE_CYCLE. Returns
     * {position, aim, progress} or null while docked.
     */
    private static double[][] shuttle(int id, double phase) {
        // The 9.3 offset is about a third of the 28-unit cycle, so the three runs are staggered; t
        // is the fraction of the current cycle.
        double t = (phase + id * 9.3) / SHUTTLE_CYCLE % 1;
        if (t > 0.88) {return null;} // docked for the last 12% of the cycle
        // Rescales the flying 88% to 0..1, and the smoothstep eases departure and arrival; e.g. t
        // = 0.44 gives u = 0.5 and the midpoint of the run.
        double u = t / 0.88;
        u = u * u * (3 - 2 * u);
        double[] a = shuttleStart(id);
        double[] mouth = pt(1.56, 0, 0); // just off the docking collar at +X
        // aim stays constant over a run as the unit direction from start to mouth; the third row
        // carries the eased progress for the glow pass.
        return new double[][] {
                add(a, add(mouth, a, -1), u),
                norm(add(mouth, a, -1)),
                {u}
        };
    }

    /**
     * Draws the shuttles. The solid pass emits lit box bodies in station model
     * space; the glow pass emits an exhaust billboard behind each shuttle and
     * a white strobe on its top, transformed by place[0].
     */
    private void drawShuttles(double phase, double time, boolean solid, Tessellator t, float sun, double[]... place) {
        // The varargs place is empty in the solid call and must hold the placement matrix in the
        // glow call, which reads place[0] for every shuttle in flight.
        for (int id = 0; id < SHUTTLES; id++) {
            double[][] cruise = shuttle(id, phase);
            if (cruise == null) {continue;}
            double[] pos = cruise[0];
            double[] aim = cruise[1];
            // aim points mostly along -X, so crossing it with Y gives a usable right vector; tp is
            // the shuttle's up.
            double[] rt = norm(cross(aim, Y));
            double[] tp = cross(rt, aim);
            if (solid) {
                Tessellator tess = Tessellator.instance;
                Part body = shuttleBody;
                // Resetting n reuses the buffer, so each shuttle's 12 quads replace those of the
                // previous shuttle.
                body.n = 0;
                // fuselage + cabin
                box(body, pos, aim, tp, rt, 0.030, 0.008, 0.014, grey(0.70f));
                // The cabin is centred 0.008 along tp, on the fuselage's top face.
                box(body, add(pos, tp, 0.008), aim, tp, rt, 0.012, 0.004, 0.006, grey(0.5f));
                // Drawn immediately under the station matrix and lighting, not from a list,
                // because the pose changes every frame.
                tess.startDrawingQuads();
                for (int i = 0; i < body.n; i++) {
                    int k = i * 9;
                    tess.setColorOpaque_F(body.data[k + 6], body.data[k + 7], body.data[k + 8]);
                    tess.setNormal(body.data[k + 3], body.data[k + 4], body.data[k + 5]);
                    tess.addVertex(body.data[k], body.data[k + 1], body.data[k + 2]);
                }
                tess.draw();
            } else {
                // glow pass — exhaust plume + strobe, in station-model space
                double grow = 1 - cruise[2][0];
                // The plume sits 0.034 behind the centre, just past the fuselage's 0.03
                // half-length.
                double[] base = add(pos, aim, -0.034); // trailing the tail
                double[] wp = applyMat(place[0], base[0], base[1], base[2]);
                float fade = (float) (0.35 + 0.65 * grow) * sun;
                t.setColorRGBA_F(0.55f * fade, 0.75f * fade, 1f * fade, 1);
                billboard(t, wp, (0.02 + 0.025 * grow) * SCALE);
                float glow = intensity(STROBE, id * 0.3f, time) * sun;
                if (glow > 0) { // white strobe on top of the body
                    // Placed 0.014 along tp, just above the cabin top at 0.012.
                    double[] we = applyMat(place[0], pos[0] + tp[0] * 0.014, pos[1] + tp[1] * 0.014, pos[2] + tp[2] * 0.014);
                    t.setColorRGBA_F(glow, glow, glow, 1);
                    // 0.168 is a world size and is not multiplied by SCALE like the other glows.
                    billboard(t, we, 0.168);
                }
            }
        }
    }

}
