// Stand-in for the host game's EntityFishHook (not the real game): only the members this project calls, written from its callers.
package net.minecraft.entity.projectile;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

/** A fishing rod's hook; field_146042_b is the player holding the rod. */
public class EntityFishHook extends Entity
{
    public EntityPlayer field_146042_b;

    public EntityFishHook(World world, EntityPlayer angler)
    {
        super(world);
        this.setSize(0.25F, 0.25F);
        this.field_146042_b = angler;
    }
}
