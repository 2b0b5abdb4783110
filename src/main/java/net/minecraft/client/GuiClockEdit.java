/*
 * Lets the player drag the clock. ClockModule keeps its position in static fields, with -1 for
 * "not placed yet"; initGui places an unplaced clock where ClockModule.render would (right edge,
 * 5 pixels in). The box is the time text times textScale plus padding, times scale, as the HUD
 * position scaler measures it. A left click inside the box (padded by 3) starts a drag that moves
 * posX/posY with the cursor, clamped to the screen; releasing the left button stops it, and
 * closing the screen saves the config.
 */
package net.minecraft.client;

public class GuiClockEdit extends GuiPositionEdit {

    public GuiClockEdit() {
        super("Clock");
    }

    @Override
    public void initGui() {
        if (ClockModule.posX == -1 || ClockModule.posY == -1) {
            ClockModule.posX = this.width - (int) (this.fontRendererObj.getStringWidth(ClockModule.getTimeString()) * ClockModule.textScale)
                    - ClockModule.paddingX * 2 - 5;
            ClockModule.posY = 5;
        }
    }

    @Override
    int boxWidth() {
        int textW = (int) (this.fontRendererObj.getStringWidth(ClockModule.getTimeString()) * ClockModule.textScale);
        return (int) ((textW + ClockModule.paddingX * 2) * ClockModule.scale);
    }

    @Override
    int boxHeight() {
        int textH = (int) (this.fontRendererObj.FONT_HEIGHT * ClockModule.textScale);
        return (int) ((textH + ClockModule.paddingY * 2) * ClockModule.scale);
    }

    @Override
    int[] boxPosition() {
        return new int[] {ClockModule.posX, ClockModule.posY};
    }

    @Override
    void moveTo(int x, int y) {
        ClockModule.posX = x;
        ClockModule.posY = y;
    }

    @Override
    void renderModule(int x, int y) {
        // Drawn even while the module is off, so there is something to place.
        boolean enabled = ClockModule.isEnabled;
        ClockModule.isEnabled = true;
        try {
            ClockModule.render(this.fontRendererObj);
        } finally {
            ClockModule.isEnabled = enabled;
        }
    }
}
