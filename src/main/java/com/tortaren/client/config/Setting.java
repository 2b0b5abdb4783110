/*
 * Holds one labelled option value with optional numeric bounds; the constructors chain so each
 * setting adds itself to a list, and one built for a module also appends every value it is given
 * to that module's defaults.
 */
package com.tortaren.client.config;

import com.tortaren.client.module.AbstractModule;

import java.util.List;

public class Setting {
    private final String label;

    /**
     * A null label throws NullPointerException at isEmpty; an empty one throws before the setting
     * is added to any list.
     */
    public Setting(String label) {
        if (label.isEmpty()) throw new IllegalStateException("Label is empty.");

        this.label = label;
    }
    private AbstractModule container;

    public Setting(AbstractModule container, String label) {
        this(container.getSettingsList(), label);

        this.container = container;
    }

    public Setting(List<Setting> container, String label) {
        this(label);

        container.add(this);
    }

    private Object value;
    private Number minimumValue, maximumValue;

    public Number getMinimumValue() {
        return minimumValue;
    }

    public Number getMaximumValue() {
        return maximumValue;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Each call appends to the module's defaults list, so setting a value twice adds two entries.
     */
    public Setting setValue(Object value) {
        if (container != null) container.getDefaultSettingsValues().add(value);

        this.value = value;

        return this;
    }

    public Setting setMinMax(Number min, Number max) {
        this.minimumValue = min;
        this.maximumValue = max;

        return this;
    }

    public String getLabel() {
        return label;
    }
}
