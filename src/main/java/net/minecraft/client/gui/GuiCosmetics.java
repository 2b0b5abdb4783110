/*
 * Shows a tabbed, paged, searchable list of capes, hats, wings, tails and emotes next to a
 * turnable player preview, and lets the user equip, favorite, play and key-bind them. Each frame
 * drawScreen rebuilds the visible list with refreshList, recomputes the scaled layout, eases its
 * animation values with sd and deltaTime, and then draws tabs, rows, the search bar, page buttons
 * and the preview. In the preview, a hovered item replaces the equipped one once its model or
 * texture is ready. Mouse and key handlers reuse the same layout helpers in unscaled virtual
 * coordinates, so layout() and refreshList() must run before any hit test. The current tab and
 * page are stored in CosmeticsManager through show and read back on construction, and the config
 * is saved on close and after a key bind.
 */
package net.minecraft.client.gui;

import net.minecraft.client.ClientConfig;
import net.minecraft.client.CosmeticsManager;
import net.minecraft.client.FontUtil;
import net.minecraft.client.GuiBackgroundBlur;
import net.minecraft.client.GuiClickUI;
import net.minecraft.client.milltina.Emote;
import net.minecraft.client.milltina.EmoteManager;
import net.minecraft.client.milltina.MilltinaCapeManager;
import net.minecraft.client.milltina.ModelCosmetics;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.util.ChatAllowedCharacters;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class GuiCosmetics extends GuiScreen {

    private final GuiScreen parentScreen;

    /**
     * Order must match the TAB_* indices below, because tab widths, positions and hit tests all
     * walk this array by index.
     */
    private static final String[] TABS = {"Capes", "Hats", "Wings", "Tails", "Emotes", "Favorites", "Recent"};
    private static final int TAB_CAPES = 0, TAB_HATS = 1, TAB_WINGS = 2, TAB_TAILS = 3, TAB_EMOTES = 4,
            TAB_FAVORITES = 5, TAB_RECENT = 6;
    /**
     * All sizes here are virtual pixels; drawing multiplies them by ui through glScalef, and mouse
     * input is divided by ui to match.
     */
    private static final int TAB_W = 30, TAB_H = 10, TAB_GAP = 3;
    private static final int LIST_W = 200, PAD = 6, COLS = 2, ROWS = 5, COL_GAP = 4, ROW_H = 16;
    private static final int BAR_H = 12, PANEL_H = 108;
    private static final int PREVIEW_W = 92, PANEL_GAP = 5, BACK_W = 46, BACK_H = 11, BACK_GAP = 8;
    private static final int SEARCH_W = 90, PAGE_BTN = 11, ICON_W = 9, ICON_H = 12;

    /**
     * Alpha levels (0..255) for the white wash in the idle, hover and selected states; argb later
     * multiplies each by the fade-in alpha.
     */
    private static final int WASH = 0xFFFFFF, WASH_ALPHA = 16, WASH_HOVER = 34, WASH_ON = 52;
    private static final int FILL = 0x030405, FILL_ALPHA = 150;
    private static final int TEXT = 0xFFFFFF, TEXT_DIM = 0xB4B9C0;
    private static final int DOT_ON = 0x2E9B57, DOT_OFF = 0x6E747C, STAR_ON = 0xE0A800;

    private static final String STAR = "\uF005";

    /**
     * Maps the three model tabs to their slot and gives null for every other tab; refreshList
     * relies on that null to mean capes on TAB_CAPES, since capes are the items with no slot and
     * no emote.
     */
    private static ModelCosmetics.Slot tabSlot(int t) {
        return t == TAB_HATS ? ModelCosmetics.Slot.HAT
                : t == TAB_WINGS ? ModelCosmetics.Slot.WINGS : t == TAB_TAILS ? ModelCosmetics.Slot.TAIL : null;
    }

    // Единая запись списка: плащ, модельный предмет или эмоция.
    private static final class Item {
        final ModelCosmetics.Slot slot; // null для плащей и эмоций
        final Emote emote;              // null для обычных предметов
        final String id, name;

        /**
         * Builds a cape entry (slot null) or a model entry; emote stays null, so callers tell the
         * kinds apart by checking emote first and slot second.
         */
        Item(ModelCosmetics.Slot slot, String id, String name) {
            this.slot = slot;
            this.id = id;
            this.name = name;
            this.emote = null;
        }

        /**
         * Wraps an emote, copying its id and name; slot is null here too, which is why every
         * caller tests emote before slot.
         */
        Item(Emote emote) {
            this.slot = null;
            this.id = emote.id;
            this.name = emote.name;
            this.emote = emote;
        }
        String key() {
            // Ключ для избранного и недавних: эмоции с префиксом "emote:", модели с префиксом слота.
            return emote != null ? "emote:" + id : slot == null ? id : slot.prefix + id;
        }

        /**
         * Returns the id currently in use for this item's kind: for emotes, the last chosen emote
         * rather than one that is playing. Callers compare it with id to light the row dot and to
         * decide whether a click unequips.
         */
        String worn() {
            if (emote != null) {
                return EmoteManager.getLastId();
            }
            return slot == null ? CosmeticsManager.getCapePreference() : CosmeticsManager.getPreference(slot);
        }
    }

    /**
     * One renderer serves both the large preview and the small emote icons in the rows.
     */
    private final CosmeticPreviewRenderer preview = new CosmeticPreviewRenderer();

    /**
     * Restores the last tab; the value is capped at the last tab index.
     */
    private int tab = Math.min(CosmeticsManager.getScreenTab(), TABS.length - 1);
    private int page = 0;
    /**
     * Stored page waiting to be applied. refreshList applies it once the list first has items,
     * because pages() is 1 while the list is empty and would clamp it to 0; -1 means nothing is
     * pending.
     */
    private int restorePage = CosmeticsManager.getScreenPage();
    private String search = "";
    private boolean searchFocused;
    /**
     * Items for the current tab and search, rebuilt on every frame and every click; indexes from
     * rowAt point into this list.
     */
    private java.util.List<Item> shown = new java.util.ArrayList<Item>();

    /**
     * previewYaw eases toward previewYawTarget each frame, and mouse drags move only the target,
     * which makes turning smooth.
     */
    private float previewYaw;
    private float previewYawTarget;
    private boolean draggingModel;
    private int lastDragX;
    /**
     * Compared by reference each frame so the animation clock restarts only when a different emote
     * starts being previewed.
     */
    private Emote previewEmote;
    private long previewEmoteStart;
    private boolean binding; // во время записи горячей клавиши Esc отменяет привязку, а не экран
    /**
     * Starts at 180 when the screen opens on the Emotes tab, which matches that tab's target, so
     * no turn animation plays on open; when tabs change it eases between 0 and 180 and is added to
     * the drag yaw.
     */
    private float emoteTurn = CosmeticsManager.getScreenTab() == TAB_EMOTES ? 180F : 0F;
    /**
     * Fade-in factor from 0 to 1, applied to every colour through argb and to cape icons.
     */
    private float alpha = 0F;
    /**
     * Highlight position in virtual pixels and its opacity. hlReady stays false until the first
     * hover, so the highlight appears on that row at once instead of sliding in from 0,0.
     */
    private float hlX, hlY, hlA;
    private boolean hlReady;

    /**
     * Timestamp for deltaTime; initGui resets it so the first frame does not count the time before
     * the screen opened.
     */
    private long lastTime;

    /**
     * Virtual-pixel anchors written by layout() and read by all the position helpers.
     */
    private int left, top, listX, listY, previewX;

    /**
     * When set, drawing skips blur, tint and glass and paints flat FILL rectangles instead, and
     * leave() closes through VisionScreen.close().
     */
    boolean inWorld; // открыт поверх игры (без фона/затемнения)

    /**
     * 200 + 5 + 92 = 297 virtual pixels.
     */
    private static final int TOTAL_W = LIST_W + PANEL_GAP + PREVIEW_W;
    /**
     * Tab bar 10 + gap 2 + panels 108 + gap 8 + back button 11 = 139.
     */
    private static final int TOTAL_H = 139;

    /**
     * The whole screen may use at most 72% of the width and 78% of the height, and the scale never
     * goes above 2.5.
     */
    private static final float FILL_W = 0.72F, FILL_H = 0.78F, MAX_SCALE = 2.5F;

    public GuiCosmetics(GuiScreen parentScreen) {
        this.parentScreen = parentScreen;
    }

    /**
     * In the overlay the screen argument is ignored; otherwise the given screen is shown, and
     * clickEmote passes null to drop back to the game.
     */
    private void leave(GuiScreen screen) {
        if (inWorld) {
            VisionScreen.close();
        } else {
            mc.displayGuiScreen(screen);
        }
    }

    /**
     * True while keystrokes are taken by the search field or by a pending key bind.
     */
    boolean typing() {
        return searchFocused || binding;
    }
    // Границы экрана в пикселях с запасом по краям
    int[] bounds() {
        // Returns {x, y, width, height} in real pixels, padded by 3*ui on every side; at ui 2 the
        // pad is 6 and the width is 297*2 + 12 = 606.
        layout();
        int pad = Math.round(3 * ui);
        return new int[]{Math.round(left * ui) - pad, Math.round(top * ui) - pad,
                Math.round(TOTAL_W * ui) + pad * 2, Math.round(TOTAL_H * ui) + pad * 2};
    }

    void wheel(int wheel) {
        if (wheel != 0) {
            // The list is refreshed first so the clamp in show uses the current item count; a
            // positive wheel value turns back one page and a negative one turns forward.
            refreshList();
            show(tab, page + (wheel > 0 ? -1 : 1));
        }
    }

    @Override
    public void initGui() {
        // Preloads the preview of every listed cape, the equipped cape texture and each slot's
        // chosen model, so icons and the preview can show without waiting for first hover.
        GuiClickUI.ensureFontsLoaded();
        Keyboard.enableRepeatEvents(true);
        lastTime = System.nanoTime();
        for (MilltinaCapeManager.CapeDef c : capes()) {
            MilltinaCapeManager.preloadCapePreview(c.id);
        }
        String equipped = CosmeticsManager.getCapePreference();
        if (equipped != null && !equipped.isEmpty()) {
            MilltinaCapeManager.preloadCapeTexture(equipped);
        }

        for (ModelCosmetics.Slot slot : ModelCosmetics.Slot.values()) {
            ModelCosmetics.preload(slot, CosmeticsManager.getPreference(slot));
        }
    }

    /**
     * Falls back to an empty list so loops never see null.
     */
    private static java.util.List<MilltinaCapeManager.CapeDef> capes() {
        java.util.List<MilltinaCapeManager.CapeDef> c = MilltinaCapeManager.getCapes();
        return c != null ? c : new java.util.ArrayList<MilltinaCapeManager.CapeDef>();
    }

    /**
     * Capes come first, then each slot in enum order, then emotes; this order carries into every
     * tab and into Favorites.
     */
    private static java.util.List<Item> allItems() {
        java.util.List<Item> out = new java.util.ArrayList<Item>();
        for (MilltinaCapeManager.CapeDef c : capes()) {
            out.add(new Item(null, c.id, c.name));
        }
        for (ModelCosmetics.Slot slot : ModelCosmetics.Slot.values()) {
            for (ModelCosmetics.Def d : ModelCosmetics.getItems(slot)) {
                out.add(new Item(slot, d.id, d.name));
            }
        }
        for (Emote e : EmoteManager.getEmotes()) {
            out.add(new Item(e));
        }
        return out;
    }

    /**
     * Rebuilds shown from scratch. Recent follows the stored key order and takes the first item
     * with an equal key, so keys with no loaded item are skipped; other tabs filter all items by
     * kind or favorite status.
     */
    private void refreshList() {
        java.util.List<Item> all = allItems();
        java.util.List<Item> filtered = new java.util.ArrayList<Item>();
        if (tab == TAB_RECENT) {
            for (String key : CosmeticsManager.getRecent()) {
                for (Item item : all) {
                    if (item.key().equals(key)) {
                        filtered.add(item);
                        break;
                    }
                }
            }
        } else {
            for (Item item : all) {
                boolean take = tab == TAB_FAVORITES ? CosmeticsManager.isFavorite(item.key())
                        : tab == TAB_EMOTES ? item.emote != null
                        // Обычные вкладки: предметы своего слота без эмоций.
                        : item.emote == null && item.slot == tabSlot(tab);
                if (take) {
                    filtered.add(item);
                }
            }
        }
        // A query of spaces only is trimmed to empty and filters nothing; the match is a
        // case-insensitive substring of either name or id.
        String q = search.trim().toLowerCase(java.util.Locale.ROOT);
        if (!q.isEmpty()) {
            java.util.List<Item> matched = new java.util.ArrayList<Item>();
            for (Item item : filtered) {
                if (item.name.toLowerCase(java.util.Locale.ROOT).contains(q)
                        || item.id.toLowerCase(java.util.Locale.ROOT).contains(q)) {
                    matched.add(item);
                }
            }
            filtered = matched;
        }
        shown = filtered;
        if (restorePage >= 0 && !shown.isEmpty()) {
            page = restorePage;
            restorePage = -1;
        }
        // Keeps page in 0..pages()-1: with 23 items there are 3 pages, so a page of 5 becomes 2.
        page = Math.max(0, Math.min(page, pages() - 1));
    }

    private void show(int newTab, int newPage) {
        tab = newTab;
        // pages() still reflects the list built for the previous tab here; tab switches pass page
        // 0, and the next refreshList clamps again against the new list.
        page = Math.max(0, Math.min(pages() - 1, newPage));
        restorePage = -1; // ручная навигация отменяет ожидающее восстановление
        // Stored right away so the screen reopens on the same tab and page.
        CosmeticsManager.setScreenTab(tab);
        CosmeticsManager.setScreenPage(page);
    }

    private int perPage() {
        return COLS * ROWS;
    }

    private int pages() {
        // Ceiling division with a floor of one page: 0 or 10 items give 1 page, 11 give 2.
        return Math.max(1, (shown.size() + perPage() - 1) / perPage());
    }

    private float ui = 1F;
    private static final int HINTS_H = 22;
    private static final int BIND_W = 80, BIND_H = 10;

    private void computeScale() {
        // Takes the smaller fit ratio and clamps it to 1..2.5; for a 1200x700 screen,
        // 1200*0.72/297 ≈ 2.91 and 700*0.78/139 ≈ 3.93, so ui becomes 2.5.
        float s = Math.min(width * FILL_W / TOTAL_W, height * FILL_H / TOTAL_H);
        ui = Math.max(1F, Math.min(MAX_SCALE, s));
    }

    private void layout() {
        computeScale();
        // Centres the content in virtual space: with ui 2.5 on 1200x700, vw 480 and vh 280 give
        // left (480-297)/2 = 91, top (280-139)/2 = 70, listY 82 and previewX 296.
        int vw = Math.round(width / ui), vh = Math.round(height / ui);
        left = (vw - TOTAL_W) / 2;
        top = (vh - TOTAL_H) / 2;
        listX = left;
        listY = top + TAB_H + 2;
        previewX = left + LIST_W + PANEL_GAP;
    }

    private int colW() {
        // (200 - 12 - 4) / 2 = 92 virtual pixels per column.
        return (LIST_W - PAD * 2 - COL_GAP) / COLS; // 2 колонки по 5 строк, 10 на страницу
    }

    private int tabW(int i) {
        // If every tab fits at its natural width (label + 12, at least TAB_W) inside 297 minus the
        // gaps, natural widths are used. Otherwise each tab gets its label width plus an equal
        // share of the space left over, at least 4, so the tabs need not add up to exactly
        // TOTAL_W.
        int total = TOTAL_W - (TABS.length - 1) * TAB_GAP, natural = 0, lbl = 0;
        for (String s : TABS) {
            natural += Math.max(TAB_W, width(s) + 12);
            lbl += width(s);
        }
        if (natural <= total) {
            return Math.max(TAB_W, width(TABS[i]) + 12);
        }
        return width(TABS[i]) + Math.max(4, (total - lbl) / TABS.length);
    }

    private int tabX(int i) {
        // Adds up the widths and gaps of all earlier tabs, so it must use the same tabW results as
        // the drawing and the hit tests.
        int x = left;
        for (int t = 0; t < i; t++) {
            x += tabW(t) + TAB_GAP;
        }
        return x;
    }
    // Индекс элемента под курсором или -1
    private int rowAt(int mx, int my) {
        // Items fill each column top to bottom, so the index is col*ROWS + row. With colW 92, an
        // offset of 100 gives column 1 (100/96); a y offset of 35 gives row 2; on page 1 that is
        // 10 + 5 + 2 = 17. Offsets 92..95 fall in the gap and return -1; the result indexes shown
        // directly, not the page.
        int fx = listX + PAD, fy = listY + PAD;
        if (mx < fx || my < fy || my >= fy + ROWS * ROW_H) {
            return -1;
        }
        int col = (mx - fx) / (colW() + COL_GAP);
        if (col >= COLS || (mx - fx) - col * (colW() + COL_GAP) >= colW()) {
            return -1;
        }
        int idx = page * perPage() + col * ROWS + (my - fy) / ROW_H;
        return idx < shown.size() ? idx : -1;
    }

    private int rowX(int idx) {
        // Takes a page-relative index 0..9; idx / ROWS picks the column, matching the order used
        // by rowAt.
        return listX + PAD + (idx / ROWS) * (colW() + COL_GAP);
    }

    private int rowY(int idx) {
        return listY + PAD + (idx % ROWS) * ROW_H;
    }

    private int barY() {
        // listY + 108 - 6 - 12 = listY + 90, just below the five rows, which end at listY + 86.
        return listY + PANEL_H - PAD - BAR_H;
    }

    private int nextX() {
        // Page buttons sit at the right end of the search bar row: next at listX + 183, previous
        // 14 pixels to its left.
        return listX + LIST_W - PAD - PAGE_BTN;
    }

    private int prevX() {
        return nextX() - PAGE_BTN - 3;
    }

    private int bindX() {
        return previewX + PAD;
    }

    private int bindY() {
        // listY + 94, inside the hint area at the bottom of the preview panel.
        return listY + PANEL_H - HINTS_H + 8;
    }

    private int backX() {
        // Centred under both panels, BACK_GAP below them.
        return left + (TOTAL_W - BACK_W) / 2;
    }

    private int backY() {
        return listY + PANEL_H + BACK_GAP;
    }

    private static boolean in(int mx, int my, int x, int y, int w, int h) {
        // Half-open test: the right and bottom edges count as outside, so neighbouring boxes never
        // both match.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public void drawScreen(int rawMouseX, int rawMouseY, float partialTicks) {
        // Вне оверлея размываем мир или рисуем панораму; в оверлее фон не трогаем
        if (!inWorld) {
            if (this.mc.theWorld != null) {
                GuiBackgroundBlur.drawClickGuiBlur(this.mc, this.width, this.height);
            } else {
                MenuPanorama.render(this.mc, this.width, this.height);
            }
        }
        // Computed once per frame and shared by every ease below; a second call would measure
        // almost no time.
        float dt = deltaTime();
        alpha = sd(alpha, 1F, 9F, dt);

        // Run every frame so items that finish loading and window resizes show up without
        // reopening the screen.
        refreshList();
        layout();
        // В игре — без тинта (мир остаётся виден)
        if (!inWorld) {
            drawRect(0, 0, this.width, this.height, argb(0x000000, 48));
        }

        // Divides by the same ui as the glScalef below, so hit tests and drawing agree.
        int mx = (int) (rawMouseX / ui), my = (int) (rawMouseY / ui);
        int hovered = rowAt(mx, my);

        if (hovered >= 0) {
            // Converts the absolute index from rowAt into the page-relative one that rowX and rowY
            // expect.
            int vis = hovered - page * perPage();
            if (!hlReady) {
                hlX = rowX(vis);
                hlY = rowY(vis);
                hlReady = true;
            }
            hlX = sd(hlX, rowX(vis), 16F, dt);
            hlY = sd(hlY, rowY(vis), 16F, dt);
        }
        // When nothing is hovered, only the opacity eases to 0 while the position stays on the
        // last row, so the highlight fades out where it was.
        hlA = sd(hlA, hovered >= 0 ? 1F : 0F, 16F, dt);

        // Стеклянные панели только вне оверлея; в оверлее рисуются плоские подложки.
        if (!inWorld) {
            // Glass is drawn before glScalef because drawGlass multiplies coordinates by ui
            // itself.
            drawGlass();
        }

        GL11.glPushMatrix();
        GL11.glScalef(ui, ui, 1F);

        // Tab bar
        for (int i = 0; i < TABS.length; i++) {
            int x = tabX(i), w = tabW(i);
            boolean on = i == tab, tabHov = in(mx, my, x, top, w, TAB_H);
            if (inWorld) {
                drawRect(x, top, x + w, top + TAB_H, argb(FILL, FILL_ALPHA));
            }
            if (on && inWorld) {
                drawRect(x, top, x + w, top + TAB_H, argb(WASH, WASH_ON));
            } else if (tabHov && !on) {
                // Non-selected hovered tabs get a light wash of WASH_HOVER - WASH_ALPHA, which is
                // 18.
                drawRect(x, top, x + w, top + TAB_H, argb(WASH, WASH_HOVER - WASH_ALPHA));
            }
            textCentered(TABS[i], x + w / 2, top + TAB_H / 2, argb(on ? TEXT : TEXT_DIM, 0xFF));
        }

        // Список. В оверлее подложки и заливка подсветки рисуются вручную.
        if (inWorld) {
            drawRect(listX, listY, listX + LIST_W, listY + PANEL_H, argb(FILL, FILL_ALPHA));
            drawRect(previewX, listY, previewX + PREVIEW_W, listY + PANEL_H, argb(FILL, FILL_ALPHA));
            if (hlReady && hlA > 0.01F) {
                drawRect((int) hlX, (int) hlY, (int) hlX + colW(), (int) hlY + ROW_H, argb(WASH, (int) (WASH_HOVER * hlA)));
            }
        }
        int base = page * perPage();
        for (int i = 0; i < perPage() && base + i < shown.size(); i++) {
            Item item = shown.get(base + i);
            // A row counts as equipped when its id equals the id its kind currently has in use.
            drawRow(item, rowX(i), rowY(i), item.id.equals(item.worn()), base + i == hovered);
        }

        if (shown.isEmpty()) {
            // Favorites and Recent show their hints only with an empty search; any search with no
            // result reads "No matches", and the Capes tab with capes loaded but none shown also
            // ends on "No matches".
            String empty = tab == TAB_FAVORITES && search.isEmpty() ? "Right click an item to add it here"
                    : tab == TAB_RECENT && search.isEmpty() ? "What you wear shows up here"
                    : !search.isEmpty() ? "No matches"
                    : tab == TAB_HATS ? "No hats loaded"
                    : tab == TAB_WINGS ? "No wings loaded"
                    : tab == TAB_TAILS ? "No tails loaded"
                    : tab == TAB_EMOTES ? "No emotes loaded"
                    : capes().isEmpty() ? "No capes loaded" : "No matches";
            textCentered(empty, listX + LIST_W / 2, listY + PAD + ROWS * ROW_H / 2, argb(TEXT_DIM, 0xFF));
        }

        // Строка поиска
        int sy = barY();
        drawRect(listX + PAD, sy, listX + PAD + SEARCH_W, sy + BAR_H, argb(WASH,
                searchFocused ? WASH_ON : WASH_ALPHA));
        // The caret toggles every 500 ms while the field is focused.
        boolean caret = searchFocused && (System.currentTimeMillis() / 500L) % 2L == 0L;
        if (search.isEmpty() && !searchFocused) {
            text("Search", listX + PAD + 4, sy + BAR_H / 2, argb(TEXT_DIM, 0xC8));
        } else {
            // trimLeft drops leading characters so the end of a long query, where typing happens,
            // stays visible.
            text(trimLeft(search, SEARCH_W - 10) + (caret ? "_" : ""), listX + PAD + 4, sy + BAR_H / 2, argb(TEXT, 0xFF));
        }
        // Навигация по страницам: "<" назад, ">" вперёд
        pageButton(prevX(), sy, "<", page > 0, mx, my);
        pageButton(nextX(), sy, ">", page < pages() - 1, mx, my);
        String pg = (page + 1) + " / " + pages();
        // Right-aligned 5 pixels left of the previous button, for example "2 / 3".
        text(pg, prevX() - 5 - width(pg), sy + BAR_H / 2, argb(TEXT, 0xE6));

        // The preview starts from what is equipped; below, a hovered item replaces its own slot
        // only once isReady or isCapeTextureReady says so, so a half-loaded item never shows, and
        // preload is requested on every hovered frame until then.
        String cape = CosmeticsManager.getCapePreference();
        String hat = CosmeticsManager.getPreference(ModelCosmetics.Slot.HAT);
        String wings = CosmeticsManager.getPreference(ModelCosmetics.Slot.WINGS);
        String tail = CosmeticsManager.getPreference(ModelCosmetics.Slot.TAIL);
        Emote previewEmote2 = null;
        if (hovered >= 0) {
            Item item = shown.get(hovered);
            if (item.emote != null) {
                previewEmote2 = item.emote;
            } else if (item.slot != null) {
                ModelCosmetics.preload(item.slot, item.id);
                if (ModelCosmetics.isReady(item.slot, item.id)) {
                    if (item.slot == ModelCosmetics.Slot.HAT) {
                        hat = item.id;
                    } else if (item.slot == ModelCosmetics.Slot.TAIL) {
                        tail = item.id;
                    } else {
                        // Any slot other than HAT and TAIL is treated as wings here.
                        wings = item.id;
                    }
                }
            } else {
                MilltinaCapeManager.preloadCapeTexture(item.id);
                if (MilltinaCapeManager.isCapeTextureReady(item.id)) {
                    cape = item.id;
                }
            }
        }
        // Вкладка эмоций по умолчанию предпросматривает последнюю (или первую) эмоцию.
        if (previewEmote2 == null && tab == TAB_EMOTES) {
            // Falls back to the first loaded emote when the last id finds nothing.
            previewEmote2 = EmoteManager.find(EmoteManager.getLastId());
            if (previewEmote2 == null && !EmoteManager.getEmotes().isEmpty()) {
                previewEmote2 = EmoteManager.getEmotes().get(0);
            }
        }
        if (previewEmote2 != previewEmote) {
            previewEmote = previewEmote2;
            previewEmoteStart = System.nanoTime();
        }
        // Seconds since the current preview emote was chosen, which drives its animation.
        float previewTime = (System.nanoTime() - previewEmoteStart) / 1E9F;
        previewYaw = sd(previewYaw, previewYawTarget, 18F, dt);
        emoteTurn = sd(emoteTurn, tab == TAB_EMOTES ? 180F : 0F, 10F, dt);
        // Размер модели не больше 35
        int previewH = 38,
                scale = Math.min(35, previewH);
        GL11.glColor4f(1F, 1F, 1F, 1F);
        // The model stands above the hint lines at the bottom of the preview panel, turned by the
        // drag yaw plus the tab turn.
        preview.render(previewX + PREVIEW_W / 2, listY + PANEL_H - HINTS_H - 4, scale,
                previewYaw + emoteTurn, cape, hat, wings, tail, previewEmote2, previewTime);
        // The preview render may leave blending changed, so it is set again before the 2D hints
        // are drawn.
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        if (tab == TAB_EMOTES) {
            // While binding, the hint shows the keys that cancel or clear the bind.
            String hint = binding ? "Esc: cancel, Del: none" : "Hold: pick, 2x: last";
            textCentered(hint, previewX + PREVIEW_W / 2, listY + PANEL_H - HINTS_H + 3,
                    argb(TEXT_DIM, 0xDC));
            boolean bh = in(mx, my, bindX(), bindY(), BIND_W, BIND_H);
            drawRect(bindX(), bindY(), bindX() + BIND_W, bindY() + BIND_H,
                    argb(WASH, binding ? WASH_ON : bh ? WASH_HOVER : WASH_ALPHA));
            textCentered(binding ? "Press a key..." : "Bind: " + EmoteManager.keyName(),
                    bindX() + BIND_W / 2, bindY() + BIND_H / 2, argb(TEXT, 0xFF));
        } else {
            textCentered("Drag to turn", previewX + PREVIEW_W / 2, listY + PANEL_H - HINTS_H + 3,
                    argb(TEXT_DIM, 0xDC));
            textCentered("Right click to favorite", previewX + PREVIEW_W / 2, listY + PANEL_H - HINTS_H + 12,
                    argb(TEXT_DIM, 0xDC));
        }

        boolean backHov = in(mx, my, backX(), backY(), BACK_W, BACK_H);
        if (inWorld) {
            drawRect(backX(), backY(), backX() + BACK_W, backY() + BACK_H, argb(FILL, FILL_ALPHA));
        }
        if (backHov) {
            drawRect(backX(), backY(), backX() + BACK_W, backY() + BACK_H, argb(WASH, WASH_HOVER - WASH_ALPHA));
        }
        textCentered("Back", backX() + BACK_W / 2, backY() + BACK_H / 2, argb(backHov ? TEXT : TEXT_DIM, 0xFF));

        // Ends the virtual-pixel scale and resets texture, blend and colour state for whatever
        // draws after this screen.
        GL11.glPopMatrix();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glColor4f(1F, 1F, 1F, 1F);

        // The parent gets the virtual mouse coordinates.
        super.drawScreen(mx, my, partialTicks);
    }

    // Один backdrop переиспользуется всеми панелями
    private void drawGlass() {
        // One backdrop, a world snapshot in game or the shaded panorama otherwise, is built per
        // frame and passed to every glass panel.
        LiquidGlass.Backdrop bg = mc.theWorld != null ? LiquidGlass.snapshot(mc)
                : LiquidGlass.shaded(MenuPanorama.backdrop(mc), 0.1882353F);

        for (int i = 0; i < TABS.length; i++) {
            int x = tabX(i), w = tabW(i);
            // The selected tab passes a rectangle inset by one virtual pixel, in real pixels;
            // other tabs pass null.
            float[] dr = (i == tab)
                    ? new float[]{(x + 1) * ui, (top + 1) * ui, (x + w - 1) * ui, (top + TAB_H - 1) * ui} : null;
            LiquidGlass.draw(mc, x * ui, top * ui, (x + w) * ui, (top + TAB_H) * ui, dr, 1F, LiquidGlass.BUTTON, bg);
        }
        // The list card gets the hover highlight rectangle with hlA as its strength, or null once
        // the highlight has faded out.
        float[] a = !hlReady || hlA <= 0.01F ? null
                : new float[]{hlX * ui, hlY * ui, (hlX + colW()) * ui, (hlY + ROW_H) * ui};
        LiquidGlass.draw(mc, listX * ui, listY * ui, (listX + LIST_W) * ui, (listY + PANEL_H) * ui, a, hlA, LiquidGlass.CARD, bg);
        LiquidGlass.draw(mc, previewX * ui, listY * ui, (previewX + PREVIEW_W) * ui, (listY + PANEL_H) * ui, null, 0F, LiquidGlass.CARD, bg);
        LiquidGlass.draw(mc, backX() * ui, backY() * ui, (backX() + BACK_W) * ui, (backY() + BACK_H) * ui, null, 0F, LiquidGlass.BUTTON, bg);
        // Возвращаем альфа-блендинг для текста/рамок
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Draws the status dot, the icon, the trimmed name and, for favorites or the hovered row, the
     * star, all in virtual pixels inside the scaled matrix.
     */
    private void drawRow(Item item, int x, int y, boolean equipped, boolean hovered) {
        int mid = y + ROW_H / 2;
        drawRect(x + 4, mid - 1, x + 7, mid + 2, argb(equipped ? DOT_ON : DOT_OFF, 0xFF));
        int iconX = x + 11;
        if (item.emote != null) {
            // Emote icons are tiny preview renders at a fixed yaw of 200, posed at the emote's
            // iconTime; blend and colour are reset after the render.
            preview.render(iconX + ICON_W / 2, mid + 6, 6, 200F, null, null, null, item.emote, item.emote.iconTime);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glColor4f(1F, 1F, 1F, 1F);
        } else if (item.slot != null) {
            if (!drawModelIcon(item.slot, item.id, iconX + ICON_W / 2F, mid)) {
                // Grey placeholder shown while the model is loading or when its icon fails to
                // render.
                drawRect(iconX + 1, mid - ICON_H / 2 + 1, iconX + ICON_W - 1, mid + ICON_H / 2 - 1, argb(WASH, WASH_ALPHA));
            }
        } else if (MilltinaCapeManager.isCapePreviewReady(item.id)) {
            int tw = MilltinaCapeManager.getCapePreviewWidth(item.id), th = MilltinaCapeManager.getCapePreviewHeight(item.id);
            // Fits the texture into the 9x12 icon box and keeps its shape: a 20x32 preview gives
            // scale min(0.45, 0.375) = 0.375, so an 8x12 quad placed at iconX + 0 and mid - 6; a
            // zero size falls back to scale 1.
            float scale = tw > 0 && th > 0 ? Math.min((float) ICON_W / tw, (float) ICON_H / th) : 1F;
            int sw = Math.max(1, Math.round(tw * scale)), sh = Math.max(1, Math.round(th * scale));
            int sx = iconX + (ICON_W - sw) / 2, sy = mid - sh / 2;
            mc.getTextureManager().bindTexture(MilltinaCapeManager.getCapePreviewLocation(item.id));
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            // Cape icons take the screen fade alpha like every other colour.
            GL11.glColor4f(1F, 1F, 1F, alpha);
            GL11.glBegin(GL11.GL_QUADS);
            GL11.glTexCoord2f(0F, 0F);
            GL11.glVertex2f(sx, sy);
            GL11.glTexCoord2f(0F, 1F);
            GL11.glVertex2f(sx, sy + sh);
            GL11.glTexCoord2f(1F, 1F);
            GL11.glVertex2f(sx + sw, sy + sh);
            GL11.glTexCoord2f(1F, 0F);
            GL11.glVertex2f(sx + sw, sy);
            GL11.glEnd();
            GL11.glColor4f(1F, 1F, 1F, 1F);
        } else {
            // Requests the preview and draws the placeholder until isCapePreviewReady turns true
            // on a later frame.
            MilltinaCapeManager.preloadCapePreview(item.id);
            drawRect(iconX + 1, mid - ICON_H / 2 + 1, iconX + ICON_W - 1, mid + ICON_H / 2 - 1, argb(WASH, WASH_ALPHA));
        }
        boolean fav = CosmeticsManager.isFavorite(item.key());
        int maxW = colW() - 24;
        // The label gets colW - 24 = 68 pixels, 10 fewer when the star is drawn.
        String label = trimRight(item.name, maxW - (fav || hovered ? 10 : 0));
        text(label, x + 24, mid, argb(TEXT, equipped ? 0xFF : 0xD2));

        if (fav || hovered) {
            // The star needs the icon font; without it no star is drawn, but the name is still
            // shortened.
            if (GuiClickUI.fontIcon != null) {
                GL11.glEnable(GL11.GL_TEXTURE_2D);
                int c = fav ? argb(STAR_ON, 0xFF) : argb(TEXT, 0x5A);
                GuiClickUI.fontIcon.drawString(STAR, x + colW() - 10, mid - GuiClickUI.fontIcon.getHeight() / 2f, c);
            }
        }
    }

    private boolean drawModelIcon(ModelCosmetics.Slot slot, String id, float x, float y) {
        // Requests loading and returns false without drawing, so the caller draws a placeholder.
        if (!ModelCosmetics.isReady(slot, id)) {
            ModelCosmetics.preload(slot, id);
            return false;
        }
        RenderHelper.enableGUIStandardItemLighting();
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_LEQUAL);
        GL11.glEnable(GL12.GL_RESCALE_NORMAL);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glPushMatrix();
        // Translated 100 units toward the viewer so the depth-tested 3D icon draws over the flat
        // GUI.
        GL11.glTranslatef(x, y, 100F);
        GL11.glColor4f(1F, 1F, 1F, 1F);
        // Hats use size 12, other slots 14; a false result also makes the caller draw the
        // placeholder.
        boolean ok = ModelCosmetics.renderIcon(slot, id, slot == ModelCosmetics.Slot.HAT ? 12.0F : 14.0F);
        GL11.glPopMatrix();
        GL11.glDisable(GL12.GL_RESCALE_NORMAL);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        RenderHelper.disableStandardItemLighting();
        // После 3D-иконки возвращаем альфа-блендинг для 2D-отрисовки
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1F, 1F, 1F, 1F);
        return ok;
    }

    private void pageButton(int x, int y, String mark, boolean enabled, int mx, int my) {
        // Disabled buttons use half the idle wash and a dim label, and never show hover.
        drawRect(x, y, x + PAGE_BTN, y + BAR_H, argb(WASH, enabled && in(mx, my, x, y, PAGE_BTN, BAR_H) ? WASH_HOVER : enabled ? WASH_ALPHA : WASH_ALPHA / 2));
        textCentered(mark, x + PAGE_BTN / 2, y + BAR_H / 2, argb(TEXT, enabled ? 0xFF : 0x6E));
    }

    private static FontUtil font() {
        return GuiClickUI.fontNormal;
    }

    private int width(String s) {
        // Falls back to the vanilla font while the custom font is not loaded; text() uses the same
        // check, so measurements and drawing always use the same font.
        return font() != null ? font().getStringWidth(s) : this.fontRendererObj.getStringWidth(s);
    }

    /**
     * y is the vertical centre of the text: the custom font moves up by half its height, the
     * vanilla one by 4.
     */
    private void text(String s, int x, int y, int abgr) {
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        if (font() != null) {
            font().drawString(s, x, y - font().getHeight() / 2f, scaleAlpha(abgr));
        } else {
            this.fontRendererObj.drawString(s, x, y - 4, scaleAlpha(abgr));
        }
    }

    private void textCentered(String s, int cx, int y, int abgr) {
        text(s, cx - width(s) / 2, y, abgr);
    }

    /**
     * Removes characters from the end until the text plus ".." fits, always keeping at least one
     * character, so the result can still be wider than maxWidth for a very narrow space.
     */
    private String trimRight(String s, int maxWidth) {
        if (width(s) <= maxWidth) {
            return s;
        }
        while (s.length() > 1 && width(s + "..") > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }
        return s + "..";
    }

    /**
     * Keeps at least one character even if that one alone is too wide.
     */
    private String trimLeft(String s, int maxWidth) {
        while (s.length() > 1 && width(s) > maxWidth) {
            s = s.substring(1);
        }
        return s;
    }

    @Override
    protected void mouseClicked(int rawMouseX, int rawMouseY, int button) {
        // Layout and list are rebuilt first so hit tests match the current window size and item
        // list.
        layout();
        refreshList();
        int mx = (int) (rawMouseX / ui), my = (int) (rawMouseY / ui);

        // Any click while waiting for a key cancels the bind and is consumed.
        if (binding) {
            binding = false;
            return;
        }
        if (tab == TAB_EMOTES && button == 0 && in(mx, my, bindX(), bindY(), BIND_W, BIND_H)) {
            binding = true;
            searchFocused = false;
            return;
        }
        // Any other click clears the focus, so clicking elsewhere leaves the field.
        searchFocused = button == 0 && in(mx, my, listX + PAD, barY(), SEARCH_W, BAR_H);
        if (searchFocused) {
            return;
        }
        // Rows are checked before the other controls: a right click toggles favorite for every
        // kind, and a left click plays an emote, or equips an item, or unequips it with "" if it
        // is already worn.
        int idx = rowAt(mx, my);
        if (idx >= 0) {
            Item item = shown.get(idx);
            String menuId = item.id;
            if (button == 1) {
                CosmeticsManager.toggleFavorite(item.key());
            } else if (button == 0 && item.emote != null) {
                clickEmote(item.emote);
            } else if (button == 0 && item.slot != null) {
                CosmeticsManager.setPreference(item.slot, menuId.equals(item.worn()) ? "" : menuId);
            } else if (button == 0) {
                CosmeticsManager.setCapePreference(menuId.equals(CosmeticsManager.getCapePreference()) ? "" : menuId);
            }
            return;
        }
        // The remaining controls respond only to the left button.
        if (button != 0) {
            return;
        }
        for (int i = 0; i < TABS.length; i++) {
            if (in(mx, my, tabX(i), top, tabW(i), TAB_H)) {
                show(i, 0);
                return;
            }
        }
        if (in(mx, my, prevX(), barY(), PAGE_BTN, BAR_H)) {
            show(tab, page - 1);
            return;
        }
        if (in(mx, my, nextX(), barY(), PAGE_BTN, BAR_H)) {
            show(tab, page + 1);
            return;
        }
        if (in(mx, my, backX(), backY(), BACK_W, BACK_H)) {
            leave(parentScreen);
            return;
        }
        // A press inside the preview panel starts a turn drag that lasts until mouseMovedOrUp sees
        // the left button released.
        if (in(mx, my, previewX, listY, PREVIEW_W, PANEL_H)) {
            draggingModel = true;
            lastDragX = mx;
        }
    }

    private void clickEmote(Emote emote) {
        // The emote is recorded as last even with no world loaded, where nothing plays.
        EmoteManager.setLast(emote.id);
        if (mc.thePlayer == null || mc.theWorld == null) {
            return;
        }
        // Clicking the emote that is playing stops it and keeps the screen open; any other emote
        // closes the screen first and then plays.
        if (EmoteManager.getPlaying() == emote) {
            EmoteManager.stop();
        } else {
            leave(null);
            EmoteManager.play(emote);
        }
    }

    @Override
    protected void mouseClickMove(int rawMouseX, int rawMouseY, int clickedMouseButton, long timeSinceLastClick) {
        if (draggingModel && clickedMouseButton == 0) {
            int scaledMouseX = (int) (rawMouseX / ui);
            // The virtual delta times ui is about the raw mouse delta, so at ui 2 a drag of 10
            // virtual pixels (20 real) turns the model 10 * 1.2 * 2 = 24 degrees.
            previewYawTarget += (scaledMouseX - lastDragX) * 1.2F * ui; // same turn rate in screen space
            lastDragX = scaledMouseX;
        }
        super.mouseClickMove(rawMouseX, rawMouseY, clickedMouseButton, timeSinceLastClick);
    }

    @Override
    protected void mouseMovedOrUp(int rawMouseX, int rawMouseY, int state) {
        // A state of 0 means the left button was released; plain movement events leave the drag
        // running.
        if (state == 0) {
            draggingModel = false;
        }
        super.mouseMovedOrUp(rawMouseX, rawMouseY, state);
    }

    @Override
    public void handleMouseInput() {
        super.handleMouseInput();
        // The wheel delta of the current mouse event pages the list.
        wheel(Mouse.getEventDWheel());
    }

    @Override
    protected void keyTyped(char typedChar, int keyCode) {
        if (binding) {
            // Events with key code 0 carry only a character and are skipped, so the bind waits for
            // a real key.
            if (keyCode == 0) {
                return;
            }
            binding = false;
            if (keyCode == Keyboard.KEY_ESCAPE) {
                return;
            }
            // Delete or Backspace store 0, which clears the bind; any other key becomes the bind
            // and the config is saved right away.
            EmoteManager.setKey(keyCode == Keyboard.KEY_DELETE || keyCode == Keyboard.KEY_BACK ? 0 : keyCode);
            ClientConfig.saveConfig();
            return;
        }
        // With the search focused, Esc only unfocuses it; a second Esc leaves the screen.
        if (keyCode == Keyboard.KEY_ESCAPE) {
            if (searchFocused) {
                searchFocused = false;
            } else {
                leave(parentScreen);
            }
            return;
        }
        if (!searchFocused) {
            return;
        }
        if (keyCode == Keyboard.KEY_BACK) {
            if (!search.isEmpty()) {
                search = search.substring(0, search.length() - 1);
            }
        } else if (keyCode == Keyboard.KEY_RETURN) {
            searchFocused = false;
        } else if (isCtrlKeyDown() && keyCode == Keyboard.KEY_V) {
            // Pasted clipboard text is filtered down to the characters chat accepts.
            search += ChatAllowedCharacters.filerAllowedCharacters(getClipboardString());
        } else if (ChatAllowedCharacters.isAllowedCharacter(typedChar)) {
            search += typedChar;
        } else {
            // Unhandled keys return here, so they neither truncate the query nor reset the page.
            return;
        }
        // The query is capped at 32 characters, and every edit jumps back to page 1 and cancels
        // any pending page restore.
        if (search.length() > 32) {
            search = search.substring(0, 32);
        }
        show(tab, 0);
    }

    @Override
    public void onGuiClosed() {
        // Turns key repeat back off, since initGui turned it on, and saves the config.
        Keyboard.enableRepeatEvents(false);
        ClientConfig.saveConfig();
    }

    @Override
    public boolean doesGuiPauseGame() {
        return false;
    }

    private float deltaTime() {
        long now = System.nanoTime();
        // Seconds since the last call; a negative value falls back to 0.016, and pauses are capped
        // at 0.1 so a 250 ms stall advances animations by only 0.1 s.
        float dt = (now - lastTime) / 1_000_000_000F;
        lastTime = now;
        if (dt < 0F) {
            dt = 0.016F;
        }
        if (dt > 0.1F) {
            dt = 0.1F;
        }
        return dt;
    }

    /**
     * Moves a share of speed*dt of the remaining distance, capped at the full distance, and snaps
     * to the target within 0.001. With speed 9 and dt 0.016, k = 0.144, so alpha goes 0, 0.144,
     * 0.267, and so on.
     */
    private static float sd(float current, float target, float speed, float dt) {
        if (Math.abs(target - current) < 0.001F) {
            return target;
        }
        float k = speed * dt;
        if (k > 1F) {
            k = 1F;
        }
        return current + (target - current) * k;
    }

    private int argb(int abgr, int a) {
        // Clamps a to 0..255, scales it by the fade alpha and puts it in the top byte over the low
        // 24 colour bits; a = 52 at alpha 0.5 gives 26.
        int scaledA = Math.round(Math.max(0, Math.min(255, a)) * alpha);
        return (scaledA << 24) | (abgr & 0x00FFFFFF);
    }

    private static int scaleAlpha(int argb) {
        // Raises any alpha below 5 to 5 so faint text during fade-in is never sent with an alpha
        // near zero, which Minecraft's vanilla FontRenderer would draw fully opaque.
        if ((argb >>> 24) < 5) {
            return (argb & 0x00FFFFFF) | (5 << 24);
        }
        return argb;
    }
}
