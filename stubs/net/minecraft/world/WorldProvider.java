// Stand-in for the host game's WorldProvider (not the real game): only the members this project calls, written from its callers.
package net.minecraft.world;

public class WorldProvider
{
    /** 0 is the overworld, the only dimension the stand-in has. */
    public int dimensionId;

    public boolean isSurfaceWorld()
    {
        return this.dimensionId == 0;
    }
}
