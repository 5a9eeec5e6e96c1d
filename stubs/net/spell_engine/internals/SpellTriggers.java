// Stand-in for Spell Engine's passive triggers: fires a caster's PASSIVE spells on impacts and on damage taken.
package net.spell_engine.internals;

import java.util.HashSet;
import java.util.Set;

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

public final class SpellTriggers {
    /** Casters whose triggered spells are running (a passive does not trigger passives). */
    private static final Set<class_1309> FIRING = new HashSet<>();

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
