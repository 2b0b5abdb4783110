// Stand-in for the host game's StatFileWriter (not the real game): only the members this project calls, written from its callers.
package net.minecraft.stats;

/** The player's statistic counters (the stand-in counts none). */
public class StatFileWriter
{
}
