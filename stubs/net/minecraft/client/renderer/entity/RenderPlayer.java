// Stand-in for the host game's player renderer (not the real game): a plain figure that calls the project's player-model hooks.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.ClientBadgeManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.milltina.EmoteManager;
import net.minecraft.client.milltina.MilltinaCapeManager;
import net.minecraft.client.milltina.ModelCosmetics;
import net.minecraft.client.milltina.music.NowListening;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.entity.Entity;

import org.lwjgl.opengl.GL11;

/**
 * Draws a client player as a skinned biped: the project's emote poses the model (EmoteManager.pose
 * and applyRoot), worn cosmetics follow the head and body (ModelCosmetics), and the cape comes
 * from the project's cape choice (own player) or the peer table (others). Players other than
 * the viewer get a nametag, with the song they listen to beside it (NowListening).
 */
public class RenderPlayer extends Render {
    private static final float UNIT = 0.0625F;
    private final ModelBiped model = new ModelBiped(0.0F, 0.0F, 64, 32);
    private final ModelBiped cloakModel = new ModelBiped(0.0F, 0.0F, 64, 32);

    @Override
    public void doRender(Entity entity, double x, double y, double z, float yaw, float partialTicks) {
        if (!(entity instanceof AbstractClientPlayer)) return;
        AbstractClientPlayer p = (AbstractClientPlayer) entity;
        Minecraft mc = Minecraft.getMinecraft();
        float pitch = p.prevRotationPitch + (p.rotationPitch - p.prevRotationPitch) * partialTicks;
        boolean sneaking = p.isSneaking();

        GL11.glPushMatrix();
        GL11.glTranslated(x, y, z);
        GL11.glRotatef(180.0F - yaw, 0.0F, 1.0F, 0.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glAlphaFunc(GL11.GL_GREATER, 0.1F);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glScalef(-1.0F, -1.0F, 1.0F);
        EmoteManager.applyRoot(p);
        GL11.glTranslatef(0.0F, -1.5078125F, 0.0F);

        mc.getTextureManager().bindTexture(p.getLocationSkin());
        model.setRotationAngles(0.0F, 0.0F, p.ticksExisted + partialTicks, 0.0F, pitch, UNIT, p);
        EmoteManager.pose(model, p);
        model.bipedHead.render(UNIT);
        model.bipedBody.render(UNIT);
        model.bipedRightArm.render(UNIT);
        model.bipedLeftArm.render(UNIT);
        model.bipedRightLeg.render(UNIT);
        model.bipedLeftLeg.render(UNIT);
        model.bipedHeadwear.render(UNIT);

        if (ModelCosmetics.mayWear(p)) {
            String hat = ModelCosmetics.getForRender(ModelCosmetics.Slot.HAT, p);
            if (hat != null) {
                GL11.glPushMatrix();
                model.bipedHead.postRender(UNIT);
                ModelCosmetics.renderOnHead(hat, p, sneaking);
                GL11.glPopMatrix();
            }
            String wings = ModelCosmetics.getForRender(ModelCosmetics.Slot.WINGS, p);
            if (wings != null) {
                GL11.glPushMatrix();
                model.bipedBody.postRender(UNIT);
                ModelCosmetics.renderWings(wings, p, sneaking);
                GL11.glPopMatrix();
            }
            String tail = ModelCosmetics.getForRender(ModelCosmetics.Slot.TAIL, p);
            if (tail != null) {
                GL11.glPushMatrix();
                model.bipedBody.postRender(UNIT);
                ModelCosmetics.renderTail(tail, p, sneaking);
                GL11.glPopMatrix();
            }
        }

        String cape = p == mc.thePlayer ? MilltinaCapeManager.getSelectedCapeId()
                : MilltinaCapeManager.showOthers() ? ClientBadgeManager.getPeerCapeId(p.getCommandSenderName()) : null;
        if (cape != null && !cape.isEmpty()) {
            if (MilltinaCapeManager.isCapeTextureReady(cape)) {
                mc.getTextureManager().bindTexture(MilltinaCapeManager.getCapeTextureLocation(cape));
                GL11.glPushMatrix();
                if (EmoteManager.isEmoting(p)) model.bipedBody.postRender(UNIT);
                GL11.glTranslatef(0.0F, 0.0F, 2.0F * UNIT);
                GL11.glRotatef(6.0F, 1.0F, 0.0F, 0.0F);
                GL11.glRotatef(180.0F, 0.0F, 1.0F, 0.0F);
                GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                cloakModel.renderCloak(UNIT);
                GL11.glPopMatrix();
            } else {
                MilltinaCapeManager.preloadCapeTexture(cape);
            }
        }
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glPopMatrix();
        if (p != mc.renderViewEntity) renderName(p, x, y, z);
    }

    /** A name plate above the head that always faces the camera. */
    private void renderName(AbstractClientPlayer p, double x, double y, double z) {
        FontRenderer font = RenderManager.instance.getFontRenderer();
        if (font == null) return;
        String name = p.getCommandSenderName();
        float s = 0.016666668F * 1.6F;
        GL11.glPushMatrix();
        GL11.glTranslated(x, y + p.height + 0.5, z);
        GL11.glRotatef(-RenderManager.instance.playerViewY, 0.0F, 1.0F, 0.0F);
        GL11.glRotatef(RenderManager.instance.playerViewX, 1.0F, 0.0F, 0.0F);
        GL11.glScalef(-s, -s, s);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDepthMask(false);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        int half = font.getStringWidth(name) / 2;
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        Tessellator t = Tessellator.instance;
        t.startDrawingQuads();
        t.setColorRGBA_F(0.0F, 0.0F, 0.0F, 0.25F);
        t.addVertex(-half - 1, -1, 0.0);
        t.addVertex(-half - 1, 8, 0.0);
        t.addVertex(half + 1, 8, 0.0);
        t.addVertex(half + 1, -1, 0.0);
        t.draw();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        font.drawString(name, -half, 0, 0xFFFFFFFF);
        NowListening.Track track = NowListening.of(name);
        if (track != null) NowListening.drawNametag(font, half, 0, track, 0x40000000);
        GL11.glDepthMask(true);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glPopMatrix();
    }
}
