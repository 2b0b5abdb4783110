/*
 * Plays a configurable sound through CueSounds when the module is enabled, when onArrowHitPlayer
 * is called, and when a non-player living entity is hurt while one of the local player's arrows is
 * still flying nearby. Sound choice, volume, pitch and the mob switch live in public fields on the
 * shared instance. createRegistration exposes that instance to ModuleRegistry with state and
 * toggle callbacks, a factory for four settings, and two handlers that copy values between
 * settings and fields in opposite directions.
 */
package net.minecraft.client;

import java.util.List;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntityArrow;

/**
 * ArrowHitSound module.
 * On enable - play selected sound. The same sound is played when onArrowHitPlayer is called,
 * and (if "Mobs" is on) when a non-player entity is hurt near an arrow fired by the local player.
 */
public class ArrowHitSoundModule extends Module {
    /**
     * Shared instance that every registration callback reads and writes.
     */
    public static ArrowHitSoundModule instance = new ArrowHitSoundModule();

    /**
     * Used both as the module name passed to Module and as the owner name on each created setting.
     */
    private static final String NAME = "ArrowHitSound";

    // Simple arrow reach radius (blocks). Used to detect nearby EntityArrow relative to a hurt entity.
    private static final double ARROW_REACH = 3.0;

    // Settings
    public String soundMode = "XP Orb"; // options: XP Orb, Pling, BlockSound, Vanilla
    /**
     * Passed unchanged to CueSounds.play together with soundMode and pitch.
     */
    public float volume = 1.0f;
    public float pitch = 1.0f;
    /**
     * When false, onEntityHurt returns at once and only onEnable and onArrowHitPlayer produce
     * sounds.
     */
    public boolean mobs = true;

    public ArrowHitSoundModule() {
        super(NAME, Module.Category.MISC);
    }

    /**
     * Plays once on enabling, so the chosen sound is heard right away.
     */
    @Override
    public void onEnable() {
        // Play a sound immediately when enabled
        playHitSound();
    }

    /**
     * Does not check isEnabled itself; the caller decides when it applies.
     */
    public void onArrowHitPlayer() {
        // Arrow hit on a player -> play chosen sound
        playHitSound();
    }

        /**
         * Called when an entity gets hurt. If the hurt entity is not a player, check for nearby arrows
         * shot by the local player. If found, play hit sound.
         */
        public void onEntityHurt(Entity victim) {
            if (!isEnabled) return;
            if (!mobs) return;
            // Players are left to onArrowHitPlayer; only other living entities go on.
            if (!(victim instanceof EntityLivingBase) || victim instanceof EntityPlayer) return;
            Minecraft mc = Minecraft.getMinecraft();
            EntityClientPlayerMP localPlayer = mc.thePlayer;
            if (localPlayer == null || mc.theWorld == null) return;

            // Searches a box grown by 3 blocks on every side of the victim's bounds, so any
            // qualifying arrow within that range counts, not only the one that struck.
            List arrows = mc.theWorld.getEntitiesWithinAABB(EntityArrow.class, victim.boundingBox.expand(ARROW_REACH, ARROW_REACH, ARROW_REACH));
            for (int i = 0; i < arrows.size(); ++i) {
                EntityArrow arrow = (EntityArrow) arrows.get(i);
                // Counts only arrows whose shooter is this exact player object and that are
                // neither dead nor stuck in the ground.
                if (arrow.shootingEntity == localPlayer) {
                    // We only care about arrows fired by local player that are still in flight
                    if (!arrow.isDead && !arrow.isInGround()) {
                        // Returns after the first match, so several nearby arrows still give a
                        // single sound.
                        playHitSound();
                        return;
                    }
                }
            }
        }

    public void playHitSound() {
        // soundMode is passed as its display name, one of the choices offered by the Sound
        // setting.
        CueSounds.play(soundMode, volume, pitch);
    }

    public static ModuleRegistry.RegisteredModule createRegistration() {
        // Each callback goes through instance rather than a captured object, so it always acts on
        // the shared module.
        return new ModuleRegistry.RegisteredModule(NAME, "MISC")
                .state(new ModuleRegistry.BooleanGetter() {
                    public boolean get() { return instance.isEnabled; }
                }, new ModuleRegistry.BooleanSetter() {
                    public void set(boolean v) { instance.isEnabled = v; }
                })
                .toggle(new ModuleRegistry.Callback() {
                    public void run() { instance.toggle(); }
                })
                .settingFactory(new ModuleRegistry.SettingFactory() {
                    public void addSettings(java.util.List target) {
                        // One mode setting, two sliders and a checkbox; their names and types must
                        // match what the handlers below test.
                        target.add(new ModuleSettings.Setting(NAME, "Sound", "XP Orb", "XP Orb", "Pling", "BlockSound", "Vanilla"));
                        target.add(new ModuleSettings.Setting(NAME, "Volume", 1.0, 0.1, 1.0, 0.05));
                        target.add(new ModuleSettings.Setting(NAME, "Pitch", 1.0, 0.5, 2.0, 0.05));
                        target.add(new ModuleSettings.Setting(NAME, "Mobs", true));
                    }
                })
                .settingHandlers(
                        new ModuleRegistry.SettingHandler() {
                            // Copies a setting's value into the module's field, matched by type
                            // and name, and returns true only for one of the four known settings.
                            public boolean handle(ModuleSettings.Setting s) {
                                if (s.type == ModuleSettings.SettingType.MODE && s.name.equals("Sound")) {
                                    instance.soundMode = s.currentMode;
                                    return true;
                                }
                                if (s.type == ModuleSettings.SettingType.SLIDER && s.name.equals("Volume")) {
                                    instance.volume = (float) s.sliderValue;
                                    return true;
                                }
                                if (s.type == ModuleSettings.SettingType.SLIDER && s.name.equals("Pitch")) {
                                    instance.pitch = (float) s.sliderValue;
                                    return true;
                                }
                                if (s.type == ModuleSettings.SettingType.CHECKBOX && s.name.equals("Mobs")) {
                                    instance.mobs = s.checkValue;
                                    return true;
                                }
                                return false;
                            }
                        },
                        new ModuleRegistry.SettingHandler() {
                            // Opposite direction: writes the module's current values back into the
                            // setting object, using the same type and name tests.
                            public boolean handle(ModuleSettings.Setting s) {
                                if (s.type == ModuleSettings.SettingType.MODE && s.name.equals("Sound")) {
                                    s.currentMode = instance.soundMode;
                                    return true;
                                }
                                if (s.type == ModuleSettings.SettingType.SLIDER && s.name.equals("Volume")) {
                                    s.sliderValue = instance.volume;
                                    return true;
                                }
                                if (s.type == ModuleSettings.SettingType.SLIDER && s.name.equals("Pitch")) {
                                    s.sliderValue = instance.pitch;
                                    return true;
                                }
                                if (s.type == ModuleSettings.SettingType.CHECKBOX && s.name.equals("Mobs")) {
                                    s.checkValue = instance.mobs;
                                    return true;
                                }
                                return false;
                            }
                        }
                );
    }
}
