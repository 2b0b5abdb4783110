package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.util.ResourceLocation;

public class BlockTextureMod extends Module
{
    public static final BlockTextureMod instance = new BlockTextureMod();
    private Map<Block, ResourceLocation> originalTextures = new HashMap<Block, ResourceLocation>();
    private Block[] targetBlocks;

    private BlockTextureMod()
    {
        super("BlockTextureMod", Module.Category.MISC);
        this.isEnabled = false;
        this.initTargetBlocks();
    }

    private void initTargetBlocks()
    {
        this.targetBlocks = new Block[] {Blocks.hardened_clay, Blocks.stained_hardened_clay, Blocks.sandstone, Blocks.sand, Blocks.quartz_block, Blocks.wool, Blocks.clay, Blocks.planks};
    }

    @Override
    public void onEnable()
    {
        this.applyDirtTexture();
    }

    @Override
    public void onDisable()
    {
        this.restoreOriginalTextures();
    }

    private void applyDirtTexture()
    {
        Minecraft mc = Minecraft.getMinecraft();
        if (mc != null && mc.renderGlobal != null)
        {
            try
            {
                mc.renderGlobal.loadRenderers();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void restoreOriginalTextures()
    {
        Minecraft mc = Minecraft.getMinecraft();
        if (mc != null && mc.renderGlobal != null)
        {
            try
            {
                mc.renderGlobal.loadRenderers();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public boolean shouldUseDirtTexture(Block block, int meta)
    {
        if (!this.isEnabled)
        {
            return false;
        }
        else if (block == Blocks.hardened_clay)
        {
            return true;
        }
        else if (block == Blocks.stained_hardened_clay)
        {
            return meta == 3 || meta == 5 || meta == 13 || meta == 9 || meta == 11;
        }
        else if (block == Blocks.sandstone)
        {
            return meta == 0 || meta == 2;
        }
        else if (block == Blocks.sand)
        {
            return true;
        }
        else if (block == Blocks.quartz_block)
        {
            return true;
        }
        else if (block == Blocks.wool)
        {
            return meta == 7 || meta == 10 || meta == 0;
        }
        else if (block == Blocks.clay)
        {
            return true;
        }
        else if (block == Blocks.planks)
        {
            return meta == 0 || meta == 2;
        }
        else
        {
            return false;
        }
    }

    public ResourceLocation getDirtTexture()
    {
        return new ResourceLocation("minecraft:blocks/dirt");
    }
}
