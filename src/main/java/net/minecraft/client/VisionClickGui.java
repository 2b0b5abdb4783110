/*
 * Draws the click GUI's panels as textured plates floating in the world, and routes the player's
 * gaze, mouse buttons, wheel and keys to them while they are open. open anchors a frame at the
 * camera position and the player's yaw and clamped pitch. Each frame, renderInWorld sizes the
 * canvas, moves any dragged panel to follow the look, rebuilds every panel's plane in placeCards,
 * and ray-casts the look against those planes in aim. It then paints each panel into one reused
 * off-screen framebuffer and draws that panel's region as a quad, farthest first. Placements are
 * kept per panel title as five numbers relative to the opening frame; they are read from a
 * pipe-separated file on first open and rewritten whenever a drag ends.
 */
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.texture.TextureUtil;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GLContext;

/**
 * Shows the ClickGUI as floating panels placed in the world.
 */
public final class VisionClickGui
{
	// ==================== Module entry ====================
	public static final String MODULE = "3D ClickGUI";

	/**
	 * Read by open, which refuses while it is false; flipped by the registration's setter and
	 * toggle callbacks.
	 */
	public static boolean enabled;

	/**
	 * Registers the module under MODULE with "SPATIAL" as its second argument, wires the on/off
	 * state and toggle to enabled, and adds one "Reset Layout" action setting.
	 */
	public static ModuleRegistry.RegisteredModule createRegistration() {
		return new ModuleRegistry.RegisteredModule(MODULE, "SPATIAL")
				.state(
						new ModuleRegistry.BooleanGetter() {
							@Override
							public boolean get() {
								return enabled;
							}
						},
						new ModuleRegistry.BooleanSetter() {
							@Override
							public void set(boolean v) {
								enabled = v;
							}
						})
				.toggle(new ModuleRegistry.Callback() {
					@Override
					public void run() {
						enabled = !enabled;
					}
				})
				.settingFactory(new ModuleRegistry.SettingFactory() {
					@Override
					public void addSettings(List s) {
						// The action runs resetLayout, which forgets every placement and
						// re-anchors the panels if they are open.
						s.add(new ModuleSettings.Setting(MODULE, "Reset Layout", new Runnable() {
							@Override
							public void run() { resetLayout(); }
						}));
					}
				});
	}
	// ==================== State ====================

	// The state. "Active" means the panels are in the world, not that the
	// module is switched on -- a lit-but-closed module draws nothing.
	private static boolean active;
	/**
	 * Created on the first successful open and never cleared, so every path guarded by active can
	 * dereference it.
	 */
	private static GuiClickUI clickUi;

	// The world the panels were opened in; leaving it closes them.
	private static World world;

	// Where the 2D model's origin sits in the world, and the player's eye yaw
	// when we were opened.
	private static double centerX, centerY, centerZ, baseYaw;
	// Player's pitch (clamped to ±60°) when we were opened.
	private static double basePitch;

	// The five DOF a panel has, measured on the player. These are what gets
	// saved, and nothing else is -- the configured model is truth.
	private static final int RIGHT = 0, UP = 1, AHEAD = 2, YAW = 3; // 相对于 3D 主界面, 向右位置, 向上位置, 向前(远离)位置, 水平偏转角, 仰俯角
	/**
	 * Index of the pitch slot, in radians; unlike the yaw slot, which is an offset from baseYaw,
	 * this one is absolute.
	 */
	private static final int TILT = 4;

	/**
	 * Screen placements by panel title, persisted. Panels with no entry here
	 * (new, or never placed) get a wall position computed on first sight.
	 */
	private static Map<String, double[]> placements;

	/**
	 * Computed first-sight placements, remembered only for the session: a panel
	 * that does NOT get an entry must get the same default every time it is
	 * seen, or it would walk sideways as panels are added around it.
	 */
	private static final Map<String, double[]> wall = new HashMap<>();
	// 保存摆放位置的文件
	private static File saveFile;

	// ==================== Geometry ====================
	// Canvas: the configured ClickGUI content, in its own pixels.
	private static double canvasWidth;
	/**
	 * Twice the scaled screen height: for example a 1080-pixel display at scale factor 2 gives
	 * 2160 / 2 = 1080 units.
	 */
	private static double canvasHeight;
	/**
	 * Copied from GuiClickUI.UI_SCALE on each layout; panel coordinates are canvas units divided
	 * by this, which is why area divides and drawCard multiplies by it.
	 */
	private static float uiScale = 1.0F;
	/** World blocks per canvas pixel -- held fixed, so zoom is distance alone. */
	private static double blocksPerUnit;

	/**
	 * How far ahead, in blocks, a panel with no placement is set, and what depth() reports when
	 * there are no cards.
	 */
	private static final double DISTANCE = 2.6; // 3 D ClickGUI窗口距离
	/**
	 * With a 960-unit-wide canvas and uiScale 1, blocksPerUnit is 5 / 960, about 0.0052, so a
	 * 100-unit panel is about half a block wide.
	 */
	private static final double SCREEN_WIDTH_BLOCKS = 5.0; // 画布宽度对应 5 个方块宽
	/**
	 * The wheel keeps grabDistance within 1.2 to 8 blocks; the starting value taken from the gaze
	 * is not clamped.
	 */
	private static final double MIN_DRAG_DISTANCE = 1.2;
	private static final double MAX_DRAG_DISTANCE = 8.0;
	/**
	 * One notch multiplies or divides the hold distance: 2.6 becomes 2.99 away or 2.26 nearer.
	 */
	private static final double WHEEL_STEP = 1.15; // 沿视线拖动时放大缩小系数
	/** Canvas height as a multiple of the screen. Buys the panels something
	 *  to fall into, so growing a panel pushes the one below instead of
	 *  pulling it behind the screen. Cheap: empty space is unrendered. */
	private static final int CANVAS_SCREENS = 2; // canvas 高度是屏幕高度的 2 倍
	/**
	 * Degrees; applied to the opening pitch in anchor and to the drag pitch in follow.
	 */
	private static final double MAX_TILT = 60.0;

	/**
	 * Room around the panel for what it draws beside itself. Only the
	 * sides matter much. Unrendered, so generous is free.
	 */
	private static final int SIDE_ROOM = 150;
	/**
	 * 面板上方的余量，只留 8 像素
	 */
	private static final int TOP_ROOM = 8;

	/** Mouse position meaning "not over this panel". */
	private static final int NOWHERE = -10000;

	// ==================== Interaction ====================

	/** A panel and where it stands in the world. */
	private static final class Card {
		/**
		 * The panel object itself; placeCards matches cards to panels by identity, not by title.
		 */
		final Panel panel;
		/**
		 * Offset in blocks from the anchor (centerX/Y/Z) to the panel's top centre.
		 */
		double px, py, pz; // 片场位置
		/**
		 * The right axis has no Y part, so a plate's horizontal edge always stays level.
		 */
		double rightX, rightZ; // 片场向右轴
		/**
		 * Unit up axis, tilted toward the viewer by the plate's pitch.
		 */
		double upX, upY, upZ; // 片场向上轴
		/**
		 * Unit normal, pointing the way a player with the plate's heading and pitch would look;
		 * hit divides by the look's component along it.
		 */
		double normalX, normalY, normalZ; // 片场法线
		/**
		 * Recomputed by placeCards each frame; drives draw order and depth().
		 */
		double distance; // 从摄像机到片场位置的距离
		/** Panel's horizontal centre, which card positions are measured from. */
		double middle() { return panel.x + panel.width / 2.0; }
		/**
		 * Fields are filled by placeCards before the card is used.
		 */
		Card(Panel panel) { this.panel = panel; }
	}

	/**
	 * Rebuilt each frame in GuiClickUI.panels order, reusing the old Card for each panel so
	 * hovered, pressed and dragged stay valid across frames.
	 */
	private static final List<Card> cards = new ArrayList<>();
	/**
	 * Cleared at the start of every aim; stays null while a panel is being dragged or a screen is
	 * open.
	 */
	private static Card hovered;	// 视线瞄向的 card
	/**
	 * Fed to the panels, in their own space; NOWHERE when the gaze is not on
	 * that panel.
	 */
	private static int mouseX = NOWHERE, mouseY = NOWHERE;
	// The button being held, or -1.
	private static int heldButton = -1;
	private static long pressTime; // when the held button went down
	private static Card pressed; // Card where the press was pressed, 持物状态下忽略其他 panel, 限定修改操作范围
	/**
	 * While set, aim returns early and follow rewrites this card's placement every frame until the
	 * held button is released.
	 */
	private static Card dragged; // Card being dragged by its header with the left button; it follows the gaze
	/**
	 * Both are in blocks and are measured when the drag starts, from the panel's top centre along
	 * its right axis and down its face.
	 */
	private static double grabAcross, grabDown; // Where it was grabbed, in blocks from its top centre, so it is not sprung from under the cursor
	private static double grabDistance; // How far from the eye the dragged panel is held
	/**
	 * Updated only when the gaze meets a panel with the pointer; otherwise it keeps its last
	 * value, which press copies into grabDistance.
	 */
	private static double hoveredDistance; // How far the gaze has reached this frame
	/**
	 * How far the nearest panel the gaze meets is, whether or not the player
	 * has the pointer.
	 */
	private static double reachDistance = Double.MAX_VALUE;

	/** Average distance of the panels, in blocks */
	static double depth() {
		// Falls back to DISTANCE before any card has been placed.
		if (cards.isEmpty())
			return DISTANCE;
		double sum = 0;
		for (Card card : cards)
			sum += card.distance;
		// Plain mean, so one far panel pulls the result up: cards at 2 and 6 blocks give 4.
		return sum / cards.size();
	}

	// ==================== Drawing ====================
	// GL enum GL_DEPTH_COMPONENT24, not in OpenGlHelper
	private static final int GL_DEPTH_COMPONENT24 = 0x81A6;
	/**
	 * Resolved against minecraft.mcDataDir on first open.
	 */
	private static final String SAVE_FILE = "clickgui3d-free.txt"; // 保存在游戏数据目录
	// 利用帧缓冲器把 2D UI 在帧缓冲器渲染为纹理, 最终渲染在世界空间中

	// 告知外界是否处于 3D 模式
	public static boolean isActive() {
		return active;
	}

	/**
	 * Double.MAX_VALUE when aim met no panel this frame; set even when Spatial.hasPointer(0)
	 * refuses the hover.
	 */
	static double reach() {
		return reachDistance;
	}

	/** Whether a button is held or a panel is being dragged. */
	static boolean holding() {
		// A panel drag sets heldButton as well, so the second test matters only while dragged
		// outlives the hold, as after resetLayout clears placements.
		return heldButton >= 0 || dragged != null;
	}

	/** Open, and something with focus wants the keys */
	static boolean typing() {
		// False whenever the panels are closed, even if a setting is still focused.
		return active && wantsKeys();
	}

	/** Tells the panels the gaze has left them, unless a button is held. */
	static void blur() {
		if (!active)
			return;
		// Only a press is held to the panel it started in: a moment of nowhere
		// in the middle of someone dragging a slider has no business ending it.
		if (heldButton < 0)
		{
			// Sends clickInWorld with no panel at NOWHERE, then releases drags, so whatever the
			// panels track for the cursor is cleared.
			enterCanvas(Minecraft.getMinecraft());
			try
			{
				clickUi.clickInWorld(null, NOWHERE, NOWHERE, 0);
				clickUi.releaseDrags();
			}
			finally
			{
				leaveCanvas();
			}
		}
	}

	/**
	 * Is there any panel in the way of this line? Panels count as
	 * {@code margin} blocks larger on every side.
	 */
	static boolean crosses(double startX, double startY, double startZ, double endX, double endY, double endZ,
			double margin) {
		// Tests the segment against each plate's rectangle, grown by margin, and stops at the
		// first hit.
		for (Card card : cards)
		{
			Panel panel = card.panel;
			// Half the plate width in blocks plus margin: width 100, blocksPerUnit 0.005 and
			// margin 0.1 give 0.35.
			double half = panel.width / 2.0 * blocksPerUnit + margin;
			// Uses the drawn bounds' height, not getTotalHeight, so the tested rectangle follows
			// what the panel actually draws.
			int height = panel.getDrawnBounds().height;
			// The rectangle spans -half to half across and -margin to height plus margin down from
			// the top centre.
			if (Spatial.segmentHits(startX, startY, startZ, endX, endY, endZ,
					centerX + card.px, centerY + card.py, centerZ + card.pz,
					card.rightX, card.rightZ, card.upX, card.upY, card.upZ,
					card.normalX, card.normalY, card.normalZ,
					-half, half, -margin, height * blocksPerUnit + margin))
				return true;
		}
		return false;
	}

	public static boolean open(Minecraft minecraft) {
		// Returns false and changes nothing when the module is off or there is no player or world.
		if (!enabled || minecraft.thePlayer == null || minecraft.theWorld == null)
			return false;
		// Framebuffers are required because each panel is painted into one before being drawn in
		// the world.
		if (!OpenGlHelper.framebufferSupported)
			return false;
		if (clickUi == null)
			clickUi = new GuiClickUI();
		clickUi.inWorld = true;
		// Placements are read once per session; later opens reuse the in-memory map, including
		// unsaved edits.
		if (placements == null)
		{
			saveFile = new File(minecraft.mcDataDir, SAVE_FILE);
			placements = load(saveFile);
		}
		world = minecraft.theWorld;
		// Anchoring also clears the wall defaults, so they are recomputed for where the player now
		// stands.
		anchor(minecraft);
		heldButton = -1;
		// Drops any press or drag left over from a previous session.
		pressed = hovered = dragged = null;
		active = true;
		return true;
	}

	/**
	 * Closes the gui.
	 */
	public static void close() {
		// Closing twice is harmless; the second call returns here.
		if (!active)
			return;
		active = false;
		heldButton = -1;
		pressed = null;
		// A drag still in progress is committed to disk; otherwise placements have not changed
		// since the last save.
		if (dragged != null)
		{
			dragged = null;
			save();
		}
		// clickUi is non-null here because active can only have been set by open.
		clickUi.releaseDrags();
		ClientConfig.saveConfig();
	}
	/**
	 * Forgets saved placements. Whatever is open comes back at the wall.
	 */
	public static void resetPlacements() {
		// The map is null until the first open.
		if (placements != null)
			placements.clear();
		wall.clear();
		// The next save writes a fresh file with whatever placements exist by then.
		if (saveFile != null)
			saveFile.delete();
	}

	public static void resetLayout() {
		resetPlacements();
		// Dropping the drag stops follow from writing the old panel's placement straight back.
		dragged = null;
		Minecraft minecraft = Minecraft.getMinecraft();
		// Re-anchors at the player's current position and facing, so the wall defaults land in
		// front of them.
		if (active && minecraft.thePlayer != null)
			anchor(minecraft);
	}

	private static void anchor(Minecraft minecraft) {
		// The anchor is the camera's render position at opening time; every card offset is
		// measured from it.
		centerX = RenderManager.renderPosX;
		centerY = RenderManager.renderPosY;
		centerZ = RenderManager.renderPosZ;
		baseYaw = Math.toRadians(minecraft.thePlayer.rotationYaw);
		// For example a pitch of 80° is clamped to 60° and stored as about 1.047 radians.
		basePitch = Math.toRadians(Math.max(-MAX_TILT, Math.min(MAX_TILT, minecraft.thePlayer.rotationPitch)));
		// Reopened where we stood, so the wall defaults fit where we stand
		wall.clear();
	}
	// ==================== Input ====================

	/**
	 * Receive mouse events when open 3D ClickGUI.
	 */
	public static boolean takeMouse(Minecraft minecraft) {
		// Returning false leaves the event to the game, as it does while any screen is open or the
		// game lacks focus.
		if (!active || minecraft.currentScreen != null || !minecraft.inGameHasFocus)
			return false;
		enterCanvas(minecraft);
		try
		{
			// True means the event was consumed.
			return mouse();
		}
		finally
		{
			leaveCanvas();
		}
	}

	private static boolean mouse() {
		int wheel = Mouse.getEventDWheel();
		if (wheel != 0)
		{
			// While dragging, the wheel changes how far the panel is held instead of scrolling it.
			if (dragged != null) // 拖动中滚轮改变面板距离
				grabDistance = Math.max(MIN_DRAG_DISTANCE,
						Math.min(MAX_DRAG_DISTANCE, grabDistance * (wheel > 0 ? WHEEL_STEP : 1.0 / WHEEL_STEP)));
			// Ignored over another panel: mustn't scroll one you aren't pointing at.
			else if (hovered != null && hovered.panel.isPointInBody(mouseX, mouseY))
				hovered.panel.scrollBy(wheel > 0 ? -28 : 28);
		}
		// A negative button means a move or wheel-only event, consumed only if the wheel turned.
		int button = Mouse.getEventButton();
		if (button < 0)
			return wheel != 0;
		if (Mouse.getEventButtonState())
		{
			// A repeated down of the held button is ignored; another button while one is held
			// still goes to press.
			if (button != heldButton)
				press(button);
			return true;	// mouse down event already captured
		}
		// Only releasing the first held button ends the hold; releases of other buttons fall
		// through unconsumed.
		if (button == heldButton)
		{
			heldButton = -1;
			pressed = null;
			clickUi.releaseDrags();
			if (dragged != null)
			{
				dragged = null;
				save();
			}
			// The client config is saved on every end of a hold, whether or not anything changed.
			ClientConfig.saveConfig();
		}
		return false;
	}

	/** Presses on the panel under the gaze; a left press on its header starts a drag. */
	private static void press(int button) {
		// Only the first button of a hold records the press and the pressed card; later buttons
		// click without changing them.
		if (heldButton < 0)
		{
			heldButton = button;
			pressTime = Minecraft.getSystemTime();
			pressed = hovered;
		}

		Panel panel = hovered == null ? null : hovered.panel;
		// A left press on the header of the panel under the gaze starts a drag.
		if (button == 0 && panel != null && panel.isHeaderHovered(mouseX, mouseY))
		{
			dragged = hovered;
			// Measured from the panel's centreline, in blocks. Holding the
			// grab this way is what lets it be walked with the view to
			// a different distance without springing.
			grabAcross = (mouseX - hovered.middle()) * blocksPerUnit;
			grabDown = (mouseY - panel.y) * blocksPerUnit;
			// The gaze's hit distance this frame, so the panel starts the drag exactly where it
			// is.
			grabDistance = hoveredDistance;
		}
		// The click is delivered even when a drag starts, and with a null panel when nothing is
		// under the gaze.
		clickUi.clickInWorld(panel, mouseX, mouseY, button);
	}

	public static boolean takeKey(Minecraft minecraft) {
		// While a screen is open, keys go to the screen, not the panels.
		if (!active || minecraft.currentScreen != null)
			return false;

		// Key releases are never consumed.
		if (!Keyboard.getEventKeyState())
			return false;

		// Had to be able to walk away from the panels with no on-screen exit.
		int key = Keyboard.getEventKey();
		// These two keys close the panels before any typing check, so they never reach a focused
		// field.
		if (key == Keyboard.KEY_ESCAPE || key == Keyboard.KEY_RSHIFT)
		{
			close();
			return true;
		}

		// Only when typing is happening does the key need to go to the content
		if (!wantsKeys())
			return false;
		enterCanvas(minecraft);
		try
		{
			// Character and key code are passed through as LWJGL reported them.
			clickUi.keyTyped(Keyboard.getEventCharacter(), key);
		}
		finally
		{
			leaveCanvas();
		}
		return true;
	}
	// 置于 3D 模式下时, 有聚焦的 Text 设置项则需要获取键盘事件
	private static boolean wantsKeys() {
		// Checks the config manager's input first, then every BIND setting listening for a key and
		// every focused TEXT setting.
		if (ClickGuiConfigManager.isInputFocused())
			return true;
		for (ModuleSettings.Setting setting : ModuleSettings.settings)
			if ((setting.type == ModuleSettings.SettingType.BIND && setting.isListening) ||
					(setting.type == ModuleSettings.SettingType.TEXT && setting.isFocused))
				return true;
		return false;
	}

	// ==================== Render ====================

	public static void renderInWorld(EntityRenderer renderer, float partialTicks) {
		if (!active)
			return;
		Minecraft minecraft = Minecraft.getMinecraft();
		// Left the world it was opened in
		if (minecraft.thePlayer == null || minecraft.theWorld != world)
		{
			close();
			return;
		}
		enterCanvas(minecraft);
		try
		{
			render(minecraft, renderer, partialTicks);
		}
		finally
		{
			leaveCanvas();
		}
	}

	private static void render(Minecraft minecraft, EntityRenderer renderer, float partialTicks) {
		// A screen opened while a button was held: the release will never come here, so release now
		if (minecraft.currentScreen != null && heldButton >= 0)
		{
			heldButton = -1;
			pressed = null; // Panel 窗口状态重置
			clickUi.releaseDrags(); // Panel 动态组件状态重置
			if (dragged != null)
			{
				dragged = null;
				save();
			}
		}

		// 在 3D 模式中, 界面分辨率重设
		layout(minecraft);
		// Called after layout so the panels prepare against this frame's canvas size.
		clickUi.prepareInWorld();

		// follow runs before placeCards, so the dragged panel is drawn where the gaze holds it
		// this frame.
		if (dragged != null)
			follow(minecraft, partialTicks);
		// placeCards must precede aim: hit reads the card axes and positions it computes.
		placeCards();
		aim(minecraft, partialTicks);

		// Fed every frame of a hold, using mouseX and mouseY, which are NOWHERE if the gaze has
		// left the pressed plate.
		if (heldButton >= 0 && pressed != null && minecraft.currentScreen == null)
			pressed.panel.handleScrollbarDrag(mouseX, mouseY);

		renderer.disableLightmap(partialTicks); // 不受世界光照影响

		// Farthest first, so a near panel draws over a far one it overlaps. The
		// depth test then rejects whatever falls behind the world.
		List<Card> order = new ArrayList<>(cards);
		// Sorts by descending distance.
		Collections.sort(order, new Comparator<Card>() {
			@Override
			public int compare(Card a, Card b) {
				return Double.compare(b.distance, a.distance);
			}
		});
		// The dragged panel, or else the hovered one, is drawn last, on top of the rest.
		Card focus = dragged != null ? dragged : hovered;
		// remove returns false when the focus card is not in the list, and only a removed card is
		// appended.
		if (focus != null && order.remove(focus))
			order.add(focus);
		// Only the hovered panel gets the mouse position
		for (Card card : order)
		{
			boolean front = card == hovered;
			// Each card is painted and then drawn immediately, because the next paint clears the
			// shared framebuffer.
			paint(minecraft, card.panel, front ? mouseX : NOWHERE, front ? mouseY : NOWHERE, partialTicks);
			drawCard(card);
		}
	}

	/** Sizes the canvas, the panels' resolution and the framebuffer */
	private static void layout(Minecraft minecraft) {
		ScaledResolution res = GuiClickUI.getScaledResolution();
		canvasWidth = res.getScaledWidth_double();
		// The canvas is two screens tall: displayHeight 1080 at scale factor 2 gives 2160 / 2 =
		// 1080 units.
		double contentHeight = canvasPixels(minecraft) / (double) res.getScaleFactor();
		canvasHeight = contentHeight;

		// Only when the screen or canvas size has changed
		int height = (int) Math.ceil(contentHeight);
		// Resizing the UI only when a dimension changed avoids redoing its layout every frame.
		if (clickUi.width != res.getScaledWidth() || clickUi.height != height)
			clickUi.setWorldAndResolution(minecraft, res.getScaledWidth(), height);

		uiScale = GuiClickUI.UI_SCALE;
		// Fixed in blocks per pixel, so the only thing changing a panel's
		// apparent size is how far the player is from it.
		blocksPerUnit = (SCREEN_WIDTH_BLOCKS / canvasWidth) * uiScale;

		// Recreated whenever the display size changes; the framebuffer is display-wide and two
		// displays tall.
		if (framebuffer < 0 || framebufferWidth != minecraft.displayWidth
				|| framebufferHeight != canvasPixels(minecraft))
			createFramebuffer(minecraft.displayWidth, canvasPixels(minecraft));
	}

	/** How tall the canvas really is, in the pixels it is rendered at */
	private static int canvasPixels(Minecraft minecraft) {
		// For example a 1080-pixel-high display gives 2160.
		return minecraft.displayHeight * CANVAS_SCREENS;
	}

	/**
	 * Brackets all use of the panel code: while inside, the panels read the
	 * canvas's true height instead of the screen's.
	 */
	private static void enterCanvas(Minecraft minecraft) {
		// Published through a static field that GuiClickUI reads.
		GuiClickUI.canvasPixelHeight = canvasPixels(minecraft);
	}

	private static void leaveCanvas() {
		// Set back to 0; every caller does this in a finally block, so it is reset even when the
		// panel code throws.
		GuiClickUI.canvasPixelHeight = 0;
	}
	// ==================== Placement ====================
	// Where a panel is: the saved placement, or else its wall default.

	private static double[] placement(Card card) {
		// Lookup order: saved placement, then this session's wall default, then a new default
		// computed and cached in wall.
		double[] position = placements.get(card.panel.title);
		if (position == null)
			position = wall.get(card.panel.title);
		if (position == null)
		{
			position = onWall(card);
			// Wall defaults go only into wall, so they are never written to the file.
			wall.put(card.panel.title, position);
		}
		return position;
	}

	/**
	 * The position that puts this panel where it draws in 2D: the middle of
	 * all panels straight ahead at DISTANCE, tilted by the opening pitch.
	 * Measured from the panel's own top centre, because that's what
	 * card.px/py mean.
	 */
	private static double[] onWall(Card card) {
		// Bounds of every panel that is not a corner button, using total height, in panel units.
		double left = Double.MAX_VALUE, top = Double.MAX_VALUE, right = -Double.MAX_VALUE, bottom = -Double.MAX_VALUE;
		for (Panel other : GuiClickUI.panels)
		{
			if (other.isCornerButton()) // 角落按钮不计入
				continue;
			left = Math.min(left, other.x);
			top = Math.min(top, other.y);
			right = Math.max(right, other.x + other.width);
			bottom = Math.max(bottom, other.y + other.getTotalHeight());
		}
		// For example panels spanning 0 to 400 and a card centred at 300 give 100 units, 0.5 block
		// right at 0.005.
		double across = (card.middle() - (left + right) / 2.0) * blocksPerUnit;
		// Over, not under: canvas space points down, space points up
		double down = (((top + bottom) / 2.0) - card.panel.y) * blocksPerUnit;
		double sin = Math.sin(basePitch);
		double cos = Math.cos(basePitch);
		// Rotates the point (DISTANCE ahead, down) by basePitch. At pitch 0, UP equals down and
		// AHEAD is 2.6; at 30° with down 0, UP is -1.3 and AHEAD about 2.25.
		return new double[]{ across, -sin * DISTANCE + cos * down, cos * DISTANCE + sin * down, 0, basePitch };
	}

	/**
	 * One pass per frame computes every position, so rendering and targeting
	 * always see the same world.
	 */
	private static void placeCards() {
		// The old cards are kept so each panel keeps its Card object.
		List<Card> previous = new ArrayList<>(cards);
		cards.clear();
		// The camera, relative to the anchor
		double cameraOffsetX = RenderManager.renderPosX - centerX;
		double cameraOffsetY = RenderManager.renderPosY - centerY;
		double cameraOffsetZ = RenderManager.renderPosZ - centerZ;
		for (Panel panel : GuiClickUI.panels)
		{
			Card card = null;
			for (Card old : previous) // 少量比对不需要使用快速映射
				if (old.panel == panel)
					card = old;
			if (card == null)
				card = new Card(panel);

			double[] position = placement(card);
			// The yaw slot is relative to the opening yaw; the tilt slot is used as is.
			double heading = baseYaw + position[YAW];
			double pitch = position[TILT];
			// Yaw turns about Y, tilt about the panel's right axis.
			card.rightX = -Math.cos(heading);
			card.rightZ = -Math.sin(heading);
			card.upX = -Math.sin(heading) * Math.sin(pitch);
			card.upY = Math.cos(pitch);
			card.upZ = Math.cos(heading) * Math.sin(pitch);
			card.normalX = -Math.sin(heading) * Math.cos(pitch);
			card.normalY = -Math.sin(pitch);
			card.normalZ = Math.cos(heading) * Math.cos(pitch);
			// 相对玩家的位置转为相对锚点的世界偏移量
			card.px = -Math.cos(baseYaw) * position[RIGHT] - Math.sin(baseYaw) * position[AHEAD];
			card.py = position[UP];
			card.pz = -Math.sin(baseYaw) * position[RIGHT] + Math.cos(baseYaw) * position[AHEAD];

			double dx = card.px - cameraOffsetX, dy = card.py - cameraOffsetY, dz = card.pz - cameraOffsetZ;
			// Straight-line distance from the camera to the top centre.
			card.distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

			cards.add(card);
		}

		// Closing a panel out from under the gaze must not leave a target behind
		if (hovered != null && !cards.contains(hovered))
			hovered = null;
		if (pressed != null && !cards.contains(pressed))
			pressed = null;
		if (dragged != null && !cards.contains(dragged))
			dragged = null;
	}

	/**
	 * Moves the dragged panel to where the gaze holds it, facing the player.
	 */
	private static void follow(Minecraft minecraft, float partialTicks) {
		// While a screen is open the panel stays put.
		if (minecraft.currentScreen != null)
			return;

		Vec3 look = minecraft.thePlayer.getLook(partialTicks);
		// Recovers yaw from the look vector, whose X is -sin(yaw) and Z is cos(yaw).
		double yaw = Math.atan2(-look.xCoord, look.zCoord);
		// Clamped to -1..1 so rounding can never push asin out of its domain.
		double pitch = Math.asin(Math.max(-1.0, Math.min(1.0, -look.yCoord)));
		pitch = Math.max(-Math.toRadians(MAX_TILT), Math.min(Math.toRadians(MAX_TILT), pitch));
		// The panel's axes at this facing, to offset the grab point
		double rightX = -Math.cos(yaw), rightZ = -Math.sin(yaw);
		double upX = -Math.sin(yaw) * Math.sin(pitch), upY = Math.cos(pitch), upZ = Math.cos(yaw) * Math.sin(pitch);
		// The gaze point at grabDistance, moved back by the grab offset so the point grabbed, not
		// the top centre, stays under the gaze.
		double px = RenderManager.renderPosX - centerX + look.xCoord * grabDistance - rightX * grabAcross
				+ upX * grabDown;
		double py = RenderManager.renderPosY - centerY + look.yCoord * grabDistance + upY * grabDown;
		double pz = RenderManager.renderPosZ - centerZ + look.zCoord * grabDistance - rightZ * grabAcross
				+ upZ * grabDown;
		// Back into the frame of the opening yaw
		double across = -Math.cos(baseYaw) * px - Math.sin(baseYaw) * pz;
		double ahead = -Math.sin(baseYaw) * px + Math.cos(baseYaw) * pz;
		// Overwrites the placement every frame of the drag; it reaches disk only when the drag
		// ends.
		placements.put(dragged.panel.title, new double[]{ across, py, ahead, yaw - baseYaw, pitch });
	}

	/**
	 * Which panel's card the eye has met, and precisely where the cursor sits on
	 * it. Exactly one mouse position at a time.
	 */
	private static void aim(Minecraft minecraft, float partialTicks) {
		// Reset every frame, so a panel the gaze has left gets NOWHERE.
		hovered = null;
		mouseX = mouseY = NOWHERE;
		reachDistance = Double.MAX_VALUE;
		// No hovering during a drag, so the moving panel cannot pick itself or land clicks.
		if (minecraft.currentScreen != null || dragged != null)
			return;
		Vec3 look = minecraft.thePlayer.getLook(partialTicks);
		double camX = RenderManager.renderPosX - centerX;
		double camY = RenderManager.renderPosY - centerY;
		double camZ = RenderManager.renderPosZ - centerZ;
		// While a button is held, only the pressed panel gets the mouse
		if (heldButton >= 0 && pressed != null)
		{
			double[] uv = hit(pressed, camX, camY, camZ, look);
			if (uv != null)
			{
				hovered = pressed;
				mouseX = (int) Math.floor(uv[0]);
				mouseY = (int) Math.floor(uv[1]);
			}
			return;
		}

		// Nearest card hit wins
		double bestDistance = Double.MAX_VALUE;
		double[] bestUv = null;
		// First pass: the panel bodies. Second pass, only if nothing was met:
		// panels with an open colour picker, over the area around them.
		for (int pass = 0; pass < 2 && bestUv == null; ++pass)
			for (Card card : cards)
			{
				double[] probe = hit(card, camX, camY, camZ, look);
				// Skips misses and any hit no nearer than the best so far.
				if (probe == null || probe[2] >= bestDistance)
					continue;
				Panel panel = card.panel;
				// Pass 0 counts the panel's own rectangle; pass 1 counts the wider area, and only
				// for panels with an open colour picker.
				boolean over = pass == 0
						? probe[0] >= panel.x && probe[0] < panel.x + panel.width
								&& probe[1] >= panel.y && probe[1] < panel.y + panel.getTotalHeight()
						: panel.hasOpenColorPicker() && onCard(card, probe);
				if (!over)
					continue;

				bestDistance = probe[2];
				bestUv = probe;
				hovered = card;
			}

		// Recorded before the pointer check, so reach reports the panel even when the hover is
		// refused.
		if (bestUv != null)
			reachDistance = bestUv[2];
		// When Spatial.hasPointer(0) is false, the hit is recorded only as reach and the panels
		// see no cursor.
		if (bestUv != null && !Spatial.hasPointer(0))
		{
			hovered = null;
			bestUv = null;
		}
		if (bestUv != null)
		{
			// floor, not a cast, so a point just left of or above the origin becomes -1 rather
			// than 0.
			mouseX = (int) Math.floor(bestUv[0]);
			mouseY = (int) Math.floor(bestUv[1]);
			hoveredDistance = bestUv[2];
		}
	}

	/** Canvas coordinates and depth of a ray cast from the player, or null */
	private static double[] hit(Card card, double camX, double camY, double camZ, Vec3 look) {
		// Standard ray-plane intersection against the card's plane.
		double normalX = card.normalX, normalY = card.normalY, normalZ = card.normalZ;
		// Ray parallel to the plate: no intersection.
		double closing = look.xCoord * normalX + look.yCoord * normalY + look.zCoord * normalZ;
		// Below 0.0001 the look is treated as parallel to the plate.
		if (Math.abs(closing) < 0.0001)
			return null;
		// Distance along the look vector from the camera to the plane.
		double distance = ((card.px - camX) * normalX + (card.py - camY) * normalY
				+ (card.pz - camZ) * normalZ) / closing;
		// Behind the eye.
		if (distance <= 0)
			return null;
		// Where it meets the plate, relative to the card's position
		double across = (camX + look.xCoord * distance) - card.px;
		double down = (camY + look.yCoord * distance) - card.py;
		double out = (camZ + look.zCoord * distance) - card.pz;
		// Canvas X runs along the card's right axis, canvas Y against its up axis
		double canvasU = (across * card.rightX + out * card.rightZ) / blocksPerUnit;
		// Negated because canvas Y grows downward: with up (0,1,0), a hit 0.5 block below the top
		// at 0.005 gives 100.
		double canvasV = -(across * card.upX + down * card.upY + out * card.upZ) / blocksPerUnit;
		// Returns panel-space X and Y plus the hit distance, in that order.
		return new double[]{ card.middle() + canvasU, card.panel.y + canvasV, distance };
	}

	/** Whether this point of the plate is within this card's area. */
	private static boolean onCard(Card card, double[] probe) {
		// Half-open test against area's rectangle.
		double[] bounds = area(card.panel);
		return probe[0] >= bounds[0] && probe[0] < bounds[2] && probe[1] >= bounds[1] && probe[1] < bounds[3];
	}

	/**
	 * The rect one card covers, in canvas space, side room included, clamped
	 * to the canvas.
	 */
	private static double[] area(Panel panel) {
		// Limits in panel units: canvas size divided by uiScale.
		double widthLimit = canvasWidth / uiScale;
		double heightLimit = canvasHeight / uiScale;
		// For example panel.x 50 gives a left edge of max(0, -100) = 0; the bottom is always the
		// canvas bottom.
		return new double[]{Math.max(0, panel.x - SIDE_ROOM), Math.max(0, panel.y - TOP_ROOM),
				Math.min(widthLimit, panel.x + panel.width + SIDE_ROOM), heightLimit};
	}

	/**
	 * Draws {@code panel} into the cleared framebuffer, then rebinds the
	 * game's own framebuffer.
	 */
	private static void paint(Minecraft minecraft, Panel panel, int mouseX, int mouseY, float partialTicks) {
		// Every attribute and both matrices pushed here are restored at the end, so the world
		// renderer's state is left as it was.
		GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);

		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glPushMatrix();
		GL11.glLoadIdentity();
		// Top-left-origin projection over the canvas size, with depth from 1000 to 3000; the -2000
		// translation puts z = 0 mid-range.
		GL11.glOrtho(0.0D, canvasWidth, canvasHeight, 0.0D, 1000.0D, 3000.0D);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glPushMatrix();
		GL11.glLoadIdentity();
		GL11.glTranslatef(0.0F, 0.0F, -2000.0F);

		// Binds this class's framebuffer through OpenGlHelper; the viewport then covers all of it.
		OpenGlHelper.func_153171_g(OpenGlHelper.field_153198_e, framebuffer);
		GL11.glViewport(0, 0, framebufferWidth, framebufferHeight);
		GL11.glClearColor(0, 0, 0, 0);			// 0, 0, 0, 0 -> alpha = 0
		// The buffer is reused, so it is cleared rather than left holding
		// the last panel's drawing.
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);

		GL11.glDisable(GL11.GL_FOG);
		GL11.glDisable(GL11.GL_LIGHTING);
		GL11.glDisable(GL11.GL_CULL_FACE);
		// The depth buffer is cleared per panel, so depth testing only sorts the panel's own
		// drawing.
		GL11.glEnable(GL11.GL_DEPTH_TEST);
		GL11.glDepthMask(true);
		GL11.glEnable(GL11.GL_ALPHA_TEST);							// alpha value > 0.1F passes
		GL11.glAlphaFunc(GL11.GL_GREATER, 0.1F);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glColor4f(1, 1, 1, 1);
		// Without OpenGL 2.0 the blend equation is left as the UI sets it.
		boolean oglSupported = GLContext.getCapabilities().OpenGL20;
		// Colour adds; alpha keeps the larger of source and target
		if (oglSupported)
			GL20.glBlendEquationSeparate(GL14.GL_FUNC_ADD, GL14.GL_MAX);
		clickUi.drawInWorld(panel, mouseX, mouseY, partialTicks);
		if (oglSupported)
			GL14.glBlendEquation(GL14.GL_FUNC_ADD);

		// Resets to the game's real buffer, whatever that has become
		if (OpenGlHelper.isFramebufferEnabled())
			minecraft.getFramebuffer().bindFramebuffer(true);
		else
			OpenGlHelper.func_153171_g(OpenGlHelper.field_153198_e, 0);
		// Popped in reverse order of the pushes above.
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glPopMatrix();
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glPopMatrix();
		GL11.glPopAttrib();
	}

	/** A card, nailed to the wall. Its colour was written by {@link #paint}. */
	private static void drawCard(Card card) {
		GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);

		GL11.glDisable(GL11.GL_CULL_FACE);
		GL11.glDisable(GL11.GL_FOG);
		GL11.glDisable(GL11.GL_LIGHTING);
		Spatial.panelDepth();

		GL11.glEnable(GL11.GL_BLEND);
		// Source colour is added unscaled by its alpha, and the destination is kept in proportion
		// to the texture's transparency.
		GL11.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
		GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

		// Only the rect this card was painted over
		double[] rect = area(card.panel);
		// Quad edges, in blocks from the card's top centre
		double left = (rect[0] - card.middle()) * blocksPerUnit;
		double right = (rect[2] - card.middle()) * blocksPerUnit;
		double top = (rect[1] - card.panel.y) * blocksPerUnit;
		double bottom = (rect[3] - card.panel.y) * blocksPerUnit;
		// Texture coordinates of the same rect; the framebuffer is upside down
		double u0 = rect[0] * uiScale / canvasWidth, u1 = rect[2] * uiScale / canvasWidth;
		// Flipped vertically: rect[1] = 0 gives v0 = 1, the top row of the texture.
		double v0 = 1.0 - rect[1] * uiScale / canvasHeight, v1 = 1.0 - rect[3] * uiScale / canvasHeight;

		// Card position relative to the camera
		double cx = centerX - RenderManager.renderPosX + card.px;
		double cy = centerY - RenderManager.renderPosY + card.py;
		double cz = centerZ - RenderManager.renderPosZ + card.pz;
		Tessellator tessellator = Tessellator.instance;
	
		// Corners in order top-left, bottom-left, bottom-right, top-right.
		tessellator.startDrawingQuads();
		corner(tessellator, card, cx, cy, cz, left, top, u0, v0);
		corner(tessellator, card, cx, cy, cz, left, bottom, u0, v1);
		corner(tessellator, card, cx, cy, cz, right, bottom, u1, v1);
		corner(tessellator, card, cx, cy, cz, right, top, u1, v0);
		tessellator.draw();

		GL11.glPopAttrib();
	}

	/**
	 * Adds one corner of the card, placed along its right and up axes.
	 */
	private static void corner(Tessellator tessellator, Card card, double cx, double cy, double cz,
			double across, double up, double u, double v) {
		// Down the face means against the up axis, hence the subtraction of up times the down
		// distance.
		tessellator.addVertexWithUV(
				cx + card.rightX * across - card.upX * up,
				cy - card.upY * up,
				cz + card.rightZ * across - card.upZ * up, u, v);
	}

	// ==================== Save ====================

	private static Map<String, double[]> load(File file) {
		// An absent file gives an empty map, as if nothing had been placed.
		Map<String, double[]> result = new HashMap<>();
		if (!file.isFile())
			return result;
		try
		{
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
			{
				// Each line is a title and five numbers separated by |; lines with any other field
				// count are skipped.
				String[] fields = line.split("\\|");
				if (fields.length != 6)
					continue;
				double[] placement = new double[5];
				for (int i = 0; i < placement.length; ++i)
					placement[i] = Double.parseDouble(fields[i + 1]);
				result.put(fields[0], placement);
			}
		}
		catch (IOException | NumberFormatException exception)
		{
			System.err.println("[ClickGUI] Reading " + file.getName() + " failed: " + exception);
		}
		return result;
	}

	private static void save() {
		// Does nothing before the first open has set the file and map.
		if (placements == null || saveFile == null)
			return;
		// Rewrites the whole file each time, one line per placement.
		try (PrintWriter printer = new PrintWriter(saveFile, "UTF-8"))
		{
			for (Map.Entry<String, double[]> entry : placements.entrySet())
			{
				StringBuilder line = new StringBuilder(entry.getKey());
				// Written with Double's default text form, which parseDouble reads back.
				for (double value : entry.getValue())
					line.append('|').append(value);
				printer.println(line);
			}
		}
		catch (IOException exception)
		{
			System.err.println("[ClickGUI] Saving " + saveFile.getName() + " failed: " + exception);
		}
	}

	// ==================== Framebuffer ====================
	private static int framebuffer = -1, texture = -1, depthBuffer = -1;
	private static int framebufferWidth, framebufferHeight;
	// (Re)creates the framebuffer: a colour texture and a depth renderbuffer
	private static void createFramebuffer(int width, int height) {
		// Deletes the old framebuffer, depth buffer and texture before making new ones.
		if (framebuffer >= 0)
		{
			OpenGlHelper.func_153174_h(framebuffer);
			OpenGlHelper.func_153184_g(depthBuffer);
			TextureUtil.deleteTexture(texture);
		}

		// Recorded so layout can tell when the display size no longer matches.
		framebufferWidth = width;
		framebufferHeight = height;

		// Colour. 1 mip level
		texture = TextureUtil.glGenTextures();
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
		// Storage is allocated but left undefined; paint clears it before each use.
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
		// RBO
		depthBuffer = OpenGlHelper.func_153185_f();
		OpenGlHelper.func_153176_h(OpenGlHelper.field_153199_f, depthBuffer);
		OpenGlHelper.func_153186_a(OpenGlHelper.field_153199_f, GL_DEPTH_COMPONENT24, width, height);
		// FBO, bind to the colour texture and the depth RBO
		framebuffer = OpenGlHelper.func_153165_e();
		OpenGlHelper.func_153171_g(OpenGlHelper.field_153198_e, framebuffer);
		OpenGlHelper.func_153188_a(OpenGlHelper.field_153198_e, OpenGlHelper.field_153200_g, GL11.GL_TEXTURE_2D, texture, 0);
		OpenGlHelper.func_153190_b(OpenGlHelper.field_153198_e, OpenGlHelper.field_153201_h, OpenGlHelper.field_153199_f, depthBuffer);

		// An incomplete status is only logged; the framebuffer is kept and used as is.
		int status = OpenGlHelper.func_153167_i(OpenGlHelper.field_153198_e);
		if (status != OpenGlHelper.field_153202_i)
			System.err.println("[ClickGUI] 3D framebuffer incomplete: " + status);
	}

	/**
	 * Everything is static, so the class is never instantiated.
	 */
	private VisionClickGui() {}
}
