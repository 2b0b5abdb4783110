// Stand-in for the host game's TextureUtil (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/** Plain GL texture helpers: ARGB int arrays go up as BGRA / UNSIGNED_INT_8_8_8_8_REV. */
public class TextureUtil {

    public static int glGenTextures() {
        return GL11.glGenTextures();
    }

    public static void deleteTexture(int id) {
        if (id > 0) GL11.glDeleteTextures(id);
    }

    /** Binds the texture and reserves w x h RGBA storage with nearest filtering. */
    public static void allocateTexture(int id, int width, int height) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, width, height, 0,
                GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, (IntBuffer) null);
    }

    /** Uploads ARGB pixels into an allocated texture of the same size. */
    public static void uploadTexture(int id, int[] argb, int width, int height) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        IntBuffer buf = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
        buf.put(argb, 0, width * height).flip();
        GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, width, height,
                GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, buf);
    }

    /** Allocates and uploads a whole image into the texture id; returns the id. */
    public static int uploadTextureImage(int id, BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
        allocateTexture(id, w, h);
        uploadTexture(id, argb, w, h);
        return id;
    }

    /** A visible magenta/black checker used where an image is missing. */
    public static BufferedImage missingImage() {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++)
                img.setRGB(x, y, ((x < 8) ^ (y < 8)) ? 0xFFF800F8 : 0xFF000000);
        return img;
    }
}
