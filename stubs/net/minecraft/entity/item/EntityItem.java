// Stand-in for the host game's EntityItem (not the real game): only the members this project calls, written from its callers.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/** A dropped item stack lying (and bobbing) in the world; it despawns after five minutes. */
public class EntityItem extends Entity
{
    private ItemStack entityItem;
    /** Ticks since it was dropped. */
    public int age;
    /** Ticks before a player may pick it up. */
    public int delayBeforeCanPickup;
    /** A random phase for the bob and spin of the drawn item. */
    public float hoverStart;

    public EntityItem(World world, double x, double y, double z, ItemStack stack)
    {
        super(world);
        this.setSize(0.25F, 0.25F);
        this.hoverStart = (float)(Math.random() * Math.PI * 2.0D);
        this.rotationYaw = (float)(Math.random() * 360.0D);
        this.setPosition(x, y, z);
        this.entityItem = stack;
    }

    public ItemStack getEntityItem()
    {
        return this.entityItem;
    }

    public void onUpdate()
    {
        super.onUpdate();
        if (this.delayBeforeCanPickup > 0) --this.delayBeforeCanPickup;
        if (++this.age >= 6000) this.setDead();
    }

    public String getCommandSenderName()
    {
        return this.entityItem == null ? "item" : "item." + this.entityItem.getDisplayName();
    }
}
