/*
 * Draws trails behind projectiles in flight, in one of four styles. onUpdate scans the loaded
 * entities and keeps those whose type is switched on and which belong to the player. It drops
 * landed ones for the DIAMOND and BLOODCUBE styles, then hands each survivor to the spawner for
 * currentTrail. The bloody and potion styles spawn world particles, and the blood cube style
 * passes points to OnHitParticlesModule. The diamond style instead records drops in diamondDrops,
 * which onUpdate prunes by world time and renderDiamondTrail draws each frame as fading, falling
 * diamond items.
 */
package net.minecraft.client.modules;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Module;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityEnderPearl;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.projectile.EntityArrow;
import net.minecraft.entity.projectile.EntityEgg;
import net.minecraft.entity.projectile.EntityFishHook;
import net.minecraft.entity.projectile.EntitySnowball;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class ProjectileTrailModule extends Module {

    /**
     * The constructor is private, so this is the only instance.
     */
    public static final ProjectileTrailModule instance = new ProjectileTrailModule();

    public enum TrailType {
        BLOODY,
        POTION,
        DIAMOND,
        BLOODCUBE
    }

    /**
     * Picks the spawner in spawnTrailParticles; only DIAMOND also makes renderDiamondTrail draw
     * anything.
     */
    public TrailType currentTrail = TrailType.POTION;
    /**
     * Multiplies the per-projectile count each update: blood cube ×4, bloody ×5, potion ×8,
     * diamond ×3, so the default of 3 gives 24 potion particles per projectile; 0 spawns nothing.
     */
    public int particleDensity = 3;
    public boolean enableArrow = true;
    public boolean enableSnowball = true;
    public boolean enableEgg = true;
    public boolean enableEnderPearl = true;
    public boolean enableFishHook = true;

    /**
     * Reset on enable and advanced once per active update; only the potion hue reads it.
     */
    private int animationTick = 0;

    private static final ItemStack DIAMOND_STACK = new ItemStack(Items.diamond, 1, 0);
    /**
     * Counted in world ticks; drops older than this are skipped when drawn and removed in
     * cleanupDiamondDrops.
     */
    private static final int DIAMOND_LIFETIME_TICKS = 75;
    /**
     * Null when the lookup failed, in which case isArrowInGround falls back to onGround.
     */
    private static final Field ARROW_IN_GROUND_FIELD = findArrowInGroundField();

    /**
     * Immutable snapshot of one diamond; its position is computed from spawnTick at draw time, so
     * drops never need per-tick updates.
     */
    private static final class DiamondTrailDrop {
        private final double startX;
        private final double startY;
        private final double startZ;
        private final double motionX;
        private final double motionY;
        private final double motionZ;
        private final float yaw;
        private final float hoverStart;
        private final long spawnTick;

        private DiamondTrailDrop(
                double startX,
                double startY,
                double startZ,
                double motionX,
                double motionY,
                double motionZ,
                float yaw,
                float hoverStart,
                long spawnTick
        ) {
            this.startX = startX;
            this.startY = startY;
            this.startZ = startZ;
            this.motionX = motionX;
            this.motionY = motionY;
            this.motionZ = motionZ;
            this.yaw = yaw;
            this.hoverStart = hoverStart;
            this.spawnTick = spawnTick;
        }
    }

    /**
     * Filled by spawnDiamondTrail, read by renderDiamondTrail, pruned only in onUpdate. Drops from
     * 76 consecutive ticks survive, so one projectile at default density can keep about 76 × 9 =
     * 684 entries.
     */
    private final List<DiamondTrailDrop> diamondDrops = new ArrayList<>();

    private ProjectileTrailModule() {
        super("ProjectileTrail", Category.VISUALS);
        // Modules built here start switched off.
        this.isEnabled = false;
    }

    @Override
    public void onEnable() {
        // Restarts the hue cycle and discards drops left from an earlier session.
        animationTick = 0;
        diamondDrops.clear();
    }

    @Override
    public void onDisable() {
        // Drops are discarded so none linger after the module is switched off.
        diamondDrops.clear();
    }

    public void onUpdate() {
        // Nothing advances while disabled, so animationTick and the drop list stay frozen.
        if (!isEnabled) return;

        Minecraft mc = Minecraft.getMinecraft();
        if (mc.theWorld == null || mc.thePlayer == null) return;

        animationTick++;
        // Pruning runs before new drops are added, against the same world time they will be
        // stamped with.
        cleanupDiamondDrops(mc.theWorld.getTotalWorldTime());

        int totalParticles = 0;
        for (Object obj : mc.theWorld.loadedEntityList) {
            // The entity list is raw-typed, hence the check and cast.
            if (!(obj instanceof Entity)) continue;
            Entity entity = (Entity) obj;

            if (!isProjectile(entity)) continue;
            if (!isOwnedByPlayer(entity, mc)) continue;

            int perGravityDrop = 1;

            // Diamond and blood cube trails stop once the projectile has landed
            if ((currentTrail == TrailType.DIAMOND || currentTrail == TrailType.BLOODCUBE) && shouldSkipDiamondTrail(entity)) {
                continue;
            }

            // Landed projectiles still reach here for the BLOODY and POTION styles.
            spawnTrailParticles(entity);
        }
    }

    /**
     * Takes partialTicks so drops move smoothly between ticks. Returns early unless the DIAMOND
     * style is active and drops exist.
     */
    public void renderDiamondTrail(float partialTicks) {
        if (!isEnabled) return;
        if (currentTrail != TrailType.DIAMOND) return;
        if (diamondDrops.isEmpty()) return;

        Minecraft mc = Minecraft.getMinecraft();
        if (mc.theWorld == null || mc.thePlayer == null) return;

        // Reuses the game's own dropped-item renderer; if another renderer is registered for
        // EntityItem, nothing is drawn.
        Render entityRender = RenderManager.instance.getEntityClassRenderObject(EntityItem.class);
        if (!(entityRender instanceof RenderItem)) return;
        RenderItem renderItem = (RenderItem) entityRender;

        // Blending lets the per-drop alpha fade take effect; every state set here is undone in the
        // restore block after the loop.
        GL11.glPushMatrix();
        GL11.glEnable(GL12.GL_RESCALE_NORMAL);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glDisable(GL11.GL_CULL_FACE);
        RenderHelper.enableStandardItemLighting();

        // One throwaway item entity is moved to each drop in turn instead of creating one per
        // drop.
        EntityItem itemEntity = new EntityItem(mc.theWorld, 0, 0, 0, DIAMOND_STACK.copy());
        itemEntity.hoverStart = 0;

        long worldTime = mc.theWorld.getTotalWorldTime();
        for (DiamondTrailDrop drop : diamondDrops) {
            // Fractional age in ticks: spawned at 100, world time 110, partialTicks 0.5 gives
            // 10.5, so y falls by 0.02 × 10.5² ≈ 2.2 and alpha is 1 − 10.5/75 = 0.86.
            float age = (float) (worldTime - drop.spawnTick) + partialTicks;
            // A negative age happens if world time moves backwards; such drops are skipped, not
            // drawn at a wrong place.
            if (age < 0 || age > DIAMOND_LIFETIME_TICKS) continue;

            // Linear drift with a downward pull that grows with age
            double x = drop.startX + drop.motionX * age;
            double y = drop.startY + drop.motionY * age - (0.02 * age * age);
            double z = drop.startZ + drop.motionZ * age;

            float alpha = 1.0f - (age / DIAMOND_LIFETIME_TICKS);
            // Only an age of exactly 75 reaches this with zero alpha.
            if (alpha <= 0) continue;

            itemEntity.setPosition(x, y, z);
            // Setting the previous positions equal to the current one means any interpolation
            // between them still yields this exact point.
            itemEntity.lastTickPosX = x;
            itemEntity.lastTickPosY = y;
            itemEntity.lastTickPosZ = z;
            itemEntity.prevPosX = x;
            itemEntity.prevPosY = y;
            itemEntity.prevPosZ = z;
            // The item renderer derives the bob and spin from age and hoverStart, so random
            // hoverStart values keep the drops out of step.
            itemEntity.age = (int) age;
            itemEntity.hoverStart = drop.hoverStart;
            itemEntity.rotationYaw = drop.yaw;
            itemEntity.ticksExisted = (int) age;

            GL11.glPushMatrix();
            // Positions are made relative to the camera through RenderManager's render position.
            GL11.glTranslated(x - RenderManager.renderPosX, y - RenderManager.renderPosY, z - RenderManager.renderPosZ);
            GL11.glScalef(1.2f, 1.2f, 1.2f);
            // Alpha is raised by a quarter and capped at 1, so drops stay fully opaque until age
            // 15 before fading.
            GL11.glColor4f(1.0f, 1.0f, 1.0f, Math.min(1.0F, alpha * 1.25F));
            renderItem.doRender(itemEntity, 0.0, 0.0, 0.0, drop.yaw, partialTicks);
            GL11.glPopMatrix();
        }

        // Resets colour and undoes the setup in reverse order, so later rendering sees the usual
        // state.
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        RenderHelper.disableStandardItemLighting();
        GL11.glEnable(GL11.GL_CULL_FACE);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glDisable(GL12.GL_RESCALE_NORMAL);
        GL11.glPopMatrix();
    }

    // The arrow's inGround flag is private, so it is read via reflection
    private static Field findArrowInGroundField() {
        try {
            Field field = EntityArrow.class.getDeclaredField("inGround");
            field.setAccessible(true);
            return field;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Removes drops strictly older than the lifetime, matching the cutoff used in
     * renderDiamondTrail.
     */
    private void cleanupDiamondDrops(long worldTime) {
        Iterator<DiamondTrailDrop> iterator = diamondDrops.iterator();
        while (iterator.hasNext()) {
            if (worldTime - iterator.next().spawnTick > DIAMOND_LIFETIME_TICKS) {
                iterator.remove();
            }
        }
    }

    /**
     * A projectile counts only if its type's toggle is on.
     */
    private boolean isProjectile(Entity entity) {
        if (entity instanceof EntityArrow && enableArrow) return true;
        if (entity instanceof EntitySnowball && enableSnowball) return true;
        if (entity instanceof EntityEgg && enableEgg) return true;
        if (entity instanceof EntityEnderPearl && enableEnderPearl) return true;
        if (entity instanceof EntityFishHook && enableFishHook) return true;
        return false;
    }

    /**
     * Arrows and hooks are matched by entity ID against the player; an arrow without
     * shootingEntity, or a hook whose field_146042_b is null, is rejected.
     */
    private boolean isOwnedByPlayer(Entity entity, Minecraft mc) {
        if (mc.thePlayer == null) return false;

        if (entity instanceof EntityArrow) {
            EntityArrow arrow = (EntityArrow) entity;
            if (arrow.shootingEntity != null) {
                return arrow.shootingEntity.getEntityId() == mc.thePlayer.getEntityId();
            }
        } else if (entity instanceof EntitySnowball || entity instanceof EntityEgg ||
                entity instanceof EntityEnderPearl) {
            // No owner is checked for these; nearby ones count as the player's
            return entity.getDistanceToEntity(mc.thePlayer) < 10.0f;
        } else if (entity instanceof EntityFishHook) {
            EntityFishHook hook = (EntityFishHook) entity;
            if (hook.field_146042_b != null) {
                return hook.field_146042_b.getEntityId() == mc.thePlayer.getEntityId();
            }
        }

        return false;
    }

    /**
     * Arrows are judged by their inGround state, since onGround may not reflect an arrow stuck in
     * a block; other projectiles use onGround.
     */
    private boolean shouldSkipDiamondTrail(Entity entity) {
        if (entity instanceof EntityArrow) {
            return isArrowInGround((EntityArrow) entity);
        }
        return entity.onGround;
    }

    /**
     * Falls back to onGround when the field is missing or cannot be read.
     */
    private boolean isArrowInGround(EntityArrow arrow) {
        if (ARROW_IN_GROUND_FIELD == null) {
            return arrow.onGround;
        }
        try {
            return ARROW_IN_GROUND_FIELD.getBoolean(arrow);
        } catch (Exception ignored) {
            return arrow.onGround;
        }
    }

    private void spawnTrailParticles(Entity entity) {
        Minecraft mc = Minecraft.getMinecraft();

        switch (currentTrail) {
            case BLOODY:
                spawnBloodyTrail(entity, mc);
                break;
            case POTION:
                spawnPotionTrail(entity, mc);
                break;
            case DIAMOND:
                spawnDiamondTrail(entity, mc);
                break;
            case BLOODCUBE:
                spawnBloodCubeTrail(entity, mc);
                break;
            // Reached by no current enum value; falls back to the potion style.
            default:
                spawnPotionTrail(entity, mc);
        }
    }

    /**
     * Points scatter ±0.075 horizontally and 0.1 to 0.2 below the projectile; OnHitParticlesModule
     * does the actual spawning.
     */
    private void spawnBloodCubeTrail(Entity entity, Minecraft mc) {
        int particles = particleDensity * 4;

        for (int i = 0; i < particles; i++) {
            double x = entity.posX + (mc.theWorld.rand.nextDouble() - 0.5) * 0.15;
            double y = entity.posY - 0.1 - mc.theWorld.rand.nextDouble() * 0.1;
            double z = entity.posZ + (mc.theWorld.rand.nextDouble() - 0.5) * 0.15;
            OnHitParticlesModule.instance.spawnBloodCubeTrailAt(x, y, z);
        }
    }

    private void spawnBloodyTrail(Entity entity, Minecraft mc) {
        int particles = particleDensity * 5;
        for (int i = 0; i < particles; i++) {
            // The particle name is built from the redstone block's ID with metadata 0; motion is a
            // small sideways jitter and a fall of up to 0.3.
            mc.theWorld.spawnParticle("blockcrack_" + Block.getIdFromBlock(Blocks.redstone_block) + "_0",
                    entity.posX + (mc.theWorld.rand.nextDouble() - 0.5) * 0.15,
                    entity.posY - 0.1 - mc.theWorld.rand.nextDouble() * 0.1,
                    entity.posZ + (mc.theWorld.rand.nextDouble() - 0.5) * 0.15,
                    (mc.theWorld.rand.nextDouble() - 0.5) * 0.05,
                    -mc.theWorld.rand.nextDouble() * 0.3,
                    (mc.theWorld.rand.nextDouble() - 0.5) * 0.05);
        }
    }

    private void spawnPotionTrail(Entity entity, Minecraft mc) {
        int particles = particleDensity * 8;
        for (int i = 0; i < particles; i++) {
            // The hue steps 15° per particle and 2° per tick: at tick 10, particle 3 gets (20 +
            // 45) % 360 = 65, a yellow-green.
            double hue = (animationTick * 2 + i * 15) % 360;
            double[] rgb = hsvToRgb(hue, 1.0, 1.0);

            // For mobSpell the three motion arguments are taken as the particle colour, so rgb
            // sets the colour, not a velocity.
            mc.theWorld.spawnParticle("mobSpell",
                    entity.posX + (mc.theWorld.rand.nextDouble() - 0.5) * 0.3,
                    entity.posY + (mc.theWorld.rand.nextDouble() - 0.5) * 0.3,
                    entity.posZ + (mc.theWorld.rand.nextDouble() - 0.5) * 0.3,
                    rgb[0], rgb[1], rgb[2]);
        }
    }

    /**
     * Spreads drops back along the projectile's motion. At density 3 there are 9 drops over 2.2 +
     * 2.1 = 4.3 ticks of travel. Spread is 0.08 when still and hits its 0.28 cap from speed 0.72
     * up.
     */
    private void spawnDiamondTrail(Entity entity, Minecraft mc) {
        int particles = particleDensity * 3;
        double speed = Math.sqrt(entity.motionX * entity.motionX + entity.motionY * entity.motionY + entity.motionZ * entity.motionZ);
        double spread = Math.min(0.28, 0.08 + speed * 0.28);
        double trailLength = 2.2 + (particleDensity * 0.7);
        long worldTime = mc.theWorld.getTotalWorldTime();

        for (int i = 0; i < particles; i++) {
            // A single drop would otherwise divide by zero; it is placed at the projectile itself.
            double progress = particles == 1 ? 0.0 : (double) i / (double) (particles - 1);
            double backOffset = progress * trailLength;
            double anchorX = entity.posX - (entity.motionX * backOffset);
            double anchorY = entity.posY - (entity.motionY * backOffset);
            double anchorZ = entity.posZ - (entity.motionZ * backOffset);

            double x = anchorX + (mc.theWorld.rand.nextDouble() - 0.5) * spread;
            // Vertical jitter is 0.45 of the horizontal one, and drops farther back start up to
            // 0.08 lower.
            double y = anchorY + (mc.theWorld.rand.nextDouble() - 0.5) * (spread * 0.45) - (progress * 0.08);
            double z = anchorZ + (mc.theWorld.rand.nextDouble() - 0.5) * spread;

            double driftX = entity.motionX * 0.04 + (mc.theWorld.rand.nextDouble() - 0.5) * 0.01;
            // The small upward drift is soon beaten by the 0.02 × age² fall applied in
            // renderDiamondTrail.
            double driftY = 0.015 + mc.theWorld.rand.nextDouble() * 0.008;
            double driftZ = entity.motionZ * 0.04 + (mc.theWorld.rand.nextDouble() - 0.5) * 0.01;

            float yaw = mc.theWorld.rand.nextFloat() * 360.0f;
            float hoverStart = mc.theWorld.rand.nextFloat() * (float) Math.PI * 2.0f;

            diamondDrops.add(new DiamondTrailDrop(x, y, z, driftX, driftY, driftZ, yaw, hoverStart, worldTime));
        }
    }

    /**
     * Expects h in [0, 360); any other hue matches no branch and returns m in all three channels.
     * With s = v = 1, m is 0; for h = 65, x = 1 − |65/60 % 2 − 1| ≈ 0.917, giving (0.917, 1, 0).
     */
    private double[] hsvToRgb(double h, double s, double v) {
        double c = v * s;
        double x = c * (1 - Math.abs((h / 60.0) % 2 - 1));
        double m = v - c;

        double r = 0, g = 0, b = 0;

        if (h >= 0 && h < 60) {
            r = c; g = x; b = 0;
        } else if (h >= 60 && h < 120) {
            r = x; g = c; b = 0;
        } else if (h >= 120 && h < 180) {
            r = 0; g = c; b = x;
        } else if (h >= 180 && h < 240) {
            r = 0; g = x; b = c;
        } else if (h >= 240 && h < 300) {
            r = x; g = 0; b = c;
        } else if (h >= 300 && h < 360) {
            r = c; g = 0; b = x;
        }

        return new double[]{r + m, g + m, b + m};
    }

    /**
     * Returns the enum constant's name, such as POTION.
     */
    public String getCurrentTrailName() {
        return currentTrail.name();
    }
}
