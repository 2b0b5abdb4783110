// Stand-in for the host game's IImageBuffer (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.renderer;

import java.awt.image.BufferedImage;

/** Reworks a downloaded image before it becomes a texture, and hears when it is ready. */
public interface IImageBuffer {
    BufferedImage parseUserSkin(BufferedImage image);

    /** Called once the downloaded image has been set. */
    void func_152634_a();
}
