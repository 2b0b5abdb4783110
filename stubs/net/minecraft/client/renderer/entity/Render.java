// Stand-in for the host game's Render (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.renderer.entity;

import net.minecraft.entity.Entity;

/** Draws one kind of entity at a position relative to the camera. */
public abstract class Render {
    public abstract void doRender(Entity entity, double x, double y, double z, float yaw, float partialTicks);
}
