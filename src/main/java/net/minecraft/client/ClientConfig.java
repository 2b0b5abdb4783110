/*
 * Saves and loads the client's state as a plain text file of "key:value" lines in the game
 * directory (CONFIG_FILE_NAME). The keys are:
 *   ModuleEnabled_<module>           on/off of every module the registry lists
 *   Setting_<module>_<setting>       checkbox, slider, mode and text settings
 *   Bind_<module>_<setting>          key-bind settings (key code)
 *   Color_<module>_<setting>         colour settings (packed int)
 *   <module>_X, <module>_Y           HUD positions; FreeLook_Key; the click GUI layout keys
 *   Cosmetic_<slot>, Cosmetic_favorites, Cosmetic_recent   what the player wears (CosmeticsManager)
 * Loading sets only the keys the file holds, so a file read after another overrides just what it
 * names. While a load runs, saveConfig does nothing, so the setters it drives cannot write a
 * half-loaded file.
 */
package net.minecraft.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.milltina.web.WebCommand;
import net.minecraft.client.milltina.ModelCosmetics;

public class ClientConfig {
    public static final String CONFIG_FILE_NAME = "client_config.cfg";

    /**
     * A screen to open on the next client tick; set by code that runs while another screen is
     * still closing (chat commands, toggles). The game loop shows and clears it.
     */
    public static GuiScreen pendingGui;

    private static boolean loading;

    /** Name of the row object used to reach ModuleButton's setting code. */
    private static final String BRIDGE_NAME = "_CONFIG_BRIDGE_";

    public static File getConfigFile() {
        return new File(Minecraft.getMinecraft().mcDataDir, CONFIG_FILE_NAME);
    }

    /** Writes the live state to the config file. */
    public static void saveConfig() {
        if (loading) return;
        try {
            saveConfigToFile(getConfigFile());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void saveConfigToFile(File file) throws IOException {
        Map<String, String> values = collect();
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory()) dir.mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                w.write(e.getKey() + ":" + escape(e.getValue()) + "\n");
            }
        }
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Applies every key the file holds; a missing file changes nothing. Read errors are printed.
     */
    public static synchronized void loadConfigFromFile(File file) {
        ensureSettings();
        if (file == null || !file.isFile()) return;
        Map<String, String> values = new LinkedHashMap<String, String>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon <= 0 || line.startsWith("#")) continue;
                values.put(line.substring(0, colon), unescape(line.substring(colon + 1)));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        loading = true;
        try {
            apply(values);
        } finally {
            loading = false;
        }
    }

    // ==================== collecting ====================

    private static Map<String, String> collect() {
        ensureSettings();
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (ModuleRegistry.BuiltinModule m : ModuleRegistry.getBuiltinModules()) {
            out.put("ModuleEnabled_" + m.name, String.valueOf(m.isEnabled()));
        }
        for (ModuleRegistry.RegisteredModule m : ModuleRegistry.getRegisteredModules()) {
            if (m.persistsEnabled()) out.put("ModuleEnabled_" + m.name, String.valueOf(m.isEnabled()));
        }

        ModuleButton bridge = new ModuleButton(BRIDGE_NAME, null, 0, false);
        for (ModuleSettings.Setting s : new ArrayList<ModuleSettings.Setting>(ModuleSettings.settings)) {
            if (s.type == ModuleSettings.SettingType.ACTION) continue;
            // Brings the setting up to date with its module (commands change modules directly).
            bridge.syncSettingForExternalGui(s);
            String key = settingKey(s);
            switch (s.type) {
                case CHECKBOX: out.put(key, String.valueOf(s.checkValue)); break;
                case SLIDER: out.put(key, String.valueOf(s.sliderValue)); break;
                case MODE: if (s.currentMode != null) out.put(key, s.currentMode); break;
                case TEXT: out.put(key, s.textValue == null ? "" : s.textValue); break;
                case BIND: out.put(key, String.valueOf(s.keyCode)); break;
                case COLOR: out.put(key, String.valueOf(s.colorValue)); break;
                default: break;
            }
        }

        for (Position p : positions()) {
            out.put(p.name + "_X", String.valueOf(p.getX()));
            out.put(p.name + "_Y", String.valueOf(p.getY()));
        }
        out.put("scoreboard_AnchorRight", String.valueOf(SidebarRenderer.instance.anchorRight));
        out.put("FreeLook_Key", String.valueOf(FreeLook.instance.keyCode));
        out.put("Web_PixivKey", String.valueOf(WebCommand.bindKey));
        out.put("Web_Window", WebCommand.windowLeft + "," + WebCommand.windowTop + "," + WebCommand.windowWidth + "," + WebCommand.windowHeight);
        out.put("Cosmetic_cape", CosmeticsManager.getCapePreference());
        for (ModelCosmetics.Slot slot : ModelCosmetics.Slot.values()) {
            out.put("Cosmetic_" + slot.field, CosmeticsManager.getPreference(slot));
        }
        out.put("Cosmetic_favorites", CosmeticsManager.joinFavoriteCapes());
        out.put("Cosmetic_recent", CosmeticsManager.joinRecentCapes());
        GuiClickUI.saveLayoutValues(out);
        ScoreboardModule.saveConfig();
        return out;
    }

    // ==================== applying ====================

    private static void apply(Map<String, String> values) {
        // Settings first: some of them (KillEffect Type, TimeChange Time) write the same fields
        // the on/off state lives in, so the saved states are applied after them.
        ModuleButton bridge = new ModuleButton(BRIDGE_NAME, null, 0, false);
        for (ModuleSettings.Setting s : new ArrayList<ModuleSettings.Setting>(ModuleSettings.settings)) {
            if (s.type == ModuleSettings.SettingType.ACTION) continue;
            String v = values.get(settingKey(s));
            if (v == null) continue;
            try {
                if (!readSetting(s, v, bridge)) continue;
                bridge.applySettingForExternalGui(s);
            } catch (RuntimeException e) {
                System.err.println("Config: cannot apply " + settingKey(s) + ": " + e);
            }
        }
        // BlockOverlay's Custom Color is applied after its Color and switches chroma off.
        if ("Chroma".equals(values.get("Setting_BlockOverlay_Color"))) Minecraft.BO_CHROMA = true;

        for (ModuleRegistry.BuiltinModule m : ModuleRegistry.getBuiltinModules()) {
            String v = values.get("ModuleEnabled_" + m.name);
            if (v == null) continue;
            try {
                m.setEnabled(Boolean.parseBoolean(v.trim()));
            } catch (RuntimeException e) {
                System.err.println("Config: cannot switch " + m.name + ": " + e);
            }
        }
        for (ModuleRegistry.RegisteredModule m : ModuleRegistry.getRegisteredModules()) {
            String v = values.get("ModuleEnabled_" + m.name);
            if (v != null && m.persistsEnabled()) m.setEnabled(Boolean.parseBoolean(v.trim()));
        }

        for (Position p : positions()) {
            Integer x = parseInt(values.get(p.name + "_X"));
            Integer y = parseInt(values.get(p.name + "_Y"));
            if (x != null && y != null) p.set(x, y);
        }
        String anchor = values.get("scoreboard_AnchorRight");
        if (anchor != null) SidebarRenderer.instance.anchorRight = Boolean.parseBoolean(anchor.trim());
        Integer freeLook = parseInt(values.get("FreeLook_Key"));
        if (freeLook != null) FreeLook.instance.keyCode = freeLook;
        Integer webKey = parseInt(values.get("Web_PixivKey"));
        if (webKey != null) WebCommand.bindKey = webKey;
        String[] window = values.containsKey("Web_Window") ? values.get("Web_Window").split(",") : new String[0];
        if (window.length == 4) {
            Integer left = parseInt(window[0]), top = parseInt(window[1]), width = parseInt(window[2]), height = parseInt(window[3]);
            if (left != null && top != null && width != null && height != null) {
                WebCommand.windowLeft = left;
                WebCommand.windowTop = top;
                WebCommand.windowWidth = width;
                WebCommand.windowHeight = height;
            }
        }

        if (values.containsKey("Cosmetic_cape")) CosmeticsManager.applyCapePreference(values.get("Cosmetic_cape").trim());
        for (ModelCosmetics.Slot slot : ModelCosmetics.Slot.values()) {
            String v = values.get("Cosmetic_" + slot.field);
            if (v != null) CosmeticsManager.applyPreference(slot.field, v);
        }
        if (values.containsKey("Cosmetic_favorites")) CosmeticsManager.applyFavoriteCapes(values.get("Cosmetic_favorites"));
        if (values.containsKey("Cosmetic_recent")) CosmeticsManager.applyRecentCapes(values.get("Cosmetic_recent"));

        for (Map.Entry<String, String> e : values.entrySet()) {
            GuiClickUI.loadLayoutValue(e.getKey(), e.getValue());
        }
        ScoreboardModule.loadConfig();
    }

    /** Puts the stored text into the setting; false when the text does not fit its type. */
    private static boolean readSetting(ModuleSettings.Setting s, String v, ModuleButton bridge) {
        switch (s.type) {
            case CHECKBOX:
                s.checkValue = Boolean.parseBoolean(v.trim());
                return true;
            case SLIDER: {
                Double d = parseDouble(v);
                if (d == null) return false;
                s.sliderValue = d;
                return true;
            }
            case MODE:
                s.currentMode = v;
                if (s.modes != null) s.modeIndex = s.modes.indexOf(v);
                return true;
            case TEXT:
                s.textValue = v;
                return true;
            case BIND: {
                Integer k = parseInt(v);
                if (k == null) return false;
                s.keyCode = k;
                return true;
            }
            case COLOR: {
                Integer c = parseInt(v);
                if (c == null) return false;
                bridge.setColorSettingValueForExternalGui(s, c);
                s.colorValue = c;
                return true;
            }
            default:
                return false;
        }
    }

    private static void ensureSettings() {
        ModuleRegistry.ensureInitialized();
        if (ModuleSettings.settings == null || ModuleSettings.settings.isEmpty()) ModuleSettings.init();
    }

    private static String settingKey(ModuleSettings.Setting s) {
        String prefix = s.type == ModuleSettings.SettingType.BIND ? "Bind_"
                : s.type == ModuleSettings.SettingType.COLOR ? "Color_" : "Setting_";
        return prefix + s.parentModule + "_" + s.name;
    }

    // ==================== HUD positions ====================

    private interface IntRead { int get(); }
    private interface IntPairWrite { void set(int x, int y); }

    private static final class Position {
        final String name;
        final IntRead x;
        final IntRead y;
        final IntPairWrite write;

        Position(String name, IntRead x, IntRead y, IntPairWrite write) {
            this.name = name;
            this.x = x;
            this.y = y;
            this.write = write;
        }

        int getX() { return x.get(); }
        int getY() { return y.get(); }
        void set(int nx, int ny) { write.set(nx, ny); }
    }

    /** The HUD elements whose position the HUD editors move. */
    private static List<Position> positions() {
        List<Position> list = new ArrayList<Position>();
        list.add(new Position("FPS", () -> FPSModule.instance.posX, () -> FPSModule.instance.posY,
                (x, y) -> { FPSModule.instance.posX = x; FPSModule.instance.posY = y; }));
        list.add(new Position("CPS", () -> CPSModule.posX, () -> CPSModule.posY,
                (x, y) -> { CPSModule.posX = x; CPSModule.posY = y; }));
        list.add(new Position("Clock", () -> ClockModule.posX, () -> ClockModule.posY,
                (x, y) -> { ClockModule.posX = x; ClockModule.posY = y; }));
        list.add(new Position("KeyStrokes", () -> KeyStrokesModule.posX, () -> KeyStrokesModule.posY,
                (x, y) -> { KeyStrokesModule.posX = x; KeyStrokesModule.posY = y; }));
        list.add(new Position("StatusHUD", () -> StatusHUD.posX, () -> StatusHUD.posY,
                (x, y) -> { StatusHUD.posX = x; StatusHUD.posY = y; }));
        list.add(new Position("ArrayList", () -> ArrayListModule.instance.posX, () -> ArrayListModule.instance.posY,
                (x, y) -> { ArrayListModule.instance.posX = x; ArrayListModule.instance.posY = y; }));
        list.add(new Position("ArmorStatus", () -> ArmorStatusModule.instance.posX, () -> ArmorStatusModule.instance.posY,
                (x, y) -> { ArmorStatusModule.instance.posX = x; ArmorStatusModule.instance.posY = y; }));
        list.add(new Position("ArmorHUD", () -> ArmorHUDModule.instance.posX, () -> ArmorHUDModule.instance.posY,
                (x, y) -> { ArmorHUDModule.instance.posX = x; ArmorHUDModule.instance.posY = y; }));
        list.add(new Position("PotionCounter", () -> PotionCounterModule.instance.posX, () -> PotionCounterModule.instance.posY,
                (x, y) -> { PotionCounterModule.instance.posX = x; PotionCounterModule.instance.posY = y; }));
        list.add(new Position("MushroomSoupCounter", () -> MushroomSoupCounterModule.instance.posX, () -> MushroomSoupCounterModule.instance.posY,
                (x, y) -> { MushroomSoupCounterModule.instance.posX = x; MushroomSoupCounterModule.instance.posY = y; }));
        list.add(new Position("EnemyGapple", () -> EnemyGappleCounterModule.instance.posX, () -> EnemyGappleCounterModule.instance.posY,
                (x, y) -> { EnemyGappleCounterModule.instance.posX = x; EnemyGappleCounterModule.instance.posY = y; }));
        list.add(new Position("Saturation", () -> SaturationModule.instance.posX, () -> SaturationModule.instance.posY,
                (x, y) -> { SaturationModule.instance.posX = x; SaturationModule.instance.posY = y; }));
        list.add(new Position("PackDisplay", () -> PackDisplayModule.instance.posX, () -> PackDisplayModule.instance.posY,
                (x, y) -> { PackDisplayModule.instance.posX = x; PackDisplayModule.instance.posY = y; }));
        list.add(new Position("scoreboard", () -> SidebarRenderer.instance.posX, () -> SidebarRenderer.instance.posY,
                (x, y) -> { SidebarRenderer.instance.posX = x; SidebarRenderer.instance.posY = y; }));
        list.add(new Position("Address", () -> AddressModule.instance.posX, () -> AddressModule.instance.posY,
                (x, y) -> { AddressModule.instance.posX = x; AddressModule.instance.posY = y; }));
        return list;
    }

    // ==================== text helpers ====================

    /** Keeps each value on one line: backslash and line breaks are escaped. */
    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static Integer parseInt(String s) {
        if (s == null) return null;
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Double parseDouble(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
