// Stand-in for Spell Engine's SpellCooldownManager: per-caster spell cooldowns that count down server ticks.
package net.spell_engine.internals.casting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;

public class SpellCooldownManager {
    private static final Map<class_1309, SpellCooldownManager> MANAGERS = new WeakHashMap<>();

    private final Map<class_2960, Integer> remaining = new HashMap<>();

    /** The cooldowns of a caster (players and any other living caster). */
    public static SpellCooldownManager of(class_1309 caster) {
        synchronized (MANAGERS) {
            return MANAGERS.computeIfAbsent(caster, c -> new SpellCooldownManager());
        }
    }

    /** Counts every caster's cooldowns down by one tick (each server tick). */
    public static void tickAll() {
        List<SpellCooldownManager> managers;
        synchronized (MANAGERS) {
            managers = new ArrayList<>(MANAGERS.values());
        }
        for (SpellCooldownManager manager : managers) {
            manager.tick();
        }
    }

    public synchronized void tick() {
        remaining.replaceAll((id, ticks) -> ticks - 1);
        remaining.values().removeIf(ticks -> ticks <= 0);
    }

    public synchronized boolean isCoolingDown(class_6880<Spell> spell) {
        class_2960 id = idOf(spell);
        return id != null && remaining.getOrDefault(id, 0) > 0;
    }

    public synchronized void set(class_6880<Spell> spell, int ticks) {
        class_2960 id = idOf(spell);
        if (id != null) {
            remaining.put(id, ticks);
        }
    }

    public synchronized void reset() {
        remaining.clear();
    }

    private static class_2960 idOf(class_6880<Spell> spell) {
        return spell.method_40230().map(key -> key.method_29177()).orElse(null);
    }
}
