/*
 * Draws a one-line frames-per-second counter on the HUD through a single shared instance. Each
 * draw call counts a frame and publishes the count once a full second has passed. It can ease the
 * shown number toward that count, then builds a label and value pair from displayFormat and
 * valueFirst. The measured text size plus padding becomes the box, which renderBackground fills in
 * the chosen style before renderText draws the two parts side by side in separate colours.
 * getWidth and getHeight report the box cached by the most recent draw.
 */
package net.minecraft.client;

import java.awt.Color;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;

import org.lwjgl.opengl.GL11;

public class FPSModule {
    /**
     * Shared instance; the constructor is private, so every caller reads and edits this one
     * object's settings.
     */
    public static FPSModule instance = new FPSModule();
    
    public boolean isEnabled = false;
    
    /**
     * Top-left corner of the box in screen coordinates, and the pivot that scale zooms around.
     */
    public int posX = 5;
    public int posY = 60;

    public enum DisplayMode {
        SIMPLE, DETAILED, MINIMAL, ICON, COMPACT, VERBOSE, BRACKET, ARROW, BAR, PERCENTAGE
    }
    public DisplayMode displayMode = DisplayMode.DETAILED;
    
    public enum DisplayFormat {
        LABEL_SPACE_VALUE,
        LABEL_BRACKET_VALUE,
        VALUE_ONLY,
        LABEL_EQUALS_VALUE,
        LABEL_VALUE_NOSEP
    }
    public DisplayFormat displayFormat = DisplayFormat.LABEL_SPACE_VALUE;
    /**
     * Puts the value before the label; isValueFirst ignores it when the format is VALUE_ONLY.
     */
    public boolean valueFirst = false;
    
    public enum BackgroundStyle {
        NONE, SOLID, ROUNDED, SHADOW, OUTLINE, GRADIENT,
        BLUR, GLOW, DOUBLE_BORDER, DASHED, MODERN, GLASS
    }
    public BackgroundStyle backgroundStyle = BackgroundStyle.SOLID;
    
    public enum ColorMode {
        STATIC, DYNAMIC, CHROMA, GRADIENT, PULSE, WAVE,
        BREATHING, RAINBOW_FAST, RAINBOW_SLOW, CUSTOM_RGB
    }
    public ColorMode colorMode = ColorMode.STATIC;
    
    public boolean showShadow = true;
    public boolean showBold = false;
    public boolean showItalic = false;
    public boolean showUnderline = false;
    public boolean showStrikethrough = false;
    /**
     * textScale sizes only the text and the measured box, while scale zooms the whole box and its
     * background around posX, posY.
     */
    public float textScale = 1.0f;
    public float scale = 1.0f;
    
    public enum TextAlign {
        LEFT, CENTER, RIGHT, AUTO
    }
    public TextAlign textAlign = TextAlign.LEFT;
    
    public int staticColor = 0xFFFFFF;
    public int outlineColor = 0xFFFFFF;

    /**
     * Only the RGB part is used, because applyAlpha replaces the top byte with backgroundAlpha.
     */
    public int backgroundColor = 0x90000000;
    public float backgroundAlpha = 0.5f;
    public int gradientColor1 = 0xFF0000;
    public int gradientColor2 = 0x00FF00;
    public enum GradientDirection {
        HORIZONTAL, VERTICAL, DIAGONAL_LR, DIAGONAL_RL
    }
    public GradientDirection gradientDirection = GradientDirection.HORIZONTAL;
    public boolean showBackground = true;
    
    public String textFormat = "FPS: {fps}";
    /**
     * Overrides colorMode when it is not white; -1 selects a time-based chroma colour instead.
     */
    public int textColor = 0xFFFFFF;
    public int labelColor = 0xFFFFFF;
    /**
     * Takes precedence over every other colour rule in getTextColor when set to anything but
     * white.
     */
    public int valueColor = 0xFFFFFF;
    /**
     * Used by DYNAMIC mode: at least 60 fps is high, at least 30 is medium, anything lower is low.
     */
    public int highFpsColor = 0x00FF00;
    public int mediumFpsColor = 0xFFFF00;
    public int lowFpsColor = 0xFF0000;
    
    /**
     * The box is the text width plus 2 * paddingX and the text height plus 2 * paddingY.
     */
    public int paddingX = 4;
    public int paddingY = 2;
    public int cornerRadius = 3;
    public int outlineWidth = 1;
    public int borderThickness = 2;
    public int glowRadius = 5;
    public float glowIntensity = 0.8f;
    
    public boolean enableAnimation = true;
    public float animationSpeed = 0.1f;
    /**
     * Eased value that is actually shown; it starts at 0, so the counter climbs toward the first
     * measured rate.
     */
    private float currentDisplayFPS = 0;
    
    public enum AnimationType {
        NONE, SMOOTH, BOUNCE, ELASTIC, SLIDE, FADE, SCALE, PULSE
    }
    public AnimationType animationType = AnimationType.SMOOTH;
    public float bounceStrength = 1.2f;
    public float pulseSpeed = 2.0f;
    public float scaleMin = 0.9f;
    public float scaleMax = 1.1f;
    
    public String customPrefix = "";
    public String customSuffix = "";
    public boolean showIcon = true;
    public String customIcon = "\u26a1";
    public boolean showAverage = false;
    public boolean showMin = false;
    public boolean showMax = false;
    public boolean showGraph = false;
    public int graphWidth = 50;
    public int graphHeight = 20;
    
    public float chromaSpeed = 1.0f;
    public float chromaSaturation = 1.0f;
    public float chromaBrightness = 1.0f;
    
    public boolean lockPosition = false;
    public boolean snapToGrid = false;
    public int gridSize = 10;
    
    /**
     * Last measured box size; while width is 0, getWidth falls back to 40.
     */
    private int width = 0;
    private int height = 10;

    private int frameCount = 0;
    private long lastTime = System.currentTimeMillis();
    /**
     * Count from the last completed one-second window, so it changes at most once per second.
     */
    private int currentFPS = 0;
    private long chromaOffset = 0;

    private FPSModule() {
        this.lastTime = System.currentTimeMillis();
    }
    
    public void draw(Minecraft mc, ScaledResolution sr) {
        // Returns before counting, so frames are not counted while the counter is hidden.
        if (!this.isEnabled) {
            return;
        }
        // Each call counts as one frame, so the figure is draws per second. After at least 1000 ms
        // the window's count is published as it stands, without rescaling for a longer gap such as
        // 1200 ms.
        this.frameCount++;
        long currentTime = System.currentTimeMillis();
        if (currentTime - this.lastTime >= 1000L) {
            this.currentFPS = this.frameCount;
            this.frameCount = 0;
            this.lastTime = currentTime;
        }
        if (this.enableAnimation) {
            // Exponential easing: with speed 0.1, shown value 0 and real rate 60, successive draws
            // show 6, 11.4, 16.26 and so on toward 60.
            this.currentDisplayFPS += (this.currentFPS - this.currentDisplayFPS) * this.animationSpeed;
        } else {
            this.currentDisplayFPS = this.currentFPS;
        }
        String[] parts = this.getDisplayParts((int) this.currentDisplayFPS);
        String label = parts[0];
        String value = parts[1];
        String displayText = this.isValueFirst() ? value + label : label + value;

        // The box is only remeasured when a font renderer exists; otherwise the previous size is
        // kept.
        if (mc.fontRenderer != null) {
            int textW = (int) ((float) mc.fontRenderer.getStringWidth(displayText) * this.textScale);
            int textH = (int) ((float) mc.fontRenderer.FONT_HEIGHT * this.textScale);
            this.width = textW + this.paddingX * 2;
            this.height = textH + this.paddingY * 2;
        }
        // Matrix and attributes are saved so the scale transform here does not leak into later
        // drawing, and the finally block pops both even if rendering throws.
        GL11.glPushMatrix();
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        try {
            int x = this.posX;
            int y = this.posY;
            // Translating to the corner, scaling, then translating back scales about (posX, posY),
            // so the box grows right and down while its corner stays put.
            if (this.scale != 1.0f) {
                GL11.glTranslatef((float) x, (float) y, 0.0f);
                GL11.glScalef(this.scale, this.scale, 1.0f);
                GL11.glTranslatef((float) (-x), (float) (-y), 0.0f);
            }
            this.renderBackground(x, y, this.width, this.height);
            int textH2 = (int) ((float) mc.fontRenderer.FONT_HEIGHT * this.textScale);
            // Centres the text vertically. The height minus the text height is 2 * paddingY, so
            // with paddingY 2 the offset is 2 and the text starts 3 pixels below the top, counting
            // the extra pixel.
            int centerOffset = Math.max(0, (this.height - textH2) / 2);
            int finalY = y + centerOffset + 1;
            this.renderText(mc, label, value, x + this.paddingX, finalY);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GL11.glPopAttrib();
            GL11.glPopMatrix();
            // Leaves the current drawing colour opaque white for whatever draws next.
            GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * Returns {label, value}, with the label's spaces on the side that faces the value. At 60 fps,
     * LABEL_SPACE_VALUE gives "FPS 60", or "60 FPS" when the value comes first.
     * LABEL_BRACKET_VALUE gives "FPS[60]" or "[60] FPS". LABEL_EQUALS_VALUE gives "FPS = 60" or
     * "60 = FPS". LABEL_VALUE_NOSEP joins the two with no space, and VALUE_ONLY leaves the label
     * empty.
     */
    private String[] getDisplayParts(int fps) {
        String v = String.valueOf(fps);
        boolean vf = this.isValueFirst();
        switch (displayFormat) {
            case LABEL_SPACE_VALUE:
                return new String[] { vf ? " FPS" : "FPS ", v };
            case LABEL_BRACKET_VALUE:
                return new String[] { vf ? " FPS" : "FPS", "[" + v + "]" };
            case LABEL_EQUALS_VALUE:
                return new String[] { vf ? " = FPS" : "FPS = ", v };
            case LABEL_VALUE_NOSEP:
                return new String[] { "FPS", v };
            case VALUE_ONLY:
                return new String[] { "", v };
            default:
                return new String[] { vf ? " FPS" : "FPS ", v };
        }
    }

    private boolean isValueFirst() {
        return this.valueFirst && this.displayFormat != DisplayFormat.VALUE_ONLY;
    }

    /**
     * Resolves the value colour by precedence: a non-white valueColor first, then textColor -1 for
     * chroma, then any other non-white textColor. colorMode decides only when all of these are
     * white, and modes without a case fall back to staticColor.
     */
    private int getTextColor(int fps) {
        if (this.valueColor != 0xFFFFFF) {
            return this.valueColor;
        }
        if (this.textColor == -1) {
            this.chromaOffset = System.currentTimeMillis();
            return this.getChromaColor(this.chromaOffset, 0);
        }
        if (this.textColor != 0xFFFFFF) {
            return this.textColor;
        }
        switch (this.colorMode) {
            case STATIC:
                return this.staticColor;
            case DYNAMIC:
                if (fps >= 60) {
                    return this.highFpsColor;
                }
                if (fps >= 30) {
                    return this.mediumFpsColor;
                }
                return this.lowFpsColor;
            case CHROMA:
                this.chromaOffset = System.currentTimeMillis();
                return this.getChromaColor(this.chromaOffset, 0);
            case GRADIENT:
                // Fades from red to green as fps rises to 120. At 60 fps the factor is 0.5, giving
                // r = g = 127 and 0xFF7F7F00; at 120 or more the colour is pure green.
                float factor = Math.min((float) fps / 120.0f, 1.0f);
                int r = (int) (255.0f * (1.0f - factor));
                int g = (int) (255.0f * factor);
                return 0xFF000000 | r << 16 | g << 8;
            default:
                return this.staticColor;
        }
    }

    private void renderBackground(int x, int y, int w, int h) {
        // Turning the background off hides every style except OUTLINE, which still draws its
        // border and only skips the fill. Styles without a case below draw nothing.
        if (!this.showBackground && this.backgroundStyle != BackgroundStyle.OUTLINE) {
            return;
        }
        switch (this.backgroundStyle) {
            case SOLID:
                Gui.drawRect(x, y, x + w, y + h, this.applyAlpha(this.backgroundColor, this.backgroundAlpha));
                break;
            case ROUNDED:
                this.drawRoundedRect(x, y, x + w, y + h, this.cornerRadius,
                        this.applyAlpha(this.backgroundColor, this.backgroundAlpha));
                break;
            case SHADOW:
                // Shadow is the same rectangle moved one pixel right and down in a fixed
                // translucent colour, drawn first so the main fill covers most of it.
                Gui.drawRect(x + 1, y + 1, x + w + 1, y + h + 1, 1073741824);
                Gui.drawRect(x, y, x + w, y + h, this.applyAlpha(this.backgroundColor, this.backgroundAlpha));
                break;
            case OUTLINE:
                if (this.showBackground) {
                    Gui.drawRect(x, y, x + w, y + h, this.applyAlpha(this.backgroundColor, this.backgroundAlpha));
                }
                // The outline is made fully opaque by OR-ing the top byte over its RGB.
                this.drawOutline(x, y, x + w, y + h, this.outlineWidth, 0xFF000000 | (this.outlineColor & 0xFFFFFF));
                break;
        }
    }

    /**
     * Draws part1, then part2 directly after it, each in its own colour, so the label keeps
     * labelColor while the value follows getTextColor.
     */
    private void renderText(Minecraft mc, String label, String value, int x, int y) {
        if (mc.fontRenderer == null) {
            return;
        }
        GL11.glPushMatrix();
        if (this.textScale != 1.0f) {
            GL11.glScalef(this.textScale, this.textScale, 1.0f);
            // Positions are divided because the matrix is now scaled: x 9 at textScale 2 becomes 4
            // and lands on screen at 8 after truncation.
            x = (int) ((float) x / this.textScale);
            y = (int) ((float) y / this.textScale);
        }
        int colorLabel = this.labelColor;
        int colorValue = this.getTextColor((int) this.currentDisplayFPS);
        boolean vf = this.isValueFirst();
        String part1 = vf ? value : label;
        String part2 = vf ? label : value;
        int col1 = vf ? colorValue : colorLabel;
        int col2 = vf ? colorLabel : colorValue;
        if (this.showShadow) {
            // An empty first part, such as the VALUE_ONLY label, is skipped, and its zero width
            // keeps the second part at x.
            if (!part1.isEmpty()) {
                mc.fontRenderer.drawStringWithShadow(part1, x, y, col1);
            }
            int x2 = x + mc.fontRenderer.getStringWidth(part1);
            mc.fontRenderer.drawStringWithShadow(part2, x2, y, col2);
        } else {
            if (!part1.isEmpty()) {
                mc.fontRenderer.drawString(part1, x, y, col1);
            }
            int x2 = x + mc.fontRenderer.getStringWidth(part1);
            mc.fontRenderer.drawString(part2, x2, y, col2);
        }
        GL11.glPopMatrix();
    }

    /**
     * Covers the box with a full-height middle band and two side bands that stop short of the
     * corners, then adds a quarter-circle fan of the given radius at each corner centre.
     */
    private void drawRoundedRect(int left, int top, int right, int bottom, int radius, int color) {
        Gui.drawRect(left + radius, top, right - radius, bottom, color);
        Gui.drawRect(left, top + radius, left + radius, bottom - radius, color);
        Gui.drawRect(right - radius, top + radius, right, bottom - radius, color);
        this.drawCircleCorner(left + radius, top + radius, radius, color, 2);
        this.drawCircleCorner(right - radius, top + radius, radius, color, 3);
        this.drawCircleCorner(left + radius, bottom - radius, radius, color, 1);
        this.drawCircleCorner(right - radius, bottom - radius, radius, color, 0);
    }

    private void drawCircleCorner(int x, int y, int radius, int color, int quadrant) {
        // Splits the packed ARGB colour into 0..1 floats; for 0x7F000000 that gives alpha about
        // 0.498 and black.
        float a = (float) (color >> 24 & 0xFF) / 255.0f;
        float r = (float) (color >> 16 & 0xFF) / 255.0f;
        float g = (float) (color >> 8 & 0xFF) / 255.0f;
        float b = (float) (color & 0xFF) / 255.0f;
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(r, g, b, a);
        // The first vertex is the centre, followed by 19 rim points from start to start + 90
        // degrees in 5-degree steps. quadrant 0 to 3 picks a start of 0, 90, 180 or 270.
        GL11.glBegin(GL11.GL_TRIANGLE_FAN);
        GL11.glVertex2f((float) x, (float) y);
        int start = quadrant * 90;
        for (int i = 0; i <= 90; i += 5) {
            double angle = Math.toRadians((double) (start + i));
            GL11.glVertex2f((float) x + (float) (Math.cos(angle) * (double) radius),
                    (float) y + (float) (Math.sin(angle) * (double) radius));
        }
        GL11.glEnd();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * Top and bottom bars span the full width, and the side bars stop at those bars' inner edges,
     * so no pixel is painted twice and translucent colours do not darken at the corners.
     */
    private void drawOutline(int left, int top, int right, int bottom, int thickness, int color) {
        Gui.drawRect(left, top, right, top + thickness, color);
        Gui.drawRect(left, bottom - thickness, right, bottom, color);
        Gui.drawRect(left, top + thickness, left + thickness, bottom - thickness, color);
        Gui.drawRect(right - thickness, top + thickness, right, bottom - thickness, color);
    }

    /**
     * Discards the input's own alpha and stores alpha * 255 in the top byte, so 0.5 turns
     * 0x90000000 into 0x7F000000; alpha is meant to lie in 0..1.
     */
    private int applyAlpha(int color, float alpha) {
        int a = (int) (alpha * 255.0f);
        return a << 24 | (color & 0xFFFFFF);
    }

    private int getChromaColor(long time, int offset) {
        // Hue cycles once every 3000 ms, and each unit of offset shifts it by 100 ms; when time
        // mod 3000 is 1500, the hue is 0.5.
        float hue = (float) ((time + (long) (offset * 100)) % 3000L) / 3000.0f;
        return Color.HSBtoRGB(hue, 1.0f, 1.0f);
    }

    public int getWidth() {
        // Reports the scaled box from the last draw; at scale 1.5 the unmeasured 40-wide default
        // reports 60.
        int baseWidth = this.width > 0 ? this.width : 40;
        return Math.round((float) baseWidth * this.scale);
    }

    public int getHeight() {
        return Math.round((float) this.height * this.scale);
    }

    public void render() {
        Minecraft mc = Minecraft.getMinecraft();
        if (mc != null) {
            this.draw(mc, GuiClickUI.getScaledResolution());
        }
    }

    /**
     * Raw count from the last completed second, not the eased value shown on screen.
     */
    public int getCurrentFPS() {
        return this.currentFPS;
    }
}
