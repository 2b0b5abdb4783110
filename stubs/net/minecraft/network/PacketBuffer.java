// Stand-in for the host game's PacketBuffer (not the real game): only the members this project calls, written from its callers.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

/** A netty byte buffer with the protocol's VarInt and string encodings. */
public class PacketBuffer
{
    private final ByteBuf buf;

    public PacketBuffer(ByteBuf buf)
    {
        this.buf = buf;
    }

    public ByteBuf getBuffer()
    {
        return this.buf;
    }

    /** Seven bits a byte, low bits first; the top bit says another byte follows. */
    public void writeVarIntToBuffer(int value)
    {
        while ((value & -128) != 0)
        {
            this.buf.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        this.buf.writeByte(value);
    }

    public int readVarIntFromBuffer()
    {
        int value = 0;
        for (int shift = 0; ; shift += 7)
        {
            if (shift > 28) throw new RuntimeException("VarInt too big");
            byte b = this.buf.readByte();
            value |= (b & 127) << shift;
            if ((b & 128) == 0) return value;
        }
    }

    /** The string as UTF-8 after its byte length as a VarInt. */
    public void writeStringToBuffer(String s)
    {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 32767) throw new IllegalArgumentException("String too big (" + bytes.length + " bytes)");
        this.writeVarIntToBuffer(bytes.length);
        this.buf.writeBytes(bytes);
    }

    public String readStringFromBuffer(int maxLength)
    {
        int n = this.readVarIntFromBuffer();
        if (n < 0 || n > maxLength * 4) throw new IllegalArgumentException("String too long: " + n);
        byte[] bytes = new byte[n];
        this.buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** The bytes not read yet, without reading them. */
    public byte[] readableBytesCopy()
    {
        byte[] out = new byte[this.buf.readableBytes()];
        this.buf.getBytes(this.buf.readerIndex(), out);
        return out;
    }
}
