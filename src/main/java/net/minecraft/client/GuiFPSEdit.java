/*
 * Lets the player drag the FPS readout. The module is drawn as it is on the HUD, inside a
 * highlight box sized from FPSModule's getWidth/getHeight. A left click inside the box, padded by
 * 3 pixels, starts a drag; while dragging, each drawScreen call moves FPSModule.instance.posX/posY
 * to the cursor minus the grab offset, clamped to the screen. Releasing the left button stops the
 * drag, closing the screen saves the config, and the game is not paused.
 */
package net.minecraft.client;

public class GuiFPSEdit extends GuiPositionEdit {

    public GuiFPSEdit() {
        super("FPS");
    }

    @Override
    int boxWidth() {
        return FPSModule.instance.getWidth();
    }

    @Override
    int boxHeight() {
        return FPSModule.instance.getHeight();
    }

    @Override
    int[] boxPosition() {
        return new int[] {FPSModule.instance.posX, FPSModule.instance.posY};
    }

    @Override
    void moveTo(int x, int y) {
        FPSModule.instance.posX = x;
        FPSModule.instance.posY = y;
    }

    @Override
    void renderModule(int x, int y) {
        // Drawn even while the module is off, so there is something to place.
        FPSModule module = FPSModule.instance;
        boolean enabled = module.isEnabled;
        module.isEnabled = true;
        try {
            module.render();
        } finally {
            module.isEnabled = enabled;
        }
    }
}
