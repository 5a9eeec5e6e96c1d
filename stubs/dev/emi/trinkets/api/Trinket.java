// Stand-in for Trinkets' Trinket: the behaviour of an item worn in a trinket slot (hooks, modifiers, unequip rule).
package dev.emi.trinkets.api;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_6880;

/**
 * Trinkets' interface also has a tick hook, run every entity tick; there is none here.
 */
public interface Trinket {

    default void onEquip(class_1799 stack, SlotReference slot, class_1309 entity) {
    }

    default void onUnequip(class_1799 stack, SlotReference slot, class_1309 entity) {
    }

    default boolean canEquip(class_1799 stack, SlotReference slot, class_1309 entity) {
        return true;
    }

    /** The stand-in has no binding curse, so every stack may leave its slot. */
    default boolean canUnequip(class_1799 stack, SlotReference slot, class_1309 entity) {
        return true;
    }

    /** The modifiers the wearer gets while the stack is in the slot; none by default. */
    default Multimap<class_6880<class_1320>, class_1322> getModifiers(class_1799 stack, SlotReference slot,
            class_1309 entity, class_2960 slotIdentifier) {
        return LinkedHashMultimap.create();
    }

    /** The sound played on equip, or null for none. */
    default class_6880<class_3414> getEquipSound(class_1799 stack, SlotReference slot, class_1309 entity) {
        return null;
    }
}
