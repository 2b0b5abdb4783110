/*
 * Runs emotes on the client. It loads the emote list from a JSON manifest, tracks the emote the
 * local player is playing (start time, restart nonce, saved camera view), and tracks a table of
 * what other players are emoting. It turns key events, ticks, clicks and chat lines into play and
 * stop calls. At render time it writes bone angles and pivots into a shared biped model and
 * applies a root GL transform, all sampled at the seconds elapsed since each emote started. The
 * state is static and shared. tick must keep being called so that held keys, lapsed taps and
 * finished one-shot emotes get resolved.
 */
package net.minecraft.client.milltina;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.client.ClientBadgeManager;
import net.minecraft.client.CosmeticsManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.GuiEmoteWheel;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.MathHelper;

import org.lwjgl.opengl.GL11;

/**
 * Everything clientside about emotes.
 *
 * <p>Holds the loaded emote list, the emote the local player is playing, the picker hotkey, what other
 * players are emoting, and poses the player model for all of them. While the local player emotes the
 * camera is switched to third person and given back on stop.
 */
public final class EmoteManager {
    private EmoteManager() {}

    /**
     * Never changed in place; applyManifest swaps in a new unmodifiable list with one volatile
     * write, so a reader holding the old reference keeps a complete list.
     */
    private static volatile List<Emote> emotes = Collections.emptyList();

    /** Loads the list from a manifest with an "emotes" array. Duplicate ids keep the first one. */
    static void applyManifest(String json) {
        if (json == null) {
            return;
        }
        // The new list is built aside, so a manifest that fails to parse leaves the current list
        // untouched.
        List<Emote> parsed = new ArrayList<Emote>();
        try {
            JsonElement root = new JsonParser().parse(json);
            JsonElement list = root.isJsonObject() ? root.getAsJsonObject().get("emotes") : null;
            // A manifest with no "emotes" array keeps the old list, while an empty array replaces
            // it with an empty list.
            if (list == null || !list.isJsonArray()) {
                return;
            }
            for (JsonElement each : list.getAsJsonArray()) {
                try {
                    Emote one = each.isJsonObject() ? Emote.parse(each.getAsJsonObject()) : null;
                    // The duplicate check uses the same case-insensitive find, so with "Wave" then
                    // "wave" only the first is kept.
                    if (one != null && find(parsed, one.id) == null) {
                        parsed.add(one);
                    }
                } catch (Exception skip) {
                    // One broken emote should not lose the rest.
                    System.err.println("[Emotes] skipped an emote: " + skip);
                }
            }
        } catch (Exception bad) {
            // Leave whatever we already had in place.
            System.err.println("[Emotes] list unreadable: " + bad.getMessage());
            return;
        }
        // Only reached after the whole array has been walked, so readers never see a half-filled
        // list.
        emotes = Collections.unmodifiableList(parsed);
    }

    /** Loaded emotes, in manifest order. */
    public static List<Emote> getEmotes() {
        return emotes;
    }

    /** First emote with that id, or null. */
    public static Emote find(String id) {
        return find(emotes, id);
    }

    private static Emote find(List<Emote> from, String id) {
        // A null or empty id never matches, even if some emote has an empty id.
        if (id == null || id.isEmpty()) {
            return null;
        }
        for (Emote one : from) {
            if (one.id.equalsIgnoreCase(id)) {
                return one;
            }
        }
        return null;
    }

    /**
     * Null while idle. Each reader copies it to a local once, because stop can clear it between
     * two reads.
     */
    private static volatile Emote playing;
    /**
     * System.nanoTime at the last play; it only means something while playing is non-null.
     */
    private static long startNanos;
    /**
     * Bumped on every play. It is only compared for equality, so wrapping past Integer.MAX_VALUE
     * still gives a value different from the last one.
     */
    private static volatile int nonce;
    /**
     * -1 means no camera mode is saved; otherwise it holds the mode to give back on stop.
     */
    private static int savedView = -1;

    /** Holding the key at least this long opens the picker. */
    private static final long HOLD_MS = 200L;
    /** How quick the second tap of a double tap has to follow the first. */
    private static final long DOUBLE_MS = 280L;

    public static Emote getPlaying() { return playing; }

    /** Start a specific emote, playing it from the top. Remembered as the last one used (for the double tap). */
    public static void play(Emote one) {
        Minecraft mc = Minecraft.getMinecraft();
        if (one == null || mc.thePlayer == null) {
            return;
        }
        playing = one;
        setLast(one.id);
        CosmeticsManager.rememberEmote(one.id);
        startNanos = System.nanoTime();
        // A new nonce marks a restart, even of the same emote.
        nonce++;
        // The view is saved only when nothing is saved yet. Example: view 0, play A saves 0 and
        // forces 2; playing B on top keeps 0 saved instead of saving the forced 2.
        if (savedView < 0) {
            savedView = mc.gameSettings.thirdPersonView;
        }
        // stop checks for this exact value to tell whether the camera was changed while emoting.
        mc.gameSettings.thirdPersonView = 2;
        ClientBadgeManager.pollSoon();
    }

    /**
     * Seconds since the current emote started, 0 when idle.
     */
    public static float playingTime() {
        // Example: started 1.5e9 ns ago gives 1.5.
        return playing == null ? 0.0F : (System.nanoTime() - startNanos) / 1.0E9F;
    }

    /**
     * Left-click stops a running emote and eats the click. Returns true if the click was consumed (the
     * caller should not attack/mine). No-op when nothing is emoting.
     */
    public static boolean takeClick(Minecraft mc, int button, boolean pressed) {
        // Only a press of button 0, while emoting, with no screen open and the game focused, is
        // taken; everything else goes through.
        if (button != 0 || !pressed || playing == null || mc.currentScreen != null || !mc.inGameHasFocus) {
            return false;
        }
        stop();
        return true;
    }

    /**
     * Brief on-screen prompt while an emote is running: "Left click to stop", centred on the given point,
     * fading. Shown for the start of the play only, skipped while a screen is open.
     */
    public static void drawHud(Minecraft mc, int centerX, int centerY) {
        if (playing == null || mc.currentScreen != null) {
            return;
        }
        // Timed from the same start as the emote, so restarting an emote shows the prompt again.
        float t = playingTime();
        if (t > 3.5F) {
            // The prompt is only shown for the first seconds.
            return;
        }
        // Fade in, hold, fade out.
        float alpha = Math.min(1.0F, Math.min(t / 0.25F, (3.5F - t) / 0.75F));
        // Example: at t = 0.1, t/0.25 = 0.4 and (3.5-0.1)/0.75 is about 4.5, so alpha is 0.4 and a
        // is 102; at t = 3.2 the fade-out term is also 0.4; from 0.25 to 2.75 both terms are at
        // least 1.
        int a = (int) (255.0F * alpha);
        // Skips frames where the text would be nearly invisible, which also keeps tiny alpha
        // values away from the font renderer.
        if (a <= 8) {
            return;
        }
        String label = "Left click to stop";
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Centred on the x given by subtracting half the text width; shifted up 4 to sit around
        // the y given.
        mc.fontRenderer.drawStringWithShadow(label, centerX - mc.fontRenderer.getStringWidth(label) / 2,
                centerY - 4, (a << 24) | 0xFFFFFF);
        GL11.glDisable(GL11.GL_BLEND);
    }

    /** Stop whatever is playing and give the saved camera view back. */
    public static void stop() {
        if (playing == null) {
            return;
        }
        // Cleared first, so the view check below and anything polling heartbeatId already see the
        // idle state.
        playing = null;
        Minecraft mc = Minecraft.getMinecraft();
        // Give the view back, but only if nothing else moved it while we were emoting.
        if (savedView >= 0 && mc.gameSettings.thirdPersonView == 2) {
            mc.gameSettings.thirdPersonView = savedView;
        }
        // Reset whether or not the view was restored, so the next play saves the current view
        // again.
        savedView = -1;
        ClientBadgeManager.pollSoon();
    }

    /** Empty when idle. */
    public static String heartbeatId() {
        Emote one = playing;
        // Copied to a local so a concurrent stop cannot leave a null between the check and the
        // read.
        return one == null ? "" : one.id;
    }

    public static int heartbeatNonce() { return nonce; }

    /** Stop on death, riding, sleeping, leaving the world, or once a one-shot runs out. */
    public static void tick(Minecraft mc) {
        // Runs every tick, even when idle, so a held key or a lapsed tap still opens the picker.
        keyTick(mc);

        Emote one = playing;
        if (one == null) {
            return;
        }
        EntityPlayerSP me = mc.thePlayer;
        // Losing the player or world stops the emote, which also restores the camera mode.
        if (me == null || mc.theWorld == null) {
            stop();
            return;
        }
        float t = (System.nanoTime() - startNanos) / 1.0E9F;
        if (me.isRiding() || me.isPlayerSleeping() || me.getHealth() <= 0.0F) {
            stop();
        } else if (!one.loop && t > one.length) {
            stop();
        }
    }

    // The picker hotkey, read from raw key events. A hold opens the picker, a single tap opens it once the
    // double-tap window has passed, and a double tap toggles the last emote used.

    private static int key = org.lwjgl.input.Keyboard.KEY_F3;
    /** Id of the last emote played, for the double tap. */
    private static String lastId = "";

    public static int getKey() { return key; }

    /** Rebind the picker live. 0 clears it. Also drops any in progress press or tap. */
    public static void setKey(int keyCode) {
        // Clearing the pending press and tap means a hold or tap begun on the old key cannot open
        // the picker after the rebind.
        key = keyCode;
        keyDown = false;
        tapAt = 0L;
    }

    public static String keyName() {
        // 0 is shown as "None", which applyKeyName reads back as unbound.
        return key == 0 ? "None" : org.lwjgl.input.Keyboard.getKeyName(key);
    }

    public static String getLastId() { return lastId; }
    public static void setLast(String id) { lastId = id == null ? "" : id; }

    /** For config load. "None" unbinds; an unknown key name leaves the current key as it is. */
    public static void applyKeyName(String name) {
        if ("None".equalsIgnoreCase(name)) {
            setKey(0);
        } else if (org.lwjgl.input.Keyboard.getKeyIndex(name) != org.lwjgl.input.Keyboard.KEY_NONE) {
            // getKeyIndex gives KEY_NONE for an unknown name, so such names fall through with no
            // change.
            setKey(org.lwjgl.input.Keyboard.getKeyIndex(name));
        }
    }

    /**
     * True from an accepted press of the bound key until its release.
     */
    private static boolean keyDown;
    /**
     * Wall-clock millis of the last accepted press, the base for the hold timeout and the repeat
     * filter.
     */
    private static long downAt;
    /** Set once the press has done something (so its release is not also a tap for the double tap check). */
    private static boolean pressUsed;
    /** When the last tap ended; while this runs, a new tap can make it a double. */
    private static long tapAt;

    /** Fed with every raw key event. */
    public static void onKeyEvent(Minecraft mc, int keyCode, boolean pressed) {
        // While unbound, every event is ignored, including other keys, so no timing state changes.
        if (key == 0) {
            return;
        }
        if (keyCode != key) {
            // Any other key press in between breaks a double tap.
            if (pressed) {
                // Marking the press used also cancels a hold in progress: with the bound key held,
                // pressing any other key stops the picker from opening and keeps the release from
                // counting as a tap.
                pressUsed = true;
                tapAt = 0L;
            }
            return;
        }
        // The same wall clock as keyTick, so the HOLD_MS and DOUBLE_MS comparisons on both sides
        // agree.
        long now = System.currentTimeMillis();
        if (pressed) {
            // Ignore key repeat while the key is held.
            if (keyDown && now - downAt < 1000L) {
                return;
            }
            if (mc.currentScreen != null
                    // No player or world yet.
                    || (mc.thePlayer == null || mc.theWorld == null)
                    // Shift with the default key is left alone.
                    || (key == org.lwjgl.input.Keyboard.KEY_F3 && net.minecraft.client.gui.GuiScreen.isShiftKeyDown())) {
                // A refused press also drops any pending tap, so keyTick won't open the picker for
                // it later.
                keyDown = false;
                tapAt = 0L;
                return;
            }
            keyDown = true;
            downAt = now;
            pressUsed = false;
            // Example: a tap released at 1000 ms and a press at 1200 ms gives 200 <= 280, so it is
            // a double tap. tapAt is cleared so keyTick doesn't also open the picker, and
            // pressUsed keeps this release from starting a new tap.
            if (tapAt != 0L && now - tapAt <= DOUBLE_MS) {
                tapAt = 0L;
                pressUsed = true;
                quickToggle(mc);
            }
        } else if (keyDown) {
            keyDown = false;
            // A hold already opened the menu; the release has nothing to add.
            if (!pressUsed) {
                // Only a release of a press that did nothing starts the double-tap window, which
                // keyTick closes by opening the picker.
                tapAt = now;
            }
        }
    }

    /**
     * Two things waiting on the clock, resolved here, never inside the key event:
     *
     * <p>A press held long enough opens the menu.
     *
     * <p>A tap with no second tap in time was no double tap; it opens the menu too.
     */
    private static void keyTick(Minecraft mc) {
        long now = System.currentTimeMillis();
        // Example: pressed at 1000 ms, a tick at 1150 does nothing and a tick at 1250 opens the
        // picker; pressUsed then stops a second open and keeps the release from counting as a tap.
        if (keyDown && !pressUsed && now - downAt >= HOLD_MS) {
            pressUsed = true;
            openPicker(mc);
        }
        // The check is strictly greater than DOUBLE_MS, while the double-tap test in onKeyEvent is
        // at most, so a second tap landing exactly at 280 ms still counts as a double.
        if (tapAt != 0L && now - tapAt > DOUBLE_MS) {
            tapAt = 0L;
            openPicker(mc);
        }
    }

    private static void openPicker(Minecraft mc) {
        // World loaded, nothing else open this frame.
        if (mc.currentScreen == null && mc.thePlayer != null && mc.theWorld != null) {
            // Checked again because a screen may have opened between the key event and this tick.
            mc.displayGuiScreen(new GuiEmoteWheel());
        }
    }

    /**
     * Double tap. Stops a running emote, otherwise starts the LAST emote used if one is known, else the first in the list.
     */
    private static void quickToggle(Minecraft mc) {
        if (playing != null) {
            stop();
            return;
        }
        // lastId may name an emote that a newer manifest dropped; then the first loaded emote is
        // used.
        Emote chosen = find(lastId);
        if (chosen == null && !emotes.isEmpty()) {
            chosen = emotes.get(0);
        }
        if (chosen != null) {
            play(chosen);
        } else {
            say("§7No emotes loaded");
        }
    }

    /**
     * The typed way: ".emote" lists, ".emote stop" stops, ".emote &lt;id&gt;" plays.
     * Returns true when the line was ours.
     */
    public static boolean handleChat(Minecraft mc, String message) {
        if (message == null) {
            return false;
        }
        String line = message.trim();
        // Matches ".emote" alone or followed by a space, in any case; ".emotes" is not ours.
        if (!line.equalsIgnoreCase(".emote") && !line.toLowerCase().startsWith(".emote ")) {
            return false;
        }
        // ".emote" is 6 characters. Example: ".emote  wave " trims to ".emote  wave", and
        // substring(6).trim() gives "wave".
        String arg = line.length() > 6 ? line.substring(6).trim() : "";
        if (arg.isEmpty()) {
            StringBuilder names = new StringBuilder();
            // Lists each emote's name, comma separated, in manifest order.
            for (Emote one : emotes) {
                names.append(names.length() > 0 ? ", " : "").append(one.name);
            }
            say(names.length() > 0
                    ? "§7Emotes: §f" + names + " §7(.emote <name>, .emote stop, or " + keyName() + ")"
                    : "§7No emotes loaded");
        } else if (arg.equalsIgnoreCase("stop")) {
            // Stop is a no-op when idle, but the line is still consumed.
            stop();
        } else {
            // Looked up by id, case-insensitively.
            Emote one = find(arg);
            if (one == null) {
                say("§7No emote called §f" + arg);
            } else {
                play(one);
            }
        }
        // Every line with the prefix is consumed, so the caller should not pass it on as chat.
        return true;
    }

    private static void say(String text) {
        Minecraft mc = Minecraft.getMinecraft();
        // Messages are dropped without a player, for example when the list is requested before a
        // world loads.
        if (mc.thePlayer != null) {
            mc.thePlayer.addChatMessage(new ChatComponentText(text));
        }
    }

    // What everyone else is emoting right now, by normalized name. Swapped in whole, read by the renderer and never written from render.

    private static final class Peer {
        final Emote emote;
        /**
         * The sender's restart counter; a change means a new play, even of the same emote.
         */
        final int nonce;
        /** When it started, back-dated by the elapsed time it was reported with (see onPeerEmotes). */
        final long startNanos;

        Peer(Emote emote, int nonce, long startNanos) {
            this.emote = emote;
            this.nonce = nonce;
            this.startNanos = startNanos;
        }
    }

    /**
     * Never mutated once published; onPeerEmotes builds a fresh map and assigns it once, so the
     * renderer sees either the whole old table or the whole new one.
     */
    private static volatile Map<String, Peer> peers = new java.util.HashMap<String, Peer>();

    /**
     * Replaces the peer table from a name -> {id, nonce, elapsed seconds} map.
     *
     * <p>An entry with the same emote and nonce as before keeps its start time. A new or restarted one
     * gets a start time back-dated by its elapsed seconds. Unknown emote ids are skipped.
     */
    public static void onPeerEmotes(java.util.Map<String, Object[]> raw) {
        // Snapshot of the previous table, read only to carry start times over.
        Map<String, Peer> ourPrev = peers;
        Map<String, Peer> next = new java.util.HashMap<String, Peer>();
        // One timestamp for all rows, so entries reported together share the same base.
        long now = System.nanoTime();
        for (java.util.Map.Entry<String, Object[]> row : raw.entrySet()) {
            // Each value is read as {String id, Integer nonce, Float seconds}. A wrong type or a
            // short array throws here, and because peers is only assigned at the end, the old
            // table then stays in place.
            Emote one = find((String) row.getValue()[0]);
            if (one == null) {
                // An id we do not have loaded.
                continue;
            }
            int n = ((Integer) row.getValue()[1]).intValue();
            float served = ((Float) row.getValue()[2]).floatValue();
            Peer before = ourPrev.get(row.getKey());
            // Emotes are compared by reference, so after a manifest reload every entry gets a new
            // Peer and a fresh back-dated start, even when the id and nonce are unchanged.
            if (before != null && before.emote == one && before.nonce == n) {
                // Same play as before: keep its start time.
                next.put(row.getKey(), before);
                continue;
            }
            // Example: served 1.5 gives a start 1.5e9 ns before now, so the peer's pose starts 1.5
            // seconds in; a negative value is clamped to 0.
            next.put(row.getKey(),
                    new Peer(one, n, now - (long) (Math.max(0.0F, served) * 1.0E9F)));
        }
        // Names missing from raw simply drop out of the table.
        peers = next;
    }

    // And how to turn it into numbers.

    /** Scratch output for {@link Emote#position} and rotation, reused so render does not allocate. */
    private static final float[] TMP = new float[3];

    /** Set while the first person hand is drawn, so it keeps the vanilla pose. */
    public static boolean firstPersonArm;

    /** null while they are at rest. Everyone else is peers, so one function answers both cases. */
    private static Emote emoteOf(net.minecraft.entity.Entity who, float[] timeOut) {
        Emote one;
        long startNanos;

        // The local player is matched by reference against mc.thePlayer and read from the static
        // fields; everyone else is looked up in the peer table.
        if (who == Minecraft.getMinecraft().thePlayer) {
            one = playing;
            startNanos = net.minecraft.client.milltina.EmoteManager.startNanos;
        } else {
            // The cast assumes a player; isEmoting and pose check for AbstractClientPlayer first,
            // and applyRoot only takes that type.
            Peer them = peers.get(ClientBadgeManager.normalizeName(((net.minecraft.client.entity.AbstractClientPlayer) who).getCommandSenderName()));
            if (them == null) {
                return null;
            }
            one = them.emote;
            startNanos = them.startNanos;
        }

        if (one == null) {
            return null;
        }
        float t = (System.nanoTime() - startNanos) / 1.0E9F;
        if (!one.loop && t > one.length) {
            // A little late for the tick to have stopped it; render runs faster than the tick.
            return null;
        }
        timeOut[0] = one.wrap(t);
        return one;
    }

    /**
     * Is there an emote playing for this player right now?
     */
    public static boolean isEmoting(net.minecraft.entity.Entity who) {
        // Anything that is not a player is never emoting.
        return who instanceof net.minecraft.client.entity.AbstractClientPlayer
                && emoteOf(who, new float[1]) != null;
    }

    /**
     * Vanilla gave us the pose; override it when there is an emote. The defaults are restored first, since the renderer reuses one model for everyone and anything else would smear the last emote across other players.
     */
    public static void pose(ModelBiped m, net.minecraft.entity.Entity who) {
        if (!(who instanceof net.minecraft.client.entity.AbstractClientPlayer)) {
            return;
        }
        // Reset runs for every player, even with no emote, so values left on the shared model by
        // the last emote are cleared.
        reset(m);
        // The first person hand keeps the vanilla pose.
        float[] t = new float[1];
        // firstPersonArm is set by the caller around the hand draw.
        Emote one = firstPersonArm ? null : emoteOf(who, t);
        if (one != null) {
            apply(m, one, t[0]);
        }
        // Runs on every call, so the hat layer follows the head whether vanilla or the emote posed
        // it.
        headwear(m);
    }

    /**
     * The same, for the previews, driven by a wall clock instead. Loops repeat; a one-shot restarts after
     * a half-second pause.
     */
    public static void posePreview(ModelBiped m, Emote one, float wallTimeSec) {
        reset(m);
        if (one != null) {
            apply(m, one, previewTime(one, wallTimeSec));
        }
        headwear(m);
    }

    private static float previewTime(Emote one, float wallTimeSec) {
        // Example: a one-shot with length 2.0 repeats every 2.5 s; wall time 6.2 gives 1.2, and
        // 7.3 gives 2.3, which lies in the half-second past length.
        return one.loop ? one.wrap(wallTimeSec)
                : one.wrap(wallTimeSec % (one.length + 0.5F));
    }

    private static void reset(ModelBiped m) {
        // Stable pose that we can build an animation on.
        m.bipedHead.rotationPointX = 0.0F;
        m.bipedHead.rotationPointZ = 0.0F;
        m.bipedHead.rotateAngleZ = 0.0F;
        m.bipedBody.rotationPointX = 0.0F;
        m.bipedBody.rotationPointY = 0.0F;
        m.bipedBody.rotationPointZ = 0.0F;
        m.bipedBody.rotateAngleZ = 0.0F;
        m.bipedRightArm.rotationPointY = 2.0F;
        m.bipedLeftArm.rotationPointY = 2.0F;
        m.bipedRightLeg.rotationPointX = -1.9F;
        m.bipedLeftLeg.rotationPointX = 1.9F;
        m.bipedRightLeg.rotateAngleZ = 0.0F;
        m.bipedLeftLeg.rotateAngleZ = 0.0F;
    }

    /**
     * The hat layer is drawn separately rather than as a child of the head, so it has to follow the head by hand.
     */
    private static void headwear(ModelBiped m) {
        m.bipedHeadwear.rotateAngleX = m.bipedHead.rotateAngleX;
        m.bipedHeadwear.rotateAngleY = m.bipedHead.rotateAngleY;
        m.bipedHeadwear.rotateAngleZ = m.bipedHead.rotateAngleZ;
        m.bipedHeadwear.rotationPointX = m.bipedHead.rotationPointX;
        m.bipedHeadwear.rotationPointY = m.bipedHead.rotationPointY;
        m.bipedHeadwear.rotationPointZ = m.bipedHead.rotationPointZ;
    }

    private static void apply(ModelBiped m, Emote one, float time) {
        // Parts: 0 head, 1 body, 2 right arm, 3 left arm, 4 right leg, 5 left leg.
        part(one, 0, time, m.bipedHead);
        part(one, 1, time, m.bipedBody);
        part(one, 2, time, m.bipedRightArm);
        part(one, 3, time, m.bipedLeftArm);
        part(one, 4, time, m.bipedRightLeg);
        part(one, 5, time, m.bipedLeftLeg);

        // And translations. Body first, because the head and arm pivots follow it.
        ModelRenderer body = m.bipedBody;
        // The body pivot is moved to the hip point 12 below it, turned by the body angles; this
        // keeps the leg attachment at y 12 when the body leans. Example: no rotation gives
        // (0,-12,0), so by = 12 - 12 = 0.
        float[] off = turnByBody(body, 0.0F, -12.0F, 0.0F);
        float bx = off[0] + off(one, 1, time, 0);
        float by = 12.0F + off[1] + off(one, 1, time, 1);
        float bz = off[2] + off(one, 1, time, 2);
        body.rotationPointX = bx;
        body.rotationPointY = by;
        body.rotationPointZ = bz;
        joint(one, 0, time, m.bipedHead, bx, by, bz);

        // Arm pivots sit 5 to either side and 2 down from the body pivot, turned with the body so
        // the shoulders follow a lean.
        float[] ra = turnByBody(body, -5.0F, 2.0F, 0.0F);
        joint(one, 2, time, m.bipedRightArm,
                bx + ra[0], by + ra[1], bz + ra[2]);
        float[] la = turnByBody(body, 5.0F, 2.0F, 0.0F);
        joint(one, 3, time, m.bipedLeftArm,
                bx + la[0], by + la[1], bz + la[2]);
        // Legs use fixed pivots that don't follow the body, consistent with the body turning about
        // the hips.
        joint(one, 4, time, m.bipedRightLeg, -1.9F, 12.0F, 0.1F);
        joint(one, 5, time, m.bipedLeftLeg, 1.9F, 12.0F, 0.1F);
    }

    private static void part(Emote one, int part, float time, ModelRenderer box) {
        // TMP is shared by part, off and root, so each call's output must be read before the next
        // sampling call.
        if (one.rotation(part, time, TMP)) {
            box.rotateAngleX = (float) Math.toRadians(TMP[0]);
            box.rotateAngleY = (float) Math.toRadians(TMP[1]);
            box.rotateAngleZ = (float) Math.toRadians(TMP[2]);
        }
    }

    /** Place a model piece at its pivot plus the emote's position offset for that part, if it has one. */
    private static void joint(Emote one, int part, float time, ModelRenderer box,
            float x, float y, float z) {
        // The pivot is always written, even when the part has no position track, so pivots from
        // the last emote don't carry over.
        box.rotationPointX = x + off(one, part, time, 0);
        box.rotationPointY = y + off(one, part, time, 1);
        box.rotationPointZ = z + off(one, part, time, 2);
    }

    private static float off(Emote one, int part, float time, int axis) {
        // Re-samples the position once per axis, so each joint samples it three times.
        return one.position(part, time, TMP) ? TMP[axis] : 0.0F;
    }

    /** Rotate an offset by the body's angles (X, then Y, then Z), so pivots attached to the body follow it when it leans. */
    private static float[] turnByBody(ModelRenderer body, float x, float y, float z) {
        // x
        float cy = MathHelper.cos(body.rotateAngleX);
        // Angles are applied X first, then Y, then Z, the same order in which ModelRenderer's GL
        // calls act on the vertices of a part.
        float sy = MathHelper.sin(body.rotateAngleX);
        float y2 = y * cy - z * sy;
        float z2 = y * sy + z * cy;
        // y
        float cx = MathHelper.cos(body.rotateAngleY);
        float sx = MathHelper.sin(body.rotateAngleY);
        float x2 = x * cx + z2 * sx;
        z2 = -x * sx + z2 * cx;
        // z
        float cz = MathHelper.cos(body.rotateAngleZ);
        float sz = MathHelper.sin(body.rotateAngleZ);
        float x3 = x2 * cz - y2 * sz;
        float y3 = x2 * sz + y2 * cz;

        // A new array each call, so the body, arm and leg offsets don't overwrite each other.
        return new float[] { x3, y3, z2 };
    }

    /**
     * The root is not a bone, so there is no model piece to write it into; it is applied as a GL
     * transform before the player is drawn.
     */
    public static void applyRoot(net.minecraft.client.entity.AbstractClientPlayer who) {
        float[] t = new float[1];
        // Uses the same lookup as pose, so the root and the bones stay on the same clock.
        Emote one = emoteOf(who, t);
        if (one != null) {
            root(one, t[0]);
        }
    }

    /**
     * The same, for the previews.
     */
    public static void applyRootPreview(Emote one, float wallTimeSec) {
        if (one != null) {
            // Uses the same preview clock as posePreview, so root and bones stay in step.
            root(one, previewTime(one, wallTimeSec));
        }
    }

    private static void root(Emote one, float time) {
        // Part 6 is the root.
        if (one.position(6, time, TMP)) {
            // Positions are in model pixels, 16 to a block; example: 8 moves half a block.
            GL11.glTranslatef(TMP[0] / 16.0F, TMP[1] / 16.0F, TMP[2] / 16.0F);
        }
        if (one.rotation(6, time, TMP)) {
            // Turn about a point 0.75 up rather than the feet. Roll, then yaw, then pitch.
            GL11.glTranslatef(0.0F, -0.75F, 0.0F);
            if (TMP[2] != 0.0F) {
                GL11.glRotatef(TMP[2], 0.0F, 0.0F, 1.0F);
            }
            if (TMP[1] != 0.0F) {
                GL11.glRotatef(TMP[1], 0.0F, 1.0F, 0.0F);
            }
            if (TMP[0] != 0.0F) {
                GL11.glRotatef(TMP[0], 1.0F, 0.0F, 0.0F);
            }
            GL11.glTranslatef(0.0F, 0.75F, 0.0F);
        }
    }
}
