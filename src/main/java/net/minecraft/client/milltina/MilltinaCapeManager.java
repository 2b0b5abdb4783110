/*
 * Holds the cape list and loads the cosmetics manifest (capes, hats, wings, tails and emotes).
 * The manifest is read from the copy cached in mcDataDir/milltina_capes/manifest.json and then
 * asked of the network through MilltinaNet.fetch; each copy that parses is handed to
 * ModelCosmetics, EmoteManager and CosmeticsManager. Cape textures are downloaded on daemon
 * workers into milltina_capes/capes and uploaded as DynamicTextures on the render thread; a cape's
 * preview is the outer face cut from its texture. Cloud names without a scheme are resolved
 * against the system property milltina.cosmeticsBase; without it only absolute addresses load.
 */
package net.minecraft.client.milltina;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.client.CosmeticsManager;
import net.minecraft.client.MilltinaNet;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ModuleSettings;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ResourceLocation;

public final class MilltinaCapeManager {
    private MilltinaCapeManager() {}

    /** One cape of the manifest; texture is its cloud name. */
    public static final class CapeDef {
        public final String id;
        public final String name;
        final String texture;

        CapeDef(String id, String name, String texture) {
            this.id = id;
            this.name = name;
            this.texture = texture;
        }
    }

    /** Replaced as a whole when a manifest parses, so readers always see a complete list. */
    private static volatile List<CapeDef> capes = Collections.emptyList();
    private static boolean started;

    /** Decoded textures waiting for their upload on the render thread. */
    private static final Map<String, BufferedImage> images = new ConcurrentHashMap<String, BufferedImage>();
    private static final Map<String, ResourceLocation> textures = new ConcurrentHashMap<String, ResourceLocation>();
    private static final Map<String, ResourceLocation> previews = new ConcurrentHashMap<String, ResourceLocation>();
    private static final Map<String, int[]> previewSizes = new ConcurrentHashMap<String, int[]>();
    private static final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());
    private static final Map<String, Long> failedAt = new ConcurrentHashMap<String, Long>();
    private static final long RETRY_AFTER_MS = 15000L;
    private static final int MAX_DOWNLOAD = 16 * 1024 * 1024;

    /** Starts the manifest loader once: the cached copy first, then the network. */
    public static synchronized void start() {
        if (started) return;
        started = true;
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    File dir = null;
                    while (dir == null) {
                        Minecraft mc = Minecraft.getMinecraft();
                        if (mc != null && mc.mcDataDir != null) dir = new File(mc.mcDataDir, "milltina_capes");
                        else Thread.sleep(1000L);
                    }
                    File cache = new File(dir, "manifest.json");
                    if (cache.isFile()) apply(new String(readAll(new FileInputStream(cache)), "UTF-8"));
                    // The network copy needs a sign-in; ten tries a minute apart, like the sky catalog.
                    for (int attempt = 0; attempt < 10; attempt++) {
                        String json = MilltinaNet.fetch("capes", 60000L);
                        if (json != null && apply(json)) {
                            dir.mkdirs();
                            OutputStream out = new FileOutputStream(cache);
                            try { out.write(json.getBytes("UTF-8")); } finally { out.close(); }
                            return;
                        }
                        Thread.sleep(60000L);
                    }
                    System.err.println("[Capes] no cape list from the network (not signed in)");
                } catch (Exception e) {
                    System.err.println("[Capes] manifest loader stopped: " + e);
                }
            }
        }, "Milltina-Capes");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Parses the "capes" array (entries need an id and a texture; a missing name becomes the id;
     * the first of two ids equal but for case wins) and passes the manifest on. Returns false and
     * changes nothing when the text is not a JSON object.
     */
    static boolean apply(String json) {
        List<CapeDef> next = new ArrayList<CapeDef>();
        try {
            JsonElement root = new JsonParser().parse(json);
            if (!root.isJsonObject()) return false;
            JsonElement arr = root.getAsJsonObject().get("capes");
            if (arr != null && arr.isJsonArray()) {
                Set<String> seen = new HashSet<String>();
                for (JsonElement el : arr.getAsJsonArray()) {
                    if (!el.isJsonObject()) continue;
                    JsonObject o = el.getAsJsonObject();
                    String id = optString(o, "id"), name = optString(o, "name"), texture = optString(o, "texture");
                    if (id.isEmpty() || texture.isEmpty() || !seen.add(id.toLowerCase())) continue;
                    next.add(new CapeDef(id, name.isEmpty() ? id : name, texture));
                }
            }
        } catch (Exception e) {
            System.err.println("[Capes] list unreadable: " + e.getMessage());
            return false;
        }
        capes = Collections.unmodifiableList(next);
        ModuleSettings.Setting mode = ModuleSettings.getSetting("Cape", "Cape");
        if (mode != null) {
            List<String> names = new ArrayList<String>();
            names.add("None");
            for (CapeDef c : next) names.add(c.name);
            mode.modes = names;
            mode.modeIndex = names.indexOf(mode.currentMode);
        }
        ModelCosmetics.applyManifest(json);
        EmoteManager.applyManifest(json);
        CosmeticsManager.onManifestLoaded();
        return true;
    }

    /** The capes of the last manifest, empty until one loads; the first call starts the loader. */
    public static List<CapeDef> getCapes() {
        start();
        return capes;
    }

    /** The equipped cape id as saved, "" for none. */
    public static String getSelectedCapeId() {
        return CosmeticsManager.getCapePreference();
    }

    /**
     * Maps an id or a display name to the id of a listed cape, ignoring case; "" when none matches
     * or the key is empty.
     */
    public static String resolveCapeId(String key) {
        if (key == null || key.trim().isEmpty()) return "";
        String k = key.trim();
        for (CapeDef c : capes) if (c.id.equalsIgnoreCase(k)) return c.id;
        for (CapeDef c : capes) if (c.name.equalsIgnoreCase(k)) return c.id;
        return "";
    }

    private static CapeDef find(String id) {
        String resolved = resolveCapeId(id);
        for (CapeDef c : capes) if (c.id.equals(resolved)) return c;
        return null;
    }

    /** The string value of a member, "" when it is missing, null or not a primitive. */
    public static String optString(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    /** The "Show Others" setting of the Cape module; on when the setting is absent. */
    public static boolean showOthers() {
        ModuleSettings.Setting s = ModuleSettings.getSetting("Cape", "Show Others");
        return s == null || s.checkValue;
    }

    /**
     * An address with a scheme is used as it is; another cloud name is appended to
     * milltina.cosmeticsBase. Null when there is no base to resolve against.
     */
    public static String resolveCapeUrl(String cloudName) {
        if (cloudName == null || cloudName.isEmpty()) return null;
        if (cloudName.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) return cloudName;
        String base = System.getProperty("milltina.cosmeticsBase", "");
        if (base.isEmpty()) return null;
        return base.endsWith("/") || cloudName.startsWith("/") ? base + cloudName : base + "/" + cloudName;
    }

    /** Fetches url into dest through a .part file, so dest is never left half written. */
    public static void download(String url, File dest) throws IOException {
        if (url == null) throw new IOException("no address for cosmetic files (set milltina.cosmeticsBase)");
        URLConnection c = new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(30000);
        if (c instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) c;
            int code = http.getResponseCode();
            if (code < 200 || code >= 300) {
                InputStream err = http.getErrorStream();
                try { if (err != null) err.close(); } finally { http.disconnect(); }
                throw new IOException("HTTP " + code + " for " + url);
            }
        }
        byte[] data = readAll(c.getInputStream());
        dest.getParentFile().mkdirs();
        File part = new File(dest.getPath() + ".part");
        OutputStream out = new FileOutputStream(part);
        try { out.write(data); } finally { out.close(); }
        if (dest.exists() && !dest.delete()) throw new IOException("cannot replace " + dest);
        if (!part.renameTo(dest)) throw new IOException("cannot write " + dest);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                if (buf.size() + n > MAX_DOWNLOAD) throw new IOException("file too large");
                buf.write(b, 0, n);
            }
            return buf.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Starts a worker that downloads and decodes the cape texture, unless it is loaded, loading or
     * failed less than RETRY_AFTER_MS ago. A failed download falls back to the cached file.
     */
    public static void preloadCapeTexture(String id) {
        final CapeDef def = find(id);
        if (def == null || textures.containsKey(def.id) || images.containsKey(def.id)) return;
        Long failed = failedAt.get(def.id);
        if (failed != null && System.currentTimeMillis() - failed < RETRY_AFTER_MS) return;
        final Minecraft mc = Minecraft.getMinecraft();
        if (mc == null || !loading.add(def.id)) return;
        // Ids name the cache file, so anything but letters, digits, '_', '-' and '.' is replaced.
        final File file = new File(new File(mc.mcDataDir, "milltina_capes/capes"), def.id.replaceAll("[^A-Za-z0-9_.-]", "_") + ".png");
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    try {
                        download(resolveCapeUrl(def.texture), file);
                    } catch (IOException e) {
                        if (!file.isFile()) throw e;
                        System.err.println("[Capes] using the cached " + file.getName() + ": " + e.getMessage());
                    }
                    BufferedImage img = ImageIO.read(file);
                    if (img == null) throw new IOException("texture is not an image");
                    images.put(def.id, img);
                    failedAt.remove(def.id);
                } catch (Throwable t) {
                    failedAt.put(def.id, System.currentTimeMillis());
                    System.err.println("[Capes] " + def.id + " failed: " + t);
                } finally {
                    loading.remove(def.id);
                }
            }
        }, "Milltina-Cape");
        worker.setDaemon(true);
        worker.start();
    }

    /** The preview comes from the same texture. */
    public static void preloadCapePreview(String id) {
        preloadCapeTexture(id);
    }

    /** Render thread only: uploads a decoded texture and, from it, the preview of its outer face. */
    private static void upload(String id) {
        BufferedImage img = images.remove(id);
        if (img == null) return;
        Minecraft mc = Minecraft.getMinecraft();
        ResourceLocation tex = new ResourceLocation("milltina/capes/" + id.toLowerCase());
        mc.getTextureManager().loadTexture(tex, new DynamicTexture(img));
        textures.put(id, tex);
        // A cape texture is laid out on a 64x32 grid; its outer face is the 10x16 cell at (1, 1).
        int w = img.getWidth(), h = img.getHeight();
        int px = Math.max(0, w / 64), py = Math.max(0, h / 32);
        int pw = Math.max(1, w * 10 / 64), ph = Math.max(1, h * 16 / 32);
        if (px + pw > w || py + ph > h) { px = 0; py = 0; pw = w; ph = h; }
        ResourceLocation pre = new ResourceLocation("milltina/capes/" + id.toLowerCase() + "_preview");
        mc.getTextureManager().loadTexture(pre, new DynamicTexture(img.getSubimage(px, py, pw, ph)));
        previewSizes.put(id, new int[]{pw, ph});
        previews.put(id, pre);
    }

    public static boolean isCapeTextureReady(String id) {
        CapeDef def = find(id);
        if (def == null) return false;
        upload(def.id);
        return textures.containsKey(def.id);
    }

    public static boolean isCapePreviewReady(String id) {
        CapeDef def = find(id);
        if (def == null) return false;
        upload(def.id);
        return previews.containsKey(def.id);
    }

    public static ResourceLocation getCapeTextureLocation(String id) {
        CapeDef def = find(id);
        return def != null ? textures.get(def.id) : null;
    }

    public static ResourceLocation getCapePreviewLocation(String id) {
        CapeDef def = find(id);
        return def != null ? previews.get(def.id) : null;
    }

    public static int getCapePreviewWidth(String id) {
        CapeDef def = find(id);
        int[] s = def != null ? previewSizes.get(def.id) : null;
        return s != null ? s[0] : 0;
    }

    public static int getCapePreviewHeight(String id) {
        CapeDef def = find(id);
        int[] s = def != null ? previewSizes.get(def.id) : null;
        return s != null ? s[1] : 0;
    }
}
