// Stand-in for the host game's GuiIngameMenu (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.gui;

import org.lwjgl.input.Keyboard;

/** The pause menu in a world: back to the game, the options, or disconnect to the title screen. */
public class GuiIngameMenu extends GuiScreen
{
    public void initGui()
    {
        this.buttonList.add(new GuiButton(4, this.width / 2 - 100, this.height / 4 + 24, "Back to Game"));
        this.buttonList.add(new GuiButton(0, this.width / 2 - 100, this.height / 4 + 96, "Options..."));
        this.buttonList.add(new GuiButton(1, this.width / 2 - 100, this.height / 4 + 120, "Disconnect"));
    }

    protected void actionPerformed(GuiButton button)
    {
        if (button.id == 4)
        {
            this.mc.displayGuiScreen(null);
        }
        else if (button.id == 0)
        {
            this.mc.displayGuiScreen(new GuiOptions(this, this.mc.gameSettings));
        }
        else if (button.id == 1)
        {
            this.mc.leaveWorld();
        }
    }

    protected void keyTyped(char typedChar, int keyCode)
    {
        if (keyCode == Keyboard.KEY_ESCAPE)
        {
            this.mc.displayGuiScreen(null);
        }
    }

    public void drawScreen(int mouseX, int mouseY, float partialTicks)
    {
        this.drawDefaultBackground();
        this.drawCenteredString(this.fontRendererObj, "Game menu", this.width / 2, 40, 0xFFFFFF);
        super.drawScreen(mouseX, mouseY, partialTicks);
    }
}
