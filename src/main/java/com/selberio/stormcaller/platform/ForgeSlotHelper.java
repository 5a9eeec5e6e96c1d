/*
 * Backs the accessory-slot service with Curios. It reports whether Curios is in the loaded mod
 * list, gives the name shown for it, and builds trinket items through CuriosItemFactory.
 */
package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.compat.curios.CuriosItemFactory;
import com.selberio.stormcaller.platform.services.ISlotHelper;
import com.selberio.stormcaller.trinket.StormcallerTrinkets;

import net.minecraft.world.item.Item;
import net.minecraftforge.fml.ModList;

/**
 * Forge-side accessory (trinket-slot) support backed by the Curios API.
 */
public class ForgeSlotHelper implements ISlotHelper {
    private static final String CURIOS = "curios";

    @Override
    public boolean isLoaded() {
        // This checks Forge's loaded mod list by the id "curios", so the answer reflects the mods
        // present in this game instance.
        return ModList.get().isLoaded(CURIOS);
    }

    @Override
    public String modName() {
        return "Curios API";
    }

    @Override
    public Item createItem(Item.Properties props, StormcallerTrinkets.Def def) {
        return CuriosItemFactory.create(props, def);
    }
}
