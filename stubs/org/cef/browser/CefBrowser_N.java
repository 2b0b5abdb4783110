// Stand-in for the JCEF library API (not the real library): only the members this project calls, written from its callers; the native runtime is absent.
package org.cef.browser;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import org.cef.CefBrowserSettings;
import org.cef.CefClient;

/**
 * The base of a browser that talks to the native runtime. The plain Java state (client, address, context, closed) is
 * kept; everything that needs the runtime throws as a missing native library does.
 */
public abstract class CefBrowser_N implements CefBrowser {
    private final CefClient client;
    private final String url;
    private final CefRequestContext context;
    private volatile boolean closed;

    protected CefBrowser_N(CefClient client, String url, CefRequestContext context, CefBrowser_N parent, Point inspectAt,
            CefBrowserSettings settings) {
        this.client = client;
        this.url = url;
        this.context = context;
    }

    private static UnsatisfiedLinkError missing() {
        return new UnsatisfiedLinkError("the JCEF native runtime is not part of this build");
    }

    protected CefClient getClient() {
        return client;
    }

    protected String getUrl() {
        return url;
    }

    protected CefRequestContext getRequestContext() {
        return context;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    protected void onBeforeClose() {
        closed = true;
    }

    protected void setCloseAllowed() {
    }

    protected abstract CefBrowser_N createDevToolsBrowser(CefClient client, String url, CefRequestContext context,
            CefBrowser_N parent, Point inspectAt);

    protected void createBrowser(CefClient client, long windowHandle, String url, boolean osr, boolean transparent,
            Component canvas, CefRequestContext context) {
        throw missing();
    }

    public CefFrame getMainFrame() {
        throw missing();
    }

    public CefFrame getFocusedFrame() {
        throw missing();
    }

    public void wasResized(int width, int height) {
        throw missing();
    }

    public void setWindowVisibility(boolean visible) {
        throw missing();
    }

    @Override
    public void setFocus(boolean enable) {
        throw missing();
    }

    @Override
    public void loadURL(String url) {
        throw missing();
    }

    public boolean canGoBack() {
        throw missing();
    }

    public void goBack() {
        throw missing();
    }

    public boolean canGoForward() {
        throw missing();
    }

    public void goForward() {
        throw missing();
    }

    public void reload() {
        throw missing();
    }

    public double getZoomLevel() {
        throw missing();
    }

    public void setZoomLevel(double level) {
        throw missing();
    }

    protected void sendKeyEvent(KeyEvent event) {
        throw missing();
    }

    protected void sendMouseEvent(MouseEvent event) {
        throw missing();
    }

    protected void sendMouseWheelEvent(MouseWheelEvent event) {
        throw missing();
    }
}
