// Stand-in for the host game's SoundCategory (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.audio;

/** Volume groups of the options. */
public enum SoundCategory
{
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, MOBS, ANIMALS, PLAYERS, AMBIENT
}
