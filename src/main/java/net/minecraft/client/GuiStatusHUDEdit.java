/*
 * Provides a non-pausing screen for dragging the StatusHUD box with the left mouse button. A click
 * on the highlighted box starts a drag. Each frame, drawScreen turns the cursor position into
 * StatusHUD's static posX/posY anchor and clamps it to the screen. Releasing button 0 ends the
 * drag, and closing the screen saves the shared anchor through ClientConfig.
 */
package net.minecraft.client;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;

public class GuiStatusHUDEdit extends GuiScreen {
   private boolean isDragging = false;
   private int dragOffsetX = 0;
   private int dragOffsetY = 0;

   public void initGui() {
      // A posX of -1 means no position has been set yet, so the anchor defaults to 4 pixels from
      // the right edge and 12 pixels above the bottom.
      if (StatusHUD.posX == -1) {
         StatusHUD.posX = this.width - 4;
         StatusHUD.posY = this.height - 12;
      }

   }

   public void drawScreen(int mouseX, int mouseY, float partialTicks) {
      this.drawDefaultBackground();
      this.drawCenteredString(this.fontRendererObj, "§6Edit PotionEffects Position", this.width / 2, 20, 16777215);
      this.drawCenteredString(this.fontRendererObj, "§7Drag to move • Press ESC to save", this.width / 2, 35, 16777215);
      ScaledResolution sr = new ScaledResolution(this.mc, this.mc.displayWidth, this.mc.displayHeight);
      StatusHUD.Bounds bounds = StatusHUD.getBounds(this.fontRendererObj);
      int width = bounds.width;
      int height = bounds.height;
      if (this.isDragging) {
         // Subtracting the offset captured on click keeps the grab point under the cursor instead
         // of snapping the box corner to it.
         int newX = mouseX - this.dragOffsetX;
         int newY = mouseY - this.dragOffsetY;
         // The side is chosen by comparing the box centre with the screen centre. For example,
         // with width 60 and a 400-wide screen, newX 100 gives posX 102, while newX 300 gives posX
         // 358.
         boolean leftSide = newX + width / 2 < sr.getScaledWidth() / 2;
         if (leftSide) {
            StatusHUD.posX = newX + 2;
         } else {
            StatusHUD.posX = newX + width - 2;
         }

         StatusHUD.posY = newY + height - 8;
         this.clampPosition(sr, width, height);
         // Bounds are read again because the anchor has just moved and been clamped, so the
         // highlight follows the new spot.
         bounds = StatusHUD.getBounds(this.fontRendererObj);
         width = bounds.width;
         height = bounds.height;
      }

      HudEditHelper.drawModuleHighlight(bounds.x, bounds.y, width, height, mouseX, mouseY);
      int centerX = sr.getScaledWidth() / 2;
      drawRect(centerX, 50, centerX + 1, sr.getScaledHeight() - 10, 553648127);
      String side = StatusHUD.isOnLeftSide(sr) ? "§a[Left Align]" : "§a[Right Align]";
      this.drawCenteredString(this.fontRendererObj, side, this.width / 2, 48, 16777215);
      StatusHUD.instance.renderDummy(this.fontRendererObj);
      super.drawScreen(mouseX, mouseY, partialTicks);
   }

   protected void mouseClicked(int mouseX, int mouseY, int mouseButton) {
      ScaledResolution sr = new ScaledResolution(this.mc, this.mc.displayWidth, this.mc.displayHeight);
      StatusHUD.Bounds bounds = StatusHUD.getBounds(this.fontRendererObj);
      int width = bounds.width;
      int height = bounds.height;
      int x = bounds.x;
      int y = bounds.y;
      if (mouseButton == 0 && HudEditHelper.isOverCloseButton(x, y, width, mouseX, mouseY)) {
         this.mc.displayGuiScreen(null);
         return;
      }

      // The 3-pixel slack matches the margin of the drawn highlight.
      if (mouseButton == 0 && mouseX >= x - 3 && mouseX <= x + width + 3 && mouseY >= y - 3 && mouseY <= y + height + 3) {
         this.isDragging = true;
         this.dragOffsetX = mouseX - x;
         this.dragOffsetY = mouseY - y;
      }

      super.mouseClicked(mouseX, mouseY, mouseButton);
   }

   protected void mouseMovedOrUp(int mouseX, int mouseY, int state) {
      // Only state 0 ends a drag; any other state leaves it running.
      if (state == 0) {
         this.isDragging = false;
      }

      super.mouseMovedOrUp(mouseX, mouseY, state);
   }

   public void onGuiClosed() {
      ClientConfig.saveConfig();
   }

   public boolean doesGuiPauseGame() {
      return false;
   }

   /**
    * On the left side posX stays within [2, width - boxWidth + 4], on the right within [boxWidth -
    * 4, width - 2], and posY within [boxHeight - 8, height - 2]. When a range is empty, the later
    * check wins.
    */
   private void clampPosition(ScaledResolution sr, int boxWidth, int boxHeight) {
      if (StatusHUD.isOnLeftSide(sr)) {
         if (StatusHUD.posX < 2) {
            StatusHUD.posX = 2;
         }

         if (StatusHUD.posX + boxWidth - 4 > sr.getScaledWidth()) {
            StatusHUD.posX = sr.getScaledWidth() - boxWidth + 4;
         }
      } else {
         if (StatusHUD.posX > sr.getScaledWidth() - 2) {
            StatusHUD.posX = sr.getScaledWidth() - 2;
         }

         if (StatusHUD.posX - boxWidth + 4 < 0) {
            StatusHUD.posX = boxWidth - 4;
         }
      }

      if (StatusHUD.posY < boxHeight - 8) {
         StatusHUD.posY = boxHeight - 8;
      }

      if (StatusHUD.posY > sr.getScaledHeight() - 2) {
         StatusHUD.posY = sr.getScaledHeight() - 2;
      }

   }
}
