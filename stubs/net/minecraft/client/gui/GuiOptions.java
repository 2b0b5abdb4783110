// Stand-in for the host game's GuiOptions (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.gui;

import net.minecraft.client.settings.GameSettings;

/** Plain screen: a title, a Language button and a Done button back to the screen it came from. */
public class GuiOptions extends GuiScreen
{
    private final GuiScreen parent;
    private final GameSettings settings;

    public GuiOptions(GuiScreen parent, GameSettings settings)
    {
        this.parent = parent;
        this.settings = settings;
    }

    public void initGui()
    {
        this.buttonList.add(new GuiButton(5, this.width / 2 - 100, this.height / 6 + 72, "Language..."));
        this.buttonList.add(new GuiButton(0, this.width / 2 - 100, this.height / 6 + 168, "Done"));
    }

    protected void actionPerformed(GuiButton button)
    {
        if (button.id == 0)
        {
            this.mc.displayGuiScreen(this.parent);
        }
        else if (button.id == 5)
        {
            this.mc.displayGuiScreen(new GuiLanguage(this, this.settings, this.mc.getLanguageManager()));
        }
    }

    protected void keyTyped(char typedChar, int keyCode)
    {
        if (keyCode == org.lwjgl.input.Keyboard.KEY_ESCAPE)
        {
            this.mc.displayGuiScreen(this.parent);
        }
    }

    public void drawScreen(int mouseX, int mouseY, float partialTicks)
    {
        this.drawDefaultBackground();
        this.drawCenteredString(this.fontRendererObj, "Options", this.width / 2, 20, 0xFFFFFF);
        super.drawScreen(mouseX, mouseY, partialTicks);
    }
}
