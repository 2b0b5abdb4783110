/*
 * Draws the edit-mode highlight around a HUD element: a filled rectangle, a 2-pixel border inside
 * a 3-pixel margin, and a 10-pixel close button crossed by an X whose colour changes on hover. The
 * two public entry points differ only in whether the close button sits inside or outside the
 * highlight's right edge.
 */
package net.minecraft.client;

import net.minecraft.client.gui.Gui;

import org.lwjgl.opengl.GL11;

public class HudEditHelper {
   public static void drawModuleHighlight(int x, int y, int width, int height, int mouseX, int mouseY) {
      drawModuleHighlightWithClosePosition(x, y, width, height, mouseX, mouseY, getCloseButtonX(x, width, false), getCloseButtonY(y));
   }

   public static void drawModuleHighlightWithOutsideClose(int x, int y, int width, int height, int mouseX, int mouseY) {
      drawModuleHighlightWithClosePosition(x, y, width, height, mouseX, mouseY, getCloseButtonX(x, width, true), getCloseButtonY(y));
   }

   /**
    * Inside gives x + width - 9, which stays within the highlight's right edge at x + width + 3.
    * Outside gives x + width + 5, just beyond that edge. For example, x 10 and width 50 give 51 or
    * 65.
    */
   public static int getCloseButtonX(int x, int width, boolean outside) {
      int gap = 3;
      int buttonSize = 10;
      int baseX = x + width + gap;
      return outside ? baseX + 2 : baseX - buttonSize - 2;
   }

   public static int getCloseButtonY(int y) {
      return y - 1;
   }

   /**
    * Whether the cursor is on the close button that drawModuleHighlight draws for this box.
    */
   public static boolean isOverCloseButton(int x, int y, int width, int mouseX, int mouseY) {
      int closeSize = 10;
      int closeX = getCloseButtonX(x, width, false);
      int closeY = getCloseButtonY(y);
      return mouseX >= closeX && mouseX <= closeX + closeSize && mouseY >= closeY && mouseY <= closeY + closeSize;
   }

   public static void drawModuleHighlightWithClosePosition(int x, int y, int width, int height, int mouseX, int mouseY, int closeX, int closeY) {
      int margin = 3;
      int left = x - margin;
      int top = y - margin;
      int right = x + width + margin;
      int bottom = y + height + margin;
      Gui.drawRect(left, top, right, bottom, 1073785599);
      int borderColor = -16733441;
      // The four 2-pixel strips run along the inside of the margin box, overlapping the fill drawn
      // just before.
      Gui.drawRect(left, top, right, top + 2, borderColor);
      Gui.drawRect(left, bottom - 2, right, bottom, borderColor);
      Gui.drawRect(left, top, left + 2, bottom, borderColor);
      Gui.drawRect(right - 2, top, right, bottom, borderColor);
      int closeSize = 10;
      // Both bounds are inclusive, so the hover area is one pixel wider and taller than the drawn
      // button.
      boolean hovered = mouseX >= closeX && mouseX <= closeX + closeSize && mouseY >= closeY && mouseY <= closeY + closeSize;
      int buttonColor = hovered ? -48060 : -13421773;
      Gui.drawRect(closeX, closeY, closeX + closeSize, closeY + closeSize, buttonColor);
      int white = -1;
      int inset = 2;
      // The two diagonals, each inset 2 pixels from the button's corners, form the X.
      drawLine(closeX + inset, closeY + inset, closeX + closeSize - inset, closeY + closeSize - inset, white);
      drawLine(closeX + closeSize - inset, closeY + inset, closeX + inset, closeY + closeSize - inset, white);
   }

   /**
    * Unpacks an ARGB int into channel floats from 0 to 1, so -1 draws opaque white. After glEnd,
    * one capability is re-enabled and the other disabled, whatever their state was before.
    */
   public static void drawLine(int x1, int y1, int x2, int y2, int color) {
      float r = (float)(color >> 16 & 255) / 255.0F;
      float g = (float)(color >> 8 & 255) / 255.0F;
      float b = (float)(color & 255) / 255.0F;
      float a = (float)(color >> 24 & 255) / 255.0F;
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
