// Stand-in for the host game's DynamicTexture (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

/** A texture backed by an ARGB int array that callers edit and re-upload. */
public class DynamicTexture implements ITextureObject {
    private final int[] textureData;
    private final int width;
    private final int height;
    private int glTextureId = -1;

    public DynamicTexture(BufferedImage image) {
        this(image.getWidth(), image.getHeight());
        image.getRGB(0, 0, width, height, textureData, 0, width);
        updateDynamicTexture();
    }

    public DynamicTexture(int width, int height) {
        this.width = width;
        this.height = height;
        this.textureData = new int[width * height];
        TextureUtil.allocateTexture(getGlTextureId(), width, height);
    }

    @Override
    public void loadTexture() {
    }

    public void updateDynamicTexture() {
        TextureUtil.uploadTexture(getGlTextureId(), textureData, width, height);
    }

    public int[] getTextureData() {
        return textureData;
    }

    @Override
    public int getGlTextureId() {
        if (glTextureId == -1) glTextureId = TextureUtil.glGenTextures();
        return glTextureId;
    }
}
