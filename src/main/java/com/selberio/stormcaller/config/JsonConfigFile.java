package com.selberio.stormcaller.config;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.platform.Services;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;

public final class JsonConfigFile {

    /**
     * READER parses compactly; WRITER pretty-prints and leaves characters such as < and =
     * unescaped, so the rewritten file stays readable and can match a hand-written file exactly.
     */
    private static final Gson READER = new Gson();
    private static final Gson WRITER = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final ConfigSpec spec;
    /** File time seen at the last load; {@code null} when the file was missing or unreadable. */
    private FileTime loadedTime;

    public JsonConfigFile(ConfigSpec spec) {
        this.spec = spec;
    }

    public ConfigSpec spec() {
        return spec;
    }

    public Path path() {
        return Services.PLATFORM.configDir().resolve("stormcaller").resolve(spec.fileName() + ".json");
    }

    public boolean exists() {
        return Files.exists(path());
    }

    public sealed interface Result permits Loaded, Broken {}

    public record Loaded(ConfigValues values) implements Result {}

    /** {@code detail} explains why the file was rejected. */
    public record Broken(String detail) implements Result {}

    /**
     * Reads the file, or creates it with the defaults when it is missing or empty. A file that cannot
     * be read or parsed is left untouched; when reading produced warnings, the original is backed up
     * next to the file before it is rewritten.
     */
    public synchronized Result load() {
        Path path = path();

        JsonObject raw = null;
        String text = null;
        if (Files.exists(path)) {
            try {
                text = Files.readString(path, StandardCharsets.UTF_8);
            } catch (IOException e) {
                return broken("cannot be read: " + e);
            }
            // A blank file leaves raw null, so it is handled like a missing file and filled with
            // the defaults.
            if (!text.isBlank()) {
                try {
                    JsonElement element = READER.fromJson(text, JsonElement.class);
                    // Rejects a null element and a top-level array or primitive without touching
                    // the file.
                    if (element == null || !element.isJsonObject()) {
                        return broken("the file is not a JSON object ({ ... })");
                    }
                    raw = element.getAsJsonObject();
                } catch (RuntimeException e) {
                    return broken(detail(e));
                }
            }
        }

        boolean fresh = raw == null;
        ConfigReader.Result result = ConfigReader.read(spec, fresh ? new JsonObject() : raw, fresh);
        result.infos().forEach(line -> Stormcaller.LOGGER.info("Stormcaller config {}: {}", spec.displayPath(), line));
        result.warnings().forEach(line -> Stormcaller.LOGGER.warn("Stormcaller config {}: {}", spec.displayPath(), line));
        // Text is null only when no file existed, so there is nothing to back up.
        if (!result.warnings().isEmpty() && text != null) {
            backup(path);
        }

        String written = WRITER.toJson(result.json());
        // Rewrites only when the pretty-printed output differs, so an unchanged file keeps its
        // modification time and changedSinceLoad() stays false.
        if (!written.equals(text)) {
            try {
                write(path, written);
                if (fresh) {
                    Stormcaller.LOGGER.info("Stormcaller config: created {} with the defaults", spec.displayPath());
                }
            } catch (IOException e) {
                // A failed write is only logged; the values read are still returned as Loaded.
                Stormcaller.LOGGER.error("Stormcaller config: cannot write {}", path, e);
            }
        }

        // Taken after the rewrite, so this load's own write is not seen as an outside change.
        loadedTime = modified(path);
        return new Loaded(result.values());
    }

    /**
     * True when the file's modification time differs from the one seen at the last {@link #load()}.
     * A missing file counts as changed.
     */
    public synchronized boolean changedSinceLoad() {
        FileTime now = modified(path());
        return now == null || !now.equals(loadedTime);
    }

    /** Writes {@code values} to {@link #path()}. */
    public synchronized void write(ConfigValues values) throws IOException {
        write(path(), WRITER.toJson(ConfigReader.toJson(values, true)));
    }

    private Broken broken(String detail) {
        // The time is recorded even on failure, so changedSinceLoad() turns true only once the
        // broken file is edited again.
        loadedTime = modified(path());
        return new Broken(detail);
    }

    /**
     * Short human-readable summary of a parse failure: the first line of the innermost message in the
     * cause chain, or the exception's class name when no message is present.
     */
    static String detail(Throwable error) {
        String message = null;
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t.getMessage() != null) message = t.getMessage();
        }
        if (message == null) return error.getClass().getSimpleName();
        int newline = message.indexOf('\n');
        return (newline >= 0 ? message.substring(0, newline) : message).trim();
    }

    /** Writes through a temporary file, so a crash mid-write cannot leave a truncated config. */
    private static void write(Path path, String content) throws IOException {
        Files.createDirectories(path.getParent());
        // The temp file sits beside the target so the move stays on one file system; a ".tmp" left
        // by an earlier failed write is overwritten.
        Path temp = path.resolveSibling(path.getFileName() + ".tmp");
        Files.writeString(temp, content, StandardCharsets.UTF_8);
        try {
            Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            // Still replaces the target, but without the atomic guarantee.
            Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Keeps a copy of the file as it is now, next to the config. */
    static void backup(Path path) {
        // Only one backup is kept; each call replaces the previous ".bak".
        Path backup = path.resolveSibling(path.getFileName() + ".bak");
        try {
            Files.copy(path, backup, StandardCopyOption.REPLACE_EXISTING);
            Stormcaller.LOGGER.warn("Stormcaller config: kept the file as it was in {}", backup.getFileName());
        } catch (IOException e) {
            Stormcaller.LOGGER.error("Stormcaller config: cannot back up {}", path, e);
        }
    }

    private static FileTime modified(Path path) {
        try {
            // An IOException, including the file vanishing after the exists check, gives null,
            // which changedSinceLoad() reads as changed.
            return Files.exists(path) ? Files.getLastModifiedTime(path) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
