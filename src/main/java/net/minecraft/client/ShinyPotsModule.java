/*
 * Holds mutable potion-glow settings on one shared static instance; toggle flips isEnabled and
 * immediately calls ClientConfig.saveConfig to persist the change.
 */
package net.minecraft.client;

public class ShinyPotsModule {
    public static ShinyPotsModule instance = new ShinyPotsModule();
    
    public boolean isEnabled = false;
    public float glowIntensity = 1.5f;
    public boolean onlyHealthPots = false;
    public float colorMultiplier = 1.8f;
    public float redIntensity = 1.5f;
    public float blueIntensity = 1.5f;
    public boolean enableSpeedPotionGlow = true;
    
    public void toggle() {
        this.isEnabled = !this.isEnabled;
        ClientConfig.saveConfig();
    }
}
