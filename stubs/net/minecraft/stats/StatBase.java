// Stand-in for the host game's StatBase (not the real game): only the members this project calls, written from its callers.
package net.minecraft.stats;

/** A counted statistic; independent ones are counted on the client alone. */
public class StatBase
{
    public final String statId;
    public boolean isIndependent;

    public StatBase(String id)
    {
        this.statId = id;
    }
}
