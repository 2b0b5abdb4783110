// Stand-in for the JCEF library API (not the real library): only the members this project calls, written from its callers; the native runtime is absent.
package org.cef.browser;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.cef.handler.CefRenderHandler;

/** One browser page. */
public interface CefBrowser {
    void createImmediately();

    Component getUIComponent();

    CefRenderHandler getRenderHandler();

    CompletableFuture<BufferedImage> createScreenshot(boolean nativeResolution);

    boolean isClosed();

    void loadURL(String url);

    void setFocus(boolean enable);

    void addOnPaintListener(Consumer<CefPaintEvent> listener);

    void setOnPaintListener(Consumer<CefPaintEvent> listener);

    void removeOnPaintListener(Consumer<CefPaintEvent> listener);
}
