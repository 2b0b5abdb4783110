/*
 * Reads the PNG named by the milltina.skin system property once and registers two textures from it
 * with the game's texture manager. The first is a 64x64 preview whose base layers are forced
 * opaque. The second is a 64x32 legacy skin passed through the game's skin parser. getOverrideSkin
 * hands out the legacy texture only for the client's own player, and getPreviewSkin hands out the
 * preview; each returns null until init has registered its texture. The volatile flags let a
 * thread other than the one that ran init see the result.
 */
package net.minecraft.client.milltina;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.renderer.ImageBufferDownload;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ResourceLocation;

public final class MilltinaSkinPatch {
    private static final ResourceLocation LOCAL_SKIN_LOCATION =
            new ResourceLocation("milltina/local_skin");
    private static final ResourceLocation LOCAL_SKIN_PREVIEW_LOCATION =
            new ResourceLocation("milltina/local_skin_preview");

    private static volatile boolean initialized = false;
    private static volatile boolean skinLoaded = false;
    private static volatile boolean previewSkinLoaded = false;

    private MilltinaSkinPatch() {}

    /** Loads the skin file named by the {@code milltina.skin} property; runs only once. */
    public static void init() {
        if (initialized) {
            return;
        }
        // The flag is set before any check, so a missing property, a missing file or a failed
        // decode is not retried on later calls.
        initialized = true;

        String skinPath = System.getProperty("milltina.skin");
        if (skinPath == null || skinPath.isEmpty()) {
            return;
        }

        File file = new File(skinPath);
        if (!file.isFile()) {
            System.out.println("[MilltinaSkin] Skin file not found: " + skinPath);
            return;
        }

        try {
            BufferedImage raw = ImageIO.read(file);
            if (raw == null) {
                System.out.println("[MilltinaSkin] Failed to decode skin PNG: " + skinPath);
                return;
            }

            // The preview is registered before the legacy texture, so if the legacy step throws,
            // getPreviewSkin still works while getOverrideSkin keeps returning null.
            BufferedImage previewImage = normalizePreview(raw);
            DynamicTexture previewTexture = new DynamicTexture(previewImage);
            Minecraft.getMinecraft().getTextureManager().loadTexture(LOCAL_SKIN_PREVIEW_LOCATION, previewTexture);
            previewSkinLoaded = true;

            BufferedImage skinImage = normalize(raw);
            // If the parser returns null, the normalized image is used as it is.
            BufferedImage parsed = new ImageBufferDownload().parseUserSkin(skinImage);
            if (parsed == null) {
                parsed = skinImage;
            }
            DynamicTexture jarTexture = new DynamicTexture(parsed);
            Minecraft.getMinecraft().getTextureManager().loadTexture(LOCAL_SKIN_LOCATION, jarTexture);
            skinLoaded = true;
        } catch (Exception e) {
            System.out.println("[MilltinaSkin] Error loading skin: " + e);
        }
    }

    /**
     * Returns a local-skin override for {@code player}, or {@code null}
     * to keep the vanilla skin.
     */
    public static ResourceLocation getOverrideSkin(AbstractClientPlayer player) {
        if (!skinLoaded || player == null) {
            return null;
        }
        Minecraft mc = Minecraft.getMinecraft();
        if (mc == null) {
            return null;
        }
        // This is an identity check against the client's own player object, so every other player
        // keeps the vanilla skin.
        if (player == mc.thePlayer) {
            return LOCAL_SKIN_LOCATION;
        }
        return null;
    }

    public static ResourceLocation getPreviewSkin() {
        return previewSkinLoaded ? LOCAL_SKIN_PREVIEW_LOCATION : null;
    }

    /**
     * Reduces the skin to the legacy 64x32 layout: the top half of a 64-wide
     * skin is copied, any other size is scaled to fit.
     */
    private static BufferedImage normalize(BufferedImage src) {
        int sw = src.getWidth();
        int sh = src.getHeight();
        BufferedImage normalized = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);

        // Worked cases: 64x64 and 64x32 take the copy path below, while 128x64 or 64x128 are drawn
        // scaled onto 64x32, squeezing both axes as needed.
        if (sw != 64 || (sh != 32 && sh != 64)) {
            Graphics2D g = normalized.createGraphics();
            g.drawImage(src, 0, 0, 64, 32, null);
            g.dispose();
            return normalized;
        }

        // Only rows 0-31 are copied, so the lower half of a 64x64 skin (left limbs and overlay
        // layers) is dropped.
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 64; x++) {
                normalized.setRGB(x, y, src.getRGB(x, y));
            }
        }
        return normalized;
    }

    /**
     * Builds the 64x64 preview. A 64x32 or 64x64 source is drawn unscaled at the origin. A 64x32
     * source also gets its bottom half filled by mirroring the legacy limbs, and any other size is
     * stretched to 64x64.
     */
    private static BufferedImage normalizePreview(BufferedImage src) {
        int sw = src.getWidth();
        int sh = src.getHeight();
        BufferedImage normalized = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = normalized.createGraphics();

        if (sw == 64 && (sh == 32 || sh == 64)) {
            g.drawImage(src, 0, 0, null);
            if (sh == 32) {
                copyLegacySkinParts(g, normalized);
            }
        } else {
            g.drawImage(src, 0, 0, 64, 64, null);
        }
        g.dispose();

        // Base layers (head, body, arms, legs) are forced opaque. For a legacy
        // skin the hat layer is cleared when it has no translucent pixel at all.
        int[] pixels = ((DataBufferInt) normalized.getRaster().getDataBuffer()).getData();
        // The cast holds because the image was created as TYPE_INT_ARGB, and a pixel sits at x + y
        // * 64. The area here is the head, x 0-31 and y 0-15.
        setAreaOpaque(pixels, 64, 0, 0, 32, 16);
        if (sh == 32) {
            // The hat check covers x 32-63 and y 0-31. Rows 16-31 are made opaque again by the
            // next call, which restores their alpha while keeping RGB, so only the hat rows 0-15
            // end up transparent.
            setAreaTransparentIfBlank(pixels, 64, 32, 0, 64, 32);
        }
        setAreaOpaque(pixels, 64, 0, 16, 64, 32);
        // This covers x 16-47 and y 48-63, the left leg and left arm slots filled by
        // copyLegacySkinParts or the source.
        setAreaOpaque(pixels, 64, 16, 48, 48, 64);
        return normalized;
    }

    /**
     * Each drawImage reads and writes the same image. Giving a destination x1 larger than x2 flips
     * the patch horizontally; for example, source x 4-8 lands mirrored in x 20-24. Sources lie in
     * rows 16-31 and destinations in rows 48-63, so no copy reads pixels that an earlier copy
     * wrote.
     */
    private static void copyLegacySkinParts(Graphics2D g, BufferedImage image) {
        // Mirror the legacy leg into the modern left leg slot.
        g.drawImage(image, 24, 48, 20, 52, 4, 16, 8, 20, null);
        g.drawImage(image, 28, 48, 24, 52, 8, 16, 12, 20, null);
        g.drawImage(image, 20, 52, 16, 64, 8, 20, 12, 32, null);
        g.drawImage(image, 24, 52, 20, 64, 4, 20, 8, 32, null);
        g.drawImage(image, 28, 52, 24, 64, 0, 20, 4, 32, null);
        g.drawImage(image, 32, 52, 28, 64, 12, 20, 16, 32, null);

        // Mirror the legacy arm into the modern left arm slot.
        g.drawImage(image, 40, 48, 36, 52, 44, 16, 48, 20, null);
        g.drawImage(image, 44, 48, 40, 52, 48, 16, 52, 20, null);
        g.drawImage(image, 36, 52, 32, 64, 48, 20, 52, 32, null);
        g.drawImage(image, 40, 52, 36, 64, 44, 20, 48, 32, null);
        g.drawImage(image, 44, 52, 40, 64, 40, 20, 44, 32, null);
        g.drawImage(image, 48, 52, 44, 64, 52, 20, 56, 32, null);
    }

    /**
     * OR-ing in 0xFF000000 sets alpha to 255 and leaves the RGB bits untouched; bounds are
     * half-open, x0 <= x < x1.
     */
    private static void setAreaOpaque(int[] pixels, int width, int x0, int y0, int x1, int y1) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                pixels[x + y * width] |= 0xFF000000;
            }
        }
    }

    /**
     * The scan returns on the first pixel with alpha below 128. Only a region that is fully at
     * least half-opaque gets its alpha zeroed, and RGB is kept.
     */
    private static void setAreaTransparentIfBlank(int[] pixels, int width, int x0, int y0, int x1, int y1) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                // The mask after the shift undoes sign extension, since a pixel with alpha 255 is
                // a negative int.
                if (((pixels[x + y * width] >> 24) & 0xFF) < 128) {
                    return;
                }
            }
        }
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                pixels[x + y * width] &= 0x00FFFFFF;
            }
        }
    }
}
