// Stand-in for the host game's C03PacketPlayer (not the real game): only the members this project calls, written from its callers.
package net.minecraft.network.play.client;

import net.minecraft.network.Packet;

/** The player's ground state, and in the subclasses also its position and/or look. */
public class C03PacketPlayer extends Packet
{
    public double x, minY, stance, z;
    public float yaw, pitch;
    public boolean onGround;
    public boolean moving;
    public boolean rotating;

    public C03PacketPlayer(boolean onGround)
    {
        this.onGround = onGround;
    }

    public String toString()
    {
        return getClass().getSimpleName() + "{" + (this.moving ? this.x + "," + this.minY + "," + this.z + " " : "")
            + (this.rotating ? this.yaw + "/" + this.pitch + " " : "") + "ground=" + this.onGround + "}";
    }

    public static class C04PacketPlayerPosition extends C03PacketPlayer
    {
        public C04PacketPlayerPosition(double x, double minY, double stance, double z, boolean onGround)
        {
            super(onGround);
            this.x = x;
            this.minY = minY;
            this.stance = stance;
            this.z = z;
            this.moving = true;
        }
    }

    public static class C05PacketPlayerLook extends C03PacketPlayer
    {
        public C05PacketPlayerLook(float yaw, float pitch, boolean onGround)
        {
            super(onGround);
            this.yaw = yaw;
            this.pitch = pitch;
            this.rotating = true;
        }
    }

    public static class C06PacketPlayerPosLook extends C03PacketPlayer
    {
        public C06PacketPlayerPosLook(double x, double minY, double stance, double z, float yaw, float pitch, boolean onGround)
        {
            super(onGround);
            this.x = x;
            this.minY = minY;
            this.stance = stance;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
            this.moving = true;
            this.rotating = true;
        }
    }
}
