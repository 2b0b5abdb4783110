/*
 * Shows one browser page as a flat panel in the world, placed in front of the player and turned to
 * face them. All state is static and shared: the panel's top-center point, its right, up and
 * normal axes, its size in blocks, and the bitmap size and scale. Each frame renderInWorld follows
 * a drag or stretch, sizes the bitmap, opens or resizes the page, casts the look onto the panel
 * plane in aim() to find a page spot, the bar or an edge, forwards the mouse and draws. takeMouse
 * and takeKey handle input events using what the last aim() found, and they do nothing until
 * open() has made the panel active. The panel size is read from web3d.txt on the first open and
 * written back when a stretch ends.
 */
package net.minecraft.client.milltina.web;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ModuleRegistry;
import net.minecraft.client.ModuleSettings;
import net.minecraft.client.Spatial;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

import org.cef.browser.MilltinaBrowser;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * 3D Web: shows a browser page as a panel floating in the world in front of the player.
 *
 * The player can interact with the panel in the following ways:
 * 
 * <ul>
 * <li>Aim at the page and click, scroll or type into it.</li>
 * <li>Drag the bar above the page to move the panel; the mouse wheel pushes or pulls it while dragging.</li>
 * <li>Drag the left, right or bottom edge to stretch the panel.</li>
 * </ul>
 */
public final class VisionWeb {
    // Registration
    public static final String MODULE = "3D Web";
    /**
     * size() looks the slider up by MODULE and this name, so the registration below and that
     * lookup must use the same string.
     */
    public static final String SHARPNESS = "Sharpness";
    /**
     * Read by wanted(); once it turns false, the next renderInWorld frame closes an open panel.
     */
    public static boolean enabled;

    /**
     * Builds the module entry: the state getter, setter and toggle all act on enabled. The
     * settings add an action that opens a page, the Sharpness slider that size() reads and clamps
     * to 0.5..2.0, and a Web GPU switch. The page key binding reads and writes WebCommand.bindKey.
     */
    public static ModuleRegistry.RegisteredModule createRegistration() {
        return new ModuleRegistry.RegisteredModule(MODULE, "SPATIAL").state(new ModuleRegistry.BooleanGetter() {
            @Override
            public boolean get() {
                return enabled;
            }
        }, new ModuleRegistry.BooleanSetter() {
            @Override
            public void set(final boolean enabled) {
                VisionWeb.enabled = enabled;
            }
        }).toggle(new ModuleRegistry.Callback() {
            @Override
            public void run() {
                enabled = !enabled;
            }
        }).settingFactory(new ModuleRegistry.SettingFactory() {
            @Override
            public void addSettings(final List list) {
                list.add(new ModuleSettings.Setting(MODULE, "Open Page", new Runnable() {
                    @Override
                    public void run() {
                        WebCommand.openPage(Minecraft.getMinecraft());
                    }
                }));
                list.add(new ModuleSettings.Setting(MODULE, SHARPNESS, 1.0D, 0.5D, 2.0D, 0.1D));
                list.add(new ModuleSettings.Setting(MODULE, "Web GPU", true));
            }
        }).bindSetting("Page Key", 0, new ModuleRegistry.IntGetter() {
            @Override
            public int get() {
                return WebCommand.bindKey;
            }
        }, new ModuleRegistry.IntSetter() {
            @Override
            public void set(final int bindKey) {
                WebCommand.bindKey = bindKey;
            }
        });
    }

    /** Whether the panel is shown. */
    private static boolean active;
    /** The world the panel was opened in. */
    private static World world;
    /** The size of the panel in blocks. */
    private static double width = 3.2D, height = 2.0D;
    /** The middle of the panel's top edge in world coordinates. */
    private static double topX;
    private static double topY;
    private static double topZ;
    /** The panel's right, up and normal axes. */
    private static double rightX;
    /**
     * There is no rightY: face() builds the right axis from yaw alone, so it always lies level,
     * and code that moves across the panel changes only X and Z.
     */
    private static double rightZ;
    private static double upX;
    private static double upY;
    private static double upZ;
    private static double normalX;
    private static double normalY;
    private static double normalZ;
    /** The page bitmap size and its scale per CSS pixel. */
    private static int pixelWidth = 1;
    private static int pixelHeight = 1;
    /**
     * scale is bitmap pixels per CSS pixel. size() sets it together with pixelWidth and
     * pixelHeight, and aim() maps panel points into those pixel counts.
     */
    private static double scale = 1.0D;
    /** The URL to open once the page is available. */
    private static String pendingUrl;

    private VisionWeb() {}

    public static boolean isActive() {
        return active;
    }

    /** How far ahead the panel sits, in blocks. */
    private static final double DISTANCE = 2.4D;
    /** The page size on the panel: CSS pixels per block. */
    private static final double CSS_PER_BLOCK = 400.0D;
    /** The size limits in blocks on a side. */
    private static final double MIN_WIDTH = 1.0D, MIN_HEIGHT = 0.6D;
    private static final double MAX_WIDTH = 10.0D, MAX_HEIGHT = 6.0D;
    /** The bitmap limits for one side and for all of them. */
    private static final int MAX_PIXELS = 4096;
    private static final double PIXEL_BUDGET = 3500000.0D;
    /** Extra sharpness over the size the panel shows on screen. */
    private static final double OVERSAMPLE = 1.5D;
    /** The height of the bar the player drags the panel by, in blocks. */
    private static final double BAR = 0.1D;
    /** The width of one edge to stretch by, in blocks. */
    private static final double GRIP = 0.15D;
    /** The most the panel tilts up or down. */
    private static final double MAX_TILT = Math.toRadians(60.0D);
    /** How near and far the mouse wheel can push a dragged panel, in blocks. */
    private static final double MIN_DRAG_DISTANCE = 1.0D;
    private static final double MAX_DRAG_DISTANCE = 8.0D;
    /** The factor the drag distance changes by per mouse wheel notch. */
    private static final double WHEEL_STEP = 1.15D;
    /** How quickly presses of one button count as one multi-click. */
    private static final long DOUBLE_CLICK_MS = 500L;
    /** How often the page is asked whether a field has focus. */
    private static final long EDITING_CHECK_MS = 200L;
    /** The side mouse buttons: they go back and forward in page history. */
    private static final int SIDE_BACK = 3;
    private static final int SIDE_FORWARD = 4;
    /** The edges of the panel to stretch by, as bits. */
    private static final int LEFT = 1, RIGHT = 2, BOTTOM = 4;
    /** A page spot meaning the mouse is not on the page. */
    private static final int NOWHERE = Integer.MIN_VALUE;
    /** The page spot the aim is at, and whether it is at the bar. */
    private static int pageX = NOWHERE, pageY = NOWHERE;
    /**
     * At most one of onBar, a page spot and a nonzero grip is set by aim() in a frame.
     */
    private static boolean onBar;
    /** The edges LEFT(1), RIGHT(2) or BOTTOM(4) the aim is over. */
    private static int grip;
    /** The distance of the aimed point on the page or the bar. */
    private static double aimDistance;
    /** The spot last sent to the page, and if the mouse is over the page. */
    private static int sentX = NOWHERE, sentY = NOWHERE;
    /**
     * Set when a move goes to the page and cleared when the leave is sent, so the leave goes out
     * once.
     */
    private static boolean overPage;
    /** The page buttons held, as bits by button number. */
    private static int held;
    /** Whether the bar is being dragged to move the panel. */
    private static boolean dragging;
    /** The edges being stretched, as bits (LEFT(1), RIGHT(2), BOTTOM(4)). */
    private static int stretching;
    /** The grabbed point on the panel, across and down, and its distance while dragging. */
    private static double grabAcross;
    /**
     * grabDown is negative on the bar, because down is measured from the top edge and the bar lies
     * above it.
     */
    private static double grabDown;
    private static double grabDistance;
    /** The last pressed button and time, and the streak of quick presses. */
    private static int lastButton = -1;
    private static long lastClickTime;
    private static int clicks;
    /**
     * editingCheck and statusTime hold the last times, in milliseconds, that the page was asked
     * about focus and that the runtime status was shown.
     */
    private static long editingCheck;
    private static long statusTime;
    /** The smooth scroll of the page and the spot it scrolls at. */
    private static final WheelGlide glide = new WheelGlide();
    private static int glideX;
    /**
     * The spot is saved when the wheel turns so renderInWorld can keep passing it to
     * GuiCefBrowser.glide on later frames.
     */
    private static int glideY;
    /** The distance at which the aim hits the panel, or Double.MAX_VALUE when it does not. */
    private static double reachDistance = Double.MAX_VALUE;
    /** How far a press may slide, in CSS pixels, and still stay in place. */
    private static final double CLICK_SLOP_CSS = 8.0D;
    private static int pressX, pressY;
    /**
     * pressX and pressY are the page spot of the first button in a press. movedSincePress turns
     * true once the aim slides past the slop.
     */
    private static boolean movedSincePress;

    /** The distance at which the aim hits the panel this frame. */
    public static double reach() {
        // aim() resets this to Double.MAX_VALUE each frame. claim() sets it whenever the look is
        // on the page, the bar or an edge strip, even when Spatial gives the pointer elsewhere.
        return reachDistance;
    }

    /** Whether page buttons are held or the panel is being dragged or stretched. */
    public static boolean holding() {
        return held != 0 || dragging || stretching != 0;
    }

    /** Whether a field on the page has focus. */
    public static boolean typing() {
        final MilltinaBrowser browser = GuiCefBrowser.page();

        // The page can still exist while the panel is hidden, so a hidden panel never counts as
        // typing.
        return active && browser != null && browser.editing();
    }

    /** Takes the focus off the page unless a button is held. */
    public static void blur() {
        final MilltinaBrowser browser = GuiCefBrowser.page();

        // Skipped while any page button is held or the panel is hidden.
        if (active && held == 0 && browser != null) {
            browser.blur();
        }
    }

    /** The distance from the eye to the panel's center. */
    public static double depth() {
        // The center hangs half the height below the top point along the up axis. The result is
        // measured from the render position and is not clamped, unlike measureDistance().
        final double centreX = topX - upX * height / 2.0D - RenderManager.renderPosX;
        final double centreY = topY - upY * height / 2.0D - RenderManager.renderPosY;
        final double centreZ = topZ - upZ * height / 2.0D - RenderManager.renderPosZ;

        return Math.sqrt(centreX * centreX + centreY * centreY + centreZ * centreZ);
    }

    /** Whether a segment crosses the panel with its bar, grown by a margin. */
    public static boolean crosses(final double nearX, final double nearY, final double nearZ, final double farX, final double farY, final double farZ, final double margin) {
        // The across range is widened on both sides. The down range runs from the bar's top at
        // -BAR to the bottom edge, each end widened by margin. For example, width 3.2, height 2.0
        // and margin 0.1 give across -1.7..1.7 and down -0.2..2.1.
        final double halfWidth = width / 2.0D + margin;

        return Spatial.segmentHits(nearX, nearY, nearZ,
                farX, farY, farZ, topX, topY, topZ, rightX, rightZ, upX, upY, upZ, normalX, normalY, normalZ,
                -halfWidth, halfWidth, -BAR - margin, height + margin);
    }

    /** Records the hit distance and asks Spatial whether the pointer goes to this panel. */
    private static boolean claim(final double hitDistance) {
        // The distance is stored before asking, so reach() reports the hit even when the answer is
        // false.
        reachDistance = hitDistance;

        return Spatial.hasPointer(1);
    }

    /** Whether the module is on and a world is loaded. */
    static boolean wanted(final Minecraft minecraft) {
        // renderInWorld closes the panel as soon as this turns false.
        return enabled && minecraft.thePlayer != null && minecraft.theWorld != null;
    }

    /** Opens the panel in front of the player with the given URL. */
    static void open(final Minecraft minecraft, final String url) {
        CefRuntime.prepare(minecraft.mcDataDir);

        // saveFile is set only on the first open, so the saved size is read once per run.
        if (saveFile == null) {
            saveFile = new File(minecraft.mcDataDir, "web3d.txt");
            loadSize();
        }

        pendingUrl = url;
        world = minecraft.theWorld;
        // place() uses the current height, which is why loadSize runs before it.
        place(minecraft);
        active = true;
        // Clears button and drag state left from an earlier session.
        held = 0;
        dragging = false;
        stretching = 0;

        final MilltinaBrowser browser = GuiCefBrowser.page();

        if (browser != null) {
            browser.shown(true);
        }
    }

    /** Releases what is held on the page and hides it: the browser itself stays open. */
    public static void close() {
        // Returns early when hidden, so repeated calls from renderInWorld and takeKey never send
        // releases twice.
        if (!active) {
            return;
        }

        active = false;
        dragging = false;

        // A stretch cut short by closing still keeps its new size.
        if (stretching != 0) {
            stretching = 0;
            saveSize();
        }

        glide.stop();
        // renderInWorld turns key repeat on only while a field has focus, so closing turns it back
        // off.
        Keyboard.enableRepeatEvents(false);

        final MilltinaBrowser browser = GuiCefBrowser.page();

        if (browser != null) {
            // Each held button among 0..2 is released at the last spot sent, with a click count of
            // 1 and no modifiers.
            for (int button = 0; button <= 2; button++) {
                if ((held & 1 << button) != 0) {
                    browser.mouseButton(sentX, sentY, button, false, 1, 0, 0);
                }
            }

            if (overPage) {
                // Uses the same leave flag as moveMouse, so the page sees the mouse leave.
                browser.mouseMove(0, 0, 0, 0, true);
            }

            browser.shown(false);
        }

        held = 0;
        overPage = false;
    }

    /** Places the panel ahead of the player, facing them. */
    private static void place(final Minecraft minecraft) {
        // The full-tick look is used because no partial tick is at hand here.
        final Vec3 viewAxis = minecraft.thePlayer.getLook(1.0F);

        face(viewAxis);

        final double centerX = RenderManager.renderPosX + viewAxis.xCoord * DISTANCE;
        final double centerY = RenderManager.renderPosY + viewAxis.yCoord * DISTANCE;
        final double centerZ = RenderManager.renderPosZ + viewAxis.zCoord * DISTANCE;

        // The top lies half the height above the center along up. Looking level (up = 0,1,0) with
        // height 2.0 puts it 1.0 above the center.
        topX = centerX + upX * height / 2.0D;
        topY = centerY + upY * height / 2.0D;
        topZ = centerZ + upZ * height / 2.0D;
        // The new placement distance drives size() until a drag ends and measureDistance runs.
        viewDistance = DISTANCE;
    }

    /** The distance of the panel from the eye, for its sharpness. */
    private static double viewDistance = DISTANCE;

    /** Measures the distance to the panel's center. */
    private static void measureDistance() {
        final double centreX = topX - upX * height / 2.0D - RenderManager.renderPosX;
        final double centreY = topY - upY * height / 2.0D - RenderManager.renderPosY;
        final double centreZ = topZ - upZ * height / 2.0D - RenderManager.renderPosZ;

        // The floor of 1 block keeps size() from dividing by a near-zero distance and caps
        // sharpness for a close panel. A panel 0.4 blocks away counts as 1.
        viewDistance = Math.max(1.0D, Math.sqrt(centreX * centreX + centreY * centreY + centreZ * centreZ));
    }

    /** Orients right, up and normal to a look direction, with the tilt limited. */
    private static void face(final Vec3 viewAxis) {
        // Yaw and pitch of the look direction.
        final double yaw = Math.atan2(-viewAxis.xCoord, viewAxis.zCoord);
        // Pitch is positive when looking down. The inner clamp keeps asin from NaN if rounding
        // pushes |y| past 1. Looking straight down gives 90°, which is clamped to 60°, so the
        // panel leans toward the player by at most that much.
        final double pitch = Math.max(-MAX_TILT, Math.min(MAX_TILT, Math.asin(Math.max(-1.0D, Math.min(1.0D, -viewAxis.yCoord)))));

        // Looking along +Z gives yaw 0, right (-1,0,0), up (0,1,0) and normal (0,0,1). Within the
        // tilt limit the normal equals the look, pointing away from the player, so hit() sees a
        // positive facing.
        rightX = -Math.cos(yaw);
        rightZ = -Math.sin(yaw);
        upX = -Math.sin(yaw) * Math.sin(pitch);
        upY = Math.cos(pitch);
        upZ = Math.cos(yaw) * Math.sin(pitch);
        normalX = -Math.sin(yaw) * Math.cos(pitch);
        normalY = -Math.sin(pitch);
        normalZ = Math.cos(yaw) * Math.cos(pitch);
    }

    /** Takes the current mouse event for the panel; returns whether it was used. */
    public static boolean takeMouse(final Minecraft minecraft) {
        // Events are left to the game while a GUI screen is open or the window lacks input focus.
        if (!active || minecraft.currentScreen != null || !minecraft.inGameHasFocus) {
            return false;
        }

        final MilltinaBrowser browser = GuiCefBrowser.page();
        boolean taken = false;
        // The wheel is handled before the button, because a single event may carry both.
        final int wheel = Mouse.getEventDWheel();

        if (wheel != 0) {
            if (dragging) {
                // Any positive wheel value pushes the panel away by one step and any negative
                // value pulls it closer, clamped to 1..8 blocks. From 2.4, one push gives 2.76.
                grabDistance = Math.max(MIN_DRAG_DISTANCE, Math.min(MAX_DRAG_DISTANCE, grabDistance * (wheel > 0 ? WHEEL_STEP : 1.0D / WHEEL_STEP)));
                taken = true;
            } else if (stretching != 0) {
                // The wheel is swallowed while stretching, so it neither scrolls the page nor
                // reaches the game.
                taken = true;
            } else if (pageX != NOWHERE && browser != null) {
                // When GuiCefBrowser.modifiers() has bit 0x80 set, the wheel zooms one step per
                // event instead of scrolling.
                if ((GuiCefBrowser.modifiers() & 0x80) != 0) {
                    browser.zoom(wheel > 0 ? 1 : -1);
                } else {
                    // The wheel scrolls the page by a smooth glide.
                    glideX = pageX;
                    glideY = pageY;
                    glide.add(wheel);
                }

                taken = true;
            }
        }

        final int button = Mouse.getEventButton();

        // A negative button means the event has no button change.
        if (button < 0) {
            return taken;
        }

        final boolean down = Mouse.getEventButtonState();

        // A mouse button bound as the page key is left to the key binding.
        if (button - 100 == WebCommand.bindKey) {
            return taken;
        }

        // Side buttons go to page history only on press, but both press and release are consumed
        // while the aim is on the page. Off the page, they are left to the game.
        if (button == SIDE_BACK || button == SIDE_FORWARD) {
            if (pageX != NOWHERE && browser != null) {
                if (down) {
                    browser.history(button == SIDE_BACK ? -1 : 1);
                }

                return true;
            }

            return taken;
        }

        if (down) {
            // A bar drag starts only with the left button and no page button held.
            if (button == 0 && held == 0 && onBar) {
                dragging = true;

                // If the look no longer meets the plane, the grab falls back to the middle of the
                // bar.
                final double[] point = hit(minecraft.thePlayer.getLook(1.0F));

                // Keeps the grabbed point under the aim while dragging.
                grabAcross = point == null ? 0.0D : point[0];
                grabDown = point == null ? -BAR / 2.0D : point[1];
                // Takes the distance from the last aim() rather than from this hit.
                grabDistance = aimDistance;

                return true;
            }

            // grip can hold two edges, for example RIGHT|BOTTOM = 6 at a corner, and both are then
            // stretched together.
            if (button == 0 && held == 0 && grip != 0) {
                stretching = grip;

                return true;
            }

            // Only buttons 0..2 reach the page. A button already held is not pressed again.
            if (pageX != NOWHERE && browser != null && button <= 2 && (held & 1 << button) == 0) {
                // The mouse has to be at the spot while the press goes in.
                sendMove(browser);
                countClick(button);

                // The press origin is recorded only for the first button of a chord, so the slop
                // in sendMove counts from there.
                if (held == 0) {
                    pressX = pageX;
                    pressY = pageY;
                    movedSincePress = false;
                }

                // Pressing left and then right makes held 0b101 = 5.
                held |= 1 << button;
                browser.mouseButton(pageX, pageY, button, true, clicks, held, GuiCefBrowser.modifiers());

                return true;
            }

            return taken;
        }

        if (button == 0 && dragging) {
            dragging = false;
            // The new distance feeds the sharpness in size().
            measureDistance();

            return true;
        }

        if (button == 0 && stretching != 0) {
            stretching = 0;
            // The size is saved once per stretch, on release, not every frame.
            saveSize();

            return true;
        }

        if (button <= 2 && (held & 1 << button) != 0) {
            // The release uses sentX and sentY rather than pageX, because sendMove holds moves
            // back within the slop, so a click lands where its press did.
            held &= ~(1 << button);

            if (browser != null) {
                // Released at the last spot sent to the page.
                browser.mouseButton(sentX, sentY, button, false, clicks, held, GuiCefBrowser.modifiers());
            }

            return true;
        }

        return taken;
    }

    /** Counts quick presses of the same button as double, triple etc. clicks. */
    private static void countClick(final int button) {
        final long now = Minecraft.getSystemTime();

        // Each press is timed from the previous press, not from the first. Left at 1000, 1300 and
        // 1700 ms gives 1, 2 and 3 clicks, while a fourth at 2300 ms starts over at 1.
        clicks = button == lastButton && now - lastClickTime < DOUBLE_CLICK_MS ? clicks + 1 : 1;
        lastButton = button;
        lastClickTime = now;
    }

    /** Takes the current key event for the page; returns whether it was used. */
    public static boolean takeKey(final Minecraft minecraft) {
        // Unlike takeMouse, this does not check whether the window has input focus.
        if (!active || minecraft.currentScreen != null) {
            return false;
        }

        final MilltinaBrowser browser = GuiCefBrowser.page();
        final int key = Keyboard.getEventKey();
        final char character = Keyboard.getEventCharacter();
        final boolean down = Keyboard.getEventKeyState();
        final boolean editing = browser != null && browser.editing();

        // Closes on a first press of Escape, or of the page key when no field has focus. The
        // KEY_NONE test keeps events without a key code from matching the bind.
        if (down && !Keyboard.isRepeatEvent() && (key == Keyboard.KEY_ESCAPE || key != Keyboard.KEY_NONE && key == WebCommand.bindKey && !editing)) {
            close();

            return true;
        }

        // Returns false so the game keeps its keys until the page exists.
        if (browser == null) {
            return false;
        }

        // While a field has focus, every key event is consumed, so game controls do not react to
        // typing.
        if (editing) {
            final int modifiers = GuiCefBrowser.modifiers();

            // Shortcuts are handled instead of sent as keys.
            if (down && GuiCefBrowser.shortcut(key, modifiers)) {
                return true;
            }

            if (key != Keyboard.KEY_NONE && !GuiCefBrowser.isMeta(key)) {
                // Meta keys (as isMeta judges them) and events without a key code are not sent as
                // key events.
                browser.key(down, key & 0x7F, GuiCefBrowser.awtKey(key), character, modifiers);
            }

            if (down && GuiCefBrowser.types(key, character, modifiers)) {
                // Both Enter keys are typed as '\r'.
                browser.type(key == Keyboard.KEY_RETURN || key == Keyboard.KEY_NUMPADENTER ? '\r' : character, modifiers);
            }

            return true;
        }

        // Without a focused field, only releases go to the page, and false lets the game still
        // handle them.
        if (!down && key != Keyboard.KEY_NONE && !GuiCefBrowser.isMeta(key)) {
            browser.key(false, key & 0x7F, GuiCefBrowser.awtKey(key), character, GuiCefBrowser.modifiers());
        }

        return false;
    }

    /** Follows drags and stretches, updates the page and draws the panel. */
    public static void renderInWorld(final EntityRenderer renderer, final float partialTicks) {
        if (!active) {
            return;
        }

        final Minecraft minecraft = Minecraft.getMinecraft();

        // Closes if the player is gone, the world changed since open(), or the module was turned
        // off.
        if (minecraft.thePlayer == null || minecraft.theWorld != world || !wanted(minecraft)) {
            close();

            return;
        }

        // The partial-tick look keeps a dragged panel moving smoothly between ticks.
        final Vec3 look = minecraft.thePlayer.getLook(partialTicks);

        // Drags and stretches pause while a screen is open.
        if (minecraft.currentScreen == null) {
            if (dragging) {
                follow(look);
            } else if (stretching != 0) {
                stretch(look);
            }
        }

        // During a stretch, the bitmap size is frozen and the old texture is drawn stretched. The
        // page is resized once the stretch ends.
        if (stretching == 0) {
            size(minecraft);
        }

        // If the page did not exist before this call and does now, it is treated as having taken
        // pendingUrl.
        final boolean wasOpen = GuiCefBrowser.page() != null;
        final MilltinaBrowser browser = GuiCefBrowser.page(pendingUrl, pixelWidth, pixelHeight, scale);

        if (browser != null && !wasOpen) {
            pendingUrl = null;
        }

        if (browser == null) {
            status(minecraft);
        } else {
            // An already open page loads a newly opened URL here.
            if (pendingUrl != null) {
                browser.open(pendingUrl);
                pendingUrl = null;
            }

            if (stretching == 0) {
                browser.resize(pixelWidth, pixelHeight, scale);
            }

            final long now = Minecraft.getSystemTime();

            // checkEditing is asked at most every 200 ms, while editing() is read every frame.
            if (now - editingCheck >= EDITING_CHECK_MS) {
                editingCheck = now;
                browser.checkEditing();
            }

            Keyboard.enableRepeatEvents(browser.editing());
        }

        // Runs after size(), so the page spot maps into this frame's bitmap size.
        aim(look, minecraft);

        if (browser != null) {
            moveMouse(browser);
            GuiCefBrowser.glide(glide, glideX, glideY);
            MilltinaBrowser.pump();
            GuiCefBrowser.upload();
        }

        // The panel is drawn without the lightmap.
        renderer.disableLightmap(partialTicks);
        draw(browser);
    }

    /** Sizes the page bitmap to how large the panel shows on screen, within the pixel limits. */
    private static void size(final Minecraft minecraft) {
        // Worked example: width 3.2 and height 2.0 give 1280×800 CSS. With sharpness 1, fov 70,
        // displayHeight 1080 and distance 2.4, the panel gets 540 / (2.4 × tan 35°) ≈ 321 screen
        // pixels per block. Times 1.5 that is ≈ 482, so screen ≈ 1.205. The budget allows √(3.5M /
        // 1.024M) ≈ 1.85. The smaller value rounds to 1.20, which stays under 4096/1280 = 3.2, so
        // the bitmap is 1536×960.
        final double cssWidth = width * CSS_PER_BLOCK;
        final double cssHeight = height * CSS_PER_BLOCK;
        final ModuleSettings.Setting setting = ModuleSettings.getSetting(MODULE, SHARPNESS);
        // A missing setting counts as 1.0, and the field of view is clamped to 30..110 degrees
        // before use.
        final double sharpness = setting == null ? 1.0D : Math.max(0.5D, Math.min(2.0D, setting.sliderValue));
        final double fov = Math.toRadians(Math.max(30.0D, Math.min(110.0D, minecraft.gameSettings.fovSetting)));
        /* Screen pixels per block at the panel's distance, times the sharpness. */
        final double perScreenPixel = sharpness * OVERSAMPLE * (minecraft.displayHeight / 2.0D / (viewDistance * Math.tan(fov / 2.0D)));
        final double screen = perScreenPixel / CSS_PER_BLOCK;
        // The most the pixel budget allows.
        final double budget = Math.min(1.0D, sharpness) * Math.sqrt(PIXEL_BUDGET / (cssWidth * cssHeight));
        // Rounded to steps of 0.05 so small moves don't resize the page.
        double cap = Math.max(0.5D, Math.min(3.0D, Math.round(Math.min(screen, budget) * 20.0D) / 20.0D));
        // No side may pass MAX_PIXELS.
        cap = Math.min(cap, MAX_PIXELS / Math.max(cssWidth, cssHeight));
        scale = cap;
        // A bitmap side is never smaller than one pixel.
        pixelWidth = Math.max(1, (int) Math.round(cssWidth * cap));
        pixelHeight = Math.max(1, (int) Math.round(cssHeight * cap));
    }

    /** The file the panel size is saved in. */
    private static File saveFile;

    private static void loadSize() {
        // Without a file, the default 3.2 by 2.0 stays.
        if (!saveFile.isFile()) {
            return;
        }

        try {
            final List lines = Files.readAllLines(saveFile.toPath(), StandardCharsets.UTF_8);
            // Only the first line is read. It must hold exactly two numbers, so an empty file (one
            // empty token) changes nothing.
            final String[] sizes = ((String) (lines.isEmpty() ? "" : lines.get(0))).trim().split("\\s+");

            if (sizes.length == 2) {
                // Each loaded value is clamped to the same limits that stretch() enforces.
                width = Math.max(MIN_WIDTH, Math.min(MAX_WIDTH, Double.parseDouble(sizes[0])));
                height = Math.max(MIN_HEIGHT, Math.min(MAX_HEIGHT, Double.parseDouble(sizes[1])));
            }
        } catch (final IOException | NumberFormatException ex) {
            System.err.println("[Web] Reading web3d.txt failed: " + ex);
        }
    }

    /** Saves the panel size. */
    private static void saveSize() {
        if (saveFile == null) {
            return;
        }

        try {
            // Locale.ROOT keeps a period as the decimal mark so parseDouble can read the file
            // back, for example "3.200 2.000".
            Files.write(saveFile.toPath(), Collections.singletonList(String.format(Locale.ROOT, "%.3f %.3f", width, height)), StandardCharsets.UTF_8);
        } catch (final IOException ex) {
            System.err.println("[Web] Saving web3d.txt failed: " + ex);
        }
    }

    /** Shows the browser runtime status at most once a second. */
    private static void status(final Minecraft minecraft) {
        final long now = Minecraft.getSystemTime();
        final String text = CefRuntime.status();

        // An empty status shows nothing, and a message is shown at most once every 1000 ms.
        if (text.length() > 0 && now - statusTime > 1000L) {
            statusTime = now;
            minecraft.ingameGUI.func_110326_a(text, false);
        }
    }

    /** Moves the panel so the grabbed point stays on the look, at the grab distance. */
    private static void follow(final Vec3 look) {
        // The panel is turned to the live look and its top placed so that top + right·across −
        // up·down lands on the look at grabDistance. A grab at the bar's middle (0, −0.05) puts
        // the top 0.05 below the aimed point.
        face(look);

        final double centreX = RenderManager.renderPosX + look.xCoord * grabDistance;
        final double centreY = RenderManager.renderPosY + look.yCoord * grabDistance;
        final double centreZ = RenderManager.renderPosZ + look.zCoord * grabDistance;

        topX = centreX - rightX * grabAcross + upX * grabDown;
        topY = centreY + upY * grabDown;
        topZ = centreZ - rightZ * grabAcross + upZ * grabDown;
    }

    /**
     * The stretched edges follow the aim and the center moves along, so
     * the opposite edges stay in place.
     */
    private static void stretch(final Vec3 look) {
        final double[] point = hit(look);

        if (point == null) {
            return;
        }

        // The edges are in across coordinates around the current center, which is 0.
        double leftEdge = -width / 2.0D;
        double rightEdge = width / 2.0D;

        if ((stretching & LEFT) != 0) {
            // The left edge follows the aim while keeping the width within MIN_WIDTH..MAX_WIDTH of
            // the fixed right edge. From edges ±1.6, aiming at −2.0 gives width 3.6 and center
            // −0.2.
            leftEdge = Math.max(rightEdge - MAX_WIDTH, Math.min(rightEdge - MIN_WIDTH, point[0]));
        }

        if ((stretching & RIGHT) != 0) {
            rightEdge = Math.min(leftEdge + MAX_WIDTH, Math.max(leftEdge + MIN_WIDTH, point[0]));
        }

        if ((stretching & BOTTOM) != 0) {
            // Down is measured from the top edge, so the aimed down value becomes the new height
            // directly.
            height = Math.max(MIN_HEIGHT, Math.min(MAX_HEIGHT, point[1]));
        }

        final double center = (leftEdge + rightEdge) / 2.0D;

        // The top point moves along the level right axis by the new center, so the untouched edge
        // stays put. In the example above it moves 0.2 blocks to the left.
        topX += rightX * center;
        topZ += rightZ * center;
        width = rightEdge - leftEdge;
    }

    /** The point where the look crosses the panel plane, in across, down and distance, or null when the look is parallel to it or points away. */
    private static double[] hit(final Vec3 look) {
        // facing is the cosine between the look and the normal. Near zero, the look runs along the
        // plane and no point is found.
        final double facing = look.xCoord * normalX + look.yCoord * normalY + look.zCoord * normalZ;

        if (Math.abs(facing) < 0.0001D) {
            return null;
        }

        final double eyeX = RenderManager.renderPosX;
        final double eyeY = RenderManager.renderPosY;
        final double eyeZ = RenderManager.renderPosZ;
        // This is the distance along the look to the plane: the top point's offset from the eye
        // projected on the normal, divided by facing. A zero or negative value means the plane
        // lies behind the eye.
        final double distance = ((topX - eyeX) * normalX + (topY - eyeY) * normalY + (topZ - eyeZ) * normalZ) / facing;

        if (distance <= 0.0D) {
            return null;
        }

        // across is the hit's offset along right. down is its negated offset along up, so it grows
        // below the top edge. Looking at the center of a level panel 2.4 ahead gives (0, 1.0, 2.4)
        // for height 2.0.
        final double across = (eyeX + look.xCoord * distance - topX) * rightX + (eyeZ + look.zCoord * distance - topZ) * rightZ;
        final double down = -((eyeX + look.xCoord * distance - topX) * upX + (eyeY + look.yCoord * distance - topY) * upY + (eyeZ + look.zCoord * distance - topZ) * upZ);

        return new double[] {across, down, distance};
    }

    /** Finds what the aim is at: a page spot, the bar or an edge to stretch by. */
    private static void aim(final Vec3 look, final Minecraft minecraft) {
        // Everything aimed is reset first, so stale spots never outlive the frame.
        pageX = NOWHERE;
        pageY = NOWHERE;
        onBar = false;
        grip = 0;
        reachDistance = Double.MAX_VALUE;

        // Nothing is aimed while a screen is open or during a drag or stretch, so the page gets no
        // moves then.
        if (minecraft.currentScreen != null || dragging || stretching != 0) {
            return;
        }

        final double[] point = hit(look);

        if (point == null) {
            return;
        }

        final double across = point[0];
        final double down = point[1];
        final double half = width / 2.0D;
        final boolean inside = Math.abs(across) <= half;

        // While a button is held the page keeps the mouse, even off the panel.
        if (held != 0 || inside && down >= 0.0D && down < height) {
            // If Spatial gives the pointer elsewhere, nothing is aimed, though reachDistance keeps
            // the hit.
            if (!claim(point[2])) {
                return;
            }

            // With width 3.2 and a 1536×960 bitmap, across 0 and down 1.0 map to (768, 480). While
            // held, off-panel points map outside the bitmap, including negative spots.
            pageX = (int) Math.floor((across + half) / width * pixelWidth);
            pageY = (int) Math.floor(down / height * pixelHeight);
            aimDistance = point[2];

            return;
        }

        if (inside && down >= -BAR && down < 0.0D) {
            // aimDistance is stored even when the bar is not claimed.
            onBar = claim(point[2]);
            aimDistance = point[2];

            return;
        }

        int zone = 0;

        // The side strips reach from the bar's top to GRIP below the page. The bottom strip spans
        // the corners, so a corner sets LEFT|BOTTOM = 5 or RIGHT|BOTTOM = 6.
        if (down >= -BAR && down < height + GRIP) {
            if (across < -half && across >= -half - GRIP) {
                zone |= LEFT;
            } else if (across > half && across <= half + GRIP) {
                zone |= RIGHT;
            }

            if (down >= height && across >= -half - GRIP && across <= half + GRIP) {
                zone |= BOTTOM;
            }
        }

        if (zone != 0 && claim(point[2])) {
            grip = zone;
        }
    }

    /** Sends the aimed spot to the page, or a leave when the aim is off it. */
    private static void moveMouse(final MilltinaBrowser browser) {
        if (pageX == NOWHERE) {
            // While a button is held, no leave is sent and overPage stays true, so a drag off the
            // panel continues.
            if (overPage && held == 0) {
                overPage = false;
                browser.mouseMove(sentX, sentY, 0, GuiCefBrowser.modifiers(), true);
            }

            return;
        }

        overPage = true;
        sendMove(browser);
    }

    /** Sends the aimed spot to the page when it changed. */
    private static void sendMove(final MilltinaBrowser browser) {
        // A held press stays in place until it slides past the slop.
        if (held != 0 && !movedSincePress) {
            // The slop is in bitmap pixels, 8 CSS pixels times scale. At scale 1.2 that is 9.6.
            // Once past it, moves flow until the next first press.
            final double slop = CLICK_SLOP_CSS * scale;

            if (Math.abs(pageX - pressX) < slop && Math.abs(pageY - pressY) < slop) {
                return;
            }

            movedSincePress = true;
        }

        // Only changed spots are sent, so a still aim sends nothing.
        if (pageX != sentX || pageY != sentY) {
            sentX = pageX;
            sentY = pageY;
            browser.mouseMove(pageX, pageY, held, GuiCefBrowser.modifiers(), false);
        }
    }

    /** Draws the bar, the edges to stretch by and the page. */
    private static void draw(final MilltinaBrowser browser) {
        // Saves all GL state touched here.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glDisable(GL11.GL_FOG);
        GL11.glDisable(GL11.GL_LIGHTING);
        Spatial.panelDepth();

        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glDisable(GL11.GL_TEXTURE_2D);

        // The bar above the page, lighter while aimed at or dragged.
        final double half = width / 2.0D;
        // Colors are 0xAARRGGBB, and the bar is brighter and more opaque while aimed at or
        // dragged.
        final boolean loud = onBar || dragging;
        final int barColor = loud ? 0xE0505050 : 0xC0202020;

        rect(-half, -BAR, half, 0.0D, barColor);

        // The edges to pull by, lit while aimed at or stretched.
        final int engaged = stretching != 0 ? stretching : grip;
        // The lit edge strips are 0.03 blocks wide and lie just outside the page.
        final double wall = 0.03D;

        if ((engaged & LEFT) != 0) {
            rect(-half - wall, 0.0D, -half, height, 0xC0FFFFFF);
        }

        if ((engaged & RIGHT) != 0) {
            rect(half, 0.0D, half + wall, height, 0xC0FFFFFF);
        }

        if ((engaged & BOTTOM) != 0) {
            rect(-half, height, half, height + wall, 0xC0FFFFFF);
        }

        // A negative texture id means there is nothing to draw yet, and the page area is filled
        // black.
        final int texture = GuiCefBrowser.viewTexture();

        if (browser != null && texture >= 0) {
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
            textured(-half, 0.0D, half, height);

            final Rectangle popup = browser.popup() != null ? browser.popupPlace() : null;
            final int popupId = GuiCefBrowser.popupTexture();

            // The popup is placed by the size of the view texture.
            final int[] taken = GuiCefBrowser.viewSize();

            if (popup != null && popupId >= 0 && taken[0] > 0 && taken[1] > 0) {
                // The popup rectangle is in view texture pixels, and cellX and cellY are blocks
                // per texture pixel. A 1536-wide view on a 3.2-block panel gives about 0.0021, so
                // a popup at x 768 starts at the panel's middle.
                final double cellX = width / taken[0], cellY = height / taken[1];

                GL11.glBindTexture(GL11.GL_TEXTURE_2D, popupId);
                textured(-half + popup.x * cellX, popup.y * cellY, -half + (popup.x + popup.width) * cellX, (popup.y + popup.height) * cellY);
            }
        } else {
            // Black until the page is drawn.
            rect(-half, 0.0D, half, height, 0xFF000000);
        }

        // Restores all GL state saved by glPushAttrib, including blend, cull, fog and texture
        // settings.
        GL11.glPopAttrib();
    }

    /** A filled rectangle on the panel in 0xAARRGGBB. */
    private static void rect(final double left, final double top, final double right, final double bottom, final int argb) {
        // Alpha uses >>> so the top bit does not sign-extend. 0xC0202020 gives alpha 192/255 ≈
        // 0.75.
        GL11.glColor4f((argb >> 16 & 0xFF) / 255.0F, (argb >> 8 & 0xFF) / 255.0F, (argb & 0xFF) / 255.0F, (argb >>> 24) / 255.0F);

        final Tessellator tessellator = Tessellator.instance;

        tessellator.startDrawingQuads();
        // The UVs are zero because texturing is off while rect draws.
        corner(tessellator, left, top, 0.0D, 0.0D);
        corner(tessellator, left, bottom, 0.0D, 0.0D);
        corner(tessellator, right, bottom, 0.0D, 0.0D);
        corner(tessellator, right, top, 0.0D, 0.0D);
        tessellator.draw();
    }

    /** The bound texture over a panel field. */
    private static void textured(final double left, final double top, final double right, final double bottom) {
        final Tessellator tessellator = Tessellator.instance;

        tessellator.startDrawingQuads();
        // The texture spans the whole field, with v = 0 at the top edge and v = 1 at the bottom.
        corner(tessellator, left, top, 0.0D, 0.0D);
        corner(tessellator, left, bottom, 0.0D, 1.0D);
        corner(tessellator, right, bottom, 1.0D, 1.0D);
        corner(tessellator, right, top, 1.0D, 0.0D);
        tessellator.draw();
    }

    /** A panel corner relative to the render position. */
    private static void corner(final Tessellator tessellator, final double across, final double down, final double u, final double v) {
        // A point is top + right·across − up·down, offset by the render position the world is
        // drawn from. The right axis adds no Y.
        tessellator.addVertexWithUV(
                topX - RenderManager.renderPosX + rightX * across - upX * down,
                topY - RenderManager.renderPosY - upY * down,
                topZ - RenderManager.renderPosZ + rightZ * across - upZ * down,
                u, v);
    }

}
