package org.cef.browser;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.cef.CefApp;
import org.cef.CefBrowserSettings;
import org.cef.CefClient;
import org.cef.CefSettings;
import org.cef.SystemBootstrap;
import org.cef.callback.CefContextMenuParams;
import org.cef.callback.CefCookieVisitor;
import org.cef.callback.CefDragData;
import org.cef.callback.CefJSDialogCallback;
import org.cef.callback.CefMenuModel;
import org.cef.handler.CefContextMenuHandlerAdapter;
import org.cef.handler.CefDisplayHandlerAdapter;
import org.cef.handler.CefJSDialogHandler;
import org.cef.handler.CefJSDialogHandlerAdapter;
import org.cef.handler.CefLifeSpanHandlerAdapter;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefRenderHandler;
import org.cef.handler.CefRequestHandlerAdapter;
import org.cef.handler.CefScreenInfo;
import org.cef.misc.BoolRef;
import org.cef.network.CefCookie;
import org.cef.network.CefCookieManager;
import org.cef.network.CefRequest;

/**
 * A windowless Chromium page. One CEF instance serves all pages; each page renders into pictures that the game takes
 * and draws.
 */
public final class MilltinaBrowser extends CefBrowser_N implements CefRenderHandler {

    /**
     * A double-buffered picture of a page: paints collect in the back buffer, and a take swaps it to the front.
     */
    public static final class Frame {

        private Buffer front = new Buffer();
        private Buffer back = new Buffer();

        /**
         * Where <b>back</b> still lacks what the last swap put in <b>front</b>.
         */
        private final Box stale = new Box();

        /**
         * What the paints since the last swap changed.
         */
        private final Box pending = new Box();

        /**
         * <b>true</b> when <b>back</b> holds a paint that has not been taken yet.
         */
        private boolean fresh;

        /**
         * What has changed on the picture since it was last taken.
         */
        private final Box region = new Box();

        public ByteBuffer pixels() {
            return front.data;
        }

        public int width() {
            return front.width;
        }

        public int height() {
            return front.height;
        }

        /**
         * Yes when part of the picture has changed and not been taken yet.
         *
         * @return
         *         {@code true} when picture should be drawn
         */
        public boolean changed() {
            return front.data != null && !region.empty();
        }

        /**
         * The bounds of the changed part of the picture.
         */
        public int dirtyLeft() {
            return region.left;
        }

        public int dirtyTop() {
            return region.top;
        }

        public int dirtyRight() {
            return region.right;
        }

        public int dirtyBottom() {
            return region.bottom;
        }

        /**
         * Called once the game has taken the changed part, so it is not given a second time.
         */
        public void taken() {
            region.clear();
        }

        /**
         * Collects a paint into the back buffer.
         */
        private void paint(ByteBuffer source, int width, int height, Rectangle[] dirty) {
            Buffer back = this.back;
            int size = width * height * 4;

            if (back.data != null && back.width == width && back.height == height) {
                // Copies only what changed.
                for (Rectangle rect : dirty) {
                    copy(source, back, rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
                    pending.add(Math.max(0, rect.x), Math.max(0, rect.y),
                            Math.min(width, rect.x + rect.width), Math.min(height, rect.y + rect.height));
                }

                // Brings back up to date with what the last swap put in front.
                if (!stale.empty()) {
                    copy(source, back, stale.left, stale.top, stale.right, stale.bottom);
                    stale.clear();
                }
            } else {
                if (back.data == null || back.data.capacity() < size) {
                    // The buffer is reused while it is big enough.
                    back.data = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
                }

                back.width = width;
                back.height = height;

                back.data.clear();
                ByteBuffer pixels = source.duplicate();
                pixels.clear();
                pixels.limit(size);

                back.data.put(pixels);
                back.data.clear();

                stale.clear();
                pending.clear();
                pending.add(0, 0, width, height);
            }

            fresh = true;
        }

        /**
         * Copies one rectangle, clipped to the buffer, row by row.
         */
        private static void copy(ByteBuffer source, Buffer back, int left, int top, int right, int bottom) {
            int x1 = Math.max(0, left), y1 = Math.max(0, top);
            int x2 = Math.min(back.width, right), y2 = Math.min(back.height, bottom);
            if (x2 <= x1 || y2 <= y1) return;

            ByteBuffer from = source.duplicate();
            ByteBuffer to = back.data.duplicate();
            int bytes = (x2 - x1) * 4;
            for (int y = y1; y < y2; y++) {
                int offset = (y * back.width + x1) * 4;
                from.limit(offset + bytes).position(offset);
                to.limit(offset + bytes).position(offset);
                to.put(from);
            }
        }

        /**
         * Takes the picture that was collected, so the next one is collected while this one is drawn.
         */
        private void swap() {
            // Nothing was collected since the last take.
            if (!fresh)
                return;

            Buffer temp = front;
            front = back;
            back = temp;

            // A change of size marks the whole picture as changed.
            region.add(pending);
            if (temp.width != front.width || temp.height != front.height) region.add(0, 0, front.width, front.height);

            stale.clear();
            stale.add(pending);
            pending.clear();

            fresh = false;
        }

        /**
         * Drops what was collected, for a popup that was hidden.
         */
        private void reset() {
            back.width = back.height = 0;
            stale.clear();
            pending.clear();
            fresh = false;
        }
    }

    /**
     * One picture's pixels and size.
     */
    private static final class Buffer {

        ByteBuffer data;
        int width, height;
    }

    /**
     * The area of the picture that has changed, which is one rectangle even when CEF gives back many.
     */
    private static final class Box {

        int left, top, right, bottom;

        boolean empty() {
            return right <= left || bottom <= top;
        }

        void clear() {
            left = top = right = bottom = 0;
        }

        void add(int left, int top, int right, int bottom) {
            if (right <= left || bottom <= top) return;
            if (empty()) {
                this.left = left;
                this.top = top;
                this.right = right;
                this.bottom = bottom;
            } else {
                this.left = Math.min(this.left, left);
                this.top = Math.min(this.top, top);
                this.right = Math.max(this.right, right);
                this.bottom = Math.max(this.bottom, bottom);
            }
        }

        void add(Box box) {
            add(box.left, box.top, box.right, box.bottom);
        }
    }

    // Button indexes and modifiers the game passes in, and the AWT buttons and held-button masks they stand for.
    public static final int BUTTON_LEFT = 0;
    public static final int BUTTON_RIGHT = 1;
    public static final int BUTTON_MIDDLE = 2;
    public static final int SHIFT = KeyEvent.SHIFT_DOWN_MASK;
    public static final int CTRL = KeyEvent.CTRL_DOWN_MASK;
    public static final int ALT = KeyEvent.ALT_DOWN_MASK;
    private static final int[] BUTTONS = {MouseEvent.BUTTON1, MouseEvent.BUTTON3, MouseEvent.BUTTON2};
    private static final int[] BUTTON_MASKS = {InputEvent.BUTTON1_DOWN_MASK, InputEvent.BUTTON3_DOWN_MASK,
            InputEvent.BUTTON2_DOWN_MASK};

    private static final boolean WINDOWS = System.getProperty("os.name", "").startsWith("Windows");

    /**
     * KeyEvent's private scancode field, set through reflection.
     */
    private static final Field SCANCODE = scancodeField();

    private final Component component = new Canvas();
    private final ReentrantLock lock = new ReentrantLock();
    private final Frame view = new Frame();
    private final Frame popup = new Frame();

    // The popup (select lists and the like) as CEF last reported it.
    private Rectangle popupRect;
    private boolean popupShown;

    // The popup as it was at the last take.
    private boolean takenPopupShown;
    private Rectangle takenPopupPlace;

    private volatile int pixelWidth = 1, pixelHeight = 1;
    // Device pixels per CSS pixel.
    private volatile double scale = 1;

    // Kept from CEF's callbacks, so any thread can read them.
    private volatile String url = "";
    private volatile String title = "";
    private volatile boolean loading;
    private volatile boolean closed;
    private volatile boolean editing;
    // When the main frame last failed to load, and whether nothing was opened since.
    private volatile long failedAt;
    private volatile boolean loadFailed;

    /**
     * Whether the page failed to load at least {@code millis} ago and nothing was opened since.
     */
    public boolean failedFor(long millis) {
        return loadFailed && System.currentTimeMillis() - failedAt >= millis;
    }

    public String address() {
        return url;
    }

    public String pageTitle() {
        return title;
    }

    public boolean busy() {
        return loading;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    /**
     * Whether a text field has the focus, as the page last reported.
     */
    public boolean editing() {
        return editing;
    }

    /**
     * Takes the focus away from the page's focused element, and forgets at once that a field was being edited.
     */
    public void blur() {
        editing = false;

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                CefFrame frame = getMainFrame();
                if (frame == null || closed) return;

                frame.executeJavaScript(
                        "(function(){var e=document.activeElement;if(e&&e!==document.body&&e.blur)e.blur();})()",
                        "", 0);
            }
        });
    }

    /**
     * Asks the page whether a text field has the focus. The answer comes back as a console message.
     */
    public void checkEditing() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                CefFrame frame = getMainFrame();
                if (frame == null || closed) return;

                frame.executeJavaScript(EDITING_CHECK, "", 0);
            }
        });
    }

    // The answer is logged to the console with this mark, which onConsoleMessage picks out.
    private static final String EDITING_MARK = "\u0001milltina-editing:";
    private static final String EDITING_CHECK =
            "(function(){var e=document.activeElement;"
                    + "while(e&&e.shadowRoot&&e.shadowRoot.activeElement)e=e.shadowRoot.activeElement;"
                    + "var t=e?e.tagName:'';"
                    + "var on=!!e&&(e.isContentEditable||t=='TEXTAREA'||t=='IFRAME'||t=='SELECT'"
                    + "||(t=='INPUT'&&!/^(button|submit|checkbox|radio|range|color|file|image|reset|hidden)$/i.test(e.type)));"
                    + "console.log('" + EDITING_MARK + "'+(on?1:0));})()";

    public void js(final String code) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                CefFrame frame = getMainFrame();
                if (frame == null || closed) return;

                frame.executeJavaScript(code, "", 0);
            }
        });
    }

    // Console messages with this mark are kept as the page's latest note.
    public static final String NOTE_MARK = "\u0001milltina-note:";
    private volatile String note;

    public String note() {
        return note;
    }

    /**
     * The Cookie header for an address: every cookie stored for it.
     */
    public static String cookieHeader(final String url, long timeout) {
        // Only once Chromium has started.
        if (app == null || CefApp.getState() != CefApp.CefAppState.INITIALIZED) return "";

        final StringBuilder header = new StringBuilder();
        final CountDownLatch done = new CountDownLatch(1);

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                try {
                    CefCookieManager manager = CefCookieManager.getGlobalManager();
                    if (manager == null || !manager.visitUrlCookies(url, true,
                            new CefCookieVisitor() {

                                @Override
                                public boolean visit(CefCookie cookie, int count, int total, BoolRef delete) {
                                    synchronized (header) {
                                        if (header.length() > 0) header.append("; ");
                                        header.append(cookie.name).append('=').append(cookie.value);
                                    }

                                    if (count >= total - 1) done.countDown();
                                    return true;
                                }
                            }))
                        done.countDown();
                } catch (Throwable e) {
                    System.err.println("[Web] Reading cookies failed: " + e);
                    done.countDown();
                }
            }
        });

        try {
            done.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        synchronized (header) {
            return header.toString();
        }
    }

    /**
     * One cookie stored for an address, by its name, or null.
     */
    public static String cookie(final String url, final String name, long timeout) {
        if (app == null || CefApp.getState() != CefApp.CefAppState.INITIALIZED) return null;

        final String[] found = new String[1];
        final CountDownLatch done = new CountDownLatch(1);

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                try {
                    CefCookieManager manager = CefCookieManager.getGlobalManager();
                    if (manager == null || !manager.visitUrlCookies(url, true,
                            new CefCookieVisitor() {

                                @Override
                                public boolean visit(CefCookie cookie, int count, int total, BoolRef delete) {
                                    if (name.equals(cookie.name)) found[0] = cookie.value;
                                    if (count >= total - 1) done.countDown();
                                    return true;
                                }
                            }))
                        done.countDown();
                } catch (Throwable e) {
                    System.err.println("[Web] Reading cookies failed: " + e);
                    done.countDown();
                }
            }
        });

        try {
            done.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return found[0];
    }

    // The one CEF instance, or why it could not start.
    private static CefApp app;
    private static String startError;

    // Which thread paints arrive on: 0 not known yet, 1 the AWT thread (the message loop is then pumped each
    // frame), 2 another thread.
    private static volatile int paintThread;

    // At most one pump waits on the AWT queue at a time.
    private static final AtomicBoolean pumpQueued = new AtomicBoolean();

    // CEF's native message loop step, looked up once through reflection.
    private static Method doWork;
    private static boolean doWorkLooked;

    private static final Runnable PUMP = new Runnable() {

        @Override
        public void run() {
            countPump(System.nanoTime() - pumpQueuedAt);
            pumpQueued.set(false);
            CefApp app = MilltinaBrowser.app;

            // CEF may have shut down before this ran.
            if (app == null || CefApp.getState() != CefApp.CefAppState.INITIALIZED) return;

            // The native step is called directly when it can be found, CEF's own doMessageLoopWork otherwise.
            try {
                if (!doWorkLooked) {
                    doWorkLooked = true;
                    doWork = CefApp.class.getDeclaredMethod("N_DoMessageLoopWork");
                    doWork.setAccessible(true);
                }
                if (doWork != null) {
                    doWork.invoke(app);
                    return;
                }
            } catch (Throwable ignored) {
                doWork = null;
            }

            app.doMessageLoopWork(0);
        }
    };

    /**
     * Queues one step of CEF's message loop on the AWT thread, when pictures arrive there.
     */
    public static void pump() {
        if (paintThread == 0 && gpuPages) {
            int thread = MilltinaGpu.paintThread();
            if (thread != 0) {
                paintThread = thread;
                System.out.println("[Web] GPU pictures arrive "
                        + (thread == 1 ? "on the AWT thread, pumping each frame" : "on another thread"));
            }
        }
        if (app != null && paintThread == 1 && pumpQueued.compareAndSet(false, true)) {
            pumpQueuedAt = System.nanoTime();
            SwingUtilities.invokeLater(PUMP);
        }
    }

    /**
     * Starts CEF once for the whole program, with its files in {@code dir} and its cache in {@code cache}. Returns
     * null when it runs, or why it could not start.
     */
    public static synchronized String start(final File dir, File cache, String locale, String[] args) {
        if (app != null) return null;
        if (startError != null) return startError;

        String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[all.length - 1] = "--accept-lang=" + locale + "," + locale.split("-")[0];

        SystemBootstrap.setLoader(new SystemBootstrap.Loader() {

            @Override
            public void loadLibrary(String name) {
                if (name.equals("jcef")) System.loadLibrary("jawt");

                // Loaded from dir when it is there, from the library path otherwise.
                File file = new File(dir, WINDOWS ? name + ".dll" : "lib" + name + ".so");
                if (file.isFile()) System.load(file.getAbsolutePath());
                else System.loadLibrary(name);
            }
        });

        try {
            if (!CefApp.startup(all)) {
                startError = "CEF startup failed";
                return startError;
            }

            CefSettings settings = new CefSettings();
            settings.windowless_rendering_enabled = true;
            settings.browser_subprocess_path = new File(dir, WINDOWS ? "jcef_helper.exe" : "jcef_helper")
                    .getAbsolutePath();
            settings.resources_dir_path = dir.getAbsolutePath();
            settings.locales_dir_path = new File(dir, "locales").getAbsolutePath();
            settings.root_cache_path = cache.getAbsolutePath();
            settings.cache_path = cache.getAbsolutePath();

            // Keeps session cookies between runs.
            settings.persist_session_cookies = true;

            settings.locale = locale;
            settings.log_file = new File(cache, "cef.log").getAbsolutePath();
            // Only warnings and worse go to the log.
            settings.log_severity = CefSettings.LogSeverity.LOGSEVERITY_WARNING;

            app = CefApp.getInstance(all, settings);

            // Making a client brings CEF up; this one is not needed.
            app.createClient().dispose();

            if (CefApp.getState() != CefApp.CefAppState.INITIALIZED) {
                startError = "CEF did not initialize (" + CefApp.getState() + ")";
                app = null;
                return startError;
            }

            // Sets up GPU drawing on Windows.
            if (WINDOWS) MilltinaGpu.install(dir);

            return null;
        } catch (Throwable e) {
            startError = e.toString();
            app = null;
            return startError;
        }
    }

    /**
     * Makes a page of the given size in device pixels. With {@code gpu}, on Windows the page is drawn on the GPU when
     * the hook takes.
     */
    public static MilltinaBrowser create(final String address, int width, int height, final double scale, int fps,
            boolean gpu) {
        CefClient client = app.createClient();

        CefBrowserSettings settings = new CefBrowserSettings();
        settings.windowless_frame_rate = fps;

        final MilltinaBrowser browser = new MilltinaBrowser(client, address, settings);
        browser.scale = scale;
        browser.pixelWidth = Math.max(1, width);
        browser.pixelHeight = Math.max(1, height);
        browser.handle(client);

        final boolean want = gpu && WINDOWS && MilltinaGpu.prepare();

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (!want) {
                    browser.createImmediately();
                    return;
                }

                // The hook is armed only while this browser is created.
                MilltinaGpu.arm(true);
                browser.createImmediately();
                int armed = MilltinaGpu.armResult();
                MilltinaGpu.arm(false);

                if (armed == 1) {
                    browser.gpu = true;
                    gpuPages = true;
                    System.out.println("[Web] Page drawn on the GPU");
                } else {
                    MilltinaGpu.off(armed == 0
                            ? "the browser was made without passing the hook" : MilltinaGpu.why());
                }
            }
        });

        return browser;
    }

    private MilltinaBrowser(CefClient client, String url, CefBrowserSettings settings) {
        super(client, url, null, null, null, settings);
        this.url = url;
    }

    private volatile boolean gpu;

    public boolean gpu() {
        return gpu;
    }

    /**
     * Takes the GPU frame into {@code out}. -2 means GPU drawing failed, and it is turned off.
     */
    public int gpuFrame(int[] out) {
        int state = MilltinaGpu.frame(out);
        if (state == -2) MilltinaGpu.off(MilltinaGpu.why());
        return state;
    }

    public void forget() {
        if (gpu) MilltinaGpu.reset();
    }

    /**
     * The page's size in device pixels.
     */
    public int pixelWidth() {
        return pixelWidth;
    }

    public int pixelHeight() {
        return pixelHeight;
    }

    public double scale() {
        return scale;
    }

    private void handle(CefClient client) {
        // Keeps the page's state as CEF reports it.
        client.addDisplayHandler(new CefDisplayHandlerAdapter() {

            @Override
            public void onAddressChange(CefBrowser browser, CefFrame frame, String value) {
                if (frame == null || frame.isMain()) url = value;
            }

            @Override
            public void onTitleChange(CefBrowser browser, String value) {
                title = value;
            }

            @Override
            public boolean onConsoleMessage(CefBrowser browser, CefSettings.LogSeverity level, String text, String file,
                    int line) {
                if (text != null && text.startsWith(EDITING_MARK)) {
                    editing = text.endsWith("1");
                    return true;
                }
                if (text != null && text.startsWith(NOTE_MARK)) {
                    note = text.substring(NOTE_MARK.length());
                    return true;
                }
                return false;
            }
        });

        client.addLoadHandler(new CefLoadHandlerAdapter() {

            @Override
            public void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack,
                    boolean canGoForward) {
                loading = isLoading;
            }

            @Override
            public void onLoadError(CefBrowser browser, CefFrame frame, CefLoadHandler.ErrorCode code, String text,
                    String failedUrl) {
                // ERR_ABORTED is a navigation replaced by another, not a failure.
                if (frame != null && frame.isMain() && code != CefLoadHandler.ErrorCode.ERR_ABORTED) {
                    System.out.println("[Web] load failed: " + code + " " + text + " " + shortUrl(failedUrl));
                    failedAt = System.currentTimeMillis();
                    loadFailed = true;
                }
            }
        });

        client.addRequestHandler(new CefRequestHandlerAdapter() {

            @Override
            public boolean onBeforeBrowse(CefBrowser browser, CefFrame frame, CefRequest request, boolean userGesture,
                    boolean isRedirect) {
                // Only main-frame navigations are logged.
                if (frame != null && frame.isMain() && request != null) {
                    loadFailed = false;
                    System.out.println("[Web] going to " + shortUrl(request.getURL())
                            + (userGesture ? " (click)" : "") + (isRedirect ? " (redirect)" : ""));
                }
                return false;
            }

            @Override
            public boolean onOpenURLFromTab(CefBrowser browser, CefFrame frame, String targetUrl, boolean userGesture) {
                // There is only one tab, so a link for another tab opens here.
                System.out.println("[Web] link for another tab " + shortUrl(targetUrl) + ", opening it here");
                if (targetUrl != null && targetUrl.length() > 0) SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        browser.loadURL(targetUrl);
                    }
                });
                return true;
            }
        });

        client.addLifeSpanHandler(new CefLifeSpanHandlerAdapter() {

            @Override
            public void onAfterCreated(CefBrowser browser) {
                // The focus is given once the browser exists.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        browser.setFocus(true);
                    }
                });
            }

            @Override
            public boolean onBeforePopup(CefBrowser browser, CefFrame frame, String targetUrl, String targetFrameName) {
                // A new window has nowhere to go, so its address opens in this page.
                System.out.println("[Web] new-tab link " + shortUrl(targetUrl) + ", opening it here");
                if (targetUrl != null && targetUrl.length() > 0 && !targetUrl.startsWith("about:blank")) {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            browser.loadURL(targetUrl);
                        }
                    });
                }
                return true;
            }
        });

        // No context menu.
        client.addContextMenuHandler(new CefContextMenuHandlerAdapter() {

            @Override
            public void onBeforeContextMenu(CefBrowser browser, CefFrame frame, CefContextMenuParams params,
                    CefMenuModel model) {
                model.clear();
            }
        });

        // No dialog can be shown: alerts are dismissed, confirmations and prompts cancelled.
        client.addJSDialogHandler(new CefJSDialogHandlerAdapter() {

            @Override
            public boolean onJSDialog(CefBrowser browser, String originUrl, CefJSDialogHandler.JSDialogType type,
                    String message, String prompt, CefJSDialogCallback callback, BoolRef removeDefault) {
                boolean cefDialog = type != CefJSDialogHandler.JSDialogType.JSDIALOGTYPE_CONFIRM
                        && type != CefJSDialogHandler.JSDialogType.JSDIALOGTYPE_PROMPT;
                callback.Continue(cefDialog, prompt);
                return true;
            }

            @Override
            public boolean onBeforeUnloadDialog(CefBrowser browser, String message, boolean isReload,
                    CefJSDialogCallback callback) {
                // Leaving is agreed to.
                callback.Continue(true, "");
                return true;
            }
        });
    }

    /**
     * Swaps in what was collected, without waiting for a paint in progress.
     *
     * @return
     *         false when a paint held the lock and nothing was taken
     */
    public boolean take() {
        if (!lock.tryLock()) return false;

        try {
            view.swap();
            popup.swap();

            // The popup's state is kept as of this take.
            takenPopupShown = popupShown && popup.front.data != null;
            Rectangle rect = popupRect;
            takenPopupPlace = rect == null ? null
                    : new Rectangle((int) Math.round(rect.x * scale), (int) Math.round(rect.y * scale),
                            popup.front.width, popup.front.height);

            return true;
        } finally {
            lock.unlock();
        }
    }

    public Frame view() {
        return view;
    }

    /**
     * The popup's picture, or null when no popup was shown at the last take.
     */
    public Frame popup() {
        return takenPopupShown ? popup : null;
    }

    public Rectangle popupPlace() {
        return takenPopupPlace;
    }

    /**
     * Sets the page's size in device pixels and its scale. Callable from any thread.
     */
    public void resize(int width, int height, double factorScale) {
        width = Math.max(1, width);
        height = Math.max(1, height);

        if (width == pixelWidth && height == pixelHeight && factorScale == scale) return;

        pixelWidth = width;
        pixelHeight = height;
        scale = factorScale;

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                wasResized(pixelWidth, pixelHeight);
            }
        });
    }

    /**
     * Shows or hides the page, and gives it or takes away the focus with it.
     */
    public void shown(final boolean shown) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                setWindowVisibility(shown);
                setFocus(shown);
            }
        });
    }

    public void open(final String address) {
        // A new page starts without a failure.
        loadFailed = false;
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                loadURL(address);
            }
        });
    }

    public void history(final int step) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (step < 0 && canGoBack()) goBack();
                else if (step > 0 && canGoForward()) goForward();
            }
        });
    }

    public void refresh() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                reload();
            }
        });
    }

    /**
     * Steps the zoom level by half a level, between -5 and 5. A step of 0 resets it.
     */
    public void zoom(final int step) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                setZoomLevel(step == 0 ? 0 : Math.max(-5, Math.min(5, getZoomLevel() + step * 0.5)));
            }
        });
    }

    /**
     * Closes the page and releases its client.
     */
    public void shutdown() {
        forget();
        closed = true;

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                setCloseAllowed();
                getClient().dispose();
            }
        });
    }

    // Input from the game, in device pixels, passed to CEF as AWT events.

    /**
     * {@code buttons} holds a bit for each held button index, {@code modifiers} SHIFT, CTRL and ALT.
     */
    public void mouseMove(int x, int y, int buttons, int modifiers, boolean left) {
        int id = left ? MouseEvent.MOUSE_EXITED
                : (buttons != 0 ? MouseEvent.MOUSE_DRAGGED : MouseEvent.MOUSE_MOVED);
        post(new MouseEvent(component, id, System.currentTimeMillis(), modifiers | buttonMasks(buttons), cssX(x), cssY(y), 0,
                false));
    }

    public void mouseButton(int x, int y, int button, boolean pressed, int clicks, int others, int modifiers) {
        if (button < 0 || button >= BUTTONS.length) return;
        MouseEvent event = new MouseEvent(component, pressed ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(), modifiers | buttonMasks(others), cssX(x), cssY(y), clicks, false,
                BUTTONS[button]);

        if (pressed && loggedClicks < 30) {
            loggedClicks++;
            System.out.println("[Web] click " + button + " at " + cssX(x) + "," + cssY(y) + " css (page "
                    + cssX(pixelWidth) + "x" + cssY(pixelHeight) + ", scale " + scale + ") on " + shortUrl(url));
        }

        post(event);
    }

    private int loggedClicks;

    public void mouseWheel(int x, int y, int rotation, int modifiers) {
        // One block per notch.
        post(new MouseWheelEvent(component, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), modifiers, cssX(x),
                cssY(y), 0, false, MouseWheelEvent.WHEEL_BLOCK_SCROLL, 1, rotation));
    }

    /**
     * A key going down or up. {@code scanCode} goes into the event's scancode field.
     */
    public void key(boolean down, int scanCode, int code, char character, int modifiers) {
        int id = down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED;
        KeyEvent event = new KeyEvent(component, id, System.currentTimeMillis(), modifiers, code,
                character == 0 ? KeyEvent.CHAR_UNDEFINED : character);

        setScancode(event, scanCode);
        post(event);
    }

    // The first half of a surrogate pair, until the second half arrives.
    private char highSurrogate;

    /**
     * Types a character. A KeyEvent holds a single char, so a surrogate pair is put together and inserted with
     * insertText instead.
     */
    public void type(char character, int modifiers) {
        if (Character.isHighSurrogate(character)) {
            highSurrogate = character;
            return;
        }

        if (Character.isLowSurrogate(character) && highSurrogate != 0) {
            final String code = "document.execCommand('insertText',false,'" + jsEscape(highSurrogate)
                    + jsEscape(character) + "')";
            highSurrogate = 0;

            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    CefFrame frame = getFocusedFrame();
                    if (frame == null || closed) return;

                    frame.executeJavaScript(code, "", 0);
                }
            });
            return;
        }

        highSurrogate = 0;
        post(new KeyEvent(component, KeyEvent.KEY_TYPED, System.currentTimeMillis(), modifiers, KeyEvent.VK_UNDEFINED, character));
    }

    // Events are sent to CEF on the AWT thread.
    private void post(final AWTEvent event) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (closed) return;

                if (event instanceof MouseWheelEvent) sendMouseWheelEvent((MouseWheelEvent) event);
                else if (event instanceof MouseEvent) sendMouseEvent((MouseEvent) event);
                else if (event instanceof KeyEvent) sendKeyEvent((KeyEvent) event);
            }
        });
    }

    /**
     * A char written as a JavaScript unicode escape.
     */
    private static String jsEscape(char character) {
        return String.format("\\u%04x", (int) character);
    }

    static String shortUrl(String url) {
        if (url == null) return "";
        // Data addresses stand for the start page.
        if (url.startsWith("data:")) return "data:(start page)";

        // The query is left out, since it may hold names or tokens, and long addresses are cut.
        int mark = url.indexOf('?');
        String cut = mark < 0 ? url : url.substring(0, mark);
        return cut.length() > 120 ? cut.substring(0, 120) + "..." : cut;
    }

    /**
     * Device pixels to CSS pixels.
     */
    private int cssX(int pixelX) {
        return (int) Math.floor(pixelX / scale);
    }

    private int cssY(int pixelY) {
        return (int) Math.floor(pixelY / scale);
    }

    private static int buttonMasks(int buttons) {
        int masks = 0;
        for (int i = 0; i < BUTTON_MASKS.length; i++)
            if ((buttons & (1 << i)) != 0) masks |= BUTTON_MASKS[i];
        return masks;
    }

    private static Field scancodeField() {
        try {
            Field field = KeyEvent.class.getDeclaredField("scancode");
            field.setAccessible(true);
            return field;
        } catch (Exception e) {
            return null;
        }
    }

    private static void setScancode(KeyEvent event, int scanCode) {
        if (SCANCODE == null) return;
        try {
            SCANCODE.setLong(event, scanCode);
        } catch (IllegalAccessException ignored) {}
    }

    // The browser and render handler for a windowless page.

    @Override
    public void createImmediately() {
        createBrowser(getClient(), 0, getUrl(), true, false, null, getRequestContext());
    }

    @Override
    public Component getUIComponent() {
        return component;
    }

    @Override
    public CefRenderHandler getRenderHandler() {
        return this;
    }

    @Override
    protected CefBrowser_N createDevToolsBrowser(CefClient client, String url, CefRequestContext context,
            CefBrowser_N parent, Point point) {
        return null;
    }

    @Override
    public CompletableFuture<BufferedImage> createScreenshot(boolean nativeResolution) {
        CompletableFuture<BufferedImage> future = new CompletableFuture<>();
        future.completeExceptionally(new UnsupportedOperationException());
        return future;
    }

    @Override
    public void onBeforeClose() {
        super.onBeforeClose();
        closed = true;
    }

    @Override
    public Rectangle getViewRect(CefBrowser browser) {
        return new Rectangle(0, 0, (int) Math.ceil(pixelWidth / scale), (int) Math.ceil(pixelHeight / scale));
    }

    @Override
    public boolean getScreenInfo(CefBrowser browser, CefScreenInfo screenInfo) {
        Rectangle rect = getViewRect(browser);
        screenInfo.Set(scale, 32, 8, false, rect, rect);
        return true;
    }

    @Override
    public Point getScreenPoint(CefBrowser browser, Point viewPoint) {
        // There is no window, so screen points are view points.
        return new Point(viewPoint);
    }

    @Override
    public void onPopupShow(CefBrowser browser, boolean show) {
        lock.lock();
        try {
            popupShown = show;

            // A hidden popup's place and picture are dropped.
            if (!show) {
                popupRect = null;
                popup.reset();
            }
        } finally {
            lock.unlock();
        }

        gpuPopup();
    }

    @Override
    public void onPopupSize(CefBrowser browser, Rectangle rect) {
        lock.lock();
        try {
            popupRect = new Rectangle(rect);
        } finally {
            lock.unlock();
        }

        gpuPopup();
    }

    private void gpuPopup() {
        if (!gpu) return;

        Rectangle place = popupRect;
        MilltinaGpu.popup(popupShown && place != null,
                place == null ? 0 : (int) Math.round(place.x * scale),
                place == null ? 0 : (int) Math.round(place.y * scale));
    }

    /**
     * Timing counters, reported to the console every five seconds.
     */
    private static final long REPORT_NANOS = 5_000_000_000L;
    private static final Object STATS = new Object();

    private static void countPaint(long from, long to, int width, int height) {
        synchronized (STATS) {
            paints++;
            paintNanos += (to - from);
            paintMax = Math.max(paintMax, to - from);

            // The longest gap between paints under a second; longer gaps are idle time.
            if (lastPaint != 0 && from - lastPaint < 1_000_000_000L)
                paintGapMax = Math.max(paintGapMax, from - lastPaint);

            // Paints less than 50 ms apart count as moving.
            if (lastPaint != 0 && from - lastPaint < 50_000_000L) {
                movingPaints++;
                movingNanos += (from - lastPaint);
            }

            lastPaint = from;
            paintWidth = width;
            paintHeight = height;
        }
    }

    private static volatile long pumpQueuedAt;
    private static int paints, movingPaints;
    private static long paintNanos, paintMax, lastPaint, paintGapMax, movingNanos;
    private static int pumps;
    private static long pumpWait, pumpWaitMax;
    private static int frames, uploads, takes, takesBusy;
    private static long uploadNanos, uploadMax;
    private static int paintWidth, paintHeight;
    private static long reportStart = System.nanoTime();

    private static void countPump(long waitNanos) {
        synchronized (STATS) {
            pumps++;
            pumpWait += waitNanos;
            pumpWaitMax = Math.max(pumpWaitMax, waitNanos);
        }
    }

    /**
     * Counts one game frame, and reports the counters every five seconds.
     */
    public static void countFrame(boolean taken, boolean busy, long uploadNanos) {
        long now = System.nanoTime();

        synchronized (STATS) {
            frames++;
            if (taken) takes++;
            if (busy) takesBusy++;
            if (uploadNanos > 0) {
                uploads++;
                MilltinaBrowser.uploadNanos += uploadNanos;
                uploadMax = Math.max(uploadMax, uploadNanos);
            }

            if (now - reportStart < REPORT_NANOS) return;

            long[] gpu = gpuPages ? MilltinaGpu.stats() : null;

            if (gpu != null && gpu[0] > 0) {
                double seconds = (now - reportStart) / 1e9;
                System.out.println(String.format(Locale.ROOT,
                        "[Web] GPU %.0fs: page %dx%d, pictures %.0f/s, while moving %.0f/s over %.1fs (copy avg %.2f max %.2f ms, longest gap %.0f ms), game frames %.0f/s, swaps %.0f/s (avg %.2f max %.2f ms), pumps %.0f/s (wait avg %.1f max %.1f ms)%s",
                        seconds, gpu[6], gpu[7], gpu[0] / seconds,
                        gpu[5] == 0 ? 0.0 : gpu[4] / (gpu[5] / 1e9), gpu[5] / 1e9,
                        gpu[1] / 1e6 / gpu[0], gpu[2] / 1e6, gpu[3] / 1e6,
                        frames / seconds, gpu[9] / seconds, gpu[9] == 0 ? 0.0 : gpu[10] / 1e6 / gpu[9],
                        gpu[11] / 1e6,
                        pumps / seconds, ms(pumpWait, pumps), pumpWaitMax / 1e6,
                        gpu[8] == 0 ? "" : String.format(", %d failed opens (0x%08x)", gpu[8], gpu[12])));
            } else if (paints > 0) {
                double seconds = (now - reportStart) / 1e9;
                System.out.println(String.format(Locale.ROOT,
                        "[Web] %.0fs: page %dx%d, paints %.0f/s, while moving %.0f/s over %.1fs (copy avg %.1f max %.1f ms, longest gap %.0f ms), game frames %.0f/s, uploads %.0f/s (avg %.1f max %.1f ms), busy %d, pumps %.0f/s (wait avg %.1f max %.1f ms)",
                        seconds, paintWidth, paintHeight, paints / seconds,
                        movingNanos == 0 ? 0.0 : movingPaints / (movingNanos / 1e9), movingNanos / 1e9,
                        ms(paintNanos, paints), paintMax / 1e6, paintGapMax / 1e6,
                        frames / seconds, uploads / seconds, ms(MilltinaBrowser.uploadNanos, uploads),
                        uploadMax / 1e6, takesBusy,
                        pumps / seconds, ms(pumpWait, pumps), pumpWaitMax / 1e6));
            }

            reportStart = now;
            paints = 0;
            paintNanos = paintMax = paintGapMax = 0;
            pumps = 0;
            pumpWait = pumpWaitMax = 0;
            frames = uploads = takesBusy = takes = 0;
            MilltinaBrowser.uploadNanos = uploadMax = 0;
            movingPaints = 0;
            movingNanos = 0;
        }
    }

    /**
     * Whether a page has been drawn on the GPU.
     */
    private static volatile boolean gpuPages;

    private static double ms(long nanos, int count) {
        return count == 0 ? 0 : nanos / 1e6 / count;
    }

    /**
     * Collects a paint from CEF into the page's or the popup's picture.
     */
    @Override
    public void onPaint(CefBrowser browser, boolean popup, Rectangle[] dirty, ByteBuffer buffer, int width, int height) {
        if (paintThread == 0) {
            paintThread = SwingUtilities.isEventDispatchThread() ? 1 : 2;
            System.out.println("[Web] Paints arrive on " + Thread.currentThread().getName()
                    + (paintThread == 1 ? ", pumping each frame" : ""));
        }

        long started = System.nanoTime();

        lock.lock();
        try {
            (popup ? this.popup : view).paint(buffer, width, height, dirty);
        } finally {
            lock.unlock();
        }

        if (!popup) countPaint(started, System.nanoTime(), width, height);
    }

    // Paint listeners are not supported.
    @Override
    public void addOnPaintListener(Consumer<CefPaintEvent> listener) {}

    @Override
    public void setOnPaintListener(Consumer<CefPaintEvent> listener) {}

    @Override
    public void removeOnPaintListener(Consumer<CefPaintEvent> listener) {}

    // There is no window whose cursor could change.
    @Override
    public boolean onCursorChange(CefBrowser browser, int cursorType) {
        return true;
    }

    @Override
    public boolean startDragging(CefBrowser browser, CefDragData dragData, int x, int y, int allowedOps) {
        return false;
    }

    @Override
    public void updateDragCursor(CefBrowser browser, int operation) {}
}
