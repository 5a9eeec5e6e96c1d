// Stand-in for Spell Engine's container lookup: the spells an entity owns (held item's container plus granted spells).
package net.spell_engine.internals.container;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.SpellDataComponents;
import net.spell_engine.api.spell.container.SpellContainer;
import net.spell_engine.api.spell.registry.SpellRegistry;

public final class SpellContainerHelper {
    private static final Map<class_1309, Set<class_2960>> GRANTED = new WeakHashMap<>();

    private SpellContainerHelper() {
    }

    /** Host call: the entity owns the spell (as from a skill or another source) until revoked. */
    public static void grant(class_1309 entity, class_2960 spellId) {
        synchronized (GRANTED) {
            GRANTED.computeIfAbsent(entity, e -> new LinkedHashSet<>()).add(spellId);
        }
    }

    /** The ids of the spells the entity owns: its main-hand item's container first, then the granted ones. */
    public static Set<class_2960> spellIdsOf(class_1309 entity) {
        Set<class_2960> ids = new LinkedHashSet<>();
        class_1799 held = entity.method_6047();
        if (held != null && !held.method_7960()) {
            SpellContainer container = held.get(SpellDataComponents.SPELL_CONTAINER);
            if (container != null) {
                ids.addAll(container.spellIds());
            }
        }
        synchronized (GRANTED) {
            Set<class_2960> granted = GRANTED.get(entity);
            if (granted != null) {
                ids.addAll(granted);
            }
        }
        return ids;
    }

    /** The registered spells the entity owns. */
    public static List<class_6880<Spell>> spellsOf(class_1309 entity) {
        List<class_6880<Spell>> out = new ArrayList<>();
        for (class_2960 id : spellIdsOf(entity)) {
            SpellRegistry.from(entity.method_37908()).method_55841(id).ifPresent(out::add);
        }
        return out;
    }
}
