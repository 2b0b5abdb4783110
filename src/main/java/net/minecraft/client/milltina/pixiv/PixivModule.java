/*
 * Registers a module that always reports itself as off and whose toggle opens the panel through
 * PixivCommand.open, so the registration mainly carries a panel action, three checkbox settings
 * and a key binding. The settings are stored in ModuleSettings under NAME. check reads one of them
 * with a fallback, and toggleDark flips the dark-mode checkbox and saves the client config.
 * panelKey is static state that the binding's getter and setter read and write.
 */
package net.minecraft.client.milltina.pixiv;

import java.util.List;

import net.minecraft.client.ClientConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ModuleRegistry;
import net.minecraft.client.ModuleSettings;

/**
 * The Pixiv module: a stateless module whose toggle opens the Pixiv panel.
 *
 * <p>It always reports itself as off and ignores attempts to turn it on, so it
 * only serves to hold the panel's settings and keybind.
 */
public final class PixivModule {

    /**
     * Settings are registered and looked up under this key, so check and toggleDark find nothing
     * unless it matches the name used in createRegistration.
     */
    static final String NAME = "Pixiv";

    /** Key code bound to the panel; 0 when unbound. */
    public static int panelKey = 0;

    private PixivModule() {
    }

    /**
     * The state getter always answers false and the setter discards its argument, so the registry
     * can never see this module as enabled; persistEnabled(false) is passed alongside that fixed
     * state.
     */
    public static ModuleRegistry.RegisteredModule createRegistration() {
        return new ModuleRegistry.RegisteredModule(NAME, "SPATIAL")
                .state(
                        new ModuleRegistry.BooleanGetter() {
                            public boolean get() {
                                return false;
                            }
                        },
                        new ModuleRegistry.BooleanSetter() {
                            public void set(boolean enabled) {
                                // Nothing to turn on or off.
                            }
                        })
                .toggle(
                        new ModuleRegistry.Callback() {
                            public void run() {
                                // Toggling runs the same call as the Open Panel setting below,
                                // passing null as the second argument.
                                PixivCommand.open(Minecraft.getMinecraft(), null);
                            }
                        })
                .persistEnabled(false)
                .settingFactory(
                        new ModuleRegistry.SettingFactory() {
                            public void addSettings(List settings) {
                                settings.add(new ModuleSettings.Setting(
                                        NAME, "Open Panel",
                                        new Runnable() {
                                            public void run() {
                                                PixivCommand.open(Minecraft.getMinecraft(), null);
                                            }
                                        }));
                                // The three checkboxes start false; check and toggleDark must use
                                // these exact strings, for example check("Dark Mode", false).
                                settings.add(new ModuleSettings.Setting(NAME, "3D Panel", false));
                                settings.add(new ModuleSettings.Setting(NAME, "Dark Mode", false));
                                settings.add(new ModuleSettings.Setting(NAME, "Show R-18", false));
                            }
                        })
                .bindSetting("Panel Key", 0,
                        new ModuleRegistry.IntGetter() {
                            public int get() {
                                // The binding's default of 0 matches panelKey's initial unbound
                                // value.
                                return panelKey;
                            }
                        },
                        new ModuleRegistry.IntSetter() {
                            public void set(int value) {
                                panelKey = value;
                            }
                        });
    }

    /**
     * Returns the stored checkbox value, or fallback when ModuleSettings has no setting of that
     * name under NAME, so callers get a defined answer even without the setting.
     */
    static boolean check(String settingName, boolean fallback) {
        ModuleSettings.Setting setting = ModuleSettings.getSetting(NAME, settingName);
        return setting == null ? fallback : setting.checkValue;
    }

    /**
     * When the setting is absent nothing changes and nothing is saved; otherwise the value is
     * inverted and the config is written at once.
     */
    static void toggleDark() {
        ModuleSettings.Setting setting = ModuleSettings.getSetting(NAME, "Dark Mode");
        if (setting != null) {
            setting.checkValue = !setting.checkValue;
            ClientConfig.saveConfig();
        }
    }
}
