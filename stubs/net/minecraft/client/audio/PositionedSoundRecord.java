// Stand-in for the host game's PositionedSoundRecord (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;

/** A sound without a place (GUI sounds). */
public class PositionedSoundRecord implements ISound
{
    private final ResourceLocation location;
    private final float volume;
    private final float pitch;

    public PositionedSoundRecord(ResourceLocation location, float volume, float pitch)
    {
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** A GUI sound at full volume with the given pitch. */
    public static PositionedSoundRecord func_147674_a(ResourceLocation location, float pitch)
    {
        return new PositionedSoundRecord(location, 0.25F, pitch);
    }

    public ResourceLocation getPositionedSoundLocation() { return this.location; }

    public float getVolume() { return this.volume; }

    public float getPitch() { return this.pitch; }
}
