/*
 * Accumulates scroll ticks from add and releases them through step, which the caller polls with
 * the current time and a rate cap. left holds what is still to coast and carried holds fractional
 * motion already coasted, so only whole ticks go out and fractions wait for later steps. lastStep
 * times the ease and lastSend the rate cap. A direction reversal or stop clears both amounts, and
 * a coast ends by sending its rounded remainder.
 */
package net.minecraft.client.milltina.web;

/**
 * Carries scroll input across frames: ticks accumulate and are handed out
 * in steps that take an exponentially growing share of what is left, never
 * slower than a minimum speed, at a capped rate. Fractional motion is
 * carried between steps.
 */
final class WheelGlide {
    /** the coast's time constant, in seconds. */
    private static final double TIME_CONSTANT = 0.045;

    /** the slowest the coast may move, in ticks per second. */
    private static final double MIN_SPEED = 240.0;

    /** motion still owed to the page, in scroll ticks. */
    private double left;

    /** the motion coasted but not yet sent: only whole ticks travel. */
    private double carried;

    /** when the last step was taken. */
    private long lastStep;

    /** when the last step actually sent; the rate cap follows it. */
    private long lastSend;

    /** adds wheel input now. */
    void add(int ticks) {
        add(ticks, System.nanoTime());
    }

    void add(int ticks, long now) {
        // Math.signum of 0 is 0, so adding zero ticks while something is owed also counts as a
        // reversal and clears it.
        if (left != 0 && Math.signum(ticks) != Math.signum(left)) {
            // reversing direction drops what was still owed
            left = 0;
            carried = 0;
        }
        // Checked after a possible reversal, which has just zeroed everything, so a reversal
        // restarts both timers too. Otherwise new ticks join the running coast without touching
        // its timing.
        if (!moving()) {
            // starting from rest: both timers restart now
            lastStep = now;
            lastSend = now;
        }
        left += ticks;
    }

    /** true while anything is owed. */
    boolean moving() {
        return left != 0 || carried != 0;
    }

    /** drops everything owed. */
    void stop() {
        left = 0;
        carried = 0;
    }

    /**
     * takes the next step and returns the whole ticks to send now, or 0
     * while nothing is due.
     *
     * @param now the current time, in nanoseconds
     * @param maxHz most steps allowed in a second, at least 30
     * @return the ticks to deliver
     */
    int step(long now, int maxHz) {
        if (!moving()) {
            lastStep = now;
            return 0;
        }
        // Example: maxHz 60 gives 16,666,666 ns between sends; a value under 30 is raised to 30,
        // about 33 ms.
        long minInterval = 1_000_000_000L / Math.max(30, maxHz);
        if (now - lastSend < minInterval) {
            // not time for another send yet
            return 0;
        }
        // elapsed time is capped at 0.1 s so a stall doesn't dump the coast at once
        double seconds = Math.min(0.100, Math.max(0, (now - lastStep) / 1_000_000_000.0));
        lastStep = now;
        lastSend = now;
        // Example: with 20 owed after 1/60 s, 20 × (1 - e^-0.37) ≈ 6.19, above the floor of 4, so
        // 6 ticks go out and about 0.19 is carried. With 3 owed the share is about 0.93, below the
        // floor, so all 3 go at once.
        double thrust = left * (1 - Math.exp(-seconds / TIME_CONSTANT));
        // never coast slower than MIN_SPEED, nor past what is left
        double floor = MIN_SPEED * seconds;
        if (Math.abs(thrust) < floor) {
            thrust = Math.signum(left) * Math.min(floor, Math.abs(left));
        }
        left -= thrust;
        if (Math.abs(left) < 0.5) {
            // a remainder under half a tick goes out now
            thrust += left;
            left = 0;
        }
        carried += thrust;
        // once the coast ends, round what is carried and drop the rest
        int ticks = left == 0 ? (int) Math.round(carried) : (int) carried;
        carried -= ticks;
        if (left == 0) {
            carried = 0;
        }
        return ticks;
    }
}
