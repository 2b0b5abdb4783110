/*
 * Shares the local player's playing song and shows other players' songs beside their nametags and
 * in the tab list. mine() snapshots the current Song into a Track, which heartbeat() and
 * signature() turn into outgoing data. onPeers() rebuilds the whole peer map from a server JSON
 * object and publishes it in one volatile write, reusing Tracks that did not change. Drawing looks
 * a Track up through of(), draws its cover from a small LRU of GL textures that one daemon thread
 * downloads, and draws its name from per-purpose caches of compiled display lists. The cover and
 * text maps are not synchronized, and only the drawing methods read or write them.
 */
package net.minecraft.client.milltina.music;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

import net.minecraft.client.ClientBadgeManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiPlayerInfo;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.TextureUtil;

import org.lwjgl.opengl.GL11;

public final class NowListening {


    /**
     * Immutable song snapshot for one player, plus a separate Fit cache for each place its name is
     * drawn; only source is set after construction.
     */
    public static final class Track {
        public final long id;
        public final String name;
        public final String artists;
        public final String cover;

        /** Sized cover url to load, null when there is no cover. */
        final String coverKey;

        /** The exact Song object the fields were copied from (mine source only). */
        Object source;

        // lazily elided text, keyed by width, so a stable string draws the same
        // pixels every frame. The tag and the tablist clamp to different widths.
        final Fit tag = new Fit();
        final Fit tab = new Fit();

        Track(long id, String name, String artists, String cover) {
            this.id = id;
            this.name = name;
            this.artists = artists;
            this.cover = cover;

            // Appends "?param=64y64", built from COVER_PX, to a non-empty cover url; a null or
            // empty cover gives null, so cover() returns null and a placeholder square is drawn.
            this.coverKey = cover != null && !cover.isEmpty()
                    ? cover + "?param=" + COVER_PX + "y" + COVER_PX : null;
        }

        /**
         * A null other gives false; cover is compared null-safely, while name and artists are
         * assumed non-null, which both constructors' callers ensure.
         */
        boolean same(Track other) {
            return other != null && other.id == id && other.name.equals(name)
                    && other.artists.equals(artists)
                    && (other.cover == null ? cover == null : other.cover.equals(cover));
        }
    }

    /** A lane's last fitted string, reused while width or font grid are unchanged. */
    static final class Fit {
        /**
         * text null together with width and font at -1 forces the first call to compute.
         */
        private String text;
        /** width of text, measured once when it is computed, not every frame */
        private int pixels;
        private int width = -1;
        private int font = -1;

        /**
         * Recomputes only when the width or the font generation changed, not when the name did:
         * each Fit belongs to one Track whose name is final, so callers must always pass that
         * Track's name.
         */
        String of(FontRenderer renderer, String name, int available) {
            if (text == null || available != width || font != FontRenderer.generation) {
                text = fit(renderer, name, available);
                pixels = renderer.getStringWidth(text);
                width = available;
                font = FontRenderer.generation;
            }
            return text;
        }
    }

    /**
     * Peer cover urls must match this whole pattern (http or https, a fixed host family, a
     * restricted path, a jpg, jpeg or png ending); any other url is stored as null, so nothing is
     * downloaded for it.
     */
    private static final Pattern COVER = Pattern.compile(
            "^https?://p\\d+\\.music\\.126\\.net/[A-Za-z0-9_\\-/=.]+\\.(jpg|jpeg|png)$");

    /** Pixel size requested for cover images. */
    private static final int COVER_PX = 64;

    /** Maximum width of the song name beside a nametag. */
    private static final int NAMETAG_TEXT = 90;

    /** Normalized player name to the track they are listening to. */
    private static volatile Map<String, Track> peers = Collections.emptyMap();

    /** address to cover, LRU ordered, kept small because every entry is a GL texture. */
    private static final Map<String, Music.Cover> covers =
            new LinkedHashMap<String, Music.Cover>(16, 0.75F, true);

    /** One thread, so covers are downloaded one at a time. */
    private static final ExecutorService loader =
            Executors.newSingleThreadExecutor(new ThreadFactory() {
                // A daemon thread, so a pending cover download does not keep the JVM alive.
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "Music listening covers");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    /** own play state snapshot, replaced only when the playing Song object changes */
    private static volatile Track mineCache;

    private NowListening() {
    }

    // ---- our own state --------------------------------------------------------

    /** null unless something is loaded and it is actually playing. */
    private static Track mine() {
        // A null Music means nothing is loaded, so there is nothing to share.
        Music music = Music.peek();
        if (music == null) {
            return null;
        }

        Song song = music.player.current();
        if (song == null || music.player.paused()) {
            return null;
        }

        // The volatile field is read once, so the check and the return use the same object.
        Track cache = mineCache;
        // Compared by Song identity: pausing returns null but keeps the cache, so resuming the
        // same Song reuses the Track and its fitted text, while a new Song object always makes a
        // new Track.
        if (cache == null || cache.source != song) {
            cache = new Track(song.id, song.name, song.artists, song.cover);
            cache.source = song;
            mineCache = cache;
        }

        return cache;
    }

    /** The heartbeat form of {@link #mine()}, already clamped for the wire format. */
    public static JsonObject heartbeat() {
        // Returns null when the Share Listening check fails or nothing is playing.
        if (!MusicModule.check("Share Listening", true)) {
            return null;
        }

        Track track = mine();
        if (track == null) {
            return null;
        }

        JsonObject out = new JsonObject();
        // The id goes out as a string and name and artist are cut to 64 chars. A missing cover
        // becomes "", and the local cover is sent without the COVER check that is applied to peers
        // on receipt.
        out.addProperty("id", String.valueOf(track.id));
        out.addProperty("name", cut(track.name, 64));
        out.addProperty("artist", cut(track.artists, 64));
        out.addProperty("cover", track.cover == null ? "" : track.cover);
        return out;
    }

    /** Id of the shared song, or an empty string when nothing is shared. */
    public static String signature() {
        if (!MusicModule.check("Share Listening", true)) {
            return "";
        }

        // For example, a playing song with id 12345 gives "12345"; a paused song or sharing turned
        // off gives "".
        Track track = mine();
        return track == null ? "" : String.valueOf(track.id);
    }

    // ---- peers ---------------------------------------------------------------

    public static void onPeers(JsonElement element) {
        // A missing or non-object element, JsonNull included, clears every peer.
        if (element == null || !element.isJsonObject()) {
            peers = Collections.emptyMap();
            return;
        }

        // The previous map is read once; matching Tracks are taken from it so their Fit caches
        // survive.
        Map<String, Track> previous = peers;
        Map<String, Track> next = new HashMap<String, Track>();

        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            // A malformed entry (value not an object, or a field that is not a string) throws
            // inside this try and is skipped, and the other entries are still kept.
            try {
                JsonObject body = entry.getValue().getAsJsonObject();

                // The name is stripped of formatting and control characters; an entry with an
                // empty name is left out.
                String name = clean(body.has("name") ? body.get("name").getAsString() : "");
                if (name.isEmpty()) {
                    continue;
                }

                String cover = body.has("cover") ? body.get("cover").getAsString() : "";

                // A missing or non-numeric id becomes 0 rather than dropping the entry.
                long id = 0L;
                try {
                    id = Long.parseLong(body.has("id") ? body.get("id").getAsString() : "0");
                } catch (NumberFormatException ignored) {
                }

                // Normalized the same way as in of(), so lookups by display name find the entry.
                String key = ClientBadgeManager.normalizeName(entry.getKey());
                Track fresh = new Track(id, name,
                        clean(body.has("artist") ? body.get("artist").getAsString() : ""),
                        COVER.matcher(cover).matches() ? cover : null);

                // Same song as last poll -> keep the old object so its fitted text
                // survives instead of being rebuilt every poll.
                Track prior = previous.get(key);
                next.put(key, fresh.same(prior) ? prior : fresh);
            } catch (Exception ignored) {
            }
        }
        // The map is fully built before this single volatile write and never changed afterwards,
        // so readers see either the old or the new map, never a partial one.
        peers = next;
    }

    public static void clearPeers() {
        peers = Collections.emptyMap();
    }

    /**
     * Returns null for a null name or when the Show Listening check fails.
     */
    public static Track of(String name) {
        if (name == null || !MusicModule.check("Show Listening", true)) {
            return null;
        }

        String key = ClientBadgeManager.normalizeName(name);

        // The local player's own row comes from mine() rather than from peers, and only while
        // Share Listening passes.
        Minecraft mc = Minecraft.getMinecraft();
        if (mc.thePlayer != null
                && key.equals(ClientBadgeManager.normalizeName(mc.thePlayer.getCommandSenderName()))) {
            return MusicModule.check("Share Listening", true) ? mine() : null;
        }

        return peers.get(key);
    }

    // ---- rendering -------------------------------------------------------------

    /** Draws the song's cover and name beside a nametag. */
    public static void drawNametag(FontRenderer r, float x, int y, Track track, int background) {
        // background is ARGB; a non-zero top byte draws a plate, so 0x40000000 gives a plate with
        // alpha 0x40 and 0 gives none.
        int state = background;
        boolean solid = (state >>> 24) != 0;

        // Must run before rX is computed, because of() is what sets track.tag.pixels.
        String name = track.tag.of(r, track.name, NAMETAG_TEXT);

        // Layout: the cover starts 4 px right of x and is COVER_PX/8 = 8 px wide, and the name
        // starts 3 px after it. For x = 10 the cover spans 14 to 22, the text starts at 25, and
        // the plate's right edge is 25 plus the text width plus 1.
        float box = x + 4.0F;
        int text = COVER_PX / 8;
        x = box + text;
        int nX = (int) Math.ceil(x + 3.0F);
        float rX = x + 3.0F + track.tag.pixels;
        Tessellator tessellator = Tessellator.instance;

        // The first pass draws colour without writing depth, so the plate, cover and glyphs do not
        // depth-test against each other.
        GL11.glDepthMask(false);

        if (solid) {
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            tessellator.startDrawingQuads();
            // The colour is the low 24 bits of background and the alpha is its top byte.
            tessellator.setColorRGBA_I(state & 16777215, state >>> 24);
            tessellator.addVertex(box - 1.0F, y - 1, 0.0);
            tessellator.addVertex(box - 1.0F, y + 8, 0.0);
            tessellator.addVertex(rX + 1.0F, y + 8, 0.0);
            tessellator.addVertex(rX + 1.0F, y - 1, 0.0);
            tessellator.draw();
            GL11.glEnable(GL11.GL_TEXTURE_2D);
        }

        // cover and text are drawn without writing depth
        drawCover(track, box, y - 0.5F, text);
        text(r, TEXT_TAG, name, nX, y, 13158600, true);

        // depth-only pass: color writes off, depth writes on
        GL11.glColorMask(false, false, false, false);
        GL11.glDepthMask(true);

        if (solid) {
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            tessellator.startDrawingQuads();
            tessellator.addVertex(box - 1.0F, y - 1, 0.0);
            tessellator.addVertex(box - 1.0F, y + 8, 0.0);
            tessellator.addVertex(rX + 1.0F, y + 8, 0.0);
            tessellator.addVertex(rX + 1.0F, y - 1, 0.0);
            tessellator.draw();

            GL11.glEnable(GL11.GL_TEXTURE_2D);
        } else {
            // without a plate, only the cover square and the glyphs write depth
            GL11.glDisable(GL11.GL_TEXTURE_2D);

            // The same 8 by 8 square, at the same place, that drawCover used, so the cover's depth
            // footprint matches what was drawn.
            tessellator.startDrawingQuads();
            tessellator.addVertex(box, y + 7.5F, 0.0);
            tessellator.addVertex(box + 8.0F, y + 7.5F, 0.0);
            tessellator.addVertex(box + 8.0F, y - 0.5F, 0.0);
            tessellator.addVertex(box, y - 0.5F, 0.0);
            tessellator.draw();

            GL11.glEnable(GL11.GL_TEXTURE_2D);
            // A separate cache purpose is used because a compiled list bakes in the shadow flag,
            // and this pass draws without shadow.
            text(r, TEXT_TAG_DEPTH, name, nX, y, 13158600, false);
        }

        // Restores the colour mask and a white colour so later drawing is not masked or tinted.
        GL11.glColorMask(true, true, true, true);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /** The tablist entry, drawn past the player's head. */
    public static void drawTab(FontRenderer r, int x, int y, int width, Track track) {
        // Rows with fewer than 30 px between x and width get nothing drawn.
        if (width - x < 30) {
            return;
        }

        drawCover(track, x, y, 8.0F);

        // The text starts 11 px right of x (the 8 px cover plus a 3 px gap) and gets the rest of
        // the row; for x = 100 and width = 160 that leaves 49 px.
        text(r, TEXT_TAB, track.tab.of(r, track.name, width - x - 11), x + 11, y,
                11184810, true);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /** True if any tab list row belongs to a player who is listening. */
    public static boolean anyListening(List<?> rows) {
        if (!MusicModule.check("Show Listening", true)) {
            return false;
        }

        // Rows that are not GuiPlayerInfo are ignored; because of() is used, the local player
        // counts only while sharing.
        for (Object row : rows) {
            if (row instanceof GuiPlayerInfo && of(((GuiPlayerInfo) row).name) != null) {
                return true;
            }
        }
        return false;
    }

    private static void drawCover(Track track, float x, float y, float size) {
        Music.Cover cover = cover(track.coverKey);
        // The texture check repeats the one inside cover(); either way, a cover that is not ready
        // gets a faint white square.
        if (cover == null || cover.texture <= 0) {
            // translucent placeholder square until the cover texture is ready
            GL11.glDisable(GL11.GL_TEXTURE_2D);

            Tessellator tessellator = Tessellator.instance;
            tessellator.startDrawingQuads();
            tessellator.setColorRGBA_F(1.0F, 1.0F, 1.0F, 0.18F);
            tessellator.addVertex(x, y + size, 0.0);
            tessellator.addVertex(x + size, y + size, 0.0);
            tessellator.addVertex(x + size, y, 0.0);
            tessellator.addVertex(x, y, 0.0);
            tessellator.draw();

            GL11.glEnable(GL11.GL_TEXTURE_2D);
            return;
        }

        // White colour, so the texture is not tinted by whatever colour was set before.
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, cover.texture);

        Tessellator tessellator = Tessellator.instance;
        tessellator.startDrawingQuads();
        // V is 1 at the bottom edge and 0 at the top, so the image is mapped upright.
        tessellator.addVertexWithUV(x, y + size, 0.0, 0.0, 1.0D);
        tessellator.addVertexWithUV(x + size, y + size, 0.0, 1.0, 1.0);
        tessellator.addVertexWithUV(x + size, y, 0.0, 1.0, 0.0);
        tessellator.addVertexWithUV(x, y, 0.0, 0.0, 0.0);
        tessellator.draw();
    }

    /** null until downloaded and uploaded; callers draw a placeholder square then. */
    private static Music.Cover cover(final String address) {
        if (address == null) {
            return null;
        }

        // get() on this access-ordered map also marks the entry as most recently used, which
        // trim() relies on.
        Music.Cover cover = covers.get(address);
        if (cover == null) {
            // The empty Cover is stored before the download is queued, so later frames find it and
            // never queue the same address twice; only load() runs on the loader thread.
            final Music.Cover fresh = new Music.Cover();
            covers.put(address, fresh);
            loader.execute(new Runnable() {
                public void run() {
                    fresh.load(address);
                }
            });

            // Trimming happens only when an entry is added, the only way the map grows.
            trim();
            return null;
        }

        // upload() runs on every lookup from the drawing path, and a cover counts as ready only
        // once its texture id is positive.
        cover.upload();
        return cover.texture > 0 ? cover : null;
    }

    /**
     * Walks from least to most recently used and removes entries until 48 remain, so 49 entries
     * lose just the oldest one. An entry still loading has no texture yet and is simply dropped,
     * while its queued load still runs.
     */
    private static void trim() {
        Iterator<Map.Entry<String, Music.Cover>> iterator = covers.entrySet().iterator();
        while (covers.size() > 48 && iterator.hasNext()) {
            Music.Cover cover = iterator.next().getValue();
            if (cover.texture > 0) {
                // Both GL textures are freed before the entry is removed, because once it is
                // removed nothing refers to them.
                TextureUtil.deleteTexture(cover.texture);
            }
            if (cover.blurTexture > 0) {
                TextureUtil.deleteTexture(cover.blurTexture);
            }
            iterator.remove();
        }
    }

    // ---- text cache (one display list per string) --------------------

    private static final class TextList {
        /**
         * 0 means not yet compiled; usedAt is the last time the string was drawn, used by the
         * sweep.
         */
        int list;
        long usedAt;
    }

    /**
     * One map per purpose (TEXT_TAG, TEXT_TAG_DEPTH, TEXT_TAB). Keys are the string alone, so each
     * purpose must always draw with one colour and shadow setting, since both are baked into the
     * list.
     */
    private static final Map<String, TextList>[] texts =
            new Map[] {new HashMap<String, TextList>(), new HashMap<String, TextList>(),
                    new HashMap<String, TextList>()};

    /** The font generation {@link #texts} was built against; a change drops them all. */
    private static int textsFont = -1;
    private static long textsSwept;

    private static void text(FontRenderer r, int purpose, String s, int x, int y, int color,
                             boolean shadow) {
        // A font generation change drops every list; otherwise, at most every 5 s, lists unused
        // for 15 s are deleted.
        long now = System.currentTimeMillis();
        if (textsFont != FontRenderer.generation) {
            dropTexts(0L);
            textsFont = FontRenderer.generation;
        } else if (now - textsSwept > 5000L) {
            dropTexts(now - 15000L);
        }

        Map<String, TextList> cache = texts[purpose];
        TextList text = cache.get(s);
        if (text == null) {
            // draw directly first and compile next frame: a name seen for one frame (a
            // dropped connection, a server hopper) leaves no GL objects behind.
            text = new TextList();
            text.usedAt = now;
            cache.put(s, text);
            r.drawString(s, x, y, color, shadow);
            return;
        }

        text.usedAt = now;
        // A list is compiled on the string's second use; if glGenLists returns 0, the string is
        // drawn directly and compiling is tried again next time.
        if (text.list == 0) {
            int list = GL11.glGenLists(1);
            if (list == 0) {
                r.drawString(s, x, y, color, shadow);
                return;
            }

            // Compiled at the origin so one list serves any position through the translate below.
            GL11.glNewList(list, GL11.GL_COMPILE);
            // The flag is cleared in finally so an exception while drawing cannot leave it set.
            FontRenderer.outerListCompiling = true;
            try {
                r.drawString(s, 0, 0, color, shadow);
            } finally {
                FontRenderer.outerListCompiling = false;
            }
            GL11.glEndList();
            text.list = list;
        }

        GL11.glPushMatrix();
        GL11.glTranslatef(x, y, 0.0F);
        GL11.glCallList(text.list);
        GL11.glPopMatrix();
    }

    /** @param keep lists used at or after this are kept; 0 drops every one. */
    private static void dropTexts(long keep) {
        // The sweep time is recorded on a full drop too, so a font change also resets the 5 s
        // interval.
        textsSwept = System.currentTimeMillis();
        for (Map<String, TextList> cache : texts) {
            Iterator<TextList> iterator = cache.values().iterator();
            while (iterator.hasNext()) {
                TextList text = iterator.next();
                // keep of 0 drops every entry; otherwise entries used at or after keep are kept.
                if (keep != 0L && text.usedAt >= keep) {
                    continue;
                }
                if (text.list != 0) {
                    GL11.glDeleteLists(text.list, 1);
                }
                iterator.remove();
            }
        }
    }

    /** numeric purposes of {@link #texts}. */
    private static final int TEXT_TAG = 0;
    private static final int TEXT_TAG_DEPTH = 1;
    private static final int TEXT_TAB = 2;

    /**
     * A string that fits is returned as is. Otherwise it is cut to width minus the width of "...",
     * trailing spaces are trimmed and "..." is appended; with a 90 px limit and a 9 px ellipsis,
     * the text is cut to 81 px.
     */
    private static String fit(FontRenderer r, String s, int width) {
        if (r.getStringWidth(s) <= width) {
            return s;
        }

        return r.trimStringToWidth(s, (width - r.getStringWidth("..."))).trim() + "...";
    }

    private static String clean(String s) {
        // Removes each § and the character after it, then control characters, then trims and cuts
        // to 64 chars; s must be non-null.
        return cut(s.replaceAll("§.?", "").replaceAll("[\\p{Cntrl}]", "").trim(), 64);
    }

    private static String cut(String s, int max) {
        if (s == null) {
            return "";
        }
        // Cuts by char count, not by pixel width.
        return s.length() <= max ? s : s.substring(0, max);
    }
}
