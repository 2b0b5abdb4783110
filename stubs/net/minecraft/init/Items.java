// Stand-in for the host game's Items (not the real game): only the members this project calls, written from its callers.
package net.minecraft.init;

import net.minecraft.item.Item;
import net.minecraft.item.ItemAppleGold;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemEnchantedBook;
import net.minecraft.item.ItemPotion;
import net.minecraft.item.ItemSword;

public class Items
{
    public static final Item iron_ingot = new Item(265, "iron_ingot", "Iron Ingot");
    public static final Item diamond = new Item(264, "diamond", "Diamond");
    public static final Item gold_ingot = new Item(266, "gold_ingot", "Gold Ingot");
    public static final Item iron_sword = new ItemSword(267, "iron_sword", "Iron Sword").setMaxDamage(250);
    public static final Item wooden_sword = new ItemSword(268, "wooden_sword", "Wooden Sword").setMaxDamage(59);
    public static final Item stone_sword = new ItemSword(272, "stone_sword", "Stone Sword").setMaxDamage(131);
    public static final Item diamond_sword = new ItemSword(276, "diamond_sword", "Diamond Sword").setMaxDamage(1561);
    public static final Item mushroom_stew = new Item(282, "mushroom_stew", "Mushroom Stew");
    public static final Item golden_sword = new ItemSword(283, "golden_sword", "Golden Sword").setMaxDamage(32);
    public static final Item diamond_helmet = new ItemArmor(310, "diamond_helmet", "Diamond Helmet", 0, 3, 363);
    public static final Item diamond_chestplate = new ItemArmor(311, "diamond_chestplate", "Diamond Chestplate", 1, 8, 528);
    public static final Item diamond_leggings = new ItemArmor(312, "diamond_leggings", "Diamond Leggings", 2, 6, 495);
    public static final Item diamond_boots = new ItemArmor(313, "diamond_boots", "Diamond Boots", 3, 3, 429);
    public static final Item golden_apple = new ItemAppleGold(322, "golden_apple", "Golden Apple");
    public static final Item ender_pearl = new Item(368, "ender_pearl", "Ender Pearl");
    public static final Item potionitem = new ItemPotion(373, "potionitem", "Potion");
    public static final Item emerald = new Item(388, "emerald", "Emerald");
    public static final Item skull = new Item(397, "skull", "Head");
    public static final Item nether_star = new Item(399, "nether_star", "Nether Star");
    public static final Item enchanted_book = new ItemEnchantedBook(403, "enchanted_book", "Enchanted Book");
}
