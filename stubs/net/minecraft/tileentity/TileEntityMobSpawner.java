// Stand-in for the host game's TileEntityMobSpawner (not the real game): only the members this project calls, written from its callers.
package net.minecraft.tileentity;

public class TileEntityMobSpawner extends TileEntity
{
    public TileEntityMobSpawner(int x, int y, int z)
    {
        super(x, y, z);
    }
}
