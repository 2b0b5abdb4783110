// Stand-in for the host game's Session (not the real game): only the members this project calls, written from its callers.
package net.minecraft.util;

import com.mojang.authlib.GameProfile;
import java.util.UUID;

/** The signed-in account: name, id (32 hex digits), access token and account type. */
public class Session
{
    private final String username;
    private final String playerID;
    private final String token;
    private final String type;

    public Session(String username, String playerID, String token, String type)
    {
        this.username = username;
        this.playerID = playerID;
        this.token = token;
        this.type = type;
    }

    public String getUsername()
    {
        return this.username;
    }

    public String getToken()
    {
        return this.token;
    }

    /** The account as a profile. */
    public GameProfile func_148256_e()
    {
        UUID id = null;
        try
        {
            id = UUID.fromString(this.playerID.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
        }
        catch (IllegalArgumentException ignored)
        {
        }
        return new GameProfile(id, this.username);
    }
}
