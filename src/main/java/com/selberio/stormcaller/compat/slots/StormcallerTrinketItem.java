package com.selberio.stormcaller.compat.slots;

import com.selberio.stormcaller.trinket.StormcallerTrinkets;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.casting.SpellCaster;
import net.spell_engine.rpg_series.config.AttributeModifier;

/** Stormcaller's trinket item, shared by every loader. */
public class StormcallerTrinketItem extends class_1792 {

    private final StormcallerTrinkets.Def def;

    public StormcallerTrinketItem(class_1792.class_1793 properties, StormcallerTrinkets.Def def) {
        super(properties);
        this.def = def;
    }

    public StormcallerTrinkets.Def def() {
        return def;
    }

    /** Adds this item's configured attribute modifiers for its trinket slot. */
    public void addSlotModifiers(class_2960 slotId,
            Multimap<class_6880<class_1320>, class_1322> modifiers) {
        // The item path keeps modifier ids distinct per slot, item and attribute, e.g. slot
        // a:ring, item storm_ring, attribute spell_power:lightning gives
        // a:ring/storm_ring/lightning.
        String itemPath = class_7923.field_41178.method_10221(this).method_12832();
        for (AttributeModifier entry : StormcallerTrinkets.attributes(def)) {
            class_2960 attributeId = class_2960.method_12829(entry.attribute);
            // An attribute string that doesn't parse is skipped, as is an unregistered attribute
            // below.
            if (attributeId == null) continue;
            class_7923.field_41190.method_55841(attributeId).ifPresent(attribute ->
                    modifiers.put(attribute, new class_1322(
                            slotId.method_48331("/" + itemPath + "/" + attributeId.method_12832()),
                            entry.value,
                            entry.operation)));
        }
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
        super.method_7851(stack, context, tooltip, flag);
        // The lore key is the item's translation key plus ".lore", e.g. id stormcaller:amber_ring
        // gives item.stormcaller.amber_ring.lore.
        if (def.kind() == StormcallerTrinkets.Kind.JEWELRY) {
            // Flavor line for jewelry
            tooltip.add(class_2561.method_43471(class_156.method_646("item", def.id()) + ".lore")
                    .method_27695(class_124.field_1056, class_124.field_1065));
        }
    }

    /**
     * Whether this item is locked in its slot: relics on cooldown can't be
     * unequipped, except in creative mode.
     */
    public boolean isLocked(class_1657 player, class_1799 stack) {
        // Only relics lock; creative players can always unequip.
        return def.kind() == StormcallerTrinkets.Kind.RELIC && !player.method_7337() && isOnCooldown(player, stack);
    }

    /** Whether the item itself or its spell is on cooldown for the player. */
    public boolean isOnCooldown(class_1657 player, class_1799 stack) {
        // The item's own cooldown, independent of any spell cooldown below.
        if (player.method_7357().method_7904(stack.method_7909())) {
            return true;
        }
        // The spell check needs a spell caster player; a spell missing from the registry counts as
        // not cooling down.
        if (def.spell() != null && player instanceof SpellCaster.Player caster) {
            return SpellRegistry.from(player.method_37908())
                    .method_55841(def.spell())
                    .map(spell -> caster.getCooldownManager().isCoolingDown(spell))
                    .orElse(false);
        }
        return false;
    }

    /** Sound played when the item is equipped, depending on its kind. */
    public class_3414 equipSound() {
        // Jewelry plays one sound, every other kind plays the other.
        return def.kind() == StormcallerTrinkets.Kind.JEWELRY ? class_3417.field_14761.comp_349()
                : class_3417.field_14883.comp_349();
    }
}
