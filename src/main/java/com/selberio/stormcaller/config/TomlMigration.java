package com.selberio.stormcaller.config;

import com.selberio.stormcaller.Stormcaller;
import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.FMLConfig;
import net.neoforged.fml.loading.FMLPaths;

/**
 * One-shot takeover of the values left in the old TOML config files into the JSON config files.
 */
public final class TomlMigration {

    private TomlMigration() {}

    public static final String SERVER_TOML = "stormcaller-server.toml";
    public static final String CLIENT_TOML = "stormcaller-client.toml";

    /** Takes over the server-scoped keys. */
    public static void server() {
        migrate(StormcallerConfigs.serverFile(), SERVER_TOML);
    }

    /** Takes over the client-side keys. */
    public static void client() {
        migrate(StormcallerConfigs.clientFile(), CLIENT_TOML);
    }

    /**
     * Warns when a world with a stormcaller-server.toml in its serverconfig/ folder starts;
     * the world copy is not read.
     */
    public static void warnWorldOverride(MinecraftServer server) {
        Path override = server.getWorldPath(new LevelResource("serverconfig")).resolve(SERVER_TOML);
        if (Files.exists(override)) {
            Stormcaller.LOGGER.warn("Stormcaller config: {} is no longer read (its values were not taken over)"
                + "; copy them into {}", override.toAbsolutePath().normalize(), StormcallerConfig.SPEC.displayPath());
        }
    }

    /**
     * Runs once per config file at startup. An existing JSON file always wins; otherwise the real
     * TOML, else the default-configs copy, is projected into the JSON shape and written.
     * Unreadable sources and write failures leave the TOML in place.
     */
    private static void migrate(JsonConfigFile file, String tomlName) {
        ConfigSpec spec = file.spec();
        Path gameDir = FMLPaths.GAMEDIR.get();
        Path toml = FMLPaths.CONFIGDIR.get().resolve(tomlName);

        // An existing JSON file owns the values: warn if a leftover TOML is still there
        if (file.exists()) {
            if (Files.exists(toml)) {
                Stormcaller.LOGGER.warn("Stormcaller config: {} is no longer read, the values in {} count",
                    show(gameDir, toml), spec.displayPath());
            }
            return;
        }

        // Prefer the real config file; otherwise fall back to the default-configs copy, which is only read
        Path defaults = gameDir.resolve(FMLConfig.defaultConfigPath()).resolve(tomlName);
        // Neither file exists: nothing to take over, and no JSON file is written here.
        Path source = Files.exists(toml) ? toml : (Files.exists(defaults) ? defaults : null);
        if (source == null) return;

        CommentedConfig config;
        try (Reader reader = Files.newBufferedReader(source, StandardCharsets.UTF_8)) {
            config = new TomlParser().parse(reader);
        } catch (IOException | RuntimeException e) {
            // An unreadable TOML must not take the game down: warn, leave the file untouched, and start on the
            // defaults. Fixing the TOML and deleting the JSON retries the takeover.
            Stormcaller.LOGGER.warn("Stormcaller config: cannot read {} ({}), nothing taken over; {} gets the defaults."
                + " Fix the TOML file and delete {} to take it over on the next start.",
                show(gameDir, source), JsonConfigFile.detail(e), spec.displayPath(), spec.displayPath());
            return;
        }

        // Project the old file into the new shape, straight by name plus renamed keys, then run it through the reader
        JsonObject raw = new JsonObject();
        // Counts every value present in the TOML, renamed keys included, before the reader checks
        // them, so rejected values still count.
        int found = 0;
        for (ConfigSpec.Section section : spec.sections()) {
            JsonObject out = new JsonObject();
            for (ConfigKey<?> key : spec.keysOf(section.name())) {
                Object value = config.get(key.path());
                if (value != null) {
                    out.add(key.name(), json(value));
                    found++;
                }
            }
            for (Map.Entry<String, ConfigKey<?>> rename : spec.renamed().entrySet()) {
                // Renamed keys are "section.key"; the limit of 2 keeps later dots in the key part,
                // so "a.b.c" splits into "a" and "b.c".
                String[] path = rename.getKey().split("\\.", 2);
                Object value = path[0].equals(section.name()) ? config.get(List.of(path[0], path[1])) : null;
                if (value != null) {
                    out.add(path[1], json(value));
                    found++;
                }
            }
            // Every section is added, even when empty, so the reader always sees the spec's full
            // section layout.
            raw.add(section.name(), out);
        }
        ConfigReader.Result result = ConfigReader.read(spec, raw, false);

        String sourceName = show(gameDir, source);
        result.infos().forEach(line -> Stormcaller.LOGGER.info("Stormcaller config {}: {}", sourceName, line));
        result.warnings().forEach(line -> Stormcaller.LOGGER.warn("Stormcaller config {}: {}", sourceName, line));

        try {
            file.write(result.values());
        } catch (IOException e) {
            Stormcaller.LOGGER.error("Stormcaller config: cannot write {}, nothing taken over", spec.displayPath(), e);
            return; // never discard the old TOML before the JSON file holds the values
        }

        // The summary only names the values that differ from the default
        List<String> changed = result.values().notDefault();
        Stormcaller.LOGGER.info("Stormcaller config: took over {} values from {} into {} ({})",
            found, sourceName, spec.displayPath(), changed.isEmpty() ? "all at their default"
                : changed.size() + " differ from the default: " + String.join(", ", changed));

        // Only the real TOML is renamed. REPLACE_EXISTING overwrites a .migrated file left by an
        // earlier takeover. A failed rename is only a warning: the JSON now exists, so later
        // starts take the early-return branch and just warn.
        if (source.equals(toml)) {
            Path migrated = toml.resolveSibling(tomlName + ".migrated");
            try {
                Files.move(toml, migrated, StandardCopyOption.REPLACE_EXISTING);
                Stormcaller.LOGGER.info("Stormcaller config: renamed {} to {}", sourceName, migrated.getFileName());
            } catch (IOException e) {
                Stormcaller.LOGGER.warn("Stormcaller config: cannot rename {} ({}); it is no longer read",
                    sourceName, e.toString());
            }
        } else {
            // The default-configs copy is never renamed
            Stormcaller.LOGGER.info("Stormcaller config: {} is no longer used; ship {} instead",
                sourceName, spec.displayPath());
        }
    }

    /** Booleans and numbers keep their type, an enum keys by name, anything else becomes a string. */
    private static JsonElement json(Object value) {
        if (value instanceof Boolean b) return new JsonPrimitive(b);
        if (value instanceof Number n) return new JsonPrimitive(n);
        if (value instanceof Enum<?> e) return new JsonPrimitive(e.name());
        // Strings and anything else, such as lists or nested tables, become their String.valueOf
        // text.
        return new JsonPrimitive(String.valueOf(value));
    }

    private static String show(Path gameDir, Path path) {
        Path absolute = path.toAbsolutePath().normalize();
        Path base = gameDir.toAbsolutePath().normalize();
        return (absolute.startsWith(base) ? base.relativize(absolute) : absolute).toString().replace('\\', '/');
    }
}
