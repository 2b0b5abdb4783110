// Stand-in for the host game's C13PacketPlayerAbilities (not the real game): only the members this project calls, written from its callers.
package net.minecraft.network.play.client;

import net.minecraft.entity.player.PlayerCapabilities;
import net.minecraft.network.Packet;

/** The player's abilities as the client holds them (the server only reads the flying flag). */
public class C13PacketPlayerAbilities extends Packet
{
    public final boolean invulnerable, flying, allowFlying, creativeMode;
    public final float flySpeed, walkSpeed;

    public C13PacketPlayerAbilities(PlayerCapabilities c)
    {
        this.invulnerable = c.disableDamage;
        this.flying = c.isFlying;
        this.allowFlying = c.allowFlying;
        this.creativeMode = c.isCreativeMode;
        this.flySpeed = c.getFlySpeed();
        this.walkSpeed = c.getWalkSpeed();
    }
}
