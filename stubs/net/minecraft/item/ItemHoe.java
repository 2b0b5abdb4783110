// Stand-in for the host game's ItemHoe (not the real game): only the members this project calls, written from its callers.
package net.minecraft.item;

public class ItemHoe extends Item
{
    public ItemHoe(int id, String name, String displayName)
    {
        super(id, name, displayName);
    }
}
