/*
 * Drives unlocked Stormcaller skills through real spell releases in a TestGame and checks what
 * they do to mobs, to the player and to the FX payloads the player receives. Each test starts a
 * game, grants the spells it needs, unlocks a skill by name, releases or casts, advances ticks,
 * then asserts. The helpers id, game, fx and hit are shared with the other spell tests in the
 * package.
 */
package com.selberio.stormcaller.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.stormcaller.TestGame;
import com.selberio.stormcaller.entity.StaticFieldEntity;
import com.selberio.stormcaller.fx.FxPayload;
import com.selberio.stormcaller.shock.StormcallerEffects;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.SpellExecution.CastResult;
import net.spell_engine.internals.container.SpellContainerHelper;
import net.spell_power.api.SpellSchools;
import org.junit.jupiter.api.Test;

class SkillMechanicsTest {
    static class_2960 id(String path) {
        return class_2960.method_60655("stormcaller", path);
    }

    /**
     * Sets the base value of the player's lightning spell power, which the expected damage figures
     * scale by, e.g. 0.3 x 4 = 1.2.
     */
    static TestGame game(double power) {
        TestGame game = TestGame.start();
        game.player.method_5996(SpellSchools.LIGHTNING.attribute).setBaseValue(power);
        return game;
    }

    /**
     * Counts the player's FX payloads of one kind. A negative size matches any size; otherwise the
     * float must be exactly equal, so callers pass the same literal the skill sends.
     */
    static long fx(class_3222 player, FxPayload.Kind kind, float size) {
        return player.receivedPayloads.stream().filter(p -> p instanceof FxPayload f && f.kind() == kind
                && (size < 0 || f.size() == size)).count();
    }

    @Test
    void chargedGroundLandingDropsFieldPoweredByCaster() {
        try (TestGame g = game(4)) {
            // The solid floor at y 63 under the target gives the charged ground a surface to land
            // on.
            g.server.getOverworld().fillSolid(new class_2338(5, 63, 5), new class_2338(15, 63, 15), true);
            g.unlock("stormcaller_charged_ground");
            class_1309 aimed = g.spawn(class_1299.ZOMBIE, 10.5, 64, 10.5);
            assertEquals(CastResult.RELEASED, SpellExecution.release(g.player, id("charged_ground"), aimed));
            g.tick(12);
            var fields = g.server.getOverworld().method_18467(StaticFieldEntity.class, new class_238(0, 0, 0, 20, 80, 20));
            assertEquals(1, fields.size());
            StaticFieldEntity field = fields.get(0);
            assertEquals(63.7, field.method_23318(), 1e-6, "0.3 below the landing point on the floor under the zombie");
            // This zombie is spawned after the field has landed, so any health it loses comes from
            // the field's pulse, not from the cast.
            class_1309 zombie = g.spawn(class_1299.ZOMBIE, 10.5, 64, 11);
            g.tick(10);
            assertEquals(19.0f, zombie.getHealth(), 1e-4, "one pulse: 0.25 x spell power 4");
            // At-least bounds on RING and ARC payloads of these sizes check that pulse effects
            // were sent without fixing their exact number.
            assertTrue(fx(g.player, FxPayload.Kind.RING, 2.5f) >= 2 && fx(g.player, FxPayload.Kind.ARC, 0.55f) >= 4);
        }
    }

    @Test
    void staticRainTiersByShockResistance() {
        try (TestGame g = game(0)) {
            SpellContainerHelper.grant(g.player, id("thunderstorm"));
            g.unlock("stormcaller_static_rain");
            class_1309 wither = g.spawn(class_1299.WITHER, 20.5, 64, 20.5);
            class_1309 zombie = g.spawn(class_1299.ZOMBIE, 20.5, 64, 22.5);
            SpellExecution.release(g.player, id("thunderstorm"), wither);
            g.tick(20);
            var rain = StormcallerEffects.STATIC_RAIN;
            // Both mobs are caught by the same storm, so the differing STATIC_RAIN values, 0 for
            // the wither and 1 for the zombie, come only from the shock-resistance tiering.
            assertEquals(0, wither.method_6112(rain).method_5578());
            assertEquals(1, zombie.method_6112(rain).method_5578());
            assertEquals(30, zombie.method_6112(rain).method_5584());
        }
    }

    @Test
    void eyeOfTheStormCastsItsTagInstantlyAndStashIsLengthened() {
        try (TestGame g = game(0)) {
            for (String spell : new String[] {"thunderstorm", "storm_elemental", "static_shield"}) {
                SpellContainerHelper.grant(g.player, id(spell));
            }
            g.unlock("stormcaller_eye_of_the_storm");
            class_1309 zombie = g.spawn(class_1299.ZOMBIE, 4.5, 64, 0.5);
            // With eye_of_the_storm active, thunderstorm, which is in its tag, releases at once,
            // while storm_elemental, which is not, only starts a normal cast.
            assertEquals(CastResult.RELEASED, SpellExecution.cast(g.player, id("eye_of_the_storm"), null));
            assertEquals(CastResult.RELEASED, SpellExecution.cast(g.player, id("thunderstorm"), zombie));
            assertEquals(CastResult.STARTED, SpellExecution.cast(g.player, id("storm_elemental"), null), "not in the tag");

            g.unlock("stormcaller_lasting_charge");
            SpellExecution.cast(g.player, id("static_shield"), null);
            // lasting_charge is unlocked only after the earlier casts, so the shield cast after it
            // reads 200 lengthened by 100.
            assertEquals(200 + 100, g.player.method_6112(StaticShield.EFFECT.entry).method_5584());
        }
    }

    @Test
    void rollingThunderDoublesTheCastersNextLightningHitInThatTick() {
        try (TestGame g = game(0)) {
            var world = g.server.getOverworld();
            class_1309 zombie = g.spawn(class_1299.ZOMBIE, 4.5, 64, 0.5);
            class_1309 other = g.spawn(class_1299.ZOMBIE, 40.5, 64, 0.5);
            SpellContainerHelper.grant(g.player, id("thunderstorm"));
            g.unlock("stormcaller_rolling_thunder");
            SpellExecution.release(g.player, id("thunderstorm"), zombie);
            var lightning = SpellSchools.LIGHTNING.damageType;
            // lost holds three results per lash at index lash*3: another attacker's hit, then two
            // hits by the player.
            float[] lost = new float[6];
            for (int lash = 0; lash < 2; lash++) {
                // World ticks alone keep the server tick open until the lash.
                int ticks = 0;
                // Runs world ticks only until this lash's FLASH payload arrives; fx counts every
                // flash so far, so the loop ends once the count exceeds lash.
                while (fx(g.player, FxPayload.Kind.FLASH, 1.1f) == lash) {
                    world.tick();
                    ticks++;
                }
                assertEquals(60, ticks, "every third pulse (20 ticks apart)");
                // For the second lash a full game tick runs first, so the mark from the lash has
                // been dropped before the hits, which is why lost[4] is 2, not 4.
                if (lash == 1) {
                    g.tick(1); // the tick ends: the mark is dropped
                }
                // The storm's status effects are cleared so the three hits below differ only by
                // attacker and mark.
                zombie.clearStatusEffects();
                int i = lash * 3;
                // Each hit deals 2 from full health. The first source names other, the next two
                // the player, so only the player's first hit in the lash's own tick reads 4.
                lost[i] = hit(zombie, new class_1282(lightning, other), 2);
                lost[i + 1] = hit(zombie, new class_1282(lightning, g.player), 2);
                lost[i + 2] = hit(zombie, new class_1282(lightning, g.player), 2);
            }
            assertEquals(2f, lost[0], 1e-4, "another attacker");
            assertEquals(4f, lost[1], 1e-4, "doubled");
            assertEquals(2f, lost[2], 1e-4, "one hit per mark");
            assertEquals(2f, lost[4], 1e-4, "dropped at the end of the tick");
        }
    }

    @Test
    void thunderstormWithoutRollingThunderNeverLashes() {
        try (TestGame g = game(0)) {
            SpellContainerHelper.grant(g.player, id("thunderstorm"));
            SpellExecution.release(g.player, id("thunderstorm"), g.spawn(class_1299.ZOMBIE, 4.5, 64, 0.5));
            // 130 ticks spans more than two of the 60-tick lash intervals seen above, so zero
            // FLASH payloads of size 1.1 means the storm never lashes.
            g.tick(130);
            assertEquals(0, fx(g.player, FxPayload.Kind.FLASH, 1.1f));
        }
    }

    /**
     * Sets the target to 20, applies the source and amount through method_5643, and returns how
     * much health it lost, so every call is measured from the same baseline.
     */
    static float hit(class_1309 target, class_1282 source, float amount) {
        target.setHealth(20);
        target.method_5643(source, amount);
        return 20 - target.getHealth();
    }
}
