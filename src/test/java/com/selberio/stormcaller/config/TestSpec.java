/*
 * Defines the spec the config tests share: five server keys, one of each kind, in two sections,
 * plus one old name. The tests rely on these exact defaults, ranges and allowed values, so
 * changing one changes expected messages and numbers throughout.
 */
package com.selberio.stormcaller.config;

import static com.selberio.stormcaller.config.ConfigKey.Type.SERVER;

import java.util.List;
import java.util.Map;

/** A small spec shared by the config tests: "general" reloads live, "boot" needs a restart. */
final class TestSpec {
    enum Shape { ARC, FORK }

    /**
     * Default 8 in 1 to 5000; the int tests use both bounds and the default.
     */
    static final ConfigKey.Int COUNT = new ConfigKey.Int(SERVER, "general", "count", 8, 1, 5000, "How many bolts.");
    /**
     * Default 1.0 in 0.0 to 10.0; out-of-range numbers clamp, while NaN takes the default.
     */
    static final ConfigKey.Num POWER = new ConfigKey.Num(SERVER, "general", "power", 1.0, 0.0, 10.0, "Bolt power.");
    /**
     * Only Fast and Slow are allowed; a value differing only in case is rewritten to these
     * spellings when read.
     */
    static final ConfigKey.Str MODE = new ConfigKey.Str(SERVER, "general", "mode", "Fast", List.of("Fast", "Slow"), "Speed.");
    static final ConfigKey.Bool FLAG = new ConfigKey.Bool(SERVER, "boot", "flag", true, "Enabled.");
    /**
     * Values are written and read as the enum constant names.
     */
    static final ConfigKey.Choice<Shape> SHAPE = new ConfigKey.Choice<>(SERVER, "boot", "shape", Shape.ARC, "Shape.");

    /**
     * The key list sets the order in which keys are written and listed in messages; general.amount
     * is an old name of COUNT.
     */
    static final ConfigSpec SPEC = new ConfigSpec("test", SERVER, List.of("Test file."),
            List.of(new ConfigSpec.Section("general", false, "General."), new ConfigSpec.Section("boot", true, "Restart.")),
            List.of(COUNT, POWER, MODE, FLAG, SHAPE), Map.of("general.amount", COUNT));

    private TestSpec() {}
}
