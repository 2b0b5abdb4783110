// Stand-in for the host game's EntityMinecart (not the real game): only the members this project calls, written from its callers.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityMinecart extends Entity
{
    public EntityMinecart(World world)
    {
        super(world);
    }
}
