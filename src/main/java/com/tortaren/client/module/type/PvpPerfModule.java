/*
 * Decides per entity whether armor, armor glint, held item, cape, shadow and nametag rendering is
 * skipped, each against its own distance setting measured as squared distance from the render
 * position. All checks share the protection rule that exempts the viewing entity and its mount,
 * and all return false while the module is disabled.
 */
package com.tortaren.client.module.type;

import com.tortaren.client.config.Setting;
import com.tortaren.client.module.AbstractModule;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;

public class PvpPerfModule extends AbstractModule {

    public final Setting armorDist, heldDist, capeDist, shadowDist, nametagDist, skipArmorGlint;

    public PvpPerfModule() {
        super("PvpPerf");
        setDefaultState(true);
        this.isEditable = false;

        this.armorDist = new Setting(this, "Armor Distance").setValue(24F).setMinMax(8F, 128F);
        this.heldDist = new Setting(this, "Held Item Distance").setValue(24F).setMinMax(8F, 128F);
        this.capeDist = new Setting(this, "Cape Distance").setValue(16F).setMinMax(8F, 96F);
        this.shadowDist = new Setting(this, "Shadow Distance").setValue(16F).setMinMax(0F, 96F);
        this.nametagDist = new Setting(this, "Nametag Distance").setValue(32F).setMinMax(16F, 128F);
        this.skipArmorGlint = new Setting(this, "Always Skip Armor Glint").setValue(true);

        // Removes the inherited Scale setting and its default at the matching index so the
        // settings and defaults lists stay aligned.
        int scaleIndex = getSettingsList().indexOf(this.scale);
        getSettingsList().remove(this.scale);
        if (scaleIndex >= 0 && scaleIndex < getDefaultSettingsValues().size()) {
            getDefaultSettingsValues().remove(scaleIndex);
        }
    }

    public float getArmorDist() { return (float) this.armorDist.getValue(); }
    public float getHeldDist() { return (float) this.heldDist.getValue(); }
    public float getCapeDist() { return (float) this.capeDist.getValue(); }
    public float getShadowDist() { return (float) this.shadowDist.getValue(); }
    public float getNametagDist() { return (float) this.nametagDist.getValue(); }
    public boolean isSkipArmorGlint() { return (boolean) this.skipArmorGlint.getValue(); }

    /**
     * A null entity counts as protected, so every shouldSkip method returns false for it; with no
     * Minecraft instance nothing is protected.
     */
    public static boolean isProtected(Entity entity) {
        if (entity == null) return true;
        Minecraft mc = Minecraft.getMinecraft();
        if (mc == null) return false;
        EntityLivingBase view = mc.renderViewEntity;
        if (entity == view) return true;
        if (view != null && entity == view.ridingEntity) return true;
        if (view != null && view.ridingEntity == entity) return true;
        return false;
    }

    private double distSqToCamera(Entity entity) {
        double dx = entity.posX - RenderManager.renderPosX;
        double dy = entity.posY - RenderManager.renderPosY;
        double dz = entity.posZ - RenderManager.renderPosZ;
        return dx * dx + dy * dy + dz * dz;
    }

    private boolean beyond(Entity entity, float dist) {
        if (entity == null) return false;
        // The strict comparison keeps an entity exactly at the limit; e.g. armor distance 24 skips
        // only when distSq exceeds 576.
        return distSqToCamera(entity) > ((double) dist * (double) dist);
    }

    public boolean shouldSkipArmor(Entity entity) { return isEnabled() && !isProtected(entity) && beyond(entity, getArmorDist()); }
    /**
     * With Always Skip Armor Glint on, glint is skipped for every unprotected entity regardless of
     * distance; otherwise it follows the armor distance.
     */
    public boolean shouldSkipArmorGlint(Entity entity) {
        if (!isEnabled() || isProtected(entity)) return false;
        if (isSkipArmorGlint()) return true;
        return beyond(entity, getArmorDist());
    }

    public boolean shouldSkipHeldItem(Entity entity) { return isEnabled() && !isProtected(entity) && beyond(entity, getHeldDist()); }
    public boolean shouldSkipCape(Entity entity) { return isEnabled() && !isProtected(entity) && beyond(entity, getCapeDist()); }
    /**
     * Shadow distance may be 0, which skips shadows for any unprotected entity not exactly at the
     * render position.
     */
    public boolean shouldSkipShadow(Entity entity) { return isEnabled() && !isProtected(entity) && beyond(entity, getShadowDist()); }
    public boolean shouldSkipNametag(Entity entity) { return isEnabled() && !isProtected(entity) && beyond(entity, getNametagDist()); }
}
