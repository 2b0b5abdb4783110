/*
 * Keeps a newest-first history of match results (winner, loser and each side's /inventory
 * command), read from and written to match_results.txt in the game data directory. It also holds
 * the state for capturing chest inventories into MatchSnapshotStore. A capture is tracked through
 * the pending fields: tickPendingCapture waits for a newly opened chest and copies its stacks into
 * a MatchInventorySnapshot, then finishPending clears that state and either closes the chest or
 * reports the capture. onChatMessage, onUpdate, beginPendingCapture, openInventoryFrom and
 * shouldSuppressChestGui only call forceDisable, which resets key, pending and queue state. init
 * must run first to set the storage file, because load and save return early while it is null.
 */
package net.minecraft.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.event.ClickEvent;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.ContainerChest;
import net.minecraft.inventory.ContainerPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.IChatComponent;

public class MatchResultsModule {
    /**
     * This is the single shared instance; the private constructor prevents any other instance from
     * being created.
     */
    public static final MatchResultsModule instance = new MatchResultsModule();

    // Kill switch: every MatchResults feature is forced off.
    public static final boolean FORCE_DISABLED = true;

    public boolean isEnabled = false;
    public int bindKey = 0;
    public static boolean DEBUG = true;

    public boolean preferLocalSnapshot = true;
    public boolean autoCaptureOnMatch = true;

    /**
     * forceDisable resets this, along with the other key and capture state.
     */
    private boolean wasKeyDown = false;

    // Pending capture state.
    private String pendingUuid = null;
    private String pendingPlayerName = null;
    private long pendingUntil = 0L;
    /**
     * Holds the container that was open when the capture began; tickPendingCapture ignores it so
     * that only a newly opened chest counts.
     */
    private Container pendingPrevContainer = null;
    private Container pendingTrackedContainer = null;
    /**
     * Counts the ticks the tracked chest has been open; it restarts at 0 whenever a different
     * chest appears.
     */
    private int pendingContainerTicks = 0;

    // Auto-refresh work item: target UUID, player name and the /inventory command used.
    private static class AutoTask {
        final String uuid;
        final String name;
        final String cmd;
        AutoTask(String uuid, String name, String cmd) {
            this.uuid = uuid;
            this.name = name;
            this.cmd = cmd;
        }
    }
    /**
     * Queue of automatic commands: enqueueOne appends to it and forceDisable empties it.
     */
    private final java.util.LinkedList<AutoTask> autoQueue = new java.util.LinkedList<AutoTask>();

    // True when the current capture was started automatically: the chest is
    // closed again after saving.
    private boolean silentCapture = false;
    /**
     * Earliest time, in milliseconds, for the next automatic command; a silent capture pushes it
     * 1.5 s ahead.
     */
    private long nextAutoAt = 0L;

    // History
    private final LinkedList<MatchResult> history = new LinkedList<MatchResult>();
    /**
     * addMatch drops the oldest entries beyond this count.
     */
    private static final int MAX_HISTORY = 100;
    private File storageFile;
    private boolean initialized = false;

    // Winner: <name> ... Loser: <name>
    private static final Pattern MATCH_PATTERN = Pattern.compile(
            "Winner\\s*:\\s*([A-Za-z0-9_]{2,16})[\\s\\S]{1,6}Loser\\s*:\\s*([A-Za-z0-9_]{2,16})",
            Pattern.CASE_INSENSITIVE);

    // Matches "/inventory <arg>" commands.
    private static final Pattern INVENTORY_CMD = Pattern.compile(
            "^/inventory\\s+\\S+", Pattern.CASE_INSENSITIVE);

    // Chat tab/prefix.
    private static final String SELF_PREFIX = "Ravenhollow";
    private static final String CHAT_PREFIX = "§4[§dRavenhollow§4]§r ";

    /**
     * Nothing in the code shown reads or writes this field.
     */
    private boolean capturing = false;

    private MatchResultsModule() {}

    public void init() {
        // Guards against a second call loading the file again and appending duplicate entries to
        // the history.
        if (initialized) return;
        try {
            // Keep every feature off even if loading fails.
            forceDisable();
            // If anything before or on this line throws, storageFile stays null and both load and
            // save become no-ops.
            storageFile = new File(Minecraft.getMinecraft().mcDataDir, "match_results.txt");
            load();
            MatchSnapshotStore.instance.init();
        } catch (Throwable t) {
            System.err.println("[MatchResults] init failed: " + t);
        }
        // Set even after a failure, so a failed init is never retried.
        initialized = true;
        // Called again after the try block, so the features end up off whatever loading did.
        forceDisable();
    }

    /**
     * Forces every MatchResults feature off: flags, pending capture and the
     * auto-refresh queue.
     */
    public void forceDisable() {
        isEnabled = false;
        bindKey = 0;
        wasKeyDown = false;
        clearPending();
        autoQueue.clear();
        silentCapture = false;
        nextAutoAt = 0L;
    }

    /**
     * Incoming chat is ignored while the features are forced off.
     */
    public void onChatMessage(IChatComponent component, String text) {
        forceDisable();
    }

    /**
     * Nothing is shown when there is no player, and any error while posting the message is
     * swallowed.
     */
    private static void toast(String msg) {
        try {
            Minecraft mc = Minecraft.getMinecraft();
            if (mc != null && mc.thePlayer != null) mc.thePlayer.addChatMessage(new ChatComponentText(msg));
        } catch (Throwable ignored) {}
    }


    /**
     * Walks the component and its siblings depth first and collects each run-command click value.
     * matches() requires the whole value to be "/inventory" plus one non-space token, so
     * "/inventory a b" is skipped. A value already in out is not added twice.
     */
    private static void collectCommands(IChatComponent comp, List<String> out) {
        if (comp == null) return;
        ChatStyle style = comp.getChatStyle();
        if (style != null) {
            ClickEvent ev = style.getChatClickEvent();
            if (ev != null && ev.getAction() == ClickEvent.Action.RUN_COMMAND) {
                String value = ev.getValue();
                if (value != null && INVENTORY_CMD.matcher(value).matches() && !out.contains(value)) out.add(value);
            }
        }
        List<?> siblings = comp.getSiblings();
        if (siblings != null) {
            for (Object sib : siblings) {
                if (sib instanceof IChatComponent) collectCommands((IChatComponent) sib, out);
            }
        }
    }

    private void addMatch(MatchResult match) {
        // Dedupe: the same pairing within 3s is kept, unless only the new result
        // carries the winner's command; then the new one replaces it.
        long dedupWindow = 3000L;
        // Worked example: for a new result at 12000 ms the cutoff is 9000, so an entry for the
        // same pairing at 10000 is considered while one at 8000 is skipped.
        long cutoff = match.timestamp - dedupWindow;
        for (MatchResult existing : history) {
            // Names compare case-insensitively. Old entries are skipped rather than ending the
            // loop, so the whole history is scanned.
            if (existing.timestamp < cutoff || !existing.winnerName.equalsIgnoreCase(match.winnerName) || !existing.loserName.equalsIgnoreCase(match.loserName)) continue;
            if (existing.winnerCmd != null || match.winnerCmd == null) return;
            // Removing inside the for-each is only safe because the loop breaks immediately
            // afterwards.
            history.remove(existing);
            break;
        }
        // New results go to the front, so index 0 is the newest and trimming removes from the old
        // end.
        history.addFirst(match);
        while (history.size() > MAX_HISTORY) history.removeLast();
    }

    public void onUpdate() {
        // Features are forced off; nothing else runs.
        forceDisable();
    }

    /** Auto-capture is disabled; nothing is queued. */
    private void enqueueAutoCapture(MatchResult match) {
    }

    /**
     * Returns without queuing for a null command, a command with no argument, a UUID the store
     * already has, or a UUID already queued, so each UUID is queued at most once.
     */
    private void enqueueOne(String cmd, String playerName) {
        if (cmd == null) return;
        String uuid = extractUuid(cmd);
        if (uuid == null) return;
        if (MatchSnapshotStore.instance.has(uuid)) return;
        for (AutoTask t : autoQueue) if (uuid.equals(t.uuid)) return;
        autoQueue.add(new AutoTask(uuid, playerName, cmd));
    }

    /** Auto-refresh is disabled; nothing is queued. */
    public void queueRefreshAll() {
    }

    public int pendingAutoCount() { return 0; }

    /** Always false; the features are forced off. */
    public boolean shouldSuppressChestGui() {
        forceDisable();
        return false;
    }

    /** Auto-refresh is disabled; nothing is dispatched. */
    private void pumpAutoQueue(Minecraft mc) {
    }


    public void beginPendingCapture(String uuid, String playerName) {
        forceDisable();
    }

    private void tickPendingCapture(Minecraft mc) {
        // A null pendingUuid means no capture is running.
        if (pendingUuid == null) return;
        // pendingUntil is an absolute deadline in milliseconds.
        if (System.currentTimeMillis() > pendingUntil) {
            // Timed out: give up quietly.
            finishPending(mc, false, 0, 0);
            return;
        }
        if (mc == null || mc.thePlayer == null) return;
        Container now = mc.thePlayer.openContainer;
        if (now == null || now == pendingPrevContainer) return;
        if (!(now instanceof ContainerChest)) return;
        if (now != pendingTrackedContainer) {
            pendingTrackedContainer = now;
            pendingContainerTicks = 0;
        }
        pendingContainerTicks++;
        IInventory inv = ((ContainerChest) now).getLowerChestInventory();
        if (inv == null) return;
        // Worked example: an empty 27-slot chest is saved on its 10th tick and reported as 0/27.
        int filledSlots = 0;
        int total = inv.getSizeInventory();
        for (int i = 0; i < total; i++) if (inv.getStackInSlot(i) != null) filledSlots++;
        // Capture once the chest has items, or after 10 ticks even if it is empty.
        if (filledSlots == 0 && pendingContainerTicks < 10) return;
        // Each stack is copied so that later changes to the open chest do not alter the saved
        // snapshot.
        ItemStack[] copy = new ItemStack[total];
        for (int i = 0; i < total; i++) {
            ItemStack s = inv.getStackInSlot(i);
            copy[i] = s == null ? null : s.copy();
        }
        // The chest title becomes the snapshot title.
        String title = inv.getInventoryName();
        MatchInventorySnapshot snap = new MatchInventorySnapshot(
                pendingUuid, pendingPlayerName, title, System.currentTimeMillis(), copy);
        MatchSnapshotStore.instance.save(snap);
        finishPending(mc, true, filledSlots, total);
    }

    private void finishPending(Minecraft mc, boolean success, int filled, int total) {
        // Snapshot whatever we need BEFORE clearing.
        boolean wasSilent = silentCapture;
        String name = pendingPlayerName;
        String uuid = pendingUuid;

        // clearPending nulls the fields read just above, which is why they are read first.
        clearPending();
        silentCapture = false;

        if (wasSilent) {
            // Silent capture: close the chest and delay the next automatic command.
            try {
                if (mc != null && mc.thePlayer != null && mc.thePlayer.openContainer != null &&
                        !(mc.thePlayer.openContainer instanceof ContainerPlayer)) {
                    mc.thePlayer.closeScreen();
                }
            } catch (Throwable ignored) {}
            nextAutoAt = System.currentTimeMillis() + 1500L;
            return;
        }

        // Manual capture: report it.
        if (DEBUG && success) toast(CHAT_PREFIX + "§bInventory snapshot cached §7· " + (name == null ? uuid : name) + " §8(" + filled + "/" + total + ")");
    }

    /**
     * Resets every pending field; tickPendingCapture treats a null pendingUuid as no capture in
     * progress.
     */
    private void clearPending() {
        pendingUuid = null;
        pendingPlayerName = null;
        pendingUntil = 0L;
        pendingPrevContainer = null;
        pendingTrackedContainer = null;
        pendingContainerTicks = 0;
    }


    public void openInventoryFrom(GuiScreen parent, MatchResult match, boolean prefer) {
        forceDisable();
    }

    // -------- Utilities --------

    public static String extractUuid(String cmd) {
        // Returns everything after the first space, trimmed: "/inventory abc def" gives "abc def".
        // Input with no space, or nothing after the space, gives null.
        if (cmd == null) return null;
        String t = cmd.trim();
        // "/inventory <whatever>" or "/inventory <uuid> <extra>" -> take everything after the first space.
        int sp = t.indexOf(' ');
        if (sp < 0) return null;
        String arg = t.substring(sp + 1).trim();
        // Strips one pair of brackets, so "[abc]" becomes "abc". "[]" is only two characters long
        // and is kept as it is.
        if (arg.startsWith("[") && arg.endsWith("]") && arg.length() > 2) arg = arg.substring(1, arg.length() - 1);
        return arg.isEmpty() ? null : arg;
    }

    /**
     * True only when an argument can be parsed and the store reports a snapshot for it.
     */
    public boolean hasSnapshot(String cmd) {
        String uuid = extractUuid(cmd);
        return uuid != null && MatchSnapshotStore.instance.has(uuid);
    }

    /**
     * Returns the live list, not a copy, so callers that change it change what save writes.
     */
    public List<MatchResult> getHistory() { return history; }

    /**
     * Also rewrites the file, which leaves it empty.
     */
    public void clearHistory() { history.clear(); save(); }

    // -------- Storage --------

    private void load() {
        // A missing file leaves the history empty.
        if (storageFile == null || !storageFile.exists()) return;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(storageFile));
            String line;
            while ((line = br.readLine()) != null) {
                MatchResult r = MatchResult.deserialize(line);
                // Lines that fail to parse are skipped. Lines are added in file order, so the
                // newest-first order written by save is kept.
                if (r != null) history.add(r);
            }
        } catch (Exception e) {
            System.err.println("[MatchResults] load failed: " + e.getMessage());
        } finally {
            if (br != null) try { br.close(); } catch (Exception ignored) {}
        }
    }

    public void save() {
        if (storageFile == null) return;
        PrintWriter pw = null;
        try {
            // FileWriter without append replaces the whole file on every save.
            pw = new PrintWriter(new FileWriter(storageFile));
            for (MatchResult r : history) pw.println(r.serialize());
            pw.flush();
        } catch (Exception e) {
            System.err.println("[MatchResults] save failed: " + e.getMessage());
        } finally {
            if (pw != null) try { pw.close(); } catch (Exception ignored) {}
        }
    }

    // -------- Data --------

    public static class MatchResult {
        /**
         * Milliseconds, as addMatch's 3000 ms dedupe window assumes.
         */
        public final long timestamp;
        public final String winnerName;
        public final String loserName;
        public final String winnerCmd;
        public final String loserCmd;

        public MatchResult(long timestamp, String winnerName, String loserName, String winnerCmd, String loserCmd) {
            this.timestamp = timestamp;
            this.winnerName = winnerName;
            this.loserName = loserName;
            this.winnerCmd = winnerCmd;
            this.loserCmd = loserCmd;
        }

        /**
         * Produces five '|'-separated fields, with "-" for a null command. For example, timestamp
         * 5, winner "A", loser "B" and no commands give "5|A|B|-|-".
         */
        String serialize() {
            StringBuilder sb = new StringBuilder();
            sb.append(timestamp).append('|');
            sb.append(escape(winnerName)).append('|');
            sb.append(escape(loserName)).append('|');
            sb.append(winnerCmd == null ? "-" : escape(winnerCmd)).append('|');
            sb.append(loserCmd == null ? "-" : escape(loserCmd));
            return sb.toString();
        }

        static MatchResult deserialize(String line) {
            if (line == null || line.isEmpty()) return null;
            // Limit -1 keeps trailing empty fields, so an empty last field still counts toward the
            // five.
            String[] parts = line.split("\\|", -1);
            // Fields beyond the fifth are ignored.
            if (parts.length < 5) return null;
            try {
                // A non-numeric timestamp throws, and the catch turns that into a null result.
                long ts = Long.parseLong(parts[0]);
                String win = unescape(parts[1]);
                String lose = unescape(parts[2]);
                String wc = "-".equals(parts[3]) ? null : unescape(parts[3]);
                String lc = "-".equals(parts[4]) ? null : unescape(parts[4]);
                return new MatchResult(ts, win, lose, wc, lc);
            } catch (Exception e) { return null; }
        }

        private static String escape(String s) {
            if (s == null) return "";
            // Backslashes are doubled before '|' becomes "\p", so no field holds a raw '|' that
            // would split the line. Newlines become spaces so each result stays on one line, and
            // they read back as spaces.
            return s.replace("\\", "\\\\").replace("|", "\\p").replace("\n", " ");
        }
        private static String unescape(String s) {
            if (s == null) return "";
            // Reverses escape in one left-to-right pass, so "\\" and "\p" are each read as one pair.
            StringBuilder sb = new StringBuilder(s.length());
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '\\' && i + 1 < s.length()) {
                    char n = s.charAt(i + 1);
                    if (n == 'p') { sb.append('|'); i++; continue; }
                    if (n == '\\') { sb.append('\\'); i++; continue; }
                }
                sb.append(c);
            }
            return sb.toString();
        }
    }
}
