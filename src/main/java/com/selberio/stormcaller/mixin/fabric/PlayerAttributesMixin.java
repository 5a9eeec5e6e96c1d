package com.selberio.stormcaller.mixin.fabric;

import com.selberio.stormcaller.platform.FabricRegistryHelper;

import net.minecraft.class_1657;
import net.minecraft.class_5132;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds the mod's attributes to the player's attribute builder at RETURN of its creation, via
 * {@link FabricRegistryHelper#addPlayerAttributes}.
 */
@Mixin(class_1657.class)
public abstract class PlayerAttributesMixin {

    @Inject(method = "method_26956", at = @At("RETURN"))
    private static void stormcaller$addAttributes(CallbackInfoReturnable<class_5132.class_5133> cir) {
        // The builder is extended in place after everything method_26956 added, and that same
        // builder is returned.
        FabricRegistryHelper.addPlayerAttributes(cir.getReturnValue());
    }
}
