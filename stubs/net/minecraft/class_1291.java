// Stand-in for Minecraft's StatusEffect (intermediary class_1291): category, color and the attribute modifiers it applies while active.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1291 {
    private final class_4081 category;
    private final int color;
    private final Map<class_6880<class_1320>, Modifier> attributeModifiers = new LinkedHashMap<>();

    /** One attribute modifier of the effect; the amount is scaled by amplifier + 1 when applied. */
    public record Modifier(class_2960 id, double amount, class_1322.class_1323 operation) {
        public class_1322 create(int amplifier) {
            return new class_1322(id, amount * (amplifier + 1), operation);
        }
    }

    protected class_1291(class_4081 category, int color) {
        this.category = category;
        this.color = color;
    }

    public boolean isBeneficial() {
        return category == class_4081.field_18271;
    }

    /** addAttributeModifier */
    public class_1291 method_5566(class_6880<class_1320> attribute, class_2960 id, double amount,
                                  class_1322.class_1323 operation) {
        attributeModifiers.put(attribute, new Modifier(id, amount, operation));
        return this;
    }

    /** onApplied: puts the effect's modifiers, scaled by the amplifier, on the entity's attributes. */
    public void method_5555(class_5131 attributes, int amplifier) {
        for (Map.Entry<class_6880<class_1320>, Modifier> entry : attributeModifiers.entrySet()) {
            class_1324 instance = attributes.method_45329(entry.getKey());
            if (instance != null) {
                instance.method_6200(entry.getValue().id());
                instance.method_26835(entry.getValue().create(amplifier));
            }
        }
    }

    /** onRemoved: takes the effect's modifiers off again. */
    public void method_5562(class_5131 attributes) {
        for (Map.Entry<class_6880<class_1320>, Modifier> entry : attributeModifiers.entrySet()) {
            class_1324 instance = attributes.method_45329(entry.getKey());
            if (instance != null) {
                instance.method_6200(entry.getValue().id());
            }
        }
    }

    /** Whether applyUpdateEffect runs this tick (never, for a plain effect). */
    public boolean canApplyUpdateEffect(int duration, int amplifier) {
        return false;
    }

    /** Per-tick work of the effect; returning false removes it. */
    public boolean applyUpdateEffect(class_1309 entity, int amplifier) {
        return true;
    }
}
