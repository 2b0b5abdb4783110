/*
 * Shows a centred, scaled panel of emote cards that is rebuilt each frame from the emote list and
 * the currently playing emote, and acts on left clicks. Every frame and every click first
 * recomputes the layout, so the grid follows the list size, the screen size and whether the Stop
 * bar is shown. The cursor is divided by the UI scale and hit-tested in panel units. The hovered
 * element and the time it was entered persist between frames, so the hovered card's figure
 * animates from entry. A left click acts on a card or the Stop bar, then closes the screen even
 * over empty space.
 */
package net.minecraft.client.gui;

import java.util.List;

import net.minecraft.client.CosmeticsManager;
import net.minecraft.client.FontUtil;
import net.minecraft.client.GuiClickUI;
import net.minecraft.client.milltina.Emote;
import net.minecraft.client.milltina.EmoteManager;
import net.minecraft.client.milltina.ModelCosmetics;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

/**
 * Emote menu: a translucent panel with a small title + status line, and a grid of
 * emote cards (live 3D figure + name). Cursor-driven; clicking a card plays it (or
 * stops it if it is already playing), the Stop bar stops it, and any left click
 * closes the menu. Esc / the emote key also closes.
 */
public class GuiEmoteWheel extends GuiScreen {

    /**
     * Colours are stored as plain RGB; argb adds the alpha byte when each one is drawn.
     */
    private static final int PANEL = 0x00B4B8BE;
    private static final int PANEL_ALPHA = 160;     // translucent so the world shows through
    private static final int CARD = 0x00FFFFFF;     // neutral card tint
    private static final int CARD_ALPHA = 45;
    private static final int CARD_ON = 0x00C8CCD1; // active-emote card tint
    private static final int BUTTON = 0x00A9AEB5;
    private static final int BUTTON_HOVER = 0x00969BA3;
    private static final int TEXT = 0x001E2227;    // near-black panel text
    private static final int TEXT_DIM = 0x004A505A;
    private static final int DOT_ON = 0x002E9B57;  // last-played emote dot

    private static final int PAD = 6;
    private static final int TITLE_H = 12;
    /**
     * With five columns the grid needs 6*2 + 5*50 + 4*4 = 278 panel units of width.
     */
    private static final int CARD_W = 50, CARD_H = 66, GAP = 4, MAX_COLS = 5;
    private static final int STOP_H = 12;
    /** The card 3D emote figure size, in unscaled panel units. */
    private static final int FIGURE = 19;

    /** Minimum panel width in unscaled panel units. */
    private static final int MIN_W = 132;

    /**
     * One renderer is reused for every card's figure.
     */
    private final CosmeticPreviewRenderer figure = new CosmeticPreviewRenderer();
    /** Sentinel: nothing hovered; index i = card; -1 = Stop. */
    private int hovered = -2;
    /** When the cursor entered {@link #hovered}; the card icon animates from here. */
    private long hoverStart = System.nanoTime();
    /** UI scale: the panel is laid out in unscaled panel units and all drawing is scaled by this. */
    private float ui = 1.0F;
    /** Panel rect in unscaled (panel) units. */
    private int px, py, pw, ph;
    /**
     * Set by layout and read by cardX and cardY, so layout must run before any hit test or
     * drawing.
     */
    private int cols, rows;

    @Override
    public void initGui()
    {
        // If no custom font is available, text falls back to the default font renderer.
        GuiClickUI.ensureFontsLoaded();
        ModelCosmetics.preload(ModelCosmetics.Slot.HAT, hat());
    }

    private static List<Emote> emotes()
    {
        return EmoteManager.getEmotes();
    }

    private static String hat()
    {
        return CosmeticsManager.getPreference(ModelCosmetics.Slot.HAT);
    }

    /** Lay out the panel centred in the (unscaled) screen. */
    private void layout()
    {
        // Clamping to 1 keeps cols above zero, which guards the divisions in rows and cardX when
        // no emotes are loaded. For 7 emotes: cols = 5, rows = 2.
        int n = Math.max(1, emotes().size());
        cols = Math.min(n, MAX_COLS);
        rows = (n + cols - 1) / cols;
        // Two emotes give 12 + 100 + 4 = 116, so MIN_W widens the panel to 132.
        pw = Math.max(MIN_W, PAD * 2 + cols * CARD_W + (cols - 1) * GAP);
        // For 7 emotes with nothing playing: 6 + 12 + 132 + 4 + 6 = 160. The Stop bar's height is
        // reserved only while an emote plays.
        ph = PAD + TITLE_H + rows * CARD_H + (rows - 1) * GAP + PAD
                + (EmoteManager.getPlaying() != null ? STOP_H + GAP : 0);

        // Scale between 1 and 1.5, limited so the panel takes at most half the width and 60% of the height.
        float up = Math.max(1.0F, Math.min(1.5F, Math.min(this.width * 0.5F / pw, this.height * 0.6F / ph)));
        this.ui = up;
        // Centring uses the screen size divided by the scale. For an 854x480 screen and a 278x160
        // panel, the scale is min(427/278, 288/160) = 1.536, capped to 1.5, so swidth = 569 and px
        // = 145.
        int swidth = Math.round(this.width / up), sheight = Math.round(this.height / up);
        px = (swidth - pw) / 2;
        py = (sheight - ph) / 2;
    }

    /**
     * The grid is centred inside the panel, which matters when MIN_W widened it. Two cards sit
     * (132 - 104) / 2 = 14 units in.
     */
    private int cardX(int i) { return px + (pw - (cols * CARD_W + (cols - 1) * GAP)) / 2 + (i % cols) * (CARD_W + GAP); }
    private int cardY(int i) { return py + PAD + TITLE_H + (i / cols) * (CARD_H + GAP); }
    private int stopX() { return px + PAD; }
    /**
     * The bar sits inside the bottom padding, in the space layout reserves while an emote plays.
     */
    private int stopY() { return py + ph - PAD - STOP_H; }
    private int stopW() { return pw - PAD * 2; }

    /**
     * Right and bottom edges are exclusive, so adjacent rectangles never both match.
     */
    private static boolean in(int mx, int my, int x, int y, int w, int h)
    {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** Hovered element at an unscaled cursor: a card index, -1 for Stop, else -2. */
    private int pick(int mx, int my)
    {
        List<Emote> es = emotes();
        for (int i = 0; i < es.size(); i++)
        {
            if (in(mx, my, cardX(i), cardY(i), CARD_W, CARD_H)) return i;
        }
        // Stop is tested only while something plays, matching when the bar is drawn.
        if (EmoteManager.getPlaying() != null && in(mx, my, stopX(), stopY(), stopW(), STOP_H)) return -1;
        return -2;
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks)
    {
        layout();
        // Drawn before the scale is applied, so the dim covers the whole screen.
        this.drawRect(0, 0, this.width, this.height, 0x30000000); // light page dim

        // Cursor in unscaled (panel) space.
        int u = (int)(mouseX / this.ui), v = (int)(mouseY / this.ui);
        int h = pick(u, v);
        // The timer restarts only when the hovered element changes, not on every frame.
        if (h != hovered) { hovered = h; hoverStart = System.nanoTime(); }

        GL11.glPushMatrix();
        GL11.glScalef(this.ui, this.ui, 1.0F); // all panel drawing scaled by the ui factor

        // The panel, translucent fill.
        this.drawRect(px, py, px + pw, py + ph, argb(PANEL, PANEL_ALPHA));

        // Title, left, vertically centred on its row.
        int row = py + PAD + TITLE_H / 2;
        text("Emotes", px + PAD, row - 1, argb(TEXT, 255));
        // Right line: the last emote's key hint (or the stop hint while one plays).
        Emote playing = EmoteManager.getPlaying();
        // When getKey returns 0, the status is empty and no hint is drawn.
        String status = playing != null ? "Left click: stop"
                : EmoteManager.getKey() != 0 ? "2x " + EmoteManager.keyName() + ": last" : "";
        text(status, px + pw - PAD - width(status), row - 1, argb(TEXT_DIM, 230));

        List<Emote> es = emotes();
        String last = EmoteManager.getLastId();
        if (es.isEmpty()) textCentered("No emotes loaded", px + pw / 2, py + PAD + TITLE_H + 33, argb(TEXT_DIM, 255));

        // Card backgrounds, hover wash and the last-played dot.
        for (int i = 0; i < es.size(); i++)
        {
            Emote e = es.get(i);
            int cx = cardX(i), cy = cardY(i);
            // Cards are matched to the playing emote by identity, not by id.
            boolean on = e == playing;
            this.drawRect(cx, cy, cx + CARD_W, cy + CARD_H, on ? argb(CARD_ON, 200) : argb(CARD, CARD_ALPHA));
            // Faint dark wash when hovered.
            if (i == hovered)
                this.drawRect(cx, cy, cx + CARD_W, cy + CARD_H, argb(0, 30));
            // If last is null, equalsIgnoreCase returns false and no dot is drawn.
            if (e.id.equalsIgnoreCase(last))
                this.drawRect(cx + 3, cy + 3, cx + 6, cy + 6, argb(DOT_ON, 255));
        }
        // Live 3D figures: the hovered card animates from when it was entered.
        float mousePan = (System.nanoTime() - hoverStart) / 1.0e9F;
        for (int i = 0; i < es.size(); i++)
        {
            Emote e = es.get(i);
            // The hovered card replays from entry; the playing card follows live playback; every
            // other card holds its fixed icon pose.
            float t = (i == hovered) ? mousePan : (e == playing ? EmoteManager.playingTime() : e.iconTime);
            GL11.glColor4f(1, 1, 1, 1);
            // The figure is anchored 14 units above the card bottom, leaving room for the name
            // below it.
            figure.render(cardX(i) + CARD_W / 2, cardY(i) + CARD_H - 14, FIGURE, 200F, null, hat(), null, e, t);
        }
        // The card name painted over the figure.
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        for (int i = 0; i < es.size(); i++)
        {
            Emote e = es.get(i);
            // Names are shortened to fit within the card, keeping 3 units of margin on each side.
            textCentered(trim(e.name, CARD_W - 6), cardX(i) + CARD_W / 2,
                    cardY(i) + CARD_H - 7, argb(e == playing || i == hovered ? TEXT : TEXT_DIM, 255));
        }

        if (playing != null)
        {
            this.drawRect(stopX(), stopY(), stopX() + stopW(), stopY() + STOP_H,
                    argb(hovered == -1 ? BUTTON_HOVER : BUTTON, 160));
            textCentered("Stop", stopX() + stopW() / 2, stopY() + STOP_H / 2, argb(TEXT, 255));
        }
        GL11.glPopMatrix();
        // Restores texture and colour state changed by the panel and figure drawing.
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f(1, 1, 1, 1);

        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void mouseClicked(int mouseX, int mouseY, int button)
    {
        // Other mouse buttons are ignored and leave the menu open.
        if (button != 0) return;
        // The geometry is recomputed so the hit test matches the current list and playing state.
        layout();
        int h = pick((int)(mouseX / this.ui), (int)(mouseY / this.ui));
        if (h == -1) EmoteManager.stop();
        else if (h >= 0 && h < emotes().size())
        {
            Emote e = emotes().get(h);
            // Clicking the card that is already playing stops it instead of restarting it.
            if (EmoteManager.getPlaying() == e) EmoteManager.stop();
            else EmoteManager.play(e);
        }
        this.mc.displayGuiScreen(null);
    }

    @Override
    protected void keyTyped(char typedChar, int keyCode)
    {
        // Key code 1 is Escape. The check against 0 stops an unbound emote key from matching.
        if (keyCode == Keyboard.KEY_ESCAPE || (keyCode == EmoteManager.getKey() && keyCode != 0))
            this.mc.displayGuiScreen(null);
    }

    @Override
    public boolean doesGuiPauseGame()
    {
        return false;
    }

    private static FontUtil font()
    {
        return GuiClickUI.fontNormal;
    }

    private int width(String s)
    {
        // Falls back to the default renderer when the custom font is unavailable.
        return font() != null ? font().getStringWidth(s) : this.fontRendererObj.getStringWidth(s);
    }

    /** Left-anchored text, vertically centred on y. */
    private void text(String s, int x, int y, int argb)
    {
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        // Centres the text vertically on y using the font height; the default font uses a fixed
        // 4-unit offset.
        if (font() != null) font().drawString(s, x, y - font().getHeight() / 2F, argb);
        else this.fontRendererObj.drawString(s, x, y - 4, argb);
    }

    private void textCentered(String s, int cx, int y, int argb)
    {
        // Integer halving can place odd-width text one unit to the left.
        text(s, cx - width(s) / 2, y, argb);
    }

    private String trim(String s, int max)
    {
        if (width(s) <= max) return s;
        // Shorten until the text plus ".." fits, keeping at least one character.
        while (s.length() > 1 && width(s + "..") > max) s = s.substring(0, s.length() - 1);
        return s + "..";
    }

    private static int argb(int rgb, int a)
    {
        // Alpha goes in the top byte. The mask drops any high bits the RGB value carries.
        return (a << 24) | (rgb & 0xFFFFFF);
    }

}
