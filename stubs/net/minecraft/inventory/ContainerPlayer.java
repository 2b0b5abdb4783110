// Stand-in for the host game's ContainerPlayer (not the real game): only the members this project calls, written from its callers.
package net.minecraft.inventory;

import net.minecraft.entity.player.InventoryPlayer;

/** The player's own inventory window (window 0), open whenever no other window is. */
public class ContainerPlayer extends Container
{
    public final InventoryPlayer inventory;

    public ContainerPlayer(InventoryPlayer inventory)
    {
        this.inventory = inventory;
        this.windowId = 0;
    }
}
