// Stand-in for the host game's ItemFlintAndSteel (not the real game): only the members this project calls, written from its callers.
package net.minecraft.item;

public class ItemFlintAndSteel extends Item
{
    public ItemFlintAndSteel(int id, String name, String displayName)
    {
        super(id, name, displayName);
    }
}
