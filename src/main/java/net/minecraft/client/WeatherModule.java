/*
 * Client-side weather override: while isEnabled is set the world shows weatherMode (0 clear,
 * 1 rain, 2 snow) instead of the server's weather. The other fields mirror the Weather settings.
 */
package net.minecraft.client;

public class WeatherModule {
    public static boolean isEnabled = false;
    public static int weatherMode = 0;
    /** Shows the weather even where the sky is covered. */
    public static boolean forceIndoor = false;
    public static float particleMultiplier = 1.0F;
    public static float snowSize = 1.0F;
    public static float snowSpeed = 1.0F;

    private WeatherModule() {
    }

    /** The mode's name as the Mode setting lists it. */
    public static String getModeName() {
        switch (weatherMode) {
            case 1: return "Rain";
            case 2: return "Snow";
            default: return "Clear";
        }
    }
}
