package com.selberio.stormcaller.platform.services;

import com.selberio.stormcaller.trinket.StormcallerTrinkets;

import net.minecraft.class_1792;

/** The optional accessory-slot mod. */
public interface ISlotHelper {

    /**
     * Whether the slot mod is present; modName and createItem refer to it.
     */
    boolean isLoaded();

    /** Human-readable name of the slot mod. */
    String modName();

    /** An item carrying the definition's rules in the loaded slot mod's terms. */
    class_1792 createItem(class_1792.class_1793 properties, StormcallerTrinkets.Def def);
}
