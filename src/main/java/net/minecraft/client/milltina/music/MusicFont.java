/*
 * Draws strings with OpenGL from glyphs that Java2D rasterises on demand into 1024-square alpha
 * atlas textures, through one lazily created instance. Each character is baked once at four times
 * the 8-unit size and scaled down. When a pixels-per-unit ratio has been set through pixels() and
 * the requested size lands between 4 and 64 screen pixels, a second glyph rendered at that exact
 * pixel size is drawn instead. All baking shares one scratch image, upload buffer and atlas pen,
 * and is capped at 48 glyphs per roughly 8 ms window that draw() restarts, so prepare() and
 * ready() let callers bake ahead and test completeness.
 */
package net.minecraft.client.milltina.music;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.TextureUtil;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public final class MusicFont
{
    /**
     * Nominal glyph size in GUI units; advances and heights come out in these units before being
     * multiplied by scale.
     */
    public  static final float SIZE         = 8.0f;
    /**
     * Oversampling factor: base glyphs are rasterised at SIZE * BAKE = 32 pixels and divided by
     * BAKE in layout, so one baked pixel is a quarter unit at scale 1.
     */
    private static final int   BAKE         = 4;

    /**
     * Largest pixel size that gets its own glyph set, and the starting length of the per-line
     * arrays; 64 * 1.5 is the 96-pixel cell the scratch image is sized for.
     */
    private static final int   MAX_EXACT    = 64;
    /**
     * Screen pixels per GUI unit, shared by every caller; zero disables exact-size glyphs and
     * snapping.
     */
    private        static       float       ppu      = 0.0f;
    private        static       boolean     snap     = false;

    /**
     * Snapping is only enabled with a positive ratio, which keeps snap() from dividing by zero.
     */
    public static void pixels(float pixelsPerUnit, boolean pixelSnap)
    {
        ppu  = pixelsPerUnit;
        snap = pixelSnap && pixelsPerUnit > 0.0f;
    }

    public static float ppu() { return ppu; }

    /**
     * With snapping on and ppu 2, 3.3 becomes round(6.6) / 2 = 3.5.
     */
    public static float snap(float value) { return snap ? Math.round(value * ppu) / ppu : value; }
    private static final int   PAGE         = 1024;
    /**
     * Cap on rasterisations between counter resets, shared by base and exact glyphs, so a burst of
     * new characters spreads over several frames.
     */
    private static final int   BAKES_PER_FRAME = 48;
    private static       MusicFont instance       = null;

    private final Font[]            fonts;
    private final FontMetrics[]     metrics;
    private final BufferedImage     scratch;
    private final Graphics2D        scratchGraphics;
    private final int[]             scratchPixels;
    private final ByteBuffer        upload;
    private final int               cell;
    private final int               ascent;
    /**
     * Reused per-draw arrays of each character's base and exact glyph; draw() replaces them with
     * arrays twice the text length when too short.
     */
    private       Glyph[]           lineGlyphs    = new Glyph[MAX_EXACT];
    private       Glyph[]           exactGlyphs   = new Glyph[MAX_EXACT];
    /**
     * Base glyphs by character; an entry exists once baked, including whitespace glyphs that have
     * width 0 and no atlas area.
     */
    private final Map<Character, Glyph> glyphs      = new HashMap<Character, Glyph>();
    /**
     * Exact glyphs keyed by px << 16 | c; px is at most 64 and c fits in 16 bits, so 16 px 'A' is
     * 16 * 65536 + 65 = 1048641.
     */
    private final Map<Integer,   Glyph> sized       = new HashMap<Integer, Glyph>();
    private final Map<Integer,   Sized> sizes       = new HashMap<Integer, Sized>();
    /**
     * GL texture names of atlas pages; glyphs refer to them by index, and only the last page
     * receives new glyphs.
     */
    private final List<Integer>         pages       = new ArrayList<Integer>();
    /**
     * Starting penX at PAGE with no pages makes the first render wrap and then open a page, which
     * resets the pen.
     */
    private       int               penX        = PAGE;
    private       int               penY        = 0;
    private       int               rowHeight   = 0;
    /**
     * Only draw() restarts the window, so calls to prepare() alone stop baking once the cap is
     * reached.
     */
    private       int               bakedThisFrame = 0;
    private       long              frameMark   = 0L;

    /**
     * The constructor loads fonts and metrics but creates no GL textures; atlas pages appear on
     * the first bake.
     */
    public static MusicFont get()
    {
        if (MusicFont.instance == null)
        {
            MusicFont.instance = new MusicFont();
        }
        return MusicFont.instance;
    }

    private MusicFont()
    {
        // A missing or unreadable font yields null, and the bold Dialog font takes that slot.
        Font lexend = MusicFont.load("/assets/minecraft/fonts/Lexend-SemiBold.ttf");
        Font noto   = MusicFont.load("/assets/minecraft/fonts/NotoSansSC-ExtraBold.ttf");
        Font fallback = new Font(Font.DIALOG, Font.BOLD, 1);
        float size  = SIZE * BAKE;
        // Lookup order per character: the first font whose canDisplay accepts it wins, the last
        // catches everything else. The second slot is shrunk to 0.92 and the last to 0.95 of 32
        // px.
        this.fonts = new Font[]
        {
            (lexend == null) ? fallback.deriveFont(size) : lexend.deriveFont(size),
            (noto   == null) ? fallback.deriveFont(size) : noto.deriveFont(Font.PLAIN, size * 0.92f),
            (fallback       .deriveFont(size * 0.95f))
        };
        this.metrics = new FontMetrics[this.fonts.length];
        // Base cell height ceil(32 * 1.5) = 48 pixels, leaving room around the line for ascenders
        // and descenders.
        cell = (int) Math.ceil(size * 1.5f);
        // Scratch must hold base cells and the largest exact cell: max(48, 96) = 96 rows, twice
        // that in width for wide characters.
        int sizedCell = Math.max(cell, (int) Math.ceil(SIZE * 12));
        this.scratch = new BufferedImage(sizedCell * 2, sizedCell, BufferedImage.TYPE_INT_ARGB);
        // Direct view of the image's packed ARGB ints, read in render() after drawing without
        // copying the raster.
        this.scratchPixels = ((DataBufferInt) this.scratch.getRaster().getDataBuffer()).getData();
        // Native buffer for the largest upload, 192 * 96 pixels at 4 bytes each.
        this.upload = BufferUtils.createByteBuffer(sizedCell * 2 * sizedCell * 4);
        this.scratchGraphics = this.scratch.createGraphics();
        this.scratchGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        this.scratchGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Fractional metrics stay on for base glyphs; render() turns them off only while drawing
        // an exact-size glyph.
        this.scratchGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        for (int i = 0; i < this.fonts.length; i++)
        {
            this.metrics[i] = this.scratchGraphics.getFontMetrics(this.fonts[i]);
        }
        // The primary font's ascent places every base glyph's baseline, even for characters drawn
        // with a fallback font.
        ascent = this.metrics[0].getAscent();
    }

    /**
     * Returns null for an absent resource or any load failure so the constructor can substitute;
     * an opened stream is closed either way.
     */
    private static Font load(String path)
    {
        try
        {
            InputStream stream = MusicFont.class.getResourceAsStream(path);
            if (stream == null) { return null; }
            try
            {
                return Font.createFont(Font.TRUETYPE_FONT, stream);
            }
            finally
            {
                stream.close();
            }
        }
        catch (Exception ignored) { return null; }
    }

    /**
     * Sums cached advances without baking; unbaked characters count as BAKE units, so the result
     * can change once they are baked. Advances 5 and 3 at scale 2 give 16.
     */
    public float width(String text, float scale)
    {
        float total = 0.0f;
        for (int i = 0; i < text.length(); i++)
        {
            Glyph glyph = this.glyph(text.charAt(i), false);
            total += (glyph == null) ? BAKE : glyph.advance;
        }
        return total * scale;
    }

    /**
     * Line height of the primary font, converted from baked pixels to units, then scaled.
     */
    float height(float scale) { return this.metrics[0].getHeight() / (float) BAKE * scale; }

    public void draw(String text, float x, float y, int color, float scale)
    {
        // The alpha byte is the top 8 bits of the ARGB colour; below 3 nothing is drawn.
        if (text == null || text.isEmpty() || (color >>> 24) < 3) { return; }
        long now = System.nanoTime();
        // Any gap over 8 ms since the last reset counts as a new frame and restores the bake
        // allowance.
        if (now - this.frameMark > 8_000_000L) { this.frameMark = now; this.bakedThisFrame = 0; }
        // Scale 1.5 at ppu 2 gives round(8 * 1.5 * 2) = 24, inside 4 to 64, so a 24 px set is
        // used; out of range or with ppu 0 only base glyphs are drawn.
        int exactPx = (ppu > 0.0f) ? Math.round(SIZE * scale * ppu) : 0;
        Sized sized = (exactPx >= 4 && exactPx <= MAX_EXACT) ? this.sized(exactPx) : null;
        int n = text.length();
        if (this.lineGlyphs.length < n) { this.lineGlyphs = new Glyph[n * 2]; this.exactGlyphs = new Glyph[n * 2]; }
        Glyph[] g   = this.lineGlyphs;
        Glyph[] ex  = this.exactGlyphs;
        // Both lookups may bake. A character refused a base glyph gets no exact glyph, and exact
        // glyphs are null for whitespace or once the cap runs out, falling back to the scaled base
        // glyph.
        for (int i = 0; i < n; i++) { g[i] = this.glyph(text.charAt(i), true); ex[i] = (sized != null && g[i] != null) ? this.exactGlyph(text.charAt(i), sized) : null; }
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(((color >> 16) & 0xFF) / 255.0f, ((color >> 8) & 0xFF) / 255.0f, (color & 0xFF) / 255.0f, (color >>> 24) / 255.0f);
        // Units per baked pixel at this scale; base offsets and widths are in baked pixels.
        float unit     = scale / BAKE;
        // The baked cell centres the line box, so the quad top is raised by half the spare height:
        // with cell 48 and line height 40, by 4 * unit.
        float stripTop = y - ((this.cell - this.metrics[0].getHeight()) / 2.0f) * unit;
        float exactTop = 0.0f;
        if (sized != null)
        {
            // Exact placement works in screen pixels: snap the top when enabled, lift it by the
            // integer half of the spare cell height, convert back to units.
            float top = snap ? Math.round(y * ppu) : y * ppu;
            exactTop = (top - (sized.cell - sized.height) / 2) / ppu;
        }
        Tessellator tessellator = Tessellator.instance;
        // Page bound to the open quad batch, -1 before any; a page change flushes the batch
        // because a draw call uses one bound texture.
        int pen  = -1;
        float px = x;
        for (int i = 0; i < n; i++)
        {
            Glyph glyph = g[i];
            if (glyph == null)
            {
                // Unbaked characters reserve BAKE units times scale, matching width().
                px += BAKE * scale;
            }
            else
            {
                Glyph pick = (ex[i] != null) ? ex[i] : glyph;
                // Zero-width glyphs such as whitespace only move the pen.
                if (pick.width > 0)
                {
                    if (pick.page != pen)
                    {
                        if (pen >= 0) { tessellator.draw(); }
                        pen = pick.page;
                        GL11.glBindTexture(GL11.GL_TEXTURE_2D, (int) this.pages.get(pen));
                        tessellator.startDrawingQuads();
                    }
                    float x0; float x1; float y0; float y1;
                    if (pick == glyph)
                    {
                        x0 = px + glyph.offset * unit;
                        x1 = x0 + glyph.width * unit;
                        y0 = stripTop;
                        y1 = stripTop + this.cell * unit;
                    }
                    else
                    {
                        // Pen x is taken to screen pixels, snapped when enabled and given the -2
                        // pixel padding offset before converting back, so exact texels land on
                        // whole pixels.
                        x0 = ((snap ? Math.round(px * ppu) : px * ppu) + pick.offset) / ppu;
                        x1 = x0 + pick.width / ppu;
                        y0 = exactTop;
                        y1 = exactTop + sized.cell / ppu;
                    }
                    // Corners go bottom-left, bottom-right, top-right, top-left, with v1 at the
                    // bottom of the atlas cell.
                    tessellator.addVertexWithUV(x0, y1, 0.0, pick.u0, pick.v1);
                    tessellator.addVertexWithUV(x1, y1, 0.0, pick.u1, pick.v1);
                    tessellator.addVertexWithUV(x1, y0, 0.0, pick.u1, pick.v0);
                    tessellator.addVertexWithUV(x0, y0, 0.0, pick.u0, pick.v0);
                }
                // The advance always comes from the base glyph, even when the exact glyph was
                // drawn, so positions match width() and trim().
                px += glyph.advance * scale;
            }
        }
        if (pen >= 0) { tessellator.draw(); }
        // Clears the shared arrays so no glyph references stay in them between calls.
        for (int i = 0; i < n; i++) { g[i] = null; ex[i] = null; }
    }

    /**
     * True only when every character has a base glyph; exact-size glyphs are not checked.
     */
    public boolean ready(String text)
    {
        for (int i = 0; i < text.length(); i++)
        {
            if (!this.glyphs.containsKey(text.charAt(i))) { return false; }
        }
        return true;
    }

    /**
     * Each base or exact bake counts against budget; a refusal from the per-frame cap ends the
     * call, since later characters would be refused too.
     */
    public void prepare(String text, float scale, int budget)
    {
        if (text == null) { return; }
        int exactPx = (ppu > 0.0f) ? Math.round(SIZE * scale * ppu) : 0;
        Sized sized = (exactPx >= 4 && exactPx <= MAX_EXACT) ? this.sized(exactPx) : null;
        int spent = 0;
        for (int i = 0; i < text.length() && spent < budget; i++)
        {
            char c = text.charAt(i);
            if (!this.glyphs.containsKey(c))
            {
                if (this.glyph(c, true) == null) { return; }
                spent++;
            }
            // Whitespace is excluded because exactGlyph returns null for it, which would end the
            // loop as if the cap were spent.
            if (sized != null && spent < budget && !Character.isWhitespace(c) && !this.sized.containsKey(sized.px << 16 | c))
            {
                if (this.exactGlyph(c, sized) == null) { return; }
                spent++;
            }
        }
    }

    /**
     * Built once per pixel size: fonts scale by px / 32, so at px 16 the primary becomes 16 and
     * the 29.44 second font 14.72. The cell is ceil(px * 1.5), 24 for px 16, with the baseline
     * centring the line as bake() does.
     */
    private Sized sized(int px)
    {
        Sized sized = this.sizes.get(px);
        if (sized == null)
        {
            sized = new Sized();
            sized.px = px;
            sized.fonts = new Font[this.fonts.length];
            sized.metrics = new FontMetrics[this.fonts.length];
            float base = SIZE * BAKE;
            for (int i = 0; i < this.fonts.length; i++)
            {
                sized.fonts[i] = this.fonts[i].deriveFont(this.fonts[i].getSize2D() * px / base);
                sized.metrics[i] = this.scratchGraphics.getFontMetrics(sized.fonts[i]);
            }
            sized.cell = (int) Math.ceil(px * 1.5f);
            sized.height = sized.metrics[0].getHeight();
            sized.baseline = sized.metrics[0].getAscent() + (sized.cell - sized.height) / 2;
            this.sizes.put(px, sized);
        }
        return sized;
    }

    /**
     * Whitespace and cap refusals give null and are not cached, so they are tried again on the
     * next call.
     */
    private Glyph exactGlyph(char c, Sized s)
    {
        Integer key = s.px << 16 | c;
        Glyph glyph = this.sized.get(key);
        if (glyph == null && this.bakedThisFrame < BAKES_PER_FRAME)
        {
            if (Character.isWhitespace(c)) { return null; }
            this.bakedThisFrame++;
            glyph = new Glyph();
            this.render(c, s.fonts, s.metrics, s.cell, s.baseline, glyph, true);
            this.sized.put(key, glyph);
        }
        return glyph;
    }

    /**
     * Measures in unscaled units: maxWidth 40 at scale 1 with a 6-unit ellipsis leaves 34,
     * characters are kept while their running sum stays within it, then trailing spaces are
     * trimmed before the dots. Unbaked characters count as 4 units, as in width().
     */
    public String trim(String text, float maxWidth, float scale)
    {
        if (this.width(text, scale) <= maxWidth) { return text; }
        float budget = maxWidth / scale - this.width("...", 1.0f);
        float used = 0.0f;
        int i;
        for (i = 0; i < text.length(); i++)
        {
            Glyph glyph = this.glyph(text.charAt(i), false);
            float advance = (glyph == null) ? BAKE : glyph.advance;
            if (used + advance > budget) { break; }
            used += advance;
        }
        return text.substring(0, i).trim() + "...";
    }

    /**
     * With bakeIfMissing false only the cache is read; with true a miss is baked and cached unless
     * the cap is spent, giving null until a later call.
     */
    private Glyph glyph(char c, boolean bakeIfMissing)
    {
        Glyph glyph = this.glyphs.get(c);
        if (glyph != null || !bakeIfMissing && this.glyphs.containsKey(c)) { return glyph; }
        if (!bakeIfMissing || this.bakedThisFrame >= BAKES_PER_FRAME) { return null; }
        this.bakedThisFrame++;
        glyph = this.bake(c);
        this.glyphs.put(c, glyph);
        return glyph;
    }

    /**
     * The advance is the chosen font's char width in baked pixels divided by BAKE; whitespace
     * keeps width 0 and takes no atlas space.
     */
    private Glyph bake(char c)
    {
        int fontIndex = this.fonts.length - 1;
        for (int j = 0; j < this.fonts.length; j++)
        {
            if (this.fonts[j].canDisplay(c)) { fontIndex = j; break; }
        }
        FontMetrics metrics = this.metrics[fontIndex];
        Glyph glyph = new Glyph();
        glyph.advance = metrics.charWidth(c) / (float) BAKE;
        if (Character.isWhitespace(c)) { return glyph; }
        // Same centring as stripTop in draw(): the primary ascent plus half the cell's spare
        // height.
        int baseline = this.ascent + (this.cell - this.metrics[0].getHeight()) / 2;
        this.render(c, this.fonts, this.metrics, this.cell, baseline, glyph, false);
        return glyph;
    }

    /**
     * Rasterises one character into the scratch image, copies its alpha into the current page and
     * fills the glyph's page, size, offset and UVs, using the caller's fonts, cell and baseline.
     */
    private void render(char c, Font[] fonts, FontMetrics[] fontMetrics, int cellSize, int baseline, Glyph glyph, boolean thicken)
    {
        int fontIndex = fonts.length - 1;
        for (int j = 0; j < fonts.length; j++)
        {
            if (fonts[j].canDisplay(c)) { fontIndex = j; break; }
        }
        // Two pixels of padding each side, drawn from x = 2, keep antialiased edges whole; clamped
        // to the 192-pixel scratch width.
        int w = Math.min(this.scratch.getWidth(), fontMetrics[fontIndex].charWidth(c) + 4);
        Graphics2D g = this.scratchGraphics;
        // Clearing the whole image keeps the previous glyph's pixels out of this one.
        g.setComposite(AlphaComposite.Clear);
        g.fillRect(0, 0, this.scratch.getWidth(), this.scratch.getHeight());
        g.setComposite(AlphaComposite.SrcOver);
        g.setFont(fonts[fontIndex]);
        g.setColor(Color.WHITE);
        if (thicken) { g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF); }
        g.drawString(String.valueOf(c), 2, baseline);
        if (thicken) { g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON); }
        // Shelf packing: a glyph overflowing the row starts a new row below the tallest cell so
        // far; if that row would pass the page bottom, or no page exists, a fresh page starts at
        // its corner.
        if (this.penX + w > PAGE)
        {
            this.penX = 0;
            this.penY = this.penY + this.rowHeight;
            this.rowHeight = 0;
        }
        if (this.pages.isEmpty() || this.penY + cellSize > PAGE) { this.newPage(); }
        this.rowHeight = Math.max(this.rowHeight, cellSize);
        ByteBuffer buf = this.upload;
        buf.clear();
        int stride = this.scratch.getWidth();
        for (int y = 0; y < cellSize; y++)
        {
            for (int x = 0; x < w; x++)
            {
                int alpha = this.scratchPixels[y * stride + x] >>> 24;
                // stretch the coverage range so exact-size glyphs get firmer edges
                if (thicken) { alpha = Math.max(0, Math.min(255, (alpha - 26) * 255 / 200)); }
                // Texels are white so glColor4f in draw() tints them; only alpha carries the
                // shape.
                buf.put((byte) -1).put((byte) -1).put((byte) -1).put((byte) alpha);
            }
        }
        buf.flip();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, (int) this.pages.get(this.pages.size() - 1));
        // Row length 0 reads rows tightly packed at width w; with 4 bytes per texel, alignment 4
        // always fits.
        GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, this.penX, this.penY, w, cellSize, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
        // Offset -2 undoes the drawString x of 2 so the glyph origin meets the pen.
        glyph.page = this.pages.size() - 1;
        glyph.offset = -2.0f;
        glyph.width = w;
        glyph.u0 = this.penX / (float) PAGE;
        glyph.u1 = (this.penX + w) / (float) PAGE;
        glyph.v0 = this.penY / (float) PAGE;
        glyph.v1 = (this.penY + cellSize) / (float) PAGE;
        // A one-texel gap after each glyph lets linear filtering at a quad edge sample blank
        // texels rather than a neighbour.
        this.penX = this.penX + w + 1;
    }

    /**
     * The texture starts zero-filled, so unused areas are fully transparent, and stays bound for
     * the upload that follows in render().
     */
    private void newPage()
    {
        int texture = TextureUtil.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, PAGE, PAGE, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, BufferUtils.createByteBuffer(PAGE * PAGE * 4));
        this.pages.add(texture);
        this.penX = 0;
        this.penY = 0;
        this.rowHeight = 0;
    }

    /**
     * page indexes pages; advance is in units at scale 1; offset and width are in pixels of the
     * cell the glyph was rendered at; u and v span that cell in the page.
     */
    private static final class Glyph
    {
        int page;        float advance;  float offset;
        int width;       float u0;  float u1;
        float v0;        float v1;
    }

    /**
     * Settings for one exact pixel size: derived fonts and metrics, plus cell, line height and
     * baseline in screen pixels.
     */
    private static final class Sized
    {
        int px;        Font[] fonts;          FontMetrics[] metrics;
        int cell;        int height;          int baseline;
    }
}
