// Stand-in for the host game's Entity (not the real game): only the members this project calls, written from its callers.
package net.minecraft.entity;

import java.util.UUID;

import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.util.MathHelper;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

/**
 * A thing in the world: position (and the values of the previous tick for smooth drawing), motion, look,
 * a box around its feet-centred position, flags. onUpdate moves it by its motion with plain gravity and
 * drag, and stops it on the flat world's floor.
 */
public class Entity
{
    private static int nextEntityID;
    private int entityId = nextEntityID++;
    protected UUID entityUniqueID = UUID.randomUUID();
    public World worldObj;
    public double prevPosX, prevPosY, prevPosZ;
    public double posX, posY, posZ;
    public double lastTickPosX, lastTickPosY, lastTickPosZ;
    public double motionX, motionY, motionZ;
    public float rotationYaw, rotationPitch;
    public float prevRotationYaw, prevRotationPitch;
    public final AxisAlignedBB boundingBox = new AxisAlignedBB(0, 0, 0, 0, 0, 0);
    public boolean onGround;
    public boolean isDead;
    public float width = 0.6F;
    public float height = 1.8F;
    /** How far the position sits above the bottom of the box (players: eye-level positions use it). */
    public float yOffset;
    public int ticksExisted;
    public Entity ridingEntity;
    public Entity riddenByEntity;
    /** Whether onUpdate applies gravity. */
    protected boolean hasGravity = true;
    private boolean sneaking, sprinting, invisible;

    public Entity(World world)
    {
        this.worldObj = world;
        this.setPosition(0.0D, 0.0D, 0.0D);
    }

    public int getEntityId()
    {
        return this.entityId;
    }

    public void setEntityId(int id)
    {
        this.entityId = id;
    }

    public UUID getUniqueID()
    {
        return this.entityUniqueID;
    }

    public void setDead()
    {
        this.isDead = true;
    }

    protected void setSize(float width, float height)
    {
        this.width = width;
        this.height = height;
        this.setPosition(this.posX, this.posY, this.posZ);
    }

    public void setPosition(double x, double y, double z)
    {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        double r = this.width / 2.0F;
        double minY = y - this.yOffset;
        this.boundingBox.setBounds(x - r, minY, z - r, x + r, minY + this.height, z + r);
    }

    /** Places the entity and its previous-tick values, so it does not slide in from the old place. */
    public void setPositionAndRotation(double x, double y, double z, float yaw, float pitch)
    {
        this.prevPosX = this.lastTickPosX = x;
        this.prevPosY = this.lastTickPosY = y;
        this.prevPosZ = this.lastTickPosZ = z;
        this.prevRotationYaw = this.rotationYaw = yaw;
        this.prevRotationPitch = this.rotationPitch = pitch;
        this.setPosition(x, y, z);
    }

    public void onUpdate()
    {
        this.onEntityUpdate();
        this.moveEntity(this.motionX, this.motionY, this.motionZ);
        if (this.hasGravity) this.motionY -= 0.04D;
        double drag = this.onGround ? 0.6D : 0.98D;
        this.motionX *= drag;
        this.motionY *= 0.98D;
        this.motionZ *= drag;
    }

    /** Remembers this tick's start values and counts the tick. */
    public void onEntityUpdate()
    {
        this.prevPosX = this.lastTickPosX = this.posX;
        this.prevPosY = this.lastTickPosY = this.posY;
        this.prevPosZ = this.lastTickPosZ = this.posZ;
        this.prevRotationYaw = this.rotationYaw;
        this.prevRotationPitch = this.rotationPitch;
        ++this.ticksExisted;
    }

    /** Moves by the given amounts; the box's bottom never goes below the floor. */
    public void moveEntity(double dx, double dy, double dz)
    {
        double x = this.posX + dx, y = this.posY + dy, z = this.posZ + dz;
        double floor = this.worldObj == null ? Double.NEGATIVE_INFINITY : (double)World.FLOOR_Y + this.yOffset;
        this.onGround = false;
        if (y <= floor)
        {
            y = floor;
            if (this.motionY < 0.0D) this.motionY = 0.0D;
            this.onGround = true;
        }
        this.setPosition(x, y, z);
    }

    public float getDistanceToEntity(Entity e)
    {
        return (float)Math.sqrt(this.getDistanceSqToEntity(e));
    }

    public double getDistanceSqToEntity(Entity e)
    {
        return this.getDistanceSq(e.posX, e.posY, e.posZ);
    }

    public double getDistanceSq(double x, double y, double z)
    {
        double dx = this.posX - x, dy = this.posY - y, dz = this.posZ - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** The unit vector the entity looks along, from yaw and pitch blended between ticks. */
    public Vec3 getLook(float partialTicks)
    {
        float yaw = partialTicks == 1.0F ? this.rotationYaw : this.prevRotationYaw + (this.rotationYaw - this.prevRotationYaw) * partialTicks;
        float pitch = partialTicks == 1.0F ? this.rotationPitch : this.prevRotationPitch + (this.rotationPitch - this.prevRotationPitch) * partialTicks;
        float y = (float)Math.toRadians(yaw);
        float p = (float)Math.toRadians(pitch);
        float c = MathHelper.cos(p);
        return new Vec3(-MathHelper.sin(y) * c, -MathHelper.sin(p), MathHelper.cos(y) * c);
    }

    public float getEyeHeight()
    {
        return 0.0F;
    }

    public boolean isRiding()
    {
        return this.ridingEntity != null;
    }

    /** Gets on the given entity, or off the current one when given null. */
    public void mountEntity(Entity entity)
    {
        if (this.ridingEntity != null) this.ridingEntity.riddenByEntity = null;
        this.ridingEntity = entity;
        if (entity != null) entity.riddenByEntity = this;
    }

    /** The flat world has no water. */
    public boolean isInWater()
    {
        return false;
    }

    public boolean isSneaking()
    {
        return this.sneaking;
    }

    public void setSneaking(boolean b)
    {
        this.sneaking = b;
    }

    public boolean isSprinting()
    {
        return this.sprinting;
    }

    public void setSprinting(boolean b)
    {
        this.sprinting = b;
    }

    public boolean isInvisible()
    {
        return this.invisible;
    }

    public void setInvisible(boolean b)
    {
        this.invisible = b;
    }

    public boolean isEntityInvulnerable()
    {
        return false;
    }

    public boolean attackEntityFrom(DamageSource source, float amount)
    {
        return false;
    }

    public String getCommandSenderName()
    {
        return getClass().getSimpleName();
    }

    public void playSound(String sound, float volume, float pitch)
    {
        if (this.worldObj != null) this.worldObj.playSoundAtEntity(this, sound, volume, pitch);
    }

    public String toString()
    {
        return getClass().getSimpleName() + "[" + this.getCommandSenderName() + " #" + this.entityId
            + " " + Math.round(this.posX) + "," + Math.round(this.posY) + "," + Math.round(this.posZ) + "]";
    }
}
