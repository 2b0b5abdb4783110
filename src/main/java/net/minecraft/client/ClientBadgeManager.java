package net.minecraft.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.milltina.EmoteManager;
import net.minecraft.client.milltina.MilltinaCapeManager;
import net.minecraft.client.milltina.ModelCosmetics;
import net.minecraft.client.milltina.music.NowListening;
import net.minecraft.client.multiplayer.ServerAddress;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;

/**
 * Tracks which visible players run this client, together with their capes,
 * cosmetics, emotes and music, by polling the Milltina backend with presence
 * heartbeats from a background thread.
 */
public final class ClientBadgeManager {

    /** Master toggle for the client badge system. */
    public static boolean isEnabled = true;

    /** Dev toggle: when true, every visible player is treated as a client
     *  user. Self is always treated as one. Off by default. */
    public static boolean debugShowAll = false;

    /** Client logo texture. */
    public static final ResourceLocation LOGO =
            new ResourceLocation("textures/milltina/client_logo.png");  

    /** Encoded version string sent with every presence heartbeat. */
    private static final byte[] VERSION_ENC = {};

    /** Periodic heartbeat interval. */
    private static final long POLL_MS = 2000L;
    private static volatile boolean pollSoon = false;

    /** Requests a presence beat on the next poll cycle. */
    public static void pollSoon() { pollSoon = true; }
    /** Loop wakeup interval. */
    private static final long CHECK_MS = 500L;
    /** Minimum spacing between presence posts triggered by a peer-roster change. */
    private static final long MIN_GAP_MS = 1000L;

    /** Normalized names of peers the backend reports as running this client.
     *  Written by the poll thread, read from other threads. */
    private static final Set<String> clientUsers =
            Collections.synchronizedSet(new HashSet<String>());

    /** normalized peer name -> equipped cape id, refreshed by each poll. */
    private static volatile Map<String, String> peerCapes = new HashMap<String, String>();

    /** normalized peer name -> cosmetic refs indexed by slot ordinal ("" = unused). */
    private static volatile Map<String, String[]> peerModels = new HashMap<String, String[]>();

    /** serverIP input -> normalized presence key resolution cache. See
     *  {@link #presenceServerKey}. */
    private static volatile String resolvedServerInput = "";
    private static volatile String resolvedServerKey   = "";

    private static volatile boolean started = false;

    private ClientBadgeManager() {}

    /**
     * True for the local player, for everyone while debugShowAll is on, and
     * for players the backend lists as client users.
     */
    public static boolean isClientUser(EntityPlayer player) {
        if (!isEnabled || player == null) return false;
        Minecraft mc = Minecraft.getMinecraft();
        // Self is always a client user.
        if (player == mc.thePlayer) return true;
        // Dev toggle: treat everyone else as a client user too.
        if (debugShowAll) return true;
        String normalized = normalizeName(player.getCommandSenderName());
        return !normalized.isEmpty() && clientUsers.contains(normalized);
    }

    /**
     * Strips § formatting codes, lower-cases ASCII letters and keeps only
     * [a-z0-9_]. Results are memoized.
     */
    public static String normalizeName(String s) {
        if (s == null) return "";
        String cached = NORMALIZED.get(s);
        if (cached != null) return cached;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '§' && i + 1 < s.length() && !isLineEnd(s.charAt(i + 1))) {
                i++; // skip the formatting code and the character after it
                continue;
            }
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_') {
                sb.append(c);
            } else if (c >= 'A' && c <= 'Z') {
                sb.append((char) (c + ('a' - 'A')));
            }
            // everything else dropped
        }
        String result = sb.toString();
        if (NORMALIZED.size() > 1024) NORMALIZED.clear();
        NORMALIZED.put(s, result);
        return result;
    }

    /** normalizeName memo, cleared once it grows past 1024 entries. */
    private static final ConcurrentHashMap<String, String> NORMALIZED =
            new ConcurrentHashMap<String, String>();

    private static boolean isLineEnd(char c) {
        return c == '\n' || c == '\r' || c == '\u0085' || c == '\u2028' || c == '\u2029';
    }

    /** Lower-cases an address and strips the port. Does no DNS resolving. */
    private static String normalizeServer(String input) {
        if (input == null) return "";
        String s = input.trim().toLowerCase();
        int cj = s.indexOf(':');
        if (cj >= 0) s = s.substring(0, cj);
        return s;
    }

    /** Host key for the presence heartbeat, parsed with ServerAddress and
     *  memoized per input string to skip the per-cycle parse. */
    private static String presenceServerKey(String input) {
        String in = input == null ? "" : input.trim();
        if (in.equals(resolvedServerInput) && !resolvedServerKey.isEmpty()) return resolvedServerKey;
        String host = in;
        try {
            ServerAddress parsed = ServerAddress.func_78860_a(in);
            if (parsed != null && parsed.getIP() != null && !parsed.getIP().isEmpty()) host = parsed.getIP();
        } catch (Throwable ignored) {}
        String key = normalizeServer(host);
        // Fall back to the raw input if the parsed host yielded nothing.
        if (key.isEmpty()) key = normalizeServer(in);
        resolvedServerInput = in;
        resolvedServerKey   = key;
        return key;
    }

    /** Replaces the set of known client users. */
    public static void setUsers(Collection<String> names) {
        synchronized (clientUsers) {
            clientUsers.clear();
            if (names != null) clientUsers.addAll(names);
        }
    }

    public static List<String> snapshotUsers() {
        synchronized (clientUsers) {  // iterating a synchronized set must hold its lock
            return new ArrayList<String>(clientUsers);
        }
    }

    /** The cape id a peer equips, or null if none is known. */
    public static String getPeerCapeId(String name) {
        if (name == null) return null;
        return peerCapes.get(normalizeName(name));
    }

    /** A peer's equipped cosmetic for one slot ordinal, or null when unused. */
    public static String getPeerCosmetic(String name, int slot) {
        if (name == null) return null;
        String[] parts = peerModels.get(normalizeName(name));
        if (parts == null || slot < 0 || slot >= parts.length) return null;
        return parts[slot].isEmpty() ? null : parts[slot];
    }

    /** Starts MilltinaNet and the daemon presence poll thread. Idempotent. */
    public static void start() {
        if (started) return;
        started = true;
        MilltinaNet.start();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() { loop(); }
        }, "Milltina-ClientBadge");
        t.setDaemon(true);
        t.start();
    }

    private static void loop() {
        long lastPoll = 0L;
        Set<String> lastPeers = null;
        String lastMusic = "";
        while (true) {
            try { Thread.sleep(CHECK_MS); } catch (InterruptedException e) { return; }
            try {
                Minecraft mc = Minecraft.getMinecraft();
                if (!isEnabled || MilltinaNet.refused()) {
                    clientUsers.clear(); peerCapes = new HashMap<String, String>();
                    peerModels = new HashMap<String, String[]>();
                    EmoteManager.onPeerEmotes(new HashMap<String, Object[]>());
                    NowListening.clearPeers();
                    lastPeers = null; lastPoll = 0L;
                    continue;
                }
                if (mc == null) continue;
                ServerData server = mc.func_147104_D();
                // Null server = not on a multiplayer server. Clear the peer state so
                // reconnecting repopulates from a clean slate.
                if (server == null || server.serverIP == null) {
                    clientUsers.clear(); peerCapes = new HashMap<String, String>();
                    peerModels = new HashMap<String, String[]>();
                    EmoteManager.onPeerEmotes(new HashMap<String, Object[]>());
                    NowListening.clearPeers();
                    lastPeers = null; lastPoll = 0L;
                    continue;
                }
                if (mc.theWorld == null || mc.thePlayer == null) continue; // not in world yet
                String self = normalizeName(mc.thePlayer.getCommandSenderName());
                if (self.isEmpty()) continue;

                Set<String> peers = collectPeerNames(mc);
                if (peers == null) continue; // collection failed — skip this tick

                // Heartbeat on the periodic interval, on a peer-roster change (at most
                // once per MIN_GAP_MS), on a pollSoon() request, or when the
                // now-playing signature changes (the last two at most every 250 ms).
                long now = System.currentTimeMillis();
                boolean rosterChanged = !peers.equals(lastPeers);
                boolean periodicDue = (now - lastPoll) >= POLL_MS;
                boolean eventDue = rosterChanged && (now - lastPoll) >= MIN_GAP_MS;
                boolean pokeDue = pollSoon && (now - lastPoll) >= 250L;
                String musicSig = NowListening.signature();
                boolean musicChanged = !musicSig.equals(lastMusic)
                        && (now - lastPoll) >= 250L;
                if (periodicDue || eventDue || pokeDue || musicChanged) {
                    pollSoon = false;
                    lastMusic = musicSig;
                    doPoll(presenceServerKey(server.serverIP), self, peers);
                    lastPoll = now;
                    lastPeers = peers;
                }
            } catch (Throwable ignored) {}
        }
    }

    private static Set<String> collectPeerNames(Minecraft mc) {
        Set<String> peers = new HashSet<String>();
        try {
            // Snapshot to avoid CME from the render thread adding/removing
            // entities while we iterate.
            for (Object o : new ArrayList<Object>(mc.theWorld.playerEntities)) {
                if (!(o instanceof EntityPlayer)) continue;
                EntityPlayer pl = (EntityPlayer) o;
                if (pl == mc.thePlayer) continue;
                String n = normalizeName(pl.getCommandSenderName());
                if (!n.isEmpty()) peers.add(n);
            }
        } catch (Exception ignored) {
            return null;
        }
        return peers;
    }

    private static void doPoll(String server, String self, Set<String> peers) {
        JsonObject body = new JsonObject();
        body.addProperty("server", server);
        body.addProperty("self", self);
        String tok = MilltinaNet.token();
        if (tok != null) body.addProperty("token", tok);
        body.addProperty("version", StringObf.decode(VERSION_ENC));
        // Own equipped cape, so peers render our pick.
        try { body.addProperty("cape", MilltinaCapeManager.getSelectedCapeId()); }
        catch (Throwable ignored) { body.addProperty("cape", ""); }
        // Own equipped cosmetics, one property per slot.
        for (ModelCosmetics.Slot s : ModelCosmetics.Slot.values()) {
            body.addProperty(s.field, CosmeticsManager.getPreference(s));
        }
        // Own currently-playing emote, so peers can animate it.
        body.addProperty("emote", EmoteManager.heartbeatId());
        body.addProperty("emoteNonce", EmoteManager.heartbeatNonce());
        // Our local "Now Listening" snapshot, when there is one.
        try {
            JsonObject mHb = NowListening.heartbeat();
            if (mHb != null) body.add("music", mHb);
        } catch (Throwable ignored) {}
        JsonArray arr = new JsonArray();
        for (String p : peers) arr.add(new JsonPrimitive(p));
        body.add("peers", arr);

        String resp = MilltinaNet.post(body.toString(), 4000);
        if (resp == null) return; // try again next interval

        Set<String> online = new HashSet<String>();
        Map<String, String> caps = new HashMap<String, String>();
        Map<String, String[]> models = new HashMap<String, String[]>();
        Map<String, Object[]> emotes = new HashMap<String, Object[]>();
        JsonElement music = null;
        try {
            JsonElement root = new JsonParser().parse(resp);
            if (root.isJsonObject()) {
                JsonObject o = root.getAsJsonObject();
                JsonElement auth = o.get("auth");
                if (auth != null && "".equals(auth.getAsString())) MilltinaNet.invalidate(tok);
                JsonArray onlineArr = o.getAsJsonArray("online");
                if (onlineArr != null) {
                    for (Iterator<JsonElement> it = onlineArr.iterator(); it.hasNext(); ) {
                        online.add(normalizeName(it.next().getAsString()));
                    }
                }
                // Resolve each peer's cape entry to a cape id, falling back to the raw value.
                JsonElement cels = o.get("capes");
                if (cels != null && cels.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> ce : cels.getAsJsonObject().entrySet()) {
                        try {
                            String key = ce.getValue().getAsString();
                            if (key == null || key.isEmpty()) continue;
                            String cid = MilltinaCapeManager.resolveCapeId(key);
                            caps.put(normalizeName(ce.getKey()), cid.isEmpty() ? key : cid);
                        } catch (Exception ignored) {}
                    }
                }
                // Peer cosmetics, one ref per slot; only peers wearing something are stored.
                JsonElement cosmE = o.get("cosmetics");
                if (cosmE != null && cosmE.isJsonObject()) {
                    ModelCosmetics.Slot[] slots = ModelCosmetics.Slot.values();
                    for (Map.Entry<String, JsonElement> ce : cosmE.getAsJsonObject().entrySet()) {
                        if (!ce.getValue().isJsonObject()) continue;
                        JsonObject m = ce.getValue().getAsJsonObject();
                        String[] parts = new String[slots.length];
                        boolean any = false;
                        for (ModelCosmetics.Slot s : slots) {
                            JsonElement pe = m.get(s.field);
                            String v = (pe != null && pe.isJsonPrimitive()) ? pe.getAsString().trim() : "";
                            parts[s.ordinal()] = v;
                            if (!v.isEmpty()) any = true;
                        }
                        if (any) models.put(normalizeName(ce.getKey()), parts);
                    }
                }
                JsonElement emotesE = o.get("emotes");
                if (emotesE != null && emotesE.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> ce : emotesE.getAsJsonObject().entrySet()) {
                        try {
                            JsonObject e = ce.getValue().getAsJsonObject();
                            String eid = e.get("").getAsString();
                            int nonce = e.has("") ? e.get("").getAsInt() : 0;
                            float age = e.has("age") ? e.get("age").getAsFloat() : 0f;
                            if (!eid.isEmpty()) emotes.put(normalizeName(ce.getKey()), new Object[]{eid, nonce, age});
                        } catch (Exception ignored) {}
                    }
                }
                music = o.get("music");
            }
        } catch (Exception ignored) { return; }
        setUsers(online);
        peerCapes = caps;
        peerModels = models;
        EmoteManager.onPeerEmotes(emotes);
        NowListening.onPeers(music);
    }
}
