/*
 * Shared hurt-cam module, passing its name and the misc category to Module.
 */
package net.minecraft.client;

/**
 * Hurt-cam toggle module.
 */
public class NoHurtCam extends Module {

    public static NoHurtCam instance = new NoHurtCam();

    public NoHurtCam() {
        super("NoHurtCam", Module.Category.MISC);
    }
}
