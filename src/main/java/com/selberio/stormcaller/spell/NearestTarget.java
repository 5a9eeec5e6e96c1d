package com.selberio.stormcaller.spell;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.fx.ArcStyle;
import com.selberio.stormcaller.fx.StormcallerFx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.spell_engine.api.entity.SpellEntityPredicates;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.event.SpellHandlers;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.target.EntityRelations;
import net.spell_engine.internals.target.SpellTarget;

import org.jetbrains.annotations.Nullable;

/**
 * Narrows a spell's targets to the single valid enemy nearest to a point and draws a chain arc to it.
 *
 * {@code stormcaller:has_neighbor} is the matching entity predicate: true if at least one other
 * valid enemy is within the given range of the entity — or {@link #DEFAULT_RANGE} without a parameter.
 *
 * {@link #ORIGIN_IMPACT} plays an impact effect at the target.
 */
public final class NearestTarget {
    /** Spell tag {@code stormcaller:area/nearest_target}. */
    public static final class_6862<Spell> TAG = class_6862.method_40092(SpellRegistry.KEY, Stormcaller.id("area/nearest_target"));
    public static final class_2960 HAS_NEIGHBOR = Stormcaller.id("has_neighbor");
    public static final double DEFAULT_RANGE = 6.0d;

    public static final class_2960 ORIGIN_IMPACT = Stormcaller.id("fx_fork_origin");

    private static final float ARC_SCALE = 0.8f;
    private static final float ORIGIN_SIZE = 0.5f;

    private NearestTarget() {}

    public static void init() {
        // Both the entity and a class_1309 other are required; other is used as the caster. The
        // search is centred on the entity, which is excluded as currentTarget, so only some other
        // entity counts.
        SpellEntityPredicates.register(HAS_NEIGHBOR, ctx -> {
            if (ctx.entity() == null || !(ctx.other() instanceof class_1309 caster)) return false;
            return nearest(ctx.entity(), caster, ctx.entity().method_19538(), parseRange(ctx.param())) != null;
        });

        SpellHandlers.registerCustomImpact(ORIGIN_IMPACT, (spell, power, caster, target, context) -> {
            // Effects are only drawn in class_3218 worlds, but the impact reports a hit either
            // way.
            if (target != null && target.method_37908() instanceof class_3218 world) {
                StormcallerFx.impact(world, StormcallerFx.center(target), ORIGIN_SIZE, 1);
            }
            return new SpellHandlers.ImpactResult(true, false);
        });
    }

    /**
     * Keeps only the valid target nearest to {@code origin} and draws the arc to it;
     * empty if there is none.
     */
    public static List<class_1297> filter(class_6880<Spell> spell, class_1309 caster, @Nullable class_1297 currentTarget, class_243 origin, List<class_1297> targets) {
        class_1297 nearest = null;
        // There is no range limit here; any valid target in the list can win. The strict < means
        // the earliest of equally distant targets is kept.
        double nearestDistanceSq = Double.MAX_VALUE;
        for (class_1297 target : targets) {
            if (!valid(target, caster, currentTarget)) continue;
            double distanceSq = target.method_5707(origin);
            if (distanceSq < nearestDistanceSq) { nearestDistanceSq = distanceSq; nearest = target; }
        }

        List<class_1297> result = new ArrayList<>(1);
        if (nearest != null) {
            result.add(nearest);
            if (nearest.method_37908() instanceof class_3218 world) {
                // The arc starts at the current target's centre when there is one, and otherwise
                // at origin.
                class_243 from = currentTarget != null ? StormcallerFx.center(currentTarget) : origin;
                StormcallerFx.arc(world, from, StormcallerFx.center(nearest), ArcStyle.CHAIN, ARC_SCALE);
            }
        }
        return result;
    }

    /** Nearest valid living entity within {@code range} of {@code origin}, or null. */
    private static @Nullable class_1309 nearest(class_1297 currentTarget, class_1309 caster, class_243 origin, double range) {
        // The box is a cube with half-width range. The squared-distance check then trims it to a
        // sphere: range 6 gives a limit of 36.
        class_238 box = new class_238(origin, origin).method_1014(range);
        class_1309 nearest = null;
        double nearestDistanceSq = range * range;
        for (class_1309 candidate : currentTarget.method_37908().method_18467(class_1309.class, box)) {
            if (!valid(candidate, caster, currentTarget)) continue;
            double distanceSq = candidate.method_5707(origin);
            // Unlike filter, <= keeps the later of equally distant candidates and accepts one
            // exactly at range.
            if (distanceSq <= nearestDistanceSq) { nearestDistanceSq = distanceSq; nearest = candidate; }
        }
        return nearest;
    }

    /** Alive, hittable, not a spectator, harmful action allowed, and neither the current target nor the caster. */
    private static boolean valid(class_1297 entity, class_1309 caster, @Nullable class_1297 currentTarget) {
        return entity != currentTarget
                && entity != caster
                && entity instanceof class_1309 living
                && living.method_5805()
                && entity.method_5732()
                && !entity.method_7325()
                && EntityRelations.actionAllowed(SpellTarget.FocusMode.AREA, SpellTarget.Intent.HARMFUL, caster, entity);
    }

    private static double parseRange(@Nullable String param) {
        if (param == null || param.isBlank()) return DEFAULT_RANGE;
        // Only null, blank or unparsable text falls back to DEFAULT_RANGE. Any number that parses
        // is used as given.
        try { return Double.parseDouble(param.trim()); } catch (NumberFormatException ignored) { return DEFAULT_RANGE; }
    }
}
