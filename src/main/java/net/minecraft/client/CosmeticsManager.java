/*
 * Keeps the player's cosmetic choices in static state: one cape id, a raw id for each other slot
 * in worn, a shared favourites list, a most-recent-first list and the selector screen's tab and
 * page. The public setters save through ClientConfig.saveConfig, and the cape setter also updates
 * the "Cape" dropdown setting. The package-private apply and join methods restore fields without
 * saving and convert the lists to and from comma-separated text. When catalogs arrive,
 * onManifestLoaded and onModelCosmeticsLoaded re-resolve the saved ids, clearing any that no
 * longer resolve.
 */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.milltina.MilltinaCapeManager;
import net.minecraft.client.milltina.ModelCosmetics;

/**
 * CosmeticsManager — owns what the player wears.
 * The cape selection is kept separately; other slot selections live
 * in worn. Favorites / recents are shared across slots.
 */
public final class CosmeticsManager {
    /**
     * Only static members exist, so no instances are needed.
     */
    private CosmeticsManager() {}

    // ── Cape ─────────────────────────────────────────────
    private static String capePreference = "";
    /**
     * Becomes true once a cape preference comes from config, the setter or migration; after that,
     * applyCapePreference and migrateFromLegacyIfNeeded do nothing, so a later load cannot
     * overwrite it.
     */
    private static boolean preferenceLoaded = false;

    public static String getCapePreference() {
        return capePreference != null ? capePreference : "";
    }

    /**
     * Setting the same value again does nothing and does not save; an empty value is not added to
     * the recent list.
     */
    public static void setCapePreference(String value) {
        if (value == null) value = "";
        if (value.equals(capePreference)) return;
        capePreference = value;
        preferenceLoaded = true;
        if (!value.isEmpty()) remember(value);
        syncModeDropdown(value);
        ClientConfig.saveConfig();
    }

    // ── Other slots ──────────────────────────────────────
    // Raw ids only (never decorated).
    private static final Map<ModelCosmetics.Slot, String> worn = new ConcurrentHashMap<>();

    public static String getPreference(ModelCosmetics.Slot slot) {
        String v = worn.get(slot);
        return v != null ? v : "";
    }

    /**
     * An empty value removes the slot instead of storing "". worn keeps the raw id while the
     * recent list gets slot.prefix + value.
     */
    public static void setPreference(ModelCosmetics.Slot slot, String value) {
        if (value == null) value = "";
        if (value.equals(getPreference(slot))) return;
        if (value.isEmpty()) worn.remove(slot); else {
            worn.put(slot, value);
            // decorated entry feeds the cross-slot Recent list
            remember(slot.prefix + value);
        }
        ClientConfig.saveConfig();
    }

    /** Restore from an unprefixed (raw) field value. */
    static void applyPreference(String field, String value) {
        // Every slot whose field matches is set, and nothing is saved here.
        for (ModelCosmetics.Slot s : ModelCosmetics.Slot.values()) {
            if (!s.field.equals(field)) continue;
            String v = value != null ? value.trim() : "";
            if (v.isEmpty()) worn.remove(s); else worn.put(s, v);
        }
    }

    /**
     * Re-points each saved slot id through ModelCosmetics.resolveId once
     * the slot has server items; ids that no longer resolve are cleared.
     */
    public static void onModelCosmeticsLoaded() {
        // Slots that are unset or have no server items are skipped. A resolved id that differs
        // from the saved one replaces it, and an empty result clears the slot; config is saved
        // only if a slot changed.
        boolean changed = false;
        for (ModelCosmetics.Slot s : ModelCosmetics.Slot.values()) {
            String raw = getPreference(s);
            if (raw.isEmpty() || !ModelCosmetics.hasServerItems(s)) continue;
            String resolved = ModelCosmetics.resolveId(s, raw);
            if (resolved.equals(raw)) continue;
            if (resolved.isEmpty()) worn.remove(s); else worn.put(s, resolved);
            changed = true;
        }
        if (changed) ClientConfig.saveConfig();
    }

    // ── Favorites and recent ─────────────────────────────

    private static final List<String> favoriteCapes = new ArrayList<>();
    /**
     * Most recent first, capped at MAX_RECENT entries, shared by capes, decorated slot ids and
     * "emote:" entries.
     */
    private static final List<String> recentCapes   = new ArrayList<>();
    private static final int MAX_RECENT = 10;
    /**
     * Removing any existing copy before inserting keeps entries unique: [a, b, c] with b
     * remembered becomes [b, a, c], and an eleventh entry pushes the oldest one off the end.
     */
    private static void remember(String id) {
        recentCapes.remove(id);
        recentCapes.add(0, id);
        while (recentCapes.size() > MAX_RECENT)
            recentCapes.remove(recentCapes.size() - 1);
    }

    /** Records an emote pick in the recent list. */
    public static void rememberEmote(String emoteId) { remember("emote:" + emoteId); }

    public static boolean isFavorite(String id) { return favoriteCapes.contains(id); }

    /**
     * remove returns false when the id is absent, so a single call toggles membership, and each
     * toggle saves.
     */
    public static void toggleFavorite(String id) {
        if (!favoriteCapes.remove(id)) favoriteCapes.add(id);
        ClientConfig.saveConfig();
    }

    /**
     * The returned list is a read-only view, so it reflects later changes made by remember.
     */
    public static List<String> getRecent() { return Collections.unmodifiableList(recentCapes); }

    // ── Selector screen remembered state (session) ───────
    private static int screenTab = 0;
    private static int screenPage = 0;
    public static int getScreenTab() { return screenTab; }
    public static int getScreenPage() { return screenPage; }
    /**
     * Negative values are clamped to 0; there is no upper bound here.
     */
    public static void setScreenTab(int tab) { screenTab = Math.max(0, tab); }
    public static void setScreenPage(int page) { screenPage = Math.max(0, page); }

    // ── Comma-separated serialization ────────────────────

    static String joinFavoriteCapes() { return join(favoriteCapes); }
    static String joinRecentCapes()   { return join(recentCapes); }
    static void applyFavoriteCapes(String csv) { split(csv, favoriteCapes); }
    static void applyRecentCapes(String csv)   { split(csv, recentCapes); }

    /**
     * A comma goes before every id except the first; an id that contains a comma would be read
     * back as two ids by split.
     */
    private static String join(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) sb.append(',');
            sb.append(id);
        }
        return sb.toString();
    }

    /**
     * The target is cleared first, so null leaves it empty; entries are trimmed and blanks and
     * repeats are dropped, so " a, ,b,a" becomes [a, b].
     */
    private static void split(String csv, List<String> into) {
        into.clear();
        if (csv == null) return;
        for (String id : csv.split(",")) {
            String s = id.trim();
            if (!s.isEmpty() && !into.contains(s)) into.add(s);
        }
    }

    // ── Cape wiring ──────────────────────────────────────

    private static void syncModeDropdown(String id) {
        // Maps the id to its catalog display name, with "None" for an empty or unknown id;
        // modeIndex becomes -1 when that name is not in modes.
        ModuleSettings.Setting mode = ModuleSettings.getSetting("Cape", "Cape");
        if (mode == null) return;
        String name = "None";
        if (id != null && !id.isEmpty()) {
            for (MilltinaCapeManager.CapeDef def : MilltinaCapeManager.getCapes()) {
                if (def.id.equals(id)) { name = def.name; break; }
            }
        }
        mode.currentMode = name;
        if (mode.modes != null) mode.modeIndex = mode.modes.indexOf(name);
    }

    /** Captures the saved id without touching the dropdown. */
    static void applyCapePreference(String id) {
        // Only the first call takes effect, and it neither updates the dropdown nor saves.
        if (preferenceLoaded) return;
        capePreference = id != null ? id : "";
        preferenceLoaded = true;
    }

    /**
     * Migration: when no cape preference was loaded, derive it from
     * the saved dropdown display name.
     */
    static void migrateFromLegacyIfNeeded() {
        // A missing setting, "None" or a name not found in the catalog leaves preferenceLoaded
        // false, so onManifestLoaded then returns without saving.
        if (preferenceLoaded) return;
        ModuleSettings.Setting mode = ModuleSettings.getSetting("Cape", "Cape");
        if (mode == null || mode.currentMode == null || "None".equals(mode.currentMode)) return;
        for (MilltinaCapeManager.CapeDef def : MilltinaCapeManager.getCapes()) {
            if (def.name.equals(mode.currentMode)) {
                capePreference = def.id;
                preferenceLoaded = true;
                return;
            }
        }
    }

    /**
     * Called once the capes catalog arrives. Re-resolves the saved
     * id and pushes the result back to the dropdown + config.
     */
    public static void onManifestLoaded() {
        // Migration runs first so that an old display name can supply the id before it is
        // resolved. A moved cape is followed, a cape that no longer resolves becomes "", and an
        // unchanged one is left as it is.
        migrateFromLegacyIfNeeded();
        if (!preferenceLoaded) return;
        String pref = capePreference != null ? capePreference : "";
        String resolved = MilltinaCapeManager.resolveCapeId(pref);
        if (!pref.isEmpty() && !resolved.isEmpty() && !resolved.equals(pref)) {
            // Saved cape moved — follow it.
            capePreference = resolved;
            syncModeDropdown(resolved);
        } else if (!pref.isEmpty() && resolved.isEmpty()) {
            // Saved cape no longer resolves — fall back to None.
            capePreference = "";
            syncModeDropdown("");
        }
        // Config is saved even when the preference did not change.
        ClientConfig.saveConfig();
    }
}
