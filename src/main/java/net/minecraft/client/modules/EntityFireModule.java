/*
 * Answers render-side questions about entity fire and first-person fire from one shared instance.
 * Its flags and scales only take effect while the module is enabled. When it is disabled, the
 * getters return fixed defaults: entity fire drawn, height scale 0.8, width scale 1.0, no
 * first-person fire and low first-person fire.
 */
package net.minecraft.client.modules;

import net.minecraft.client.Module;
import net.minecraft.entity.Entity;

/**
 * 实体/第一人称火焰模块。
 *
 * - 只要模块启用，就会应用当前配置
 * - 低火：降低实体火焰高度/尺寸、简化第一人称烧屏
 * - 无火：完全隐藏实体火焰（第一人称火焰仍可显示）
 */
public class EntityFireModule extends Module {
    /**
     * Single shared instance; the private constructor prevents others.
     */
    public static final EntityFireModule instance = new EntityFireModule();

    /**
     * Read only by shouldRenderEntityFire, and only while the module is enabled.
     */
    public boolean removeEntityFire = true;
    public boolean lowEntityFire = true;
    /**
     * Returned by getEntityFireHeightScale in place of 0.8 when the module is enabled and
     * lowEntityFire is set.
     */
    public float entityFireHeight = 0.55F;
    /**
     * Returned by getEntityFireWidthScale in place of 1.0 under the same two conditions.
     */
    public float entityFireScale = 0.75F;

    // 显示第一人称着火效果（默认关闭）
    public boolean showFirstPersonFire = false;
    public boolean lowFirstPersonFire = true;

    private EntityFireModule() {
        super("NoFire", Category.MISC);
        // Starts disabled, so every getter returns its default until the module is toggled on.
        this.isEnabled = false;
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    /**
     * 渲染侧：判断是否绘制实体火焰。
     */
    public boolean shouldRenderEntityFire(Entity entity) {
        if (entity == null) return false; // 没实体时不渲染
        // This check comes after the null check, so a null entity yields false even while the
        // module is disabled.
        if (!this.isEnabled) return true;
        return !removeEntityFire;
    }

    /**
     * 渲染侧：绘制实体火焰时的高度/尺寸缩放。
     */
    public float getEntityFireHeightScale() {
        // The default height scale is 0.8 and the default width scale is 1.0, so the heights
        // differ even when nothing is lowered.
        if (!this.isEnabled || !lowEntityFire) return 0.8F;
        return entityFireHeight;
    }

    public float getEntityFireWidthScale() {
        if (!this.isEnabled || !lowEntityFire) return 1.0F;
        return entityFireScale;
    }

    /**
     * 渲染侧：第一人称火焰开关。
     */
    public boolean shouldRenderFirstPersonFire() {
        // 仅在模块启用且开启显示时返回 true。
        return this.isEnabled && showFirstPersonFire;
    }

    public boolean isLowFirstPersonFire() {
        // Disabled means true, so the default treats first-person fire as low.
        return !this.isEnabled || lowFirstPersonFire;
    }
}
