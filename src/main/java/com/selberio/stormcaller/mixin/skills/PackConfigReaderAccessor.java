/*
 * Gives ConfigReaderMixin the resourceManager field of a PackConfigReader, which it reaches by
 * casting the reader to this interface.
 */
package com.selberio.stormcaller.mixin.skills;

import net.minecraft.class_3300;
import net.puffish.skillsmod.config.reader.PackConfigReader;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the resource manager of a {@link PackConfigReader}. */
@Mixin(value = PackConfigReader.class, remap = false)
public interface PackConfigReaderAccessor {

    @Accessor("resourceManager")
    class_3300 stormcaller$getResourceManager();
}
