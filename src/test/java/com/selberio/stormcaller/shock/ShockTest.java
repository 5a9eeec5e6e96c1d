/*
 * Tests shock mechanics through real casts of the mod's spells in a test world. Helpers give the
 * player lightning power and shock chance, grant and cast a spell, and tick until the target loses
 * health. The shock stage is then read as the SHOCKED amplifier and the stun as the remaining STUN
 * duration. The cases cover the first-hit stun and the pause that follows it, the stage cap and
 * refresh, and the damage bonus for lightning only. They also cover slows with a cooldown for
 * resistant mobs and players, immune targets, the stun_players option, one roll per hit, tick-end
 * rolls for lightning without an impact, persistence through saving and respawn, and percent
 * impacts read from loaded spell data.
 */
package com.selberio.stormcaller.shock;

import static org.junit.jupiter.api.Assertions.*;

import com.selberio.stormcaller.TestGame;
import com.selberio.stormcaller.attribute.StormcallerAttributes;
import com.selberio.stormcaller.config.StormcallerConfigs;
import com.selberio.stormcaller.platform.Services;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.spell_engine.api.effect.SpellEngineEffects;
import net.spell_engine.api.spell.event.SpellHandlers;
import net.spell_engine.entity.SummonedEntity;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.container.SpellContainerHelper;
import net.spell_power.api.SpellSchools;

import org.junit.jupiter.api.Test;

/** Shock through real casts of the mod's spells: stages, stun and its pause, slows, immunity, rolls. */
class ShockTest {

    /**
     * Adds a flat modifier with the fixed id test:gear, so each attribute gets it at most once per
     * entity in these tests.
     */
    static void add(class_1309 entity, class_6880<class_1320> attribute, double value) {
        entity.method_5996(attribute).method_26835(new class_1322(class_2960.method_60655("test", "gear"), value,
                class_1322.class_1323.field_6328));
    }

    /** Lightning spell power as a wand gives it; a shock chance of 200% makes every roll certain. */
    static void arm(class_1309 caster, double power, boolean certain) {
        // The caster stands at the origin; targets are spawned at fixed offsets from it.
        caster.method_5814(0, 0, 0);
        add(caster, SpellSchools.LIGHTNING.attribute, power);
        if (certain) add(caster, StormcallerAttributes.SHOCK_CHANCE, 100);
    }

    static void tickUntil(TestGame game, BooleanSupplier done) {
        // Stops as soon as the condition holds; after 60 ticks without it, the assertion fails.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) game.tick(1);
        assertTrue(done.getAsBoolean(), "not reached in 60 ticks");
    }

    /** Casts the spell at the target and ticks until its health dropped. */
    static void hit(TestGame game, class_1309 caster, String spell, class_1309 target) {
        // Health is read before casting; the spell is granted first so the cast is allowed.
        float before = target.getHealth();
        SpellContainerHelper.grant(caster, class_2960.method_60655("stormcaller", spell));
        SpellExecution.CastResult result = SpellExecution.cast(caster, class_2960.method_60655("stormcaller", spell), target);
        // Both an instant release and a started cast are accepted.
        assertTrue(result == SpellExecution.CastResult.RELEASED || result == SpellExecution.CastResult.STARTED, result.toString());
        tickUntil(game, () -> target.getHealth() < before);
    }

    static int stage(class_1309 target) {
        class_1293 shocked = target.method_6112(StormcallerEffects.SHOCKED);
        // -1 means not shocked, so the first stage reads as 0.
        return shocked == null ? -1 : shocked.method_5578();
    }

    static int stun(class_1309 target) {
        class_1293 stun = target.method_6112(SpellEngineEffects.STUN.entry);
        // Remaining stun in ticks, or 0 when there is none.
        return stun == null ? 0 : stun.method_5584();
    }

    static class_1282 lightning(class_1297 attacker) {
        return new class_1282(ShockHandler.LIGHTNING_DAMAGE, attacker);
    }

    @Test
    void sparkShocksStunsThenStacksWithHigherLightningDamage() {
        try (TestGame game = TestGame.start()) {
            class_1309 zombie = game.spawn(class_1299.ZOMBIE, 5, 0, 0);
            arm(game.player, 10, false);
            // The charge lasts 200 ticks, long enough for the first hit to spend it.
            game.player.method_6092(new class_1293(StormcallerEffects.CHARGED_ROLL, 200));
            hit(game, game.player, "spark", zombie);
            // Spark with power 10 takes the zombie from 20 to 14 health, a hit of 6.
            assertEquals(14F, zombie.getHealth(), 1e-4);
            assertEquals(0, stage(zombie));
            // 0.5 seconds is 10 ticks; at least 9 allows for the tick already run.
            assertTrue(stun(zombie) >= 9, "stun of stun_seconds 0.5");
            assertFalse(game.player.method_6059(StormcallerEffects.CHARGED_ROLL), "charge spent");
            // 12 ticks let the stun run out while the pause still holds.
            game.tick(12);
            add(game.player, StormcallerAttributes.SHOCK_CHANCE, 100);
            hit(game, game.player, "spark", zombie);
            // Stage 0 raises the second spark by 5%: 14 - 6 * 1.05 = 7.7.
            assertEquals(14F - 6F * 1.05F, zombie.getHealth(), 1e-4);
            assertEquals(1, stage(zombie));
            assertEquals(0, stun(zombie), "inside the stun pause a shock only stacks");
            System.out.println("Spark x2: zombie health " + zombie.getHealth() + ", effects " + zombie.getStatusEffects());
        }
    }

    @Test
    void stagesCapAndRefreshAndRaiseOnlyLightningDamage() {
        try (TestGame game = TestGame.start()) {
            class_1309 zombie = game.spawn(class_1299.ZOMBIE, 5, 0, 0);
            arm(game.player, 1, true);
            // Five certain hits give stages 0 to 4; power 1 keeps the zombie alive.
            for (int i = 0; i < 5; i++) hit(game, game.player, "spark", zombie);
            assertEquals(4, stage(zombie), "shocked_max_stages 5: values 0..4");
            game.tick(20);
            int left = zombie.method_6112(StormcallerEffects.SHOCKED).method_5584();
            hit(game, game.player, "spark", zombie);
            assertEquals(4, stage(zombie));
            // After 20 ticks, a hit at the cap still restarts the duration.
            assertTrue(zombie.method_6112(StormcallerEffects.SHOCKED).method_5584() > left + 15, "duration refreshed");
            float health = zombie.getHealth();
            zombie.method_5643(lightning(game.player), 4);
            // At stage 4 the bonus is 5% per stage counted from 1, so 25%: a hit of 4 removes 5
            // health.
            assertEquals(health - 4 * 1.25F, zombie.getHealth(), 1e-4);
            health = zombie.getHealth();
            // A magic hit gets no bonus.
            zombie.method_5643(new class_1282(class_5321.method_29179(class_7924.field_42534, class_2960.method_60656("magic")), game.player), 4);
            assertEquals(health - 4, zombie.getHealth(), 1e-4);
        }
    }

    @Test
    void stunPauseHoldsButNovaForcesItsLongerStun() {
        try (TestGame game = TestGame.start()) {
            class_1309 zombie = game.spawn(class_1299.ZOMBIE, 4, 0, 0);
            arm(game.player, 1, true);
            game.unlock("stormcaller_improved_lightning_nova");
            hit(game, game.player, "spark", zombie);
            assertTrue(stun(zombie) > 0);
            game.tick(12);
            // Inside the pause, this second spark gives no stun.
            hit(game, game.player, "spark", zombie);
            assertEquals(0, stun(zombie));
            hit(game, game.player, "lightning_nova", zombie);
            // 1.5 plus 1.0 seconds is 50 ticks, so more than 45 remain even though the pause
            // holds.
            assertTrue(stun(zombie) > 45, "nova_stun_seconds 1.5 plus effect_duration_add 1.0: " + stun(zombie));
        }
    }

    @Test
    void resistantAndPlayersAreSlowedWithCooldownImmuneGetsNothing() {
        try (TestGame game = TestGame.start()) {
            class_1309 wither = game.spawn(class_1299.WITHER, 5, 0, 0);
            class_1309 stand = game.spawn(class_1299.ARMOR_STAND, -5, 0, 0);
            class_3222 other = game.server.joinPlayer("Other");
            other.method_5814(0, 0, 5);
            arm(game.player, 1, true);
            // The wither takes no stun but has its speed halved; after 22 ticks the speed is back,
            // and a second hit within the cooldown only raises the stage to 1.
            double speed = wither.method_5996(class_5134.field_23719).method_6194();
            hit(game, game.player, "spark", wither);
            assertEquals(0, stun(wither));
            assertTrue(wither.method_6059(StormcallerEffects.SHOCK_SLOW));
            assertEquals(speed * 0.5, wither.method_5996(class_5134.field_23719).method_6194(), 1e-9);
            game.tick(22);
            assertEquals(speed, wither.method_5996(class_5134.field_23719).method_6194(), 1e-9);
            hit(game, game.player, "spark", wither);
            assertFalse(wither.method_6059(StormcallerEffects.SHOCK_SLOW), "slow cooldown");
            assertEquals(1, stage(wither));
            // Another player is also slowed instead of stunned, while the armor stand gets no
            // stage, stun or slow.
            hit(game, game.player, "spark", other);
            assertEquals(0, stun(other));
            assertTrue(other.method_6059(StormcallerEffects.SHOCK_SLOW));
            hit(game, game.player, "spark", stand);
            assertEquals(-1, stage(stand));
            assertEquals(0, stun(stand));
            assertFalse(stand.method_6059(StormcallerEffects.SHOCK_SLOW));
        }
    }

    @Test
    void stunPlayersStunsPlayersInsteadOfSlowing() throws Exception {
        // The server config is written before start and deleted in finally, so later tests run
        // with the defaults.
        java.nio.file.Path file = StormcallerConfigs.serverFile().path();
        java.nio.file.Files.writeString(file, "{\"shock\": {\"stun_players\": true}}");
        try (TestGame game = TestGame.start()) {
            class_3222 other = game.server.joinPlayer("Other");
            other.method_5814(0, 0, 5);
            arm(game.player, 1, true);
            hit(game, game.player, "spark", other);
            assertTrue(stun(other) > 0);
            assertFalse(other.method_6059(StormcallerEffects.SHOCK_SLOW));
        } finally {
            java.nio.file.Files.delete(file);
        }
    }

    @Test
    void aHitRollsOnceAndTheRerollSkipsIt() {
        try (TestGame game = TestGame.start()) {
            class_1309 first = game.spawn(class_1299.ZOMBIE, 6, 0, 0);
            // Placed so that lightning_bolt's ricochet reaches it after the first target.
            class_1309 next = game.spawn(class_1299.ZOMBIE, 9, 0, 2);
            arm(game.player, 1, true);
            hit(game, game.player, "lightning_bolt", first);
            tickUntil(game, () -> next.getHealth() < 20);
            // One more tick, so any tick-end roll would already have happened.
            game.tick(1);
            assertEquals(0, stage(first), "the impact took the hit: no second roll at tick end");
            assertEquals(0, stage(next), "the ricochet's hit rolls once too");
            class_1309 second = game.spawn(class_1299.ZOMBIE, -3, 0, 0);
            hit(game, game.player, "thunderclap", second);
            assertEquals(0, stage(second), "shock_reroll skipped the hit shock/10 shocked");
        }
    }

    @Test
    void lightningWithoutImpactRollsAtTickEndForTheOwner() {
        try (TestGame game = TestGame.start()) {
            class_1309 zombie = game.spawn(class_1299.ZOMBIE, 5, 0, 0);
            class_1309 bystander = game.spawn(class_1299.ZOMBIE, 20, 0, 0);
            class_3222 other = game.server.joinPlayer("Other");
            arm(game.player, 1, true);
            // Lightning damage without a spell impact does not roll at once; the stage only
            // appears after the tick ends.
            zombie.method_5643(lightning(game.player), 1);
            other.method_5643(lightning(game.player), 1);
            assertEquals(-1, stage(zombie));
            game.tick(1);
            assertEquals(0, stage(zombie));
            assertTrue(stun(zombie) > 0);
            assertTrue(other.method_6059(StormcallerEffects.SHOCK_SLOW));
            // Damage to the caster itself, and damage from a zombie that has no shock chance,
            // never shocks.
            game.player.method_5643(lightning(game.player), 1);
            bystander.method_5643(lightning(zombie), 1);
            game.tick(1);
            assertEquals(-1, stage(game.player), "never the caster itself");
            assertEquals(-1, stage(bystander), "a mob without shock chance");
            SpellContainerHelper.grant(game.player, class_2960.method_60655("stormcaller", "storm_elemental"));
            assertEquals(SpellExecution.CastResult.STARTED,
                    SpellExecution.cast(game.player, class_2960.method_60655("stormcaller", "storm_elemental"), null));
            tickUntil(game, () -> game.server.getOverworld().getEntities().stream().anyMatch(e -> e instanceof SummonedEntity));
            class_1297 summon = game.server.getOverworld().getEntities().stream().filter(e -> e instanceof SummonedEntity).findFirst().get();
            // The summon has no shock chance of its own, yet its hit shocks using the owner's
            // chance.
            bystander.method_5643(lightning(summon), 1);
            game.tick(1);
            assertEquals(0, stage(bystander), "a summon's hit rolls with its owner's chance");
        }
    }

    @Test
    void pauseSurvivesSavingAndOnlyPlayerPersistedSurvivesRespawn() {
        try (TestGame game = TestGame.start()) {
            class_1309 zombie = game.spawn(class_1299.ZOMBIE, 5, 0, 0);
            class_3222 other = game.server.joinPlayer("Other");
            other.method_5814(0, 0, 5);
            arm(game.player, 1, true);
            hit(game, game.player, "spark", zombie);
            // Saves the shocked zombie, removes it and spawns a copy loaded from the saved data.
            class_2487 saved = zombie.writeNbt(new class_2487());
            zombie.method_31472();
            class_1309 loaded = class_1299.ZOMBIE.method_5883(game.server.getOverworld());
            loaded.readNbt(saved);
            game.server.getOverworld().method_8649(loaded);
            game.tick(12);
            hit(game, game.player, "spark", loaded);
            assertEquals(0, stun(loaded), "the loaded zombie is still in its stun pause");

            // The PlayerPersisted compound must survive respawn, while the shock-slow key set by
            // the hit must not.
            class_2487 kept = new class_2487();
            kept.method_10556("kept", true);
            Services.ENTITY_DATA.persistentData(other).method_10566("PlayerPersisted", kept);
            hit(game, game.player, "spark", other);
            assertTrue(Services.ENTITY_DATA.persistentData(other).method_10545("stormcaller.shock_slow_ready"));
            class_3222 respawned = game.server.respawn(other);
            class_2487 data = Services.ENTITY_DATA.persistentData(respawned);
            assertTrue(data.method_10562("PlayerPersisted").method_10577("kept"));
            assertFalse(data.method_10545("stormcaller.shock_slow_ready"));
        }
    }

    @Test
    void percentsOfLoadedSpellsRegisterAtStartInvalidOnesWarn() {
        class_2960 pack = class_2960.method_60655("stormcaller", "shock_test");
        TestGame.boot();
        // The built-in test pack is registered and enabled before start so its spells load; stderr
        // is captured to catch the warning.
        ResourceManagerHelper.registerBuiltinResourcePack(pack, FabricLoader.getInstance().getModContainer("stormcaller").orElseThrow(),
                class_2561.method_43470("shock test"), ResourcePackActivationType.NORMAL);
        ResourceManagerHelper.enablePack(pack);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try (TestGame game = TestGame.start()) {
            // A numeric percent is registered as a custom impact; "lots" is not.
            assertTrue(SpellHandlers.customImpact.containsKey("stormcaller:shock/33.3"));
            assertFalse(SpellHandlers.customImpact.containsKey("stormcaller:shock/lots"));
        } finally {
            // Stderr is restored and the pack disabled even if the game fails, so later tests run
            // without it.
            System.setErr(err);
            ResourceManagerHelper.disablePack(pack);
        }
        // Checked after stderr is restored; the failure message prints the whole captured log.
        assertTrue(log.toString().contains("WARN com.selberio.stormcaller.Stormcaller - Stormcaller: invalid shock impact 'stormcaller:shock/lots'"), log.toString());
    }
}
