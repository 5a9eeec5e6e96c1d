// Stand-in for Trinkets' TrinketsApi: the trinkets of items, the slots ring/necklace/spell_trinket of living entities, and equip/unequip.
package dev.emi.trinkets.api;

import com.google.common.collect.Multimap;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

public final class TrinketsApi {
    /** The slots every living entity has, one of each. */
    public static final List<String> SLOTS = List.of("ring", "necklace", "spell_trinket");

    private static final Trinket DEFAULT = new Trinket() {
    };
    private static final Map<class_1792, Trinket> TRINKETS = new IdentityHashMap<>();
    /**
     * Held only in memory and never saved or synced, unlike Trinkets' entity component.
     */
    private static final Map<class_1309, Map<String, Worn>> WORN = new WeakHashMap<>();
    /** Item ids each slot accepts, from the item tags trinkets:[group/]<slot> of the server data. */
    private static volatile Map<String, Set<class_2960>> slotItems = Map.of();

    private TrinketsApi() {}

    public static synchronized void registerTrinket(class_1792 item, Trinket trinket) {
        TRINKETS.put(item, trinket);
    }

    /** Set by the Trinkets stand-in whenever the server data is (re)loaded. */
    public static void setSlotItems(Map<String, Set<class_2960>> items) {
        slotItems = Map.copyOf(items);
    }

    /** Whether the slot's tags list the item. */
    public static boolean accepts(String slot, class_1792 item) {
        // Trinkets also runs each slot's validator predicates; here only the tag lists decide.
        return slotItems.getOrDefault(slot, Set.of()).contains(class_7923.field_41178.method_10221(item));
    }

    /** What the entity wears in the slot (EMPTY for nothing). */
    public static synchronized class_1799 getEquipped(class_1309 entity, String slot) {
        Worn worn = WORN.getOrDefault(entity, Map.of()).get(slot);
        return worn == null ? class_1799.field_8037 : worn.stack();
    }

    /**
     * Puts the stack into the entity's slot as Trinkets does: the slot must accept the item and the trinket must allow
     * it; a stack already there is unequipped first (which its canUnequip may refuse). Then onEquip runs, the
     * getModifiers modifiers are applied and the equip sound plays. False when nothing was equipped.
     */
    public static synchronized boolean equip(class_1309 entity, String slot, class_1799 stack) {
        if (!SLOTS.contains(slot) || stack.method_7960() || !accepts(slot, stack.method_7909())) {
            return false;
        }
        SlotReference ref = new SlotReference(entity, slot, 0);
        Trinket trinket = trinket(stack);
        if (!trinket.canEquip(stack, ref, entity)) {
            return false;
        }
        if (!getEquipped(entity, slot).method_7960() && unequip(entity, slot).method_7960()) {
            return false;
        }
        Multimap<class_6880<class_1320>, class_1322> modifiers =
                trinket.getModifiers(stack, ref, entity, slotIdentifier(slot));
        WORN.computeIfAbsent(entity, e -> new LinkedHashMap<>()).put(slot, new Worn(stack, ref, modifiers));
        trinket.onEquip(stack, ref, entity);
        modifiers.forEach((attribute, modifier) -> {
            class_1324 instance = entity.method_5996(attribute);
            if (instance != null) {
                instance.method_6200(modifier.comp_2447());
                instance.method_26835(modifier);
            }
        });
        class_6880<class_3414> sound = trinket.getEquipSound(stack, ref, entity);
        if (sound != null && !entity.method_37908().method_8608()) {
            entity.method_37908().method_8396(null, entity.method_24515(), sound.comp_349(), entity.method_5634(),
                    1.0f, 1.0f);
        }
        return true;
    }

    /**
     * Takes the stack out of the entity's slot as Trinkets does: canUnequip is asked first; then the modifiers applied
     * on equip are removed and onUnequip runs. Returns the removed stack, or EMPTY when the slot is empty or the
     * trinket refused.
     */
    public static synchronized class_1799 unequip(class_1309 entity, String slot) {
        Map<String, Worn> slots = WORN.get(entity);
        Worn worn = slots == null ? null : slots.get(slot);
        if (worn == null) {
            return class_1799.field_8037;
        }
        Trinket trinket = trinket(worn.stack());
        if (!trinket.canUnequip(worn.stack(), worn.ref(), entity)) {
            return class_1799.field_8037;
        }
        slots.remove(slot);
        worn.modifiers().forEach((attribute, modifier) -> {
            class_1324 instance = entity.method_5996(attribute);
            if (instance != null) {
                instance.method_6200(modifier.comp_2447());
            }
        });
        trinket.onUnequip(worn.stack(), worn.ref(), entity);
        return worn.stack();
    }

    /** The id handed to getModifiers for a slot, e.g. trinkets:ring. */
    public static class_2960 slotIdentifier(String slot) {
        return class_2960.method_60655("trinkets", slot);
    }

    private static Trinket trinket(class_1799 stack) {
        return TRINKETS.getOrDefault(stack.method_7909(), DEFAULT);
    }

    private record Worn(class_1799 stack, SlotReference ref, Multimap<class_6880<class_1320>, class_1322> modifiers) {}
}
