/*
 * Draws a translucent cube and wireframe around every fishing hook entity in the loaded world,
 * using static fields as its colour and style settings. Each render call first copies current
 * values from the ModuleSettings entries for FishHookHitbox into those fields. In rainbow mode it
 * then replaces the RGB with a hue that cycles every 3000 ms. For each hook it interpolates the
 * position between ticks, moves the origin there relative to the camera, and draws an optional
 * fill followed by the edges.
 */
package net.minecraft.client;

import java.awt.Color;

import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.projectile.EntityFishHook;

import org.lwjgl.opengl.GL11;

public class FishHookHitboxModule {
    
    /**
     * All state is static and shared, and applySettings overwrites these fields on every render
     * call.
     */
    public static boolean isEnabled = false;
    
    public static float red = 1.0F;
    public static float green = 1.0F;
    public static float blue = 1.0F;
    public static float alpha = 0.8F;

    public static float lineWidth = 2.0F;

    public static boolean showFill = true;

    public static float fillAlpha = 0.3F;

    public static boolean rainbowMode = false;

    public static void render(float partialTicks) {
        if (!isEnabled) {
            return;
        }
        
        Minecraft mc = Minecraft.getMinecraft();
        if (mc.theWorld == null) {
            return;
        }

        // Settings are copied before the rainbow step, so rainbow mode overrides the chosen colour
        // whenever it is on.
        applySettings();

        if (rainbowMode) {
            float hue = (float) (System.currentTimeMillis() % 3000L) / 3000.0F;
            int rgb = Color.HSBtoRGB(hue, 1.0F, 1.0F);
            red = ((rgb >> 16) & 0xFF) / 255.0F;
            green = ((rgb >> 8) & 0xFF) / 255.0F;
            blue = (rgb & 0xFF) / 255.0F;
        }
        
        for (Object obj : mc.theWorld.loadedEntityList) {
            if (obj instanceof EntityFishHook) {
                EntityFishHook fishHook = (EntityFishHook) obj;
                renderFishHookHitbox(fishHook, partialTicks);
            }
        }
    }

    private static void applySettings() {
        // Settings are matched by exact name; the colour is only taken from an entry whose type is
        // COLOR.
        for (ModuleSettings.Setting setting : ModuleSettings.getSettingsByMod("FishHookHitbox")) {
            if (setting.name.equals("Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                int colorValue = setting.colorValue;
                red = ((colorValue >> 16) & 0xFF) / 255.0F;
                green = ((colorValue >> 8) & 0xFF) / 255.0F;
                blue = (colorValue & 0xFF) / 255.0F;
            } else if (setting.name.equals("Alpha")) {
                alpha = (float) setting.sliderValue;
            } else if (setting.name.equals("Line Width")) {
                lineWidth = (float) setting.sliderValue;
            } else if (setting.name.equals("Show Fill")) {
                showFill = setting.checkValue;
            } else if (setting.name.equals("Fill Alpha")) {
                fillAlpha = (float) setting.sliderValue;
            } else if (setting.name.equals("Rainbow Mode")) {
                rainbowMode = setting.checkValue;
            }
        }
    }
    
    private static void renderFishHookHitbox(EntityFishHook fishHook, float partialTicks) {
        // Linear interpolation between the last and current tick: lastTickPosX 10, posX 11 and
        // partialTicks 0.25 give 10.25.
        double x = fishHook.lastTickPosX + (fishHook.posX - fishHook.lastTickPosX) * partialTicks;
        double y = fishHook.lastTickPosY + (fishHook.posY - fishHook.lastTickPosY) * partialTicks;
        double z = fishHook.lastTickPosZ + (fishHook.posZ - fishHook.lastTickPosZ) * partialTicks;

        // Subtracting RenderManager's render position makes the coordinates relative to the
        // camera.
        double renderX = x - RenderManager.renderPosX;
        double renderY = y - RenderManager.renderPosY;
        double renderZ = z - RenderManager.renderPosZ;

        // The cube is 0.25 blocks on each side and centred on the hook's position; it does not
        // read the entity's own bounding box.
        double fishingHookSize = 0.25D;
        double halfSize = fishingHookSize / 2.0D;
        
        GL11.glPushMatrix();
        GL11.glTranslated(renderX, renderY, renderZ);
        
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Depth testing and depth writes are off, so the cube shows through blocks and does not
        // hide what is drawn after it.
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(false);

        // The fill is drawn before the outline so the edges stay visible on top of it.
        if (showFill) {
            GL11.glColor4f(red, green, blue, fillAlpha);
            drawFilledBox(halfSize);
        }

        GL11.glLineWidth(lineWidth);
        GL11.glColor4f(red, green, blue, alpha);
        drawBoxOutline(halfSize);
        
        // State is restored by enabling depth, lighting and textures and disabling blend outright,
        // not by saving and reapplying the previous state.
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        
        GL11.glPopMatrix();
    }
    
    /**
     * Two line loops form the bottom and top squares, and four separate segments join their
     * corners, giving all 12 cube edges.
     */
    private static void drawBoxOutline(double size) {
        GL11.glBegin(GL11.GL_LINE_LOOP);
        GL11.glVertex3d(-size, -size, -size);
        GL11.glVertex3d(size, -size, -size);
        GL11.glVertex3d(size, -size, size);
        GL11.glVertex3d(-size, -size, size);
        GL11.glEnd();
        
        GL11.glBegin(GL11.GL_LINE_LOOP);
        GL11.glVertex3d(-size, size, -size);
        GL11.glVertex3d(size, size, -size);
        GL11.glVertex3d(size, size, size);
        GL11.glVertex3d(-size, size, size);
        GL11.glEnd();
        
        GL11.glBegin(GL11.GL_LINES);
        GL11.glVertex3d(-size, -size, -size);
        GL11.glVertex3d(-size, size, -size);
        
        GL11.glVertex3d(size, -size, -size);
        GL11.glVertex3d(size, size, -size);
        
        GL11.glVertex3d(size, -size, size);
        GL11.glVertex3d(size, size, size);
        
        GL11.glVertex3d(-size, -size, size);
        GL11.glVertex3d(-size, size, size);
        GL11.glEnd();
    }

    /**
     * Six quads, one per face, cover the cube from -size to size on each axis.
     */
    private static void drawFilledBox(double size) {
        GL11.glBegin(GL11.GL_QUADS);

        GL11.glVertex3d(-size, -size, size);
        GL11.glVertex3d(size, -size, size);
        GL11.glVertex3d(size, size, size);
        GL11.glVertex3d(-size, size, size);

        GL11.glVertex3d(-size, -size, -size);
        GL11.glVertex3d(-size, size, -size);
        GL11.glVertex3d(size, size, -size);
        GL11.glVertex3d(size, -size, -size);

        GL11.glVertex3d(-size, -size, -size);
        GL11.glVertex3d(-size, -size, size);
        GL11.glVertex3d(-size, size, size);
        GL11.glVertex3d(-size, size, -size);

        GL11.glVertex3d(size, -size, -size);
        GL11.glVertex3d(size, size, -size);
        GL11.glVertex3d(size, size, size);
        GL11.glVertex3d(size, -size, size);

        GL11.glVertex3d(-size, size, -size);
        GL11.glVertex3d(-size, size, size);
        GL11.glVertex3d(size, size, size);
        GL11.glVertex3d(size, size, -size);

        GL11.glVertex3d(-size, -size, -size);
        GL11.glVertex3d(size, -size, -size);
        GL11.glVertex3d(size, -size, size);
        GL11.glVertex3d(-size, -size, size);
        
        GL11.glEnd();
    }
}
