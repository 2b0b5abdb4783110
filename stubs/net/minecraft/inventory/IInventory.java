// Stand-in for the host game's IInventory (not the real game): only the members this project calls, written from its callers.
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;

public interface IInventory
{
    int getSizeInventory();

    ItemStack getStackInSlot(int slot);

    void setInventorySlotContents(int slot, ItemStack stack);

    String getInventoryName();
}
