// Stand-in for the host game's RenderManager (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;

/** The camera position and view angles of the frame (set by EntityRenderer) and the entity renderers. */
public class RenderManager {
    public static final RenderManager instance = new RenderManager();

    public static double renderPosX;
    public static double renderPosY;
    public static double renderPosZ;

    /** Camera pitch and yaw in degrees. */
    public float playerViewX;
    public float playerViewY;

    private final Map<Class<? extends Entity>, Render> renderers = new HashMap<>();

    private RenderManager() {
        renderers.put(EntityItem.class, new RenderItem());
        renderers.put(AbstractClientPlayer.class, new RenderPlayer());
    }

    /** The renderer for the class or its nearest superclass that has one; null when none. */
    public Render getEntityClassRenderObject(Class<? extends Entity> type) {
        Class<?> c = type;
        while (c != null && Entity.class.isAssignableFrom(c)) {
            Render r = renderers.get(c);
            if (r != null) return r;
            c = c.getSuperclass();
        }
        return null;
    }

    public FontRenderer getFontRenderer() {
        return Minecraft.getMinecraft().fontRenderer;
    }
}
