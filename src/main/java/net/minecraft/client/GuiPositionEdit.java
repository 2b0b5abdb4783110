/*
 * The shared part of the HUD position edit screens: a dimmed screen with a title, the module drawn
 * inside a highlight box, and a drag that moves it. A left click inside the box (padded by 3, as
 * the highlight is) starts a drag; each drawScreen call then moves the module to the cursor minus
 * the grab offset, clamped to the screen. Releasing the left button stops the drag, closing the
 * screen saves the config, and the game is not paused. Each screen says how big its module is,
 * where its box is drawn, how it moves and how it draws.
 */
package net.minecraft.client;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;

abstract class GuiPositionEdit extends GuiScreen {

    private final String title;
    private boolean isDragging = false;
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;

    GuiPositionEdit(String title) {
        this.title = title;
    }

    abstract int boxWidth();

    abstract int boxHeight();

    /** Top-left corner of the box as the module is drawn, {x, y}. */
    abstract int[] boxPosition();

    abstract void moveTo(int x, int y);

    /** Draws the module, whose box is at {@code x, y}. */
    abstract void renderModule(int x, int y);

    ScaledResolution resolution() {
        return new ScaledResolution(this.mc, this.mc.displayWidth, this.mc.displayHeight);
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawDefaultBackground();
        this.drawCenteredString(this.fontRendererObj, "\u00a76Edit " + title + " Position", this.width / 2, 20, 0xFFFFFF);
        this.drawCenteredString(this.fontRendererObj, "\u00a77Drag to move \u2022 Press ESC to save", this.width / 2, 35, 0xFFFFFF);

        int w = Math.max(1, boxWidth());
        int h = Math.max(1, boxHeight());
        if (isDragging) {
            moveTo(Math.max(0, Math.min(mouseX - dragOffsetX, this.width - w)),
                    Math.max(0, Math.min(mouseY - dragOffsetY, this.height - h)));
        }
        int[] pos = boxPosition();
        HudEditHelper.drawModuleHighlight(pos[0], pos[1], w, h, mouseX, mouseY);
        renderModule(pos[0], pos[1]);

        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void mouseClicked(int mouseX, int mouseY, int mouseButton) {
        int[] pos = boxPosition();
        int w = Math.max(1, boxWidth());
        int h = Math.max(1, boxHeight());
        if (mouseButton == 0 && HudEditHelper.isOverCloseButton(pos[0], pos[1], w, mouseX, mouseY)) {
            this.mc.displayGuiScreen(null);
            return;
        }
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
