// Stand-in for the host game's ItemArmor (not the real game): only the members this project calls, written from its callers.
package net.minecraft.item;

public class ItemArmor extends Item
{
    /** 0 helmet, 1 chestplate, 2 leggings, 3 boots. */
    public final int armorType;
    public final int damageReduceAmount;

    public ItemArmor(int id, String name, String displayName, int armorType, int damageReduceAmount, int maxDamage)
    {
        super(id, name, displayName);
        this.armorType = armorType;
        this.damageReduceAmount = damageReduceAmount;
        this.setMaxDamage(maxDamage);
    }
}
