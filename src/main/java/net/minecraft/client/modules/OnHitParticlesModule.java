/*
 * Produces a hit effect of the kind chosen by effectType. The three kinds are vanilla block-crack
 * particles, real diamond item entities, or lightweight cube records that renderBloodCubes draws
 * as redstone-block item models on a ballistic path. Diamonds are tracked with their wall-clock
 * spawn time and killed after one second in onClientTick. Cubes carry their world-tick spawn time
 * and are dropped once their lifetime passes. Both collections are capped. Every access to
 * bloodCubes synchronises on the list itself, and the renderer draws from a snapshot outside the
 * lock. The trail and burst helpers add to the same list.
 */
package net.minecraft.client.modules;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.block.Block;
import net.minecraft.client.ClientConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Module;
import net.minecraft.client.ParticleModule;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * 击中粒子控制模块。
 *
 *  - 控制击中时生成的粒子数量
 *  - 支持新增的红色方块 / 钻石特效
 */
public class OnHitParticlesModule extends Module {
    /**
     * Single shared instance; the constructor is private.
     */
    public static final OnHitParticlesModule instance = new OnHitParticlesModule();

    /** 单次触发时的粒子数 */
    public int particleCount = 45;

    /** 粒子水平面的散布范围 */
    public float spread = 1.2F;

    /** 粒子生成时向上的速度 */
    public float verticalSpeed = 0.45F;

    /** 当前使用的特效类型 */
    public String effectType = "Blood";

    /** 钻石粒子每次触发时的数量 */
    public int diamondCount = 3;

    /** 方块粒子每次触发时的数量 */
    public int bloodCubeCount = 6;

    /** 额外的倍率，用于整体强化当前选中的特效 */
    public float density = 1.0F;

    /**
     * Template stack; renderBloodCubes copies it into a fresh guide entity on each call.
     */
    private static final ItemStack BLOOD_CUBE_STACK = new ItemStack(Item.getItemFromBlock(Blocks.redstone_block), 1, 0);
    /** 方块物理粒子生命周期，时钟数值 */
    private static final int BLOOD_CUBE_LIFETIME_TICKS = 28;
    /**
     * Used as g in y = y0 + vy*t - g*t². For example, vy 0.3 at t = 10 gives 3.0 - 3.5, which is
     * 0.5 below the start.
     */
    private static final double BLOOD_CUBE_GRAVITY = 0.035D;
    /**
     * Cap on tracked diamond entities; trimTempDiamonds kills and forgets the excess.
     */
    private static final int MAX_TEMP_DIAMONDS = 128;
    /**
     * Cap on the cube list; because entries are appended, trimBloodCubesLocked removes index 0
     * (the oldest) first.
     */
    private static final int MAX_BLOOD_CUBES = 512;

    /** 方块粒子的整体缩放 */
    public float bloodCubeScale = 0.55F;

    /** 击中时生成的临时钻石统一由模块管理 */
    private final ConcurrentHashMap<EntityItem, Long> tempDiamonds = new ConcurrentHashMap<EntityItem, Long>();

    /** 新增的轻量方块尾迹粒子，不产生实体，仅保留短生命周期的渲染数据 */
    private static final int BLOOD_CUBE_TRAIL_LIFETIME_TICKS = 14;
    /**
     * Paired with the 14-tick trail lifetime, so trails drift down mostly on their own negative
     * motionY.
     */
    private static final double BLOOD_CUBE_TRAIL_GRAVITY = 0.005D;

    /**
     * Immutable record: positions are never stepped per tick but computed from the start point,
     * motion and elapsed ticks at draw time. spawnTick is world total time.
     */
    private static final class BloodCubeParticle {
        final double startX;
        final double startY;
        final double startZ;
        final double motionX;
        final double motionY;
        final double motionZ;
        final float yaw;
        final long spawnTick;
        final int lifetimeTicks;
        final double gravity;

        BloodCubeParticle(double startX, double startY, double startZ, double motionX, double motionY, double motionZ, float yaw, long spawnTick, int lifetimeTicks, double gravity) {
            this.startX = startX;
            this.startY = startY;
            this.startZ = startZ;
            this.motionX = motionX;
            this.motionY = motionY;
            this.motionZ = motionZ;
            this.yaw = yaw;
            this.spawnTick = spawnTick;
            this.lifetimeTicks = lifetimeTicks;
            this.gravity = gravity;
        }
    }

    /** 方块粒子缓存，由渲染侧统一绘制 */
    private final List<BloodCubeParticle> bloodCubes = new ArrayList<BloodCubeParticle>();

    /**
     * Starts disabled, so spawnHitParticles does nothing until the module is toggled on.
     */
    private OnHitParticlesModule() {
        super("OnHitParticles", Category.VISUALS);
        isEnabled = false;
    }

    public void onClientTick() {
        // 处理临时钻石实体清理，避免持续占用实体列表
        if (!tempDiamonds.isEmpty()) {
            // Diamonds expire by wall-clock milliseconds, independent of the tick rate.
            long now = System.currentTimeMillis();
            Iterator<Map.Entry<EntityItem, Long>> it = tempDiamonds.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<EntityItem, Long> entry = it.next();
                EntityItem item = entry.getKey();
                // An entry is released once it is at least 1000 ms old.
                if (now - entry.getValue() >= 1000L) {
                    // Only entities not already dead are killed; the map entry is removed either
                    // way.
                    if (item != null && !item.isDead) {
                        item.setDead();
                    }
                    // ConcurrentHashMap iterators tolerate removal while iterating and throw no
                    // ConcurrentModificationException.
                    it.remove();
                }
            }
        }

        // 回收超过生命周期的方块粒子
        synchronized (bloodCubes) {
            if (!bloodCubes.isEmpty()) {
                Minecraft mc = Minecraft.getMinecraft();
                // With no world there is no tick to measure age against, so every cube is
                // discarded.
                if (mc.theWorld == null) {
                    bloodCubes.clear();
                } else {
                    long currentTick = mc.theWorld.getTotalWorldTime();
                    Iterator<BloodCubeParticle> it = bloodCubes.iterator();
                    while (it.hasNext()) {
                        BloodCubeParticle particle = it.next();
                        // The comparison is strict: a 28-tick cube spawned at tick 100 is kept
                        // through tick 128 and removed at 129.
                        if (currentTick - particle.spawnTick > particle.lifetimeTicks) {
                            it.remove();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void toggle() {
        super.toggle();
        // Every toggle persists the config immediately.
        ClientConfig.saveConfig();
    }

    /**
     * 在目标实体位置生成击中特效。
     */
    public void spawnHitParticles(Entity target) {
        // Only this entry point checks isEnabled; spawnBloodCubesAt and spawnBloodCubeTrailAt do
        // not.
        if (!isEnabled || target == null) {
            return;
        }

        Minecraft mc = Minecraft.getMinecraft();
        if (mc.theWorld == null || mc.thePlayer == null) {
            return;
        }

        // Constant-first equals tolerates a null effectType. Any value other than these two,
        // including null, falls through to the blood effect.
        if ("Diamond".equals(effectType)) {
            spawnDiamondEffect(target, mc);
        } else if ("BloodCube".equals(effectType)) {
            spawnBloodCubeEffect(target, mc);
        } else {
            spawnBloodEffect(target, mc);
        }
    }

    private void spawnBloodEffect(Entity target, Minecraft mc) {
        double x = target.posX;
        double y = target.posY;
        double z = target.posZ;

        double height = target.height;
        double width = target.width;

        // Block-crack particle name built from the redstone block id with metadata 0.
        String particleName = "blockcrack_" + Block.getIdFromBlock(Blocks.redstone_block) + "_0";

        int count = Math.round(particleCount * density);
        // 若粒子强化模块启用，则把血流数量乘上额外倍率（小数部分按概率补一个）
        if (ParticleModule.isEnabled) {
            float multiplier = ParticleModule.multiplier;
            if (multiplier <= 0.0F) {
                return;
            }
            float scaled = count * multiplier;
            count = (int) scaled;
            float fractional = scaled - count;
            if (fractional > 0.0F && mc.theWorld.rand.nextFloat() < fractional) {
                count++;
            }
        }

        for (int i = 0; i < count; i++) {
            // Origins fall inside the target's box: x and z within ±width/2, and y from the feet
            // up to the full height.
            double offsetX = (mc.theWorld.rand.nextDouble() - 0.5D) * width;
            double baseHeight = mc.theWorld.rand.nextDouble() * height;
            double offsetZ = (mc.theWorld.rand.nextDouble() - 0.5D) * width;

            // Horizontal motion is within ±spread/2, and vertical motion is from 0 up to
            // verticalSpeed, so the particles only start upward or level.
            double motionX = (mc.theWorld.rand.nextDouble() - 0.5D) * spread;
            double motionY = mc.theWorld.rand.nextDouble() * verticalSpeed;
            double motionZ = (mc.theWorld.rand.nextDouble() - 0.5D) * spread;

            mc.theWorld.spawnParticle(particleName, x + offsetX, y + baseHeight, z + offsetZ, motionX, motionY, motionZ);
        }
    }

    private void spawnDiamondEffect(Entity target, Minecraft mc) {
        double x = target.posX;
        // Diamonds and cubes start at the target's mid-height.
        double y = target.posY + target.height * 0.5D;
        double z = target.posZ;
        long now = System.currentTimeMillis();

        // The defaults give 3 diamonds; a density of 0 gives none.
        int count = Math.round(diamondCount * density);

        for (int i = 0; i < count; i++) {
            EntityItem diamond = new EntityItem(mc.theWorld, x, y, z, new ItemStack(Items.diamond));

            double motionX = (mc.theWorld.rand.nextDouble() - 0.5D) * 0.3D;
            double motionY = mc.theWorld.rand.nextDouble() * 0.4D + 0.2D;
            double motionZ = (mc.theWorld.rand.nextDouble() - 0.5D) * 0.3D;

            diamond.motionX = motionX;
            diamond.motionY = motionY;
            diamond.motionZ = motionZ;
            // The pickup delay is far longer than the 1000 ms lifetime, so the diamonds cannot be
            // collected before onClientTick kills them.
            diamond.delayBeforeCanPickup = 32767;

            mc.theWorld.spawnEntityInWorld(diamond);
            // The whole batch shares one timestamp, so it expires together.
            tempDiamonds.put(diamond, now);
        }
        trimTempDiamonds();
    }

    private void spawnBloodCubeEffect(Entity target, Minecraft mc) {
        double x = target.posX;
        double y = target.posY + target.height * 0.5D;
        double z = target.posZ;
        // Stored as spawnTick so elapsed time can be derived at render time.
        long currentTick = mc.theWorld.getTotalWorldTime();

        int count = Math.round(bloodCubeCount * density);

        // The batch and the trim happen under one lock, so the renderer's snapshot sees all of the
        // batch or none of it.
        synchronized (bloodCubes) {
            for (int i = 0; i < count; i++) {
                double motionX = (mc.theWorld.rand.nextDouble() - 0.5D) * 0.35D;
                double motionY = mc.theWorld.rand.nextDouble() * 0.30D + 0.12D;
                double motionZ = (mc.theWorld.rand.nextDouble() - 0.5D) * 0.35D;

                // Random facing from 0 to 360 degrees, passed to doRender.
                float initialYaw = mc.theWorld.rand.nextFloat() * 360.0F;

                bloodCubes.add(new BloodCubeParticle(x, y, z, motionX, motionY, motionZ, initialYaw, currentTick, BLOOD_CUBE_LIFETIME_TICKS, BLOOD_CUBE_GRAVITY));
            }
            // The Locked suffix means the caller must already hold the bloodCubes monitor.
            trimBloodCubesLocked();
        }
    }

    /**
     * 在指定坐标生成一个短生命周期、向下飘落的方块尾迹粒子。
     */
    public void spawnBloodCubeTrailAt(double x, double y, double z) {
        Minecraft mc = Minecraft.getMinecraft();
        if (mc.theWorld == null) {
            return;
        }

        long currentTick = mc.theWorld.getTotalWorldTime();

        synchronized (bloodCubes) {
            double motionX = (mc.theWorld.rand.nextDouble() - 0.5D) * 0.05D;
            // motionY is zero or negative, so trails only fall. For example, vy -0.15 over 14
            // ticks gives -2.1 - 0.98, about 3.1 blocks down.
            double motionY = -mc.theWorld.rand.nextDouble() * 0.30D;
            double motionZ = (mc.theWorld.rand.nextDouble() - 0.5D) * 0.05D;

            float initialYaw = mc.theWorld.rand.nextFloat() * 360.0F;

            bloodCubes.add(new BloodCubeParticle(x, y, z, motionX, motionY, motionZ, initialYaw, currentTick, BLOOD_CUBE_TRAIL_LIFETIME_TICKS, BLOOD_CUBE_TRAIL_GRAVITY));
            trimBloodCubesLocked();
        }
    }

    /**
     * 在指定坐标喷出若干血肉方块物理粒子。
     *
     * 说明：
     * 1) 不创建 EntityItem。
     * 2) 粒子生命周期很短：通过 BLOOD_CUBE_LIFETIME_TICKS 自动回收。
     */
    public void spawnBloodCubesAt(double x, double y, double z, int count) {
        // Zero or a negative count adds nothing.
        if (count <= 0) return;

        Minecraft mc = Minecraft.getMinecraft();
        if (mc.theWorld == null) return;

        long currentTick = mc.theWorld.getTotalWorldTime();

        synchronized (bloodCubes) {
            for (int i = 0; i < count; i++) {
                // Horizontal spread and upward lift are both larger than in spawnBloodCubeEffect
                // (0.50 against 0.35, and 0.18–0.63 against 0.12–0.42).
                double motionX = (mc.theWorld.rand.nextDouble() - 0.5D) * 0.50D;
                double motionY = mc.theWorld.rand.nextDouble() * 0.45D + 0.18D;
                double motionZ = (mc.theWorld.rand.nextDouble() - 0.5D) * 0.50D;

                float initialYaw = mc.theWorld.rand.nextFloat() * 360.0F;

                bloodCubes.add(new BloodCubeParticle(
                        x,
                        y,
                        z,
                        motionX,
                        motionY,
                        motionZ,
                        initialYaw,
                        currentTick,
                        BLOOD_CUBE_LIFETIME_TICKS,
                        BLOOD_CUBE_GRAVITY));
            }
            trimBloodCubesLocked();
        }
    }

    /**
     * 清理由本模块生成的临时钻石实体和方块物理粒子。
     */
    public void clearTransientEffects() {
        // Unlike onClientTick, this ignores age and releases every tracked diamond.
        Iterator<Map.Entry<EntityItem, Long>> it = tempDiamonds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<EntityItem, Long> entry = it.next();
            EntityItem item = entry.getKey();
            if (item != null && !item.isDead) {
                item.setDead();
            }
            it.remove();
        }
        synchronized (bloodCubes) {
            bloodCubes.clear();
        }
    }

    /**
     * Runs only when over the cap. ConcurrentHashMap iterates in hash order, not insertion order,
     * so the entries removed are not necessarily the oldest.
     */
    private void trimTempDiamonds() {
        if (tempDiamonds.size() <= MAX_TEMP_DIAMONDS) {
            return;
        }
        Iterator<Map.Entry<EntityItem, Long>> it = tempDiamonds.entrySet().iterator();
        while (tempDiamonds.size() > MAX_TEMP_DIAMONDS && it.hasNext()) {
            Map.Entry<EntityItem, Long> entry = it.next();
            EntityItem item = entry.getKey();
            if (item != null && !item.isDead) {
                item.setDead();
            }
            it.remove();
        }
    }

    /**
     * The caller must hold the bloodCubes lock. For example, 520 entries lose the first 8.
     */
    private void trimBloodCubesLocked() {
        if (bloodCubes.size() <= MAX_BLOOD_CUBES) {
            return;
        }
        while (bloodCubes.size() > MAX_BLOOD_CUBES) {
            bloodCubes.remove(0);
        }
    }

    /**
     * 供渲染器调用的回调，统一渲染所有缓存的方块粒子。
     */
    public void renderBloodCubes(float partialTicks) {
        Minecraft mc = Minecraft.getMinecraft();
        if (mc.theWorld == null || mc.thePlayer == null) {
            return;
        }

        BloodCubeParticle[] particles;
        synchronized (bloodCubes) {
            if (bloodCubes.isEmpty()) {
                return;
            }
            // The snapshot is taken under the lock so that drawing, which can be slow, runs
            // without holding it while spawners keep adding.
            particles = bloodCubes.toArray(new BloodCubeParticle[bloodCubes.size()]);
        }

        // Borrows the vanilla EntityItem renderer; if it is not a RenderItem, nothing is drawn.
        Render render = RenderManager.instance.getEntityClassRenderObject(EntityItem.class);
        if (!(render instanceof RenderItem)) {
            return;
        }

        RenderItem itemRenderer = (RenderItem) render;

        // Paired with the final glPopMatrix; every state enabled here is reversed at the end in
        // opposite order.
        GL11.glPushMatrix();
        // 物品渲染所需的 GL 状态：
        // - RescaleNormal 防止法线缩放导致光照错误
        // - Blend 让物品边缘透明像素正常显示
        // - CullFace 关闭，双面绘制
        GL11.glEnable(GL12.GL_RESCALE_NORMAL);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glDisable(GL11.GL_CULL_FACE);
        RenderHelper.enableStandardItemLighting();

        // One guide entity, never spawned, is reused for every cube in this pass.
        EntityItem guide = new EntityItem(mc.theWorld, 0.0D, 0.0D, 0.0D, BLOOD_CUBE_STACK.copy());
        // Fixes hoverStart at zero so the hover-based offset inside the item renderer is the same
        // for every cube.
        guide.hoverStart = 0.0F;

        long currentTick = mc.theWorld.getTotalWorldTime();

        for (BloodCubeParticle particle : particles) {
            // Elapsed ticks include the frame fraction: spawned at 100, current 110 and
            // partialTicks 0.5 give 10.5.
            float elapsed = (currentTick - particle.spawnTick) + partialTicks;
            // Skips cubes whose spawn tick lies ahead of the current world time, and cubes already
            // past their lifetime that the tick cleanup has not yet removed.
            if (elapsed < 0.0F || elapsed > particle.lifetimeTicks) {
                continue;
            }

            double drawX = particle.startX + particle.motionX * elapsed;
            // The gravity term is g*t² without halving, so the constants act as double the usual
            // acceleration.
            double drawY = particle.startY + particle.motionY * elapsed - particle.gravity * elapsed * elapsed;
            double drawZ = particle.startZ + particle.motionZ * elapsed;

            // Linear fade: at 7 of 28 ticks alpha is 0.75.
            float alpha = 1.0F - (elapsed / particle.lifetimeTicks);
            if (alpha <= 0.0F) {
                continue;
            }

            // Current, previous and last-tick positions all get the same point, so the renderer's
            // interpolation with partialTicks adds no motion.
            guide.setPosition(drawX, drawY, drawZ);
            guide.lastTickPosX = drawX;
            guide.lastTickPosY = drawY;
            guide.lastTickPosZ = drawZ;
            guide.prevPosX = drawX;
            guide.prevPosY = drawY;
            guide.prevPosZ = drawZ;
            // Age and ticksExisted follow the cube's elapsed time instead of the guide's own.
            guide.age = (int) elapsed;
            guide.rotationYaw = particle.yaw;
            guide.ticksExisted = (int) elapsed;

            GL11.glPushMatrix();
            // Translates to the camera-relative position, which is why doRender is called at
            // 0,0,0.
            GL11.glTranslated(drawX - RenderManager.renderPosX, drawY - RenderManager.renderPosY, drawZ - RenderManager.renderPosZ);
            GL11.glScalef(bloodCubeScale, bloodCubeScale, bloodCubeScale);
            // Red tint; the ×1.25 keeps alpha at 1 for the first 20% of life (alpha ≥ 0.8) before
            // fading.
            GL11.glColor4f(1.0F, 0.35F, 0.35F, Math.min(1.0F, alpha * 1.25F));
            itemRenderer.doRender(guide, 0.0D, 0.0D, 0.0D, particle.yaw, partialTicks);
            GL11.glPopMatrix();
        }

        // Resets the colour to white so the tint does not leak into later drawing.
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        RenderHelper.disableStandardItemLighting();
        GL11.glEnable(GL11.GL_CULL_FACE);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glDisable(GL12.GL_RESCALE_NORMAL);
        GL11.glPopMatrix();
    }
}
