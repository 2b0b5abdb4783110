/*
 * The PlayerESP colour and mode that ModuleButton's PlayerESP settings show and set: one of the
 * named colours as pure 0/1 channels, or rainbow, and the mode name as the setting stores it.
 */
package net.minecraft.client;

public class PlayerESPModule {
    public static boolean isRainbow = false;
    public static float red = 1.0f;
    public static float green = 0.0f;
    public static float blue = 0.0f;
    public static String mode = "Outline";
}
