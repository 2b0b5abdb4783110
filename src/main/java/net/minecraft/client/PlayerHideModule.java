/*
 * Hides incoming chat lines locally when their sender is on a user-managed list, and handles the
 * .hide and .unhide commands that edit that list. One shared instance holds the enabled flag and a
 * map of hidden names keyed by lower-cased name. loadHiddenPlayers and serializeHiddenPlayers
 * convert that map to and from a comma-separated string, and each command that changes it calls
 * ClientConfig.saveConfig. For each message, shouldHideMessage gets a sender from extractSender,
 * which tries the component tree, then the plain text, then the component's unformatted text. A
 * candidate from these is accepted only if it is already hidden or appears in the tab list or the
 * loaded world; otherwise the message is checked for a prefix naming a hidden player.
 */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiPlayerInfo;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;

public class PlayerHideModule {

    public static final PlayerHideModule instance = new PlayerHideModule();
    /**
     * Every chat pattern captures in group 1 a name of 1 to 16 letters, digits or underscores, the
     * same rule isValidPlayerName uses; all but the angle and whisper forms allow any run of
     * leading [..] tags, so "[VIP] Steve: hi" gives "Steve" here.
     */
    private static final Pattern ANGLE_CHAT_PATTERN = Pattern.compile("^<([A-Za-z0-9_]{1,16})>\\s+.*$");
    private static final Pattern COLON_CHAT_PATTERN = Pattern.compile("^(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{1,16})\\s*[：:]\\s+.*$");
    private static final Pattern DOUBLE_ARROW_CHAT_PATTERN = Pattern.compile("^(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{1,16})\\s*>>\\s+.*$");
    private static final Pattern ARROW_CHAT_PATTERN = Pattern.compile("^(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{1,16})\\s*[➟➜»]\\s+.*$");
    private static final Pattern WHISPER_FROM_PATTERN = Pattern.compile("^(?:from|msg from|message from)\\s+([A-Za-z0-9_]{1,16})\\b.*$", Pattern.CASE_INSENSITIVE);
    /**
     * matchChatPattern returns the group of the first pattern that fully matches, so this order
     * decides which form wins when a line fits several.
     */
    private static final Pattern[] CHAT_PATTERNS = new Pattern[] {
        ANGLE_CHAT_PATTERN,
        DOUBLE_ARROW_CHAT_PATTERN,
        ARROW_CHAT_PATTERN,
        COLON_CHAT_PATTERN,
        WHISPER_FROM_PATTERN
    };
    /**
     * Shared by extractSenderBySeparator, which searches for them anywhere near the start, and
     * startsWithSenderPrefix, which tests them directly after a hidden name.
     */
    private static final String[] CHAT_SEPARATORS = new String[] {
        ">>", "➟", "➜", "»", "->", "=>", ":", "：", "|"
    };

    /**
     * Read by shouldHideMessage and handleLocalCommand; turning it off keeps the hidden list
     * intact.
     */
    public boolean isEnabled = false;
    // Lower-cased name -> name as entered by the user
    private final LinkedHashMap<String, String> hiddenPlayers = new LinkedHashMap<String, String>();

    private PlayerHideModule() {}

    public void toggle() {
        this.isEnabled = !this.isEnabled;
        if (this.isEnabled) {
            this.showUsageGuide();
        }
    }

    /**
     * Returns false for null or blank input or a name already present in any letter case; the
     * first spelling entered is kept. Any non-blank text without a comma is accepted, since the
     * name-format check only applies when senders are matched.
     */
    public boolean hidePlayer(String playerName) {
        String key = this.normalizePlayerName(playerName);
        if (key == null || key.indexOf(',') >= 0) return false;
        if (this.hiddenPlayers.containsKey(key)) return false;

        this.hiddenPlayers.put(key, playerName.trim());
        return true;
    }

    /**
     * Lookup is case-insensitive, so ".unhide STEVE" removes an entry stored as "Steve".
     */
    public boolean unhidePlayer(String playerName) {
        String key = this.normalizePlayerName(playerName);
        if (key == null) return false;
        return this.hiddenPlayers.remove(key) != null;
    }

    public void clearHiddenPlayers() {
        this.hiddenPlayers.clear();
    }

    public boolean isPlayerHidden(String playerName) {
        String key = this.normalizePlayerName(playerName);
        return key != null && this.hiddenPlayers.containsKey(key);
    }

    public boolean hasHiddenPlayers() {
        return !this.hiddenPlayers.isEmpty();
    }

    public int getHiddenCount() {
        return this.hiddenPlayers.size();
    }

    /**
     * Returns a new sorted list, so callers can change it without touching the map; the map itself
     * stays in insertion order.
     */
    public List<String> getHiddenPlayers() {
        ArrayList<String> players = new ArrayList<String>(this.hiddenPlayers.values());
        Collections.sort(players, String.CASE_INSENSITIVE_ORDER);
        return players;
    }

    /**
     * Replaces the whole list. With "Steve, steve ,,Alex" the blank entry is skipped, "steve"
     * overwrites the stored spelling but keeps the first entry's position, and the result is steve
     * -> "steve", alex -> "Alex".
     */
    public void loadHiddenPlayers(String rawPlayers) {
        this.hiddenPlayers.clear();
        if (rawPlayers == null || rawPlayers.trim().isEmpty()) return;

        String[] entries = rawPlayers.split(",");
        for (String entry : entries) {
            String key = this.normalizePlayerName(entry);
            if (key != null) {
                this.hiddenPlayers.put(key, entry.trim());
            }
        }
    }

    /**
     * Writes the display spellings in insertion order, joined by commas without spaces, in the
     * form loadHiddenPlayers reads back.
     */
    public String serializeHiddenPlayers() {
        StringBuilder builder = new StringBuilder();
        for (String player : this.hiddenPlayers.values()) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(player);
        }
        return builder.toString();
    }

    /**
     * Returns before any parsing when the module is off, the list is empty or the text is blank.
     */
    public boolean shouldHideMessage(IChatComponent component, String plainText) {
        if (!this.isEnabled || !this.hasHiddenPlayers()) return false;
        if (plainText == null || plainText.trim().isEmpty()) return false;

        String sender = this.extractSender(component, plainText);
        return sender != null && this.isPlayerHidden(sender);
    }

    /**
     * Returns true whenever the input was taken as one of these commands, even on errors, and
     * false otherwise so the caller can treat the line as ordinary input. The test is a prefix
     * match, so ".hidefoo bar" runs as .hide with target "bar".
     */
    public boolean handleLocalCommand(String command) {
        if (command == null) return false;
        String normalized = command.trim();
        if (normalized.isEmpty()) return false;

        String lower = normalized.toLowerCase(Locale.ROOT);
        if (!lower.startsWith(".hide") && !lower.startsWith(".unhide")) return false;

        // While disabled the command is still consumed, so it is never passed on.
        if (!this.isEnabled) {
            this.sendClientMessage(EnumChatFormatting.RED + "PlayerHide is disabled.");
            return true;
        }

        // Only the first argument is read; any later words are ignored.
        String[] args = normalized.split("\\s+");
        if (lower.startsWith(".hide")) {
            if (args.length < 2) {
                this.sendClientMessage(EnumChatFormatting.RED + "Usage: .hide <player> or .hide list");
                return true;
            }

            // "list" is reserved here, so a player with that name cannot be hidden through this
            // command.
            if (args[1].equalsIgnoreCase("list")) {
                if (!this.hasHiddenPlayers()) {
                    this.sendClientMessage(EnumChatFormatting.GRAY + "Hidden players list is empty.");
                    return true;
                }

                this.sendClientMessage(EnumChatFormatting.GREEN + "Hidden players (" + this.getHiddenCount() + "): " + EnumChatFormatting.WHITE + this.joinHiddenPlayers());
                return true;
            }

            String target = args[1];
            // Checked before hidePlayer so the local name never enters the list through .hide.
            if (this.isLocalPlayer(target)) {
                this.sendClientMessage(EnumChatFormatting.RED + "You cannot hide yourself.");
                return true;
            }

            // The config is saved only when the list actually changed.
            if (this.hidePlayer(target)) {
                ClientConfig.saveConfig();
                this.sendClientMessage(EnumChatFormatting.GREEN + "Success: " + EnumChatFormatting.WHITE + target + EnumChatFormatting.GREEN + " is now hidden.");
            } else {
                this.sendClientMessage(EnumChatFormatting.YELLOW + target + EnumChatFormatting.GRAY + " is already hidden or invalid.");
            }
            return true;
        }

        if (args.length < 2) {
            this.sendClientMessage(EnumChatFormatting.RED + "Usage: .unhide <player> or .unhide all");
            return true;
        }

        // "all" is reserved for clearing; the save runs even when the list was already empty.
        if (args[1].equalsIgnoreCase("all")) {
            int removed = this.getHiddenCount();
            this.clearHiddenPlayers();
            ClientConfig.saveConfig();
            this.sendClientMessage(EnumChatFormatting.GREEN + "Success: cleared " + EnumChatFormatting.WHITE + removed + EnumChatFormatting.GREEN + " hidden player(s).");
            return true;
        }

        String target = args[1];
        if (this.unhidePlayer(target)) {
            ClientConfig.saveConfig();
            this.sendClientMessage(EnumChatFormatting.GREEN + "Success: " + EnumChatFormatting.WHITE + target + EnumChatFormatting.GREEN + " is no longer hidden.");
        } else {
            this.sendClientMessage(EnumChatFormatting.YELLOW + target + EnumChatFormatting.GRAY + " was not hidden.");
        }

        return true;
    }

    /**
     * Uses the sorted copy and switches to gray for each separator, then back to white, so names
     * stay white.
     */
    private String joinHiddenPlayers() {
        StringBuilder builder = new StringBuilder();
        List<String> players = this.getHiddenPlayers();
        for (int i = 0; i < players.size(); i++) {
            if (i > 0) {
                builder.append(EnumChatFormatting.GRAY).append(", ").append(EnumChatFormatting.WHITE);
            }
            builder.append(players.get(i));
        }
        return builder.toString();
    }

    /**
     * The text goes only to the local chat GUI, never to the server; when the game, HUD or chat
     * GUI is missing, the message is dropped.
     */
    private void sendClientMessage(String message) {
        Minecraft minecraft = Minecraft.getMinecraft();
        if (minecraft == null || minecraft.ingameGUI == null || minecraft.ingameGUI.getChatGUI() == null) return;
        minecraft.ingameGUI.getChatGUI().func_146227_a(new ChatComponentText(this.getPrefix() + message));
    }

    private void showUsageGuide() {
        this.sendClientMessage(EnumChatFormatting.GREEN + "PlayerHide enabled.");
        this.sendClientMessage(EnumChatFormatting.AQUA + ".hide <player> " + EnumChatFormatting.GRAY + "- hide one player locally");
        this.sendClientMessage(EnumChatFormatting.AQUA + ".hide list " + EnumChatFormatting.GRAY + "- view hidden players");
        this.sendClientMessage(EnumChatFormatting.AQUA + ".unhide <player> " + EnumChatFormatting.GRAY + "- unhide one player");
        this.sendClientMessage(EnumChatFormatting.AQUA + ".unhide all " + EnumChatFormatting.GRAY + "- clear all hidden players");
    }

    private String getPrefix() {
        return EnumChatFormatting.LIGHT_PURPLE + "[" + EnumChatFormatting.DARK_RED + "Milltina" + EnumChatFormatting.LIGHT_PURPLE + "] " + EnumChatFormatting.RESET;
    }

    /**
     * Trimming and ROOT lower-casing make every lookup key case- and locale-independent; null
     * signals blank or null input to callers.
     */
    private String normalizePlayerName(String playerName) {
        if (playerName == null) return null;
        String trimmed = playerName.trim();
        if (trimmed.isEmpty()) return null;
        return trimmed.toLowerCase(Locale.ROOT);
    }

    private String extractSender(IChatComponent component, String plainText) {
        // Each source is checked by resolveSenderCandidate before the next is tried. For "Steve:
        // hello world" the component step skips the whole-text check, since the text has spaces,
        // and its pattern step then yields "Steve".
        String sender = this.resolveSenderCandidate(this.extractSenderFromComponent(component));
        if (sender != null) {
            return sender;
        }

        sender = this.resolveSenderCandidate(this.extractSenderFromText(plainText));
        if (sender != null) {
            return sender;
        }

        if (component != null) {
            sender = this.resolveSenderCandidate(this.extractSenderFromText(component.getUnformattedText()));
            if (sender != null) {
                return sender;
            }
        }

        // Only reached when no accepted candidate was found; it can only return names that are
        // already hidden.
        return this.extractHiddenSenderFallback(plainText);
    }

    // Accepts a candidate only if it is already hidden or belongs to a player known to be online
    private String resolveSenderCandidate(String candidate) {
        // A well-formed name that is neither hidden nor online gives null, letting extractSender
        // move on to its next source.
        if (!this.isValidPlayerName(candidate)) return null;

        if (this.isPlayerHidden(candidate)) return candidate;
        if (this.isVerifiedOnlinePlayer(candidate)) return candidate;

        return null;
    }

    /**
     * Checks only the name format; whether the name is hidden or online is decided by the caller.
     * Siblings are searched depth-first after the component's own text, and the first valid result
     * wins.
     */
    private String extractSenderFromComponent(IChatComponent component) {
        if (component == null) return null;

        // The whole text is tried as a name first, only when it holds no whitespace, so "welcome
        // back Alex" is not read as sent by "Alex".
        String ownText = this.stripLeadingDecorators(component.getUnformattedTextForChat());
        String sender = ownText.matches(".*\\s.*") ? null : this.sanitizeCandidate(ownText);
        if (this.isValidPlayerName(sender)) return sender;

        sender = this.extractSenderFromText(component.getUnformattedTextForChat());
        if (this.isValidPlayerName(sender)) return sender;

        sender = this.extractSenderFromText(component.getUnformattedText());
        if (this.isValidPlayerName(sender)) return sender;

        // The sibling list is untyped, so each element is type-checked before recursing.
        List siblings = component.getSiblings();
        if (siblings == null) return null;

        for (Object siblingObject : siblings) {
            if (!(siblingObject instanceof IChatComponent)) continue;

            sender = this.extractSenderFromComponent((IChatComponent) siblingObject);
            if (this.isValidPlayerName(sender)) return sender;
        }

        return null;
    }

    /**
     * Tries the patterns on the trimmed text, then again after removing leading (..) and {..}
     * tags, which the patterns do not handle, and finally splits at the nearest separator.
     */
    private String extractSenderFromText(String rawText) {
        if (rawText == null) return null;
        String text = rawText.trim();
        if (text.isEmpty()) return null;

        String matched = this.matchChatPattern(text);
        if (this.isValidPlayerName(matched)) return matched;

        text = this.stripLeadingDecorators(text);
        matched = this.matchChatPattern(text);
        if (this.isValidPlayerName(matched)) return matched;

        return this.extractSenderBySeparator(text);
    }

    private String matchChatPattern(String text) {
        for (Pattern pattern : CHAT_PATTERNS) {
            Matcher matcher = pattern.matcher(text);
            if (matcher.matches()) {
                return this.sanitizeCandidate(matcher.group(1));
            }
        }

        return null;
    }

    // Takes the text before the earliest separator found within the first 32 characters
    private String extractSenderBySeparator(String text) {
        if (text == null || text.isEmpty()) return null;

        int matchIndex = -1;
        for (String separator : CHAT_SEPARATORS) {
            int index = text.indexOf(separator);
            // A separator at index 0 has no name before it, and one past index 32 is ignored. For
            // "Steve -> you: hi" "->" sits at 6 and ":" at 12, so the cut at 6 gives "Steve".
            if (index <= 0 || index > 32) continue;
            if (matchIndex == -1 || index < matchIndex) {
                matchIndex = index;
            }
        }

        if (matchIndex <= 0) return null;
        return this.sanitizeCandidate(text.substring(0, matchIndex));
    }

    private String extractHiddenSenderFallback(String plainText) {
        if (plainText == null) return null;

        String stripped = this.stripLeadingDecorators(plainText.trim());
        // Hidden names are tried in insertion order and the stored spelling of the first match is
        // returned.
        for (String hiddenPlayer : this.hiddenPlayers.values()) {
            if (this.startsWithSenderPrefix(stripped, hiddenPlayer)) {
                return hiddenPlayer;
            }
        }

        return null;
    }

    /**
     * Case-insensitive. The name must be wrapped as "<name>" or followed by a separator, directly
     * or after one space, so "steve » hi" matches Steve while "stevenson: hi" does not.
     */
    private boolean startsWithSenderPrefix(String text, String player) {
        if (text == null || player == null) return false;

        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerPlayer = player.toLowerCase(Locale.ROOT);

        if (lowerText.startsWith("<" + lowerPlayer + ">")) return true;

        for (String separator : CHAT_SEPARATORS) {
            if (lowerText.startsWith(lowerPlayer + separator)) return true;
            if (lowerText.startsWith(lowerPlayer + " " + separator)) return true;
        }

        return false;
    }

    // Repeatedly removes leading [..], (..) and {..} tags such as ranks
    private String stripLeadingDecorators(String text) {
        String current = text == null ? "" : text.trim();
        boolean changed = true;

        // Each pass removes at most one tag, trying [..], then (..), then {..}; the loop ends once
        // no kind can be removed or the text is empty, and every removal shortens the text.
        while (changed && !current.isEmpty()) {
            changed = false;

            String next = this.stripLeadingWrappedSegment(current, '[', ']');
            if (!next.equals(current)) {
                current = next;
                changed = true;
                continue;
            }

            next = this.stripLeadingWrappedSegment(current, '(', ')');
            if (!next.equals(current)) {
                current = next;
                changed = true;
                continue;
            }

            next = this.stripLeadingWrappedSegment(current, '{', '}');
            if (!next.equals(current)) {
                current = next;
                changed = true;
            }
        }

        return current.trim();
    }

    /**
     * Uses the first closing character anywhere in the text and strips only if it lies within the
     * first 25 characters; otherwise the text is returned unchanged. For "[VIP] Steve: hi" the
     * close is at 4, giving "Steve: hi".
     */
    private String stripLeadingWrappedSegment(String text, char open, char close) {
        if (text == null || text.isEmpty() || text.charAt(0) != open) return text;

        int closeIndex = text.indexOf(close);
        if (closeIndex < 0 || closeIndex > 24) return text;
        return text.substring(closeIndex + 1).trim();
    }

    /**
     * Strips leading tags, unwraps "<...>" when longer than two characters, and accepts the result
     * if it is a valid name; otherwise the last space- or tab-separated word is tried. "[Mod]
     * <Alex>" becomes "<Alex>" and then "Alex".
     */
    private String sanitizeCandidate(String candidate) {
        if (candidate == null) return null;

        String current = this.stripLeadingDecorators(candidate).trim();
        if (current.isEmpty()) return null;

        if (current.startsWith("<") && current.endsWith(">") && current.length() > 2) {
            current = current.substring(1, current.length() - 1).trim();
        }

        if (this.isValidPlayerName(current)) return current;

        int lastSpace = current.lastIndexOf(' ');
        int lastTab = current.lastIndexOf('\t');
        int splitIndex = Math.max(lastSpace, lastTab);
        if (splitIndex >= 0 && splitIndex + 1 < current.length()) {
            String tail = current.substring(splitIndex + 1).trim();
            if (this.isValidPlayerName(tail)) {
                return tail;
            }
        }

        return null;
    }

    /**
     * Matches either the player entity's name or the session username, ignoring case; ill-formed
     * names return false without touching game state.
     */
    private boolean isLocalPlayer(String playerName) {
        if (!this.isValidPlayerName(playerName)) return false;

        Minecraft minecraft = Minecraft.getMinecraft();
        if (minecraft == null) return false;

        if (minecraft.thePlayer != null && minecraft.thePlayer.getCommandSenderName().equalsIgnoreCase(playerName)) {
            return true;
        }

        return minecraft.getSession() != null
            && minecraft.getSession().getUsername() != null
            && minecraft.getSession().getUsername().equalsIgnoreCase(playerName);
    }

    /**
     * Searches tab-list entries first, then player entities in the loaded world; either source
     * missing is skipped instead of failing.
     */
    private boolean isVerifiedOnlinePlayer(String playerName) {
        if (!this.isValidPlayerName(playerName)) return false;

        Minecraft minecraft = Minecraft.getMinecraft();
        if (minecraft == null) return false;

        NetHandlerPlayClient netHandler = minecraft.getNetHandler();
        if (netHandler != null && netHandler.playerInfoList != null) {
            for (Object entryObject : netHandler.playerInfoList) {
                if (!(entryObject instanceof GuiPlayerInfo)) continue;

                GuiPlayerInfo info = (GuiPlayerInfo) entryObject;
                if (info.name != null && info.name.equalsIgnoreCase(playerName)) {
                    return true;
                }
            }
        }

        if (minecraft.theWorld != null && minecraft.theWorld.playerEntities != null) {
            for (Object playerObject : minecraft.theWorld.playerEntities) {
                if (!(playerObject instanceof EntityPlayer)) continue;

                EntityPlayer player = (EntityPlayer) playerObject;
                if (player.getCommandSenderName().equalsIgnoreCase(playerName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * String.matches must match the whole string, so any space, tag or extra character rejects the
     * candidate.
     */
    private boolean isValidPlayerName(String candidate) {
        return candidate != null && candidate.matches("[A-Za-z0-9_]{1,16}");
    }
}
