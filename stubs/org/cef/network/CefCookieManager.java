// Stand-in for the JCEF library API (not the real library): only the members this project calls, written from its callers; the native runtime is absent.
package org.cef.network;

import org.cef.callback.CefCookieVisitor;

/** The cookie store. Without the native runtime there is none, so getGlobalManager answers null. */
public abstract class CefCookieManager {
    public static CefCookieManager getGlobalManager() {
        return null;
    }

    public abstract boolean visitUrlCookies(String url, boolean includeHttpOnly, CefCookieVisitor visitor);
}
