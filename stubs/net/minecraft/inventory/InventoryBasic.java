// Stand-in for the host game's InventoryBasic (not the real game): only the members this project calls, written from its callers.
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;

/** A titled row of slots, e.g. the contents of a chest window. */
public class InventoryBasic implements IInventory
{
    private final String title;
    private final ItemStack[] stacks;

    public InventoryBasic(String title, boolean customName, int size)
    {
        this.title = title;
        this.stacks = new ItemStack[size];
    }

    public int getSizeInventory()
    {
        return this.stacks.length;
    }

    public ItemStack getStackInSlot(int slot)
    {
        return slot >= 0 && slot < this.stacks.length ? this.stacks[slot] : null;
    }

    public void setInventorySlotContents(int slot, ItemStack stack)
    {
        if (slot >= 0 && slot < this.stacks.length) this.stacks[slot] = stack;
    }

    public String getInventoryName()
    {
        return this.title;
    }
}
