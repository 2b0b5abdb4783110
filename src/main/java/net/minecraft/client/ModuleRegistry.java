/*
 * The list of every module of the client. Two kinds of entry are kept. Registered modules come
 * from each feature's createRegistration (and from the two tortaren modules): the registry owns
 * their state, toggle, settings and key bindings, so ModuleButton asks it first. Built-in modules
 * are the names ModuleButton handles itself through its fixed chain; the registry only knows
 * their category (for the click GUI listing) and how to read and write their enabled flag (for
 * ClientConfig). getEnabledState and toggle therefore answer for registered names only.
 */
package net.minecraft.client;

import com.tortaren.client.config.Setting;
import com.tortaren.client.module.AbstractModule;
import com.tortaren.client.module.type.EntityCullingModule;
import com.tortaren.client.module.type.PvpPerfModule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.milltina.music.MusicModule;
import net.minecraft.client.milltina.pixiv.PixivModule;
import net.minecraft.client.milltina.web.VisionWeb;
import net.minecraft.client.milltina.youtube.YtModule;
import net.minecraft.client.modules.EntityFireModule;
import net.minecraft.client.modules.HitColorModule;
import net.minecraft.client.modules.OnHitParticlesModule;
import net.minecraft.client.modules.ProjectileTrailModule;

public class ModuleRegistry {

    public interface BooleanGetter { boolean get(); }
    public interface BooleanSetter { void set(boolean value); }
    public interface IntGetter { int get(); }
    public interface IntSetter { void set(int value); }
    public interface Callback { void run(); }
    @SuppressWarnings("rawtypes")
    public interface SettingFactory { void addSettings(List settings); }
    /** Returns true when the setting belongs to the handler and was handled. */
    public interface SettingHandler { boolean handle(ModuleSettings.Setting setting); }

    /**
     * One registered module, built with chained calls. settingHandlers takes the handler that
     * copies a setting into the module first and the one that copies the module back into the
     * setting second.
     */
    public static class RegisteredModule {
        public final String name;
        public final String category;
        private BooleanGetter getter;
        private BooleanSetter setter;
        private Callback toggle;
        private Callback clientTick;
        private SettingFactory factory;
        private SettingHandler applyHandler;
        private SettingHandler syncHandler;
        private boolean persistEnabled = true;
        private final List<Bind> binds = new ArrayList<Bind>();

        public RegisteredModule(String name, String category) {
            this.name = name;
            this.category = category;
        }

        public RegisteredModule state(BooleanGetter getter, BooleanSetter setter) {
            this.getter = getter;
            this.setter = setter;
            return this;
        }

        public RegisteredModule toggle(Callback toggle) {
            this.toggle = toggle;
            return this;
        }

        public RegisteredModule clientTick(Callback tick) {
            this.clientTick = tick;
            return this;
        }

        public RegisteredModule settingFactory(SettingFactory factory) {
            this.factory = factory;
            return this;
        }

        public RegisteredModule settingHandlers(SettingHandler... handlers) {
            this.applyHandler = handlers.length > 0 ? handlers[0] : null;
            this.syncHandler = handlers.length > 1 ? handlers[1] : null;
            return this;
        }

        /** false keeps the enabled state out of the config file. */
        public RegisteredModule persistEnabled(boolean persist) {
            this.persistEnabled = persist;
            return this;
        }

        /** Adds a key-bind setting named settingName whose key code lives behind getter/setter. */
        public RegisteredModule bindSetting(String settingName, int defaultKey, IntGetter getter, IntSetter setter) {
            this.binds.add(new Bind(settingName, defaultKey, getter, setter));
            return this;
        }

        public boolean isEnabled() {
            return getter != null && getter.get();
        }

        public boolean persistsEnabled() {
            return persistEnabled && setter != null;
        }

        public void setEnabled(boolean enabled) {
            if (setter != null) setter.set(enabled);
        }

        private Bind bind(String settingName) {
            for (Bind b : binds) if (b.name.equals(settingName)) return b;
            return null;
        }
    }

    private static class Bind {
        final String name;
        final int defaultKey;
        final IntGetter getter;
        final IntSetter setter;

        Bind(String name, int defaultKey, IntGetter getter, IntSetter setter) {
            this.name = name;
            this.defaultKey = defaultKey;
            this.getter = getter;
            this.setter = setter;
        }
    }

    /** A module ModuleButton handles by name: its category and its enabled flag. */
    public static class BuiltinModule {
        public final String name;
        public final String category;
        private final BooleanGetter getter;
        private final BooleanSetter setter;

        BuiltinModule(String name, String category, BooleanGetter getter, BooleanSetter setter) {
            this.name = name;
            this.category = category;
            this.getter = getter;
            this.setter = setter;
        }

        public boolean isEnabled() { return getter.get(); }
        public void setEnabled(boolean enabled) { setter.set(enabled); }
    }

    /** The two render-cost modules; created here because nothing else creates them. */
    public static final EntityCullingModule ENTITY_CULLING = new EntityCullingModule();
    public static final PvpPerfModule PVP_PERF = new PvpPerfModule();

    private static final Map<String, RegisteredModule> registered = new LinkedHashMap<String, RegisteredModule>();
    private static final Map<String, BuiltinModule> builtins = new LinkedHashMap<String, BuiltinModule>();
    private static boolean initialized;

    public static synchronized void ensureInitialized() {
        if (initialized) return;
        initialized = true;
        registerBuiltins();
        register(MentionSoundModule.createRegistration());
        register(ArrowHitSoundModule.createRegistration());
        register(IDSpoofModule.createRegistration());
        register(SaturationModule.createRegistration());
        register(ArtSky.createRegistration());
        register(VisionClickGui.createRegistration());
        register(VisionWeb.createRegistration());
        register(MusicModule.createRegistration());
        register(PixivModule.createRegistration());
        register(YtModule.createRegistration());
        register(armorHud());
        register(fromAbstract(ENTITY_CULLING, "VISUALS"));
        register(fromAbstract(PVP_PERF, "VISUALS"));
    }

    private static void register(RegisteredModule module) {
        if (module != null) registered.put(module.name, module);
    }

    private static RegisteredModule find(String name) {
        ensureInitialized();
        return name == null ? null : registered.get(name);
    }

    public static List<RegisteredModule> getRegisteredModules() {
        ensureInitialized();
        return new ArrayList<RegisteredModule>(registered.values());
    }

    public static List<BuiltinModule> getBuiltinModules() {
        ensureInitialized();
        return new ArrayList<BuiltinModule>(builtins.values());
    }

    /**
     * Names of every module in the category (built-in ones first, then registered ones), in the
     * order they were added. Unknown categories give an empty list.
     */
    public static List<String> getModuleNamesForCategory(String category) {
        ensureInitialized();
        List<String> names = new ArrayList<String>();
        for (BuiltinModule m : builtins.values()) {
            if (m.category.equalsIgnoreCase(category)) names.add(m.name);
        }
        for (RegisteredModule m : registered.values()) {
            if (m.category.equalsIgnoreCase(category)) names.add(m.name);
        }
        return names;
    }

    /** null when the name is not a registered module. */
    public static Boolean getEnabledState(String name) {
        RegisteredModule m = find(name);
        return m == null ? null : Boolean.valueOf(m.isEnabled());
    }

    /** Runs the module's toggle; false when the name is not registered. */
    public static boolean toggle(String name) {
        RegisteredModule m = find(name);
        if (m == null) return false;
        if (m.toggle != null) m.toggle.run();
        else if (m.setter != null) m.setter.set(!m.isEnabled());
        return true;
    }

    /** Appends every registered module's settings, then one key-bind setting per binding. */
    @SuppressWarnings("unchecked")
    public static void addRegisteredSettings(List<ModuleSettings.Setting> settings) {
        ensureInitialized();
        for (RegisteredModule m : registered.values()) {
            int from = settings.size();
            if (m.factory != null) m.factory.addSettings(settings);
            for (Bind b : m.binds) settings.add(new ModuleSettings.Setting(m.name, b.name, b.defaultKey));
            for (int i = from; i < settings.size(); i++) syncSetting(settings.get(i));
        }
    }

    /**
     * Copies a setting of a registered module into the module through its binding or its first
     * handler. True when one of them took the setting; settings they do not know (for example the
     * built-in settings of ArmorHUD) are left to ModuleButton.
     */
    public static boolean applySetting(ModuleSettings.Setting setting) {
        RegisteredModule m = find(setting.parentModule);
        if (m == null) return false;
        Bind b = setting.type == ModuleSettings.SettingType.BIND ? m.bind(setting.name) : null;
        boolean handled;
        if (b != null) {
            b.setter.set(setting.keyCode);
            handled = true;
        } else {
            handled = m.applyHandler != null && m.applyHandler.handle(setting);
        }
        if (handled) ClientConfig.saveConfig();
        return handled;
    }

    /** Copies a registered module's current value into its setting; true when it was copied. */
    public static boolean syncSetting(ModuleSettings.Setting setting) {
        RegisteredModule m = find(setting.parentModule);
        if (m == null) return false;
        Bind b = setting.type == ModuleSettings.SettingType.BIND ? m.bind(setting.name) : null;
        if (b != null) {
            if (!setting.isListening) setting.keyCode = b.getter.get();
            return true;
        }
        return m.syncHandler != null && m.syncHandler.handle(setting);
    }

    /** Runs the clientTick callback of every registered module; the game calls it once per tick. */
    public static void onClientTick() {
        ensureInitialized();
        for (RegisteredModule m : registered.values()) {
            if (m.clientTick == null) continue;
            try {
                m.clientTick.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        Sprint.instance.onTick();
        FullBright.instance.onTick();
        FreeLook.instance.onTick();
    }

    /**
     * ArmorHUD has its settings, editor and row label but no branch in ModuleButton's on/off
     * chain, so the registry holds its state; its settings stay with ModuleButton.
     */
    private static RegisteredModule armorHud() {
        return new RegisteredModule("ArmorHUD", "HUD")
                .state(() -> ArmorHUDModule.instance.isEnabled, v -> ArmorHUDModule.instance.isEnabled = v)
                .toggle(() -> ArmorHUDModule.instance.isEnabled = !ArmorHUDModule.instance.isEnabled);
    }

    // ==================== tortaren modules ====================

    /**
     * Lists a tortaren module: Float settings with bounds become sliders, Boolean ones checkboxes.
     * A module that is not editable keeps its state; an editable one is switched through
     * setDefaultState, its only state setter.
     */
    private static RegisteredModule fromAbstract(final AbstractModule module, String category) {
        final String name = module.getName();
        return new RegisteredModule(name, category)
                .state(new BooleanGetter() {
                    public boolean get() { return module.isEnabled(); }
                }, new BooleanSetter() {
                    public void set(boolean v) { if (module.isEditable) module.setDefaultState(v); }
                })
                .toggle(new Callback() {
                    public void run() { if (module.isEditable) module.setDefaultState(!module.isEnabled()); }
                })
                .persistEnabled(module.isEditable)
                .settingFactory(new SettingFactory() {
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    public void addSettings(List settings) {
                        for (Setting s : module.getSettingsList()) {
                            Object v = s.getValue();
                            if (v instanceof Boolean) {
                                settings.add(new ModuleSettings.Setting(name, s.getLabel(), ((Boolean) v).booleanValue()));
                            } else if (v instanceof Number && s.getMinimumValue() != null && s.getMaximumValue() != null) {
                                double min = s.getMinimumValue().doubleValue();
                                double max = s.getMaximumValue().doubleValue();
                                double step = max - min > 20 ? 1.0 : 0.05;
                                settings.add(new ModuleSettings.Setting(name, s.getLabel(), ((Number) v).doubleValue(), min, max, step));
                            }
                        }
                    }
                })
                .settingHandlers(new SettingHandler() {
                    public boolean handle(ModuleSettings.Setting setting) {
                        Setting s = abstractSetting(module, setting.name);
                        if (s == null) return false;
                        if (setting.type == ModuleSettings.SettingType.CHECKBOX) s.setValue(Boolean.valueOf(setting.checkValue));
                        else if (setting.type == ModuleSettings.SettingType.SLIDER) s.setValue(Float.valueOf((float) setting.sliderValue));
                        else return false;
                        return true;
                    }
                }, new SettingHandler() {
                    public boolean handle(ModuleSettings.Setting setting) {
                        Setting s = abstractSetting(module, setting.name);
                        if (s == null) return false;
                        Object v = s.getValue();
                        if (setting.type == ModuleSettings.SettingType.CHECKBOX && v instanceof Boolean) setting.checkValue = ((Boolean) v).booleanValue();
                        else if (setting.type == ModuleSettings.SettingType.SLIDER && v instanceof Number) setting.sliderValue = ((Number) v).doubleValue();
                        else return false;
                        return true;
                    }
                });
    }

    private static Setting abstractSetting(AbstractModule module, String label) {
        for (Setting s : module.getSettingsList()) if (s.getLabel().equals(label)) return s;
        return null;
    }

    // ==================== built-in modules ====================

    private static void builtin(String name, String category, BooleanGetter getter, BooleanSetter setter) {
        builtins.put(name, new BuiltinModule(name, category, getter, setter));
    }

    /** setEnabled runs the module's onEnable/onDisable, so a loaded state takes effect. */
    private static void builtin(String name, Module module) {
        builtin(name, module.getCategory().name(), () -> module.isEnabled, v -> module.setEnabled(v));
    }

    /**
     * The names and flags are the ones ModuleButton.isEnabled reads. Modules that extend Module
     * keep the category they give themselves.
     */
    private static void registerBuiltins() {
        // VISUALS
        builtin("RemoveEnchantGlint", "VISUALS", () -> EnchantGlintModule.isEnabled, v -> EnchantGlintModule.isEnabled = v);
        builtin("ItemScale", "VISUALS", () -> ItemScale.instance.isEnabled, v -> ItemScale.instance.isEnabled = v);
        builtin("ItemPhysics", "VISUALS", () -> ItemPhysics.instance.isEnabled, v -> ItemPhysics.instance.isEnabled = v);
        builtin("FishingLine", "VISUALS", () -> FishingLine.instance.isEnabled, v -> FishingLine.instance.isEnabled = v);
        builtin("PlayerHide", "VISUALS", () -> PlayerHideModule.instance.isEnabled, v -> PlayerHideModule.instance.isEnabled = v);
        builtin("NoViewBobbing", "VISUALS", () -> NoViewBobbing.instance.isEnabled, v -> NoViewBobbing.instance.isEnabled = v);
        builtin("HitColor", "VISUALS", () -> HitColorModule.instance.isEnabled, v -> HitColorModule.instance.isEnabled = v);
        builtin("OnHitParticles", OnHitParticlesModule.instance);
        builtin("FogEffect", FogEffect.instance);
        builtin("FreeLook", FreeLook.instance);
        builtin("ClearGlass", ClearGlass.instance);
        builtin("FullBright", FullBright.instance);
        builtin("FontStyle", FontStyle.instance);
        builtin("Nametags", "VISUALS", () -> Nametags.instance.isEnabled, v -> Nametags.instance.isEnabled = v);
        builtin("Particles", "VISUALS", () -> ParticleModule.isEnabled, v -> ParticleModule.isEnabled = v);
        builtin("MotionBlur", "VISUALS", () -> MotionBlur.instance.isEnabled, v -> MotionBlur.instance.isEnabled = v);
        builtin("BlockOverlay", "VISUALS", () -> Minecraft.BLOCK_OVERLAY, v -> Minecraft.BLOCK_OVERLAY = v);
        builtin("FixedGrassColor", "VISUALS", () -> Minecraft.FIXED_GRASS_COLOR, v -> Minecraft.FIXED_GRASS_COLOR = v);
        builtin("Weather", "VISUALS", () -> WeatherModule.isEnabled, v -> WeatherModule.isEnabled = v);
        builtin("KillEffect", "VISUALS", () -> Minecraft.KILL_EFFECT_TYPE > 0,
                v -> Minecraft.KILL_EFFECT_TYPE = v ? Math.max(1, Minecraft.KILL_EFFECT_TYPE) : 0);
        builtin("GuiBlur", "VISUALS", () -> Minecraft.GUI_BLUR, v -> Minecraft.GUI_BLUR = v);
        builtin("TimeChange", "VISUALS", () -> Minecraft.CUSTOM_TIME != -1L,
                v -> Minecraft.CUSTOM_TIME = v ? (Minecraft.CUSTOM_TIME != -1L ? Minecraft.CUSTOM_TIME : 6000L) : -1L);
        builtin("Crosshair", Crosshair.instance);
        builtin("ValuableItems", ValuableItemsModule.instance);
        builtin("NoFire", EntityFireModule.instance);
        builtin("ProjectileTrail", ProjectileTrailModule.instance);
        builtin("BlockTextureMod", BlockTextureMod.instance);
        builtin("ShinyPots", "VISUALS", () -> ShinyPotsModule.instance.isEnabled, v -> ShinyPotsModule.instance.isEnabled = v);
        builtin("ShinyItem", "VISUALS", () -> ShinyItemModule.instance.isEnabled, v -> ShinyItemModule.instance.isEnabled = v);
        builtin("ShinyTools", "VISUALS", () -> ShinyToolsModule.instance.isEnabled, v -> ShinyToolsModule.instance.isEnabled = v);
        builtin("EntityShadow", EntityShadowModule.instance);
        builtin("LeftHanded", LeftHandedModule.instance);
        builtin("SlimArms", SlimArmsModule.instance);
        builtin("NoHurtCam", NoHurtCam.instance);
        builtin("NoBlockParticles", "VISUALS", () -> NoBlockParticlesModule.instance.isEnabled, v -> NoBlockParticlesModule.instance.isEnabled = v);
        builtin("ClearAllBlocks", ClearAllBlocks.instance);
        builtin("DebugBoxes", "VISUALS", () -> DebugBoxesModule.isEnabled, v -> DebugBoxesModule.isEnabled = v);
        builtin("SpecialBlockOutline", "VISUALS", () -> SpecialBlockOutlineModule.isEnabled, v -> SpecialBlockOutlineModule.isEnabled = v);
        builtin("FishHookHitbox", "VISUALS", () -> FishHookHitboxModule.isEnabled, v -> FishHookHitboxModule.isEnabled = v);
        // HUD
        builtin("FPS", "HUD", () -> FPSModule.instance.isEnabled, v -> FPSModule.instance.isEnabled = v);
        builtin("CPS", "HUD", () -> CPSModule.isEnabled, v -> CPSModule.isEnabled = v);
        builtin("Clock", "HUD", () -> ClockModule.isEnabled, v -> ClockModule.isEnabled = v);
        builtin("KeyStrokes", "HUD", () -> KeyStrokesModule.isEnabled, v -> KeyStrokesModule.isEnabled = v);
        builtin("StatusHUD", "HUD", () -> StatusHUD.isEnabled, v -> StatusHUD.isEnabled = v);
        builtin("ArrayList", "HUD", () -> ArrayListModule.instance.isEnabled, v -> ArrayListModule.instance.isEnabled = v);
        builtin("ArmorStatus", "HUD", () -> ArmorStatusModule.instance.isEnabled, v -> ArmorStatusModule.instance.isEnabled = v);
        builtin("PotionCounter", "HUD", () -> PotionCounterModule.instance.isEnabled, v -> PotionCounterModule.instance.isEnabled = v);
        builtin("EnemyGapple", "HUD", () -> EnemyGappleCounterModule.instance.isEnabled, v -> EnemyGappleCounterModule.instance.isEnabled = v);
        builtin("MushroomSoupCounter", "HUD", () -> MushroomSoupCounterModule.instance.isEnabled, v -> MushroomSoupCounterModule.instance.isEnabled = v);
        builtin("PackDisplay", "HUD", () -> PackDisplayModule.instance.isEnabled, v -> PackDisplayModule.instance.isEnabled = v);
        builtin("Address", "HUD", () -> AddressModule.instance.isEnabled, v -> AddressModule.instance.isEnabled = v);
        builtin("scoreboard", "HUD", () -> ScoreboardModule.isScoreboardVisible, v -> ScoreboardModule.isScoreboardVisible = v);
        builtin("Chat", "HUD", () -> Chat.instance.isEnabled, v -> Chat.instance.isEnabled = v);
        builtin("HideChatBG", "HUD", () -> HideChatBGModule.isEnabled, v -> HideChatBGModule.isEnabled = v);
        builtin("HideArmorBar", HideArmorBar.instance);
        // MISC
        builtin("Sprint", Sprint.instance);
        builtin("AutoText", "MISC", () -> AutoTextModule.isEnabled, v -> AutoTextModule.isEnabled = v);
        builtin("Repeater", "MISC", () -> RepeatModule.isEnabled, v -> RepeatModule.isEnabled = v);
        builtin("ChatLogger", ChatLoggerModule.instance);
        builtin("ChatCopy", ChatCopy.instance);
        builtin("RawInput", "MISC", () -> RawInputModule.instance.isEnabled, v -> RawInputModule.instance.isEnabled = v);
        builtin("AutoFF", "MISC", () -> AutoFFModule.instance.isEnabled, v -> AutoFFModule.instance.isEnabled = v);
        builtin("AutoRod", "MISC", () -> AutoRodModule.instance.isEnabled, v -> AutoRodModule.instance.isEnabled = v);
        builtin("AutoMessage", "MISC", () -> AutoMessageModule.instance.isEnabled, v -> AutoMessageModule.instance.isEnabled = v);
        builtin("AutoPing", "MISC", () -> AutoPingModule.instance.isEnabled, v -> AutoPingModule.instance.isEnabled = v);
        builtin("BlockSound", "MISC", () -> Minecraft.BLOCK_SOUND, v -> Minecraft.BLOCK_SOUND = v);
        builtin("SaveKeys", "MISC", () -> Minecraft.SAVE_KEYS, v -> Minecraft.SAVE_KEYS = v);
        builtin("NoBreakDelay", "MISC", () -> Minecraft.NO_BREAK_DELAY, v -> Minecraft.NO_BREAK_DELAY = v);
        builtin("NameSpoof", "MISC", () -> Minecraft.isNameSpoofEnabled, v -> Minecraft.isNameSpoofEnabled = v);
        builtin("ModuleTooltips", "MISC", () -> Minecraft.MODULE_TOOLTIPS, v -> Minecraft.MODULE_TOOLTIPS = v);
    }
}
