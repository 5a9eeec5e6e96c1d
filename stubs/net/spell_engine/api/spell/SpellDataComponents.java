// Stand-in for Spell Engine's SpellDataComponents: the item data components of spell containers and equipment sets.
package net.spell_engine.api.spell;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9331;
import net.spell_engine.api.spell.container.SpellContainer;

public final class SpellDataComponents {
    public static final class_9331<SpellContainer> SPELL_CONTAINER = register("spell_container");
    public static final class_9331<class_2960> EQUIPMENT_SET = register("equipment_set");

    private SpellDataComponents() {
    }

    private static <T> class_9331<T> register(String path) {
        return class_2378.method_10230(class_7923.DATA_COMPONENT_TYPE, class_2960.method_60655("spell_engine", path),
                new class_9331<>());
    }
}
