// Stand-in for the host game's ItemCarrotOnAStick (not the real game): only the members this project calls, written from its callers.
package net.minecraft.item;

public class ItemCarrotOnAStick extends Item
{
    public ItemCarrotOnAStick(int id, String name, String displayName)
    {
        super(id, name, displayName);
    }
}
