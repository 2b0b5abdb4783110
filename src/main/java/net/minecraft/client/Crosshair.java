/*
 * Draws a crosshair built from four rectangular arms and an optional centre dot, using sizes,
 * flags and a colour mode read from the global settings list entries whose parent module is
 * "Crosshair". The public predicates let callers choose between this drawn crosshair and a texture
 * crosshair. The two render predicates are both false when the module is off, and exactly one is
 * true when it is on. draw() reads settings on every call, sets GL blend state, emits the quads
 * and then restores texture, blend and colour state.
 */
package net.minecraft.client;

import java.awt.Color;

import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.OpenGlHelper;

import org.lwjgl.opengl.GL11;

public class Crosshair extends Module {
    public static Crosshair instance = new Crosshair();

    public Crosshair() {
        super("Crosshair", Module.Category.VISUALS);
    }

    /**
     * True only when the module is enabled and the "Use Texture Crosshair" checkbox is set; a
     * missing setting reads as false.
     */
    public boolean shouldUseTextureCrosshair() {
        return isEnabled && getSettingBool("Use Texture Crosshair");
    }

    public boolean shouldRenderCustomCrosshair() {
        return isEnabled && !shouldUseTextureCrosshair();
    }

    public boolean shouldRenderTextureCrosshair() {
        return isEnabled && shouldUseTextureCrosshair();
    }

    public float getTextureScale() {
        return (float) getSettingVal("Scale");
    }

    /**
     * Convenience overload that takes the resolution from GuiClickUI.
     */
    public void draw() {
        draw(GuiClickUI.getScaledResolution());
    }

    public void draw(ScaledResolution resolution) {
        if (!shouldRenderCustomCrosshair()) return;
        // A null resolution falls back to the same source the no-argument overload uses.
        if (resolution == null) resolution = GuiClickUI.getScaledResolution();

        // Width is clamped to at least 0.5, so the half-width used below is never under 0.25.
        // Length and gap are clamped to zero or more, so arms never reverse direction.
        float rawWidth = Math.max(0.5f, (float) getSettingVal("Width"));
        float rawLength = Math.max(0.0f, (float) getSettingVal("Length"));
        float rawGap = Math.max(0.0f, (float) getSettingVal("Gap"));
        boolean outline = getSettingBool("Outline");
        boolean dot = getSettingBool("Dot");
        String colorMode = getSettingMode("Color");

        float centerX = (float) (resolution.getScaledWidth_double() * 0.5D);
        float centerY = (float) (resolution.getScaledHeight_double() * 0.5D);
        int color = 0xFFFFFFFF;
        // Vanilla skips the colour switch entirely; it is also the mode returned when no "Color"
        // setting exists.
        boolean vanilla = colorMode.equals("Vanilla");
        if (!vanilla) {
            switch (colorMode) {
                case "Red":
                    color = 0xFFFF0000;
                    break;
                case "Green":
                    color = 0xFF00FF00;
                    break;
                case "Blue":
                    color = 0xFF0000FF;
                    break;
                case "Yellow":
                    color = 0xFFFFFF00;
                    break;
                case "Cyan":
                    color = 0xFF00FFFF;
                    break;
                case "Purple":
                    color = 0xFFA020F0;
                    break;
                case "Black":
                    color = 0xFF000000;
                    break;
                case "Custom":
                    color = 0xFF000000 | getSettingColor("Custom Color", 0xFFFFFF);
                    break;
                case "Chroma":
                    // The hue cycles once every 3000 ms; for example, a remainder of 1500 ms gives
                    // hue 0.5, at full saturation and brightness.
                    color = Color.getHSBColor((System.currentTimeMillis() % 3000L) / 3000.0f, 1.0f, 1.0f).getRGB();
                    break;
                default:
                    color = 0xFFFFFFFF;
                    break;
            }
        }

        GL11.glPushMatrix();
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        // Vanilla forces white and turns the outline off whatever the settings say.
        if (vanilla) {
            OpenGlHelper.glBlendFunc(GL11.GL_ONE_MINUS_DST_COLOR, GL11.GL_ONE_MINUS_SRC_COLOR, GL11.GL_ONE, GL11.GL_ZERO); // inverse color
            color = 0xFFFFFFFF;
            outline = false;
        } else {
            OpenGlHelper.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        }

        // Example: centre (100, 100), width 2, length 5 and gap 3 give a left arm spanning x
        // 92..97 and y 99..101; the other arms mirror it, and the dot spans 99..101 on both axes.
        float width = rawWidth * 0.5f;
        drawRect(centerX - rawGap - rawLength, centerY - width, centerX - rawGap, centerY + width, color, outline);
        drawRect(centerX + rawGap, centerY - width, centerX + rawGap + rawLength, centerY + width, color, outline);
        drawRect(centerX - width, centerY - rawGap - rawLength, centerX + width, centerY - rawGap, color, outline);
        drawRect(centerX - width, centerY + rawGap, centerX + width, centerY + rawGap + rawLength, color, outline);
        if (dot) {
            drawRect(centerX - width, centerY - width, centerX + width, centerY + width, color, outline);
        }

        // Re-enables texturing, disables blending and resets the colour to opaque white, so later
        // drawing is not tinted with the crosshair colour.
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        GL11.glPopMatrix();
    }

    /**
     * With outline on, a black quad one unit larger on every side is drawn first, so the coloured
     * quad covers its middle and leaves a one-unit border.
     */
    private void drawRect(float left, float top, float right, float bottom, int color, boolean outline) {
        if (outline) {
            drawQuad(left - 1.0f, top - 1.0f, right + 1.0f, bottom + 1.0f, 0xFF000000);
        }
        drawQuad(left, top, right, bottom, color);
    }

    private void drawQuad(float left, float top, float right, float bottom, int color) {
        // Unpacks the ARGB int into float components; the alpha byte is the top eight bits.
        GL11.glColor4f((color >> 16 & 255) / 255.0f, (color >> 8 & 255) / 255.0f, (color & 255) / 255.0f, (color >> 24 & 255) / 255.0f);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(left, bottom);
        GL11.glVertex2f(right, bottom);
        GL11.glVertex2f(right, top);
        GL11.glVertex2f(left, top);
        GL11.glEnd();
    }

    /**
     * Each lookup scans the whole settings list and returns the first entry matching the module
     * and name. Only the colour lookup also checks the setting type.
     */
    private String getSettingMode(String name) {
        for (ModuleSettings.Setting s : ModuleSettings.settings) {
            if (s.parentModule.equals("Crosshair") && s.name.equals(name)) {
                return s.currentMode;
            }
        }
        // A missing mode setting reads as "Vanilla".
        return "Vanilla";
    }

    private int getSettingColor(String name, int defaultValue) {
        for (ModuleSettings.Setting s : ModuleSettings.settings) {
            if (s.parentModule.equals("Crosshair") && s.name.equals(name) && s.type == ModuleSettings.SettingType.COLOR) {
                return s.colorValue;
            }
        }
        return defaultValue;
    }

    private double getSettingVal(String name) {
        for (ModuleSettings.Setting s : ModuleSettings.settings) {
            if (s.parentModule.equals("Crosshair") && s.name.equals(name)) {
                return s.sliderValue;
            }
        }
        return 0.0D;
    }

    private boolean getSettingBool(String name) {
        for (ModuleSettings.Setting s : ModuleSettings.settings) {
            if (s.parentModule.equals("Crosshair") && s.name.equals(name)) {
                return s.checkValue;
            }
        }
        return false;
    }
}
