/*
 * Creates each trinket item through Trinkets' API and registers it there before returning it for
 * item registration.
 */
package com.selberio.stormcaller.compat.trinkets;

import com.selberio.stormcaller.trinket.StormcallerTrinkets;

import dev.emi.trinkets.api.TrinketsApi;

import net.minecraft.class_1792;

/** Creates stormcaller trinket items and registers them with Trinkets. */
public final class TrinketsItemFactory {

    private TrinketsItemFactory() {}

    public static class_1792 create(class_1792.class_1793 properties, StormcallerTrinkets.Def def) {
        StormcallerTrinketsItem item = new StormcallerTrinketsItem(properties, def);
        // The same object serves as both the item and its Trinket behavior.
        TrinketsApi.registerTrinket(item, item);
        return item;
    }
}
