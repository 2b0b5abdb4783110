// Stand-in for the JCEF library API (not the real library): only the members this project calls, written from its callers; the native runtime is absent.
package org.cef;

/** The one CEF instance. Without the native runtime it never starts: startup throws as a missing library would. */
public class CefApp {
    public enum CefAppState { NONE, INITIALIZED }

    private CefApp() {
    }

    static UnsatisfiedLinkError missing() {
        return new UnsatisfiedLinkError("the JCEF native runtime is not part of this build");
    }

    public static CefAppState getState() {
        return CefAppState.NONE;
    }

    public static boolean startup(String[] args) {
        throw missing();
    }

    public static CefApp getInstance(String[] args, CefSettings settings) {
        throw missing();
    }

    public CefClient createClient() {
        throw missing();
    }

    public void doMessageLoopWork(long delayMs) {
        throw missing();
    }
}
