/*
 * Tests FabricEventsHelper.itemAttributes through one hook registered when the class loads. The
 * hook forwards the editor to whatever consumer run() has set, so each case drives the editor with
 * its own lambda. The cases check several rules in turn. With no edits, the same component comes
 * back. Edits work on a copy of the base, and a second add with an attribute and modifier id
 * already present is skipped. Clearing empties the list before later adds, and an empty input
 * component falls back to the item's defaults.
 */
package com.selberio.stormcaller.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.selberio.stormcaller.TestGame;
import com.selberio.stormcaller.item.StormcallerItems;
import com.selberio.stormcaller.platform.services.IEventsHelper;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1322;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_9274;
import net.minecraft.class_9285;
import net.spell_power.api.SpellSchools;

import org.junit.jupiter.api.Test;

/** The item-attribute editor that ItemStackModifiersMixin hands to the hooks, through a hook of this test. */
class FabricEventsHelperTest {
    /**
     * Null outside run(), so the hook does nothing for attribute lookups that happen while the
     * game runs; volatile because the hook may be called from another thread.
     */
    private static volatile Consumer<IEventsHelper.ItemAttributeEditor> edit;

    static {
        TestGame.boot();
        // Registered once for the whole class, after boot, since there is no way shown to remove
        // it.
        Services.EVENTS.onItemAttributeModifiers((stack, editor) -> {
            // Read once into a local, so a reset to null between the check and the call cannot
            // fail.
            Consumer<IEventsHelper.ItemAttributeEditor> e = edit;
            if (e != null) e.accept(editor);
        });
    }

    /**
     * Sets the hook, computes the attributes and always clears the hook again, even when an
     * assertion inside the hook throws.
     */
    static class_9285 run(class_1799 stack, class_9285 component, Consumer<IEventsHelper.ItemAttributeEditor> hook) {
        edit = hook;
        try {
            return FabricEventsHelper.itemAttributes(stack, component);
        } finally {
            edit = null;
        }
    }

    /**
     * Builds a modifier whose id is parsed from "namespace:path", with operation field_6328.
     */
    static class_1322 mod(String id, double value) {
        return new class_1322(class_2960.method_60654(id), value, class_1322.class_1323.field_6328);
    }

    @Test
    void editsCopyTheBaseSkipRepeatedKeysAndClearThenBuild() {
        class_1799 staff = new class_1799(StormcallerItems.staffLightning.item());
        class_9285 base = new class_9285(List.of(new class_9285.class_9287(class_5134.ARMOR, mod("a:x", 1), class_9274.HEAD)), false);
        // Without edits the very same component is returned, and the editor shows the component's
        // own modifier list.
        assertSame(base, run(staff, base, editor -> assertSame(base.comp_2393(), editor.modifiers())));

        // ARMOR with id a:x is already in the base, so the value 5 is skipped even though its slot
        // differs; LIGHTNING with a:x is a new key, giving [1.0, 2.0].
        class_9285 added = run(staff, base, editor -> {
            editor.addModifier(class_5134.ARMOR, mod("a:x", 5), class_9274.FEET);
            editor.addModifier(SpellSchools.LIGHTNING.attribute, mod("a:x", 2), class_9274.HEAD);
        });
        // The base still has one entry, so adding worked on a copy.
        assertEquals(1, base.comp_2393().size());
        assertEquals(List.of(1.0, 2.0), added.comp_2393().stream().map(e -> e.comp_2396().value()).toList());
        assertFalse(added.comp_2394());

        class_9285 cleared = run(staff, base, editor -> {
            editor.clearModifiers();
            editor.addModifier(class_5134.ARMOR, mod("a:x", 3), class_9274.HEAD);
        });
        assertEquals(List.of(3.0), cleared.comp_2393().stream().map(e -> e.comp_2396().value()).toList());
        // Clearing alone gives an empty list, not a fallback to the base.
        assertEquals(List.of(), run(staff, base, IEventsHelper.ItemAttributeEditor::clearModifiers).comp_2393());

        // An empty component falls back to the item's defaults.
        assertEquals(staff.method_7909().method_7844(), run(staff, class_9285.DEFAULT, editor -> { }));
    }
}
