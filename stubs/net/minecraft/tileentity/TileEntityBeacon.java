// Stand-in for the host game's TileEntityBeacon (not the real game): only the members this project calls, written from its callers.
package net.minecraft.tileentity;

public class TileEntityBeacon extends TileEntity
{
    public TileEntityBeacon(int x, int y, int z)
    {
        super(x, y, z);
    }
}
