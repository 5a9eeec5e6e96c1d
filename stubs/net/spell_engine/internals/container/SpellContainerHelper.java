// Stand-in for Spell Engine's container lookup: the spells an entity owns (the containers of its held item, worn armour and trinkets, plus granted spells).
package net.spell_engine.internals.container;

import dev.emi.trinkets.api.TrinketsApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.SpellDataComponents;
import net.spell_engine.api.spell.container.SpellContainer;
import net.spell_engine.api.spell.registry.SpellRegistry;

public final class SpellContainerHelper {
    /** Granted spells by entity id, so the client's copy of a player owns what the server player was granted. */
    private static final Map<UUID, Set<class_2960>> GRANTED = new HashMap<>();
    private static final List<class_1304> ARMOR = List.of(class_1304.HEAD, class_1304.CHEST, class_1304.LEGS, class_1304.FEET);

    private SpellContainerHelper() {
    }

    /** Host call: the entity owns the spell (as from a skill or another source) until revoked or the server stops. */
    public static void grant(class_1309 entity, class_2960 spellId) {
        synchronized (GRANTED) {
            GRANTED.computeIfAbsent(entity.method_5667(), e -> new LinkedHashSet<>()).add(spellId);
        }
    }

    /** Host call: a granted spell is taken away again. */
    public static void revoke(class_1309 entity, class_2960 spellId) {
        synchronized (GRANTED) {
            Set<class_2960> granted = GRANTED.get(entity.method_5667());
            if (granted != null) {
                granted.remove(spellId);
            }
        }
    }

    /** Host call when the server stops: every grant ends. */
    public static void revokeAll() {
        synchronized (GRANTED) {
            GRANTED.clear();
        }
    }

    /**
     * The ids of the spells the entity owns: its main-hand item's container first, then those of its worn armour and
     * its trinkets (relics among them), then the granted ones.
     */
    public static Set<class_2960> spellIdsOf(class_1309 entity) {
        Set<class_2960> ids = new LinkedHashSet<>();
        addContainer(ids, entity.method_6047());
        for (class_1304 slot : ARMOR) {
            addContainer(ids, entity.method_6118(slot));
        }
        for (String slot : TrinketsApi.SLOTS) {
            addContainer(ids, TrinketsApi.getEquipped(entity, slot));
        }
        synchronized (GRANTED) {
            Set<class_2960> granted = GRANTED.get(entity.method_5667());
            if (granted != null) {
                ids.addAll(granted);
            }
        }
        return ids;
    }

    private static void addContainer(Set<class_2960> ids, class_1799 stack) {
        if (stack != null && !stack.method_7960()) {
            SpellContainer container = stack.get(SpellDataComponents.SPELL_CONTAINER);
            if (container != null) {
                ids.addAll(container.spellIds());
            }
        }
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
