// Stand-in for the host game's Block (not the real game): only the members this project calls, written from its callers.
package net.minecraft.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.init.Blocks;

/** A block kind with its numeric id; the registry is filled by Blocks. */
public class Block
{
    private static final Map<Integer, Block> BY_ID = new HashMap<Integer, Block>();
    private final int id;
    private final String name;

    public Block(int id, String name)
    {
        this.id = id;
        this.name = name;
        BY_ID.put(id, this);
    }

    public static Block getBlockById(int id)
    {
        Block b = byId().get(id);
        return b != null ? b : Blocks.air;
    }

    public static int getIdFromBlock(Block block)
    {
        return block == null ? 0 : block.id;
    }

    public String getUnlocalizedName()
    {
        return "tile." + this.name;
    }

    private static Map<Integer, Block> byId()
    {
        Blocks.air.getClass(); // makes sure every block is registered
        return BY_ID;
    }

    public String toString()
    {
        return "Block{" + this.id + " " + this.name + "}";
    }
}
