/*
 * Asks for the key that FreeLook is held on. The screen shows the current key and waits: the next
 * key pressed becomes FreeLook.instance.keyCode, the config is saved and the screen it was opened
 * from comes back. ESC returns without changing the key. The game is not paused.
 */
package net.minecraft.client;

import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;

public class GuiFreeLookKeyEdit extends GuiScreen {

    private final GuiScreen parent;

    public GuiFreeLookKeyEdit(GuiScreen parent) {
        this.parent = parent;
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawDefaultBackground();
        this.drawCenteredString(this.fontRendererObj, "§6Set FreeLook Key", this.width / 2, 20, 0xFFFFFF);
        this.drawCenteredString(this.fontRendererObj, "§7Press a key • Press ESC to cancel", this.width / 2, 35, 0xFFFFFF);
        int key = FreeLook.instance.keyCode;
        String name = key > 0 ? Keyboard.getKeyName(key) : "NONE";
        this.drawCenteredString(this.fontRendererObj, "Current: §a" + name, this.width / 2, this.height / 2, 0xFFFFFF);
        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void keyTyped(char typedChar, int keyCode) {
        if (keyCode != Keyboard.KEY_ESCAPE && keyCode != Keyboard.KEY_NONE) {
            FreeLook.instance.keyCode = keyCode;
            ClientConfig.saveConfig();
        }
        this.mc.displayGuiScreen(this.parent);
    }

    @Override
    public boolean doesGuiPauseGame() {
        return false;
    }
}
