// Stand-in for the host game's ItemBow (not the real game): only the members this project calls, written from its callers.
package net.minecraft.item;

public class ItemBow extends Item
{
    public ItemBow(int id, String name, String displayName)
    {
        super(id, name, displayName);
    }
}
