// Stand-in for the host game's CompressedStreamTools (not the real game): only the members this project calls, written from its callers.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Gzip-compressed binary NBT with one named root compound. */
public class CompressedStreamTools
{
    public static NBTTagCompound readCompressed(InputStream in) throws IOException
    {
        DataInputStream din = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
        if (din.readByte() != 10)
        {
            throw new IOException("root tag must be a compound");
        }
        din.readUTF();
        NBTTagCompound tag = new NBTTagCompound();
        try
        {
            tag.read(din, 0);
        }
        catch (NBTBase.IOExceptionWrapper e)
        {
            throw new IOException(e.getMessage());
        }
        return tag;
    }

    public static void writeCompressed(NBTTagCompound tag, OutputStream out) throws IOException
    {
        DataOutputStream dout = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
        dout.writeByte(10);
        dout.writeUTF("");
        tag.write(dout);
        dout.close();
    }
}
