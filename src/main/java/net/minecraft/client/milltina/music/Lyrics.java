/*
 * Parses LRC text and an optional translated LRC into one time-sorted list of lines. Each original
 * line takes the text of a translated line stamped within 50 ms of it. indexAt then finds the line
 * for a playback time by binary search over the sorted list.
 */
package net.minecraft.client.milltina.music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One song's synced (LRC) lyrics. */
public final class Lyrics {

    public static final class Line {
        public final long time;
        public final String text;
        /** The same moment in the translation's wording, or {@code null}. */
        public String translation;

        Line(final long time, final String text) {
            this.time = time;
            this.text = text;
        }
    }

    /**
     * The groups hold minutes (1-3 digits), seconds (1-2 digits) and an optional fraction after a
     * dot or colon.
     */
    private static final Pattern TAG =
            Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    /**
     * Shared empty result returned whenever no timed line is found.
     */
    public static final Lyrics NONE = new Lyrics(new ArrayList<Line>());

    public final List<Line> lines;

    private Lyrics(final List<Line> lines) { this.lines = lines; }

    public static Lyrics parse(final String lrc, final String translatedLrc) {
        final List<Line> original = read(lrc);
        final List<Line> translated = read(translatedLrc);
        // Translation lines are matched by timestamp, within 50 ms, not by index.
        int cursor = 0;
        for (final Line line : original) {
            // Both lists are sorted, so the cursor only moves forward; for example, an original at
            // 12000 ms matches a translation at 12040 ms.
            while (cursor < translated.size()
                    && translated.get(cursor).time < line.time - 50L) { ++cursor; }
            if (cursor < translated.size()
                    && Math.abs(translated.get(cursor).time - line.time) <= 50L) {
                line.translation = translated.get(cursor).text;
            }
        }
        return original.isEmpty() ? NONE : new Lyrics(original);
    }

    private static List<Line> read(final String lrc) {
        final List<Line> out = new ArrayList<Line>();
        // A null text yields no lines, so a song without a translation keeps every translation
        // null.
        if (lrc == null) { return out; }
        for (final String raw : lrc.split("\r?\n")) {
            final Matcher tags = TAG.matcher(raw);
            // A line may start with several timestamps; it is stored once for each.
            final List<Long> stamps = new ArrayList<Long>();
            // end marks where the leading run of tags stops; each tag must begin exactly there.
            int end = 0;
            // Only the tags in the leading run are timestamps; brackets
            // inside the text ("[都合よく]") are left alone.
            while (tags.find() && tags.start() == end) {
                end = tags.end();
                long ms = Long.parseLong(tags.group(1)) * 60_000L
                        + Long.parseLong(tags.group(2)) * 1_000L;
                final String frac = tags.group(3);
                // The fraction is scaled by its digit count; for example, "[01:02.5]" gives 62500
                // ms, while ".05" and ".050" both give 50 ms.
                if (frac != null) {
                    ms += Long.parseLong(frac) * (frac.length() == 1 ? 100
                            : frac.length() == 2 ? 10 : 1);
                }
                stamps.add(ms);
            }
            final String text = raw.substring(end).trim();
            // Lines with no timestamp or with empty text after the tags are dropped.
            if (stamps.isEmpty() || text.length() == 0) { continue; }
            for (final Long ms : stamps) { out.add(new Line(ms, text)); }
        }
        // Collections.sort is stable, so lines with equal times keep their file order.
        Collections.sort(out, new Comparator<Line>() {
            @Override
            public int compare(final Line a, final Line b) {
                return Long.compare(a.time, b.time);
            }
        });
        return out;
    }

    /** The last line whose time is {@code <= time}, or {@code -1}. */
    public int indexAt(final long time) {
        // Example: with times 0, 5000 and 9000, time 6000 gives 1, and any time below 0 gives -1.
        int lo = 0, hi = lines.size() - 1, best = -1;
        while (lo <= hi) {
            final int mid = (lo + hi) >>> 1;
            if (lines.get(mid).time <= time) { best = mid; lo = mid + 1; }
            else { hi = mid - 1; }
        }
        return best;
    }
}
