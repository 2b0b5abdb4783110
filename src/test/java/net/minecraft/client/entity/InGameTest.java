package net.minecraft.client.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.FPSModule;
import net.minecraft.client.Minecraft;
import net.minecraft.client.PlayerHideModule;
import net.minecraft.client.RepeatModule;
import net.minecraft.client.gui.GuiNewChat;
import net.minecraft.client.main.Main;
import net.minecraft.network.Packet;
import net.minecraft.network.play.client.C01PacketChatMessage;
import net.minecraft.network.play.client.C17PacketCustomPayload;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;
import org.junit.jupiter.api.Test;

/** In the world the HUD draws, and chat commands answer in the chat and change what they name. */
class InGameTest {
    @Test
    void chatCommandsAnswerAndBrandGoesOutOnNextJoin() throws Exception {
        Minecraft mc = Main.start(new String[0]);
        mc.joinWorld(null);
        assertNotNull(mc.thePlayer);
        for (int i = 0; i < 5; i++) {
            mc.runFrame();
        }

        boolean fps = FPSModule.instance.isEnabled;
        mc.thePlayer.sendChatMessage("/fps toggle");
        assertEquals(!fps, FPSModule.instance.isEnabled);

        FPSModule.instance.displayFormat = FPSModule.DisplayFormat.LABEL_SPACE_VALUE;
        mc.thePlayer.sendChatMessage("/fps mode value_only");
        assertEquals(FPSModule.DisplayFormat.VALUE_ONLY, FPSModule.instance.displayFormat);

        // a proxy's server switch goes to the server
        mc.thePlayer.sendChatMessage("/server lobby");
        assertEquals("/server lobby", lastSent(mc));

        // the repeater repeats its target's own line, but not another player's line that quotes the target
        RepeatModule.isEnabled = true;
        RepeatModule.instance.targetPlayer = "Alex";
        RepeatModule.instance.onChatReceived(new ChatComponentText("<Bob> Alex: quoted"));
        RepeatModule.instance.onChatReceived(new ChatComponentText("[12:30] Party > Alex: hello"));
        RepeatModule.instance.onTick();
        assertEquals("hello", lastSent(mc));
        RepeatModule.isEnabled = false;

        // a line is hidden for its sender, not for its last word
        PlayerHideModule hide = PlayerHideModule.instance;
        hide.isEnabled = true;
        hide.hidePlayer("Alex");
        assertTrue(hide.shouldHideMessage(new ChatComponentText("Alex: hello"), "Alex: hello"));
        assertFalse(hide.shouldHideMessage(new ChatComponentText("Bob: hello Alex"), "Bob: hello Alex"));
        hide.isEnabled = false;

        mc.thePlayer.sendChatMessage("/brand");
        assertTrue(lastLine(mc).contains("Current Brand"), lastLine(mc));
        mc.thePlayer.sendChatMessage("/brand TestBrand");
        assertEquals("TestBrand", Minecraft.CLIENT_BRAND);

        mc.leaveWorld();
        mc.joinWorld(null);
        C17PacketCustomPayload brand = null;
        for (Packet packet : mc.getNetHandler().sentPackets) {
            if (packet instanceof C17PacketCustomPayload) {
                brand = (C17PacketCustomPayload) packet;
            }
        }
        assertNotNull(brand);
        assertEquals("MC|Brand", brand.getChannel());
        assertTrue(new String(brand.getData(), StandardCharsets.UTF_8).endsWith("TestBrand"));
        mc.runFrame();
    }

    private static String lastSent(Minecraft mc) {
        String message = null;
        for (Packet packet : mc.getNetHandler().sentPackets) {
            if (packet instanceof C01PacketChatMessage) {
                message = ((C01PacketChatMessage) packet).getMessage();
            }
        }
        return message;
    }

    private static String lastLine(Minecraft mc) throws Exception {
        Field lines = GuiNewChat.class.getDeclaredField("lines");
        lines.setAccessible(true);
        return ((List<IChatComponent>) lines.get(mc.ingameGUI.getChatGUI())).get(0).getUnformattedText();
    }
}
