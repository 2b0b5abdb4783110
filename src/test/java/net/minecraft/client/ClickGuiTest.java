package net.minecraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.main.Main;
import net.minecraft.client.milltina.web.WebCommand;
import org.junit.jupiter.api.Test;

/** The click GUI lists every module; a toggle and a setting changed there come back from the config file. */
class ClickGuiTest {
    @Test
    void listsEveryModuleAndRestoresToggleAndSettingFromConfig() throws Exception {
        Minecraft mc = Main.start(new String[0]);
        GuiScreen gui = SkijaClickGuiBridge.createScreen();
        mc.displayGuiScreen(gui);
        mc.runFrame();

        Map<String, ModuleButton> listed = new HashMap<>();
        for (Panel panel : GuiClickUI.panels) {
            for (ModuleButton button : panel.buttons) {
                listed.put(button.name, button);
            }
        }
        for (Module.Category category : Module.Category.values()) {
            for (String name : ModuleRegistry.getModuleNamesForCategory(category.name())) {
                assertTrue(listed.containsKey(name), name + " is not listed");
            }
        }
        assertTrue(listed.containsKey(ModuleRegistry.ENTITY_CULLING.getName()));
        assertTrue(listed.containsKey(ModuleRegistry.PVP_PERF.getName()));

        ModuleButton fps = listed.get("FPS");
        boolean before = fps.isEnabled();
        fps.toggle();
        assertEquals(!before, FPSModule.instance.isEnabled);
        ModuleSettings.Setting scale = ModuleSettings.getSetting("FPS", "Scale");
        scale.sliderValue = 1.7;
        fps.applySettingForExternalGui(scale);
        assertEquals(1.7, FPSModule.instance.scale, 1e-6);

        File config = ClientConfig.getConfigFile();
        File saved = new File(config.getPath() + ".saved");
        Files.copy(config.toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
        fps.toggle();
        scale.sliderValue = 1.0;
        fps.applySettingForExternalGui(scale);

        ClientConfig.loadConfigFromFile(saved);
        assertEquals(!before, FPSModule.instance.isEnabled);
        assertEquals(1.7, FPSModule.instance.scale, 1e-6);
        assertNotNull(mc.currentScreen);

        // a value that does not parse keeps the current one; a line without a key is skipped
        File broken = new File(config.getPath() + ".broken");
        Files.write(broken.toPath(), ("Setting_FPS_Scale:big\nno colon here\nModuleEnabled_FPS:" + before + "\n").getBytes("UTF-8"));
        ClientConfig.loadConfigFromFile(broken);
        assertEquals(1.7, FPSModule.instance.scale, 1e-6);
        assertEquals(before, FPSModule.instance.isEnabled);

        // a window entry that does not parse leaves the window whole and the entries after it are read
        int left = WebCommand.windowLeft;
        boolean drag = GuiClickUI.DRAG_PANELS;
        Files.write(broken.toPath(), ("Web_Window:" + (left + 1) + ",2,wide,4\nClickGUIDragPanels:" + !drag + "\n").getBytes("UTF-8"));
        ClientConfig.loadConfigFromFile(broken);
        assertEquals(left, WebCommand.windowLeft);
        assertEquals(!drag, GuiClickUI.DRAG_PANELS);
        GuiClickUI.DRAG_PANELS = drag;

        // a colour picked in the block overlay's dropdown is applied, saved and restored
        ModuleSettings.Setting color = ModuleSettings.getSetting("BlockOverlay", "Color");
        Minecraft.BO_CHROMA = false;
        color.currentMode = "Chroma";
        listed.get("BlockOverlay").applySettingForExternalGui(color);
        assertTrue(Minecraft.BO_CHROMA);
        Minecraft.BO_CHROMA = false;
        ClientConfig.loadConfigFromFile(config);
        assertTrue(Minecraft.BO_CHROMA);
    }
}
