// Stand-in for the host game's TileEntitySign (not the real game): only the members this project calls, written from its callers.
package net.minecraft.tileentity;

public class TileEntitySign extends TileEntity
{
    public TileEntitySign(int x, int y, int z)
    {
        super(x, y, z);
    }
}
