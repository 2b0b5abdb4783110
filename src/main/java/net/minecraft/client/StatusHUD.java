/*
 * Draws a HUD list of the player's active potion effects in one of several styles: single text
 * lines with a separator (Dash, Bracket, Equals, Compact), two-line Vanilla rows, icon cards
 * (EffectIcon), or draining progress bars. draw() first copies module settings into the static
 * fields through applySettings, then lays rows out from the anchor posX/posY and stacks them
 * upward, or places each row at its own saved spot in effectPositions when independentLayout is
 * on. Every draw refills lastRowBounds with each row's screen box, and getBounds, drawGlow and
 * getRowKeyAtPoint read that map later, so their results reflect the last frame drawn. renderDummy
 * draws a fixed two-row sample through the same layout helpers. All state is static and shared
 * between these paths.
 */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.resources.I18n;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.StringUtils;

import org.lwjgl.opengl.GL11;

public class StatusHUD {
	/**
	 * Screen rectangle with x,y as its top-left corner. Row boxes stored in lastRowBounds are in
	 * unscaled screen pixels and include a padding margin around the drawn content.
	 */
	public static class Bounds {
		public int x;
		public int y;
		public int width;
		public int height;

		public Bounds(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Shared instance; draw and renderDummy are instance methods, but every field they touch is
	 * static.
	 */
	public static final StatusHUD instance = new StatusHUD();
	/**
	 * Height of one text row and of one progress bar, in units before the scale transform.
	 */
	private static final int ROW_HEIGHT = 10;
	private static final int ICON_SIZE = 10;
	private static final int ICON_PADDING = 2;
	private static final int EFFECT_ICON_ROW_HEIGHT = 24;
	private static final int EFFECT_ICON_SIZE = 18;
	private static final int EFFECT_ICON_CARD_WIDTH = 24;
	private static final int EFFECT_ICON_MIN_WIDTH = 112;
	private static final int VANILLA_ROW_HEIGHT = 20;
	private static final int VANILLA_ICON_GAP = 4;
	private static final int VANILLA_TIME_COLOR = 0x7F7F7F;
	/**
	 * When false, draw returns before reading settings or touching any state.
	 */
	public static boolean isEnabled = false;
	/**
	 * -1 marks an unplaced anchor. draw, getBounds, renderDummy and drawProgressBars replace it
	 * with a point 4 px from the right and 12 px from the bottom of the scaled screen. posX is the
	 * rows' left edge on the left half of the screen and their right edge otherwise; posY is the
	 * top of the first (bottom) row.
	 */
	public static int posX = -1;
	public static int posY = -1;
	public static boolean showPotionIcons = true;
	public static boolean hidePotionName = false;
	public static boolean showBackground = true;
	public static boolean useVanillaPotionColor = false;
	public static boolean showOutline = false;
	public static int outlineColor = 0xFFFFFF;
	public static float backgroundAlpha = 0.5f;
	public static int textColor = 0xFFFFFF;
	public static int potionTimeColor = 0xFFFFFF;
	/**
	 * Applied with glScalef while rows are drawn, so positions in screen pixels are divided by it
	 * before drawing and multiplied by it when stored.
	 */
	public static float scale = 1.0f;
	/**
	 * Always passed through normalizeDisplayStyle before use, so unknown values act as "Dash".
	 */
	public static String displayStyle = "Dash";
	public static String timeFormat = "MM:SS";

	public static String nameCase = "Default";

	private static final int BAR_TRACK_COLOR = 0xFFF5F5F5;
	private static final int BAR_FILL_COLOR_DEFAULT = 0xFF6ABE6A;
	private static final int BAR_BORDER_COLOR = 0xFFDCDCDC;
	private static final int BAR_MIN_WIDTH = 150;
	private static final float BAR_AA_HALF = 0.5f;
	/**
	 * 50 ms per game tick, which is 20 ticks per second; it converts System.nanoTime differences
	 * into ticks for smooth bars.
	 */
	private static final long NANOS_PER_TICK = 50_000_000L;

	public static int barFillColor = BAR_FILL_COLOR_DEFAULT;
	public static int barTrackColor = BAR_TRACK_COLOR;

	public static boolean independentLayout = false;

	public static boolean glowEnabled = false;
	public static int glowColor = 0x8B0000;
	public static int glowRadius = 18;

	/**
	 * Per-row positions for independent layout, keyed by effectKey, holding {x, y} in unscaled
	 * screen pixels. draw and drawProgressBars add an entry the first time a key is drawn; the
	 * shown code only updates entries, through setRowPosition and remapIndependentPositions, and
	 * never removes them.
	 */
	public static final HashMap<Integer, int[]> effectPositions = new HashMap<>();

	/**
	 * Combines potion id and amplifier into one map key, e.g. id 1 with amplifier 1 gives 101.
	 */
	public static int effectKey(PotionEffect effect) {
		return effect.getPotionID() * 100 + effect.getAmplifier();
	}

	/**
	 * Wall-clock reference for one bar: at startNanos the effect had startTicks left, so the
	 * remaining time can be interpolated between game ticks. maxTicks is the longest duration seen
	 * and is used as the bar's full length.
	 */
	private static final class EffectAnchor {

		long startNanos;
		int startTicks;
		int maxTicks;

		EffectAnchor(long startNanos, int startTicks) {
			this.startNanos = startNanos;
			this.startTicks = startTicks;
			this.maxTicks = startTicks;
		}
	}

	/**
	 * Keyed by effectKey; drawProgressBars drops the anchor of any effect it did not draw that
	 * frame.
	 */
	private static final HashMap<Integer, EffectAnchor> anchors = new HashMap<>();
	/**
	 * Insertion order matches drawing order. Every draw clears and refills it, and renderDummy
	 * clears it. getAllRowBounds hands out this same map.
	 */
	public static final java.util.LinkedHashMap<Integer, Bounds> lastRowBounds = new java.util.LinkedHashMap<>();
	/**
	 * Bar width in units before scaling, kept from the last progress-bar frame that had effects.
	 */
	public static int lastBarWidth = BAR_MIN_WIDTH;
	/**
	 * An unplaced anchor counts as right side. Otherwise the test is strict: with a scaled width
	 * of 427 the half is 213, so posX 212 is left and 213 is right.
	 */
	public static boolean isOnLeftSide(ScaledResolution sr) {
		if (posX == -1) return false;
		return posX < sr.getScaledWidth() / 2;
	}

	/**
	 * Draws the non-progress-bar styles in two passes. The first pass measures every row to get
	 * the widest row and the row count. The second pass draws each row, bottom-up in stacked mode
	 * or at its saved position in independent mode, and records its box in lastRowBounds.
	 */
	public void draw() {
		if (!isEnabled) {
			return;
		}

		// Settings are reread on every frame, before the player check, so later steps always see
		// current values.
		applySettings();

		Minecraft mc = Minecraft.getMinecraft();
		if (mc.thePlayer == null) {
			return;
		}

		Collection<PotionEffect> effects = mc.thePlayer.getActivePotionEffects();
		if (effects.isEmpty()) {
			// With no effects the stored boxes are dropped, so hit tests and the glow no longer
			// see rows that have gone.
			lastRowBounds.clear();
			return;
		}

		String rowStyle = normalizeDisplayStyle(displayStyle);
		// The progress-bar style does its own layout, background and bounds bookkeeping.
		if ("ProgressBar".equals(rowStyle)) {
			drawProgressBars(mc, effects);
			return;
		}

		ScaledResolution sr = GuiClickUI.getScaledResolution();
		FontRenderer fr = mc.fontRenderer;

		if (posX == -1) {
			posX = sr.getScaledWidth() - 4;
			posY = sr.getScaledHeight() - 12;
		}

		boolean left = isOnLeftSide(sr);

		int maxWidth = 0;
		int effectCount = 0;
		for (PotionEffect effect : effects) {
			int width = getStatusRowWidth(fr, effect, rowStyle);
			if (width > maxWidth) {
				maxWidth = width;
			}
			effectCount++;
		}

		// Guards against an empty iteration or zero-width rows before any drawing state is
		// changed.
		if (maxWidth <= 0 || effectCount <= 0) {
			return;
		}

		int lineHeight = getStatusRowHeight(rowStyle);
		int totalHeight = effectCount * lineHeight;
		boolean vanilla = "Vanilla".equals(rowStyle);

		// The glow is drawn before the background so it sits underneath. In independent mode it
		// uses the boxes from the previous frame, because lastRowBounds is only cleared further
		// down.
		drawGlow();

		if (!independentLayout) {
			// Shared backing box in screen pixels. For example, posX 423, maxWidth 100 and scale
			// 1.5 give startX 273; three rows of height 10 at scale 1 with posY 228 give a top of
			// 228 - 30 + 10 = 208.
			int startX = left ? posX : posX - (int) (maxWidth * scale);
			int startY = posY - (int) (totalHeight * scale) + (int) (lineHeight * scale);
			// The Vanilla style never gets a filled background, only the optional outline.
			if (showBackground && !vanilla) {
				Gui.drawRect(startX - 2, startY - 2, startX + (int) (maxWidth * scale) + 2, startY + (int) (totalHeight * scale) + 2, getBackgroundColor());
			}
			if (showOutline) {
				drawOutlineRect(startX - 2, startY - 2, startX + (int) (maxWidth * scale) + 2, startY + (int) (totalHeight * scale) + 2, 0xFF << 24 | outlineColor);
			}
		}

		// From here until the pop, coordinates are in units before scaling, so each screen
		// position below is divided by scale.
		GL11.glPushMatrix();
		GL11.glScalef(scale, scale, 1.0f);

		int currentY = 0;
		int rowIdx = 0;
		lastRowBounds.clear();
		for (PotionEffect effect : effects) {
			int key = effectKey(effect);
			Potion potion = Potion.potionTypes[effect.getPotionID()];
			// In stacked mode, Vanilla rows all take the widest row's width, so they share one
			// left edge. The other styles size each row on its own, so on the right side they stay
			// flush with posX.
			int rowWidth = vanilla && !independentLayout ? maxWidth : getStatusRowWidth(fr, effect, rowStyle);

			int rowX;
			int rowY;
			if (independentLayout) {
				int[] pos = effectPositions.get(key);
				if (pos == null) {
					// First time this effect is seen: place it where the stacked layout would have it
					int startX = left ? posX : posX - (int) (rowWidth * scale);
					// The first position comes from the current row count, and rowIdx 0 gets the
					// topmost slot of the block. In stacked mode rowIdx 0 is drawn at posY, the
					// bottom, instead.
					int startY = posY - (int) ((totalHeight - lineHeight) * scale)
					             + (int) (rowIdx * lineHeight * scale);
					pos = new int[] {startX, startY};
					effectPositions.put(key, pos);
				}
				rowX = pos[0];
				rowY = pos[1];
			} else {
				rowX = left ? posX : posX - (int) (rowWidth * scale);
				rowY = posY - currentY;
			}

			// Converts screen pixels to drawing units by truncating: rowX 273 at scale 1.5 becomes
			// 182. The extra 1 on y moves the content one unit down inside its row.
			int scaledRowX = (int) (rowX / scale);
			int scaledRowY = (int) (rowY / scale) + 1;
			// In independent mode each row gets its own backing box inside the scaled matrix, 2
			// units wider on each side. With the +1 above, it runs from scaledRowY - 2 to
			// scaledRowY + lineHeight + 1.
			if (independentLayout) {
				int bgLeft = scaledRowX - 2;
				int bgTop = scaledRowY - 1 - 2 + 1;
				int bgRight = scaledRowX + rowWidth + 2;
				int bgBottom = scaledRowY - 1 + lineHeight + 2;
				if (showBackground && !vanilla) {
					Gui.drawRect(bgLeft, bgTop, bgRight, bgBottom, getBackgroundColor());
				}
				if (showOutline) {
					drawOutlineRect(bgLeft, bgTop, bgRight, bgBottom, 0xFF << 24 | outlineColor);
				}
			}
			if ("EffectIcon".equals(rowStyle)) {
				drawEffectIconRow(mc, fr, potion, effect, scaledRowX, scaledRowY, rowWidth, left);
			} else if (vanilla) {
				drawVanillaRow(mc, fr, potion, getPotionName(effect), formatDuration(effect), scaledRowX, scaledRowY, rowWidth, left);
			} else {
				// Default text styles put the small icon at the row end nearest the anchor: the
				// left end on the left side and the right end otherwise.
				if (showPotionIcons && potion != null && potion.hasStatusIcon()) {
					drawPotionIcon(mc, potion, left ? scaledRowX : scaledRowX + rowWidth - ICON_SIZE, scaledRowY);
				}
				drawPotionLine(fr, potion, effect, scaledRowX, scaledRowY, rowWidth, left);
			}
			// Converts the row back to screen pixels with 2 px of padding. The -3 on y takes back
			// the +1 applied to scaledRowY as well as the padding.
			int vbX = (int) (scaledRowX * scale) - 2;
			int vbY = (int) (scaledRowY * scale) - 3;
			int vbW = (int) (rowWidth * scale) + 4;
			int vbH = (int) (lineHeight * scale) + 4;
			lastRowBounds.put(key, new Bounds(vbX, vbY, vbW, vbH));
			// currentY grows in screen pixels, so the next stacked row is drawn one scaled row
			// height higher.
			currentY += (int) (lineHeight * scale);
			rowIdx++;
		}

		GL11.glPopMatrix();
		// Resets the GL colour so tinted drawing here does not carry over to later rendering.
		GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}

	/**
	 * Returns the HUD's screen box without drawing anything. It follows the same branches as the
	 * draw paths: the union of the last drawn row boxes in independent mode, the progress-bar
	 * formula, or the widest stacked row. It falls back to the two-row sample box when there is
	 * nothing to measure.
	 */
	public static Bounds getBounds(FontRenderer fr) {
		Minecraft mc = Minecraft.getMinecraft();
		if (mc == null || mc.thePlayer == null || fr == null) {
			// Without a player the box uses the sample dimensions at the anchor; an unplaced
			// anchor is read as 0 here and left unchanged.
			return new Bounds(posX == -1 ? 0 : posX, posY == -1 ? 0 : posY, getWidth(fr), getHeight());
		}

		Collection<PotionEffect> effects = mc.thePlayer.getActivePotionEffects();
		ScaledResolution sr = GuiClickUI.getScaledResolution();
		// This getter also fixes an unplaced anchor to the default corner, just as drawing does.
		if (posX == -1) {
			posX = sr.getScaledWidth() - 4;
			posY = sr.getScaledHeight() - 12;
		}
		if (effects == null || effects.isEmpty()) {

			return getEmptyPreviewBounds(fr, sr);
		}

		String rowStyle = normalizeDisplayStyle(displayStyle);
		boolean progressBarMode = "ProgressBar".equals(rowStyle);

		// The union of the previous frame's row boxes, e.g. boxes at (10,10,50,14) and
		// (100,40,50,14) give (10,10,140,44).
		if (independentLayout && !lastRowBounds.isEmpty()) {
			int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
			int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
			for (Bounds b : lastRowBounds.values()) {
				if (b.x < minX) minX = b.x;
				if (b.y < minY) minY = b.y;
				if (b.x + b.width > maxX) maxX = b.x + b.width;
				if (b.y + b.height > maxY) maxY = b.y + b.height;
			}
			return new Bounds(minX, minY, maxX - minX, maxY - minY);
		}

		// Repeats drawProgressBars' width rule: with icons on and a widest name of 80, 12 + 80 +
		// 12 = 104, which is raised to the 150 minimum.
		if (progressBarMode) {

			int n = 0;
			int maxText = 0;
			for (PotionEffect ef : effects) {
				int tw = fr.getStringWidth(getPotionName(ef));
				if (tw > maxText) maxText = tw;
				n++;
			}
			int iconSpace = showPotionIcons ? (ICON_SIZE + 2) : 0;
			int barW = Math.max(BAR_MIN_WIDTH, iconSpace + maxText + 6 * 2);
			boolean left = isOnLeftSide(sr);
			int totalH = n * ROW_HEIGHT;
			int barStartX = left ? posX : posX - (int) (barW * scale);
			int barStartY = posY - (int) (totalH * scale) + (int) (ROW_HEIGHT * scale);
			int bgW = (int) (barW * scale);
			int bgH = (int) (totalH * scale);
			return new Bounds(barStartX - 2, barStartY - 2, bgW + 4, bgH + 4);
		} else {
			boolean left = isOnLeftSide(sr);
			int maxWidth = 0;
			int lineCount = 0;
			for (PotionEffect effect : effects) {
				int width = getStatusRowWidth(fr, effect, rowStyle);
				if (width > maxWidth) {
					maxWidth = width;
				}
				lineCount++;
			}
			if (maxWidth <= 0 || lineCount <= 0) {
				return getEmptyPreviewBounds(fr, sr);
			}
			int lineHeight = getStatusRowHeight(rowStyle);
			int totalH = lineCount * lineHeight;
			int startX = left ? posX : posX - (int) (maxWidth * scale);
			int startY = posY - (int) (totalH * scale) + (int) (lineHeight * scale);
			int bgW = (int) (maxWidth * scale);
			int bgH = (int) (totalH * scale);
			return new Bounds(startX - 2, startY - 2, bgW + 4, bgH + 4);
		}
	}

	/**
	 * Width of a sample "Regeneration II" row in screen pixels. It is rounded, where draw
	 * truncates, so the two can differ by a pixel.
	 */
	public static int getWidth(FontRenderer fr) {
		return Math.round(getSampleStatusRowWidth(fr, "Regeneration II", "3:00", normalizeDisplayStyle(displayStyle)) * scale);
	}

	/**
	 * Height of two sample rows in screen pixels.
	 */
	public static int getHeight() {
		return Math.round(getStatusRowHeight(normalizeDisplayStyle(displayStyle)) * 2 * scale);
	}

	public static int getRenderX(FontRenderer fr, ScaledResolution sr) {
		int w = getWidth(fr);
		return isOnLeftSide(sr) ? posX : posX - w;
	}

	public static int getRenderY() {
		// The row-height term here is ROW_HEIGHT whatever the style, and it is not scaled.
		return posY - getHeight() + ROW_HEIGHT;
	}

	/**
	 * Box for the two-row sample, bottom-anchored at posY like the real rows, with 2 px of padding
	 * on every side.
	 */
	private static Bounds getEmptyPreviewBounds(FontRenderer fr, ScaledResolution sr) {
		int w = getWidth(fr);
		int h = getHeight();
		int rh = Math.round(getStatusRowHeight(normalizeDisplayStyle(displayStyle)) * scale);
		int startX = isOnLeftSide(sr) ? posX : posX - w;
		int startY = posY - h + rh;
		return new Bounds(startX - 2, startY - 2, w + 4, h + 4);
	}

	/**
	 * Draws a fixed two-row sample: "Speed II" at posY and "Strength" one row above it. Its
	 * styles, background, outline and glow follow the same rules as draw. Icons are taken from the
	 * Speed and Strength potions themselves, because there is no PotionEffect to read them from.
	 */
	public void renderDummy(FontRenderer fr) {
		applySettings();
		// Clearing here keeps hit tests from matching real rows while the sample is shown.
		lastRowBounds.clear();
		Minecraft mc = Minecraft.getMinecraft();
		ScaledResolution sr = GuiClickUI.getScaledResolution();
		if (posX == -1) {
			posX = sr.getScaledWidth() - 4;
			posY = sr.getScaledHeight() - 12;
		}

		boolean left = isOnLeftSide(sr);
		String firstName = "Speed II";
		String secondName = "Strength";
		String firstTime = "0:14";
		String secondTime = "1:20";
		String rowStyle = normalizeDisplayStyle(displayStyle);
		boolean vanilla = "Vanilla".equals(rowStyle);

		int firstWidth = getSampleStatusRowWidth(fr, firstName, firstTime, rowStyle);
		int secondWidth = getSampleStatusRowWidth(fr, secondName, secondTime, rowStyle);
		int lineHeight = getStatusRowHeight(rowStyle);
		int firstX = left ? posX : posX - (int) (firstWidth * scale);
		int secondX = left ? posX : posX - (int) (secondWidth * scale);
		int firstY = posY;
		int secondY = posY - (int) (lineHeight * scale);
		// The background and glow use the sample preview box, which is sized from "Regeneration
		// II", not from the two rows drawn here.
		Bounds previewBounds = getEmptyPreviewBounds(fr, sr);
		// The glow is drawn straight from the preview box, so unlike drawGlow it does not need a
		// player.
		if (glowEnabled) {
			drawGlowForBounds(previewBounds);
		}
		if (showBackground && !vanilla) {
			Gui.drawRect(previewBounds.x, previewBounds.y, previewBounds.x + previewBounds.width, previewBounds.y + previewBounds.height, getBackgroundColor());
		}
		if (showOutline) {
			drawOutlineRect(previewBounds.x, previewBounds.y, previewBounds.x + previewBounds.width, previewBounds.y + previewBounds.height, 0xFF << 24 | outlineColor);
		}

		GL11.glPushMatrix();
		GL11.glScalef(scale, scale, 1.0f);

		int sfx = (int) (firstX / scale);
		int ssx = (int) (secondX / scale);
		int sfy = (int) (firstY / scale) + 1;
		int ssy = (int) (secondY / scale) + 1;
		if ("EffectIcon".equals(rowStyle)) {
			drawPreviewEffectIconRow(mc, fr, Potion.moveSpeed, firstName, firstTime, sfx, sfy, firstWidth, -1, -1, left);
			drawPreviewEffectIconRow(mc, fr, Potion.damageBoost, secondName, secondTime, ssx, ssy, secondWidth, -1, -1, left);
		} else if (vanilla) {
			drawVanillaRow(mc, fr, Potion.moveSpeed, firstName, firstTime, sfx, sfy, firstWidth, left);
			drawVanillaRow(mc, fr, Potion.damageBoost, secondName, secondTime, ssx, ssy, secondWidth, left);
		} else if (showPotionIcons) {
			drawPotionIcon(mc, Potion.moveSpeed, sfx, sfy);
			drawPotionIcon(mc, Potion.damageBoost, ssx, ssy);
		}
		// Text for the default styles is drawn whether or not icons are shown; only the icon calls
		// above depend on showPotionIcons.
		if (!"EffectIcon".equals(rowStyle) && !vanilla) {
			drawPreviewLine(fr, Potion.moveSpeed, firstName, firstTime, sfx, sfy, firstWidth, left);
			drawPreviewLine(fr, Potion.damageBoost, secondName, secondTime, ssx, ssy, secondWidth, left);
		}

		GL11.glPopMatrix();

		GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}

	/**
	 * Draws one fixed-width bar per effect, with the fill showing remaining time over the longest
	 * duration seen. The fill is interpolated with wall-clock time between game ticks through the
	 * anchors map, which is pruned to the effects drawn this frame.
	 */
	private void drawProgressBars(Minecraft mc, Collection<PotionEffect> effects) {
		ScaledResolution sr = GuiClickUI.getScaledResolution();
		FontRenderer fr = mc.fontRenderer;

		if (posX == -1) {
			posX = sr.getScaledWidth() - 4;
			posY = sr.getScaledHeight() - 12;
		}

		// One timestamp per frame, so every bar is interpolated to the same moment.
		long now = System.nanoTime();

		int textMax = 0, count = 0;
		for (PotionEffect ef : effects) {
			int tw = fr.getStringWidth(getPotionName(ef));
			if (tw > textMax) textMax = tw;
			count++;
		}
		int leftPad = 6, rightPad = 6;
		int iconSpace = showPotionIcons ? (ICON_SIZE + 2) : 0;
		// Every bar gets the same width: at least 150, or enough for the widest name plus the icon
		// column and 6 units of padding on each side.
		int barW = Math.max(BAR_MIN_WIDTH, iconSpace + textMax + leftPad + rightPad);
		int lineH = ROW_HEIGHT;

		// The count check sits after the measuring pass, so an empty collection leaves
		// lastBarWidth unchanged.
		if (count <= 0) return;
		lastBarWidth = barW;

		boolean left = isOnLeftSide(sr);
		int totalH = count * lineH;

		drawGlow();

		if (!independentLayout) {
			int startX = left ? posX : posX - (int) (barW * scale);
			int startY = posY - (int) (totalH * scale) + (int) (lineH * scale);
			if (showBackground) {
				Gui.drawRect(startX - 2, startY - 2,
				             startX + (int) (barW * scale) + 2,
				             startY + (int) (totalH * scale) + 2,
				             getBackgroundColor());
			}
			if (showOutline) {
				drawOutlineRect(startX - 2, startY - 2,
				                startX + (int) (barW * scale) + 2,
				                startY + (int) (totalH * scale) + 2,
				                0xFF << 24 | outlineColor);
			}
		}

		GL11.glPushMatrix();
		GL11.glScalef(scale, scale, 1.0f);

		int currentY = 0;
		// Keys drawn this frame; anchors not in this set are removed after the loop.
		HashSet<Integer> seen = new HashSet<>();
		lastRowBounds.clear();

		int rowIdx = 0;
		for (PotionEffect ef : effects) {
			int key = effectKey(ef);
			seen.add(key);

			// Despite its name, this holds the remaining duration in game ticks.
			float tickSec = ef.getDuration();
			EffectAnchor a = anchors.get(key);
			if (a == null) {
				a = new EffectAnchor(now, (int) tickSec);
				anchors.put(key, a);
			} else {
				// Re-anchor when the interpolated time drifts more than two ticks from the real duration
				float elapsedTicks = (now - a.startNanos) / (float) NANOS_PER_TICK;
				float implied = a.startTicks - elapsedTicks;
				if (Math.abs(implied - tickSec) > 2.0f) {
					a.startNanos = now;
					a.startTicks = (int) tickSec;
				}

				// maxTicks only grows while the key is tracked, so reapplying a longer effect
				// lengthens the bar's full scale. A key that is pruned and seen again starts over.
				if ((int) tickSec > a.maxTicks) a.maxTicks = (int) tickSec;
			}
			float elapsed = (now - a.startNanos) / (float) NANOS_PER_TICK;
			float remainTicks = a.startTicks - elapsed;
			if (remainTicks < 0) remainTicks = 0;

			// Effects flagged as maximum duration always show a full bar. Otherwise 300 ticks left
			// out of a 600 maximum gives 0.5.
			float ratio = ef.getIsPotionDurationMax() ? 1.0f : (a.maxTicks <= 0 ? 0.0f : remainTicks / a.maxTicks);
			if (ratio < 0) ratio = 0;
			if (ratio > 1) ratio = 1;

			int rowX, rowY;
			if (independentLayout) {
				int[] pos = effectPositions.get(key);
				if (pos == null) {

					// Same first-placement rule as draw: rowIdx 0 takes the top slot of the block.
					int startX = left ? posX : posX - (int) (barW * scale);
					int startY = posY - (int) ((totalH - lineH) * scale)
					             + (int) (rowIdx * lineH * scale);
					pos = new int[] {startX, startY};
					effectPositions.put(key, pos);
				}
				rowX = pos[0];
				rowY = pos[1];
			} else {
				rowX = left ? posX : posX - (int) (barW * scale);
				rowY = posY - currentY;
			}

			int scaledRowX = (int) (rowX / scale);
			int scaledRowY = (int) (rowY / scale) + 1;
			// The bar covers exactly lineH units, starting at rowY / scale, which undoes the +1 on
			// scaledRowY.
			int barX = scaledRowX;
			int barY = scaledRowY - 1;
			int barRight = scaledRowX + barW;
			int barBottom = scaledRowY + lineH - 1;

			if (independentLayout) {
				if (showBackground) {
					Gui.drawRect(barX - 2, barY - 2, barRight + 2, barBottom + 2, getBackgroundColor());
				}
				if (showOutline) {
					drawOutlineRect(barX - 2, barY - 2, barRight + 2, barBottom + 2, 0xFF << 24 | outlineColor);
				}
			}

			// The full-width track is drawn first, then the fill over it; the fill fades out in
			// the track colour region.
			Gui.drawRect(barX, barY, barRight, barBottom, barTrackColor);

			// Example: barW 150 at ratio 0.5 puts the fill edge at barX + 75.
			float fillRight = barX + Math.max(0f, Math.min((float) barW, barW * ratio));
			drawSmoothFillH(barX, barY, fillRight, barRight, barBottom, BAR_AA_HALF, barFillColor);

			if (independentLayout) {
				Gui.drawRect(barX, barY, barRight, barY + 1, BAR_BORDER_COLOR);
				Gui.drawRect(barX, barBottom - 1, barRight, barBottom, BAR_BORDER_COLOR);
			}

			Potion potion = Potion.potionTypes[ef.getPotionID()];
			if (showPotionIcons && potion != null && potion.hasStatusIcon()) {
				// The icon sits 1 unit inside the bar at the end nearest the anchor.
				int iconX = left ? barX + 1 : barX + barW - ICON_SIZE - 1;
				drawPotionIcon(mc, potion, iconX, scaledRowY);
			}

			String name = getPotionName(ef);
			if (left) {
				int nx = showPotionIcons
				         ? barX + iconSpace + leftPad
				         : barX + leftPad;
				fr.drawStringWithShadow(name, nx, scaledRowY, getPotionNameColor(potion));
			} else {
				int nw = fr.getStringWidth(name);
				// On the right side the name ends rightPad before the bar end, pushed further left
				// by ICON_SIZE + leftPad (16 units) when icons are shown, so it clears the icon.
				int nx = barX + barW - rightPad - nw
				         - (showPotionIcons ? ICON_SIZE + leftPad : 0);
				fr.drawStringWithShadow(name, nx, scaledRowY, getPotionNameColor(potion));
			}

			// Box converted to screen pixels with 2 px of padding, as draw does for text rows.
			int vbX = (int) (barX * scale) - 2;
			int vbY = (int) (barY * scale) - 2;
			int vbW = (int) ((barRight - barX) * scale) + 4;
			int vbH = (int) ((barBottom - barY) * scale) + 4;
			lastRowBounds.put(key, new Bounds(vbX, vbY, vbW, vbH));

			currentY += (int) (lineH * scale);
			rowIdx++;
		}

		GL11.glPopMatrix();
		GL11.glColor4f(1, 1, 1, 1);

		// Drops anchors for effects that are gone, so an effect that comes back later is
		// re-anchored from scratch.
		Iterator<Map.Entry<Integer, EffectAnchor>> it = anchors.entrySet().iterator();
		while (it.hasNext()) {
			if (!seen.contains(it.next().getKey())) it.remove();
		}
	}

	/**
	 * Returns the key of the first stored row box that contains the point, checked in drawing
	 * order with edges inclusive, or -1 when none matches. It reads the boxes from the last frame
	 * drawn.
	 */
	public static int getRowKeyAtPoint(int mx, int my) {
		for (java.util.Map.Entry<Integer, Bounds> e : lastRowBounds.entrySet()) {
			Bounds b = e.getValue();
			if (mx >= b.x && mx <= b.x + b.width && my >= b.y && my <= b.y + b.height) {
				return e.getKey();
			}
		}
		return -1;
	}

	/**
	 * The stored values are read by the draw paths as unscaled screen pixels for the row's
	 * top-left corner, before they are divided by scale.
	 */
	public static void setRowPosition(int key, int scaledX, int scaledY) {
		effectPositions.put(key, new int[] {scaledX, scaledY});
	}

	public static Bounds getRowBounds(int key) {
		return lastRowBounds.get(key);
	}

	/**
	 * Returns the live map itself, so its contents change on the next draw.
	 */
	public static java.util.LinkedHashMap<Integer, Bounds> getAllRowBounds() {
		return lastRowBounds;
	}

	/**
	 * Moves every saved independent position in place after a screen resize. Any non-positive size
	 * skips the whole remap.
	 */
	public static void remapIndependentPositions(int oldW, int oldH, int newW, int newH) {
		if (oldW <= 0 || oldH <= 0 || newW <= 0 || newH <= 0) {
			return;
		}
		for (int[] pos : effectPositions.values()) {
			if (pos == null || pos.length < 2) continue;
			pos[0] = remapIndependentX(pos[0], oldW, newW);
			pos[1] = remapIndependentY(pos[1], oldH, newH);
		}
	}

	/**
	 * Offsets within 160 px of the old centre keep their offset from the centre; positions farther
	 * left keep their distance from the left edge, and positions farther right keep their distance
	 * from the right edge. With oldW 400 and newW 600, x 250 maps to 350, x 50 stays 50 and x 380
	 * maps to 580. The result is clamped to 0..newW-1.
	 */
	private static int remapIndependentX(int x, int oldW, int newW) {
		int oldCenter = oldW / 2;
		int newCenter = newW / 2;
		int delta = x - oldCenter;
		int mapped;
		if (Math.abs(delta) <= 160) {
			mapped = newCenter + delta;
		} else if (x < oldCenter) {
			mapped = x;
		} else {
			int oldRightGap = oldW - x;
			mapped = newW - oldRightGap;
		}
		if (mapped < 0) return 0;
		if (mapped > newW - 1) return newW - 1;
		return mapped;
	}

	/**
	 * Checked in order: within 90 px of the top keeps y, within 90 px of the bottom keeps the
	 * bottom gap, within 90 px of the centre keeps the centre offset, and anything else keeps its
	 * distance from the nearer half's edge. With oldH 300 and newH 400, y 200 maps to 250 and y
	 * 250 maps to 350. The result is clamped to 0..newH-1.
	 */
	private static int remapIndependentY(int y, int oldH, int newH) {
		int oldCenter = oldH / 2;
		int newCenter = newH / 2;
		int delta = y - oldCenter;
		int topMargin = 90;
		int bottomGap = oldH - y;
		int mapped;
		if (y <= topMargin) {
			mapped = y;
		} else if (bottomGap <= topMargin) {
			mapped = newH - bottomGap;
		} else if (Math.abs(delta) <= topMargin) {
			mapped = newCenter + delta;
		} else if (y < oldCenter) {
			mapped = y;
		} else {
			int oldBottomGap = oldH - y;
			mapped = newH - oldBottomGap;
		}
		if (mapped < 0) return 0;
		if (mapped > newH - 1) return newH - 1;
		return mapped;
	}

	// Horizontal fill whose right edge fades out over aa pixels on each side of x1
	private static void drawSmoothFillH(float x0, float y0, float x1, float limitX, float y1, float aa, int color) {
		// A zero-width fill, such as ratio 0, draws nothing.
		if (x1 <= x0) return;
		float baseA = ((color >>> 24) & 0xFF) / 255f;
		float r = ((color >>> 16) & 0xFF) / 255f;
		float g = ((color >>> 8) & 0xFF) / 255f;
		float b = (color & 0xFF) / 255f;

		// With x0 10, x1 85, aa 0.5 and limit 160, the solid part covers 10 to 84.5 and the fade
		// runs from 84.5 to 85.5. A full bar clamps the fade to the track end, fading over the
		// last half unit.
		float solidEnd = x1 - aa;
		float fadeStart = solidEnd;
		float fadeEnd = x1 + aa;
		if (fadeEnd > limitX) fadeEnd = limitX;
		if (solidEnd > limitX) solidEnd = limitX;
		if (fadeStart > limitX) fadeStart = limitX;

		// Texture is off while drawing vertex-coloured quads. At the end texturing is turned back
		// on and blending is left disabled.
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glShadeModel(GL11.GL_SMOOTH);
		GL11.glColor4f(1f, 1f, 1f, 1f);

		Tessellator t = Tessellator.instance;
		t.startDrawingQuads();

		if (fadeStart > x0) {
			t.setColorRGBA_F(r, g, b, baseA);
			t.addVertex(x0, y1, 0);
			t.addVertex(fadeStart, y1, 0);
			t.addVertex(fadeStart, y0, 0);
			t.addVertex(x0, y0, 0);
		}

		float startAt = Math.max(x0, fadeStart);
		if (fadeEnd > startAt) {
			// If the fill is narrower than aa, the fade starts at x0 and begins partly
			// transparent. For x0 10 and x1 10.2, solidEnd is 9.7 and fadeEnd is 10.7, so the
			// starting alpha is 70 percent of the base alpha.
			float cutA = (fadeEnd > solidEnd)
			             ? baseA * (1f - (startAt - solidEnd) / (fadeEnd - solidEnd))
			             : baseA;
			t.setColorRGBA_F(r, g, b, cutA);
			t.addVertex(startAt, y1, 0);
			t.setColorRGBA_F(r, g, b, 0f);
			t.addVertex(fadeEnd, y1, 0);
			t.setColorRGBA_F(r, g, b, 0f);
			t.addVertex(fadeEnd, y0, 0);
			t.setColorRGBA_F(r, g, b, cutA);
			t.addVertex(startAt, y0, 0);
		}

		t.draw();

		GL11.glShadeModel(GL11.GL_FLAT);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glDisable(GL11.GL_BLEND);
	}

	/**
	 * Places the glow under the HUD. In independent mode each row box from the last frame gets its
	 * own glow; otherwise the glow surrounds the whole box from getBounds.
	 */
	private static void drawGlow() {
		if (!glowEnabled) return;
		Minecraft mc = Minecraft.getMinecraft();
		if (mc == null || mc.thePlayer == null) return;
		FontRenderer fr = mc.fontRenderer;

		if (independentLayout && !lastRowBounds.isEmpty()) {
			for (Bounds b : lastRowBounds.values()) {
				drawGlowForBounds(b);
			}
		} else {
			Bounds b = getBounds(fr);
			if (b != null) drawGlowForBounds(b);
		}
	}

	/**
	 * Draws three glow layers around one box, from a wide, faint outer layer to a narrow, stronger
	 * inner layer, all modulated by one shared flicker.
	 */
	private static void drawGlowForBounds(Bounds bg) {
		int depth = Math.max(2, glowRadius);
		int argb = glowColor & 0xFFFFFF;

		// Seconds since an arbitrary origin, wrapping every 100 seconds.
		float t = (System.currentTimeMillis() % 100000L) / 1000f;
		// The box position is masked to 0..1023 and scaled to a phase between 0 and about 6.28
		// radians, so boxes at different places flicker out of step.
		float phase = ((bg.x * 13 + bg.y * 7) & 0x3FF) * 0.0061359f;

		// The flicker swings between 0.64 and 1.0 and scales each layer's opacity.
		float flicker = 0.82f + 0.18f * (float) Math.sin(t * 0.9f + phase);

		drawGlowBlob(bg, Math.round(depth * 1.7f), argb, 0.30f * flicker, t, phase, 0.50f);

		drawGlowBlob(bg, Math.round(depth * 1.05f), argb, 0.42f * flicker, t, phase, 0.40f);

		drawGlowBlob(bg, Math.round(depth * 0.55f), argb, 0.55f * flicker, t, phase, 0.30f);
	}

	/**
	 * Builds a closed ring of points around the box's edge, each with an outward normal. Every
	 * edge segment becomes a quad running from full alpha at the edge to zero alpha at a noisy
	 * distance outward, so the glow has a wavy outer border.
	 */
	static void drawGlowBlob(Bounds bg, int depth, int argb, float maxAlpha, float t, float phase, float noiseAmp) {
		if (maxAlpha <= 0.001f || depth <= 0) return;
		float cr = ((argb >> 16) & 0xFF) / 255f;
		float cg = ((argb >> 8) & 0xFF) / 255f;
		float cb = (argb & 0xFF) / 255f;

		float rx0 = bg.x;
		float ry0 = bg.y;
		float rx1 = bg.x + bg.width;
		float ry1 = bg.y + bg.height;

		// Outline points with outward normals, walked clockwise with rounded corners
		ArrayList<float[]> ring = new ArrayList<>();
		// Each corner adds 7 points at the same position with normals turning through 90 degrees.
		// Those degenerate quads fill in a rounded fan at the corner.
		int cornerSteps = 6;
		// Edge points are spaced about every 12 px, with at least 2 per side. A 100 by 30 box
		// gives 8 + 2 + 8 + 2 edge points plus 28 corner points, 48 in all.
		int edgeStepsH = Math.max(2, (int) (bg.width / 12.0f));
		int edgeStepsV = Math.max(2, (int) (bg.height / 12.0f));
		double p = Math.PI / 2.0;

		for (int i = 0; i < edgeStepsH; i++) {
			float u = (float) i / edgeStepsH;
			addGlowPt(ring, rx0 + (rx1 - rx0) * u, ry0, 0, -1);
		}

		for (int i = 0; i <= cornerSteps; i++) {
			float ang = (float) (-p + p * ((float) i / cornerSteps));
			addGlowPt(ring, rx1, ry0, (float) Math.cos(ang), (float) Math.sin(ang));
		}

		for (int i = 0; i < edgeStepsV; i++) {
			float u = (float) i / edgeStepsV;
			addGlowPt(ring, rx1, ry0 + (ry1 - ry0) * u, 1, 0);
		}

		for (int i = 0; i <= cornerSteps; i++) {
			float ang = (float) (p * ((float) i / cornerSteps));
			addGlowPt(ring, rx1, ry1, (float) Math.cos(ang), (float) Math.sin(ang));
		}

		for (int i = 0; i < edgeStepsH; i++) {
			float u = (float) i / edgeStepsH;
			addGlowPt(ring, rx1 - (rx1 - rx0) * u, ry1, 0, 1);
		}

		for (int i = 0; i <= cornerSteps; i++) {
			float ang = (float) (p + p * ((float) i / cornerSteps));
			addGlowPt(ring, rx0, ry1, (float) Math.cos(ang), (float) Math.sin(ang));
		}

		for (int i = 0; i < edgeStepsV; i++) {
			float u = (float) i / edgeStepsV;
			addGlowPt(ring, rx0, ry1 - (ry1 - ry0) * u, -1, 0);
		}

		for (int i = 0; i <= cornerSteps; i++) {
			float ang = (float) (Math.PI + p * ((float) i / cornerSteps));
			addGlowPt(ring, rx0, ry0, (float) Math.cos(ang), (float) Math.sin(ang));
		}

		int m = ring.size();
		if (m < 3) return;

		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		// Additive blending makes overlapping layers brighten. The usual alpha blend function is
		// restored at the end.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		GL11.glShadeModel(GL11.GL_SMOOTH);
		GL11.glColor4f(1f, 1f, 1f, 1f);

		Tessellator tess = Tessellator.instance;
		tess.startDrawingQuads();

		for (int k = 0; k < m; k++) {
			float[] ca = ring.get(k);
			// The modulo joins the last point back to the first, closing the ring.
			float[] cb2 = ring.get((k + 1) % m);

			float u0 = (float) k / m;
			float u1 = (float) (k + 1) / m;
			// glowNoise stays within -1..1, so with noiseAmp at most 0.5 the offset lies between
			// half and one and a half times the depth. The clamps below only come into play for
			// larger amplitudes.
			float off0 = depth * (1f + noiseAmp * glowNoise(u0, t, phase));
			float off1 = depth * (1f + noiseAmp * glowNoise(u1, t, phase));
			if (off0 < 0) off0 = 0;
			if (off1 < 0) off1 = 0;

			tess.setColorRGBA_F(cr, cg, cb, maxAlpha);
			tess.addVertex(ca[0], ca[1], 0);

			tess.setColorRGBA_F(cr, cg, cb, maxAlpha);
			tess.addVertex(cb2[0], cb2[1], 0);

			tess.setColorRGBA_F(cr, cg, cb, 0f);
			tess.addVertex(cb2[0] + cb2[2] * off1, cb2[1] + cb2[3] * off1, 0);

			tess.setColorRGBA_F(cr, cg, cb, 0f);
			tess.addVertex(ca[0] + ca[2] * off0, ca[1] + ca[3] * off0, 0);
		}

		tess.draw();

		GL11.glShadeModel(GL11.GL_FLAT);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glDisable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glColor4f(1f, 1f, 1f, 1f);
	}

	private static void addGlowPt(ArrayList<float[]> list, float x, float y, float nx, float ny) {
		list.add(new float[] {x, y, nx, ny});
	}

	/**
	 * Sum of three sines with 2, 5 and 9 cycles around the ring. Their weights add up to 1, so the
	 * result stays within -1..1. The frequencies are whole numbers, so u 0 and u 1 give the same
	 * value and the seam where the ring closes matches.
	 */
	private static float glowNoise(float u, float t, float phase) {
		return 0.5f * (float) Math.sin(u * (float) (Math.PI * 2) * 2.0f + t * 1.3f + phase)
		       + 0.3f * (float) Math.sin(u * (float) (Math.PI * 2) * 5.0f - t * 0.9f + phase * 1.7f)
		       + 0.2f * (float) Math.sin(u * (float) (Math.PI * 2) * 9.0f + t * 0.5f + phase * 2.3f);
	}

	/**
	 * Copies module settings into the static fields by exact setting name. Colour and mode
	 * settings are read only when the type matches, and settings not present keep their current
	 * values. Mode strings are normalised, bar colours are forced opaque and the glow colour has
	 * its alpha stripped.
	 */
	private void applySettings() {
		for (ModuleSettings.Setting setting : ModuleSettings.getSettingsByMod("StatusHUD")) {
			if (setting.name.equals("Show Potion Icons")) {
				showPotionIcons = setting.checkValue;
			} else if (setting.name.equals("Hide Potion Name")) {
				hidePotionName = setting.checkValue;
			} else if (setting.name.equals("Show Background")) {
				showBackground = setting.checkValue;
			} else if (setting.name.equals("Use Vanilla Potion Color")) {
				useVanillaPotionColor = setting.checkValue;
			} else if (setting.name.equals("Outline")) {
				showOutline = setting.checkValue;
			} else if (setting.name.equals("Outline Color") && setting.type == ModuleSettings.SettingType.COLOR) {
				outlineColor = setting.colorValue;
			} else if (setting.name.equals("Background Alpha")) {
				backgroundAlpha = (float) setting.sliderValue;
			} else if (setting.name.equals("Scale")) {
				scale = (float) setting.sliderValue;
			} else if (setting.name.equals("Color") && setting.type == ModuleSettings.SettingType.COLOR) {
				textColor = setting.colorValue;
			} else if (setting.name.equals("Time Color") && setting.type == ModuleSettings.SettingType.COLOR) {
				potionTimeColor = setting.colorValue;
			} else if (setting.name.equals("Display Style") && setting.type == ModuleSettings.SettingType.MODE) {
				displayStyle = normalizeDisplayStyle(setting.currentMode);
			} else if (setting.name.equals("Time Format") && setting.type == ModuleSettings.SettingType.MODE) {
				timeFormat = normalizeTimeFormat(setting.currentMode);
			} else if (setting.name.equals("Name Case") && setting.type == ModuleSettings.SettingType.MODE) {
				nameCase = normalizeNameCase(setting.currentMode);
			} else if (setting.name.equals("Bar Fill Color") && setting.type == ModuleSettings.SettingType.COLOR) {
				barFillColor = 0xFF000000 | (setting.colorValue & 0xFFFFFF);
			} else if (setting.name.equals("Bar Track Color") && setting.type == ModuleSettings.SettingType.COLOR) {
				barTrackColor = 0xFF000000 | (setting.colorValue & 0xFFFFFF);
			} else if (setting.name.equals("Independent Layout")) {
				independentLayout = setting.checkValue;
			} else if (setting.name.equals("Glow")) {
				glowEnabled = setting.checkValue;
			} else if (setting.name.equals("Glow Color") && setting.type == ModuleSettings.SettingType.COLOR) {
				glowColor = setting.colorValue & 0xFFFFFF;
			} else if (setting.name.equals("Glow Radius")) {
				// The slider value is rounded to the nearest whole radius.
				glowRadius = (int) Math.round(setting.sliderValue);
			}
		}
	}

	private static void drawPotionLine(FontRenderer fr, Potion potion, PotionEffect effect, int x, int y, int width, boolean left) {
		drawPreviewLine(fr, potion, getPotionName(effect), formatDuration(effect), x, y, width, left);
	}

	/**
	 * On the left side the pieces are laid out left to right after the icon column: name,
	 * separator, time, suffix. On the right side they are laid out right to left from the row's
	 * right edge minus the icon column. For the Dash style this gives "Speed II - 0:14". Hiding
	 * the name also drops the separator and suffix, leaving only the time.
	 */
	private static void drawPreviewLine(FontRenderer fr, Potion potion, String name, String time, int x, int y, int rowWidth, boolean left) {
		String middle = hidePotionName ? "" : getPotionTimePrefix();
		String suffix = hidePotionName ? "" : getPotionTimeSuffix();
		int nameColor = getPotionNameColor(potion);
		int timeColor = getPotionTimeDisplayColor();
		int nameWidth = hidePotionName ? 0 : fr.getStringWidth(name);
		int timeWidth = fr.getStringWidth(time);
		int middleWidth = middle.isEmpty() ? 0 : fr.getStringWidth(middle);
		int suffixWidth = suffix.isEmpty() ? 0 : fr.getStringWidth(suffix);
		int startOffset = showPotionIcons ? ICON_SIZE + ICON_PADDING : 0;
		if (left) {
			int cursor = x + startOffset;
			if (!hidePotionName) {
				fr.drawStringWithShadow(name, cursor, y, nameColor);
				cursor += nameWidth;
			}
			if (!middle.isEmpty()) {
				fr.drawStringWithShadow(middle, cursor, y, nameColor);
				cursor += middleWidth;
			}
			fr.drawStringWithShadow(time, cursor, y, timeColor);
			cursor += timeWidth;
			if (!suffix.isEmpty()) {
				fr.drawStringWithShadow(suffix, cursor, y, nameColor);
			}
		} else {
			int cursor = x + rowWidth - startOffset;
			if (!suffix.isEmpty()) {
				cursor -= suffixWidth;
				fr.drawStringWithShadow(suffix, cursor, y, nameColor);
			}
			cursor -= timeWidth;
			fr.drawStringWithShadow(time, cursor, y, timeColor);
			// Subtracting without a check is fine because middleWidth is 0 when there is no
			// separator.
			cursor -= middleWidth;
			if (!middle.isEmpty()) {
				fr.drawStringWithShadow(middle, cursor, y, nameColor);
			}
			if (!hidePotionName) {
				fr.drawStringWithShadow(name, cursor - nameWidth, y, nameColor);
			}
		}
	}

	private static void drawEffectIconRow(Minecraft mc, FontRenderer fr, Potion potion, PotionEffect effect, int x, int y, int rowWidth, boolean left) {
		drawEffectIconRowBase(mc, fr, potion, getPotionName(effect), formatDuration(effect), x, y, rowWidth, -1, -1, left);
	}

	private static void drawPreviewEffectIconRow(Minecraft mc, FontRenderer fr, Potion potion, String name, String time, int x, int y, int rowWidth, int u, int v, boolean left) {
		drawEffectIconRowBase(mc, fr, potion, name, time, x, y, rowWidth, u, v, left);
	}

	/**
	 * Draws an icon card: a 24-wide slot frame at the end nearest the anchor holding a full-size
	 * 18 px icon, and a translucent card over the rest of the row with the name at +3 and the time
	 * at +13. With the name hidden, the time is centred near y + 8. A non-negative u and v select
	 * a fixed preview icon; -1 means the icon comes from the potion.
	 */
	private static void drawEffectIconRowBase(Minecraft mc, FontRenderer fr, Potion potion, String name, String time, int x, int y, int rowWidth, int u, int v, boolean left) {
		int rowHeight = EFFECT_ICON_ROW_HEIGHT;
		int cardColor = getEffectIconCardColor();

		if (left) {
			Gui.drawRect(x + EFFECT_ICON_CARD_WIDTH, y, x + rowWidth, y + rowHeight, cardColor);
			drawVanillaSelectedSlot(mc, x, y);
			int iconX = x + 2;
			int iconY = y + 2;
			if (u >= 0 && v >= 0) {
				drawPreviewLargeIcon(mc, iconX, iconY, u, v);
			} else if (potion != null && potion.hasStatusIcon()) {
				drawLargePotionIcon(mc, potion, iconX, iconY);
			}
			int textX = x + EFFECT_ICON_CARD_WIDTH + 5;
			int nameY = y + 3;
			int timeY = y + ROW_HEIGHT + 3;
			if (!hidePotionName) {
				fr.drawStringWithShadow(name, textX, nameY, getPotionNameColor(potion));
				fr.drawStringWithShadow(time, textX, timeY, getPotionTimeDisplayColor());
			} else {
				fr.drawStringWithShadow(time, textX, y + ROW_HEIGHT - 2, getPotionTimeDisplayColor());
			}
		} else {
			int cardX = x + rowWidth - EFFECT_ICON_CARD_WIDTH;
			Gui.drawRect(x, y, cardX, y + rowHeight, cardColor);
			drawVanillaSelectedSlot(mc, cardX, y);
			int iconX = cardX + 2;
			int iconY = y + 2;
			if (u >= 0 && v >= 0) {
				drawPreviewLargeIcon(mc, iconX, iconY, u, v);
			} else if (potion != null && potion.hasStatusIcon()) {
				drawLargePotionIcon(mc, potion, iconX, iconY);
			}
			int textRightX = cardX - 5;
			int nameY = y + 3;
			int timeY = y + ROW_HEIGHT + 3;
			if (!hidePotionName) {
				int nameWidth = fr.getStringWidth(name);
				int timeWidth = fr.getStringWidth(time);
				fr.drawStringWithShadow(name, textRightX - nameWidth, nameY, getPotionNameColor(potion));
				fr.drawStringWithShadow(time, textRightX - timeWidth, timeY, getPotionTimeDisplayColor());
			} else {
				fr.drawStringWithShadow(time, textRightX - fr.getStringWidth(time), y + ROW_HEIGHT - 2, getPotionTimeDisplayColor());
			}
		}
	}

	/**
	 * Two-line row with an 18 px icon at the end nearest the anchor: the name on top and the time
	 * 10 units below in fixed grey, ignoring potionTimeColor. With the name hidden, the time is
	 * drawn alone 6 units down.
	 */
	private static void drawVanillaRow(Minecraft mc, FontRenderer fr, Potion potion, String name, String time, int x, int y, int rowWidth, boolean left) {
		int iconSpace = showPotionIcons ? EFFECT_ICON_SIZE + VANILLA_ICON_GAP : 0;
		if (showPotionIcons && potion != null && potion.hasStatusIcon()) {
			drawLargePotionIcon(mc, potion, left ? x : x + rowWidth - EFFECT_ICON_SIZE, y + 1);
		}
		int nameWidth = fr.getStringWidth(name);
		int timeWidth = fr.getStringWidth(time);
		int nameX = left ? x + iconSpace : x + rowWidth - iconSpace - nameWidth;
		int timeX = left ? x + iconSpace : x + rowWidth - iconSpace - timeWidth;
		if (!hidePotionName) {
			fr.drawStringWithShadow(name, nameX, y, getPotionNameColor(potion));
			fr.drawStringWithShadow(time, timeX, y + 10, VANILLA_TIME_COLOR);
		} else {
			fr.drawStringWithShadow(time, timeX, y + 6, VANILLA_TIME_COLOR);
		}
	}

	private static int getPotionNameColor(Potion potion) {
		if (potion == null) {
			return textColor;
		}
		// With the vanilla colour option on, the potion's liquid colour replaces the configured
		// text colour.
		return useVanillaPotionColor ? potion.getLiquidColor() : textColor;
	}

	private static int getPotionTimeDisplayColor() {
		return potionTimeColor;
	}

	/**
	 * Amplifiers 1 to 3 add " II" to " IV". Amplifier 0 and anything above 3 show no numeral. The
	 * chosen name case is applied after the numeral is added.
	 */
	private static String getPotionName(PotionEffect effect) {
		String name = I18n.format(Potion.potionTypes[effect.getPotionID()].getName());
		if (effect.getAmplifier() == 1) {
			name = name + " II";
		} else if (effect.getAmplifier() == 2) {
			name = name + " III";
		} else if (effect.getAmplifier() == 3) {
			name = name + " IV";
		}
		return applyNameCase(name);
	}

	private static String applyNameCase(String name) {
		if (name == null) {
			return "";
		}
		String mode = normalizeNameCase(nameCase);
		if (mode.equals("UPPERCASE")) {
			return name.toUpperCase();
		}
		if (mode.equals("lowercase")) {
			return name.toLowerCase();
		}
		return name;
	}

	/**
	 * Matching is case-sensitive, so "uppercase" becomes "Default".
	 */
	public static String normalizeNameCase(String mode) {
		if (mode == null) {
			return "Default";
		}
		if (mode.equals("UPPERCASE") || mode.equals("lowercase")) {
			return mode;
		}
		return "Default";
	}

	/**
	 * Compact gives no separator, so the name and time touch. Any other style not listed falls
	 * back to the Dash separator.
	 */
	private static String getPotionTimePrefix() {
		String style = normalizeDisplayStyle(displayStyle);
		if (style.equals("Bracket")) {
			return " [";
		}
		if (style.equals("Equals")) {
			return " = ";
		}
		if (style.equals("Compact")) {
			return "";
		}
		return " - ";
	}

	private static String getPotionTimeSuffix() {
		String style = normalizeDisplayStyle(displayStyle);
		return style.equals("Bracket") ? "]" : "";
	}

	private static int getPotionTextWidth(FontRenderer fr, PotionEffect effect) {
		return getSamplePotionWidth(fr, getPotionName(effect), formatDuration(effect));
	}

	/**
	 * Must match drawPreviewLine's layout: name, separator, time and suffix widths added together,
	 * or only the time width when the name is hidden.
	 */
	private static int getSamplePotionWidth(FontRenderer fr, String name, String time) {
		if (hidePotionName) {
			return fr.getStringWidth(time);
		}
		return fr.getStringWidth(name)
		       + fr.getStringWidth(getPotionTimePrefix())
		       + fr.getStringWidth(time)
		       + fr.getStringWidth(getPotionTimeSuffix());
	}

	/**
	 * Measured widths are in units before scaling. Text styles add the small icon column through
	 * getTotalWidth.
	 */
	private static int getStatusRowWidth(FontRenderer fr, PotionEffect effect, String rowStyle) {
		if ("EffectIcon".equals(rowStyle)) {
			return getEffectIconWidth(fr, getPotionName(effect), formatDuration(effect));
		}
		if ("Vanilla".equals(rowStyle)) {
			return getVanillaWidth(fr, getPotionName(effect), formatDuration(effect));
		}
		return getTotalWidth(getPotionTextWidth(fr, effect));
	}

	private static int getSampleStatusRowWidth(FontRenderer fr, String name, String time, String rowStyle) {
		if ("EffectIcon".equals(rowStyle)) {
			return getEffectIconWidth(fr, name, time);
		}
		if ("Vanilla".equals(rowStyle)) {
			return getVanillaWidth(fr, name, time);
		}
		return getTotalWidth(getSamplePotionWidth(fr, name, time));
	}

	/**
	 * Row heights are 20 for Vanilla, 24 for EffectIcon and 10 for every other style.
	 */
	private static int getStatusRowHeight(String rowStyle) {
		if ("Vanilla".equals(rowStyle)) {
			return VANILLA_ROW_HEIGHT;
		}
		return "EffectIcon".equals(rowStyle) ? EFFECT_ICON_ROW_HEIGHT : ROW_HEIGHT;
	}

	/**
	 * The card slot (24) plus 8 units of gaps plus the wider text line, never less than 112. For
	 * example, 60 units of text gives 92, raised to 112, while 100 gives 132.
	 */
	private static int getEffectIconWidth(FontRenderer fr, String name, String time) {
		int textWidth = hidePotionName ? fr.getStringWidth(time) : Math.max(fr.getStringWidth(name), fr.getStringWidth(time));
		return Math.max(EFFECT_ICON_MIN_WIDTH, EFFECT_ICON_CARD_WIDTH + 8 + textWidth);
	}

	/**
	 * The 18 px icon plus a 4 px gap, when icons are shown, plus the wider of the two text lines.
	 */
	private static int getVanillaWidth(FontRenderer fr, String name, String time) {
		int textWidth = hidePotionName ? fr.getStringWidth(time) : Math.max(fr.getStringWidth(name), fr.getStringWidth(time));
		return (showPotionIcons ? EFFECT_ICON_SIZE + VANILLA_ICON_GAP : 0) + textWidth;
	}

	/**
	 * Unknown or null styles become "Dash"; matching is case-sensitive.
	 */
	public static String normalizeDisplayStyle(String style) {
		if (style == null) {
			return "Dash";
		}
		if (style.equals("Bracket") || style.equals("Equals") || style.equals("Compact") || style.equals("ProgressBar") || style.equals("EffectIcon") || style.equals("Vanilla")) {
			return style;
		}
		return "Dash";
	}

	public static String normalizeTimeFormat(String format) {
		if (format == null) {
			return "MM:SS";
		}
		if (format.equals("Seconds") || format.equals("Smart") || format.equals("Detailed")) {
			return format;
		}
		return "MM:SS";
	}

	/**
	 * Durations are in ticks and divided by 20 with truncation. For 1250 ticks (62 s): Seconds
	 * gives "62s", Smart gives "1m 2s" and Detailed gives "1:02". For 3725 s, Smart gives "1h 2m"
	 * and Detailed gives "1:02:05". MM:SS uses the library's tick formatter, and maximum-duration
	 * effects show "**:**".
	 */
	public static String formatDuration(PotionEffect effect) {
		if (effect.getIsPotionDurationMax()) {
			return "**:**";
		}
		int totalSeconds = effect.getDuration() / 20;
		String format = normalizeTimeFormat(timeFormat);
		if (format.equals("Seconds")) {
			return totalSeconds + "s";
		}
		if (format.equals("Smart")) {
			if (totalSeconds < 60) {
				return totalSeconds + "s";
			}
			int minutes = totalSeconds / 60;
			int seconds = totalSeconds % 60;
			if (minutes < 60) {
				return seconds == 0 ? minutes + "m" : minutes + "m " + seconds + "s";
			}
			int hours = minutes / 60;
			minutes = minutes % 60;
			return minutes == 0 ? hours + "h" : hours + "h " + minutes + "m";
		}
		if (format.equals("Detailed")) {
			int hours = totalSeconds / 3600;
			int minutes = (totalSeconds % 3600) / 60;
			int seconds = totalSeconds % 60;
			if (hours > 0) {
				return String.format("%d:%02d:%02d", hours, minutes, seconds);
			}
			return String.format("%d:%02d", minutes, seconds);
		}
		return StringUtils.ticksToElapsedTime(effect.getDuration());
	}

	private static int getTotalWidth(int textWidth) {
		return showPotionIcons ? ICON_SIZE + ICON_PADDING + textWidth : textWidth;
	}

	/**
	 * Black with clamped alpha: 0.5 gives 127, i.e. 0x7F000000.
	 */
	private static int getBackgroundColor() {
		int alpha = (int) (Math.max(0.0f, Math.min(1.0f, backgroundAlpha)) * 255.0f);
		return alpha << 24;
	}

	private static int getEffectIconCardColor() {
		// Card opacity follows the background alpha scaled to at most 210, so 0.5 gives 105. With
		// the background off, a faint fixed alpha of 36 is used instead.
		int alpha = showBackground ? (int) (Math.max(0.0f, Math.min(1.0f, backgroundAlpha)) * 210.0f) : 36;
		return alpha << 24;
	}

	private static void drawVanillaSelectedSlot(Minecraft mc, int x, int y) {
		GL11.glPushMatrix();
		GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		GL11.glDisable(GL11.GL_LIGHTING);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		mc.getTextureManager().bindTexture(new ResourceLocation("textures/gui/widgets.png"));
		// Draws a 24 by 24 region of widgets.png starting at texture (0, 22), shifted one pixel up
		// and left of the given point.
		Gui.func_146110_a(x - 1, y - 1, 0, 22.0f, EFFECT_ICON_ROW_HEIGHT, EFFECT_ICON_ROW_HEIGHT, 256.0f, 256.0f);
		GL11.glPopMatrix();
	}

	/**
	 * Four 1 px strips along the inside of the edges. Their corners are passed in either order
	 * because drawRect sorts them.
	 */
	private static void drawOutlineRect(int left, int top, int right, int bottom, int color) {
		Gui.drawRect(right, top, left, top + 1, color);
		Gui.drawRect(right, bottom, left, bottom - 1, color);
		Gui.drawRect(left + 1, bottom, left, top, color);
		Gui.drawRect(right, bottom, right - 1, top, color);
	}

	/**
	 * Icons sit in an 18 px grid, 8 per row, starting at v 198: index 9 gives u 18, v 216. The
	 * icon is scaled down to ICON_SIZE and raised one unit to line up with the text.
	 */
	private static void drawPotionIcon(Minecraft mc, Potion potion, int x, int y) {
		GL11.glPushMatrix();
		GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		GL11.glDisable(GL11.GL_LIGHTING);

		mc.getTextureManager().bindTexture(new ResourceLocation("textures/gui/container/inventory.png"));
		int statusIconIndex = potion.getStatusIconIndex();
		int u = statusIconIndex % 8 * 18;
		int v = 198 + statusIconIndex / 8 * 18;
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		float iconScale = ICON_SIZE / 18.0f;
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y - 1, 0.0f);
		GL11.glScalef(iconScale, iconScale, 1.0f);
		Gui.func_146110_a(0, 0, u, v, 18, 18, 256.0f, 256.0f);
		GL11.glPopMatrix();
		GL11.glPopMatrix();
	}

	/**
	 * Same atlas lookup as drawPotionIcon, but drawn at the full 18 px with no vertical shift.
	 */
	private static void drawLargePotionIcon(Minecraft mc, Potion potion, int x, int y) {
		if (potion == null || !potion.hasStatusIcon()) {
			return;
		}
		int statusIconIndex = potion.getStatusIconIndex();
		drawLargeStatusIcon(mc, x, y, statusIconIndex % 8 * 18, 198 + statusIconIndex / 8 * 18);
	}

	private static void drawPreviewLargeIcon(Minecraft mc, int x, int y, int u, int v) {
		drawLargeStatusIcon(mc, x, y, u, v);
	}

	private static void drawLargeStatusIcon(Minecraft mc, int x, int y, int u, int v) {
		GL11.glPushMatrix();
		GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		GL11.glDisable(GL11.GL_LIGHTING);

		mc.getTextureManager().bindTexture(new ResourceLocation("textures/gui/container/inventory.png"));
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		float iconScale = 1.0f;
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0.0f);
		GL11.glScalef(iconScale, iconScale, 1.0f);
		Gui.func_146110_a(0, 0, u, v, 18, 18, 256.0f, 256.0f);
		GL11.glPopMatrix();
		GL11.glPopMatrix();
	}
}
