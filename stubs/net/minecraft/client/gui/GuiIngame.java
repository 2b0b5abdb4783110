// Stand-in for the host game's GuiIngame (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.gui;

import java.util.List;
import net.minecraft.client.AddressModule;
import net.minecraft.client.ArmorHUDModule;
import net.minecraft.client.ArmorStatusModule;
import net.minecraft.client.ArrayListModule;
import net.minecraft.client.CPSModule;
import net.minecraft.client.ChatHideManager;
import net.minecraft.client.ClockModule;
import net.minecraft.client.EnemyGappleCounterModule;
import net.minecraft.client.FPSModule;
import net.minecraft.client.HudEditMode;
import net.minecraft.client.KeyStrokesModule;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MushroomSoupCounterModule;
import net.minecraft.client.PackDisplayModule;
import net.minecraft.client.PotionCounterModule;
import net.minecraft.client.SaturationModule;
import net.minecraft.client.SidebarRenderer;
import net.minecraft.client.StatusHUD;
import net.minecraft.client.milltina.EmoteManager;
import net.minecraft.client.milltina.music.MusicHud;
import net.minecraft.client.milltina.music.NowListening;
import net.minecraft.item.ItemStack;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

/**
 * The in-game overlay: a plain hotbar, the project's HUD modules (as the HUD editor draws them), the sidebar,
 * chat box, record/action text, the tab list while Tab is held, and the HUD edit overlay.
 */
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
        FontRenderer fr = this.mc.fontRenderer;
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        if (this.mc.thePlayer != null && this.mc.playerController.shouldDrawHUD())
        {
            this.drawHotbar(fr, w, h);
            SaturationModule.instance.hungerDrawn(w / 2 + 91, h - 39);
        }
        if (this.mc.theWorld != null)
        {
            SidebarRenderer.instance.render(this.mc, sr, this.mc.theWorld.getScoreboard().getObjectiveInDisplaySlot(1));
        }
        FPSModule.instance.render();
        CPSModule.render(fr);
        ClockModule.render(fr);
        KeyStrokesModule.render();
        ArmorStatusModule.instance.render();
        ArmorHUDModule.instance.render();
        PotionCounterModule.instance.render(this.mc, sr);
        ArrayListModule.instance.draw(this.mc, sr);
        StatusHUD.instance.draw();
        SaturationModule.instance.render(this.mc, sr);
        EnemyGappleCounterModule.instance.render(this.mc, sr);
        MushroomSoupCounterModule.instance.render(this.mc, sr);
        PackDisplayModule.instance.render(this.mc, sr);
        AddressModule.instance.render(this.mc, sr);
        MusicHud.render(this.mc, sr);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        EmoteManager.drawHud(this.mc, w / 2, h / 2);
        if (this.recordTicks > 0)
        {
            this.drawCenteredString(fr, this.recordText, w / 2, h - 68, 0xFFFFFF);
        }
        if (!ChatHideManager.getInstance().isChatHidden())
        {
            this.chat.drawChat(this.updateCounter, h);
        }
        if (this.mc.currentScreen == null && Keyboard.isKeyDown(Keyboard.KEY_TAB) && this.mc.getNetHandler() != null)
        {
            this.drawTabList(fr, w);
        }
        if (HudEditMode.isEditMode())
        {
            HudEditMode.renderOverlay(this.mc, fr);
        }
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /** Nine slots with the held stacks' names and counts; the selected slot is framed. */
    private void drawHotbar(FontRenderer fr, int w, int h)
    {
        int x0 = w / 2 - 91;
        drawRect(x0, h - 22, x0 + 182, h, 0x80000000);
        ItemStack[] items = this.mc.thePlayer.inventory.mainInventory;
        int selected = this.mc.thePlayer.inventory.currentItem;
        for (int i = 0; i < 9; ++i)
        {
            int x = x0 + i * 20 + 1;
            if (i == selected)
            {
                drawRect(x - 1, h - 23, x + 21, h + 1, 0xFFFFFFFF);
                drawRect(x, h - 22, x + 20, h, 0xFF202020);
            }
            ItemStack stack = items[i];
            if (stack != null)
            {
                String name = stack.getDisplayName();
                fr.drawStringWithShadow(name.substring(0, Math.min(2, name.length())), x + 3, h - 19, 0xFFFFFF);
                if (stack.stackSize > 1) fr.drawStringWithShadow(String.valueOf(stack.stackSize), x + 19 - fr.getStringWidth(String.valueOf(stack.stackSize)), h - 9, 0xFFFFFF);
            }
        }
    }

    /** The connection's players, each with the song they are listening to when they share one. */
    private void drawTabList(FontRenderer fr, int w)
    {
        List rows = this.mc.getNetHandler().playerInfoList;
        int rowWidth = NowListening.anyListening(rows) ? 220 : 120;
        int x = w / 2 - rowWidth / 2;
        int y = 10;
        drawRect(x - 1, y - 1, x + rowWidth + 1, y + rows.size() * 9, 0x80000000);
        for (Object row : rows)
        {
            String name = ((GuiPlayerInfo)row).name;
            drawRect(x, y, x + rowWidth, y + 8, 0x20FFFFFF);
            fr.drawStringWithShadow(name, x, y, 0xFFFFFF);
            NowListening.Track track = NowListening.of(name);
            if (track != null)
            {
                NowListening.drawTab(fr, x + fr.getStringWidth(name) + 4, y, x + rowWidth, track);
            }
            y += 9;
        }
    }
}
