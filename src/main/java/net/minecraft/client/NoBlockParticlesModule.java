/*
 * Holds one shared flag for dropping block particles; toggle flips it and
 * shouldDisableBlockParticles only reports it.
 */
package net.minecraft.client;

/**
 * Toggle for disabling block particles.
 */
public class NoBlockParticlesModule {

    public static NoBlockParticlesModule instance = new NoBlockParticlesModule();

    public boolean isEnabled = false;

    private NoBlockParticlesModule() {}

    public void toggle() {
        this.isEnabled = !this.isEnabled;
    }

    /** True when block particles should be dropped. */
    public boolean shouldDisableBlockParticles() {
        return this.isEnabled;
    }
}
