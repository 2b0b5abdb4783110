// Stand-in for the JCEF library API (not the real library): only the members this project calls, written from its callers; the native runtime is absent.
package org.cef.misc;

/** A boolean a callback can set for its caller; the project only passes it on. */
public class BoolRef {
}
