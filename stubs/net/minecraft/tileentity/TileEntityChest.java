// Stand-in for the host game's TileEntityChest (not the real game): only the members this project calls, written from its callers.
package net.minecraft.tileentity;

public class TileEntityChest extends TileEntity
{
    public TileEntityChest(int x, int y, int z)
    {
        super(x, y, z);
    }
}
