/*
 * Raises the game's gamma so everything is lit while the module is on, and puts back the gamma
 * the player had when it is switched off.
 */
package net.minecraft.client;

public class FullBright extends Module {
    public static final FullBright instance = new FullBright();

    private static final float BRIGHT_GAMMA = 100.0F;
    /** The player's own gamma, kept while the module holds the bright value. */
    private float savedGamma = -1.0F;

    private FullBright() {
        super("FullBright", Category.VISUALS);
    }

    @Override
    public void onEnable() {
        onTick();
    }

    @Override
    public void onDisable() {
        Minecraft mc = Minecraft.getMinecraft();
        if (mc == null || mc.gameSettings == null || savedGamma < 0.0F) return;
        mc.gameSettings.gammaSetting = savedGamma;
        savedGamma = -1.0F;
    }

    /**
     * Also applies the state set directly by the config loader or the click GUI.
     */
    public void onTick() {
        Minecraft mc = Minecraft.getMinecraft();
        if (mc == null || mc.gameSettings == null) return;
        if (isEnabled) {
            if (savedGamma < 0.0F) savedGamma = mc.gameSettings.gammaSetting;
            mc.gameSettings.gammaSetting = BRIGHT_GAMMA;
        } else if (savedGamma >= 0.0F) {
            onDisable();
        }
    }
}
