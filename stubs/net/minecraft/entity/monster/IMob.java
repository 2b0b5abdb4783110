// Stand-in for the host game's IMob (not the real game): only the members this project calls, written from its callers.
package net.minecraft.entity.monster;

/** Marks hostile mobs. */
public interface IMob
{
}
