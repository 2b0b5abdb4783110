package net.minecraft.client.milltina.pixiv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

/** The gallery opens and lists the local works; a work shows its pages, the ugoira plays, an empty search stays empty. */
class PixivTest {
    @Test
    void galleryListsLocalWorksPagesAndPlaysUgoira() throws Exception {
        Minecraft mc = Main.start(new String[0]);
        PixivCommand.open(mc, null);
        assertInstanceOf(GuiPixiv.class, mc.currentScreen);
        mc.runFrame();

        Pixiv pixiv = Pixiv.get();
        Pixiv.Feed ranking = pixiv.feed("test-ranking", "Ranking", (chunk, size) -> pixiv.api.ranking("daily", chunk + 1));
        waitFor(mc, () -> !ranking.loading);
        assertEquals(null, ranking.error);
        assertFalse(ranking.snapshot().isEmpty());
        assertTrue(pixiv.api.search("nothing matches this", 1, true).works.isEmpty());

        Pixiv.DetailState detail = pixiv.detail(7002L);
        waitFor(mc, () -> detail.detail != null || detail.error != null);
        assertNotNull(detail.detail, detail.error);
        assertEquals(3, detail.detail.pages.size());

        Ugoira ugoira = pixiv.ugoira(7003L);
        Field shown = Ugoira.class.getDeclaredField("shown");
        shown.setAccessible(true);
        waitFor(mc, () -> {
            ugoira.frame();
            try {
                return ugoira.failed || shown.getInt(ugoira) > 0;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertFalse(ugoira.failed, ugoira.error);
        assertTrue(ugoira.texture != 0);
    }

    private static void waitFor(Minecraft mc, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            mc.runFrame();
        }
    }
}
