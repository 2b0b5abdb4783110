/*
 * Holds one shared on/off flag, off by default, which toggle flips.
 */
package net.minecraft.client;

public class ItemPhysics
{
    public static ItemPhysics instance = new ItemPhysics();
    public boolean isEnabled = false;

    private ItemPhysics() {}

    public void toggle()
    {
        isEnabled = !isEnabled;
    }
}
