/*
 * Checks the storm elemental that the storm_elemental spell summons, over its whole life: its
 * stats, a spawn burst sent once, its casting, and its vanish effects on despawn or death but not
 * on an unload. Effects are told apart by counting FxPayloads of one kind and exact size, so a
 * cast flash of 0.9 and a vanish flash of 1.6 are counted separately. summon casts from the
 * origin, then moves the player away before looking the elemental up.
 */
package com.selberio.stormcaller.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.stormcaller.TestGame;
import com.selberio.stormcaller.fx.FxPayload;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.casting.SpellCooldownManager;
import net.spell_engine.internals.container.SpellContainerHelper;
import net.spell_power.api.SpellSchools;
import org.junit.jupiter.api.Test;

class StormElementalEntityTest {
    static final class_2960 SPELL = class_2960.method_60655("stormcaller", "storm_elemental");

    static long fx(class_3222 player, FxPayload.Kind kind, float size) {
        return player.receivedPayloads.stream()
                .filter(p -> p instanceof FxPayload f && f.kind() == kind && f.size() == size).count();
    }

    static StormElementalEntity summon(TestGame g) {
        // Clears cooldowns so a second summon in the same game can cast again.
        SpellCooldownManager.of(g.player).reset();
        g.player.method_5814(0.5, 64, 0.5);
        SpellContainerHelper.grant(g.player, SPELL);
        SpellExecution.release(g.player, SPELL, null);
        g.player.method_5814(-5.5, 64, -5.5); // out of the summon's line of fire
        // Looks the elemental up in a box around the origin, where the player stood when casting.
        return g.server.getOverworld().method_18467(StormElementalEntity.class, new class_238(-1, 63, -1, 2, 66, 2)).get(0);
    }

    @Test
    void summonedElementalBurstsCastsAndVanishesOnce() {
        try (TestGame g = TestGame.start()) {
            class_3218 world = g.server.getOverworld();
            class_1309 zombie = g.spawn(class_1299.ZOMBIE, 4.5, 64, 4.5);
            StormElementalEntity elemental = summon(g);
            assertEquals(30.0, elemental.getMaxHealth(), 1e-9);
            assertEquals(0.25, elemental.getAttributeValue(class_5134.field_23719), 1e-9);
            assertEquals(1.0, elemental.getAttributeValue(SpellSchools.LIGHTNING.attribute), 1e-9);
            assertEquals(32.0, elemental.getBehaviour().followRange, 1e-9);
            // 45 ticks allow the spawn burst, a cast, and its damage to the zombie 4 blocks away
            // on each horizontal axis.
            g.tick(45);
            assertEquals(1, fx(g.player, FxPayload.Kind.STRIKE, 14f), "spawn burst once");
            assertTrue(fx(g.player, FxPayload.Kind.FLASH, 0.9f) >= 1, "cast flash");
            assertTrue(zombie.getHealth() < 20);

            // Saving, discarding, then reading into a fresh entity and spawning it acts as an
            // unload and reload.
            class_2487 saved = elemental.writeNbt(new class_2487());
            elemental.method_31472();
            StormElementalEntity loaded = StormcallerEntities.STORM_ELEMENTAL.method_5883(world);
            loaded.readNbt(saved);
            world.method_8649(loaded);
            g.tick(5);
            assertEquals(1, fx(g.player, FxPayload.Kind.STRIKE, 14f), "no burst after a load");
            assertEquals(0, fx(g.player, FxPayload.Kind.FLASH, 1.6f), "unloading is no vanish");
            // 400 more ticks let the elemental run out and despawn, which sends the vanish flash
            // once.
            g.tick(400);
            assertEquals(1, fx(g.player, FxPayload.Kind.FLASH, 1.6f), "despawn");

            StormElementalEntity second = summon(g);
            g.tick(2);
            // A kill from lightning damage credited to the zombie. After 30 ticks, one more vanish
            // flash and one more impact must appear, making two of each with those of the despawn.
            second.kill(new class_1282(SpellSchools.LIGHTNING.damageType, zombie));
            g.tick(30);
            assertEquals(2, fx(g.player, FxPayload.Kind.FLASH, 1.6f), "death, once");
            assertEquals(2, fx(g.player, FxPayload.Kind.IMPACT, 1.4f));
        }
    }
}
