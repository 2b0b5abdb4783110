/*
 * Base of the client's modules: a display name, the click GUI category the module is listed
 * under, and a public enabled flag. toggle and setEnabled run onEnable or onDisable after the flag
 * has changed; writing isEnabled directly (as the registry state setters and the config loader
 * do) changes the flag without running either hook.
 */
package net.minecraft.client;

public abstract class Module {
    /**
     * The click GUI tabs and panels group modules by these names (ModuleRegistry uses name()).
     */
    public enum Category {
        VISUALS,
        HUD,
        MISC,
        SPATIAL
    }

    public final String name;
    public final Category category;
    public boolean isEnabled;
    /** The game, as it was when the module was created (null if created before the game). */
    protected Minecraft mc = Minecraft.getMinecraft();

    protected Module(String name, Category category) {
        this.name = name;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void toggle() {
        setEnabled(!isEnabled);
    }

    /**
     * Runs the matching hook only when the state actually changes.
     */
    public void setEnabled(boolean enabled) {
        if (this.isEnabled == enabled) return;
        this.isEnabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
