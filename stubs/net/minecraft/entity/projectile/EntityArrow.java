// Stand-in for the host game's EntityArrow (not the real game): only the members this project calls, written from its callers.
package net.minecraft.entity.projectile;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

/** An arrow: flies until it sticks in the ground, where it stays. */
public class EntityArrow extends Entity
{
    public Entity shootingEntity;
    private boolean inGround;

    public EntityArrow(World world, Entity shooter)
    {
        super(world);
        this.setSize(0.5F, 0.5F);
        this.shootingEntity = shooter;
    }

    public boolean isInGround()
    {
        return this.inGround;
    }

    public void onUpdate()
    {
        if (this.inGround)
        {
            this.onEntityUpdate();
            if (this.ticksExisted > 1200) this.setDead();
            return;
        }
        super.onUpdate();
        if (this.onGround)
        {
            this.inGround = true;
            this.motionX = this.motionY = this.motionZ = 0.0D;
        }
    }
}
