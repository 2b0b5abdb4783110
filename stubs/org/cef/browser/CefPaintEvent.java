// Stand-in for the JCEF library API (not the real library): only the members this project calls, written from its callers; the native runtime is absent.
package org.cef.browser;

/** A paint handed to paint listeners; the project registers none. */
public class CefPaintEvent {
}
