// Stand-in for the host game's NBTTagCompound (not the real game): only the members this project calls, written from its callers.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class NBTTagCompound extends NBTBase
{
    private final Map<String, NBTBase> tags = new LinkedHashMap<String, NBTBase>();

    public byte getId()
    {
        return 10;
    }

    void write(DataOutput out) throws IOException
    {
        for (Map.Entry<String, NBTBase> e : this.tags.entrySet())
        {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    void read(DataInput in, int depth) throws IOException
    {
        if (depth > 512) throw new IOException("NBT nested too deep");
        this.tags.clear();
        byte type;
        while ((type = in.readByte()) != 0)
        {
            String key = in.readUTF();
            NBTBase tag = create(type);
            tag.read(in, depth + 1);
            this.tags.put(key, tag);
        }
    }

    public NBTBase copy()
    {
        NBTTagCompound c = new NBTTagCompound();
        for (Map.Entry<String, NBTBase> e : this.tags.entrySet())
        {
            c.tags.put(e.getKey(), e.getValue().copy());
        }
        return c;
    }

    public boolean hasKey(String key)
    {
        return this.tags.containsKey(key);
    }

    public void setTag(String key, NBTBase tag)
    {
        this.tags.put(key, tag);
    }

    public void setByte(String key, byte v)
    {
        this.tags.put(key, new NBTPrimitive((byte)1, v));
    }

    public void setShort(String key, short v)
    {
        this.tags.put(key, new NBTPrimitive((byte)2, v));
    }

    public void setInteger(String key, int v)
    {
        this.tags.put(key, new NBTPrimitive((byte)3, v));
    }

    public void setLong(String key, long v)
    {
        this.tags.put(key, new NBTPrimitive((byte)4, v));
    }

    public void setString(String key, String v)
    {
        this.tags.put(key, new NBTPrimitive((byte)8, v));
    }

    private Object value(String key)
    {
        NBTBase t = this.tags.get(key);
        return t instanceof NBTPrimitive ? ((NBTPrimitive)t).value : null;
    }

    public byte getByte(String key)
    {
        Object v = value(key);
        return v instanceof Number ? ((Number)v).byteValue() : 0;
    }

    public short getShort(String key)
    {
        Object v = value(key);
        return v instanceof Number ? ((Number)v).shortValue() : 0;
    }

    public int getInteger(String key)
    {
        Object v = value(key);
        return v instanceof Number ? ((Number)v).intValue() : 0;
    }

    public long getLong(String key)
    {
        Object v = value(key);
        return v instanceof Number ? ((Number)v).longValue() : 0L;
    }

    public String getString(String key)
    {
        Object v = value(key);
        return v instanceof String ? (String)v : "";
    }

    public NBTTagCompound getCompoundTag(String key)
    {
        NBTBase t = this.tags.get(key);
        return t instanceof NBTTagCompound ? (NBTTagCompound)t : new NBTTagCompound();
    }

    /** The list under key if its elements have the given type id, else an empty list. */
    public NBTTagList getTagList(String key, int type)
    {
        NBTBase t = this.tags.get(key);
        if (t instanceof NBTTagList && (((NBTTagList)t).tagCount() == 0 || ((NBTTagList)t).getTagType() == type))
        {
            return (NBTTagList)t;
        }
        return new NBTTagList();
    }

    public String toString()
    {
        return this.tags.toString();
    }
}
