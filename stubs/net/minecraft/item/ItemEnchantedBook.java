// Stand-in for the host game's ItemEnchantedBook (not the real game): only the members this project calls, written from its callers.
package net.minecraft.item;

public class ItemEnchantedBook extends Item
{
    public ItemEnchantedBook(int id, String name, String displayName)
    {
        super(id, name, displayName);
    }
}
