/*
 * Plays songs from a shared queue on one daemon thread while controls called from other threads
 * change that queue. Controls edit queue, index and history under lock, bump generation and
 * notify. The player thread waits on the same lock, takes the new generation and current song, and
 * runs playSong. playSong fetches the URL, streams it through Mp3Data, decodes frames with JLayer
 * and writes samples to AudioOut. Each slow step re-checks the captured generation, so a newer
 * control abandons stale work, and positions are published for position() to read.
 */
package net.minecraft.client.milltina.music;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Drives a play queue (list / one / shuffle) and playback controls.
 *
 * Decoding runs on its own thread; the song that is loading or playing is
 * streamed through {@link Mp3Data}, so seeking works on the real byte stream.
 */
public final class MusicPlayer {
    /**
     * Play order used by advance: LIST moves to the next index and wraps, ONE repeats the same
     * index only when a song ends by itself, SHUFFLE picks a random different index.
     */
    public enum Mode {
        LIST("List"),
        ONE("Repeat one"),
        SHUFFLE("Shuffle");

        public final String label;

        Mode(String label) {
            this.label = label;
        }
    }

    /**
     * Quality names; the level field is passed unchanged to api.songUrl each time a song starts
     * loading.
     */
    public static final String[] LEVELS = {"standard", "higher", "exhigh"};

    public final NcmApi api;

    private final AudioOut out;
    /**
     * Guards queue, index and history, and is also the monitor the player thread waits on, so
     * every notifyAll here wakes it.
     */
    private final Object lock = new Object();
    private final Random random = new Random();

    private List<Song> queue = new ArrayList<Song>();
    private int index = -1;
    /**
     * Indices of songs left behind, pushed by begin and capped at 200 entries; previous pops them
     * in shuffle mode.
     */
    private final List<Integer> history = new ArrayList<Integer>();

    private volatile Song current;
    /**
     * Bumped by begin and stop; the player thread compares it with the value it captured and drops
     * any song whose generation has moved on.
     */
    private volatile int generation;
    private volatile boolean paused;
    /**
     * Target time in ms, or -1 when none is pending; set by seek or toggle and consumed by
     * playSong.
     */
    private volatile long seekRequest = -1L;
    /**
     * Stream being read by the player thread, kept here so closeData on a control thread can close
     * it and end blocked reads.
     */
    private volatile Mp3Data data;

    private volatile String status = "";
    private volatile Lyrics lyrics = Lyrics.NONE;
    /**
     * Both stay -1 for a full song; when set they bound seek and mark the song as a trial.
     */
    private volatile long trialStart = -1L;
    private volatile long trialEnd = -1L;
    private volatile float loaded;

    /**
     * Count of SKIPPED outcomes in a row, reset by a new queue or a song ending normally.
     */
    private volatile int failures;

    /**
     * Last published position and the nanoTime it was taken; sounding turns true once audio for
     * the current song has been published.
     */
    private volatile long positionMs, positionAt;
    private volatile boolean sounding;

    public volatile String source = "";

    /** Restored from a save: the song is selected, the position already set, but it is not buffered. */
    private volatile boolean restored;

    public volatile Mode mode = Mode.LIST;
    public volatile String level = "exhigh";
    /** Control volume, 0..1. */
    public volatile float volume = 0.5F;
    /** Master volume multiplier. */
    public volatile float master = 1.0F;

    /**
     * Outcomes of playSong that loop turns into the next step: advance, skip with a limit, or
     * halt.
     */
    private static final int ENDED = 0;
    private static final int SKIPPED = 1;
    private static final int STOPPED = 2;

    /**
     * The player thread is a daemon, so it runs loop for as long as the process does without
     * keeping the JVM alive.
     */
    public MusicPlayer(NcmApi api, AudioOut out) {
        this.api = api;
        this.out = out;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MusicPlayer.this.loop();
            }
        }, "Music player");
        thread.setDaemon(true);
        thread.start();
    }

    // ---- public controls ----

    public void play(List<Song> songs, int start) {
        play(songs, start, "");
    }

    /**
     * Copies songs into a new queue and starts at start; an out-of-range start leaves index and
     * the current song as they were, though the queue is replaced.
     */
    public void play(List<Song> songs, int start, String origin) {
        synchronized (lock) {
            queue = new ArrayList<Song>(songs);
            history.clear();
            failures = 0;
            source = origin == null ? "" : origin;
            begin(start);
        }
    }

    /**
     * Takes {@code songs} as the queue. If its first song is the one already
     * playing, that song keeps playing instead of being restarted.
     */
    public void continueWith(List<Song> songs, String origin) {
        synchronized (lock) {
            Song now = current;

            // Songs match by id; index becomes 0 without bumping generation, so the player thread
            // keeps decoding the same stream.
            if (now != null && !songs.isEmpty() && songs.get(0).id == now.id) {
                queue = new ArrayList<Song>(songs);
                history.clear();
                failures = 0;
                source = origin == null ? "" : origin;
                index = 0;
                return;
            }
        }

        play(songs, 0, origin);
    }

    public void toggle() {
        synchronized (lock) {
            // A restored song is not loaded yet, so toggle loads it instead of flipping paused.
            if (restored) {
                restored = false;

                long resumeAt = positionMs;
                int target = index;
                // Clearing index first stops begin from pushing the same song into history.
                index = -1;
                begin(target);

                // begin resets seekRequest, so the resume seek has to be set after it; a saved
                // time of 800 ms or less starts the song from 0.
                if (resumeAt > 1000L) {
                    seekRequest = resumeAt;
                    positionMs = resumeAt;
                }
                return;
            }
        }

        // Outside the lock; wake lets the player thread pass the new paused state to out.poll
        // without waiting up to 50 ms.
        if (current != null) {
            paused = !paused;
            wake();
        }
    }

    public void pause() {
        if (current != null && !paused) {
            paused = true;
            wake();
        }
    }

    /**
     * Loads a saved state: the song is shown as current and the time returns
     * to where it was. Nothing plays until the next toggle.
     */
    public void restore(List<Song> songs, int target, long resumeAt, String origin) {
        synchronized (lock) {
            // A restore is ignored once anything is current, or when target is outside songs.
            if (current != null || target < 0 || target >= songs.size()) {
                return;
            }

            queue = new ArrayList<Song>(songs);
            index = target;
            // generation is left alone, so the player thread stays idle until toggle calls begin.
            current = queue.get(index);
            paused = true;
            positionMs = Math.max(0L, resumeAt);
            positionAt = System.nanoTime();
            sounding = false;
            source = origin == null ? "" : origin;
            status = "";
            restored = true;
        }
    }

    public void next() {
        advance(false);
    }

    /**
     * Restarts the current song when more than three seconds in; otherwise
     * goes to the previous song in the play order (the one before in the
     * list, or one chosen earlier when shuffling).
     */
    public void previous() {
        if (position() > 3000L) {
            seek(0L);
            return;
        }

        synchronized (lock) {
            if (queue.isEmpty()) {
                return;
            }

            // begin pushes the index being left, so the second remove drops that push; with
            // history [2,5] at index 7, 5 is popped, begin pushes 7, and history returns to [2].
            if (mode == Mode.SHUFFLE && !history.isEmpty()) {
                int size = history.size() - 1;
                begin(history.remove(size).intValue());

                if (history.size() > size) {
                    history.remove(history.size() - 1);
                }
            } else {
                // Wraps at the start: index 0 in a queue of 4 gives (0-1+4)%4 = 3.
                begin((index - 1 + queue.size()) % queue.size());
            }
        }
    }

    public void seek(long ms) {
        Song song = current;

        if (song == null) {
            return;
        }

        // Upper bound stays half a second before the end, or one second before a trial's end:
        // duration 200000 gives 199500, trialEnd 30000 gives 29000.
        long high = song.durationMs - 500L;

        if (trialEnd > 0L) {
            high = trialEnd - 1000L;
        }

        // Lower bound is trialStart when it is set, otherwise 0, so ms = -5 becomes 0 for a full
        // song.
        long target = Math.max(Math.max(0L, trialStart), Math.min(high, ms));
        seekRequest = target;
        // positionMs is set at once so the display jumps before the player thread acts; position()
        // does not extrapolate while the request is pending.
        positionMs = target;
        positionAt = System.nanoTime();
        wake();
    }

    public void stop() {
        synchronized (lock) {
            current = null;
            index = -1;
            // With current null, the new generation makes loop flush audio and clear status
            // instead of playing.
            generation++;
            closeData();
            lock.notifyAll();
        }
    }

    public void cycleMode() {
        Mode[] all = Mode.values();
        // Steps LIST, ONE, SHUFFLE and back to LIST in declaration order.
        mode = all[(mode.ordinal() + 1) % all.length];
    }

    // ---- state ----

    public Song current() {
        return current;
    }

    public boolean paused() {
        return paused;
    }

    public long position() {
        long ms = positionMs;

        // Adds at most 250 ms since the last publish, and only while audio plays: 10000 ms
        // published 100 ms ago reads 10100, two seconds ago reads 10250.
        if (sounding && !paused && seekRequest < 0L) {
            ms += Math.min((System.nanoTime() - positionAt) / 1000000L, 250L);
        }

        Song song = current;
        // Clamped to 0..durationMs, and 0 when nothing is current.
        return song == null ? 0L : Math.max(0L, Math.min(ms, song.durationMs));
    }

    public String status() {
        return status;
    }

    public Lyrics lyrics() {
        return lyrics;
    }

    public long trialStart() {
        return trialStart;
    }

    public long trialEnd() {
        return trialEnd;
    }

    public float loaded() {
        return loaded;
    }

    public List<Song> queue() {
        // Returns a copy so callers can iterate without holding lock.
        synchronized (lock) {
            return new ArrayList<Song>(queue);
        }
    }

    public int index() {
        synchronized (lock) {
            return index;
        }
    }

    // ---- queue management ----

    private void begin(int target) {
        // Callers hold lock; out-of-range targets, including any target on an empty queue, change
        // nothing.
        if (target < 0 || target >= queue.size()) {
            return;
        }

        if (index >= 0) {
            history.add(Integer.valueOf(index));

            if (history.size() > 200) {
                history.remove(0);
            }
        }

        index = target;
        current = queue.get(index);
        restored = false;
        paused = false;
        // Resets every per-song field before bumping generation, so the player thread never sees
        // the new song with old trial bounds or lyrics.
        seekRequest = -1L;
        positionMs = 0L;
        positionAt = System.nanoTime();
        sounding = false;
        lyrics = Lyrics.NONE;
        trialStart = -1L;
        trialEnd = -1L;
        loaded = 0.0F;
        status = "Loading";

        generation++;
        // Closing the old stream stops a read that may be blocked on the previous song's download.
        closeData();
        lock.notifyAll();
    }

    /**
     * Moves to the song that plays next and starts it; {@code natural} means
     * the current one finished. Does nothing when the queue is empty.
     */
    private void advance(boolean natural) {
        synchronized (lock) {
            if (queue.isEmpty()) {
                return;
            }

            int next;

            if (natural && mode == Mode.ONE) {
                next = index;
            } else if (mode == Mode.SHUFFLE && queue.size() > 1) {
                // Draws from size-1 values and shifts any value at or above index up by one, so
                // the current song is never drawn: size 5, index 2, draw 2 becomes 3.
                next = random.nextInt(queue.size() - 1);

                if (next >= index) {
                    next++;
                }
            } else {
                next = (index + 1) % queue.size();
            }

            begin(next);
        }
    }

    private void closeData() {
        Mp3Data old = data;

        if (old != null) {
            old.close();
        }
    }

    private void wake() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    // ---- playback ----

    private float gain() {
        // Squaring the control volume: 0.5 with master 1.0 gives a gain of 0.25.
        return volume * volume * master;
    }

    private void loop() {
        // generation handled last; the thread sleeps until generation differs from it.
        int done = 0;

        while (true) {
            int gen;
            Song song;

            synchronized (lock) {
                while (generation == done) {
                    // Polls out every 50 ms while idle, so pause and volume changes still reach
                    // the output.
                    out.poll(paused, gain());

                    try {
                        lock.wait(50L);
                    } catch (InterruptedException interrupted) {
                        return;
                    }
                }

                done = generation;
                gen = done;
                song = current;
            }

            // Drops audio still buffered from the previous song before the next one starts.
            out.flush();

            if (song == null) {
                status = "";
                continue;
            }

            int outcome;

            try {
                outcome = playSong(song, gen);
            } catch (RuntimeException e) {
                status = "Error: " + e;
                outcome = STOPPED;
            }

            // A control acted during playback; the outcome belongs to an old song and the new
            // generation is handled next time round.
            if (generation != gen) {
                continue;
            }

            if (outcome == ENDED) {
                failures = 0;
                advance(true);
            } else if (outcome == SKIPPED) {
                // A song that cannot be played has to be skipped, but not forever.
                int count = ++failures;

                // Limit is the queue size, at least 1 and at most 5: a queue of 3 stops after 3
                // failures, a queue of 20 after 5; the song stays current.
                if (count >= Math.min(5, Math.max(1, queue().size()))) {
                    status = "Can't play " + count + " songs in a row";
                    sounding = false;
                    continue;
                }

                // Leaves the status on screen for 1.5 s, and advances only if no control moved on
                // meanwhile.
                pause(1500L, gen);

                if (generation == gen) {
                    advance(false);
                }
            } else {
                // STOPPED keeps the song current but silent until a control starts something.
                sounding = false;
            }
        }
    }

    private int playSong(Song song, final int gen) {
        // Lyrics load on their own thread while the URL is fetched.
        fetchLyrics(song, gen);

        NcmApi.SongUrl info;

        try {
            info = api.songUrl(song.id, level);
        } catch (IOException e) {
            status = "Network error: " + e.getMessage();
            return STOPPED;
        }

        if (generation != gen) {
            return STOPPED;
        }

        // A null URL counts as SKIPPED so loop moves on, unlike a network error, which stops.
        if (info == null) {
            status = "Not playable here (no rights or region)";
            return SKIPPED;
        }

        if (info.trialEnd > 0L) {
            trialStart = info.trialStart;
            trialEnd = info.trialEnd;
        }

        // Trial audio starts at trialStart in song time, so positions are offset by base:
        // trialStart 60000 plus 5000 decoded gives 65000.
        long base = Math.max(0L, info.trialStart);

        Mp3Data mp3 = new Mp3Data(info.url, info.size);
        // data is set before the generation check; if a control ran first, closeData did not see
        // this stream, so it is closed here.
        data = mp3;

        if (generation != gen) {
            mp3.close();
            return STOPPED;
        }

        // Passed to out.write, which calls it while waiting; it keeps applying pause and gain, and
        // returns true when the song was replaced or a seek is pending.
        AudioOut.Stop stop = new AudioOut.Stop() {
            @Override
            public boolean now() {
                out.poll(paused, gain());
                return generation != gen || seekRequest >= 0L;
            }
        };

        try {
            Bitstream stream = new Bitstream(mp3.from(0));
            Decoder decoder = new Decoder();
            int skip = 0;
            long decoded = 0L;
            int hz = 44100;

            while (generation == gen) {
                long to = seekRequest;

                if (to >= 0L) {
                    seekRequest = -1L;
                    // seek takes time relative to the stream start; null counts as reaching the
                    // end.
                    long[] landing = mp3.seek(to - base);

                    if (generation != gen) {
                        return STOPPED;
                    }

                    if (landing == null) {
                        return ENDED;
                    }

                    out.flush();
                    closeQuietly(stream);
                    // Decoding restarts at landing[0] with a fresh Decoder; one frame is dropped
                    // when landing[1] and landing[2] differ, and decoded takes landing[2].
                    stream = new Bitstream(mp3.from((int) landing[0]));
                    decoder = new Decoder();
                    skip = landing[1] == landing[2] ? 0 : 1;
                    decoded = landing[2];
                    positionMs = base + decoded;
                    positionAt = System.nanoTime();
                }

                SampleBuffer buffer = null;
                Header head;

                try {
                    head = stream.readFrame();

                    if (head != null) {
                        buffer = (SampleBuffer) decoder.decodeFrame(head, stream);
                        stream.closeFrame();
                    }
                } catch (Exception e) {
                    // A read error usually means the download is behind; decoding retries the
                    // frame unless Mp3Data reports a failure.
                    if (generation != gen) {
                        return STOPPED;
                    }

                    // The stream catches up on the next attempt; give up only
                    // when the download itself has failed.
                    if (mp3.error() != null) {
                        status = "Download failed: " + mp3.error().getMessage();
                        return STOPPED;
                    }

                    stream.closeFrame();
                    continue;
                }

                // End of stream after a good read: no more frames are coming.
                if (head == null) {
                    if (mp3.error() != null && generation == gen) {
                        status = "Download failed: " + mp3.error().getMessage();
                        return STOPPED;
                    }

                    // Wait for the last buffered audio to leave, so the next song does
                    // not cut it off. A seek meanwhile goes back to decoding.
                    boolean seeking = false;

                    // Keeps publishing the position while buffered audio drains in 10 ms steps; a
                    // pending seek leaves the loop and decoding resumes.
                    while (!out.drained()) {
                        if (stop.now()) {
                            if (generation != gen) {
                                return STOPPED;
                            }

                            seeking = true;
                            break;
                        }

                        publish(base + decoded, hz);
                        pause(10L, gen);
                    }

                    if (!seeking) {
                        return generation == gen ? ENDED : STOPPED;
                    }

                    continue;
                }

                // Updated on every frame, including frames dropped after a seek.
                loaded = mp3.loaded(info.size);

                if (skip > 0) {
                    skip--;
                    continue;
                }

                // Remembered so positions published while draining use the last frame's rate.
                hz = buffer.getSampleFrequency();

                if (out.write(buffer.getBuffer(), buffer.getBufferLength(), hz, buffer.getChannelCount(), stop)) {
                    publish(base + decoded, hz);
                }
            }

            return STOPPED;
        } finally {
            mp3.close();

            if (data == mp3) {
                data = null;
            }
        }
    }

    private void publish(long ms, int hz) {
        // Adds played output converted to ms: 88200 at 44100 Hz adds 2000 ms to base plus decoded.
        positionMs = ms + out.played() * 1000L / hz;
        positionAt = System.nanoTime();
        sounding = true;

        // Replaces a message such as Loading once audio plays; trial songs keep a notice instead
        // of an empty status.
        if (!status.isEmpty()) {
            status = trialEnd > 0L ? "Trial only (VIP song)" : "";
        }
    }

    private void fetchLyrics(final Song song, final int gen) {
        // A daemon thread so a slow lyrics request never delays audio; its result is dropped if
        // the generation moved on.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] parts = api.lyrics(song.id);

                    if (generation == gen) {
                        lyrics = Lyrics.parse(parts[0], parts[1]);
                    }
                } catch (IOException ignored) {
                    // No lyrics is fine.
                }
            }
        }, "Music lyrics");
        thread.setDaemon(true);
        thread.start();
    }

    private void pause(long ms, int gen) {
        // Waits in 5 ms steps while polling out, so pause and volume still apply; returns early on
        // a new generation or an interrupt.
        long deadline = System.currentTimeMillis() + ms;

        while (generation == gen && System.currentTimeMillis() < deadline) {
            out.poll(paused, gain());

            try {
                Thread.sleep(5L);
            } catch (InterruptedException ignored) {
                return;
            }
        }
    }

    private static void closeQuietly(Bitstream stream) {
        try {
            // Close failures are ignored because the old stream is being replaced.
            stream.close();
        } catch (Exception ignored) {
        }
    }

    /** Releases the audio device. */
    public void releaseAudio() {
        // Delegates to out.release.
        out.release();
    }
}
