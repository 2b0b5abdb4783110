// Stand-in for the JCEF library API (not the real library): only the members this project calls, written from its callers; the native runtime is absent.
package org.cef.handler;

import java.awt.Point;
import java.awt.Rectangle;
import java.nio.ByteBuffer;
import java.util.function.Consumer;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefPaintEvent;
import org.cef.callback.CefDragData;

/** What a windowless browser asks of the program that shows it. */
public interface CefRenderHandler {
    Rectangle getViewRect(CefBrowser browser);

    boolean getScreenInfo(CefBrowser browser, CefScreenInfo screenInfo);

    Point getScreenPoint(CefBrowser browser, Point viewPoint);

    void onPopupShow(CefBrowser browser, boolean show);

    void onPopupSize(CefBrowser browser, Rectangle size);

    void onPaint(CefBrowser browser, boolean popup, Rectangle[] dirtyRects, ByteBuffer buffer, int width, int height);

    void addOnPaintListener(Consumer<CefPaintEvent> listener);

    void setOnPaintListener(Consumer<CefPaintEvent> listener);

    void removeOnPaintListener(Consumer<CefPaintEvent> listener);

    boolean onCursorChange(CefBrowser browser, int cursorType);

    boolean startDragging(CefBrowser browser, CefDragData dragData, int mask, int x, int y);

    void updateDragCursor(CefBrowser browser, int operation);
}
