/*
 * Manages 3D cosmetic models for three player slots (hats, wings and tails). Built-in definitions
 * are merged with a list parsed from a server manifest. Models are loaded into a shared cache
 * keyed by slot and id: built-ins are parsed on the calling thread, and downloaded ones are
 * fetched and parsed on daemon worker threads. A render call looks up the definition, starts a
 * load if the entry is not cached, and returns false until it is. Once cached, it uploads the
 * texture on first use and draws the model with a pose map. The pose maps come from time-based
 * animators that keep per-subject state in weak maps. The cache, in-flight and failure maps are
 * shared between the render thread and the workers.
 */
package net.minecraft.client.milltina;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public final class ModelCosmetics
{

    /**
     * Embedded geometry JSON for the built-in wings. Its bone names (left_dwing, right_dtip and so
     * on) are the keys wingPose fills, so renaming a bone here drops its animation. The left mount
     * carries a negative x scale, which is why wingPose can hand both sides the same rotation
     * arrays.
     */
    private static final String ENDER_DRAGON_WINGS = "{\"format_version\":\"1.12.0\",\"minecraft:geometry\":[{\"description\":{\"identifier\":\"geometry.enderdragon_wings\",\"texture_width\":256,\"texture_height\":256},\"bones\":[{\"name\":\"right_dmount\",\"pivot\":[-4.0,22.5,2.75],\"rotation\":[-70.0,30.0,20.0],\"milltina_scale\":[0.17,0.17,0.17]},{\"name\":\"right_dwing\",\"parent\":\"right_dmount\",\"pivot\":[-4.0,22.5,2.75],\"cubes\":[{\"origin\":[-60.0,18.5,-1.25],\"size\":[56,8,8],\"uv\":[112,88]},{\"origin\":[-60.0,22.5,4.75],\"size\":[56,0,56],\"uv\":[-56,88]}]},{\"name\":\"right_dtip\",\"parent\":\"right_dwing\",\"pivot\":[-60.0,22.5,2.75],\"cubes\":[{\"origin\":[-116.0,20.5,0.75],\"size\":[56,4,4],\"uv\":[112,136]},{\"origin\":[-116.0,22.5,4.75],\"size\":[56,0,56],\"uv\":[-56,144]}]},{\"name\":\"left_dmount\",\"pivot\":[4.0,22.5,2.75],\"rotation\":[-70.0,-30.0,-20.0],\"milltina_scale\":[-0.17,0.17,0.17]},{\"name\":\"left_dwing\",\"parent\":\"left_dmount\",\"pivot\":[4.0,22.5,2.75],\"cubes\":[{\"origin\":[-52.0,18.5,-1.25],\"size\":[56,8,8],\"uv\":[112,88]},{\"origin\":[-52.0,22.5,4.75],\"size\":[56,0,56],\"uv\":[-56,88]}]},{\"name\":\"left_dtip\",\"parent\":\"left_dwing\",\"pivot\":[-52.0,22.5,2.75],\"cubes\":[{\"origin\":[-108.0,20.5,0.75],\"size\":[56,4,4],\"uv\":[112,136]},{\"origin\":[-108.0,22.5,4.75],\"size\":[56,0,56],\"uv\":[-56,144]}]}]}]}";
    /**
     * Besides naming the built-in hat, renderOnHead compares the requested id against this to pick
     * catPose and the floating Zs.
     */
    static final String SLEEPY_CAT_ID = "sleepycat";
    /**
     * Embedded geometry for the built-in cat hat. The bones cat_body, cat_head, cat_ear_r,
     * cat_ear_l and cat_tail2 are the keys catPose writes.
     */
    private static final String SLEEPY_CAT = "{\"format_version\":\"1.12.0\",\"minecraft:geometry\":[{\"description\":{\"identifier\":\"geometry.sleepycat\",\"texture_width\":64,\"texture_height\":32},\"bones\":[{\"name\":\"cat\",\"pivot\":[0.0,32.45,0.0],\"milltina_scale\":[0.5,0.5,0.5]},{\"name\":\"cat_body\",\"parent\":\"cat\",\"pivot\":[0,32.45,-8.5],\"rotation\":[90.0,0.0,0.0],\"cubes\":[{\"origin\":[-2,13.45,-8.5],\"size\":[4,16,6],\"uv\":[20,0]}]},{\"name\":\"cat_head\",\"parent\":\"cat\",\"pivot\":[0,36.25,-7.0],\"rotation\":[8.0,0.0,14.0],\"cubes\":[{\"origin\":[-2.5,34.25,-10.0],\"size\":[5,4,5],\"uv\":[0,0]},{\"origin\":[-1.5,34.25,-11.0],\"size\":[3,2,2],\"uv\":[0,24]}]},{\"name\":\"cat_ear_r\",\"parent\":\"cat_head\",\"pivot\":[-1.5,38.25,-6.0],\"cubes\":[{\"origin\":[-2.0,38.25,-7.0],\"size\":[1,1,2],\"uv\":[0,10]}]},{\"name\":\"cat_ear_l\",\"parent\":\"cat_head\",\"pivot\":[1.5,38.25,-6.0],\"cubes\":[{\"origin\":[1.0,38.25,-7.0],\"size\":[1,1,2],\"uv\":[6,10]}]},{\"name\":\"cat_lid_r\",\"parent\":\"cat_head\",\"pivot\":[-2.5,37.25,-10.2],\"cubes\":[{\"origin\":[-2.5,36.25,-10.2],\"size\":[2,1,0],\"uv\":[5,7],\"inflate\":0.12}]},{\"name\":\"cat_line_r\",\"parent\":\"cat_head\",\"pivot\":[-2.5,36.55,-10.6],\"milltina_scale\":[2.0,0.4,1.0],\"cubes\":[{\"origin\":[-2.5,36.55,-10.6],\"size\":[1,1,0],\"uv\":[6,5]}]},{\"name\":\"cat_lid_l\",\"parent\":\"cat_head\",\"pivot\":[0.5,37.25,-10.2],\"cubes\":[{\"origin\":[0.5,36.25,-10.2],\"size\":[2,1,0],\"uv\":[7,7],\"inflate\":0.12}]},{\"name\":\"cat_line_l\",\"parent\":\"cat_head\",\"pivot\":[0.5,36.55,-10.6],\"milltina_scale\":[2.0,0.4,1.0],\"cubes\":[{\"origin\":[0.5,36.55,-10.6],\"size\":[1,1,0],\"uv\":[6,5]}]},{\"name\":\"cat_fleg_r\",\"parent\":\"cat\",\"pivot\":[-1.2,34.45,0.5],\"rotation\":[-90.0,6.0,0.0],\"cubes\":[{\"origin\":[-2.2,24.45,0.5],\"size\":[2,10,2],\"uv\":[40,0]}]},{\"name\":\"cat_fleg_l\",\"parent\":\"cat\",\"pivot\":[1.2,34.45,0.5],\"rotation\":[-90.0,-6.0,0.0],\"cubes\":[{\"origin\":[0.2,24.45,0.5],\"size\":[2,10,2],\"uv\":[40,0]}]},{\"name\":\"cat_bleg_r\",\"parent\":\"cat\",\"pivot\":[-1.7,35.45,9.5],\"rotation\":[-90.0,0.0,0.0],\"cubes\":[{\"origin\":[-2.7,29.45,10.5],\"size\":[2,6,2],\"uv\":[8,13]}]},{\"name\":\"cat_bleg_l\",\"parent\":\"cat\",\"pivot\":[1.7,35.45,9.5],\"rotation\":[-90.0,0.0,0.0],\"cubes\":[{\"origin\":[0.7,29.45,10.5],\"size\":[2,6,2],\"uv\":[8,13]}]},{\"name\":\"cat_tail\",\"parent\":\"cat\",\"pivot\":[0,32.65,5.5],\"rotation\":[90.0,-68.0,0.0],\"cubes\":[{\"origin\":[-0.5,24.65,5.5],\"size\":[1,8,1],\"uv\":[0,15]}]},{\"name\":\"cat_tail2\",\"parent\":\"cat_tail\",\"pivot\":[0,24.65,5.5],\"rotation\":[0.0,0.0,105.0],\"cubes\":[{\"origin\":[-0.5,16.65,5.5],\"size\":[1,8,1],\"uv\":[4,15]}]}]}]}";
    static final String HEAD_SWORD_ID = "headsword";
    /**
     * Classpath resource read once when the class initialises. If it is absent, builtins() leaves
     * the headsword hat out.
     */
    private static final String HEAD_SWORD_MODEL = "/assets/minecraft/milltina/headsword.json";

    public enum Slot
    {
        /**
         * The key names the manifest array for the slot, the cache subfolder under milltina_capes
         * and the first part of every cache key.
         */
        HAT("hats", "hat:", "hat"), WINGS("wings", "wings:", "wings"), TAIL("tails", "tail:", "tail");

        public final String key;
        public final String prefix;
        public final String field;

        Slot(String key, String prefix, String field)
        {
            this.key = key;
            this.prefix = prefix;
            this.field = field;
        }
    }

    /**
     * One offerable cosmetic. Manifest entries carry cloud names in model and texture. Built-ins
     * leave those null and carry inline JSON in builtinModel and a game texture in builtinTexture.
     * preload chooses its path by whether builtinModel is null.
     */
    public static final class Def
    {

        public final Slot slot;
        public final String id;
        public final String name;
        final String model;
        final String texture;

        final String builtinModel;
        final ResourceLocation builtinTexture;

        /**
         * Used for manifest entries, which never have a built-in model or texture.
         */
        Def(Slot slot, String id, String name, String model, String texture)
        {
            this(slot, id, name, model, texture, null, null);
        }

        Def(Slot slot, String id, String name, String model, String texture, String builtinModel, ResourceLocation builtinTexture)
        {
            this.slot = slot;
            this.id = id;
            this.name = name;
            this.model = model;
            this.texture = texture;
            this.builtinModel = builtinModel;
            this.builtinTexture = builtinTexture;
        }
    }

    /**
     * Built once during class initialisation and never changed, since the list is unmodifiable.
     */
    private static final List<Def> BUILTIN = builtins();

    /**
     * After a failed download or parse, preload ignores the key for this long. For example, a
     * failure at 0 s makes calls at 10 s return at once, and a call at 16 s tries again.
     */
    private static final long RETRY_AFTER_MS = 15000L;

    /**
     * The list order here is the order getItems appends built-ins after the server items.
     */
    private static List<Def> builtins()
    {
        List<Def> list = new ArrayList<Def>();

        list.add(new Def(Slot.WINGS, "enderdragon", "enderdragon", null, null, ENDER_DRAGON_WINGS, new ResourceLocation("textures/entity/enderdragon/dragon.png")));

        list.add(new Def(Slot.HAT, SLEEPY_CAT_ID, SLEEPY_CAT_ID, null, null, SLEEPY_CAT, new ResourceLocation("textures/entity/cat/red.png")));

        String headSword = jarText(HEAD_SWORD_MODEL);
        if (headSword != null)
        {
            list.add(new Def(Slot.HAT, HEAD_SWORD_ID, HEAD_SWORD_ID, null, null, headSword, new ResourceLocation("textures/items/diamond_sword.png")));
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Reads a whole classpath resource and decodes it as UTF-8. It logs and returns null when the
     * resource is missing or a read fails. The stream is closed in the finally block on every path
     * after it was opened.
     */
    private static String jarText(String path)
    {
        java.io.InputStream in = ModelCosmetics.class.getResourceAsStream(path);
        if (in == null)
        {
            System.err.println("[MilltinaHat] missing " + path);
            return null;
        }
        try
        {
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;)
            {
                b.write(buf, 0, n);
            }
            return new String(b.toByteArray(), "UTF-8");
        }
        catch (IOException e)
        {
            System.err.println("[MilltinaHat] can't read " + path + ": " + e.getMessage());
            return null;
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * A cached, parsed model. Downloaded entries start with an image and a null texture; bind
     * uploads the image once, stores the texture location and drops the image. Built-in entries
     * start with the texture already set and no image.
     */
    private static final class Loaded
    {
        final CosmeticModel model;

        BufferedImage image;

        ResourceLocation texture;

        Loaded(CosmeticModel model, BufferedImage image)
        {
            this.model = model;
            this.image = image;
        }
    }

    /**
     * Replaced as a whole by applyManifest and never mutated after that, so readers see either the
     * old map or the new one. It starts empty, so only built-ins are offered until a manifest
     * arrives.
     */
    private static volatile Map<Slot, List<Def>> defs = new EnumMap<Slot, List<Def>>(Slot.class);

    /**
     * Maps a cache key to its loaded model. Worker threads and preload write it, and the render
     * thread reads it.
     */
    private static final Map<String, Loaded> loaded = new java.util.concurrent.ConcurrentHashMap<String, Loaded>();

    /**
     * Keys that have a worker in flight. A false return from add means a worker is already
     * running, so each key gets at most one concurrent download.
     */
    private static final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Time of the last failure per cache key, in milliseconds. A successful load removes the key.
     */
    private static final Map<String, Long> failedAt = Collections.synchronizedMap(new HashMap<String, Long>());

    private ModelCosmetics()
    {
    }

    /**
     * Builds the slot key, a slash and the lowercased id; for example HAT with "SleepyCat" gives
     * "hats/sleepycat". Lowercasing keeps the key consistent with the case-insensitive lookup in
     * findById. bind also reuses the key as the texture path.
     */
    private static String cacheKey(Def def)
    {
        return def.slot.key + "/" + def.id.toLowerCase();
    }

    /**
     * A null input returns quietly. A root that is not an object, or any exception while parsing,
     * logs or returns and leaves the previous defs in place. For each slot, an entry is kept only
     * if it has a non-empty id, model and texture, and a missing name falls back to the id.
     */
    static void applyManifest(String manifestJson)
    {
        if (manifestJson == null)
        {
            return;
        }
        Map<Slot, List<Def>> next = new EnumMap<Slot, List<Def>>(Slot.class);
        try
        {
            com.google.gson.JsonElement root = new com.google.gson.JsonParser().parse(manifestJson);
            if (!root.isJsonObject())
            {
                return;
            }
            // Every slot gets an entry in next, empty when its array is missing. So a manifest
            // without "tails" clears any earlier server tails.
            for (Slot slot : Slot.values())
            {
                List<Def> slotDefs = new ArrayList<Def>();
                com.google.gson.JsonElement arr = root.getAsJsonObject().get(slot.key);
                if (arr != null && arr.isJsonArray())
                {
                    Set<String> seen = new HashSet<String>();
                    java.util.Iterator<com.google.gson.JsonElement> it = arr.getAsJsonArray().iterator();
                    while (it.hasNext())
                    {
                        com.google.gson.JsonElement el = it.next();
                        if (!el.isJsonObject())
                        {
                            continue;
                        }
                        com.google.gson.JsonObject o = el.getAsJsonObject();
                        String id = MilltinaCapeManager.optString(o, "id");
                        String name = MilltinaCapeManager.optString(o, "name");
                        String model = MilltinaCapeManager.optString(o, "model");
                        String texture = MilltinaCapeManager.optString(o, "texture");

                        // seen.add returns false for an id already taken in this slot, compared in
                        // lower case. So for "Halo" followed by "halo", only the first is kept.
                        if (id.isEmpty() || model.isEmpty() || texture.isEmpty() || !seen.add(id.toLowerCase()))
                        {
                            continue;
                        }
                        slotDefs.add(new Def(slot, id, name.isEmpty() ? id : name, model, texture));
                    }
                }
                next.put(slot, slotDefs);
            }
        }
        catch (Exception e)
        {
            System.err.println("[ModelCosmetics] list unreadable: " + e.getMessage());
            return;
        }

        // Assigned only after the whole manifest parsed, so a failure part way never leaves a
        // half-built list visible.
        defs = next;

        // Called after the swap so the listener reads the new list.
        net.minecraft.client.CosmeticsManager.onModelCosmeticsLoaded();
    }

    /**
     * Counts only manifest entries; built-ins never make this true.
     */
    public static boolean hasServerItems(Slot slot)
    {
        List<Def> d = defs.get(slot);
        return d != null && !d.isEmpty();
    }

    /**
     * Returns a new list that callers may change freely. Server entries come first, followed by
     * any built-ins of this slot whose id differs from every server id ignoring case. For example,
     * a server "EnderDragon" wing hides the built-in "enderdragon".
     */
    public static List<Def> getItems(Slot slot)
    {
        List<Def> d = defs.get(slot);
        List<Def> result = d != null ? new ArrayList<Def>(d) : new ArrayList<Def>();
        // Built-in items are always offered, unless the server list already has the same id.
        for (Def b : BUILTIN)
        {
            if (b.slot != slot)
            {
                continue;
            }
            boolean dup = false;
            for (Def x : result)
            {
                // The |= keeps the scan going, but dup ends true if any server id matches.
                dup |= x.id.equalsIgnoreCase(b.id);
            }
            if (!dup)
            {
                result.add(b);
            }
        }
        return result;
    }

    /**
     * Case-insensitive lookup that checks server entries before built-ins, so a server entry
     * shadows a built-in with the same id. A null or empty id gives null.
     */
    public static Def findById(Slot slot, String id)
    {
        if (id == null || id.isEmpty())
        {
            return null;
        }
        List<Def> d = defs.get(slot);
        if (d != null)
        {
            for (Def x : d)
            {
                if (x.id.equalsIgnoreCase(id))
                {
                    return x;
                }
            }
        }
        for (Def x : BUILTIN)
        {
            if (x.slot == slot && x.id.equalsIgnoreCase(id))
            {
                return x;
            }
        }
        return null;
    }

    /**
     * Trims the id and returns the definition's own spelling of it, or "" when unknown. For
     * example, " SLEEPYCAT " becomes "sleepycat" unless a server entry shadows it.
     */
    public static String resolveId(Slot slot, String id)
    {
        Def def = findById(slot, id == null ? null : id.trim());
        return def != null ? def.id : "";
    }

    /**
     * The local player may always wear cosmetics. Another player may only if at least one slot
     * yields an id from getForRender. Only a negative answer is remembered on the player, and only
     * for the current time bucket.
     */
    public static boolean mayWear(AbstractClientPlayer player)
    {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getMinecraft();
        if (player == null || mc == null)
        {
            return false;
        }
        if (player == mc.thePlayer)
        {
            return true;
        }

        // nanoTime divided by 50,000,000 gives 50 ms buckets. Two calls 10 ms apart in the same
        // bucket make the second return false without repeating the per-slot lookups.
        long tick = java.lang.System.nanoTime() / 50000000L;
        if (player.noCosmeticSlot == tick)
        {
            return false;
        }
        for (Slot slot : Slot.values())
        {
            if (getForRender(slot, player) != null)
            {
                return true;
            }
        }
        player.noCosmeticSlot = tick;
        return false;
    }

    /**
     * For the local player the id comes from the stored preference. For others it comes from the
     * peer cosmetic table, but only while showOthers is on. Null and empty both become null. The
     * id is not checked against known definitions here.
     */
    public static String getForRender(Slot slot, AbstractClientPlayer player)
    {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getMinecraft();
        if (player == null || mc == null)
        {
            return null;
        }
        String id;
        if (player == mc.thePlayer)
        {
            id = net.minecraft.client.CosmeticsManager.getPreference(slot);
        }
        else
        {

            if (!MilltinaCapeManager.showOthers())
            {
                return null;
            }
            // Passes the ordinal (HAT 0, WINGS 1, TAIL 2), so reordering the Slot constants
            // changes which peer value is read.
            id = net.minecraft.client.ClientBadgeManager.getPeerCosmetic(player.getCommandSenderName(), slot.ordinal());
        }
        return (id != null && !id.isEmpty()) ? id : null;
    }

    /**
     * Only checks the cache and never starts a load; unknown ids give false.
     */
    public static boolean isReady(Slot slot, String id)
    {
        Def def = findById(slot, id);
        return def != null && loaded.containsKey(cacheKey(def));
    }

    /**
     * Checks run in order: already cached, built-in, failure cooldown, already loading. A built-in
     * is parsed synchronously on the caller's thread. A downloaded cosmetic goes to a daemon
     * worker that fills the cache later.
     */
    public static void preload(Slot slot, String id)
    {
        final Def def = findById(slot, id);
        if (def == null)
        {
            return;
        }
        final String key = cacheKey(def);
        if (loaded.containsKey(key))
        {
            return;
        }

        // Built-ins skip the cooldown and the loading set. A parse failure here is logged but not
        // recorded in failedAt, so every later call tries again.
        if (def.builtinModel != null)
        {
            try
            {
                Loaded l = new Loaded(CosmeticModel.parse(def.builtinModel), null);
                l.texture = def.builtinTexture;
                loaded.put(key, l);
            }
            catch (Exception e)
            {
                System.err.println("[ModelCosmetics] built-in " + key + " failed: " + e);
            }
            return;
        }

        Long failed = failedAt.get(key);
        if (failed != null && System.currentTimeMillis() - failed < RETRY_AFTER_MS)
        {
            return;
        }
        // The atomic add claims the key. Every exit after this point must remove it, which is why
        // the null-Minecraft branch and the worker's finally block both do.
        if (!loading.add(key))
        {
            return;
        }
        final net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getMinecraft();
        if (mc == null)
        {
            loading.remove(key);
            return;
        }
        // One folder per slot, for example mcDataDir/milltina_capes/hats.
        final java.io.File dir = new java.io.File(mc.mcDataDir, "milltina_capes/" + slot.key);
        Thread worker = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // cacheFile rejects ids that resolve outside the slot folder, such as "../x",
                    // so the load fails instead of writing elsewhere.
                    java.io.File modelFile = cacheFile(dir, def.id + ".json");
                    java.io.File texFile = cacheFile(dir, def.id + ".png");
                    // The model is fetched before the texture. If either fails with no cached copy
                    // on disk, the whole load fails and the cooldown starts.
                    fetch(def.model, modelFile);
                    fetch(def.texture, texFile);

                    // ImageIO.read returns null for a format it cannot decode. Turning that into
                    // an exception makes it count as a failure.
                    BufferedImage tex = ImageIO.read(texFile);
                    if (tex == null)
                    {
                        throw new IOException("texture is not an image");
                    }
                    // The entry is published only after both the image and the model have parsed,
                    // so the render thread never sees a half-loaded cosmetic.
                    loaded.put(key, new Loaded(CosmeticModel.parse(readText(modelFile)), tex));
                    failedAt.remove(key);
                }
                catch (Throwable t)
                {
                    failedAt.put(key, System.currentTimeMillis());
                    System.err.println("[ModelCosmetics] " + key + " failed: " + t);
                }
                finally
                {
                    loading.remove(key);
                }
            }
        }, "Milltina-ModelCosmetic");
        // As a daemon, the worker does not keep the JVM alive during shutdown.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Compares canonical paths so that ".." and links are resolved first. The base ends with a
     * separator, so a sibling folder such as "hatsX" does not pass the prefix check. For example,
     * with dir /d/hats, "../wings/a.json" resolves to /d/wings/a.json and is rejected.
     */
    private static java.io.File cacheFile(java.io.File dir, String name) throws IOException
    {
        java.io.File file = new java.io.File(dir, name);
        String base = dir.getCanonicalPath() + java.io.File.separator;
        if (!file.getCanonicalPath().startsWith(base))
        {
            throw new IOException("file name leaves the cache folder: " + name);
        }
        return file;
    }

    /**
     * If the download fails but an earlier copy exists at dest, that stale copy is used and the
     * error is only logged. Without a copy, the exception propagates.
     */
    private static void fetch(String cloudName, java.io.File dest) throws IOException
    {
        try
        {
            MilltinaCapeManager.download(MilltinaCapeManager.resolveCapeUrl(cloudName), dest);
        }
        catch (IOException e)
        {
            if (!dest.isFile())
            {
                throw e;
            }
            System.err.println("[ModelCosmetics] using the cached " + dest.getName() + ": " + e.getMessage());
        }
    }

    /**
     * Sizes the buffer from the file length at open time and reads until the buffer is full or the
     * stream ends. Only the bytes actually read are decoded.
     */
    private static String readText(java.io.File file) throws IOException
    {
        java.io.FileInputStream in = new java.io.FileInputStream(file);
        try
        {
            byte[] buf = new byte[(int) file.length()];
            int off = 0;
            while (off < buf.length)
            {
                int n = in.read(buf, off, buf.length - off);
                if (n < 0)
                {
                    break;
                }
                off += n;
            }
            return new String(buf, 0, off, "UTF-8");
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Must run where the texture manager can upload, because the first successful call turns the
     * image into a DynamicTexture named "milltina/" plus the cache key. While the model is not
     * cached, each call returns null and asks preload again. That is cheap, because preload
     * returns early for keys already loading or cooling down.
     */
    private static Loaded bind(Slot slot, String id)
    {
        Def def = findById(slot, id);
        if (def == null)
        {
            return null;
        }
        Loaded l = loaded.get(cacheKey(def));
        if (l == null)
        {
            // Passes the definition's own id so preload resolves to the same cache key.
            preload(slot, def.id);
            return null;
        }
        Minecraft mc = Minecraft.getMinecraft();
        if (l.texture == null)
        {
            l.texture = new ResourceLocation("milltina/" + cacheKey(def));
            mc.getTextureManager().loadTexture(l.texture, new DynamicTexture(l.image));
            l.image = null;
        }
        mc.getTextureManager().bindTexture(l.texture);
        return l;
    }

    /**
     * Returns false while the model is still loading, so the caller can draw something else.
     * Scaling by 0.0625 makes one model unit one sixteenth of the current unit. Sneaking shifts
     * the model down one model unit.
     */
    public static boolean renderOnHead(String id, AbstractClientPlayer player, boolean sneaking)
    {
        Loaded l = bind(Slot.HAT, id);
        if (l == null)
        {
            return false;
        }

        // Chosen by the requested id, ignoring case: the cat gets catPose plus the Zs, clawd gets
        // clawdPose and every other hat renders with a null pose.
        final boolean catModel = SLEEPY_CAT_ID.equalsIgnoreCase(id);

        final boolean clawdModel = CLAWD_ID.equalsIgnoreCase(id);
        GL11.glColor4f(1f, 1f, 1f, 1f);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glAlphaFunc(GL11.GL_GREATER, 0.1f);

        GL11.glPushMatrix();
        GL11.glScalef(0.0625f, 0.0625f, 0.0625f);
        if (sneaking)
        {
            GL11.glTranslatef(0f, -1f, 0f);
        }

        // Without a player, as in a preview, all calls share the PREVIEW animation state.
        Object subject = player != null ? (Object) player : PREVIEW;
        l.model.render(catModel ? catPose(subject) : clawdModel ? clawdPose(subject) : null);
        if (catModel)
        {
            // Drawn inside the same pushed matrix, so the Zs sit relative to the hat's transform.
            drawSleepZs(subject);
        }
        GL11.glPopMatrix();
        return true;
    }

    /**
     * A null player is passed through to wingPose, which then keeps the idle flap. Sneaking shifts
     * the wings one model unit along +z.
     */
    public static boolean renderWings(String id, AbstractClientPlayer player, boolean sneaking)
    {
        Loaded l = bind(Slot.WINGS, id);
        if (l == null)
        {
            return false;
        }
        GL11.glColor4f(1f, 1f, 1f, 1f);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glAlphaFunc(GL11.GL_GREATER, 0.1f);

        GL11.glPushMatrix();
        GL11.glScalef(0.0625f, 0.0625f, 0.0625f);
        if (sneaking)
        {
            GL11.glTranslatef(0f, 0f, 1f);
        }

        l.model.render(wingPose(player != null ? player : PREVIEW, player));
        GL11.glPopMatrix();
        return true;
    }

    /**
     * Follows the same pattern as renderWings, with the tail pose and a +z shift when sneaking.
     */
    public static boolean renderTail(String id, AbstractClientPlayer player, boolean sneaking)
    {
        Loaded l = bind(Slot.TAIL, id);
        if (l == null)
        {
            return false;
        }
        GL11.glColor4f(1f, 1f, 1f, 1f);
        GL11.glPushMatrix();
        GL11.glScalef(0.0625f, 0.0625f, 0.0625f);
        if (sneaking)
        {
            GL11.glTranslatef(0f, 0f, 1f);
        }
        l.model.render(tailPose(player != null ? player : PREVIEW, player));
        GL11.glPopMatrix();
        return true;
    }

    /**
     * Fits the model's bounding box into pxSize. The span is the largest extent, but at least 1,
     * and hats get a wider margin. For example, extents 10 by 20 by 8 with pxSize 32 on a hat give
     * span 20 and scale 32 / 27, about 1.19. Renders with no pose.
     */
    public static boolean renderIcon(Slot slot, String id, float pxSize)
    {
        Loaded l = bind(slot, id);
        if (l == null)
        {
            return false;
        }
        CosmeticModel mdl = l.model;
        float span = Math.max(1f, Math.max(mdl.maxX - mdl.minX, Math.max(mdl.maxY - mdl.minY, mdl.maxZ - mdl.minZ)));
        float scale = pxSize / (span * (slot == Slot.HAT ? 1.35f : 1.05f));
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glAlphaFunc(GL11.GL_GREATER, 0.1f);
        GL11.glPushMatrix();
        GL11.glRotatef(slot == Slot.HAT ? -22f : -12f, 1f, 0f, 0f);
        GL11.glRotatef(slot == Slot.HAT ? 210f : 15f, 0f, 1f, 0f);
        // GL applies these in reverse to the vertices: the box is first centred at the origin,
        // then scaled (mirrored in x), then turned by the two tilts.
        GL11.glScalef(-scale, scale, scale);
        GL11.glTranslatef(-(mdl.minX + mdl.maxX) / 2f, -(mdl.minY + mdl.maxY) / 2f, -(mdl.minZ + mdl.maxZ) / 2f);
        mdl.render();
        GL11.glPopMatrix();
        return true;
    }

    /**
     * Per-subject flap state: phase in radians, rate in cycles per second and amp as a 0 to 1
     * factor. last holds the previous nanoTime, with 0 meaning no frame yet.
     */
    private static final class Flap
    {
        float phase;

        float rate = 0.45f;

        float amp = 0.45f;

        long last;
    }

    /**
     * Weak keys let the state go once a player object is collected; the PREVIEW entry lives as
     * long as the class.
     */
    private static final Map<Object, Flap> flaps = new WeakHashMap<Object, Flap>();

    /**
     * Shared key for animation state when no player is given.
     */
    private static final Object PREVIEW = new Object();
    private static final float TWO_PI = (float) (Math.PI * 2.0);

    /**
     * Advances the phase by the time since the last call and eases rate and amplitude toward
     * targets set by movement. It outputs rotations for two rig styles in one map: the generic
     * left/right wing and tip bones, and the dragon bones.
     */
    static Map<String, float[]> wingPose(Object subject, AbstractClientPlayer player)
    {
        Flap s = flaps.get(subject);
        if (s == null)
        {
            s = new Flap();
            s.phase = (float) (Math.random() * TWO_PI);
            flaps.put(subject, s);
        }
        long now = java.lang.System.nanoTime();
        // dt is 0 on the first call and capped at 0.1 s. A 16 ms frame gives 0.016, while a 2 s
        // pause gives only 0.1 instead of a jump.
        float dt = s.last == 0L ? 0f : Math.min(0.1f, (now - s.last) / 1.0E9f);
        s.last = now;

        float targetRate = 0.45f, targetAmp = 0.45f;
        if (player != null)
        {
            double dx = player.posX - player.prevPosX;
            double dz = player.posZ - player.prevPosZ;
            double horiz = Math.sqrt(dx * dx + dz * dz);
            boolean airborne = !player.onGround && !player.isRiding() && !player.isInWater();
            // Being airborne or flying takes priority over ground speed. horiz is the horizontal
            // distance moved since the previous tick; above 0.2 counts as fast and above 0.05 as
            // walking.
            if (airborne || player.capabilities.isFlying)
            {
                targetRate = 1.6f;
                targetAmp = 1.0f;
            }
            else if (horiz > 0.2)
            {
                targetRate = 1.0f;
                targetAmp = 0.8f;
            }
            else if (horiz > 0.05)
            {
                targetRate = 0.7f;
                targetAmp = 0.6f;
            }
        }

        // Eases exponentially toward the targets. With dt 0.016, k is 0.048, so each frame closes
        // 4.8% of the gap.
        float k = Math.min(1f, dt * 3f);
        s.rate += (targetRate - s.rate) * k;
        s.amp += (targetAmp - s.amp) * k;
        // The phase advances by 2π times the rate per second and wraps with %, so at rate 1.6 the
        // wings make 1.6 beats a second.
        s.phase = (s.phase + TWO_PI * s.rate * dt) % TWO_PI;

        // Both values lie in 0 to 1: inner peaks at phase π, and the tip lags by 0.7 rad.
        float inner = (1f - (float) Math.cos(s.phase)) / 2f;
        float tip = (1f - (float) Math.cos(s.phase - 0.7f)) / 2f;
        // At full amp, inner 0 gives innerOut 20 and innerDrop 24, while inner 1 gives 58 and 10.
        // tipOut runs from 8 to 38 and tipDrop from 18 to 12.
        float innerOut = 20f + 38f * inner * s.amp;
        float innerDrop = 24f - 14f * inner * s.amp;
        float tipOut = 8f + 30f * tip * s.amp;
        float tipDrop = 18f - 6f * tip * s.amp;

        float rootSpread = 12f;

        Map<String, float[]> pose = new HashMap<String, float[]>(16);
        // Three values per bone. The left side negates the right side's second and third values so
        // the two wings mirror each other.
        pose.put("left_wing", new float[] { rootSpread, -innerOut, -innerDrop });
        pose.put("right_wing", new float[] { rootSpread, innerOut, innerDrop });
        pose.put("left_tip", new float[] { 0f, -tipOut, tipDrop });
        pose.put("right_tip", new float[] { 0f, tipOut, -tipDrop });

        float f = s.phase, a = s.amp;
        // The angles are computed in radians and converted to degrees. The same arrays go to both
        // dragon sides, which relies on the left mount's negative x scale in the geometry to
        // mirror them.
        float[] dwing = new float[] { (float) Math.toDegrees(0.125 - Math.cos(f) * 0.2 * a), (float) Math.toDegrees(0.25), (float) Math.toDegrees((Math.sin(f) * 0.7 * a + 0.35) * 0.8) };
        float[] dtip = new float[] { 0f, 0f, (float) Math.toDegrees(-(Math.sin(f + 2.0) * a + 0.5) * 0.75) };
        pose.put("left_dwing", dwing);
        pose.put("right_dwing", dwing);
        pose.put("left_dtip", dtip);
        pose.put("right_dtip", dtip);
        return pose;
    }

    /**
     * nanoTime taken modulo one hour, in seconds, keeps the float small enough to stay precise.
     * The value wraps back once an hour.
     */
    static float animSeconds()
    {
        return (float) ((java.lang.System.nanoTime() % (3600L * 1000000000L)) / 1.0E9);
    }

    /**
     * Clawd animation tuning. The walk runs at 1.6 cycles a second, the bob and breathe values are
     * fractions of scale, and the arm, drop and waddle values are degrees.
     */
    private static final float CLAWD_WALK_HZ = 1.6f;

    private static final float CLAWD_BOB = 0.07f;

    private static final float CLAWD_BREATHE = 0.035f;

    private static final float CLAWD_ARM_SWING = 40f;

    private static final float CLAWD_ARM_DROP = 8f;

    private static final float CLAWD_WADDLE = 18f;

    /**
     * The first 0.14 s of every 3.7 s window gets the clawd_eyes entry.
     */
    private static final float CLAWD_EYE_INTERVAL = 3.7f;

    private static final float CLAWD_EYE_OPEN = 0.14f;

    static final String CLAWD_ID = "clawd";

    /**
     * Purely time-based and keeps no easing state. It uses the subject's Nap offset so that
     * different players are out of step.
     */
    static Map<String, float[]> clawdPose(Object subject)
    {
        float t = animSeconds() + nap(subject).offset;
        Map<String, float[]> pose = new HashMap<String, float[]>(16);

        float bob = (float) Math.sin(t * TWO_PI * CLAWD_WALK_HZ);
        // Six values: zero rotation, then three factors. At bob 1 they are 0.965, 1.07 and 0.965,
        // stretching up while narrowing.
        pose.put("clawd_body", new float[] { 0f, 0f, 0f, 1f - CLAWD_BREATHE * bob, 1f + CLAWD_BOB * bob, 1f - CLAWD_BREATHE * bob });

        float swing = (float) Math.sin(t * TWO_PI * (CLAWD_WALK_HZ / 2f));
        // The arms swing at half the walk rate, and each lifts only on its own half of the cycle.
        // At swing 1 the left arm reaches -48 degrees while the right stays at 8.
        pose.put("clawd_arm_l", new float[] { 0f, 0f, -(CLAWD_ARM_DROP + CLAWD_ARM_SWING * Math.max(0f, swing)) });
        pose.put("clawd_arm_r", new float[] { 0f, 0f, CLAWD_ARM_DROP + CLAWD_ARM_SWING * Math.max(0f, -swing) });

        for (int i = 0; i < 8; i++)
        {
            // Odd-numbered legs get a π offset, so legs 0, 2, 4 and 6 move against 1, 3, 5 and 7,
            // each by up to 16 degrees.
            float phase = ((i % 4) % 2) != 0 ? (float) Math.PI : 0f;
            pose.put("clawd_leg" + i, new float[] { 16f * (float) Math.sin(t * TWO_PI * CLAWD_WALK_HZ + phase), 0f, 0f });
        }

        // A slow yaw of ±18 degrees at 0.13 cycles a second.
        pose.put("clawd", new float[] { 0f, CLAWD_WADDLE * (float) Math.sin(t * TWO_PI * 0.13f), 0f });

        // For example, at t 7.45, 7.45 % 3.7 is 0.05, so the eyes are squashed to 0.15 in y for
        // this frame.
        if (t % CLAWD_EYE_INTERVAL < CLAWD_EYE_OPEN)
        {
            pose.put("clawd_eyes", new float[] { 0f, 0f, 0f, 1f, 0.15f, 1f });
        }
        return pose;
    }

    /**
     * Per-subject state shared by the cat and clawd poses. offset adds 0 to 100 s of desync. Times
     * are in nanoTime units, and twitchAt -1 means no twitch is running. ears is a bitmask: 1 is
     * the right ear, 2 the left, 3 both.
     */
    private static final class Nap
    {

        final float offset = (float) (Math.random() * 100.0);

        long nextTwitchAt;

        long twitchAt = -1L;

        int ears;

        boolean twice;
    }

    private static final Map<Object, Nap> naps = new WeakHashMap<Object, Nap>();

    /**
     * Offsets of the Zs from the hat origin in model units, the seconds each Z takes to rise and
     * fade, and how many Zs there are.
     */
    private static final float Z_X = 0.3f;

    private static final float Z_Y = -12f;

    private static final float Z_Z = -3.9f;

    private static final float Z_LIFE = 3.6f;

    private static final int Z_COUNT = 3;

    /**
     * Creates the state on first use and schedules the first ear twitch 1.5 to 5.5 s ahead.
     */
    private static Nap nap(Object subject)
    {
        Nap s = naps.get(subject);
        if (s == null)
        {
            s = new Nap();
            s.nextTwitchAt = java.lang.System.nanoTime() + (long) ((1.5 + Math.random() * 4.0) * 1.0E9);
            naps.put(subject, s);
        }
        return s;
    }

    /**
     * breath cycles from 0 to 1 every 3.2 s. A due twitch picks its ears (40% right, 40% left, 20%
     * both) and is doubled 35% of the time. It lasts 0.3 s, or 0.6 s when doubled, and the next
     * one comes 3 to 9 s after it ends.
     */
    static Map<String, float[]> catPose(Object subject)
    {
        Nap s = nap(subject);
        long now = java.lang.System.nanoTime();
        float t = animSeconds() + s.offset;

        float breath = (1f - (float) Math.cos(t * TWO_PI / 3.2f)) / 2f;

        if (s.twitchAt < 0L && now >= s.nextTwitchAt)
        {
            s.twitchAt = now;
            double r = Math.random();
            s.ears = r < 0.4 ? 1 : (r < 0.8 ? 2 : 3);
            s.twice = Math.random() < 0.35;
        }
        float twitch = 0f;
        if (s.twitchAt >= 0L)
        {
            float duration = s.twice ? 0.6f : 0.3f;
            // age runs from 0 to 1 over the twitch. For example, a doubled twitch 0.45 s in has
            // age 0.75, giving |sin(1.5π)| = 1, the second peak.
            float age = ((now - s.twitchAt) / 1.0E9f) / duration;
            if (age >= 1f)
            {
                s.twitchAt = -1L;
                s.nextTwitchAt = now + (long) ((3.0 + Math.random() * 6.0) * 1.0E9);
            }
            else
            {
                twitch = Math.abs((float) Math.sin(age * Math.PI * (s.twice ? 2 : 1)));
            }
        }

        Map<String, float[]> pose = new HashMap<String, float[]>(8);
        // At full breath the body widens by 4% in x and 9% in z.
        pose.put("cat_body", new float[] { 0f, 0f, 0f, 1f + 0.04f * breath, 1f, 1f + 0.09f * breath });

        // The head tips 2 degrees at full breath. Only the ears in the bitmask get a twitch entry,
        // and their z angles mirror each other.
        pose.put("cat_head", new float[] { -2f * breath, 0f, 0f });
        if ((s.ears & 1) != 0)
        {
            pose.put("cat_ear_r", new float[] { 22f * twitch, 0f, -28f * twitch });
        }
        if ((s.ears & 2) != 0)
        {
            pose.put("cat_ear_l", new float[] { 22f * twitch, 0f, 28f * twitch });
        }
        // The tail tip sways ±9 degrees at 0.17 cycles a second.
        pose.put("cat_tail2", new float[] { 0f, 0f, 9f * (float) Math.sin(t * TWO_PI * 0.17f) });
        return pose;
    }

    /**
     * A single reused buffer for reading and loading GL matrices, so it must only be used from the
     * render thread.
     */
    private static final FloatBuffer MATRIX = BufferUtils.createFloatBuffer(16);

    /**
     * Draws the Zs as camera-facing text above the cat. It reads the projection to see whether y
     * is flipped and rebuilds the modelview without rotation. It saves the lighting, culling,
     * blend and alpha-test flags and puts them back afterwards, and it always resets the depth
     * mask, alpha function and colour.
     */
    private static void drawSleepZs(Object subject)
    {
        Minecraft mc = Minecraft.getMinecraft();
        if (mc == null || mc.fontRenderer == null)
        {
            return;
        }
        Nap s = nap(subject);
        float t = animSeconds() + s.offset;

        GL11.glPushMatrix();
        GL11.glTranslatef(Z_X, Z_Y, Z_Z);

        MATRIX.clear();
        GL11.glGetFloat(GL11.GL_PROJECTION_MATRIX, MATRIX);
        // Element 5 of the column-major projection is its y scale. A negative value means y is
        // flipped, and the text scale below compensates.
        float flipY = MATRIX.get(5) < 0f ? -1f : 1f;
        MATRIX.clear();
        GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, MATRIX);
        // Drop the rotation but keep the scale, so the Zs always face the camera.
        float scale = (float) Math.sqrt(MATRIX.get(0) * MATRIX.get(0) + MATRIX.get(1) * MATRIX.get(1) + MATRIX.get(2) * MATRIX.get(2));
        for (int c = 0; c < 3; c++)
        {
            for (int r = 0; r < 3; r++)
            {
                // Column-major index c*4+r covers only the upper-left 3x3, so the translation in
                // elements 12 to 14 is kept.
                MATRIX.put(c * 4 + r, c == r ? scale : 0f);
            }
        }
        MATRIX.rewind();
        GL11.glLoadMatrix(MATRIX);
        GL11.glScalef(1f, -flipY, 1f);

        boolean lighting = GL11.glIsEnabled(GL11.GL_LIGHTING);
        boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean alphaTest = GL11.glIsEnabled(GL11.GL_ALPHA_TEST);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glDepthMask(false);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glAlphaFunc(GL11.GL_GREATER, 0.003f);

        // The three Zs are spaced a third of a cycle apart.
        for (int i = 0; i < Z_COUNT; i++)
        {

            // age is in 0 to 1. For example, at t 1.8 the Zs are at 0.5, 0.833 and 0.167.
            float age = ((t / Z_LIFE) + i / (float) Z_COUNT) % 1f;

            // Fades in over the first 15% of life and out over the last 40%; age 0.833 gives fade
            // 0.417, and age 0.5 gives 1.
            float fade = Math.min(1f, age / 0.15f) * Math.min(1f, (1f - age) / 0.4f);
            if (fade < 0.03f)
            {
                continue;
            }
            // Grows from 1.4 to 3.4 units while moving 7 units along -y and drifting along x with
            // a sine wobble.
            float size = 1.4f + 2.0f * age;
            float x = 2.4f * age + 0.8f * (float) Math.sin(age * TWO_PI * 1.2f + i);
            float y = -7.0f * age;
            GL11.glPushMatrix();
            GL11.glTranslatef(x, y, 0f);
            // Dividing by 7 pairs with the -7 y offset used when the glyph is drawn.
            float k = size / 7.0f;
            GL11.glScalef(k, k, k);
            // Keeps the alpha byte above 3, because the game's font renderer treats a near-zero
            // alpha as fully opaque.
            int alpha = Math.max(5, (int) (fade * 255));
            String glyph = i == 1 ? "z" : "Z";
            // Centred horizontally on its own width, with the alpha packed into the top byte of
            // the ARGB colour.
            mc.fontRenderer.drawStringWithShadow(glyph, -mc.fontRenderer.getStringWidth(glyph) / 2, -7, (alpha << 24) | 0xDDEEFF);
            GL11.glPopMatrix();
        }

        GL11.glDepthMask(true);
        GL11.glAlphaFunc(GL11.GL_GREATER, 0.1f);
        if (cull)
        {
            GL11.glEnable(GL11.GL_CULL_FACE);
        }
        if (!blend)
        {
            GL11.glDisable(GL11.GL_BLEND);
        }
        if (!alphaTest)
        {
            GL11.glDisable(GL11.GL_ALPHA_TEST);
        }
        if (lighting)
        {
            GL11.glEnable(GL11.GL_LIGHTING);
        }
        GL11.glColor4f(1f, 1f, 1f, 1f);
        GL11.glPopMatrix();
    }

    /**
     * Per-subject tail state. lift is an extra pitch on the root bone. swing is an extra root yaw
     * that eases toward a randomly chosen swingTarget, and nextSwingAt and last are nanoTime
     * values.
     */
    private static final class Sway
    {
        float phase;

        float rate = 0.5f;

        float amp = 7f;

        float lift;

        float swing;

        float swingTarget;

        long nextSwingAt;

        long last;
    }

    private static final Map<Object, Sway> sways = new WeakHashMap<Object, Sway>();

    /**
     * Bone names tail0 to tail11, built once so poses do not rebuild the strings each frame.
     */
    private static final String[] TAIL_BONES = new String[12];

    static
    {
        for (int i = 0; i < TAIL_BONES.length; i++)
        {
            TAIL_BONES[i] = "tail" + i;
        }
    }

    /**
     * Unlike wingPose, ground speed is checked before airborne. Fast running forces the swing to
     * at least 25 degrees and keeps its sign, while airborne scales it by 0.7. The swing eases
     * more slowly than rate, amp and lift.
     */
    static Map<String, float[]> tailPose(Object subject, AbstractClientPlayer player)
    {
        Sway s = sways.get(subject);
        if (s == null)
        {
            s = new Sway();
            s.phase = (float) (Math.random() * TWO_PI);
            sways.put(subject, s);
        }
        long now = java.lang.System.nanoTime();
        float dt = s.last == 0L ? 0f : Math.min(0.1f, (now - s.last) / 1.0E9f);
        s.last = now;

        // A new swing target within ±38 degrees is picked every 1.6 to 4 s.
        if (now >= s.nextSwingAt)
        {
            s.swingTarget = (float) (Math.random() * 2.0 - 1.0) * 38f;
            s.nextSwingAt = now + (long) ((1.6 + Math.random() * 2.4) * 1.0E9);
        }

        float targetRate = 0.5f, targetAmp = 6f, targetLift = 0f;
        float swingScale = 1f;
        float swingFloor = 0f;
        if (player != null)
        {
            double dx = player.posX - player.prevPosX;
            double dz = player.posZ - player.prevPosZ;
            double horiz = Math.sqrt(dx * dx + dz * dz);
            boolean airborne = !player.onGround && !player.isRiding() && !player.isInWater();
            if (horiz > 0.2)
            {
                targetRate = 1.5f;
                targetAmp = 9f;
                targetLift = 6f;
                swingFloor = 25f;
            }
            else if (airborne || player.capabilities.isFlying)
            {
                targetRate = 1.3f;
                targetAmp = 8f;
                targetLift = 8f;
                swingScale = 0.7f;
            }
            else if (horiz > 0.05)
            {
                targetRate = 1f;
                targetAmp = 8f;
                targetLift = 6f;
            }
        }
        float k = Math.min(1f, dt * 3f);
        s.rate += (targetRate - s.rate) * k;
        s.amp += (targetAmp - s.amp) * k;
        s.lift += (targetLift - s.lift) * k;
        float wantSwing = s.swingTarget * swingScale;
        if (swingFloor > 0f)
        {
            // With floor 25, a target of -10 becomes -25, while a target of 30 stays 30.
            wantSwing = (s.swingTarget < 0 ? -1f : 1f) * Math.max(swingFloor, Math.abs(wantSwing));
        }

        s.swing += (wantSwing - s.swing) * Math.min(1f, dt * 1.3f);
        s.phase = (s.phase + TWO_PI * s.rate * dt) % TWO_PI;

        Map<String, float[]> pose = new HashMap<String, float[]>(24);
        for (int i = 0; i < TAIL_BONES.length; i++)
        {
            // The weight rises from 0.45 at tail0 to 1 at tail9 and stays there; i 3 gives 0.633.
            float t = Math.min(1f, (float) i / 9f);
            float w = 0.45f + 0.55f * t;
            // Each bone lags the one before it, so a wave travels down the tail. The sway lags 0.7
            // rad per bone, and the ±2.5 degree curl runs at double rate and lags 0.9 rad.
            float sway = s.amp * w * (float) Math.sin(s.phase - 0.7f * i);
            float curl = 2.5f * (float) Math.sin(2f * s.phase - 0.9f * i);
            // Lift and swing go only to the root bone, and the third value is always zero.
            pose.put(TAIL_BONES[i], new float[] { curl + (i == 0 ? s.lift : 0f), sway + (i == 0 ? s.swing : 0f), 0f });
        }
        return pose;
    }
}
