// Stand-in for Minecraft's TrackedDataHandlerRegistry (intermediary class_2943): the built-in tracked value kinds.
package net.minecraft;

public final class class_2943 {
    /** BYTE */
    public static final class_2941<Byte> BYTE = class_2941.of("byte");
    /** INTEGER */
    public static final class_2941<Integer> field_13327 = class_2941.of("integer");
    /** FLOAT */
    public static final class_2941<Float> field_13320 = class_2941.of("float");
    /** STRING */
    public static final class_2941<String> STRING = class_2941.of("string");
    /** BOOLEAN */
    public static final class_2941<Boolean> field_13323 = class_2941.of("boolean");

    private class_2943() {
    }
}
