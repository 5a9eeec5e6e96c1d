// Stand-in for Spell Engine's SpellModifiers: the modifiers of a caster's MODIFIER spells that apply to a spell.
package net.spell_engine.internals;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.container.SpellContainerHelper;

public final class SpellModifiers {
    private SpellModifiers() {
    }

    /** The spell's impacts followed by those the caster's modifiers add. */
    public record ExtendedImpacts(List<Spell.Impact> impacts) {
    }

    /** Modifiers (of the caster's owned MODIFIER spells) whose spell_pattern matches the spell. */
    public static List<Spell.Modifier> of(class_1309 caster, class_6880<Spell> spell) {
        List<Spell.Modifier> out = new ArrayList<>();
        if (caster == null || spell == null) {
            return out;
        }
        for (class_6880<Spell> owned : SpellContainerHelper.spellsOf(caster)) {
            Spell data = owned.comp_349();
            if (data.type != Spell.Type.MODIFIER || data.modifiers == null) {
                continue;
            }
            for (Spell.Modifier modifier : data.modifiers) {
                if (modifier != null && matches(modifier.spell_pattern, spell)) {
                    out.add(modifier);
                }
            }
        }
        return out;
    }

    public static ExtendedImpacts extendedImpactsOf(class_1309 caster, class_6880<Spell> spell) {
        List<Spell.Impact> impacts = new ArrayList<>();
        Spell data = spell.comp_349();
        if (data.impacts != null) {
            impacts.addAll(data.impacts);
        }
        for (Spell.Modifier modifier : of(caster, spell)) {
            if (modifier.impacts != null) {
                impacts.addAll(modifier.impacts);
            }
        }
        return new ExtendedImpacts(impacts);
    }

    /** "ns:id" (exact), "#ns:tag" (spell tag), "~regex" (on the id string). */
    public static boolean matches(String pattern, class_6880<Spell> spell) {
        if (pattern == null || pattern.isEmpty()) {
            return false;
        }
        if (pattern.startsWith("#")) {
            class_2960 tag = class_2960.method_12829(pattern.substring(1));
            return tag != null && spell.method_40220(class_6862.method_40092(SpellRegistry.KEY, tag));
        }
        String id = spell.method_40230().map(key -> key.method_29177().toString()).orElse(null);
        if (id == null) {
            return false;
        }
        if (pattern.startsWith("~")) {
            try {
                return id.matches(pattern.substring(1));
            } catch (PatternSyntaxException e) {
                return false;
            }
        }
        class_2960 parsed = class_2960.method_12829(pattern);
        return parsed != null && parsed.toString().equals(id);
    }
}
