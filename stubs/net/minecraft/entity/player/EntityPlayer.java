// Stand-in for the host game's EntityPlayer (not the real game): only the members this project calls, written from its callers.
package net.minecraft.entity.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.Items;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.ContainerPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.scoreboard.ScorePlayerTeam;
import net.minecraft.stats.StatBase;
import net.minecraft.util.FoodStats;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

/** A player: account profile, inventory, abilities, hunger, open window and the item being used (eaten). */
public abstract class EntityPlayer extends EntityLivingBase
{
    public InventoryPlayer inventory = new InventoryPlayer(this);
    public final ContainerPlayer inventoryContainer;
    public Container openContainer;
    public PlayerCapabilities capabilities = new PlayerCapabilities();
    protected FoodStats foodStats = new FoodStats();
    private final GameProfile gameProfile;
    private ItemStack itemInUse;
    private int itemInUseCount;

    public EntityPlayer(World world, GameProfile profile)
    {
        super(world);
        this.gameProfile = profile;
        if (profile != null && profile.getId() != null) this.entityUniqueID = profile.getId();
        this.inventoryContainer = new ContainerPlayer(this.inventory);
        this.openContainer = this.inventoryContainer;
    }

    public UUID getUniqueID()
    {
        return this.entityUniqueID;
    }

    public String getCommandSenderName()
    {
        return this.gameProfile == null ? "Player" : this.gameProfile.getName();
    }

    public ItemStack getHeldItem()
    {
        return this.inventory.getCurrentItem();
    }

    public FoodStats getFoodStats()
    {
        return this.foodStats;
    }

    public float getEyeHeight()
    {
        return 1.62F;
    }

    public ItemStack getItemInUse()
    {
        return this.itemInUse;
    }

    public boolean isUsingItem()
    {
        return this.itemInUse != null;
    }

    /** Starts using (eating, drinking) the stack for the given number of ticks. */
    public void setItemInUse(ItemStack stack, int ticks)
    {
        this.itemInUse = stack;
        this.itemInUseCount = ticks;
    }

    public void clearItemInUse()
    {
        this.itemInUse = null;
        this.itemInUseCount = 0;
    }

    /** Using a food item: golden apples and stew. */
    public boolean isEating()
    {
        if (this.itemInUse == null) return false;
        Item item = this.itemInUse.getItem();
        return item == Items.golden_apple || item == Items.mushroom_stew;
    }

    /** Both players belong to the same scoreboard team. */
    public boolean isOnSameTeam(EntityPlayer other)
    {
        if (this.worldObj == null || other == null) return false;
        ScorePlayerTeam mine = this.worldObj.getScoreboard().getPlayersTeam(this.getCommandSenderName());
        return mine != null && mine == this.worldObj.getScoreboard().getPlayersTeam(other.getCommandSenderName());
    }

    public boolean isPlayerSleeping()
    {
        return false;
    }

    /** Shows a chat line to this player; only the local player has a chat to show it in. */
    public void addChatMessage(IChatComponent message)
    {
    }

    /** Closes any open window, back to the player's own inventory. */
    public void closeScreen()
    {
        this.openContainer = this.inventoryContainer;
    }

    public void addStat(StatBase stat, int amount)
    {
    }

    public void onUpdate()
    {
        super.onUpdate();
        if (this.itemInUse != null && --this.itemInUseCount <= 0) this.clearItemInUse();
    }
}
