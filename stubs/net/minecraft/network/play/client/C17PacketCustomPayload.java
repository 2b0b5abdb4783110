// Stand-in for the host game's C17PacketCustomPayload (not the real game): only the members this project calls, written from its callers.
package net.minecraft.network.play.client;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;

/** Data on a named plugin channel, e.g. "MC|Brand" with the client brand as a protocol string. */
public class C17PacketCustomPayload extends Packet
{
    private final String channel;
    private final byte[] data;

    public C17PacketCustomPayload(String channel, PacketBuffer data)
    {
        this(channel, data.readableBytesCopy());
    }

    public C17PacketCustomPayload(String channel, byte[] data)
    {
        if (data.length >= 32767) throw new IllegalArgumentException("Payload may not be larger than 32767 bytes");
        this.channel = channel;
        this.data = data;
    }

    public String getChannel()
    {
        return this.channel;
    }

    public byte[] getData()
    {
        return this.data;
    }

    public String toString()
    {
        return "C17PacketCustomPayload{" + this.channel + ", " + new String(this.data, StandardCharsets.UTF_8).replaceAll("\\p{Cntrl}", "?") + "}";
    }
}
