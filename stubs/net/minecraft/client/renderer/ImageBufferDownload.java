// Stand-in for the host game's ImageBufferDownload (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.renderer;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * Brings a skin to the 64x32 layout: the image is copied into a 64x32 ARGB canvas, and the base
 * layer (everything but the hat area at 32..64 x 0..16) is made opaque.
 */
public class ImageBufferDownload implements IImageBuffer {

    @Override
    public BufferedImage parseUserSkin(BufferedImage image) {
        if (image == null) return null;
        BufferedImage out = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics g = out.getGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 64; x++) {
                boolean hat = x >= 32 && y < 16;
                if (!hat) out.setRGB(x, y, out.getRGB(x, y) | 0xFF000000);
            }
        }
        return out;
    }

    @Override
    public void func_152634_a() {
    }
}
