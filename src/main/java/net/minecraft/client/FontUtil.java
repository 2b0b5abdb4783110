/*
 * Builds a glyph atlas by drawing a TrueType font at four times the requested size into a
 * 2048x2048 image, records each glyph's rectangle in charDataMap, and uploads the image as one GL
 * texture. drawString emits one textured quad per known character under a 0.25 scale, and
 * getStringWidth and getHeight divide by 4 the same way, so callers work in normal-size units.
 * ensureTexture rebuilds the atlas when the GL texture is gone, checking at most every 500 ms.
 * cleanup deletes the texture and empties the map.
 */
package net.minecraft.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.GLAllocation;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

public class FontUtil {

    /**
     * Held at four times the requested point size; textureId -1 means no GL texture exists yet.
     */
    private Font font;
    private int textureId = -1;
    private int fontHeight;

    /**
     * Atlas size in pixels, also the divisor that turns glyph rectangles into UVs.
     */
    private int textureWidth = 2048;
    private int textureHeight = 2048;

    /**
     * Both apply in atlas pixels, so one unit of extraSpacing is a quarter unit on screen.
     */
    public int extraSpacing = 0;
    public float scaleX = 1.0f;

    /**
     * Characters absent from this map are neither drawn nor counted in widths.
     */
    private final Map<Character, CharData> charDataMap = new HashMap<>();
    /**
     * Capped at 512 entries by drawString so the warning set stays bounded.
     */
    private final Set<Character> warnedMissingChars = new HashSet<>();
    private long lastTexCheck = 0;

    /**
     * Glyph rectangle in atlas pixels, with storedX and storedY at its top-left corner.
     */
    private class CharData {
        public int width;
        public int height;
        public int storedX;  // 纹理坐标 X
        public int storedY;  // 纹理坐标 Y

        public CharData(int storedX, int storedY, int width, int height) {
            this.storedX = storedX;
            this.storedY = storedY;
            this.width = width;
            this.height = height;
        }
    }

    public FontUtil(ResourceLocation location, float size) {
        try {
            // 1. 先从类路径加载字体文件，失败再走资源管理器
            String path = "/assets/minecraft/" + location.getResourcePath();
            // The classpath is tried first and the resource manager only when that yields no
            // stream.
            InputStream is = FontUtil.class.getResourceAsStream(path);

            if (is == null) {
                try {
                    is = Minecraft.getMinecraft().getResourceManager().getResource(location).getInputStream();
                } catch (Exception ignored) { }
            }

            if (is != null) {
                this.font = Font.createFont(Font.TRUETYPE_FONT, is);
                is.close();
            } else {
                this.font = new Font("Arial", Font.PLAIN, (int)size);
                System.err.println("[Milltina] Font file not found: " + path);
            }

            // Applies to the loaded font and to the not-found fallback alike; for example, size
            // 9 gives 36 pt, which the 0.25 draw scale brings back to about 9.
            this.font = this.font.deriveFont(Font.PLAIN, size * 4F);

        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("[Milltina] Failed to load font, falling back to Arial.");
            this.font = new Font("Arial", Font.PLAIN, (int)(size * 4F));
        }
        this.generateTexture();
    }

    private void generateTexture() {
        BufferedImage image = new BufferedImage(this.textureWidth, this.textureHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) image.getGraphics();

        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        g.setFont(this.font);
        g.setColor(Color.WHITE);

        // 绘制内建字符（ASCII + 私用区）
        FontMetrics fm = g.getFontMetrics();
        // drawString takes a baseline, so the first row's baseline sits at ascent plus a 2 px
        // margin.
        this.fontHeight = fm.getHeight();
        int xCurrent = 2;
        int yCurrent = fm.getAscent() + 2;

        // ASCII
        for (int i = 32; i < 256; i++) {
            // A glyph that would reach within 5 px of the right edge moves to a new row one line
            // height plus 2 px lower.
            if (xCurrent + fm.charWidth((char) i) >= this.textureWidth - 5) {
                xCurrent = 2;
                yCurrent += fm.getHeight() + 2;
            }
            drawCharToImage((char) i, g, fm, xCurrent, yCurrent);
            // The 4 px gap keeps GL_LINEAR sampling at a glyph's edge from picking up its
            // neighbour.
            xCurrent += fm.charWidth((char) i) + 4;
        }

        // Private Use Area 0xF000 - 0xF2E0
        for (int i = 0xF000; i <= 0xF2E0; i++) {
            char c = (char) i;
            // Skipping here also avoids advancing xCurrent for a glyph that would not be drawn.
            if (!this.font.canDisplay(c)) continue;

            int width = fm.charWidth(c);
            if (xCurrent + width >= this.textureWidth - 5) {
                xCurrent = 2;
                yCurrent += fm.getHeight() + 2;
                // Stops the range once a new row's baseline would fall outside the texture.
                if (yCurrent >= this.textureHeight) break;
            }

            drawCharToImage(c, g, fm, xCurrent, yCurrent);
            xCurrent += width + 4;
        }

 // 收集需要绘制的汉字
Set<Character> chineseChars = new HashSet<>();

// 取 ModuleTooltips 中文名里的汉字
try {
    // Any exception here, including a failed cast of the raw map, is only logged, and the atlas is
    // built without these characters.
    Map tooltips = ModuleTooltips.getAllTooltips();
    if (tooltips != null) {
        for (ModuleTooltips.TooltipInfo info : (Collection<ModuleTooltips.TooltipInfo>) tooltips.values()) {
            if (info.chineseName != null) {
                for (char c : info.chineseName.toCharArray()) {
                    // Keeps only the CJK Unified Ideographs block, 0x4E00 to 0x9FFF.
                    if (c >= 0x4E00 && c <= 0x9FFF) {
                        chineseChars.add(c);
                    }
                }
            }
        }
    }
} catch (Exception e) {
    System.err.println("[FontUtil] Failed to extract Chinese characters from ModuleTooltips: " + e.getMessage());
}

// 额外的中文字符（UI 常用，手动维护列表作为补充）
final String MANUAL_CHINESE =
        "全亮让世界始终保持最大亮度无需火把也能看清黑暗区域动态模糊添加效果画面更加流畅和电影感方块边框自定义选中时的可调整颜色宽填充天气控制游戏强制晴击杀特实体显示闪电爆炸等玩家透视高其他位置准星样式间距完玻璃方便观察建筑取消视角晃移上下稳定鱼线粗细明显受伤害屏幕红彩虹固草纯绿所有面都是纹理侧边栏或隐藏右计分板以简洁点速每秒次数查状态包括坐标生物群系按键鼠标录制视频操作聊背景除黑更名称标签列表已启用支持多种帧率当前破坏延迟提挖掘效率右快放置建流疾跑自保状态按住键增强功能隐特定消息粒子量性音关修音量受晃定自由旋转身体向不变原始输入使用减少记录随历史手持物品缩小贵重苹果钻石第一人称着遮挡抛射箭矢轨迹选择复读机指娱乐文本发送预设防刷屏模附魔光让清楚透背包后重启会丢失攻减速提示说悬停即打开客户端详细教程钟空无匹配结果搜索玩家姓切换双返回对局赢家输捕获保存查看记录历史本地缓存过滤条件乱了云仅卡器在恢拖播易横歌正浮片网里页题左你别到同听字内号图就排推收注登荐行认账闭默己订阅首";
// Characters repeated in the list collapse because chineseChars is a set.
for (char c : MANUAL_CHINESE.toCharArray()) {
    if (c >= 0x4E00 && c <= 0x9FFF) {
        chineseChars.add(c);
    }
}

int drawnCount = 0;
int skippedCount = 0;
// HashSet order is unspecified, so which characters are dropped when the atlas fills is not fixed.
for (Character ch : chineseChars) {
    // 已绘制或在加载的 TTF 中无法显示的字符会被跳过。
    if (this.charDataMap.containsKey(ch)) { skippedCount++; continue; }
    if (!this.font.canDisplay(ch.charValue())) { skippedCount++; continue; }

    int cw = fm.charWidth(ch.charValue());
    if (xCurrent + cw >= this.textureWidth - 5) {
        xCurrent = 2;
        yCurrent += fm.getHeight() + 2;
        // Logs the counts so far and stops; the remaining characters stay out of charDataMap.
        if (yCurrent >= this.textureHeight) {
            System.err.println("[FontUtil] Texture full! Rendered " + drawnCount + " chars, skipped " + skippedCount);
            break;
        }
    }

    drawCharToImage(ch.charValue(), g, fm, xCurrent, yCurrent);
    drawnCount++;
    xCurrent += cw + 4;
}

        g.dispose();
        uploadTexture(image);
    }

    private void drawCharToImage(char c, Graphics2D g, FontMetrics fm, int xCurrent, int yCurrent) {
        if (!this.font.canDisplay(c)) return;
        g.drawString(String.valueOf(c), xCurrent, yCurrent);
        // The stored top is baseline minus ascent, the width is the advance and the height is the
        // full line height.
        this.charDataMap.put(c, new CharData(xCurrent, yCurrent - fm.getAscent(), fm.charWidth(c), fm.getHeight()));
    }

    private void uploadTexture(BufferedImage image) {
        try {
            // RGB顺序转 RGBA (Minecraft GL_RGBA) 手动互换 R 与 B 通道，并强行将alpha=0 像素转为白色
            int[] pixels = new int[image.getWidth() * image.getHeight()];
            // Each int comes back packed as ARGB.
            image.getRGB(0, 0, image.getWidth(), image.getHeight(), pixels, 0, image.getWidth());

            IntBuffer buf = GLAllocation.createDirectIntBuffer(pixels.length);
            for (int i = 0; i < pixels.length; i++) {
                int argb = pixels[i];
                int a = (argb >> 24) & 0xFF;
                int r = (argb >> 16) & 0xFF;
                int g = (argb >>  8) & 0xFF;
                int b = (argb)       & 0xFF;
                // Fully transparent pixels get white RGB so that linear filtering at glyph edges
                // blends toward white rather than black.
                if (a == 0) { r = 255; g = 255; b = 255; }
                // Swaps R and B, for example 0x80FF0000 becomes 0x800000FF, so a little-endian
                // buffer holds the bytes in R, G, B, A order for GL_RGBA with GL_UNSIGNED_BYTE.
                pixels[i] = (a << 24) | (b << 16) | (g << 8) | r;
            }
            buf.put(pixels).flip();

            // An existing id is reused and glTexImage2D replaces its contents.
            if (this.textureId == -1) this.textureId = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.textureId);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, image.getWidth(), image.getHeight(),
                    0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);

            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ensureTexture() {
        long now = System.currentTimeMillis();
        // Between checks the texture is assumed to be valid.
        if (now - lastTexCheck < 500) return;
        lastTexCheck = now;
        // If glIsTexture reports the id gone, the atlas is drawn and uploaded again under a new
        // id; failures are only logged.
        if (textureId != -1 && GL11.glIsTexture(textureId)) return;
        textureId = -1;
        this.charDataMap.clear();
        try {
            generateTexture();
        } catch (Throwable t) {
            System.err.println("[FontUtil] atlas re-upload failed: " + t);
        }
    }

    public void drawString(String text, float x, float y, int color) {
        if (text == null || text.isEmpty()) return;
        ensureTexture();

        float a = (float)(color >> 24 & 255) / 255.0F;
        float r = (float)(color >> 16 & 255) / 255.0F;
        float g = (float)(color >> 8 & 255) / 255.0F;
        float b = (float)(color & 255) / 255.0F;
        // A zero alpha byte is treated as opaque, so 0xFFFFFF draws solid white.
        if (a == 0.0F) a = 1.0F;

        GL11.glPushMatrix();
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(r, g, b, a);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.textureId);

        // 将坐标对齐到 1/4 像素单位
        x = Math.round(x * 4f) / 4f;
        y = Math.round(y * 4f) / 4f;

        GL11.glTranslatef(x, y, 0);
        // Glyph sizes below are in atlas pixels, so a glyph 40 px wide covers 10 units on screen.
        GL11.glScalef(0.25F, 0.25F, 0.25F);

        Tessellator tessellator = Tessellator.instance;
        tessellator.startDrawingQuads();

        float xOffset = 0;
        for (char c : text.toCharArray()) {
            CharData data = this.charDataMap.get(c);
            if (data != null) {
                // Example: storedX 100 and width 20 give u about 0.0488 and u2 about 0.0586.
                float u = (float)data.storedX / (float)this.textureWidth;
                float v = (float)data.storedY / (float)this.textureHeight;
                float u2 = (float)(data.storedX + data.width) / (float)this.textureWidth;
                float v2 = (float)(data.storedY + data.height) / (float)this.textureHeight;

                float renderWidth = data.width * scaleX;
                float renderHeight = data.height;

                // The quad spans from the line top at y 0 down to the line height, with v at the
                // top and v2 at the bottom.
                tessellator.addVertexWithUV(xOffset, renderHeight, 0.0D, u, v2);
                tessellator.addVertexWithUV(xOffset + renderWidth, renderHeight, 0.0D, u2, v2);
                tessellator.addVertexWithUV(xOffset + renderWidth, 0.0D, 0.0D, u2, v);
                tessellator.addVertexWithUV(xOffset, 0.0D, 0.0D, u, v);

                xOffset += (renderWidth + this.extraSpacing);
            } else {
                // A missing character takes no horizontal space and is reported once, until 512
                // distinct characters have been reported.
                if (this.warnedMissingChars.size() < 512 && !this.warnedMissingChars.contains(c)) {
                    System.err.println("[FontUtil] Missing character '" + c + "' (U+" + Integer.toHexString(c) + ") in text: " + text);
                    this.warnedMissingChars.add(c);
                }
            }
        }
        tessellator.draw();
        GL11.glPopMatrix();
    }

    public int getStringWidth(String text) {
        float width = 0;
        // Unlike drawString, there is no null check, and it sums the same advances drawString
        // uses. For example, two 40 px glyphs with scaleX 1 and no spacing give 80 / 4 = 20.
        for (char c : text.toCharArray()) {
            CharData data = this.charDataMap.get(c);
            if (data != null) {
                width += data.width * scaleX + this.extraSpacing;
            }
        }
        return (int)(width / 4f);
    }

    public int getHeight() {
        // Integer division truncates, so a 45 px atlas line height gives 11.
        return this.fontHeight / 4;
    }

    public void cleanup() {
        if (this.textureId != -1) {
            GL11.glDeleteTextures(this.textureId);
            this.textureId = -1;
        }
        // After this, ensureTexture sees id -1 on its next check and rebuilds the atlas and map.
        this.charDataMap.clear();
    }
}
