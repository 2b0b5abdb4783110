// Stand-in for the host game's ContainerChest (not the real game): only the members this project calls, written from its callers.
package net.minecraft.inventory;

/** A chest window: the chest's slots above the player's inventory. */
public class ContainerChest extends Container
{
    private final IInventory upper;
    private final IInventory lowerChestInventory;

    public ContainerChest(IInventory playerInventory, IInventory chestInventory)
    {
        this.upper = playerInventory;
        this.lowerChestInventory = chestInventory;
    }

    /** The chest's own slots. */
    public IInventory getLowerChestInventory()
    {
        return this.lowerChestInventory;
    }
}
