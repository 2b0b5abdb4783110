/*
 * Draws a click menu with Skija: modules are grouped into category tabs, each module can be
 * toggled, and each one expands to edit its settings (checkbox, slider, mode dropdown, text,
 * action, key bind and an HSB color picker). Each frame, drawScreen advances the animation clock,
 * recomputes the layout from the screen size, then draws the tab column and a clipped, scrolling
 * module list. Click, drag and wheel handlers walk the same geometry in the same order, so
 * hit-tests line up with what was drawn. Selection, expansion and scroll are copied into static
 * fields so that the next instance of this screen restores them. Setting edits are pushed through
 * logicBridge and then persisted with ClientConfig.saveConfig.
 */
package net.minecraft.client;

import io.github.humbleui.skija.Canvas;
import io.github.humbleui.types.Rect;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.util.ChatAllowedCharacters;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class GuiSkijaClickUI extends GuiScreen {
   /**
    * Palette colors as packed ARGB ints, with alpha in the top byte as blendColor and withAlpha
    * read it. The drawing code repeats these values as literals, so editing a constant here does
    * not recolor those calls.
    */
   private static final int WINDOW = -15066593;
   private static final int SURFACE = -14671834;
   private static final int SURFACE_2 = -14342868;
   private static final int SETTINGS_BG = -15132385;
   private static final int LINE = -13355972;
   private static final int LINE_SOFT = -14013903;
   private static final int TEXT = -1578514;
   private static final int TEXT_MUTED = -6578523;
   private static final int TEXT_DIM = -9407621;
   private static final int PRIMARY = -12951670;
   private static final int PRIMARY_HOT = -11897432;
   private static final int ENABLED = -13665706;
   private static final int ENABLED_HOT = -12872598;
   /**
    * Module header height and mode-option height. The layout and hit-test code use the literals 19
    * and 14 directly, so changing these constants alone moves nothing.
    */
   private static final float MODULE_ROW_H = 19.0F;
   private static final float MODE_OPTION_H = 14.0F;
   /**
    * Static, so the selected tab, module, expansion and scroll survive closing and reopening the
    * screen. restoreUiState reads these fields and rememberUiState writes them.
    */
   private static int cachedSelectedTab;
   private static String cachedSelectedModule;
   private static String cachedExpandedModule;
   private static float cachedModuleScroll;
   private static float cachedModuleScrollTarget;
   /**
    * Each screen instance owns one renderer; onGuiClosed closes it.
    */
   private final SkijaClickGuiRenderer renderer = new SkijaClickGuiRenderer();
   /**
    * Holder ModuleButton whose placeholder Panel is never drawn here. It is only used to push
    * edited settings out (applySettingForExternalGui) and to pull current values in
    * (syncSettingForExternalGui).
    */
   private final ModuleButton logicBridge;
   /**
    * Filled once by buildTabs in the constructor; selectedTab is an index into this list.
    */
   private final List tabs;
   /**
    * Module name to ModuleEntry, filled lazily by entryFor, so each entry's settings list is
    * fetched once per screen instance.
    */
   private final Map moduleEntries;
   /**
    * Keyed by module name for rows and by the Tab object for tabs. Each entry is created on first
    * use by animFor.
    */
   private final Map moduleAnims;
   private final Map tabAnims;
   /**
    * Identity keys: every Setting instance gets its own animation even if two settings compare
    * equal, matching the == checks used for openModeSetting and openColorSetting.
    */
   private final Map settingAnims;
   private int selectedTab;
   private String selectedModule;
   private String expandedModule;
   /**
    * Row whose slider is being dragged. Set on press in SettingRow.mouseClicked and cleared on
    * button release in handleMouseInput.
    */
   private GuiSkijaClickUI.SettingRow activeSlider;
   /**
    * openColorSetting is the setting whose picker is shown; draggingColorSetting is non-null only
    * while the hue strip or SB square is held. At most one of draggingHue and draggingSB is true.
    */
   private ModuleSettings.Setting openColorSetting;
   private ModuleSettings.Setting draggingColorSetting;
   private boolean draggingHue;
   private boolean draggingSB;
   /**
    * The focused text row receives typed characters. listeningBind captures the next key or mouse
    * button as a bind. keyTyped and mouseClicked check both before any other handling.
    */
   private GuiSkijaClickUI.SettingRow focusedText;
   private GuiSkijaClickUI.SettingRow listeningBind;
   /**
    * The one MODE setting whose dropdown is open, or null. Most click paths outside that dropdown
    * set it back to null.
    */
   private ModuleSettings.Setting openModeSetting;
   // Swallows the right-shift press that opened this screen so it does not close it again.
   private boolean ignoreOpeningRightShift;
   /**
    * Vertical offset between the pointer and the thumb top, kept for the whole scrollbar drag so
    * the thumb does not jump under the cursor.
    */
   private boolean draggingModuleScrollbar;
   private float moduleScrollbarGrabY;
   /**
    * Seconds since the last frame, clamped by updateFrameDelta; approach scales every animation by
    * it.
    */
   private long lastFrameNanos;
   private float frameDelta;
   /**
    * Fades the backdrop in from 0 to 1 over the first frames.
    */
   private float screenAlpha;
   /**
    * -1 means "not placed yet": the first drawTabs call snaps the highlight instead of sliding it
    * from the top.
    */
   private float navSelectY;
   /**
    * The drawn scroll offset eases toward the target. The wheel and keepExpandedModuleVisible
    * change only the target, while scrollbar dragging and tab switches set both.
    */
   private float moduleScroll;
   private float moduleScrollTarget;
   /**
    * Recomputed at the start of every frame by updateLayout; every click and drag handler reads
    * these values from the last drawn frame.
    */
   private float windowX;
   private float windowY;
   private float windowW;
   private float windowH;
   private float navX;
   private float navY;
   private float navW;
   private float navH;
   private float listX;
   private float listY;
   private float listW;
   private float listH;

   public GuiSkijaClickUI() {
      // Bridge button named with a sentinel so it cannot match a real module; its panel has a
      // dummy 1x1 size and an empty list.
      this.logicBridge = new ModuleButton("_SKIJA_BRIDGE_", new Panel(0, 0, 1, 1, "bridge", -1, new ArrayList()), 0, false);
      this.tabs = new ArrayList();
      this.moduleEntries = new HashMap();
      this.moduleAnims = new HashMap();
      this.tabAnims = new HashMap();
      this.settingAnims = new IdentityHashMap();
      this.ignoreOpeningRightShift = true;
      this.frameDelta = 0.016666668F;
      this.navSelectY = -1.0F;
      // Load the settings table first, because ModuleEntry construction reads it through
      // getSettingsByMod.
      if (ModuleSettings.settings == null || ModuleSettings.settings.isEmpty()) {
         ModuleSettings.init();
      }

      // Order matters: restoreUiState clamps selectedTab against the built tabs and checks module
      // names against them. ensureSelectedModule then fills in defaults, and rememberUiState
      // writes the corrected state back to the static cache.
      this.buildTabs();
      this.restoreUiState();
      this.ensureSelectedModule();
      this.rememberUiState();
   }

   /**
    * Builds the category tabs from the registry. The last tab holds a single pseudo-module,
    * "_SETTINGS_DIRECT_", which ModuleEntry maps to the "GlobalSettings" list. Its settingsDirect
    * flag keeps it expanded and stops left-clicks from toggling it. The second constructor
    * argument is the glyph string passed to iconText.
    */
   private void buildTabs() {
      this.tabs.clear();
      this.tabs.add(new GuiSkijaClickUI.Tab("visuals", "\uf06e", "VISUALS", ModuleRegistry.getModuleNamesForCategory("VISUALS"), false));
      this.tabs.add(new GuiSkijaClickUI.Tab("hud", "\uf1fc", "HUD", ModuleRegistry.getModuleNamesForCategory("HUD"), false));
      this.tabs.add(new GuiSkijaClickUI.Tab("misc", "\uf013", "MISC", ModuleRegistry.getModuleNamesForCategory("MISC"), false));
      ArrayList settingsModules = new ArrayList();
      settingsModules.add("_SETTINGS_DIRECT_");
      this.tabs.add(new GuiSkijaClickUI.Tab("settings", "\uf013", "SETTINGS", settingsModules, true));
   }

   /**
    * Per-frame order: advance the clock and fade, lay out, repair selection, then draw. If the
    * Skija renderer is not ready, or begin yields no canvas, this screen is replaced by
    * GuiClickUI.
    */
   public void drawScreen(int mouseX, int mouseY, float partialTicks) {
      this.updateFrameDelta();
      this.screenAlpha = this.approach(this.screenAlpha, 1.0F, 10.0F);
      this.updateLayout();
      this.ensureSelectedModule();
      this.drawDefaultBackground();
      if (!this.renderer.isReady()) {
         this.mc.displayGuiScreen(new GuiClickUI());
      } else {
         Canvas canvas = this.renderer.begin(this.mc, this.width, this.height);
         if (canvas == null) {
            this.mc.displayGuiScreen(new GuiClickUI());
         } else {
            // finally guarantees end is called even if drawing throws, so the canvas begun above
            // is always released.
            try {
               // Dimming overlay whose alpha tracks the fade: at screenAlpha 0.5 the black fill
               // has alpha 44, and at full fade it has alpha 88.
               this.renderer.fill(canvas, 0.0F, 0.0F, (float)this.width, (float)this.height, this.withAlpha(0, (int)(88.0F * this.screenAlpha)));
               this.drawWindow(canvas, mouseX, mouseY);
            } finally {
               this.renderer.end(canvas);
            }

         }
      }
   }

   /**
    * Sizes the window to the screen minus margins, clamped, and centers it. Example: width 480
    * gives 354 (inside 330..440), so windowX = (480-354)/2 = 63. Height 300 gives 192, raised to
    * the 204 minimum.
    */
   private void updateLayout() {
      this.windowW = Math.min(440.0F, Math.max(330.0F, (float)this.width - 126.0F));
      this.windowH = Math.min(266.0F, Math.max(204.0F, (float)this.height - 108.0F));
      this.windowX = ((float)this.width - this.windowW) * 0.5F;
      this.windowY = ((float)this.height - this.windowH) * 0.5F;
      this.navX = this.windowX;
      this.navY = this.windowY;
      this.navW = 68.0F;
      this.navH = this.windowH;
      // The list starts 5 px right of the 68 px nav column. Its right edge sits 11 px inside the
      // window, and that gutter holds the scrollbar at listX+listW+6.
      this.listX = this.windowX + this.navW + 5.0F;
      this.listY = this.windowY + 4.0F;
      this.listW = this.windowW - this.navW - 16.0F;
      this.listH = this.windowH - 8.0F;
   }

   private void drawWindow(Canvas canvas, int mouseX, int mouseY) {
      this.renderer.fill(canvas, this.windowX, this.windowY, this.windowW, this.windowH, WINDOW);
      this.stroke(canvas, this.windowX, this.windowY, this.windowW, this.windowH, LINE);
      this.renderer.fill(canvas, this.navX, this.navY, this.navW, this.navH, -15263972);
      this.renderer.fill(canvas, this.navX + this.navW - 1.0F, this.navY, 1.0F, this.navH, LINE);
      this.renderer.titleText(canvas, "milltina", this.navX + 8.0F, this.navY + 8.0F, TEXT);
      this.renderer.smallText(canvas, "client", this.navX + 8.0F, this.navY + 19.0F, TEXT_DIM);
      this.drawTabs(canvas, mouseX, mouseY);
      this.drawModuleList(canvas, mouseX, mouseY);
   }

   /**
    * Tabs are 21 px rows starting 32 px below the nav top; clickTabs uses the same rows with a 1
    * px inset. The selection highlight slides between rows rather than being drawn per tab.
    */
   private void drawTabs(Canvas canvas, int mouseX, int mouseY) {
      float rowH = 21.0F;
      float startY = this.navY + 32.0F;
      float targetSelectY = startY + (float)this.selectedTab * rowH;
      if (this.navSelectY < 0.0F) {
         this.navSelectY = targetSelectY;
      }

      // Speed 18 is an exponential rate, so the slide takes about the same time at any frame rate
      // (see approach).
      this.navSelectY = this.approach(this.navSelectY, targetSelectY, 18.0F);
      this.renderer.fill(canvas, this.navX + 5.0F, this.navSelectY + 2.0F, this.navW - 10.0F, rowH - 4.0F, -14540247);

      for(int i = 0; i < this.tabs.size(); ++i) {
         GuiSkijaClickUI.Tab tab = (GuiSkijaClickUI.Tab)this.tabs.get(i);
         float ty = startY + (float)i * rowH;
         boolean tabHover = this.inside(mouseX, mouseY, this.navX + 5.0F, ty + 1.0F, this.navW - 10.0F, rowH - 2.0F);
         GuiSkijaClickUI.Anim tabAnim = this.animFor(this.tabAnims, tab);
         tabAnim.hover = this.approach(tabAnim.hover, tabHover ? 1.0F : 0.0F, 16.0F);
         boolean selected = i == this.selectedTab;
         float active = selected ? 1.0F : 0.0F;
         // A selected tab gets full text color; hover alone reaches at most 70% of the blend. The
         // icon takes the full hover value.
         int textColor = this.blendColor(TEXT_MUTED, TEXT, Math.max(active, tabAnim.hover * 0.7F));
         int iconColor = this.blendColor(TEXT_DIM, PRIMARY_HOT, Math.max(active, tabAnim.hover));
         this.renderer.iconText(canvas, tab.icon, this.navX + 10.0F, ty + 4.0F, iconColor);
         this.renderer.text(canvas, this.lower(tab.title), this.navX + 26.0F, ty + 5.0F, textColor);
      }

   }

   /**
    * Draws the module list clipped to a view 3 px inside the list box, offset by the eased scroll.
    * Rows outside the view are skipped. The open mode dropdown and color picker are only located
    * during the loop and drawn after it, so they sit above rows that follow their module. The
    * picker is drawn after the clip is restored, so it is not cut at the view edge.
    */
   private void drawModuleList(Canvas canvas, int mouseX, int mouseY) {
      this.renderer.fill(canvas, this.listX, this.listY, this.listW, this.listH, SURFACE);
      this.stroke(canvas, this.listX, this.listY, this.listW, this.listH, LINE_SOFT);
      List modules = this.currentTab().modules;
      this.prepareModuleAnimations(modules);
      float contentH = this.modulesContentHeight(modules);
      float viewY = this.listY + 3.0F;
      float viewH = this.listH - 6.0F;
      float maxScroll = Math.max(0.0F, contentH - viewH);
      // Re-clamped every frame, so collapsing a module or changing tabs pulls an out-of-range
      // scroll back into range.
      this.moduleScrollTarget = this.clampFloat(this.moduleScrollTarget, 0.0F, maxScroll);
      this.moduleScroll = this.approach(this.moduleScroll, this.moduleScrollTarget, 18.0F);
      // Written every frame so the static cache always holds the latest scroll.
      this.rememberUiState();
      int clip = canvas.save();
      canvas.clipRect(io.github.humbleui.types.Rect.makeXYWH(this.listX, viewY, this.listW, viewH));
      float y = viewY - this.moduleScroll;
      GuiSkijaClickUI.ModuleEntry openModeModule = null;
      ModuleSettings.Setting openModeSetting = null;
      float openModeX = 0.0F;
      float openModeY = 0.0F;
      float openModeW = 0.0F;
      GuiSkijaClickUI.ModuleEntry openColorModule = null;
      ModuleSettings.Setting openColor = null;
      float openColorX = 0.0F;
      float openColorY = 0.0F;

      for(int i = 0; i < modules.size(); ++i) {
         String moduleName = (String)modules.get(i);
         GuiSkijaClickUI.ModuleEntry entry = this.entryFor(moduleName);
         GuiSkijaClickUI.Anim anim = this.animFor(this.moduleAnims, moduleName);
         // The settings block contributes its full height times the expand animation. For example,
         // a 54 px block half expanded adds 27 px.
         float settingsH = this.settingsContentHeight(entry.settings) * anim.expand;
         // Culls a module unless its header or settings block overlaps the view; y still advances
         // below, so later rows keep correct positions.
         if (y + MODULE_ROW_H + settingsH >= viewY && y <= viewY + viewH) {
            this.drawModuleRow(canvas, entry, this.listX, y, this.listW, MODULE_ROW_H, mouseX, mouseY);
            // Below half a pixel the block is treated as collapsed; this threshold also gates the
            // click handling in clickModuleList.
            if (settingsH > 0.5F) {
               this.drawSettingsBlock(canvas, entry, this.listX, y + MODULE_ROW_H, this.listW, settingsH, mouseX, mouseY);
               if (entry.name.equals(this.expandedModule) && this.openModeSetting != null && entry.settings != null && entry.settings.contains(this.openModeSetting)) {
                  // The overlay anchor is computed from the unclipped block top, so the dropdown
                  // appears under its row even while the block is animating open.
                  float[] anchor = this.modeOverlayAnchor(entry, this.listX + 5.0F, y + MODULE_ROW_H, this.listW - 10.0F);
                  if (anchor != null) {
                     openModeModule = entry;
                     openModeSetting = this.openModeSetting;
                     openModeX = anchor[0];
                     openModeY = anchor[1];
                     openModeW = anchor[2];
                  }
               }

               if (entry.name.equals(this.expandedModule) && this.openColorSetting != null && entry.settings != null && entry.settings.contains(this.openColorSetting)) {
                  float[] anchor = this.colorPickerAnchor(entry, this.listX + 5.0F, y + MODULE_ROW_H, this.listW - 10.0F);
                  if (anchor != null) {
                     openColorModule = entry;
                     openColor = this.openColorSetting;
                     openColorX = anchor[0];
                     openColorY = anchor[1];
                  }
               }
            }
         }

         y += MODULE_ROW_H + settingsH;
      }

      // A fresh row is built at the dropdown row's own top (the anchor y minus the row height)
      // only so that drawModeOptions can run against that setting.
      if (openModeModule != null && openModeSetting != null) {
         (new GuiSkijaClickUI.SettingRow(openModeModule, openModeSetting, this.listX + 5.0F, openModeY - this.settingBaseHeight(openModeSetting), this.listW - 10.0F, this.settingBaseHeight(openModeSetting))).drawModeOptions(canvas, mouseX, mouseY, openModeX, openModeY, openModeW);
      }

      // Restore before the picker, so the picker is drawn outside the list clip.
      canvas.restoreToCount(clip);
      if (openColorModule != null && openColor != null) {
         this.drawColorPicker(canvas, openColor, mouseX, mouseY, openColorX, openColorY);
      }

      // The scrollbar appears only when there is more than 1 px to scroll, the same threshold
      // clickModuleScrollbar uses.
      if (maxScroll > 1.0F) {
         float trackX = this.moduleScrollbarX();
         float viewSafe = viewH;
         float thumbH = this.moduleScrollbarThumbH(contentH, viewSafe);
         float thumbY = this.moduleScrollbarThumbY(maxScroll, thumbH, viewY, viewH);
         this.renderer.fill(canvas, trackX, viewY, 2.0F, viewH, -13816524);
         this.renderer.fill(canvas, trackX - 1.0F, thumbY, 4.0F, thumbH, PRIMARY);
      }

   }

   /**
    * Steps every module's expand and enabled animations once per frame. It runs before the content
    * height is measured, so the height and the drawing use the same expand values.
    */
   private void prepareModuleAnimations(List modules) {
      for(int i = 0; i < modules.size(); ++i) {
         String moduleName = (String)modules.get(i);
         GuiSkijaClickUI.ModuleEntry entry = this.entryFor(moduleName);
         GuiSkijaClickUI.Anim anim = this.animFor(this.moduleAnims, moduleName);
         float expandTarget = moduleName.equals(this.expandedModule) ? 1.0F : 0.0F;
         anim.expand = this.approach(anim.expand, expandTarget, 15.0F);
         anim.enabled = this.approach(anim.enabled, entry.enabled() ? 1.0F : 0.0F, 16.0F);
      }

   }

   /**
    * Total list height: 19 px per header plus each settings block scaled by its expand animation.
    * Example: three modules, one fully expanded with 15+18 px of settings, gives 3*19+33 = 90.
    */
   private float modulesContentHeight(List modules) {
      float h = 0.0F;

      for(int i = 0; i < modules.size(); ++i) {
         String moduleName = (String)modules.get(i);
         GuiSkijaClickUI.ModuleEntry entry = this.entryFor(moduleName);
         GuiSkijaClickUI.Anim anim = this.animFor(this.moduleAnims, moduleName);
         h += MODULE_ROW_H + this.settingsContentHeight(entry.settings) * anim.expand;
      }

      return h;
   }

   /**
    * These helpers repeat the math inlined in drawModuleList (view inset 3 px, height minus 6 px)
    * for the scrollbar handlers; the two must stay in step.
    */
   private float moduleViewY() {
      return this.listY + 3.0F;
   }

   private float moduleViewH() {
      return this.listH - 6.0F;
   }

   private float moduleContentHeight() {
      return this.modulesContentHeight(this.currentTab().modules);
   }

   private float moduleMaxScroll() {
      return Math.max(0.0F, this.moduleContentHeight() - this.moduleViewH());
   }

   private float moduleScrollbarX() {
      return this.listX + this.listW + 6.0F;
   }

   /**
    * Thumb height is proportional to the visible fraction, with a 14 px minimum. Example: view 100
    * and content 400 give 100*(100/400) = 25. If content fits, the thumb fills the track.
    */
   private float moduleScrollbarThumbH(float contentH, float viewH) {
      return Math.max(14.0F, viewH * (viewH / Math.max(viewH, contentH)));
   }

   /**
    * The thumb travels over viewH-thumbH. Example: view 100, thumb 25, scroll 150 of a max of 300
    * puts the thumb at viewY+37.5.
    */
   private float moduleScrollbarThumbY(float maxScroll, float thumbH, float viewY, float viewH) {
      return maxScroll <= 1.0F ? viewY : viewY + (viewH - thumbH) * (this.moduleScroll / maxScroll);
   }

   /**
    * Draws one module header. The fill is snapped outward to whole pixels and padded by 0.35 px,
    * so neighbouring fills overlap and no seam shows at fractional scroll offsets. The enabled
    * color grows in width with anim.enabled, giving a wipe when a module is toggled.
    */
   private void drawModuleRow(Canvas canvas, GuiSkijaClickUI.ModuleEntry entry, float x, float y, float w, float h, int mouseX, int mouseY) {
      GuiSkijaClickUI.Anim anim = this.animFor(this.moduleAnims, entry.name);
      boolean hover = this.inside(mouseX, mouseY, x, y, w, h);
      boolean selected = entry.name.equals(this.selectedModule);
      boolean expanded = entry.name.equals(this.expandedModule);
      anim.hover = this.approach(anim.hover, hover ? 1.0F : 0.0F, 17.0F);
      float drawY = this.pixelFloor(y);
      float drawH = this.pixelCeil(y + h) - drawY + 0.35F;
      int base = selected || expanded ? -14145487 : this.blendColor(SURFACE, SURFACE_2, anim.hover);
      this.renderer.fill(canvas, x, drawY, w, drawH, base);
      if (anim.enabled > 0.001F) {
         int enabledColor = this.blendColor(ENABLED, ENABLED_HOT, anim.hover);
         this.renderer.fill(canvas, x, drawY, w * anim.enabled, drawH, enabledColor);
      }

      // A thin accent bar marks an expanded module only while it is not mostly filled by the
      // enabled color.
      if (expanded && anim.enabled < 0.95F) {
         this.renderer.fill(canvas, x, drawY, 3.0F, drawH, PRIMARY_HOT);
      }

      // Past about half of the enabled wipe, the name switches to full text color to stay readable
      // on the enabled fill.
      int nameColor = anim.enabled > 0.55F ? TEXT : this.blendColor(TEXT_MUTED, TEXT, anim.hover);
      // 34 px is kept free at the right for the chevron.
      this.trimNormalText(canvas, this.displayName(entry.name), x + 7.0F, y + 5.0F, w - 34.0F, nameColor);
      if (entry.settings != null && !entry.settings.isEmpty()) {
         // A chevron is drawn only for modules with settings, pointing up when expanded; the
         // right-click expand in clickModuleList has the same condition.
         this.drawChevron(canvas, x + w - 16.0F, y + 7.0F, expanded ? -1 : 1, anim.enabled > 0.55F ? TEXT : TEXT_DIM);
      }

   }

   /**
    * Draws a module's settings stacked at their base heights, clipped to the animated block height
    * h, so rows below a partly open block stay hidden. Rows fully outside the clip are not drawn.
    */
   private void drawSettingsBlock(Canvas canvas, GuiSkijaClickUI.ModuleEntry entry, float x, float y, float w, float h, int mouseX, int mouseY) {
      float drawY = this.pixelFloor(y);
      float drawH = this.pixelCeil(y + h) - drawY + 0.35F;
      this.renderer.fill(canvas, x, drawY, w, drawH, SETTINGS_BG);
      int save = canvas.save();
      canvas.clipRect(io.github.humbleui.types.Rect.makeXYWH(x, y, w, h));
      float cy = y;
      List settings = entry.settings;
      if (settings != null && !settings.isEmpty()) {
         for(int i = 0; i < settings.size(); ++i) {
            ModuleSettings.Setting setting = (ModuleSettings.Setting)settings.get(i);
            float rowH = this.settingVisualHeight(setting);
            if (cy + rowH >= y && cy <= y + h) {
               GuiSkijaClickUI.SettingRow row = new GuiSkijaClickUI.SettingRow(entry, setting, x + 5.0F, cy, w - 10.0F, rowH);
               row.draw(canvas, mouseX, mouseY);
            }

            cy += rowH;
         }
      } else {
         // Placeholder for modules without settings; it fits in the 15 px that
         // settingsContentHeight reserves for that case.
         this.renderer.smallText(canvas, "no settings", x + 7.0F, cy + 4.0F, TEXT_DIM);
      }

      canvas.restoreToCount(save);
   }

   /**
    * Sum of the row heights, or 15 px for null or empty settings so the "no settings" line has
    * room. Example: a slider plus a checkbox gives 15+18 = 33.
    */
   private float settingsContentHeight(List settings) {
      if (settings != null && !settings.isEmpty()) {
         float h = 0.0F;

         for(int i = 0; i < settings.size(); ++i) {
            h += this.settingVisualHeight((ModuleSettings.Setting)settings.get(i));
         }

         return h;
      } else {
         return 15.0F;
      }
   }

   /**
    * The row height used for layout and hit-tests. As a side effect, a MODE setting's dropdown
    * animation is stepped toward open if it is the open dropdown, else toward closed. The returned
    * height never includes the dropdown, so opening it does not push later rows down; it is drawn
    * as an overlay instead.
    */
   private float settingVisualHeight(ModuleSettings.Setting setting) {
      if (setting.type == ModuleSettings.SettingType.MODE && setting.modes != null && !setting.modes.isEmpty()) {
         GuiSkijaClickUI.SettingAnim anim = this.settingAnimFor(setting);
         float target = this.openModeSetting == setting ? 1.0F : 0.0F;
         anim.modeOpen = this.approach(anim.modeOpen, target, 16.0F);
      }

      return this.settingBaseHeight(setting);
   }

   /**
    * Fixed heights: sliders 15 px, text inputs 21 px, every other type 18 px.
    */
   private float settingBaseHeight(ModuleSettings.Setting setting) {
      if (setting.type == ModuleSettings.SettingType.SLIDER) {
         return 15.0F;
      } else if (setting.type == ModuleSettings.SettingType.TEXT) {
         return 21.0F;
      } else {
         return 18.0F;
      }
   }

   /**
    * Click dispatch: a pending bind capture takes any mouse button first, then tabs, the scrollbar
    * and the module list each get a chance. A click that none of them claims drops text focus,
    * closes the dropdown and the picker, then reaches the base screen.
    */
   protected void mouseClicked(int mouseX, int mouseY, int button) {
      if (this.listeningBind != null) {
         // Mouse buttons are stored as negative key codes: -100 + button.
         this.listeningBind.setting.keyCode = -100 + button;
         this.listeningBind.setting.isListening = false;
         this.logicBridge.applySettingForExternalGui(this.listeningBind.setting);
         ClientConfig.saveConfig();
         this.listeningBind = null;
      } else if (!this.clickTabs(mouseX, mouseY, button)) {
         if (!this.clickModuleScrollbar(mouseX, mouseY, button)) {
            if (!this.clickModuleList(mouseX, mouseY, button)) {
               this.clearFocusedText(true);
               this.openModeSetting = null;
               this.closeColorPicker(true);

               try {
                  super.mouseClicked(mouseX, mouseY, button);
               } catch (Exception e) {
               }

            }
         }
      }
   }

   /**
    * Only the left button switches tabs. Hit rows match drawTabs. Switching clears selection,
    * expansion and any open popups, and resets the scroll instantly so the new list starts at the
    * top.
    */
   private boolean clickTabs(int mouseX, int mouseY, int button) {
      if (button != 0) {
         return false;
      } else {
         float rowH = 21.0F;
         float startY = this.navY + 32.0F;

         for(int i = 0; i < this.tabs.size(); ++i) {
            if (this.inside(mouseX, mouseY, this.navX + 5.0F, startY + (float)i * rowH + 1.0F, this.navW - 10.0F, rowH - 2.0F)) {
               this.selectedTab = i;
               this.selectedModule = null;
               this.expandedModule = null;
               this.openModeSetting = null;
               this.closeColorPicker(true);
               this.moduleScrollTarget = 0.0F;
               this.moduleScroll = 0.0F;
               this.ensureSelectedModule();
               this.rememberUiState();
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Handles every click inside the list box and claims it even if nothing is hit, which keeps
    * mouseClicked's outside-click cleanup from running. While a color picker is open, only the
    * picker receives clicks; any click that misses it closes it. Otherwise modules are walked top
    * to bottom with the same running y as drawModuleList.
    */
   private boolean clickModuleList(int mouseX, int mouseY, int button) {
      if (!this.inside(mouseX, mouseY, this.listX, this.listY, this.listW, this.listH)) {
         return false;
      } else {
         this.clearFocusedText(true);
         if (button != 0 && button != 1) {
            return true;
         } else {
            float[] a;
            if (this.openColorSetting != null) {
               a = this.activeColorPickerAnchor();
               if (a != null && this.clickColorPicker(this.openColorSetting, mouseX, mouseY, a[0], a[1], button)) {
                  return true;
               } else {
                  this.closeColorPicker(true);
                  return true;
               }
            } else {
               List modules = this.currentTab().modules;
               float viewY = this.listY + 3.0F;
               float viewH = this.listH - 6.0F;
               float rowY = viewY - this.moduleScroll;

               for(int i = 0; i < modules.size(); ++i) {
                  String moduleName = (String)modules.get(i);
                  GuiSkijaClickUI.ModuleEntry entry = this.entryFor(moduleName);
                  GuiSkijaClickUI.Anim anim = this.animFor(this.moduleAnims, moduleName);
                  float settingsH = this.settingsContentHeight(entry.settings) * anim.expand;
                  // Header hit-tests use only y (x is already inside the list) and ignore headers
                  // scrolled outside the view.
                  if (mouseY >= rowY && mouseY < rowY + MODULE_ROW_H && mouseY >= viewY && mouseY <= viewY + viewH) {
                     this.selectedModule = moduleName;
                     // Left-click toggles the module and saves, except in the settings tab.
                     // Right-click expands or collapses modules that have settings; expanding also
                     // scrolls the block into view.
                     if (button == 0 && !this.currentTab().settingsDirect) {
                        this.closeColorPicker(true);
                        entry.toggle();
                        ClientConfig.saveConfig();
                     } else if (button == 1 && entry.settings != null && !entry.settings.isEmpty()) {
                        boolean wasExpanded = moduleName.equals(this.expandedModule);
                        this.expandedModule = wasExpanded ? null : moduleName;
                        this.openModeSetting = null;
                        this.closeColorPicker(true);
                        if (!wasExpanded) {
                           this.keepExpandedModuleVisible(moduleName);
                        }
                     }

                     this.rememberUiState();
                     return true;
                  }

                  // Checked before the settings rows, so dropdown options lying over rows take the
                  // click first.
                  if (settingsH > 0.5F && this.openModeSetting != null && moduleName.equals(this.expandedModule) && entry.settings != null && entry.settings.contains(this.openModeSetting)) {
                     float[] anchor = this.modeOverlayAnchor(entry, this.listX + 5.0F, rowY + MODULE_ROW_H, this.listW - 10.0F);
                     if (anchor != null && this.clickModeOverlay(entry, this.openModeSetting, mouseX, mouseY, anchor[0], anchor[1], anchor[2], button)) {
                        return true;
                     }
                  }

                  if (settingsH > 0.5F && this.openColorSetting != null && moduleName.equals(this.expandedModule) && entry.settings != null && entry.settings.contains(this.openColorSetting)) {
                     float[] anchor = this.colorPickerAnchor(entry, this.listX + 5.0F, rowY + MODULE_ROW_H, this.listW - 10.0F);
                     if (anchor != null && this.clickColorPicker(this.openColorSetting, mouseX, mouseY, anchor[0], anchor[1], button)) {
                        return true;
                     }
                  }

                  // Clicks inside this module's visible settings block are passed to its rows.
                  // clickSettingRows claims every such click, so the loop stops here.
                  if (settingsH > 0.5F && mouseY >= rowY + MODULE_ROW_H && mouseY < rowY + MODULE_ROW_H + settingsH) {
                     this.selectedModule = moduleName;
                     this.rememberUiState();
                     if (this.clickSettingRows(entry, mouseX, mouseY, rowY + MODULE_ROW_H, settingsH, button)) {
                        return true;
                     }
                  }

                  rowY += MODULE_ROW_H + settingsH;
               }

               // Reached when the click hit empty list space: it closes the dropdown but still
               // claims the click.
               this.openModeSetting = null;
               return true;
            }
         }
      }
   }

   /**
    * Left-button press on the scrollbar gutter starts a drag. The hit area is 8 px wide around the
    * 2 px track. Pressing on the thumb keeps the grab offset; pressing elsewhere on the track
    * grabs the thumb by its middle and jumps there at once.
    */
   private boolean clickModuleScrollbar(int mouseX, int mouseY, int button) {
      if (button != 0) {
         return false;
      } else {
         float maxScroll = this.moduleMaxScroll();
         if (maxScroll <= 1.0F) {
            return false;
         } else {
            float viewY = this.moduleViewY();
            float viewH = this.moduleViewH();
            float contentH = this.moduleContentHeight();
            float thumbH = this.moduleScrollbarThumbH(contentH, viewH);
            float thumbY = this.moduleScrollbarThumbY(maxScroll, thumbH, viewY, viewH);
            float trackX = this.moduleScrollbarX();
            if (!this.inside(mouseX, mouseY, trackX - 3.0F, viewY, 8.0F, viewH)) {
               return false;
            } else {
               this.clearFocusedText(true);
               this.closeColorPicker(true);
               this.openModeSetting = null;
               this.draggingModuleScrollbar = true;
               this.moduleScrollbarGrabY = this.inside(mouseX, mouseY, trackX - 3.0F, thumbY, 8.0F, thumbH) ? (float)mouseY - thumbY : thumbH * 0.5F;
               this.updateModuleScrollbarDrag(mouseY);
               return true;
            }
         }
      }
   }

   /**
    * Maps the thumb position back to scroll. Example: view 100 and thumb 25 give 75 px of travel;
    * a thumb top 30 px below viewY is 0.4 of the travel, so the scroll is 0.4*maxScroll. Both the
    * target and the drawn scroll are set, so the list follows the thumb without easing. minTravel
    * keeps the division away from zero.
    */
   private void updateModuleScrollbarDrag(int mouseY) {
      float maxScroll = this.moduleMaxScroll();
      if (maxScroll <= 1.0F) {
         return;
      }
      float viewY = this.moduleViewY();
      float viewH = this.moduleViewH();
      float contentH = this.moduleContentHeight();
      float thumbH = this.moduleScrollbarThumbH(contentH, viewH);
      float minTravel = 1.0F;
      float maxTravel = Math.max(minTravel, viewH - thumbH);
      float thumbY = this.clampFloat((float)mouseY - this.moduleScrollbarGrabY, viewY, viewY + maxTravel);
      float progress = (thumbY - viewY) / maxTravel;
      this.moduleScrollTarget = maxScroll * progress;
      this.moduleScroll = this.moduleScrollTarget;
      this.rememberUiState();
   }

   /**
    * Finds the setting row under the pointer and passes the click to it. Row geometry matches
    * drawSettingsBlock (inset 5 px, width minus 10). Returns true for any click inside the block,
    * even one that misses every row.
    */
   private boolean clickSettingRows(GuiSkijaClickUI.ModuleEntry entry, int mouseX, int mouseY, float y, float h, int button) {
      if (entry.settings != null && !entry.settings.isEmpty()) {
         float cy = y;

         for(int i = 0; i < entry.settings.size(); ++i) {
            ModuleSettings.Setting setting = (ModuleSettings.Setting)entry.settings.get(i);
            float rowH = this.settingVisualHeight(setting);
            GuiSkijaClickUI.SettingRow row = new GuiSkijaClickUI.SettingRow(entry, setting, this.listX + 5.0F, cy, this.listW - 10.0F, rowH);
            // The y+h bound ignores rows still hidden below a partly expanded block.
            if (mouseY >= cy && mouseY < cy + rowH && mouseY <= y + h) {
               if (this.inside(mouseX, mouseY, row.x, row.y, row.w, this.settingBaseHeight(setting))) {
                  row.mouseClicked(mouseX, mouseY, button);
               } else {
                  this.openModeSetting = null;
               }

               return true;
            }

            cy += rowH;
         }

         this.openModeSetting = null;
         return true;
      } else {
         return true;
      }
   }

   /**
    * Returns {x, y, width} for a dropdown 88 px wide, right-aligned 8 px inside the row and placed
    * just under it. Example: x=100 and w=300 give x = 304. Returns null if the open dropdown is
    * not one of this module's settings.
    */
   private float[] modeOverlayAnchor(GuiSkijaClickUI.ModuleEntry entry, float x, float y, float w) {
      if (entry != null && entry.settings != null && this.openModeSetting != null) {
         float cy = y;

         for(int i = 0; i < entry.settings.size(); ++i) {
            ModuleSettings.Setting setting = (ModuleSettings.Setting)entry.settings.get(i);
            float rowH = this.settingBaseHeight(setting);
            if (setting == this.openModeSetting) {
               float overlayW = 88.0F;
               return new float[]{x + w - overlayW - 8.0F, cy + rowH, overlayW};
            }

            cy += rowH;
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Returns {x, y} for the 138 px wide color picker: right-aligned 6 px inside the row, kept at
    * least 3 px inside the list horizontally, with y just below the row. Moving it above the row
    * when it would overflow is left to the callers.
    */
   private float[] colorPickerAnchor(GuiSkijaClickUI.ModuleEntry entry, float x, float y, float w) {
      if (entry != null && entry.settings != null && this.openColorSetting != null) {
         float cy = y;

         for(int i = 0; i < entry.settings.size(); ++i) {
            ModuleSettings.Setting setting = (ModuleSettings.Setting)entry.settings.get(i);
            float rowH = this.settingBaseHeight(setting);
            if (setting == this.openColorSetting) {
               float px = x + w - 138.0F - 6.0F;
               px = this.clampFloat(px, this.listX + 3.0F, this.listX + this.listW - 138.0F - 3.0F);
               return new float[]{px, cy + rowH};
            }

            cy += rowH;
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * The click area grows with the eased open animation, matching what drawModeOptions shows.
    * Right-click inside closes the dropdown; other non-left buttons are swallowed. A left-click
    * picks the option under the pointer. Example: overlay top 200 and mouseY 231 give index 2.
    */
   private boolean clickModeOverlay(GuiSkijaClickUI.ModuleEntry entry, ModuleSettings.Setting setting, int mouseX, int mouseY, float x, float y, float w, int button) {
      if (setting != null && setting.modes != null && !setting.modes.isEmpty()) {
         GuiSkijaClickUI.SettingAnim anim = this.settingAnimFor(setting);
         float openEase = this.easeOut(anim.modeOpen);
         float overlayH = (float)setting.modes.size() * MODE_OPTION_H * openEase;
         if (!this.inside(mouseX, mouseY, x, y, w, overlayH)) {
            return false;
         } else if (button == 1) {
            this.openModeSetting = null;
            return true;
         } else if (button != 0) {
            return true;
         } else {
            int idx = (int)((mouseY - y) / MODE_OPTION_H);
            if (idx >= 0 && idx < setting.modes.size()) {
               setting.currentMode = setting.modes.get(idx);
               setting.modeIndex = idx;
               this.openModeSetting = null;
               this.logicBridge.applySettingForExternalGui(setting);
               ClientConfig.saveConfig();
            }

            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Draws the picker: a hue strip, a saturation/brightness square, a marker, a swatch and the hex
    * value. The vertical placement (move above the row if it would pass the list bottom, then
    * clamp inside the list) is repeated exactly in clickColorPicker and updateColorDrag, and all
    * three must agree.
    */
   private void drawColorPicker(Canvas canvas, ModuleSettings.Setting setting, int mouseX, int mouseY, float x, float y) {
      float w = 138.0F;
      float h = 116.0F;
      if (y + h > this.listY + this.listH - 3.0F) {
         // Moving up by the picker height plus the row height puts the picker's bottom edge at the
         // row's top.
         y = y - h - this.settingBaseHeight(setting);
      }

      y = this.clampFloat(y, this.listY + 3.0F, this.listY + this.listH - h - 3.0F);
      // While this setting is being dragged, the displayed values are already exact; otherwise
      // they ease toward the stored HSB.
      this.syncDisplayedColor(setting, this.draggingColorSetting == setting);
      this.renderer.fill(canvas, x, y, w, h, -267119596);
      this.stroke(canvas, x, y, w, h, -12566464);
      float hueX = x + 6.0F;
      float hueY = y + 6.0F;
      float hueW = w - 12.0F;
      float hueH = 10.0F;

      // One 1 px column per strip pixel, hue 0 to 1 across it. Example: with 126 columns, column
      // 63 has hue 63/125 ≈ 0.504.
      for(int i = 0; i < (int)hueW; ++i) {
         float f = (float)i / Math.max(1.0F, hueW - 1.0F);
         // HSBtoRGB output is masked to RGB and forced opaque.
         this.renderer.fill(canvas, hueX + (float)i, hueY, 1.0F, hueH, -16777216 | Color.HSBtoRGB(f, 1.0F, 1.0F) & 16777215);
      }

      float hueMarker = hueX + setting.displayHue * (hueW - 1.0F);
      this.renderer.fill(canvas, hueMarker - 1.0F, hueY - 2.0F, 3.0F, hueH + 4.0F, TEXT);
      float sbX = x + 6.0F;
      float sbY = hueY + hueH + 6.0F;
      float sbSize = 72.0F;

      // The 72x72 square is filled pixel by pixel: saturation rises to the right and brightness
      // falls downward, both for the displayed hue.
      for(int sx = 0; sx < (int)sbSize; ++sx) {
         float saturation = (float)sx / Math.max(1.0F, sbSize - 1.0F);

         for(int sy = 0; sy < (int)sbSize; ++sy) {
            float brightness = 1.0F - (float)sy / Math.max(1.0F, sbSize - 1.0F);
            this.renderer.fill(canvas, sbX + (float)sx, sbY + (float)sy, 1.0F, 1.0F, -16777216 | Color.HSBtoRGB(setting.displayHue, saturation, brightness) & 16777215);
         }
      }

      this.stroke(canvas, sbX - 1.0F, sbY - 1.0F, sbSize + 2.0F, sbSize + 2.0F, -12566464);
      // The crosshair is placed from the displayed values, so it glides while they animate.
      float markerX = sbX + setting.displaySaturation * (sbSize - 1.0F);
      float markerY = sbY + (1.0F - setting.displayBrightness) * (sbSize - 1.0F);
      this.renderer.fill(canvas, markerX - 3.0F, markerY - 1.0F, 7.0F, 2.0F, TEXT);
      this.renderer.fill(canvas, markerX - 1.0F, markerY - 3.0F, 2.0F, 7.0F, TEXT);
      this.renderer.fill(canvas, markerX - 2.0F, markerY, 5.0F, 1.0F, -16777216);
      this.renderer.fill(canvas, markerX, markerY - 2.0F, 1.0F, 5.0F, -16777216);
      float rightX = sbX + sbSize + 8.0F;
      float rightY = sbY;
      this.renderer.fill(canvas, rightX, rightY, 26.0F, 26.0F, -16777216 | setting.colorValue & 16777215);
      this.stroke(canvas, rightX - 1.0F, rightY - 1.0F, 28.0F, 28.0F, -12566464);
      this.renderer.smallText(canvas, "hex", rightX, rightY + 34.0F, TEXT_DIM);
      // Only the low 24 bits are printed, as six uppercase hex digits; for example 0xFF8000 prints
      // as "#FF8000".
      this.renderer.smallText(canvas, "#" + String.format(Locale.US, "%06X", setting.colorValue & 16777215), rightX, rightY + 44.0F, TEXT);
   }

   /**
    * Handles a press on an open color picker, using the same placement as drawColorPicker. Returns
    * false only when the click misses the picker, and callers then close it. Right-click inside
    * closes it. A left press on the strip or the square starts a hue or SB drag and applies the
    * color at once.
    */
   private boolean clickColorPicker(ModuleSettings.Setting colorSetting, int mouseX, int mouseY, float x, float y, int button) {
      if (colorSetting != null && colorSetting.type == ModuleSettings.SettingType.COLOR) {
         float w = 138.0F;
         float h = 116.0F;
         if (y + h > this.listY + this.listH - 3.0F) {
            y = y - h - this.settingBaseHeight(colorSetting);
         }

         y = this.clampFloat(y, this.listY + 3.0F, this.listY + this.listH - h - 3.0F);
         if (!this.inside(mouseX, mouseY, x, y, w, h)) {
            return false;
         } else if (button == 1) {
            this.closeColorPicker(true);
            return true;
         } else if (button != 0) {
            return true;
         } else {
            float hueX = x + 6.0F;
            float hueY = y + 6.0F;
            float hueW = w - 12.0F;
            float hueH = 10.0F;
            float sbX = x + 6.0F;
            float sbY = hueY + hueH + 6.0F;
            float sbSize = 72.0F;
            // Set before the region tests and cleared again if the press landed on neither region,
            // such as the swatch or the hex text.
            this.draggingColorSetting = colorSetting;
            if (this.inside(mouseX, mouseY, hueX, hueY, hueW, hueH)) {
               this.draggingHue = true;
               this.draggingSB = false;
               this.updateColorHue(colorSetting, mouseX, hueX, hueW);
               this.applyColor(colorSetting);
               return true;
            } else if (this.inside(mouseX, mouseY, sbX, sbY, sbSize, sbSize)) {
               this.draggingHue = false;
               this.draggingSB = true;
               this.updateColorSB(colorSetting, mouseX, mouseY, sbX, sbY, sbSize);
               this.applyColor(colorSetting);
               return true;
            } else {
               this.draggingColorSetting = null;
               return true;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Repeats the picker placement on every drag move, so the active region follows the picker if
    * the list scrolls during the drag.
    */
   private void updateColorDrag(int mouseX, int mouseY) {
      if (this.draggingColorSetting != null) {
         float[] anchor = this.activeColorPickerAnchor();
         if (anchor != null) {
            float x = anchor[0];
            float y = anchor[1];
            float w = 138.0F;
            float h = 116.0F;
            if (y + h > this.listY + this.listH - 3.0F) {
               y = y - h - this.settingBaseHeight(this.draggingColorSetting);
            }

            y = this.clampFloat(y, this.listY + 3.0F, this.listY + this.listH - h - 3.0F);
            float hueX = x + 6.0F;
            float hueY = y + 6.0F;
            float hueW = w - 12.0F;
            float hueH = 10.0F;
            if (this.draggingHue) {
               this.updateColorHue(this.draggingColorSetting, mouseX, hueX, hueW);
            } else if (this.draggingSB) {
               this.updateColorSB(this.draggingColorSetting, mouseX, mouseY, x + 6.0F, hueY + hueH + 6.0F, 72.0F);
            }

            this.applyColor(this.draggingColorSetting);
         }
      }
   }

   /**
    * Finds the open picker's anchor by walking the current tab's modules with the same running y
    * as drawModuleList. Returns null unless a module is expanded and contains the open color
    * setting.
    */
   private float[] activeColorPickerAnchor() {
      if (this.expandedModule != null && this.openColorSetting != null) {
         List modules = this.currentTab().modules;
         float y = this.listY + 3.0F - this.moduleScroll;

         for(int i = 0; i < modules.size(); ++i) {
            String moduleName = (String)modules.get(i);
            GuiSkijaClickUI.ModuleEntry entry = this.entryFor(moduleName);
            GuiSkijaClickUI.Anim anim = this.animFor(this.moduleAnims, moduleName);
            float settingsH = this.settingsContentHeight(entry.settings) * anim.expand;
            if (moduleName.equals(this.expandedModule) && entry.settings != null && entry.settings.contains(this.openColorSetting)) {
               return this.colorPickerAnchor(entry, this.listX + 5.0F, y + MODULE_ROW_H, this.listW - 10.0F);
            }

            y += MODULE_ROW_H + settingsH;
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Hue is the fraction across the strip, clamped to 0..1. Example: strip x=100, width 126,
    * mouseX 225 gives 125/125 = 1.
    */
   private void updateColorHue(ModuleSettings.Setting setting, int mouseX, float x, float w) {
      setting.hue = this.clampFloat(((float)mouseX - x) / Math.max(1.0F, w - 1.0F), 0.0F, 1.0F);
      setting.displayHue = setting.hue;
   }

   /**
    * Saturation follows x and brightness follows y inverted. Example: square top 50, size 72,
    * mouseY 50 gives brightness 1; mouseY 121 gives 0.
    */
   private void updateColorSB(ModuleSettings.Setting setting, int mouseX, int mouseY, float x, float y, float size) {
      setting.saturation = this.clampFloat(((float)mouseX - x) / Math.max(1.0F, size - 1.0F), 0.0F, 1.0F);
      setting.brightness = this.clampFloat(1.0F - ((float)mouseY - y) / Math.max(1.0F, size - 1.0F), 0.0F, 1.0F);
      setting.displaySaturation = setting.saturation;
      setting.displayBrightness = setting.brightness;
   }

   /**
    * Moves each displayed component 22% of the remaining gap per call. This is a per-frame
    * fraction rather than time-based, and it is skipped while dragging so the marker stays under
    * the pointer.
    */
   private void syncDisplayedColor(ModuleSettings.Setting setting, boolean dragging) {
      if (setting != null) {
         if (!dragging) {
            setting.displayHue = this.animateWrapped(setting.displayHue, setting.hue, 0.22F);
            setting.displaySaturation += (setting.saturation - setting.displaySaturation) * 0.22F;
            setting.displayBrightness += (setting.brightness - setting.displayBrightness) * 0.22F;
            setting.displaySaturation = this.clampFloat(setting.displaySaturation, 0.0F, 1.0F);
            setting.displayBrightness = this.clampFloat(setting.displayBrightness, 0.0F, 1.0F);
         }

      }
   }

   /**
    * Eases hue the short way around the circle. Example: current 0.95, target 0.05: the raw delta
    * is -0.9, wrapped to +0.1, so out = 0.95+0.022 = 0.972. Results past 1 wrap back toward 0.
    */
   private float animateWrapped(float current, float target, float speed) {
      float delta = target - current;
      if (delta > 0.5F) {
         delta -= 1.0F;
      }

      if (delta < -0.5F) {
         delta += 1.0F;
      }

      float out = current + delta * speed;

      while(out < 0.0F) {
         ++out;
      }

      while(out > 1.0F) {
         --out;
      }

      return out;
   }

   /**
    * The stored color is built from the displayed values, so a call mid-animation stores an
    * in-between color; alpha is dropped.
    */
   private void applyColor(ModuleSettings.Setting setting) {
      setting.colorValue = Color.HSBtoRGB(setting.displayHue, setting.displaySaturation, setting.displayBrightness) & 16777215;
      this.logicBridge.applySettingForExternalGui(setting);
   }

   /**
    * Commits the stored HSB to the displayed values, reapplies the color and optionally saves,
    * then clears all picker and drag state. The drag flags are reset even when no picker was open.
    */
   private void closeColorPicker(boolean save) {
      if (this.openColorSetting != null) {
         this.openColorSetting.colorPickerOpen = false;
         this.openColorSetting.displayHue = this.openColorSetting.hue;
         this.openColorSetting.displaySaturation = this.openColorSetting.saturation;
         this.openColorSetting.displayBrightness = this.openColorSetting.brightness;
         this.applyColor(this.openColorSetting);
         if (save) {
            ClientConfig.saveConfig();
         }
      }

      this.draggingColorSetting = null;
      this.draggingHue = false;
      this.draggingSB = false;
      this.openColorSetting = null;
   }

   /**
    * Like closeColorPicker but leaves the picker open; used on mouse release.
    */
   private void releaseColorDrag(boolean save) {
      if (this.draggingColorSetting != null) {
         this.draggingColorSetting.displayHue = this.draggingColorSetting.hue;
         this.draggingColorSetting.displaySaturation = this.draggingColorSetting.saturation;
         this.draggingColorSetting.displayBrightness = this.draggingColorSetting.brightness;
         this.applyColor(this.draggingColorSetting);
         if (save) {
            ClientConfig.saveConfig();
         }
      }

      this.draggingColorSetting = null;
      this.draggingHue = false;
      this.draggingSB = false;
   }

   /**
    * Raises or lowers the scroll target so a module that is just being expanded is fully in view.
    * Its full expanded height is used because the expand animation has not run yet. Example: top
    * 200, height 19+60 = 79, target 100, view 150: 279 > 250, so the target becomes 129.
    */
   private void keepExpandedModuleVisible(String name) {
      List modules = this.currentTab().modules;
      float y = 0.0F;

      for(int i = 0; i < modules.size(); ++i) {
         String moduleName = (String)modules.get(i);
         GuiSkijaClickUI.ModuleEntry entry = this.entryFor(moduleName);
         float collapsedH = MODULE_ROW_H;
         if (moduleName.equals(name)) {
            float expandedH = collapsedH + this.settingsContentHeight(entry.settings);
            float viewH = this.listH - 6.0F;
            if (y < this.moduleScrollTarget) {
               this.moduleScrollTarget = y;
            } else if (y + expandedH > this.moduleScrollTarget + viewH) {
               this.moduleScrollTarget = y + expandedH - viewH;
            }

            return;
         }

         GuiSkijaClickUI.Anim anim = this.animFor(this.moduleAnims, moduleName);
         y += collapsedH + this.settingsContentHeight(entry.settings) * anim.expand;
      }

   }

   /**
    * A scrollbar drag takes priority; otherwise a held slider and any color drag both follow the
    * pointer.
    */
   protected void mouseClickMove(int mouseX, int mouseY, int lastButtonClicked, long timeSinceLastClick) {
      if (this.draggingModuleScrollbar) {
         this.updateModuleScrollbarDrag(mouseY);
      } else {
         if (this.activeSlider != null) {
            this.activeSlider.updateSlider(mouseX);
         }

         this.updateColorDrag(mouseX, mouseY);
      }
   }

   /**
    * The base screen handles the event first. Wheel deltas are converted from raw display pixels
    * to scaled GUI coordinates, with y flipped because LWJGL's origin is bottom-left. Example:
    * display width 1920 and GUI width 480 map raw x 960 to 240.
    */
   public void handleMouseInput() {
      super.handleMouseInput();
      int wheel = Mouse.getEventDWheel();
      if (wheel != 0) {
         int mx = (int)((float)(Mouse.getEventX() * this.width) / (float)this.mc.displayWidth);
         int my = (int)((float)this.height - (float)(Mouse.getEventY() * this.height) / (float)this.mc.displayHeight - 1.0F);
         // Each notch moves a fixed 38 px: wheel up scrolls up and wheel down scrolls down. The
         // hit box is 12 px wider than the list so the scrollbar gutter also scrolls, and
         // scrolling is ignored while a color picker is open.
         float amount = wheel > 0 ? -38.0F : 38.0F;
         if (this.openColorSetting == null && this.inside(mx, my, this.listX, this.listY, this.listW + 12.0F, this.listH)) {
            this.moduleScrollTarget += amount;
            this.rememberUiState();
         }
      }

      // Any button release ends every drag. A slider's target is set to its stepped value so the
      // bar settles where the value actually landed, and the final value is saved.
      if (Mouse.getEventButton() != -1 && !Mouse.getEventButtonState()) {
         this.draggingModuleScrollbar = false;
         if (this.activeSlider != null) {
            this.activeSlider.setting.dragging = false;
            GuiSkijaClickUI.SettingAnim anim = this.settingAnimFor(this.activeSlider.setting);
            anim.sliderTarget = (float)this.clampDouble((this.activeSlider.setting.sliderValue - this.activeSlider.setting.min) / Math.max(1.0E-4, this.activeSlider.setting.max - this.activeSlider.setting.min), 0.0, 1.0);
            this.activeSlider = null;
            ClientConfig.saveConfig();
         }

         if (this.draggingColorSetting != null) {
            this.releaseColorDrag(false);
            ClientConfig.saveConfig();
         }
      }

   }

   /**
    * Only the first keyboard event after opening is checked. A right-shift press (LWJGL key 54) at
    * that point is routed to mc.func_152348_aa() instead of keyTyped; any other first event clears
    * the flag and is handled normally.
    */
   public void handleKeyboardInput() {
      if (this.ignoreOpeningRightShift && Keyboard.getEventKeyState() && Keyboard.getEventKey() == 54) {
         this.ignoreOpeningRightShift = false;
         this.mc.func_152348_aa();
      } else {
         this.ignoreOpeningRightShift = false;
         super.handleKeyboardInput();
      }
   }

   /**
    * Key handling has three modes. While a bind is being captured, the key becomes the bind, and
    * Escape (1) or Delete (211) clears it to 0. While a text field is focused, Backspace (14)
    * deletes, Enter (28) commits and saves, Escape drops focus without saving, and allowed
    * characters are appended up to 64. Otherwise right shift (54) or Escape closes the screen.
    */
   protected void keyTyped(char typedChar, int keyCode) {
      if (this.listeningBind != null) {
         this.listeningBind.setting.keyCode = keyCode != 1 && keyCode != 211 ? keyCode : 0;
         this.listeningBind.setting.isListening = false;
         this.logicBridge.applySettingForExternalGui(this.listeningBind.setting);
         ClientConfig.saveConfig();
         this.listeningBind = null;
      } else if (this.focusedText != null) {
         if (keyCode == Keyboard.KEY_BACK) {
            String v = this.focusedText.setting.textValue == null ? "" : this.focusedText.setting.textValue;
            if (v.length() > 0) {
               this.focusedText.setting.textValue = v.substring(0, v.length() - 1);
            }
         } else if (keyCode == Keyboard.KEY_RETURN) {
            this.clearFocusedText(true);
         } else if (keyCode == Keyboard.KEY_ESCAPE) {
            // Typed characters already sit in textValue, so Escape keeps them in the setting but
            // skips the bridge update and the save.
            this.clearFocusedText(false);
         } else if (ChatAllowedCharacters.isAllowedCharacter(typedChar)) {
            String v = this.focusedText.setting.textValue == null ? "" : this.focusedText.setting.textValue;
            if (v.length() < 64) {
               this.focusedText.setting.textValue = v + typedChar;
            }
         }

      } else {
         if (keyCode == Keyboard.KEY_RSHIFT || keyCode == Keyboard.KEY_ESCAPE) {
            this.mc.displayGuiScreen((GuiScreen)null);
            this.mc.setIngameFocus();
            return;
         }

         super.keyTyped(typedChar, keyCode);
      }
   }

   /**
    * Returning false keeps the game running behind the menu.
    */
   public boolean doesGuiPauseGame() {
      return false;
   }

   /**
    * On close, pending text is committed, bind capture is cancelled (keeping the old key), the
    * picker is closed and saved, and the UI state is cached and saved before the renderer is
    * released.
    */
   public void onGuiClosed() {
      this.clearFocusedText(true);
      if (this.listeningBind != null) {
         this.listeningBind.setting.isListening = false;
         this.listeningBind = null;
      }

      this.closeColorPicker(true);
      this.rememberUiState();
      ClientConfig.saveConfig();
      this.renderer.close();
   }

   /**
    * Removes text focus. With save, the edited text is pushed through the bridge and written to
    * config; without it, only the focus flag is cleared.
    */
   private void clearFocusedText(boolean save) {
      if (this.focusedText != null) {
         this.focusedText.setting.isFocused = false;
         if (save) {
            this.logicBridge.applySettingForExternalGui(this.focusedText.setting);
            ClientConfig.saveConfig();
         }

         this.focusedText = null;
      }
   }

   /**
    * Reloads the cached state, clamping the tab index and keeping module names only if they belong
    * to that tab. A restored expanded module is snapped fully open so reopening does not replay
    * the animation. The scroll is clamped to the upper bound on the next drawModuleList.
    */
   private void restoreUiState() {
      this.selectedTab = cachedSelectedTab;
      if (this.selectedTab < 0) {
         this.selectedTab = 0;
      }

      if (this.selectedTab >= this.tabs.size()) {
         this.selectedTab = this.tabs.size() - 1;
      }

      GuiSkijaClickUI.Tab tab = this.currentTab();
      this.selectedModule = tab.modules.contains(cachedSelectedModule) ? cachedSelectedModule : null;
      this.expandedModule = tab.modules.contains(cachedExpandedModule) ? cachedExpandedModule : null;
      if (this.expandedModule != null) {
         this.animFor(this.moduleAnims, this.expandedModule).expand = 1.0F;
      }

      this.moduleScroll = Math.max(0.0F, cachedModuleScroll);
      this.moduleScrollTarget = Math.max(0.0F, cachedModuleScrollTarget);
   }

   /**
    * Skipped while tabs is empty, because currentTab indexes into it. Names outside the current
    * tab are cached as null.
    */
   private void rememberUiState() {
      if (!this.tabs.isEmpty()) {
         GuiSkijaClickUI.Tab tab = this.currentTab();
         cachedSelectedTab = this.selectedTab;
         cachedSelectedModule = tab.modules.contains(this.selectedModule) ? this.selectedModule : null;
         cachedExpandedModule = tab.modules.contains(this.expandedModule) ? this.expandedModule : null;
         cachedModuleScroll = Math.max(0.0F, this.moduleScroll);
         cachedModuleScrollTarget = Math.max(0.0F, this.moduleScrollTarget);
      }
   }

   /**
    * Repairs the selection for the current tab: the first module becomes selected if none valid
    * is. The settings tab always expands its first module; other tabs drop an expansion that is
    * not in the tab.
    */
   private void ensureSelectedModule() {
      GuiSkijaClickUI.Tab tab = this.currentTab();
      if (tab.modules.isEmpty()) {
         this.selectedModule = null;
         this.expandedModule = null;
      } else {
         if (this.selectedModule == null || !tab.modules.contains(this.selectedModule)) {
            this.selectedModule = (String)tab.modules.get(0);
         }

         if (tab.settingsDirect && (this.expandedModule == null || !tab.modules.contains(this.expandedModule))) {
            this.expandedModule = (String)tab.modules.get(0);
         }

         if (!tab.settingsDirect && this.expandedModule != null && !tab.modules.contains(this.expandedModule)) {
            this.expandedModule = null;
         }

         this.rememberUiState();
      }
   }

   /**
    * Clamps selectedTab into range before indexing, and stores the clamped value back.
    */
   private GuiSkijaClickUI.Tab currentTab() {
      if (this.selectedTab < 0) {
         this.selectedTab = 0;
      }

      if (this.selectedTab >= this.tabs.size()) {
         this.selectedTab = this.tabs.size() - 1;
      }

      return (GuiSkijaClickUI.Tab)this.tabs.get(this.selectedTab);
   }

   /**
    * Lazily creates and caches the entry, so a module's settings list is looked up once per screen
    * instance.
    */
   private GuiSkijaClickUI.ModuleEntry entryFor(String name) {
      GuiSkijaClickUI.ModuleEntry entry = (GuiSkijaClickUI.ModuleEntry)this.moduleEntries.get(name);
      if (entry == null) {
         entry = new GuiSkijaClickUI.ModuleEntry(name);
         this.moduleEntries.put(name, entry);
      }

      return entry;
   }

   /**
    * Returns the map's Anim for the key, creating a zeroed one on first use.
    */
   private GuiSkijaClickUI.Anim animFor(Map map, Object key) {
      GuiSkijaClickUI.Anim anim = (GuiSkijaClickUI.Anim)map.get(key);
      if (anim == null) {
         anim = new GuiSkijaClickUI.Anim();
         map.put(key, anim);
      }

      return anim;
   }

   /**
    * A new animation starts at the setting's current state, so the first frame does not animate
    * from zero. Example: slider min 0, max 10, value 2.5 gives 0.25. The 1e-4 floor avoids
    * dividing by zero when min equals max.
    */
   private GuiSkijaClickUI.SettingAnim settingAnimFor(ModuleSettings.Setting setting) {
      GuiSkijaClickUI.SettingAnim anim = (GuiSkijaClickUI.SettingAnim)this.settingAnims.get(setting);
      if (anim == null) {
         anim = new GuiSkijaClickUI.SettingAnim();
         anim.check = setting.checkValue ? 1.0F : 0.0F;
         if (setting.type == ModuleSettings.SettingType.SLIDER) {
            anim.slider = (float)this.clampDouble((setting.sliderValue - setting.min) / Math.max(1.0E-4, setting.max - setting.min), 0.0, 1.0);
            anim.sliderTarget = anim.slider;
         }

         this.settingAnims.put(setting, anim);
      }

      return anim;
   }

   /**
    * Labels shown in the list; three names get fixed labels, and the rest are only lowercased.
    */
   private String displayName(String name) {
      if ("_SETTINGS_DIRECT_".equals(name)) {
         return "global";
      } else if ("HideChatBG".equals(name)) {
         return "chat clear";
      } else {
         return "StatusHUD".equals(name) ? "potioneffects" : this.lower(name);
      }
   }

   private String lower(String text) {
      return text == null ? "" : text.toLowerCase(Locale.US);
   }

   /**
    * The first frame assumes 1/60 s. Later steps are clamped to 0..0.05 s, so a stall or a clock
    * step cannot make animations jump.
    */
   private void updateFrameDelta() {
      long now = System.nanoTime();
      if (this.lastFrameNanos == 0L) {
         this.frameDelta = 0.016666668F;
      } else {
         this.frameDelta = (float)(now - this.lastFrameNanos) / 1.0E9F;
         if (this.frameDelta < 0.0F) {
            this.frameDelta = 0.0F;
         }

         if (this.frameDelta > 0.05F) {
            this.frameDelta = 0.05F;
         }
      }

      this.lastFrameNanos = now;
   }

   /**
    * Frame-rate independent exponential easing. Example: speed 18 at 1/60 s gives a factor of
    * 1-e^-0.3 ≈ 0.26 of the gap per frame. Within 0.001 of the target it snaps exactly, so later
    * equality checks hold.
    */
   private float approach(float current, float target, float speed) {
      float factor = 1.0F - (float)Math.exp((double)(-speed * this.frameDelta));
      float next = current + (target - current) * factor;
      return Math.abs(target - next) < 0.001F ? target : next;
   }

   /**
    * Per-frame slider easing slowed by measured FPS relative to 30. Example: at 120 FPS the factor
    * is 4, so an idle slider moves 0.11/4 = 0.0275 of the gap per frame. At or below 30 FPS the
    * factor stays 1. With no FPS module or a non-positive reading, 60 is assumed.
    */
   private float dropdownSliderApproach(float current, float target, boolean dragging) {
      int trackedFps = FPSModule.instance == null ? 60 : FPSModule.instance.getCurrentFPS();
      if (trackedFps <= 0) {
         trackedFps = 60;
      }

      double referenceFps = 30.0;
      double fpsFactor = Math.max(1.0, Math.min(9999.0, (double)trackedFps / referenceFps));
      double baseSpeed = dragging ? 0.05 : 0.11;
      float next = current + (target - current) * (float)(baseSpeed / fpsFactor);
      if (Math.abs(target - next) < 0.001F) {
         return target;
      } else {
         return this.clampFloat(next, 0.0F, 1.0F);
      }
   }

   /**
    * Quadratic ease-out over a clamped input: 0.5 maps to 0.75, and 1 maps to 1.
    */
   private float easeOut(float t) {
      float x = this.clampFloat(t, 0.0F, 1.0F);
      return 1.0F - (1.0F - x) * (1.0F - x);
   }

   /**
    * Replaces the top byte with the low 8 bits of alpha and keeps the RGB bits.
    */
   private int withAlpha(int rgb, int alpha) {
      return (alpha & 255) << 24 | rgb & 16777215;
   }

   /**
    * Per-channel linear mix including alpha, truncating toward zero. Example: a channel from 0 to
    * 200 at t=0.5 becomes 100.
    */
   private int blendColor(int a, int b, float t) {
      t = this.clampFloat(t, 0.0F, 1.0F);
      int aa = a >>> 24 & 255;
      int ar = a >>> 16 & 255;
      int ag = a >>> 8 & 255;
      int ab = a & 255;
      int ba = b >>> 24 & 255;
      int br = b >>> 16 & 255;
      int bg = b >>> 8 & 255;
      int bb = b & 255;
      int oa = (int)((float)aa + (float)(ba - aa) * t) & 255;
      int or = (int)((float)ar + (float)(br - ar) * t) & 255;
      int og = (int)((float)ag + (float)(bg - ag) * t) & 255;
      int ob = (int)((float)ab + (float)(bb - ab) * t) & 255;
      return oa << 24 | or << 16 | og << 8 | ob;
   }

   private float clampFloat(float value, float min, float max) {
      return value < min ? min : (value > max ? max : value);
   }

   private double clampDouble(double value, double min, double max) {
      return value < min ? min : (value > max ? max : value);
   }

   /**
    * The epsilon lets values a hair below an integer count as that integer: 4.9995 floors to 5,
    * not 4. pixelCeil mirrors this downward.
    */
   private float pixelFloor(float value) {
      return (float)Math.floor((double)(value + 0.001F));
   }

   private float pixelCeil(float value) {
      return (float)Math.ceil((double)(value - 0.001F));
   }

   /**
    * Inclusive on all edges, so a point on a shared border hits both neighbouring rectangles.
    */
   private boolean inside(int mouseX, int mouseY, float x, float y, float w, float h) {
      return (float)mouseX >= x && (float)mouseX <= x + w && (float)mouseY >= y && (float)mouseY <= y + h;
   }

   /**
    * A 1 px outline drawn inside the rectangle's bounds.
    */
   private void stroke(Canvas canvas, float x, float y, float w, float h, int color) {
      this.renderer.fill(canvas, x, y, w, 1.0F, color);
      this.renderer.fill(canvas, x, y + h - 1.0F, w, 1.0F, color);
      this.renderer.fill(canvas, x, y, 1.0F, h, color);
      this.renderer.fill(canvas, x + w - 1.0F, y, 1.0F, h, color);
   }

   /**
    * A negative direction draws a "^" from its top vertex; any other value draws a "v". Each
    * stroke is 8 px wide and 4 px tall.
    */
   private void drawChevron(Canvas canvas, float x, float y, int direction, int color) {
      if (direction < 0) {
         this.renderer.line(canvas, x, y + 4.0F, x + 4.0F, y, color, 1.2F);
         this.renderer.line(canvas, x + 4.0F, y, x + 8.0F, y + 4.0F, color, 1.2F);
      } else {
         this.renderer.line(canvas, x, y, x + 4.0F, y + 4.0F, color, 1.2F);
         this.renderer.line(canvas, x + 4.0F, y + 4.0F, x + 8.0F, y, color, 1.2F);
      }

   }

   /**
    * Lowercases, then drops characters from the end until the text fits maxW. No ellipsis is
    * added, and the result may be empty. trimSmallText does the same with the small font.
    */
   private void trimNormalText(Canvas canvas, String text, float x, float y, float maxW, int color) {
      if (text == null) {
         text = "";
      }

      String out;
      for(out = this.lower(text); out.length() > 0 && this.renderer.textWidth(out) > maxW; out = out.substring(0, out.length() - 1)) {
      }

      this.renderer.text(canvas, out, x, y, color);
   }

   private void trimSmallText(Canvas canvas, String text, float x, float y, float maxW, int color) {
      if (text == null) {
         text = "";
      }

      String out;
      for(out = this.lower(text); out.length() > 0 && this.renderer.smallTextWidth(out) > maxW; out = out.substring(0, out.length() - 1)) {
      }

      this.renderer.smallText(canvas, out, x, y, color);
   }

   /**
    * Smoothed 0..1 values for one tab or module row: hover highlight, enabled wipe and settings
    * expansion.
    */
   private static final class Anim {
      float hover;
      float enabled;
      float expand;
   }

   /**
    * A tab: title is the lowercase label drawn in the nav, icon is the glyph, and settingsDirect
    * marks the global-settings tab.
    */
   private static final class Tab {
      final String title;
      final String icon;
      final String key;
      final List modules;
      final boolean settingsDirect;

      Tab(String title, String icon, String key, List modules, boolean settingsDirect) {
         this.title = title;
         this.icon = icon;
         this.key = key;
         this.modules = modules;
         this.settingsDirect = settingsDirect;
      }
   }

   /**
    * Per-setting animation state. slider is the drawn fill fraction and sliderTarget is the drag
    * target. modeHover* drive the sliding highlight in an open dropdown; modeHoverReady stays
    * false until the first hover, so the highlight does not slide in from 0.
    */
   private static final class SettingAnim {
      float hover;
      float slider;
      float sliderTarget;
      float check;
      float focus;
      float modeOpen;
      float modeHoverY;
      float modeHoverTargetY;
      float modeHoverAlpha;
      boolean modeHoverReady;
   }

   /**
    * Inner class holding one list row's module: its name, its own ModuleButton used for enable
    * state and toggling, and its settings list.
    */
   private final class ModuleEntry {
      final String name;
      final ModuleButton logic;
      final List settings;

      ModuleEntry(String name) {
         this.logic = new ModuleButton(name, new Panel(0, 0, 1, 1, "bridge", PRIMARY, new ArrayList()), 0, false);
         this.name = name;
         // The settings-tab pseudo-module reads the "GlobalSettings" list; every other entry reads
         // the list for its own name.
         this.settings = "_SETTINGS_DIRECT_".equals(name) ? ModuleSettings.getSettingsByMod("GlobalSettings") : ModuleSettings.getSettingsByMod(name);
      }

      /**
       * The pseudo-module always reports disabled and ignores toggles, so the settings tab never
       * shows the enabled wipe.
       */
      boolean enabled() {
         return "_SETTINGS_DIRECT_".equals(this.name) ? false : this.logic.isEnabled();
      }

      void toggle() {
         if (!"_SETTINGS_DIRECT_".equals(this.name)) {
            this.logic.toggle();
         }

      }
   }

   /**
    * Geometry plus setting for one settings row, rebuilt on each draw and click. activeSlider
    * keeps the row from the press, so a slider drag maps the pointer against the bar position at
    * press time even if the list scrolls meanwhile.
    */
   private final class SettingRow {
      final GuiSkijaClickUI.ModuleEntry entry;
      final ModuleSettings.Setting setting;
      final float x;
      final float y;
      final float w;
      final float h;

      SettingRow(GuiSkijaClickUI.ModuleEntry entry, ModuleSettings.Setting setting, float x, float y, float w, float h) {
         this.entry = entry;
         this.setting = setting;
         this.x = x;
         this.y = y;
         this.w = w;
         this.h = h;
      }

      /**
       * Pulls the setting's current value through the bridge before drawing, then draws the hover
       * background and the control for its type. Sliders draw their label inside the bar; other
       * types draw it at the left, trimmed to leave 104 px for the control.
       */
      void draw(Canvas canvas, int mouseX, int mouseY) {
         GuiSkijaClickUI.this.logicBridge.syncSettingForExternalGui(this.setting);
         GuiSkijaClickUI.SettingAnim anim = GuiSkijaClickUI.this.settingAnimFor(this.setting);
         float rowH = GuiSkijaClickUI.this.settingBaseHeight(this.setting);
         boolean hover = GuiSkijaClickUI.this.inside(mouseX, mouseY, this.x, this.y, this.w, rowH);
         anim.hover = GuiSkijaClickUI.this.approach(anim.hover, hover ? 1.0F : 0.0F, 17.0F);
         GuiSkijaClickUI.this.renderer.fill(canvas, this.x, this.y, this.w, rowH, GuiSkijaClickUI.this.blendColor(SETTINGS_BG, SURFACE_2, anim.hover));
         if (this.setting.type != ModuleSettings.SettingType.SLIDER) {
            GuiSkijaClickUI.this.trimSmallText(canvas, this.setting.name, this.x + 5.0F, this.y + 5.0F, this.w - 104.0F, TEXT_MUTED);
         }

         // Checkbox: a 10 px box whose border color and check-mark alpha follow the eased check
         // value.
         if (this.setting.type == ModuleSettings.SettingType.CHECKBOX) {
            anim.check = GuiSkijaClickUI.this.approach(anim.check, this.setting.checkValue ? 1.0F : 0.0F, 18.0F);
            float bx = this.x + this.w - 18.0F;
            float by = this.y + 4.0F;
            GuiSkijaClickUI.this.renderer.fill(canvas, bx, by, 10.0F, 10.0F, -14342869);
            GuiSkijaClickUI.this.stroke(canvas, bx, by, 10.0F, 10.0F, GuiSkijaClickUI.this.blendColor(-10461080, PRIMARY_HOT, anim.check));
            if (anim.check > 0.02F) {
               int check = GuiSkijaClickUI.this.withAlpha(PRIMARY_HOT, (int)(255.0F * anim.check));
               GuiSkijaClickUI.this.renderer.line(canvas, bx + 2.0F, by + 5.4F, bx + 4.1F, by + 7.4F, check, 1.4F);
               GuiSkijaClickUI.this.renderer.line(canvas, bx + 4.1F, by + 7.4F, bx + 8.2F, by + 2.8F, check, 1.4F);
            }
         } else if (this.setting.type == ModuleSettings.SettingType.SLIDER) {
            float sx = this.x + 1.0F;
            float sy = this.y + 2.0F;
            float sw = this.w - 2.0F;
            float sh = 11.0F;
            double norm = (this.setting.sliderValue - this.setting.min) / Math.max(1.0E-4, this.setting.max - this.setting.min);
            norm = GuiSkijaClickUI.this.clampDouble(norm, 0.0, 1.0);
            boolean local = GuiSkijaClickUI.this.activeSlider != null && GuiSkijaClickUI.this.activeSlider.setting == this.setting;
            float target = local ? anim.sliderTarget : (float)norm;
            anim.slider = GuiSkijaClickUI.this.dropdownSliderApproach(anim.slider, target, local);
            GuiSkijaClickUI.this.renderer.fill(canvas, sx, sy, sw, sh, 1375731712);
            GuiSkijaClickUI.this.renderer.fill(canvas, sx, sy, sw * anim.slider, sh, PRIMARY_HOT);
            String text = this.setting.name + " " + this.formatSlider(this.setting.sliderValue);
            GuiSkijaClickUI.this.trimSmallText(canvas, text, sx + 5.0F, sy + 2.0F, sw - 10.0F, TEXT);
         } else if (this.setting.type == ModuleSettings.SettingType.MODE) {
            String text = this.setting.currentMode == null ? "" : this.setting.currentMode;
            float vx = this.x + this.w - 96.0F;
            this.drawValueBox(canvas, text, vx, this.y + 2.0F, 88.0F, 14.0F, anim.hover);
            GuiSkijaClickUI.this.drawChevron(canvas, vx + 77.0F, this.y + 7.0F, GuiSkijaClickUI.this.openModeSetting == this.setting ? -1 : 1, GuiSkijaClickUI.this.blendColor(TEXT_DIM, TEXT, anim.hover));
         } else if (this.setting.type == ModuleSettings.SettingType.TEXT) {
            boolean focused = GuiSkijaClickUI.this.focusedText != null && GuiSkijaClickUI.this.focusedText.setting == this.setting;
            anim.focus = GuiSkijaClickUI.this.approach(anim.focus, focused ? 1.0F : 0.0F, 16.0F);
            String text = this.setting.textValue == null ? "" : this.setting.textValue;
            // The caret is shown in alternating 500 ms windows while focused.
            String drawText = text + (focused && System.currentTimeMillis() / 500L % 2L == 0L ? "|" : "");
            this.drawInput(canvas, drawText, this.x + this.w - 108.0F, this.y + 4.0F, 100.0F, 13.0F, anim.focus);
         } else if (this.setting.type == ModuleSettings.SettingType.ACTION) {
            this.drawValueBox(canvas, "run", this.x + this.w - 50.0F, this.y + 2.0F, 42.0F, 14.0F, anim.hover);
         } else if (this.setting.type == ModuleSettings.SettingType.BIND) {
            // Shows "..." while waiting for a key, with the box fully highlighted.
            String text = this.setting.isListening ? "..." : this.keyName(this.setting.keyCode);
            this.drawValueBox(canvas, text, this.x + this.w - 60.0F, this.y + 2.0F, 52.0F, 14.0F, this.setting.isListening ? 1.0F : anim.hover);
         } else if (this.setting.type == ModuleSettings.SettingType.COLOR) {
            float bx = this.x + this.w - 24.0F;
            float by = this.y + 4.0F;
            GuiSkijaClickUI.this.renderer.fill(canvas, bx, by, 16.0F, 10.0F, -16777216 | this.setting.colorValue & 16777215);
            GuiSkijaClickUI.this.stroke(canvas, bx, by, 16.0F, 10.0F, GuiSkijaClickUI.this.openColorSetting == this.setting ? PRIMARY_HOT : GuiSkijaClickUI.this.blendColor(LINE, TEXT_MUTED, anim.hover));
         }

      }

      /**
       * Draws the open dropdown's options, clipped to the eased open height so they unroll
       * downward. Hover is detected only once the open animation passes 0.92, the same threshold
       * SettingRow.mouseClicked requires before picking an option. The highlight then slides
       * between options.
       */
      void drawModeOptions(Canvas canvas, int mouseX, int mouseY, float x, float y, float w) {
         if (this.setting.modes != null && !this.setting.modes.isEmpty()) {
            GuiSkijaClickUI.SettingAnim anim = GuiSkijaClickUI.this.settingAnimFor(this.setting);
            float openEase = GuiSkijaClickUI.this.easeOut(anim.modeOpen);
            float openH = (float)this.setting.modes.size() * MODE_OPTION_H * openEase;
            if (openH <= 0.5F) {
               return;
            } else {
               int save = canvas.save();
               canvas.clipRect(io.github.humbleui.types.Rect.makeXYWH(x, y, w, openH));
               int selectedVisual = -1;
               if (anim.modeOpen > 0.92F) {
                  for(int i = 0; i < this.setting.modes.size(); ++i) {
                     if (GuiSkijaClickUI.this.inside(mouseX, mouseY, x, y + (float)i * MODE_OPTION_H, w, MODE_OPTION_H)) {
                        selectedVisual = i;
                        break;
                     }
                  }
               }

               if (selectedVisual >= 0) {
                  anim.modeHoverTargetY = y + (float)selectedVisual * MODE_OPTION_H;
                  anim.modeHoverAlpha = GuiSkijaClickUI.this.approach(anim.modeHoverAlpha, 1.0F, 18.0F);
                  if (!anim.modeHoverReady) {
                     anim.modeHoverY = anim.modeHoverTargetY;
                     anim.modeHoverReady = true;
                  }
               } else {
                  anim.modeHoverAlpha = GuiSkijaClickUI.this.approach(anim.modeHoverAlpha, 0.0F, 18.0F);
               }

               anim.modeHoverY = GuiSkijaClickUI.this.approach(anim.modeHoverY, anim.modeHoverTargetY, 14.0F);

               int i;
               float rowY;
               for(i = 0; i < this.setting.modes.size(); ++i) {
                  String mode = this.setting.modes.get(i);
                  rowY = y + (float)i * MODE_OPTION_H;
                  boolean selected = mode.equals(this.setting.currentMode);
                  GuiSkijaClickUI.this.renderer.fill(canvas, x, rowY, w, MODE_OPTION_H, selected ? -14670286 : -15198178);
                  GuiSkijaClickUI.this.renderer.fill(canvas, x, rowY + MODE_OPTION_H - 1.0F, w, 1.0F, LINE_SOFT);
               }

               // Drawn between the option backgrounds and their labels, so the text stays on top
               // of the highlight.
               if (anim.modeHoverReady && anim.modeHoverAlpha > 0.003F) {
                  int hoverFill = GuiSkijaClickUI.this.withAlpha(PRIMARY, (int)(185.0F * anim.modeHoverAlpha));
                  int hoverStroke = GuiSkijaClickUI.this.withAlpha(PRIMARY_HOT, (int)(255.0F * anim.modeHoverAlpha));
                  GuiSkijaClickUI.this.renderer.fill(canvas, x + 2.0F, anim.modeHoverY + 1.0F, w - 4.0F, 12.0F, hoverFill);
                  GuiSkijaClickUI.this.stroke(canvas, x + 1.0F, anim.modeHoverY, w - 2.0F, MODE_OPTION_H, hoverStroke);
               }

               for(i = 0; i < this.setting.modes.size(); ++i) {
                  String mode = this.setting.modes.get(i);
                  rowY = y + (float)i * MODE_OPTION_H;
                  boolean selected = mode.equals(this.setting.currentMode);
                  boolean hover = i == selectedVisual;
                  GuiSkijaClickUI.this.trimSmallText(canvas, mode, x + 5.0F, rowY + 3.0F, w - 10.0F, selected ? TEXT : (hover ? TEXT : TEXT_MUTED));
               }

               canvas.restoreToCount(save);
            }
         }
      }

      /**
       * A value box whose fill and border blend toward the accent as hover goes 0 to 1; its text
       * keeps 18 px free at the right for a chevron.
       */
      void drawValueBox(Canvas canvas, String text, float x, float y, float w, float h, float hover) {
         GuiSkijaClickUI.this.renderer.fill(canvas, x, y, w, h, GuiSkijaClickUI.this.blendColor(-15000799, -14408660, hover));
         GuiSkijaClickUI.this.stroke(canvas, x, y, w, h, GuiSkijaClickUI.this.blendColor(LINE, PRIMARY, hover));
         GuiSkijaClickUI.this.trimSmallText(canvas, text, x + 5.0F, y + 3.0F, w - 18.0F, TEXT);
      }

      void drawInput(Canvas canvas, String text, float x, float y, float w, float h, float focus) {
         GuiSkijaClickUI.this.renderer.fill(canvas, x, y, w, h, GuiSkijaClickUI.this.blendColor(-15198178, -14671830, focus));
         GuiSkijaClickUI.this.stroke(canvas, x, y, w, h, GuiSkijaClickUI.this.blendColor(LINE, PRIMARY, focus));
         GuiSkijaClickUI.this.trimSmallText(canvas, text, x + 4.0F, y + 3.0F, w - 8.0F, TEXT);
      }

      /**
       * Handles a click on this row's base area. Any click drops text focus, and clicks on rows
       * that are not color rows also close the picker. Only the left and right buttons act;
       * sliders react only to the left. Depending on the type, the click toggles the checkbox,
       * starts a slider drag, opens or cycles a mode, focuses text, runs an action, starts bind
       * capture or toggles the picker.
       */
      void mouseClicked(int mouseX, int mouseY, int button) {
         GuiSkijaClickUI.this.clearFocusedText(true);
         if (button != 0 && button != 1) {
            return;
         }

         float rowH = GuiSkijaClickUI.this.settingBaseHeight(this.setting);
         if (this.setting.type != ModuleSettings.SettingType.COLOR) {
            GuiSkijaClickUI.this.closeColorPicker(true);
         }

         if (this.setting.type == ModuleSettings.SettingType.CHECKBOX) {
            GuiSkijaClickUI.this.openModeSetting = null;
            this.setting.checkValue = !this.setting.checkValue;
            this.apply();
         } else {
            if (this.setting.type == ModuleSettings.SettingType.SLIDER) {
               if (button != 0) {
                  return;
               }

               GuiSkijaClickUI.this.openModeSetting = null;
               this.updateSlider(mouseX);
               this.setting.dragging = true;
               GuiSkijaClickUI.this.activeSlider = this;
               return;
            }

            if (this.setting.type == ModuleSettings.SettingType.MODE) {
               if (this.setting.modes == null || this.setting.modes.isEmpty()) {
                  return;
               }

               int idx;
               GuiSkijaClickUI.SettingAnim anim;
               // Right-clicking the mode row opens its dropdown, or closes it if it is already
               // open.
               if (button == 1 && (float)mouseY < this.y + rowH) {
                  GuiSkijaClickUI.this.openModeSetting = GuiSkijaClickUI.this.openModeSetting == this.setting ? null : this.setting;
                  return;
               }

               if (GuiSkijaClickUI.this.openModeSetting == this.setting && (float)mouseY >= this.y + rowH) {
                  idx = (int)(((float)mouseY - (this.y + rowH)) / MODE_OPTION_H);
                  anim = GuiSkijaClickUI.this.settingAnimFor(this.setting);
                  if (button == 0 && anim.modeOpen > 0.92F && idx >= 0 && idx < this.setting.modes.size()) {
                     this.setting.currentMode = this.setting.modes.get(idx);
                     this.setting.modeIndex = idx;
                     GuiSkijaClickUI.this.openModeSetting = null;
                     this.apply();
                  } else if (button == 1) {
                     GuiSkijaClickUI.this.openModeSetting = null;
                  }
                  return;
               }

               // Left-click cycles to the next mode and wraps. Example: modes [A,B,C] with current
               // C gives index 3, which wraps to 0 (A). An unknown current mode counts as index 0,
               // so it becomes B.
               if (button == 0) {
                  idx = this.setting.modes.indexOf(this.setting.currentMode);
                  if (idx < 0) {
                     idx = 0;
                  }

                  ++idx;
                  if (idx >= this.setting.modes.size()) {
                     idx = 0;
                  }

                  this.setting.currentMode = this.setting.modes.get(idx);
                  this.setting.modeIndex = idx;
                  this.apply();
               }
            } else if (this.setting.type == ModuleSettings.SettingType.TEXT) {
               GuiSkijaClickUI.this.openModeSetting = null;
               this.setting.isFocused = true;
               GuiSkijaClickUI.this.focusedText = this;
            } else if (this.setting.type == ModuleSettings.SettingType.ACTION) {
               // Runs the action and saves. Actions are not pushed through the bridge.
               if (this.setting.action != null) {
                  GuiSkijaClickUI.this.openModeSetting = null;
                  this.setting.action.run();
                  ClientConfig.saveConfig();
               }
            } else if (this.setting.type == ModuleSettings.SettingType.BIND) {
               GuiSkijaClickUI.this.openModeSetting = null;
               this.setting.isListening = true;
               GuiSkijaClickUI.this.listeningBind = this;
            } else if (this.setting.type == ModuleSettings.SettingType.COLOR) {
               GuiSkijaClickUI.this.openModeSetting = null;
               if (button == 1 && GuiSkijaClickUI.this.openColorSetting == this.setting) {
                  GuiSkijaClickUI.this.closeColorPicker(true);
               } else if (button == 0 || button == 1) {
                  if (GuiSkijaClickUI.this.openColorSetting != null && GuiSkijaClickUI.this.openColorSetting != this.setting) {
                     GuiSkijaClickUI.this.closeColorPicker(true);
                  }

                  GuiSkijaClickUI.this.openColorSetting = GuiSkijaClickUI.this.openColorSetting == this.setting ? null : this.setting;
                  this.setting.colorPickerOpen = GuiSkijaClickUI.this.openColorSetting == this.setting;
                  this.setting.displayHue = this.setting.hue;
                  this.setting.displaySaturation = this.setting.saturation;
                  this.setting.displayBrightness = this.setting.brightness;
                  if (GuiSkijaClickUI.this.openColorSetting == null) {
                     ClientConfig.saveConfig();
                  }
               }
            }

         }
      }

      /**
       * Maps the pointer to a value and applies it live without saving; the save happens on
       * release. Example: row x=100, w=202 gives a bar at 101, width 200. mouseX 151 gives 0.25,
       * so min 0, max 20 yields 5, and step 2 rounds 2.5 up to 3, giving 6. sliderTarget keeps the
       * unstepped 0.25.
       */
      void updateSlider(int mouseX) {
         float sx = this.x + 1.0F;
         float sw = this.w - 2.0F;
         double norm = GuiSkijaClickUI.this.clampDouble(((float)mouseX - sx) / Math.max(1.0F, sw), 0.0, 1.0);
         GuiSkijaClickUI.SettingAnim anim = GuiSkijaClickUI.this.settingAnimFor(this.setting);
         anim.sliderTarget = (float)norm;
         double value = this.setting.min + (this.setting.max - this.setting.min) * norm;
         if (this.setting.step > 0.0) {
            value = (double)Math.round(value / this.setting.step) * this.setting.step;
         }

         this.setting.sliderValue = GuiSkijaClickUI.this.clampDouble(value, this.setting.min, this.setting.max);
         GuiSkijaClickUI.this.logicBridge.applySettingForExternalGui(this.setting);
      }

      /**
       * Pushes this setting through the bridge and persists the config.
       */
      void apply() {
         GuiSkijaClickUI.this.logicBridge.applySettingForExternalGui(this.setting);
         ClientConfig.saveConfig();
      }

      /**
       * Values within 1e-4 of an integer print as that integer (5.00001 prints "5"); all others
       * print with two decimals (2.5 prints "2.50").
       */
      String formatSlider(double value) {
         return Math.abs(value - (double)Math.round(value)) < 1.0E-4 ? String.valueOf((int)Math.round(value)) : String.format(Locale.US, "%.2f", value);
      }

      /**
       * 0 means no bind. Negative codes are mouse buttons stored as -100 + button, so -99 shows
       * "m1". Positive codes use the LWJGL key name lowercased, falling back to the number if the
       * lookup throws.
       */
      String keyName(int keyCode) {
         if (keyCode == 0) {
            return "none";
         } else if (keyCode < 0) {
            return "m" + (keyCode + 100);
         } else {
            try {
               return Keyboard.getKeyName(keyCode).toLowerCase();
            } catch (Throwable e) {
               return String.valueOf(keyCode);
            }
         }
      }
   }
}
