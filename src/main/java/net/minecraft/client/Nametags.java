/*
 * Keeps one shared set of nametag and chat-name settings as section-code strings and applies them
 * in three ways: recoloring 3D nametag text, deciding whether a player label is hidden, and
 * coloring the local player's name (and the spoofed name) in chat, either in one string or across
 * a list of chat components. Prefixes are built from the self or others fields through the
 * safeCode fallbacks, and getPrefixFor picks between them by comparing the entity with
 * mc.thePlayer. Chat name matching ignores case and needs a boundary that is not a letter, digit
 * or underscore on each side. Matches are found in the visible text with formatting removed and
 * then mapped back to positions in the raw text. Settings are plain public fields with no locking,
 * and refreshChat hands off to the chat GUI only when every link to it exists.
 */
package net.minecraft.client;

import net.minecraft.util.EnumChatFormatting;

/**
 * Nametag color state for the rendered 3D nametags and the own-chat name recolor.
 *
 * Both the 3D nametag recolor and the own-chat name recolor are gated by
 * {@link #isEnabled}. When it is off, no chat color prefix is produced and
 * nametags are returned untouched.
 *
 * The named colors/styles ("Red", "Bold", …) are converted to Minecraft section-code
 * strings so all the drawing code here stays color-agnostic.
 */
public class Nametags {

    /**
     * Shared instance; callers read and write its public fields directly.
     */
    public static final Nametags instance = new Nametags();

    // True while nametag recoloring is enabled.
    public boolean isEnabled = false;

    // Section-code strings backing the module's color/style settings.
    public String colorCode = EnumChatFormatting.WHITE.toString();
    /**
     * Used only when selfStyleCode is null, through the three-argument safeCode; an empty
     * selfStyleCode counts as set, so this fallback is skipped.
     */
    public String styleCode = "";

    // Per-category colors for separate nametag settings.
    public String selfColorCode = EnumChatFormatting.WHITE.toString();
    /**
     * Empty by default, so the self prefix carries no style unless this field is changed.
     */
    public String selfStyleCode = "";
    /**
     * Both others fields default to empty, so getOthersPrefix returns "" and formatNametag leaves
     * other players' names unchanged until one of them is set.
     */
    public String othersColorCode = "";
    public String othersStyleCode = "";
    // Color for your own name in the chat window only. Empty means no chat recolor.
    public String chatSelfColorCode = "";

    // Player labels to hide. "All" hides every player label, "Self" hides only
    // the local player, and "Off" keeps ID text visible.
    public String hideId = "Off";

    // Background opacity (0..1) of the nametag plate.
    public float backgroundAlpha = 0.25f;
    // RGB color for the nametag plate. Alpha is calculated from backgroundAlpha above.
    public int backgroundColor = 0x000000;

    // ARGB background tint for nametag plates; the default tint when disabled.
    public int backgroundArgb() {
        // When disabled, a fixed black tint with alpha 0x3F is returned. The enabled default gives
        // the same value: 0.25 * 255 = 63.75, and the cast truncates that to 63, which is 0x3F.
        if (!isEnabled) return 0x3F000000;
        // Alpha is clamped to 0..1 before scaling, so 1.5 gives 255 and -0.2 gives 0, and the
        // shift below can never spill into other bits.
        int a = (int)(Math.max(0.0f, Math.min(1.0f, this.backgroundAlpha)) * 255.0f);
        // The mask drops any high byte stored in backgroundColor, so only the computed alpha fills
        // bits 24 to 31.
        return (a << 24) | (this.backgroundColor & 0xFFFFFF);
    }

    /**
     * Normalizes a mode: only the exact, case-sensitive "Self" or "All" pass through, and anything
     * else, null included, becomes "Off".
     */
    public static String hideIdMode(String mode) {
        if ("Self".equals(mode) || "All".equals(mode)) return mode;
        return "Off";
    }

    /**
     * Only player entities can be hidden, and only while enabled. hideId is compared exactly, so a
     * value not passed through hideIdMode behaves like "Off".
     */
    public boolean hidesId(net.minecraft.entity.Entity entity) {
        if (!this.isEnabled || !(entity instanceof net.minecraft.entity.player.EntityPlayer)) return false;
        if ("All".equals(this.hideId)) return true;
        if ("Self".equals(this.hideId)) return this.isSelf(entity);
        return false;
    }

    /**
     * The prefix applied to the local player's 3D nametag.
     */
    public String getPrefix() {
        // Always returns the self prefix, whatever entity is drawn; getPrefixFor is the variant
        // that checks the entity.
        return getSelfPrefix();
    }

    /**
     * The color falls back from selfColorCode to colorCode to white, and the style from
     * selfStyleCode to styleCode to nothing. Each step triggers only on null, so an empty
     * selfColorCode yields no color at all.
     */
    public String getSelfPrefix() {
        return safeCode(this.selfColorCode, colorCode, EnumChatFormatting.WHITE.toString())
             + safeCode(this.selfStyleCode, styleCode, "");
    }

    /**
     * No shared fallback here: a null field simply adds nothing.
     */
    public String getOthersPrefix() {
        return safeCode(this.othersColorCode, "")
             + safeCode(this.othersStyleCode, "");
    }

    /**
     * Unlike the nametag prefix getters, this one is gated by isEnabled, so chat coloring stops
     * the moment the feature is turned off.
     */
    public String getChatSelfPrefix() {
        if (!isEnabled) return "";
        return safeCode(this.chatSelfColorCode, "");
    }

    public static void refreshChat() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getMinecraft();
        // Each link is checked because this can run before a world or HUD exists.
        if (mc != null && mc.ingameGUI != null && mc.ingameGUI.getChatGUI() != null) {
            mc.ingameGUI.getChatGUI().func_146245_b();
        }
    }

    /** Prefix for a specific tracked entity, choosing self/others settings. */
    public String getPrefixFor(net.minecraft.entity.Entity entity) {
        // A null entity is not self, so it gets the others prefix.
        return isSelf(entity) ? getSelfPrefix() : getOthersPrefix();
    }

    /**
     * Recolors an already-formatted 3D nametag name tag. Returns the original text
     * untouched when nametag recoloring is off. Always closes with RESET so the
     * prefix can't bleed into anything drawn after.
     */
    public String formatNametag(net.minecraft.entity.Entity entity, String name) {
        if (!isEnabled || entity == null || name == null) return name;
        String prefix = getPrefixFor(entity);
        // An empty prefix (for example the default others settings) leaves the name exactly as
        // given, with no RESET appended.
        if (prefix.length() == 0) return name;
        // Existing codes are stripped only when the prefix sets a color, so the name's own colors
        // cannot override it; a style-only prefix keeps them. Example: prefix "§c" and name
        // "§aSteve" give "§cSteve§r".
        String body = hasColorCode(prefix) ? EnumChatFormatting.getTextWithoutFormattingCodes(name) : name;
        return prefix + body + EnumChatFormatting.RESET.toString();
    }

    /**
     * True when the chat-name color can change your visible chat name.
     */
    public boolean isChatIdColorActive() {
        // True only when enabled and chatSelfColorCode is non-empty, since getChatSelfPrefix
        // returns "" otherwise.
        return getChatSelfPrefix().length() > 0;
    }

    /** Recolors your own name (and the spoofed name, if any) in a chat message. */
    public String applyOwnChatNameColor(String message) {
        if (message == null) return null;
        String prefix = getChatSelfPrefix();
        // With no chat color or no local player, the message is returned as the same object.
        if (prefix.length() == 0) return message;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getMinecraft();
        if (mc == null || mc.thePlayer == null) return message;
        String name = mc.thePlayer.getCommandSenderName();
        String out = colorizeName(message, name, prefix);
        // The spoofed name is colored in a second pass over the already-colored text; colorizeName
        // matches on the stripped text, so the codes inserted by the first pass do not block the
        // match. It is skipped when the spoofed name equals the real name.
        if (net.minecraft.client.Minecraft.isNameSpoofEnabled
                && net.minecraft.client.Minecraft.NAMESPOOF_NAME != null
                && net.minecraft.client.Minecraft.NAMESPOOF_NAME.length() > 0
                && !net.minecraft.client.Minecraft.NAMESPOOF_NAME.equals(name)) {
            out = colorizeName(out, net.minecraft.client.Minecraft.NAMESPOOF_NAME, prefix);
        }
        return out;
    }

    /**
     * Returns a new list and never null. It splits components so that only the characters of the
     * player's name get the chat color, even when the name spans several components.
     */
    public java.util.ArrayList applyOwnChatNameColorToComponents(java.util.List original) {
        java.util.ArrayList out = new java.util.ArrayList();
        if (original == null) return out;

        String prefix = getChatSelfPrefix();
        // The prefix must be exactly one color code to map to a formatting value; anything else
        // leaves the list unchanged.
        net.minecraft.util.EnumChatFormatting color = colorCodeToFormatting(prefix);
        if (prefix.length() == 0 || color == null) {
            out.addAll(original);
            return out;
        }

        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getMinecraft();
        if (mc == null || mc.thePlayer == null) {
            out.addAll(original);
            return out;
        }

        // plain keeps each component's raw text, and colorByMessage holds one flag per raw
        // character. rawPlain joins the visible characters of all components, and rawRefs maps
        // each position in rawPlain back to its component and raw index.
        String[] plain = new String[original.size()];
        boolean[][] colorByMessage = new boolean[original.size()][];
        java.lang.StringBuilder rawPlain = new java.lang.StringBuilder();
        java.util.ArrayList rawRefs = new java.util.ArrayList();

        for (int i = 0; i < original.size(); i++) {
            Object obj = original.get(i);
            if (!(obj instanceof net.minecraft.util.IChatComponent)) {
                plain[i] = "";
                colorByMessage[i] = new boolean[0];
                continue;
            }

            net.minecraft.util.IChatComponent component = (net.minecraft.util.IChatComponent)obj;
            String text = component.getUnformattedTextForChat();
            if (text == null) text = "";
            plain[i] = text;
            colorByMessage[i] = new boolean[text.length()];
            for (int j = 0; j < text.length(); j++) {
                // A section sign and the character after it are never added to rawPlain, so their
                // flags stay false. A section sign at the very end is treated as visible.
                if (text.charAt(j) == '\u00a7' && j + 1 < text.length()) {
                    j++;
                    continue;
                }
                rawPlain.append(text.charAt(j));
                rawRefs.add(new CharRef(i, j));
            }
        }

        java.util.ArrayList ranges = new java.util.ArrayList();
        String name = mc.thePlayer.getCommandSenderName();
        // Ranges are half-open intervals over rawPlain. Because rawPlain joins all components, a
        // name split as "Ste" and "ve" across two components still matches.
        addNameRanges(rawPlain.toString(), name, ranges);
        if (net.minecraft.client.Minecraft.isNameSpoofEnabled
                && net.minecraft.client.Minecraft.NAMESPOOF_NAME != null
                && net.minecraft.client.Minecraft.NAMESPOOF_NAME.length() > 0
                && !net.minecraft.client.Minecraft.NAMESPOOF_NAME.equals(name)) {
            // Spoof matches that overlap a range already found are dropped by addNameRanges, so no
            // character is counted twice.
            addNameRanges(rawPlain.toString(), net.minecraft.client.Minecraft.NAMESPOOF_NAME, ranges);
        }
        if (ranges.isEmpty()) {
            out.addAll(original);
            return out;
        }

        for (int i = 0; i < ranges.size(); i++) {
            TextRange range = (TextRange)ranges.get(i);
            // Marks every raw character covered by a match. The bounds checks keep stray positions
            // from indexing past either array.
            for (int pos = range.start; pos < range.end && pos < rawRefs.size(); pos++) {
                CharRef ref = (CharRef)rawRefs.get(pos);
                if (ref.componentIndex >= 0 && ref.componentIndex < colorByMessage.length
                        && ref.rawIndex >= 0 && ref.rawIndex < colorByMessage[ref.componentIndex].length) {
                    colorByMessage[ref.componentIndex][ref.rawIndex] = true;
                }
            }
        }

        for (int i = 0; i < original.size(); i++) {
            Object obj = original.get(i);
            if (!(obj instanceof net.minecraft.util.IChatComponent)) continue;
            net.minecraft.util.IChatComponent component = (net.minecraft.util.IChatComponent)obj;
            String text = plain[i];
            // Components with empty text are kept as they are instead of being split.
            if (text.length() == 0) {
                out.add(component);
                continue;
            }

            // Splits the text into runs of equal flags. Example: "<Steve> hi" with name Steve
            // gives the runs "<", "Steve" and "> hi", and only the middle run is colored. A
            // section sign and its code character are both false, so they always land in the same
            // run.
            String codes = "";
            for (int start = 0; start < text.length();) {
                boolean colored = colorByMessage[i][start];
                int end = start + 1;
                while (end < text.length() && colorByMessage[i][end] == colored) end++;
                net.minecraft.util.ChatComponentText part = new net.minecraft.util.ChatComponentText(colored ? text.substring(start, end) : codes + text.substring(start, end));
                for (int j = start; j + 1 < end; j++) {
                    if (text.charAt(j) == '\u00a7') {
                        codes += text.substring(j, j + 2);
                        j++;
                    }
                }
                // Each part gets a shallow copy of the source component's style, so setting the
                // color here does not change the original component.
                net.minecraft.util.ChatStyle style = component.getChatStyle().createShallowCopy();
                if (colored) style.setColor(color);
                part.setChatStyle(style);
                out.add(part);
                start = end;
            }
        }
        return out;
    }

    /**
     * Works on the stripped text to find whole-word, case-insensitive matches, then inserts prefix
     * and RESET at the matching raw positions. Example: "<Steve> hi" with name "steve" and prefix
     * "§b" gives "<§bSteve§r> hi".
     */
    private static String colorizeName(String message, String name, String prefix) {
        if (message == null || name == null || name.length() == 0) return message;
        String plain = EnumChatFormatting.getTextWithoutFormattingCodes(message);
        java.util.List starts = new java.util.ArrayList();

        // The update step still runs after continue, so a rejected match such as "Steve" inside
        // "Steve1" moves the search past it; matches never overlap.
        for (int at = 0; (at = indexOfIgnoreCase(plain, name, at)) >= 0; at += name.length()) {
            char before = at > 0 ? plain.charAt(at - 1) : ' ';
            int end = at + name.length();
            char after = end < plain.length() ? plain.charAt(end) : ' ';
            if (isNameChar(before) || isNameChar(after)) continue;
            starts.add(Integer.valueOf(at));
        }
        if (starts.isEmpty()) return message;

        StringBuilder out = new StringBuilder(message);
        // Going from the last match back to the first keeps earlier raw indices valid while
        // inserting. Within one match, RESET goes in at rawEnd before the prefix goes in at
        // rawStart for the same reason.
        for (int i = starts.size() - 1; i >= 0; i--) {
            int at = ((Integer)starts.get(i)).intValue();
            int rawStart = toRawIndex(message, at);
            int rawEnd = toRawIndex(message, at + name.length());
            if (rawStart < 0 || rawEnd < rawStart) continue;
            while (rawStart + 1 < rawEnd && message.charAt(rawStart) == '\u00a7') rawStart += 2;
            // The codes in force at the name are repeated after RESET, so the rest keeps its color.
            String codes = message.substring(0, rawEnd).replaceAll("(?s)(\u00a7.)|.", "$1");
            out.insert(rawEnd, EnumChatFormatting.RESET + codes);
            out.insert(rawStart, prefix);
        }
        return out.toString();
    }

    /**
     * True when either the real name or, if spoofing is on, the spoofed name is found in a sender
     * position by getChatSenderStart.
     */
    public boolean isOwnChatMessage(String message) {
        if (message == null) return false;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getMinecraft();
        if (mc == null || mc.thePlayer == null) return false;
        String name = mc.thePlayer.getCommandSenderName();
        if (name != null && name.length() > 0) {
            String plain = EnumChatFormatting.getTextWithoutFormattingCodes(message);
            if (getChatSenderStart(plain, name) >= 0) return true;
        }
        if (net.minecraft.client.Minecraft.isNameSpoofEnabled
                && net.minecraft.client.Minecraft.NAMESPOOF_NAME != null
                && net.minecraft.client.Minecraft.NAMESPOOF_NAME.length() > 0) {
            String plain = EnumChatFormatting.getTextWithoutFormattingCodes(message);
            return getChatSenderStart(plain, net.minecraft.client.Minecraft.NAMESPOOF_NAME) >= 0;
        }
        return false;
    }

    /**
     * An identity comparison with the local player entity; false when there is no client or no
     * player.
     */
    public boolean isSelf(net.minecraft.entity.Entity entity) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getMinecraft();
        return mc != null && mc.thePlayer != null && entity == mc.thePlayer;
    }

    // =========================================================================
    // Named color / style helpers
    // =========================================================================

    /**
     * Converts a named color to its Minecraft section-code string.
     * Options: Normal, White, Gray, DarkGray, Black, Red, Gold, Green, Aqua,
     *          Blue, Purple, DarkRed, DarkGreen, DarkAqua, DarkBlue, DarkPurple
     * "Normal" returns empty string = no color applied.
     */
    public static String colorNameToCode(String name) {
        // Returns the code for a settings name. "Purple" and "DarkPurple" both give DARK_PURPLE,
        // and null or an unknown name gives white.
        if ("Normal".equals(name))      return "";
        if ("Red".equals(name))         return EnumChatFormatting.RED.toString();
        if ("Green".equals(name))       return EnumChatFormatting.GREEN.toString();
        if ("Blue".equals(name))        return EnumChatFormatting.BLUE.toString();
        if ("Gold".equals(name))        return EnumChatFormatting.GOLD.toString();
        if ("Purple".equals(name) || "DarkPurple".equals(name)) return EnumChatFormatting.DARK_PURPLE.toString();
        if ("Aqua".equals(name))        return EnumChatFormatting.AQUA.toString();
        if ("DarkRed".equals(name))     return EnumChatFormatting.DARK_RED.toString();
        if ("DarkBlue".equals(name))    return EnumChatFormatting.DARK_BLUE.toString();
        if ("DarkGreen".equals(name))   return EnumChatFormatting.DARK_GREEN.toString();
        if ("DarkAqua".equals(name))    return EnumChatFormatting.DARK_AQUA.toString();
        if ("DarkGray".equals(name))    return EnumChatFormatting.DARK_GRAY.toString();
        if ("Gray".equals(name))        return EnumChatFormatting.GRAY.toString();
        if ("Black".equals(name))       return EnumChatFormatting.BLACK.toString();
        return EnumChatFormatting.WHITE.toString(); // "White" and any unknown value
    }

    /**
     * Reverse of colorNameToCode. DARK_PURPLE always comes back as "Purple", and codes with no
     * name here (LIGHT_PURPLE, YELLOW, combined codes) come back as "White".
     */
    public static String colorCodeToName(String code) {
        if (code == null || code.length() == 0) return "Normal";
        if (EnumChatFormatting.RED.toString().equals(code)) return "Red";
        if (EnumChatFormatting.GREEN.toString().equals(code)) return "Green";
        if (EnumChatFormatting.BLUE.toString().equals(code)) return "Blue";
        if (EnumChatFormatting.GOLD.toString().equals(code)) return "Gold";
        if (EnumChatFormatting.DARK_PURPLE.toString().equals(code)) return "Purple";
        if (EnumChatFormatting.AQUA.toString().equals(code)) return "Aqua";
        if (EnumChatFormatting.DARK_RED.toString().equals(code)) return "DarkRed";
        if (EnumChatFormatting.DARK_BLUE.toString().equals(code)) return "DarkBlue";
        if (EnumChatFormatting.DARK_GREEN.toString().equals(code)) return "DarkGreen";
        if (EnumChatFormatting.DARK_AQUA.toString().equals(code)) return "DarkAqua";
        if (EnumChatFormatting.DARK_GRAY.toString().equals(code)) return "DarkGray";
        if (EnumChatFormatting.GRAY.toString().equals(code)) return "Gray";
        if (EnumChatFormatting.BLACK.toString().equals(code)) return "Black";
        return "White";
    }

    /**
     * Converts a named style to its Minecraft section-code string.
     * Options: Normal, Bold, Italic, Underline, Strike, Magic
     * "Normal" returns empty string = no style applied.
     */
    public static String styleNameToCode(String name) {
        // Only single styles are supported; anything else, including null, means no style.
        if ("Bold".equals(name))      return EnumChatFormatting.BOLD.toString();
        if ("Italic".equals(name))    return EnumChatFormatting.ITALIC.toString();
        if ("Underline".equals(name)) return EnumChatFormatting.UNDERLINE.toString();
        if ("Strike".equals(name))    return EnumChatFormatting.STRIKETHROUGH.toString();
        if ("Magic".equals(name))     return EnumChatFormatting.OBFUSCATED.toString();
        return ""; // "Normal" and any unknown value
    }

    /**
     * A combined code such as bold plus italic matches none of these and reads back as "Normal".
     */
    public static String styleCodeToName(String code) {
        if (EnumChatFormatting.BOLD.toString().equals(code)) return "Bold";
        if (EnumChatFormatting.ITALIC.toString().equals(code)) return "Italic";
        if (EnumChatFormatting.UNDERLINE.toString().equals(code)) return "Underline";
        if (EnumChatFormatting.STRIKETHROUGH.toString().equals(code)) return "Strike";
        if (EnumChatFormatting.OBFUSCATED.toString().equals(code)) return "Magic";
        return "Normal";
    }

    /**
     * The fallback applies only to null; an empty string is kept as a real value.
     */
    private static String safeCode(String code, String fallback) {
        return code != null ? code : fallback;
    }

    /**
     * Two-level fallback: the code first, then fallback, then defaultValue, with each step taken
     * only on null.
     */
    private static String safeCode(String code, String fallback, String defaultValue) {
        if (code != null) return code;
        return fallback != null ? fallback : defaultValue;
    }

    /**
     * Returns the start index of name when it appears as the sender. "<name>" is tried first and
     * returns the index after the bracket. Otherwise the last whole-word match before the earliest
     * separator is used. Example: "[VIP] Steve: hi" cuts at ": " (index 11), and "Steve" is found
     * at 6. Both searches are case-sensitive.
     */
    private static int getChatSenderStart(String plain, String name) {
        if (plain == null || name == null || name.length() == 0) return -1;
        int angle = plain.indexOf("<" + name + ">");
        if (angle >= 0) return angle + 1;

        int sep = indexOfSeparator(plain);
        String prefix = sep >= 0 ? plain.substring(0, sep) : plain;
        return lastTokenIndex(prefix, name);
    }

    /**
     * Returns the earliest index at which any separator starts, so "a > b: c" cuts at " > ". With
     * none, a trailing ASCII or full-width colon is used; otherwise -1, and the caller then
     * searches the whole text.
     */
    private static int indexOfSeparator(String plain) {
        int best = -1;
        String[] seps = new String[]{ ": ", "\uff1a", " » ", " › ", " > ", "» ", "› " };
        for (int i = 0; i < seps.length; i++) {
            int at = plain.indexOf(seps[i]);
            if (at >= 0 && (best < 0 || at < best)) best = at;
        }
        if (best < 0) {
            // Fall back to a colon at the very end of the text.
            if (plain.endsWith(":") || plain.endsWith("\uff1a")) best = plain.length() - 1;
        }
        return best;
    }

    private static int lastTokenIndex(String plain, String token) {
        // Searches backward. Starting at length is allowed because lastIndexOf clamps it; each
        // rejected hit restarts one character before itself, and when at reaches -1 the loop ends.
        for (int at = plain.length(); at >= 0;) {
            int idx = plain.lastIndexOf(token, at);
            if (idx < 0) return -1;
            char before = idx > 0 ? plain.charAt(idx - 1) : ' ';
            char after = idx + token.length() < plain.length() ? plain.charAt(idx + token.length()) : ' ';
            if (!isNameChar(before) && !isNameChar(after)) return idx;
            at = idx - 1;
        }
        return -1;
    }

    /**
     * The same boundary rules as colorizeName, but matches are recorded as ranges. A match is
     * skipped if it overlaps any range already in out, including ranges from an earlier name.
     */
    private static void addNameRanges(String plain, String name, java.util.List out) {
        if (plain == null || name == null || name.length() == 0) return;
        for (int at = 0; (at = indexOfIgnoreCase(plain, name, at)) >= 0; at += name.length()) {
            char before = at > 0 ? plain.charAt(at - 1) : ' ';
            int end = at + name.length();
            char after = end < plain.length() ? plain.charAt(end) : ' ';
            if (isNameChar(before) || isNameChar(after)) continue;
            if (!overlapsAnyRange(out, at, end)) out.add(new TextRange(at, end));
        }
    }

    private static boolean overlapsAnyRange(java.util.List ranges, int start, int end) {
        for (int i = 0; i < ranges.size(); i++) {
            TextRange range = (TextRange)ranges.get(i);
            // Half-open test: ranges [0,5) and [5,9) only touch, so they do not count as
            // overlapping.
            if (start < range.end && end > range.start) return true;
        }
        return false;
    }

    /**
     * A linear scan with case-insensitive regionMatches. A negative from is treated as 0, and a
     * needle longer than the haystack makes max negative, so -1 is returned.
     */
    private static int indexOfIgnoreCase(String haystack, String needle, int from) {
        if (haystack == null || needle == null || needle.length() == 0) return -1;
        int max = haystack.length() - needle.length();
        for (int i = Math.max(0, from); i <= max; i++) {
            if (haystack.regionMatches(true, i, needle, 0, needle.length())) return i;
        }
        return -1;
    }

    private static boolean isNameChar(char c) {
        // ASCII letters, digits and underscore only; callers treat the text edges as a space, so
        // an edge always counts as a boundary.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
    }

    /**
     * A half-open span [start, end) in the joined visible text of all components.
     */
    private static class TextRange {
        final int start;
        final int end;

        TextRange(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Links one visible character in the joined text to its component index and its index in that
     * component's raw text.
     */
    private static class CharRef {
        final int componentIndex;
        final int rawIndex;

        CharRef(int componentIndex, int rawIndex) {
            this.componentIndex = componentIndex;
            this.rawIndex = rawIndex;
        }
    }

    /**
     * Looks for any of the 16 color codes anywhere in a combined prefix; style codes and RESET
     * alone do not count.
     */
    private static boolean hasColorCode(String codes) {
        if (codes == null) return false;
        return codes.indexOf(EnumChatFormatting.BLACK.toString()) >= 0
            || codes.indexOf(EnumChatFormatting.DARK_BLUE.toString()) >= 0
            || codes.indexOf(EnumChatFormatting.DARK_GREEN.toString()) >= 0
            || codes.indexOf(EnumChatFormatting.DARK_AQUA.toString()) >= 0
            || codes.indexOf(EnumChatFormatting.DARK_RED.toString()) >= 0
            || codes.indexOf(EnumChatFormatting.DARK_PURPLE.toString()) >= 0
            || codes.indexOf(EnumChatFormatting.GOLD.toString()) >= 0
            || codes.indexOf(EnumChatFormatting.GRAY.toString()) >= 0
            || codes.indexOf(EnumChatFormatting.DARK_GRAY.toString()) >= 0
            || codes.indexOf(EnumChatFormatting.BLUE.toString()) >= 0
            || codes.indexOf(EnumChatFormatting.GREEN.toString()) >= 0
            || codes.indexOf(EnumChatFormatting.AQUA.toString()) >= 0
            || codes.indexOf(EnumChatFormatting.RED.toString()) >= 0
            || codes.indexOf(EnumChatFormatting.LIGHT_PURPLE.toString()) >= 0
            || codes.indexOf(EnumChatFormatting.YELLOW.toString()) >= 0
            || codes.indexOf(EnumChatFormatting.WHITE.toString()) >= 0;
    }

    /**
     * Maps a visible index to a raw index by skipping each section sign together with its next
     * character. Example: in "§aSt", visible 1 maps to raw 3. Visible 0 maps to raw 0, before any
     * leading codes. The count of visible characters maps to the full length, and larger indices
     * give -1.
     */
    private static int toRawIndex(String formatted, int visibleIndex) {
        int visible = 0;
        for (int i = 0; i < formatted.length(); i++) {
            if (visible == visibleIndex) return i;
            if (formatted.charAt(i) == '\u00a7' && i + 1 < formatted.length()) {
                i++;
                continue;
            }
            visible++;
        }
        return visible == visibleIndex ? formatted.length() : -1;
    }

    /**
     * The whole string must equal one color value's code; style codes are excluded by isColor, so
     * a bold code returns null.
     */
    private static net.minecraft.util.EnumChatFormatting colorCodeToFormatting(String code) {
        if (code == null || code.length() == 0) return null;
        net.minecraft.util.EnumChatFormatting[] values = net.minecraft.util.EnumChatFormatting.values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].isColor() && values[i].toString().equals(code)) return values[i];
        }
        return null;
    }
}
