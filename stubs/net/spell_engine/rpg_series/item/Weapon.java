// Stand-in for Spell Engine's RPG-series Weapon: weapon entries and their registration as items with configured attributes and spells.
package net.spell_engine.rpg_series.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1814;
import net.minecraft.class_1856;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9274;
import net.minecraft.class_9285;
import net.minecraft.class_9334;
import net.spell_engine.PlatformEvents;
import net.spell_engine.api.spell.SpellDataComponents;
import net.spell_engine.api.spell.container.SpellContainer;
import net.spell_engine.rpg_series.config.AttributeModifier;

import org.jetbrains.annotations.Nullable;

public final class Weapon {
    private Weapon() {
    }

    /** A weapon's configurable numbers. */
    public static class Config {
        public float attack_damage;
        public float attack_speed;
        public List<AttributeModifier> attributes = new ArrayList<>();

        public Config() {
        }

        public Config(float attackDamage, float attackSpeed, List<AttributeModifier> attributes) {
            this.attack_damage = attackDamage;
            this.attack_speed = attackSpeed;
            this.attributes = new ArrayList<>(attributes);
        }
    }

    public static class Entry {
        public final String namespace;
        public final String name;
        public final Equipment.Tier tier;
        public final Supplier<class_1856> repair;
        public class_1814 rarity = class_1814.field_8906;
        @Nullable private SpellContainer spellContainer;
        private final List<String> additionalSpells = new ArrayList<>();
        private final Config defaults;
        @Nullable private class_1792 item;

        public Entry(String namespace, String name, Equipment.Tier tier, Supplier<class_1856> repair, Config defaults) {
            this.namespace = namespace;
            this.name = name;
            this.tier = tier;
            this.repair = repair;
            this.defaults = defaults;
        }

        public class_2960 id() {
            return class_2960.method_60655(namespace, name);
        }

        public Entry spellContainer(SpellContainer container) {
            this.spellContainer = container;
            return this;
        }

        public Entry withAdditionalSpell(String spellId) {
            additionalSpells.add(spellId);
            return this;
        }

        public Config defaults() {
            return defaults;
        }

        /** The registered item (null before Weapon.register). */
        @Nullable
        public class_1792 item() {
            return item;
        }

        @Nullable
        public SpellContainer container() {
            SpellContainer container = spellContainer;
            for (String spell : additionalSpells) {
                class_2960 id = class_2960.method_12829(spell);
                if (id != null) {
                    container = container == null ? new SpellContainer("MAGIC", 0, List.of()).withSpellId(id)
                            : container.withSpellId(id);
                }
            }
            return container;
        }
    }

    /**
     * Registers each entry as an item {@code <namespace>:<name>} with the attributes of its config (the entry's
     * defaults are put into the config when missing, keyed by name), its spell container and rarity, and adds
     * it to the item group.
     */
    public static void register(Map<String, Config> configs, List<Entry> entries, class_5321<class_1761> group) {
        for (Entry entry : entries) {
            Config config = configs.computeIfAbsent(entry.name, key -> entry.defaults);
            class_1792.class_1793 settings = new class_1792.class_1793().method_7889(1).method_7894(entry.rarity)
                    .method_57349(class_9334.ATTRIBUTE_MODIFIERS, attributes(entry.id(), config.attack_damage,
                            config.attributes, class_9274.field_49217));
            SpellContainer container = entry.container();
            if (container != null) {
                settings.method_57349(SpellDataComponents.SPELL_CONTAINER, container);
            }
            entry.item = class_2378.method_10230(class_7923.field_41178, entry.id(), new class_1792(settings));
            class_1792 item = entry.item;
            PlatformEvents.onItemGroupModify(group, (content, context) -> content.method_45421(item));
        }
    }

    /** The modifiers as an item component for the slot (ids {@code <item id>/<attribute path>}). */
    public static class_9285 attributes(class_2960 itemId, float attackDamage, List<AttributeModifier> modifiers,
                                        class_9274 slot) {
        class_9285 component = class_9285.DEFAULT;
        if (attackDamage != 0) {
            component = component.with(class_5134.ATTACK_DAMAGE,
                    new class_1322(itemId.method_48331("/attack_damage"), attackDamage, class_1322.class_1323.field_6328), slot);
        }
        if (modifiers != null) {
            for (AttributeModifier modifier : modifiers) {
                class_2960 attributeId = modifier.attribute == null ? null : class_2960.method_12829(modifier.attribute);
                class_6880<class_1320> attribute = attributeId == null ? null
                        : class_7923.field_41190.method_55841(attributeId).<class_6880<class_1320>>map(e -> e).orElse(null);
                if (attribute != null) {
                    component = component.with(attribute, new class_1322(itemId.method_48331("/" + attributeId.method_12832()),
                            modifier.value, modifier.operation), slot);
                }
            }
        }
        return component;
    }
}
