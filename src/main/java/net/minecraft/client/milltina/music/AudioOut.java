/*
 * Contract for a sink of interleaved 16-bit PCM with pause, gain, flushing and playback-progress
 * counting.
 */
package net.minecraft.client.milltina.music;

/**
 * Output for decoded 16-bit PCM, as implemented by {@link AlAudioOut}.
 */
interface AudioOut {

    /**
     * While write waits for buffer space, it checks this on each wait; true abandons the write.
     */
    interface Stop {
        boolean now();
    }

    /** {@code false} if {@code stop} fired before the audio could be queued. */
    boolean write(short[] pcm, int count, int hz, int channels, Stop stop);

    /**
     * Applies {@code paused} and {@code gain}, and collects OpenAL's
     * reported consumption.
     */
    void poll(boolean paused, float gain);

    /** Drops everything queued and resets the counters. */
    void flush();

    /** Sample frames played out so far. */
    long played();

    /**
     * {@code true} once everything submitted so far has been played out
     * on the source.
     */
    boolean drained();

    /**
     * Frees the output's playback resources.
     */
    void release();
}
