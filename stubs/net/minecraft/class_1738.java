// Stand-in for Minecraft's ArmorItem (intermediary class_1738): an item worn in one armor slot, made of an armor material.
package net.minecraft;

public class class_1738 extends class_1792 {
    private final class_6880<class_1741> material;
    private final class_8051 type;

    /**
     * The constructor keeps only the material and type, and method_7844 is not overridden, so an
     * armor piece reports the default Item modifiers; Minecraft's ArmorItem builds armor,
     * toughness and knockback-resistance modifiers from its material.
     */
    public class_1738(class_6880<class_1741> material, class_8051 type, class_1792.class_1793 settings) {
        super(settings);
        this.material = material;
        this.type = type;
    }

    /** getType */
    public class_8051 method_48398() {
        return type;
    }

    /** The sound of putting the piece on: its material's equip sound. */
    public class_6880<class_3414> getEquipSound() {
        return material.comp_349().equipSound();
    }

    /** ArmorItem.Type: the four armor pieces. */
    public enum class_8051 {
        /** HELMET */
        field_41934(class_1304.HEAD, "helmet"),
        /** CHESTPLATE */
        field_41935(class_1304.CHEST, "chestplate"),
        /** LEGGINGS */
        field_41936(class_1304.LEGS, "leggings"),
        /** BOOTS */
        field_41937(class_1304.FEET, "boots");

        private final class_1304 slot;
        private final String name;

        class_8051(class_1304 slot, String name) {
            this.slot = slot;
            this.name = name;
        }

        /** getEquipmentSlot */
        public class_1304 method_48399() {
            return slot;
        }

        /** getName */
        public String method_48400() {
            return name;
        }
    }
}
