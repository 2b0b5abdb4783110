/*
 * Registers a MISC-category module named HideArmorBar with a shared static instance.
 */
package net.minecraft.client;

public class HideArmorBar extends Module {
   public static HideArmorBar instance = new HideArmorBar();

   public HideArmorBar() {
      super("HideArmorBar", Category.MISC);
   }
}
