// Stand-in for the host game's Scoreboard (not the real game): only the members this project calls, written from its callers.
package net.minecraft.scoreboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Objectives with their scores, the objective shown in each display slot (1 = sidebar), and teams. */
public class Scoreboard
{
    private final Map<String, ScoreObjective> objectives = new LinkedHashMap<String, ScoreObjective>();
    private final Map<ScoreObjective, Map<String, Score>> scores = new HashMap<ScoreObjective, Map<String, Score>>();
    private final ScoreObjective[] displaySlots = new ScoreObjective[3];
    private final Map<String, ScorePlayerTeam> teams = new LinkedHashMap<String, ScorePlayerTeam>();
    private final Map<String, ScorePlayerTeam> teamMemberships = new HashMap<String, ScorePlayerTeam>();

    public ScoreObjective addScoreObjective(String name)
    {
        ScoreObjective o = this.objectives.get(name);
        if (o == null)
        {
            o = new ScoreObjective(this, name);
            this.objectives.put(name, o);
        }
        return o;
    }

    /** The score of the given owner in the objective, created at 0 when missing. */
    public Score getValueFromObjective(String playerName, ScoreObjective objective)
    {
        Map<String, Score> m = this.scores.get(objective);
        if (m == null)
        {
            m = new LinkedHashMap<String, Score>();
            this.scores.put(objective, m);
        }
        Score s = m.get(playerName);
        if (s == null)
        {
            s = new Score(objective, playerName);
            m.put(playerName, s);
        }
        return s;
    }

    /** The objective's scores, lowest points first. */
    public List<Score> func_96534_i(ScoreObjective objective)
    {
        List<Score> out = new ArrayList<Score>();
        Map<String, Score> m = this.scores.get(objective);
        if (m != null) out.addAll(m.values());
        out.sort((a, b) -> Integer.compare(a.getScorePoints(), b.getScorePoints()));
        return out;
    }

    public void setObjectiveInDisplaySlot(int slot, ScoreObjective objective)
    {
        this.displaySlots[slot] = objective;
    }

    public ScoreObjective getObjectiveInDisplaySlot(int slot)
    {
        return this.displaySlots[slot];
    }

    public ScorePlayerTeam createTeam(String name)
    {
        ScorePlayerTeam t = this.teams.get(name);
        if (t == null)
        {
            t = new ScorePlayerTeam(name);
            this.teams.put(name, t);
        }
        return t;
    }

    public void addPlayerToTeam(String playerName, String teamName)
    {
        ScorePlayerTeam old = this.teamMemberships.get(playerName);
        if (old != null) old.getMembershipCollection().remove(playerName);
        ScorePlayerTeam t = this.createTeam(teamName);
        t.getMembershipCollection().add(playerName);
        this.teamMemberships.put(playerName, t);
    }

    public ScorePlayerTeam getPlayersTeam(String playerName)
    {
        return this.teamMemberships.get(playerName);
    }
}
