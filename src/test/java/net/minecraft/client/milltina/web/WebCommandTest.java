package net.minecraft.client.milltina.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import local.LocalServer;
import net.minecraft.client.ClientConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

/** The .web command opens the fallback browser on a local page, whose frames come back over the DevTools socket. */
class WebCommandTest {
    private static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = Main.start(new String[0]);
    }

    @Test
    void webCommandShowsLocalPageAndFollowsNavigation() throws Exception {
        String base = LocalServer.start() + "web/pages/";

        assertTrue(WebCommand.handle(mc, ".web " + base + "index.html"));
        GuiWebBrowser screen = assertInstanceOf(GuiWebBrowser.class, mc.currentScreen);
        Field field = GuiWebBrowser.class.getDeclaredField("browser");
        field.setAccessible(true);
        WebBrowser browser = (WebBrowser) field.get(screen);
        try {
            assertNotNull(waitForFrame(browser, base + "index.html"), () -> browser.getStatus() + " on " + browser.pageUrl());

            browser.navigate(base + "second.html");
            assertNotNull(waitForFrame(browser, base + "second.html"), () -> browser.getStatus() + " on " + browser.pageUrl());

            // an address nothing answers shows the browser's own error page, not a crash
            browser.navigate("http://127.0.0.1:1/");
            assertNotNull(waitForFrame(browser, "http://127.0.0.1:1/"), () -> browser.getStatus() + " on " + browser.pageUrl());
            assertTrue(browser.isConnected());
        } finally {
            browser.shutdown();
        }
    }

    @Test
    void bindCommandSetsThePanelKeyAndWordsBecomeASearch() throws Exception {
        assertTrue(WebCommand.handle(mc, ".b pixiv F6"));
        assertEquals(Keyboard.KEY_F6, WebCommand.bindKey);
        assertFalse(WebCommand.handle(mc, ".b other F6"));
        WebCommand.bindKey = 0;
        ClientConfig.loadConfigFromFile(ClientConfig.getConfigFile());
        assertEquals(Keyboard.KEY_F6, WebCommand.bindKey);

        assertEquals("https://www.google.com/search?q=cute%20cats", AddressBar.toUrl("cute cats"));
        assertEquals("http://localhost:8080/a", AddressBar.toUrl("localhost:8080/a"));
        assertEquals("https://example.org", AddressBar.toUrl("example.org"));
        assertEquals("file:///tmp/x.html", AddressBar.toUrl("file:///tmp/x.html"));
    }

    /** Waits until the browser is on {@code url} and has a frame ready; null after 40 s. */
    private static WebBrowser.Frame waitForFrame(WebBrowser browser, String url) throws Exception {
        long deadline = System.currentTimeMillis() + 40000L;
        while (System.currentTimeMillis() < deadline) {
            if (url.equals(browser.pageUrl())) {
                WebBrowser.Frame frame = browser.takeFrame();
                if (frame != null) {
                    browser.recycle(frame);
                    return frame;
                }
            }
            Thread.sleep(50L);
        }
        return null;
    }
}
