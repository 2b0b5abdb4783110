/*
 * Holds mutable tool-glow settings on one shared static instance, whose toggle flips isEnabled and
 * then saves the config.
 */
package net.minecraft.client;

public class ShinyToolsModule {
    public static ShinyToolsModule instance = new ShinyToolsModule();
    
    public boolean isEnabled = false;
    public float glowIntensity = 1.5f;
    public float colorMultiplier = 1.8f;
    public float redIntensity = 1.5f;
    /**
     * Stored as 0xAARRGGBB, with the top byte set for full opacity.
     */
    public int customColor = 0xFFFF0000;
    public boolean onlyWeapons = false;
    public boolean allEnchantedItems = false;
    
    public void toggle() {
        this.isEnabled = !this.isEnabled;
        ClientConfig.saveConfig();
    }
}
