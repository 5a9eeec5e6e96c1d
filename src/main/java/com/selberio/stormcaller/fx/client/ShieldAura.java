package com.selberio.stormcaller.fx.client;

import com.selberio.stormcaller.spell.StaticShield;

import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_5819;
import net.spell_engine.api.effect.CustomParticleStatusEffect;

/**
 * Recurring electric arcs for any entity protected by the static shield status effect
 * ({@link StaticShield}): arcs on the body, nearer the ground and dimmer for the
 * first-person player. Client-local and cosmetic.
 */
public final class ShieldAura {
    /**
     * Main wave every 6 ticks, with an optional extra at tick 3.
     */
    private static final int INTERVAL = 6;
    private static final class_5819 RANDOM = class_5819.method_43047();

    private ShieldAura() {
    }

    /**
     * Registers the arc spawner for the static shield effect.
     */
    public static void register() {
        CustomParticleStatusEffect.register(StaticShield.effect(), ShieldAura::spawn);
    }

    private static void spawn(class_1309 entity, int amplifier) {
        if (!entity.method_37908().method_8608() || entity.method_5767()) {
            return;
        }
        // Adding the entity id puts entities on different ticks of the cycle.
        int phase = (entity.field_6012 + entity.method_5628()) % INTERVAL;
        boolean main = phase == 0;
        // 40% chance for the halfway extra wave.
        boolean extra = phase == INTERVAL / 2 && RANDOM.method_43057() < 0.4F;
        if (!main && !extra) {
            return;
        }
        class_310 mc = class_310.method_1551();
        // Only the camera entity in the first-person view gets the smaller arcs.
        boolean firstPersonSelf = entity == mc.method_1560() && mc.field_1690.method_31044().method_31034();
        if (firstPersonSelf) {
            // Only legs/feet are visible in first person: arcs near the ground, dimmer & thinner.
            FxClient.addBodyArc(entity, 0.10F, 0.45F, 0.55F, RANDOM);
        } else {
            FxClient.addBodyArc(entity, 0.15F, 0.85F, 1.0F, RANDOM);
        }
    }
}
