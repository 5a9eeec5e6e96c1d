/*
 * Adjusts a spell projectile's server-side hit scan, ricochet search and fall handling, and marks
 * the bounds of each projectile impact for the stored-charge logic. The hit-scan filter and the
 * post-ricochet step read or write the projectile's own impactHistory and skipTravel fields, so
 * they act on that projectile's state. Those two steps, and the search-box offset, apply only when
 * FxSpellHooks.ricochetFix accepts the projectile's spell entry. The impact wrapper always opens
 * and closes the stored-charge bracket as a matched pair around the engine's projectileImpact
 * call, with the same discharge flag on both ends.
 */
package com.selberio.stormcaller.mixin;

import com.selberio.stormcaller.fx.FxSpellHooks;
import com.selberio.stormcaller.spell.SkillMechanics;
import com.selberio.stormcaller.spell.StoredCharge;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.entity.SpellProjectile;
import net.spell_engine.internals.SpellExecution;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks into {@link SpellProjectile} for ricochet handling, stored-charge discharge impacts
 * and fall-impact effects.
 */
@Mixin(SpellProjectile.class)
public abstract class SpellProjectileMixin {

    /**
     * Set to true only in stormcaller$afterRicochet, and only for ricochet-fixed spells; this
     * mixin never sets it back to false.
     */
    @Shadow private boolean skipTravel;

    /**
     * Holds entity ids, matched against method_5628, so the hit-scan filter can compare each
     * candidate by id; this mixin only reads it.
     */
    @Shadow protected Set<Integer> impactHistory;

    /** Per-tick hit scan: ricochet-fixed spells skip entities already in the impact history. */
    @WrapOperation(method = "method_5773",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_1675;method_49997(Lnet/minecraft/class_1297;Ljava/util/function/Predicate;)Lnet/minecraft/class_239;"))
    private class_239 stormcaller$skipHitTargets(class_1297 entity, Predicate<class_1297> predicate,
                                                 Operation<class_239> original) {
        // The cast goes through Object because the mixin class is not declared as a
        // SpellProjectile subtype, although at runtime this is the projectile.
        SpellProjectile self = (SpellProjectile) (Object) this;
        // All four checks must pass, or the original predicate is used unchanged: it runs on the
        // server only, a null or empty history has nothing to exclude, and the spell must be
        // ricochet-fixed.
        if (!self.method_37908().method_8608() && impactHistory != null && !impactHistory.isEmpty()
                && FxSpellHooks.ricochetFix(self.getSpellEntry())) {
            // The lambda captures this set reference, so the filter reads whatever the history
            // holds each time it is tested.
            Set<Integer> hit = impactHistory;
            // Example: with a history of {12, 40}, an entity whose id is 40 now fails the
            // predicate, and the scan can only return some other entity or no entity hit.
            predicate = predicate.and(e -> !hit.contains(e.method_5628()));
        }
        return original.call(entity, predicate);
    }

    /**
     * Offsets {@code ricochetFrom}'s entity-search box by the vector from the projectile to the
     * middle of the struck entity when the spell is ricochet-fixed.
     */
    @WrapOperation(method = "ricochetFrom",
            at = @At(value = "INVOKE", target = "Lnet/spell_engine/entity/SpellProjectile;method_5829()Lnet/minecraft/class_238;", ordinal = 0))
    private class_238 stormcaller$ricochetSearchBox(SpellProjectile self, Operation<class_238> original,
                                              @Local(argsOnly = true) class_1297 struckEntity) {
        // Only the first method_5829 call in ricochetFrom (ordinal 0) is wrapped; later box reads
        // there stay unshifted.
        class_238 box = original.call(self);
        if (!FxSpellHooks.ricochetFix(self.getSpellEntry())) return box;
        // Finds the struck entity's vertical middle: feet at (3, 64, 0) with height 1.8 give (3,
        // 64.9, 0).
        class_243 center = struckEntity.method_19538().method_1031(0.0, struckEntity.method_17682() * 0.5, 0.0);
        // Shifts the box by that middle minus the projectile position; a projectile at (0, 64, 0)
        // moves it by (3, 0.9, 0).
        return box.method_997(center.method_1020(self.method_19538()));
    }

    /**
     * Brackets {@code SpellImpacts#projectileImpact} with {@link StoredCharge#beginImpacts} /
     * {@link StoredCharge#endImpacts}, flagged by whether the projectile is a discharge shot.
     */
    @WrapOperation(method = "method_7454",
            at = @At(value = "INVOKE",
                    target = "Lnet/spell_engine/internals/impact/SpellImpacts;projectileImpact(Lnet/minecraft/class_1309;Lnet/minecraft/class_1297;Lnet/minecraft/class_1297;Lnet/minecraft/class_6880;Lnet/spell_engine/internals/SpellExecution$ImpactContext;)Z"))
    private boolean stormcaller$projectileImpact(class_1309 caster, class_1297 projectile, class_1297 target,
                                                 class_6880<Spell> spell, SpellExecution.ImpactContext context,
                                                 Operation<Boolean> original) {
        // Reads the flag once, so beginImpacts and endImpacts always get the same value even if
        // the impact changes the projectile.
        boolean discharge = StoredCharge.isDischarge(projectile);
        StoredCharge.beginImpacts(discharge);
        try {
            return original.call(caster, projectile, target, spell, context);
        } finally {
            // In finally, so the bracket is closed even when projectileImpact throws.
            StoredCharge.endImpacts(discharge);
        }
    }

    /**
     * After a successful ricochet on the server: ricochet-fixed spells skip the next travel step,
     * and the ricochet FX hook runs.
     */
    @Inject(method = "ricochetFrom", at = @At("RETURN"))
    private void stormcaller$afterRicochet(class_1297 struckEntity, class_1309 owner,
                                           CallbackInfoReturnable<Boolean> cir) {
        // A false result means no ricochet happened, so neither the travel skip nor the FX hook
        // runs.
        if (!cir.getReturnValueZ()) return;
        SpellProjectile self = (SpellProjectile) (Object) this;
        if (self.method_37908().method_8608()) return;
        // Skips the next travel step only for ricochet-fixed spells, while the FX hook below runs
        // for every successful server-side ricochet.
        if (FxSpellHooks.ricochetFix(self.getSpellEntry())) skipTravel = true;
        FxSpellHooks.onRicochet(self.getSpellEntry(), struckEntity, self.getFollowedTarget());
    }

    /** Server-side fall-impact hooks, run before {@code finishFalling}'s own impact. */
    @Inject(method = "finishFalling", at = @At("HEAD"))
    private void stormcaller$beforeFallImpact(CallbackInfo ci) {
        // Runs at HEAD, so both hooks see the projectile before finishFalling's own impact code.
        SpellProjectile self = (SpellProjectile) (Object) this;
        if (self.method_37908().method_8608()) return;
        // FX runs first, then SkillMechanics; both get the same current projectile position.
        FxSpellHooks.onFallFinished(self.getSpellEntry(), self, self.method_19538());
        SkillMechanics.onFallFinished(self.getSpellEntry(), self, self.method_19538());
    }
}
