// Stand-in for the host game's ScorePlayerTeam (not the real game): only the members this project calls, written from its callers.
package net.minecraft.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

/** A team: its members' names are shown between the team's prefix and suffix. */
public class ScorePlayerTeam
{
    private final String registeredName;
    private final Set<String> membershipSet = new LinkedHashSet<String>();
    private String namePrefix = "";
    private String nameSuffix = "";

    public ScorePlayerTeam(String name)
    {
        this.registeredName = name;
    }

    public Set<String> getMembershipCollection()
    {
        return this.membershipSet;
    }

    public void setNamePrefix(String prefix)
    {
        this.namePrefix = prefix == null ? "" : prefix;
    }

    public void setNameSuffix(String suffix)
    {
        this.nameSuffix = suffix == null ? "" : suffix;
    }

    public String formatString(String name)
    {
        return this.namePrefix + name + this.nameSuffix;
    }

    /** The name as its team shows it, or the bare name without a team. */
    public static String formatPlayerName(ScorePlayerTeam team, String name)
    {
        return team == null ? name : team.formatString(name);
    }
}
