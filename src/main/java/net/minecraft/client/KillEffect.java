/*
 * Registers a KillEffect setting named Type, with its list of effect names.
 */
package net.minecraft.client;

public class KillEffect {
    public KillEffect() {
        ModuleSettings.add(new ModuleSettings.Setting("KillEffect", "Type", "Blood", "Blood", "BloodCube", "TNT", "Glass", "Halo", "BloodBlast", "GlassBlast"));
    }
}
