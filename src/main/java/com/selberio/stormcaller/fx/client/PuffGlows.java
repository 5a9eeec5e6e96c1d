/*
 * Collects short-lived light points for each entity id and reports how brightly a given position
 * is lit. add records a glow stamped with the current client tick, and glowAt sums the fading
 * contributions. endTick advances that tick and prunes expired glows, along with entries whose
 * entity the level no longer returns. All state is static and shared.
 */
package com.selberio.stormcaller.fx.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;

/**
 * Short light accents on entities: arc attachment points make nearby parts of the
 * entity light up briefly.
 */
public final class PuffGlows {
    private record Glow(class_243 pos, float strength, float range, long tick) {
    }

    private static final int GLOW_TICKS = 5;

    private static final Map<Integer, List<Glow>> GLOWS = new HashMap<>();
    private static long clientTick;

    private PuffGlows() {
    }

    public static void add(int entityId, class_243 pos, float strength, float range) {
        GLOWS.computeIfAbsent(entityId, k -> new ArrayList<>())
                .add(new Glow(pos, strength, range, clientTick));
    }

    /**
     * @return glow brightness in the range of [0..1] for a position around an entity
     */
    public static float glowAt(int entityId, class_243 pos, float partialTick) {
        List<Glow> glows = GLOWS.get(entityId);
        if (glows == null || glows.isEmpty()) {
            return 0.0F;
        }
        float total = 0.0F;
        for (Glow glow : glows) {
            // For example, a glow added at tick 10 and read at tick 12 with partial 0.5 has age
            // 2.5 and fade 0.5; from age 5 on it gives no light.
            float age = clientTick - glow.tick() + partialTick;
            float fade = class_3532.method_15363(1.0F - age / GLOW_TICKS, 0.0F, 1.0F);
            if (fade <= 0.0F) {
                continue;
            }
            double distance = glow.pos().method_1022(pos);
            // The falloff is squared: at half the range near is 0.5, so the glow gives a quarter
            // of its strength.
            float near = (float) class_3532.method_15350(1.0 - distance / glow.range(), 0.0, 1.0);
            total += glow.strength() * fade * near * near;
        }
        boolean hideFlash = class_310.method_1551().field_1690.method_41784().method_41753();
        return Math.min(1.0F, total) * (hideFlash ? 0.35F : 1.0F);
    }

    static void clear() {
        GLOWS.clear();
    }

    static void endTick(class_638 level) {
        // The tick advances before pruning, so a glow is removed once it is more than five ticks
        // old.
        clientTick++;
        Iterator<Map.Entry<Integer, List<Glow>>> it = GLOWS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, List<Glow>> entry = it.next();
            entry.getValue().removeIf(glow -> clientTick - glow.tick() > GLOW_TICKS);
            if (entry.getValue().isEmpty() || level.method_8469(entry.getKey()) == null) {
                it.remove();
            }
        }
    }
}
