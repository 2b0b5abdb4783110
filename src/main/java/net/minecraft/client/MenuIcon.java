/*
 * Draws single glyphs from a bundled icon font as textured squares. bake rasterises each glyph
 * into a white, alpha-only ARGB image at the on-screen pixel size, uploads it as a dynamic texture
 * and caches it per character; the glyph is rebaked into the same cache entry whenever the
 * requested size changes. The font is loaded once, from the classpath or else the resource
 * manager. Any baking error sets failed for good, after which draw only shows glyphs that are
 * already cached.
 */
package net.minecraft.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

public final class MenuIcon {
   public static final char SHIRT = '\uf553';
   public static final char GEAR = '\uf013';
   public static final char POWER = '\uf011';
   public static final char LANGUAGE = '\uf1ab';
   private static final ResourceLocation FONT = new ResourceLocation(
         "fonts/icon.ttf");
   private static final int MIN_PIXELS = 16;
   private static final int MAX_PIXELS = 256;
   private static final Map<Character, Baked> baked =
         new HashMap<Character, Baked>();
   private static Font font;
   private static boolean failed;

   private MenuIcon() {
   }

   public static void draw(char glyph, int x, int y, int heightPx,
         int color, float scale) {
      Minecraft mc = Minecraft.getMinecraft();
      // Example: heightPx 10 at scale 2 bakes at 20 px; 8 at scale 1 is raised to 16; 300 is
      // capped at 256.
      int pixels = Math.max(MIN_PIXELS, Math.min(MAX_PIXELS,
            Math.round(heightPx * scale)));
      Baked icon = baked.get(glyph);
      if (!failed && (icon == null || icon.pixels != pixels)) {
         icon = bake(mc, glyph, pixels, icon);
      }
      if (icon == null || icon.texture == null) {
         return;
      }

      mc.getTextureManager().bindTexture(icon.texture);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
            GL11.GL_LINEAR);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER,
            GL11.GL_LINEAR);
      GL11.glEnable(GL11.GL_TEXTURE_2D);
      GL11.glEnable(GL11.GL_BLEND);
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
      // color is ARGB: 0x80FF0000 gives red 1.0, green 0, blue 0 and alpha 128/255; >>> keeps the
      // alpha positive when the top bit is set.
      GL11.glColor4f(((color >> 16) & 255) / 255.0F,
            ((color >> 8) & 255) / 255.0F,
            (color & 255) / 255.0F,
            (color >>> 24) / 255.0F);
      // The quad is heightPx wide as well as tall, so the icon is always a square with its
      // top-left at (x, y).
      GL11.glBegin(GL11.GL_QUADS);
      GL11.glTexCoord2f(0.0F, 0.0F);
      GL11.glVertex2f(x, y);
      GL11.glTexCoord2f(0.0F, 1.0F);
      GL11.glVertex2f(x, y + heightPx);
      GL11.glTexCoord2f(1.0F, 1.0F);
      GL11.glVertex2f(x + heightPx, y + heightPx);
      GL11.glTexCoord2f(1.0F, 0.0F);
      GL11.glVertex2f(x + heightPx, y);
      GL11.glEnd();
      GL11.glDisable(GL11.GL_BLEND);
      // Resets the tint so later drawing is not coloured; GL_TEXTURE_2D is left enabled.
      GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
   }

   private static Baked bake(Minecraft mc, char glyph, int pixels,
         Baked existing) {
      try {
         if (font == null) {
            InputStream in = MenuIcon.class.getResourceAsStream(
                  "/assets/minecraft/" + FONT.getResourcePath());
            if (in == null) {
               in = mc.getResourceManager().getResource(FONT).getInputStream();
            }
            try {
               font = Font.createFont(Font.TRUETYPE_FONT, in);
            } finally {
               in.close();
            }
         }

         BufferedImage img = new BufferedImage(pixels, pixels,
               BufferedImage.TYPE_INT_ARGB);
         Graphics2D g = img.createGraphics();
         g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
               RenderingHints.VALUE_ANTIALIAS_ON);
         g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
               RenderingHints.VALUE_STROKE_PURE);
         GlyphVector glyphVector = font.deriveFont((float) pixels)
               .createGlyphVector(g.getFontRenderContext(), String.valueOf(glyph));
         Shape shape = glyphVector.getOutline();
         Rectangle2D bounds = shape.getBounds2D();
         // Scales the larger side of the glyph outline to fill the image: bounds of 40x20 in a 64
         // px image give fit 1.6, drawn 64x32 and centred.
         double fit = pixels / Math.max(bounds.getWidth(),
               bounds.getHeight());
         g.translate(pixels / 2.0D, pixels / 2.0D);
         g.scale(fit, fit);
         g.translate(-bounds.getCenterX(), -bounds.getCenterY());
         g.setColor(Color.WHITE);
         g.fill(shape);
         g.dispose();

         DynamicTexture dyn = new DynamicTexture(pixels, pixels);
         int[] data = dyn.getTextureData();
         img.getRGB(0, 0, pixels, pixels, data, 0, pixels);
         // Forcing RGB to white leaves only the antialiased alpha, so the glColor4f tint in draw
         // sets the final colour.
         for (int i = 0; i < pixels * pixels; i++) {
            data[i] |= 0xFFFFFF;
         }
         dyn.updateDynamicTexture();

         // The existing entry is reused and its old texture is passed to func_147645_c before the
         // new location is registered and stored.
         Baked out = existing != null ? existing : new Baked();
         if (out.texture != null) {
            mc.getTextureManager().func_147645_c(out.texture);
         }
         out.texture = mc.getTextureManager().getDynamicTextureLocation(
               "milltina_icon_" + Integer.toHexString(glyph), dyn);
         out.pixels = pixels;
         baked.put(glyph, out);
         return out;
      } catch (Throwable t) {
         // Never reset, so one error disables baking for the rest of the session.
         failed = true;
         System.err.println("[MenuIcon] icon failed: " + t);
         return null;
      }
   }

   private static final class Baked {
      ResourceLocation texture;
      int pixels;
   }
}
