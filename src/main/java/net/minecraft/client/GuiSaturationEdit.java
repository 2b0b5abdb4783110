/*
 * Lets the player drag the saturation readout. SaturationModule keeps -1 in posX while it follows
 * the hunger bar, so the box comes from getRenderPosition. The readout is drawn with drawAt using
 * the player's value, or the module's sample value without a player, so it shows even when the
 * hunger bar is not drawn. A left click inside the box (padded by 3) starts a drag that pins
 * posX/posY to the cursor minus the grab offset; releasing the left button stops it, and closing
 * the screen saves the config.
 */
package net.minecraft.client;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;

public class GuiSaturationEdit extends GuiScreen {

    private boolean isDragging = false;
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;

    private ScaledResolution resolution() {
        return new ScaledResolution(this.mc, this.mc.displayWidth, this.mc.displayHeight);
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawDefaultBackground();
        this.drawCenteredString(this.fontRendererObj, "§6Edit Saturation Position", this.width / 2, 20, 0xFFFFFF);
        this.drawCenteredString(this.fontRendererObj, "§7Drag to move • Press ESC to save", this.width / 2, 35, 0xFFFFFF);

        SaturationModule module = SaturationModule.instance;
        float value = module.previewValue(this.mc);
        int w = Math.max(1, module.getWidth(this.fontRendererObj, value));
        int h = Math.max(1, module.getHeight());
        if (isDragging) {
            module.posX = Math.max(0, Math.min(mouseX - dragOffsetX, this.width - w));
            module.posY = Math.max(0, Math.min(mouseY - dragOffsetY, this.height - h));
        }

        int[] pos = module.getRenderPosition(resolution());
        HudEditHelper.drawModuleHighlight(pos[0], pos[1], w, h, mouseX, mouseY);
        module.drawAt(this.fontRendererObj, pos[0], pos[1], value);

        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void mouseClicked(int mouseX, int mouseY, int mouseButton) {
        SaturationModule module = SaturationModule.instance;
        int[] pos = module.getRenderPosition(resolution());
        int w = Math.max(1, module.getWidth(this.fontRendererObj, module.previewValue(this.mc)));
        int h = Math.max(1, module.getHeight());
        if (mouseButton == 0 && mouseX >= pos[0] - 3 && mouseX <= pos[0] + w + 3
                && mouseY >= pos[1] - 3 && mouseY <= pos[1] + h + 3) {
            isDragging = true;
            dragOffsetX = mouseX - pos[0];
            dragOffsetY = mouseY - pos[1];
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
