package net.minecraft.client;

import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class AutoPingModule
{
    public static final AutoPingModule instance = new AutoPingModule();

    public boolean isEnabled = false;
    public int bindKey = 0;

    private boolean bindWasDown = false;
    private static final String COMMAND = "/ping";
    private static final String PREFIX =
            EnumChatFormatting.LIGHT_PURPLE + "[" +
            EnumChatFormatting.DARK_RED + "Milltina" +
            EnumChatFormatting.LIGHT_PURPLE + "] " +
            EnumChatFormatting.RESET;

    private AutoPingModule()
    {
    }

    public void toggle()
    {
        isEnabled = !isEnabled;

        if (isEnabled)
        {
            Minecraft mc = Minecraft.getMinecraft();
            if (mc != null && mc.currentScreen instanceof GuiClickUI)
            {
                mc.displayGuiScreen(null);
            }

            addClientMessage(EnumChatFormatting.GREEN + "AutoPing enabled.");
            addClientMessage(EnumChatFormatting.GRAY + "Set a bind key in ClickGUI; press it to silently send " + COMMAND);
            trigger();
        }
        else
        {
            addClientMessage(EnumChatFormatting.RED + "AutoPing disabled.");
        }
    }

    public void onTick()
    {
        pollBindKey();
    }

    private void pollBindKey()
    {
        boolean bindDown = isBindDown();
        if (bindDown && !bindWasDown)
        {
            trigger();
        }
        bindWasDown = bindDown;
    }

    private boolean isBindDown()
    {
        if (!isEnabled || bindKey == 0)
        {
            return false;
        }

        if (bindKey < 0)
        {
            int button = bindKey + 100;
            return button >= 0 && Mouse.isButtonDown(button);
        }

        return Keyboard.isKeyDown(bindKey);
    }

    public void trigger()
    {
        if (!isEnabled)
        {
            return;
        }

        Minecraft mc = Minecraft.getMinecraft();
        if (mc == null || mc.thePlayer == null || mc.theWorld == null || mc.currentScreen != null)
        {
            return;
        }

        mc.thePlayer.sendChatMessage(COMMAND);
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
