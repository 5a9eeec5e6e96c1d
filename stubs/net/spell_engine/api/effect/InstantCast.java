// Stand-in for Spell Engine's InstantCast: while a caster has the effect, the spells of the tag cast without cast time.
package net.spell_engine.api.effect;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_1291;
import net.minecraft.class_1309;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;

public final class InstantCast {
    private record Entry(class_6880<class_1291> effect, class_6862<Spell> tag) {
    }

    private static final List<Entry> ENTRIES = new CopyOnWriteArrayList<>();

    private InstantCast() {
    }

    public static void register(class_6880<class_1291> effect, class_6862<Spell> spellTag) {
        ENTRIES.add(new Entry(effect, spellTag));
    }

    public static boolean isInstant(class_1309 caster, class_6880<Spell> spell) {
        for (Entry entry : ENTRIES) {
            if (caster.method_6059(entry.effect()) && spell.method_40220(entry.tag())) {
                return true;
            }
        }
        return false;
    }
}
