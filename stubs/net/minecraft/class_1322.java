// Stand-in for Minecraft's EntityAttributeModifier (intermediary class_1322): an id, an amount and how it applies.
package net.minecraft;

/** Components: id (comp_2447), value, operation. */
public record class_1322(class_2960 comp_2447, double value, class_1322.class_1323 operation) {

    /** Stand-in for EntityAttributeModifier.Operation: how a modifier combines with the base. */
    public enum class_1323 {
        /** ADD_VALUE: added to the base. */
        field_6328,
        /** ADD_MULTIPLIED_BASE: the summed base times the amount is added. */
        field_6330,
        /** ADD_MULTIPLIED_TOTAL: the total is multiplied by 1 + amount. */
        field_6331
    }
}
