/*
 * Plays one video in a windowless page of the in-game browser: play opens the video's embed page at
 * the given device-pixel size, frame copies the page's newest picture into a GL texture, and the
 * mouse and the control calls (pause, toggle, seekBy) go to the page, the controls as a small script
 * on its video element. ready says why nothing can play, empty when the browser can draw.
 */
package net.minecraft.client.milltina.youtube;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.client.milltina.web.WebCommand;

import org.cef.browser.MilltinaBrowser;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/** The video player of the watch page: an embed page in the in-game browser, drawn as a texture. */
final class YtPlayer {

    /** The site the embed pages come from; the system property points it elsewhere. */
    private static final String SITE = System.getProperty("milltina.youtube", "https://www.youtube.com");

    /** Frames per second the page is painted at. */
    private static final int FPS = 30;

    /** The page is laid out about this many CSS pixels wide; the rest is device scale. */
    private static final int CSS_WIDTH = 640;

    /** A page that failed to load is reloaded after this long. */
    private static final long RETRY_MS = 4000L;

    private MilltinaBrowser page;
    private String videoId;

    /** GL texture with the newest frame, -1 until the first upload; its size in size. */
    private int texture = -1;
    private final int[] size = new int[2];

    /** Whether the texture holds a frame of the current page. */
    private boolean hasFrame;

    /** Whether the left button went down on the player and is still held. */
    private boolean held;

    /** Empty when videos can play, otherwise the reason they can't, for the player area. */
    static String ready() {
        File dir = Minecraft.getMinecraft().mcDataDir;
        WebCommand.prepareBrowser(dir);
        return WebCommand.browserStatus(dir);
    }

    /** The video the page shows, null when none. */
    String videoId() {
        return videoId;
    }

    /** Opens {@code id} at {@code width} by {@code height} device pixels, replacing any video. */
    void play(String id, int width, int height) {
        String url = SITE + "/embed/" + id + "?autoplay=1&playsinline=1";
        width = Math.max(1, width);
        height = Math.max(1, height);

        if (page == null || page.isClosed()) {
            page = MilltinaBrowser.create(url, width, height, scale(width), FPS, false);
        } else {
            page.resize(width, height, scale(width));
            page.open(url);
        }

        page.shown(true);
        videoId = id;
        hasFrame = false;
        held = false;
    }

    /** Follows a change of the player's size. */
    void fit(int width, int height) {
        if (page == null) {
            return;
        }
        width = Math.max(1, width);
        height = Math.max(1, height);
        if (width != page.pixelWidth() || height != page.pixelHeight()) {
            page.resize(width, height, scale(width));
        }
    }

    /** The texture with the newest frame, or 0 while the page has shown none yet. */
    int frame() {
        if (page == null) {
            return 0;
        }

        if (page.failedFor(RETRY_MS)) {
            page.refresh();
        }

        if (page.take()) {
            MilltinaBrowser.Frame view = page.view();
            if (view != null && view.changed()) {
                texture = upload(texture, size, view);
                hasFrame = true;
            }
        }

        return hasFrame ? texture : 0;
    }

    /** The page's size in device pixels, which mouse positions are given in. */
    int pixelW() {
        return page != null ? page.pixelWidth() : 1;
    }

    int pixelH() {
        return page != null ? page.pixelHeight() : 1;
    }

    void mouseMove(int x, int y, boolean down) {
        if (page != null) {
            page.mouseMove(x, y, down ? 1 : 0, 0, false);
        }
    }

    /** The mouse is no longer over the player. */
    void mouseLeft() {
        if (page != null) {
            if (held) {
                page.mouseButton(0, 0, 0, false, 1, 0, 0);
                held = false;
            }
            page.mouseMove(0, 0, 0, 0, true);
        }
    }

    void mouseButton(int x, int y, boolean down) {
        if (page == null || !down && !held) {
            return;
        }
        held = down;
        page.mouseButton(x, y, 0, down, 1, 0, 0);
    }

    void pause() {
        video("v.pause()");
    }

    /** Play when paused, pause when playing. */
    void toggle() {
        video("if(v.paused)v.play();else v.pause()");
    }

    /** Moves the position by {@code seconds}, negative to go back. */
    void seekBy(int seconds) {
        video("v.currentTime=Math.max(0,v.currentTime+(" + seconds + "))");
    }

    /** Closes the page; the next play opens a new one. */
    void stop() {
        if (page != null) {
            page.shutdown();
            page = null;
        }
        videoId = null;
        hasFrame = false;
        held = false;
    }

    /** Runs {@code code} with {@code v} bound to the page's video element, when there is one. */
    private void video(String code) {
        if (page != null && !page.isClosed()) {
            page.js("(function(){var v=document.querySelector('video');if(v){" + code + "}})()");
        }
    }

    private static double scale(int width) {
        return Math.max(1.0D, Math.min(3.0D, width / (double) CSS_WIDTH));
    }

    /** Copies a page frame into the texture, reallocating it when the size changed. */
    private static int upload(int texture, int[] size, MilltinaBrowser.Frame frame) {
        int id = texture >= 0 ? texture : GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
        GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, 0);

        if (frame.width() != size[0] || frame.height() != size[1]) {
            size[0] = frame.width();
            size[1] = frame.height();
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, frame.width(), frame.height(), 0,
                    GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, frame.pixels());
        } else {
            GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, frame.width(), frame.height(),
                    GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, frame.pixels());
        }

        frame.taken();
        return id;
    }
}
