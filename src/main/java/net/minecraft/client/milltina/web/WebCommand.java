/*
 * Turns chat lines into browser actions and keeps the hotkey that toggles the browser. handle
 * claims three forms (.web, the pixiv command and .b pixiv) and routes them to open, close, login
 * and bind. The WINDOWS flag is read once and decides every route: VisionWeb or a GuiCefBrowser
 * screen on Windows, otherwise a single fallback WebBrowser made on first use. The cookie and
 * status methods start CefRuntime and wait for its READY state. onKey toggles the view with
 * bindKey, which bind writes and saves through ClientConfig.
 */
package net.minecraft.client.milltina.web;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import net.minecraft.client.ClientConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.util.ChatComponentText;

import org.cef.browser.MilltinaBrowser;
import org.lwjgl.input.Keyboard;

/** The {@code .web} and {@code pixiv} chat commands: open the browser window and manage its hotkey. */
public final class WebCommand {
    /**
     * The command word and also the word .b must be followed by: '.b pixiv F6' binds the key and
     * 'pixiv' opens the front page.
     */
    private static final String COMMAND = "pixiv";
    private static final String WEB = ".web";
    private static final String BIND = ".b";

    /** The pixiv front page. */
    static final String HOME = "https://www.pixiv.net/";

    /**
     * The page a fresh window opens: a centered search box. typed text
     * becomes an address when it looks like one, anything else a Google
     * search.
     */
    static final String START = "data:text/html;charset=utf-8,"
            + encode("<!doctype html><html><head><meta charset=utf-8>"
            + "<title>New tab</title><style>"
            + "html,body{margin:0;height:100%;background:#fff}"
            + "form{position:absolute;left:50%;top:38%;transform:translate(-50%,-50%);"
            + "width:min(560px,80vw)}"
            + "input{box-sizing:border-box;width:100%;height:44px;padding:0 18px;"
            + "border:1px solid #dadce0;border-radius:22px;"
            + "font:16px sans-serif;outline:none}"
            + "input:focus{border-color:#a0a4aa;"
            + "box-shadow:0 1px 6px rgba(32,33,36,.18)}</style></head>"
            + "<body><form id=f><input id=q autofocus autocomplete=off "
            + "placeholder='Search or type an address'></form>"
            + "<script>f.onsubmit=function(e){e.preventDefault();"
            + "var t=q.value.trim();if(!t)return;var u;"
            // localhost and bare IPv4 addresses go over http
            + "if(/^(localhost|[0-9]{1,3}(\\.[0-9]{1,3}){3})(:[0-9]{1,5})?([\\/?#]\\S*)?$/i.test(t))"
            + "u='http://'+t;"
            + "else if(/^(https?|file|about|chrome|view-source):/i.test(t))u=t;"
            + "else if(/^([^\\s.\\/?#:@]+\\.)+\\p{L}[\\p{L}0-9-]+"
            + "\\.?(:[0-9]{1,5})?([\\/?#]\\S*)?$/u.test(t))u='https://'+t;"
            + "else u='https://www.google.com/search?q='+encodeURIComponent(t);"
            + "location.href=u};q.focus()</script></body></html>");
    /** The pixiv sign-in page. */
    private static final String LOGIN = "https://accounts.pixiv.net/login";

    /** What {@link #parseKey} answers for a name that is no usable key. */
    private static final int NO_SUCH_KEY = -1;

    /**
     * Read once at class load. A missing os.name property falls back to empty and counts as not
     * Windows, which sends every path to the fallback browser.
     */
    private static final boolean WINDOWS = System.getProperty("os.name", "")
            .startsWith("Windows");

    /** The key that opens the browser, or {@code 0} when none is bound. */
    public static int bindKey = 0;
    public static int windowLeft;
    public static int windowTop;
    public static int windowWidth;
    public static int windowHeight;

    /** the fallback browser used off Windows, created on first use. */
    private static WebBrowser browser;

    private WebCommand() {
    }

    /**
     * Acts on {@code line} when it is a browser command.
     *
     * @return {@code true} when the browser claimed the command and the chat
     * line must not be sent; {@code false} to leave it alone
     */
    public static boolean handle(Minecraft minecraft, String line) {
        // Splits on runs of whitespace after trimming, so words[0] always exists (an empty line
        // gives one empty word) and sub is the lowercased second word or empty.
        String[] words = line.trim().split("\\s+");
        String sub = words.length > 1 ? words[1].toLowerCase(Locale.ROOT) : "";
        // Checked before the other two forms. .b is claimed only when pixiv follows, so '.b other'
        // returns false and goes out as chat.
        if (words[0].equalsIgnoreCase(BIND) && sub.equals(COMMAND)) {
            minecraft.ingameGUI.getChatGUI().func_146239_a(line);
            bind(minecraft, words);
            return true;
        }
        if (words[0].equalsIgnoreCase(WEB)) {
            minecraft.ingameGUI.getChatGUI().func_146239_a(line);
            // Cut by length from the trimmed line rather than taken from words, so an address
            // keeps its inner spaces: '.web cute cats' hands 'cute cats' to AddressBar.toUrl.
            String address = line.trim().substring(WEB.length()).trim();
            if (address.length() == 0) {
                // nothing shown yet: the start page; otherwise the current page again
                open(minecraft, currentAddress(minecraft).length() == 0 ? START : null);
            } else if (address.equalsIgnoreCase("close")) {
                // Only the single word close, in any case, closes; '.web close tab' is treated as
                // an address.
                close(minecraft);
            } else {
                open(minecraft, AddressBar.toUrl(address));
            }
            return true;
        }
        if (words[0].equalsIgnoreCase(COMMAND) && words.length <= 2
                && (sub.equals("") || sub.equals("login") || sub.equals("close"))) {
            minecraft.ingameGUI.getChatGUI().func_146239_a(line);
            if (sub.equals("login") && WINDOWS) {
                open(minecraft, LOGIN);
            } else if (sub.equals("login")) {
                login(minecraft);
            } else if (sub.equals("close")) {
                close(minecraft);
            } else {
                // a pixiv page already shown stays; otherwise the front page opens
                open(minecraft, currentAddress(minecraft).matches("https?://([^/]*\\.)?pixiv\\.net(/.*)?")
                        ? null : HOME);
            }
            return true;
        }
        return false;
    }

    /**
     * Opens or closes the window when the bound key is pressed, unless F3 is
     * held.
     */
    public static void onKey(Minecraft minecraft, int keyCode) {
        // Code 0 means unbound and is rejected first; otherwise an unbound key would match every
        // code-0 event.
        if (keyCode == 0 || keyCode != bindKey || Keyboard.isKeyDown(Keyboard.KEY_F3)) {
            return;
        }
        // the bound key toggles the active view
        if (VisionWeb.isActive()) {
            VisionWeb.close();
        } else {
            open(minecraft, null);
        }
    }


    /** Opens the browser on its current page. */
    public static void openPage(Minecraft minecraft) {
        open(minecraft, null);
    }

    /** Opens {@code url} in the browser. */
    public static void openUrl(Minecraft minecraft, String url) {
        open(minecraft, url);
    }

    /** True when the everyday browser can draw right now. */
    public static boolean browserRunning() {
        // Off Windows this returns false without asking CefRuntime. On Windows it is true only in
        // READY, not while starting and not after FAILED.
        return WINDOWS && CefRuntime.state() == CefRuntime.State.READY;
    }

    /** Opens the sign-in page: in the in-game browser on Windows, otherwise in the login window. */
    public static void openLogin(Minecraft minecraft) {
        if (WINDOWS) {
            open(minecraft, LOGIN);
        } else {
            login(minecraft);
        }
    }

    /**
     * Reads a cookie from the everyday browser's session, waiting for the
     * browser to be ready first.
     *
     * @param directory the directory the browser is installed in
     * @param url       the url to read cookies for
     * @param name      the cookie to read
     * @return the cookie's value
     * @throws IOException when the browser isn't there, won't start in time,
     *                     or won't answer
     */
    public static String browserCookie(File directory, String url, String name) throws IOException {
        waitForBrowser(directory);
        return MilltinaBrowser.cookie(url, name, 4_000L);
    }

    /** prepares the everyday browser and waits up to 40 seconds for it to be ready. */
    private static void waitForBrowser(File directory) throws IOException {
        if (!WINDOWS) {
            throw new IOException("the in-game browser runs on Windows only");
        }
        if (!CefRuntime.installed(directory)) {
            throw new IOException("the in-game browser isn't installed yet, open .web once");
        }
        // prepare runs once, and then the loop polls every 100 ms. FAILED is checked before the
        // deadline, so a failed start reports CefRuntime's status instead of a timeout.
        CefRuntime.prepare(directory);
        long deadline = System.currentTimeMillis() + 40_000L;
        while (CefRuntime.state() != CefRuntime.State.READY) {
            if (CefRuntime.state() == CefRuntime.State.FAILED) {
                throw new IOException(CefRuntime.status());
            }
            if (System.currentTimeMillis() > deadline) {
                throw new IOException("the browser took too long to start");
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException cancelled) {
                // Restores the interrupt flag before turning the interruption into an IOException,
                // so code further up can still see it.
                Thread.currentThread().interrupt();
                throw new IOException("interrupted");
            }
        }
    }

    /**
     * Reads the cookies the session holds for {@code url} as a
     * {@code Cookie:} header.
     *
     * @param directory the directory the browser is installed in
     * @param url       the url to read cookies for
     * @return the cookie header
     * @throws IOException when the browser isn't there, won't start in time,
     *                     or won't answer
     */
    public static String browserCookies(File directory, String url) throws IOException {
        waitForBrowser(directory);
        return MilltinaBrowser.cookieHeader(url, 4_000L);
    }

    /**
     * Brings the everyday engine up in the background, but only when it has
     * been installed before.
     *
     * @return true when the engine is ready, false otherwise
     */
    public static boolean prepareBrowser(File directory) {
        // Unlike waitForBrowser, this neither throws nor waits; an engine that was never installed
        // simply gives false.
        if (!WINDOWS || !CefRuntime.installed(directory)) {
            return false;
        }
        CefRuntime.prepare(directory);
        // Reports the state right after prepare, which can still be false during start-up;
        // waitForBrowser polls for that reason.
        return CefRuntime.state() == CefRuntime.State.READY;
    }

    /**
     * Says why the everyday browser has nothing to draw, empty when it can
     * draw: not on Windows, never installed, or not ready yet.
     */
    public static String browserStatus(File directory) {
        if (!WINDOWS) {
            return "Playing needs the in-game browser, Windows only";
        }
        if (!CefRuntime.installed(directory)) {
            return "Open .web once to install the in-game browser";
        }
        // Returns empty only in READY; in every other state the runtime's own status text is
        // passed on.
        return CefRuntime.state() == CefRuntime.State.READY ? "" : CefRuntime.status();
    }

    /**
     * Opens the browser on {@code url}, or on the current page when
     * {@code url} is null: through VisionWeb when it is wanted, otherwise the
     * CEF screen on Windows or the fallback browser elsewhere.
     */
    private static void open(Minecraft minecraft, String url) {
        // VisionWeb is tried only on Windows and only when it reports itself wanted; the current
        // screen is cleared before it opens.
        if (WINDOWS && VisionWeb.wanted(minecraft)) {
            minecraft.displayGuiScreen(null);
            VisionWeb.open(minecraft, url);
        } else if (WINDOWS) {
            // Windows without VisionWeb: a new GuiCefBrowser screen each time, given url
            // unchanged, null included. On the fallback path a null url becomes HOME, and the last
            // argument records whether a url was actually given.
            minecraft.displayGuiScreen(new GuiCefBrowser(url));
        } else {
            // the fallback browser opens the pixiv front page when no url is given
            minecraft.displayGuiScreen(new GuiWebBrowser(browser(minecraft),
                    url != null ? url : HOME, url != null));
        }
    }

    /** what the address bar shows for a page url: blank for data urls. */
    static String shownAddress(String url) {
        return url.startsWith("data:") ? "" : url;
    }

    /** URL-encodes {@code text} so it survives inside a data url. */
    private static String encode(String text) {
        try {
            // URLEncoder does form encoding, where a space becomes '+'. A data url does not turn
            // '+' back into a space, so each one is rewritten to %20. This runs while START is
            // built during class initialization.
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException cantHappen) {
            // Every Java platform must support UTF-8, so this exception is not expected.
            throw new IllegalStateException(cantHappen);
        }
    }

    /** The address the browser is currently on, {@code ""} when not open yet. */
    private static String currentAddress(Minecraft minecraft) {
        if (WINDOWS) {
            // On Windows the answer comes from GuiCefBrowser, and the fallback browser is neither
            // consulted nor created.
            return GuiCefBrowser.address();
        }
        // Reads the field rather than calling browser(), so asking for the address never creates
        // the fallback browser.
        return browser == null ? "" : browser.pageUrl();
    }

    /** Shows or sets the pixiv key. */
    private static void bind(Minecraft minecraft, String[] words) {
        // With just '.b pixiv', the current binding is shown and nothing changes.
        if (words.length == 2) {
            print(minecraft, bindKey == 0
                    ? "No pixiv key. Set one with .b pixiv <key>"
                    : "pixiv key: " + keyName(bindKey));
            return;
        }

        // Any word count other than three skips parsing: '.b pixiv F6 x' gets the usage line, like
        // an unknown key name.
        int key = words.length == 3 ? parseKey(words[2]) : NO_SUCH_KEY;
        if (key == NO_SUCH_KEY) {
            print(minecraft, "Usage: .b pixiv <key>, for example F6, P or MOUSE4. none clears it");
            return;
        }

        // Escape and right shift are refused before anything is stored, so the saved binding never
        // holds them.
        if (key == Keyboard.KEY_ESCAPE || key == Keyboard.KEY_RSHIFT) {
            print(minecraft, keyName(key) + " is taken by the game menus");
            return;
        }

        // The binding is stored, then saved. 'none' parses to 0, which clears the binding and is
        // saved the same way.
        bindKey = key;
        ClientConfig.saveConfig();
        print(minecraft, key == 0 ? "pixiv key cleared" : "pixiv key: " + keyName(key));
    }

    /**
     * Reads a key name to a key code: a {@link Keyboard} name or a mouse
     * button ({@code MOUSE3}..{@code MOUSE99}, stored as negative codes),
     * {@code 0} for {@code none}, or {@link #NO_SUCH_KEY}.
     */
    private static int parseKey(String name) {
        // Uppercased first, so 'none', the mouse form and Keyboard.getKeyIndex all match in any
        // case.
        String upper = name.toUpperCase(Locale.ROOT);
        if (upper.equals("NONE")) {
            return 0;
        }
        if (upper.matches("MOUSE[0-9]{1,2}")) {
            // Mouse names count from 1 and buttons from 0, and codes are shifted down by 100:
            // MOUSE4 gives button 3 and code -97, and MOUSE99 gives -2. MOUSE0, MOUSE1 and MOUSE2
            // give buttons below 2 and are refused, so -1 is never produced and stays free for
            // NO_SUCH_KEY.
            int button = Integer.parseInt(upper.substring("MOUSE".length())) - 1;
            return button < 2 ? NO_SUCH_KEY : button - 100;
        }
        // A name getKeyIndex does not know comes back as KEY_NONE and is reported as NO_SUCH_KEY.
        // 'MOUSE100' fails the two-digit pattern and ends up here too.
        int code = Keyboard.getKeyIndex(upper);
        return code == Keyboard.KEY_NONE ? NO_SUCH_KEY : code;
    }

    /** Names a bound code: a keyboard key or {@code MOUSE#}. */
    private static String keyName(int code) {
        // Undoes parseKey's shift: -97 + 101 gives MOUSE4.
        return code < 0 ? "MOUSE" + (code + 101) : Keyboard.getKeyName(code);
    }

    /** The fallback browser, created on first use and shut down with the game. */
    private static WebBrowser browser(Minecraft minecraft) {
        // Created once, with a 'web-profile' folder under the game directory. The shutdown hook is
        // added only on that first creation, so a single hook exists however often this is called.
        if (browser == null) {
            WebBrowser created = new WebBrowser(new File(minecraft.mcDataDir, "web-profile"));
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                public void run() {
                    created.shutdown();
                }
            }, "Web browser shutdown"));
            browser = created;
        }
        return browser;
    }

    /**
     * Shows the fallback browser's login window on its own thread, since
     * opening it blocks until it is closed.
     */
    private static void login(Minecraft minecraft) {
        // The browser is fetched, and created if needed, on the calling thread before the worker
        // starts; the worker only uses the captured instance.
        final WebBrowser current = browser(minecraft);
        print(minecraft, "Log in in the window that opened, close it, then run " + COMMAND);
        Thread loaded = new Thread(new Runnable() {
            public void run() {
                try {
                    current.login("https://accounts.pixiv.net/login");
                } catch (IOException failed) {
                    // Failures are only logged to stderr, since the chat message was already
                    // printed.
                    System.err.println("[Web] Login window failed: " + failed.getMessage());
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }, "Web browser login");
        // Daemon, so a login window left open does not keep the JVM from exiting.
        loaded.setDaemon(true);
        loaded.start();
    }

    /** Closes the browser: the CEF one on Windows, otherwise shuts the fallback one down in the background. */
    private static void close(Minecraft minecraft) {
        // The message is printed first, whichever browser path follows.
        print(minecraft, "Browser closed");
        if (WINDOWS) {
            GuiCefBrowser.closeBrowser();
            return;
        }
        // browser() creates the fallback browser when none exists yet, so closing before anything
        // opened builds one and then shuts it down.
        final WebBrowser current = browser(minecraft);
        Thread shutdown = new Thread(new Runnable() {
            public void run() {
                current.shutdown();
            }
        }, "Web browser close");
        // Daemon, so the JVM can exit while shutdown is still running.
        shutdown.setDaemon(true);
        shutdown.start();
    }

    private static void print(Minecraft minecraft, String text) {
        minecraft.ingameGUI.getChatGUI().func_146227_a(new ChatComponentText(text));
    }
}
