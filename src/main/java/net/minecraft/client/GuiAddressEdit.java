/*
 * Lets the player drag the server address readout. The module is drawn as on the HUD inside a
 * highlight box sized from AddressModule getWidth/getHeight; a left click inside the box (padded
 * by 3) starts a drag that moves AddressModule.instance.posX/posY with the cursor, clamped to the
 * screen. Releasing the left button stops the drag; closing the screen saves the config.
 */
package net.minecraft.client;

public class GuiAddressEdit extends GuiPositionEdit {

    public GuiAddressEdit() {
        super("Address");
    }

    @Override
    int boxWidth() {
        return AddressModule.instance.getWidth();
    }

    @Override
    int boxHeight() {
        return AddressModule.instance.getHeight();
    }

    @Override
    int[] boxPosition() {
        return new int[] {AddressModule.instance.posX, AddressModule.instance.posY};
    }

    @Override
    void moveTo(int x, int y) {
        AddressModule.instance.posX = x;
        AddressModule.instance.posY = y;
    }

    @Override
    void renderModule(int x, int y) {
        AddressModule.instance.render(this.mc, resolution());
    }
}
