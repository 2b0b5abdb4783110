// Stand-in for the host game's NBTBase (not the real game): only the members this project calls, written from its callers.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** A tag of the binary NBT format: each kind knows its type id and how to write and read its payload. */
public abstract class NBTBase
{
    public abstract byte getId();

    abstract void write(DataOutput out) throws IOException;

    abstract void read(DataInput in, int depth) throws IOException;

    public abstract NBTBase copy();

    static NBTBase create(byte type)
    {
        switch (type)
        {
            case 1: return new NBTPrimitive(type, (byte)0);
            case 2: return new NBTPrimitive(type, (short)0);
            case 3: return new NBTPrimitive(type, 0);
            case 4: return new NBTPrimitive(type, 0L);
            case 5: return new NBTPrimitive(type, 0.0F);
            case 6: return new NBTPrimitive(type, 0.0D);
            case 8: return new NBTPrimitive(type, "");
            case 9: return new NBTTagList();
            case 10: return new NBTTagCompound();
            default: throw new IOExceptionWrapper("unsupported NBT tag type " + type);
        }
    }

    static final class IOExceptionWrapper extends RuntimeException
    {
        IOExceptionWrapper(String msg)
        {
            super(msg);
        }
    }

    /** Byte, short, int, long, float, double and string tags: one value of a Java type. */
    static final class NBTPrimitive extends NBTBase
    {
        final byte type;
        Object value;

        NBTPrimitive(byte type, Object value)
        {
            this.type = type;
            this.value = value;
        }

        public byte getId()
        {
            return this.type;
        }

        void write(DataOutput out) throws IOException
        {
            switch (this.type)
            {
                case 1: out.writeByte((Byte)this.value); break;
                case 2: out.writeShort((Short)this.value); break;
                case 3: out.writeInt((Integer)this.value); break;
                case 4: out.writeLong((Long)this.value); break;
                case 5: out.writeFloat((Float)this.value); break;
                case 6: out.writeDouble((Double)this.value); break;
                default: out.writeUTF((String)this.value); break;
            }
        }

        void read(DataInput in, int depth) throws IOException
        {
            switch (this.type)
            {
                case 1: this.value = in.readByte(); break;
                case 2: this.value = in.readShort(); break;
                case 3: this.value = in.readInt(); break;
                case 4: this.value = in.readLong(); break;
                case 5: this.value = in.readFloat(); break;
                case 6: this.value = in.readDouble(); break;
                default: this.value = in.readUTF(); break;
            }
        }

        public NBTBase copy()
        {
            return new NBTPrimitive(this.type, this.value);
        }

        public String toString()
        {
            return String.valueOf(this.value);
        }
    }
}
