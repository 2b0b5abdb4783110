// Stand-in for the host game's TileEntity (not the real game): only the members this project calls, written from its callers.
package net.minecraft.tileentity;

/** A block with its own data; field_145851_c, field_145848_d and field_145849_e are its x, y and z. */
public class TileEntity
{
    public int field_145851_c;
    public int field_145848_d;
    public int field_145849_e;

    public TileEntity(int x, int y, int z)
    {
        this.field_145851_c = x;
        this.field_145848_d = y;
        this.field_145849_e = z;
    }
}
