/*
 * Lets the player drag the CPS readout, shown as a fixed sample text inside a highlight box. A
 * left click inside the box, padded by 3 pixels, sets isDragging and stores the grab offset. While
 * isDragging is set, each drawScreen call moves CPSModule.posX/posY to the cursor minus that
 * offset, and releasing the left button stops the drag. Closing the screen saves the config, and
 * the game is not paused.
 */
package net.minecraft.client;

import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.opengl.GL11;

public class GuiCPSEdit extends GuiScreen {
    
    private boolean isDragging = false;
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;
    
    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawDefaultBackground();
        
        // Titel
        this.drawCenteredString(this.fontRendererObj, "§6Edit CPS Position", this.width / 2, 20, 0xFFFFFF);
        // These strings use Minecraft § formatting codes: §6 for gold in the title, §7 for grey
        // here.
        this.drawCenteredString(this.fontRendererObj, "§7Drag to move • Press ESC to save", this.width / 2, 35, 0xFFFFFF);
        
        // CPS Vorschau
        String previewText = "⚔ CPS: 12 | 8";
        // The sample values are for display only. This string's width and the font height size
        // both the highlight and the hit area, so mouseClicked measures the same text.
        int previewWidth = this.fontRendererObj.getStringWidth(previewText);
        int previewHeight = this.fontRendererObj.FONT_HEIGHT;
        
        // Position beim Ziehen mitführen
        if (isDragging) {
            CPSModule.posX = mouseX - dragOffsetX;
            CPSModule.posY = mouseY - dragOffsetY;
        }
        
        // Hervorhebung
        this.drawModuleHighlight(CPSModule.posX, CPSModule.posY, previewWidth, previewHeight, mouseX, mouseY);
        
        // Drawn after the highlight so the text sits on top of the fill.
        this.fontRendererObj.drawStringWithShadow(previewText, CPSModule.posX, CPSModule.posY, 0xFFFFFF);
        
        // Lets the base screen draw its own widgets last.
        super.drawScreen(mouseX, mouseY, partialTicks);
    }
    
    @Override
    protected void mouseClicked(int mouseX, int mouseY, int mouseButton) {
        String previewText = "⚔ CPS: 12 | 8";
        int previewWidth = this.fontRendererObj.getStringWidth(previewText);
        int previewHeight = this.fontRendererObj.FONT_HEIGHT;
        
        // Only the left button counts. The hit box is padded by 3 to match the highlight: text at
        // x 50 that is 80 wide accepts clicks from x 47 to 133.
        if (mouseButton == 0) {
            // Schließen-Knopf, gleiche Lage wie in drawModuleHighlight
            if (HudEditHelper.isOverCloseButton(CPSModule.posX, CPSModule.posY, previewWidth, mouseX, mouseY)) {
                this.mc.displayGuiScreen(null);
                return;
            }
            // Prüfe, ob auf CPS geklickt wurde
            if (mouseX >= CPSModule.posX - 3 && mouseX <= CPSModule.posX + previewWidth + 3 &&
                mouseY >= CPSModule.posY - 3 && mouseY <= CPSModule.posY + previewHeight + 3) {
                isDragging = true;
                dragOffsetX = mouseX - CPSModule.posX;
                dragOffsetY = mouseY - CPSModule.posY;
            }
        }
        
        super.mouseClicked(mouseX, mouseY, mouseButton);
    }
    
    @Override
    protected void mouseMovedOrUp(int mouseX, int mouseY, int state) {
        // Only a left-button release (state 0) ends the drag.
        if (state == 0) {
            isDragging = false;
        }
        super.mouseMovedOrUp(mouseX, mouseY, state);
    }
    
    @Override
    public void onGuiClosed() {
        // Speichere Position
        ClientConfig.saveConfig();
    }
    
    @Override
    public boolean doesGuiPauseGame() {
        return false;
    }
    
    /**
     * Draws a translucent fill 3 pixels past the text and a 2-pixel border. It adds a 10-pixel X
     * square at the top-right that turns red under the cursor.
     */
    private void drawModuleHighlight(int x, int y, int w, int h, int mouseX, int mouseY) {
        int padding = 3;
        int x1 = x - padding;
        int y1 = y - padding;
        int x2 = x + w + padding;
        int y2 = y + h + padding;

        // Halbtransparenter blauer Hintergrund
        int bgColor = 0x4000AAFF;
        this.drawRect(x1, y1, x2, y2, bgColor);

        // Border (2 Pixel dick, hellblau)
        int borderColor = 0xFF00AAFF;
        this.drawRect(x1, y1, x2, y1 + 2, borderColor); // Top
        this.drawRect(x1, y2 - 2, x2, y2, borderColor); // Bottom
        this.drawRect(x1, y1, x1 + 2, y2, borderColor); // Left
        this.drawRect(x2 - 2, y1, x2, y2, borderColor); // Right

        // Schließen-Knopf oben rechts, rot beim Hovern
        int buttonSize = 10;
        int buttonX = x2 - buttonSize - 2;
        int buttonY = y1 + 2;
        boolean hoveringButton = mouseX >= buttonX && mouseX <= buttonX + buttonSize && mouseY >= buttonY && mouseY <= buttonY + buttonSize;
        this.drawRect(buttonX, buttonY, buttonX + buttonSize, buttonY + buttonSize, hoveringButton ? 0xFFFF4444 : 0xFF333333);
        int crossColor = 0xFFFFFFFF;
        int crossPadding = 2;
        this.drawLine(buttonX + crossPadding, buttonY + crossPadding, buttonX + buttonSize - crossPadding, buttonY + buttonSize - crossPadding, crossColor);
        this.drawLine(buttonX + buttonSize - crossPadding, buttonY + crossPadding, buttonX + crossPadding, buttonY + buttonSize - crossPadding, crossColor);
    }

    /**
     * Unpacks the ARGB colour into floats and draws with texturing off and blending
     * on. Afterwards it turns texturing on and blending off again.
     */
    private void drawLine(int x1, int y1, int x2, int y2, int color) {
        float alpha = (float)(color >> 24 & 255) / 255.0F;
        float red = (float)(color >> 16 & 255) / 255.0F;
        float green = (float)(color >> 8 & 255) / 255.0F;
        float blue = (float)(color & 255) / 255.0F;

        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(red, green, blue, alpha);
        GL11.glLineWidth(2.0F);
        GL11.glBegin(GL11.GL_LINES);
        GL11.glVertex2f(x1, y1);
        GL11.glVertex2f(x2, y2);
        GL11.glEnd();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);
    }
}
