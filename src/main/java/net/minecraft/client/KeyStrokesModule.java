/*
 * Draws a movable panel of W, A, S, D, jump and the two mouse buttons, whose colours ease toward
 * pressed colours while each input is held. Every setting is a public static field read on each
 * frame. render first recomputes every key rectangle through applyLayout, then draws the visible
 * rows in local units under a translate to posX and posY and a scale. Each Key keeps its own
 * animation progress, advanced once per drawKey call, so the easing speed depends on frame rate.
 * getWidth and getHeight report the scaled panel size from the same constants the layout uses.
 */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

public class KeyStrokesModule
{
    public static boolean isEnabled = false;
    public static int posX = 10;
    public static int posY = 100;
    public static float scale = 1.0f;
    
    public static boolean showMouseButtons = true;
    public static boolean showWASD = true; 
    public static boolean showSpace = true;
    
    public static int textColor = 0xFFFFFFFF;
    public static int pressedTextColor = 0xFF000000;
    /**
     * All colours are ARGB; opacity later scales only their alpha.
     */
    public static int backgroundColor = 0x70000000;
    public static int pressedBackgroundColor = 0x90FFFFFF;

    public static boolean showOutline = false;
    public static int outlineColor = 0xFFFFFFFF;

    // Join keys
    public static boolean joined = false;

    // Font
    public static String fontName = "Default";
    /**
     * Multiplies the alpha of every key fill, label and outline, clamped to 0 to 1 in applyAlpha.
     */
    public static float opacity = 1.0f;
    /**
     * Cache of the loaded custom font; loadedFontName records which name it belongs to, or
     * "Default" after a fallback.
     */
    private static FontUtil customFont = null;
    private static String loadedFontName = null;
    /**
     * Reuses the cached font when the name already matches. An unknown name, or anything thrown
     * while loading, leaves no font and falls back to the vanilla renderer. Because the fallback
     * records "Default" while fontName stays different, drawKey calls this again on each label
     * draw until the name resolves.
     */
    public static void initCustomFont() {
        if ("Default".equals(fontName)) { customFont = null; loadedFontName = "Default"; return; }
        if (customFont != null && fontName.equals(loadedFontName)) return;
        try {
            String ttf = resolveFontFile(fontName);
            if (ttf == null) { customFont = null; loadedFontName = "Default"; return; }
            customFont = new FontUtil(new ResourceLocation("minecraft", "fonts/" + ttf), 10f);
            loadedFontName = fontName;
        } catch (Throwable t) { customFont = null; loadedFontName = "Default"; }
    }

    /**
     * Maps the selectable font names to file names under the minecraft fonts folder; a null or
     * unlisted name gives null.
     */
    private static String resolveFontFile(String name) {
        if (name == null) return null;
        if (name.equals("Lexend")) return "Lexend-SemiBold.ttf";
        if (name.equals("NotoSansSC")) return "NotoSansSC-ExtraBold.ttf";
        if (name.equals("SF")) return "SF.ttf";
        if (name.equals("Oxide")) return "oxide.ttf";
        if (name.equals("Font2")) return "2.ttf";
        return null;
    }
    /**
     * Fraction of the space key's width used for its bar: 70 wide times 0.83 gives a 58-pixel
     * line.
     */
    public static double spaceBarLineWidth = 0.83;
    /**
     * Height of the space key, also counted in the render and getHeight row arithmetic.
     */
    public static int spaceBarHeight = 16;

    // Animation
    public static boolean enableAnimation = true;
    /**
     * Clamped to 0.0015 to 0.05 in updateAnimation, so the default 0.08 behaves as 0.05.
     */
    public static double animationSpeed = 0.08; // used as base easing alpha
    /**
     * drawKey recognises "Fade", "Scale" and "Slide"; any other value gives only the colour blend.
     */
    public static String animationStyle = "Fade";

    // Layout
    private static final int GAP = 2; // standard gap (when not joined)

    /**
     * One on-screen key: a rectangle in panel units, backed either by a key binding or by a mouse
     * button index, with a press progress from 0 to 1.
     */
    private static class Key {
        String name;
        KeyBinding keyBind;
        int x, y, w, h;
        boolean isMouse;
        int mouseButton;
        float animationProgress = 0.0f;

        public Key(String name, KeyBinding keyBind, int x, int y, int w, int h) {
            this.name = name;
            this.keyBind = keyBind;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.isMouse = false;
        }

        public Key(String name, int mouseButton, int x, int y, int w, int h) {
            this.name = name;
            this.mouseButton = mouseButton;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.isMouse = true;
        }

        /**
         * Polls the live keyboard or mouse state through LWJGL at the moment of drawing.
         */
        public boolean isDown() {
            if (isMouse) return Mouse.isButtonDown(mouseButton);
            int code = keyBind.getKeyCode();
            if (code < 0) return Mouse.isButtonDown(code + 100);
            return Keyboard.isKeyDown(code);
        }

        /**
         * Each call closes a fixed fraction of the gap to the target. At alpha 0.05, starting at 0
         * it reaches 0.05 after one call, and about 122 calls bring it within 0.002, where it
         * snaps.
         */
        public void updateAnimation() {
            float target = isDown() ? 1.0f : 0.0f;
            if (enableAnimation) {
                // easing step taken from animationSpeed
                float base = (float) animationSpeed;
                float alpha = Math.max(0.0015f, Math.min(0.05f, base)); // clamp to range
                animationProgress += (target - animationProgress) * alpha;
                // Snap to target when very close to minimize perpetual blending
                if (Math.abs(target - animationProgress) < 0.002f) animationProgress = target;
            } else {
                animationProgress = target;
            }
        }
    }

    /**
     * Order matters: indices 0 to 3 are W, A, S, D and index 4 is jump, and render, applyLayout
     * and drawSmartOutline all address them by index.
     */
    private static List<Key> keys = new ArrayList<Key>();
    private static Key keyLMB;
    private static Key keyRMB;

    static {
        // The game settings must exist when this class first loads. These coordinates match the
        // non-joined layout but are rewritten by applyLayout on each render.
        keys.add(new Key("W", Minecraft.getMinecraft().gameSettings.keyBindForward, 24, 0, 22, 22));
        keys.add(new Key("A", Minecraft.getMinecraft().gameSettings.keyBindLeft, 0, 24, 22, 22));
        keys.add(new Key("S", Minecraft.getMinecraft().gameSettings.keyBindBack, 24, 24, 22, 22));
        keys.add(new Key("D", Minecraft.getMinecraft().gameSettings.keyBindRight, 48, 24, 22, 22));
    // The name "___" tells drawKey to draw a bar instead of text.
    keys.add(new Key("___", Minecraft.getMinecraft().gameSettings.keyBindJump, 0, 48, 70, 16));
        // Buttons 0 and 1 are the indices passed to Mouse.isButtonDown.
        keyLMB = new Key("LMB", 0, 0, 66, 34, 22);
        keyRMB = new Key("RMB", 1, 36, 66, 34, 22);
    }

    /**
     * Layout runs before drawing so joined and spaceBarHeight changes apply on the same frame.
     */
    public static void render() {
        if (!isEnabled) return;
        applyLayout();
        GL11.glPushMatrix();
    GL11.glTranslatef(posX, posY, 0);
        GL11.glScalef(scale, scale, 1);
        int g = joined ? 0 : GAP;
        int baseHeight = 0;
        // Row 1 WASD
        if (showWASD) {
            for (int i = 0; i < 4; i++) drawKey(keys.get(i));
            // baseHeight is the running bottom of the drawn rows, gap included: 22 * 2 + 2 * 2 =
            // 48 when not joined.
            baseHeight = 22*2 + g*2;
        }
        // Space (single row under WASD)
        if (showSpace && keys.size() > 4) {
            drawKey(keys.get(4)); // y already set in applyLayout
            // With both rows and defaults, 48 + 16 = 64, so the mouse row below starts at 66.
            baseHeight = (showWASD ? 22*2 + g*2 : 0) + spaceBarHeight;
        }
        // Mouse (place dynamically)
        if (showMouseButtons) {
            keyLMB.y = baseHeight + g; keyRMB.y = baseHeight + g;
            drawKey(keyLMB); drawKey(keyRMB);
        }
        if (showOutline) {
            // The outline uses outlineColor's RGB at full alpha, then scales that by opacity.
            drawSmartOutline(applyAlpha((0xFF000000 | (outlineColor & 0xFFFFFF)), opacity));
        }
        GL11.glPopMatrix();
    }

    /**
     * Collects the rectangles of the visible keys and draws a 1-pixel line only on sides with no
     * touching neighbour. Joined keys therefore share no inner lines; with gaps nothing touches
     * and each key gets a full border.
     */
    private static void drawSmartOutline(int color) {
        java.util.List<int[]> rects = new java.util.ArrayList<int[]>();
        if (showWASD) {
            for (int i = 0; i < 4 && i < keys.size(); i++) {
                Key k = keys.get(i);
                rects.add(new int[]{k.x,k.y,k.w,k.h});
            }
        }
        if (showSpace && keys.size() > 4) {
            Key sp = keys.get(4);
            rects.add(new int[]{sp.x,sp.y,sp.w,sp.h});
        }
        if (showMouseButtons) {
            rects.add(new int[]{keyLMB.x,keyLMB.y,keyLMB.w,keyLMB.h});
            rects.add(new int[]{keyRMB.x,keyRMB.y,keyRMB.w,keyRMB.h});
        }
        for (int i = 0; i < rects.size(); i++) {
            int[] r = rects.get(i);
            int rx = r[0], ry = r[1], rw = r[2], rh = r[3];
            if (!hasNeighbor(rects, i, 0, -1)) Gui.drawRect(rx, ry, rx + rw, ry + 1, color);
            if (!hasNeighbor(rects, i, 0, 1))  Gui.drawRect(rx, ry + rh - 1, rx + rw, ry + rh, color);
            if (!hasNeighbor(rects, i, -1, 0)) Gui.drawRect(rx, ry, rx + 1, ry + rh, color);
            if (!hasNeighbor(rects, i, 1, 0))  Gui.drawRect(rx + rw - 1, ry, rx + rw, ry + rh, color);
        }
    }

    /**
     * A neighbour must sit flush on the requested side, with equal edge coordinates, and overlap
     * along that side by a positive length. Only one of dx and dy is expected to be nonzero.
     * Example, joined: W spans y 0 to 22 and S starts at y 22 with x ranges both 22 to 44, so W
     * gets no bottom line.
     */
    private static boolean hasNeighbor(java.util.List<int[]> rects, int index, int dx, int dy) {
        int[] r = rects.get(index);
        int rx = r[0], ry = r[1], rw = r[2], rh = r[3];
        for (int j = 0; j < rects.size(); j++) {
            if (j == index) continue;
            int[] o = rects.get(j);
            int ox = o[0], oy = o[1], ow = o[2], oh = o[3];
            if (dy == -1) {
                if (oy + oh == ry && Math.max(ox, rx) < Math.min(ox + ow, rx + rw)) return true;
            } else if (dy == 1) {
                if (oy == ry + rh && Math.max(ox, rx) < Math.min(ox + ow, rx + rw)) return true;
            } else if (dx == -1) {
                if (ox + ow == rx && Math.max(oy, ry) < Math.min(oy + oh, ry + rh)) return true;
            } else if (dx == 1) {
                if (ox == rx + rw && Math.max(oy, ry) < Math.min(oy + oh, ry + rh)) return true;
            }
        }
        return false;
    }

    /**
     * Not joined: step 24, width 70, LMB 0 to 34, RMB 36 to 70. Joined: step 22, width 66, LMB 0
     * to 33, RMB 33 to 66.
     */
    private static void applyLayout() {
        int g = joined ? 0 : GAP;
        int size = 22; int step = size + g; // key + gap
        int width = joined ? 22*3 : 22*3 + g*2; // total width of WASD cluster
        if (keys.size() >= 5) {
            // Layout:
            // Row0: W
            // Row1: A S D
            // Row2: Space
            Key W = keys.get(0); W.x = step; W.y = 0; W.w = size; W.h = size;
            Key A = keys.get(1); A.x = 0; A.y = step; A.w = size; A.h = size;
            Key S = keys.get(2); S.x = step; S.y = step; S.w = size; S.h = size;
            Key D = keys.get(3); D.x = step*2; D.y = step; D.w = size; D.h = size;
            Key SP = keys.get(4); SP.x = 0; SP.y = showWASD ? step*2 : 0; SP.w = width; SP.h = spaceBarHeight;
        }
        int mouseWidth = width; // same width for alignment
        int halfMouse = joined ? (mouseWidth/2) : 34; // left width
        int rightWidth = joined ? (mouseWidth/2) : 36; // right button start
        keyLMB.x = 0; keyLMB.w = halfMouse;
        keyRMB.x = rightWidth; keyRMB.w = (width - rightWidth);
    }

    /**
     * Advances the key's animation, then draws the backing, an optional overlay and the label. Any
     * matrix pushed for the Scale or Slide style is popped by the same condition at the end, so a
     * new transform style must be added to both checks.
     */
    private static void drawKey(Key key) {
        key.updateAnimation();
        float progress = key.animationProgress;
        // smooth ease for draw
        float e = progress * progress * (3f - 2f*progress);
        int bg = lerpColor(backgroundColor, pressedBackgroundColor, e);
        int fg = lerpColor(textColor, pressedTextColor, e);
        int drawBg = applyAlpha(bg, opacity);
        int drawFg = applyAlpha(fg, opacity);

        // Animation transforms
        if (enableAnimation && animationStyle.equals("Scale")) {
            GL11.glPushMatrix();
            // Grows the key up to 10% about its centre.
            float s = 1f + (progress * 0.10f);
            int cx = key.x + key.w/2; int cy = key.y + key.h/2;
            GL11.glTranslatef(cx, cy, 0);
            GL11.glScalef(s, s, 1f);
            GL11.glTranslatef(-cx, -cy, 0);
        } else if (enableAnimation && animationStyle.equals("Slide")) {
            GL11.glPushMatrix();
            // The int cast moves the key 0 units below progress 0.5, 1 unit from 0.5 up to 1, and
            // 2 units at 1.
            int ox = 0, oy = (int)(progress * 2f);
            GL11.glTranslatef(ox, oy, 0);
        }

        // Base
        Gui.drawRect(key.x, key.y, key.x + key.w, key.y + key.h, drawBg);

        // Impact transient overlay (eased)
        if (enableAnimation && animationStyle.equals("Fade")) {
            if (e > 0f) {
                // Fade adds a second layer of the pressed colour at up to 45% of its alpha, on top
                // of the colour blend.
                int imp = applyAlpha(pressedBackgroundColor, (e * 0.45f) * opacity);
                Gui.drawRect(key.x, key.y, key.x + key.w, key.y + key.h, imp);
            }
        }

        // Label
        String text = key.name;
        if (text.equals("___")) {
            // The bar is centred horizontally and sits one pixel above vertical centre.
            int lineWidth = (int)(key.w * spaceBarLineWidth);
            int lineHeight = 3;
            int lx = key.x + (key.w - lineWidth)/2;
            int ly = key.y + key.h/2 - lineHeight/2 - 1;
            Gui.drawRect(lx, ly, lx + lineWidth, ly + lineHeight, drawFg);
        } else {
            if (!"Default".equals(fontName)) {
                // Loads lazily; with no usable font, the vanilla renderer draws the label.
                if (customFont == null || !fontName.equals(loadedFontName)) initCustomFont();
                if (customFont != null) {
                    int tw = customFont.getStringWidth(text);
                    int tx = key.x + Math.round((key.w - tw) / 2f);
                    // Centred using the custom font's own width and height.
                    int ty = key.y + Math.round((key.h - customFont.getHeight()) / 2f);
                    customFont.drawString(text, tx, ty, drawFg);
                } else {
                    drawDefaultCentered(key, text, drawFg);
                }
            } else {
                drawDefaultCentered(key, text, drawFg);
            }
        }

        if (enableAnimation && (animationStyle.equals("Scale") || animationStyle.equals("Slide"))) {
            GL11.glPopMatrix();
        }
    }

    private static void drawDefaultCentered(Key key, String text, int color) {
        FontRenderer fr = Minecraft.getMinecraft().fontRenderer;
        // Narrows the measured width by one, floored at zero, before centring.
        int tw = fr.getStringWidth(text) -1;
        if (tw < 0) tw = 0;
        // Center horizontally and slight vertical center
        int tx = key.x + Math.round((key.w - tw) / 2f);
        int ty = key.y + Math.round((key.h - fr.FONT_HEIGHT) / 2f) + 1; // +1 vertical shift
        fr.drawString(text, tx, ty, color);
    }

    /**
     * Per-channel linear blend including alpha, truncated. Halfway between 0x70000000 and
     * 0x90FFFFFF: alpha (112 + 144) / 2 = 128, each colour channel 127.5 truncated to 127.
     */
    private static int lerpColor(int c1, int c2, float t) {
        int a1 = (c1 >> 24) & 0xFF, r1 = (c1 >> 16) & 0xFF, g1 = (c1 >> 8) & 0xFF, b1 = c1 & 0xFF;
        int a2 = (c2 >> 24) & 0xFF, r2 = (c2 >> 16) & 0xFF, g2 = (c2 >> 8) & 0xFF, b2 = c2 & 0xFF;
        int a = (int)(a1 + (a2 - a1) * t);
        int r = (int)(r1 + (r2 - r1) * t);
        int g = (int)(g1 + (g2 - g1) * t);
        int b = (int)(b1 + (b2 - b1) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Scales only the alpha byte: 0x70 (112) at opacity 0.5 becomes 56.
     */
    private static int applyAlpha(int argb, float alpha) {
        int a = (argb >> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        a = (int)(a * Math.max(0, Math.min(1, alpha)));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Draws a 1-pixel border inside the given corners.
     */
    private static void drawOutlineRect(int x1, int y1, int x2, int y2, int color) {
        // top
        Gui.drawRect(x1, y1, x2, y1 + 1, color);
        // bottom
        Gui.drawRect(x1, y2 - 1, x2, y2, color);
        // left
        Gui.drawRect(x1, y1, x1 + 1, y2, color);
        // right
        Gui.drawRect(x2 - 1, y1, x2, y2, color);
    }

    /**
     * 70 when not joined or 66 when joined, times scale, truncated, regardless of which rows are
     * shown.
     */
    public static int getWidth() {
    int g = joined ? 0 : GAP; int w = (joined ? 22*3 : 22*3 + g*2); return (int)(w * scale);
    }

    /**
     * When mouse buttons show, the last line replaces the earlier value: with everything shown and
     * not joined, 48 + 16 + 2 + 22 = 88 before scaling.
     */
    public static int getHeight() {
        int g = joined ? 0 : GAP; int h = 0;
        if (showWASD) h = 22*2 + g*2;
        if (showSpace) h = Math.max(h, (showWASD ? 22*2 + g*2 : 0) + spaceBarHeight);
        if (showMouseButtons) h = (showWASD ? 22*2 + g*2 : 0) + (showSpace ? spaceBarHeight : 0) + g + 22;
        return (int)(h * scale);
    }
}
