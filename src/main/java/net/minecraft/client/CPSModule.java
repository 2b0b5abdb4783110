/*
 * Records left and right click timestamps and draws an on-screen counter of the clicks made within
 * the last second, styled by many public static settings. addLeftClick and addRightClick append to
 * bounded lists. getCPS prunes entries older than one second and returns the size of what remains,
 * so reading a count also changes the history. render works out the unscaled box size, scales
 * about the box's top-left corner, draws the background and then either one line of text or a
 * two-line vertical layout, inside pushed GL matrix and attribute state. Enum values without their
 * own switch branch fall to the default text, color or background.
 */
package net.minecraft.client;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;

import org.lwjgl.opengl.GL11;

public class CPSModule {

	/**
	 * While false, render draws nothing, but clicks are still recorded by the add methods.
	 */
	public static boolean isEnabled = false;

	public static int posX = 2;
	public static int posY = 15;

	public enum DisplayMode {
		COMBINED, SEPARATE, VERTICAL, MINIMAL, DETAILED, COMPACT, BRACKET, ARROW, BAR, ICON_ONLY,

		TOTAL, AVERAGE
	}

	public static DisplayMode displayMode = DisplayMode.COMBINED;

	public enum BackgroundStyle {
		NONE, SOLID, ROUNDED, SHADOW, OUTLINE, GRADIENT,

		BLUR, GLOW, DOUBLE_BORDER, DASHED, MODERN, GLASS, SPLIT_BG
	}

	public static BackgroundStyle backgroundStyle = BackgroundStyle.SOLID;

	public enum ColorMode {
		STATIC, DYNAMIC, CHROMA, SPLIT,

		GRADIENT, PULSE, WAVE, BREATHING, RAINBOW_FAST, RAINBOW_SLOW,

		CLICK_FLASH
	}

	public static ColorMode colorMode = ColorMode.STATIC;

	public static boolean showShadow = true;
	public static boolean showBold = false;
	public static boolean showItalic = false;
	public static boolean showUnderline = false;

	/**
	 * textScale scales only the text and widens the box to match, while scale magnifies the whole
	 * box around posX and posY.
	 */
	public static float textScale = 1.0f;

	public static float scale = 1.0f;

	public enum TextAlign {
		LEFT, CENTER, RIGHT, AUTO
	}

	public static TextAlign textAlign = TextAlign.LEFT;

	public static boolean showOutlineOverlay = false;

	public static int staticColor = 0xFFFFFF;
	public static int outlineColor = 0xFFFFFF;
	public static int leftClickColor = 0x00FF00;
	public static int rightClickColor = 0x00AAFF;

	/**
	 * The alpha byte here is discarded by applyAlpha, which takes its alpha from backgroundAlpha
	 * instead: 0.5 becomes 127.
	 */
	public static int backgroundColor = 0x90000000;
	public static float backgroundAlpha = 0.5f;
	public static int gradientColor1 = 0xFF0000;
	public static int gradientColor2 = 0x00FF00;

	public enum GradientDirection {
		HORIZONTAL, VERTICAL, DIAGONAL_LR, DIAGONAL_RL
	}

	public static GradientDirection gradientDirection = GradientDirection.HORIZONTAL;

	/**
	 * getTextColor uses these in DYNAMIC mode: 10 or more clicks is high, 5 to 9 is medium, and
	 * below 5 is low.
	 */
	public static int highCpsColor = 0xFF0000;
	public static int mediumCpsColor = 0xFFFF00;
	public static int lowCpsColor = 0x00FF00;

	public static int paddingX = 4;
	public static int paddingY = 2;
	public static int cornerRadius = 3;
	public static int outlineWidth = 1;
	public static int borderThickness = 2;
	public static int glowRadius = 5;
	public static float glowIntensity = 0.8f;

	public static boolean showLeftClick = true;
	public static boolean showRightClick = true;
	public static boolean showIcon = false;
	public static String customIcon = "🖱";

	public static boolean showTotal = false;
	public static boolean showAverage = false;
	public static boolean showPeak = false;

	public static boolean showGraph = false;
	public static int graphWidth = 50;
	public static int graphHeight = 20;

	public static boolean numbersOnly = false;

	public enum SeparatorStyle {
		BAR, SLASH, DOUBLE_SPACE, PIPE
	}

	public static SeparatorStyle separatorStyle = SeparatorStyle.PIPE;

	public static boolean enableAnimation = true;

	public enum AnimationType {
		NONE, SMOOTH, BOUNCE, ELASTIC, SLIDE, FADE, SCALE,

		PULSE, CLICK_FLASH
	}

	public static AnimationType animationType = AnimationType.SMOOTH;
	public static float animationSpeed = 0.15f;
	public static float bounceStrength = 1.2f;
	public static float pulseSpeed = 2.0f;

	public static float chromaSpeed = 1.0f;
	public static float chromaSaturation = 1.0f;
	public static float chromaBrightness = 1.0f;

	public static boolean clickFeedback = true;
	public static boolean clickSound = false;
	public static float feedbackDuration = 0.2f;

	public static boolean lockPosition = false;
	public static boolean snapToGrid = false;
	public static int gridSize = 10;

	/**
	 * Timestamps are appended in time order, so the oldest is at the head and removeFirst drops it
	 * cheaply.
	 */
	private static final LinkedList<Long> leftClicks = new LinkedList<Long>();
	private static final LinkedList<Long> rightClicks = new LinkedList<Long>();
	/**
	 * Because of this cap, a count can never exceed 100.
	 */
	private static final int MAX_CLICK_HISTORY = 100;
	private static long chromaOffset = 0;

	public static void addLeftClick() {
		leftClicks.add(System.currentTimeMillis());
		if (leftClicks.size() > MAX_CLICK_HISTORY) {
			leftClicks.removeFirst();
		}
	}

	public static void addRightClick() {
		rightClicks.add(System.currentTimeMillis());
		if (rightClicks.size() > MAX_CLICK_HISTORY) {
			rightClicks.removeFirst();
		}
	}

	/**
	 * Entries strictly older than 1000 ms are removed and the rest are counted. Example: at time
	 * 5000, clicks at 3900, 4100 and 4999 leave 2, since only 3900 < 4000. The whole list is
	 * scanned rather than stopping at the first recent entry.
	 */
	public static int getCPS(List<Long> clicks) {
		long currentTime = System.currentTimeMillis();
		Iterator<Long> iterator = clicks.iterator();
		while (iterator.hasNext()) {
			if (iterator.next() < currentTime - 1000L) {
				iterator.remove();
			}
		}
		return clicks.size();
	}

	public static int getLeftClicks() {
		return getCPS(leftClicks);
	}

	public static int getRightClicks() {
		return getCPS(rightClicks);
	}

	/**
	 * Example: a base width of 40 at scale 1.5 rounds to 60.
	 */
	public static int getRenderWidth(FontRenderer fr) {
		return Math.round(getRenderWidthBase(fr) * scale);
	}

	public static int getRenderHeight(FontRenderer fr) {
		return Math.round(getRenderHeightBase(fr) * scale);
	}

	/**
	 * Built from the live counts, so the width changes when the number of digits changes. Example:
	 * text 30 px wide at textScale 1.5 becomes 45, and padding brings it to 53.
	 */
	private static int getRenderWidthBase(FontRenderer fr) {
		int leftCPS = getLeftClicks();
		int rightCPS = getRightClicks();
		String text = getDisplayText(leftCPS, rightCPS);

		int textWidth;

		if (displayMode == DisplayMode.VERTICAL) {
			String leftText = numbersOnly ? String.valueOf(leftCPS) : "L: " + leftCPS;
			String rightText = numbersOnly ? String.valueOf(rightCPS) : "R: " + rightCPS;
			// Uses both labels regardless of showLeftClick and showRightClick.
			textWidth = Math.max(fr.getStringWidth(leftText), fr.getStringWidth(rightText));
		} else {
			textWidth = fr.getStringWidth(text);
		}

		textWidth = (int) (textWidth * textScale);
		return textWidth + paddingX * 2;
	}

	private static int getRenderHeightBase(FontRenderer fr) {
		if (displayMode == DisplayMode.VERTICAL) {
			// Two text rows plus the 2 px gap that renderVerticalText puts between them. With
			// FONT_HEIGHT 9 and textScale 1, this is 18 + 4 + 2 = 24.
			return (int) (fr.FONT_HEIGHT * textScale * 2) + paddingY * 2 + 2;
		} else {
			return (int) (fr.FONT_HEIGHT * textScale) + paddingY * 2;
		}
	}

	public static void render(FontRenderer fr) {
		if (!isEnabled)
			return;

		int leftCPS = getLeftClicks();
		int rightCPS = getRightClicks();
		String displayText = getDisplayText(leftCPS, rightCPS);

		// Base sizes are used here because the GL scale applied below already multiplies by scale.
		int sw = getRenderWidthBase(fr);
		int sh = getRenderHeightBase(fr);

		GL11.glPushMatrix();
		// The attribute bits pushed here are restored in finally, even if drawing throws.
		GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_TEXTURE_BIT);

		try {

			int x = posX;
			int y = posY;

			// Translating, scaling and translating back scales about (x, y), so the box's top-left
			// corner stays at posX, posY.
			if (scale != 1.0f) {
				GL11.glTranslatef(x, y, 0);
				GL11.glScalef(scale, scale, 1.0f);
				GL11.glTranslatef(-x, -y, 0);
			}

			renderBackground(x, y, sw, sh);

			int textX = x + paddingX;
			int textY = y + paddingY;

			if (displayMode == DisplayMode.VERTICAL) {
				renderVerticalText(fr, leftCPS, rightCPS, textX, textY);
			} else {
				int color = getTextColor(leftCPS, rightCPS);
				renderText(fr, displayText, textX, textY, color);
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {

			GL11.glPopAttrib();
			GL11.glPopMatrix();

			// Leaves the current color white for whatever draws next.
			GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		}
	}

	public static boolean showBackground() {
		return backgroundStyle != BackgroundStyle.NONE;
	}

	private static String getDisplayText(int leftCPS, int rightCPS) {
		String leftStr = showLeftClick ? String.valueOf(leftCPS) : "";
		String rightStr = showRightClick ? String.valueOf(rightCPS) : "";

		// With neither side enabled, the result is the literal "CPS" in every mode.
		if (!showLeftClick && !showRightClick) {
			return "CPS";
		}

		String icon = showIcon ? "⚔ " : "";
		String sep = getSeparator();

		// Example: COMBINED mode with both sides shown, the PIPE separator and counts 7 and 3
		// gives "CPS: 7 | 3".
		return switch (displayMode) {
		case MINIMAL -> showLeftClick && showRightClick ? icon + leftCPS + sep + rightCPS
				: (showLeftClick ? icon + leftStr : icon + rightStr);

		case SEPARATE -> {
			if (numbersOnly) {
				yield showLeftClick && showRightClick ? icon + leftCPS + sep + rightCPS
						: icon + (showLeftClick ? leftCPS : rightCPS);
			}
			yield showLeftClick && showRightClick ? icon + "L: " + leftCPS + sep + "R: " + rightCPS
					: (showLeftClick ? icon + "L: " + leftCPS : icon + "R: " + rightCPS);
		}

		// VERTICAL text is drawn by renderVerticalText, so no combined string is needed.
		case VERTICAL -> "";

		case COMBINED -> {
			if (numbersOnly) {
				yield showLeftClick && showRightClick ? icon + leftCPS + sep + rightCPS
						: icon + (showLeftClick ? leftCPS : rightCPS);
			}
			yield showLeftClick && showRightClick ? icon + "CPS: " + leftCPS + sep + rightCPS
					: (showLeftClick ? icon + "CPS: " + leftCPS : icon + "CPS: " + rightCPS);
		}

		case DETAILED -> {
			if (numbersOnly) {
				yield showLeftClick && showRightClick ? icon + leftCPS + sep + rightCPS
						: icon + (showLeftClick ? leftCPS : rightCPS);
			}
			yield showLeftClick && showRightClick ? icon + "Left: " + leftCPS + sep + "Right: " + rightCPS
					: (showLeftClick ? icon + "Left: " + leftCPS : icon + "Right: " + rightCPS);
		}

		// The default branch always shows both counts and ignores the showLeftClick and
		// showRightClick flags.
		default -> icon + "CPS: " + leftCPS + sep + rightCPS;
		};
	}

	private static String getSeparator() {
		return switch (separatorStyle) {
		case BAR -> " \u01c0 ";
		case SLASH -> " / ";
		case DOUBLE_SPACE -> "  ";
		case PIPE -> " | ";
		};
	}

	/**
	 * Dividing x and y by textScale offsets the glScalef that follows. Example: at textScale 2, x
	 * 6 becomes 3 and lands back at 6. The second row's offset is in scaled units, matching the
	 * height formula.
	 */
	private static void renderVerticalText(FontRenderer fr, int leftCPS, int rightCPS, int x, int y) {
		GL11.glPushMatrix();

		if (textScale != 1.0f) {
			GL11.glScalef(textScale, textScale, 1.0f);

			x = (int) (x / textScale);
			y = (int) (y / textScale);
		}

		if (showLeftClick) {
			String leftText = numbersOnly ? String.valueOf(leftCPS) : "L: " + leftCPS;
			// Passing 0 for the other side means DYNAMIC colors judge each line by its own count
			// alone.
			int leftTextColor = (colorMode == ColorMode.SPLIT) ? leftClickColor : getTextColor(leftCPS, 0);

			if (showShadow) {
				fr.drawStringWithShadow(leftText, x, y, leftTextColor);
			} else {
				fr.drawString(leftText, x, y, leftTextColor);
			}
		}
		if (showRightClick) {
			String rightText = numbersOnly ? String.valueOf(rightCPS) : "R: " + rightCPS;
			int rightTextColor = (colorMode == ColorMode.SPLIT) ? rightClickColor : getTextColor(0, rightCPS);
			int offsetY = showLeftClick ? fr.FONT_HEIGHT + 2 : 0;

			if (showShadow) {
				fr.drawStringWithShadow(rightText, x, y + offsetY, rightTextColor);
			} else {
				fr.drawString(rightText, x, y + offsetY, rightTextColor);
			}
		}

		GL11.glPopMatrix();
	}

	private static int getTextColor(int leftCPS, int rightCPS) {
		// a static color of -1 selects chroma regardless of the color mode
		if (staticColor == -1) {
			chromaOffset = System.currentTimeMillis();
			return getChromaColor(chromaOffset, 0);
		}

		// The higher of the two counts decides the DYNAMIC color.
		int CPS = Math.max(leftCPS, rightCPS);
		return switch (colorMode) {
		case DYNAMIC -> {
			if (CPS >= 10)
				yield highCpsColor;
			if (CPS >= 5)
				yield mediumCpsColor;
			yield lowCpsColor;
		}
		case CHROMA -> {
			chromaOffset = System.currentTimeMillis();
			yield getChromaColor(chromaOffset, 0);
		}
		case SPLIT -> staticColor;
		default -> staticColor;
		};
	}

	/**
	 * Styles without a case draw no background. The outline overlay is drawn on top of any style.
	 */
	private static void renderBackground(int x, int y, int sw, int sh) {
		switch (backgroundStyle) {
		case SOLID -> Gui.drawRect(x, y, x + sw, y + sh, applyAlpha(backgroundColor, backgroundAlpha));
		case ROUNDED -> drawRoundedRect(x, y, x + sw, y + sh, cornerRadius,
				applyAlpha(backgroundColor, backgroundAlpha));
		case SHADOW -> {
			Gui.drawRect(x + 1, y + 1, x + sw + 1, y + sh + 1, 0x40000000);
			Gui.drawRect(x, y, x + sw, y + sh, applyAlpha(backgroundColor, backgroundAlpha));
		}
		// Forces full alpha, whatever the top byte of outlineColor holds.
		case OUTLINE -> drawOutline(x, y, x + sw, y + sh, outlineWidth, 0xFF000000 | (outlineColor & 0xFFFFFF));

		default -> {
		}
		}

		if (showOutlineOverlay) {
			drawOutline(x, y, x + sw, y + sh, outlineWidth, 0xFF000000 | (outlineColor & 0xFFFFFF));
		}
	}

	private static void renderText(FontRenderer fr, String text, int x, int y, int color) {
		GL11.glPushMatrix();

		if (textScale != 1.0f) {
			GL11.glScalef(textScale, textScale, 1.0f);

			x = (int) (x / textScale);
			y = (int) (y / textScale);
		}

		if (showShadow) {
			fr.drawStringWithShadow(text, x, y, color);
		} else {
			fr.drawString(text, x, y, color);
		}

		GL11.glPopMatrix();
	}

	/**
	 * Fills a center column and two side strips, then adds four quarter-circle fans for the
	 * corners.
	 */
	private static void drawRoundedRect(int x1, int y1, int x2, int y2, int radius, int color) {
		Gui.drawRect(x1 + radius, y1, x2 - radius, y2, color);
		Gui.drawRect(x1, y1 + radius, x1 + radius, y2 - radius, color);
		Gui.drawRect(x2 - radius, y1 + radius, x2, y2 - radius, color);

		drawCircleCorner(x1 + radius, y1 + radius, radius, color, 0);
		drawCircleCorner(x2 - radius, y1 + radius, radius, color, 1);
		drawCircleCorner(x1 + radius, y2 - radius, radius, color, 2);
		drawCircleCorner(x2 - radius, y2 - radius, radius, color, 3);
	}

	/**
	 * Draws the center point plus 19 points from startAngle to startAngle + 90 in 5-degree steps.
	 * Texturing is turned off for the untextured fill and turned back on afterwards.
	 */
	private static void drawCircleCorner(int cx, int cy, int radius, int color, int corner) {
		float a = (color >> 24 & 255) / 255.0F;
		float r = (color >> 16 & 255) / 255.0F;
		float g = (color >> 8 & 255) / 255.0F;
		float b = (color & 255) / 255.0F;

		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glColor4f(r, g, b, a);

		GL11.glBegin(GL11.GL_TRIANGLE_FAN);
		GL11.glVertex2f(cx, cy);

		int startAngle = new int[] { 180, 270, 90, 0 }[corner];
		for (int i = 0; i <= 90; i += 5) {
			double angle = Math.toRadians(startAngle + i);
			GL11.glVertex2f(cx + (float) (Math.cos(angle) * radius), cy + (float) (Math.sin(angle) * radius));
		}
		GL11.glEnd();

		GL11.glEnable(GL11.GL_TEXTURE_2D);
	}

	/**
	 * The side strips run between the top and bottom strips, so the corners are not painted twice.
	 */
	private static void drawOutline(int x1, int y1, int x2, int y2, int thickness, int color) {
		Gui.drawRect(x1, y1, x2, y1 + thickness, color);
		Gui.drawRect(x1, y2 - thickness, x2, y2, color);
		Gui.drawRect(x1, y1 + thickness, x1 + thickness, y2 - thickness, color);
		Gui.drawRect(x2 - thickness, y1 + thickness, x2, y2 - thickness, color);
	}

	private static int applyAlpha(int color, float alpha) {
		int a = (int) (alpha * 255);
		return (a << 24) | (color & 0xFFFFFF);
	}

	/**
	 * The hue repeats every 3000 ms. Example: time 4500 gives 1500 / 3000 = 0.5.
	 */
	private static int getChromaColor(long time, int offset) {
		float hue = ((time + offset * 100) % 3000L) / 3000.0F;
		return Color.HSBtoRGB(hue, 1.0F, 1.0F);
	}

	public static void clearHistory() {
		leftClicks.clear();
		rightClicks.clear();
	}

}
