// Stand-in for the host game's EntityXPOrb (not the real game): only the members this project calls, written from its callers.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityXPOrb extends Entity
{
    public EntityXPOrb(World world)
    {
        super(world);
    }
}
