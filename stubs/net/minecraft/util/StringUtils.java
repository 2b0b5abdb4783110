// Stand-in for the host game's StringUtils (not the real game): only the members this project calls, written from its callers.
package net.minecraft.util;

import java.util.regex.Pattern;

public class StringUtils
{
    private static final Pattern CODES = Pattern.compile("(?i)\u00a7[0-9A-FK-OR]");

    /** Ticks (20 a second) as m:ss, or h:mm:ss past an hour. */
    public static String ticksToElapsedTime(int ticks)
    {
        int s = ticks / 20;
        int m = s / 60;
        s %= 60;
        if (m >= 60)
        {
            return String.format("%d:%02d:%02d", m / 60, m % 60, s);
        }
        return String.format("%d:%02d", m, s);
    }

    /** The text with every §-formatting code removed. */
    public static String stripControlCodes(String text)
    {
        return text == null ? null : CODES.matcher(text).replaceAll("");
    }
}
