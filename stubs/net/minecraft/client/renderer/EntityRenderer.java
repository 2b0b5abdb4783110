// Stand-in for the host game's EntityRenderer (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.renderer;

import net.minecraft.client.ArtSky;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Spatial;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.entity.EntityLivingBase;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.Project;

/**
 * The world pass of a frame, kept plain: no terrain or entities. It clears to the sky colour (or
 * the project's sky fog), sets a first-person camera at the view entity, lets the project's sky
 * (ArtSky) and in-world panels (Spatial) draw, and records when the pass ended.
 */
public class EntityRenderer {
    private long renderEndNanoTime;

    /** When the last world pass ended; a new value marks a new rendered world frame. */
    public long getRenderEndNanoTime() {
        return renderEndNanoTime;
    }

    /** Turns off the lightmap texture unit. */
    public void disableLightmap(double partialTicks) {
        OpenGlHelper.setActiveTexture(OpenGlHelper.lightmapTexUnit);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        OpenGlHelper.setActiveTexture(OpenGlHelper.defaultTexUnit);
    }

    /**
     * Called once per frame before the HUD and screens: draws the world pass when a world and view
     * entity exist, and in every case marks the end of the pass.
     */
    public void renderWorld(float partialTicks) {
        Minecraft mc = Minecraft.getMinecraft();
        EntityLivingBase view = mc.renderViewEntity;
        if (mc.theWorld == null || view == null) {
            renderEndNanoTime = System.nanoTime();
            return;
        }
        double x = view.lastTickPosX + (view.posX - view.lastTickPosX) * partialTicks;
        double y = view.lastTickPosY + (view.posY - view.lastTickPosY) * partialTicks;
        double z = view.lastTickPosZ + (view.posZ - view.lastTickPosZ) * partialTicks;
        float yaw = view.prevRotationYaw + (view.rotationYaw - view.prevRotationYaw) * partialTicks;
        float pitch = view.prevRotationPitch + (view.rotationPitch - view.prevRotationPitch) * partialTicks;
        RenderManager.renderPosX = x;
        RenderManager.renderPosY = y;
        RenderManager.renderPosZ = z;
        RenderManager.instance.playerViewX = pitch;
        RenderManager.instance.playerViewY = yaw;
        TileEntityRendererDispatcher.staticPlayerX = x;
        TileEntityRendererDispatcher.staticPlayerY = y;
        TileEntityRendererDispatcher.staticPlayerZ = z;
        ActiveRenderInfo.objectX = 0.0F;
        ActiveRenderInfo.objectY = 0.0F;
        ActiveRenderInfo.objectZ = 0.0F;

        float[] fog = ArtSky.fogColor(mc.theWorld);
        if (fog == null) fog = new float[] {0.47F, 0.65F, 1.0F};
        GL11.glViewport(0, 0, mc.displayWidth, mc.displayHeight);
        GL11.glClearColor(fog[0], fog[1], fog[2], 1.0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);

        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        Project.gluPerspective(70.0F, mc.displayWidth / (float) Math.max(1, mc.displayHeight), 0.05F, 512.0F);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        GL11.glRotatef(pitch, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(yaw + 180.0F, 0.0F, 1.0F, 0.0F);

        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_LEQUAL);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

        GL11.glPushMatrix();
        GL11.glDepthMask(false);
        ArtSky.render(mc, partialTicks);
        GL11.glDepthMask(true);
        GL11.glPopMatrix();

        GL11.glPushMatrix();
        Spatial.renderInWorld(this, partialTicks);
        GL11.glPopMatrix();

        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        renderEndNanoTime = System.nanoTime();
    }
}
