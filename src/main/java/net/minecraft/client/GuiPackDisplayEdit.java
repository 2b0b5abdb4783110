/*
 * Lets the player drag the resource pack display. The module is drawn as on the HUD inside a
 * highlight box sized from PackDisplayModule getWidth/getHeight; a left click inside the box
 * (padded by 3) starts a drag that moves PackDisplayModule.instance.posX/posY with the cursor,
 * clamped to the screen. Releasing the left button stops the drag; closing the screen saves the
 * config.
 */
package net.minecraft.client;

public class GuiPackDisplayEdit extends GuiPositionEdit {

    public GuiPackDisplayEdit() {
        super("PackDisplay");
    }

    @Override
    int boxWidth() {
        return PackDisplayModule.instance.getWidth();
    }

    @Override
    int boxHeight() {
        return PackDisplayModule.instance.getHeight();
    }

    @Override
    int[] boxPosition() {
        return new int[] {PackDisplayModule.instance.posX, PackDisplayModule.instance.posY};
    }

    @Override
    void moveTo(int x, int y) {
        PackDisplayModule.instance.posX = x;
        PackDisplayModule.instance.posY = y;
    }

    @Override
    void renderModule(int x, int y) {
        PackDisplayModule.instance.render(this.mc, resolution());
    }
}
