package net.minecraft.client.milltina.music;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

/** The music command opens the music screen; a search answers from the local server and a chosen song plays with its lyrics. */
class MusicTest {
    @Test
    void searchPlaysLocalSongWithLyricsInTime() throws Exception {
        Minecraft mc = Main.start(new String[0]);
        assertTrue(MusicCommand.handle(mc, ".music"));
        assertInstanceOf(GuiMusic.class, mc.currentScreen);
        mc.runFrame();

        Music music = Music.get();
        List<Song> found = music.api.search("Morning", 0);
        assertFalse(found.isEmpty());
        assertTrue(music.api.search("no such song at all", 0).isEmpty());

        music.player.play(found, 0);
        long deadline = System.currentTimeMillis() + 20000L;
        while (music.player.position() < 2500L && System.currentTimeMillis() < deadline) {
            mc.runFrame();
        }
        assertTrue(music.player.position() >= 2500L, music.player.status());
        assertEquals(found.get(0), music.player.current());
        Lyrics lyrics = music.player.lyrics();
        assertTrue(lyrics.indexAt(music.player.position()) >= 1, "lyrics follow the position");

        music.player.toggle();
        assertTrue(music.player.paused());
        music.player.stop();

        // shuffling, previous after a stop goes back to the song played before
        music.player.mode = MusicPlayer.Mode.SHUFFLE;
        music.player.play(found, 0);
        music.player.next();
        music.player.stop();
        music.player.previous();
        assertEquals(found.get(0), music.player.current());
        music.player.stop();
    }
}
