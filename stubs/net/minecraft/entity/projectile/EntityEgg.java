// Stand-in for the host game's EntityEgg (not the real game): only the members this project calls, written from its callers.
package net.minecraft.entity.projectile;

import net.minecraft.world.World;

public class EntityEgg extends EntityThrowable
{
    public EntityEgg(World world)
    {
        super(world);
    }
}
