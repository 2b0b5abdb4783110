/*
 * A module whose enable and disable hooks copy its state into HitColorModule.instance.isEnabled.
 */
package net.minecraft.client;

import net.minecraft.client.modules.HitColorModule;

public class HitColor extends Module {
   public HitColor() {
      super("HitColor", Category.VISUALS);
   }

   public void onEnable() {
      HitColorModule.instance.isEnabled = true;
   }

   public void onDisable() {
      HitColorModule.instance.isEnabled = false;
   }
}
