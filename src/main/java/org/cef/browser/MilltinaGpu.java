/*
 * Extracts a native GPU library from the jar, loads it, and tracks its readiness in a small state
 * machine. install must run first and moves state from 0 to 1. prepare then initialises the device
 * once, moving it to 2. Any failure goes through off, which sets state to -1 so later calls don't
 * retry. Most other methods forward straight to the native code.
 */
package org.cef.browser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;

public final class MilltinaGpu {
    private static final String DLL = "milltina_gpu.dll";
    /**
     * A single shared three-slot array; every caller of out gets this same instance.
     */
    private static final int[] OUT = new int[3];
    // 0 not loaded, 1 DLL installed, 2 device ready, -1 turned off
    private static int state;
    /**
     * Ensures only the first off reason is printed, however many times off is called.
     */
    private static boolean warned;

    private MilltinaGpu() {}

    private static native String nInstall();

    private static native String nInit();

    private static native String nInfo();

    private static native String nWhy();

    private static native void nArm(boolean on);

    private static native int nArmResult();

    private static native int nPaintThread();

    private static native void nPopup(boolean show, int w, int h);

    private static native int nFrame(int[] out);

    private static native void nReset();

    private static native long[] nStats();

    /**
     * Runs only from state 0, so a second call, or a call after off, does nothing. A missing
     * resource, a load error or a native error message all end in off.
     */
    static synchronized void install(File dir) {
        if (state != 0) return;
        try {
            File dll = unpack(dir);
            if (dll == null) { off("no " + DLL + " in the game jar"); return; }
            System.load(dll.getAbsolutePath());
            String error = nInstall();
            if (error != null) { off(error); return; }
            state = 1;
        } catch (Throwable error) {
            off(String.valueOf(error));
        }
    }

    /**
     * Native init is attempted only from state 1. Once state is 2, later calls return true without
     * initialising again. States 0 and -1 return false.
     */
    static synchronized boolean prepare() {
        if (state == 1) {
            try {
                String error = nInit();
                if (error != null) { off(error); return false; }
                state = 2;
                System.out.println("[Web] GPU pages on: " + nInfo());
            } catch (Throwable error) {
                off(String.valueOf(error));
                return false;
            }
        }
        return state == 2;
    }

    static synchronized void off(String reason) {
        if (!warned) {
            warned = true;
            System.out.println("[Web] GPU pages off, using the CPU path: " + reason);
        }
        state = -1;
    }

    static void arm(boolean on) { nArm(on); }

    static int armResult() { return nArmResult(); }

    static String why() {
        String s = nWhy();
        return s == null || s.length() == 0 ? "unknown" : s;
    }

    static int paintThread() { return nPaintThread(); }

    static void popup(boolean on, int seq, int handle) { nPopup(on, seq, handle); }

    static int frame(int[] out) { return nFrame(out); }

    static void reset() {
        // State -1 can be reached before or after System.load succeeded, so loaded checks whether
        // the native call is possible at all.
        if (state == 2 || (state == -1 && loaded())) nReset();
    }

    static long[] stats() { return nStats(); }

    static int[] out() { return OUT; }

    /**
     * Calling any native method before the library is loaded throws UnsatisfiedLinkError, which is
     * caught here.
     */
    private static boolean loaded() {
        try { nArmResult(); return true; }
        catch (Throwable ignored) { return false; }
    }

    private static File unpack(File dir) throws IOException {
        InputStream in = MilltinaGpu.class.getResourceAsStream(DLL);
        if (in == null) return null;
        byte[] bytes;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            bytes = out.toByteArray();
        } finally {
            in.close();
        }
        CRC32 crc = new CRC32();
        crc.update(bytes);
        // The file name carries the CRC of the DLL, so each build gets its own file.
        File target = new File(dir, "milltina_gpu_"
                + Long.toHexString(crc.getValue()) + ".dll");
        // An existing file with the same CRC name and byte length is reused without rewriting.
        if (!target.isFile() || target.length() != bytes.length) {
            // Writing to a .part file and then renaming keeps a half-written file from appearing
            // under the final name.
            File part = new File(dir, target.getName() + ".part");
            OutputStream out = new FileOutputStream(part);
            try { out.write(bytes); } finally { out.close(); }
            // If the rename fails but a file already exists at the target, that file is used.
            if (!part.renameTo(target)) {
                part.delete();
                if (!target.isFile())
                    throw new IOException("could not write " + target);
            }
        }
        return target;
    }
}
