// Stand-in for the host game's ItemTool (not the real game): only the members this project calls, written from its callers.
package net.minecraft.item;

public class ItemTool extends Item
{
    public ItemTool(int id, String name, String displayName)
    {
        super(id, name, displayName);
    }
}
