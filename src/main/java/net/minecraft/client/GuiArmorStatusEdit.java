/*
 * Lets the player drag the armor-status HUD element to a new spot on screen. Each frame it dims
 * the screen, shows a hint and renders the module through ArmorStatusModule.instance. When the
 * cursor is over the module's box or a drag is under way, it outlines that box. The box comes from
 * the module's posX/posY and its getWidth/getHeight. A left click inside the box starts a drag,
 * mouse drags move and clamp posX/posY in place, any mouseMovedOrUp call ends the drag, and
 * closing the screen saves the config while the game keeps running.
 */
package net.minecraft.client;

import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.opengl.GL11;

public class GuiArmorStatusEdit extends GuiScreen {

   private boolean dragging = false;
   private int dragOffsetX = 0;
   private int dragOffsetY = 0;
   private ArmorStatusModule module = ArmorStatusModule.instance;

   public void drawScreen(int mouseX, int mouseY, float partialTicks) {
      // Colour 1073741824 is 0x40000000, black at about a quarter alpha, so the world stays
      // visible behind the overlay.
      this.drawRect(0, 0, this.width, this.height, 1073741824);
      String hint = "Drag to reposition - Press ESC to save";
      int hintWidth = this.fontRendererObj.getStringWidth(hint);
      // Centred by halving the leftover width: a 427-wide screen and a 200-wide hint start at x
      // 113.
      this.fontRendererObj.drawStringWithShadow(hint, (this.width - hintWidth) / 2, 10, 16777215);
      ArmorStatusModule.instance.render();
      int[] bounds = this.calculateModuleBounds();
      int moduleX = bounds[0];
      int moduleY = bounds[1];
      int moduleWidth = bounds[2];
      int moduleHeight = bounds[3];
      // Edges count as inside. The dragging check below keeps the outline even when the cursor
      // runs ahead of the box.
      boolean hovering = mouseX >= moduleX && mouseX <= moduleX + moduleWidth && mouseY >= moduleY && mouseY <= moduleY + moduleHeight;
      if(hovering || this.dragging) {
         this.drawModuleHighlight(moduleX, moduleY, moduleWidth, moduleHeight, mouseX, mouseY);
      }

   }

   /**
    * Returns {x, y, width, height}. The size is asked of the module on each call rather than
    * cached.
    */
   private int[] calculateModuleBounds() {
      ArmorStatusModule module = ArmorStatusModule.instance;
      int moduleX = module.posX;
      int moduleY = module.posY;
      Minecraft mc = Minecraft.getMinecraft();
      int width = module.getWidth(mc);
      int height = module.getHeight(mc);
      return new int[]{moduleX, moduleY, width, height};
   }

   private int calculateHorizontalWidth(Minecraft mc) {
      int width = 0;
      if(this.module.showArmor) {
         for(int i = 3; i >= 0; --i) {
            if(mc.thePlayer.inventory.armorInventory[i] != null) {
               width += 20;
            }
         }
      }

      if(this.module.showHeldItem && mc.thePlayer.getHeldItem() != null) {
         width += 24;
      }

      return Math.max(width, 50);
   }

   private int calculateVerticalHeight(Minecraft mc) {
      int items = 0;
      if(this.module.showArmor) {
         for(int i = 3; i >= 0; --i) {
            if(mc.thePlayer.inventory.armorInventory[i] != null) {
               ++items;
            }
         }
      }

      if(this.module.showHeldItem && mc.thePlayer.getHeldItem() != null) {
         ++items;
      }

      return Math.max(items * 18, 20);
   }

   private int calculateDetailedHeight(Minecraft mc) {
      int items = 0;
      if(this.module.showArmor) {
         for(int i = 0; i < 4; ++i) {
            if(mc.thePlayer.inventory.armorInventory[i] != null) {
               ++items;
            }
         }
      }

      if(this.module.showHeldItem && mc.thePlayer.getHeldItem() != null) {
         ++items;
      }

      return Math.max(items * 13 + 4, 20);
   }

   protected void mouseClicked(int mouseX, int mouseY, int mouseButton) {
      // Only the left button (0) can start a drag.
      if(mouseButton == 0) {
         int[] bounds = this.calculateModuleBounds();
         int moduleX = bounds[0];
         int moduleY = bounds[1];
         int moduleWidth = bounds[2];
         int moduleHeight = bounds[3];
         if(HudEditHelper.isOverCloseButton(moduleX, moduleY, moduleWidth, mouseX, mouseY)) {
            this.mc.displayGuiScreen(null);
         } else if(mouseX >= moduleX && mouseX <= moduleX + moduleWidth && mouseY >= moduleY && mouseY <= moduleY + moduleHeight) {
            this.dragging = true;
            // Stores the offset from the box corner to the grab point so the box does not jump to
            // the cursor: clicking at (110, 60) on a box at (100, 50) stores (10, 10).
            this.dragOffsetX = mouseX - ArmorStatusModule.instance.posX;
            this.dragOffsetY = mouseY - ArmorStatusModule.instance.posY;
         }
      }

   }

   protected void mouseMovedOrUp(int mouseX, int mouseY, int state) {
      // Ends the drag on any call, whatever state holds.
      this.dragging = false;
   }

   protected void mouseClickMove(int mouseX, int mouseY, int clickedMouseButton, long timeSinceLastClick) {
      if(this.dragging) {
         ArmorStatusModule.instance.posX = mouseX - this.dragOffsetX;
         ArmorStatusModule.instance.posY = mouseY - this.dragOffsetY;
         // Clamps to the top-left first, then to the bottom-right using the current size: on a
         // 427-wide screen a 60-wide box stops at x 367. Math.max keeps a box wider than the
         // screen at 0.
         if(ArmorStatusModule.instance.posX < 0) {
            ArmorStatusModule.instance.posX = 0;
         }

         if(ArmorStatusModule.instance.posY < 0) {
            ArmorStatusModule.instance.posY = 0;
         }

         int[] bounds = this.calculateModuleBounds();
         int moduleWidth = bounds[2];
         int moduleHeight = bounds[3];
         if(ArmorStatusModule.instance.posX > this.width - moduleWidth) {
            ArmorStatusModule.instance.posX = Math.max(0, this.width - moduleWidth);
         }

         if(ArmorStatusModule.instance.posY > this.height - moduleHeight) {
            ArmorStatusModule.instance.posY = Math.max(0, this.height - moduleHeight);
         }
      }

   }

   /**
    * Positions were written straight into the module while dragging, so saving on close is what
    * keeps them.
    */
   public void onGuiClosed() {
      ClientConfig.saveConfig();
   }

   public boolean doesGuiPauseGame() {
      return false;
   }

   /**
    * Draws a translucent fill 3 pixels larger than the box, then a 2-pixel border as four strips
    * inside that fill. At the top-right, inside the border, it draws a 10-pixel square with an X
    * that turns red under the cursor. For a box at x 100 with width 50, left is 97, right is 153
    * and the button spans x 141 to 151.
    */
   private void drawModuleHighlight(int x, int y, int w, int h, int mouseX, int mouseY) {
      int padding = 3;
      int left = x - padding;
      int top = y - padding;
      int right = x + w + padding;
      int bottom = y + h + padding;
      int hoverColor = 1073785599;
      this.drawRect(left, top, right, bottom, hoverColor);
      int borderColor = -16733441;
      this.drawRect(left, top, right, top + 2, borderColor);
      this.drawRect(left, bottom - 2, right, bottom, borderColor);
      this.drawRect(left, top, left + 2, bottom, borderColor);
      this.drawRect(right - 2, top, right, bottom, borderColor);
      int buttonSize = 10;
      int buttonX = right - buttonSize - 2;
      int buttonY = top + 2;
      boolean hoveringButton = mouseX >= buttonX && mouseX <= buttonX + buttonSize && mouseY >= buttonY && mouseY <= buttonY + buttonSize;
      this.drawRect(buttonX, buttonY, buttonX + buttonSize, buttonY + buttonSize, hoveringButton?-48060:-13421773);
      int xColor = -1;
      int crossInset = 2;
      this.drawLine(buttonX + crossInset, buttonY + crossInset, buttonX + buttonSize - crossInset, buttonY + buttonSize - crossInset, xColor);
      this.drawLine(buttonX + buttonSize - crossInset, buttonY + crossInset, buttonX + crossInset, buttonY + buttonSize - crossInset, xColor);
   }

   /**
    * Unpacks ARGB into GL floats, so -1 gives 1.0 for all four. Texturing is
    * switched off so the line takes the flat colour, and blending with source-alpha factors
    * is on. Afterwards texturing is set back on and blending off.
    */
   private void drawLine(int x1, int y1, int x2, int y2, int color) {
      float a = (float)(color >> 24 & 255) / 255.0F;
      float r = (float)(color >> 16 & 255) / 255.0F;
      float g = (float)(color >> 8 & 255) / 255.0F;
      float b = (float)(color & 255) / 255.0F;
      GL11.glDisable(GL11.GL_TEXTURE_2D);
      GL11.glEnable(GL11.GL_BLEND);
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
      GL11.glColor4f(r, g, b, a);
      GL11.glLineWidth(2.0F);
      GL11.glBegin(GL11.GL_LINES);
      GL11.glVertex2f((float)x1, (float)y1);
      GL11.glVertex2f((float)x2, (float)y2);
      GL11.glEnd();
      GL11.glEnable(GL11.GL_TEXTURE_2D);
      GL11.glDisable(GL11.GL_BLEND);
   }
}
