// Stand-in for the host game's InventoryPlayer (not the real game): only the members this project calls, written from its callers.
package net.minecraft.entity.player;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

/** 36 main slots (0-8 are the hotbar), 4 armor slots (0 boots .. 3 helmet) and the hotbar slot in hand. */
public class InventoryPlayer implements IInventory
{
    public ItemStack[] mainInventory = new ItemStack[36];
    public ItemStack[] armorInventory = new ItemStack[4];
    public int currentItem;
    public EntityPlayer player;

    public InventoryPlayer(EntityPlayer player)
    {
        this.player = player;
    }

    public ItemStack getCurrentItem()
    {
        return this.currentItem >= 0 && this.currentItem < 9 ? this.mainInventory[this.currentItem] : null;
    }

    /** Slots 0-35 are the main inventory, 36-39 the armor. */
    public int getSizeInventory()
    {
        return this.mainInventory.length + this.armorInventory.length;
    }

    public ItemStack getStackInSlot(int slot)
    {
        if (slot < 0) return null;
        if (slot < this.mainInventory.length) return this.mainInventory[slot];
        slot -= this.mainInventory.length;
        return slot < this.armorInventory.length ? this.armorInventory[slot] : null;
    }

    public void setInventorySlotContents(int slot, ItemStack stack)
    {
        if (slot < 0) return;
        if (slot < this.mainInventory.length)
        {
            this.mainInventory[slot] = stack;
            return;
        }
        slot -= this.mainInventory.length;
        if (slot < this.armorInventory.length) this.armorInventory[slot] = stack;
    }

    public String getInventoryName()
    {
        return "Inventory";
    }

    /** Puts a stack on the cursor; the stand-in has no cursor stack, so only null (clearing it) is meaningful. */
    public void setItemStack(ItemStack stack)
    {
    }
}
