// Stand-in for the host game's C01PacketChatMessage (not the real game): only the members this project calls, written from its callers.
package net.minecraft.network.play.client;

import net.minecraft.network.Packet;

/** A chat line or command the player sends (at most 100 characters). */
public class C01PacketChatMessage extends Packet
{
    private final String message;

    public C01PacketChatMessage(String message)
    {
        this.message = message.length() > 100 ? message.substring(0, 100) : message;
    }

    public String getMessage()
    {
        return this.message;
    }

    public String toString()
    {
        return "C01PacketChatMessage{" + this.message + "}";
    }
}
