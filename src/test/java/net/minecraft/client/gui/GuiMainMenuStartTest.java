package net.minecraft.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

/** The start path shows the project's title screen, and its buttons open the screens they name. */
class GuiMainMenuStartTest {
    @Test
    void startShowsTitleScreenWhoseButtonsOpenTheirScreens() throws Exception {
        Minecraft mc = Main.start(new String[0]);
        GuiMainMenu menu = assertInstanceOf(GuiMainMenu.class, mc.currentScreen);
        Map<Integer, GuiButton> byId = new HashMap<>();
        for (Object b : menu.buttonList) {
            byId.put(((GuiButton) b).id, (GuiButton) b);
        }
        assertEquals("singleplayer", byId.get(1).displayString);
        assertEquals("multiplayer", byId.get(2).displayString);

        menu.actionPerformed(byId.get(1));
        assertInstanceOf(GuiSelectWorld.class, mc.currentScreen);
        menu.actionPerformed(byId.get(2));
        assertInstanceOf(GuiMultiplayer.class, mc.currentScreen);
    }
}
