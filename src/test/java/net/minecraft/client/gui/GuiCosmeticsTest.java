package net.minecraft.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import net.minecraft.client.ClientConfig;
import net.minecraft.client.CosmeticsManager;
import net.minecraft.client.GuiClickUI;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MilltinaNet;
import net.minecraft.client.main.Main;
import net.minecraft.client.milltina.MilltinaCapeManager;
import net.minecraft.client.milltina.ModelCosmetics;
import org.junit.jupiter.api.Test;

/** The cosmetics screen opens from the click GUI; a worn item comes back from the config; sign-in stays refused. */
class GuiCosmeticsTest {
    @Test
    void wornItemSurvivesRestartAndSignInNeverPasses() throws Exception {
        Minecraft mc = Main.start(new String[0]);
        GuiClickUI.openCosmetics();
        assertInstanceOf(GuiCosmetics.class, mc.currentScreen);
        mc.runFrame();

        ModelCosmetics.Def hat = ModelCosmetics.getItems(ModelCosmetics.Slot.HAT).get(0);
        CosmeticsManager.setPreference(ModelCosmetics.Slot.HAT, hat.id);
        mc.runFrame();
        File config = ClientConfig.getConfigFile();
        File saved = new File(config.getPath() + ".saved");
        Files.copy(config.toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
        CosmeticsManager.setPreference(ModelCosmetics.Slot.HAT, "");

        ClientConfig.loadConfigFromFile(saved);
        assertEquals(hat.id, CosmeticsManager.getPreference(ModelCosmetics.Slot.HAT));

        // the sign-in that guards the network, the remote capes and skies refuses, and the client goes on
        assertNull(MilltinaNet.fetch("capes", 3000L));
        assertNull(MilltinaNet.token());
        assertTrue(MilltinaCapeManager.getCapes().isEmpty());
        assertFalse(mc.currentScreen == null);
    }
}
