package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.platform.services.IEntityDataHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/** Forge-side access to an entity's persistent NBT bag. */
public class ForgeEntityDataHelper implements IEntityDataHelper {
    /**
     * Forge keeps this tag on the entity and saves it with the entity's NBT.
     */
    @Override
    public CompoundTag persistentData(Entity entity) {
        return entity.getPersistentData();
    }
}
