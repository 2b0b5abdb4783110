package net.minecraft.client.milltina.pixiv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

import net.minecraft.client.ClientConfig;
import net.minecraft.client.GuiClickUI;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ModuleButton;
import net.minecraft.client.ModuleRegistry;
import net.minecraft.client.ModuleSettings;
import net.minecraft.client.Panel;
import net.minecraft.client.Spatial;
import net.minecraft.client.VisionClickGui;
import net.minecraft.client.gui.VisionScreen;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

/** The in-world click GUI opens on Right Shift, toggles a module, opens the cosmetics card and closes on Esc; the 3D Pixiv panel lists the local works. */
class VisionTest {
    @Test
    void clickGuiAndPixivPanelsOpenDrawTakeInputAndClose() throws Exception {
        Minecraft mc = Main.start(new String[0]);
        mc.joinWorld(null);
        frames(mc, 3);

        // switch the module on through its registration, then press Right Shift in game
        if (!VisionClickGui.enabled) {
            assertTrue(ModuleRegistry.toggle(VisionClickGui.MODULE));
        }
        assertTrue(VisionClickGui.enabled);
        key(Keyboard.KEY_RSHIFT, true);
        key(Keyboard.KEY_RSHIFT, false);
        frames(mc, 20);
        assertTrue(VisionClickGui.isActive());
        assertNull(mc.currentScreen);

        // a left click on a panel's first row toggles its module, as in the flat click GUI
        Field field = VisionClickGui.class.getDeclaredField("clickUi");
        field.setAccessible(true);
        GuiClickUI ui = (GuiClickUI) field.get(null);
        Panel panel = null;
        for (Panel p : GuiClickUI.panels) {
            if (panel == null && p.buttons != null && !p.buttons.isEmpty() && p.isOpen) {
                panel = p;
            }
        }
        assertNotNull(panel);
        ModuleButton row = panel.buttons.get(0);
        boolean before = row.isEnabled();
        ui.clickInWorld(panel, panel.x + panel.width / 2, panel.y + panel.height + row.height / 2, 0);
        assertEquals(!before, row.isEnabled(), row.name);
        frames(mc, 3);

        // the cosmetics corner button opens the cosmetics as a card in the world; Esc on it closes it
        for (Panel p : GuiClickUI.panels) {
            if (p.isCosmeticsButton()) {
                ui.clickInWorld(p, p.x + p.width / 2, p.y + p.height / 2, 0);
            }
        }
        assertTrue(VisionScreen.usable());
        assertNull(mc.currentScreen);
        assertTrue(lookAt(mc, Spatial.SCREEN), "the cosmetics card is not under the gaze");
        key(Keyboard.KEY_ESCAPE, true);
        key(Keyboard.KEY_ESCAPE, false);
        frames(mc, 30);
        assertFalse(VisionScreen.shownInWorld());
        assertTrue(VisionClickGui.isActive());

        // Esc, looking at the panels, closes them and opens no screen
        assertTrue(lookAt(mc, Spatial.CLICKGUI), "no click GUI panel under the gaze");
        key(Keyboard.KEY_ESCAPE, true);
        key(Keyboard.KEY_ESCAPE, false);
        frames(mc, 2);
        assertFalse(VisionClickGui.isActive());
        assertNull(mc.currentScreen);

        // the Pixiv command opens the card instead of the screen when "3D Panel" is on
        ModuleSettings.getSetting("Pixiv", "3D Panel").checkValue = true;
        PixivCommand.open(mc, null);
        assertNull(mc.currentScreen);
        assertTrue(VisionPixiv.usable());
        Pixiv.Feed home = Pixiv.get().home();
        waitFor(mc, () -> !home.loading);
        assertNull(home.error);
        assertFalse(home.sections.isEmpty());
        assertFalse(home.sections.get(0).works.isEmpty());
        assertTrue(lookAt(mc, Spatial.PIXIV), "the Pixiv card is not under the gaze");
        key(Keyboard.KEY_ESCAPE, true);
        key(Keyboard.KEY_ESCAPE, false);
        frames(mc, 30);
        assertFalse(VisionPixiv.shownInWorld());
        assertNull(mc.currentScreen);

        // leave the shared test config as it was
        ModuleSettings.getSetting("Pixiv", "3D Panel").checkValue = false;
        ModuleRegistry.toggle(VisionClickGui.MODULE);
        if (row.isEnabled() != before) {
            row.toggle();
        }
        ClientConfig.saveConfig();
    }

    /** Turns the player's view across the space ahead until the panel has the pointer. */
    private static boolean lookAt(Minecraft mc, int panel) {
        float baseYaw = mc.thePlayer.rotationYaw;
        for (int pitch = 0; pitch <= 40; pitch = pitch <= 0 ? 5 - pitch : -pitch) {
            for (int yaw = 0; Math.abs(yaw) <= 45; yaw = yaw <= 0 ? 5 - yaw : -yaw) {
                if (Spatial.focus() == panel) {
                    return true;
                }
                mc.thePlayer.prevRotationYaw = mc.thePlayer.rotationYaw = baseYaw + yaw;
                mc.thePlayer.prevRotationPitch = mc.thePlayer.rotationPitch = pitch;
                mc.runFrame();
            }
        }
        return Spatial.focus() == panel;
    }

    /** Queues a key event the way LWJGL's Keyboard stores one: key, state, character, time, repeat. */
    private static void key(int key, boolean down) throws Exception {
        Field field = Keyboard.class.getDeclaredField("readBuffer");
        field.setAccessible(true);
        ByteBuffer buffer = (ByteBuffer) field.get(null);
        buffer.compact();
        buffer.putInt(key).put((byte) (down ? 1 : 0)).putInt(0).putLong(System.nanoTime()).put((byte) 0);
        buffer.flip();
    }

    private static void frames(Minecraft mc, int n) {
        for (int i = 0; i < n; i++) {
            mc.runFrame();
        }
    }

    private static void waitFor(Minecraft mc, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            mc.runFrame();
        }
    }
}
