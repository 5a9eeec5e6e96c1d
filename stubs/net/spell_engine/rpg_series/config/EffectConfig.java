// Stand-in for Spell Engine's RPG-series EffectConfig: the attribute modifiers of one status effect (or item), as in a config file.
package net.spell_engine.rpg_series.config;

import java.util.ArrayList;
import java.util.List;

public class EffectConfig {
    public static final EffectConfig EMPTY = new EffectConfig(List.of());

    public List<AttributeModifier> attributes = new ArrayList<>();

    public EffectConfig() {
    }

    public EffectConfig(List<AttributeModifier> attributes) {
        this.attributes = new ArrayList<>(attributes);
    }

    /** The modifiers in effect (never null). */
    public List<AttributeModifier> selectedAttributes() {
        return attributes != null ? attributes : List.of();
    }
}
