// Stand-in for Minecraft's EquipmentSlot (intermediary class_1304): the hand and armor slots of an entity.
package net.minecraft;

public enum class_1304 {
    MAINHAND("mainhand", true),
    OFFHAND("offhand", true),
    FEET("feet", false),
    LEGS("legs", false),
    CHEST("chest", false),
    HEAD("head", false),
    BODY("body", false);

    private final String name;
    private final boolean hand;

    class_1304(String name, boolean hand) {
        this.name = name;
        this.hand = hand;
    }

    public boolean isHand() {
        return hand;
    }

    public boolean isArmorSlot() {
        return this == FEET || this == LEGS || this == CHEST || this == HEAD;
    }
}
