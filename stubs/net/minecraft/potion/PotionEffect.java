// Stand-in for the host game's PotionEffect (not the real game): only the members this project calls, written from its callers.
package net.minecraft.potion;

public class PotionEffect
{
    private final int potionID;
    private int duration;
    private final int amplifier;

    public PotionEffect(int id, int duration, int amplifier)
    {
        this.potionID = id;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public int getPotionID()
    {
        return this.potionID;
    }

    /** Ticks left. */
    public int getDuration()
    {
        return this.duration;
    }

    public int getAmplifier()
    {
        return this.amplifier;
    }

    public boolean getIsPotionDurationMax()
    {
        return false;
    }

    /** Counts one tick down; false once the effect has run out. */
    public boolean onUpdate()
    {
        if (this.duration > 0) --this.duration;
        return this.duration > 0;
    }

    public String toString()
    {
        return "PotionEffect{" + this.potionID + " x" + (this.amplifier + 1) + ", " + this.duration + "}";
    }
}
