package com.selberio.stormcaller.config;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.platform.Services;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.tiny_config.ConfigManager;
import net.tiny_config.versioning.Versionable;

/**
 * Refreshes {@code ConfigManager}s after checking that their file parses. A broken file is logged and
 * reported as a config problem, the defaults stay in effect, and later saves through
 * {@link #save(ConfigManager)} do not overwrite the file.
 */
public final class SafeConfig {

    private static final Gson GSON = new Gson();
    /**
     * Managers are tracked by instance, not equals(), and the synchronized wrapper keeps
     * concurrent adds and lookups consistent.
     */
    private static final Set<ConfigManager<?>> BROKEN =
            Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    private SafeConfig() {}

    public static void refresh(ConfigManager<?> manager) {
        Path path = path(manager);
        // Mirrors path(manager) relative to the config directory; this string is the key passed to
        // ConfigProblems.
        String display = "config/" + (manager.directory != null && !manager.directory.isEmpty()
                ? manager.directory + "/" : "") + manager.configName + ".json";
        if (!Files.exists(path)) {
            // no file yet: the defaults are written with the current schema version
            stampSchemaVersion(manager);
            ConfigProblems.clear(display);
            manager.refresh();
            return;
        }
        String text;
        try {
            text = Files.readString(path, StandardCharsets.UTF_8);
        } catch (IOException e) {
            broken(manager, display, "cannot be read: " + e);
            return;
        }
        if (text.isBlank()) {
            // an emptied file is replaced with the defaults
            Stormcaller.LOGGER.info("Stormcaller config: {} is empty, writing the defaults", display);
            stampSchemaVersion(manager);
            manager.save();
            ConfigProblems.clear(display);
            return;
        }
        Object parsed;
        try {
            // Parsing here only checks the file and reads its schema version; the parsed object is
            // never installed, and manager.refresh() does the actual load.
            parsed = GSON.fromJson(text, manager.value.getClass());
        } catch (RuntimeException e) {
            broken(manager, display, JsonConfigFile.detail(e));
            return;
        }
        // Gson yields null for input that holds no value, such as the literal null.
        if (parsed == null) {
            broken(manager, display, "the file is not a JSON object ({ ... })");
            return;
        }
        // A requiredSchemaVersion of 0 or less disables this check; an outdated file is only
        // backed up and logged here.
        if (parsed instanceof Versionable versionable && manager.requiredSchemaVersion > 0
                && versionable.getSchemaVersion() < manager.requiredSchemaVersion) {
            Stormcaller.LOGGER.warn("Stormcaller config: {} has schema_version {} (needs {}), so its values are reset to the defaults (like Spell Engine and Wizards do)",
                    display, versionable.getSchemaVersion(), manager.requiredSchemaVersion);
            JsonConfigFile.backup(path);
        }
        ConfigProblems.clear(display);
        manager.refresh();
    }

    /** Marks the in-memory defaults with the required schema version. */
    private static void stampSchemaVersion(ConfigManager<?> manager) {
        if (manager.value instanceof Versionable versionable && manager.requiredSchemaVersion > 0) {
            versionable.setSchemaVersion(manager.requiredSchemaVersion);
        }
    }

    /**
     * Saves the manager unless its file failed to parse, so a broken hand-edit is never overwritten.
     */
    public static void save(ConfigManager<?> manager) {
        // Nothing removes entries, so a manager whose file failed once is not saved again until
        // restart, as the error message asks.
        if (BROKEN.contains(manager)) return;
        manager.save();
    }

    private static void broken(ConfigManager<?> manager, String display, String detail) {
        BROKEN.add(manager);
        ConfigProblems.report(display, detail, false);
        Stormcaller.LOGGER.error("Stormcaller config: {} is not valid JSON ({}). Using the defaults; the file was not changed, fix it and restart.",
                display, detail);
    }

    /** Path of the manager's config file inside the config directory. */
    private static Path path(ConfigManager<?> manager) {
        Path dir = Services.PLATFORM.configDir();
        if (manager.directory != null && !manager.directory.isEmpty()) {
            dir = dir.resolve(manager.directory);
        }
        return dir.resolve(manager.configName + ".json");
    }
}
