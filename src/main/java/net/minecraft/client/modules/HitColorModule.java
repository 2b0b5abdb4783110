/*
 * Packs four clamped 0–1 float channels into one ARGB int for the renderer. getHitColorRGB unpacks
 * that int, so its values are quantised to 1/255 steps and alpha is dropped. The isEnabled flag is
 * public state that no code here reads.
 */
package net.minecraft.client.modules;

/**
 * HitColorModule
 * - 定义击中/受击叠加颜色
 */
public class HitColorModule {
    public static HitColorModule instance = new HitColorModule();

    public boolean isEnabled = false;
    public float red = 1.0F;
    public float green = 0.0F;
    public float blue = 0.0F;
    public float alpha = 0.5F;

    /**
     * 统一入口：供渲染侧调用
     */
    public int getHitColor() {
        // Truncates rather than rounds: 1.0 gives 255, and 0.5 gives 127.
        int r = (int)(clamp(red) * 255.0F);
        int g = (int)(clamp(green) * 255.0F);
        int b = (int)(clamp(blue) * 255.0F);
        int a = (int)(clamp(alpha) * 255.0F);
        // With the defaults (alpha 0.5, red 1) this gives 0x7FFF0000; an alpha of 128 or more sets
        // the sign bit.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }


    /**
     * 返回 RGB（0.0 - 1.0）
     */
    public float[] getHitColorRGB() {
        int c = getHitColor();
        // The 0xFF mask is needed because >> sign-extends when alpha is 128 or more.
        float r = ((c >> 16) & 0xFF) / 255.0F;
        float g = ((c >> 8) & 0xFF) / 255.0F;
        float b = (c & 0xFF) / 255.0F;
        return new float[] { r, g, b };
    }


    /**
     * NaN fails both comparisons and comes back as NaN, which the int cast in getHitColor turns
     * into 0.
     */
    private float clamp(float v) {
        if (v < 0.0F) return 0.0F;
        if (v > 1.0F) return 1.0F;
        return v;
    }
}
