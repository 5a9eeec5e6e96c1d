/*
 * Passes the attribute-modifier component that two ItemStack methods read through
 * FabricEventsHelper.itemAttributes, and lets those methods use whatever value the helper returns
 * in its place.
 */
package com.selberio.stormcaller.mixin.fabric;

import com.selberio.stormcaller.platform.FabricEventsHelper;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.class_1799;
import net.minecraft.class_9285;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Runs an item stack's attribute-modifier component through
 * {@link FabricEventsHelper#itemAttributes} wherever these methods read it.
 */
@Mixin(class_1799.class)
public abstract class ItemStackModifiersMixin {

    /**
     * Covers every method_57825 read inside both listed methods.
     */
    @ModifyExpressionValue(method = {"method_60617", "method_57354"},
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_1799;method_57825(Lnet/minecraft/class_9331;Ljava/lang/Object;)Ljava/lang/Object;"))
    private Object stormcaller$modifiers(Object component) {
        // The value read is cast to class_9285, so it must be that type; any other type throws
        // ClassCastException here.
        return FabricEventsHelper.itemAttributes((class_1799) (Object) this, (class_9285) component);
    }
}
