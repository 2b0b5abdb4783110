package net.minecraft.client;

import net.minecraft.client.gui.GuiChat;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class AutoMessageModule
{
    public static final AutoMessageModule instance = new AutoMessageModule();

    public boolean isEnabled = false;
    public int bindKey = 0;
    public String message = "";
    public boolean waitingForInput = false;
    public boolean pendingPrompt = false;

    private boolean wasBindDown = false;
    private int lastBindKey = 0;
    private long lastFire = 0L;

    private static final String PREFIX =
            EnumChatFormatting.LIGHT_PURPLE + "[" +
            EnumChatFormatting.DARK_RED + "Milltina" +
            EnumChatFormatting.LIGHT_PURPLE + "] " +
            EnumChatFormatting.RESET;

    private AutoMessageModule()
    {
    }

    public void toggle()
    {
        isEnabled = !isEnabled;

        if (isEnabled)
        {
            waitingForInput = true;
            pendingPrompt = true;

            Minecraft mc = Minecraft.getMinecraft();
            if (mc.currentScreen instanceof GuiClickUI)
            {
                mc.displayGuiScreen(null);
            }

            ClientConfig.pendingGui = new GuiChat();

            addClientMessage(EnumChatFormatting.GOLD + "AutoMessage setup:");
            addClientMessage(EnumChatFormatting.GRAY + "Use .message <text> anytime to update it");
            addClientMessage(EnumChatFormatting.GRAY + "It will be saved, not sent publicly");
        }
        else
        {
            waitingForInput = false;
            pendingPrompt = false;
            wasBindDown = false;

            addClientMessage(EnumChatFormatting.RED + "AutoMessage disabled.");
        }
    }

    public void onTick()
    {
        if (pendingPrompt && Minecraft.getMinecraft().currentScreen instanceof GuiChat)
        {
            showInputPrompt();
            pendingPrompt = false;
        }

        pollBindKey();
    }

    public void onFrame()
    {
        pollBindKey();
    }

    public void onBindInputEvent(int keyCode, boolean wasBindDown)
    {
        if (keyCode != this.bindKey)
        {
            return;
        }

        if (!this.canUseBind())
        {
            this.wasBindDown = false;
            return;
        }

        if (wasBindDown && !this.wasBindDown)
        {
            this.trigger();
        }

        this.wasBindDown = wasBindDown;
    }

    private void pollBindKey()
    {
        if (bindKey != lastBindKey)
        {
            wasBindDown = false;
            lastBindKey = bindKey;
        }

        boolean bindDown = isBindDown();
        if (bindDown && !wasBindDown)
        {
            trigger();
        }
        wasBindDown = bindDown;
    }

    private boolean isBindDown()
    {
        if (!this.canUseBind())
        {
            return false;
        }

        try
        {
            if (bindKey < 0)
            {
                int button = bindKey + 100;
                return button >= 0 && button < 20 && Mouse.isButtonDown(button);
            }

            return bindKey > 0 && bindKey < 256 && Keyboard.isKeyDown(bindKey);
        }
        catch (Throwable ex)
        {
            return false;
        }
    }

    private boolean canUseBind()
    {
        if (!isEnabled || waitingForInput || bindKey == 0)
        {
            return false;
        }

        Minecraft mc = Minecraft.getMinecraft();
        return mc != null && mc.currentScreen == null;
    }

    public boolean onChatSend(String input)
    {
        if (!isEnabled)
        {
            return false;
        }

        String trimmed = input == null ? "" : input.trim();

        if (trimmed.toLowerCase().startsWith(".message "))
        {
            String newMessage = trimmed.substring(9).trim();
            if (newMessage.isEmpty())
            {
                addClientMessage(EnumChatFormatting.RED + "Message cannot be empty.");
                return true;
            }

            message = newMessage;
            waitingForInput = false;
            addClientMessage(EnumChatFormatting.GREEN + "Message updated: " + EnumChatFormatting.WHITE + message);
            ClientConfig.saveConfig();
            return true;
        }

        if (!waitingForInput)
        {
            return false;
        }

        if (trimmed.isEmpty())
        {
            addClientMessage(EnumChatFormatting.RED + "Message cannot be empty. Try again.");
            return true;
        }

        message = trimmed;
        waitingForInput = false;

        addClientMessage(EnumChatFormatting.GREEN + "Message saved: " + EnumChatFormatting.WHITE + message);
        addClientMessage(EnumChatFormatting.GRAY + "Now set a bind key in ClickGUI and press it to send.");
        ClientConfig.saveConfig();
        return true;
    }

    public void trigger()
    {
        if (!isEnabled || waitingForInput || message == null || message.isEmpty())
        {
            return;
        }

        long now = System.currentTimeMillis();
        if (now - lastFire < 100L)
        {
            return;
        }

        Minecraft mc = Minecraft.getMinecraft();
        if (mc == null || mc.thePlayer == null || mc.theWorld == null || mc.currentScreen != null)
        {
            return;
        }

        lastFire = now;
        mc.thePlayer.sendChatMessage(message);
    }

    private void showInputPrompt()
    {
        addClientMessage(EnumChatFormatting.YELLOW + "Enter the message you want AutoMessage to send.");
    }

    private void addClientMessage(String text)
    {
        Minecraft mc = Minecraft.getMinecraft();
        if (mc == null || mc.thePlayer == null)
        {
            return;
        }

        mc.thePlayer.addChatMessage(new ChatComponentText(PREFIX + text));
    }
}
