/*
 * Turns a screen's raw mouse and key events into calls on a WebBrowser, keeping the state those
 * calls need: pointer position, held-button mask, click counting and a wheel backlog. Buttons and
 * keys act at once. Moves and wheel ticks are only recorded, and go out when the owner calls
 * flushMove and flushWheel, paced by their step times. Before a button is sent, any pending move
 * is pushed out so the page sees the pointer arrive first. key tries shortcuts, which go to the
 * browser or the clipboard, before raw keys go through the WebKeys table.
 */
package net.minecraft.client.milltina.web;

import org.lwjgl.input.Keyboard;

/**
 * Translates live input events into commands on the page: mouse moves,
 * presses and releases, a wheel that eases out, key events, text typed
 * without a key, and a few browser shortcuts.
 */
final class WebInput {
    /** how close, and how soon, two presses must be to count as a double click. */
    private static final long DOUBLE_CLICK_MS = 500L;
    /**
     * Pixel distance on each axis from the last counted press within which a new press still
     * counts toward a double click.
     */
    private static final int DOUBLE_CLICK_SLOP = 4;

    /** mouse button n is bit n of the held set the page is told about. */
    private static final int[] BUTTON_BITS = {0x1, 0x2, 0x4};
    /**
     * Time constant of flushWheel's ease, in milliseconds: each flush sends about 1 -
     * e^(-elapsed/40) of what is left.
     */
    private static final double WHEEL_EASE_MS = 40;

    /**
     * how often the moved pointer and the coasting wheel are handed to the
     * page, so they are paced instead of sent on every event
     */
    private static final long WHEEL_STEP_NANOS = 8_000_000L;
    private static final long MOVE_STEP_NANOS = 4_000_000L;

    /** the platform's clipboard, used by the ctrl+c/x/v shortcuts. */
    interface Clipboard {
        /** the text to paste */
        String read();

        /** takes {@code text} for other applications */
        void write(String text);
    }

    private final WebBrowser browser;
    private final Clipboard clipboard;
    /**
     * The last pointer position, and whether it has changed since the page was last told.
     */
    private int x;
    private int y;
    private boolean moved;

    /** when the position was last handed to the page. */
    private long moveTime;

    /** the buttons pressed right now, as bits 1 2 4. */
    private int heldButtons;

    /** the last press, counted so the page sees double clicks. */
    private int lastButton = -1;

    /** where that press was counted: double clicks must land in one spot. */
    private int lastClickX;

    private int lastClickY;
    /**
     * currentTimeMillis of the last counted press. clickCount is the count reported with the
     * current press, 1 for a single click.
     */
    private long lastClickTime;
    private int clickCount;

    /**
     * the held half of a surrogate pair: characters arrive one UTF-16 code
     * unit at a time and must be reassembled before they can be typed
     */
    private char highSurrogate;

    /** wheel ticks still owed to the page, eased out over time. */
    private int wheelLeft;
    /**
     * nanoTime of the last wheel step, which starts the interval flushWheel eases over.
     */
    private long wheelTime;

    /**
     * @param clipboard the platform clipboard
     */
    WebInput(WebBrowser browser, Clipboard clipboard) {
        this.browser = browser;
        this.clipboard = clipboard;
    }

    /**
     * Feeds mouse input: the position always. a button carries {@code 0..2}
     * for left, right and middle, or {@code 3}/{@code 4} for the side
     * buttons, which step back/forward; {@code button} is negative for a
     * plain move.
     */
    void mouse(int mouseX, int mouseY, int button, boolean down, int wheel) {
        // Position and the moved flag change on every event, so a side-button or wheel event also
        // moves the pointer that the next flush reports.
        this.x = mouseX;
        this.y = mouseY;
        moved = true;
        // Buttons at or past BUTTON_BITS.length are side buttons: 3 steps back and 4 or higher
        // steps forward, only on press. They never touch heldButtons or clickCount.
        if (button >= BUTTON_BITS.length) {
            if (down) {
                // the first side button goes back, any other forward
                browser.history(button == BUTTON_BITS.length ? -1 : 1);
            }
        } else if (button >= 0) {
            // deliver the position first so the click lands where the pointer is
            sendMove();
            // A press is counted first, so the count sent below belongs to it; a release reuses
            // the count of the press before it.
            if (down) {
                countClick(button);
                heldButtons |= BUTTON_BITS[button];
            } else {
                heldButtons &= ~BUTTON_BITS[button];
            }
            browser.mouseButton(mouseX, mouseY, button, down, clickCount, heldButtons);
        }
        if (wheel != 0) {
            if (wheelLeft == 0) {
                // idle: the first step owes a full elapsed interval
                wheelTime = System.nanoTime() - WHEEL_STEP_NANOS;
            }
            // Ticks add up with their signs, so opposite wheel turns cancel before flushWheel
            // sends anything.
            wheelLeft += wheel;
        }
    }

    /** True while any mouse button is held against the page. */
    boolean holding() {
        return heldButtons != 0;
    }

    /** counts this press for the page: presses close to the last are doubles. */
    private void countClick(int button) {
        long now = System.currentTimeMillis();
        // Example: with the same button, a press at (100,100) then one at (103,98) 300 ms later
        // gives 2. A third within 500 ms of the second gives 3, since each press becomes the new
        // reference. A different button, a gap of 500 ms or more, or more than 4 px on either axis
        // restarts the count at 1.
        boolean sameSpot = Math.abs(x - lastClickX) <= DOUBLE_CLICK_SLOP
                && Math.abs(y - lastClickY) <= DOUBLE_CLICK_SLOP;
        clickCount = (button == lastButton && now - lastClickTime < DOUBLE_CLICK_MS
                && sameSpot) ? clickCount + 1 : 1;
        lastButton = button;
        lastClickTime = now;
        lastClickX = x;
        lastClickY = y;
    }

    /**
     * Hands the last moved position to the page when it is due, so dense
     * input never floods the engine.
     */
    void flushMove() {
        // moveTime changes only when a move is sent, so after a quiet spell the next flush sends
        // at once. If nothing moved, sendMove returns without effect.
        if (System.nanoTime() - moveTime >= MOVE_STEP_NANOS) {
            sendMove();
        }
    }

    /** Delivers a pending move to the page now. */
    private void sendMove() {
        if (!moved) {
            return;
        }
        // The flag is cleared before sending, so each recorded position goes out at most once.
        moved = false;
        moveTime = System.nanoTime();
        browser.mouseMove(x, y, heldButtons);
    }

    /**
     * Sends the next share of the coasting wheel: a fraction of what is left
     * that grows with the elapsed time, so the motion eases out, paced by
     * {@link #WHEEL_STEP_NANOS}.
     */
    void flushWheel() {
        long now = System.nanoTime();
        long elapsed = now - wheelTime;
        // Returns while nothing is owed or less than 8 ms has passed. wheelTime is left alone
        // then, so elapsed keeps growing and the next step takes a bigger share.
        if (wheelLeft == 0 || elapsed < WHEEL_STEP_NANOS) {
            return;
        }
        wheelTime = now;
        // exponential ease with a 40 ms time constant; at least one tick goes out
        double eased = 1.0 - Math.exp(-elapsed / 1_000_000.0 / WHEEL_EASE_MS);
        // Example: with 10 ticks owed and 8 ms elapsed, eased = 1 - e^-0.2 ≈ 0.18 and step =
        // round(1.8) = 2, leaving 8. With 2 owed the product rounds to 0, so a single tick is
        // forced and the coast still finishes.
        int step = (int) Math.round(wheelLeft * eased);
        if (step == 0) {
            step = wheelLeft > 0 ? 1 : -1;
        }
        wheelLeft -= step;
        browser.mouseWheel(x, y, step);
    }

    /** Drops every button held against the page, ending any stuck drag. */
    void release() {
        // Owed wheel ticks are dropped too, so nothing keeps scrolling after a release.
        wheelLeft = 0;
        for (int i = 0; i < BUTTON_BITS.length; i++) {
            if ((heldButtons & BUTTON_BITS[i]) != 0) {
                // Each bit is cleared before the call, so each release reports the buttons still
                // held after it, and the last one reports 0. The click count is always sent as 1.
                heldButtons &= ~BUTTON_BITS[i];
                browser.mouseButton(x, y, i, false, 1, heldButtons);
            }
        }
    }

    /**
     * Feeds one key event. a character without a key code is typed as text;
     * shortcuts are handled here on press; other mapped keys travel as raw
     * events, carrying their text only on press.
     */
    void key(int code, char character, boolean down, int modifiers) {
        // Code 0 carries only a character; anything below a space is dropped.
        if (code == 0) {
            // a character with no key: typed as text, control characters dropped
            if (character >= ' ') {
                commit(character);
            }
            return;
        }
        // Shortcuts are looked for only on press. On release the check is skipped, so a shortcut
        // key's release still reaches the page as a raw key when WebKeys maps it.
        if (down && shortcut(code, modifiers)) {
            return;
        }
        WebKeys.Key mapped = WebKeys.get(code);
        // Codes WebKeys does not map, out-of-range ones included, are dropped without notice.
        if (mapped != null) {
            // the text rides only on press: a key's release must not type it
            browser.key(down, mapped, down
                    ? WebKeys.text(code, character, modifiers) : null, modifiers);
        }
    }

    /**
     * Types one character, holding a high surrogate until its low half
     * arrives.
     */
    private void commit(char character) {
        // A high half is stored and nothing is sent until the next character. The next character
        // that is not a high half is joined to it, while a second high half replaces the one held.
        if (Character.isHighSurrogate(character)) {
            highSurrogate = character;
        } else if (highSurrogate != 0) {
            browser.insertText(new String(new char[]{highSurrogate, character}));
            highSurrogate = 0;
        } else {
            browser.insertText(String.valueOf(character));
        }
    }

    /**
     * Acts on a browser shortcut: F5 reloads, alt+left/right steps through
     * history, and ctrl shortcuts edit or use the clipboard.
     *
     * @return true when the shortcut was handled and the key must not be
     * sent raw
     */
    private boolean shortcut(int code, int modifiers) {
        // F5 reloads whatever modifiers are held. The other shortcuts compare modifiers with ==,
        // so alt must be alone for history and ctrl alone for edits; ctrl+shift+Z is not undo here
        // and goes on as a raw key.
        if (code == Keyboard.KEY_F5) {
            browser.reload();
            return true;
        }
        if (modifiers == WebKeys.ALT && (code == Keyboard.KEY_LEFT || code == Keyboard.KEY_RIGHT)) {
            browser.history(code == Keyboard.KEY_LEFT ? -1 : 1);
            return true;
        }
        if (modifiers != WebKeys.CTRL) {
            return false;
        }
        switch (code) {
            // The char literal selects the get(char) overload, which gives the letter's key;
            // get(int) would look up code 97 instead.
            case Keyboard.KEY_A:
                browser.editCommand(WebKeys.get('a'), modifiers, "selectAll");
                return true;
            case Keyboard.KEY_C:
                // Copy writes whatever selectedText returns; cut does the same, then deletes the
                // selection through an edit command.
                clipboard.write(browser.selectedText());
                return true;
            case Keyboard.KEY_X:
                clipboard.write(browser.selectedText());
                browser.editCommand(WebKeys.get('x'), modifiers, "delete");
                return true;
            case Keyboard.KEY_V:
                // Paste arrives as inserted text, not as key events.
                browser.insertText(clipboard.read());
                return true;
            case Keyboard.KEY_Z:
                browser.editCommand(WebKeys.get('z'), modifiers, "undo");
                return true;
            case Keyboard.KEY_Y:
                browser.editCommand(WebKeys.get('y'), modifiers, "redo");
                return true;
            default:
                return false;
        }
    }
}
