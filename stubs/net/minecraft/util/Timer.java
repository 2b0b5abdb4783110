// Stand-in for the host game's Timer (not the real game): only the members this project calls, written from its callers.
package net.minecraft.util;

/** Game clock: how many ticks (at ticksPerSecond) passed since the last update, and the fraction into the next. */
public class Timer
{
    private final float ticksPerSecond;
    private long lastNanos = System.nanoTime();
    private double pending;
    public int elapsedTicks;
    public float renderPartialTicks;

    public Timer(float ticksPerSecond)
    {
        this.ticksPerSecond = ticksPerSecond;
    }

    public void updateTimer()
    {
        long now = System.nanoTime();
        double passed = Math.min(1.0D, (now - this.lastNanos) / 1.0E9D);
        this.lastNanos = now;
        this.pending += passed * this.ticksPerSecond;
        this.elapsedTicks = (int) this.pending;
        this.pending -= this.elapsedTicks;
        this.renderPartialTicks = (float) this.pending;
    }
}
