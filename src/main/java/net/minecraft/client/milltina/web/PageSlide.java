/*
 * Animates a scroll between two consecutive frames. frame() records the new scroll position and
 * the region that moved. draw() paints the new frame, then slides that region from its old
 * position toward the new one through the Painter, filling the uncovered strip from the previous
 * frame. Progress is measured against a running average of the interval between frames.
 */
package net.minecraft.client.milltina.web;

final class PageSlide
{
    private static final long LONGEST_GAP_NANOS = 100_000_000L;

    private long frameTime;
    private long frameGap = 16_666_667L;
    private long drawTime;
    private double done;
    private int fromY;
    private int toY;
    private int left;
    private int top;
    private int right;
    private int bottom;

    // Records a new frame, its scroll position and the region that moved with the scroll.
    void frame(WebBrowser.Frame frame, boolean tracked, long frameTime)
    {
        long gap = frameTime - this.frameTime;

        // Gaps of 100 ms or more are ignored. A shorter gap moves the average a quarter of the
        // way: 16.67 ms with a 33.33 ms gap gives 20.83 ms.
        if (gap < LONGEST_GAP_NANOS)
			this.frameGap += (gap - this.frameGap) / 4;

        this.frameTime = frameTime;
        done = 0.0F;
        fromY = toY;
        toY = frame.scrollY;

        // The region is kept only for same-size frames and a scroll shorter than its height;
        // otherwise it is zeroed, and draw stops after the full frame.
        boolean moves = tracked && Math.abs(toY - fromY) < frame.movedBottom - frame.movedTop;
        left = moves ? frame.movedLeft : 0;
        top = moves ? frame.movedTop : 0;
        right = moves ? frame.movedRight : 0;
        bottom = moves ? frame.movedBottom : 0;
    }

    void draw(int width, int height, long drawTime, Painter painter)
    {
        // Adding the time since the last draw runs progress ahead by about one draw interval; done
        // never goes back.
        double progress = (double) ((drawTime - frameTime) + (drawTime - this.drawTime)) / this.frameGap;

        done = Math.max(done, progress);
        this.drawTime = drawTime;

        // The whole new frame first; the sliding region is drawn over it.
        painter.paint(true, 0, 0, width, height, 0);

        int distance = toY - fromY;
        // Rows still to travel: a 30-row scroll at half progress gives 15.
        int shift = (int) Math.round(distance * (1.0F - done));

        if (bottom == 0 || done >= 1.0F || shift == 0)
			return;

        if (shift > 0)
        {
            // The old frame for the strip not yet covered, then the new frame offset by the remaining shift.
            painter.paint(false, left, top + distance - shift, right, top + distance, shift - distance);
            painter.paint(true, left, top, right, bottom - shift, shift);
        }
        else
        {
            // Scrolling up mirrors the case above: the new frame moves up by -shift, and the old
            // frame fills the last -shift rows.
            painter.paint(true, left, top - shift, right, bottom, shift);
            painter.paint(false, left, bottom + distance, right, bottom + distance - shift, shift - distance);
        }
    }

    interface Painter
    {
        void paint(boolean current, int x0, int y0, int x1, int y1, int offset);
    }
}
