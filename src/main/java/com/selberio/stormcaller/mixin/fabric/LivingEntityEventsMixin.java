/*
 * Routes a living entity's incoming damage, the damage it actually takes, and its death to
 * FabricEventsHelper. The incoming amount is replaced before method_5643 reaches its method_6113
 * call. Inside method_6074, two @Share locals carry the result of Math.max from the expression
 * hook to the RETURN hook within the same call. The RETURN hook reports that value only when
 * Math.max was reached.
 */
package com.selberio.stormcaller.mixin.fabric;

import com.selberio.stormcaller.platform.FabricEventsHelper;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalBooleanRef;
import com.llamalad7.mixinextras.sugar.ref.LocalFloatRef;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Bridges living-entity incoming damage, damage taken and death into {@link FabricEventsHelper}.
 */
@Mixin(class_1309.class)
public abstract class LivingEntityEventsMixin {

    /** Incoming-damage hook: rewrites the damage amount argument. */
    @ModifyVariable(method = "method_5643", at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_1309;method_6113()Z"),
                    argsOnly = true)
    private float stormcaller$incomingDamage(float amount, class_1282 source) {
        // The value returned is stored into the amount parameter just before the method_6113 call,
        // so only code from that point on sees the rewritten amount.
        return FabricEventsHelper.incomingDamage((class_1309) (Object) this, source, amount);
    }

    /** Records the damage taken and flags that it was reached, for {@link #stormcaller$afterHurt}. */
    @ModifyExpressionValue(
            method = "method_6074",
            at = @At(value = "INVOKE", target = "Ljava/lang/Math;max(FF)F"))
    private float stormcaller$damageTaken(float damage, @Share("stormcallerDamage") LocalFloatRef damageRef,
            @Share("stormcallerHurt") LocalBooleanRef hurtRef) {
        // @Share locals are new for each method_6074 call and start at 0 and false, so a value
        // never carries over from an earlier hit.
        damageRef.set(damage);
        hurtRef.set(true);
        return damage;
    }

    /**
     * Only fires the damaged hook when stormcaller$damageTaken ran earlier in the same call.
     */
    @Inject(method = "method_6074", at = @At("RETURN"))
    private void stormcaller$afterHurt(class_1282 source, float amount, CallbackInfo ci,
            @Share("stormcallerDamage") LocalFloatRef damageRef, @Share("stormcallerHurt") LocalBooleanRef hurtRef) {
        // hurtRef is still false on any path that returns before Math.max is reached.
        if (!hurtRef.get()) return;            // damage was never computed
        // Reports the result of Math.max, not the amount argument passed to method_6074.
        FabricEventsHelper.livingDamaged((class_1309) (Object) this, source, damageRef.get());
    }

    /** Death hook at HEAD. */
    @Inject(method = "method_6078", at = @At("HEAD"))
    private void stormcaller$die(class_1282 source, CallbackInfo ci) {
        // At HEAD, the helper runs before any of method_6078's own code.
        FabricEventsHelper.livingDeath((class_1309) (Object) this, source);
    }
}
