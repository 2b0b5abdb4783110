package net.minecraft.client;

import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemFishingRod;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class AutoRodModule
{
    public static final AutoRodModule instance = new AutoRodModule();

    public boolean isEnabled = false;
    public int bindKey = 0;

    private boolean wasKeyDown = false;
    private int previousSlot = -1;
    private int rodSlot = -1;
    private boolean holdingRod = false;

    private AutoRodModule()
    {
    }

    public void onUpdate()
    {
        if (!isEnabled)
        {
            reset();
            return;
        }

        Minecraft mc = Minecraft.getMinecraft();

        if (mc.thePlayer == null || mc.theWorld == null)
        {
            reset();
            return;
        }

        if (mc.currentScreen != null)
        {
            if (wasKeyDown || holdingRod)
            {
                reset();
            }
            return;
        }

        boolean keyDown = false;
        if (bindKey < 0)
        {
            int button = bindKey + 100;
            if (button >= 0 && button < 20)
            {
                keyDown = Mouse.isButtonDown(button);
            }
        }
        else if (bindKey != 0 && bindKey > 0 && bindKey < 256)
        {
            keyDown = Keyboard.isKeyDown(bindKey);
        }

        if (keyDown && !wasKeyDown)
        {
            onKeyPress(mc);
        }
        else if (!keyDown && wasKeyDown)
        {
            onKeyRelease(mc);
        }

        if (holdingRod)
        {
            keepRodSelected(mc, keyDown);
        }

        wasKeyDown = keyDown;
    }

    private void onKeyPress(Minecraft mc)
    {
        rodSlot = findFishingRodSlot(mc);

        if (rodSlot == -1)
        {
            resetState();
            return;
        }

        previousSlot = mc.thePlayer.inventory.currentItem;
        mc.thePlayer.inventory.currentItem = rodSlot;
        holdingRod = true;
    }

    private void onKeyRelease(Minecraft mc)
    {
        if (!holdingRod)
        {
            resetState();
            return;
        }

        switchBackToBestSword(mc);
        resetState();
    }

    private void keepRodSelected(Minecraft mc, boolean keyDown)
    {
        if (!keyDown)
        {
            return;
        }

        if (rodSlot == -1)
        {
            rodSlot = findFishingRodSlot(mc);
            if (rodSlot == -1)
            {
                return;
            }
        }

        if (mc.thePlayer.inventory.currentItem != rodSlot)
        {
            mc.thePlayer.inventory.currentItem = rodSlot;
        }
    }

    private int findFishingRodSlot(Minecraft mc)
    {
        for (int slot = 0; slot < 9; slot++)
        {
            ItemStack stack = mc.thePlayer.inventory.mainInventory[slot];
            if (stack != null && stack.getItem() instanceof ItemFishingRod)
            {
                return slot;
            }
        }

        return -1;
    }

    private void switchBackToBestSword(Minecraft mc)
    {
        int best = findBestSwordSlot(mc);

        if (best != -1)
        {
            mc.thePlayer.inventory.currentItem = best;
        }
        else if (previousSlot >= 0 && previousSlot < 9)
        {
            mc.thePlayer.inventory.currentItem = previousSlot;
        }
    }

    private int findBestSwordSlot(Minecraft mc)
    {
        int bestSlot = -1;
        int bestPriority = -1;

        for (int slot = 0; slot < 9; slot++)
        {
            ItemStack stack = mc.thePlayer.inventory.mainInventory[slot];
            if (stack != null)
            {
                int priority = getSwordPriority(stack.getItem());
                if (priority > bestPriority)
                {
                    bestPriority = priority;
                    bestSlot = slot;
                }
            }
        }

        return bestSlot;
    }

    private int getSwordPriority(Item item)
    {
        if (!(item instanceof ItemSword))
        {
            return -1;
        }
        if (item == Items.diamond_sword)
        {
            return 5;
        }
        if (item == Items.iron_sword)
        {
            return 4;
        }
        if (item == Items.stone_sword)
        {
            return 3;
        }
        if (item == Items.golden_sword)
        {
            return 2;
        }
        if (item == Items.wooden_sword)
        {
            return 1;
        }

        return 0;
    }

    private void resetState()
    {
        previousSlot = -1;
        rodSlot = -1;
        holdingRod = false;
    }

    public void reset()
    {
        wasKeyDown = false;
        resetState();
    }
}
