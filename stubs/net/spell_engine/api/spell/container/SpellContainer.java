// Stand-in for Spell Engine's SpellContainer: the spells an item carries (a data component value).
package net.spell_engine.api.spell.container;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;

public record SpellContainer(String access, int maxSpellCount, List<String> spell_ids) {
    public SpellContainer {
        spell_ids = List.copyOf(spell_ids);
    }

    /** A copy that also holds the spell. */
    public SpellContainer withSpellId(class_2960 spellId) {
        List<String> ids = new ArrayList<>(spell_ids);
        if (!ids.contains(spellId.toString())) {
            ids.add(spellId.toString());
        }
        return new SpellContainer(access, Math.max(maxSpellCount, ids.size()), ids);
    }

    public List<class_2960> spellIds() {
        List<class_2960> out = new ArrayList<>();
        for (String id : spell_ids) {
            class_2960 parsed = class_2960.method_12829(id);
            if (parsed != null) {
                out.add(parsed);
            }
        }
        return out;
    }
}
