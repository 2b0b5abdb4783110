// Stand-in for the host game's EnumDifficulty (not the real game): only the members this project calls, written from its callers.
package net.minecraft.world;

public enum EnumDifficulty
{
    PEACEFUL, EASY, NORMAL, HARD;
}
