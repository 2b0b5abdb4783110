// Stand-in for the host game's ChatComponentStyle (not the real game): only the members this project calls, written from its callers.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ChatComponentStyle implements IChatComponent
{
    protected List<IChatComponent> siblings = new ArrayList<IChatComponent>();
    private ChatStyle style;

    public IChatComponent appendSibling(IChatComponent component)
    {
        component.getChatStyle().setParentStyle(this.getChatStyle());
        this.siblings.add(component);
        return this;
    }

    public List<IChatComponent> getSiblings()
    {
        return this.siblings;
    }

    public IChatComponent appendText(String text)
    {
        return this.appendSibling(new ChatComponentText(text));
    }

    public IChatComponent setChatStyle(ChatStyle style)
    {
        this.style = style;
        for (IChatComponent c : this.siblings)
        {
            c.getChatStyle().setParentStyle(this.getChatStyle());
        }
        return this;
    }

    public ChatStyle getChatStyle()
    {
        if (this.style == null)
        {
            this.style = new ChatStyle();
            for (IChatComponent c : this.siblings)
            {
                c.getChatStyle().setParentStyle(this.style);
            }
        }
        return this.style;
    }

    /** This component first, then every sibling in order, depth first. */
    public Iterator<IChatComponent> iterator()
    {
        List<IChatComponent> all = new ArrayList<IChatComponent>();
        all.add(this);
        for (IChatComponent c : this.siblings)
        {
            for (IChatComponent d : c)
            {
                all.add(d);
            }
        }
        return all.iterator();
    }

    public final String getUnformattedText()
    {
        StringBuilder sb = new StringBuilder();
        for (IChatComponent c : this)
        {
            sb.append(c.getUnformattedTextForChat());
        }
        return sb.toString();
    }

    public final String getFormattedText()
    {
        StringBuilder sb = new StringBuilder();
        for (IChatComponent c : this)
        {
            sb.append(c.getChatStyle().getFormattingCode());
            sb.append(c.getUnformattedTextForChat());
            sb.append(EnumChatFormatting.RESET);
        }
        return sb.toString();
    }

    public String toString()
    {
        return getClass().getSimpleName() + "{" + getUnformattedText() + "}";
    }
}
