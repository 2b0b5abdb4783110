// Stand-in for the host game's GuiButton (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

/** A clickable labelled button; field_146128_h/_i = x/y, field_146120_f/_g = width/height. */
public class GuiButton extends Gui
{
    public int id;
    public int field_146128_h;
    public int field_146129_i;
    protected int field_146120_f;
    protected int field_146121_g;
    public String displayString;
    public boolean enabled = true;
    /** Visible. */
    public boolean field_146125_m = true;
    /** Hovered (set while drawing). */
    protected boolean field_146123_n;

    public GuiButton(int id, int x, int y, String text)
    {
        this(id, x, y, 200, 20, text);
    }

    public GuiButton(int id, int x, int y, int width, int height, String text)
    {
        this.id = id;
        this.field_146128_h = x;
        this.field_146129_i = y;
        this.field_146120_f = width;
        this.field_146121_g = height;
        this.displayString = text;
    }

    public void drawButton(Minecraft mc, int mouseX, int mouseY)
    {
        if (!this.field_146125_m) return;
        this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i
                && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;
        int x1 = this.field_146128_h + this.field_146120_f;
        int y1 = this.field_146129_i + this.field_146121_g;
        int fill = !this.enabled ? 0xC0303030 : this.field_146123_n ? 0xE0506090 : 0xC0404040;
        drawRect(this.field_146128_h, this.field_146129_i, x1, y1, 0xFF000000);
        drawRect(this.field_146128_h + 1, this.field_146129_i + 1, x1 - 1, y1 - 1, fill);
        int text = !this.enabled ? 0xA0A0A0 : this.field_146123_n ? 0xFFFFA0 : 0xE0E0E0;
        if (mc.fontRenderer != null)
        {
            this.drawCenteredString(mc.fontRenderer, this.displayString, this.field_146128_h + this.field_146120_f / 2,
                    this.field_146129_i + (this.field_146121_g - 8) / 2, text);
        }
    }

    /** True when the button is enabled, visible and under the point. */
    public boolean mousePressed(Minecraft mc, int mouseX, int mouseY)
    {
        return this.enabled && this.field_146125_m && mouseX >= this.field_146128_h && mouseY >= this.field_146129_i
                && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;
    }

    public void mouseReleased(int mouseX, int mouseY)
    {
    }
}
