package net.minecraft.client.entity;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.client.AutoFFModule;
import net.minecraft.client.AutoMessageModule;
import net.minecraft.client.AutoTextModule;
import net.minecraft.client.CPSModule;
import net.minecraft.client.ChatHideManager;
import net.minecraft.client.ClientBadgeManager;
import net.minecraft.client.ClientConfig;
import net.minecraft.client.ClockModule;
import net.minecraft.client.FPSModule;
import net.minecraft.client.GuiCPSEdit;
import net.minecraft.client.GuiClockEdit;
import net.minecraft.client.GuiFPSEdit;
import net.minecraft.client.GuiModuleConfig;
import net.minecraft.client.IDSpoofModule;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MotionBlur;
import net.minecraft.client.RepeatModule;
import net.minecraft.client.ScoreboardModule;
import net.minecraft.client.WeatherModule;
import net.minecraft.client.audio.MovingSoundMinecartRiding;
import net.minecraft.client.gui.GuiMainMenu;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.multiplayer.GuiConnecting;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.item.EntityMinecart;
import net.minecraft.item.ItemStack;
import net.minecraft.network.PacketBuffer;
import net.minecraft.network.play.client.C01PacketChatMessage;
import net.minecraft.network.play.client.C03PacketPlayer;
import net.minecraft.network.play.client.C07PacketPlayerDigging;
import net.minecraft.network.play.client.C0APacketAnimation;
import net.minecraft.network.play.client.C0BPacketEntityAction;
import net.minecraft.network.play.client.C0CPacketInput;
import net.minecraft.network.play.client.C0DPacketCloseWindow;
import net.minecraft.network.play.client.C13PacketPlayerAbilities;
import net.minecraft.network.play.client.C16PacketClientStatus;
import net.minecraft.network.play.client.C17PacketCustomPayload;
import net.minecraft.stats.StatBase;
import net.minecraft.stats.StatFileWriter;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.MathHelper;
import net.minecraft.util.Session;
import net.minecraft.world.World;

public class EntityClientPlayerMP extends EntityPlayerSP
{
    public final NetHandlerPlayClient sendQueue;
    private final StatFileWriter statFileWriter;
    private double oldPosX;
    private double oldMinY;
    private double oldPosY;
    private double oldPosZ;
    private float oldRotationYaw;
    private float oldRotationPitch;
    private boolean wasOnGround;
    private boolean wasSneaking;
    private boolean wasSprinting;
    private int ticksSinceMovePacket;
    private boolean hasSetHealth;
    private String field_142022_ce;
    private static final String __OBFID = "CL_00000887";

    public EntityClientPlayerMP(Minecraft minecraft, World world, Session session, NetHandlerPlayClient sendQueue, StatFileWriter statFileWriter)
    {
        super(minecraft, world, session, 0);
        this.sendQueue = sendQueue;
        this.statFileWriter = statFileWriter;
    }

    public boolean attackEntityFrom(DamageSource source, float amount)
    {
        return false;
    }

    public void heal(float amount) {}

    /**
     * Called when a player mounts an entity. e.g. mounts a pig, mounts a boat.
     */
    public void mountEntity(Entity entity)
    {
        super.mountEntity(entity);

        if (entity instanceof EntityMinecart)
        {
            this.mc.getSoundHandler().playSound(new MovingSoundMinecartRiding(this, (EntityMinecart)entity));
        }
    }

    /**
     * Called to update the entity's position/logic.
     */
    public void onUpdate()
    {
        if (this.worldObj.blockExists(MathHelper.floor_double(this.posX), 0, MathHelper.floor_double(this.posZ)))
        {
            super.onUpdate();

            if (this.isRiding())
            {
                this.sendQueue.addToSendQueue(new C03PacketPlayer.C05PacketPlayerLook(this.rotationYaw, this.rotationPitch, this.onGround));
                this.sendQueue.addToSendQueue(new C0CPacketInput(this.moveStrafing, this.moveForward, this.movementInput.jump, this.movementInput.sneak));
            }
            else
            {
                this.sendMotionUpdates();
            }
        }
    }

    /**
     * sends updated player information (sprint/sneak state, position, pitch/yaw) to the server
     */
    public void sendMotionUpdates()
    {
        boolean sprinting = this.isSprinting();

        if (sprinting != this.wasSprinting)
        {
            // 4 = start sprinting, 5 = stop sprinting
            if (sprinting)
            {
                this.sendQueue.addToSendQueue(new C0BPacketEntityAction(this, 4));
            }
            else
            {
                this.sendQueue.addToSendQueue(new C0BPacketEntityAction(this, 5));
            }

            this.wasSprinting = sprinting;
        }

        boolean sneaking = this.isSneaking();

        if (sneaking != this.wasSneaking)
        {
            // 1 = start sneaking, 2 = stop sneaking
            if (sneaking)
            {
                this.sendQueue.addToSendQueue(new C0BPacketEntityAction(this, 1));
            }
            else
            {
                this.sendQueue.addToSendQueue(new C0BPacketEntityAction(this, 2));
            }

            this.wasSneaking = sneaking;
        }

        double deltaX = this.posX - this.oldPosX;
        double deltaY = this.boundingBox.minY - this.oldMinY;
        double deltaZ = this.posZ - this.oldPosZ;
        double deltaYaw = (double)(this.rotationYaw - this.oldRotationYaw);
        double deltaPitch = (double)(this.rotationPitch - this.oldRotationPitch);
        boolean moved = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ > 9.0E-4D || this.ticksSinceMovePacket >= 20;
        boolean rotated = deltaYaw != 0.0D || deltaPitch != 0.0D;

        if (this.ridingEntity != null)
        {
            this.sendQueue.addToSendQueue(new C03PacketPlayer.C06PacketPlayerPosLook(this.motionX, -999.0D, -999.0D, this.motionZ, this.rotationYaw, this.rotationPitch, this.onGround));
            moved = false;
        }
        else if (moved && rotated)
        {
            this.sendQueue.addToSendQueue(new C03PacketPlayer.C06PacketPlayerPosLook(this.posX, this.boundingBox.minY, this.posY, this.posZ, this.rotationYaw, this.rotationPitch, this.onGround));
        }
        else if (moved)
        {
            this.sendQueue.addToSendQueue(new C03PacketPlayer.C04PacketPlayerPosition(this.posX, this.boundingBox.minY, this.posY, this.posZ, this.onGround));
        }
        else if (rotated)
        {
            this.sendQueue.addToSendQueue(new C03PacketPlayer.C05PacketPlayerLook(this.rotationYaw, this.rotationPitch, this.onGround));
        }
        else
        {
            this.sendQueue.addToSendQueue(new C03PacketPlayer(this.onGround));
        }

        ++this.ticksSinceMovePacket;
        this.wasOnGround = this.onGround;

        if (moved)
        {
            this.oldPosX = this.posX;
            this.oldMinY = this.boundingBox.minY;
            this.oldPosY = this.posY;
            this.oldPosZ = this.posZ;
            this.ticksSinceMovePacket = 0;
        }

        if (rotated)
        {
            this.oldRotationYaw = this.rotationYaw;
            this.oldRotationPitch = this.rotationPitch;
        }
    }

    public EntityItem dropOneItem(boolean dropAll)
    {
        // digging status 3 drops the whole stack, 4 drops a single item
        int action = dropAll ? 3 : 4;
        this.sendQueue.addToSendQueue(new C07PacketPlayerDigging(action, 0, 0, 0, 0));
        return null;
    }

    /**
     * Does nothing on the client; dropped items are handled by the server.
     */
    protected void joinEntityItemWithWorld(EntityItem item) {}

    /**
     * Sends a chat message from the player. Args: chatMessage
     */
    public void sendChatMessage(String message)
    {
        if (this.tryQuickServerConnect(message))
        {
            return;
        }

        if (RepeatModule.instance.onChatSend(message)) return;
        if (IDSpoofModule.instance.onChatSend(message)) return;
        if (AutoTextModule.instance.onChatSend(message)) return;
        if (AutoMessageModule.instance.onChatSend(message)) return;
        if (AutoFFModule.instance.handleLocalCommand(message)) return;

        String cmdLower = message.toLowerCase();
        String[] args = message.split(" ");
        
        String prefix = EnumChatFormatting.LIGHT_PURPLE + "[milltina] " + EnumChatFormatting.RESET;
        EnumChatFormatting GOLD = EnumChatFormatting.GOLD;
        EnumChatFormatting AQUA = EnumChatFormatting.AQUA;
        EnumChatFormatting GRAY = EnumChatFormatting.GRAY;
        EnumChatFormatting GREEN = EnumChatFormatting.GREEN;
        EnumChatFormatting RED = EnumChatFormatting.RED;

        if (cmdLower.equals("/module"))
        {
            this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GOLD + "Available Modules:"));
            this.addChatMessage(new net.minecraft.util.ChatComponentText(AQUA + "/sidebar " + GRAY + "- Toggle Scoreboard"));
            this.addChatMessage(new net.minecraft.util.ChatComponentText(AQUA + "/fps " + GRAY + "- FPS HUD"));
            this.addChatMessage(new net.minecraft.util.ChatComponentText(AQUA + "/cps " + GRAY + "- CPS HUD"));
            this.addChatMessage(new net.minecraft.util.ChatComponentText(AQUA + "/clock " + GRAY + "- HUD Clock"));
            this.addChatMessage(new net.minecraft.util.ChatComponentText(AQUA + "/chat " + GRAY + "- Chat Keybinds"));
            this.addChatMessage(new net.minecraft.util.ChatComponentText(AQUA + "/timechange " + GRAY + "- World Time Control"));
            this.addChatMessage(new net.minecraft.util.ChatComponentText(AQUA + "/killeffect " + GRAY + "- Kill Visual Effects"));
            this.addChatMessage(new net.minecraft.util.ChatComponentText(AQUA + "/blocksound " + GRAY + "- Block Hit Sounds"));
            this.addChatMessage(new net.minecraft.util.ChatComponentText(AQUA + "/motionblur " + GRAY + "- Motion Blur Settings"));
            this.addChatMessage(new net.minecraft.util.ChatComponentText(AQUA + "/namespoof " + GRAY + "- Client-side Name Change"));
            this.addChatMessage(new net.minecraft.util.ChatComponentText(AQUA + "/blockoverlay " + GRAY + "- Block Highlight/Outline"));
            this.addChatMessage(new net.minecraft.util.ChatComponentText(AQUA + "/weatherchange " + GRAY + "- Weather Control"));
            this.addChatMessage(new net.minecraft.util.ChatComponentText(AQUA + "/brand " + GRAY + "- Client Brand Spoof"));
            this.addChatMessage(new net.minecraft.util.ChatComponentText(AQUA + "/nobreakdelay " + GRAY + "- Remove Break Delay"));
            return;
        }

        else if (cmdLower.startsWith("/nobreakdelay"))
		{
			Minecraft.NO_BREAK_DELAY = !Minecraft.NO_BREAK_DELAY;
			ClientConfig.saveConfig();
			this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "NoBreakDelay: " + (Minecraft.NO_BREAK_DELAY ? GREEN + "ON" : RED + "OFF")));
			return;
		}

        else if (cmdLower.startsWith("/brand"))
		{
			if (args.length == 1)
			{
				this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GOLD + "Client Brand Spoof:"));
				this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/brand <name>     " + GRAY + "- Change Identity"));
				this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/brand update     " + GRAY + "- Sync with Server"));
				this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GOLD + "Current Brand: " + GREEN + Minecraft.CLIENT_BRAND));
				return;
			}
			
			String sub = args[1];
			if (sub.equals("update"))
			{
				try
				{
					PacketBuffer buffer = new PacketBuffer(Unpooled.buffer());
					buffer.writeStringToBuffer(Minecraft.CLIENT_BRAND);
					this.sendQueue.addToSendQueue(new C17PacketCustomPayload("MC|Brand", buffer));
					this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GREEN + "Brand synchronized."));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				Minecraft.CLIENT_BRAND = sub;
				this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GOLD + "Brand set to: " + GREEN + sub));
				ClientConfig.saveConfig();
			}
			return;
		}

        else if (cmdLower.startsWith("/fps"))
        {
            if (args.length == 1)
            {
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GOLD + "FPS Module Settings:"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/fps toggle         " + GRAY + "- Show/Hide"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/fps edit           " + GRAY + "- Move Position"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/fps config         " + GRAY + "- Open Config GUI"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/fps mode <name>    " + GRAY + "- Change Display Mode"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/fps bg <style>     " + GRAY + "- Change Background"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/fps color <mode>   " + GRAY + "- Change Color Mode"));
                String status = FPSModule.instance.isEnabled ? GREEN + "Enabled" : RED + "Disabled";
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GOLD + "Status: " + status));
                return;
            }
            
            String sub = args[1];
            if (sub.equals("toggle"))
            {
                FPSModule.instance.isEnabled = !FPSModule.instance.isEnabled;
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "FPS: " + (FPSModule.instance.isEnabled ? GREEN + "ON" : RED + "OFF")));
            }
            else if (sub.equals("edit"))
            {
                ClientConfig.pendingGui = new GuiFPSEdit();
            }
            else if (sub.equals("config"))
            {
                ClientConfig.pendingGui = new GuiModuleConfig(null, "FPS");
            }
            else if (sub.equals("mode") && args.length > 2)
            {
                String modeName = args[2].toUpperCase();
                try
                {
                    FPSModule.instance.displayFormat = FPSModule.DisplayFormat.valueOf(modeName);
                    this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Display mode: " + GREEN + modeName));
                }
                catch (Exception e)
                {
                    this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + RED + "Invalid mode! Available: LABEL_SPACE_VALUE, LABEL_BRACKET_VALUE, VALUE_ONLY, LABEL_EQUALS_VALUE, LABEL_VALUE_NOSEP"));
                }
            }
            else if (sub.equals("bg") && args.length > 2)
            {
                String bgName = args[2].toUpperCase();
                try
                {
                    FPSModule.instance.backgroundStyle = FPSModule.BackgroundStyle.valueOf(bgName);
                    this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Background: " + GREEN + bgName));
                }
                catch (Exception e)
                {
                    this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + RED + "Invalid style! Available: NONE, SOLID, ROUNDED, SHADOW, OUTLINE, GRADIENT, BLUR, GLOW, DOUBLE_BORDER, DASHED, MODERN, GLASS"));
                }
            }
            else if (sub.equals("color") && args.length > 2)
            {
                String colorName = args[2].toUpperCase();
                try
                {
                    FPSModule.instance.colorMode = FPSModule.ColorMode.valueOf(colorName);
                    this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Color mode: " + GREEN + colorName));
                }
                catch (Exception e)
                {
                    this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + RED + "Invalid mode! Available: STATIC, DYNAMIC, CHROMA, GRADIENT, PULSE, WAVE, BREATHING, RAINBOW_FAST, RAINBOW_SLOW, CUSTOM_RGB"));
                }
            }
            ClientConfig.saveConfig();
            return;
        }

        else if (cmdLower.startsWith("/clock"))
        {
            if (args.length == 1)
            {
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GOLD + "Clock Settings:"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/clock toggle       " + GRAY + "- Show/Hide"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/clock edit         " + GRAY + "- Move Position"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/clock config       " + GRAY + "- Open Config GUI"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/clock mode <name>  " + GRAY + "- Change Display Mode"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/clock bg <style>   " + GRAY + "- Change Background"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/clock color <mode> " + GRAY + "- Change Color Mode"));
                String status = ClockModule.isEnabled ? GREEN + "Enabled" : RED + "Disabled";
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GOLD + "Status: " + status));
                return;
            }
            
            String sub = args[1];
            if (sub.equals("toggle"))
            {
                ClockModule.isEnabled = !ClockModule.isEnabled;
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Clock: " + (ClockModule.isEnabled ? GREEN + "ON" : RED + "OFF")));
            }
            else if (sub.equals("edit"))
            {
                ClientConfig.pendingGui = new GuiClockEdit();
            }
            else if (sub.equals("config"))
            {
                ClientConfig.pendingGui = new GuiModuleConfig(null, "Clock");
            }
            else if (sub.equals("mode") && args.length > 2)
            {
                String modeName = args[2].toUpperCase();
                try
                {
                    ClockModule.displayMode = ClockModule.DisplayMode.valueOf(modeName);
                    this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Display mode: " + GREEN + modeName));
                }
                catch (Exception e)
                {
                    this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + RED + "Invalid mode! Available: TIME_ONLY, TIME_WITH_LABEL, TIME_WITH_ICON, TIME_AND_DATE, DATE_ONLY, COMPACT, VERBOSE, BRACKET, ARROW, DIGITAL, ANALOG, COUNTDOWN, STOPWATCH"));
                }
            }
            else if (sub.equals("bg") && args.length > 2)
            {
                String bgName = args[2].toUpperCase();
                try
                {
                    ClockModule.backgroundStyle = ClockModule.BackgroundStyle.valueOf(bgName);
                    this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Background: " + GREEN + bgName));
                }
                catch (Exception e)
                {
                    this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + RED + "Invalid style! Available: NONE, SOLID, ROUNDED, SHADOW, OUTLINE, GRADIENT, BLUR, GLOW, DOUBLE_BORDER, DASHED, MODERN, GLASS, CLOCK_FACE"));
                }
            }
            else if (sub.equals("color") && args.length > 2)
            {
                String colorName = args[2].toUpperCase();
                try
                {
                    ClockModule.colorMode = ClockModule.ColorMode.valueOf(colorName);
                    this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Color mode: " + GREEN + colorName));
                }
                catch (Exception e)
                {
                    this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + RED + "Invalid mode! Available: STATIC, TIME_BASED, CHROMA, GRADIENT, PULSE, WAVE, BREATHING, RAINBOW_FAST, RAINBOW_SLOW, HOUR_BASED, MINUTE_BASED, SECOND_PULSE"));
                }
            }
            ClientConfig.saveConfig();
            return;
        }

        else if (cmdLower.startsWith("/clientbadge"))
        {
            String sub = (args.length >= 2) ? args[1].toLowerCase() : "";
            
            if (sub.equals("all"))
            {
                ClientBadgeManager.debugShowAll = !ClientBadgeManager.debugShowAll;
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "ClientBadge TEST (show on everyone): " + (ClientBadgeManager.debugShowAll ? GREEN + "ON" : RED + "OFF")));
            }
            else if (sub.equals("on") || sub.equals("off"))
            {
                ClientBadgeManager.isEnabled = sub.equals("on");
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "ClientBadge: " + (ClientBadgeManager.isEnabled ? GREEN + "ON" : RED + "OFF")));
            }
            else
            {
                net.minecraft.client.multiplayer.ServerData sd = Minecraft.getMinecraft().func_147104_D();
                String server = (sd != null && sd.serverIP != null) ? sd.serverIP : "(singleplayer)";
                List<String> users = ClientBadgeManager.snapshotUsers();

                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GOLD + "ClientBadge status:"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GRAY + "enabled=" + (ClientBadgeManager.isEnabled ? GREEN + "ON" : RED + "OFF") + GRAY + "  showAll=" + (ClientBadgeManager.debugShowAll ? GREEN + "ON" : RED + "OFF")));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GRAY + "server=" + GREEN + server));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GRAY + "name=" + GREEN + this.getCommandSenderName()));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GRAY + "detected(" + users.size() + ")=" + GREEN + users.toString()));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GRAY + "subcommands: " + AQUA + "on | off | all"));
            }
            return;
        }

        else if (cmdLower.startsWith("/killeffect"))
        {
            if (args.length == 1)
            {
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GOLD + "Kill Effects:"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GRAY + "Usage: /killeffect <mode>"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "Available Effects:"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GRAY + "Blood, Lightning, Heart, Nuke, GoreBoom"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GRAY + "Demonic, SoulBurst, Vaporize, FrostShatter"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GRAY + "Disintegrate, BloodRain, Inferno, Crucify"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GRAY + "Ascension, Meteor, BloodCube, TNT, Glass"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GRAY + "Halo, BloodBlast, GlassBlast, Off"));
                String current = "OFF";
                switch(Minecraft.KILL_EFFECT_TYPE)
                {
                    case 1: current = "Blood"; break;
                    case 2: current = "Lightning"; break;
                    case 3: current = "Heart"; break;
                    case 4: current = "Nuke"; break;
                    case 5: current = "GoreBoom"; break;
                    case 6: current = "Demonic"; break;
                    case 7: current = "SoulBurst"; break;
                    case 8: current = "Vaporize"; break;
                    case 9: current = "FrostShatter"; break;
                    case 10: current = "Disintegrate"; break;
                    case 11: current = "BloodRain"; break;
                    case 12: current = "Inferno"; break;
                    case 13: current = "Crucify"; break;
                    case 14: current = "Ascension"; break;
                    case 15: current = "Meteor"; break;
                    case 16: current = "BloodCube"; break;
                    case 17: current = "TNT"; break;
                    case 18: current = "Glass"; break;
                    case 19: current = "Halo"; break;
                    case 20: current = "BloodBlast"; break;
                    case 21: current = "GlassBlast"; break;
                }
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Current Effect: " + (current.equals("OFF") ? RED : GREEN) + current));
                return;
            }

            String effect = args[1].toLowerCase();
            if(effect.equals("blood")) Minecraft.KILL_EFFECT_TYPE = 1;
            else if(effect.equals("lightning")) Minecraft.KILL_EFFECT_TYPE = 2;
            else if(effect.equals("heart")) Minecraft.KILL_EFFECT_TYPE = 3;
            else if(effect.equals("nuke")) Minecraft.KILL_EFFECT_TYPE = 4;
            else if(effect.equals("goreboom")) Minecraft.KILL_EFFECT_TYPE = 5;
            else if(effect.equals("demonic")) Minecraft.KILL_EFFECT_TYPE = 6;
            else if(effect.equals("soulburst") || effect.equals("soul")) Minecraft.KILL_EFFECT_TYPE = 7;
            else if(effect.equals("vaporize")) Minecraft.KILL_EFFECT_TYPE = 8;
            else if(effect.equals("frostshatter") || effect.equals("frost")) Minecraft.KILL_EFFECT_TYPE = 9;
            else if(effect.equals("disintegrate")) Minecraft.KILL_EFFECT_TYPE = 10;
            else if(effect.equals("bloodrain")) Minecraft.KILL_EFFECT_TYPE = 11;
            else if(effect.equals("inferno")) Minecraft.KILL_EFFECT_TYPE = 12;
            else if(effect.equals("crucify")) Minecraft.KILL_EFFECT_TYPE = 13;
            else if(effect.equals("ascension")) Minecraft.KILL_EFFECT_TYPE = 14;
            else if(effect.equals("meteor")) Minecraft.KILL_EFFECT_TYPE = 15;
            else if(effect.equals("bloodcube") || effect.equals("cube")) Minecraft.KILL_EFFECT_TYPE = 16;
            else if(effect.equals("tnt")) Minecraft.KILL_EFFECT_TYPE = 17;
            else if(effect.equals("glass")) Minecraft.KILL_EFFECT_TYPE = 18;
            else if(effect.equals("halo") || effect.equals("explosionhalo")) Minecraft.KILL_EFFECT_TYPE = 19;
            else if(effect.equals("bloodblast") || effect.equals("blast")) Minecraft.KILL_EFFECT_TYPE = 20;
            else if(effect.equals("glassblast") || effect.equals("gblast")) Minecraft.KILL_EFFECT_TYPE = 21;
            else if(effect.equals("off")) Minecraft.KILL_EFFECT_TYPE = 0;
            else
            {
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + RED + "Unknown effect: " + effect));
                return;
            }

            ClientConfig.saveConfig();
            this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "KillEffect set to: " + GREEN + effect.toUpperCase()));
            return;
        }

        else if (cmdLower.startsWith("/motionblur"))
        {
            if (args.length == 1)
            {
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GOLD + "Motion Blur:"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/motionblur lunar          " + GRAY + "- Lunar Style"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/motionblur badlion        " + GRAY + "- Badlion Style"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/motionblur tortaren   " + GRAY + "- Tortaren Style"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/motionblur milltina       " + GRAY + "- Milltina Style"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/motionblur off            " + GRAY + "- Disable"));
                String status = MotionBlur.instance.isEnabled ? GREEN + "ON" : RED + "OFF";
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Status: " + status + " | Mode: " + GRAY + MotionBlur.instance.mode));
                return;
            }

            String mode = args[1];
            if (mode.equals("off"))
            {
                MotionBlur.instance.isEnabled = false;
            }
            else if (mode.equals("lunar") || mode.equals("badlion") || mode.equals("tortaren") || mode.equals("milltina"))
            {
                MotionBlur.instance.isEnabled = true;
                MotionBlur.instance.mode = mode;
            }
            else
            {
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + RED + "Invalid mode: " + mode));
                return;
            }

            ClientConfig.saveConfig();
            this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "MotionBlur: " + (MotionBlur.instance.isEnabled ? GREEN + mode.toUpperCase() : RED + "OFF")));
            return;
        }

        else if (cmdLower.startsWith("/blockoverlay"))
        {
            if (args.length == 1)
            {
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GOLD + "Block Overlay:"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/blockoverlay toggle      " + GRAY + "- Enable/Disable"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/blockoverlay chroma      " + GRAY + "- Rainbow Mode"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/blockoverlay color       " + GRAY + "- Set <name>"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/blockoverlay width       " + GRAY + "- Line Width"));
                String status = Minecraft.BLOCK_OVERLAY ? GREEN + "ON" : RED + "OFF";
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Status: " + status + " | Chroma: " + (Minecraft.BO_CHROMA ? GREEN : RED) + Minecraft.BO_CHROMA));
                return;
            }

            String sub = args[1];
            if (sub.equals("toggle"))
            {
                Minecraft.BLOCK_OVERLAY = !Minecraft.BLOCK_OVERLAY;
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Overlay: " + (Minecraft.BLOCK_OVERLAY ? GREEN + "ON" : RED + "OFF")));
            }
            else if (sub.equals("chroma"))
            {
                Minecraft.BO_CHROMA = !Minecraft.BO_CHROMA;
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Chroma: " + (Minecraft.BO_CHROMA ? GREEN + "ON" : RED + "OFF")));
            }
            else if (sub.equals("depth"))
            {
                Minecraft.BO_IGNORE_DEPTH = !Minecraft.BO_IGNORE_DEPTH;
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Ignore Depth: " + (Minecraft.BO_IGNORE_DEPTH ? GREEN + "ON" : RED + "OFF")));
            }
            else if (sub.equals("width") && args.length > 2)
            {
                try { Minecraft.BO_LINE_WIDTH = Float.parseFloat(args[2]); } catch(Exception e){}
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Width: " + GRAY + Minecraft.BO_LINE_WIDTH));
            }
            else if (sub.equals("color") && args.length > 2)
            {
                String col = args[2];
                if(col.equals("red")) { Minecraft.BO_RED=1.0f; Minecraft.BO_GREEN=0.0f; Minecraft.BO_BLUE=0.0f; }
                else if(col.equals("green")) { Minecraft.BO_RED=0.0f; Minecraft.BO_GREEN=1.0f; Minecraft.BO_BLUE=0.0f; }
                else if(col.equals("blue")) { Minecraft.BO_RED=0.0f; Minecraft.BO_GREEN=0.0f; Minecraft.BO_BLUE=1.0f; }
                else if(col.equals("white")) { Minecraft.BO_RED=1.0f; Minecraft.BO_GREEN=1.0f; Minecraft.BO_BLUE=1.0f; }
                else if(col.equals("black")) { Minecraft.BO_RED=0.0f; Minecraft.BO_GREEN=0.0f; Minecraft.BO_BLUE=0.0f; }
                Minecraft.BO_CHROMA = false;
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Color: " + GREEN + col.toUpperCase()));
            }
            ClientConfig.saveConfig();
            return;
        }

        else if (cmdLower.startsWith("/chat") && args.length > 2)
        {
            if (args[1].equals("key"))
            {
                ChatHideManager.getInstance().setHideKey(args[2].toUpperCase());
                ClientConfig.saveConfig();
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Chat Key: " + GREEN + args[2].toUpperCase()));
            }
            return;
        }

        else if (cmdLower.startsWith("/weatherchange"))
        {
            if (args.length == 1)
            {
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GOLD + "Weather Control:"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/weatherchange clear      " + GRAY + "- Clear Sky"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/weatherchange rain       " + GRAY + "- Rain"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/weatherchange snow       " + GRAY + "- Snow"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/weatherchange off        " + GRAY + "- Server Default"));
                String curr = WeatherModule.isEnabled ? GREEN + WeatherModule.getModeName() : RED + "SERVER";
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Current: " + curr + " | Particles: " + GRAY + WeatherModule.particleMultiplier + "x"));
                return;
            }

            String sub = args[1];
            if(sub.equals("off")) WeatherModule.isEnabled = false;
            else if(sub.equals("clear")) { WeatherModule.isEnabled = true; WeatherModule.weatherMode = 0; }
            else if(sub.equals("rain")) { WeatherModule.isEnabled = true; WeatherModule.weatherMode = 1; }
            else if(sub.equals("snow")) { WeatherModule.isEnabled = true; WeatherModule.weatherMode = 2; }
            else if(sub.equals("particles") && args.length > 2) { try { WeatherModule.particleMultiplier = Float.parseFloat(args[2]); } catch(Exception e){ this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + RED + "Invalid number: " + args[2])); return; } }
            
            ClientConfig.saveConfig();
            this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Weather updated."));
            return;
        }

        else if (cmdLower.startsWith("/cps"))
        {
            String goldText = EnumChatFormatting.GOLD + "";
            String aquaText = EnumChatFormatting.AQUA + "";
            String grayText = EnumChatFormatting.GRAY + "";
            String onText = EnumChatFormatting.GREEN + "ON";
            String offText = EnumChatFormatting.RED + "OFF";

            if (args.length == 1)
            {
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + goldText + "CPS Module:"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + aquaText + "/cps toggle         " + grayText + "- Show/Hide HUD"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + aquaText + "/cps edit           " + grayText + "- Move HUD Position"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + aquaText + "/cps config         " + grayText + "- Open Config GUI"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + aquaText + "/cps mode <name>    " + grayText + "- Change Display Mode"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + aquaText + "/cps bg <style>     " + grayText + "- Change Background"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + aquaText + "/cps color <mode>   " + grayText + "- Change Color Mode"));
                String status = CPSModule.isEnabled ? onText : offText;
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Current Status: " + status));
                return;
            }

            String sub = args[1];

            if (sub.equalsIgnoreCase("edit"))
            {
                ClientConfig.pendingGui = new GuiCPSEdit();
            }
            else if (sub.equalsIgnoreCase("config"))
            {
                ClientConfig.pendingGui = new GuiModuleConfig(null, "CPS");
            }
            else if (sub.equalsIgnoreCase("toggle"))
            {
                CPSModule.isEnabled = !CPSModule.isEnabled;
                String status = CPSModule.isEnabled ? onText : offText;
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "CPS Display: " + status));
            }
            else if (sub.equalsIgnoreCase("mode") && args.length > 2)
            {
                String newMode = args[2].toUpperCase();
                try
                {
                    CPSModule.displayMode = CPSModule.DisplayMode.valueOf(newMode);
                    this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Display mode: " + GREEN + newMode));
                }
                catch (Exception e)
                {
                    this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + RED + "Invalid mode! Available: COMBINED, SEPARATE, VERTICAL, MINIMAL, DETAILED, COMPACT, BRACKET, ARROW, BAR, ICON_ONLY, TOTAL, AVERAGE"));
                }
            }
            else if (sub.equalsIgnoreCase("bg") && args.length > 2)
            {
                String newBg = args[2].toUpperCase();
                try
                {
                    CPSModule.backgroundStyle = CPSModule.BackgroundStyle.valueOf(newBg);
                    this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Background: " + GREEN + newBg));
                }
                catch (Exception e)
                {
                    this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + RED + "Invalid style! Available: NONE, SOLID, ROUNDED, SHADOW, OUTLINE, GRADIENT, BLUR, GLOW, DOUBLE_BORDER, DASHED, MODERN, GLASS, SPLIT_BG"));
                }
            }
            else if (sub.equalsIgnoreCase("color") && args.length > 2)
            {
                String newColor = args[2].toUpperCase();
                try
                {
                    CPSModule.colorMode = CPSModule.ColorMode.valueOf(newColor);
                    this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Color mode: " + GREEN + newColor));
                }
                catch (Exception e)
                {
                    this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + RED + "Invalid mode! Available: STATIC, DYNAMIC, CHROMA, SPLIT, GRADIENT, PULSE, WAVE, BREATHING, RAINBOW_FAST, RAINBOW_SLOW, CLICK_FLASH"));
                }
            }

            ClientConfig.saveConfig();
            return;
        }

        else if (cmdLower.startsWith("/timechange"))
        {
            if (args.length == 1)
            {
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GOLD + "Time Changer:"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/timechange day    " + GRAY + "- Set to Day"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/timechange night  " + GRAY + "- Set to Night"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/timechange reset  " + GRAY + "- Server Time"));
                String time = Minecraft.CUSTOM_TIME == -1 ? "Synced" : Minecraft.CUSTOM_TIME + "";
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Current: " + GRAY + time));
                return;
            }
            String sub = args[1];
            if(sub.equals("day")) Minecraft.CUSTOM_TIME = 6000L;
            else if(sub.equals("night")) Minecraft.CUSTOM_TIME = 18000L;
            else if(sub.equals("reset")) Minecraft.CUSTOM_TIME = -1L;
            ClientConfig.saveConfig();
            this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Time: " + GREEN + sub.toUpperCase()));
            return;
        }

        else if (cmdLower.startsWith("/namespoof"))
        {
            if (args.length == 1)
            {
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + GOLD + "Name Spoof:"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/namespoof <name>  " + GRAY + "- Set Name"));
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + AQUA + "/namespoof off     " + GRAY + "- Disable"));
                String curr = Minecraft.isNameSpoofEnabled ? GREEN + Minecraft.NAMESPOOF_NAME : RED + "OFF";
                this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Current: " + curr));
                return;
            }
            String sub = args[1];
            if(sub.equals("off")) Minecraft.isNameSpoofEnabled = false;
            else { Minecraft.NAMESPOOF_NAME = args[1]; Minecraft.isNameSpoofEnabled = true; }
            ClientConfig.saveConfig();
            this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "NameSpoof updated."));
            return;
        }

        else if (cmdLower.startsWith("/scoreboard") || cmdLower.startsWith("/sidebar"))
        {
            ScoreboardModule.isScoreboardVisible = !ScoreboardModule.isScoreboardVisible;
            ClientConfig.saveConfig(); 
            this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "scoreboard: " + (ScoreboardModule.isScoreboardVisible ? GREEN + "ON" : RED + "OFF")));
        }

        else if (cmdLower.startsWith("/blocksound"))
		{
			Minecraft.BLOCK_SOUND = !Minecraft.BLOCK_SOUND;
			if (Minecraft.BLOCK_SOUND) this.playSound("random.anvil_land", 1.0f, 1.0f);
			ClientConfig.saveConfig();
			this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "BlockSound: " + (Minecraft.BLOCK_SOUND ? GREEN + "ON" : RED + "OFF")));
		}

		else if (cmdLower.startsWith("/chat") && args.length > 2)
		{
			if (args[1].equals("key"))
			{
				ChatHideManager.getInstance().setHideKey(args[2].toUpperCase());
				ClientConfig.saveConfig();
				this.addChatMessage(new net.minecraft.util.ChatComponentText(prefix + "Chat Key: " + GREEN + args[2].toUpperCase()));
			}
		}

        else
        {
            this.sendQueue.addToSendQueue(new C01PacketChatMessage(message));
        }
    }
    
    /**
     * Supporto client-side: digitando "/server ip[:porta]" o "/ip[:porta]"
     * apri subito la schermata di connessione del client, senza passare dal server.
     */
    private boolean tryQuickServerConnect(String rawMessage)
    {
        if (rawMessage == null)
        {
            return false;
        }

        String message = rawMessage.trim();

        if (message.length() == 0 || message.charAt(0) != '/')
        {
            return false;
        }

        String address = null;

        if (message.length() >= 7 && message.regionMatches(true, 0, "/server", 0, 7) && (message.length() == 7 || Character.isWhitespace(message.charAt(7))))
        {
            String target = message.substring(7).trim();
            // A bare name such as "lobby" is a proxy's backend, so that command goes to the server.
            if (!target.matches("[\\w-]+") || looksLikeServerAddress(target))
            {
                address = target;
            }
        }
        else if (message.indexOf(' ') < 0 && message.indexOf('\t') < 0)
        {
            String possibleServer = message.substring(1).trim();
            if (looksLikeServerAddress(possibleServer))
            {
                address = possibleServer;
            }
        }

        if (address == null)
        {
            return false;
        }

        if (address.length() == 0)
        {
            this.addChatMessage(new net.minecraft.util.ChatComponentText(EnumChatFormatting.LIGHT_PURPLE + "[milltina] " + EnumChatFormatting.RED + "Usage: /server <ip[:port]>"));
            return true;
        }

        final QuickServerAddress serverAddress = parseQuickServerAddress(address);

        if (serverAddress == null)
        {
            this.addChatMessage(new net.minecraft.util.ChatComponentText(EnumChatFormatting.LIGHT_PURPLE + "[milltina] " + EnumChatFormatting.RED + "Invalid server address: " + address));
            return true;
        }

        final String displayAddress = serverAddress.host + (serverAddress.port == 25565 ? "" : ":" + serverAddress.port);

        Minecraft minecraft = Minecraft.getMinecraft();
        ServerData currentServer = copyServerData(minecraft.func_147104_D());
        GuiScreen returnTo = minecraft.currentScreen;

        if (returnTo == null)
        {
            returnTo = new GuiMainMenu();
        }

        minecraft.displayGuiScreen(new GuiConnecting(returnTo, minecraft, serverAddress.host, serverAddress.port, currentServer));
        return true;
    }

    private static final class QuickServerAddress
    {
        private final String host;
        private final int port;

        private QuickServerAddress(String host, int port)
        {
            this.host = host;
            this.port = port;
        }
    }

    private static QuickServerAddress parseQuickServerAddress(String input)
    {
        if (input == null)
        {
            return null;
        }

        String value = input.trim();
        value = value.replace('\u3000', ' ');
        value = value.replace('\uff1a', ':');

        if (value.length() == 0 || value.length() > 253 || value.indexOf(' ') >= 0 || value.indexOf('/') >= 0 || value.indexOf('?') >= 0 || value.indexOf('#') >= 0)
        {
            return null;
        }

        String host = value;
        int port = 25565;

        if (value.charAt(0) == '[')
        {
            int end = value.indexOf(']');
            if (end <= 1)
            {
                return null;
            }

            host = value.substring(0, end + 1);
            String rest = value.substring(end + 1);
            if (rest.length() > 0)
            {
                if (rest.charAt(0) != ':' || rest.length() == 1)
                {
                    return null;
                }

                port = parsePort(rest.substring(1));
            }
        }
        else
        {
            int firstColon = value.indexOf(':');
            int lastColon = value.lastIndexOf(':');
            if (firstColon >= 0)
            {
                if (firstColon != lastColon || firstColon == 0 || firstColon == value.length() - 1)
                {
                    return null;
                }

                host = value.substring(0, firstColon);
                port = parsePort(value.substring(firstColon + 1));
            }
        }

        if (host.length() == 0 || host.length() > 253 || port < 1 || port > 65535)
        {
            return null;
        }

        for (int i = 0; i < host.length(); ++i)
        {
            char c = host.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '.' && c != '-' && c != '_' && c != ':' && c != '[' && c != ']')
            {
                return null;
            }
        }

        return new QuickServerAddress(host, port);
    }

    private static int parsePort(String value)
    {
        try
        {
            if (value.length() == 0 || value.length() > 5)
            {
                return -1;
            }

            return Integer.parseInt(value);
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    private static ServerData copyServerData(ServerData currentServer)
    {
        if (currentServer != null && currentServer.serverIP != null && currentServer.serverIP.trim().length() != 0)
        {
            ServerData copy = new ServerData(currentServer.serverName, currentServer.serverIP, currentServer.func_152585_d());
            copy.func_152584_a(currentServer.func_152586_b());

            if (currentServer.func_147409_e() != null)
            {
                copy.func_147407_a(currentServer.func_147409_e());
            }

            return copy;
        }

        return null;
    }

    private static boolean looksLikeServerAddress(String value)
    {
        if (value == null || value.length() == 0 || value.length() > 253)
        {
            return false;
        }

        if (!value.equalsIgnoreCase("localhost") && value.indexOf('.') < 0 && value.indexOf(':') < 0)
        {
            return false;
        }

        for (int i = 0; i < value.length(); ++i)
        {
            char c = value.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '.' && c != ':' && c != '-' && c != '[' && c != ']')
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Swings the item the player is holding.
     */
    public void swingItem()
    {
        super.swingItem();
        this.sendQueue.addToSendQueue(new C0APacketAnimation(this, 1));
    }

    public void respawnPlayer()
    {
        this.sendQueue.addToSendQueue(new C16PacketClientStatus(C16PacketClientStatus.EnumState.PERFORM_RESPAWN));
    }

    /**
     * Deals damage to the entity by lowering its health directly, unless it is invulnerable.
     */
    protected void damageEntity(DamageSource source, float amount)
    {
        if (!this.isEntityInvulnerable())
        {
            this.setHealth(this.getHealth() - amount);
        }
    }

    /**
     * sends a Packet 0x0D telling the server to close the window
     */
    public void closeScreen()
    {
        this.sendQueue.addToSendQueue(new C0DPacketCloseWindow(this.openContainer.windowId));
        this.closeScreenNoPacket();
    }

    /**
     * Closes the screen without sending a packet to the server.
     */
    public void closeScreenNoPacket()
    {
        this.inventory.setItemStack((ItemStack)null);
        super.closeScreen();
    }

    public void setPlayerSPHealth(float health)
    {
        if (this.hasSetHealth)
        {
            super.setPlayerSPHealth(health);
        }
        else
        {
            this.setHealth(health);
            this.hasSetHealth = true;
        }
    }

    public void addStat(StatBase stat, int amount)
    {
        if (stat != null && stat.isIndependent)
        {
            super.addStat(stat, amount);
        }
    }

    public void sendPlayerAbilities()
    {
        this.sendQueue.addToSendQueue(new C13PacketPlayerAbilities(this.capabilities));
    }

    protected void func_110318_g()
    {
        // 6 = horse jump
        this.sendQueue.addToSendQueue(new C0BPacketEntityAction(this, 6, (int)(this.getHorseJumpPower() * 100.0F)));
    }

    public void func_110322_i()
    {
        // 7 = open horse inventory
        this.sendQueue.addToSendQueue(new C0BPacketEntityAction(this, 7));
    }

    public void func_142020_c(String value)
    {
        this.field_142022_ce = value;
    }

    public String func_142021_k()
    {
        return this.field_142022_ce;
    }

    public StatFileWriter func_146107_m()
    {
        return this.statFileWriter;
    }
}
