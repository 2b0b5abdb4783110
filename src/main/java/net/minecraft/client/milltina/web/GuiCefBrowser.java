/*
 * Shows a CEF web page inside a Minecraft GUI screen and forwards mouse, wheel and keyboard input
 * to it. The browser, its textures and the wheel glide are static, so the page outlives the
 * screen: initGui shows an existing browser again, onGuiClosed releases buttons and hides it, and
 * closeBrowser shuts it down. Each drawScreen creates the browser once the CEF runtime is ready,
 * resizes it to the layout, sends coalesced mouse moves and wheel steps, pumps browser work, then
 * uploads the newest frame (a GPU texture, or CPU pixels copied into OpenGL textures) before
 * drawing the page and any popup. Coordinates sent to the page are device pixels relative to the
 * page's top-left corner.
 */
package net.minecraft.client.milltina.web;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import net.minecraft.client.ModuleSettings;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.TextureUtil;

import org.cef.browser.MilltinaBrowser;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class GuiCefBrowser extends GuiPageFrame {
	/**
	 * @param url null opens the default page.
	 */
	public GuiCefBrowser(String url) {
		this.url = url;
	}

	static String address() {
		// Empty while there is no browser or it has closed.
		return browser != null && !browser.isClosed() ? browser.address() : "";
	}

	static void closeBrowser() {
		// gpuTexture is reset so viewTexture() cannot hand out the dead browser's texture.
		VisionWeb.close();
		if (browser != null) {
			browser.shutdown();
			browser = null;
			gpuTexture = -1;
		}
	}

	static MilltinaBrowser page() {
		// A browser that closed on its own is forgotten here, so the next drawScreen or page(url,
		// ...) call creates a fresh one; callers get null until then.
		if (browser != null && browser.isClosed()) {
			browser.forget();
			browser = null;
			gpuTexture = -1;
		}
		return browser;
	}

	static MilltinaBrowser page(String url, int pixelW, int pixelH, double scale) {
		// Creates a browser only when none is alive and the runtime is READY; otherwise it returns
		// the current one, which may be null. A null url opens the default page.
		if (page() == null && CefRuntime.state() == CefRuntime.State.READY) {
			browser = MilltinaBrowser.create(url != null ? url : "https://www.pixiv.net/", pixelW, pixelH, scale,
					frameRate(), gpuWanted());
		}
		return browser;
	}

	static boolean gpuWanted() {
		ModuleSettings.Setting setting = ModuleSettings.getSetting("3D Web", GPU_SETTING);
		// A missing setting counts as enabled.
		return setting == null || setting.checkValue;
	}

	static int viewTexture() {
		// In GPU mode the texture comes from gpuFrame; otherwise it comes from the CPU upload.
		return browser != null && browser.gpu() ? gpuTexture : viewTexture;
	}

	static int popupTexture() {
		return popupTexture;
	}

	static int[] viewSize() {
		return browser != null && browser.gpu() ? gpuSize : viewSize;
	}

	@Override
	public int frameLimit() {
		return Integer.MAX_VALUE;
	}

	@Override
	public void initGui() {
		// Repeat events let held keys repeat both in the page and in the address bar.
		Keyboard.enableRepeatEvents(true);
		layout();
		CefRuntime.prepare(mc.mcDataDir);
		VisionWeb.close();

		// Reopening shows the existing browser. A url given to this screen is opened at most once,
		// and urlSent is set even without one, so a later initGui on the same screen does not
		// reload it.
		if (browser != null && !browser.isClosed()) {
			browser.shown(true);
			if (url != null && !urlSent) {
				browser.open(url);
			}
			urlSent = true;
		}
	}

	@Override
	public void onGuiClosed() {
		super.onGuiClosed();
		Keyboard.enableRepeatEvents(false);
		// Stopping the glide keeps leftover wheel steps from scrolling the page after it reopens.
		wheelGlide.stop();
		if (browser != null) {
			releaseButtons();
			if (overPage) {
				// If the cursor was over the page, the page gets a leave event, just as when the
				// cursor moves off it.
				browser.mouseMove(0, 0, 0, 0, true);
			}
			browser.shown(false);
		}
	}

	@Override
	public void drawScreen(int mouseX, int mouseY, float partialTicks) {
		// Input handling can close this screen; drawing stops when that happens.
		handleInput();
		if (mc.currentScreen != this) {
			return;
		}
		layout();
		// A closed browser is dropped first so a new one can be created just below.
		page();
		if (browser == null && CefRuntime.state() == CefRuntime.State.READY) {
			browser = MilltinaBrowser.create(url != null ? url : "https://www.pixiv.net/", pageWidth * scale,
					pageHeight * scale, deviceScale(), frameRate(), gpuWanted());
			// create already opens the url, so initGui must not open it again.
			urlSent = true;
		}
		if (browser != null) {
			// While an edge drag is in progress the new size is not pushed; the first frame after
			// the drag ends applies it.
			if (dragEdges == 0) {
				browser.resize(pageWidth * scale, pageHeight * scale, deviceScale());
			}
			// Mouse moves collected in handleMouseInput are sent at most once per frame here.
			sendMove();
			glide(wheelGlide, wheelX, wheelY);
			MilltinaBrowser.pump();
			long checked = System.currentTimeMillis();
			// The editing state is polled at most every EDITING_CHECK_MS; closesPage reads it.
			if (checked - editingCheck >= EDITING_CHECK_MS) {
				editingCheck = checked;
				browser.checkEditing();
			}
			upload();
		}

		drawBorder(mouseX, mouseY);
		addressBar.draw(fontRendererObj, browser != null ? WebCommand.shownAddress(browser.address()) : "");

		// Until a texture exists, the page area is filled black.
		if (browser != null && viewTexture() >= 0) {
			drawPage();
		} else {
			drawRect(left, top, left + pageWidth, top + pageHeight, 0xFF000000);
		}
		// Runtime status text is drawn only while there is no browser.
		String status = browser == null ? CefRuntime.status() : "";
		if (status.length() > 0) {
			drawCenteredString(fontRendererObj, status, left + pageWidth / 2, top + pageHeight / 2,
					0xFFFFFFFF);
		}
	}

	/**
	 * Takes the newest GPU texture, or copies the newest CPU frame and popup
	 * into their textures. A GPU failure restarts the page on the CPU path.
	 */
	static void upload() {
		// A result of -2 restarts the page on the CPU path. A positive value is a new texture
		// whose size gpuFrame wrote into gpuOut[0] and gpuOut[1]. Anything else keeps the previous
		// texture.
		if (browser.gpu()) {
			int texture = browser.gpuFrame(gpuOut);
			if (texture == -2) {
				restartOnCpu();
				return;
			}
			if (texture > 0) {
				gpuTexture = texture;
				gpuSize[0] = gpuOut[0];
				gpuSize[1] = gpuOut[1];
			}
			MilltinaBrowser.countFrame(true, false, 0L);
			return;
		}
		// take returning false means no new CPU frame arrived since the last call.
		if (!browser.take()) {
			MilltinaBrowser.countFrame(false, true, 0L);
			return;
		}
		MilltinaBrowser.Frame view = browser.view();
		long upload = 0L;
		// The upload time is at least 1 so it differs from the 0 passed when no texture was
		// uploaded.
		if (view.changed()) {
			long uploadStart = System.nanoTime();
			viewTexture = upload(viewTexture, viewSize, view);
			upload = Math.max(1L, System.nanoTime() - uploadStart);
		}
		MilltinaBrowser.countFrame(true, false, upload);

		MilltinaBrowser.Frame popup = browser.popup();
		// The popup has its own texture and size, and is uploaded only when it exists and has
		// changed.
		if (popup != null && popup.changed()) {
			popupTexture = upload(popupTexture, popupSize, popup);
		}
	}

	private static void restartOnCpu() {
		// The new browser keeps the old address, pixel size and scale, reuses the last pageRate
		// and has GPU turned off; an empty address falls back to the default page.
		MilltinaBrowser dead = browser;
		String where = dead.address();
		dead.shutdown();
		gpuTexture = -1;
		browser = MilltinaBrowser.create(where.length() > 0 ? where : "https://www.pixiv.net/", dead.pixelWidth(),
				dead.pixelHeight(), dead.scale(), pageRate, false);
	}

	private static int upload(int texture, int[] size, MilltinaBrowser.Frame frame) {
		// A texture id of -1 means none exists yet, so the first upload generates one.
		int id = texture >= 0 ? texture : TextureUtil.glGenTextures();
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
		// Rows of four-byte BGRA pixels are always four-byte aligned.
		GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
		// When the size is unchanged, only the dirty rectangle is sent. ROW_LENGTH and the SKIP
		// values let GL read it straight out of the full-frame buffer. For example, in an 800x600
		// frame with dirty bounds 10..110 by 20..70, GL reads 100x50 pixels starting at row 20,
		// pixel 10.
		if (frame.width() == size[0] && frame.height() == size[1]) {
			GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, frame.width());
			GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, frame.dirtyTop());
			GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, frame.dirtyLeft());
			GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, frame.dirtyLeft(), frame.dirtyTop(),
					frame.dirtyRight() - frame.dirtyLeft(), frame.dirtyBottom() - frame.dirtyTop(),
					GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, frame.pixels());
			// Unpack state is global to GL, so it is reset for later uploads that expect tightly
			// packed data read from the start of the buffer.
			GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
			GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, 0);
			GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, 0);
		} else {
			// After a size change, the new size is recorded and the whole texture is reallocated
			// with linear filtering and edge clamping.
			size[0] = frame.width();
			size[1] = frame.height();
			GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
			GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, 0);
			GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, 0);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
			GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, frame.width(), frame.height(), 0,
					GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, frame.pixels());
		}
		frame.taken();
		return id;
	}

	private void drawPage() {
		// Pushing the enable bits lets glPopAttrib restore the blend, alpha, lighting and fog
		// states that this method disables.
		GL11.glPushAttrib(GL11.GL_ENABLE_BIT);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glDisable(GL11.GL_BLEND);
		GL11.glDisable(GL11.GL_ALPHA_TEST);
		GL11.glDisable(GL11.GL_LIGHTING);
		GL11.glDisable(GL11.GL_FOG);
		GL11.glColor4f(1, 1, 1, 1);
		quad(viewTexture(), left, top, left + pageWidth, top + pageHeight);

		Rectangle popupRect = browser.popup() != null ? browser.popupPlace() : null;
		if (popupRect != null && popupTexture >= 0) {
			// The popup rectangle is in page pixels, so it is scaled into GUI units: with
			// pageWidth 400 and a view 800 pixels wide, sx is 0.5 and a popup at x 200 draws at
			// left + 100. Math.max avoids dividing by zero before the first upload.
			double sx = (double) pageWidth / Math.max(1, viewSize[0]);
			double sy = (double) pageHeight / Math.max(1, viewSize[1]);
			quad(popupTexture, left + popupRect.x * sx, top + popupRect.y * sy,
					left + (popupRect.x + popupRect.width) * sx, top + (popupRect.y + popupRect.height) * sy);
		}
		GL11.glPopAttrib();
	}

	/**
	 * 0 -> top of the texture, 1 -> bottom: the frame arrives top-left
	 * origined, so neither quad has to flip.
	 */
	private static void quad(int texture, double x0, double y0, double x1, double y1) {
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
		Tessellator tessellator = Tessellator.instance;
		tessellator.startDrawingQuads();
		tessellator.addVertexWithUV(x0, y1, 0, 0, 1);
		tessellator.addVertexWithUV(x1, y1, 0, 1, 1);
		tessellator.addVertexWithUV(x1, y0, 0, 1, 0);
		tessellator.addVertexWithUV(x0, y0, 0, 0, 0);
		tessellator.draw();
	}

	@Override
	public void handleMouseInput() {
		int eventX = Mouse.getEventX();
		// LWJGL counts Y from the bottom, so it is flipped: with displayHeight 480, an event Y of
		// 0 becomes 479.
		int eventY = mc.displayHeight - 1 - Mouse.getEventY();
		int button = Mouse.getEventButton();
		boolean pressed = Mouse.getEventButtonState();
		int scroll = Mouse.getEventDWheel();

		// While edges are being dragged, every event goes to the drag, and releasing the left
		// button ends it.
		if (dragEdges != 0) {
			drag(eventX / scale, eventY / scale);
			if (button == 0 && !pressed) {
				endDrag();
			}
			return;
		}
		// Pressing the mouse button whose index plus 100 equals the bind key closes the screen.
		if (pressed && button >= 0 && button - 100 == WebCommand.bindKey) {
			mc.displayGuiScreen(null);
			return;
		}
		// A new left press with no button held checks the resize edges first, then the address
		// bar.
		if (pressed && button == 0 && held == 0) {
			dragEdges = edgesAt(eventX / scale, eventY / scale);
			if (dragEdges != 0) {
				return;
			}
			if (addressBar.contains(eventX / scale, eventY / scale)) {
				addressBar.click(eventX / scale, eventY / scale);
				return;
			}
		}
		// left and top are GUI units, so they are multiplied by scale to make px and py device
		// pixels relative to the page.
		int px = eventX - left * scale;
		int py = eventY - top * scale;
		// A press on the page blurs the address bar; while a button is held,
		// events outside the page still go to it so the browser sees the
		// button up.
		boolean onPage = px >= 0 && py >= 0 && px < pageWidth * scale && py < pageHeight * scale;
		if (pressed && onPage) {
			addressBar.blur();
		}
		if (browser == null) {
			return;
		}
		// Off the page with no button held, a single leave event is sent and later events are
		// ignored.
		if (!onPage && held == 0) {
			if (overPage) {
				overPage = false;
				moved = false;
				browser.mouseMove(px, py, 0, modifiers(), true);
			}
			return;
		}
		overPage = onPage;
		// A moved position is only recorded here; sendMove delivers it.
		if (px != mouseX || py != mouseY) {
			mouseX = px;
			mouseY = py;
			moved = true;
		}
		// Side buttons navigate history on press only; their release is not forwarded.
		if (button == SIDE_BACK || button == SIDE_FORWARD) {
			if (pressed) {
				browser.history(button == SIDE_BACK ? -1 : 1);
			}
		} else if (button >= 0 && button <= 2) {
			// Any pending move is flushed first so the page sees the cursor at the click position
			// before the button event.
			sendMove();
			if (pressed) {
				countClick(button);
				// held has one bit per button; holding left and right gives 0b101, which is 5.
				held |= 1 << button;
			} else {
				held &= ~(1 << button);
			}
			browser.mouseButton(px, py, button, pressed, clicks, held, modifiers());
		}
		if (scroll != 0) {
			// Each wheel event zooms by a single step in its direction, whatever its size.
			if ((modifiers() & InputEvent.CTRL_DOWN_MASK) != 0) {
				// Ctrl + wheel zooms.
				browser.zoom(scroll > 0 ? 1 : -1);
			} else {
				// The wheel amount is spread over frames by the glide, and the steps are sent at
				// this position.
				wheelX = px;
				wheelY = py;
				wheelGlide.add(scroll);
			}
		}
	}

	private void sendMove() {
		if (moved && browser != null) {
			moved = false;
			browser.mouseMove(mouseX, mouseY, held, modifiers(), false);
		}
	}

	/**
	 * Counts repeated clicks of one button within the double-click time and
	 * distance; 1 for a first click.
	 */
	private void countClick(int button) {
		long now = System.currentTimeMillis();
		// For example, two left presses 300 ms and 2 pixels apart give clicks 2, and a third gives
		// 3; a different button, a gap of 500 ms or more, or a move of over 4 pixels starts again
		// at 1.
		clicks = button == lastButton && now - lastClickTime < DOUBLE_CLICK_MS
				&& Math.abs(mouseX - lastClickX) <= DOUBLE_CLICK_SLOP
				&& Math.abs(mouseY - lastClickY) <= DOUBLE_CLICK_SLOP ? clicks + 1 : 1;
		lastButton = button;
		lastClickTime = now;
		lastClickX = mouseX;
		lastClickY = mouseY;
	}

	/**
	 * Releases every held button so none stays down in the page after the
	 * screen closes.
	 */
	private void releaseButtons() {
		for (int button = 0; button <= 2; button++) {
			if ((held & 1 << button) != 0) {
				held &= ~(1 << button);
				// Each release is sent at the last known position with a click count of 1 and no
				// modifiers.
				browser.mouseButton(mouseX, mouseY, button, false, 1, held, 0);
			}
		}
	}

	@Override
	public void handleKeyboardInput() {
		int lwjgl = Keyboard.getEventKey();
		char character = Keyboard.getEventCharacter();
		boolean down = Keyboard.getEventKeyState();

		// A focused address bar takes every key event. Escape blurs it, and a non-null result from
		// type is the address to open.
		if (addressBar.isFocused()) {
			if (down && lwjgl == Keyboard.KEY_ESCAPE) {
				addressBar.blur();
			} else if (down) {
				String submitted = addressBar.type(character, lwjgl);
				if (submitted != null && browser != null) {
					browser.open(submitted);
				}
			}
			return;
		}
		// Escape, or a bind key press that closesPage accepts, closes the screen before anything
		// reaches the page.
		if (down && (lwjgl == Keyboard.KEY_ESCAPE || closesPage(lwjgl, character))) {
			mc.displayGuiScreen(null);
			return;
		}
		if (browser == null) {
			return;
		}
		int modifiers = modifiers();
		// Hotkeys act only on key-down.
		if (down && shortcut(lwjgl, modifiers)) {
			return;
		}
		if (lwjgl != 0 && !isMeta(lwjgl)) {
			// The raw key event goes out for both press and release; key code 0 and the Windows
			// and menu keys are skipped.
			browser.key(down, lwjgl & 0x7F, awtKey(lwjgl), character, modifiers);
		}
		// The character event follows the key-down event, and both Enter keys send '\r'.
		if (down && types(lwjgl, character, modifiers)) {
			browser.type(lwjgl == Keyboard.KEY_RETURN || lwjgl == Keyboard.KEY_NUMPADENTER ? '\r' : character,
					modifiers);
		}
	}

	/**
	 * Page hotkeys: F5 reloads, Alt+Left/Right go back and forward, Ctrl with
	 * 0, + or - sets the zoom.
	 */
	static boolean shortcut(int lwjgl, int modifiers) {
		// Modifier masks must match exactly, so Alt+Shift+Left does not navigate. Zoom also
		// accepts Ctrl+Shift, so Ctrl+Shift+= zooms in; any other mix falls through to normal key
		// handling.
		if (lwjgl == Keyboard.KEY_F5 && modifiers == 0) {
			browser.refresh();
			return true;
		}
		if (modifiers == InputEvent.ALT_DOWN_MASK && (lwjgl == Keyboard.KEY_LEFT || lwjgl == Keyboard.KEY_RIGHT)) {
			browser.history(lwjgl == Keyboard.KEY_LEFT ? -1 : 1);
			return true;
		}
		if (modifiers == InputEvent.CTRL_DOWN_MASK
				|| modifiers == (InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK)) {
			if (lwjgl == Keyboard.KEY_0 || lwjgl == Keyboard.KEY_NUMPAD0) {
				browser.zoom(0);
				return true;
			}
			if (lwjgl == Keyboard.KEY_ADD || lwjgl == Keyboard.KEY_EQUALS) {
				browser.zoom(1);
				return true;
			}
			if (lwjgl == Keyboard.KEY_MINUS || lwjgl == Keyboard.KEY_SUBTRACT) {
				browser.zoom(-1);
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether a key press also sends a character: Return always, printable
	 * characters unless exactly one of Ctrl and Alt is held.
	 */
	static boolean types(int lwjgl, char character, int modifiers) {
		if (lwjgl == Keyboard.KEY_RETURN || lwjgl == Keyboard.KEY_NUMPADENTER) {
			return true;
		}
		// For example, Ctrl+C gives false, Ctrl+Alt with '@' gives true, and a plain Tab
		// (character 9) gives false.
		return (modifiers & (InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK)) == 0
				|| (modifiers & (InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK)) == (InputEvent.CTRL_DOWN_MASK
						| InputEvent.ALT_DOWN_MASK)
				? character >= 32 && character != 127
				: false;
	}

	private static boolean closesPage(int lwjgl, char character) {
		// Only a first press of the bind key counts, never a repeat, and never with Ctrl or Alt
		// held.
		if (lwjgl == 0 || lwjgl != WebCommand.bindKey || Keyboard.isRepeatEvent()) {
			return false;
		}
		if ((modifiers() & (InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK)) != 0) {
			return false;
		}
		// A key without a printable character always closes; a printable one closes unless the
		// page is editing, so it can be typed into a page field.
		return character < 32 || browser == null || !browser.editing();
	}

	/**
	 * Windows and menu keys are not forwarded to the page.
	 */
	static boolean isMeta(int lwjgl) {
		return lwjgl == Keyboard.KEY_LWIN || lwjgl == Keyboard.KEY_RWIN
				|| lwjgl == Keyboard.KEY_APPS;
	}

	static int modifiers() {
		int modifiers = 0;
		// Left and right keys map to the same AWT mask, read from the current keyboard state
		// rather than from the event.
		if (Keyboard.isKeyDown(Keyboard.KEY_LMENU) || Keyboard.isKeyDown(Keyboard.KEY_RMENU)) {
			modifiers |= InputEvent.ALT_DOWN_MASK;
		}
		if (Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL)) {
			modifiers |= InputEvent.CTRL_DOWN_MASK;
		}
		if (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT)) {
			modifiers |= InputEvent.SHIFT_DOWN_MASK;
		}
		return modifiers;
	}

	/**
	 * Maps an LWJGL key code to its AWT virtual key code, 0 when unknown.
	 */
	static int awtKey(int lwjgl) {
		switch (lwjgl) {
			case Keyboard.KEY_LSHIFT:
			case Keyboard.KEY_RSHIFT:
				return KeyEvent.VK_SHIFT;
			case Keyboard.KEY_LCONTROL:
			case Keyboard.KEY_RCONTROL:
				return KeyEvent.VK_CONTROL;
			case Keyboard.KEY_LMENU:
			case Keyboard.KEY_RMENU:
				return KeyEvent.VK_ALT;
			case Keyboard.KEY_RETURN:
			case Keyboard.KEY_NUMPADENTER:
				return KeyEvent.VK_ENTER;
			case Keyboard.KEY_ESCAPE:
				return KeyEvent.VK_ESCAPE;
			case Keyboard.KEY_INSERT:
				return KeyEvent.VK_INSERT;
			case Keyboard.KEY_DELETE:
				return KeyEvent.VK_DELETE;
			default:
				WebKeys.Key key = WebKeys.get(lwjgl);
				// Other keys go through WebKeys, and virtual codes of 128 or more map to 0.
				return key == null ? 0 : key.virtualCode < 128 ? key.virtualCode : 0;
		}
	}

	/**
	 * Screen DPI relative to 96, clamped to 1..3; the page renders at this
	 * scale.
	 */
	private static double deviceScale() {
		// The value is cached; 0 means it has not been computed yet. For example, 144 DPI gives
		// 1.5 and 72 DPI is raised to 1; if the toolkit throws, the scale stays 1.
		if (deviceScale == 0) {
			double dpi = 1;
			try {
				dpi = Toolkit.getDefaultToolkit().getScreenResolution() / 96.0;
			} catch (Throwable ignored) {
			}
			deviceScale = Math.max(1.0, Math.min(3.0, dpi));
		}
		return deviceScale;
	}

	/**
	 * The page renders at the desktop refresh rate, clamped to 60..360 Hz.
	 */
	private static int frameRate() {
		int refresh = 60;
		try {
			refresh = Display.getDesktopDisplayMode().getFrequency();
		} catch (Throwable ignored) {
			// Unknown means 60.
		}
		// The clamped rate is stored in pageRate for glide and restartOnCpu: 50 Hz becomes 60 and
		// 480 Hz becomes 360.
		pageRate = Math.max(60, Math.min(360, refresh));
		return pageRate;
	}

	static int pageRate() {
		return pageRate;
	}

	/**
	 * Sends the wheel glide's next step to the page.
	 */
	static void glide(WheelGlide glide, int mouseX, int mouseY) {
		// The step is derived from the current time and pageRate; a zero step sends nothing.
		int step = glide.step(System.nanoTime(), pageRate);
		if (step != 0 && browser != null) {
			browser.mouseWheel(mouseX, mouseY, step, modifiers());
		}
	}

	private static int safeFrequency() {
		try {
			return Display.getDesktopDisplayMode().getFrequency();
		} catch (Throwable ignored) {
			// No display mode available.
			return -1;
		}
	}

	/**
	 * Name of the setting that turns GPU rendering on.
	 */
	public static final String GPU_SETTING = "Web GPU";

	private static final long DOUBLE_CLICK_MS = 500;
	private static final int DOUBLE_CLICK_SLOP = 4;
	private static final long EDITING_CHECK_MS = 200;

	/**
	 * Mouse side buttons for the browser's back and forward.
	 */
	private static final int SIDE_BACK = 3;
	private static final int SIDE_FORWARD = 4;

	/**
	 * Static so the page and its textures survive closing and reopening the screen.
	 */
	private static MilltinaBrowser browser;
	/**
	 * -1 means no texture has been generated yet.
	 */
	private static int viewTexture = -1;
	private static int popupTexture = -1;
	/**
	 * Size of the last CPU view upload; upload compares it with the incoming frame to choose
	 * between a partial and a full upload.
	 */
	private static final int[] viewSize = new int[2];
	private static final int[] popupSize = new int[2];
	private static int gpuTexture = -1;
	private static final int[] gpuSize = new int[2];
	/**
	 * Output slots for gpuFrame; the first two receive the frame's width and height.
	 */
	private static final int[] gpuOut = new int[3];
	private static double deviceScale;
	/**
	 * Stays 60 until frameRate first runs.
	 */
	private static int pageRate = 60;
	private static final WheelGlide wheelGlide = new WheelGlide();

	/**
	 * Page position of the last wheel turn, where the glide's later steps are sent.
	 */
	private int wheelX;
	private int wheelY;

	private final String url;
	private boolean urlSent;

	/**
	 * Last cursor position in page device pixels, -1 before the first event.
	 */
	private int mouseX = -1;
	private int mouseY = -1;
	/**
	 * Set when the position changes and cleared once sendMove sends it.
	 */
	private boolean moved;
	/**
	 * Whether the cursor was last over the page; see handleMouseInput.
	 */
	private boolean overPage;
	/**
	 * Bit mask of the buttons 0 to 2 currently held down in the page.
	 */
	private int held;
	private int lastButton = -1;
	private int lastClickX;
	private int lastClickY;
	private long lastClickTime;
	/**
	 * Click count of the latest press, sent with each button event.
	 */
	private int clicks;

	/**
	 * Time of the last checkEditing call in milliseconds, used to limit the polling rate.
	 */
	private long editingCheck;
}
