// Stand-in for the host game's C0CPacketInput (not the real game): only the members this project calls, written from its callers.
package net.minecraft.network.play.client;

import net.minecraft.network.Packet;

/** Steering input while riding. */
public class C0CPacketInput extends Packet
{
    public final float strafe, forward;
    public final boolean jump, sneak;

    public C0CPacketInput(float strafe, float forward, boolean jump, boolean sneak)
    {
        this.strafe = strafe;
        this.forward = forward;
        this.jump = jump;
        this.sneak = sneak;
    }
}
