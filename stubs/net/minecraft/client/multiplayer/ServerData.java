// Stand-in for the host game's ServerData (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.multiplayer;

/** A server entry: name, address, LAN flag, resource pack choice and icon (base64 PNG). */
public class ServerData
{
    public String serverName;
    public String serverIP;
    private final boolean lan;
    private ServerResourceMode resourceMode = ServerResourceMode.PROMPT;
    private String icon;

    public ServerData(String name, String ip, boolean lan)
    {
        this.serverName = name;
        this.serverIP = ip;
        this.lan = lan;
    }

    /** Whether the entry was found on the LAN. */
    public boolean func_152585_d()
    {
        return this.lan;
    }

    public ServerResourceMode func_152586_b()
    {
        return this.resourceMode;
    }

    public void func_152584_a(ServerResourceMode mode)
    {
        this.resourceMode = mode;
    }

    /** The server icon, base64 PNG, or null. */
    public String func_147409_e()
    {
        return this.icon;
    }

    public void func_147407_a(String icon)
    {
        this.icon = icon;
    }

    public enum ServerResourceMode
    {
        ENABLED, DISABLED, PROMPT
    }
}
