// Stand-in for Spell Engine's RPG-series AttributeModifier: an attribute id, a value and an operation, as written in config files.
package net.spell_engine.rpg_series.config;

import net.minecraft.class_1322;
import net.minecraft.class_2960;

public class AttributeModifier {
    public String attribute;
    public float value;
    public class_1322.class_1323 operation = class_1322.class_1323.field_6328;

    public AttributeModifier() {
    }

    public AttributeModifier(String attribute, float value, class_1322.class_1323 operation) {
        this.attribute = attribute;
        this.value = value;
        this.operation = operation;
    }

    /** A multiplying modifier (ADD_MULTIPLIED_BASE: 0.1 = +10%). */
    public static AttributeModifier multiply(class_2960 attributeId, float value) {
        return new AttributeModifier(attributeId.toString(), value, class_1322.class_1323.field_6330);
    }

    /** A flat modifier (ADD_VALUE). */
    public static AttributeModifier bonus(class_2960 attributeId, float value) {
        return new AttributeModifier(attributeId.toString(), value, class_1322.class_1323.field_6328);
    }
}
