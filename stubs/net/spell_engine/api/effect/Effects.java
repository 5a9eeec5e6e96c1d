// Stand-in for Spell Engine's Effects: registers status effects with the attribute modifiers their config gives.
package net.spell_engine.api.effect;

import java.util.List;
import java.util.Map;

import net.minecraft.class_1291;
import net.minecraft.class_1320;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.spell_engine.rpg_series.config.AttributeModifier;
import net.spell_engine.rpg_series.config.EffectConfig;

import org.jetbrains.annotations.Nullable;

public final class Effects {
    private Effects() {
    }

    /** An effect with its id, texts, and default config. */
    public static class Entry {
        public final class_2960 id;
        public final String title;
        public final String description;
        public final class_1291 effect;
        public final EffectConfig config;
        /** The registry entry, set once registered. */
        public class_6880<class_1291> entry;

        public Entry(class_2960 id, String title, String description, class_1291 effect, EffectConfig config) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.effect = effect;
            this.config = config;
        }
    }

    /**
     * For each entry: its config (the entry's defaults are put into the map when missing), its attribute
     * modifiers added to the effect (modifier id = effect id), and the effect registered under its id.
     */
    public static void register(List<Entry> entries, @Nullable Map<String, EffectConfig> config) {
        for (Entry entry : entries) {
            EffectConfig effectConfig = entry.config;
            if (config != null) {
                effectConfig = config.computeIfAbsent(entry.id.toString(), key -> entry.config);
            }
            if (effectConfig != null) {
                for (AttributeModifier modifier : effectConfig.selectedAttributes()) {
                    class_2960 attributeId = modifier.attribute == null ? null : class_2960.method_12829(modifier.attribute);
                    class_6880<class_1320> attribute = attributeId == null ? null
                            : class_7923.field_41190.method_55841(attributeId).<class_6880<class_1320>>map(e -> e).orElse(null);
                    if (attribute == null) {
                        System.err.println("[spell_engine] Effect " + entry.id + ": unknown attribute " + modifier.attribute);
                        continue;
                    }
                    entry.effect.method_5566(attribute, entry.id, modifier.value, modifier.operation);
                }
            }
            entry.entry = register(entry.id, entry.effect);
        }
    }

    static class_6880<class_1291> register(class_2960 id, class_1291 effect) {
        return class_7923.field_41174.getEntry(effect).<class_6880<class_1291>>map(e -> e)
                .orElseGet(() -> class_2378.method_47985(class_7923.field_41174, id, effect));
    }
}
