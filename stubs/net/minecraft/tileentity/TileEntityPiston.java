// Stand-in for the host game's TileEntityPiston (not the real game): only the members this project calls, written from its callers.
package net.minecraft.tileentity;

public class TileEntityPiston extends TileEntity
{
    public TileEntityPiston(int x, int y, int z)
    {
        super(x, y, z);
    }
}
