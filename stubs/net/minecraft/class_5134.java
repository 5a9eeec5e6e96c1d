// Stand-in for Minecraft's EntityAttributes (intermediary class_5134): the built-in attributes, registered in the attribute registry.
package net.minecraft;

/**
 * Holds only four of the game's many built-in attributes.
 */
public final class class_5134 {
    /** MAX_HEALTH */
    public static final class_6880<class_1320> MAX_HEALTH = register("generic.max_health",
            new class_1329("attribute.name.generic.max_health", 20.0, 1.0, 1024.0).method_26829(true));
    /** MOVEMENT_SPEED */
    public static final class_6880<class_1320> field_23719 = register("generic.movement_speed",
            new class_1329("attribute.name.generic.movement_speed", 0.7, 0.0, 1024.0).method_26829(true));
    /** ARMOR */
    public static final class_6880<class_1320> ARMOR = register("generic.armor",
            new class_1329("attribute.name.generic.armor", 0.0, 0.0, 30.0).method_26829(true));
    /** ATTACK_DAMAGE */
    public static final class_6880<class_1320> ATTACK_DAMAGE = register("generic.attack_damage",
            new class_1329("attribute.name.generic.attack_damage", 2.0, 0.0, 2048.0));

    private class_5134() {
    }

    private static class_6880<class_1320> register(String path, class_1320 attribute) {
        return class_2378.method_47985(class_7923.field_41190, class_2960.method_60656(path), attribute);
    }
}
