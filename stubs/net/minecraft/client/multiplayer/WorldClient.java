// Stand-in for the host game's WorldClient (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.PositionedSoundRecord;
import net.minecraft.client.entity.EntityOtherPlayerMP;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.monster.IMob;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.scoreboard.ScoreObjective;
import net.minecraft.scoreboard.Scoreboard;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

/**
 * The client's copy of the world. This plain stand-in has no server behind it: it starts with another player,
 * a mob, two dropped items and a sidebar objective, and plays its sounds through the game's sound handler.
 */
public class WorldClient extends World
{
    private final Minecraft mc;

    public WorldClient(Minecraft mc)
    {
        super(new Scoreboard());
        this.mc = mc;
        this.setWorldTime(1000L);
        EntityOtherPlayerMP other = new EntityOtherPlayerMP(this, new GameProfile(UUID.nameUUIDFromBytes("Player2".getBytes()), "Player2"));
        other.setPosition(3.0D, FLOOR_Y, 4.0D);
        this.spawnEntityInWorld(other);
        Mob mob = new Mob(this);
        mob.setPosition(-4.0D, FLOOR_Y, 6.0D);
        this.spawnEntityInWorld(mob);
        this.spawnEntityInWorld(new EntityItem(this, 1.5D, FLOOR_Y, 2.5D, new ItemStack(Items.golden_apple, 2)));
        this.spawnEntityInWorld(new EntityItem(this, -1.5D, FLOOR_Y, 2.5D, new ItemStack(Items.diamond, 5)));
        Scoreboard board = this.getScoreboard();
        ScoreObjective objective = board.addScoreObjective("kills");
        board.getValueFromObjective("Player2", objective).setScorePoints(3);
        board.getValueFromObjective(mc.getSession().getUsername(), objective).setScorePoints(1);
        board.setObjectiveInDisplaySlot(1, objective);
    }

    public void playSound(double x, double y, double z, String sound, float volume, float pitch, boolean delayed)
    {
        this.mc.getSoundHandler().playSound(new PositionedSoundRecord(new ResourceLocation(sound), volume, pitch));
    }

    /** A hostile mob standing in the world. */
    public static class Mob extends EntityLiving implements IMob
    {
        public Mob(World world)
        {
            super(world);
            this.setCustomNameTag("Zombie");
        }
    }
}
