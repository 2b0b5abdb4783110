/*
 * The background behind the title and cosmetics screens: a slowly drifting two-colour sky
 * gradient. After drawing it, render captures the window so the glass panels drawn later refract
 * the background alone; backdrop hands that capture out.
 */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;

/**
 * Draws the menu background and keeps it as the glass backdrop.
 */
public final class MenuPanorama {

    /** The capture of the last rendered background; null before the first render. */
    private static LiquidGlass.Backdrop backdrop;

    private MenuPanorama() {
    }

    /** Fills the screen with the background and captures it for {@link #backdrop}. */
    public static void render(Minecraft mc, int width, int height) {
        // One full colour cycle every 40 seconds.
        double phase = (Minecraft.getSystemTime() % 40000L) / 40000.0 * Math.PI * 2.0;
        float drift = (float) (Math.sin(phase) * 0.5 + 0.5);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glColor3f(0.10f + 0.15f * drift, 0.22f, 0.45f - 0.10f * drift);
        GL11.glVertex2f(width, 0);
        GL11.glVertex2f(0, 0);
        GL11.glColor3f(0.55f, 0.35f + 0.20f * drift, 0.45f);
        GL11.glVertex2f(0, height);
        GL11.glVertex2f(width, height);
        GL11.glEnd();
        GL11.glColor4f(1f, 1f, 1f, 1f);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        backdrop = LiquidGlass.snapshot(mc);
    }

    /** The background as last rendered, for glass drawn over it. */
    public static LiquidGlass.Backdrop backdrop(Minecraft mc) {
        return backdrop;
    }
}
