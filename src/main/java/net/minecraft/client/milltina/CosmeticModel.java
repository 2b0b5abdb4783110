/*
 * Parses a Bedrock geometry JSON into a tree of bones that hold cubes, converting y-up coordinates
 * into a y-down space, and then draws that tree with fixed-function OpenGL. parse reads the first
 * usable geometry, builds every bone and its cubes, links children to parents by name in a second
 * pass, and walks the tree once to fill the public bounding box. Rendering is lazy: the first
 * render compiles one display list per bone that has cubes. After that, each call pushes a bone's
 * translate, rotate and scale, calls its list and recurses into its children. delete frees the
 * lists and clears the compiled flag, so the next render compiles again.
 */
package net.minecraft.client.milltina;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.GLAllocation;
import net.minecraft.client.renderer.Tessellator;

import org.lwjgl.opengl.GL11;

/**
 * Cosmetic 3D model loader.
 * Takes a Bedrock geometry JSON (.geo.json) and renders its bones/cubes
 * with GL display lists.
 *
 * Angles are degrees, applied as Z, then Y, then X rotations around the pivot.
 *
 * Per-bone rotation/scale offsets keyed by bone name can be passed into {@link #render(Map)}.
 */
public final class CosmeticModel {

    // Bedrock pivots are authored with y measured up from the feet, model height 24.
    // We convert to a y-down space (y = 24 - y_bedrock) so the model sits upright.
    private static final float NECK = 24.0F;

    /**
     * u and v are the texel origin of the box-UV net, and w, h, d are the raw authored size
     * without inflate. turned marks a per-cube rotation that compile applies around px, py, pz.
     */
    private static final class Cube {
        // bounds in y-down space relative to the owning bone's pivot
        float x1, y1, z1, x2, y2, z2;
        float u, v, w, h, d;
        boolean mirror;
        boolean turned;
        // per-cube rotation pivot (y-down, bone-relative) + degrees z, y, x
        float px, py, pz, rx, ry, rz;
    }

    /**
     * list holds the display list name set by compile; it stays 0 for a bone without cubes and
     * returns to 0 after delete.
     */
    private static final class Bone {
        String name = "";
        String parent = "";
        float ax, ay, az;            // authored pivot (y-down, absolute)
        float px, py, pz;            // pivot relative to parent (movement)
        float rx, ry, rz;            // rest rotation (degrees)
        float sx = 1F, sy = 1F, sz = 1F;
        final List<Cube> cubes = new ArrayList<Cube>();
        final List<Bone> children = new ArrayList<Bone>();
        int list;
    }

    /**
     * roots holds bones whose parent name is empty, unknown or their own name; bones holds every
     * parsed bone in file order and is what compile and delete walk.
     */
    private final List<Bone> roots = new ArrayList<Bone>();
    private final List<Bone> bones = new ArrayList<Bone>();
    private final float texW, texH;
    private boolean compiled;

    /**
     * Start inverted so the first vertex sets both ends; parse rejects a model whose bounds are
     * still inverted.
     */
    public float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
    public float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;

    /**
     * Nonpositive texture sizes fall back to 64, so the UV division in quad never divides by zero
     * or flips sign.
     */
    private CosmeticModel(float texW, float texH) {
        this.texW = texW > 0 ? texW : 64F;
        this.texH = texH > 0 ? texH : 64F;
    }

    /**
     * Malformed JSON fails inside Gson, a non-object root fails at getAsJsonObject, and a missing
     * bones array or a model without any kept cube throws IllegalArgumentException.
     */
    public static CosmeticModel parse(String json) {
        JsonObject root = new JsonParser().parse(json).getAsJsonObject();
        JsonObject geo = null;
        float texW = 64F;
        float texH = 64F;

        // minecraft:geometry (array)
        JsonElement geoArr = root.get("minecraft:geometry");
        if (geoArr != null && geoArr.isJsonArray() && geoArr.getAsJsonArray().size() > 0) {
            // Only the first entry of the geometry array is read.
            geo = geoArr.getAsJsonArray().get(0).getAsJsonObject();
            JsonElement desc = geo.get("description");
            if (desc != null && desc.isJsonObject()) {
                texW = num(desc.getAsJsonObject(), "texture_width", 64F);
                texH = num(desc.getAsJsonObject(), "texture_height", 64F);
            }
        } else {
            // legacy "geometry.<id>" object form
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                // In the legacy form the first matching key in iteration order wins, and the
                // texture keys have no underscore.
                if (e.getKey().startsWith("geometry.") && e.getValue().isJsonObject()) {
                    geo = e.getValue().getAsJsonObject();
                    texW = num(geo, "texturewidth", 64F);
                    texH = num(geo, "textureheight", 64F);
                    break;
                }
            }
        }
        if (geo == null || !geo.has("bones")) throw new IllegalArgumentException("no geometry with bones");

        CosmeticModel model = new CosmeticModel(texW, texH);
        Map<String, Bone> byName = new HashMap<String, Bone>();
        for (JsonElement be : geo.getAsJsonArray("bones")) {
            if (!be.isJsonObject()) continue;
            JsonObject bo = be.getAsJsonObject();
            Bone bone = new Bone();
            bone.name = str(bo, "name");
            bone.parent = str(bo, "parent");
            float[] pivot = vec(bo, "pivot");
            bone.ax = pivot[0];
            // Flips y around the model height, e.g. an authored pivot y of 24 becomes 0 and a
            // pivot y of 0 becomes 24.
            bone.ay = NECK - pivot[1];
            bone.az = pivot[2];
            float[] rot = vec(bo, "rotation");
            bone.rx = rot[0];
            bone.ry = rot[1];
            bone.rz = rot[2];

            // milltina_scale may be a scalar or a [x, y, z] array
            JsonElement scale = bo.get("milltina_scale");
            // A short array is padded by vec with zeros, so [2] gives sx 2 and flattens y and z to
            // 0.
            if (scale != null && scale.isJsonArray()) {
                float[] s = vec(bo, "milltina_scale");
                bone.sx = s[0];
                bone.sy = s[1];
                bone.sz = s[2];
            } else if (scale != null && scale.isJsonPrimitive()) {
                float s = num(bo, "milltina_scale", 1F);
                bone.sx = s;
                bone.sy = s;
                bone.sz = s;
            }

            // The bone-level mirror and inflate are only defaults; each cube may override them.
            boolean mirror = bool(bo, "mirror");
            float inflate = num(bo, "inflate", 0F);
            JsonElement cubes = bo.get("cubes");
            if (cubes != null && cubes.isJsonArray()) {
                for (JsonElement ce : cubes.getAsJsonArray()) {
                    if (!ce.isJsonObject()) continue;
                    Cube cube = model.cube(ce.getAsJsonObject(), bone, mirror, inflate);
                    // cube returns null for per-face UV, and such cubes are dropped.
                    if (cube != null) bone.cubes.add(cube);
                }
            }
            model.bones.add(bone);
            // Unnamed bones cannot be parents; with duplicate names the later bone replaces the
            // earlier one in the map, so children attach to the last one.
            if (!bone.name.isEmpty()) byName.put(bone.name, bone);
        }

        // Linking runs as a separate pass so that a parent declared after its child still
        // resolves.
        for (Bone bone : model.bones) {
            Bone parent = bone.parent.isEmpty() ? null : byName.get(bone.parent);
            if (parent == null || parent == bone) {
                model.roots.add(bone);
                bone.px = bone.ax;
                bone.py = bone.ay;
                bone.pz = bone.az;
            } else {
                parent.children.add(bone);
                // Child pivots are stored relative to the parent's authored pivot, matching the
                // nested glTranslatef in render: a parent ay of 20 and a child ay of 24 give py 4.
                bone.px = bone.ax - parent.ax;
                bone.py = bone.ay - parent.ay;
                bone.pz = bone.az - parent.az;
            }
        }

        // model-space bounding box (vertices positioned through the bone chain)
        for (Bone top : model.roots) model.bound(top, IDENTITY);
        // Bounds that are still inverted mean no cube vertex was visited.
        if (model.minX > model.maxX) throw new IllegalArgumentException("no cubes");
        return model;
    }

    /**
     * Starting transform for each root in bound.
     */
    private static final double[] IDENTITY = {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };

    // accumulates model-space bounds for a bone subtree
    private void bound(Bone bone, double[] m) {
        // local = T(p) * Rz * Ry * Rx * S
        double[] local = mul(mul(mul(mul(new double[]{
                1, 0, 0, bone.px,
                0, 1, 0, bone.py,
                0, 0, 1, bone.pz,
                0, 0, 0, 1
        }, turnMatrix(bone.rz, 2)), turnMatrix(bone.ry, 1)), turnMatrix(bone.rx, 0)),
                new double[]{bone.sx, 0, 0, 0, 0, bone.sy, 0, 0, 0, 0, bone.sz, 0, 0, 0, 0, 1});
        // Mirrors render's GL sequence for the rest pose: offsets passed to render and per-cube
        // rotations are not applied here, so the box covers the unrotated cubes.
        double[] world = mul(m, local);

        for (Cube cube : bone.cubes) {
            // The low three bits of i pick each corner, e.g. i = 5 selects x2, y1, z2.
            for (int i = 0; i < 8; i++) {
                double lx = (i & 1) == 0 ? cube.x1 : cube.x2;
                double ly = (i & 2) == 0 ? cube.y1 : cube.y2;
                double lz = (i & 4) == 0 ? cube.z1 : cube.z2;
                // Only the first three rows are applied because the matrices are affine.
                float x = (float) (world[0] * lx + world[1] * ly + world[2] * lz + world[3]);
                float y = (float) (world[4] * lx + world[5] * ly + world[6] * lz + world[7]);
                float z = (float) (world[8] * lx + world[9] * ly + world[10] * lz + world[11]);
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
                minZ = Math.min(minZ, z);
                maxZ = Math.max(maxZ, z);
            }
        }
        // Children inherit this bone's world matrix, just as they inherit the pushed GL matrix in
        // render.
        for (Bone child : bone.children) bound(child, world);
    }

    // axis: 0 = x, 1 = y, 2 = z (degrees), row-major 4x4
    private static double[] turnMatrix(float degrees, int axis) {
        // Right-handed rotations like glRotatef about a unit axis, e.g. 90 degrees about z maps
        // (1, 0, 0) to (0, 1, 0).
        double a = Math.cos(Math.toRadians(degrees));
        double o = Math.sin(Math.toRadians(degrees));
        if (axis == 0) return new double[]{1, 0, 0, 0, 0, a, -o, 0, 0, o, a, 0, 0, 0, 0, 1};
        if (axis == 1) return new double[]{a, 0, o, 0, 0, 1, 0, 0, -o, 0, a, 0, 0, 0, 0, 1};
        return new double[]{a, -o, 0, 0, o, a, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    }

    /**
     * Row-major product a times b, so in bound the rightmost factor acts on a vertex first: scale,
     * then the x, y and z turns, then the translation.
     */
    private static double[] mul(double[] a, double[] b) {
        double[] r = new double[16];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                double sum = 0;
                for (int k = 0; k < 4; k++) sum += a[i * 4 + k] * b[k * 4 + j];
                r[i * 4 + j] = sum;
            }
        }
        return r;
    }

    private Cube cube(JsonObject co, Bone bone, boolean mirrorDefault, float inflateDefault) {
        JsonElement uv = co.get("uv");
        // An object-valued uv means per-face UV and is rejected; a missing uv is allowed and reads
        // as 0, 0.
        if (uv != null && !uv.isJsonArray()) {
            // per-face UV not supported, export the model with box UV
            System.err.println("[MilltinaHat] skipped a cube with per-face UV, export with box UV");
            return null;
        }

        float[] origin = vec(co, "origin");
        float[] size = vec(co, "size");
        float[] u = vec(co, "uv");
        float inflate = co.has("inflate") ? num(co, "inflate", 0F) : inflateDefault;

        Cube cube = new Cube();
        // bedrock (origin y-up) -> y-down, relative to bone pivot
        cube.x1 = origin[0] - inflate - bone.ax;
        cube.x2 = origin[0] + size[0] + inflate - bone.ax;
        cube.y1 = NECK - (origin[1] + size[1]) - inflate - bone.ay;
        cube.y2 = NECK - origin[1] + inflate - bone.ay;
        cube.z1 = origin[2] - inflate - bone.az;
        cube.z2 = origin[2] + size[2] + inflate - bone.az;
        cube.u = u[0];
        cube.v = u[1];
        // The UV size comes from the raw size, so inflate enlarges the box without shifting its
        // texture layout.
        cube.w = size[0];
        cube.h = size[1];
        cube.d = size[2];
        cube.mirror = co.has("mirror") ? bool(co, "mirror") : mirrorDefault;

        float[] rot = vec(co, "rotation");
        // Cube rotation is recorded only when some angle is nonzero. The pivot defaults to the
        // cube's center in authored coordinates and is then converted like a bone pivot.
        if (rot[0] != 0F || rot[1] != 0F || rot[2] != 0F) {
            float[] pivot = co.has("pivot") ? vec(co, "pivot")
                    : new float[]{origin[0] + size[0] / 2F, origin[1] + size[1] / 2F, origin[2] + size[2] / 2F};
            cube.turned = true;
            cube.rx = rot[0];
            cube.ry = rot[1];
            cube.rz = rot[2];
            cube.px = pivot[0] - bone.ax;
            cube.py = NECK - pivot[1] - bone.ay;
            cube.pz = pivot[2] - bone.az;
        }
        return cube;
    }

    /** Static render with the model's own rest rotations. */
    public void render() {
        render(null);
    }

    /**
     * Renders the bone chain. {@code offsets} maps bone name -> {rx, ry, rz} extra degrees,
     * or {@code {rx, ry, rz, sx, sy, sz}} with a scale multiplier;
     * bones without an entry get no offset.
     */
    public void render(Map<String, float[]> offsets) {
        if (!compiled) compile();
        for (Bone root : roots) render(root, offsets);
    }

    private void render(Bone bone, Map<String, float[]> offsets) {
        GL11.glPushMatrix();
        GL11.glTranslatef(bone.px, bone.py, bone.pz);
        // An offset entry with fewer than three values throws ArrayIndexOutOfBoundsException here.
        float[] offset = offsets != null ? offsets.get(bone.name) : null;
        if (offset != null) turn(bone.rx + offset[0], bone.ry + offset[1], bone.rz + offset[2]);
        else turn(bone.rx, bone.ry, bone.rz);
        if (bone.sx != 1F || bone.sy != 1F || bone.sz != 1F) GL11.glScalef(bone.sx, bone.sy, bone.sz);
        // Offset scale multiplies on top of the bone's own scale.
        if (offset != null && offset.length >= 6) GL11.glScalef(offset[3], offset[4], offset[5]);
        // A bone without cubes still passes its transform to its children.
        if (bone.list != 0) GL11.glCallList(bone.list);
        for (Bone child : bone.children) render(child, offsets);
        // Popping restores the caller's matrix, so each sibling starts from the same parent
        // transform.
        GL11.glPopMatrix();
    }

    /**
     * Zero angles are skipped; the z, y, x order matches the matrix product in bound.
     */
    private static void turn(float rx, float ry, float rz) {
        if (rz != 0F) GL11.glRotatef(rz, 0, 0, 1);
        if (ry != 0F) GL11.glRotatef(ry, 0, 1, 0);
        if (rx != 0F) GL11.glRotatef(rx, 1, 0, 0);
    }

    private void compile() {
        // Set before compiling, so a failing compile is not retried on every render.
        this.compiled = true;
        Tessellator t = Tessellator.instance;
        for (Bone bone : this.bones) {
            if (bone.cubes.isEmpty()) continue;
            bone.list = GLAllocation.generateDisplayLists(1);
            GL11.glNewList(bone.list, GL11.GL_COMPILE);
            for (Cube cube : bone.cubes) {
                if (cube.turned) {
                    GL11.glPushMatrix();
                    // Translate, rotate, translate back: this turns the cube about its own pivot
                    // instead of the bone origin.
                    GL11.glTranslatef(cube.px, cube.py, cube.pz);
                    turn(cube.rx, cube.ry, cube.rz);
                    GL11.glTranslatef(-cube.px, -cube.py, -cube.pz);
                }
                // Each cube is drawn as its own batch, so a turned cube's matrix covers only its
                // quads.
                t.startDrawingQuads();
                box(t, cube);
                t.draw();
                if (cube.turned) GL11.glPopMatrix();
            }
            GL11.glEndList();
        }
    }

    /**
     * Resetting list to 0 makes render skip glCallList until the next compile, and a second delete
     * does nothing.
     */
    public void delete() {
        for (Bone bone : this.bones) {
            if (bone.list != 0) GLAllocation.deleteDisplayLists(bone.list);
            bone.list = 0;
        }
        this.compiled = false;
    }

    // box UV layout: left, right, top, bottom, back, front faces
    private void box(Tessellator t, Cube c) {
        // Mirroring swaps the x ends of every corner; quad then reverses the winding, so faces
        // keep pointing outward.
        float x1 = c.mirror ? c.x2 : c.x1;
        float x2 = c.mirror ? c.x1 : c.x2;
        float[] a = {x1, c.y1, c.z1};
        float[] b = {x2, c.y1, c.z1};
        float[] cc = {x2, c.y2, c.z1};
        float[] d = {x1, c.y2, c.z1};
        float[] e = {x1, c.y1, c.z2};
        float[] f = {x2, c.y1, c.z2};
        float[] g = {x2, c.y2, c.z2};
        float[] h = {x1, c.y2, c.z2};

        // Box-UV net from u, v: the top row holds top and bottom, each dz tall. The row below, dy
        // tall, holds right, back, left and front. An 8x8x8 cube at 0, 0 puts right at u 0..8, v
        // 8..16 and top at u 8..16, v 0..8.
        float u = c.u, v = c.v;
        float dx = c.w, dy = c.h, dz = c.d;
        // On a flat axis the two faces coincide, so one of them is skipped, e.g. flatZ keeps back
        // and drops front.
        boolean flatX = Math.abs(c.x2 - c.x1) < 1.0E-4F;
        boolean flatY = Math.abs(c.y2 - c.y1) < 1.0E-4F;
        boolean flatZ = Math.abs(c.z2 - c.z1) < 1.0E-4F;

        if (!flatX) quad(t, c.mirror, f, b, cc, g, u + dz + dx, v + dz, u + dz + dx + dz, v + dz + dy); // left
        quad(t, c.mirror, a, e, h, d, u, v + dz, u + dz, v + dz + dy); // right
        quad(t, c.mirror, f, e, a, b, u + dz, v, u + dz + dx, v + dz); // top
        if (!flatY) quad(t, c.mirror, cc, d, h, g, u + dz + dx, v + dz, u + dz + dx + dx, v); // bottom
        quad(t, c.mirror, b, a, d, cc, u + dz, v + dz, u + dz + dx, v + dz + dy); // back
        if (!flatZ) quad(t, c.mirror, e, f, g, h, u + dz + dx + dz, v + dz, u + dz + dx + dz + dx, v + dz + dy); // front
    }

    // emits one quad with its face normal; mirrored quads reverse the winding and flip the UVs
    private void quad(Tessellator t, boolean mirror, float[] p1, float[] p2, float[] p3, float[] p4,
                      float u1, float v1, float u2, float v2) {
        // Reversing the corner order flips the normal computed below together with the winding.
        float[][] pos = mirror ? new float[][]{p4, p3, p2, p1} : new float[][]{p1, p2, p3, p4};
        float[][] uv = mirror
                ? new float[][]{{u2, v2}, {u1, v2}, {u1, v1}, {u2, v1}}
                : new float[][]{{u2, v1}, {u1, v1}, {u1, v2}, {u2, v2}};

        float ux = pos[2][0] - pos[1][0], uy = pos[2][1] - pos[1][1], uz = pos[2][2] - pos[1][2];
        float vx = pos[0][0] - pos[1][0], vy = pos[0][1] - pos[1][1], vz = pos[0][2] - pos[1][2];
        // Cross product of the edges p3 - p2 and p1 - p2, both taken at the second emitted corner.
        float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // For example, the right face of a cube that is flat in z has zero width here.
        if (len < 1.0E-6F) return; // degenerate face
        t.setNormal(nx / len, ny / len, nz / len);
        for (int i = 0; i < 4; i++) {
            // UVs in texels are divided by the texture size, e.g. u 16 on a 64-wide texture gives
            // 0.25.
            t.addVertexWithUV(pos[i][0], pos[i][1], pos[i][2], uv[i][0] / this.texW, uv[i][1] / this.texH);
        }
    }

    /**
     * A missing or non-array value gives zeros, a short array is padded with 0, and entries past
     * the third are ignored.
     */
    private static float[] vec(JsonObject o, String key) {
        float[] r = new float[3];
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) return r;
        JsonArray a = e.getAsJsonArray();
        for (int i = 0; i < 3 && i < a.size(); i++) {
            try {
                r[i] = a.get(i).getAsFloat();
            } catch (Exception ex) {
                // non-numeric entry, keep 0
            }
        }
        return r;
    }

    /**
     * Any missing, non-primitive or unparsable value returns def.
     */
    private static float num(JsonObject o, String key, float def) {
        try {
            JsonElement e = o.get(key);
            return (e != null && e.isJsonPrimitive()) ? e.getAsFloat() : def;
        } catch (Exception ex) {
            return def;
        }
    }

    /**
     * Anything missing, non-primitive or not read as true gives false.
     */
    private static boolean bool(JsonObject o, String key) {
        try {
            JsonElement e = o.get(key);
            return e != null && e.isJsonPrimitive() && e.getAsBoolean();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Missing or non-primitive values give an empty string, which parse treats as unnamed or
     * parentless.
     */
    private static String str(JsonObject o, String key) {
        try {
            JsonElement e = o.get(key);
            return (e != null && e.isJsonPrimitive()) ? e.getAsString().trim() : "";
        } catch (Exception ex) {
            return "";
        }
    }
}
