/*
 * Opens the Pixiv panel for PixivModule's toggle and its Open Panel setting: the 3D card when
 * that setting is on and it opens, otherwise GuiPixiv.
 */
package net.minecraft.client.milltina.pixiv;

import net.minecraft.client.Minecraft;

/**
 * The way into the Pixiv panel.
 */
public final class PixivCommand {

    private PixivCommand() {
    }

    /**
     * A null query opens the panel without starting a search.
     */
    public static void open(Minecraft mc, String query) {
        // Prefer the 3D panel when it is enabled and opens; otherwise the plain screen.
        if (PixivModule.check("3D Panel", false)
                && VisionPixiv.open(mc, query)) {
            return;
        }

        mc.displayGuiScreen(new GuiPixiv(query));
    }
}
