// Stand-in for Spell Engine's RPG-series Armor: armor set entries and their registration as four armor items with configured attributes.
package net.spell_engine.rpg_series.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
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
import net.spell_engine.rpg_series.config.ArmorSetConfig;

import org.jetbrains.annotations.Nullable;

public final class Armor {
    private Armor() {
    }

    /** A plain armor item. */
    public static class CustomItem extends class_1738 {
        public CustomItem(class_6880<class_1741> material, class_1738.class_8051 type, class_1792.class_1793 settings) {
            super(material, type, settings);
        }
    }

    /** Changes the settings of each piece before it is made. */
    public interface ItemSettingsTweaker {
        class_1792.class_1793 apply(class_1792.class_1793 settings);

        static ItemSettingsTweaker standard(UnaryOperator<class_1792.class_1793> tweak) {
            return tweak::apply;
        }
    }

    /** The four pieces of a set, ids {@code <set id>_<head|chest|legs|feet>}. */
    public static class Set<A extends class_1792> {
        public final class_2960 id;
        public final A head;
        public final A chest;
        public final A legs;
        public final A feet;

        public Set(class_2960 id, A head, A chest, A legs, A feet) {
            this.id = id;
            this.head = head;
            this.chest = chest;
            this.legs = legs;
            this.feet = feet;
        }

        public static class_2960 idOf(class_2960 setId, String slot) {
            return class_2960.method_60655(setId.method_12836(), setId.method_12832() + "_" + slot);
        }

        @FunctionalInterface
        public interface ItemFactory<A extends class_1792> {
            A create(class_6880<class_1741> material, class_1738.class_8051 type, class_1792.class_1793 settings);
        }
    }

    public static class Entry {
        public final class_6880<class_1741> material;
        public final class_2960 id;
        public final int durability;
        public final Set.ItemFactory<?> factory;
        public final ArmorSetConfig defaults;
        public final Equipment.LootProperties loot;
        @Nullable public final ItemSettingsTweaker tweaker;
        @Nullable private Set<?> armorSet;

        private Entry(class_6880<class_1741> material, class_2960 id, int durability, Set.ItemFactory<?> factory,
                      ArmorSetConfig defaults, Equipment.LootProperties loot, @Nullable ItemSettingsTweaker tweaker) {
            this.material = material;
            this.id = id;
            this.durability = durability;
            this.factory = factory;
            this.defaults = defaults;
            this.loot = loot;
            this.tweaker = tweaker;
        }

        public static Entry create(class_6880<class_1741> material, class_2960 id, int durability,
                                   Set.ItemFactory<?> factory, ArmorSetConfig defaults, Equipment.LootProperties loot) {
            return new Entry(material, id, durability, factory, defaults, loot, null);
        }

        public static Entry create(class_6880<class_1741> material, class_2960 id, int durability,
                                   Set.ItemFactory<?> factory, ArmorSetConfig defaults, Equipment.LootProperties loot,
                                   ItemSettingsTweaker tweaker) {
            return new Entry(material, id, durability, factory, defaults, loot, tweaker);
        }

        /** The registered set (null before Armor.register). */
        public Set<?> armorSet() {
            return armorSet;
        }
    }

    /**
     * Registers each entry's four pieces with the armor and attributes of its config (the entry's defaults are
     * put into the config when missing, keyed by the set's path) and adds them to the item group.
     */
    public static void register(Map<String, ArmorSetConfig> configs, List<Entry> entries, class_5321<class_1761> group) {
        for (Entry entry : entries) {
            ArmorSetConfig config = configs.computeIfAbsent(entry.id.method_12832(), key -> entry.defaults);
            List<class_1792> items = new ArrayList<>();
            items.add(piece(entry, class_1738.class_8051.field_41934, "head", config.head, class_9274.HEAD));
            items.add(piece(entry, class_1738.class_8051.field_41935, "chest", config.chest, class_9274.CHEST));
            items.add(piece(entry, class_1738.class_8051.field_41936, "legs", config.legs, class_9274.LEGS));
            items.add(piece(entry, class_1738.class_8051.field_41937, "feet", config.feet, class_9274.FEET));
            entry.armorSet = new Set<>(entry.id, items.get(0), items.get(1), items.get(2), items.get(3));
            PlatformEvents.onItemGroupModify(group, (content, context) -> items.forEach(content::method_45421));
        }
    }

    private static class_1792 piece(Entry entry, class_1738.class_8051 type, String slotName,
                                    @Nullable ArmorSetConfig.Piece piece, class_9274 slot) {
        class_2960 id = Set.idOf(entry.id, slotName);
        // Entry.durability is never applied here, so the pieces get no max damage, whereas the
        // real registration sets each piece's durability from it.
        class_1792.class_1793 settings = new class_1792.class_1793().method_7889(1);
        if (piece != null) {
            class_9285 component = Weapon.attributes(id, 0, piece.attributes, slot);
            if (piece.armor != 0) {
                component = component.with(class_5134.ARMOR, new net.minecraft.class_1322(id.method_48331("/armor"),
                        piece.armor, net.minecraft.class_1322.class_1323.field_6328), slot);
            }
            settings.method_57349(class_9334.ATTRIBUTE_MODIFIERS, component);
        }
        if (entry.tweaker != null) {
            settings = entry.tweaker.apply(settings);
        }
        return class_2378.method_10230(class_7923.field_41178, id, entry.factory.create(entry.material, type, settings));
    }
}
