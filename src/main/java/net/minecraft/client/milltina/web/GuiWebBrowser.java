/*
 * Shows a page from WebBrowser inside the frame, passes mouse and keyboard events to it, and draws
 * the frames it produces. Opening the screen sizes the browser in display pixels and starts it on
 * a daemon thread. Each drawScreen call handles input, resizes the browser unless an edge is being
 * dragged, and uploads the latest frame into one of two static GL textures. PageSlide then draws
 * the page by calling back into paint(). The textures alternate, so the previous frame stays
 * available for the scroll slide.
 */
package net.minecraft.client.milltina.web;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.TextureUtil;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class GuiWebBrowser extends GuiPageFrame implements PageSlide.Painter
{
    private static final int FRAME_LIMIT = 240;
    /**
     * Two texture slots, -1 until created. newest indexes the slot with the latest frame, and the
     * other slot keeps the frame before it; both persist across screens.
     */
    private static final int[] textures = new int[]{-1, -1};
    private static final int[] textureWidths = new int[2];
    private static final int[] textureHeights = new int[2];
    private static final PageSlide slide = new PageSlide();
    private static int newest;
    private final WebBrowser browser;
    private final String url;
    private final boolean load;
    private boolean loaded;
	private final WebInput input;

	@Override
    public int frameLimit()
	{
        return FRAME_LIMIT;
    }

    public GuiWebBrowser(WebBrowser browser, String url, boolean load)
    {
        this.browser = browser;
        this.url = url;
        this.load = load;

		// WebInput reaches the clipboard through the game's clipboard helpers.
		input = new WebInput(browser, new WebInput.Clipboard()
        {
            @Override
			public String read()
			{
                return GuiScreen.getClipboardString();
            }

            @Override
			public void write(String text)
			{
                GuiScreen.setClipboardString(text);
            }
        });
    }

    @Override
    public void initGui()
	{
        Keyboard.enableRepeatEvents(true);

        layout();
        // The browser works in display pixels, so GUI units are multiplied by the scale factor;
        // for example, 358x201 at scale 2 gives 716x402.
        final int width = pageWidth * scale;
        final int height = pageHeight * scale;

        // initGui can run more than once for one screen, for example on a window resize. Only the
        // first run asks for a load.
        final boolean loadNow = load && !loaded;
        loaded = true;

        // open runs on a daemon thread so the render thread does not wait for it and the thread
        // does not keep the process alive.
        final Thread thread = new Thread(new Runnable()
        {
            @Override
			public void run()
			{
                browser.open(url, width, height, loadNow);
            }
        }, "Web browser start");

        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void onGuiClosed()
	{
        super.onGuiClosed();

        Keyboard.enableRepeatEvents(false);
        
		// Lets go of any input WebInput still holds and pauses the browser while the page is
		// hidden.
		input.release();
        browser.pause();
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks)
	{
        // Pending input events are handled before drawing. If one of them closed or replaced this
        // screen, nothing is drawn.
        handleInput();

        if (mc.currentScreen != this)
			return;

        layout();

        // While an edge is dragged, the browser keeps its old size and the texture is stretched to
        // the frame. The resize happens on the first draw after release.
        if (dragEdges == 0)
			browser.resize(pageWidth * scale, pageHeight * scale);

        input.flushMove();
        input.flushWheel();

        WebBrowser.Frame frame = browser.takeFrame();

        if (frame != null)
        {
            upload(frame);
            // The frame is handed back right after its pixels are uploaded, so the browser can
            // reuse it.
            browser.recycle(frame);
        }

        drawBorder(mouseX, mouseY);
        addressBar.draw(fontRendererObj, WebCommand.shownAddress(browser.pageUrl()));

        // The page stays black until the first frame has been uploaded.
        if (textures[newest] < 0)
            drawRect(left, top, left + pageWidth, top + pageHeight, 0xFF000000);
        else
            drawPage();

        String status = browser.getStatus();

        if (status.length() > 0)
            drawCenteredString(fontRendererObj, status, left + pageWidth / 2, top + pageHeight / 2, 0xFFFFFFFF);
    }

    private static void upload(WebBrowser.Frame frame)
    {
        // Writes into the slot not being shown, then makes it the newest, leaving the previous
        // frame in the other slot.
        int older = 1 - newest;

        if (textures[older] < 0)
            textures[older] = TextureUtil.glGenTextures();

        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textures[older]);
        // Unpack state is reset so bgra is read as tightly packed rows; at four bytes per pixel,
        // every row is 4-byte aligned.
        GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);

        // A slot starts at 0x0, so its first frame takes the allocating branch. That branch also
        // sets the filtering and edge clamping stored with the texture.
        boolean sameSize = frame.width == textureWidths[older] && frame.height == textureHeights[older];

        if (sameSize)
        {
            GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, frame.width, frame.height, GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, frame.bgra);
        }
        else
        {
            textureWidths[older] = frame.width;
            textureHeights[older] = frame.height;
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11. GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, frame.width, frame.height, 0, GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, frame.bgra);
        }

        // Compares against the previous frame's slot before newest flips; PageSlide slides only
        // when both frames have the same size.
        boolean tracked = frame.width == textureWidths[newest] && frame.height == textureHeights[newest];
        newest = older;
        slide.frame(frame, tracked, System.nanoTime());
    }

    private void drawPage()
    {
        // Enable state is pushed and popped so the GUI's blend and alpha test return afterwards;
        // the white color keeps the texture untinted.
        GL11.glPushAttrib(GL11.GL_ENABLE_BIT);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_FOG);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        slide.draw(textureWidths[newest], textureHeights[newest], System.nanoTime(), this);
        GL11.glPopAttrib();
    }

    @Override
    public void paint(boolean current, int x0, int y0, int x1, int y1, int offset)
    {
        // Maps a rectangle in frame pixels to GUI coordinates, moved down by offset frame rows,
        // while texture coordinates keep the unshifted rectangle. Example: on a 716-pixel-wide
        // frame and a 358-wide page, x = 100 lands at left + 50.
        int side = current ? newest : 1 - newest;
        double texWidth = textureWidths[side];
        double texHeight = textureHeights[side];
        double left0 = left + x0 * pageWidth / texWidth;
        double left1 = left + x1 * pageWidth / texWidth;
        double top0 = top + (y0 + offset) * pageHeight / texHeight;
        double top1 = top + (y1 + offset) * pageHeight / texHeight;

        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textures[side]);
        Tessellator tessellator = Tessellator.instance;
        tessellator.startDrawingQuads();
        // Corners run bottom-left, bottom-right, top-right, top-left.
        tessellator.addVertexWithUV(left0, top1, 0.0D, x0 / texWidth, y1 / texHeight);
        tessellator.addVertexWithUV(left1, top1, 0.0D, x1 / texWidth, y1 / texHeight);
        tessellator.addVertexWithUV(left1, top0, 0.0D, x1 / texWidth, y0 / texHeight);
        tessellator.addVertexWithUV(left0, top0, 0.0D, x0 / texWidth, y0 / texHeight);
        tessellator.draw();
    }

	@Override
    public void handleMouseInput()
	{
        int mouseX = Mouse.getEventX();
        // LWJGL counts y from the bottom; this flips it to display pixels counted from the top.
        int mouseY = mc.displayHeight - 1 - Mouse.getEventY();
        int button = Mouse.getEventButton();
        boolean down = Mouse.getEventButtonState();

        // During a drag, every mouse event, motion included, moves the edge. Releasing the left
        // button ends the drag, and none of these events reach the page.
        if (dragEdges != 0)
        {
            drag(mouseX / scale, mouseY / scale);

            if (button == 0 && !down)
				endDrag();

            return;
        }

        // Mouse buttons are matched against the bind key as button - 100, so a bind key set to a
        // mouse button closes the screen.
        if (down && button >= 0 && button - 100 == WebCommand.bindKey)
        {
            mc.displayGuiScreen(null);
            return;
        }

        // A left press grabs an edge or clicks the address bar, unless the page is already holding
        // the mouse.
        if (down && button == 0 && !input.holding())
        {	dragEdges = edgesAt(mouseX / scale, mouseY / scale);
            if (dragEdges != 0)
				return;
            if (addressBar.contains(mouseX /scale, mouseY /scale))
            {
                addressBar.click(mouseX /scale, mouseY /scale);
                return;
            }
        }

        // Page-relative coordinates stay in display pixels, the units the browser was sized in.
        int x = mouseX - left * scale;
        int y = mouseY - top * scale;
        boolean inside = x >= 0 && y >= 0 && x < pageWidth * scale && y < pageHeight * scale;

        if (down && inside)
			addressBar.blur();

        // While the page holds the mouse, events outside it still reach it, so a drag begun on the
        // page continues past its edge.
        if (inside || input.holding())
			input.mouse(x, y, button, down, Mouse.getEventDWheel());
    }

	@Override
    public void handleKeyboardInput()
	{
        int key = Keyboard.getEventKey();
        boolean down = Keyboard.getEventKeyState();

        // A focused address bar takes every key press and drops releases. Escape only removes
        // focus, and a non-null result from type is the address to open.
        if (addressBar.isFocused())
        {
            if (down && key == Keyboard.KEY_ESCAPE)
            {
                addressBar.blur();
                return;
            }

            if (down)
            {
                String url = addressBar.type(Keyboard.getEventCharacter(), key);

                if (url != null)
					browser.navigate(url);
            }

            return;
        }

        // Outside the bar, Escape or the bind key closes the screen; every other key event goes to
        // the page with the modifier bits.
        if (down && key == Keyboard.KEY_ESCAPE || down && closesPage(key))
        {
            mc.displayGuiScreen(null);
            return;
        }

        input.key(key, Keyboard.getEventCharacter(), down, modifiers());
    }

    private boolean closesPage(int key)
    {
        // Key 0 never matches and a repeat never closes. With no Alt or Ctrl held, the bind key
        // closes unless it types a printable character while the page is editing text.
        if (key == 0 || key != WebCommand.bindKey || Keyboard.isRepeatEvent())
			return false;

        // Alt (1) or Ctrl (2) held: the key goes to the page instead
        return (modifiers() & 3) == 0 &&
        (Keyboard.getEventCharacter() < 32 || !browser.editing());
    }

    // Bits: 1 = Alt, 2 = Ctrl, 8 = Shift
    private static int modifiers()
    {
        int modifiers = 0;
        if (Keyboard.isKeyDown(Keyboard.KEY_LMENU) || Keyboard.isKeyDown(Keyboard.KEY_RMENU))
			modifiers |= 1;
        if (Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL))
			modifiers |= 2;
        if (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT))
			modifiers |= 8;
        return modifiers;
    }
}
