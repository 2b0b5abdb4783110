// Stand-in for the JCEF library API (not the real library): only the members this project calls, written from its callers; the native runtime is absent.
package org.cef;

/** Per-browser settings. */
public class CefBrowserSettings {
    public int windowless_frame_rate;
}
