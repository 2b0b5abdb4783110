package net.minecraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

/** An edit screen drags its module, clamped to the screen, and the new place is saved. */
class HudEditTest {
    @Test
    void dragMovesModuleClampsAndSaves() throws Exception {
        Minecraft mc = Main.start(new String[0]);
        mc.joinWorld(null);
        GuiFPSEdit edit = new GuiFPSEdit();
        mc.displayGuiScreen(edit);
        FPSModule.instance.posX = 20;
        FPSModule.instance.posY = 30;

        edit.mouseClicked(22, 32, 0);
        edit.drawScreen(62, 52, 0F);
        assertEquals(60, FPSModule.instance.posX);
        assertEquals(50, FPSModule.instance.posY);
        edit.drawScreen(-100, -100, 0F);
        assertEquals(0, FPSModule.instance.posX);
        edit.drawScreen(62, 52, 0F);
        edit.mouseMovedOrUp(62, 52, 0);
        edit.drawScreen(200, 200, 0F);
        assertEquals(60, FPSModule.instance.posX);

        mc.displayGuiScreen(null);
        String config = new String(Files.readAllBytes(ClientConfig.getConfigFile().toPath()), "UTF-8");
        assertTrue(config.contains("FPS_X:60\n"), config);
    }
}
