// Stand-in for Spell Engine's SpellEntityPredicates: named entity predicates that spell target conditions refer to.
package net.spell_engine.api.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.spell_engine.api.spell.Spell;

import org.jetbrains.annotations.Nullable;

public final class SpellEntityPredicates {
    private static final Map<class_2960, Predicate<Input>> PREDICATES = new HashMap<>();

    private SpellEntityPredicates() {
    }

    /** What a predicate sees: the entity tested, the other side (the caster), and the condition's param. */
    public record Input(@Nullable class_1297 entity, @Nullable class_1297 other, @Nullable String param) {
    }

    public static void register(class_2960 id, Predicate<Input> predicate) {
        PREDICATES.put(id, predicate);
    }

    @Nullable
    public static Predicate<Input> get(class_2960 id) {
        return PREDICATES.get(id);
    }

    /** Whether every condition passes for the entity against the other side; an unknown predicate fails. */
    public static boolean matches(@Nullable List<Spell.TargetCondition> conditions, class_1297 entity, class_1297 other) {
        if (conditions == null) {
            return true;
        }
        for (Spell.TargetCondition condition : conditions) {
            if (condition == null || condition.entity_predicate_id == null) {
                continue;
            }
            class_2960 id = class_2960.method_12829(condition.entity_predicate_id);
            Predicate<Input> predicate = id == null ? null : PREDICATES.get(id);
            if (predicate == null) {
                System.err.println("[spell_engine] Unknown entity predicate " + condition.entity_predicate_id);
                return false;
            }
            if (!predicate.test(new Input(entity, other, condition.entity_predicate_param))) {
                return false;
            }
        }
        return true;
    }
}
