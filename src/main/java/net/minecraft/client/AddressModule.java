/*
 * HUD line showing the address of the server the player is on ("Singleplayer" otherwise), with
 * an optional icon, background and outline. posX/posY are the top-left corner in scaled pixels.
 */
package net.minecraft.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.multiplayer.ServerData;

import org.lwjgl.opengl.GL11;

public class AddressModule {
    public static final AddressModule instance = new AddressModule();

    public boolean isEnabled = false;
    public int posX = 5;
    public int posY = 5;
    public boolean showIcon = true;
    public boolean showBackground = true;
    public boolean showOutline = false;
    public int outlineColor = 0xFFFFFF;
    public float scale = 1.0F;
    public float backgroundAlpha = 0.5F;
    public int backgroundColor = 0x000000;

    private static final int PAD = 3;
    private static final int ICON = 9;

    private AddressModule() {
    }

    private String getText() {
        Minecraft mc = Minecraft.getMinecraft();
        ServerData server = mc == null ? null : mc.func_147104_D();
        if (server == null || server.serverIP == null || server.serverIP.trim().isEmpty()) return "Singleplayer";
        return server.serverIP.trim();
    }

    private int innerWidth() {
        Minecraft mc = Minecraft.getMinecraft();
        int text = mc == null || mc.fontRenderer == null ? 6 * getText().length() : mc.fontRenderer.getStringWidth(getText());
        return PAD * 2 + (showIcon ? ICON + 3 : 0) + text;
    }

    public int getWidth() {
        return Math.round(innerWidth() * scale);
    }

    public int getHeight() {
        return Math.round((8 + PAD * 2) * scale);
    }

    public void render(Minecraft mc, ScaledResolution resolution) {
        if (mc == null || mc.fontRenderer == null) return;
        int w = innerWidth();
        int h = 8 + PAD * 2;
        GL11.glPushMatrix();
        GL11.glTranslatef(posX, posY, 0.0F);
        GL11.glScalef(scale, scale, 1.0F);
        drawBox(w, h, showBackground, backgroundColor, backgroundAlpha, showOutline, outlineColor);
        int x = PAD;
        if (showIcon) {
            // A small globe mark: a ring with a bar through it.
            outline(x, PAD - 1, x + ICON, PAD + ICON - 1, 0xFF55FFFF);
            Gui.drawRect(x, PAD + 3, x + ICON, PAD + 4, 0xFF55FFFF);
            x += ICON + 3;
        }
        mc.fontRenderer.drawStringWithShadow(getText(), x, PAD, 0xFFFFFF);
        GL11.glPopMatrix();
    }

    /** Background (colour with alpha 0..1) and one-pixel outline of a HUD box at the origin. */
    static void drawBox(int w, int h, boolean background, int color, float alpha, boolean outline, int outlineColor) {
        if (background) {
            int a = Math.max(0, Math.min(255, Math.round(alpha * 255.0F)));
            Gui.drawRect(0, 0, w, h, (a << 24) | (color & 0xFFFFFF));
        }
        if (outline) outline(0, 0, w, h, 0xFF000000 | (outlineColor & 0xFFFFFF));
    }

    static void outline(int left, int top, int right, int bottom, int color) {
        Gui.drawRect(left, top, right, top + 1, color);
        Gui.drawRect(left, bottom - 1, right, bottom, color);
        Gui.drawRect(left, top + 1, left + 1, bottom - 1, color);
        Gui.drawRect(right - 1, top + 1, right, bottom - 1, color);
    }
}
