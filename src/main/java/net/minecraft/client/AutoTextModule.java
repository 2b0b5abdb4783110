package net.minecraft.client;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import net.minecraft.client.gui.GuiChat;
import net.minecraft.util.ChatComponentText;

public class AutoTextModule
{
    public static final AutoTextModule instance = new AutoTextModule();

    public static boolean isEnabled = false;
    public boolean waitingForInput = false;
    public boolean pendingPrompt = false;
    public String message = "";
    public int intervalSeconds = 5;
    public String antiSpamMode = "Off";

    private static final String PREFIX = "\u00a74" + "[" + "\u00a7d\u00a7l" + "Milltina" + "\u00a74" + "]";
    private long lastSendTime = 0;
    private final Random random = new Random();

    // Invisible characters for the Invisible anti-spam mode
    private static final char[] INVISIBLE_CHARS = {
        '\u200B',  // Zero-width space
        '\u200C',  // Zero-width non-joiner
        '\u200D',  // Zero-width joiner
        '\uFEFF',  // Zero-width no-break space
    };

    private static final String[] RANDOM_SUFFIXES = {
        " .", " ..", " ...", " ~", " !", " -", " _", " ,", " ;",
        " `", " '", " *", " +", " =", " <>", " ^^", " :)", " :D", " xd",
        " o/"
    };

    private AutoTextModule() {}

    public void toggle()
    {
        isEnabled = !isEnabled;

        if (isEnabled)
        {
            message = "";
            intervalSeconds = 5;
            waitingForInput = true;
            pendingPrompt = true;
            lastSendTime = 0;

            Minecraft mc = Minecraft.getMinecraft();
            if (mc.currentScreen instanceof GuiClickUI)
            {
                mc.displayGuiScreen(null);
            }

            ClientConfig.pendingGui = new GuiChat();
        }
        else
        {
            waitingForInput = false;
            pendingPrompt = false;

            if (Minecraft.getMinecraft().thePlayer != null)
            {
                addClientMessage(PREFIX + " \u00a77AutoText disabled.");
            }
        }
    }

    public void onTick()
    {
        if (pendingPrompt)
        {
            Minecraft mc = Minecraft.getMinecraft();
            if (mc.currentScreen instanceof GuiChat)
            {
                showInputPrompt();
                pendingPrompt = false;
            }
        }

        if (!isEnabled || waitingForInput || message.isEmpty())
        {
            return;
        }

        Minecraft mc = Minecraft.getMinecraft();
        if (mc.thePlayer == null)
        {
            return;
        }

        long currentTime = System.currentTimeMillis();
        long intervalMs = (long)intervalSeconds * 1000L;

        if (lastSendTime == 0)
        {
            lastSendTime = currentTime;
            return;
        }

        if (currentTime - lastSendTime >= intervalMs)
        {
            String finalMessage = buildMessage();
            mc.thePlayer.sendChatMessage(finalMessage);
            lastSendTime = currentTime;
        }
    }

    /**
     * Returns true if the message was consumed (should not be sent to server).
     */
    public boolean onChatSend(String input)
    {
        if (!isEnabled)
        {
            return false;
        }

        if (waitingForInput)
        {
            String trimmed = input.trim();

            if (trimmed.isEmpty())
            {
                addClientMessage(PREFIX + " \u00a7cMessage cannot be empty. Try again.");
                return true;
            }

            // Parse: "<message> time = <number>"
            String messagePart = trimmed;
            int interval = 5;

            int timeIdx = trimmed.toLowerCase().lastIndexOf("time");
            if (timeIdx > 0)
            {
                String after = trimmed.substring(timeIdx);
                int eqIdx = after.toLowerCase().indexOf('=');
                if (eqIdx != -1)
                {
                    String numStr = after.substring(eqIdx + 1).trim();
                    try
                    {
                        interval = Integer.parseInt(numStr);
                        if (interval < 1) interval = 1;
                        if (interval > 300) interval = 300;
                    }
                    catch (NumberFormatException e)
                    {
                        addClientMessage(PREFIX + " \u00a7cInvalid time value. Using default 5s.");
                        interval = 5;
                    }
                    messagePart = trimmed.substring(0, timeIdx).trim();
                }
            }

            if (messagePart.isEmpty())
            {
                addClientMessage(PREFIX + " \u00a7cMessage part is empty. Try again.");
                return true;
            }

            message = messagePart;
            intervalSeconds = interval;
            waitingForInput = false;
            lastSendTime = 0;

            addClientMessage(PREFIX + " \u00a7aAutoText configured:");
            addClientMessage(PREFIX + " \u00a77Message: \u00a7f" + message);
            addClientMessage(PREFIX + " \u00a77Interval: \u00a7f" + intervalSeconds + "s");
            addClientMessage(PREFIX + " \u00a77Anti-Spam: \u00a7f" + antiSpamMode);
            addClientMessage(PREFIX + " \u00a77Type \u00a7f/autostop \u00a77to disable.");

            return true;
        }

        if (input.equalsIgnoreCase("/autostop"))
        {
            isEnabled = false;
            waitingForInput = false;
            message = "";

            addClientMessage(PREFIX + " \u00a77AutoText disabled.");
            ClientConfig.saveConfig();
            return true;
        }

        return false;
    }

    /**
     * Builds the final message, applying anti-spam modifications if enabled.
     */
    private String buildMessage()
    {
        if (antiSpamMode.equals("Random"))
        {
            String tag = generateRandomTag();
            return message + " " + tag;
        }
        else if (antiSpamMode.equals("Invisible"))
        {
            return insertInvisibleChars(message);
        }

        return message;
    }

    /**
     * Adds a chat message directly to the player's chat GUI.
     */
    public static void addClientMessage(String text)
    {
        Minecraft mc = Minecraft.getMinecraft();
        if (mc.thePlayer == null || mc.ingameGUI == null)
        {
            return;
        }
        mc.ingameGUI.getChatGUI().func_146227_a(new ChatComponentText(text));
    }

    public void showInputPrompt()
    {
        addClientMessage("");
        addClientMessage(PREFIX + " \u00a7e=== AutoText Setup ===");
        addClientMessage(PREFIX + " \u00a77Type your message followed by the interval.");
        addClientMessage(PREFIX + " \u00a77Format: \u00a7f<message> time = <seconds>");
        addClientMessage(PREFIX + " \u00a77Example: \u00a7fhello everyone time = 5");
        addClientMessage(PREFIX + " \u00a77This sends \u00a7f\"hello everyone\" \u00a77every \u00a7f5 \u00a77seconds.");
        addClientMessage(PREFIX + " \u00a77If no time is set, default is \u00a7f5s\u00a77.");
        addClientMessage(PREFIX + " \u00a77Anti-Spam mode can be set in ClickGUI settings.");
        addClientMessage(PREFIX + " \u00a77Type \u00a7f/autostop \u00a77to disable.");
        addClientMessage("");
    }

    /**
     * Generates a random bracket tag like [ab] or [xy1].
     */
    private String generateRandomTag()
    {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        int length = 2 + random.nextInt(2); // 2 or 3 chars
        StringBuilder tag = new StringBuilder("[");

        for (int i = 0; i < length; i++)
        {
            tag.append(chars.charAt(random.nextInt(chars.length())));
        }

        tag.append("]");
        return tag.toString();
    }

    /**
     * Inserts invisible Unicode characters at random positions in the message.
     */
    private String insertInvisibleChars(String msg)
    {
        if (msg.length() < 2)
        {
            // Too short to insert between characters — append one invisible char
            return msg + INVISIBLE_CHARS[random.nextInt(INVISIBLE_CHARS.length)];
        }

        StringBuilder result = new StringBuilder();
        int invisChance = 1 + random.nextInt(3); // up to 3 insertion points
        Set<Integer> insertionPoints = new HashSet<Integer>();

        for (int c = 0; c < invisChance; c++)
        {
            insertionPoints.add(1 + random.nextInt(msg.length() - 1));
        }

        for (int i = 0; i < msg.length(); i++)
        {
            result.append(msg.charAt(i));

            if (insertionPoints.contains(i))
            {
                result.append(INVISIBLE_CHARS[random.nextInt(INVISIBLE_CHARS.length)]);
            }
        }

        return result.toString();
    }
}
