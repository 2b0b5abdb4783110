// Stand-in for the host game's EntityEnderPearl (not the real game): only the members this project calls, written from its callers.
package net.minecraft.entity.item;

import net.minecraft.entity.projectile.EntityThrowable;
import net.minecraft.world.World;

public class EntityEnderPearl extends EntityThrowable
{
    public EntityEnderPearl(World world)
    {
        super(world);
    }
}
