/*
 * Draws a standalone player model into a GUI at a given screen point, scale and yaw, with optional
 * hat, wings, tail and cape cosmetics and an optional emote pose. The skin is resolved once, on
 * the first render call. The order is a preview skin from MilltinaSkinPatch, then an image file
 * named by the milltina.skin system property, then a download by username; after that download
 * path, a profile-texture lookup on a daemon thread can replace the skin later. Downloaded and
 * local images pass through normalizePreviewSkin to become 64x64 ARGB skins. Each frame binds the
 * skin, renders the model, attaches each cosmetic by replaying a body part's transform, and
 * finally resets GL state.
 */
package net.minecraft.client.gui;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.milltina.Emote;
import net.minecraft.client.milltina.EmoteManager;
import net.minecraft.client.milltina.MilltinaCapeManager;
import net.minecraft.client.milltina.MilltinaSkinPatch;
import net.minecraft.client.milltina.ModelCosmetics;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.IImageBuffer;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.ThreadDownloadImageData;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.ITextureObject;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.StringUtils;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class CosmeticPreviewRenderer {

    private static final ResourceLocation STEVE = new ResourceLocation("textures/entity/steve.png");

    private static final ResourceLocation LOCAL_PREVIEW = new ResourceLocation("milltina/cosmetics_preview_skin");

    /**
     * One model pixel (1/16) in render units; passed as the scale to every model render and
     * postRender call.
     */
    private static final float UNIT = 0.0625F;

    /**
     * Uses a 64x64 texture layout with second-layer boxes, unlike cloakModel.
     */
    private final PreviewPlayerModel model = new PreviewPlayerModel();

    /**
     * Only its cloak box is drawn, against a 64x32 texture layout.
     */
    private final ModelBiped cloakModel = new ModelBiped(0.0F, 0.0F, 64, 32);

    /**
     * Stays null until a source resolves; loadProfileTexture may set it later from the callback
     * queued by the profile thread.
     */
    private ResourceLocation skin = null;

    private boolean skinRequested = false;

    /**
     * Sources are tried in a fixed order and the first success returns early. The username
     * download does not return early, so the profile lookup can still override its result.
     */
    private void ensureSkin() {
        if (this.skinRequested) {
            return;
        }
        // The flag is set before any check, so a null Minecraft or a failure in every source is
        // never retried on later frames.
        this.skinRequested = true;

        Minecraft mc = Minecraft.getMinecraft();
        if (mc == null) {
            return;
        }

        ResourceLocation manualSkin = MilltinaSkinPatch.getPreviewSkin();
        if (manualSkin != null) {
            this.skin = manualSkin;
            return;
        }

        if (loadLocalPreviewSkin(mc)) {
            return;
        }

        try {
            String username = mc.getSession()
                .getUsername();

            if (username != null && !username.isEmpty()) {
                // The location is assigned to skin at once, while the downloader registered under
                // it has STEVE as its fallback image.
                ResourceLocation previewLocation = new ResourceLocation(
                    "milltina/skin_preview/" + StringUtils.stripControlCodes(username));

                CosmeticPreviewRenderer.getDownloadPreviewSkin(previewLocation, username);

                this.skin = previewLocation;
            }

        } catch (Throwable t) {
            // The failure is only logged and control falls through, so the profile lookup below
            // still runs.
            System.err.println("[Cosmetics] legacy skin load failed: " + t.getMessage());
        }

        requestProfileSkin(mc);
    }

    private ResourceLocation skinOrSteve() {
        return skin != null ? skin : STEVE;
    }

    public void render(int centerX, int centerY, int scale, float rotationX, String capeId, String hatId,
        String wingsId) {
        // No emote, no tail.
        this.render(centerX, centerY, scale, rotationX, capeId, hatId, wingsId, null, 0.0F);
    }

    public void render(int centerX, int centerY, int scale, float rotationX, String capeId, String hatId,
        String wingsId, Emote emote, float emoteTime) {
        // The tail slot is passed as null here, so this overload never draws a tail.
        this.render(centerX, centerY, scale, rotationX, capeId, hatId, wingsId, null, emote, emoteTime);
    }

    public void render(int centerX, int centerY, int scale, float rotationX, String capeId, String hatId,
        String wingsId, String tailId, Emote emote, float emoteTime) {
        ensureSkin();
        Minecraft mc = Minecraft.getMinecraft();
        if (mc == null) return;

        // Clear up GL state
        OpenGlHelper.setActiveTexture(OpenGlHelper.lightmapTexUnit);
        // Texturing is off on the lightmap unit, so only the default unit's texture colours the
        // model.
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        OpenGlHelper.setActiveTexture(OpenGlHelper.defaultTexUnit);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        
        GL11.glEnable(GL11.GL_COLOR_MATERIAL);
        GL11.glPushMatrix();
        GL11.glTranslatef((float) centerX, (float) centerY, 50.0F);
        // Traced together with the next rotation, a point (x, y, z) becomes (-scale*-x, scale*-y,
        // scale*z) = (scale*x, -scale*y, scale*z), so the pair only flips y.
        GL11.glScalef(-scale, scale, scale);
        GL11.glRotatef(180.0F, 0.0F, 0.0F, 1.0F);
        // Lighting is set up before the yaw rotation, so the lights keep their place while the
        // model turns.
        RenderHelper.enableStandardItemLighting();
        GL11.glRotatef(rotationX, 0.0F, 1.0F, 0.0F);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        // LEQUAL lets later fragments at exactly the same depth still pass.
        GL11.glDepthFunc(GL11.GL_LEQUAL);
        // Keeps normals unit length under the glScalef calls, so the scale factor does not change
        // lighting brightness.
        GL11.glEnable(GL12.GL_RESCALE_NORMAL);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        // Flip into model space the same way entity renderers do
        GL11.glScalef(-1.0F, -1.0F, 1.0F);
        // The root emote transform is applied after the flip and before the offset below, so it
        // acts on the model already shifted to stand on the origin.
        EmoteManager.applyRootPreview(emote, emoteTime);
        // The legs reach y = 12 + 12 = 24 pixels, and 24 * 0.0625 = 1.5, so this shift (1.5 plus
        // 1/128) lifts the feet to just above the origin.
        GL11.glTranslatef(0.0F, -1.5078125F, 0.0F);

        mc.getTextureManager()
            .bindTexture(skinOrSteve());
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

        // The body and the attached cosmetics draw both sides of every face; culling is switched
        // back on only for the cape.
        GL11.glDisable(GL11.GL_CULL_FACE);
        // The model reads these fields inside render, so they must be set before that call.
        model.emote = emote;
        model.emoteTime = emoteTime;
        model.render(UNIT);

        // Head cosmetic (moves with head)
        if (hatId != null && !hatId.isEmpty()) {
            GL11.glPushMatrix();
            // postRender replays the head's pivot and rotation, including any emote pose, so the
            // hat follows the head; the push/pop keeps it from leaking into later cosmetics.
            model.bipedHead.postRender(UNIT);
            ModelCosmetics.renderOnHead(hatId, null, false);
            GL11.glPopMatrix();
        }

        // Wings / back cosmetic (moves with body)
        if (wingsId != null && !wingsId.isEmpty()) {
            GL11.glPushMatrix();
            // Wings and tail each replay the body transform inside their own push/pop, so neither
            // stacks on the other.
            model.bipedBody.postRender(UNIT);
            ModelCosmetics.renderWings(wingsId, null, false);
            GL11.glPopMatrix();
        }

        // Tail cosmetic (moves with body)
        if (tailId != null && !tailId.isEmpty()) {
            GL11.glPushMatrix();
            model.bipedBody.postRender(UNIT);
            ModelCosmetics.renderTail(tailId, null, false);
            GL11.glPopMatrix();
        }

        GL11.glEnable(GL11.GL_CULL_FACE);

        if (capeId != null && !capeId.isEmpty()) {
            // Until the texture reports ready, a preload is requested on every frame and no cape
            // is drawn.
            if (MilltinaCapeManager.isCapeTextureReady(capeId)) {
                mc.getTextureManager()
                    .bindTexture(MilltinaCapeManager.getCapeTextureLocation(capeId));
                GL11.glPushMatrix();
                // The body transform is replayed only when an emote is active; otherwise the cape
                // is placed from the model origin.
                if (emote != null) {
                    model.bipedBody.postRender(UNIT);
                }
                // Moves the cape 2 * 0.0625 = 0.125 along z, tilts it 6 degrees about x and turns
                // it 180 degrees about y before the cloak box is drawn.
                GL11.glTranslatef(0.0F, 0.0F, 2.0F * UNIT);
                GL11.glRotatef(6.0F, 1.0F, 0.0F, 0.0F);
                GL11.glRotatef(180.0F, 0.0F, 1.0F, 0.0F);
                GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                cloakModel.renderCloak(UNIT);
                GL11.glPopMatrix();
            } else {
                MilltinaCapeManager.preloadCapeTexture(capeId);
            }
        }

        GL11.glDisable(GL11.GL_DEPTH_TEST);
        // The matrix pushed at the start is popped here, after depth testing is turned off;
        // lighting, normal rescaling and lightmap texturing are then disabled and the colour is
        // reset to white.
        GL11.glPopMatrix();
        GL11.glDisable(GL11.GL_CULL_FACE);
        RenderHelper.disableStandardItemLighting();
        GL11.glDisable(GL12.GL_RESCALE_NORMAL);
        OpenGlHelper.setActiveTexture(OpenGlHelper.lightmapTexUnit);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        OpenGlHelper.setActiveTexture(OpenGlHelper.defaultTexUnit);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Returns true only when the property is set, names a regular file and the image decodes. Any
     * exception is logged and gives false, so ensureSkin moves on to the username download.
     */
    private boolean loadLocalPreviewSkin(Minecraft mc) {
        try {
            String skinPath = System.getProperty("milltina.skin");
            if (skinPath == null || skinPath.isEmpty()) {
                return false;
            }

            File file = new File(skinPath);
            if (!file.isFile()) {
                return false;
            }

            BufferedImage image = ImageIO.read(file);
            // ImageIO.read returns null when no installed reader recognises the format.
            if (image == null) {
                return false;
            }

            mc.getTextureManager()
                .loadTexture(LOCAL_PREVIEW, new DynamicTexture(normalizePreviewSkin(image)));
            this.skin = LOCAL_PREVIEW;
            return true;
        } catch (Throwable t) {
            System.err.println("[Cosmetics] local preview skin load failed: " + t.getMessage());
            return false;
        }
    }

    /**
     * Only the thread start is synchronous. The lookup runs on a daemon thread, so it does not
     * keep the JVM alive. A found SKIN texture is handed to mc.func_152344_a as a Runnable that
     * calls loadProfileTexture.
     */
    private void requestProfileSkin(Minecraft mc) {
        try {
            final GameProfile profile = mc.getSession()
                .func_148256_e();
            Thread thread = new Thread("Cosmetics Skin Preview Loader") {

                public void run() {
                    try {
                        Map textures = mc.func_152347_ac()
                            .getTextures(profile, false);
                        // With no textures on the session profile, the lookup is retried once on
                        // the profile after fillProfileProperties.
                        if (textures.isEmpty()) {
                            textures = mc.func_152347_ac()
                                .getTextures(
                                    mc.func_152347_ac()
                                        .fillProfileProperties(profile, false),
                                    false);
                        }

                        if (textures.containsKey(MinecraftProfileTexture.Type.SKIN)) {
                            final MinecraftProfileTexture texture = (MinecraftProfileTexture) textures
                                .get(MinecraftProfileTexture.Type.SKIN);
                            mc.func_152344_a(new Runnable() {

                                public void run() {
                                    CosmeticPreviewRenderer.this.loadProfileTexture(mc, texture);
                                }
                            });
                        }
                    } catch (Throwable t) {
                        System.err.println("[Cosmetics] profile skin preview failed: " + t.getMessage());
                    }
                }
            };
            thread.setDaemon(true);
            thread.start();
        } catch (Throwable t) {
            System.err.println("[Cosmetics] skin manager load failed: " + t.getMessage());
        }
    }

    /**
     * The texture is keyed by skin hash, so a hash already in the texture manager is reused
     * without a new downloader, and skin is set either way.
     */
    private void loadProfileTexture(Minecraft mc, MinecraftProfileTexture texture) {
        String hash = texture.getHash();
        ResourceLocation resource = new ResourceLocation("milltina/skin_preview/" + hash);
        if (mc.getTextureManager()
            .getTexture(resource) == null) {
            // The cache is sharded by the hash's first two characters; e.g. hash "ab12" is stored
            // as milltina_skin_cache/ab/ab12, and a hash shorter than two characters uses the
            // folder "xx".
            String shortHash = hash.length() >= 2 ? hash.substring(0, 2) : "xx";
            File cacheDir = new File(new File(mc.mcDataDir, "milltina_skin_cache"), shortHash);
            File file = new File(cacheDir, hash);
            ThreadDownloadImageData downloader = new ThreadDownloadImageData(file, texture.getUrl(), STEVE,
                new CosmeticPreviewRenderer.PreviewSkinBuffer());
            mc.getTextureManager()
                .loadTexture(resource, downloader);
        }
        this.skin = resource;
    }

    /**
     * Reuses whatever texture is already registered at the location. Otherwise it registers a
     * downloader with no cache file (null), a URL built from the stripped username, STEVE as
     * fallback and the normalising buffer.
     */
    private static ThreadDownloadImageData getDownloadPreviewSkin(ResourceLocation location, String username) {
        TextureManager textureManager = Minecraft.getMinecraft()
            .getTextureManager();
        ITextureObject textureObject = textureManager.getTexture(location);
        if (textureObject == null) {
            textureObject = new ThreadDownloadImageData(
                (File) null,
                String.format("http://skins.minecraft.net/MinecraftSkins/%s.png", StringUtils.stripControlCodes(username)),
                STEVE,
                new CosmeticPreviewRenderer.PreviewSkinBuffer());
            textureManager.loadTexture(location, textureObject);
        }
        return (ThreadDownloadImageData) textureObject;
    }

    private static BufferedImage normalizePreviewSkin(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Type 2 is TYPE_INT_ARGB, so the raster is backed by an int array and the DataBufferInt
        // cast below holds.
        BufferedImage newImage = new BufferedImage(64, 64, 2);
        Graphics2D graphics = newImage.createGraphics();

        // A 64x32 or 64x64 image is copied unscaled to the top left, and a 64x32 one also gets
        // left-limb copies. Any other size is stretched to 64x64; e.g. 128x128 is halved.
        if (width == 64 && (height == 32 || height == 64)) {
            graphics.drawImage(image, 0, 0, null);
            if (height == 32) {
                copyLegacySkinParts(graphics, newImage);
            }
        } else {
            graphics.drawImage(image, 0, 0, 64, 64, null);
        }

        graphics.dispose();
        int[] pixels = ((DataBufferInt) newImage.getRaster()
            .getDataBuffer()).getData();
        setAreaOpaque(pixels, 64, 0, 0, 32, 16);
        // This test uses the source height, so a stretched image that was 32 pixels tall also gets
        // this check on the region x 32..64, y 0..32.
        if (height == 32) {
            setAreaTransparentIfBlank(pixels, 64, 32, 0, 64, 32);
        }

        setAreaOpaque(pixels, 64, 0, 16, 64, 32);
        // The rows 48..64 between x 16 and x 48 hold the textures of the left leg (offset 16,48)
        // and left arm (offset 32,48) of PreviewPlayerModel.
        setAreaOpaque(pixels, 64, 16, 48, 48, 64);
        return newImage;
    }

    /**
     * Each call has dx1 > dx2, so a 4-pixel-wide strip is mirrored horizontally; e.g. the first
     * takes x 4..8, y 16..20 and writes it to x 24..20, y 48..52. The first six calls fill x
     * 16..32 from x 0..16, and the last six fill x 32..48 from x 40..56.
     */
    private static void copyLegacySkinParts(Graphics2D graphics, BufferedImage img) {
        graphics.drawImage(img, 24, 48, 20, 52, 4, 16, 8, 20, null);
        graphics.drawImage(img, 28, 48, 24, 52, 8, 16, 12, 20, null);
        graphics.drawImage(img, 20, 52, 16, 64, 8, 20, 12, 32, null);
        graphics.drawImage(img, 24, 52, 20, 64, 4, 20, 8, 32, null);
        graphics.drawImage(img, 28, 52, 24, 64, 0, 20, 4, 32, null);
        graphics.drawImage(img, 32, 52, 28, 64, 12, 20, 16, 32, null);
        graphics.drawImage(img, 40, 48, 36, 52, 44, 16, 48, 20, null);
        graphics.drawImage(img, 44, 48, 40, 52, 48, 16, 52, 20, null);
        graphics.drawImage(img, 36, 52, 32, 64, 48, 20, 52, 32, null);
        graphics.drawImage(img, 40, 52, 36, 64, 44, 20, 48, 32, null);
        graphics.drawImage(img, 44, 52, 40, 64, 40, 20, 44, 32, null);
        graphics.drawImage(img, 48, 52, 44, 64, 52, 20, 56, 32, null);
    }

    /**
     * The bounds are half-open (x1..x2-1, y1..y2-1) with stride as the row width. ORing in
     * 0xFF000000 forces full alpha and keeps RGB.
     */
    private static void setAreaOpaque(int[] pixels, int stride, int x1, int y1, int x2, int y2) {
        for (int y = y1; y < y2; ++y) {
            for (int x = x1; x < x2; ++x) {
                pixels[x + y * stride] |= 255 << 24;
            }
        }
    }

    /**
     * The first pass returns on the first pixel with alpha below 128, so one such pixel leaves the
     * area untouched. Only when every pixel has alpha of at least 128 does the second pass mask to
     * 0x00FFFFFF, zeroing alpha and keeping RGB.
     */
    private static void setAreaTransparentIfBlank(int[] pixels, int stride, int x1, int y1, int x2, int y2) {
        for (int y = y1; y < y2; ++y) {
            for (int x = x1; x < x2; ++x) {
                int alpha = pixels[x + y * stride] >> 24 & 255;
                if (alpha < 128) {
                    return;
                }
            }
        }

        for (int y = y1; y < y2; ++y) {
            for (int x = x1; x < x2; ++x) {
                pixels[x + y * stride] &= 16777215;
            }
        }
    }

    /**
     * Lets downloaders run the same normalisation as local files; func_152634_a has an empty body.
     */
    private static final class PreviewSkinBuffer implements IImageBuffer {

        private PreviewSkinBuffer() {}

        public BufferedImage parseUserSkin(BufferedImage image) {
            return CosmeticPreviewRenderer.normalizePreviewSkin(image);
        }

        public void func_152634_a() {}
    }

    /**
     * Swaps the left arm and leg for boxes textured from their own regions, and adds second-layer
     * boxes inflated by 0.25 pixel per side. The wear boxes are not children of the base parts, so
     * render copies their pose every frame.
     */
    private static final class PreviewPlayerModel extends ModelBiped {

        private final ModelRenderer bodyWear;
        private final ModelRenderer rightArmWear;
        private final ModelRenderer leftArmWear;
        private final ModelRenderer rightLegWear;
        private final ModelRenderer leftLegWear;
        /**
         * Set by the outer render right before each model render call.
         */
        Emote emote;
        float emoteTime;

        private PreviewPlayerModel() {
            super(0.0F, 0.0F, 64, 64);

            this.bipedLeftArm = new ModelRenderer(this, 32, 48);
            this.bipedLeftArm.addBox(-1.0F, -2.0F, -2.0F, 4, 12, 4, 0.0F);
            this.bipedLeftArm.setRotationPoint(5.0F, 2.0F, 0.0F);

            this.bipedLeftLeg = new ModelRenderer(this, 16, 48);
            this.bipedLeftLeg.addBox(-2.0F, 0.0F, -2.0F, 4, 12, 4, 0.0F);
            this.bipedLeftLeg.setRotationPoint(1.9F, 12.0F, 0.0F);

            this.bodyWear = new ModelRenderer(this, 16, 32);
            this.bodyWear.addBox(-4.0F, 0.0F, -2.0F, 8, 12, 4, 0.25F);
            this.bodyWear.setRotationPoint(0.0F, 0.0F, 0.0F);

            this.rightArmWear = new ModelRenderer(this, 40, 32);
            this.rightArmWear.addBox(-3.0F, -2.0F, -2.0F, 4, 12, 4, 0.25F);
            this.rightArmWear.setRotationPoint(-5.0F, 2.0F, 0.0F);

            this.leftArmWear = new ModelRenderer(this, 48, 48);
            this.leftArmWear.addBox(-1.0F, -2.0F, -2.0F, 4, 12, 4, 0.25F);
            this.leftArmWear.setRotationPoint(5.0F, 2.0F, 0.0F);

            this.rightLegWear = new ModelRenderer(this, 0, 32);
            this.rightLegWear.addBox(-2.0F, 0.0F, -2.0F, 4, 12, 4, 0.25F);
            this.rightLegWear.setRotationPoint(-1.9F, 12.0F, 0.0F);

            this.leftLegWear = new ModelRenderer(this, 0, 48);
            this.leftLegWear.addBox(-2.0F, 0.0F, -2.0F, 4, 12, 4, 0.25F);
            this.leftLegWear.setRotationPoint(1.9F, 12.0F, 0.0F);
        }

        /**
         * Zero inputs and a null entity give the rest pose, and an emote then overrides it. The
         * copies must come after both steps, or the wear boxes would stay in the rest pose.
         */
        public void render(float scale) {
            this.setRotationAngles(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, scale, null);
            if (this.emote != null) {
                EmoteManager.posePreview(this, this.emote, this.emoteTime);
            }
            copyAngles(this.bipedBody, this.bodyWear);
            copyAngles(this.bipedRightArm, this.rightArmWear);
            copyAngles(this.bipedLeftArm, this.leftArmWear);
            copyAngles(this.bipedRightLeg, this.rightLegWear);
            copyAngles(this.bipedLeftLeg, this.leftLegWear);

            this.bipedHead.render(scale);
            this.bipedBody.render(scale);
            this.bipedRightArm.render(scale);
            this.bipedLeftArm.render(scale);
            this.bipedRightLeg.render(scale);
            this.bipedLeftLeg.render(scale);
            this.bipedHeadwear.render(scale);
            this.bodyWear.render(scale);
            this.rightArmWear.render(scale);
            this.leftArmWear.render(scale);
            this.rightLegWear.render(scale);
            this.leftLegWear.render(scale);
        }

        /**
         * Copies rotation angles and pivot points only, not offsets or visibility.
         */
        private static void copyAngles(ModelRenderer source, ModelRenderer target) {
            target.rotateAngleX = source.rotateAngleX;
            target.rotateAngleY = source.rotateAngleY;
            target.rotateAngleZ = source.rotateAngleZ;
            target.rotationPointX = source.rotationPointX;
            target.rotationPointY = source.rotationPointY;
            target.rotationPointZ = source.rotationPointZ;
        }
    }
}
