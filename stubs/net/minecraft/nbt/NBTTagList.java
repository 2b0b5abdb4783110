// Stand-in for the host game's NBTTagList (not the real game): only the members this project calls, written from its callers.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase
{
    private final List<NBTBase> list = new ArrayList<NBTBase>();
    private byte tagType = 0;

    public byte getId()
    {
        return 9;
    }

    public int getTagType()
    {
        return this.tagType;
    }

    void write(DataOutput out) throws IOException
    {
        out.writeByte(this.list.isEmpty() ? 0 : this.tagType);
        out.writeInt(this.list.size());
        for (NBTBase t : this.list)
        {
            t.write(out);
        }
    }

    void read(DataInput in, int depth) throws IOException
    {
        if (depth > 512) throw new IOException("NBT nested too deep");
        this.tagType = in.readByte();
        int n = in.readInt();
        this.list.clear();
        for (int i = 0; i < n; i++)
        {
            NBTBase t = create(this.tagType);
            t.read(in, depth + 1);
            this.list.add(t);
        }
    }

    public NBTBase copy()
    {
        NBTTagList c = new NBTTagList();
        c.tagType = this.tagType;
        for (NBTBase t : this.list)
        {
            c.list.add(t.copy());
        }
        return c;
    }

    /** Adds a tag; every tag of one list must have the same type. */
    public void appendTag(NBTBase tag)
    {
        if (this.list.isEmpty())
        {
            this.tagType = tag.getId();
        }
        else if (tag.getId() != this.tagType)
        {
            return;
        }
        this.list.add(tag);
    }

    public NBTTagCompound getCompoundTagAt(int i)
    {
        if (i >= 0 && i < this.list.size() && this.list.get(i) instanceof NBTTagCompound)
        {
            return (NBTTagCompound)this.list.get(i);
        }
        return new NBTTagCompound();
    }

    public int tagCount()
    {
        return this.list.size();
    }

    public String toString()
    {
        return this.list.toString();
    }
}
