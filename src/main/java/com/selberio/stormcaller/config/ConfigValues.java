package com.selberio.stormcaller.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * <p>The values set for a {@link ConfigSpec}. The spec says which key with which type
 * and which default belongs where, this says what is set.
 *
 * <p>A key that is missing from the given map gets its default value.
 *
 * @see ConfigReader changes and file content build on these values
 */
public final class ConfigValues {

    private final ConfigSpec spec;
    private final Map<ConfigKey<?>, Object> values;

    /**
     * Holds exactly the spec's keys: extra keys are dropped, and missing or null ones get the
     * default.
     */
    ConfigValues(ConfigSpec spec, Map<ConfigKey<?>, Object> values) {
        this.spec = spec;
        Map<ConfigKey<?>, Object> copy = new IdentityHashMap<>();
        for (ConfigKey<?> key : spec.keys()) {
            Object value = values.get(key);
            copy.put(key, value != null ? value : key.defaultValue());
        }
        this.values = Collections.unmodifiableMap(copy);
    }

    /** <p>All keys at their default values. */
    public static ConfigValues defaults(ConfigSpec spec) {
        return new ConfigValues(spec, Map.of());
    }

    public ConfigSpec spec() {
        return spec;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(ConfigKey<T> key) {
        T value = (T) values.get(key);
        // Every key of the spec has a non-null entry, since all key kinds refuse a null default. A
        // null here means the key belongs to another spec.
        if (value == null) {
            throw new IllegalArgumentException("Stormcaller config: no entry for " + key + " in " + spec.fileName());
        }
        return value;
    }

    /** <p>These values, with keys that need a restart kept at their active value. */
    ConfigValues keepRestartValues(ConfigValues active) {
        // Keys in restart sections keep the active value, and all others take the new one. A key
        // missing from active falls back to its default.
        Map<ConfigKey<?>, Object> merged = new IdentityHashMap<>(values);
        for (ConfigKey<?> key : spec.keys()) {
            if (spec.restart(key)) {
                merged.put(key, active.values.get(key));
            }
        }
        return new ConfigValues(spec, merged);
    }

    /**
     * restartOnly limits the report to keys in restart sections. Each line reads like "section.key
     * 8 -> 12"; with Objects.equals, 0.0 and -0.0 count as a change.
     */
    public List<String> changesFrom(ConfigValues before, boolean restartOnly) {
        List<String> changes = new ArrayList<>();
        for (ConfigKey<?> key : spec.keys()) {
            if (restartOnly && !spec.restart(key)) {
                continue;
            }
            Object old = before.values.get(key);
            Object now = values.get(key);
            if (Objects.equals(old, now)) {
                continue;
            }
            changes.add(key.dotted() + " " + show(key, old) + " -> " + show(key, now));
        }
        return changes;
    }

    /**
     * <p>Keys whose value differs from the default.
     */
    public List<String> notDefault() {
        List<String> result = new ArrayList<>();
        for (ConfigKey<?> key : spec.keys()) {
            Object value = values.get(key);
            if (!Objects.equals(value, key.defaultValue())) {
                result.add(key.dotted() + " = " + show(key, value));
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T> String show(ConfigKey<T> key, Object value) {
        return key.show((T) value);
    }

}
