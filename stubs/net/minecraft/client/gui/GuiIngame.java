// Stand-in for the host game's GuiIngame (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.gui;

import net.minecraft.client.HudEditMode;
import net.minecraft.client.Minecraft;
import net.minecraft.client.milltina.EmoteManager;

/** The in-game overlay: chat box, record/action text, the project's HUD hooks and a tick counter. */
public class GuiIngame extends Gui
{
    private final Minecraft mc;
    private final GuiNewChat chat;
    private int updateCounter;
    private String recordText = "";
    private int recordTicks;

    public GuiIngame(Minecraft mc)
    {
        this.mc = mc;
        this.chat = new GuiNewChat(mc);
    }

    public GuiNewChat getChatGUI()
    {
        return this.chat;
    }

    public int getUpdateCounter()
    {
        return this.updateCounter;
    }

    /** Shows a line above the hotbar for 3 s. */
    public void func_110326_a(String text, boolean isPlaying)
    {
        this.recordText = text;
        this.recordTicks = 60;
    }

    public void updateTick()
    {
        ++this.updateCounter;
        if (this.recordTicks > 0) --this.recordTicks;
    }

    public void renderGameOverlay(float partialTicks)
    {
        ScaledResolution sr = new ScaledResolution(this.mc, this.mc.displayWidth, this.mc.displayHeight);
        int w = sr.getScaledWidth();
        int h = sr.getScaledHeight();
        EmoteManager.drawHud(this.mc, w / 2, h / 2);
        if (this.recordTicks > 0)
        {
            this.drawCenteredString(this.mc.fontRenderer, this.recordText, w / 2, h - 68, 0xFFFFFF);
        }
        this.chat.drawChat(this.updateCounter, h);
        if (HudEditMode.isEditMode())
        {
            HudEditMode.renderOverlay(this.mc, this.mc.fontRenderer);
        }
    }
}
