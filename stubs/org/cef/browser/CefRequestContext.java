// Stand-in for the JCEF library API (not the real library): only the members this project calls, written from its callers; the native runtime is absent.
package org.cef.browser;

/** The cookie and cache context a browser belongs to; the project only passes it on. */
public class CefRequestContext {
}
