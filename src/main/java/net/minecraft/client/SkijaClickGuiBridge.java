/*
 * Static factory returning a new GuiClickUI screen per call; the private constructor blocks
 * instantiation.
 */
package net.minecraft.client;

import net.minecraft.client.gui.GuiScreen;

public final class SkijaClickGuiBridge {
    private SkijaClickGuiBridge() {}

    /** Allocates a fresh click GUI screen. */
    public static GuiScreen createScreen() {
        return new GuiClickUI();
    }
}
