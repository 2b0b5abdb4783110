package net.minecraft.client;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import net.minecraft.client.main.Main;
import net.minecraft.client.settings.KeyBinding;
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

        // the square in the box's top-right corner closes the screen
        mc.displayGuiScreen(edit);
        edit.mouseClicked(60 + edit.boxWidth() - 4, 54, 0);
        assertNull(mc.currentScreen);

        // the keystrokes HUD draws with jump bound to a mouse button
        Field keyCode = KeyBinding.class.getDeclaredField("keyCode");
        keyCode.setAccessible(true);
        keyCode.setInt(mc.gameSettings.keyBindJump, -98);
        KeyStrokesModule.isEnabled = true;
        assertDoesNotThrow(KeyStrokesModule::render);
    }
}
