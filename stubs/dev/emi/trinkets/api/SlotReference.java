// Stand-in for Trinkets' SlotReference: one trinket slot of one entity (its name and index).
package dev.emi.trinkets.api;

import net.minecraft.class_1309;

/**
 * Trinkets' SlotReference is a record of inventory and index.
 */
public final class SlotReference {
    private final class_1309 entity;
    private final String slot;
    private final int index;

    public SlotReference(class_1309 entity, String slot, int index) {
        this.entity = entity;
        this.slot = slot;
        this.index = index;
    }

    /** The slot name, e.g. "ring". */
    public String getId() {
        return slot;
    }

    @Override
    public String toString() {
        return slot + "/" + index;
    }
}
