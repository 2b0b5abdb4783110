/*
 * Keeps a growing in-memory copy of an MP3 that a daemon thread fills over HTTP, so playback can
 * start before the download ends. Readers get streams from any byte offset, and those streams
 * block until the bytes they need arrive or the download ends or is closed. All access to the
 * shared buffer and its length is synchronized on this object, with notifyAll waking waiters after
 * each chunk, at completion and on close. Seeking scans MPEG audio frame headers forward on
 * demand, records each frame's offset and start time, and binary-searches those records.
 */
package net.minecraft.client.milltina.music;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Downloads an MP3 in the background and scans its MPEG audio frame headers to support seeking.
 */
final class Mp3Data {
    private static final int TIMEOUT = 15_000;
    private static final int[][] BITRATES = {
        { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0 }, // MPEG-1
        { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0 } }; // MPEG-2/2.5
    /**
     * Rows are MPEG-1, MPEG-2 and MPEG-2.5; columns are the header's two sample-rate bits, and the
     * value 3 is rejected before lookup.
     */
    private static final int[][] RATES = { { 44100, 48000, 32000 }, { 22050, 24000, 16000 }, { 11025, 12000, 8000 } };

    private final String url;
    /**
     * Guarded by this object's lock; it may be swapped for a larger array during the download, so
     * readers must index it only while holding the lock.
     */
    private byte[] data;
    private volatile int length;
    private volatile boolean done;
    private volatile boolean closed;
    private volatile IOException error;

    /**
     * Parallel to frameTimes; only the first frames entries are valid, and both arrays double
     * together when full.
     */
    private int[] frameOffsets = new int[4096]; // in bytes
    private long[] frameTimes = new long[4096]; // in microseconds
    private int frames;
    /**
     * Negative until the leading tag has been skipped; afterwards it is the byte offset where the
     * next header search starts.
     */
    private int scanAt = -1;
    private long scanTimeUs;

    Mp3Data(final String url, final long size) {
        this.url = url;
        // The expected size is clamped to between 64 KiB and 200 MiB, with 8 MiB used when it is
        // unknown; for example, 3,000,000 stays 3,000,000 and 10,000 becomes 65,536.
        this.data = new byte[(int) Math.max(64 * 1024, Math.min(size > 0 ? size : 8 * 1024 * 1024, 200 * 1024 * 1024))];
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "Music download");
        thread.setDaemon(true);
        thread.start();
    }

    private void download() {
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)");

            final int response = connection.getResponseCode();
            if (response >= 400) {
                throw new IOException("HTTP " + response);
            }
            final InputStream in = connection.getInputStream();
            try {
                final byte[] chunk = new byte[32 * 1024];
                // Checking closed before each read stops the transfer soon after close() is
                // called, but a read that is already blocked still runs until it returns or times
                // out.
                for (int n; !closed && (n = in.read(chunk)) > 0;) {
                    synchronized (this) {
                        if (length + n > data.length) {
                            // Growing to at least double keeps the number of copies small, and
                            // length + n covers a chunk larger than the doubled size.
                            final byte[] bigger = new byte[Math.max(data.length * 2, length + n)];
                            System.arraycopy(data, 0, bigger, 0, length);
                            data = bigger;
                        }
                        System.arraycopy(chunk, 0, data, length, n);
                        length += n;
                        notifyAll();
                    }
                }
            } finally {
                in.close();
            }
        } catch (final IOException exception) {
            error = exception;
        } finally {
            // Set in finally so waiters are released on success, on HTTP or I/O failure, and on
            // close alike.
            synchronized (this) {
                done = true;
                notifyAll();
            }
        }
    }

    void close() {
        synchronized (this) {
            closed = true;
            notifyAll();
        }
    }

    IOException error() {
        return error;
    }

    float loaded(final long total) {
        if (done) {
            return 1.0F;
        }
        // Returns the downloaded fraction of the expected total, capped at 1; an unknown total
        // gives 0 until the download finishes.
        return total > 0 ? Math.min(1.0F, (float) length / total) : 0.0F;
    }

    private synchronized boolean waitFor(final int position) {
        // The 200 ms timed wait rechecks the condition even without a notify; an interrupt
        // restores the flag and reports failure.
        while (position >= length && !done && !closed) {
            try {
                wait(200);
            } catch (final InterruptedException exception) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // True only when the requested byte exists and the data has not been closed, so a finished
        // download that is too short also gives false.
        return position < length && !closed;
    }

    InputStream from(final int start) {
        return new InputStream() {
            private int at = start;

            @Override
            public int read() {
                if (!waitFor(at)) {
                    return -1;
                }
                synchronized (Mp3Data.this) {
                    return data[at++] & 0xFF;
                }
            }

            @Override
            public int read(final byte[] buffer, final int offset, final int requested) {
                if (requested == 0) {
                    return 0;
                }
                if (!waitFor(at)) {
                    return -1;
                }
                synchronized (Mp3Data.this) {
                    // Returns only the bytes already present, possibly fewer than requested,
                    // rather than waiting for the full amount.
                    final int n = Math.min(requested, length - at);
                    System.arraycopy(data, at,
                        buffer, offset, n);
                    at += n;
                    return n;
                }
            }

            @Override
            public int available() {
                // Does not wait; reports just what is buffered past this stream's position.
                return Math.max(0, length - at);
            }
        };
    }

    /**
     * Returns the byte offset and time (ms) of the frame before the target, plus the time (ms) of the
     * frame at or before the target, or null if no such frame can be found.
     */
    long[] seek(final long position) {
        final long targetUs = position * 1000;

        if (scanAt < 0) {
            scanAt = skipTag();
            if (scanAt < 0) {
                return null;
            }
        }
        // Scanning is forward-only and resumes where it stopped, so it continues until a frame
        // starting after the target is recorded or no more headers can be read.
        while ((frames == 0 || frameTimes[frames - 1] <= targetUs) && scanFrame()) {
            // keep walking
        }
        if (frames == 0) {
            return null;
        }

        // Last frame which starts at/before the target.
        int low = 0, high = frames - 1;
        while (low < high) {
            // Rounding the midpoint up lets low = mid make progress; with frames at 0, 26122 and
            // 52244 µs and a 40 ms target, low ends at 1.
            final int mid = (low + high + 1) >>> 1;
            if (frameTimes[mid] <= targetUs) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }

        // Target lies beyond the end of the fully downloaded stream.
        if (frameTimes[low] + 100_000 < targetUs && done) {
            return null;
        }
        // Starting one frame early returns offset 0, time 0 and 26 ms for the example above.
        final int prev = Math.max(0, low - 1);
        return new long[] { frameOffsets[prev], frameTimes[prev] / 1000, frameTimes[low] / 1000 };
    }

    private int skipTag() {
        if (!waitFor(9)) {
            return -1;
        }
        synchronized (this) {
            if (data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
                // An ID3v2 header is 10 bytes, followed by a tag whose size uses 7 bits per byte.
                return 10 + ((data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14
                    | (data[8] & 0x7F) << 7 | (data[9] & 0x7F));
            }
        }
        return 0;
    }

    private boolean scanFrame() {
        while (waitFor(scanAt + 3)) {
            final int b1, b2;
            synchronized (this) {
                // A header starts with 11 set sync bits; otherwise the search moves forward one
                // byte.
                if ((data[scanAt] & 0xFF) != 0xFF || (data[scanAt + 1] & 0xE0) != 0xE0) {
                    scanAt++;
                    continue;
                }
                b1 = data[scanAt + 1] & 0xFF;
                b2 = data[scanAt + 2] & 0xFF;
            }
            final int mpeg = (b1 >> 3) & 3, layer = (b1 >> 1) & 3, kbps = b2 >> 4, rate = (b2 >> 2) & 3;
            // Only Layer III frames are accepted; the reserved version and sample rate and the
            // free and invalid bitrate indices are rejected.
            if (mpeg == 1 || layer != 1 || kbps == 0 || kbps == 15 || rate == 3) { // reserved / other layers
                scanAt++;
                continue;
            }
            final boolean mpeg1 = mpeg == 3;
            final int sampleRate = RATES[mpeg1 ? 0 : mpeg == 2 ? 1 : 2][rate];
            // At 128 kbps and 44100 Hz for MPEG-1, 144 × 128000 / 44100 gives 417 bytes, plus 1
            // when the padding bit is set.
            final int size = (mpeg1 ? 144 : 72) * (BITRATES[mpeg1 ? 0 : 1][kbps] * 1000) / sampleRate + ((b2 >> 1) & 1);
            final int samples = mpeg1 ? 1152 : 576;

            if (frames == frameOffsets.length) {
                frameOffsets = Arrays.copyOf(frameOffsets, frames * 2);
                frameTimes = Arrays.copyOf(frameTimes, frames * 2);
            }
            frameOffsets[frames] = scanAt;
            frameTimes[frames] = scanTimeUs;
            frames++;

            // A 1152-sample MPEG-1 frame at 44100 Hz adds 26122 µs.
            scanTimeUs += samples * 1_000_000L / sampleRate;
            scanAt += size;
            return true;
        }
        return false;
    }
}
