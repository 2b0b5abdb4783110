/*
 * Handles mouse clicks for one module row of a click GUI panel. That row holds a title line and an
 * expandable list of settings, plus a mode dropdown and a color picker. Every hit test is
 * recomputed per call from parent.x, parent.width and the caller's offsetY, by walking the
 * settings with fixed row heights: 13, or 14 for sliders and text fields. Clicks on settings are
 * ignored while settingsHeight is still animating below targetSettingsHeight. Changed values go
 * through applySetting and are persisted with ClientConfig.saveConfig. isClickInside reuses the
 * same geometry to report whether a point falls on this button.
 */
package net.minecraft.client;
import java.util.List;

public class ModuleButton {
    public String name;
    public Panel parent;

    public int height = 14;
    public boolean settingsOpen = false;

    public List<ModuleSettings.Setting> settings;
    public float settingsHeight = 0;

    public int targetSettingsHeight = 0;

    /**
     * Static, so it is shared by every ModuleButton. While it holds a slider, clicks on any other
     * setting row of any button are dropped.
     */
    private static ModuleSettings.Setting activeSlider = null;

    /**
     * At most one MODE setting per button has its dropdown open. modeDropdownHeight is its current
     * animated height, and clicks on items are only accepted once it reaches
     * modeDropdownTargetHeight.
     */
    private ModuleSettings.Setting expandedModeSetting = null;
    private float modeDropdownHeight = 0.0F;
    private int modeDropdownTargetHeight = 0;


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
                    else if (s.type == ModuleSettings.SettingType.TEXT) h = 14;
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
                else if (s.type == ModuleSettings.SettingType.TEXT) h = 14;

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
                            else if (ss.type == ModuleSettings.SettingType.TEXT) checkH = 14;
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
                else if (s.type == ModuleSettings.SettingType.TEXT) h = 14;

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

}
