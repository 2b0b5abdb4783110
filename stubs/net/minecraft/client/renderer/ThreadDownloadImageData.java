// Stand-in for the host game's ThreadDownloadImageData (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.renderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.texture.ITextureObject;
import net.minecraft.client.renderer.texture.TextureUtil;
import net.minecraft.util.ResourceLocation;

/**
 * A texture whose image comes from a cache file or, failing that, from a URL fetched on its own
 * thread. Until the image is there the fallback resource (or the missing-texture checker) shows.
 * The GL upload happens on the render thread, the next time the texture is bound.
 */
public class ThreadDownloadImageData implements ITextureObject {
    private final File cacheFile;
    private final String imageUrl;
    private final ResourceLocation fallback;
    private final IImageBuffer imageBuffer;
    private volatile BufferedImage pendingImage;
    private int glTextureId = -1;
    private Thread downloader;

    public ThreadDownloadImageData(File cacheFile, String imageUrl, ResourceLocation fallback, IImageBuffer imageBuffer) {
        this.cacheFile = cacheFile;
        this.imageUrl = imageUrl;
        this.fallback = fallback;
        this.imageBuffer = imageBuffer;
    }

    @Override
    public void loadTexture() {
        TextureUtil.uploadTextureImage(id(), fallbackImage());
        if (cacheFile != null && cacheFile.isFile()) {
            try {
                setImage(ImageIO.read(cacheFile));
                return;
            } catch (Exception e) {
                System.err.println("[ThreadDownloadImageData] unreadable cache " + cacheFile + ": " + e);
            }
        }
        if (downloader == null && imageUrl != null) {
            downloader = new Thread(this::download, "Texture Downloader");
            downloader.setDaemon(true);
            downloader.start();
        }
    }

    @Override
    public int getGlTextureId() {
        BufferedImage img = pendingImage;
        if (img != null) {
            pendingImage = null;
            TextureUtil.uploadTextureImage(id(), img);
        }
        return id();
    }

    private int id() {
        if (glTextureId == -1) glTextureId = TextureUtil.glGenTextures();
        return glTextureId;
    }

    private void setImage(BufferedImage image) {
        if (image == null) return;
        if (imageBuffer != null) {
            BufferedImage parsed = imageBuffer.parseUserSkin(image);
            if (parsed != null) image = parsed;
        }
        pendingImage = image;
        if (imageBuffer != null) imageBuffer.func_152634_a();
    }

    private void download() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            if (conn.getResponseCode() / 100 != 2) {
                System.err.println("[ThreadDownloadImageData] " + imageUrl + " answered " + conn.getResponseCode());
                return;
            }
            BufferedImage image;
            try (InputStream in = conn.getInputStream()) {
                image = ImageIO.read(in);
            }
            if (image == null) return;
            if (cacheFile != null) {
                File dir = cacheFile.getParentFile();
                if (dir != null) dir.mkdirs();
                ImageIO.write(image, "png", cacheFile);
            }
            setImage(image);
        } catch (Exception e) {
            System.err.println("[ThreadDownloadImageData] could not download " + imageUrl + ": " + e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private BufferedImage fallbackImage() {
        if (fallback != null) {
            try (InputStream in = ThreadDownloadImageData.class.getResourceAsStream(fallback.getClasspathPath())) {
                if (in != null) {
                    BufferedImage img = ImageIO.read(in);
                    if (img != null) return img;
                }
            } catch (Exception ignored) {
                // the checker below shows instead
            }
        }
        return TextureUtil.missingImage();
    }
}
