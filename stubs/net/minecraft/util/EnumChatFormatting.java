// Stand-in for the host game's EnumChatFormatting (not the real game): only the members this project calls, written from its callers.
package net.minecraft.util;

import java.util.regex.Pattern;

public enum EnumChatFormatting
{
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
    OBFUSCATED('k', true), BOLD('l', true), STRIKETHROUGH('m', true), UNDERLINE('n', true), ITALIC('o', true),
    RESET('r');

    private static final Pattern CODES = Pattern.compile("(?i)\u00a7[0-9A-FK-OR]");
    private final boolean fancy;
    private final String text;

    EnumChatFormatting(char code)
    {
        this(code, false);
    }

    EnumChatFormatting(char code, boolean fancy)
    {
        this.fancy = fancy;
        this.text = "\u00a7" + code;
    }

    public boolean isColor()
    {
        return !fancy && this != RESET;
    }

    public String toString()
    {
        return text;
    }

    public static String getTextWithoutFormattingCodes(String s)
    {
        return s == null ? null : CODES.matcher(s).replaceAll("");
    }
}
