/*
 * Keeps the player sprinting while the module is on: each client tick, a player walking forward
 * who is not sneaking and not too hungry to sprint is set sprinting.
 */
package net.minecraft.client;

import net.minecraft.client.entity.EntityClientPlayerMP;

public class Sprint extends Module {
    public static final Sprint instance = new Sprint();

    private Sprint() {
        super("Sprint", Category.MISC);
    }

    /** Called every client tick through ModuleRegistry.onClientTick. */
    public void onTick() {
        if (!isEnabled) return;
        EntityClientPlayerMP player = Minecraft.getMinecraft().thePlayer;
        if (player == null) return;
        // The game itself allows sprinting only above six food points.
        if (player.moveForward > 0.0F && !player.isSneaking()
                && player.getFoodStats().getFoodLevel() > 6) {
            player.setSprinting(true);
        }
    }
}
