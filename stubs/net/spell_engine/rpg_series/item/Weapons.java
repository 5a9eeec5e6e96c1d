// Stand-in for Spell Engine's RPG-series Weapons: entry factories of wands and staves dealing school damage.
package net.spell_engine.rpg_series.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_1856;
import net.minecraft.class_2960;
import net.spell_engine.rpg_series.config.AttributeModifier;

public final class Weapons {
    private Weapons() {
    }

    /** A wand: attack damage 2, spell power (flat) 1 + tier for each school. */
    public static Weapon.Entry damageWand(String namespace, String name, Equipment.Tier tier,
                                          Supplier<class_1856> repair, List<class_2960> spellSchools) {
        return entry(namespace, name, tier, repair, spellSchools, 2F, -2.4F, 1F + tier.number);
    }

    /** A staff: attack damage 4, spell power (flat) 2 + tier for each school. */
    public static Weapon.Entry damageStaff(String namespace, String name, Equipment.Tier tier,
                                           Supplier<class_1856> repair, List<class_2960> spellSchools) {
        return entry(namespace, name, tier, repair, spellSchools, 4F, -3.0F, 2F + tier.number);
    }

    private static Weapon.Entry entry(String namespace, String name, Equipment.Tier tier, Supplier<class_1856> repair,
                                      List<class_2960> schools, float attackDamage, float attackSpeed, float power) {
        List<AttributeModifier> attributes = new ArrayList<>();
        for (class_2960 school : schools) {
            attributes.add(AttributeModifier.bonus(school, power));
        }
        return new Weapon.Entry(namespace, name, tier, repair, new Weapon.Config(attackDamage, attackSpeed, attributes));
    }
}
