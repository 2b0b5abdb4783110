/*
 * Skija drawing for GuiSkijaClickUI, straight into the game window. begin wraps the bound
 * framebuffer (0, the window, unless the game draws into its own) in a Skija surface (GL direct
 * context, backend render target, surface) and returns its canvas scaled so one unit is one GUI
 * pixel; end flushes Skija and puts the GL state back the way the game's drawing expects it. Text uses the client's TrueType fonts when
 * they are on the classpath, else the system default typeface. isReady is false when the native
 * library or the GL context cannot be set up; the caller then falls back to GuiClickUI.
 */
package net.minecraft.client;

import io.github.humbleui.skija.BackendRenderTarget;
import io.github.humbleui.skija.Canvas;
import io.github.humbleui.skija.ColorSpace;
import io.github.humbleui.skija.Data;
import io.github.humbleui.skija.DirectContext;
import io.github.humbleui.skija.Font;
import io.github.humbleui.skija.FramebufferFormat;
import io.github.humbleui.skija.Paint;
import io.github.humbleui.skija.PaintMode;
import io.github.humbleui.skija.PaintStrokeCap;
import io.github.humbleui.skija.Surface;
import io.github.humbleui.skija.SurfaceColorFormat;
import io.github.humbleui.skija.SurfaceOrigin;
import io.github.humbleui.skija.Typeface;
import io.github.humbleui.skija.impl.Library;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GLContext;

public class SkijaClickGuiRenderer {

   /** Set once the native library failed to load or the GL context could not be made. */
   private static boolean failed = false;
   private static boolean libraryLoaded = false;

   private DirectContext context;
   private BackendRenderTarget target;
   private Surface surface;
   private int targetWidth = -1;
   private int targetHeight = -1;
   /** Framebuffer the surface wraps: the one bound when begin runs, 0 for the window itself. */
   private int targetFramebuffer = 0;
   private boolean drawing = false;

   private final Paint paint = new Paint().setAntiAlias(true);
   private Font font;
   private Font smallFont;
   private Font titleFont;
   private Font iconFont;

   public boolean isReady() {
      if (failed) return false;
      if (!libraryLoaded) {
         try {
            Library.staticLoad();
            libraryLoaded = true;
         } catch (Throwable t) {
            failed = true;
            System.err.println("[SkijaClickGui] Skija unavailable: " + t);
            return false;
         }
      }
      return true;
   }

   /**
    * Returns a canvas over the whole window in GUI units (w x h), or null when Skija cannot draw
    * into this GL context.
    */
   public Canvas begin(Minecraft mc, int w, int h) {
      if (!isReady() || drawing) return null;
      int pw = mc.displayWidth;
      int ph = mc.displayHeight;
      if (pw <= 0 || ph <= 0 || w <= 0 || h <= 0) return null;
      try {
         GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
         GL11.glPushClientAttrib(GL11.GL_ALL_CLIENT_ATTRIB_BITS);
         drawing = true;
         if (context == null) {
            context = DirectContext.makeGL();
         }
         int framebuffer = GLContext.getCapabilities().OpenGL30 ? GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING) : 0;
         if (surface == null || pw != targetWidth || ph != targetHeight || framebuffer != targetFramebuffer) {
            releaseSurface();
            int stencil = GL11.glGetInteger(GL11.GL_STENCIL_BITS);
            target = BackendRenderTarget.makeGL(pw, ph, 0, stencil, framebuffer, FramebufferFormat.GR_GL_RGBA8);
            targetFramebuffer = framebuffer;
            surface = Surface.makeFromBackendRenderTarget(context, target, SurfaceOrigin.BOTTOM_LEFT,
                  SurfaceColorFormat.RGBA_8888, ColorSpace.getSRGB());
            targetWidth = pw;
            targetHeight = ph;
         }
         // The game changed GL state since the last frame, so Skija must not trust its cache.
         context.resetGLAll();
         if (surface == null) {
            end(null);
            failed = true;
            return null;
         }
         ensureFonts();
         Canvas canvas = surface.getCanvas();
         canvas.save();
         canvas.scale(pw / (float) w, ph / (float) h);
         return canvas;
      } catch (Throwable t) {
         System.err.println("[SkijaClickGui] begin failed: " + t);
         failed = true;
         end(null);
         return null;
      }
   }

   /**
    * Flushes what was drawn on {@code canvas} to the window and restores the game's GL state.
    */
   public void end(Canvas canvas) {
      if (!drawing) return;
      drawing = false;
      try {
         if (canvas != null) canvas.restore();
         if (context != null) {
            context.flush();
            context.submit(false);
         }
      } catch (Throwable t) {
         System.err.println("[SkijaClickGui] flush failed: " + t);
      }
      resetGameState(targetFramebuffer);
      GL11.glPopClientAttrib();
      GL11.glPopAttrib();
   }

   /** Unbinds what Skija leaves bound; the pushed attributes cover the fixed-function state. */
   private static void resetGameState(int framebuffer) {
      try {
         if (GLContext.getCapabilities().OpenGL20) GL20.glUseProgram(0);
         if (GLContext.getCapabilities().OpenGL30) {
            GL30.glBindVertexArray(0);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
         }
         if (GLContext.getCapabilities().OpenGL15) {
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
            GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
         }
         GL13.glActiveTexture(GL13.GL_TEXTURE0);
         GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
         GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
         GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
      } catch (Throwable ignored) {
      }
   }

   private void releaseSurface() {
      if (surface != null) surface.close();
      if (target != null) target.close();
      surface = null;
      target = null;
   }

   /** Frees the surface and the GL context; begin makes new ones. */
   public void close() {
      try {
         releaseSurface();
         // Called on the render thread with the game's context current, so Skija frees its GL
         // objects normally.
         if (context != null) context.close();
      } catch (Throwable ignored) {
      }
      context = null;
      targetWidth = -1;
      targetHeight = -1;
   }

   // ==================== Drawing ====================

   public void fill(Canvas canvas, float x, float y, float w, float h, int color) {
      if (canvas == null || w <= 0 || h <= 0) return;
      paint.setMode(PaintMode.FILL);
      paint.setColor(color);
      canvas.drawRect(io.github.humbleui.types.Rect.makeXYWH(x, y, w, h), paint);
   }

   public void line(Canvas canvas, float x1, float y1, float x2, float y2, int color, float width) {
      if (canvas == null) return;
      paint.setMode(PaintMode.STROKE);
      paint.setStrokeWidth(width);
      paint.setStrokeCap(PaintStrokeCap.ROUND);
      paint.setColor(color);
      canvas.drawLine(x1, y1, x2, y2, paint);
      paint.setMode(PaintMode.FILL);
   }

   /** Draws with the top of the text at y. */
   public void text(Canvas canvas, String text, float x, float y, int color) {
      drawText(canvas, font, text, x, y, color);
   }

   public void smallText(Canvas canvas, String text, float x, float y, int color) {
      drawText(canvas, smallFont, text, x, y, color);
   }

   public void titleText(Canvas canvas, String text, float x, float y, int color) {
      drawText(canvas, titleFont, text, x, y, color);
   }

   public void iconText(Canvas canvas, String text, float x, float y, int color) {
      drawText(canvas, iconFont, text, x, y, color);
   }

   public float textWidth(String text) {
      return measure(font, text);
   }

   public float smallTextWidth(String text) {
      return measure(smallFont, text);
   }

   private void drawText(Canvas canvas, Font f, String text, float x, float y, int color) {
      if (canvas == null || text == null || text.isEmpty()) return;
      ensureFonts();
      if (f == null) return;
      paint.setMode(PaintMode.FILL);
      paint.setColor(color);
      canvas.drawString(text, x, y - f.getMetrics().getAscent(), f, paint);
   }

   private float measure(Font f, String text) {
      if (text == null || text.isEmpty() || !isReady()) return 0.0F;
      ensureFonts();
      if (f == null) return text.length() * 5.0F;
      return f.measureTextWidth(text);
   }

   private void ensureFonts() {
      if (font != null) return;
      Typeface main = loadTypeface("fonts/Lexend-SemiBold.ttf");
      if (main == null) main = Typeface.makeDefault();
      Typeface icons = loadTypeface("fonts/icon.ttf");
      if (icons == null) icons = main;
      font = new Font(main, 8.0F);
      smallFont = new Font(main, 6.5F);
      titleFont = new Font(main, 11.0F);
      iconFont = new Font(icons, 8.0F);
   }

   private static Typeface loadTypeface(String path) {
      try (InputStream in = SkijaClickGuiRenderer.class.getResourceAsStream("/assets/minecraft/" + path)) {
         if (in == null) return null;
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buf = new byte[8192];
         int n;
         while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
         return Typeface.makeFromData(Data.makeFromBytes(out.toByteArray()));
      } catch (Throwable t) {
         return null;
      }
   }
}
