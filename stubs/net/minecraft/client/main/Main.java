// Stand-in for the host game's Main (not the real game): the launcher, starting the window and the project's own start-up.
package net.minecraft.client.main;

import java.io.File;
import java.util.UUID;
import local.LocalServer;
import net.minecraft.client.ClientBadgeManager;
import net.minecraft.client.milltina.MilltinaCapeManager;
import net.minecraft.client.ClientConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ScoreboardModule;
import net.minecraft.client.gui.GuiMainMenu;
import net.minecraft.client.milltina.web.WebCommand;
import net.minecraft.util.Session;

/**
 * Arguments: --username NAME, --gameDir DIR, --width W, --height H (all optional). The game directory defaults
 * to the system property milltina.gameDir, else ./run.
 */
public class Main
{
    /** Opens the window, runs the project's start-up and shows its title screen; returns the game. */
    public static Minecraft start(String[] args) throws Exception
    {
        String username = "Player";
        String gameDir = System.getProperty("milltina.gameDir", "run");
        int width = 854;
        int height = 480;
        for (int i = 0; i + 1 < args.length; i += 2)
        {
            switch (args[i])
            {
                case "--username": username = args[i + 1]; break;
                case "--gameDir": gameDir = args[i + 1]; break;
                case "--width": width = Integer.parseInt(args[i + 1]); break;
                case "--height": height = Integer.parseInt(args[i + 1]); break;
                default: break;
            }
        }
        LocalServer.useForUnsetProperties();
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes("UTF-8"));
        Session session = new Session(username, id.toString().replace("-", ""), "0", "legacy");
        Minecraft mc = new Minecraft(session, new File(gameDir).getAbsoluteFile(), width, height);
        mc.startGame();
        ClientConfig.loadConfigFromFile(new File(mc.mcDataDir, ClientConfig.CONFIG_FILE_NAME));
        ScoreboardModule.loadConfig();
        WebCommand.prepareBrowser(mc.mcDataDir);
        ClientBadgeManager.start();
        MilltinaCapeManager.start();
        mc.displayGuiScreen(new GuiMainMenu());
        return mc;
    }

    public static void main(String[] args) throws Exception
    {
        Minecraft mc = start(args);
        mc.run();
        System.exit(0);
    }
}
