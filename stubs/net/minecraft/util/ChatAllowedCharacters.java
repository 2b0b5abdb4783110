// Stand-in for the host game's ChatAllowedCharacters (not the real game): only the members this project calls, written from its callers.
package net.minecraft.util;

public class ChatAllowedCharacters
{
    /** Chat takes every printable character except the section sign and DEL. */
    public static boolean isAllowedCharacter(char c)
    {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    public static String filerAllowedCharacters(String text)
    {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray())
        {
            if (isAllowedCharacter(c)) sb.append(c);
        }
        return sb.toString();
    }
}
