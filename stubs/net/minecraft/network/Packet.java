// Stand-in for the host game's Packet (not the real game): only the members this project calls, written from its callers.
package net.minecraft.network;

/** A message to the server; the stand-in connection keeps the packets the client sends. */
public abstract class Packet
{
    public String toString()
    {
        return getClass().getSimpleName();
    }
}
