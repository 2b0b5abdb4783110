/*
 * Draws a painted sky dome in place of the overworld sky, or hands "space" catalogue entries to
 * SpaceSky. render, called each frame, runs update, which parses the selected entry into a Pack,
 * starts a daemon thread to decode its two images, and uploads the decoded pixels on the render
 * thread into a texture and two meshes. draw then advances a flow clock, renders dome and zenith
 * cap twice (the second pass mirrored below the horizon) and overlays additive star glows. The
 * pending, loading and failed fields are the only state shared with the loader thread, and release
 * must run before a different pack can load.
 */
package net.minecraft.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.TextureUtil;
import net.minecraft.world.World;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * Replaces the overworld sky with a painting on a dome, its pixels drifting
 * along a flow field, with pulsing star glows on top. Skies come from
 * {@code SkyCatalog}; entries of type "space" are handed to {@code SpaceSky}.
 */
public class ArtSky extends Module {
    /**
     * Module name and settings key; onCatalog and the registration both look the "Sky" setting up
     * under it.
     */
    private static final String NAME = "ArtSky";

    /** Selected until a different sky is chosen. */
    static final String DEFAULT_SKY = "Starry Night";

    /**
     * A painting sky as drawn, built from a catalogue entry.
     */
    private static final class Pack {
        /**
         * selected() compares this entry by identity to decide whether the cached pack still
         * matches the chosen sky.
         */
        final SkyCatalog.Entry entry;
        final String name;               // shown in the selector
        final String skyFile, flowFile;  // file names of the entry
        /**
         * Repeats of the painting around the full circle, 1 to 8 after validation; the dome mesh
         * gets copies * 64 columns.
         */
        final int copies;
        /**
         * horizon is the painting's v at elevation 0 and topElev the elevation in degrees where v
         * reaches 0; buildDome and drawGlows both convert between v and elevation with this pair.
         */
        final float horizon, topElev;
        final float[] fog;               // fog colour
        final float[] zenith;            // (u, v, radius-fraction)
        /**
         * At most 192 values, so no more than 64 stars.
         */
        final float[] stars;             // (copy u, v, size) triplets
        final boolean hasMoon;           // last star is the moon

        Pack(SkyCatalog.Entry entry, String skyFile, String flowFile, int copies, float horizon,
                float topElev, float[] fog, float[] zenith, float[] stars, boolean hasMoon) {
            this.entry = entry;
            name = entry.name;
            this.skyFile = skyFile;
            this.flowFile = flowFile;
            this.copies = copies;
            this.horizon = horizon;
            this.topElev = topElev;
            this.fog = fog;
            this.zenith = zenith;
            this.stars = stars;
            this.hasMoon = hasMoon;
        }

        /** The pack for a catalogue entry, or null if its numbers or files are bad. */
        static Pack of(SkyCatalog.Entry entry) {
            try {
                JsonObject def = entry.def;
                // A missing key makes def.get return null and the call throw; the catch below
                // turns that into a null pack.
                int copies = def.get("copies").getAsInt();
                float horizon = def.get("horizon").getAsFloat();
                float topElev = def.get("top").getAsFloat();
                float[] fog = floats(def, "fog", 3, 3);
                float[] zenith = floats(def, "zenith", 3, 3);
                // Zero stars are allowed; the length must be a multiple of 3, which the range
                // check below enforces.
                float[] stars = floats(def, "stars", 0, 192);
                // Optional: an absent "moon" key means no moon.
                boolean hasMoon = def.has("moon") && def.get("moon").getAsBoolean();
                String skyFile = SkyCatalog.str(def, "sky");
                String flowFile = SkyCatalog.str(def, "flow");
                // Out-of-range numbers or a sky or flow file the entry does not list reject the
                // pack without logging.
                if (copies < 1 || copies > 8 || horizon < 0.3f || horizon > 1.5f
                    || topElev < 30 || topElev > 85 || stars.length % 3 != 0
                    || entry.file(skyFile) == null || entry.file(flowFile) == null) {
                    return null;
                }
                return new Pack(entry, skyFile, flowFile, copies, horizon, topElev, fog, zenith, stars, hasMoon);
            } catch (Exception bad) {
                System.err.println("[ArtSky] bad sky " + entry.id + ": " + bad);
                return null;
            }
        }
    }

    /** A number array off a JSON object, with a length check; throws if absent or malformed. */
    static float[] floats(JsonObject object, String key, int min, int max) {
        // getAsJsonArray yields null for an absent key and throws for a value that is not an
        // array; both end in an exception.
        JsonArray array = object.getAsJsonArray(key);
        if (array == null || array.size() < min || array.size() > max) {
            throw new IllegalArgumentException(key);
        }
        float[] out = new float[array.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.get(i).getAsFloat();
        }
        return out;
    }

    /**
     * The single module object; every static entry point (render, fogColor, hidesClouds,
     * onCatalog) works through it.
     */
    public static ArtSky instance = new ArtSky();
    // CONFIG --- //
    public String painting = DEFAULT_SKY;
    /** Flow speed multiplier. */
    public float speed = 1.0f;
    /** Whole-dome brightness; 1 = the painting as shipped. */
    public float brightness = 1.0f;
    /**
     * Turns the star glows on or off in both render passes.
     */
    public boolean twinkle = true;
    /**
     * Only takes effect while ready() holds, so clouds come back whenever this sky is not shown.
     */
    public boolean hideClouds = true;
    // --- END CONFIG //

    // --- GEOMETRY --- //
    // The dome: copies of the painting around, elevations 0..CAP_TO in 2.5 deg steps.
    private static final float DRIFT = 0.05f;      // scale of the flow vectors in uv units

    private static final float PERIOD = 3.0f;      // seconds for one pass of the flow at speed 1
    static final float RADIUS = 50.0f;

    /**
     * Elevation of the dome's lowest row, on the horizon.
     */
    private static final float BAND_FROM = 0.0f;

    /**
     * Top of the dome mesh; the zenith cap starts at 70 degrees, so the two meshes overlap between
     * 70 and 80.
     */
    private static final float CAP_TO = 80.0f;
    private static final float ZENITH_FROM = 70.0f;

    /** Elevation (degrees) from which the zenith cap is fully painted. */
    private static final float ZENITH_SOLID = 79.0f;
    /**
     * Also used as the zenith cap's column count, so the cap has 64 columns whatever the copy
     * count.
     */
    private static final int COLUMNS_PER_COPY = 64;

    // --- STATE --- //
    private Pack pack;              // what's actually on the GPU right now
    /**
     * -1 means no texture; ready, render and update all test this before drawing or loading.
     */
    private int skyTexture = -1;
    private int glowTexture = -1;
    /**
     * Size of the uploaded painting, kept for the aspect ratio the star glows need.
     */
    private int texWidth, texHeight;

    // Background loading: the worker decodes, the render thread uploads (there
    // is no GL context off it).
    private static final class Decoded {
        /**
         * Pixels as row-major packed ARGB from BufferedImage.getRGB, so index y * width + x.
         */
        final Pack pack; final int[] sky; final int skyW, skyH; final int[] flow; final int flowW, flowH;
        Decoded(Pack pack, int[] sky, int skyW, int skyH, int[] flow, int flowW, int flowH) {
            this.pack = pack; this.sky = sky; this.skyW = skyW; this.skyH = skyH;
            this.flow = flow; this.flowW = flowW; this.flowH = flowH;
        }
    }
    /**
     * Set once by the loader thread; update takes it and sets it back to null.
     */
    private volatile Decoded pending;     // handed over, waiting for the render thread
    private volatile Pack loading;        // the pack being fetched, if any
    /**
     * Cleared only by release, so switching to another sky and back retries a failed pack.
     */
    private volatile Pack failed;         // a broken pack is not retried every frame

    /**
     * Built in upload and dropped in release, always together with the sky texture.
     */
    private SkyMesh dome, zenith;
    /** Scratch buffer for the eye-centred matrix. */
    private final FloatBuffer matrix = BufferUtils.createFloatBuffer(16);

    /**
     * Zero means no frame drawn yet, which makes the first frame's time step zero.
     */
    private long lastNanos;
    private double flowTime;   // in passes, so the wrap is invisible
    private double clock;      // seconds, for the star pulse

    /** Lazily (re)built from the selection. */
    private Pack chosenPack;

    public ArtSky() {
        super("ArtSky", Category.VISUALS);
    }

    @Override
    public void onDisable() {
        // Frees both skies' GPU resources so a disabled module holds no textures.
        release();
        SpaceSky.instance.release();
    }

    /** Whether the selected sky is a space sky drawn by {@code SpaceSky}. */
    boolean spaceSelected() {
        // SkyCatalog.find can return null for an unknown name, which counts as not space.
        SkyCatalog.Entry entry = SkyCatalog.find(painting);
        return entry != null && "space".equals(entry.type);
    }

    private Pack selected() {
        // Only "painting" entries get a pack; the cached one is rebuilt only when the catalogue
        // entry object changes.
        SkyCatalog.Entry entry = SkyCatalog.find(painting);
        if (entry == null || !"painting".equals(entry.type)) {
            return null;
        }
        Pack current = chosenPack;
        if (current == null || current.entry != entry) {
            current = Pack.of(entry);
            chosenPack = current;
        }
        return current;
    }

    // --- SELECTOR CATALOGUE --- //

    /** Fills the selector with the catalogue's names. */
    static void onCatalog(List<SkyCatalog.Entry> catalog) {
        // An empty catalogue leaves the selection and the selector untouched.
        if (catalog.isEmpty()) {
            return;
        }
        List<String> names = new ArrayList<String>();
        for (SkyCatalog.Entry entry : catalog) {
            names.add(entry.name);
        }
        // A name the new list no longer has falls back to the first entry.
        String chosen = instance.painting;
        // For example, if "Foo" was chosen and the new list is ["A", "B"], the choice becomes "A".
        if (!names.contains(chosen)) {
            chosen = names.get(0);
        }
        instance.painting = chosen;
        // Settings may not exist yet.
        ModuleSettings.Setting sky = ModuleSettings.getSetting(NAME, "Sky");
        if (sky == null) {
            return;
        }
        // chosen is always in names here, so modeIndex is never -1.
        sky.modes = names;
        sky.currentMode = chosen;
        sky.modeIndex = names.indexOf(chosen);
    }

    // --- RENDERING --- //

    /** Whether the selected sky can be drawn right now. */
    private boolean ready(World world) {
        // Repeats render's conditions without loading or drawing, for callers outside the sky
        // pass.
        if (!this.isEnabled || world == null || !world.provider.isSurfaceWorld()) {
            return false;
        }
        if (spaceSelected()) {
            return SpaceSky.instance.ready();
        }
        // Identity comparison: a pack uploaded for an earlier selection does not count as ready.
        return skyTexture != -1 && pack != null && pack == selected();
    }

    /** Draws the sky; false lets the vanilla sky draw instead. */
    public static boolean render(Minecraft mc, float partialTicks) {
        ArtSky mod = instance;
        // Returning false before any loading means a disabled module or non-surface dimension
        // never decodes images.
        if (!mod.isEnabled || mc.theWorld == null || !mc.theWorld.provider.isSurfaceWorld()) {
            return false;
        }

        SkyCatalog.Entry entry = SkyCatalog.find(mod.painting);
        if (entry == null) {
            return false;
        }

        if ("space".equals(entry.type)) {
            // Only one of the two renderers keeps textures at a time: space frees the painting,
            // painting frees SpaceSky below.
            if (mod.pack != null) {
                mod.release();   // free the big texture; re-selecting re-decodes
            }
            return SpaceSky.instance.render(entry, mod.speed, mod.brightness, mod.twinkle);
        }

        SpaceSky.instance.release();

        // update never blocks, so on the first frames after a selection the texture is still -1
        // and the vanilla sky draws.
        mod.update();
        if (mod.skyTexture == -1 || mod.pack == null || mod.pack != mod.selected()) {
            return false;   // let something else handle the frame
        }

        mod.draw();
        return true;
    }

    /** The fog colour of the shown sky, or null whenever it is not shown. */
    public static float[] fogColor(World world) {
        ArtSky mod = instance;
        if (!mod.ready(world)) {
            return null;
        }
        if (mod.spaceSelected()) {
            return SpaceSky.instance.fog();
        }
        // Fog is dimmed with the dome; for example fog (0.2, 0.3, 0.5) at brightness 0.5 gives
        // (0.1, 0.15, 0.25).
        float b = mod.brightness;
        return new float[] { mod.pack.fog[0] * b, mod.pack.fog[1] * b, mod.pack.fog[2] * b };
    }

    /** Whether the clouds should not be drawn at all. */
    public static boolean hidesClouds(World world) {
        // hideClouds alone is not enough; clouds are hidden only while a sky is actually drawable.
        return instance.hideClouds && instance.ready(world);
    }

    /** Swap or first load starts a download; a finished one is uploaded. Never blocks. */
    private void update() {
        // Order matters: release a stale pack first, then take any finished decode, then start a
        // new load only if nothing is on the GPU or in flight.
        Pack wanted = selected();

        if (pack != null && pack != wanted) {
            release();   // the choice changed
        }

        // Read the volatile once into a local so the null check and the upload see the same
        // object.
        Decoded ready = pending;
        if (ready != null) {
            pending = null;
            // loading is cleared even for a stale result, so the check below can start the pack
            // that is now wanted in the same call.
            loading = null;
            if (ready.pack == wanted) {   // a second change may have raced it
                upload(ready);
            }
        }

        // failed != wanted stops a pack that failed to load from being retried on every frame.
        if (wanted != null && skyTexture == -1 && loading == null && failed != wanted) {
            startLoad(wanted);
        }
    }

    private void startLoad(final Pack p) {
        // Set before the thread starts so the next frame's update sees a load in flight and does
        // not start another.
        loading = p;
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    SkyCatalog.fetch(p.entry);
                    BufferedImage img = read(SkyCatalog.file(p.entry, p.skyFile));
                    BufferedImage strip = read(SkyCatalog.file(p.entry, p.flowFile));
                    int skyW = img.getWidth(), skyH = img.getHeight();
                    int flowW = strip.getWidth(), flowH = strip.getHeight();
                    // Decoding to int arrays happens here, off the render thread; only the GL
                    // upload is left for update.
                    int[] sky = img.getRGB(0, 0, skyW, skyH, null, 0, skyW);
                    int[] flow = strip.getRGB(0, 0, flowW, flowH, null, 0, flowW);
                    // A volatile write, so update on the render thread sees the fully built
                    // arrays.
                    pending = new Decoded(p, sky, skyW, skyH, flow, flowW, flowH);
                } catch (Throwable failure) {
                    System.err.println("[ArtSky] could not load " + p.entry.id + ": " + failure);
                    // Set before loading is cleared, so update never sees both empty for this pack
                    // and starts it again.
                    failed = p;   // stop retrying
                    loading = null;
                }
            }
        }, "ArtSky loader");
        worker.setDaemon(true);           // never keeps the game from closing
        worker.setPriority(Thread.MIN_PRIORITY);
        worker.start();
    }

    /** An image file, decoded; rejects non-images and images over 4096 pixels a side. */
    static BufferedImage read(File file) throws IOException {
        // The finally block closes the stream on every path, including the two rejections.
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            // ImageIO.read returns null when no installed reader recognises the data.
            BufferedImage image = ImageIO.read(in);
            if (image == null) {
                throw new IOException("not an image: " + file.getName());
            }
            if (image.getWidth() > 4096 || image.getHeight() > 4096) {
                throw new IOException("too large: " + file.getName());
            }
            return image;
        } finally {
            in.close();
        }
    }

    /**
     * ARGB pixels as a linearly filtered GL texture; repeat wraps horizontally,
     * otherwise both directions are clamped to the edge.
     */
    static int texture(int[] argb, int w, int h, boolean repeat) {
        int tex = TextureUtil.glGenTextures();
        TextureUtil.allocateTexture(tex, w, h);
        TextureUtil.uploadTexture(tex, argb, w, h);
        // glTexParameteri acts on the currently bound 2D texture, so these calls rely on tex being
        // bound after the upload.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        // Repeat along u lets dome u values past 1 wrap to the next copy; v is clamped so the top
        // and bottom rows never bleed into each other.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, repeat ? GL11.GL_REPEAT : GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        return tex;
    }

    private void upload(Decoded d) {
        // pack is assigned last, so ready() and render() only see a pack once its texture and both
        // meshes exist.
        skyTexture = texture(d.sky, d.skyW, d.skyH, true);
        texWidth = d.skyW;
        texHeight = d.skyH;
        // The glow texture does not depend on the pack, so it is made once and kept until release.
        if (glowTexture == -1) {
            glowTexture = makeGlow();
        }
        buildDome(d);
        buildZenith(d);
        pack = d.pack;
    }

    private void release() {
        // Each handle is reset to -1 after deletion, so calling release twice deletes nothing
        // twice.
        if (skyTexture != -1) {
            TextureUtil.deleteTexture(skyTexture);
            skyTexture = -1;
        }
        if (glowTexture != -1) {
            TextureUtil.deleteTexture(glowTexture);
            glowTexture = -1;
        }
        pack = null;
        failed = null;   // lets a failed pack try again
        dome = null;
        zenith = null;
    }

    /** A white radial glow: bright core, zero alpha at the rim. */
    private static int makeGlow() {
        // 64 by 64 pixels; coordinates run from -1 to 1 across the square, sampled at pixel
        // centres.
        int n = 64;
        int[] argb = new int[n * n];
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                float dx = (x + 0.5f) / n * 2 - 1;
                float dy = (y + 0.5f) / n * 2 - 1;
                float r = (float) Math.sqrt(dx * dx + dy * dy);
                // Falls off quadratically with an extra linear term: at the centre a is about 1
                // (alpha 255), at r = 0.5 it is 0.25 * 0.8 = 0.2 (alpha 51), at and beyond r = 1
                // it is 0.
                float a = r >= 1 ? 0 : (1 - r) * (1 - r) * (0.6f + 0.4f * (1 - r));
                // Colour is always white; only alpha varies, so the quad colour set in drawGlows
                // tints it under GL_MODULATE.
                argb[y * n + x] = ((int) (a * 255) << 24) | 0xFFFFFF;
            }
        }
        return texture(argb, n, n, false);
    }

    /** A dome vertex: position on the sphere, painting uv, flow, shade and paint factor. */
    private static void put(SkyMesh mesh, int vertex, double azimuth, double elevation,
            float u, float v, float painting, Decoded d) {
        // Azimuth 0 points to -z and 90 degrees to +x; elevation 90 degrees puts the vertex
        // straight up at (0, RADIUS, 0).
        float cosElevation = (float) Math.cos(elevation);
        // Dome u runs up to the copy count, so only its fractional part picks the flow pixel; v is
        // clamped inside sampleFlow.
        float[] flow = sampleFlow(d, u - (float) Math.floor(u), v);
        // Shade along the painting: two octaves, range 0..1.
        double ph = u * Math.PI * 2;
        // Each sine term contributes at most 0.25 either way, so shade stays within 0 to 1 around
        // 0.5.
        float shade = 0.5f + 0.25f * (float) Math.sin(ph + v * 4)
                + 0.25f * (float) Math.sin(ph * 2 - v * 6 + 1.7);
        // The flow's v component is multiplied by skyW / skyH so both components move the same
        // number of painting pixels: dx pixels = f0 * DRIFT * skyW and dy pixels = f1 * DRIFT *
        // skyW.
        mesh.set(vertex,
                (float) Math.sin(azimuth) * cosElevation * RADIUS,
                (float) Math.sin(elevation) * RADIUS,
                -(float) Math.cos(azimuth) * cosElevation * RADIUS,
                u, v,
                flow[0] * DRIFT, flow[1] * DRIFT * d.skyW / d.skyH,
                shade, painting, 1, 1, 1);
    }

    /** The painting band: copies around, from the horizon to the painting's top
        elevation, then mirrored rows of the painting up to CAP_TO. */
    private void buildDome(Decoded d) {
        // For topElev 60: near = 24 rows in 2.5-degree steps from 0 to 60, far = ceil(20 / 2.5) =
        // 8 rows from 62.5 to 80, 33 rows in all.
        Pack p = d.pack;
        int near = Math.round((p.topElev - BAND_FROM) / 2.5f);
        int far = (int) Math.ceil((CAP_TO - p.topElev) / 2.5f);
        float[] elevations = new float[near + 1 + far];
        for (int i = 0; i <= near; i++) {
            // When topElev is not a multiple of 2.5 the steps are stretched; topElev 77 gives near
            // = round(30.8) = 31 and steps of about 2.48 degrees.
            elevations[i] = BAND_FROM + (p.topElev - BAND_FROM) * i / near;
        }
        for (int i = 1; i <= far; i++) {
            // The clamp keeps the last row at CAP_TO; with topElev 77, far = 2 and the rows are
            // 79.5 and min(80, 82) = 80.
            elevations[near + i] = Math.min(CAP_TO, p.topElev + 2.5f * i);
        }
        // For 3 copies, 192 columns, and u = col / 64 runs from 0 to 3 across the circle.
        int width = p.copies * COLUMNS_PER_COPY;

        SkyMesh mesh = new SkyMesh(elevations.length, width);
        for (int row = 0; row < elevations.length; row++) {
            float elev = elevations[row];
            // Below topElev v falls from horizon to 0; above it v climbs again, mirroring the
            // painting. With horizon 1 and topElev 60: elevation 0 gives v = 1, 60 gives 0, 70
            // gives about 0.167.
            float v = elev <= p.topElev
                ? p.horizon * (1 - elev / p.topElev)
                : p.horizon * (elev - p.topElev) / p.topElev;
            // width + 1 vertices per row; the last one repeats azimuth 2 pi with u equal to the
            // copy count, closing the seam.
            for (int col = 0; col <= width; col++) {
                double azimuth = (double) col / width * Math.PI * 2;
                put(mesh, row * (width + 1) + col, azimuth, Math.toRadians(elev),
                    col / (float) COLUMNS_PER_COPY, v, 1, d);
            }
        }
        dome = mesh;
    }

    /**
     * The cap from {@code ZENITH_FROM} to straight up, textured from a disc of the
     * painting around the pack's zenith point; its paint factor ramps from 0 at
     * {@code ZENITH_FROM} to 1 at {@code ZENITH_SOLID}.
     */
    private void buildZenith(Decoded d) {
        // The cap's rows and columns do not depend on the copy count; only the zenith disc chooses
        // where in the painting it samples.
        Pack p = d.pack;
        int steps = 12;
        int columns = COLUMNS_PER_COPY;
        float aspect = (float) d.skyW / d.skyH;
        double toScreen = Math.cos(Math.toRadians(ZENITH_FROM));

        SkyMesh mesh = new SkyMesh(steps + 1, columns);
        for (int row = 0; row <= steps; row++) {
            // Row 0 is straight up (90 degrees) and row 12 is 70, in steps of 20 / 12, about 1.67
            // degrees.
            float elev = 90 - (90 - ZENITH_FROM) * row / (float) steps;
            // At or above 79 degrees paint is 1; at 75 it is 5 / 9, about 0.56; at 70 it is 0.
            float paint = elev >= ZENITH_SOLID
                ? 1 : (elev - ZENITH_FROM) / (ZENITH_SOLID - ZENITH_FROM);
            // Normalised so rc is 0 straight up and 1 at ZENITH_FROM, making the cap's rim land on
            // the disc's radius zenith[2].
            float rc = (float) (Math.cos(Math.toRadians(elev)) / toScreen);
            for (int col = 0; col <= columns; col++) {
                double azimuth = (double) col / columns * Math.PI * 2;
                float u = p.zenith[0] + (float) Math.sin(azimuth) * rc * p.zenith[2];
                // v is scaled by the aspect so the sampled disc is round in pixels rather than in
                // uv units.
                float v = p.zenith[1] - (float) Math.cos(azimuth) * rc * p.zenith[2] * aspect;
                put(mesh, row * (columns + 1) + col, azimuth, Math.toRadians(elev),
                    u, v, paint, d);
            }
        }
        zenith = mesh;
    }

    /** Bilinear flow vector at painting coordinates (u wraps, v clamps). */
    private static float[] sampleFlow(Decoded d, float u, float v) {
        // The half-pixel offset centres samples on flow pixels, so u = 0 with flowW 64 gives x =
        // -0.5, blending the last and first columns equally.
        float x = u * d.flowW - 0.5f;
        float y = Math.max(0, Math.min(d.flowH - 1.0f, v * d.flowH - 0.5f));
        int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y);
        float fx = x - x0, fy = y - y0;
        float dx = 0, dy = 0;
        for (int i = 0; i < 4; i++) {
            // Java's % keeps the sign, so the second modulo is needed: x0 = -1 with flowW 64 gives
            // (-1 + 64) % 64 = 63.
            int px = ((x0 + (i & 1)) % d.flowW + d.flowW) % d.flowW;
            // The lower neighbour is clamped as y already is, so the bottom row repeats instead of
            // reading past the array.
            int py = Math.min(d.flowH - 1, y0 + ((i & 2) >> 1));
            float weight = ((i & 1) == 0 ? (1 - fx) : fx) * ((i & 2) == 0 ? (1 - fy) : fy);
            int argb = d.flow[py * d.flowW + px];
            // Red is the u component and green the v component, with 128 meaning zero: 255 decodes
            // to 1 and 0 to about -1.008.
            dx += weight * ((((argb >> 16) & 0xff) - 128) / 127f);
            dy += weight * ((((argb >> 8) & 0xff) - 128) / 127f);
        }
        return new float[] { dx, dy };
    }

    /**
     * Eye-centred matrix: copy the modelview, zero its translation, load it
     * back. The dome follows the player's view direction, not position.
     */
    static void eyeCentred(FloatBuffer scratch) {
        // Pushes a matrix that end() pops, so the two must always be called as a pair.
        GL11.glPushMatrix();
        scratch.clear();
        GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, scratch);
        // In OpenGL's column-major layout, elements 12, 13 and 14 hold the translation.
        scratch.put(12, 0).put(13, 0).put(14, 0);
        GL11.glLoadMatrix(scratch);
    }

    /** GL state for the sky: fog, alpha test, lighting and culling off, no depth
        writes, smooth shading, alpha blending, textured on the default unit. */
    static void begin() {
        // Disables depth writes so the dome never hides world geometry drawn after it.
        GL11.glDisable(GL11.GL_FOG);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glDepthMask(false);
        GL11.glShadeModel(GL11.GL_SMOOTH);
        GL11.glEnable(GL11.GL_BLEND);
        OpenGlHelper.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        OpenGlHelper.setActiveTexture(OpenGlHelper.defaultTexUnit);
        OpenGlHelper.setClientActiveTexture(OpenGlHelper.defaultTexUnit);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
    }

    /** Enables or disables the vertex, texcoord and colour arrays. */
    static void arrays(boolean on) {
        // Disabling runs in the reverse order of enabling.
        if (on) {
            GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
            GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
        } else {
            GL11.glDisableClientState(GL11.GL_COLOR_ARRAY);
            GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
        }
    }

    /** Pops the matrix of {@link #eyeCentred} and undoes {@link #begin}. */
    static void end() {
        // Pops the matrix pushed by eyeCentred, then restores what begin changed, including fog,
        // culling, alpha test and depth writes.
        GL11.glPopMatrix();

        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f(1, 1, 1, 1);
        OpenGlHelper.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glEnable(GL11.GL_CULL_FACE);
        GL11.glShadeModel(GL11.GL_FLAT);
        GL11.glEnable(GL11.GL_FOG);
        GL11.glDepthMask(true);
    }

    private void draw() {
        long nanos = System.nanoTime();
        // The step is clamped to 0.1 seconds so a long pause does not make the flow jump.
        float dt = lastNanos == 0 ? 0 : Math.min(0.1f, (nanos - lastNanos) / 1e9f);
        lastNanos = nanos;
        // At speed 1 and 60 frames a second, each frame adds about 0.0167 / 3, about 0.0056,
        // completing one pass in three seconds.
        flowTime += dt * speed / PERIOD;
        // Wrapping by whole passes keeps the flow phase unchanged.
        if (flowTime > 1e6) {
            flowTime -= 1e6;
        }
        clock += dt;
        if (clock > 1e6) {
            clock -= 1e6;
        }
        // Only the fractional part of the pass reaches the meshes, so the flow phase repeats every
        // whole pass.
        float u = (float) (flowTime - Math.floor(flowTime));
        float b = brightness;

        // Both meshes get the same phase and brightness each frame before drawing.
        dome.fill(u, b, 0);
        zenith.fill(u, b, 0);
        Pack p = pack;
        Tessellator tess = Tessellator.instance;

        // eye-centred camera (rotation kept, translation dropped)
        eyeCentred(matrix);
        begin();
        // Pass 0 draws the dome above the horizon; pass 1 repeats it through a y-flip.
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1) {
                GL11.glPushMatrix();
                // The second pass mirrors the dome below the horizon.
                GL11.glScalef(1, -1, 1);
            }
            // Set again in every pass because the previous pass's glow drawing binds the glow
            // texture.
            OpenGlHelper.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, skyTexture);

            arrays(true);
            dome.draw();
            zenith.draw();
            arrays(false);

            // Glows are drawn inside each pass, so the mirror pass reflects them too.
            if (twinkle) {
                drawGlows(tess, p, b);
            }
            if (pass == 1) {
                GL11.glPopMatrix();
            }
        }
        end();
    }

    /** One sky position (azimuth, elevation in radians) as a vertex on the dome. */
    static void vertex(Tessellator tess, double azimuth, double elevation) {
        // Same sphere mapping as put and vertexUV, without a texture coordinate.
        double cosElevation = Math.cos(elevation);
        tess.addVertex(Math.sin(azimuth) * cosElevation * RADIUS,
                Math.sin(elevation) * RADIUS,
                -Math.cos(azimuth) * cosElevation * RADIUS);
    }

    private void drawGlows(Tessellator tess, Pack p, float dim) {
        // Binding the glow texture here leaves it bound; draw rebinds the sky texture at the start
        // of the next pass.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, glowTexture);
        // Additive: stars only ever add light.
        OpenGlHelper.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ONE, GL11.GL_ZERO);

        // Converts star sizes in u units to v units, so a glow spans equal painting pixels in both
        // directions.
        float aspect = (float) texWidth / texHeight;
        int stars = p.stars.length / 3;

        tess.startDrawingQuads();
        for (int i = 0; i < stars; i++) {
            float cu = p.stars[i * 3];
            float cv = p.stars[i * 3 + 1];
            float size = p.stars[i * 3 + 2];
            // Only the last triplet can be the moon, and only when the pack says it has one.
            boolean moon = p.hasMoon && i == stars - 1;
            // Each star pulses at its own rate and phase.
            double speed = moon ? 0.7 : 1.3 + (i * 0.37) % 1.1;
            double blink = 0.5 + 0.5 * Math.sin(clock * speed + i * 2.17);
            // Stars range from 0.16 to 0.38 alpha and the moon from 0.12 to 0.22, both scaled by
            // the brightness passed in as dim.
            float alpha = (float) ((moon ? 0.12 : 0.16) + (moon ? 0.10 : 0.22) * blink) * dim;
            float grow = moon ? 1.15f : 1.1f + 0.25f * (float) blink;
            // Inverse of the dome's v mapping: cv = 0 puts the star at topElev and cv = horizon
            // puts it on the horizon.
            float elev = p.topElev * (1 - cv / p.horizon);
            // topElev / horizon converts v units to degrees, matching how the dome stretches the
            // painting vertically.
            float height = size * aspect * p.topElev / p.horizon * grow;
            // One copy spans 360 / copies degrees, so size in u units becomes degrees the same
            // way.
            float width = size * 360f / p.copies * grow;

            tess.setColorRGBA_F(1.0f, 0.95f, 0.72f, alpha);
            for (int copy = 0; copy < p.copies; copy++) {
                // Places the star in every copy; with 3 copies and cu = 0.5 the centres are at 60,
                // 180 and 300 degrees.
                float azC = (copy + cu) * 360f / p.copies;
                double left = Math.toRadians(azC - width);
                double right = Math.toRadians(azC + width);
                double low = Math.toRadians(elev - height);
                // Capped at 89 degrees so a glow never passes over the zenith.
                double high = Math.toRadians(Math.min(89, elev + height));
                // Glow texture corners map to the quad's corners, with v = 0 at the top edge.
                vertexUV(tess, left, low, 0, 1);
                vertexUV(tess, right, low, 1, 1);
                vertexUV(tess, right, high, 1, 0);
                vertexUV(tess, left, high, 0, 0);
            }
        }
        tess.draw();

        // Back to normal alpha blending.
        OpenGlHelper.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
    }

    /**
     * Same sphere mapping as put, with the glow texture's corner coordinates.
     */
    private static void vertexUV(Tessellator tess, double azimuth, double elevation, double u, double v) {
        double cosElevation = Math.cos(elevation);
        tess.addVertexWithUV(Math.sin(azimuth) * cosElevation * RADIUS,
                Math.sin(elevation) * RADIUS,
                -Math.cos(azimuth) * cosElevation * RADIUS,
                u, v);
    }

    public static ModuleRegistry.RegisteredModule createRegistration() {
        // Wires the module into the registry: state getter and setter, a toggle, the settings list
        // and two handlers.
        // The catalogue the Sky modes come from starts loading with the registration.
        SkyCatalog.start();
        return new ModuleRegistry.RegisteredModule(NAME, "VISUALS")
                .state(new ModuleRegistry.BooleanGetter() { public boolean get() { return instance.isEnabled; } },
                       new ModuleRegistry.BooleanSetter() { public void set(boolean enabled) { instance.setEnabled(enabled); } })
                .toggle(new ModuleRegistry.Callback() { public void run() { instance.toggle(); } })
                .settingFactory(new ModuleRegistry.SettingFactory() {
                    public void addSettings(List settings) {
                        // The modes are replaced by the catalogue's names once it arrives (onCatalog).
                        settings.add(new ModuleSettings.Setting(NAME, "Sky",
                                DEFAULT_SKY, new String[] { DEFAULT_SKY }));
                        // Speed from 0 to 3 in steps of 0.1; at 0 the flow stops while the stars
                        // still pulse.
                        settings.add(new ModuleSettings.Setting(NAME, "Speed", 1.0, 0.0, 3.0, 0.1));
                        settings.add(new ModuleSettings.Setting(NAME, "Brightness", 1.0, 0.2, 1.0, 0.05));
                        settings.add(new ModuleSettings.Setting(NAME, "Twinkle", true));
                        settings.add(new ModuleSettings.Setting(NAME, "Hide Clouds", true));
                    }
                })
                .settingHandlers(new ModuleRegistry.SettingHandler() {
                    // Copies a changed setting into the module; false tells the caller the setting
                    // is not this module's.
                    public boolean handle(ModuleSettings.Setting setting) {
                        if (setting.type == ModuleSettings.SettingType.MODE && setting.name.equals("Sky")) {
                            instance.painting = setting.currentMode;
                        } else if (setting.type == ModuleSettings.SettingType.SLIDER && setting.name.equals("Speed")) {
                            instance.speed = (float) setting.sliderValue;
                        } else if (setting.type == ModuleSettings.SettingType.SLIDER && setting.name.equals("Brightness")) {
                            instance.brightness = (float) setting.sliderValue;
                        } else if (setting.type == ModuleSettings.SettingType.CHECKBOX && setting.name.equals("Twinkle")) {
                            instance.twinkle = setting.checkValue;
                        } else if (setting.type == ModuleSettings.SettingType.CHECKBOX && setting.name.equals("Hide Clouds")) {
                            instance.hideClouds = setting.checkValue;
                        } else {
                            return false;
                        }
                        return true;
                    }
                }, new ModuleRegistry.SettingHandler() {
                    // The reverse direction: writes the module's current values back into the
                    // setting.
                    public boolean handle(ModuleSettings.Setting setting) {
                        if (setting.type == ModuleSettings.SettingType.MODE && setting.name.equals("Sky")) {
                            setting.currentMode = instance.painting;
                        } else if (setting.type == ModuleSettings.SettingType.SLIDER && setting.name.equals("Speed")) {
                            setting.sliderValue = instance.speed;
                        } else if (setting.type == ModuleSettings.SettingType.SLIDER && setting.name.equals("Brightness")) {
                            setting.sliderValue = instance.brightness;
                        } else if (setting.type == ModuleSettings.SettingType.CHECKBOX && setting.name.equals("Twinkle")) {
                            setting.checkValue = instance.twinkle;
                        } else if (setting.type == ModuleSettings.SettingType.CHECKBOX && setting.name.equals("Hide Clouds")) {
                            setting.checkValue = instance.hideClouds;
                        } else {
                            return false;
                        }
                        return true;
                    }
                });
    }
}
