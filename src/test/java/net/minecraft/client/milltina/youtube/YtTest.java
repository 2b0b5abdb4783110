package net.minecraft.client.milltina.youtube;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

/** The video command opens the video screen over the local feed; search and thumbnails come from the local server. */
class YtTest {
    @Test
    void feedSearchAndThumbnailsComeFromLocalServer() throws Exception {
        Minecraft mc = Main.start(new String[0]);
        assertTrue(YtCommand.handle(mc, ".yt"));
        assertInstanceOf(GuiYoutube.class, mc.currentScreen);
        mc.runFrame();

        Yt yt = Yt.get();
        List<Video> home = yt.api.browse("FEwhat_to_watch", null).videos;
        assertFalse(home.isEmpty());
        List<Video> found = yt.api.search("Mandelbrot", null).videos;
        assertEquals("Mandelbrot zoom", found.get(0).title);
        assertTrue(yt.api.search("nothing matches this", null).videos.isEmpty());

        Yt.Picture thumb = null;
        long deadline = System.currentTimeMillis() + 20000L;
        while (thumb == null && System.currentTimeMillis() < deadline) {
            mc.runFrame();
            thumb = yt.picture(found.get(0).thumb());
        }
        assertNotNull(thumb);
        assertTrue(thumb.width > 0 && thumb.texture > 0);
        // off Windows the player says why it cannot play instead of drawing
        assertFalse(YtPlayer.ready().isEmpty());
    }
}
