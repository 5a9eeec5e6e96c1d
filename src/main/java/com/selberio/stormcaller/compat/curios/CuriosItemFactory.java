/*
 * Static factory that wraps trinket properties and a definition in a StormcallerCurioItem, which
 * callers receive only as a plain Item.
 */
package com.selberio.stormcaller.compat.curios;

import com.selberio.stormcaller.trinket.StormcallerTrinkets;

import net.minecraft.world.item.Item;

/**
 * Builds the Curios-aware trinket item.
 */
public final class CuriosItemFactory {

    private CuriosItemFactory() {}

    public static Item create(Item.Properties properties, StormcallerTrinkets.Def def) {
        return new StormcallerCurioItem(properties, def);
    }
}
