// Stand-in for the host game's MovingSoundMinecartRiding (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.audio;

import net.minecraft.entity.item.EntityMinecart;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;

/** The rolling sound heard while riding a minecart. */
public class MovingSoundMinecartRiding implements ISound
{
    private static final ResourceLocation LOCATION = new ResourceLocation("minecraft:minecart.inside");
    private final EntityPlayer player;
    private final EntityMinecart minecart;

    public MovingSoundMinecartRiding(EntityPlayer player, EntityMinecart minecart)
    {
        this.player = player;
        this.minecart = minecart;
    }

    public ResourceLocation getPositionedSoundLocation() { return LOCATION; }

    public float getVolume() { return 0.0F; }

    public float getPitch() { return 1.0F; }
}
