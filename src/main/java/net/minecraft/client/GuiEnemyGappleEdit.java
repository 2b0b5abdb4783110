/*
 * Lets the player drag the enemy gapple counter. EnemyGappleCounterModule keeps -1 in posX for
 * its default place beside the hotbar, so the box is read from getRenderPosition, which resolves
 * that default and clamps to the screen. The counter is drawn as on the HUD while in a world. A
 * left click inside the box (padded by 3) starts a drag that pins posX/posY to the cursor minus
 * the grab offset; releasing the left button stops it, and closing the screen saves the config.
 */
package net.minecraft.client;

public class GuiEnemyGappleEdit extends GuiPositionEdit {

    public GuiEnemyGappleEdit() {
        super("EnemyGapple");
    }

    @Override
    int boxWidth() {
        return EnemyGappleCounterModule.instance.getWidth();
    }

    @Override
    int boxHeight() {
        return EnemyGappleCounterModule.instance.getHeight();
    }

    @Override
    int[] boxPosition() {
        return EnemyGappleCounterModule.instance.getRenderPosition(resolution());
    }

    @Override
    void moveTo(int x, int y) {
        EnemyGappleCounterModule.instance.posX = x;
        EnemyGappleCounterModule.instance.posY = y;
    }

    @Override
    void renderModule(int x, int y) {
        EnemyGappleCounterModule.instance.render(this.mc, resolution());
    }
}
