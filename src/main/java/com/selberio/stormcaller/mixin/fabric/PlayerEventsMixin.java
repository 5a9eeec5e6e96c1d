package com.selberio.stormcaller.mixin.fabric;

import com.selberio.stormcaller.platform.FabricEventsHelper;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalBooleanRef;
import com.llamalad7.mixinextras.sugar.ref.LocalFloatRef;

import net.minecraft.class_1282;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Bridges player damage taken and end of a server player's tick into {@link FabricEventsHelper}.
 */
@Mixin(class_1657.class)
public abstract class PlayerEventsMixin {

    /** Records the damage taken and flags that it was reached, for {@link #stormcaller$afterHurt}. */
    @ModifyExpressionValue(
            method = "method_6074",
            at = @At(value = "INVOKE", target = "Ljava/lang/Math;max(FF)F"))
    private float stormcaller$damageTaken(float damage, @Share("stormcallerDamage") LocalFloatRef damageRef,
            @Share("stormcallerHurt") LocalBooleanRef hurtRef) {
        // The value passes through unchanged; it is only recorded for this call's afterHurt.
        damageRef.set(damage);
        hurtRef.set(true);
        return damage;
    }

    /** Fires the damaged hook at RETURN, only when the damage value was computed. */
    @Inject(method = "method_6074", at = @At("RETURN"))
    private void stormcaller$afterHurt(class_1282 source, float amount, CallbackInfo ci,
            @Share("stormcallerDamage") LocalFloatRef damageRef, @Share("stormcallerHurt") LocalBooleanRef hurtRef) {
        // The flag stays false when Math.max was not reached in this call, so no event fires.
        if (!hurtRef.get()) return;             // damage was never computed
        FabricEventsHelper.livingDamaged((class_1657) (Object) this, source, damageRef.get());
    }

    /** End-of-tick hook, for server players only. */
    @Inject(method = "method_5773", at = @At("TAIL"))
    private void stormcaller$tickEnd(CallbackInfo ci) {
        // Other class_1657 instances pass through with no event; TAIL means the rest of
        // method_5773 has already run.
        if ((Object) this instanceof class_3222 player) {
            FabricEventsHelper.playerTickEnd(player);
        }
    }
}
