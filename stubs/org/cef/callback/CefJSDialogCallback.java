// Stand-in for the JCEF library API (not the real library): only the members this project calls, written from its callers; the native runtime is absent.
package org.cef.callback;

public interface CefJSDialogCallback {
    void Continue(boolean success, String userInput);
}
