/*
 * Draws a heads-up panel of the player's worn armor and held item, with durability, in one of four
 * layouts chosen by currentStyle. On each render() call, applySettings first copies values from
 * the "ArmorStatus" entries in ModuleSettings into the public fields, matching on entry names.
 * render() then scales the GL matrix and sends control to one layout method. Each layout method
 * measures first, to size the background and outline, and then draws in the same order.
 * initCustomFont and syncToModuleSettings push field values the other way into the settings
 * entries. calculateLayout repeats each layout's measuring pass, multiplied by scale, so that
 * getWidth and getHeight can report the panel's size without drawing it.
 */
package net.minecraft.client;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

public class ArmorStatusModule {
    /**
     * The one shared instance. The constructor is private, so every caller reads and writes these
     * same fields.
     */
    public static ArmorStatusModule instance = new ArmorStatusModule();
    
    // Основные настройки
    public boolean isEnabled = false;
    /**
     * Position in unscaled screen pixels. render() divides it by scale so the panel still starts
     * here after glScalef; for example, posX 2 at scale 2.0 gives scaledX 1, which is drawn at 2.
     */
    public int posX = 2;
    public int posY = 60;
    public boolean showArmor = true;  // Дефолтно 1
    public boolean showHeldItem = true;  // Дефолтно 1
    public boolean showDurability = true;  // Дефолтно 1
    public boolean showPercentage = true;  // Дефолтно 1
    public boolean showArmorValue = true;
    /**
     * Neither applySettings nor syncToModuleSettings touches this field, so only a direct
     * assignment changes it.
     */
    public boolean showItemIcon = true;  // Дефолтно 1
    
    /**
     * nextStyle steps through these constants in the order declared here, and calculateLayout
     * treats any constant other than the first three as DETAILED.
     */
    public enum DisplayStyle {
        HORIZONTAL, VERTICAL, COMPACT, DETAILED
    }
    
    /**
     * Replaced on every render() by the "Style" MODE entry when one exists, so a direct assignment
     * lasts only until the next frame unless that entry changes too.
     */
    public DisplayStyle currentStyle = DisplayStyle.HORIZONTAL;  // Дефолтно HORIZONTAL
    /**
     * Serves both as the glScalef factor in render() and as the multiplier that turns
     * calculateLayout's sizes into screen pixels.
     */
    public float scale = 1.0F;  // Дефолтно 1.0
    /**
     * When false, getDurabilityColor returns defaultTextColor whatever the percentage.
     */
    public boolean useColoredDurability = false;  // Дефолтно 0
    public int defaultTextColor = 0xFFFFFF;  // Дефолтно WHITE
    /**
     * Chosen by getDurabilityColor: high at 60% or more, medium from 30% to 59%, low below 30%.
     */
    public int highDurabilityColor = 0x00FF00;
    public int mediumDurabilityColor = 0xFFFF00;
    public int lowDurabilityColor = 0xFF0000;
    public boolean showBackground = true;  // Дефолтно 1
    public boolean showOutline = false;
    /**
     * Only the RGB part is used; each outline draw forces the top byte to 0xFF.
     */
    public int outlineColor = 0xFFFFFF;
    /**
     * applyAlpha keeps only the RGB bytes of this value and replaces the top byte with one taken
     * from backgroundAlpha. The 0x80 alpha written here is therefore never seen.
     */
    public int backgroundColor = 0x80000000;
    /**
     * Fraction from 0 to 1. At 0.5, applyAlpha computes (int)127.5 = 127, giving alpha byte 0x7F.
     */
    public float backgroundAlpha = 0.5F;
    public boolean showShadow = true;  // Дефолтно 1
    public float textScale = 1.0F;
    /**
     * Text paths use customFont only when this flag is true and customFont is non-null. Every
     * check tests both conditions, so a failed load falls back to the standard renderer.
     */
    public boolean useCustomFont = false;  // Дефолтно 0
    
    /**
     * One static renderer shared by every icon draw in renderItemWithInfo.
     */
    private static RenderItem itemRenderer = new RenderItem();
    /**
     * Created lazily by initCustomFont or applySettings and shared by all users of the class. It
     * stays null while loading has not succeeded.
     */
    private static FontUtil customFont = null;
    
    private ArmorStatusModule() {}
    
    /**
     * Loads the font only when it is requested and not already loaded. On an exception it clears
     * useCustomFont, so later checks fall back to the standard renderer. It always ends by pushing
     * the current fields into the settings entries.
     */
    public void initCustomFont() {
        if (useCustomFont && customFont == null) {
            try {
                // Same resource and size as the lazy load in applySettings; if you change one,
                // change both, or the font will depend on which path loaded it first.
                ResourceLocation fontLocation = new ResourceLocation("minecraft", "fonts/Lexend-SemiBold.ttf");
                customFont = new FontUtil(fontLocation, 10.0F);
            } catch (Exception e) {
                System.err.println("[ArmorStatus] Failed to load custom font: " + e.getMessage());
                e.printStackTrace();
                // The cleared flag is then written to the "Use Custom Font" entry by the sync call
                // below, so the next applySettings reads false instead of turning it back on.
                useCustomFont = false;
            }
        }
        syncToModuleSettings();
    }
    
    /**
     * The reverse of applySettings, matching entries by exact name, but it covers fewer of them.
     * Outline, Outline Color, Background Alpha and Text Color are not pushed, and entries with
     * other names are left unchanged.
     */
    private void syncToModuleSettings() {
        for (ModuleSettings.Setting setting : ModuleSettings.getSettingsByMod("ArmorStatus")) {
            if (setting.name.equals("Use Custom Font")) {
                setting.checkValue = this.useCustomFont;
            } else if (setting.name.equals("Colored Durability")) {
                setting.checkValue = this.useColoredDurability;
            } else if (setting.name.equals("Show Shadow")) {
                setting.checkValue = this.showShadow;
            } else if (setting.name.equals("Show Background")) {
                setting.checkValue = this.showBackground;
            } else if (setting.name.equals("Show Armor")) {
                setting.checkValue = this.showArmor;
            } else if (setting.name.equals("Show Held Item")) {
                setting.checkValue = this.showHeldItem;
            } else if (setting.name.equals("Show Durability")) {
                setting.checkValue = this.showDurability;
            } else if (setting.name.equals("Show Percentage")) {
                setting.checkValue = this.showPercentage;
            } else if (setting.name.equals("Scale")) {
                setting.sliderValue = this.scale;
            } else if (setting.name.equals("Style") && setting.type == ModuleSettings.SettingType.MODE) {
                setting.currentMode = this.currentStyle.name();
            }
        }
    }
    
    /**
     * Only flips the flag. render() checks it first and draws nothing while it is false.
     */
    public void toggle() {
        isEnabled = !isEnabled;
    }
    
    /**
     * Per-frame entry point. It returns before any GL state changes when disabled or when there is
     * no player or world, so the layout methods can dereference thePlayer freely.
     */
    public void render() {
        if (!isEnabled) return;
        
        // Fetched on each call instead of being stored in a field.
        Minecraft mc = Minecraft.getMinecraft();
        if (mc.thePlayer == null || mc.theWorld == null) return;
        
        // Settings are applied before glScalef so this frame's "Scale" slider value is the one
        // used for both the matrix and the position divide.
        applySettings();
        
        GL11.glPushMatrix();
        // Saving all attributes together with the matrix lets the lighting, depth and colour
        // changes made by the layouts be undone in finally, even when a layout throws.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        
        GL11.glScalef(scale, scale, 1.0F);
        // Dividing by scale cancels the glScalef for the origin: posY 60 at scale 1.5 gives
        // (int)40.0 = 40, drawn at 60. Truncation can shift the origin by less than one scaled
        // pixel.
        int scaledX = (int)(posX / scale);
        int scaledY = (int)(posY / scale);
        
        // Exceptions thrown in a layout are printed and swallowed, so the frame keeps going, and
        // the finally block still pops the saved state.
        try {
            switch (currentStyle) {
                case HORIZONTAL:
                    renderHorizontal(mc, scaledX, scaledY);
                    break;
                case VERTICAL:
                    renderVertical(mc, scaledX, scaledY);
                    break;
                case COMPACT:
                    renderCompact(mc, scaledX, scaledY);
                    break;
                case DETAILED:
                    renderDetailed(mc, scaledX, scaledY);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GL11.glPopAttrib();
            GL11.glPopMatrix();
            // Leaves the colour opaque white for whatever draws next, since the layouts'
            // Gui.drawRect calls change the current GL colour.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }
    
    /**
     * Walks every "ArmorStatus" entry and copies each recognised name into its field. Entries that
     * are missing leave their fields unchanged, and if a name appears twice the later entry wins
     * because the loop overwrites.
     */
    private void applySettings() {
        for (ModuleSettings.Setting setting : ModuleSettings.getSettingsByMod("ArmorStatus")) {
            if (setting.name.equals("Style") && setting.type == ModuleSettings.SettingType.MODE) {
                try {
                    // valueOf is case-sensitive and throws on null or on an unknown name; the
                    // catch maps both cases to HORIZONTAL.
                    this.currentStyle = DisplayStyle.valueOf(setting.currentMode);
                } catch (Exception e) {
                    this.currentStyle = DisplayStyle.HORIZONTAL;
                }
            } else if (setting.name.equals("Scale")) {
                // The slider value is narrowed to float. The same cast is used for Background
                // Alpha below.
                this.scale = (float)setting.sliderValue;
            } else if (setting.name.equals("Show Armor")) {
                this.showArmor = setting.checkValue;
            } else if (setting.name.equals("Show Held Item")) {
                this.showHeldItem = setting.checkValue;
            } else if (setting.name.equals("Show Durability")) {
                this.showDurability = setting.checkValue;
            } else if (setting.name.equals("Show Percentage")) {
                this.showPercentage = setting.checkValue;
            } else if (setting.name.equals("Show Background")) {
                this.showBackground = setting.checkValue;
            } else if (setting.name.equals("Outline")) {
                this.showOutline = setting.checkValue;
            } else if (setting.name.equals("Outline Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                this.outlineColor = setting.colorValue;
            } else if (setting.name.equals("Background Alpha")) {
                this.backgroundAlpha = (float)setting.sliderValue;
            } else if (setting.name.equals("Colored Durability")) {
                this.useColoredDurability = setting.checkValue;
            } else if (setting.name.equals("Show Shadow")) {
                this.showShadow = setting.checkValue;
            } else if (setting.name.equals("Text Color")) {
                // Парсим цвет из имени
                int color = getColorFromName(setting.currentMode);
                // The entry's currentMode holds a colour name, not a number. getColorFromName
                // turns unknown names into white.
                this.defaultTextColor = color;
            } else if (setting.name.equals("Use Custom Font")) {
                this.useCustomFont = setting.checkValue;
                // The same lazy load as initCustomFont, triggered here when the checkbox is on. On
                // failure only the field is cleared, so this frame's layouts use the standard
                // renderer.
                if (this.useCustomFont && customFont == null) {
                    try {
                        ResourceLocation fontLocation = new ResourceLocation("minecraft", "fonts/Lexend-SemiBold.ttf");
                        customFont = new FontUtil(fontLocation, 10.0F);
                    } catch (Exception e) {
                        System.err.println("[ArmorStatus] Failed to load custom font: " + e.getMessage());
                        this.useCustomFont = false;
                    }
                }
            }
        }
    }
    
    /**
     * Case-insensitive name lookup over ten fixed colours, with white for any other name.
     * getCurrentTextColorName maps these same values back to names.
     */
    private int getColorFromName(String colorName) {
        switch (colorName.toUpperCase()) {
            case "WHITE": return 0xFFFFFF;
            case "RED": return 0xFF5555;
            case "GREEN": return 0x55FF55;
            case "BLUE": return 0x5555FF;
            case "YELLOW": return 0xFFFF55;
            case "AQUA": return 0x55FFFF;
            case "GOLD": return 0xFFAA00;
            case "GRAY": return 0xAAAAAA;
            case "DARK_RED": return 0xAA0000;
            case "DARK_GREEN": return 0x00AA00;
            default: return 0xFFFFFF;
        }
    }
    
    /**
     * Lays the items out in one row in two passes. The first pass adds up widths to size the
     * background; the second draws, advancing x by the same amount per item so the text fits
     * inside the box. Height is the larger of the 16-pixel icon and the text height.
     */
    private void renderHorizontal(Minecraft mc, int x, int y) {
        int totalWidth = 0;
        int height = 16;
        int textHeight = useCustomFont && customFont != null ? customFont.getHeight() : mc.fontRenderer.FONT_HEIGHT;
        height = Math.max(height, textHeight);
        
        if (showArmor) {
            // Index 3 down to 0. The drawing loop below uses the same order, so measured and drawn
            // positions match.
            for (int i = 3; i >= 0; i--) {
                ItemStack stack = mc.thePlayer.inventory.armorInventory[i];
                if (stack != null) {
                    totalWidth += 16;
                    if (showDurability && stack.isItemStackDamageable()) {
                        // Remaining durability is max minus damage taken. Example: max 363 with
                        // 263 damage leaves 100, and (int)(100/363f*100) = (int)27.5 = 27%.
                        int durability = stack.getMaxDamage() - stack.getItemDamage();
                        int percentage = (int)((float)durability / stack.getMaxDamage() * 100);
                        // With percentages off, the raw remaining points are shown instead, such
                        // as "100".
                        String text = showPercentage ? percentage + "%" : durability + "";
                        totalWidth += getTextWidth(mc, text) + 4;
                    } else {
                        // An item with no durability text takes the icon width plus 2, which
                        // matches the 18-pixel step used when drawing.
                        totalWidth += 2;
                    }
                }
            }
        }
        
        if (showHeldItem) {
            ItemStack heldItem = mc.thePlayer.getHeldItem();
            if (heldItem != null) {
                // The held item counts 16 for its icon plus a 4-pixel gap, which matches the
                // currentX += 4 made before drawing it.
                totalWidth += 20;
                if (showDurability && heldItem.isItemStackDamageable()) {
                    int durability = heldItem.getMaxDamage() - heldItem.getItemDamage();
                    int percentage = (int)((float)durability / heldItem.getMaxDamage() * 100);
                    String text = showPercentage ? percentage + "%" : durability + "";
                    totalWidth += getTextWidth(mc, text) + 4;
                }
            }
        }
        
        // Фон и обводка
        if (totalWidth > 0) {
            // The background and outline both extend 2 pixels beyond the content on every side,
            // from (x-2, y-2) to (x+totalWidth+2, y+height+2).
            if (showBackground) {
                Gui.drawRect(x - 2, y - 2, x + totalWidth + 2, y + height + 2, applyAlpha(backgroundColor, backgroundAlpha));
            }
            if (showOutline) {
                // Forces full opacity on the configured RGB.
                int outlineAlpha = 0xFF000000 | (outlineColor & 0xFFFFFF);
                drawOutlineRect(x - 2, y - 2, x + totalWidth + 2, y + height + 2, outlineAlpha);
            }
        }
        
        // Отрисовка предметов
        int currentX = x;
        // Centres the 16-pixel icons when the text is taller than 16. When height is 16 the offset
        // is 0.
        int itemY = y + (height - 16) / 2;
        
        if (showArmor) {
            for (int i = 3; i >= 0; i--) {
                ItemStack stack = mc.thePlayer.inventory.armorInventory[i];
                if (stack != null) {
                    // renderItemWithInfo draws the durability text at currentX + 17, inside the 16
                    // + width + 4 step added below.
                    renderItemWithInfo(mc, stack, currentX, itemY);
                    if (showDurability && stack.isItemStackDamageable()) {
                        int durability = stack.getMaxDamage() - stack.getItemDamage();
                        int percentage = (int)((float)durability / stack.getMaxDamage() * 100);
                        String text = showPercentage ? percentage + "%" : durability + "";
                        // Same increment as the measuring pass: icon plus text width plus 4.
                        currentX += 16 + getTextWidth(mc, text) + 4;
                    } else {
                        currentX += 18;
                    }
                }
            }
        }
        
        if (showHeldItem) {
            ItemStack heldItem = mc.thePlayer.getHeldItem();
            if (heldItem != null) {
                // This 4-pixel gap is the extra 4 counted in the measuring pass's 20.
                currentX += 4;
                renderItemWithInfo(mc, heldItem, currentX, itemY);
            }
        }
    }
    
    /**
     * Stacks items in 18-pixel rows. The width is the widest row, icon plus text plus 4, and at
     * least 16 for an icon alone. The height is the row count times 18, so four armor pieces and a
     * held item give 90.
     */
    private void renderVertical(Minecraft mc, int x, int y) {
        int totalHeight = 0;
        int maxWidth = 16;
        int itemCount = 0;
        
        if (showArmor) {
            for (int i = 3; i >= 0; i--) {
                ItemStack stack = mc.thePlayer.inventory.armorInventory[i];
                if (stack != null) {
                    itemCount++;
                    if (showDurability && stack.isItemStackDamageable()) {
                        int durability = stack.getMaxDamage() - stack.getItemDamage();
                        int percentage = (int)((float)durability / stack.getMaxDamage() * 100);
                        String text = showPercentage ? percentage + "%" : durability + "";
                        // Rows without durability text keep the 16-pixel minimum width.
                        maxWidth = Math.max(maxWidth, 16 + getTextWidth(mc, text) + 4);
                    }
                }
            }
        }
        
        if (showHeldItem && mc.thePlayer.getHeldItem() != null) {
            itemCount++;
            ItemStack heldItem = mc.thePlayer.getHeldItem();
            if (showDurability && heldItem.isItemStackDamageable()) {
                int durability = heldItem.getMaxDamage() - heldItem.getItemDamage();
                int percentage = (int)((float)durability / heldItem.getMaxDamage() * 100);
                String text = showPercentage ? percentage + "%" : durability + "";
                maxWidth = Math.max(maxWidth, 16 + getTextWidth(mc, text) + 4);
            }
        }
        
        totalHeight = itemCount * 18;
        
        // Фон и обводка
        if (itemCount > 0) {
            if (showBackground) {
                // The box starts 2 pixels above and left of the first row and ends at y +
                // totalHeight.
                Gui.drawRect(x - 2, y - 2, x + maxWidth + 2, y + totalHeight, applyAlpha(backgroundColor, backgroundAlpha));
            }
            if (showOutline) {
                int outlineAlpha = 0xFF000000 | (outlineColor & 0xFFFFFF);
                drawOutlineRect(x - 2, y - 2, x + maxWidth + 2, y + totalHeight, outlineAlpha);
            }
        }
        
        // Отрисовка предметов
        int currentY = y;
        
        if (showArmor) {
            for (int i = 3; i >= 0; i--) {
                ItemStack stack = mc.thePlayer.inventory.armorInventory[i];
                if (stack != null) {
                    renderItemWithInfo(mc, stack, x, currentY);
                    // Each armor row is 18 pixels, matching the 18-per-item height used for the
                    // background.
                    currentY += 18;
                }
            }
        }
        
        if (showHeldItem) {
            ItemStack heldItem = mc.thePlayer.getHeldItem();
            if (heldItem != null) {
                // The held item sits 2 pixels below the last armor row, or at y+2 when no armor is
                // drawn.
                currentY += 2;
                renderItemWithInfo(mc, heldItem, x, currentY);
            }
        }
    }
    
    /**
     * Shows one text line: the sum of damageReduceAmount over ItemArmor pieces, plus the lowest
     * durability percentage among them. Slot contents that are not ItemArmor are skipped entirely.
     * Nothing is drawn when showArmorValue is off or no pieces are counted.
     */
    private void renderCompact(Minecraft mc, int x, int y) {
        FontRenderer fr = mc.fontRenderer;
        if (fr == null) return;
        
        int totalArmor = 0;
        int armorPieces = 0;
        // Starts at 100 and only drops when a piece is below it. A result of 100 means no piece
        // has lost enough to truncate below 100, and the "< 100" checks then hide the percentage.
        // For example, 99.5% truncates to 99 and is shown.
        int worstDurability = 100;
        
        for (int i = 0; i < 4; i++) {
            ItemStack stack = mc.thePlayer.inventory.armorInventory[i];
            if (stack != null && stack.getItem() instanceof ItemArmor) {
                ItemArmor armor = (ItemArmor)stack.getItem();
                totalArmor += armor.damageReduceAmount;
                armorPieces++;
                
                if (stack.isItemStackDamageable()) {
                    int durability = stack.getMaxDamage() - stack.getItemDamage();
                    int percentage = (int)((float)durability / stack.getMaxDamage() * 100);
                    if (percentage < worstDurability) {
                        worstDurability = percentage;
                    }
                }
            }
        }
        
        // Used only on the custom-font path. The standard path carries its colours as § codes
        // inside the text instead.
        int textColor = 0xFFFFFF;
        
        String text;
        if (useCustomFont && customFont != null) {
            text = "Armor: " + totalArmor;
            if (showDurability && worstDurability < 100) {
                // Cutoffs: below 30 is red, below 60 is yellow, otherwise green. These match the §
                // colours chosen in the other branch and in getItemDetailedInfo.
                if (worstDurability < 30) textColor = 0xFF5555;
                else if (worstDurability < 60) textColor = 0xFFFF55;
                else textColor = 0x55FF55;
                text += " " + worstDurability + "%";
            }
        } else {
            // § followed by a character is the formatting code that FontRenderer reads as a colour
            // change; §7 switches to grey, then §f to white for the number.
            text = "§7Armor: §f" + totalArmor;
            if (showDurability && worstDurability < 100) {
                String durColor = "§a";
                if (worstDurability < 30) durColor = "§c";
                else if (worstDurability < 60) durColor = "§e";
                text += " " + durColor + worstDurability + "%";
            }
        }
        
        // Measured on the same string that will be drawn, plus 2 pixels of padding on each side.
        int width = (useCustomFont && customFont != null ? 
            customFont.getStringWidth(text) : fr.getStringWidth(text));
        width += 4;
        // Text height plus 4. With a font height of 9, height is 13, and the drawY computed below
        // is y + (13-9)/2 + 1 = y + 3.
        int height = useCustomFont && customFont != null ? 
            customFont.getHeight() + 4 : fr.FONT_HEIGHT + 4;
        
        if (showArmorValue && armorPieces > 0) {
            if (showBackground) {
                int drawY = y + Math.max(0, (height - (useCustomFont && customFont != null ? 
                    customFont.getHeight() : fr.FONT_HEIGHT)) / 2) + 1;
                Gui.drawRect(x, y, x + width, y + height, applyAlpha(backgroundColor, backgroundAlpha));
            }
            if (showOutline) {
                int outlineAlpha = 0xFF000000 | (outlineColor & 0xFFFFFF);
                drawOutlineRect(x, y, x + width, y + height, outlineAlpha);
            }
        }
        
        // The same condition that gates the background, so the box and the text always appear
        // together.
        if (showArmorValue && armorPieces > 0) {
            int drawY = y + Math.max(0, (height - (useCustomFont && customFont != null ? 
                customFont.getHeight() : fr.FONT_HEIGHT)) / 2) + 1;
            
            if (useCustomFont && customFont != null) {
                // Drawn in two pieces so the label uses defaultTextColor and the percentage uses
                // textColor. The second piece starts at the measured width of the label.
                customFont.drawString("Armor: " + totalArmor, x + 2, drawY, defaultTextColor);
                if (showDurability && worstDurability < 100) {
                    int armorWidth = customFont.getStringWidth("Armor: " + totalArmor);
                    customFont.drawString(" " + worstDurability + "%", x + 2 + armorWidth, drawY, textColor);
                }
            } else {
                if (showShadow) {
                    // White is only the starting colour here; the § codes embedded in the text set
                    // the visible colours.
                    fr.drawStringWithShadow(text, x + 2, drawY, 0xFFFFFF);
                } else {
                    fr.drawString(text, x + 2, drawY, 0xFFFFFF);
                }
            }
        }
    }
    
    /**
     * Writes one text line per item, labelled by slot, and sizes the box to the widest line. The
     * box has 2 pixels of padding on the left and on top, and 4 extra pixels of height in total.
     */
    private void renderDetailed(Minecraft mc, int x, int y) {
        FontRenderer fr = mc.fontRenderer;
        if (fr == null) return;
        
        int currentY = y;
        int lineHeight = useCustomFont && customFont != null ? 
            customFont.getHeight() + 2 : fr.FONT_HEIGHT + 2;
        
        int maxWidth = 0;
        int itemCount = 0;
        
        if (showArmor) {
            // Labels are looked up with the same index i used for armorInventory, so slot i always
            // gets slotNames[i].
            String[] slotNames = {"Boots", "Legs", "Chest", "Helmet"};
            for (int i = 3; i >= 0; i--) {
                ItemStack stack = mc.thePlayer.inventory.armorInventory[i];
                if (stack != null) {
                    itemCount++;
                    String text = getItemDetailedInfo(stack, slotNames[i]);
                    int width = (useCustomFont && customFont != null ? 
                        customFont.getStringWidth(text) : fr.getStringWidth(text));
                    maxWidth = Math.max(maxWidth, width);
                }
            }
        }
        
        if (showHeldItem && mc.thePlayer.getHeldItem() != null) {
            itemCount++;
            String text = getItemDetailedInfo(mc.thePlayer.getHeldItem(), "Hand");
            int width = (useCustomFont && customFont != null ? 
                customFont.getStringWidth(text) : fr.getStringWidth(text));
            maxWidth = Math.max(maxWidth, width);
        }
        
        // Example: four armor pieces and a held item with lineHeight 11 give 5 * 11 + 4 = 59.
        int totalHeight = itemCount * lineHeight + 4;
        int totalWidth = maxWidth + 4;
        
        if (itemCount > 0) {
            if (showBackground) {
                Gui.drawRect(x, y, x + totalWidth, y + totalHeight, applyAlpha(backgroundColor, backgroundAlpha));
            }
            if (showOutline) {
                int outlineAlpha = 0xFF000000 | (outlineColor & 0xFFFFFF);
                drawOutlineRect(x, y, x + totalWidth, y + totalHeight, outlineAlpha);
            }
        }
        
        currentY += 2;
        
        if (showArmor) {
            String[] slotNames = {"Boots", "Legs", "Chest", "Helmet"};
            for (int i = 3; i >= 0; i--) {
                ItemStack stack = mc.thePlayer.inventory.armorInventory[i];
                if (stack != null) {
                    String text = getItemDetailedInfo(stack, slotNames[i]);
                    if (useCustomFont && customFont != null) {
                        // On the custom-font path lines are drawn in defaultTextColor without
                        // shadow, whatever showShadow says.
                        customFont.drawString(text, x + 2, currentY, defaultTextColor);
                    } else {
                        if (showShadow) {
                            // Colours come from the § codes built by getItemDetailedInfo, so the
                            // base colour is white.
                            fr.drawStringWithShadow(text, x + 2, currentY, 0xFFFFFF);
                        } else {
                            fr.drawString(text, x + 2, currentY, 0xFFFFFF);
                        }
                    }
                    // The held item's line follows directly after the last armor line at this
                    // running y.
                    currentY += lineHeight;
                }
            }
        }
        
        if (showHeldItem) {
            ItemStack heldItem = mc.thePlayer.getHeldItem();
            if (heldItem != null) {
                String text = getItemDetailedInfo(heldItem, "Hand");
                if (useCustomFont && customFont != null) {
                    customFont.drawString(text, x + 2, currentY, defaultTextColor);
                } else {
                    if (showShadow) {
                        fr.drawStringWithShadow(text, x + 2, currentY, 0xFFFFFF);
                    } else {
                        fr.drawString(text, x + 2, currentY, 0xFFFFFF);
                    }
                }
            }
        }
    }
    
    /**
     * Draws a 16-pixel icon at (x, y) and, when durability applies, its text at x + 17, centred
     * vertically on the icon. Both horizontal and vertical layouts place their rows through this
     * method.
     */
    private void renderItemWithInfo(Minecraft mc, ItemStack stack, int x, int y) {
        if (showItemIcon) {
            GL11.glPushMatrix();
            // Item lighting and the depth test are on only while the icon is drawn and off again
            // afterwards, so the text and later rectangles draw unlit. render()'s attribute pop
            // restores everything else.
            RenderHelper.enableGUIStandardItemLighting();
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            itemRenderer.renderItemAndEffectIntoGUI(mc.fontRenderer, mc.getTextureManager(), stack, x, y);
            RenderHelper.disableStandardItemLighting();
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glPopMatrix();
        }
        
        if (showDurability && stack.isItemStackDamageable() && mc.fontRenderer != null) {
            int durability = stack.getMaxDamage() - stack.getItemDamage();
            int percentage = (int)((float)durability / stack.getMaxDamage() * 100);
            
            String text = showPercentage ? percentage + "%" : durability + "";
            // The colour follows the same percentage even when raw points are shown; see
            // getDurabilityColor.
            int color = getDurabilityColor(percentage);
            
            if (useCustomFont && customFont != null) {
                // Centres the text on the 16-pixel icon. With a font height of 9, (16-9)/2 = 3,
                // plus 1, draws at y + 4.
                int drawY = y + (16 - customFont.getHeight()) / 2 + 1;
                customFont.drawString(text, x + 17, drawY, color);
            } else {
                int drawY = y + (16 - mc.fontRenderer.FONT_HEIGHT) / 2 + 1;
                if (showShadow) {
                    mc.fontRenderer.drawStringWithShadow(text, x + 17, drawY, color);
                } else {
                    mc.fontRenderer.drawString(text, x + 17, drawY, color);
                }
            }
        }
    }
    
    /**
     * Width of a durability text in the font that renderItemWithInfo draws it with.
     */
    private int getTextWidth(Minecraft mc, String text) {
        return useCustomFont && customFont != null ? customFont.getStringWidth(text) : mc.fontRenderer.getStringWidth(text);
    }

    /**
     * Builds a "Slot: remaining/max (pct%)" line, or a fixed marker for items without durability.
     * The standard-font branch adds § colour codes with the same 30 and 60 cutoffs. Example: max
     * 200 with 50 damage gives "Helmet: 150/200 (75%)", coloured green.
     */
    private String getItemDetailedInfo(ItemStack stack, String slotName) {
        StringBuilder sb = new StringBuilder();
        if (useCustomFont && customFont != null) {
            sb.append(slotName).append(": ");
            if (stack.isItemStackDamageable()) {
                int durability = stack.getMaxDamage() - stack.getItemDamage();
                int maxDur = stack.getMaxDamage();
                // Float division, then truncation toward zero: 1 of 3 left is 33%.
                int percentage = (int)((float)durability / maxDur * 100);
                sb.append(durability).append("/").append(maxDur);
                sb.append(" (").append(percentage).append("%)");
            } else {
                sb.append("OK");
            }
        } else {
            sb.append("§7").append(slotName).append(": §f");
            if (stack.isItemStackDamageable()) {
                int durability = stack.getMaxDamage() - stack.getItemDamage();
                int maxDur = stack.getMaxDamage();
                int percentage = (int)((float)durability / maxDur * 100);
                
                String color = "§a";
                if (percentage < 30) color = "§c";
                else if (percentage < 60) color = "§e";
                
                sb.append(color).append(durability).append("§7/").append("§f").append(maxDur);
                sb.append(" §7(").append(color).append(percentage).append("%").append("§7)");
            } else {
                // Items with no durability get a check mark in green.
                sb.append("§a✓");
            }
        }
        return sb.toString();
    }
    
    /**
     * Example with colouring on: 45% is at least 30 but below 60, so the medium colour is
     * returned.
     */
    private int getDurabilityColor(int percentage) {
        if (!useColoredDurability) return defaultTextColor;
        if (percentage >= 60) return highDurabilityColor;
        if (percentage >= 30) return mediumDurabilityColor;
        return lowDurabilityColor;
    }
    
    /**
     * Draws four 1-pixel strips along the inside edges of the rectangle. Right and bottom are
     * exclusive, so the strips stay inside the same area as the background. The corners are
     * covered twice.
     */
    private void drawOutlineRect(int left, int top, int right, int bottom, int color) {
        Gui.drawRect(left, top, right, top + 1, color);
        Gui.drawRect(left, bottom - 1, right, bottom, color);
        Gui.drawRect(left, top, left + 1, bottom, color);
        Gui.drawRect(right - 1, top, right, bottom, color);
    }
    
    /**
     * Keeps the RGB of color and builds a new alpha byte from a 0 to 1 fraction. The shift keeps
     * only the low 8 bits of a, so values outside that range wrap and never spill into the RGB
     * bytes.
     */
    private int applyAlpha(int color, float alpha) {
        int a = (int)(alpha * 255);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    /**
     * Width and height in screen pixels, returned by calculateLayout.
     */
    private static class LayoutMetrics {
        int width;
        int height;
    }

    /**
     * Re-runs the current style's measuring pass without drawing, adds padding and multiplies by
     * scale. It reads the fields as last applied and does not call applySettings. With no
     * Minecraft, font or player it falls back to 100 by 20, scaled.
     */
    private LayoutMetrics calculateLayout(Minecraft mc) {
        LayoutMetrics metrics = new LayoutMetrics();
        if (mc == null || mc.fontRenderer == null || mc.thePlayer == null) {
            metrics.width = Math.round(100f * scale);
            metrics.height = Math.round(20f * scale);
            return metrics;
        }

        FontRenderer fr = mc.fontRenderer;
        switch (currentStyle) {
            case HORIZONTAL: {
                int totalWidth = 0;
                int height = 16;
                int textHeight = useCustomFont && customFont != null ? customFont.getHeight() : fr.FONT_HEIGHT;
                height = Math.max(height, textHeight);

                if (showArmor) {
                    for (int i = 3; i >= 0; i--) {
                        ItemStack stack = mc.thePlayer.inventory.armorInventory[i];
                        if (stack != null) {
                            totalWidth += 16;
                            if (showDurability && stack.isItemStackDamageable()) {
                                int durability = stack.getMaxDamage() - stack.getItemDamage();
                                int percentage = (int)((float)durability / stack.getMaxDamage() * 100);
                                String text = showPercentage ? percentage + "%" : durability + "";
                                totalWidth += getTextWidth(mc, text) + 4;
                            } else {
                                totalWidth += 2;
                            }
                        }
                    }
                }

                if (showHeldItem) {
                    ItemStack heldItem = mc.thePlayer.getHeldItem();
                    if (heldItem != null) {
                        totalWidth += 20;
                        if (showDurability && heldItem.isItemStackDamageable()) {
                            int durability = heldItem.getMaxDamage() - heldItem.getItemDamage();
                            int percentage = (int)((float)durability / heldItem.getMaxDamage() * 100);
                            String text = showPercentage ? percentage + "%" : durability + "";
                            totalWidth += getTextWidth(mc, text) + 4;
                        }
                    }
                }

                // A minimum width of 20 keeps a box even with no items. The +4 is 2 pixels of
                // padding on every side; at scale 1.5 a height of 16 becomes Math.round(30) =
                // 30.
                metrics.width = Math.round((Math.max(totalWidth, 20) + 4) * scale);
                metrics.height = Math.round((height + 4) * scale);
                break;
            }
            case VERTICAL: {
                int itemCount = 0;
                int maxWidth = 16;
                if (showArmor) {
                    for (int i = 3; i >= 0; i--) {
                        ItemStack stack = mc.thePlayer.inventory.armorInventory[i];
                        if (stack != null) {
                            itemCount++;
                            if (showDurability && stack.isItemStackDamageable()) {
                                int durability = stack.getMaxDamage() - stack.getItemDamage();
                                int percentage = (int)((float)durability / stack.getMaxDamage() * 100);
                                String text = showPercentage ? percentage + "%" : durability + "";
                                maxWidth = Math.max(maxWidth, 16 + getTextWidth(mc, text) + 4);
                            }
                        }
                    }
                }

                if (showHeldItem && mc.thePlayer.getHeldItem() != null) {
                    itemCount++;
                    ItemStack heldItem = mc.thePlayer.getHeldItem();
                    if (showDurability && heldItem.isItemStackDamageable()) {
                        int durability = heldItem.getMaxDamage() - heldItem.getItemDamage();
                        int percentage = (int)((float)durability / heldItem.getMaxDamage() * 100);
                        String text = showPercentage ? percentage + "%" : durability + "";
                        maxWidth = Math.max(maxWidth, 16 + getTextWidth(mc, text) + 4);
                    }
                }

                // The 2-pixel gap before the held item fits inside its 18-pixel row, and one
                // 18-pixel row is reserved when there are no items. Four armor pieces and a held
                // item give 5*18 = 90, then 92 after the +2 below.
                int totalHeight = itemCount > 0 ? itemCount * 18 : 18;
                // The +4 covers the 2-pixel margins on both sides.
                metrics.width = Math.round((maxWidth + 4) * scale);
                metrics.height = Math.round((totalHeight + 2) * scale);
                break;
            }
            case COMPACT: {
                int totalArmor = 0;
                int armorPieces = 0;
                int worstDurability = 100;

                for (int i = 0; i < 4; i++) {
                    ItemStack stack = mc.thePlayer.inventory.armorInventory[i];
                    if (stack != null && stack.getItem() instanceof ItemArmor) {
                        ItemArmor armor = (ItemArmor) stack.getItem();
                        totalArmor += armor.damageReduceAmount;
                        armorPieces++;

                        if (stack.isItemStackDamageable()) {
                            int durability = stack.getMaxDamage() - stack.getItemDamage();
                            int percentage = (int)((float)durability / stack.getMaxDamage() * 100);
                            if (percentage < worstDurability) {
                                worstDurability = percentage;
                            }
                        }
                    }
                }

                String text;
                if (useCustomFont && customFont != null) {
                    text = "Armor: " + totalArmor;
                    if (showDurability && worstDurability < 100) {
                        text += " " + worstDurability + "%";
                    }
                    // Measured on the same string renderCompact builds for this font, so the
                    // reported size matches what is drawn.
                    metrics.width = Math.round((customFont.getStringWidth(text) + 4) * scale);
                    metrics.height = Math.round((customFont.getHeight() + 4) * scale);
                } else {
                    text = "§7Armor: §f" + totalArmor;
                    if (showDurability && worstDurability < 100) {
                        String durColor = "§a";
                        if (worstDurability < 30) durColor = "§c";
                        else if (worstDurability < 60) durColor = "§e";
                        text += " " + durColor + worstDurability + "%";
                    }
                    metrics.width = Math.round((fr.getStringWidth(text) + 4) * scale);
                    metrics.height = Math.round((fr.FONT_HEIGHT + 4) * scale);
                }
                break;
            }
            // Handles DETAILED, the only remaining constant.
            default: {
                int lineHeight = useCustomFont && customFont != null ? customFont.getHeight() + 2 : fr.FONT_HEIGHT + 2;
                int maxWidth = 0;
                int itemCount = 0;
                if (showArmor) {
                    String[] slotNames = {"Boots", "Legs", "Chest", "Helmet"};
                    for (int i = 3; i >= 0; i--) {
                        ItemStack stack = mc.thePlayer.inventory.armorInventory[i];
                        if (stack != null) {
                            itemCount++;
                            String text = getItemDetailedInfo(stack, slotNames[i]);
                            int width = useCustomFont && customFont != null ? customFont.getStringWidth(text) : fr.getStringWidth(text);
                            maxWidth = Math.max(maxWidth, width);
                        }
                    }
                }

                if (showHeldItem && mc.thePlayer.getHeldItem() != null) {
                    itemCount++;
                    String text = getItemDetailedInfo(mc.thePlayer.getHeldItem(), "Hand");
                    int width = useCustomFont && customFont != null ? customFont.getStringWidth(text) : fr.getStringWidth(text);
                    maxWidth = Math.max(maxWidth, width);
                }

                metrics.width = Math.round((maxWidth + 4) * scale);
                // At least one line is reserved, so an empty panel still reports lineHeight + 4,
                // scaled.
                metrics.height = Math.round((Math.max(itemCount, 1) * lineHeight + 4) * scale);
                break;
            }
        }

        return metrics;
    }

    public int getWidth(Minecraft mc) {
        // Every call recomputes the whole layout; calling getWidth and getHeight together measures
        // twice.
        return calculateLayout(mc).width;
    }

    public int getHeight(Minecraft mc) {
        return calculateLayout(mc).height;
    }

    public String getCurrentStyleName() {
        // Produces the same names that applySettings passes to valueOf.
        return currentStyle.name();
    }
    
    public String getCurrentTextColorName() {
        // The reverse of getColorFromName for its ten colours. Any other value reports "WHITE".
        switch (defaultTextColor) {
            case 0xFFFFFF: return "WHITE";
            case 0xFF5555: return "RED";
            case 0x55FF55: return "GREEN";
            case 0x5555FF: return "BLUE";
            case 0xFFFF55: return "YELLOW";
            case 0x55FFFF: return "AQUA";
            case 0xFFAA00: return "GOLD";
            case 0xAAAAAA: return "GRAY";
            case 0xAA0000: return "DARK_RED";
            case 0x00AA00: return "DARK_GREEN";
            default: return "WHITE";
        }
    }
    
    public int getColorFromNameForSettings(String colorName) {
        // Exposes the private name lookup to code outside the class, with the same
        // case-insensitive matching and white fallback.
        return getColorFromName(colorName);
    }
    
    // Переключение на следующий стиль по кругу
    public void nextStyle() {
        // DETAILED wraps to HORIZONTAL through the modulo. The next applySettings replaces this
        // value if a "Style" MODE entry exists and was not updated.
        DisplayStyle[] styles = DisplayStyle.values();
        int nextIndex = (currentStyle.ordinal() + 1) % styles.length;
        currentStyle = styles[nextIndex];
    }
}
