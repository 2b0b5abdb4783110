// Stand-in for the host game's ActiveRenderInfo (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.renderer;

/** Camera offset from the render position for the current frame (set by EntityRenderer). */
public class ActiveRenderInfo {
    public static float objectX;
    public static float objectY;
    public static float objectZ;
}
