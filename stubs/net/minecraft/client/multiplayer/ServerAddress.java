// Stand-in for the host game's ServerAddress (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.multiplayer;

/** A server address split into host and port (default 25565); "[v6]:port" is understood. */
public class ServerAddress
{
    private final String ip;
    private final int port;

    private ServerAddress(String ip, int port)
    {
        this.ip = ip;
        this.port = port;
    }

    public String getIP()
    {
        return this.ip;
    }

    public int getPort()
    {
        return this.port;
    }

    /** Parses "host", "host:port" or "[ipv6]:port". */
    public static ServerAddress func_78860_a(String address)
    {
        if (address == null) return null;
        String host = address.trim();
        int port = 25565;
        if (host.startsWith("["))
        {
            int end = host.indexOf(']');
            if (end > 0)
            {
                String rest = host.substring(end + 1);
                host = host.substring(1, end);
                if (rest.startsWith(":")) port = parsePort(rest.substring(1));
            }
        }
        else
        {
            int colon = host.indexOf(':');
            if (colon >= 0 && colon == host.lastIndexOf(':'))
            {
                port = parsePort(host.substring(colon + 1));
                host = host.substring(0, colon);
            }
        }
        return new ServerAddress(host, port);
    }

    private static int parsePort(String s)
    {
        try
        {
            return Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e)
        {
            return 25565;
        }
    }
}
