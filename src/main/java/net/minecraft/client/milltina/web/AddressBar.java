/*
 * The 12-row address strip above a browser page. place() sets where it is drawn, draw() shows the
 * page's address or, while focused, the text being edited with a blinking caret. click() focuses
 * it with the whole address selected, so typing replaces it; type() edits the text and answers the
 * address to open when Enter is pressed. toUrl() turns typed text into an address the way the
 * start page's search box does: localhost and IPv4 go over http, a scheme is kept, a host name
 * gets https, and anything else becomes a Google search.
 */
package net.minecraft.client.milltina.web;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;

public final class AddressBar {
    private static final int HEIGHT = 12;
    private static final int PADDING = 3;

    private static final Pattern LOCAL = Pattern.compile(
            "^(localhost|[0-9]{1,3}(\\.[0-9]{1,3}){3})(:[0-9]{1,5})?([/?#]\\S*)?$", Pattern.CASE_INSENSITIVE);
    private static final Pattern SCHEME = Pattern.compile(
            "^(https?|file|about|chrome|view-source):", Pattern.CASE_INSENSITIVE);
    private static final Pattern HOST = Pattern.compile(
            "^([^\\s./?#:@]+\\.)+\\p{L}[\\p{L}0-9-]+\\.?(:[0-9]{1,5})?([/?#]\\S*)?$");
    private static final String SEARCH = "https://www.google.com/search?q=";

    private FontRenderer font;
    private int x;
    private int y;
    private int width;

    private boolean focused;
    /** The text being edited, the caret index in it, and whether all of it is selected. */
    private String text = "";
    private int caret;
    private boolean allSelected;
    /** First character drawn, so the caret stays inside the strip. */
    private int scroll;
    /** The address draw() last showed, which a click starts editing from. */
    private String shown = "";
    private int ticks;

    /**
     * Turns what was typed into an address: "localhost:8080/a" gives http://localhost:8080/a,
     * "example.org" gives https://example.org, and "cute cats" a Google search for those words.
     */
    public static String toUrl(String typed) {
        String t = typed.trim();
        if (LOCAL.matcher(t).matches()) {
            return "http://" + t;
        }
        if (SCHEME.matcher(t).find()) {
            return t;
        }
        if (HOST.matcher(t).matches()) {
            return "https://" + t;
        }
        try {
            // Encoded as the start page's encodeURIComponent does: a space is %20, and ! ' ( ) ~
            // stay as they are.
            return SEARCH + URLEncoder.encode(t, "UTF-8").replace("+", "%20").replace("%21", "!")
                    .replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
        } catch (UnsupportedEncodingException cantHappen) {
            throw new IllegalStateException(cantHappen);
        }
    }

    /** Puts the strip at {@code x, y}, {@code width} wide, in GUI units. */
    public void place(FontRenderer font, int x, int y, int width) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public void tick() {
        ticks++;
    }

    public boolean isFocused() {
        return focused;
    }

    public boolean contains(int mouseX, int mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + HEIGHT;
    }

    /** Focuses the strip with the address selected, or moves the caret when already focused. */
    public void click(int mouseX, int mouseY) {
        if (!focused) {
            focused = true;
            text = shown;
            caret = text.length();
            allSelected = true;
            scroll = 0;
            ticks = 0;
            return;
        }
        allSelected = false;
        int target = mouseX - x - PADDING;
        int index = scroll;
        while (index < text.length() && font != null
                && font.getStringWidth(text.substring(scroll, index + 1)) <= target) {
            index++;
        }
        caret = index;
    }

    public void blur() {
        focused = false;
        allSelected = false;
    }

    /**
     * Edits the text with one key press. Enter leaves the strip and answers the address to open,
     * or null when the text is empty; every other key answers null.
     */
    public String type(char character, int key) {
        ticks = 0;
        if (key == Keyboard.KEY_RETURN || key == Keyboard.KEY_NUMPADENTER) {
            String typed = text.trim();
            blur();
            return typed.length() == 0 ? null : toUrl(typed);
        }
        if (GuiScreen.isCtrlKeyDown()) {
            if (key == Keyboard.KEY_A) {
                allSelected = true;
                caret = text.length();
            } else if (key == Keyboard.KEY_V) {
                insert(GuiScreen.getClipboardString());
            } else if (key == Keyboard.KEY_C && allSelected) {
                GuiScreen.setClipboardString(text);
            }
            return null;
        }
        switch (key) {
            case Keyboard.KEY_BACK:
                if (allSelected) {
                    clear();
                } else if (caret > 0) {
                    text = text.substring(0, caret - 1) + text.substring(caret);
                    caret--;
                }
                return null;
            case Keyboard.KEY_DELETE:
                if (allSelected) {
                    clear();
                } else if (caret < text.length()) {
                    text = text.substring(0, caret) + text.substring(caret + 1);
                }
                return null;
            case Keyboard.KEY_LEFT:
                caret = allSelected ? 0 : Math.max(0, caret - 1);
                allSelected = false;
                return null;
            case Keyboard.KEY_RIGHT:
                caret = allSelected ? text.length() : Math.min(text.length(), caret + 1);
                allSelected = false;
                return null;
            case Keyboard.KEY_HOME:
                caret = 0;
                allSelected = false;
                return null;
            case Keyboard.KEY_END:
                caret = text.length();
                allSelected = false;
                return null;
            default:
                if (character >= ' ' && character != 127) {
                    insert(String.valueOf(character));
                }
                return null;
        }
    }

    /** Draws the strip: {@code address} when not focused, otherwise the text being edited. */
    public void draw(FontRenderer font, String address) {
        this.font = font;
        shown = address == null ? "" : address;
        Gui.drawRect(x, y, x + width, y + HEIGHT, focused ? 0xFF101010 : 0xFF303030);
        int room = width - PADDING * 2;
        int textY = y + (HEIGHT - font.FONT_HEIGHT) / 2 + 1;

        if (!focused) {
            font.drawString(fit(font, shown, 0, room), x + PADDING, textY, 0xFFC0C0C0);
            return;
        }

        // Keeps the caret on the strip: scrolls left when it moved before the first drawn
        // character, right while the text up to it is wider than the room.
        if (caret < scroll) {
            scroll = caret;
        }
        while (scroll < caret && font.getStringWidth(text.substring(scroll, caret)) > room) {
            scroll++;
        }
        String visible = fit(font, text, scroll, room);
        if (allSelected && text.length() > 0) {
            Gui.drawRect(x + PADDING - 1, y + 1, x + PADDING + font.getStringWidth(visible) + 1, y + HEIGHT - 1,
                    0xFF3060A0);
        }
        font.drawString(visible, x + PADDING, textY, 0xFFFFFFFF);
        if (!allSelected && ticks / 6 % 2 == 0) {
            int caretX = x + PADDING + font.getStringWidth(text.substring(scroll, caret));
            Gui.drawRect(caretX, y + 2, caretX + 1, y + HEIGHT - 2, 0xFFFFFFFF);
        }
    }

    /** The longest run of {@code value} from {@code start} that fits in {@code room}. */
    private static String fit(FontRenderer font, String value, int start, int room) {
        int end = start;
        while (end < value.length() && font.getStringWidth(value.substring(start, end + 1)) <= room) {
            end++;
        }
        return value.substring(start, end);
    }

    private void insert(String typed) {
        if (typed == null) {
            return;
        }
        // Line breaks and other control characters from the clipboard are dropped.
        typed = typed.replaceAll("[\\x00-\\x1F\\x7F]", "");
        if (allSelected) {
            clear();
        }
        text = text.substring(0, caret) + typed + text.substring(caret);
        caret += typed.length();
    }

    private void clear() {
        text = "";
        caret = 0;
        scroll = 0;
        allSelected = false;
    }
}
