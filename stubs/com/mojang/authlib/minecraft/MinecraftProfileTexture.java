// Stand-in for the host game's MinecraftProfileTexture (not the real game): only the members this project calls, written from its callers.
package com.mojang.authlib.minecraft;

/** A skin or cape texture of a profile: its URL, named by the hash at the end of the URL. */
public class MinecraftProfileTexture
{
    private final String url;

    public MinecraftProfileTexture(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return this.url;
    }

    public String getHash()
    {
        int slash = this.url.lastIndexOf('/');
        String last = slash >= 0 ? this.url.substring(slash + 1) : this.url;
        int dot = last.lastIndexOf('.');
        return dot > 0 ? last.substring(0, dot) : last;
    }

    public static enum Type
    {
        SKIN, CAPE;
    }
}
