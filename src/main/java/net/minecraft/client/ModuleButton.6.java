/*
 * Copies a setting edited in the GUI into the live state of the module it belongs to. applySetting
 * gets one ModuleSettings.Setting, identified by its parentModule and name strings and often
 * checked against its type. It writes the setting's text, mode, checkbox, slider or color value
 * into static fields or module singleton instances. ModuleRegistry gets the first chance; then a
 * few special cases return early; then three separate if/else-if chains each get their own chance,
 * so one module can be handled by more than one chain. Many branches persist through
 * ClientConfig.saveConfig, and some also update sibling settings.
 */
package net.minecraft.client;
import net.minecraft.client.milltina.MilltinaCapeManager;
import net.minecraft.client.modules.EntityFireModule;
import net.minecraft.client.modules.HitColorModule;
import net.minecraft.client.modules.OnHitParticlesModule;
import net.minecraft.client.modules.ProjectileTrailModule;

/**
 * Has no fields of its own: everything applySetting changes lives in static fields, module
 * singletons or other Setting objects, so the method can be called in any order and as often as
 * settings change.
 */
public class ModuleButton {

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
        } else if (setting.parentModule.equals("BlockOverlay")) {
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

}
