/*
 * Lets the player drag the saturation readout. SaturationModule keeps -1 in posX while it follows
 * the hunger bar, so the box comes from getRenderPosition. The readout is drawn with drawAt using
 * the player's value, or the module's sample value without a player, so it shows even when the
 * hunger bar is not drawn. A left click inside the box (padded by 3) starts a drag that pins
 * posX/posY to the cursor minus the grab offset; releasing the left button stops it, and closing
 * the screen saves the config.
 */
package net.minecraft.client;

public class GuiSaturationEdit extends GuiPositionEdit {

    public GuiSaturationEdit() {
        super("Saturation");
    }

    @Override
    int boxWidth() {
        return SaturationModule.instance.getWidth(this.fontRendererObj, SaturationModule.instance.previewValue(this.mc));
    }

    @Override
    int boxHeight() {
        return SaturationModule.instance.getHeight();
    }

    @Override
    int[] boxPosition() {
        return SaturationModule.instance.getRenderPosition(resolution());
    }

    @Override
    void moveTo(int x, int y) {
        SaturationModule.instance.posX = x;
        SaturationModule.instance.posY = y;
    }

    @Override
    void renderModule(int x, int y) {
        SaturationModule.instance.drawAt(this.fontRendererObj, x, y, SaturationModule.instance.previewValue(this.mc));
    }
}
