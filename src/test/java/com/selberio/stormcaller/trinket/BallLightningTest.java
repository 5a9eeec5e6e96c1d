/*
 * Checks ball lightning from two sources. The Caged Ball Lightning trinket allows one loose ball
 * per player, aimed at the target. The Stormbringer staff spell flies toward the looked-at block
 * or 48 blocks ahead and keeps at most maxStaffBalls balls, dropping the oldest. Last, all of a
 * player's balls end when the owner changes dimension, disconnects or is killed. The helpers read
 * BallFxPayload messages received by the client since a mark and release spells after resetting
 * cooldowns.
 */
package com.selberio.stormcaller.trinket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.TestGame;
import com.selberio.stormcaller.entity.BallLightningEntity;
import com.selberio.stormcaller.fx.BallFxPayload;

import dev.emi.trinkets.api.TrinketsApi;

import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.SpellExecution.CastResult;
import net.spell_engine.internals.casting.SpellCooldownManager;
import net.spell_engine.internals.container.SpellContainerHelper;
import org.junit.jupiter.api.Test;

class BallLightningTest {
    /**
     * Offsets method_19538() upward by 0.65 x method_17682(); the expected spawn points and
     * directions below are measured from this point.
     */
    static class_243 chest(class_3222 player) {
        return player.method_19538().method_1031(0, player.method_17682() * 0.65, 0);
    }

    static void assertVec(class_243 expected, class_243 actual) {
        // Passes when method_1022 between the vectors is within 1e-5 of zero, and prints both
        // vectors on failure.
        assertEquals(0, expected.method_1022(actual), 1e-5, expected + " vs " + actual);
    }

    static List<BallFxPayload> fx(TestGame g, int mark, BallFxPayload.Kind kind) {
        // Only payloads received at or after index mark count, so messages from earlier in the
        // test are ignored.
        return g.client.receivedPayloads.subList(mark, g.client.receivedPayloads.size()).stream()
                .filter(p -> p instanceof BallFxPayload b && b.kind() == kind).map(p -> (BallFxPayload) p).toList();
    }

    static CastResult release(class_3222 player, net.minecraft.class_2960 spell) {
        // Resetting cooldowns and granting the spell first lets the same player release a spell
        // several times in a row; no target is passed.
        SpellCooldownManager.of(player).reset();
        SpellContainerHelper.grant(player, spell);
        return SpellExecution.release(player, spell, null);
    }

    static List<BallLightningEntity> balls(class_3218 world) {
        return world.getEntities().stream().filter(e -> e instanceof BallLightningEntity)
                .map(e -> (BallLightningEntity) e).toList();
    }

    @Test
    void relicCastSendsOneBallAtTheTarget() {
        try (TestGame g = TestGame.start()) {
            // equip must return true, or the trinket's spell could not be cast below.
            assertTrue(TrinketsApi.equip(g.player, "spell_trinket",
                    new class_1799(class_7923.field_41178.method_10223(StormcallerTrinkets.CAGED_BALL_LIGHTNING))));
            class_1309 zombie = g.spawn(class_1299.ZOMBIE, 3.5, 64, 6.5);
            int mark = g.client.receivedPayloads.size();
            assertEquals(CastResult.RELEASED, SpellExecution.cast(g.player, StormcallerTrinkets.BALL_LIGHTNING_SPELL, zombie));
            BallLightningEntity ball = BallLightning.activeBall(g.player.method_5667());
            class_243 dir = zombie.method_5829().method_1005().method_1020(chest(g.player)).method_1029();
            // Expected spawn: spawn_distance along the unit vector from chest toward the zombie's
            // method_5829().method_1005() point.
            class_243 spawn = chest(g.player).method_1019(dir.method_1021(BallLightning.config().spawn_distance));
            assertVec(spawn, ball.center());
            // The ball's position is checked right after the cast, but its SPAWN payload is only
            // seen after a tick.
            g.tick(1);
            BallFxPayload sent = fx(g, mark, BallFxPayload.Kind.SPAWN).get(0);
            assertEquals(ball.method_5628(), sent.ballId());
            assertVec(spawn, sent.pos());
            // A second release while the first ball is loose fails, and the world still holds just
            // that one ball.
            assertEquals(CastResult.FAILED, release(g.player, StormcallerTrinkets.BALL_LIGHTNING_SPELL), "one ball while loose");
            assertEquals(List.of(ball), balls(g.server.getOverworld()));
        }
    }

    @Test
    void staffCastFliesAtTheLookedAtBlockOr48Ahead() {
        try (TestGame g = TestGame.start()) {
            g.player.setMainHandStack(new class_1799(class_7923.field_41178.method_10223(Stormcaller.id("staff_stormbringer"))));
            g.server.getOverworld().setSolid(new class_2338(0, 65, 10), true);
            // With the staff in hand the cast only STARTS; the ball exists after the 10-tick cast
            // time.
            assertEquals(CastResult.STARTED, SpellExecution.cast(g.player, BallLightning.STAFF_SPELL, null));
            g.tick(10); // the cast time
            class_243 eye = g.player.method_33571();
            // The looked-at block at (0, 65, 10) is hit at z 10, at eye height with x 0.5, and the
            // direction is measured from chest.
            class_243 hit = new class_243(0.5, eye.field_1351, 10);
            BallLightningEntity first = BallLightning.staffBalls(g.player.method_5667()).get(0);
            assertVec(hit.method_1020(chest(g.player)).method_1029(), first.direction());
            g.server.getOverworld().setSolid(new class_2338(0, 65, 10), false);
            // With the block removed nothing is hit, so this second ball aims at the eye point 48
            // ahead along +z.
            assertEquals(CastResult.RELEASED, release(g.player, BallLightning.STAFF_SPELL));
            BallLightningEntity second = BallLightning.staffBalls(g.player.method_5667()).get(1);
            assertVec(eye.method_1031(0, 0, 48).method_1020(chest(g.player)).method_1029(), second.direction());
        }
    }

    @Test
    void staffBallsBeyondTheCapReplaceTheOldest() {
        try (TestGame g = TestGame.start()) {
            int mark = g.client.receivedPayloads.size();
            int max = BallLightning.maxStaffBalls();
            // max + 1 releases, one more than the cap.
            for (int i = 0; i <= max; i++) {
                assertEquals(CastResult.RELEASED, release(g.player, BallLightning.STAFF_SPELL));
            }
            g.tick(1);
            List<BallFxPayload> spawns = fx(g, mark, BallFxPayload.Kind.SPAWN);
            // The live staff balls are the last max spawned, in spawn order. Only the first
            // spawned ball gets a POP payload, and the world holds exactly max.
            assertEquals(spawns.subList(1, max + 1).stream().map(BallFxPayload::ballId).toList(),
                    BallLightning.staffBalls(g.player.method_5667()).stream().map(BallLightningEntity::method_5628).toList());
            assertEquals(List.of(spawns.get(0).ballId()), fx(g, mark, BallFxPayload.Kind.POP).stream().map(BallFxPayload::ballId).toList());
            assertEquals(max, balls(g.server.getOverworld()).size());
        }
    }

    @Test
    void ballsEndWhenTheOwnerChangesDimensionLogsOutOrDies() {
        try (TestGame g = TestGame.start()) {
            class_3218 overworld = g.server.getOverworld();
            release(g.player, BallLightning.STAFF_SPELL);
            // The dimension change alone clears the player's ball from the overworld.
            g.server.changeDimension(g.player, g.server.getWorld(class_1937.NETHER));
            assertEquals(List.of(), balls(overworld));
            g.server.changeDimension(g.player, overworld);

            // A second player shows that disconnecting clears that player's balls too.
            class_3222 other = g.server.joinPlayer("Other");
            release(other, BallLightning.STAFF_SPELL);
            g.server.disconnect(other);
            assertEquals(List.of(), balls(overworld));

            release(g.player, StormcallerTrinkets.BALL_LIGHTNING_SPELL);
            release(g.player, BallLightning.STAFF_SPELL);
            assertEquals(2, balls(overworld).size());
            // Killing the player ends both the trinket ball and the staff ball and empties both
            // per-player lookups.
            g.player.kill(new net.minecraft.class_1282(null, null));
            assertEquals(List.of(), balls(overworld));
            assertNull(BallLightning.activeBall(g.player.method_5667()));
            assertEquals(List.of(), BallLightning.staffBalls(g.player.method_5667()));
        }
    }
}
