// Stand-in for the host game's KeyBinding (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.settings;

import java.util.ArrayList;
import java.util.List;

/** A named key with its LWJGL key code (mouse buttons are code - 100) and pressed state. */
public class KeyBinding
{
    private static final List<KeyBinding> ALL = new ArrayList<KeyBinding>();
    private final String description;
    private int keyCode;
    private boolean pressed;

    public KeyBinding(String description, int keyCode, String category)
    {
        this.description = description;
        this.keyCode = keyCode;
        ALL.add(this);
    }

    public int getKeyCode()
    {
        return this.keyCode;
    }

    /** Sets the pressed state of every binding on that key. */
    public static void setKeyBindState(int keyCode, boolean pressed)
    {
        if (keyCode == 0) return;
        for (KeyBinding k : ALL)
        {
            if (k.keyCode == keyCode) k.pressed = pressed;
        }
    }
}
