/*
 * Refreshes one entry of a settings panel from the current state of the feature it belongs to. The
 * single method takes a ModuleSettings.Setting and matches on its parentModule and name strings.
 * It copies the matching value from a module's static field or singleton instance into the
 * setting's checkValue, sliderValue, currentMode or textValue, or passes it to
 * setColorSettingValue. ModuleRegistry is asked first, then a few Chat cases return early, and
 * after that three separate if/else-if chains run one after another in the same call. A few
 * branches, ArmorStatus above all, copy the other way, from the setting into the module.
 */
package net.minecraft.client;
import net.minecraft.client.modules.EntityFireModule;
import net.minecraft.client.modules.HitColorModule;
import net.minecraft.client.modules.OnHitParticlesModule;
import net.minecraft.client.modules.ProjectileTrailModule;

/**
 * Hosts updateSettingDisplay, which takes all of its input from the Setting passed in and from
 * static fields or singleton instances of the modules it names.
 */
public class ModuleButton {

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
    
}
