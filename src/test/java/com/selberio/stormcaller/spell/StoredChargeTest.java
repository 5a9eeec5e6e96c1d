/*
 * Tests the stored charge of the Amber lightning staff. Hits while holding it add charges up to a
 * maximum, reaching the maximum plays a chime, and the next bolt becomes a discharge that
 * ricochets, shocks every hit and empties the store; charges decay a set time after the last hit.
 * The Amber cases need config files written before the game starts, so main runs them once in a
 * separate JVM and prints PASS or FAIL lines that the two @Test methods search for. The last two
 * tests drive the beginImpacts, endImpacts and wrapScheduled scope calls directly and read the
 * NOT_DISCHARGE_HIT predicate.
 */
package com.selberio.stormcaller.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.stormcaller.TestGame;
import com.selberio.stormcaller.config.StormcallerConfigs;
import com.selberio.stormcaller.item.StormcallerItems;
import com.selberio.stormcaller.shock.StormcallerEffects;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.spell_engine.api.entity.SpellEntityPredicates;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.entity.SpellProjectile;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.container.SpellContainerHelper;

import org.junit.jupiter.api.Test;

class StoredChargeTest {
    private static final class_2960 BOLT = class_2960.method_60655("stormcaller", "lightning_bolt");
    /**
     * The separate run's output, cached so both Amber tests share one launch; null until first
     * requested.
     */
    private static String amberRun;

    /** The Amber staff exists only with the tweak written before the start: its cases run once in their own JVM ({@link #main}). */
    private static synchronized String amberRun() throws Exception {
        // The method is synchronized, so tests running in parallel still launch the separate run
        // only once.
        if (amberRun == null) {
            amberRun = TestGame.runSeparately(StoredChargeTest.class.getName(),
                    FabricLoader.getInstance().getGameDir().resolveSibling("test-run-amber"));
        }
        return amberRun;
    }

    @Test
    void hitsChargeTheAmberStaffThenTheBoltDischarges() throws Exception {
        // Passing the whole output as the message shows the FAIL line and stack trace when the
        // PASS marker is missing.
        assertTrue(amberRun().contains("PASS charge"), amberRun());
    }

    @Test
    void aLoweredMaximumCapsTheStoredCharges() throws Exception {
        assertTrue(amberRun().contains("PASS cap"), amberRun());
    }

    /**
     * Writes tweaks.json and server.json into the config folder before TestGame.start, then runs
     * both scenarios in order on one game. The cap scenario relies on the Amber staff being back
     * in hand after the charge scenario.
     */
    public static void main(String[] args) throws Exception {
        Path dir = FabricLoader.getInstance().getConfigDir().resolve("stormcaller");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("tweaks.json"), "{\"ignore_items_required_mods\": true}");
        // A 2-second decay lets the decay check below finish within about 40 ticks.
        Files.writeString(dir.resolve("server.json"), "{\"stored_charge\": {\"decay_seconds\": 2}}");
        try (TestGame game = TestGame.start()) {
            List<class_1309> mobs = new ArrayList<>();
            // Six zombies spread from x 6 to 15 near z 0, ahead of the player placed at the
            // origin; every cast aims at mobs.get(0).
            for (double[] at : new double[][] {{6, 0}, {8, 2}, {10, -1}, {12, 1}, {13, 3}, {15, 0}}) {
                mobs.add(game.spawn(class_1299.ZOMBIE, at[0], 0, at[1]));
            }
            game.player.method_5814(0, 0, 0);
            game.player.setMainHandStack(new class_1799(StormcallerItems.staffAmberLightning.item()));
            check("charge", () -> chargeThenDischarge(game, mobs));
            check("cap", () -> capAfterLoweredMaximum(game, mobs));
        }
    }

    /**
     * Catches any Throwable, assertion errors included, so a failing scenario prints FAIL with its
     * trace and the next scenario still runs.
     */
    private static void check(String name, Runnable scenario) {
        try {
            scenario.run();
            System.out.println("PASS " + name);
        } catch (Throwable t) {
            System.out.println("FAIL " + name);
            t.printStackTrace(System.out);
        }
    }

    /** Casts the spell at the first mob and lets its projectile play out, then heals the mobs. */
    private static void cast(TestGame game, class_2960 spell, List<class_1309> mobs) {
        SpellExecution.cast(game.player, spell, mobs.get(0));
        game.tick(20);
        // Waits up to 60 more ticks for every SpellProjectile to be gone, then two more, so late
        // hits land before health is restored.
        for (int i = 0; i < 60 && game.server.getOverworld().getEntities().stream().anyMatch(e -> e instanceof SpellProjectile); i++) {
            game.tick(1);
        }
        game.tick(2);
        mobs.forEach(mob -> mob.setHealth(20));
    }

    private static void chargeThenDischarge(TestGame game, List<class_1309> mobs) {
        var sounds = game.server.getOverworld().sounds;
        cast(game, BOLT, mobs); // three hits, one charge each
        assertEquals(3, StoredCharge.charges(game.player));
        // No chime while the store is below the maximum.
        assertTrue(sounds.stream().noneMatch(s -> s.sound() == class_3417.field_26980));
        cast(game, BOLT, mobs);
        // The second cast lands three more hits but the count stops at 5, and reaching that
        // maximum plays the chime.
        assertEquals(5, StoredCharge.charges(game.player));
        assertTrue(sounds.stream().anyMatch(s -> s.sound() == class_3417.field_26980), "chime at full charge");
        // Shock left from earlier hits is cleared, so the count below sees only the discharge's
        // hits.
        mobs.forEach(class_1309::clearStatusEffects);

        SpellExecution.cast(game.player, BOLT, mobs.get(0));
        game.tick(20);
        // The projectile is read 20 ticks into the cast, while it is still in flight.
        SpellProjectile bolt = (SpellProjectile) game.server.getOverworld().getEntities().stream()
                .filter(e -> e instanceof SpellProjectile).findFirst().orElseThrow();
        assertTrue(StoredCharge.isDischarge(bolt));
        // A ricochet of 4 carries the bolt on to four more mobs after the first, matching the five
        // shocked mobs checked below.
        assertEquals(4, bolt.mutablePerks().ricochet);
        // The store is already empty before the bolt lands, so firing the discharge spends the
        // charges.
        assertEquals(0, StoredCharge.charges(game.player));
        game.tick(30);
        assertEquals(5, mobs.stream().filter(m -> m.method_6059(StormcallerEffects.SHOCKED)).count(), "every hit shocks");
        assertEquals(0, StoredCharge.charges(game.player), "discharge hits give no charge");
        mobs.forEach(mob -> mob.setHealth(20));

        SpellExecution.cast(game.player, BOLT, mobs.get(0));
        // A normal bolt again: ticks run until three charges register (at most 60 ticks), and the
        // count is still 3 thirty ticks later.
        for (int i = 0; i < 60 && StoredCharge.charges(game.player) < 3; i++) game.tick(1);
        game.tick(30);
        assertEquals(3, StoredCharge.charges(game.player));
        // Twelve more ticks pass the 2-second (40-tick) decay window counted from the last hit,
        // and the store empties.
        game.tick(12);
        assertEquals(0, StoredCharge.charges(game.player), "decays 2 s after the last hit");

        // With the plain lightning staff in hand, hits add nothing; the Amber staff is put back
        // afterwards for the cap scenario.
        game.player.setMainHandStack(new class_1799(StormcallerItems.staffLightning.item()));
        cast(game, BOLT, mobs);
        assertEquals(0, StoredCharge.charges(game.player), "no staff, no charge");
        game.player.setMainHandStack(new class_1799(StormcallerItems.staffAmberLightning.item()));
    }

    private static void capAfterLoweredMaximum(TestGame game, List<class_1309> mobs) {
        // Starts with no STORED_CHARGE effect on the player, so charges left by the first scenario
        // cannot count here.
        game.player.method_6016(StormcallerEffects.STORED_CHARGE);
        // decay_seconds is repeated because keys left out of the file take their defaults.
        serverConfig(game, "{\"stored_charge\": {\"decay_seconds\": 2, \"max_charges\": 3}}");
        var sounds = game.server.getOverworld().sounds;
        sounds.clear();
        // Five hits of Chain Lightning (which charges too but never discharges) fill the lowered maximum.
        SpellContainerHelper.grant(game.player, class_2960.method_60655("stormcaller", "chain_lightning"));
        cast(game, class_2960.method_60655("stormcaller", "chain_lightning"), mobs);
        assertEquals(3, StoredCharge.charges(game.player));
        // Exactly one chime although five hits land, so hits at the cap do not chime again.
        assertEquals(1, sounds.stream().filter(s -> s.sound() == class_3417.field_26980).count());
        SpellExecution.cast(game.player, BOLT, mobs.get(0));
        game.tick(20);
        // A store filled to the lowered cap of 3 still turns the next bolt into a discharge.
        assertTrue(game.server.getOverworld().getEntities().stream().anyMatch(StoredCharge::isDischarge));
        assertEquals(0, StoredCharge.charges(game.player));
    }

    /** Writes the server config file (absent keys take their defaults) and reloads, as /reload does. */
    static void serverConfig(TestGame game, String json) {
        try {
            // An IOException is rethrown unchecked, so callers inside Runnable scenarios and
            // finally blocks need no throws clause.
            Files.writeString(StormcallerConfigs.serverFile().path(), json);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        game.server.reloadDataPacks();
        game.tick(1);
    }

    @Test
    void dischargeScopesNestAndTasksAreMarkedWhenScheduled() {
        // Only boots the game; the scope calls and the predicate are used without a world.
        TestGame.boot();
        Predicate<SpellEntityPredicates.Input> notDischargeHit = SpellEntityPredicates.get(StoredCharge.NOT_DISCHARGE_HIT);
        List<Boolean> seen = new ArrayList<>();
        // Records NOT_DISCHARGE_HIT on an empty input each time probe runs, so only the current
        // scope can change the result.
        Runnable probe = () -> seen.add(notDischargeHit.test(new SpellEntityPredicates.Input(null, null, null)));
        StoredCharge.endImpacts(true); // unmatched: the depth stays at zero
        StoredCharge.beginImpacts(false);
        // Outside a discharge scope, shockBase returns its argument and wrapScheduled returns the
        // very same Runnable.
        assertEquals(0.1, StoredCharge.shockBase(0.1));
        assertSame(probe, StoredCharge.wrapScheduled(probe));

        // Scopes nest by depth: two begins and one end leave depth 1, so this is still a discharge
        // and shockBase(0.1) gives 1.0.
        StoredCharge.beginImpacts(true);
        StoredCharge.beginImpacts(true);
        StoredCharge.endImpacts(true);
        assertEquals(1.0, StoredCharge.shockBase(0.1));
        // Tasks wrapped inside the scope keep the discharge mark when they run later, after the
        // scope has closed.
        Runnable wrapped = StoredCharge.wrapScheduled(probe);
        Runnable nested = StoredCharge.wrapScheduled(() -> {
            wrapped.run();
            probe.run();
        });
        // When run after the scope ends, a wrapped task still carries the predicate's mark, but
        // shockBase inside it returns its argument: shockBase follows only the live begin/end
        // depth.
        Runnable dischargeTask = StoredCharge.wrapScheduled(() -> assertEquals(0.1, StoredCharge.shockBase(0.1)));
        Runnable throwing = StoredCharge.wrapScheduled(() -> {
            throw new IllegalStateException();
        });
        StoredCharge.endImpacts(true);
        assertEquals(0.1, StoredCharge.shockBase(0.1));

        // Trace of seen: probe outside any scope gives true; nested runs wrapped and then probe,
        // both marked, giving false, false; after throwing, a bare probe gives true again.
        probe.run();
        nested.run();
        dischargeTask.run();
        // The exception passes through the wrapper, and the mark is still cleared afterwards.
        assertThrows(IllegalStateException.class, throwing::run);
        probe.run();
        assertEquals(List.of(true, false, false, true), seen);
    }

    @Test
    void notDischargeHitPassesInDischargeTasksOnlyWhenDischargeHitsCharge() {
        try (TestGame game = TestGame.start()) {
            // Reads the target conditions of the first passive trigger on the DELIVERY spell.
            var conditions = SpellRegistry.from(game.server.getOverworld()).method_55841(StoredCharge.DELIVERY)
                    .orElseThrow().comp_349().passive.triggers.get(0).target_conditions;
            List<Boolean> seen = new ArrayList<>();
            // The player is both caster and target, so only the scope and the config can change
            // the result.
            Runnable probe = () -> seen.add(SpellEntityPredicates.matches(conditions, game.player, game.player));
            probe.run();
            StoredCharge.beginImpacts(true);
            Runnable wrapped = StoredCharge.wrapScheduled(probe);
            StoredCharge.endImpacts(true);
            wrapped.run();
            // With discharge_hits_charge true, the same wrapped task now passes. The setting is
            // read when the predicate runs, not when the task is wrapped, giving true, false,
            // true.
            serverConfig(game, "{\"stored_charge\": {\"discharge_hits_charge\": true}}");
            try {
                wrapped.run();
            } finally {
                // The empty object restores every default even if the wrapped run throws.
                serverConfig(game, "{}");
            }
            assertEquals(List.of(true, false, true), seen);
        }
    }
}
