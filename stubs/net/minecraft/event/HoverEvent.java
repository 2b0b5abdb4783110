// Stand-in for the host game's HoverEvent (not the real game): only the members this project calls, written from its callers.
package net.minecraft.event;

/** A text shown when the pointer rests on a chat part (the stand-in shows none). */
public class HoverEvent
{
}
