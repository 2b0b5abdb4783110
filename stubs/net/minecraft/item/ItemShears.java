// Stand-in for the host game's ItemShears (not the real game): only the members this project calls, written from its callers.
package net.minecraft.item;

public class ItemShears extends Item
{
    public ItemShears(int id, String name, String displayName)
    {
        super(id, name, displayName);
    }
}
