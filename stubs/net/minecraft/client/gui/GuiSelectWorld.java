// Stand-in for the host game's GuiSelectWorld (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.gui;

/** Plain screen: one stand-in world to play and a Done button back to the screen it came from. */
public class GuiSelectWorld extends GuiScreen
{
    private final GuiScreen parent;

    public GuiSelectWorld(GuiScreen parent)
    {
        this.parent = parent;
    }

    public void initGui()
    {
        this.buttonList.add(new GuiButton(1, this.width / 2 - 100, this.height / 6 + 48, "Play \"New World\""));
        this.buttonList.add(new GuiButton(0, this.width / 2 - 100, this.height / 6 + 168, "Done"));
    }

    protected void actionPerformed(GuiButton button)
    {
        if (button.id == 0)
        {
            this.mc.displayGuiScreen(this.parent);
        }
        else if (button.id == 1)
        {
            this.mc.joinWorld(null);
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
        this.drawCenteredString(this.fontRendererObj, "Select World", this.width / 2, 20, 0xFFFFFF);
        super.drawScreen(mouseX, mouseY, partialTicks);
    }
}
