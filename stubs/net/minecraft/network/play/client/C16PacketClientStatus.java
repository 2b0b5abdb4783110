// Stand-in for the host game's C16PacketClientStatus (not the real game): only the members this project calls, written from its callers.
package net.minecraft.network.play.client;

import net.minecraft.network.Packet;

public class C16PacketClientStatus extends Packet
{
    public final EnumState status;

    public C16PacketClientStatus(EnumState status)
    {
        this.status = status;
    }

    public String toString()
    {
        return "C16PacketClientStatus{" + this.status + "}";
    }

    public static enum EnumState
    {
        PERFORM_RESPAWN, REQUEST_STATS, OPEN_INVENTORY_ACHIEVEMENT;
    }
}
