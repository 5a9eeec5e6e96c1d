/*
 * Reads a per-spell target cap from a custom impact whose handler is stormcaller:max_targets/<N>,
 * and trims a target list to that many randomly chosen valid enemies. of() finds the cap and
 * limit() applies it. A cap of 0 means no limit, and entities that are not valid enemies always
 * pass through unchanged.
 */
package com.selberio.stormcaller.spell;

import com.selberio.stormcaller.Stormcaller;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_5819;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.SpellModifiers;
import net.spell_engine.internals.target.EntityRelations;
import net.spell_engine.internals.target.SpellTarget;

import org.jetbrains.annotations.Nullable;

public final class MaxTargets {
    public static final String PREFIX = "stormcaller:max_targets/";

    private MaxTargets() {}

    public static int of(Spell spell) {
        // Only the spell's base impacts are scanned here; modifier impacts are not.
        return spell == null ? 0 : first(spell.impacts);
    }

    public static int of(class_6880<Spell> spell, @Nullable class_1309 caster) {
        if (spell == null) return 0;
        // Without a caster there are no caster modifiers to apply, so this falls back to the base
        // impacts.
        if (caster == null) return of(spell.comp_349());
        return first(SpellModifiers.extendedImpactsOf(caster, spell).impacts());
    }

    /** Keeps every non-candidate and up to {@code maximum} randomly chosen valid targets. */
    public static List<class_1297> limit(List<class_1297> targets, @Nullable class_1309 caster, int maximum, class_5819 random) {
        // A new list is returned in every case, so callers can change it without touching targets.
        List<class_1297> preserved = new ArrayList<>(targets.size());
        // A cap of zero or less, or no caster to check relations against, means no limit.
        if (maximum <= 0 || caster == null) {
            preserved.addAll(targets);
            return preserved;
        }
        List<class_1297> candidates = new ArrayList<>(targets.size());
        for (class_1297 entity : targets) {
            if (valid(entity, caster)) candidates.add(entity);
            else preserved.add(entity);
        }
        int selected = Math.min(maximum, candidates.size());
        for (int i = 0; i < selected; i++) {
            // This is a partial Fisher-Yates shuffle: slot i swaps with a random index in [i,
            // size), so the picks never repeat. With 5 candidates and a maximum of 2, i=0 draws
            // from 0..4 and i=1 draws from 1..4.
            int swap = i + random.method_43048(candidates.size() - i);
            class_1297 current = candidates.get(i);
            candidates.set(i, candidates.get(swap));
            candidates.set(swap, current);
            // Non-candidates come first in their original order, followed by the chosen targets in
            // random order.
            preserved.add(candidates.get(i));
        }
        return preserved;
    }

    private static boolean valid(class_1297 entity, class_1309 caster) {
        return entity != caster
                && entity instanceof class_1309 living
                && living.method_5805()
                && entity.method_5732()
                && !entity.method_7325()
                && EntityRelations.actionAllowed(SpellTarget.FocusMode.AREA, SpellTarget.Intent.HARMFUL, caster, entity);
    }

    private static int first(@Nullable List<Spell.Impact> impacts) {
        if (impacts == null) return 0;
        for (Spell.Impact impact : impacts) {
            if (impact == null || impact.action == null || impact.action.type != Spell.Impact.Action.Type.CUSTOM
                    || impact.action.custom == null || impact.action.custom.handler == null) continue;
            String handler = impact.action.custom.handler;
            if (!handler.startsWith(PREFIX)) continue;
            try {
                // The first matching handler wins. A negative value becomes 0, so no cap, and a
                // handler such as stormcaller:max_targets/ 3 is trimmed to 3.
                return Math.max(0, Integer.parseInt(handler.substring(PREFIX.length()).trim()));
            } catch (NumberFormatException ignored) {
                Stormcaller.LOGGER.warn("Stormcaller: invalid target limit '{}', expected {}<number>", handler, PREFIX);
                // A malformed value logs a warning and returns 0 straight away, so later impacts
                // are never checked.
                return 0;
            }
        }
        return 0;
    }
}
