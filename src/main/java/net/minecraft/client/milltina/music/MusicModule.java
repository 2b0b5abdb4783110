/*
 * Registers the Music module, keeping its enabled flag and player key in static fields behind
 * getter and setter callbacks, and declares its settings entries. Other code reads settings by
 * name through setting, check and slider. Those lookups are cached in a map that is dropped
 * whenever the first entry of ModuleSettings.settings changes identity. apply copies stored
 * quality, volume and play mode into a MusicPlayer. setVolume and store write player state back,
 * and store also saves the client config.
 */
package net.minecraft.client.milltina.music;

import java.util.List;

import net.minecraft.client.ClientConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ModuleRegistry;
import net.minecraft.client.ModuleSettings;

/**
 * Registration of the Music module and access to its settings.
 */
public final class MusicModule {
    private MusicModule() {
    }

    // Fixed English names: stored in settings and read back, so they must not
    // change between builds.
    static final String NAME = "Music";
    /**
     * Index order matters: apply maps position i to MusicPlayer.LEVELS[i], so "Exhigh" is level 2.
     */
    static final String[] QUALITY = {"Standard", "Higher", "Exhigh"};

    /**
     * Read every frame by MusicHud to decide whether the card shows.
     */
    public static boolean enabled = true;
    public static int playerKey = 0;

    public static ModuleRegistry.RegisteredModule createRegistration() {
        return new ModuleRegistry.RegisteredModule("Music", "SPATIAL").state(
                new ModuleRegistry.BooleanGetter() {
                    public boolean get() {
                        return enabled;
                    }
                },
                new ModuleRegistry.BooleanSetter() {
                    public void set(boolean value) {
                        enabled = value;
                    }
                }
        ).toggle(new ModuleRegistry.Callback() {
            public void run() {
                enabled = !enabled;
            }
        }).settingFactory(new ModuleRegistry.SettingFactory() {
            public void addSettings(List list) {
                // These names must match the strings passed to check and slider elsewhere; a
                // mismatch makes lookups return null and callers use their fallbacks.
                list.add(new ModuleSettings.Setting(NAME, "Open Player", new Runnable() {
                    public void run() {
                        MusicCommand.open(Minecraft.getMinecraft(), null);
                    }
                }));
                list.add(new ModuleSettings.Setting(NAME, "3D Player", false));
                list.add(new ModuleSettings.Setting(NAME, "Dark Mode", false));
                list.add(new ModuleSettings.Setting(NAME, "Share Listening", true));
                list.add(new ModuleSettings.Setting(NAME, "Show Listening", true));
                list.add(new ModuleSettings.Setting(NAME, "HUD Lyrics", true));
                list.add(new ModuleSettings.Setting(NAME, "Translation", true));
                // HUD Scale runs 0.5 to 2 in 0.05 steps and multiplies the card size.
                list.add(new ModuleSettings.Setting(NAME, "HUD Scale", 1.0, 0.5, 2.0, 0.05));
                list.add(new ModuleSettings.Setting(NAME, "Quality", "Exhigh", QUALITY));
                // Stored as 0 to 100 while the player uses 0 to 1; apply and store convert between
                // them.
                list.add(new ModuleSettings.Setting(NAME, "Volume", 50.0, 0.0, 100.0, 1.0));
                list.add(new ModuleSettings.Setting(NAME, "Play Mode", "List",
                        new String[]{"List", "Repeat one", "Shuffle"}));
                list.add(new ModuleSettings.Setting(NAME, "Reset HUD Position", new Runnable() {
                    public void run() {
                        MusicHud.resetPosition();
                    }
                }));
            }
        }).bindSetting("Player Key", 0, new ModuleRegistry.IntGetter() {
            public int get() {
                return playerKey;
            }
        }, new ModuleRegistry.IntSetter() {
            public void set(int value) {
                playerKey = value;
            }
        });
    }

    // -- settings lookup ---------------------------------------------------

    // Looked-up settings are cached, keyed to the identity of the first entry
    // in the settings list; when that changes, the list was rebuilt and the
    // cache is dropped.
    private static final java.util.concurrent.ConcurrentHashMap<String, ModuleSettings.Setting> found =
            new java.util.concurrent.ConcurrentHashMap<String, ModuleSettings.Setting>();
    /**
     * Identity of the settings list's first entry when the cache was filled.
     */
    private static volatile Object foundFor;

    // The list may be read while it is being rebuilt; a failed read is treated
    // as an empty list instead of being thrown to the caller.
    static ModuleSettings.Setting setting(String name) {
        Object current;
        try {
            // Reading the first entry may throw during a rebuild; that case counts as an empty
            // list.
            current = ModuleSettings.settings.isEmpty() ? null : ModuleSettings.settings.get(0);
        } catch (RuntimeException e) {
            current = null; // mid-rebuild
        }
        // An identity change means the list was rebuilt, so cached Setting objects may be stale
        // and are cleared.
        if (current != foundFor) {
            found.clear();
            foundFor = current;
        }
        ModuleSettings.Setting setting = found.get(name);
        // Null results are not cached, so a missing setting is looked up again on every call.
        if (setting == null) {
            setting = ModuleSettings.getSetting(NAME, name);
            if (setting != null) {
                found.put(name, setting);
            }
        }
        return setting;
    }

    static boolean check(String name, boolean fallback) {
        ModuleSettings.Setting setting = setting(name);
        return setting == null ? fallback : setting.checkValue;
    }

    /** Flip Dark Mode and persist it. */
    static void toggleDark() {
        ModuleSettings.Setting setting = setting("Dark Mode");
        if (setting != null) {
            setting.checkValue = !setting.checkValue;
            ClientConfig.saveConfig();
        }
    }

    static double slider(String name, double fallback) {
        ModuleSettings.Setting setting = setting(name);
        return setting == null ? fallback : setting.sliderValue;
    }

    // -- persisted UI state ------------------------------------------------

    /** Apply persisted settings to the player. */
    static void apply(MusicPlayer player) {
        ModuleSettings.Setting quality = setting("Quality");
        if (quality != null && quality.currentMode != null) {
            // An unknown mode name keeps the default level 2; the loop keeps the last matching
            // index.
            int level = 2;
            for (int i = 0; i < QUALITY.length; i++) {
                if (QUALITY[i].equals(quality.currentMode)) {
                    level = i;
                }
            }
            player.level = MusicPlayer.LEVELS[level];
        }
        // A volume slider of 50 becomes 0.5.
        player.volume = (float) (slider("Volume", 50) / 100);
        ModuleSettings.Setting mode = setting("Play Mode");
        if (mode != null) {
            // If no label matches, the player's current mode is left unchanged.
            for (MusicPlayer.Mode wanted : MusicPlayer.Mode.values()) {
                if (wanted.label.equals(mode.currentMode)) {
                    player.mode = wanted;
                }
            }
        }
    }

    static void setVolume(MusicPlayer player, float volume) {
        player.volume = volume;
        ModuleSettings.Setting setting = setting("Volume");
        if (setting != null) {
            // Updates the slider only; the config is written later by store.
            setting.sliderValue = volume * 100;
        }
    }

    static void store(MusicPlayer player) {
        ModuleSettings.Setting volume = setting("Volume");
        if (volume != null) {
            // Rounded to whole percent, e.g. 0.456 becomes 46.
            volume.sliderValue = Math.round(player.volume * 100);
        }
        ModuleSettings.Setting mode = setting("Play Mode");
        if (mode != null) {
            mode.currentMode = player.mode.label;
            // Keeps the mode index in step with the label.
            mode.modeIndex = mode.modes.indexOf(mode.currentMode);
        }
        ClientConfig.saveConfig();
    }
}
