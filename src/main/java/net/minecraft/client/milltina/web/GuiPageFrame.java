/*
 * Keeps a movable, resizable rectangle for a page on the GUI, with a 12-pixel address bar strip
 * above it. layout() fills the rectangle from the saved window values or a centered default, then
 * clamps it to the screen. A press on the grip band found by edgesAt starts a drag, drag() moves
 * the grabbed edges, and endDrag() copies the result to WebCommand and saves the config. The
 * rectangle fields are static, so a later screen of this kind starts from the last size and
 * position.
 */
package net.minecraft.client.milltina.web;

import net.minecraft.client.ClientConfig;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;

public abstract class GuiPageFrame extends GuiScreen
{
    private static final int SIZE_PERCENT = 84;
    private static final int MIN_WIDTH = 120;
    private static final int MIN_HEIGHT = 80;
    private static final int GRIP = 8;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    private static final int TOP = 4;
    private static final int BOTTOM = 8;
    /**
     * In GUI units and static, so they outlive each screen; pageWidth of 0 means nothing has been
     * laid out yet in this run.
     */
    protected static int left;
    protected static int top;
    protected static int pageWidth;
    protected static int pageHeight;
    protected final AddressBar addressBar = new AddressBar();
    /**
     * GUI-to-display pixel factor from the last layout().
     */
    protected int scale = 1;
    /**
     * Bitmask of the LEFT, RIGHT, TOP and BOTTOM edges being dragged; 0 means no drag is under
     * way.
     */
    protected int dragEdges;

	public abstract int frameLimit();
    private int screenWidth;
    private int screenHeight;

    protected void layout()
    {
	    ScaledResolution res = new ScaledResolution(mc, mc.displayWidth, mc.displayHeight);
        screenWidth = res.getScaledWidth();
        screenHeight = res.getScaledHeight();
        scale = res.getScaleFactor();

	    if (pageWidth == 0 && WebCommand.windowWidth > 0)
	    {
		    left = WebCommand.windowLeft;
		    top = WebCommand.windowTop;
		    pageWidth = WebCommand.windowWidth;
		    pageHeight = WebCommand.windowHeight;
	    }
	    else if (pageWidth == 0)
	    {
            // On a 427x240 GUI screen this gives 358x201 at left 34, top 19; the clamp below then
            // raises top to 20 so the bar fits above the page.
            pageWidth = screenWidth * SIZE_PERCENT / 100;
            pageHeight = screenHeight * SIZE_PERCENT / 100;
            left = (screenWidth - pageWidth) / 2;
            top = (screenHeight - pageHeight) / 2;
        }

        // Size is clamped first: minimum size, then room for the GRIP margin on both sides plus 12
        // rows for the bar. Position is clamped after that, so the whole frame stays on screen.
        pageWidth = Math.min(Math.max(pageWidth, MIN_WIDTH), screenWidth - GRIP * 2);
        pageHeight = Math.min(Math.max(pageHeight, MIN_HEIGHT), screenHeight - GRIP * 2 - 12);
        left = Math.max(GRIP, Math.min(left, screenWidth - GRIP - pageWidth));
        top = Math.max(GRIP + 12, Math.min(top, screenHeight - GRIP - pageHeight));

        addressBar.place(fontRendererObj, left, top - 12, pageWidth);
    }

    @Override
    public void updateScreen()
    {
        addressBar.tick();
    }

    /**
     * Returns the edges a point grabs. Only the band GRIP wide just outside the page and bar
     * counts; points inside the frame or farther out give 0. Example: 3 left of the page and 2
     * above the bar gives LEFT|TOP = 5.
     */
    protected static int edgesAt(int x, int y)
    {
        int right = left + pageWidth;
        int bottom = top + pageHeight;
        int barTop = top - 12;

        if (x < left - GRIP || x >= right + GRIP || y < barTop - GRIP || y >= bottom + GRIP)
            return 0;

        int edges = 0;

        if (x < left)
            edges |= LEFT;

        else if (x >= right)
            edges |= RIGHT;

        if (y < barTop)
            edges |= TOP;
        else
            if (y >= bottom) edges |= BOTTOM;

        return edges;
    }

    protected void drag(int mouseX, int mouseY)
    {
        // The left or top edge moves while the opposite edge stays put. RIGHT is checked only when
        // LEFT is not set, and BOTTOM only when TOP is not set.
        if ((dragEdges & LEFT) != 0)
        {
            int right = left + pageWidth;
            left = Math.max(GRIP, Math.min(mouseX, right - MIN_WIDTH));
            pageWidth = right - left;

        }else

            if ((dragEdges & RIGHT) != 0)
                pageWidth = Math.max(MIN_WIDTH, Math.min(mouseX, screenWidth - GRIP) - left);


        if ((dragEdges & TOP) != 0)
        {
            int bottom = top + pageHeight;
            // The mouse holds the bar's top, 12 rows above the page, hence mouseY + 12.
            top = Math.max(GRIP + 12, Math.min(mouseY + 12, bottom - MIN_HEIGHT));
            pageHeight = bottom - top;

        }else

            if ((dragEdges & BOTTOM) != 0)
                pageHeight = Math.max(MIN_HEIGHT, Math.min(mouseY, screenHeight - GRIP) - top);

    }

    protected void endDrag()
    {
        dragEdges = 0;

        // The saved values are read back only while pageWidth is still 0; later screens start from
        // the static fields.
        WebCommand.windowLeft = left;
        WebCommand.windowTop = top;
        WebCommand.windowWidth = pageWidth;
        WebCommand.windowHeight = pageHeight;

        ClientConfig.saveConfig();
    }

    protected void drawBorder(int mouseX, int mouseY)
    {
        boolean glowing = dragEdges != 0 || edgesAt(mouseX, mouseY) != 0;
        int color = glowing ? 0xFFA0A0A0 : 0xFF202020;
        // One rectangle 1 pixel larger than page and bar. Whatever is drawn over it leaves only
        // the outline, which is light while a grip is hovered or dragged.
        drawRect(left - 1, top - 12 - 1, left + pageWidth + 1, top + pageHeight + 1, color);
    }

    @Override
    public void onGuiClosed()
    {
        // Closing in the middle of a drag still stores and saves the current rectangle.
        if (dragEdges != 0)
			endDrag();
    }

    @Override
    public boolean doesGuiPauseGame()
	{
        return false;
    }
}
