// Stand-in for the JCEF library API (not the real library): only the members this project calls, written from its callers; the native runtime is absent.
package org.cef.network;

/** One stored cookie. */
public class CefCookie {
    public String name;
    public String value;
}
