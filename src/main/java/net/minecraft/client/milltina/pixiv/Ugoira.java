/*
 * Downloads an animation zip through PixivApi and keeps each frame as encoded bytes, ordered by
 * the metadata's file list. Frames are decoded one at a time on a shared single worker thread into
 * a reused RGBA buffer. frame, called where GL is current, uploads a decoded frame into one
 * texture once the current frame's delay has passed, then queues the next frame, wrapping back to
 * the first. ready, decoding, released and the buffer are coordinated between the worker and the
 * caller through the instance lock. Errors set failed and error instead of throwing.
 */
package net.minecraft.client.milltina.pixiv;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.texture.TextureUtil;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * An ugoira -- a Pixiv animation, zipped frame by frame with a delay per frame.
 *
 * <p>Only one frame is ever held decoded: the current one is uploaded into a
 * single GL texture (reused for every frame), while the others wait as compressed
 * bytes and a worker thread decodes the next one.
 */
final class Ugoira {

    /**
     * One daemon worker is shared by every instance, so decodes from different animations run one
     * at a time and never keep the JVM alive.
     */
    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor(
            new ThreadFactory() {
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "Pixiv ugoira");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    final long id;

    /** Set when loading or decoding fails; error holds the message. */
    volatile boolean failed;
    volatile String error;

    /**
     * Encoded frame bytes in playback order; volatile so the worker sees the array that load
     * publishes.
     */
    private volatile byte[][] frames;
    /**
     * Per-frame delay in milliseconds, indexed like frames.
     */
    private int[] delays;

    int width;
    int height;

    /** The single uploaded GL texture; 0 until the first frame decodes. */
    int texture;

    /** Reused frame buffer. Created at first decode, which always runs before the upload. */
    private ByteBuffer pixels;

    /** Index of a frame waiting to be uploaded, or -1. */
    private volatile int ready = -1;
    /**
     * True while a decode task is queued or running; decode refuses to start a second one.
     */
    private boolean decoding;

    /** Frame currently in the texture, and when to advance. */
    private int shown = -1;
    /**
     * Wall-clock millisecond at which the shown frame's delay ends.
     */
    private long nextAt;
    private boolean released;

    Ugoira(long id) {
        this.id = id;
    }

    /** Downloads the zip and orders its frames by the metadata's file list. */
    void load(PixivApi api) {
        // Blocks on the network and the unzip; any IOException, including a missing frame, sets
        // failed and error. On success it queues frame 0.
        try {
            PixivApi.UgoiraMeta meta = api.ugoira(id);
            byte[] zip = PixivApi.picture(meta.src);
            // Every entry is read fully into memory and keyed by name, because the metadata's file
            // list, not zip order, sets playback order.
            Map entries = new HashMap();
            ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
            try {
                byte[] buffer = new byte[16384];
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream(65536);
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    entries.put(entry.getName(), out.toByteArray());
                }
            } finally {
                in.close();
            }
            byte[][] ordered = new byte[meta.files.size()][];
            int[] delayMs = new int[ordered.length];
            for (int i = 0; i < ordered.length; i++) {
                ordered[i] = (byte[]) entries.get(meta.files.get(i));
                delayMs[i] = meta.delays.get(i);
                // A single frame missing from the zip fails the whole load.
                if (ordered[i] == null) {
                    throw new IOException("frame missing: " + meta.files.get(i));
                }
            }
            // Writing delays before the volatile frames makes delays visible to any thread that
            // then reads frames.
            delays = delayMs;
            frames = ordered;
            decode(0);
        } catch (IOException e) {
            error = e.getMessage();
            failed = true;
            System.out.println("[Pixiv] ugoira " + id + ": " + e);
        }
    }

    /** Start decoding the given frame on the worker thread, if it is free. */
    private synchronized void decode(final int index) {
        // Returns without queuing anything when a decode is already in flight or the instance has
        // been released.
        if (decoding || released) {
            return;
        }
        decoding = true;
        DECODER.execute(new Runnable() {
            public void run() {
                boolean handedOff = false;
                try {
                    BufferedImage image = ImageIO.read(new ByteArrayInputStream(frames[index]));
                    // ImageIO.read returns null for bytes it cannot decode, and that case is
                    // turned into a failure here.
                    if (image == null) {
                        throw new IOException("unreadable frame " + index);
                    }
                    int frameWidth = image.getWidth();
                    int frameHeight = image.getHeight();
                    synchronized (Ugoira.this) {
                        if (released) {
                            return;
                        }
                        // The first decoded frame fixes width, height and a buffer of 4 bytes per
                        // pixel; later frames must match that size.
                        if (pixels == null) {
                            width = frameWidth;
                            height = frameHeight;
                            pixels = BufferUtils.createByteBuffer(frameWidth * frameHeight * 4);
                        }
                        if (frameWidth != width || frameHeight != height) {
                            throw new IOException("frames differ in size");
                        }
                        int[] argb = image.getRGB(0, 0, frameWidth, frameHeight, null, 0, frameWidth);
                        ByteBuffer buffer = pixels;
                        buffer.clear();
                        for (int pixel : argb) {
                            // Packed ARGB becomes R, G, B bytes with alpha forced to 255 (byte
                            // -1), matching the GL_RGBA upload.
                            buffer.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel)
                                    .put((byte) -1);
                        }
                        buffer.flip();
                        // ready is set last, under the lock, after flip, so the caller only ever
                        // sees a complete frame. decoding is cleared with it, so the decode that
                        // the upload queues is never refused.
                        decoding = false;
                        ready = index;
                        handedOff = true;
                    }
                } catch (IOException e) {
                    // No next decode is queued after a failure, so playback stops at the last
                    // uploaded frame.
                    error = e.getMessage();
                    failed = true;
                } finally {
                    synchronized (Ugoira.this) {
                        // Cleared in finally on every path that did not already clear it with
                        // ready, including the early return after release.
                        if (!handedOff) {
                            decoding = false;
                        }
                    }
                }
            }
        });
    }

    /** Advance as time demands, upload a waiting frame when there is one, return the GL texture. */
    int frame() {
        // Issues GL calls, so it must run on the thread that holds the GL context.
        long now = System.currentTimeMillis();
        int waiting = ready;
        // The first frame is uploaded as soon as it is ready; later frames wait for nextAt.
        if (waiting >= 0 && (shown < 0 || now >= nextAt)) {
            synchronized (Ugoira.this) {
                if (released) {
                    return 0;
                }
                // The first upload allocates the texture with linear filtering and edge clamping.
                // Later frames overwrite it in place with glTexSubImage2D, which relies on the
                // fixed frame size.
                if (texture == 0) {
                    texture = TextureUtil.glGenTextures();
                    GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
                    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
                    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
                    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
                    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
                    GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
                    GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, width, height, 0,
                            GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
                } else {
                    GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
                    GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
                    GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, width, height,
                            GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
                }
                // Cleared under the lock and before the next decode is queued, so it cannot erase
                // a newer frame.
                ready = -1;
            }
            // A stall of more than 200 ms restarts timing from now instead of fast-forwarding the clip.
            nextAt = (shown < 0 || now - nextAt > 200L) ? now + delays[waiting] : nextAt + delays[waiting];
            shown = waiting;
            // The following frame is queued right after the upload, wrapping to 0 after the last
            // frame.
            decode((waiting + 1) % frames.length);
        }
        return texture;
    }

    /** Free the texture and frame data. After this the instance must not be used again. */
    synchronized void release() {
        // Deletes the texture, so it must run where GL is current. The flag makes an in-flight
        // decode drop its result and makes frame return 0.
        released = true;
        if (texture != 0) {
            TextureUtil.deleteTexture(texture);
            texture = 0;
        }
        frames = null;
        pixels = null;
    }
}
