/*
 * Switches the static font settings on FontRenderer between a default mode and MODE_NOVOLINE.
 * Enabling the module applies the chosen mode and disabling applies the default. Each switch
 * clears the cached TTF renderer, sets the variant folder and flag, then asks both live renderers
 * to reload.
 */
package net.minecraft.client;

import net.minecraft.client.gui.FontRenderer;

// 字体样式模块：在 "默认 (Vanilla)" 和 "Novoline" 之间切换。
// 切换时将 ttfRenderer 置空，并让已有的字体渲染器按新的变体文件夹重新加载。
public class FontStyle extends Module {

    public static FontStyle instance = new FontStyle();

    public static final String MODE_VANILLA  = "Vanilla";
    public static final String MODE_NOVOLINE = "Novoline";

    public String currentFont = MODE_VANILLA;

    public FontStyle() {
        super("FontStyle", Module.Category.VISUALS);
    }

    @Override
    public void onEnable() {
        apply(currentFont);
    }

    @Override
    public void onDisable() {
        apply(MODE_VANILLA);
    }

    public void setFontMode(String mode) {
        // Null or empty input falls back to the default mode; any other unknown string is stored
        // and maps to the same folder as the default.
        if (mode == null || mode.isEmpty()) mode = MODE_VANILLA;
        currentFont = mode;
        // While the module is disabled the mode is only stored, and onEnable applies it later.
        if (isEnabled) apply(currentFont);
    }

    /** 按模块当前的启用状态重新应用字体。 */
    public void reapply() {
        apply(isEnabled ? currentFont : MODE_VANILLA);
    }

    private void apply(String mode) {
        // The static settings are written before the mc null check, so they are in place even when
        // the method returns early.
        FontRenderer.ttfRenderer = null;
        FontRenderer.fontVariant = modeToFolder(mode);
        FontRenderer.useNovolineFont = MODE_NOVOLINE.equals(mode);

        if (mc == null) {
            return;
        }

        if (mc.fontRenderer != null) {
            // An error from one renderer is swallowed so the other one still gets its reload.
            try { mc.fontRenderer.reloadFontVariant(); } catch (Throwable ignored) {}
        }

        if (mc.standardGalacticFontRenderer != null) {
            try { mc.standardGalacticFontRenderer.reloadFontVariant(); } catch (Throwable ignored) {}
        }
    }

    /**
     * 模式名称 → 字体资源所在的子文件夹。
     *   Novoline → novoline_font
     *   其他     → ""
     */
    private static String modeToFolder(String mode) {
        if (MODE_NOVOLINE.equals(mode)) return "novoline_font";
        return "";
    }
}
