/*
 * Produces screen-space motion blur by feedback. While the player and world exist, a screen-sized
 * texture holding the previous frame is drawn over the new frame as a translucent full-screen
 * quad, and the blended result is then copied back into that texture, so older frames fade out
 * step by step. The blend alpha comes from a preset chosen by the mode string, is scaled down at
 * low smoothed FPS, and is eased toward that target with frame-rate independent damping. Frame
 * timing, smoothed FPS and the last camera angles are state shared between calls and updated once
 * per drawBlur call. Disabling the effect, or losing the player or world, frees the texture and
 * resets that state.
 */
package net.minecraft.client;

import java.nio.ByteBuffer;

import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.Tessellator;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class MotionBlur {
   /**
    * All blur state lives on the instance, so callers share it through this field.
    */
   public static final MotionBlur instance = new MotionBlur();
   public boolean isEnabled = false;
   public String mode = "lunar";
   public final float DEFAULT_LUNAR = 0.75F;
   public final float DEFAULT_BADLION = 0.88F;
   public final float DEFAULT_TORTAREN = 0.75F;
   public final float DEFAULT_MILLTINA = 0.72F;
   public float lunarAmount = this.DEFAULT_LUNAR;
   public float badlionAmount = this.DEFAULT_BADLION;
   public float tortarenAmount = this.DEFAULT_TORTAREN;
   public float milltinaAmount = this.DEFAULT_MILLTINA;
   private Minecraft mc = Minecraft.getMinecraft();
   /**
    * -1 means no texture is allocated; drawBlur allocates one on first use or when the display
    * size differs from lastWidth/lastHeight.
    */
   private int textureID = -1;
   private int lastWidth = 0;
   private int lastHeight = 0;
   /**
    * Eased blend alpha carried between frames; it starts at 0, so the blur fades in after
    * enabling.
    */
   private float lastStrength = 0.0F;
   /**
    * Eased motion term, from 0 to 0.1, that the motion-driven preset adds to its strength.
    */
   private float milltinaMotion = 0.0F;
   private float smoothedFPS = 60.0F;
   /**
    * 0 marks that there is no previous frame, so updateFrameTiming returns a nominal 1/60 s.
    */
   private long lastFrameNanos = 0L;
   /**
    * NaN means no previous sample, so the next rotation delta is treated as zero.
    */
   private float lastYaw = Float.NaN;
   private float lastPitch = Float.NaN;
   /**
    * Rebuilt only when the display size changes, which avoids building a new ScaledResolution
    * every frame.
    */
   private ScaledResolution cachedResolution = null;
   private int cachedDisplayWidth = -1;
   private int cachedDisplayHeight = -1;

   public void drawBlur() {
      if (this.isEnabled && this.mc.thePlayer != null && this.mc.theWorld != null) {
         if (this.textureID == -1 || this.lastWidth != this.mc.displayWidth || this.lastHeight != this.mc.displayHeight) {
            this.setupTexture();
         }

         float frameTime = this.updateFrameTiming();
         // While a GUI screen is open nothing is drawn, but the texture keeps taking fresh frames
         // and the camera angles are recorded. After the screen closes, the blur starts from the
         // current view and the motion sample sees no jump from turning done meanwhile.
         if (this.mc.currentScreen != null) {
            this.captureCameraState();
            this.updateTexture();
         } else {
            float alphaValue = this.getCurrentStrength(frameTime);
            float styleDamping = this.getStyleDamping(alphaValue);
            // With damping 12 and a 1/60 s frame, the step factor is 1 - e^-0.2 ≈ 0.18, so
            // lastStrength moves about 18% of the way to the target each frame.
            this.lastStrength = this.damp(this.lastStrength, alphaValue, styleDamping, frameTime);
            // The 0.98 cap keeps some of the new frame visible, so the old image never fully
            // replaces it.
            float alpha = this.clamp(this.lastStrength, 0.0F, 0.98F);
            if (this.cachedResolution == null || this.cachedDisplayWidth != this.mc.displayWidth || this.cachedDisplayHeight != this.mc.displayHeight) {
               this.cachedResolution = new ScaledResolution(this.mc, this.mc.displayWidth, this.mc.displayHeight);
               this.cachedDisplayWidth = this.mc.displayWidth;
               this.cachedDisplayHeight = this.mc.displayHeight;
            }

            // Draw the previously captured frame over the screen as a translucent full-screen quad
            GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_TEXTURE_BIT);
            GL11.glPushMatrix();
            GL11.glMatrixMode(GL11.GL_PROJECTION);
            GL11.glPushMatrix();
            GL11.glLoadIdentity();
            // The projection maps scaled GUI units with y growing downward, which matches the quad
            // coordinates below.
            GL11.glOrtho(0.0, this.cachedResolution.getScaledWidth_double(), this.cachedResolution.getScaledHeight_double(), 0.0, -1.0, 1.0);
            GL11.glMatrixMode(GL11.GL_MODELVIEW);
            GL11.glLoadIdentity();
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDisable(GL11.GL_ALPHA_TEST);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glDepthMask(false);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.textureID);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, alpha);
            Tessellator tessellator = Tessellator.instance;
            tessellator.startDrawingQuads();
            // V is 1 at the top edge because the copied framebuffer rows start at the bottom, so
            // the captured image is mapped upright.
            tessellator.addVertexWithUV(0.0, this.cachedResolution.getScaledHeight_double(), 0.0, 0.0, 0.0);
            tessellator.addVertexWithUV(this.cachedResolution.getScaledWidth_double(), this.cachedResolution.getScaledHeight_double(), 0.0, 1.0, 0.0);
            tessellator.addVertexWithUV(this.cachedResolution.getScaledWidth_double(), 0.0, 0.0, 1.0, 1.0);
            tessellator.addVertexWithUV(0.0, 0.0, 0.0, 0.0, 1.0);
            tessellator.draw();
            GL11.glMatrixMode(GL11.GL_PROJECTION);
            GL11.glPopMatrix();
            GL11.glMatrixMode(GL11.GL_MODELVIEW);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            // Copying after the draw stores the blended image, so each copy already holds the
            // earlier frames faded by alpha; this is what produces the trail.
            this.updateTexture();
         }
      } else {
         // Freeing the texture and resetting timing and smoothing means re-enabling starts from
         // zero strength and a nominal first frame.
         this.cleanup();
         this.resetTemporalState();
      }
   }

   /**
    * Chooses the preset by a case-insensitive match on mode. Two spellings select the same preset,
    * and null or any unknown value uses the default preset.
    */
   private float getCurrentStrength(float frameTime) {
      if (this.mode == null) {
         return this.getLunarStrength();
      } else if (this.mode.equalsIgnoreCase("badlion")) {
         return this.getBadlionStrength();
      } else if (!this.mode.equalsIgnoreCase("tortaren") && !this.mode.equalsIgnoreCase("cb")) {
         return this.mode.equalsIgnoreCase("milltina") ? this.getMilltinaStrength(frameTime) : this.getLunarStrength();
      } else {
         return this.getTortaRenStrength();
      }
   }

   private float getBadlionStrength() {
      // The limiter runs from 0.74 at 22 FPS or less up to 1 at 52 FPS or more; the result is then
      // capped at 0.88.
      float legacyFpsLimiter = this.getLegacyFpsLimiter(0.74F, 52.0F, 30.0F);
      return this.clamp(this.badlionAmount * 0.93F * legacyFpsLimiter, 0.0F, 0.88F);
   }

   private float getTortaRenStrength() {
      float legacyFpsLimiter = this.getLegacyFpsLimiter(0.78F, 50.0F, 28.0F);
      return this.clamp(this.tortarenAmount * 0.9F * legacyFpsLimiter, 0.0F, 0.78F);
   }

   private float getLunarStrength() {
      // At 35 smoothed FPS the limiter gives t = (35 - 22) / 26 = 0.5, so 0.82 + 0.5 * 0.18 =
      // 0.91. With amount 0.75 that is 0.75 * 0.88 * 0.91 ≈ 0.60, under the 0.7 cap.
      float legacyFpsLimiter = this.getLegacyFpsLimiter(0.82F, 48.0F, 26.0F);
      return this.clamp(this.lunarAmount * 0.88F * legacyFpsLimiter, 0.0F, 0.7F);
   }

   private float getMilltinaStrength(float frameTime) {
      float baseAmount = this.clamp(this.milltinaAmount, 0.0F, 0.84F);
      float sampleMilltinaMotion = this.sampleMilltinaMotion();
      // The motion sample is eased in quickly (16) when it rises and more slowly (8.5) when it
      // falls, so the blur builds fast and fades gradually.
      float damping = sampleMilltinaMotion > this.milltinaMotion ? 16.0F : 8.5F;
      this.milltinaMotion = this.damp(this.milltinaMotion, sampleMilltinaMotion, damping, frameTime);
      float fpsScale = 1.0F;
      if (this.smoothedFPS < 60.0F) {
         // Below 60 FPS the scale runs linearly from 0.76 at 28 FPS or less to 1 at 60; at 44 FPS
         // it is 0.76 + 0.5 * 0.24 = 0.88.
         fpsScale = 0.76F + this.clamp((this.smoothedFPS - 28.0F) / 32.0F, 0.0F, 1.0F) * 0.24F;
      }

      // The largest input, 0.84 plus 0.1 * 0.55, gives 0.895, which the final cap trims to 0.86.
      return this.clamp((baseAmount + this.milltinaMotion * 0.55F) * fpsScale, 0.0F, 0.86F);
   }

   /**
    * Meant to be called once per frame: it compares with the previous call's angles and then
    * overwrites them, so a second call in the same frame would read zero rotation.
    */
   private float sampleMilltinaMotion() {
      if (this.mc.thePlayer == null) {
         this.lastYaw = Float.NaN;
         this.lastPitch = Float.NaN;
         return 0.0F;
      } else {
         double horizontalSpeed = Math.sqrt(this.mc.thePlayer.motionX * this.mc.thePlayer.motionX + this.mc.thePlayer.motionZ * this.mc.thePlayer.motionZ);
         double verticalSpeed = Math.abs(this.mc.thePlayer.motionY);
         float rotationYaw = this.mc.thePlayer.rotationYaw;
         float rotationPitch = this.mc.thePlayer.rotationPitch;
         float yawDelta = 0.0F;
         float pitchDelta = 0.0F;
         if (!Float.isNaN(this.lastYaw)) {
            // Wrapping keeps a turn across the ±180 seam small; for example, going from 170 to
            // -170 gives -340, which wraps to 20.
            yawDelta = this.wrapDegrees(rotationYaw - this.lastYaw);
         }

         if (!Float.isNaN(this.lastPitch)) {
            pitchDelta = rotationPitch - this.lastPitch;
         }

         this.lastYaw = rotationYaw;
         this.lastPitch = rotationPitch;
         // The rotation and speed parts are capped separately at 0.07 and 0.08, and their sum at
         // 0.1. For example, an 18 degree yaw change alone gives 0.1, which is held at 0.07.
         return this.clamp(
            this.clamp(Math.abs(yawDelta) / 180.0F + Math.abs(pitchDelta) / 220.0F, 0.0F, 0.07F) + this.clamp((float)(horizontalSpeed * 0.9 + verticalSpeed * 0.2), 0.0F, 0.08F),
            0.0F,
            0.1F
         );
      }
   }

   // Returns the frame time in seconds, clamped to the 20..240 FPS range
   private float updateFrameTiming() {
      long nanoTime = System.nanoTime();
      // The first call after a reset has no previous timestamp, so it returns 1/60 s and leaves
      // smoothedFPS unchanged.
      if (this.lastFrameNanos == 0L) {
         this.lastFrameNanos = nanoTime;
         return 0.016666668F;
      } else {
         float frameDelta = (float)(nanoTime - this.lastFrameNanos) / 1.0E9F;
         this.lastFrameNanos = nanoTime;
         if (frameDelta < 0.004166667F) {
            frameDelta = 0.004166667F;
         } else if (frameDelta > 0.05F) {
            frameDelta = 0.05F;
         }

         // smoothedFPS eases toward the instantaneous rate at speed 8, so a brief spike moves it
         // only partly. It drives every FPS-based limit and damping choice.
         this.smoothedFPS = this.damp(this.smoothedFPS, 1.0F / frameDelta, 8.0F, frameDelta);
         return frameDelta;
      }
   }

   /**
    * Overwrites the existing texture with the current framebuffer at full display size; this needs
    * setupTexture to have allocated a texture of that size.
    */
   private void updateTexture() {
      GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.textureID);
      GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, this.mc.displayWidth, this.mc.displayHeight);
   }

   /**
    * Replaces any earlier texture with one sized to the display and seeds it with the current
    * frame, so the first blend never samples uninitialised contents.
    */
   private void setupTexture() {
      if (this.textureID != -1) {
         GL11.glDeleteTextures(this.textureID);
      }

      this.textureID = GL11.glGenTextures();
      GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.textureID);
      GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, this.mc.displayWidth, this.mc.displayHeight, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer)null);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
      this.lastWidth = this.mc.displayWidth;
      this.lastHeight = this.mc.displayHeight;
      GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, this.mc.displayWidth, this.mc.displayHeight);
   }

   private void cleanup() {
      if (this.textureID != -1) {
         GL11.glDeleteTextures(this.textureID);
         this.textureID = -1;
      }

      // Clearing the cached resolution forces a rebuild the next time the blur draws.
      this.cachedResolution = null;
      this.cachedDisplayWidth = -1;
      this.cachedDisplayHeight = -1;
   }

   private void resetTemporalState() {
      this.lastStrength = 0.0F;
      this.milltinaMotion = 0.0F;
      this.smoothedFPS = 60.0F;
      this.lastFrameNanos = 0L;
      this.lastYaw = Float.NaN;
      this.lastPitch = Float.NaN;
   }

   private void captureCameraState() {
      if (this.mc.thePlayer == null) {
         this.lastYaw = Float.NaN;
         this.lastPitch = Float.NaN;
      } else {
         this.lastYaw = this.mc.thePlayer.rotationYaw;
         this.lastPitch = this.mc.thePlayer.rotationPitch;
      }
   }

   private boolean isMilltinaMode() {
      return this.mode != null && this.mode.equalsIgnoreCase("milltina");
   }

   /**
    * Picks the easing speed for lastStrength. The motion preset uses its FPS tiers. The others use
    * a higher speed at 90 FPS or more, plus 1.5 when the new strength is below the eased one, so
    * fading out is faster than fading in. For example, the default preset falling at 120 FPS gives
    * 14 + 1.5 = 15.5.
    */
   private float getStyleDamping(float strength) {
      if (this.isMilltinaMode()) {
         return this.getMilltinaDamping();
      } else {
         float fallBonus = strength < this.lastStrength ? 1.5F : 0.0F;
         if (this.mode != null && this.mode.equalsIgnoreCase("badlion")) {
            return this.smoothedFPS >= 90.0F ? 13.5F + fallBonus : 11.5F + fallBonus;
         } else if (this.mode != null && (this.mode.equalsIgnoreCase("tortaren") || this.mode.equalsIgnoreCase("cb"))) {
            return this.smoothedFPS >= 90.0F ? 12.5F + fallBonus : 10.5F + fallBonus;
         } else {
            return this.smoothedFPS >= 90.0F ? 14.0F + fallBonus : 12.0F + fallBonus;
         }
      }
   }

   /**
    * Returns 1 at or above fullFps; otherwise the factor rises linearly from floor at fullFps -
    * ramp to 1 at fullFps, and stays at floor below that range.
    */
   private float getLegacyFpsLimiter(float floor, float fullFps, float ramp) {
      if (this.smoothedFPS >= fullFps) {
         return 1.0F;
      } else {
         float t = this.clamp((this.smoothedFPS - (fullFps - ramp)) / ramp, 0.0F, 1.0F);
         return floor + t * (1.0F - floor);
      }
   }

   /**
    * Higher FPS gets faster easing, in four tiers from 9.5 below 55 FPS up to 16 at 110 FPS or
    * more.
    */
   private float getMilltinaDamping() {
      if (this.smoothedFPS >= 110.0F) {
         return 16.0F;
      } else if (this.smoothedFPS >= 80.0F) {
         return 14.0F;
      } else {
         return this.smoothedFPS >= 55.0F ? 12.0F : 9.5F;
      }
   }

   // Frame-rate independent exponential smoothing towards the target
   private float damp(float current, float target, float speed, float deltaTime) {
      // Two half-length steps leave e^(-speed*dt/2) squared of the gap, the same as one full step,
      // so the rate per second does not depend on how the time is split into frames.
      float alpha = this.clamp(1.0F - (float)Math.exp((double)(-speed * deltaTime)), 0.0F, 1.0F);
      return current + (target - current) * alpha;
   }

   /**
    * Brings an angle into (-180, 180]; for example, 350 becomes -10 and -180 becomes 180.
    */
   private float wrapDegrees(float angle) {
      while (angle <= -180.0F) {
         angle += 360.0F;
      }

      while (angle > 180.0F) {
         angle -= 360.0F;
      }

      return angle;
   }

   private float clamp(float value, float min, float max) {
      if (value < min) {
         return min;
      } else {
         return value > max ? max : value;
      }
   }
}
