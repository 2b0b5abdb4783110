/*
 * Keeps one shared, mutable set of glow settings for chosen item kinds, reached through the static
 * instance; toggle flips isEnabled and then persists it.
 */
package net.minecraft.client;

public class ShinyItemModule {
    public static ShinyItemModule instance = new ShinyItemModule();
    
    public boolean isEnabled = false;
    public float glowIntensity = 1.5f;
    public float colorMultiplier = 1.0f;
    public boolean fullSlotGlow = false;
    public boolean goldenApple = true;
    public boolean enchantedGoldenApple = true;
    public boolean diamond = true;
    public boolean waterBucket = true;
    public boolean lavaBucket = true;
    public boolean emptyBucket = true;
    public boolean enderPearl = true;
    public boolean mushroomStew = true;
    
    /**
     * Saves through ClientConfig.saveConfig right after the flip, so every toggle writes the
     * config.
     */
    public void toggle() {
        this.isEnabled = !this.isEnabled;
        ClientConfig.saveConfig();
    }
}
