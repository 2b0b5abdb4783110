/*
 * Draws a right-aligned list of the client features that are currently switched on, styling and
 * colouring each row according to the public settings fields. Each frame, draw collects entries
 * from getEnabledModules, which reads the on/off flags and settings of other feature classes. It
 * then sorts the entries, advances a per-name slide-in value and hands each row to one of the
 * style painters. The painters share applyAlpha, getFontWidth, drawFontString and getFontYOffset,
 * and all work in the GL space scaled by fontSize. Animation progress is kept in maps keyed by
 * feature name, pruned every ten seconds and wiped by clearAnimations.
 */
package net.minecraft.client;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.modules.EntityFireModule;
import net.minecraft.client.modules.HitColorModule;
import net.minecraft.client.modules.ProjectileTrailModule;

import org.lwjgl.opengl.GL11;

public class ArrayListModule {
    /**
     * Shared singleton: the constructor is private, so every caller reads and changes settings
     * through this one object between frames.
     */
    public static ArrayListModule instance = new ArrayListModule();
    
    /**
     * When false, draw returns at once and neither pruning nor GL state changes happen.
     */
    public boolean isEnabled = false;
    /**
     * Gap between the list's right edge and the right side of the screen, in scaled screen pixels:
     * renderX is (screenWidth - scaledWidth - posX) / fontSize.
     */
    public int posX = 0;
    /**
     * Screen y of the first row; later rows are placed below it by adding the accumulated spacing
     * offset.
     */
    public int posY = 0;
    
    /**
     * formatText acts only on "Lowercase" and "Uppercase", and any other value leaves names as
     * written. Only the base name is formatted, so the appended detail suffix keeps its own case.
     */
    public String textCase = "Normal"; 
    /**
     * When true, many entries get a " - [...]" suffix with their current mode or values, which
     * also widens the row and changes Length sorting.
     */
    public boolean showDetails = true; 
    
    /**
     * Chooses the painter in draw's switch; an unrecognised value falls through to the Simple
     * painter.
     */
    public String style = "Glow";
    /**
     * Read by getColor; an unrecognised value behaves like "Static".
     */
    public String colorMode = "Rainbow";
    /**
     * RGB only: getColor ORs in a full alpha byte. TwoColor also uses it as the colour of the
     * first row.
     */
    public int staticColor = 0xFFFFFF;
    /**
     * Used only by the TwoColor mode, as the colour of the last row.
     */
    public int staticColor2 = 0x00AAFF;
    /**
     * Only the Simple, Outline, Box and Rist painters check this; Novoline, Astolfo, Moon, Glow
     * and Rounded always paint their backdrop.
     */
    public boolean showBackground = true;  
    /**
     * Scales the backdrop alpha, which each style multiplies by its own ceiling (255, 220, 200,
     * 150 or 80). For example, Simple with 0.5 and anim 1 gives (int)127.5 = 127 as the alpha
     * byte.
     */
    public float bgAlpha = 0.5f;           
    public String bgMode = "Normal";
    /**
     * "Length" puts the widest text first, and "Alphabetical" orders by display text. Any other
     * value keeps the fixed order in which getEnabledModules adds entries.
     */
    public String sortMode = "Length"; 
    
    /**
     * When false, draw sets every row's progress straight to 1, so rows appear in place without
     * sliding.
     */
    public boolean enableAnimation = true; 
    /**
     * Added to a row's progress once per frame, not per unit of time. At 0.2, a new row reaches
     * 1.0 on its fifth drawn frame, and its x offset shrinks from 16 to 0 units.
     */
    public float animationSpeed = 0.2f;    
    
    /**
     * Toggles the coloured accent bar or edge. Each painter chooses its own side and thickness for
     * it.
     */
    public boolean showSideLine = true;    
    /**
     * Truncated to int where used. Novoline raises it to at least 2 and Moon to at least 3, while
     * Astolfo, Rist and Glow use fixed widths instead.
     */
    public float sideLineWidth = 2.0f;     
    // Glow style settings
    public int glowLayers = 1;
    /**
     * Multiplies the alpha of the glow layers and of the Glow side line.
     */
    public float glowIntensity = 1.0f;
    /**
     * Multiplies each layer's index to get how far that layer extends beyond the backdrop. For
     * example, 1.5 with layer 3 gives (int)4.5 = 4 units.
     */
    public float glowSpread = 1.0f;
    /**
     * When true, glow and line alpha are multiplied by a sine-based factor between 0.4 and 1.0.
     */
    public boolean glowPulse = false;
    
    /**
     * Passed to drawFontString for every painter.
     */
    public boolean fontShadow = true;      
    /**
     * GL scale applied to each row. Positions are divided by it so that rows still line up against
     * the screen edge in screen pixels.
     */
    public float fontSize = 1.0f;          
    public String fontType = "Minecraft";  
    /**
     * Vertical step between rows in the scaled GL space. Rows are 9 units tall, so the default of
     * 10 leaves a 1-unit gap.
     */
    public int spacing = 10;
    /**
     * Inset of the backdrop around the text on each side. Backdrops span actualX - padding to
     * actualX + w + padding.
     */
    public int padding = 2;
    
    private Random random = new Random();
    /**
     * Slide-in progress per feature name, from 0 (just appeared) to 1 (settled). Entries survive
     * until cleanup removes names that are no longer listed.
     */
    private Map<String, Float> moduleAnimations = new HashMap<String, Float>();
    private Map<String, Float> moduleYPositions = new HashMap<String, Float>();
    /**
     * Wall-clock millis of the last prune. It starts at 0, so the first draw always prunes.
     */
    private long lastCleanupTime = 0;
    
    private ArrayListModule() {}
    
    /**
     * Renders the whole list for one frame. It must run with a valid GL context, because it pushes
     * the matrix and attributes and restores both in finally.
     */
    public void draw(Minecraft mc, ScaledResolution sr) {
        if (!isEnabled) return;
        
        long currentTime = System.currentTimeMillis();
        // Pruning runs at most once per 10000 ms, because it rebuilds the full entry list a second
        // time.
        if (currentTime - lastCleanupTime > 10000) {
            cleanupUnusedAnimations();
            lastCleanupTime = currentTime;
        }
        
        Object font = getSelectedFont(mc);
        // Returning here happens before any GL push, so no pop is needed.
        if (font == null) return;
        
        List<ModuleEntry> enabledModules = getEnabledModules();
        // With nothing enabled, nothing is drawn and the GL state is left untouched.
        if (enabledModules.isEmpty()) return;
        
        // The matrix and all attribute bits are saved so that colour, blend and other changes made
        // by Gui.drawRect and font calls do not leak into later rendering.
        GL11.glPushMatrix();
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        try {
            if (sortMode.equals("Length")) {
                final Object finalFont = font;
                final float finalFontSize = fontSize;
                // Width is recomputed for both entries on every comparison rather than cached.
                // Ties keep their relative order, because Collections.sort is stable.
                Collections.sort(enabledModules, new Comparator<ModuleEntry>() {
                    @Override
                    public int compare(ModuleEntry a, ModuleEntry b) {
                        int wA = (int)(getFontWidth(finalFont, a.displayText) * finalFontSize);
                        int wB = (int)(getFontWidth(finalFont, b.displayText) * finalFontSize);
                        // Descending: if a is 60 wide and b is 40, the result is -20, so a comes
                        // first and the list narrows from top to bottom.
                        return wB - wA; 
                    }
                });
            } else if (sortMode.equals("Alphabetical")) {
                Collections.sort(enabledModules, new Comparator<ModuleEntry>() {
                    @Override
                    public int compare(ModuleEntry a, ModuleEntry b) {
                        // String.compareTo compares UTF-16 values, so it is case-sensitive; for
                        // example "Zoom" sorts before "apple".
                        return a.displayText.compareTo(b.displayText);
                    }
                });
            }

            int screenWidth = sr.getScaledWidth();
            int currentY = posY;
            // Accumulated distance below posY in scaled screen pixels, growing by spacing *
            // fontSize per row.
            float offset = 0;
            
            // Progress is advanced for every row before any drawing, so a newly listed row is
            // inserted at 0 and drawn at 0 + animationSpeed on its first frame.
            for (ModuleEntry mod : enabledModules) {
                if (!moduleAnimations.containsKey(mod.moduleName)) moduleAnimations.put(mod.moduleName, 0.0f);
                float anim = moduleAnimations.get(mod.moduleName);
                // A row already at 1.0 is left unchanged. Overshoot is clamped, so 0.8 + 0.3
                // becomes 1.0.
                if (enableAnimation && anim < 1.0f) {
                    anim += animationSpeed;
                    if (anim > 1.0f) anim = 1.0f;
                    moduleAnimations.put(mod.moduleName, anim);
                } else if (!enableAnimation) {
                    moduleAnimations.put(mod.moduleName, 1.0f);
                }
            }
            
            for (int i = 0; i < enabledModules.size(); i++) {
                ModuleEntry mod = enabledModules.get(i);
                String text = mod.displayText;
                // Every listed name was just put in the map, so the default of 1.0 is only a
                // fallback.
                float anim = moduleAnimations.getOrDefault(mod.moduleName, 1.0f);
                
                // Each row gets its own matrix push, popped at the end of the iteration, so the
                // scale does not compound from row to row.
                GL11.glPushMatrix();
                GL11.glScalef(fontSize, fontSize, 1.0f);
                
                int rawWidth = getFontWidth(font, text);
                int scaledWidth = (int)(rawWidth * fontSize);
                
                // Converts the right-aligned screen position into scaled GL units. For example,
                // with screen width 480, text width 50 and fontSize 1.5, the scaled width is 75;
                // with posX 2 this gives (480 - 75 - 2) / 1.5 = 268.67, which truncates to 268.
                int renderX = (int)((screenWidth - scaledWidth - posX) / fontSize);
                // Divided by fontSize because glScalef will multiply it back. At fontSize 1.5, a
                // screen y of 30 becomes 20 units.
                int renderY = (int)((currentY + offset) / fontSize);
                
                // Colour depends on the row's position after sorting, not on the feature, so
                // rainbow-style gradients run down the list.
                int color = getColor(i, enabledModules.size());
                
                int prevRawWidth = i > 0 ? getFontWidth(font, enabledModules.get(i - 1).displayText) : 0;
                int prevWidth = (int)(prevRawWidth * fontSize);
                
                // The next row's scaled width and colour are only used by the Outline painter for
                // its connecting bottom edge. The last row gets width 0 and its own colour.
                int nextRawWidth = i < enabledModules.size() - 1 ? getFontWidth(font, enabledModules.get(i + 1).displayText) : 0;
                int nextWidth = (int)(nextRawWidth * fontSize);
                int nextColor = i < enabledModules.size() - 1 ? getColor(i + 1, enabledModules.size()) : color;
                
                boolean isFirst = (i == 0);
                boolean isLast = (i == enabledModules.size() - 1);
                
                switch (style) {
                    case "Simple":
                        // Screen width is passed in scaled units so the painter can compare it
                        // with rawWidth-based positions.
                        drawSimple(font, text, renderX, renderY, rawWidth, color, isFirst, isLast, (int)(screenWidth / fontSize), nextWidth, anim);
                        break;
                    case "Outline":
                        drawOutline(font, text, renderX, renderY, rawWidth, color, isFirst, isLast, (int)(screenWidth / fontSize), nextWidth, nextColor, anim);
                        break;
                    case "Box":
                        drawBox(font, text, renderX, renderY, rawWidth, color, isFirst, isLast, (int)(screenWidth / fontSize), nextWidth, anim);
                        break;
                    case "Novoline":
                        drawNovoline(font, text, renderX, renderY, rawWidth, color, i, enabledModules.size(), isFirst, isLast, anim);
                        break;
                    case "Astolfo":
                        drawAstolfo(font, text, renderX, renderY, rawWidth, color, i, isFirst, isLast, anim);
                        break;
                    case "Moon":
                        drawMoon(font, text, renderX, renderY, rawWidth, color, i, isFirst, isLast, anim);
                        break;
                    case "Rist":
                        drawRist(font, text, renderX, renderY, rawWidth, color, i, enabledModules.size(), isFirst, isLast, anim);
                        break;
                    case "Glow":
                        drawGlow(font, text, renderX, renderY, rawWidth, color, isFirst, isLast, anim);
                        break;
                    case "Rounded":
                        drawRounded(font, text, renderX, renderY, rawWidth, color, isFirst, isLast, anim);
                        break;
                    default:
                        drawSimple(font, text, renderX, renderY, rawWidth, color, isFirst, isLast, (int)(screenWidth / fontSize), nextWidth, anim);
                        break;
                }
                
                GL11.glPopMatrix();
                // Adding spacing * fontSize in screen pixels means rows are exactly spacing units
                // apart once divided back by fontSize.
                offset += spacing * fontSize;
            }
        } finally {
            // Runs even if a painter throws, so the outer push is always balanced. The colour is
            // reset to opaque white afterwards so that later draws are not tinted.
            GL11.glPopAttrib();
            GL11.glPopMatrix();
            GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * Returns an ARGB colour for a row. Time-based modes read the clock on every call, so rows
     * drawn in the same frame can differ by a few milliseconds. HSBtoRGB results always have an
     * alpha byte of 0xFF.
     */
    private int getColor(int index, int totalModules) {
        long time = System.currentTimeMillis();
        int color = 0xFFFFFFFF;
        switch (colorMode) {
            case "Rainbow":
                // Three-second hue cycle, with each row 0.1 further round the colour wheel. For
                // example, at time % 3000 = 1500, row 3 gets hue 0.5 + 0.3 = 0.8.
                float hue = ((time % 3000) / 3000.0f + index * 0.1f) % 1.0f;
                color = Color.HSBtoRGB(hue, 0.8f, 1.0f);
                break;
            case "RainbowSlow":
                // Same idea over ten seconds with a 0.05 step per row, so neighbouring rows differ
                // less.
                float hueSlow = ((time % 10000) / 10000.0f + index * 0.05f) % 1.0f;
                color = Color.HSBtoRGB(hueSlow, 0.8f, 1.0f);
                break;
            case "Static":
                // ORing in 0xFF000000 makes the colour fully opaque whatever alpha bits
                // staticColor carries.
                color = staticColor | 0xFF000000;
                break;
            case "Fade":
                // Spreads rows from hue 0 to 0.8 by list position and does not change over time.
                // Math.max keeps a single-row list at 0 / 1 = 0 instead of dividing by zero.
                float fadeProgress = (float) index / Math.max(1, totalModules - 1);
                color = Color.HSBtoRGB(fadeProgress * 0.8f, 0.8f, 1.0f);
                break;
            case "Pulse":
                // Fixed hue 0.6 with brightness swinging between 0.5 and 1.0. The sine period is
                // 2π × 500 ms, about 3.1 s, and each row is 0.5 rad out of phase.
                float pulseVal = 0.5f + (float) Math.sin(time / 500.0 + index * 0.5) * 0.5f;
                color = Color.HSBtoRGB(0.6f, 0.8f, 0.5f + pulseVal * 0.5f);
                break;
            case "Astolfo":
                // Five-second cycle at saturation 0.5, giving paler colours than Rainbow.
                float astolfoHue = ((time % 5000) / 5000.0f + index * 0.08f) % 1.0f;
                color = Color.HSBtoRGB(astolfoHue, 0.5f, 1.0f);
                break;
            case "Wave":
                // Hue oscillates between 0.2 and 0.8 instead of wrapping round the full wheel.
                float waveVal = (float) Math.sin(time / 1000.0 + index * 0.3) * 0.5f + 0.5f;
                color = Color.HSBtoRGB(0.2f + waveVal * 0.6f, 0.8f, 1.0f);
                break;
            case "TwoColor":
                // Linear blend from staticColor at the top row to staticColor2 at the bottom. For
                // example, with 3 rows the middle row has progress 0.5, so red channels of 255 and
                // 0 give 127.
                float progress = (float) index / Math.max(1, totalModules - 1);
                int r1 = (staticColor >> 16) & 0xFF;
                int g1 = (staticColor >> 8) & 0xFF;
                int b1 = staticColor & 0xFF;
                int r2 = (staticColor2 >> 16) & 0xFF;
                int g2 = (staticColor2 >> 8) & 0xFF;
                int b2 = staticColor2 & 0xFF;
                int r = (int)(r1 * (1 - progress) + r2 * progress);
                int g = (int)(g1 * (1 - progress) + g2 * progress);
                int b = (int)(b1 * (1 - progress) + b2 * progress);
                // Alpha is set to 0xFF explicitly because the channel math drops it.
                color = (0xFF << 24) | (r << 16) | (g << 8) | b;
                break;
            default:
                color = staticColor | 0xFF000000;
                break;
        }
        return color;
    }

    /**
     * Each painter shares the same geometry. The row slides in from (1 - anim) × 20 units to the
     * right (16 units at anim 0.2). The backdrop spans actualX - padding to actualX + w + padding
     * and is 9 units tall, with text at actualX. This painter draws a black backdrop, an optional
     * accent bar on the right and text in the row colour.
     */
    private void drawSimple(Object font, String text, int x, int y, int w, int color, boolean first, boolean last, int screenWidth, int nextWidth, float anim) {
        int animXOffset = (int)((1 - anim) * 20);
        int actualX = x + animXOffset;
        int actualW = w + padding * 2;
        
        if (showBackground) {
            // Only the alpha byte is set, so the RGB part is 0 and the backdrop is black, fading
            // in with anim.
            int bgColor = (int)(bgAlpha * 255 * anim) << 24;
            Gui.drawRect(actualX - padding, y, actualX + actualW - padding, y + 9, bgColor);
        }
        // The accent bar uses the raw row colour, so unlike the text it does not fade with anim.
        if (showSideLine) Gui.drawRect(actualX + actualW - padding, y, actualX + actualW - padding + (int)sideLineWidth, y + 9, color);
        drawFontString(font, text, actualX, y + getFontYOffset(font), applyAlpha(color, anim), fontShadow);
    }
    
    /**
     * Outline draws a 1-unit bar 1 unit left of the backdrop and the optional right accent bar. It
     * draws a top edge only on the first row and a full bottom edge only on the last, so a stack
     * of rows forms one stepped outline.
     */
    private void drawOutline(Object font, String text, int x, int y, int w, int color, boolean first, boolean last, int screenWidth, int nextWidth, int nextColor, float anim) {
        int animXOffset = (int)((1 - anim) * 20);
        int actualX = x + animXOffset;
        int bgColor = (int)(bgAlpha * 255 * anim) << 24;
        int actualW = w + padding * 2;
        
        if (showBackground) Gui.drawRect(actualX - padding, y, actualX + actualW - padding, y + 9, bgColor);
        Gui.drawRect(actualX - padding - 2, y, actualX - padding - 1, y + 9, applyAlpha(color, anim));
        
        if (showSideLine) Gui.drawRect(actualX + actualW - padding, y, actualX + actualW - padding + (int)sideLineWidth, y + 9, applyAlpha(color, anim));
        if (first) Gui.drawRect(actualX - padding - 2, y - 1, actualX + actualW - padding + (showSideLine ? (int)sideLineWidth : 0), y, applyAlpha(color, anim));
        
        if (last) {
            Gui.drawRect(actualX - padding - 2, y + 9, actualX + actualW - padding + (showSideLine ? (int)sideLineWidth : 0), y + 10, applyAlpha(color, anim));
        } else {
            // For rows other than the last, only a partial bottom edge is drawn, starting where
            // the next row's backdrop begins. For example, with fontSize 1, screen width 480, next
            // width 40, padding 2 and posX 0, it starts at 438.
            int nextEnd = (int)(screenWidth - (nextWidth + posX) / fontSize) - padding;
            int currentEnd = actualX + actualW - padding;
            // The segment is drawn only when it has positive length, and it uses the next row's
            // colour so the edge blends into the row below.
            if (nextEnd < currentEnd) {
                Gui.drawRect(nextEnd, y + 9, currentEnd + (showSideLine ? (int)sideLineWidth : 0), y + 10, applyAlpha(nextColor, anim));
            }
        }
        // Text is white here; the row colour appears only on the outline.
        drawFontString(font, text, actualX, y + getFontYOffset(font), applyAlpha(0xFFFFFFFF, anim), fontShadow);
    }
    
    /**
     * Box draws 1-unit bars on both sides of every row, plus top and bottom edges on the first and
     * last rows only. Stacked rows therefore share one outer frame with no lines between them.
     */
    private void drawBox(Object font, String text, int x, int y, int w, int color, boolean first, boolean last, int screenWidth, int nextWidth, float anim) {
        int animXOffset = (int)((1 - anim) * 20);
        int actualX = x + animXOffset;
        int bgColor = (int)(bgAlpha * 255 * anim) << 24;
        int actualW = w + padding * 2;
        
        if (showBackground) Gui.drawRect(actualX - padding, y, actualX + actualW - padding, y + 9, bgColor);
        Gui.drawRect(actualX - padding - 1, y, actualX - padding, y + 9, applyAlpha(color, anim));
        Gui.drawRect(actualX + actualW - padding, y, actualX + actualW - padding + 1, y + 9, applyAlpha(color, anim));
        if (first) Gui.drawRect(actualX - padding - 1, y - 1, actualX + actualW - padding + 1, y, applyAlpha(color, anim));
        if (last) Gui.drawRect(actualX - padding - 1, y + 9, actualX + actualW - padding + 1, y + 10, applyAlpha(color, anim));
        drawFontString(font, text, actualX, y + getFontYOffset(font), applyAlpha(0xFFFFFFFF, anim), fontShadow);
    }
    
    /**
     * Novoline always paints a dark grey backdrop and, optionally, a fading bar on the left of it.
     */
    private void drawNovoline(Object font, String text, int x, int y, int w, int color, int index, int total, boolean first, boolean last, float anim) {
        int animXOffset = (int)((1 - anim) * 20);
        int actualX = x + animXOffset;
        int actualW = w + padding * 2;
        
        // The shift binds tighter than |, so the alpha byte is formed first and then the 0x101010
        // grey is added.
        int bgColor = (int)(bgAlpha * 220 * anim) << 24 | 0x101010;
        Gui.drawRect(actualX - padding, y, actualX + actualW - padding, y + 9, bgColor);
        
        if (showSideLine) {
            int lineWidth = Math.max(2, (int)sideLineWidth);
            for (int i = 0; i < lineWidth; i++) {
                // Alpha drops column by column toward the text. With lineWidth 2 and anim 1, the
                // outer column gets 255 and the inner column 127.
                int lineColor = (color & 0x00FFFFFF) | ((int)(255 * anim * (1.0f - (float)i / lineWidth)) << 24);
                Gui.drawRect(actualX - padding - lineWidth + i, y, actualX - padding - lineWidth + i + 1, y + 9, lineColor);
            }
        }
        drawFontString(font, text, actualX, y + getFontYOffset(font), applyAlpha(0xFFFFFFFF, anim), fontShadow);
    }
    
    /**
     * Astolfo draws a black backdrop, 2-unit caps above the first row and below the last, a fixed
     * 2-unit right bar and text in the row colour.
     */
    private void drawAstolfo(Object font, String text, int x, int y, int w, int color, int index, boolean first, boolean last, float anim) {
        int animXOffset = (int)((1 - anim) * 20);
        int actualX = x + animXOffset;
        int actualW = w + padding * 2;
        
        int bgColor = (int)(bgAlpha * 200 * anim) << 24 | 0x000000;
        Gui.drawRect(actualX - padding, y, actualX + actualW - padding, y + 9, bgColor);
        
        if (first) {
            // The 2-unit cap at 80% alpha is painted first, then its lower unit is overdrawn at
            // full alpha, giving a two-tone edge.
            Gui.drawRect(actualX - padding, y - 2, actualX + actualW - padding, y, applyAlpha(color, anim * 0.8f));
            Gui.drawRect(actualX - padding, y - 1, actualX + actualW - padding, y, applyAlpha(color, anim));
        }
        if (last) {
            Gui.drawRect(actualX - padding, y + 9, actualX + actualW - padding, y + 10, applyAlpha(color, anim));
            Gui.drawRect(actualX - padding, y + 10, actualX + actualW - padding, y + 11, applyAlpha(color, anim * 0.8f));
        }
        if (showSideLine) Gui.drawRect(actualX + actualW - padding, y, actualX + actualW - padding + 2, y + 9, applyAlpha(color, anim));
        drawFontString(font, text, actualX, y + getFontYOffset(font), applyAlpha(color, anim), fontShadow);
    }
    
    private void drawMoon(Object font, String text, int x, int y, int w, int color, int index, boolean first, boolean last, float anim) {
        int animXOffset = (int)((1 - anim) * 20);
        int actualX = x + animXOffset;
        int actualW = w + padding * 2;
        
        // Vertical gradient background, one row per pixel
        for (int i = 0; i < 9; i++) {
            float alpha = i / 9.0f;
            // The grey channel goes from 48 at the top row down to 48 × (1 − 8/9) + 24 × 8/9 ≈ 26
            // at the bottom. Alpha comes from bgAlpha × 150 × anim, and the same value is used for
            // R, G and B.
            int bgColor = (int)(bgAlpha * 150 * anim) << 24 | ((int)(48 * (1 - alpha) + 24 * alpha) << 16) | ((int)(48 * (1 - alpha) + 24 * alpha) << 8) | ((int)(48 * (1 - alpha) + 24 * alpha));
            Gui.drawRect(actualX - padding, y + i, actualX + actualW - padding, y + i + 1, bgColor);
        }
        
        if (showSideLine) {
            // The left bar is always at least 3 units wide and is drawn only when the side line is
            // enabled.
            int lineWidth = Math.max(3, (int)sideLineWidth);
            Gui.drawRect(actualX - padding - lineWidth, y, actualX - padding, y + 9, applyAlpha(color, anim));
        }
        drawFontString(font, text, actualX, y + getFontYOffset(font), applyAlpha(0xFFFFFFFF, anim), fontShadow);
    }
    
    /**
     * Rist draws a faint backdrop (alpha ceiling 80), a 1-unit right bar and text in the row
     * colour.
     */
    private void drawRist(Object font, String text, int x, int y, int w, int color, int index, int total, boolean first, boolean last, float anim) {
        int animXOffset = (int)((1 - anim) * 20);
        int actualX = x + animXOffset;
        int actualW = w + padding * 2;
        
        if (showBackground) {
            int bgColor = (int)(bgAlpha * 80 * anim) << 24;
            Gui.drawRect(actualX - padding, y, actualX + actualW - padding, y + 9, bgColor);
        }
        if (showSideLine) Gui.drawRect(actualX + actualW - padding, y, actualX + actualW - padding + 1, y + 9, applyAlpha(color, anim));
        drawFontString(font, text, actualX, y + getFontYOffset(font), applyAlpha(color, anim), fontShadow);
    }
    
    /**
     * Glow paints translucent layers that grow outward from the backdrop, then the backdrop,
     * optional edge lines and white text on top.
     */
    private void drawGlow(Object font, String text, int x, int y, int w, int color, boolean first, boolean last, float anim) {
        int animXOffset = (int)((1 - anim) * 20);
        int actualX = x + animXOffset;
        int actualW = w + padding * 2;
        
        float pulseMultiplier = 1.0f;
        // Oscillates between 0.4 and 1.0, with a period of about 3.1 s, shared by all rows in the
        // frame.
        if (glowPulse) pulseMultiplier = 0.7f + (float) Math.sin(System.currentTimeMillis() / 500.0) * 0.3f;

        int safeLayers = Math.max(1, Math.min(5, glowLayers));

        // Layers are drawn from the outermost inward and overlap, so alpha builds up toward the
        // centre. For example, with 3 layers, the outer layer (expand 3) gets fade 0.25 and alpha
        // 15, and the inner layer (expand 1) gets fade 0.75 and alpha 45.
        for (int i = safeLayers; i > 0; i--) {
            int expand = (int)(i * glowSpread);
            float alphaFade = (float)(safeLayers - i + 1) / (safeLayers + 1);
            
            int glowAlpha = (int)(60 * anim * glowIntensity * alphaFade * pulseMultiplier);
            // Clamping keeps the value inside one byte, so large glowIntensity values cannot spill
            // into other bits when shifted to the alpha position.
            int a = Math.min(255, Math.max(0, glowAlpha));
            
            int glowColor = (color & 0x00FFFFFF) | (a << 24);
            
            // Glow layer expanded around the text box
            Gui.drawRect(actualX - padding - expand, y - expand, actualX + actualW - padding + expand, y + 9 + expand, glowColor);
        }
        
        // Base backdrop
        int bgColor = (int)(bgAlpha * 220 * anim) << 24 | 0x000000;
        // Drawn after the glow so that the text area itself gets a solid dark base.
        Gui.drawRect(actualX - padding, y, actualX + actualW - padding, y + 9, bgColor);
        
        if (showSideLine) {
            int lineAlpha = Math.min(255, Math.max(0, (int)(180 * anim * glowIntensity * pulseMultiplier)));
            int lineColor = (color & 0x00FFFFFF) | (lineAlpha << 24);
            
            // The top edge is drawn on the first row and the bottom edge on the last. The right
            // line sits inside the backdrop's last column rather than outside it.
            if (first) Gui.drawRect(actualX - padding, y, actualX + actualW - padding, y + 1, lineColor);
            if (last) Gui.drawRect(actualX - padding, y + 8, actualX + actualW - padding, y + 9, lineColor);
            Gui.drawRect(actualX + actualW - padding - 1, y, actualX + actualW - padding, y + 9, lineColor);
        }
        drawFontString(font, text, actualX, y + getFontYOffset(font), applyAlpha(0xFFFFFFFF, anim), fontShadow);
    }
    
    /**
     * Rounded draws a 0x202020 backdrop with a 2-unit frame on the left and right of every row,
     * plus top and bottom bands on the first and last rows.
     */
    private void drawRounded(Object font, String text, int x, int y, int w, int color, boolean first, boolean last, float anim) {
        int animXOffset = (int)((1 - anim) * 20);
        int actualX = x + animXOffset;
        int actualW = w + padding * 2;
        
        int bgColor = (int)(bgAlpha * 220 * anim) << 24 | 0x202020;
        Gui.drawRect(actualX - padding, y, actualX + actualW - padding, y + 9, bgColor);
        int c = 2; 
        // The top and bottom bands extend c units past both sides, which fills the corners where
        // they meet the side bars.
        if (first) Gui.drawRect(actualX - padding - c, y - c, actualX + actualW - padding + c, y, applyAlpha(color, anim));
        if (last) Gui.drawRect(actualX - padding - c, y + 9, actualX + actualW - padding + c, y + 9 + c, applyAlpha(color, anim));
        Gui.drawRect(actualX - padding - c, y, actualX - padding, y + 9, applyAlpha(color, anim));
        Gui.drawRect(actualX + actualW - padding, y, actualX + actualW - padding + c, y + 9, applyAlpha(color, anim));
        drawFontString(font, text, actualX, y + getFontYOffset(font), applyAlpha(0xFFFFFFFF, anim), fontShadow);
    }
    
    /**
     * Scales the colour's existing alpha byte rather than replacing it. For example, 0xFF with
     * factor 0.2 gives 51, while a colour with alpha 0 stays invisible whatever the factor.
     */
    private int applyAlpha(int color, float alpha) {
        return (color & 0x00FFFFFF) | ((int)(((color >> 24) & 0xFF) * alpha) << 24);
    }
    
    /**
     * Builds a fresh list on every call by checking each feature in a fixed sequence, which is
     * also the display order when no sort applies. moduleName is the animation key; displayText is
     * the formatted label plus any detail suffix.
     */
    private List<ModuleEntry> getEnabledModules() {
        List<ModuleEntry> modules = new ArrayList<ModuleEntry>();
        if (NoHurtCam.instance.isEnabled) modules.add(new ModuleEntry("NoHurtCam", formatText("NoHurtCam")));
        if (FPSModule.instance.isEnabled) modules.add(new ModuleEntry("FPS", formatText("FPS")));
        // The target is shown only when it is non-null and non-empty, so an empty target produces
        // the bare label.
        if (RepeatModule.isEnabled) { String details = ""; if (showDetails && RepeatModule.instance.targetPlayer != null && !RepeatModule.instance.targetPlayer.isEmpty()) details = " - [" + RepeatModule.instance.targetPlayer + "]"; modules.add(new ModuleEntry("Repeater", formatText("Repeater") + details)); }
        if (EnchantGlintModule.isEnabled) modules.add(new ModuleEntry("EnchantGlint", formatText("EnchantGlint")));
        // The strength field is chosen by a case-insensitive match on the mode and stays 0.0 for
        // any other mode. For example, mode "lunar" with an amount of 0.5 yields " - [Lunar -
        // 0.50]". String.format uses the default locale, so the decimal separator may be a comma.
        if (MotionBlur.instance.isEnabled) { String details = ""; if (showDetails && MotionBlur.instance.mode != null) { String modeName = capitalize(MotionBlur.instance.mode); float strength = 0.0f; if (MotionBlur.instance.mode.equalsIgnoreCase("badlion")) strength = MotionBlur.instance.badlionAmount; else if (MotionBlur.instance.mode.equalsIgnoreCase("lunar")) strength = MotionBlur.instance.lunarAmount; else if (MotionBlur.instance.mode.equalsIgnoreCase("tortaren")) strength = MotionBlur.instance.tortarenAmount; else if (MotionBlur.instance.mode.equalsIgnoreCase("milltina")) strength = MotionBlur.instance.milltinaAmount; details = " - [" + modeName + " - " + String.format("%.2f", strength) + "]"; } modules.add(new ModuleEntry("MotionBlur", formatText("MotionBlur") + details)); }
        if (Minecraft.BLOCK_OVERLAY) { String details = ""; if (showDetails) { String colorName = getBlockOverlayColor(); details = " - [" + colorName + "]"; } modules.add(new ModuleEntry("BlockOverlay", formatText("BlockOverlay") + details)); }
        // Mode 0 shows Clear and 1 shows Rain; any other value shows Snow.
        if (WeatherModule.isEnabled) { String details = ""; if (showDetails) { String weatherName = WeatherModule.weatherMode == 0 ? "Clear" : WeatherModule.weatherMode == 1 ? "Rain" : "Snow"; details = " - [" + weatherName + "]"; } modules.add(new ModuleEntry("Weather", formatText("Weather") + details)); }
        if (Crosshair.instance.isEnabled) modules.add(new ModuleEntry("Crosshair", formatText("Crosshair")));
        if (ClearGlass.instance.isEnabled) modules.add(new ModuleEntry("ClearGlass", formatText("ClearGlass")));
        if (FreeLook.instance.isEnabled) modules.add(new ModuleEntry("FreeLook", formatText("FreeLook")));
        if (FogEffect.instance.isEnabled) { String details = ""; if (showDetails) details = " - [" + FogEffect.instance.fogMode + " - " + String.format("%.2f", FogEffect.instance.fogDensity) + "]"; modules.add(new ModuleEntry("FogEffect", formatText("FogEffect") + details)); }
        if (Nametags.instance.isEnabled) { String details = ""; if (showDetails) { String colorName = getNametagColor(); String styleName = getNametagStyle(); details = " - [" + colorName + " - " + styleName + "]"; } modules.add(new ModuleEntry("Nametags", formatText("Nametags") + details)); }
        if (KeyStrokesModule.isEnabled) { String details = ""; if (showDetails) details = " - [Scale: " + String.format("%.1f", KeyStrokesModule.scale) + "]"; modules.add(new ModuleEntry("KeyStrokes", formatText("KeyStrokes") + details)); }
        if (ParticleModule.isEnabled) { String details = ""; if (showDetails) details = " - [" + String.format("%.1fx", ParticleModule.multiplier) + "]"; modules.add(new ModuleEntry("Particles", formatText("Particles") + details)); }
        if (HideChatBGModule.isEnabled) modules.add(new ModuleEntry("ChatClear", formatText("ChatClear")));
        // The key and label are lower-case here, so with Alphabetical sorting this entry sorts
        // after every capitalised one.
        if (ScoreboardModule.isScoreboardVisible) {modules.add(new ModuleEntry("scoreboard", formatText("scoreboard")));}
        if (CPSModule.isEnabled) modules.add(new ModuleEntry("CPS", formatText("CPS")));
        if (ClockModule.isEnabled) modules.add(new ModuleEntry("Clock", formatText("Clock")));
        // The animation key is "StatusHUD" but the label and sort text are "PotionEffects".
        if (StatusHUD.isEnabled) { modules.add(new ModuleEntry("StatusHUD", formatText("PotionEffects"))); }
        if (Minecraft.NO_BREAK_DELAY) modules.add(new ModuleEntry("NoBreakDelay", formatText("NoBreakDelay")));
        if (Minecraft.isNameSpoofEnabled) { String details = ""; if (showDetails && Minecraft.NAMESPOOF_NAME != null && !Minecraft.NAMESPOOF_NAME.isEmpty()) { details = " - [" + Minecraft.NAMESPOOF_NAME + "]"; } modules.add(new ModuleEntry("NameSpoof", formatText("NameSpoof") + details)); }
        // -1 means the entry is not listed. Only 6000, 18000 and 13000 get a label, and any other
        // value leaves the suffix empty.
        if (Minecraft.CUSTOM_TIME != -1) { String details = ""; if (showDetails) { if (Minecraft.CUSTOM_TIME == 6000) details = " - [Day]"; else if (Minecraft.CUSTOM_TIME == 18000) details = " - [Night]"; else if (Minecraft.CUSTOM_TIME == 13000) details = " - [Sunset]"; } modules.add(new ModuleEntry("TimeChange", formatText("TimeChange") + details)); }
        if (FishingLine.instance.isEnabled) { String details = ""; if (showDetails) details = " - [" + FishingLine.instance.colorMode + " - " + String.format("%.1f", FishingLine.instance.lineWidth) + "]"; modules.add(new ModuleEntry("FishingLine", formatText("FishingLine") + details)); }
        if (ItemScale.instance.isEnabled) { String details = ""; if (showDetails) details = " - [" + String.format("%.2fx", ItemScale.instance.scale) + "]"; modules.add(new ModuleEntry("ItemScale", formatText("ItemScale") + details)); }
        if (ValuableItemsModule.instance.isEnabled) { String details = ""; if (showDetails) details = " - [" + String.format("%.1fx", ValuableItemsModule.instance.globalScale) + "]"; modules.add(new ModuleEntry("ValuableItems", formatText("ValuableItems") + details)); }
        if (FullBright.instance.isEnabled) modules.add(new ModuleEntry("FullBright", formatText("FullBright")));
        if (NoViewBobbing.instance.isEnabled) modules.add(new ModuleEntry("NoViewBobbing", formatText("NoViewBobbing")));
        if (HitColorModule.instance.isEnabled) modules.add(new ModuleEntry("HitColor", formatText("HitColor")));
        if (FishHookHitboxModule.isEnabled) modules.add(new ModuleEntry("FishHookHitbox", formatText("FishHookHitbox")));
        if (Minecraft.FIXED_GRASS_COLOR) modules.add(new ModuleEntry("FixedGrassColor", formatText("FixedGrassColor")));
        if (ArtSky.instance.isEnabled) { modules.add(new ModuleEntry("ArtSky", formatText("ArtSky") + (showDetails ? " - [" + ArtSky.instance.painting + "]" : ""))); }
        if (Minecraft.BLOCK_SOUND) modules.add(new ModuleEntry("BlockSound", formatText("BlockSound")));
        if (ArrowHitSoundModule.instance.isEnabled) modules.add(new ModuleEntry("ArrowHitSound", formatText("ArrowHitSound")));
        if (MentionSoundModule.instance.isEnabled) modules.add(new ModuleEntry("MentionSound", formatText("MentionSound")));
        // The count is appended only when it is positive and details are on.
        if (IDSpoofModule.instance.isEnabled) { int count = IDSpoofModule.instance.count(); modules.add(new ModuleEntry("IDSpoof", formatText("IDSpoof") + ((showDetails && count > 0) ? " - [" + count + "]" : ""))); }
        if (Minecraft.GUI_BLUR) modules.add(new ModuleEntry("GuiBlur", formatText("GuiBlur")));
        if (Minecraft.SAVE_KEYS) modules.add(new ModuleEntry("SaveKeys", formatText("SaveKeys")));
        if (HideArmorBar.instance.isEnabled) modules.add(new ModuleEntry("HideArmorBar", formatText("HideArmorBar")));
        if (BlockTextureMod.instance.isEnabled) modules.add(new ModuleEntry("BlockTextureMod", formatText("BlockTextureMod")));
        if (ItemPhysics.instance.isEnabled) modules.add(new ModuleEntry("ItemPhysics", formatText("ItemPhysics")));
        if (EntityFireModule.instance.isEnabled) modules.add(new ModuleEntry("NoFire", formatText("NoFire")));
        if (ProjectileTrailModule.instance.isEnabled) { String details = ""; if (showDetails) details = " - [" + ProjectileTrailModule.instance.currentTrail.name() + "]"; modules.add(new ModuleEntry("ProjectileTrail", formatText("ProjectileTrail") + details)); }
        if (Sprint.instance.isEnabled) modules.add(new ModuleEntry("Sprint", formatText("Sprint")));
        if (RawInputModule.instance.isEnabled) modules.add(new ModuleEntry("RawInput", formatText("RawInput")));
        if (ChatLoggerModule.instance.isEnabled) modules.add(new ModuleEntry("ChatLogger", formatText("ChatLogger")));
        if (AutoTextModule.isEnabled) { String details = ""; if (showDetails) details = " - [" + AutoTextModule.instance.antiSpamMode + "]"; modules.add(new ModuleEntry("AutoText", formatText("AutoText") + details)); }
        // The display name is used as both the key and the label, so if it changes between frames,
        // the row is treated as new and slides in again from 0.
        if (EnemyGappleCounterModule.instance.isEnabled) { String details = ""; if (showDetails) { details = " - [" + EnemyGappleCounterModule.instance.getArrayListDetails() + "]"; } String fullName = EnemyGappleCounterModule.instance.getDisplayName(); modules.add(new ModuleEntry(fullName, formatText(fullName) + details)); }
        if (ArmorStatusModule.instance.isEnabled) { String details = ""; if (showDetails) { details = " - [" + ArmorStatusModule.instance.getCurrentStyleName() + "]"; } modules.add(new ModuleEntry("ArmorStatus", formatText("ArmorStatus") + details)); }
        // Any positive type is listed. Codes without a mapping, such as 8, show "Unknown".
        if (Minecraft.KILL_EFFECT_TYPE > 0) { String details = ""; if (showDetails) { String fxName = "Unknown"; int type = Minecraft.KILL_EFFECT_TYPE; if (type == 1) fxName = "Blood"; else if (type == 2) fxName = "Lightning"; else if (type == 3) fxName = "Heart"; else if (type == 4) fxName = "Nuke"; else if (type == 5) fxName = "GoreBoom"; else if (type == 6) fxName = "Demonic"; else if (type == 7) fxName = "SoulBurst"; else if (type == 15) fxName = "Meteor"; else if (type == 16) fxName = "BloodCube"; else if (type == 17) fxName = "TNT"; else if (type == 18) fxName = "Glass"; else if (type == 19) fxName = "Halo"; else if (type == 20) fxName = "BloodBlast"; else if (type == 21) fxName = "GlassBlast"; details = " - [" + fxName + "]"; } modules.add(new ModuleEntry("KillEffect", formatText("KillEffect") + details)); }
        return modules;
    }
    
    /**
     * Rebuilds the set of currently listed names and drops animation and y-position entries for
     * all others. Without this, a feature switched off and on again would keep progress 1 and not
     * slide in. Exceptions are caught and printed so that draw still proceeds.
     */
    private void cleanupUnusedAnimations() { try { List<ModuleEntry> currentModules = getEnabledModules(); Set<String> activeModules = new HashSet<String>(); for (ModuleEntry mod : currentModules) activeModules.add(mod.moduleName); Iterator<String> it = moduleAnimations.keySet().iterator(); int removedCount = 0; while (it.hasNext()) { String key = it.next(); if (!activeModules.contains(key)) { it.remove(); removedCount++; } } Iterator<String> yIt = moduleYPositions.keySet().iterator(); while (yIt.hasNext()) { String key = yIt.next(); if (!activeModules.contains(key)) yIt.remove(); } } catch (Exception e) { System.err.println("[ArrayList] Error during cleanup: " + e.getMessage()); } }
    /**
     * Public reset: on the next draw, every listed row starts from 0 and replays the slide-in.
     */
    public void clearAnimations() { moduleAnimations.clear(); moduleYPositions.clear(); }
    /**
     * Uses exact, case-sensitive matches on the textCase value.
     */
    private String formatText(String text) { if (textCase.equals("Lowercase")) return text.toLowerCase(); if (textCase.equals("Uppercase")) return text.toUpperCase(); return text; }
    /**
     * Returns the game's font renderer; draw stops for the frame if it is null.
     */
    private Object getSelectedFont(Minecraft mc) { return mc.fontRenderer; }
    /**
     * Dispatches on the runtime type; an object of any other type measures as 0 wide.
     */
    private int getFontWidth(Object font, String text) { if (font instanceof FontUtil) return ((FontUtil) font).getStringWidth(text); else if (font instanceof FontRenderer) return ((FontRenderer) font).getStringWidth(text); return 0; }
    /**
     * For FontUtil, the shadow is a dark grey copy offset by half a unit, keeping the text's alpha
     * and drawn first so the real text lies on top. FontRenderer uses its own shadow routine.
     */
    private void drawFontString(Object font, String text, int x, int y, int color, boolean shadow) { if (font instanceof FontUtil) { FontUtil fontUtil = (FontUtil) font; if (shadow) fontUtil.drawString(text, x + 0.5f, y + 0.5f, (color & 0xFF000000) | 0x3F3F3F); fontUtil.drawString(text, x, y, color); } else if (font instanceof FontRenderer) { FontRenderer fr = (FontRenderer) font; if (shadow) fr.drawStringWithShadow(text, x, y, color); else fr.drawString(text, x, y, color); } }
    /**
     * FontRenderer text is moved 1 unit down inside the 9-unit row, while FontUtil text is drawn
     * at the row top.
     */
    private int getFontYOffset(Object font) { if (font instanceof FontUtil) return 0; return 1; }
    /**
     * Upper-cases the first character and lower-cases the rest, so "LUNAR" becomes "Lunar". Null
     * or empty input is returned unchanged.
     */
    private String capitalize(String text) { if (text == null || text.isEmpty()) return text; return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase(); }
    /**
     * Chroma takes priority. Otherwise the three channels must exactly equal one of five float
     * presets, and anything else reports Custom.
     */
    private String getBlockOverlayColor() { if (Minecraft.BO_CHROMA) return "Chroma"; if (Minecraft.BO_RED == 1.0f && Minecraft.BO_GREEN == 0.0f && Minecraft.BO_BLUE == 0.0f) return "Red"; else if (Minecraft.BO_RED == 0.0f && Minecraft.BO_GREEN == 1.0f && Minecraft.BO_BLUE == 0.0f) return "Green"; else if (Minecraft.BO_RED == 0.0f && Minecraft.BO_GREEN == 0.0f && Minecraft.BO_BLUE == 1.0f) return "Blue"; else if (Minecraft.BO_RED == 1.0f && Minecraft.BO_GREEN == 1.0f && Minecraft.BO_BLUE == 1.0f) return "White"; else if (Minecraft.BO_RED == 0.0f && Minecraft.BO_GREEN == 0.0f && Minecraft.BO_BLUE == 0.0f) return "Black"; else return "Custom"; }
    private String getNametagColor() { return Nametags.colorCodeToName(Nametags.instance.selfColorCode); }
    private String getNametagStyle() { return Nametags.styleCodeToName(Nametags.instance.selfStyleCode); }
    
    /**
     * Pairs the stable key used for the animation maps with the text that is measured, sorted and
     * drawn.
     */
    private static class ModuleEntry { String moduleName; String displayText; ModuleEntry(String moduleName, String displayText) { this.moduleName = moduleName; this.displayText = displayText; } }
}
