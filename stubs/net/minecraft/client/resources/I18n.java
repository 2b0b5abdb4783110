// Stand-in for the host game's I18n (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.resources;

/** Translation: this stand-in has no language files, so a key stands for its own text. */
public class I18n
{
    public static String format(String key, Object... args)
    {
        return args.length == 0 ? key : String.format(key, args);
    }
}
