// Stand-in for Minecraft's DataComponentTypes (intermediary class_9334): the built-in data component types.
package net.minecraft;

public final class class_9334 {
    private class_9334() {
    }

    public static final class_9331<Integer> MAX_STACK_SIZE = register("max_stack_size");
    /** RARITY */
    public static final class_9331<class_1814> field_50073 = register("rarity");
    public static final class_9331<Boolean> FIRE_RESISTANT = register("fire_resistant");
    public static final class_9331<class_9285> ATTRIBUTE_MODIFIERS = register("attribute_modifiers");
    public static final class_9331<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override");

    /**
     * Registers no codec or packet codec, unlike the game's builder-based register.
     */
    private static <T> class_9331<T> register(String path) {
        return class_2378.method_10230(class_7923.DATA_COMPONENT_TYPE, class_2960.method_60656(path), new class_9331<T>());
    }
}
