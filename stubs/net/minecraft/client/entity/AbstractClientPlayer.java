// Stand-in for the host game's AbstractClientPlayer (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.milltina.MilltinaSkinPatch;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

/** A player as the client sees it, with the skin to draw it in. */
public abstract class AbstractClientPlayer extends EntityPlayer
{
    public static final ResourceLocation DEFAULT_SKIN = new ResourceLocation("textures/entity/steve.png");
    /** The 50 ms time bucket in which this player was last found to wear no cosmetic (set by the project). */
    public long noCosmeticSlot = -1L;

    public AbstractClientPlayer(World world, GameProfile profile)
    {
        super(world, profile);
    }

    /** The skin to draw: the project's local skin override when it has one, else the default skin. */
    public ResourceLocation getLocationSkin()
    {
        ResourceLocation override = MilltinaSkinPatch.getOverrideSkin(this);
        return override != null ? override : DEFAULT_SKIN;
    }
}
