// Stand-in for the host game's EntityPlayerSP (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.MathHelper;
import net.minecraft.util.MovementInput;
import net.minecraft.util.Session;
import net.minecraft.world.World;

/**
 * The local player: walks by its movementInput relative to where it looks, shows chat lines in the HUD chat
 * and closes the open screen with its window.
 */
public class EntityPlayerSP extends AbstractClientPlayer
{
    protected Minecraft mc;
    public MovementInput movementInput = new MovementInput();

    public EntityPlayerSP(Minecraft mc, World world, Session session, int dimension)
    {
        super(world, session.func_148256_e());
        this.mc = mc;
        if (world != null) world.provider.dimensionId = dimension;
    }

    public void onUpdate()
    {
        this.movementInput.updatePlayerMoveState();
        this.moveStrafing = this.movementInput.moveStrafe;
        this.moveForward = this.movementInput.moveForward;
        this.setSneaking(this.movementInput.sneak);
        if (this.moveForward <= 0.0F) this.setSprinting(false);
        float speed = this.capabilities.getWalkSpeed() * (this.isSprinting() ? 1.3F : 1.0F) * (this.isSneaking() ? 0.3F : 1.0F);
        float yaw = (float)Math.toRadians(this.rotationYaw);
        float s = MathHelper.sin(yaw), c = MathHelper.cos(yaw);
        this.motionX += (this.moveStrafing * c - this.moveForward * s) * speed;
        this.motionZ += (this.moveForward * c + this.moveStrafing * s) * speed;
        if (this.movementInput.jump && this.onGround) this.motionY = 0.42D;
        super.onUpdate();
    }

    public void addChatMessage(IChatComponent message)
    {
        this.mc.ingameGUI.getChatGUI().func_146227_a(message);
    }

    /** Closes the window and the screen showing it. */
    public void closeScreen()
    {
        super.closeScreen();
        this.mc.displayGuiScreen(null);
    }

    /** Health as the server reports it. */
    public void setPlayerSPHealth(float health)
    {
        this.setHealth(health);
    }

    public boolean isSneaking()
    {
        return this.movementInput != null && this.movementInput.sneak;
    }

    public float getHorseJumpPower()
    {
        return 0.0F;
    }
}
