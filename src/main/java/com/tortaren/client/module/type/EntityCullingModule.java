/*
 * Decides each frame whether entities, particles and tile entities are skipped in rendering,
 * comparing squared distances to the camera against the Max Distance setting scaled by per-type
 * factors. Tile entities pass a per-type range, an optional tighter aggressive range and a frame
 * throttle driven by the counter that onFrame advances and a map of when each tile last drew.
 * Named living entities that look like server holograms are culled at any distance.
 */
package com.tortaren.client.module.type;

import com.tortaren.client.config.Setting;
import com.tortaren.client.module.AbstractModule;

import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityOtherPlayerMP;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityFireworkRocket;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.item.EntityXPOrb;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntityArrow;
import net.minecraft.entity.projectile.EntitySnowball;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityBeacon;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.tileentity.TileEntityEnchantmentTable;
import net.minecraft.tileentity.TileEntityEndPortal;
import net.minecraft.tileentity.TileEntityMobSpawner;
import net.minecraft.tileentity.TileEntityPiston;
import net.minecraft.tileentity.TileEntitySign;

public class EntityCullingModule extends AbstractModule {

    public final Setting distance, cullItems, cullMobs, cullPlayers, cullTiles, cullParticles, aggressiveTiles, cullHolograms;

    /**
     * Frame number at which each tile was last allowed to draw; weak keys let tiles that are no
     * longer referenced drop out of the map.
     */
    private final WeakHashMap<TileEntity, Integer> lastTileFrame = new WeakHashMap<>();
    private int frameCounter = 0;

    public EntityCullingModule() {
        super("EntityCulling");

        setDefaultState(true);
        this.isEditable = false;

        this.distance = new Setting(this, "Max Distance").setValue(64F).setMinMax(24F, 256F);
        this.cullItems = new Setting(this, "Cull Items").setValue(true);
        this.cullMobs = new Setting(this, "Cull Mobs").setValue(true);
        this.cullPlayers = new Setting(this, "Cull Players").setValue(true);
        this.cullTiles = new Setting(this, "Cull TileEntities").setValue(true);
        this.cullParticles = new Setting(this, "Cull Particles").setValue(true);
        this.aggressiveTiles = new Setting(this, "Aggressive Tile Throttle").setValue(true);
        this.cullHolograms = new Setting(this, "Cull Holograms").setValue(true);

        // Removes the inherited Scale setting, and its default at the same index, keeping the two
        // lists aligned; the bounds check skips the second removal if the index is missing or past
        // the end.
        int scaleIndex = getSettingsList().indexOf(this.scale);
        getSettingsList().remove(this.scale);
        if (scaleIndex >= 0 && scaleIndex < getDefaultSettingsValues().size()) getDefaultSettingsValues().remove(scaleIndex);
    }

    /**
     * Each getter unboxes the stored Object, so Max Distance must hold a Float and the rest
     * Booleans, or a ClassCastException is thrown.
     */
    public float getMaxDistance() { return (float) this.distance.getValue(); }
    public boolean isCullItems() { return (boolean) this.cullItems.getValue(); }
    public boolean isCullMobs() { return (boolean) this.cullMobs.getValue(); }
    public boolean isCullPlayers() { return (boolean) this.cullPlayers.getValue(); }
    public boolean isCullTiles() { return (boolean) this.cullTiles.getValue(); }
    public boolean isCullParticles() { return (boolean) this.cullParticles.getValue(); }
    public boolean isAggressiveTiles() { return (boolean) this.aggressiveTiles.getValue(); }
    public boolean isCullHolograms() { return (boolean) this.cullHolograms.getValue(); }

    /**
     * Only living, non-player entities with a custom name count, and only if they are also
     * invisible, always show their name tag, or carry a rider.
     */
    public boolean isServerHologram(Entity entity) {
        if (!isEnabled() || !isCullHolograms()) return false;
        if (entity == null) return false;

        if (entity instanceof EntityPlayer) return false;

        if (entity instanceof EntityLiving) {
            EntityLiving living = (EntityLiving) entity;
            if (!living.hasCustomNameTag()) return false;

            if (entity.isInvisible()) return true;

            if (living.getAlwaysRenderNameTag()) return true;

            if (entity.riddenByEntity != null) return true;
        }

        return false;
    }

    /**
     * Clears the throttle map every 1024 frames, when the low ten bits of the counter are zero, so
     * stale entries cannot outlive that span.
     */
    public void onFrame() {
        this.frameCounter++;
        if ((this.frameCounter & 1023) == 0) lastTileFrame.clear();
    }

    public boolean shouldCullParticle(double x, double y, double z, double renderX, double renderY, double renderZ) {
        if (!isEnabled() || !isCullParticles()) return false;

        double dx = x - renderX;
        double dy = y - renderY;
        double dz = z - renderZ;
        // Squared distances are compared to the squared limit to avoid a square root; at the
        // default 64 a particle is culled once distSq exceeds 4096.
        double distSq = dx * dx + dy * dy + dz * dz;

        float max = getMaxDistance();
        return distSq > ((double) max * max);
    }

    public boolean shouldCullTile(TileEntity tile) {
        if (tile == null || !isEnabled() || !isCullTiles()) return false;

        double px = tile.field_145851_c + 0.5D - TileEntityRendererDispatcher.staticPlayerX;
        double py = tile.field_145848_d + 0.5D - TileEntityRendererDispatcher.staticPlayerY;
        double pz = tile.field_145849_e + 0.5D - TileEntityRendererDispatcher.staticPlayerZ;
        double distSq = px * px + py * py + pz * pz;

        double safe = tileMaxDistance(tile);
        if (distSq > safe * safe) return true;

        if (!isAggressiveTiles()) return false;

        // The aggressive radius is 32 scaled by Max Distance over 64; beacons and end portals are
        // exempt, so with default settings only they reach the 4- and 10-frame throttle bands.
        double aggressive = 32.0D * (getMaxDistance() / 64F);
        if (!(tile instanceof TileEntityBeacon) && !(tile instanceof TileEntityEndPortal)) {
            if (distSq > aggressive * aggressive) return true;
        }

        int interval = tileUpdateInterval(tile, distSq);
        if (interval <= 1) return false;

        Integer last = lastTileFrame.get(tile);
        // A tile draws, and its frame is stored, only once at least interval frames have passed;
        // e.g. a spawner at distance 20 gets interval 2 and draws every other frame.
        if (last != null && (this.frameCounter - last) < interval) return true;

        lastTileFrame.put(tile, this.frameCounter);
        return false;
    }

    /**
     * Per-type range scaled linearly with Max Distance: at 64 a chest gets 48 and an end portal
     * 128; at 128 both double.
     */
    private double tileMaxDistance(TileEntity tile) {
        float scale = getMaxDistance() / 64F;

        if (tile instanceof TileEntityBeacon) return 64D * scale;
        if (tile instanceof TileEntitySign) return 40D * scale;
        if (tile instanceof TileEntityEnchantmentTable) return 32D * scale;
        if (tile instanceof TileEntityChest) return 48D * scale;
        if (tile instanceof TileEntityMobSpawner) return 32D * scale;
        if (tile instanceof TileEntityPiston) return 48D * scale;
        if (tile instanceof TileEntityEndPortal) return 128D * scale;

        return 48D * scale;
    }

    /**
     * The distance bands are fixed and ignore Max Distance; a type's base is a floor, so a beacon
     * within 16 still waits 3 frames.
     */
    private int tileUpdateInterval(TileEntity tile, double distSq) {
        int base = 1;

        if (tile instanceof TileEntityBeacon) base = 3;
        else if (tile instanceof TileEntityEnchantmentTable) base = 2;
        else if (tile instanceof TileEntityMobSpawner) base = 2;

        if (distSq > 48D * 48D) return Math.max(base, 10);
        if (distSq > 32D * 32D) return Math.max(base, 4);
        if (distSq > 16D * 16D) return Math.max(base, 2);

        return base;
    }

    public boolean shouldCull(Entity entity) {
        if (entity == null || !isEnabled()) return false;

        Minecraft mc = Minecraft.getMinecraft();
        if (mc == null) return false;

        EntityLivingBase view = mc.renderViewEntity;

        // The viewing entity and its mount are never culled, checked before the hologram test.
        if (entity == view) return false;
        if (view != null && entity == view.ridingEntity) return false;
        if (view != null && view.ridingEntity == entity) return false;

        if (isServerHologram(entity)) return true;

        if (!matchesTypeFilter(entity)) return false;

        double dx = entity.posX - RenderManager.renderPosX;
        double dy = entity.posY - RenderManager.renderPosY;
        double dz = entity.posZ - RenderManager.renderPosZ;
        double distSq = dx * dx + dy * dy + dz * dz;

        // Items, XP orbs, arrows, snowballs and rockets use half the range, other players three
        // quarters: at 64 an item is culled past 32, another player past 48.
        double max = getMaxDistance() * entityDistanceScale(entity);
        return distSq > (max * max);
    }

    private double entityDistanceScale(Entity entity) {
        if (entity instanceof EntityItem || entity instanceof EntityXPOrb || entity instanceof EntityArrow
                || entity instanceof EntitySnowball || entity instanceof EntityFireworkRocket) {
            return 0.5D;
        }

        if (entity instanceof EntityOtherPlayerMP) return 0.75D;

        return 1.0D;
    }

    private boolean matchesTypeFilter(Entity entity) {
        boolean item = (entity instanceof EntityItem) || (entity instanceof EntityXPOrb);
        boolean player = entity instanceof EntityPlayer;
        // Anything not an item, XP orb or player, including arrows and snowballs, falls under the
        // mob toggle.
        boolean mob = (!item) && !player;

        if (item && !isCullItems()) return false;
        if (player && !isCullPlayers()) return false;
        if (mob && !isCullMobs()) return false;

        return true;
    }
}
