/*
 * Static entry point that forwards each render call, with its partial tick, to the projectile
 * trail module's shared instance.
 */
package net.minecraft.client;

import net.minecraft.client.modules.ProjectileTrailModule;

/**
 * 委托给 ProjectileTrailModule 处理渲染
 */
public class ProjectileTrailRenderer {

    /**
     * 委托给 ProjectileTrailModule 的渲染方法
     */
    public static void render(float partialTicks) {
        ProjectileTrailModule.instance.renderDiamondTrail(partialTicks);
    }
}
