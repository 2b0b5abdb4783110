/*
 * Lets the player drag the keystrokes display. KeyStrokesModule keeps its position in static
 * fields; the box is sized from its getWidth/getHeight, a left click inside it (padded by 3) starts
 * a drag that moves posX/posY with the cursor, clamped to the screen. Releasing the left button
 * stops the drag; closing the screen saves the config.
 */
package net.minecraft.client;

public class GuiKeyStrokesEdit extends GuiPositionEdit {

    public GuiKeyStrokesEdit() {
        super("KeyStrokes");
    }

    @Override
    int boxWidth() {
        return KeyStrokesModule.getWidth();
    }

    @Override
    int boxHeight() {
        return KeyStrokesModule.getHeight();
    }

    @Override
    int[] boxPosition() {
        return new int[] {KeyStrokesModule.posX, KeyStrokesModule.posY};
    }

    @Override
    void moveTo(int x, int y) {
        KeyStrokesModule.posX = x;
        KeyStrokesModule.posY = y;
    }

    @Override
    void renderModule(int x, int y) {
        // Drawn even while the module is off, so there is something to place.
        boolean enabled = KeyStrokesModule.isEnabled;
        KeyStrokesModule.isEnabled = true;
        try {
            KeyStrokesModule.render();
        } finally {
            KeyStrokesModule.isEnabled = enabled;
        }
    }
}
