/*
 * Maps a sound-mode name to a sound id and a pitch multiplier, and plays that sound at the local
 * player's eye position. play combines the two helpers, multiplying the caller's pitch by the
 * mode's base pitch.
 */
package net.minecraft.client;

import net.minecraft.client.entity.EntityClientPlayerMP;

public final class CueSounds {
    private CueSounds() {}
    public static String soundName(String soundMode) {
        if ("Pling".equals(soundMode)) {
            return "note.pling";
        }
        // BlockSound and Anvil share one sound id; any unlisted or null mode falls through to
        // "random.orb".
        if ("BlockSound".equals(soundMode) || "Anvil".equals(soundMode)) {
            return "random.anvil_land";
        }
        if ("Vanilla".equals(soundMode)) {
            return "random.successful_hit";
        }
        return "random.orb";
    }
    public static float basePitch(String soundMode) {
        // Only BlockSound changes pitch: for example, a requested pitch of 1.0 plays at 2.0.
        return "BlockSound".equals(soundMode) ? 2.0f : 1.0f;
    }
    public static void play(String soundMode, float volume, float pitch) {
        Minecraft mc = Minecraft.getMinecraft();
        EntityClientPlayerMP player = mc.thePlayer;
        // Does nothing when there is no player or world, so it can be called outside a game
        // session.
        if (player == null || mc.theWorld == null) {
            return;
        }
        mc.theWorld.playSound(
                player.posX,
                player.posY + player.getEyeHeight(),
                player.posZ,
                soundName(soundMode),
                volume,
                pitch * basePitch(soundMode),
                false);
    }
}
