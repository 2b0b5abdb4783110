/*
 * Single shared view-bobbing flag, off by default; the private constructor blocks other instances.
 */
package net.minecraft.client;

/**
 * View-bobbing toggle, controlled through {@link #isEnabled}.
 */
public class NoViewBobbing {

    public static final NoViewBobbing instance = new NoViewBobbing();

    public boolean isEnabled = false;

    private NoViewBobbing() {}
}
