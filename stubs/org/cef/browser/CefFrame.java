// Stand-in for the JCEF library API (not the real library): only the members this project calls, written from its callers; the native runtime is absent.
package org.cef.browser;

/** A frame of a page. */
public interface CefFrame {
    boolean isMain();

    void executeJavaScript(String code, String url, int line);
}
