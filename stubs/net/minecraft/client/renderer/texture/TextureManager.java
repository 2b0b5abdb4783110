// Stand-in for the host game's TextureManager (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * Holds GL textures by ResourceLocation. A location bound before anything was registered is loaded
 * as a PNG from the classpath (/assets/domain/path); a missing or unreadable one gets a visible
 * magenta/black checker instead of a crash.
 */
public class TextureManager {
    private final Map<ResourceLocation, ITextureObject> textures = new HashMap<>();
    private final Map<String, Integer> dynamicCounters = new HashMap<>();
    private ITextureObject missing;

    public void bindTexture(ResourceLocation location) {
        ITextureObject tex = textures.get(location);
        if (tex == null) {
            tex = new ClasspathTexture(location);
            loadTexture(location, tex);
            tex = textures.get(location);
        }
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, tex.getGlTextureId());
    }

    /** Registers and uploads the texture; false (and the missing texture in its place) when it fails. */
    public boolean loadTexture(ResourceLocation location, ITextureObject texture) {
        boolean ok = true;
        try {
            texture.loadTexture();
        } catch (Exception e) {
            System.err.println("[TextureManager] failed to load " + location + ": " + e);
            texture = missingTexture();
            ok = false;
        }
        textures.put(location, texture);
        return ok;
    }

    public ITextureObject getTexture(ResourceLocation location) {
        return textures.get(location);
    }

    public ResourceLocation getDynamicTextureLocation(String name, DynamicTexture texture) {
        Integer n = dynamicCounters.merge(name, 1, Integer::sum);
        ResourceLocation location = new ResourceLocation(String.format("dynamic/%s_%d", name, n));
        loadTexture(location, texture);
        return location;
    }

    /** Forgets the location and frees its GL texture. */
    public void func_147645_c(ResourceLocation location) {
        ITextureObject tex = textures.remove(location);
        if (tex != null && tex != missing) TextureUtil.deleteTexture(tex.getGlTextureId());
    }

    private ITextureObject missingTexture() {
        if (missing == null) missing = new DynamicTexture(TextureUtil.missingImage());
        return missing;
    }

    /** A PNG read from the classpath on first bind. */
    private static final class ClasspathTexture implements ITextureObject {
        private final ResourceLocation location;
        private int id = -1;

        ClasspathTexture(ResourceLocation location) {
            this.location = location;
        }

        @Override
        public void loadTexture() throws java.io.IOException {
            BufferedImage image;
            try (InputStream in = TextureManager.class.getResourceAsStream(location.getClasspathPath())) {
                if (in == null) throw new java.io.FileNotFoundException(location.getClasspathPath());
                image = ImageIO.read(in);
            }
            if (image == null) throw new java.io.IOException("not an image: " + location);
            TextureUtil.uploadTextureImage(getGlTextureId(), image);
        }

        @Override
        public int getGlTextureId() {
            if (id == -1) id = TextureUtil.glGenTextures();
            return id;
        }
    }
}
