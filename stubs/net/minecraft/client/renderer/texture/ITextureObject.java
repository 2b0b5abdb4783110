// Stand-in for the host game's ITextureObject (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.renderer.texture;

/** A GL texture the TextureManager can hold under a ResourceLocation. */
public interface ITextureObject {
    /** Uploads the texture (called once when the manager registers it). */
    void loadTexture() throws java.io.IOException;

    int getGlTextureId();
}
