// Stand-in for Spell Engine's PlatformEvents: item-group content additions, collected per group key.
package net.spell_engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1761;
import net.minecraft.class_5321;

public final class PlatformEvents {
    private static final Map<class_5321<class_1761>, List<ItemGroupModifier>> MODIFIERS = new HashMap<>();

    private PlatformEvents() {
    }

    /** What a modifier is told besides the entries: the group it fills. */
    public record Context(class_5321<class_1761> group) {
    }

    @FunctionalInterface
    public interface ItemGroupModifier {
        void modify(class_1761.class_7704 content, Context context);
    }

    public static synchronized void onItemGroupModify(class_5321<class_1761> group, ItemGroupModifier modifier) {
        MODIFIERS.computeIfAbsent(group, key -> new ArrayList<>()).add(modifier);
    }

    /** Host call: adds what was registered for the group (e.g. {@code group.collectEntries(e -> modifyEntries(key, e))}). */
    public static void modifyEntries(class_5321<class_1761> group, class_1761.class_7704 content) {
        List<ItemGroupModifier> modifiers;
        synchronized (PlatformEvents.class) {
            modifiers = new ArrayList<>(MODIFIERS.getOrDefault(group, List.of()));
        }
        for (ItemGroupModifier modifier : modifiers) {
            modifier.modify(content, new Context(group));
        }
    }
}
