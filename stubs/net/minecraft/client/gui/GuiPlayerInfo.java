// Stand-in for the host game's GuiPlayerInfo (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.gui;

/** One row of the tab list: a player name and its ping. */
public class GuiPlayerInfo
{
    public final String name;
    public int responseTime;

    public GuiPlayerInfo(String name)
    {
        this.name = name;
    }
}
