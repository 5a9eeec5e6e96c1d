/*
 * Sends a server player's death to FabricEventsHelper.livingDeath as soon as method_6078 starts,
 * before that method's own code runs.
 */
package com.selberio.stormcaller.mixin.fabric;

import com.selberio.stormcaller.platform.FabricEventsHelper;

import net.minecraft.class_1282;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Bridges a server player's death into {@link FabricEventsHelper}. */
@Mixin(class_3222.class)
public abstract class ServerPlayerEventsMixin {

    /** Death hook at HEAD. */
    @Inject(method = "method_6078", at = @At("HEAD"))
    private void stormcaller$die(class_1282 source, CallbackInfo ci) {
        // Passes the player as a class_3222 together with the damage source given to method_6078.
        FabricEventsHelper.livingDeath((class_3222) (Object) this, source);
    }
}
