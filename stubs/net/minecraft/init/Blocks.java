// Stand-in for the host game's Blocks (not the real game): only the members this project calls, written from its callers.
package net.minecraft.init;

import net.minecraft.block.Block;

public class Blocks
{
    public static final Block air = new Block(0, "air");
    public static final Block stone = new Block(1, "stone");
    public static final Block planks = new Block(5, "planks");
    public static final Block sand = new Block(12, "sand");
    public static final Block sandstone = new Block(24, "sandstone");
    public static final Block web = new Block(30, "web");
    public static final Block wool = new Block(35, "wool");
    public static final Block torch = new Block(50, "torch");
    public static final Block fire = new Block(51, "fire");
    public static final Block unlit_redstone_torch = new Block(75, "unlit_redstone_torch");
    public static final Block redstone_torch = new Block(76, "redstone_torch");
    public static final Block clay = new Block(82, "clay");
    public static final Block redstone_block = new Block(152, "redstone_block");
    public static final Block quartz_block = new Block(155, "quartz_block");
    public static final Block stained_hardened_clay = new Block(159, "stained_hardened_clay");
    public static final Block hardened_clay = new Block(172, "hardened_clay");
}
