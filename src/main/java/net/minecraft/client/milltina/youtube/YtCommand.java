/*
 * Routes the chat command and the panel key to the YouTube UI; both end in open, which tries the
 * 3D panel when that setting is on and otherwise shows GuiYoutube. handle also takes a logout
 * argument, and onKey closes the panel instead when VisionYoutube reports it active.
 */
package net.minecraft.client.milltina.youtube;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ChatComponentText;

import org.lwjgl.input.Keyboard;

/**
 * The {@code .yt} / {@code .youtube} chat command, and the panel key that opens
 * the same screen.
 */
public final class YtCommand {

    private YtCommand() {
    }

    /**
     * Handles {@code .yt [query]} and {@code .yt logout}.
     *
     * @return {@code true} if the message was a command and was consumed
     */
    public static boolean handle(Minecraft mc, String message) {
        String text = message.trim();
        // Only the first whitespace-separated token is compared, lowercased: ".YT cats" matches,
        // ".ytcats" does not.
        String head = text.split("\\s+")[0].toLowerCase(Locale.ROOT);
        if (!head.equals(".yt") && !head.equals(".youtube")) {
            return false;
        }
        // Keep the command in the chat's sent-message history.
        mc.ingameGUI.getChatGUI().func_146239_a(message);

        // The matched token has the length of ".yt" or ".youtube", so the substring is everything
        // after it: ".yt  lofi mix " gives "lofi mix".
        String arg = text.substring(head.length()).trim();
        if (arg.isEmpty()) {
            open(mc, null);
        } else if (arg.equalsIgnoreCase("logout")) {
            Yt.get().logout();
            if (mc.thePlayer != null) {
                mc.thePlayer.addChatMessage(new ChatComponentText("\u00a77[YouTube] \u00a7fSigned out"));
            }
        } else {
            open(mc, arg);
        }
        return true;
    }

    /**
     * Toggles the panel when the bound panel key is pressed.
     */
    public static void onKey(Minecraft mc, int keyCode) {
        // A keyCode of 0 is rejected first so that, with nothing bound (panelKey 0), no key event
        // opens the panel.
        if (keyCode == 0 || keyCode != YtModule.panelKey) {
            return;
        }
        // Ignored while F3 is held.
        if (Keyboard.isKeyDown(Keyboard.KEY_F3)) {
            return;
        }
        if (VisionYoutube.isActive()) {
            VisionYoutube.close();
        } else {
            open(mc, null);
        }
    }

    /**
     * A null query opens the panel without starting a search.
     */
    public static void open(Minecraft mc, String query) {
        // Prefer the 3D panel when it is enabled and opens; otherwise the plain screen.
        if (YtModule.check("3D Panel", false)
                && VisionYoutube.open(mc, query)) {
            return;
        }

        mc.displayGuiScreen(new GuiYoutube(query));
    }
}
