/*
 * Draws a layered colored glow around each click GUI panel, driven by HUD module settings for
 * on/off, breathing, spread, intensity and color. For every panel it calls StatusHUD.drawGlowBlob
 * once per layer, scaling spread and alpha by that layer's values, with alpha testing turned off
 * during drawing.
 */
package net.minecraft.client;

import java.util.List;

import org.lwjgl.opengl.GL11;

public final class ClickGuiGlow
{
    public static final String MODULE = "HUD";
    public static final String GLOW = "ClickGUI Glow";
    public static final String BREATHING = "ClickGUI Glow Breathing";
    public static final String SPREAD = "ClickGUI Glow Spread";
    public static final String INTENSITY = "ClickGUI Glow Intensity";
    public static final String COLOR = "ClickGUI Glow Color";
    public static final double DEFAULT_SPREAD = 20.0D;
    public static final int DEFAULT_COLOR = 0xFFFFFF;

    private static final float BREATH_SECONDS = 2.6F;
    // Glow layers: spread multiplier, base alpha, last drawGlowBlob parameter.
    private static final float[][] LAYERS =
    {
        {2.0F, 0.070F, 0.450F},
        {1.35F, 0.080F, 0.400F},
        {0.80F, 0.090F, 0.350F},
        {0.40F, 0.100F, 0.300F}
    };

    private ClickGuiGlow()
    {
    }

    public static void draw(List<Panel> panels)
    {
        if (panels == null || !isChecked(GLOW)) return;

        float spread = (float)slider(SPREAD, DEFAULT_SPREAD);
        float intensity = (float)slider(INTENSITY, 1.0D);

        ModuleSettings.Setting colorSetting = ModuleSettings.getSetting(MODULE, COLOR);
        // The alpha byte is masked off, so only RGB comes from the setting.
        int color = colorSetting != null ? colorSetting.colorValue & 0xFFFFFF : DEFAULT_COLOR;

        // Seconds since start, wrapping every 100 seconds.
        float now = (System.currentTimeMillis() % 100000L) / 1000.0F;
        float breath = 1.0F;
        if (isChecked(BREATHING))
        {
            // The sine maps to 0..1, so breath swings between 0.25 and 1.0 over a 2.6 second
            // period.
            breath = 0.25F + 0.75F * (0.5F + 0.5F * (float)Math.sin(now * 2.0D * Math.PI / BREATH_SECONDS));
        }

        // Alpha testing would discard faint glow pixels, so it is disabled and restored only if it
        // was on.
        boolean alphaTest = GL11.glIsEnabled(GL11.GL_ALPHA_TEST);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        for (Panel panel : panels)
        {
            StatusHUD.Bounds visiblePanel = panel.getDrawnBounds();
            // Position-based value per panel, e.g. x=10, y=20 gives (130+140)&1023 = 270 before
            // scaling.
            float phase = ((visiblePanel.x * 13 + visiblePanel.y * 7) & 1023) * 0.0061359F;
            for (float[] layer : LAYERS)
            {
                // With intensity 1 and no breathing the outer layer draws at 0.07 alpha and a
                // spread of 40 for the default spread of 20.
                float alpha = Math.min(1.0F, layer[1] * intensity * breath);
                StatusHUD.drawGlowBlob(visiblePanel, Math.round(spread * layer[0]), color, alpha, now, phase, layer[2]);
            }
        }
        if (alphaTest) GL11.glEnable(GL11.GL_ALPHA_TEST);
    }

    private static boolean isChecked(String name)
    {
        ModuleSettings.Setting setting = ModuleSettings.getSetting(MODULE, name);
        return setting != null && setting.checkValue;
    }

    /**
     * A missing setting yields the fallback, as isChecked yields false.
     */
    private static double slider(String name, double fallback)
    {
        ModuleSettings.Setting setting = ModuleSettings.getSetting(MODULE, name);
        return setting != null ? setting.sliderValue : fallback;
    }
}
