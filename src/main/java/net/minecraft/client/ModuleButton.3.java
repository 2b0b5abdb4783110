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
package net.minecraft.client;

import java.awt.Color;
import java.util.List;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.util.ChatAllowedCharacters;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

public class ModuleButton {
    public String name;
    public Panel parent;
    /**
     * Header row height in pixels; getStableHeight adds the open settings block below it.
     */
    public int height = 14;

    public boolean settingsOpen = false;
    /**
     * May be null; most methods here do nothing while it is null or settingsOpen is false.
     */
    public List<ModuleSettings.Setting> settings;

    /**
     * getStableHeight adds the animated modeDropdownHeight only for the mode setting equal to this
     * one.
     */
    private ModuleSettings.Setting expandedModeSetting = null;
    private float modeDropdownHeight = 0;
    /**
     * Null when no drag is active; after a click on a picker at most one of draggingHue and
     * draggingSB is true.
     */
    private ModuleSettings.Setting draggingColorPicker = null;
    private boolean draggingHue = false;
    private boolean draggingSB = false;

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
        OpenGlHelper.glBlendFunc(770, 771, 1, 0);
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
            int sh = (s.type == ModuleSettings.SettingType.SLIDER) ? 14 : (s.type == ModuleSettings.SettingType.TEXT ? 14 : 13);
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
            int sh = (s.type == ModuleSettings.SettingType.SLIDER) ? 14 : (s.type == ModuleSettings.SettingType.TEXT ? 14 : 13);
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
            int sh = (s.type == ModuleSettings.SettingType.SLIDER) ? 14 : (s.type == ModuleSettings.SettingType.TEXT ? 14 : 13);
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
}
