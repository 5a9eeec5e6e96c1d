// Stand-in for Spell Engine's SpellImpacts: performs a spell's impacts (damage, status effect, spawn, custom) on targets, single or in an area.
package net.spell_engine.internals.impact;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8110;
import net.spell_engine.api.entity.SpellEntityPredicates;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.event.SpellHandlers;
import net.spell_engine.api.spell.summon.SummonedEntities;
import net.spell_engine.entity.SummonedEntity;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.SpellModifiers;
import net.spell_engine.internals.SpellTriggers;
import net.spell_engine.internals.target.EntityRelations;
import net.spell_engine.internals.target.SpellTarget;
import net.spell_engine.utils.TargetHelper;
import net.spell_engine.utils.WorldScheduler;
import net.spell_power.api.SpellPower;

import org.jetbrains.annotations.Nullable;

public class SpellImpacts {
    private static final class_5321<class_8110> MAGIC = class_5321.method_29179(class_7924.field_42534,
            class_2960.method_60656("magic"));

    /** A spell projectile struck an entity: the spell's (and its modifiers') impacts on it. */
    public static boolean projectileImpact(class_1309 caster, class_1297 projectile, class_1297 target,
                                           class_6880<Spell> spell, SpellExecution.ImpactContext context) {
        List<Spell.Impact> impacts = SpellModifiers.extendedImpactsOf(caster, spell).impacts();
        return performImpacts(projectile.method_37908(), caster, target, projectile, spell, impacts, context, true, null);
    }

    /**
     * The impacts on one target (after the spell's target conditions); with {@code additionalTargetLookup} the
     * spell's {@code area_impact} then strikes around the target too.
     */
    public static boolean performImpacts(class_1937 world, class_1309 caster, @Nullable class_1297 target,
                                         class_1297 aoeSource, class_6880<Spell> spell, List<Spell.Impact> impacts,
                                         SpellExecution.ImpactContext context, boolean additionalTargetLookup,
                                         @Nullable Spell.Impact.Action.Type filteredAction) {
        Spell data = spell.comp_349();
        if (target != null && target != caster
                && !SpellEntityPredicates.matches(data.target_conditions, target, caster)) {
            return false;
        }
        boolean performed = false;
        if (impacts != null) {
            for (Spell.Impact impact : impacts) {
                if (impact == null || impact.action == null
                        || (filteredAction != null && impact.action.type != filteredAction)) {
                    continue;
                }
                performed |= performImpact(world, caster, target, aoeSource, spell, impact, context);
            }
        }
        if (additionalTargetLookup && data.area_impact != null && target != null) {
            performed |= lookupAndPerformAreaImpact(data.area_impact, spell, caster, target, target, impacts,
                    context.position(target.method_5829().method_1005()), false, null);
        }
        return performed;
    }

    /**
     * One impact on one target; an impact with {@code delay_ticks} is scheduled on the world instead. When it
     * took effect on a target other than the caster, the caster's passive triggers for it are scheduled to run
     * at the end of the tick.
     */
    public static boolean performImpact(class_1937 world, class_1309 caster, @Nullable class_1297 target,
                                        class_1297 aoeSource, class_6880<Spell> spell, Spell.Impact impact,
                                        SpellExecution.ImpactContext context) {
        WorldScheduler scheduler = WorldScheduler.of(world);
        if (impact.delay_ticks > 0) {
            Spell.Impact now = new Spell.Impact();
            now.action = impact.action;
            now.target_conditions = impact.target_conditions;
            scheduler.schedule(impact.delay_ticks,
                    () -> performImpact(world, caster, target, aoeSource, spell, now, context));
            return true;
        }
        class_1297 subject = applyImpact(world, caster, target, aoeSource, spell, impact, context);
        if (subject == null) {
            return false;
        }
        if (subject != caster && spell.comp_349().type == Spell.Type.ACTIVE) {
            Spell.Impact.Action.Type type = impact.action.type;
            scheduler.schedule(0, () -> SpellTriggers.onImpact(caster, spell, type, subject));
        }
        return true;
    }

    /**
     * The entities an area impact strikes (TargetHelper.targetsFromArea around the context position, or the
     * source's position), each with the impacts.
     */
    public static boolean lookupAndPerformAreaImpact(Spell.AreaImpact areaImpact, class_6880<Spell> spell,
                                                     class_1309 caster, @Nullable class_1297 exclude,
                                                     class_1297 aoeSource, List<Spell.Impact> impacts,
                                                     SpellExecution.ImpactContext context,
                                                     boolean additionalTargetLookup, @Nullable Float rangeOverride) {
        class_1937 world = aoeSource.method_37908();
        float range = rangeOverride != null ? rangeOverride : areaImpact.radius;
        class_243 center = context.position() != null ? context.position() : aoeSource.method_19538();
        class_243 direction = aoeSource.method_5720();
        boolean includeCaster = areaImpact.area != null && areaImpact.area.include_caster;
        Predicate<class_1297> filter = entity -> entity != exclude
                && (entity != caster || includeCaster)
                && entity != aoeSource
                && entity instanceof class_1309 living && living.method_5805() && !entity.method_7325();
        List<class_1297> targets = TargetHelper.targetsFromArea(world, aoeSource, center, direction, range,
                areaImpact.area, filter);
        SpellExecution.ImpactContext areaContext = new SpellExecution.ImpactContext(context.channel(),
                context.distance(), center, context.power(), SpellTarget.FocusMode.AREA, context.channelTickIndex());
        boolean performed = false;
        for (class_1297 target : targets) {
            performed |= performImpacts(world, caster, target, aoeSource, spell, impacts, areaContext,
                    additionalTargetLookup, null);
        }
        return performed;
    }

    /** Applies the impact; the entity it took effect on (the caster for a target-less custom impact), or null. */
    @Nullable
    private static class_1297 applyImpact(class_1937 world, class_1309 caster, @Nullable class_1297 target,
                                       class_1297 aoeSource, class_6880<Spell> spell, Spell.Impact impact,
                                       SpellExecution.ImpactContext context) {
        Spell.Impact.Action action = impact.action;
        if (action == null || action.type == null || world.method_8608()) {
            return null;
        }
        class_1297 subject = action.apply_to_caster ? caster : target;
        if (subject == null && action.type != Spell.Impact.Action.Type.CUSTOM) {
            return null;
        }
        if (subject != null && subject != caster
                && !SpellEntityPredicates.matches(impact.target_conditions, subject, caster)) {
            return null;
        }
        if (subject != null && !EntityRelations.actionAllowed(context.focusMode(), intentOf(action), caster, subject)) {
            return null;
        }
        SpellPower.Result power = context.power() != null || spell.comp_349().school == null ? context.power()
                : SpellPower.getSpellPower(spell.comp_349().school, caster);
        boolean done = switch (action.type) {
            case DAMAGE -> damage(world, caster, subject, aoeSource, spell, action, power);
            case STATUS_EFFECT -> statusEffect(caster, subject, spell, action);
            case SPAWN -> spawn(world, caster, subject, spell, action);
            case CUSTOM -> custom(caster, subject, spell, action, power, context);
        };
        return done ? (subject != null ? subject : caster) : null;
    }

    public static SpellTarget.Intent intentOf(Spell.Impact.Action action) {
        return switch (action.type) {
            case DAMAGE -> SpellTarget.Intent.HARMFUL;
            case STATUS_EFFECT -> {
                class_2960 id = action.status_effect == null || action.status_effect.effect_id == null ? null
                        : class_2960.method_12829(action.status_effect.effect_id);
                class_1291 effect = id == null ? null : class_7923.field_41174.method_10223(id);
                yield effect != null && effect.isBeneficial() ? SpellTarget.Intent.HELPFUL : SpellTarget.Intent.HARMFUL;
            }
            case SPAWN -> SpellTarget.Intent.HELPFUL;
            case CUSTOM -> action.custom != null && action.custom.intent == Spell.Impact.Action.Custom.Intent.HELPFUL
                    ? SpellTarget.Intent.HELPFUL : SpellTarget.Intent.HARMFUL;
        };
    }

    private static boolean damage(class_1937 world, class_1309 caster, class_1297 target, class_1297 aoeSource,
                                  class_6880<Spell> spell, Spell.Impact.Action action, @Nullable SpellPower.Result power) {
        if (power == null) {
            return false;
        }
        float coefficient = action.damage != null ? action.damage.spell_power_coefficient : 1F;
        double amount = power.valueFor(world.method_8409().method_43058()) * coefficient;
        Spell data = spell.comp_349();
        class_5321<class_8110> type = data.school != null ? data.school.damageType : MAGIC;
        class_1297 direct = aoeSource != null ? aoeSource : caster;
        return target.method_5643(new class_1282(type, direct, caster), (float) amount);
    }

    private static boolean statusEffect(class_1309 caster, class_1297 target, class_6880<Spell> spell,
                                        Spell.Impact.Action action) {
        Spell.Impact.Action.StatusEffect config = action.status_effect;
        if (!(target instanceof class_1309 living) || config == null || config.effect_id == null) {
            return false;
        }
        class_2960 id = class_2960.method_12829(config.effect_id);
        class_6880<class_1291> effect = id == null ? null
                : class_7923.field_41174.method_55841(id).<class_6880<class_1291>>map(e -> e).orElse(null);
        if (effect == null) {
            return false;
        }
        float seconds = config.duration;
        for (Spell.Modifier modifier : SpellModifiers.of(caster, spell)) {
            seconds += modifier.effect_duration_add;
        }
        int amplifier = config.amplifier;
        class_1293 current = living.method_6112(effect);
        if (config.apply_mode == Spell.Impact.Action.StatusEffect.ApplyMode.ADD && current != null) {
            amplifier = current.method_5578() + 1 + config.amplifier;
            if (config.amplifier_cap > 0) {
                amplifier = Math.min(amplifier, config.amplifier_cap);
            }
        }
        return living.method_37222(new class_1293(effect, Math.max(1, Math.round(seconds * 20)), amplifier), caster);
    }

    private static boolean spawn(class_1937 world, class_1309 caster, class_1297 target, class_6880<Spell> spell,
                                 Spell.Impact.Action action) {
        Spell.Impact.Action.Spawn config = action.spawn;
        class_2960 id = config == null || config.entity_type_id == null ? null : class_2960.method_12829(config.entity_type_id);
        class_1299<?> type = id == null ? null : class_7923.field_41177.method_17966(id).orElse(null);
        if (type == null) {
            return false;
        }
        class_1297 entity = type.method_5883(world);
        if (entity == null) {
            return false;
        }
        class_243 at = target.method_19538();
        entity.method_5814(at.field_1352, at.field_1351, at.field_1350);
        if (entity instanceof SummonedEntity summoned) {
            float seconds = config.time_to_live_seconds;
            for (Spell.Modifier modifier : SpellModifiers.of(caster, spell)) {
                seconds += modifier.spawn_duration_add;
            }
            class_2960 castSpell = config.cast_spell_id == null ? null : class_2960.method_12829(config.cast_spell_id);
            summoned.setup(caster, Math.max(1, Math.round(seconds * 20)), castSpell,
                    Math.max(1, Math.round(config.cast_interval_seconds * 20)));
            SummonedEntities.applyAttributes(summoned);
        }
        return world.method_8649(entity);
    }

    private static boolean custom(class_1309 caster, @Nullable class_1297 target, class_6880<Spell> spell,
                                  Spell.Impact.Action action, @Nullable SpellPower.Result power,
                                  SpellExecution.ImpactContext context) {
        String handlerId = action.custom == null ? null : action.custom.handler;
        SpellHandlers.CustomImpact handler = handlerId == null ? null : SpellHandlers.customImpact.get(handlerId);
        if (handler == null) {
            // An id nothing registered (a marker) does nothing.
            return false;
        }
        return handler.onSpellImpact(spell, power, caster, target, context).success();
    }
}
