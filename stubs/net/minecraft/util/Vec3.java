// Stand-in for the host game's Vec3 (not the real game): only the members this project calls, written from its callers.
package net.minecraft.util;

public class Vec3
{
    public double xCoord;
    public double yCoord;
    public double zCoord;

    public Vec3(double x, double y, double z)
    {
        this.xCoord = x;
        this.yCoord = y;
        this.zCoord = z;
    }

    public String toString()
    {
        return "(" + xCoord + ", " + yCoord + ", " + zCoord + ")";
    }
}
