// Stand-in for the host game's Score (not the real game): only the members this project calls, written from its callers.
package net.minecraft.scoreboard;

/** One line of an objective: an owner name and its points. */
public class Score
{
    private final ScoreObjective objective;
    private final String playerName;
    private int scorePoints;

    public Score(ScoreObjective objective, String playerName)
    {
        this.objective = objective;
        this.playerName = playerName;
    }

    public ScoreObjective getObjective()
    {
        return this.objective;
    }

    public String getPlayerName()
    {
        return this.playerName;
    }

    public int getScorePoints()
    {
        return this.scorePoints;
    }

    public void setScorePoints(int points)
    {
        this.scorePoints = points;
    }
}
