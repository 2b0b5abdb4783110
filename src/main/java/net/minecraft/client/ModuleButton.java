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

import java.awt.Desktop;
import java.net.URI;
import java.util.List;
import net.minecraft.client.modules.EntityFireModule;
import net.minecraft.client.modules.HitColorModule;
import net.minecraft.client.modules.OnHitParticlesModule;
import net.minecraft.client.modules.ProjectileTrailModule;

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
    private static final int ROW_H_TEXT     = 14;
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

}
