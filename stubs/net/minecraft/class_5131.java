// Stand-in for Minecraft's AttributeContainer (intermediary class_5131): an entity's attribute instances, made from its defaults.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class class_5131 {
    private final class_5132 defaults;
    private final Map<class_6880<class_1320>, class_1324> instances = new LinkedHashMap<>();

    public class_5131(class_5132 defaults) {
        this.defaults = defaults;
    }

    /** getCustomInstance: the entity's instance of the attribute, or null when the entity lacks it. */
    @Nullable
    public class_1324 method_45329(class_6880<class_1320> attribute) {
        class_1324 instance = instances.get(attribute);
        if (instance == null && defaults.has(attribute)) {
            instance = new class_1324(attribute, defaults.getBaseValue(attribute));
            instances.put(attribute, instance);
        }
        return instance;
    }

    /** getAttributesToSend: the entity's instances of tracked attributes, as the server syncs them to clients. */
    public Collection<class_1324> getAttributesToSend() {
        return instances.values().stream().filter(instance -> instance.getAttribute().comp_349().isTracked()).toList();
    }

    public boolean hasAttribute(class_6880<class_1320> attribute) {
        return instances.containsKey(attribute) || defaults.has(attribute);
    }

    /** The attribute's value; an attribute the entity lacks throws, as in the game. */
    public double getValue(class_6880<class_1320> attribute) {
        class_1324 instance = method_45329(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance.method_6194();
    }
}
