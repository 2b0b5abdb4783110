/*
 * Counts potions with a healing effect across the player's inventory and draws that count as a HUD
 * element in one of six styles. Each render call first copies values from ModuleSettings into the
 * public style fields, then sums the matching stacks and works out a position: a default anchor
 * right of the screen centre, or an explicit posX/posY. It then dispatches on currentStyle inside
 * a pushed GL matrix that is scaled when scale is not 1. lastPotionCount is shared state: render
 * stores the real count, the empty preview sets it to 13 for the duration of the draw, and the
 * text styles take their colour from it. getWidth and getHeight report scaled sizes from fixed
 * sample text ("64") rather than the live count.
 */
package net.minecraft.client;

import java.util.List;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.ItemPotion;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * 药水计数器
 */
public class PotionCounterModule {
    
    /**
     * Single shared instance; the constructor is private, so all callers use this object and its
     * public fields.
     */
    public static PotionCounterModule instance = new PotionCounterModule();
    
    /**
     * 显示样式模式
     */
    public enum DisplayStyle {
        ICON,      // 图标
        ICON_ONLY, // 仅图标
        POT_TEXT,  // 文本样式 "Pot:5"
        POT_BRACKET, // 括号样式 "Pot[5]"
        POT_EQUALS, // 等号样式 "Pot = 5"
        COUNT_ONLY  // 仅数字
    }
    
    // 开关
    public boolean isEnabled = false;
    
    // 渲染位置
    public int posX = -1;  // -1表示使用默认位置
    /**
     * Read only when posX is not -1; a posY of -1 on its own does not select the default position.
     */
    public int posY = -1;
    
    // 客户端配置（offsetX/offsetY 是默认位置的偏移）
    public int offsetX = 8;
    public int offsetY = 0;
    public boolean showBackground = true;
    public boolean showOutline = false;
    /**
     * Only the low 24 RGB bits are used; the outline is always drawn fully opaque.
     */
    public int outlineColor = 0xFFFFFF;
    public float backgroundAlpha = 0.5f;
    /**
     * Scaling is applied around the element's top-left corner, so changing it grows the element
     * right and down without moving its anchor.
     */
    public float scale = 1.0f;
    
    // 显示模式
    public DisplayStyle currentStyle = DisplayStyle.ICON;
    
    // 渲染项目
    private static RenderItem itemRenderer = new RenderItem();
    
    // 游戏状态
    private int lastPotionCount = 0;
    
    private PotionCounterModule() {}
    
    /**
     * 主渲染方法
     */
    public void render(Minecraft mc, ScaledResolution sr) {
        if (!isEnabled) return;
        if (mc.thePlayer == null) return;
        if (mc.theWorld == null) return;
        
        // 应用ModuleSettings中的设置
        applySettings();
        
        // 计算药水数量
        int potionCount = countHealthPotions(mc.thePlayer.inventory);
        
        // 如果没有药水，不显示
        if (potionCount == 0) {
            // Reset so getCurrentPotionCount reports 0 rather than the last non-zero count once
            // all potions are gone.
            lastPotionCount = 0;
            return;
        }
        
        // Must be set before drawing, because renderTextStyle colours text from this field, not
        // from its count argument.
        lastPotionCount = potionCount;
        
        // 计算渲染位置
        int[] renderPos = getRenderPosition(sr);
        
        // 渲染计数器
        renderPotionCounter(mc, renderPos[0], renderPos[1], potionCount);
    }

    /**
     * 渲染一个预览（仅当没有药水时）
     */
    public void renderEmptyPreview(Minecraft mc, ScaledResolution sr) {
        if (!isEnabled) return;
        if (mc == null || sr == null) return;
        if (mc.thePlayer == null || mc.theWorld == null) return;

        // 应用设置，保证颜色/样式正确
        applySettings();

        // 只有在没有药水时才显示预览
        int realCount = countHealthPotions(mc.thePlayer.inventory);
        // This preview and render never both draw in the same frame: one needs a count of zero and
        // the other a count above zero.
        if (realCount > 0) return; // 有药水时不显示预览

        // 用一个临时值（示例值 13）来显示图标/样式并使用常规颜色
        int cachedLast = lastPotionCount;
        // 13 is the lowest count getCountColor maps to white, so the preview uses the normal
        // colour; the finally block restores the real value even if drawing throws.
        lastPotionCount = 13;
        try {
            int[] renderPos = getRenderPosition(sr);
            renderPotionCounter(mc, renderPos[0], renderPos[1], lastPotionCount);
        } finally {
            lastPotionCount = cachedLast;
        }
    }
    
    /**
     * 应用ModuleSettings中的设置
     */
    private void applySettings() {
        // Runs on every render, so any matching setting overwrites direct writes to these public
        // fields; offsets and posX/posY are never touched here.
        Iterable<ModuleSettings.Setting> settings = ModuleSettings.getSettingsByMod("PotionCounter");
        
        for (ModuleSettings.Setting setting : settings) {
            if (setting.name.equals("Style") && setting.type == ModuleSettings.SettingType.MODE) {
                // 将设置中的模式名转换为本地的DisplayStyle
                try {
                    // valueOf throws for a mode name with no matching constant (or null), and the
                    // catch then falls back to ICON.
                    DisplayStyle selectedStyle = DisplayStyle.valueOf(setting.currentMode);
                    currentStyle = selectedStyle;
                } catch (Exception e) {
                    currentStyle = DisplayStyle.ICON;
                }
            } else if (setting.name.equals("Show Background")) {
                showBackground = setting.checkValue;
            } else if (setting.name.equals("Outline")) {
                showOutline = setting.checkValue;
            } else if (setting.name.equals("Outline Color") && setting.type == ModuleSettings.SettingType.COLOR) {
                outlineColor = setting.colorValue;
            } else if (setting.name.equals("Background Alpha")) {
                // The slider value is stored as is; getBackgroundColor clamps it to 0..1 later.
                backgroundAlpha = (float) setting.sliderValue;
            } else if (setting.name.equals("Scale")) {
                scale = (float) setting.sliderValue;
            }
        }
    }
    
    /**
     * 计算渲染位置
     */
    public int[] getRenderPosition(ScaledResolution sr) {
        int screenWidth = sr.getScaledWidth();
        int screenHeight = sr.getScaledHeight();
        
        int centerX = screenWidth / 2;
        int centerY = 0;
        
        // 获取HUD位置设置
        boolean hudPosition = false;
        try {
            // Any failure reading the flag counts as false, which selects the bottom anchor.
            hudPosition = Minecraft.HUD_POSITION;
        } catch (Throwable e) {
            hudPosition = false;
        }
        
        if (hudPosition) {
            centerY = 0;
        } else {
            // Example: a scaled height of 240 gives an anchor row of 218.
            centerY = screenHeight - 22;
        }
        
        int x, y;
        // 默认位置：屏幕中心右侧加上偏移
        if (posX == -1) {
            // Example: scaled width 427 gives centerX 213, so with offsetX 8 the element starts at
            // x = 213 + 72 + 16 + 8 = 309.
            x = centerX + 72 + 16 + offsetX;
            y = centerY + offsetY;
        } else {
            // 自定义位置
            x = posX;
            y = posY;
        }
        return new int[]{x, y};
    }
    
    /**
     * 渲染药水计数器
     */
    private void renderPotionCounter(Minecraft mc, int x, int y, int count) {
        GL11.glPushMatrix();
        
        // 应用缩放
        if (scale != 1.0f) {
            // Translating to (x,y), scaling, then translating back scales about that corner; at
            // scale 2 a point at x+10 is drawn at x+20 while (x,y) stays fixed.
            GL11.glTranslatef(x, y, 0);
            GL11.glScalef(scale, scale, 1);
            GL11.glTranslatef(-x, -y, 0);
        }
        
        // 基础设置
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        
        // Every DisplayStyle constant has a case, so there is no default branch.
        switch (currentStyle) {
            case ICON:
                renderIconStyle(mc, x, y, count);
                break;
            case ICON_ONLY:
                renderIconOnlyStyle(mc, x, y, count);
                break;
            case POT_TEXT:
                renderTextStyle(mc, x, y, "Pot:" + count);
                break;
            case POT_BRACKET:
                renderTextStyle(mc, x, y, "Pot[" + count + "]");
                break;
            case POT_EQUALS:
                renderTextStyle(mc, x, y, "Pot = " + count);
                break;
            case COUNT_ONLY:
                renderTextStyle(mc, x, y, String.valueOf(count));
                break;
        }
        
        // Blending is switched off here whatever its earlier state was; push/pop restores only the
        // matrix, not GL flags or colour.
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glPopMatrix();
    }
    
    /**
     * 图标样式
     */
    private void renderIconStyle(Minecraft mc, int x, int y, int count) {
        // 渲染背景
        if (showBackground) {
            // Background is a 24x24 square from (x-1,y-1); its colour is black with the configured
            // alpha.
            Gui.drawRect(x - 1, y - 1, x + 23, y + 23, getBackgroundColor());
        }
        
        // 渲染物品栏
        mc.getTextureManager().bindTexture(new ResourceLocation("textures/gui/widgets.png"));
        // Draws the 24x24 region at pixel (0,22) of widgets.png over the same square as the
        // background.
        drawTexturedModalRect(x - 1, y - 1, 0, 22, 24, 24);
        
        // 渲染药水
        ItemStack potion = createHealthPotion();
        if (potion != null) {
            // Rescale-normal and GUI item lighting are switched on only around the item draw and
            // switched off again right after.
            GL11.glEnable(GL12.GL_RESCALE_NORMAL);
            RenderHelper.enableGUIStandardItemLighting();
            
            // A 16-pixel item at x+3 leaves 4 pixels on each side of the 24-pixel square, centring
            // it.
            itemRenderer.renderItemAndEffectIntoGUI(mc.fontRenderer, mc.getTextureManager(), potion, x + 3, y + 3);
            
            // 根据数量设置颜色
            if (count > 1) {
                int countColor = getCountColor(count);
                renderColoredItemCount(mc.fontRenderer, x + 3, y + 3, String.valueOf(count), countColor);
            }
            
            RenderHelper.disableStandardItemLighting();
            GL11.glDisable(GL12.GL_RESCALE_NORMAL);
        }
    }
    
    /**
     * 仅图标样式
     */
    private void renderIconOnlyStyle(Minecraft mc, int x, int y, int count) {
        ItemStack potion = createHealthPotion();
        if (potion != null) {
            GL11.glEnable(GL12.GL_RESCALE_NORMAL);
            RenderHelper.enableGUIStandardItemLighting();
            
            // Draws at (x,y) with no background, frame or outline, whatever showBackground and
            // showOutline say.
            itemRenderer.renderItemAndEffectIntoGUI(mc.fontRenderer, mc.getTextureManager(), potion, x, y);
            
            if (count > 1) {
                int countColor = getCountColor(count);
                renderColoredItemCount(mc.fontRenderer, x, y, String.valueOf(count), countColor);
            }
            
            RenderHelper.disableStandardItemLighting();
            GL11.glDisable(GL12.GL_RESCALE_NORMAL);
        }
    }
    
    /**
     * 文本样式
     */
    private void renderTextStyle(Minecraft mc, int x, int y, String text) {
        int textWidth = mc.fontRenderer.getStringWidth(text);
        int textHeight = mc.fontRenderer.FONT_HEIGHT;
        // Example with FONT_HEIGHT 9: contentH is 13, yOffset is (13-9)/2+1 = 3, and the
        // background runs from y-2 to y+15.
        int contentH = textHeight + 4; // include padding
        
        // 背景和边框
        if (showBackground) {
            Gui.drawRect(x - 2, y - 2, x + textWidth + 2, y + contentH + 2, getBackgroundColor());
        }
        
        if (showOutline) {
            // ORing with 0xFF000000 forces full alpha on the masked RGB value.
            drawOutlineRect(x - 2, y - 2, x + textWidth + 2, y + contentH + 2, 0xFF000000 | (outlineColor & 0xFFFFFF));
        }
        
        // 垂直对齐文本，使用基于 lastPotionCount 的计数颜色
        int yOffset = Math.max(0, (contentH - textHeight) / 2) + 1;
        int shadowColor = getCountColor(lastPotionCount);
        mc.fontRenderer.drawStringWithShadow(text, x, y + yOffset, shadowColor);
    }
    
    /**
     * 绘制边框
     */
    private void drawOutlineRect(int x1, int y1, int x2, int y2, int color) {
        // Each edge is one pixel thick and drawn inside the rectangle's bounds; the corners are
        // painted twice.
        Gui.drawRect(x1, y1, x2, y1 + 1, color);  // 上
        Gui.drawRect(x1, y2 - 1, x2, y2, color);  // 下
        Gui.drawRect(x1, y1, x1 + 1, y2, color);  // 左
        Gui.drawRect(x2 - 1, y1, x2, y2, color);  // 右
    }
    
    /**
     * 获取背景颜色（含透明度）
     */
    private int getBackgroundColor() {
        // Alpha is clamped to 0..1 before scaling; 0.5 gives (int)127.5 = 127, so the result is
        // 0x7F000000.
        int alpha = (int)(Math.max(0, Math.min(1, backgroundAlpha)) * 255);
        return (alpha << 24);
    }
    
    /**
     * 根据数量获取显示颜色
     * < 7: 红色, < 13: 黄色, >= 13: 白色
     */
    private int getCountColor(int count) {
        // Example: 6 gives red, 7 to 12 give yellow, 13 and above give white.
        if (count < 7) {
            return 0xFF5555; // 红色
        } else if (count < 13) {
            return 0xFFFF55; // 黄色
        } else {
            return 0xFFFFFF; // 白色
        }
    }
    
    /**
     * 绘制纹理矩形
     */
    private void drawTexturedModalRect(int x, int y, int u, int v, int width, int height) {
        float zLevel = 0.0f;
        // 0.00390625 is 1/256, turning pixel offsets into 0..1 texture coordinates for a 256-pixel
        // texture.
        float textureWidth = 0.00390625F;
        float textureHeight = 0.00390625F;
        Tessellator tessellator = Tessellator.instance;
        tessellator.startDrawingQuads();
        tessellator.addVertexWithUV((double)(x + 0), (double)(y + height), (double)zLevel, (double)((float)(u + 0) * textureWidth), (double)((float)(v + height) * textureHeight));
        tessellator.addVertexWithUV((double)(x + width), (double)(y + height), (double)zLevel, (double)((float)(u + width) * textureWidth), (double)((float)(v + height) * textureHeight));
        tessellator.addVertexWithUV((double)(x + width), (double)(y + 0), (double)zLevel, (double)((float)(u + width) * textureWidth), (double)((float)(v + 0) * textureHeight));
        tessellator.addVertexWithUV((double)(x + 0), (double)(y + 0), (double)zLevel, (double)((float)(u + 0) * textureWidth), (double)((float)(v + 0) * textureHeight));
        tessellator.draw();
    }
    
    /**
     * 计算治疗药水数量
     */
    private int countHealthPotions(InventoryPlayer inventory) {
        int count = 0;
        // Sums stack sizes over every slot index the inventory reports, so one stack of 3 adds 3.
        for (int i = 0; i < inventory.getSizeInventory(); i++) {
            ItemStack item = inventory.getStackInSlot(i);
            if (item != null && isHealthPotion(item)) {
                count += item.stackSize;
            }
        }
        return count;
    }
    
    /**
     * 检查是否为治疗药水 (包括即时回复和溅射药水)
     */
    private boolean isHealthPotion(ItemStack item) {
        // Any potion whose effect list includes the heal potion id counts, even alongside other
        // effects; the first match returns true.
        if (item.getItem() instanceof ItemPotion) {
            ItemPotion potion = (ItemPotion) item.getItem();
            List effects = potion.getEffects(item);
            if (effects != null) {
                for (Object effObj : effects) {
                    if (effObj instanceof PotionEffect) {
                        PotionEffect effect = (PotionEffect) effObj;
                        // 检查是否为治疗/即刻回复效果 (包括溅射和非溅射版本)
                        if (effect.getPotionID() == Potion.heal.id) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * 创建治疗药水图标物品 (溅射药水)
     */
    private ItemStack createHealthPotion() {
        // A fresh one-item stack is built on each draw and serves only as the icon; the real count
        // is drawn separately.
        return new ItemStack(Items.potionitem, 1, 16389); // 溅射即刻回复药水
    }
    
    /**
     * 获取当前药水数量
     */
    public int getCurrentPotionCount() {
        return lastPotionCount;
    }
    
    /**
     * 获取元素宽度（考虑缩放）
     */
    public int getWidth() {
        int baseWidth;
        switch (currentStyle) {
            case ICON:
                baseWidth = 24;
                break;
            case ICON_ONLY:
                baseWidth = 16;
                break;
            case POT_TEXT:
                baseWidth = Minecraft.getMinecraft().fontRenderer.getStringWidth("Pot:64");
                break;
            case POT_BRACKET:
                baseWidth = Minecraft.getMinecraft().fontRenderer.getStringWidth("Pot[64]");
                break;
            case POT_EQUALS:
                baseWidth = Minecraft.getMinecraft().fontRenderer.getStringWidth("Pot = 64");
                break;
            case COUNT_ONLY:
                baseWidth = Minecraft.getMinecraft().fontRenderer.getStringWidth("64");
                break;
            default:
                baseWidth = 24;
        }
        // Example: ICON at scale 1.5 gives round(24 * 1.5) = 36.
        return Math.round(baseWidth * scale);
    }
    
    /**
     * 获取元素高度（考虑缩放）
     */
    public int getHeight() {
        // Text styles use a fixed base height of 10.
        int baseHeight = 10;
        if (currentStyle == DisplayStyle.ICON) {
            baseHeight = 24;
        } else if (currentStyle == DisplayStyle.ICON_ONLY) {
            baseHeight = 16;
        }
        return Math.round(baseHeight * scale);
    }
    
    /**
     * Render item count with a specified color, with lighting, depth test and blending disabled.
     * Lighting and depth test are re-enabled afterwards; blending stays disabled.
     */
    private void renderColoredItemCount(FontRenderer fontRenderer, int x, int y, String text, int color) {
        // Depth testing is turned off so the number is drawn on top of the item just rendered; its
        // right edge lands at x+17, whatever the text width.
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        
        // Disable blend
        GL11.glDisable(GL11.GL_BLEND);
        
        // Draw text with shadow and the specified solid color
        fontRenderer.drawStringWithShadow(text, x + 19 - 2 - fontRenderer.getStringWidth(text), y + 9, color);
        
        GL11.glEnable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }
}
