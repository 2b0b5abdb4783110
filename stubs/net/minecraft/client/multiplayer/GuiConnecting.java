// Stand-in for the host game's GuiConnecting (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

/**
 * Plain screen: the address being joined and a Cancel button back. This stand-in opens no connection: after a
 * second it enters the stand-in world as that server.
 */
public class GuiConnecting extends GuiScreen
{
    private final GuiScreen parent;
    private final String address;
    private final ServerData server;
    private int ticks;

    public GuiConnecting(GuiScreen parent, Minecraft mc, String host, int port, ServerData server)
    {
        this.parent = parent;
        this.address = host + ":" + port;
        this.server = server != null ? server : new ServerData(this.address, this.address, false);
    }

    public void initGui()
    {
        this.buttonList.add(new GuiButton(0, this.width / 2 - 100, this.height / 6 + 168, "Cancel"));
    }

    public void updateScreen()
    {
        if (++this.ticks == 20)
        {
            this.mc.joinWorld(this.server);
        }
    }

    protected void actionPerformed(GuiButton button)
    {
        if (button.id == 0)
        {
            this.mc.displayGuiScreen(this.parent);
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
        this.drawCenteredString(this.fontRendererObj, "Connecting to " + this.address + " ...", this.width / 2, 20, 0xFFFFFF);
        super.drawScreen(mouseX, mouseY, partialTicks);
    }
}
