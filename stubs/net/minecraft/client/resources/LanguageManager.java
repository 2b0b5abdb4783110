// Stand-in for the host game's LanguageManager (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.resources;

/** The chosen language; this stand-in knows only English (US). */
public class LanguageManager
{
    public String getCurrentLanguage()
    {
        return "English (US)";
    }
}
