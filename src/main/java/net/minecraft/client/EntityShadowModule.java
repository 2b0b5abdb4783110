/*
 * Registers a MISC-category module named EntityShadow that is enabled from construction.
 */
package net.minecraft.client;

public class EntityShadowModule extends Module {
    public static EntityShadowModule instance = new EntityShadowModule();

    public EntityShadowModule() {
        super("EntityShadow", Module.Category.MISC);
        isEnabled = true;
    }
}
