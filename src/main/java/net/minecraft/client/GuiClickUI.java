/*
 * The fallback click GUI: one Panel per category (VISUALS, HUD, MISC, SPATIAL, HELP, CONFIG) in a
 * row along the top, plus the COSMETICS and TOOLTIPS corner buttons. The panels, the fonts and the
 * two layout flags are static, so every instance (the screen and VisionClickGui's in-world copy)
 * shares them. Panel coordinates are in GUI units divided by UI_SCALE. While FIXED_PANEL_LAYOUT is
 * set the panels are laid out again for the current screen; once a panel is dragged by hand its
 * position is kept and saved through ClientConfig under the ClickUI_Panel_ keys.
 */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiCosmetics;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.gui.VisionScreen;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

public class GuiClickUI extends GuiScreen {

   /**
    * Shared by every instance; null until the first instance is created.
    */
   public static List<Panel> panels;
   /**
    * Scale applied on top of the GUI scale when drawing the panels; mouse coordinates are divided
    * by it.
    */
   public static float UI_SCALE = 1.0F;
   /**
    * Left-dragging a panel header moves the panel only while this is set (HUD setting "Drag
    * ClickGUI Panels").
    */
   public static boolean DRAG_PANELS = false;
   /**
    * While set, relayoutFixedPanels places the panels in their default row for the current screen
    * size; Panel clears it when a panel is dragged.
    */
   public static boolean FIXED_PANEL_LAYOUT = true;
   /**
    * Pixel height of the canvas the panels are drawn into; 0 means the game window. VisionClickGui
    * sets it while it draws into its own framebuffer.
    */
   public static int canvasPixelHeight = 0;

   public static FontUtil fontNormal;
   public static FontUtil fontChinese;
   public static FontUtil fontIcon;

   /**
    * Set by VisionClickGui on its instance: the panels are then drawn into the world and this
    * screen draws no background.
    */
   public boolean inWorld = false;

   /** Categories in panel order; each becomes one panel. */
   private static final String[] CATEGORIES = {"VISUALS", "HUD", "MISC", "SPATIAL", "HELP", "CONFIG"};
   private static final int PANEL_WIDTH = 100;
   private static final int HEADER_HEIGHT = 16;
   private static final int PANEL_GAP = 6;
   private static final int MARGIN = 6;

   /**
    * Layout values read from the config file (ClickUI_Panel_<title>_X/_Y/_Open), applied to the
    * panels when they are built and kept for saving until then.
    */
   private static final Map<String, String> savedLayout = new HashMap<String, String>();
   private static boolean fontsTried = false;

   public GuiClickUI() {
      ensureFontsLoaded();
      if (panels == null) {
         buildPanels();
      }
   }

   // ==================== Static helpers used across the client ====================

   /**
    * Loads the three TrueType fonts on the first call only; a missing font file falls back inside
    * FontUtil, and a font that fails to build stays null (callers then skip that text).
    */
   public static void ensureFontsLoaded() {
      if (fontsTried) return;
      fontsTried = true;
      try {
         if (fontNormal == null) fontNormal = new FontUtil(new ResourceLocation("fonts/Lexend-SemiBold.ttf"), 8.0F);
      } catch (Throwable t) {
         System.err.println("[GuiClickUI] normal font failed: " + t);
      }
      try {
         if (fontChinese == null) fontChinese = new FontUtil(new ResourceLocation("fonts/chinese.ttf"), 8.0F);
      } catch (Throwable t) {
         System.err.println("[GuiClickUI] chinese font failed: " + t);
      }
      try {
         if (fontIcon == null) fontIcon = new FontUtil(new ResourceLocation("fonts/icon.ttf"), 8.0F);
      } catch (Throwable t) {
         System.err.println("[GuiClickUI] icon font failed: " + t);
      }
   }

   public static ScaledResolution getScaledResolution() {
      Minecraft mc = Minecraft.getMinecraft();
      return new ScaledResolution(mc, mc.displayWidth, mc.displayHeight);
   }

   /**
    * Pixel height used to flip scissor boxes: the in-world canvas while one is set, else the
    * window.
    */
   public static int pixelHeight() {
      if (canvasPixelHeight > 0) return canvasPixelHeight;
      return Minecraft.getMinecraft().displayHeight;
   }

   /**
    * Height in GUI units the panels may use: the canvas height while drawing in the world, else
    * the scaled screen height.
    */
   public static int roomHeight(ScaledResolution sr) {
      if (canvasPixelHeight > 0) return canvasPixelHeight / Math.max(1, sr.getScaleFactor());
      return sr.getScaledHeight();
   }

   /** From the in-world click GUI the cosmetics open as an in-world card (VisionScreen), else as a screen. */
   public static void openCosmetics() {
      Minecraft mc = Minecraft.getMinecraft();
      if (VisionClickGui.isActive() && VisionScreen.openCosmetics(mc)) return;
      mc.displayGuiScreen(new GuiCosmetics(mc.currentScreen));
   }

   /**
    * Builds the panels again at their default places and open states.
    */
   public static void resetPanelsToDefault() {
      ensureFontsLoaded();
      savedLayout.clear();
      panels = createPanels();
      relayoutFixedPanels();
   }

   /**
    * Places the category panels in a row centred on the screen and the corner buttons in the
    * bottom-right corner. Does nothing while the layout is not fixed.
    */
   public static void relayoutFixedPanels() {
      // Without a game window (a config read before start) there is no screen to lay out for.
      if (Minecraft.getMinecraft() == null) return;
      updateScale();
      if (panels == null || !FIXED_PANEL_LAYOUT) return;
      ScaledResolution sr = getScaledResolution();
      int w = (int) (sr.getScaledWidth() / UI_SCALE);
      int h = (int) (roomHeight(sr) / UI_SCALE);
      int count = 0;
      for (Panel p : panels) if (!p.isCornerButton()) count++;
      int rowWidth = count * PANEL_WIDTH + Math.max(0, count - 1) * PANEL_GAP;
      int x = Math.max(MARGIN, (w - rowWidth) / 2);
      for (Panel p : panels) {
         if (p.isCornerButton()) {
            // Both sit in the bottom-right corner, clear of the first panel's column.
            int cx = w - MARGIN - p.width - (p.isCosmeticsButton() ? p.width + 4 : 0);
            p.snapTo(cx, h - MARGIN - p.height);
         } else {
            p.snapTo(x, 20);
            x += PANEL_WIDTH + PANEL_GAP;
         }
      }
   }

   /**
    * Shrinks the panels when the screen is narrower than the row of category panels, so the whole
    * row fits; never enlarges them.
    */
   private static void updateScale() {
      int count = 0;
      if (panels != null) {
         for (Panel p : panels) if (!p.isCornerButton()) count++;
      } else {
         count = CATEGORIES.length;
      }
      int needed = count * PANEL_WIDTH + Math.max(0, count - 1) * PANEL_GAP + MARGIN * 2;
      int screen = getScaledResolution().getScaledWidth();
      UI_SCALE = screen > 0 ? Math.max(0.5F, Math.min(1.0F, screen / (float) needed)) : 1.0F;
   }

   // ==================== Layout persistence (called by ClientConfig) ====================

   /**
    * Takes one config line; returns true when the key belongs to the click GUI layout
    * (ClickGUIDragPanels, ClickGUIFixedLayout or ClickUI_Panel_*).
    */
   public static boolean loadLayoutValue(String key, String value) {
      if (key == null || value == null) return false;
      value = value.trim();
      if (key.equals("ClickGUIDragPanels")) {
         DRAG_PANELS = Boolean.parseBoolean(value);
         return true;
      }
      if (key.equals("ClickGUIFixedLayout")) {
         FIXED_PANEL_LAYOUT = Boolean.parseBoolean(value);
         if (panels != null) {
            for (Panel p : panels) applySavedLayout(p);
         }
         relayoutFixedPanels();
         return true;
      }
      if (!key.startsWith("ClickUI_Panel_")) return false;
      savedLayout.put(key, value);
      if (panels != null) {
         for (Panel p : panels) applySavedLayout(p);
      }
      return true;
   }

   /**
    * Writes the layout flags and each panel's position and open state into out, as key to value.
    */
   public static void saveLayoutValues(Map<String, String> out) {
      out.put("ClickGUIDragPanels", String.valueOf(DRAG_PANELS));
      out.put("ClickGUIFixedLayout", String.valueOf(FIXED_PANEL_LAYOUT));
      if (panels == null) {
         out.putAll(savedLayout);
         return;
      }
      for (Panel p : panels) {
         String base = "ClickUI_Panel_" + p.title + "_";
         out.put(base + "X", String.valueOf(p.x));
         out.put(base + "Y", String.valueOf(p.y));
         out.put(base + "Open", String.valueOf(p.isOpen));
      }
   }

   private static void applySavedLayout(Panel p) {
      String base = "ClickUI_Panel_" + p.title + "_";
      String open = savedLayout.get(base + "Open");
      if (open != null) p.isOpen = Boolean.parseBoolean(open);
      if (FIXED_PANEL_LAYOUT) return;
      try {
         String sx = savedLayout.get(base + "X");
         String sy = savedLayout.get(base + "Y");
         if (sx != null && sy != null) p.snapTo(Integer.parseInt(sx), Integer.parseInt(sy));
      } catch (NumberFormatException ignored) {
      }
   }

   private static void buildPanels() {
      panels = createPanels();
      relayoutFixedPanels();
      for (Panel p : panels) applySavedLayout(p);
   }

   @SuppressWarnings({"unchecked", "rawtypes"})
   private static List<Panel> createPanels() {
      List<Panel> list = new ArrayList<Panel>();
      int x = MARGIN;
      for (String category : CATEGORIES) {
         List<String> names = new ArrayList<String>();
         if (category.equals("HELP")) {
            names.add("ModuleHelpWebsite");
         } else if (!category.equals("CONFIG")) {
            List found = ModuleRegistry.getModuleNamesForCategory(category);
            if (found != null) names.addAll(found);
         }
         // The HELP and CONFIG panels always show; a category without modules gets no panel.
         if (names.isEmpty() && !category.equals("CONFIG")) continue;
         Panel panel = new Panel(x, 20, PANEL_WIDTH, HEADER_HEIGHT, category, 0xFF3080C0, names);
         // Module categories start open so their modules show at once; HELP and CONFIG start closed.
         panel.isOpen = !category.equals("HELP") && !category.equals("CONFIG");
         list.add(panel);
         x += PANEL_WIDTH + PANEL_GAP;
      }
      list.add(new Panel(MARGIN, 200, Panel.COSMETICS_SIZE, Panel.COSMETICS_SIZE, Panel.COSMETICS, 0xFF3080C0, new ArrayList<String>()));
      list.add(new Panel(MARGIN + 30, 200, Panel.COSMETICS_SIZE, Panel.COSMETICS_SIZE, Panel.TOOLTIPS, 0xFF3080C0, new ArrayList<String>()));
      return list;
   }

   // ==================== Screen ====================

   @Override
   public void initGui() {
      // In the world the game keeps the keyboard, so key repeat stays as the game has it.
      if (!inWorld) Keyboard.enableRepeatEvents(true);
      ensureFontsLoaded();
      if (panels == null) buildPanels();
      relayoutFixedPanels();
      ClickGuiConfigManager.captureDefaultState();
   }

   @Override
   public void onGuiClosed() {
      Keyboard.enableRepeatEvents(false);
      releaseDrags();
      ClickGuiConfigManager.setInputFocused(false);
      ClientConfig.saveConfig();
   }

   @Override
   public boolean doesGuiPauseGame() {
      return false;
   }

   @Override
   public void drawScreen(int mouseX, int mouseY, float partialTicks) {
      if (this.mc.theWorld != null) {
         GuiBackgroundBlur.drawClickGuiBlur(this.mc, this.width, this.height);
      } else {
         this.drawDefaultBackground();
      }
      int px = (int) (mouseX / UI_SCALE);
      int py = (int) (mouseY / UI_SCALE);
      GL11.glPushMatrix();
      GL11.glScalef(UI_SCALE, UI_SCALE, 1.0F);
      drawPanels(px, py, partialTicks, null);
      GL11.glPopMatrix();
      super.drawScreen(mouseX, mouseY, partialTicks);
   }

   /**
    * Draws every panel, or only {@code only} when it is not null, with drags, color pickers and
    * tooltips, in panel coordinates.
    */
   private void drawPanels(int px, int py, float partialTicks, Panel only) {
      if (panels == null) return;
      ScaledResolution sr = getScaledResolution();
      int roomW = (int) (sr.getScaledWidth() / UI_SCALE);
      int roomH = (int) (roomHeight(sr) / UI_SCALE);
      boolean leftDown = Mouse.isButtonDown(0);
      List<Panel> drawn = only == null ? panels : java.util.Collections.singletonList(only);
      if (only == null) {
         try {
            ClickGuiGlow.draw(panels);
         } catch (Throwable ignored) {
         }
      }
      for (Panel p : drawn) {
         // In the world VisionClickGui moves panels and scrollbars along the gaze itself.
         if (!inWorld) {
            p.handlePanelDrag(px, py, roomW, roomH);
            if (p.isScrollbarDragging()) p.handleScrollbarDrag(px, py);
         }
         if (leftDown) p.handleColorPickerDrag(px, py);
         p.drawScreen(px, py, partialTicks);
      }
      for (Panel p : drawn) {
         p.drawColorPickers(px, py);
      }
      if (Minecraft.MODULE_TOOLTIPS) {
         for (Panel p : drawn) {
            String hovered = p.getHoveredModule(px, py);
            if (hovered != null) {
               p.drawModuleTooltip(hovered, px, py);
               break;
            }
         }
      }
      GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
   }

   @Override
   protected void mouseClicked(int mouseX, int mouseY, int mouseButton) {
      clickPanels(null, (int) (mouseX / UI_SCALE), (int) (mouseY / UI_SCALE), mouseButton);
   }

   /**
    * Gives the click to open color pickers first, then to the panels from the top one down, and
    * stops at the first panel that uses it.
    */
   private void clickPanels(Panel only, int px, int py, int button) {
      if (panels == null) return;
      List<Panel> order = new ArrayList<Panel>(only == null ? panels : java.util.Collections.singletonList(only));
      java.util.Collections.reverse(order);
      for (Panel p : order) {
         if (p.hasOpenColorPicker() && p.handleOpenColorPickerClick(px, py, button)) return;
      }
      for (Panel p : order) {
         p.mouseClicked(px, py, button);
         if (p.isClickConsumed(px, py, button)) return;
      }
   }

   @Override
   protected void mouseMovedOrUp(int mouseX, int mouseY, int state) {
      if (state == 0 || state == 1) {
         boolean moved = false;
         if (panels != null) for (Panel p : panels) moved |= p.isDraggingPanel();
         releaseDrags();
         if (moved) ClientConfig.saveConfig();
      }
      super.mouseMovedOrUp(mouseX, mouseY, state);
   }

   @Override
   public void handleMouseInput() {
      super.handleMouseInput();
      int wheel = Mouse.getEventDWheel();
      if (wheel == 0 || panels == null) return;
      int mx = Mouse.getEventX() * this.width / this.mc.displayWidth;
      int my = this.height - Mouse.getEventY() * this.height / this.mc.displayHeight - 1;
      scrollAt((int) (mx / UI_SCALE), (int) (my / UI_SCALE), wheel);
   }

   private void scrollAt(int px, int py, int wheel) {
      for (Panel p : panels) {
         if (p.isPointInBody(px, py)) {
            p.scrollBy(wheel > 0 ? -28 : 28);
            return;
         }
      }
   }

   @Override
   public void keyTyped(char typedChar, int keyCode) {
      if (ClickGuiConfigManager.keyTyped(typedChar, keyCode)) return;
      boolean typing = false;
      if (ModuleSettings.settings != null) {
         for (Object o : ModuleSettings.settings) {
            ModuleSettings.Setting s = (ModuleSettings.Setting) o;
            if ((s.type == ModuleSettings.SettingType.BIND && s.isListening)
                  || (s.type == ModuleSettings.SettingType.TEXT && s.isFocused)) {
               typing = true;
               break;
            }
         }
      }
      if (panels != null) {
         for (Panel p : panels) p.keyTyped(typedChar, keyCode);
      }
      if (!typing && keyCode == Keyboard.KEY_ESCAPE && !inWorld) {
         this.mc.displayGuiScreen(null);
      }
   }

   // ==================== In-world use (VisionClickGui) ====================

   /**
    * Ends every panel, scrollbar and color picker drag.
    */
   public void releaseDrags() {
      if (panels == null) return;
      for (Panel p : panels) {
         p.releasePanelDrag();
         p.releaseScrollbarDrag();
         p.releaseColorPickerDrag();
      }
   }

   /**
    * Readies the panels for a frame drawn into the world: fonts loaded and, for a fixed layout,
    * placed for the canvas set up by setWorldAndResolution.
    */
   public void prepareInWorld() {
      ensureFontsLoaded();
      if (panels == null) buildPanels();
      relayoutFixedPanels();
   }

   /**
    * A click aimed at {@code panel} in panel coordinates; a null panel only clears focus.
    */
   public void clickInWorld(Panel panel, int mouseX, int mouseY, int button) {
      if (panel == null) {
         if (button == 0) ClickGuiConfigManager.setInputFocused(false);
         return;
      }
      clickPanels(panel, mouseX, mouseY, button);
   }

   /**
    * Draws one panel into the current (canvas) projection, scaled by UI_SCALE.
    */
   public void drawInWorld(Panel panel, int mouseX, int mouseY, float partialTicks) {
      if (panel == null) return;
      GL11.glPushMatrix();
      GL11.glScalef(UI_SCALE, UI_SCALE, 1.0F);
      drawPanels(mouseX, mouseY, partialTicks, panel);
      GL11.glPopMatrix();
   }
}
