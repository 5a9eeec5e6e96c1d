// Stand-in for tiny_config's ConfigManager: one JSON config file under the config folder, read and written with Gson.
package net.tiny_config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1322;
import net.tiny_config.versioning.Versionable;

/**
 * {@code refresh()} reads {@code <config dir>/<directory>/<configName>.json} into {@link #value}; a missing
 * file gets the defaults written. A {@link Versionable} value whose file is older than
 * {@link #requiredSchemaVersion} is reset to the defaults. With {@code sanitize} the file is written back
 * after reading, so it holds every field.
 */
public class ConfigManager<T> {
    /** Attribute-modifier operations are written by their readable names. */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping()
            .registerTypeAdapter(class_1322.class_1323.class, new OperationAdapter()).create();

    public T value;
    public String directory;
    public String configName;
    public int requiredSchemaVersion;
    public boolean sanitize;
    private final T defaultValue;

    public ConfigManager(String configName, T defaultValue) {
        this.configName = configName;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public Builder<T> builder() {
        return new Builder<>(this);
    }

    /** The file this config lives in. */
    public Path path() {
        Path dir = FabricLoader.getInstance().getConfigDir();
        if (directory != null && !directory.isEmpty()) {
            dir = dir.resolve(directory);
        }
        return dir.resolve(configName + ".json");
    }

    @SuppressWarnings("unchecked")
    public void refresh() {
        Path path = path();
        if (!Files.exists(path)) {
            stamp(value);
            save();
            return;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            T read = (T) GSON.fromJson(json, value.getClass());
            if (read == null) {
                return;
            }
            if (requiredSchemaVersion > 0 && read instanceof Versionable versionable
                    && versionable.getSchemaVersion() < requiredSchemaVersion) {
                // Outdated: back to the defaults, stamped with the current version.
                value = GSON.fromJson(GSON.toJson(defaultValue), (Class<T>) defaultValue.getClass());
                stamp(value);
                save();
                return;
            }
            value = read;
        } catch (IOException | RuntimeException e) {
            System.err.println("[tiny_config] Failed to read " + path + ": " + e);
            return;
        }
        if (sanitize) {
            save();
        }
    }

    public void save() {
        Path path = path();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(value, writer);
            }
        } catch (IOException e) {
            System.err.println("[tiny_config] Failed to write " + path + ": " + e);
        }
    }

    private void stamp(T target) {
        if (requiredSchemaVersion > 0 && target instanceof Versionable versionable) {
            versionable.setSchemaVersion(requiredSchemaVersion);
        }
    }

    public static class Builder<T> {
        private final ConfigManager<T> manager;

        Builder(ConfigManager<T> manager) {
            this.manager = manager;
        }

        public Builder<T> setDirectory(String directory) {
            manager.directory = directory;
            return this;
        }

        public Builder<T> schemaVersion(int version) {
            manager.requiredSchemaVersion = version;
            return this;
        }

        public Builder<T> sanitize(boolean sanitize) {
            manager.sanitize = sanitize;
            return this;
        }

        public ConfigManager<T> build() {
            return manager;
        }
    }

    /** Writes ADD_VALUE / ADD_MULTIPLIED_BASE / ADD_MULTIPLIED_TOTAL and reads those or the constant names. */
    private static final class OperationAdapter extends TypeAdapter<class_1322.class_1323> {
        private static final String[] NAMES = {"ADD_VALUE", "ADD_MULTIPLIED_BASE", "ADD_MULTIPLIED_TOTAL"};

        @Override
        public void write(JsonWriter out, class_1322.class_1323 operation) throws IOException {
            if (operation == null) {
                out.nullValue();
            } else {
                out.value(NAMES[operation.ordinal()]);
            }
        }

        @Override
        public class_1322.class_1323 read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String name = in.nextString();
            class_1322.class_1323[] values = class_1322.class_1323.values();
            for (int i = 0; i < NAMES.length && i < values.length; i++) {
                if (NAMES[i].equalsIgnoreCase(name) || values[i].name().equals(name)) {
                    return values[i];
                }
            }
            return null;
        }
    }
}
