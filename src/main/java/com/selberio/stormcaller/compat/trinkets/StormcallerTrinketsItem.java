package com.selberio.stormcaller.compat.trinkets;

import com.selberio.stormcaller.compat.slots.StormcallerTrinketItem;
import com.selberio.stormcaller.trinket.StormcallerTrinkets;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import dev.emi.trinkets.api.SlotReference;
import dev.emi.trinkets.api.Trinket;

import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_6880;

import org.jetbrains.annotations.Nullable;

/** A stormcaller trinket registered with Trinkets. */
public class StormcallerTrinketsItem extends StormcallerTrinketItem implements Trinket {

    public StormcallerTrinketsItem(class_1792.class_1793 properties, StormcallerTrinkets.Def def) {
        super(properties, def);
    }

    @Override
    public Multimap<class_6880<class_1320>, class_1322> getModifiers(class_1799 stack, SlotReference slot,
            class_1309 entity, class_2960 slotIdentifier) {
        // Trinkets' own modifiers go in first, then this item's; as a set multimap it keeps one
        // copy of an identical pair.
        Multimap<class_6880<class_1320>, class_1322> modifiers = LinkedHashMultimap.create();
        modifiers.putAll(Trinket.super.getModifiers(stack, slot, entity, slotIdentifier));
        addSlotModifiers(slotIdentifier, modifiers);
        return modifiers;
    }

    // The last server-side unequip, so that re-equipping the same item into the
    // same slot in the same tick doesn't play the equip sound.
    private static @Nullable UUID lastEntity;
    /**
     * Shared by every instance and entity, so only the latest unequip is remembered; the minimum
     * start time can't equal a real game time.
     */
    private static @Nullable String lastSlot;
    private static @Nullable class_1792 lastItem;
    private static long lastTime = Long.MIN_VALUE;

    @Override
    public void onUnequip(class_1799 stack, SlotReference slot, class_1309 entity) {
        // Only server-side unequips are recorded, matching onEquip, which ignores the client.
        if (!entity.method_37908().method_8608()) {
            lastEntity = entity.method_5667();
            lastSlot = slot.getId();
            lastItem = stack.method_7909();
            lastTime = entity.method_37908().method_8510();
        }
    }

    @Override
    public void onEquip(class_1799 stack, SlotReference slot, class_1309 entity) {
        class_1937 level = entity.method_37908();
        if (level.method_8608()) {
            return;
        }
        boolean sameItem = entity.method_5667().equals(lastEntity)
                && slot.getId().equals(lastSlot)
                && stack.method_31574(lastItem)
                && level.method_8510() == lastTime;
        // Clear unconditionally so a stale entry can never match a later,
        // unrelated equip.
        lastEntity = null;
        // Cleared even on a match, so a record is consumed by at most one equip.
        lastSlot = null;
        lastItem = null;
        // No sound during the entity's first 100 ticks or for a same-tick re-equip.
        if (entity.field_6012 > 100 && !sameItem) {
            // A null player means nearby players all hear it, the wearer included.
            entity.method_37908().method_8396(null, entity.method_24515(), equipSound(), entity.method_5634(), 1.0f, 1.0f);
        }
    }

    /**
     * Returning null leaves onEquip as the only source of the equip sound.
     */
    @Override
    public @Nullable class_6880<class_3414> getEquipSound(class_1799 stack, SlotReference slot, class_1309 entity) {
        // The equip sound comes from equipSound() in onEquip; returning null
        // silences Trinkets' own default.
        return null;
    }

    @Override
    public boolean canUnequip(class_1799 stack, SlotReference slot, class_1309 entity) {
        // A locked relic refuses before Trinkets' default check runs; non-player entities skip the
        // lock.
        if (entity instanceof class_1657 player && isLocked(player, stack)) {
            return false;
        }
        return Trinket.super.canUnequip(stack, slot, entity);
    }
}
