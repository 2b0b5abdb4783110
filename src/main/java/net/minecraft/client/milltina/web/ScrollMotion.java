/*
 * Finds the block of a frame that moved with a scroll by comparing a coarse sample of its pixels
 * with the sample from the frame before. measure() fills current. When the scroll position changed
 * and the size did not, find() trims unmoved columns and rows, then tests what remains. The result
 * goes into the frame's moved fields, which stay zero when no block is found. The two sample
 * arrays then swap, so the next call compares against this frame.
 */
package net.minecraft.client.milltina.web;

final class ScrollMotion
{
    private static final int COLUMN_STEP = 4;
    private static final int ROW_STEP = 4;
    private static final int CLEAR = 24;
    private static final int NEAR = 8;
    private static final int MOVED = 16;
    /**
     * The rightmost 17 pixels are left out of the sample.
     */
    private static final int SCROLLBAR = 17;
    private byte[] previous;
    private byte[] current;
    private int width;
    private int height;
    private int columns;
    private int scrollY;
    /**
     * Counters that rowStayed and columnStayed reset and weigh fills.
     */
    private int stayed;
    private int went;

    void measure(byte[] pixels, WebBrowser.Frame frame)
    {
        boolean sameSize = frame.width == width && frame.height == height;

        if (!sameSize)
        {
            width = frame.width;
            height = frame.height;
            // A 1280-wide frame gives (1280 - 17) / 4 = 315 sample columns.
            columns = (frame.width - SCROLLBAR) / COLUMN_STEP;
            // After a size change, previous holds nothing comparable, so this frame skips the
            // search.
            previous = new byte[Math.max(columns, 0) * frame.height];
            current = new byte[previous.length];
        }

        // Samples the second byte of every COLUMN_STEP-th pixel, three bytes per pixel.
        for (int y = 0; y < height; y++)
        {
            int source = y * width * 3 + 1;
            int target = y * columns;

            for (int column = 0; column < columns; column++)
            {
                current[target + column] = pixels[source + column * COLUMN_STEP * 3];
            }
        }

        int scroll = frame.scrollY - scrollY;
        scrollY = frame.scrollY;
        frame.movedLeft = 0;
        frame.movedTop = 0;
        frame.movedRight = 0;
        frame.movedBottom = 0;

        // A scroll of the full height or more leaves no overlap to compare.
        if (sameSize && scroll != 0 && Math.abs(scroll) < height)
			find(scroll, frame);

        byte[] swap = previous;
        previous = current;
        current = swap;
    }

    private void find(int scroll, WebBrowser.Frame frame)
    {
        // Trim columns on either side that did not move with the scroll.
        int left = 0;
        // Trimming stops at the first column showing motion; the row checks then look only between
        // the kept columns.
        while (left < columns && columnStayed(left, scroll))
			left++;
        int right = columns;
        while (right > left && columnStayed(right - 1, scroll))
			right--;

        // Trim rows at the top and bottom that did not move with the scroll.
        int top = 0;
        while (top < height && rowStayed(top, scroll, left, right))
			top++;
        int bottom = height;
        while (bottom > top && rowStayed(bottom - 1, scroll, left, right))
			bottom--;

        // Accept the block only if the shifted comparison matches better than the unshifted one.
        if (bottom - top <= Math.abs(scroll))
			return;

        long sumStill = 0;
        long sumMoved = 0;
        int count = 0;
        // Overlap rows are those where y + scroll still falls inside the block, so both
        // comparisons read rows of the block.
        int overlapFrom = Math.max(top, top - scroll);
        int overlapTo = Math.min(bottom, bottom - scroll);

        for (int y = overlapFrom; y < overlapTo; y += ROW_STEP)
        {
            for (int column = left; column < right; column++)
            {
                sumStill += difference(y, y, column);
                sumMoved += difference(y, y + scroll, column);
                count++;
            }
        }

        // Accepted when the shifted difference is smaller than the unshifted one and averages at
        // most 16 per sample. Sample columns are converted to pixels, and a block reaching the
        // last column extends to width - 17.
        if (count != 0 && sumMoved < sumStill && sumMoved <= (long) MOVED * count)
        {
            frame.movedLeft = left * COLUMN_STEP;
            frame.movedTop = top;
            frame.movedRight = right == columns ? width - SCROLLBAR : right * COLUMN_STEP;
            frame.movedBottom = bottom;
        }
    }

    private int difference(int line, int otherLine, int column)
    {
        // Compares a sample of this frame with one of the previous frame, read as unsigned bytes.
        return Math.abs((current[line * columns + column] & 0xFF) - (previous[otherLine * columns + column] & 0xFF));
    }

    private void weigh(int stillDiff, int movedDiff)
    {
        // A sample that changes in place but matches after shifting counts as motion, and the
        // reverse counts as staying. Samples that match both ways, or differ both ways, count for
        // neither.
        if (stillDiff >= CLEAR && movedDiff <= NEAR)
			went++;else if (movedDiff >= CLEAR && stillDiff <= NEAR)
				stayed++;
    }

    /**
     * A row with no evidence either way counts as stayed, so plain rows get trimmed; keeping a row
     * takes at least two more moving samples than staying ones. Where the shifted row falls
     * outside the frame, the shifted difference counts as a match.
     */
    private boolean rowStayed(int line, int scroll, int left, int right)
    {
        stayed = 0;
        went = 0;
        boolean shiftFits = line + scroll >= 0 && line + scroll < height;

        for (int column = left; column < right; column++)
        {
            weigh(difference(line, line, column), shiftFits ? difference(line, line + scroll, column) : 0);
        }

        return went <= stayed + 1;
    }

    private boolean columnStayed(int column, int scroll)
    {
        stayed = 0;
        went = 0;

        // Every fourth row whose shifted row y + scroll still lies inside the frame.
        for (int y = Math.max(0, -scroll); y < Math.min(height, height - scroll); y += ROW_STEP)
        {
            weigh(difference(y, y, column), difference(y, y + scroll, column));
        }

        return went <= stayed + 1;
    }
}
