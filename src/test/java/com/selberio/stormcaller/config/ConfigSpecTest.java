/*
 * Checks that the ConfigSpec constructor rejects specs whose sections, keys and renames don't
 * agree, each time with an IllegalStateException whose message names the problem. assertRefused
 * builds a server spec from the given parts and looks for a fragment of that message, so the
 * fragments must follow the constructor's wording.
 */
package com.selberio.stormcaller.config;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ConfigSpecTest {

    private static final ConfigSpec.Section GENERAL = new ConfigSpec.Section("general", false, "General.");

    private static ConfigKey.Int key(ConfigKey.Type type, String section, String name) {
        // Every key from this helper is an Int with default 1 in the range 0 to 9; only type,
        // section and name vary.
        return new ConfigKey.Int(type, section, name, 1, 0, 9, "A key.");
    }

    private static ConfigKey.Int key(String name) {
        return key(ConfigKey.Type.SERVER, "general", name);
    }

    private static void assertRefused(String why, List<ConfigSpec.Section> sections, List<ConfigKey<?>> keys,
            Map<String, ConfigKey<?>> renamed) {
        var e = assertThrows(IllegalStateException.class,
                () -> new ConfigSpec("test", ConfigKey.Type.SERVER, List.of(), sections, keys, renamed));
        assertTrue(e.getMessage().contains(why), e.getMessage());
    }

    @Test
    void refusesInconsistentSpecs() {
        ConfigKey.Int a = key("a");
        // In order: a section listed twice, a client key in a server spec, a key whose section is
        // not listed, and two keys with the same path.
        assertRefused("section general twice", List.of(GENERAL, GENERAL), List.of(), Map.of());
        assertRefused("wrong type", List.of(GENERAL), List.of(key(ConfigKey.Type.CLIENT, "general", "a")), Map.of());
        assertRefused("has no section", List.of(GENERAL), List.of(key(ConfigKey.Type.SERVER, "other", "a")), Map.of());
        assertRefused("defined twice", List.of(GENERAL), List.of(a, key("a")), Map.of());
        // A key named _comment collides with the name used for comment entries and is reported as
        // defined twice.
        assertRefused("defined twice", List.of(GENERAL), List.of(key("_comment")), Map.of());
        // An old name that is the path of a current key is refused.
        assertRefused("bad rename general.a", List.of(GENERAL), List.of(a), Map.of("general.a", a));
        // The target is a separate instance that is not among the spec's keys, even though its
        // section and name match a.
        assertRefused("bad rename general.old", List.of(GENERAL), List.of(a), Map.of("general.old", key("a")));
        // The same parts with a valid old name pointing at a listed key must build.
        assertDoesNotThrow(() -> new ConfigSpec("test", ConfigKey.Type.SERVER, List.of(), List.of(GENERAL), List.of(a),
                Map.of("general.old", a)));
    }
}
