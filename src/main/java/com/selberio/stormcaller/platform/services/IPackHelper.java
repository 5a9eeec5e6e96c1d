package com.selberio.stormcaller.platform.services;

import net.minecraft.class_2561;
import net.minecraft.class_3264;

/**
 * Registers resources compiled into the mod jar as a built-in resource pack.
 */
public interface IPackHelper {

    /**
     * @param path a path under {@code resourcepacks/} in the mod's resources
     * @param required the pack cannot be disabled
     */
    void registerBuiltinPack(String path, class_3264 type, class_2561 name, boolean required, boolean top);

}
