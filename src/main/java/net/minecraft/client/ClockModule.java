/*
 * Draws a configurable clock box onto the screen once per call to render, reading every setting
 * from the public static fields declared here. render gets the text from getTimeString, places the
 * box at the top right on first use, then draws the background through renderBackground and the
 * text through renderText in the colour from getTextColor. All drawing runs between a pushed GL
 * matrix and attribute state, which the finally block restores even when drawing throws. Each call
 * builds new SimpleDateFormat objects, so the clock keeps no state between frames apart from posX,
 * posY and chromaOffset.
 */
package net.minecraft.client;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;

import org.lwjgl.opengl.GL11;

/**
 * 실시간 시계 (Aesthetic Clock)
 */
public class ClockModule {

    public static boolean isEnabled = false;
    /**
     * A value of -1 in either coordinate means "not placed yet": the next render computes a
     * top-right default and writes it into both fields, so after that the position stays fixed
     * even if the text width changes.
     */
    public static int posX = -1, posY = -1;

    // ===== 시간 형식 =====
    public enum TimeFormat {
        FORMAT_12H, FORMAT_24H, FORMAT_12H_SHORT, FORMAT_24H_SHORT,
        FORMAT_CUSTOM, FORMAT_UNIX, FORMAT_RELATIVE, FORMAT_FUZZY
    }
    /**
     * Only FORMAT_12H, FORMAT_24H, the two SHORT variants and FORMAT_CUSTOM have their own pattern
     * in getTimeString; every other value is formatted like FORMAT_12H.
     */
    public static TimeFormat timeFormat = TimeFormat.FORMAT_12H;

    // ===== 표시 모드 =====
    public enum DisplayMode {
        TIME_ONLY, TIME_WITH_LABEL, TIME_WITH_ICON, TIME_AND_DATE,
        DATE_ONLY, COMPACT, VERBOSE, BRACKET, ARROW, DIGITAL,
        ANALOG, COUNTDOWN, STOPWATCH
    }
    public static DisplayMode displayMode = DisplayMode.TIME_WITH_ICON;

    // ===== 배경 스타일 =====
    public enum BackgroundStyle {
        NONE, SOLID, ROUNDED, SHADOW, OUTLINE, GRADIENT,
        BLUR, GLOW, DOUBLE_BORDER, DASHED, MODERN, GLASS,
        CLOCK_FACE  // 아날로그 시계 문자판
    }
    public static BackgroundStyle backgroundStyle = BackgroundStyle.SOLID;

    // ===== 색상 모드 =====
    public enum ColorMode {
        STATIC, TIME_BASED, CHROMA, GRADIENT, PULSE, WAVE,
        BREATHING, RAINBOW_FAST, RAINBOW_SLOW,
        HOUR_BASED, MINUTE_BASED, SECOND_PULSE
    }
    public static ColorMode colorMode = ColorMode.STATIC;

    // ===== 폰트 스타일 =====
    public static boolean showShadow = true;
    public static boolean showBold = false;
    public static boolean showItalic = false;
    public static boolean showUnderline = false;
    public static boolean showSeconds = true;

    // ===== 크기 조절 =====
    public static float textScale = 1.0f;
    public static float scale = 1.0f;

    // ===== 정렬 =====
    public enum TextAlign { LEFT, CENTER, RIGHT, AUTO }
    public static TextAlign textAlign = TextAlign.LEFT;

    // ===== 색상 설정 =====
    public static int staticColor = 0xFFFFFF;
    public static int outlineColor = 0xFFFFFF;

    // ── 오전/오후 ────────────────────────────────────────
    public static boolean separateAmPmColor = false;
    /**
     * Used only when separateAmPmColor is on and renderText finds an AM/PM marker; its top byte is
     * replaced with 0xFF, so it is always drawn opaque.
     */
    public static int     ampmColor         = 0xFFFFFF;
    /**
     * getTextColor's TIME_BASED mode picks these by local hour: 6–11 morning, 12–17 afternoon,
     * 18–23 evening, and 0–5 night.
     */
    public static int morningColor   = 0xFFFF00;
    public static int afternoonColor = 0xFFAA00;
    public static int eveningColor   = 0x0088FF;
    public static int nightColor     = 0x8800FF;

    // ── 배경 색상 ────────────────────────────────────────
    public static int   backgroundColor = 0x90000000;
    /**
     * applyAlpha replaces the alpha byte of backgroundColor with this fraction of 255, so the 0x90
     * alpha stored in backgroundColor is dropped by the styles that go through applyAlpha; 0.5
     * gives an alpha of 127.
     */
    public static float backgroundAlpha = 0.5f;

    // ── 그라디언트 색상 ──────────────────────────────────
    public static int gradientColor1 = 0xFF0000;
    public static int gradientColor2 = 0x00FF00;

    // ── 그라디언트 방향 ──────────────────────────────────
    public enum GradientDirection { HORIZONTAL, VERTICAL, DIAGONAL_LR, DIAGONAL_RL, RADIAL }
    public static GradientDirection gradientDirection = GradientDirection.HORIZONTAL;

    // ===== 레이아웃 =====
    public static int paddingX       = 4;
    public static int paddingY       = 2;
    public static int cornerRadius   = 3;
    public static int outlineWidth   = 1;
    public static int borderThickness = 2;

    // ===== 글로우 설정 =====
    public static int   glowRadius    = 5;
    public static float glowIntensity = 0.8f;

    // ===== 커스텀 포맷 =====
    public static String customFormat = "HH:mm:ss";
    public static String customPrefix = "";
    public static String customSuffix = "";
    public static String customIcon   = "🕐";

    // ===== 날짜 표시 =====
    public static String  dateFormat   = "yyyy/MM/dd";
    public static boolean showWeekday  = false;
    public static boolean showTimezone = false;
    public static boolean show24HourCycle = false;

    // ===== 애니메이션 =====
    public static boolean       enableAnimation = true;
    public enum AnimationType {
        NONE, SMOOTH, BOUNCE, ELASTIC, SLIDE, FADE, SCALE,
        PULSE, TICK, ROTATE
    }
    public static AnimationType animationType  = AnimationType.SMOOTH;
    public static float         animationSpeed = 0.1f;
    public static float         bounceStrength = 1.2f;
    public static float         pulseSpeed     = 2.0f;
    public static float         chromaSpeed      = 1.0f;
    public static float         chromaSaturation = 1.0f;
    public static float         chromaBrightness = 1.0f;
    public static boolean       blinkSeconds   = false;
    public static boolean       showMilliseconds = false;
    public static boolean       syncWithServer = false;
    public static int           timeOffset     = 0;

    // ===== 위치 고정 =====
    public static boolean lockPosition  = false;
    public static boolean snapToGrid    = false;
    public static int     gridSize      = 10;

    /**
     * Holds the timestamp last passed to getChromaColor; it is overwritten on each chroma frame.
     */
    private static long chromaOffset = 0;

    /**
     * A FORMAT_CUSTOM pattern that SimpleDateFormat rejects throws IllegalArgumentException here,
     * and because render calls this before its try block, that exception leaves render.
     */
    public static String getTimeString() {
        SimpleDateFormat formatter;

        switch (timeFormat) {
            case FORMAT_12H:
                formatter = new SimpleDateFormat(showSeconds ? "hh:mm:ss a" : "hh:mm a");
                break;
            case FORMAT_24H:
                formatter = new SimpleDateFormat(showSeconds ? "HH:mm:ss" : "HH:mm");
                break;
            case FORMAT_12H_SHORT:
                formatter = new SimpleDateFormat("h:mm a");
                break;
            case FORMAT_24H_SHORT:
                formatter = new SimpleDateFormat("HH:mm");
                break;
            case FORMAT_CUSTOM:
                formatter = new SimpleDateFormat(customFormat);
                break;
            default:
                formatter = new SimpleDateFormat(showSeconds ? "hh:mm:ss a" : "hh:mm a");
                break;
        }

        // The time part and the date part each read the clock separately, so in TIME_AND_DATE they
        // can come from two slightly different instants.
        String time = formatter.format(new Date());

        // Display modes without a case here, such as COMPACT or DIGITAL, return just the prefix,
        // time and suffix; DATE_ONLY formats the time and then discards it.
        switch (displayMode) {
            case TIME_WITH_LABEL:
                return customPrefix + "Time: " + time + customSuffix;
            case TIME_WITH_ICON:
                return customPrefix + "🕐 " + time + customSuffix;
            case TIME_AND_DATE:
                String date = new SimpleDateFormat(dateFormat).format(new Date());
                return customPrefix + time + " | " + date + customSuffix;
            case DATE_ONLY:
                SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
                return customPrefix + dateFormatter.format(new Date()) + customSuffix;
            default:
                return customPrefix + time + customSuffix;
        }
    }

    public static void render(net.minecraft.client.gui.FontRenderer fr) {
        if (!isEnabled) return;
        // The returned instance is not used.
        net.minecraft.client.Minecraft.getMinecraft();

        String timeStr = getTimeString();

        if (posX == -1 || posY == -1) {
            // Right-aligns the box with a 5-pixel margin: for a scaled width of 427, a 60-pixel
            // string, textScale 1 and paddingX 4, posX = 427 − 60 − 8 − 5 = 354.
            posX = GuiClickUI.getScaledResolution().getScaledWidth() - (int)(fr.getStringWidth(timeStr) * textScale) - paddingX * 2 - 5;
            posY = 5;
        }

        // The box size follows the scaled text plus padding on both sides; for a 60-pixel string
        // at textScale 1.5, width = 90 + 8 = 98.
        int width = (int)(fr.getStringWidth(timeStr) * textScale) + paddingX * 2;
        int height = (int)(fr.FONT_HEIGHT * textScale) + paddingY * 2;

        GL11.glPushMatrix();
        // Saving every attribute bit lets drawCircleCorner leave blending enabled and change the
        // colour, because the pop in finally undoes those changes.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);

        try {
            final int tx = posX;
            final int ty = posY;

            // Translating to the box corner, scaling and translating back scales the whole box
            // about (tx, ty), so the top-left corner stays where it is while the size changes.
            if (scale != 1.0f) {
                GL11.glTranslatef(tx, ty, 0);
                GL11.glScalef(scale, scale, 1.0f);
                GL11.glTranslatef(-tx, -ty, 0);
            }

            renderBackground(tx, ty, width, height);

            int textColor = getTextColor();
            renderText(fr, timeStr, tx + paddingX, ty + paddingY, textColor);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GL11.glPopAttrib();
            GL11.glPopMatrix();
            // The current colour is reset to opaque white after the pop so later drawing does not
            // inherit the last colour used here.
            GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * A staticColor of exactly 0xFFFFFFFF (opaque white) switches to chroma whatever colorMode is;
     * the default 0xFFFFFF has a zero alpha byte, so it does not match. Colour modes without a
     * case return staticColor.
     */
    private static int getTextColor() {
        if (staticColor == 0xFFFFFFFF) {
            chromaOffset = System.currentTimeMillis();
            return getChromaColor(chromaOffset, 0);
        }

        switch (colorMode) {
            case CHROMA:
                chromaOffset = System.currentTimeMillis();
                return getChromaColor(chromaOffset, 0);

            case TIME_BASED:
                // Date.getHours reads the hour in the JVM's default time zone.
                int hour = new java.util.Date().getHours();
                if      (hour >= 6  && hour < 12) return morningColor;
                else if (hour >= 12 && hour < 18) return afternoonColor;
                else if (hour >= 18 && hour < 24) return eveningColor;
                else                               return nightColor;

            case GRADIENT:
                // Hour 0 gives pure red (255, 0, 0), hour 12 gives about (121, 66, 254), and hour
                // 23 gives (0, 128, 0), because sin(π) truncates to 0.
                float progress = new java.util.Date().getHours() / 23.0f;
                int r = (int)((1 - progress) * 255);
                int g = (int)(progress * 128);
                int b = (int)(Math.sin(progress * Math.PI) * 255);
                return 0xFF000000 | (r << 16) | (g << 8) | b;

            default:
                return staticColor;
        }
    }

    /**
     * Styles without a case here, including GRADIENT, GLOW and CLOCK_FACE, draw no background.
     */
    private static void renderBackground(int x, int y, int width, int height) {
        switch (backgroundStyle) {
            case NONE:
                break;

            case SOLID:
                Gui.drawRect(x, y, x + width, y + height, applyAlpha(backgroundColor, backgroundAlpha));
                break;

            case ROUNDED:
                drawRoundedRect(x, y, x + width, y + height, cornerRadius,
                        applyAlpha(backgroundColor, backgroundAlpha));
                break;

            case SHADOW:
                // The shadow is a fixed 0x40-alpha black rectangle offset by one pixel, drawn
                // first so that the main rectangle covers all of it except the right and bottom
                // edges.
                Gui.drawRect(x + 1, y + 1, x + width + 1, y + height + 1, 0x40000000);
                Gui.drawRect(x, y, x + width, y + height, applyAlpha(backgroundColor, backgroundAlpha));
                break;

            case OUTLINE:
                if (backgroundStyle != BackgroundStyle.NONE) {
                    Gui.drawRect(x, y, x + width, y + height, applyAlpha(backgroundColor, backgroundAlpha));
                }
                // The outline colour is forced opaque by replacing its top byte with 0xFF.
                drawOutline(x, y, x + width, y + height, outlineWidth, 0xFF000000 | (outlineColor & 0xFFFFFF));
                break;
        }
    }

    /**
     * 시간 문자열에서 "AM"/"PM"(또는 중국어 "上午"/"下午") 문자열을 찾아
     * 그 인덱스 범위를 반환한다.
     * @return [startIdx, endIdx] 이고 찾으면, 못찾으면 null
     */
    private static int[] findAmPmRange(String s) {
        // Candidates are tried in this order and the first one found wins, not the one that
        // appears earliest; for "10:30:00 PM" the result is {9, 11}, with the end index exclusive.
        String[] candidates = {"AM", "PM", "am", "pm", "\u4e0a\u5348", "\u4e0b\u5348"};
        for (String c : candidates) {
            int idx = s.indexOf(c);
            if (idx >= 0) return new int[]{idx, idx + c.length()};
        }
        return null;
    }

    /**
     * After glScalef, every coordinate is multiplied by textScale, so x and y are divided by it
     * first; x = 358 at scale 2 becomes 179, which lands back on 358. Integer truncation can shift
     * an odd coordinate by a pixel.
     */
    private static void renderText(FontRenderer fr, String text, int x, int y, int color) {
        GL11.glPushMatrix();
        if (textScale != 1.0f) {
            GL11.glScalef(textScale, textScale, 1.0f);
            x = (int)(x / textScale);
            y = (int)(y / textScale);
        }

        // separateAmPmColor 가 켜져 있을 때만 AM/PM 분리 처리
        int[] ampmRange = separateAmPmColor ? findAmPmRange(text) : null;

        // The text is split into the part before, the marker and the part after, and each piece is
        // drawn at a cursor advanced by the width of the previous piece; the widths are unscaled,
        // matching the scaled matrix.
        if (ampmRange != null) {
            // ── AM/PM 분리 렌더링 ──────────────────────────────
            String before = text.substring(0, ampmRange[0]);
            String ampm   = text.substring(ampmRange[0], ampmRange[1]);
            String after  = text.substring(ampmRange[1]);

            int cx = x;
            if (showShadow) {
                fr.drawStringWithShadow(before, cx, y, color);
                cx += fr.getStringWidth(before);
                fr.drawStringWithShadow(ampm,   cx, y, 0xFF000000 | (ampmColor & 0xFFFFFF));
                cx += fr.getStringWidth(ampm);
                fr.drawStringWithShadow(after,  cx, y, color);
            } else {
                fr.drawString(before, cx, y, color);
                cx += fr.getStringWidth(before);
                fr.drawString(ampm,   cx, y, 0xFF000000 | (ampmColor & 0xFFFFFF));
                cx += fr.getStringWidth(ampm);
                fr.drawString(after,  cx, y, color);
            }
        } else {
            // ── 일반 렌더링 ────────────────────────────────────
            if (showShadow) {
                fr.drawStringWithShadow(text, x, y, color);
            } else {
                fr.drawString(text, x, y, color);
            }
        }
        GL11.glPopMatrix();
    }

    /**
     * The centre rectangle spans the full height between the inset sides, the two side strips fill
     * the left and right bands between the corners, and the four fans fill the corner squares.
     */
    private static void drawRoundedRect(int left, int top, int right, int bottom, int radius, int color) {
        Gui.drawRect(left + radius, top, right - radius, bottom, color);
        Gui.drawRect(left, top + radius, left + radius, bottom - radius, color);
        Gui.drawRect(right - radius, top + radius, right, bottom - radius, color);

        drawCircleCorner(left + radius, top + radius, radius, color, 2);
        drawCircleCorner(right - radius, top + radius, radius, color, 3);
        drawCircleCorner(left + radius, bottom - radius, radius, color, 1);
        drawCircleCorner(right - radius, bottom - radius, radius, color, 0);
    }

    /**
     * A triangle fan from the centre through 19 rim points, 5 degrees apart, starting at corner ×
     * 90 degrees and covering a 90-degree arc.
     */
    private static void drawCircleCorner(int cx, int cy, int radius, int color, int corner) {
        float a = (color >> 24 & 0xFF) / 255.0F;
        float r = (color >> 16 & 0xFF) / 255.0F;
        float g = (color >> 8 & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;

        // The texture is disabled so the fan is filled with the plain vertex colour; it is enabled
        // again afterwards, while blending stays on until render pops the attributes.
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(r, g, b, a);

        GL11.glBegin(GL11.GL_TRIANGLE_FAN);
        GL11.glVertex2f(cx, cy);

        int startAngle = corner * 90;
        for (int i = 0; i <= 90; i += 5) {
            double angle = Math.toRadians(startAngle + i);
            float x = cx + (float)(Math.cos(angle) * radius);
            float y = cy + (float)(Math.sin(angle) * radius);
            GL11.glVertex2f(x, y);
        }

        GL11.glEnd();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * The top and bottom bars span the full width and the side bars only fill the space between
     * them, so no pixel is drawn twice and translucent corners are not darkened.
     */
    private static void drawOutline(int left, int top, int right, int bottom, int width, int color) {
        Gui.drawRect(left, top, right, top + width, color);
        Gui.drawRect(left, bottom - width, right, bottom, color);
        Gui.drawRect(left, top + width, left + width, bottom - width, color);
        Gui.drawRect(right - width, top + width, right, bottom - width, color);
    }

    /**
     * Expects a multiplier from 0 to 1; larger values wrap because only the low 8 bits of the
     * alpha survive the shift, so 1.5 gives 382 and ends up as an alpha of 126.
     */
    private static int applyAlpha(int color, float alphaMultiplier) {
        int alpha = (int)(255 * alphaMultiplier);
        return (alpha << 24) | (color & 0xFFFFFF);
    }

    /**
     * The hue goes around once every 3000 ms and each unit of offset shifts it by 100 ms; at time
     * % 3000 = 1500, the hue is 0.5, which is cyan. The local timeOffset hides the field of the
     * same name.
     */
    private static int getChromaColor(long time, int offset) {
        long cycleTime = 3000;
        long timeOffset = time + (offset * 100);
        float hue = (timeOffset % cycleTime) / (float) cycleTime;
        return Color.HSBtoRGB(hue, 1.0f, 1.0f);
    }
}
