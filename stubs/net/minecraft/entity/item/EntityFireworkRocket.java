// Stand-in for the host game's EntityFireworkRocket (not the real game): only the members this project calls, written from its callers.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

/** A rocket flies up without gravity. */
public class EntityFireworkRocket extends Entity
{
    public EntityFireworkRocket(World world)
    {
        super(world);
        this.hasGravity = false;
    }
}
