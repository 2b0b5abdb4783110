/*
 * Entry points from chat and the keyboard into the music singleton; both paths end in open(),
 * which tries the 3D player first and falls back to GuiMusic.
 */
package net.minecraft.client.milltina.music;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ChatComponentText;

import org.lwjgl.input.Keyboard;

/**
 * The {@code .music} chat command: opens the music screen (no arguments, or with a typed query) or drives
 * playback without the screen ({@code pause}/{@code play}, {@code next}, {@code prev}, {@code stop},
 * {@code logout}). The player hotkey opens the screen without a chat line.
 */
public final class MusicCommand {

    private static final String COMMAND = ".music";

    private MusicCommand() {
    }

    /**
     * Dispatches a sent chat message.
     *
     * @return true when the message was a music command
     */
    public static boolean handle(Minecraft mc, String message) {
        String trimmed = message.trim();
        // Only the first whitespace-separated word is compared, ignoring case, so ".MUSIC next"
        // matches while ".musicnext" does not.
        String word = trimmed.split("\\s+")[0];
        if (!word.equalsIgnoreCase(COMMAND)) {
            return false;
        }
        // The raw message is passed to func_146239_a before dispatch, for every matched command.
        mc.ingameGUI.getChatGUI().func_146239_a(message);
        // The matched word equals COMMAND ignoring case, so its length is cut off: ".music  Next "
        // gives rest "Next" and low "next".
        String rest = trimmed.substring(COMMAND.length()).trim();
        String low = rest.toLowerCase(Locale.ROOT);
        // get() creates the singleton on the first command, which also runs the restore and the
        // account refresh.
        MusicPlayer player = Music.get().player;
        if (rest.isEmpty()) {
            open(mc, null);
        } else if (low.equals("pause") || low.equals("play")) {
            player.toggle();
        } else if (low.equals("next")) {
            player.next();
        } else if (low.equals("prev")) {
            player.previous();
        } else if (low.equals("stop")) {
            player.stop();
        } else if (low.equals("logout")) {
            Music.get().logout();
            say(mc, "Logged out of NetEase Cloud Music");
        } else {
            open(mc, rest); // anything else opens the screen with it as the query
        }
        return true;
    }

    /** The player hotkey (MusicModule.playerKey): toggles the 3D player or opens the music screen. */
    public static void onKey(Minecraft mc, int keyCode) {
        // A key code of 0 counts as unbound and is ignored.
        if (keyCode == 0 || keyCode != MusicModule.playerKey) {
            return;
        }
        if (Keyboard.isKeyDown(Keyboard.KEY_F3)) {
            return; // F3 combinations belong to the game
        }
        if (VisionMusic.isActive()) {
            VisionMusic.close();
        } else {
            open(mc, null);
        }
    }

    /** Opens the 3D player when it is enabled and accepts, otherwise the ordinary music screen. */
    public static void open(Minecraft mc, String query) {
        if (MusicModule.check("3D Player", false) && VisionMusic.open(mc, query)) {
            return;
        }
        mc.displayGuiScreen(new GuiMusic(query));
    }

    private static void say(Minecraft mc, String text) {
        // Nothing is shown when no player entity exists; the section-sign codes make the prefix
        // grey and the text white.
        if (mc.thePlayer != null) {
            mc.thePlayer.addChatMessage(new ChatComponentText("\u00a77[Music] \u00a7f" + text));
        }
    }
}
