package com.selberio.stormcaller.mixin;

import com.selberio.stormcaller.entity.StormCloudEntity;
import com.selberio.stormcaller.spell.NearestTarget;
import com.selberio.stormcaller.spell.StoredCharge;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.impact.SpellImpacts;
import net.spell_engine.utils.WorldScheduler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Hooks into {@link SpellImpacts} to carry Stormcaller's stored charge into scheduled impact
 * tasks and to adjust the entities an area impact selects.
 */
@Mixin(SpellImpacts.class)
public abstract class SpellImpactsMixin {

    /**
     * Wraps the {@code WorldScheduler#schedule} call in {@code performImpact} so the deferred
     * impact task runs through {@link StoredCharge#wrapScheduled}.
     */
    @WrapOperation(
            method = "performImpact",
            at = @At(value = "INVOKE", target = "Lnet/spell_engine/utils/WorldScheduler;schedule(ILjava/lang/Runnable;)V"))
    private static void stormcaller$scheduleImpactTask(WorldScheduler scheduler, int delay, Runnable task,
                                                      Operation<Void> original) {
        // Only the task is swapped; the scheduler and delay pass through, so timing stays as
        // performImpact set it and whatever wrapScheduled returns is what runs later.
        original.call(scheduler, delay, StoredCharge.wrapScheduled(task));
    }

    /**
     * Wraps the entity sweep inside {@code lookupAndPerformAreaImpact}: a {@link StormCloudEntity}
     * source resolves its targets through {@link StormCloudEntity#columnTargets}, and a spell in
     * {@link NearestTarget#TAG} has its targets narrowed by {@link NearestTarget#filter}.
     */
    @WrapOperation(
            method = "lookupAndPerformAreaImpact(Lnet/spell_engine/api/spell/Spell$AreaImpact;Lnet/minecraft/class_6880;Lnet/minecraft/class_1309;Lnet/minecraft/class_1297;Lnet/minecraft/class_1297;Ljava/util/List;Lnet/spell_engine/internals/SpellExecution$ImpactContext;ZLjava/lang/Float;)Z",
            at = @At(value = "INVOKE", target = "Lnet/spell_engine/utils/TargetHelper;targetsFromArea(Lnet/minecraft/class_1937;Lnet/minecraft/class_1297;Lnet/minecraft/class_243;Lnet/minecraft/class_243;FLnet/spell_engine/api/spell/Spell$Target$Area;Ljava/util/function/Predicate;)Ljava/util/List;"))
    private static List<class_1297> stormcaller$areaTargets(class_1937 world, class_1297 source, class_243 center, class_243 direction,
                                                        float range, Spell.Target.Area area, Predicate<class_1297> filter,
                                                        Operation<List<class_1297>> original,
                                                        @Local(argsOnly = true) class_6880<Spell> spell,
                                                        @Local(argsOnly = true) class_1309 caster,
                                                        @Local(argsOnly = true, ordinal = 0) class_1297 exclude) {
        // A cloud source never reaches the nearest-target narrowing below. columnTargets gets a
        // callback that reruns the original sweep at a range it picks, with every other argument
        // unchanged.
        if (source instanceof StormCloudEntity cloud) {
            return cloud.columnTargets(center, range,
                    r -> original.call(world, source, center, direction, r, area, filter),
                    spell, caster);
        }
        // Other sources run the original sweep once, at the caller's range.
        List<class_1297> targets = original.call(world, source, center, direction, range, area, filter);
        // Only spells tagged as nearest-target have their selection narrowed.
        if (spell != null && spell.method_40220(NearestTarget.TAG)) {
            // exclude is the first entity parameter of lookupAndPerformAreaImpact (ordinal 0), not
            // the sweep source. A null spell skips narrowing and returns the full list.
            return NearestTarget.filter(spell, caster, exclude, center, targets);
        }
        return targets;
    }

}
