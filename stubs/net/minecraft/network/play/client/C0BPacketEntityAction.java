// Stand-in for the host game's C0BPacketEntityAction (not the real game): only the members this project calls, written from its callers.
package net.minecraft.network.play.client;

import net.minecraft.entity.Entity;
import net.minecraft.network.Packet;

/** An entity action: 1/2 sneak on/off, 3 leave bed, 4/5 sprint on/off, 6 horse jump (with strength), 7 horse inventory. */
public class C0BPacketEntityAction extends Packet
{
    public final int entityId;
    public final int action;
    public final int auxData;

    public C0BPacketEntityAction(Entity entity, int action)
    {
        this(entity, action, 0);
    }

    public C0BPacketEntityAction(Entity entity, int action, int auxData)
    {
        this.entityId = entity.getEntityId();
        this.action = action;
        this.auxData = auxData;
    }

    public String toString()
    {
        return "C0BPacketEntityAction{entity=" + this.entityId + " action=" + this.action + " aux=" + this.auxData + "}";
    }
}
