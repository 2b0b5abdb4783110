/*
 * Brings up the CEF runtime the in-game browser draws with. Its files live in a "jcef" folder
 * under the game directory; installed() checks for the native library there. prepare() starts
 * the runtime once, on a daemon thread, through MilltinaBrowser.start, and state() and status()
 * report how far it got. Nothing here fetches the runtime: without its files prepare() ends in
 * FAILED and status() says where they are missing, so the callers show that text instead of a page.
 */
package net.minecraft.client.milltina.web;

import java.io.File;
import java.util.Locale;

import org.cef.browser.MilltinaBrowser;

/** The state of the one CEF runtime shared by every page. */
public final class CefRuntime {
    /** IDLE before the first prepare, STARTING while MilltinaBrowser.start runs, then READY or FAILED. */
    public enum State {
        IDLE,
        STARTING,
        READY,
        FAILED
    }

    private static final boolean WINDOWS = System.getProperty("os.name", "").startsWith("Windows");

    /** The folder under the game directory that holds the runtime's files. */
    private static final String FOLDER = "jcef";

    private static volatile State state = State.IDLE;
    private static volatile String status = "";

    /** Set once a start was attempted; a failed start is not retried in the same run. */
    private static boolean started;

    private CefRuntime() {
    }

    /** The runtime folder for a game directory. */
    static File folder(File gameDir) {
        return new File(gameDir, FOLDER);
    }

    /** Whether the runtime's native library is in the runtime folder under {@code gameDir}. */
    public static boolean installed(File gameDir) {
        return new File(folder(gameDir), WINDOWS ? "jcef.dll" : "libjcef.so").isFile();
    }

    public static State state() {
        return state;
    }

    /** Why no page can be drawn yet, or empty when the runtime is READY. */
    public static String status() {
        return status;
    }

    /**
     * Starts the runtime in the background once it is installed. Later calls do nothing while it
     * starts, once it runs, or after a start failed; a missing runtime is checked again on each call.
     */
    public static synchronized void prepare(File gameDir) {
        if (started) {
            return;
        }
        final File dir = folder(gameDir);
        if (!installed(gameDir)) {
            state = State.FAILED;
            status = "The in-game browser is not installed (no runtime in " + dir.getPath() + ")";
            return;
        }
        started = true;
        state = State.STARTING;
        status = "Starting the in-game browser...";
        final File cache = new File(gameDir, "jcef-cache");
        Thread starter = new Thread(new Runnable() {
            public void run() {
                String error;
                try {
                    error = MilltinaBrowser.start(dir, cache, Locale.getDefault().toLanguageTag(), new String[0]);
                } catch (Throwable failed) {
                    error = failed.toString();
                }
                // status is written before state, so a caller that sees READY or FAILED also
                // reads the matching text.
                if (error == null) {
                    status = "";
                    state = State.READY;
                } else {
                    status = "The in-game browser failed to start: " + error;
                    state = State.FAILED;
                }
            }
        }, "CEF runtime start");
        starter.setDaemon(true);
        starter.start();
    }
}
