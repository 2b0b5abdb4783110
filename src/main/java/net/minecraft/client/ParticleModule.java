/*
 * Particle amount and size factors, mirrored from the Particles settings and read by the
 * particle code while isEnabled is set.
 */
package net.minecraft.client;

public class ParticleModule {
    public static boolean isEnabled = false;
    /** "Amount": how many particles are spawned for each one the game would spawn. */
    public static float multiplier = 1.0F;
    /** "Size": scale of each particle. */
    public static float size = 1.0F;

    private ParticleModule() {
    }
}
