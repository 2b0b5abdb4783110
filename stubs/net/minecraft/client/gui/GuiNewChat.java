// Stand-in for the host game's GuiNewChat (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.ChatLoggerModule;
import net.minecraft.client.MatchResultsModule;
import net.minecraft.client.Minecraft;
import net.minecraft.util.IChatComponent;

/** The chat box: printed lines (newest first) and the messages the player sent. */
public class GuiNewChat extends Gui
{
    private final Minecraft mc;
    private final List<IChatComponent> lines = new ArrayList<IChatComponent>();
    private final List<Integer> lineTicks = new ArrayList<Integer>();
    private final List<String> sentMessages = new ArrayList<String>();

    public GuiNewChat(Minecraft mc)
    {
        this.mc = mc;
    }

    /** Prints a line; the project's chat logger and match results see every printed line. */
    public void func_146227_a(IChatComponent component)
    {
        String text = component.getUnformattedText();
        System.out.println("[CHAT] " + text);
        ChatLoggerModule.instance.log(text);
        MatchResultsModule.instance.onChatMessage(component, text);
        this.lines.add(0, component);
        this.lineTicks.add(0, this.mc.ingameGUI != null ? this.mc.ingameGUI.getUpdateCounter() : 0);
        while (this.lines.size() > 100)
        {
            this.lines.remove(this.lines.size() - 1);
            this.lineTicks.remove(this.lineTicks.size() - 1);
        }
    }

    /** Remembers a message the player sent (for the up/down history of the chat screen). */
    public void func_146239_a(String message)
    {
        if (this.sentMessages.isEmpty() || !this.sentMessages.get(this.sentMessages.size() - 1).equals(message))
        {
            this.sentMessages.add(message);
        }
    }

    public List<String> getSentMessages()
    {
        return this.sentMessages;
    }

    /** Rebuilds the shown lines (their text may have changed); this plain box formats on every draw. */
    public void func_146245_b()
    {
    }

    /** Draws the last lines above the bottom left corner; lines fade after 10 s unless the chat is open. */
    public void drawChat(int updateCounter, int screenHeight)
    {
        boolean open = this.mc.currentScreen instanceof GuiChat;
        int y = screenHeight - 48;
        for (int i = 0; i < this.lines.size() && i < (open ? 20 : 10); ++i)
        {
            int age = updateCounter - this.lineTicks.get(i);
            if (!open && age >= 200) break;
            String text = this.lines.get(i).getFormattedText();
            drawRect(2, y - 9, 2 + 320, y, 0x80000000);
            this.mc.fontRenderer.drawStringWithShadow(text, 4, y - 8, 0xFFFFFF);
            y -= 9;
        }
    }
}
