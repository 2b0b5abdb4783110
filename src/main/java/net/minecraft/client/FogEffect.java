/*
 * Overrides OpenGL fog with a configurable mode, density or range, and colour while the module is
 * enabled. Enabling saves the game's fog type and sky options, then forces fog type 1 and turns
 * the sky off; disabling puts them back. applyCustomFog and applySkyFog only write fog parameters
 * when enabled. The int helpers translate fogMode to and from 0, 1 and 2.
 */
package net.minecraft.client;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class FogEffect extends Module {
    public static FogEffect instance = new FogEffect();
    
    public float fogDensity = 0.3f;
    public float fogStart = 0.0f;
    public float fogEnd = 0.15f;

    public String fogMode = "EXP2";

    public int fogColor = 0xFFFFFF;
    /**
     * -1 means nothing is saved, so onDisable only restores the fog type after onEnable has
     * captured one.
     */
    public int previousFogType = -1;
    public boolean previousSkyEnabled = true;
    
    public FogEffect() {
        super("FogEffect", Module.Category.VISUALS);
    }
    
    @Override
    public void onEnable() {
        Minecraft mc = Minecraft.getMinecraft();
        if (mc != null && mc.gameSettings != null) {
            this.previousFogType = mc.gameSettings.ofFogType;
            this.previousSkyEnabled = mc.gameSettings.ofSky;

            mc.gameSettings.ofFogType = 1;
            mc.gameSettings.ofSky = false;
        }
    }
    
    @Override
    public void onDisable() {
        Minecraft mc = Minecraft.getMinecraft();
        if (mc != null && mc.gameSettings != null) {
            // The sentinel check stops a disable without a prior enable from writing -1 into the
            // settings. The sky flag has no sentinel, so in that case it is restored from its
            // default of true.
            if (this.previousFogType != -1) {
                mc.gameSettings.ofFogType = this.previousFogType;
                this.previousFogType = -1;
            }

            mc.gameSettings.ofSky = this.previousSkyEnabled;
        }
    }
    
    public void applyCustomFog(float farPlaneDistance) {
        if (!this.isEnabled) {
            return;
        }
        try {
            // Any fogMode other than EXP or EXP2, including LINEAR, uses linear fog.
            int mode = GL11.GL_LINEAR;
            if (fogMode.equals("EXP")) {
                mode = GL11.GL_EXP;
            } else if (fogMode.equals("EXP2")) {
                mode = GL11.GL_EXP2;
            }

            GL11.glFogi(GL11.GL_FOG_MODE, mode);

            // Linear fog reads the start and end distances; the exponential modes read only the
            // density.
            if (mode == GL11.GL_LINEAR) {
                float start = this.fogStart * farPlaneDistance;
                float end = this.fogEnd * farPlaneDistance;
                GL11.glFogf(GL11.GL_FOG_START, start);
                GL11.glFogf(GL11.GL_FOG_END, end);
            } else {
                GL11.glFogf(GL11.GL_FOG_DENSITY, this.fogDensity);
            }
            GL11.glFog(GL11.GL_FOG_COLOR, this.createFogColorBuffer());
            GL11.glHint(GL11.GL_FOG_HINT, GL11.GL_NICEST);
            GL11.glNormal3f(0.0f, -1.0f, 0.0f);
            GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            GL11.glEnable(GL11.GL_COLOR_MATERIAL);
            GL11.glColorMaterial(GL11.GL_FRONT, GL11.GL_AMBIENT);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applySkyFog(float farPlaneDistance) {
        if (!this.isEnabled) {
            return;
        }
        
        try {
            GL11.glFogi(GL11.GL_FOG_MODE, GL11.GL_LINEAR);
            GL11.glFogf(GL11.GL_FOG_START, 0.0f);
            // Fog ends at 80% of the far plane, so with a far plane of 256 the sky is fully fogged
            // beyond 204.8.
            float skyFogDistance = farPlaneDistance * 0.8f;
            GL11.glFogf(GL11.GL_FOG_END, skyFogDistance);
            GL11.glFog(GL11.GL_FOG_COLOR, this.createFogColorBuffer());
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Packs fogColor's RGB into four floats with alpha 1, and flip rewinds the buffer so GL reads
     * from the first element.
     */
    public FloatBuffer createFogColorBuffer() {
        float r = ((this.fogColor >> 16) & 0xFF) / 255.0f;
        float g = ((this.fogColor >> 8) & 0xFF) / 255.0f;
        float b = (this.fogColor & 0xFF) / 255.0f;
        
        FloatBuffer buffer = BufferUtils.createFloatBuffer(4);
        buffer.put(r).put(g).put(b).put(1.0f);
        buffer.flip();
        return buffer;
    }
    
    /**
     * Maps EXP to 1, EXP2 to 2 and anything else to 0. In the reverse direction, setFogModeFromInt
     * turns 0 or any unknown number into LINEAR.
     */
    public int getFogModeInt() {
        if (fogMode.equals("EXP")) return 1;
        if (fogMode.equals("EXP2")) return 2;
        return 0;
    }
    
    public void setFogModeFromInt(int mode) {
        switch (mode) {
            case 1:
                this.fogMode = "EXP";
                break;
            case 2:
                this.fogMode = "EXP2";
                break;
            default:
                this.fogMode = "LINEAR";
                break;
        }
    }
}
