// Stand-in for the host game's GameSettings (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.settings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.SoundCategory;
import org.lwjgl.input.Keyboard;

/** Options, read from and written to options.txt in the game directory (key:value lines). */
public class GameSettings
{
    public float fovSetting = 70.0F;
    public float gammaSetting;
    /** Names of the chosen resource packs. */
    public List<String> resourcePacks = new ArrayList<String>();
    public boolean heldItemTooltips = true;
    public boolean showDebugInfo;
    /** 0 first person, 1 behind, 2 in front. */
    public int thirdPersonView;
    /** 0 = auto. */
    public int guiScale;
    public int ofFogType = 1;
    public boolean ofSky = true;
    public float masterVolume = 1.0F;
    public KeyBinding keyBindForward = new KeyBinding("key.forward", Keyboard.KEY_W, "key.categories.movement");
    public KeyBinding keyBindLeft = new KeyBinding("key.left", Keyboard.KEY_A, "key.categories.movement");
    public KeyBinding keyBindBack = new KeyBinding("key.back", Keyboard.KEY_S, "key.categories.movement");
    public KeyBinding keyBindRight = new KeyBinding("key.right", Keyboard.KEY_D, "key.categories.movement");
    public KeyBinding keyBindJump = new KeyBinding("key.jump", Keyboard.KEY_SPACE, "key.categories.movement");
    private final File optionsFile;

    public GameSettings(Minecraft mc, File gameDir)
    {
        this.optionsFile = new File(gameDir, "options.txt");
        this.loadOptions();
    }

    public float getSoundLevel(SoundCategory category)
    {
        return category == SoundCategory.MASTER ? this.masterVolume : 1.0F;
    }

    private void loadOptions()
    {
        if (!this.optionsFile.isFile()) return;
        try
        {
            for (String line : Files.readAllLines(this.optionsFile.toPath(), StandardCharsets.UTF_8))
            {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon);
                String value = line.substring(colon + 1);
                try
                {
                    switch (key)
                    {
                        case "fov": this.fovSetting = Float.parseFloat(value); break;
                        case "guiScale": this.guiScale = Integer.parseInt(value); break;
                        case "heldItemTooltips": this.heldItemTooltips = Boolean.parseBoolean(value); break;
                        case "thirdPersonView": this.thirdPersonView = Integer.parseInt(value); break;
                        case "soundCategory_master": this.masterVolume = Float.parseFloat(value); break;
                        default: break;
                    }
                }
                catch (NumberFormatException ignored)
                {
                }
            }
        }
        catch (IOException e)
        {
            System.err.println("Failed to load options: " + e);
        }
    }

    public void saveOptions()
    {
        List<String> lines = new ArrayList<String>();
        lines.add("fov:" + this.fovSetting);
        lines.add("guiScale:" + this.guiScale);
        lines.add("heldItemTooltips:" + this.heldItemTooltips);
        lines.add("thirdPersonView:" + this.thirdPersonView);
        lines.add("soundCategory_master:" + this.masterVolume);
        try
        {
            Files.write(this.optionsFile.toPath(), lines, StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            System.err.println("Failed to save options: " + e);
        }
    }
}
