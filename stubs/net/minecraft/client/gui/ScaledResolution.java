// Stand-in for the host game's ScaledResolution (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

/**
 * GUI size for a window: the largest whole scale (capped by the guiScale setting, 0 = auto) that keeps at least
 * 320 x 240 GUI units.
 */
public class ScaledResolution
{
    private final double scaledWidthD;
    private final double scaledHeightD;
    private final int scaledWidth;
    private final int scaledHeight;
    private int scaleFactor;

    public ScaledResolution(Minecraft mc, int width, int height)
    {
        int guiScale = mc != null && mc.gameSettings != null ? mc.gameSettings.guiScale : 0;
        if (guiScale == 0) guiScale = 1000;
        this.scaleFactor = 1;
        while (this.scaleFactor < guiScale && width / (this.scaleFactor + 1) >= 320 && height / (this.scaleFactor + 1) >= 240)
        {
            ++this.scaleFactor;
        }
        this.scaledWidthD = (double) width / this.scaleFactor;
        this.scaledHeightD = (double) height / this.scaleFactor;
        this.scaledWidth = (int) Math.ceil(this.scaledWidthD);
        this.scaledHeight = (int) Math.ceil(this.scaledHeightD);
    }

    public int getScaledWidth() { return this.scaledWidth; }

    public int getScaledHeight() { return this.scaledHeight; }

    public double getScaledWidth_double() { return this.scaledWidthD; }

    public double getScaledHeight_double() { return this.scaledHeightD; }

    public int getScaleFactor() { return this.scaleFactor; }
}
