/*
 * Checks ConfigValues against TestSpec, where general applies live and boot needs a restart.
 * active holds all defaults, and edited changes one live key and two restart keys, so each test
 * can show how the two kinds of key are treated differently.
 */
package com.selberio.stormcaller.config;

import static com.selberio.stormcaller.config.TestSpec.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ConfigValuesTest {

    private final ConfigValues active = ConfigValues.defaults(SPEC);
    private final ConfigValues edited = new ConfigValues(SPEC, Map.of(COUNT, 12, FLAG, false, SHAPE, Shape.FORK));

    @Test
    void restartKeysKeepTheActiveValue() {
        // Edited values are kept for live keys, but keys in restart sections take active's values,
        // so only count keeps its edit.
        ConfigValues kept = edited.keepRestartValues(active);
        assertEquals(12, kept.get(COUNT));
        assertEquals(true, kept.get(FLAG));
        assertEquals(Shape.ARC, kept.get(SHAPE));
    }

    @Test
    void changesAndNonDefaultsAreListed() {
        // Lines follow spec order and show the old value, then the new; with true, only keys in
        // restart sections appear.
        assertEquals(List.of("general.count 8 -> 12", "boot.flag true -> false", "boot.shape ARC -> FORK"),
                edited.changesFrom(active, false));
        assertEquals(List.of("boot.flag true -> false", "boot.shape ARC -> FORK"), edited.changesFrom(active, true));
        // Lists the keys whose value differs from the spec default, in spec order.
        assertEquals(List.of("general.count = 12", "boot.flag = false", "boot.shape = FORK"), edited.notDefault());
    }

    @Test
    void getRefusesAKeyOfAnotherSpec() {
        // Same section, name, default and range as COUNT, but a different object that is not in
        // SPEC.
        ConfigKey.Int twin = new ConfigKey.Int(ConfigKey.Type.SERVER, "general", "count", 8, 1, 5000, "Same path, other key.");
        ConfigValues values = new ConfigValues(SPEC, Map.of(twin, 3));
        // A matching path is not enough; get refuses a key that is not in the spec.
        assertThrows(IllegalArgumentException.class, () -> values.get(twin));
        // The value stored under twin is not used for COUNT, which falls back to its default 8.
        assertEquals(8, values.get(COUNT));
    }
}
