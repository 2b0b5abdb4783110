/*
 * Blurs whatever is already in the framebuffer behind a GUI, with a strength in texels read from a
 * settings slider. That strength eases in over FADE_MS each time the blur starts again after a
 * pause. The main path is a two-pass separable Gaussian: each pass copies the screen into one
 * reusable texture and redraws it through a GLSL shader, first horizontally and then vertically.
 * If OpenGL 2.0 is missing or the shader fails to build, the broken flag sends every later call to
 * a fixed-function version that averages shifted copies of the texture by blending. All state is
 * static and shared by both entry points.
 */
package net.minecraft.client;

import java.nio.ByteBuffer;

import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GLContext;

public final class GuiBackgroundBlur {

   /**
    * Module and setting names looked up in ModuleSettings for the two slider strengths.
    */
   public static final String CLICKGUI_MODULE = "HUD";
   public static final String CLICKGUI_BLUR = "Background Blur";
   public static final String GUI_MODULE = "GuiBlur";
   public static final String GUI_BLUR = "Blur";
   // fade-in duration in ms
   private static final long FADE_MS = 180L;
   // a reopen within this gap counts as the same run
   private static final long REOPEN_GAP_NS = 150_000_000L;
   /**
    * Passes the fixed-function transform and the first texture coordinate through unchanged.
    */
   private static final String VERTEX_SRC =
         "#version 120\n"
         + "varying vec2 texCoord;\n"
         + "void main() {\n"
         + "    gl_Position = ftransform();\n"
         + "    texCoord = gl_MultiTexCoord0.st;\n"
         + "}\n";
   /**
    * Runs one blur pass along TexelStep, taking a tap at every texel from -Radius to +Radius. Taps
    * are Gaussian-weighted with sigma at half the radius (at least 0.5), and the sum is divided by
    * the total weight so brightness is kept. Radius 4 gives 9 taps with sigma 2. Alpha is forced
    * to 1.
    */
   private static final String FRAGMENT_SRC =
         "#version 120\n"
         + "uniform sampler2D Sampler;\n"
         + "uniform vec2 TexelStep;\n"
         + "uniform float Radius;\n"
         + "varying vec2 texCoord;\n"
         + "void main() {\n"
         + "    float sigma = max(Radius * 0.5, 0.5);\n"
         + "    vec3 sum = vec3(0.0);\n"
         + "    float total = 0.0;\n"
         + "    for (float r = -floor(Radius); r <= floor(Radius); r += 1.0) {\n"
         + "        float w = exp(-(r * r) / (2.0 * sigma * sigma));\n"
         + "        sum += texture2D(Sampler, texCoord + TexelStep * r).rgb * w;\n"
         + "        total += w;\n"
         + "    }\n"
         + "    gl_FragColor = vec4(sum / total, 1.0);\n"
         + "}\n";
   /**
    * Stays -1 until ensureProgram links the shader. The three uniform locations below belong to
    * that program.
    */
   private static int program = -1;
   private static int uSampler;
   private static int uTexelStep;
   private static int uRadius;
   /**
    * Set only by fail and never cleared here, so after one failure the shader is not tried again.
    */
   private static boolean broken;
   /**
    * -1 when no texture exists. texWidth/texHeight hold the size its storage was last allocated
    * at.
    */
   private static int texture = -1;
   private static int texWidth;
   private static int texHeight;
   /**
    * Render-end time of the last frame blurred, compared against in draw to skip repeat calls.
    */
   private static long lastFrame = Long.MIN_VALUE;
   // time of the last blur; a pause longer than REOPEN_GAP_NS restarts the fade
   private static long lastDrawNanos;
   private static long fadeStartNanos;

   private GuiBackgroundBlur() {
   }

   /** Blur with the strength of HUD > Background Blur. */
   public static void drawClickGuiBlur(Minecraft mc, int w, int h) {
      draw(mc, w, h, slider(CLICKGUI_MODULE, CLICKGUI_BLUR));
   }

   /** Blur with the strength of GuiBlur > Blur. */
   public static void drawGuiBlur(Minecraft mc, int w, int h) {
      draw(mc, w, h, slider(GUI_MODULE, GUI_BLUR));
   }

   /**
    * The early return runs before lastDrawNanos is updated. Extra calls in the same world frame
    * therefore neither blur twice nor count toward the fade.
    */
   private static void draw(Minecraft mc, int w, int h, float strength) {
      // Blur at most once per rendered world frame.
      long frame = mc.entityRenderer.getRenderEndNanoTime();
      if (frame == lastFrame) {
         return;
      }
      lastFrame = frame;

      long now = System.nanoTime();
      if (now - lastDrawNanos > REOPEN_GAP_NS) {
         fadeStartNanos = now;
      }
      lastDrawNanos = now;
      // Eased-out fade-in of the strength.
      float t = Math.min(1.0F, (now - fadeStartNanos) / (float) (FADE_MS * 1_000_000L));
      // Applies the ease-out 1 - (1 - t)^2: 90 ms in, t is 0.5 and the factor is 0.75, so a slider
      // of 8 blurs at 6. At t = 0 the factor is 0, so the first frame of a run draws nothing.
      strength *= 1.0F - (1.0F - t) * (1.0F - t);
      // Strengths under 0.5, including the 0 of a missing setting, skip the blur.
      if (strength >= 0.5F) {
         blur(mc, w, h, strength);
      }
   }

   /** The current value of the given slider setting, 0 when it does not exist. */
   private static float slider(String module, String setting) {
      ModuleSettings.Setting s = ModuleSettings.getSetting(module, setting);
      return s != null ? (float) s.sliderValue : 0.0F;
   }

   /**
    * Frees the copy texture; the next blur allocates a new one through ensureTexture. The shader
    * program is kept.
    */
   public static void release() {
      if (texture != -1) {
         GL11.glDeleteTextures(texture);
         texture = -1;
      }
   }

   private static void blur(Minecraft mc, int w, int h, float strength) {
      if (broken || !ensureProgram()) {
         // Without a shader, fall back to blended offset quads.
         blurFixed(mc, w, h, strength);
         return;
      }
      int fbW = mc.displayWidth;
      int fbH = mc.displayHeight;

      // Save the state the passes change.
      GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT
            | GL11.GL_ENABLE_BIT
            | GL11.GL_TEXTURE_BIT
            | GL11.GL_DEPTH_BUFFER_BIT
            | GL11.GL_CURRENT_BIT);
      // The bound shader program is not part of the attribute stack, so it is saved here and
      // restored before glPopAttrib.
      int previousProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);

      OpenGlHelper.setActiveTexture(OpenGlHelper.defaultTexUnit);
      ensureTexture(fbW, fbH);

      // Blending is off so each pass replaces the screen with the shader's opaque output.
      GL11.glDisable(GL11.GL_BLEND);
      GL11.glDisable(GL11.GL_ALPHA_TEST);
      GL11.glDisable(GL11.GL_DEPTH_TEST);
      GL11.glDisable(GL11.GL_LIGHTING);
      GL11.glDisable(GL11.GL_FOG);
      GL11.glDepthMask(false);
      GL11.glEnable(GL11.GL_TEXTURE_2D);
      GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);

      GL20.glUseProgram(program);
      // Sampler reads texture unit 0, and Radius is the faded strength in texels.
      GL20.glUniform1i(uSampler, 0);
      GL20.glUniform1f(uRadius, strength);

      for (int axis = 0; axis < 2; ++axis) {
         // Snapshot the framebuffer of the pass just done (the world for the first
         // one), which the next pass blurs in turn.
         GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, fbW, fbH);
         // The horizontal pass steps one pixel in u and the vertical pass one pixel in v, measured
         // on the framebuffer size rather than the GUI size.
         if (axis == 0) {
            GL20.glUniform2f(uTexelStep, 1.0F / (float) fbW, 0.0F);
         } else {
            GL20.glUniform2f(uTexelStep, 0.0F, 1.0F / (float) fbH);
         }
         drawQuad(w, h);
      }

      GL20.glUseProgram(previousProgram);

      GL11.glPopAttrib();
   }

   /** One blended quad per tap, offset along the axis. */
   private static void blurFixed(Minecraft mc, int w, int h, float strength) {
      int fbW = mc.displayWidth;
      int fbH = mc.displayHeight;
      // Steps per side grow with strength, clamped to 1..10, and spread evenly over 0..strength.
      // Strength 6 gives 3 steps, at offsets 0, 2, 4 and 6 pixels.
      int taps = Math.max(1, Math.min(10, (int) Math.ceil(strength / 2.0F)));
      float sigma = Math.max(strength * 0.5F, 0.5F);

      GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT
            | GL11.GL_ENABLE_BIT
            | GL11.GL_TEXTURE_BIT
            | GL11.GL_DEPTH_BUFFER_BIT
            | GL11.GL_CURRENT_BIT);

      OpenGlHelper.setActiveTexture(OpenGlHelper.defaultTexUnit);
      ensureTexture(fbW, fbH);

      GL11.glDisable(GL11.GL_ALPHA_TEST);
      GL11.glDisable(GL11.GL_DEPTH_TEST);
      GL11.glDisable(GL11.GL_LIGHTING);
      GL11.glDisable(GL11.GL_FOG);
      GL11.glDepthMask(false);
      GL11.glEnable(GL11.GL_TEXTURE_2D);
      GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
      // MODULATE with a white colour leaves RGB as sampled and takes alpha from glColor4f, since
      // the RGB8 texture reads as alpha 1.
      GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
      GL11.glEnable(GL11.GL_BLEND);
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

      for (int axis = 0; axis < 2; ++axis) {
         GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, fbW, fbH);

         float totalWeight = 0.0F;
         for (int i = 0; i <= taps; ++i) {
            float offset = strength * (float) i / (float) taps;
            float weight = (float) Math.exp(-(offset * offset) / (2.0F * sigma * sigma));
            // Center tap once, ± pairs after.
            for (int sign = i == 0 ? 1 : -1; sign <= 1; sign += 2) {
               totalWeight += weight;
               // Blending with alpha weight/totalWeight keeps the screen equal to the weighted
               // mean of the quads drawn so far. The centre quad gets alpha 1 and replaces the
               // screen. A next tap of weight 0.6 then gets alpha 0.6/1.6 = 0.375, giving (1*c +
               // 0.6*t)/1.6.
               GL11.glColor4f(1.0F, 1.0F, 1.0F, weight / totalWeight);
               // Pixel offsets become texture units by dividing by the framebuffer size.
               float delta = (float) sign * offset;
               if (axis == 0) {
                  drawQuad(w, h, delta / (float) fbW, 0.0F);
               } else {
                  drawQuad(w, h, 0.0F, delta / (float) fbH);
               }
            }
         }
      }

      GL11.glPopAttrib();
   }

   private static void drawQuad(int w, int h) {
      drawQuad(w, h, 0.0F, 0.0F);
   }

   /**
    * Covers GUI space 0..w by 0..h with the whole texture shifted by (offU, offV). v runs from 0
    * at the bottom edge to 1 at the top, matching the bottom-up rows that glCopyTexSubImage2D
    * writes.
    */
   private static void drawQuad(int w, int h, float offU, float offV) {
      Tessellator tessellator = Tessellator.instance;
      tessellator.startDrawingQuads();
      tessellator.addVertexWithUV(0.0D, (double) h, 0.0D, (double) offU, (double) offV);
      tessellator.addVertexWithUV((double) w, (double) h, 0.0D, 1.0D + offU, (double) offV);
      tessellator.addVertexWithUV((double) w, 0.0D, 0.0D, 1.0D + offU, 1.0D + offV);
      tessellator.addVertexWithUV(0.0D, 0.0D, 0.0D, (double) offU, 1.0D + offV);
      tessellator.draw();
   }

   /**
    * Keeps one texture name and reallocates its storage, with no data, only when the display size
    * changes. Linear filtering lets fractional offsets interpolate, and clamp-to-edge makes taps
    * past the border repeat edge pixels instead of wrapping.
    */
   private static void ensureTexture(int w, int h) {
      if (texture != -1 && texWidth == w && texHeight == h) {
         return;
      }
      if (texture == -1) {
         texture = GL11.glGenTextures();
      }
      GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
      GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGB8, w, h,
            0, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
      texWidth = w;
      texHeight = h;
   }

   /**
    * Builds the shader once. A missing OpenGL 2.0 or a link error calls fail here, and compile
    * errors call fail inside compile, so blur falls back from then on. The shaders can be deleted
    * after linking because the linked program keeps its own executable.
    */
   private static boolean ensureProgram() {
      if (program != -1) {
         return true;
      }
      if (!GLContext.getCapabilities().OpenGL20) {
         fail("OpenGL 2.0 not available");
         return false;
      }
      int vertex = compile(GL20.GL_VERTEX_SHADER, VERTEX_SRC);
      int fragment = compile(GL20.GL_FRAGMENT_SHADER, FRAGMENT_SRC);
      if (vertex == 0 || fragment == 0) {
         return false;
      }
      int prog = GL20.glCreateProgram();
      GL20.glAttachShader(prog, vertex);
      GL20.glAttachShader(prog, fragment);
      GL20.glLinkProgram(prog);
      GL20.glDeleteShader(vertex);
      GL20.glDeleteShader(fragment);
      if (GL20.glGetProgrami(prog, GL20.GL_LINK_STATUS) == 0) {
         fail("link failed: " + GL20.glGetProgramInfoLog(prog, 4096));
         GL20.glDeleteProgram(prog);
         return false;
      }
      program = prog;
      uSampler = GL20.glGetUniformLocation(prog, "Sampler");
      uTexelStep = GL20.glGetUniformLocation(prog, "TexelStep");
      uRadius = GL20.glGetUniformLocation(prog, "Radius");
      return true;
   }

   /**
    * Returns 0 on failure, a value GL never uses as a shader name, which ensureProgram checks for.
    */
   private static int compile(int type, String source) {
      int shader = GL20.glCreateShader(type);
      GL20.glShaderSource(shader, source);
      GL20.glCompileShader(shader);
      if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == 0) {
         fail("compile failed: " + GL20.glGetShaderInfoLog(shader, 4096));
         GL20.glDeleteShader(shader);
         return 0;
      }
      return shader;
   }

   private static void fail(String reason) {
      broken = true;
      System.err.println("[GuiBackgroundBlur] shader off, using the no-shader blur: " + reason);
   }
}
