/*
 * Size factors for dropped valuable items: one global factor and one per item kind, mirrored
 * from the ValuableItems settings. The item renderer reads them while the module is on.
 */
package net.minecraft.client;

public class ValuableItemsModule extends Module {
    public static final ValuableItemsModule instance = new ValuableItemsModule();

    public float globalScale = 1.0F;
    public float goldenAppleScale = 2.0F;
    public float enchantedGappleScale = 2.5F;
    public float diamondScale = 2.0F;
    public float emeraldScale = 2.0F;
    public float netherStarScale = 2.5F;
    public float enderPearlScale = 1.5F;
    public float enchantedBookScale = 1.8F;
    public float ironIngotScale = 1.3F;
    public float goldIngotScale = 1.5F;

    private ValuableItemsModule() {
        super("ValuableItems", Category.VISUALS);
    }
}
