/*
 * Tells the shared trinket code whether Curios is present by checking the mod list for the id
 * curios. It also gives a fixed display name and builds trinket items through CuriosItemFactory
 * from the properties and definition.
 */
package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.compat.curios.CuriosItemFactory;
import com.selberio.stormcaller.platform.services.ISlotHelper;
import com.selberio.stormcaller.trinket.StormcallerTrinkets;

import net.minecraft.world.item.Item;
import net.neoforged.fml.ModList;

/**
 * NeoForge: Stormcaller's trinket slots are Curios curios, detected by mod id.
 */
public class NeoForgeSlotHelper implements ISlotHelper {

    private static final String CURIOS = "curios";

    @Override
    public boolean isLoaded() {
        return ModList.get().isLoaded(CURIOS);
    }

    @Override
    public String modName() {
        return "Curios API";
    }

    @Override
    public Item createItem(Item.Properties properties, StormcallerTrinkets.Def def) {
        return CuriosItemFactory.create(properties, def);
    }
}
