// Stand-in for the host game's C07PacketPlayerDigging (not the real game): only the members this project calls, written from its callers.
package net.minecraft.network.play.client;

import net.minecraft.network.Packet;

/** Digging status (0 start, 1 cancel, 2 finish, 3 drop stack, 4 drop item, 5 release use) at a block face. */
public class C07PacketPlayerDigging extends Packet
{
    public final int status, x, y, z, face;

    public C07PacketPlayerDigging(int status, int x, int y, int z, int face)
    {
        this.status = status;
        this.x = x;
        this.y = y;
        this.z = z;
        this.face = face;
    }

    public String toString()
    {
        return "C07PacketPlayerDigging{status=" + this.status + " " + this.x + "," + this.y + "," + this.z + " face=" + this.face + "}";
    }
}
