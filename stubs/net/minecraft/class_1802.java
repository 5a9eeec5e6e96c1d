// Stand-in for Minecraft's Items (intermediary class_1802): the vanilla items the code names, registered in the item registry.
package net.minecraft;

public final class class_1802 {
    private class_1802() {
    }

    /** AIR (the item registry's default) */
    public static final class_1792 field_8162 = register("air");
    /** NETHERITE_INGOT */
    public static final class_1792 field_22020 = register("netherite_ingot", new class_1792(new class_1792.class_1793().method_24359()));
    /** COPPER_INGOT */
    public static final class_1792 field_27022 = register("copper_ingot");
    /** LIGHTNING_ROD */
    public static final class_1792 field_27051 = register("lightning_rod");
    public static final class_1792 EMERALD = register("emerald");

    private static class_1792 register(String path) {
        return register(path, new class_1792(new class_1792.class_1793()));
    }

    private static class_1792 register(String path, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(path), item);
    }
}
