/*
 * Registers one built-in client resource pack with the platform pack service. It is read from the
 * resourcepacks/stormcaller_original_armor folder and shown under a literal name, and the two
 * flags are passed through unchanged.
 */
package com.selberio.stormcaller.client;

import com.selberio.stormcaller.platform.Services;

import net.minecraft.class_2561;
import net.minecraft.class_3264;

/**
 * Registers the built-in client resource pack with the original armor textures.
 */
public final class OriginalArmorPack {
    private OriginalArmorPack() {
    }

    public static void register() {
        Services.PACKS.registerBuiltinPack(
                "resourcepacks/stormcaller_original_armor",
                class_3264.field_14188,
                class_2561.method_43470("Stormcaller_Original_Armor"),
                false,
                true);
    }
}
