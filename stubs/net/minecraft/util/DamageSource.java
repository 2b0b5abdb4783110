// Stand-in for the host game's DamageSource (not the real game): only the members this project calls, written from its callers.
package net.minecraft.util;

public class DamageSource
{
    public final String damageType;

    public DamageSource(String type)
    {
        this.damageType = type;
    }
}
