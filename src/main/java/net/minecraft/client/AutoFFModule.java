/*
 * Keeps a list of player names and, while enabled, sends /ff to the server a short time after a
 * chat line that contains Opponent: together with one of those names. The user edits the list with
 * local .ff and .unff commands handled by handleLocalCommand, and each change made there is saved
 * through ClientConfig.saveConfig. Incoming chat goes to onChatMessage, which starts a background
 * thread that sleeps ffDelayMs and then calls executeFF. All feedback appears only in the local
 * chat window, behind a colored prefix.
 */
package net.minecraft.client;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * AutoFF Module - Автоматическая отправка /ff при участии игроков из списка
 */
public class AutoFFModule {

    /**
     * Single instance; the constructor is private.
     */
    public static final AutoFFModule instance = new AutoFFModule();

    // Состояние
    public boolean isEnabled = false;

    // Список никнеймов для отслеживания
    private Set<String> ffPlayerIds = new HashSet<String>();

    /**
     * Tested with startsWith on the lower-cased message, so longer words such as .ffx also pass
     * this first check and then fall through to the later branches.
     */
    private static final String PREFIX = ".ff";
    private static final String UNFF_PREFIX = ".unff";
    /**
     * Compared case-insensitively in onChatMessage.
     */
    private static final String OPPONENT_PREFIX = "Opponent:";

    private AutoFFModule() {
    }

    /**
     * The flag flips either way; status and help lines appear only when a player exists.
     */
    public void toggle() {
        isEnabled = !isEnabled;

        if (Minecraft.getMinecraft().thePlayer != null) {
            if (isEnabled) {
                sendClientMessage(EnumChatFormatting.GREEN + "AutoFF enabled");
                showHelp();
            } else {
                sendClientMessage(EnumChatFormatting.RED + "AutoFF disabled");
            }
        }
    }

    private void showHelp() {
        sendClientMessage(EnumChatFormatting.AQUA + ".ff <playerid>" + EnumChatFormatting.GRAY + " - Add player to FF list");
        sendClientMessage(EnumChatFormatting.AQUA + ".ff list" + EnumChatFormatting.GRAY + " - Show FF list");
        sendClientMessage(EnumChatFormatting.AQUA + ".unff <playerid>" + EnumChatFormatting.GRAY + " - Remove player from FF list");
        sendClientMessage(EnumChatFormatting.AQUA + ".unff all" + EnumChatFormatting.GRAY + " - Clear all players");
    }

    /**
     * Returns true when the message was taken as a .ff or .unff command and false otherwise, which
     * includes every message while the module is disabled.
     */
    public boolean handleLocalCommand(String message) {
        if (message == null || !isEnabled) {
            return false;
        }

        String trimmed = message.trim();
        // Locale.ROOT keeps lower-casing independent of the user's language settings.
        String lower = trimmed.toLowerCase(Locale.ROOT);

        if (!lower.startsWith(PREFIX) && !lower.startsWith(UNFF_PREFIX)) {
            return false;
        }

        if (!isEnabled) {
            sendClientMessage(EnumChatFormatting.RED + "AutoFF is disabled.");
            return true;
        }

        Minecraft mc = Minecraft.getMinecraft();
        if (mc.thePlayer == null) {
            return true;
        }

        // Split uses the original case, so stored names keep their typed case; .FF Bob gives the
        // parts [.FF, Bob].
        String[] parts = trimmed.split("\\s+");

        // A bare .ff reaches the usage message because parts has one element, while .ffx matches
        // neither this test nor the .unff one and returns false below.
        if (lower.startsWith(".ff ") || lower.equals(PREFIX)) {
            if (parts.length < 2) {
                sendClientMessage(EnumChatFormatting.RED + "Usage: .ff <player> or .ff list");
                return true;
            }

            if (parts[1].equalsIgnoreCase("list")) {
                listPlayers(mc);
                return true;
            }

            addPlayer(parts[1], mc);
            return true;
        }

        // Unlike the .ff branch, any message starting with .unff qualifies, so .unffx Bob also
        // removes Bob.
        if (lower.startsWith(UNFF_PREFIX)) {
            if (parts.length < 2) {
                sendClientMessage(EnumChatFormatting.RED + "Usage: .unff <playerid> or .unff all");
                return true;
            }

            if (parts[1].equalsIgnoreCase("all")) {
                clearAllPlayers(mc);
                return true;
            }

            removePlayer(parts[1], mc);
            return true;
        }

        return false;
    }
    
    private void addPlayer(String playerId, Minecraft mc) {
        // The player's own name is compared ignoring case, but the set itself is case-sensitive,
        // so Bob and bob can both be stored.
        if (mc.thePlayer != null && playerId.equalsIgnoreCase(mc.thePlayer.getCommandSenderName())) {
            sendClientMessage(EnumChatFormatting.RED + "You cannot add yourself.");
            return;
        }

        // add returns false for an exact duplicate, and the config is saved only when the set
        // actually changed.
        if (ffPlayerIds.add(playerId)) {
            sendClientMessage(EnumChatFormatting.GREEN + "Success: " + EnumChatFormatting.WHITE + playerId + EnumChatFormatting.GREEN + " added to FF list.");
            ClientConfig.saveConfig();
        } else {
            sendClientMessage(EnumChatFormatting.YELLOW + playerId + EnumChatFormatting.GRAY + " is already in FF list.");
        }
    }

    private void removePlayer(String id, Minecraft mc) {
        // Removal needs the name in exactly its stored case.
        if (ffPlayerIds.remove(id)) {
            sendClientMessage(EnumChatFormatting.GREEN + "Success: " + EnumChatFormatting.WHITE + id + EnumChatFormatting.GREEN + " removed from FF list.");
            ClientConfig.saveConfig();
        } else {
            sendClientMessage(EnumChatFormatting.YELLOW + id + EnumChatFormatting.GRAY + " was not in FF list.");
        }
    }

    private void listPlayers(Minecraft mc) {
        if (ffPlayerIds.isEmpty()) {
            sendClientMessage(EnumChatFormatting.GRAY + "[AutoFF] List is empty");
        } else {
            // Names appear in HashSet iteration order, not in the order they were added.
            sendClientMessage(EnumChatFormatting.GREEN + "[AutoFF] FF List (" + ffPlayerIds.size() + "): " 
                    + EnumChatFormatting.WHITE + String.join(", ", ffPlayerIds));
        }
    }

    private void clearAllPlayers(Minecraft mc) {
        ffPlayerIds.clear();
        sendClientMessage(EnumChatFormatting.GREEN + "[AutoFF] Cleared all players");
        // Saves even when the list was already empty.
        ClientConfig.saveConfig();
    }

    private void sendClientMessage(String message) {
        Minecraft mc = Minecraft.getMinecraft();
        // Returns quietly while the in-game GUI or its chat component is missing.
        if (mc == null || mc.ingameGUI == null || mc.ingameGUI.getChatGUI() == null) return;

        String prefix = EnumChatFormatting.LIGHT_PURPLE + "[" + EnumChatFormatting.DARK_RED + "Milltina" + EnumChatFormatting.LIGHT_PURPLE + "] " + EnumChatFormatting.RESET;
        // Adds the line to the local chat display only; nothing is sent to the server.
        mc.ingameGUI.getChatGUI().func_146227_a(new ChatComponentText(prefix + message));
    }

    // ═══════════════════════════════════════════════════════════════════
    // Отслеживание чата и отправка команды /ff
    // ═══════════════════════════════════════════════════════════════════

    // Время последнего запланированного /ff и задержка перед отправкой
    private long lastFFTime = 0;
    /**
     * Milliseconds each scheduled thread sleeps before sending /ff; setFFDelay clamps it to zero
     * or more.
     */
    private long ffDelayMs = 500; // Настраиваемо

    /**
     * Обработчик входящих сообщений чата.
     */
    public void onChatMessage(String message) {
        // An empty list ends the check before any string work.
        if (!isEnabled || message == null || ffPlayerIds.isEmpty()) {
            return;
        }

        // Ищем сообщение с "Opponent: <playername>"
        if (!message.toLowerCase().contains(OPPONENT_PREFIX.toLowerCase())) {
            return;
        }

        // Проверяем, есть ли в сообщении хоть один ник из списка ff
        boolean hasTrackedPlayer = false;
        // Names are matched as substrings ignoring case, so a stored Bo also matches a line
        // mentioning Bob.
        for (String playerId : ffPlayerIds) {
            if (message.toLowerCase().contains(playerId.toLowerCase())) {
                hasTrackedPlayer = true;
                break;
            }
        }

        if (hasTrackedPlayer) {
            // Each matching line schedules its own send, so two such lines within the delay
            // produce two /ff commands.
            scheduleFF();
        }
    }

    /**
     * Планирует отправку /ff через ffDelayMs.
     */
    private void scheduleFF() {
        // Records when the send was scheduled; the send itself happens later.
        lastFFTime = System.currentTimeMillis();

        // Запускаем в отдельном потоке
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the calling thread, so the chat handler is not blocked; if the
                    // sleep is interrupted, executeFF is skipped.
                    Thread.sleep(ffDelayMs);
                    Minecraft.getMinecraft().func_152344_a(new Runnable() {
                        @Override
                        public void run() {
                            executeFF();
                        }
                    });
                } catch (InterruptedException e) {
                    // Игнорируем
                }
            }
        }).start();
    }

    /**
     * Отправляет /ff в чат.
     */
    private void executeFF() {
        Minecraft mc = Minecraft.getMinecraft();
        if (mc.thePlayer != null) {
            // Goes to the server as a normal chat command; the confirmation after it appears only
            // locally.
            mc.thePlayer.sendChatMessage("/ff");
            sendClientMessage(EnumChatFormatting.GREEN + "[AutoFF] Executed /ff");
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // Геттеры и сеттеры
    // ═══════════════════════════════════════════════════════════════════

    public void setFFDelay(long delayMs) {
        // Negative delays become 0, meaning the new thread sends at once.
        this.ffDelayMs = Math.max(0, delayMs);
    }

    public long getFFDelay() {
        return ffDelayMs;
    }

    public Set<String> getFFPlayers() {
        // Returns a copy, so callers cannot change the tracked set through it.
        return new HashSet<String>(ffPlayerIds);
    }

    /**
     * Replaces the whole set, and null leaves it empty; no save is triggered here.
     */
    public void setFFPlayers(Set<String> players) {
        ffPlayerIds.clear();
        if (players != null) {
            ffPlayerIds.addAll(players);
        }
    }

    /**
     * Empties the list without saving, unlike .unff all.
     */
    public void clear() {
        ffPlayerIds.clear();
    }
}
