/*
 * Draws the local player's four armor slots as an on-screen overlay in one of seven layouts. draw
 * is the entry point: it returns early when the module is disabled or there is no player,
 * refreshes background settings from ModuleSettings, and saves GL matrix and attribute state. It
 * then hands off to the layout method for currentStyle and restores that state even if the layout
 * throws. Every layout walks armorInventory from index 3 down to 0 and shares the helpers for
 * icons, durability text, percentages, colors and bars. Layouts store their box size in width and
 * height only when a background is drawn, and getWidth and getHeight report those values.
 */
package net.minecraft.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.item.ItemStack;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * ArmorHUD Module - Отображение информации о броне на HUD
 */
public class ArmorHUDModule {
    
    /**
     * Single shared instance; the constructor is private, so callers reach the module only through
     * this field.
     */
    public static ArmorHUDModule instance = new ArmorHUDModule();
    
    // Состояние модуля
    public boolean isEnabled = false;
    
    // Позиция HUD
    public int posX = 5;
    /**
     * Top-left point, in scaled GUI pixels, of the first armor item; every layout starts its
     * background two pixels up and left of it.
     */
    public int posY = 100;
    
    // Стили отображения
    public enum DisplayStyle {
        HORIZONTAL,      // Горизонтально - все предметы в ряд
        VERTICAL,        // Вертикально - все предметы в столбик
        COMPACT,         // Компактно - текстовые строки с прочностью
        DETAILED,        // Детально - иконка, процент и полная прочность
        MINIMAL,         // Минималистично - только полоски прочности
        ICONS_ONLY,      // Только иконки без текста
        PERCENTAGE       // Проценты прочности
    }
    
    /**
     * Chosen layout; draw switches on it and nextStyle cycles it in declaration order.
     */
    public DisplayStyle currentStyle = DisplayStyle.HORIZONTAL;
    
    // Настройки отображения
    public boolean showBackground = true;
    /**
     * Multiplied by 255 and truncated into the top byte of backgroundColor in applySettings, so
     * 0.5 gives 127 (0x7F).
     */
    public float backgroundAlpha = 0.5f;
    /**
     * ARGB value passed straight to Gui.drawRect; it keeps this default until applySettings meets
     * a Background Color setting.
     */
    public int backgroundColor = 0x90000000; // Черный с прозрачностью
    public boolean showDurability = true;
    public boolean showPercentage = true;
    public boolean showDurabilityBar = true;
    public boolean hideFullDurability = false;
    public int textColor = 0xffffff;
    
    // Размеры
    private int width = 0;
    /**
     * Last box size set by a layout; width starts at 0 so getWidth falls back to 80, and height
     * starts at 20.
     */
    private int height = 20;
    
    // Рендеринг
    private static RenderItem itemRenderer = new RenderItem();
    
    private ArmorHUDModule() {}
    
    /**
     * Применение настроек из ModuleSettings
     */
    private void applySettings() {
        // Runs on every frame from draw and matches settings by exact name. Background Color uses
        // backgroundAlpha as it stands at that moment, so if Background Alpha comes later in the
        // list, a new alpha reaches the color only on the next frame.
        for (ModuleSettings.Setting setting : ModuleSettings.getSettingsByMod("ArmorHUD")) {
            if (setting.name.equals("Show Background")) {
                showBackground = setting.checkValue;
            } else if (setting.name.equals("Background Alpha")) {
                backgroundAlpha = (float) setting.sliderValue;
            } else if (setting.name.equals("Background Color")) {
                // Цвет из настройки с альфой из backgroundAlpha
                if (setting.colorValue != 0) {
                    // Packs the alpha over the setting's RGB bytes: with alpha 0.5 and colorValue
                    // 0x3366CC the result is 0x7F3366CC.
                    backgroundColor = ((int)(backgroundAlpha * 255) << 24) | 
                                    ((setting.colorValue >> 16 & 0xFF) << 16) |
                                    ((setting.colorValue >> 8 & 0xFF) << 8) |
                                    (setting.colorValue & 0xFF);
                } else {
                    // A color of 0 leaves only the alpha byte, giving black at the chosen
                    // transparency.
                    backgroundColor = ((int)(backgroundAlpha * 255) << 24) | 0; // Черный
                }
            }
        }
    }
    
    /**
     * Отрисовка HUD
     */
    public void draw(Minecraft mc, ScaledResolution resolution) {
        if (!isEnabled) {
            return;
        }
        
        if (mc.thePlayer == null) {
            return;
        }
        
        // Применяем настройки перед отрисовкой
        applySettings();
        
        // Pushing the full attribute set lets a layout change lighting, blending and color; the
        // finally block pops both, in reverse order.
        GL11.glPushMatrix();
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        
        try {
            switch (currentStyle) {
                case HORIZONTAL:
                    drawHorizontal(mc);
                    break;
                    
                case VERTICAL:
                    drawVertical(mc);
                    break;
                    
                case COMPACT:
                    drawCompact(mc);
                    break;
                    
                case DETAILED:
                    drawDetailed(mc);
                    break;
                    
                case MINIMAL:
                    drawMinimal(mc);
                    break;
                    
                case ICONS_ONLY:
                    drawIconsOnly(mc);
                    break;
                    
                case PERCENTAGE:
                    drawPercentage(mc);
                    break;
            }
        } catch (Exception e) {
            // An exception from a layout is only printed, so it does not propagate to the caller
            // of draw.
            e.printStackTrace();
        } finally {
            GL11.glPopAttrib();
            GL11.glPopMatrix();
            // Leaves the current color as opaque white for whatever is drawn after the HUD.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }
    
    /**
     * Горизонтальное отображение
     */
    private void drawHorizontal(Minecraft mc) {
        int x = posX;
        int y = posY;
        int spacing = 20;
        
        if (showBackground) {
            // Four slots of 20 pixels plus 4 gives 84, so the box spans x-2 to x+84 and y-2 to
            // y+20.
            int totalWidth = spacing * 4 + 4;
            this.width = totalWidth;
            this.height = 20;
            Gui.drawRect(x - 2, y - 2, x + totalWidth, y + 20, backgroundColor);
        }
        
        // Отрисовываем все 4 предмета брони (от шлема слева)
        for (int i = 3; i >= 0; i--) {
            // Slot 3 (the helmet) is drawn leftmost. The offset comes from the slot index, so an
            // empty slot leaves a gap instead of shifting later items.
            ItemStack armorStack = mc.thePlayer.inventory.armorInventory[i];
            
            if (armorStack != null) {
                drawArmorPiece(mc, armorStack, x + (3 - i) * spacing, y);
            }
        }
    }
    
    /**
     * Вертикальное отображение
     */
    private void drawVertical(Minecraft mc) {
        int x = posX;
        int y = posY;
        int spacing = 20;
        
        if (showBackground) {
            this.width = 20;
            // 80 + 4 = 84 pixels tall; items sit at y, y+20, y+40 and y+60.
            int totalHeight = spacing * 4 + 4;
            this.height = totalHeight;
            Gui.drawRect(x - 2, y - 2, x + 20, y + totalHeight, backgroundColor);
        }
        
        // Вертикально от шлема наверху
        for (int i = 3; i >= 0; i--) {
            ItemStack armorStack = mc.thePlayer.inventory.armorInventory[i];
            
            if (armorStack != null) {
                drawArmorPiece(mc, armorStack, x, y + (3 - i) * spacing);
            }
        }
    }
    
    /**
     * Компактное отображение
     */
    private void drawCompact(Minecraft mc) {
        int x = posX;
        int y = posY;
        int lineHeight = 10;
        
        String[] names = {"§7Helmet:", "§7Chest:", "§7Legs:", "§7Boots:"};
        
        // Ширина самой длинной строки
        int maxWidth = 0;
        // First pass only measures the widest line, so the background can be sized to fit the text
        // before any text is drawn over it.
        for (int i = 3; i >= 0; i--) {
            ItemStack armorStack = mc.thePlayer.inventory.armorInventory[i];
            if (armorStack != null) {
                // names[3 - i] maps slot 3 to Helmet, down to slot 0 to Boots.
                String text = names[3 - i] + " " + getDurabilityText(armorStack);
                int width = mc.fontRenderer.getStringWidth(text);
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
        }
        
        if (showBackground) {
            this.width = maxWidth + 8;
            this.height = lineHeight * 4 + 4;
            Gui.drawRect(x - 2, y - 2, x + maxWidth + 8, y + lineHeight * 4 + 4, backgroundColor);
        }
        
        for (int i = 3; i >= 0; i--) {
            ItemStack armorStack = mc.thePlayer.inventory.armorInventory[i];
            
            if (armorStack != null) {
                String text = names[3 - i] + " " + getDurabilityText(armorStack);
                int durabilityColor = getDurabilityColor(armorStack);
                
                mc.fontRenderer.drawStringWithShadow(text, x + 2, y, durabilityColor);
            }
            
            // y advances even for an empty slot, so each piece keeps a fixed 10-pixel row.
            y += lineHeight;
        }
    }
    
    /**
     * Детальное отображение
     */
    private void drawDetailed(Minecraft mc) {
        int x = posX;
        int y = posY;
        int lineHeight = 18;
        
        if (showBackground) {
            // Width is fixed at 100 rather than measured from the text; height is four rows of 18
            // plus 4, which is 76.
            this.width = 100;
            this.height = lineHeight * 4 + 4;
            Gui.drawRect(x - 2, y - 2, x + 100, y + lineHeight * 4 + 4, backgroundColor);
        }
        
        for (int i = 3; i >= 0; i--) {
            ItemStack armorStack = mc.thePlayer.inventory.armorInventory[i];
            
            if (armorStack != null) {
                // Иконка
                drawItemStack(armorStack, x + 2, y);
                
                // Текст с прочностью
                String durability = getDurabilityPercentage(armorStack) + "% §7(" + getDurabilityText(armorStack) + ")";
                int color = getDurabilityColor(armorStack);
                
                // Text sits 22 pixels right of the icon and 4 down, reading for example 72%
                // followed by a gray (263/363).
                mc.fontRenderer.drawStringWithShadow(durability, x + 22, y + 4, color);
            }
            
            y += lineHeight;
        }
    }
    
    /**
     * Минималистичное отображение
     */
    private void drawMinimal(Minecraft mc) {
        int x = posX;
        int y = posY;
        // Each row is a 4-pixel bar plus 8 pixels of gap, 12 in all, so four rows make a 48-pixel
        // box.
        int barWidth = 50;
        int barHeight = 4;
        int spacing = 8;
        
        if (showBackground) {
            this.width = barWidth + 4;
            this.height = (barHeight + spacing) * 4;
            Gui.drawRect(x - 2, y - 2, x + barWidth + 4, y + (barHeight + spacing) * 4, backgroundColor);
        }
        
        for (int i = 3; i >= 0; i--) {
            ItemStack armorStack = mc.thePlayer.inventory.armorInventory[i];
            
            if (armorStack != null) {
                // Только полоска прочности
                drawDurabilityBar(armorStack, x, y, barWidth, barHeight);
            }
            
            y += barHeight + spacing;
        }
    }
    
    /**
     * Только иконки
     */
    private void drawIconsOnly(Minecraft mc) {
        int x = posX;
        int y = posY;
        int spacing = 18;
        
        if (showBackground) {
            // 18 * 4 + 4 = 76 wide and 18 tall; icons sit 18 apart, closer than the 20 used by the
            // horizontal layout.
            this.width = spacing * 4 + 4;
            this.height = 18;
            Gui.drawRect(x - 2, y - 2, x + spacing * 4 + 4, y + 18, backgroundColor);
        }
        
        for (int i = 3; i >= 0; i--) {
            ItemStack armorStack = mc.thePlayer.inventory.armorInventory[i];
            
            if (armorStack != null) {
                drawItemStack(armorStack, x + (3 - i) * spacing, y);
            }
        }
    }
    
    /**
     * Только проценты
     */
    private void drawPercentage(Minecraft mc) {
        int x = posX;
        int y = posY;
        int spacing = 18;
        
        if (showBackground) {
            // The 20 extra pixels past the icon row give the last percentage label room, for a
            // 92-pixel box.
            this.width = spacing * 4 + 20;
            this.height = 18;
            Gui.drawRect(x - 2, y - 2, x + spacing * 4 + 20, y + 18, backgroundColor);
        }
        
        for (int i = 3; i >= 0; i--) {
            ItemStack armorStack = mc.thePlayer.inventory.armorInventory[i];
            
            if (armorStack != null) {
                int offsetX = (3 - i) * spacing;
                
                // Иконка
                drawItemStack(armorStack, x + offsetX, y);
                
                // Процент
                String percentage = getDurabilityPercentage(armorStack) + "%";
                int color = getDurabilityColor(armorStack);
                
                // Drawn without shadow just below the icon at y+12, one pixel in from the icon's
                // left edge.
                mc.fontRenderer.drawString(percentage, x + offsetX + 1, y + 12, color, false);
            }
        }
    }
    
    /**
     * Отрисовка одного предмета брони
     */
    private void drawArmorPiece(Minecraft mc, ItemStack stack, int x, int y) {
        // Shared by the horizontal and vertical layouts. It draws the icon first and then, when
        // showDurability is set, the current/max text over the lower part of the slot with shadow.
        drawItemStack(stack, x, y);
        
        if (showDurability) {
            String durabilityText = getDurabilityText(stack);
            int durabilityColor = getDurabilityColor(stack);
            
            mc.fontRenderer.drawString(durabilityText, x + 1, y + 12, durabilityColor, true);
        }
    }
    
    /**
     * Отрисовка предмета
     */
    private void drawItemStack(ItemStack stack, int x, int y) {
        // Rescale-normal and GUI item lighting are switched on only around this one render and off
        // again afterwards, so text and rectangles drawn later are not lit.
        GL11.glPushMatrix();
        GL11.glEnable(GL12.GL_RESCALE_NORMAL);
        RenderHelper.enableGUIStandardItemLighting();
        
        itemRenderer.renderItemAndEffectIntoGUI(Minecraft.getMinecraft().fontRenderer, 
                                               Minecraft.getMinecraft().getTextureManager(), stack, x, y);
        
        RenderHelper.disableStandardItemLighting();
        GL11.glDisable(GL12.GL_RESCALE_NORMAL);
        GL11.glPopMatrix();
    }
    
    /**
     * Отрисовка полоски прочности
     */
    private void drawDurabilityBar(ItemStack stack, int x, int y, int width, int height) {
        // Fraction of durability left: max 363 and damage 100 give 263 / 363 ≈ 0.72, so the filled
        // width is (int)(50 * 0.72) = 36 of 50 pixels.
        int maxDurability = stack.getMaxDamage();
        float durabilityPercent = maxDurability > 0 ? (float) (maxDurability - stack.getItemDamage()) / maxDurability : 1.0F;
        
        // Фон
        Gui.drawRect(x, y, x + width, y + height, 0xFF333333);
        
        // Заполненная часть
        int filledWidth = (int) (width * durabilityPercent);
        int barColor = getDurabilityColorInt(stack);
        // The fill goes over the dark gray track, and the four one-pixel black edges come after
        // it, so the outline stays on top of the fill.
        Gui.drawRect(x, y, x + filledWidth, y + height, barColor);
        
        // Обводка
        Gui.drawRect(x, y, x + width, y + 1, 0xFF000000);
        Gui.drawRect(x, y + height - 1, x + width, y + height, 0xFF000000);
        Gui.drawRect(x, y, x + 1, y + height, 0xFF000000);
        Gui.drawRect(x + width - 1, y, x + width, y + height, 0xFF000000);
    }
    
    /**
     * Получить текст прочности (абсолютное значение)
     */
    private String getDurabilityText(ItemStack stack) {
        // Remaining uses over the maximum, for example 263/363.
        int maxDurability = stack.getMaxDamage();
        int currentDurability = maxDurability - stack.getItemDamage();
        return maxDurability > 0 ? currentDurability + "/" + maxDurability : "OK";
    }
    
    /**
     * Получить процент прочности
     */
    private int getDurabilityPercentage(ItemStack stack) {
        int maxDurability = stack.getMaxDamage();
        if (maxDurability <= 0) {
            return 100;
        }
        // Float division, then truncation toward zero: 263 / 363 * 100 = 72.45 gives 72.
        return (int) ((float) (maxDurability - stack.getItemDamage()) / maxDurability * 100);
    }
    
    /**
     * Получить цвет текста прочности
     */
    private int getDurabilityColor(ItemStack stack) {
        // Thresholds are strict, so exactly 75 is yellow, 50 is orange and 25 is red. The result
        // is RGB without an alpha byte and is used for text.
        int percent = getDurabilityPercentage(stack);
        
        if (percent > 75) {
            return 0x55FF55; // Зеленый
        } else if (percent > 50) {
            return 0xFFFF55; // Желтый
        } else if (percent > 25) {
            return 0xFFAA00; // Оранжевый
        } else {
            return 0xFF5555; // Красный
        }
    }
    
    /**
     * Получить цвет ARGB для полоски
     */
    private int getDurabilityColorInt(ItemStack stack) {
        // Same bands as getDurabilityColor, but with alpha 0xFF, because Gui.drawRect takes a full
        // ARGB value.
        int percent = getDurabilityPercentage(stack);
        
        if (percent > 75) {
            return 0xFF55FF55; // Зеленый
        } else if (percent > 50) {
            return 0xFFFFFF55; // Желтый
        } else if (percent > 25) {
            return 0xFFFFAA00; // Оранжевый
        } else {
            return 0xFFFF5555; // Красный
        }
    }
    
    /**
     * Переключить стиль отображения
     */
    public void nextStyle() {
        DisplayStyle[] styles = DisplayStyle.values();
        // Wraps with modulo, so PERCENTAGE is followed by HORIZONTAL again.
        currentStyle = styles[(currentStyle.ordinal() + 1) % styles.length];
    }
    
    /**
     * Получить название текущего стиля
     */
    public String getCurrentStyleName() {
        return currentStyle.name();
    }
    
    /**
     * Получить ширину HUD
     */
    public int getWidth() {
        // Falls back to 80 until some layout has drawn a background and stored a width.
        return width > 0 ? width : 80;
    }
    
    /**
     * Получить высоту HUD
     */
    public int getHeight() {
        // Height of the last background drawn, or the initial 20.
        return height;
    }
    
    /**
     * Отрисовка (для вызова из UI)
     */
    public void render() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getMinecraft();
        if (mc != null) {
            // The resolution comes from GuiClickUI; draw passes it along but does not read it.
            ScaledResolution resolution = net.minecraft.client.GuiClickUI.getScaledResolution();
            draw(mc, resolution);
        }
    }
}
