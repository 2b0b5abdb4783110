// Stand-in for the host game's ItemSword (not the real game): only the members this project calls, written from its callers.
package net.minecraft.item;

public class ItemSword extends Item
{
    public ItemSword(int id, String name, String displayName)
    {
        super(id, name, displayName);
    }
}
