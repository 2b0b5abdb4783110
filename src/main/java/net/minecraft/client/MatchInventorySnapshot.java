/*
 * Holds one captured chest inventory along with its player, chest title and capture time, and
 * converts it to and from an NBT compound. writeToNBT writes one compound per slot into a "slots"
 * list. readFromNBT rebuilds the array in the same order, so slot positions survive the round
 * trip.
 */
package net.minecraft.client;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public class MatchInventorySnapshot {
    public final String uuid;
    public final String playerName;
    public final String title;
    public final long capturedAt;
    public final ItemStack[] slots;

    public MatchInventorySnapshot(String uuid, String playerName, String title, long capturedAt, ItemStack[] slots) {
        this.uuid = uuid;
        this.playerName = playerName;
        this.title = title;
        this.capturedAt = capturedAt;
        this.slots = slots;
    }

    /**
     * Counts whole rows of nine and drops a partial last row, with a minimum of 1. So 27 slots
     * give 3, while 5 slots or a null array give 1.
     */
    public int rows() {
        int n = slots == null ? 0 : slots.length;
        return Math.max(1, n / 9);
    }

    public NBTTagCompound writeToNBT() {
        NBTTagCompound tag = new NBTTagCompound();
        // Null strings are stored as empty strings, so they read back as "" rather than null.
        tag.setString("uuid", uuid == null ? "" : uuid);
        tag.setString("playerName", playerName == null ? "" : playerName);
        tag.setString("title", title == null ? "" : title);
        tag.setLong("capturedAt", capturedAt);

        NBTTagList items = new NBTTagList();
        if (slots != null) {
            for (ItemStack s : slots) {
                NBTTagCompound c = new NBTTagCompound();
                // An empty slot still gets an empty compound appended, which keeps each later
                // stack at its original index.
                if (s != null) {
                    s.writeToNBT(c);
                }
                items.appendTag(c);
            }
        }
        tag.setTag("slots", items);
        return tag;
    }

    public static MatchInventorySnapshot readFromNBT(NBTTagCompound tag) {
        if (tag == null) return null;
        String uuid = tag.getString("uuid");
        String playerName = tag.getString("playerName");
        String title = tag.getString("title");
        long capturedAt = tag.getLong("capturedAt");

        // Type 10 is the NBT compound type, so only compound entries are read as slots.
        NBTTagList items = tag.getTagList("slots", 10);
        int n = items.tagCount();
        ItemStack[] slots = new ItemStack[n];

        for (int i = 0; i < n; i++) {
            NBTTagCompound c = items.getCompoundTagAt(i);
            // A compound without "id" is how writeToNBT marks an empty slot.
            if (!c.hasKey("id")) {
                slots[i] = null;
                continue;
            }
            slots[i] = ItemStack.loadItemStackFromNBT(c);
        }

        return new MatchInventorySnapshot(uuid, playerName, title, capturedAt, slots);
    }
}
