// Stand-in for Spell Power's SpellPowerMechanics: the secondary spell attributes (critical chance and damage, haste).
package net.spell_power.api;

import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1329;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

public final class SpellPowerMechanics {
    /** Chance of a critical spell hit, in percent (base 0). */
    public static final Mechanic CRITICAL_CHANCE = new Mechanic("critical_chance", 0.0, 0.0, 100.0);
    /** Damage of a critical spell hit, in percent of a normal one (base 150). */
    public static final Mechanic CRITICAL_DAMAGE = new Mechanic("critical_damage", 150.0, 100.0, 10000.0);
    /** Casting speed, in percent (base 100): cast times are divided by value / 100. */
    public static final Mechanic HASTE = new Mechanic("haste", 100.0, 10.0, 10000.0);

    private SpellPowerMechanics() {
    }

    public static final class Mechanic {
        public final class_2960 id;
        public final class_6880<class_1320> attribute;

        Mechanic(String name, double base, double min, double max) {
            this.id = class_2960.method_60655("spell_power", name);
            this.attribute = attribute(id, new class_1329("attribute.name.spell_power." + name, base, min, max)
                    .method_26829(true));
        }
    }

    /** Registers an attribute once (or returns the one already registered under the id). */
    static class_6880<class_1320> attribute(class_2960 id, class_1320 attribute) {
        class_6880<class_1320> entry = class_7923.field_41190.method_55841(id).<class_6880<class_1320>>map(e -> e)
                .orElseGet(() -> class_2378.method_47985(class_7923.field_41190, id, attribute));
        // Every living entity has the spell attributes.
        if (!class_1309.MOD_ATTRIBUTES.contains(entry)) {
            class_1309.MOD_ATTRIBUTES.add(entry);
        }
        return entry;
    }
}
