/*
 * Lets the player drag the clock. ClockModule keeps its position in static fields, with -1 for
 * "not placed yet"; initGui places an unplaced clock where ClockModule.render would (right edge,
 * 5 pixels in). The box is the time text times textScale plus padding, times scale, as the HUD
 * position scaler measures it. A left click inside the box (padded by 3) starts a drag that moves
 * posX/posY with the cursor, clamped to the screen; releasing the left button stops it, and
 * closing the screen saves the config.
 */
package net.minecraft.client;

import net.minecraft.client.gui.GuiScreen;

public class GuiClockEdit extends GuiScreen {

    private boolean isDragging = false;
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;

    @Override
    public void initGui() {
        if (ClockModule.posX == -1 || ClockModule.posY == -1) {
            ClockModule.posX = this.width - (int) (this.fontRendererObj.getStringWidth(ClockModule.getTimeString()) * ClockModule.textScale)
                    - ClockModule.paddingX * 2 - 5;
            ClockModule.posY = 5;
        }
    }

    private int boxWidth() {
        int textW = (int) (this.fontRendererObj.getStringWidth(ClockModule.getTimeString()) * ClockModule.textScale);
        return Math.max(1, (int) ((textW + ClockModule.paddingX * 2) * ClockModule.scale));
    }

    private int boxHeight() {
        int textH = (int) (this.fontRendererObj.FONT_HEIGHT * ClockModule.textScale);
        return Math.max(1, (int) ((textH + ClockModule.paddingY * 2) * ClockModule.scale));
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawDefaultBackground();
        this.drawCenteredString(this.fontRendererObj, "§6Edit Clock Position", this.width / 2, 20, 0xFFFFFF);
        this.drawCenteredString(this.fontRendererObj, "§7Drag to move • Press ESC to save", this.width / 2, 35, 0xFFFFFF);

        int w = boxWidth();
        int h = boxHeight();
        if (isDragging) {
            ClockModule.posX = Math.max(0, Math.min(mouseX - dragOffsetX, this.width - w));
            ClockModule.posY = Math.max(0, Math.min(mouseY - dragOffsetY, this.height - h));
        }

        HudEditHelper.drawModuleHighlight(ClockModule.posX, ClockModule.posY, w, h, mouseX, mouseY);
        // Drawn even while the module is off, so there is something to place.
        boolean enabled = ClockModule.isEnabled;
        ClockModule.isEnabled = true;
        try {
            ClockModule.render(this.fontRendererObj);
        } finally {
            ClockModule.isEnabled = enabled;
        }

        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void mouseClicked(int mouseX, int mouseY, int mouseButton) {
        int w = boxWidth();
        int h = boxHeight();
        if (mouseButton == 0 && mouseX >= ClockModule.posX - 3 && mouseX <= ClockModule.posX + w + 3
                && mouseY >= ClockModule.posY - 3 && mouseY <= ClockModule.posY + h + 3) {
            isDragging = true;
            dragOffsetX = mouseX - ClockModule.posX;
            dragOffsetY = mouseY - ClockModule.posY;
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
