// Stand-in for the host game's TileEntityEndPortal (not the real game): only the members this project calls, written from its callers.
package net.minecraft.tileentity;

public class TileEntityEndPortal extends TileEntity
{
    public TileEntityEndPortal(int x, int y, int z)
    {
        super(x, y, z);
    }
}
