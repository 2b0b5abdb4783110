// Stand-in for the host game's EntityLiving (not the real game): only the members this project calls, written from its callers.
package net.minecraft.entity;

import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/** A mob: a living entity that may carry a name tag. */
public class EntityLiving extends EntityLivingBase
{
    private String customNameTag = "";

    public EntityLiving(World world)
    {
        super(world);
    }

    public ItemStack getHeldItem()
    {
        return null;
    }

    public void setCustomNameTag(String name)
    {
        this.customNameTag = name == null ? "" : name;
    }

    public boolean hasCustomNameTag()
    {
        return !this.customNameTag.isEmpty();
    }

    public boolean getAlwaysRenderNameTag()
    {
        return false;
    }

    public String getCommandSenderName()
    {
        return this.hasCustomNameTag() ? this.customNameTag : super.getCommandSenderName();
    }
}
