// Stand-in for Spell Power's SpellPower: an entity's spell power of a school, read from its attributes.
package net.spell_power.api;

import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_5131;
import net.minecraft.class_6880;

public final class SpellPower {
    private SpellPower() {
    }

    /**
     * The school's attribute value of the entity (0 when it lacks the attribute), with the entity's critical
     * chance (0..1) and critical damage multiplier.
     */
    public static Result getSpellPower(SpellSchool school, class_1309 entity) {
        double base = value(entity, school.attribute, 0.0);
        double chance = value(entity, SpellPowerMechanics.CRITICAL_CHANCE.attribute, 0.0) / 100.0;
        double damage = value(entity, SpellPowerMechanics.CRITICAL_DAMAGE.attribute, 150.0) / 100.0;
        return new Result(school, base, chance, damage);
    }

    /** The entity's casting speed multiplier (1 = normal). */
    public static double haste(class_1309 entity) {
        return Math.max(0.1, value(entity, SpellPowerMechanics.HASTE.attribute, 100.0) / 100.0);
    }

    private static double value(class_1309 entity, class_6880<class_1320> attribute, double fallback) {
        class_5131 attributes = entity.getAttributes();
        return attributes != null && attributes.hasAttribute(attribute) ? attributes.getValue(attribute) : fallback;
    }

    public record Result(SpellSchool school, double baseValue, double criticalChance, double criticalDamage) {
        /** The value of one hit: critical with {@code criticalChance}, using the given roll in 0..1. */
        public double valueFor(double roll) {
            return roll < criticalChance ? baseValue * criticalDamage : baseValue;
        }

        /** The value of a critical hit. */
        public double criticalValue() {
            return baseValue * criticalDamage;
        }
    }
}
