/*
 * Checks a parsed JSON config object against a spec, collects the values with info and warning
 * lines, and rebuilds the file content. read first flags unknown top-level sections. Then, for
 * each spec section, it renames old keys on a copy, flags unknown keys and reads every spec key
 * through ConfigKey.read, using defaults for absent ones. The collected map becomes ConfigValues,
 * and toJson regenerates the whole object from the spec and those values, so unknown entries
 * disappear and comments are rewritten. The fresh flag suppresses the "added missing" infos.
 */
package com.selberio.stormcaller.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Reads a config file against its {@link ConfigSpec} and builds the file content
 * from {@link ConfigValues}.
 *
 * <p>Written content and comments always come from the spec and the values; a file that
 * is read in is only used for reading.
 */
public final class ConfigReader {

    /** <p>Longest comment line that the default and range are appended to. */
    private static final int MAX_LINE = 120;

    private ConfigReader() {
    }

    public record Result(ConfigValues values, JsonObject json, List<String> infos, List<String> warnings) {
    }

    /**
     * With fresh set, missing sections and keys are not reported as infos; wrong types and range
     * warnings are still reported.
     */
    public static Result read(ConfigSpec spec, JsonObject raw, boolean fresh) {
        List<String> infos = new ArrayList<>();
        List<String> warnings = new ArrayList<>();
        // ConfigKey does not override equals, so identity lookup matches the very instances the
        // spec holds.
        Map<ConfigKey<?>, Object> values = new IdentityHashMap<>();

        for (Map.Entry<String, JsonElement> entry : raw.entrySet()) {
            String name = entry.getKey();
            // A top-level "_comment" is expected and is never reported.
            if (!name.equals(ConfigSpec.COMMENT) && spec.sections().stream().noneMatch(s -> s.name().equals(name))) {
                warnings.add("unknown section " + name + ", removed");
            }
        }

        for (ConfigSpec.Section section : spec.sections()) {
            JsonElement element = raw.get(section.name());
            JsonObject object;
            if (element == null) {
                if (!fresh) {
                    infos.add("added missing section " + section.name() + " with its defaults");
                }
                object = new JsonObject();
            } else if (!element.isJsonObject()) {
                warnings.add(section.name() + " is not a section ({ ... }), using its defaults");
                object = new JsonObject();
            } else {
                // A deep copy lets renaming change the object without touching the caller's raw
                // JSON.
                object = element.getAsJsonObject().deepCopy();
                // Renaming must come before the unknown-key check; otherwise an old name would be
                // reported as unknown and its value lost.
                renameOldKeys(spec, section, object, infos);
                List<ConfigKey<?>> keys = spec.keysOf(section.name());
                for (String name : object.keySet()) {
                    if (!name.equals(ConfigSpec.COMMENT) && keys.stream().noneMatch(k -> k.name().equals(name))) {
                        warnings.add("unknown key " + section.name() + "." + name + ", removed");
                    }
                }
            }
            for (ConfigKey<?> key : spec.keysOf(section.name())) {
                JsonElement value = object.get(key.name());
                if (value == null) {
                    // When the section was absent or not an object, the section message already
                    // covers it, so per-key infos are only added inside an existing object.
                    if (element != null && element.isJsonObject() && !fresh) {
                        infos.add("added missing key " + key.dotted() + " = " + showDefault(key));
                    }
                    values.put(key, key.defaultValue());
                    continue;
                }
                // Example with range 1 to 10 and value 12: 10 is stored and a warning is added.
                ConfigKey.Checked<?> checked = key.read(value);
                values.put(key, checked.value());
                if (checked.message() != null) {
                    (checked.warning() ? warnings : infos).add(checked.message());
                }
            }
        }

        ConfigValues result = new ConfigValues(spec, values);
        // The returned JSON comes from the checked values, so it holds the clamped 10 rather than
        // 12, with fresh comments.
        return new Result(result, toJson(result, true), infos, warnings);
    }

    /**
     * <p>Moves values from old key names to the new ones; if both are set, the new one
     * is kept and the old one dropped.
     */
    private static void renameOldKeys(ConfigSpec spec, ConfigSpec.Section section, JsonObject object, List<String> infos) {
        for (Map.Entry<String, ConfigKey<?>> rename : spec.renamed().entrySet()) {
            // The limit of 2 splits only at the first dot: "storm.old_radius" becomes [storm,
            // old_radius].
            String[] path = rename.getKey().split("\\.", 2);
            ConfigKey<?> key = rename.getValue();
            if (!path[0].equals(section.name()) || !object.has(path[1])) {
                continue;
            }
            JsonElement old = object.remove(path[1]);
            // The old entry was already removed above, so when both names are set the new value
            // stays and the old one is gone.
            if (object.has(key.name())) {
                infos.add("[" + path[0] + "] " + path[1] + " is now called " + key.name()
                        + "; both are set, keeping " + key.name() + " = " + object.get(key.name()));
            } else {
                object.add(key.name(), old);
                infos.add("[" + path[0] + "] " + path[1] + " is now called " + key.name()
                        + ", took over the old value " + old);
            }
        }
    }

    /** <p>Builds the file content, with comment lines if asked for. */
    public static JsonObject toJson(ConfigValues values, boolean comments) {
        ConfigSpec spec = values.spec();
        JsonObject root = new JsonObject();
        if (comments) {
            // JsonObject keeps insertion order, so the file comment is written before every
            // section.
            root.add(ConfigSpec.COMMENT, lines(spec.fileComment()));
        }
        for (ConfigSpec.Section section : spec.sections()) {
            JsonObject object = new JsonObject();
            List<ConfigKey<?>> keys = spec.keysOf(section.name());
            if (comments) {
                // Section comment lines come first, followed by each key's lines, all in one
                // "_comment" array per section.
                List<String> comment = new ArrayList<>(section.comment());
                for (ConfigKey<?> key : keys) {
                    comment.addAll(keyComment(key));
                }
                object.add(ConfigSpec.COMMENT, lines(comment));
            }
            for (ConfigKey<?> key : keys) {
                object.add(key.name(), json(key, values));
            }
            root.add(section.name(), object);
        }
        return root;
    }

    /**
     * <p>A comment for a key made of its comment lines, the default and the range.
     */
    static List<String> keyComment(ConfigKey<?> key) {
        List<String> lines = new ArrayList<>();
        List<String> comment = key.comment();
        for (int i = 0; i < comment.size(); i++) {
            // The first line is prefixed with the key name; continuation lines are indented by two
            // spaces.
            lines.add((i == 0 ? key.name() + ": " : "  ") + comment.get(i));
        }
        var last = lines.get(lines.size() - 1);
        var range = key.defaultAndRange();
        // Example: "radius: Blocks around the strike." (33 chars) plus a space and "Default 8,
        // range 1 to 64." fits within 120, so they are joined. A last line without a final period
        // gets the range on a line of its own.
        if (last.endsWith(".") && last.length() + 1 + range.length() <= MAX_LINE) {
            lines.set(lines.size() - 1, last + " " + range);
        } else {
            lines.add("  " + range);
        }
        return lines;
    }

    private static JsonArray lines(List<String> lines) {
        JsonArray array = new JsonArray();
        lines.forEach(array::add);
        return array;
    }

    private static <T> JsonElement json(ConfigKey<T> key, ConfigValues values) {
        // The generic helper ties the key's T to the value so toJson can be called without a cast.
        return key.toJson(values.get(key));
    }

    private static <T> String showDefault(ConfigKey<T> key) {
        return key.show(key.defaultValue());
    }
}
