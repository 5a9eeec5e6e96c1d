/*
 * Drives BallLightningEntity in a TestGame world and checks it through its position, the damage it
 * deals and the BallFxPayload messages the client receives. ball spawns an entity set up for the
 * player to move along EAST with the given speed, lifetime, pulse interval, zap range and maximum
 * targets. fx filters the payloads received after a mark for one ball and one kind. Each test
 * records the payload count before spawning, so only that ball's effects are seen.
 */
package com.selberio.stormcaller.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.stormcaller.TestGame;
import com.selberio.stormcaller.fx.BallFxPayload;
import com.selberio.stormcaller.trinket.BallLightning;
import com.selberio.stormcaller.trinket.StormcallerTrinkets;

import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.container.SpellContainerHelper;
import net.spell_power.api.SpellSchools;
import org.junit.jupiter.api.Test;

class BallLightningEntityTest {
    /**
     * Every test ball is set up to move along this direction.
     */
    static final class_243 EAST = new class_243(1, 0, 0);

    /** A ball of the player's centred on the point, as the delivery sets it up. */
    static BallLightningEntity ball(TestGame g, class_243 center, double blocksPerTick, int life, int pulse, double range, int max) {
        class_3218 world = g.server.getOverworld();
        BallLightningEntity ball = StormcallerEntities.BALL_LIGHTNING.method_5883(world);
        // The middle coordinate is lowered by half of method_17682 so that the ball's center, not
        // its position, lands on the given point.
        ball.method_5814(center.field_1352, center.field_1351 - ball.method_17682() * 0.5, center.field_1350);
        // setup takes, in order, the owner, source, direction, blocks per tick, lifetime, pulse
        // interval, range and maximum targets.
        ball.setup(g.player, BallLightningEntity.Source.RELIC, EAST, blocksPerTick, life, pulse, range, max, false);
        world.method_8649(ball);
        return ball;
    }

    /** The ball payloads the client decoded since the mark, for one ball and kind. */
    static List<BallFxPayload> fx(TestGame g, int mark, BallLightningEntity ball, BallFxPayload.Kind kind) {
        // Only payloads from the mark on are searched, and each is matched by ball id and kind.
        return g.client.receivedPayloads.subList(mark, g.client.receivedPayloads.size()).stream()
                .filter(p -> p instanceof BallFxPayload b && b.ballId() == ball.method_5628() && b.kind() == kind)
                .map(p -> (BallFxPayload) p).toList();
    }

    @Test
    void stopsAgainstWallsAndSpawnsPulledBackFromOne() {
        try (TestGame g = TestGame.start()) {
            class_3218 world = g.server.getOverworld();
            // A solid block ahead of the ball's start in its direction of travel.
            world.setSolid(new class_2338(26, 64, 20), true);
            BallLightningEntity ball = ball(g, new class_243(20.5, 64.5, 20.5), 0.1, 400, 10, 0, 0);
            g.tick(20);
            // 0.1 blocks per tick for 20 ticks moves the center from 20.5 to 22.5.
            assertEquals(22.5, ball.center().field_1352, 1e-6, "2 blocks in 20 ticks");
            g.tick(60);
            // Another 60 ticks would reach 28.5, but the ball stops with its center RADIUS short
            // of the block's face at 26.
            assertEquals(26 - BallLightningEntity.RADIUS, ball.center().field_1352, 1e-6);
            assertTrue(ball.isStuck());

            world.setSolid(new class_2338(0, 65, 1), true); // one block ahead of the player's chest
            // Granting and releasing the spell creates a ball for the player, found afterwards
            // through activeBall.
            SpellContainerHelper.grant(g.player, StormcallerTrinkets.BALL_LIGHTNING_SPELL);
            SpellExecution.releaseAt(g.player, StormcallerTrinkets.BALL_LIGHTNING_SPELL, new class_243(0.5, 65.17, 5));
            BallLightningEntity relic = BallLightning.activeBall(g.player.method_5667());
            // With the wall already within reach at spawn, the ball is placed with its center at
            // 0.6, before the face at 1, and starts stuck.
            assertEquals(0.6, relic.center().field_1350, 1e-6, "0.4 short of the wall");
            assertTrue(relic.isStuck());
            g.tick(5);
            // A stuck ball does not move on later ticks.
            assertEquals(0.6, relic.center().field_1350, 1e-6);
        }
    }

    @Test
    void dischargesEachTouchedCreatureOnce() {
        try (TestGame g = TestGame.start()) {
            // Gives the owner a lightning power of 1; the damage checks below need the ball to hit
            // with some power.
            g.player.method_5996(SpellSchools.LIGHTNING.attribute).setBaseValue(1);
            class_1309 zombie = g.spawn(class_1299.ZOMBIE, 23.5, 64, 40.5);
            int mark = g.client.receivedPayloads.size();
            // Moving 0.2 per tick from 20.5, the ball passes the zombie at 23.5; pulse 1000 and
            // range 0 leave the discharge as the only way to hit it.
            BallLightningEntity ball = ball(g, new class_243(20.5, 64.5, 40.5), 0.2, 400, 1000, 0, 0);
            g.tick(40); // passes through the zombie over several ticks
            List<BallFxPayload> discharges = fx(g, mark, ball, BallFxPayload.Kind.DISCHARGE);
            // Exactly one discharge at the zombie, although the two stay in contact for several
            // ticks.
            assertEquals(List.of(zombie.method_5628()), discharges.stream().map(BallFxPayload::targetId).toList());
            // Health equal to 20 minus the last hit means no earlier hit happened.
            assertEquals(20 - zombie.getLastDamageTaken(), zombie.getHealth(), 1e-4, "struck once");
            assertTrue(zombie.getHealth() < 20);
        }
    }

    @Test
    void zapsNearestVisibleEnemiesAndSkipsHiddenOnesOwnerAndAllies() {
        try (TestGame g = TestGame.start()) {
            class_3218 world = g.server.getOverworld();
            g.player.method_5996(SpellSchools.LIGHTNING.attribute).setBaseValue(1);
            class_243 c = new class_243(10.5, 65, 10.5);
            // The owner is placed nearest to the ball to show that it is never chosen.
            g.player.method_5814(11.5, 64, 10.5); // the owner, nearest of all
            StormElementalEntity ally = StormcallerEntities.STORM_ELEMENTAL.method_5883(world);
            ally.setup(g.player, 400, null, 0);
            ally.method_5814(10.5, 64, 9.0);
            world.method_8649(ally);
            class_1309 near = g.spawn(class_1299.ZOMBIE, 12.5, 64, 10.5);   // 1.7 to its box
            class_1309 hidden = g.spawn(class_1299.ZOMBIE, 8.0, 64, 10.5);  // 2.2, behind the wall
            // A column from (9, 64, 10) to (9, 66, 10) stands between the ball and hidden.
            world.fillSolid(new class_2338(9, 64, 10), new class_2338(9, 66, 10), true);
            class_1309 second = g.spawn(class_1299.ZOMBIE, 10.5, 64, 13.5); // 2.7
            class_1309 third = g.spawn(class_1299.ZOMBIE, 10.5, 64, 7.0);   // 3.2, beyond max_targets
            int mark = g.client.receivedPayloads.size();
            // Speed 0, a pulse every 10 ticks, range 4 and at most 2 targets: all four zombies are
            // within 4, so the limit and line of sight decide.
            BallLightningEntity ball = ball(g, c, 0, 400, 10, 4, 2);
            g.tick(10);
            // Targets come nearest first: near at 1.7, then second at 2.7; hidden at 2.2 is
            // skipped for the wall, and third at 3.2 falls outside the two targets.
            assertEquals(List.of(near.method_5628(), second.method_5628()),
                    fx(g, mark, ball, BallFxPayload.Kind.ZAP).stream().map(BallFxPayload::targetId).toList());
            assertTrue(near.getHealth() < 20 && second.getHealth() < 20, "zap spell with the owner's power");
            assertEquals(20f, hidden.getHealth());
            assertEquals(20f, third.getHealth());
            // Neither the owner nor the ally takes damage.
            assertEquals(20f, g.player.getHealth());
            assertEquals(ally.getMaxHealth(), ally.getHealth());
        }
    }

    @Test
    void fadesAfterItsLifetimeThenEnds() {
        try (TestGame g = TestGame.start()) {
            int mark = g.client.receivedPayloads.size();
            // Lifetime 20, a zap each tick, range 4 and up to 3 targets.
            BallLightningEntity ball = ball(g, new class_243(20.5, 64.5, 60.5), 0, 20, 1, 4, 3);
            g.tick(21);
            // After 21 ticks the lifetime is over, and fadeAge starts at 0.
            assertEquals(0, ball.fadeAge(), "fading from age 21");
            // A zombie one block away, within zap range, is spawned after fading has begun.
            class_1309 zombie = g.spawn(class_1299.ZOMBIE, 21.5, 64, 60.5);
            // One tick short of FADE_TICKS, the ball still exists.
            g.tick(BallLightningEntity.FADE_TICKS - 1);
            assertFalse(ball.method_31481());
            // A fading ball does not zap, even with a zombie in range and a pulse every tick.
            assertEquals(List.of(), fx(g, mark, ball, BallFxPayload.Kind.ZAP), "no zaps while fading");
            g.tick(1);
            // The last fade tick removes the ball and sends a single POP.
            assertTrue(ball.method_31481());
            assertEquals(1, fx(g, mark, ball, BallFxPayload.Kind.POP).size());
            assertEquals(20f, zombie.getHealth());
        }
    }
}
