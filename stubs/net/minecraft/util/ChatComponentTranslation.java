// Stand-in for the host game's ChatComponentTranslation (not the real game): only the members this project calls, written from its callers.
package net.minecraft.util;

/**
 * A translatable chat line. The stand-in has no language tables: a key that holds %s / %1$s places is filled
 * in with the arguments, any other key is shown followed by its arguments.
 */
public class ChatComponentTranslation extends ChatComponentStyle
{
    private final String key;
    private final Object[] formatArgs;

    public ChatComponentTranslation(String key, Object... args)
    {
        this.key = key;
        this.formatArgs = args;
        for (Object o : args)
        {
            if (o instanceof IChatComponent)
            {
                ((IChatComponent)o).getChatStyle().setParentStyle(this.getChatStyle());
            }
        }
    }

    public String getKey()
    {
        return this.key;
    }

    public Object[] getFormatArgs()
    {
        return this.formatArgs;
    }

    public String getUnformattedTextForChat()
    {
        Object[] plain = new Object[this.formatArgs.length];
        for (int i = 0; i < plain.length; i++)
        {
            Object o = this.formatArgs[i];
            plain[i] = o instanceof IChatComponent ? ((IChatComponent)o).getUnformattedText() : String.valueOf(o);
        }
        if (this.key.contains("%"))
        {
            try
            {
                return String.format(this.key, plain);
            }
            catch (java.util.IllegalFormatException e)
            {
                // fall through to the plain form
            }
        }
        StringBuilder sb = new StringBuilder(this.key);
        for (Object o : plain)
        {
            sb.append(' ').append(o);
        }
        return sb.toString();
    }
}
