// Stand-in for the host game's ItemFishingRod (not the real game): only the members this project calls, written from its callers.
package net.minecraft.item;

public class ItemFishingRod extends Item
{
    public ItemFishingRod(int id, String name, String displayName)
    {
        super(id, name, displayName);
    }
}
