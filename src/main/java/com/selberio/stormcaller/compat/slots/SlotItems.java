/*
 * Builds one item per StormcallerTrinkets.ITEMS definition, with a stack size of 1 and the
 * definition's rarity, plus fire resistance and a relic spell container when set. The slot service
 * creates each item object, which is then registered under the definition's id. All the items are
 * then added to the stormcaller creative tab through an item group callback.
 */
package com.selberio.stormcaller.compat.slots;

import com.selberio.stormcaller.item.StormcallerItems;
import com.selberio.stormcaller.platform.Services;
import com.selberio.stormcaller.trinket.StormcallerTrinkets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_7923;
import net.spell_engine.PlatformEvents;
import net.spell_engine.api.spell.SpellDataComponents;
import net.spell_engine.api.spell.container.SpellContainers;

final class SlotItems {

    private SlotItems() {}

    static void register() {
        List<class_1792> items = new ArrayList<>();
        for (StormcallerTrinkets.Def def : StormcallerTrinkets.ITEMS) {
            class_1792.class_1793 props = new class_1792.class_1793()
                    .method_7889(1)
                    .method_7894(def.rarity());
            if (def.fireResistant()) {
                props = props.method_24359();
            }
            if (def.spell() != null) {
                // Only definitions with a spell get a container, built with forRelic from that
                // spell.
                props = props.method_57349(SpellDataComponents.SPELL_CONTAINER, SpellContainers.forRelic(def.spell()));
            }
            class_1792 item = class_2378.method_10230(class_7923.field_41178, def.id(),
                    Services.SLOTS.createItem(props, def));
            items.add(item);
        }
        // The callback captures the list, so tab contents follow the ITEMS order.
        PlatformEvents.onItemGroupModify(StormcallerItems.TAB_KEY, (content, context) ->
                items.forEach(content::method_45421));
    }
}
