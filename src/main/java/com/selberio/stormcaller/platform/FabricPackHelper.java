/*
 * Registers a folder of the mod's own resources as a Fabric built-in resource pack. The path must
 * start with resourcepacks/, and the rest of it becomes the pack id, so resourcepacks/foo gives
 * Stormcaller.id("foo"). Required packs are always enabled, and all others are enabled normally. A
 * refused registration is only logged.
 */
package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.platform.services.IPackHelper;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2561;
import net.minecraft.class_3264;

/** Built-in resource packs on Fabric. */
public class FabricPackHelper implements IPackHelper {

    private static final String FOLDER = "resourcepacks/";

    @Override
    public void registerBuiltinPack(String path, class_3264 type, class_2561 name, boolean required, boolean top) {
        // Rejects any other path before the mod container is looked up.
        if (!path.startsWith(FOLDER)) {
            throw new IllegalArgumentException(
                    "Stormcaller: built-in packs must lie in " + FOLDER + ", got " + path);
        }
        // orElseThrow throws if no mod with the id stormcaller is loaded.
        ModContainer mod = FabricLoader.getInstance().getModContainer("stormcaller").orElseThrow();
        boolean ok = ResourceManagerHelper.registerBuiltinResourcePack(
                Stormcaller.id(path.substring(FOLDER.length())),
                mod, name,
                required ? ResourcePackActivationType.ALWAYS_ENABLED : ResourcePackActivationType.NORMAL);
        if (!ok) {
            Stormcaller.LOGGER.warn("Stormcaller: built-in pack {} could not be added", path);
        }
    }
}
