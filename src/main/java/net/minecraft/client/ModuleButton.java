/*
 * Holds the state of one module row in a click GUI panel: its name, its settings list, and the
 * animated heights of its settings area and mode dropdown. isEnabled and toggle find a module by
 * name. They ask ModuleRegistry first, then fall back to a fixed chain of name checks against
 * static flags or singleton instances, and toggle persists the result through
 * ClientConfig.saveConfig. Layout heights come from getDirectSettingsTargetHeight and
 * clampSettingsTargetHeight, and sanitizeHeights pulls the animated values back into range. Three
 * public wrappers let another GUI call the private setting helpers without going through this
 * row's own input handling.
 */
package net.minecraft.client;

import java.awt.Color;
import java.awt.Desktop;
import java.net.URI;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.milltina.MilltinaCapeManager;
import net.minecraft.client.modules.EntityFireModule;
import net.minecraft.client.modules.HitColorModule;
import net.minecraft.client.modules.OnHitParticlesModule;
import net.minecraft.client.modules.ProjectileTrailModule;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.util.ChatAllowedCharacters;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

public class ModuleButton {
    public String     name;
    public Panel      parent;
    public int        offset;
    public int        height = 14;
    public int        settingHeight = 20;
    public boolean    settingsOpen = false;
    /**
     * Looked up from ModuleSettings by module name in the constructor and may be null, which
     * getDirectSettingsTargetHeight and clampSettingsTargetHeight both allow for.
     */
    public List<ModuleSettings.Setting> settings;
    /**
     * Animated float height of the open settings area, which trails the integer
     * targetSettingsHeight; sanitizeHeights snaps it back when it drifts out of range.
     */
    public float      settingsHeight = 0f;
    public int        targetSettingsHeight = 0;
    public float      toggleAnim = 0f;
    /**
     * Static, so one slider drag is shared by every button in the GUI rather than tracked per row.
     */
    private static ModuleSettings.Setting activeSlider = null;
    /**
     * At most one mode setting per button is expanded at a time; getDirectSettingsTargetHeight
     * adds dropdown height only for this one.
     */
    private ModuleSettings.Setting expandedModeSetting = null;
    /**
     * Current animated height of the expanded dropdown, moving toward modeDropdownTargetHeight and
     * reset by sanitizeHeights if it becomes invalid.
     */
    private float modeDropdownHeight = 0f;
    private int modeDropdownTargetHeight = 0;
    private long lastDropDownTime = System.nanoTime();
    private float dropHoverY = 0f, dropHoverTargetY = 0f;
    private float dropHoverAlpha = 0f, dropHoverTargetAlpha = 0f;
    private boolean dropHoverReady = false;
    /**
     * Colour picker being dragged; the two flags below record whether the drag is on the hue strip
     * or the saturation/brightness area.
     */
    private ModuleSettings.Setting draggingColorPicker = null;
    private boolean draggingHue = false, draggingSB = false;

    /**
     * NaN fails every comparison, so a check such as settingsHeight < 0f alone would never reset
     * it; sanitizeHeights calls this first for that reason.
     */
    private static boolean isBadFloat(float f) {
        return Float.isNaN(f) || Float.isInfinite(f);
    }

    private boolean isUnavailableModule() {
        return false;
    }
    

    // Row heights for settings widgets
    private static final int ROW_H_SMALL    = 13;
    private static final int ROW_H_TEXT     = 13;
    /**
     * Sliders take one pixel more than the other row types when getDirectSettingsTargetHeight sums
     * the rows.
     */
    private static final int ROW_H_SLIDER   = 14;
    private static final int ROW_H_DROPDOWN = 15; // each option in expanded dropdown

    /**
     * The hidden argument is not read here; only name, parent and offset are stored.
     */
    public ModuleButton(String name, Panel parent, int offset, boolean hidden) {
        this.name = name; this.parent = parent; this.offset = offset;
        // The special name loads the GlobalSettings list instead of a module's own settings, and
        // starts with the settings area already open.
        if (name.equals("_SETTINGS_DIRECT_")) {
            this.settings = ModuleSettings.getSettingsByMod("GlobalSettings");
            this.settingsOpen = true;
        } else {
            this.settings = ModuleSettings.getSettingsByMod(name);
        }
    }

    /**
     * Returns the registry state when ModuleRegistry knows the name; a null from it means the
     * module is not registered there, so the name is matched against the chain below.
     */
    public boolean isEnabled() {
        // The help entry is an action rather than a module, so it never shows as enabled; toggle
        // opens a browser for it instead.
        if (name.equals("ModuleHelpWebsite")) return false;

        Boolean registryEnabled = ModuleRegistry.getEnabledState(name);
        if (registryEnabled != null) return registryEnabled;

        if (name.equals("RemoveEnchantGlint")) return EnchantGlintModule.isEnabled;
        if (name.equals("AutoText")) return AutoTextModule.isEnabled;
        if (name.equals("Repeater")) return RepeatModule.isEnabled;
        if (name.equals("ItemScale")) return ItemScale.instance.isEnabled;
        if (name.equals("ItemPhysics")) return ItemPhysics.instance.isEnabled;
        if (name.equals("FishingLine")) return FishingLine.instance.isEnabled;
        if (name.equals("ChatLogger")) return ChatLoggerModule.instance.isEnabled;
        if (name.equals("ChatCopy")) return ChatCopy.instance.isEnabled;
        if (name.equals("RawInput")) return RawInputModule.instance.isEnabled;
        if (name.equals("PlayerHide")) return PlayerHideModule.instance.isEnabled;
        if (name.equals("FPS")) return FPSModule.instance.isEnabled;
        if (name.equals("NoViewBobbing")) return NoViewBobbing.instance.isEnabled;
        if (name.equals("HitColor")) return HitColorModule.instance.isEnabled;
        if (name.equals("OnHitParticles")) return OnHitParticlesModule.instance.isEnabled;
        if (name.equals("FogEffect")) return FogEffect.instance.isEnabled;
        if (name.equals("ArrayList")) return ArrayListModule.instance.isEnabled;
        if (name.equals("FreeLook")) return FreeLook.instance.isEnabled;
        if (name.equals("ClearGlass")) return ClearGlass.instance.isEnabled;
        if (name.equals("FullBright")) return FullBright.instance.isEnabled;
        if (name.equals("FontStyle")) return FontStyle.instance.isEnabled;
        if (name.equals("NoHurtCam")) return NoHurtCam.instance.isEnabled;
        if (name.equals("HideArmorBar")) return HideArmorBar.instance.isEnabled;
        if (name.equals("Nametags")) return Nametags.instance.isEnabled;
        if (name.equals("Particles")) return ParticleModule.isEnabled;
        if (name.equals("AutoFF")) return AutoFFModule.instance.isEnabled;
        if (name.equals("MotionBlur")) return MotionBlur.instance.isEnabled;
        if (name.equals("BlockOverlay")) return Minecraft.BLOCK_OVERLAY;
        if (name.equals("FixedGrassColor")) return Minecraft.FIXED_GRASS_COLOR;
        if (name.equals("Weather")) return WeatherModule.isEnabled;
        if (name.equals("PackDisplay")) return PackDisplayModule.instance.isEnabled;
        if (name.equals("Address")) return AddressModule.instance.isEnabled;
        // KillEffect counts as on for any positive type, and toggle flips the type between 0 and
        // 1.
        if (name.equals("KillEffect")) return Minecraft.KILL_EFFECT_TYPE > 0;
        if (name.equals("BlockSound")) return Minecraft.BLOCK_SOUND;
        if (name.equals("GuiBlur")) return Minecraft.GUI_BLUR;
        if (name.equals("SaveKeys")) return Minecraft.SAVE_KEYS;
        if (name.equals("scoreboard")) return ScoreboardModule.isScoreboardVisible;
        if (name.equals("CPS")) return CPSModule.isEnabled;
        if (name.equals("Clock")) return ClockModule.isEnabled;
        if (name.equals("NoBreakDelay")) return Minecraft.NO_BREAK_DELAY;
        if (name.equals("NameSpoof")) return Minecraft.isNameSpoofEnabled;
        // -1 is the value for no custom time, so any other value, including 0, counts as enabled.
        if (name.equals("TimeChange")) return Minecraft.CUSTOM_TIME != -1L;
        if (name.equals("StatusHUD")) return StatusHUD.isEnabled;
        if (name.equals("KeyStrokes")) return KeyStrokesModule.isEnabled;
        if (name.equals("Chat")) return Chat.instance.isEnabled;
        if (name.equals("FishHookHitbox")) return FishHookHitboxModule.isEnabled;
        if (name.equals("HideChatBG")) return HideChatBGModule.isEnabled;
        if (name.equals("Crosshair")) return Crosshair.instance.isEnabled;
        if (name.equals("ValuableItems")) return ValuableItemsModule.instance.isEnabled;
        if (name.equals("NoFire")) return EntityFireModule.instance.isEnabled;
        if (name.equals("Sprint")) return Sprint.instance.isEnabled;
        if (name.equals("AutoRod")) return AutoRodModule.instance.isEnabled;
        if (name.equals("AutoMessage")) return AutoMessageModule.instance.isEnabled;
        if (name.equals("AutoPing")) return AutoPingModule.instance.isEnabled;
        if (name.equals("ProjectileTrail")) return ProjectileTrailModule.instance.isEnabled;
        if (name.equals("ModuleTooltips")) return Minecraft.MODULE_TOOLTIPS;
        if (name.equals("ArmorStatus")) return ArmorStatusModule.instance.isEnabled;
        if (name.equals("BlockTextureMod")) return BlockTextureMod.instance.isEnabled;
        if (name.equals("ShinyPots")) return ShinyPotsModule.instance.isEnabled;
        if (name.equals("ShinyItem")) return ShinyItemModule.instance.isEnabled;
        if (name.equals("ShinyTools")) return ShinyToolsModule.instance.isEnabled;
        if (name.equals("EntityShadow")) return EntityShadowModule.instance.isEnabled;
        if (name.equals("LeftHanded")) return LeftHandedModule.instance.isEnabled;
        if (name.equals("SlimArms")) return SlimArmsModule.instance.isEnabled;
        if (name.equals("PotionCounter")) return PotionCounterModule.instance.isEnabled;
        if (name.equals("EnemyGapple")) return EnemyGappleCounterModule.instance.isEnabled;
        if (name.equals("MushroomSoupCounter")) return MushroomSoupCounterModule.instance.isEnabled;
        if (name.equals("NoBlockParticles")) return NoBlockParticlesModule.instance.isEnabled;
        if (name.equals("ClearAllBlocks")) return ClearAllBlocks.instance.isEnabled;
        if (name.equals("DebugBoxes")) return DebugBoxesModule.isEnabled;
        if (name.equals("SpecialBlockOutline")) return SpecialBlockOutlineModule.isEnabled;
        // Names that match neither the registry nor any branch report disabled.
        return false;
    }

    /**
     * Order matters: the help entry returns before the registry and the chain, and a registry hit
     * saves and returns before the chain. Some branches do more than flip a flag. Weather and
     * KillEffect reapply their Mode or Type setting when turned on. FixedGrassColor reloads the
     * world renderers when a world is loaded. TimeChange picks 18000 for a Time mode of Night,
     * 13000 for Sunset, and otherwise 6000. The OnHitParticles branch returns before the final
     * saveConfig.
     */
    public void toggle() {
        if (isUnavailableModule()) return;
        if (name.equals("ModuleHelpWebsite")) {
            try {
                // Desktop.browse throws on systems with no supported browser action; the exception
                // is printed and the method returns without saving config.
                Desktop.getDesktop().browse(new URI("https://modclient.example/help.html#module-guide"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // A true result means the registry handled the toggle, so the config is saved here and the
        // name chain is skipped.
        if (ModuleRegistry.toggle(name)) {
            ClientConfig.saveConfig();
            return;
        }
        // When MotionBlur is turned on with no mode selected, it gets a default mode so the
        // renderer has one to read.
        if (name.equals("MotionBlur")) { MotionBlur.instance.isEnabled = !MotionBlur.instance.isEnabled; if (MotionBlur.instance.isEnabled && MotionBlur.instance.mode == null) { MotionBlur.instance.mode = "badlion"; } }
        else if (name.equals("FPS")) { FPSModule.instance.isEnabled = !FPSModule.instance.isEnabled; }
        else if (name.equals("ItemScale")) { ItemScale.instance.toggle(); }
        else if (name.equals("ItemPhysics")) { ItemPhysics.instance.toggle(); }
        else if (name.equals("NoHurtCam")) { NoHurtCam.instance.isEnabled = !NoHurtCam.instance.isEnabled; }
        else if (name.equals("HideArmorBar")) { HideArmorBar.instance.isEnabled = !HideArmorBar.instance.isEnabled; }
        else if (name.equals("Crosshair")) { Crosshair.instance.toggle(); }
        else if (name.equals("ClearGlass")) { ClearGlass.instance.toggle(); }
        else if (name.equals("FullBright")) { FullBright.instance.toggle(); }
        else if (name.equals("FontStyle")) { FontStyle.instance.toggle(); }
        else if (name.equals("BlockOverlay")) { Minecraft.BLOCK_OVERLAY = !Minecraft.BLOCK_OVERLAY; }
        else if (name.equals("FixedGrassColor")) { Minecraft.FIXED_GRASS_COLOR = !Minecraft.FIXED_GRASS_COLOR; if (Minecraft.getMinecraft().theWorld != null) Minecraft.getMinecraft().renderGlobal.loadRenderers(); }
        else if (name.equals("NoViewBobbing")) { NoViewBobbing.instance.isEnabled = !NoViewBobbing.instance.isEnabled; }
        else if (name.equals("HitColor")) { HitColorModule.instance.isEnabled = !HitColorModule.instance.isEnabled; }
        else if (name.equals("OnHitParticles")) { OnHitParticlesModule.instance.toggle(); return; }
        else if (name.equals("FogEffect")) { FogEffect.instance.toggle(); }
        else if (name.equals("RawInput")) { RawInputModule.instance.toggle(); }
        else if (name.equals("PlayerHide")) { PlayerHideModule.instance.toggle(); }
        else if (name.equals("AutoText")) { AutoTextModule.instance.toggle(); }
        else if (name.equals("RemoveEnchantGlint")) { EnchantGlintModule.isEnabled = !EnchantGlintModule.isEnabled; }
        else if (name.equals("Nametags")) { Nametags.instance.isEnabled = !Nametags.instance.isEnabled; Nametags.refreshChat(); }
        else if (name.equals("Particles")) { ParticleModule.isEnabled = !ParticleModule.isEnabled; }
        else if (name.equals("AutoFF")) { AutoFFModule.instance.toggle(); }
        else if (name.equals("Weather")) { WeatherModule.isEnabled = !WeatherModule.isEnabled; if (WeatherModule.isEnabled) { for (ModuleSettings.Setting s : settings) if (s.name.equals("Mode") && s.type == ModuleSettings.SettingType.MODE) applySetting(s); } }
        else if (name.equals("PackDisplay")) { PackDisplayModule.instance.isEnabled = !PackDisplayModule.instance.isEnabled; }
        else if (name.equals("Address")) { AddressModule.instance.isEnabled = !AddressModule.instance.isEnabled; }
        else if (name.equals("Repeater")) { RepeatModule.instance.toggle(); }
        else if (name.equals("ChatLogger")) { ChatLoggerModule.instance.toggle(); }
        else if (name.equals("ChatCopy")) { ChatCopy.instance.toggle(); }
        else if (name.equals("ArrayList")) { ArrayListModule.instance.isEnabled = !ArrayListModule.instance.isEnabled; }
        else if (name.equals("FreeLook")) { FreeLook.instance.toggle(); }
        else if (name.equals("FishingLine")) { FishingLine.instance.toggle(); }
        else if (name.equals("KillEffect")) { Minecraft.KILL_EFFECT_TYPE = (Minecraft.KILL_EFFECT_TYPE == 0) ? 1 : 0; if (Minecraft.KILL_EFFECT_TYPE != 0) { for (ModuleSettings.Setting s : settings) if (s.name.equals("Type")) applySetting(s); } }
        else if (name.equals("FishHookHitbox")) { FishHookHitboxModule.isEnabled = !FishHookHitboxModule.isEnabled; }
        else if (name.equals("BlockSound")) { Minecraft.BLOCK_SOUND = !Minecraft.BLOCK_SOUND; if (Minecraft.BLOCK_SOUND && Minecraft.getMinecraft().thePlayer != null) Minecraft.getMinecraft().thePlayer.playSound("random.anvil_land", 0.5F, 1.0F); }
        else if (name.equals("GuiBlur")) { Minecraft.GUI_BLUR = !Minecraft.GUI_BLUR; }
        else if (name.equals("SaveKeys")) { Minecraft.SAVE_KEYS = !Minecraft.SAVE_KEYS; }
        else if (name.equals("scoreboard")) { ScoreboardModule.isScoreboardVisible = !ScoreboardModule.isScoreboardVisible; }
        else if (name.equals("CPS")) { CPSModule.isEnabled = !CPSModule.isEnabled; }
        else if (name.equals("Clock")) { ClockModule.isEnabled = !ClockModule.isEnabled; }
        else if (name.equals("StatusHUD")) { StatusHUD.isEnabled = !StatusHUD.isEnabled; }
        else if (name.equals("KeyStrokes")) { KeyStrokesModule.isEnabled = !KeyStrokesModule.isEnabled; }
        else if (name.equals("NoBreakDelay")) { Minecraft.NO_BREAK_DELAY = !Minecraft.NO_BREAK_DELAY; }
        else if (name.equals("NameSpoof")) { Minecraft.isNameSpoofEnabled = !Minecraft.isNameSpoofEnabled; if (Minecraft.isNameSpoofEnabled && (Minecraft.NAMESPOOF_NAME == null || Minecraft.NAMESPOOF_NAME.isEmpty())) Minecraft.NAMESPOOF_NAME = "You"; }
        else if (name.equals("TimeChange")) { if (Minecraft.CUSTOM_TIME != -1L) { Minecraft.CUSTOM_TIME = -1L; } else { long t = 6000L; for (ModuleSettings.Setting s : settings) { if (s.name.equals("Time")) { if (s.currentMode.equals("Night")) t = 18000L; else if (s.currentMode.equals("Sunset")) t = 13000L; } } Minecraft.CUSTOM_TIME = t; } }
        else if (name.equals("HideChatBG")) { HideChatBGModule.isEnabled = !HideChatBGModule.isEnabled; }
        else if (name.equals("ValuableItems")) { ValuableItemsModule.instance.toggle(); }
        else if (name.equals("NoFire")) { EntityFireModule.instance.toggle(); }
        else if (name.equals("Sprint")) { Sprint.instance.isEnabled = !Sprint.instance.isEnabled; }
        else if (name.equals("AutoRod")) { AutoRodModule.instance.isEnabled = !AutoRodModule.instance.isEnabled; }
        else if (name.equals("AutoMessage")) { AutoMessageModule.instance.toggle(); }
        else if (name.equals("AutoPing")) { AutoPingModule.instance.toggle(); }
        else if (name.equals("ProjectileTrail")) { ProjectileTrailModule.instance.toggle(); }
        else if (name.equals("ModuleTooltips")) { Minecraft.MODULE_TOOLTIPS = !Minecraft.MODULE_TOOLTIPS; }
        else if (name.equals("ArmorStatus")) { ArmorStatusModule.instance.toggle(); }
        else if (name.equals("BlockTextureMod")) { BlockTextureMod.instance.toggle(); }
        else if (name.equals("ShinyPots")) { ShinyPotsModule.instance.toggle(); }
        else if (name.equals("ShinyItem")) { ShinyItemModule.instance.toggle(); }
        else if (name.equals("ShinyTools")) { ShinyToolsModule.instance.toggle(); }
        else if (name.equals("EntityShadow")) { EntityShadowModule.instance.toggle(); }
        else if (name.equals("LeftHanded")) { LeftHandedModule.instance.toggle(); }
        else if (name.equals("SlimArms")) { SlimArmsModule.instance.toggle(); }
        else if (name.equals("PotionCounter")) { PotionCounterModule.instance.isEnabled = !PotionCounterModule.instance.isEnabled; }
        else if (name.equals("EnemyGapple")) { EnemyGappleCounterModule.instance.isEnabled = !EnemyGappleCounterModule.instance.isEnabled; }
        else if (name.equals("MushroomSoupCounter")) { MushroomSoupCounterModule.instance.toggle(); }
        else if (name.equals("NoBlockParticles")) { NoBlockParticlesModule.instance.toggle(); }
        else if (name.equals("ClearAllBlocks")) { ClearAllBlocks.instance.toggle(); }
        else if (name.equals("DebugBoxes")) { DebugBoxesModule.isEnabled = !DebugBoxesModule.isEnabled; }
        else if (name.equals("SpecialBlockOutline")) { SpecialBlockOutlineModule.isEnabled = !SpecialBlockOutlineModule.isEnabled; }
        // Runs after every chain branch except OnHitParticles, and also when the name matches no
        // branch, in which case the unchanged config is saved again.
        ClientConfig.saveConfig();
    }

    /**
     * These one-line wrappers expose updateSettingDisplay, applySetting and setColorSettingValue
     * so a different settings screen can reuse this row's logic on a given setting.
     */
    public void syncSettingForExternalGui(ModuleSettings.Setting setting) { updateSettingDisplay(setting); }
    public void applySettingForExternalGui(ModuleSettings.Setting setting) { applySetting(setting); }
    public void setColorSettingValueForExternalGui(ModuleSettings.Setting setting, int value) { setColorSettingValue(setting, value); }

    /**
     * Sums one row per setting: 14 for a slider and 13 for anything else. The expanded mode
     * setting also adds the dropdown's current animated height, truncated to an int. For example,
     * a slider, a toggle and an expanded mode whose dropdown is at 30.6 give 14 + 13 + 13 + 30 =
     * 70. Because the animated value is used, the target itself grows as the dropdown opens.
     */
    private int getDirectSettingsTargetHeight() {
        // Closed rows and rows with no settings take no height.
        if (!this.settingsOpen || this.settings == null) return 0;

        int h = 0;
        for (ModuleSettings.Setting s : settings) {
            h += s.type == ModuleSettings.SettingType.SLIDER ? ROW_H_SLIDER : ROW_H_SMALL;
            // Only the mode setting held in expandedModeSetting contributes, and only if it has an
            // options list.
            if (s.type == ModuleSettings.SettingType.MODE && expandedModeSetting == s && s.modes != null) h += (int)modeDropdownHeight;
        }
        return h;
    }

    /**
     * Bounds a settings-area target to the range from 0 to a ceiling that grows with the settings.
     * The ceiling is 24 per setting plus 512, plus 15 for each option of every mode setting, or 64
     * when the settings list is null. For example, three settings where one is a mode with four
     * options give 3*24 + 512 + 4*15 = 644.
     */
    private int clampSettingsTargetHeight(int value) {
        if (value < 0) return 0;

        int maxAllowed = 64;
        if (settings != null) {
            maxAllowed = settings.size() * 24 + 512;
            for (ModuleSettings.Setting s : settings) {
                if (s.type == ModuleSettings.SettingType.MODE && s.modes != null) maxAllowed += s.modes.size() * ROW_H_DROPDOWN;
            }
        }

        // Values above the ceiling are cut to it rather than rejected.
        return value > maxAllowed ? maxAllowed : value;
    }

    // Resets heights that are NaN, infinite, negative or far beyond their targets
    private void sanitizeHeights() {
        // The target is clamped first, so the check on settingsHeight below compares against a
        // bounded value.
        targetSettingsHeight = clampSettingsTargetHeight(targetSettingsHeight);
        // A height may overshoot its target by up to 512 before it is snapped back; with a target
        // of 100, a height of 600 is kept and one of 700 becomes 100. The snap is immediate, not
        // animated.
        if (isBadFloat(settingsHeight) || settingsHeight < 0f || settingsHeight > targetSettingsHeight + 512) {
            settingsHeight = targetSettingsHeight;
        }

        // Only a negative dropdown target is corrected; there is no upper clamp for it here.
        if (modeDropdownTargetHeight < 0) modeDropdownTargetHeight = 0;
        // Same rule as the settings area, with 256 of slack: a NaN, infinite, negative or
        // overshooting dropdown height jumps straight to its target.
        if (isBadFloat(modeDropdownHeight) || modeDropdownHeight < 0f || modeDropdownHeight > modeDropdownTargetHeight + 256) {
            modeDropdownHeight = modeDropdownTargetHeight;
        }
    }

    /*
     * Draws one entry of a click-GUI panel and returns how many vertical pixels it used, so the panel
     * can stack the next entry below it. A normal entry is a module row with its name, an enable sweep
     * bar and an expand arrow, followed by an animated, scissor-clipped settings area with sliders,
     * text boxes, mode dropdowns, colour swatches, key binds, checkboxes and action rows. The special
     * name "_SETTINGS_DIRECT_" skips the row and draws only a plain settings list. Each call eases
     * settingsHeight toward targetSettingsHeight. All buttons share the static activeSlider, and
     * releasing the mouse while drawing ends its drag and saves the config.
     */

/**
 * Renders this entry starting at y and returns the pixels it consumed: 0 or the settings height in
 * direct mode, otherwise the row height plus the visible settings height.
 */
public int draw(int mouseX, int mouseY, int y) {
        int x = parent.x;
        int currentY = y;
        int width = parent.width;

        // --- 特殊处理：直接渲染设置项 ---
        if (name.equals("_SETTINGS_DIRECT_")) {
            // Direct mode has no header row to click, so the list is forced open.
            if (!settingsOpen) {
                settingsOpen = true;
            }

            // 计算目标设置区高度
            if (settingsOpen && settings != null) {
                // The direct-mode target comes from the helper and is clamped like the normal
                // path, then checked by sanitizeHeights before and after easing.
                targetSettingsHeight = clampSettingsTargetHeight(getDirectSettingsTargetHeight());
            } else {
                targetSettingsHeight = 0;
            }
            sanitizeHeights();

            // 平滑动画更新 settingsHeight
            if (settingsHeight != targetSettingsHeight) {
                // Moves 8% of the remaining gap per frame and snaps once within half a pixel; for
                // example, from 0 toward 100 it goes 8, then 15.36, and so on until it snaps.
                settingsHeight += (targetSettingsHeight - settingsHeight) * 0.08f;
                if (Math.abs(targetSettingsHeight - settingsHeight) < 0.5f) settingsHeight = targetSettingsHeight;
            }
            sanitizeHeights();
            int renderHeight = (int) settingsHeight;
            // A collapsed direct list takes no vertical space at all, unlike a normal entry, which
            // keeps its row.
            if (renderHeight <= 0) return 0;

            int sY = currentY;

            // 使用与模块按钮相同的滚动裁剪逻辑
            GL11.glPushMatrix();
            // Saving the scissor bit lets glPopAttrib restore the previous scissor state after
            // drawing.
            GL11.glPushAttrib(GL11.GL_SCISSOR_BIT);
            GL11.glEnable(GL11.GL_SCISSOR_TEST);
            Minecraft.getMinecraft();
            int sf = GuiClickUI.getScaledResolution().getScaleFactor();
            float uiScale = 1.0f;
            // Falls back to a scale of 1.0 if reading UI_SCALE throws.
            try { uiScale = GuiClickUI.UI_SCALE; } catch (Throwable ignored) {}
            // GL scissor coordinates are in window pixels with y measured from the bottom. For
            // example, with sf 2, uiScale 1, sY 100, renderHeight 50 and pixelHeight 1080, the box
            // starts at y 1080 - 300 = 780 and is 100 pixels tall.
            GL11.glScissor(
                (int)(x * sf * uiScale),
                (int)(GuiClickUI.pixelHeight() - (sY + renderHeight) * sf * uiScale),
                (int)(width * sf * uiScale),
                (int)(renderHeight * sf * uiScale)
            );

            Gui.drawRect(x, sY, x + width, sY + renderHeight, 0xFF1A1A1A);

            int totalHeight = 0;
            if (settings != null) {
                for (ModuleSettings.Setting set : settings) {
                    // Sliders take 14 pixels and every other type takes 13, matching the heights
                    // used for the target.
                    int h = (set.type == ModuleSettings.SettingType.SLIDER) ? 14 : 13;

                    // 只有在总高度范围内才渲染
                    if (totalHeight >= renderHeight) break;

                    int relY = sY + totalHeight;

                    // 背景高亮悬停
                    boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= relY && mouseY < relY + h;
                    // Sliders and text boxes get no hover fill, since they draw their own
                    // backgrounds.
                    if (hovered && set.type != ModuleSettings.SettingType.SLIDER && set.type != ModuleSettings.SettingType.TEXT) {
                        Gui.drawRect(x, relY, x + width, relY + h, 0xFF202020);
                    }

                    if (GuiClickUI.fontNormal != null) {
                        updateSettingDisplay(set); // 更新显示值

                        // 绘制标签名称 (灰色)
                        GuiClickUI.fontNormal.drawString(set.name, x + 4, relY + 3, 0xFF888888);

                        // In this list only checkboxes draw a control; other types show just their
                        // grey label.
                        if (set.type == ModuleSettings.SettingType.CHECKBOX) {
                            int boxSize = 10;
                            int boxX = x + width - boxSize - 4;
                            int boxY = relY + (h - boxSize)/2;

                            // 绘制方框
                            Gui.drawRect(boxX, boxY, boxX + boxSize, boxY + boxSize, 0x32000000); // 背景
                            
                            // 如果选中，绘制打钩
                            if (set.checkValue) {
                                // The tick is drawn inside the 10-pixel box in the panel colour.
                                drawCheck(boxX + 2, boxY + 4.5, 2, parent.color);  // 颜色跟随模块配色
                            }
                        }
                    }

                    // Advances by the row height so the next setting sits directly below.
                    totalHeight += h;
                }
            }
            GL11.glPopAttrib();
            GL11.glPopMatrix();

            return renderHeight;
        }

        // --- 正常模块渲染逻辑 ---
        
        // 1. 绘制背景
        boolean isHovered = isHovered(mouseX, mouseY, y);
        // Whether the module is enabled drives the sweep-bar target, and isUnavailableModule
        // drives the grey, struck-through text.
        boolean enabled = this.isEnabled();
        boolean unavailable = isUnavailableModule();

        // 背景动画：从左向右扫描
        float targetWidth = enabled ? 1.0f : 0.0f;
        // Eases 15% per frame without a snap, so toggleAnim only approaches 0 or 1; the 0.01 check
        // below hides the nearly empty bar.
        if (this.toggleAnim != targetWidth) {
            this.toggleAnim += (targetWidth - this.toggleAnim) * 0.15f;
        }

        // 绘制底色：深灰色，悬停时变亮
        int bgColor = isHovered ? 0xFF202020 : 0xFF181818; 
        Gui.drawRect(x, y, x + width, y + this.height, bgColor);

        // 绘制扫描效果 (开启时覆盖在底色上)
        if (this.toggleAnim > 0.01f) {
            int borderWidth = 2; // 两侧空隙宽度
            // The bar leaves 2 pixels on each side; for width 100 and toggleAnim 0.5 it is (100 -
            // 4) * 0.5 = 48 pixels wide, spanning x+2 to x+50.
            int currentBarWidth = (int) ((width - borderWidth * 2) * this.toggleAnim);
            int rectRight = x + borderWidth + currentBarWidth;
            
            int col = parent.color; 
            Gui.drawRect(x + borderWidth, y, rectRight, y + this.height, col);
        }

        // 3. 绘制文字
        if (GuiClickUI.fontNormal != null) {
            // Unavailable modules are grey; otherwise the text turns white once the sweep passes
            // halfway.
            int textColor = unavailable ? 0xFF6F6F6F : (this.toggleAnim > 0.5f ? 0xFFFFFFFF : 0xFFAAAAAA);
            
            String displayName = name;
            // Some modules show a different label than their internal name.
            if (name.equals("HideChatBG")) displayName = "Chat Clear";
            else if (name.equals("StatusHUD")) displayName = "PotionEffects";
            
            // 拖尾模块显示当前样式名称
            if (name.equals("ProjectileTrail") && ProjectileTrailModule.instance.isEnabled) {
                displayName = name + " [" + ProjectileTrailModule.instance.getCurrentTrailName() + "]";
            }
            if (name.equals("ArmorHUD") && ArmorHUDModule.instance.isEnabled) {
                displayName = name + " [" + ArmorHUDModule.instance.getCurrentStyleName() + "]";
            }
            // 盔甲状态模块显示当前样式名称
            if (name.equals("ArmorStatus") && ArmorStatusModule.instance.isEnabled) {
                displayName = name + " [" + ArmorStatusModule.instance.getCurrentStyleName() + "]";
            }
            
            String renderName = displayName.toLowerCase();
            // 计算可用宽度：左侧留 4，右侧有箭头时留 16，否则留 4
            int availableWidth = width - 4 - (settings.isEmpty() ? 4 : 16);
            // 如果宽度足够，渲染完整名称
            if (GuiClickUI.fontNormal.getStringWidth(renderName) > availableWidth) {
                // 否则，截断并添加省略号
                while (renderName.length() > 1 && GuiClickUI.fontNormal.getStringWidth(renderName + "...") > availableWidth) {
                    // Drops one character at a time until the name plus "..." fits or only one
                    // character is left, so a very narrow panel can still overflow.
                    renderName = renderName.substring(0, renderName.length() - 1);
                }
                renderName += "...";
            }
            
            int drawX = x + 4;
            int drawY = y + 3;
            // 使用正常字体绘制模块名
            GuiClickUI.fontNormal.drawString(renderName, drawX, drawY, textColor);
            // Unavailable modules get a 1-pixel dark red strike-through line as wide as the drawn
            // name.
            if (unavailable) {
                int lineY = drawY + 6;
                Gui.drawRect(drawX, lineY, drawX + GuiClickUI.fontNormal.getStringWidth(renderName), lineY + 1, 0xFF7A0000);
            }
            // ModuleTooltips 标注“中文帮助显示”
            if (name.equals("ModuleTooltips")) {
                // The extra label sits 4 pixels after the name and is drawn only when the Chinese
                // font is loaded.
                String tooltipText = "中文帮助显示";
                int textX = drawX + GuiClickUI.fontNormal.getStringWidth(renderName) + 4;
                if (GuiClickUI.fontChinese != null) {
                    GuiClickUI.fontChinese.drawString(tooltipText, textX, y + 3, 0xFF888888);
                }
            }           

            // 绘制箭头 (仅可以展开时)
            if (!settings.isEmpty()) {
                // Arrow points up while open; it is shown only for modules that have settings.
                String arrow = settingsOpen ? "^" : "v";
                GuiClickUI.fontNormal.drawString(arrow, x + width - 10, y + 3, 0xFF909090);
            }
        }

        // 4. 处理设置展开/收起动画
        // 预先计算目标高度（供主循环使用，实际绘制在同一循环中处理）
        if (settingsOpen && settings != null) {
            // Target height is the sum of the row heights plus any open dropdown's current
            // animated height plus 4 padding; for example, two sliders and one mode give 14 + 14 +
            // 13 + 4 = 45. Because the dropdown term is the animated value, the target grows each
            // frame while the dropdown opens.
            int h = 0;
            for (ModuleSettings.Setting s : settings) {
                h += (s.type == ModuleSettings.SettingType.SLIDER) ? 14 : 13;
                if (s.type == ModuleSettings.SettingType.MODE && expandedModeSetting == s && s.modes != null) {
                    h += (int)modeDropdownHeight;
                }
            }
            targetSettingsHeight = clampSettingsTargetHeight(h + 4);
        } else {
            targetSettingsHeight = 0;
        }

        // Animate settingsHeight toward target
        sanitizeHeights();
        if (settingsHeight != targetSettingsHeight) {
            // Same 8% easing with a half-pixel snap as in direct mode.
            settingsHeight += (targetSettingsHeight - settingsHeight) * 0.08f;
            if (Math.abs(targetSettingsHeight - settingsHeight) < 0.5f) settingsHeight = targetSettingsHeight;
        }
        sanitizeHeights();
        int logicalHeight = (int) settingsHeight;
        // Collapsed settings skip all GL state changes and take up only the row.
        if (logicalHeight <= 0) return this.height;

        // OpenGL save + scissor to clip the settings when animating
        int sY = y + this.height;
        GL11.glPushMatrix();
        GL11.glPushAttrib(GL11.GL_SCISSOR_BIT);
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        Minecraft.getMinecraft();
        int scaleFactor = GuiClickUI.getScaledResolution().getScaleFactor();
        float uiScale2 = 1.0f;
        try { uiScale2 = GuiClickUI.UI_SCALE; } catch (Throwable ignored) {}
        // note: GL scissor y is measured from bottom
        GL11.glScissor((int)(x * scaleFactor * uiScale2), (int)(GuiClickUI.pixelHeight() - (sY + logicalHeight) * scaleFactor * uiScale2), (int)(width * scaleFactor * uiScale2), (int)(logicalHeight * scaleFactor * uiScale2));

        // Draw settings background (clipped)
        Gui.drawRect(x, sY, x + width, sY + logicalHeight, 0xFF1A1A1A);

        // Render settings items inside the clipped area
        int settingsY = sY;
        // Each setting draws its own row, and an open dropdown adds its height to settingsY before
        // the next setting.
        if (settings != null) {
            for (ModuleSettings.Setting set : settings) {
                int h = (set.type == ModuleSettings.SettingType.SLIDER) ? 14 : 13;
                // If already past the logical height, stop drawing further items
                if (settingsY - sY >= logicalHeight) break;
                boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= settingsY && mouseY < settingsY + h;
                if (hovered && set.type != ModuleSettings.SettingType.SLIDER && set.type != ModuleSettings.SettingType.TEXT) {
                    Gui.drawRect(x, settingsY, x + width, settingsY + h, 0xFF202020);
                }
                if (GuiClickUI.fontNormal != null) {
                    if (set.type == ModuleSettings.SettingType.SLIDER) {
                        // The display refresh is skipped while this slider is being dragged.
                        if (activeSlider != set) {
                            updateSettingDisplay(set);
                        }
                        
                        // 滑块背景区域定义
                        int sX = x + 1;
                        // The track is inset 1 pixel on each side, so it is width - 2 pixels wide.
                        int sw = (x + width - 1) - sX;
                        int h2 = 11;
                        int sY2 = settingsY + 3;
                        boolean mousePressed = Mouse.isButtonDown(0);

                        // 计算目标百分比
                        double fi = Math.max(0.0, Math.min(1.0, (set.sliderValue - set.min) / (set.max - set.min)));
                        
                        // 按帧率缩放平滑过渡速度
                        int curFps = FPSModule.instance.getCurrentFPS();
                        // If no FPS reading is available, 60 is used.
                        if (curFps <= 0) curFps = 60; 
                        // Makes the easing roughly frame-rate independent; at 120 fps the factor
                        // is 4, so the default step becomes 0.11 / 4 = 0.0275 per frame. At 30 fps
                        // or below the factor stays 1.
                        double speedFactor = Math.max(1.0, Math.min(9999.0, curFps / 30.0));
                        
                        // While dragging, a slower rate smooths the fill behind the mouse.
                        double animSpeed = (activeSlider == set) ? 0.05 : 0.11;
                        double currentSpeed = animSpeed / speedFactor;

                        // 更新 setting 中的平滑百分比缓存
                        set.sliderPercent = (float)(set.sliderPercent + (fi - set.sliderPercent) * currentSpeed);
                        // Clamped so the fill never leaves the track, even if the easing
                        // overshoots.
                        set.sliderPercent = (float)Math.max(0.0, Math.min(1.0, set.sliderPercent));

                        // 1. 绘制背景条 (半透明黑色)
                        Gui.drawRect(sX, sY2, sX + sw, sY2 + h2, 0x32000000);

                        // 2. 绘制填充条 (使用 setting.sliderPercent 渲染以实现平滑)
                        double fillW = (double) sX + sw * set.sliderPercent;
                        if (fillW > sX) {
                            Gui.drawRect(sX, sY2, (int)fillW, sY2 + h2, parent.color);
                        }

                                            // 3. 绘制数值文字
                        // 对 KeyStrokes 的 Animation Speed 保留 4 位小数，其他滑块维持两位小数
                        String valueStr;
                        if ("KeyStrokes".equals(set.parentModule) && "Animation Speed".equals(set.name)) {
                            valueStr = String.format(Locale.US, "%.4f", set.sliderValue);
                        } else {
                            // Rounds to two decimals; for example, 3.14159 becomes 314.159, then
                            // 314, then 3.14.
                            valueStr = String.valueOf(Math.round(set.sliderValue * 100.0) / 100.0);
                        }
                        String renderText = set.name + " " + valueStr;
                        if (GuiClickUI.fontNormal != null) {
                            GuiClickUI.fontNormal.drawString(renderText, x + 4, settingsY + 3.5f, 0xFFFFFFFF);
                        }
                        
                        // --- 交互逻辑 ---
if (activeSlider == set && mousePressed) {
    // The mouse position is mapped onto the track; for example, with sX 10, sw 98 and mouseX 59, p
    // is 0.5, so with min 0 and max 10, v is 5, and with step 2 it becomes round(2.5) * 2 = 6.
    float p = Math.min(1f, Math.max(0f, (float) (mouseX - sX) / (float) sw));
    double v = set.min + (set.max - set.min) * p;
    if (set.step > 0) {
        v = Math.round(v / set.step) * set.step;
    }
    // Rounding to the step can push past the bounds, so the value is clamped again.
    if (v < set.min) v = set.min;
    if (v > set.max) v = set.max;
    // applySetting runs only on a real change, not on every frame of a still drag.
    if (Math.abs(v - set.sliderValue) > 0.000001) {
        set.sliderValue = v;
        applySetting(set);
    }
}

                        // Releasing the button ends the drag and saves the config once per drag.
                        if (!mousePressed && activeSlider == set) {
                            activeSlider = null;
                            set.dragging = false;
                            ClientConfig.saveConfig();
                        }
                    } else if (set.type == ModuleSettings.SettingType.TEXT) {
                        updateSettingDisplay(set); // 更新显示值
                        // 绘制标签名称 (灰色)
                        GuiClickUI.fontNormal.drawString(set.name, x + 4, settingsY + 3, 0xFF888888);
                        
                        // 绘制文本框 - 在文本框区域
                        int boxX = x + width - 60;
                        // The 56-pixel box is right-aligned with 4 pixels of margin.
                        int boxY = settingsY + 2;
                        int boxWidth = 56;
                        int boxHeight = 10;
                        
                        // 文本框背景 - 根据焦点状态改变颜色
                        int boxBgColor = set.isFocused ? 0xFF252525 : 0xFF1A1A1A;
                        Gui.drawRect(boxX, boxY, boxX + boxWidth, boxY + boxHeight, boxBgColor);
                        
                        // 文本框边框：聚焦时使用模块颜色
                        int borderColor = set.isFocused ? parent.color : 0xFF333333;
                        // 绘制四条 1px 边
                        Gui.drawRect(boxX, boxY, boxX + boxWidth, boxY + 1, borderColor); // 上
                        Gui.drawRect(boxX, boxY + boxHeight - 1, boxX + boxWidth, boxY + boxHeight, borderColor); // 下
                        Gui.drawRect(boxX, boxY, boxX + 1, boxY + boxHeight, borderColor); // 左
                        Gui.drawRect(boxX + boxWidth - 1, boxY, boxX + boxWidth, boxY + boxHeight, borderColor); // 右
                        
// 显示文本内容，处理 Hide Key 的空显示
String displayText = (set.textValue != null && !set.textValue.isEmpty()) ? set.textValue : "";
// An empty Chat Hide Key shows the placeholder "None".
if (set.parentModule.equals("Chat") && set.name.equals("Hide Key") && displayText.isEmpty()) {
    displayText = "None";
}

// Assumes about 5 pixels per character, so (56 - 4) / 5 = 10 characters fit; longer text keeps its
// last 10 characters so the end stays visible.
int maxChars = (boxWidth - 4) / 5;
if (displayText.length() > maxChars) {
    displayText = displayText.substring(displayText.length() - maxChars);
}

// The placeholder is drawn grey and real text white.
int textColor = displayText.equals("None") ? 0xFF909090 : 0xFFFFFFFF;
GuiClickUI.fontNormal.drawString(displayText, boxX + 2, boxY + 2, textColor);

// 文本框获得焦点时绘制闪烁的光标
if (set.isFocused && (System.currentTimeMillis() / 500) % 2 == 0) {
    int cursorX = boxX + 2;
    // Past the text, the cursor sits after the last character; with the placeholder it stays at
    // the box start.
    if (displayText.length() > 0 && !displayText.equals("None")) {
        cursorX += GuiClickUI.fontNormal.getStringWidth(displayText);
    }
    Gui.drawRect(cursorX, boxY + 2, cursorX + 1, boxY + boxHeight - 2, 0xFFFFFFFF);
}
                    } else {
                        // Labels, mode values and dropdown items get their font from fontForText
                        // for the string being drawn.
                        fontForText(set.name).drawString(set.name, x + 4, settingsY + 3, 0xFF888888);
                        
                        if (set.type == ModuleSettings.SettingType.MODE) {
                            updateSettingDisplay(set);
                            // The mode value is drawn right-aligned in uppercase in the panel
                            // colour, with its arrow 10 pixels to its left.
                            String valText = set.currentMode != null ? set.currentMode.toUpperCase() : "";
                            FontUtil f = fontForText(valText);
                            int valWidth = (valText != null && f != null) ? f.getStringWidth(valText) : 0;
                            f.drawString(valText, x + width - valWidth - 4, settingsY + 3, parent.color);
                            String arrow = (expandedModeSetting == set) ? "^" : "v";
                            GuiClickUI.fontNormal.drawString(arrow, x + width - valWidth - 14, settingsY + 3, 0xFF909090);
                        } else if (set.type == ModuleSettings.SettingType.COLOR) {
                            updateSettingDisplay(set);
                            // Color swatch on the right
                            int swatchSize = 8;
                            int swatchX = x + width - swatchSize - 4;
                            int swatchY = settingsY + (h - swatchSize) / 2;
                            
                            // Show current color
                            Gui.drawRect(swatchX - 1, swatchY - 1, swatchX + swatchSize + 1, swatchY + swatchSize + 1, 0xFFFFFFFF);
                            Gui.drawRect(swatchX, swatchY, swatchX + swatchSize, swatchY + swatchSize, 0xFF000000 | set.colorValue);
                        } else if (set.type == ModuleSettings.SettingType.BIND) {
                            // Bind 显示：支持鼠标按键，以 [] 包裹
                            String keyName = "[NONE]";
                            // Shows "[...]" while waiting for a key, and "[NONE]" for key code 0.
                            if (set.isListening) {
                                keyName = "[...]";
                            } else if (set.keyCode != 0) {
                                // 处理鼠标代码 keyCode = -100 + buttonIndex
                                if (set.keyCode < 0) {
                                    // Mouse buttons are stored as -100 + index; for example, -99
                                    // gives index 1, shown as [MOUSE2], and indexes past 4 fall to
                                    // the default, so index 5 is [MOUSE6].
                                    int mouseIdx = set.keyCode + 100;
                                    switch(mouseIdx) {
                                        case 0: keyName = "[MOUSE1]"; break;
                                        case 1: keyName = "[MOUSE2]"; break;
                                        case 2: keyName = "[MOUSE3]"; break;
                                        case 3: keyName = "[MOUSE4]"; break;
                                        case 4: keyName = "[MOUSE5]"; break;
                                        default: keyName = "[MOUSE"+(mouseIdx+1)+"]"; break;
                                    }
                                } else {
                                    // 键盘按键
                                    keyName = "[" + Keyboard.getKeyName(set.keyCode) + "]";
                                }
                            }
                            // 右对齐绘制
                            int bw = keyName.length() * 5;
                            // Right alignment uses an estimate of 5 pixels per character, so
                            // "[NONE]" is treated as 30 pixels wide.
                            int keyColor = set.isListening ? 0xFFFFFFFF : parent.color;
                            GuiClickUI.fontNormal.drawString(keyName, x + width - bw - 4, settingsY + 3, keyColor);
                        } else if (set.type == ModuleSettings.SettingType.CHECKBOX) {
                            updateSettingDisplay(set);
                            int boxSize = 10;
                            int boxX = x + width - boxSize - 4;
                            // Centred vertically: (13 - 10) / 2 = 1 pixel from the row top, with a
                            // 1-pixel grey border around it.
                            int boxY = settingsY + (h - boxSize) / 2;
                            Gui.drawRect(boxX - 1, boxY - 1, boxX + boxSize + 1, boxY + boxSize + 1, 0xFF808080);
                            Gui.drawRect(boxX, boxY, boxX + boxSize, boxY + boxSize, 0xFF2A2A2A);
                            if (set.checkValue) {
                                drawCheck(boxX + 2, boxY + 4.5, 2, parent.color);  // 颜色跟随模块配色
                            }
                        } else if (set.type == ModuleSettings.SettingType.ACTION) {
                            // Action rows show only a ">>" marker on the right.
                            GuiClickUI.fontNormal.drawString(">>", x + width - 14, settingsY + 3, 0xFF808080);
                        }
                    }
                }
                // Advances past the setting row first, so an open dropdown is drawn directly under
                // its MODE row.
                settingsY += h;

                // 绘制模式下拉项（如果有展开）
                if (set.type == ModuleSettings.SettingType.MODE && expandedModeSetting == set && set.modes != null) {
                    // The dropdown eases 15% per frame toward 15 pixels per mode and snaps within
                    // half a pixel.
                    modeDropdownTargetHeight = set.modes.size() * 15;
                    sanitizeHeights();
                    if (modeDropdownHeight != modeDropdownTargetHeight) {
                        modeDropdownHeight += (modeDropdownTargetHeight - modeDropdownHeight) * 0.15f;
                        if (Math.abs(modeDropdownTargetHeight - modeDropdownHeight) < 0.5f) modeDropdownHeight = modeDropdownTargetHeight;
                    }
                    sanitizeHeights();
                    int dropH = (int) modeDropdownHeight;
                    if (dropH > 0) {
                        // Only modes that the animated height has started to reveal are
                        // considered; for example, 3 modes at height 20 give ceil(1.33) = 2.
                        int visibleItems = Math.min((int) Math.ceil(modeDropdownHeight / 15f), set.modes.size());

                        long nowNanos = System.nanoTime();
                        float dtSec = (nowNanos - lastDropDownTime) / 1_000_000_000f;
                        lastDropDownTime = nowNanos;
                        // Elapsed time is clamped: a negative value becomes one 60 Hz frame and
                        // long stalls count as at most 0.1 s, so the highlight never jumps far.
                        if (dtSec < 0f) dtSec = 0.016f;
                        if (dtSec > 0.1f) dtSec = 0.1f;

                        // Hover is detected only once the dropdown is fully open; items whose
                        // bottom extends past the visible settings bottom are skipped.
                        int hoverIndex = -1;
                        for (int i = 0; i < visibleItems; i++) {
                            int itemY = settingsY + i * 15;
                            if (itemY + 15 > sY + (int) settingsHeight) break;
                            if (mouseX >= x && mouseX <= x + width && mouseY >= itemY && mouseY < itemY + 15 && modeDropdownHeight >= modeDropdownTargetHeight) {
                                hoverIndex = i;
                                break;
                            }
                        }
                        if (hoverIndex >= 0) {
                            dropHoverTargetY = settingsY + hoverIndex * 15;
                            dropHoverTargetAlpha = 1f;
                            if (!dropHoverReady) {
                                dropHoverY = dropHoverTargetY;
                                dropHoverAlpha = 1f;
                                dropHoverReady = true;
                            }
                        } else {
                            // With no hover only the alpha fades; the highlight keeps its last
                            // position while it fades.
                            dropHoverTargetAlpha = 0f;
                        }
                        dropHoverY = smoothDamp(dropHoverY, dropHoverTargetY, 14f, dtSec);
                        dropHoverAlpha = smoothDamp(dropHoverAlpha, dropHoverTargetAlpha, 18f, dtSec);

                        // 当前选项背景
                        for (int i = 0; i < visibleItems; i++) {
                            String mode = set.modes.get(i);
                            int itemY = settingsY + i * 15;
                            if (itemY + 15 > sY + (int) settingsHeight) break;
                            if (mode.equals(set.currentMode)) {
                                // The dark background of the current mode is hidden while the
                                // hover highlight is mostly opaque on that same row.
                                boolean drawCurrent = !(dropHoverReady && dropHoverAlpha > 0.8f && i == hoverIndex);
                                if (drawCurrent) {
                                    Gui.drawRect(x + 2, itemY, x + width - 2, itemY + 15, 0xFF181818);
                                }
                            }
                        }

                        // Hover rect
                        if (dropHoverReady && dropHoverAlpha > 0.003f) {
                            // The fill uses up to 200 alpha and the 1-pixel outline up to 255,
                            // both scaled by the eased alpha.
                            float a = clampFloat(dropHoverAlpha);
                            int hy = (int) dropHoverY;
                            int fill = withAlpha(parent.color, (int) (200 * a));
                            int stroke = withAlpha(parent.color, (int) (255 * a));

                            Gui.drawRect(x + 3, hy + 1, x + width - 3, hy + 15 - 1, fill);
                            Gui.drawRect(x + 2, hy, x + width - 2, hy + 1, stroke);
                            Gui.drawRect(x + 2, hy + 15 - 1, x + width - 2, hy + 15, stroke);
                            Gui.drawRect(x + 2, hy, x + 3, hy + 15, stroke);
                            Gui.drawRect(x + width - 3, hy, x + width - 2, hy + 15, stroke);
                        }

                        // 文字渲染
                        for (int i = 0; i < visibleItems; i++) {
                            String mode = set.modes.get(i);
                            int itemY = settingsY + i * 15;
                            if (itemY + 15 > sY + (int) settingsHeight) break;
                            // The current mode and the hovered mode are drawn white, and all
                            // others dimmer.
                            int color = mode.equals(set.currentMode) ? 0xFFFFFFFF : (i == hoverIndex ? 0xFFFFFFFF : -0x777778);
                            FontUtil itemFont = fontForText(mode);
                            // Two leading spaces indent the item text a little further than its
                            // 8-pixel offset.
                            itemFont.drawString("  " + mode, x + 8, itemY + 4, color);
                        }

                        // The animated dropdown height pushes the following settings down as it
                        // opens and closes.
                        int drawn = dropH;
                        settingsY += drawn;
                    }
                }
            }
        }
        // Restore GL state
        GL11.glPopAttrib();
        GL11.glPopMatrix();

        // Total height is the module row plus the currently visible settings area, including any
        // open dropdown.
        return this.height + logicalHeight;
    }

    /*
     * Draws and handles one module row of a click GUI panel with its expandable settings list,
     * centered on a popup HSB color picker for color settings. The draw, click and drag methods each
     * walk the settings list with the same row heights (14 for sliders and text fields, 13 otherwise)
     * to find the y of an open color setting. They then place a 138x116 popup beside the parent panel,
     * flipped left or clamped when it would leave the screen. A click on the hue bar or
     * saturation/brightness square records the setting in draggingColorPicker plus one mode flag; drag
     * calls reuse them and releaseColorPickerDrag clears them and saves the config. hue, saturation
     * and brightness hold the target, while the display* fields trail them and are what colorValue is
     * built from.
     */

    /**
     * Returns the header height plus the clamped settings block. Example: one slider and two other
     * settings give 14 + 13 + 13 + 4 = 44, then clamped, plus 14. Direct-settings rows have no
     * header and use only their own clamped target height.
     */
    public int getStableHeight() {
        sanitizeHeights();
        if (name.equals("_SETTINGS_DIRECT_")) {
            return clampSettingsTargetHeight(getDirectSettingsTargetHeight());
        }
        int settingsHeight = 0;
        if (settingsOpen && settings != null) {
            int natural = 0;
            
            for (ModuleSettings.Setting s : settings) {
                int sh = (s.type == ModuleSettings.SettingType.SLIDER) ? 14 : 13;
                natural += sh;
                // An expanded mode dropdown adds its current animated height
                if (s.type == ModuleSettings.SettingType.MODE && expandedModeSetting == s && s.modes != null) {
                    natural += (int) modeDropdownHeight;
                }
            }
            // Bottom padding under the last setting.
            natural += 4;
            settingsHeight = natural;
        }
        return height + clampSettingsTargetHeight(settingsHeight);
    }

    /**
     * Starts an untextured, alpha-blended, smooth-shaded quad batch; it must be paired with
     * endGradient, which draws the batch and restores GL state.
     */
    private static Tessellator beginGradient() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        OpenGlHelper.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        GL11.glShadeModel(GL11.GL_SMOOTH);
        Tessellator tessellator = Tessellator.instance;
        tessellator.startDrawingQuads();
        return tessellator;
    }

    /**
     * Vertices go top-left, bottom-left, bottom-right, top-right. The top byte of each color is
     * masked off and alpha forced to 255, so every corner is opaque and smooth shading blends the
     * four colors.
     */
    private static void gradientQuad(Tessellator tessellator, double left, double top, double right, double bottom,
                                     int topLeft, int topRight, int bottomRight, int bottomLeft) {
        tessellator.setColorRGBA_I(topLeft & 0xFFFFFF, 255);
        tessellator.addVertex(left, top, 0);

        tessellator.setColorRGBA_I(bottomLeft & 0xFFFFFF, 255);
        tessellator.addVertex(left, bottom, 0);

        tessellator.setColorRGBA_I(bottomRight & 0xFFFFFF, 255);
        tessellator.addVertex(right, bottom, 0);

        tessellator.setColorRGBA_I(topRight & 0xFFFFFF, 255);
        tessellator.addVertex(right, top, 0);
    }

    /**
     * Restores flat shading, no blending and texturing, as the text and rect drawing that follows
     * expects.
     */
    private static void endGradient(Tessellator tessellator) {
        tessellator.draw();
        GL11.glShadeModel(GL11.GL_FLAT);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }


    /**
     * Draws the popup of every open color setting of this button.
     */
    public void drawColorPicker(int mouseX, int mouseY, int gY) {
        // Only open color settings are drawn; the loop still walks every row to keep the y offset
        // right.
        if (!settingsOpen || settings == null) return;
        
        int x = parent.x;
        // A direct-settings row has no header, so its list starts at gY itself.
        int y = name.equals("_SETTINGS_DIRECT_") ? gY : (gY + height);
        
        int cy = 0;
        for (ModuleSettings.Setting s : settings) {
            // Must match the row heights in handleColorPickerClick and handleColorPickerDrag, or
            // clicks would miss the drawn popup.
            int sh = (s.type == ModuleSettings.SettingType.SLIDER) ? 14 : 13;
            int cur_y = y + cy;
            
            if (s.type == ModuleSettings.SettingType.COLOR && s.colorPickerOpen) {
                // Moves the displayed color one animation step toward the target on each frame the
                // popup is drawn.
                syncDisplayedColorTowardsTarget(s, false);

                int w = 138;
                int h = 116;
                int pickerX = getColorPickerX(x, w);
                int pickerY = getColorPickerY(cur_y, h);

                // Background and border
                Gui.drawRect(pickerX, pickerY, pickerX + w, pickerY + h, 0xF0141414);
                Gui.drawRect(pickerX, pickerY, pickerX + w, pickerY + 1, 0xFF404040);
                Gui.drawRect(pickerX, pickerY + h - 1, pickerX + w, pickerY + h, 0xFF404040);
                Gui.drawRect(pickerX, pickerY, pickerX + 1, pickerY + h, 0xFF404040);
                Gui.drawRect(pickerX + w - 1, pickerY, pickerX + w, pickerY + h, 0xFF404040);

                // Hue bar
                int barX = pickerX + 6;
                int barY = pickerY + 6;
                int barW = w - 12;
                int barH = 10;
                
                Tessellator tessellator = beginGradient();
                // Six gradient segments, each between hues i/6 and (i+1)/6, approximate the full
                // hue wheel. With barW 126 each segment is 21 pixels wide.
                int steps = 6;
                for (int i = 0; i < steps; i++) {
                    double x1 = barX + (barW * i) / (double)steps;
                    double x2 = barX + (barW * (i+1)) / (double)steps;
                    int col1 = java.awt.Color.HSBtoRGB(i / (float)steps, 1.0F, 1.0F);
                    int col2 = java.awt.Color.HSBtoRGB((i+1) / (float)steps, 1.0F, 1.0F);
                    gradientQuad(tessellator, x1, barY, x2, barY + barH, col1, col2, col2, col1);
                }
                endGradient(tessellator);

                // Hue marker
                float showHue = (draggingColorPicker == s) ? s.displayHue : s.hue;
                // Maps hue 0..1 onto 0..barW-1; hue 0.5 on a 126-wide bar gives Math.round(62.5) =
                // 63 pixels from barX.
                int hueX = barX + Math.round(s.hue * (barW - 1));
                Gui.drawRect(hueX - 1, barY - 2, hueX + 2, barY + barH + 2, -1);

                // Saturation/brightness square
                int svX = pickerX + 6;
                int svY = barY + barH + 6;
                int svSize = 72;

                int previewSize = 26;
                int previewX = svX + svSize + 8;
                int previewY = svY;
                int hueColor = java.awt.Color.HSBtoRGB(s.hue, 1.0F, 1.0F);

                tessellator = beginGradient();
                // White top-left, pure hue top-right and black bottom corners, so x follows
                // saturation and y follows brightness, as the marker mapping below expects.
                gradientQuad(tessellator, svX, svY, svX + svSize, svY + svSize, 0xFFFFFFFF, hueColor, 0xFF000000, 0xFF000000);
                endGradient(tessellator);

                Gui.drawRect(svX - 1, svY - 1, svX + svSize + 1, svY, 0xFF404040);
                Gui.drawRect(svX - 1, svY + svSize, svX + svSize + 1, svY + svSize + 1, 0xFF404040);
                Gui.drawRect(svX - 1, svY - 1, svX, svY + svSize + 1, 0xFF404040);
                Gui.drawRect(svX + svSize, svY - 1, svX + svSize + 1, svY + svSize + 1, 0xFF404040);

                // Saturation/brightness marker
                float showSat = (draggingColorPicker == s) ? s.displaySaturation : s.saturation;
                float showBright = (draggingColorPicker == s) ? s.displayBrightness : s.brightness;
                // Saturation runs left to right and brightness top to bottom, each over svSize - 1
                // = 71 pixels.
                int selX = svX + Math.round(s.saturation * (svSize - 1));
                int selY = svY + Math.round((1.0F - s.brightness) * (svSize - 1));
                
                // White cross with a black inner cross
                Gui.drawRect(selX - 3, selY - 1, selX + 4, selY + 2, -1);
                Gui.drawRect(selX - 1, selY - 3, selX + 2, selY + 4, -1);
                Gui.drawRect(selX - 2, selY,     selX + 3, selY + 1, 0xFF000000);
                Gui.drawRect(selX,     selY - 2, selX + 1, selY + 3, 0xFF000000);

                // Color preview
                Gui.drawRect(previewX, previewY, previewX + previewSize, previewY + previewSize, 0xFF000000 | s.colorValue);
                Gui.drawRect(previewX - 1, previewY - 1, previewX + previewSize + 1, previewY, 0xFF404040);
                Gui.drawRect(previewX - 1, previewY + previewSize, previewX + previewSize + 1, previewY + previewSize + 1, 0xFF404040);
                Gui.drawRect(previewX - 1, previewY - 1, previewX, previewY + previewSize + 1, 0xFF404040);
                Gui.drawRect(previewX + previewSize, previewY - 1, previewX + previewSize + 1, previewY + previewSize + 1, 0xFF404040);

                // Hex value
                if (GuiClickUI.fontNormal != null) {
                    GuiClickUI.fontNormal.drawString("HEX", previewX, previewY + previewSize + 8, 0xFF9A9A9A);
                    // Pads to six uppercase digits, so 0xFF becomes #0000FF.
                    String hex = "#" + String.format("%06X", s.colorValue);
                    GuiClickUI.fontNormal.drawString(hex, previewX, previewY + previewSize + 18, 0xFFFFFFFF);
                }
            }
            
            cy += sh;
        }
    }

    /**
     * Handles a click on an open color picker; a click outside it closes it.
     */
    public boolean handleColorPickerClick(int mouseX, int mouseY, int button, int gY) {
        if (!settingsOpen || settings == null) return false;
        
        int x = parent.x;
        int y = name.equals("_SETTINGS_DIRECT_") ? gY : (gY + height);
        
        int cy = 0;
        for (ModuleSettings.Setting s : settings) {
            int sh = (s.type == ModuleSettings.SettingType.SLIDER) ? 14 : 13;
            int cur_y = y + cy;
            
            if (s.type == ModuleSettings.SettingType.COLOR && s.colorPickerOpen) {
                int w = 138;
                int h = 116;
                int pickerX = getColorPickerX(x, w);
                int pickerY = getColorPickerY(cur_y, h);


                // Bounds are inclusive on all four edges, matching the bar and square tests below.
                if (mouseX >= pickerX && mouseX <= pickerX + w && mouseY >= pickerY && mouseY <= pickerY + h) {
                    if (button == 0) { // Left click
                        int barX = pickerX + 6;
                        int barY = pickerY + 6;
                        int barW = w - 12;
                        int barH = 10;
                        if (mouseX >= barX && mouseX <= barX + barW && mouseY >= barY && mouseY <= barY + barH) {
                            draggingColorPicker = s;
                            draggingHue = true;
                            draggingSB = false;
                            updateHueTarget(s, mouseX, barX, barW);
                            // The non-immediate sync moves the displayed color only one easing
                            // step, so the applied color lags the target until a drag or release
                            // snaps it.
                            syncDisplayedColorTowardsTarget(s, false);
                            applyDisplayedColor(s);
                            return true;
                        }

                        int svX = pickerX + 6;
                        int svY = barY + barH + 6;
                        int svSize = 72;
                        if (mouseX >= svX && mouseX <= svX + svSize && mouseY >= svY && mouseY <= svY + svSize) {
                            draggingColorPicker = s;
                            draggingHue = false;
                            draggingSB = true;
                            updateSaturationBrightnessTarget(s, mouseX, mouseY, svX, svY, svSize);
                            syncDisplayedColorTowardsTarget(s, false);
                            applyDisplayedColor(s);
                            return true;
                        }
                    }
                    if (button == 1) {
                        closeColorPicker(s, true);
                    }
                    // Any other click inside the popup is swallowed so it does not reach widgets
                    // beneath it.
                    return true;
                } else if (button == 0 || button == 1) {
                    closeColorPicker(s, true);
                    return true;
                }
            }
            cy += sh;
        }
        return false;
    }

    /**
     * Updates the color of the setting being dragged from the mouse position.
     */
    public void handleColorPickerDrag(int mouseX, int mouseY, int gY) {
        // Does nothing unless a click on a picker started a drag; the geometry is recomputed the
        // same way as in handleColorPickerClick.
        if (draggingColorPicker == null) return;
        
        int x = parent.x;
        int y = name.equals("_SETTINGS_DIRECT_") ? gY : (gY + height);
        
        int cy = 0;
        for (ModuleSettings.Setting s : settings) {
            int sh = (s.type == ModuleSettings.SettingType.SLIDER) ? 14 : 13;
            int cur_y = y + cy;
            
            // Rows before the dragged setting only advance the y offset.
            if (s != draggingColorPicker) {
                cy += sh;
                continue;
            }
            
            int w = 138;
            int h = 116;
            int pickerX = getColorPickerX(x, w);
            int pickerY = getColorPickerY(cur_y, h);

            int barX = pickerX + 6;
            int barY = pickerY + 6;
            int barW = w - 12;
            int barH = 10;

            if (draggingHue) {
                updateHueTarget(s, mouseX, barX, barW);
            } else if (draggingSB) {
                int svX = pickerX + 6;
                int svY = barY + barH + 6;
                int svSize = 72;
                updateSaturationBrightnessTarget(s, mouseX, mouseY, svX, svY, svSize);
            }
            // During a drag the display snaps straight to the target so the color follows the
            // mouse without easing.
            s.displayHue = s.hue;
            s.displaySaturation = s.saturation;
            s.displayBrightness = s.brightness;
            applyDisplayedColor(s);

            break;
        }
    }

    /**
     * Snaps and applies the final color and saves the config once per drag; with no active drag it
     * only resets the flags.
     */
    public void releaseColorPickerDrag() {
        if (draggingColorPicker != null) {
            draggingColorPicker.displayHue = draggingColorPicker.hue;
            draggingColorPicker.displaySaturation = draggingColorPicker.saturation;
            draggingColorPicker.displayBrightness = draggingColorPicker.brightness;
            applyDisplayedColor(draggingColorPicker);
            ClientConfig.saveConfig();
        }
        draggingColorPicker = null;
        draggingHue = false;
        draggingSB = false;
    }

    /**
     * hue = (mouseX - barX) / (barW - 1), clamped to 0..1. With barW 126, a mouse 25 pixels right
     * of barX gives 25 / 125 = 0.2; Math.max(1, ...) keeps the divisor positive.
     */
    private void updateHueTarget(ModuleSettings.Setting s, int mouseX, int barX, int barW) {
        float relX = mouseX - barX;
        s.hue = Math.max(0.0F, Math.min(1.0F, relX / Math.max(1, (barW - 1))));
    }

    /**
     * Brightness is inverted so the top row is 1 and the bottom row is 0; with svSize 72, relY 71
     * gives brightness 0 and relX 71 gives saturation 1.
     */
    private void updateSaturationBrightnessTarget(ModuleSettings.Setting s, int mouseX, int mouseY, int svX, int svY, int svSize) {
        float relX = mouseX - svX;
        float relY = mouseY - svY;
        s.saturation = Math.max(0.0F, Math.min(1.0F, relX / Math.max(1, (svSize - 1))));
        s.brightness = Math.max(0.0F, Math.min(1.0F, 1.0F - (relY / Math.max(1, (svSize - 1)))));
    }

    /**
     * With immediate set the display copies the target; otherwise each call eases it toward the
     * target by a frame-rate scaled factor.
     */
    private void syncDisplayedColorTowardsTarget(ModuleSettings.Setting s, boolean immediate) {
        if (s == null) return;
        if (immediate) {
            s.displayHue = s.hue;
            s.displaySaturation = s.saturation;
            s.displayBrightness = s.brightness;
            return;
        }

        // Async follow based on frame rate
        int fps = FPSModule.instance.getCurrentFPS();
        // A non-positive FPS reading is treated as 60, giving a factor of 0.11.
        if (fps <= 0) fps = 60;
        // Standard speed (0.22 at 30fps) and dilute with fps
        double baseSpeed = 0.22;
        // Up to 30 fps the divisor is clamped to 1 and the factor stays 0.22; above that it is
        // 0.22 * 30 / fps, so 120 fps gives 0.055.
        double speed = baseSpeed / Math.max(1.0, Math.min(9999, fps / 30.0));
        float factor = (float) speed; // Higher fps -> smaller factor
        
        s.displayHue = animateWrapped(s.displayHue, s.hue, factor);
        s.displaySaturation += (s.saturation - s.displaySaturation) * factor;
        s.displayBrightness += (s.brightness - s.displayBrightness) * factor;

        // Easing between values already in 0..1 stays in range; the clamp keeps saturation and
        // brightness valid for HSBtoRGB.
        s.displaySaturation = Math.max(0.0F, Math.min(1.0F, s.displaySaturation));
        s.displayBrightness = Math.max(0.0F, Math.min(1.0F, s.displayBrightness));
    }

    /**
     * Eases hue along the shorter way round the circle. Example: current 0.9, target 0.1, factor
     * 0.22: diff -0.8 becomes 0.2, next is 0.944, and later steps wrap past 1.0 back toward 0.1.
     */
    private float animateWrapped(float current, float target, float factor) {
        float diff = target - current;
        if (diff > 0.5F) diff -= 1.0F;
        if (diff < -0.5F) diff += 1.0F;
        float next = current + diff * factor;
        while (next < 0.0F) next += 1.0F;
        while (next > 1.0F) next -= 1.0F;
        return next;
    }

    /**
     * HSBtoRGB puts full alpha in the top byte; masking keeps colorValue as plain RGB before it is
     * passed to applySetting.
     */
    private void applyDisplayedColor(ModuleSettings.Setting s) {
        s.colorValue = java.awt.Color.HSBtoRGB(s.displayHue, s.displaySaturation, s.displayBrightness) & 0xFFFFFF;
        applySetting(s);
    }

    /**
     * Closes the popup, ends a drag on this setting, snaps the display to the target and applies
     * it, so the saved color equals the chosen one.
     */
    private void closeColorPicker(ModuleSettings.Setting s, boolean save) {
        if (s == null) return;
        s.colorPickerOpen = false;
        if (draggingColorPicker == s) {
            draggingColorPicker = null;
            draggingHue = false;
            draggingSB = false;
        }
        syncDisplayedColorTowardsTarget(s, true);
        applyDisplayedColor(s);
        if (save) ClientConfig.saveConfig();
    }

    /**
     * Prefers the right side of the panel with a 6 pixel gap, then the left, else clamps into a 4
     * pixel screen margin. Example: screen 480, panel at 350 with width 100: right would end at
     * 594, past 476, so the left x 350 - 138 - 6 = 206 is used. A width of 400 is assumed when
     * there is no Minecraft instance.
     */
    private int getColorPickerX(int panelX, int width) {
        Minecraft mc = Minecraft.getMinecraft();
        int screenWidth = 400;
        if (mc != null) screenWidth = GuiClickUI.getScaledResolution().getScaledWidth();

        int rightX = panelX + parent.width + 6;
        if (rightX + width <= screenWidth - 4) return rightX;

        int leftX = panelX - width - 6;
        if (leftX >= 4) return leftX;

        return Math.max(4, Math.min(rightX, screenWidth - width - 4));
    }

    /**
     * Top-aligns with the setting row but moves up to keep a 4 pixel bottom margin, never above y
     * 4. Example: room height 250 and anchor 200 give min(200, 250 - 116 - 4) = 130.
     */
    private int getColorPickerY(int anchorY, int height) {
        Minecraft mc = Minecraft.getMinecraft();
        int screenHeight = 300;
        if (mc != null) screenHeight = GuiClickUI.roomHeight(GuiClickUI.getScaledResolution());
        return Math.max(4, Math.min(anchorY, screenHeight - height - 4));
    }

    /**
     * Sends a key to the first listening bind setting, which then stops the loop, or to focused
     * text settings.
     */
    public void keyTyped(char typedChar, int keyCode) {
        if (settingsOpen && settings != null) {
            for (ModuleSettings.Setting s : settings) {
                if (s.type == ModuleSettings.SettingType.BIND && s.isListening) {
                    // Escape or Delete clears the bind to key code 0 instead of binding those
                    // keys.
                    if (keyCode == Keyboard.KEY_ESCAPE || keyCode == Keyboard.KEY_DELETE) {
                        s.keyCode = 0;
                    } else {
                        s.keyCode = keyCode;
                    }
                    s.isListening = false;
                    applySetting(s);
                    ClientConfig.saveConfig();
                    break;
                } else if (s.type == ModuleSettings.SettingType.TEXT && s.isFocused) {
                    if (keyCode == Keyboard.KEY_BACK) {
                        if (s.textValue != null && s.textValue.length() > 0) {
                            s.textValue = s.textValue.substring(0, s.textValue.length() - 1);
                        }
                    } else if (keyCode == Keyboard.KEY_RETURN) {
                        s.isFocused = false;
                        applySetting(s);
                        ClientConfig.saveConfig();
                    } else if (keyCode == Keyboard.KEY_ESCAPE) {
                        s.isFocused = false;
                        if (s.parentModule.equals("Chat") && s.name.equals("Hide Key")) s.textValue = ChatHideManager.getInstance().getHideKey();
                    } else if (net.minecraft.util.ChatAllowedCharacters.isAllowedCharacter(typedChar)) {
                        if (s.textValue == null) s.textValue = "";
                        // Text is capped at 20 characters; further allowed characters are ignored.
                        if (s.textValue.length() < 20) s.textValue += typedChar;
                    }
                }
            }
        }
    }

    /*
     * Handles mouse clicks for one module row of a click GUI panel. That row holds a title line and an
     * expandable list of settings, plus a mode dropdown and a color picker. Every hit test is
     * recomputed per call from parent.x, parent.width and the caller's offsetY, by walking the
     * settings with fixed row heights: 13, or 14 for sliders and text fields. Clicks on settings are
     * ignored while settingsHeight is still animating below targetSettingsHeight. Changed values go
     * through applySetting and are persisted with ClientConfig.saveConfig. isClickInside reuses the
     * same geometry to report whether a point falls on this button.
     */

    /**
     * offsetY is the top of this button's row. The checks run in a fixed order: an open color
     * picker, then a listening key bind, then the direct-settings layout, then the title, then the
     * settings. Each stage returns once it handles the click, so the earlier stages take priority.
     */
    public void mouseClicked(int mouseX, int mouseY, int button, int offsetY) {
        int px = parent.x;
        int py = offsetY;

        // 检查颜色取色面板（优先拦截，因为取色面板悬浮在最上层）
        if (settings != null) {
            for (ModuleSettings.Setting s : settings) {
                if (s.type == ModuleSettings.SettingType.COLOR && s.colorPickerOpen) {
                    // Only the first open picker is offered the click. If it does not consume it,
                    // the loop breaks and normal handling continues.
                    if (handleColorPickerClick(mouseX, mouseY, button, offsetY)) {
                        return;
                    }
                    break;
                }
            }
        }

        // 检查是否有正在监听按键的设置
        if (settings != null) {
            for (ModuleSettings.Setting s : settings) {
                if (s.type == ModuleSettings.SettingType.BIND && s.isListening) {
                    // Mouse buttons are stored offset from -100, so left gives -100 and right
                    // gives -99. Any click while a bind listens is captured here and goes nowhere
                    // else.
                    s.keyCode = -100 + button; // 鼠标按键码
                    s.isListening = false;
                    applySetting(s);
                    ClientConfig.saveConfig();
                    return;
                }
            }
        }

        // 特殊处理独立分类模块
        if (name.equals("_SETTINGS_DIRECT_")) {
            // This special button has no title row, so its settings start at offsetY itself. A hit
            // on a row swallows the click for every button, but only a left click acts on it.
            if (settingsOpen && settings != null) {
                if (settingsHeight < targetSettingsHeight) return;

                int sy = py;
                int offset = 0;
                for (ModuleSettings.Setting s : settings) {
                    int h = 13;
                    if (s.type == ModuleSettings.SettingType.SLIDER) h = 14; // 滑块高度为 14
                    int settingY = sy + offset;
                    if (mouseX >= px && mouseX <= px + parent.width &&
                            mouseY >= settingY && mouseY < settingY + h) {
                        if (button == 0) {
                            handleSettingClick(s);
                            if (s.type != ModuleSettings.SettingType.COLOR) {
                                ClientConfig.saveConfig();
                            }
                        }
                        return;
                    }
                    offset += h;
                }
            }
            return;
        }

        // 模块标题点击检测
        if (mouseX >= px && mouseX <= px + parent.width &&
                mouseY >= py && mouseY < py + height) {
            // Left click toggles the module unless it is unavailable. Right click only expands
            // when there is at least one setting.
            if (button == 0 && !isUnavailableModule()) {
                // 左键：切换模块
                toggle();
            } else if (button == 1 && settings != null && !settings.isEmpty()) {
                // 右键：展开/折叠设置
                settingsOpen = !settingsOpen;
            }
            return;
        }

        // 设置点击检测
        if (settingsOpen && settings != null) {
            // Rows are not clickable until the expand animation has reached its target height.
            if (settingsHeight < targetSettingsHeight) return;

            // Normal buttons lay out their settings below the title row.
            int sy = py + height;
            int offset = 0;

            for (ModuleSettings.Setting s : settings) {
                int h = 13;
                if (s.type == ModuleSettings.SettingType.SLIDER) h = 14; // 滑块高度为 14

                int settingY = sy + offset;

                // 检查是否点击了设置主区域
                if (mouseX >= px && mouseX <= px + parent.width &&
                        mouseY >= settingY && mouseY < settingY + h) {

                    // A drag already in progress on another slider blocks clicks on this row.
                    if (activeSlider != null && activeSlider != s) {
                        return;
                    }

                    // 对于滑块，只响应左键
                    if (s.type == ModuleSettings.SettingType.SLIDER) {
                        if (button != 0) return;

                        int pad = 4;
                        int s_x1 = px + pad;
                        int s_x2 = px + parent.width - pad;
                        int s_w = s_x2 - s_x1;
                        int trackH = 10;
                        // The track fills the bottom 10 px of the 14 px row, with 1 px below it.
                        // For settingY = 100 this gives trackY = 103, so the track spans 103..113.
                        // Clicks elsewhere in the row are consumed without effect.
                        int trackY = settingY + h - trackH - 1;

                        // 检查是否点击了滑块区域
                        if (mouseX >= s_x1 && mouseX <= s_x2 && mouseY >= trackY && mouseY <= trackY + trackH) {
                            activeSlider = s;
                            s.dragging = true;

                            // Worked example: px = 0 and width = 100 give s_x1 = 4 and s_w = 92.
                            // mouseX = 50 then gives pct = 46/92 = 0.5, and with min 0, max 10 the
                            // value is 5.0.
                            float pct = (float) (mouseX - s_x1) / s_w;
                            pct = Math.min(1.0f, Math.max(0.0f, pct));
                            double val = s.min + (s.max - s.min) * pct;

                            if (s.step > 0) {
                                val = Math.round(val / s.step) * s.step;
                            }

                            // Clamping again is needed after snapping, because rounding to the
                            // step can leave the range. With min 0, max 10, step 4, a value of 10
                            // rounds to 3*4 = 12 and is clamped back to 10.
                            if (val < s.min) val = s.min;
                            if (val > s.max) val = s.max;

                            s.sliderValue = val;
                            applySetting(s);
                        }
                        return;
                    }

                    // Text fields take focus on any mouse button, not only the left one.
                    if (s.type == ModuleSettings.SettingType.TEXT) {
                        handleSettingClick(s);
                        ClientConfig.saveConfig();
                        return;
                    }

                    if (button == 0) {
                        // 左键：处理设置动作
                        handleSettingClick(s);
                        // Toggling a color picker is not persisted here. handleSettingClick also
                        // returns early for COLOR before it saves.
                        if (s.type != ModuleSettings.SettingType.COLOR) {
                            ClientConfig.saveConfig();
                        }
                    } else if (button == 1 && s.type == ModuleSettings.SettingType.MODE) {
                        // 右键在模式设置上：切换下拉菜单展开/收起
                        if (expandedModeSetting == s) {
                            expandedModeSetting = null;
                            modeDropdownHeight = 0;
                            clearDropDownHoverProgress();
                        } else {
                            expandedModeSetting = s;
                            modeDropdownHeight = 0;
                            clearDropDownHoverProgress();
                        }
                    }
                    return;
                }

                // 检查是否点击了模式下拉菜单区域
                if (expandedModeSetting != null && expandedModeSetting.modes != null) {
                    int dhTarget = (int) modeDropdownHeight;
                    if (dhTarget > 0) {
                        int expSetY = -1;
                        int checkSy = sy;
                        for (ModuleSettings.Setting ss : settings) {
                            int checkH = 13;
                            if (ss.type == ModuleSettings.SettingType.SLIDER) checkH = 14;
                            if (ss == expandedModeSetting) {
                                expSetY = checkSy;
                                break;
                            }
                            checkSy += checkH;
                        }

                        if (expSetY != -1) {
                            // The dropdown begins 13 px below the top of its setting row.
                            int ddY = expSetY + 13;
                            // 下拉菜单展开动画完成后才响应点击
                            if (mouseX >= px && mouseX <= px + parent.width &&
                                    mouseY >= ddY && mouseY < ddY + dhTarget
                                    && modeDropdownHeight >= modeDropdownTargetHeight) {
                                if (button == 0) {
                                    int itemH = 15;
                                    // Items are 15 px tall, so mouseY = ddY + 32 gives idx 2, the
                                    // third mode. The bounds check ignores clicks below the last
                                    // item.
                                    int idx = (mouseY - ddY) / itemH;
                                    if (idx >= 0 && idx < expandedModeSetting.modes.size()) {
                                        expandedModeSetting.currentMode = expandedModeSetting.modes.get(idx);
                                        applySetting(expandedModeSetting);
                                        ClientConfig.saveConfig();
                                        expandedModeSetting = null;
                                        modeDropdownHeight = 0;
                                        clearDropDownHoverProgress();
                                    }
                                }
                                else if (button == 1) {
                                    // Right-clicking inside the open dropdown closes it without
                                    // changing the mode.
                                    expandedModeSetting = null;
                                    modeDropdownHeight = 0;
                                    clearDropDownHoverProgress();
                                }
                                return;
                            }
                        }
                    }
                }

                offset += h;
                if (s.type == ModuleSettings.SettingType.MODE && expandedModeSetting == s && s.modes != null) offset += (int) modeDropdownHeight;

            }
            return;
        }
    }

    /**
     * Reports whether any COLOR setting of this button has its picker open.
     */
    public boolean hasOpenColorPicker() {
        if (settings == null) return false;
        for (ModuleSettings.Setting s : settings) {
            if (s.type == ModuleSettings.SettingType.COLOR && s.colorPickerOpen) {
                return true;
            }
        }
        return false;
    }

    /**
     * The title area always counts as inside, but the settings area counts only when fully
     * expanded. The title test runs at offsetY even for the direct-settings button.
     */
    public boolean isClickInside(int mouseX, int mouseY, int offsetY) {
        int px = parent.x;
        int py = offsetY;

        // 标题区域
        if (mouseX >= px && mouseX <= px + parent.width &&
                mouseY >= py && mouseY < py + height) {
            return true;
        }

        // 设置区域（如果展开）
        if (settingsOpen && settings != null) {
            if (settingsHeight < targetSettingsHeight) return false;

            int sy = name.equals("_SETTINGS_DIRECT_") ? py : py + height;
            int offset = 0;
            for (ModuleSettings.Setting s : settings) {
                int h = 13;
                if (s.type == ModuleSettings.SettingType.SLIDER) h = 14;

                int settingY = sy + offset;
                if (mouseX >= px && mouseX <= px + parent.width &&
                        mouseY >= settingY && mouseY < settingY + h) {
                    return true;
                }

                // 检查颜色取色面板区域
                if (s.type == ModuleSettings.SettingType.COLOR && s.colorPickerOpen) {
                    // The picker is a 138 by 116 box, positioned by getColorPickerX and
                    // getColorPickerY relative to the panel x and this row's y.
                    int pickerW = 138;
                    int pickerH = 116;
                    int pickerX = getColorPickerX(px, pickerW);
                    int pickerY = getColorPickerY(settingY, pickerH);
                    if (mouseX >= pickerX && mouseX <= pickerX + pickerW &&
                            mouseY >= pickerY && mouseY <= pickerY + pickerH) {
                        return true;
                    }
                }

                offset += h;

                // Here the open dropdown's current height is added to offset, so rows after it are
                // tested lower down.
                if (s.type == ModuleSettings.SettingType.MODE && expandedModeSetting == s && s.modes != null) {
                    int dh = (int) modeDropdownHeight;
                    if (dh > 0) {
                        int ddY = settingY + 13;
                        if (mouseX >= px && mouseX <= px + parent.width &&
                                mouseY >= ddY && mouseY < ddY + dh) {
                            return true;
                        }
                        offset += dh;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Hit test for a title-height row at y. The right edge is inclusive and the bottom edge is
     * exclusive, matching the checks above.
     */
    private boolean isHovered(int mouseX, int mouseY, int y) {
        int px = parent.x;
        return mouseX >= px && mouseX <= px + parent.width &&
                mouseY >= y && mouseY < y + height;
    }


    /**
     * TEXT gives exclusive focus, and BIND toggles listening. COLOR closes the other pickers and
     * toggles its own without saving. MODE cycles forward, CHECKBOX flips, and ACTION runs its
     * action. Every type except TEXT and COLOR then saves the config.
     */
    private void handleSettingClick(ModuleSettings.Setting setting) {
        if (setting.type == ModuleSettings.SettingType.TEXT) {
            for (ModuleSettings.Setting s : settings) {
                if (s.type == ModuleSettings.SettingType.TEXT) {
                    s.isFocused = false;
                }
            }
            setting.isFocused = true;
            return;
        }

        if (setting.type == ModuleSettings.SettingType.BIND) {
            setting.isListening = !setting.isListening;
        } else if (setting.type == ModuleSettings.SettingType.COLOR) {
            if (settings != null) {
                for (ModuleSettings.Setting s : settings) {
                    if (s.type == ModuleSettings.SettingType.COLOR && s != setting) {
                        closeColorPicker(s, false);
                    }
                }
            }

            setting.colorPickerOpen = !setting.colorPickerOpen;
            if (setting.colorPickerOpen) {
                syncDisplayedColorTowardsTarget(setting, true);
            } else {
                closeColorPicker(setting, true);
            }

            return;
        } else if (setting.type == ModuleSettings.SettingType.MODE) {
            // 切换模式
            int idx = setting.modes.indexOf(setting.currentMode);
            // Wraps to the first mode: with modes [A, B, C] and current C, idx goes 2, then 3,
            // then 0, giving A. A current mode missing from the list gives indexOf -1, which also
            // becomes 0.
            idx++;
            if (idx >= setting.modes.size()) idx = 0;
            setting.currentMode = setting.modes.get(idx);
            applySetting(setting);
        } else if (setting.type == ModuleSettings.SettingType.CHECKBOX) {
            // 切换复选框
            setting.checkValue = !setting.checkValue;
            applySetting(setting);
        } else if (setting.type == ModuleSettings.SettingType.ACTION) {
            // 执行动作
            if (setting.action != null) setting.action.run();
        }

        ClientConfig.saveConfig();
    }

    /**
     * Returns the Chinese font when it is loaded and the text contains any character in
     * U+4E00..U+9FFF. Otherwise, including for null text, it returns the normal font.
     */
    private static FontUtil fontForText(String text) {
        if (text != null && GuiClickUI.fontChinese != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c >= '\u4e00' && c <= '\u9fff') {
                    return GuiClickUI.fontChinese;
                }
            }
        }
        return GuiClickUI.fontNormal;
    }

    /*
     * Refreshes one entry of a settings panel from the current state of the feature it belongs to. The
     * single method takes a ModuleSettings.Setting and matches on its parentModule and name strings.
     * It copies the matching value from a module's static field or singleton instance into the
     * setting's checkValue, sliderValue, currentMode or textValue, or passes it to
     * setColorSettingValue. ModuleRegistry is asked first, then a few Chat cases return early, and
     * after that three separate if/else-if chains run one after another in the same call. A few
     * branches, ArmorStatus above all, copy the other way, from the setting into the module.
     */

    /**
     * Matches on parentModule, then on name, and in many branches on type as well, so each chain
     * writes at most one field of the setting. Name tests use String.equals, which is exact and
     * case-sensitive, so a label that differs by one letter falls through every branch and the
     * setting is left unchanged. A name that matches but has the wrong type fails the whole
     * else-if test. It then drops to later branches, which test other names, so nothing is
     * written. The three chains are independent, so a module can be handled in more than one of
     * them, as Particles is.
     */
    private void updateSettingDisplay(ModuleSettings.Setting setting) {
        // Snapshot of the mode the panel held on entry, taken before any branch can overwrite it.
        // The MotionBlur OFF check and the ArmorStatus Style and Text Color branches read this
        // copy, not setting.currentMode, so they see the value from before this call.
        String currentMode = setting.currentMode;
        
        // When the registry reports that it has synced this setting, every mapping below is
        // skipped. A setting handled there never reaches the hand-written branches, even if its
        // module is listed in them.
        if (ModuleRegistry.syncSetting(setting)) {
            return;
        }

        // Right Side is only synced when it is a checkbox. For any other type this test fails and
        // control falls through to the three chains, none of which name Chat, so the setting is
        // left as it was.
        if (setting.parentModule.equals("Chat") && setting.name.equals("Right Side") && setting.type == ModuleSettings.SettingType.CHECKBOX) {
            // Reads the flag from the Chat singleton rather than from a static field, so
            // Chat.instance must exist by the time the panel refreshes.
            setting.checkValue = Chat.instance.rightSide;
            return;
        }

        // Every Hide Key setting stops here whatever its type or focus, so no later branch ever
        // touches it.
        if (setting.parentModule.equals("Chat") && setting.name.equals("Hide Key")) {
            // Skipping the refresh while the text field has focus stops the stored key from
            // replacing what the user is typing each time the panel updates.
            if (setting.type == ModuleSettings.SettingType.TEXT && !setting.isFocused) {
                ChatHideManager manager = ChatHideManager.getInstance();
                String keyName = manager.getHideKey();
                // Ensure we always set a valid string (never null)
                setting.textValue = (keyName != null && !keyName.isEmpty()) ? keyName : "";
            }
            // Returning here keeps Hide Key out of the three chains that follow, even when the
            // inner test was false and nothing was written.
            return;
        }
        
        // First chain: FPS, CPS, Clock and StatusHUD. FPS reads FPSModule.instance, while CPS,
        // Clock and StatusHUD read static fields directly. None of these four names appears in the
        // later chains, so for them only this block can fire.
        if (setting.parentModule.equals("FPS")) {
            if (setting.name.equals("FPS")) {
                // The checkbox that shares the module's name mirrors whether the module itself is
                // on, not one of its options.
                setting.checkValue = FPSModule.instance.isEnabled;
            } else if (setting.name.equals("Show Background")) {
                setting.checkValue = FPSModule.instance.showBackground;
            } else if (setting.name.equals("Outline")) {
                // There is no stored Outline flag for FPS. The checkbox is derived from
                // backgroundStyle and is ticked only when the style is OUTLINE, so every other
                // style shows it unticked.
                setting.checkValue = (FPSModule.instance.backgroundStyle == FPSModule.BackgroundStyle.OUTLINE);
            } else if (setting.name.equals("Outline Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                // Keeps only the low 24 bits. For example 0x80FF8800 becomes 0x00FF8800, so the
                // colour control receives plain RGB whatever alpha the module stores.
                int colorValue = (FPSModule.instance.outlineColor & 0xFFFFFF); // Strip alpha
                setColorSettingValue(setting, colorValue);
            } else if (setting.name.equals("Display Format") && setting.type == ModuleSettings.SettingType.MODE) {
                FPSModule.DisplayFormat format = FPSModule.instance.displayFormat;
                // Maps each enum constant to its panel label. Any other value, including null,
                // because == never matches null against a constant, falls through to Space.
                setting.currentMode = (format == FPSModule.DisplayFormat.LABEL_BRACKET_VALUE) ? "Bracket" :
                                       (format == FPSModule.DisplayFormat.VALUE_ONLY) ? "Value Only" :
                                       (format == FPSModule.DisplayFormat.LABEL_EQUALS_VALUE) ? "Equals" :
                                       (format == FPSModule.DisplayFormat.LABEL_VALUE_NOSEP) ? "No Separator" :
                                       "Space";
            } else if (setting.name.equals("Value First")) {
                setting.checkValue = FPSModule.instance.valueFirst;
            } else if (setting.name.equals("Value Animation")) {
                setting.checkValue = FPSModule.instance.enableAnimation;
            } else if (setting.name.equals("Animation Speed")) {
                // The slider takes the module's speed value directly, with no scaling or clamping
                // here, so the slider's own range decides how an out-of-range value is shown.
                setting.sliderValue = FPSModule.instance.animationSpeed;
            } else if (setting.name.equals("Label Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                setColorSettingValue(setting, FPSModule.instance.labelColor);
            } else if (setting.name.equals("Value Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                setColorSettingValue(setting, FPSModule.instance.valueColor);
            } else if (setting.name.equals("Scale")) {
                setting.sliderValue = FPSModule.instance.scale;
            }
        } else if (setting.parentModule.equals("CPS")) {
            if (setting.name.equals("Background")) {
                // Background is ticked for every style except NONE, so the checkbox cannot tell
                // which of the other styles is active.
                setting.checkValue = (CPSModule.backgroundStyle != CPSModule.BackgroundStyle.NONE);
            } else if (setting.name.equals("Outline")) {
                // CPS keeps a separate outline flag, unlike FPS and Clock, whose Outline is
                // derived from the background style.
                setting.checkValue = CPSModule.showOutlineOverlay;
            } else if (setting.name.equals("Outline Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                int colorValue = (CPSModule.outlineColor & 0xFFFFFF); // Strip alpha
                setColorSettingValue(setting, colorValue);
            } else if (setting.name.equals("Display Mode")) {
                // name() gives the enum constant's declared identifier, so currentMode holds that
                // exact spelling, with the same case as the constant.
                setting.currentMode = CPSModule.displayMode.name();
            } else if (setting.name.equals("Show Left Click")) {
                setting.checkValue = CPSModule.showLeftClick;
            } else if (setting.name.equals("Show Right Click")) {
                setting.checkValue = CPSModule.showRightClick;
            } else if (setting.name.equals("Show Icon")) {
                setting.checkValue = CPSModule.showIcon;
            } else if (setting.name.equals("Numbers Only")) {
                setting.checkValue = CPSModule.numbersOnly;
            } else if (setting.name.equals("Separator Style")) {
                // Separator Style follows the same pattern as Display Mode: the constant's
                // declared name becomes the mode string.
                setting.currentMode = CPSModule.separatorStyle.name();
            } else if (setting.name.equals("Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                // CPS staticColor is handed over as stored, without the 24-bit mask used for its
                // outline colour just above.
                setColorSettingValue(setting, CPSModule.staticColor);
            } else if (setting.name.equals("Scale")) {
                setting.sliderValue = CPSModule.scale;
            }
        } else if (setting.parentModule.equals("Clock")) {
            if (setting.name.equals("Show Seconds")) {
                setting.checkValue = ClockModule.showSeconds;
            } else if (setting.name.equals("Outline")) {
                // As with FPS, the Clock Outline checkbox is derived from backgroundStyle and is
                // true only for OUTLINE.
                setting.checkValue = (ClockModule.backgroundStyle == ClockModule.BackgroundStyle.OUTLINE);
            } else if (setting.name.equals("Outline Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                int colorValue = (ClockModule.outlineColor & 0xFFFFFF); // Strip alpha
                setColorSettingValue(setting, colorValue);
            } else if (setting.name.equals("Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                // Example: a stored 0xFF00FFFF becomes 0x0000FFFF, leaving just the RGB bits for
                // the colour control.
                int colorValue = (ClockModule.staticColor & 0xFFFFFF); // Strip alpha
                setColorSettingValue(setting, colorValue);
            } else if (setting.name.equals("Scale")) {
                setting.sliderValue = ClockModule.scale;
            }
        } else if (setting.parentModule.equals("StatusHUD")) {
            if (setting.name.equals("Show Potion Icons")) {
                // StatusHUD is read through static fields, so the values are shared by every panel
                // entry that points at it.
                setting.checkValue = StatusHUD.showPotionIcons;
            } else if (setting.name.equals("Hide Potion Name")) {
                setting.checkValue = StatusHUD.hidePotionName;
            } else if (setting.name.equals("Show Background")) {
                setting.checkValue = StatusHUD.showBackground;
            } else if (setting.name.equals("Use Vanilla Potion Color")) {
                setting.checkValue = StatusHUD.useVanillaPotionColor;
            } else if (setting.name.equals("Display Style") && setting.type == ModuleSettings.SettingType.MODE) {
                // The three MODE settings are passed through StatusHUD's normalize helpers, so
                // currentMode receives the helper's output rather than the raw stored string. Only
                // MODE-type settings with these names take this path.
                setting.currentMode = StatusHUD.normalizeDisplayStyle(StatusHUD.displayStyle);
            } else if (setting.name.equals("Time Format") && setting.type == ModuleSettings.SettingType.MODE) {
                setting.currentMode = StatusHUD.normalizeTimeFormat(StatusHUD.timeFormat);
            } else if (setting.name.equals("Name Case") && setting.type == ModuleSettings.SettingType.MODE) {
                setting.currentMode = StatusHUD.normalizeNameCase(StatusHUD.nameCase);
            } else if (setting.name.equals("Outline")) {
                setting.checkValue = StatusHUD.showOutline;
            } else if (setting.name.equals("Outline Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                // StatusHUD outlineColor is passed unmasked here, unlike the bar fill colour
                // further down.
                setColorSettingValue(setting, StatusHUD.outlineColor);
            } else if (setting.name.equals("Background Alpha")) {
                // Alpha is copied straight into the slider value with no conversion between
                // ranges.
                setting.sliderValue = StatusHUD.backgroundAlpha;
            } else if (setting.name.equals("Scale")) {
                setting.sliderValue = StatusHUD.scale;
            } else if (setting.name.equals("Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                setColorSettingValue(setting, StatusHUD.textColor);
            } else if (setting.name.equals("Time Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                setColorSettingValue(setting, StatusHUD.potionTimeColor);
            } else if (setting.name.equals("Bar Fill Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                // Example: 0xCC33AA55 becomes 0x0033AA55, so only red 0x33, green 0xAA and blue
                // 0x55 reach the colour control.
                int colorValue = (StatusHUD.barFillColor & 0xFFFFFF); // Strip alpha channel
                setColorSettingValue(setting, colorValue);
            } else if (setting.name.equals("Independent Layout")) {
                // Last StatusHUD mapping; a StatusHUD setting with any other name passes through
                // this chain untouched.
                setting.checkValue = StatusHUD.independentLayout;
            }
        }
        
        // Second chain, running whatever the first one did: FishingLine through HitColor. It
        // starts with a plain if rather than else-if, so it is evaluated on every call that got
        // past the early returns.
        if (setting.parentModule.equals("FishingLine")) {
            if (setting.name.equals("Show Line")) {
                // FishingLine values come from its singleton instance, so showLine, lineWidth and
                // customColor are read per call, not cached here.
                setting.checkValue = FishingLine.instance.showLine;
            } else if (setting.name.equals("Width")) {
                setting.sliderValue = FishingLine.instance.lineWidth;
            } else if (setting.name.equals("Custom Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                setColorSettingValue(setting, FishingLine.instance.customColor);
            }
        } else if (setting.parentModule.equals("Particles")) {
            if (setting.name.equals("Amount")) {
                setting.sliderValue = ParticleModule.multiplier;
            } else if (setting.name.equals("Size")) {
                setting.sliderValue = ParticleModule.size;
            }
        } else if (setting.parentModule.equals("DebugBoxes")) {
            // DebugBoxes dispatches on type first and on name second, so each name is found only
            // under its own setting type. Show Fill, for example, is read only when the setting is
            // a checkbox, and a slider with that name would match nothing.
            if (setting.type == ModuleSettings.SettingType.CHECKBOX) {
                if (setting.name.equals("Show Players")) {
                    setting.checkValue = DebugBoxesModule.showPlayers;
                } else if (setting.name.equals("Show Arrows")) {
                    setting.checkValue = DebugBoxesModule.showArrows;
                } else if (setting.name.equals("Show Snowballs")) {
                    setting.checkValue = DebugBoxesModule.showSnowballs;
                } else if (setting.name.equals("Show Pearls")) {
                    // The panel label says Pearls while the field is showEnderPearls; the mapping
                    // is by the exact label string.
                    setting.checkValue = DebugBoxesModule.showEnderPearls;
                } else if (setting.name.equals("Show Items")) {
                    setting.checkValue = DebugBoxesModule.showItems;
                } else if (setting.name.equals("Show Mobs")) {
                    setting.checkValue = DebugBoxesModule.showMobs;
                } else if (setting.name.equals("Show Animals")) {
                    setting.checkValue = DebugBoxesModule.showAnimals;
                } else if (setting.name.equals("Show Self")) {
                    setting.checkValue = DebugBoxesModule.showSelf;
                } else if (setting.name.equals("Show Item Names")) {
                    setting.checkValue = DebugBoxesModule.showItemNames;
                } else if (setting.name.equals("Show Name Background")) {
                    setting.checkValue = DebugBoxesModule.showNameBackground;
                } else if (setting.name.equals("Highlight Valuable")) {
                    setting.checkValue = DebugBoxesModule.highlightValuable;
                } else if (setting.name.equals("Show Fill")) {
                    setting.checkValue = DebugBoxesModule.showFill;
                } else if (setting.name.equals("Ignore Depth")) {
                    setting.checkValue = DebugBoxesModule.ignoreDepth;
                }
            } else if (setting.type == ModuleSettings.SettingType.MODE) {
                if (setting.name.equals("Item Name Display")) {
                    // Both MODE settings take the module's stored strings directly, so currentMode
                    // shows exactly what DebugBoxesModule holds.
                    setting.currentMode = DebugBoxesModule.itemNameDisplay;
                } else if (setting.name.equals("Item Name Style")) {
                    setting.currentMode = DebugBoxesModule.itemNameStyle;
                }
            } else if (setting.type == ModuleSettings.SettingType.SLIDER) {
                if (setting.name.equals("Line Width")) {
                    // Slider values are copied as they are stored; DebugBoxes and
                    // SpecialBlockOutline both have a Line Width and a Fill Alpha, kept apart only
                    // by parentModule.
                    setting.sliderValue = DebugBoxesModule.lineWidth;
                } else if (setting.name.equals("Fill Alpha")) {
                    setting.sliderValue = DebugBoxesModule.fillAlpha;
                } else if (setting.name.equals("Name Scale")) {
                    setting.sliderValue = DebugBoxesModule.nameScale;
                } else if (setting.name.equals("Name Height")) {
                    setting.sliderValue = DebugBoxesModule.nameHeight;
                } else if (setting.name.equals("Name Background Alpha")) {
                    setting.sliderValue = DebugBoxesModule.nameBackgroundAlpha;
                }
            } else if (setting.type == ModuleSettings.SettingType.COLOR) {
                if (setting.name.equals("Player Color")) {
                    // Colour settings here are passed without masking, so whatever bits the module
                    // stores go to setColorSettingValue.
                    setColorSettingValue(setting, DebugBoxesModule.playerColor);
                } else if (setting.name.equals("Arrow Color")) {
                    setColorSettingValue(setting, DebugBoxesModule.arrowColor);
                } else if (setting.name.equals("Snowball Color")) {
                    setColorSettingValue(setting, DebugBoxesModule.snowballColor);
                } else if (setting.name.equals("Pearl Color")) {
                    setColorSettingValue(setting, DebugBoxesModule.pearlColor);
                } else if (setting.name.equals("Item Color")) {
                    setColorSettingValue(setting, DebugBoxesModule.itemColor);
                } else if (setting.name.equals("Mob Color")) {
                    setColorSettingValue(setting, DebugBoxesModule.mobColor);
                } else if (setting.name.equals("Animal Color")) {
                    setColorSettingValue(setting, DebugBoxesModule.animalColor);
                } else if (setting.name.equals("Item Name Color")) {
                    setColorSettingValue(setting, DebugBoxesModule.itemNameColor);
                } else if (setting.name.equals("Valuable Name Color")) {
                    setColorSettingValue(setting, DebugBoxesModule.valuableNameColor);
                } else if (setting.name.equals("Name Background Color")) {
                    setColorSettingValue(setting, DebugBoxesModule.nameBackgroundColor);
                }
            }
        } else if (setting.parentModule.equals("SpecialBlockOutline")) {
            // Same type-then-name dispatch as DebugBoxes: checkboxes, sliders and colours are each
            // looked up only among names of their own type.
            if (setting.type == ModuleSettings.SettingType.CHECKBOX) {
                if (setting.name.equals("Show Web")) {
                    setting.checkValue = SpecialBlockOutlineModule.showWeb;
                } else if (setting.name.equals("Show Flint Fire")) {
                    setting.checkValue = SpecialBlockOutlineModule.showFlintFire;
                } else if (setting.name.equals("Show Torch Fire")) {
                    setting.checkValue = SpecialBlockOutlineModule.showTorchFire;
                } else if (setting.name.equals("Show Fill")) {
                    setting.checkValue = SpecialBlockOutlineModule.showFill;
                }
            } else if (setting.type == ModuleSettings.SettingType.SLIDER) {
                if (setting.name.equals("Line Width")) {
                    setting.sliderValue = SpecialBlockOutlineModule.lineWidth;
                } else if (setting.name.equals("Fill Alpha")) {
                    setting.sliderValue = SpecialBlockOutlineModule.fillAlpha;
                }
            } else if (setting.type == ModuleSettings.SettingType.COLOR) {
                if (setting.name.equals("Web Color")) {
                    setColorSettingValue(setting, SpecialBlockOutlineModule.webColor);
                } else if (setting.name.equals("Flint Fire Color")) {
                    setColorSettingValue(setting, SpecialBlockOutlineModule.flintFireColor);
                } else if (setting.name.equals("Torch Fire Color")) {
                    setColorSettingValue(setting, SpecialBlockOutlineModule.torchFireColor);
                }
            }
        } else if (setting.parentModule.equals("AutoText")) {
            if (setting.name.equals("Anti-Spam")) {
                // Anti-Spam is a mode setting fed from a plain string field, so currentMode
                // becomes that string unchanged, including its case.
                setting.currentMode = AutoTextModule.instance.antiSpamMode;
            }
        } else if (setting.parentModule.equals("ChatCopy")) {
            if (setting.name.equals("Strip Player Prefix")) {
                // Only Strip Player Prefix is mapped for ChatCopy; other ChatCopy settings are
                // left as they are.
                setting.checkValue = ChatCopy.instance.stripPrefix;
            }
        } else if (setting.parentModule.equals("ItemScale")) {
            if (setting.name.equals("Scale")) {
                // Scale and the three offset sliders read from ItemScale.instance, each copied
                // straight into sliderValue.
                setting.sliderValue = ItemScale.instance.scale;
            } else if (setting.name.equals("Offset X")) {
                setting.sliderValue = ItemScale.instance.offsetX;
            } else if (setting.name.equals("Offset Y")) {
                setting.sliderValue = ItemScale.instance.offsetY;
            } else if (setting.name.equals("Offset Z")) {
                setting.sliderValue = ItemScale.instance.offsetZ;
            }
        } else if (setting.parentModule.equals("ProjectileTrail")) {
            if (setting.name.equals("Type")) {
                // The trail type is shown by its enum constant's declared name.
                setting.currentMode = ProjectileTrailModule.instance.currentTrail.name();
            } else if (setting.name.equals("Density")) {
                // Density is read from particleDensity; OnHitParticles also has a Density slider,
                // kept apart by parentModule.
                setting.sliderValue = ProjectileTrailModule.instance.particleDensity;
            } else if (setting.name.equals("Enable Arrow")) {
                setting.checkValue = ProjectileTrailModule.instance.enableArrow;
            } else if (setting.name.equals("Enable Snowball")) {
                setting.checkValue = ProjectileTrailModule.instance.enableSnowball;
            } else if (setting.name.equals("Enable Egg")) {
                setting.checkValue = ProjectileTrailModule.instance.enableEgg;
            } else if (setting.name.equals("Enable Ender Pearl")) {
                setting.checkValue = ProjectileTrailModule.instance.enableEnderPearl;
            } else if (setting.name.equals("Enable Fish Hook")) {
                setting.checkValue = ProjectileTrailModule.instance.enableFishHook;
            }
        } else if (setting.parentModule.equals("OnHitParticles")) {
            if (setting.name.equals("Amount")) {
                // OnHitParticles sliders are filled from counts and speeds on the singleton;
                // integer fields, if any, widen to the slider's type on assignment.
                setting.sliderValue = OnHitParticlesModule.instance.particleCount;
            } else if (setting.name.equals("Spread")) {
                setting.sliderValue = OnHitParticlesModule.instance.spread;
            } else if (setting.name.equals("Vertical Speed")) {
                setting.sliderValue = OnHitParticlesModule.instance.verticalSpeed;
            } else if (setting.name.equals("Diamond Count")) {
                setting.sliderValue = OnHitParticlesModule.instance.diamondCount;
            } else if (setting.name.equals("Blood Cube Count")) {
                setting.sliderValue = OnHitParticlesModule.instance.bloodCubeCount;
            } else if (setting.name.equals("Density")) {
                setting.sliderValue = OnHitParticlesModule.instance.density;
            } else if (setting.name.equals("Effect Type") && setting.type == ModuleSettings.SettingType.MODE) {
                // Effect Type is only synced when the setting is a MODE; any other type with this
                // name falls through and is left unchanged.
                setting.currentMode = OnHitParticlesModule.instance.effectType;
            }
        } else if (setting.parentModule.equals("NoFire")) {
            // The NoFire settings read from EntityFireModule.instance; the parentModule key and
            // the class name are not the same.
            if (setting.name.equals("Remove Entity Fire")) {
                setting.checkValue = EntityFireModule.instance.removeEntityFire;
            } else if (setting.name.equals("Low Entity Fire")) {
                setting.checkValue = EntityFireModule.instance.lowEntityFire;
            } else if (setting.name.equals("Entity Fire Height")) {
                setting.sliderValue = EntityFireModule.instance.entityFireHeight;
            } else if (setting.name.equals("Entity Fire Scale")) {
                setting.sliderValue = EntityFireModule.instance.entityFireScale;
            } else if (setting.name.equals("Show View Fire")) {
                // The View Fire labels map to the firstPerson fields.
                setting.checkValue = EntityFireModule.instance.showFirstPersonFire;
            } else if (setting.name.equals("Low View Fire")) {
                setting.checkValue = EntityFireModule.instance.lowFirstPersonFire;
            }
        } else if (setting.parentModule.equals("HitColor")) {
            if (setting.name.equals("Custom Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                // The three float components are scaled to 0 to 255, truncated toward zero and
                // packed as 0xRRGGBB. Example: red 1.0, green 0.5, blue 0.0 gives 255, 127 and 0,
                // so 0xFF7F00; 0.5 becomes 127 because the cast truncates 127.5.
                int colorValue = ((int)(HitColorModule.instance.red * 255.0f) << 16) |
                                 ((int)(HitColorModule.instance.green * 255.0f) << 8) |
                                 (int)(HitColorModule.instance.blue * 255.0f);
                setColorSettingValue(setting, colorValue);
            } else if (setting.name.equals("Alpha")) {
                // Alpha is kept as its own slider rather than packed into the colour above, which
                // carries only RGB.
                setting.sliderValue = HitColorModule.instance.alpha;
            }
        }
        // Third chain, again independent of the two above: NameSpoof through ValuableItems. Like
        // the second it opens with a plain if, so it runs even when an earlier chain already
        // matched.
        if (setting.parentModule.equals("NameSpoof") && setting.name.equals("Name")) {
            // Don't overwrite the text while the user is editing it
            if (setting.type == ModuleSettings.SettingType.TEXT && !setting.isFocused) {
                // A null spoof name leaves the text field as it was instead of writing null into
                // it.
                if (Minecraft.NAMESPOOF_NAME != null) {
                    setting.textValue = Minecraft.NAMESPOOF_NAME;
                }
            }
        } else if (setting.parentModule.equals("MotionBlur") && setting.name.equals("Style")) {
            // While MotionBlur is off, Style shows OFF. A null snapshot is left alone, and a mode
            // that already reads OFF is not rewritten.
            if (!MotionBlur.instance.isEnabled) {
                // When disabled, show "OFF"
                if (currentMode != null && !currentMode.equals("OFF")) {
                    setting.currentMode = "OFF";
                }
            } else if (MotionBlur.instance.mode != null) {
                // Map internal mode names to display names
                boolean found = false;
                // Searches the setting's own mode list ignoring case, so the stored internal name
                // is shown with the list's spelling. For example a stored lunar selects the list
                // entry Lunar. The first match wins and the loop stops.
                for (String mode : setting.modes) {
                    if (mode.equalsIgnoreCase(MotionBlur.instance.mode)) {
                        setting.currentMode = mode;
                        found = true;
                        break;
                    }
                }
                // Fallbacks when no listed mode matched
                if (!found && MotionBlur.instance.mode.equalsIgnoreCase("tortaren")) {
                    setting.currentMode = "TortaRen";
                }
                if (!found && MotionBlur.instance.mode.equalsIgnoreCase("lunar")) {
                    setting.currentMode = "Lunar";
                }
                if (!found && MotionBlur.instance.mode.equalsIgnoreCase("milltina")) {
                    setting.currentMode = "Milltina";
                }
            }
        } else if (setting.parentModule.equals("MotionBlur") && setting.type == ModuleSettings.SettingType.SLIDER) {
            if (setting.name.equals("Badlion Amount")) {
                setting.sliderValue = MotionBlur.instance.badlionAmount;
            } else if (setting.name.equals("Lunar Amount")) {
                setting.sliderValue = MotionBlur.instance.lunarAmount;
            } else if (setting.name.equals("CB Amount")) {
                setting.sliderValue = MotionBlur.instance.tortarenAmount;
            } else if (setting.name.equals("Milltina Amount")) {
                setting.sliderValue = MotionBlur.instance.milltinaAmount;
            }
        } else if (setting.parentModule.equals("Weather")) {
            if (setting.name.equals("Mode")) {
                // Only the codes 0, 1 and 2 are mapped. Any other weatherMode leaves currentMode
                // as it was, so the panel keeps its last label.
                if (WeatherModule.weatherMode == 0) {
                    setting.currentMode = "Clear";
                } else if (WeatherModule.weatherMode == 1) {
                    setting.currentMode = "Rain";
                } else if (WeatherModule.weatherMode == 2) {
                    setting.currentMode = "Snow";
                }
            } else if (setting.name.equals("Force Indoor")) {
                setting.checkValue = WeatherModule.forceIndoor;
            } else if (setting.name.equals("Particle Density")) {
                // The density slider reads particleMultiplier; the label and field names differ,
                // and the mapping is by label.
                setting.sliderValue = WeatherModule.particleMultiplier;
            } else if (setting.name.equals("Snow Size")) {
                setting.sliderValue = WeatherModule.snowSize;
            } else if (setting.name.equals("Snow Speed")) {
                setting.sliderValue = WeatherModule.snowSpeed;
            }
        } else if (setting.parentModule.equals("PackDisplay")) {
            if (setting.name.equals("PackDisplay")) {
                // As with FPS, the checkbox named after the module mirrors whether the module is
                // enabled.
                setting.checkValue = PackDisplayModule.instance.isEnabled;
            } else if (setting.name.equals("Show Pack Name")) {
                setting.checkValue = PackDisplayModule.instance.showPackName;
            } else if (setting.name.equals("Show Pack Icon")) {
                setting.checkValue = PackDisplayModule.instance.showPackIcon;
            } else if (setting.name.equals("Show Full Name")) {
                setting.checkValue = PackDisplayModule.instance.showFullName;
            } else if (setting.name.equals("Outline")) {
                setting.checkValue = PackDisplayModule.instance.showOutline;
            } else if (setting.name.equals("Outline Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                // Same 24-bit mask as elsewhere: 0x7F112233 becomes 0x00112233.
                int colorValue = (PackDisplayModule.instance.outlineColor & 0xFFFFFF);
                setColorSettingValue(setting, colorValue);
            } else if (setting.name.equals("Scale")) {
                setting.sliderValue = PackDisplayModule.instance.scale;
            } else if (setting.name.equals("Background Alpha")) {
                setting.sliderValue = PackDisplayModule.instance.backgroundAlpha;
            } else if (setting.name.equals("Background Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                // PackDisplay's background colour is passed unmasked, while Address below masks
                // its own.
                setColorSettingValue(setting, PackDisplayModule.instance.backgroundColor);
            }
        } else if (setting.parentModule.equals("Address")) {
            if (setting.name.equals("Address")) {
                // Address follows the same layout as PackDisplay: an enable checkbox named after
                // the module, then icon, background, outline, scale and alpha.
                setting.checkValue = AddressModule.instance.isEnabled;
            } else if (setting.name.equals("Show Icon")) {
                setting.checkValue = AddressModule.instance.showIcon;
            } else if (setting.name.equals("Show Background")) {
                setting.checkValue = AddressModule.instance.showBackground;
            } else if (setting.name.equals("Outline")) {
                setting.checkValue = AddressModule.instance.showOutline;
            } else if (setting.name.equals("Outline Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                int colorValue = (AddressModule.instance.outlineColor & 0xFFFFFF);
                setColorSettingValue(setting, colorValue);
            } else if (setting.name.equals("Scale")) {
                setting.sliderValue = AddressModule.instance.scale;
            } else if (setting.name.equals("Background Alpha")) {
                setting.sliderValue = AddressModule.instance.backgroundAlpha;
            } else if (setting.name.equals("Background Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                // Example: 0x40000000 becomes 0x00000000, so a fully black background reaches the
                // colour control as plain 0.
                int colorValue = (AddressModule.instance.backgroundColor & 0xFFFFFF);
                setColorSettingValue(setting, colorValue);
            }
        } else if (setting.parentModule.equals("Particles")) {
            // Runs after the second chain's Particles branch in the same call, which has just
            // copied ParticleModule.multiplier and size into sliderValue, so these lines write
            // those values back through a float cast.
            if (setting.name.equals("Amount")) {
                ParticleModule.multiplier = (float)setting.sliderValue;
            } else if (setting.name.equals("Size")) {
                ParticleModule.size = (float)setting.sliderValue;
            }
        } else if (setting.parentModule.equals("ShinyPots")) {
            if (setting.name.equals("Red Intensity")) {
                // ShinyPots reads its intensities and multiplier from the singleton into sliders,
                // and its two toggles into checkboxes.
                setting.sliderValue = ShinyPotsModule.instance.redIntensity;
            } else if (setting.name.equals("Blue Intensity")) {
                setting.sliderValue = ShinyPotsModule.instance.blueIntensity;
            } else if (setting.name.equals("Glow Intensity")) {
                setting.sliderValue = ShinyPotsModule.instance.glowIntensity;
            } else if (setting.name.equals("Color Multiplier")) {
                setting.sliderValue = ShinyPotsModule.instance.colorMultiplier;
            } else if (setting.name.equals("Only Health Pots")) {
                setting.checkValue = ShinyPotsModule.instance.onlyHealthPots;
            } else if (setting.name.equals("Speed Potion Glow")) {
                setting.checkValue = ShinyPotsModule.instance.enableSpeedPotionGlow;
            }
        } else if (setting.parentModule.equals("ShinyItem")) {
            if (setting.name.equals("Glow Intensity")) {
                setting.sliderValue = ShinyItemModule.instance.glowIntensity;
            } else if (setting.name.equals("Color Multiplier")) {
                setting.sliderValue = ShinyItemModule.instance.colorMultiplier;
            } else if (setting.name.equals("Full Slot Glow")) {
                setting.checkValue = ShinyItemModule.instance.fullSlotGlow;
            } else if (setting.name.equals("Golden Apple")) {
                setting.checkValue = ShinyItemModule.instance.goldenApple;
            } else if (setting.name.equals("Ench. Golden Apple")) {
                setting.checkValue = ShinyItemModule.instance.enchantedGoldenApple;
            } else if (setting.name.equals("Diamond")) {
                setting.checkValue = ShinyItemModule.instance.diamond;
            } else if (setting.name.equals("Water Bucket")) {
                setting.checkValue = ShinyItemModule.instance.waterBucket;
            } else if (setting.name.equals("Lava Bucket")) {
                setting.checkValue = ShinyItemModule.instance.lavaBucket;
            } else if (setting.name.equals("Empty Bucket")) {
                setting.checkValue = ShinyItemModule.instance.emptyBucket;
            } else if (setting.name.equals("Ender Pearl")) {
                setting.checkValue = ShinyItemModule.instance.enderPearl;
            } else if (setting.name.equals("Mushroom Stew")) {
                setting.checkValue = ShinyItemModule.instance.mushroomStew;
            }
        } else if (setting.parentModule.equals("ShinyTools")) {
            if (setting.name.equals("Custom Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                // Example: 0xFF00FF00 becomes 0x0000FF00 before it reaches the colour control.
                int colorValue = (ShinyToolsModule.instance.customColor & 0xFFFFFF); // Strip alpha
                setColorSettingValue(setting, colorValue);
            } else if (setting.name.equals("Red Intensity")) {
                setting.sliderValue = ShinyToolsModule.instance.redIntensity;
            } else if (setting.name.equals("Glow Intensity")) {
                setting.sliderValue = ShinyToolsModule.instance.glowIntensity;
            } else if (setting.name.equals("Color Multiplier")) {
                setting.sliderValue = ShinyToolsModule.instance.colorMultiplier;
            } else if (setting.name.equals("Only Weapons")) {
                setting.checkValue = ShinyToolsModule.instance.onlyWeapons;
            } else if (setting.name.equals("All Enchanted Items")) {
                setting.checkValue = ShinyToolsModule.instance.allEnchantedItems;
            }
        } else if (setting.parentModule.equals("TimeChange") && setting.name.equals("Time")) {
            // Load static variables into UI
            if (net.minecraft.client.Minecraft.CUSTOM_TIME == 6000L) {
                setting.currentMode = "Day";
            } else if (net.minecraft.client.Minecraft.CUSTOM_TIME == 18000L) {
                setting.currentMode = "Night";
            } else if (net.minecraft.client.Minecraft.CUSTOM_TIME == 13000L) {
                setting.currentMode = "Sunset";
            }
        } else if (setting.parentModule.equals("PlayerESP")) {
            if (setting.name.equals("Color")) {
                // Load static variables into UI
                if (PlayerESPModule.isRainbow) {
                    setting.currentMode = "Rainbow";
                } else if (PlayerESPModule.red == 1.0f && PlayerESPModule.green == 0.0f && PlayerESPModule.blue == 0.0f) {
                    setting.currentMode = "Red";
                } else if (PlayerESPModule.red == 0.0f && PlayerESPModule.green == 1.0f && PlayerESPModule.blue == 0.0f) {
                    setting.currentMode = "Green";
                } else if (PlayerESPModule.red == 0.0f && PlayerESPModule.green == 0.0f && PlayerESPModule.blue == 1.0f) {
                    setting.currentMode = "Blue";
                } else if (PlayerESPModule.red == 1.0f && PlayerESPModule.green == 1.0f && PlayerESPModule.blue == 1.0f) {
                    setting.currentMode = "White";
                }
            } else if (setting.name.equals("Mode")) {
                // Mode copies the module's static string as is.
                setting.currentMode = PlayerESPModule.mode;
            }
        } else if (setting.parentModule.equals("BlockOverlay")) {
            if (setting.name.equals("Color")) {
                // Chroma takes precedence, so the RGB values are not consulted at all while
                // BO_CHROMA is set.
                if (Minecraft.BO_CHROMA) {
                    setting.currentMode = "Chroma";
                } else {
                    // Looks up the sibling Custom Color setting by module and name. If it is
                    // missing or not a COLOR, matchesCustom is false and the named colours below
                    // are tried.
                    ModuleSettings.Setting customSetting = ModuleSettings.getSetting("BlockOverlay", "Custom Color");
                    // Packs the overlay's float components the same way as HitColor. All three at
                    // 1.0 give 0xFFFFFF; red 1.0 alone gives 0xFF0000.
                    int fallbackColor = ((int) (Minecraft.BO_RED * 255) << 16) | ((int) (Minecraft.BO_GREEN * 255) << 8) | (int) (Minecraft.BO_BLUE * 255);
                    boolean matchesCustom = customSetting != null
                        && customSetting.type == ModuleSettings.SettingType.COLOR
                        && (customSetting.colorValue == fallbackColor);

                    // Custom is tested before the named colours. If the Custom Color setting holds
                    // 0xFFFFFF and the overlay is white, the mode reads Custom, not White. The
                    // result depends on what that setting currently stores, so it can change with
                    // the order in which the two settings are refreshed.
                    if (matchesCustom) {
                        setting.currentMode = "Custom";
                    } else if (Minecraft.BO_RED == 1.0f && Minecraft.BO_GREEN == 1.0f && Minecraft.BO_BLUE == 1.0f) {
                        setting.currentMode = "White";
                    } else if (Minecraft.BO_RED == 1.0f && Minecraft.BO_GREEN == 0.0f && Minecraft.BO_BLUE == 0.0f) {
                        setting.currentMode = "Red";
                    } else if (Minecraft.BO_RED == 0.0f && Minecraft.BO_GREEN == 1.0f && Minecraft.BO_BLUE == 0.0f) {
                        setting.currentMode = "Green";
                    } else if (Minecraft.BO_RED == 0.0f && Minecraft.BO_GREEN == 0.0f && Minecraft.BO_BLUE == 1.0f) {
                        setting.currentMode = "Blue";
                    } else if (Minecraft.BO_RED == 0.0f && Minecraft.BO_GREEN == 0.0f && Minecraft.BO_BLUE == 0.0f) {
                        setting.currentMode = "Black";
                    } else {
                        // Any combination not in the list, for example red 0.5, also ends as
                        // Custom.
                        setting.currentMode = "Custom";
                    }
                }
            } else if (setting.name.equals("Custom Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                // Uses the same packing as the Color branch, so the value given to this picker is
                // the one the match test compares against.
                int colorValue = ((int) (Minecraft.BO_RED * 255) << 16)
                    | ((int) (Minecraft.BO_GREEN * 255) << 8)
                    | (int) (Minecraft.BO_BLUE * 255);
                setColorSettingValue(setting, colorValue);
            } else if (setting.name.equals("Outline Width")) {
                // Width, the two alphas and Fill read static fields on Minecraft directly, as the
                // colour fields above do.
                setting.sliderValue = Minecraft.BO_LINE_WIDTH;
            } else if (setting.name.equals("Outline Alpha")) {
                setting.sliderValue = Minecraft.BO_ALPHA;
            } else if (setting.name.equals("Fill")) {
                setting.checkValue = Minecraft.BO_FILL;
            } else if (setting.name.equals("Fill Alpha")) {
                setting.sliderValue = Minecraft.BO_FILL_ALPHA;
            }
        } else if (setting.parentModule.equals("KillEffect")) {
            if (setting.name.equals("Type")) {
                // Only code 1 and codes 16 to 21 are mapped. Any other KILL_EFFECT_TYPE leaves
                // currentMode unchanged.
                int type = Minecraft.KILL_EFFECT_TYPE;
                if (type == 1) setting.currentMode = "Blood";
                else if (type == 16) setting.currentMode = "BloodCube";
                else if (type == 17) setting.currentMode = "TNT";
                else if (type == 18) setting.currentMode = "Glass";
                else if (type == 19) setting.currentMode = "Halo";
                else if (type == 20) setting.currentMode = "BloodBlast";
                else if (type == 21) setting.currentMode = "GlassBlast";
            } else if (setting.name.equals("Density")) {
                // Density and the three target checkboxes read static fields on Minecraft rather
                // than a module object.
                setting.sliderValue = Minecraft.KILL_EFFECT_DENSITY;
            } else if (setting.name.equals("Players")) {
                setting.checkValue = Minecraft.KILL_EFFECT_PLAYERS;
            } else if (setting.name.equals("Mobs")) {
                setting.checkValue = Minecraft.KILL_EFFECT_MOBS;
            } else if (setting.name.equals("Animals")) {
                setting.checkValue = Minecraft.KILL_EFFECT_ANIMALS;
            }
        } else if (setting.parentModule.equals("KeyStrokes")) {
            if (setting.name.equals("KeyStrokes")) {
                // KeyStrokes is read through static fields, and its enable checkbox shares the
                // module's name.
                setting.checkValue = KeyStrokesModule.isEnabled;
            } else if (setting.name.equals("Size")) {
                // The panel label is Size while the field is scale; the mapping goes by the label.
                setting.sliderValue = KeyStrokesModule.scale;
            } else if (setting.name.equals("Show WASD")) {
                setting.checkValue = KeyStrokesModule.showWASD;
            } else if (setting.name.equals("Show Space")) {
                setting.checkValue = KeyStrokesModule.showSpace;
            } else if (setting.name.equals("Show Mouse")) {
                setting.checkValue = KeyStrokesModule.showMouseButtons;
            } else if (setting.name.equals("Space Line Width")) {
                setting.sliderValue = KeyStrokesModule.spaceBarLineWidth;
            } else if (setting.name.equals("Space Height")) {
                setting.sliderValue = KeyStrokesModule.spaceBarHeight;
            } else if (setting.name.equals("Enable Animation")) {
                setting.checkValue = KeyStrokesModule.enableAnimation;
            } else if (setting.name.equals("Animation Style")) {
                // Animation Style and Font are mode settings fed straight from strings, so
                // currentMode shows the stored text as is.
                setting.currentMode = KeyStrokesModule.animationStyle;
            } else if (setting.name.equals("Animation Speed")) {
                setting.sliderValue = KeyStrokesModule.animationSpeed;
            } else if (setting.name.equals("Text Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                // Each KeyStrokes colour is masked to RGB. Example: 0xAA202020 becomes 0x00202020.
                int colorValue = (KeyStrokesModule.textColor & 0xFFFFFF); // Strip alpha
                setColorSettingValue(setting, colorValue);
            } else if (setting.name.equals("Pressed Text Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                int colorValue = (KeyStrokesModule.pressedTextColor & 0xFFFFFF); // Strip alpha
                setColorSettingValue(setting, colorValue);
            } else if (setting.name.equals("Background Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                int colorValue = (KeyStrokesModule.backgroundColor & 0xFFFFFF); // Strip alpha
                setColorSettingValue(setting, colorValue);
            } else if (setting.name.equals("Pressed Background Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                int colorValue = (KeyStrokesModule.pressedBackgroundColor & 0xFFFFFF); // Strip alpha
                setColorSettingValue(setting, colorValue);
            } else if (setting.name.equals("Outline")) {
                setting.checkValue = KeyStrokesModule.showOutline;
            } else if (setting.name.equals("Outline Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                int colorValue = (KeyStrokesModule.outlineColor & 0xFFFFFF); // Strip alpha
                setColorSettingValue(setting, colorValue);
            } else if (setting.name.equals("Joined")) {
                setting.checkValue = KeyStrokesModule.joined;
            } else if (setting.name.equals("Font")) {
                setting.currentMode = KeyStrokesModule.fontName;
            } else if (setting.name.equals("Opacity")) {
                // Opacity is a slider fed from the module's stored value with no conversion.
                setting.sliderValue = KeyStrokesModule.opacity;
            }
        } else if (setting.parentModule.equals("ArrayList")) {
            if (setting.name.equals("ArrayList")) {
                // ArrayList reads everything from its singleton, with the same enable-checkbox
                // convention as FPS and KeyStrokes.
                setting.checkValue = ArrayListModule.instance.isEnabled;
            } else if (setting.name.equals("Text Case")) {
                setting.currentMode = ArrayListModule.instance.textCase;
            } else if (setting.name.equals("Show Details")) {
                setting.checkValue = ArrayListModule.instance.showDetails;
            } else if (setting.name.equals("Font Shadow")) {
                setting.checkValue = ArrayListModule.instance.fontShadow;
            } else if (setting.name.equals("Font Size")) {
                setting.sliderValue = ArrayListModule.instance.fontSize;
            } else if (setting.name.equals("Font Type")) {
                setting.currentMode = ArrayListModule.instance.fontType;
            } else if (setting.name.equals("Style")) {
                setting.currentMode = ArrayListModule.instance.style;
            } else if (setting.name.equals("Color Mode")) {
                setting.currentMode = ArrayListModule.instance.colorMode;
            } else if (setting.name.equals("Static Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                // Static Color and Static Color2 are distinct exact labels; both are passed
                // without masking.
                setColorSettingValue(setting, ArrayListModule.instance.staticColor);
            } else if (setting.name.equals("Static Color2") && setting.type == ModuleSettings.SettingType.COLOR) {
                setColorSettingValue(setting, ArrayListModule.instance.staticColor2);
            } else if (setting.name.equals("Background")) {
                setting.checkValue = ArrayListModule.instance.showBackground;
            } else if (setting.name.equals("BG Alpha")) {
                setting.sliderValue = ArrayListModule.instance.bgAlpha;
            } else if (setting.name.equals("Animation")) {
                setting.checkValue = ArrayListModule.instance.enableAnimation;
            } else if (setting.name.equals("Anim Speed")) {
                setting.sliderValue = ArrayListModule.instance.animationSpeed;
            } else if (setting.name.equals("Side Line")) {
                setting.checkValue = ArrayListModule.instance.showSideLine;
            } else if (setting.name.equals("Line Width")) {
                setting.sliderValue = ArrayListModule.instance.sideLineWidth;
            } else if (setting.name.equals("Glow Layers")) {
                // Glow Layers goes to the slider as stored; if the field is an integer it widens
                // on assignment.
                setting.sliderValue = ArrayListModule.instance.glowLayers;
            } else if (setting.name.equals("Glow Intensity")) {
                setting.sliderValue = ArrayListModule.instance.glowIntensity;
            } else if (setting.name.equals("Glow Spread")) {
                setting.sliderValue = ArrayListModule.instance.glowSpread;
            } else if (setting.name.equals("Glow Pulse")) {
                setting.checkValue = ArrayListModule.instance.glowPulse;
            } else if (setting.name.equals("Sort")) {
                // Sort is a mode setting fed from a string, like Text Case, Font Type, Style and
                // Color Mode above.
                setting.currentMode = ArrayListModule.instance.sortMode;
            } else if (setting.name.equals("Spacing")) {
                setting.sliderValue = ArrayListModule.instance.spacing;
            } else if (setting.name.equals("Padding")) {
                setting.sliderValue = ArrayListModule.instance.padding;
            }
        } else if (setting.parentModule.equals("scoreboard")) {
            // The module key here is lowercase scoreboard, and equals is case-sensitive, so a
            // setting keyed Scoreboard would not match.
            if (setting.name.equals("Show Background")) {
                // Scoreboard values come from helper lookups keyed by module and name rather than
                // from module fields. The third argument is the literal passed as fallback, for
                // example 0.5 for Background Alpha, 1.0 for Text Scale and 0xFF5555 for Number
                // Color.
                setting.checkValue = getSettingValue("scoreboard", "Show Background", false);
            } else if (setting.name.equals("Background Alpha")) {
                setting.sliderValue = getSettingValueDouble("scoreboard", "Background Alpha", 0.5);
            } else if (setting.name.equals("Background Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                setColorSettingValue(setting, getSettingColor("scoreboard", "Background Color", 0x000000));
            } else if (setting.name.equals("Use Custom Text Color")) {
                setting.checkValue = getSettingValue("scoreboard", "Use Custom Text Color", false);
            } else if (setting.name.equals("Text Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                setColorSettingValue(setting, getSettingColor("scoreboard", "Text Color", 0xFFFFFF));
            } else if (setting.name.equals("Show Shadow")) {
                setting.checkValue = getSettingValue("scoreboard", "Show Shadow", true);
            } else if (setting.name.equals("Text Scale")) {
                setting.sliderValue = getSettingValueDouble("scoreboard", "Text Scale", 1.0);
            } else if (setting.name.equals("Show Scores")) {
                setting.checkValue = getSettingValue("scoreboard", "Show Scores", true);
            } else if (setting.name.equals("Use Custom Number Color")) {
                setting.checkValue = getSettingValue("scoreboard", "Use Custom Number Color", false);
            } else if (setting.name.equals("Number Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                setColorSettingValue(setting, getSettingColor("scoreboard", "Number Color", 0xFF5555));
            } else if (setting.name.equals("Offset X")) {
                setting.sliderValue = getSettingValueDouble("scoreboard", "Offset X", 0.0);
            } else if (setting.name.equals("Offset Y")) {
                setting.sliderValue = getSettingValueDouble("scoreboard", "Offset Y", 0.0);
            }
        } else if (setting.parentModule.equals("GlobalSettings")) {
            if (setting.name.equals("Show Item Tooltips")) {
                // Show Item Tooltips reads the game's own options object through getMinecraft(),
                // while the other global flags are static fields on Minecraft.
                setting.checkValue = Minecraft.getMinecraft().gameSettings.heldItemTooltips;
            } else if (setting.name.equals("Hide Experience Bar")) {
                setting.checkValue = Minecraft.HIDE_EXPERIENCE_BAR;
            } else if (setting.name.equals("Show Armor Bar")) {
                setting.checkValue = Minecraft.SHOW_ARMOR_BAR;
            } else if (setting.name.equals("Hide Health Bar")) {
                setting.checkValue = Minecraft.HIDE_HEALTH_BAR;
            } else if (setting.name.equals("Disable Hotbar Scrolling")) {
                setting.checkValue = Minecraft.DISABLE_HOTBAR_SCROLLING;
            } else if (setting.name.equals("Inventory on Top")) {
                // Inventory on Top is backed by HUD_POSITION, which is read as a boolean here.
                setting.checkValue = Minecraft.HUD_POSITION;
            } else if (setting.name.equals("Show All Player Armor")) {
                setting.checkValue = Minecraft.SHOW_PLAYER_ARMOR;
            } else if (setting.name.equals("Tortaren Background")) {
                setting.checkValue = Minecraft.GUI_BACKGROUND_GRADIENT;
            }
        } else if (setting.parentModule.equals("HUD")) {
            if (setting.name.equals("Drag ClickGUI Panels")) {
                // The only HUD setting mapped is the drag flag on GuiClickUI; any other HUD
                // setting is left unchanged.
                setting.checkValue = GuiClickUI.DRAG_PANELS;
            }
        } else if (setting.parentModule.equals("FogEffect")) {
            if (setting.name.equals("Fog Mode")) {
                // FogEffect reads mode, density, start, end and colour from its singleton; the
                // colour goes through unmasked.
                setting.currentMode = FogEffect.instance.fogMode;
            } else if (setting.name.equals("Density")) {
                setting.sliderValue = FogEffect.instance.fogDensity;
            } else if (setting.name.equals("Start Distance")) {
                setting.sliderValue = FogEffect.instance.fogStart;
            } else if (setting.name.equals("End Distance")) {
                setting.sliderValue = FogEffect.instance.fogEnd;
            } else if (setting.name.equals("Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                setColorSettingValue(setting, FogEffect.instance.fogColor);
            }
        } else if (setting.parentModule.equals("ArmorHUD")) {
            if (setting.name.equals("Style")) {
                // The ArmorHUD style is shown by its enum constant's declared name.
                setting.currentMode = ArmorHUDModule.instance.currentStyle.name();
            } else if (setting.name.equals("Show Background")) {
                setting.checkValue = ArmorHUDModule.instance.showBackground;
            } else if (setting.name.equals("Show Durability")) {
                setting.checkValue = ArmorHUDModule.instance.showDurability;
            } else if (setting.name.equals("Show Percentage")) {
                setting.checkValue = ArmorHUDModule.instance.showPercentage;
            }
        } else if (setting.parentModule.equals("ArmorStatus")) {
            // Unlike most branches, ArmorStatus copies from the setting into
            // ArmorStatusModule.instance, so each call pushes the panel's current value into the
            // module instead of reading it out.
            if (setting.name.equals("Style")) {
                if (currentMode != null) {
                    try {
                        // valueOf is case-sensitive and throws for any name that is not a declared
                        // constant, for example a lowercase spelling. The catch then sets
                        // HORIZONTAL. A null snapshot skips the whole step and keeps the current
                        // style.
                        ArmorStatusModule.instance.currentStyle = ArmorStatusModule.DisplayStyle.valueOf(currentMode);
                    } catch (Exception e) {
                        ArmorStatusModule.instance.currentStyle = ArmorStatusModule.DisplayStyle.HORIZONTAL;
                    }
                }
            } else if (setting.name.equals("Scale")) {
                ArmorStatusModule.instance.scale = (float) setting.sliderValue;
            } else if (setting.name.equals("Show Armor")) {
                ArmorStatusModule.instance.showArmor = setting.checkValue;
            } else if (setting.name.equals("Show Held Item")) {
                ArmorStatusModule.instance.showHeldItem = setting.checkValue;
            } else if (setting.name.equals("Show Durability")) {
                ArmorStatusModule.instance.showDurability = setting.checkValue;
            } else if (setting.name.equals("Show Percentage")) {
                ArmorStatusModule.instance.showPercentage = setting.checkValue;
            } else if (setting.name.equals("Show Background")) {
                ArmorStatusModule.instance.showBackground = setting.checkValue;
            } else if (setting.name.equals("Outline")) {
                ArmorStatusModule.instance.showOutline = setting.checkValue;
            } else if (setting.name.equals("Outline Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                // The stored colorValue is copied as it is, with no alpha masking.
                ArmorStatusModule.instance.outlineColor = setting.colorValue;
            } else if (setting.name.equals("Background Alpha")) {
                ArmorStatusModule.instance.backgroundAlpha = (float) setting.sliderValue;
            } else if (setting.name.equals("Text Color")) {
                if (currentMode != null) {
                    // The mode name from the snapshot is turned into a colour by the module's
                    // helper. A null snapshot leaves defaultTextColor untouched.
                    ArmorStatusModule.instance.defaultTextColor = ArmorStatusModule.instance.getColorFromNameForSettings(currentMode);
                }
            } else if (setting.name.equals("Colored Durability")) {
                ArmorStatusModule.instance.useColoredDurability = setting.checkValue;
            } else if (setting.name.equals("Use Custom Font")) {
                ArmorStatusModule.instance.useCustomFont = setting.checkValue;
            } else if (setting.name.equals("Show Shadow")) {
                ArmorStatusModule.instance.showShadow = setting.checkValue;
            }
        } else if (setting.parentModule.equals("MushroomSoupCounter")) {
            if (setting.name.equals("Style")) {
                // Any exception while reading the style falls back to ICON; a null currentStyle,
                // for instance, makes name() throw a NullPointerException that is caught here.
                try {
                    setting.currentMode = MushroomSoupCounterModule.instance.currentStyle.name();
                } catch (Exception e) {
                    setting.currentMode = "ICON";
                }
            } else if (setting.name.equals("Show Background")) {
                setting.checkValue = MushroomSoupCounterModule.instance.showBackground;
            } else if (setting.name.equals("Background Alpha")) {
                setting.sliderValue = MushroomSoupCounterModule.instance.backgroundAlpha;
            } else if (setting.name.equals("Scale")) {
                setting.sliderValue = MushroomSoupCounterModule.instance.scale;
            }
        } else if (setting.parentModule.equals("Nametags")) {
            if (setting.name.equals("Self Color")) {
                // Nametags stores colours and styles as codes, and the static helpers turn each
                // code into the label shown in the mode list.
                setting.currentMode = Nametags.colorCodeToName(Nametags.instance.selfColorCode);
            } else if (setting.name.equals("Self Style")) {
                setting.currentMode = Nametags.styleCodeToName(Nametags.instance.selfStyleCode);
            } else if (setting.name.equals("Others Color")) {
                setting.currentMode = Nametags.colorCodeToName(Nametags.instance.othersColorCode);
            } else if (setting.name.equals("Others Style")) {
                setting.currentMode = Nametags.styleCodeToName(Nametags.instance.othersStyleCode);
            } else if (setting.name.equals("Chat ID Color")) {
                setting.currentMode = Nametags.colorCodeToName(Nametags.instance.chatSelfColorCode);
            } else if (setting.name.equals("Hide ID")) {
                // Hide ID is a mode fed from a string, with no conversion, unlike the colour and
                // style modes above it.
                setting.currentMode = Nametags.instance.hideId;
            } else if (setting.name.equals("Background Alpha")) {
                setting.sliderValue = Nametags.instance.backgroundAlpha;
            } else if (setting.name.equals("Background Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                setColorSettingValue(setting, Nametags.instance.backgroundColor);
            }
        } else if (setting.parentModule.equals("ValuableItems")) {
            if (setting.name.equals("Global Scale")) {
                // Each ValuableItems slider reads its own per-item scale; Global Scale is a
                // separate field and is not combined with the item scales here.
                setting.sliderValue = ValuableItemsModule.instance.globalScale;
            } else if (setting.name.equals("Golden Apple")) {
                setting.sliderValue = ValuableItemsModule.instance.goldenAppleScale;
            } else if (setting.name.equals("Enchanted Gapple")) {
                setting.sliderValue = ValuableItemsModule.instance.enchantedGappleScale;
            } else if (setting.name.equals("Diamond")) {
                setting.sliderValue = ValuableItemsModule.instance.diamondScale;
            } else if (setting.name.equals("Emerald")) {
                setting.sliderValue = ValuableItemsModule.instance.emeraldScale;
            } else if (setting.name.equals("Nether Star")) {
                setting.sliderValue = ValuableItemsModule.instance.netherStarScale;
            } else if (setting.name.equals("Ender Pearl")) {
                setting.sliderValue = ValuableItemsModule.instance.enderPearlScale;
            } else if (setting.name.equals("Enchanted Book")) {
                setting.sliderValue = ValuableItemsModule.instance.enchantedBookScale;
            } else if (setting.name.equals("Iron Ingot")) {
                setting.sliderValue = ValuableItemsModule.instance.ironIngotScale;
            } else if (setting.name.equals("Gold Ingot")) {
                // Last mapping of the third chain; a ValuableItems setting with any other name is
                // left unchanged.
                setting.sliderValue = ValuableItemsModule.instance.goldIngotScale;
            }
        }
    }

    /*
     * Copies a setting edited in the GUI into the live state of the module it belongs to. applySetting
     * gets one ModuleSettings.Setting, identified by its parentModule and name strings and often
     * checked against its type. It writes the setting's text, mode, checkbox, slider or color value
     * into static fields or module singleton instances. ModuleRegistry gets the first chance; then a
     * few special cases return early; then three separate if/else-if chains each get their own chance,
     * so one module can be handled by more than one chain. Many branches persist through
     * ClientConfig.saveConfig, and some also update sibling settings.
     */

    /**
     * Apply setting when changed
     */
    private void applySetting(ModuleSettings.Setting setting) {
        // The registry is asked first, and a true result means it handled the setting. In that
        // case none of the string matching below runs, including any ClientConfig.saveConfig
        // calls, so a setting the registry handles is never applied a second time here.
        if (ModuleRegistry.applySetting(setting)) return;

        // Module and setting names are matched with exact, case-sensitive equals calls throughout,
        // so "namespoof" would not match here. parentModule and name are dereferenced without null
        // checks, so every setting passed in needs both set.
        if (setting.parentModule.equals("NameSpoof") && setting.type == ModuleSettings.SettingType.TEXT) {
            // The raw text, possibly null or empty, goes straight into the global field with no
            // trimming and no config save.
            Minecraft.NAMESPOOF_NAME = setting.textValue;
            return;
        }

        // The cape picker stores a display name as its mode, but CosmeticsManager wants a cape id,
        // so the name has to be turned into an id before the preference is set.
        if (setting.parentModule.equals("Cape") && setting.name.equals("Cape") && setting.type == ModuleSettings.SettingType.MODE) {
            String modeName = setting.currentMode;
            // The empty id is what gets sent whenever no cape is picked: a null mode, the literal
            // "None", or a name that matches no entry from getCapes. For example, mode "None"
            // skips the loop and calls setCapePreference("").
            String capeId = "";
            if (modeName != null && !"None".equals(modeName)) {
                for (MilltinaCapeManager.CapeDef capeDef : MilltinaCapeManager.getCapes()) {
                    // Comparison is exact; the break keeps the first match, so if two caps shared
                    // a name, the one earlier in getCapes order would win.
                    if (capeDef.name.equals(modeName)) {
                        capeId = capeDef.id;
                        break;
                    }
                }
            }
            CosmeticsManager.setCapePreference(capeId);
            // Returning here keeps cape settings out of all three chains below.
            return;
        }

        // This is the first of three independent chains. A setting handled here still falls
        // through to the Chat checks and to the second and third chains. For example,
        // OnHitParticles sliders are assigned here and again in the second chain.
        if (setting.parentModule.equals("AutoText")) {
            if (setting.name.equals("Anti-Spam")) {
                // currentMode is copied as-is, so a null mode becomes a null antiSpamMode. No
                // config save happens in this branch.
                AutoTextModule.instance.antiSpamMode = setting.currentMode;
            }
        } else if (setting.parentModule.equals("FontStyle")) {
            if (setting.name.equals("Font") && setting.type == ModuleSettings.SettingType.MODE) {
                // Only MODE-typed "Font" settings reach setFontMode; any other FontStyle setting
                // is ignored.
                FontStyle.instance.setFontMode(setting.currentMode);
            }
        } else if (setting.parentModule.equals("ChatCopy")) {
            if (setting.name.equals("Strip Player Prefix")) {
                // The prefix flag is saved at once, unlike the AutoText and FontStyle branches
                // above, which only change memory.
                ChatCopy.instance.stripPrefix = setting.checkValue;
                ClientConfig.saveConfig();
            }
        } else if (setting.parentModule.equals("AutoRod")) {
            // The bind is taken only from BIND-typed settings; keyCode is copied unchanged and
            // saved at once. The same pattern repeats for AutoMessage and AutoPing.
            if (setting.name.equals("Bind Key") && setting.type == ModuleSettings.SettingType.BIND) {
                AutoRodModule.instance.bindKey = setting.keyCode;
                ClientConfig.saveConfig();
            }
        } else if (setting.parentModule.equals("AutoMessage")) {
            if (setting.name.equals("Bind Key") && setting.type == ModuleSettings.SettingType.BIND) {
                AutoMessageModule.instance.bindKey = setting.keyCode;
                ClientConfig.saveConfig();
            }
        } else if (setting.parentModule.equals("AutoPing")) {
            if (setting.name.equals("Bind Key") && setting.type == ModuleSettings.SettingType.BIND) {
                AutoPingModule.instance.bindKey = setting.keyCode;
                ClientConfig.saveConfig();
            }
        } else if (setting.parentModule.equals("OnHitParticles")) {
            // The null guard keeps the previous effect type when the mode is unset. The other
            // OnHitParticles sliders in this chain have no type check and read sliderValue
            // whatever the setting's type.
            if (setting.name.equals("Effect Type") && setting.currentMode != null) {
                OnHitParticlesModule.instance.effectType = setting.currentMode;
            } else if (setting.name.equals("Amount")) {
                // The double slider value is truncated toward zero when cast to int, so 7.9
                // becomes a count of 7 and -0.5 becomes 0.
                OnHitParticlesModule.instance.particleCount = (int) setting.sliderValue;
            } else if (setting.name.equals("Spread")) {
                OnHitParticlesModule.instance.spread = (float) setting.sliderValue;
            } else if (setting.name.equals("Vertical Speed")) {
                OnHitParticlesModule.instance.verticalSpeed = (float) setting.sliderValue;
            } else if (setting.name.equals("Diamond Count")) {
                OnHitParticlesModule.instance.diamondCount = (int) setting.sliderValue;
            } else if (setting.name.equals("Blood Cube Count")) {
                OnHitParticlesModule.instance.bloodCubeCount = (int) setting.sliderValue;
            }
        }


        // Chat mods
        if (setting.parentModule.equals("Chat") && setting.name.equals("Hide Key")) {
            // Only TEXT-typed Hide Key settings are validated, but the return further down runs
            // for this name whatever its type.
            if (setting.type == ModuleSettings.SettingType.TEXT) {
                // Null text is treated as empty, and surrounding whitespace is removed before
                // validation, so "  abc " is offered to the manager as "abc".
                String candidate = setting.textValue != null ? setting.textValue.trim() : "";
                // setHideKey reports through its boolean whether the candidate was accepted; on
                // false the manager's current key stays in force.
                if (!ChatHideManager.getInstance().setHideKey(candidate)) {
                    // After a rejected non-empty candidate, the text field is overwritten with the
                    // key the manager actually holds, so the GUI shows the real value. A rejected
                    // empty candidate leaves the field as it was.
                    if (!candidate.isEmpty()) {
                        setting.textValue = ChatHideManager.getInstance().getHideKey();
                    }
                }
            }
            // Returning here keeps Hide Key settings out of the later chains and skips
            // ClientConfig.saveConfig; any storing of the key is left to ChatHideManager.
            return;
        }
        // Requires both the exact name and CHECKBOX type; a Chat setting that matches neither of
        // these checks goes on into the chains below.
        if (setting.parentModule.equals("Chat") && setting.name.equals("Right Side")
                && setting.type == ModuleSettings.SettingType.CHECKBOX) {
            Chat.instance.rightSide = setting.checkValue;
            ClientConfig.saveConfig();
            // The early return means the later chains never see a Right Side setting.
            return;
        }

        // The mode is read once for the remaining chains. It is null for settings that have no
        // modes, which is why many branches below guard on mode != null before using it.
        String mode = setting.currentMode;

        // This second chain handles only the MotionBlur mode; its amount sliders are applied by
        // the third chain. The match against "OFF" is case-sensitive.
        if (setting.parentModule.equals("MotionBlur") && mode != null) {
            if (mode.equals("OFF")) {
                MotionBlur.instance.isEnabled = false;
            } else {
                // Any mode other than "OFF" enables the blur and stores a lower-cased copy, so
                // "Lunar" is stored as "lunar". No config save happens in this branch.
                MotionBlur.instance.isEnabled = true;
                MotionBlur.instance.mode = mode.toLowerCase();
            }
        } else if (setting.parentModule.equals("FishingLine")) {
            if (setting.name.equals("Show Line")) {
                // Only the Show Line toggle is saved here; width, color mode and custom color stay
                // in memory until something else saves.
                FishingLine.instance.showLine = setting.checkValue;
                ClientConfig.saveConfig();
            } else if (setting.name.equals("Width")) {
                // The slider's double is narrowed to float; no clamping is done here.
                FishingLine.instance.lineWidth = (float) setting.sliderValue;
            } else if (setting.name.equals("Color") && mode != null) {
                FishingLine.instance.colorMode = mode;
            } else if (setting.name.equals("Custom Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                // The custom color is taken only when the setting is COLOR-typed, and its alpha
                // bits are kept as provided.
                FishingLine.instance.customColor = setting.colorValue;
            }
        } else if (setting.parentModule.equals("DebugBoxes")) {
            // DebugBoxes dispatches by setting type first and name second. A known name arriving
            // with a different type, such as "Line Width" sent as a checkbox, changes nothing.
            if (setting.type == ModuleSettings.SettingType.CHECKBOX) {
                if (setting.name.equals("Show Players")) DebugBoxesModule.showPlayers = setting.checkValue;
                else if (setting.name.equals("Show Arrows")) DebugBoxesModule.showArrows = setting.checkValue;
                else if (setting.name.equals("Show Snowballs")) DebugBoxesModule.showSnowballs = setting.checkValue;
                else if (setting.name.equals("Show Pearls")) DebugBoxesModule.showEnderPearls = setting.checkValue;
                else if (setting.name.equals("Show Items")) DebugBoxesModule.showItems = setting.checkValue;
                else if (setting.name.equals("Show Mobs")) DebugBoxesModule.showMobs = setting.checkValue;
                else if (setting.name.equals("Show Animals")) DebugBoxesModule.showAnimals = setting.checkValue;
                else if (setting.name.equals("Show Self")) DebugBoxesModule.showSelf = setting.checkValue;
                else if (setting.name.equals("Show Item Names")) DebugBoxesModule.showItemNames = setting.checkValue;
                else if (setting.name.equals("Show Name Background")) DebugBoxesModule.showNameBackground = setting.checkValue;
                else if (setting.name.equals("Highlight Valuable")) DebugBoxesModule.highlightValuable = setting.checkValue;
                else if (setting.name.equals("Show Fill")) DebugBoxesModule.showFill = setting.checkValue;
                else if (setting.name.equals("Ignore Depth")) DebugBoxesModule.ignoreDepth = setting.checkValue;
            } else if (setting.type == ModuleSettings.SettingType.MODE) {
                // Both display options copy currentMode unchecked, so a null mode stores null.
                if (setting.name.equals("Item Name Display")) DebugBoxesModule.itemNameDisplay = setting.currentMode;
                else if (setting.name.equals("Item Name Style")) DebugBoxesModule.itemNameStyle = setting.currentMode;
            } else if (setting.type == ModuleSettings.SettingType.SLIDER) {
                // Each slider is narrowed from double to float and stored in the static field with
                // no range check.
                if (setting.name.equals("Line Width")) DebugBoxesModule.lineWidth = (float) setting.sliderValue;
                else if (setting.name.equals("Fill Alpha")) DebugBoxesModule.fillAlpha = (float) setting.sliderValue;
                else if (setting.name.equals("Name Scale")) DebugBoxesModule.nameScale = (float) setting.sliderValue;
                else if (setting.name.equals("Name Height")) DebugBoxesModule.nameHeight = (float) setting.sliderValue;
                else if (setting.name.equals("Name Background Alpha")) DebugBoxesModule.nameBackgroundAlpha = (float) setting.sliderValue;
            } else if (setting.type == ModuleSettings.SettingType.COLOR) {
                // Colors are stored as the raw int from colorValue; no alpha is forced on or off
                // here. None of the DebugBoxes branches saves the config.
                if (setting.name.equals("Player Color")) DebugBoxesModule.playerColor = setting.colorValue;
                else if (setting.name.equals("Arrow Color")) DebugBoxesModule.arrowColor = setting.colorValue;
                else if (setting.name.equals("Snowball Color")) DebugBoxesModule.snowballColor = setting.colorValue;
                else if (setting.name.equals("Pearl Color")) DebugBoxesModule.pearlColor = setting.colorValue;
                else if (setting.name.equals("Item Color")) DebugBoxesModule.itemColor = setting.colorValue;
                else if (setting.name.equals("Mob Color")) DebugBoxesModule.mobColor = setting.colorValue;
                else if (setting.name.equals("Animal Color")) DebugBoxesModule.animalColor = setting.colorValue;
                else if (setting.name.equals("Item Name Color")) DebugBoxesModule.itemNameColor = setting.colorValue;
                else if (setting.name.equals("Valuable Name Color")) DebugBoxesModule.valuableNameColor = setting.colorValue;
                else if (setting.name.equals("Name Background Color")) DebugBoxesModule.nameBackgroundColor = setting.colorValue;
            }
        } else if (setting.parentModule.equals("SpecialBlockOutline")) {
            if (setting.type == ModuleSettings.SettingType.CHECKBOX) {
                // Only four checkbox names are recognized for SpecialBlockOutline; any other
                // checkbox under this module is ignored, and none of its changes are saved here.
                if (setting.name.equals("Show Web")) SpecialBlockOutlineModule.showWeb = setting.checkValue;
                else if (setting.name.equals("Show Flint Fire")) SpecialBlockOutlineModule.showFlintFire = setting.checkValue;
                else if (setting.name.equals("Show Torch Fire")) SpecialBlockOutlineModule.showTorchFire = setting.checkValue;
                else if (setting.name.equals("Show Fill")) SpecialBlockOutlineModule.showFill = setting.checkValue;
            } else if (setting.type == ModuleSettings.SettingType.SLIDER) {
                if (setting.name.equals("Line Width")) SpecialBlockOutlineModule.lineWidth = (float) setting.sliderValue;
                else if (setting.name.equals("Fill Alpha")) SpecialBlockOutlineModule.fillAlpha = (float) setting.sliderValue;
            } else if (setting.type == ModuleSettings.SettingType.COLOR) {
                if (setting.name.equals("Web Color")) SpecialBlockOutlineModule.webColor = setting.colorValue;
                else if (setting.name.equals("Flint Fire Color")) SpecialBlockOutlineModule.flintFireColor = setting.colorValue;
                else if (setting.name.equals("Torch Fire Color")) SpecialBlockOutlineModule.torchFireColor = setting.colorValue;
            }
        } else if (setting.parentModule.equals("ItemScale") && setting.type == ModuleSettings.SettingType.SLIDER) {
            // ItemScale responds only to SLIDER-typed settings, which is checked in the module
            // test itself, so a non-slider ItemScale setting skips the whole branch and falls
            // through the rest of this chain.
            if (setting.name.equals("Scale")) ItemScale.instance.scale = (float) setting.sliderValue;
            else if (setting.name.equals("Offset X")) ItemScale.instance.offsetX = (float) setting.sliderValue;
            else if (setting.name.equals("Offset Y")) ItemScale.instance.offsetY = (float) setting.sliderValue;
            else if (setting.name.equals("Offset Z")) ItemScale.instance.offsetZ = (float) setting.sliderValue;
        } else if (setting.parentModule.equals("Clock")) {
            if (setting.type == ModuleSettings.SettingType.CHECKBOX) {
                // The Outline checkbox picks between two background styles: true gives OUTLINE and
                // false gives SOLID, so this branch never sets a clock background to none.
                if (setting.name.equals("Separate AM/PM Color")) ClockModule.separateAmPmColor = setting.checkValue;
                else if (setting.name.equals("Show Seconds")) ClockModule.showSeconds = setting.checkValue;
                else if (setting.name.equals("Outline")) ClockModule.backgroundStyle = setting.checkValue ? ClockModule.BackgroundStyle.OUTLINE : ClockModule.BackgroundStyle.SOLID;
            } else if (setting.type == ModuleSettings.SettingType.COLOR) {
                // Picking a color also switches colorMode to STATIC, so a new static color is
                // paired with the mode that reads it.
                if (setting.name.equals("Color")) { ClockModule.staticColor = setting.colorValue; ClockModule.colorMode = ClockModule.ColorMode.STATIC; }
                else if (setting.name.equals("AM/PM Color")) ClockModule.ampmColor = setting.colorValue;
                else if (setting.name.equals("Outline Color")) ClockModule.outlineColor = setting.colorValue;
            } else if (setting.type == ModuleSettings.SettingType.SLIDER) {
                // Only "Scale" is recognized among the clock sliders; the value is narrowed to
                // float.
                if (setting.name.equals("Scale")) ClockModule.scale = (float) setting.sliderValue;
            }
            // The clock saves after every setting under its module, including names matched by no
            // branch above.
            ClientConfig.saveConfig();
        } else if (setting.parentModule.equals("ProjectileTrail")) {
            if (setting.name.equals("Density")) {
                // The density slider is truncated to an int, so 2.7 becomes 2.
                ProjectileTrailModule.instance.particleDensity = (int) setting.sliderValue;
            } else if (setting.name.equals("Type") && mode != null) {
                // Enum.valueOf needs the mode to spell a TrailType constant exactly. An unknown
                // name throws and is caught, and the trail falls back to POTION instead of keeping
                // the previous one.
                try { ProjectileTrailModule.instance.currentTrail = ProjectileTrailModule.TrailType.valueOf(mode); }
                catch (Exception e) { ProjectileTrailModule.instance.currentTrail = ProjectileTrailModule.TrailType.POTION; }
            } else if (setting.name.equals("Enable Arrow")) {
                ProjectileTrailModule.instance.enableArrow = setting.checkValue;
            } else if (setting.name.equals("Enable Snowball")) {
                ProjectileTrailModule.instance.enableSnowball = setting.checkValue;
            } else if (setting.name.equals("Enable Egg")) {
                ProjectileTrailModule.instance.enableEgg = setting.checkValue;
            } else if (setting.name.equals("Enable Ender Pearl")) {
                ProjectileTrailModule.instance.enableEnderPearl = setting.checkValue;
            } else if (setting.name.equals("Enable Fish Hook")) {
                ProjectileTrailModule.instance.enableFishHook = setting.checkValue;
            }
        } else if (setting.parentModule.equals("OnHitParticles")) {
            // The first chain has already applied Amount, Spread, Vertical Speed, Diamond Count
            // and Blood Cube Count for this module, so those are written again with the same
            // values. Density is applied only here.
            if (setting.name.equals("Amount")) {
                OnHitParticlesModule.instance.particleCount = (int) setting.sliderValue;
            } else if (setting.name.equals("Spread")) {
                OnHitParticlesModule.instance.spread = (float) setting.sliderValue;
            } else if (setting.name.equals("Vertical Speed")) {
                OnHitParticlesModule.instance.verticalSpeed = (float) setting.sliderValue;
            } else if (setting.name.equals("Diamond Count")) {
                OnHitParticlesModule.instance.diamondCount = (int) setting.sliderValue;
            } else if (setting.name.equals("Blood Cube Count")) {
                OnHitParticlesModule.instance.bloodCubeCount = (int) setting.sliderValue;
            } else if (setting.name.equals("Density")) {
                OnHitParticlesModule.instance.density = (float) setting.sliderValue;
            }
        } else if (setting.parentModule.equals("NoFire")) {
            if (setting.name.equals("Remove Entity Fire")) {
                // EntityFire flags and sliders are copied one-to-one; the NoFire branch saves
                // nothing.
                EntityFireModule.instance.removeEntityFire = setting.checkValue;
            } else if (setting.name.equals("Low Entity Fire")) {
                EntityFireModule.instance.lowEntityFire = setting.checkValue;
            } else if (setting.name.equals("Entity Fire Height")) {
                EntityFireModule.instance.entityFireHeight = (float) setting.sliderValue;
            } else if (setting.name.equals("Entity Fire Scale")) {
                EntityFireModule.instance.entityFireScale = (float) setting.sliderValue;
            } else if (setting.name.equals("Show View Fire")) {
                EntityFireModule.instance.showFirstPersonFire = setting.checkValue;
            } else if (setting.name.equals("Low View Fire")) {
                EntityFireModule.instance.lowFirstPersonFire = setting.checkValue;
                // Turning Low View Fire on also forces Show View Fire on, both in the module and
                // in the stored Show View Fire setting, so the GUI checkbox agrees with the
                // module. Turning it off leaves Show View Fire as it was.
                if (setting.checkValue) {
                    EntityFireModule.instance.showFirstPersonFire = true;
                    // The settings list is scanned linearly for the sibling setting, and the loop
                    // stops after the first match.
                    for (ModuleSettings.Setting s : ModuleSettings.settings) {
                        if (s.parentModule.equals("NoFire") && s.name.equals("Show View Fire")) { s.checkValue = true; break; }
                    }
                }
            }
        } else if (setting.parentModule.equals("HitColor")) {
            // The packed RGB int is split into three float channels between 0 and 1. The alpha
            // byte of colorValue is ignored; alpha comes from the separate Alpha slider.
            if (setting.name.equals("Custom Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                int colValue = setting.colorValue;
                // Worked example for 0xFF8000: (0xFF8000 >> 16) & 0xFF = 255, giving red 1.0; (>>
                // 8) & 0xFF = 128, giving green 128/255 ≈ 0.502; the low byte 0 gives blue 0.0.
                HitColorModule.instance.red = ((colValue >> 16) & 0xFF) / 255.0f;
                HitColorModule.instance.green = ((colValue >> 8) & 0xFF) / 255.0f;
                HitColorModule.instance.blue = (colValue & 0xFF) / 255.0f;
            } else if (setting.name.equals("Alpha")) {
                HitColorModule.instance.alpha = (float) setting.sliderValue;
            }
        } else if (setting.parentModule.equals("FishHookHitbox")) {
            // The same shift-and-mask split as HitColor, written into static fields; the
            // FishHookHitbox changes are not saved in this branch.
            if (setting.name.equals("Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                int colValue = setting.colorValue;
                FishHookHitboxModule.red = ((colValue >> 16) & 0xFF) / 255.0f;
                FishHookHitboxModule.green = ((colValue >> 8) & 0xFF) / 255.0f;
                FishHookHitboxModule.blue = (colValue & 0xFF) / 255.0f;
            } else if (setting.name.equals("Alpha")) {
                FishHookHitboxModule.alpha = (float) setting.sliderValue;
            } else if (setting.name.equals("Line Width")) {
                FishHookHitboxModule.lineWidth = (float) setting.sliderValue;
            } else if (setting.name.equals("Show Fill")) {
                FishHookHitboxModule.showFill = setting.checkValue;
            } else if (setting.name.equals("Fill Alpha")) {
                FishHookHitboxModule.fillAlpha = (float) setting.sliderValue;
            } else if (setting.name.equals("Rainbow Mode")) {
                FishHookHitboxModule.rainbowMode = setting.checkValue;
            }
        } else if (setting.parentModule.equals("HUD")) {
            if (setting.name.equals("Drag ClickGUI Panels")) {
                // The HUD module has a single recognized option, a global flag on GuiClickUI;
                // other HUD settings do nothing here.
                GuiClickUI.DRAG_PANELS = setting.checkValue;
            }
        } else if (setting.parentModule.equals("FogEffect")) {
            // The fog mode is taken only when non-null, and the color only from COLOR-typed
            // settings; the distance and density sliders are narrowed to float.
            if (setting.name.equals("Fog Mode") && mode != null) { FogEffect.instance.fogMode = mode; }
            else if (setting.name.equals("Density")) { FogEffect.instance.fogDensity = (float) setting.sliderValue; }
            else if (setting.name.equals("Start Distance")) { FogEffect.instance.fogStart = (float) setting.sliderValue; }
            else if (setting.name.equals("End Distance")) { FogEffect.instance.fogEnd = (float) setting.sliderValue; }
            else if (setting.name.equals("Color") && setting.type == ModuleSettings.SettingType.COLOR) { FogEffect.instance.fogColor = setting.colorValue; }
        } else if (setting.parentModule.equals("StatusHUD")) {
            // Display Style, Time Format and Name Case pass through StatusHUD's normalize helpers
            // before they are stored. Bar Fill Color keeps the picked RGB and forces full alpha:
            // 0x12345678 becomes 0xFF345678.
            if (setting.name.equals("Show Potion Icons")) { StatusHUD.showPotionIcons = setting.checkValue; }
            else if (setting.name.equals("Hide Potion Name")) { StatusHUD.hidePotionName = setting.checkValue; }
            else if (setting.name.equals("Show Background")) { StatusHUD.showBackground = setting.checkValue; }
            else if (setting.name.equals("Use Vanilla Potion Color")) { StatusHUD.useVanillaPotionColor = setting.checkValue; }
            else if (setting.name.equals("Display Style") && mode != null) { StatusHUD.displayStyle = StatusHUD.normalizeDisplayStyle(mode); }
            else if (setting.name.equals("Time Format") && mode != null) { StatusHUD.timeFormat = StatusHUD.normalizeTimeFormat(mode); }
            else if (setting.name.equals("Name Case") && mode != null) { StatusHUD.nameCase = StatusHUD.normalizeNameCase(mode); }
            else if (setting.name.equals("Outline")) { StatusHUD.showOutline = setting.checkValue; }
            else if (setting.name.equals("Outline Color") && setting.type == ModuleSettings.SettingType.COLOR) { StatusHUD.outlineColor = setting.colorValue; }
            else if (setting.name.equals("Background Alpha")) { StatusHUD.backgroundAlpha = (float) setting.sliderValue; }
            else if (setting.name.equals("Scale")) { StatusHUD.scale = (float) setting.sliderValue; }
            else if (setting.name.equals("Color") && setting.type == ModuleSettings.SettingType.COLOR) { StatusHUD.textColor = setting.colorValue; }
            else if (setting.name.equals("Time Color") && setting.type == ModuleSettings.SettingType.COLOR) { StatusHUD.potionTimeColor = setting.colorValue; }
            else if (setting.name.equals("Bar Fill Color") && setting.type == ModuleSettings.SettingType.COLOR) { StatusHUD.barFillColor = 0xFF000000 | (setting.colorValue & 0x00FFFFFF); }
            else if (setting.name.equals("Independent Layout")) { StatusHUD.independentLayout = setting.checkValue; }
            // StatusHUD saves after any of its settings, even an unmatched name.
            ClientConfig.saveConfig();
        } else if (setting.parentModule.equals("scoreboard")) {
            // Picking one of four scoreboard colors switches on the toggle tied to it. Any other
            // scoreboard setting leaves relatedSettingName null and does nothing.
            String relatedSettingName = null;
            if (setting.name.equals("Text Color")) relatedSettingName = "Use Custom Text Color";
            else if (setting.name.equals("Number Color")) relatedSettingName = "Use Custom Number Color";
            else if (setting.name.equals("Outline Color")) relatedSettingName = "Outline";
            else if (setting.name.equals("Background Color")) relatedSettingName = "Show Background";
            if (relatedSettingName != null) {
                // getSetting looks the sibling up by module and name; the lowercase "scoreboard"
                // module name must match how those settings were registered.
                ModuleSettings.Setting relatedSetting = ModuleSettings.getSetting("scoreboard", relatedSettingName);
                // A missing sibling is tolerated. Only the stored checkbox is changed: no module
                // field is updated and nothing is saved in this branch.
                if (relatedSetting != null) relatedSetting.checkValue = true;
            }
        } else if (setting.parentModule.equals("GlobalSettings")) {
            // The tooltip option lives in the game's own settings, so it is saved through
            // gameSettings.saveOptions rather than ClientConfig. The remaining flags only change
            // static fields on Minecraft.
            if (setting.name.equals("Show Item Tooltips")) { Minecraft.getMinecraft().gameSettings.heldItemTooltips = setting.checkValue; Minecraft.getMinecraft().gameSettings.saveOptions(); }
            else if (setting.name.equals("Hide Experience Bar")) Minecraft.HIDE_EXPERIENCE_BAR = setting.checkValue;
            else if (setting.name.equals("Show Armor Bar")) Minecraft.SHOW_ARMOR_BAR = setting.checkValue;
            else if (setting.name.equals("Hide Health Bar")) Minecraft.HIDE_HEALTH_BAR = setting.checkValue;
            else if (setting.name.equals("Disable Hotbar Scrolling")) Minecraft.DISABLE_HOTBAR_SCROLLING = setting.checkValue;
            else if (setting.name.equals("Inventory on Top")) Minecraft.HUD_POSITION = setting.checkValue;
            else if (setting.name.equals("Show All Player Armor")) Minecraft.SHOW_PLAYER_ARMOR = setting.checkValue;
            else if (setting.name.equals("Tortaren Background")) Minecraft.GUI_BACKGROUND_GRADIENT = setting.checkValue;
        } else if (setting.parentModule.equals("Crosshair")) {
            if (setting.name.equals("Color") && mode != null) {} 
            else if (setting.name.equals("Custom Color") && setting.type == ModuleSettings.SettingType.COLOR) {}
        } else if (setting.parentModule.equals("ArmorHUD")) {
            if (setting.name.equals("Style") && mode != null) { 
                // Style mode names must match DisplayStyle constants exactly; an unknown name
                // falls back to HORIZONTAL.
                try { ArmorHUDModule.instance.currentStyle = ArmorHUDModule.DisplayStyle.valueOf(mode); } 
                catch (Exception e) { ArmorHUDModule.instance.currentStyle = ArmorHUDModule.DisplayStyle.HORIZONTAL; } 
            } else if (setting.name.equals("Show Background")) { ArmorHUDModule.instance.showBackground = setting.checkValue; } 
            else if (setting.name.equals("Show Durability")) { ArmorHUDModule.instance.showDurability = setting.checkValue; } 
            else if (setting.name.equals("Show Percentage")) { ArmorHUDModule.instance.showPercentage = setting.checkValue; }
        } else if (setting.parentModule.equals("FPS")) {
            // The Outline toggle chooses OUTLINE when on, and SOLID or NONE when off, depending on
            // showBackground. Display Format maps "Bracket", "Value Only", "Equals" and "No
            // Separator" to their enum values; any other non-null mode falls back to
            // LABEL_SPACE_VALUE.
            if (setting.name.equals("FPS")) FPSModule.instance.isEnabled = setting.checkValue;
            else if (setting.name.equals("Show Background")) {
                FPSModule.instance.showBackground = setting.checkValue;
                // Turning the background off drops the style to NONE unless the style is OUTLINE,
                // so an outline survives. Turning it on upgrades only NONE to SOLID, so an
                // existing OUTLINE is kept.
                if (!setting.checkValue && FPSModule.instance.backgroundStyle != FPSModule.BackgroundStyle.OUTLINE)
                    FPSModule.instance.backgroundStyle = FPSModule.BackgroundStyle.NONE;
                else if (setting.checkValue && FPSModule.instance.backgroundStyle == FPSModule.BackgroundStyle.NONE)
                    FPSModule.instance.backgroundStyle = FPSModule.BackgroundStyle.SOLID;
            }
            else if (setting.name.equals("Outline")) FPSModule.instance.backgroundStyle = setting.checkValue ? FPSModule.BackgroundStyle.OUTLINE : (FPSModule.instance.showBackground ? FPSModule.BackgroundStyle.SOLID : FPSModule.BackgroundStyle.NONE);
            else if (setting.name.equals("Outline Color") && setting.type == ModuleSettings.SettingType.COLOR) FPSModule.instance.outlineColor = setting.colorValue;
            else if (setting.name.equals("Display Format") && mode != null) { if (mode.equals("Bracket")) FPSModule.instance.displayFormat = FPSModule.DisplayFormat.LABEL_BRACKET_VALUE; else if (mode.equals("Value Only")) FPSModule.instance.displayFormat = FPSModule.DisplayFormat.VALUE_ONLY; else if (mode.equals("Equals")) FPSModule.instance.displayFormat = FPSModule.DisplayFormat.LABEL_EQUALS_VALUE; else if (mode.equals("No Separator")) FPSModule.instance.displayFormat = FPSModule.DisplayFormat.LABEL_VALUE_NOSEP; else FPSModule.instance.displayFormat = FPSModule.DisplayFormat.LABEL_SPACE_VALUE; }
            else if (setting.name.equals("Value First")) FPSModule.instance.valueFirst = setting.checkValue;
            else if (setting.name.equals("Value Animation")) FPSModule.instance.enableAnimation = setting.checkValue;
            else if (setting.name.equals("Animation Speed")) FPSModule.instance.animationSpeed = (float) setting.sliderValue;
            else if (setting.name.equals("Label Color") && setting.type == ModuleSettings.SettingType.COLOR) FPSModule.instance.labelColor = setting.colorValue;
            else if (setting.name.equals("Value Color") && setting.type == ModuleSettings.SettingType.COLOR) FPSModule.instance.valueColor = setting.colorValue;
            else if (setting.name.equals("Scale")) FPSModule.instance.scale = (float) setting.sliderValue;
            // FPS saves after every setting under its module.
            ClientConfig.saveConfig();
        } else if (setting.parentModule.equals("CPS")) {
            if (setting.name.equals("CPS")) CPSModule.isEnabled = setting.checkValue;
            else if (setting.name.equals("Background")) { 
                // Turning Background on only upgrades NONE to SOLID and keeps any other style.
                // Turning it off always forces NONE. Unlike FPS, Outline is a separate overlay
                // flag here, so it does not change backgroundStyle.
                if (setting.checkValue) { 
                    if (CPSModule.backgroundStyle == CPSModule.BackgroundStyle.NONE) CPSModule.backgroundStyle = CPSModule.BackgroundStyle.SOLID; 
                } else CPSModule.backgroundStyle = CPSModule.BackgroundStyle.NONE; 
            }
            else if (setting.name.equals("Outline")) CPSModule.showOutlineOverlay = setting.checkValue;
            else if (setting.name.equals("Outline Color") && setting.type == ModuleSettings.SettingType.COLOR) CPSModule.outlineColor = setting.colorValue;
            else if (setting.name.equals("Display Mode") && mode != null) { 
                // Mode names must match DisplayMode constants exactly; an unknown name falls back
                // to COMBINED.
                try { CPSModule.displayMode = CPSModule.DisplayMode.valueOf(mode); } 
                catch (Exception e) { CPSModule.displayMode = CPSModule.DisplayMode.COMBINED; } 
            }
            else if (setting.name.equals("Show Left Click")) CPSModule.showLeftClick = setting.checkValue;
            else if (setting.name.equals("Show Right Click")) CPSModule.showRightClick = setting.checkValue;
            else if (setting.name.equals("Show Icon")) CPSModule.showIcon = setting.checkValue;
            else if (setting.name.equals("Numbers Only")) CPSModule.numbersOnly = setting.checkValue;
            else if (setting.name.equals("Separator Style") && mode != null) { 
                // An unknown separator name falls back to BAR.
                try { CPSModule.separatorStyle = CPSModule.SeparatorStyle.valueOf(mode); } 
                catch (Exception e) { CPSModule.separatorStyle = CPSModule.SeparatorStyle.BAR; } 
            }
            else if (setting.name.equals("Color") && setting.type == ModuleSettings.SettingType.COLOR) CPSModule.staticColor = setting.colorValue;
            else if (setting.name.equals("Scale")) CPSModule.scale = (float) setting.sliderValue;
            // CPS saves after every setting under its module.
            ClientConfig.saveConfig();
        } else if (setting.parentModule.equals("Weather")) {
             // This mode mapping runs before any name check, so any Weather setting whose
             // currentMode is "Clear", "Rain" or "Snow" sets weatherMode to 0, 1 or 2. Other mode
             // names leave it unchanged.
             if (mode != null) {
                 if (mode.equals("Clear")) WeatherModule.weatherMode = 0;
                 else if (mode.equals("Rain")) WeatherModule.weatherMode = 1;
                 else if (mode.equals("Snow")) WeatherModule.weatherMode = 2;
             }
             // The named checks run after the mode mapping; a setting can therefore both change
             // weatherMode and match one of these names.
             if (setting.name.equals("Force Indoor")) WeatherModule.forceIndoor = setting.checkValue;
             else if (setting.name.equals("Particle Density")) WeatherModule.particleMultiplier = (float) setting.sliderValue;
             else if (setting.name.equals("Snow Size")) WeatherModule.snowSize = (float) setting.sliderValue;
             else if (setting.name.equals("Snow Speed")) WeatherModule.snowSpeed = (float) setting.sliderValue;
             // Weather saves after every setting under its module.
             ClientConfig.saveConfig();
        } else if (setting.parentModule.equals("BlockOverlay") && !setting.name.equals("Color")) {
             // Picking a custom outline color has three effects: its RGB becomes the three float
             // channels, the Color dropdown is switched to "Custom", and chroma is cleared. This
             // keeps the dropdown in line with a fixed color. The alpha byte is ignored.
             if (setting.name.equals("Custom Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                 // Direct color change
                 Minecraft.BO_RED = ((setting.colorValue >> 16) & 0xFF) / 255.0f;
                 Minecraft.BO_GREEN = ((setting.colorValue >> 8) & 0xFF) / 255.0f;
                 Minecraft.BO_BLUE = (setting.colorValue & 0xFF) / 255.0f;
                 // Directly set the color dropdown to "Custom" mode
                 ModuleSettings.Setting colorDropdown = ModuleSettings.getSetting("BlockOverlay", "Color");
                 // The dropdown is changed only when it exists and is MODE-typed; otherwise only
                 // the channels and the chroma flag change.
                 if (colorDropdown != null && colorDropdown.type == ModuleSettings.SettingType.MODE) {
                     colorDropdown.currentMode = "Custom";
                 }
                 // No config save follows anywhere in this first BlockOverlay branch, so these
                 // values stay in memory until something else saves.
                 Minecraft.BO_CHROMA = false;
             }
             else if (setting.name.equals("Outline Width")) Minecraft.BO_LINE_WIDTH = (float) setting.sliderValue;
             else if (setting.name.equals("Outline Alpha")) Minecraft.BO_ALPHA = (float) setting.sliderValue;
             else if (setting.name.equals("Fill")) Minecraft.BO_FILL = setting.checkValue;
             else if (setting.name.equals("Fill Alpha")) Minecraft.BO_FILL_ALPHA = (float) setting.sliderValue;
        } else if (setting.parentModule.equals("PackDisplay")) {
            // Each PackDisplay option is copied straight across; COLOR-typed settings are required
            // for the two color names, and nothing is saved in this branch.
            if (setting.name.equals("PackDisplay")) {PackDisplayModule.instance.isEnabled = setting.checkValue;}
            else if (setting.name.equals("Show Pack Name")) {PackDisplayModule.instance.showPackName = setting.checkValue;}
            else if (setting.name.equals("Show Pack Icon")) {PackDisplayModule.instance.showPackIcon = setting.checkValue;}
            else if (setting.name.equals("Show Full Name")) {PackDisplayModule.instance.showFullName = setting.checkValue;}
            else if (setting.name.equals("Outline")) {PackDisplayModule.instance.showOutline = setting.checkValue;}
            else if (setting.name.equals("Outline Color") && setting.type == ModuleSettings.SettingType.COLOR) {PackDisplayModule.instance.outlineColor = setting.colorValue;}
            else if (setting.name.equals("Scale")) {PackDisplayModule.instance.scale = (float) setting.sliderValue;}
            else if (setting.name.equals("Background Alpha")) {PackDisplayModule.instance.backgroundAlpha = (float) setting.sliderValue;}
            else if (setting.name.equals("Background Color") && setting.type == ModuleSettings.SettingType.COLOR) {PackDisplayModule.instance.backgroundColor = setting.colorValue;}
        } else if (setting.parentModule.equals("Address")) {
            // Address mirrors PackDisplay's pattern, with an enable flag, toggles, sliders and
            // type-checked colors, and likewise does not save.
            if (setting.name.equals("Address")) {AddressModule.instance.isEnabled = setting.checkValue;}
            else if (setting.name.equals("Show Icon")) {AddressModule.instance.showIcon = setting.checkValue;}
            else if (setting.name.equals("Show Background")) {AddressModule.instance.showBackground = setting.checkValue;}
            else if (setting.name.equals("Outline")) {AddressModule.instance.showOutline = setting.checkValue;}
            else if (setting.name.equals("Outline Color") && setting.type == ModuleSettings.SettingType.COLOR) {AddressModule.instance.outlineColor = setting.colorValue;}
            else if (setting.name.equals("Scale")) {AddressModule.instance.scale = (float) setting.sliderValue;}
            else if (setting.name.equals("Background Alpha")) {AddressModule.instance.backgroundAlpha = (float) setting.sliderValue;}
            else if (setting.name.equals("Background Color") && setting.type == ModuleSettings.SettingType.COLOR) {AddressModule.instance.backgroundColor = setting.colorValue;}
        } else if (setting.parentModule.equals("TimeChange") && mode != null) {
            // CUSTOM_TIME holds a world time in ticks: 6000 is noon and 18000 is midnight in the
            // vanilla day cycle. An unrecognized mode leaves the time unchanged, but the config is
            // still saved.
            if (mode.equals("Day"))
                Minecraft.CUSTOM_TIME = 6000L;
            else if (mode.equals("Night"))
                Minecraft.CUSTOM_TIME = 18000L;
            else if (mode.equals("Sunset"))
                Minecraft.CUSTOM_TIME = 13000L;
            ClientConfig.saveConfig();
        } else if (setting.parentModule.equals("Particles") && setting.name.equals("Amount")) {
            // Particles is split into two branches by setting name; a Particles setting that is
            // neither "Amount" nor "Size" matches neither and falls through the rest of this
            // chain.
            ParticleModule.multiplier = (float) setting.sliderValue;
            ClientConfig.saveConfig();
        } else if (setting.parentModule.equals("Particles") && setting.name.equals("Size")) {
            ParticleModule.size = (float) setting.sliderValue;
            ClientConfig.saveConfig();
        } else if (setting.parentModule.equals("ShinyPots")) {
            // The ShinyPots sliders are narrowed to float and the checkboxes copied; no type
            // checks are made, so a value is read from whichever field matches the name.
            if (setting.name.equals("Red Intensity"))
                ShinyPotsModule.instance.redIntensity = (float) setting.sliderValue;
            else if (setting.name.equals("Blue Intensity"))
                ShinyPotsModule.instance.blueIntensity = (float) setting.sliderValue;
            else if (setting.name.equals("Glow Intensity"))
                ShinyPotsModule.instance.glowIntensity = (float) setting.sliderValue;
            else if (setting.name.equals("Color Multiplier"))
                ShinyPotsModule.instance.colorMultiplier = (float) setting.sliderValue;
            else if (setting.name.equals("Only Health Pots"))
                ShinyPotsModule.instance.onlyHealthPots = setting.checkValue;
            else if (setting.name.equals("Speed Potion Glow"))
                ShinyPotsModule.instance.enableSpeedPotionGlow = setting.checkValue;
            // Saves after every ShinyPots setting, matched or not.
            ClientConfig.saveConfig();
        } else if (setting.parentModule.equals("ShinyItem")) {
            // ShinyItem keeps one checkbox per item kind plus two float sliders, each selected
            // purely by name.
            if (setting.name.equals("Glow Intensity"))
                ShinyItemModule.instance.glowIntensity = (float) setting.sliderValue;
            else if (setting.name.equals("Color Multiplier"))
                ShinyItemModule.instance.colorMultiplier = (float) setting.sliderValue;
            else if (setting.name.equals("Full Slot Glow"))
                ShinyItemModule.instance.fullSlotGlow = setting.checkValue;
            else if (setting.name.equals("Golden Apple"))
                ShinyItemModule.instance.goldenApple = setting.checkValue;
            else if (setting.name.equals("Ench. Golden Apple"))
                ShinyItemModule.instance.enchantedGoldenApple = setting.checkValue;
            else if (setting.name.equals("Diamond"))
                ShinyItemModule.instance.diamond = setting.checkValue;
            else if (setting.name.equals("Water Bucket"))
                ShinyItemModule.instance.waterBucket = setting.checkValue;
            else if (setting.name.equals("Lava Bucket"))
                ShinyItemModule.instance.lavaBucket = setting.checkValue;
            else if (setting.name.equals("Empty Bucket"))
                ShinyItemModule.instance.emptyBucket = setting.checkValue;
            else if (setting.name.equals("Ender Pearl"))
                ShinyItemModule.instance.enderPearl = setting.checkValue;
            else if (setting.name.equals("Mushroom Stew"))
                ShinyItemModule.instance.mushroomStew = setting.checkValue;
            // Saves after every ShinyItem setting.
            ClientConfig.saveConfig();
        } else if (setting.parentModule.equals("ShinyTools")) {
            if (setting.name.equals("Custom Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                // OR-ing with 0xFF000000 forces the stored color opaque: 0x00336699 becomes
                // 0xFF336699.
                ShinyToolsModule.instance.customColor = 0xFF000000 | setting.colorValue;
            } else if (setting.name.equals("Red Intensity")) {
                ShinyToolsModule.instance.redIntensity = (float) setting.sliderValue;
            } else if (setting.name.equals("Glow Intensity")) {
                ShinyToolsModule.instance.glowIntensity = (float) setting.sliderValue;
            } else if (setting.name.equals("Color Multiplier")) {
                ShinyToolsModule.instance.colorMultiplier = (float) setting.sliderValue;
            } else if (setting.name.equals("Only Weapons")) {
                ShinyToolsModule.instance.onlyWeapons = setting.checkValue;
            } else if (setting.name.equals("All Enchanted Items")) {
                ShinyToolsModule.instance.allEnchantedItems = setting.checkValue;
            }
            // Saves after every ShinyTools setting.
            ClientConfig.saveConfig();
        } else if (setting.parentModule.equals("PlayerESP")) {
            if (setting.name.equals("Color") && mode != null) {
                // Picking any color first clears rainbow, so only "Rainbow" leaves it on. An
                // unrecognized name keeps the previous RGB channels with rainbow off.
                PlayerESPModule.isRainbow = false;
                if (mode.equals("Red")) {
                    // The named colors set each channel to a pure 0.0 or 1.0, so "White" is 1,1,1
                    // and "Red" is 1,0,0.
                    PlayerESPModule.red = 1.0f;
                    PlayerESPModule.green = 0.0f;
                    PlayerESPModule.blue = 0.0f;
                } else if (mode.equals("Green")) {
                    PlayerESPModule.red = 0.0f;
                    PlayerESPModule.green = 1.0f;
                    PlayerESPModule.blue = 0.0f;
                } else if (mode.equals("Blue")) {
                    PlayerESPModule.red = 0.0f;
                    PlayerESPModule.green = 0.0f;
                    PlayerESPModule.blue = 1.0f;
                } else if (mode.equals("White")) {
                    PlayerESPModule.red = 1.0f;
                    PlayerESPModule.green = 1.0f;
                    PlayerESPModule.blue = 1.0f;
                } else if (mode.equals("Rainbow")) {
                    PlayerESPModule.isRainbow = true;
                }
            } else if (setting.name.equals("Mode")) {
                // The Mode setting stores currentMode unchecked, so a null mode is stored as null.
                PlayerESPModule.mode = mode;
            }
            // Saves after every PlayerESP setting.
            ClientConfig.saveConfig();
        } else if (setting.parentModule.equals("Nametags")) {
            if (setting.name.equals("Self Color")) {
                // Mode names become codes through colorNameToCode. The self color is also copied
                // into colorCode, so both fields hold the same code afterwards.
                Nametags.instance.selfColorCode = Nametags.colorNameToCode(mode);
                Nametags.instance.colorCode = Nametags.instance.selfColorCode;
            } else if (setting.name.equals("Self Style")) {
                Nametags.instance.selfStyleCode = Nametags.styleNameToCode(mode);
                // The same copy is made for style: selfStyleCode and styleCode end up equal.
                Nametags.instance.styleCode = Nametags.instance.selfStyleCode;
            } else if (setting.name.equals("Others Color")) {
                Nametags.instance.othersColorCode = Nametags.colorNameToCode(mode);
            } else if (setting.name.equals("Others Style")) {
                Nametags.instance.othersStyleCode = Nametags.styleNameToCode(mode);
            } else if (setting.name.equals("Chat ID Color")) {
                Nametags.instance.chatSelfColorCode = Nametags.colorNameToCode(mode);
                // refreshChat runs after the new chat color code is stored, so the refresh uses
                // the updated value.
                Nametags.refreshChat();
            } else if (setting.name.equals("Hide ID")) {
                // hideIdMode turns the mode string into the stored hide setting.
                Nametags.instance.hideId = Nametags.hideIdMode(mode);
            } else if (setting.name.equals("Background Alpha")) {
                Nametags.instance.backgroundAlpha = (float) setting.sliderValue;
            } else if (setting.name.equals("Background Color")) {
                if (setting.type == ModuleSettings.SettingType.COLOR) {
                    // Masking with 0x00FFFFFF drops the alpha byte: 0x80FF0000 is stored as
                    // 0x00FF0000. Transparency comes from the Background Alpha slider instead.
                    Nametags.instance.backgroundColor = setting.colorValue & 0x00FFFFFF;
                }
            }
            // Only MODE-typed Nametags changes are saved; slider and color changes stay in memory
            // until another save.
            if (setting.type == ModuleSettings.SettingType.MODE) ClientConfig.saveConfig();
        } else if (setting.parentModule.equals("BlockOverlay")) {
            if (setting.name.equals("Color") && mode != null) {
                Minecraft.BO_CHROMA = false;
                
                if (mode.equals("Red")) {
                    Minecraft.BO_RED = 1.0F;
                    Minecraft.BO_GREEN = 0.0F;
                    Minecraft.BO_BLUE = 0.0F;
                } else if (mode.equals("Green")) {
                    Minecraft.BO_RED = 0.0F;
                    Minecraft.BO_GREEN = 1.0F;
                    Minecraft.BO_BLUE = 0.0F;
                } else if (mode.equals("Blue")) {
                    Minecraft.BO_RED = 0.0F;
                    Minecraft.BO_GREEN = 0.0F;
                    Minecraft.BO_BLUE = 1.0F;
                } else if (mode.equals("White")) {
                    Minecraft.BO_RED = 1.0F;
                    Minecraft.BO_GREEN = 1.0F;
                    Minecraft.BO_BLUE = 1.0F;
                } else if (mode.equals("Chroma")) {
                    Minecraft.BO_CHROMA = true;
                } else if (mode.equals("Black")) {
                    Minecraft.BO_RED = 0.0F;
                    Minecraft.BO_GREEN = 0.0F;
                    Minecraft.BO_BLUE = 0.0F;
                } else if (mode.equals("Custom")) {
                    // Apply custom color from the custom color setting
                    ModuleSettings.Setting customColorSetting = ModuleSettings.getSetting("BlockOverlay", "Custom Color");
                    int customColor = customColorSetting != null ? customColorSetting.colorValue : 0xFFFFFF;
                    Minecraft.BO_RED = ((customColor >> 16) & 0xFF) / 255.0f;
                    Minecraft.BO_GREEN = ((customColor >> 8) & 0xFF) / 255.0f;
                    Minecraft.BO_BLUE = (customColor & 0xFF) / 255.0f;
                }
                setting.currentMode = mode;
            } else if (setting.name.equals("Custom Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                Minecraft.BO_RED = ((setting.colorValue >> 16) & 0xFF) / 255.0f;
                Minecraft.BO_GREEN = ((setting.colorValue >> 8) & 0xFF) / 255.0f;
                Minecraft.BO_BLUE = (setting.colorValue & 0xFF) / 255.0f;
                ModuleSettings.Setting colorDropdown = ModuleSettings.getSetting("BlockOverlay", "Color");
                if (colorDropdown != null && colorDropdown.currentMode.equals("Custom")) {
                }
            } else if (setting.name.equals("Outline Width")) {
                Minecraft.BO_LINE_WIDTH = (float) setting.sliderValue;
            } else if (setting.name.equals("Outline Alpha")) {
                Minecraft.BO_ALPHA = (float) setting.sliderValue;
            } else if (setting.name.equals("Fill")) {
                Minecraft.BO_FILL = setting.checkValue;
            } else if (setting.name.equals("Fill Alpha")) {
                Minecraft.BO_FILL_ALPHA = (float) setting.sliderValue;
            }
            ClientConfig.saveConfig();
        } else if (setting.parentModule.equals("KillEffect")) {
            if (setting.name.equals("Type") && mode != null) {
                // Each recognized effect name sets its own numeric code; an unrecognized name
                // leaves KILL_EFFECT_TYPE unchanged.
                if (mode.equals("Blood")) Minecraft.KILL_EFFECT_TYPE = 1;
                else if (mode.equals("BloodCube")) Minecraft.KILL_EFFECT_TYPE = 16;
                else if (mode.equals("TNT")) Minecraft.KILL_EFFECT_TYPE = 17;
                else if (mode.equals("Glass")) Minecraft.KILL_EFFECT_TYPE = 18;
                else if (mode.equals("Halo")) Minecraft.KILL_EFFECT_TYPE = 19;
                else if (mode.equals("BloodBlast")) Minecraft.KILL_EFFECT_TYPE = 20;
                else if (mode.equals("GlassBlast")) Minecraft.KILL_EFFECT_TYPE = 21;
            } else if (setting.name.equals("Density")) {
                // Density is narrowed to float and the target toggles are copied as-is.
                Minecraft.KILL_EFFECT_DENSITY = (float) setting.sliderValue;
            } else if (setting.name.equals("Players")) {
                Minecraft.KILL_EFFECT_PLAYERS = setting.checkValue;
            } else if (setting.name.equals("Mobs")) {
                Minecraft.KILL_EFFECT_MOBS = setting.checkValue;
            } else if (setting.name.equals("Animals")) {
                Minecraft.KILL_EFFECT_ANIMALS = setting.checkValue;
            }
            // Saves after every KillEffect setting.
            ClientConfig.saveConfig();
        }

        // The third independent chain. MotionBlur slider amounts are applied here, while its mode
        // was applied in the second chain. Any SLIDER-typed MotionBlur setting saves, even with an
        // unmatched name.
        if (setting.parentModule.equals("MotionBlur") && setting.type == ModuleSettings.SettingType.SLIDER) {
            if (setting.name.equals("Badlion Amount"))
                MotionBlur.instance.badlionAmount = (float) setting.sliderValue;
            else if (setting.name.equals("Lunar Amount"))
                MotionBlur.instance.lunarAmount = (float) setting.sliderValue;
            else if (setting.name.equals("CB Amount"))
                MotionBlur.instance.tortarenAmount = (float) setting.sliderValue;
            else if (setting.name.equals("Milltina Amount"))
                MotionBlur.instance.milltinaAmount = (float) setting.sliderValue;
            ClientConfig.saveConfig();
        } else if (setting.parentModule.equals("Crosshair")) {
            if (setting.name.equals("Color")) {
                // A Crosshair color dropdown with no mode gets "Vanilla", written back into the
                // setting, so later reads never see null here.
                if (setting.currentMode == null) setting.currentMode = "Vanilla";
            } else if (setting.name.equals("Custom Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                // The stored Crosshair Custom Color is read back, falling back to 0xFFFFFF, and
                // written into this setting through setColorSettingValue.
                int color = getSettingColor("Crosshair", "Custom Color", 0xFFFFFF);
                setColorSettingValue(setting, color);
            }
            // Saves after every Crosshair setting.
            ClientConfig.saveConfig();
        } else if (setting.parentModule.equals("KeyStrokes")) {
            // Space Height is rounded with Math.round, so 4.5 becomes 5 and 4.4 becomes 4. The
            // text and outline colors are forced opaque with 0xFF000000. Both background colors
            // keep their current alpha byte and take the picked RGB: existing 0x80000000 with pick
            // 0x00FF00 gives 0x8000FF00. The font name is stored before initCustomFont runs, so
            // the reload sees the new name.
            if (setting.name.equals("KeyStrokes")) {KeyStrokesModule.isEnabled = setting.checkValue;}
            else if (setting.name.equals("Size")) {KeyStrokesModule.scale = (float) setting.sliderValue;}
            else if (setting.name.equals("Show WASD")) {KeyStrokesModule.showWASD = setting.checkValue;}
            else if (setting.name.equals("Show Space")) {KeyStrokesModule.showSpace = setting.checkValue;}
            else if (setting.name.equals("Show Mouse")) {KeyStrokesModule.showMouseButtons = setting.checkValue;}
            else if (setting.name.equals("Space Line Width")) {KeyStrokesModule.spaceBarLineWidth = setting.sliderValue;}
            else if (setting.name.equals("Space Height")) {KeyStrokesModule.spaceBarHeight = (int) Math.round(setting.sliderValue);}
            else if (setting.name.equals("Enable Animation")) {KeyStrokesModule.enableAnimation = setting.checkValue;}
            else if (setting.name.equals("Animation Style")) {KeyStrokesModule.animationStyle = setting.currentMode;}
            else if (setting.name.equals("Animation Speed")) {KeyStrokesModule.animationSpeed = setting.sliderValue;}
            else if (setting.name.equals("Text Color") && setting.type == ModuleSettings.SettingType.COLOR) {KeyStrokesModule.textColor = 0xFF000000 | setting.colorValue;}
            else if (setting.name.equals("Pressed Text Color") && setting.type == ModuleSettings.SettingType.COLOR) {KeyStrokesModule.pressedTextColor = 0xFF000000 | setting.colorValue;}
            else if (setting.name.equals("Background Color") && setting.type == ModuleSettings.SettingType.COLOR) {KeyStrokesModule.backgroundColor = ((KeyStrokesModule.backgroundColor >> 24) & 0xFF) << 24 | setting.colorValue;}
            else if (setting.name.equals("Pressed Background Color") && setting.type == ModuleSettings.SettingType.COLOR) {KeyStrokesModule.pressedBackgroundColor = ((KeyStrokesModule.pressedBackgroundColor >> 24) & 0xFF) << 24 | setting.colorValue;}
            else if (setting.name.equals("Outline")) {KeyStrokesModule.showOutline = setting.checkValue;}
            else if (setting.name.equals("Outline Color") && setting.type == ModuleSettings.SettingType.COLOR) {KeyStrokesModule.outlineColor = 0xFF000000 | setting.colorValue;}
            else if (setting.name.equals("Joined")) {KeyStrokesModule.joined = setting.checkValue;}
            else if (setting.name.equals("Font")) {KeyStrokesModule.fontName = setting.currentMode; KeyStrokesModule.initCustomFont();}
            else if (setting.name.equals("Opacity")) {KeyStrokesModule.opacity = (float) setting.sliderValue;}
            // Saves after every KeyStrokes setting.
            ClientConfig.saveConfig();
        } else if (setting.parentModule.equals("ArrayList")) {
            // ArrayList copies each option by name. Static Color and Static Color2 accept a
            // COLOR-typed setting's colorValue, or otherwise the slider value truncated to an int.
            if (setting.name.equals("ArrayList")) ArrayListModule.instance.isEnabled = setting.checkValue;
            else if (setting.name.equals("Text Case")) ArrayListModule.instance.textCase = setting.currentMode;
            else if (setting.name.equals("Show Details")) ArrayListModule.instance.showDetails = setting.checkValue;
            else if (setting.name.equals("Font Shadow")) ArrayListModule.instance.fontShadow = setting.checkValue;
            else if (setting.name.equals("Font Size")) ArrayListModule.instance.fontSize = (float) setting.sliderValue;
            else if (setting.name.equals("Font Type")) ArrayListModule.instance.fontType = setting.currentMode;
            else if (setting.name.equals("Style")) ArrayListModule.instance.style = setting.currentMode;
            else if (setting.name.equals("Color Mode")) ArrayListModule.instance.colorMode = setting.currentMode;
            else if (setting.name.equals("Color")) {
                // Picking a named color always forces the Static color mode, overriding whatever
                // Color Mode held.
                ArrayListModule.instance.colorMode = "Static";
                // Named colors are stored as RGB with a zero alpha byte, such as Purple as
                // 0x008000FF; an unrecognized name leaves staticColor unchanged.
                if (setting.currentMode.equals("White")) ArrayListModule.instance.staticColor = 0x00FFFFFF;
                else if (setting.currentMode.equals("Red")) ArrayListModule.instance.staticColor = 0x00FF0000;
                else if (setting.currentMode.equals("Green")) ArrayListModule.instance.staticColor = 0x0000FF00;
                else if (setting.currentMode.equals("Blue")) ArrayListModule.instance.staticColor = 0x000000FF;
                else if (setting.currentMode.equals("Aqua")) ArrayListModule.instance.staticColor = 0x0000FFFF;
                else if (setting.currentMode.equals("Purple")) ArrayListModule.instance.staticColor = 0x008000FF;
                else if (setting.currentMode.equals("Gold")) ArrayListModule.instance.staticColor = 0x00FFD700;
            }
            else if (setting.name.equals("Static Color")) ArrayListModule.instance.staticColor = setting.type == ModuleSettings.SettingType.COLOR ? setting.colorValue : (int) setting.sliderValue;
            else if (setting.name.equals("Static Color2")) ArrayListModule.instance.staticColor2 = setting.type == ModuleSettings.SettingType.COLOR ? setting.colorValue : (int) setting.sliderValue;
            else if (setting.name.equals("Background")) ArrayListModule.instance.showBackground = setting.checkValue;
            else if (setting.name.equals("BG Alpha")) ArrayListModule.instance.bgAlpha = (float) setting.sliderValue;
            else if (setting.name.equals("Animation")) ArrayListModule.instance.enableAnimation = setting.checkValue;
            else if (setting.name.equals("Anim Speed")) ArrayListModule.instance.animationSpeed = (float) setting.sliderValue;
            else if (setting.name.equals("Side Line")) ArrayListModule.instance.showSideLine = setting.checkValue;
            else if (setting.name.equals("Line Width")) ArrayListModule.instance.sideLineWidth = (float) setting.sliderValue;
            else if (setting.name.equals("Glow Layers")) ArrayListModule.instance.glowLayers = (int) setting.sliderValue;
            else if (setting.name.equals("Glow Intensity")) ArrayListModule.instance.glowIntensity = (float) setting.sliderValue;
            else if (setting.name.equals("Glow Spread")) ArrayListModule.instance.glowSpread = (float) setting.sliderValue;
            else if (setting.name.equals("Glow Pulse")) ArrayListModule.instance.glowPulse = setting.checkValue;
            else if (setting.name.equals("Sort")) ArrayListModule.instance.sortMode = setting.currentMode;
            else if (setting.name.equals("Spacing")) ArrayListModule.instance.spacing = (int) setting.sliderValue;
            else if (setting.name.equals("Padding")) ArrayListModule.instance.padding = (int) setting.sliderValue;
            // Saves after every ArrayList setting.
            ClientConfig.saveConfig();
        } else if (setting.parentModule.equals("ValuableItems")) {
            // Every ValuableItems setting is a per-item scale slider narrowed to float; Global
            // Scale is stored separately from the per-item values.
            if (setting.name.equals("Global Scale")) ValuableItemsModule.instance.globalScale = (float) setting.sliderValue;
            else if (setting.name.equals("Golden Apple")) ValuableItemsModule.instance.goldenAppleScale = (float) setting.sliderValue;
            else if (setting.name.equals("Enchanted Gapple")) ValuableItemsModule.instance.enchantedGappleScale = (float) setting.sliderValue;
            else if (setting.name.equals("Diamond")) ValuableItemsModule.instance.diamondScale = (float) setting.sliderValue;
            else if (setting.name.equals("Emerald")) ValuableItemsModule.instance.emeraldScale = (float) setting.sliderValue;
            else if (setting.name.equals("Nether Star")) ValuableItemsModule.instance.netherStarScale = (float) setting.sliderValue;
            else if (setting.name.equals("Ender Pearl")) ValuableItemsModule.instance.enderPearlScale = (float) setting.sliderValue;
            else if (setting.name.equals("Enchanted Book")) ValuableItemsModule.instance.enchantedBookScale = (float) setting.sliderValue;
            else if (setting.name.equals("Iron Ingot")) ValuableItemsModule.instance.ironIngotScale = (float) setting.sliderValue;
            else if (setting.name.equals("Gold Ingot")) ValuableItemsModule.instance.goldIngotScale = (float) setting.sliderValue;
            // Saves after every ValuableItems setting.
            ClientConfig.saveConfig();
        } else if (setting.parentModule.equals("PotionCounter")) {
            if (setting.name.equals("Style")) {
                // currentMode is not null-checked. Enum.valueOf throws NullPointerException for
                // null and IllegalArgumentException for unknown names, and the catch turns both
                // into ICON.
                try { PotionCounterModule.instance.currentStyle = PotionCounterModule.DisplayStyle.valueOf(setting.currentMode); }
                catch (Exception e) { PotionCounterModule.instance.currentStyle = PotionCounterModule.DisplayStyle.ICON; }
            } else if (setting.name.equals("Show Background")) {
                PotionCounterModule.instance.showBackground = setting.checkValue;
            } else if (setting.name.equals("Outline")) {
                PotionCounterModule.instance.showOutline = setting.checkValue;
            } else if (setting.name.equals("Outline Color")) {
                // Outline Color is not type-checked here, so colorValue is read whatever the
                // setting's type.
                PotionCounterModule.instance.outlineColor = setting.colorValue;
            } else if (setting.name.equals("Background Alpha")) {
                PotionCounterModule.instance.backgroundAlpha = (float) setting.sliderValue;
            } else if (setting.name.equals("Scale")) {
                PotionCounterModule.instance.scale = (float) setting.sliderValue;
            }
            // Saves after every PotionCounter setting.
            ClientConfig.saveConfig();
        } else if (setting.parentModule.equals("EnemyGapple")) {
            if (setting.name.equals("Style")) {
                // The same valueOf-with-fallback pattern: a null or unknown style becomes ICON.
                try { EnemyGappleCounterModule.instance.currentStyle = EnemyGappleCounterModule.DisplayStyle.valueOf(setting.currentMode); }
                catch (Exception e) { EnemyGappleCounterModule.instance.currentStyle = EnemyGappleCounterModule.DisplayStyle.ICON; }
            } else if (setting.name.equals("Show Background")) {
                EnemyGappleCounterModule.instance.showBackground = setting.checkValue;
            } else if (setting.name.equals("Outline")) {
                EnemyGappleCounterModule.instance.showOutline = setting.checkValue;
            } else if (setting.name.equals("Outline Color")) {
                // Text, warning, critical and outline colors are all copied from colorValue with
                // no type check.
                EnemyGappleCounterModule.instance.outlineColor = setting.colorValue;
            } else if (setting.name.equals("Background Alpha")) {
                EnemyGappleCounterModule.instance.backgroundAlpha = (float) setting.sliderValue;
            } else if (setting.name.equals("Text Color")) {
                EnemyGappleCounterModule.instance.textColor = setting.colorValue;
            } else if (setting.name.equals("Warning Color")) {
                EnemyGappleCounterModule.instance.warningColor = setting.colorValue;
            } else if (setting.name.equals("Critical Color")) {
                EnemyGappleCounterModule.instance.criticalColor = setting.colorValue;
            }
            // Saves after every EnemyGapple setting.
            ClientConfig.saveConfig();
        } else if (setting.parentModule.equals("MushroomSoupCounter")) {
            if (setting.name.equals("Style")) {
                // A null or unknown style name falls back to ICON, as in the other counters.
                try { MushroomSoupCounterModule.instance.currentStyle = MushroomSoupCounterModule.DisplayStyle.valueOf(setting.currentMode); }
                catch (Exception e) { MushroomSoupCounterModule.instance.currentStyle = MushroomSoupCounterModule.DisplayStyle.ICON; }
            } else if (setting.name.equals("Show Background")) {
                MushroomSoupCounterModule.instance.showBackground = setting.checkValue;
            } else if (setting.name.equals("Background Alpha")) {
                MushroomSoupCounterModule.instance.backgroundAlpha = (float) setting.sliderValue;
            } else if (setting.name.equals("Scale")) {
                MushroomSoupCounterModule.instance.scale = (float) setting.sliderValue;
            }
            // Saves after every MushroomSoupCounter setting; this is the last persistence point in
            // applySetting.
            ClientConfig.saveConfig();
        }
    }

   /*
    * Helpers for a module button that read module settings with fallback defaults, write a packed
    * colour into a setting together with its hue, saturation and brightness, draw a check mark with
    * OpenGL lines, and ease animation values. The drop-down hover fields form a small fade state that
    * clearDropDownHoverProgress puts back to zero.
    */

   /**
    * The top byte is masked away before RGBtoHSB, so alpha has no effect on the HSB fields; the
    * display copies are set to match so nothing animates toward the old colour.
    */
   private void setColorSettingValue(ModuleSettings.Setting setting, int colorValue) {
      setting.colorValue = colorValue;
      float[] hsb = Color.RGBtoHSB(colorValue >> 16 & 0xFF, colorValue >> 8 & 0xFF, colorValue & 0xFF, null);
      setting.hue = hsb[0];
      setting.saturation = hsb[1];
      setting.brightness = hsb[2];
      setting.displayHue = setting.hue;
      setting.displaySaturation = setting.saturation;
      setting.displayBrightness = setting.brightness;
   }

   /**
    * This and the two getters below return the default when the lookup returns null.
    */
   private boolean getSettingValue(String moduleName, String settingName, boolean defaultValue) {
      ModuleSettings.Setting setting = ModuleSettings.getSetting(moduleName, settingName);
      return setting != null ? setting.checkValue : defaultValue;
   }

   private double getSettingValueDouble(String moduleName, String settingName, double defaultValue) {
      ModuleSettings.Setting setting = ModuleSettings.getSetting(moduleName, settingName);
      return setting != null ? setting.sliderValue : defaultValue;
   }

   private int getSettingColor(String moduleName, String settingName, int defaultValue) {
      ModuleSettings.Setting setting = ModuleSettings.getSetting(moduleName, settingName);
      return setting != null ? setting.colorValue : defaultValue;
   }

   /** Maps a colour name to an RGB value; "chroma" yields -1 as a marker for the animated colour. */
   private int getColorFromName(String colorName) {
      // Null and unrecognised names both return the same value as "white".
      if (colorName == null) {
         return 16777215;
      } else {
         switch (colorName.toLowerCase()) {
            case "white":
               return 16777215;
            case "red":
               return 16733525;
            case "green":
               return 5635925;
            case "blue":
               return 5592575;
            case "yellow":
               return 16777045;
            case "aqua":
               return 5636095;
            case "purple":
               return 16733695;
            case "gold":
               return 16755200;
            case "gray":
               return 11184810;
            case "chroma":
               return -1;
            default:
               return 16777215;
         }
      }
   }

   /**
    * Draws a two-segment line from (x, y) down to (x+2, y+3), then up to (x+6, y-2); alpha comes
    * from the colour's top byte, so a colour whose top byte is zero draws invisibly.
    */
   private void drawCheck(double x, double y, int width, int color) {
      GL11.glEnable(GL11.GL_BLEND);
      GL11.glDisable(GL11.GL_TEXTURE_2D);
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
      GL11.glEnable(GL11.GL_LINE_SMOOTH);
      GL11.glPushMatrix();
      GL11.glLineWidth((float)width);
      GL11.glColor4f((color >> 16 & 0xFF) / 255.0F, (color >> 8 & 0xFF) / 255.0F, (color & 0xFF) / 255.0F, (color >> 24 & 0xFF) / 255.0F);
      GL11.glBegin(GL11.GL_LINE_STRIP);
      GL11.glVertex2d(x, y);
      GL11.glVertex2d(x + 2.0D, y + 3.0D);
      GL11.glVertex2d(x + 6.0D, y - 2.0D);
      GL11.glEnd();
      GL11.glPopMatrix();
      GL11.glEnable(GL11.GL_TEXTURE_2D);
      GL11.glDisable(GL11.GL_BLEND);
      GL11.glDisable(GL11.GL_LINE_SMOOTH);
      // Resets the colour to opaque white so later drawing is not tinted.
      GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
   }

   /**
    * Moves a fraction smoothTime*deltaTime of the gap, clamped to 0..1; e.g. 0 toward 1 with 10
    * and 0.05 gives 0.5, and a fraction of 1 or more lands on the target.
    */
   private static float smoothDamp(float current, float target, float smoothTime, float deltaTime) {
      if (Math.abs(target - current) < 0.001F) {
         return target;
      } else {
         float result = current + (target - current) * clampFloat(smoothTime * deltaTime);
         return result;
      }
   }

   private static float clampFloat(float value) {
      return value < 0.0F ? 0.0F : (value > 1.0F ? 1.0F : value);
   }

   /**
    * Replaces the top byte with the clamped alpha, e.g. alpha 300 becomes 255 over the same RGB.
    */
   private static int withAlpha(int color, int alpha) {
      int clampedAlpha = alpha < 0 ? 0 : (alpha > 255 ? 255 : alpha);
      return clampedAlpha << 24 | color & 16777215;
   }

   private void clearDropDownHoverProgress() {
      this.dropHoverReady = false;
      this.dropHoverTargetAlpha = 0.0F;
      this.dropHoverAlpha = 0.0F;
      // Restamps the time so the next elapsed interval starts from this reset.
      this.lastDropDownTime = System.nanoTime();
   }

}
