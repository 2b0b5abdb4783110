// Stand-in for the host game's ChatComponentText (not the real game): only the members this project calls, written from its callers.
package net.minecraft.util;

public class ChatComponentText extends ChatComponentStyle
{
    private final String text;

    public ChatComponentText(String text)
    {
        this.text = text;
    }

    public String getUnformattedTextForChat()
    {
        return this.text;
    }
}
