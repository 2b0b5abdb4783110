// Stand-in for the host game's GuiScreen (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.gui;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.GuiBackgroundBlur;
import net.minecraft.client.Minecraft;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/** A full-window screen: buttons, input dispatch from LWJGL events, background. */
public class GuiScreen extends Gui
{
    public Minecraft mc;
    public int width;
    public int height;
    protected List buttonList = new ArrayList();
    public FontRenderer fontRendererObj;
    private GuiButton selectedButton;
    private int eventButton = -1;
    private long lastMouseEvent;

    public void drawScreen(int mouseX, int mouseY, float partialTicks)
    {
        for (Object b : this.buttonList)
        {
            ((GuiButton) b).drawButton(this.mc, mouseX, mouseY);
        }
    }

    /** Esc closes the screen. */
    protected void keyTyped(char typedChar, int keyCode)
    {
        if (keyCode == Keyboard.KEY_ESCAPE)
        {
            this.mc.displayGuiScreen(null);
        }
    }

    public static String getClipboardString()
    {
        try
        {
            Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor))
            {
                return (String) t.getTransferData(DataFlavor.stringFlavor);
            }
        }
        catch (Exception ignored)
        {
        }
        return "";
    }

    public static void setClipboardString(String text)
    {
        try
        {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
        }
        catch (Exception ignored)
        {
        }
    }

    /** Left click on a button selects it and runs actionPerformed. */
    protected void mouseClicked(int mouseX, int mouseY, int mouseButton)
    {
        if (mouseButton == 0)
        {
            for (Object o : new ArrayList(this.buttonList))
            {
                GuiButton b = (GuiButton) o;
                if (b.mousePressed(this.mc, mouseX, mouseY))
                {
                    this.selectedButton = b;
                    this.actionPerformed(b);
                }
            }
        }
    }

    /** A button release (state >= 0) ends the press of the selected button. */
    protected void mouseMovedOrUp(int mouseX, int mouseY, int state)
    {
        if (this.selectedButton != null && state == 0)
        {
            this.selectedButton.mouseReleased(mouseX, mouseY);
            this.selectedButton = null;
        }
    }

    protected void mouseClickMove(int mouseX, int mouseY, int clickedMouseButton, long timeSinceLastClick)
    {
    }

    protected void actionPerformed(GuiButton button)
    {
    }

    /** Sets the game, the GUI size and fonts, clears the buttons and calls initGui. */
    public void setWorldAndResolution(Minecraft mc, int width, int height)
    {
        this.mc = mc;
        this.fontRendererObj = mc.fontRenderer;
        this.width = width;
        this.height = height;
        this.buttonList.clear();
        this.initGui();
    }

    public void initGui()
    {
    }

    /** Drains the pending mouse and keyboard events into this screen. */
    public void handleInput()
    {
        if (Mouse.isCreated())
        {
            while (Mouse.next())
            {
                this.handleMouseInput();
                if (this.mc.currentScreen != this) return;
            }
        }
        if (Keyboard.isCreated())
        {
            while (Keyboard.next())
            {
                this.handleKeyboardInput();
                if (this.mc.currentScreen != this) return;
            }
        }
    }

    public void handleMouseInput()
    {
        int x = Mouse.getEventX() * this.width / Math.max(1, this.mc.displayWidth);
        int y = this.height - Mouse.getEventY() * this.height / Math.max(1, this.mc.displayHeight) - 1;
        int button = Mouse.getEventButton();
        if (Mouse.getEventButtonState())
        {
            this.eventButton = button;
            this.lastMouseEvent = Minecraft.getSystemTime();
            this.mouseClicked(x, y, button);
        }
        else if (button != -1)
        {
            this.eventButton = -1;
            this.mouseMovedOrUp(x, y, button);
        }
        else if (this.eventButton != -1 && this.lastMouseEvent > 0L)
        {
            this.mouseClickMove(x, y, this.eventButton, Minecraft.getSystemTime() - this.lastMouseEvent);
        }
    }

    public void handleKeyboardInput()
    {
        if (Keyboard.getEventKeyState())
        {
            this.keyTyped(Keyboard.getEventCharacter(), Keyboard.getEventKey());
        }
        this.mc.func_152348_aa();
    }

    /** Called 20 times a second while the screen is open. */
    public void updateScreen()
    {
    }

    public void onGuiClosed()
    {
    }

    /** Blurred (when the project's blur is on) and darkened backdrop behind a screen. */
    public void drawDefaultBackground()
    {
        if (this.mc.entityRenderer != null)
        {
            GuiBackgroundBlur.drawGuiBlur(this.mc, this.width, this.height);
        }
        this.drawGradientRect(0, 0, this.width, this.height, 0xC0101010, 0xD0101010);
    }

    public boolean doesGuiPauseGame()
    {
        return true;
    }

    public static boolean isCtrlKeyDown()
    {
        return Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL)
                || Keyboard.isKeyDown(Keyboard.KEY_LMETA) || Keyboard.isKeyDown(Keyboard.KEY_RMETA);
    }

    public static boolean isShiftKeyDown()
    {
        return Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
    }
}
