// Stand-in for Spell Engine's SpellEstimation: the damage a spell's impacts would deal for a player, as a min-max range per impact.
package net.spell_engine.internals.impact;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.spell_engine.api.spell.Spell;
import net.spell_power.api.SpellPower;

public final class SpellEstimation {
    private SpellEstimation() {
    }

    public record Range(double min, double max) {
    }

    public record Estimate(List<Range> damage) {
        public Estimate {
            damage = List.copyOf(damage);
        }
    }

    /**
     * One range per DAMAGE impact: coefficient x the player's spell power of the school (min), and the same
     * when critical (max). The player's current attributes are used (the item is whatever it holds).
     */
    public static Estimate estimate(Spell spell, class_1657 player, class_1799 itemStack) {
        List<Range> damage = new ArrayList<>();
        if (spell == null || spell.school == null || spell.impacts == null) {
            return new Estimate(damage);
        }
        SpellPower.Result power = SpellPower.getSpellPower(spell.school, player);
        for (Spell.Impact impact : spell.impacts) {
            if (impact == null || impact.action == null || impact.action.type != Spell.Impact.Action.Type.DAMAGE) {
                continue;
            }
            float coefficient = impact.action.damage != null ? impact.action.damage.spell_power_coefficient : 1F;
            damage.add(new Range(power.baseValue() * coefficient, power.criticalValue() * coefficient));
        }
        return new Estimate(damage);
    }
}
