// Stand-in for the JCEF library API (not the real library): only the members this project calls, written from its callers; the native runtime is absent.
package org.cef.callback;

/** What a context menu was opened on; the project reads nothing from it. */
public interface CefContextMenuParams {
}
