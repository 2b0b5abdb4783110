// Stand-in for the host game's TileEntityEnchantmentTable (not the real game): only the members this project calls, written from its callers.
package net.minecraft.tileentity;

public class TileEntityEnchantmentTable extends TileEntity
{
    public TileEntityEnchantmentTable(int x, int y, int z)
    {
        super(x, y, z);
    }
}
