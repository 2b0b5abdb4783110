/*
 * One shared holder for an on/off flag plus a scale and XYZ offsets, defaulting to no change;
 * toggle flips only the flag.
 */
package net.minecraft.client;

public class ItemScale
{
    public static ItemScale instance = new ItemScale();
    public boolean isEnabled = false;
    public float scale = 1.0f;
    public float offsetX = 0.0f;
    public float offsetY = 0.0f;
    public float offsetZ = 0.0f;

    private ItemScale() {}

    public void toggle()
    {
        isEnabled = !isEnabled;
    }
}
