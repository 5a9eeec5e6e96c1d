/*
 * Gives the shared code the entity's persistent tag, which NeoForge keeps and saves with the
 * entity, through the platform-neutral data service.
 */
package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.platform.services.IEntityDataHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/** NeoForge: {@link Entity#getPersistentData()}. */
public class NeoForgeEntityDataHelper implements IEntityDataHelper {

    @Override
    public CompoundTag persistentData(Entity entity) {
        return entity.getPersistentData();
    }
}
