/*
 * Keeps one process-wide, ordered list of setting objects. Each setting is tagged with the name of
 * the module it belongs to and holds the value fields for one of seven kinds. init rebuilds that
 * list: it calls ModuleRegistry.ensureInitialized, clears the list, appends the built-in defaults
 * in a fixed order, appends whatever ModuleRegistry.addRegisteredSettings adds, and finally drops
 * the lookup index. Lookups go either through a linear filter by module name or through
 * getSetting, which lazily builds a two-level hash index and rebuilds it when the list object or
 * its size changes. Lookups hand back the same Setting instances held in the list, so field
 * changes made through any result are seen by every later lookup.
 */
package net.minecraft.client;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModuleSettings {

	/**
	 * Shared by every caller and mutable in place. Insertion order matters: per-module listings
	 * keep it, and getSetting resolves a duplicate module/name pair to the entry added first.
	 */
	public static List<Setting> settings = new ArrayList<>();
	public boolean dragging = false;
	
	/**
	 * Appends without checking for duplicates and without touching the index. getSetting notices
	 * the new entry only because the list size changes.
	 */
	public static void add(Setting setting) {
		settings.add(setting);
	}
	/**
	 * Calling this again throws away every existing Setting object along with its current values
	 * and replaces them with fresh defaults. Any reference kept elsewhere to an old Setting is no
	 * longer in the list and is no longer found by lookups.
	 */
	public static void init() {
		ModuleRegistry.ensureInitialized();
		// Clears the same list object rather than replacing it, so indexedList still matches
		// afterwards. Only the size check or the explicit index reset at the end of init can force
		// getSetting to rebuild.
		settings.clear();
		
		// A boolean third argument selects the checkbox constructor, and the boolean becomes the
		// initial checked state.
		add(new Setting("EnchantGlint", "Held Item", true));
		add(new Setting("EnchantGlint", "Inventory", true));
		add(new Setting("EnchantGlint", "Dropped Items", true));
		add(new Setting("EnchantGlint", "Armor", true));
		// Six arguments select the slider constructor in the order value, min, max, step. Here the
		// value starts at 1.0, with a range of 0.1 to 3.0 and steps of 0.05. Nothing in the
		// constructor clamps or checks these numbers.
		add(new Setting("ItemScale", "Scale", 1.0, 0.1, 3.0, 0.05));
		add(new Setting("ItemScale", "Offset X", 0.0, -2.0, 2.0, 0.05));
		add(new Setting("ItemScale", "Offset Y", 0.0, -2.0, 2.0, 0.05));
		add(new Setting("ItemScale", "Offset Z", 0.0, -2.0, 2.0, 0.05));
		// A String plus a String[] still reaches the varargs mode constructor, since an array is
		// accepted for the varargs parameter. "Off" is at position 0, so modeIndex starts at 0.
		add(new Setting("AutoText", "Anti-Spam", "Off", new String[]{"Off", "Random", "Invisible"}));
		// In the mode constructor the first string after the name is the current choice and the
		// rest are the options. "Vanilla" appears in both, giving modeIndex 0.
		add(new Setting("FontStyle", "Font", "Vanilla", "Vanilla", "Novoline"));
		add(new Setting("FishingLine", "Show Line", true));
		add(new Setting("FishingLine", "Width", 3.0, 0.5, 10.0, 0.5));
		add(new Setting("FishingLine", "Color", "Red", "Red", "Green", "Blue", "White", "Black", "Rainbow", "Custom"));
		// An int followed by a boolean selects the colour constructor. The boolean only picks the
		// overload and is not stored. 0xFF0000 splits into red 255, green 0, blue 0, which gives
		// hue 0, saturation 1 and brightness 1.
		add(new Setting("FishingLine", "Custom Color", 0xFF0000, true));
		add(new Setting("Cape", "Cape", "None", new String[]{"None"}));
		add(new Setting("Cape", "Show Others", true));
		// A Runnable selects the action constructor. The lambda body, including the read of
		// ChatLoggerModule.instance, runs only when the action is invoked, not during init.
		add(new Setting("ChatLogger", "Open Logs", () -> ChatLoggerModule.instance.openLogFolder()));
		add(new Setting("ChatCopy", "Strip Player Prefix", false));
		add(new Setting("Visuals", "No View Bobbing", false));
		add(new Setting("FPS", "Show Background", true));
		add(new Setting("FPS", "Outline", false));
		add(new Setting("FPS", "Outline Color", 0xFFFFFF, true));
		add(new Setting("FPS", "Display Format", "Space", "Space", "Bracket", "Value Only", "Equals", "No Separator"));
		add(new Setting("FPS", "Value First", false));
		add(new Setting("FPS", "Value Animation", true));
		add(new Setting("FPS", "Animation Speed", 0.1, 0.02, 0.5, 0.01));
		add(new Setting("FPS", "Label Color", 0xFFFFFF, true));
		add(new Setting("FPS", "Value Color", 0xFFFFFF, true));
		add(new Setting("FPS", "Scale", 1.0, 0.5, 2.0, 0.1));
		add(new Setting("FPS", "Edit Position", () -> Minecraft.getMinecraft().displayGuiScreen(new GuiFPSEdit())));
		add(new Setting("Misc", "RawInput", false));
		add(new Setting("RemoveEnchantGlint", "Armor", true));
		add(new Setting("RemoveEnchantGlint", "Weapons & Tools", true));
		add(new Setting("RemoveEnchantGlint", "Enchanted Books", true));
		add(new Setting("RemoveEnchantGlint", "Potions", true));
		add(new Setting("RemoveEnchantGlint", "Golden Apples", true));
		add(new Setting("RemoveEnchantGlint", "Other Items", true));
		add(new Setting("ShinyPots", "Red Intensity", 1.5, 0.5, 2.5, 0.1));
		add(new Setting("ShinyPots", "Blue Intensity", 1.5, 0.5, 2.5, 0.1));
		add(new Setting("ShinyPots", "Glow Intensity", 1.5, 0.5, 3.0, 0.1));
		add(new Setting("ShinyPots", "Color Multiplier", 1.8, 1.0, 3.0, 0.1));
		add(new Setting("ShinyPots", "Only Health Pots", false));
		add(new Setting("ShinyPots", "Speed Potion Glow", true));
		add(new Setting("ShinyItem", "Glow Intensity", 1.5, 0.5, 3.0, 0.1));
		add(new Setting("ShinyItem", "Color Multiplier", 1.0, 0.5, 3.0, 0.1));
		add(new Setting("ShinyItem", "Full Slot Glow", false));
		add(new Setting("ShinyItem", "Golden Apple", true));
		add(new Setting("ShinyItem", "Ench. Golden Apple", true));
		add(new Setting("ShinyItem", "Diamond", true));
		add(new Setting("ShinyItem", "Water Bucket", true));
		add(new Setting("ShinyItem", "Lava Bucket", true));
		add(new Setting("ShinyItem", "Empty Bucket", true));
		add(new Setting("ShinyItem", "Ender Pearl", true));
		add(new Setting("ShinyItem", "Mushroom Stew", true));
		// This value carries bits above the low 24. colorValue keeps them, but the HSB conversion
		// masks out only red, green and blue, so hue, saturation and brightness ignore the top
		// byte.
		add(new Setting("ShinyTools", "Custom Color", 0xFFFF0000, true));
		add(new Setting("ShinyTools", "Red Intensity", 1.5, 0.5, 2.5, 0.1));
		add(new Setting("ShinyTools", "Glow Intensity", 1.5, 0.5, 3.0, 0.1));
		add(new Setting("ShinyTools", "Color Multiplier", 1.8, 1.0, 3.0, 0.1));
		add(new Setting("ShinyTools", "Only Weapons", false));
		add(new Setting("ShinyTools", "All Enchanted Items", false));
		add(new Setting("ArrayList", "ArrayList", false));
		add(new Setting("ArrayList", "Text Case", "Normal", new String[]{"Normal", "Lowercase", "Uppercase"}));
		add(new Setting("ArrayList", "Show Details", true));
		add(new Setting("ArrayList", "Font Shadow", true));
		add(new Setting("ArrayList", "Font Size", 1.0, 0.5, 2.0, 0.1));
		add(new Setting("ArrayList", "Font Type", "Minecraft", "Minecraft", "Pixeloid", "PressStart", "Protofo"));
		// The default "Glow" is the eighth option, so modeIndex starts at 7 (Simple 0, Outline 1,
		// Box 2, Novoline 3, Astolfo 4, Moon 5, Rist 6, Glow 7).
		add(new Setting("ArrayList", "Style", "Glow", "Simple", "Outline", "Box", "Novoline", "Astolfo", "Moon", "Rist", "Glow", "Rounded"));
		// "Rainbow" is the second option, so modeIndex starts at 1.
		add(new Setting("ArrayList", "Color Mode", "Rainbow", "Static", "Rainbow", "RainbowSlow", "Fade", "Pulse", "Astolfo", "TwoColor", "Wave"));
		add(new Setting("ArrayList", "Color", "White", "White", "Red", "Green", "Blue", "Aqua", "Purple", "Gold"));
		add(new Setting("ArrayList", "Static Color", 0xFFFFFF, true));
		add(new Setting("ArrayList", "Static Color2", 0x00AAFF, true));
		add(new Setting("ArrayList", "Background", true));
		add(new Setting("ArrayList", "BG Alpha", 0.5, 0.0, 1.0, 0.05));
		add(new Setting("ArrayList", "Animation", true));
		add(new Setting("ArrayList", "Anim Speed", 0.2, 0.05, 1.0, 0.05));
		add(new Setting("ArrayList", "Side Line", true));
		add(new Setting("ArrayList", "Line Width", 2.0, 1.0, 5.0, 0.5));
		// With a step of 1.0 this slider moves between whole numbers but still stores them as a
		// double, for example 3.0.
		add(new Setting("ArrayList", "Glow Layers", 3.0, 1.0, 5.0, 1.0));
		add(new Setting("ArrayList", "Glow Intensity", 1.0, 0.1, 3.0, 0.1));
		add(new Setting("ArrayList", "Glow Spread", 1.0, 0.5, 3.0, 0.1));
		add(new Setting("ArrayList", "Glow Pulse", false));
		add(new Setting("ArrayList", "Sort", "Length", "Length", "Alphabetical"));
		add(new Setting("ArrayList", "Spacing", 10.0, 8.0, 15.0, 1.0));
		add(new Setting("ArrayList", "Padding", 2.0, 0.0, 5.0, 1.0));
		add(new Setting("MotionBlur", "Style", "Badlion", "Badlion", "TortaRen", "Lunar", "Milltina", "OFF"));
		add(new Setting("MotionBlur", "Badlion Amount", 0.82, 0.0, 0.98, 0.01));
		add(new Setting("MotionBlur", "Lunar Amount", 0.66, 0.0, 0.98, 0.01));
		add(new Setting("MotionBlur", "CB Amount", 0.68, 0.0, 0.98, 0.01));
		add(new Setting("MotionBlur", "Milltina Amount", 0.72, 0.0, 0.95, 0.01));
		add(new Setting("BlockOverlay", "Color", "White", "White", "Red", "Green", "Blue", "Chroma", "Black", "Custom"));
		add(new Setting("BlockOverlay", "Custom Color", 0xFFFFFF, true));
		add(new Setting("BlockOverlay", "Outline Width", 2.0, 1.0, 5.0, 0.5));
		add(new Setting("BlockOverlay", "Outline Alpha", 1.0, 0.1, 1.0, 0.05));
		add(new Setting("BlockOverlay", "Fill", false));
		add(new Setting("BlockOverlay", "Fill Alpha", 0.3, 0.0, 1.0, 0.05));
		add(new Setting("Weather", "Mode", "Clear", new String[]{"Clear", "Rain", "Snow"}));
		add(new Setting("Weather", "Force Indoor", false));
		add(new Setting("Weather", "Particle Density", 1.0, 0.5, 5.0, 0.5));
		add(new Setting("Weather", "Snow Size", 1.0, 0.5, 5.0, 0.5));
		add(new Setting("Weather", "Snow Speed", 1.0, 0.1, 3.0, 0.1));
		add(new Setting("PackDisplay", "PackDisplay", false));
		add(new Setting("PackDisplay", "Show Pack Name", true));
		add(new Setting("PackDisplay", "Show Pack Icon", true));
		add(new Setting("PackDisplay", "Show Full Name", false));
		add(new Setting("PackDisplay", "Outline", false));
		add(new Setting("PackDisplay", "Outline Color", 0xFFFFFF, true));
		add(new Setting("PackDisplay", "Scale", 1.0, 0.5, 2.0, 0.1));
		add(new Setting("PackDisplay", "Background Alpha", 0.5, 0.0, 1.0, 0.05));
		add(new Setting("PackDisplay", "Background Color", 0x000000, true));
		add(new Setting("PackDisplay", "Edit Position", () -> Minecraft.getMinecraft().displayGuiScreen(new GuiPackDisplayEdit())));
		add(new Setting("Address", "Address", false));
		add(new Setting("Address", "Show Icon", true));
		add(new Setting("Address", "Show Background", true));
		add(new Setting("Address", "Outline", false));
		add(new Setting("Address", "Outline Color", 0xFFFFFF, true));
		add(new Setting("Address", "Scale", 1.0, 0.5, 2.0, 0.1));
		add(new Setting("Address", "Background Alpha", 0.5, 0.0, 1.0, 0.05));
		add(new Setting("Address", "Background Color", 0x000000, true));
		add(new Setting("Address", "Edit Position", () -> Minecraft.getMinecraft().displayGuiScreen(new GuiAddressEdit())));
		add(new Setting("KillEffect", "Type", "Blood", "Blood", "BloodCube", "TNT", "Glass", "Halo", "BloodBlast", "GlassBlast"));
		add(new Setting("KillEffect", "Density", 1.0, 0.1, 3.0, 0.1));
		add(new Setting("KillEffect", "Players", true));
		add(new Setting("KillEffect", "Mobs", false));
		add(new Setting("KillEffect", "Animals", false));
		add(new Setting("FishHookHitbox", "Color", 0xFFFFFF, true));
		add(new Setting("FishHookHitbox", "Alpha", 0.8, 0.0, 1.0, 0.05));
		add(new Setting("FishHookHitbox", "Line Width", 2.0, 0.5, 5.0, 0.5));
		add(new Setting("FishHookHitbox", "Show Fill", true));
		add(new Setting("FishHookHitbox", "Fill Alpha", 0.3, 0.0, 1.0, 0.05));
		add(new Setting("FishHookHitbox", "Rainbow Mode", false));
		add(new Setting("Crosshair", "Use Texture Crosshair", false));
		add(new Setting("Crosshair", "Scale", 1.0, 0.5, 4.0, 0.1));
		add(new Setting("Crosshair", "Color", "Vanilla", "Vanilla", "White", "Red", "Green", "Blue", "Yellow", "Cyan", "Purple", "Black", "Chroma", "Custom"));
		add(new Setting("Crosshair", "Custom Color", 0xFFFFFF, true));
		add(new Setting("Crosshair", "Width", 2.0, 0.5, 10.0, 0.5));
		add(new Setting("Crosshair", "Length", 7.0, 1.0, 50.0, 1.0));
		add(new Setting("Crosshair", "Gap", 2.0, 0.0, 20.0, 0.5));
		add(new Setting("Crosshair", "Outline", true));
		add(new Setting("Crosshair", "Dot", false));
		add(new Setting("HitColor", "Custom Color", 0xFF0000, true));
		add(new Setting("HitColor", "Alpha", 0.5, 0.0, 1.0, 0.05));
		// "EXP2" is the third entry of the array, so modeIndex starts at 2.
		add(new Setting("FogEffect", "Fog Mode", "EXP2", new String[]{"LINEAR", "EXP", "EXP2"}));
		add(new Setting("FogEffect", "Density", 0.3, 0.01, 1.0, 0.01));
		add(new Setting("FogEffect", "Start Distance", 0.0, 0.0, 0.5, 0.01));
		add(new Setting("FogEffect", "End Distance", 0.15, 0.05, 1.0, 0.05));
		add(new Setting("FogEffect", "Color", 0xFFFFFF, true));
		// The option list begins with "Normal", so the default "White" gives modeIndex 1. The
		// other two colour choices below default to "Normal" and get index 0.
		add(new Setting("Nametags", "Self Color", "White", "Normal", "White", "Red", "Green", "Blue", "Gold", "Purple", "Aqua", "DarkRed", "DarkBlue", "DarkGreen", "DarkAqua", "DarkGray", "Gray", "Black"));
		add(new Setting("Nametags", "Self Style", "Normal", "Normal", "Bold", "Italic", "Underline", "Strike", "Magic"));
		add(new Setting("Nametags", "Others Color", "Normal", "Normal", "White", "Red", "Green", "Blue", "Gold", "Purple", "Aqua", "DarkRed", "DarkBlue", "DarkGreen", "DarkAqua", "DarkGray", "Gray", "Black"));
		add(new Setting("Nametags", "Others Style", "Normal", "Normal", "Bold", "Italic", "Underline", "Strike", "Magic"));
		add(new Setting("Nametags", "Chat ID Color", "Normal", "Normal", "White", "Red", "Green", "Blue", "Gold", "Purple", "Aqua", "DarkRed", "DarkBlue", "DarkGreen", "DarkAqua", "DarkGray", "Gray", "Black"));
		add(new Setting("Nametags", "Hide ID", "Off", new String[]{"Off", "Self", "All"}));
		add(new Setting("Nametags", "Background Alpha", 0.25, 0.0, 1.0, 0.05));
		add(new Setting("Nametags", "Background Color", 0x000000, true));
		add(new Setting("KeyStrokes", "KeyStrokes", true));
		add(new Setting("KeyStrokes", "Size", 1.0, 0.5, 2.0, 0.1));
		add(new Setting("KeyStrokes", "Show WASD", true));
		add(new Setting("KeyStrokes", "Show Space", true));
		add(new Setting("KeyStrokes", "Show Mouse", true));
		add(new Setting("KeyStrokes", "Outline", false));
		add(new Setting("KeyStrokes", "Outline Color", 0xFFFFFF, true));
		add(new Setting("KeyStrokes", "Joined", false));
		add(new Setting("KeyStrokes", "Font", "Default", "Default", "Lexend", "NotoSansSC", "SF", "Font2"));
		add(new Setting("KeyStrokes", "Opacity", 1.0, 0.0, 1.0, 0.05));
		add(new Setting("KeyStrokes", "Space Line Width", 0.83, 0.3, 1.0, 0.05));
		add(new Setting("KeyStrokes", "Space Height", 16.0, 8.0, 40.0, 1.0));
		add(new Setting("KeyStrokes", "Enable Animation", true));
		add(new Setting("KeyStrokes", "Animation Style", "Fade", new String[]{"Fade", "Scale", "Slide"}));
		// The step here is much finer than elsewhere. From 0.008, one step up gives 0.0085 and the
		// range allows 0.001 to 0.05.
		add(new Setting("KeyStrokes", "Animation Speed", 0.008, 0.001, 0.05, 0.0005));
		add(new Setting("KeyStrokes", "Text Color", 0xFFFFFF, true));
		// A colour value of zero makes RGBtoHSB return brightness 0 and saturation 0. This
		// overrides the field initialisers of 1.0 for both the stored and the display copies.
		add(new Setting("KeyStrokes", "Pressed Text Color", 0x00000000, true));
		add(new Setting("KeyStrokes", "Background Color", 0x00000000, true));
		add(new Setting("KeyStrokes", "Pressed Background Color", 0xFFFFFF, true));
		add(new Setting("KeyStrokes", "Edit Position", () -> Minecraft.getMinecraft().displayGuiScreen(new GuiKeyStrokesEdit())));
		add(new Setting("Particles", "Amount", 1.0, 0.0, 20.0, 0.1));
		add(new Setting("Particles", "Size", 1.0, 0.2, 5.0, 0.1));
		add(new Setting("TimeChange", "Time", "Day", new String[]{"Day", "Night", "Sunset"}));
		// Three strings choose the text constructor rather than the mode one, because Java picks a
		// fixed-arity overload before it considers varargs. The result is a TEXT setting with no
		// modes list.
		add(new Setting("NameSpoof", "Name", "You"));
		// A lone int with no trailing boolean selects the BIND constructor, so this is a key-bind
		// setting with keyCode 0, not a colour.
		add(new Setting("AutoRod", "Bind Key", 0));
		add(new Setting("AutoMessage", "Bind Key", 0));
		add(new Setting("AutoPing", "Bind Key", 0));
		// This is a TEXT setting, not a BIND one, so it has no keyCode and stores its value in
		// textValue.
		add(new Setting("Chat", "Hide Key", ""));
		add(new Setting("Chat", "Right Side", false));
		add(new Setting("Clock", "Show Seconds", true));
		add(new Setting("Clock", "Outline", false));
		add(new Setting("Clock", "Outline Color", 0xFFFFFF, true));
		add(new Setting("Clock", "Color", 0xFFFFFF, true));
		add(new Setting("Clock", "Separate AM/PM Color", false));
		add(new Setting("Clock", "AM/PM Color", 0xFFFFFF, true));
		add(new Setting("Clock", "Scale", 1.0, 0.5, 2.0, 0.1));
		add(new Setting("Clock", "Edit Position", () -> Minecraft.getMinecraft().displayGuiScreen(new GuiClockEdit())));
		add(new Setting("CPS", "Background", true));
		add(new Setting("CPS", "Outline", false));
		add(new Setting("CPS", "Outline Color", 0xFFFFFF, true));
		add(new Setting("CPS", "Display Mode", "COMBINED", "COMBINED", "SEPARATE", "VERTICAL", "MINIMAL", "DETAILED"));
		add(new Setting("CPS", "Show Left Click", true));
		add(new Setting("CPS", "Show Right Click", true));
		add(new Setting("CPS", "Show Icon", false));
		add(new Setting("CPS", "Numbers Only", false));
		// The default "PIPE" is the last of the five options, so modeIndex starts at 4.
		add(new Setting("CPS", "Separator Style", "PIPE", "BAR", "SLASH", "DOUBLE_SPACE", "PIPE"));
		add(new Setting("CPS", "Color", 0xFFFFFF, true));
		add(new Setting("CPS", "Scale", 1.0, 0.5, 2.0, 0.1));
		add(new Setting("CPS", "Edit Position", () -> Minecraft.getMinecraft().displayGuiScreen(new GuiCPSEdit())));
		add(new Setting("HUD", "Drag ClickGUI Panels", false));
		add(new Setting("HUD", "ClickGUI Glow", false));
		add(new Setting("HUD", "ClickGUI Glow Breathing", false));
		add(new Setting("HUD", "ClickGUI Glow Spread", 20.0, 4.0, 50.0, 1.0));
		add(new Setting("HUD", "ClickGUI Glow Intensity", 1.0, 0.2, 3.0, 0.1));
		add(new Setting("HUD", "ClickGUI Glow Color", 0xFFFFFF, true));
		// The action runs only when triggered. It snapshots which panels are open, resets panel
		// positions with dragging switched off, puts the open flags back, re-lays out the panels,
		// restores the drag flag, resets VisionClickGui placements and finally calls
		// ClientConfig.saveConfig.
		add(new Setting("HUD", "Reset ClickGUI Layout", () -> {
			// Open flags are keyed by panel title. If two panels share a title, the flag of the
			// later one wins for both.
			HashMap<String, Boolean> openState = new HashMap<>();
			if (GuiClickUI.panels != null) {
				for (Panel panel : GuiClickUI.panels) {
					openState.put(panel.title, panel.isOpen);
				}
			}

			// The drag flag is saved and forced off only for the duration of the reset, and is put
			// back further down. FIXED_PANEL_LAYOUT, by contrast, is left true after the action
			// finishes.
			boolean previousDrag = GuiClickUI.DRAG_PANELS;
			GuiClickUI.DRAG_PANELS = false;
			GuiClickUI.FIXED_PANEL_LAYOUT = true;
			GuiClickUI.resetPanelsToDefault();

			// The panels are read again after the reset. A panel whose title was not in the
			// snapshot keeps whatever open state the reset gave it. relayoutFixedPanels runs only
			// when the panel array is present.
			if (GuiClickUI.panels != null) {
				for (Panel panel : GuiClickUI.panels) {
					Boolean savedOpen = openState.get(panel.title);
					if (savedOpen != null) {
						panel.isOpen = savedOpen.booleanValue();
					}
				}
				GuiClickUI.relayoutFixedPanels();
			}

			GuiClickUI.DRAG_PANELS = previousDrag;
			// These two calls come after the drag flag is restored, so they see the final panel
			// state rather than the temporary one.
			VisionClickGui.resetPlacements();
			ClientConfig.saveConfig();
		}));
		add(new Setting("HUD", "Background Blur", 0.0, 0.0, 20.0, 1.0));
		add(new Setting("GuiBlur", "Blur", 8.0, 0.0, 20.0, 1.0));
		add(new Setting("StatusHUD", "Show Potion Icons", true));
		add(new Setting("StatusHUD", "Hide Potion Name", false));
		add(new Setting("StatusHUD", "Show Background", true));
		add(new Setting("StatusHUD", "Use Vanilla Potion Color", false));
		add(new Setting("StatusHUD", "Display Style", "Dash", "Dash", "Bracket", "Equals", "Compact", "ProgressBar", "EffectIcon", "Vanilla"));
		add(new Setting("StatusHUD", "Time Format", "MM:SS", "MM:SS", "Seconds", "Smart", "Detailed"));
		add(new Setting("StatusHUD", "Name Case", "Default", new String[]{"Default", "UPPERCASE", "lowercase"}));
		add(new Setting("StatusHUD", "Outline", false));
		add(new Setting("StatusHUD", "Outline Color", 0xFFFFFF, true));
		add(new Setting("StatusHUD", "Background Alpha", 0.5, 0.0, 1.0, 0.05));
		add(new Setting("StatusHUD", "Scale", 1.0, 0.5, 2.0, 0.1));
		add(new Setting("StatusHUD", "Color", 0xFFFFFF, true));
		add(new Setting("StatusHUD", "Time Color", 0xFFFFFF, true));
		add(new Setting("StatusHUD", "Bar Fill Color", 0x6ABE6A, true));
		add(new Setting("StatusHUD", "Bar Track Color", 0xF5F5F5, true));
		add(new Setting("StatusHUD", "Independent Layout", false));
		add(new Setting("StatusHUD", "Glow", false));
		add(new Setting("StatusHUD", "Glow Color", 0x8B0000, true));
		add(new Setting("StatusHUD", "Glow Radius", 18.0, 4.0, 60.0, 1.0));
		add(new Setting("StatusHUD", "Edit Position", () -> Minecraft.getMinecraft().displayGuiScreen(new GuiStatusHUDEdit())));
		add(new Setting("ArmorHUD", "Show Background", true));
		add(new Setting("ArmorHUD", "Background Alpha", 0.5, 0.0, 1.0, 0.05));
		add(new Setting("ArmorHUD", "Background Color", 0x000000, true));
		add(new Setting("ArmorHUD", "Edit Position", () -> Minecraft.getMinecraft().displayGuiScreen(new GuiArmorHUDEdit())));
		// Minecraft.getMinecraft().currentScreen is read when the action runs. The edit screen
		// therefore receives whatever screen is open at that moment, not the one open during init.
		add(new Setting("FreeLook", "Set Key", () -> Minecraft.getMinecraft().displayGuiScreen(new GuiFreeLookKeyEdit(Minecraft.getMinecraft().currentScreen))));
		add(new Setting("ValuableItems", "Global Scale", 1.0, 0.5, 3.0, 0.1));
		add(new Setting("ValuableItems", "Golden Apple", 2.0, 1.0, 5.0, 0.1));
		add(new Setting("ValuableItems", "Enchanted Gapple", 2.5, 1.0, 5.0, 0.1));
		add(new Setting("ValuableItems", "Diamond", 2.0, 1.0, 5.0, 0.1));
		add(new Setting("ValuableItems", "Emerald", 2.0, 1.0, 5.0, 0.1));
		add(new Setting("ValuableItems", "Nether Star", 2.5, 1.0, 5.0, 0.1));
		add(new Setting("ValuableItems", "Ender Pearl", 1.5, 1.0, 5.0, 0.1));
		add(new Setting("ValuableItems", "Enchanted Book", 1.8, 1.0, 5.0, 0.1));
		add(new Setting("ValuableItems", "Iron Ingot", 1.3, 1.0, 5.0, 0.1));
		add(new Setting("ValuableItems", "Gold Ingot", 1.5, 1.0, 5.0, 0.1));
		// "BLOODY" comes first among the options, so the default "POTION" starts at index 1.
		add(new Setting("ProjectileTrail", "Type", "POTION", "BLOODY", "POTION", "DIAMOND", "BLOODCUBE"));
		add(new Setting("ProjectileTrail", "Density", 2.0, 1.0, 5.0, 1.0));
		add(new Setting("ProjectileTrail", "Enable Arrow", true));
		add(new Setting("ProjectileTrail", "Enable Snowball", true));
		add(new Setting("ProjectileTrail", "Enable Egg", true));
		add(new Setting("ProjectileTrail", "Enable Ender Pearl", true));
		add(new Setting("ProjectileTrail", "Enable Fish Hook", true));
		add(new Setting("OnHitParticles", "Effect Type", "Blood", new String[]{"Blood", "Diamond", "BloodCube"}));
		add(new Setting("OnHitParticles", "Amount", 45.0, 5.0, 120.0, 1.0));
		add(new Setting("OnHitParticles", "Density", 1.0, 0.1, 3.0, 0.1));
		add(new Setting("OnHitParticles", "Spread", 1.2, 0.2, 3.0, 0.1));
		add(new Setting("OnHitParticles", "Vertical Speed", 0.45, 0.05, 1.5, 0.05));
		add(new Setting("OnHitParticles", "Diamond Count", 3.0, 1.0, 10.0, 1.0));
		add(new Setting("OnHitParticles", "Blood Cube Count", 6.0, 2.0, 20.0, 1.0));
		add(new Setting("NoFire", "Remove Entity Fire", true));
		add(new Setting("NoFire", "Low Entity Fire", true));
		add(new Setting("NoFire", "Entity Fire Height", 0.55, 0.2, 1.0, 0.05));
		add(new Setting("NoFire", "Entity Fire Scale", 0.75, 0.3, 1.2, 0.05));
		add(new Setting("NoFire", "Show View Fire", false));
		add(new Setting("NoFire", "Low View Fire", true));
		add(new Setting("ArmorStatus", "Style", "HORIZONTAL", "HORIZONTAL", "VERTICAL", "COMPACT", "DETAILED"));
		add(new Setting("ArmorStatus", "Scale", 1.0, 0.5, 2.0, 0.1));
		add(new Setting("ArmorStatus", "Show Armor", true));
		add(new Setting("ArmorStatus", "Show Held Item", true));
		add(new Setting("ArmorStatus", "Show Durability", true));
		add(new Setting("ArmorStatus", "Show Percentage", true));
		add(new Setting("ArmorStatus", "Show Background", true));
		add(new Setting("ArmorStatus", "Outline", false));
		add(new Setting("ArmorStatus", "Outline Color", 0xFFFFFF, true));
		add(new Setting("ArmorStatus", "Background Alpha", 0.5, 0.0, 1.0, 0.05));
		add(new Setting("ArmorStatus", "Text Color", "WHITE", "WHITE", "RED", "GREEN", "BLUE", "YELLOW", "AQUA", "GOLD", "GRAY", "DARK_RED", "DARK_GREEN"));
		add(new Setting("ArmorStatus", "Colored Durability", false));
		add(new Setting("ArmorStatus", "Use Custom Font", false));
		add(new Setting("ArmorStatus", "Show Shadow", true));
		add(new Setting("ArmorStatus", "Edit Position", () -> Minecraft.getMinecraft().displayGuiScreen(new GuiArmorStatusEdit())));
		add(new Setting("scoreboard", "Show Background", true));
		add(new Setting("scoreboard", "Outline", false));
		add(new Setting("scoreboard", "Outline Color", 0xFFFFFF, true));
		add(new Setting("scoreboard", "Background Alpha", 0.5, 0.0, 1.0, 0.05));
		add(new Setting("scoreboard", "Background Color", 0x000000, true));
		add(new Setting("scoreboard", "Use Custom Text Color", false));
		add(new Setting("scoreboard", "Text Color", 0xFFFFFF, true));
		add(new Setting("scoreboard", "Show Shadow", true));
		add(new Setting("scoreboard", "Text Scale", 1.0, 0.5, 2.0, 0.1));
		add(new Setting("scoreboard", "Show Scores", true));
		add(new Setting("scoreboard", "Use Custom Number Color", false));
		add(new Setting("scoreboard", "Number Color", 0xFF5555, true));
		add(new Setting("scoreboard", "Offset X", 0.0, -50.0, 50.0, 1.0));
		add(new Setting("scoreboard", "Offset Y", 0.0, -50.0, 50.0, 1.0));
		add(new Setting("PotionCounter", "Style", "ICON", "ICON", "ICON_ONLY", "POT_TEXT", "POT_BRACKET", "POT_EQUALS", "COUNT_ONLY"));
		add(new Setting("PotionCounter", "Show Background", true));
		add(new Setting("PotionCounter", "Outline", false));
		add(new Setting("PotionCounter", "Outline Color", 0xFFFFFF, true));
		add(new Setting("PotionCounter", "Background Alpha", 0.5, 0.0, 1.0, 0.05));
		add(new Setting("PotionCounter", "Scale", 1.0, 0.5, 2.0, 0.1));
		add(new Setting("PotionCounter", "Edit Position", () -> Minecraft.getMinecraft().displayGuiScreen(new GuiPotionCounterEdit())));
		add(new Setting("EnemyGapple", "Style", "ICON", "ICON", "ENEMY_GAPPLES", "USED_LEFT", "COUNT_ONLY"));
		add(new Setting("EnemyGapple", "Show Background", true));
		add(new Setting("EnemyGapple", "Outline", false));
		add(new Setting("EnemyGapple", "Outline Color", 0xFFFFFF, true));
		add(new Setting("EnemyGapple", "Background Alpha", 0.5, 0.0, 1.0, 0.05));
		add(new Setting("EnemyGapple", "Text Color", 0xFFFFFF, true));
		add(new Setting("EnemyGapple", "Warning Color", 0xFFFF55, true));
		add(new Setting("EnemyGapple", "Critical Color", 0xFF5555, true));
		add(new Setting("EnemyGapple", "Edit Position", () -> Minecraft.getMinecraft().displayGuiScreen(new GuiEnemyGappleEdit())));
		add(new Setting("MushroomSoupCounter", "Style", "ICON", "ICON", "ICON_ONLY", "SOUP_TEXT", "SOUP_BRACKET", "SOUP_EQUALS", "COUNT_ONLY"));
		add(new Setting("MushroomSoupCounter", "Show Background", true));
		add(new Setting("MushroomSoupCounter", "Outline", false));
		add(new Setting("MushroomSoupCounter", "Outline Color", 0xFFFFFF, true));
		add(new Setting("MushroomSoupCounter", "Background Alpha", 0.5, 0.0, 1.0, 0.05));
		add(new Setting("MushroomSoupCounter", "Scale", 1.0, 0.5, 2.0, 0.1));
		add(new Setting("GlobalSettings", "Show Item Tooltips", true));
		add(new Setting("GlobalSettings", "Hide Experience Bar", false));
		add(new Setting("GlobalSettings", "Show Armor Bar", true));
		add(new Setting("GlobalSettings", "Hide Health Bar", false));
		add(new Setting("GlobalSettings", "Disable Hotbar Scrolling", false));
		add(new Setting("GlobalSettings", "Inventory on Top", false));
		add(new Setting("GlobalSettings", "Show All Player Armor", true));
		add(new Setting("GlobalSettings", "Tortaren Background", false));
		add(new Setting("DebugBoxes", "Show Players", true));
		add(new Setting("DebugBoxes", "Show Arrows", true));
		add(new Setting("DebugBoxes", "Show Snowballs", true));
		add(new Setting("DebugBoxes", "Show Pearls", true));
		add(new Setting("DebugBoxes", "Show Items", true));
		add(new Setting("DebugBoxes", "Show Mobs", true));
		add(new Setting("DebugBoxes", "Show Animals", true));
		add(new Setting("DebugBoxes", "Show Self", false));
		add(new Setting("DebugBoxes", "Show Item Names", true));
		// "Name + Count" is the second option, so modeIndex starts at 1.
		add(new Setting("DebugBoxes", "Item Name Display", "Name + Count", new String[]{"Name", "Name + Count", "Count x Name"}));
		// "Normal" comes first among the options, so the default "Shadow" gives modeIndex 1.
		add(new Setting("DebugBoxes", "Item Name Style", "Shadow", "Normal", "Shadow", "Bold", "Bold Shadow"));
		add(new Setting("DebugBoxes", "Show Name Background", true));
		add(new Setting("DebugBoxes", "Highlight Valuable", true));
		add(new Setting("DebugBoxes", "Player Color", 0xFF29B6F6, true));
		add(new Setting("DebugBoxes", "Arrow Color", 0xFFFFFF00, true));
		add(new Setting("DebugBoxes", "Snowball Color", 0xFFFFFFFF, true));
		add(new Setting("DebugBoxes", "Pearl Color", 0xFF9C27B0, true));
		add(new Setting("DebugBoxes", "Item Color", 0xFFB0BEC5, true));
		add(new Setting("DebugBoxes", "Mob Color", 0xFFF44336, true));
		add(new Setting("DebugBoxes", "Animal Color", 0xFF8BC34A, true));
		add(new Setting("DebugBoxes", "Item Name Color", 0xFFFFFFFF, true));
		add(new Setting("DebugBoxes", "Valuable Name Color", 0xFF8B0000, true));
		add(new Setting("DebugBoxes", "Name Background Color", 0xFF000000, true));
		add(new Setting("DebugBoxes", "Line Width", 2.0, 0.5, 5.0, 0.5));
		add(new Setting("DebugBoxes", "Show Fill", false));
		add(new Setting("DebugBoxes", "Ignore Depth", true));
		add(new Setting("DebugBoxes", "Fill Alpha", 0.2, 0.0, 1.0, 0.05));
		add(new Setting("DebugBoxes", "Name Scale", 1.0, 0.5, 2.0, 0.05));
		add(new Setting("DebugBoxes", "Name Height", 0.35, 0.0, 1.5, 0.05));
		add(new Setting("DebugBoxes", "Name Background Alpha", 0.35, 0.0, 1.0, 0.05));
		add(new Setting("SpecialBlockOutline", "Show Web", true));
		add(new Setting("SpecialBlockOutline", "Show Flint Fire", true));
		add(new Setting("SpecialBlockOutline", "Show Torch Fire", false));
		add(new Setting("SpecialBlockOutline", "Web Color", 0xFFE0E0E0, true));
		add(new Setting("SpecialBlockOutline", "Flint Fire Color", 0xFFFF6B00, true));
		add(new Setting("SpecialBlockOutline", "Torch Fire Color", 0xFFFFD700, true));
		add(new Setting("SpecialBlockOutline", "Line Width", 2.0, 0.5, 5.0, 0.5));
		add(new Setting("SpecialBlockOutline", "Show Fill", false));
		add(new Setting("SpecialBlockOutline", "Fill Alpha", 0.15, 0.0, 1.0, 0.05));
        // Registered settings are appended after all built-ins. Because getSetting keeps the first
        // entry for a module/name pair, a registered setting that reuses a built-in pair is listed
        // by getSettingsForModule but never returned by getSetting.
        ModuleRegistry.addRegisteredSettings(settings);
		// This reset is required. After clear and refill, the list object is the same and can have
		// the same size as before, so getSetting's staleness check alone would pass and keep
		// returning the discarded Setting objects.
		index = null;
	}
	

    /**
     * Scans the whole list on every call and returns a new list in insertion order. The match is
     * exact and case-sensitive, so "scoreboard" does not match "Scoreboard". An unknown module, or
     * a null one, gives an empty list.
     */
    public static List<Setting> getSettingsForModule(String module) {
        List<Setting> list = new ArrayList<>();
        for (Setting s : settings) {
            if (s.parentModule.equals(module)) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * Maps a module name to a map of setting name to Setting. It is rebuilt lazily by getSetting
     * and set to null to force a rebuild.
     */
    private static java.util.HashMap<String, java.util.HashMap<String, Setting>> index = null;
    /**
     * Compared by reference to the live list, so the index is rebuilt if the settings field is
     * ever pointed at another list.
     */
    private static List<Setting> indexedList = null;
    /**
     * Starts at -1 so that the first call always rebuilds, even before the list has entries.
     */
    private static int indexedSize = -1;

    /**
     * Returns the first Setting added with exactly this module and name, or null when there is
     * none. The index is checked against the list each time and rebuilt from scratch when stale,
     * which costs one pass over every setting.
     */
    public static Setting getSetting(String module, String name) {
        List<Setting> ref = settings;
        // Staleness is detected only by list identity and size. Replacing entries while keeping
        // the count, or renaming a Setting's fields in place, is not seen here and is instead
        // caught by the check after the lookup.
        if (index == null || indexedList != ref || indexedSize != ref.size()) {
            java.util.HashMap<String, java.util.HashMap<String, Setting>> idx = new java.util.HashMap<>();
            for (Setting s : ref) {
                java.util.HashMap<String, Setting> m = idx.get(s.parentModule);
                if (m == null) {
                    m = new java.util.HashMap<>();
                    idx.put(s.parentModule, m);
                }
                // When a module/name pair occurs more than once, only the first occurrence is
                // indexed, which matches the order rule of init.
                if (!m.containsKey(s.name)) {
                    m.put(s.name, s);
                }
            }
            index = idx;
            indexedList = ref;
            indexedSize = ref.size();
        }

        // A null module or name simply misses in the hash maps, so the method ends up returning
        // null.
        java.util.HashMap<String, Setting> m = index.get(module);
        Setting found = (m == null) ? null : m.get(name);
        // The hit is confirmed against the Setting's current fields, because a Setting's public
        // name or module may have been changed after indexing and would then sit under an old key.
        if (found != null && found.parentModule.equals(module) && found.name.equals(name)) {
            return found;
        }

        // On a mismatch the index is discarded so the next call rebuilds it, and this call falls
        // back to a linear scan of the list for the exact pair.
        if (found != null) {
            index = null;
            for (Setting s : ref) {
                if (s.parentModule.equals(module) && s.name.equals(name)) {
                    return s;
                }
            }
        }

        // Callers must handle null. If the index had no entry at all, no linear scan is made, so a
        // setting renamed into this key since the last rebuild is not found until the index is
        // rebuilt.
        return null;
    }

	/**
	 * Each of the seven constants is assigned by exactly one constructor of Setting, and that
	 * constant tells which group of value fields is meaningful.
	 */
	public enum SettingType {
		CHECKBOX,
		SLIDER,
		MODE,
		TEXT,
        ACTION,
        BIND,
        COLOR
	}
	
	/**
	 * One class carries the fields for every kind, and a constructor sets only the group for its
	 * own type. Every other field keeps its Java default or initialiser; for example, a checkbox
	 * has modes null and sliderValue 0.
	 */
	public static class Setting {
		public String name;
		public String parentModule;
		public SettingType type;

        /**
         * Key-bind constructor. The key code is stored as given, and isListening starts false.
         */
        public Setting(String parentModule, String name, int keyCode) {
            this.parentModule = parentModule;
            this.name = name;
            this.keyCode = keyCode;
            this.type = SettingType.BIND;
        }

        /**
         * Checkbox constructor. The initial checked state goes into checkValue.
         */
        public Setting(String parentModule, String name, boolean checked) {
            this.parentModule = parentModule;
            this.name = name;
            this.checkValue = checked;
            this.type = SettingType.CHECKBOX;
        }
		
		public boolean checkValue;

        public int keyCode;
        public boolean isListening = false;
		
		public double sliderValue;
		public double min;
		public double max;
		public double step;
		
		/**
		 * The slider animation and drag fields start at zero and are not derived from sliderValue.
		 * Nothing in this file reads them.
		 */
		public float sliderAnim = 0;
		public float sliderPercent = 0;
		public boolean dragging = false;
		public float sliderVel = 0;

		/**
		 * Stores value, bounds and step without validating them. A value outside min..max, or a
		 * step of zero or less, is accepted as is.
		 */
		public Setting(String parentModule, String name, double sliderValue, double min, double max, double step) {
			this.parentModule = parentModule;
			this.name = name;
			this.sliderValue = sliderValue;
			this.min = min;
			this.max = max;
			this.step = step;
			this.type = SettingType.SLIDER;
		}
		
		public String currentMode;
		public List<String> modes;
        public int modeIndex;

		/**
		 * Copies the option strings into a new list, then sets modeIndex with indexOf. If the
		 * chosen mode is not among the options, modeIndex is -1; if it appears more than once, the
		 * first position is used. currentMode and modeIndex hold the same choice twice, and
		 * neither updates the other.
		 */
		public Setting(String parentModule, String name, String mode, String... modes) {
			this.parentModule = parentModule;
			this.name = name;
			this.currentMode = mode;
			this.modes = new ArrayList<>();
            for (String s : modes) this.modes.add(s);
            this.modeIndex = this.modes.indexOf(mode);
			this.type = SettingType.MODE;
		}
		
		public String textValue;
		public boolean isFocused;
		
		/**
		 * Text constructor. It is reached only with exactly three string arguments, and isFocused
		 * starts false.
		 */
		public Setting(String parentModule, String name, String text) {
			this.parentModule = parentModule;
			this.name = name;
			this.textValue = text;
			this.type = SettingType.TEXT;
		}

        public Runnable action;

        /**
         * Action constructor. The Runnable is stored as given, and nothing here checks it for
         * null.
         */
        public Setting(String parentModule, String name, Runnable action) {
            this.parentModule = parentModule;
            this.name = name;
            this.action = action;
            this.type = SettingType.ACTION;
        }

        /**
         * Holds the full int as passed, including any bits above the low 24. The hue, saturation
         * and brightness fields below are derived from its red, green and blue parts only when the
         * Setting is constructed.
         */
        public int colorValue;
        public boolean colorPickerOpen = false;
        public float hue = 0;
        public float saturation = 1.0f;
        public float brightness = 1.0f;

        /**
         * The display copies start equal to the stored HSB values, so the two groups agree until
         * something changes one of them.
         */
        public float displayHue = 0;
        public float displaySaturation = 1.0f;
        public float displayBrightness = 1.0f;

        /**
         * Colour constructor. For example, 0x6ABE6A splits into red 106, green 190, blue 106,
         * which gives brightness 190/255 ≈ 0.745, saturation (190-106)/190 ≈ 0.442 and hue 1/3.
         */
        public Setting(String parentModule, String name, int colorValue, boolean isColor) {
            this.parentModule = parentModule;
            this.name = name;
            this.colorValue = colorValue;
            this.type = SettingType.COLOR;


            float[] hsb = Color.RGBtoHSB((colorValue >> 16) & 0xFF, (colorValue >> 8) & 0xFF, colorValue & 0xFF, null);
            this.hue = hsb[0];
            this.saturation = hsb[1];
            this.brightness = hsb[2];

            this.displayHue = this.hue;
            this.displaySaturation = this.saturation;
            this.displayBrightness = this.brightness;
        }
    }

    /**
     * Same result as getSettingsForModule, including a new list on every call.
     */
    public static List<Setting> getSettingsByMod(String modName) {
        return getSettingsForModule(modName);
    }
}
