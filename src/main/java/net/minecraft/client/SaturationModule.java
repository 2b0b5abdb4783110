/*
 * Draws the player's food saturation as a HUD value and estimates it between server updates.
 * exhaust, hitCounts, tick and healthPacket feed a simulation of the local player kept in
 * saturation, exhaustion and starving. healthPacket overwrites the estimate with the server's
 * figure and adjusts the exhaustion count, and value turns the state into a fractional number.
 * hungerDrawn records where the hunger bar was drawn, render reads and clears that record each
 * frame, and drawAt draws the value in the chosen style. createRegistration wires the singleton
 * into the module registry.
 */
package net.minecraft.client;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.potion.Potion;
import net.minecraft.world.EnumDifficulty;

import org.lwjgl.opengl.GL11;

public class SaturationModule extends Module {

    public static SaturationModule instance = new SaturationModule();

    private static final String NAME = "Saturation";
    private static final String[] STYLES = {"Value Only", "Label", "Bracket", "Icon"};
    private static final int ICON_SIZE = 9;
    private static final Gui ICONS = new Gui();
    private static final float SAMPLE = 12.8f; // value shown in GUI preview

    // settings
    public String style = "Value Only";
    public boolean decimals = false;
    public boolean textShadow = true;
    /**
     * The colour fields hold RGB only. The setting handlers mask off the top byte, and drawAt ORs
     * in full alpha.
     */
    public int valueColor = 0xFFE0A0;
    public int emptyColor = 0xFF5555;  // shown when saturation hits zero
    public boolean showBackground = false;
    public float backgroundAlpha = 0.5f;
    public boolean outline = false;
    public int outlineColor = 0xFFFFFF;
    public float scale = 1f;
    // -1/-1 means auto — follow hunger bar
    public int posX = -1;
    public int posY = -1;

    // position passed in when the hunger bar is drawn
    private int hungerRight;
    private int hungerY;
    private boolean hungerShown;

    // --- saturation tracking ---
    // saturation is simulated client-side: an exhaustion counter, the last
    // server value, and corrections applied on each health update.
    private EntityPlayer tracked;
    private float saturation;        // our simulated saturation (0-20)
    private float serverSaturation;  // last value the server told us
    private float exhaustion;        // pending exhaustion
    /**
     * Forces value to report 0 even while saturation is positive. It is set when a burn finds no
     * saturation left while food remains, and cleared when the server reports positive saturation,
     * a rise in saturation, or more food.
     */
    private boolean starving;
    private Entity lastHit;
    private int lastHitTick;

    public SaturationModule() {
        super(NAME, Module.Category.MISC);
    }

    // reset tracking when a different player shows up (respawn, dimension change)
    private void follow(EntityPlayer p) {
        // tracked is compared by reference, so a new player object re-seeds the simulation from
        // its FoodStats. Exhaustion, starving and the last hit then start from zero, and later
        // calls for the same object change nothing.
        if (p == tracked) {
            return;
        }
        tracked = p;
        saturation = p.getFoodStats().getSaturationLevel();
        serverSaturation = saturation;
        exhaustion = 0;
        starving = false;
        lastHit = null;
    }

    // --- events ---

    public void exhaust(EntityPlayer player, float amt) {
        // Only the local player counts. Exhaustion is capped at 40, and tick removes at most 4 per
        // call, so a full counter takes at least 10 ticks to burn down.
        if (player != Minecraft.getMinecraft().thePlayer) {
            return;
        }
        follow(player);
        exhaustion = Math.min(exhaustion + amt, 40f);
    }

    // should we charge exhaustion for this attack?
    // skips hits still invulnerable and re-hits on the same victim too fast
    public boolean hitCounts(EntityPlayer player, Entity target) {
        if (target instanceof EntityLivingBase && ((EntityLivingBase) target).hurtTime > 0) {
            return false;
        }
        // Example: hits on the same target at ticksExisted 100 and 108 differ by 8, which is below
        // 10, so the second hit is not charged; a hit at 110 would be. A target still hurting
        // returns false above without being recorded.
        if (target == lastHit && player.ticksExisted - lastHitTick < 10) {
            return false;
        }
        lastHit = target;
        lastHitTick = player.ticksExisted;
        return true;
    }

    // called every tick — one saturation point is burned per 4 exhaustion
    public void tick(EntityPlayer player) {
        // A burn happens only when exhaustion is strictly above 4, so exactly 4.0 waits for more,
        // and at most one point burns per call. With no saturation left, starving is set unless
        // the world is peaceful or food is already 0.
        if (player != Minecraft.getMinecraft().thePlayer) {
            return;
        }
        follow(player);
        if (exhaustion > 4) {
            exhaustion -= 4;
            if (saturation > 0) {
                saturation = Math.max(saturation - 1, 0);
            } else if (player.worldObj.difficultySetting != EnumDifficulty.PEACEFUL
                    && player.getFoodStats().getFoodLevel() > 0) {
                // saturation used up — bar should be empty
                starving = true;
            }
        }
    }

    // server health update — this is the ground truth from the server
    public void healthPacket(EntityPlayer player, float finalHealth, int finalFood, float finalSaturationLevel) {
        // Compares the packet against the player's current health and food, so it expects to run
        // before those values are written to the player. The branches below are tried in order,
        // and only the first match changes exhaustion or starving.
        follow(player);

        float health = player.getHealth();
        int food = player.getFoodStats().getFoodLevel();

        // A saturation rise of more than 0.01, or more food, means the player ate.
        if (finalSaturationLevel > serverSaturation + 0.01f || finalFood > food) {
            starving = false;
        } else if (finalFood < food) {
            // Food dropped, so a burn happened on the server: the exhaustion count restarts, and
            // the bar is empty if saturation is already 0.
            exhaustion = 0;
            starving = finalSaturationLevel <= 0;
        } else if (finalSaturationLevel <= 0 && serverSaturation > 0F) {
            exhaustion = 0;
        } else if (finalSaturationLevel < saturation - 0.01f) {
            // The server is lower than the estimate (for example 4.0 against a simulated 5.0), so
            // the burn already happened there and exhaustion restarts at 2. A higher server value
            // instead keeps exhaustion at 3 or more.
            exhaustion = 2;
        } else if (finalSaturationLevel > saturation + 0.01f) {
            exhaustion = Math.max(exhaustion, 3);
        }

        serverSaturation = finalSaturationLevel;
        saturation = finalSaturationLevel;
        if (finalSaturationLevel > 0) {
            starving = false;
        }

        // taking damage costs a little exhaustion
        if (finalHealth < health) {
            // Health is still the pre-packet value here, so 20 going to 18 counts as damage. A
            // gain of exactly 1 with food at 18 or more and no regeneration effect costs 3.
            exhaustion += 0.3f;
        } else if (Math.abs(finalHealth - health - 1F) < 0.01f && finalFood >= 18
                && !player.isPotionActive(Potion.regeneration)) {
            // natural regen from full hunger not tied to our tick stream — pay for it
            exhaustion += 3;
        }
    }

    // --- value ---

    public float value(EntityPlayer player) {
        // For the tracked player, the result counts whole points still held, plus the partial
        // point as the share of 4 exhaustion not yet spent. Saturation 5.0 with exhaustion 1 gives
        // full 5 and held 0.75, so 4.75.
        if (player != tracked) {
            // not tracking this player yet — vanilla floor works fine
            return Math.max(0F, player.getFoodStats().getSaturationLevel());
        }
        if (starving) {
            return 0f;
        }
        int full = (int) Math.ceil(saturation);
        // each saturation point is worth 4 exhaustion; scale the partial point accordingly
        float held = Math.max(0F, 4 - exhaustion) / 4f;
        if (full >= 2) {
            return full - 1 + held;
        }
        // Below 2, the sum is halved: saturation 1.0 with exhaustion 2 gives (1 + 0.5) / 2 = 0.75,
        // and 0 with no exhaustion gives 0.5.
        return (full + held) / 2f;
    }

    // --- position + render ---

    // called with the hunger bar's position when it is drawn
    public void hungerDrawn(int x, int y) {
        // Must run in the same frame before render, because render clears hungerShown after
        // reading it.
        hungerRight = x;
        hungerY = y;
        hungerShown = true;
    }

    /**
     * Draws only when enabled and a player and world exist. Auto mode (posX of -1) also needs the
     * hunger bar to have been drawn this frame, and a pinned position needs the controller to
     * report that the HUD is drawn.
     */
    public void render(Minecraft mc, ScaledResolution sr) {
        // remember whether the hunger bar was drawn this frame, then reset
        boolean drawn = hungerShown;
        hungerShown = false;
        if (!isEnabled || mc.thePlayer == null || mc.theWorld == null) {
            return;
        }
        // auto position but no hunger bar this frame — nothing to follow
        if (posX == -1 && !drawn) {
            return;
        }
        // pinned, but the HUD is not drawn
        if (posX != -1 && !mc.playerController.shouldDrawHUD()) {
            return;
        }
        int[] pos = getRenderPosition(sr);
        drawAt(mc.fontRenderer, pos[0], pos[1], value(mc.thePlayer));
    }

    public float previewValue(Minecraft mc) {
        return mc.thePlayer != null ? value(mc.thePlayer) : SAMPLE;
    }

    // pinned x/y when set in the position editor, otherwise sits to the right of the hunger bar
    public int[] getRenderPosition(ScaledResolution sr) {
        if (posX != -1) {
            return new int[]{posX, posY};
        }
        // A hungerRight of 0 is treated as never seen. The fallback then gives, on a 427x240
        // scaled screen, x = 213 + 91 + 3 = 307 and y = 201. posY is returned as stored, so only
        // posX decides between pinned and auto.
        if (hungerRight != 0) {
            return new int[]{hungerRight + 3, hungerY};
        }
        // fallback mirrors vanilla layout if we haven't seen the hunger bar yet
        return new int[]{sr.getScaledWidth() / 2 + 91 + 3, sr.getScaledHeight() - 39};
    }

    /**
     * Without decimals, 4.75 shows as 5. Subtracting 0.001 keeps a whole value with float noise,
     * such as 3.0004, from showing as 4. With decimals, one place in Locale.ROOT keeps the
     * separator a dot, so 4.75 gives 4.8.
     */
    private String text(float v) {
        String num;
        if (decimals) {
            num = String.format(Locale.ROOT, "%.1f", v);
        } else {
            // show the ceil so any sliver above a whole point displays as filled
            num = String.valueOf((int) Math.ceil(v - 0.001f));
        }
        // Any other style, including Value Only and Icon, shows the bare number; Icon adds its
        // picture in drawAt.
        if (style.equals("Label")) {
            return "Sat: " + num;
        }
        if (style.equals("Bracket")) {
            return "[" + num + "]";
        }
        return num;
    }

    private boolean icon() {
        return style.equals("Icon");
    }

    /**
     * Icon styles add ICON_SIZE + 1 pixels before scaling. Text 12 pixels wide with an icon at
     * scale 1.5 gives ceil(22 * 1.5) = 33.
     */
    public int getWidth(FontRenderer fr, float v) {
        return (int) Math.ceil(((icon() ? ICON_SIZE + 1 : 0) + fr.getStringWidth(text(v))) * scale);
    }

    public int getHeight() {
        return (int) Math.ceil(ICON_SIZE * scale);
    }

    /**
     * Offsets below are in unscaled local pixels after the translate and scale. The box spans -2
     * to w + 2 across and -2 to ICON_SIZE + 1 down.
     */
    public void drawAt(FontRenderer fr, int x, int y, float v) {
        String str = text(v);
        int w = (icon() ? ICON_SIZE + 1 : 0) + fr.getStringWidth(str);
        // pad the background a hair outside text+icon so it doesn't crop anything
        int bgTop = -2;
        int bgBot = ICON_SIZE + 1;

        GL11.glPushMatrix();
        GL11.glTranslatef(x, y, 0f);
        GL11.glScalef(scale, scale, 1f);

        if (showBackground) {
            // Black fill whose alpha byte comes from backgroundAlpha, clamped to 0–1. At 0.5 this
            // gives round(127.5) = 128 in the top byte.
            Gui.drawRect(-2, bgTop, w + 2, bgBot,
                    java.lang.Math.round(java.lang.Math.max(0f, java.lang.Math.min(1f, backgroundAlpha)) * 255f) << 24);
        }

        if (outline) {
            int col = 0xFF000000 | outlineColor;
            Gui.drawRect(-2, bgTop, w + 2, bgTop + 1, col);
            Gui.drawRect(-2, bgBot - 1, w + 2, bgBot, col);
            Gui.drawRect(-2, bgTop + 1, -1, bgBot - 1, col);
            Gui.drawRect(w + 1, bgTop + 1, w + 2, bgBot - 1, col);
        }

        int textX = 0;
        if (icon()) {
            // Colour is reset to white so the icon texture is drawn untinted.
            GL11.glColor4f(1f, 1f, 1f, 1f);
            Minecraft.getMinecraft().getTextureManager().bindTexture(Gui.icons);
            // empty hunger icon (16,27), full icon (52,27) overlaid when sat > 0
            ICONS.drawTexturedModalRect(0, 0, 16, 27, ICON_SIZE, ICON_SIZE);
            if (v > 0) {
                ICONS.drawTexturedModalRect(0, 0, 52, 27, ICON_SIZE, ICON_SIZE);
            }
            textX = ICON_SIZE + 1;
        }

        // A value at or below 0 uses emptyColor.
        int color = 0xFF000000 | (v <= 0 ? emptyColor : valueColor);
        if (textShadow) {
            fr.drawStringWithShadow(str, textX, 1, color);
        } else {
            fr.drawString(str, textX, 1, color);
        }

        // Restoring the colour and the matrix stops later HUD drawing from being tinted or scaled.
        GL11.glColor4f(1f, 1f, 1f, 1f);
        GL11.glPopMatrix();
    }

    /**
     * Builds the registry entry around the singleton: the state getter and setter, the toggle
     * callback, the settings list and two handlers. Names must match exactly between addSettings
     * and the handlers, which dispatch on type and name.
     */
    public static ModuleRegistry.RegisteredModule createRegistration() {
        return new ModuleRegistry.RegisteredModule(NAME, "MISC")
            .state(
                new ModuleRegistry.BooleanGetter() {
                    @Override
                    public boolean get() {
                        return instance.isEnabled;
                    }
                },
                new ModuleRegistry.BooleanSetter() {
                    @Override
                    public void set(boolean enabled) {
                        instance.isEnabled = enabled;
                    }
                }
            )
            .toggle(new ModuleRegistry.Callback() {
                @Override
                public void run() {
                    instance.toggle();
                }
            })
            .settingFactory(new ModuleRegistry.SettingFactory() {
                @Override
                public void addSettings(List out) {
                    out.add(new ModuleSettings.Setting(NAME, "Style", "Value Only", STYLES));
                    out.add(new ModuleSettings.Setting(NAME, "Decimals", false));
                    out.add(new ModuleSettings.Setting(NAME, "Text Shadow", true));
                    out.add(new ModuleSettings.Setting(NAME, "Value Color", 0xFFE0A0, true));
                    out.add(new ModuleSettings.Setting(NAME, "Empty Color", 0xFF5555, true));
                    out.add(new ModuleSettings.Setting(NAME, "Show Background", false));
                    out.add(new ModuleSettings.Setting(NAME, "Background Alpha", 0.5, 0.0, 1.0, 0.05));
                    out.add(new ModuleSettings.Setting(NAME, "Outline", false));
                    out.add(new ModuleSettings.Setting(NAME, "Outline Color", 0xFFFFFF, true));
                    out.add(new ModuleSettings.Setting(NAME, "Scale", 1.0, 0.5, 2.0, 0.1));
                    out.add(new ModuleSettings.Setting(NAME, "Edit Position", new Runnable() {
                        @Override
                        public void run() {
                            Minecraft.getMinecraft().displayGuiScreen(new GuiSaturationEdit());
                        }
                    }));
                    out.add(new ModuleSettings.Setting(NAME, "Reset Position", new Runnable() {
                        @Override
                        public void run() {
                            // Both coordinates go back to -1, returning to following the hunger
                            // bar, and the config is saved at once.
                            instance.posX = -1;
                            instance.posY = -1;
                            ClientConfig.saveConfig();
                        }
                    }));
                }
            })
            .settingHandlers(
                new ModuleRegistry.SettingHandler() {
                    // Copies a setting's value into the fields and returns true, or returns false
                    // for any setting it does not handle. Colours lose their top byte here.
                    @Override
                    public boolean handle(ModuleSettings.Setting setting) {
                        if (setting.type == ModuleSettings.SettingType.MODE && setting.name.equals("Style")) {
                            instance.style = setting.currentMode;
                        } else if (setting.type == ModuleSettings.SettingType.CHECKBOX && setting.name.equals("Decimals")) {
                            instance.decimals = setting.checkValue;
                        } else if (setting.type == ModuleSettings.SettingType.CHECKBOX && setting.name.equals("Text Shadow")) {
                            instance.textShadow = setting.checkValue;
                        } else if (setting.type == ModuleSettings.SettingType.COLOR && setting.name.equals("Value Color")) {
                            instance.valueColor = setting.colorValue & 0xFFFFFF;
                        } else if (setting.type == ModuleSettings.SettingType.COLOR && setting.name.equals("Empty Color")) {
                            instance.emptyColor = setting.colorValue & 0xFFFFFF;
                        } else if (setting.type == ModuleSettings.SettingType.CHECKBOX && setting.name.equals("Show Background")) {
                            instance.showBackground = setting.checkValue;
                        } else if (setting.type == ModuleSettings.SettingType.SLIDER && setting.name.equals("Background Alpha")) {
                            instance.backgroundAlpha = (float) setting.sliderValue;
                        } else if (setting.type == ModuleSettings.SettingType.CHECKBOX && setting.name.equals("Outline")) {
                            instance.outline = setting.checkValue;
                        } else if (setting.type == ModuleSettings.SettingType.COLOR && setting.name.equals("Outline Color")) {
                            instance.outlineColor = setting.colorValue & 0xFFFFFF;
                        } else if (setting.type == ModuleSettings.SettingType.SLIDER && setting.name.equals("Scale")) {
                            instance.scale = (float) setting.sliderValue;
                        } else {
                            return false;
                        }
                        return true;
                    }
                },
                new ModuleRegistry.SettingHandler() {
                    // The reverse direction: writes the current field values into the setting with
                    // the same type and name.
                    @Override
                    public boolean handle(ModuleSettings.Setting setting) {
                        if (setting.type == ModuleSettings.SettingType.MODE && setting.name.equals("Style")) {
                            setting.currentMode = instance.style;
                        } else if (setting.type == ModuleSettings.SettingType.CHECKBOX && setting.name.equals("Decimals")) {
                            setting.checkValue = instance.decimals;
                        } else if (setting.type == ModuleSettings.SettingType.CHECKBOX && setting.name.equals("Text Shadow")) {
                            setting.checkValue = instance.textShadow;
                        } else if (setting.type == ModuleSettings.SettingType.COLOR && setting.name.equals("Value Color")) {
                            setting.colorValue = instance.valueColor;
                        } else if (setting.type == ModuleSettings.SettingType.COLOR && setting.name.equals("Empty Color")) {
                            setting.colorValue = instance.emptyColor;
                        } else if (setting.type == ModuleSettings.SettingType.CHECKBOX && setting.name.equals("Show Background")) {
                            setting.checkValue = instance.showBackground;
                        } else if (setting.type == ModuleSettings.SettingType.SLIDER && setting.name.equals("Background Alpha")) {
                            setting.sliderValue = instance.backgroundAlpha;
                        } else if (setting.type == ModuleSettings.SettingType.CHECKBOX && setting.name.equals("Outline")) {
                            setting.checkValue = instance.outline;
                        } else if (setting.type == ModuleSettings.SettingType.COLOR && setting.name.equals("Outline Color")) {
                            setting.colorValue = instance.outlineColor;
                        } else if (setting.type == ModuleSettings.SettingType.SLIDER && setting.name.equals("Scale")) {
                            setting.sliderValue = instance.scale;
                        } else {
                            return false;
                        }
                        return true;
                    }
                }
            );
    }
}
