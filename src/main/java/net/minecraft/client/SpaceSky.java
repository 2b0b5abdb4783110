/*
 * Draws a configurable space sky made of a galaxy sphere, a star field, up to twelve planets, an
 * optional ringed body with lightning, an optional glowing limb, the sun with its glare and an
 * optional station. render is the entry point each frame: when the entry changes it frees the GL
 * objects and parses the JSON definition. A daemon thread then decodes the images and the star
 * list into a Decoded and hands it back through the volatile pending field. The render thread
 * uploads that decode as textures and meshes. After that, each frame advances the clocks, moves
 * the sun along a great circle, relights the bodies when the sun or the brightness has changed,
 * measures how much of the sun is covered, and draws the layers back to front. The sun vector, the
 * view direction and the view cone are shared by every later step of a frame, so they are computed
 * before any drawing.
 */
package net.minecraft.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.TextureUtil;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * Draws a {@link SkyCatalog.Entry} that is a space scene: a galaxy backdrop with
 * stars, planets (one of them optionally ringed, one optionally with a glowing
 * limb), the sun and an optional station.  Images are decoded on a background
 * thread and uploaded on the render thread.
 */
final class SpaceSky
{
    /** Radius of the sky sphere everything is placed on. */
    private static final float R = 50f;

    private static final float SPIKE_TURN = 360f;

    /** Seconds for one cycle of the band flow on sheared bodies. */
    private static final float BAND_PERIOD = 6f;

    /**
     * The one shared instance. Only pending, loading and failed are written from the loader
     * thread, which also reads entry; all other fields are read and written on the render thread.
     */
    static final SpaceSky instance = new SpaceSky();

    /**
     * Pixel arrays decoded off the render thread. The instance is filled completely before it is
     * published through the volatile pending field, so the render thread sees full contents.
     */
    private static final class Decoded
    {
        /**
         * The entry this decode was made for, compared by identity in render so a decode for an
         * earlier entry is dropped.
         */
        SkyCatalog.Entry entry;
        /**
         * ARGB pixels of the galaxy map, bgW by bgH, row by row.
         */
        int[] bg;
        /**
         * Two rows of rW ARGB pixels: the lit face first, then the unlit face.
         */
        int[] rings;
        int bgW, bgH, rW;
        /**
         * One pixel array per body, indexed like body; it stays null for bodies given a flat
         * colour instead of a map.
         */
        int[][] tex;
        int[] texW, texH;
        /**
         * Six floats per star, in the layout produced by readStars.
         */
        float[] stars;
    }

    // ----- configuration ------------------------------------------------

    private volatile SkyCatalog.Entry entry;
    /**
     * Fog colour as three floats; it stays black until a definition is configured.
     */
    private float[] fog = {0f, 0f, 0f};
    private String bgFile, starFile;
    /**
     * Galaxy centre azimuth, elevation and roll in degrees, the flow amount, and the flow and turn
     * periods in seconds. configure floors the periods at 1 and 10 seconds so the per-frame
     * divisions stay bounded.
     */
    private float gcAz, gcEl, galRoll, galFlow, galPeriod, skyTurnPeriod;
    /**
     * Axis handed to glRotatef when the galaxy and stars are turned by skyTurn.
     */
    private float[] skyAxis;
    /**
     * sunStart is the unit start direction of the sun. sunQ is a unit vector at right angles to
     * it, and together the two span the sun's great circle.
     */
    private double[] sunStart, sunQ;
    private float sunPeriod;
    /**
     * sunLight multiplies the body shading and the station light; sunTint colours the sun sprite
     * and the glare.
     */
    private float[] sunLight, sunTint;
    private boolean hasStation;
    /**
     * When set, a black gradient covers the sky below the horizon whenever the view reaches near
     * it.
     */
    private boolean hasAbyss;

    // ----- bodies -------------------------------------------------------

    /** per body: az, el, radius, dist, tilt, u offset, open */
    private float[][] body = new float[0][];
    /**
     * Flat RGB colour of a body, or null when the body has a map. configure sets exactly one of
     * flat[i] and bodyFile[i].
     */
    private float[][] flat = new float[0][];
    private String[] bodyFile = new String[0];
    /**
     * Seconds per spin turn (0 means no spin), the band shear amount (0 means no band flow), and
     * the band count (12 by default).
     */
    private float[] bodySpin = new float[0], bodyShear = new float[0], bodyBands = new float[0];
    /**
     * Selects the shading law used for a body in relightBody.
     */
    private boolean[] rock = new boolean[0];
    /**
     * Unit sky direction of each body's centre, derived from its azimuth and elevation.
     */
    private double[][] bodyDir = new double[0][];
    /**
     * Index of the first body marked with limb, or -1. Only that one body gets the glow and the
     * sun flare.
     */
    private int limbBody = -1;
    /** Index of the first body with rings, or -1. */
    private int ringBody = -1;

    /**
     * Ring map name and the inner and outer ring radii in body radii, validated to 1 <= from < to
     * <= 4.
     */
    private String ringFile;
    private float ringFrom, ringTo;
    /**
     * Number of lightning storm sites on the ringed body, clamped to 0..64.
     */
    private int stormCount;
    /**
     * Colour passed through to the station as its reflected light; it can only be set by the limb
     * body.
     */
    private float[] shine = {0f, 0f, 0f};

    // ----- textures -----------------------------------------------------

    private int bgTexture = -1;
    /**
     * Every texture id is -1 while no texture exists. release deletes only the ids that are not
     * -1.
     */
    private int starTexture = -1;
    private int sunTexture = -1;
    private int glareTexture = -1;
    private int ringLitTexture = -1;
    private int ringUnlitTexture = -1;
    /**
     * One texture id per body; it stays -1 for flat-coloured bodies, which are then drawn with
     * texturing off.
     */
    private int[] bodyTexture = new int[0];

    // ----- meshes -------------------------------------------------------

    private SkyMesh background;
    /**
     * Built in upload and dropped in release; they are only non-null between those two calls.
     */
    private Stars stars;
    private SpaceStation station;

    private Rings rings;
    private SkyMesh[] bodies = new SkyMesh[0];
    /**
     * Per-vertex normals and view cosines of each body, which relightBody needs to recolour the
     * vertices without rebuilding the mesh.
     */
    private Lit[] lit = new Lit[0];

    /** spin phase of each body, in turns */
    private double[] spinPhase = new double[0];

    /** frame of the ringed body */
    private double[] giantAxis;
    /**
     * giantRight and giantFront span the ring plane and giantAxis is its normal. giantCentre is
     * the body centre and giantRadius its radius, both in sky units. buildBody sets these fields
     * for the ringed body, so they are valid only after it has run.
     */
    private double[] giantRight;
    private double[] giantFront;
    private double[] giantCentre;
    private double giantRadius;
    /** storm positions on the unit sphere of the ringed body */
    private float[] stormSites;

    /**
     * Position of the sun along its great circle, in radians, wrapped to one turn.
     */
    private double sunAngle;

    // ----- lighting -----------------------------------------------------

    /** the bodies are relit once the sun has moved more than this angle */
    private static final double RELIGHT_COS = Math.cos(Math.toRadians(0.05));

    /**
     * sun is the current unit sun direction. litSun records where the sun was at the last relight,
     * and a litBright of -1 forces the next frame to relight.
     */
    private final double[] sun = new double[3];
    private final double[] litSun = new double[3];
    private float litBright = -1f;

    /** how much of the sun is uncovered, and the strength of the limb flare */
    private double sunVis = 1.0, diamond;
    /**
     * Sky direction of the point on the limb body's edge nearest the sun, where the limb flare is
     * drawn.
     */
    private final double[] diamondAt = new double[3];

    /**
     * Handoff from the loader thread: pending holds a finished decode, loading blocks a second
     * load, and failed stops retries until release clears it.
     */
    private volatile Decoded pending;
    private volatile boolean loading, failed;

    /**
     * Filled by ArtSky.eyeCentred and read by viewCone; projection is reused each frame to read
     * the GL projection matrix.
     */
    private final FloatBuffer matrix = BufferUtils.createFloatBuffer(16);
    private final FloatBuffer projection = BufferUtils.createFloatBuffer(16);
    /**
     * Unit view direction in sky space, shared by onScreen, the nadir test and the station.
     */
    private final double[] forward = new double[3];

    /** half-diagonal angle of the view, in degrees */
    private double viewCone;

    // ----- limb glow ----------------------------------------------------

    private float[] limbPos, limbLight, limbSide, limbK;

    // ----- time ---------------------------------------------------------

    private long lastNanos;
    /**
     * Animation phases. Each one wraps at a turn or at 100000 seconds so the doubles keep their
     * precision over long sessions.
     */
    private double clock, bands, galaxy, skyTurn, orbit, ringAngle, roll, travel;

    /**
     * True only once the background texture exists. upload creates it last, so true also means
     * every other mesh and texture is built.
     */
    boolean ready()
    {
        return bgTexture != -1;
    }

    float[] fog()
    {
        return fog;
    }

    /**
     * Switches to the given entry when it changes, uploads a finished decode and
     * draws.  Returns false until the textures are ready.
     */
    boolean render(SkyCatalog.Entry sky, float speed, float brightness, boolean twinkle)
    {
        // The entry is compared by identity, so even an equal-looking new entry triggers a full
        // release and reconfigure.
        if (sky != entry)
        {
            release();
            entry = sky;

            try
            {
                // A bad definition throws from configure. failed then stays set, so startLoad
                // never runs for this entry and render keeps returning false.
                configure(sky.def);
            }
            catch (Exception e)
            {
                System.err.println("[ArtSky] bad sky " + sky.id + ": " + e);
                failed = true;
            }
        }

        // The volatile field is read once into a local so the check and the upload use the same
        // decode.
        Decoded ready = pending;

        if (ready != null)
        {
            pending = null;
            loading = false;

            // A decode made for an entry that has since been replaced is discarded. Because
            // loading has just been cleared, the next frame with no texture starts a fresh load
            // for the current entry.
            if (ready.entry == entry)
                upload(ready);
        }

        if (bgTexture == -1)
        {
            // While a load is still running no second one starts. This holds even when the entry
            // has changed in the meantime.
            if (!loading && !failed)
                startLoad();

            return false;
        }

        draw(speed, brightness, twinkle);
        return true;
    }

    /**
     * Frees every GL texture and drops the meshes. Setting entry to null makes the next render
     * call, whatever its entry, run configure again.
     */
    void release()
    {
        int[] list = {bgTexture, starTexture, sunTexture, glareTexture,
                        ringLitTexture, ringUnlitTexture};

        for (int i = 0; i < list.length; i++)
        {
            if (list[i] != -1)
                TextureUtil.deleteTexture(list[i]);
        }

        // The array is kept and only its slots are reset to -1, because configure replaces the
        // array when a new entry is set.
        for (int i = 0; i < bodyTexture.length; i++)
        {
            if (bodyTexture[i] != -1)
                TextureUtil.deleteTexture(bodyTexture[i]);

            bodyTexture[i] = -1;
        }

        bgTexture = starTexture = sunTexture = glareTexture = ringUnlitTexture = ringLitTexture = -1;
        entry = null;
        background = null;
        stars = null;
        rings = null;
        litBright = -1f;

        if (station != null)
        {
            station.release();
            station = null;
        }

        for (int i = 0; i < bodies.length; i++)
            bodies[i] = null;

        // Cleared so the next entry gets its own chance to load.
        failed = false;
    }

    /** Decodes the images and the star list on a daemon thread. */
    private void startLoad()
    {
        // Set before the thread starts, so a render in the next frame cannot start a second load.
        loading = true;
        final SkyCatalog.Entry sky = entry;
        // The fields are copied into locals so the loader never reads fields that a later
        // configure on the render thread may overwrite.
        final String[] bodyFiles = bodyFile.clone();
        final String bg = bgFile;
        final String stars = starFile;
        final String ringsFile = ringFile;

        Thread loader = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // SkyCatalog.fetch runs before any file is read; all file access stays on this
                    // thread.
                    SkyCatalog.fetch(sky);
                    Decoded result = new Decoded();
                    result.entry = sky;
                    BufferedImage image = ArtSky.read(SkyCatalog.file(sky, bg));
                    result.bgW = image.getWidth();
                    result.bgH = image.getHeight();
                    result.bg = image.getRGB(0, 0, result.bgW, result.bgH, null, 0, result.bgW);

                    result.tex = new int[bodyFiles.length][];
                    result.texW = new int[bodyFiles.length];
                    result.texH = new int[bodyFiles.length];

                    for (int i = 0; i < bodyFiles.length; i++)
                    {
                        // Bodies that have a flat colour have no file; their tex slot stays null.
                        if (bodyFiles[i] == null)
                            continue;

                        BufferedImage img = ArtSky.read(SkyCatalog.file(sky, bodyFiles[i]));
                        result.texW[i] = img.getWidth();
                        result.texH[i] = img.getHeight();
                        result.tex[i] = img.getRGB(0, 0, result.texW[i], result.texH[i], null, 0, result.texW[i]);
                    }

                    if (ringsFile != null)
                    {
                        // row 0 is the lit face, row 1 the unlit face
                        BufferedImage img = ArtSky.read(SkyCatalog.file(sky, ringsFile));
                        // Fewer than two rows would leave no unlit face, so the whole load fails.
                        if (img.getHeight() < 2)
                            throw new IOException("rings need 2 rows");

                        result.rW = img.getWidth();
                        result.rings = img.getRGB(0, 0, result.rW, 2, null, 0, result.rW);
                    }

                    result.stars = readStars(SkyCatalog.file(sky, stars));
                    // Published only after every array is filled. The render thread picks it up
                    // through the volatile field on its next frame.
                    SpaceSky.this.pending = result;
                }
                catch (Throwable err)
                {
                    System.err.println("[ArtSky] could not load " + sky.id + ": " + err);
                    // Any Throwable, including a failure in the catalog fetch, marks the entry
                    // failed while it is still the current one, which stops render from retrying.
                    if (sky == entry)
                        failed = true;
                    loading = false;
                }
            }
        },
        "ArtSky space loader");
        // A daemon thread does not keep the JVM alive, and minimum priority leaves the render
        // thread ahead.
        loader.setDaemon(true);
        loader.setPriority(Thread.MIN_PRIORITY);
        loader.start();
    }

    /** A star file is a count followed by u, v, r, g, b and weight per star. */
    private static float[] readStars(File file) throws IOException
    {
        // DataInputStream reads big-endian values. Each star takes 12 bytes: two floats and four
        // unsigned bytes.
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));

        try
        {
            int count = in.readInt();
            // The cap bounds the allocation below; a negative count would also make the array size
            // invalid.
            if (count < 0 || count > 20000)
                throw new IOException("bad star count " + count);

            // A file shorter than count stars makes a read throw, which fails the load instead of
            // giving a partial field.
            float[] stars = new float[count * 6];

            for (int i = 0; i < count; i++)
            {
                stars[i * 6] = in.readFloat();                       // u
                stars[i * 6 + 1] = in.readFloat();                   // v
                stars[i * 6 + 2] = in.readUnsignedByte() / 255f;     // r
                stars[i * 6 + 3] = in.readUnsignedByte() / 255f;     // g
                stars[i * 6 + 4] = in.readUnsignedByte() / 255f;     // b
                stars[i * 6 + 5] = in.readUnsignedByte() / 255f;     // weight
            }

            return stars;
        }
        finally
        {
            // The stream is closed on both the normal and the throwing path.
            in.close();
        }
    }

    /** Uploads a finished decode and builds the scene on the render thread. */
    private void upload(Decoded decoded)
    {
        // This relies on body having the same length as when the decode was started, which holds
        // because both come from the same configured entry.
        for (int i = 0; i < body.length; i++)
        {
            if (decoded.tex[i] != null)
                bodyTexture[i] = ArtSky.texture(decoded.tex[i], decoded.texW[i], decoded.texH[i], true);
        }

        // The star sprite, the sun and the glare are generated here rather than loaded, at 32, 256
        // and 64 pixels square.
        starTexture = ArtSky.texture(starSprite(32), 32, 32, false);
        sunTexture = ArtSky.texture(sunImage(256), 256, 256, false);
        glareTexture = ArtSky.texture(glareImage(64), 64, 64, false);

        buildBackground();
        // The stars use the same galactic frame as the background, so they stay aligned with the
        // map.
        stars = new Stars(decoded.stars, galFrame());

        if (hasStation)
            station = new SpaceStation();

        // the alpha of the lit row doubles as the ring opacity profile
        float[] ringAlpha = null;

        // When no ring map was loaded, ringAlpha stays null and buildScene builds no rings.
        if (decoded.rings != null)
        {
            int[] row = new int[decoded.rW];
            System.arraycopy(decoded.rings, 0, row, 0, decoded.rW);
            // The lit row is uploaded as a one-pixel-high texture; the u coordinate of the ring
            // mesh runs along it from the inner to the outer edge.
            ringLitTexture = ArtSky.texture(row, decoded.rW, 1, false);

            ringAlpha = new float[decoded.rW];

            // The top byte of each ARGB pixel, scaled to 0..1. For example, an alpha of 128 gives
            // about 0.5.
            for (int i = 0; i < decoded.rW; i++)
                ringAlpha[i] = (row[i] >>> 24) / 255f;

            int[] unlit = new int[decoded.rW];
            System.arraycopy(decoded.rings, decoded.rW, unlit, 0, decoded.rW);
            ringUnlitTexture = ArtSky.texture(unlit, decoded.rW, 1, false);
        }

        // The body meshes and the ring frame have to exist before bgTexture is set, because
        // ready() and render treat a set bgTexture as a finished scene.
        buildScene(ringAlpha);

        bgTexture = ArtSky.texture(decoded.bg, decoded.bgW, decoded.bgH, true);
    }

    // ----- configuration ------------------------------------------------

    private void configure(JsonObject def)
    {
        // Each required key is read directly. A missing key or a wrong type throws, which render
        // reports and turns into failed.
        fog = ArtSky.floats(def, "fog", 3, 3);

        JsonObject gal = def.getAsJsonObject("galaxy");
        bgFile = need(gal, "map");
        starFile = need(gal, "stars");
        gcAz = gal.get("centreAz").getAsFloat();
        gcEl = gal.get("centreEl").getAsFloat();
        galRoll = gal.get("roll").getAsFloat();
        galFlow = gal.get("flow").getAsFloat();
        // Periods are floored before being used as divisors in draw.
        galPeriod = Math.max(1f, gal.get("flowPeriod").getAsFloat());
        skyTurnPeriod = Math.max(10f, gal.get("turn").getAsFloat());
        skyAxis = ArtSky.floats(gal, "turnAxis", 3, 3);

        JsonObject sun = def.getAsJsonObject("sun");
        sunStart = dir(sun.get("az").getAsFloat(), sun.get("el").getAsFloat());
        sunPeriod = Math.max(10f, sun.get("period").getAsFloat());
        sunLight = ArtSky.floats(sun, "light", 3, 3);
        sunTint = ArtSky.floats(sun, "tint", 3, 3);
        // Id of the body the sun's path heads towards, matched below against each body's id.
        String orbited = SkyCatalog.str(sun, "through");

        hasStation = def.has("station") && def.get("station").getAsBoolean();
        hasAbyss = def.has("abyss") && def.get("abyss").getAsBoolean();

        // Every per-body array is reallocated to the new count, so indices from an earlier entry
        // never carry over.
        JsonArray planetsJson = def.getAsJsonArray("bodies");
        int n = planetsJson.size();

        // At most twelve bodies are accepted.
        if (n > 12)
            throw new IllegalArgumentException("too many bodies");

        body = new float[n][];
        flat = new float[n][];
        bodyFile = new String[n];
        bodySpin = new float[n];
        bodyShear = new float[n];
        bodyBands = new float[n];
        rock = new boolean[n];
        bodyDir = new double[n][];
        bodyTexture = new int[n];
        bodies = new SkyMesh[n];
        lit = new Lit[n];
        spinPhase = new double[n];

        ringBody = -1;
        limbBody = -1;
        ringFile = null;
        shine = new float[] {0f, 0f, 0f};

        // Stays null when no body's id matches; the sun path then heads towards the zenith.
        double[] target = null;

        for (int i = 0; i < n; i++)
        {
            JsonObject b = planetsJson.get(i).getAsJsonObject();
            // Seven values per body, in the order given by the field comment: az, el, radius,
            // dist, tilt, u offset, open. The last three are optional, with defaults of 0, 0.5 and
            // 0.
            body[i] = new float[] {b.get("az").getAsFloat(), b.get("el").getAsFloat(),
                    b.get("radius").getAsFloat(), b.get("dist").getAsFloat(), opt(b, "tilt", 0f),
                    opt(b, "u", 0.5f), opt(b, "open", 0f)};

            // The angular radius must lie in (0, 45] degrees and the distance in [5, 100] sky
            // units.
            if (body[i][2] <= 0f || body[i][2] > 45f || body[i][3] < 5f || body[i][3] > 100f)
                throw new IllegalArgumentException("body " + i + " size");

            bodyDir[i] = dir(body[i][0], body[i][1]);
            bodyTexture[i] = -1;

            // A colour takes precedence over a map; a body without a colour must have a map, or
            // need throws.
            if (b.has("color"))
                flat[i] = ArtSky.floats(b, "color", 3, 3);
            else
                bodyFile[i] = need(b, "map");

            bodySpin[i] = opt(b, "spin", 0f);
            bodyShear[i] = opt(b, "shear", 0f);
            bodyBands[i] = opt(b, "bands", 12f);
            rock[i] = "rock".equals(SkyCatalog.str(b, "surface"));

            // Only the first body with limb true becomes the limb body; later ones are ignored.
            if (limbBody < 0 && b.has("limb") && b.get("limb").getAsBoolean())
            {
                limbBody = i;

                if (b.has("shine"))
                    shine = ArtSky.floats(b, "shine", 3, 3);
            }

            // Only the first ringed body is used. The ring limits are validated here, so later
            // code can divide by ringTo - ringFrom.
            if (ringBody < 0 && b.has("rings"))
            {
                JsonObject r = b.getAsJsonObject("rings");
                ringBody = i;
                ringFile = need(r, "map");
                ringFrom = r.get("from").getAsFloat();
                ringTo = r.get("to").getAsFloat();

                if (ringFrom < 1.0f || ringTo <= ringFrom || ringTo > 4.0f)
                    throw new IllegalArgumentException("rings");

                // The storm count is truncated to an integer and clamped to 0..64.
                stormCount = Math.max(0, Math.min(64, (int) opt(b, "storms", 0f)));
            }

            // When several bodies share the id, the last one wins.
            if (!orbited.isEmpty() && orbited.equals(SkyCatalog.str(b, "id")))
                target = bodyDir[i];
        }

        // the sun moves on the great circle from its start towards the named body (or up)
        double start[] = sunStart;
        // Gram-Schmidt: the component of across along start is removed and the rest normalised.
        // For example, with start (1, 0, 0) and across (0, 1, 0), along is 0 and sunQ is (0, 1,
        // 0), so the sun rises straight up from its start. across must not be parallel to start.
        double[] across = target != null ? target : new double[] {0.0, 1.0, 0.0};
        double along = dot(start, across);
        sunQ = norm(new double[] {across[0] - along * start[0],
                across[1] - along * start[1], across[2] - along * start[2]});

        // Resetting the angle and copying the start into sun makes the first frame begin at the
        // start. A litBright of -1 forces a relight then.
        sunAngle = 0;
        System.arraycopy(sunStart, 0, this.sun, 0, 3);
        litBright = -1f;
    }

    private static String need(JsonObject o, String key)
    {
        // An empty string counts as missing, so required names can never be blank.
        String v = SkyCatalog.str(o, key);

        if (v.isEmpty())
            throw new IllegalArgumentException("missing " + key);

        return v;
    }

    /**
     * Optional number: the default is used only when the key is absent. A present key with a
     * non-numeric value throws.
     */
    private static float opt(JsonObject o, String key, float dflt)
    {
        return o.has(key) ? o.get(key).getAsFloat() : dflt;
    }

    // ----- generated textures -------------------------------------------

    /**
     * A round gaussian dot, white on transparent.
     */
    private static int[] starSprite(int size)
    {
        int[] px = new int[size * size];

        for (int y = 0; y < size; y++)
        {
            for (int x = 0; x < size; x++)
            {
                // Pixel centres are mapped to -3..3, so the quad spans three standard deviations
                // each way. The centre pixels are nearly opaque (alpha 253 at size 32), and the
                // middle of each edge falls to about 1%.
                float fx = ((x + 0.5f) / size * 2f - 1f) * 3f;
                float fy = ((y + 0.5f) / size * 2f - 1f) * 3f;
                float alpha = (float) Math.exp(-(fx * fx + fy * fy) / 2f);
                // The colour bits are white and the gaussian goes in the alpha byte; tinting comes
                // from the vertex colour.
                px[y * size + x] = (int) (alpha * 255f) << 24 | 0xffffff;
            }
        }

        return px;
    }

    /**
     * The sun: a bright disc with a soft halo and six spikes, white on transparent.
     */
    private static int[] sunImage(int size)
    {
        int[] px = new int[size * size];

        for (int y = 0; y < size; y++)
        {
            for (int x = 0; x < size; x++)
            {
                double fx = (x + 0.5) / size * 2.0 - 1.0;
                // fy is flipped so that positive values point up the image.
                double fy = 1.0 - (y + 0.5) / size * 2.0;
                // distance from the centre in degrees, the image spans 16 to each side
                double r = Math.sqrt(fx * fx + fy * fy) * 16.0;
                double v = 0.0;

                if (r < 8.0)
                    v += 0.90 * Math.pow(1.0 - r / 8.0, 2.5);      // halo
                // The disc is fully opaque inside 0.825 degrees and fades out by 0.975 degrees.
                // The factor 1.6 saturates it before the final clamp.
                v += Math.max(0.0, Math.min(1.0, (0.9 - r) / 0.15 + 0.5)) * 1.6; // disc

                if (r < 16.0)
                {
                    double ang = Math.toDegrees(Math.atan2(fy, fx));
                    double sp = 0.0;

                    for (int s = 0; s < 6; s++)
                    {
                        // Wraps the angle difference into [-180, 180). Adding 540 keeps Java's
                        // remainder positive. For example, an angle of -170 against the spike at
                        // 15 gives 175.
                        double d = ((ang - (15 + 60 * s)) % 360 + 540) % 360 - 180;
                        double rad = Math.toRadians(d);

                        // Only the half plane facing each spike counts, so six one-sided rays
                        // appear 60 degrees apart, starting at 15 degrees.
                        if (Math.abs(rad) >= Math.PI / 2)
                            continue;

                        // spike
                        sp += Math.exp(-Math.pow(Math.abs(Math.sin(rad)) * Math.toRadians(r)
                                / Math.toRadians(0.15), 2.0));
                    }

                    // The spike width is the perpendicular distance from the ray over 0.15
                    // degrees. At 4 degrees out and 2 degrees off the ray, it gives exp(-0.87),
                    // about 0.42, before the (1 - r/16)^2 falloff.
                    v += sp * 0.45 * Math.pow(1.0 - r / 16.0, 2.0);
                }

                // Brightness is clamped to 1 and stored in alpha, over white.
                px[y * size + x] = (int) (255.0 * Math.min(1.0, v)) << 24 | 0xffffff;
            }
        }
        return px;
    }

    /**
     * A wide soft glare, white on transparent.
     */
    private static int[] glareImage(int size)
    {
        int[] px = new int[size * size];
        for (int y = 0; y < size; y++)
        {
            for (int x = 0; x < size; x++)
            {
                double fx = (x + 0.5) / size * 2 - 1;
                double fy = (y + 0.5) / size * 2 - 1;
                double d = Math.sqrt(fx * fx + fy * fy);
                // Alpha falls as (1 - d)^3 and reaches zero at the inscribed circle, so the
                // corners are fully transparent.
                px[y * size + x] = (int) ((d >= 1 ? 0 : Math.pow(1 - d, 3)) * 255) << 24 | 0xffffff;
            }
        }
        return px;
    }

    // ----- vectors ------------------------------------------------------

    private static double[] dir(double az, double el)
    {
        // Azimuth 0 looks along -z and 90 along +x; elevation 90 is +y. dir, east and north
        // together give an orthonormal basis at any direction.
        double a = Math.toRadians(az), e = Math.toRadians(el);
        return new double[] {Math.sin(a) * Math.cos(e), Math.sin(e), -Math.cos(a) * Math.cos(e)};
    }

    private static double[] east(double az)
    {
        // The horizontal unit vector pointing towards increasing azimuth, independent of
        // elevation.
        double a = Math.toRadians(az);
        return new double[] {Math.cos(a), 0, Math.sin(a)};
    }

    private static double[] north(double az, double el)
    {
        // The unit vector pointing towards increasing elevation; it is perpendicular to both dir
        // and east.
        double a = Math.toRadians(az), e = Math.toRadians(el);
        return new double[] {-Math.sin(a) * Math.sin(e), Math.cos(e), Math.cos(a) * Math.sin(e)};
    }

    private static double dot(double[] a, double[] b)
    {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private static double[] cross(double[] a, double[] b)
    {
        return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2],
                a[0] * b[1] - a[1] * b[0]};
    }

    private static double[] norm(double[] v)
    {
        // The input must have a non-zero length.
        double l = Math.sqrt(dot(v, v));
        return new double[] {v[0] / l, v[1] / l, v[2] / l};
    }

    /** Galactic frame: centre, the axis 90 degrees along the plane, and the pole. */
    private double[][] galFrame()
    {
        // g is the galactic centre. The cross product with up needs the centre to be off the
        // zenith and nadir.
        double[] g = dir(gcAz, gcEl);
        double[] right = norm(cross(g, new double[] {0, 1, 0}));
        double[] up = cross(g, right);
        double a = Math.toRadians(galRoll);
        double[] right2 = new double[3];

        // Rotating right by the roll angle towards up gives the galactic pole.
        for (int i = 0; i < 3; i++)
            right2[i] = right[i] * Math.cos(a) + up[i] * Math.sin(a);

        // The middle axis lies in the galactic plane, 90 degrees from the centre.
        return new double[][] {g, cross(right2, g), right2};
    }

    /** Direction on the sky for galactic map coordinates (u, v) in the given frame. */
    private static double[] galDir(double[][] f, double u, double v)
    {
        // u = 0.5 and v = 0.5 map to the galactic centre. Increasing u moves to negative
        // longitude, and v = 0 is the pole.
        double lon = Math.toRadians((0.5 - u) * 360);
        double lat = Math.toRadians(90 - v * 180);
        double[] d = new double[3];

        for (int i = 0; i < 3; i++)
        {
            d[i] = f[0][i] * Math.cos(lat) * Math.cos(lon)
                    + f[1][i] * Math.cos(lat) * Math.sin(lon)
                    + f[2][i] * Math.sin(lat);
        }
        return d;
    }

    // ----- scene --------------------------------------------------------

    /**
     * The galaxy sphere, with a flow offset strongest along the galactic plane.
     */
    private void buildBackground()
    {
        // 37 rows cover 5-degree steps from +90 to -90. Each row has cols + 1 vertices, so the
        // seam column is duplicated with u = 0 and u = 1.
        final int rows = 37;
        final int cols = 72;
        double dir[][] = galFrame();
        SkyMesh tmp = new SkyMesh(rows, cols);

        for (int row = 0; row < rows; row++)
        {
            float v = row / (float) (rows - 1);
            double el = 90.0 - v * 180.0;
            double lat = Math.toRadians(el);

            for (int col = 0; col <= cols; col++)
            {
                float u = col / (float) cols;
                double lon = (0.5 - u) * Math.PI * 2;
                double[] pos = galDir(dir, u, v);

                // The flow is a gaussian in galactic latitude with a 14-degree scale: 1 on the
                // plane and 0.37 at 14 degrees. A three-lobed longitude ripple scales it by 0.5 to
                // 1.
                float flow = galFlow * (float) (Math.exp(-(el / 14) * (el / 14)) * (0.75 + 0.25 * Math.sin(lon * 3 + 1.1)));
                // Fixed noise in 0..1 from two sine waves. It gives each vertex a repeatable value
                // that the mesh fill uses with the flow.
                float k = 0.5f + 0.25f * (float) Math.sin(lon * 2 + lat * 3)
                        + 0.25f * (float) Math.sin(lon - lat * 5 + 0.4);
                // The vertex index is row * (cols + 1) + col, which matches the size passed to the
                // SkyMesh constructor.
                tmp.set(row * (cols + 1) + col, (float) (pos[0] * R), (float) (pos[1] * R),
                        (float) (pos[2] * R), u, v, flow, 0, k, 1, 0.85f, 0.85f, 0.85f);
            }
        }

        background = tmp;
    }

    /**
     * The visible cap of a body as a mesh, with per-vertex normals kept for relighting.
     */
    private SkyMesh buildBody(int p)
    {
        final float[] b = body[p];
        boolean flat_ = flat[p] != null;
        // Large means textured with an angular radius of at least 10 degrees. Resolution then
        // falls from the ringed body to large, small textured, and flat-coloured bodies.
        boolean big = !flat_ && b[2] >= 10f;

        int rows = p == ringBody ? 40 : big ? 30 : flat_ ? 6 : 16;
        int cols = p == ringBody ? 128 : big ? 96 : flat_ ? 16 : 48;

        // z points from the eye to the body centre, so -z is the point on the surface facing the
        // eye.
        double[] z = dir(b[0], b[1]);
        double[] east = east(b[0]);
        double[] north = north(b[0], b[1]);
        double tilt = Math.toRadians(b[4]), open = Math.toRadians(b[6]);
        double[] pole = new double[3], st = new double[3], ax = new double[3], ff = new double[3];

        // st is north turned towards east by the tilt angle; ff is the matching horizontal axis.
        for (int i = 0; i < 3; i++)
        {
            st[i] = north[i] * Math.cos(tilt) + east[i] * Math.sin(tilt);
            ff[i] = east[i] * Math.cos(tilt) - north[i] * Math.sin(tilt);
        }

        // open tips the spin axis towards the eye. pole is the reference direction for longitude
        // zero, and it equals -z when open is 0.
        for (int i = 0; i < 3; i++)
        {
            ax[i] = st[i] * Math.cos(open) - z[i] * Math.sin(open);
            pole[i] = -z[i] * Math.cos(open) - st[i] * Math.sin(open);
        }

        // d is the distance, r the body's radius, vis the angle of the visible cap
        double d = b[3], r = d * Math.sin(Math.toRadians(b[2]));
        // r = d * sin(angular radius) is the sphere that subtends that radius from the eye. vis is
        // the angle at the centre from the point facing the eye to the limb. For example, 30
        // degrees at d = 50 gives r = 25 and vis = 60 degrees.
        double vis = Math.acos(r / d);

        // The ringed body's frame and size are stored for Rings, the storm sites, the ring shadow
        // and the ring transmission.
        if (p == ringBody)
        {
            giantAxis = ax;
            giantRight = ff;
            giantFront = pole;
            giantCentre = new double[] {z[0] * d, z[1] * d, z[2] * d};
            giantRadius = r;
        }

        SkyMesh m = new SkyMesh(rows + 1, cols);
        int count = (rows + 1) * (cols + 1);
        Lit perVert = new Lit();
        perVert.normal = new float[count * 3];
        perVert.sqrtMu = new float[count];
        perVert.mu = new float[count];
        // Flat bodies put their colour into the tint; mapped bodies use white and take their
        // colour from the texture.
        perVert.tint = flat_ ? flat[p] : new float[] {1f, 1f, 1f};

        for (int row = 0; row <= rows; row++)
        {
            // rows crowd towards the rim
            double w = vis * (1 - Math.pow(1 - row / (double) rows, 1.6));

            for (int col = 0; col <= cols; col++)
            {
                // The angle around the view axis; col = cols repeats col = 0, so the seam closes.
                double a = Math.PI * 2 * col / cols;
                double[] n = new double[3], p2 = new double[3];

                for (int i = 0; i < 3; i++)
                {
                    // n is the outward unit normal, tilted by w away from the point facing the eye
                    // in direction a. p2 is the surface point at distance r from the centre.
                    n[i] = -z[i] * Math.cos(w) + (east[i] * Math.cos(a) + north[i] * Math.sin(a)) * Math.sin(w);
                    p2[i] = z[i] * d + n[i] * r;
                }

                // Latitude and longitude are measured in the body's tilted frame, so the texture
                // follows the tilt and opening.
                double lat = Math.asin(Math.max(-1, Math.min(1, dot(n, ax))));
                double lon = Math.atan2(dot(n, ff), dot(n, pole));
                double k = Math.sqrt(dot(p2, p2));
                // Cosine between the normal and the direction back to the eye: 1 at the point
                // facing the eye and about 0 at the rim. Negative values are clamped to 0.
                double mu = Math.max(0, -dot(n, p2) / k);
                int v = row * (cols + 1) + col;

                for (int i = 0; i < 3; i++)
                    perVert.normal[v * 3 + i] = (float) n[i];

                perVert.sqrtMu[v] = (float) Math.sqrt(mu);
                perVert.mu[v] = (float) mu;

                float shift = 0, noise = 0;

                if (bodyShear[p] != 0)
                {
                    // Band shift: cos(lat * bands) alternates the flow from band to band, fading
                    // linearly to zero at the poles.
                    shift = bodyShear[p] * (float) (Math.cos(lat * bodyBands[p]) * (1 - Math.abs(lat) / (Math.PI / 2)));
                    noise = 0.5f + 0.25f * (float) Math.sin(lon * 3 + lat * 5)
                          + 0.25f * (float) Math.sin(lon * 2 - lat * 7 + 1.3);
                }

                // The u offset rotates the map; the spin is applied later through the fill call in
                // draw.
                float u = b[5] + (float) (lon / (Math.PI * 2));
                float pv = (float) (0.5 - lat / Math.PI);
                m.set(v, (float) p2[0], (float) p2[1], (float) p2[2], u, pv, shift, 0, noise, 1, 1, 1, 1);
            }
        }

        // Stored so relightBody can shade this mesh later.
        lit[p] = perVert;
        return m;
    }

    /**
     * The star field as one quad per star, with per-star twinkle parameters.
     */
    static final class Stars
    {
        /**
         * Four vertices and six indices per star; the colour buffer is refilled each frame by
         * fill.
         */
        final int count;
        final FloatBuffer pos;
        final FloatBuffer uv;
        final FloatBuffer col;
        final ShortBuffer idx;

        /**
         * Colour times brightness for each star. It can exceed 1 before the clamp in fill.
         */
        final float[] base;   // r g b
        final float[] rate;
        final float[] phase;
        final float[] amp;
        final float[] colors;

        Stars(float[] data, double[][] gal)
        {
            // Six input floats per star, as written by readStars.
            count = data.length / 6;
            pos = BufferUtils.createFloatBuffer(count * 12);
            uv = BufferUtils.createFloatBuffer(count * 8);
            col = BufferUtils.createFloatBuffer(count * 16);
            idx = BufferUtils.createShortBuffer(count * 6);

            base = new float[count * 3];
            rate = new float[count * 2];
            phase = new float[count * 2];
            amp = new float[count];
            colors = new float[count * 16];

            for (int i = 0; i < count; i++)
            {
                double u = data[i * 6], v = data[i * 6 + 1];
                float weight = data[i * 6 + 5];

                // l and b are the galactic longitude and latitude, matching galDir.
                double l = (0.5 - u) * Math.PI * 2, b = (0.5 - v) * Math.PI;
                double[] g = galDir(gal, u, v);
                double[] right = new double[3], up = new double[3];

                for (int k = 0; k < 3; k++)
                {
                    // right and up are the unit tangents along longitude and latitude at the star,
                    // so each sprite is a square facing the eye.
                    right[k] = -Math.sin(l) * gal[0][k] + Math.cos(l) * gal[1][k];
                    up[k] = -Math.sin(b) * (Math.cos(l) * gal[0][k] + Math.sin(l) * gal[1][k])
                          + Math.cos(b) * gal[2][k];
                }

                // brighter stars get larger sprites
                double half = Math.toRadians((0.06 + 0.16 * weight) * 3.0);
                // The half size runs from 0.18 degrees at weight 0 to 0.66 degrees at weight 1.
                // Its tangent scales the tangent offsets.
                double t = Math.tan(half);

                // Corner offsets and texture coordinates in the same order as quad uses.
                float[][] sq = {{-1, -1, 0, 1}, {1, -1, 1, 1}, {1, 1, 1, 0}, {-1, 1, 0, 0}};

                for (int c = 0; c < 4; c++)
                {
                    for (int k = 0; k < 3; k++)
                        pos.put((float) ((g[k] + (right[k] * sq[c][0] + up[k] * sq[c][1]) * t) * R));

                    uv.put(sq[c][2]).put(sq[c][3]);
                }

                // Two triangles per star from its four consecutive vertices.
                int first = (i % BATCH) * 4;
                idx.put((short) first).put((short) (first + 1)).put((short) (first + 2));
                idx.put((short) first).put((short) (first + 2)).put((short) (first + 3));

                // Brightness factor from 0.42 at weight 0 to 1.2 at weight 1.
                float b2 = (0.35f + 0.65f * weight) * 1.2f;
                base[i * 3] = data[i * 6 + 2] * b2;
                base[i * 3 + 1] = data[i * 6 + 3] * b2;
                base[i * 3 + 2] = data[i * 6 + 4] * b2;

                // The fast wave runs at 1.2 to 4.2 radians per second and the slow modulating wave
                // at 0.25 to 1.15.
                rate[i * 2] = 1.2f + 3.0f * hash(i, 1);
                rate[i * 2 + 1] = 0.25f + 0.9f * hash(i, 2);
                phase[i * 2] = 6.2832f * hash(i, 3);
                phase[i * 2 + 1] = 6.2832f * hash(i, 4);
                // About one star in ten twinkles strongly at 0.85; the rest use 0.3 to 0.6.
                amp[i] = hash(i, 5) < 0.1f ? 0.85f : 0.3f + 0.3f * hash(i, 6);
            }

            // The colour buffer is not flipped here because fill writes and flips it before every
            // draw.
            pos.flip();
            uv.flip();
            idx.flip();
        }

        /**
         * A repeatable value in [0,1) for an index and a salt.
         */
        private static float hash(int i, int salt)
        {
            // The integer multiplications wrap around, which is intended for mixing. The low 24
            // bits divided by 2^24 give a value in [0, 1).
            int n = i * 374761393 + salt * 668265263;
            n = (n ^ (n >>> 13)) * 1274126177;
            n = n ^ (n >>> 16);
            return (n & 0xffffff) / 16777216f;
        }

        /** stars per draw call, so each call's vertex indices fit an unsigned short */
        private static final int BATCH = 65536 / 4;

        /** sine lookup table for the per-frame twinkle */
        private static final float[] SIN = new float[16384];

        static
        {
            for (int i = 0; i < SIN.length; i++)
                SIN[i] = (float) Math.sin(i * Math.PI * 2 / SIN.length);
        }

        private static float sin(double x)
        {
            // Subtraction binds tighter than &, so the mask is 16383. The cast to long keeps large
            // times from overflowing, and the mask wraps negative indices into range.
            return SIN[(int) ((long) (x * (SIN.length / (Math.PI * 2))) & SIN.length - 1)];
        }

        /** Fills the vertex colours for the given time and brightness. */
        void fill(double time, float bright, boolean twinkle)
        {
            // Must run before draw in each frame: it leaves the colour buffer flipped at position
            // 0, and draw does not rewind it.
            for (int i = 0; i < count; i++)
            {
                float tw = 1f;

                if (twinkle)
                {
                    float ph = sin(time * rate[i * 2] + phase[i * 2]);
                    float pred = sin(time * rate[i * 2 + 1] + phase[i * 2 + 1]);
                    // A twinkle factor of 1 ± amp, with the swing scaled to 55..100% by the slow
                    // wave and floored at 0.1. For example, amp 0.3 with ph = -1 and pred = 1
                    // gives 0.7.
                    tw = Math.max(0.1f, 1f + amp[i] * ph * (0.55f + 0.45f * pred));
                }

                float r = Math.min(1f, base[i * 3] * tw * bright);
                float g = Math.min(1f, base[i * 3 + 1] * tw * bright);
                float b = Math.min(1f, base[i * 3 + 2] * tw * bright);
                int o = i * 16;

                for (int c = 0; c < 4; c++)
                {
                    colors[o + c * 4] = r;
                    colors[o + c * 4 + 1] = g;
                    colors[o + c * 4 + 2] = b;
                    colors[o + c * 4 + 3] = 1f;
                }
            }

            col.clear();
            col.put(colors).flip();
        }

        /**
         * Uses client-side arrays, so the vertex, texture and colour arrays must be enabled by the
         * caller through ArtSky.arrays.
         */
        void draw()
        {
            for (int s = 0; s < count; s += BATCH)
            {
                int n = Math.min(BATCH, count - s);
                pos.position(s * 12);
                uv.position(s * 8);
                col.position(s * 16);
                idx.limit((s + n) * 6);
                idx.position(s * 6);
                GL11.glVertexPointer(3, 0, pos);
                GL11.glTexCoordPointer(2, 0, uv);
                GL11.glColorPointer(4, 0, col);
                GL11.glDrawElements(GL11.GL_TRIANGLES, idx);
            }

            idx.limit(count * 6);
            pos.rewind();
            uv.rewind();
            idx.rewind();
        }
    }

    /** A textured quad centred on direction d, scaled to the given distance. */
    private static void quad(Tessellator t, double[] d, double[] right, double[] up,
                             double frac, double dist)
    {
        // d is a unit direction, frac is the tangent of the half-angle, and dist pushes the quad
        // out to that distance.
        double[][] sq = {{-1, -1, 0, 1}, {1, -1, 1, 1}, {1, 1, 1, 0}, {-1, 1, 0, 0}};

        for (int c = 0; c < 4; c++)
        {
            t.addVertexWithUV((d[0] + (right[0] * sq[c][0] + up[0] * sq[c][1]) * frac) * dist,
                    (d[1] + (right[1] * sq[c][0] + up[1] * sq[c][1]) * frac) * dist,
                    (d[2] + (right[2] * sq[c][0] + up[2] * sq[c][1]) * frac) * dist,
                    sq[c][2], sq[c][3]);
        }
    }

    // ----- frame --------------------------------------------------------

    private void draw(float speed, float bright, boolean twinkle)
    {
        long now = System.nanoTime();
        // The first frame advances by 0, and any longer gap counts as at most 0.1 seconds, so a
        // pause does not make the scene jump.
        float dt = lastNanos == 0 ? 0 : Math.min(0.1f, (now - lastNanos) / 1.0E9f);
        lastNanos = now;
        clock = (clock + dt) % 100000.0;

        // Spin phase in turns; speed scales every animation rate below.
        for (int i = 0; i < spinPhase.length; i++)
            if (bodySpin[i] > 0)
                spinPhase[i] = (spinPhase[i] + dt * speed / bodySpin[i]) % 1.0;

        bands = (bands + dt * speed / BAND_PERIOD) % 1.0;
        galaxy = (galaxy + dt * speed / galPeriod) % 1.0;
        // The galaxy turns 360 degrees per skyTurnPeriod seconds.
        skyTurn = (skyTurn + dt * speed * 360f / skyTurnPeriod) % 360f;
        // SpaceStation.pace is given the current orbit, so the station's rate can vary along its
        // orbit.
        orbit = (orbit + dt * speed * SpaceStation.pace(orbit) / 360.0) % 1.0;

        // The ring angle takes 50 seconds per turn and the roll 240 seconds, both scaled by speed.
        ringAngle = (ringAngle + dt * speed * Math.PI * 2 / 50.0) % (Math.PI * 2);
        roll = (roll + dt * speed * Math.PI * 2 / 240.0) % (Math.PI * 2);
        travel = (travel + dt * speed) % 100000.0;

        // the sun moves three times faster while below the horizon
        sunAngle = (sunAngle + dt * speed * Math.PI * 2 / sunPeriod
                * (sun[1] < -0.05 ? 3.0 : 1.0))
            % (Math.PI * 2);
        // The sun is kept on the great circle spanned by sunStart and sunQ, so sun always stays a
        // unit vector.
        double co = Math.cos(sunAngle), si = Math.sin(sunAngle);

        for (int i = 0; i < 3; i++)
            sun[i] = sunStart[i] * co + sunQ[i] * si;

        // Relight when the sun has moved more than 0.05 degrees since the last relight, or when
        // the brightness has changed.
        if (dot(sun, litSun) < RELIGHT_COS || bright != litBright)
            relight(bright);

        // Runs every frame, after the sun has moved, because the glare, the sun face and the
        // station light all read sunVis and diamond.
        sunShadows();

        Tessellator t = Tessellator.instance;
        // Fills matrix before viewCone reads the view direction from it.
        ArtSky.eyeCentred(matrix);
        viewCone();

        ArtSky.begin();

        // galaxy and stars
        GL11.glPushMatrix();
        // Only the galaxy and stars turn; the pop below restores the matrix before the bodies are
        // drawn.
        GL11.glRotatef((float) skyTurn, skyAxis[0], skyAxis[1], skyAxis[2]);
        background.fill((float) galaxy, bright, 0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, bgTexture);
        ArtSky.arrays(true);
        background.draw();

        stars.fill(clock, bright, twinkle);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, starTexture);

        // Additive blending so the star sprites brighten what lies behind them; normal alpha
        // blending is restored right after.
        OpenGlHelper.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ONE, GL11.GL_ZERO);
        stars.draw();
        OpenGlHelper.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        ArtSky.arrays(false);

        // darkening towards the nadir
        GL11.glPopMatrix();
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        float[] edge = {0, -8, -25, -50, -90};
        float[] stop = {0, 0.35f, 0.75f, 0.93f, 0.97f};

        // The gradient is drawn only when the lowest visible elevation, the view elevation minus
        // the cone, is under 2 degrees. Looking at the horizon with a 50-degree cone, for example,
        // gives -50, so it is drawn.
        boolean hole = hasAbyss && Math.toDegrees(Math.asin(forward[1])) - viewCone < 2;

        if (hole)
            t.startDrawingQuads();

        // Four bands between 0, -8, -25, -50 and -90 degrees, with alpha rising from 0 to 0.97 and
        // interpolated across each band.
        for (int row = 0; hole && row < edge.length - 1; row++)
        {
            double e0 = Math.toRadians(edge[row]), e1 = Math.toRadians(edge[row + 1]);

            for (int col = 0; col < 48; col++)
            {
                double a0 = col / 48.0 * Math.PI * 2, a1 = (col + 1) / 48.0 * Math.PI * 2;
                t.setColorRGBA_F(0, 0, 0, stop[row]);
                ArtSky.vertex(t, a0, e0);
                ArtSky.vertex(t, a1, e0);
                t.setColorRGBA_F(0, 0, 0, stop[row + 1]);
                ArtSky.vertex(t, a1, e1);
                ArtSky.vertex(t, a0, e1);
            }
        }

        if (hole)
            t.draw();

        // bodies other than the ringed one
        ArtSky.arrays(true);

        for (int i = 0; i < body.length; i++)
        {
            // The ringed body is drawn later with depth testing. The limb body gets 2 extra
            // degrees of margin so its glow is not culled.
            if (i == ringBody || !onScreen(bodyDir[i], body[i][2] + (i == limbBody ? 2 : 0)))
                continue;

            if (bodyTexture[i] != -1)
            {
                GL11.glEnable(GL11.GL_TEXTURE_2D);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, bodyTexture[i]);
            }
            else
                GL11.glDisable(GL11.GL_TEXTURE_2D);

            // Sheared bodies get the band phase and use draw; the others pass 0 and use drawOnce.
            boolean swirling = bodyShear[i] != 0;
            bodies[i].fill(swirling ? (float) bands : 0f, bright, -(float) spinPhase[i]);
            if (swirling)
                bodies[i].draw();
            else
                bodies[i].drawOnce();
        }

        ArtSky.arrays(false);

        // The glow is drawn additively after the plain bodies so it lands on top of them.
        boolean limb = limbBody >= 0 && onScreen(bodyDir[limbBody], body[limbBody][2] + 2);

        GL11.glDisable(GL11.GL_TEXTURE_2D);
        OpenGlHelper.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ONE, GL11.GL_ZERO);

        if (limb)
            drawLimb(t, bright);

        // ringed body, its lightning and its rings, depth tested against each other
        if (ringBody >= 0 && onScreen(bodyDir[ringBody], body[ringBody][2] * ringTo * 1.10))
        {
            // Depth testing is enabled only for the ringed body, its lightning and its rings, so
            // the rings pass in front of and behind the planet correctly.
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glDepthFunc(GL11.GL_LEQUAL);
            GL11.glDepthMask(true);
            OpenGlHelper.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);

            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, bodyTexture[ringBody]);

            ArtSky.arrays(true);
            bodies[ringBody].fill((float) bands, bright, -(float) spinPhase[ringBody]);
            if (bodyShear[ringBody] != 0)
                bodies[ringBody].draw();
            else
                bodies[ringBody].drawOnce();
            ArtSky.arrays(false);

            // The depth mask is off so the lightning and the ring quads test against the planet
            // without writing depth.
            GL11.glDepthMask(false);
            drawLightning(t, bright);

            OpenGlHelper.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
            // litFace was set by the last Rings.light call, which chooses the lit or unlit row
            // texture.
            GL11.glBindTexture(GL11.GL_TEXTURE_2D,
                    rings.litFace() ? ringLitTexture : ringUnlitTexture);
            ArtSky.arrays(true);
            rings.draw();
            ArtSky.arrays(false);

            GL11.glDepthMask(true);
            // The depth buffer is cleared so nothing drawn later tests against the ringed body.
            GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
            GL11.glDepthMask(false);
            OpenGlHelper.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ONE, GL11.GL_ZERO);
        }

        // sun, glare and limb flare
        GL11.glEnable(GL11.GL_TEXTURE_2D);

        // The sun sprite's frame turns one degree per second of clock, which slowly rotates the
        // spikes.
        double spin = clock * 360.0 / 360.0;
        double radian = Math.toRadians(spin);

        double[] sm = sun;
        // Inverts dir to get the sun's azimuth and elevation; the clamp keeps asin defined.
        double az = Math.toDegrees(Math.atan2(sm[0], -sm[2]));
        double el = Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, sm[1]))));
        double[] east = east(az), north = north(az, el);
        double[] ax = new double[3], ff = new double[3];

        for (int i = 0; i < 3; i++)
        {
            ax[i] = east[i] * Math.cos(radian) + north[i] * Math.sin(radian);
            ff[i] = north[i] * Math.cos(radian) - east[i] * Math.sin(radian);
        }

        float curve = (float) sunVis;
        float then = (float) diamond;
        // Flickering glare strength, scaled by the larger of the sun's visibility and 0.8 times
        // the flare. The glare therefore persists while the flare shows at the limb.
        float glare = (float) (0.22 * (0.88 + 0.12 * Math.sin(clock * 0.41))) * Math.max(curve, 0.8f * then);
        // Sun face alpha with a slow flicker between 0.8 and 1.0, scaled by how much of the sun is
        // uncovered.
        float face = (float) (0.90 + 0.10 * Math.sin(clock * 1.7) * Math.sin(clock * 0.53 + 1)) * curve;

        GL11.glBindTexture(GL11.GL_TEXTURE_2D, glareTexture);
        t.startDrawingQuads();

        // startDrawingQuads and draw run even when nothing is added, so each begin has its
        // matching end.
        if (glare > 0.002f)
        {
            t.setColorRGBA_F(sunTint[0], sunTint[1], sunTint[2], glare * bright);
            // The glare centres on the flare point when the flare is stronger than the visible
            // sun.
            quad(t, then > curve ? diamondAt : sun, east, north, Math.tan(Math.toRadians(40)), 45);
        }

        t.draw();

        GL11.glBindTexture(GL11.GL_TEXTURE_2D, sunTexture);
        t.startDrawingQuads();

        if (face > 0.002f)
        {
            t.setColorRGBA_F(sunTint[0], sunTint[1], sunTint[2], face * bright);
            // 16 degrees matches the half-width the sun image was generated for, so its disc and
            // spikes keep their angular sizes.
            quad(t, sun, ax, ff, Math.tan(Math.toRadians(16)), 45);
        }

        // The limb flare uses the sun texture, smaller, at the edge point nearest the sun.
        if (then > 0.01f)
        {
            t.setColorRGBA_F(1f, 0.97f, 0.9f, Math.min(1f, 1.3f * then) * bright);
            quad(t, diamondAt, ax, ff, Math.tan(Math.toRadians(11)), 45);
        }

        t.draw();

        // station
        if (station != null)
        {
            // The station light dims as the sun is covered.
            float[] light = {sunLight[0] * curve, sunLight[1] * curve, sunLight[2] * curve};
            // With a limb body, the station uses its direction; otherwise it uses straight down.
            double[] cam = limbBody >= 0 ? bodyDir[limbBody] : new double[] {0, -1, 0};
            // Shade runs from 0 when the sun lies on that direction to 1 when it is opposite.
            float shade = limbBody >= 0 ? (float) ((1 - dot(sun, cam)) * 0.5) : 0;
            station.draw(orbit, ringAngle, roll, clock, travel, bright, sun, light, cam,
                    shade, shine, starTexture, forward, viewCone);
        }

        ArtSky.end();
    }

    /** Reads the view direction and the half-diagonal view angle from the matrices. */
    private void viewCone()
    {
        // Matrix elements 2, 6 and 10 are the third row of the column-major view matrix. Negated,
        // they give the camera's forward direction in sky space.
        double fx = -matrix.get(2), fy = -matrix.get(6), fz = -matrix.get(10);
        double len = Math.sqrt(fx * fx + fy * fy + fz * fz);
        forward[0] = fx / len;
        forward[1] = fy / len;
        forward[2] = fz / len;

        projection.clear();
        GL11.glGetFloat(GL11.GL_PROJECTION_MATRIX, projection);

        // For a perspective matrix, elements 0 and 5 hold the cotangents of the half field of
        // view. For example, a 70-degree vertical view at 16:9 gives tangents 1.25 and 0.70 and a
        // cone of about 55 degrees.
        double tanX = 1 / Math.abs(projection.get(0));
        double tanY = 1 / Math.abs(projection.get(5));
        viewCone = Math.toDegrees(Math.atan(Math.sqrt(tanX * tanX + tanY * tanY)));
    }

    /** Whether something of the given angular radius around dir can be in view. */
    private boolean onScreen(double[] dir, double radius)
    {
        // The clamp keeps acos defined. The 2-degree extra margin avoids popping at the screen
        // edge.
        double dot = Math.max(-1, Math.min(1, dot(dir, forward)));
        return Math.toDegrees(Math.acos(dot)) < viewCone + radius + 2;
    }

    /**
     * Needs relightLimb to have filled limbLight, which buildScene ensures through relight.
     */
    private void drawLimb(Tessellator t, float bright)
    {
        float[] p = limbPos;
        float[] k = limbLight;
        t.startDrawingQuads();

        // Four vertices per quad, in the order buildLimb laid them out, with a warm tint.
        for (int i = 0, v = 0; i < k.length; i++, v += 3)
        {
            float g = k[i] * bright;
            t.setColorRGBA_F(g, g * 0.85f, g * 0.75f, 1);
            t.addVertex(p[v], p[v + 1], p[v + 2]);
        }

        t.draw();
    }

    /** Glow rings around the limb body, as quads between offsets from its edge. */
    private void buildLimb()
    {
        float[] b = body[limbBody];
        double[] z = dir(b[0], b[1]);
        double[] east = east(b[0]);
        double[] north = north(b[0], b[1]);
        // offsets in degrees beyond the edge, and the glow weight at each
        double[] edge = {-0.25, 0.0, 0.5, 1.6};
        float[] weight = {1f, 1f, 0.47f, 0f};
        int segs = 96;
        // Three bands of 96 segments with four vertices each, 1152 vertices in all.
        int verts = (edge.length - 1) * segs * 4;
        limbPos = new float[verts * 3];
        limbSide = new float[verts * 3];
        limbK = new float[verts];
        limbLight = new float[verts];
        int v = 0;

        for (int ring = 0; ring < edge.length - 1; ring++)
        {
            for (int s = 0; s < segs; s++)
            {
                for (int c = 0; c < 4; c++)
                {
                    // Corners 1 and 2 take the next segment and corners 2 and 3 the next offset,
                    // so each quad spans one segment and one band.
                    int seg = s + (c == 1 || c == 2 ? 1 : 0);
                    int e = ring + (c >= 2 ? 1 : 0);
                    double a = Math.PI * 2 * seg / segs;
                    // The ring lies at the body's angular radius plus the offset, from just inside
                    // the edge to 1.6 degrees beyond it.
                    double off = Math.toRadians(b[2] + edge[e]);

                    for (int i = 0; i < 3; i++)
                    {
                        double side = east[i] * Math.cos(a) + north[i] * Math.sin(a);
                        limbSide[v * 3 + i] = (float) side;
                        // Placed at 0.8 of the sphere radius, inside the background sphere.
                        // limbSide keeps the outward sky-plane direction for relighting.
                        limbPos[v * 3 + i] = (float) ((z[i] * Math.cos(off) + side * Math.sin(off)) * R * 0.8);
                    }

                    limbK[v] = weight[e];
                    v++;
                }
            }
        }
    }

    private void buildScene(float[] ringAlpha)
    {
        // Each body mesh is built first, because building the ringed body sets the frame that
        // Rings and stormSites use.
        for (int i = 0; i < body.length; i++)
            bodies[i] = buildBody(i);

        if (limbBody >= 0)
            buildLimb();

        rings = null;
        stormSites = new float[0];

        // Rings exist only when a ringed body was configured and its map decoded; otherwise there
        // are no storm sites.
        if (ringBody >= 0 && ringAlpha != null)
        {
            rings = new Rings(giantCentre, giantRadius, giantRight, giantFront, ringAlpha, ringFrom, ringTo);
            stormSites = stormSites();
        }

        // Relit at full brightness so the first frame has colours; draw relights at the real
        // brightness.
        relight(1f);
        sunShadows();
    }

    /** Storm positions in two latitude belts of the ringed body. */
    private float[] stormSites()
    {
        int count = stormCount;
        float[] sites = new float[count * 3];

        for (int s = 0; s < count; s++)
        {
            // Half the sites fall in a belt centred at 28 degrees north and half at 24 degrees
            // south, each spread ±15 degrees.
            double lat = Math.toRadians((Stars.hash(s, 21) < 0.5f ? 28.0 : -24.0)
                    + (Stars.hash(s, 22) - 0.5f) * 30.0);
            // Longitudes stay within 70 degrees of giantFront, on the side of the body facing the
            // eye.
            double lon = Math.toRadians((Stars.hash(s, 23) - 0.5f) * 140.0);

            for (int i = 0; i < 3; i++)
            {
                // Unit vectors in the ringed body's frame; drawLightning scales them by
                // giantRadius.
                sites[s * 3 + i] = (float) (giantAxis[i] * Math.sin(lat) + (giantRight[i] * Math.sin(lon)
                        + giantFront[i] * Math.cos(lon)) * Math.cos(lat));
            }
        }

        return sites;
    }

    // ----- lightning ----------------------------------------------------

    /** Flashes at storm sites on the night side of the ringed body. */
    private void drawLightning(Tessellator t, float bright)
    {
        // Flashes reuse the star sprite and additive blending.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, starTexture);
        OpenGlHelper.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ONE, GL11.GL_ZERO);

        double[] sn = sun, c = giantCentre;
        double tan = Math.tan(Math.toRadians(1.4));

        t.startDrawingQuads();

        for (int s = 0; s < stormSites.length / 3; s++)
        {
            double sx = stormSites[s * 3], sy = stormSites[s * 3 + 1], sz = stormSites[s * 3 + 2];

            // only on the night side
            double front = -(sx * sn[0] + sy * sn[1] + sz * sn[2]);
            // front is positive where the site faces away from the sun. Below 0.08 nothing is
            // drawn, and the next 0.15 fades the flash in.
            if (front < 0.08)
                continue;

            // Each storm has its own rate and offset, so strikes do not line up across sites.
            double local = clock * (0.55 + 0.5 * Stars.hash(s, 24)) + s * 0.37;
            long event = (long) Math.floor(local);
            // A site strikes in about a quarter of its cycles, chosen by hashing the cycle number.
            if (Stars.hash((int) (event * 31 + s), 25) > 0.25f)
                continue;                                  // no strike in this cycle
            // Three gaussian pulses at 0.30, 0.38 and 0.52 of the cycle give a triple flicker.
            double since = local - event, flare = Math.exp(-Math.pow((since - 0.30) / 0.025, 2))
                + 0.7 * Math.exp(-Math.pow((since - 0.38) / 0.02, 2))
                + 0.45 * Math.exp(-Math.pow((since - 0.52) / 0.035, 2));
            flare *= Math.min(1.0, (front - 0.08) / 0.15) * bright;
            if (flare < 0.01)
                continue;

            // Sky position of the site on the body's surface.
            double[] site = {c[0] + sx * giantRadius, c[1] + sy * giantRadius, c[2] + sz * giantRadius};
            double len = Math.sqrt(dot(site, site));
            double[] at = {site[0] / len, site[1] / len, site[2] / len};
            double az = Math.toDegrees(Math.atan2(at[0], -at[2]));
            double el = Math.toDegrees(Math.asin(at[1]));

            t.setColorRGBA_F((float) (0.75 * flare), (float) (0.85 * flare), (float) Math.min(1.0, flare), 1f);
            // The quad is placed one unit nearer the eye than the surface point, so it is in front
            // of the surface for the depth test.
            quad(t, at, east(az), north(az, el), tan * (0.7 + 0.6 * Stars.hash(s, 26)), len - 1);
        }

        t.draw();
    }

    // ----- rings --------------------------------------------------------

    /**
     * The ring plane of the ringed body as a mesh of concentric rows.
     */
    static final class Rings
    {
        /**
         * Ten concentric rows from the inner to the outer radius, each with 257 vertices, so the
         * seam is duplicated.
         */
        private static final int ROWS = 10;
        private static final int SEGS = 256;

        /**
         * The ring limits in body radii, used by opacityAt.
         */
        private final double R0, R1;
        private final FloatBuffer pos, uv, col;
        private final ShortBuffer idx;
        /**
         * Per vertex: radius in body radii, the cosine and sine of its angle, and the unit
         * direction from the eye, all kept for light.
         */
        private final float[] rho, cs, sn, dirs, colors;
        private final float[] opacity; // opacity profile from R0 to R1
        /**
         * Starts true; light updates it.
         */
        private boolean litFace = true;

        Rings(double[] c, double radius, double[] right, double[] front,
              float[] opacity, double from, double to)
        {
            this.R0 = from;
            this.R1 = to;
            this.opacity = opacity;

            // 2570 vertices, within the range of short indices.
            int verts = ROWS * (SEGS + 1);
            pos = BufferUtils.createFloatBuffer(verts * 3);
            uv = BufferUtils.createFloatBuffer(verts * 2);
            col = BufferUtils.createFloatBuffer(verts * 4);
            rho = new float[verts];
            cs = new float[verts];
            sn = new float[verts];
            dirs = new float[verts * 3];
            colors = new float[verts * 4];

            for (int row = 0; row < ROWS; row++)
            {
                double r = from + (to - from) * row / (double) (ROWS - 1);

                for (int col = 0; col <= SEGS; col++)
                {
                    double a = Math.PI * 2 * col / (double) SEGS;
                    int v = row * (SEGS + 1) + col;
                    rho[v] = (float) r;
                    cs[v] = (float) Math.cos(a);
                    sn[v] = (float) Math.sin(a);

                    double[] p = new double[3];

                    // Each point lies in the plane spanned by right and front around the centre,
                    // at r body radii.
                    for (int i = 0; i < 3; i++)
                        p[i] = c[i] + radius * r * (right[i] * Math.cos(a) + front[i] * Math.sin(a));

                    double k = Math.sqrt(dot(p, p));

                    for (int i = 0; i < 3; i++)
                    {
                        // Absolute puts leave the buffer positions at 0, so pos and uv need no
                        // flip.
                        pos.put(v * 3 + i, (float) p[i]);
                        dirs[v * 3 + i] = (float) (p[i] / k);
                    }

                    // u runs from 0 at the inner edge to 1 at the outer edge; v = 0.5 samples the
                    // middle of the one-pixel-high row.
                    uv.put(v * 2, (float) ((r - from) / (to - from))).put(v * 2 + 1, 0.5f);
                }
            }

            // Two triangles per quad between neighbouring rows.
            idx = BufferUtils.createShortBuffer((ROWS - 1) * SEGS * 6);

            for (int row = 0; row < ROWS - 1; row++)
            {
                for (int col = 0; col < SEGS; col++)
                {
                    int a = row * (SEGS + 1) + col, b = a + SEGS + 1;
                    idx.put((short) a).put((short) b).put((short) (a + 1));
                    idx.put((short) (a + 1)).put((short) b).put((short) (b + 1));
                }
            }

            idx.flip();
        }

        /** Opacity at a distance from the centre, in body radii; 0 outside the rings. */
        double opacityAt(double r)
        {
            if (r <= R0 || r >= R1)
                return 0;

            // Linear interpolation with samples at pixel centres. For example, with four samples
            // and rings from 1 to 2, r = 1.5 gives a = 1.5, the mean of samples 1 and 2. Indices
            // are clamped at both ends.
            double a = (r - R0) / (R1 - R0) * opacity.length - 0.5;
            int i = (int) Math.floor(a);
            double frac = a - i;
            int max = opacity.length - 1;
            int aa = Math.max(0, Math.min(max, i));
            int bb = Math.max(0, Math.min(max, i + 1));
            return opacity[aa] * (1 - frac) + opacity[bb] * frac;
        }

        /** Whether the sun shines on the face of the rings being drawn. */
        boolean litFace()
        {
            return litFace;
        }

        /**
         * Recomputes the vertex colours for the sun direction, including the body's
         * shadow on the rings and forward scattering on the unlit face.
         */
        void light(double[] sun, double[] axis, double[] right, double[] front, float bright)
        {
            // along is the sun's component on the ring normal; its sign says which face the sun
            // lights.
            double along = dot(sun, axis);
            litFace = along > 0;

            // The lit face brightens steeply with the sun's height (along = 0.1 gives 0.61). The
            // unlit face gets a dim 0.10 to 0.45 from light passing through.
            double base = litFace ? 0.30 + 0.70 * Math.pow(along, 0.35) : 0.10 + 0.35 * Math.pow(-along, 0.35);

            double ax = dot(sun, right), ay = dot(sun, front);

            for (int i = 0; i < rho.length; i++)
            {
                double r = rho[i];
                // The point's position along the sun's in-plane direction, in body radii. A
                // negative value puts the point on the far side of the body from the sun.
                double sweep = r * (cs[i] * ax + sn[i] * ay);
                double shadow = 1;

                if (sweep < 0)
                {
                    // behind the body: smooth edge of its shadow
                    double chord = Math.sqrt(Math.max(0, r * r - sweep * sweep));
                    // chord measures how far the point sits from the line through the centre along
                    // the sun. Points within about one body radius are shaded, with an edge
                    // between 0.96 and 1.04.
                    double edge = Math.max(0, Math.min(1, (chord - 0.96) / 0.08));
                    // Smoothstep of the edge value, so the shadow boundary has no kinks.
                    shadow = edge * edge * (3 - 2 * edge);
                }

                double back = 0;

                if (!litFace)
                {
                    double d = dirs[i * 3] * sun[0] + dirs[i * 3 + 1] * sun[1] + dirs[i * 3 + 2] * sun[2];
                    double viewAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, d))));
                    // Forward scattering on the unlit face: a gaussian with a 14-degree scale (392
                    // = 2 * 14²) in the angle between the point and the sun, peaking at 1.3.
                    back = 1.3 * Math.exp(-viewAngle * viewAngle / 392.0);
                }

                // The result is grey and clamped to 1; the ring colour comes from the texture.
                float g = (float) Math.min(1, (base + back) * shadow * bright);
                colors[i * 4] = colors[i * 4 + 1] = colors[i * 4 + 2] = g;
                colors[i * 4 + 3] = 1;
            }

            // Rewritten and flipped so draw sees the new colours from position 0.
            col.clear();
            col.put(colors).flip();
        }

        void draw()
        {
            pos.rewind();
            uv.rewind();
            col.rewind();
            idx.rewind();
            GL11.glVertexPointer(3, 0, pos);
            GL11.glTexCoordPointer(2, 0, uv);
            GL11.glColorPointer(4, 0, col);
            GL11.glDrawElements(GL11.GL_TRIANGLES, idx);
        }

        /**
         * These copy methods read with absolute gets, so the buffer positions used by draw are
         * left unchanged. Each returns a fresh array.
         */
        float[] positionsCopy()
        {
            float[] a = new float[rho.length * 3];

            for (int i = 0; i < a.length; i++)
                a[i] = pos.get(i);

            return a;
        }

        float[] uvCopy()
        {
            float[] a = new float[rho.length * 2];

            for (int i = 0; i < a.length; i++)
                a[i] = uv.get(i);

            return a;
        }

        float[] colorsCopy()
        {
            return colors.clone();
        }

        short[] indicesCopy()
        {
            short[] a = new short[idx.limit()];

            for (int i = 0; i < a.length; i++)
                a[i] = idx.get(i);

            return a;
        }
    }

    /**
     * null before upload and after release.
     */
    SkyMesh body(int i)
    {
        return bodies[i];
    }

    SkyMesh backgroundMesh()
    {
        return background;
    }

    // ----- lighting -----------------------------------------------------

    /**
     * Per-vertex data of a body kept for relighting.
     */
    private static final class Lit
    {
        /**
         * normal has three floats per vertex. mu is the view cosine from buildBody and sqrtMu its
         * square root, stored to avoid recomputing it. tint is the flat colour or white.
         */
        float[] normal;
        float[] sqrtMu;
        float[] mu;
        float[] tint;
    }

    /**
     * Records the sun and brightness so the test in draw can skip relighting until either one
     * changes.
     */
    private void relight(float bright)
    {
        System.arraycopy(sun, 0, litSun, 0, 3);
        litBright = bright;

        for (int i = 0; i < body.length; i++)
            relightBody(i);

        if (limbBody >= 0)
            relightLimb();

        if (rings != null)
            rings.light(sun, giantAxis, giantRight, giantFront, litBright);
    }

    /**
     * Shades the vertices of a body for the current sun, with the ring shadow on the
     * ringed body.
     */
    private void relightBody(int i)
    {
        Lit lit = this.lit[i];
        SkyMesh mesh = bodies[i];
        double[] sun = this.sun, axis = giantAxis;
        // The ring shadow applies only to the ringed body, and only once its rings exist.
        boolean ring = i == ringBody && rings != null;
        double sunAxis = ring ? dot(sun, axis) : 0;
        int verts = lit.sqrtMu.length;

        for (int v = 0; v < verts; v++)
        {
            double nx = lit.normal[v * 3], ny = lit.normal[v * 3 + 1], nz = lit.normal[v * 3 + 2];
            // d is the cosine between the surface normal and the sun.
            double d = nx * sun[0] + ny * sun[1] + nz * sun[2];

            double k;

            if (rock[i])
            {
                // Rocky shading 2d / (d + mu) gives 0.95 where d equals mu and brightens towards
                // the limb. The small term avoids dividing by zero.
                k = d > 0 ? (2.0 * d / (d + lit.mu[v] + 1.0e-4)) * 0.95 : 0;
            }
            else
            {
                // Other bodies get a soft terminator from d = -0.06 to 0.24, times limb darkening
                // from 0.45 at the rim to 1 facing the eye.
                double hard = Math.max(0, Math.min(1, (d + 0.06) / 0.30));
                k = hard * (0.45 + 0.55 * lit.sqrtMu[v]);
            }

            // shadow of the rings, found where the ray towards the sun crosses the ring plane
            if (ring && k > 0)
            {
                // The normal doubles as a point on the unit body sphere. The ray towards the sun
                // can reach the ring plane only from the side away from the sun, where av and
                // sunAxis have opposite signs.
                double av = nx * axis[0] + ny * axis[1] + nz * axis[2];
                if (av * sunAxis < 0)
                {
                    // Solves (n + t * sun) · axis = 0 for t, giving the crossing point in body
                    // radii from the centre. The rings block up to 90% of the light there.
                    double dist = -av / sunAxis;
                    double px = nx + dist * sun[0], py = ny + dist * sun[1], pz = nz + dist * sun[2];
                    double gr = Math.sqrt(px * px + py * py + pz * pz);
                    k *= 1 - 0.90 * rings.opacityAt(gr);
                }
            }

            // A small ambient term keeps the night side from being completely black.
            float shade = (float) (k + 0.012);

            mesh.shade(v, shade * sunLight[0] * lit.tint[0], shade * sunLight[1] * lit.tint[1],
                    shade * sunLight[2] * lit.tint[2]);
        }
    }

    private void relightLimb()
    {
        double[] s = sun, z = bodyDir[limbBody];
        double d = dot(s, z);
        // near is 1 when the sun sits at or behind the body's edge and falls to 0 ten degrees
        // beyond it. For example, a 20-degree body with the sun 25 degrees from its centre gives
        // 0.5.
        double near = Math.max(0, Math.min(1, 1 - (angle(s, z) - body[limbBody][2]) / 10));

        // The sun's direction projected onto the sky plane around the body; pk is its length.
        double px = s[0] - d * z[0], py = s[1] - d * z[1], pz = s[2] - d * z[2];
        double pk = Math.sqrt(px * px + py * py + pz * pz);

        for (int i = 0; i < limbK.length; i++)
        {
            double sx = limbSide[i * 3], sy = limbSide[i * 3 + 1], sz = limbSide[i * 3 + 2];
            // across ramps from -0.05 to 0.30 as the glow point turns towards the sun.
            double across = Math.max(0, Math.min(1, (sx * s[0] + sy * s[1] + sz * s[2] + 0.05) / 0.35));
            // plume favours the side facing the sun's projection; 0.5 is used when the sun lies
            // almost straight behind or in front.
            double plume = pk > 1.0e-3 ? Math.max(0, (sx * px + sy * py + sz * pz) / pk) : 0.5;

            // A sunward rim term plus a flare term that grows as the sun nears the limb, both
            // weighted by the band weight.
            limbLight[i] = limbK[i] * (float) (0.35 * across + 1.10 * near * (0.30 + 0.70 * plume));
        }
    }

    /** How much of the sun is covered by bodies and rings, and the limb flare. */
    private void sunShadows()
    {
        double[] s = sun;
        double vis = 1.0;

        for (int i = 0; i < body.length; i++)
        {
            // Bodies under 2 degrees in radius never dim the sun.
            if (body[i][2] < 2)
                continue;             // too small to cover the sun

            // The factors multiply, so overlapping bodies each remove their share.
            vis *= uncover(angle(s, bodyDir[i]) - body[i][2]);
        }

        // The rings dim the sun by their opacity where the line to the sun crosses them.
        if (rings != null)
            vis *= ringTransmission(s);

        sunVis = vis;
        diamond = 0;
        if (limbBody < 0)
            return;

        double[] z = bodyDir[limbBody];
        double gZ = angle(s, z) - body[limbBody][2];

        // A gaussian in the gap between the sun and the limb: 1 when the sun's centre is exactly
        // on the edge, and about 0.43 at a gap of ±1 degree.
        diamond = Math.exp(-gZ * gZ / 1.2);
        // diamondAt is updated only when the flare is visible; otherwise it keeps its old value,
        // which draw then does not use.
        if (diamond > 0.01)
        {
            double d = dot(s, z);
            double[] sp = {s[0] - d * z[0], s[1] - d * z[1], s[2] - d * z[2]};
            sp = norm(sp);

            // The flare point lies on the body's edge, on the great circle from the body's centre
            // towards the sun.
            double ang = Math.toRadians(body[limbBody][2]);
            for (int i = 0; i < 3; i++)
                diamondAt[i] = z[i] * Math.cos(ang) + sp[i] * Math.sin(ang);
        }
    }

    /** Visible part of the sun for the gap in degrees between it and a body's edge. */
    private static double uncover(double limbGap)
    {
        // 0 when the sun's centre is 0.45 degrees inside the edge and 1 when it is 0.45 degrees
        // outside, linear between. Negative gaps mean overlap.
        return Math.max(0, Math.min(1, (limbGap + 0.45) / 0.90));
    }

    /** Light let through by the rings along a direction. */
    private double ringTransmission(double[] pos)
    {
        // A line almost parallel to the ring plane never crosses it and passes all light.
        double d = dot(pos, giantAxis);
        if (Math.abs(d) < 1.0e-6)
            return 1.0;

        // t is the distance along the line from the eye where it meets the ring plane through
        // giantCentre. A zero or negative t means the plane lies behind the eye.
        double t = dot(giantCentre, giantAxis) / d;
        if (t <= 0)
            return 1.0;

        double px = pos[0] * t - giantCentre[0];
        double py = pos[1] * t - giantCentre[1];
        double pz = pos[2] * t - giantCentre[2];
        // Distance from the centre in body radii, the unit opacityAt expects.
        double radial = Math.sqrt(px * px + py * py + pz * pz) / giantRadius;

        return 1 - rings.opacityAt(radial);
    }

    /** Angle between two unit vectors, in degrees. */
    private static double angle(double[] a, double[] b)
    {
        // The clamp keeps acos defined when rounding pushes the dot product just past ±1.
        double d = Math.max(-1, Math.min(1, dot(a, b)));
        return Math.toDegrees(Math.acos(d));
    }
}
