// Stand-in for the host game's Potion (not the real game): only the members this project calls, written from its callers.
package net.minecraft.potion;

public class Potion
{
    public static final Potion[] potionTypes = new Potion[32];
    public static final Potion moveSpeed = new Potion(1, "Speed", false, 0x7CAFC6, 0);
    public static final Potion damageBoost = new Potion(5, "Strength", false, 0x932423, 1);
    public static final Potion heal = new Potion(6, "Instant Health", false, 0xF82423, -1);
    public static final Potion regeneration = new Potion(10, "Regeneration", false, 0xCD5CAB, 2);

    public final int id;
    private final String name;
    private final boolean bad;
    private final int liquidColor;
    private final int iconIndex;

    protected Potion(int id, String name, boolean bad, int liquidColor, int iconIndex)
    {
        this.id = id;
        this.name = name;
        this.bad = bad;
        this.liquidColor = liquidColor;
        this.iconIndex = iconIndex;
        potionTypes[id] = this;
    }

    public int getId()
    {
        return this.id;
    }

    /** The effect's name (the stand-in has no language tables, so it is already readable). */
    public String getName()
    {
        return this.name;
    }

    public boolean hasStatusIcon()
    {
        return this.iconIndex >= 0;
    }

    public int getStatusIconIndex()
    {
        return this.iconIndex;
    }

    public int getLiquidColor()
    {
        return this.liquidColor;
    }
}
