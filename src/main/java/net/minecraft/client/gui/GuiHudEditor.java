/*
 * Lets the player reposition five HUD modules by dragging them with the left mouse button over a
 * dimmed screen. Each frame, drawScreen measures the box of each enabled module, outlines it when
 * it is hovered or being dragged, and renders the module. mouseClicked grabs the first enabled
 * module whose box holds the click, in the fixed order FPS, CPS, Clock, PackDisplay, Address, and
 * records its name along with the cursor's offset into the box. While that record is set and
 * button 0 is held, handleMouseInput writes clamped positions straight into the module's position
 * fields, and mouseMovedOrUp clears the record on release.
 */
package net.minecraft.client.gui;

import net.minecraft.client.AddressModule;
import net.minecraft.client.CPSModule;
import net.minecraft.client.ClockModule;
import net.minecraft.client.FPSModule;
import net.minecraft.client.PackDisplayModule;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

public class GuiHudEditor extends GuiScreen {
   /**
    * Name and size of the module grabbed by the last left click, or null when nothing is being
    * dragged. Its name string decides which module's fields handleMouseInput writes.
    */
   private GuiHudEditor.DraggableModule draggingModule = null;
   /**
    * Cursor position minus the module's top-left corner at grab time, so the same point of the
    * module stays under the cursor instead of the corner jumping to it. For example, a click at
    * (50,30) on a module at (40,25) gives offsets 10 and 5.
    */
   private int dragOffsetX = 0;
   private int dragOffsetY = 0;

   /**
    * Each module's box here must match the box in mouseClicked, since both rebuild the same text,
    * measure its width and use a height of 10.
    */
   public void drawScreen(int mouseX, int mouseY, float partialTicks) {
      this.drawRect(0, 0, this.width, this.height, 1073741824);
      String title = "HUD Edit Mode - Drag modules to reposition";
      int titleWidth = this.fontRendererObj.getStringWidth(title);
      // Integer centring: with a screen width of 320 and a title width of 200, the title starts at
      // (320 - 200) / 2 = 60.
      this.fontRendererObj.drawStringWithShadow(title, (float)((this.width - titleWidth) / 2), 10.0F, 16777215);
      String hint = "Press ESC to exit";
      int hintWidth = this.fontRendererObj.getStringWidth(hint);
      this.fontRendererObj.drawStringWithShadow(hint, (float)((this.width - hintWidth) / 2), 22.0F, 11184810);
      // Built from the raw display size; it gives the clock its default corner and is passed to
      // the PackDisplay and Address render calls.
      ScaledResolution resolution = new ScaledResolution(this.mc, this.mc.displayWidth, this.mc.displayHeight);
      if(FPSModule.instance.isEnabled) {
         int currentFPS = FPSModule.instance.getCurrentFPS();
         String fpsText = "FPS: " + currentFPS;
         int textWidth = this.fontRendererObj.getStringWidth(fpsText);
         int moduleHeight = 10;
         // Both edges are inclusive, so the hit area spans textWidth + 1 pixels across and 11
         // pixels down.
         boolean isHovered = mouseX >= FPSModule.instance.posX && mouseX <= FPSModule.instance.posX + textWidth && mouseY >= FPSModule.instance.posY && mouseY <= FPSModule.instance.posY + moduleHeight;
         // The dragged module keeps its highlight even when the cursor leaves its box, which
         // happens when clamping holds the module against a screen edge.
         if(isHovered || this.draggingModule != null && this.draggingModule.name.equals("FPS")) {
            this.drawModuleHighlight(FPSModule.instance.posX, FPSModule.instance.posY, textWidth, moduleHeight, mouseX, mouseY);
         }

         // Render comes after the highlight, so the module's text is drawn on top of the tinted
         // box.
         FPSModule.instance.render();
      }

      if(CPSModule.isEnabled) {
         // The text is rebuilt exactly as mouseClicked builds it, so the box width follows the
         // click counts as their digit count changes.
         String cpsText = "CPS: " + CPSModule.getLeftClicks() + " | " + CPSModule.getRightClicks();
         int textWidth = this.fontRendererObj.getStringWidth(cpsText);
         int moduleHeight = 10;
         boolean isHovered = mouseX >= CPSModule.posX && mouseX <= CPSModule.posX + textWidth && mouseY >= CPSModule.posY && mouseY <= CPSModule.posY + moduleHeight;
         if(isHovered || this.draggingModule != null && this.draggingModule.name.equals("CPS")) {
            this.drawModuleHighlight(CPSModule.posX, CPSModule.posY, textWidth, moduleHeight, mouseX, mouseY);
         }

         CPSModule.render(this.fontRendererObj);
      }

      if(ClockModule.isEnabled) {
         String timeString = ClockModule.getTimeString();
         int textWidth = this.fontRendererObj.getStringWidth(timeString);
         int moduleHeight = 10;
         // A position of -1 means the clock sits at its default spot in the top right corner
         int clockX = ClockModule.posX == -1?resolution.getScaledWidth() - textWidth - 2:ClockModule.posX;
         // With a scaled width of 427 and a text width of 30, a clock at the default spot sits at
         // x = 427 - 30 - 2 = 395.
         int clockY = ClockModule.posY == -1?2:ClockModule.posY;
         boolean isHovered = mouseX >= clockX && mouseX <= clockX + textWidth && mouseY >= clockY && mouseY <= clockY + moduleHeight;
         if(isHovered || this.draggingModule != null && this.draggingModule.name.equals("Clock")) {
            this.drawModuleHighlight(clockX, clockY, textWidth, moduleHeight, mouseX, mouseY);
         }

         ClockModule.render(this.fontRendererObj);
      }

      // PackDisplay and Address report their own width and height instead of using a fixed height
      // of 10.
      if(PackDisplayModule.instance.isEnabled) {
         int width = PackDisplayModule.instance.getWidth();
         int height = PackDisplayModule.instance.getHeight();
         boolean isHovered = mouseX >= PackDisplayModule.instance.posX && mouseX <= PackDisplayModule.instance.posX + width && mouseY >= PackDisplayModule.instance.posY && mouseY <= PackDisplayModule.instance.posY + height;
         if(isHovered || this.draggingModule != null && this.draggingModule.name.equals("PackDisplay")) {
            this.drawModuleHighlight(PackDisplayModule.instance.posX, PackDisplayModule.instance.posY, width, height, mouseX, mouseY);
         }

         PackDisplayModule.instance.render(this.mc, resolution);
      }

      if(AddressModule.instance.isEnabled) {
         int width = AddressModule.instance.getWidth();
         int height = AddressModule.instance.getHeight();
         boolean isHovered = mouseX >= AddressModule.instance.posX && mouseX <= AddressModule.instance.posX + width && mouseY >= AddressModule.instance.posY && mouseY <= AddressModule.instance.posY + height;
         if(isHovered || this.draggingModule != null && this.draggingModule.name.equals("Address")) {
            this.drawModuleHighlight(AddressModule.instance.posX, AddressModule.instance.posY, width, height, mouseX, mouseY);
         }

         AddressModule.instance.render(this.mc, resolution);
      }

      // Called after the modules, so anything the base screen draws lands on top of them.
      super.drawScreen(mouseX, mouseY, partialTicks);
   }

   /**
    * Only the left button starts a drag. Where boxes overlap, the module tested earlier here takes
    * the grab, even though later modules are drawn over it.
    */
   protected void mouseClicked(int mouseX, int mouseY, int mouseButton) {
      if(mouseButton == 0) {
         if(FPSModule.instance.isEnabled) {
            String text = "FPS: " + FPSModule.instance.getCurrentFPS();
            int textWidth = this.fontRendererObj.getStringWidth(text);
            int moduleHeight = 10;
            if(mouseX >= FPSModule.instance.posX && mouseX <= FPSModule.instance.posX + textWidth && mouseY >= FPSModule.instance.posY && mouseY <= FPSModule.instance.posY + moduleHeight) {
               // The snapshot keeps the module's size at grab time, and that width and height are
               // used for clamping for the whole drag.
               this.draggingModule = new GuiHudEditor.DraggableModule("FPS", FPSModule.instance.posX, FPSModule.instance.posY, textWidth, moduleHeight);
               this.dragOffsetX = mouseX - FPSModule.instance.posX;
               this.dragOffsetY = mouseY - FPSModule.instance.posY;
               return;
            }
         }

         if(CPSModule.isEnabled) {
            String text = "CPS: " + CPSModule.getLeftClicks() + " | " + CPSModule.getRightClicks();
            int textWidth = this.fontRendererObj.getStringWidth(text);
            int moduleHeight = 10;
            if(mouseX >= CPSModule.posX && mouseX <= CPSModule.posX + textWidth && mouseY >= CPSModule.posY && mouseY <= CPSModule.posY + moduleHeight) {
               this.draggingModule = new GuiHudEditor.DraggableModule("CPS", CPSModule.posX, CPSModule.posY, textWidth, moduleHeight);
               this.dragOffsetX = mouseX - CPSModule.posX;
               this.dragOffsetY = mouseY - CPSModule.posY;
               return;
            }
         }

         if(ClockModule.isEnabled) {
            // Rebuilt here because this method receives no resolution; the default-position rule
            // is the same as in drawScreen.
            ScaledResolution resolution = new ScaledResolution(this.mc, this.mc.displayWidth, this.mc.displayHeight);
            String timeString = ClockModule.getTimeString();
            int textWidth = this.fontRendererObj.getStringWidth(timeString);
            int moduleHeight = 10;
            int clockX = ClockModule.posX == -1?resolution.getScaledWidth() - textWidth - 2:ClockModule.posX;
            int clockY = ClockModule.posY == -1?2:ClockModule.posY;
            if(mouseX >= clockX && mouseX <= clockX + textWidth && mouseY >= clockY && mouseY <= clockY + moduleHeight) {
               // Resolved coordinates are stored, and dragging then writes real values over the
               // clock's -1 default marker.
               this.draggingModule = new GuiHudEditor.DraggableModule("Clock", clockX, clockY, textWidth, moduleHeight);
               this.dragOffsetX = mouseX - clockX;
               this.dragOffsetY = mouseY - clockY;
               return;
            }
         }

         if(PackDisplayModule.instance.isEnabled) {
            int width = PackDisplayModule.instance.getWidth();
            int height = PackDisplayModule.instance.getHeight();
            if(mouseX >= PackDisplayModule.instance.posX && mouseX <= PackDisplayModule.instance.posX + width && mouseY >= PackDisplayModule.instance.posY && mouseY <= PackDisplayModule.instance.posY + height) {
               this.draggingModule = new GuiHudEditor.DraggableModule("PackDisplay", PackDisplayModule.instance.posX, PackDisplayModule.instance.posY, width, height);
               this.dragOffsetX = mouseX - PackDisplayModule.instance.posX;
               this.dragOffsetY = mouseY - PackDisplayModule.instance.posY;
               return;
            }
         }

         if(AddressModule.instance.isEnabled) {
            int width = AddressModule.instance.getWidth();
            int height = AddressModule.instance.getHeight();
            if(mouseX >= AddressModule.instance.posX && mouseX <= AddressModule.instance.posX + width && mouseY >= AddressModule.instance.posY && mouseY <= AddressModule.instance.posY + height) {
               this.draggingModule = new GuiHudEditor.DraggableModule("Address", AddressModule.instance.posX, AddressModule.instance.posY, width, height);
               this.dragOffsetX = mouseX - AddressModule.instance.posX;
               this.dragOffsetY = mouseY - AddressModule.instance.posY;
               return;
            }
         }

      }
   }

   /**
    * A state of 0 is a left-button release; clearing the record stops handleMouseInput from moving
    * anything further.
    */
   protected void mouseMovedOrUp(int mouseX, int mouseY, int state) {
      if(state == 0 && this.draggingModule != null) {
         this.draggingModule = null;
      }

   }

   /**
    * The base class runs first and dispatches clicks and releases, so a grab or release from this
    * same event is already recorded before the repositioning below.
    */
   public void handleMouseInput() {
      super.handleMouseInput();
      // Reads the live button state rather than the event, so moves only apply while the button is
      // still held.
      if(this.draggingModule != null && Mouse.isButtonDown(0)) {
         // Convert raw display coordinates to scaled GUI coordinates (LWJGL's Y axis points up)
         int mouseX = Mouse.getEventX() * this.width / this.mc.displayWidth;
         // For example, with a display height of 480, a GUI height of 240 and an event Y of 100,
         // mouseY = 240 - 50 - 1 = 189.
         int mouseY = this.height - Mouse.getEventY() * this.height / this.mc.displayHeight - 1;
         int newX = mouseX - this.dragOffsetX;
         int newY = mouseY - this.dragOffsetY;
         // Keeps the whole box on screen: with a width of 320, a module width of 40 and newX 300,
         // the result is 280, and negative values become 0. A module wider than the screen ends up
         // at 0.
         newX = Math.max(0, Math.min(newX, this.width - this.draggingModule.width));
         newY = Math.max(0, Math.min(newY, this.height - this.draggingModule.height));
         // These names must match the strings given in mouseClicked; an unmatched name moves
         // nothing.
         if(this.draggingModule.name.equals("FPS")) {
            FPSModule.instance.posX = newX;
            FPSModule.instance.posY = newY;
         } else if(this.draggingModule.name.equals("CPS")) {
            CPSModule.posX = newX;
            CPSModule.posY = newY;
         } else if(this.draggingModule.name.equals("Clock")) {
            ClockModule.posX = newX;
            ClockModule.posY = newY;
         } else if(this.draggingModule.name.equals("PackDisplay")) {
            PackDisplayModule.instance.posX = newX;
            PackDisplayModule.instance.posY = newY;
         } else if(this.draggingModule.name.equals("Address")) {
            AddressModule.instance.posX = newX;
            AddressModule.instance.posY = newY;
         }
      }

   }

   /**
    * Returning false keeps the game ticking while editing, so the FPS and CPS values shown stay
    * live.
    */
   public boolean doesGuiPauseGame() {
      return false;
   }

   /**
    * Pads the box by 3 pixels on each side, fills it with a tint, frames it with a 2-pixel border
    * inside the padded edge, and adds a 10-pixel square holding a cross in its top-right corner.
    */
   private void drawModuleHighlight(int x, int y, int width, int height, int mouseX, int mouseY) {
      int padding = 3;
      int left = x - padding;
      int top = y - padding;
      int right = x + width + padding;
      int bottom = y + height + padding;
      this.drawRect(left, top, right, bottom, 1073785599);
      int borderColor = -16733441;
      // Four strips, top, bottom, left and right, each 2 pixels thick, all inside the padded
      // rectangle.
      this.drawRect(left, top, right, top + 2, borderColor);
      this.drawRect(left, bottom - 2, right, bottom, borderColor);
      this.drawRect(left, top, left + 2, bottom, borderColor);
      this.drawRect(right - 2, top, right, bottom, borderColor);
      // Small button with a cross in the top right corner of the highlight
      int buttonSize = 10;
      // For x = 10 and width = 30, right is 43 and buttonX = 43 - 10 - 2 = 31, so the square ends
      // 2 pixels inside the right border.
      int buttonX = right - buttonSize - 2;
      int buttonY = top + 2;
      boolean buttonHovered = mouseX >= buttonX && mouseX <= buttonX + buttonSize && mouseY >= buttonY && mouseY <= buttonY + buttonSize;
      // The square switches colour when the cursor is inside its inclusive bounds.
      this.drawRect(buttonX, buttonY, buttonX + buttonSize, buttonY + buttonSize, buttonHovered?-48060:-13421773);
      int crossColor = -1;
      int crossInset = 2;
      this.drawLine(buttonX + crossInset, buttonY + crossInset, buttonX + buttonSize - crossInset, buttonY + buttonSize - crossInset, crossColor);
      this.drawLine(buttonX + buttonSize - crossInset, buttonY + crossInset, buttonX + crossInset, buttonY + buttonSize - crossInset, crossColor);
   }

   /**
    * Unpacks the colour by shifts, with alpha in the top byte followed by red, green and blue. For
    * example, -1 gives 1.0 for every channel.
    */
   private void drawLine(int x1, int y1, int x2, int y2, int color) {
      float red = (float)(color >> 16 & 255) / 255.0F;
      float green = (float)(color >> 8 & 255) / 255.0F;
      float blue = (float)(color & 255) / 255.0F;
      float alpha = (float)(color >> 24 & 255) / 255.0F;
      // GL state is changed for the draw and then set back in reverse afterwards, so later GUI
      // rendering is not affected; the segment is drawn 2 pixels wide between the two vertices.
      GL11.glDisable(GL11.GL_TEXTURE_2D);
      GL11.glEnable(GL11.GL_BLEND);
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
      GL11.glColor4f(red, green, blue, alpha);
      GL11.glLineWidth(2.0F);
      GL11.glBegin(GL11.GL_LINES);
      GL11.glVertex2f((float)x1, (float)y1);
      GL11.glVertex2f((float)x2, (float)y2);
      GL11.glEnd();
      GL11.glEnable(GL11.GL_TEXTURE_2D);
      GL11.glDisable(GL11.GL_BLEND);
   }

   /**
    * Plain holder for the grabbed module's name and its box at grab time; x and y are not updated
    * during a drag.
    */
   private static class DraggableModule {
      String name;
      int x;
      int y;
      int width;
      int height;

      DraggableModule(String name, int x, int y, int width, int height) {
         this.name = name;
         this.x = x;
         this.y = y;
         this.width = width;
         this.height = height;
      }

      /**
       * Uses the same inclusive bounds test as drawScreen and mouseClicked.
       */
      boolean isMouseOver(int mouseX, int mouseY) {
         return mouseX >= this.x && mouseX <= this.x + this.width && mouseY >= this.y && mouseY <= this.y + this.height;
      }
   }
}
