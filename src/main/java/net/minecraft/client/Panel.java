/*
 * Draws one collapsible, draggable category panel of a click GUI and handles its input. The panel
 * has a header bar with an icon, a title and an open marker. Below it is a body that either stacks
 * ModuleButton rows or, when the title is CONFIG, lays out a name input, action buttons and a list
 * of saved configs. drawScreen calls getTotalHeight each frame, which advances shared state: the
 * eased open height, the last content and visible heights, and the eased scroll offset. The hit
 * tests for clicks, hovers, color pickers and the scrollbar reuse that state, so they match the
 * last drawn frame. Panels titled COSMETICS or TOOLTIPS are drawn as a single icon button instead.
 */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;

import org.lwjgl.opengl.GL11;

public class Panel {
   /**
    * x and y are the logical top-left of the header; every hit test uses them, while drawing is
    * shifted toward renderX/renderY.
    */
   public int x;
   public int y;
   public int width;
   /**
    * height is the header height only; getTotalHeight adds the animated body height on top of it.
    */
   public int height;
   public String title;
   /**
    * ARGB accent colour; it borders the focused config input, tints the config hover outline and
    * is the source for borderColor.
    */
   public int color;
   public int borderColor;
   public List<ModuleButton> buttons;
   /**
    * Chooses whether the body's target height is the content height or zero; right-clicking the
    * header flips it.
    */
   public boolean isOpen = false;

   /**
    * Reset at the start of mouseClicked and handleOpenColorPickerClick, set when either uses the
    * click, and reported by isClickConsumed.
    */
   private boolean clickConsumed = false;
   private boolean dragging = false;
   /**
    * Cursor offset from the header corner when a drag starts, so the header keeps its grab point
    * instead of jumping to the cursor.
    */
   private int dragOffsetX = 0;
   private int dragOffsetY = 0;
   // Target position for smooth panel movement
   private float dragTargetX = 0;
   private float dragTargetY = 0;
   /**
    * Drawn position; drawScreen eases it 10% per frame toward x/y, and snapTo sets it directly to
    * skip the easing.
    */
   private float renderX = 0;
   private float renderY = 0;
   /**
    * Drawn body height in pixels. The value -1 means not yet initialised, so the first
    * getTotalHeight snaps to the target instead of animating. Hit tests treat a body of 1 px or
    * less as closed.
    */
   private float openAnimHeight = -1f;
   private int targetOpenHeight = 0;
   /**
    * Timestamp of the last animation step; 0 means none yet, and getTotalHeight then assumes a
    * 1/144 s step.
    */
   private long lastAnimNanos = 0L;

   /**
    * Exponential rate per second. With a 1/60 s frame the body closes 1 - e^-0.2 ≈ 18% of the
    * remaining gap.
    */
   private static final float OPEN_ANIM_RATE = 12.0f;

   /**
    * scrollTarget is the requested scroll in pixels and scrollOffset the drawn one; clampScroll
    * pulls the offset toward the target on every getTotalHeight call.
    */
   public float scrollOffset = 0;
   public float scrollTarget = 0;
   // 上一次实际可见内容高度
   private int lastMaxVisible = 100000;
   private int lastContentHeight = 0;
   // Scrollbar interaction state
   private boolean scrollbarDragging = false;
   private int scrollbarDragOffset = 0;
   /**
    * Scrollbar geometry recorded by drawScreen for the mouse hit tests; a lastTrackHeight of 0
    * disables every scrollbar hit test.
    */
   private int lastTrackTop = 0;
   private int lastTrackHeight = 0;
   private int lastThumbHeight = 0;
   private static final int SCROLLBAR_WIDTH = 4;
   /**
    * Config-panel layout heights, shared by drawConfigContent, handleConfigClick and
    * getConfigContentHeight, which must agree.
    */
   private static final int CONFIG_INPUT_HEIGHT = 16;
   private static final int CONFIG_BUTTON_HEIGHT = 14;
   private static final int CONFIG_ROW_HEIGHT = 14;
   /**
    * A title equal to either constant turns the panel into a corner icon button.
    */
   public static final String COSMETICS = "COSMETICS";
   public static final String TOOLTIPS = "TOOLTIPS";
   public static final int COSMETICS_SIZE = 24;

   /**
    * True for NaN or infinity; used to reset a corrupted animation height or scroll state.
    */
   private static boolean isBadFloat(float v) {
      return Float.isNaN(v) || Float.isInfinite(v);
   }

   /**
    * Created on the first drawCornerButton call; the glyph is picked once from the title.
    */
   private IconButton cornerIcon;
   /**
    * Animated hover outline over the config rows. configHoverReady stays false until the first
    * hover, so the outline first appears on that row instead of sliding in from 0.
    */
   private float configHoverY = 0f;
   private float configHoverTargetY = 0f;
   private float configHoverAlpha = 0f;
   private float configHoverTargetAlpha = 0f;
   private boolean configHoverReady = false;
   private long lastConfigHoverNanos = System.nanoTime();

   /**
    * Render and target positions start equal to x/y, so nothing slides on the first frame.
    */
   public Panel(int x, int y, int width, int height, String title, int color, List<String> modulesInCategory) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.title = title;
      this.color = color;
      // Initialize positions
      dragTargetX = x;
      dragTargetY = y;
      renderX = x;
      renderY = y;
      float shade = 0.7F;
      // Each RGB channel is scaled to 70% and alpha is forced opaque. For example, 0xFF3080C0
      // gives 48→33, 128→89 and 192→134, which is 0xFF215986.
      this.borderColor = 0xFF000000
              | ((int) (((this.color >> 16) & 0xFF) * shade)) << 16
              | ((int) (((this.color >> 8) & 0xFF) * shade)) << 8
              | ((int) ((this.color & 0xFF) * shade));

      // 初始化模块按钮
      this.buttons = new ArrayList<>();
      int hy = this.height;
      for (String m : modulesInCategory) {
         // Each button gets this panel and the header height; hy does not change inside the loop.
         this.buttons.add(new ModuleButton(m, this, hy, false));
      }
   }

   // Full content height: the config layout, or the sum of stable button heights.
   private int getButtonsTargetHeight() {
      // The config panel's height depends on how many saved configs exist, not on its buttons.
      if (isConfigPanel()) {
         return getConfigContentHeight();
      }
      int total = 0;
      for (ModuleButton button : this.buttons) {
         total += button.getStableHeight();
      }
      return total;
   }

   // 根据屏幕高度限制可见内容高度，防止面板超出屏幕。
   private int getMaxVisibleBelowHeader() {
      // The result is in panel units: room height divided by UI_SCALE, minus the header bottom,
      // minus a 4 px margin, and never below 30. With room 500, scale 1, y 20 and height 16 this
      // gives 500 - 36 - 4 = 460. Any exception returns 100000, which leaves the panel effectively
      // uncapped.
      try {
         ScaledResolution sr = GuiClickUI.getScaledResolution();
         float ui = 1.0f;
         // If reading UI_SCALE throws, the scale stays 1.
         try {
            ui = GuiClickUI.UI_SCALE;
         } catch (Throwable ignored) {
         }
         int roomH = (int) (GuiClickUI.roomHeight(sr) / ui);
         int maxVisible = roomH - (this.y + this.height) - 4;
         if (maxVisible < 30)
            maxVisible = 30;
         return maxVisible;
      } catch (Throwable t) {
         return 100000;
      }
   }

   /**
    * Has side effects: it advances the open animation by real elapsed time and eases the scroll
    * once. drawScreen calls it every frame and handlePanelDrag calls it too. Because the scroll
    * easing is per call rather than per second, each extra call moves scrollOffset further.
    */
   public int getTotalHeight() {
      // Target = visible content height, bounded by the room below the header;
      // the drawn height eases toward it.
      int contentH = this.isOpen ? getButtonsTargetHeight() : 0;
      int maxVisible = getMaxVisibleBelowHeader();
      // These values feed getMaxScroll and the scrollbar thumb size until the next call.
      lastContentHeight = contentH;
      lastMaxVisible = maxVisible;

      this.targetOpenHeight = Math.min(contentH, maxVisible);

      // Reset a corrupted or far out-of-range animation height.
      if (openAnimHeight >= 0.0f && (isBadFloat(openAnimHeight) || openAnimHeight > maxVisible + 64)) {
         openAnimHeight = targetOpenHeight;
      }

      // First call: snap straight to the target and start the clock.
      if (openAnimHeight < 0.0f) {
         openAnimHeight = targetOpenHeight;
         lastAnimNanos = System.nanoTime();
      } else if (openAnimHeight != targetOpenHeight) {
         long nowNanos = System.nanoTime();
         float deltaSeconds;
         // No previous step is recorded, so a nominal 1/144 s is assumed.
         if (lastAnimNanos == 0L) {
            deltaSeconds = 1f / 144f;
         } else {
            deltaSeconds = (nowNanos - lastAnimNanos) / 1_000_000_000f;
            // Elapsed time is clamped to 0–50 ms, so a long stall moves at most 1 - e^-0.6 ≈ 45%
            // of the gap in one call.
            if (deltaSeconds < 0.0f)
               deltaSeconds = 0.0f;
            else if (deltaSeconds > 0.05f)
               deltaSeconds = 0.05f;
         }
         lastAnimNanos = nowNanos;

         // The fraction depends only on elapsed time, so the speed is frame-rate independent. At
         // 144 fps, dt ≈ 0.0069 s and the step is about 8% of the gap.
         float progress = 1.0f - (float) Math.exp(-OPEN_ANIM_RATE * deltaSeconds);
         openAnimHeight += (targetOpenHeight - openAnimHeight) * progress;
         // Snap within half a pixel so the animation finishes instead of approaching the target
         // forever.
         if (Math.abs(targetOpenHeight - openAnimHeight) < 0.5f) {
            openAnimHeight = targetOpenHeight;
         }
      } else {
         // At rest the clock keeps moving, so the next change does not see a stale, long dt.
         lastAnimNanos = System.nanoTime();
      }

      // Clamp scroll target so a capped panel cannot scroll past its
      // content.
      clampScroll();

      // The fractional animated height is truncated toward zero when added to the header.
      return this.height + (int) openAnimHeight;
   }

   // 最大滚动距离 = 上一次内容高度减去可见高度，不小于 0。
   private int getMaxScroll() {
      // Uses the values from the last getTotalHeight call. Content 300 with 200 visible allows 100
      // px of scroll.
      int max = lastContentHeight - lastMaxVisible;
      return max > 0 ? max : 0;
   }

   /**
    * If either scroll value is corrupt, both reset to 0. The target is then clamped to [0, max],
    * and the offset moves 12% of the gap per call: a target of 100 from 0 gives 12, then 22.56,
    * and so on. It snaps once it is within 0.3.
    */
   private void clampScroll() {
      int max = getMaxScroll();
      if (isBadFloat(this.scrollTarget) || isBadFloat(this.scrollOffset)) {
         this.scrollTarget = 0;
         this.scrollOffset = 0;
      }
      if (this.scrollTarget < 0)
         this.scrollTarget = 0;
      if (this.scrollTarget > max)
         this.scrollTarget = max;
      // Smoothly ease the scroll offset toward the target.
      this.scrollOffset = this.scrollOffset + (this.scrollTarget - this.scrollOffset) * 0.12f;
      // Snap so the easing ends exactly on the target.
      if (Math.abs(this.scrollTarget - this.scrollOffset) < 0.3f) {
         this.scrollOffset = this.scrollTarget;
      }
   }

   // Bounds of the panel as rendered this frame.
   public StatusHUD.Bounds getDrawnBounds() {
      // Uses the eased render position, so the bounds follow what is on screen; the uninitialised
      // -1 height counts as 0.
      int extra = openAnimHeight > 0.0f ? (int) openAnimHeight : 0;
      return new StatusHUD.Bounds(Math.round(renderX), Math.round(renderY), this.width, this.height + extra);
   }

   // Hit test for the open body region (below header, above bottom).
   public boolean isPointInBody(int mouseX, int mouseY) {
      // Bodies of 1 px or less count as closed.
      if (openAnimHeight <= 1.0f)
         return false;
      return mouseX >= this.x && mouseX <= this.x + this.width
              && mouseY >= this.y + this.height
              && mouseY <= this.y + this.height + (int) openAnimHeight;
   }

   // Moves the scroll target by delta, clamped to the scrollable range.
   public void scrollBy(int delta) {
      // Does nothing when the content fits. A positive delta shows lower rows, because content is
      // drawn at y + height - scrollOffset. Only the target changes; clampScroll eases the offset
      // later.
      if (getMaxScroll() <= 0)
         return;
      this.scrollTarget += delta;
      if (this.scrollTarget < 0)
         this.scrollTarget = 0;
      int max = getMaxScroll();
      if (this.scrollTarget > max)
         this.scrollTarget = max;
   }

   // Scrollbar hit-testing helpers.
   private boolean isPointOnScrollbarThumb(int mouseX, int mouseY) {
      // The thumb sits along the free travel in proportion to offset / max. For example, a track
      // of 100, a thumb of 20 and an offset of 50 of 100 put the thumb top 40 px below the track
      // top.
      if (getMaxScroll() <= 0 || lastTrackHeight <= 0)
         return false;
      // The track's left edge is SCROLLBAR_WIDTH + 1 px inside the panel's right edge; the hit
      // band is inclusive at both ends.
      int trackRight = this.x + this.width - SCROLLBAR_WIDTH - 1;
      if (mouseX < trackRight || mouseX > trackRight + SCROLLBAR_WIDTH)
         return false;
      float ratio = scrollOffset / getMaxScroll();
      int thumbTop = lastTrackTop + (int) ((lastTrackHeight - lastThumbHeight) * ratio);
      return mouseY >= thumbTop && mouseY <= thumbTop + lastThumbHeight;
   }

   private boolean isPointOnScrollbarTrack(int mouseX, int mouseY) {
      if (getMaxScroll() <= 0 || lastTrackHeight <= 0)
         return false;
      int trackRight = this.x + this.width - SCROLLBAR_WIDTH - 1;
      if (mouseX < trackRight || mouseX > trackRight + SCROLLBAR_WIDTH)
         return false;
      return mouseY >= lastTrackTop && mouseY <= lastTrackTop + lastTrackHeight;
   }

   /**
    * Only the left button is handled. Pressing on the thumb starts a drag that keeps the grab
    * point; pressing elsewhere on the track jumps there and then drags.
    */
   public boolean handleScrollbarMouseDown(int mouseX, int mouseY, int mouseButton) {
      if (mouseButton != 0)
         return false;
      if (getMaxScroll() <= 0 || lastTrackHeight <= 0)
         return false;

      if (isPointOnScrollbarThumb(mouseX, mouseY)) {
         float ratio = scrollOffset / getMaxScroll();
         int thumbTop = lastTrackTop + (int) ((lastTrackHeight - lastThumbHeight) * ratio);
         scrollbarDragging = true;
         // The cursor's distance below the thumb top, kept so the thumb does not jump under the
         // cursor while dragging.
         scrollbarDragOffset = mouseY - thumbTop;
         return true;
      }
      if (isPointOnScrollbarTrack(mouseX, mouseY)) {
         // Click on track: jump thumb to click position then begin drag.
         int targetTop = mouseY - lastTrackTop - lastThumbHeight / 2;
         int travel = lastTrackHeight - lastThumbHeight;
         // With no travel the click is still consumed, but nothing scrolls.
         if (travel <= 0)
            return true;
         float ratio = (float) targetTop / travel;
         if (ratio < 0.0f)
            ratio = 0.0f;
         if (ratio > 1.0f)
            ratio = 1.0f;
         scrollTarget = ratio * getMaxScroll();
         scrollbarDragging = true;
         // A half-thumb grab offset keeps the thumb centred on the cursor for the rest of the
         // drag.
         scrollbarDragOffset = lastThumbHeight / 2;
         return true;
      }
      return false;
   }

   /**
    * Inverts the thumb-position formula from the cursor. It sets the offset as well as the target,
    * so the thumb follows the cursor with no easing.
    */
   public void handleScrollbarDrag(int mouseX, int mouseY) {
      if (!scrollbarDragging)
         return;
      if (getMaxScroll() <= 0 || lastTrackHeight <= 0)
         return;
      int travel = lastTrackHeight - lastThumbHeight;
      if (travel <= 0)
         return;
      float ratio = (float) (mouseY - scrollbarDragOffset - lastTrackTop) / travel;
      if (ratio < 0.0f)
         ratio = 0.0f;
      if (ratio > 1.0f)
         ratio = 1.0f;
      scrollTarget = ratio * getMaxScroll();
      scrollOffset = scrollTarget;
   }

   public void releaseScrollbarDrag() {
      scrollbarDragging = false;
   }

   public boolean isScrollbarDragging() {
      return scrollbarDragging;
   }

   // 面板的布局高度，不受展开/折叠动画影响。
   public int getStableTotalHeight() {
      // Unlike getTotalHeight, this reads no animation state and changes none, so layout code can
      // call it any number of times. Both branches equal the content height capped by the room
      // below the header.
      int h = this.height;
      if (!this.isOpen)
         return h;
      if (isConfigPanel()) {
         int stableMaxVisible = getMaxVisibleBelowHeader();
         return h + Math.min(getConfigContentHeight(), stableMaxVisible);
      }
      int maxH = 0;
      for (ModuleButton button : this.buttons) {
         maxH += button.getStableHeight();
      }
      return h + Math.min(maxH, getMaxVisibleBelowHeader());
   }

   public void drawScreen(int mouseX, int mouseY, float partialTicks) {
      float ease = 0.1F;
      // Eases the drawn position 10% of the gap per frame: x jumping from 100 to 200 draws at 110,
      // then 119, and so on. It snaps within 0.1.
      renderX = renderX + (x - renderX) * ease;
      renderY = renderY + (y - renderY) * ease;
      if (Math.abs(x - renderX) < 0.1f)
         renderX = x;
      if (Math.abs(y - renderY) < 0.1f)
         renderY = y;

      // Drawing uses the logical x/y inside a GL translation by this offset, so the picture lags a
      // move while hit tests already use the new position.
      float visOffsetX = renderX - x;
      float visOffsetY = renderY - y;

      // Must run before drawH is read, because this call advances openAnimHeight for the frame.
      int currentTotal = getTotalHeight();
      int drawH = (int) openAnimHeight;

      GL11.glPushMatrix();
      GL11.glTranslatef(visOffsetX, visOffsetY, 0);

      // Corner buttons draw only their icon and have no header or body.
      if (isCornerButton()) {
         drawCornerButton(mouseX, mouseY);
         GL11.glPopMatrix();
         return;
      }
      // The dark body fills the full animated height first, and the header is painted over its
      // top.
      drawRect(x, y, x + width, y + currentTotal, 0xFF0A0A0A);
      drawRect(x, y, x + width, y + height, 0xFF111111);

      if (GuiClickUI.fontIcon != null) {
         String icon = getIcon(title);
         GuiClickUI.fontIcon.drawString(icon, x + 4, y + 4, 0xFFFFFFFF);
      } else {
         // A red square stands in for the icon when the icon font is not loaded.
         drawRect(x + 4, y + 4, x + 14, y + 14, 0xFFFF0000);
      }
      if (GuiClickUI.fontNormal != null) {
         GuiClickUI.fontNormal.drawString(title.toLowerCase(), x + 18, y + 3, 0xFFDDDDDD);
         String suffix = isOpen ? "^" : "v";
         GuiClickUI.fontNormal.drawString(suffix, x + width - 10, y + 3, 0xFF909090);
      }
      // A fully collapsed panel shows only the header.
      if (drawH <= 0) {
         GL11.glPopMatrix();
         return;
      }

      // Clip module content so rows never bleed past the panel bottom.
      // Scissor uses bottom-left framebuffer pixels.
      GL11.glPushAttrib(GL11.GL_SCISSOR_BIT);
      GL11.glEnable(GL11.GL_SCISSOR_TEST);
      ScaledResolution sr = GuiClickUI.getScaledResolution();
      int sf = sr.getScaleFactor();
      float ui = 1.0f;
      try {
         ui = GuiClickUI.UI_SCALE;
      } catch (Throwable ignored) {
      }
      // Converts GUI units to framebuffer pixels by multiplying by scale factor times UI_SCALE,
      // and flips Y against the window pixel height. With sf 2, ui 1, y 20, height 16, drawH 100
      // and a height of 1080, the box starts at 1080 - 272 = 808 and is 200 px tall.
      GL11.glScissor((int) ((x + visOffsetX) * sf * ui),
              (int) (GuiClickUI.pixelHeight() - (y + visOffsetY + height + drawH) * sf * ui),
              (int) (width * sf * ui), (int) (drawH * sf * ui));

      if (isConfigPanel()) {
         // Content begins at the header bottom, shifted up by the rounded scroll offset.
         drawConfigContent(mouseX, mouseY, y + height - Math.round(scrollOffset));
      } else {
         int currentY = y + height - Math.round(scrollOffset);
         for (ModuleButton button : this.buttons) {
            // The value returned by button.draw advances the row cursor.
            currentY += button.draw(mouseX, mouseY, currentY);
         }
      }
      // Restores the scissor state saved by glPushAttrib, so later drawing is not clipped.
      GL11.glPopAttrib();

      // Scrollbar follows panel perimeter (right edge, inner inset).
      if (getMaxScroll() > 0 && drawH > 10) {
         int trackRight = this.x + this.width - SCROLLBAR_WIDTH - 1;
         int top = this.y + this.height + 1;
         int bottom = this.y + this.height + drawH - 1;
         int trackH = bottom - top;
         // The track is drawn only when it is taller than it is wide.
         if (trackH > SCROLLBAR_WIDTH) {
            drawRect(trackRight, top, trackRight + SCROLLBAR_WIDTH, bottom, 0x40FFFFFF);
            // The thumb length is proportional to the visible share of the content, with a minimum
            // of 8: a track of 98 with 200 of 400 visible gives 49. lastContentHeight is positive
            // here because getMaxScroll is above 0.
            int thumbH = Math.max(8, (int) (trackH * ((float) lastMaxVisible / lastContentHeight)));
            int thumbY = top + (int) ((trackH - thumbH) * (scrollOffset / getMaxScroll()));
            drawRect(trackRight, thumbY, trackRight + SCROLLBAR_WIDTH, thumbY + thumbH,
                    scrollbarDragging ? 0xFFFFFFFF : 0xFFCCCCCC);
            // Records the drawn geometry so the next mouse events test against what was shown.
            lastTrackTop = top;
            lastTrackHeight = trackH;
            lastThumbHeight = thumbH;
         }
      } else {
         // A zero height turns off the scrollbar hit tests while no bar is drawn.
         lastTrackHeight = 0;
      }

      GL11.glPopMatrix();
   }

   /**
    * The icon is dimmed only for the tooltips button while tooltips are off; the draw scale
    * combines UI_SCALE with the resolution's scale factor.
    */
   private void drawCornerButton(int mouseX, int mouseY) {
      if (cornerIcon == null) {
         cornerIcon = new IconButton(isCosmeticsButton() ? '\uf553' : '\uf1ab', 0xFFFFFFFF, true);
      }
      cornerIcon.x = x;
      cornerIcon.y = y;
      cornerIcon.dimmed = !isCosmeticsButton() && !Minecraft.MODULE_TOOLTIPS;
      cornerIcon.draw(mouseX, mouseY,
              GuiClickUI.UI_SCALE * GuiClickUI.getScaledResolution().getScaleFactor());
   }

   private boolean isOnCornerButton(int mouseX, int mouseY) {
      // Half-open bounds: the right and bottom edges are outside.
      return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
   }

   // 返回鼠标悬停的模块名称或设置名称
   public String getHoveredModule(int mouseX, int mouseY) {
      // Closed panels and the config panel report no hover, so they show no tooltips.
      if (openAnimHeight <= 1.0f)
         return null;
      if (isConfigPanel())
         return null;
      // Walks the rows in draw order, with the scroll offset truncated.
      int currentY = y + height - (int) scrollOffset;
      int drawH = (int) openAnimHeight;
      int clipTop = y + height;
      int clipBottom = y + height + drawH;

      for (ModuleButton button : this.buttons) {
         // Rows with this name contribute only their settings block and are hit-tested per
         // setting.
         if (button.name.equals("_SETTINGS_DIRECT_")) {
            // 检查直接渲染设置的子按钮命中
            String hovered = getHoveredSetting(button, mouseX, mouseY, currentY, drawH);
            if (hovered != null)
               return hovered;
            currentY += (int) button.settingsHeight;
         } else {
            // Ordinary rows match only on their header strip (button.height), and only inside the
            // visible body.
            int renderedH = button.height;
            if (mouseX >= this.x && mouseX <= this.x + this.width
                    && mouseY >= currentY && mouseY < currentY + renderedH
                    && mouseY >= clipTop && mouseY < clipBottom) {
               return button.name;
            }
            currentY += button.height + (int) button.settingsHeight;
         }
         // Stops scanning 200 px below the visible bottom.
         if (currentY > clipBottom + 200)
            break;
      }
      return null;
   }

   // 检查鼠标是否悬停在嵌套模块内的设置中
   private String getHoveredSetting(ModuleButton moduleButton, int mouseX, int mouseY, int settingsY, int drawH) {
      // Nothing matches unless the button has settings and they are open. Slider rows are 14 px
      // and other rows 13 px.
      if (moduleButton.settings == null || !moduleButton.settingsOpen)
         return null;
      int sy = settingsY;
      int clipBottomS = y + height + drawH;
      for (ModuleSettings.Setting setting : moduleButton.settings) {
         int itemH = (setting.type == ModuleSettings.SettingType.SLIDER) ? 14 : 13;
         // Settings that start at or below the visible bottom cannot be hovered.
         if (sy >= clipBottomS)
            break;
         if (mouseX >= this.x && mouseX <= this.x + this.width
                 && mouseY >= sy && mouseY < sy + itemH && mouseY < clipBottomS) {
            return setting.name;
         }
         sy += itemH;
      }
      return null;
   }

   public void drawModuleTooltip(String moduleName, int mouseX, int mouseY) {
      // Draws a one-line box reading "name - translated name" near the cursor.
      if (!ModuleTooltips.hasTooltip(moduleName))
         return;
      ModuleTooltips.TooltipInfo info = ModuleTooltips.getTooltip(moduleName);
      if (info == null)
         return;

      Minecraft mc = Minecraft.getMinecraft();
      String line1 = moduleName + " - " + info.chineseName;

      String[] lines = { line1 };
      int maxW = 0;
      for (String line : lines) {
         boolean hasCJK = false;
         for (int ci = 0; ci < line.length(); ci++) {
            char c = line.charAt(ci);
            // A character in the CJK Unified Ideographs range picks the Chinese font for
            // measuring, if it is loaded.
            if (c >= 0x4E00 && c <= 0x9FFF) {
               hasCJK = true;
               break;
            }
         }
         int lw;
         if (hasCJK && GuiClickUI.fontChinese != null) {
            lw = GuiClickUI.fontChinese.getStringWidth(line);
         } else if (GuiClickUI.fontNormal != null) {
            lw = GuiClickUI.fontNormal.getStringWidth(line);
         } else {
            lw = mc.fontRenderer.getStringWidth(line);
         }
         if (lw > maxW)
            maxW = lw;
      }

      int panelPadding = 9;
      int fontH;
      if (GuiClickUI.fontChinese != null) {
         fontH = GuiClickUI.fontChinese.getHeight();
      } else if (GuiClickUI.fontNormal != null) {
         fontH = GuiClickUI.fontNormal.getHeight();
      } else {
         fontH = mc.fontRenderer.FONT_HEIGHT;
      }
      // The box is the text plus padding: width 80 and font height 9 give an 88 × 15 box.
      int boxW = maxW + panelPadding - 1;
      int boxH = fontH + panelPadding - 3;

      ScaledResolution sr = GuiClickUI.getScaledResolution();
      int scaledW = sr.getScaledWidth();
      int scaledH = GuiClickUI.roomHeight(sr);

      int tx = mouseX + 12;
      int ty = mouseY - 4;

      // Flips to the left of the cursor when it would overflow. With mouseX 400, boxW 88 and width
      // 450, tx becomes 412 and then 308. Later checks pull it back on screen with a 2 px margin.
      if (tx + boxW > scaledW)
         tx = mouseX - boxW - 4;
      if (ty + boxH > scaledH)
         ty = scaledH - boxH;
      if (tx < 0)
         tx = 2;
      if (ty < 0)
         ty = 2;

      GL11.glPushMatrix();
      // Depth testing is turned off so the tooltip draws over everything, and turned back on
      // afterwards.
      GL11.glDisable(GL11.GL_DEPTH_TEST);

      // A 2 px offset translucent shadow, then a 1 px black border, then the box body.
      drawRect(tx + 2, ty + 2, tx + boxW + 2, ty + boxH + 2, 0x80000000);
      drawRect(tx - 1, ty - 1, tx + boxW + 1, ty + boxH + 1, 0xFF000000);
      drawRect(tx, ty, tx + boxW, ty + boxH, 0xF0100010);

      // Centres the text vertically in the box, plus one pixel.
      int curY = ty + (boxH - fontH) / 2 + 1;

      int curX = tx + 4;
      for (String line : lines) {
         boolean hasCJK = false;
         for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c >= 0x4E00 && c <= 0x9FFF) {
               hasCJK = true;
               break;
            }
         }

         if (hasCJK && GuiClickUI.fontChinese != null) {
            GuiClickUI.fontChinese.drawString(line, curX, curY, 0xFFFFFFFF);
         } else if (GuiClickUI.fontNormal != null) {
            GuiClickUI.fontNormal.drawString(line, curX, curY, 0xFFFFFFFF);
         } else {
            mc.fontRenderer.drawStringWithShadow(line, curX, curY, 0xFFFFFFFF);
         }
      }

      GL11.glEnable(GL11.GL_DEPTH_TEST);
      GL11.glPopMatrix();
   }

   public void mouseClicked(int mouseX, int mouseY, int mouseButton) {
      // Order matters: left clicks first unfocus the config input (handleConfigClick refocuses it
      // when the input is hit), then the corner button, scrollbar, header and body get the click
      // in turn.
      clickConsumed = false;
      if (mouseButton == 0) {
         ClickGuiConfigManager.setInputFocused(false);
      }
      if (isCornerButton()) {
         if (mouseButton == 0 && isOnCornerButton(mouseX, mouseY)) {
            clickConsumed = true;
            if (isCosmeticsButton()) {
               GuiClickUI.openCosmetics();
            } else {
               // Toggles the global tooltip flag and saves the client config immediately.
               Minecraft.MODULE_TOOLTIPS = !Minecraft.MODULE_TOOLTIPS;
               ClientConfig.saveConfig();
            }
         }
         return;
      }
      // Scrollbar hit-test runs before the header and rows.
      if (handleScrollbarMouseDown(mouseX, mouseY, mouseButton)) {
         clickConsumed = true;
         return;
      }
      if (mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height) {
         // Right-click toggles panel open/close.
         // Left-click starts a drag only when GuiClickUI.DRAG_PANELS is enabled.
         if (mouseButton == 1) {
            isOpen = !isOpen;
            if (!isOpen) {
               // Collapsing resets the scroll, so reopening starts at the top.
               scrollTarget = 0.0f;
               scrollOffset = 0.0f;
            }
            ClientConfig.saveConfig();
         } else if (mouseButton == 0 && GuiClickUI.DRAG_PANELS) {
            dragging = true;
            dragOffsetX = mouseX - x;
            dragOffsetY = mouseY - y;
            // Snap target to current position to prevent jump
            dragTargetX = x;
            dragTargetY = y;
         }
         // Any click on the header is consumed, including buttons that neither toggle nor drag.
         clickConsumed = true;
         return;
      }
      // The body reacts only while visibly open.
      if (openAnimHeight > 1.0f) {
         if (isConfigPanel()) {
            // Config content uses the same top as drawing, but truncates the scroll offset instead
            // of rounding it.
            int configContentTop = y + height - (int) scrollOffset;
            int bodyTop = y + height;
            int clipBottomConfig = y + height + (int) openAnimHeight;
            if (mouseButton == 0 && mouseX >= this.x && mouseX <= this.x + this.width
                    && mouseY >= bodyTop && mouseY < clipBottomConfig) {
               handleConfigClick(mouseX, mouseY, configContentTop, bodyTop, clipBottomConfig);
               clickConsumed = true;
               return;
            }
         }
         int currentY = y + height - (int) scrollOffset;
         int clipTop = y + height;
         int clipBottom = y + height + (int) openAnimHeight;
         for (ModuleButton button : this.buttons) {
            // Each open color picker gets first claim on the click, before any row is hit-tested,
            // whether or not its row is visible.
            if (button.handleColorPickerClick(mouseX, mouseY, mouseButton, currentY)) {
               clickConsumed = true;
               return;
            }
            // Rows scrolled out of the visible body cannot take clicks.
            boolean inClip = mouseY >= clipTop && mouseY < clipBottom;
            if (button.isClickInside(mouseX, mouseY, currentY) && inClip) {
               button.mouseClicked(mouseX, mouseY, mouseButton, currentY);
               clickConsumed = true;
               return;
            }
            // Rows advance by header height plus their settings height, like the other row walks.
            currentY += button.height + (int) button.settingsHeight;
            // Stop once rows are well past the visible region.
            if (currentY > clipBottom + 400)
               break;
         }
      }
   }

   public boolean hasOpenColorPicker() {
      // A collapsed panel reports no open picker.
      if (openAnimHeight <= 1.0f)
         return false;
      for (ModuleButton button : this.buttons) {
         if (button.hasOpenColorPicker()) {
            return true;
         }
      }
      return false;
   }

   public boolean handleOpenColorPickerClick(int mouseX, int mouseY, int mouseButton) {
      // Lets the caller give open color pickers the click before normal handling; it sets
      // clickConsumed like mouseClicked.
      clickConsumed = false;
      if (openAnimHeight <= 1.0f)
         return false;
      int currentY = y + height - (int) scrollOffset;
      int clipBottom = y + height + (int) openAnimHeight;
      for (ModuleButton button : this.buttons) {
         if (button.handleColorPickerClick(mouseX, mouseY, mouseButton, currentY)) {
            clickConsumed = true;
            return true;
         }
         currentY += button.height + (int) button.settingsHeight;
         if (currentY > clipBottom + 400)
            break;
      }
      return false;
   }

   public boolean isClickConsumed(int mouseX, int mouseY, int mouseButton) {
      // The arguments are ignored; this reports the outcome of the most recent click call.
      return clickConsumed;
   }

   public void keyTyped(char typedChar, int keyCode) {
      // The config panel does not forward keys to its buttons.
      if (isConfigPanel())
         return;
      if (openAnimHeight > 1.0f) {
         for (ModuleButton button : this.buttons) {
            button.keyTyped(typedChar, keyCode);
         }
      }
   }

   public void drawColorPickers(int mouseX, int mouseY) {
      // Runs as a separate pass outside drawScreen's translation and scissor, positioning each
      // picker from the logical x/y.
      if (openAnimHeight <= 1.0f)
         return;

      int currentY = y + height - (int) scrollOffset;
      int clipBottom = y + height + (int) openAnimHeight;
      for (ModuleButton button : this.buttons) {
         button.drawColorPicker(mouseX, mouseY, currentY);
         currentY += button.height + (int) button.settingsHeight;
         if (currentY > clipBottom + 400)
            break;
      }
   }

   public void handleColorPickerDrag(int mouseX, int mouseY) {
      // Drag updates go to every button's picker, with each button's row top.
      if (openAnimHeight <= 1.0f)
         return;
      int currentY = y + height - (int) scrollOffset;
      int clipBottom = y + height + (int) openAnimHeight;
      for (ModuleButton button : this.buttons) {
         button.handleColorPickerDrag(mouseX, mouseY, currentY);
         currentY += button.height + (int) button.settingsHeight;
         if (currentY > clipBottom + 400)
            break;
      }
   }

   public void releaseColorPickerDrag() {
      // Every button is released, whatever row it is on.
      if (openAnimHeight <= 1.0f)
         return;

      for (ModuleButton button : this.buttons) {
         button.releaseColorPickerDrag();
      }
   }

   // Per-frame drag of this panel header, clamped to the screen.
   public void handlePanelDrag(int mouseX, int mouseY, int screenWidth, int screenHeight) {
      if (!dragging)
         return;
      // The new position is the cursor minus the grab offset. It is clamped so the header stays on
      // screen and so the whole panel fits when possible: with a screen height of 300 and a total
      // height of 200, y is capped at 100.
      float newX = mouseX - dragOffsetX;
      float newY = mouseY - dragOffsetY;
      int total = getTotalHeight();
      if (newX < 0)
         newX = 0;
      if (newY < 0)
         newY = 0;
      if (newX > screenWidth - width)
         newX = screenWidth - width;
      if (newY > screenHeight - height)
         newY = screenHeight - height;
      if (newY > screenHeight - total)
         newY = Math.max(0, screenHeight - total);
      dragTargetX = newX;
      dragTargetY = newY;
      // x/y move at once so hit tests follow the cursor; drawScreen eases the picture behind.
      x = Math.round(newX);
      y = Math.round(newY);
      // Leave the fixed panel layout once a panel is moved by hand.
      GuiClickUI.FIXED_PANEL_LAYOUT = false;
   }

   public void releasePanelDrag() {
      // Rounds the last target, so x/y are whole numbers after the drag.
      dragging = false;
      // Snap to rounded position so render and bounds match.
      x = Math.round(dragTargetX);
      y = Math.round(dragTargetY);
   }

   public boolean isDraggingPanel() {
      return dragging;
   }

   public boolean isHeaderHovered(int mouseX, int mouseY) {
      // Corner buttons never report a hovered header.
      return !isCornerButton() && mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
   }

   // Snap panel to integer position, skipping the move animation.
   public void snapTo(int newX, int newY) {
      x = newX;
      y = newY;
      dragTargetX = newX;
      dragTargetY = newY;
      renderX = newX;
      renderY = newY;
   }

   /**
    * Thin wrapper over Gui.drawRect with edge coordinates: right and bottom, not width and height.
    */
   public static void drawRect(int left, int top, int right, int bottom, int color) {
      Gui.drawRect(left, top, right, bottom, color);
   }

   // Icon glyph for each category title
   private String getIcon(String name) {
      // Matches titles case-insensitively; unknown titles get the same glyph as MISC.
      String n = name.toUpperCase();
      if (n.equals("VISUALS"))   return "\uF06E";
      if (n.equals("HUD"))       return "\uF1FC";
      if (n.equals("MISC"))      return "\uF013";
      if (n.equals("SPATIAL"))   return "\uF1B2";
      if (n.equals("CHEAT"))     return "\uF21B";
      if (n.equals("HELP"))      return "\uF059";
      if (n.equals("CONFIG"))    return "\uF0C7";
      if (n.equals("COMBAT"))    return "\uF05B";
      if (n.equals("PLAYER"))    return "\uF007";
      if (n.equals("MOVEMENT"))  return "\uF0B2";
      if (n.equals("WORLD"))     return "\uF0AC";
      return "\uF013";
   }

   public boolean isCosmeticsButton() {
      return COSMETICS.equals(this.title);
   }

   public boolean isCornerButton() {
      return COSMETICS.equals(this.title) || TOOLTIPS.equals(this.title);
   }

   private boolean isConfigPanel() {
      // Matches case-insensitively, unlike the corner-button titles.
      return "CONFIG".equalsIgnoreCase(this.title);
   }

   private int getConfigContentHeight() {
      java.util.List<String> configs = ClickGuiConfigManager.getConfigNames();
      // An empty list still reserves one row for the "no configs" line.
      int rows = configs.isEmpty() ? 1 : configs.size();
      // Mirrors the drawConfigContent layout: 4 pad, 16 input, 4 gap, 17 button row, 19 default
      // button, 14 per row, 3 pad. Three configs give 105.
      return 4 + CONFIG_INPUT_HEIGHT + 4 + (CONFIG_BUTTON_HEIGHT + 3) + (CONFIG_BUTTON_HEIGHT + 5)
              + rows * CONFIG_ROW_HEIGHT + 3;
   }

   /**
    * The vertical steps must stay in step with handleConfigClick and getConfigContentHeight, or
    * clicks and clipping land on the wrong element.
    */
   private void drawConfigContent(int mouseX, int mouseY, int contentTop) {
      int contentX = x + 5;
      int contentW = width - 10;
      int cursorY = contentTop + 4;

      boolean focused = ClickGuiConfigManager.isInputFocused();
      String input = ClickGuiConfigManager.getInputName();
      // An empty input shows a grey "name" placeholder.
      String shown = input.length() == 0 ? "name" : input;
      int inputBorder = focused ? color : 0xFF2A2A2A;
      int inputText = input.length() == 0 ? 0xFF777777 : 0xFFEEEEED;
      drawRect(contentX, cursorY, contentX + contentW, cursorY + CONFIG_INPUT_HEIGHT, 0xFF111111);
      drawRect(contentX, cursorY, contentX + contentW, cursorY + 1, inputBorder);
      drawRect(contentX, cursorY + CONFIG_INPUT_HEIGHT - 1, contentX + contentW, cursorY + CONFIG_INPUT_HEIGHT,
              inputBorder);
      drawRect(contentX, cursorY, contentX + 1, cursorY + CONFIG_INPUT_HEIGHT, inputBorder);
      drawRect(contentX + contentW - 1, cursorY, contentX + contentW, cursorY + CONFIG_INPUT_HEIGHT, inputBorder);

      // The caret blinks, visible for 500 ms out of every second while the input is focused.
      String caret = focused && (System.currentTimeMillis() / 500L) % 2L == 0L ? "_" : "";
      drawConfigText(trimToWidth(shown + caret, contentW - 8), contentX + 4, cursorY + 4, inputText);
      cursorY += CONFIG_INPUT_HEIGHT + 4;

      int buttonGap = 2;
      // Three buttons share the width minus two 2 px gaps, and delete takes the remainder:
      // contentW 90 gives 28, 28 and 30.
      int buttonWidth = (contentW - buttonGap * 2) / 3;
      drawConfigButton("save", contentX, cursorY, buttonWidth, mouseX, mouseY);
      drawConfigButton("load", contentX + buttonWidth + buttonGap, cursorY, buttonWidth, mouseX, mouseY);
      drawConfigButton("delete", contentX + (buttonWidth + buttonGap) * 2, cursorY,
              contentW - (buttonWidth + buttonGap) * 2, mouseX, mouseY);
      cursorY += CONFIG_BUTTON_HEIGHT + 3;

      drawConfigButton("default config", contentX, cursorY, contentW, mouseX, mouseY);
      cursorY += CONFIG_BUTTON_HEIGHT + 5;

      java.util.List<String> configs = ClickGuiConfigManager.getConfigNames();
      String selected = ClickGuiConfigManager.getSelectedName();
      if (configs.isEmpty()) {
         drawConfigRowBackground(false, cursorY);
         drawConfigRowText("no configs", cursorY, 0xFF777777);
         return;
      }

      // The first pass finds the index of the row under the cursor, if any.
      int hoverIndex = -1;
      int rowVisualY = cursorY;
      for (int i = 0; i < configs.size(); i++) {
         boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= rowVisualY
                 && mouseY < rowVisualY + CONFIG_ROW_HEIGHT;
         if (hovered) {
            hoverIndex = i;
            break;
         }
         rowVisualY += CONFIG_ROW_HEIGHT;
      }

      long now = System.nanoTime();
      float dt = (now - lastConfigHoverNanos) / 1_000_000_000f;
      lastConfigHoverNanos = now;
      // A negative dt is treated as one 60 fps frame, and dt is capped at 0.1 s so a stall does
      // not overshoot.
      if (dt < 0.0f) dt = 0.016f;
      if (dt > 0.1f) dt = 0.1f;

      if (hoverIndex >= 0) {
         configHoverTargetY = cursorY + hoverIndex * CONFIG_ROW_HEIGHT;
         configHoverTargetAlpha = 1.0f;
         // The first hover snaps the outline into place instead of sliding it there.
         if (!configHoverReady) {
            configHoverY = configHoverTargetY;
            configHoverAlpha = 1.0f;
            configHoverReady = true;
         }
      } else {
         configHoverTargetAlpha = 0.0f;
      }
      // The outline slides toward the hovered row and fades out when no row is hovered.
      configHoverY = smoothDamp(configHoverY, configHoverTargetY, 14.0f, dt);
      configHoverAlpha = smoothDamp(configHoverAlpha, configHoverTargetAlpha, 18.0f, dt);

      // Drawn in three passes, backgrounds, outline, then text, so the outline covers the
      // backgrounds but not the names.
      rowVisualY = cursorY;
      for (int i = 0; i < configs.size(); i++) {
         String name = configs.get(i);
         boolean isSelected = name.equals(selected);
         boolean hovered = i == hoverIndex;
         drawConfigRowBackground(isSelected, rowVisualY);
         rowVisualY += CONFIG_ROW_HEIGHT;
      }

      if (configHoverReady && configHoverAlpha > 0.003f) {
         float ha = clampUnit(configHoverAlpha);
         // Peak outline alpha is 230 of 255.
         int hoverColor = withAlpha(color, (int) (230 * ha));
         int hoverY = (int) configHoverY;
         drawRect(x + 3, hoverY, x + width - 3, hoverY + 1, hoverColor);
         drawRect(x + 3, hoverY + CONFIG_ROW_HEIGHT - 1, x + width - 3, hoverY + CONFIG_ROW_HEIGHT, hoverColor);
         drawRect(x + 3, hoverY, x + 4, hoverY + CONFIG_ROW_HEIGHT, hoverColor);
         drawRect(x + width - 4, hoverY, x + width - 3, hoverY + CONFIG_ROW_HEIGHT, hoverColor);
      }

      rowVisualY = cursorY;
      for (int i = 0; i < configs.size(); i++) {
         String name = configs.get(i);
         boolean isSelected = name.equals(selected);
         boolean hovered = i == hoverIndex;
         int textColor = isSelected ? 0xFFFFFFFF : (hovered ? 0xFFFFFFFF : 0xFFB8B8B8);
         drawConfigRowText(name, rowVisualY, textColor);
         rowVisualY += CONFIG_ROW_HEIGHT;
      }
   }

   private void drawConfigButton(String label, int buttonX, int buttonY, int buttonW, int mouseX, int mouseY) {
      drawRect(buttonX, buttonY, buttonX + buttonW, buttonY + CONFIG_BUTTON_HEIGHT, 0xFF151515);
      String text = trimToWidth(label, buttonW - 4);
      // Text is centred, with at least a 2 px left inset when it is wider than the button.
      int textX = buttonX + Math.max(2, (buttonW - getConfigTextWidth(text)) / 2);
      drawConfigText(text, textX, buttonY + 3, 0xFFBDBDBD);
   }

   private void drawConfigRowBackground(boolean selected, int rowY) {
      int baseBg = selected ? 0xFF181818 : 0xFF0A0A0A;
      drawRect(x, rowY, x + width, rowY + CONFIG_ROW_HEIGHT, baseBg);
      drawRect(x, rowY + CONFIG_ROW_HEIGHT - 1, x + width, rowY + CONFIG_ROW_HEIGHT, 0xFF111111);
   }

   private void drawConfigRowText(String text, int rowY, int textColor) {
      // Names are cut to fit 6 px padding on each side.
      drawConfigText(trimToWidth(text, width - 12), x + 6, rowY + 3, textColor);
   }

   /**
    * Walks the same layout as drawConfigContent. A click on the input focuses it and stops; any
    * other click leaves it unfocused.
    */
   private void handleConfigClick(int mouseX, int mouseY, int contentTop, int clipTop, int clipBottom) {
      int contentX = x + 5;
      int contentW = width - 10;
      int cursorY = contentTop + 4;

      if (mouseY >= cursorY && mouseY < cursorY + CONFIG_INPUT_HEIGHT && mouseX >= contentX
              && mouseX <= contentX + contentW) {
         ClickGuiConfigManager.setInputFocused(true);
         return;
      }
      ClickGuiConfigManager.setInputFocused(false);
      cursorY += CONFIG_INPUT_HEIGHT + 4;

      int buttonGap = 2;
      int buttonWidth = (contentW - buttonGap * 2) / 3;
      if (mouseY >= cursorY && mouseY < cursorY + CONFIG_BUTTON_HEIGHT) {
         // The 2 px gaps between buttons match no button.
         if (mouseX >= contentX && mouseX < contentX + buttonWidth) {
            ClickGuiConfigManager.saveFromInput();
            return;
         }
         if (mouseX >= contentX + buttonWidth + buttonGap && mouseX < contentX + (buttonWidth + buttonGap) * 2) {
            ClickGuiConfigManager.loadSelected();
            return;
         }
         if (mouseX >= contentX + (buttonWidth + buttonGap) * 2 && mouseX <= contentX + contentW) {
            ClickGuiConfigManager.deleteSelected();
            return;
         }
      }
      cursorY += CONFIG_BUTTON_HEIGHT + 3;
      if (mouseY >= cursorY && mouseY < cursorY + CONFIG_BUTTON_HEIGHT && mouseX >= contentX
              && mouseX <= contentX + contentW) {
         ClickGuiConfigManager.resetToDefault();
         return;
      }
      cursorY += CONFIG_BUTTON_HEIGHT + 5;
      // Rows are clickable only inside the visible body.
      if (mouseY < cursorY || mouseY >= clipBottom || mouseY < clipTop) {
         return;
      }

      java.util.List<String> configs = ClickGuiConfigManager.getConfigNames();
      // Row by integer division: with cursorY 160 and mouseY 190 the index is 2.
      int index = (mouseY - cursorY) / CONFIG_ROW_HEIGHT;
      if (index >= 0 && index < configs.size()) {
         ClickGuiConfigManager.selectConfig(configs.get(index));
      }
   }

   private void drawConfigText(String text, int textX, int textY, int textColor) {
      if (GuiClickUI.fontNormal != null) {
         GuiClickUI.fontNormal.drawString(text, textX, textY, textColor);
      } else {
         // Falls back to the vanilla font with a shadow when the custom font is missing.
         Minecraft.getMinecraft().fontRenderer.drawStringWithShadow(text, textX, textY, textColor);
      }
   }

   private int getConfigTextWidth(String text) {
      if (text == null) {
         return 0;
      }
      if (GuiClickUI.fontNormal != null) {
         return GuiClickUI.fontNormal.getStringWidth(text);
      }
      return Minecraft.getMinecraft().fontRenderer.getStringWidth(text);
   }

   /**
    * Drops trailing characters one at a time until the text fits. Without the custom font the text
    * is returned unchanged.
    */
   private String trimToWidth(String text, int maxWidth) {
      if (text == null) {
         return "";
      }
      String result = text;
      if (GuiClickUI.fontNormal != null) {
         while (result.length() > 0 && GuiClickUI.fontNormal.getStringWidth(result) > maxWidth) {
            result = result.substring(0, result.length() - 1);
         }
      }
      return result;
   }

   /**
    * Moves a fixed fraction, speed × dt clamped to 1, of the gap per call. Speed 14 at dt 0.016
    * closes 22.4%. It snaps once within 0.001.
    */
   private static float smoothDamp(float current, float target, float speed, float dt) {
      if (Math.abs(target - current) < 0.001f) {
         return target;
      }
      return current + (target - current) * clampUnit(speed * dt);
   }

   private static float clampUnit(float value) {
      if (value < 0.0f) {
         return 0.0f;
      }
      if (value > 1.0f) {
         return 1.0f;
      }
      return value;
   }

   private static int withAlpha(int color, int alpha) {
      // Clamps alpha to 0–255 and replaces the top byte: withAlpha(0xFF3080C0, 115) is 0x733080C0.
      int clamped = alpha < 0 ? 0 : (alpha > 255 ? 255 : alpha);
      return (clamped << 24) | (color & 0x00FFFFFF);
   }

   private static int blend(int c0, int c1, float t) {
      float clamped = clampUnit(t);
      int a = 0xFF;
      int r = Math.round(((c0 >> 16) & 0xFF) + (((c1 >> 16) & 0xFF) - ((c0 >> 16) & 0xFF)) * clamped);
      int g = Math.round(((c0 >> 8) & 0xFF) + (((c1 >> 8) & 0xFF) - ((c0 >> 8) & 0xFF)) * clamped);
      int b = Math.round((c0 & 0xFF) + ((c1 & 0xFF) - (c0 & 0xFF)) * clamped);
      return (a << 24) | (r << 16) | (g << 8) | b;
   }
}
