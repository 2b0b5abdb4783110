/*
 * Draws one entry of a click-GUI panel and returns how many vertical pixels it used, so the panel
 * can stack the next entry below it. A normal entry is a module row with its name, an enable sweep
 * bar and an expand arrow, followed by an animated, scissor-clipped settings area with sliders,
 * text boxes, mode dropdowns, colour swatches, key binds, checkboxes and action rows. The special
 * name "_SETTINGS_DIRECT_" skips the row and draws only a plain settings list. Each call eases
 * settingsHeight toward targetSettingsHeight. All buttons share the static activeSlider, and
 * releasing the mouse while drawing ends its drag and saves the config.
 */
package net.minecraft.client;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.modules.ProjectileTrailModule;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

public class ModuleButton {
    public String name;
    public Panel parent;
    /**
     * Row height in pixels, and the value draw returns when the settings area is fully collapsed.
     */
    public int height = 14;
    public boolean settingsOpen = false;
    public List<ModuleSettings.Setting> settings;
    /**
     * Animated height currently shown, eased each frame toward the integer targetSettingsHeight;
     * the int cast of this value is what actually gets drawn and returned.
     */
    public float settingsHeight = 0;
    public int targetSettingsHeight = 0;
    /**
     * Sweep-bar fill fraction from 0 to 1, eased toward 1 while enabled and toward 0 otherwise.
     */
    public float toggleAnim = 0f;

    /**
     * Static, so a single slider reference is shared by every button; a slider tracks the mouse
     * only while it is this reference and button 0 is down.
     */
    private static ModuleSettings.Setting activeSlider = null;

    /**
     * MODE setting whose dropdown is open, if any; its animated dropdown height is added to the
     * settings target height.
     */
    private ModuleSettings.Setting expandedModeSetting = null;
    /**
     * Animated dropdown height, eased toward modeDropdownTargetHeight, which is 15 pixels per
     * mode.
     */
    private float modeDropdownHeight = 0;
    private int modeDropdownTargetHeight = 0;
    /**
     * Position and opacity of the dropdown hover highlight, eased toward their targets with
     * frame-time-based smoothing.
     */
    private float dropHoverY;
private float dropHoverTargetY;
private float dropHoverAlpha;
private float dropHoverTargetAlpha;
/**
 * False until the first hover, so the first highlight appears in place instead of sliding in from
 * y 0.
 */
private boolean dropHoverReady;
/**
 * Timestamp of the previous dropdown frame, used to compute the elapsed time for the hover
 * smoothing.
 */
private long lastDropDownTime = System.nanoTime();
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
                        GuiClickUI.fontNormal.drawString(set.name, x + 4, (int)(relY + 3), 0xFF888888);

                        // In this list only checkboxes draw a control; other types show just their
                        // grey label.
                        if (set.type == ModuleSettings.SettingType.CHECKBOX) {
                            int boxSize = 10;
                            int boxX = x + width - boxSize - 4;
                            int boxY = (int)(relY + (h - boxSize)/2);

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
                                // 处理鼠标代码 keyCode = -100 - buttonIndex
                                if (set.keyCode < 0) {
                                    // Mouse buttons are stored as -100 - index; for example, -101
                                    // gives index 1, shown as [MOUSE2], and indexes past 4 fall to
                                    // the default, so index 5 is [MOUSE6].
                                    int mouseIdx = -100 - set.keyCode;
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

                        long noww = System.nanoTime();
                        float dtSec = (noww - lastDropDownTime) / 1_000_000_000f;
                        lastDropDownTime = noww;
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
}
