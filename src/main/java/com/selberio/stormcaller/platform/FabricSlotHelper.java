/*
 * Fabric implementation of the slot service, backed by the Trinkets mod. Whether it is present is
 * asked of the Fabric loader under the mod id trinkets, and item creation is passed unchanged to
 * TrinketsItemFactory.
 */
package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.compat.trinkets.TrinketsItemFactory;
import com.selberio.stormcaller.platform.services.ISlotHelper;
import com.selberio.stormcaller.trinket.StormcallerTrinkets;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;

public class FabricSlotHelper implements ISlotHelper {

    private static final String TRINKETS = "trinkets";

    @Override
    public boolean isLoaded() {
        return FabricLoader.getInstance().isModLoaded(TRINKETS);
    }

    @Override
    public String modName() {
        return "Trinkets";
    }

    @Override
    public class_1792 createItem(class_1792.class_1793 properties, StormcallerTrinkets.Def def) {
        return TrinketsItemFactory.create(properties, def);
    }
}
