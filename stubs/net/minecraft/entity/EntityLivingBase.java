// Stand-in for the host game's EntityLivingBase (not the real game): only the members this project calls, written from its callers.
package net.minecraft.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.KillHaloRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.monster.IMob;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;

/** An entity with health, hurt flash, arm swing, potion effects and walking input. */
public abstract class EntityLivingBase extends Entity
{
    private float health;
    protected float maxHealth = 20.0F;
    public int hurtTime;
    public int maxHurtTime;
    public float swingProgress;
    public float prevSwingProgress;
    public boolean isSwingInProgress;
    public int swingProgressInt;
    public float moveStrafing;
    public float moveForward;
    private final Map<Integer, PotionEffect> activePotionsMap = new LinkedHashMap<Integer, PotionEffect>();

    public EntityLivingBase(World world)
    {
        super(world);
        this.health = this.maxHealth;
    }

    public float getHealth()
    {
        return this.health;
    }

    public void setHealth(float health)
    {
        this.health = Math.max(0.0F, Math.min(health, this.getMaxHealth()));
    }

    public float getMaxHealth()
    {
        return this.maxHealth;
    }

    public void heal(float amount)
    {
        if (this.health > 0.0F) this.setHealth(this.health + amount);
    }

    public abstract ItemStack getHeldItem();

    public Collection<PotionEffect> getActivePotionEffects()
    {
        return this.activePotionsMap.values();
    }

    public boolean isPotionActive(Potion potion)
    {
        return this.activePotionsMap.containsKey(potion.id);
    }

    public void addPotionEffect(PotionEffect effect)
    {
        this.activePotionsMap.put(effect.getPotionID(), effect);
    }

    /** Takes damage unless invulnerable or already flashing from a hit; a hit flashes for 10 ticks. */
    public boolean attackEntityFrom(DamageSource source, float amount)
    {
        if (this.isEntityInvulnerable() || this.hurtTime > 0 || this.health <= 0.0F) return false;
        this.damageEntity(source, amount);
        this.hurtTime = this.maxHurtTime = 10;
        if (this.health <= 0.0F) this.onDeath(source);
        return true;
    }

    /**
     * Death: with the kill effect set to Halo (type 19) and this kind of target (players, mobs, other
     * living things) chosen, a halo is left where the entity died; the local player's own death leaves none.
     */
    public void onDeath(DamageSource source)
    {
        boolean wanted = this instanceof EntityPlayer ? Minecraft.KILL_EFFECT_PLAYERS
            : this instanceof IMob ? Minecraft.KILL_EFFECT_MOBS : Minecraft.KILL_EFFECT_ANIMALS;
        Minecraft mc = Minecraft.getMinecraft();
        if (Minecraft.KILL_EFFECT_TYPE == 19 && wanted && (mc == null || this != mc.thePlayer))
        {
            KillHaloRenderer.spawn(this.posX, this.posY, this.posZ);
        }
    }

    protected void damageEntity(DamageSource source, float amount)
    {
        this.setHealth(this.getHealth() - amount);
    }

    /** Starts an arm swing (six ticks long). */
    public void swingItem()
    {
        if (!this.isSwingInProgress || this.swingProgressInt >= 3 || this.swingProgressInt < 0)
        {
            this.swingProgressInt = -1;
            this.isSwingInProgress = true;
        }
    }

    public void onUpdate()
    {
        super.onUpdate();
        if (this.hurtTime > 0) --this.hurtTime;
        this.prevSwingProgress = this.swingProgress;
        if (this.isSwingInProgress)
        {
            ++this.swingProgressInt;
            if (this.swingProgressInt >= 6)
            {
                this.swingProgressInt = 0;
                this.isSwingInProgress = false;
            }
        }
        else
        {
            this.swingProgressInt = 0;
        }
        this.swingProgress = this.swingProgressInt / 6.0F;
        this.activePotionsMap.values().removeIf(e -> !e.getIsPotionDurationMax() && !e.onUpdate());
        if (this.health <= 0.0F && !(this instanceof EntityPlayer)) this.setDead();
    }
}
