/*
 * When the module is enabled, hidesGlint decides whether an item stack's enchantment glint is
 * suppressed. It picks a checkbox setting of the "RemoveEnchantGlint" module by the item's class:
 * armor, weapons and tools, enchanted books, potions, golden apples, or other items. The six
 * setting objects are fetched on the first call that gets past the null checks and then cached in
 * static fields. A disabled module, a null stack or a null item always gives false.
 */
package net.minecraft.client;

import net.minecraft.item.Item;
import net.minecraft.item.ItemAppleGold;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemBow;
import net.minecraft.item.ItemCarrotOnAStick;
import net.minecraft.item.ItemEnchantedBook;
import net.minecraft.item.ItemFishingRod;
import net.minecraft.item.ItemFlintAndSteel;
import net.minecraft.item.ItemHoe;
import net.minecraft.item.ItemPotion;
import net.minecraft.item.ItemShears;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.item.ItemTool;

/**
 * Decides per item category whether the enchantment glint is hidden.
 */
public class EnchantGlintModule {
    public static final EnchantGlintModule instance = new EnchantGlintModule();

    public static boolean isEnabled = false;

    public static final String MODULE = "RemoveEnchantGlint";
    public static final String ARMOR = "Armor";
    public static final String WEAPONS = "Weapons & Tools";
    public static final String BOOKS = "Enchanted Books";
    public static final String POTIONS = "Potions";
    public static final String GOLDEN_APPLES = "Golden Apples";
    public static final String OTHERS = "Other Items";

    private static ModuleSettings.Setting armor;
    private static ModuleSettings.Setting weapons;
    private static ModuleSettings.Setting books;
    private static ModuleSettings.Setting potions;
    private static ModuleSettings.Setting goldenApples;
    private static ModuleSettings.Setting others;

    private EnchantGlintModule() {}

    /**
     * Flips the shared static flag and persists it through ClientConfig.saveConfig.
     */
    public void toggle() {
        isEnabled = !isEnabled;
        ClientConfig.saveConfig();
    }

    public static boolean hidesGlint(ItemStack itemStack) {
        if (!isEnabled || itemStack == null) return false;

        Item item = itemStack.getItem();
        if (item == null) return false;

        // Whether the lookup runs depends on armor alone, so if the armor setting is absent, all
        // six are fetched again on every call.
        if (armor == null) {
            armor = ModuleSettings.getSetting(MODULE, ARMOR);
            weapons = ModuleSettings.getSetting(MODULE, WEAPONS);
            books = ModuleSettings.getSetting(MODULE, BOOKS);
            potions = ModuleSettings.getSetting(MODULE, POTIONS);
            goldenApples = ModuleSettings.getSetting(MODULE, GOLDEN_APPLES);
            others = ModuleSettings.getSetting(MODULE, OTHERS);
        }

        // Categories are tested in order and the first class match decides, so an item in none of
        // them falls to the others setting.
        if (item instanceof ItemArmor) return checked(armor);

        if (item instanceof ItemSword ||
                item instanceof ItemTool ||
                item instanceof ItemBow ||
                item instanceof ItemHoe ||
                item instanceof ItemFishingRod ||
                item instanceof ItemShears ||
                item instanceof ItemFlintAndSteel ||
                item instanceof ItemCarrotOnAStick) {
            return checked(weapons);
        }

        if (item instanceof ItemEnchantedBook) return checked(books);
        if (item instanceof ItemPotion) return checked(potions);
        if (item instanceof ItemAppleGold) return checked(goldenApples);
        return checked(others);
    }

    /**
     * A setting that could not be found counts as checked, so that category's glint is hidden.
     */
    private static boolean checked(ModuleSettings.Setting setting) {
        return setting == null || setting.checkValue;
    }
}
