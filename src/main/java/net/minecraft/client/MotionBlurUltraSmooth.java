/*
 * Produces motion blur by drawing stored captures of earlier frames over the screen, from either
 * one texture or a ring of three slots. drawBlur reads the strength for the mode, optionally
 * raises it with player speed, eases the shown alpha toward it, draws the stored frames, then
 * copies the new framebuffer into the next slot. FPS is tracked across calls and sets both the
 * weights of older frames and the low-FPS cap. Textures are created on first use or resize and
 * freed when the effect is off or the player or world is absent.
 */
package net.minecraft.client;

import java.nio.ByteBuffer;

import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.Tessellator;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * Motion blur that blends up to three previously captured frames over the screen.
 */
public class MotionBlurUltraSmooth {

    public static final MotionBlurUltraSmooth instance = new MotionBlurUltraSmooth();

    public boolean isEnabled = false;
    public String mode = "lunar";

    public float lunarAmount = 0.75f;
    public float badlionAmount = 0.88f;
    public float tortarenAmount = 0.75f;

    /**
     * Chooses ring mode, and also decides how many textures setupTextures allocates.
     */
    public boolean enableTripleBuffering = true;
    public boolean enableAdaptiveBlur = true;
    public boolean enableGaussianBlur = false;
    public boolean enableAntiJitter = true;

    private Minecraft mc = Minecraft.getMinecraft();
    /**
     * Texture names; 0 marks an empty slot, which drawBlur checks on slot 0, and on slot 2 in ring
     * mode, to decide on allocation and which cleanup skips.
     */
    private int[] textureBuffers = new int[3];
    /**
     * Index of the slot written by the most recent copy.
     */
    private int currentBuffer = 0;
    private int lastWidth = 0, lastHeight = 0;

    private long lastFrameTime = System.nanoTime();
    private float currentFPS = 60.0f;
    /**
     * Eased frame time in milliseconds.
     */
    private float smoothDelta = 0.0f;

    private float currentAlpha = 0.0f;
    private float targetAlpha = 0.0f;
    /**
     * A fixed fraction of the remaining gap is closed on each call, so the easing is per frame
     * rather than per second.
     */
    private final float ALPHA_LERP_SPEED = 0.15f;

    public void drawBlur() {
        if (!isEnabled || mc.thePlayer == null || mc.theWorld == null) {
            cleanup();
            return;
        }

        if (textureBuffers[0] == 0 || (enableTripleBuffering && textureBuffers[2] == 0)
                || lastWidth != mc.displayWidth || lastHeight != mc.displayHeight) {
            setupTextures();
        }

        // With a GUI screen open the frame is only captured and timing is not updated, so the
        // first frame after closing counts the whole open time as one frame delta.
        if (mc.currentScreen != null) {
            updateTexture();
            return;
        }

        updateFrameTiming();

        targetAlpha = getCurrentStrength();

        if (enableAdaptiveBlur) {
            targetAlpha = adaptiveAdjust(targetAlpha);
        }

        // From 0 toward 0.75, the first call gives 0.1125, and the remaining gap shrinks by 15% on
        // each later call.
        currentAlpha = lerp(currentAlpha, targetAlpha, ALPHA_LERP_SPEED);

        if (enableAntiJitter && currentFPS < 30.0f) {
            currentAlpha = Math.min(currentAlpha, 0.85f);
        }

        if (enableTripleBuffering) {
            renderTripleBuffered();
        } else {
            renderSingleBuffered();
        }

        // Capturing after drawing stores the blended image, so earlier frames persist in later
        // captures too.
        updateTexture();
    }

    /**
     * Each pass binds one slot and draws it at currentAlpha times that slot's weight. Passes go
     * from newest to oldest, so the oldest frame is blended last, on top.
     */
    private void renderTripleBuffered() {
        GL11.glPushMatrix();
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glDepthMask(false);

        ScaledResolution sr = GuiClickUI.getScaledResolution();
        Tessellator tess = Tessellator.instance;

        float[] weights = calculateBufferWeights();

        // i = 0 is the newest captured frame, going back to older ones
        for (int i = 0; i < 3; i++) {
            // With currentBuffer 1, i = 0, 1, 2 read slots 1, 0 and 2; adding 3 keeps the left
            // operand of % non-negative.
            int bufferIdx = (currentBuffer - i + 3) % 3;
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureBuffers[bufferIdx]);
            GL11.glColor4f(1.0f, 1.0f, 1.0f, currentAlpha * weights[i]);

            tess.startDrawingQuads();
            tess.addVertexWithUV(0, sr.getScaledHeight_double(), 0, 0, 0);
            tess.addVertexWithUV(sr.getScaledWidth_double(), sr.getScaledHeight_double(), 0, 1, 0);
            tess.addVertexWithUV(sr.getScaledWidth_double(), 0, 0, 1, 1);
            tess.addVertexWithUV(0, 0, 0, 0, 1);
            tess.draw();
        }

        // Leaves depth writes and tests on, blending off and colour white, rather than the state
        // that was set before.
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        GL11.glPopMatrix();
    }

    /**
     * Performs the same draw as one ring pass, using slot 0 at the full currentAlpha.
     */
    private void renderSingleBuffered() {
        GL11.glPushMatrix();
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glDepthMask(false);

        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureBuffers[0]);
        GL11.glColor4f(1.0f, 1.0f, 1.0f, currentAlpha);

        ScaledResolution sr = GuiClickUI.getScaledResolution();
        Tessellator tess = Tessellator.instance;

        tess.startDrawingQuads();
        tess.addVertexWithUV(0, sr.getScaledHeight_double(), 0, 0, 0);
        tess.addVertexWithUV(sr.getScaledWidth_double(), sr.getScaledHeight_double(), 0, 1, 0);
        tess.addVertexWithUV(sr.getScaledWidth_double(), 0, 0, 1, 1);
        tess.addVertexWithUV(0, 0, 0, 0, 1);
        tess.draw();

        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        GL11.glPopMatrix();
    }

    private float[] calculateBufferWeights() {
        // The weights shift toward the newest frame as FPS rises to 60: at 30 FPS the ratio is 0.5
        // and gives 0.7, 0.25, 0.075; at 60 or more they are 0.8, 0.2, 0.05.
        float fpsRatio = Math.min(currentFPS / 60.0f, 1.0f);
        float newest = 0.6f + fpsRatio * 0.2f;
        float middle = 0.3f - fpsRatio * 0.1f;
        float oldest = 0.1f - fpsRatio * 0.05f;
        return new float[]{newest, middle, oldest};
    }

    /**
     * Adds twice the player's 3D speed, capped at +0.15, with the total capped at 0.95; for
     * example, speed 0.05 adds 0.1.
     */
    private float adaptiveAdjust(float base) {
        if (mc.thePlayer == null) return base;
        double speed = Math.sqrt(
                mc.thePlayer.motionX * mc.thePlayer.motionX +
                        mc.thePlayer.motionY * mc.thePlayer.motionY +
                        mc.thePlayer.motionZ * mc.thePlayer.motionZ
        );
        float speedBoost = (float) Math.min(speed * 2.0, 0.15);
        return Math.min(base + speedBoost, 0.95f);
    }

    /**
     * currentFPS eases 10% toward the instantaneous rate on each call, and smoothDelta eases 20%
     * toward the frame time in ms. lastFrameTime is set at construction, so the first delta counts
     * from then.
     */
    private void updateFrameTiming() {
        long currentTime = System.nanoTime();
        long fpsDelta = currentTime - lastFrameTime;
        lastFrameTime = currentTime;

        float newFPS = 1_000_000_000.0f / fpsDelta;
        currentFPS = lerp(currentFPS, newFPS, 0.1f);

        float newDelta = fpsDelta / 1_000_000.0f;
        smoothDelta = lerp(smoothDelta, newDelta, 0.2f);
    }

    private void updateTexture() {
        if (enableTripleBuffering) {
            // The slot index advances before the copy, so currentBuffer names the newest capture;
            // 2 wraps to 0.
            currentBuffer = (currentBuffer + 1) % 3;
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureBuffers[currentBuffer]);
        } else {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureBuffers[0]);
        }

        GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, mc.displayWidth, mc.displayHeight);
    }

    /**
     * Frees old textures, then allocates one or three display-sized textures and seeds each with
     * the current frame, so every history slot starts equal; the ring restarts at slot 0.
     */
    private void setupTextures() {
        cleanup();

        int bufferCount = enableTripleBuffering ? 3 : 1;

        for (int i = 0; i < bufferCount; i++) {
            textureBuffers[i] = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureBuffers[i]);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, mc.displayWidth, mc.displayHeight, 0,
                    GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, mc.displayWidth, mc.displayHeight);
        }

        lastWidth = mc.displayWidth;
        lastHeight = mc.displayHeight;
        currentBuffer = 0;
    }

    /**
     * Deleting and zeroing each slot makes drawBlur treat slot 0 as needing setup.
     */
    private void cleanup() {
        for (int i = 0; i < textureBuffers.length; i++) {
            if (textureBuffers[i] != 0) {
                GL11.glDeleteTextures(textureBuffers[i]);
                textureBuffers[i] = 0;
            }
        }
    }

    /**
     * Returns the raw amount for the case-insensitive mode, with null or unknown values using the
     * default amount; no FPS scaling is applied here.
     */
    private float getCurrentStrength() {
        if (mode == null) return lunarAmount;
        else if (mode.equalsIgnoreCase("badlion")) return badlionAmount;
        else if (mode.equalsIgnoreCase("tortaren") || mode.equalsIgnoreCase("cb")) return tortarenAmount;
        else return lunarAmount;
    }

    private float lerp(float current, float target, float speed) {
        return current + (target - current) * speed;
    }

    private float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public float getCurrentFPS() {
        return currentFPS;
    }

    public float getCurrentAlpha() {
        return currentAlpha;
    }
}
