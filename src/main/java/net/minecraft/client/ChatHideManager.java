/*
 * Holds the key that hides and shows the chat. The key is stored by its keyboard name (for
 * example "H"); setHideKey accepts only names the keyboard knows, or an empty name for no key,
 * and saves the config when the key changes.
 */
package net.minecraft.client;

import org.lwjgl.input.Keyboard;

public class ChatHideManager {
    private static final ChatHideManager INSTANCE = new ChatHideManager();

    private String hideKey = "";
    private boolean chatHidden;

    private ChatHideManager() {
    }

    public static ChatHideManager getInstance() {
        return INSTANCE;
    }

    /** The key's name; empty when no key is set. */
    public String getHideKey() {
        return hideKey;
    }

    /** false, keeping the current key, when the name is no key the keyboard knows. */
    public boolean setHideKey(String name) {
        String key = name == null ? "" : name.trim().toUpperCase();
        if (!key.isEmpty() && Keyboard.getKeyIndex(key) == Keyboard.KEY_NONE) return false;
        if (!key.equals(hideKey)) {
            hideKey = key;
            ClientConfig.saveConfig();
        }
        return true;
    }

    /** Key press in game (no screen open): the hide key flips whether the chat is hidden. */
    public void onKey(int keyCode) {
        if (!hideKey.isEmpty() && keyCode != Keyboard.KEY_NONE && keyCode == Keyboard.getKeyIndex(hideKey)) {
            chatHidden = !chatHidden;
        }
    }

    public boolean isChatHidden() {
        return chatHidden;
    }
}
