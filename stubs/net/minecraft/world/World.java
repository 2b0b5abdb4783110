// Stand-in for the host game's World (not the real game): only the members this project calls, written from its callers.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.WeatherModule;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.scoreboard.Scoreboard;
import net.minecraft.util.AxisAlignedBB;

/**
 * A plain flat world: stone up to (not including) FLOOR_Y, air above; a list of entities that tick with the
 * world, a clock, rain strength and a scoreboard. The sky drawn for it should follow getWorldTime and
 * getRainStrength, which honour the project's time and weather overrides.
 */
public class World
{
    public static final int FLOOR_Y = 64;

    public final Random rand = new Random();
    public final List<Entity> loadedEntityList = new ArrayList<Entity>();
    public final List<EntityPlayer> playerEntities = new ArrayList<EntityPlayer>();
    public final WorldProvider provider = new WorldProvider();
    public EnumDifficulty difficultySetting = EnumDifficulty.NORMAL;
    public boolean isRemote = true;
    private final Scoreboard worldScoreboard;
    private long totalWorldTime;
    private long worldTime;
    private float rainingStrength;

    public World(Scoreboard scoreboard)
    {
        this.worldScoreboard = scoreboard;
    }

    public World()
    {
        this(new Scoreboard());
    }

    public Block getBlock(int x, int y, int z)
    {
        return y >= 0 && y < FLOOR_Y ? Blocks.stone : Blocks.air;
    }

    /** The flat world is endless, so every column inside the height range exists. */
    public boolean blockExists(int x, int y, int z)
    {
        return y >= 0 && y < 256;
    }

    public boolean spawnEntityInWorld(Entity entity)
    {
        if (entity == null || this.loadedEntityList.contains(entity)) return false;
        entity.worldObj = this;
        entity.isDead = false;
        this.loadedEntityList.add(entity);
        if (entity instanceof EntityPlayer) this.playerEntities.add((EntityPlayer)entity);
        return true;
    }

    public void removeEntity(Entity entity)
    {
        entity.setDead();
        this.loadedEntityList.remove(entity);
        this.playerEntities.remove(entity);
    }

    public Entity getEntityByID(int id)
    {
        for (Entity e : this.loadedEntityList)
        {
            if (e.getEntityId() == id) return e;
        }
        return null;
    }

    /** Every live entity of the given class whose box meets the given box. */
    public List getEntitiesWithinAABB(Class<?> type, AxisAlignedBB box)
    {
        List<Entity> out = new ArrayList<Entity>();
        for (Entity e : this.loadedEntityList)
        {
            if (!e.isDead && type.isInstance(e) && e.boundingBox.intersectsWith(box)) out.add(e);
        }
        return out;
    }

    /** Advances the clocks and ticks every entity; dead entities leave the world. */
    public void tick()
    {
        ++this.totalWorldTime;
        ++this.worldTime;
        for (Entity e : new ArrayList<Entity>(this.loadedEntityList))
        {
            if (!e.isDead)
            {
                e.onUpdate();
            }
            if (e.isDead)
            {
                this.loadedEntityList.remove(e);
                this.playerEntities.remove(e);
            }
        }
    }

    public long getTotalWorldTime()
    {
        return this.totalWorldTime;
    }

    /** The time of day; a time fixed by the player (/timechange) replaces the server's. */
    public long getWorldTime()
    {
        return Minecraft.CUSTOM_TIME != -1L ? Minecraft.CUSTOM_TIME : this.worldTime;
    }

    public void setWorldTime(long time)
    {
        this.worldTime = time;
    }

    /** 0 clear .. 1 raining; weather chosen by the player (/weatherchange) replaces the server's. */
    public float getRainStrength(float partialTicks)
    {
        if (WeatherModule.isEnabled) return WeatherModule.weatherMode == 0 ? 0.0F : 1.0F;
        return this.rainingStrength;
    }

    public void setRainStrength(float strength)
    {
        this.rainingStrength = Math.max(0.0F, Math.min(1.0F, strength));
    }

    /**
     * The sky colour (r, g, b) for the time of day and the rain: full blue at noon, dark at night, greyed by
     * rain. The world's time and rain already follow the project's /timechange and /weatherchange.
     */
    public float[] getSkyColor(float partialTicks)
    {
        float angle = ((float)(this.getWorldTime() % 24000L) + partialTicks) / 24000.0F - 0.25F;
        if (angle < 0.0F) ++angle;
        float light = Math.max(0.0F, Math.min(1.0F, (float)Math.cos(angle * Math.PI * 2.0D) * 2.0F + 0.5F));
        float r = 0.47F * light, g = 0.65F * light, b = 1.0F * light;
        float rain = this.getRainStrength(partialTicks) * 0.75F;
        float grey = (r * 0.3F + g * 0.59F + b * 0.11F) * 0.6F;
        return new float[] {r * (1.0F - rain) + grey * rain, g * (1.0F - rain) + grey * rain, b * (1.0F - rain) + grey * rain};
    }

    public Scoreboard getScoreboard()
    {
        return this.worldScoreboard;
    }

    /** Particles need a renderer; the plain world has none, so a subclass that draws them overrides this. */
    public void spawnParticle(String name, double x, double y, double z, double mx, double my, double mz)
    {
    }

    /** Sounds need a sound system; a subclass that plays them overrides this. */
    public void playSound(double x, double y, double z, String sound, float volume, float pitch, boolean delayed)
    {
    }

    public void playSoundAtEntity(Entity entity, String sound, float volume, float pitch)
    {
        this.playSound(entity.posX, entity.posY - (double)entity.yOffset, entity.posZ, sound, volume, pitch, false);
    }
}
