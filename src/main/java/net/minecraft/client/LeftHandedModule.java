/*
 * A MISC-category module named LeftHanded that starts disabled and whose enable and disable hooks
 * do nothing; instance holds one shared copy.
 */
package net.minecraft.client;

public class LeftHandedModule extends Module {
    public static LeftHandedModule instance = new LeftHandedModule();

    public LeftHandedModule() {
        super("LeftHanded", Module.Category.MISC);
    isEnabled = false;
    }

    @Override public void onEnable() { }
    @Override public void onDisable() { }
}
