// Stand-in for Minecraft's Item (intermediary class_1792): an item with its settings' default components.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_1792 implements class_1935 {
    private final class_1793 settings;
    private Map<class_9331<?>, Object> components;

    public class_1792(class_1793 settings) {
        this.settings = settings;
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    /** The item's default components (built from its settings on first use). */
    public synchronized Map<class_9331<?>, Object> getComponents() {
        if (components == null) {
            components = Collections.unmodifiableMap(settings.buildComponents());
        }
        return components;
    }

    @SuppressWarnings("unchecked")
    public <T> T getComponent(class_9331<? extends T> type, T fallback) {
        Object value = getComponents().get(type);
        return value != null ? (T) value : fallback;
    }

    /** getAttributeModifiers: the default attribute-modifiers component. */
    public class_9285 method_7844() {
        return getComponent(class_9334.ATTRIBUTE_MODIFIERS, class_9285.DEFAULT);
    }

    /** appendTooltip: adds nothing for a plain item. */
    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {
    }

    public class_1814 getRarity() {
        return getComponent(class_9334.field_50073, class_1814.field_8906);
    }

    /** The id the item is registered under (the default item's id when it is not registered). */
    public class_2960 getId() {
        return class_7923.field_41178.method_10221(this);
    }

    /** e.g. item.minecraft.stick */
    public String getTranslationKey() {
        return class_156.method_646("item", getId());
    }

    public class_2561 getName() {
        return class_2561.method_43471(getTranslationKey());
    }

    /** The item's name line followed by the lines appendTooltip adds. */
    public List<class_2561> getTooltip(class_1799 stack, class_1836 type) {
        List<class_2561> lines = new java.util.ArrayList<>();
        lines.add(getName().method_27661().method_27692(getRarity().getFormatting()));
        method_7851(stack, class_9635.DEFAULT, lines, type);
        return lines;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.getEntry(this).isPresent() ? getId() : null;
        return id == null ? getClass().getSimpleName() + "[unregistered]" : id.toString();
    }

    /** Item.Settings: the default components an item gets. */
    public static class class_1793 {
        private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();
        private int maxCount = 64;
        private class_1814 rarity = class_1814.field_8906;
        private boolean fireproof;
        private class_7696[] requiredFeatures = new class_7696[0];

        public class_1793() {
        }

        /** maxCount */
        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        /** rarity */
        public class_1793 method_7894(class_1814 rarity) {
            this.rarity = rarity;
            return this;
        }

        /** fireproof */
        public class_1793 method_24359() {
            this.fireproof = true;
            return this;
        }

        /** component(type, value) */
        public <T> class_1793 method_57349(class_9331<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public class_1793 requires(class_7696... features) {
            // The features are stored but never read, so no item is gated by them; Minecraft's
            // Item reports them as its required features.
            this.requiredFeatures = features.clone();
            return this;
        }

        Map<class_9331<?>, Object> buildComponents() {
            // There are fewer defaults than in Minecraft, whose settings also start every item
            // with empty lore, default enchantments and a repair cost of 0.
            Map<class_9331<?>, Object> map = new LinkedHashMap<>();
            map.put(class_9334.MAX_STACK_SIZE, maxCount);
            map.put(class_9334.field_50073, rarity);
            if (fireproof) {
                // This is a Boolean here; Minecraft stores Unit.INSTANCE under FIRE_RESISTANT.
                map.put(class_9334.FIRE_RESISTANT, true);
            }
            map.put(class_9334.ATTRIBUTE_MODIFIERS, class_9285.DEFAULT);
            // Components set explicitly win over the ones above.
            map.putAll(components);
            return map;
        }
    }

    /** Item.TooltipContext: what a tooltip is built in (no world data is needed here). */
    public interface class_9635 {
        class_9635 DEFAULT = new class_9635() {
        };
    }
}
