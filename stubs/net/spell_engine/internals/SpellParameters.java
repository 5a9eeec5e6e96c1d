// Stand-in for Spell Engine's SpellParameters: a spell's effective numbers for a caster (range with modifiers).
package net.spell_engine.internals;

import net.minecraft.class_1309;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;

public final class SpellParameters {
    private SpellParameters() {
    }

    public static float getRange(class_1309 caster, class_6880<Spell> spell) {
        float range = spell.comp_349().range;
        for (Spell.Modifier modifier : SpellModifiers.of(caster, spell)) {
            range += modifier.range_add;
        }
        return Math.max(0, range);
    }
}
