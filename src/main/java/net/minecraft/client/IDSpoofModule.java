/*
 * Keeps a list of id-to-name replacements and rewrites text just before it is drawn, so that
 * whole-word occurrences of a spoofed id show the chosen name. The list is edited through chat
 * messages that onChatSend intercepts. Each edit goes through changed, which rebuilds the sorted
 * entries array that apply reads, redraws the chat and saves the config. The map is the editable
 * copy keyed by lowercase id, while entries is a snapshot that is replaced whole. saveMap and
 * loadMap convert the map to and from a URL-encoded string.
 */
package net.minecraft.client;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiChat;
import net.minecraft.client.gui.GuiPlayerInfo;
import net.minecraft.util.ChatComponentText;

/**
 * IDSpoof. Shows a chosen name in place of a player's id in text drawn on
 * this client only: nametags, the tab list, chat and the sidebar. The
 * spoofs are managed with the "spoof" chat command, which is handled
 * locally and never sent.
 */
public class IDSpoofModule {

    /**
     * The single instance. The static apply and the registration callbacks reach all state through
     * it.
     */
    public static final IDSpoofModule instance = new IDSpoofModule();

    static final String NAME = "IDSpoof";

    private static final String PREFIX = "\u00a74[\u00a7d\u00a7lMilltina\u00a74] ";
    // Longest replacement name kept, colour codes included.
    private static final int MAX_NAME = 48;

    /**
     * One spoof: the id as it is matched and the name shown instead.
     * {@code coloured} is set when the name contains formatting codes.
     */
    private static final class Entry {
        /**
         * id keeps the spelling typed, or the one found in the tab list. Its length drives both
         * the match and the sort order.
         */
        final String id;
        final String name;
        final boolean coloured;
        Entry(String id, String name) {
            this.id = id;
            this.name = name;
            // Worked out once per entry, so apply only adds the format-restoring suffix for names
            // that carry their own codes.
            this.coloured = name.indexOf('\u00a7') >= 0;
        }
    }

    /**
     * apply reads this on every draw; while it is false, text passes through unchanged.
     */
    public boolean isEnabled = false;

    /** lowercase raw id -> spoof. */
    private final Map<String, Entry> map = new LinkedHashMap<String, Entry>();

    /**
     * The spoofs sorted by id length, longest first, so a longer id is
     * matched before a shorter one that is a prefix of it.
     */
    private volatile Entry[] entries = new Entry[0];

    /** Show the command help once the chat has opened. */
    private boolean pendingUsage;

    private IDSpoofModule() {
    }

    /**
     * The state setter only flips the flag. The chat opening, messages, chat refresh and save
     * happen only through the toggle callback.
     */
    public static ModuleRegistry.RegisteredModule createRegistration() {
        return new ModuleRegistry.RegisteredModule(NAME, "MISC")
                .state(new ModuleRegistry.BooleanGetter() {
                    public boolean get() { return IDSpoofModule.instance.isEnabled; }
                }, new ModuleRegistry.BooleanSetter() {
                    public void set(boolean value) { IDSpoofModule.instance.isEnabled = value; }
                })
                .toggle(new ModuleRegistry.Callback() {
                    public void run() { IDSpoofModule.instance.toggle(); }
                })
                .clientTick(new ModuleRegistry.Callback() {
                    public void run() { IDSpoofModule.instance.onTick(); }
                });
    }

    public void toggle() {
        isEnabled = !isEnabled;
        Minecraft mc = Minecraft.getMinecraft();
        if (isEnabled) {
            // The chat is opened through pendingGui; onTick shows the usage
            // once it is up.
            if (mc.thePlayer != null) {
                // A GuiClickUI on screen is closed, and the chat is queued through
                // ClientConfig.pendingGui rather than shown here.
                if (mc.currentScreen instanceof GuiClickUI) {
                    mc.displayGuiScreen(null);
                }
                GuiChat chat = new GuiChat();
                ClientConfig.pendingGui = chat;
                // With no player, nothing is queued and no help is scheduled.
                pendingUsage = true;
            }
        } else {
            pendingUsage = false;
            say("\u00a77IDSpoof off, real ids again. The list is kept.");
        }
        // Runs on both enable and disable, so lines already in the chat switch between names and
        // real ids.
        refreshChat();
        ClientConfig.saveConfig();
    }

    private void onTick() {
        // The flag stays set until a GuiChat is current, so if the queued chat never appears, the
        // help shows the next time any chat opens.
        if (!pendingUsage || !(Minecraft.getMinecraft().currentScreen instanceof GuiChat)) {
            return;
        }
        pendingUsage = false;
        showUsage();
    }

    private void showUsage() {
        say("\u00a76IDSpoof \u00a77- rename players on your screen only");
        say("\u00a7bspoof <id> <name> \u00a77- show <id> as <name>, & colours ok");
        say("\u00a7bspoof remove <id> \u00a77- back to the real id");
        say("\u00a7bspoof list \u00a77/ \u00a7bspoof clear");
        say("\u00a77Nametags, tab, chat and sidebar. Spoofed now: \u00a7f" + entries.length);
    }

    /**
     * Intercepts /spoof (and plain "spoof" while enabled) from the chat box.
     * @return true when the message was consumed. It is never sent.
     */
    public boolean onChatSend(String message) {
        if (message == null) return false;
        String trimmed = message.trim();
        String lower = trimmed.toLowerCase(Locale.ROOT);
        // "/spoof" is always intercepted. Bare "spoof" is intercepted only while the feature is
        // on, so ordinary chat starting with that word is sent normally when it is off.
        boolean commandForm = lower.equals("/spoof") || lower.startsWith("/spoof ");
        boolean textForm = lower.equals("spoof") || lower.startsWith("spoof ");
        if (!commandForm && !(textForm && isEnabled)) {
            return false;
        }
        // Cuts off the 6 or 5 characters of the keyword. For example, "/spoof Steve &cBob" gives
        // the args Steve and &cBob.
        String args0 = trimmed.substring(commandForm ? 6 : 5).trim();
        String[] args = args0.split("\\s+");
        // Splitting an empty string yields one empty element, which is turned into no arguments so
        // the usage branch is taken.
        if (args.length == 1 && args[0].isEmpty()) args = new String[0];
        String sub = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "";

        if (args.length == 0) {
            showUsage();
        } else if (args.length == 1 && sub.equals("list")) {
            list();
        } else if (args.length == 1 && sub.equals("clear")) {
            int n = map.size();
            map.clear();
            changed();
            say("\u00a77Removed \u00a7f" + n + "\u00a77, everyone shows their real id.");
        } else if (args.length == 2
                && (sub.equals("remove") || sub.equals("del") || sub.equals("reset"))) {
            // Lookup uses the lowercase key, so removal ignores case.
            Entry gone = map.remove(args[1].toLowerCase(Locale.ROOT));
            if (gone == null) {
                say("\u00a7c" + args[1] + " is not spoofed.");
            } else {
                changed();
                say("\u00a7f" + gone.id + " \u00a77shows as itself again.");
            }
        } else if (args.length == 1) {
            // Note that "list" or "clear" followed by more words does not reach those branches; it
            // falls through to the final else and is treated as an id.
            say("\u00a7cGive a name too: \u00a7bspoof " + args[0] + " <name>");
        } else {
            String id = args[0];
            // The name is every word after the id, joined with single spaces and with & codes
            // converted. Truncation happens afterwards, so MAX_NAME counts formatting characters.
            String replacement = colours(join(args, 1));
            if (id.indexOf('\u00a7') >= 0 || id.indexOf('&') >= 0) {
                say("\u00a7cThe id can't have colour codes.");
                return true;
            }
            if (replacement.length() > MAX_NAME) {
                replacement = replacement.substring(0, MAX_NAME);
            }
            // Spoofing an id to itself removes the spoof.
            if (replacement.equalsIgnoreCase(id)) {
                map.remove(id.toLowerCase(Locale.ROOT));
                changed();
                say("\u00a7f" + id + " \u00a77shows as itself again.");
                return true;
            }
            // The tab-list spelling is adopted. The key is still lowercase, so spoofing the same
            // id in another case replaces the earlier entry.
            String online = onlineSpelling(id);
            if (online != null) {
                id = online; // use the spelling shown in the tab list
            }
            map.put(id.toLowerCase(Locale.ROOT), new Entry(id, replacement));
            changed();
            say("\u00a7f" + id + " \u00a77now shows as \u00a7r" + replacement
                    + (online == null ? " \u00a78(not in tab now)" : ""));
        }

        // Appended after any subcommand when the feature is off. Only the "/spoof" form can reach
        // this point then.
        if (!isEnabled && args.length > 0) {
            say("\u00a78IDSpoof is off: turn it on in the ClickGUI to see it.");
        }
        return true;
    }

    private void list() {
        // Lists the snapshot, so the order is longest id first, not the order of entry.
        Entry[] en = entries;
        if (en.length == 0) {
            say("\u00a77Nobody is spoofed. \u00a7bspoof <id> <name>");
            return;
        }
        say("\u00a76Spoofed (" + en.length + "):");
        for (Entry e : en) {
            say("\u00a7f" + e.id + " \u00a78-> \u00a7r" + e.name);
        }
    }

    private static String onlineSpelling(String id) {
        Minecraft mc = Minecraft.getMinecraft();
        if (mc.thePlayer == null || mc.thePlayer.sendQueue == null) return null;
        // Returns the first tab-list name that equals the id ignoring case.
        for (Object o : mc.thePlayer.sendQueue.playerInfoList) {
            GuiPlayerInfo info = (GuiPlayerInfo) o;
            String n = info.name;
            if (n != null && n.equalsIgnoreCase(id)) return n;
        }
        return null;
    }

    private void changed() {
        rebuild();
        refreshChat();
        ClientConfig.saveConfig();
    }

    private void rebuild() {
        // Arrays.sort on objects is stable, so ids of equal length keep the map's insertion order.
        Entry[] built = map.values().toArray(new Entry[0]);
        Arrays.sort(built, new Comparator<Entry>() {
            public int compare(Entry a, Entry b) {
                return b.id.length() - a.id.length();
            }
        });
        // The whole array is published through the volatile field at once, so a reader sees either
        // the old array or the new one, never a partly built one.
        entries = built;
    }

    /**
     * Redraws the cached chat lines so lines already on screen pick up the
     * current spoofs.
     */
    private static void refreshChat() {
        Minecraft mc = Minecraft.getMinecraft();
        if (mc == null || mc.ingameGUI == null || mc.ingameGUI.getChatGUI() == null) {
            return;
        }
        mc.ingameGUI.getChatGUI().func_146245_b();
    }

    private static void say(String message) {
        Minecraft mc = Minecraft.getMinecraft();
        // Messages are dropped when there is no player, for example before joining a world.
        if (mc.thePlayer != null) {
            mc.thePlayer.addChatMessage(new ChatComponentText(PREFIX + message));
        }
    }

    private static String join(String[] args, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < args.length; i++) {
            if (i > from) sb.append(' ');
            sb.append(args[i]);
        }
        return sb.toString();
    }

    private static String colours(String in) {
        StringBuilder out = new StringBuilder(in.length());
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            // An & followed by a listed code character becomes the section sign plus the lowercase
            // code; any other & is kept. For example, "&Cbob & co" becomes a red "bob & co".
            if (c == '&' && i + 1 < in.length()
                    && "0123456789abcdefklmnorABCDEFKLMNOR".indexOf(in.charAt(i + 1)) >= 0) {
                out.append('\u00a7').append(Character.toLowerCase(in.charAt(i + 1)));
                i++;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    // -- hot path: called once per string that is about to be drawn --

    /**
     * Replaces every spoofed id that stands as a whole word with its name.
     * Matching is case-insensitive. Returns the input itself when nothing
     * matched.
     */
    public static String apply(String in) {
        // The array is read once, so a rebuild during the scan cannot swap it halfway through.
        Entry[] en = instance.entries;
        if (in == null || !instance.isEnabled || en.length == 0) {
            return in;
        }
        final int len = in.length();
        // The builder is created only on the first hit. A string with no match is returned as the
        // same object, with no allocation.
        StringBuilder out = null;
        int copied = 0;
        int i = 0;
        while (i < len) {
            if (!startsWord(in, i)) {
                i++;
                continue;
            }
            Entry hit = null;
            // The first matching entry wins. Because entries are longest first, a longer id beats
            // a shorter one at the same position.
            for (Entry e : en) {
                int idLen = e.id.length();
                if (i + idLen > len) continue;
                if (in.regionMatches(true, i, e.id, 0, idLen)
                        && endsWord(in, i + idLen)) {
                    hit = e;
                    break;
                }
            }
            if (hit != null) {
                if (out == null) {
                    out = new StringBuilder(len + 16);
                }
                // Copies the untouched text between the previous match and this one.
                out.append(in, copied, i);
                out.append(hit.name);
                // Example: with Steve mapped to a red Bob and input of a green "Steve: hi", the
                // output is the green code, the red Bob, a reset, the green code again, then ":
                // hi".
                if (hit.coloured) {
                    // restore the formatting that was active before the id,
                    // so the name's own colours don't spill into the rest
                    out.append("\u00a7r").append(formatAt(in, i));
                }
                // Scanning resumes after the id in the input, so the inserted name is never
                // scanned again.
                i += hit.id.length();
                copied = i;
            } else {
                i++;
            }
        }
        if (out == null) {
            return in;
        }
        out.append(in, copied, len);
        return out.toString();
    }

    /**
     * The formatting in effect at {@code end}: the last colour code and
     * every style code that followed it. An uppercase code counts the same
     * as a lowercase one.
     */
    private static String formatAt(String in, int end) {
        String colour = "";
        StringBuilder styles = new StringBuilder();
        // Walks the text before the id pair by pair. A colour clears the styles, a reset clears
        // both, and the style codes k to o accumulate. Any other code character is skipped without
        // effect.
        for (int i = 0; i + 1 < end; i++) {
            if (in.charAt(i) != '\u00a7') continue;
            char c = Character.toLowerCase(in.charAt(i + 1));
            if ("0123456789abcdef".indexOf(c) >= 0) {
                colour = "\u00a7" + c;
                styles.setLength(0);
            } else if (c == 'r') {
                colour = "";
                styles.setLength(0);
            } else if ("klmno".indexOf(c) >= 0) {
                styles.append('\u00a7').append(c);
            }
            // Skips the code character so it is not read as the start of another pair.
            i++;
        }
        return colour + styles;
    }

    private static boolean startsWord(String in, int i) {
        if (i == 0) return true;
        // a word may start right after a formatting code
        if (i >= 2 && in.charAt(i - 2) == '\u00a7') return true;
        // Otherwise a word starts after any character outside the ASCII letters, digits and
        // underscore.
        return !isNameChar(in.charAt(i - 1));
    }

    private static boolean endsWord(String in, int i) {
        if (i >= in.length()) return true;
        char c = in.charAt(i);
        // a formatting code right after the id also ends the word
        if (c == '\u00a7') return true;
        return !isNameChar(c);
    }

    /**
     * Only ASCII letters, digits and underscore count, so accented letters and all punctuation act
     * as word boundaries.
     */
    private static boolean isNameChar(char c) {
        return (c >= 'a' && c <= 'z')
                || (c >= 'A' && c <= 'Z')
                || (c >= '0' && c <= '9')
                || c == '_';
    }

    /** Packs the map as comma-separated, URL-encoded id=name pairs. */
    public String saveMap() {
        // URLEncoder escapes ',' and '=' inside ids and names, so the separators stay unambiguous.
        // UTF-8 is always available in Java, so the empty catch is not reached in practice.
        StringBuilder sb = new StringBuilder();
        try {
            for (Entry e : map.values()) {
                if (sb.length() > 0) sb.append(',');
                sb.append(URLEncoder.encode(e.id, "UTF-8"))
                  .append('=')
                  .append(URLEncoder.encode(e.name, "UTF-8"));
            }
        } catch (UnsupportedEncodingException ignored) {
        }
        return sb.toString();
    }

    public void loadMap(String raw) {
        // The map is cleared first. Pairs with no '=' or a leading '=', pairs that fail to decode,
        // and pairs with an empty id or name are skipped. A later duplicate id overwrites an
        // earlier one.
        map.clear();
        if (raw != null) {
            for (String pair : raw.split(",")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                try {
                    String id = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                    String name = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    if (!id.isEmpty() && !name.isEmpty()) {
                        map.put(id.toLowerCase(Locale.ROOT), new Entry(id, name));
                    }
                } catch (Exception ignored) {
                }
            }
        }
        // Only the snapshot is rebuilt. Unlike changed, this neither redraws the chat nor saves
        // the config.
        rebuild();
    }

    public int count() {
        // Counts the snapshot, which matches the map after every rebuild.
        return entries.length;
    }
}
