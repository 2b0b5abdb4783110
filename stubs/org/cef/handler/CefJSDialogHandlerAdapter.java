// Stand-in for the JCEF library API (not the real library): only the members this project calls, written from its callers; the native runtime is absent.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.callback.CefJSDialogCallback;
import org.cef.misc.BoolRef;

public abstract class CefJSDialogHandlerAdapter implements CefJSDialogHandler {
    @Override
    public boolean onJSDialog(CefBrowser browser, String originUrl, JSDialogType dialogType, String messageText,
            String defaultPromptText, CefJSDialogCallback callback, BoolRef suppressMessage) {
        return false;
    }

    @Override
    public boolean onBeforeUnloadDialog(CefBrowser browser, String messageText, boolean isReload, CefJSDialogCallback callback) {
        return false;
    }
}
