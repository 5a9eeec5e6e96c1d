// Stand-in for Minecraft's ItemStack (intermediary class_1799): an item, a count and its components (defaults plus changes).
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.spell_engine.mixin.client.ItemStackTooltipAccessor;

/** Implements Spell Engine's tooltip accessor, as its mixin would make the real stack do. */
public class class_1799 implements ItemStackTooltipAccessor {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799();

    private final class_1792 item;
    private int count;
    /** Components set on this stack, over the item's defaults; a null value removes a default. */
    private final Map<class_9331<?>, Object> changes = new LinkedHashMap<>();

    private class_1799() {
        this.item = null;
        this.count = 0;
    }

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    /** getItem: air for an empty stack. */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    /** isEmpty */
    public boolean method_7960() {
        return item == null || item == class_1802.field_8162 || count <= 0;
    }

    /** isOf */
    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    /** hasGlint: an explicit glint override. */
    public boolean method_7958() {
        // With no override this gives false; Minecraft falls back to the item's own glint, which
        // shows for an enchanted stack.
        return method_57825(class_9334.ENCHANTMENT_GLINT_OVERRIDE, false);
    }

    public int getCount() {
        return method_7960() ? 0 : count;
    }

    /** getOrDefault (ComponentHolder): the stack's value of the component, else the fallback. */
    @SuppressWarnings("unchecked")
    public <T> T method_57825(class_9331<? extends T> type, T fallback) {
        T value = (T) getComponents().get(type);
        return value != null ? value : fallback;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(class_9331<? extends T> type) {
        return (T) getComponents().get(type);
    }

    public <T> void set(class_9331<? super T> type, T value) {
        if (this != field_8037) {
            changes.put(type, value);
        }
    }

    /** The item's default components with this stack's changes applied. */
    public Map<class_9331<?>, Object> getComponents() {
        if (method_7960()) {
            return Map.of();
        }
        Map<class_9331<?>, Object> map = new LinkedHashMap<>(item.getComponents());
        changes.forEach((type, value) -> {
            if (value == null) {
                map.remove(type);
            } else {
                map.put(type, value);
            }
        });
        return Collections.unmodifiableMap(map);
    }

    /** applyAttributeModifier(AttributeModifierSlot, consumer): the modifiers of that exact slot group. */
    public void method_60617(class_9274 slot, BiConsumer<class_6880<class_1320>, class_1322> consumer) {
        // Only the stack's component is read. In Minecraft the item's getAttributeModifiers is
        // used when that component is empty, and the enchantments' modifiers are added too, so
        // armor and enchanted stacks give fewer modifiers here.
        class_9285 modifiers = this.method_57825(class_9334.ATTRIBUTE_MODIFIERS, class_9285.DEFAULT);
        modifiers.applyModifiers(slot, consumer);
    }

    /** applyAttributeModifiers(EquipmentSlot, consumer): the modifiers that apply in that equipment slot. */
    public void method_57354(class_1304 slot, BiConsumer<class_6880<class_1320>, class_1322> consumer) {
        class_9285 modifiers = this.method_57825(class_9334.ATTRIBUTE_MODIFIERS, class_9285.DEFAULT);
        modifiers.applyModifiers(slot, consumer);
    }

    public class_1799 copy() {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, count);
        copy.changes.putAll(changes);
        return copy;
    }

    @Override
    public String toString() {
        return getCount() + " " + method_7909();
    }
}
