/*
 * Helpers for a module button that read module settings with fallback defaults, write a packed
 * colour into a setting together with its hue, saturation and brightness, draw a check mark with
 * OpenGL lines, and ease animation values. The drop-down hover fields form a small fade state that
 * clearDropDownHoverProgress puts back to zero.
 */
package net.minecraft.client;

import java.awt.Color;
import org.lwjgl.opengl.GL11;

public class ModuleButton {
   /**
    * Timestamp in System.nanoTime units, taken again on every hover reset.
    */
   private long lastDropDownTime = System.nanoTime();
   private boolean dropHoverReady;
   /**
    * Value the hover alpha moves toward; it starts at zero and is set back to zero on reset.
    */
   private float dropHoverTargetAlpha;
   private float dropHoverAlpha;

   /**
    * The top byte is masked away before RGBtoHSB, so alpha has no effect on the HSB fields; the
    * display copies are set to match so nothing animates toward the old colour.
    */
   private void setColorSettingValue(ModuleSettings.Setting setting, int colorValue) {
      setting.colorValue = colorValue;
      float[] hsb = Color.RGBtoHSB(colorValue >> 16 & 0xFF, colorValue >> 8 & 0xFF, colorValue & 0xFF, null);
      setting.hue = hsb[0];
      setting.saturation = hsb[1];
      setting.brightness = hsb[2];
      setting.displayHue = setting.hue;
      setting.displaySaturation = setting.saturation;
      setting.displayBrightness = setting.brightness;
   }

   /**
    * This and the two getters below return the default when the lookup returns null.
    */
   private boolean getSettingValue(String moduleName, String settingName, boolean defaultValue) {
      ModuleSettings.Setting setting = ModuleSettings.getSetting(moduleName, settingName);
      return setting != null ? setting.checkValue : defaultValue;
   }

   private double getSettingValueDouble(String moduleName, String settingName, double defaultValue) {
      ModuleSettings.Setting setting = ModuleSettings.getSetting(moduleName, settingName);
      return setting != null ? setting.sliderValue : defaultValue;
   }

   private int getSettingColor(String moduleName, String settingName, int defaultValue) {
      ModuleSettings.Setting setting = ModuleSettings.getSetting(moduleName, settingName);
      return setting != null ? setting.colorValue : defaultValue;
   }

   /** Maps a colour name to an RGB value; "chroma" yields -1 as a marker for the animated colour. */
   private int getColorFromName(String colorName) {
      // Null and unrecognised names both return the same value as "white".
      if (colorName == null) {
         return 16777215;
      } else {
         switch (colorName.toLowerCase()) {
            case "white":
               return 16777215;
            case "red":
               return 16733525;
            case "green":
               return 5635925;
            case "blue":
               return 5592575;
            case "yellow":
               return 16777045;
            case "aqua":
               return 5636095;
            case "purple":
               return 16733695;
            case "gold":
               return 16755200;
            case "gray":
               return 11184810;
            case "chroma":
               return -1;
            default:
               return 16777215;
         }
      }
   }

   /**
    * Draws a two-segment line from (x, y) down to (x+2, y+3), then up to (x+6, y-2); alpha comes
    * from the colour's top byte, so a colour whose top byte is zero draws invisibly.
    */
   private void drawCheck(double x, double y, int width, int color) {
      GL11.glEnable(3042);
      GL11.glDisable(3553);
      GL11.glBlendFunc(770, 771);
      GL11.glEnable(2848);
      GL11.glPushMatrix();
      GL11.glLineWidth((float)width);
      GL11.glColor4f((color >> 16 & 0xFF) / 255.0F, (color >> 8 & 0xFF) / 255.0F, (color & 0xFF) / 255.0F, (color >> 24 & 0xFF) / 255.0F);
      GL11.glBegin(3);
      GL11.glVertex2d(x, y);
      GL11.glVertex2d(x + 2.0D, y + 3.0D);
      GL11.glVertex2d(x + 6.0D, y - 2.0D);
      GL11.glEnd();
      GL11.glPopMatrix();
      GL11.glEnable(3553);
      GL11.glDisable(3042);
      GL11.glDisable(2848);
      // Resets the colour to opaque white so later drawing is not tinted.
      GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
   }

   /**
    * Moves a fraction smoothTime*deltaTime of the gap, clamped to 0..1; e.g. 0 toward 1 with 10
    * and 0.05 gives 0.5, and a fraction of 1 or more lands on the target.
    */
   private static float smoothDamp(float current, float target, float smoothTime, float deltaTime) {
      if (Math.abs(target - current) < 0.001F) {
         return target;
      } else {
         float result = current + (target - current) * clampFloat(smoothTime * deltaTime);
         return result;
      }
   }

   private static float clampFloat(float value) {
      return value < 0.0F ? 0.0F : (value > 1.0F ? 1.0F : value);
   }

   /**
    * Replaces the top byte with the clamped alpha, e.g. alpha 300 becomes 255 over the same RGB.
    */
   private static int withAlpha(int color, int alpha) {
      int clampedAlpha = alpha < 0 ? 0 : (alpha > 255 ? 255 : alpha);
      return clampedAlpha << 24 | color & 16777215;
   }

   private void clearDropDownHoverProgress() {
      this.dropHoverReady = false;
      this.dropHoverTargetAlpha = 0.0F;
      this.dropHoverAlpha = 0.0F;
      // Restamps the time so the next elapsed interval starts from this reset.
      this.lastDropDownTime = System.nanoTime();
   }
}
