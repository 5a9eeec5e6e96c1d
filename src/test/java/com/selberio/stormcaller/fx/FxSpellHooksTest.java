/*
 * Checks FxSpellHooks: the ricochet fix that Stormcaller's bolts use, and all spells when server
 * config says so, and the effect payloads sent on release, ricochet and landing as the spell tags
 * decide. hits releases a bolt at a layout of zombies. It reduces the result to per-mob hit counts
 * plus whether the projectile held still after its first strike. fx turns the payloads the client
 * decoded during an action into a short string. Each test makes several calls in one TestGame, so
 * hits first removes the mobs of the previous call.
 */
package com.selberio.stormcaller.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.stormcaller.TestGame;
import com.selberio.stormcaller.config.StormcallerConfigs;
import com.selberio.stormcaller.item.StormcallerItems;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.entity.SpellProjectile;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.container.SpellContainerHelper;

import org.junit.jupiter.api.Test;

class FxSpellHooksTest {
    /**
     * Each pair is the x and z of a zombie at y 0. FAN puts three zombies at 6 blocks with 3
     * between them; FAR puts the second one 5.5 past the first.
     */
    private static final double[][] FAN = {{6, 0}, {6, 3}, {6, -3}};
    private static final double[][] FAR = {{6, 0}, {11.5, 0}};

    /**
     * Releases the spell from the origin at the first mob of the layout; gives the hits each mob took and
     * whether the projectile held still in the tick after its first hit.
     */
    private static String hits(TestGame game, String spell, double[][] layout) {
        // Removes every living entity but the player, collected into a list first so the discards
        // do not run while the entity stream is open.
        game.server.getOverworld().getEntities().stream().filter(e -> e instanceof class_1309 && e != game.player)
                .toList().forEach(class_1297::method_31472);
        List<class_1309> mobs = new ArrayList<>();
        for (double[] at : layout) mobs.add(game.spawn(class_1299.ZOMBIE, at[0], 0, at[1]));
        int[] hits = new int[mobs.size()];
        float[] health = new float[mobs.size()];
        class_243 firstHit = null;
        boolean held = false;
        SpellContainerHelper.grant(game.player, class_2960.method_12829(spell));
        SpellExecution.release(game.player, class_2960.method_12829(spell), mobs.get(0));
        for (int tick = 0; tick < 20; tick++) {
            // Health is read before each tick, so a drop during a tick counts as one hit however
            // many landed in it.
            for (int i = 0; i < mobs.size(); i++) health[i] = mobs.get(i).getHealth();
            game.tick(1);
            // Position of the first SpellProjectile in the world, or null once none is left.
            class_243 at = game.server.getOverworld().getEntities().stream().filter(e -> e instanceof SpellProjectile)
                    .map(class_1297::method_19538).findFirst().orElse(null);
            // Checked in each later tick that still has a projectile; once a position equals the
            // one at the first hit, held stays true.
            if (firstHit != null && !held && at != null) held = at.equals(firstHit);
            for (int i = 0; i < mobs.size(); i++) {
                // The post-increment counts every hit, but records the projectile position only on
                // the first mob's first hit.
                if (mobs.get(i).getHealth() < health[i] && hits[i]++ == 0 && i == 0) firstHit = at;
            }
        }
        // For FAN, "1 1 1 held" means each zombie was struck once and the projectile held.
        return java.util.Arrays.stream(hits).mapToObj(Integer::toString).collect(Collectors.joining(" "))
                + (held ? " held" : " moved");
    }

    @Test
    void ricochetFixHoldsSearchesFromTheStruckAndSkipsHitTargets() throws IOException {
        try (TestGame game = TestGame.start()) {
            game.player.method_5814(0, 0, 0);
            game.player.setMainHandStack(new class_1799(StormcallerItems.staffLightning.item()));
            assertEquals("1 1 1 held", hits(game, "stormcaller:lightning_bolt", FAN));
            assertEquals("1 1 held", hits(game, "stormcaller:lightning_bolt", FAR));
            // Another mod's bolt keeps the engine's ricochet: it strikes the first mob again and misses the far one.
            assertEquals("2 1 0 moved", hits(game, "stormcaller_test:plain_bolt", FAN));
            assertEquals("1 0 moved", hits(game, "stormcaller_test:plain_bolt", FAR));
            // Turns the fix on for every spell; the finally turns it off again even if the
            // assertion fails.
            setRicochetFixAll(game, true);
            try {
                assertEquals("1 1 1 held", hits(game, "stormcaller_test:plain_bolt", FAN));
            } finally {
                setRicochetFixAll(game, false);
            }
        }
    }

    /** The FX payloads the client decoded while the action ran (and one tick after), as "KIND size style". */
    private static String fx(TestGame game, Runnable action) {
        // Index into the client's payload list, so only payloads that arrive from here on are
        // reported.
        int from = game.client.receivedPayloads.size();
        action.run();
        // One more tick lets payloads sent during the action reach the client.
        game.tick(1);
        return game.client.receivedPayloads.subList(from, game.client.receivedPayloads.size()).stream()
                .filter(p -> p instanceof FxPayload).map(p -> (FxPayload) p)
                .map(p -> p.kind() + " " + p.size() + " " + p.style()).collect(Collectors.joining(", "));
    }

    @Test
    void fxHooksFollowTheSpellTags() {
        try (TestGame game = TestGame.start()) {
            game.player.method_5814(0, 0, 0);
            var spells = SpellRegistry.from(game.server.getOverworld());
            class_6880<Spell> bolt = spells.method_55841(class_2960.method_60655("stormcaller", "lightning_bolt")).orElseThrow();
            class_6880<Spell> chain = spells.method_55841(class_2960.method_60655("stormcaller", "chain_lightning")).orElseThrow();
            class_6880<Spell> spark = spells.method_55841(class_2960.method_60655("stormcaller", "spark")).orElseThrow();
            for (String spell : new String[] {"lightning_nova", "static_shield", "spark", "skyfall"}) {
                SpellContainerHelper.grant(game.player, class_2960.method_60655("stormcaller", spell));
            }
            // Nova and shield send their flash and ring on release only, the nova's ring at its range.
            assertEquals("", fx(game, () -> SpellExecution.cast(game.player, class_2960.method_60655("stormcaller", "lightning_nova"), null)));
            assertEquals("FLASH 1.3 0, RING 6.0 0", fx(game, () -> game.tick(10)));
            assertEquals("FLASH 0.9 0, RING 1.6 0", fx(game, () -> SpellExecution.release(game.player, class_2960.method_60655("stormcaller", "static_shield"), null)));
            // Spark sends nothing on release.
            assertEquals("", fx(game, () -> SpellExecution.release(game.player, class_2960.method_60655("stormcaller", "spark"), null)));

            class_1309 a = game.spawn(class_1299.ZOMBIE, 30, 0, 0);
            class_1309 b = game.spawn(class_1299.ZOMBIE, 30, 0, 3);
            // A ricochet sends one ARC payload whose style is 0 for the bolt and 1 for chain
            // lightning. Spark, or a missing next target, sends none.
            assertEquals("ARC 1.0 0", fx(game, () -> FxSpellHooks.onRicochet(bolt, a, b)));
            assertEquals("ARC 1.0 1", fx(game, () -> FxSpellHooks.onRicochet(chain, a, b)));
            assertEquals("", fx(game, () -> {
                FxSpellHooks.onRicochet(spark, a, b);
                FxSpellHooks.onRicochet(bolt, a, null);
            }));
            // Skyfall's falling projectile lands: the strike column and the burst come before its own impacts.
            assertTrue(fx(game, () -> {
                SpellExecution.release(game.player, class_2960.method_60655("stormcaller", "skyfall"), a);
                game.tick(15);
            }).startsWith("STRIKE 16.0 0, IMPACT 1.6 0"));
            // Spark's landing hook sends nothing.
            assertEquals("", fx(game, () -> FxSpellHooks.onFallFinished(spark, a, a.method_19538())));
            // The fix holds for the bolt only, and a null spell gives false.
            assertTrue(FxSpellHooks.ricochetFix(bolt));
            assertFalse(FxSpellHooks.ricochetFix(spark) || FxSpellHooks.ricochetFix(null));
        }
    }

    private static void setRicochetFixAll(TestGame game, boolean value) throws IOException {
        // Overwrites the whole server config file with only this ricochet key, then reloads data
        // packs so the server reads it.
        Files.writeString(StormcallerConfigs.serverFile().path(), "{\"ricochet\": {\"fix_ricochet_all_spells\": " + value + "}}");
        game.server.reloadDataPacks();
    }
}
