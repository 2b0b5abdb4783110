/*
 * Settings screen for one module: one row per setting of the module, edited in place. Checkboxes
 * flip on click, sliders follow the mouse, modes step forward (left click) or back (right click),
 * text fields take typing once clicked, actions run, key binds take the next key (ESC clears) and
 * colours take a hue from their bar. Every change is pushed into the module through ModuleButton's
 * setting code and saved. ESC goes back to the screen it was opened from.
 */
package net.minecraft.client;

import java.awt.Color;
import java.util.List;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class GuiModuleConfig extends GuiScreen {
    private static final int ROW = 20;
    private static final int PANEL_W = 260;
    private static final int TOP = 36;

    private final GuiScreen parent;
    private final String module;
    private final ModuleButton bridge;
    private List<ModuleSettings.Setting> settings;
    private ModuleSettings.Setting dragging;
    private ModuleSettings.Setting editing;
    private int scroll;

    public GuiModuleConfig(GuiScreen parent, String module) {
        this.parent = parent;
        this.module = module;
        if (ModuleSettings.settings == null || ModuleSettings.settings.isEmpty()) ModuleSettings.init();
        this.bridge = new ModuleButton(module, null, 0, false);
    }

    @Override
    public void initGui() {
        settings = ModuleSettings.getSettingsByMod(module);
        for (ModuleSettings.Setting s : settings) bridge.syncSettingForExternalGui(s);
    }

    private int left() {
        return (this.width - PANEL_W) / 2;
    }

    private int rowTop(int i) {
        return TOP + i * ROW - scroll;
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawDefaultBackground();
        this.drawCenteredString(this.fontRendererObj, "§6" + module + " Settings", this.width / 2, 14, 0xFFFFFF);
        if (dragging != null) setSlider(dragging, mouseX);
        int x = left();
        if (settings.isEmpty()) {
            this.drawCenteredString(this.fontRendererObj, "§7No settings", this.width / 2, TOP + 6, 0xFFFFFF);
        }
        for (int i = 0; i < settings.size(); i++) {
            int y = rowTop(i);
            if (y < TOP - ROW || y > this.height) continue;
            ModuleSettings.Setting s = settings.get(i);
            boolean hover = mouseX >= x && mouseX < x + PANEL_W && mouseY >= y && mouseY < y + ROW - 2;
            Gui.drawRect(x, y, x + PANEL_W, y + ROW - 2, hover ? 0xA0303040 : 0xA0202028);
            this.drawString(this.fontRendererObj, s.name, x + 6, y + 5, 0xFFFFFF);
            drawValue(s, x + PANEL_W / 2, y);
        }
        this.drawCenteredString(this.fontRendererObj, "§7ESC to go back", this.width / 2, this.height - 14, 0xFFFFFF);
        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    private void drawValue(ModuleSettings.Setting s, int x, int y) {
        int w = PANEL_W / 2 - 6;
        switch (s.type) {
            case CHECKBOX:
                Gui.drawRect(x + w - 12, y + 3, x + w, y + 15, s.checkValue ? 0xFF40C060 : 0xFF505058);
                break;
            case SLIDER: {
                double span = s.max - s.min;
                double f = span <= 0 ? 0 : Math.max(0, Math.min(1, (s.sliderValue - s.min) / span));
                Gui.drawRect(x, y + 12, x + w, y + 14, 0xFF505058);
                Gui.drawRect(x, y + 12, x + (int) (w * f), y + 14, 0xFF3080C0);
                this.drawString(this.fontRendererObj, format(s.sliderValue), x, y + 2, 0xC0C0C0);
                break;
            }
            case MODE:
                this.drawString(this.fontRendererObj, "< " + s.currentMode + " >", x, y + 5, 0x80C0FF);
                break;
            case TEXT: {
                String t = s.textValue == null ? "" : s.textValue;
                if (editing == s && (System.currentTimeMillis() / 500) % 2 == 0) t = t + "_";
                Gui.drawRect(x, y + 2, x + w, y + 16, editing == s ? 0xFF404050 : 0xFF303038);
                this.drawString(this.fontRendererObj, t, x + 3, y + 5, 0xFFFFFF);
                break;
            }
            case ACTION:
                this.drawString(this.fontRendererObj, "[Run]", x, y + 5, 0x80FF80);
                break;
            case BIND: {
                String k = s.isListening ? "..." : s.keyCode > 0 ? Keyboard.getKeyName(s.keyCode) : s.keyCode < 0 ? "MOUSE" + (s.keyCode + 101) : "NONE";
                this.drawString(this.fontRendererObj, "[" + k + "]", x, y + 5, 0xFFFF80);
                break;
            }
            case COLOR:
                for (int i = 0; i < w - 16; i++) {
                    Gui.drawRect(x + i, y + 6, x + i + 1, y + 12, 0xFF000000 | Color.HSBtoRGB(i / (float) (w - 16), 1.0F, 1.0F));
                }
                Gui.drawRect(x + w - 12, y + 3, x + w, y + 15, 0xFF000000 | (s.colorValue & 0xFFFFFF));
                break;
            default:
                break;
        }
    }

    private static String format(double v) {
        return Math.abs(v - Math.rint(v)) < 1e-9 ? String.valueOf((long) Math.rint(v)) : String.format("%.2f", v);
    }

    @Override
    protected void mouseClicked(int mouseX, int mouseY, int button) {
        super.mouseClicked(mouseX, mouseY, button);
        stopEditing();
        int x = left();
        if (mouseX < x || mouseX >= x + PANEL_W || mouseY < TOP) return;
        int i = (mouseY - TOP + scroll) / ROW;
        if (i < 0 || i >= settings.size()) return;
        ModuleSettings.Setting s = settings.get(i);
        int vx = x + PANEL_W / 2;
        int w = PANEL_W / 2 - 6;
        switch (s.type) {
            case CHECKBOX:
                s.checkValue = !s.checkValue;
                changed(s);
                break;
            case SLIDER:
                if (mouseX >= vx) {
                    dragging = s;
                    setSlider(s, mouseX);
                }
                break;
            case MODE:
                if (s.modes != null && !s.modes.isEmpty()) {
                    int idx = s.modes.indexOf(s.currentMode);
                    idx = button == 1 ? idx - 1 : idx + 1;
                    idx = ((idx % s.modes.size()) + s.modes.size()) % s.modes.size();
                    s.modeIndex = idx;
                    s.currentMode = s.modes.get(idx);
                    changed(s);
                }
                break;
            case TEXT:
                editing = s;
                s.isFocused = true;
                break;
            case ACTION:
                if (s.action != null) s.action.run();
                break;
            case BIND:
                for (ModuleSettings.Setting o : settings) o.isListening = false;
                s.isListening = true;
                break;
            case COLOR:
                if (mouseX >= vx && mouseX < vx + w - 16) {
                    float hue = (mouseX - vx) / (float) (w - 16);
                    bridge.setColorSettingValueForExternalGui(s, Color.HSBtoRGB(hue, 1.0F, 1.0F) & 0xFFFFFF);
                    changed(s);
                }
                break;
            default:
                break;
        }
    }

    private void setSlider(ModuleSettings.Setting s, int mouseX) {
        int vx = left() + PANEL_W / 2;
        int w = PANEL_W / 2 - 6;
        double f = Math.max(0, Math.min(1, (mouseX - vx) / (double) w));
        double v = s.min + (s.max - s.min) * f;
        if (s.step > 0) v = s.min + Math.round((v - s.min) / s.step) * s.step;
        v = Math.max(s.min, Math.min(s.max, v));
        if (v != s.sliderValue) {
            s.sliderValue = v;
            bridge.applySettingForExternalGui(s);
        }
    }

    @Override
    protected void mouseMovedOrUp(int mouseX, int mouseY, int state) {
        super.mouseMovedOrUp(mouseX, mouseY, state);
        if (dragging != null) {
            changed(dragging);
            dragging = null;
        }
    }

    @Override
    public void handleMouseInput() {
        super.handleMouseInput();
        int wheel = Mouse.getEventDWheel();
        if (wheel != 0) {
            int max = Math.max(0, settings.size() * ROW - (this.height - TOP - 24));
            scroll = Math.max(0, Math.min(max, scroll - Integer.signum(wheel) * ROW));
        }
    }

    @Override
    protected void keyTyped(char typedChar, int keyCode) {
        for (ModuleSettings.Setting s : settings) {
            if (s.type == ModuleSettings.SettingType.BIND && s.isListening) {
                s.isListening = false;
                s.keyCode = keyCode == Keyboard.KEY_ESCAPE ? 0 : keyCode;
                changed(s);
                return;
            }
        }
        if (editing != null) {
            String t = editing.textValue == null ? "" : editing.textValue;
            if (keyCode == Keyboard.KEY_ESCAPE || keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER) {
                stopEditing();
            } else if (keyCode == Keyboard.KEY_BACK) {
                if (!t.isEmpty()) editing.textValue = t.substring(0, t.length() - 1);
            } else if (typedChar >= ' ' && typedChar != 127 && t.length() < 64) {
                editing.textValue = t + typedChar;
            }
            return;
        }
        if (keyCode == Keyboard.KEY_ESCAPE) this.mc.displayGuiScreen(parent);
    }

    private void stopEditing() {
        if (editing == null) return;
        ModuleSettings.Setting s = editing;
        editing = null;
        s.isFocused = false;
        changed(s);
    }

    private void changed(ModuleSettings.Setting s) {
        bridge.applySettingForExternalGui(s);
        ClientConfig.saveConfig();
    }

    @Override
    public void onGuiClosed() {
        stopEditing();
        ClientConfig.saveConfig();
    }

    @Override
    public boolean doesGuiPauseGame() {
        return false;
    }
}
