/*
 * Streams interleaved 16-bit PCM through a single OpenAL source fed by a ring of 12 buffers. write
 * fills a native chunk and hands full chunks to submit. submit waits for a free buffer, using
 * reclaim to take back buffers OpenAL has finished and add their frame counts to played. The
 * source and buffers are created on demand by open and deleted by release. All OpenAL calls and
 * shared counters are guarded by the static LOCK, which soundEngineDown/Up also use to stop new
 * sources from opening.
 */
package net.minecraft.client.milltina.music;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;

final class AlAudioOut implements AudioOut {
    static final Object LOCK = new Object();
    private static boolean engineReady = true;

    /**
     * Each buffer holds 4096 frames; for stereo that is 8192 shorts, or 16384 bytes.
     */
    private static final int BUFFERS = 12, FRAMES_PER_BUFFER = 4096;

    private int source;
    /**
     * samples holds the frame count stored in each slot, so reclaim knows how much to add to
     * played.
     */
    private final int[] buffers = new int[BUFFERS], samples = new int[BUFFERS];
    private final boolean[] queued = new boolean[BUFFERS];
    /**
     * The freeList is used as a stack of idle slot indexes, and free is its size.
     */
    private int free;
    private final int[] freeList = new int[BUFFERS];
    private ShortBuffer chunk;
    private ByteBuffer bytes;
    private int hz;
    private int channels;
    /**
     * Both counters are in sample frames, not shorts.
     */
    private long played;
    private long submitted;
    private int inQueue;
    private boolean paused;
    /**
     * The -1 sentinel differs from any real gain, so the first poll after open always sends the
     * gain to OpenAL.
     */
    private float gain = -1f;
    private final IntBuffer one = BufferUtils.createIntBuffer(1);

    static void soundEngineDown() {
        synchronized (LOCK) { engineReady = false; }
    }

    static void soundEngineUp() {
        synchronized (LOCK) { engineReady = true; }
    }

    @Override
    public boolean write(final short[] pcm, final int count, final int hz, final int channels,
            final Stop stop) {
        // count is in shorts, not frames. If the format changes, the partial chunk is submitted
        // first, while hz and channels still hold the old format, and only then is a new chunk
        // allocated for the new one.
        for (int done = 0; done < count; ) {
            if (chunk == null || hz != this.hz || channels != this.channels) {
                if (chunk != null && chunk.position() > 0) {
                    if (!submit(stop)) { return false; }
                }
                bytes = BufferUtils.createByteBuffer(FRAMES_PER_BUFFER * channels * 2)
                        .order(ByteOrder.nativeOrder());
                chunk = bytes.asShortBuffer();
                this.hz = hz;
                this.channels = channels;
            }
            // For example, with 3000 shorts left to write and 8192 free in the chunk, take is
            // 3000, and the chunk waits for more input.
            final int take = Math.min(count - done, chunk.remaining());
            chunk.put(pcm, done, take);
            done += take;
            if (!chunk.hasRemaining()) {
                if (!submit(stop)) { return false; }
            }
        }
        return true;
    }

    private boolean submit(final Stop stop) {
        // Each pass holds the lock only briefly and sleeps outside it, so poll, played and other
        // instances can run while this waits for a slot.
        while (!stop.now()) {
            synchronized (LOCK) {
                if (open()) {
                    reclaim();
                    if (free > 0) {
                        final int slot = freeList[--free];
                        final int filled = chunk.position();
                        chunk.flip();
                        AL10.alBufferData(buffers[slot], channels == 1 ? AL10.AL_FORMAT_MONO16
                                : AL10.AL_FORMAT_STEREO16, chunk, hz);
                        chunk.clear();
                        // filled counts shorts, so 8192 stereo shorts give 4096 frames.
                        samples[slot] = filled / channels;
                        submitted += filled / channels;
                        inQueue++;
                        queued[slot] = true;
                        one.clear();
                        one.put(buffers[slot]).flip();
                        AL10.alSourceQueueBuffers(source, one);
                        // A source that ran out of buffers stops on its own, so it is restarted
                        // here unless the user has paused it.
                        if (!paused && AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE)
                                != AL10.AL_PLAYING) {
                            AL10.alSourcePlay(source);
                        }
                        return true;
                    }
                }
            }
            idle();
        }
        return false;
    }

    private boolean open() {
        if (source != 0) { return true; }
        if (!engineReady || !AL.isCreated()) { return false; }
        // This clears any earlier error so the check below reflects only alGenSources.
        AL10.alGetError();
        one.clear();
        AL10.alGenSources(one);
        if (AL10.alGetError() != AL10.AL_NO_ERROR) { return false; }
        source = one.get(0);
        final IntBuffer made = BufferUtils.createIntBuffer(BUFFERS);
        AL10.alGenBuffers(made);
        for (int i = 0; i < BUFFERS; i++) {
            buffers[i] = made.get(i);
            freeList[i] = i;
            queued[i] = false;
        }
        free = BUFFERS;
        inQueue = 0;
        // played and submitted start level for the new source.
        submitted = played;
        // Placed at the listener and relative to it, with no distance rolloff.
        AL10.alSourcei(source, AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE);
        AL10.alSource3f(source, AL10.AL_POSITION, 0f, 0f, 0f);
        AL10.alSourcef(source, AL10.AL_ROLLOFF_FACTOR, 0f);
        AL10.alSourcei(source, AL10.AL_LOOPING, AL10.AL_FALSE);
        // The new source starts at default gain, so the next poll resends the wanted value.
        gain = -1f;
        return true;
    }

    private void reclaim() {
        AL10.alGetError();
        // The processed count is clamped to 0..inQueue so a bogus value cannot unqueue more
        // buffers than are tracked.
        final int n = Math.max(0, Math.min(AL10.alGetSourcei(source, AL10.AL_BUFFERS_PROCESSED), inQueue));
        for (int i = 0; i < n; i++) {
            one.clear();
            one.put(0, 0);
            AL10.alSourceUnqueueBuffers(source, one);
            if (AL10.alGetError() != AL10.AL_NO_ERROR) { break; }
            final int id = one.get(0);
            // Maps the returned buffer id back to its slot. The queued guard keeps a slot from
            // being returned to the free list twice.
            for (int s = 0; s < BUFFERS; s++) {
                if (buffers[s] == id && queued[s]) {
                    queued[s] = false;
                    played += samples[s];
                    freeList[free++] = s;
                    inQueue--;
                    break;
                }
            }
        }
    }

    @Override
    public void poll(final boolean paused, final float gain) {
        synchronized (LOCK) {
            // Without a source the pause state is still stored, so a later submit does not start
            // playback while paused.
            if (source == 0 || !AL.isCreated()) { this.paused = paused; return; }
            reclaim();
            if (gain != this.gain) {
                this.gain = gain;
                AL10.alSourcef(source, AL10.AL_GAIN, gain);
            }
            if (paused != this.paused) {
                this.paused = paused;
                if (paused) { AL10.alSourcePause(source); }
                else if (inQueue > 0) { AL10.alSourcePlay(source); }
            }
        }
    }

    @Override
    public void flush() {
        // Stopping the source marks every queued buffer processed, so reclaim frees all slots
        // before the counters are zeroed.
        synchronized (LOCK) {
            if (source != 0 && AL.isCreated()) {
                AL10.alSourceStop(source);
                reclaim();
            }
            played = 0;
            submitted = 0;
            inQueue = 0;
        }
        if (chunk != null) { chunk.clear(); }
    }

    @Override
    public long played() {
        synchronized (LOCK) {
            if (source == 0 || !AL.isCreated()) { return played; }
            // AL_SAMPLE_OFFSET is the frame position inside the buffer now playing, added to the
            // frames of buffers already finished.
            return played + AL10.alGetSourcei(source, AL11.AL_SAMPLE_OFFSET);
        }
    }

    @Override
    public boolean drained() {
        if (chunk != null && chunk.position() > 0) {
            // The Stop fires only when this thread is interrupted, so otherwise this waits as long
            // as needed for a free slot to push out the partial chunk.
            if (!submit(new Stop() { @Override public boolean now() {
                return Thread.currentThread().isInterrupted(); } })) {
                return false;
            }
        }
        synchronized (LOCK) {
            if (source == 0 || !AL.isCreated()) { return true; }
            reclaim();
            return inQueue == 0;
        }
    }

    @Override
    public void release() {
        synchronized (LOCK) {
            if (source != 0 && AL.isCreated()) {
                AL10.alSourceStop(source);
                one.clear();
                one.put(source).flip();
                AL10.alDeleteSources(one);
                final IntBuffer ids = BufferUtils.createIntBuffer(BUFFERS);
                ids.put(buffers).flip();
                AL10.alDeleteBuffers(ids);
            }
            // Frames still queued are counted as played, so played() after release covers
            // everything that was submitted.
            played = submitted;
            source = 0;
            inQueue = 0;
        }
    }

    private static void idle() {
        // The interrupt flag is set again so the caller's stop logic can still see it.
        try { Thread.sleep(5L); }
        catch (final InterruptedException ignored) { Thread.currentThread().interrupt(); }
    }
}
