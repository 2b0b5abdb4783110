// Stand-in for the host game's EntityOtherPlayerMP (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.World;

/** Another player in the world, moved by what the server tells. */
public class EntityOtherPlayerMP extends AbstractClientPlayer
{
    public EntityOtherPlayerMP(World world, GameProfile profile)
    {
        super(world, profile);
    }
}
