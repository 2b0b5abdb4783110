/*
 * Holds a scroll position that eases toward a target on every update call. Wheel input (push),
 * drags (hold, holdAt, letGo) and the scrollbar (dragThumb) move the target or the position.
 * update must run every frame with the current max and frame time to sample drag speed, pull an
 * out-of-range target back and ease pos. drawBar records the bar geometry that thumbH, thumbY,
 * onBar and dragThumb read, so those use the values from the previous draw. onBar stays false
 * while max is 0.
 */
package net.minecraft.client.milltina.pixiv;

import net.minecraft.client.renderer.Tessellator;

import org.lwjgl.opengl.GL11;

/**
 * Smooth scrolling with glide, fling and rubber-banding.
 *
 * <p>While the wheel or a drag is feeding {@link #target}, position chases it at
 * {@link #GLIDE} per second -- incremental scrolls stack instead of queueing. When
 * the finger lets go, the remaining {@link #velocity} converts to a fling chased at
 * the slower {@link #FLING} rate, so a throw coasts instead of stopping dead.
 * Scrolling past either end stretches with diminishing returns and springs back
 * once input stops.
 *
 * <p>Positions are floats of DRAW pixels measured from the top of whatever is
 * being scrolled; {@link #max} is refreshed by {@link #update} every frame. The
 * scrollbar thumb grows wider when the cursor is near.
 */
public final class Scroller {

    /** Chase speed (per second) while input is steering. */
    private static final float GLIDE = 13.0F;
    /** Chase speed (per second) of a fling after letting go. */
    private static final float FLING = 4.0F;

    /** Position and target, in draw pixels from the top of the content. */
    public float pos;
    /**
     * Where pos is easing toward; it may sit up to 28 pixels (push, letGo) or 40 pixels (holdAt)
     * outside 0..max while overscrolled.
     */
    public float target;
    /**
     * Largest in-range position; 0 or less means there is nothing to scroll, which hides the bar
     * and disables onBar.
     */
    float max;

    /** Thumb alpha: fades out when idle. */
    float barAlpha;

    /** Time since the last input: the snap-back and the fade-out wait on it. */
    private float idle;
    /** The chase rate currently in force. */
    private float rate = GLIDE;

    /** Drag tracking: the target as it was last frame, and the finger's velocity. */
    private boolean held;
    /**
     * Smoothed finger speed in pixels per second, sampled by update only while held.
     */
    private float velocity;
    private float lastHeld;

    /**
     * Eases between 0 and 1 toward the nearby flag, widening the thumb from 2 to 3.5 pixels and
     * raising its alpha.
     */
    private float hot;
    /**
     * Bar geometry saved by the last drawBar call; barX starts at -100, placing the hit zone at
     * negative x before the first draw.
     */
    private float barX = -100F;
    private float barTop;
    private float barBottom;
    private float content = 1F;

    /** Feed wheel clicks in; the physics turn it into a glide. */
    public void push(float deltaPixels) {
        // Inside the range the full delta is applied; past an end only 35% of it is added to the
        // old target, capped 28 beyond the end. Target 10, max 100, delta -40: next is -30, so the
        // result is max(-28, 10 - 14) = -4.
        float next = target + deltaPixels;
        if (next < 0F) {
            next = Math.max(-28F, target + deltaPixels * 0.35F);
        } else if (next > max) {
            next = Math.min(max + 28F, target + deltaPixels * 0.35F);
        }
        target = next;
        // Resetting the rate lets wheel input take over from a slower fling; zeroing idle
        // postpones both the spring-back and the fade.
        rate = GLIDE;
        idle = 0F;
        barAlpha = 1F;
    }

    /** Stop a glide dead under a fresh press, so the gesture grabs the page. */
    public void hold() {
        held = true;
        // Pinning target and lastHeld to pos freezes motion, and the first velocity sample comes
        // out as zero.
        target = pos;
        lastHeld = pos;
        velocity = 0F;
        rate = GLIDE;
    }

    /** Track the finger: past either end rubber-bands at ~35%. */
    public void holdAt(float desired) {
        float clamped = desired;
        if (clamped < 0F) {
            // The overshoot is scaled to 35% and capped at 40: desired -60 gives -21; with max
            // 100, desired 200 gives 100 + 35 = 135.
            clamped = Math.max(-40F, clamped * 0.35F);
        } else if (clamped > max) {
            clamped = Math.min(max + 40F, max + (clamped - max) * 0.35F);
        }
        target = clamped;
        // pos follows the finger directly, with no easing.
        pos = clamped;
        idle = 0F;
        barAlpha = 1F;
    }

    /** Let go: the drag's velocity becomes the fling. */
    public void letGo() {
        held = false;
        rate = FLING;
        // update's chase starts at rate times the gap, so a gap of velocity / FLING starts the
        // fling at the finger's speed: at 800 px/s the page coasts toward 200 pixels ahead, then
        // is clamped to 28 past either end.
        float coast = velocity / FLING;
        target = Math.max(-28F, Math.min(max + 28F, pos + coast));
        idle = 0F;
    }

    /**
     * While held, this only samples velocity and records the target. Otherwise it advances idle,
     * pulls an out-of-range target back after 0.08 s, eases pos, and starts fading the bar after
     * 1.2 s without input.
     */
    public void update(float newMax, float dt) {
        max = newMax;
        if (held) {
            if (dt > 0F) {
                // The per-frame speed is blended 40/60 with the previous estimate to damp jitter;
                // a dt of 0 is skipped so there is no division by zero.
                float instant = (target - lastHeld) / dt;
                velocity = velocity * 0.6F + instant * 0.4F;
            }
            lastHeld = target;
            return;
        }
        idle += dt;
        // Spring back once the target has been left outside the range.
        if (idle > 0.08F && (target < 0F || target > newMax)) {
            float goal = Math.max(0F, Math.min(newMax, target));
            // Each frame closes 1 - e^(-12 dt) of the gap, which is about 18% at dt = 1/60, so the
            // pull does not depend on frame rate.
            target += (goal - target) * (1F - (float) Math.exp(-12F * dt));
            rate = GLIDE;
        }
        // Same exponential easing: about 19% of the gap per 1/60 s frame at GLIDE, and about 6.5%
        // at FLING.
        pos += (target - pos) * (1F - (float) Math.exp(-rate * dt));
        // Snapping within 0.05 pixels ends the endless approach and restores GLIDE once a fling
        // settles.
        if (Math.abs(target - pos) < 0.05F) {
            pos = target;
            rate = GLIDE;
        }
        if (idle > 1.2F) {
            // Fades at 2 per second, so a fully visible bar disappears in half a second.
            barAlpha = Math.max(0F, barAlpha - dt * 2F);
        }
    }

    /** Snap back to the top with everything stopped. */
    public void reset() {
        // rate, idle and barAlpha keep their current values.
        pos = 0F;
        target = 0F;
        velocity = 0F;
        held = false;
    }

    public float thumbH() {
        float track = barBottom - barTop;
        // The thumb is the track scaled by the visible fraction track/content, with a minimum of
        // 16: track 200 and content 800 give 50; content no taller than the track gives the whole
        // track.
        return Math.max(16F, track * track / Math.max(track, content));
    }

    public float thumbY() {
        float track = barBottom - barTop;
        // Clamping pins the thumb at an end during overscroll instead of pushing it off the track.
        float progress = max <= 0F ? 0F : pos / max;
        progress = Math.max(0F, Math.min(1F, progress));
        return barTop + (track - thumbH()) * progress;
    }

    public boolean onBar(float x, float y) {
        // The hit zone is 11 pixels wide, from 6 left of barX to 5 right, wider than the drawn
        // thumb.
        return max > 0F && x >= barX - 6F && x < barX + 5F
                && y >= barTop && y < barBottom;
    }

    /** Move the thumb so its top sits at y - grabOffset, hard-stopping at the ends. */
    public void dragThumb(float y, float grabOffset) {
        // Maps the thumb's top across the free track length to 0..max; the floor of 1 avoids
        // dividing by zero when the thumb fills the track. Free track 150 and a thumb top 75 below
        // barTop give 0.5, so max / 2.
        float track = Math.max(1F, barBottom - barTop - thumbH());
        float fraction = (y - grabOffset - barTop) / track;
        fraction = Math.max(0F, Math.min(1F, fraction));
        target = fraction * max;
        pos = target;
        rate = GLIDE;
        idle = 0F;
        barAlpha = 1F;
    }

    /** Draw the track and thumb. contentHeight is the pixel height of the scrolled content. */
    public void drawBar(float x, float top, float bottom, float contentHeight, int thumbRgb, int ambientRgb,
                 float contentAlpha, boolean nearby) {
        // Geometry is stored before the max check, so hit testing and thumb sizing stay current
        // even when nothing is drawn.
        barX = x;
        barTop = top;
        barBottom = bottom;
        content = contentHeight;
        if (max <= 0F) {
            return;
        }
        // hot moves a quarter of the way toward its goal on each draw, so this easing follows the
        // draw rate, not dt.
        hot += ((nearby ? 1F : 0F) - hot) * 0.25F;
        float w = 2F + hot * 1.5F;
        // The 0.45 floor keeps the thumb faintly visible after barAlpha has faded to 0.
        float alpha = Math.max(0.45F, Math.max(barAlpha, hot));
        float thumbHeight = thumbH();
        float thumbTop = thumbY();

        // Texturing is switched off for the flat colored quads and switched back on after the
        // thumb is drawn.
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        Tessellator tessellator = Tessellator.instance;
        // The track tint has alpha 0.05, rising to 0.1 when hot, scaled by contentAlpha.
        GL11.glColor4f((ambientRgb >> 16 & 0xFF) / 255F, (ambientRgb >> 8 & 0xFF) / 255F,
                (ambientRgb & 0xFF) / 255F, (0.05F + 0.05F * hot) * contentAlpha);
        tessellator.startDrawingQuads();
        quad(tessellator, x + 2F - w, top, x + 2F, bottom);
        tessellator.draw();

        GL11.glColor4f((thumbRgb >> 16 & 0xFF) / 255F, (thumbRgb >> 8 & 0xFF) / 255F,
                (thumbRgb & 0xFF) / 255F, 0.85F * alpha * contentAlpha);
        tessellator.startDrawingQuads();
        quad(tessellator, x + 2F - w, thumbTop, x + 2F, thumbTop + thumbHeight);
        tessellator.draw();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    private static void quad(Tessellator tessellator, float left, float top, float right, float bottom) {
        // Vertices are emitted bottom-left, bottom-right, top-right, top-left.
        tessellator.addVertex(left, bottom, 0D);
        tessellator.addVertex(right, bottom, 0D);
        tessellator.addVertex(right, top, 0D);
        tessellator.addVertex(left, top, 0D);
    }
}
