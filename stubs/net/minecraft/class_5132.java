// Stand-in for Minecraft's DefaultAttributeContainer (intermediary class_5132): the attributes an entity type has, with base values.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps only a base value per attribute, where the game's container holds a full attribute
 * instance, with modifiers, for each.
 */
public class class_5132 {
    private final Map<class_6880<class_1320>, Double> baseValues;

    class_5132(Map<class_6880<class_1320>, Double> baseValues) {
        this.baseValues = Collections.unmodifiableMap(new LinkedHashMap<>(baseValues));
    }

    public boolean has(class_6880<class_1320> attribute) {
        return baseValues.containsKey(attribute);
    }

    public double getBaseValue(class_6880<class_1320> attribute) {
        Double value = baseValues.get(attribute);
        if (value == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return value;
    }

    public static class_5133 builder() {
        return new class_5133();
    }

    /** Stand-in for DefaultAttributeContainer.Builder: collects attributes and base values. */
    public static class class_5133 {
        private final Map<class_6880<class_1320>, Double> baseValues = new LinkedHashMap<>();

        /** add(attribute) with the attribute's fallback value. */
        public class_5133 method_26867(class_6880<class_1320> attribute) {
            return add(attribute, attribute.comp_349().getDefaultValue());
        }

        /** add(attribute, baseValue) */
        public class_5133 add(class_6880<class_1320> attribute, double baseValue) {
            baseValues.put(attribute, baseValue);
            return this;
        }

        public class_5132 build() {
            return new class_5132(baseValues);
        }
    }
}
