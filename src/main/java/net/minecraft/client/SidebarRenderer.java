package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.scoreboard.Score;
import net.minecraft.scoreboard.ScoreObjective;
import net.minecraft.scoreboard.ScorePlayerTeam;
import net.minecraft.scoreboard.Scoreboard;
import net.minecraft.util.EnumChatFormatting;

import org.lwjgl.opengl.GL11;

/**
 * Native sidebar scoreboard renderer. Mimics the vanilla scoreboard HUD layout,
 * but adds alpha, colors, offsets, scaling, and free anchored placement.
 */
public class SidebarRenderer {
    public static SidebarRenderer instance = new SidebarRenderer();

    private static final String MODULE_ID = "scoreboard";

    // -1 = vanilla default-right placement; otherwise posX is the rect's left
    // edge, or its right edge when anchorRight is set, and posY its bottom edge.
    public int posX = -1;
    public int posY = -1;
    public boolean anchorRight = false;

    private int width = 0;
    private int height = 0;
    private int lastRenderX = 0;
    private int lastRenderY = 0;

    private SidebarRenderer() {}

    // The scoreboard list (sorted, formatted, spoof-applied) is rebuilt at most
    // once per tick, or when the objective changes, rather than every frame.
    private int builtTick = Integer.MIN_VALUE;
    private ScoreObjective builtObjective;

    // Render cache. The box is drawn into a display list whenever the
    // resolved settings/list change; frames just call the list.
    private String contentKey;    // every setting + the exact rendered lines
    private boolean cacheable;    // no obfuscated (section sign + k) text

    private String title;
    private String[] names = new String[0];
    private String[] numbers = new String[0];
    private int count;
    private int rawWidth;
    private boolean showBackground;
    private boolean outline;
    private int outlineColor;
    private float backgroundAlpha;
    private int backgroundColor;
    private int baseTextColor;
    private int baseNumberColor;
    private boolean showShadow;
    private float textScale;
    private boolean showScores;
    private int offsetX;
    private int offsetY;

    private int list;
    private String listKey;
    private String seenKey;

    public void render(Minecraft mc, ScaledResolution sr, ScoreObjective objective) {
        if (!ScoreboardModule.isScoreboardVisible || objective == null) return;

        FontRenderer font = mc.fontRenderer;

        // Resolve the content only once per tick or when the objective changes.
        int tick = mc.ingameGUI.getUpdateCounter();
        if (tick != builtTick || objective != builtObjective) {
            builtTick = tick;
            builtObjective = objective;
            build(font, objective);
        }

        int h = font.FONT_HEIGHT;

        // Vanilla logical metrics; the whole box is scaled by textScale on the
        // GL matrix.
        int logicalWidth = this.rawWidth + 4;
        int logicalHeight = (this.count + 1) * h + 1;
        int boxWidth = (int) Math.ceil(logicalWidth * this.textScale);
        int boxHeight = (int) Math.ceil(logicalHeight * this.textScale);

        int screenWidth = sr.getScaledWidth();
        int screenHeight = sr.getScaledHeight();

        int renderX = this.posX == -1 ? screenWidth - 1 - boxWidth
            : this.anchorRight ? this.posX - boxWidth : this.posX;
        int renderY = this.posY == -1 ? screenHeight / 2 + (int) (this.count * h * this.textScale) / 3
            : this.posY;

        renderX += this.offsetX;
        renderY += this.offsetY - boxHeight;

        // Keep the whole box inside the screen: an element pushed half way
        // off-screen by an extreme offset would leave nothing to grab for
        // editing. The outline gets its own margin so it is never clipped
        // on any edge.
        int margin = this.outline ? 1 : 0;
        renderX = Math.max(margin, Math.min(renderX, screenWidth - boxWidth - margin));
        renderY = Math.max(margin, Math.min(renderY, screenHeight - boxHeight - margin));

        this.width = boxWidth;
        this.height = boxHeight;
        this.lastRenderX = renderX;
        this.lastRenderY = renderY;

        GL11.glPushMatrix();
        GL11.glTranslatef(renderX, renderY, 0.0F);

        if (this.cacheable && FontRenderer.textCacheEnabled) {
            if (this.contentKey.equals(this.listKey)) {
                GL11.glCallList(this.list);
            } else if (this.contentKey.equals(this.seenKey)) {
                if (this.list == 0) this.list = GL11.glGenLists(1);
                if (this.list != 0) {
                    // FontRenderer.outerListCompiling is set while the box list
                    // compiles.
                    GL11.glNewList(this.list, GL11.GL_COMPILE);
                    FontRenderer.outerListCompiling = true;
                    try {
                        drawContent(font, logicalWidth, logicalHeight, boxWidth, boxHeight);
                    } finally {
                        FontRenderer.outerListCompiling = false;
                        GL11.glEndList();
                    }
                    this.listKey = this.contentKey;
                    GL11.glCallList(this.list);
                } else {
                    drawContent(font, logicalWidth, logicalHeight, boxWidth, boxHeight);
                }
            } else {
                this.seenKey = this.contentKey;
                drawContent(font, logicalWidth, logicalHeight, boxWidth, boxHeight);
            }
        } else {
            drawContent(font, logicalWidth, logicalHeight, boxWidth, boxHeight);
        }

        GL11.glPopMatrix();
    }

    private void drawContent(FontRenderer font, int logicalWidth, int logicalHeight,
            int boxWidth, int boxHeight) {
        int h = font.FONT_HEIGHT;

        // Logical (unscaled) drawing coordinates.
        GL11.glPushMatrix();
        GL11.glScalef(this.textScale, this.textScale, 1.0F);

        if (this.showBackground) {
            Gui.drawRect(0, 0, logicalWidth, h,
                applyAlpha(this.backgroundColor, Math.min(this.backgroundAlpha * 1.2F, 1.0F)));
            Gui.drawRect(0, h, logicalWidth, logicalHeight,
                applyAlpha(this.backgroundColor, this.backgroundAlpha));
        }

        // One batch scope for the title plus every row.
        font.beginBatch();
        try {
            drawText(font, this.title, 2 + this.rawWidth / 2 - font.getStringWidth(this.title) / 2, 1,
                this.baseTextColor, this.showShadow);

            for (int i = 0; i < this.count; i++) {
                // Vanilla renders bottom-up (line 0 drawn last = at the bottom).
                int vanillaIndex = this.count - 1 - i;
                int lineY = h + 1 + i * h;

                drawText(font, this.names[vanillaIndex], 2, lineY, this.baseTextColor, this.showShadow);

                if (this.showScores) {
                    drawText(font, this.numbers[vanillaIndex], logicalWidth - font.getStringWidth(this.numbers[vanillaIndex]),
                        lineY, this.baseNumberColor, this.showShadow);
                }
            }
        } finally {
            font.endBatch();
        }
        GL11.glPopMatrix();

        // 1px border in scaled (screen) coordinates around the box.
        if (this.outline) {
            int oc = 0xFF000000 | this.outlineColor;
            Gui.drawRect(-1, -1, boxWidth + 1, 0, oc);
            Gui.drawRect(-1, boxHeight, boxWidth + 1, boxHeight + 1, oc);
            Gui.drawRect(-1, 0, 0, boxHeight, oc);
            Gui.drawRect(boxWidth, 0, boxWidth + 1, boxHeight, oc);
        }
    }

    // Resolves every setting down to plain primitives and builds the lines,
    // their layout width and the content key, so render() and draw-list
    // replay never touch ModuleSettings.
    private void build(FontRenderer font, ScoreObjective objective) {
        this.showBackground = check("Show Background", true);
        this.outline = check("Outline", false);
        this.outlineColor = color("Outline Color", 0xFFFFFF);
        this.backgroundAlpha = (float) slider("Background Alpha", 0.5);
        this.backgroundColor = color("Background Color", 0x000000);
        boolean textCustom = check("Use Custom Text Color", false);
        int textColor = color("Text Color", 0xFFFFFF);
        this.showShadow = check("Show Shadow", true);
        this.textScale = (float) slider("Text Scale", 1.0);
        this.showScores = check("Show Scores", true);
        boolean numberCustom = check("Use Custom Number Color", false);
        int numberColor = color("Number Color", 0xFF5555);
        this.offsetX = (int) slider("Offset X", 0);
        this.offsetY = (int) slider("Offset Y", 0);

        if (this.textScale <= 0.0F) this.textScale = 1.0F;

        Scoreboard board = objective.getScoreboard();
        List<Score> scores = new ArrayList<Score>();
        for (Object o : board.func_96534_i(objective)) {
            Score s = (Score) o;
            String owner = s.getPlayerName();
            if (owner != null && !owner.startsWith("#")) scores.add(s);
        }
        if (scores.size() > 15) {
            scores = scores.subList(scores.size() - 15, scores.size());
        }

        this.title = NameSpoof.replaceName(IDSpoofModule.apply(objective.getDisplayName()));
        if (textCustom) this.title = recolor(this.title);
        this.count = scores.size();
        this.names = new String[this.count];
        this.numbers = new String[this.count];
        this.rawWidth = font.getStringWidth(this.title);

        StringBuilder key = new StringBuilder(256);
        key.append(this.title);
        for (int i = 0; i < this.count; i++) {
            Score score = scores.get(i);
            String name = ScorePlayerTeam.formatPlayerName(
                board.getPlayersTeam(score.getPlayerName()), score.getPlayerName());
            name = NameSpoof.replaceName(IDSpoofModule.apply(name));
            if (textCustom) name = recolor(name);
            String num = String.valueOf(score.getScorePoints());

            this.names[i] = name;
            // Vanilla hardcodes RED numbers; the custom color setting replaces it.
            this.numbers[i] = this.showScores ? (numberCustom ? num : EnumChatFormatting.RED + num) : "";

            String visualText = this.showScores ? name + ": " + EnumChatFormatting.RED + num : name;
            this.rawWidth = Math.max(this.rawWidth, font.getStringWidth(visualText));

            key.append('\n').append(name).append('\u0001').append(this.numbers[i]);
        }

        // Custom colors are applied as the base RGB; otherwise plain white.
        this.baseTextColor = textCustom ? 0xFF000000 | textColor : 0xFFFFFFFF;
        this.baseNumberColor = numberCustom ? 0xFF000000 | numberColor : 0xFFFFFFFF;

        key.append('\n').append(this.showBackground).append(this.outline).append(this.outlineColor)
            .append(',').append(this.backgroundAlpha).append(',').append(this.backgroundColor).append(',')
            .append(this.baseTextColor).append(',').append(this.baseNumberColor).append(this.showShadow)
            .append(this.textScale).append(this.showScores).append(',').append(font.getUnicodeFlag())
            .append(',').append(FontRenderer.generation).append(',').append(font.FONT_HEIGHT);
        this.contentKey = key.toString();

        // Obfuscated (k) names/titles change every frame, so they are drawn
        // directly without the retained list.
        this.cacheable = this.contentKey.indexOf('\u00a7') < 0
            || (this.contentKey.indexOf("\u00a7k") < 0 && this.contentKey.indexOf("\u00a7K") < 0);
    }

    public void moveTo(int topLeftX, int topLeftY, ScaledResolution sr) {
        int x = clampTopLeftX(topLeftX, sr);
        int y = clampTopLeftY(topLeftY, sr);
        this.anchorRight = x + getWidth() / 2 > sr.getScaledWidth() / 2;
        this.posX = this.anchorRight ? x + getWidth() : x;
        this.posY = y + getHeight();
        // The offset sliders are a second way to place the same element — zero
        // them so the element renders where the drag left it.
        ModuleSettings.Setting dx = ModuleSettings.getSetting(MODULE_ID, "Offset X");
        ModuleSettings.Setting dy = ModuleSettings.getSetting(MODULE_ID, "Offset Y");
        if (dx != null) dx.sliderValue = 0.0;
        if (dy != null) dy.sliderValue = 0.0;
        ScoreboardModule.offsetX = 0;
        ScoreboardModule.offsetY = 0;
    }

    private static void drawText(FontRenderer font, String text, int x, int y, int color, boolean shadow) {
        if (shadow) font.drawStringWithShadow(text, x, y, color);
        else font.drawString(text, x, y, color);
    }

    // Replaces color codes with reset codes so the custom base color applies.
    private static String recolor(String text) {
        if (text == null || text.indexOf('\u00a7') < 0) return text;
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()
                    && "0123456789abcdefABCDEF".indexOf(text.charAt(i + 1)) >= 0) {
                out.append('\u00a7').append('r');
                i++;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private int applyAlpha(int color, float alpha) {
        return ((int)(alpha * 255.0F) << 24) | (((color >> 16) & 0xFF) << 16) | (((color >> 8) & 0xFF) << 8) | (color & 0xFF);
    }

    public int getWidth() {
        return this.width > 0 ? this.width : 100;
    }

    public int getHeight() {
        return this.height > 0 ? this.height : 50;
    }

    public int getRenderX(ScaledResolution sr) {
        return this.lastRenderX;
    }

    public int getRenderY(ScaledResolution sr) {
        return this.lastRenderY;
    }

    public int clampTopLeftX(int topLeftX, ScaledResolution sr) {
        return Math.max(0, Math.min(topLeftX, sr.getScaledWidth() - getWidth()));
    }

    public int clampTopLeftY(int topLeftY, ScaledResolution sr) {
        return Math.max(0, Math.min(topLeftY, sr.getScaledHeight() - getHeight()));
    }

    private static boolean check(String name, boolean fallback) {
        ModuleSettings.Setting s = ModuleSettings.getSetting(MODULE_ID, name);
        return s != null ? s.checkValue : fallback;
    }

    private static double slider(String name, double fallback) {
        ModuleSettings.Setting s = ModuleSettings.getSetting(MODULE_ID, name);
        return s != null ? s.sliderValue : fallback;
    }

    private static int color(String name, int fallback) {
        ModuleSettings.Setting s = ModuleSettings.getSetting(MODULE_ID, name);
        return s != null ? (s.colorValue & 0xFFFFFF) : fallback;
    }
}
