// Stand-in for the JCEF library API (not the real library): only the members this project calls, written from its callers; the native runtime is absent.
package org.cef.network;

/** A request a page is about to make. */
public abstract class CefRequest {
    public abstract String getURL();
}
