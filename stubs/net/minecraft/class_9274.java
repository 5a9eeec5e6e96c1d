// Stand-in for Minecraft's AttributeModifierSlot (intermediary class_9274): the slot group an attribute modifier applies in.
package net.minecraft;

public enum class_9274 {
    ANY("any"),
    /** MAINHAND */
    field_49217("mainhand"),
    OFFHAND("offhand"),
    HAND("hand"),
    FEET("feet"),
    LEGS("legs"),
    CHEST("chest"),
    HEAD("head"),
    ARMOR("armor"),
    BODY("body");

    private final String name;

    class_9274(String name) {
        this.name = name;
    }

    /** Whether a modifier of this slot group applies when the stack is in the given equipment slot. */
    public boolean matches(class_1304 slot) {
        return switch (this) {
            case ANY -> true;
            case field_49217 -> slot == class_1304.MAINHAND;
            case OFFHAND -> slot == class_1304.OFFHAND;
            case HAND -> slot.isHand();
            case FEET -> slot == class_1304.FEET;
            case LEGS -> slot == class_1304.LEGS;
            case CHEST -> slot == class_1304.CHEST;
            case HEAD -> slot == class_1304.HEAD;
            case ARMOR -> slot.isArmorSlot();
            case BODY -> slot == class_1304.BODY;
        };
    }

    /** forEquipmentSlot */
    public static class_9274 method_59524(class_1304 slot) {
        return switch (slot) {
            case MAINHAND -> field_49217;
            case OFFHAND -> OFFHAND;
            case FEET -> FEET;
            case LEGS -> LEGS;
            case CHEST -> CHEST;
            case HEAD -> HEAD;
            case BODY -> BODY;
        };
    }
}
