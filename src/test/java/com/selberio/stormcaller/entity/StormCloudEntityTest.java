/*
 * Checks the storm cloud of the thunderstorm spell: how high its base sits under a ceiling, which
 * creatures its strikes reach, and how its target search is sized and capped. Each test opens a
 * TestGame in try-with-resources, so the game closes even when an assertion fails. The first test
 * goes through the spell engine and ticks the world. The other two call StormCloudEntity's static
 * computeBase and its columnTargets directly, with hand-placed blocks and zombies.
 */
package com.selberio.stormcaller.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.stormcaller.TestGame;
import com.selberio.stormcaller.fx.FxPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.container.SpellContainerHelper;
import net.spell_power.api.SpellSchools;
import org.junit.jupiter.api.Test;

class StormCloudEntityTest {
    static final class_2960 THUNDERSTORM = class_2960.method_60655("stormcaller", "thunderstorm");

    @Test
    void cloudUnderCeilingStrikesOnlyItsColumn() {
        try (TestGame g = TestGame.start()) {
            class_3218 world = g.server.getOverworld();
            g.player.method_5996(SpellSchools.LIGHTNING.attribute).setBaseValue(4);
            // A ceiling at y 68 over the whole area, four blocks above the zombies at y 64. The
            // assertion below turns it into a base of 4 minus 1.5, which is 2.5.
            world.fillSolid(new class_2338(0, 68, -4), new class_2338(8, 68, 4), true);
            class_1309 center = g.spawn(class_1299.ZOMBIE, 4.5, 64, 0.5);
            // From the target at x 4.5, this zombie is 2.5 across and 2.4 up, about 3.47 away. Yet
            // 2.5 is inside the column radius of 3, and 66.4 is under the base at 64 + 2.5 = 66.5.
            class_1309 edge = g.spawn(class_1299.ZOMBIE, 7.0, 66.4, 0.5); // beyond the sphere of 3, inside the column
            // 66.6 is just over that base of 66.5, so this zombie must stay at full health.
            class_1309 above = g.spawn(class_1299.ZOMBIE, 4.5, 66.6, 0.5); // feet above the base
            // 3.25 across from the target, past the column radius of 3.
            class_1309 outside = g.spawn(class_1299.ZOMBIE, 7.75, 64, 0.5); // in the sphere, outside the circle
            SpellContainerHelper.grant(g.player, THUNDERSTORM);
            SpellExecution.release(g.player, THUNDERSTORM, center);
            // Looks up the cloud that the release spawned, inside a box around the ceiling area.
            StormCloudEntity cloud = world.method_18467(StormCloudEntity.class, new class_238(0, 60, -4, 9, 70, 4)).get(0);
            assertEquals(2.5, cloud.cloudBase(), 1e-6, "ceiling 4 up minus the thickness");
            // Twenty ticks give the cloud time to strike; zombies start at 20 health, so any drop
            // shows a hit.
            g.tick(20);
            assertTrue(center.getHealth() < 20 && edge.getHealth() < 20);
            assertEquals(20f, above.getHealth());
            assertEquals(20f, outside.getHealth());
            // After forty more ticks, the player must still have received only one RING payload.
            g.tick(40);
            assertEquals(1, g.player.receivedPayloads.stream()
                    .filter(p -> p instanceof FxPayload f && f.kind() == FxPayload.Kind.RING).count(), "ground ring once");
        }
    }

    @Test
    void computeBaseFollowsCeilings() {
        try (TestGame g = TestGame.start()) {
            class_3218 world = g.server.getOverworld();
            class_243 ground = new class_243(100.5, 64, 100.5);
            assertEquals(5.0, StormCloudEntity.computeBase(world, ground, 3), 1e-9, "open sky");
            // The ground point is 100.5, 64, 100.5, so the probe 1.8 along x lands at 102.3,
            // inside this block. The block two above it is then not taken as a ceiling.
            world.setSolid(new class_2338(102, 64, 100), true); // sample at +1.8 x starts inside a block
            world.setSolid(new class_2338(102, 66, 100), true);
            assertEquals(5.0, StormCloudEntity.computeBase(world, ground, 3), 1e-9, "that probe is skipped");
            world.setSolid(new class_2338(100, 68, 102), true); // over the +1.8 z probe only
            // The z probe has a ceiling four up, giving 4 - 1.5 = 2.5, so the lowest ceiling among
            // the probes sets the base.
            assertEquals(2.5, StormCloudEntity.computeBase(world, ground, 3), 1e-9);
            // A block two up, right over the ground point, drops the base to MIN_BASE.
            world.setSolid(new class_2338(100, 66, 100), true);
            assertEquals(StormCloudEntity.MIN_BASE, StormCloudEntity.computeBase(world, ground, 3), 1e-9);
        }
    }

    @Test
    void columnTargetsCapsOnlyValidCreaturesInside() {
        try (TestGame g = TestGame.start()) {
            class_3218 world = g.server.getOverworld();
            // A cloud created from its entity type rather than by the spell, in open air at 200.5,
            // 64, 200.5; its own position is passed as the column center.
            StormCloudEntity cloud = StormcallerEntities.STORM_CLOUD.method_5883(world);
            cloud.method_5814(200.5, 64, 200.5);
            List<class_1297> found = new ArrayList<>();
            // Five zombies from x 199.5 to 201.5, all within 1 across of the center.
            for (int i = 0; i < 5; i++) {
                found.add(g.spawn(class_1299.ZOMBIE, 199.5 + i * 0.5, 64, 200.5));
            }
            // high is 5.5 above the ground, and wide is 3.1 across, past the radius of 3; the
            // caster stands 1 away along z.
            class_1297 high = g.spawn(class_1299.ZOMBIE, 200.5, 69.5, 200.5);
            class_1297 wide = g.spawn(class_1299.ZOMBIE, 203.6, 64, 200.5);
            g.player.method_5814(200.5, 64, 201.5);
            found.addAll(List.of(high, wide, g.player));
            // A one-slot array lets the lambda record the search radius that columnTargets asks
            // for.
            float[] asked = new float[1];
            var spell = SpellRegistry.from(world).method_55841(THUNDERSTORM).orElseThrow();
            List<class_1297> hit = cloud.columnTargets(cloud.method_19538(), 3, r -> {
                asked[0] = r;
                return found;
            }, spell, g.player);
            // The requested radius is sqrt(3² + 6²) + 0.5, about 7.21 for a column radius of 3.
            assertEquals((float) Math.sqrt(9 + 36) + 0.5f, asked[0], 1e-5);
            assertEquals(4, hit.size(), "max_targets/3 plus the caster, who is no candidate");
            assertTrue(hit.contains(g.player));
            assertFalse(hit.contains(high) || hit.contains(wide));
            // Without a spell no cap applies, so the result is the five zombies and the caster,
            // six in all, with high and wide still left out.
            assertEquals(6, cloud.columnTargets(cloud.method_19538(), 3, r -> found, null, g.player).size(), "no cap");
        }
    }
}
