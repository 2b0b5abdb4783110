// Stand-in for the host game's NetHandlerPlayClient (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.network;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;
import net.minecraft.network.play.client.C03PacketPlayer;
import net.minecraft.network.play.client.C17PacketCustomPayload;

/** The play connection; this plain stand-in has no server and keeps every sent packet in a list (and prints all but the movement ones). */
public class NetHandlerPlayClient
{
    /** Tab list rows (GuiPlayerInfo). */
    public List playerInfoList = new ArrayList();
    public final List<Packet> sentPackets = new ArrayList<Packet>();

    public void addToSendQueue(Packet packet)
    {
        this.sentPackets.add(packet);
        if (!(packet instanceof C03PacketPlayer)) System.out.println("[NET] sent " + packet);
    }

    /** On joining, the client names itself on the MC|Brand channel with the brand the player chose. */
    public void handleJoinGame()
    {
        PacketBuffer buffer = new PacketBuffer(Unpooled.buffer());
        buffer.writeStringToBuffer(Minecraft.CLIENT_BRAND);
        this.addToSendQueue(new C17PacketCustomPayload("MC|Brand", buffer));
    }
}
