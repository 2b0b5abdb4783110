/*
 * Holds the on/off state, line width and colour choice for a fishing line in one shared instance,
 * and turns the colour choice into an opaque ARGB value.
 */
package net.minecraft.client;

import java.awt.Color;

public class FishingLine {
    public static FishingLine instance = new FishingLine();
    
    public boolean isEnabled = false;
    
    public boolean showLine = true;
    public float lineWidth = 3.0F;
    
    public String colorMode = "Red";
    public int customColor = 0xFF0000;
    
    private FishingLine() {
    }
    
    public void toggle() {
        this.isEnabled = !this.isEnabled;
    }
    
    /**
     * Rainbow cycles the hue every 4000 ms at 0.8 saturation, Custom adds full alpha to
     * customColor, and any unrecognised name falls back to red.
     */
    public int getLineColor() {
        if (colorMode.equals("Rainbow")) {
            float hue = (float)(System.currentTimeMillis() % 4000L) / 4000.0F;
            return Color.HSBtoRGB(hue, 0.8F, 1.0F);
        } 

        if (colorMode.equals("Red")) {
            return 0xFFFF0000;
        } else if (colorMode.equals("Green")) {
            return 0xFF00FF00;
        } else if (colorMode.equals("Blue")) {
            return 0xFF0000FF;
        } else if (colorMode.equals("White")) {
            return 0xFFFFFFFF;
        } else if (colorMode.equals("Black")) {
            return 0xFF000000;
        } else if (colorMode.equals("Custom")) {
            return 0xFF000000 | customColor;
        }
        
        return 0xFFFF0000;
    }
}
