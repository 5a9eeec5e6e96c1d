/*
 * Describes one typed config entry and converts it between JSON and Java values. Each key carries
 * a file type, a section and a name that together form its dotted path, plus a default and comment
 * lines. Its nested subclasses handle booleans, whole numbers, decimals, listed strings and enum
 * constants, and add range or allowed-value checks. Reading never throws on bad content: read
 * returns a Checked with the value to use and an optional message, where the warning flag
 * separates a real fallback or clamp from a mere case correction. toJson writes a value back in
 * the form that read accepts unchanged.
 */
package com.selberio.stormcaller.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * <p>A typed entry of a config file with its section, default and comment lines.
 *
 * @see ConfigReader#read adds missing keys and takes over old names
 * @see ConfigValues the values that are in use
 */
public abstract class ConfigKey<T> {

    /** <p>Decides which config file a key belongs to. */
    public enum Type {SERVER, CLIENT}

    /**
     * Picks the file the key belongs to; ConfigSpec rejects any key whose type differs from the
     * spec's own type.
     */
    private final Type type;
    /**
     * Section and name together form the dotted path; ConfigSpec requires the section to exist,
     * forbids the name "_comment" and rejects duplicate paths.
     */
    private final String section;
    private final String name;
    /**
     * Used for missing keys, wrong JSON types and unknown texts; for Str it must be on the allowed
     * list, which its constructor enforces.
     */
    private final T defaultValue;
    private final List<String> comment;

    private ConfigKey(Type type, String section, String name, T defaultValue, String... comment) {
        this.type = type;
        this.section = section;
        this.name = name;
        this.defaultValue = defaultValue;
        // List.of copies the varargs into an immutable list and throws on a null element, so a
        // null comment line fails when the key is built.
        this.comment = List.of(comment);
    }

    public Type type() {
        return type;
    }

    public String section() {
        return section;
    }

    public String name() {
        return name;
    }

    public T defaultValue() {
        return defaultValue;
    }

    public List<String> comment() {
        return comment;
    }

    /**
     * Same pair as dotted() but as list elements, e.g. [storm, radius] for storm.radius.
     */
    public List<String> path() {
        return List.of(section, name);
    }

    /**
     * This is the identity that ConfigSpec uses to detect duplicate keys and to compare old names
     * in renamed against; every message about the key starts with it.
     */
    public String dotted() {
        return section + "." + name;
    }

    /** <p>What an entry says about itself, see {@link ConfigReader#keyComment}. */
    public abstract String defaultAndRange();

    /**
     * ConfigReader writes files from this output, so it must be a form that read accepts for the
     * same key.
     */
    public abstract JsonElement toJson(T value);

    /**
     * <p>A value of the wrong JSON type, a number outside of the range and a text off the
     * list do not become a crash. It falls back to the default or the nearest bound and
     * leaves a hint line.
     */
    public abstract Checked<T> read(JsonElement element);

    /** <p>The value as one line for messages. */
    public String show(T value) {
        // String.valueOf turns a null into the text "null" rather than throwing.
        return String.valueOf(value);
    }

    @Override
    public String toString() {
        // Gives e.g. SERVER:storm.radius, the form that appears in ConfigSpec's error messages.
        return type + ":" + dotted();
    }

    /**
     * value is always usable; a null message means there is nothing to report. warning true means
     * the input was replaced by a default or a bound, and ConfigReader files the message as a
     * warning. warning false with a message means only the spelling was corrected, and the message
     * is filed as an info.
     */
    public record Checked<T>(T value, String message, boolean warning) {
        static <T> Checked<T> ok(T value) {
            return new Checked<>(value, null, false);
        }

        static <T> Checked<T> warn(T value, String message) {
            return new Checked<>(value, message, true);
        }

        /**
         * The value is correct apart from letter case, so this is reported as an info rather than
         * a warning.
         */
        static <T> Checked<T> spelling(T value, String message) {
            return new Checked<>(value, message, false);
        }
    }

    /**
     * Shared fallback for every subclass: the default, plus a warning that quotes the raw JSON.
     * For example, combat.power = "high" is not a whole number, using the default 5. A null
     * element prints as null.
     */
    Checked<T> wrongType(JsonElement element, String expected) {
        return Checked.warn(defaultValue,
                dotted() + " = " + element + " is not " + expected + ", using the default " + show(defaultValue));
    }

    private static JsonPrimitive primitive(JsonElement element) {
        // Missing values, JSON null, arrays and objects all become null here, so callers treat
        // every one of them as the wrong type.
        return element != null && element.isJsonPrimitive() ? element.getAsJsonPrimitive() : null;
    }

    public static final class Bool extends ConfigKey<Boolean> {
        public Bool(ConfigKey.Type type, String section, String name, boolean defaultValue, String... comment) {
            super(type, section, name, defaultValue, comment);
        }

        @Override
        public String defaultAndRange() {
            return "Default " + defaultValue() + ".";
        }

        @Override
        public JsonElement toJson(Boolean value) {
            return new JsonPrimitive(value);
        }

        @Override
        public Checked<Boolean> read(JsonElement element) {
            JsonPrimitive p = primitive(element);
            // Only a real JSON boolean counts; the string "true" or the number 1 fall back to the
            // default with a warning.
            return p != null && p.isBoolean() ? Checked.ok(p.getAsBoolean()) : wrongType(element, "true or false");
        }
    }

    public static final class Int extends ConfigKey<Integer> {
        /**
         * Inclusive bounds, used both for clamping and for the range text in the comment.
         */
        private final int min;
        private final int max;

        public Int(ConfigKey.Type type, String section, String name, int defaultValue, int min, int max, String... comment) {
            super(type, section, name, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        public int min() {
            return min;
        }

        public int max() {
            return max;
        }

        @Override
        public String defaultAndRange() {
            return "Default " + defaultValue() + ", range " + min + " to " + max + ".";
        }

        @Override
        public JsonElement toJson(Integer value) {
            return new JsonPrimitive(value);
        }

        @Override
        public Checked<Integer> read(JsonElement element) {
            JsonPrimitive p = primitive(element);
            // A quoted number such as "5" is a string primitive, so isNumber is false and the
            // default is used.
            if (p == null || !p.isNumber()) {
                return wrongType(element, "a whole number");
            }
            BigDecimal number;
            try {
                // BigDecimal keeps values such as 9999999999 or 1e30 exact for the range
                // comparison instead of letting them overflow an int.
                number = p.getAsBigDecimal();
            } catch (NumberFormatException e) {
                return wrongType(element, "a whole number");
            }
            // Stripping trailing zeros makes 3.0 scale 0 and so accepted as 3, while 3.5 keeps
            // scale 1 and is rejected. 1E+3 gets a negative scale and passes as 1000.
            if (number.stripTrailingZeros().scale() > 0) {
                return wrongType(element, "a whole number");
            }
            // Example with range 1 to 64: 100 gives 64 and -5 gives 1, each with a warning that
            // names the clamped value.
            if (number.compareTo(BigDecimal.valueOf(min)) < 0 || number.compareTo(BigDecimal.valueOf(max)) > 0) {
                int clamped = number.compareTo(BigDecimal.valueOf(min)) < 0 ? min : max;
                return Checked.warn(clamped,
                        dotted() + " = " + number.toPlainString() + " is out of range " + min + " to " + max + ", using " + clamped);
            }
            // Cannot throw here: the number is whole and lies between two int bounds.
            return Checked.ok(number.intValueExact());
        }
    }

    public static final class Num extends ConfigKey<Double> {
        /**
         * Inclusive bounds, used both for clamping and for the comment text.
         */
        private final double min;
        private final double max;

        public Num(ConfigKey.Type type, String section, String name, double defaultValue, double min, double max, String... comment) {
            super(type, section, name, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        public double min() {
            return min;
        }

        public double max() {
            return max;
        }

        @Override
        public String defaultAndRange() {
            return "Default " + defaultValue() + ", range " + min + " to " + max + ".";
        }

        @Override
        public JsonElement toJson(Double value) {
            return new JsonPrimitive(value);
        }

        @Override
        public Checked<Double> read(JsonElement element) {
            JsonPrimitive p = primitive(element);
            if (p == null || !p.isNumber()) {
                return wrongType(element, "a number");
            }
            double value;
            try {
                // A literal too large for a double, such as 1e400, becomes Infinity here and is
                // then clamped to max by the range check.
                value = p.getAsDouble();
            } catch (NumberFormatException e) {
                return wrongType(element, "a number");
            }
            // NaN compares false with both bounds, so it would otherwise pass the range check
            // unchanged.
            if (Double.isNaN(value)) {
                return wrongType(element, "a number");
            }
            if (value < min || value > max) {
                // Example with range 0.0 to 1.0: 1.5 becomes 1.0 and -0.2 becomes 0.0, each with a
                // warning.
                double clamped = value < min ? min : max;
                return Checked.warn(clamped,
                        dotted() + " = " + value + " is out of range " + min + " to " + max + ", using " + clamped);
            }
            return Checked.ok(value);
        }
    }

    public static final class Str extends ConfigKey<String> {
        private final List<String> allowed;

        public Str(ConfigKey.Type type, String section, String name, String defaultValue, List<String> allowed, String... comment) {
            super(type, section, name, defaultValue, comment);
            // List.copyOf gives an immutable list and throws on null entries; the case-sensitive
            // contains check below means the default must appear exactly as listed.
            this.allowed = List.copyOf(allowed);
            if (!this.allowed.contains(defaultValue)) {
                throw new IllegalArgumentException("Stormcaller config: default of " + dotted() + " is not allowed");
            }
        }

        public List<String> allowed() {
            return allowed;
        }

        @Override
        public String defaultAndRange() {
            return "Default " + defaultValue() + ", allowed: " + String.join(", ", allowed) + ".";
        }

        @Override
        public JsonElement toJson(String value) {
            return new JsonPrimitive(value);
        }

        @Override
        public Checked<String> read(JsonElement element) {
            JsonPrimitive p = primitive(element);
            if (p == null || !p.isString()) {
                return wrongType(element, "one of " + String.join(", ", allowed));
            }
            String text = p.getAsString();
            // Matching ignores case and follows list order, so the first matching entry wins.
            for (String candidate : allowed) {
                if (candidate.equalsIgnoreCase(text)) {
                    // Example with allowed [north, south]: "North" yields north with a spelling
                    // info, and the rewritten file then holds the listed spelling.
                    return candidate.equals(text) ? Checked.ok(candidate)
                            : Checked.spelling(candidate, dotted() + " = \"" + text + "\" is written as \"" + candidate + "\"");
                }
            }
            // Text that matches no entry even ignoring case falls back to the default with a
            // warning.
            return Checked.warn(defaultValue(),
                    dotted() + " = \"" + text + "\" is not one of " + String.join(", ", allowed)
                            + ", using " + defaultValue());
        }
    }

    public static final class Choice<E extends Enum<E>> extends ConfigKey<E> {
        private final List<E> allowed;

        public Choice(ConfigKey.Type type, String section, String name, E defaultValue, String... comment) {
            super(type, section, name, defaultValue, comment);
            // getDeclaringClass also works for constants that have their own bodies, whose
            // getClass is a subclass; the allowed list follows declaration order.
            this.allowed = Arrays.asList(defaultValue.getDeclaringClass().getEnumConstants());
        }

        private String names() {
            return String.join(", ", allowed.stream().map(Enum::name).toList());
        }

        @Override
        public String defaultAndRange() {
            return "Default " + defaultValue().name() + ", allowed: " + names() + ".";
        }

        @Override
        public JsonElement toJson(E value) {
            // The exact name() is written, which read accepts as ok with no spelling note.
            return new JsonPrimitive(value.name());
        }

        @Override
        public Checked<E> read(JsonElement element) {
            JsonPrimitive p = primitive(element);
            if (p == null || !p.isString()) {
                return wrongType(element, "one of " + names());
            }
            String text = p.getAsString();
            for (E candidate : allowed) {
                // Example: "calm" matches a constant CALM and yields it with a spelling info.
                if (candidate.name().equalsIgnoreCase(text)) {
                    return candidate.name().equals(text) ? Checked.ok(candidate)
                            : Checked.spelling(candidate, dotted() + " = \"" + text + "\" is written as \"" + candidate.name() + "\"");
                }
            }
            return Checked.warn(defaultValue(),
                    dotted() + " = \"" + text + "\" is not one of " + names() + ", using " + defaultValue().name());
        }

        @Override
        public String show(E value) {
            // Locale.ROOT keeps the upper-casing the same under every default locale.
            return value.name().toUpperCase(Locale.ROOT);
        }
    }

}
