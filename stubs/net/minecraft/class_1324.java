// Stand-in for Minecraft's EntityAttributeInstance (intermediary class_1324): a base value plus modifiers, computed by operation.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class class_1324 {
    private final class_6880<class_1320> attribute;
    private double baseValue;
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();
    private final Map<class_2960, class_1322> persistent = new LinkedHashMap<>();

    public class_1324(class_6880<class_1320> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public class_6880<class_1320> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    /** addTemporaryModifier; the id must not be in use yet. */
    public void method_26835(class_1322 modifier) {
        if (modifiers.putIfAbsent(modifier.comp_2447(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    /** removeModifier(Identifier) */
    public boolean method_6200(class_2960 id) {
        persistent.remove(id);
        return modifiers.remove(id) != null;
    }

    public void clearModifiers() {
        modifiers.clear();
        persistent.clear();
    }

    @Nullable
    public class_1322 getModifier(class_2960 id) {
        return modifiers.get(id);
    }

    public boolean hasModifier(class_2960 id) {
        return modifiers.containsKey(id);
    }

    public Collection<class_1322> getModifiers() {
        return Collections.unmodifiableCollection(new ArrayList<>(modifiers.values()));
    }

    /** getValue: base plus ADD_VALUE, then ADD_MULTIPLIED_BASE, then ADD_MULTIPLIED_TOTAL, clamped by the attribute. */
    public double method_6194() {
        // Recomputed on every call here; the game caches the value and recomputes it only after
        // the base or a modifier changes.
        double base = baseValue;
        List<class_1322> all = new ArrayList<>(modifiers.values());
        for (class_1322 m : all) {
            if (m.operation() == class_1322.class_1323.field_6328) {
                base += m.value();
            }
        }
        double total = base;
        for (class_1322 m : all) {
            if (m.operation() == class_1322.class_1323.field_6330) {
                total += base * m.value();
            }
        }
        for (class_1322 m : all) {
            if (m.operation() == class_1322.class_1323.field_6331) {
                total *= 1.0 + m.value();
            }
        }
        return attribute.comp_349().clamp(total);
    }
}
