// Stand-in for the host game's RenderHelper (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.renderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.lwjgl.opengl.GL11;

/** Two fixed directional lights for items and models. */
public class RenderHelper {
    private static final FloatBuffer BUF = ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder()).asFloatBuffer();

    public static void disableStandardItemLighting() {
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_LIGHT0);
        GL11.glDisable(GL11.GL_LIGHT1);
        GL11.glDisable(GL11.GL_COLOR_MATERIAL);
    }

    public static void enableStandardItemLighting() {
        GL11.glEnable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_LIGHT0);
        GL11.glEnable(GL11.GL_LIGHT1);
        GL11.glEnable(GL11.GL_COLOR_MATERIAL);
        GL11.glColorMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_AMBIENT_AND_DIFFUSE);
        light(GL11.GL_LIGHT0, 0.2F, 1.0F, -0.7F);
        light(GL11.GL_LIGHT1, -0.2F, 1.0F, 0.7F);
        GL11.glShadeModel(GL11.GL_FLAT);
        GL11.glLightModel(GL11.GL_LIGHT_MODEL_AMBIENT, put(0.4F, 0.4F, 0.4F, 1.0F));
    }

    /** The standard lights turned for a GUI item seen from the front. */
    public static void enableGUIStandardItemLighting() {
        GL11.glPushMatrix();
        GL11.glRotatef(-30.0F, 0.0F, 1.0F, 0.0F);
        GL11.glRotatef(165.0F, 1.0F, 0.0F, 0.0F);
        enableStandardItemLighting();
        GL11.glPopMatrix();
    }

    private static void light(int light, float x, float y, float z) {
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        GL11.glLight(light, GL11.GL_POSITION, put(x / len, y / len, z / len, 0.0F));
        GL11.glLight(light, GL11.GL_DIFFUSE, put(0.6F, 0.6F, 0.6F, 1.0F));
        GL11.glLight(light, GL11.GL_AMBIENT, put(0.0F, 0.0F, 0.0F, 1.0F));
        GL11.glLight(light, GL11.GL_SPECULAR, put(0.0F, 0.0F, 0.0F, 1.0F));
    }

    private static FloatBuffer put(float a, float b, float c, float d) {
        BUF.clear();
        BUF.put(a).put(b).put(c).put(d).flip();
        return BUF;
    }
}
