package com.selberio.stormcaller.platform.services;

import net.minecraft.class_1297;
import net.minecraft.class_2487;

/**
 * Persistent per-entity data kept by the mod.
 */
public interface IEntityDataHelper {

    /** Persistent data for {@code entity}, managed by the mod. */
    class_2487 persistentData(class_1297 entity);
}
