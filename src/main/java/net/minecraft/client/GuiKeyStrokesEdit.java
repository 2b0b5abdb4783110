/*
 * Lets the player drag the keystrokes display. KeyStrokesModule keeps its position in static
 * fields; the box is sized from its getWidth/getHeight, a left click inside it (padded by 3) starts
 * a drag that moves posX/posY with the cursor, clamped to the screen. Releasing the left button
 * stops the drag; closing the screen saves the config.
 */
package net.minecraft.client;

import net.minecraft.client.gui.GuiScreen;

public class GuiKeyStrokesEdit extends GuiScreen {

    private boolean isDragging = false;
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawDefaultBackground();
        this.drawCenteredString(this.fontRendererObj, "§6Edit KeyStrokes Position", this.width / 2, 20, 0xFFFFFF);
        this.drawCenteredString(this.fontRendererObj, "§7Drag to move • Press ESC to save", this.width / 2, 35, 0xFFFFFF);

        int w = Math.max(1, KeyStrokesModule.getWidth());
        int h = Math.max(1, KeyStrokesModule.getHeight());

        if (isDragging) {
            KeyStrokesModule.posX = Math.max(0, Math.min(mouseX - dragOffsetX, this.width - w));
            KeyStrokesModule.posY = Math.max(0, Math.min(mouseY - dragOffsetY, this.height - h));
        }

        HudEditHelper.drawModuleHighlight(KeyStrokesModule.posX, KeyStrokesModule.posY, w, h, mouseX, mouseY);
        // Drawn even while the module is off, so there is something to place.
        boolean enabled = KeyStrokesModule.isEnabled;
        KeyStrokesModule.isEnabled = true;
        try {
            KeyStrokesModule.render();
        } finally {
            KeyStrokesModule.isEnabled = enabled;
        }

        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void mouseClicked(int mouseX, int mouseY, int mouseButton) {
        int w = Math.max(1, KeyStrokesModule.getWidth());
        int h = Math.max(1, KeyStrokesModule.getHeight());
        // The hit box is padded by 3 to match the highlight.
        if (mouseButton == 0 && mouseX >= KeyStrokesModule.posX - 3 && mouseX <= KeyStrokesModule.posX + w + 3
                && mouseY >= KeyStrokesModule.posY - 3 && mouseY <= KeyStrokesModule.posY + h + 3) {
            isDragging = true;
            dragOffsetX = mouseX - KeyStrokesModule.posX;
            dragOffsetY = mouseY - KeyStrokesModule.posY;
        }
        super.mouseClicked(mouseX, mouseY, mouseButton);
    }

    @Override
    protected void mouseMovedOrUp(int mouseX, int mouseY, int state) {
        if (state == 0) {
            isDragging = false;
        }
        super.mouseMovedOrUp(mouseX, mouseY, state);
    }

    @Override
    public void onGuiClosed() {
        ClientConfig.saveConfig();
    }

    @Override
    public boolean doesGuiPauseGame() {
        return false;
    }
}
