// Stand-in for Spell Engine's own attributes: damage taken (a multiplier of incoming damage, base 1).
package net.spell_engine.api.entity;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1329;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5131;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.spell_engine.internals.SpellTriggers;

public final class SpellEngineAttributes {
    public static final class_2960 DAMAGE_TAKEN_ID = class_2960.method_60655("spell_engine", "damage_taken");
    /** spell_engine:damage_taken: incoming damage is multiplied by its value (e.g. -10% multiplied base = 0.9). */
    public static final class_6880<class_1320> DAMAGE_TAKEN = class_7923.field_41190.method_55841(DAMAGE_TAKEN_ID)
            .<class_6880<class_1320>>map(e -> e)
            .orElseGet(() -> class_2378.method_47985(class_7923.field_41190, DAMAGE_TAKEN_ID,
                    new class_1329("attribute.name.spell_engine.damage_taken", 1.0, 0.0, 10.0).method_26829(true)));

    static {
        if (!class_1309.MOD_ATTRIBUTES.contains(DAMAGE_TAKEN)) {
            class_1309.MOD_ATTRIBUTES.add(DAMAGE_TAKEN);
            class_1309.INCOMING_DAMAGE_HOOKS.add(SpellEngineAttributes::onIncomingDamage);
        }
    }

    private SpellEngineAttributes() {
    }

    /**
     * Host hook of the living entity's damage step: the amount scaled by the victim's damage_taken, and the
     * victim's DAMAGE_TAKEN passives fired.
     */
    public static float onIncomingDamage(class_1309 victim, class_1282 source, float amount) {
        class_5131 attributes = victim.getAttributes();
        if (attributes != null && attributes.hasAttribute(DAMAGE_TAKEN)) {
            amount = (float) (amount * attributes.getValue(DAMAGE_TAKEN));
        }
        if (amount > 0) {
            SpellTriggers.onDamageTaken(victim, source, amount);
        }
        return amount;
    }
}
