/*
 * Maps LWJGL Keyboard codes to the DOM key data a page expects. A static block fills a 256-slot
 * table once, at class load: letters, digits and function keys come from code lists in loops, and
 * the rest go through put. get looks a key up by code or by lowercase letter, and text decides
 * what a press types. The modifier bits are the values WebInput compares against.
 */
package net.minecraft.client.milltina.web;

import org.lwjgl.input.Keyboard;

/**
 * The DOM keyboard model for delivering key events to the page:
 * a {@link Key} per {@link Keyboard} code (the {@code code}, the virtual-key
 * code and the page {@code key}) plus the modifier bits and the
 * committed-text rule.
 */
public final class WebKeys {
    /** modifier bits. */
    public static final int ALT = 1;

    /**
     * Each modifier is its own bit, so combinations are sums: ctrl+alt is 3 and ctrl+shift is 10.
     */
    public static final int CTRL = 1 << 1;
    public static final int META = 1 << 2;
    public static final int SHIFT = 1 << 3;

    /** One key: the DOM metadata plus the virtual-key code. */
    public static final class Key {
        /** the Windows virtual-key code. */
        public final int virtualCode;

        /** the physical-key identifier, e.g. {@code KeyA}/{@code ArrowLeft}. */
        public final String code;

        /** logical meaning without modifiers: {@code a}/{@code ArrowLeft}. */
        public final String name;

        Key(int virtualCode, String code, String name) {
            this.virtualCode = virtualCode;
            this.code = code;
            this.name = name;
        }
    }

    /** Indexed by {@link Keyboard} code; {@code null} where a key is unmapped. */
    private static final Key[] KEYS = new Key[256];

    static {
        // letters: physical code and virtual code with the lowercase logical name
        int[] letters = {30, 48, 46, 32, 18, 33, 34, 35, 23, 36, 37, 38, 50,
                49, 24, 25, 16, 19, 31, 20, 22, 47, 17, 45, 21, 44};
        // The code list runs in a..z order, so entry i gets virtual code 'A' + i (65 for a), a
        // code such as 'KeyA', and a lowercase name.
        for (int i = 0; i < letters.length; i++) {
            String base = String.valueOf((char) ('a' + i));
            KEYS[letters[i]] = new Key('A' + i, "Key" + base.toUpperCase(), base);
        }
        // digit row and function row
        int[] digits = {11, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        // The list runs from 0 to 9, so its first entry is the zero key: virtual codes 48..57,
        // codes 'Digit0'..'Digit9'.
        for (int i = 0; i < digits.length; i++) {
            KEYS[digits[i]] = new Key('0' + i, "Digit" + i, String.valueOf(i));
        }
        int[] functions = {59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 87, 88};
        // F1 gets virtual code 0x70 and each following key one more, up to 0x7B for F12; code and
        // name are both the 'F' label.
        for (int i = 0; i < functions.length; i++) {
            String label = "F" + (i + 1);
            KEYS[functions[i]] = new Key(0x70 + i, label, label);
        }
        // editing and navigation keys
        put(Keyboard.KEY_BACK, 0x08, "Backspace", "Backspace");
        put(Keyboard.KEY_TAB, 0x09, "Tab", "Tab");
        put(Keyboard.KEY_RETURN, 0x0D, "Enter", "Enter");
        // Both Enter keys share virtual code 0x0D and the name Enter, and differ only in code.
        put(Keyboard.KEY_NUMPADENTER, 0x0D, "NumpadEnter", "Enter");
        // The name of Space is a single space character.
        put(Keyboard.KEY_SPACE, 0x20, "Space", " ");
        put(Keyboard.KEY_PRIOR, 0x21, "PageUp", "PageUp");
        put(Keyboard.KEY_NEXT, 0x22, "PageDown", "PageDown");
        put(Keyboard.KEY_END, 0x23, "End", "End");
        put(Keyboard.KEY_HOME, 0x24, "Home", "Home");
        put(Keyboard.KEY_LEFT, 0x25, "ArrowLeft", "ArrowLeft");
        put(Keyboard.KEY_UP, 0x26, "ArrowUp", "ArrowUp");
        put(Keyboard.KEY_RIGHT, 0x27, "ArrowRight", "ArrowRight");
        put(Keyboard.KEY_DOWN, 0x28, "ArrowDown", "ArrowDown");
        put(Keyboard.KEY_INSERT, 0x2D, "Insert", "Insert");
        put(Keyboard.KEY_DELETE, 0x2E, "Delete", "Delete");
        // punctuation, named as on a US layout
        put(Keyboard.KEY_SEMICOLON, 186, "Semicolon", ";");
        put(Keyboard.KEY_EQUALS, 187, "Equal", "=");
        put(Keyboard.KEY_COMMA, 188, "Comma", ",");
        put(Keyboard.KEY_MINUS, 189, "Minus", "-");
        put(Keyboard.KEY_PERIOD, 190, "Period", ".");
        put(Keyboard.KEY_SLASH, 191, "Slash", "/");
        put(Keyboard.KEY_GRAVE, 192, "Backquote", "`");
        put(Keyboard.KEY_LBRACKET, 219, "BracketLeft", "[");
        put(Keyboard.KEY_BACKSLASH, 220, "Backslash", "\\");
        put(Keyboard.KEY_RBRACKET, 221, "BracketRight", "]");
        put(Keyboard.KEY_APOSTROPHE, 222, "Quote", "'");
    }

    private WebKeys() {
    }

    private static void put(int keyCode, int virtualCode, String code, String name) {
        KEYS[keyCode] = new Key(virtualCode, code, name);
    }

    /** the metadata for a {@link Keyboard} code, or {@code null} when unmapped. */
    public static Key get(int keyCode) {
        // Bounds-checked, so negative codes and codes past 255 give null instead of throwing.
        return keyCode >= 0 && keyCode < KEYS.length ? KEYS[keyCode] : null;
    }

    /** The metadata for a lowercase letter's key, used for edit commands. */
    public static Key get(char character) {
        // Only 'a'..'z' are valid; any other character indexes outside KEYS_LETTER_FORM and
        // throws. The array is declared below the static block, but class initialization completes
        // before any call, so it is filled by then.
        return KEYS[KEYS_LETTER_FORM[character - 'a']];
    }

    /** {@link Keyboard#KEY_A}..{@link Keyboard#KEY_Z}, indexed by {@code a-z}. */
    private static final int[] KEYS_LETTER_FORM = {30, 48, 46, 32, 18, 33,
            34, 35, 23, 36, 37, 38, 50, 49, 24, 25, 16, 19, 31, 20, 22, 47,
            17, 45, 21, 44};

    /**
     * The committed text a key press carries for the page, or {@code null}.
     * Under Ctrl or Alt alone nothing is typed (both together, as with AltGr,
     * still type); Enter carries a line break; other control characters
     * carry nothing.
     */
    public static String text(int keyCode, char character, int modifiers) {
        // Example: ctrl alone or alt alone gives null, while ctrl+alt, shift alone or no modifiers
        // go on. This check runs before the Enter check, so ctrl+Enter carries no text either.
        if ((modifiers & (ALT | CTRL)) != 0 && (modifiers & (ALT | CTRL)) != (ALT | CTRL)) {
            return null;
        }
        if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER) {
            return "\r";
        }
        // Printable characters only: anything below a space, and DEL (0x7F), carry nothing.
        return character >= ' ' && character != 0x7F ? String.valueOf(character) : null;
    }
}
