/*
 * Watches incoming chat for lines sent by one chosen player and re-sends their text as this
 * client's own chat, at a throttled rate. toggle turns the feature on, clears its state and leaves
 * a chat screen in ClientConfig.pendingGui. onTick prints the prompt once that screen is open, and
 * later sends queued lines. onChatSend takes the next typed line as the target name or handles
 * /repeatstop. onChatReceived finds the target's text, filters it and queues it for onTick.
 */
package net.minecraft.client;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.GuiChat;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;

public class RepeatModule {

    public static final RepeatModule instance = new RepeatModule();

    public static boolean isEnabled = false;
    public String targetPlayer = "";
    /**
     * True from enabling until a non-blank line is typed. While set, onChatSend treats typed text
     * as the target name and onChatReceived ignores all chat.
     */
    public boolean waitingForInput = false;
    public boolean pendingPrompt = false;

    private static final String PREFIX = "\u00A74[\u00A7d\u00A7lMilltina\u00A74]";
    private static final String DEV_NAME = "ExampleDev";
    private static final String DEV_UUID = "00000000-0000-0000-0000-000000000000";

    private String lastRepeatedMsg = "";
    private long lastRepeatTime = 0L;
    private static final long REPEAT_COOLDOWN = 2000L;

    /**
     * Lines waiting to be sent. A concurrent queue lets onChatReceived offer and onTick poll
     * without extra locking.
     */
    private final ConcurrentLinkedQueue<String> sendQueue = new ConcurrentLinkedQueue<String>();
    private long lastSendTime = 0L;
    private static final long SEND_DELAY = 1000L; // 1 second between sends

    private RepeatModule() {}

    /**
     * Enabling resets the target, the cooldown and the queue, and starts the name prompt.
     * Disabling clears the target and the queue and prints a notice. Neither branch saves the
     * config, unlike /repeatstop.
     */
    public void toggle() {
        isEnabled = !isEnabled;
        if (isEnabled) {
            targetPlayer = "";
            waitingForInput = true;
            pendingPrompt = true;
            lastRepeatedMsg = "";
            lastRepeatTime = 0L;
            sendQueue.clear();

            // Close the ClickGUI, then queue the chat screen
            Minecraft mc = Minecraft.getMinecraft();
            if (mc.currentScreen instanceof GuiClickUI) {
                mc.displayGuiScreen(null);
            }
            // The chat screen is not opened here. pendingPrompt holds the prompt back until onTick
            // sees a GuiChat open.
            ClientConfig.pendingGui = new GuiChat();
        } else {
            waitingForInput = false;
            targetPlayer = "";
            pendingPrompt = false;
            sendQueue.clear();
            if (Minecraft.getMinecraft().thePlayer != null) {
                addClientMessage(PREFIX + " \u00A77Repeater disabled.");
            }
        }
    }

    // Call every client tick
    public void onTick() {
        // Show prompt once the chat screen is open
        if (pendingPrompt && Minecraft.getMinecraft().currentScreen instanceof GuiChat) {
            showInputPrompt();
            pendingPrompt = false;
        }

        // Drain the send queue at the configured rate
        if (!sendQueue.isEmpty() && isEnabled) {
            // At most one line is sent per call, and only once SEND_DELAY has passed: with
            // lastSendTime at 5000, a call at 5800 waits and one at 6000 sends. If there is no
            // player, the line has already been polled, so it is dropped and lastSendTime stays as
            // it was.
            long now = System.currentTimeMillis();
            if (now - lastSendTime >= SEND_DELAY) {
                String msg = sendQueue.poll();
                if (msg != null) {
                    Minecraft mc = Minecraft.getMinecraft();
                    if (mc.thePlayer != null) {
                        mc.thePlayer.sendChatMessage(msg);
                        lastSendTime = now;
                    }
                }
            }
        }
    }

    // Intercepts text the player types to set target / stop
    // Returns true if the message was consumed (should NOT be sent to server)
    public boolean onChatSend(String msg) {
        if (!isEnabled) return false;

        // While waiting, any non-blank line becomes the trimmed target name, even one starting
        // with a slash such as /repeatstop.
        if (waitingForInput) {
            String trimmed = msg.trim();
            if (trimmed.isEmpty()) {
                addClientMessage(PREFIX + " \u00A7cPlayer name cannot be empty. Try again.");
                return true; // swallow the empty message
            }
            targetPlayer = trimmed;
            waitingForInput = false;
            addClientMessage(PREFIX + " \u00A7aNow repeating: \u00A7f" + targetPlayer);
            addClientMessage(PREFIX + " \u00A77Type \u00A7f/repeatstop \u00A77or toggle in ClickGUI to stop.");
            return true; // don't send
        }

        // Handle stop command
        if (msg.equalsIgnoreCase("/repeatstop")) {
            // Only the bare command matches, in any case. "/repeatstop" followed by more text
            // falls through and is sent to the server.
            isEnabled = false;
            waitingForInput = false;
            targetPlayer = "";
            sendQueue.clear();
            addClientMessage(PREFIX + " \u00A77Repeater disabled.");
            ClientConfig.saveConfig();
            return true;
        }

        return false; // pass through normally
    }

    // Intercepts incoming chat messages to detect the target player
    public void onChatReceived(IChatComponent component) {
        if (!isEnabled || targetPlayer.isEmpty() || waitingForInput) return;

        String rawMsg = extractPlainText(component);
        if (rawMsg == null || rawMsg.isEmpty()) return;

        String clean  = safeclean(rawMsg);
        String msgPart = extractMessage(clean, targetPlayer);

        if (isDeveloperMessage(component, clean)) return;
        if (msgPart == null || msgPart.isEmpty()) return;

        String cleanedMsg = safeclean(msgPart);
        if (cleanedMsg.isEmpty()) return;

        // Only repeat plain chat, never anything the server would run as a command
        if (cleanedMsg.startsWith("/")) return;

        Minecraft mc = Minecraft.getMinecraft();
        if (mc.thePlayer == null) return;
        // Our name is checked against the whole cleaned line, so a line showing our name in either
        // sender form is skipped even when the target's pattern also matched.
        String ourName = mc.thePlayer.getCommandSenderName();

        // Don't repeat our own messages
        if (clean.contains("<" + ourName + ">") || clean.contains(ourName + ": ")) return;

        // Anti-spam: skip if same message repeated within cooldown
        long currentTime = System.currentTimeMillis();
        // Only an identical line is throttled. If "hi" is queued at 1000 ms, "hi" at 2500 ms is
        // dropped. Because skipped lines do not update lastRepeatTime, "hi" at 3100 ms is queued
        // again.
        if (cleanedMsg.equals(lastRepeatedMsg) && (currentTime - lastRepeatTime) < REPEAT_COOLDOWN) return;

        lastRepeatedMsg = cleanedMsg;
        lastRepeatTime  = currentTime;

        // Queue the message — will be sent by onTick
        sendQueue.offer(cleanedMsg);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private String extractPlainText(IChatComponent component) {
        // Joins the component's own text with each sibling's text, depth first. Any exception
        // stops the walk and returns whatever was gathered so far.
        StringBuilder sb = new StringBuilder();
        try {
            String text = component.getUnformattedTextForChat();
            if (text != null) sb.append(text);
            List siblings = component.getSiblings();
            if (siblings != null) {
                for (Object o : siblings) {
                    if (o instanceof IChatComponent) {
                        sb.append(extractPlainText((IChatComponent) o));
                    }
                }
            }
        } catch (Exception ignored) {}
        return sb.toString();
    }

    /**
     * Drops each section-sign code together with the character after it, and every control
     * character below 32, then trims: "§aHi §r" becomes "Hi". A section sign in the final position
     * has nothing after it and is kept.
     */
    private String safeclean(String msg) {
        if (msg == null) return "";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < msg.length(); i++) {
            char c = msg.charAt(i);
            if (c == '\u00A7' && i + 1 < msg.length()) { i++; continue; } // skip color code + next char
            if (c >= 32 || c == 32) out.append(c);
        }
        return out.toString().trim();
    }

    /**
     * Tries three sender forms in order and returns the trimmed text after the first form that
     * matches with something following it; otherwise returns null. For player Steve, "<Steve> hi"
     * gives "hi" and "[VIP] Steve: hello" gives "hello".
     */
    private String extractMessage(String clean, String player) {
        String pattern = "<" + player + ">";
        int idx = clean.indexOf(pattern);
        if (idx != -1) {
            String msg = clean.substring(idx + pattern.length()).trim();
            if (!msg.isEmpty()) return msg;
        }

        pattern = player + ": ";
        idx = clean.indexOf(pattern);
        // The name must start the line or follow a space or a closing bracket, so "XSteve: hi" is
        // not read as Steve speaking. Text before it must hold no sender separator, so
        // "<Bob> Steve: hi" stays Bob's line. The angle-bracket form above has no such check.
        if (idx != -1 && (idx == 0 || clean.charAt(idx - 1) == ' ' || clean.charAt(idx - 1) == ']')
                && noSenderBefore(clean, idx)) {
            String msg = clean.substring(idx + pattern.length()).trim();
            if (!msg.isEmpty()) return msg;
        }

        pattern = player + " >> ";
        idx = clean.indexOf(pattern);
        if (idx != -1 && (idx == 0 || clean.charAt(idx - 1) == ' ' || clean.charAt(idx - 1) == ']')) {
            String msg = clean.substring(idx + pattern.length()).trim();
            if (!msg.isEmpty()) return msg;
        }

        return null;
    }

    /**
     * True when the text before idx holds none of the sender forms that containsSender knows. Tags
     * such as "[12:30]" and channel prefixes such as "Party > " are not senders.
     */
    private boolean noSenderBefore(String clean, int idx) {
        String before = clean.substring(0, idx).replaceAll("\\[[^\\]]*\\]", "");
        return !before.matches(".*(<.+>|: | >> | \u279F | \u00BB ).*");
    }

    /**
     * With no world or player list, this falls back to a case-insensitive search for DEV_NAME
     * anywhere in the line. Otherwise, each loaded player whose UUID or name matches the developer
     * constants is checked as a sender under that player's actual name. Last comes a
     * case-sensitive containsSender check on DEV_NAME itself.
     */
    private boolean isDeveloperMessage(IChatComponent component, String clean) {
        Minecraft mc = Minecraft.getMinecraft();
        if (mc == null || mc.theWorld == null || mc.theWorld.playerEntities == null) {
            return clean != null && clean.toLowerCase().contains(DEV_NAME.toLowerCase());
        }

        for (Object o : mc.theWorld.playerEntities) {
            if (!(o instanceof EntityPlayer)) continue;
            EntityPlayer p = (EntityPlayer) o;
            String name = p.getCommandSenderName();
            String uuid = p.getUniqueID() != null ? p.getUniqueID().toString() : "";

            if (!DEV_UUID.equalsIgnoreCase(uuid) && !DEV_NAME.equalsIgnoreCase(name)) continue;
            if (containsSender(clean, name)) return true;
        }

        return containsSender(clean, DEV_NAME);
    }

    /**
     * True when the line contains the name followed by a colon, ">>", a right-arrow or a double
     * angle quote (each with surrounding spaces), or the name inside angle brackets.
     */
    private boolean containsSender(String clean, String name) {
        if (clean == null || name == null || name.isEmpty()) return false;
        return clean.contains("<" + name + ">")
            || clean.contains(name + ": ")
            || clean.contains(name + " >> ")
            || clean.contains(name + " \u279F ")
            || clean.contains(name + " \u00BB ");
    }

    /**
     * The text appears only in this client's chat window and is never sent to the server. Without
     * a player or an in-game GUI, the message is silently lost.
     */
    public static void addClientMessage(final String msg) {
        Minecraft mc = Minecraft.getMinecraft();
        if (mc.thePlayer != null && mc.ingameGUI != null) {
            mc.ingameGUI.getChatGUI().func_146227_a(new ChatComponentText(msg));
        }
    }

    public void showInputPrompt() {
        addClientMessage("");
        addClientMessage(PREFIX + " \u00A7e=== Chat Repeater ===");
        addClientMessage(PREFIX + " \u00A77Please type the \u00A7fplayer name \u00A77you want to repeat.");
        addClientMessage(PREFIX + " \u00A77Press \u00A7fEnter \u00A77to confirm.");
        addClientMessage(PREFIX + " \u00A77Type \u00A7f/repeatstop \u00A77to disable.");
        addClientMessage("");
    }
}
