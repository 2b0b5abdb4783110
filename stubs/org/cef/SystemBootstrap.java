// Stand-in for the JCEF library API (not the real library): only the members this project calls, written from its callers; the native runtime is absent.
package org.cef;

/** Where the native libraries come from; the stand-in keeps the loader but has no library to load with it. */
public class SystemBootstrap {
    public interface Loader {
        void loadLibrary(String name);
    }

    static Loader loader;

    public static void setLoader(Loader next) {
        loader = next;
    }
}
