// Stand-in for Minecraft's AttributeModifiersComponent (intermediary class_9285): the attribute modifiers an item stack gives, per slot.
package net.minecraft;

import java.util.List;
import java.util.function.BiConsumer;

/** Components: modifiers (comp_2393), showInTooltip (comp_2394). */
public record class_9285(List<class_9285.class_9287> comp_2393, boolean comp_2394) {

    /** No modifiers, shown in tooltips. */
    public static final class_9285 DEFAULT = new class_9285(List.of(), true);

    public class_9285 {
        comp_2393 = List.copyOf(comp_2393);
    }

    /** A copy with one more entry. */
    public class_9285 with(class_6880<class_1320> attribute, class_1322 modifier, class_9274 slot) {
        java.util.ArrayList<class_9287> list = new java.util.ArrayList<>(comp_2393);
        list.add(new class_9287(attribute, modifier, slot));
        return new class_9285(list, comp_2394);
    }

    /** Passes every entry whose slot group is exactly the given one. */
    public void applyModifiers(class_9274 slot, BiConsumer<class_6880<class_1320>, class_1322> consumer) {
        for (class_9287 entry : comp_2393) {
            if (entry.comp_2397() == slot) {
                consumer.accept(entry.comp_2395(), entry.comp_2396());
            }
        }
    }

    /** Passes every entry whose slot group covers the given equipment slot. */
    public void applyModifiers(class_1304 slot, BiConsumer<class_6880<class_1320>, class_1322> consumer) {
        for (class_9287 entry : comp_2393) {
            if (entry.comp_2397().matches(slot)) {
                consumer.accept(entry.comp_2395(), entry.comp_2396());
            }
        }
    }

    /** AttributeModifiersComponent.Entry; components: attribute (comp_2395), modifier (comp_2396), slot (comp_2397). */
    public record class_9287(class_6880<class_1320> comp_2395, class_1322 comp_2396, class_9274 comp_2397) {
    }
}
