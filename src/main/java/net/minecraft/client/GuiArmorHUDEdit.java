/*
 * Lets the player drag the armor HUD. The module is drawn as on the HUD inside a highlight box
 * sized from ArmorHUDModule getWidth/getHeight; a left click inside the box (padded by 3) starts a
 * drag that moves ArmorHUDModule.instance.posX/posY with the cursor, clamped to the screen.
 * Releasing the left button stops the drag; closing the screen saves the config.
 */
package net.minecraft.client;

import net.minecraft.client.gui.GuiScreen;

public class GuiArmorHUDEdit extends GuiScreen {

    private boolean isDragging = false;
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawDefaultBackground();
        this.drawCenteredString(this.fontRendererObj, "§6Edit ArmorHUD Position", this.width / 2, 20, 0xFFFFFF);
        this.drawCenteredString(this.fontRendererObj, "§7Drag to move • Press ESC to save", this.width / 2, 35, 0xFFFFFF);

        ArmorHUDModule module = ArmorHUDModule.instance;
        int w = Math.max(1, module.getWidth());
        int h = Math.max(1, module.getHeight());

        if (isDragging) {
            module.posX = Math.max(0, Math.min(mouseX - dragOffsetX, this.width - w));
            module.posY = Math.max(0, Math.min(mouseY - dragOffsetY, this.height - h));
        }

        HudEditHelper.drawModuleHighlight(module.posX, module.posY, w, h, mouseX, mouseY);
        // Drawn even while the module is off, so there is something to place.
        boolean enabled = module.isEnabled;
        module.isEnabled = true;
        try {
            module.render();
        } finally {
            module.isEnabled = enabled;
        }

        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void mouseClicked(int mouseX, int mouseY, int mouseButton) {
        ArmorHUDModule module = ArmorHUDModule.instance;
        int w = Math.max(1, module.getWidth());
        int h = Math.max(1, module.getHeight());
        // The hit box is padded by 3 to match the highlight.
        if (mouseButton == 0 && mouseX >= module.posX - 3 && mouseX <= module.posX + w + 3
                && mouseY >= module.posY - 3 && mouseY <= module.posY + h + 3) {
            isDragging = true;
            dragOffsetX = mouseX - module.posX;
            dragOffsetY = mouseY - module.posY;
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
