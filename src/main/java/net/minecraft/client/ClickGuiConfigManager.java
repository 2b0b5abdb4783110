/*
 * Saves, lists, loads and deletes named click GUI configurations, each stored as a filtered copy
 * of the full client config in a folder under the game data directory. Saving dumps the live
 * config to a temporary file through ClientConfig, then copies it to the target file under a
 * "ConfigName:" header while dropping panel-layout, cape, tooltip and help-website keys. The first
 * capture in a session writes the live config the same way as a default file. Loading applies that
 * default before the named file, and reset or delete applies the default alone. The typed name,
 * the selection and the capture flag are static state shared by every caller.
 */
package net.minecraft.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lwjgl.input.Keyboard;

public class ClickGuiConfigManager
{
    private static final String CONFIG_DIR_NAME = "clickgui_configs";
    private static final String CONFIG_EXT = ".cfg";
    /**
     * Both reserved names are skipped when listing: the default by exact match, the snapshot
     * because it lacks the ".cfg" extension.
     */
    private static final String DEFAULT_FILE_NAME = "__default.cfg";
    private static final String SNAPSHOT_FILE_NAME = "__snapshot.tmp";
    private static final int MAX_NAME_LENGTH = 32;

    /**
     * Text in the name field, kept to MAX_NAME_LENGTH characters of the allowed set while typing.
     */
    private static String inputName = "";
    private static String selectedName = "";
    private static boolean inputFocused = false;
    /**
     * Set only after a default file is written, so a failed capture is retried on the next save,
     * load or reset.
     */
    private static boolean defaultCaptured = false;

    public static void captureDefaultState()
    {
        // Runs once per session, so the default reflects the config as it stood at the first
        // capture, not later edits.
        if (defaultCaptured) return;

        try
        {
            File dir = getConfigDir();
            ensureDir(dir);
            File snapshot = new File(dir, "__default_snapshot.tmp");
            ClientConfig.saveConfigToFile(snapshot);
            writeFilteredConfig(snapshot, getDefaultFile(), "default");
            snapshot.delete();
            defaultCaptured = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first line of each ".cfg" file for its display name, drops duplicates, sorts
     * case-insensitively, and clears the selection if its name no longer appears.
     */
    public static List<String> getConfigNames()
    {
        List<String> names = new ArrayList<String>();
        File dir = getConfigDir();
        File[] files = dir.listFiles();
        if (files == null) return names;

        for (int i = 0; i < files.length; ++i)
        {
            File file = files[i];
            String filename = file.getName();
            if (!file.isFile() || !filename.endsWith(CONFIG_EXT)) continue;
            if (DEFAULT_FILE_NAME.equals(filename)) continue;

            String name = readDisplayName(file);
            if (name != null && name.length() > 0 && !names.contains(name))
            {
                names.add(name);
            }
        }

        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);

        if (selectedName.length() > 0 && !names.contains(selectedName))
        {
            selectedName = "";
        }

        return names;
    }

    public static String getInputName()
    {
        return inputName;
    }

    public static boolean isInputFocused()
    {
        return inputFocused;
    }

    /**
     * Focusing the name field clears focus from every TEXT module setting so typed keys reach only
     * one field.
     */
    public static void setInputFocused(boolean focused)
    {
        inputFocused = focused;
        if (focused) ClickGuiConfigManager.blurModuleTextSettings();
    }

    public static String getSelectedName()
    {
        return selectedName;
    }

    public static void selectConfig(String name)
    {
        if (name == null) return;
        selectedName = name;
        inputName = name;
    }

    /**
     * Returns true for every key while the field is focused, even disallowed ones, so the caller
     * treats the key as used; returns false only when unfocused.
     */
    public static boolean keyTyped(char typed, int keyCode)
    {
        if (!inputFocused) return false;

        if (keyCode == Keyboard.KEY_BACK)
        {
            if (inputName.length() > 0) inputName = inputName.substring(0, inputName.length() - 1);
            return true;
        }

        // Enter saves and then unfocuses, whether or not the save succeeded.
        if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER)
        {
            saveFromInput();
            inputFocused = false;
            return true;
        }

        if (isAllowedNameChar(typed) && inputName.length() < MAX_NAME_LENGTH)
        {
            inputName = inputName + typed;
            return true;
        }

        return true;
    }

    /**
     * Returns false without saving when the cleaned name is empty, e.g. input "!!" cleans to "".
     */
    public static boolean saveFromInput()
    {
        String name = cleanDisplayName(inputName);
        if (name.length() == 0) return false;
        inputName = name;
        return saveConfig(name);
    }

    public static boolean loadSelected()
    {
        String name = cleanDisplayName(selectedName);
        if (name.length() == 0) return false;

        File file = getConfigFile(name);
        if (!file.exists()) return false;

        try
        {
            captureDefaultState();
            ClickGuiState clickGuiState = captureClickGuiSettings();
            // The default is applied first so any key absent from the named file falls back to its
            // default value instead of keeping the current one.
            ClientConfig.loadConfigFromFile(getDefaultFile());
            ClientConfig.loadConfigFromFile(file);
            // Puts back the two panel-layout flags read before loading, so loading a config leaves
            // the user's drag and fixed-layout choices as they were.
            restoreClickGuiSettings(clickGuiState);
            ClientConfig.saveConfig();
            selectedName = name;
            inputName = name;
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteSelected()
    {
        String name = cleanDisplayName(selectedName);
        if (name.length() == 0) return false;

        File file = getConfigFile(name);
        // A file that is already gone counts as deleted; the settings are then reset to the
        // default either way.
        boolean deleted = !file.exists() || file.delete();
        selectedName = "";
        if (name.equals(inputName)) inputName = "";
        resetToDefault();
        return deleted;
    }

    public static void resetToDefault()
    {
        try
        {
            captureDefaultState();
            ClickGuiState clickGuiState = captureClickGuiSettings();
            File def = getDefaultFile();
            // With no default file the live settings stay unchanged, but the selection and name
            // field are still cleared.
            if (def.exists())
            {
                ClientConfig.loadConfigFromFile(def);
                restoreClickGuiSettings(clickGuiState);
                ClientConfig.saveConfig();
            }
            selectedName = "";
            inputName = "";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Selection and name field are updated only after the filtered file is written; any exception
     * leaves them untouched and returns false.
     */
    private static boolean saveConfig(String name)
    {
        try
        {
            captureDefaultState();
            File dir = getConfigDir();
            ensureDir(dir);
            File snapshot = new File(dir, SNAPSHOT_FILE_NAME);
            File out = getConfigFile(name);
            ClientConfig.saveConfigToFile(snapshot);
            writeFilteredConfig(snapshot, out, name);
            snapshot.delete();
            selectedName = name;
            inputName = name;
            ClientConfig.saveConfig();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    private static File getConfigDir()
    {
        return new File(Minecraft.getMinecraft().mcDataDir, CONFIG_DIR_NAME);
    }

    private static File getDefaultFile()
    {
        return new File(getConfigDir(), DEFAULT_FILE_NAME);
    }

    /**
     * The file name comes from the cleaned name's hash, so "My Cfg" and "My Cfg!" map to the same
     * file, and the readable name lives only in the file's header line.
     */
    private static File getConfigFile(String name)
    {
        String stem = Integer.toHexString(cleanDisplayName(name).hashCode());
        return new File(getConfigDir(), "cfg_" + stem + CONFIG_EXT);
    }

    private static void ensureDir(File dir)
    {
        if (!dir.exists()) dir.mkdirs();
    }

    /**
     * Keeps allowed characters until 32 have been kept, then trims, e.g. "  My Cfg!" keeps "  My
     * Cfg" and trims to "My Cfg".
     */
    private static String cleanDisplayName(String name)
    {
        if (name == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length() && sb.length() < MAX_NAME_LENGTH; ++i)
        {
            char c = name.charAt(i);
            if (isAllowedNameChar(c)) sb.append(c);
        }
        return sb.toString().trim();
    }

    private static boolean isAllowedNameChar(char c)
    {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '_' || c == '-';
    }

    /**
     * Falls back to the file name without ".cfg" when the header is missing or unreadable, e.g.
     * "cfg_abc.cfg" gives "cfg_abc"; read errors are ignored.
     */
    private static String readDisplayName(File file)
    {
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(file));
            String first = reader.readLine();
            if (first != null && first.startsWith("ConfigName:"))
            {
                return cleanDisplayName(first.substring("ConfigName:".length()));
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                if (reader != null) reader.close();
            }
            catch (Exception e)
            {
            }
        }

        String filename = file.getName();
        if (filename.endsWith(CONFIG_EXT)) filename = filename.substring(0, filename.length() - CONFIG_EXT.length());
        return cleanDisplayName(filename);
    }

    /**
     * Errors while reading or writing reach the caller, but errors while closing are swallowed;
     * the output file is overwritten.
     */
    private static void writeFilteredConfig(File source, File out, String name) throws Exception
    {
        BufferedReader reader = null;
        PrintWriter writer = null;
        try
        {
            reader = new BufferedReader(new FileReader(source));
            writer = new PrintWriter(new FileWriter(out));
            writer.println("ConfigName:" + cleanDisplayName(name));

            String line;
            while ((line = reader.readLine()) != null)
            {
                if (shouldKeepLine(line)) writer.println(line);
            }
        }
        finally
        {
            try
            {
                if (reader != null) reader.close();
            }
            catch (Exception e)
            {
            }
            try
            {
                if (writer != null) writer.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * The key is the text before the first colon, or the whole line if there is none; empty keys
     * and old header lines are dropped so each file has exactly one header.
     */
    private static boolean shouldKeepLine(String line)
    {
        int colon = line.indexOf(':');
        String key = colon >= 0 ? line.substring(0, colon) : line;
        if (key.length() == 0) return false;
        if (key.equals("ConfigName")) return false;
        if (key.startsWith("ClickUI_Panel_")) return false;
        if (key.equals("ClickGUIDragPanels") || key.equals("ClickGUIFixedLayout")) return false;
        if (key.equals("Cosmetic_cape") || key.equals("ModuleTooltips")) return false;
        if (isModuleKey(key, "Cape")) return false;
        if (isModuleKey(key, "ModuleHelpWebsite")) return false;
        if (isModuleKey(key, "ModuleTooltips")) return false;
        return true;
    }

    /**
     * Holds the two GuiClickUI panel-layout flags across a config load.
     */
    private static class ClickGuiState
    {
        boolean dragPanels;
        boolean fixedPanelLayout;
    }

    private static ClickGuiState captureClickGuiSettings()
    {
        ClickGuiState state = new ClickGuiState();
        state.dragPanels = GuiClickUI.DRAG_PANELS;
        state.fixedPanelLayout = GuiClickUI.FIXED_PANEL_LAYOUT;
        return state;
    }

    private static void restoreClickGuiSettings(ClickGuiState state)
    {
        if (state == null) return;
        GuiClickUI.DRAG_PANELS = state.dragPanels;
        GuiClickUI.FIXED_PANEL_LAYOUT = state.fixedPanelLayout;
    }

    /**
     * Matches the module's own key and its prefixed forms, e.g. for "Cape" it matches "Cape_x",
     * "ModuleEnabled_Cape" and "Setting_Cape_y" but not "Capes".
     */
    private static boolean isModuleKey(String key, String module)
    {
        return key.equals(module)
            || key.startsWith(module + "_")
            || key.equals("ModuleEnabled_" + module)
            || key.startsWith("Setting_" + module + "_")
            || key.startsWith("Bind_" + module + "_")
            || key.startsWith("Color_" + module + "_");
    }

    private static void blurModuleTextSettings()
    {
        if (ModuleSettings.settings == null) return;
        for (int i = 0; i < ModuleSettings.settings.size(); ++i)
        {
            ModuleSettings.Setting s = ModuleSettings.settings.get(i);
            if (s.type == ModuleSettings.SettingType.TEXT) s.isFocused = false;
        }
    }
}
