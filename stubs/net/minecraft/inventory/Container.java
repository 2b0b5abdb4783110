// Stand-in for the host game's Container (not the real game): only the members this project calls, written from its callers.
package net.minecraft.inventory;

/** An open inventory window; the server names it by windowId. */
public abstract class Container
{
    public int windowId;
}
