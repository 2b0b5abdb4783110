/*
 * On/off state of the clear blocks view; the block renderer reads isEnabled. Switching reloads
 * the world renderers so the blocks are redrawn.
 */
package net.minecraft.client;

public class ClearAllBlocks extends Module {
    public static final ClearAllBlocks instance = new ClearAllBlocks();

    private ClearAllBlocks() {
        super("ClearAllBlocks", Category.VISUALS);
    }

    @Override
    public void onEnable() {
        ClearGlass.reloadWorld();
    }

    @Override
    public void onDisable() {
        ClearGlass.reloadWorld();
    }
}
