// Stand-in for the host game's SoundHandler (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.audio;

import net.minecraft.client.milltina.music.Music;
import org.lwjgl.openal.AL;

/**
 * Sound manager: brings OpenAL up (when the machine has an audio device) and tells the project's music player.
 * This stand-in has no sound files, so playSound is silent.
 */
public class SoundHandler
{
    private boolean loaded;

    /** Opens the audio device; without one the game runs silent. */
    public void load()
    {
        try
        {
            if (!AL.isCreated()) AL.create();
            this.loaded = true;
            Music.afterSoundLoad();
        }
        catch (Throwable t)
        {
            System.out.println("[Sound] no audio device: " + t);
        }
    }

    public void unload()
    {
        if (this.loaded)
        {
            Music.beforeSoundUnload();
            AL.destroy();
            this.loaded = false;
        }
    }

    public void playSound(ISound sound)
    {
    }
}
