// Stand-in for the host game's ScoreObjective (not the real game): only the members this project calls, written from its callers.
package net.minecraft.scoreboard;

public class ScoreObjective
{
    private final Scoreboard scoreboard;
    private final String name;
    private String displayName;

    public ScoreObjective(Scoreboard scoreboard, String name)
    {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = name;
    }

    public Scoreboard getScoreboard()
    {
        return this.scoreboard;
    }

    public String getName()
    {
        return this.name;
    }

    public String getDisplayName()
    {
        return this.displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }
}
