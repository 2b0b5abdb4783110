// Stand-in for the host game's FoodStats (not the real game): only the members this project calls, written from its callers.
package net.minecraft.util;

/** Hunger (0-20) and saturation (never above the hunger level). */
public class FoodStats
{
    private int foodLevel = 20;
    private float foodSaturationLevel = 5.0F;

    public int getFoodLevel()
    {
        return this.foodLevel;
    }

    public float getSaturationLevel()
    {
        return this.foodSaturationLevel;
    }

    public void setFoodLevel(int level)
    {
        this.foodLevel = Math.max(0, Math.min(20, level));
        this.foodSaturationLevel = Math.min(this.foodSaturationLevel, this.foodLevel);
    }

    public void setFoodSaturationLevel(float level)
    {
        this.foodSaturationLevel = Math.max(0.0F, Math.min(level, this.foodLevel));
    }
}
