// Stand-in for the host game's EntityRenderer (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.ArtSky;
import net.minecraft.client.DebugBoxesModule;
import net.minecraft.client.FishHookHitboxModule;
import net.minecraft.client.KillHaloRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ProjectileTrailRenderer;
import net.minecraft.client.Spatial;
import net.minecraft.client.SpecialBlockOutlineModule;
import net.minecraft.client.modules.OnHitParticlesModule;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.Project;

/**
 * The world pass of a frame, kept plain: sky colour (or the project's sky), a flat ground at the
 * world's floor, the entities that have a renderer, then the project's world-pass hooks (outlines,
 * hitboxes, trails, halos, particles) and its in-world panels (Spatial). The camera sits at the view
 * entity's eyes, or four blocks behind (thirdPersonView 1) or in front of it looking back (2).
 */
public class EntityRenderer {
    private long renderEndNanoTime;

    /** When the last world pass ended; a new value marks a new rendered frame. */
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
        int mode = mc.gameSettings == null ? 0 : mc.gameSettings.thirdPersonView;

        // Camera offset from the view entity's position: its eyes, moved back or forth along the look.
        float camX = 0.0F, camY = view.getEyeHeight(), camZ = 0.0F;
        if (mode != 0) {
            double ry = Math.toRadians(yaw), rp = Math.toRadians(pitch);
            float lx = (float) (-Math.sin(ry) * Math.cos(rp)), ly = (float) -Math.sin(rp), lz = (float) (Math.cos(ry) * Math.cos(rp));
            float d = mode == 2 ? 4.0F : -4.0F;
            camX += lx * d;
            camY += ly * d;
            camZ += lz * d;
        }
        float camYaw = mode == 2 ? yaw + 180.0F : yaw;
        float camPitch = mode == 2 ? -pitch : pitch;

        RenderManager.renderPosX = x;
        RenderManager.renderPosY = y;
        RenderManager.renderPosZ = z;
        RenderManager.instance.playerViewX = camPitch;
        RenderManager.instance.playerViewY = camYaw;
        TileEntityRendererDispatcher.staticPlayerX = x;
        TileEntityRendererDispatcher.staticPlayerY = y;
        TileEntityRendererDispatcher.staticPlayerZ = z;
        ActiveRenderInfo.objectX = camX;
        ActiveRenderInfo.objectY = camY;
        ActiveRenderInfo.objectZ = camZ;

        float[] fog = ArtSky.fogColor(mc.theWorld);
        if (fog == null) fog = mc.theWorld.getSkyColor(partialTicks);
        GL11.glViewport(0, 0, mc.displayWidth, mc.displayHeight);
        GL11.glClearColor(fog[0], fog[1], fog[2], 1.0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);

        float fov = mc.gameSettings == null ? 70.0F : mc.gameSettings.fovSetting;
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        Project.gluPerspective(fov, mc.displayWidth / (float) Math.max(1, mc.displayHeight), 0.05F, 512.0F);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        GL11.glRotatef(camPitch, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(camYaw + 180.0F, 0.0F, 1.0F, 0.0F);

        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_LEQUAL);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

        GL11.glPushMatrix();
        GL11.glDepthMask(false);
        ArtSky.render(mc, partialTicks);
        GL11.glDepthMask(true);
        GL11.glPopMatrix();

        GL11.glTranslatef(-camX, -camY, -camZ);
        drawGround(x, y, z);

        List<Entity> entities = new ArrayList<>(mc.theWorld.loadedEntityList);
        for (Entity e : entities) {
            if (e == view && mode == 0) continue;
            Render render = RenderManager.instance.getEntityClassRenderObject(e.getClass());
            if (render == null) continue;
            double ex = e.lastTickPosX + (e.posX - e.lastTickPosX) * partialTicks;
            double ey = e.lastTickPosY + (e.posY - e.lastTickPosY) * partialTicks;
            double ez = e.lastTickPosZ + (e.posZ - e.lastTickPosZ) * partialTicks;
            float eyaw = e.prevRotationYaw + (e.rotationYaw - e.prevRotationYaw) * partialTicks;
            render.doRender(e, ex - x, ey - y, ez - z, eyaw, partialTicks);
        }

        GL11.glPushMatrix();
        SpecialBlockOutlineModule.render(partialTicks);
        FishHookHitboxModule.render(partialTicks);
        DebugBoxesModule.render(partialTicks);
        ProjectileTrailRenderer.render(partialTicks);
        OnHitParticlesModule.instance.renderBloodCubes(partialTicks);
        KillHaloRenderer.render(partialTicks);
        GL11.glPopMatrix();

        GL11.glPushMatrix();
        Spatial.renderInWorld(this, partialTicks);
        GL11.glPopMatrix();

        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        renderEndNanoTime = System.nanoTime();
    }

    /** A flat grass-coloured square of 64 blocks around the viewer at the floor height, with a block grid. */
    private static void drawGround(double x, double y, double z) {
        double gy = World.FLOOR_Y - y;
        int cx = (int) Math.floor(x), cz = (int) Math.floor(z);
        int r = 32;
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        Tessellator t = Tessellator.instance;
        t.startDrawingQuads();
        t.setColorRGBA_F(0.36F, 0.6F, 0.28F, 1.0F);
        t.addVertex(cx - r - x, gy, cz - r - z);
        t.addVertex(cx - r - x, gy, cz + r - z);
        t.addVertex(cx + r - x, gy, cz + r - z);
        t.addVertex(cx + r - x, gy, cz - r - z);
        t.draw();
        t.startDrawing(GL11.GL_LINES);
        t.setColorRGBA_F(0.28F, 0.5F, 0.22F, 1.0F);
        for (int i = -r; i <= r; i++) {
            t.addVertex(cx + i - x, gy + 0.002, cz - r - z);
            t.addVertex(cx + i - x, gy + 0.002, cz + r - z);
            t.addVertex(cx - r - x, gy + 0.002, cz + i - z);
            t.addVertex(cx + r - x, gy + 0.002, cz + i - z);
        }
        t.draw();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }
}
