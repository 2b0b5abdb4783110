/*
 * Base for named modules with an enabled flag, a list of settings and a parallel list of their
 * default values; both lists start with a Scale setting (1, range 0.5 to 1.5) registered in the
 * constructor.
 */
package com.tortaren.client.module;

import com.tortaren.client.config.Setting;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractModule {

    private final String name;
    private boolean enabled;
    private List<Setting> settingsList;
    private final List<Object> defaultSettingsValues;

    public Setting scale;

    public boolean defaultState, isEditable = true;

    public AbstractModule(String name) {
        this.name = name;

        this.settingsList = new ArrayList<>();
        this.defaultSettingsValues = new ArrayList<>();

        // Scale is created before any subclass setting, so it sits at index 0 of both the settings
        // list and the defaults list.
        this.scale = new Setting(this, "Scale").setValue(1F).setMinMax(0.5F, 1.5F);
    }

    public void setDefaultState(boolean state) {
        this.enabled = state;
        this.defaultState = this.enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    public List<Setting> getSettingsList() {
        return settingsList;
    }

    public List<Object> getDefaultSettingsValues() {
        return defaultSettingsValues;
    }
}
