// Stand-in for the host game's EntityThrowable (not the real game): only the members this project calls, written from its callers.
package net.minecraft.entity.projectile;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

/** A thrown projectile (snowball, egg, ender pearl). */
public abstract class EntityThrowable extends Entity
{
    public EntityThrowable(World world)
    {
        super(world);
        this.setSize(0.25F, 0.25F);
    }

    /** A throwable is used up where it lands. */
    public void onUpdate()
    {
        super.onUpdate();
        if (this.onGround) this.setDead();
    }
}
