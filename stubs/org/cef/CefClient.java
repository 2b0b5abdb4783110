// Stand-in for the JCEF library API (not the real library): only the members this project calls, written from its callers; the native runtime is absent.
package org.cef;

import org.cef.handler.CefContextMenuHandler;
import org.cef.handler.CefDisplayHandler;
import org.cef.handler.CefJSDialogHandler;
import org.cef.handler.CefLifeSpanHandler;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefRequestHandler;

/**
 * Holds the handlers of the browsers made for it. Only CefApp.createClient makes one, which it cannot without the
 * native runtime, so the handlers are never called here.
 */
public class CefClient {
    CefClient() {
    }

    public CefClient addDisplayHandler(CefDisplayHandler handler) {
        return this;
    }

    public CefClient addLoadHandler(CefLoadHandler handler) {
        return this;
    }

    public CefClient addRequestHandler(CefRequestHandler handler) {
        return this;
    }

    public CefClient addLifeSpanHandler(CefLifeSpanHandler handler) {
        return this;
    }

    public CefClient addContextMenuHandler(CefContextMenuHandler handler) {
        return this;
    }

    public CefClient addJSDialogHandler(CefJSDialogHandler handler) {
        return this;
    }

    public void dispose() {
    }
}
