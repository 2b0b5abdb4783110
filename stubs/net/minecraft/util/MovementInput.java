// Stand-in for the host game's MovementInput (not the real game): only the members this project calls, written from its callers.
package net.minecraft.util;

/** The local player's walking input for this tick; the host's input code sets it before each tick. */
public class MovementInput
{
    public float moveStrafe;
    public float moveForward;
    public boolean jump;
    public boolean sneak;

    /** Reads the input for this tick; the plain one keeps whatever was set. */
    public void updatePlayerMoveState()
    {
    }
}
