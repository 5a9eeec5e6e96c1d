/*
 * Holds an immutable description of one config file and validates it when it is built. The compact
 * constructor copies the lists, then rejects duplicate section names, keys of the wrong file type,
 * keys in undeclared sections, keys named "_comment", and repeated dotted paths. It also rejects
 * renames whose old path is still a live key or whose target is not among the keys. keysOf and
 * restart find keys and sections by name with linear scans, in declaration order.
 */
package com.selberio.stormcaller.config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>The description of a configuration file: its sections, keys and renamed keys.
 *
 * <p>It stores no values, it only keeps the keys and how they belong together.
 *
 * @see ConfigReader writing and reading built on a spec
 * @see ConfigValues the values for a spec
 */
public record ConfigSpec(String fileName, ConfigKey.Type type, List<String> fileComment,
        List<Section> sections, List<ConfigKey<?>> keys, Map<String, ConfigKey<?>> renamed) {

    /** <p>Literally {@code "_comment": ...} in the files. */
    public static final String COMMENT = "_comment";

    public record Section(String name, boolean restart, List<String> comment) {
        public Section(String name, boolean restart, String... comment) {
            this(name, restart, List.of(comment));
        }
    }

    public ConfigSpec {
        fileComment = List.copyOf(fileComment);
        sections = List.copyOf(sections);
        keys = List.copyOf(keys);
        // The final Map.copyOf makes the map immutable but leaves its iteration order unspecified,
        // and that order is the one ConfigReader applies renames in.
        renamed = new LinkedHashMap<>(renamed);

        Set<String> sectionNames = new HashSet<>();
        for (Section section : sections) {
            if (!sectionNames.add(section.name())) {
                throw new IllegalStateException("Stormcaller config " + fileName + ": section " + section.name() + " twice");
            }
        }
        Set<String> paths = new HashSet<>();
        for (ConfigKey<?> key : keys) {
            if (key.type() != type) {
                throw new IllegalStateException("Stormcaller config " + fileName + ": key " + key + " has the wrong type");
            }
            if (!sectionNames.contains(key.section())) {
                throw new IllegalStateException("Stormcaller config " + fileName + ": key " + key + " has no section");
            }
            if (key.name().equals(COMMENT) || !paths.add(key.dotted())) {
                throw new IllegalStateException("Stormcaller config " + fileName + ": key " + key + " defined twice");
            }
        }
        for (Map.Entry<String, ConfigKey<?>> entry : renamed.entrySet()) {
            // Example: renaming storm.radius while storm.radius is still a key throws.
            // keys.contains compares with equals, which is identity for ConfigKey.
            if (paths.contains(entry.getKey()) || !keys.contains(entry.getValue())) {
                throw new IllegalStateException("Stormcaller config " + fileName + ": bad rename " + entry.getKey());
            }
        }
        renamed = Map.copyOf(renamed);
    }

    public List<ConfigKey<?>> keysOf(String section) {
        List<ConfigKey<?>> result = new ArrayList<>();
        for (ConfigKey<?> key : keys) {
            if (key.section().equals(section)) {
                result.add(key);
            }
        }
        return result;
    }

    /**
     * The false fallback is only reached for a key whose section is not in this spec; the
     * constructor rules that out for the spec's own keys.
     */
    public boolean restart(ConfigKey<?> key) {
        for (Section section : sections) {
            if (section.name().equals(key.section())) {
                return section.restart();
            }
        }
        return false;
    }

    /** <p>Path of the file as shown to players. */
    public String displayPath() {
        // Example: fileName "server" gives config/stormcaller/server.json.
        return "config/stormcaller/" + fileName + ".json";
    }
}
