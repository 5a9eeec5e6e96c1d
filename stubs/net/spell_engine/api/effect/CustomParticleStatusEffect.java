// Stand-in for Spell Engine's CustomParticleStatusEffect: per-effect particle spawners the client calls for affected entities.
package net.spell_engine.api.effect;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.class_1291;
import net.minecraft.class_1309;

import org.jetbrains.annotations.Nullable;

public final class CustomParticleStatusEffect {
    @FunctionalInterface
    public interface Spawner {
        void spawnParticles(class_1309 entity, int amplifier);
    }

    private static final Map<class_1291, Spawner> SPAWNERS = Collections.synchronizedMap(new IdentityHashMap<>());

    private CustomParticleStatusEffect() {
    }

    public static void register(class_1291 effect, Spawner spawner) {
        SPAWNERS.put(effect, spawner);
    }

    @Nullable
    public static Spawner spawnerOf(class_1291 effect) {
        return SPAWNERS.get(effect);
    }
}
