/*
 * Remaps the saved positions of the HUD elements from the previous scaled screen size to the new
 * one, once per size change. update is polled every frame and keeps the last seen scaled width and
 * height in static fields. It does nothing on the first valid frame or when the size is unchanged;
 * otherwise it passes the old and new sizes to remapAll. remapAll calls one adapter per element.
 * Each adapter measures its element's box and runs the position through remapX and then remapY or
 * remapYEdge, each of which ends in clamp.
 */
package net.minecraft.client;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.ScaledResolution;

/**
 * Keeps HUD elements anchored when the scaled screen size changes (for
 * example when the GUI scale changes), by remapping each element's saved
 * position from the old scaled resolution to the new one.
 *
 * How a position is remapped is decided per axis:
 *
 *  - X: elements near the horizontal centre keep their offset from the centre.
 *    Anything further out keeps its distance from whichever edge it is nearer
 *    to.
 *
 *  - Y: elements close to the top or bottom edge keep their distance from that
 *    edge; otherwise the same rule as for X applies, with a smaller centre
 *    band.
 *
 * Negative positions are left untouched, and results are clamped to the
 * new screen.
 */
public final class HudPositionScaler {

    // Half-widths of the band around the centre inside which an element
    // keeps its offset from the centre.
    private static final int CENTER_X_RADIUS = 160;
    /**
     * Also used by remapY as the distance from the top or bottom edge within which a block stays
     * anchored to that edge.
     */
    private static final int CENTER_Y_RADIUS = 90;

    /**
     * Scaled size from the last frame that changed it. It stays at -1 until the first valid frame,
     * which update treats as the priming call.
     */
    private static int lastWidth = -1;
    private static int lastHeight = -1;

    /**
     * Everything here is static, so no instance is ever created.
     */
    private HudPositionScaler() {
    }

    /**
     * Call every frame with the current scaled resolution. Remaps positions
     * only when the screen size actually changed.
     */
    public static void update(Minecraft mc, ScaledResolution scaled, FontRenderer fr) {
        // A missing argument skips the frame and leaves the stored size alone, so the next valid
        // call still compares against the last real size.
        if (mc == null || scaled == null || fr == null) {
            return;
        }
        int newWidth = scaled.getScaledWidth();
        int newHeight = scaled.getScaledHeight();
        // A zero or negative scaled size is ignored, so it never reaches the stored size or the
        // centre arithmetic.
        if (newWidth <= 0 || newHeight <= 0) {
            return;
        }

        // Prime with the current scale on first frame without scaling anything.
        if (lastWidth <= 0 || lastHeight <= 0) {
            lastWidth = newWidth;
            lastHeight = newHeight;
            return;
        }

        // When the size is unchanged, positions stay as saved and a per-frame call costs only this
        // comparison.
        if (lastWidth == newWidth && lastHeight == newHeight) {
            return;
        }

        // The stored size is replaced before remapping. If an adapter throws, the next frame sees
        // equal sizes and does not attempt the same remap again.
        int oldWidth = lastWidth;
        int oldHeight = lastHeight;
        lastWidth = newWidth;
        lastHeight = newHeight;
        remapAll(mc, fr, oldWidth, oldHeight, newWidth, newHeight);
    }

    /**
     * Every adapter gets the same old and new sizes. They differ only in how the element's box is
     * measured and in which Y rule is applied.
     */
    private static void remapAll(Minecraft mc, FontRenderer fr, int oldWidth, int oldHeight, int newWidth,
                                 int newHeight) {
        remapSimple(FPSModule.instance, oldWidth, oldHeight, newWidth, newHeight);
        remapCps(fr, oldWidth, oldHeight, newWidth, newHeight);
        remapClock(fr, oldWidth, oldHeight, newWidth, newHeight);
        remapKeyStrokes(oldWidth, oldHeight, newWidth, newHeight);
        remapPackDisplay(oldWidth, oldHeight, newWidth, newHeight);
        remapArmorHud(oldWidth, oldHeight, newWidth, newHeight);
        remapArmorStatus(mc, oldWidth, oldHeight, newWidth, newHeight);
        remapStatusHud(fr, oldWidth, oldHeight, newWidth, newHeight);
        remapCounters(oldWidth, oldHeight, newWidth, newHeight);
        remapScoreboard(oldWidth, oldHeight, newWidth, newHeight);
    }

    // -- Element adapters ----------------------------------------------------

    private static void remapSimple(FPSModule module, int oldWidth, int oldHeight, int newWidth, int newHeight) {
        if (module == null) {
            return;
        }
        // Sizes are floored to 1 so that size / 2 and the clamp bound stay meaningful for an
        // element that measures as empty.
        int w = Math.max(1, module.getWidth());
        int h = Math.max(1, module.getHeight());
        module.posX = remapX(module.posX, w, oldWidth, newWidth);
        // FPS uses the edge-anchored Y remap.
        module.posY = remapYEdge(module.posY, h, oldHeight, newHeight);
    }

    private static void remapCps(FontRenderer fr, int oldWidth, int oldHeight, int newWidth, int newHeight) {
        // CPS keeps its position in static fields, so there is no instance to null-check. Its box
        // is measured with the current font.
        int w = Math.max(1, CPSModule.getRenderWidth(fr));
        int h = Math.max(1, CPSModule.getRenderHeight(fr));
        CPSModule.posX = remapX(CPSModule.posX, w, oldWidth, newWidth);
        CPSModule.posY = remapY(CPSModule.posY, h, oldHeight, newHeight);
    }

    private static void remapClock(FontRenderer fr, int oldWidth, int oldHeight, int newWidth, int newHeight) {
        // A -1 on either axis marks a clock that has not been placed, and it is left unplaced.
        if (ClockModule.posX == -1 || ClockModule.posY == -1) {
            return;
        }
        // The box is rebuilt from the time text as it reads now: text width times textScale, plus
        // padding on both sides, all times scale. For example, a 40 px string with textScale 1.5,
        // paddingX 2 and scale 1 gives textW 60 and w 64.
        int textW = (int) (fr.getStringWidth(ClockModule.getTimeString()) * ClockModule.textScale);
        int w = (int) ((textW + ClockModule.paddingX * 2) * ClockModule.scale);
        int h = (int) ((((int) (fr.FONT_HEIGHT * ClockModule.textScale)) + ClockModule.paddingY * 2) * ClockModule.scale);
        w = Math.max(1, w);
        h = Math.max(1, h);
        ClockModule.posX = remapX(ClockModule.posX, w, oldWidth, newWidth);
        ClockModule.posY = remapY(ClockModule.posY, h, oldHeight, newHeight);
    }

    private static void remapKeyStrokes(int oldWidth, int oldHeight, int newWidth, int newHeight) {
        int w = Math.max(1, KeyStrokesModule.getWidth());
        int h = Math.max(1, KeyStrokesModule.getHeight());
        KeyStrokesModule.posX = remapX(KeyStrokesModule.posX, w, oldWidth, newWidth);
        // Keystrokes, like FPS, uses the edge-anchored Y rule rather than the centre band.
        KeyStrokesModule.posY = remapYEdge(KeyStrokesModule.posY, h, oldHeight, newHeight);
    }

    private static void remapPackDisplay(int oldWidth, int oldHeight, int newWidth, int newHeight) {
        PackDisplayModule mod = PackDisplayModule.instance;
        if (mod == null) {
            return;
        }
        int w = Math.max(1, mod.getWidth());
        int h = Math.max(1, mod.getHeight());
        mod.posX = remapX(mod.posX, w, oldWidth, newWidth);
        mod.posY = remapY(mod.posY, h, oldHeight, newHeight);
    }

    private static void remapArmorHud(int oldWidth, int oldHeight, int newWidth, int newHeight) {
        ArmorHUDModule mod = ArmorHUDModule.instance;
        if (mod == null) {
            return;
        }
        int w = Math.max(1, mod.getWidth());
        int h = Math.max(1, mod.getHeight());
        mod.posX = remapX(mod.posX, w, oldWidth, newWidth);
        mod.posY = remapY(mod.posY, h, oldHeight, newHeight);
    }

    private static void remapArmorStatus(Minecraft mc, int oldWidth, int oldHeight, int newWidth, int newHeight) {
        ArmorStatusModule mod = ArmorStatusModule.instance;
        if (mod == null) {
            return;
        }
        // This module measures its box against the Minecraft instance, unlike the other instance
        // modules.
        int w = Math.max(1, mod.getWidth(mc));
        int h = Math.max(1, mod.getHeight(mc));
        mod.posX = remapX(mod.posX, w, oldWidth, newWidth);
        mod.posY = remapY(mod.posY, h, oldHeight, newHeight);
    }

    private static void remapStatusHud(FontRenderer fr, int oldWidth, int oldHeight, int newWidth, int newHeight) {
        // Remaps the text block anchored at posX/posY, then the per-row
        // positions of the independent layout.
        if (StatusHUD.posX == -1 || StatusHUD.posY == -1) {
            return;
        }

        StatusHUD.Bounds mainBounds = StatusHUD.getBounds(fr);
        if (mainBounds == null) {
            return;
        }
        int mainW = Math.max(1, mainBounds.width);
        int mainH = Math.max(1, mainBounds.height);
        int mainX;
        boolean leftAligned;
        // When independent rows exist, the bounds already give the left edge and the side is
        // judged by the box centre. For example, with an old width of 400 and bounds x 300, w 80,
        // the centre 340 is not below 200, so the block counts as right-aligned.
        if (StatusHUD.independentLayout && !StatusHUD.getAllRowBounds().isEmpty()) {
            leftAligned = (mainBounds.x + mainW / 2) < (oldWidth / 2);
            mainX = mainBounds.x;
        } else {
            // Otherwise posX is the text anchor: the left edge plus 2 on the left half, or the
            // right edge minus 2 on the right half. The left edge is recovered by undoing that
            // inset; for example, posX 398 with mainW 100 gives textLeft 300.
            leftAligned = StatusHUD.posX < oldWidth / 2;
            int textLeft = leftAligned ? (StatusHUD.posX - 2) : (StatusHUD.posX - mainW + 2);
            mainX = textLeft;
        }

        int remappedMainX = remapX(mainX, mainW, oldWidth, newWidth);
        // The vertical remap moves the block's top, not posY. deltaFromTop then keeps the anchor
        // at the same offset below that top.
        int remappedMainTop = remapYEdge(mainBounds.y, mainH, oldHeight, newHeight);
        int deltaFromTop = StatusHUD.posY - mainBounds.y;

        // The same 2 px inset is applied again to turn the remapped left edge back into the anchor
        // for the side chosen above.
        if (leftAligned) {
            StatusHUD.posX = remappedMainX + 2;
        } else {
            StatusHUD.posX = remappedMainX + mainW - 2;
        }
        // The clamp is needed because adding deltaFromTop can push the anchor below the new bottom
        // edge.
        StatusHUD.posY = clamp(remappedMainTop + deltaFromTop, 0, Math.max(0, newHeight - 1));
        StatusHUD.remapIndependentPositions(oldWidth, oldHeight, newWidth, newHeight);
    }

    private static void remapCounters(int oldWidth, int oldHeight, int newWidth, int newHeight) {
        // A counter with posX -1 is unset and left alone.
        PotionCounterModule pot = PotionCounterModule.instance;
        if (pot != null && pot.posX != -1) {
            // All three counters use the centre-band Y rule on a top-left box.
            int w = Math.max(1, pot.getWidth());
            int h = Math.max(1, pot.getHeight());
            pot.posX = remapX(pot.posX, w, oldWidth, newWidth);
            pot.posY = remapY(pot.posY, h, oldHeight, newHeight);
        }

        MushroomSoupCounterModule soup = MushroomSoupCounterModule.instance;
        if (soup != null && soup.posX != -1) {
            int w = Math.max(1, soup.getWidth());
            int h = Math.max(1, soup.getHeight());
            soup.posX = remapX(soup.posX, w, oldWidth, newWidth);
            soup.posY = remapY(soup.posY, h, oldHeight, newHeight);
        }

        EnemyGappleCounterModule eg = EnemyGappleCounterModule.instance;
        if (eg != null && eg.posX != -1) {
            int w = Math.max(1, eg.getWidth());
            int h = Math.max(1, eg.getHeight());
            eg.posX = remapX(eg.posX, w, oldWidth, newWidth);
            eg.posY = remapY(eg.posY, h, oldHeight, newHeight);
        }
    }

    private static void remapScoreboard(int oldWidth, int oldHeight, int newWidth, int newHeight) {
        // posY is the bottom edge of the sidebar, posX the left edge (or the
        // right edge when anchorRight is set).
        SidebarRenderer mod = SidebarRenderer.instance;
        if (mod == null || mod.posX == -1 || mod.posY == -1) {
            return;
        }
        int w = Math.max(1, mod.getWidth());
        int h = Math.max(1, mod.getHeight());
        // The bottom or right anchor is converted to a top-left box so the shared remaps apply,
        // then converted back. For example, with anchorRight, posX 800 and w 100 on width 800,
        // localLeft is 700. At width 1000, remapX keeps the zero right margin (900), so posX
        // becomes 1000.
        int topY = mod.posY - h;
        int localLeft = mod.anchorRight ? (mod.posX - w) : mod.posX;
        int remappedLeft = remapX(localLeft, w, oldWidth, newWidth);
        int remappedTop = remapY(topY, h, oldHeight, newHeight);
        mod.posX = mod.anchorRight ? (remappedLeft + w) : remappedLeft;
        mod.posY = (remappedTop + h);
    }

    // -- Axis remapping ------------------------------------------------------

    /**
     * Remap a horizontal position for a box of width {@code size}. Inside the
     * centre band the box keeps its offset from the centre; left of it, its
     * distance from the left edge; right of it, its distance from the right
     * edge.
     */
    private static int remapX(int pos, int size, int oldScreen, int newScreen) {
        // Negative positions pass through unchanged and unclamped, so a -1 "unset" marker
        // survives.
        if (pos < 0) {
            return pos;
        }

        // Example: old width 400, new 600, size 40, pos 200. elCenter is 220, which is 20 from the
        // old centre 200 and inside the band, so the result is 300 + 20 - 20 = 300 and the offset
        // of 20 is kept.
        int oldCenter = oldScreen / 2;
        int newCenter = newScreen / 2;
        int elCenter = pos + size / 2;

        int result;
        if (Math.abs(elCenter - oldCenter) <= CENTER_X_RADIUS) {
            result = newCenter + (elCenter - oldCenter) - size / 2;
        } else if (elCenter < oldCenter) {
            // Left of the band, the distance from the left edge is pos itself, so it is kept
            // unchanged.
            result = pos;
        } else {
            // Example: old width 400, pos 380, size 10. elCenter 385 is outside the band and the
            // right margin is 10, so at width 600 the result is 580.
            int rightMargin = oldScreen - (pos + size);
            result = newScreen - rightMargin - size;
        }
        // The clamp keeps the whole box on screen. If the box is wider than the screen, the upper
        // bound collapses to 0.
        return clamp(result, 0, Math.max(0, newScreen - size));
    }

    /**
     * Remap a vertical position for a top-anchored block of height {@code size}.
     * A block close to the top or bottom edge keeps its gap to that edge;
     * otherwise the same three regions as {@link #remapX} apply.
     */
    private static int remapY(int pos, int size, int oldScreen, int newScreen) {
        if (pos < 0) {
            return pos;
        }

        int oldCenter = oldScreen / 2;
        int newCenter = newScreen / 2;
        int elCenter = pos + size / 2;

        int margin = pos;                          // gap from the top edge
        int bottomMargin = oldScreen - (pos + size); // gap from the bottom edge

        int result;
        // The edge checks run first and take priority over the centre band. With an old height of
        // 300, a 20-high block at pos 90 has a margin of 90, so it stays at 90 even though its
        // centre 100 is also within 90 of the centre 150.
        if (margin <= CENTER_Y_RADIUS) {
            // Up by the top edge: the gap is still the gap.
            result = pos;
        } else if (bottomMargin <= CENTER_Y_RADIUS) {
            // Down by the bottom edge: keep the same gap from the new one.
            result = newScreen - bottomMargin - size;
        } else if (Math.abs(elCenter - oldCenter) <= CENTER_Y_RADIUS) {
            // This branch is reached only when both edge gaps exceed 90.
            result = newCenter + (elCenter - oldCenter) - size / 2;
        } else if (elCenter < oldCenter) {
            result = pos;
        } else {
            // Lower half, outside the centre band: keep the gap from the bottom edge.
            int bottomMarginPlain = oldScreen - (pos + size);
            // This branch and the one above mirror the left and right cases of remapX.
            result = newScreen - bottomMarginPlain - size;
        }
        return clamp(result, 0, Math.max(0, newScreen - size));
    }

    /**
     * Edge-anchored Y: an element in the top half keeps its distance from the
     * top edge, one in the bottom half its distance from the bottom edge.
     */
    private static int remapYEdge(int pos, int size, int oldScreen, int newScreen) {
        if (pos < 0) {
            return pos;
        }

        int result;
        int elCenter = pos + size / 2;
        int oldCenter = oldScreen / 2;
        // Example: old height 240, new 300, pos 200, size 20. The centre 210 is not above 120 and
        // the bottom gap is 20, so the result is 300 - 20 - 20 = 260.
        if (elCenter < oldCenter) {
            result = pos; // top half: anchor by the top edge
        } else {
            int bottomMargin = oldScreen - (pos + size);
            result = newScreen - bottomMargin - size;
        }
        return clamp(result, 0, Math.max(0, newScreen - size));
    }

    private static int clamp(int value, int min, int max) {
        // An inverted range returns min. Every caller passes a max of at least 0, so this only
        // matters if a negative bound is passed in.
        if (max < min) {
            return min;
        }
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }
}
