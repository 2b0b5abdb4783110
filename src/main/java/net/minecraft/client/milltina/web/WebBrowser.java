/*
 * Launches a Chrome or Edge browser on a profile folder, or reattaches to one already running
 * there, and drives it over a single DevTools socket. open() starts or resizes the browser and
 * begins the screencast, and start() connects, spawns a reader and a writer thread plus a
 * FrameDecoder, attaches to one page target and sets its user agent. Every outgoing message goes
 * through one queue drained by the writer thread, and the reader thread either hands replies back
 * to a waiting call() through the replies map by id or dispatches events in handleMessage. The
 * caller's thread pulls frames and sends input while Timing, shared by all three threads, records
 * latency. pause() and shutdown() freeze or tear down the page, and login() shuts the headless
 * instance down first because both use the same profile.
 */
package net.minecraft.client.milltina.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Drives a headless Chrome or Edge over the Chrome DevTools protocol.
 *
 * The page is streamed back as screencast JPEG frames, which are decoded off the
 * reader thread. Input and control go over the debugging WebSocket. Login uses a
 * separate, visible instance on the same profile.
 */
public final class WebBrowser {
   /**
    * One decoded page image held in direct memory at 4 bytes per pixel; a 1280x720 frame takes
    * 3,686,400 bytes.
    */
   public static final class Frame {
      public final int width;
      public final int height;

      public final ByteBuffer bgra;
      final IntBuffer pixels;
      public int scrollY;

      public int movedLeft;

      public int movedTop;
      public int movedRight;

      public int movedBottom;

      Frame(int w, int h) {
         width = w;
         height = h;
         // Little-endian, so the bytes B,G,R,A at one pixel read back through pixels as the int
         // 0xAARRGGBB.
         bgra = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.LITTLE_ENDIAN);
         // The int view shares memory and byte order with bgra, so writing an int per pixel fills
         // the byte buffer the caller reads.
         pixels = bgra.asIntBuffer();
      }
   }

   /**
    * Frame rate and latency counters, averaged and reset by {@link #report()}.
    *
    * An input is timed only if no frame was shown within QUIET_NANOS before it, and
    * the first frame shown within INPUT_EXPIRY_NANOS after it counts as its response.
    */
   static final class Timing {
      /** How long an input waits for a frame to answer it. */
      private static final long INPUT_EXPIRY_NANOS = 300_000_000L;

      /** How long no frame must have been shown for an input to be timed. */
      private static final long QUIET_NANOS = 100_000_000L;

      /** Start of the current report period. */
      private long start = System.nanoTime();

      /**
       * Start of the pending input being timed, or 0 when there is none.
       */
      private long inputTime;

      /**
       * When takeFrame last returned a frame; input() compares against it to decide whether an
       * input starts from a still page.
       */
      private long shownTime;

      /**
       * Frames received from the browser this period; arrivalMillis sums how late each arrived
       * after capture.
       */
      private int arrived;

      private long arrivalMillis;

      /**
       * Frames decoded this period and the total decode time in nanoseconds.
       */
      private int decoded;

      private long decodeNanos;

      private int shown;

      /**
       * Inputs answered by a frame this period and the summed waiting time.
       */
      private int answered;

      private long answerNanos;

      /** Keeps a pending input unless it has expired; an input right after a frame is not timed. */
      synchronized void input() {
         long now = System.nanoTime();
         // A pending input younger than 300 ms is kept, so a burst of mouse moves is timed from
         // its first event.
         if (inputTime == 0L || now - inputTime > INPUT_EXPIRY_NANOS) {
            // An input 50 ms after the last shown frame stores 0 and is not timed; one 150 ms
            // after it stores now.
            inputTime = now - shownTime >= QUIET_NANOS ? now : 0L;
         }
      }

      synchronized void arrived(long millisLate) {
         arrived++;
         arrivalMillis += millisLate;
      }

      synchronized void decoded(long nanos) {
         decoded++;
         decodeNanos += nanos;
      }

      synchronized void shown() {
         long now = System.nanoTime();
         shownTime = now;
         shown++;
         // An input at t answered by a frame at t+120 ms adds 120 ms; a frame after 300 ms adds
         // nothing.
         if (inputTime != 0L && now - inputTime <= INPUT_EXPIRY_NANOS) {
            answered++;
            answerNanos += now - inputTime;
         }
         // Cleared on every shown frame, so each input is counted at most once.
         inputTime = 0L;
      }

      /** Returns the averages since the last call in one line and starts again. */
      synchronized String report() {
         long now = System.nanoTime();
         // Rates are per second of the period, so 60 arrivals over 2 seconds report 30 fps.
         double seconds = (now - start) / 1e9;
         String line =
            String.format(
               "page %.0f fps, shown %.0f fps, capture to arrival %d ms, decode %.1f ms, response from still %.0f ms (%d)",
               arrived / seconds,
               shown / seconds,
               arrivalMillis / Math.max(arrived, 1),
               decodeNanos / 1e6 / Math.max(decoded, 1),
               answerNanos / 1e6 / Math.max(answered, 1),
               answered
            );
         // Every counter is zeroed so the next report covers only the new period.
         start = now;
         arrived = 0;
         arrivalMillis = 0L;
         decoded = 0;
         decodeNanos = 0L;
         shown = 0;
         answered = 0;
         answerNanos = 0L;
         return line;
      }
   }

   /**
    * Returns the selected part of a focused input or textarea, otherwise the document selection as
    * a string.
    */
   private static final String SELECTED_TEXT =
      "(function(){var a=document.activeElement;if(a&&(a.tagName==='INPUT'||a.tagName==='TEXTAREA'))return a.value.substring(a.selectionStart,a.selectionEnd);return String(window.getSelection());})()";
   /**
    * Walks down through shadow roots to the innermost focused element and answers whether it is an
    * input, a textarea or content-editable.
    */
   private static final String EDITING =
      "(function(){var a=document.activeElement;while(a&&a.shadowRoot&&a.shadowRoot.activeElement)a=a.shadowRoot.activeElement;return !!a&&(a.tagName==='INPUT'||a.tagName==='TEXTAREA'||a.isContentEditable);})()";
   private static final int JPEG_QUALITY = 80;
   /**
    * Wait for replies during startup; QUICK_TIMEOUT_MS bounds the page evaluations asked for by
    * the caller.
    */
   private static final long REPLY_TIMEOUT_MS = 15000L;
   private static final long QUICK_TIMEOUT_MS = 1000L;

   /** Chrome features disabled in every launch. */
   private static final String FEATURES_OFF = "LocalNetworkAccessChecks";

   /**
    * Shared by the headless and login instances; also holds DevToolsActivePort and browser.log.
    */
   private final File profileDir;
   private final Timing timing = new Timing();
   /**
    * Replaced on every start and read from the caller's thread, hence volatile.
    */
   private volatile FrameDecoder decoder;

   /**
    * Pending call() ids mapped to one-slot queues; the reader thread fills a slot, and call()
    * removes it when done.
    */
   private final Map<Integer, LinkedBlockingQueue<JsonObject>> replies =
      new ConcurrentHashMap<>();
   /**
    * Keeps all messages in send order for the single writer thread.
    */
   private final LinkedBlockingQueue<String> outgoing = new LinkedBlockingQueue<>();
   /**
    * Shared by send() and call() so no two messages get the same id.
    */
   private final AtomicInteger nextId = new AtomicInteger(1);
   /**
    * Ids of popup targets already sent into the main page; only touched from handleTarget on the
    * reader thread.
    */
   private final Set<String> redirectedTargets = new HashSet<>();
   /**
    * Text for the user; open() empties it once the page is streaming.
    */
   private volatile String status = "Starting browser...";

   private volatile boolean connected;
   private volatile boolean screencasting;

   /** Whether pause() set the page lifecycle to frozen. */
   private volatile boolean frozen;

   /** Whether the page should be on screen; cleared by pause(). */
   private volatile boolean wanted;

   /** A login window owns the profile, so the browser must stay off until it closes. */
   private volatile boolean loginOpen;

   /**
    * View size used for the window size, the viewport override and the screencast limits.
    */
   private volatile int viewWidth;
   private volatile int viewHeight;

   /**
    * Set only when start() launched a new browser; stays null after reattaching.
    */
   private Process process;
   private volatile CdpSocket socket;
   /**
    * The page target and its flattened session that all page commands and input go to.
    */
   private volatile String mainTarget;
   private volatile String mainSession;
   /**
    * The user agent override, reused for every child target attached later.
    */
   private volatile JsonObject identity;
   private volatile String pageUrl = "";

   public WebBrowser(File profileDir) {
      this.profileDir = profileDir;
   }

   public boolean isConnected() {
      return connected;
   }

   public String getStatus() {
      return status;
   }

   public String pageUrl() {
      return pageUrl;
   }

   /**
    * Counting a frame as shown here, rather than at decode time, is what answers a timed input.
    */
   public Frame takeFrame() {
      FrameDecoder d = decoder;
      Frame frame = d == null ? null : d.take();
      if (frame != null) {
         timing.shown();
      }
      return frame;
   }

   /** The frame latency numbers, read and cleared. */
   public String timings() {
      return this.timing.report();
   }

   /**
    * Returns a frame to the current decoder for reuse; does nothing when no decoder exists.
    */
   public void recycle(Frame frame) {
      FrameDecoder d = decoder;
      if (d != null) {
         d.recycle(frame);
      }
   }

   /**
    * Package-private hook that reports a failed frame through the status text.
    */
   void frameFailed(String reason) {
      this.status = "Bad frame: " + reason;
   }

   /**
    * Synchronized with shutdown() so a start and a teardown cannot interleave.
    */
   public synchronized void open(String url, int width, int height, boolean activate) {
      if (loginOpen) {
         status = "Close the login window first";
         return;
      }

      // Set before starting so a pause() arriving meanwhile can clear it and be honored below.
      wanted = true;
      try {
         if (!connected) {
            // The size is stored before start() because the launch arguments and applyViewport()
            // read it.
            viewWidth = width;
            viewHeight = height;
            status = "Starting browser...";
            start();
            navigate(url);
         } else {
            resize(width, height);
            // On an open browser the page is only replaced when activate is set, otherwise the
            // current page stays.
            if (activate) {
               navigate(url);
            }
         }

         startScreencast();
         status = "";

         // pause() is not synchronized and may have run during startup; pausing now stops the
         // screencast just started.
         if (!wanted) {
            pause();
         }
      } catch (Exception e) {
         // Status is written after shutdown() so the failure text is what remains visible.
         String detail = "Browser failed: " + e.getMessage();
         this.shutdown();
         status = detail;
      }
   }

   private void start() throws IOException, InterruptedException {
      // Drops messages left over from an earlier connection.
      outgoing.clear();
      profileDir.mkdirs();

      // Reattach to a browser that is still running on this profile, otherwise launch a new one.
      File portFile = new File(profileDir, "DevToolsActivePort");
      if (!connectFrom(portFile)) {
         // Removes a stale port file so the loop below waits for the new browser to write its own.
         portFile.delete();
         process = launch(headlessArguments(), profileDir);

         // Polls every 100 ms for up to 20 seconds, about 200 tries, failing early if the process
         // exits.
         long deadline = System.currentTimeMillis() + 20000L;
         while (!connectFrom(portFile)) {
            if (!process.isAlive()) {
               throw new IOException("browser exited with code " + process.exitValue());
            }

            if (System.currentTimeMillis() > deadline) {
               throw new IOException("timed out waiting for the browser");
            }

            Thread.sleep(100L);
         }
      }

      // Threads must run before the first call(), because only the reader can deliver its reply.
      startThreads();

      // Target discovery makes the browser send targetCreated and targetInfoChanged events, which
      // feed handleTarget.
      send(null, "Target.setDiscoverTargets", property("discover", true));
      String version = call(null, "Browser.getVersion", new JsonObject()).get("userAgent").getAsString();
      // Drop the "Headless" token from the user agent.
      String userAgent = version.replace("Headless", "");

      mainTarget = findPageTarget();
      JsonObject attach = new JsonObject();
      attach.addProperty("targetId", mainTarget);
      attach.addProperty("flatten", true);
      // With flatten, the page session's messages travel on this same socket tagged with its
      // sessionId.
      mainSession = call(null, "Target.attachToTarget", attach).get("sessionId").getAsString();

      // Page events and frames are only delivered once the page domain is enabled for the session.
      send(mainSession, "Page.enable", new JsonObject());
      wake();

      JsonObject identityValue = property("userAgent", userAgent);
      // The override also fixes the Accept-Language sent by the page.
      identityValue.addProperty("acceptLanguage", "zh-CN");
      // Stored before holdChildren() so children attached afterwards get the same identity.
      identity = identityValue;
      send(mainSession, "Network.setUserAgentOverride", identityValue);
      holdChildren(mainSession);

      applyViewport();
      // Set last, so connected means the main session is attached and configured.
      connected = true;
   }

   /**
    * Connects to the debugging port written in the given file. False if the file is
    * missing or incomplete or the port cannot be reached.
    */
   private boolean connectFrom(File portFile) {
      if (!portFile.isFile()) {
         return false;
      }

      CdpSocket next = new CdpSocket();
      try {
         // The first line is read as the port number and the second is passed to connect along
         // with it.
         List<String> lines = Files.readAllLines(portFile.toPath(), StandardCharsets.UTF_8);
         if (lines.size() < 2) {
            return false;
         }

         next.connect(Integer.parseInt(lines.get(0).trim()), lines.get(1).trim());
         // The socket field changes only on success, so a failed attempt leaves the current socket
         // in place.
         socket = next;
         return true;
      } catch (IOException | NumberFormatException e) {
         // Closes the half-opened socket; a missing or unreachable port simply yields false.
         next.close();
         return false;
      }
   }

   private String findPageTarget() throws IOException {
      // Reuses the first existing target of type page; only if none exists is a blank one created.
      JsonArray targets = call(null, "Target.getTargets", new JsonObject()).getAsJsonArray("targetInfos");
      for (JsonElement element : targets) {
         JsonObject target = element.getAsJsonObject();
         if ("page".equals(target.get("type").getAsString())) {
            return target.get("targetId").getAsString();
         }
      }

      return call(null, "Target.createTarget", property("url", "about:blank")).get("targetId").getAsString();
   }

   private void startThreads() {
      // Each loop is bound to this socket, so replacing the field later lets the old writer exit
      // and the old reader leave the state alone.
      CdpSocket current = socket;
      Thread reader = new Thread(new Runnable() {
         @Override
         public void run() {
            WebBrowser.this.readLoop(current);
         }
      }, "Web browser reader");
      reader.setDaemon(true);
      reader.start();

      Thread writer = new Thread(new Runnable() {
         @Override
         public void run() {
            WebBrowser.this.writeLoop(current);
         }
      }, "Web browser writer");
      writer.setDaemon(true);
      writer.start();

      // The previous decoder is stopped before a new one takes its place for the new connection.
      if (decoder != null) {
         decoder.stop();
      }

      decoder = new FrameDecoder(this, timing);
   }

   private void readLoop(CdpSocket socket) {
      String closed = "Browser closed";
      try {
         String message;
         while ((message = socket.read()) != null) {
            // Each socket message is one JSON object.
            handleMessage(new JsonParser().parse(message).getAsJsonObject());
         }
      } catch (IOException e) {
      } catch (RuntimeException e) {
         status = closed = "Browser error: " + e;
      }

      // Only the reader of the current socket clears the state, so a reader ending after a
      // reconnect cannot mark the new connection closed.
      if (socket == WebBrowser.this.socket) {
         connected = false;
         screencasting = false;
         status = closed;
         socket.close();
      }
   }

   /** Sends queued messages until this socket is replaced. */
   private void writeLoop(CdpSocket socket) {
      try {
         while (socket == WebBrowser.this.socket) {
            // The one-second poll lets the loop notice within a second that its socket was
            // replaced.
            String message = outgoing.poll(1L, TimeUnit.SECONDS);
            if (message != null) {
               socket.send(message);
            }
         }
      } catch (IOException | InterruptedException e) {
         socket.close();
      }
   }

   private void handleMessage(JsonObject message) {
      // Replies carry an id; events carry a method instead.
      if (message.has("id")) {
         // The slot is removed as it is used, and a reply whose call already timed out finds no
         // slot and is dropped.
         LinkedBlockingQueue<JsonObject> reply = replies.remove(message.get("id").getAsInt());
         if (reply != null) {
            reply.offer(message);
         }
      } else {
         String method = message.has("method") ? message.get("method").getAsString() : "";
         JsonObject params = message.has("params") ? message.getAsJsonObject("params") : new JsonObject();
         if ("Page.screencastFrame".equals(method)) {
            handleFrame(params);
         } else if ("Page.javascriptDialogOpening".equals(method)) {
            // Dialogs are accepted at once so the page is not left blocked on them.
            send(mainSession, "Page.handleJavaScriptDialog", property("accept", true));
         } else if ("Target.targetCreated".equals(method) || "Target.targetInfoChanged".equals(method)) {
            handleTarget(params.getAsJsonObject("targetInfo"));
         } else if ("Target.attachedToTarget".equals(method) && message.has("sessionId")) {
            // A child starts paused, so it gets the identity and its own auto-attach before being
            // resumed; the order matters.
            String session = params.get("sessionId").getAsString();
            send(session, "Network.setUserAgentOverride", identity);
            holdChildren(session);
            send(session, "Runtime.runIfWaitingForDebugger", new JsonObject());
         }
      }
   }

   /**
    * Auto-attaches child targets paused on start, so each gets the identity before
    * it is resumed.
    */
   private void holdChildren(String session) {
      JsonObject attach = property("autoAttach", true);
      attach.addProperty("waitForDebuggerOnStart", true);
      attach.addProperty("flatten", true);
      send(session, "Target.setAutoAttach", attach);
   }

   private void handleFrame(JsonObject params) {
      // The browser expects every screencast frame to be acknowledged with its number before it
      // sends more.
      send(mainSession, "Page.screencastFrameAck", property("sessionId", params.get("sessionId").getAsInt()));

      JsonObject metadata = params.getAsJsonObject("metadata");
      if (metadata.has("timestamp")) {
         // The timestamp is in seconds; 1000.250 s against a clock of 1,000,300 ms records 50 ms
         // late.
         timing.arrived(System.currentTimeMillis() - (long)(metadata.get("timestamp").getAsDouble() * 1000.0));
      }

      // Decoding happens in the decoder, off this reader thread.
      FrameDecoder d = decoder;
      if (d != null) {
         d.submit(params);
      }
   }

   /**
    * Tracks the main page's URL. Any other page, such as a popup, is opened in the
    * main page instead and then closed, once per target.
    */
   private void handleTarget(JsonObject info) {
      String id = info.get("targetId").getAsString();
      String url = info.get("url").getAsString();
      if (id.equals(mainTarget)) {
         pageUrl = url;
      } else if ("page".equals(info.get("type").getAsString()) && mainTarget != null) {
         // Empty and blank URLs are skipped, so a later targetInfoChanged with the real URL can
         // still redirect the popup.
         if (url.length() != 0 && !url.equals("about:blank")) {
            // add() returns false for a known id, so each popup navigates the main page once.
            if (redirectedTargets.add(id)) {
               navigate(url);
               send(null, "Target.closeTarget", property("targetId", id));
            }
         }
      }
   }

   private void startScreencast() {
      // Already running, so repeated open() calls do not restart the stream.
      if (screencasting) {
         return;
      }

      // Undo the freeze from pause().
      if (frozen) {
         wake();
         frozen = false;
      }

      JsonObject params = new JsonObject();
      params.addProperty("format", "jpeg");
      params.addProperty("quality", JPEG_QUALITY);
      // The limits match the view so frames arrive at the size the caller draws.
      params.addProperty("maxWidth", viewWidth);
      params.addProperty("maxHeight", viewHeight);
      params.addProperty("everyNthFrame", 1);
      send(mainSession, "Page.startScreencast", params);
      screencasting = true;
   }

   /** Marks the page active and emulates focus on it. */
   private void wake() {
      send(mainSession, "Page.setWebLifecycleState", property("state", "active"));
      send(mainSession, "Emulation.setFocusEmulationEnabled", property("enabled", true));
   }

   /** Stops the screencast and freezes the page. */
   public void pause() {
      // Cleared even when nothing streams, so an open() still in progress sees it and pauses
      // afterwards.
      wanted = false;
      if (connected && screencasting) {
         send(mainSession, "Page.stopScreencast", new JsonObject());
         screencasting = false;
         send(mainSession, "Emulation.setFocusEmulationEnabled", property("enabled", false));
         // The page is unfocused and frozen, and startScreencast() wakes it on the next open().
         send(mainSession, "Page.setWebLifecycleState", property("state", "frozen"));
         frozen = true;
      }
   }

   public void resize(int width, int height) {
      if (width != viewWidth || height != viewHeight) {
         viewWidth = width;
         viewHeight = height;
         if (connected) {
            applyViewport();
            // The screencast is restarted so its size limits follow the new view size.
            if (screencasting) {
               send(mainSession, "Page.stopScreencast", new JsonObject());
               screencasting = false;
               startScreencast();
            }
         }
      }
   }

   private void applyViewport() {
      JsonObject params = new JsonObject();
      params.addProperty("width", viewWidth);
      params.addProperty("height", viewHeight);
      // A scale factor of 1 keeps one page pixel per frame pixel, so mouse coordinates map
      // directly.
      params.addProperty("deviceScaleFactor", 1);
      params.addProperty("mobile", false);
      send(mainSession, "Emulation.setDeviceMetricsOverride", params);
   }

   public void navigate(String url) {
      send(mainSession, "Page.navigate", property("url", url));
   }

   public void reload() {
      send(mainSession, "Page.reload", new JsonObject());
   }

   public void history(int delta) {
      // A negative delta goes back, a positive one forward, e.g. -1 for one page back.
      evaluate("history.go(" + delta + ")");
   }

   public void mouseMove(int x, int y, int buttons) {
      JsonObject params = mouse("mouseMoved", x, y);
      // Reports the lowest held button from the mask: 3 gives left, 2 gives right, 4 gives middle,
      // 0 gives none.
      params.addProperty(
         "button", (buttons & 1) != 0 ? "left" : (buttons & 2) != 0 ? "right" : (buttons & 4) != 0 ? "middle" : "none"
      );
      params.addProperty("buttons", buttons);
      send(mainSession, "Input.dispatchMouseEvent", params);
   }

   public void mouseButton(int x, int y, int button, boolean down, int clicks, int buttons) {
      JsonObject params = mouse(down ? "mousePressed" : "mouseReleased", x, y);
      // Button index 1 is right, 2 is middle and anything else is left.
      params.addProperty("button", button == 1 ? "right" : button == 2 ? "middle" : "left");
      params.addProperty("buttons", buttons);
      params.addProperty("clickCount", clicks);
      send(mainSession, "Input.dispatchMouseEvent", params);
   }

   public void mouseWheel(int x, int y, int amount) {
      JsonObject params = mouse("mouseWheel", x, y);
      params.addProperty("deltaX", 0);
      // The sign is inverted, so an amount of 120 sends deltaY -120 and scrolls up.
      params.addProperty("deltaY", -amount);
      send(mainSession, "Input.dispatchMouseEvent", params);
   }

   private JsonObject mouse(String type, int x, int y) {
      // Every mouse event counts as an input for latency timing.
      timing.input();
      JsonObject params = new JsonObject();
      params.addProperty("type", type);
      params.addProperty("x", x);
      params.addProperty("y", y);
      return params;
   }

   public void insertText(String text) {
      send(mainSession, "Input.insertText", property("text", text));
   }

   public void key(boolean down, WebKeys.Key key, String text, int modifiers) {
      timing.input();
      JsonObject params = new JsonObject();
      // A release is keyUp; a press carrying text is keyDown, which types it; a press without text
      // is rawKeyDown.
      params.addProperty("type", !down ? "keyUp" : text != null ? "keyDown" : "rawKeyDown");
      params.addProperty("modifiers", modifiers);
      params.addProperty("windowsVirtualKeyCode", key.virtualCode);
      params.addProperty("code", key.code);
      // Text starting with a printable character becomes the key value, so "a" gives "a" while
      // "\r" falls back to key.name.
      params.addProperty("key", text != null && text.length() > 0 && text.charAt(0) >= ' ' ? text : key.name);
      if (down && text != null) {
         params.addProperty("text", text);
         params.addProperty("unmodifiedText", text);
      }

      send(mainSession, "Input.dispatchKeyEvent", params);
   }

   /** Sends a key press and release whose press carries the given editor command. */
   public void editCommand(WebKeys.Key key, int modifiers, String command) {
      JsonObject down = new JsonObject();
      down.addProperty("type", "rawKeyDown");
      down.addProperty("modifiers", modifiers);
      down.addProperty("windowsVirtualKeyCode", key.virtualCode);
      down.addProperty("code", key.code);
      down.addProperty("key", key.name);
      // The commands list makes the browser run that editor command for the press; the release
      // carries none.
      JsonArray commands = new JsonArray();
      commands.add(new JsonPrimitive(command));
      down.add("commands", commands);
      send(mainSession, "Input.dispatchKeyEvent", down);

      JsonObject up = new JsonObject();
      up.addProperty("type", "keyUp");
      up.addProperty("modifiers", modifiers);
      up.addProperty("windowsVirtualKeyCode", key.virtualCode);
      up.addProperty("code", key.code);
      up.addProperty("key", key.name);
      send(mainSession, "Input.dispatchKeyEvent", up);
   }

   /** The text selected in the page or its focused field, or empty if it cannot be read. */
   public String selectedText() {
      try {
         JsonElement value = evaluateResult(SELECTED_TEXT);
         // A missing value, such as an unreadable selection, gives an empty string.
         return value == null ? "" : value.getAsString();
      } catch (IOException e) {
         return "";
      }
   }

   /** Whether a text field or editable element in the page is focused. */
   public boolean editing() {
      // Not connected means no evaluation is sent and the answer is false.
      if (!connected) {
         return false;
      }
      try {
         JsonElement value = evaluateResult(EDITING);
         // Waits at most QUICK_TIMEOUT_MS; a timeout or error counts as not editing.
         return value != null && value.getAsBoolean();
      } catch (IOException e) {
         return false;
      }
   }

   private void evaluate(String expression) {
      send(mainSession, "Runtime.evaluate", property("expression", expression));
   }

   /**
    * Evaluates expression and returns its by value result, or null if it has no
    * value. Throws when the call fails or times out.
    */
   JsonElement evaluateResult(String expression) throws IOException {
      JsonObject params = property("expression", expression);
      // returnByValue makes the reply carry the result itself rather than a remote object handle.
      params.addProperty("returnByValue", true);
      JsonObject response = call(mainSession, "Runtime.evaluate", params, QUICK_TIMEOUT_MS);
      // The value member is absent for results like undefined, and get() then returns null.
      return response.getAsJsonObject("result").get("value");
   }

   /** Writes a JSON string property. */
   private static JsonObject property(String name, String value) {
      JsonObject json = new JsonObject();
      json.addProperty(name, value);
      return json;
   }

   /** Writes a JSON boolean property. */
   private static JsonObject property(String name, boolean value) {
      JsonObject json = new JsonObject();
      json.addProperty(name, value);
      return json;
   }

   /** Writes a JSON number property. */
   private static JsonObject property(String name, int value) {
      JsonObject json = new JsonObject();
      json.addProperty(name, value);
      return json;
   }

   /** Waitless send. Safe to call from the main thread. */
   private int send(String session, String method, JsonObject params) {
      // No reply slot is registered, so handleMessage drops the reply to this message.
      int id = nextId.getAndIncrement();
      JsonObject message = new JsonObject();
      message.addProperty("id", id);
      message.addProperty("method", method);
      message.add("params", params);
      if (session != null) {
         message.addProperty("sessionId", session);
      }

      // The queue is unbounded, so offer never blocks the caller.
      outgoing.offer(message.toString());
      return id;
   }

   /** Sends and waits for the reply. */
   private JsonObject call(String session, String method, JsonObject params) throws IOException {
      return call(session, method, params, REPLY_TIMEOUT_MS);
   }

   private JsonObject call(String session, String method, JsonObject params, long timeoutMs) throws IOException {
      int id = nextId.getAndIncrement();
      // Capacity one is enough because each id gets exactly one reply.
      LinkedBlockingQueue<JsonObject> slot = new LinkedBlockingQueue<>(1);
      // Registered before the message is queued so even an immediate reply finds its slot.
      replies.put(id, slot);
      JsonObject message = new JsonObject();
      message.addProperty("id", id);
      message.addProperty("method", method);
      message.add("params", params);
      if (session != null) {
         message.addProperty("sessionId", session);
      }

      outgoing.offer(message.toString());
      JsonObject reply;
      try {
         reply = slot.poll(timeoutMs, TimeUnit.MILLISECONDS);
      } catch (InterruptedException e) {
         throw new IOException("interrupted during " + method);
      } finally {
         // Removed in every outcome so a timed-out id does not stay in the map.
         replies.remove(id);
      }

      if (reply == null) {
         throw new IOException("no reply to " + method);
      }

      if (reply.has("error")) {
         // A reply with an error member becomes an exception naming the method.
         throw new IOException(method + ": " + reply.get("error"));
      }

      return reply.getAsJsonObject("result");
   }

   /**
    * Asks a connected browser to close, then closes the socket, kills the launched
    * process and removes the port file.
    */
   public synchronized void shutdown() {
      boolean wasConnected = connected;
      connected = false;
      screencasting = false;
      frozen = false;
      CdpSocket socket = this.socket;
      // Only a connected browser is asked to close, waiting at most one second; a missing reply is
      // ignored.
      if (wasConnected) {
         try {
            call(null, "Browser.close", new JsonObject(), 1000L);
         } catch (IOException e) {
         }
      }

      // Clearing the field ends the writer loop and keeps the ending reader from changing state.
      this.socket = null;
      if (socket != null) {
         socket.close();
      }

      if (process != null) {
         process.destroy();
         process = null;
      }

      // Without the port file, the next start() launches a new browser instead of reconnecting.
      new File(profileDir, "DevToolsActivePort").delete();
      outgoing.clear();
      if (decoder != null) {
         decoder.stop();
      }

      mainTarget = null;
      mainSession = null;
   }

   /**
    * Opens the given site in a visible browser window on the same profile so the
    * player can log in, then waits for it to close. Blocks, so it belongs on a
    * helper thread.
    */
   public void login(String url) throws IOException, InterruptedException {
      // Set first so a concurrent open() refuses to start while the window owns the profile.
      loginOpen = true;
      try {
         // The headless browser is shut down because both instances use the same profile folder.
         shutdown();
         profileDir.mkdirs();
         List<String> args = new ArrayList<>();
         args.add("--app=" + url);
         args.add("--window-size=520,820");
         args.addAll(commonArguments(FEATURES_OFF));
         // Blocks until the user closes the window.
         launch(args, profileDir).waitFor();
      } finally {
         loginOpen = false;
      }
   }

   private List<String> headlessArguments() {
      List<String> args = new ArrayList<>();
      // The headless switch can be overridden by a system property.
      args.add(System.getProperty("milltina.web.headless", "--headless=new"));
      // Port 0 lets the browser pick a free port and record it in DevToolsActivePort, which
      // connectFrom() reads.
      args.add("--remote-debugging-port=0");
      // Keep the hidden page from being throttled.
      args.add("--disable-background-timer-throttling");
      args.add("--disable-backgrounding-occluded-windows");
      args.add("--disable-renderer-backgrounding");
      // The window starts at the view size that was set before start().
      args.add("--window-size=" + viewWidth + "," + viewHeight);
      args.addAll(commonArguments(FEATURES_OFF));
      args.add("about:blank");
      return args;
   }

   private List<String> commonArguments(String disabledFeatures) {
      List<String> args = new ArrayList<>();
      args.add("--user-data-dir=" + profileDir.getAbsolutePath());
      args.add("--no-first-run");
      args.add("--no-default-browser-check");
      args.add("--disable-features=" + disabledFeatures);
      // Extra space separated switches from a system property.
      String extra = System.getProperty("milltina.web.args", "");
      if (extra.length() > 0) {
         // The extra switches are split on single spaces.
         for (String part : extra.split(" ")) {
            args.add(part);
         }
      }

      return args;
   }

   private static Process launch(List<String> arguments, File profileDir) throws IOException {
      File exe = findExecutable();
      if (exe == null) {
         throw new IOException("Edge or Chrome not found");
      }

      List<String> command = new ArrayList<>();
      command.add(exe.getPath());
      command.addAll(arguments);
      ProcessBuilder builder = new ProcessBuilder(command);
      // Standard error is merged with output and both go to browser.log in the profile, replaced
      // on each launch.
      builder.redirectErrorStream(true);
      builder.redirectOutput(new File(profileDir, "browser.log"));
      return builder.start();
   }

   /**
    * The executable named by a system property, otherwise the first installed
    * Chrome, then Edge, in the usual install folders. Null if none is found.
    */
   static File findExecutable() {
      // The override is returned as given, without checking that it exists.
      String override = System.getProperty("milltina.web.exe");
      if (override != null) {
         return new File(override);
      }

      String[] roots = new String[]{
         System.getenv("ProgramFiles(x86)"),
         System.getenv("ProgramFiles"),
         System.getenv("LOCALAPPDATA")
      };

      // Chrome is searched under every root before Edge, so Chrome under LOCALAPPDATA wins over
      // Edge under ProgramFiles.
      for (String relative : new String[]{
         "Google\\Chrome\\Application\\chrome.exe", "Microsoft\\Edge\\Application\\msedge.exe"
      }) {
         for (String root : roots) {
            // Roots whose environment variable is unset are skipped.
            if (root != null) {
               File candidate = new File(root, relative);
               if (candidate.isFile()) {
                  return candidate;
               }
            }
         }
      }

      return null;
   }
}
