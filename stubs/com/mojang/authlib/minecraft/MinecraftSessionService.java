// Stand-in for the host game's MinecraftSessionService (not the real game): only the members this project calls, written from its callers.
package com.mojang.authlib.minecraft;

import java.util.Collections;
import java.util.Map;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.exceptions.AuthenticationUnavailableException;

/**
 * The account session service, offline: there is no session server to ask, so profiles have no textures,
 * filling a profile returns it unchanged, and joining a server cannot be vouched for (it throws).
 */
public class MinecraftSessionService
{
    public Map<MinecraftProfileTexture.Type, MinecraftProfileTexture> getTextures(GameProfile profile, boolean requireSecure)
    {
        return Collections.emptyMap();
    }

    public GameProfile fillProfileProperties(GameProfile profile, boolean requireSecure)
    {
        return profile;
    }

    public void joinServer(GameProfile profile, String accessToken, String serverId) throws AuthenticationUnavailableException
    {
        throw new AuthenticationUnavailableException("no session server in this stand-in");
    }
}
