/*
 * While the FreeLook key is held the view can be turned freely; on release the player looks the
 * way they did when the key went down, so the body keeps its direction.
 */
package net.minecraft.client;

import net.minecraft.client.entity.EntityClientPlayerMP;

import org.lwjgl.input.Keyboard;

public class FreeLook extends Module {
    public static final FreeLook instance = new FreeLook();

    /** Key held for free look; set by GuiFreeLookKeyEdit. */
    public int keyCode = Keyboard.KEY_LMENU;

    private boolean looking;
    private float savedYaw;
    private float savedPitch;

    private FreeLook() {
        super("FreeLook", Category.VISUALS);
    }

    @Override
    public void onDisable() {
        release();
    }

    /** Called every client tick through ModuleRegistry.onClientTick. */
    public void onTick() {
        Minecraft mc = Minecraft.getMinecraft();
        EntityClientPlayerMP player = mc == null ? null : mc.thePlayer;
        boolean held = isEnabled && player != null && mc.currentScreen == null
                && keyCode > 0 && keyCode < 256 && Keyboard.isKeyDown(keyCode);
        if (held && !looking) {
            looking = true;
            savedYaw = player.rotationYaw;
            savedPitch = player.rotationPitch;
        } else if (!held && looking) {
            release();
        }
    }

    private void release() {
        if (!looking) return;
        looking = false;
        EntityClientPlayerMP player = Minecraft.getMinecraft().thePlayer;
        if (player == null) return;
        player.rotationYaw = savedYaw;
        player.rotationPitch = savedPitch;
    }
}
