// Stand-in for the host game's NetHandlerPlayClient (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.Packet;

/** The play connection; this plain stand-in has no server and keeps every sent packet in a list. */
public class NetHandlerPlayClient
{
    /** Tab list rows (GuiPlayerInfo). */
    public List playerInfoList = new ArrayList();
    public final List<Packet> sentPackets = new ArrayList<Packet>();

    public void addToSendQueue(Packet packet)
    {
        this.sentPackets.add(packet);
    }
}
