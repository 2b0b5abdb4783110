// Stand-in for the JCEF library API (not the real library): only the members this project calls, written from its callers; the native runtime is absent.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public interface CefLifeSpanHandler {
    void onAfterCreated(CefBrowser browser);

    boolean onBeforePopup(CefBrowser browser, CefFrame frame, String targetUrl, String targetFrameName);
}
