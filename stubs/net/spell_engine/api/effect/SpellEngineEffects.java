// Stand-in for Spell Engine's SpellEngineEffects: the engine's own effects (stun: no moving, no casting).
package net.spell_engine.api.effect;

import java.util.List;

import net.minecraft.class_1322;
import net.minecraft.class_2960;
import net.minecraft.class_4081;
import net.minecraft.class_5134;
import net.spell_engine.rpg_series.config.EffectConfig;

public final class SpellEngineEffects {
    /** spell_engine:stun: movement speed x0 and no casting while it lasts. */
    public static final Effects.Entry STUN = new Effects.Entry(class_2960.method_60655("spell_engine", "stun"),
            "Stun", "Can't move or cast spells",
            new CustomStatusEffect(class_4081.field_18272, 0xFFFF66)
                    .method_5566(class_5134.field_23719, class_2960.method_60655("spell_engine", "stun"), -1.0,
                            class_1322.class_1323.field_6331),
            new EffectConfig(List.of()));

    static {
        STUN.entry = Effects.register(STUN.id, STUN.effect);
    }

    private SpellEngineEffects() {
    }
}
