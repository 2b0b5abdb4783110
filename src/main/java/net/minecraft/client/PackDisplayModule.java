/*
 * HUD line naming the resource pack in use (the top one of the selected packs, "Default" when
 * none is selected), with an optional initial-letter icon, background and outline. posX/posY are
 * the top-left corner in scaled pixels.
 */
package net.minecraft.client;

import java.util.List;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;

import org.lwjgl.opengl.GL11;

public class PackDisplayModule {
    public static final PackDisplayModule instance = new PackDisplayModule();

    public boolean isEnabled = false;
    public int posX = 5;
    public int posY = 20;
    public boolean showPackName = true;
    public boolean showPackIcon = true;
    /** Off: long names are cut to MAX_SHORT characters. */
    public boolean showFullName = false;
    public boolean showOutline = false;
    public int outlineColor = 0xFFFFFF;
    public float scale = 1.0F;
    public float backgroundAlpha = 0.5F;
    public int backgroundColor = 0x000000;

    private static final int PAD = 3;
    private static final int ICON = 12;
    private static final int MAX_SHORT = 20;

    private PackDisplayModule() {
    }

    /** The active pack's name without a ".zip" ending. */
    private String getPackName() {
        Minecraft mc = Minecraft.getMinecraft();
        List<String> packs = mc == null || mc.gameSettings == null ? null : mc.gameSettings.resourcePacks;
        String name = packs == null || packs.isEmpty() ? "Default" : packs.get(0);
        if (name.toLowerCase().endsWith(".zip")) name = name.substring(0, name.length() - 4);
        return name;
    }

    private String shownText() {
        if (!showPackName) return "";
        String name = getPackName();
        if (!showFullName && name.length() > MAX_SHORT) name = name.substring(0, MAX_SHORT - 3) + "...";
        return name;
    }

    private int innerWidth() {
        Minecraft mc = Minecraft.getMinecraft();
        String text = shownText();
        int textW = mc == null || mc.fontRenderer == null ? 6 * text.length() : mc.fontRenderer.getStringWidth(text);
        int w = PAD * 2 + (showPackIcon ? ICON : 0) + textW;
        if (showPackIcon && textW > 0) w += 4;
        return Math.max(w, PAD * 2 + 8);
    }

    private int innerHeight() {
        return (showPackIcon ? ICON : 8) + PAD * 2;
    }

    public int getWidth() {
        return Math.round(innerWidth() * scale);
    }

    public int getHeight() {
        return Math.round(innerHeight() * scale);
    }

    public void render(Minecraft mc, ScaledResolution resolution) {
        if (mc == null || mc.fontRenderer == null) return;
        int w = innerWidth();
        int h = innerHeight();
        GL11.glPushMatrix();
        GL11.glTranslatef(posX, posY, 0.0F);
        GL11.glScalef(scale, scale, 1.0F);
        AddressModule.drawBox(w, h, true, backgroundColor, backgroundAlpha, showOutline, outlineColor);
        int x = PAD;
        if (showPackIcon) {
            Gui.drawRect(x, PAD, x + ICON, PAD + ICON, 0xFF3A6EA5);
            String initial = getPackName().substring(0, 1).toUpperCase();
            mc.fontRenderer.drawStringWithShadow(initial, x + (ICON - mc.fontRenderer.getStringWidth(initial)) / 2 + 1, PAD + 2, 0xFFFFFF);
            x += ICON + 4;
        }
        String text = shownText();
        if (!text.isEmpty()) mc.fontRenderer.drawStringWithShadow(text, x, PAD + (h - PAD * 2 - 8) / 2, 0xFFFFFF);
        GL11.glPopMatrix();
    }
}
