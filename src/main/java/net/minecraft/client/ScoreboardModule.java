/*
 * Holds the sidebar scoreboard's display settings as mutable static fields shared across the
 * client, with no instance state; SidebarRenderer.moveTo writes zero into offsetX and offsetY
 * after a drag.
 */
package net.minecraft.client;

public class ScoreboardModule {

    public static boolean isScoreboardVisible = false;
    public static boolean showScores = true;
    
    public static boolean showBackground = true;
    public static float backgroundAlpha = 0.5f;
    /**
     * Colors here are 0xRRGGBB with no alpha byte; transparency is kept separately in the alpha
     * floats.
     */
    public static int backgroundColor = 0x000000;
    
    public static int textColor = 0xFFFFFF;
    public static boolean useCustomTextColor = false;
    public static boolean showShadow = true;
    public static float textScale = 1.0f;

    public static int numberColor = 0xFF5555;
    public static boolean useCustomNumberColor = false;

    public static boolean showBorder = false;
    public static int borderColor = 0xFFFFFF;
    public static float borderAlpha = 1.0f;
    public static int borderWidth = 1;
    
    public static int offsetX = 0;
    public static int offsetY = 0;
    
    public static void saveConfig() {}
    public static void loadConfig() {}
}
