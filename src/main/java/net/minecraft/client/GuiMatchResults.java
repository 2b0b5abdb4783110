/*
 * Shows the match history held by MatchResultsModule.instance as a scrolling list of rows with a
 * time, a winner and a loser, filtered by a search box that matches either name
 * case-insensitively. initGui fixes the panel, search bar and list geometry that drawing, clicking
 * and wheel handling all read, while drawScreen places the Clear and Close buttons again on every
 * frame, so clicks test the positions from the latest frame. All text goes through drawMixed,
 * which switches fonts per run of characters. mouseClicked repeats drawList's layout arithmetic to
 * work out which name was clicked, and opens that player's inventory through the module.
 */
package net.minecraft.client;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

public class GuiMatchResults extends GuiScreen {
    private static final int C_SHADE = 0xD0000000;
    private static final int C_PANEL_BG = 0xFF16161C;
    private static final int C_PANEL_BORDER = 0xFF2A2A34;
    private static final int C_HEADER = 0xFF1E1E26;
    private static final int C_ROW = 0xFF1B1B22;
    private static final int C_ROW_HOVER = 0xFF262630;
    private static final int C_INPUT_BG = 0xFF101015;
    private static final int C_INPUT_BORDER = 0xFF2F2F3A;
    private static final int C_INPUT_FOCUS = 0xFFEC4899;
    private static final int C_TEXT = 0xFFE4E4E7;
    private static final int C_MUTED = 0xFF71717A;
    private static final int C_ACCENT = 0xFFEC4899;
    private static final int C_LABEL_RED = 0xFFEF4444;
    private static final int C_NAME = 0xFFFBBF24;
    private static final int C_NAME_HOVER = 0xFFFCD34D;
    private static final int C_CHECK = 0xFF22C55E;
    private static final int C_BTN = 0xFF242430;
    private static final int C_BTN_HOVER = 0xFF34343F;
    private static final int C_BTN_DANGER = 0xFFB91C1C;

    /**
     * Panel size is in scaled GUI units; initGui centres it, so on a screen smaller than 460 by
     * 320 panelX or panelY becomes negative.
     */
    private static final int PANEL_W = 460;
    private static final int PANEL_H = 320;
    private static final int ROW_H = 22;
    private static final int PAD = 12;

    /**
     * Formats each row's timestamp as month-day hour:minute; mouseClicked measures the same
     * formatted string, so both stay aligned only while they share this format.
     */
    private final SimpleDateFormat timeFmt = new SimpleDateFormat("MM-dd HH:mm");
    private int panelX, panelY, panelX2, panelY2;
    /**
     * Set once in initGui; the list band sits between the search bar and the footer.
     */
    private int listTop, listBottom;

    private String query = "";
    private boolean searchFocused = false;
    private int searchX, searchY, searchW, searchH;
    /**
     * Base time for the caret blink; resetting it makes the caret visible at once, since the first
     * 500 ms window is a visible one.
     */
    private long caretBlinkStart;

    /**
     * The x and y of both buttons are only assigned in drawScreen, so they are zero until the
     * first frame is drawn.
     */
    private int closeX, closeY, closeW = 56, closeH = 18;
    private int clearX, clearY, clearW = 56, clearH = 18;

    /**
     * scrollTarget is where wheel input wants the list to be; scrollOffset eases toward it in
     * clampScroll and is what rows are drawn with.
     */
    private float scrollOffset = 0;
    private float scrollTarget = 0;

    @Override
    public boolean doesGuiPauseGame() {
        // The game keeps running while this screen is open.
        return false;
    }

    @Override
    public void initGui() {
        // Fonts must be loaded before any text is measured or drawn.
        GuiClickUI.ensureFontsLoaded();
        panelX = (this.width - PANEL_W) / 2;
        panelY = (this.height - PANEL_H) / 2;
        panelX2 = panelX + PANEL_W;
        panelY2 = panelY + PANEL_H;
        searchX = panelX + PAD;
        searchY = panelY + 40;
        searchW = PANEL_W - PAD * 2;
        searchH = 18;
        // listTop is panelY + 68 and listBottom is panelY + 288, so the list band is 220 units
        // tall and holds exactly 10 rows of 22.
        listTop = searchY + searchH + 10;
        listBottom = panelY2 - 32;
        scrollOffset = 0;
        scrollTarget = 0;
        caretBlinkStart = System.currentTimeMillis();
    }

    private static boolean isCjk(char c) {
        // Only the CJK Unified Ideographs block counts; any other character uses the normal font.
        return c >= 0x4E00 && c <= 0x9FFF;
    }

    private static FontUtil pickFont(char c) {
        // Falls back to fontNormal when no Chinese font is loaded, so one font then covers the
        // whole string.
        if (isCjk(c) && GuiClickUI.fontChinese != null) return GuiClickUI.fontChinese;
        return GuiClickUI.fontNormal;
    }

    /**
     * Splits the text into runs that share a font, draws each run and advances by its width, and
     * returns the end x truncated to int. Two Latin letters, one ideograph and one Latin letter
     * give three runs and three draw calls.
     */
    private static int drawMixed(String text, float x, float y, int color) {
        if (text == null || text.isEmpty() || GuiClickUI.fontNormal == null) return (int) x;
        float cx = x;
        FontUtil prev = null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            FontUtil f = pickFont(c);
            // prev is null only on the first character, so a run is flushed only when the font
            // changes after at least one character.
            if (f != prev && sb.length() > 0 && prev != null) {
                prev.drawString(sb.toString(), cx, y, color);
                cx += prev.getStringWidth(sb.toString());
                sb.setLength(0);
            }
            sb.append(c);
            prev = f;
        }
        if (sb.length() > 0 && prev != null) {
            prev.drawString(sb.toString(), cx, y, color);
            cx += prev.getStringWidth(sb.toString());
        }
        return (int) cx;
    }

    /**
     * Splits runs exactly as drawMixed does, so measured widths match what is drawn, including
     * kerning inside each run.
     */
    private static int measureMixed(String text) {
        if (text == null || text.isEmpty() || GuiClickUI.fontNormal == null) return 0;
        int total = 0;
        FontUtil prev = null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            FontUtil f = pickFont(c);
            if (f != prev && sb.length() > 0 && prev != null) {
                total += prev.getStringWidth(sb.toString());
                sb.setLength(0);
            }
            sb.append(c);
            prev = f;
        }
        if (sb.length() > 0 && prev != null) total += prev.getStringWidth(sb.toString());
        return total;
    }

    private static int fontHeight() {
        // Falls back to 8 so layout still works when the font is not loaded.
        return GuiClickUI.fontNormal != null ? GuiClickUI.fontNormal.getHeight() : 8;
    }

    /**
     * With an empty query the module's own history list is returned as is; otherwise a new list
     * holds rows whose winner or loser name contains the query. Lowercasing uses the default
     * locale, and null names never match.
     */
    private List<MatchResultsModule.MatchResult> filtered() {
        List<MatchResultsModule.MatchResult> all = MatchResultsModule.instance.getHistory();
        if (query.isEmpty()) return all;
        String q = query.toLowerCase();
        List<MatchResultsModule.MatchResult> out = new ArrayList<MatchResultsModule.MatchResult>();
        for (MatchResultsModule.MatchResult r : all) {
            if ((r.winnerName != null && r.winnerName.toLowerCase().contains(q)) ||
                (r.loserName != null && r.loserName.toLowerCase().contains(q))) {
                out.add(r);
            }
        }
        return out;
    }

    private int listHeight() { return listBottom - listTop; }
    private int contentHeight(List<MatchResultsModule.MatchResult> list) { return list.size() * ROW_H; }
    private int maxScroll(List<MatchResultsModule.MatchResult> list) {
        // Zero whenever every row fits in the band, which hides the scrollbar and pins scrolling
        // to the top.
        return Math.max(0, contentHeight(list) - listHeight());
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        Gui.drawRect(0, 0, this.width, this.height, C_SHADE);
        drawPanel(panelX, panelY, panelX2, panelY2, C_PANEL_BG, C_PANEL_BORDER);
        Gui.drawRect(panelX + 1, panelY + 1, panelX2 - 1, panelY + 32, C_HEADER);
        Gui.drawRect(panelX + 1, panelY + 32, panelX2 - 1, panelY + 33, C_ACCENT);

        // Computed once per frame and reused for the count badge and the list.
        List<MatchResultsModule.MatchResult> filtered = filtered();
        String title = "Match Results";
        drawMixed(title, panelX + PAD, panelY + 11, C_TEXT);
        // The badge shows the match count, or shown/total while a query is active, for example
        // 3/12.
        String sub = filtered.size() + (query.isEmpty() ? "" : "/" + MatchResultsModule.instance.getHistory().size());
        int subX = panelX + PAD + measureMixed(title) + 8;
        int subW = measureMixed(sub) + 10;
        Gui.drawRect(subX, panelY + 9, subX + subW, panelY + 22, C_PANEL_BORDER);
        drawMixed(sub, subX + 5, panelY + 12, C_MUTED);

        // Buttons are right-aligned inside the padding, with Clear 6 units to the left of Close.
        closeX = panelX2 - closeW - PAD;
        closeY = panelY + 7;
        clearX = closeX - clearW - 6;
        clearY = panelY + 7;
        drawButton(clearX, clearY, clearW, clearH, "Clear", isInside(mouseX, mouseY, clearX, clearY, clearW, clearH), true);
        drawButton(closeX, closeY, closeW, closeH, "Close", isInside(mouseX, mouseY, closeX, closeY, closeW, closeH), false);

        drawSearchBar(mouseX, mouseY);

        if (filtered.isEmpty()) {
            String empty = query.isEmpty()
                ? "\u7a7a\u7684  \u00b7  No matches yet"
                : "\u65e0\u5339\u914d\u7ed3\u679c  \u00b7  No results for \"" + query + "\"";
            // Centred horizontally within the panel using float division of the leftover width.
            drawMixed(empty, panelX + (PANEL_W - measureMixed(empty)) / 2f, listTop + 20, C_MUTED);
        } else {
            drawList(mouseX, mouseY, filtered);
        }
        String footer = "Click name to view inventory  \u00b7  ESC";
        drawMixed(footer, panelX + (PANEL_W - measureMixed(footer)) / 2f, panelY2 - 16, C_MUTED);
    }

    private void drawSearchBar(int mouseX, int mouseY) {
        Gui.drawRect(searchX, searchY, searchX + searchW, searchY + searchH, C_INPUT_BG);
        int border = searchFocused ? C_INPUT_FOCUS : C_INPUT_BORDER;
        drawBorder(searchX, searchY, searchX + searchW, searchY + searchH, border);
        // Small mark at the left of the bar; text starts at searchX + 14 to clear it.
        Gui.drawRect(searchX + 7, searchY + searchH / 2 - 1, searchX + 9, searchY + searchH / 2 + 1, C_MUTED);
        int textX = searchX + 14;
        int textY = searchY + (searchH - fontHeight()) / 2 + 1;
        if (query.isEmpty() && !searchFocused) {
            drawMixed("Search player name / \u641c\u7d22\u73a9\u5bb6...", textX, textY, C_MUTED);
        } else {
            drawMixed(query, textX, textY, C_TEXT);
        }
        if (searchFocused) {
            long now = System.currentTimeMillis();
            // The caret shows during even 500 ms windows: visible for 0 to 499 ms after a reset,
            // hidden from 500 to 999.
            if (((now - caretBlinkStart) / 500) % 2 == 0) {
                // The caret always sits at the end of the query, as editing only appends or
                // removes the last character.
                int caretX = textX + measureMixed(query);
                Gui.drawRect(caretX, textY - 1, caretX + 1, textY + fontHeight() + 1, C_TEXT);
            }
        }
    }

    private void drawList(int mouseX, int mouseY, List<MatchResultsModule.MatchResult> list) {
        // clampScroll also advances the easing step, so the scroll animation moves only on frames
        // where the list is drawn.
        clampScroll(list);
        int scale = GuiClickUI.getScaledResolution().getScaleFactor();
        // Scissor works in window pixels with the origin at the bottom left
        int clipL = panelX * scale;
        // The list's bottom edge is converted to window pixels from the bottom: with scale 2,
        // displayHeight 720 and listBottom 300, the box starts at y 120.
        int clipT = (mc.displayHeight - listBottom * scale);
        int clipW = PANEL_W * scale;
        int clipH = listHeight() * scale;
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(clipL, clipT, clipW, clipH);

        int rowL = panelX + PAD;
        int rowRight = panelX2 - PAD - 4;
        for (int i = 0; i < list.size(); i++) {
            MatchResultsModule.MatchResult r = list.get(i);
            // Rows move up by the scroll offset, truncated to whole units.
            int y = listTop + i * ROW_H - (int) scrollOffset;
            // Rows are 20 units tall, leaving a 2-unit gap within each 22-unit step.
            int y2 = y + ROW_H - 2;
            // Rows fully outside the band are skipped; rows partly inside are cut by the scissor
            // box.
            if (y2 < listTop || y > listBottom) continue;
            boolean hover = mouseX >= rowL && mouseX <= rowRight && mouseY >= y && mouseY <= y2
                    && mouseY >= listTop && mouseY <= listBottom;
            Gui.drawRect(rowL, y, rowRight, y2, hover ? C_ROW_HOVER : C_ROW);
            Gui.drawRect(rowL, y, rowL + 2, y2, hover ? C_ACCENT : 0xFF333341);

            String time = timeFmt.format(new Date(r.timestamp));
            drawMixed(time, rowL + 8, y + 7, C_MUTED);

            int labelX = rowL + 8 + measureMixed(time) + 12;
            // A name is clickable only when its command is non-null, and gets a check mark when
            // the module holds a snapshot for that command; the returned end x places the loser
            // pair 12 units after it.
            int afterW = drawClickableLabelPair("Winner: ", r.winnerName, labelX, y + 7, mouseX, mouseY, r.winnerCmd != null, r.winnerCmd != null && MatchResultsModule.instance.hasSnapshot(r.winnerCmd));
            afterW += 12;
            drawClickableLabelPair("Loser: ", r.loserName, afterW, y + 7, mouseX, mouseY, r.loserCmd != null, r.loserCmd != null && MatchResultsModule.instance.hasSnapshot(r.loserCmd));
        }
        GL11.glDisable(GL11.GL_SCISSOR_TEST);

        int maxScroll = maxScroll(list);
        if (maxScroll > 0) {
            int barX = panelX2 - PAD + 2;
            int barY = listTop;
            int barH = listHeight();
            Gui.drawRect(barX, barY, barX + 3, barY + barH, 0x30FFFFFF);
            // Handle height is the visible fraction of the content, at least 16: 20 rows give 440
            // content against 220 visible, so the handle is 110 tall.
            int handleH = Math.max(16, (int)((float) barH * listHeight() / contentHeight(list)));
            // The handle travels the free track in proportion to scrollOffset / maxScroll.
            int handleY = barY + (int)((barH - handleH) * (scrollOffset / maxScroll));
            Gui.drawRect(barX, handleY, barX + 3, handleY + handleH, C_ACCENT);
        }
    }

    /**
     * Draws a red label followed by the name, and returns the x just past the name and any check
     * mark, so callers can chain pairs.
     */
    private int drawClickableLabelPair(String label, String value, int x, int y,
                                        int mouseX, int mouseY, boolean clickable, boolean verified) {
        drawMixed(label, x, y, C_LABEL_RED);
        int valX = x + measureMixed(label);
        int valW = measureMixed(value);
        boolean hover = clickable && mouseX >= valX && mouseX <= valX + valW
                && mouseY >= y - 1 && mouseY <= y + fontHeight() + 2;
        // Names that are not clickable are muted and never show hover or underline.
        int col = clickable ? (hover ? C_NAME_HOVER : C_NAME) : C_MUTED;
        drawMixed(value, valX, y, col);
        if (hover) {
            Gui.drawRect(valX, y + fontHeight() + 1, valX + valW, y + fontHeight() + 2, col);
        }
        int endX = valX + valW;
        if (verified) {
            String check = "\u2713";
            drawMixed(check, endX + 3, y, C_CHECK);
            endX += 3 + measureMixed(check);
        }
        return endX;
    }

    private void drawPanel(int x, int y, int x2, int y2, int bg, int border) {
        Gui.drawRect(x, y, x2, y2, bg);
        drawBorder(x, y, x2, y2, border);
    }

    private void drawBorder(int x, int y, int x2, int y2, int color) {
        Gui.drawRect(x, y, x2, y + 1, color);
        Gui.drawRect(x, y2 - 1, x2, y2, color);
        Gui.drawRect(x, y, x + 1, y2, color);
        Gui.drawRect(x2 - 1, y, x2, y2, color);
    }

    private void drawButton(int x, int y, int w, int h, String label, boolean hover, boolean danger) {
        // Danger buttons use red shades in place of the normal grey ones.
        int bg = danger ? (hover ? C_BTN_DANGER : 0xFF7F1D1D) : (hover ? C_BTN_HOVER : C_BTN);
        Gui.drawRect(x, y, x + w, y + h, bg);
        drawBorder(x, y, x + w, y + h, hover ? C_ACCENT : 0xFF333341);
        int col = hover ? C_TEXT : 0xFFCBD5E1;
        drawMixed(label, x + (w - measureMixed(label)) / 2f, y + (h - fontHeight()) / 2f + 1, col);
    }

    private boolean isInside(int mx, int my, int x, int y, int w, int h) {
        // Both edges are inclusive, so the hit area is one unit wider and taller than w by h.
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    /**
     * Clamps the target into 0..maxScroll, which also corrects it after a filter shrinks the list,
     * then moves the offset 30% of the remaining gap: from 0 toward 44 it goes 13.2, then 22.44,
     * and snaps to the target once within 0.5.
     */
    private void clampScroll(List<MatchResultsModule.MatchResult> list) {
        int maxScroll = maxScroll(list);
        if (scrollTarget < 0) scrollTarget = 0;
        if (scrollTarget > maxScroll) scrollTarget = maxScroll;
        scrollOffset += (scrollTarget - scrollOffset) * 0.30f;
        if (Math.abs(scrollTarget - scrollOffset) < 0.5f) scrollOffset = scrollTarget;
    }

    @Override
    protected void mouseClicked(int mouseX, int mouseY, int mouseButton) {
        // Only the left button is handled.
        if (mouseButton != 0) return;
        boolean prevFocus = searchFocused;
        // Any left click outside the search bar removes its focus, even a click on a button.
        searchFocused = isInside(mouseX, mouseY, searchX, searchY, searchW, searchH);
        if (searchFocused && !prevFocus) caretBlinkStart = System.currentTimeMillis();
        if (isInside(mouseX, mouseY, closeX, closeY, closeW, closeH)) { mc.displayGuiScreen(null); return; }
        if (isInside(mouseX, mouseY, clearX, clearY, clearW, clearH)) {
            // Clears the module's history; the next frame then shows the empty message.
            MatchResultsModule.instance.clearHistory();
            return;
        }
        List<MatchResultsModule.MatchResult> list = filtered();
        // Clicks outside the vertical band of the list are ignored.
        if (list.isEmpty() || mouseY < listTop || mouseY > listBottom) return;
        int rowL = panelX + PAD;
        // Maps the click to a row from its offset within the scrolled content: with listTop 100,
        // offset 30 and mouseY 150, (50 + 30) / 22 gives row 3.
        int rowIdx = (mouseY - listTop + (int) scrollOffset) / ROW_H;
        if (rowIdx < 0 || rowIdx >= list.size()) return;
        MatchResultsModule.MatchResult r = list.get(rowIdx);
        int y = listTop + rowIdx * ROW_H - (int) scrollOffset;
        // Rebuilds the x positions that drawList used, so label text and spacing must be changed
        // in both places together.
        int x = rowL + 8 + measureMixed(timeFmt.format(new Date(r.timestamp))) + 12;
        int wnW = measureMixed("Winner: ");
        int vW = measureMixed(r.winnerName);
        int nameX = x + wnW;
        if (mouseX >= nameX && mouseX <= nameX + vW && mouseY >= y + 6 && mouseY <= y + 6 + fontHeight() + 3) {
            // true selects the winner side of the row.
            MatchResultsModule.instance.openInventoryFrom(this, r, true);
            return;
        }
        // The loser pair starts 12 units after the winner name and any check mark.
        x = nameX + vW + (r.winnerCmd != null && MatchResultsModule.instance.hasSnapshot(r.winnerCmd) ? 3 + measureMixed("\u2713") : 0) + 12;
        int lwnW = measureMixed("Loser: ");
        int lwVW = measureMixed(r.loserName);
        nameX = x + lwnW;
        if (mouseX >= nameX && mouseX <= nameX + lwVW && mouseY >= y + 6 && mouseY <= y + 6 + fontHeight() + 3) {
            // false selects the loser side of the row.
            MatchResultsModule.instance.openInventoryFrom(this, r, false);
        }
    }

    @Override
    public void handleMouseInput() {
        // Errors from the base handling are swallowed so wheel input is still read.
        try { super.handleMouseInput(); } catch (Throwable ignored) {}
        int d = Mouse.getEventDWheel();
        if (d != 0) {
            // Each wheel notch moves 44 units, two rows; a positive delta scrolls toward the top.
            scrollTarget += (d > 0 ? -44 : 44);
            // Clamped here as well, so the target is in range even before the next frame.
            int ms = maxScroll(filtered());
            if (scrollTarget < 0) scrollTarget = 0;
            if (scrollTarget > ms) scrollTarget = ms;
        }
    }

    @Override
    protected void keyTyped(char typedChar, int keyCode) {
        // Key code 1 steps back one stage at a time: it clears a non-empty query, then leaves the
        // search bar, and only otherwise closes the screen.
        if (keyCode == Keyboard.KEY_ESCAPE) {
            if (searchFocused) {
                if (!query.isEmpty()) { query = ""; scrollTarget = 0; return; }
                searchFocused = false; return;
            }
            mc.displayGuiScreen(null); return;
        }
        if (searchFocused) {
            // Any key while the bar is focused restarts the blink so the caret stays visible while
            // typing.
            caretBlinkStart = System.currentTimeMillis();
            // Key code 14 removes the last character and does nothing on an empty query.
            if (keyCode == Keyboard.KEY_BACK) {
                if (!query.isEmpty()) { query = query.substring(0, query.length() - 1); scrollTarget = 0; }
                return;
            }
            // Key codes 28 and 15 leave the search bar but keep the query.
            if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_TAB) {
                searchFocused = false;
                return;
            }
            // Accepts printable characters up to 32 in total; every change jumps back to the top
            // because the filtered list changes.
            if (typedChar >= 32 && typedChar != 127 && query.length() < 32) {
                query = query + typedChar;
                scrollTarget = 0;
            }
            return;
        }
        // Keys reach the base screen only when the search bar is unfocused, and any error it
        // throws is swallowed.
        try { super.keyTyped(typedChar, keyCode); } catch (Throwable ignored) {}
    }
}
