// Stand-in for the host game's ItemStack (not the real game): only the members this project calls, written from its callers.
package net.minecraft.item;

import net.minecraft.nbt.NBTTagCompound;

public final class ItemStack
{
    public int stackSize;
    private Item item;
    private int itemDamage;
    private NBTTagCompound stackTagCompound;

    public ItemStack(Item item)
    {
        this(item, 1, 0);
    }

    public ItemStack(Item item, int size)
    {
        this(item, size, 0);
    }

    public ItemStack(Item item, int size, int damage)
    {
        this.item = item;
        this.stackSize = size;
        this.itemDamage = Math.max(0, damage);
    }

    private ItemStack()
    {
    }

    public Item getItem()
    {
        return this.item;
    }

    public int getItemDamage()
    {
        return this.itemDamage;
    }

    public int getMaxDamage()
    {
        return this.item == null ? 0 : this.item.getMaxDamage();
    }

    public boolean isItemStackDamageable()
    {
        return this.item != null && this.item.isDamageable();
    }

    public NBTTagCompound getTagCompound()
    {
        return this.stackTagCompound;
    }

    /** The custom name from the "display" compound, else the item's own name. */
    public String getDisplayName()
    {
        if (hasDisplayName())
        {
            return this.stackTagCompound.getCompoundTag("display").getString("Name");
        }
        return this.item == null ? "" : this.item.getItemStackDisplayName(this);
    }

    public boolean hasDisplayName()
    {
        return this.stackTagCompound != null && this.stackTagCompound.hasKey("display")
            && this.stackTagCompound.getCompoundTag("display").hasKey("Name");
    }

    public ItemStack setStackDisplayName(String name)
    {
        if (this.stackTagCompound == null) this.stackTagCompound = new NBTTagCompound();
        if (!this.stackTagCompound.hasKey("display")) this.stackTagCompound.setTag("display", new NBTTagCompound());
        this.stackTagCompound.getCompoundTag("display").setString("Name", name);
        return this;
    }

    public ItemStack copy()
    {
        ItemStack c = new ItemStack(this.item, this.stackSize, this.itemDamage);
        if (this.stackTagCompound != null) c.stackTagCompound = (NBTTagCompound)this.stackTagCompound.copy();
        return c;
    }

    /** Writes id, Count, Damage and the stack's own tag (if any) into the given compound. */
    public NBTTagCompound writeToNBT(NBTTagCompound tag)
    {
        tag.setShort("id", (short)Item.getIdFromItem(this.item));
        tag.setByte("Count", (byte)this.stackSize);
        tag.setShort("Damage", (short)this.itemDamage);
        if (this.stackTagCompound != null) tag.setTag("tag", this.stackTagCompound.copy());
        return tag;
    }

    /** The stack stored by writeToNBT, or null when its item id is unknown. */
    public static ItemStack loadItemStackFromNBT(NBTTagCompound tag)
    {
        ItemStack s = new ItemStack();
        s.item = Item.getItemById(tag.getShort("id"));
        s.stackSize = tag.getByte("Count");
        s.itemDamage = Math.max(0, tag.getShort("Damage"));
        if (tag.hasKey("tag")) s.stackTagCompound = (NBTTagCompound)tag.getCompoundTag("tag").copy();
        return s.item != null ? s : null;
    }

    public String toString()
    {
        return this.stackSize + "x" + (this.item == null ? "?" : this.item.getUnlocalizedName()) + "@" + this.itemDamage;
    }
}
