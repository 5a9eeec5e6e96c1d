/*
 * Checks Static Shield and a related skill with real casts: damage taken is lowered by 10%, a
 * retort strikes melee attackers within range, and Galvanic Rush raises the field_23719 attribute
 * by 5% a stage. The last test checks StaticShield.gap, the distance between two boxes, on
 * hand-made boxes.
 */
package com.selberio.stormcaller.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selberio.stormcaller.TestGame;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.container.SpellContainerHelper;
import org.junit.jupiter.api.Test;

class StaticShieldTest {
    @Test
    void shieldLowersDamageAndStrikesMeleeAttackers() {
        try (TestGame g = SkillMechanicsTest.game(4)) {
            SpellContainerHelper.grant(g.player, SkillMechanicsTest.id("static_shield"));
            SpellExecution.cast(g.player, SkillMechanicsTest.id("static_shield"), null);
            class_1309 near = g.spawn(class_1299.ZOMBIE, 2.5, 64, 0.5);
            class_1309 far = g.spawn(class_1299.ZOMBIE, 8.5, 64, 0.5);
            var melee = class_5321.method_29179(class_7924.field_42534, class_2960.method_60656("mob_attack"));
            // Both hits use the same mob_attack damage type and differ only in attacker, so
            // distance alone decides which attacker takes the retort.
            g.player.method_5643(new class_1282(melee, near), 10);
            g.player.method_5643(new class_1282(melee, far), 10);
            // Each 10-point hit is cut to 9, so two of them leave 20 - 18 = 2.
            assertEquals(20 - 2 * 9f, g.player.getHealth(), 1e-4, "damage_taken -10%");
            assertEquals(18f, near.getHealth(), 1e-4, "retort: 0.5 x spell power 4");
            assertEquals(20f, far.getHealth(), "beyond melee_range 4");
        }
    }

    @Test
    void galvanicRushAddsFivePercentAStage() {
        try (TestGame g = SkillMechanicsTest.game(1)) {
            SpellContainerHelper.grant(g.player, SkillMechanicsTest.id("spark"));
            g.unlock("stormcaller_galvanic_rush");
            class_1309 zombie = g.spawn(class_1299.ZOMBIE, 4.5, 64, 0.5);
            // Read before any spark, so each stage is compared with the unboosted value.
            double base = g.player.getAttributeValue(class_5134.field_23719);
            for (int stage = 1; stage <= 2; stage++) {
                SpellExecution.release(g.player, SkillMechanicsTest.id("spark"), zombie);
                g.tick(12);
                // At stage 2 this expects base x 1.10: the bonus adds 5% per stage rather than
                // compounding, which would give base x 1.05 x 1.05.
                assertEquals(base * (1 + 0.05 * stage), g.player.getAttributeValue(class_5134.field_23719), 1e-6);
            }
        }
    }

    @Test
    void gapIsTheDistanceBetweenBoxes() {
        // Overlapping boxes and boxes that only touch at a face both give 0.
        assertEquals(0.0, StaticShield.gap(new class_238(0, 0, 0, 2, 2, 2), new class_238(1, 1, 1, 3, 3, 3)));
        assertEquals(0.0, StaticShield.gap(new class_238(0, 0, 0, 1, 1, 1), new class_238(1, 0, 0, 2, 1, 1)));
        // Apart along x only: 3 - 1 = 2, whichever box comes first.
        assertEquals(2.0, StaticShield.gap(new class_238(3, 0, 0, 4, 1, 1), new class_238(0, 0, 0, 1, 1, 1)), 1e-9);
        assertEquals(5.0, StaticShield.gap(new class_238(0, 0, 0, 1, 1, 1), new class_238(4, 5, 0, 5, 6, 1)), 1e-9);
    }
}
