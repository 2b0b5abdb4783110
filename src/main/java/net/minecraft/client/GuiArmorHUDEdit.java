/*
 * Lets the player drag the armor HUD. The module is drawn as on the HUD inside a highlight box
 * sized from ArmorHUDModule getWidth/getHeight; a left click inside the box (padded by 3) starts a
 * drag that moves ArmorHUDModule.instance.posX/posY with the cursor, clamped to the screen.
 * Releasing the left button stops the drag; closing the screen saves the config.
 */
package net.minecraft.client;

public class GuiArmorHUDEdit extends GuiPositionEdit {

    public GuiArmorHUDEdit() {
        super("ArmorHUD");
    }

    @Override
    int boxWidth() {
        return ArmorHUDModule.instance.getWidth();
    }

    @Override
    int boxHeight() {
        return ArmorHUDModule.instance.getHeight();
    }

    @Override
    int[] boxPosition() {
        return new int[] {ArmorHUDModule.instance.posX, ArmorHUDModule.instance.posY};
    }

    @Override
    void moveTo(int x, int y) {
        ArmorHUDModule.instance.posX = x;
        ArmorHUDModule.instance.posY = y;
    }

    @Override
    void renderModule(int x, int y) {
        // Drawn even while the module is off, so there is something to place.
        ArmorHUDModule module = ArmorHUDModule.instance;
        boolean enabled = module.isEnabled;
        module.isEnabled = true;
        try {
            module.render();
        } finally {
            module.isEnabled = enabled;
        }
    }
}
