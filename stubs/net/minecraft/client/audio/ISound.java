// Stand-in for the host game's ISound (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;

/** A sound to play: its name, volume and pitch. */
public interface ISound
{
    ResourceLocation getPositionedSoundLocation();

    float getVolume();

    float getPitch();
}
