// Stand-in for the host game's Item (not the real game): only the members this project calls, written from its callers.
package net.minecraft.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.init.Items;

/** An item kind with its numeric id and name; the registry is filled by Items (and by getItemFromBlock). */
public class Item
{
    private static final Map<Integer, Item> BY_ID = new HashMap<Integer, Item>();
    private final int id;
    private final String name;
    private final String displayName;
    protected int maxDamage;
    protected int maxStackSize = 64;

    public Item(int id, String name, String displayName)
    {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
        BY_ID.put(id, this);
    }

    public static Item getItemById(int id)
    {
        Items.diamond.getClass(); // makes sure every item is registered
        return BY_ID.get(id);
    }

    public static int getIdFromItem(Item item)
    {
        return item == null ? 0 : item.id;
    }

    /** The item that stands for a block; it shares the block's id. */
    public static Item getItemFromBlock(Block block)
    {
        int id = Block.getIdFromBlock(block);
        Item item = getItemById(id);
        return item != null ? item : new Item(id, block.getUnlocalizedName().substring(5), block.getUnlocalizedName().substring(5));
    }

    public String getUnlocalizedName()
    {
        return "item." + this.name;
    }

    /** The name a stack of this item shows when it has no custom name. */
    public String getItemStackDisplayName(ItemStack stack)
    {
        return this.displayName;
    }

    public int getMaxDamage()
    {
        return this.maxDamage;
    }

    public Item setMaxDamage(int d)
    {
        this.maxDamage = d;
        this.maxStackSize = 1;
        return this;
    }

    public boolean isDamageable()
    {
        return this.maxDamage > 0;
    }

    public String toString()
    {
        return "Item{" + this.id + " " + this.name + "}";
    }
}
