// Stand-in for the host game's MathHelper (not the real game): only the members this project calls, written from its callers.
package net.minecraft.util;

public class MathHelper
{
    public static float sin(float a)
    {
        return (float)Math.sin(a);
    }

    public static float cos(float a)
    {
        return (float)Math.cos(a);
    }

    public static int floor_double(double v)
    {
        return (int)Math.floor(v);
    }
}
