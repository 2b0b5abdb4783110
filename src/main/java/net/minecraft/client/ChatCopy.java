/*
 * On/off state of chat copying, and whether the player prefix is stripped from a copied line.
 */
package net.minecraft.client;

public class ChatCopy extends Module {
    public static final ChatCopy instance = new ChatCopy();

    /** Mirrors the "Strip Player Prefix" setting. */
    public boolean stripPrefix = false;

    private ChatCopy() {
        super("ChatCopy", Category.MISC);
    }
}
