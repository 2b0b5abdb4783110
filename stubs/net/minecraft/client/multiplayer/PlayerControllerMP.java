// Stand-in for the host game's PlayerControllerMP (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.multiplayer;

/** The player's game mode controller; this plain host plays survival rules (HUD shown). */
public class PlayerControllerMP
{
    public boolean shouldDrawHUD()
    {
        return true;
    }
}
