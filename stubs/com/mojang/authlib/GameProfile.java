// Stand-in for the host game's GameProfile (not the real game): only the members this project calls, written from its callers.
package com.mojang.authlib;

import java.util.UUID;

/** A player's account identity: id and name. */
public class GameProfile
{
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public UUID getId()
    {
        return this.id;
    }

    public String getName()
    {
        return this.name;
    }

    public String toString()
    {
        return "GameProfile{" + this.id + ", " + this.name + "}";
    }
}
