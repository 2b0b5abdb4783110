// Stand-in for the host game's C0DPacketCloseWindow (not the real game): only the members this project calls, written from its callers.
package net.minecraft.network.play.client;

import net.minecraft.network.Packet;

public class C0DPacketCloseWindow extends Packet
{
    public final int windowId;

    public C0DPacketCloseWindow(int windowId)
    {
        this.windowId = windowId;
    }

    public String toString()
    {
        return "C0DPacketCloseWindow{" + this.windowId + "}";
    }
}
