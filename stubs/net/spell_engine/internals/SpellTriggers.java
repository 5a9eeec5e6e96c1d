// Stand-in for Spell Engine's passive triggers: fires a caster's PASSIVE spells (and running stash effects) on impacts and on damage taken.
package net.spell_engine.internals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.spell_engine.api.entity.SpellEntityPredicates;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.container.SpellContainerHelper;
import net.spell_engine.internals.impact.SpellImpacts;
import net.spell_power.api.SpellPower;

public final class SpellTriggers {
    /** Casters whose triggered spells are running (a passive does not trigger passives). */
    private static final Set<class_1309> FIRING = new HashSet<>();
    private static final Map<class_1309, Set<class_6880<Spell>>> STASHED = new WeakHashMap<>();

    private SpellTriggers() {
    }

    /** One of the caster's spells performed an impact of this type on the target. */
    public static void onImpact(class_1309 caster, class_6880<Spell> spell, Spell.Impact.Action.Type impactType,
                                class_1297 target) {
        if (spell.comp_349().type != Spell.Type.ACTIVE) {
            return;
        }
        String school = spell.comp_349().school == null ? null : spell.comp_349().school.id.toString();
        fire(caster, Spell.Passive.Trigger.Type.SPELL_IMPACT, target, trigger ->
                (trigger.impact_type == null || trigger.impact_type == impactType)
                        && (trigger.school == null || trigger.school.equals(school)));
    }

    /** Host hook: the entity took damage (called by the living entity's damage step). */
    public static void onDamageTaken(class_1309 victim, class_1282 source, float amount) {
        class_1297 attacker = source.method_5529();
        if (attacker == null || attacker == victim) {
            return;
        }
        fire(victim, Spell.Passive.Trigger.Type.DAMAGE_TAKEN, attacker, trigger -> true);
    }

    private static void fire(class_1309 caster, Spell.Passive.Trigger.Type type, class_1297 target,
                             java.util.function.Predicate<Spell.Passive.Trigger> matches) {
        if (caster.method_37908().method_8608() || FIRING.contains(caster)) {
            return;
        }
        for (class_6880<Spell> owned : SpellContainerHelper.spellsOf(caster)) {
            Spell data = owned.comp_349();
            if (data.type != Spell.Type.PASSIVE || data.passive == null || data.passive.triggers == null) {
                continue;
            }
            for (Spell.Passive.Trigger trigger : data.passive.triggers) {
                if (trigger == null || trigger.type != type || !matches.test(trigger)
                        || !casterHasEffect(caster, trigger.caster_effect_id)
                        || !SpellEntityPredicates.matches(trigger.target_conditions, target, caster)
                        || caster.method_37908().method_8409().method_43057() >= trigger.chance) {
                    continue;
                }
                FIRING.add(caster);
                try {
                    SpellExecution.releaseTriggered(caster, owned, target);
                } finally {
                    FIRING.remove(caster);
                }
                break;
            }
        }
        FIRING.add(caster);
        try {
            fireStashed(caster, type, target, matches);
        } finally {
            FIRING.remove(caster);
        }
    }

    /** The STASH_EFFECT delivery put the spell's effect on the caster: its triggers count while the effect runs. */
    public static void stash(class_1309 caster, class_6880<Spell> spell) {
        synchronized (STASHED) {
            STASHED.computeIfAbsent(caster, c -> new LinkedHashSet<>()).add(spell);
        }
    }

    /** The caster's stashed spells whose effect still runs and which have a trigger that matches. */
    private static void fireStashed(class_1309 caster, Spell.Passive.Trigger.Type type, class_1297 target,
                                    java.util.function.Predicate<Spell.Passive.Trigger> matches) {
        List<class_6880<Spell>> stashed;
        synchronized (STASHED) {
            Set<class_6880<Spell>> set = STASHED.get(caster);
            if (set == null) {
                return;
            }
            set.removeIf(spell -> !casterHasEffect(caster, spell.comp_349().deliver.stash_effect.id));
            stashed = new ArrayList<>(set);
        }
        for (class_6880<Spell> spell : stashed) {
            List<Spell.Passive.Trigger> triggers = spell.comp_349().deliver.stash_effect.triggers;
            if (triggers != null && triggers.stream().anyMatch(trigger -> trigger != null && trigger.type == type
                    && matches.test(trigger) && casterHasEffect(caster, trigger.caster_effect_id)
                    && SpellEntityPredicates.matches(trigger.target_conditions, target, caster)
                    && caster.method_37908().method_8409().method_43057() < trigger.chance)) {
                Spell data = spell.comp_349();
                SpellExecution.ImpactContext context = new SpellExecution.ImpactContext()
                        .power(data.school == null ? null : SpellPower.getSpellPower(data.school, caster))
                        .position(target.method_5829().method_1005());
                SpellImpacts.performImpacts(caster.method_37908(), caster, target, caster, spell,
                        SpellModifiers.extendedImpactsOf(caster, spell).impacts(), context, true, null);
            }
        }
    }

    private static boolean casterHasEffect(class_1309 caster, String effectId) {
        if (effectId == null) {
            return true;
        }
        class_2960 id = class_2960.method_12829(effectId);
        class_6880<class_1291> effect = id == null ? null
                : class_7923.field_41174.method_55841(id).<class_6880<class_1291>>map(e -> e).orElse(null);
        return effect != null && caster.method_6059(effect);
    }
}
