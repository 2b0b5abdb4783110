// Stand-in for the host game's C0APacketAnimation (not the real game): only the members this project calls, written from its callers.
package net.minecraft.network.play.client;

import net.minecraft.entity.Entity;
import net.minecraft.network.Packet;

/** An entity's animation (1 = arm swing). */
public class C0APacketAnimation extends Packet
{
    public final int entityId;
    public final int animation;

    public C0APacketAnimation(Entity entity, int animation)
    {
        this.entityId = entity.getEntityId();
        this.animation = animation;
    }

    public String toString()
    {
        return "C0APacketAnimation{entity=" + this.entityId + " animation=" + this.animation + "}";
    }
}
