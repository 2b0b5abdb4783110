// Stand-in for the host game's GuiChat (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.gui;

import java.util.List;
import net.minecraft.client.milltina.EmoteManager;
import net.minecraft.client.milltina.music.MusicCommand;
import net.minecraft.client.milltina.music.MusicHud;
import net.minecraft.client.milltina.web.WebCommand;
import net.minecraft.client.milltina.youtube.YtCommand;
import org.lwjgl.input.Keyboard;

/**
 * The chat input line: typing, Enter hands the line to the project's own commands (browser, music, video, emote)
 * and otherwise sends it through the player (whose commands answer in chat); Up/Down walk the sent history.
 */
public class GuiChat extends GuiScreen
{
    private String text;
    private int historyIndex = -1;

    public GuiChat()
    {
        this("");
    }

    public GuiChat(String initial)
    {
        this.text = initial;
    }

    public void initGui()
    {
        Keyboard.enableRepeatEvents(true);
        this.historyIndex = this.mc.ingameGUI.getChatGUI().getSentMessages().size();
    }

    public void onGuiClosed()
    {
        Keyboard.enableRepeatEvents(false);
    }

    protected void keyTyped(char typedChar, int keyCode)
    {
        if (keyCode == Keyboard.KEY_ESCAPE)
        {
            this.mc.displayGuiScreen(null);
        }
        else if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER)
        {
            String message = this.text.trim();
            if (message.length() > 0)
            {
                this.mc.ingameGUI.getChatGUI().func_146239_a(message);
                if (!WebCommand.handle(this.mc, message) && !MusicCommand.handle(this.mc, message) && !YtCommand.handle(this.mc, message)
                        && !EmoteManager.handleChat(this.mc, message) && this.mc.thePlayer != null)
                {
                    this.mc.thePlayer.sendChatMessage(message);
                }
            }
            if (this.mc.currentScreen == this)
            {
                this.mc.displayGuiScreen(null);
            }
        }
        else if (keyCode == Keyboard.KEY_BACK)
        {
            if (this.text.length() > 0) this.text = this.text.substring(0, this.text.length() - 1);
        }
        else if (keyCode == Keyboard.KEY_UP || keyCode == Keyboard.KEY_DOWN)
        {
            List<String> sent = this.mc.ingameGUI.getChatGUI().getSentMessages();
            int i = Math.max(0, Math.min(sent.size(), this.historyIndex + (keyCode == Keyboard.KEY_UP ? -1 : 1)));
            if (i != this.historyIndex)
            {
                this.historyIndex = i;
                this.text = i < sent.size() ? sent.get(i) : "";
            }
        }
        else if (keyCode == Keyboard.KEY_V && isCtrlKeyDown())
        {
            this.append(getClipboardString());
        }
        else if (typedChar >= ' ' && typedChar != '\u00a7' && typedChar != 127)
        {
            this.append(String.valueOf(typedChar));
        }
    }

    private void append(String s)
    {
        this.text = (this.text + s.replace("\n", "").replace("\r", ""));
        if (this.text.length() > 100) this.text = this.text.substring(0, 100);
    }

    protected void mouseClicked(int mouseX, int mouseY, int mouseButton)
    {
        if (mouseButton == 0 && MusicHud.startDrag(mouseX, mouseY))
        {
            return;
        }
        super.mouseClicked(mouseX, mouseY, mouseButton);
    }

    public void drawScreen(int mouseX, int mouseY, float partialTicks)
    {
        MusicHud.chatDrag(this.mc, mouseX, mouseY);
        drawRect(2, this.height - 14, this.width - 2, this.height - 2, 0x80000000);
        boolean caret = this.mc.ingameGUI.getUpdateCounter() / 6 % 2 == 0;
        this.fontRendererObj.drawStringWithShadow(this.text + (caret ? "_" : ""), 4, this.height - 12, 0xE0E0E0);
        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    public boolean doesGuiPauseGame()
    {
        return false;
    }
}
