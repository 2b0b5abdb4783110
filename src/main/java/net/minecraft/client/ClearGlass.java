/*
 * On/off state of the clear glass view; the block renderer reads isEnabled. Switching reloads the
 * world renderers so the glass is redrawn.
 */
package net.minecraft.client;

public class ClearGlass extends Module {
    public static final ClearGlass instance = new ClearGlass();

    private ClearGlass() {
        super("ClearGlass", Category.VISUALS);
    }

    @Override
    public void onEnable() {
        reloadWorld();
    }

    @Override
    public void onDisable() {
        reloadWorld();
    }

    static void reloadWorld() {
        Minecraft mc = Minecraft.getMinecraft();
        if (mc != null && mc.theWorld != null && mc.renderGlobal != null) mc.renderGlobal.loadRenderers();
    }
}
