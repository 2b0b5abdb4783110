// Stand-in for the host game's ItemAppleGold (not the real game): only the members this project calls, written from its callers.
package net.minecraft.item;

public class ItemAppleGold extends Item
{
    public ItemAppleGold(int id, String name, String displayName)
    {
        super(id, name, displayName);
    }
}
