// Stand-in for the JCEF library API (not the real library): only the members this project calls, written from its callers; the native runtime is absent.
package org.cef.handler;

import java.awt.Rectangle;

/** The screen a windowless page believes it is shown on; without the native runtime nothing reads it. */
public class CefScreenInfo {
    public void Set(double scale, int depth, int depthPerComponent, boolean monochrome, Rectangle rect, Rectangle available) {
    }
}
