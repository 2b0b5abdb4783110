// Stand-in for the host game's GuiYesNoCallback (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.gui;

/** Marks a screen that takes the answer of a yes/no dialog. */
public interface GuiYesNoCallback
{
}
