/*
 * Lets the player drag the potion counter. PotionCounterModule keeps -1 in posX for its default
 * place beside the hotbar, so the box is read from getRenderPosition, which resolves that default
 * and clamps to the screen. The counter is drawn with the real count, or with the module's sample
 * preview when no potion is carried. A left click inside the box (padded by 3) starts a drag that
 * pins posX/posY to the cursor minus the grab offset; releasing the left button stops it, and
 * closing the screen saves the config.
 */
package net.minecraft.client;

public class GuiPotionCounterEdit extends GuiPositionEdit {

    public GuiPotionCounterEdit() {
        super("PotionCounter");
    }

    @Override
    int boxWidth() {
        return PotionCounterModule.instance.getWidth();
    }

    @Override
    int boxHeight() {
        return PotionCounterModule.instance.getHeight();
    }

    @Override
    int[] boxPosition() {
        return PotionCounterModule.instance.getRenderPosition(resolution());
    }

    @Override
    void moveTo(int x, int y) {
        PotionCounterModule.instance.posX = x;
        PotionCounterModule.instance.posY = y;
    }

    @Override
    void renderModule(int x, int y) {
        PotionCounterModule.instance.render(this.mc, resolution());
        PotionCounterModule.instance.renderEmptyPreview(this.mc, resolution());
    }
}
