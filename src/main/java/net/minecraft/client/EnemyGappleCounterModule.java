/*
 * Estimates how many consumable golden apples an opponent still has in a match. The starting
 * amount is the local player's own count, captured when a match begins. Uses are subtracted as
 * they are detected from burp sounds, eating durations and held-stack decreases while eating.
 * Drops are subtracted when a fresh item entity next to the opponent matches a recent held
 * decrease, and added back when that same player picks the item up. onClientTick runs the per-tick
 * trackers in a fixed order, onSoundPlayed and onCollectItem feed in events, and render draws the
 * count. All of these share per-entity-id maps that resetMatch and clearTransientState empty
 * together.
 */
package net.minecraft.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class EnemyGappleCounterModule {
   /**
    * The constructor is private, so this single instance holds all tracking state for the client.
    */
   public static final EnemyGappleCounterModule instance = new EnemyGappleCounterModule();
   public boolean isEnabled = false;
   /**
    * Assigned true in the static initializer and never changed here.
    */
   public static final boolean AVAILABLE;
   /**
    * A posX of -1 selects the default spot beside the hotbar, and posY is then ignored. Any other
    * value places the widget at (posX, posY), clamped to the screen.
    */
   public int posX = -1;
   public int posY = -1;
   public int offsetX = 36;
   public int offsetY = 0;
   public boolean showBackground = true;
   public boolean showOutline = false;
   /**
    * The colours are 24-bit RGB values. Outline alpha is forced opaque when drawing, and text
    * colours are passed to the font renderer as they are.
    */
   public int outlineColor = 16777215;
   public float backgroundAlpha = 0.5F;
   public int textColor = 16777215;
   public int warningColor = 16777045;
   public int criticalColor = 16733525;
   public EnemyGappleCounterModule.DisplayStyle currentStyle;
   private static final RenderItem itemRenderer;
   private static final String MODULE_ID = "EnemyGapple";
   private static final int DEFAULT_STARTING_GAPPLES = 9;
   /**
    * Replaced at each match reset by the local inventory count when that count is positive. Used
    * and dropped totals are each capped at this value.
    */
   private int startingGapples;
   /**
    * The distance limits are squared block distances: 256 is 16 blocks, 65536 is 256 blocks, 4096
    * is 64 blocks and 25 is 5 blocks.
    */
   private static final double BURP_AUDIBLE_DISTANCE_SQ = 256.0D;
   private static final double BURP_SOURCE_MATCH_DISTANCE_SQ = 65536.0D;
   private static final double OPPONENT_SEARCH_DISTANCE_SQ = 65536.0D;
   private static final double TRACK_DISTANCE_SQ = 65536.0D;
   private static final double DROPPED_ITEM_TRACK_DISTANCE_SQ = 4096.0D;
   private static final double DROP_OWNER_MATCH_DISTANCE_SQ = 25.0D;
   /**
    * Tick windows: uses within 12 ticks of each other count once, and an eat lasting 28 to 40
    * ticks counts as a finished apple. A recorded drop must meet its item entity within 20 ticks,
    * and a held decrease is judged only after 4 ticks.
    */
   private static final long USE_DEDUPE_TICKS = 12L;
   private static final long MIN_EAT_DURATION_TICKS = 28L;
   private static final long MAX_EAT_DURATION_TICKS = 40L;
   private static final long DROP_CORRELATION_TICKS = 20L;
   private static final long HELD_DECREASE_CONFIRM_TICKS = 4L;
   private static final int PLAYER_DROP_PICKUP_DELAY = 40;
   /**
    * All maps and the set are keyed by player entity id, except trackedDroppedGapples, which is
    * keyed by item entity id.
    */
   private final Set<Integer> eatingPlayers;
   private final Map<Integer, Long> recentUseTicks;
   private final Map<Integer, Long> eatingStartTicks;
   private final Map<Integer, EnemyGappleCounterModule.TrackedDroppedGapple> trackedDroppedGapples;
   private final Map<Integer, Integer> lastHeldGappleCounts;
   private final Map<Integer, Integer> recentDroppedGappleAmounts;
   private final Map<Integer, Long> recentDroppedGappleTicks;
   private final Map<Integer, EnemyGappleCounterModule.PendingHeldDecrease> pendingHeldDecreases;
   private int enemyDroppedGapples;
   private int enemyUsedGapples;
   private int enemyRemainingGapples;
   private int lastOwnGappleCount;
   private boolean matchActive;
   private int trackedOpponentEntityId;
   private String trackedOpponentName;

   private EnemyGappleCounterModule() {
      this.currentStyle = EnemyGappleCounterModule.DisplayStyle.ICON;
      this.startingGapples = DEFAULT_STARTING_GAPPLES;
      this.eatingPlayers = new HashSet<>();
      this.recentUseTicks = new HashMap<>();
      this.eatingStartTicks = new HashMap<>();
      this.trackedDroppedGapples = new HashMap<>();
      this.lastHeldGappleCounts = new HashMap<>();
      this.recentDroppedGappleAmounts = new HashMap<>();
      this.recentDroppedGappleTicks = new HashMap<>();
      this.pendingHeldDecreases = new HashMap<>();
      this.enemyDroppedGapples = 0;
      this.enemyUsedGapples = 0;
      this.enemyRemainingGapples = DEFAULT_STARTING_GAPPLES;
      this.lastOwnGappleCount = -1;
      this.matchActive = false;
      this.trackedOpponentEntityId = -1;
      this.trackedOpponentName = null;
   }

   /**
    * The order of steps matters. Held decreases are recorded first, and
    * processPendingHeldDecreases turns them into drop info only after 4 ticks. trackDroppedGapples
    * therefore matches that info on a later tick. lastOwnGappleCount is stored last so the next
    * tick can detect a new match.
    */
   public void onClientTick() {
      if (!this.isEnabled) {
         this.clearTransientState();
      } else {
         Minecraft mc = Minecraft.getMinecraft();
         if (mc.thePlayer != null && mc.theWorld != null) {
            int currentOwnGapples = this.countConsumableGapples(mc.thePlayer.inventory);
            // The first tick after enabling or after a world appears starts a match. resetMatch
            // sets lastOwnGappleCount to -1, so the new-match check below is skipped until the end
            // of this tick stores a real count.
            if (!this.matchActive) {
               this.resetMatch();
            } else if (this.lastOwnGappleCount >= 0 && currentOwnGapples > this.lastOwnGappleCount
                  && (currentOwnGapples >= this.startingGapples || this.lastOwnGappleCount == 0)) {
               // 自身苹果数增加，且达到初始数量（或上一次为 0）时视为新对局
               this.resetMatch();
            }

            // Example for the new-match check: last own count 0 and current 9 resets; last 7 and
            // current 8 with a start of 9 does not.
            this.trackHeldGappleState();
            this.trackDroppedGapples();
            this.trackEatingOpponentState();
            this.cleanupRecentUseTicks(mc.theWorld.getTotalWorldTime());
            this.cleanupRecentDropState(mc.theWorld.getTotalWorldTime());
            this.processPendingHeldDecreases(mc.theWorld.getTotalWorldTime());
            this.recalculateRemainingGapples();
            this.lastOwnGappleCount = currentOwnGapples;
         } else {
            this.clearTransientState();
         }
      }
   }

   /**
    * Each accepted burp counts as one use of the nearest qualifying player. registerGappleUse
    * drops it if a use for that player was counted in the last 12 ticks.
    */
   public void onSoundPlayed(String soundName, double x, double y, double z) {
      if (this.isEnabled && soundName != null && "random.burp".equals(soundName)) {
         Minecraft mc = Minecraft.getMinecraft();
         if (mc.thePlayer != null && mc.theWorld != null) {
            // A burp within 2 blocks of the local player is taken as the local player's own and is
            // ignored.
            if (mc.thePlayer.getDistanceSq(x, y, z) < 4.0D) {
               return;
            }

            if (!this.matchActive) {
               this.resetMatch();
            }

            EntityPlayer player = this.findBurpingPlayer(x, y, z);
            if (player != null && player != mc.thePlayer) {
               if (!this.shouldTrackPlayer(player)) {
                  return;
               }

               this.registerGappleUse(player);
            }
         }
      }
   }

   /**
    * The tracked entry is removed whoever collects the item, so each dropped stack is settled at
    * most once. Only a pickup by the recorded owner returns its amount to the opponent's total. A
    * pickup by anyone else leaves the drop subtracted.
    */
   public void onCollectItem(int itemEntityId, int collectorEntityId) {
      EnemyGappleCounterModule.TrackedDroppedGapple tracked = this.trackedDroppedGapples.remove(itemEntityId);
      if (tracked != null) {
         Minecraft mc = Minecraft.getMinecraft();
         if (mc.theWorld != null && mc.thePlayer != null) {
            Entity collectorEntity = mc.theWorld.getEntityByID(collectorEntityId);
            // If the id does not resolve to a player in the world but equals the local player's
            // id, the local player is used as the collector.
            if (!(collectorEntity instanceof EntityPlayer) && mc.thePlayer.getEntityId() == collectorEntityId) {
               collectorEntity = mc.thePlayer;
            }

            if (collectorEntity instanceof EntityPlayer) {
               EntityPlayer collector = (EntityPlayer)collectorEntity;
               if (collector.getEntityId() == tracked.ownerEntityId) {
                  this.enemyDroppedGapples = Math.max(0, this.enemyDroppedGapples - tracked.amount);
                  // Resets the held baseline to the count after pickup, so a later decrease is
                  // measured from there rather than from the pre-pickup value.
                  this.lastHeldGappleCounts.put(collector.getEntityId(), this.countHeldGapples(collector.getHeldItem()));
               }
            }

            this.recalculateRemainingGapples();
         } else {
            this.recalculateRemainingGapples();
         }
      }
   }

   /**
    * Settings are re-read every frame before positioning, because the width and height used for
    * clamping depend on the chosen style.
    */
   public void render(Minecraft mc, ScaledResolution scaledResolution) {
      if (this.isEnabled) {
         if (mc.thePlayer != null && mc.theWorld != null) {
            this.applySettings();
            int[] pos = this.getRenderPosition(scaledResolution);
            this.renderCounter(mc, pos[0], pos[1]);
         }
      }
   }

   /**
    * Settings are matched by name. A Style mode string that is not exactly a DisplayStyle constant
    * name makes valueOf throw, and ICON is used instead.
    */
   private void applySettings() {
      Iterator settingIterator = ModuleSettings.getSettingsByMod("EnemyGapple").iterator();

      while(settingIterator.hasNext()) {
         ModuleSettings.Setting setting = (ModuleSettings.Setting)settingIterator.next();
         if (setting.name.equals("Style") && setting.type == ModuleSettings.SettingType.MODE) {
            try {
               this.currentStyle = DisplayStyle.valueOf(setting.currentMode);
            } catch (Exception e) {
               this.currentStyle = DisplayStyle.ICON;
            }
         } else if (setting.name.equals("Show Background")) {
            this.showBackground = setting.checkValue;
         } else if (setting.name.equals("Outline")) {
            this.showOutline = setting.checkValue;
         } else if (setting.name.equals("Outline Color") && setting.type == ModuleSettings.SettingType.COLOR) {
            this.outlineColor = setting.colorValue;
         } else if (setting.name.equals("Background Alpha")) {
            // Not clamped here; getBackgroundColor clamps it to the range 0 to 1.
            this.backgroundAlpha = (float)setting.sliderValue;
         } else if (setting.name.equals("Text Color") && setting.type == ModuleSettings.SettingType.COLOR) {
            this.textColor = setting.colorValue;
         } else if (setting.name.equals("Warning Color") && setting.type == ModuleSettings.SettingType.COLOR) {
            this.warningColor = setting.colorValue;
         } else if (setting.name.equals("Critical Color") && setting.type == ModuleSettings.SettingType.COLOR) {
            this.criticalColor = setting.colorValue;
         }
      }

   }

   /**
    * Default placement example: a scaled width of 480 gives center 240. x is then 240 + 72 + 16 +
    * 36 = 364 with the default offset, and y is 0 with the HUD on top or height minus 22
    * otherwise.
    */
   public int[] getRenderPosition(ScaledResolution scaledResolution) {
      int screenWidth = scaledResolution.getScaledWidth();
      int screenHeight = scaledResolution.getScaledHeight();
      int centerX = screenWidth / 2;
      int defaultY = 0;

      boolean hudOnTop;
      // Any failure reading the HUD flag is treated as bottom placement.
      try {
         hudOnTop = Minecraft.HUD_POSITION;
      } catch (Throwable e) {
         hudOnTop = false;
      }

      defaultY = hudOnTop ? 0 : screenHeight - 22;
      int defaultX = centerX + 72;
      int x;
      int y;
      if (this.posX == -1) {
         x = defaultX + 16 + this.offsetX;
         y = defaultY + this.offsetY;
      } else {
         x = this.posX;
         y = this.posY;
      }

      // The upper bounds are applied before the lower ones. A widget larger than the screen
      // therefore ends up at 0 rather than off the left or top edge.
      int maxX = screenWidth - this.getWidth();
      int maxY = screenHeight - this.getHeight();
      if (x > maxX) {
         x = maxX;
      }

      if (y > maxY) {
         y = maxY;
      }

      if (x < 0) {
         x = 0;
      }

      if (y < 0) {
         y = 0;
      }

      return new int[]{x, y};
   }

   /**
    * The matrix push and pop keep transform changes local to this widget. The capability enabled
    * here is disabled again once the style is drawn.
    */
   private void renderCounter(Minecraft mc, int x, int y) {
      GL11.glPushMatrix();
      GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
      GL11.glEnable(GL11.GL_BLEND);
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
      switch(this.currentStyle) {
      case ENEMY_GAPPLES:
         this.renderTextStyle(mc, x, y, "EnemyGap:" + this.enemyRemainingGapples);
         break;
      case USED_LEFT:
         // Shows used over remaining, for example 3/6 after three counted uses from a start of 9.
         this.renderTextStyle(mc, x, y, this.enemyUsedGapples + "/" + this.enemyRemainingGapples);
         break;
      case COUNT_ONLY:
         this.renderTextStyle(mc, x, y, String.valueOf(this.enemyRemainingGapples));
         break;
      case ICON:
      default:
         this.renderIconStyle(mc, x, y);
      }

      GL11.glDisable(GL11.GL_BLEND);
      GL11.glPopMatrix();
   }

   /**
    * The box spans 24 pixels from x-1 to x+23. The 16-pixel item drawn at x+3 leaves a 4-pixel
    * margin on each side.
    */
   private void renderIconStyle(Minecraft mc, int x, int y) {
      if (this.showBackground) {
         Gui.drawRect(x - 1, y - 1, x + 23, y + 23, this.getBackgroundColor());
      }

      if (this.showOutline) {
         this.drawOutlineRect(x - 1, y - 1, x + 23, y + 23, 0xFF000000 | (this.outlineColor & 16777215));
      }

      mc.getTextureManager().bindTexture(new ResourceLocation("textures/gui/widgets.png"));
      // Draws the 24x24 region at texture coordinates (0, 22) of the widgets texture as the slot
      // frame.
      this.drawTexturedModalRect(x - 1, y - 1, 0, 22, 24, 24);
      // A plain metadata-0 apple is always drawn as the icon, even when the opponent is counted
      // through golden heads.
      ItemStack goldenApple = new ItemStack(Items.golden_apple, 1, 0);
      GL11.glEnable(GL12.GL_RESCALE_NORMAL);
      RenderHelper.enableGUIStandardItemLighting();
      itemRenderer.renderItemAndEffectIntoGUI(mc.fontRenderer, mc.getTextureManager(), goldenApple, x + 3, y + 3);
      this.renderColoredItemCount(mc.fontRenderer, x + 3, y + 3, String.valueOf(this.enemyRemainingGapples), this.getRemainingColor());
      RenderHelper.disableStandardItemLighting();
      GL11.glDisable(GL12.GL_RESCALE_NORMAL);
   }

   /**
    * Example with a font height of 9: the panel height is 13 and the background spans y-2 to y+15.
    * Text starts at y + 2 + 1 = y+3.
    */
   private void renderTextStyle(Minecraft mc, int x, int y, String text) {
      int textWidth = mc.fontRenderer.getStringWidth(text);
      int textHeight = mc.fontRenderer.FONT_HEIGHT;
      int panelHeight = textHeight + 4;
      if (this.showBackground) {
         Gui.drawRect(x - 2, y - 2, x + textWidth + 2, y + panelHeight + 2, this.getBackgroundColor());
      }

      if (this.showOutline) {
         this.drawOutlineRect(x - 2, y - 2, x + textWidth + 2, y + panelHeight + 2, 0xFF000000 | (this.outlineColor & 16777215));
      }

      int textY = y + Math.max(0, (panelHeight - textHeight) / 2) + 1;
      mc.fontRenderer.drawStringWithShadow(text, x, textY, this.getRemainingColor());
   }

   /**
    * Each edge is 1 pixel thick and drawn inside the given bounds, so the outline overlaps the
    * background's border pixels.
    */
   private void drawOutlineRect(int left, int top, int right, int bottom, int color) {
      Gui.drawRect(left, top, right, top + 1, color);
      Gui.drawRect(left, bottom - 1, right, bottom, color);
      Gui.drawRect(left, top, left + 1, bottom, color);
      Gui.drawRect(right - 1, top, right, bottom, color);
   }

   /**
    * Only alpha is set, so the background is black. Example: 0.5 becomes (int)(127.5) = 127,
    * giving 0x7F000000.
    */
   private int getBackgroundColor() {
      int alpha = (int)(Math.max(0.0F, Math.min(1.0F, this.backgroundAlpha)) * 255.0F);
      return alpha << 24;
   }

   /**
    * A count of 0 to 2 uses the critical colour, 3 to 5 the warning colour, and anything higher
    * the text colour.
    */
   private int getRemainingColor() {
      if (this.enemyRemainingGapples <= 2) {
         return this.criticalColor;
      } else {
         return this.enemyRemainingGapples <= 5 ? this.warningColor : this.textColor;
      }
   }

   /**
    * 0.00390625 is 1/256, which converts pixel coordinates into UVs for a 256-pixel texture.
    * Vertices go bottom-left, bottom-right, top-right, top-left.
    */
   private void drawTexturedModalRect(int x, int y, int u, int v, int width, int height) {
      float zLevel = 0.0F;
      float uScale = 0.00390625F;
      float vScale = 0.00390625F;
      Tessellator tessellator = Tessellator.instance;
      tessellator.startDrawingQuads();
      tessellator.addVertexWithUV(x, y + height, zLevel, u * uScale, (v + height) * vScale);
      tessellator.addVertexWithUV(x + width, y + height, zLevel, (u + width) * uScale, (v + height) * vScale);
      tessellator.addVertexWithUV(x + width, y, zLevel, (u + width) * uScale, v * vScale);
      tessellator.addVertexWithUV(x, y, zLevel, u * uScale, v * vScale);
      tessellator.draw();
   }

   /**
    * The count is right-aligned so its right edge sits at x+17 and its top at y+9. A two-digit
    * count therefore grows leftward over the icon.
    */
   private void renderColoredItemCount(FontRenderer fontRenderer, int x, int y, String text, int color) {
      GL11.glDisable(GL11.GL_LIGHTING);
      GL11.glDisable(GL11.GL_DEPTH_TEST);
      GL11.glDisable(GL11.GL_BLEND);
      int textWidth = fontRenderer.getStringWidth(text);
      fontRenderer.drawStringWithShadow(text, x + 19 - 2 - textWidth, y + 9, color);
      GL11.glEnable(GL11.GL_LIGHTING);
      GL11.glEnable(GL11.GL_DEPTH_TEST);
   }

   /**
    * Keeps a per-player baseline of held golden apples. Untracked players lose their baseline and
    * pending entry, so no decrease is measured across a gap in tracking. Increases only move the
    * baseline. A decrease such as 5 to 4 records a pending amount of 1, replacing any earlier
    * pending entry and restarting its 4-tick wait. Switching from apples to another item also
    * reads as a decrease of the whole stack.
    */
   private void trackHeldGappleState() {
      Minecraft mc = Minecraft.getMinecraft();
      if (mc.theWorld != null && mc.thePlayer != null) {
         long totalWorldTime = mc.theWorld.getTotalWorldTime();

         for (Object obj : mc.theWorld.playerEntities) {
            if (!(obj instanceof EntityPlayer)) {
               continue;
            }

            EntityPlayer player = (EntityPlayer)obj;
            Integer playerId = player.getEntityId();
            if (!this.shouldTrackPlayer(player)) {
               this.lastHeldGappleCounts.remove(playerId);
               this.pendingHeldDecreases.remove(playerId);
               continue;
            }

            int heldCount = this.countHeldGapples(player.getHeldItem());
            Integer previousCount = this.lastHeldGappleCounts.put(playerId, heldCount);
            // 手持数量减少：先记下，稍后再判断是吃掉还是丢出
            if (previousCount != null && heldCount < previousCount) {
               int decrease = previousCount - heldCount;
               if (decrease > 0) {
                  this.pendingHeldDecreases.put(playerId, new EnemyGappleCounterModule.PendingHeldDecrease(decrease, totalWorldTime));
               }
            }
         }
      }
   }

   /**
    * Null or non-qualifying stacks count as 0, which is why switching items looks like a decrease.
    */
   private int countHeldGapples(ItemStack heldItem) {
      return this.isConsumableGapple(heldItem) ? heldItem.stackSize : 0;
   }

   /**
    * Drop info expires once it is more than 20 ticks old. The amount and tick maps are pruned
    * together so that both or neither exist for a player.
    */
   private void cleanupRecentDropState(long currentTick) {
      Iterator it = this.recentDroppedGappleTicks.entrySet().iterator();

      while(it.hasNext()) {
         Map.Entry entry = (Map.Entry)it.next();
         if (currentTick - (Long)entry.getValue() > DROP_CORRELATION_TICKS) {
            Integer playerId = (Integer)entry.getKey();
            it.remove();
            this.recentDroppedGappleAmounts.remove(playerId);
         }
      }

   }

   /**
    * Each decrease is judged once, at least 4 ticks after it was seen. A use counted within the
    * last 12 ticks already explains it, so it is discarded. A player still in eatingPlayers gets a
    * use counted. A player still holding apples is recorded as a likely drop for
    * trackDroppedGapples. Holding none, as after switching items, records nothing. An entity that
    * no longer resolves simply loses its entry.
    */
   private void processPendingHeldDecreases(long currentTick) {
      Minecraft mc = Minecraft.getMinecraft();
      if (mc.theWorld != null) {
         Iterator it = this.pendingHeldDecreases.entrySet().iterator();

         while(it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            Integer playerId = (Integer)entry.getKey();
            EnemyGappleCounterModule.PendingHeldDecrease pending = (EnemyGappleCounterModule.PendingHeldDecrease)entry.getValue();
            if (currentTick - pending.tick < HELD_DECREASE_CONFIRM_TICKS) {
               continue;
            }

            it.remove();
            if (!this.wasRecentUse(playerId, currentTick)) {
               Entity entity = mc.theWorld.getEntityByID(playerId);
               if (entity instanceof EntityPlayer) {
                  EntityPlayer player = (EntityPlayer)entity;
                  if (this.shouldTrackPlayer(player)) {
                     if (this.eatingPlayers.contains(playerId)) {
                        this.registerGappleUse(player);
                     } else if (this.countHeldGapples(player.getHeldItem()) > 0) {
                        this.recentDroppedGappleAmounts.put(playerId, pending.amount);
                        this.recentDroppedGappleTicks.put(playerId, currentTick);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Never below zero. Example: a start of 9, 3 used and 2 dropped gives 4.
    */
   private void recalculateRemainingGapples() {
      this.enemyRemainingGapples = Math.max(0, this.startingGapples - this.enemyUsedGapples - this.enemyDroppedGapples);
   }

   /**
    * An empty inventory keeps the previous start, which is 9 after clearTransientState.
    */
   private void captureStartingGapples() {
      Minecraft mc = Minecraft.getMinecraft();
      if (mc.thePlayer != null) {
         int ownGapples = this.countConsumableGapples(mc.thePlayer.inventory);
         if (ownGapples > 0) {
            this.startingGapples = ownGapples;
         }

      }
   }

   /**
    * First prunes tracked stacks whose entity is gone or dead. Then it checks each untracked
    * golden-apple item entity against these conditions: fresh pickup delay, within 64 blocks of
    * the local player, a tracked player within 5 blocks as owner, and drop info for that owner no
    * older than 20 ticks.
    */
   private void trackDroppedGapples() {
      Minecraft mc = Minecraft.getMinecraft();
      if (mc.theWorld != null && mc.thePlayer != null) {
         Iterator trackedIterator = this.trackedDroppedGapples.entrySet().iterator();

         while(trackedIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)trackedIterator.next();
            int trackedId = (Integer)entry.getKey();
            Entity trackedEntity = mc.theWorld.getEntityByID(trackedId);
            if (!(trackedEntity instanceof EntityItem) || trackedEntity.isDead) {
               trackedIterator.remove();
            }
         }

         for (Object entityObj : mc.theWorld.loadedEntityList) {
            if (!(entityObj instanceof EntityItem)) {
               continue;
            }

            EntityItem entityItem = (EntityItem)entityObj;
            int entityItemId = entityItem.getEntityId();
            if (!this.trackedDroppedGapples.containsKey(entityItemId)) {
               ItemStack dropped = entityItem.getEntityItem();
               if (this.isConsumableGapple(dropped) && dropped.stackSize > 0) {
                  // 必须是刚刚生成的掉落物：delayBeforeCanPickup 仍在 1 到 40 之间
                  // （40 为玩家丢出物品时设置的值，之后逐 tick 递减），排除已落地的旧物品。
                  if (entityItem.delayBeforeCanPickup <= 0 || entityItem.delayBeforeCanPickup > PLAYER_DROP_PICKUP_DELAY) {
                     continue;
                  }
                  if (entityItem.getDistanceSqToEntity(mc.thePlayer) > DROPPED_ITEM_TRACK_DISTANCE_SQ) {
                     continue;
                  }

                  EntityPlayer owner = this.findDropOwner(entityItem);
                  if (owner == null) {
                     continue;
                  }

                  int ownerId = owner.getEntityId();
                  Integer recentDroppedAmount = this.recentDroppedGappleAmounts.get(ownerId);
                  Long recentDroppedTick = this.recentDroppedGappleTicks.get(ownerId);
                  if (recentDroppedAmount == null || recentDroppedTick == null || mc.theWorld.getTotalWorldTime() - recentDroppedTick > DROP_CORRELATION_TICKS) {
                     continue;
                  }

                  // Counts no more than the recorded decrease. Example: an entity stack of 3
                  // against a recorded decrease of 2 counts 2.
                  int trackedAmount = Math.min(dropped.stackSize, recentDroppedAmount);
                  if (trackedAmount <= 0) {
                     continue;
                  }

                  this.trackedDroppedGapples.put(entityItemId, new EnemyGappleCounterModule.TrackedDroppedGapple(owner, trackedAmount));
                  this.enemyDroppedGapples = Math.min(this.startingGapples, this.enemyDroppedGapples + trackedAmount);
                  this.recalculateRemainingGapples();
                  // Consuming the drop info and pending decrease means one hand decrease matches
                  // only one item entity and is never also counted as a use.
                  this.recentDroppedGappleAmounts.remove(ownerId);
                  this.recentDroppedGappleTicks.remove(ownerId);
                  this.pendingHeldDecreases.remove(ownerId);
               }
            }
         }
      }
   }

   /**
    * Picks the nearest tracked player strictly within 5 blocks of the item, or returns null when
    * none is that close.
    */
   private EntityPlayer findDropOwner(EntityItem entityItem) {
      Minecraft mc = Minecraft.getMinecraft();
      if (mc.theWorld != null && mc.thePlayer != null) {
         EntityPlayer bestOwner = null;
         double bestDistance = DROP_OWNER_MATCH_DISTANCE_SQ;

         for (Object obj : mc.theWorld.playerEntities) {
            if (!(obj instanceof EntityPlayer)) {
               continue;
            }

            EntityPlayer player = (EntityPlayer)obj;
            if (!this.shouldTrackPlayer(player)) {
               continue;
            }

            double distance = player.getDistanceSqToEntity(entityItem);
            if (distance < bestDistance) {
               bestDistance = distance;
               bestOwner = player;
            }
         }

         return bestOwner;
      } else {
         return null;
      }
   }

   /**
    * Records the tick when a tracked opponent starts using an item while a golden apple is held or
    * in use. When that stops, the duration decides whether a whole apple was eaten. Example: a
    * start at tick 100 and a stop at 132 gives 32, which counts. A stop at 115 gives 15, a
    * cancelled eat, which does not count.
    */
   private void trackEatingOpponentState() {
      Minecraft mc = Minecraft.getMinecraft();
      if (mc.theWorld != null) {
         long totalWorldTime = mc.theWorld.getTotalWorldTime();

         for (Object obj : mc.theWorld.playerEntities) {
            if (!(obj instanceof EntityPlayer)) {
               continue;
            }

            EntityPlayer player = (EntityPlayer)obj;
            Integer playerId = player.getEntityId();
            // The local player and untracked players lose all eating and pending state, so an eat
            // is never carried across a loss of tracking.
            if (player == mc.thePlayer || !this.shouldTrackPlayer(player)) {
               this.eatingPlayers.remove(playerId);
               this.eatingStartTicks.remove(playerId);
               this.pendingHeldDecreases.remove(playerId);
               continue;
            }

            if (this.getTrackedConsumable(player) != null && player.isEating()) {
               if (!this.eatingPlayers.contains(playerId)) {
                  this.eatingPlayers.add(playerId);
                  this.eatingStartTicks.put(playerId, totalWorldTime);
               }
            } else if (this.eatingPlayers.remove(playerId)) {
               Long startTick = this.eatingStartTicks.remove(playerId);
               if (startTick != null) {
                  long eatDuration = totalWorldTime - startTick;
                  // 进食时长符合吃完一个苹果；距离远听不到打嗝声时也靠这里计数
                  if (eatDuration >= MIN_EAT_DURATION_TICKS && eatDuration <= MAX_EAT_DURATION_TICKS
                        && (player.getDistanceSqToEntity(mc.thePlayer) > BURP_AUDIBLE_DISTANCE_SQ || !this.wasRecentUse(playerId, totalWorldTime))) {
                     this.registerGappleUse(player);
                  }
               }
            }
         }
      }
   }

   /**
    * Precondition: mc.theWorld is non-null, which onSoundPlayed checks. Returns the qualifying
    * player nearest the sound, strictly within 256 blocks, or null.
    */
   private EntityPlayer findBurpingPlayer(double x, double y, double z) {
      Minecraft mc = Minecraft.getMinecraft();
      EntityPlayer bestMatch = null;
      double bestDistance = BURP_SOURCE_MATCH_DISTANCE_SQ;

      for (Object obj : mc.theWorld.playerEntities) {
         if (!(obj instanceof EntityPlayer)) {
            continue;
         }

         EntityPlayer player = (EntityPlayer)obj;
         if (!player.isDead && !player.isInvisible() && player != mc.thePlayer && this.shouldTrackPlayer(player)) {
            double distance = player.getDistanceSq(x, y, z);
            if (distance < bestDistance) {
               bestDistance = distance;
               bestMatch = player;
            }
         }
      }

      return bestMatch;
   }

   /**
    * Rejects null, the local player (by reference or id), dead or invisible players, teammates and
    * anyone beyond 256 blocks. After that, a locked opponent is matched by entity id or, failing
    * that, by name, so the same name still passes under a different id. Before any lock, only the
    * closest visible enemy passes. Example: with enemies at 10 and 30 blocks, only the 10-block
    * one is tracked.
    */
   private boolean shouldTrackPlayer(EntityPlayer player) {
      Minecraft mc = Minecraft.getMinecraft();
      EntityPlayer localPlayer = mc.thePlayer;
      if (player != null && localPlayer != null) {
         if (player != localPlayer && player.getEntityId() != localPlayer.getEntityId()) {
            if (!player.isDead && !player.isInvisible()) {
               if (!localPlayer.isOnSameTeam(player)) {
                  if (player.getDistanceSqToEntity(localPlayer) > TRACK_DISTANCE_SQ) {
                     return false;
                  }

                  if (this.trackedOpponentEntityId != -1 && player.getEntityId() == this.trackedOpponentEntityId) {
                     return true;
                  } else {
                     String playerName = player.getCommandSenderName();
                     if (this.trackedOpponentName != null) {
                        return playerName != null && this.trackedOpponentName.equals(playerName);
                     } else {
                        EntityPlayer likelyOpponent = this.findLikelyOpponent(localPlayer, player);
                        if (likelyOpponent != null && player.getEntityId() != likelyOpponent.getEntityId()) {
                           return false;
                        } else {
                           return true;
                        }
                     }
                  }
               } else {
                  return false;
               }
            } else {
               return false;
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Returns the closest visible, living non-teammate strictly within 256 blocks of the local
    * player, or the fallback when none is found. Requires a non-null world.
    */
   private EntityPlayer findLikelyOpponent(EntityPlayer localPlayer, EntityPlayer fallback) {
      if (localPlayer != null && fallback != null) {
         Minecraft mc = Minecraft.getMinecraft();
         EntityPlayer closest = null;
         double closestDistance = OPPONENT_SEARCH_DISTANCE_SQ;

         for (Object obj : mc.theWorld.playerEntities) {
            if (!(obj instanceof EntityPlayer)) {
               continue;
            }

            EntityPlayer player = (EntityPlayer)obj;
            if (player != localPlayer && !player.isDead && !player.isInvisible() && !localPlayer.isOnSameTeam(player)) {
               double distance = player.getDistanceSqToEntity(localPlayer);
               if (distance < closestDistance) {
                  closestDistance = distance;
                  closest = player;
               }
            }
         }

         return closest != null ? closest : fallback;
      } else {
         return fallback;
      }
   }

   /**
    * The window is inclusive. Example: a use at tick 100 is recent at 112 but not at 113.
    */
   private boolean wasRecentUse(Integer playerId, long currentTick) {
      Long lastTick = this.recentUseTicks.get(playerId);
      return lastTick != null && currentTick - lastTick <= USE_DEDUPE_TICKS;
   }

   /**
    * This is the only place a use is counted. The 12-tick dedupe lets a burp, an eat-duration
    * match and a pending decrease from the same apple add only one. When the world is null, the
    * dedupe and timestamp are skipped.
    */
   private void registerGappleUse(EntityPlayer player) {
      Minecraft mc = Minecraft.getMinecraft();
      Integer playerId = player.getEntityId();
      if (mc.theWorld != null) {
         long currentTick = mc.theWorld.getTotalWorldTime();
         if (this.wasRecentUse(playerId, currentTick)) {
            return;
         }

         this.recentUseTicks.put(playerId, currentTick);
      }

      // The first counted use locks tracking onto this player until the next reset.
      this.trackOpponent(player);
      this.eatingPlayers.remove(playerId);
      this.eatingStartTicks.remove(playerId);
      // Clearing eating and pending state stops the same eat from being counted again by the other
      // detection paths.
      this.pendingHeldDecreases.remove(playerId);
      // 用过的苹果总量不应超过对局初始苹果数
      this.enemyUsedGapples = Math.min(this.startingGapples, this.enemyUsedGapples + 1);

      this.recalculateRemainingGapples();
   }

   /**
    * Uses the same 12-tick limit as wasRecentUse, so pruning never changes what that check
    * returns.
    */
   private void cleanupRecentUseTicks(long currentTick) {
      Iterator it = this.recentUseTicks.entrySet().iterator();

      while(it.hasNext()) {
         Map.Entry entry = (Map.Entry)it.next();
         if (currentTick - (Long)entry.getValue() > USE_DEDUPE_TICKS) {
            it.remove();
         }
      }

   }

   private void trackOpponent(EntityPlayer player) {
      this.trackedOpponentEntityId = player.getEntityId();
      this.trackedOpponentName = player.getCommandSenderName();
   }

   /**
    * Prefers the item currently in use and falls back to the held item. Returns null when neither
    * qualifies.
    */
   private ItemStack getTrackedConsumable(EntityPlayer player) {
      if (player == null) {
         return null;
      } else {
         ItemStack activeStack = player.getItemInUse();
         if (this.isConsumableGapple(activeStack)) {
            return activeStack;
         } else {
            ItemStack heldStack = player.getHeldItem();
            return this.isConsumableGapple(heldStack) ? heldStack : null;
         }
      }
   }

   /**
    * Sums only the main inventory array, so golden apples elsewhere in the inventory are not
    * counted.
    */
   private int countConsumableGapples(InventoryPlayer inventoryPlayer) {
      int total = 0;

      for(int i = 0; i < inventoryPlayer.mainInventory.length; ++i) {
         ItemStack stack = inventoryPlayer.mainInventory[i];
         if (this.isConsumableGapple(stack)) {
            total += stack.stackSize;
         }
      }

      return total;
   }

   /**
    * Accepts golden apples with damage 0 only. A renamed apple counts only if its name contains
    * "golden apple" or "golden head", and a skull counts only when named with "golden head".
    * Example: an apple renamed "Golden Head" counts, one renamed "Snack" does not.
    */
   private boolean isConsumableGapple(ItemStack stack) {
      if (stack == null) {
         return false;
      } else if (stack.getItem() == Items.golden_apple) {
         if (stack.getItemDamage() != 0) {
            return false;
         } else if (!stack.hasDisplayName()) {
            return true;
         } else {
            String displayName = stack.getDisplayName().toLowerCase();
            return displayName.contains("golden apple") || displayName.contains("golden head");
         }
      } else if (stack.getItem() == Items.skull && stack.hasDisplayName()) {
         return stack.getDisplayName().toLowerCase().contains("golden head");
      } else {
         return false;
      }
   }

   /**
    * Starts a match from the current inventory and marks it active. Setting lastOwnGappleCount to
    * -1 keeps onClientTick from treating this tick's count as an increase.
    */
   private void resetMatch() {
      this.enemyUsedGapples = 0;
      this.enemyDroppedGapples = 0;
      this.captureStartingGapples();
      this.enemyRemainingGapples = this.startingGapples;
      this.lastOwnGappleCount = -1;
      this.matchActive = true;
      this.trackedOpponentEntityId = -1;
      this.trackedOpponentName = null;
      this.eatingPlayers.clear();
      this.recentUseTicks.clear();
      this.eatingStartTicks.clear();
      this.trackedDroppedGapples.clear();
      this.lastHeldGappleCounts.clear();
      this.recentDroppedGappleAmounts.clear();
      this.recentDroppedGappleTicks.clear();
      this.pendingHeldDecreases.clear();
   }

   /**
    * Unlike resetMatch, this restores the default start of 9 and marks no match active. The next
    * enabled tick with a world then starts a fresh match.
    */
   private void clearTransientState() {
      this.enemyUsedGapples = 0;
      this.enemyDroppedGapples = 0;
      this.startingGapples = DEFAULT_STARTING_GAPPLES;
      this.enemyRemainingGapples = DEFAULT_STARTING_GAPPLES;
      this.lastOwnGappleCount = -1;
      this.matchActive = false;
      this.trackedOpponentEntityId = -1;
      this.trackedOpponentName = null;
      this.eatingPlayers.clear();
      this.recentUseTicks.clear();
      this.eatingStartTicks.clear();
      this.trackedDroppedGapples.clear();
      this.lastHeldGappleCounts.clear();
      this.recentDroppedGappleAmounts.clear();
      this.recentDroppedGappleTicks.clear();
      this.pendingHeldDecreases.clear();
   }

   public int getEnemyRemainingGapples() {
      return this.enemyRemainingGapples;
   }

   public int getEnemyUsedGapples() {
      return this.enemyUsedGapples;
   }

   public boolean isMatchActive() {
      return this.matchActive;
   }

   /**
    * Text widths are measured on two-digit placeholders, so clamping in getRenderPosition leaves
    * room for counts up to 99.
    */
   public int getWidth() {
      switch(this.currentStyle) {
      case ENEMY_GAPPLES:
         return Minecraft.getMinecraft().fontRenderer.getStringWidth("EnemyGap:99");
      case USED_LEFT:
         return Minecraft.getMinecraft().fontRenderer.getStringWidth("99/99");
      case COUNT_ONLY:
         return Minecraft.getMinecraft().fontRenderer.getStringWidth("99");
      case ICON:
      default:
         return 24;
      }
   }

   public int getHeight() {
      switch(this.currentStyle) {
      case ENEMY_GAPPLES:
      case USED_LEFT:
      case COUNT_ONLY:
         return Minecraft.getMinecraft().fontRenderer.FONT_HEIGHT + 4;
      case ICON:
      default:
         return 24;
      }
   }

   /**
    * Reports "waiting" until a match has started, then the remaining count, such as "4 left".
    */
   public String getArrayListDetails() {
      return !this.matchActive ? "waiting" : this.enemyRemainingGapples + " left";
   }

   public String getDisplayName() {
      return "EnemyGapple";
   }

   static {
      AVAILABLE = true;
      // One item renderer is shared by every frame of the icon style.
      itemRenderer = new RenderItem();
   }

   /**
    * Holds the owner by entity id, for comparison with the collector id in onCollectItem. The
    * amount may be smaller than the item stack, as trackDroppedGapples limits it to the recorded
    * decrease.
    */
   private static final class TrackedDroppedGapple {
      private final int ownerEntityId;
      private final int amount;

      private TrackedDroppedGapple(EntityPlayer owner, int amount) {
         this.ownerEntityId = owner.getEntityId();
         this.amount = amount;
      }
   }

   /**
    * The tick is when the decrease was first seen, and processPendingHeldDecreases waits 4 ticks
    * from it.
    */
   private static final class PendingHeldDecrease {
      private final int amount;
      private final long tick;

      private PendingHeldDecrease(int amount, long tick) {
         this.amount = amount;
         this.tick = tick;
      }
   }

   /**
    * Constant names must match the Style setting's mode strings exactly, because applySettings
    * resolves them with valueOf.
    */
   public static enum DisplayStyle {
      ICON,
      ENEMY_GAPPLES,
      USED_LEFT,
      COUNT_ONLY;
   }
}
