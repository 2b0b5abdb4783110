/*
 * Switches the game window between a framed window and a borderless popup covering the primary
 * screen, using JNA's User32 binding on Windows. A static initializer looks up the User32 instance
 * by reflection and sets AVAILABLE. Every public method returns early, or returns null, when
 * AVAILABLE is false, so on other platforms these calls do nothing. enableBorderless saves the
 * framed window's rectangle before restyling, and disableBorderless restores that saved rectangle.
 * maintainBorderlessFullscreen, when called repeatedly, reapplies the popup geometry at most once
 * per UPDATE_INTERVAL if the window has drifted. All state lives in static fields shared by these
 * methods.
 */
package net.minecraft.client;

import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;

import java.awt.GraphicsEnvironment;

import org.lwjgl.opengl.Display;

/**
 * 无边框全屏工具类
 * 使用Windows API实现全屏模式
 */
public class BorderlessUtil {

	/**
	 * The empty default for os.name keeps toLowerCase from being called on null.
	 */
	private static final boolean IS_WINDOWS = System.getProperty("os.name", "").toLowerCase().contains("windows");
	private static final boolean AVAILABLE;

	/**
	 * Cast to User32 at each use; these casts run only after AVAILABLE has been checked.
	 */
	private static Object user32 = null;

	/**
	 * Set only after a restyle call completes without throwing, so a failed enable or disable
	 * leaves the flag as it was.
	 */
	private static boolean isBorderless = false;
	private static final int GWL_STYLE = -16;
	private static final int WS_OVERLAPPEDWINDOW = 0x00CF0000;

	private static final int WS_POPUP = 0x80000000;
	private static final int WS_VISIBLE = 0x10000000;
	private static final int WS_MINIMIZE = 0x20000000;
	private static final int SWP_NOMOVE = 0x0002;
	private static final int SWP_NOSIZE = 0x0001;
	private static final int SWP_NOZORDER = 0x0004;
	private static final int SWP_FRAMECHANGED = 0x0020;
	private static final int SWP_NOACTIVATE = 0x0010;
	/**
	 * These defaults are restored if disable runs before any enable has captured a rectangle, or
	 * if GetWindowRect failed.
	 */
	private static int windowedX = 100;
	private static int windowedY = 100;
	private static int windowedWidth = 854;
	private static int windowedHeight = 480;
	/**
	 * Recomputed on each enable; maintainBorderlessFullscreen compares the live window against
	 * these values.
	 */
	private static int fullscreenWidth = 1920;
	private static int fullscreenHeight = 1080;
	private static long lastUpdateTime = 0;
	private static final long UPDATE_INTERVAL = 2000;

	static {
		boolean loaded = false;
		if (IS_WINDOWS) {
			try {
				Class.forName("com.sun.jna.platform.win32.User32");
				user32 = Class.forName("com.sun.jna.platform.win32.User32").getField("INSTANCE").get(null);
				loaded = true;
			} catch (Throwable t) {
				System.err.println("[BorderlessUtil] Failed to load Windows API: " + t.getMessage());
			}
		}
		AVAILABLE = loaded;
	}

	public static void toggleBorderless() {
		if (!AVAILABLE)
			return;
		if (isBorderless) {
			disableBorderless();
		} else {
			enableBorderless();
		}
	}

	public static void enableBorderless() {
		if (!AVAILABLE)
			return;
		try {
			WinDef.HWND minecraftWindow = getMinecraftWindow();

			if (minecraftWindow == null) {
				System.err.println("[BorderlessUtil] 无法获取Minecraft窗口句柄");
				return;
			}

			User32 u = (User32) user32;

			// The rectangle is captured only while still framed, so a second enable cannot
			// overwrite the saved geometry with the full-screen one.
			if (!isBorderless) {
				WinDef.RECT rect = new WinDef.RECT();
				if (u.GetWindowRect(minecraftWindow, rect)) {
					windowedX = rect.left;
					windowedY = rect.top;
					windowedWidth = rect.right - rect.left;
					windowedHeight = rect.bottom - rect.top;
				}
			}

			int screenWidth = 0;
			int screenHeight = 0;

			try {
				java.awt.GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
				java.awt.DisplayMode mode = gd.getDisplayMode();
				screenWidth = mode.getWidth();
				screenHeight = mode.getHeight();
			} catch (Throwable ignored) {
			}

			// Falls back to the toolkit screen size when the display-mode query throws or reports
			// a non-positive size.
			if (screenWidth <= 0 || screenHeight <= 0) {
				java.awt.Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
				screenWidth = (int) screen.getWidth();
				screenHeight = (int) screen.getHeight();
			}

			fullscreenWidth = screenWidth;
			fullscreenHeight = screenHeight;

			// The style is replaced outright rather than OR'd in, and SWP_FRAMECHANGED makes
			// Windows recompute the frame for it.
			u.SetWindowLong(minecraftWindow, GWL_STYLE, WS_POPUP | WS_VISIBLE);
			u.SetWindowPos(minecraftWindow, null, 0, 0, fullscreenWidth, fullscreenHeight,
					SWP_FRAMECHANGED | SWP_NOZORDER);

			isBorderless = true;
		} catch (Exception e) {
			System.err.println("[BorderlessUtil] 启用无边框全屏时出错:");
			e.printStackTrace();
		}
	}

	public static void disableBorderless() {
		if (!AVAILABLE)
			return;
		try {
			WinDef.HWND minecraftWindow = getMinecraftWindow();

			if (minecraftWindow == null) {
				System.err.println("[BorderlessUtil] 无法获取Minecraft窗口句柄");
				return;
			}

			User32 u = (User32) user32;
			u.SetWindowLong(minecraftWindow, GWL_STYLE, WS_OVERLAPPEDWINDOW | WS_VISIBLE);
			u.SetWindowPos(minecraftWindow, null, windowedX, windowedY, windowedWidth, windowedHeight,
					SWP_FRAMECHANGED | SWP_NOZORDER);

			isBorderless = false;
		} catch (Exception e) {
			System.err.println("[BorderlessUtil] 恢复窗口模式时出错:");
			e.printStackTrace();
		}
	}

	public static void maintainBorderlessFullscreen() {
		if (!AVAILABLE)
			return;
		if (!isBorderless) {
			return;
		}

		long currentTime = System.currentTimeMillis();
		// Example: last update at 1000 ms and now 2500 ms gives 1500 < 2000, so the check is
		// skipped.
		if (currentTime - lastUpdateTime < UPDATE_INTERVAL) {
			return;
		}
		lastUpdateTime = currentTime;

		try {
			WinDef.HWND minecraftWindow = getMinecraftWindow();

			if (minecraftWindow == null) {
				return;
			}

			User32 u = (User32) user32;

			if ((u.GetWindowLong(minecraftWindow, GWL_STYLE) & WS_MINIMIZE) != 0) {
				return;
			}

			WinDef.RECT rect = new WinDef.RECT();
			if (!u.GetWindowRect(minecraftWindow, rect)) {
				return;
			}

			int currentX = rect.left;
			int currentY = rect.top;
			int currentWidth = rect.right - rect.left;
			int currentHeight = rect.bottom - rect.top;

			// Example: a window at (0,0) sized 1920x1080, with a saved full-screen size of
			// 1920x1080, needs no correction.
			boolean needsCorrection = currentX != 0 || currentY != 0 || currentWidth != fullscreenWidth
					|| currentHeight != fullscreenHeight;

			if (needsCorrection) {

				u.SetWindowLong(minecraftWindow, GWL_STYLE, WS_POPUP | WS_VISIBLE);

				// SWP_NOACTIVATE keeps the periodic correction from activating the window.
				u.SetWindowPos(minecraftWindow, null, 0, 0, fullscreenWidth, fullscreenHeight,
						SWP_NOACTIVATE | SWP_NOZORDER);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Tries three things in turn: the LWJGL display title, then the window class "LWJGL", then
	 * whatever window is in the foreground.
	 */
	public static WinDef.HWND getMinecraftWindow() {
		if (!AVAILABLE)
			return null;
		try {
			User32 u = (User32) user32;

			if (Display.isCreated()) {
				String title = Display.getTitle();
				if (title != null && !title.isEmpty()) {
					WinDef.HWND hwnd = u.FindWindow(null, title);
					if (hwnd != null) {
						return hwnd;
					}
				}
			}

			WinDef.HWND hwnd = u.FindWindow("LWJGL", null);
			if (hwnd != null) {
				return hwnd;
			}

			WinDef.HWND foregroundHwnd = u.GetForegroundWindow();
			if (foregroundHwnd != null) {
				return foregroundHwnd;
			}

			return null;
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isBorderless() {
		return isBorderless;
	}

	/**
	 * Acts only when the requested state differs from the current one.
	 */
	public static void setBorderless(boolean value) {
		if (!AVAILABLE)
			return;
		if (value && !isBorderless) {
			enableBorderless();
		} else if (!value && isBorderless) {
			disableBorderless();
		}
	}
}
