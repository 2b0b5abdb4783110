/*
 * Registers the YouTube entry with ModuleRegistry and holds its settings. The module has no
 * enabled state of its own: toggling it and pressing Open Panel both call YtCommand.open.
 * YtCommand reads the 3D Panel setting through check, and the Panel Key binding is kept in
 * panelKey, which YtCommand.onKey compares key codes against. toggleDark and toggleTheater flip
 * their settings and save the config.
 */
package net.minecraft.client.milltina.youtube;

import java.util.List;

import net.minecraft.client.ClientConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ModuleRegistry;
import net.minecraft.client.ModuleSettings;

/**
 * Module registration and settings for the YouTube panel. The module never
 * reports an on state; toggling it opens the panel.
 */
public final class YtModule {

    static final String NAME = "YouTube";

    private YtModule() {
    }

    public static ModuleRegistry.RegisteredModule createRegistration() {
        return new ModuleRegistry.RegisteredModule(NAME, "SPATIAL")
                // Never reports enabled; setting the state does nothing.
                .state(new ModuleRegistry.BooleanGetter() { public boolean get() { return false; } },
                        new ModuleRegistry.BooleanSetter() { public void set(boolean on) { } })
                // Toggling opens the panel.
                .toggle(new ModuleRegistry.Callback() { public void run() { YtCommand.open(Minecraft.getMinecraft(), null); } })
                .persistEnabled(false)
                .settingFactory(new ModuleRegistry.SettingFactory() {
                    public void addSettings(List settings) {

                        settings.add(new ModuleSettings.Setting(NAME, "Open Panel", new Runnable() {
                            public void run() {
                                YtCommand.open(Minecraft.getMinecraft(), null);
                            }
                        }));

                        // YtCommand.open reads this through check and passes false as the default
                        // used when the setting is missing.
                        settings.add(new ModuleSettings.Setting(NAME, "3D Panel", false));

                        settings.add(new ModuleSettings.Setting(NAME, "Dark Mode", false));
                        settings.add(new ModuleSettings.Setting(NAME, "Theater Mode", false));

                    }
                })
                // Key that toggles the panel.
                .bindSetting("Panel Key", 0, new ModuleRegistry.IntGetter() {
                    public int get() {
                        // The binding is stored in the static panelKey, so YtCommand.onKey sees a
                        // change at once.
                        return panelKey;
                    }
                }, new ModuleRegistry.IntSetter() {
                    public void set(int value) {
                        panelKey = value;
                    }
                });
    }

    /** Keyboard key code; {@code 0} when nothing is bound. */
    public static int panelKey = 0;

    /**
     * Returns def when no setting with that name is registered under this module.
     */
    static boolean check(String name, boolean def) {
        ModuleSettings.Setting setting = ModuleSettings.getSetting(NAME, name);
        return setting == null ? def : setting.checkValue;
    }

    static void toggleTheater() {
        ModuleSettings.Setting setting = ModuleSettings.getSetting(NAME, "Theater Mode");
        if (setting != null) {
            // The config is saved right after the flip; when the setting is missing nothing
            // changes and nothing is saved.
            setting.checkValue = !setting.checkValue;
            ClientConfig.saveConfig();
        }
    }

    static void toggleDark() {
        ModuleSettings.Setting setting = ModuleSettings.getSetting(NAME, "Dark Mode");
        if (setting != null) {
            // Same flip-then-save order as toggleTheater, applied to Dark Mode.
            setting.checkValue = !setting.checkValue;
            ClientConfig.saveConfig();
        }
    }
}
