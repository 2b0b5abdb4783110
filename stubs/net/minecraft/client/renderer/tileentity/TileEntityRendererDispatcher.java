// Stand-in for the host game's TileEntityRendererDispatcher (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.renderer.tileentity;

/** Viewer position for the current frame (set by EntityRenderer). */
public class TileEntityRendererDispatcher {
    public static double staticPlayerX;
    public static double staticPlayerY;
    public static double staticPlayerZ;
}
