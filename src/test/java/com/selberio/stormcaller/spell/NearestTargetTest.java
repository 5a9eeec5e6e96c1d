/*
 * Exercises the Forked Spark chain: once the skill is unlocked, a spark hitting one enemy forks to
 * the nearest other enemy, but only when one is close enough. The second test calls
 * NearestTarget.filter directly to show which single candidate it keeps from a list.
 */
package com.selberio.stormcaller.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.stormcaller.TestGame;
import com.selberio.stormcaller.fx.FxPayload;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.container.SpellContainerHelper;
import org.junit.jupiter.api.Test;

class NearestTargetTest {
    @Test
    void forkedSparkForksToTheNearestEnemyOnlyWithANeighbor() {
        try (TestGame g = SkillMechanicsTest.game(4)) {
            SpellContainerHelper.grant(g.player, SkillMechanicsTest.id("spark"));
            g.unlock("stormcaller_forked_spark");
            class_1309 lone = g.spawn(class_1299.ZOMBIE, 4.5, 64, -20.5);
            class_1309 alone = g.spawn(class_1299.ZOMBIE, 4.5, 64, -13.0); // 7.5 from lone: no neighbor
            SpellExecution.release(g.player, SkillMechanicsTest.id("spark"), lone);
            g.tick(10);
            // Only ARC payloads of size 0.8 are counted, and none arrive, so the spark did not
            // chain away from lone; alone's full health confirms it took no damage.
            assertEquals(0, SkillMechanicsTest.fx(g.player, FxPayload.Kind.ARC, 0.8f));
            assertEquals(20f, alone.getHealth());

            class_1309 first = g.spawn(class_1299.ZOMBIE, 4.5, 64, 0.5);
            // near is 2 off on both x and z from first (about 2.83 blocks), while far is 5 away,
            // so near is the nearest neighbour.
            class_1309 near = g.spawn(class_1299.ZOMBIE, 6.5, 64, 2.5);
            class_1309 far = g.spawn(class_1299.ZOMBIE, 9.5, 64, 0.5);
            SpellExecution.release(g.player, SkillMechanicsTest.id("spark"), first);
            g.tick(10);
            assertEquals(20 - 1.2f, near.getHealth(), 1e-4, "0.3 x spell power 4");
            // far is within the area but keeps full health: the fork takes only the single nearest
            // enemy, not every one in reach.
            assertEquals(20f, far.getHealth());
            // An ARC payload whose endpoints a and b equal first's and near's
            // method_5829().method_1005() points shows the chain arc was sent to the player.
            assertTrue(g.player.receivedPayloads.stream().anyMatch(p -> p instanceof FxPayload f
                    && f.kind() == FxPayload.Kind.ARC && f.a().equals(first.method_5829().method_1005())
                    && f.b().equals(near.method_5829().method_1005())), "chain arc to it");
        }
    }

    @Test
    void filterKeepsTheFirstOfEquallyNearTargets() {
        try (TestGame g = TestGame.start()) {
            // forked_spark is looked up from the server's spell registry; filter is then called
            // without casting anything.
            var spell = SpellRegistry.from(g.server.getOverworld()).method_55841(SkillMechanicsTest.id("forked_spark")).orElseThrow();
            class_1309 current = g.spawn(class_1299.ZOMBIE, 0.5, 64, 3.5);
            class_1309 a = g.spawn(class_1299.ZOMBIE, 3.5, 64, 0.5);
            class_1309 b = g.spawn(class_1299.ZOMBIE, -2.5, 64, 0.5);
            // a and b both sit exactly 3 blocks from this origin, so only list order can decide
            // between them.
            class_243 origin = new class_243(0.5, 64, 0.5);
            List<class_1297> all = List.of(current, g.player, a, b);
            // current and the caster are never returned. Of the tied a and b, the earlier in the
            // list wins, so swapping them gives b. A list holding only current and the caster
            // gives an empty result.
            assertEquals(List.of(a), NearestTarget.filter(spell, g.player, current, origin, all));
            assertEquals(List.of(b), NearestTarget.filter(spell, g.player, current, origin, List.of(b, a)));
            assertEquals(List.of(), NearestTarget.filter(spell, g.player, current, origin, List.of(current, g.player)));
        }
    }
}
