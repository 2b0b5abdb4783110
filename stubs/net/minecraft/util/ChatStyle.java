// Stand-in for the host game's ChatStyle (not the real game): only the members this project calls, written from its callers.
package net.minecraft.util;

import net.minecraft.event.ClickEvent;
import net.minecraft.event.HoverEvent;

/** The colour and click action of a chat part; what a part does not set it takes from its parent's style. */
public class ChatStyle
{
    private ChatStyle parent;
    private EnumChatFormatting color;
    private ClickEvent clickEvent;

    public EnumChatFormatting getColor()
    {
        return this.color != null || this.parent == null ? this.color : this.parent.getColor();
    }

    public ClickEvent getChatClickEvent()
    {
        return this.clickEvent != null || this.parent == null ? this.clickEvent : this.parent.getChatClickEvent();
    }

    /** The stand-in shows no hover texts, so no style carries one. */
    public HoverEvent getChatHoverEvent()
    {
        return null;
    }

    public ChatStyle setColor(EnumChatFormatting color)
    {
        this.color = color;
        return this;
    }

    public ChatStyle setChatClickEvent(ClickEvent e)
    {
        this.clickEvent = e;
        return this;
    }

    public ChatStyle setParentStyle(ChatStyle parent)
    {
        this.parent = parent;
        return this;
    }

    /** The §-code that switches a renderer into this style ("" for the default colour). */
    public String getFormattingCode()
    {
        EnumChatFormatting c = this.getColor();
        return c == null ? "" : c.toString();
    }

    /** A copy that shares the parent and holds the same own settings. */
    public ChatStyle createShallowCopy()
    {
        ChatStyle c = new ChatStyle();
        c.parent = this.parent;
        c.color = this.color;
        c.clickEvent = this.clickEvent;
        return c;
    }
}
