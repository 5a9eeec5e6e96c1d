// Stand-in for Spell Engine's SpellContainers: the standard containers of magic weapons and relics.
package net.spell_engine.api.spell.container;

import java.util.List;

import net.minecraft.class_2960;

public final class SpellContainers {
    private SpellContainers() {
    }

    /** An empty container of a magic weapon (spells are added with withSpellId). */
    public static SpellContainer forMagicWeapon() {
        return new SpellContainer("MAGIC", 0, List.of());
    }

    /** The container of a relic: just its spell. */
    public static SpellContainer forRelic(class_2960 spellId) {
        return new SpellContainer("ANY", 1, List.of(spellId.toString()));
    }
}
