/*
 * Spawns shock arcs for entities that carry the shocked effect, through a callback registered with
 * CustomParticleStatusEffect. spawn filters by camera distance and turns the amplifier into a
 * stage, which sets the wave interval, brightness and width. It then emits vanilla particles when
 * arcs are disabled, or adds a body arc while the active shock-arc count stays under budget.
 */
package com.selberio.stormcaller.fx.client;

import com.selberio.stormcaller.shock.StormcallerEffects;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2398;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.spell_engine.api.effect.CustomParticleStatusEffect;

/**
 * Atmospheric electric arcs for any entity with the shock effect: more often and brighter
 * per amplifier level, with plain sparks when arcs are disabled.
 * First-person-on-self: arcs near the feet, not in the eyes.
 */
public final class ShockAura {
    /** Ticks between waves, indexed by stage (1-5). */
    private static final int[] INTERVAL = {24, 24, 16, 11, 8, 5};
    /**
     * Index 0 of INTERVAL is never read, because stage is clamped to the range 1 to MAX_STAGE.
     */
    private static final int MAX_STAGE = 5;
    private static final double MAX_DISTANCE = 48.0;
    private static final double HALF_RATE_DISTANCE = 24.0;
    private static final class_5819 RANDOM = class_5819.method_43047();

    private ShockAura() {
    }

    public static void register() {
        CustomParticleStatusEffect.register(StormcallerEffects.SHOCKED.comp_349(), ShockAura::spawn);
    }

    static int budget() {
        // Half the configured arc limit, clamped to 6..40: a limit of 30 gives 15, and a limit of
        // 100 gives 40.
        return class_3532.method_15340(StormcallerClientConfig.maxArcs() / 2, 6, 40);
    }

    private static void spawn(class_1309 entity, int amplifier) {
        if (!entity.method_37908().method_8608() || entity.method_5767()) {
            return;
        }
        class_310 mc = class_310.method_1551();
        class_1297 camera = mc.method_1560();
        if (camera == null) {
            return;
        }
        double distanceSqr = entity.method_5858(camera);
        if (distanceSqr > MAX_DISTANCE * MAX_DISTANCE) {
            return;
        }
        // Amplifier 0 gives stage 1, with a wave every 24 ticks; amplifier 4 and above gives stage
        // 5, every 5 ticks. Beyond 24 blocks the interval doubles.
        int stage = class_3532.method_15340(amplifier + 1, 1, MAX_STAGE);
        int interval = INTERVAL[stage] * (distanceSqr > HALF_RATE_DISTANCE * HALF_RATE_DISTANCE ? 2 : 1);
        int phase = Math.floorMod(entity.field_6012 + entity.method_5628() * 7, interval);
        boolean main = phase == 0;
        // Extra waves happen only at stages 4 and 5, with a 30% and a 50% chance.
        boolean extra = stage >= 4
                && phase == interval / 2
                && RANDOM.method_43057() < (stage == MAX_STAGE ? 0.5F : 0.3F);
        if (!main && !extra) {
            return;
        }
        // This is checked before the budget, so the particle fallback is not limited by it.
        if (!StormcallerClientConfig.arcsEnabled()) {
            sparks(entity, stage);
            return;
        }
        if (FxClient.activeShockArcs() >= budget()) {
            return;
        }
        // t runs from 0 to 1 over stages 1 to 5; stage 3 gives alpha 0.75 and width 0.975.
        float t = (stage - 1) / 4.0F;
        float alpha = class_3532.method_16439(t, 0.5F, 1.0F);
        float width = class_3532.method_16439(t, 0.6F, 1.35F);
        boolean firstPersonSelf = entity == camera && mc.field_1690.method_31044().method_31034();
        if (firstPersonSelf) {
            FxClient.addBodyArc(entity, 0.10F, 0.45F, alpha * 0.55F, width * 0.8F, true, RANDOM);
        } else {
            FxClient.addBodyArc(entity, 0.10F, 0.90F, alpha, width, true, RANDOM);
        }
    }

    private static void sparks(class_1309 entity, int stage) {
        // One particle per stage, spread over 1.2 times the entity width and between 15% and 90%
        // of its height.
        for (int i = 0; i < stage; i++) {
            double x = entity.method_23317() + (RANDOM.method_43058() - 0.5) * entity.method_17681() * 1.2;
            double y = entity.method_23318() + entity.method_17682() * (0.15 + RANDOM.method_43058() * 0.75);
            double z = entity.method_23321() + (RANDOM.method_43058() - 0.5) * entity.method_17681() * 1.2;
            entity.method_37908().method_8406(class_2398.field_29644, x, y, z,
                    (RANDOM.method_43058() - 0.5) * 0.1,
                    (RANDOM.method_43058() - 0.5) * 0.1,
                    (RANDOM.method_43058() - 0.5) * 0.1);
        }
    }
}
