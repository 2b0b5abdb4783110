package net.minecraft.client;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;
import net.minecraft.util.ChatComponentText;

/**
 * Reads relative mouse motion through JInput as a substitute for `Mouse.getDX()` / `Mouse.getDY()`.
 * {@code poll()} returns the accumulated delta of each mouse without moving the pointer.
 *
 * <p>If JInput is missing or cannot find a mouse, `hasUsableDevice` is false and callers fall back
 * to `Mouse.getDX()`.
 */
public class RawInputModule {

    public static RawInputModule instance = new RawInputModule();

    /** Changed through `setEnabled`/`toggle`. */
    public boolean isEnabled = false;

    /** The deltas measured on the most recent `update()` call. */
    public int dx;
    public int dy;

    /** Whether the most recent `update()` measured a nonzero move. */
    public boolean hasMovement;

    /**
     * Whether JInput polled a mouse successfully and the device is not marked silent;
     * false means there is nothing usable, read `Mouse` directly.
     */
    public boolean hasUsableDevice;

    private List<Controller> mice = new ArrayList<>();
    private List<Component[]> axes = new ArrayList<>();

    /** The number of `update()` calls in a row where no mouse could be polled, used to trigger a rescan at `FAILED_POLL_RESCAN_TICKS`. */
    private int failedPollTicks;

    /** The System.currentTimeMillis the next rescan is allowed at. */
    private long nextRescanTime;

    /**
     * The delay used for the next rescan: starts at MIN_RESCAN_INTERVAL_MS and doubles up to MAX_RESCAN_INTERVAL_MS on repeated backoffs.
     * It is reset to MIN_RESCAN_INTERVAL_MS when a mouse is found or a move arrives.
     */
    private long rescanDelay = MIN_RESCAN_INTERVAL_MS;

    /** Suppresses repeated no-mouse and JInput error messages while no mouse is found. */
    private boolean warnedNoMouse;

    /**
     * Set by `markFallbackMovementUsed` so the next init call keeps backing off even if a mouse is found.
     */
    private boolean keepBackoff;

    /** The number of fallback calls since the last raw move — once SILENT_FRAMES_LIMIT is reached, the device is marked silent. */
    private int silentFrames;

    /** Set once the raw mouse is considered silent; cleared by a raw move or a new scan. */
    private boolean silent;

    private static final int FAILED_POLL_RESCAN_TICKS = 20;

    private static final long MIN_RESCAN_INTERVAL_MS = 1000L;
    private static final long MAX_RESCAN_INTERVAL_MS = 30000L;

    // JInput event queue size per mouse.
    private static final int DEVICE_BUFFER = 1024;

    private static final int SILENT_FRAMES_LIMIT = 10;

    // Totals for the one-time Raw/Windows comparison.
    private long sampleRaw, sampleWindows;
    private boolean reported;
    private static final long SAMPLE_COUNTS = 4000L;

    private RawInputModule() {}

    /**
     * Accumulate the raw mouse move (JInput) and the Windows mouse move (`Mouse.getDX`) and,
     * once SAMPLE_COUNTS Windows counts are collected, report the ratio to chat once: any ratio
     * other than 1.0 means Windows was adjusting the move.
     */
    public void sample(int rawDx, int rawDy, int windowsDx, int windowsDy) {
        if (reported) return;
        sampleRaw += Math.abs(rawDx) + Math.abs(rawDy);
        sampleWindows += Math.abs(windowsDx) + Math.abs(windowsDy);
        if (sampleWindows < SAMPLE_COUNTS) return;

        reported = true;
        double ratio = (double) sampleRaw / (double) sampleWindows;
        double deviation = Math.abs(ratio - 1.0);

        StringBuilder names = new StringBuilder();
        for (Controller c : mice) {
            if (names.length() > 0) names.append(", ");
            names.append(c.getName());
        }
        String interpretation = deviation < 0.05
            ? "same as Windows: Windows adds no acceleration here, so on and off feel the same"
            : "Windows was changing your mouse motion, RawInput now skips that";
        say(String.format("RawInput works (%s). Raw/Windows %.2fx, %s.", names, ratio, interpretation));
    }

    private static void say(String message) {
        System.out.println("[RawInputModule] " + message);
        Minecraft mc = Minecraft.getMinecraft();
        if (mc != null && mc.thePlayer != null) {
            mc.thePlayer.addChatMessage(new ChatComponentText("§7[RawInput] " + message));
        }
    }

    public void setEnabled(boolean newValue) {
        if (isEnabled == newValue) {
            if (isEnabled && mice.isEmpty()) init(true);
            return;
        }
        isEnabled = newValue;
        sampleRaw = 0;
        sampleWindows = 0;
        reported = false;
        rescanDelay = MIN_RESCAN_INTERVAL_MS;
        warnedNoMouse = false;
        keepBackoff = false;

        if (newValue) {
            init(true);
        } else {
            dx = 0;
            dy = 0;
            hasMovement = false;
            hasUsableDevice = false;
            failedPollTicks = 0;
            silentFrames = 0;
            silent = false;

            mice.clear();
            axes.clear();
        }
    }

    public void toggle() {
        setEnabled(!isEnabled);
    }

    /**
     * Scan JInput for mice with X and Y axes and compute `hasUsableDevice` and the rescan
     * backoff accordingly. Called on setEnabled and on rescan.
     */
    private void init(boolean refreshControllers) {
        mice.clear();
        axes.clear();
        // A new scan starts the diagnosis over.
        failedPollTicks = 0;
        silentFrames = 0;
        silent = false;
        hasUsableDevice = false;

        try {
            if (refreshControllers) {
                refreshControllerEnvironment();
            }

            ControllerEnvironment env = ControllerEnvironment.getDefaultEnvironment();
            for (Controller c : env.getControllers()) {
                if (c.getType() != Controller.Type.MOUSE) continue;

                Component axisX = c.getComponent(Component.Identifier.Axis.X);
                Component axisY = c.getComponent(Component.Identifier.Axis.Y);
                if (axisX == null || axisY == null) continue;

                try { c.setEventQueueSize(DEVICE_BUFFER); } catch (Throwable ignored) {}

                mice.add(c);
                axes.add(new Component[]{axisX, axisY});
            }
        } catch (Throwable t) {
            if (!warnedNoMouse) {
                System.err.println("[RawInputModule] Failed to initialize JInput.");
                t.printStackTrace();
            }
        }

        if (mice.isEmpty() && !warnedNoMouse) {
            say("No mouse found, normal input is used.");
        }
        warnedNoMouse = mice.isEmpty();
        // On success reset the backoff; on failure, or when keepBackoff is set, wait rescanDelay and double it for the next time.
        if (mice.isEmpty() || keepBackoff) {
            nextRescanTime = System.currentTimeMillis() + rescanDelay;
            rescanDelay = Math.min(rescanDelay * 2, MAX_RESCAN_INTERVAL_MS);
        } else {
            rescanDelay = MIN_RESCAN_INTERVAL_MS;
            nextRescanTime = System.currentTimeMillis() + MIN_RESCAN_INTERVAL_MS;
        }
        keepBackoff = false;

        hasUsableDevice = !mice.isEmpty();
    }

    /**
     * Accumulate all mice's deltas; call once per tick. `dx`/`dy` stay 0 when no mouse could be
     * polled; a false `hasUsableDevice` tells the caller to fall back to Windows input.
     */
    public void update() {
        dx = 0;
        dy = 0;
        hasMovement = false;
        hasUsableDevice = false;

        if (!isEnabled) {
            if (!mice.isEmpty()) {
                mice.clear();
                axes.clear();
            }
            return;
        }

        if (mice.isEmpty()) rescanNow();
        if (mice.isEmpty()) return;

        // Only mice whose poll succeeded contribute to the move.
        boolean succeededAny = false;
        float rawX = 0f, rawY = 0f;
        for (int i = 0; i < mice.size(); i++) {
            Controller c = mice.get(i);
            boolean ok;
            try { ok = c.poll(); } catch (Throwable t) { ok = false; }
            if (!ok) continue;
            succeededAny = true;
            Component[] ax = axes.get(i);
            rawX += ax[0].getPollData();
            rawY += ax[1].getPollData();
        }
        dx = Math.round(rawX);
        dy = -Math.round(rawY);
        hasMovement = (dx != 0) || (dy != 0);

        // A real move confirms the device works, so the silent state and the backoff are reset.
        if (hasMovement) {
            silentFrames = 0;
            silent = false;
            rescanDelay = MIN_RESCAN_INTERVAL_MS;
        }

        hasUsableDevice = succeededAny && !silent;

        // After FAILED_POLL_RESCAN_TICKS ticks in a row without a successful poll, rescan (throttled by nextRescanTime).
        if (!succeededAny) {
            failedPollTicks++;
            if (failedPollTicks >= FAILED_POLL_RESCAN_TICKS) {
                rescanNow();
            }
        } else {
            failedPollTicks = 0;
        }
    }

    /**
     * Called when the caller had to use Windows mouse movement instead of the raw source.
     * After SILENT_FRAMES_LIMIT such calls without a raw move, the raw mouse is marked silent,
     * normal input is used and a rescan is attempted.
     */
    public void markFallbackMovementUsed() {
        if (silent) return;

        silentFrames++;
        if (silentFrames < SILENT_FRAMES_LIMIT) return;

        silent = true;
        hasUsableDevice = false;
        say("No motion from the raw mouse while the mouse moves, so normal input is used.");
        // The next scan keeps backing off even if it finds a mouse again.
        keepBackoff = true;
        rescanNow();
    }

    private void rescanNow() {
        if (System.currentTimeMillis() < nextRescanTime) return;
        init(true);
    }

    private void refreshControllerEnvironment() {
        try {
            // Replace JInput's default environment so its controller list is rebuilt.
            Class<?> klass = Class.forName("net.java.games.input.DefaultControllerEnvironment");
            Constructor<?> ctor = klass.getDeclaredConstructor();
            ctor.setAccessible(true);
            Field f = ControllerEnvironment.class.getDeclaredField("defaultEnvironment");
            f.setAccessible(true);
            f.set(null, ctor.newInstance());
        } catch (Throwable t) {
            if (!warnedNoMouse) {
                System.err.println("[RawInputModule] Failed to refresh JInput controller environment.");
                t.printStackTrace();
            }
        }
    }
}
