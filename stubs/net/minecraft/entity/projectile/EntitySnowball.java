// Stand-in for the host game's EntitySnowball (not the real game): only the members this project calls, written from its callers.
package net.minecraft.entity.projectile;

import net.minecraft.world.World;

public class EntitySnowball extends EntityThrowable
{
    public EntitySnowball(World world)
    {
        super(world);
    }
}
